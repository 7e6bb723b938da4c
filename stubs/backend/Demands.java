/*
 * Part of the stand-in backend (see StandInServer): want-to-buy requests under /auto-demand (table
 * "demands") and the quotes on them (table "prices", {key, demandKey, userKey, priceType,
 * priceRel, priceReference, phone, remark}). Replies are BeanSeekCarItem: the stored fields plus
 * names, titleShow, validDate/statusValid (validCount days from createTime), offerCount, the
 * asker's statusOffer and pricelist (BeanDemandPriceEO; the owner sees every quote, others their
 * own), and busereo when the request is public (publicPersonal 1) or the asker's own.
 */
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

class Demands {

	static void register(final StandInServer s) {
		StandInServer.Handler h = new StandInServer.Handler() {
			public Object handle(Req r) {
				return Demands.handle(r, r.store, Cars.actor(r));
			}
		};
		for (String p : new String[] {"select", "selectCount", "selectFilter", "load", "insert", "update", "delete", "insertPrice", "deletePrice"}) {
			s.route("/auto-demand/" + p + ".do", h);
		}
	}

	static Object handle(Req r, Store st, JSONObject me) {
		JSONObject d = st.get("demands", r.param("key"));
		boolean own = d != null && me != null && me.getString("key").equals(d.getString("userKey"));
		switch (r.path) {
		// URL_SelectAutoDemandAll: the filter exps, userKey (Mine tab), timeTo; one page.
		case "/auto-demand/select.do":
			return StandInServer.page(r, Cars.filter(r, scope(r)));
		// URL_CountAutoDemand: data.totalCount.
		case "/auto-demand/selectCount.do":
			return Cars.count(Cars.filter(r, scope(r)).size());
		// URL_SelectFilterAllDemand: brand, spec (supplyTypeArea) and validity groups.
		case "/auto-demand/selectFilter.do":
			List<JSONObject> rows = scope(r);
			List<JSONObject> out = new ArrayList<JSONObject>();
			String[] areas = new String[Cars.AREAS.length * 2];
			for (int i = 0; i < Cars.AREAS.length; i++) {
				areas[2 * i] = String.valueOf(i);
				areas[2 * i + 1] = Cars.AREAS[i];
			}
			out.add(Cars.titled(st, "autoTypes", Cars.group("品牌", "autoType1Key", rows.size(), Cars.counts(rows, "autoType1Key", null))));
			out.add(Cars.retitle(Cars.group("规格", "supplyTypeArea", rows.size(), Cars.counts(rows, "supplyTypeArea", null)), areas));
			out.add(Cars.retitle(Cars.group("有效期", "statusValid", rows.size(), Cars.counts(rows, "statusValid", null)), "1", "有效", "0", "已过期"));
			return StandInServer.list(out);
		// URL_LoadAutoDemand: GET userKey, key.
		case "/auto-demand/load.do":
			return d == null ? StandInServer.fail(1, "求购信息不存在") : StandInServer.ok(view(st, d, me));
		// URL_InsertAutoDemand: JSON autoType, autoType1..3Key, areaType, priceReference, color1,
		// color2, zoneKey, validCount, remark, publicPersonal, userKey, companyKey.
		case "/auto-demand/insert.do":
			if (me == null) {
				return StandInServer.relogin();
			}
			d = new JSONObject(true);
			d.put("key", st.newKey("D"));
			d.put("userKey", me.getString("key"));
			d.put("companyKey", me.getString("companyKey"));
			d.put("createTime", System.currentTimeMillis());
			set(r, st.put("demands", d));
			return StandInServer.ok(view(st, d, me));
		// URL_UpdateAutoDemand: the insert body plus key; the owner's only.
		case "/auto-demand/update.do":
			if (!own) {
				return StandInServer.fail(1, "无权修改该求购");
			}
			set(r, d);
			return StandInServer.ok(view(st, d, me));
		// URL_DeleteAutoDemand: key; its quotes go too.
		case "/auto-demand/delete.do":
			if (!own) {
				return StandInServer.fail(1, "无权删除该求购");
			}
			st.table("demands").remove(d.getString("key"));
			for (JSONObject p : mine(st, d, null)) {
				st.table("prices").remove(p.getString("key"));
			}
			return StandInServer.ok();
		// URL_InsertPrice: JSON demandKey, priceType, priceRel, priceReference, phone, remark; one
		// quote per user and request (a second one replaces it).
		case "/auto-demand/insertPrice.do":
			d = st.get("demands", r.param("demandKey"));
			if (me == null) {
				return StandInServer.relogin();
			}
			if (d == null || me.getString("key").equals(d.getString("userKey"))) {
				return StandInServer.fail(1, "不能对该求购报价");
			}
			JSONObject p = mine(st, d, me).isEmpty() ? new JSONObject(true) : mine(st, d, me).get(0);
			st.setFields(p, Cars.sent(r), "userKey", "demandKey");
			p.put("demandKey", d.getString("key"));
			p.put("userKey", me.getString("key"));
			p.put("createTime", System.currentTimeMillis());
			p.put("operTime", p.get("createTime"));
			return StandInServer.ok(priceView(st, st.put("prices", p)));
		// URL_DeletePrice: key; by the quote's author or the request's owner.
		default:
			p = st.get("prices", r.param("key"));
			d = p == null ? null : st.get("demands", p.getString("demandKey"));
			if (p == null || me == null || !me.getString("key").equals(p.getString("userKey"))
					&& (d == null || !me.getString("key").equals(d.getString("userKey")))) {
				return StandInServer.fail(1, "无权取消该报价");
			}
			st.table("prices").remove(p.getString("key"));
			return StandInServer.ok();
		}
	}

