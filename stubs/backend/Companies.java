/*
 * Part of the stand-in backend (see StandInServer): companies and their staff under /buser and the
 * person/company search under /manage. Companies live in table "companies" (status 1 verified, 2
 * waiting for its check), users in "users" with statusCompany 0 none, 1 member, 2 applying (or their
 * company waits), 9 refused. Favourite companies and followed users are kept by Records.
 */
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

class Companies {

	static final String MASTER = "BRO2015900";
	static final String STAFF = "BRO2015100";

	static void register(final StandInServer s) {
		StandInServer.Handler h = new StandInServer.Handler() {
			public Object handle(Req r) {
				JSONObject me = r.user();
				return me == null ? StandInServer.relogin() : Companies.handle(r, r.store, me);
			}
		};
		for (String p : new String[] {"/buser/insertCompany.do", "/buser/updateCompany.do", "/buser/updateCompanyLicense.do",
				"/buser/selectCompany.do", "/buser/loadCompany.do", "/buser/applyJoinCompany.do", "/buser/quitCompany.do",
				"/buser/agreeJoinCompany.do", "/buser/refuseJoinCompany.do", "/buser/removeUserFromCompany.do",
				"/buser/loadBuser.do", "/manage/selectUserAndCompany.do"}) {
			s.route(p, h);
		}
	}

	static Object handle(Req r, Store st, JSONObject me) {
		String myKey = me.getString("key");
		List<JSONObject> out = new ArrayList<JSONObject>();
		JSONObject c;
		JSONObject t;
		switch (r.path) {
		// URL_InsertCompany: POST-JSON cnName, imgFile, licenseImgFile, imgFileList, address, signing,
		// telephone, cityKey, userKey, adminKey [, key to resubmit]. The company waits for its check
		// (status 2), its maker is its master. data = BeanCompanyEO.
		case "/buser/insertCompany.do":
			if (r.param("key") != null) {
				c = st.get("companies", r.param("key"));
				if (c == null || !myKey.equals(c.getString("userKey"))) {
					return StandInServer.fail(1, "公司不存在");
				}
			} else {
				if (me.getIntValue("statusCompany") == 1) {
					return StandInServer.fail(1, "您已加入公司");
				}
				c = new JSONObject(true);
				c.put("key", st.newKey("C"));
				c.put("userKey", myKey);
				c.put("lv", 0);
			}
			st.setFields(c, r.json, "userKey", "adminKey", "cityKey", "status", "lv");
			city(st, c, r.param("cityKey"));
			c.put("status", 2);
			c.put("submitRemark", "");
			st.put("companies", c);
			me.put("companyKey", c.getString("key"));
			me.put("statusCompany", 2);
			me.put("roleKey", MASTER);
			return StandInServer.ok(company(st, me, c));
		// URL_UpdateCompanySigning / URL_UpdateCompanyLicense: POST-JSON userKey, key, the changed
		// field(s). Only the own company. data = BeanCompanyEO.
		case "/buser/updateCompany.do":
		case "/buser/updateCompanyLicense.do":
			c = st.get("companies", r.param("key"));
			if (c == null || !c.getString("key").equals(me.getString("companyKey"))) {
				return StandInServer.fail(1, "只能修改自己的公司");
			}
			st.setFields(c, r.json, "userKey", "adminKey", "cityKey", "status", "lv", "submitRemark");
			city(st, c, r.param("cityKey"));
			return StandInServer.ok(company(st, me, c));
		// URL_SelectCompany: exps cnName (part of the name), status1 (company status).
		case "/buser/selectCompany.do":
			for (JSONObject x : st.all("companies")) {
				if (like(x.getString("cnName"), r.param("cnName"))
						&& (r.param("status1") == null || r.param("status1").equals(x.getString("status")))) {
					out.add(st.companyView(x));
				}
			}
			return StandInServer.page(r, out);
		// URL_LoadCompany: GET key (else the asker's company). data = BeanCompanyEO with buserList
		// (the members) and statusFavorite.
		case "/buser/loadCompany.do":
			c = st.get("companies", r.param("key") != null ? r.param("key") : me.getString("companyKey"));
			return c == null ? StandInServer.fail(1, "公司不存在") : StandInServer.ok(company(st, me, c));
		// URL_JoinCompany: GET companyKey. The asker applies (statusCompany 2).
		case "/buser/applyJoinCompany.do":
			c = st.get("companies", r.param("companyKey"));
			if (c == null) {
				return StandInServer.fail(1, "公司不存在");
			}
			if (me.getIntValue("statusCompany") == 1) {
				return StandInServer.fail(1, "您已加入公司");
			}
			me.put("companyKey", c.getString("key"));
			me.put("statusCompany", 2);
			me.put("roleKey", STAFF);
			return StandInServer.ok(company(st, me, c));
		// URL_ExitCompany: no params; the asker leaves (a master cannot).
		case "/buser/quitCompany.do":
			if (me.getString("companyKey") == null) {
				return StandInServer.fail(1, "您还没有加入公司");
			}
			if (MASTER.equals(me.getString("roleKey"))) {
				return StandInServer.fail(1, "管理员不能退出公司");
			}
			leave(me, 0);
			return StandInServer.ok();
		// URL_AgreeJoinCompany / URL_RefuseJoinCompany: GET targetKey [, remark]; an applicant of
		// the asker's company becomes a member (1), or is refused (9, no company).
		case "/buser/agreeJoinCompany.do":
		case "/buser/refuseJoinCompany.do":
			t = st.get("users", r.param("targetKey"));
			if (t == null || me.getIntValue("statusCompany") != 1 || t.getIntValue("statusCompany") != 2
					|| !me.getString("companyKey").equals(t.getString("companyKey"))) {
				return StandInServer.fail(1, "没有该申请");
			}
			if (r.path.startsWith("/buser/agree")) {
				t.put("statusCompany", 1);
			} else {
				leave(t, 9);
			}
			return StandInServer.ok();
		// URL_DeleteBuser: GET userKey, targetKey; a member (not the master) leaves the company.
		case "/buser/removeUserFromCompany.do":
			t = st.get("users", r.param("targetKey"));
			if (t == null || me.getString("companyKey") == null || MASTER.equals(t.getString("roleKey"))
					|| !me.getString("companyKey").equals(t.getString("companyKey"))) {
				return StandInServer.fail(1, "不能移除该成员");
			}
			leave(t, 0);
			return StandInServer.ok();
		// URL_LoadBuser: GET key (else the asker). data = BeanUserEO with statusFriend and the
		// company's statusFavorite for the asker.
		case "/buser/loadBuser.do":
			t = st.get("users", r.param("key") != null ? r.param("key") : myKey);
			return t == null ? StandInServer.fail(1, "用户不存在") : StandInServer.ok(user(st, me, t));
		// URL_SearchCarAndCaompany: exp likeSearch (name or phone); people (tag 1) and verified
		// companies (tag 0) as BeanSearchCarAndCompanyItem.
		case "/manage/selectUserAndCompany.do":
			String q = r.param("likeSearch");
			for (JSONObject u : st.all("users")) {
				if (like(u.getString("cnName"), q) || like(u.getString("account"), q)) {
					out.add(row(st, u.getString("key"), u.getString("cnName"), u.getString("imgUrl"), u.getString("phone"),
							u.getString("phone2"), u.getString("cityKey"), u.getString("signing"), 0, 1));
				}
			}
			for (JSONObject x : st.all("companies")) {
				if (x.getIntValue("status") == 1 && (like(x.getString("cnName"), q) || like(x.getString("telephone"), q))) {
					out.add(row(st, x.getString("key"), x.getString("cnName"), x.getString("imgUrl"), x.getString("telephone"),
							null, x.getString("city"), x.getString("signing"), x.getIntValue("lv"), 0));
				}
			}
			return StandInServer.list(out);
		}
		return null;
	}

