/*
 * Stand-in for the app's own HTTP backend: shop types, shops, goods, follows/collections and
 * shop ratings (see BackendServer).
 */
package server;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import com.brinetro.util.Contacts;

class ShopApi {

	/** Collection types as the app sends them: 1 shop, 2 goods, 4 house, 5 house consultant, 6 advisor. */
	static final String SHOP = "1", GOODS = "2";

	static boolean collected(BackendServer s, JSONObject user, String type, String itemId) {
		return user != null && !s.where("collects", "userId", user.optString("userId"), "type", type, "itemId", itemId).isEmpty();
	}

	/** The shop's score: the mean of its users' ratings, or its listed score while it has none. */
	static double score(BackendServer s, JSONObject shop) {
		List<JSONObject> l = s.where("scores", "shopId", shop.optString("shopId"));
		if (l.isEmpty()) {
			return shop.optDouble("score", 0);
		}
		double sum = 0;
		for (JSONObject o : l) {
			sum += o.optDouble("score");
		}
		return Math.round(sum / l.size() * 10) / 10.0;
	}

	static JSONObject type(BackendServer s, String shopTypeId) {
		return s.find("shopTypes", "shopTypeId", shopTypeId);
	}

	/** A shop as the lists show it: its data plus distance (metres from r's position), score, follow flags. */
	static JSONObject shopRow(BackendServer s, JSONObject shop, BackendServer.Req r, JSONObject user) throws Exception {
		JSONObject o = BackendServer.copy(shop);
		o.remove("images");
		if (r != null) {
			double[] p = s.position(r, r.params.containsKey("lat") ? "lat" : "latitude",
					r.params.containsKey("lng") ? "lng" : "longitude");
			o.put("distance", String.valueOf(BackendServer.distance(p[0], p[1], shop.getDouble("latitude"), shop.getDouble("longitude"))));
		}
		JSONObject t = type(s, shop.getString("shopTypeId"));
		o.put("shopTypeName", t == null ? "" : t.getString("shopTypeName"));
		o.put("score", score(s, shop));
		String c = collected(s, user, SHOP, shop.getString("shopId")) ? "1" : "0";
		o.put("isCollect", c).put("memberflag", c);
		return o;
	}

	/** A goods item as the lists show it: its data plus its shop's name and template, follow flag. */
	static JSONObject goodsRow(BackendServer s, JSONObject g, JSONObject user) throws Exception {
		JSONObject o = BackendServer.copy(g);
		o.remove("images");
		JSONObject shop = s.find("shops", "shopId", g.getString("shopId"));
		o.put("shopName", shop.getString("shopName")).put("templateid", shop.getString("templateid"))
				.put("templateId", shop.getString("templateid")).put("mktPrice", g.getString("mktprice"));
		JSONObject t = s.find("goodsTypes", "merchandiseTypeId", g.getString("merchandiseTypeId"));
		o.put("merchandiseTypeName", t == null ? "" : t.getString("merchandiseTypeName"));
		o.put("isCollect", collected(s, user, GOODS, g.getString("merchandiseId")) ? "1" : "0");
		return o;
	}

	static JSONArray images(JSONObject o, String key) throws Exception {
		JSONArray out = new JSONArray();
		JSONArray a = o.optJSONArray("images");
		for (int i = 0; a != null && i < a.length(); i++) {
			out.put(new JSONObject().put(key, a.getString(i)));
		}
		return out;
	}

	/** Sum of the nums of the user's cart lines. */
	static int cartNums(BackendServer s, JSONObject user) {
		int n = 0;
		if (user != null) {
			for (JSONObject c : s.where("carts", "userId", user.optString("userId"))) {
				n += c.optInt("nums");
			}
		}
		return n;
	}

