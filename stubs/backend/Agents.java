/*
 * Part of the stand-in backend (see StandInServer): agents under /auto-agent (table "agents"). An
 * agent is a company selling another company's car: {key, supplyKey (the car), userKey,
 * companyKey (the agent's), and the fields it changed (price, proce, conf, images, ...)}. Its view
 * is the car's view with those fields over it, the agent as owner and company, the car as supply
 * and supplyCompanyeo.
 */
package backend;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

class Agents {

	static void register(final StandInServer s) {
		StandInServer.Handler h = new StandInServer.Handler() {
			public Object handle(Req r) {
				return Agents.handle(r, r.store, Cars.actor(r));
			}
		};
		for (String p : new String[] {"insert", "update", "delete", "loadView", "selectSupply", "selectFilter", "selectCount"}) {
			s.route("/auto-agent/" + p + ".do", h);
		}
		s.route("/auto-supply/selectAgentSupply.do", h);
		s.route("/auto-supply/selectAgentBuser.do", h);
	}

	static Object handle(Req r, Store st, JSONObject me) {
		JSONObject a = st.get("agents", r.param("key"));
		List<JSONObject> out = new ArrayList<JSONObject>();
		switch (r.path) {
		// URL_InsertAgent: JSON (EditAgentCar) or GET (userKey, companyKey, supplyKey) plus the
		// changed fields; data is the new agent's view.
		case "/auto-agent/insert.do":
			JSONObject car = st.get("cars", r.param("supplyKey"));
			String company = Cars.companyOf(me);
			if (me == null) {
				return StandInServer.relogin();
			}
			if (car == null || company == null || company.equals(car.getString("companyKey"))) {
				return StandInServer.fail(1, "不能代理该车源");
			}
			for (JSONObject x : st.all("agents")) {
				if (car.getString("key").equals(x.getString("supplyKey")) && company.equals(x.getString("companyKey"))) {
					return StandInServer.fail(1, "已代理该车源");
				}
			}
			a = new JSONObject(true);
			st.setFields(a, Cars.sent(r), "userKey", "companyKey", "supplyKey");
			a.put("key", st.newKey("G"));
			a.put("supplyKey", car.getString("key"));
			a.put("userKey", me.getString("key"));
			a.put("companyKey", company);
			a.put("createTime", System.currentTimeMillis());
			a.put("operTime", a.get("createTime"));
			return StandInServer.ok(view(st, st.put("agents", a), me));
		// URL_UpdateAgent: JSON key, supplyKey and the changed fields.
		case "/auto-agent/update.do":
			if (a == null || !Cars.mayChange(me, a)) {
				return StandInServer.fail(1, "无权修改该代理");
			}
			st.setFields(a, Cars.sent(r), "userKey", "companyKey", "supplyKey", "createTime");
			a.put("operTime", System.currentTimeMillis());
			return StandInServer.ok(view(st, a, me));
		// URL_DeleteAgent: key.
		case "/auto-agent/delete.do":
			if (a == null || !Cars.mayChange(me, a)) {
				return StandInServer.fail(1, "无权删除该代理");
			}
			st.table("agents").remove(a.getString("key"));
			return StandInServer.ok();
		// URL_LoadAgent2: userKey, key (an agent; a car key gives the car).
		case "/auto-agent/loadView.do":
			JSONObject v = Cars.anyView(st, r.param("key"), me);
			return v == null ? StandInServer.fail(1, "车源不存在") : StandInServer.ok(v);
		// URL_SelectAgent: exp userKey plus the filter exps and timeTo; the agents of the user's
		// company as BeanCarInfoDetails (key = agent, supplyKey = car).
		case "/auto-agent/selectSupply.do":
			return StandInServer.page(r, Cars.filter(r, scope(r)));
		// URL_SelectFilterAgent and URL_CountAgent: the filter menu over the same agents.
		case "/auto-agent/selectFilter.do":
			return StandInServer.list(Cars.groups(st, scope(r), false));
		case "/auto-agent/selectCount.do":
			return Cars.count(Cars.filter(r, scope(r)).size());
		// URL_MyCompanyAgentedCar: the userID user's company cars that others agent.
		case "/auto-supply/selectAgentSupply.do":
			for (JSONObject c : st.all("cars")) {
				v = Cars.view(st, c, me);
				if (Cars.mayChange(r.user(), c) && v.getIntValue("agentCount") > 0) {
					out.add(v);
				}
			}
			return r.user() == null ? StandInServer.relogin() : StandInServer.page(r, Cars.filter(r, out));
		// URL_SelectAgentBuser: exp supplyKey; the users (BeanUserEO) whose companies agent it.
		default:
			for (JSONObject x : st.all("agents")) {
				JSONObject u = st.get("users", x.getString("userKey"));
				if (u != null && x.getString("supplyKey").equals(r.param("supplyKey"))) {
					out.add(st.userView(u));
				}
			}
			return StandInServer.page(r, out);
		}
	}

	/** The agents of userKey's (else the asker's) company, or of the user himself, as views. */
	static List<JSONObject> scope(Req r) {
		JSONObject u = r.param("userKey") != null ? r.store.get("users", r.param("userKey")) : r.user();
		JSONObject asker = Cars.actor(r);
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject a : r.store.all("agents")) {
			if (Cars.mayChange(u, a)) {
				out.add(view(r.store, a, asker));
			}
		}
		return out;
	}

	static JSONObject view(Store st, JSONObject a, JSONObject asker) {
		JSONObject car = st.get("cars", a.getString("supplyKey"));
		JSONObject supply = Cars.view(st, car, asker);
		JSONObject v = car.clone();
		v.putAll(a);
		Cars.named(st, v);
		JSONObject owner = st.get("users", a.getString("userKey"));
		JSONObject c = Cars.companyView(st, a.getString("companyKey"));
		v.put("busereo", owner == null ? null : st.userView(owner));
		v.put("userName", owner == null ? null : owner.getString("cnName"));
		v.put("companyeo", c);
		v.put("companyShow", c == null ? null : c.getString("cnName"));
		v.put("companyLv", c == null ? null : c.get("lv"));
		v.put("supply", supply);
		v.put("supplyCompanyeo", supply.get("companyeo"));
		v.put("agentCount", supply.get("agentCount"));
		v.put("realType", supply.get("realType"));
		v.put("statusAgent", 1);
		v.put("statusFavorite", asker != null && Records.has(st, asker.getString("key"), "supply", a.getString("key")) ? 1 : 0);
		return v;
	}
}
