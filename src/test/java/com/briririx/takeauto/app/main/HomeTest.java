/*
 * Checks the home tab host and the pages inside it against the test server. Login gives the intent
 * that opens HomeTabActivity; tests switch tabs by clicking the tab widget's children and read the
 * shown activity from the local activity manager. The RealTabs shadows stand in for the tab host,
 * tab spec, activity and package manager classes, and RealTabs.prepare runs before every test.
 * Ads, the discount list and the Me badge can fill in after launch, so tests poll with waitFor.
 * Clicks are checked through the intents each activity recorded, after drainStarted has emptied
 * the earlier ones.
 */
package com.briririx.takeauto.app.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Process;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.briririx.takeauto.R;
import com.briririx.takeauto.app.bbs.BBSActivity;
import com.briririx.takeauto.app.chat.MessageTabActivity;
import com.briririx.takeauto.app.chat.TabSpecView;
import com.briririx.takeauto.app.companystorage.CarManagerActivity;
import com.briririx.takeauto.app.me.MeActivity;
import com.briririx.takeauto.app.me.MyFavoritesActivity;
import com.briririx.takeauto.app.me.MyManagementActivity;
import com.briririx.takeauto.app.me.displayarea.AutoBrandActivity;
import com.briririx.takeauto.app.others.SearchCarAndCompany;
import com.briririx.takeauto.app.others.ServiceInformationCircleActivity;
import com.briririx.takeauto.app.others.WebViewActivity;
import com.briririx.takeauto.app.searchcar.SearchCarGridView;
import com.briririx.takeauto.app.seekcar.SeekCarActivity;
import com.briririx.takeauto.bean.BeanChatMsgDetail;
import com.briririx.takeauto.database.DBManager;
import com.briririx.takeauto.multipic.SelectImageDetailsActivity;
import com.briririx.takeauto.tools.URLManager;

import backend.Req;
import backend.StandInServer;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowProcess;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The home tabs, main page, discount page, web pages, the Me tab and its badge. */
@Config(shadows = { RealTabs.Host.class, RealTabs.Spec.class, RealTabs.Activity.class, RealTabs.PackageManager.class })
public class HomeTest extends ScreenTest {

	@Before
	public void systemContext() {
		// Runs before every test, ahead of any activity the test builds.
		RealTabs.prepare();
	}

