/*
 * Covers the company stock tab (CarManagerActivity) for each state of the user's company
 * membership, and the actions reached from its floating menu. These are releasing a car through
 * its pickers, bumping every car's time, and deleting ticked cars through OperationCarsActivity.
 * Tests seed cars and users into server.store, drive the screens, and pass child results back to
 * the tab with receiveResult. The tab must then reload from the server, so assertions read both
 * the store and the visible rows. The static helper brand builds the parent chain that the
 * car-type picker would return.
 */
package com.briririx.takeauto.app.companystorage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.briririx.takeauto.R;
import com.briririx.takeauto.app.me.AddExistComapnyActivity;
import com.briririx.takeauto.app.me.MyAgentActivity;
import com.briririx.takeauto.bean.BeanCarSourceItem;
import com.briririx.takeauto.bean.BeanCityCodeItem;
import com.briririx.takeauto.database.DBCarTypeOfCommon;
import com.briririx.takeauto.app.me.ReapplyCompanyAuthActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;

/** The stock tab, release, bump all and batch delete. */
public class CompanyStockTest extends StockTestBase {

	@Test
	public void notInCompanyOffersCreateOrJoin() throws Exception {
		// This account belongs to no company. The panel says so, and tapping the logo offers both
		// create and join, with join opening AddExistComapnyActivity.
		login("13800000001");
		CarManagerActivity a = start(CarManagerActivity.class, null);
		assertTrue(texts(a.getWindow().getDecorView()).contains("您还没有加入公司"));
		a.findViewById(R.id.applyingCompanyLogo).performClick();
		assertTrue(dialogTexts().contains(a.getString(R.string.selfpersoninfo_companyauth_create_title)));
		tapInDialog(a.getString(R.string.selfpersoninfo_companyauth_addexist_title));
		assertEquals(AddExistComapnyActivity.class.getName(), nextStarted(a).getComponent().getClassName());
	}

