/*
 * Part of the stand-in backend (see StandInServer): company roles and purviews under /buser.
 * Roles live in table "roles" ({key, cnName, lv, canOper, purview: [purview keys], companyKey});
 * those without companyKey (the seed's master BRO2015900 and staff BRO2015100) serve every company.
 * Replies carry Store.roleView (BeanRoleEO).
 */
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

class Roles {

	static void register(final StandInServer s) {
		StandInServer.Handler h = new StandInServer.Handler() {
			public Object handle(Req r) {
				// PurviewActivity posts its role as a bare entity, which goes without the userID header.
				if (r.path.equals("/buser/updateRole.do")) {
					return update(r, r.store);
				}
				JSONObject me = r.user();
				return me == null ? StandInServer.relogin() : Roles.handle(r, r.store, me);
			}
		};
		for (String p : new String[] {"/buser/selectRole.do", "/buser/insertRole.do", "/buser/updateRole.do",
				"/buser/deleteRole.do", "/buser/selectPurview.do", "/buser/assignRole.do"}) {
			s.route(p, h);
		}
	}

	static Object handle(Req r, Store st, JSONObject me) {
		String company = r.param("companyKey") != null ? r.param("companyKey") : me.getString("companyKey");
		JSONObject role;
		switch (r.path) {
		// URL_Role_Select: exps userKey, companyKey; the roles the company can give.
		case "/buser/selectRole.do":
			List<JSONObject> out = new ArrayList<JSONObject>();
			for (JSONObject x : st.all("roles")) {
				if (x.getString("companyKey") == null || x.getString("companyKey").equals(company)) {
					out.add(st.roleView(x));
				}
			}
			return StandInServer.list(out);
		// URL_Role_Insert: POST-JSON companyKey, cnName; a new role of the company without purviews.
		case "/buser/insertRole.do":
			if (company == null || !company.equals(me.getString("companyKey"))) {
				return StandInServer.fail(1, "您还没有加入公司");
			}
			if (r.param("cnName") == null || r.param("cnName").trim().length() == 0) {
				return StandInServer.fail(1, "请输入角色名称");
			}
			role = new JSONObject(true);
			role.put("key", st.newKey("BRO"));
			role.put("cnName", r.param("cnName").trim());
			role.put("lv", 1);
			role.put("canOper", true);
			role.put("purview", new JSONArray());
			role.put("companyKey", company);
			return StandInServer.ok(st.roleView(st.put("roles", role)));
		// URL_Role_Delete: GET key; a role of the asker's company. Its holders fall back to staff.
		case "/buser/deleteRole.do":
			role = st.get("roles", r.param("key"));
			if (role == null || role.getString("companyKey") == null || !role.getString("companyKey").equals(me.getString("companyKey"))) {
				return StandInServer.fail(1, "该角色不能删除");
			}
			for (JSONObject u : st.all("users")) {
				if (role.getString("key").equals(u.getString("roleKey"))) {
					u.put("roleKey", Companies.STAFF);
				}
			}
			st.table("roles").remove(role.getString("key"));
			return StandInServer.ok();
		// URL_Purview_Select: every purview (BeanPurviewEO key, cnName, remark).
		case "/buser/selectPurview.do":
			return StandInServer.list(st.all("purviews"));
		// URL_User_updateRole: GET key (the user), roleKey [, checkCode sent to that user]. The master
		// gives roles to members; giving the master role hands the company over and makes the asker
		// staff.
		case "/buser/assignRole.do":
			JSONObject t = st.get("users", r.param("key"));
			role = st.get("roles", r.param("roleKey"));
			if (t == null || role == null || me.getString("companyKey") == null || t.getIntValue("statusCompany") != 1
					|| !me.getString("companyKey").equals(t.getString("companyKey"))) {
				return StandInServer.fail(1, "该用户不是公司成员");
			}
			if (!Companies.MASTER.equals(me.getString("roleKey"))) {
				return StandInServer.fail(1, "只有管理员可以分配角色");
			}
			if (r.param("checkCode") != null && !st.takeCheckCode(t.getString("account"), r.param("checkCode"))) {
				return StandInServer.fail(2, "验证码错误");
			}
			if (Companies.MASTER.equals(role.getString("key")) && t != me) {
				me.put("roleKey", Companies.STAFF);
				st.get("companies", me.getString("companyKey")).put("userKey", t.getString("key"));
			}
			t.put("roleKey", role.getString("key"));
			return StandInServer.ok(st.userView(t));
		}
		return null;
	}

	/** URL_Role_Update: the BeanRoleEO JSON with the purviews to keep on (status 1); cnName may change. */
	static Object update(Req r, Store st) {
		JSONObject role = st.get("roles", r.param("key"));
		if (role == null || !role.getBooleanValue("canOper")) {
			return StandInServer.fail(1, "该角色不能修改");
		}
		JSONArray keys = new JSONArray();
		JSONArray sent = r.json.getJSONArray("purview");
		for (int i = 0; sent != null && i < sent.size(); i++) {
			JSONObject p = sent.getJSONObject(i);
			if (st.get("purviews", p.getString("key")) != null && (p.get("status") == null || p.getIntValue("status") == 1)) {
				keys.add(p.getString("key"));
			}
		}
		role.put("purview", keys);
		if (r.param("cnName") != null) {
			role.put("cnName", r.param("cnName"));
		}
		return StandInServer.ok(st.roleView(role));
	}
}
