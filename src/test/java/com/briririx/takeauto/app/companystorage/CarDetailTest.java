/*
 * Drives the car detail screens end to end against the test server's store. Each test seeds rows
 * such as cars, agents and users, logs an account in, opens a screen, and taps buttons, dialog
 * entries and list rows. It then checks the intents that were started and the rows the server now
 * holds. Several tests change a stored row in place through row(...).put before they open a
 * screen, so that screen reads the changed data on its first load. Results between screens are
 * handed back by the test itself: by saveAndReturn, or by receiveResult on the caller's shadow.
 */
package com.briririx.takeauto.app.companystorage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.briririx.takeauto.R;
import com.briririx.takeauto.app.chat.ChatActivity;
import com.briririx.takeauto.app.main.LoginActivity;
import com.briririx.takeauto.app.me.CarInfoDetailFromMyAgentedActivity;
import com.briririx.takeauto.app.me.MyFavoritesActivity;
import com.briririx.takeauto.app.me.ShowPersonInfoActivity;
import com.briririx.takeauto.bean.BeanCityCodeItem;

import cn.fendatra.midlibrary.CommonBase;
import com.briririx.takeauto.app.others.WebViewActivity;
import com.briririx.takeauto.tools.ImageViewPagerActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The car detail screens and what they lead to. */
public class CarDetailTest extends StockTestBase {

	/**
	 * jsonKey carries the car's key and Key_CompanyKey the company that owns it; detail(key,
	 * "C1002") opens another company's car for the C1001 account.
	 */
	static Intent detail(String key, String companyKey) {
		return new Intent(RuntimeEnvironment.getApplication(), CarInfoDetailActivity.class)
				.putExtra("jsonKey", key).putExtra("Key_CompanyKey", companyKey);
	}

	/** Logs the account in and opens the car's detail, once it shows the title. */
	static CarInfoDetailActivity openDetail(String account, String key, String companyKey, String title) throws Exception {
		login(account);
		CarInfoDetailActivity d = start(CarInfoDetailActivity.class, detail(key, companyKey));
		// Returns only once the title text is on screen, so the caller's asserts run against the
		// loaded car and not an empty list.
		waitText(d, title);
		return d;
	}

	/** A car with a VIN and one photo. */
	static String photoCar(String companyKey, String userKey, String autoType) {
		// Starts from a plain car made by newCar, then edits its stored row in place, so the VIN
		// and the photo exist before any screen reads the car.
		String key = newCar(companyKey, userKey, autoType);
		// The VIN embeds the key: key K7 gives WDC0000000K7, so each test can find its own car's
		// VIN text among the rows.
		row("cars", key).put("vin", "WDC0000000" + key);
		// A single photo entry served by the test server; the image viewer check later expects
		// exactly one URL in imageList.
		row("cars", key).put("imgUrlList", JSONObject.parseArray("[{imgUrl:'" + server.getBaseUrl() + "/img/car1.png'}]"));
		return key;
	}

	@Test
	public void ownCarShowsItsCellsAndIsDeleted() throws Exception {
		// The car belongs to C1001, the company of the account logged in here, so the detail
		// offers the owner's actions.
		String key = photoCar("C1001", "U1001", "详情删除测试车");
		CarInfoDetailActivity d = openDetail("13800000000", key, "C1001", "详情删除测试车");
		android.widget.ListView list = (android.widget.ListView) d.findViewById(R.id.listView);
		String shown = rows(list);
		// The colour cell joins the exterior and interior colours with a slash. The edit test
		// confirms this: changing only the first colour to 银色 shows 银色/黑色.
		assertTrue(shown.contains("白色/黑色"));
		assertTrue(shown.contains("WDC0000000" + key));
		assertTrue(shown.contains("张老板"));
		// The last adapter position is the seller cell. Clicking it opens the seller's profile
		// with that user's key.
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
		// What starts is a chooser; the real share intent sits in EXTRA_INTENT, and its text ends
		// with the public view page for this car's key.
		Intent share = nextStarted(d);
		assertTrue(share.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class).getStringExtra(Intent.EXTRA_TEXT)
				.endsWith("/weixin/autoview.html?ask=" + key));

