/*
 * Part of the stand-in backend (see StandInServer): the forum under /bbs. Posts live in table "bbs"
 * ({key, userKey, title, content, theme, publicPersonal, imgUrlList, operTime}), comments in
 * "bbsComments" ({key, mainKey, userKey, targetUserKey, content, publicPersonal, operTime}). Names
 * and avatars are read from the users when a post is sent out (BeanBBSAll, BeanBBSPraise).
 */
package backend;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

class Forum {

	static void register(final StandInServer s) {
		StandInServer.Handler h = new StandInServer.Handler() {
			public Object handle(Req r) {
				JSONObject me = r.user();
				return me == null ? StandInServer.relogin() : Forum.handle(r, r.store, me);
			}
		};
		for (String p : new String[] {"/bbs/selectBbs.do", "/bbs/loadBbs.do", "/bbs/selectComment.do",
				"/bbs/insertComment.do", "/bbs/insertBbs.do"}) {
			s.route(p, h);
		}
	}

	static Object handle(Req r, Store st, JSONObject me) {
		List<JSONObject> out = new ArrayList<JSONObject>();
		JSONObject post = st.get("bbs", r.param("key") != null ? r.param("key") : r.param("mainKey"));
		long now = System.currentTimeMillis();
		switch (r.path) {
		// URL_BBS_ALL: pageNumber, pageSize, exp timeTo on later pages; newest first.
		case "/bbs/selectBbs.do":
			for (JSONObject x : newest(st.all("bbs"), r.expTime("timeTo"))) {
				out.add(view(st, x));
			}
			return StandInServer.page(r, out);
		// URL_BBS_DETAILS_HEAD: GET userKey (author), key. data = the post with imgUrlList.
		case "/bbs/loadBbs.do":
			return post == null ? StandInServer.fail(1, "该帖子不存在") : StandInServer.ok(view(st, post));
		// URL_BBS_DETAILS_COMMENT: pageNumber, pageSize, exps userKey, mainKey, timeTo; newest first.
		case "/bbs/selectComment.do":
			for (JSONObject x : newest(st.all("bbsComments"), r.expTime("timeTo"))) {
				if (x.getString("mainKey").equals(r.param("mainKey"))) {
					out.add(comment(st, x));
				}
			}
			return StandInServer.page(r, out);
		// URL_BBS_ADD_COMMENT: POST-JSON mainKey, userKey, targetUserKey (the user answered), content,
		// publicPersonal.
		case "/bbs/insertComment.do":
			if (post == null) {
				return StandInServer.fail(1, "该帖子不存在");
			}
			if (empty(r.param("content"))) {
				return StandInServer.fail(1, "请输入评论内容");
			}
			JSONObject c = new JSONObject(true);
			c.put("key", st.newKey("BBC"));
			c.put("mainKey", post.getString("key"));
			c.put("userKey", me.getString("key"));
			c.put("targetUserKey", r.param("targetUserKey"));
			c.put("content", r.param("content"));
			c.put("publicPersonal", r.paramInt("publicPersonal", 1));
			c.put("operTime", now);
			return StandInServer.ok(comment(st, st.put("bbsComments", c)));
		// URL_BBS_RELEASE_NEW_FRUM: POST-JSON title, userKey, content, theme, publicPersonal,
		// imgFileList [{url} | {contents: base64}].
		case "/bbs/insertBbs.do":
			if (empty(r.param("title")) || empty(r.param("content"))) {
				return StandInServer.fail(1, "请输入标题和内容");
			}
			post = new JSONObject(true);
			post.put("key", st.newKey("BBS"));
			post.put("userKey", me.getString("key"));
			post.put("title", r.param("title"));
			post.put("content", r.param("content"));
			post.put("theme", r.param("theme"));
			post.put("publicPersonal", r.paramInt("publicPersonal", 1));
			post.put("imgUrlList", st.imageList(r.raw("imgFileList")));
			post.put("operTime", now);
			return StandInServer.ok(view(st, st.put("bbs", post)));
		}
		return null;
	}

	static boolean empty(String s) {
		return s == null || s.trim().length() == 0;
	}

	/** The rows with operTime up to timeTo (when given), newest first. */
	static List<JSONObject> newest(List<JSONObject> rows, Long timeTo) {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject x : rows) {
			if (timeTo == null || x.getLongValue("operTime") <= timeTo) {
				out.add(x);
			}
		}
		Collections.sort(out, new Comparator<JSONObject>() {
			public int compare(JSONObject a, JSONObject b) {
				return Long.compare(b.getLongValue("operTime"), a.getLongValue("operTime"));
			}
		});
		return out;
	}

	/** BeanBBSAll: the post with userName, userImgUrl, imgCount and commentNum. */
	private static JSONObject view(Store st, JSONObject post) {
		JSONObject v = post.clone();
		JSONObject u = st.get("users", post.getString("userKey"));
		v.put("userName", u == null ? null : u.getString("cnName"));
		v.put("userImgUrl", u == null ? null : u.getString("imgUrl"));
		v.put("imgCount", post.getJSONArray("imgUrlList").size());
		int n = 0;
		for (JSONObject c : st.all("bbsComments")) {
			if (post.getString("key").equals(c.getString("mainKey"))) {
				n++;
			}
		}
		v.put("commentNum", n);
		return v;
	}

	/** BeanBBSPraise: the comment with userName, userImgUrl and targetUserName (when it answers a user). */
	private static JSONObject comment(Store st, JSONObject c) {
		JSONObject v = c.clone();
		JSONObject u = st.get("users", c.getString("userKey"));
		JSONObject t = st.get("users", c.getString("targetUserKey"));
		v.put("userName", u == null ? null : u.getString("cnName"));
		v.put("userImgUrl", u == null ? null : u.getString("imgUrl"));
		v.put("targetUserName", t == null ? null : t.getString("cnName"));
		return v;
	}
}