	@Test
	public void homeTabsSwitchAndBackEndsApp() throws Exception {
		HomeTabActivity home = launch(login("13800000000", "123456"));
		// Five tabs; visiting each in turn shows its own activity type, and the test ends back on
		// the main page.
		assertEquals(5, home.getTabWidget().getTabCount());
		assertTrue(home.getLocalActivityManager().getCurrentActivity() instanceof MainPageActivity);
		assertTrue(tab(home, 1) instanceof SearchCarGridView);
		assertTrue(tab(home, 2) instanceof CarManagerActivity);
		assertTrue(tab(home, 3) instanceof DiscountPageActivity);
		assertTrue(tab(home, 4) instanceof MeActivity);
		assertTrue(tab(home, 0) instanceof MainPageActivity);

		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		waitForDialog("确定退出程序吗");
		dialogOk();
		// Back on the home screen asks for confirmation, and OK kills the app's own process, which
		// ShadowProcess records.
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void mainPageShowsAdsAndOpensShortcuts() throws Exception {
		HomeTabActivity home = launch(login("13800000000", "123456"));
		final MainPageActivity main = (MainPageActivity) home.getLocalActivityManager().getCurrentActivity();
		final ViewPager pager = (ViewPager) main.findViewById(R.id.mainPageViewPager);
		final LinearLayout bottom = (LinearLayout) main.findViewById(R.id.mainpage_bottom_ad);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Two banner pages and two bottom ads are expected, and one dot per banner page.
				return pager.getChildCount() == 2 && bottom.getChildCount() == 2;
			}
		});
		assertEquals(2, ((LinearLayout) main.findViewById(R.id.dotLayout)).getChildCount());
		// Empties the starts made while the page loaded, so each click below is matched to the
		// intent it starts.
		drainStarted(main);

		// The banner (adType 110) and the list below (adType 120) open their pages.
		Set<String> banners = new HashSet<String>();
		for (int i = 0; i < pager.getChildCount(); i++) {
			pager.getChildAt(i).performClick();
			banners.add(openedWeb(main, WebViewActivity.class).getStringExtra("Key_FormTitle"));
		}
		// Compared as a set, so the order of the pager's children does not matter.
		assertEquals(new HashSet<String>(Arrays.asList("新车源上线", "操作指南")), banners);
		assertTrue(texts(bottom).contains("车辆检测\n申请检测，买家更放心"));
		bottom.getChildAt(0).performClick();
		assertTrue(openedWeb(main, WebViewActivity.class).getStringExtra("Key_LoadUrl").endsWith("/app/product.html"));

		click(main, R.id.imageView_seekcar);
		assertOpens(SeekCarActivity.class, shadowOf(main).getNextStartedActivity());
		click(main, R.id.imageView_bbs);
		assertOpens(BBSActivity.class, shadowOf(main).getNextStartedActivity());
		click(main, R.id.imageView_seekCarAndPeople);
		assertOpens(SearchCarAndCompany.class, shadowOf(main).getNextStartedActivity());
		click(main, R.id.imageView_info_circle);
		assertOpens(ServiceInformationCircleActivity.class, shadowOf(main).getNextStartedActivity());
		click(main, R.id.imageView_operate_guid);
		assertEquals(URLManager.getURL(URLManager.URL_Operation_Guide),
				openedWeb(main, WebViewActivity.class).getStringExtra("Key_LoadUrl"));
		click(main, R.id.imageView_money);
		waitForDialog("暂未开放");
		// This shortcut only shows a dialog and starts nothing.
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	@SuppressWarnings("unchecked")
	public void discountTabOpenedBeforeItsAdsArriveShowsThemOnArrival() throws Exception {
		// Holds back the discount ads until the test has seen the tab empty.
		final CountDownLatch tabOpen = new CountDownLatch(1);
		// URL_AD as the stand-in answers it, the discount ads held back until the tab is open; its own handler is put back after.
		Field routes = StandInServer.class.getDeclaredField("routes");
		routes.setAccessible(true);
		// The original handler is taken from the private routes map by its path, because the
		// wrapper below hands every request on to it.
		final StandInServer.Handler ads = ((Map<String, StandInServer.Handler>) routes.get(server)).get("/other/selectAdware.do");
		server.route("/other/selectAdware.do", new StandInServer.Handler() {
			public Object handle(Req r) throws Exception {
				if ("130".equals(r.param("adType"))) {
					// Only adType 130 requests wait, for at most ten seconds; the result of await
					// is ignored, so after a timeout the answer is sent anyway.
					tabOpen.await(10, TimeUnit.SECONDS);
				}
				return ads.handle(r);
			}
		});
		try {
			HomeTabActivity home = launch(login("13800000000", "123456"));
			DiscountPageActivity discount = (DiscountPageActivity) tab(home, 3);
			// Right after the tab opens, the list has no rows, because its ads are still held
			// back.
			assertEquals(0, ((ListView) discount.findViewById(R.id.listView)).getChildCount());
			// Releasing the latch lets the held answer through; discountList then waits for both
			// rows, which shows that the tab fills in a late answer.
			tabOpen.countDown();
			discountList(discount);
		} finally {
			// Counted down again in finally, so a failing test never leaves a request waiting the
			// full ten seconds; countDown on a zero count does nothing.
			tabOpen.countDown();
			server.route("/other/selectAdware.do", ads);
		}
	}

	@Test
	public void discountTabAlertsWithoutAuthenticatedCompany() throws Exception {
		HomeTabActivity home = launch(login("13800000001", "123456"));
		DiscountPageActivity discount = (DiscountPageActivity) tab(home, 3);
		ListView list = discountList(discount);
		drainStarted(discount);
		// This account's company is not authenticated, so tapping an ad shows the alert and starts
		// no page.
		list.performItemClick(list.getChildAt(0), 0, 0);
		waitForDialog("公司尚未认证");
		assertNull(shadowOf(discount).getNextStartedActivity());
	}

	@Test
	public void discountTabListsAdsAndWebPagesShowTitleAndLoadServerPage() throws Exception {
		HomeTabActivity home = launch(login("13800000000", "123456"));
		Activity main = home.getLocalActivityManager().getCurrentActivity();
		drainStarted(main);
		click(main, R.id.imageView_operate_guid);
		assertShowsPage(launch(openedWeb(main, WebViewActivity.class)), "操作指南", "/app/product.html");

		DiscountPageActivity discount = (DiscountPageActivity) tab(home, 3);
		ListView list = discountList(discount);
		drainStarted(discount);
		// The second row is only checked for the title it passes; the first row's screen is
		// launched to check the page it loads.
		list.performItemClick(list.getChildAt(1), 1, 0);
		assertEquals("金融服务", openedWeb(discount, WebViewDiscountActivity.class).getStringExtra("Key_FormTitle"));
		list.performItemClick(list.getChildAt(0), 0, 0);
		assertShowsPage(launch(openedWeb(discount, WebViewDiscountActivity.class)), "物流优惠", "/app/aboutus.html");
	}

	@Test
	public void meTabShowsUserAndOpensItems() throws Exception {
		HomeTabActivity home = launch(login("13800000000", "123456"));
		MeActivity me = (MeActivity) tab(home, 4);
		assertEquals("张老板", text(me, R.id.me_self_name));
		assertEquals("管理员", text(me, R.id.me_position));
		assertEquals("顺达汽车贸易", text(me, R.id.me_company_name));
		// The VIP mark is visible for this user's company.
		assertEquals(View.VISIBLE, me.findViewById(R.id.me_Company_Vip).getVisibility());
		drainStarted(me);
		click(me, R.id.me_item2);
		assertOpens(MyManagementActivity.class, shadowOf(me).getNextStartedActivity());
		click(me, R.id.me_item3);
		assertOpens(AutoBrandActivity.class, shadowOf(me).getNextStartedActivity());
		click(me, R.id.me_item4);
		assertOpens(MessageTabActivity.class, shadowOf(me).getNextStartedActivity());
		click(me, R.id.me_item5);
		assertOpens(MyFavoritesActivity.class, shadowOf(me).getNextStartedActivity());
		click(me, R.id.me_company_logo);
		Intent image = shadowOf(me).getNextStartedActivity();
		assertOpens(SelectImageDetailsActivity.class, image);
		// The company logo opens the image screen with the image type net, and a click on the
		// image closes that screen.
		assertEquals("net", image.getStringExtra("Key_ImgType"));
		Activity details = launch(image);
		click(details, R.id.selectImageDetails);
		assertTrue(details.isFinishing());
	}

	@Test
	public void meTabAsksForCompanyBeforeDisplayAreaAndFavorites() throws Exception {
		HomeTabActivity home = launch(login("13800000001", "123456"));
		MeActivity me = (MeActivity) tab(home, 4);
		assertEquals("李四", text(me, R.id.me_self_name));
		drainStarted(me);
		// With this account the display-area item and the favorites item are refused with
		// different dialogs, and nothing starts.
		click(me, R.id.me_item3);
		waitForDialog("公司尚未认证");
		dialogOk();
		click(me, R.id.me_item5);
		waitForDialog("您尚未注册公司");
		assertNull(shadowOf(me).getNextStartedActivity());
	}

	@Test
	public void meBadgeCountsUnreadMessagesAndApplicants() throws Exception {
		Intent homeIntent = login("13800000000", "123456");
		for (int i = 0; i < 2; i++) {
			// Two unread messages from U1002 are saved locally before the home screen opens, so
			// the badge is counted when it launches.
			DBManager.saveMsgDetails("U1001", JSON.parseObject(message("U1002", "U1001").toJSONString(), BeanChatMsgDetail.class));
		}
		HomeTabActivity home = launch(homeIntent);
		// Unread in the local database, plus U1003 who applies to join C1001.
		waitForBadge(home, String.valueOf(DBManager.getMsgCount("U1001") + 1));
		// At least two, as the database can already hold unread messages from before.
		assertTrue(DBManager.getMsgCount("U1001") >= 2);
	}

	@Test
	public void meBadgeShowsApplicantsWithoutUnreadMessages() throws Exception {
		JSONObject master = newAccount("13900000010", "123456");
		// The returned record is changed before login, making the new user a member of C1001 with
		// statusCompany 1 and that role key; with no unread messages the badge then shows only the
		// applicant.
		master.put("companyKey", "C1001");
		master.put("statusCompany", 1);
		master.put("roleKey", "BRO2015900");
		HomeTabActivity home = launch(login("13900000010", "123456"));
		waitForBadge(home, "1");
	}

	private static Activity tab(HomeTabActivity home, int index) {
		// Tabs are switched by clicking the tab's view, as a user would, and the activity shown
		// afterwards is returned.
		home.getTabWidget().getChildTabViewAt(index).performClick();
		return home.getLocalActivityManager().getCurrentActivity();
	}

	/** The web screen's title, and the page it loads is the stand-in server's. */
	private static void assertShowsPage(Activity web, String title, String path) throws Exception {
		assertEquals(title, text(web, R.id.header_txtTitle));
		// getLastLoadedUrl is the URL the WebView was told to load, and it must be the server's
		// base URL plus the path.
		String url = shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl();
		assertEquals(server.getBaseUrl() + path, url);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static Intent openedWeb(Activity a, Class<?> c) {
		// Consumes the next recorded start and asserts it opens class c.
		Intent i = shadowOf(a).getNextStartedActivity();
		assertOpens(c, i);
		return i;
	}

	/** The discount list once it shows the two ads of adType 130. */
	private static ListView discountList(DiscountPageActivity discount) throws Exception {
		final ListView list = (ListView) discount.findViewById(R.id.listView);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Both the adapter count and the drawn children must be two, so the callers can
				// use getChildAt for rows 0 and 1.
				return list.getAdapter().getCount() == 2 && list.getChildCount() == 2;
			}
		});
		return list;
	}

	private static void waitForBadge(HomeTabActivity home, final String count) throws Exception {
		// The Me tab sits at index 4, and its tip text view serves as the badge.
		final TextView tip = ((TabSpecView) home.getTabWidget().getChildTabViewAt(4)).getTextViewTip();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The badge counts only once it is visible and shows exactly the expected number.
				return tip.getVisibility() == View.VISIBLE && count.equals(tip.getText().toString());
			}
		});
	}

	/** An unread text message as URL_SelectMessage delivers it (BeanChatMsgDetail). */
	private static JSONObject message(String from, String to) {
		// The names come from the store's user views of both keys; the message gets a new key with
		// prefix M, type 1, status 0 and the current time for both time fields.
		JSONObject f = server.store.userView(server.store.get("users", from));
		JSONObject t = server.store.userView(server.store.get("users", to));
		JSONObject m = new JSONObject();
		m.put("key", server.store.newKey("M"));
		m.put("userKey", from);
		m.put("userShow", f.getString("cnName"));
		m.put("targetKey", to);
		m.put("targetShow", t.getString("cnName"));
		m.put("messageType", 1);
		m.put("content", "你好");
		m.put("status", 0);
		m.put("createTime", System.currentTimeMillis());
		m.put("operTime", System.currentTimeMillis());
		return m;
	}
}
