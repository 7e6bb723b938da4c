/*
 * Part of the stand-in backend (see StandInServer): /common paths. The version record comes from
 * seed.json "version" and is sent at the root, where tools.VersionCheck reads it.
 */
package backend;

import com.alibaba.fastjson.JSONObject;

class Common {

	static void register(final StandInServer s) {
		// URL_CheckVersion: verAndroid, enforce, androidUrl, desc at the root.
		s.route("/common/getVersion.do", new StandInServer.Handler() {
			public Object handle(Req r) {
				JSONObject o = StandInServer.ok();
				o.putAll(r.store.seed.getJSONObject("version"));
				return o;
			}
		});
		// URL_ApplyCheckCode: account, type 1 register / 2 reset (codeType 3 from RemoveAdmin).
		s.route("/common/applyCheckCode.do", new StandInServer.Handler() {
			public Object handle(Req r) {
				String account = r.param("account");
				if (account == null || account.length() == 0) {
					return StandInServer.fail(1, "请输入手机号");
				}
				boolean known = r.store.userByAccount(account) != null;
				if ("1".equals(r.param("type")) && known) {
					return StandInServer.fail(1, "该手机号已注册");
				}
				if (!"1".equals(r.param("type")) && !known) {
					return StandInServer.fail(1, "该手机号未注册");
				}
				r.store.newCheckCode(account);
				return StandInServer.ok();
			}
		});
	}
}
