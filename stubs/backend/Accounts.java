/*
 * Part of the stand-in backend (see StandInServer): accounts under /buser. Users live in table
 * "users" with plain passwords; replies carry Store.userView (BeanUserEO).
 */
package backend;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

class Accounts {

	static void register(final StandInServer s) {
		// URL_LoginAuth: GET account, password, imei, cid, clientType.
		s.route("/buser/login.do", new StandInServer.Handler() {
			public Object handle(Req r) {
				JSONObject u = r.store.userByAccount(r.param("account"));
				if (u == null || !u.getString("password").equals(r.param("password"))) {
					return StandInServer.fail(1, "账号或密码错误");
				}
				u.put("cid", r.param("cid"));
				u.put("imei", r.param("imei"));
				return StandInServer.ok(r.store.userView(u));
			}
		});
		// URL_AccountCheck: status 0 when the account is free to register.
		s.route("/buser/checkAccount.do", new StandInServer.Handler() {
			public Object handle(Req r) {
				if (r.store.userByAccount(r.param("account")) != null) {
					return StandInServer.fail(1, "该手机号已注册");
				}
				return StandInServer.ok();
			}
		});
		// URL_Register: JSON account, password, checkCode, cid, imei, clientType.
		s.route("/buser/register.do", new StandInServer.Handler() {
			public Object handle(Req r) {
				String account = r.param("account");
				if (account == null || r.store.userByAccount(account) != null) {
					return StandInServer.fail(1, "该手机号已注册");
				}
				if (!r.store.takeCheckCode(account, r.param("checkCode"))) {
					return StandInServer.fail(2, "验证码错误");
				}
				JSONObject u = new JSONObject(true);
				u.put("key", r.store.newKey("U"));
				u.put("account", account);
				u.put("password", r.param("password"));
				u.put("phone", account);
				u.put("cnName", "游客");
				u.put("sex", 0);
				u.put("statusCompany", 0);
				u.put("statusIdCard", 0);
				u.put("cid", r.param("cid"));
				u.put("imei", r.param("imei"));
				u.put("createTime", System.currentTimeMillis());
				return StandInServer.ok(r.store.userView(r.store.put("users", u)));
			}
		});
		// URL_ForgetPassword: GET account, password, checkCode.
		s.route("/buser/updatePasswordByCode.do", new StandInServer.Handler() {
			public Object handle(Req r) {
				JSONObject u = r.store.userByAccount(r.param("account"));
				if (u == null) {
					return StandInServer.fail(1, "该手机号未注册");
				}
				if (!r.store.takeCheckCode(r.param("account"), r.param("checkCode"))) {
					return StandInServer.fail(2, "验证码错误");
				}
				u.put("password", r.param("password"));
				return StandInServer.ok(r.store.userView(u));
			}
		});
		// URL_UpdatePassword: GET oldPassword, newPassword for the userID user.
		s.route("/buser/updatePassword.do", new StandInServer.Handler() {
			public Object handle(Req r) {
				JSONObject u = r.user();
				if (u == null) {
					return StandInServer.relogin();
				}
				if (!u.getString("password").equals(r.param("oldPassword"))) {
					return StandInServer.fail(1, "原密码错误");
				}
				u.put("password", r.param("newPassword"));
				return StandInServer.ok();
			}
		});
		// URL_SelfInfoUpdate: JSON key plus the changed fields (imgFile = {url|contents}).
		s.route("/buser/updateBuser.do", new StandInServer.Handler() {
			public Object handle(Req r) {
				JSONObject u = r.user();
				if (u == null) {
					return StandInServer.relogin();
				}
				r.store.setFields(u, r.json, "password", "account", "companyKey", "statusCompany", "statusIdCard", "roleKey");
				return StandInServer.ok(r.store.userView(u));
			}
		});
		// URL_IdentifyBuser: GET cnName, idCard, key [, idCardFile]; the check is then pending (2).
		s.route("/buser/identifyBuser.do", new StandInServer.Handler() {
			public Object handle(Req r) {
				JSONObject u = r.user();
				if (u == null) {
					return StandInServer.relogin();
				}
				u.put("cnName", r.param("cnName"));
				u.put("idCard", r.param("idCard"));
				if (r.raw("idCardFile") != null) {
					u.put("idCardUrl", r.store.image(r.raw("idCardFile")));
				}
				u.put("statusIdCard", 2);
				return StandInServer.ok(r.store.userView(u));
			}
		});
		// URL_SelectBuser: exps userKey (asker), companyKey, statusCompany (1 member, 2 applying).
		s.route("/buser/selectBuser.do", new StandInServer.Handler() {
			public Object handle(Req r) {
				if (r.user() == null) {
					return StandInServer.relogin();
				}
				String company = r.param("companyKey");
				String status = r.param("statusCompany");
				List<JSONObject> out = new ArrayList<JSONObject>();
				for (JSONObject u : r.store.all("users")) {
					if (company != null && company.equals(u.getString("companyKey"))
							&& (status == null || status.equals(u.getString("statusCompany")))) {
						out.add(r.store.userView(u));
					}
				}
				return StandInServer.page(r, out);
			}
		});
	}
}
