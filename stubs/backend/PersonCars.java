/*
 * Part of the stand-in backend (see StandInServer): a user's own car library under /auto-person
 * ("my cars" of the agent screen), table "personCars", one row per car as the release screen sends
 * it, kept apart from the company's cars. Replies are BeanCarInfoDetails as Cars.view builds them
 * (imgUrlList always a list);
 * lists, the filter menu and counts go through Cars.filter / Cars.groups / Cars.count.
 */
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

class PersonCars {

	static void register(final StandInServer s) {
		StandInServer.Handler h = new StandInServer.Handler() {
			public Object handle(Req r) {
				JSONObject me = Cars.actor(r);
				return me == null ? StandInServer.relogin() : PersonCars.handle(r, r.store, me);
			}
		};
		for (String p : new String[] {"select", "selectFilter", "selectCount", "load", "insert", "update", "delete"}) {
			s.route("/auto-person/" + p + ".do", h);
		}
	}

	static Object handle(Req r, Store st, JSONObject me) {
		JSONObject car = st.get("personCars", r.param("key"));
		if (car != null && !me.getString("key").equals(car.getString("userKey"))) {
			car = null;
		}
		long now = System.currentTimeMillis();
		switch (r.path) {
		// URL_PadMyAuto_Search: exp userKey, the filter exps, timeTo, paging.
		case "/auto-person/select.do":
			return StandInServer.page(r, Cars.filter(r, mine(st, me)));
		// URL_PadMyAuto_Filter and URL_PadMyAuto_Count: the filter menu over the same cars.
		case "/auto-person/selectFilter.do":
			return StandInServer.list(Cars.groups(st, mine(st, me), false));
		case "/auto-person/selectCount.do":
			return Cars.count(Cars.filter(r, mine(st, me)).size());
		// URL_PadMyAuto_Load: userKey, key.
		case "/auto-person/load.do":
			return car == null ? StandInServer.fail(1, "车源不存在") : StandInServer.ok(view(st, car, me));
		// URL_PadMyAuto_Insert: POST-JSON the car fields.
		case "/auto-person/insert.do":
			car = new JSONObject(true);
			st.setFields(car, Cars.sent(r), "userKey", "companyKey");
			car.put("key", st.newKey("P"));
			car.put("userKey", me.getString("key"));
			car.put("companyKey", me.getString("companyKey"));
			car.put("statusCheck", 0);
			car.put("createTime", now);
			car.put("operTime", now);
			return StandInServer.ok(view(st, st.put("personCars", car), me));
		// URL_PadMyAuto_Update: POST-JSON the car fields plus key.
		case "/auto-person/update.do":
			if (car == null) {
				return StandInServer.fail(1, "无权修改该车源");
			}
			st.setFields(car, Cars.sent(r), "userKey", "companyKey", "statusCheck", "createTime");
			car.put("operTime", now);
			return StandInServer.ok(view(st, car, me));
		// URL_PadMyAuto_Delete: userKey, key.
		default:
			if (car == null) {
				return StandInServer.fail(1, "无权删除该车源");
			}
			st.table("personCars").remove(car.getString("key"));
			return StandInServer.ok();
		}
	}

	/** Cars.view with imgUrlList always a list (the list cells read its size). */
	private static JSONObject view(Store st, JSONObject car, JSONObject me) {
		JSONObject v = Cars.view(st, car, me);
		if (v.get("imgUrlList") == null) {
			v.put("imgUrlList", new JSONArray());
		}
		return v;
	}

	private static List<JSONObject> mine(Store st, JSONObject me) {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject car : st.all("personCars")) {
			if (me.getString("key").equals(car.getString("userKey"))) {
				out.add(view(st, car, me));
			}
		}
		return out;
	}
}
