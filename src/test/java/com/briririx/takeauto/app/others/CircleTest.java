/*
 * Tests the info circle screens: the post list with its search and ad rows, the release flow that
 * takes car models from a brand list, the author's edit and top actions, and the brand list's
 * four-model limit. Posts are seeded through circle() into the server's "circle" records. Screens
 * opened for a result are built by hand from the recorded intent with Robolectric.buildActivity,
 * and answer is then called with the parent, the child and that request.
 */
package com.briririx.takeauto.app.others;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.fendatra.midlibrary.widget.floatingactionbutton.FloatingActionButton;

import com.alibaba.fastjson.JSONObject;
import com.briririx.takeauto.R;
import com.briririx.takeauto.SocialTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

/** Info circle: the list and its search, ad rows, a new post with its car model, the author's edit and top. */
public class CircleTest extends SocialTest {

	/**
	 * The stored record is returned, so tests can turn it into an ad row or read it after edits;
	 * null author, model and content suit an ad row.
	 */
	static JSONObject circle(String userKey, String autoName, String content, long time) {
		JSONObject p = new JSONObject();
		p.put("userKey", userKey);
		p.put("autoName", autoName);
		p.put("content", content);
		p.put("operTime", time);
		return server.store.put("circle", p);
	}

	@Test
	public void circleListSearchesAndOpensAdsAndPosts() throws Exception {
		login("13800000000");
		long now = System.currentTimeMillis();
		circle("U1002", "宝马;", "收一台白色X5急要", now);
		// The ad gets now + 1 so its time differs from the post's.
		JSONObject ad = circle(null, null, null, now + 1);
		ad.put("adTitle", "圈子广告位");
		ad.put("adUrl", server.getBaseUrl() + "/app/product.html");
		ServiceInformationCircleActivity c = start(ServiceInformationCircleActivity.class, null);
		ListView list = (ListView) c.findViewById(R.id.listView);
		waitRow(list, "收一台白色X5急要");

		int at = waitRow(list, "圈子广告位");
		// Clicking the ad row opens WebViewActivity with the ad's URL under Key_LoadUrl.
		list.performItemClick(row(list, at), at, 0);
		Intent web = nextStarted(c);
		assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
		assertEquals(ad.getString("adUrl"), web.getStringExtra(WebViewActivity.Key_LoadUrl));

		EditText search = (EditText) c.findViewById(R.id.txtSearchText);
		search.setText("白色X5急要");
		search.onEditorAction(EditorInfo.IME_ACTION_SEND);
		// The ad row's disappearance shows that the search answer has replaced the list.
		waitFor(() -> !texts(list).contains("圈子广告位"));
		at = waitRow(list, "收一台白色X5急要");
		list.performItemClick(row(list, at), at, 0);
		Intent details = nextStarted(c);
		assertEquals(ServiceInformationCircleItemDetails.class.getName(), details.getComponent().getClassName());
		// the footer row ("no more") is no post
		list.performItemClick(null, list.getCount() - 1, 0);
		// A null next start proves that the footer click started nothing.
		assertNull(shadowOf(c).getNextStartedActivity());
	}

	@Test
	public void newCirclePostTakesItsModelFromTheBrandList() throws Exception {
		login("13800000000");
		ServiceInformationCircleActivity c = start(ServiceInformationCircleActivity.class, null);
		// The floating button is found by its type in the decor view.
		find(c.getWindow().getDecorView(), FloatingActionButton.class).performClick();
		ShadowActivity.IntentForResult asked = shadowOf(c).getNextStartedActivityForResult();
		ServiceInformationCircleRelease release = Robolectric.buildActivity(ServiceInformationCircleRelease.class, asked.intent).setup().get();

		release.findViewById(R.id.carLinearlayout).performClick();
		ShadowActivity.IntentForResult model = shadowOf(release).getNextStartedActivityForResult();
		ServiceInformationCircleCarModelSelection brands = Robolectric.buildActivity(ServiceInformationCircleCarModelSelection.class, model.intent).setup().get();
		ListView brandList = (ListView) brands.findViewById(R.id.listView);
		int at = waitRow(brandList, "宝马");
		brandList.performItemClick(row(brandList, at), at, 0);
		// The brand list's result goes back to the release screen, which must then show the picked
		// model.
		answer(release, brands, model);
		assertEquals("宝马", ((TextView) release.findViewById(R.id.release_carModel)).getText().toString());

		((EditText) release.findViewById(R.id.carReleaseContent)).setText("宝马现车三台可看");
		release.findViewById(R.id.header_RightButton).performClick();
		// Saving needs a confirmation and then the save-finish dialog before the release result is
		// returned to the list.
		clickInDialog(release.getString(R.string.dialog_button_ok));
		waitFor(() -> dialogTexts().contains(release.getString(R.string.dialog_info_savefinish)));
		clickInDialog(release.getString(R.string.dialog_button_ok));
		answer(c, release, asked);
		// The new post must come back as row 0.
		assertEquals(0, waitRow((ListView) c.findViewById(R.id.listView), "宝马现车三台可看"));
	}

