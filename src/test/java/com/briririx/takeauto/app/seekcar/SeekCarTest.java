package com.briririx.takeauto.app.seekcar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.briririx.takeauto.R;
import com.briririx.takeauto.app.common.CarColorSelectedActivity;
import com.briririx.takeauto.app.common.CitySelectedActivity;
import com.briririx.takeauto.app.main.MainPageActivity;
import com.briririx.takeauto.app.searchcar.SearchAreaTest;
import com.briririx.takeauto.bean.BeanSeekCarItem;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.concurrent.Callable;

/** Issue 9: the want-to-buy list, publishing, editing and deleting a request, quoting. */
public class SeekCarTest extends SearchAreaTest {

	/** A request of the user stored on the server, as the publish screen would send it. */
	private static JSONObject demand(String userKey, String remark) {
		JSONObject d = new JSONObject();
		d.put("userKey", userKey);
		d.put("companyKey", server.store.get("users", userKey).getString("companyKey"));
		d.put("autoType", "2015款 3.0T 美规版");
		d.put("autoType3Key", "B010201");
		d.put("autoType2Key", "B0102");
		d.put("autoType1Key", "B01");
		d.put("areaType", 2);
		d.put("priceReference", 75.0);
		d.put("color1", "白色");
		d.put("color2", "米色");
		d.put("zoneKey", "310100");
		d.put("validCount", 7);
		d.put("publicPersonal", 1);
		d.put("remark", remark);
		return Demands.insert(server.store, d);
	}

	private static SeekCarActivity openList() throws Exception {
		return Robolectric.buildActivity(SeekCarActivity.class).setup().get();
	}

	@Test
	public void shortcutOpensListWithAllAndMineTabsAndRowOpensDetail() throws Exception {
		login("13800000000");
		demand("U1004", "只看全部");
		demand("U1001", "我自己的");
		// ...
	}
}
