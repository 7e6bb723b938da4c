/*
 * Tests the want-to-buy screens end to end against the test server. demand() stores a request for
 * a user the way the publish screen would, and quotes() counts the price offers that point at a
 * request. The tests open the list from the main page and filter it by brand, publish through the
 * chain of picker screens, edit and delete the user's own request, quote on another user's request
 * and withdraw the quote, and check that a user without a company is refused. Finished picker
 * screens hand their results back through returnResult, innermost screen first.
 */
package com.briririx.takeauto.app.seekcar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.briririx.takeauto.R;
import com.briririx.takeauto.app.main.MainPageActivity;
import com.briririx.takeauto.app.searchcar.SearchAreaTest;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.concurrent.Callable;

/** The want-to-buy list, publishing, editing and deleting a request, quoting. */
public class SeekCarTest extends SearchAreaTest {

	/** A request of the user stored on the server, as the publish screen would have sent it. */
	private static String demand(String userKey, String autoType) {
		JSONObject d = new JSONObject(true);
		long now = System.currentTimeMillis();
		d.put("userKey", userKey);
		// The company is copied from the user's stored record, so the user key must exist in the
		// store or this line fails.
		d.put("companyKey", server.store.get("users", userKey).getString("companyKey"));
		d.put("autoType", autoType);
		d.put("autoType3Key", "B010201");
		d.put("autoType2Key", "B0102");
		d.put("autoType1Key", "B01");
		d.put("supplyTypeArea", 2);
		d.put("priceReference", 75.0);
		d.put("color1", "白色");
		d.put("color2", "米色");
		d.put("zoneKey", "310100");
		d.put("validCount", 7);
		d.put("publicPersonal", 1);
		d.put("createTime", now);
		d.put("operTime", now);
		// Returns the key the store gave the new request, which the tests use to read or check it
		// later.
		return server.store.put("demands", d).getString("key");
	}

	private static int quotes(String demandKey) {
		int n = 0;
		for (JSONObject p : server.store.all("prices")) {
			// Every stored price whose demandKey equals the request key adds one; 0 means none is
			// left.
			n += demandKey.equals(p.getString("demandKey")) ? 1 : 0;
		}
		return n;
	}