	@Test
	public void refusedCompanyOffersReapply() throws Exception {
		// statusCompany 9 leads to the recreate option, which opens ReapplyCompanyAuthActivity for
		// the stored company key.
		JSONObject u = JSONObject.parseObject("{account:'13800000977',password:'123456',cnName:'赵六',"
				+ "companyKey:'C1001',statusCompany:9,roleKey:'BRO2015100'}");
		server.store.put("users", u);
		login("13800000977");
		CarManagerActivity a = start(CarManagerActivity.class, null);
		a.findViewById(R.id.applyingCompanyLogo).performClick();
		tapInDialog(a.getString(R.string.selfpersoninfo_companyauth_recreate_title));
		android.content.Intent next = nextStarted(a);
		assertEquals(ReapplyCompanyAuthActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("C1001", next.getStringExtra("Key_CompanyKey"));
	}

	@Test
	public void tabShowsStockOnceApprovedWhileOpen() throws Exception {
		// The user starts with statusCompany 0. Changing the store and logging in again while the
		// tab is open, then pausing and resuming, must make the tab show the company's stock and
		// hide the not-registered panel.
		String key = newCar("C1001", "U1001", "审核通过后可见车");
		JSONObject u = JSONObject.parseObject("{account:'13800000976',password:'123456',cnName:'孙八',statusCompany:0}");
		server.store.put("users", u);
		login("13800000976");
		ActivityController<CarManagerActivity> c = Robolectric.buildActivity(CarManagerActivity.class).setup();
		u.put("companyKey", "C1001");
		u.put("statusCompany", 1);
		u.put("roleKey", "BRO2015100");
		login("13800000976");
		c.pause().resume();
		waitText(c.get(), "审核通过后可见车");
		assertEquals(View.GONE, c.get().findViewById(R.id.company_not_register_layout).getVisibility());
		// The back key on the tab raises the quit confirmation instead of finishing at once.
		c.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(dialogTexts().contains(c.get().getString(R.string.quitAlertMessage)));
	}

	@Test
	public void applicantSeesPendingPanel() throws Exception {
		// This account's company is still being verified, so the pending panel stays visible with
		// the company name.
		login("13800000002");
		CarManagerActivity a = start(CarManagerActivity.class, null);
		String shown = texts(a.getWindow().getDecorView());
		assertTrue(shown.contains("顺达汽车贸易"));
		assertTrue(shown.contains("公司正在认证中"));
		assertEquals(View.VISIBLE, a.findViewById(R.id.company_not_register_layout).getVisibility());
		// The logo is the server's thumbnail of the company's 320x160 picture, not the placeholder.
		ImageView logo = (ImageView) a.findViewById(R.id.applyingCompanyLogo);
		// Polls until the logo holds a 144-pixel-wide bitmap. A 320x160 source at the same 2:1
		// ratio gives 144 by 72.
		waitFor(() -> logo.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) logo.getDrawable()).getBitmap().getWidth() == 144);
		assertEquals(72, ((BitmapDrawable) logo.getDrawable()).getBitmap().getHeight());
	}

	@Test
	public void stockListShowsCompanyCarsAndOpensDetail() throws Exception {
		// Tapping a car opens its detail with its key as "jsonKey". The two header buttons open
		// the agented-cars list and MyAgentActivity.
		String key = newCar("C1001", "U1001", "库存列表测试车");
		login("13800000000");
		final CarManagerActivity a = start(CarManagerActivity.class, null);
		waitText(a, "库存列表测试车");
		tapCar((ListView) a.findViewById(R.id.listView), key);
		Intent next = nextStarted(a);
		assertEquals(CarInfoDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(key, next.getStringExtra("jsonKey"));
		a.findViewById(R.id.agentedAuto).performClick();
		assertEquals(MyCompantAgentedCarActivity.class.getName(), nextStarted(a).getComponent().getClassName());
		a.findViewById(R.id.selectAuto).performClick();
		assertEquals(MyAgentActivity.class.getName(), nextStarted(a).getComponent().getClassName());
		// A car deleted from its detail leaves the list.
		CarInfoDetailActivity d = launch(next);
		waitText(d, "库存列表测试车");
		d.findViewById(R.id.buttonImage3).performClick();
		confirm(d.getString(R.string.dialog_message_deletetip));
		confirm(d.getString(R.string.dialog_message_deletesuccess));
		shadowOf(a).receiveResult(next, shadowOf(d).getResultCode(), shadowOf(d).getResultIntent());
		waitFor(() -> !texts(a.getWindow().getDecorView()).contains("库存列表测试车"));
	}

	@Test
	public void stockListLoadsItsSecondPageAndRefreshesFromTheFirst() throws Exception {
		// A separate company with 16 cars, so the first page cannot hold them all. operTime is
		// base + i*1000, making 翻页测试车15 the newest and 翻页测试车0 the oldest, which appears only on
		// the second page.
		server.store.put("companies", JSONObject.parseObject("{key:'C1977',cnName:'翻页车行',status:1,userKey:'U1978'}"));
		server.store.put("users", JSONObject.parseObject("{key:'U1978',account:'13800000979',password:'123456',"
				+ "cnName:'周九',companyKey:'C1977',statusCompany:1,roleKey:'BRO2015900'}"));
		long base = System.currentTimeMillis() - 100000;
		String[] keys = new String[16];
		for (int i = 0; i < 16; i++) {
			keys[i] = newCar("C1977", "U1978", "翻页测试车" + i);
			row("cars", keys[i]).put("operTime", base + i * 1000);
		}
		login("13800000979");
		final CarManagerActivity a = start(CarManagerActivity.class, null);
		final ListView list = (ListView) a.findViewById(R.id.listView);
		waitFor(() -> rows(list).contains("翻页测试车15"));
		assertTrue(!rows(list).contains("翻页测试车0\n"));
		// Selecting the last row and idling the main looper settles the list at its end. Firing
		// SCROLL_STATE_IDLE by hand then makes the scroll listener fetch the next page.
		list.setSelection(list.getAdapter().getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		waitFor(() -> rows(list).contains("翻页测试车0\n"));
		// Header and footer views are subtracted so that only car rows are counted: all 16 once
		// both pages are in.
		assertEquals(16, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());

		// A batch delete from the scrolled list reloads it from page 1.
		a.findViewById(R.id.floatingButton).performClick();
		a.findViewById(R.id.company_delete).performClick();
		Intent intent = nextStarted(a);
		OperationCarsActivity op = launch(intent);
		waitText(op, "翻页测试车15");
		tapCar((ListView) op.findViewById(R.id.listView), keys[15]);
		tapCar((ListView) op.findViewById(R.id.listView), keys[14]);
		op.findViewById(R.id.header_RightButton).performClick();
		confirm(op.getString(R.string.Dialog_MSG_DeleteCarInfo));
		confirm(op.getString(R.string.operationcar_success_tip));
		shadowOf(a).receiveResult(intent, Activity.RESULT_OK, null);
		waitFor(() -> !rows(list).contains("翻页测试车15"));
		assertEquals(14, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
	}

	@Test
	public void stockListIsFilteredWithCountFromServer() throws Exception {
		// The futures car gets type 1. The expected count is taken from the store for C1001 cars
		// of type 1, so the assertion follows whatever the fixtures already hold.
		newCar("C1001", "U1001", "现车筛选测试车");
		String futures = newCar("C1001", "U1001", "期货筛选测试车");
		row("cars", futures).put("type", 1);
		int expected = 0;
		for (JSONObject c : server.store.all("cars")) {
			expected += "C1001".equals(c.getString("companyKey")) && c.getIntValue("type") == 1 ? 1 : 0;
		}
		login("13800000000");
		final CarManagerActivity a = start(CarManagerActivity.class, null);
		waitText(a, "现车筛选测试车");
		// Waits for the pull-to-refresh frame to finish its automatic refresh before opening the
		// filter menu.
		waitFor(() -> !a.pullFrame.isAutoRefresh());
		a.findViewById(R.id.header_LeftButton).performClick();
		View decor = a.getWindow().getDecorView();
		waitFor(() -> texts(decor).matches("(?s).*共\\d+辆车.*"));
		waitText(a, "现车/期货");
		tapListText(decor, "现车/期货");
		waitText(a, "期货\n");
		tapListText(decor, "期货");
		// The menu's count line must be the format string filled with the expected number, so the
		// count comes from the server for the chosen filter.
		waitText(a, String.format(a.getString(R.string.jyhfiltermenu_carnum_tip), expected));
		View ok = find(decor, a.getString(R.string.jyhfiltermenu_button_ok_tilte));
		// Climbs from the OK label to its nearest clickable ancestor, which is the view that takes
		// the tap.
		while (!ok.isClickable()) {
			ok = (View) ok.getParent();
		}
		ok.performClick();
		waitFor(() -> !texts(a.getWindow().getDecorView()).contains("现车筛选测试车"));
		assertTrue(texts(a.getWindow().getDecorView()).contains("期货筛选测试车"));
	}

	@Test
	public void bumpAllPutsCompanyCarsFirst() throws Exception {
		// operTime 1000 makes the car clearly older than the bump. After it, the car's time is at
		// least before, while A1005 still has an older time.
		String key = newCar("C1001", "U1001", "置顶测试车");
		row("cars", key).put("operTime", 1000L);
		login("13800000000");
		final CarManagerActivity a = start(CarManagerActivity.class, null);
		long before = System.currentTimeMillis();
		a.findViewById(R.id.floatingButton).performClick();
		a.findViewById(R.id.company_top).performClick();
		confirm(a.getString(R.string.Dialog_MSG_RefreshTime));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return dialogTexts().contains(a.getString(R.string.refresh_success_tip));
			}
		});
		assertTrue(row("cars", key).getLongValue("operTime") >= before);
		assertTrue(row("cars", "A1005").getLongValue("operTime") < before);
		// Once the bump is confirmed, the floating menu is hidden.
		assertEquals(View.GONE, a.findViewById(R.id.maycompany_menu).getVisibility());
	}

	@Test
	public void batchDeleteRemovesTickedCars() throws Exception {
		// Two cars are ticked in OperationCarsActivity, opened with Key_OperationType 1. Both rows
		// leave the store, and the tab drops every "批量删除" name once RESULT_OK is passed back.
		final String k1 = newCar("C1001", "U1001", "批量删除一");
		final String k2 = newCar("C1001", "U1001", "批量删除二");
		login("13800000000");
		final CarManagerActivity a = start(CarManagerActivity.class, null);
		waitText(a, "批量删除二");
		a.findViewById(R.id.floatingButton).performClick();
		a.findViewById(R.id.company_delete).performClick();
		Intent intent = nextStarted(a);
		assertEquals(1, intent.getIntExtra("Key_OperationType", 0));
		final OperationCarsActivity op = launch(intent);
		waitText(op, "批量删除一");
		ListView list = (ListView) op.findViewById(R.id.listView);
		tapCar(list, k1);
		tapCar(list, k2);
		op.findViewById(R.id.header_RightButton).performClick();
		confirm(op.getString(R.string.Dialog_MSG_DeleteCarInfo));
		confirm(op.getString(R.string.operationcar_success_tip));
		assertEquals(Activity.RESULT_OK, shadowOf(op).getResultCode());
		assertNull(row("cars", k1));
		assertNull(row("cars", k2));
		shadowOf(a).receiveResult(intent, Activity.RESULT_OK, null);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !texts(a.getWindow().getDecorView()).contains("批量删除");
			}
		});
	}

	@Test
	public void releaseNewCarThroughPickers() throws Exception {
		login("13800000000");
		final CarManagerActivity a = start(CarManagerActivity.class, null);
		a.findViewById(R.id.floatingButton).performClick();
		a.findViewById(R.id.company_release).performClick();
		Intent started = nextStarted(a);
		ReleaseNewCarActivity r = launch(started);
		// A required cell left empty is refused before anything is posted.
		r.findViewById(R.id.header_RightButton).performClick();
		confirm(r.getString(R.string.Dialog_MSG_ReleaseNewCar));
		assertTrue(dialogTexts().contains(r.getString(R.string.releasenewcar_carsource_title) + r.getString(R.string.releasenewcar_info_isempty_tip)));

		BeanCarSourceItem source = new BeanCarSourceItem();
		source.setKey("SRC2");
		source.setCnName("美规");
		source.setSupplyTypeArea(2);
		// Source SRC2 with supply area 2 lets the price be typed straight into a dialog (68.5). A
		// source with area 1 leads to the price-type screen instead, as the next test shows.
		pick(r, R.string.releasenewcar_carsource_title, source);
		tapRow((ListView) r.findViewById(R.id.listView), r.getString(R.string.releasenewcar_cartype_title));
		tapInDialog(r.getString(R.string.releasenewcar_cartype_xianchetitle));
		pick(r, R.string.releasenewcar_carbrand_title, brand("2015款 X5 发布测试版", "B020201", "B0202", "B02"));
		pick(r, R.string.releasenewcar_carcolor_title, "白色");
		pick(r, R.string.releasenewcar_carinteriorcolor_title, "红色");
		tapRow((ListView) r.findViewById(R.id.listView), r.getString(R.string.releasenewcar_price_title));
		typeInDialog("68.5");
		// The photo list mixes a server URL with a local file holding car1.png's bytes. The local
		// file must be uploaded on release, ending up under the server's /img/ path with identical
		// bytes.
		File local = File.createTempFile("car", ".png");
		Files.write(local.toPath(), server.store.images.get("car1.png"));
		pick(r, R.string.releasenewcar_carphoto_title, new ArrayList<String>(Arrays.asList(
				server.getBaseUrl() + "/img/car2.png", "file://" + local.getAbsolutePath())));

		tapRow((ListView) r.findViewById(R.id.listView), r.getString(R.string.releasenewcar_carmemo_title));
		Intent memo = nextStarted(r);
		// The memo cell opens ReleaseNewCarDetailsEditActivity titled "详细描述". The text saved there
		// becomes the car's remark.
		ReleaseNewCarDetailsEditActivity editor = launch(memo);
		assertEquals("详细描述", ((android.widget.TextView) editor.findViewById(R.id.header_txtTitle)).getText().toString());
		((EditText) editor.findViewById(R.id.AgentEditDetailsContent)).setText("外高桥现车 可验车");
		saveAndReturn(editor, editor.getString(R.string.Dialog_MSG_AgentEdit), null, r, memo);

		tapRow((ListView) r.findViewById(R.id.listView), r.getString(R.string.releasenewcar_carvim_title));
		Intent vinIntent = nextStarted(r);
		ReleaseNewCarVIMActivity vin = launch(vinIntent);
		((EditText) vin.findViewById(R.id.release_car_vim)).setText("5UXKR0C58F0P99001");
		saveAndReturn(vin, vin.getString(R.string.ReleaseNewCar_VIM), null, r, vinIntent);

		r.findViewById(R.id.header_RightButton).performClick();
		confirm(r.getString(R.string.Dialog_MSG_ReleaseNewCar));
		confirm(r.getString(R.string.releasenewcar_release_success_message));
		assertEquals(Activity.RESULT_OK, shadowOf(r).getResultCode());
		// The new car is found by its VIN. It must carry the model name, the remark, the user's
		// company, a price of 68.5 and both photos in their given order.
		JSONObject car = null;
		for (JSONObject c : server.store.all("cars")) {
			car = "5UXKR0C58F0P99001".equals(c.getString("vin")) ? c : car;
		}
		assertEquals("2015款 X5 发布测试版", car.getString("autoType"));
		assertEquals("外高桥现车 可验车", car.getString("remark"));
		assertEquals("C1001", car.getString("companyKey"));
		assertEquals(68.5, car.getDoubleValue("priceRel"), 0.001);
		assertEquals(2, car.getJSONArray("imgUrlList").size());
		String sent = car.getJSONArray("imgUrlList").getJSONObject(1).getString("imgUrl");
		assertTrue(sent.startsWith(server.getBaseUrl() + "/img/"));
		assertTrue(Arrays.equals(server.store.images.get("car1.png"), server.store.images.get(sent.substring(sent.lastIndexOf('/') + 1))));

		// Passing RESULT_OK back to the tab reloads it, so the new model name appears.
		shadowOf(a).receiveResult(started, Activity.RESULT_OK, null);
		waitText(a, "2015款 X5 发布测试版");
	}

	@Test
	public void homeMarketPriceIsTypedThroughPriceTypeScreen() throws Exception {
		// Source SRC1 with area 1, plus a zone of 310100. Tapping price opens
		// PriceTypeEditActivity, and its buttonYouhui with 3 returns a price shown as
		// price_down_text formatted with the double 3.0.
		login("13800000000");
		ReleaseNewCarActivity r = start(ReleaseNewCarActivity.class, new Intent().putExtra("Key_IsFromAgented", false));
		BeanCarSourceItem source = new BeanCarSourceItem();
		source.setKey("SRC1");
		source.setCnName("中规");
		source.setSupplyTypeArea(1);
		pick(r, R.string.releasenewcar_carsource_title, source);
		pick(r, R.string.releasenewcar_carbrand_title, brand("2015款 320Li 价格测试", "B020101", "B0201", "B02"));
		BeanCityCodeItem city = new BeanCityCodeItem();
		city.setKey("310100");
		city.setCnName("上海市");
		pick(r, R.string.releasenewcar_carzone_title, city);
		ListView list = (ListView) r.findViewById(R.id.listView);
		tapRow(list, r.getString(R.string.releasenewcar_price_title));
		Intent started = nextStarted(r);
		PriceTypeEditActivity price = launch(started);
		price.findViewById(R.id.buttonYouhui).performClick();
		((EditText) price.findViewById(R.id.editText)).setText("3");
		price.findViewById(R.id.buttonOK).performClick();
		shadowOf(r).receiveResult(started, shadowOf(price).getResultCode(), shadowOf(price).getResultIntent());
		assertTrue(rows(list).contains(String.format(r.getString(R.string.price_down_text), 3.0)));
		assertTrue(rows(list).contains("上海市"));
	}

	@Test
	public void defaultImagesOfTheSeriesArePicked() throws Exception {
		login("13800000000");
		// The series B020201 has two default pictures. Ticking the second returns only car2.png
		// under Key_ResultList, and the volume key leaves the screen open.
		DefaultImgActivity pics = start(DefaultImgActivity.class, new Intent().putExtra("Key_AutoType3Key", "B020201"));
		ListView list = (ListView) pics.findViewById(R.id.listView);
		waitFor(() -> list.getChildCount() == 2);
		list.getChildAt(1).findViewById(R.id.cb_op).performClick();
		pics.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		assertTrue(!pics.isFinishing());
		pics.findViewById(R.id.header_RightButton).performClick();
		assertEquals(Arrays.asList(server.getBaseUrl() + "/img/car2.png"),
				shadowOf(pics).getResultIntent().getStringArrayListExtra("Key_ResultList"));
	}

	@Test
	public void releasedVinWithoutPhotosIsQueried() throws Exception {
		// Checking A1001's existing VIN as an add (Key_IsUpdate 1) reports that it is already
		// published and keeps the screen open.
		login("13800000000");
		ReleaseNewCarVIMActivity vin = start(ReleaseNewCarVIMActivity.class, new Intent()
				.putExtra("Key_IsUpdate", 1).putExtra("Key_AutoType3Key", "B020201"));
		((EditText) vin.findViewById(R.id.release_car_vim)).setText(row("cars", "A1001").getString("vin"));
		vin.findViewById(R.id.header_RightButton).performClick();
		confirm(vin.getString(R.string.ReleaseNewCar_VIM));
		waitFor(() -> dialogTexts().contains("该车架号已发布"));
		assertTrue(!vin.isFinishing());
	}

	/** A model as the car-type picker returns it: the model under its year, series and brand. */
	static DBCarTypeOfCommon brand(String name, String... parents) {
		// Builds the chain from the named model upward. Each key becomes the previous item's
		// parent: brand("X", "B020201", "B0202", "B02") gives X, then B020201, then B0202, then
		// B02. The returned model has a name but no key.
		DBCarTypeOfCommon item = new DBCarTypeOfCommon();
		item.setCnName(name);
		DBCarTypeOfCommon child = item;
		for (String key : parents) {
			DBCarTypeOfCommon parent = new DBCarTypeOfCommon();
			parent.setKey(key);
			child.setParentItem(parent);
			child = parent;
		}
		return item;
	}
}