	static void register(final BackendServer s) {

		BackendServer.Api shopTypes = new BackendServer.Api() {
			public JSONObject call(BackendServer.Req r) throws Exception {
				JSONArray out = new JSONArray();
				for (JSONObject t : s.where("shopTypes")) {
					if (t.getString("parentId").equals(r.s("parentId"))) {
						out.put(t);
					}
				}
				return BackendServer.ok().put("shopTypeList", out);
			}
		};
		s.on(Contacts.SHOPTYPE, shopTypes);
		s.on(Contacts.IP_ADDRESS + "AppShopType/showShopTypes.do", shopTypes);

		s.on(Contacts.SPETYPE_LIST, new BackendServer.Api() {
			public JSONObject call(BackendServer.Req r) throws Exception {
				return BackendServer.ok().put("data", BackendServer.array(s.where("speTypes")));
			}
		});

		// Shops: by city, type (or its parent), template, feature, name, distance (metres, or "1": within the
		// shop's own delivery range), follows; sorted; paged.
		s.on(Contacts.SHOP_LIST, new BackendServer.Api() {
			public JSONObject call(final BackendServer.Req r) throws Exception {
				JSONObject user = s.user(r);
				String city = r.s("cityId").length() > 0 ? r.s("cityId") : r.s("currentCityId");
				String typeId = r.s("typeId"), spe = r.s("speTypeId"), name = r.s("shopName");
				int within = r.i("distance", 0);
				List<JSONObject> rows = new ArrayList<JSONObject>();
				for (JSONObject shop : s.where("shops", "cityId", city, "templateid", r.s("templateId"), "shopId", r.s("shopId"))) {
					JSONObject t = type(s, shop.getString("shopTypeId"));
					if (typeId.length() > 0 && !typeId.equals(t.getString("shopTypeId")) && !typeId.equals(t.getString("parentId"))) {
						continue;
					}
					if (spe.equals("3") ? !"1".equals(shop.getString("businessStatus"))
							: spe.equals("4") ? "1".equals(shop.getString("businessStatus"))
							: spe.length() > 0 && !("," + shop.getString("speId") + ",").contains("," + spe + ",")) {
						continue;
					}
					if (name.length() > 0 && !shop.getString("shopName").contains(name) && !t.getString("shopTypeName").contains(name)) {
						continue;
					}
					if ("1".equals(r.s("isCollect")) && !collected(s, user, SHOP, shop.getString("shopId"))) {
						continue;
					}
					JSONObject row = shopRow(s, shop, r, user);
					if (within > 0 && row.getInt("distance") > (within == 1 ? shop.getInt("range") : within)) {
						continue;
					}
					rows.add(row);
				}
				final String sort = r.s("sort");
				BackendServer.sort(rows, new Comparator<JSONObject>() {
					public int compare(JSONObject a, JSONObject b) {
						if (sort.equals("0")) {
							return a.optInt("distance") - b.optInt("distance");
						} else if (sort.equals("1")) {
							return Double.compare(a.optDouble("minAmount", 0), b.optDouble("minAmount", 0));
						} else if (sort.equals("3")) {
							return Double.compare(b.optDouble("score"), a.optDouble("score"));
						}
						return 0;
					}
				});
				return BackendServer.ok().put("totals", String.valueOf(rows.size()))
						.put("shopList", BackendServer.array(BackendServer.page(rows, r)));
			}
		});

		s.on(Contacts.SHOP_INFO_BY_ID, new BackendServer.Api() {
			public JSONObject call(BackendServer.Req r) throws Exception {
				JSONObject shop = s.find("shops", "shopId", r.s("shopId"));
				if (shop == null) {
					return BackendServer.fail("商家不存在");
				}
				JSONObject o = shopRow(s, shop, null, s.user(r));
				o.put("erpShopImages", images(shop, "imageUrl"));
				return BackendServer.ok().put("erpShop", o);
			}
		});

		s.on(Contacts.IP_ADDRESS + "AppShop/getShopInfoAndGoodTypes.do", new BackendServer.Api() {
			public JSONObject call(BackendServer.Req r) throws Exception {
				JSONObject shop = s.find("shops", "shopId", r.s("shopId"));
				if (shop == null) {
					return BackendServer.fail("商家不存在");
				}
				return BackendServer.ok().put("shop", shopRow(s, shop, null, s.user(r)))
						.put("shopImageList", images(shop, "imageUrl"))
						.put("goodsTypeList", BackendServer.array(s.where("goodsTypes", "shopId", r.s("shopId"))));
			}
		});

		// Shop front: the shop, its two best-selling goods, whether the user may rate it.
		s.on(Contacts.SHOP_RECGOODS_GET, new BackendServer.Api() {
			public JSONObject call(BackendServer.Req r) throws Exception {
				JSONObject shop = s.find("shops", "shopId", r.s("shopId"));
				if (shop == null) {
					return BackendServer.fail("商家不存在");
				}
				JSONObject user = s.user(r);
				List<JSONObject> goods = s.where("goods", "shopId", r.s("shopId"));
				BackendServer.sort(goods, new Comparator<JSONObject>() {
					public int compare(JSONObject a, JSONObject b) {
						return b.optInt("sales") - a.optInt("sales");
					}
				});
				JSONArray rec = new JSONArray();
				for (JSONObject g : goods.subList(0, Math.min(2, goods.size()))) {
					rec.put(goodsRow(s, g, user));
				}
				boolean mayRate = user != null && !s.where("orders", "userId", user.getString("userId"),
						"shopId", r.s("shopId"), "statusId", "3").isEmpty();
				return BackendServer.ok().put("speId", shop.getString("speId")).put("payments", shop.getString("payments"))
						.put("scoreAbleFlag", mayRate)
						.put("totals", String.valueOf(s.where("scores", "shopId", r.s("shopId")).size()))
						.put("shop", shopRow(s, shop, null, user)).put("shoprecgoods", rec);
			}
		});

		s.on(Contacts.SHOP_INTRODUCTION, new BackendServer.Api() {
			public JSONObject call(BackendServer.Req r) throws Exception {
				JSONObject shop = s.find("shops", "shopId", r.s("shopId"));
				if (shop == null) {
					return BackendServer.fail("商家不存在");
				}
				return BackendServer.ok().put("shopName", shop.getString("shopName"))
						.put("shopIntroduction", shop.getString("introduce")).put("shopImageList", images(shop, "imageUrl"));
			}
		});

		// Follow / unfollow a shop: the same as collecting it (type 1).
		s.on(Contacts.SHOP_CONCERN, collect(s, true, SHOP, "shopId"));
		s.on(Contacts.SHOP_CANCEL_CONCERN, collect(s, false, SHOP, "shopId"));
		s.on(Contacts.COLLECT, collect(s, true, null, "itemId"));
		s.on(Contacts.CANCEL_COLLECT, collect(s, false, null, "itemId"));

		s.on(Contacts.SHOP_SCORE_GET, new BackendServer.Api() {
			public JSONObject call(BackendServer.Req r) throws Exception {
				JSONObject u = s.login(r);
				if (u == null) {
					return BackendServer.notLoggedIn();
				}
				List<JSONObject> l = s.where("scores", "userId", u.getString("userId"), "shopId", r.s("shopId"));
				return BackendServer.ok().put("score", l.isEmpty() ? 0 : l.get(0).getInt("score"));
			}
		});

		s.on(Contacts.SHOP_SCORE, new BackendServer.Api() {
			public JSONObject call(BackendServer.Req r) throws Exception {
				JSONObject u = s.login(r);
				if (u == null) {
					return BackendServer.notLoggedIn();
				}
				int score = r.i("score", 0);
				if (score < 1 || score > 5 || s.find("shops", "shopId", r.s("shopId")) == null) {
					return BackendServer.fail("评分无效");
				}
				List<JSONObject> l = s.where("scores", "userId", u.getString("userId"), "shopId", r.s("shopId"));
				JSONObject o = l.isEmpty() ? new JSONObject() : l.get(0);
				if (l.isEmpty()) {
					s.add("scores", o.put("userId", u.getString("userId")).put("shopId", r.s("shopId")));
				}
				o.put("score", score).put("createTime", BackendServer.now());
				return BackendServer.ok("评价成功");
			}
		});

		s.on(Contacts.SHOP_GOODSTYPE, new BackendServer.Api() {
			public JSONObject call(BackendServer.Req r) throws Exception {
				return BackendServer.ok().put("goodsTypeList", BackendServer.array(s.where("goodsTypes", "shopId", r.s("shopId"))));
			}
		});

		// Goods: by shop, category, shop type, template, city, name, bar code, distance, collection; sorted
		// (services, template "02": 0 nearest, 1 best-rated shop, 2 most viewed); paged.
		s.on(Contacts.GOODS_LIST, new BackendServer.Api() {
			public JSONObject call(BackendServer.Req r) throws Exception {
				JSONObject user = s.user(r);
				String goodType = r.s("goodType"), name = r.s("goodName"), shopType = r.s("shopType");
				int within = r.i("distance", 0);
				double[] p = s.position(r, "lat", "lng");
				List<JSONObject> rows = new ArrayList<JSONObject>();
				for (JSONObject g : s.where("goods", "shopId", r.s("shopId"), "barCode", r.s("barCode"))) {
					JSONObject shop = s.find("shops", "shopId", g.getString("shopId"));
					JSONObject t = type(s, shop.getString("shopTypeId"));
					if (goodType.length() > 0 && !goodType.equals(g.getString("merchandiseTypeId")) && !goodType.equals(g.getString("goodType"))
							|| shopType.length() > 0 && !shopType.equals(t.getString("shopTypeId")) && !shopType.equals(t.getString("parentId"))
							|| r.s("templateId").length() > 0 && !r.s("templateId").equals(shop.getString("templateid"))
							|| r.s("cityId").length() > 0 && !r.s("cityId").equals(shop.getString("cityId"))
							|| name.length() > 0 && !g.getString("merchandiseName").contains(name)
							|| "1".equals(r.s("isCollect")) && !collected(s, user, GOODS, g.getString("merchandiseId"))) {
						continue;
					}
					JSONObject row = goodsRow(s, g, user);
					int d = BackendServer.distance(p[0], p[1], shop.getDouble("latitude"), shop.getDouble("longitude"));
					if (within > 0 && d > within) {
						continue;
					}
					rows.add(row.put("distance", String.valueOf(d)).put("address", shop.getString("address")).put("score", score(s, shop))
							.put("views", s.where("footprints", "merchandiseId", g.getString("merchandiseId")).size()));
				}
				final String sort = r.s("sort"), template = r.s("templateId");
				BackendServer.sort(rows, new Comparator<JSONObject>() {
					public int compare(JSONObject a, JSONObject b) {
						if (template.equals("02")) {
							return sort.equals("1") ? Double.compare(b.optDouble("score"), a.optDouble("score"))
									: sort.equals("2") ? b.optInt("views") - a.optInt("views") : a.optInt("distance") - b.optInt("distance");
						} else if (sort.equals("1")) {
							return b.optInt("sales") - a.optInt("sales");
						} else if (sort.equals("2")) {
							return Double.compare(b.optDouble("price"), a.optDouble("price"));
						} else if (sort.equals("3")) {
							return Double.compare(a.optDouble("price"), b.optDouble("price"));
						} else if (sort.equals("4")) {
							return a.optInt("distance") - b.optInt("distance");
						}
						return 0;
					}
				});
				return BackendServer.ok().put("totals", String.valueOf(rows.size())).put("cartNums", cartNums(s, s.login(r)))
						.put("goodsList", BackendServer.array(BackendServer.page(rows, r)));
			}
		});

		// One goods item with its shop's data; a logged-in view is kept as a footprint.
		s.on(Contacts.GOODS_DETAIL, new BackendServer.Api() {
			public JSONObject call(BackendServer.Req r) throws Exception {
				JSONObject g = s.find("goods", "merchandiseId", r.s("merchandiseId"));
				if (g == null) {
					return BackendServer.fail("商品不存在");
				}
				JSONObject user = s.user(r);
				JSONObject shop = s.find("shops", "shopId", g.getString("shopId"));
				JSONObject d = goodsRow(s, g, user);
				for (String k : new String[] { "address", "latitude", "longitude", "range", "businessHours", "phone", "dispatchStatus" }) {
					d.put(k, shop.get(k));
				}
				d.put("detailURL", "detail/goods/" + g.getString("merchandiseId") + ".html");
				if (user != null && s.where("footprints", "userId", user.getString("userId"), "merchandiseId", g.getString("merchandiseId")).isEmpty()) {
					s.add("footprints", new JSONObject().put("userId", user.getString("userId"))
							.put("merchandiseId", g.getString("merchandiseId")).put("time", BackendServer.now()));
				}
				return BackendServer.ok().put("details", d).put("images", images(g, "imgUrl"))
						.put("cartNums", cartNums(s, user)).put("isCollect", d.getString("isCollect"));
			}
		});
	}

	/** Collect (add) or drop a collection of the user: type from the request unless fixed, item by idKey. */
	static BackendServer.Api collect(final BackendServer s, final boolean add, final String fixedType, final String idKey) {
		return new BackendServer.Api() {
			public JSONObject call(BackendServer.Req r) throws Exception {
				JSONObject u = s.login(r);
				if (u == null) {
					return BackendServer.notLoggedIn();
				}
				String type = fixedType != null ? fixedType : r.s("type"), item = r.s(idKey);
				if (type.length() == 0 || item.length() == 0) {
					return BackendServer.fail("参数错误");
				}
				List<JSONObject> l = s.where("collects", "userId", u.getString("userId"), "type", type, "itemId", item);
				if (add && l.isEmpty()) {
					s.add("collects", new JSONObject().put("userId", u.getString("userId")).put("type", type)
							.put("itemId", item).put("time", BackendServer.now()));
				}
				for (JSONObject o : add ? new ArrayList<JSONObject>() : l) {
					s.remove("collects", o);
				}
				return BackendServer.ok(add ? "关注成功" : "已取消关注");
			}
		};
	}
}