	@Test
	public void shortcutOpensListWithAllAndMineTabsAndRowOpensDetail() throws Exception {
		login("13800000000");
		// A rerun starts without the requests of a failed try (the menu's count can lose a race
		// with its own earlier count).
		server.store.table("demands").values().removeIf(d -> String.valueOf(d.getString("autoType")).startsWith("列表"));
		// Only 列表甲 is moved to the B06 brand, so it and 列表乙 differ by brand and the 路虎 filter can
		// match just one of them.
		server.store.get("demands", demand("U1004", "列表甲 他人求购")).put("autoType1Key", "B06");
		demand("U1001", "列表乙 我的求购");
		MainPageActivity main = Robolectric.buildActivity(MainPageActivity.class).setup().get();
		main.findViewById(R.id.imageView_seekcar).performClick();
		final SeekCarActivity seek = launch(nextStarted(main));
		final ListView list = (ListView) seek.findViewById(R.id.listView);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The wait also needs the pull refresh to be over, so the menu does not open while
				// the list is still loading.
				return rowOf(list, "列表甲") >= 0 && rowOf(list, "列表乙") >= 0 && !seek.pullFrame.isAutoRefresh();
			}
		});
		// Filter by brand: the menu counts the matches, OK narrows the list.
		seek.findViewById(R.id.header_RightButton).performClick();
		final ViewGroup menu = (ViewGroup) ((ViewGroup) seek.findViewById(android.R.id.content)).getChildAt(1);
		// The menu first counts the current choice; a tap before that answer would race it.
		waitFor(() -> texts(menu).matches("(?s).*共\\d+辆车.*"));
		tapRow((ListView) ((ViewGroup) ((ViewGroup) menu.getChildAt(0)).getChildAt(0)).getChildAt(1), "路虎");
		// The count must drop to 1 before OK is pressed, so the narrowed list is checked against a
		// finished count.
		waitText(menu, "共1辆车");
		tap(find(menu, seek.getString(R.string.jyhfiltermenu_button_ok_tilte)));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return rows(list) == 1 && rowOf(list, "列表甲") >= 0;
			}
		});
		assertTrue(texts(list).contains("筛选条件：路虎"));
		// Switching to the user's own tab must show 列表乙, stored for U1001, and hide 列表甲, stored
		// for U1004; the test expects the logged-in user to be U1001.
		find(seek.getWindow().getDecorView(), seek.getString(R.string.seekcar_button_me)).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return rowOf(list, "列表乙") >= 0 && rowOf(list, "列表甲") < 0;
			}
		});
		tapRow(list, "列表乙");
		Intent detail = nextStarted(seek);
		assertEquals(SeekCarDetailActivity.class.getName(), detail.getComponent().getClassName());
		SeekCarDetailActivity shown = launch(detail);
		// The detail screen must show the request's car type text once it has loaded it.
		waitText(shown.getWindow().getDecorView(), "列表乙 我的求购");
	}

	@Test
	public void publishThroughThePickersShowsTheNewRequest() throws Exception {
		login("13800000000");
		SeekCarActivity seek = Robolectric.buildActivity(SeekCarActivity.class).setup().get();
		seek.findViewById(R.id.seekcar_floatingButton).performClick();
		Intent releaseIntent = nextStarted(seek);
		ReleaseSeekCarActivity release = launch(releaseIntent);
		ListView form = (ListView) release.findViewById(R.id.listView);

		// Brand: brand, then model (grouped under its maker), then version.
		tapRow(form, release.getString(R.string.seekcar_cartype_title));
		Intent i1 = nextStarted(release);
		Activity brands = launch(i1);
		tapRow((ListView) brands.findViewById(R.id.listView), "奥迪");
		Intent i2 = nextStarted(brands);
		Activity models = launch(i2);
		tapRow((ListView) models.findViewById(R.id.listView), "奥迪Q7");
		Intent i3 = nextStarted(models);
		Activity versions = launch(i3);
		tapRow((ListView) versions.findViewById(R.id.listView), "3.0T 美规版");
		// Results are passed back innermost first: versions to models, models to brands, then
		// brands to the form, each with the request code its starter used.
		returnResult(models, 1001, versions);
		returnResult(brands, 1001, models);
		returnResult(release, 200, brands);

		tapRow(form, release.getString(R.string.seekcar_caroutcolor_title));
		Intent colour = nextStarted(release);
		assertEquals(1, colour.getIntExtra("key_type", -1));
		Activity colours = launch(colour);
		tapRow((ListView) colours.findViewById(R.id.listView), "白色");
		returnResult(release, 300, colours);
		tapRow(form, release.getString(R.string.seekcar_carinteriorcolor_title));
		colour = nextStarted(release);
		colours = launch(colour);
		tapRow((ListView) colours.findViewById(R.id.listView), "米色");
		returnResult(release, 400, colours);

		tapRow(form, release.getString(R.string.seekcar_carzone_title));
		Intent zone = nextStarted(release);
		Activity cities = launch(zone);
		tapRow((ListView) cities.findViewById(R.id.listView), "北京");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return cities.isFinishing();
			}
		});
		returnResult(release, 500, cities);

		tapRow(form, release.getString(R.string.seekcar_carvalidity_title));
		// The validity row opens a list dialog rather than a screen; the three-day item later
		// shows up as validCount 3.
		dialogItem(release.getString(R.string.seekcar_carvalidity_threedaytitle));
		// A single tap on the visible-info row is expected to leave publicPersonal at 0 in the
		// sent request.
		tapRow(form, release.getString(R.string.seekcar_carvisibleselfinfo_title));
		tapRow(form, release.getString(R.string.seekcar_carmemo_title));
		Activity memo = launch(nextStarted(release));
		((EditText) memo.findViewById(R.id.AgentEditDetailsContent)).setText("发布测试备注");
		memo.findViewById(R.id.header_RightButton).performClick();
		// The save is confirmed in a dialog before the memo's result is handed back.
		dialogOk();
		returnResult(release, 800, memo);

		release.findViewById(R.id.header_RightButton).performClick();
		// Publishing also goes through a confirmation dialog, then a success dialog that must be
		// dismissed.
		dialogOk();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return dialogTexts().contains(release.getString(R.string.releasenewcar_release_success_message));
			}
		});
		dialogOk();
		JSONObject sent = null;
		for (JSONObject d : server.store.all("demands")) {
			// The request is found by its unique remark, and the last match wins. If no request
			// matches, sent stays null and the next line throws.
			sent = "发布测试备注".equals(d.getString("remark")) ? d : sent;
		}
		assertEquals("2015款 3.0T 美规版", sent.getString("autoType"));
		assertEquals("B010201", sent.getString("autoType3Key"));
		assertEquals("B0102", sent.getString("autoType2Key"));
		assertEquals("B01", sent.getString("autoType1Key"));
		assertEquals("白色", sent.getString("color1"));
		assertEquals("米色", sent.getString("color2"));
		// The version pick fills all three type keys, so B01 and B0102 must be prefixes of the
		// level-3 key.
		assertEquals("110000", sent.getString("zoneKey"));
		assertEquals(3, sent.getIntValue("validCount"));
		assertEquals(0, sent.getIntValue("publicPersonal"));
		returnResult(seek, 100, release);
		waitText(seek.findViewById(R.id.listView), "2015款 3.0T 美规版");
	}

	@Test
	public void ownRequestIsEditedThenDeleted() throws Exception {
		login("13800000000");
		final String key = demand("U1001", "编辑甲 我的求购");
		// An old remark is set on the stored request so the test can check that the edit screen
		// passes it to the memo editor.
		server.store.get("demands", key).put("remark", "旧备注");
		SeekCarActivity seek = Robolectric.buildActivity(SeekCarActivity.class).setup().get();
		final ListView list = (ListView) seek.findViewById(R.id.listView);
		tapRow(list, "编辑甲");
		Intent detailIntent = nextStarted(seek);
		final SeekCarDetailActivity detail = launch(detailIntent);
		final ListView rows = (ListView) detail.findViewById(R.id.listView);
		// Waits for the detail rows to show the stored validity of 7 days before editing.
		waitRow(rows, "7天");

		// On the user's own request, the first button starts editing after a confirmation.
		detail.findViewById(R.id.buttonImage1).performClick();
		dialogOk();
		Intent editIntent = nextStarted(detail);
		final ReleaseSeekCarActivity edit = launch(editIntent);
		// The memo editor opens with the request's own remark.
		tapRow((ListView) edit.findViewById(R.id.listView), edit.getString(R.string.seekcar_carmemo_title));
		assertEquals("旧备注", nextStarted(edit).getStringExtra("carMemoContent"));
		tapRow((ListView) edit.findViewById(R.id.listView), edit.getString(R.string.seekcar_carvalidity_title));
		dialogItem(edit.getString(R.string.seekcar_carvalidity_onedaytitle));
		edit.findViewById(R.id.header_RightButton).performClick();
		dialogOk();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return dialogTexts().contains(edit.getString(R.string.dialog_info_savefinish));
			}
		});
		dialogOk();
		// The one-day choice is saved as validCount 1, and once the result is handed back the
		// detail shows 1天.
		assertEquals(1, server.store.get("demands", key).getIntValue("validCount"));
		returnResult(detail, 100, edit);
		waitRow(rows, "1天");

		// The fourth button deletes the request after a confirmation; the stored record must then
		// be gone.
		detail.findViewById(R.id.buttonImage4).performClick();
		dialogOk();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return dialogTexts().contains(detail.getString(R.string.dialog_message_deletesuccess));
			}
		});
		dialogOk();
		assertNull(server.store.get("demands", key));
		returnResult(seek, 100, detail);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The list reloads after the detail's result and must no longer show the deleted
				// request.
				return rowOf(list, "编辑甲") < 0;
			}
		});
	}

	@Test
	public void quoteOnAnotherUsersRequestThenWithdrawIt() throws Exception {
		login("13800000000");
		final String key = demand("U1004", "报价甲 他人求购");
		SeekCarActivity seek = Robolectric.buildActivity(SeekCarActivity.class).setup().get();
		tapRow((ListView) seek.findViewById(R.id.listView), "报价甲");
		final SeekCarDetailActivity detail = launch(nextStarted(seek));
		// On another user's request the first button is the quote button; its label is awaited so
		// the screen has finished loading.
		waitText(detail.getWindow().getDecorView(), detail.getString(R.string.seekcar_button_postprice_title));
		detail.findViewById(R.id.buttonImage1).performClick();
		dialogOk();
		Intent quoteIntent = nextStarted(detail);
		SeekCarPriceTypeEditActivity quote = launch(quoteIntent);
		assertEquals("13800000000", ((EditText) quote.findViewById(R.id.editTextPhoneNum)).getText().toString());
		quote.findViewById(R.id.buttonYouhui).performClick();
		((EditText) quote.findViewById(R.id.editText)).setText("2.5");
		((EditText) quote.findViewById(R.id.editTextSeekCarRemark)).setText("现车可看");
		quote.findViewById(R.id.buttonOK).performClick();
		returnResult(detail, 1001, quote);
		final ListView rows = (ListView) detail.findViewById(R.id.listView);
		waitRow(rows, "现车可看");
		JSONObject sent = server.store.all("prices").get(server.store.all("prices").size() - 1);
		assertEquals(key, sent.getString("demandKey"));
		// The buttonYouhui choice with 2.5 is expected to be sent as priceType 2 and priceRel 2.5.
		assertEquals(2, sent.getIntValue("priceType"));
		assertEquals(2.5, sent.getDoubleValue("priceRel"), 0.001);

		// Once a quote exists, the same first button withdraws it; both the stored offer and the
		// shown row must go.
		detail.findViewById(R.id.buttonImage1).performClick();
		dialogOk();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return quotes(key) == 0 && rowOf(rows, "现车可看") < 0;
			}
		});
	}

	@Test
	public void userWithoutACompanyCanNeitherPublishNorOpenARequest() throws Exception {
		login("13800000001");
		demand("U1004", "无公司 他人求购");
		SeekCarActivity seek = Robolectric.buildActivity(SeekCarActivity.class).setup().get();
		seek.findViewById(R.id.seekcar_floatingButton).performClick();
		// The second number logs in a user without a company, so the publish button answers with
		// the unauthorised tip dialog.
		assertTrue(dialogTexts().contains(seek.getString(R.string.baseform_companyauth_unauth_tip)));
		tapRow((ListView) seek.findViewById(R.id.listView), "无公司");
		// Tapping a request must start no screen for this user.
		assertNull(shadowOf(seek).getNextStartedActivity());
	}
}
