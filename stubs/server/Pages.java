/*
 * Stand-in for the app's own HTTP backend: the plain web pages that the app opens in its web
 * views (hotel, air tickets, movie and other service pages, and the detail pages of goods and
 * community items), see BackendServer.
 */
package server;

import java.util.Map;

import org.json.JSONObject;

class Pages {

	/** Detail pages "detail/<list>/<id>.html": the list, its id field, its title and text fields. */
	static final String[][] DETAILS = {
			{ "goods", "merchandiseId", "merchandiseName", "detail" },
			{ "informations", "informationId", "informationTitle", "intro" },
			{ "orgs", "orgId", "orgName", "intro" },
			{ "communities", "communityId", "propertyName", "propertyIntro" },
	};

	/** The HTML of a page path, or null when there is no such page. */
	static String page(BackendServer s, String path, Map<String, String> query) throws Exception {
		for (JSONObject p : s.where("pages", "path", path)) {
			StringBuilder extra = new StringBuilder();
			if (query.containsKey("userId")) {
				extra.append("<p>用户：").append(esc(query.get("userId"))).append("</p>");
			}
			return html(p.getString("title"), "<p>" + esc(p.getString("body")) + "</p>" + extra);
		}
		for (String[] d : DETAILS) {
			String prefix = "detail/" + d[0] + "/";
			if (path.startsWith(prefix) && path.endsWith(".html")) {
				JSONObject o = s.find(d[0], d[1], path.substring(prefix.length(), path.length() - 5));
				if (o != null) {
					return html(o.optString(d[2]), "<p>" + esc(o.optString(d[3])) + "</p>");
				}
			}
		}
		return null;
	}

	static String html(String title, String body) {
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
				+ "<title>" + esc(title) + "</title></head><body><h3>" + esc(title) + "</h3>" + body + "</body></html>";
	}

	static String esc(String t) {
		return t.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
