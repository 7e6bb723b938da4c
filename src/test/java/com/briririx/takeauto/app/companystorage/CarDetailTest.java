package com.briririx.takeauto.app.companystorage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.briririx.takeauto.R;
import com.briririx.takeauto.app.chat.ChatActivity;
import com.briririx.takeauto.app.me.ShowPersonInfoActivity;
import com.briririx.takeauto.app.others.WebViewActivity;
import com.briririx.takeauto.tools.ImageViewPagerActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Issue 8: the car detail screens and what they lead to. */
public class CarDetailTest extends StockTestBase {

	static Intent detail(String key, String companyKey) {
		return new Intent(RuntimeEnvironment.getApplication(), CarInfoDetailActivity.class)
				.putExtra("jsonKey", key).putExtra("Key_CompanyKey", companyKey);
	}

	/** A car with a VIN and one photo. */
	static String photoCar(String companyKey, String userKey, String autoType) {
		String key = newCar(companyKey, userKey, autoType);
		row("cars", key).put("vin", "WDC0000000" + key);
		row("cars", key).put("imgUrlList", JSONObject.parseArray("[{imgUrl:'" + server.getBaseUrl() + "/img/car1.png'}]"));
		return key;
	}

	@Test
	public void ownCarShowsItsCellsAndIsDeleted() throws Exception {
		String key = photoCar("C1001", "U1001", "详情删除测试车");
		login("13800000000");
		CarInfoDetailActivity d = start(CarInfoDetailActivity.class, detail(key, "C1001"));
		waitText(d, "详情删除测试车");
		android.widget.ListView list = (android.widget.ListView) d.findViewById(R.id.listView);
		String shown = rowTexts(list);
		assertTrue(shown.contains("白色/黑色"));
		assertTrue(shown.contains("WDC0000000" + key));
		assertTrue(shown.contains("张老板"));
		list.performItemClick(null, list.getAdapter().getCount() - 1, 0);
		Intent seller = nextStarted(d);
		assertEquals(ShowPersonInfoActivity.class.getName(), seller.getComponent().getClassName());
		assertEquals("U1001", seller.getStringExtra("Key_UserKey"));
		// A tap on the photo header row is no cell and does nothing.
		list.performItemClick(null, 0, 0);
		assertNull(shadowOf(d).getNextStartedActivity());
		((ViewGroup) d.findViewById(R.id.mainPageViewPager)).getChildAt(0).performClick();
		Intent images = nextStarted(d);
		assertEquals(ImageViewPagerActivity.class.getName(), images.getComponent().getClassName());
		assertEquals(1, images.getStringArrayListExtra("imageList").size());

		d.findViewById(R.id.buttonImage2).performClick();
		Intent share = nextStarted(d);
		assertTrue(share.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class).getStringExtra(Intent.EXTRA_TEXT)
				.endsWith("/weixin/autoview.html?ask=" + key));

		assertEquals(d.getString(R.string.carinfo_button_delete_title), ((android.widget.Button) d.findViewById(R.id.buttonImage3)).getText().toString());
		d.findViewById(R.id.buttonImage3).performClick();
		confirm(d.getString(R.string.dialog_message_deletetip));
		confirm(d.getString(R.string.dialog_message_deletesuccess));
		assertEquals(Activity.RESULT_OK, shadowOf(d).getResultCode());
		assertNull(row("cars", key));
	}

	@Test
	public void otherCompanyCarCallsMessagesAndAsksInspection() throws Exception {
		String key = photoCar("C1002", "U1004", "他司验车测试车");
		login("13800000000");
		CarInfoDetailActivity d = start(CarInfoDetailActivity.class, detail(key, "C1002"));
		waitText(d, "他司验车测试车");

		d.findViewById(R.id.buttonImage1).performClick();
		tapInDialog("赵六 13800000003");
		confirm(d.getString(R.string.callphone_ok));
		Intent call = nextStarted(d);
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:13800000003", call.getDataString());

		d.findViewById(R.id.buttonImage2).performClick();
		confirm(d.getString(R.string.dialog_message_sendautomsg));
		Intent chat = nextStarted(d);
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("U1004", chat.getStringExtra("sendAccount"));
		assertEquals(key, chat.getStringExtra("Key_AutoKey"));

		d.findViewById(R.id.buttonImage4).performClick();
		tapInDialog(d.getString(R.string.carinfo_message_yanchetip));
		typeInDialog("请看发动机");
		tapInDialog(d.getString(R.string.carinfo_message_yanchesuccess));
		assertEquals(2, row("cars", key).getIntValue("statusCheck"));
		assertEquals("请看发动机", row("cars", key).getString("checkRemark"));
	}

	@Test
	public void checkedCarOpensItsReport() throws Exception {
		String key = photoCar("C1002", "U1004", "已验车测试车");
		row("cars", key).put("statusCheck", 1);
		login("13800000000");
		CarInfoDetailActivity d = start(CarInfoDetailActivity.class, detail(key, "C1002"));
		waitText(d, "已验车测试车");
		d.findViewById(R.id.buttonImage4).performClick();
		Intent web = nextStarted(d);
		assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
		assertTrue(web.getStringExtra("Key_LoadUrl").endsWith("/app/autocheckview.html?ask=" + key));
	}

	@Test
	public void ownCarIsEditedFromItsDetail() throws Exception {
		String key = photoCar("C1001", "U1001", "编辑测试车");
		login("13800000000");
		CarInfoDetailActivity d = start(CarInfoDetailActivity.class, detail(key, "C1001"));
		waitText(d, "编辑测试车");
		d.findViewById(R.id.buttonImage1).performClick();
		confirm(d.getString(R.string.carinfo_message_mycar_tip));
		Intent started = nextStarted(d);
		EditReleasedCarActivity edit = launch(started);
		pick(edit, R.string.releasenewcar_carcolor_title, "银色");
		saveAndReturn(edit, edit.getString(R.string.Dialog_MSG_ReleaseNewCar), edit.getString(R.string.dialog_info_savefinish), d, started);
		assertEquals("银色", row("cars", key).getString("color1"));
		waitFor(() -> rowTexts((ListView) d.findViewById(R.id.listView)).contains("银色/黑色"));
	}

	@Test
	public void ownCarIsCopiedToTheSearchHall() throws Exception {
		String key = photoCar("C1001", "U1001", "拷贝测试车");
		login("13800000000");
		CarInfoDetailActivity d = start(CarInfoDetailActivity.class, detail(key, "C1001"));
		waitText(d, "拷贝测试车");
		d.findViewById(R.id.buttonImage4).performClick();
		tapInDialog("车源搜索大厅");
		Intent started = nextStarted(d);
		CopyToAutoSourceActivity copy = launch(started);
		copy.findViewById(R.id.header_RightButton).performClick();
		confirm(copy.getString(R.string.Dialog_MSG_ReleaseNewCar));
		confirm(copy.getString(R.string.dialog_info_savefinish));
		assertEquals(Activity.RESULT_OK, shadowOf(copy).getResultCode());
		int copies = 0;
		for (JSONObject c : server.store.all("cars")) {
			copies += "拷贝测试车".equals(c.getString("autoType")) ? 1 : 0;
		}
		assertEquals(2, copies);
	}
}
