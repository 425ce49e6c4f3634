/*
 * Stand-in for the app's own HTTP backend: cart, orders and the payment requests
 * (see BackendServer). The server takes an order as paid only when a test calls
 * BackendServer.setPaid (the payment services are stand-ins that answer unpaid).
 */
package server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import com.brinetro.util.Contacts;

class CartOrderApi {

	/** Order states: id -> name. 5 to pay, 1 to ship, 2 shipped, 3 done, 4 cancelled, 8 in dispute. */
	static final Map<String, String> STATUS = new LinkedHashMap<String, String>();
	static {
		STATUS.put("5", "待付款");
		STATUS.put("1", "待发货");
		STATUS.put("2", "待收货");
		STATUS.put("3", "交易成功");
		STATUS.put("4", "已取消");
		STATUS.put("8", "客服调解");
	}

	static String flag(boolean b) {
		return b ? "1" : "0";
	}

	/** A cart line as the cart screens show it. */
	static JSONObject cartRow(BackendServer s, JSONObject c) throws Exception {
		JSONObject g = s.find("goods", "merchandiseId", c.getString("merchandiseId"));
		return new JSONObject().put("cartId", c.getString("cartId")).put("merchandiseId", g.getString("merchandiseId"))
				.put("merchandiseName", g.getString("merchandiseName")).put("nums", String.valueOf(c.getInt("nums")))
				.put("price", g.getString("price")).put("mktprice", g.getString("mktprice"))
				.put("picdefault", g.getString("picDefault"));
	}

	/** Cart lines grouped by shop, in the order the shops first appear. */
	static Map<String, List<JSONObject>> byShop(List<JSONObject> lines) throws Exception {
		Map<String, List<JSONObject>> m = new LinkedHashMap<String, List<JSONObject>>();
		for (JSONObject c : lines) {
			if (!m.containsKey(c.getString("shopId"))) {
				m.put(c.getString("shopId"), new ArrayList<JSONObject>());
			}
			m.get(c.getString("shopId")).add(c);
		}
		return m;
	}

	/** The user's cart lines named by a comma list of cart ids. */
	static List<JSONObject> lines(BackendServer s, JSONObject u, String cartIds) {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (String id : cartIds.split(",")) {
			out.addAll(s.where("carts", "userId", u.optString("userId"), "cartId", id.trim().length() == 0 ? "-" : id.trim()));
		}
		return out;
	}

	/** The user's addresses, the default one first. */
	static List<JSONObject> addresses(BackendServer s, String userId) {
		List<JSONObject> l = new ArrayList<JSONObject>(s.where("addresses", "userId", userId, "def", "1"));
		for (JSONObject a : s.where("addresses", "userId", userId)) {
			if (!l.contains(a)) {
				l.add(a);
			}
		}
		return l;
	}

	static void message(BackendServer s, JSONObject order, String title, String text) throws Exception {
		s.add("messages", new JSONObject().put("messageId", s.id("M")).put("userId", order.getString("userId"))
				.put("shopId", order.getString("shopId")).put("orderId", order.getString("orderId")).put("title", title)
				.put("message", text).put("createTime", BackendServer.now()).put("type", "1").put("readed", "0"));
	}

	/** One step of an order's history, as the order-follow screen shows it. */
	static void follow(BackendServer s, JSONObject order, String statusName, String operator) throws Exception {
		s.add("orderFollows", new JSONObject().put("orderId", order.getString("orderId")).put("createTime", BackendServer.now())
				.put("statusName", statusName).put("operator", operator));
	}

	static void setStatus(BackendServer s, JSONObject order, String statusId, String operator) throws Exception {
		order.put("statusId", statusId);
		follow(s, order, STATUS.get(statusId), operator);
		if (statusId.equals("2")) {
			order.put("deliverTime", BackendServer.now());
		}
		if (statusId.equals("3") || statusId.equals("4")) {
			order.put("finishTime", BackendServer.now());
		}
		message(s, order, "订单" + STATUS.get(statusId), "您的订单" + order.getString("orderId") + "状态为：" + STATUS.get(statusId));
		if (statusId.equals("3")) {
			// points for a finished order: one per whole yuan paid
			int credits = (int) order.getDouble("totalAmount");
			s.add("credits", new JSONObject().put("userId", order.getString("userId")).put("orderId", order.getString("orderId"))
					.put("memo", "购物奖励").put("credits", String.valueOf(credits)).put("createTime", BackendServer.now())
					.put("shopName", order.getString("shopName")).put("operationTypeId", "1"));
			if (s.find("shops", "shopId", order.getString("shopId")) != null) {
				MerchantApi.book(s, order.getString("shopId"), order.getDouble("totalAmount"), "2");
			}
		}
	}

