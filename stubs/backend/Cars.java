/*
 * Part of the stand-in backend (see StandInServer): cars for sale under /auto-supply (table "cars",
 * one row per car as the release screens send it). Replies are BeanCarInfoDetails as built by
 * view(): the stored fields plus the names looked up from the code tables (autoType1..3Show,
 * supplyTypeShow, zoneShow), the price worked out from priceType/priceRel/priceReference, the
 * owner (busereo) and company (companyeo with buserList), and the asker's statusFavorite and
 * statusAgent. Lists run through filter() with the SearchBean exps the screens and the filter menu
 * send; the filter menu groups come from groups(). The helpers here serve Agents and Demands too.
 */
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class Cars {

	static final String[] AREAS = {"国产", "中规", "美规", "欧版", "加版", "中东", "墨西哥"};
	/** Price groups of the filter menu, key and title: "from-to" in 万 (nothing after the dash: open). */
	static final String[] PRICES = {"0-20", "20万以下", "20-50", "20-50万", "50-100", "50-100万", "100-", "100万以上"};

	static void register(final StandInServer s) {
		// Seed rows carry no times: they count as made now, a minute apart in seed order.
		long t = System.currentTimeMillis();
		for (String name : new String[] {"cars", "agents", "demands", "prices"}) {
			for (JSONObject row : s.store.all(name)) {
				if (row.get("operTime") == null) {
					row.put("createTime", t);
					row.put("operTime", t);
					t -= 60000;
				}
			}
		}
		StandInServer.Handler h = new StandInServer.Handler() {
			public Object handle(Req r) {
				return Cars.handle(r, r.store, actor(r));
			}
		};
		for (String p : new String[] {"select", "selectCount", "selectFilter1", "selectFilter2", "selectAutoFilter", "load", "insert", "update",
				"delete", "deleteMany", "refresh", "refreshAll", "applyAutoCheck", "vinCheck"}) {
			s.route("/auto-supply/" + p + ".do", h);
		}
		s.route("/autoSupply/loadB.do", h);
	}

	static Object handle(Req r, Store st, JSONObject me) {
		JSONObject car = st.get("cars", r.param("key"));
		long now = System.currentTimeMillis();
		switch (r.path) {
		// URL_Select_XianChe / URL_SearchCarSelectAll: SearchBean (or GET) with the scope exps
		// (companyKey, userKey), the filter exps and timeTo; one page of BeanCarInfoDetails.
		case "/auto-supply/select.do":
			return StandInServer.page(r, filter(r, scope(r)));
		// URL_Count / URL_CountAll / URL_SearchCarCount: data.totalCount for the filter menu.
		case "/auto-supply/selectCount.do":
			return count(filter(r, scope(r)).size());
		// URL_SelectFilter (company stock, CompanyMain) and URL_SelectFilterAll (search hall, whose
		// sources ask for their car types): the filter menu groups for the cars in scope (in the
		// search hall those of the searched car type or text).
		case "/auto-supply/selectFilter1.do":
		case "/auto-supply/selectFilter2.do":
			return StandInServer.list(groups(st, r.path.endsWith("1.do") ? filter(r, scope(r)) : scope(r), r.path.endsWith("1.do")));
		// URL_FilterDetails: the car types (postKey autoType) of the chosen source among the cars
		// searched, as data.subList.
		case "/auto-supply/selectAutoFilter.do":
			Map<String, Integer> types = new LinkedHashMap<String, Integer>();
			for (JSONObject v : filter(r, scope(r))) {
				if (r.param("supplyTypeKey") == null || r.param("supplyTypeKey").equals(v.getString("supplyTypeKey"))) {
					add(types, v.getString("autoType"));
				}
			}
			JSONArray sub = new JSONArray();
			for (String k : types.keySet()) {
				sub.add(child(k, k, "autoType", types.get(k)));
			}
			JSONObject o = new JSONObject();
			o.put("subList", sub);
			return StandInServer.ok(o);
		// URL_LoadXianChe / URL_LoadAll (GET userKey, key), also URL_SingeSaledCarInfo.
		case "/auto-supply/load.do":
		case "/autoSupply/loadB.do":
			JSONObject v = anyView(st, r.param("key"), me);
			return v == null ? StandInServer.fail(1, "车源不存在") : StandInServer.ok(v);
		// URL_ReleaseNewCar: JSON with the cells' postKeys, imgFileList/realImgFileList, userKey,
		// companyKey.
		case "/auto-supply/insert.do":
			if (me == null) {
				return StandInServer.relogin();
			}
			if (companyOf(me) == null) {
				return StandInServer.fail(1, "请先加入公司");
			}
			car = new JSONObject(true);
			st.setFields(car, sent(r), "userKey", "companyKey");
			car.put("key", st.newKey("A"));
			car.put("userKey", me.getString("key"));
			car.put("companyKey", companyOf(me));
			car.put("statusCheck", 0);
			car.put("createTime", now);
			car.put("operTime", now);
			return StandInServer.ok(view(st, st.put("cars", car), me));
		// URL_UpdateCarInfo: as insert plus key.
		case "/auto-supply/update.do":
			if (car == null || !mayChange(me, car)) {
				return StandInServer.fail(1, "无权修改该车源");
			}
			st.setFields(car, sent(r), "userKey", "companyKey", "statusCheck", "createTime");
			car.put("operTime", now);
			return StandInServer.ok(view(st, car, me));
		// URL_DeleteCarInfo (key) and URL_DeleteBatch (key "k1,k2,..."): the cars go with their
		// agents.
		case "/auto-supply/delete.do":
		case "/auto-supply/deleteMany.do":
			List<JSONObject> gone = new ArrayList<JSONObject>();
			for (String k : String.valueOf(r.param("key")).split(",")) {
				gone.add(st.get("cars", k.trim()));
				if (gone.contains(null) || !mayChange(me, gone.get(gone.size() - 1))) {
					return StandInServer.fail(1, "无权删除该车源");
				}
			}
			for (JSONObject c : gone) {
				st.table("cars").remove(c.getString("key"));
				for (JSONObject a : st.all("agents")) {
					if (c.getString("key").equals(a.getString("supplyKey"))) {
						st.table("agents").remove(a.getString("key"));
					}
				}
			}
			return StandInServer.ok();
		// URL_TopCarInfo: key; the car moves to the top (operTime now).
		case "/auto-supply/refresh.do":
			if (car == null || !mayChange(me, car)) {
				return StandInServer.fail(1, "无权置顶该车源");
			}
			car.put("operTime", now);
			return StandInServer.ok();
		// URL_TopBatchByCompany: userKey, companyKey; every car of the company to the top.
		case "/auto-supply/refreshAll.do":
			for (JSONObject c : st.all("cars")) {
				if (mayChange(me, c)) {
					c.put("operTime", now);
				}
			}
			return me == null ? StandInServer.relogin() : StandInServer.ok();
		// URL_ApplyAutoCheck: supplyKey (a car, or an agent standing for one), remark; the check
		// is then running (statusCheck 2) until it is done (1) or refused (4).
		case "/auto-supply/applyAutoCheck.do":
			car = carOf(st, r.param("supplyKey"));
			if (car == null || car.getIntValue("statusCheck") == 1 || car.getIntValue("statusCheck") == 2) {
				return StandInServer.fail(1, car == null ? "车源不存在" : "该车已申请检测");
			}
			car.put("statusCheck", 2);
			car.put("checkRemark", r.param("remark"));
			return StandInServer.ok();
		// URL_Vin_Check: vin, autoType3Key, type 1 add / 2 update (key); status 1 when another car
		// already has the VIN.
		default:
			for (JSONObject c : st.all("cars")) {
				if (r.param("vin") != null && r.param("vin").trim().equalsIgnoreCase(c.getString("vin")) && !c.getString("key").equals(r.param("key"))) {
					return StandInServer.fail(1, "该车架号已发布，是否申请检测？");
				}
			}
			return StandInServer.ok();
		}
	}

	// ---- who asks ------------------------------------------------------------------------------

	/** The userID user, else the body's userKey (postData(url, HttpEntity) sends no header). */
	static JSONObject actor(Req r) {
		JSONObject u = r.user();
		return u != null ? u : r.store.get("users", r.param("userKey"));
	}

	/** The sent fields: the JSON body, else the query (postData(url, RequestParams) is a GET). */
	static JSONObject sent(Req r) {
		return r.json.isEmpty() ? new JSONObject(new LinkedHashMap<String, Object>(r.params)) : r.json;
	}

	/** The company of a member (statusCompany 1), else null. */
	static String companyOf(JSONObject u) {
		return u != null && u.getIntValue("statusCompany") == 1 ? u.getString("companyKey") : null;
	}

	static boolean mayChange(JSONObject u, JSONObject row) {
		return u != null && (u.getString("key").equals(row.getString("userKey"))
				|| companyOf(u) != null && companyOf(u).equals(row.getString("companyKey")));
	}

	// ---- lists ---------------------------------------------------------------------------------

	/**
	 * The cars a list is about, as views: of companyKey; else of userKey's company (the user's own
	 * cars when he has none); else all.
	 */
	static List<JSONObject> scope(Req r) {
		String company = r.param("companyKey");
		String user = r.param("userKey");
		if (company == null && user != null) {
			company = companyOf(r.store.get("users", user));
		}
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject car : r.store.all("cars")) {
			if (company != null ? company.equals(car.getString("companyKey")) : user == null || user.equals(car.getString("userKey"))) {
				out.add(view(r.store, car, actor(r)));
			}
		}
		return out;
	}

	/**
	 * Keeps the rows that match every filter exp sent, newest first. Exps: exceptKey,
	 * autoType1Key/2Key/3Key, autoType, supplyTypeKey, supplyTypeArea, type, zoneKey, statusValid
	 * (exact); priceRange "from-to"; likeSearch (any text field holds it); timeTo (operTime not
	 * after it, for the later pages).
	 */
	static List<JSONObject> filter(Req r, List<JSONObject> rows) {
		List<JSONObject> out = new ArrayList<JSONObject>();
		Long to = r.expTime("timeTo");
		String like = r.param("likeSearch");
		String range = r.param("priceRange");
		String except = r.param("exceptKey");
		next:
		for (JSONObject v : rows) {
			for (String f : new String[] {"autoType1Key", "autoType2Key", "autoType3Key", "autoType", "supplyTypeKey", "supplyTypeArea", "type", "zoneKey", "statusValid"}) {
				String want = r.exp(f);
				if (want != null && want.length() > 0 && !want.equals(v.getString(f))) {
					continue next;
				}
			}
			if (except != null && except.equals(v.getString("key")) || to != null && v.getLongValue("operTime") > to) {
				continue;
			}
			if (range != null && range.indexOf('-') >= 0 && !inRange(v, range)) {
				continue;
			}
			if (like != null && like.trim().length() > 0) {
				StringBuilder text = new StringBuilder();
				for (String f : new String[] {"autoType", "autoType1Show", "autoType2Show", "autoType3Show", "titleShow", "companyShow", "vin", "conf", "remark", "color1", "zoneShow"}) {
					text.append(v.getString(f)).append(' ');
				}
				if (text.toString().toLowerCase().indexOf(like.trim().toLowerCase()) < 0) {
					continue;
				}
			}
			out.add(v);
		}
		Collections.sort(out, new Comparator<JSONObject>() {
			public int compare(JSONObject a, JSONObject b) {
				return Long.compare(b.getLongValue("operTime"), a.getLongValue("operTime"));
			}
		});
		return out;
	}

	static JSONObject count(int n) {
		JSONObject o = new JSONObject();
		o.put("totalCount", n);
		return StandInServer.ok(o);
	}

	// ---- filter menu (JYHFilterMenuItem) -------------------------------------------------------

	/**
	 * Groups {title, key, postKey, itemType 0, childs}, each child {key, title, postKey, itemType 0,
	 * remark = count}; the first child is "全部" without key. Every child carries a postKey (the
	 * menu compares it), and every group has children (the screens read each group's curChild).
	 * Sources: all of the table, so the group keeps its size; with details the source children
	 * ask for their car types (refresh "1"), which the menu shows after the group's own rows.
	 */
	static List<JSONObject> groups(Store st, List<JSONObject> cars, boolean details) {
		List<JSONObject> out = new ArrayList<JSONObject>();
		Map<String, Integer> n = new LinkedHashMap<String, Integer>();
		for (JSONObject src : Codes.sorted(st.all("autoSources"), "key")) {
			n.put(src.getString("key"), 0);
		}
		JSONObject g = titled(st, "autoSources", group("车源", "supplyTypeKey", cars.size(), counts(cars, "supplyTypeKey", n)));
		for (Object c : g.getJSONArray("childs")) {
			if (details && ((JSONObject) c).getString("key") != null) {
				((JSONObject) c).put("refresh", "1");
			}
		}
		out.add(g);
		out.add(retitle(group("现车/期货", "type", cars.size(), counts(cars, "type", null)), "0", "现车", "1", "期货"));
		Map<String, Integer> prices = new LinkedHashMap<String, Integer>();
		for (int i = 0; i < PRICES.length; i += 2) {
			prices.put(PRICES[i], 0);
			for (JSONObject v : cars) {
				prices.put(PRICES[i], prices.get(PRICES[i]) + (inRange(v, PRICES[i]) ? 1 : 0));
			}
		}
		out.add(retitle(group("价格", "priceRange", cars.size(), prices), PRICES));
		out.add(titled(st, "autoTypes", group("品牌", "autoType1Key", cars.size(), counts(cars, "autoType1Key", null))));
		out.add(titled(st, "cities", group("销售区域", "zoneKey", cars.size(), counts(cars, "zoneKey", null))));
		return out;
	}

	/** True when the row's price lies in "from-to" (万; no "to": open). */
	static boolean inRange(JSONObject v, String range) {
		String[] b = (range + " ").split("-");
		double p = v.getDoubleValue("price");
		return p >= Double.parseDouble(b[0]) && (b[1].trim().length() == 0 || p < Double.parseDouble(b[1].trim()));
	}

	/** Children titled by pairs of key, title. */
	static JSONObject retitle(JSONObject g, String... pairs) {
		for (Object c : g.getJSONArray("childs")) {
			for (int i = 0; i < pairs.length; i += 2) {
				if (pairs[i].equals(((JSONObject) c).getString("key"))) {
					((JSONObject) c).put("title", pairs[i + 1]);
				}
			}
		}
		return g;
	}

	static Map<String, Integer> counts(List<JSONObject> rows, String field, Map<String, Integer> start) {
		Map<String, Integer> n = start != null ? start : new LinkedHashMap<String, Integer>();
		for (JSONObject v : rows) {
			add(n, v.getString(field));
		}
		return n;
	}

	static void add(Map<String, Integer> n, String k) {
		if (k != null && k.length() > 0) {
			n.put(k, n.containsKey(k) ? n.get(k) + 1 : 1);
		}
	}

	static JSONObject group(String title, String postKey, int total, Map<String, Integer> n) {
		JSONObject g = new JSONObject(true);
		g.put("key", postKey);
		g.put("title", title);
		g.put("postKey", postKey);
		g.put("itemType", 0);
		JSONArray childs = new JSONArray();
		childs.add(child(null, "全部", postKey, total));
		for (String k : n.keySet()) {
			childs.add(child(k, k, postKey, n.get(k)));
		}
		g.put("childs", childs);
		return g;
	}

	static JSONObject child(String key, String title, String postKey, int count) {
		JSONObject c = new JSONObject(true);
		c.put("key", key);
		c.put("title", title);
		c.put("postKey", postKey);
		c.put("itemType", 0);
		c.put("remark", String.valueOf(count));
		return c;
	}

	/** Children titled with the code table's names of their keys. */
	static JSONObject titled(Store st, String table, JSONObject g) {
		for (Object c : g.getJSONArray("childs")) {
			JSONObject child = (JSONObject) c;
			if (child.getString("key") != null) {
				child.put("title", name(st, table, child.getString("key")));
			}
		}
		return g;
	}

	static String name(Store st, String table, String key) {
		JSONObject row = st.get(table, key);
		return row == null ? key : row.getString("cnName");
	}

	// ---- views ---------------------------------------------------------------------------------

	/** The car (or the car an agent stands for) of a key, or null. */
	static JSONObject carOf(Store st, String key) {
		JSONObject car = st.get("cars", key);
		JSONObject agent = st.get("agents", key);
		return car != null ? car : agent == null ? null : st.get("cars", agent.getString("supplyKey"));
	}

	/** The car or agent of a key as BeanCarInfoDetails, or null. */
	static JSONObject anyView(Store st, String key, JSONObject asker) {
		if (st.get("cars", key) != null) {
			return view(st, st.get("cars", key), asker);
		}
		JSONObject a = st.get("agents", key);
		return a == null ? null : Agents.view(st, a, asker);
	}

	static JSONObject view(Store st, JSONObject car, JSONObject asker) {
		JSONObject v = car.clone();
		named(st, v);
		// A car released without photos still lists none (the list rows read the list's size).
		if (v.get("imgUrlList") == null) {
			v.put("imgUrlList", new JSONArray());
		}
		JSONObject owner = st.get("users", car.getString("userKey"));
		v.put("busereo", owner == null ? null : st.userView(owner));
		v.put("userName", owner == null ? null : owner.getString("cnName"));
		JSONObject c = companyView(st, car.getString("companyKey"));
		v.put("companyeo", c);
		v.put("companyShow", c == null ? null : c.getString("cnName"));
		v.put("companyLv", c == null ? null : c.get("lv"));
		int agents = 0;
		int mine = 0;
		for (JSONObject a : st.all("agents")) {
			if (car.getString("key").equals(a.getString("supplyKey"))) {
				agents++;
				mine += companyOf(asker) != null && companyOf(asker).equals(a.getString("companyKey")) ? 1 : 0;
			}
		}
		v.put("agentCount", agents);
		v.put("statusAgent", mine > 0 ? 1 : 0);
		v.put("statusFavorite", asker != null && Records.has(st, asker.getString("key"), "supply", car.getString("key")) ? 1 : 0);
		JSONArray real = car.getJSONArray("realImgUrlList");
		v.put("realType", real != null && real.size() > 0 ? 1 : 0);
		return v;
	}

	/** BeanCompanyEO with its members (buserList: key, cnName, imgUrl, phone, account). */
	static JSONObject companyView(Store st, String key) {
		JSONObject c = st.companyView(st.get("companies", key));
		if (c != null) {
			JSONArray members = new JSONArray();
			for (JSONObject u : st.all("users")) {
				if (key.equals(u.getString("companyKey")) && u.getIntValue("statusCompany") == 1) {
					JSONObject m = new JSONObject(true);
					for (String f : Arrays.asList("key", "cnName", "imgUrl", "phone", "phone2", "account")) {
						m.put(f, u.get(f));
					}
					m.put("companyShow", c.getString("cnName"));
					members.add(m);
				}
			}
			c.put("buserList", members);
		}
		return c;
	}

	/**
	 * Adds the names of the row's codes (autoType1..3Show, supplyType*, zoneShow) and its price,
	 * priceRemark from priceType: 1 down by priceRel points, 2 down by priceRel 万, 3 up by
	 * priceRel 万, 4 priceRel itself; otherwise 0 (ask by phone).
	 */
	static void named(Store st, JSONObject v) {
		for (int i = 1; i <= 3; i++) {
			if (v.getString("autoType" + i + "Key") != null) {
				v.put("autoType" + i + "Show", name(st, "autoTypes", v.getString("autoType" + i + "Key")));
			}
		}
		JSONObject src = st.get("autoSources", v.getString("supplyTypeKey"));
		if (src != null) {
			v.put("supplyTypeShow", src.getString("cnName"));
			v.put("supplyTypeType", src.getIntValue("type"));
			v.put("supplyTypeArea", src.getIntValue("supplyTypeArea"));
			v.put("supplyTypeFutures", src.getIntValue("futures"));
		}
		if (v.getString("zoneKey") != null) {
			v.put("zoneShow", name(st, "cities", v.getString("zoneKey")));
		}
		double ref = v.getDoubleValue("priceReference");
		double rel = v.getDoubleValue("priceRel");
		double price = 0;
		String remark = "";
		switch (v.getIntValue("priceType")) {
		case 1:
			price = ref * (100 - rel) / 100;
			remark = "下" + num(rel) + "点";
			break;
		case 2:
			price = ref - rel;
			remark = "下" + num(rel) + "万";
			break;
		case 3:
			price = ref + rel;
			remark = "加" + num(rel) + "万";
			break;
		case 4:
			price = rel;
			break;
		}
		v.put("price", Math.round(price * 100) / 100.0);
		v.put("priceRemark", remark);
	}

	static String num(double d) {
		return d == Math.floor(d) ? String.valueOf((long) d) : String.valueOf(d);
	}
}
