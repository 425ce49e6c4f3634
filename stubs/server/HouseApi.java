/*
 * Stand-in for the app's own HTTP backend: houses for rent and sale, their areas, features and
 * fittings, house consultants, viewing appointments and deposits, publishing a house, and the
 * housekeeping/health bookings (see BackendServer).
 */
package server;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import com.brinetro.util.Contacts;

class HouseApi {

	/** Orientation codes as the publish screens send them. */
	static final String[] ORIENTATION = { "东", "南", "西", "北", "东南", "东北", "西南", "西北", "南北", "东西" };

	static JSONArray idsTo(BackendServer s, String ids, String list, String key, String nameKey, String outKey) throws Exception {
		JSONArray out = new JSONArray();
		for (String id : ids.split(",")) {
			JSONObject o = s.find(list, key, id.trim());
			if (o != null) {
				out.put(new JSONObject().put(key, id.trim()).put(outKey, o.getString(nameKey)));
			}
		}
		return out;
	}

	/** A consultant as the house screens show it. */
	static JSONObject consRow(BackendServer s, JSONObject c, JSONObject user, String collectType) throws Exception {
		return new JSONObject().put("HCId", c.getString("consId")).put("consId", c.getString("consId"))
				.put("name", c.getString("name")).put("sex", c.getString("sex")).put("imgUrl", c.getString("imgUrl"))
				.put("phone", c.getString("phone")).put("shopId", c.getString("shopId")).put("intro", c.getString("intro"))
				.put("plevel", c.getString("plevel")).put("specialty", c.getString("specialty"))
				.put("responseArea", c.getString("responseArea")).put("type", c.getString("type"))
				.put("isCollect", ShopApi.collected(s, user, collectType, c.getString("consId")) ? "1" : "0");
	}

	static String city(BackendServer s, BackendServer.Req r) {
		return r.s("cityId").length() > 0 ? r.s("cityId") : s.db.optString("defaultCityId");
	}

	/** A booking or appointment of the logged-in user: every field sent is kept. */
	static JSONObject appointment(BackendServer s, JSONObject u, BackendServer.Req r, String kind) throws Exception {
		JSONObject a = new JSONObject().put("appointmentId", s.id("Y")).put("kind", kind).put("userId", u.getString("userId"))
				.put("createTime", BackendServer.now());
		for (String k : r.params.keySet()) {
			if (!k.equals("sign") && !k.equals("loginSign")) {
				a.put(k, r.s(k));
			}
		}
		s.add("appointments", a);
		return a;
	}

	/** Price ranges of the list's price choice: ids 1-5 rent (yuan a month), 6-10 sale (10,000 yuan). */
	static final double[][] PRICES = { {}, { 0, 1000 }, { 1000, 1500 }, { 1500, 2000 }, { 2000, 3500 }, { 3500, 0 },
			{ 0, 40 }, { 40, 80 }, { 80, 120 }, { 120, 160 }, { 160, 0 } };

	/** Whether a house of this kind and price fits the chosen price (a range id, or "99" with minPrice-maxPrice; 0 = open). */
	static boolean inPrice(BackendServer.Req r, boolean sale, double price) {
		int id = r.i("price", 0);
		double[] range = id == 99 ? new double[] { r.d("minPrice", 0), r.d("maxPrice", 0) }
				: id > 0 && id < PRICES.length && (id > 5) == sale ? PRICES[id] : null;
		return range == null || price >= range[0] && (range[1] <= 0 || price <= range[1]);
	}

	/** Whether the area (m²) is within minArea-maxArea (maxArea 0 = no upper bound). */
	static boolean inArea(BackendServer.Req r, double area) {
		return area >= r.d("minArea", 0) && (r.d("maxArea", 0) <= 0 || area <= r.d("maxArea", 0));
	}

	/** Whether every id of the comma list wanted is in the comma list has. */
	static boolean hasAll(String has, String wanted) {
		for (String id : wanted.split(",")) {
			if (id.trim().length() > 0 && !("," + has + ",").contains("," + id.trim() + ",")) {
				return false;
			}
		}
		return true;
	}

	/** Whether the field is not sent (or empty) or equals the value. */
	static boolean matches(BackendServer.Req r, String field, String value) {
		return r.s(field).length() == 0 || r.s(field).equals(value);
	}

