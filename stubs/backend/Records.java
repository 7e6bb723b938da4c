/*
 * Part of the stand-in backend (see StandInServer): favourites under /manage (table "favourites",
 * {key, userKey, type "supply" | "company" | "user", targetKey, createTime}; has() tells other
 * groups whether a user keeps something, e.g. statusFavorite and statusFriend) and the call and
 * click records under /record (table "records").
 */
package backend;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

class Records {

	static void register(final StandInServer s) {
		// URL_InsertFavoriteSupply / URL_DelectFavoriteSupplybysupplyuserkey: userKey, supplyKey.
		// URL_SelectFavoriteSupply: the cars (BeanCarInfoDetails).
		favourite(s, "Supply", "supply", "supplyKey");
		// URL_InsertFavoriteCompany / URL_DelectFavoriteCompanybycompanyuserkey: companyKey.
		// URL_SelectFavoriteCompany: BeanCompanyEO with statusFavorite 1.
		favourite(s, "Company", "company", "companyKey");
		// URL_Friend_Insert / URL_Friend_Delete: the other user is targetKey, else userKey (the
		// person screen sends the target as userKey); the keeper is the userID user.
		// URL_Friend_Select: BeanUserEO with statusFriend 1.
		favourite(s, "User", "user", "targetKey");
		// URL_AddTelRecord: userKey, phone, targetUserKey, targetPhone. URL_AddShowAgent:
		// userKey, clientType, clickType [, key].
		record(s, "/record/insertPhone.do", "phone", "userKey", "phone", "targetUserKey", "targetPhone");
		record(s, "/record/insertClick.do", "click", "userKey", "clientType", "clickType", "key");
	}

	private static void favourite(StandInServer s, String name, final String type, final String targetParam) {
		s.route("/manage/selectFav" + name + ".do", new StandInServer.Handler() {
			public Object handle(Req r) {
				JSONObject me = type.equals("user") ? r.user() : Cars.actor(r);
				List<JSONObject> out = new ArrayList<JSONObject>();
				for (String k : kept(r.store, me, type)) {
					JSONObject v = type.equals("supply") ? Cars.anyView(r.store, k, me)
							: type.equals("company") ? r.store.companyView(r.store.get("companies", k))
							: r.store.get("users", k) == null ? null : r.store.userView(r.store.get("users", k));
					if (v != null) {
						v.put(type.equals("user") ? "statusFriend" : "statusFavorite", 1);
						out.add(v);
					}
				}
				return me == null ? StandInServer.relogin() : StandInServer.page(r, out);
			}
		});
		for (final boolean on : new boolean[] {true, false}) {
			s.route("/manage/" + (on ? "insert" : "delete") + "Fav" + name + ".do", new StandInServer.Handler() {
				public Object handle(Req r) {
					boolean user = type.equals("user");
					JSONObject me = user ? r.user() : Cars.actor(r);
					String target = r.param(targetParam) != null || !user ? r.param(targetParam) : r.param("userKey");
					if (me == null) {
						return StandInServer.relogin();
					}
					if (target == null) {
						return StandInServer.fail(1, "收藏对象不存在");
					}
					for (JSONObject f : r.store.all("favourites")) {
						if (me.getString("key").equals(f.getString("userKey")) && type.equals(f.getString("type")) && target.equals(f.getString("targetKey"))) {
							r.store.table("favourites").remove(f.getString("key"));
						}
					}
					if (on) {
						JSONObject f = new JSONObject(true);
						f.put("userKey", me.getString("key"));
						f.put("type", type);
						f.put("targetKey", target);
						f.put("createTime", System.currentTimeMillis());
						r.store.put("favourites", f);
					}
					return StandInServer.ok();
				}
			});
		}
	}

	private static void record(StandInServer s, String path, final String type, final String... fields) {
		s.route(path, new StandInServer.Handler() {
			public Object handle(Req r) {
				JSONObject rec = new JSONObject(true);
				rec.put("type", type);
				for (String f : fields) {
					// "key" names the row itself in the Store, so the clicked key is kept as targetKey.
					rec.put(f.equals("key") ? "targetKey" : f, r.param(f));
				}
				rec.put("createTime", System.currentTimeMillis());
				r.store.put("records", rec);
				return StandInServer.ok();
			}
		});
	}

	/** The targets of one type a user keeps, newest first. */
	static List<String> kept(Store st, JSONObject me, String type) {
		List<String> out = new ArrayList<String>();
		for (JSONObject f : st.all("favourites")) {
			if (me != null && me.getString("key").equals(f.getString("userKey")) && type.equals(f.getString("type"))) {
				out.add(0, f.getString("targetKey"));
			}
		}
		return out;
	}

	/** True when the user keeps the target ("supply", "company" or "user"). */
	public static boolean has(Store st, String userKey, String type, String targetKey) {
		return kept(st, st.get("users", userKey), type).contains(targetKey);
	}
}
