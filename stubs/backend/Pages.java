/*
 * Part of the stand-in backend (see StandInServer): the plain HTML pages of the URL_*.html paths.
 * Titles and texts come from seed.json "pages"; a page asked about a stored thing (ask = car key,
 * aak = agent car key, userKey = agent company user) lists that thing's fields.
 */
package backend;

import com.alibaba.fastjson.JSONObject;

class Pages {

	static void register(final StandInServer s) {
		final JSONObject pages = s.store.seed.getJSONObject("pages");
		for (final String path : pages.keySet()) {
			s.route(path, new StandInServer.Handler() {
				public Object handle(Req r) {
					JSONObject page = pages.getJSONObject(path);
					StringBuilder b = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>");
					b.append(esc(page.getString("title"))).append("</title></head><body><h1>");
					b.append(esc(page.getString("title"))).append("</h1><p>").append(esc(page.getString("text"))).append("</p>");
					if (r.param("ask") != null) {
						fields(b, r.store.get("cars", r.param("ask")));
					}
					if (r.param("aak") != null) {
						fields(b, r.store.get("agents", r.param("aak")));
					}
					if (r.param("userKey") != null) {
						JSONObject u = r.store.get("users", r.param("userKey"));
						fields(b, u == null ? null : r.store.userView(u));
						for (JSONObject a : r.store.all("agents")) {
							if (r.param("userKey").equals(a.getString("userKey"))) {
								fields(b, a);
							}
						}
					}
					return b.append("</body></html>").toString();
				}
			});
		}
	}

	private static void fields(StringBuilder b, JSONObject o) {
		if (o == null) {
			b.append("<p>没有找到</p>");
			return;
		}
		b.append("<table>");
		for (String k : o.keySet()) {
			Object v = o.get(k);
			if (v != null && !(v instanceof java.util.Map) && !(v instanceof java.util.List)) {
				b.append("<tr><td>").append(esc(k)).append("</td><td>").append(esc(String.valueOf(v))).append("</td></tr>");
			}
		}
		b.append("</table>");
	}

	private static String esc(String t) {
		return t == null ? "" : t.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
