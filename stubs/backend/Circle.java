/*
 * Part of the stand-in backend (see StandInServer): the information circle under /auto-circle.
 * Posts live in table "circle" ({key, userKey, autoName ("A;B;"), content, operTime}); they go out
 * as BeanInformationCircleSearch with the author's userName, imgUrl and companyShow. Topping a post
 * sets its operTime to now, and lists are newest first.
 */
package backend;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

class Circle {

	static void register(final StandInServer s) {
		StandInServer.Handler h = new StandInServer.Handler() {
			public Object handle(Req r) {
				JSONObject me = r.user();
				return me == null ? StandInServer.relogin() : Circle.handle(r, r.store, me);
			}
		};
		for (String p : new String[] {"/auto-circle/select.do", "/auto-circle/insert.do", "/auto-circle/update.do",
				"/auto-circle/delete.do", "/auto-circle/refresh.do", "/auto-circle/load.do"}) {
			s.route(p, h);
		}
	}

	static Object handle(Req r, Store st, JSONObject me) {
		JSONObject post = st.get("circle", r.param("key"));
		boolean mine = post != null && me.getString("key").equals(post.getString("userKey"));
		switch (r.path) {
		// URL_InformationCircleSelect: pageNumber, pageSize, exps likeSearch (model, text, author or
		// company), timeTo.
		case "/auto-circle/select.do":
			List<JSONObject> out = new ArrayList<JSONObject>();
			for (JSONObject x : Forum.newest(st.all("circle"), r.expTime("timeTo"))) {
				JSONObject v = view(st, x);
				String q = r.param("likeSearch");
				if (Companies.like(v.getString("autoName"), q) || Companies.like(v.getString("content"), q)
						|| Companies.like(v.getString("userName"), q) || Companies.like(v.getString("companyShow"), q)) {
					out.add(v);
				}
			}
			return StandInServer.page(r, out);
		// URL_InformationCircleRelease: POST-JSON autoName, content; the author is the asker.
		case "/auto-circle/insert.do":
			if (Forum.empty(r.param("autoName")) || Forum.empty(r.param("content"))) {
				return StandInServer.fail(1, "请选择车型并输入内容");
			}
			post = new JSONObject(true);
			post.put("key", st.newKey("CIR"));
			post.put("userKey", me.getString("key"));
			post.put("autoName", r.param("autoName"));
			post.put("content", r.param("content"));
			post.put("operTime", System.currentTimeMillis());
			return StandInServer.ok(view(st, st.put("circle", post)));
		// URL_InformationCircleLoad: GET key.
		case "/auto-circle/load.do":
			return post == null ? StandInServer.fail(1, "该信息不存在") : StandInServer.ok(view(st, post));
		}
		// The rest change an own post: key [, userKey].
		if (!mine) {
			return StandInServer.fail(1, "只能修改自己发布的信息");
		}
		switch (r.path) {
		// URL_InformationCircleUpdateDate: POST-JSON autoName, content, userKey, key.
		case "/auto-circle/update.do":
			if (Forum.empty(r.param("autoName")) || Forum.empty(r.param("content"))) {
				return StandInServer.fail(1, "请选择车型并输入内容");
			}
			post.put("autoName", r.param("autoName"));
			post.put("content", r.param("content"));
			return StandInServer.ok(view(st, post));
		// URL_InformationCircleTop: GET key, userKey.
		case "/auto-circle/refresh.do":
			post.put("operTime", System.currentTimeMillis());
			return StandInServer.ok(view(st, post));
		// URL_InformationCircleDelete: GET key.
		case "/auto-circle/delete.do":
			st.table("circle").remove(post.getString("key"));
			return StandInServer.ok();
		}
		return null;
	}

	private static JSONObject view(Store st, JSONObject post) {
		JSONObject v = post.clone();
		JSONObject u = st.get("users", post.getString("userKey"));
		JSONObject uv = u == null ? new JSONObject() : st.userView(u);
		v.put("userName", uv.getString("cnName"));
		v.put("imgUrl", uv.getString("imgUrl"));
		v.put("companyShow", uv.getString("companyShow"));
		return v;
	}
}
