/*
 * Stand-in for the app's own HTTP backend: ads, cities, app version, push binding and the
 * session check (see BackendServer).
 */
package server;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import com.brinetro.util.Contacts;

class CoreApi {

	/** The places of an ad page that the screens read; each is always sent, empty if unused. */
	static final String[] AD_POSITIONS = { "topAd", "middleAd", "fixedOne", "fixedTwo", "lastAd" };

	static void register(final BackendServer s) {

		// Ads of one page (adPage) in one city (none sent: the default city), by place.
		s.on(Contacts.ADVERT, new BackendServer.Api() {
			public JSONObject call(BackendServer.Req r) throws Exception {
				JSONObject reply = BackendServer.ok();
				String city = r.s("cityId").length() > 0 ? r.s("cityId") : s.db.getString("defaultCityId");
				for (String pos : AD_POSITIONS) {
					reply.put(pos, BackendServer.array(
							s.where("ads", "cityId", city, "adPage", r.s("adPage"), "position", pos)));
				}
				return reply;
			}
		});

		// The goods of an ad (adType "03"): the ad's merchandiseIds in their order.
		s.on(Contacts.IP_ADDRESS + "AdApp/getAdGoodList.do", new BackendServer.Api() {
			public JSONObject call(BackendServer.Req r) throws Exception {
				JSONObject ad = s.find("ads", "advertisementId", r.s("adId"));
				if (ad == null) {
					return BackendServer.fail("广告不存在");
				}
				List<JSONObject> rows = new ArrayList<JSONObject>();
				String[] ids = ad.optString("merchandiseIds").split(",");
				for (int i = 0; i < ids.length; i++) {
					JSONObject g = s.find("goods", "merchandiseId", ids[i]);
					if (g != null) {
						rows.add(ShopApi.goodsRow(s, g, null).put("merchandiseWeight", String.valueOf(ids.length - i)));
					}
				}
				return BackendServer.ok().put("totals", String.valueOf(rows.size()))
						.put("goodsList", BackendServer.array(BackendServer.page(rows, r)));
			}
		});

		// The shops of an ad (adType "05").
		s.on(Contacts.IP_ADDRESS + "AdApp/getAdShopList.do", new BackendServer.Api() {
			public JSONObject call(BackendServer.Req r) throws Exception {
				JSONObject ad = s.find("ads", "advertisementId", r.s("adId"));
				if (ad == null) {
					return BackendServer.fail("广告不存在");
				}
				List<JSONObject> rows = new ArrayList<JSONObject>();
				for (String id : ad.optString("shopIds").split(",")) {
					JSONObject shop = s.find("shops", "shopId", id);
					if (shop != null) {
						rows.add(ShopApi.shopRow(s, shop, r, null));
					}
				}
				return BackendServer.ok().put("totals", rows.size())
						.put("shopList", BackendServer.array(BackendServer.page(rows, r)));
			}
		});

		s.on(Contacts.CITY_LIST, new BackendServer.Api() {
			public JSONObject call(BackendServer.Req r) throws Exception {
				JSONArray out = new JSONArray();
				for (JSONObject c : s.where("cities")) {
					out.put(new JSONObject().put("cityId", c.getString("cityId")).put("cityName", c.getString("cityName"))
							.put("supportCityId", c.getString("supportCityId")));
				}
				return BackendServer.ok().put("cityList", out);
			}
		});

		s.on(Contacts.IP_ADDRESS + "shopapp/Update/getVersion.do", new BackendServer.Api() {
			public JSONObject call(BackendServer.Req r) throws Exception {
				JSONObject v = s.db.getJSONObject("version");
				return BackendServer.ok().put("version", v.getInt("version")).put("apkUrl", v.getString("apkUrl"))
						.put("apkName", v.getString("apkName")).put("memo", v.getString("memo"));
			}
		});

		// A device's push channel, bound to the user when one is sent.
		s.on(Contacts.ADD_DEVICE, new BackendServer.Api() {
			public JSONObject call(BackendServer.Req r) throws Exception {
				if (r.s("channelId").length() == 0) {
					return BackendServer.fail("channelId为空");
				}
				JSONObject d = s.find("devices", "channelId", r.s("channelId"));
				if (d == null) {
					d = new JSONObject().put("channelId", r.s("channelId"));
					s.add("devices", d);
				}
				d.put("model", r.s("model")).put("userId", r.s("userId")).put("time", BackendServer.now());
				return BackendServer.ok();
			}
		});

		// A push message acknowledged by the device: it counts as read.
		s.on(Contacts.PUSH_MESSAGE, new BackendServer.Api() {
			public JSONObject call(BackendServer.Req r) throws Exception {
				JSONObject u = s.login(r);
				if (u == null) {
					return BackendServer.notLoggedIn();
				}
				for (JSONObject m : s.where("messages", "userId", u.getString("userId"), "messageId", r.s("msgId"))) {
					m.put("readed", "1");
				}
				return BackendServer.ok();
			}
		});

		// Session check: still valid while this loginSign is the user's current one.
		s.on(Contacts.IS_LOGIN, new BackendServer.Api() {
			public JSONObject call(BackendServer.Req r) throws Exception {
				JSONObject u = s.user(r);
				if (u == null) {
					return BackendServer.fail("用户不存在");
				}
				if (s.login(r) == null) {
					return new JSONObject().put("code", "2").put("message", "您的账号已在另一手机上登录");
				}
				return BackendServer.ok();
			}
		});
	}
}
