/*
 * Part of the stand-in backend (see StandInServer): the management tools. The display-screen (pad)
 * password (/manage/*PadPassword, table "pads" keyed by user), the company's WeChat binding
 * (/other/*Weixin, table "weixin" keyed by company: the bound member and the showroom address
 * urlShow, the URL_Agent_Show page of that member), the display area over the company's own cars
 * in table "cars" (/pad/*Self: brands, models, cars of a model, one car; shown by Cars.view) and
 * suggestions
 * (/manage/insertSuggest.do, table "suggests").
 */
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

class Management {

	static void register(final StandInServer s) {
		StandInServer.Handler h = new StandInServer.Handler() {
			public Object handle(Req r) {
				JSONObject me = r.user();
				return me == null ? StandInServer.relogin() : Management.handle(r, r.store, me);
			}
		};
		for (String p : new String[] {"/manage/insertPadPassword.do", "/manage/loadPadPassword.do",
				"/manage/deletePadPassword.do", "/other/loadWeixin.do", "/other/insertWeixin.do", "/other/updateWeixin.do",
				"/pad/selectLv1Self.do", "/pad/selectLv3Self.do", "/pad/selectSelf.do", "/pad/loadSelf.do",
				"/manage/insertSuggest.do"}) {
			s.route(p, h);
		}
	}

	static Object handle(Req r, Store st, JSONObject me) {
		String userKey = r.param("userKey") != null ? r.param("userKey") : me.getString("key");
		String company = me.getString("companyKey");
		JSONObject row;
		switch (r.path) {
		// URL_PadManagementLoad: GET [userKey]. data {userKey, password}; no data when none is set.
		case "/manage/loadPadPassword.do":
			row = st.get("pads", userKey);
			return row == null ? StandInServer.ok() : StandInServer.ok(row);
		// URL_PadManagementInsert: GET userKey, password.
		case "/manage/insertPadPassword.do":
			if (Forum.empty(r.param("password"))) {
				return StandInServer.fail(1, "请输入密码");
			}
			row = new JSONObject(true);
			row.put("key", userKey);
			row.put("userKey", userKey);
			row.put("password", r.param("password").trim());
			return StandInServer.ok(st.put("pads", row));
		// URL_PadManagementDelete: GET userKey.
		case "/manage/deletePadPassword.do":
			st.table("pads").remove(userKey);
			return StandInServer.ok();
		// URL_WeiChat_Load: data {urlShow, userKey, companyKey} of the asker's company; no data when
		// it has no binding.
		case "/other/loadWeixin.do":
			row = st.get("weixin", company);
			return row == null ? StandInServer.ok() : StandInServer.ok(row);
		// URL_WeiChat_Insert (POST-JSON userKey) / URL_WeiChat_Update (GET userKey): binds that
		// member of the asker's company.
		case "/other/insertWeixin.do":
		case "/other/updateWeixin.do":
			JSONObject u = st.get("users", userKey);
			if (company == null || u == null || u.getIntValue("statusCompany") != 1 || !company.equals(u.getString("companyKey"))) {
				return StandInServer.fail(1, "该用户不是公司成员");
			}
			row = new JSONObject(true);
			row.put("key", company);
			row.put("companyKey", company);
			row.put("userKey", userKey);
			row.put("urlShow", st.base.substring(0, st.base.length() - StandInServer.PREFIX.length())
					+ "/testapp/app/agent/agent.html?userKey=" + userKey);
			return StandInServer.ok(st.put("weixin", row));
		// URL_FirstAutoModel: the brands of the company's cars; URL_ThirdAutoModel: autoType1Key, the
		// models of that brand. dataList DBCarTypeOfCommon {key, cnName, imgUrl, ...}.
		case "/pad/selectLv1Self.do":
		case "/pad/selectLv3Self.do":
			boolean brands = r.path.equals("/pad/selectLv1Self.do");
			Set<String> keys = new LinkedHashSet<String>();
			for (JSONObject car : cars(st, me, company)) {
				if (brands || car.getString("autoType1Key").equals(r.param("autoType1Key"))) {
					keys.add(car.getString(brands ? "autoType1Key" : "autoType3Key"));
				}
			}
			List<JSONObject> types = new ArrayList<JSONObject>();
			for (String k : keys) {
				if (st.get("autoTypes", k) != null) {
					types.add(st.get("autoTypes", k));
				}
			}
			return StandInServer.list(types);
		// URL_SearchAutoModel: exps autoType3Key, autoType (its name); the company's cars of it, a page.
		case "/pad/selectSelf.do":
			List<JSONObject> out = new ArrayList<JSONObject>();
			for (JSONObject car : cars(st, me, company)) {
				if (car.getString("autoType3Key").equals(r.param("autoType3Key"))) {
					out.add(car);
				}
			}
			return StandInServer.page(r, out);
		// URL_LoadAutoModel: GET key; data = the car (BeanCarInfoDetails).
		case "/pad/loadSelf.do":
			for (JSONObject car : cars(st, me, company)) {
				if (car.getString("key").equals(r.param("key"))) {
					return StandInServer.ok(car);
				}
			}
			return StandInServer.fail(1, "该车辆不存在");
		// URL_InsertCustomDesign: GET userKey, remark1..3 (at least one).
		case "/manage/insertSuggest.do":
			if (Forum.empty(r.param("remark1")) && Forum.empty(r.param("remark2")) && Forum.empty(r.param("remark3"))) {
				return StandInServer.fail(1, "请输入您的需求");
			}
			row = new JSONObject(true);
			row.put("key", st.newKey("SUG"));
			row.put("userKey", me.getString("key"));
			for (String k : new String[] {"remark1", "remark2", "remark3"}) {
				row.put(k, r.param(k));
			}
			row.put("createTime", System.currentTimeMillis());
			return StandInServer.ok(st.put("suggests", row));
		}
		return null;
	}

	/** The company's cars that carry a brand and a model, as Cars.view shows them, each with an imgUrlList. */
	private static List<JSONObject> cars(Store st, JSONObject me, String company) {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject car : st.all("cars")) {
			if (company != null && company.equals(car.getString("companyKey")) && car.getString("autoType1Key") != null
					&& car.getString("autoType3Key") != null) {
				car = Cars.view(st, car, me);
				if (car.get("imgUrlList") == null) {
					car.put("imgUrlList", new JSONArray());
				}
				out.add(car);
			}
		}
		return out;
	}
}