	/** True when no query is given or the text holds it (case-insensitive). */
	static boolean like(String text, String q) {
		return q == null || q.length() == 0 || (text != null && text.toLowerCase().contains(q.toLowerCase()));
	}

	/** A user leaves their company: no company, no role, the given statusCompany. */
	private static void leave(JSONObject u, int status) {
		u.remove("companyKey");
		u.remove("roleKey");
		u.put("statusCompany", status);
	}

	/** Sets city and cityShow from a city code, when the code names a stored city. */
	private static void city(Store st, JSONObject c, String cityKey) {
		JSONObject city = st.get("cities", cityKey);
		if (city != null) {
			c.put("city", cityKey);
			c.put("cityShow", city.getString("cnName"));
		}
	}

	/** BeanCompanyEO: the company, its members (buserList) and whether the asker keeps it as favourite. */
	static JSONObject company(Store st, JSONObject me, JSONObject c) {
		JSONObject v = st.companyView(c);
		JSONArray staff = new JSONArray();
		for (JSONObject u : st.all("users")) {
			if (c.getString("key").equals(u.getString("companyKey")) && u.getIntValue("statusCompany") == 1) {
				staff.add(st.userView(u));
			}
		}
		v.put("buserList", staff);
		v.put("statusFavorite", Records.has(st, me.getString("key"), "company", c.getString("key")) ? 1 : 0);
		return v;
	}

	/** BeanUserEO as another user sees it: statusFriend 1 when followed, companyeo.statusFavorite. */
	static JSONObject user(Store st, JSONObject me, JSONObject u) {
		JSONObject v = st.userView(u);
		v.put("statusFriend", Records.has(st, me.getString("key"), "user", u.getString("key")) ? 1 : 0);
		JSONObject c = v.getJSONObject("companyeo");
		if (c != null) {
			c.put("statusFavorite", Records.has(st, me.getString("key"), "company", c.getString("key")) ? 1 : 0);
		}
		return v;
	}

	private static JSONObject row(Store st, String key, String cnName, String imgUrl, String phone, String phone2,
			String cityKey, String signing, int lv, int tag) {
		JSONObject o = new JSONObject(true);
		o.put("key", key);
		o.put("cnName", cnName);
		o.put("imgUrl", imgUrl);
		o.put("phone", phone);
		o.put("phone2", phone2);
		o.put("cityKey", cityKey);
		JSONObject city = st.get("cities", cityKey);
		o.put("cityShow", city == null ? null : city.getString("cnName"));
		o.put("signing", signing);
		o.put("lv", lv);
		o.put("tag", tag);
		return o;
	}
}
