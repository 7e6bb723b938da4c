/*
 * Part of the stand-in backend (see StandInServer): chat messages (table "messages"), shaped as
 * BeanChatMsgDetail. A message waits for its target user, who fetches it with /msg/select.do.
 */
package backend;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class Messages {

	static void register(final StandInServer s) {
		// URL_SelectMessage: exp timeFrom (ms); the messages for the userID user since then.
		s.route("/msg/select.do", new StandInServer.Handler() {
			public Object handle(Req r) {
				JSONObject me = r.user();
				if (me == null) {
					return StandInServer.relogin();
				}
				Long from = r.expTime("timeFrom");
				List<JSONObject> out = new ArrayList<JSONObject>();
				for (JSONObject m : r.store.all("messages")) {
					if (me.getString("key").equals(m.getString("targetKey"))
							&& (from == null || m.getLongValue("createTime") >= from)) {
						out.add(m);
					}
				}
				// Not paged: the next poll starts from searchTime.
				return StandInServer.list(out);
			}
		});
		// URL_InsertMsg: key, userKey, targetKey, messageType, content [, timeLength, docFile,
		// autoKey, companyKey].
		s.route("/msg/insert.do", new StandInServer.Handler() {
			public Object handle(Req r) {
				JSONObject me = r.user();
				if (me == null) {
					return StandInServer.relogin();
				}
				JSONObject target = r.store.get("users", r.param("targetKey"));
				if (target == null) {
					return StandInServer.fail(1, "对方不存在");
				}
				JSONObject m = send(r.store, r.param("key"), me, target, r.paramInt("messageType", 1), r.param("content"));
				m.put("timeLength", r.paramInt("timeLength", 0));
				// A car message (61) carries the car: autoKey, companyKey.
				if (r.param("autoKey") != null) {
					JSONObject auto = new JSONObject(true);
					auto.put("autoKey", r.param("autoKey"));
					auto.put("companyKey", r.param("companyKey"));
					m.put("autoData", auto.toJSONString());
				}
				if (r.raw("docFile") != null) {
					m.put("docUrl", r.store.image(r.raw("docFile")));
				}
				return StandInServer.ok(m);
			}
		});
	}

	/**
	 * Stores a new unread message from one user to another (key null: a new one); other groups can
	 * use it for notices.
	 */
	public static JSONObject send(Store st, String key, JSONObject from, JSONObject to, int type, String content) {
		JSONObject fv = st.userView(from);
		JSONObject tv = st.userView(to);
		long now = System.currentTimeMillis();
		JSONObject m = new JSONObject(true);
		m.put("key", key);
		m.put("userKey", from.getString("key"));
		m.put("userShow", fv.getString("cnName"));
		m.put("userImgUrl", fv.getString("imgUrl"));
		m.put("userCompanyShow", fv.getString("companyShow"));
		m.put("targetKey", to.getString("key"));
		m.put("targetShow", tv.getString("cnName"));
		m.put("targetImgUrl", tv.getString("imgUrl"));
		m.put("targetCompanyShow", tv.getString("companyShow"));
		m.put("messageType", type);
		m.put("content", content);
		m.put("status", 0);
		m.put("sendStatus", 0);
		m.put("createTime", now);
		m.put("operTime", now);
		return st.put("messages", m);
	}
}
