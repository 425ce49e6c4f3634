/*
 * Stand-in for the app's own HTTP backend: communities (list, home, footprints, information and
 * events, nearby organisations, property company), service-centre advisors and bookings, and
 * the phone charge (see BackendServer).
 */
package server;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import com.brinetro.util.Contacts;

class CommunityApi {

	/** Rows with "distance" (metres from the request's position) added, nearest first. */
	static List<JSONObject> near(BackendServer s, List<JSONObject> items, BackendServer.Req r) throws Exception {
		double[] p = s.position(r, "latitude", "longitude");
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject o : items) {
			JSONObject c = BackendServer.copy(o);
			c.remove("images");
			rows.add(c.put("distance", String.valueOf(BackendServer.distance(p[0], p[1], o.getDouble("latitude"), o.getDouble("longitude")))));
		}
		BackendServer.sort(rows, new Comparator<JSONObject>() {
			public int compare(JSONObject a, JSONObject b) {
				return a.optInt("distance") - b.optInt("distance");
			}
		});
		return rows;
	}

	/** One page of the rows nearest first (see near) under key, with their count and number of pages. */
	static JSONObject nearPage(BackendServer s, List<JSONObject> items, BackendServer.Req r, String key) throws Exception {
		List<JSONObject> rows = near(s, items, r);
		return BackendServer.ok().put("totalcount", String.valueOf(rows.size()))
				.put("totalpage", String.valueOf(BackendServer.pages(rows, r)))
				.put(key, BackendServer.array(BackendServer.page(rows, r)));
	}

	/** An information item with the days left to sign up and whether the user has. */
	static JSONObject info(BackendServer s, JSONObject i, JSONObject user) throws Exception {
		JSONObject o = BackendServer.copy(i);
		o.put("nums", i.getInt("nums") + s.where("signups", "informationId", i.getString("informationId")).size());
		o.put("isSign", user != null && !s.where("signups", "informationId", i.getString("informationId"),
				"userId", user.getString("userId")).isEmpty() ? "1" : "0");
		return o;
	}

	static JSONArray images(JSONObject o, String key) throws Exception {
		JSONArray out = new JSONArray();
		JSONArray a = o.optJSONArray(key);
		for (int i = 0; a != null && i < a.length(); i++) {
			out.put(new JSONObject().put("imageUrl", a.getString(i)));
		}
		return out;
	}

	static void register(final BackendServer s) {

		s.on(Contacts.COMMUNITY_LIST, new BackendServer.Api() {
			public JSONObject call(BackendServer.Req r) throws Exception {
				return nearPage(s, s.where("communities", "cityId", r.s("cityId")), r, "communityList");
			}
		});

		// A community's home: itself, the 4 nearest organisations of its street, its property
		// company, and its information by type.
		s.on(Contacts.COMMUNITY_DETAIL, new BackendServer.Api() {
			public JSONObject call(BackendServer.Req r) throws Exception {
				JSONObject c = s.find("communities", "communityId", r.s("communityId"));
				if (c == null) {
					return BackendServer.fail("社区不存在");
				}
				List<JSONObject> orgs = near(s, s.where("orgs", "streetId", c.getString("streetId")), r);
				JSONArray infos = new JSONArray();
				for (JSONObject t : s.where("informationTypes")) {
					JSONArray l = new JSONArray();
					for (JSONObject i : s.where("informations", "communityId", c.getString("communityId"),
							"informationTypeId", t.getString("informationTypeId"))) {
						l.put(info(s, i, null));
					}
					infos.put(BackendServer.copy(t).put("erpCommunityInfo", l));
				}
				JSONObject pro = new JSONObject().put("propertyName", c.getString("propertyName"))
						.put("intro", c.getString("propertyIntro")).put("propertyLogo", c.getString("propertyLogo"));
				return BackendServer.ok().put("community", new JSONArray().put(BackendServer.copy(c)))
						.put("communityOrgs", BackendServer.array(orgs.subList(0, Math.min(4, orgs.size()))))
						.put("communityProperty", new JSONArray().put(pro)).put("communityInfo", infos);
			}
		});

		s.on(Contacts.COMMUNITY_FOOTPRINT, new BackendServer.Api() {
			public JSONObject call(BackendServer.Req r) throws Exception {
				JSONObject u = s.login(r);
				if (u == null) {
					return BackendServer.notLoggedIn();
				}
				if (s.find("communities", "communityId", r.s("communityId")) == null) {
					return BackendServer.fail("社区不存在");
				}
				s.add("communityFootprints", new JSONObject().put("userId", u.getString("userId"))
						.put("communityId", r.s("communityId")).put("time", BackendServer.now()));
				return BackendServer.ok();
			}
		});

		// The community the user visited last.
		s.on(Contacts.COMMUNITY_FOOTPRINT_HIS, new BackendServer.Api() {
			public JSONObject call(BackendServer.Req r) throws Exception {
				JSONObject u = s.login(r);
				if (u == null) {
					return BackendServer.notLoggedIn();
				}
				List<JSONObject> l = s.where("communityFootprints", "userId", u.getString("userId"));
				if (l.isEmpty()) {
					return BackendServer.fail("暂无社区足迹");
				}
				JSONObject c = s.find("communities", "communityId", l.get(l.size() - 1).getString("communityId"));
				return BackendServer.ok().put("communityId", c.getString("communityId")).put("streetId", c.getString("streetId"))
						.put("communityName", c.getString("communityName"));
			}
		});

		s.on(Contacts.COMMUNITY_TYPE_LIST, new BackendServer.Api() {
			public JSONObject call(BackendServer.Req r) throws Exception {
				return BackendServer.ok().put("communityInfoTypeList", BackendServer.array(s.where("informationTypes")));
			}
		});

		s.on(Contacts.COMMUNITY_INFO_LIST, new BackendServer.Api() {
			public JSONObject call(BackendServer.Req r) throws Exception {
				List<JSONObject> rows = new ArrayList<JSONObject>();
				for (JSONObject i : s.where("informations", "communityId", r.s("communityId"), "informationTypeId", r.s("informationTypeId"))) {
					rows.add(info(s, i, null));
				}
				return BackendServer.ok().put("totalcount", rows.size())
						.put("communityInfoList", BackendServer.array(BackendServer.page(rows, r)));
			}
		});

		s.on(Contacts.COMMUNITY_INFO_DETAIL, new BackendServer.Api() {
			public JSONObject call(BackendServer.Req r) throws Exception {
				JSONObject i = s.find("informations", "informationId", r.s("informationId"));
				if (i == null) {
					return BackendServer.fail("信息不存在");
				}
				JSONObject t = s.find("informationTypes", "informationTypeId", i.getString("informationTypeId"));
				return BackendServer.ok().put("communityInfo", new JSONArray().put(info(s, i, s.login(r))
						.put("informationType", t.getString("informationTypeName"))));
			}
		});

		// Signing up for an event, while places and days are left.
		s.on(Contacts.COMMUNITY_SIGNUP, new BackendServer.Api() {
			public JSONObject call(BackendServer.Req r) throws Exception {
				JSONObject u = s.login(r);
				if (u == null) {
					return BackendServer.notLoggedIn();
				}
				JSONObject i = s.find("informations", "informationId", r.s("informationId"));
				if (i == null || !"1".equals(i.getString("isSignup"))) {
					return BackendServer.fail("该活动不能报名");
				}
				JSONObject o = info(s, i, u);
				if ("1".equals(o.getString("isSign"))) {
					return BackendServer.fail("您已报名");
				}
				if (i.getInt("days") <= 0 || o.getInt("nums") >= i.getInt("limit")) {
					return BackendServer.fail("报名已结束");
				}
				s.add("signups", new JSONObject().put("informationId", i.getString("informationId"))
						.put("userId", u.getString("userId")).put("time", BackendServer.now()));
				return BackendServer.ok("报名成功");
			}
		});

		s.on(Contacts.COMMUNITY_ORG_LIST, new BackendServer.Api() {
			public JSONObject call(BackendServer.Req r) throws Exception {
				return nearPage(s, s.where("orgs", "streetId", r.s("streetId")), r, "communityOrgList");
			}
		});

		s.on(Contacts.COMMUNITY_ORG_DETAIL, new BackendServer.Api() {
			public JSONObject call(BackendServer.Req r) throws Exception {
				JSONObject o = s.find("orgs", "orgId", r.s("orgId"));
				if (o == null) {
					return BackendServer.fail("机构不存在");
				}
				JSONObject d = BackendServer.copy(o);
				d.remove("images");
				return BackendServer.ok().put("communityOrg", new JSONArray().put(d.put("communityOrgImg", images(o, "images"))));
			}
		});

		s.on(Contacts.COMMUNITY_PRO_DETAIL, new BackendServer.Api() {
			public JSONObject call(BackendServer.Req r) throws Exception {
				JSONObject c = s.find("communities", "communityId", r.s("communityId"));
				if (c == null) {
					return BackendServer.fail("社区不存在");
				}
				return BackendServer.ok().put("communityPro", new JSONArray().put(new JSONObject()
						.put("propertyName", c.getString("propertyName")).put("intro", c.getString("propertyIntro"))
						.put("address", c.getString("propertyAddress")).put("latitude", String.valueOf(c.getDouble("latitude")))
						.put("longitude", String.valueOf(c.getDouble("longitude"))).put("propertyTel", c.getString("propertyTel"))
						.put("detail", c.getString("detail")).put("communityProImg", images(c, "propertyImages"))));
			}
		});

		// ---------------- service centre ----------------

		s.on(Contacts.COMMUNITY_SERVICE_ADVISOR_LIST, new BackendServer.Api() {
			public JSONObject call(BackendServer.Req r) throws Exception {
				List<JSONObject> rows = new ArrayList<JSONObject>();
				for (JSONObject c : s.where("consultants", "kind", "service", "shopId", r.s("shopId"))) {
					rows.add(new JSONObject().put("consId", c.getString("consId")).put("consName", c.getString("name"))
							.put("consLogo", c.getString("imgUrl")).put("sex", c.getString("sex")));
				}
				return BackendServer.ok().put("totalpage", BackendServer.pages(rows, r)).put("totalcount", rows.size())
						.put("shopConsList", BackendServer.array(BackendServer.page(rows, r)));
			}
		});

		s.on(Contacts.COMMUNITY_CONS_DETAIL, new BackendServer.Api() {
			public JSONObject call(BackendServer.Req r) throws Exception {
				JSONObject c = s.find("consultants", "consId", r.s("consId"));
				if (c == null) {
					return BackendServer.fail("顾问不存在");
				}
				return BackendServer.ok().put("shopConsDetail", new JSONArray().put(new JSONObject()
						.put("consId", c.getString("consId")).put("consLogo", c.getString("imgUrl")).put("consName", c.getString("name"))
						.put("intro", c.getString("intro")).put("plevel", c.getString("plevel")).put("phone", c.getString("phone"))
						.put("sex", c.getString("sex")).put("specialty", c.getString("specialty")).put("type", c.getString("type"))
						.put("responseCom", c.getString("responseArea"))
						.put("isCollect", ShopApi.collected(s, s.user(r), "6", c.getString("consId")) ? "1" : "0")));
			}
		});

		// Service wishes (nanny, hourly worker, decoration, moving, other): an appointment with the centre.
		s.on(Contacts.COMMUNITY_SERVICE_YU_YUE, new BackendServer.Api() {
			public JSONObject call(BackendServer.Req r) throws Exception {
				JSONObject u = s.login(r);
				if (u == null) {
					return BackendServer.notLoggedIn();
				}
				if (s.find("shops", "shopId", r.s("shopId")) == null || !UserApi.mobile(r.s("mobile")) || r.s("contactName").length() == 0) {
					return BackendServer.fail("请填写正确的联系人和电话");
				}
				HouseApi.appointment(s, u, r, "service");
				return BackendServer.ok("预约成功");
			}
		});

		// Cleaning booked by the hour: an order to pay.
		s.on(Contacts.COMMUNITY_SERVICE_YU_DING, new BackendServer.Api() {
			public JSONObject call(BackendServer.Req r) throws Exception {
				JSONObject u = s.login(r);
				if (u == null) {
					return BackendServer.notLoggedIn();
				}
				JSONObject shop = s.find("shops", "shopId", r.s("shopId"));
				if (shop == null || r.d("price", 0) <= 0 || !UserApi.mobile(r.s("mobile"))) {
					return BackendServer.fail("请填写正确的预订信息");
				}
				JSONObject o = CartOrderApi.serviceOrder(s, u, shop, "17", r.s("typeName") + r.s("serviceDuration"), r.d("price", 0), 1, r);
				return BackendServer.ok().put("orderId", o.getString("orderId"));
			}
		});

		// ---------------- phone charge ----------------

		s.on(Contacts.PHONE_CHARGE_INFO, new BackendServer.Api() {
			public JSONObject call(BackendServer.Req r) throws Exception {
				JSONObject seg = segment(s, r.s("mobile"));
				if (seg == null || r.d("price", 0) <= 0) {
					return BackendServer.fail(seg == null ? "暂不支持该号码充值" : "请选择充值面额");
				}
				return BackendServer.ok().put("Province", seg.getString("Province")).put("City", seg.getString("City"))
						.put("Corp", seg.getString("Corp")).put("price", BackendServer.money(r.d("price", 0) * s.db.getDouble("phoneDiscount")))
						.put("merchandiseId", "PC" + r.i("price", 0));
			}
		});

		s.on(Contacts.PHONE_CHARGE, new BackendServer.Api() {
			public JSONObject call(BackendServer.Req r) throws Exception {
				JSONObject o = phoneOrder(s, r);
				return o.has("orderId") ? BackendServer.ok().put("orderId", o.getString("orderId")).put("totalMoney", o.getString("totalAmount")) : o;
			}
		});

		s.on(Contacts.IP_ADDRESS + "shop/Phone/addOrderByApp.do", new BackendServer.Api() {
			public JSONObject call(BackendServer.Req r) throws Exception {
				JSONObject o = phoneOrder(s, r);
				return o.has("orderId") ? BackendServer.ok().put("orderInfos", new JSONArray().put(new JSONObject()
						.put("orderId", o.getString("orderId")).put("amount", o.getString("totalAmount"))
						.put("shopName", o.getString("shopName")).put("orderTime", o.getString("orderTime")))) : o;
			}
		});
	}

	static JSONObject segment(BackendServer s, String mobile) {
		return UserApi.mobile(mobile) ? s.find("phoneSegments", "prefix", mobile.substring(0, 3)) : null;
	}

	/** A phone charge order (face value from merchandiseId "PC<yuan>"), or the failure reply. */
	static JSONObject phoneOrder(BackendServer s, BackendServer.Req r) throws Exception {
		JSONObject u = s.login(r);
		if (u == null) {
			return BackendServer.notLoggedIn();
		}
		int face = r.s("merchandiseId").startsWith("PC") ? Integer.parseInt("0" + r.s("merchandiseId").substring(2).replaceAll("\\D", "")) : 0;
		if (segment(s, r.s("mobile")) == null || face <= 0) {
			return BackendServer.fail("暂不支持该号码充值");
		}
		JSONObject o = CartOrderApi.serviceOrder(s, u, s.db.getJSONObject("phoneChargeShop"), "14",
				"话费充值 " + r.s("mobile") + " " + face + "元", face * s.db.getDouble("phoneDiscount"), 1, r);
		o.getJSONArray("items").getJSONObject(0).put("merchandiseId", r.s("merchandiseId"));
		return o;
	}
}