	/** An unpaid order becomes paid (to ship). */
	static void paid(BackendServer s, JSONObject order) {
		try {
			if ("5".equals(order.getString("statusId"))) {
				order.put("payTime", BackendServer.now());
				setStatus(s, order, "1", "系统");
				JSONObject house = s.find("houses", "HRId", order.optString("HRId"));
				if (house != null) {
					house.put("isDeposit", "1");
				}
				if (order.optString("depositShopId").length() > 0) {
					MerchantApi.book(s, order.getString("depositShopId"), order.getDouble("totalAmount"), "1");
				}
			}
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * An order for a booked service (house deposit "16", housekeeping/community service "17",
	 * phone charge "14"): one item, the contact and address that the request sends, to pay.
	 */
	static JSONObject serviceOrder(BackendServer s, JSONObject u, JSONObject shop, String businessId, String name,
			double price, int nums, BackendServer.Req r) throws Exception {
		String day = new java.text.SimpleDateFormat("yyyyMMdd").format(new java.util.Date());
		String addr = r.s("address").length() > 0 ? r.s("address") : r.s("adress");
		JSONObject o = new JSONObject().put("orderId", s.id(day)).put("payNo", s.id("P" + day)).put("userId", u.getString("userId"))
				.put("shopId", shop.getString("shopId")).put("shopName", shop.getString("shopName"))
				.put("shopTemplateId", shop.getString("templateid")).put("shopAddress", shop.getString("address"))
				.put("shopMobile", shop.getString("phone")).put("businessId", businessId)
				.put("items", new JSONArray().put(new JSONObject().put("merchandiseId", "").put("merchandiseName", name)
						.put("nums", String.valueOf(nums)).put("price", BackendServer.money(price)).put("picDefault", shop.getString("logoUrl"))
						.put("templateId", shop.getString("templateid")).put("amount", BackendServer.money(price * nums))))
				.put("amount", BackendServer.money(price * nums)).put("dispatchFee", 0).put("totalAmount", BackendServer.money(price * nums))
				.put("orderTime", BackendServer.now()).put("addressId", "").put("shipName", r.s("contactName"))
				.put("shipMobile", r.s("mobile")).put("shipTel", "").put("shipAddress", addr)
				.put("shipTime", r.s("serviceTime")).put("paymentId", "2").put("paymentName", "在线支付")
				.put("memo", "用户提交订单，留言为【" + r.s("memo") + "】").put("deliverTime", "").put("finishTime", "")
				.put("statusId", "5");
		s.add("orders", o);
		follow(s, o, "订单已提交", u.getString("mobile"));
		message(s, o, "订单提交成功", "您在" + shop.getString("shopName") + "的订单" + o.getString("orderId") + "已提交，请尽快支付。");
		return o;
	}

	/** The user's order, or one of the shop that the user keeps. */
	static JSONObject order(BackendServer s, JSONObject u, String orderId) {
		JSONObject o = s.find("orders", "orderId", orderId);
		return o != null && (o.optString("userId").equals(u.optString("userId"))
				|| u.optString("shopId").length() > 0 && u.optString("shopId").equals(o.optString("shopId"))) ? o : null;
	}

	/** An order as the detail screens read it (flags, shop and address fields, items). */
	static JSONObject detail(BackendServer s, JSONObject o) throws Exception {
		JSONObject d = BackendServer.copy(o);
		String st = o.getString("statusId");
		boolean online = !"1".equals(o.getString("paymentId"));
		d.put("statusName", STATUS.get(st)).put("orderStatusName", STATUS.get(st)).put("orderStatusId", st)
				.put("templateId", o.getString("shopTemplateId")).put("orderDate", o.getString("orderTime"))
				.put("allowPay", flag(st.equals("5") && online)).put("allowCancel", flag(st.equals("5") || st.equals("1")))
				.put("allowRemindToShop", flag(st.equals("1"))).put("allowSendGoods", flag(st.equals("1")))
				.put("allowAcceptGoods", flag(st.equals("2"))).put("allowRefuseGoods", flag(st.equals("2")))
				.put("allowRemindToUser", flag(st.equals("2"))).put("allowApplay", flag(st.equals("2") || st.equals("3")));
		JSONObject user = s.find("users", "userId", o.getString("userId"));
		d.put("userInfo", new JSONObject().put("userName", user.getString("mobile")).put("realName", user.getString("nickName"))
				.put("phoneNumber", user.getString("mobile")));
		d.put("address", new JSONObject().put("shipName", o.getString("shipName")).put("memo", o.getString("shipAddress"))
				.put("shipMobile", o.getString("shipMobile")).put("shipTel", o.getString("shipTel")));
		List<JSONObject> msgs = s.where("orderMessages", "orderId", o.getString("orderId"));
		if (!msgs.isEmpty()) {
			JSONObject m = msgs.get(msgs.size() - 1);
			d.put("erpOrderMessage", new JSONObject().put("content", m.getString("content"))
					.put("createTime", m.getString("createTime")).put("createName", m.getString("createName")));
		}
		return d;
	}

	static void register(final BackendServer s) {

		// The user's cart by shop; "range" is "0" when the user stands outside the shop's delivery range.
		s.on(Contacts.CART_GOODS, new BackendServer.Api() {
			public JSONObject call(BackendServer.Req r) throws Exception {
				JSONObject u = s.login(r);
				if (u == null) {
					return BackendServer.notLoggedIn();
				}
				double lat = r.d("latitude", 0), lon = r.d("longitude", 0);
				JSONArray data = new JSONArray();
				for (Map.Entry<String, List<JSONObject>> e : byShop(s.where("carts", "userId", u.getString("userId"), "shopId", r.s("shopId"))).entrySet()) {
					JSONObject shop = s.find("shops", "shopId", e.getKey());
					int range = shop.optInt("range");
					boolean in = lat <= 0 || lon <= 0 || range <= 0
							|| BackendServer.distance(lat, lon, shop.getDouble("latitude"), shop.getDouble("longitude")) <= range;
					JSONArray goods = new JSONArray();
					for (JSONObject c : e.getValue()) {
						goods.put(cartRow(s, c));
					}
					data.put(new JSONObject().put("shopId", e.getKey()).put("shopName", shop.getString("shopName"))
							.put("templateId", shop.getString("templateid")).put("allowAddOrder", shop.getString("allowAddOrder"))
							.put("range", flag(in)).put("minAmount", shop.getString("minAmount"))
							.put("dispatchFee", shop.getInt("dispatchFee")).put("goods", goods));
				}
				return BackendServer.ok().put("data", data);
			}
		});

		// Puts goods in the cart: each line gets the nums sent (the cart screens send the whole count).
		s.on(Contacts.CART_ADD, new BackendServer.Api() {
			public JSONObject call(BackendServer.Req r) throws Exception {
				JSONObject u = s.login(r);
				if (u == null) {
					return BackendServer.notLoggedIn();
				}
				List<String> ids = r.indexed("goods", "merchandiseId"), nums = r.indexed("goods", "nums");
				if (ids.isEmpty()) {
					return BackendServer.fail("请选择商品");
				}
				JSONArray cartIds = new JSONArray();
				String last = "";
				for (int i = 0; i < ids.size(); i++) {
					JSONObject g = s.find("goods", "merchandiseId", ids.get(i));
					int n = i < nums.size() ? (int) Double.parseDouble(nums.get(i).length() == 0 ? "0" : nums.get(i)) : 0;
					if (g == null) {
						return BackendServer.fail("商品不存在");
					}
					List<JSONObject> l = s.where("carts", "userId", u.getString("userId"), "merchandiseId", ids.get(i));
					JSONObject c = l.isEmpty() ? null : l.get(0);
					if (n <= 0) {
						if (c != null) {
							s.remove("carts", c);
						}
						continue;
					}
					if (c == null) {
						c = new JSONObject().put("cartId", s.id("C")).put("userId", u.getString("userId"))
								.put("merchandiseId", ids.get(i)).put("shopId", g.getString("shopId"));
						s.add("carts", c);
					}
					c.put("nums", n).put("time", BackendServer.now());
					cartIds.put(c.getString("cartId"));
					last = c.getString("cartId");
				}
				return BackendServer.ok("加入成功").put("cartIds", cartIds).put("cartId", last)
						.put("cartNums", ShopApi.cartNums(s, u));
			}
		});

		s.on(Contacts.CARTNUM_UPDATE, new BackendServer.Api() {
			public JSONObject call(BackendServer.Req r) throws Exception {
				JSONObject u = s.login(r);
				if (u == null) {
					return BackendServer.notLoggedIn();
				}
				List<JSONObject> l = lines(s, u, r.s("cartId"));
				int n = r.i("nums", 0);
				if (l.isEmpty() || n <= 0) {
					return BackendServer.fail(l.isEmpty() ? "购物车中没有该商品" : "数量无效");
				}
				for (JSONObject c : l) {
					c.put("nums", n);
				}
				return BackendServer.ok().put("cartNums", ShopApi.cartNums(s, u));
			}
		});

		s.on(Contacts.CARTNUM_DEL, new BackendServer.Api() {
			public JSONObject call(BackendServer.Req r) throws Exception {
				JSONObject u = s.login(r);
				if (u == null) {
					return BackendServer.notLoggedIn();
				}
				List<JSONObject> l = lines(s, u, r.s("cartId"));
				if (l.isEmpty()) {
					return BackendServer.fail("购物车中没有该商品");
				}
				for (JSONObject c : l) {
					s.remove("carts", c);
				}
				return BackendServer.ok("删除成功").put("cartNums", ShopApi.cartNums(s, u));
			}
		});

		// What an order of these cart lines would hold, by shop, and the user's addresses.
		s.on(Contacts.ORDER_GOODS, new BackendServer.Api() {
			public JSONObject call(BackendServer.Req r) throws Exception {
				JSONObject u = s.login(r);
				if (u == null) {
					return BackendServer.notLoggedIn();
				}
				List<JSONObject> l = lines(s, u, r.s("cartId"));
				if (l.isEmpty()) {
					return BackendServer.fail("请选择商品");
				}
				JSONArray data = new JSONArray();
				for (Map.Entry<String, List<JSONObject>> e : byShop(l).entrySet()) {
					JSONObject shop = s.find("shops", "shopId", e.getKey());
					JSONArray goods = new JSONArray();
					for (JSONObject c : e.getValue()) {
						goods.put(cartRow(s, c));
					}
					data.put(new JSONObject().put("shopId", e.getKey()).put("shopName", shop.getString("shopName"))
							.put("dispatchFee", shop.getInt("dispatchFee")).put("goods", goods));
				}
				return BackendServer.ok().put("data", data)
						.put("address", BackendServer.array(addresses(s, u.getString("userId"))));
			}
		});

		s.on(Contacts.ORDER_PAYWAY_LIST, new BackendServer.Api() {
			public JSONObject call(BackendServer.Req r) throws Exception {
				return BackendServer.ok().put("list", BackendServer.array(s.where("payWays")));
			}
		});

		// Places one order per shop from the cart lines sent (orderitemslist[i].cartId), or from the items sent.
		s.on(Contacts.ORDER_ADD, new BackendServer.Api() {
			public JSONObject call(BackendServer.Req r) throws Exception {
				JSONObject u = s.login(r);
				if (u == null) {
					return BackendServer.notLoggedIn();
				}
				JSONObject addr = s.find("addresses", "addressId", r.s("addressId"));
				if (addr == null || !addr.getString("userId").equals(u.getString("userId"))) {
					return BackendServer.fail("请选择收货地址");
				}
				JSONObject pay = s.find("payWays", "PAYMENT_ID", r.s("paymentId"));
				if (pay == null) {
					return BackendServer.fail("请选择支付方式");
				}
				// items: merchandiseId -> nums
				List<JSONObject> items = new ArrayList<JSONObject>();
				List<JSONObject> used = new ArrayList<JSONObject>();
				for (String id : r.indexed("orderitemslist", "cartId")) {
					used.addAll(lines(s, u, id));
				}
				for (JSONObject c : used) {
					items.add(new JSONObject().put("merchandiseId", c.getString("merchandiseId")).put("nums", c.getInt("nums"))
							.put("shopId", c.getString("shopId")));
				}
				if (items.isEmpty()) {
					List<String> ids = r.indexed("orderitemslist", "merchandiseId"), nums = r.indexed("orderitemslist", "nums");
					for (int i = 0; i < ids.size() && i < nums.size(); i++) {
						JSONObject g = s.find("goods", "merchandiseId", ids.get(i));
						if (g != null && Integer.parseInt(nums.get(i)) > 0) {
							items.add(new JSONObject().put("merchandiseId", ids.get(i)).put("nums", Integer.parseInt(nums.get(i)))
									.put("shopId", g.getString("shopId")));
						}
					}
				}
				if (items.isEmpty()) {
					return BackendServer.fail("请选择商品");
				}
				// the buyer's note per shop: message = {"shopList":[{"<shopId>":"<note>"}]}
				Map<String, String> notes = new LinkedHashMap<String, String>();
				if (r.s("message").startsWith("{")) {
					JSONArray sl = new JSONObject(r.s("message")).optJSONArray("shopList");
					for (int i = 0; sl != null && i < sl.length(); i++) {
						JSONArray k = sl.getJSONObject(i).names();
						for (int j = 0; k != null && j < k.length(); j++) {
							notes.put(k.getString(j), sl.getJSONObject(i).getString(k.getString(j)));
						}
					}
				}
				String payNo = s.id("P" + new java.text.SimpleDateFormat("yyyyMMdd").format(new java.util.Date()));
				JSONArray infos = new JSONArray();
				StringBuilder orderIds = new StringBuilder();
				for (Map.Entry<String, List<JSONObject>> e : byShop(items).entrySet()) {
					JSONObject shop = s.find("shops", "shopId", e.getKey());
					JSONArray its = new JSONArray();
					double amount = 0;
					for (JSONObject it : e.getValue()) {
						JSONObject g = s.find("goods", "merchandiseId", it.getString("merchandiseId"));
						double line = g.getDouble("price") * it.getInt("nums");
						amount += line;
						its.put(new JSONObject().put("merchandiseId", g.getString("merchandiseId"))
								.put("merchandiseName", g.getString("merchandiseName")).put("nums", String.valueOf(it.getInt("nums")))
								.put("price", g.getString("price")).put("picDefault", g.getString("picDefault"))
								.put("templateId", shop.getString("templateid")).put("amount", BackendServer.money(line)));
						g.put("sales", g.getInt("sales") + it.getInt("nums"));
					}
					String note = notes.containsKey(e.getKey()) ? notes.get(e.getKey()) : "";
					JSONObject o = new JSONObject().put("orderId", s.id(new java.text.SimpleDateFormat("yyyyMMdd").format(new java.util.Date())))
							.put("payNo", payNo).put("userId", u.getString("userId")).put("shopId", e.getKey())
							.put("shopName", shop.getString("shopName")).put("shopTemplateId", shop.getString("templateid"))
							.put("shopAddress", shop.getString("address")).put("shopMobile", shop.getString("phone"))
							.put("businessId", "00").put("items", its).put("amount", BackendServer.money(amount))
							.put("dispatchFee", shop.getInt("dispatchFee"))
							.put("totalAmount", BackendServer.money(amount + shop.getInt("dispatchFee")))
							.put("orderTime", BackendServer.now()).put("addressId", addr.getString("addressId"))
							.put("shipName", addr.getString("shipName")).put("shipMobile", addr.getString("shipMobile"))
							.put("shipTel", addr.optString("shipTel")).put("shipAddress", addr.getString("memo"))
							.put("shipTime", r.s("shipTime")).put("paymentId", pay.getString("PAYMENT_ID"))
							.put("paymentName", pay.getString("PAYMENT_NAME"))
							.put("memo", "用户提交订单，留言为【" + note + "】").put("deliverTime", "").put("finishTime", "")
							.put("statusId", "1".equals(pay.getString("PAYMENT_ID")) ? "1" : "5");
					s.add("orders", o);
					follow(s, o, "订单已提交", u.getString("mobile"));
					if (note.length() > 0) {
						s.add("orderMessages", new JSONObject().put("orderId", o.getString("orderId"))
								.put("content", "【用户提交订单留言】" + note).put("createTime", BackendServer.now())
								.put("createName", u.optString("nickName").length() > 0 ? u.getString("nickName") : u.getString("mobile"))
								.put("attach", ""));
					}
					message(s, o, "订单提交成功", "您在" + shop.getString("shopName") + "的订单" + o.getString("orderId") + "已提交。");
					infos.put(new JSONObject().put("orderId", o.getString("orderId")).put("shopName", shop.getString("shopName"))
							.put("amount", o.getString("amount")).put("orderTime", o.getString("orderTime")));
					orderIds.append(orderIds.length() > 0 ? "," : "").append(o.getString("orderId"));
				}
				for (JSONObject c : used) {
					s.remove("carts", c);
				}
				return BackendServer.ok("提交成功").put("orderInfos", infos).put("payNo", payNo).put("orderIds", orderIds.toString())
						.put("cartNums", ShopApi.cartNums(s, u));
			}
		});

		s.on(Contacts.ORDER_DETAIL, new OrderApi(s) {
			JSONObject call(BackendServer.Req r, JSONObject u, JSONObject o) throws Exception {
				return detail(s, o).put("code", "1").put("message", "成功");
			}
		});

		// The user's orders (or, with shopId and memberId, a member's orders at the user's shop), newest first.
		s.on(Contacts.ORDER_LIST, new BackendServer.Api() {
			public JSONObject call(BackendServer.Req r) throws Exception {
				JSONObject u = s.login(r);
				if (u == null) {
					return BackendServer.notLoggedIn();
				}
				String userId = u.getString("userId"), shopId = "";
				if (r.s("memberId").length() > 0 && r.s("shopId").length() > 0 && r.s("shopId").equals(u.optString("shopId"))) {
					userId = r.s("memberId");
					shopId = r.s("shopId");
				}
				String status = r.s("statusId").length() > 0 ? r.s("statusId") : r.s("status");
				for (Map.Entry<String, String> e : STATUS.entrySet()) {
					if (e.getValue().equals(r.s("statusName"))) {
						status = e.getKey();
					}
				}
				List<JSONObject> rows = new ArrayList<JSONObject>();
				List<JSONObject> all = s.where("orders", "userId", userId, "shopId", shopId, "statusId", status,
						"businessId", r.s("orderType"));
				for (int i = all.size() - 1; i >= 0; i--) {
					if (BackendServer.within(all.get(i).getString("orderTime"), r.s("days"))) {
						rows.add(detail(s, all.get(i)));
					}
				}
				return BackendServer.ok().put("totals", String.valueOf(BackendServer.pages(rows, r)))
						.put("totalCount", rows.size()).put("orderList", BackendServer.array(BackendServer.page(rows, r)));
			}
		});

		s.on(Contacts.ORDER_COUNT, new BackendServer.Api() {
			public JSONObject call(BackendServer.Req r) throws Exception {
				JSONObject u = s.login(r);
				if (u == null) {
					return BackendServer.notLoggedIn();
				}
				String id = u.getString("userId");
				return BackendServer.ok().put("toPay", s.where("orders", "userId", id, "statusId", "5").size())
						.put("toFh", s.where("orders", "userId", id, "statusId", "1").size())
						.put("toSh", s.where("orders", "userId", id, "statusId", "2").size());
			}
		});

		// Order actions. Buyer (processer "1"): 2 cancel, 3 remind, 5 confirm receipt.
		// Shop (processer "2"): 1 cancel, 2 deliver, 3 remind, 4 customer service, 5 buyer's cancel, 8 confirm receipt.
		s.on(Contacts.ORDER_PROCESS, new OrderApi(s) {
			JSONObject call(BackendServer.Req r, JSONObject u, JSONObject o) throws Exception {
				String st = o.getString("statusId"), code = r.s("processCode");
				boolean shop = "2".equals(r.s("processer"));
				String to = null;
				if (shop ? code.equals("1") || code.equals("5") : code.equals("2")) {
					to = st.equals("5") || st.equals("1") ? "4" : null;
				} else if (shop && code.equals("2")) {
					to = st.equals("1") ? "2" : null;
				} else if (shop ? code.equals("8") : code.equals("5")) {
					to = st.equals("2") ? "3" : null;
				} else if (shop && code.equals("4")) {
					to = st.equals("2") || st.equals("3") ? "8" : null;
				} else if (code.equals("3")) {
					if (!st.equals(shop ? "2" : "1")) {
						return BackendServer.fail("订单当前状态不能提醒");
					}
					s.add("orderMessages", new JSONObject().put("orderId", o.getString("orderId"))
							.put("content", shop ? "商家提醒您及时收货" : "买家提醒商家尽快发货").put("createTime", BackendServer.now())
							.put("createName", shop ? o.getString("shopName") : u.getString("mobile")).put("attach", ""));
					return BackendServer.ok("提醒成功");
				}
				if (to == null) {
					return BackendServer.fail("订单当前状态不能进行该操作");
				}
				if (r.s("content").length() > 0 || r.s("reason").length() > 0) {
					s.add("orderMessages", new JSONObject().put("orderId", o.getString("orderId"))
							.put("content", r.s("content").length() > 0 ? r.s("content") : r.s("reason"))
							.put("createTime", BackendServer.now()).put("createName", shop ? o.getString("shopName") : u.getString("mobile"))
							.put("attach", r.s("fileUrl")));
				}
				setStatus(s, o, to, shop ? o.getString("shopName") : u.getString("mobile"));
				return BackendServer.ok("操作成功");
			}
		});

		s.on(Contacts.ORDER_DEL, new OrderApi(s) {
			JSONObject call(BackendServer.Req r, JSONObject u, JSONObject o) throws Exception {
				if (!o.getString("userId").equals(u.getString("userId"))) {
					return BackendServer.fail("订单不存在");
				}
				if (!o.getString("statusId").equals("3") && !o.getString("statusId").equals("4")) {
					return BackendServer.fail("订单未完成，不能删除");
				}
				s.remove("orders", o);
				return BackendServer.ok("删除成功");
			}
		});

		// Refund request: a paid order that is not yet received goes to customer service.
		s.on(Contacts.ORDER_DRAWBACK, new OrderApi(s) {
			JSONObject call(BackendServer.Req r, JSONObject u, JSONObject o) throws Exception {
				if (!o.getString("statusId").equals("1") && !o.getString("statusId").equals("2")) {
					return BackendServer.fail("订单当前状态不能退款");
				}
				setStatus(s, o, "8", u.getString("mobile"));
				return BackendServer.ok("退款申请已提交");
			}
		});

		s.on(Contacts.IP_ADDRESS + "shopapp/Order/getOrderFollow.do", new OrderApi(s) {
			JSONObject call(BackendServer.Req r, JSONObject u, JSONObject o) throws Exception {
				return BackendServer.ok().put("followList", BackendServer.array(UserApi.reversed(s.where("orderFollows", "orderId", r.s("orderId")))));
			}
		});

		s.on(Contacts.IP_ADDRESS + "shopapp/Order/getOrderMessageByOrderId.do", new OrderApi(s) {
			JSONObject call(BackendServer.Req r, JSONObject u, JSONObject o) throws Exception {
				List<JSONObject> rows = s.where("orderMessages", "orderId", r.s("orderId"));
				return BackendServer.ok().put("totalCount", rows.size())
						.put("erpOrderMessageList", BackendServer.array(BackendServer.page(rows, r)));
			}
		});

		// ---------------- payment ----------------

		// UnionPay: a transaction number for an unpaid order.
		s.on(Contacts.IP_ADDRESS + "shopapp/WebPay/getUnionPayTNCode.do", new BackendServer.Api() {
			public JSONObject call(BackendServer.Req r) throws Exception {
				JSONObject o = payable(s, r);
				if (o == null) {
					return BackendServer.fail("订单不存在或已支付");
				}
				// The tn is made locally from the clock and a fresh id, and no request goes to
				// UnionPay. The real UnionPay service issues this transaction number from its own
				// gateway.
				String tn = String.valueOf(System.currentTimeMillis()) + s.id("");
				o.put("tn", tn);
				return BackendServer.ok().put("tn", tn);
			}
		});

		// UnionPay result: "1" only once the order is paid.
		s.on(Contacts.IP_ADDRESS + "shopapp/WebPay/getUnionPayResult.do", new OrderApi(s) {
			JSONObject call(BackendServer.Req r, JSONObject u, JSONObject o) throws Exception {
				return o.optString("payTime").length() > 0 ? BackendServer.ok("支付成功") : BackendServer.fail("订单未支付");
			}
		});

		// WeChat pay: a prepay order for an unpaid order. The server holds no WeChat merchant account,
		// so the app id and keys are empty.
		s.on(Contacts.PAY_WX, wxPay(s, "appkey", "mchId", "nonce_str"));
		s.on(Contacts.IP_ADDRESS + "shopapp/WebPay/payByWXPay.do", wxPay(s, "access_token", "partnerid", "noncestr"));

		// Alipay: the order data for the payment; the server holds no Alipay partner account.
		s.on(Contacts.PAY_ALIPAY, new BackendServer.Api() {
			public JSONObject call(BackendServer.Req r) throws Exception {
				JSONObject o = payable(s, r);
				if (o == null) {
					return BackendServer.fail("订单不存在或已支付");
				}
				String subject = r.s("subject").length() > 0 ? r.s("subject") : o.getString("shopName");
				return BackendServer.ok().put("core", new JSONObject().put("subject", subject)
						.put("body", r.s("body").length() > 0 ? r.s("body") : subject)
						.put("total_fee", o.getDouble("totalAmount")).put("out_trade_no", o.getString("orderId"))
						.put("partner", "").put("seller_id", "").put("notify_url", Contacts.IP_ADDRESS + "shopapp/WebPay/alipayNotify.do"));
			}
		});
	}

	/** WeChat pay, with the key, merchant and nonce fields under the names that the requesting screen reads. */
	static BackendServer.Api wxPay(final BackendServer s, final String keyName, final String mchName, final String nonceName) {
		return new BackendServer.Api() {
			public JSONObject call(BackendServer.Req r) throws Exception {
				JSONObject o = payable(s, r);
				if (o == null) {
					return BackendServer.fail("订单不存在或已支付");
				}
				// The prepay id is made locally from the clock and a fresh id, and the response
				// carries no sign field. In real WeChat Pay, the prepay id comes back from
				// WeChat's unified order call, and the app's payment request must be signed.
				String prepay = "wx" + System.currentTimeMillis() + s.id("");
				o.put("prepayid", prepay);
				return BackendServer.ok().put("orderId", o.getString("orderId")).put("prepayid", prepay)
						.put("total_fee", String.valueOf(Math.round(o.getDouble("totalAmount") * 100)))
						.put("appid", Contacts.WXAppId).put(keyName, "").put(mchName, "")
						.put(nonceName, Long.toHexString(Double.doubleToLongBits(Math.random())))
						.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
			}
		};
	}

	/** An endpoint on the order named by orderId that the logged-in user may see (see order). */
	abstract static class OrderApi implements BackendServer.Api {
		final BackendServer s;

		OrderApi(BackendServer s) {
			this.s = s;
		}

		public JSONObject call(BackendServer.Req r) throws Exception {
			JSONObject u = s.login(r);
			if (u == null) {
				return BackendServer.notLoggedIn();
			}
			JSONObject o = order(s, u, r.s("orderId"));
			if (o == null) {
				return BackendServer.fail("订单不存在");
			}
			return call(r, u, o);
		}

		abstract JSONObject call(BackendServer.Req r, JSONObject u, JSONObject o) throws Exception;
	}

	/** The logged-in user's unpaid order named by orderId, else null. */
	static JSONObject payable(BackendServer s, BackendServer.Req r) {
		JSONObject u = s.login(r);
		JSONObject o = u == null ? null : order(s, u, r.s("orderId"));
		return o != null && "5".equals(o.optString("statusId")) ? o : null;
	}
}