		// buttonImage3 depends on ownership. On an own car it is delete, as asserted here; on
		// another company's car it opens the agent application, as in
		// applyAsAgentPostsZoneAndLocationAndListsTheAgent.
		assertEquals(d.getString(R.string.carinfo_button_delete_title), ((android.widget.Button) d.findViewById(R.id.buttonImage3)).getText().toString());
		d.findViewById(R.id.buttonImage3).performClick();
		// The first confirm answers the delete question and the second dismisses the success
		// notice. After that the row is gone, and RESULT_OK tells the opening list to reload.
		confirm(d.getString(R.string.dialog_message_deletetip));
		confirm(d.getString(R.string.dialog_message_deletesuccess));
		assertEquals(Activity.RESULT_OK, shadowOf(d).getResultCode());
		assertNull(row("cars", key));
	}

	@Test
	public void otherCompanyCarCallsMessagesAndAsksInspection() throws Exception {
		// Another company's car, C1002 with seller U1004, seen by the C1001 account; here the
		// buttons call, message, apply as agent and ask for inspection.
		String key = photoCar("C1002", "U1004", "他司验车测试车");
		CarInfoDetailActivity d = openDetail("13800000000", key, "C1002", "他司验车测试车");

		d.findViewById(R.id.buttonImage1).performClick();
		// The call button lists the seller's contacts. Picking the entry and confirming starts
		// ACTION_CALL with that number as a tel: URI.
		tapInDialog("赵六 13800000003");
		confirm(d.getString(R.string.callphone_ok));
		Intent call = nextStarted(d);
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:13800000003", call.getDataString());

		d.findViewById(R.id.buttonImage2).performClick();
		confirm(d.getString(R.string.dialog_message_sendautomsg));
		// On a foreign car buttonImage2 opens a chat instead of sharing; the intent carries the
		// seller as sendAccount and this car in Key_AutoKey.
		Intent chat = nextStarted(d);
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("U1004", chat.getStringExtra("sendAccount"));
		assertEquals(key, chat.getStringExtra("Key_AutoKey"));

		d.findViewById(R.id.buttonImage4).performClick();
		// The inspection request runs through three dialogs: the request confirmation, the remark
		// entry and the success notice. The server then holds statusCheck 2 and the typed remark.
		tapInDialog(d.getString(R.string.carinfo_message_yanchetip));
		typeInDialog("请看发动机");
		tapInDialog(d.getString(R.string.carinfo_message_yanchesuccess));
		assertEquals(2, row("cars", key).getIntValue("statusCheck"));
		assertEquals("请看发动机", row("cars", key).getString("checkRemark"));
	}

	@Test
	public void checkedCarOpensItsReport() throws Exception {
		String key = photoCar("C1002", "U1004", "已验车测试车");
		// With statusCheck 1 on the row, buttonImage4 no longer asks for an inspection; it opens
		// the report page for this key.
		row("cars", key).put("statusCheck", 1);
		CarInfoDetailActivity d = openDetail("13800000000", key, "C1002", "已验车测试车");
		d.findViewById(R.id.buttonImage4).performClick();
		Intent web = nextStarted(d);
		assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
		assertTrue(web.getStringExtra("Key_LoadUrl").endsWith("/app/autocheckview.html?ask=" + key));
	}

	@Test
	public void ownCarIsEditedFromItsDetail() throws Exception {
		String key = photoCar("C1001", "U1001", "编辑测试车");
		CarInfoDetailActivity d = openDetail("13800000000", key, "C1001", "编辑测试车");
		// On an own car buttonImage1 edits after a confirm, where on a foreign car it calls.
		d.findViewById(R.id.buttonImage1).performClick();
		confirm(d.getString(R.string.carinfo_message_mycar_tip));
		Intent started = nextStarted(d);
		EditReleasedCarActivity edit = launch(started);
		// A price that is no number is refused.
		tapRow((ListView) edit.findViewById(R.id.listView), edit.getString(R.string.releasenewcar_price_title));
		typeInDialog("abc");
		confirm(edit.getString(R.string.alert_exception_numberformat));
		pick(edit, R.string.releasenewcar_carcolor_title, "银色");
		// The two strings are the save question and the success notice. Passing d and started lets
		// the detail receive the editor's result.
		saveAndReturn(edit, edit.getString(R.string.Dialog_MSG_ReleaseNewCar), edit.getString(R.string.dialog_info_savefinish), d, started);
		assertEquals("银色", row("cars", key).getString("color1"));
		// The detail refreshes after the result arrives, so the list is polled. Only color1
		// changed, so color2 still reads 黑色.
		waitFor(() -> rows((ListView) d.findViewById(R.id.listView)).contains("银色/黑色"));
	}

	@Test
	public void ownCarIsCopiedToTheSearchHall() throws Exception {
		// A car from newCar alone, with no VIN or photo set, is enough for copying.
		String key = newCar("C1001", "U1001", "拷贝测试车");
		CarInfoDetailActivity d = openDetail("13800000000", key, "C1001", "拷贝测试车");
		d.findViewById(R.id.buttonImage4).performClick();
		// The copy dialog offers two targets: the search hall, used here, and the personal
		// library, used in the next test.
		tapInDialog("车源搜索大厅");
		Intent started = nextStarted(d);
		CopyToAutoSourceActivity copy = launch(started);
		// The copy is a new car: its VIN is checked as an add, with or without a VIN yet.
		tapRow((ListView) copy.findViewById(R.id.listView), copy.getString(R.string.releasenewcar_carvim_title));
		assertEquals(1, nextStarted(copy).getIntExtra("Key_IsUpdate", 0));
		copy.findViewById(R.id.header_RightButton).performClick();
		confirm(copy.getString(R.string.Dialog_MSG_ReleaseNewCar));
		confirm(copy.getString(R.string.dialog_info_savefinish));
		assertEquals(Activity.RESULT_OK, shadowOf(copy).getResultCode());
		// The original row and its copy share this autoType, so the count is 2. A copy that
		// replaced the original would leave 1.
		int copies = 0;
		for (JSONObject c : server.store.all("cars")) {
			copies += "拷贝测试车".equals(c.getString("autoType")) ? 1 : 0;
		}
		assertEquals(2, copies);
	}

	@Test
	public void ownCarIsCopiedToThePersonalLibraryWithANewVin() throws Exception {
		String key = newCar("C1001", "U1001", "拷贝到车源库测试车");
		CarInfoDetailActivity d = openDetail("13800000000", key, "C1001", "拷贝到车源库测试车");
		d.findViewById(R.id.buttonImage4).performClick();
		tapInDialog("查询版车源库");
		// The personal library copy is saved to personCars, not to cars, and it needs a VIN of its
		// own.
		CopyToAutoShowActivity copy = launch(nextStarted(d));
		// A price that is no number is refused.
		tapRow((ListView) copy.findViewById(R.id.listView), copy.getString(R.string.releasenewcar_price_title));
		typeInDialog("abc");
		confirm(copy.getString(R.string.alert_exception_numberformat));
		tapRow((ListView) copy.findViewById(R.id.listView), copy.getString(R.string.releasenewcar_carvim_title));
		Intent vinIntent = nextStarted(copy);
		EditAgentedCarVIMActivity vin = launch(vinIntent);
		((android.widget.EditText) vin.findViewById(R.id.release_car_vim)).setText("LSVAU2180F2000001");
		// The VIN editor shows no success notice, hence null. Its result carries the typed VIN
		// back into the copy form before the copy is saved.
		saveAndReturn(vin, vin.getString(R.string.ReleaseNewCar_VIM), null, copy, vinIntent);
		copy.findViewById(R.id.header_RightButton).performClick();
		confirm(copy.getString(R.string.Dialog_MSG_ReleaseNewCar));
		confirm(copy.getString(R.string.dialog_info_savefinish));
		// The loop keeps the last matching personCars row. If none matches, made stays null and
		// the next line fails with a NullPointerException.
		JSONObject made = null;
		for (JSONObject c : server.store.all("personCars")) {
			made = "拷贝到车源库测试车".equals(c.getString("autoType")) ? c : made;
		}
		assertEquals("LSVAU2180F2000001", made.getString("vin"));
		// The copy is owned by the account that made it, U1001, whatever the source car's owner.
		assertEquals("U1001", made.getString("userKey"));
	}

	@Test
	public void personalLibraryCarIsEditedThroughItsOwnUpdate() throws Exception {
		// The car is seeded straight into personCars, so only the personal library's own update
		// can change it.
		JSONObject car = JSONObject.parseObject("{userKey:'U1001',companyKey:'C1001',supplyTypeKey:'SRC2',type:0,"
				+ "autoType:'车源库编辑测试车',autoType1Key:'B02',autoType2Key:'B0202',autoType3Key:'B020201',"
				+ "priceType:4,priceRel:60,color1:'白色',color2:'黑色',operTime:" + System.currentTimeMillis() + "}");
		// put returns the stored object with the key the store assigned, which is the key the
		// detail is opened with.
		String key = server.store.put("personCars", car).getString("key");
		login("13800000000");
		// The personal library detail takes only jsonKey; no company key is passed.
		CarInfoDetailFromMyAgentedActivity d = start(CarInfoDetailFromMyAgentedActivity.class, new Intent().putExtra("jsonKey", key));
		waitText(d, "车源库编辑测试车");
		d.findViewById(R.id.buttonImage1).performClick();
		confirm(d.getString(R.string.carinfo_message_mycar_tip));
		Intent started = nextStarted(d);
		EditReleasedCarActivity edit = launch(started);
		pick(edit, R.string.releasenewcar_carcolor_title, "红色");
		saveAndReturn(edit, edit.getString(R.string.Dialog_MSG_ReleaseNewCar), edit.getString(R.string.dialog_info_savefinish), d, started);
		// Checked on personCars: an edit sent to the company car table would leave this row's
		// colour unchanged.
		assertEquals("红色", row("personCars", key).getString("color1"));
	}

	@Test
	public void otherCompanyCarIsFavouriteAndBack() throws Exception {
		String key = photoCar("C1002", "U1004", "收藏测试车");
		CarInfoDetailActivity d = openDetail("13800000000", key, "C1002", "收藏测试车");
		// The header button toggles the favourite. This first tap adds it, and the tap further
		// down removes it; each tap has a question and a success dialog.
		d.findViewById(R.id.header_RightButton).performClick();
		confirm(d.getString(R.string.dialog_message_favoritestip));
		confirm(d.getString(R.string.dialog_message_favoritessuccess));
		MyFavoritesActivity fav = start(MyFavoritesActivity.class, null);
		// A freshly started favourites screen; its car tab is found by its label text, and the
		// car's title must then appear in it.
		find(fav.getWindow().getDecorView(), fav.getString(R.string.myfavorities_button_car_title)).performClick();
		waitText(fav, "收藏测试车");

		d.findViewById(R.id.header_RightButton).performClick();
		confirm(d.getString(R.string.dialog_message_deletefavoritestip));
		confirm(d.getString(R.string.dialog_message_deletefavoritessuccess));
		// No favourite may still point at this car; an empty favourites table passes too.
		for (JSONObject f : server.store.all("favourites")) {
			assertTrue(!key.equals(f.getString("targetKey")));
		}
	}

	@Test
	public void applyAsAgentPostsZoneAndLocationAndListsTheAgent() throws Exception {
		String key = photoCar("C1002", "U1004", "代理申请测试车");
		// Supply type SRC1 and a location are seeded so that the agent form starts filled with 深圳,
		// which the polling below waits for.
		row("cars", key).put("supplyTypeKey", "SRC1");
		row("cars", key).put("location", "深圳");
		CarInfoDetailActivity d = openDetail("13800000000", key, "C1002", "代理申请测试车");
		// On a foreign car buttonImage3 opens the agent application after the confirm.
		d.findViewById(R.id.buttonImage3).performClick();
		confirm(d.getString(R.string.carinfo_message_mycar_tip));
		Intent started = nextStarted(d);
		EditAgentCarActivity agent = launch(started);
		ListView list = (ListView) agent.findViewById(R.id.listView);
		waitFor(() -> rows(list).contains("深圳"));
		// The filled-in location is overwritten by typing 苏州. The zone is picked on its own as a
		// city bean with key 440300.
		tapRow(list, agent.getString(R.string.releasenewcar_carlocation_title));
		typeInDialog("苏州");
		BeanCityCodeItem city = new BeanCityCodeItem();
		city.setKey("440300");
		city.setCnName("深圳市");
		pick(agent, R.string.releasenewcar_carzone_title, city);
		saveAndReturn(agent, agent.getString(R.string.carinfo_message_daili_release), agent.getString(R.string.dialog_info_savefinish), d, started);
		assertEquals(Activity.RESULT_OK, shadowOf(agent).getResultCode());
		JSONObject made = null;
		// Like the copy test, this keeps the last agent row for this car; made is null if the
		// application was not stored.
		for (JSONObject a : server.store.all("agents")) {
			made = key.equals(a.getString("supplyKey")) ? a : made;
		}
		// companyKey is the applicant's company, C1001, not the car's C1002.
		assertEquals("C1001", made.getString("companyKey"));
		assertEquals("苏州", made.getString("location"));
		assertEquals("440300", made.getString("zoneKey"));

		// The owner sees the agent count and, from the header row, the agent.
		CarInfoDetailActivity own = openDetail("13800000003", key, "C1002", "代理申请测试车");
		ListView ownList = (ListView) own.findViewById(R.id.listView);
		assertTrue(rows(ownList).contains(own.getString(R.string.carmanager_dailinum_title) + "1"));
		// The click position is offset by the list's header views. The row it hits opens the agent
		// list, which then shows the applicant.
		ownList.performItemClick(null, ownList.getHeaderViewsCount() + 1, 0);
		AgentListActivity agents = launch(nextStarted(own));
		waitText(agents, "张老板");
	}

	@Test
	public void agentedCarsListLosesACarDeletedFromItsDetail() throws Exception {
		String key = photoCar("C1002", "U1004", "被代理测试车");
		// An agent row links C1001 to this car, so the owner's agented-cars list shows it.
		server.store.put("agents", JSONObject.parseObject("{supplyKey:'" + key + "',userKey:'U1001',companyKey:'C1001',priceType:4,priceRel:99}"));
		login("13800000003");
		MyCompantAgentedCarActivity a = start(MyCompantAgentedCarActivity.class, null);
		waitText(a, "被代理测试车");
		tapCar((ListView) a.findViewById(R.id.listView), key);
		Intent started = nextStarted(a);
		CarInfoDetailActivity d = launch(started);
		waitText(d, "被代理测试车");
		d.findViewById(R.id.buttonImage3).performClick();
		confirm(d.getString(R.string.dialog_message_deletetip));
		confirm(d.getString(R.string.dialog_message_deletesuccess));
		// Robolectric does not pass results between activities by itself, so the detail's result
		// is handed to the list here. The list must then drop the deleted car.
		shadowOf(a).receiveResult(started, shadowOf(d).getResultCode(), shadowOf(d).getResultIntent());
		waitFor(() -> !texts(a.getWindow().getDecorView()).contains("被代理测试车"));
	}

	@Test
	public void companyPageIsFavouriteAndMasterCannotQuit() throws Exception {
		login("13800000000");
		// Opens another company's page, C1002, for the C1001 account.
		MyCompanyActivity other = start(MyCompanyActivity.class, new Intent().putExtra("Key_CompanyKey", "C1002"));
		waitText(other, "恒通汽车");
		waitText(other, "赵六");
		other.findViewById(R.id.scrollview_photo).performClick();
		assertEquals(ImageViewPagerActivity.class.getName(), nextStarted(other).getComponent().getClassName());
		View staff = find(other.getWindow().getDecorView(), "赵六");
		// The staff name text is not clickable itself. Climbing the parents finds the clickable
		// row that owns the name.
		while (!staff.isClickable()) {
			staff = (View) staff.getParent();
		}
		staff.performClick();
		Intent person = nextStarted(other);
		assertEquals("U1004", person.getStringExtra("Key_UserKey"));
		// The default is true, so false proves the page sent the extra: a profile opened from a
		// company page gets a header that cannot be clicked.
		assertEquals(false, person.getBooleanExtra("Key_IsAllowClickHeader", true));
		other.findViewById(R.id.header_RightButton).performClick();
		confirm(other.getString(R.string.dialog_message_favoritestip));
		confirm(other.getString(R.string.dialog_message_favoritessuccess));
		other.findViewById(R.id.header_RightButton).performClick();
		confirm(other.getString(R.string.dialog_message_deletefavoritestip));
		confirm(other.getString(R.string.dialog_message_deletefavoritessuccess));

		// With no company key the page opens the logged-in user's own company.
		MyCompanyActivity own = start(MyCompanyActivity.class, null);
		waitText(own, "顺达汽车贸易");
		own.findViewById(R.id.header_RightButton).performClick();
		// The master's quit attempt only shows a refusal, and statusCompany stays 1.
		tapInDialog(own.getString(R.string.dialog_message_cannotExitCompany));
		assertEquals(1, row("users", "U1001").getIntValue("statusCompany"));
	}

	@Test
	public void employeeQuitsCompanyAndIsLoggedOut() throws Exception {
		// An extra employee of C1001, added straight to users so the master's own row is never
		// touched.
		server.store.put("users", JSONObject.parseObject("{key:'U1977',account:'13800000978',password:'123456',"
				+ "cnName:'钱七',companyKey:'C1001',statusCompany:1,roleKey:'BRO2015100'}"));
		login("13800000978");
		MyCompanyActivity own = start(MyCompanyActivity.class, null);
		waitText(own, "顺达汽车贸易");
		own.findViewById(R.id.header_RightButton).performClick();
		// Two confirms, the quit question and the success notice. The app then opens login, the
		// server sets statusCompany to 0, and the saved password preference reads back as an empty
		// string.
		confirm(own.getString(R.string.Dialog_MSG_exitCompany));
		confirm(own.getString(R.string.dialog_message_exitCompany));
		assertEquals(LoginActivity.class.getName(), nextStarted(own).getComponent().getClassName());
		assertEquals(0, row("users", "U1977").getIntValue("statusCompany"));
		assertEquals("", CommonBase.getValueStringInPrefences(own, "App_UserPassword_Key"));
	}

	@Test
	public void searchDetailShowsRelatedCarsAndOpensOne() throws Exception {
		// Two cars of the same company, so the second one is listed as related to the first.
		String k1 = photoCar("C1002", "U1004", "搜索详情测试车");
		String k2 = photoCar("C1002", "U1004", "相关推荐测试车");
		login("13800000000");
		MyCarInfoDetailsActivity d = start(MyCarInfoDetailsActivity.class, new Intent()
				.putExtra("jsonKey", k1).putExtra("Key_CompanyKey", "C1002"));
		ListView list = (ListView) d.findViewById(R.id.listView);
		waitFor(() -> rows(list).contains("相关推荐测试车"));
		assertTrue(rows(list).contains("搜索详情测试车"));
		assertTrue(rows(list).contains("WDC0000000" + k1));
		// Taps on the header and the related-cars footer are no cells and do nothing.
		list.performItemClick(null, 0, 0);
		list.performItemClick(null, list.getAdapter().getCount() - 1, 0);
		((ViewGroup) d.findViewById(R.id.layout_footview)).getChildAt(0).performClick();
		waitFor(() -> rows(list).contains("WDC0000000" + k2));
	}
}
