/*
 * Starts screens directly with the intent extras they read and drives each one end to end against
 * the test server. Each test logs in, seeds rows into server.store, starts the screen and waits
 * for its data to show, then presses buttons or dialog OK buttons. Finally it checks the next
 * started intent, the screen's result, or the rows the server stored. The helpers at the top wait
 * for dialog text or finishing, and pick the last matching row of a table.
 */
package com.briririx.takeauto.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.fendatra.midlibrary.widget.filter.JYHFilterMenuItem;
import cn.fendatra.midlibrary.widget.gesturelockview.GestureLockViewGroup;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.briririx.takeauto.AppTest;
import com.briririx.takeauto.R;
import com.briririx.takeauto.app.chat.ChatAgentDetailsActivity;
import com.briririx.takeauto.app.common.CarPhotoActivity;
import com.briririx.takeauto.app.companystorage.CarSaledInfoDetails;
import com.briririx.takeauto.app.me.CellCompanyHeader;
import com.briririx.takeauto.app.me.CheckIsMasterActivity;
import com.briririx.takeauto.app.me.CompanyInfoViewActivity_Tab;
import com.briririx.takeauto.app.me.CompanyViewActivity;
import com.briririx.takeauto.app.me.EditMyAgentedActivity;
import com.briririx.takeauto.app.me.ReleaseFromMyAgentedActivity;
import com.briririx.takeauto.app.me.RemoveAdminActivity;
import com.briririx.takeauto.app.me.ShowAgentWithWebViewActivity;
import com.briririx.takeauto.app.me.UnUserPersonInfoActivity;
import com.briririx.takeauto.app.others.CustomDesignActivity;
import com.briririx.takeauto.app.others.OthersActivity;
import com.briririx.takeauto.app.others.ServiceInformationCircleItemDetails;
import com.briririx.takeauto.app.others.WebViewActivity;
import com.briririx.takeauto.app.searchcar.SearchCarDetailsActivity;
import com.briririx.takeauto.app.searchcar.SearchCarEditActivity;
import com.briririx.takeauto.app.searchcar.SearchCarResultActivity;
import com.briririx.takeauto.app.searchcar.SearchCarResultFromButton;
import com.briririx.takeauto.app.searchcar.ServiceInformationCircleResultActivity;
import com.briririx.takeauto.bean.BeanCompanyEO;
import com.briririx.takeauto.bean.BeanUserEO;
import com.briririx.takeauto.tools.DragImageViewActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.concurrent.Callable;

/** The screens nothing in the app opens, started directly with the extras they read. */
public class UnopenedScreensTest extends AppTest {

