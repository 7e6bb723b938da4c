/*
 * Part of the stand-in backend (see StandInServer): ads (table "ads", from seed.json). adType 110 is
 * the home pager, 120 the home list, 130 the discount tab.
 */
package backend;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

class Ads {

	static void register(final StandInServer s) {
		// URL_AD: SearchBean exp adType; dataList of {adImgUrl, adTitle, adUrl, adContent}.
		s.route("/other/selectAdware.do", new StandInServer.Handler() {
			public Object handle(Req r) {
				String type = r.param("adType");
				List<JSONObject> out = new ArrayList<JSONObject>();
				for (JSONObject ad : r.store.all("ads")) {
					if (type == null || type.equals(ad.getString("adType"))) {
						out.add(ad);
					}
				}
				return StandInServer.page(r, out);
			}
		});
	}
}