	@Test
	public void authorEditsAndTopsOwnPost() throws Exception {
		login("13800000000");
		// The post's time is set one day (86400000 ms) back, so that the top action's new time
		// stands out.
		JSONObject mine = circle("U1001", "奔驰;", "奔驰GLE待售", System.currentTimeMillis() - 86400000L);
		ServiceInformationCircleActivity c = start(ServiceInformationCircleActivity.class, null);
		ListView list = (ListView) c.findViewById(R.id.listView);
		int at = waitRow(list, "奔驰GLE待售");
		list.performItemClick(row(list, at), at, 0);
		ShadowActivity.IntentForResult opened = shadowOf(c).getNextStartedActivityForResult();
		ServiceInformationCircleItemDetails d = Robolectric.buildActivity(ServiceInformationCircleItemDetails.class, opened.intent).setup().get();
		// The details show the stored model text with its trailing separator.
		assertTrue(texts(d.getWindow().getDecorView()).contains("奔驰;"));
		d.findViewById(R.id.header_RightButton).performClick();
		clickInDialog(d.getString(R.string.information_circle_update));
		ShadowActivity.IntentForResult edit = shadowOf(d).getNextStartedActivityForResult();
		ServiceInformationCircleUpdate u = Robolectric.buildActivity(ServiceInformationCircleUpdate.class, edit.intent).setup().get();
		assertEquals("奔驰GLE待售", ((EditText) u.findViewById(R.id.carReleaseContent)).getText().toString());
		((EditText) u.findViewById(R.id.carReleaseContent)).setText("奔驰GLE降价待售");
		u.findViewById(R.id.header_RightButton).performClick();
		clickInDialog(u.getString(R.string.dialog_button_ok));
		waitFor(() -> dialogTexts().contains(u.getString(R.string.dialog_info_savefinish)));
		clickInDialog(u.getString(R.string.dialog_button_ok));
		answer(d, u, edit);
		// The details screen finishes once it receives the edit result.
		assertTrue(d.isFinishing());
		assertEquals("奔驰GLE降价待售", mine.getString("content"));

		// bump it: it becomes the newest
		d = Robolectric.buildActivity(ServiceInformationCircleItemDetails.class, opened.intent).setup().get();
		d.findViewById(R.id.header_RightButton).performClick();
		clickInDialog(d.getString(R.string.information_circle_top));
		waitFor(() -> dialogTexts().contains("置顶成功"));
		// A time within the last 60000 ms shows that top reset it to now.
		assertTrue(System.currentTimeMillis() - mine.getLongValue("operTime") < 60000);
	}

	@Test
	public void brandListTakesUpToFourModels() throws Exception {
		login("13800000000");
		ServiceInformationCircleCarModelSelection brands = start(ServiceInformationCircleCarModelSelection.class, null);
		ListView list = (ListView) brands.findViewById(R.id.listView);
		waitRow(list, "路虎");
		// The header button is pressed once before ticking and again to finish; only the second
		// press must end the activity.
		brands.findViewById(R.id.header_RightButton).performClick();
		for (String name : new String[] {"宝马", "奔驰", "大众", "丰田", "路虎"}) {
			row(list, waitRow(list, name)).findViewById(R.id.cb_op).performClick();
		}
		// The fifth tick is refused with this dialog.
		assertTrue(dialogTexts().contains("最多只能选择四种车型"));
		clickInDialog(brands.getString(R.string.dialog_button_ok));
		brands.findViewById(R.id.header_RightButton).performClick();
		assertTrue(brands.isFinishing());
		// Only the four accepted names come back, each followed by ";".
		assertEquals("宝马;奔驰;大众;丰田;", shadowOf(brands).getResultIntent().getStringExtra("formTitle"));
	}
}