	/**
	 * Waits for the latest showing dialog to contain the text but presses nothing, unlike confirm.
	 */
	static void waitDialog(final String text) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return dialogTexts().contains(text);
			}
		});
	}

	/**
	 * Polls isFinishing, since the screen finishes only after an asynchronous answer.
	 */
	static void waitFinish(final Activity a) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return a.isFinishing();
			}
		});
	}

	/** The newest row of the table that the condition picks, or null. */
	static JSONObject newest(String table, String field, String value) {
		// The loop keeps the last match, so "newest" means last in the order all() returns, not
		// latest by any time field.
		JSONObject found = null;
		for (JSONObject r : server.store.all(table)) {
			if (value.equals(r.getString(field))) {
				found = r;
			}
		}
		return found;
	}

	@Test
	public void soldCarDetailSendsInspectionWithRemark() throws Exception {
		login("13800000000");
		String key = newCar("C1001", "U1001", "已售验车测试车");
		// The screen reads the car key and the company key from these two extras.
		CarSaledInfoDetails d = start(CarSaledInfoDetails.class, new Intent().putExtra("jsonKey", key).putExtra("Key_CompanyKey", "C1001"));
		waitText(d, "已售验车测试车");
		// Opens the inspection dialog by calling showYanChe directly.
		d.showYanChe();
		waitDialog(d.getString(R.string.carinfo_message_yanchetip));
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.input)).setText("请查发动机");
		// Pressing OK sends the remark typed into the dialog's input field. The success dialog
		// then shows once the server has answered.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos).performClick();
		waitDialog(d.getString(R.string.carinfo_message_yanchesuccess));
		// The remark must be stored on the car row itself.
		assertEquals("请查发动机", server.store.get("cars", key).getString("checkRemark"));
	}

	@Test
	public void searchCarDetailOfAnotherCompanyAppliesAsAgent() throws Exception {
		login("13800000000");
		// The car belongs to C1002, a different company from the C1001 used for own-company cars
		// in the test below, which gives the fourth button its agent role.
		String key = newCar("C1002", "U1004", "他司代理测试车");
		JSONObject json = new JSONObject();
		json.put("key", key);
		json.put("companyKey", "C1002");
		// Here jsonKey is a JSON object with key and companyKey, not a bare key as on the sold-car
		// screen.
		SearchCarDetailsActivity d = start(SearchCarDetailsActivity.class, new Intent().putExtra("jsonKey", json.toJSONString()));
		waitText(d, "他司代理测试车");
		View agent = d.findViewById(R.id.buttonImage4);
		// The fourth button's label shows its mode. For another company's car it must read as the
		// agent action.
		assertEquals(d.getString(R.string.carinfo_button_daili_title), texts(agent).trim());
		agent.performClick();
		confirm(d.getString(R.string.carinfo_message_daili_tip));
		// After the confirm, the edit screen must be started with the key of the agent row the
		// server just created, found as the last agents row for this car.
		Intent edit = nextStarted(d);
		assertEquals(SearchCarEditActivity.class.getName(), edit.getComponent().getClassName());
		assertEquals(newest("agents", "supplyKey", key).getString("key"), edit.getStringExtra("mainKey"));
	}

	@Test
	public void searchCarDetailOfOwnCarIsBumpedAndDeleted() throws Exception {
		login("13800000000");
		String key = newCar("C1001", "U1001", "本司置顶测试车");
		// operTime is pushed back to 1000, so a bump shows as any later value.
		server.store.get("cars", key).put("operTime", 1000L);
		SearchCarDetailsActivity d = start(SearchCarDetailsActivity.class,
				new Intent().putExtra("jsonKey", "{\"key\":\"" + key + "\",\"companyKey\":\"C1001\"}"));
		waitText(d, "本司置顶测试车");
		// The second button bumps the car. One dialog asks for confirmation and a second one
		// reports success.
		d.findViewById(R.id.buttonImage2).performClick();
		confirm(d.getString(R.string.carinfo_message_top_tip));
		confirm(d.getString(R.string.carinfo_message_top_successtip));
		assertTrue(server.store.get("cars", key).getLongValue("operTime") > 1000L);
		// On an own-company car the fourth button deletes instead of applying as agent.
		d.findViewById(R.id.buttonImage4).performClick();
		confirm(d.getString(R.string.dialog_message_deletetip));
		final String k = key;
		// Deletion is asynchronous, so the store is polled until the car row is gone.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return server.store.get("cars", k) == null;
			}
		});
	}

	@Test
	@SuppressWarnings("unchecked")
	public void circleResultsListFromPageOneOnEachRefresh() throws Exception {
		login("13800000000");
		// Three posts with rising operTime, so their order is fixed, and all match the search
		// text.
		for (int i = 0; i < 3; i++) {
			JSONObject post = new JSONObject();
			post.put("userKey", "U1001");
			post.put("autoName", "圈子结果测试" + i);
			post.put("content", "圈子结果测试内容");
			post.put("operTime", System.currentTimeMillis() + i);
			server.store.put("circle", post);
		}
		// The controller is kept so the screen can be paused and resumed later.
		org.robolectric.android.controller.ActivityController<ServiceInformationCircleResultActivity> c = Robolectric.buildActivity(
				ServiceInformationCircleResultActivity.class, new Intent(RuntimeEnvironment.getApplication(), ServiceInformationCircleResultActivity.class)
						.putExtra(ServiceInformationCircleResultActivity.Key_SearchString, "圈子结果测试")).setup();
		final ServiceInformationCircleResultActivity r = c.get();
		final ListView list = (ListView) r.findViewById(R.id.listView);
		waitText(r, "圈子结果测试2");
		// Coming back refreshes: the first page again, not the next one appended.
		c.pause().resume();
		// Gives the refresh time to start before the list is polled.
		Thread.sleep(300);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Counts data rows only. Exactly two is the first page as this server returns it,
				// whereas a next page appended would give more.
				return !r.isFinishing() && list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 2;
			}
		});
		assertTrue(rows(list).contains("圈子结果测试2"));
		// The filter menu holds the groups of the filter endpoint.
		java.lang.reflect.Field f = ServiceInformationCircleResultActivity.class.getDeclaredField("filterItemList");
		f.setAccessible(true);
		// Reads the private filterItemList by reflection. The first group's title must be the
		// first group the filter endpoint returns.
		assertEquals("车源", ((java.util.List<JYHFilterMenuItem>) f.get(r)).get(0).getTitle());
		// The position is offset by the header count, so the first data row is clicked.
		list.performItemClick(null, list.getHeaderViewsCount(), 0);
		assertEquals(ServiceInformationCircleItemDetails.class.getName(), nextStarted(r).getComponent().getClassName());
	}

	@Test
	public void chatAgentDetailShowsBothTabsEditsAndDeletes() throws Exception {
		login("13800000000");
		// The proce value lets the test tell the edited tab apart from the first tab.
		JSONObject agent = JSONObject.parseObject("{supplyKey:'A1005',userKey:'U1001',companyKey:'C1001',priceType:4,priceRel:160,proce:'代收改过的手续'}");
		String key = server.store.put("agents", agent).getString("key");
		final ChatAgentDetailsActivity d = start(ChatAgentDetailsActivity.class, new Intent().putExtra("gent_jsonKey", key));
		final ListView list = (ListView) d.findViewById(R.id.listView);
		// The first tab must show a fixed text that this agent row does not carry.
		waitFor(() -> rows(list).contains("手续齐全"));
		// Switching to the edited tab must bring the agent's own proce text into the list.
		d.findViewById(R.id.agent_edited).performClick();
		waitFor(() -> rows(list).contains("代收改过的手续"));
		// The first button, after one confirm, opens the editor with this agent row's key.
		d.findViewById(R.id.buttonImage1).performClick();
		confirm(d.getString(R.string.carinfo_message_mycar_tip));
		Intent edit = nextStarted(d);
		assertEquals(EditMyAgentedActivity.class.getName(), edit.getComponent().getClassName());
		assertEquals(key, edit.getStringExtra("jsonKey"));
		// The third button deletes. One dialog asks and one acknowledges, after which the screen
		// must have set RESULT_OK and the row must be gone.
		d.findViewById(R.id.buttonImage3).performClick();
		confirm(d.getString(R.string.carinfo_message_deletedailitip));
		confirm(d.getString(R.string.dialog_message_deletesuccess));
		assertEquals(Activity.RESULT_OK, shadowOf(d).getResultCode());
		assertNull(server.store.get("agents", key));
	}

	@Test
	public void othersMenuOpensCustomDesignAndPages() throws Exception {
		login("13800000000");
		OthersActivity o = start(OthersActivity.class, new Intent());
		ListView list = (ListView) o.findViewById(R.id.listView);
		// Position 1 opens custom design and the last item opens the about page, so the test
		// depends on this menu order.
		list.performItemClick(null, 1, 0);
		assertEquals(CustomDesignActivity.class.getName(), nextStarted(o).getComponent().getClassName());
		list.performItemClick(null, list.getAdapter().getCount() - 1, 0);
		Intent about = nextStarted(o);
		assertEquals(WebViewActivity.class.getName(), about.getComponent().getClassName());
		// Only the ending is checked, so the host part of the URL may vary.
		assertTrue(about.getStringExtra("Key_LoadUrl").endsWith("/app/aboutus.html"));
	}

	@Test
	public void customDesignNeedsOneRemarkAndSendsThem() throws Exception {
		login("13800000000");
		CustomDesignActivity c = start(CustomDesignActivity.class, new Intent());
		// OK with no remark entered must show the not-input dialog at once, with no waiting.
		c.findViewById(R.id.buttonOK).performClick();
		assertTrue(dialogTexts().contains(c.getString(R.string.customdesign_notinput_tip)));
		((EditText) c.findViewById(R.id.editTextCDRemark2)).setText("想要库存导出");
		// One filled remark, the second field, is enough for the save to go through.
		c.findViewById(R.id.buttonOK).performClick();
		confirm(c.getString(R.string.dialog_info_savefinish));
		assertTrue(c.isFinishing());
		// The stored suggestion must carry the logged-in user's key, U1001.
		assertEquals("U1001", newest("suggests", "remark2", "想要库存导出").getString("userKey"));
	}

	@Test
	public void companyInfoTabShowsTheCompany() throws Exception {
		login("13800000000");
		// The tab is waited on for this telephone value, which proves the company was loaded from
		// the server.
		server.store.get("companies", "C1001").put("telephone", "021-51415000");
		CompanyInfoViewActivity_Tab t = start(CompanyInfoViewActivity_Tab.class, new Intent());
		waitText(t, "021-51415000");
		ListView list = (ListView) t.findViewById(R.id.listView);
		// Finds the business premises row by its label's prefix, wherever it sits in the list.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (texts(list.getAdapter().getView(i, null, list)).startsWith(t.getString(R.string.business_premises))) {
				list.performItemClick(null, i, 0);
			}
		}
		Intent photos = nextStarted(t);
		assertEquals(CarPhotoActivity.class.getName(), photos.getComponent().getClassName());
		// Exactly one premises photo must be passed to the photo screen.
		assertEquals(1, photos.getStringArrayListExtra("imageListKey").size());
	}

	@Test
	public void companyViewListsCarsAndFavours() throws Exception {
		login("13800000000");
		String key = newCar("C1002", "U1004", "公司展示测试车");
		// The company is passed as a serialized BeanCompanyEO carrying only key and name, and the
		// car list must still appear for that key.
		BeanCompanyEO company = JSON.parseObject("{\"key\":\"C1002\",\"cnName\":\"他司\"}", BeanCompanyEO.class);
		CompanyViewActivity v = start(CompanyViewActivity.class, new Intent().putExtra(CompanyViewActivity.Key_CompanyEO, company));
		waitText(v, "公司展示测试车");
		// The third button favours the company. After success its label must switch to the
		// favoured text.
		v.findViewById(R.id.buttonImage3).performClick();
		confirm(v.getString(R.string.dialog_message_favoritestip));
		waitDialog(v.getString(R.string.dialog_message_favoritessuccess));
		assertEquals(v.getString(R.string.dialog_message_fav_yes), texts(v.findViewById(R.id.buttonImage3)).trim());
	}

	@Test
	public void unUserProfileShowsTheUser() throws Exception {
		login("13800000000");
		// A user bean with statusCompany 1 is handed over directly, and its qq value must appear
		// in the profile list.
		BeanUserEO u = JSON.parseObject("{key:'U1004',cnName:'李老板',phone:'13800000003',qq:'10001',statusCompany:1}", BeanUserEO.class);
		UnUserPersonInfoActivity p = start(UnUserPersonInfoActivity.class, new Intent().putExtra(UnUserPersonInfoActivity.Key_UserEO, u));
		waitText(p, "李老板");
		assertTrue(rows((ListView) p.findViewById(R.id.listView)).contains("10001"));
		// A CellCompanyHeader is built and filled by hand, then tapping its company area must open
		// the company view with that company's key.
		CellCompanyHeader header = new CellCompanyHeader(p);
		header.setData(JSON.parseObject("{key:'C1002',cnName:'恒通汽车',address:'深圳市福田区'}", BeanCompanyEO.class));
		header.layoutCompany.performClick();
		assertEquals("C1002", ((BeanCompanyEO) nextStarted(p).getSerializableExtra("Key_CompanyEO")).getKey());
	}

	@Test
	public void removeAdminAsksCodeAndChangesRole() throws Exception {
		login("13800000000");
		// A second admin in company C1001, whose role key the screen should change.
		JSONObject admin = JSONObject.parseObject("{account:'13900001415',cnName:'副管理员',companyKey:'C1001',statusCompany:1,roleKey:'BRO2015900'}");
		String key = server.store.put("users", admin).getString("key");
		RemoveAdminActivity r = start(RemoveAdminActivity.class,
				new Intent().putExtra(RemoveAdminActivity.Key_UserKey, key).putExtra(RemoveAdminActivity.Key_Phone, "13900001415"));
		// Asking for a code makes the server record one for the phone, which the test reads
		// straight from checkCodes.
		r.findViewById(R.id.button_repeat).performClick();
		final String account = "13900001415";
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return server.store.checkCodes.get(account) != null;
			}
		});
		((EditText) r.findViewById(R.id.edittext_icode)).setText(server.store.checkCodes.get(account));
		r.findViewById(R.id.button_finish).performClick();
		waitFinish(r);
		// Once the screen has finished, the user row must hold the role key the screen is expected
		// to set.
		assertEquals("BRO2015100", server.store.get("users", key).getString("roleKey"));
	}

	@Test
	public void releaseFromAgentedShowsTypeGrid() throws Exception {
		login("13800000000");
		ReleaseFromMyAgentedActivity g = start(ReleaseFromMyAgentedActivity.class, new Intent());
		final android.widget.GridView grid = (android.widget.GridView) g.findViewById(R.id.Service_GridView);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// More than one cell means the type list has arrived from the server.
				return grid.getAdapter().getCount() > 1;
			}
		});
		// Clicking cell 1 must open the results screen titled with that cell's own text.
		grid.performItemClick(null, 1, 0);
		Intent result = nextStarted(g);
		assertEquals(SearchCarResultActivity.class.getName(), result.getComponent().getClassName());
		assertEquals(texts(grid.getAdapter().getView(1, null, grid)).trim(), result.getStringExtra("Key_FormTitle"));
		((TextView) g.findViewById(R.id.txtSearchText_page1)).setText("宝马");
		((TextView) g.findViewById(R.id.txtSearchText_page1)).onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEND);
		// Sending from the search field with IME_ACTION_SEND must open the button search results
		// with the typed text.
		Intent search = nextStarted(g);
		assertEquals(SearchCarResultFromButton.class.getName(), search.getComponent().getClassName());
		assertEquals("宝马", search.getStringExtra("Key_SerchString"));
	}

	/**
	 * Draws a gesture over a 3 by 3 grid of square cells centred in the view. Ids 1 to 9 run row
	 * by row: in a 600 by 900 view the cell is 200 with top offset 150, so id 6 becomes index 5
	 * and is touched at 500, 450.
	 */
	static void draw(GestureLockViewGroup g, int... ids) {
		float cell = Math.min(g.getWidth(), g.getHeight()) / 3F;
		float left = (g.getWidth() - cell * 3) / 2F;
		float top = (g.getHeight() - cell * 3) / 2F;
		long t = SystemClock.uptimeMillis();
		// Sends ids.length + 1 events: DOWN on the first id, MOVE on each later id, and a final UP
		// at the last id's point. A single id gives just DOWN and UP.
		for (int i = 0; i <= ids.length; i++) {
			int id = ids[Math.min(i, ids.length - 1)] - 1;
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == ids.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			// Every event carries the same timestamp, and only the action and position vary.
			g.dispatchTouchEvent(MotionEvent.obtain(t, t, action, left + cell * (id % 3 + 0.5F), top + cell * (id / 3 + 0.5F), 0));
		}
	}

	@Test
	public void agentPageSetsGestureThenNeedsIt() throws Exception {
		login("13800000000");
		// The pwd preferences are cleared so the screen starts with no gesture saved and asks for
		// a new one.
		RuntimeEnvironment.getApplication().getSharedPreferences("pwd", 0).edit().clear().commit();
		// The record count before the screen starts, since the screen must add a click record for
		// the user.
		final int clicks = server.store.all("records").size();
		ShowAgentWithWebViewActivity a = start(ShowAgentWithWebViewActivity.class, new Intent());
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return server.store.all("records").size() > clicks;
			}
		});
		assertEquals("U1001", newest("records", "type", "click").getString("userKey"));
		GestureLockViewGroup g = (GestureLockViewGroup) a.findViewById(R.id.id_gestureLockViewGroup);
		// Drawn twice to set the gesture. The saved value is the cell numbers in the order drawn.
		draw(g, 1, 2, 3, 6);
		draw(g, 1, 2, 3, 6);
		assertEquals("1236", a.getSharedPreferences("pwd", 0).getString("U1001PWD", null));
		// With a gesture set, the web view must load the agent page for this user.
		assertTrue(shadowOf((android.webkit.WebView) a.findViewById(R.id.webView)).getLastLoadedUrl().endsWith("/testapp/app/agent/agent.html?userKey=U1001"));

		// The back button asks for the gesture again. A wrong one shows an error Toast, and the
		// right one finishes the screen.
		a.findViewById(R.id.header_LeftButton).performClick();
		draw(g, 1, 5, 9);
		assertEquals("  密码错误", ShadowToast.getTextOfLatestToast());
		draw(g, 1, 2, 3, 6);
		assertTrue(a.isFinishing());
	}

	@Test
	public void checkIsMasterAcceptsOnlyTheStoredPassword() throws Exception {
		login("13800000000");
		CheckIsMasterActivity c = start(CheckIsMasterActivity.class, new Intent());
		((EditText) c.findViewById(R.id.edittext_password)).setText("000000");
		// A wrong password must show an error Toast.
		c.findViewById(R.id.button_login).performClick();
		assertEquals("密码错误!", ShadowToast.getTextOfLatestToast());
		((EditText) c.findViewById(R.id.edittext_password)).setText("123456");
		c.findViewById(R.id.button_login).performClick();
		// The right password, the one login used, must set RESULT_OK.
		assertEquals(Activity.RESULT_OK, shadowOf(c).getResultCode());
	}

	@Test
	public void dragImageViewCountsPages() throws Exception {
		ArrayList<String> urls = new ArrayList<String>();
		// Two images on the server, and the second is passed as imageUrl.
		urls.add(server.getBaseUrl() + "/img/car1.png");
		urls.add(server.getBaseUrl() + "/img/logo.png");
		DragImageViewActivity d = start(DragImageViewActivity.class, new Intent().putStringArrayListExtra("imageList", urls)
				.putExtra("imageUrl", urls.get(1)).putExtra("imageType", 0));
		// Idling lets the pager settle on the starting image before the page text is read, which
		// must show the second of two.
		shadowOf(d.getMainLooper()).idle();
		assertEquals("2/2", ((TextView) d.findViewById(R.id.textViewPageNum)).getText().toString());
	}
}
