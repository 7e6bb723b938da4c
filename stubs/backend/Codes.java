/*
 * Part of the stand-in backend (see StandInServer): the code tables under /bcode, from seed.json.
 * autoTypes is a tree by mainKey: brands (level 1, mainKey "ROOT"), makers (level 2, group true),
 * series (level 3, the autoType3Key of cars and requests) and versions (level 4, with areaType,
 * areaTypeShow and the guide price). A child's key starts with its parent's key, as the pickers
 * order rows by key. Rows with "hot" make the search hall grid (mainKey "index"), the "全部车型"
 * row (hot 0) first. autoColors (type 1 outside, 0 inside), autoSources and cities as they are.
 */
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

class Codes {

	static void register(final StandInServer s) {
		StandInServer.Handler h = new StandInServer.Handler() {
			public Object handle(Req r) {
				return StandInServer.list(Codes.handle(r, r.store));
			}
		};
		for (String p : new String[] {"selectAutoType", "selectAutoColor", "selectAutoSrc", "selectCity", "selectAutoImg"}) {
			s.route("/bcode/" + p + ".do", h);
		}
	}

	static List<JSONObject> handle(Req r, Store st) {
		String k = r.param("mainKey");
		List<JSONObject> out = new ArrayList<JSONObject>();
		switch (r.path) {
		// URL_SelectAutoType: exps level, mainKey (or "index"), areaType, selectDeep (2: the rows
		// with their children, each child after its parent); DBCarTypeOfCommon rows.
		case "/bcode/selectAutoType.do":
			for (JSONObject t : sorted(st.all("autoTypes"), "key")) {
				if ("index".equals(k) ? t.get("hot") != null : t.getIntValue("level") > 0 && (k == null || k.equals(t.getString("mainKey")))
						&& (r.param("level") == null || r.param("level").equals(t.getString("level")))) {
					tree(st, t, "index".equals(k) ? 1 : r.paramInt("selectDeep", 1), r.param("areaType"), out);
				}
			}
			return "index".equals(k) ? sorted(out, "hot") : out;
		// URL_AutoColor2: exps type, autoType3Key (colours of that series, else the general ones).
		case "/bcode/selectAutoColor.do":
			for (JSONObject c : st.all("autoColors")) {
				if ((r.param("type") == null || r.param("type").equals(c.getString("type")))
						&& (c.getString("autoType3Key") == null || c.getString("autoType3Key").equals(r.param("autoType3Key")))) {
					out.add(c);
				}
			}
			return out;
		// URL_SelectAutoSource: every source (BeanCarSourceItem).
		case "/bcode/selectAutoSrc.do":
			return sorted(st.all("autoSources"), "key");
		// URL_SelectCity(2): exps level, mainKey (a province's cities) or cnName (a located city),
		// by pinyinFirst; withOut leaves nothing out of these tables.
		case "/bcode/selectCity.do":
			String name = r.param("cnName");
			for (JSONObject c : st.all("cities")) {
				if ((r.param("level") == null || r.param("level").equals(c.getString("level"))) && (k == null || k.equals(c.getString("mainKey")))
						&& (name == null || name.startsWith(c.getString("cnName")) || c.getString("cnName").startsWith(name))) {
					out.add(c);
				}
			}
			return sorted(out, "pinyinFirst");
		// URL_AddDefaultImg: exp autoType3Key; the series and its versions that have pictures
		// (imgUrlList).
		default:
			k = r.param("autoType3Key");
			for (JSONObject t : st.all("autoTypes")) {
				JSONArray imgs = t.getJSONArray("imgUrlList");
				if (k != null && (k.equals(t.getString("key")) || k.equals(t.getString("mainKey"))) && imgs != null && imgs.size() > 0) {
					out.add(t);
				}
			}
			return out;
		}
	}

	/** Adds the row and, while deep > 1, its children, keeping only what has versions of area. */
	static void tree(Store st, JSONObject t, int deep, String area, List<JSONObject> out) {
		if (area != null && !hasArea(st, t, area)) {
			return;
		}
		out.add(t);
		for (JSONObject c : deep > 1 ? sorted(st.all("autoTypes"), "key") : new ArrayList<JSONObject>()) {
			if (t.getString("key").equals(c.getString("mainKey"))) {
				tree(st, c, deep - 1, area, out);
			}
		}
	}

	static boolean hasArea(Store st, JSONObject t, String area) {
		if (area.equals(t.getString("areaType"))) {
			return true;
		}
		for (JSONObject c : st.all("autoTypes")) {
			if (t.getString("key").equals(c.getString("mainKey")) && hasArea(st, c, area)) {
				return true;
			}
		}
		return false;
	}

	static List<JSONObject> sorted(List<JSONObject> rows, final String field) {
		Collections.sort(rows, new Comparator<JSONObject>() {
			public int compare(JSONObject a, JSONObject b) {
				return String.valueOf(a.get(field)).compareTo(String.valueOf(b.get(field)));
			}
		});
		return rows;
	}
}
