/*
 * Stand-in for the app's own HTTP backend: accounts (register, login, password reset), user info,
 * addresses, points, daily sign-in, shake, invite rewards, messages, collection counts and file
 * upload (see BackendServer). Passwords are kept as MD5: register and reset send the MD5, login
 * sends the plain text.
 */
package server;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

import com.brinetro.util.Contacts;

class UserApi {

	static String md5(String text) throws Exception {
		byte[] d = MessageDigest.getInstance("MD5").digest(text.getBytes(BackendServer.UTF8));
		StringBuilder sb = new StringBuilder();
		for (byte b : d) {
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}

	static boolean mobile(String m) {
		return m.matches("1\\d{10}");
	}

	/** Sends a 6-digit validation code to the phone (kept for the check, printed as the text message). */
	static void sendCode(BackendServer s, String mobile, String what) {
		String code = String.valueOf(100000 + (int) (Math.random() * 900000));
		s.sms.put(mobile, code);
		System.out.println("[backend sms] " + mobile + ": " + what + "验证码 " + code);
	}

	static JSONObject credit(BackendServer s, String userId, String memo, int credits, String type) throws Exception {
		JSONObject c = new JSONObject().put("userId", userId).put("orderId", "").put("memo", memo)
				.put("credits", String.valueOf(credits)).put("createTime", BackendServer.now()).put("shopName", "")
				.put("operationTypeId", type);
		s.add("credits", c);
		return c;
	}

	/** Newest first. */
	static List<JSONObject> reversed(List<JSONObject> l) {
		List<JSONObject> out = new ArrayList<JSONObject>(l);
		Collections.reverse(out);
		return out;
	}

	/** The inviter named by a referrer code: a scanned "...reg?u=<Base64 userId>", a user id or a mobile. */
	static JSONObject inviter(BackendServer s, String come) {
		String c = come.trim();
		int u = c.indexOf("u=");
		if (u >= 0) {
			try {
				c = new String(java.util.Base64.getMimeDecoder().decode(c.substring(u + 2).trim()), BackendServer.UTF8).trim();
			} catch (IllegalArgumentException e) {
				return null;
			}
		}
		JSONObject by = s.find("users", "userId", c);
		return by != null ? by : s.find("users", "mobile", c);
	}

	/** The day's records of a user in a list with a "date" field. */
	static List<JSONObject> today(BackendServer s, String list, String userId) {
		return s.where(list, "userId", userId, "date", BackendServer.today());
	}

	static void register(final BackendServer s) {

		s.on(Contacts.LOGIN, new BackendServer.Api() {
			public JSONObject call(BackendServer.Req r) throws Exception {
				JSONObject u = s.find("users", "mobile", r.s("userName"));
				if (u == null || !u.getString("password").equalsIgnoreCase(md5(r.params.containsKey("password") ? r.params.get("password") : ""))) {
					return BackendServer.fail("用户名或密码错误");
				}
				u.put("loginSign", UUID.randomUUID().toString().replace("-", "")).put("channelId", r.s("channelId"));
				return BackendServer.ok("登录成功").put("userId", u.getString("userId")).put("loginSign", u.getString("loginSign"))
						.put("mobile", u.getString("mobile")).put("cartNums", String.valueOf(ShopApi.cartNums(s, u)))
						.put("shopId", u.getString("shopId"));
			}
		});

		s.on(Contacts.LOGOUT, new BackendServer.Api() {
			public JSONObject call(BackendServer.Req r) throws Exception {
				JSONObject u = s.user(r);
				if (u == null) {
					return BackendServer.fail("用户不存在");
				}
				u.put("loginSign", "");
				return BackendServer.ok("已退出");
			}
		});

		// "1" while the number is not registered yet.
		s.on(Contacts.MOBILE_VALIDATE, new BackendServer.Api() {
			public JSONObject call(BackendServer.Req r) throws Exception {
				return s.find("users", "mobile", r.s("mobile")) == null ? BackendServer.ok("手机号可以注册")
						: BackendServer.fail("该手机已注册");
			}
		});

		s.on(Contacts.REG_SEND_CODE, new BackendServer.Api() {
			public JSONObject call(BackendServer.Req r) throws Exception {
				if (!mobile(r.s("mobile"))) {
					return BackendServer.fail("手机号格式不正确");
				}
				if (s.find("users", "mobile", r.s("mobile")) != null) {
					return BackendServer.fail("该手机已注册");
				}
				sendCode(s, r.s("mobile"), "注册");
				return BackendServer.ok("验证码已发送");
			}
		});

		s.on(Contacts.REGISTER, new BackendServer.Api() {
			public JSONObject call(BackendServer.Req r) throws Exception {
				String m = r.s("mobile");
				if (!mobile(m)) {
					return BackendServer.fail("手机号格式不正确");
				}
				if (s.find("users", "mobile", m) != null) {
					return BackendServer.fail("该手机已注册");
				}
				if (r.s("validateCode").length() == 0 || !r.s("validateCode").equals(s.sms.get(m))) {
					return BackendServer.fail("验证码错误");
				}
				if (r.s("password").length() == 0) {
					return BackendServer.fail("请输入密码");
				}
				s.sms.remove(m);
				JSONObject u = new JSONObject().put("userId", s.id("U")).put("mobile", m).put("password", r.s("password"))
						.put("nickName", "").put("sex", "").put("birthday", "").put("iconUrl", "")
						.put("loginSign", UUID.randomUUID().toString().replace("-", "")).put("channelId", "")
						.put("come", r.s("come")).put("shopId", "").put("createTime", BackendServer.now());
				s.add("users", u);
				s.add("messages", new JSONObject().put("messageId", s.id("M")).put("userId", u.getString("userId"))
						.put("shopId", "").put("orderId", "").put("title", "欢迎使用").put("message", "注册成功，欢迎加入。")
						.put("createTime", BackendServer.now()).put("type", "2").put("readed", "0"));
				JSONObject inviter = r.s("come").length() == 0 ? null : inviter(s, r.s("come"));
				if (inviter != null) {
					u.put("inviterId", inviter.getString("userId"));
					credit(s, inviter.getString("userId"), "邀请奖励", s.db.getInt("inviteCredits"), "1")
							.put("inviteeId", u.getString("userId"));
				}
				return BackendServer.ok("注册成功").put("userId", u.getString("userId")).put("loginSign", u.getString("loginSign"));
			}
		});

		s.on(Contacts.FORGETPWD_CODE, new BackendServer.Api() {
			public JSONObject call(BackendServer.Req r) throws Exception {
				if (s.find("users", "mobile", r.s("mobile")) == null) {
					return BackendServer.fail("该手机号未注册");
				}
				sendCode(s, r.s("mobile"), "找回密码");
				return BackendServer.ok("验证码已发送");
			}
		});

		s.on(Contacts.FORGETPWD_CODE_VALIDATE, new BackendServer.Api() {
			public JSONObject call(BackendServer.Req r) throws Exception {
				JSONObject u = s.find("users", "mobile", r.s("mobile"));
				if (u == null || r.s("validateCode").length() == 0 || !r.s("validateCode").equals(s.sms.get(r.s("mobile")))) {
					return BackendServer.fail("验证码错误");
				}
				s.sms.remove(r.s("mobile"));
				u.put("resetAllowed", true);
				return BackendServer.ok("验证成功");
			}
		});

		s.on(Contacts.FORGETPWD_RESET, new BackendServer.Api() {
			public JSONObject call(BackendServer.Req r) throws Exception {
				JSONObject u = s.find("users", "mobile", r.s("mobile"));
				if (u == null || !u.optBoolean("resetAllowed")) {
					return BackendServer.fail("请先验证手机号");
				}
				if (r.s("newPwd").length() == 0) {
					return BackendServer.fail("请输入新密码");
				}
				u.put("password", r.s("newPwd")).put("loginSign", "").remove("resetAllowed");
				return BackendServer.ok("密码已重置，请重新登录");
			}
		});

		s.on(Contacts.USER_INFO, new BackendServer.Api() {
			public JSONObject call(BackendServer.Req r) throws Exception {
				JSONObject u = s.user(r);
				if (u == null) {
					return BackendServer.fail("用户不存在");
				}
				return BackendServer.ok().put("RsUser", new JSONObject().put("userId", u.getString("userId"))
						.put("mobile", u.getString("mobile")).put("birthday", u.getString("birthday"))
						.put("nickName", u.getString("nickName")).put("iconUrl", u.getString("iconUrl")).put("sex", u.getString("sex")));
			}
		});

		s.on(Contacts.IP_ADDRESS + "AppUser/updateUserInfo.do", new BackendServer.Api() {
			public JSONObject call(BackendServer.Req r) throws Exception {
				JSONObject u = s.login(r);
				if (u == null) {
					return BackendServer.notLoggedIn();
				}
				for (String k : new String[] { "nickName", "sex", "birthday", "iconUrl" }) {
					if (r.params.containsKey(k)) {
						u.put(k, r.s(k));
					}
				}
				return BackendServer.ok("保存成功");
			}
		});

		// ---------------- addresses ----------------

		s.on(Contacts.ADDRESS_LIST, new BackendServer.Api() {
			public JSONObject call(BackendServer.Req r) throws Exception {
				JSONObject u = s.login(r);
				if (u == null) {
					return BackendServer.notLoggedIn();
				}
				List<JSONObject> rows = CartOrderApi.addresses(s, u.getString("userId"));
				return BackendServer.ok().put("totalCount", rows.size())
						.put("addressList", BackendServer.array(BackendServer.page(rows, r)));
			}
		});

		BackendServer.Api save = new BackendServer.Api() {
			public JSONObject call(BackendServer.Req r) throws Exception {
				JSONObject u = s.login(r);
				if (u == null) {
					return BackendServer.notLoggedIn();
				}
				boolean add = r.path.equals(BackendServer.path(Contacts.ADDRESS_ADD));
				JSONObject a;
				if (add) {
					if (r.s("shipName").length() == 0 || !mobile(r.s("shipMobile")) || r.s("street").length() == 0) {
						return BackendServer.fail("请填写完整的收货信息");
					}
					a = new JSONObject().put("addressId", s.id("D")).put("userId", u.getString("userId"));
					s.add("addresses", a);
				} else {
					a = s.find("addresses", "addressId", r.s("addressId"));
					if (a == null || !a.getString("userId").equals(u.getString("userId"))) {
						return BackendServer.fail("地址不存在");
					}
				}
				for (String k : new String[] { "shipName", "shipMobile", "shipTel", "provinceId", "cityId", "regionId", "street", "memo", "shipZip", "def" }) {
					if (r.params.containsKey(k) || add) {
						a.put(k, r.s(k));
					}
				}
				if (!"1".equals(a.getString("def")) && CartOrderApi.addresses(s, u.getString("userId")).size() == 1) {
					a.put("def", "1");
				}
				if ("1".equals(a.getString("def"))) {
					for (JSONObject o : s.where("addresses", "userId", u.getString("userId"), "def", "1")) {
						if (o != a) {
							o.put("def", "0");
						}
					}
				}
				return BackendServer.ok("保存成功").put("addressId", a.getString("addressId"));
			}
		};
		s.on(Contacts.ADDRESS_ADD, save);
		s.on(Contacts.ADDRESS_UPDATE, save);

		s.on(Contacts.ADDRESS_DEL, new BackendServer.Api() {
			public JSONObject call(BackendServer.Req r) throws Exception {
				JSONObject u = s.login(r);
				if (u == null) {
					return BackendServer.notLoggedIn();
				}
				JSONObject a = s.find("addresses", "addressId", r.s("addressId"));
				if (a == null || !a.getString("userId").equals(u.getString("userId"))) {
					return BackendServer.fail("地址不存在");
				}
				s.remove("addresses", a);
				List<JSONObject> rest = CartOrderApi.addresses(s, u.getString("userId"));
				if ("1".equals(a.getString("def")) && !rest.isEmpty()) {
					rest.get(0).put("def", "1");
				}
				return BackendServer.ok("删除成功");
			}
		});

		// ---------------- points ----------------

		s.on(Contacts.CREDIT_JOURNAL, new BackendServer.Api() {
			public JSONObject call(BackendServer.Req r) throws Exception {
				JSONObject u = s.login(r);
				if (u == null) {
					return BackendServer.notLoggedIn();
				}
				int total = 0;
				List<JSONObject> rows = new ArrayList<JSONObject>();
				for (JSONObject c : reversed(s.where("credits", "userId", u.getString("userId")))) {
					total += ("2".equals(c.getString("operationTypeId")) ? -1 : 1) * c.getInt("credits");
					if (BackendServer.within(c.getString("createTime"), r.s("days"))
							&& (r.s("operationTypeId").length() == 0 || r.s("operationTypeId").equals(c.getString("operationTypeId")))) {
						rows.add(c);
					}
				}
				return BackendServer.ok().put("creditsTotal", String.valueOf(total)).put("totalCount", rows.size())
						.put("credits", BackendServer.array(BackendServer.page(rows, r)));
			}
		});

		s.on(Contacts.IP_ADDRESS + "AppCreditsDailySign/dailySignStatus.do", new BackendServer.Api() {
			public JSONObject call(BackendServer.Req r) throws Exception {
				JSONObject u = s.login(r);
				if (u == null) {
					return BackendServer.notLoggedIn();
				}
				return BackendServer.ok().put("flag", !today(s, "signs", u.getString("userId")).isEmpty());
			}
		});

		s.on(Contacts.IP_ADDRESS + "AppCreditsDailySign/dailySign.do", new BackendServer.Api() {
			public JSONObject call(BackendServer.Req r) throws Exception {
				JSONObject u = s.login(r);
				if (u == null) {
					return BackendServer.notLoggedIn();
				}
				if (!today(s, "signs", u.getString("userId")).isEmpty()) {
					return BackendServer.fail("今天已经签到过了");
				}
				int credits = s.db.getInt("signCredits");
				s.add("signs", new JSONObject().put("userId", u.getString("userId")).put("date", BackendServer.today())
						.put("createTime", BackendServer.now()).put("credits", String.valueOf(credits)));
				credit(s, u.getString("userId"), "每日签到", credits, "1");
				return BackendServer.ok("签到成功，获得" + credits + "积分").put("credits", String.valueOf(credits));
			}
		});

		s.on(Contacts.IP_ADDRESS + "AppCreditsDailySign/getSignLog.do", new BackendServer.Api() {
			public JSONObject call(BackendServer.Req r) throws Exception {
				JSONObject u = s.login(r);
				if (u == null) {
					return BackendServer.notLoggedIn();
				}
				List<JSONObject> rows = reversed(s.where("signs", "userId", u.getString("userId")));
				return BackendServer.ok().put("totalCount", rows.size()).put("logs", BackendServer.array(BackendServer.page(rows, r)));
			}
		});

		s.on(Contacts.IP_ADDRESS + "AppShake/getScoreStatus.do", new BackendServer.Api() {
			public JSONObject call(BackendServer.Req r) throws Exception {
				JSONObject u = s.login(r);
				if (u == null) {
					return BackendServer.notLoggedIn();
				}
				return BackendServer.ok().put("count",
						Math.max(0, s.db.getInt("shakesPerDay") - today(s, "shakes", u.getString("userId")).size()));
			}
		});

		// A shake wins points, up to shakesPerDay times a day; then "-100".
		s.on(Contacts.SHARK, new BackendServer.Api() {
			public JSONObject call(BackendServer.Req r) throws Exception {
				JSONObject u = s.login(r);
				if (u == null) {
					return BackendServer.notLoggedIn();
				}
				int done = today(s, "shakes", u.getString("userId")).size();
				if (done >= s.db.getInt("shakesPerDay")) {
					return new JSONObject().put("code", "-100").put("message", "每天只有" + s.db.getInt("shakesPerDay") + "次机会");
				}
				JSONArray scores = s.db.getJSONArray("shakeScores");
				int score = scores.getInt(done % scores.length());
				s.add("shakes", new JSONObject().put("userId", u.getString("userId")).put("date", BackendServer.today())
						.put("createTime", BackendServer.now()).put("credits", String.valueOf(score)));
				credit(s, u.getString("userId"), "摇一摇", score, "1");
				return BackendServer.ok("恭喜获得" + score + "积分").put("score", String.valueOf(score));
			}
		});

		s.on(Contacts.SHARK_LOG, new BackendServer.Api() {
			public JSONObject call(BackendServer.Req r) throws Exception {
				JSONObject u = s.login(r);
				if (u == null) {
					return BackendServer.notLoggedIn();
				}
				List<JSONObject> rows = reversed(s.where("shakes", "userId", u.getString("userId")));
				return BackendServer.ok().put("totalCount", rows.size()).put("logs", BackendServer.array(BackendServer.page(rows, r)));
			}
		});

		// Rewards for the friends that registered with the user's code.
		s.on(Contacts.REWARD_MY, new BackendServer.Api() {
			public JSONObject call(BackendServer.Req r) throws Exception {
				JSONObject u = s.login(r);
				if (u == null) {
					return BackendServer.notLoggedIn();
				}
				List<JSONObject> rows = new ArrayList<JSONObject>();
				int sum = 0;
				for (JSONObject c : reversed(s.where("credits", "userId", u.getString("userId"), "memo", "邀请奖励"))) {
					JSONObject friend = s.find("users", "userId", c.optString("inviteeId"));
					sum += c.getInt("credits");
					rows.add(new JSONObject().put("credits", c.getString("credits")).put("createTime", c.getString("createTime"))
							.put("userName", friend == null ? "" : friend.getString("mobile")));
				}
				return BackendServer.ok().put("totals", String.valueOf(BackendServer.pages(rows, r)))
						.put("totalcredits", String.valueOf(sum)).put("members", String.valueOf(rows.size()))
						.put("rewardList", BackendServer.array(BackendServer.page(rows, r)));
			}
		});

		// Users ranked by their invite rewards.
		s.on(Contacts.REWARD_RANK, new BackendServer.Api() {
			public JSONObject call(BackendServer.Req r) throws Exception {
				List<JSONObject> rows = new ArrayList<JSONObject>();
				for (JSONObject user : s.where("users")) {
					List<JSONObject> l = s.where("credits", "userId", user.getString("userId"), "memo", "邀请奖励");
					int sum = 0;
					for (JSONObject c : l) {
						sum += c.getInt("credits");
					}
					if (!l.isEmpty()) {
						rows.add(new JSONObject().put("userId", user.getString("userId")).put("userName", user.getString("mobile"))
								.put("credits", String.valueOf(sum)).put("total", String.valueOf(l.size())));
					}
				}
				BackendServer.sort(rows, new Comparator<JSONObject>() {
					public int compare(JSONObject a, JSONObject b) {
						return b.optInt("credits") - a.optInt("credits");
					}
				});
				return BackendServer.ok().put("list", BackendServer.array(BackendServer.page(rows, r)));
			}
		});

		// ---------------- messages ----------------

		s.on(Contacts.MESSAGE_LIST, new BackendServer.Api() {
			public JSONObject call(BackendServer.Req r) throws Exception {
				JSONObject u = s.login(r);
				if (u == null) {
					return BackendServer.notLoggedIn();
				}
				List<JSONObject> rows = reversed(s.where("messages", "userId", u.getString("userId")));
				return BackendServer.ok().put("total", String.valueOf(BackendServer.pages(rows, r)))
						.put("messageList", BackendServer.array(BackendServer.page(rows, r)));
			}
		});

		s.on(Contacts.MESSAGE_CHANGE_STATUS, new BackendServer.Api() {
			public JSONObject call(BackendServer.Req r) throws Exception {
				JSONObject u = s.login(r);
				if (u == null) {
					return BackendServer.notLoggedIn();
				}
				List<JSONObject> l = s.where("messages", "userId", u.getString("userId"), "messageId", r.s("messageId"));
				if (r.s("messageId").length() == 0 || l.isEmpty()) {
					return BackendServer.fail("消息不存在");
				}
				l.get(0).put("readed", "1");
				return BackendServer.ok();
			}
		});

		// Counts of the user's collections by kind, and of the goods viewed.
		s.on(Contacts.MY_COLLECT_COUNT, new BackendServer.Api() {
			public JSONObject call(BackendServer.Req r) throws Exception {
				JSONObject u = s.login(r);
				if (u == null) {
					return BackendServer.notLoggedIn();
				}
				String id = u.getString("userId");
				int rent = 0, buy = 0;
				for (JSONObject c : s.where("collects", "userId", id, "type", "4")) {
					JSONObject h = s.find("houses", "HRId", c.getString("itemId"));
					if (h != null && "1".equals(h.optString("type"))) {
						rent++;
					} else if (h != null) {
						buy++;
					}
				}
				return BackendServer.ok().put("merchandiseCount", String.valueOf(s.where("collects", "userId", id, "type", "2").size()))
						.put("shopCount", String.valueOf(s.where("collects", "userId", id, "type", "1").size()))
						.put("footprintCount", String.valueOf(s.where("footprints", "userId", id).size()))
						.put("rentalCount", String.valueOf(rent)).put("buyCount", String.valueOf(buy))
						.put("consCount", String.valueOf(s.where("collects", "userId", id, "type", "5").size()
								+ s.where("collects", "userId", id, "type", "6").size()));
			}
		});

		// ---------------- upload ----------------

		// Multipart upload: each file is kept under the "path" field's folder and served under FILE_ADDRESS.
		s.on(Contacts.UPFILL_ADDRESS, new BackendServer.Api() {
			public JSONObject call(BackendServer.Req r) throws Exception {
				if (r.files.isEmpty()) {
					return new JSONObject().put("code", "0").put("msg", "没有文件").put("message", "没有文件");
				}
				String dir = r.s("path").length() > 0 ? r.s("path") : "/upload";
				if (!dir.startsWith("/")) {
					dir = "/" + dir;
				}
				JSONArray files = new JSONArray();
				for (Object[] file : r.files) {
					String name = (String) file[1];
					name = name.substring(name.lastIndexOf('/') + 1);
					if (!"false".equals(r.s("rename"))) {
						name = System.currentTimeMillis() + s.id("_") + (name.lastIndexOf('.') >= 0 ? name.substring(name.lastIndexOf('.')) : ".jpg");
					}
					String p = dir + "/" + name;
					s.uploads.put(p, (byte[]) file[2]);
					files.put(new JSONObject().put("path", p));
				}
				return BackendServer.ok("上传成功").put("files", files);
			}
		});
	}
}