	static void register(final BackendServer s) {

		// Houses: by rent/sale (type "1"/"2", "0" all), agency, city, area or region, rooms, price
		// (a range id or minPrice-maxPrice), features (speId) and facilities (configId) that a house
		// must all have, the user's collection; for sale also house type and area range, for rent
		// also rental type and fitment; sorted (orderBy); paged.
		s.on(Contacts.IP_ADDRESS + "AppHouse/getHouseResources.do", new BackendServer.Api() {
			public JSONObject call(BackendServer.Req r) throws Exception {
				String type = r.s("type").equals("0") ? "" : r.s("type"), area = r.s("areaId");
				int room = r.i("room", 0);
				JSONObject user = s.user(r);
				List<JSONObject> rows = new ArrayList<JSONObject>();
				for (JSONObject h : s.where("houses", "type", type, "shopId", r.s("shopId"), "cityId", r.s("cityId"))) {
					int n = h.optInt("room");
					boolean sale = h.getString("type").equals("2");
					if (area.length() > 0 && !area.equals(h.getString("areaId")) && !area.equals(h.getString("regionId"))
							|| room > 0 && (room >= 5 ? n < 5 : n != room)
							|| !inPrice(r, sale, h.optDouble("price", 0))
							|| !hasAll(h.getString("charaIds"), r.s("speId")) || !hasAll(h.getString("allocationIds"), r.s("configId"))
							|| sale && !inArea(r, h.optDouble("area", 0)) || sale && !matches(r, "houseType", h.optString("buildType"))
							|| !sale && !matches(r, "rentalType", h.optString("rentalType")) || !sale && !matches(r, "fitment", h.getString("decoration"))
							|| "1".equals(r.s("isCollect")) && !ShopApi.collected(s, user, "4", h.getString("HRId"))) {
						continue;
					}
					JSONObject o = BackendServer.copy(h);
					o.remove("images");
					o.put("houseCharas", idsTo(s, h.getString("charaIds"), "houseCharas", "hCharaId", "charaName", "charaName"));
					rows.add(o);
				}
				final String by = r.s("orderBy");
				final double lat = r.d("latitude", 0), lon = r.d("longitude", 0);
				BackendServer.sort(rows, new Comparator<JSONObject>() {
					public int compare(JSONObject a, JSONObject b) {
						if (by.equals("1") || by.equals("2")) {
							int c = Double.compare(a.optDouble("price"), b.optDouble("price"));
							return by.equals("1") ? c : -c;
						} else if (by.equals("3") || by.equals("4")) {
							int c = BackendServer.distance(lat, lon, a.optDouble("latitude"), a.optDouble("longitude"))
									- BackendServer.distance(lat, lon, b.optDouble("latitude"), b.optDouble("longitude"));
							return by.equals("3") ? c : -c;
						} else if (by.equals("5")) {
							return b.optString("createTime").compareTo(a.optString("createTime"));
						}
						return 0;
					}
				});
				return BackendServer.ok().put("totalcount", rows.size()).put("totalpage", BackendServer.pages(rows, r))
						.put("houseResourcesList", BackendServer.array(BackendServer.page(rows, r)));
			}
		});

		s.on(Contacts.IP_ADDRESS + "AppHouse/getHouseResourcesDetail.do", new BackendServer.Api() {
			public JSONObject call(BackendServer.Req r) throws Exception {
				JSONObject h = s.find("houses", "HRId", r.s("h_r_id"));
				if (h == null) {
					return BackendServer.fail("房源不存在");
				}
				JSONObject shop = s.find("shops", "shopId", h.getString("shopId"));
				JSONObject o = BackendServer.copy(h);
				o.remove("images");
				o.put("shopName", shop.getString("shopName"))
						.put("isCollect", ShopApi.collected(s, s.user(r), "4", h.getString("HRId")) ? "1" : "0");
				if (o.optString("phone").length() == 0) {
					o.put("phone", shop.getString("phone"));
				}
				JSONArray cons = new JSONArray();
				for (String id : h.getString("consIds").split(",")) {
					JSONObject c = s.find("consultants", "consId", id);
					if (c != null) {
						cons.put(consRow(s, c, null, "5"));
					}
				}
				JSONArray allo = new JSONArray();
				for (String id : h.getString("allocationIds").split(",")) {
					JSONObject a = s.find("houseAllocations", "HAId", id);
					if (a != null) {
						allo.put(new JSONObject().put("HAId", id).put("name", a.getString("Name")));
					}
				}
				return BackendServer.ok().put("houseResource", new JSONArray().put(o)).put("houseRImgs", ShopApi.images(h, "imgUrl"))
						.put("houseAllo", allo).put("houseChara", idsTo(s, h.getString("charaIds"), "houseCharas", "hCharaId", "charaName", "charaName"))
						.put("houseCons", cons);
			}
		});

		s.on(Contacts.IP_ADDRESS + "AppHouse/getAreaList.do", new BackendServer.Api() {
			public JSONObject call(BackendServer.Req r) throws Exception {
				return BackendServer.ok().put("areaList", BackendServer.array(s.where("regions", "cityId", city(s, r))));
			}
		});

		s.on(Contacts.HOUSE_CHARA, new BackendServer.Api() {
			public JSONObject call(BackendServer.Req r) throws Exception {
				JSONArray out = new JSONArray();
				for (JSONObject c : s.where("houseCharas")) {
					if (c.getString("type").length() == 0 || c.getString("type").equals(r.s("type"))) {
						out.put(c);
					}
				}
				return BackendServer.ok().put("houseChara", out);
			}
		});

		s.on(Contacts.HOUSE_ALLOCATION, new BackendServer.Api() {
			public JSONObject call(BackendServer.Req r) throws Exception {
				return BackendServer.ok().put("houseAllocationList", BackendServer.array(s.where("houseAllocations")));
			}
		});

		s.on(Contacts.IP_ADDRESS + "AppHouse/getHouseConsDetail.do", new BackendServer.Api() {
			public JSONObject call(BackendServer.Req r) throws Exception {
				JSONObject c = s.find("consultants", "consId", r.s("h_c_id"));
				if (c == null) {
					return BackendServer.fail("顾问不存在");
				}
				JSONArray areas = new JSONArray();
				JSONArray a = c.getJSONArray("areas");
				for (int i = 0; i < a.length(); i++) {
					areas.put(new JSONObject().put("name", a.getString(i)));
				}
				return BackendServer.ok().put("houseConsultants", new JSONArray().put(consRow(s, c, s.user(r), "5")))
						.put("houseConsArea", areas);
			}
		});

		// The consultants and advisors that the user collected (type 5 house, 6 service; ctype = that type).
		s.on(Contacts.IP_ADDRESS + "AppHouse/getHouseConsByCollect.do", new BackendServer.Api() {
			public JSONObject call(BackendServer.Req r) throws Exception {
				JSONObject u = s.login(r);
				if (u == null) {
					return BackendServer.notLoggedIn();
				}
				List<JSONObject> rows = new ArrayList<JSONObject>();
				for (JSONObject c : s.where("collects", "userId", u.getString("userId"))) {
					String t = c.getString("type");
					JSONObject cons = t.equals("5") || t.equals("6") ? s.find("consultants", "consId", c.getString("itemId")) : null;
					if (cons != null && (r.s("name").length() == 0 || cons.getString("name").contains(r.s("name")))) {
						rows.add(consRow(s, cons, u, t).put("ctype", t));
					}
				}
				return BackendServer.ok(rows.isEmpty() ? "您还没有关注顾问" : "成功").put("totalpage", BackendServer.pages(rows, r)).put("totalcount", rows.size())
						.put("houseConsultantsList", BackendServer.array(BackendServer.page(rows, r)));
			}
		});

		// Viewing appointment with an agency (for one house or by wishes).
		s.on(Contacts.HOUSE_ORDER, new BackendServer.Api() {
			public JSONObject call(BackendServer.Req r) throws Exception {
				JSONObject u = s.login(r);
				if (u == null) {
					return BackendServer.notLoggedIn();
				}
				if (s.find("shops", "shopId", r.s("shopId")) == null || !UserApi.mobile(r.s("mobile"))) {
					return BackendServer.fail("请填写正确的联系方式");
				}
				appointment(s, u, r, "house");
				return BackendServer.ok("预约成功");
			}
		});

		// Deposit for a house: an order to pay; once paid the house counts as booked.
		s.on(Contacts.HOUSE_DEPOSIT, new BackendServer.Api() {
			public JSONObject call(BackendServer.Req r) throws Exception {
				JSONObject u = s.login(r);
				if (u == null) {
					return BackendServer.notLoggedIn();
				}
				JSONObject shop = s.find("shops", "shopId", r.s("shopId"));
				if (shop == null || r.d("price", 0) <= 0) {
					return BackendServer.fail("订金无效");
				}
				JSONObject house = null;
				for (JSONObject h : s.where("houses", "shopId", r.s("shopId"), "title", r.s("merchandiseName"))) {
					house = h;
				}
				JSONObject o = CartOrderApi.serviceOrder(s, u, shop, "16", "看房订金：" + r.s("merchandiseName"), r.d("price", 0), 1, r);
				if (house != null) {
					o.put("HRId", house.getString("HRId"));
				}
				return BackendServer.ok().put("orderId", o.getString("orderId"));
			}
		});

		s.on(Contacts.HOUSE_CODE, new BackendServer.Api() {
			public JSONObject call(BackendServer.Req r) throws Exception {
				if (!UserApi.mobile(r.s("mobile"))) {
					return BackendServer.fail("手机号格式不正确");
				}
				UserApi.sendCode(s, r.s("mobile"), "房源发布");
				return BackendServer.ok("验证码已发送");
			}
		});

		BackendServer.Api publish = new BackendServer.Api() {
			public JSONObject call(BackendServer.Req r) throws Exception {
				JSONObject u = s.user(r);
				if (u == null) {
					return BackendServer.notLoggedIn();
				}
				if (!r.s("validateCode").equals(s.sms.get(r.s("landlordPhone")))) {
					return BackendServer.fail("验证码不对");
				}
				JSONObject shop = s.find("shops", "shopId", r.s("shopId"));
				if (shop == null || r.s("buildingName").length() == 0 || r.d("price", 0) <= 0) {
					return BackendServer.fail("请填写完整的房源信息");
				}
				s.sms.remove(r.s("landlordPhone"));
				boolean rent = r.path.equals(BackendServer.path(Contacts.HOUSE_RENT));
				String regionId = "", cityId = shop.getString("cityId");
				for (JSONObject g : s.where("regions")) {
					JSONArray ch = g.getJSONArray("child");
					for (int i = 0; i < ch.length(); i++) {
						if (ch.getJSONObject(i).getString("areaId").equals(r.s("areaId"))) {
							regionId = g.getString("regionId");
							cityId = g.getString("cityId");
						}
					}
				}
				String id = s.id("H");
				JSONArray imgs = new JSONArray();
				for (String p : r.s("imgUrlList").split(",")) {
					if (p.trim().length() > 0) {
						imgs.put(p.trim());
					}
				}
				int o = r.i("orientation", 0);
				JSONObject h = new JSONObject().put("HRId", id).put("shopId", r.s("shopId")).put("cityId", cityId)
						.put("type", rent ? "1" : "2").put("userId", u.getString("userId"))
						.put("title", r.s("buildingName") + " " + r.s("room") + "室" + r.s("hall") + "厅" + (rent ? " 出租" : " 出售"))
						.put("buildingName", r.s("buildingName")).put("houseType", r.s("room") + "室" + r.s("hall") + "厅" + r.s("toilet") + "卫")
						.put("room", r.s("room")).put("hall", r.s("hall")).put("toilet", r.s("toilet")).put("area", r.s("area"))
						.put("price", r.s("price")).put("unit", rent ? "元/月" : "万").put("floor", r.s("floor") + "/" + r.s("totalFloor"))
						.put("orientation", ORIENTATION[Math.max(0, Math.min(9, o))]).put("decoration", r.s("decoration"))
						.put("construction", r.s("construction")).put("pay", rent ? "押" + r.s("charge") + "付" + r.s("pay") : "")
						.put("deposit", rent ? r.s("price") : "0").put("isDeposit", "0")
						.put("earlyDate", r.s("earlyDate").length() > 0 ? r.s("earlyDate") + " 00:00:00" : BackendServer.now())
						.put("buildType", r.s("houseType")).put("rentalType", r.s("rentalType"))
						.put("createTime", BackendServer.now()).put("detail", r.s("details")).put("intro", r.s("details"))
						.put("addrName", r.s("buildingAddr")).put("latitude", r.s("latitude")).put("longitude", r.s("longitude"))
						.put("areaId", r.s("areaId")).put("regionId", regionId).put("imgUrl", imgs.length() > 0 ? imgs.getString(0) : "")
						.put("images", imgs).put("charaIds", "").put("allocationIds", r.s("HAIdList")).put("consIds", "")
						.put("propertyRight", r.s("propertyRight")).put("landlordName", r.s("landlordName"))
						.put("phone", r.s("landlordPhone"));
				s.add("houses", h);
				return BackendServer.ok("发布成功").put("HRId", id);
			}
		};
		s.on(Contacts.HOUSE_RENT, publish);
		s.on(Contacts.HOUSE_SALE, publish);

		// Housekeeping / health service booked from a goods item: an order to pay.
		s.on(Contacts.HOUSEKEEPING_HEALTH_YUDING, new BackendServer.Api() {
			public JSONObject call(BackendServer.Req r) throws Exception {
				JSONObject u = s.login(r);
				if (u == null) {
					return BackendServer.notLoggedIn();
				}
				JSONObject g = s.find("goods", "merchandiseId", r.s("merchandiseId"));
				int nums = Math.max(1, r.i("nums", 1));
				if (g == null || !UserApi.mobile(r.s("mobile")) || r.s("address").length() == 0) {
					return BackendServer.fail(g == null ? "服务不存在" : "请填写正确的联系方式和地址");
				}
				JSONObject o = CartOrderApi.serviceOrder(s, u, s.find("shops", "shopId", g.getString("shopId")), "17",
						g.getString("merchandiseName"), g.getDouble("price"), nums, r);
				o.getJSONArray("items").getJSONObject(0).put("merchandiseId", g.getString("merchandiseId"))
						.put("picDefault", g.getString("picDefault"));
				return BackendServer.ok().put("orderId", o.getString("orderId"));
			}
		});
	}
}