	/** The sent fields onto a request; areaType is kept as supplyTypeArea. */
	static void set(Req r, JSONObject d) {
		r.store.setFields(d, Cars.sent(r), "userKey", "companyKey", "areaType", "createTime");
		if (r.param("areaType") != null) {
			d.put("supplyTypeArea", r.paramInt("areaType", 0));
		}
		d.put("operTime", System.currentTimeMillis());
	}

	/** All requests, or userKey's, as views. */
	static List<JSONObject> scope(Req r) {
		String user = r.param("userKey");
		JSONObject asker = Cars.actor(r);
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject d : r.store.all("demands")) {
			if (user == null || user.equals(d.getString("userKey"))) {
				out.add(view(r.store, d, asker));
			}
		}
		return out;
	}

	static List<JSONObject> mine(Store st, JSONObject d, JSONObject u) {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject p : st.all("prices")) {
			if (d.getString("key").equals(p.getString("demandKey")) && (u == null || u.getString("key").equals(p.getString("userKey")))) {
				out.add(p);
			}
		}
		return out;
	}

	static JSONObject view(Store st, JSONObject d, JSONObject asker) {
		JSONObject v = d.clone();
		Cars.named(st, v);
		String area = d.get("supplyTypeArea") == null ? "" : Cars.AREAS[d.getIntValue("supplyTypeArea")];
		v.put("supplyTypeShow", area);
		v.put("supplyTypeAreaShow", area);
		String title = (v.getString("autoType3Show") == null ? "" : v.getString("autoType3Show") + " ") + d.getString("autoType");
		v.put("titleShow", title.contains(area) ? title : title + " " + area);
		boolean owner = asker != null && asker.getString("key").equals(d.getString("userKey"));
		JSONObject u = st.get("users", d.getString("userKey"));
		JSONObject c = st.get("companies", d.getString("companyKey"));
		v.put("userName", u == null ? null : u.getString("cnName"));
		v.put("companyShow", c == null ? null : c.getString("cnName"));
		v.put("companyeo", st.companyView(c));
		v.put("busereo", u != null && (owner || d.getIntValue("publicPersonal") == 1) ? st.userView(u) : null);
		long valid = d.getLongValue("createTime") + d.getIntValue("validCount") * 86400000L;
		v.put("validDate", valid);
		v.put("statusValid", System.currentTimeMillis() < valid ? 1 : 0);
		List<JSONObject> mine = asker == null ? new ArrayList<JSONObject>() : mine(st, d, asker);
		v.put("offerCount", mine(st, d, null).size());
		v.put("statusOffer", owner || mine.isEmpty() ? 0 : 1);
		JSONArray list = new JSONArray();
		for (JSONObject p : owner ? mine(st, d, null) : mine) {
			list.add(priceView(st, p));
		}
		v.put("pricelist", list);
		return v;
	}

	/** BeanDemandPriceEO: the quote with its price worked out and the quoter's name, picture, company. */
	static JSONObject priceView(Store st, JSONObject p) {
		JSONObject v = p.clone();
		Cars.named(st, v);
		JSONObject u = st.get("users", p.getString("userKey"));
		if (u != null) {
			JSONObject uv = st.userView(u);
			v.put("cnName", uv.getString("cnName"));
			v.put("imgUrl", uv.getString("imgUrl"));
			v.put("companyShow", uv.getString("companyShow"));
		}
		return v;
	}
}
