/*
 * Drives the forum screens end to end against the test server's store. Posts and comments are
 * seeded straight into the "bbs" and "bbsComments" collections, activities are started, and each
 * test waits for rows to appear in the list views before asserting. A screen started for a result
 * is built by hand from the recorded intent, filled in and confirmed through its dialogs. Its
 * result is then handed back with answer, so the parent screen reloads. The paging test relies on
 * the first page holding fifteen posts, so a sixteenth is needed to force a second page.
 */
package com.briririx.takeauto.app.bbs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.briririx.takeauto.R;
import com.briririx.takeauto.SocialTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;

/** Forum: the paged list, a new post with a picture, a post's comments and replies. */
public class ForumTest extends SocialTest {

	/**
	 * Seeds one public post with no pictures and the given operTime. The tests read "key" from the
	 * object the store returns, so the key comes from the store, not from this method.
	 */
	static JSONObject post(String userKey, String title, long time) {
		JSONObject p = new JSONObject();
		p.put("userKey", userKey);
		p.put("title", title);
		p.put("content", title + "的正文");
		p.put("publicPersonal", 1);
		p.put("imgUrlList", new JSONArray());
		p.put("operTime", time);
		return server.store.put("bbs", p);
	}

	@Test
	public void forumListPagesAndOpensAPost() throws Exception {
		login("13800000000");
		long now = System.currentTimeMillis();
		JSONObject newest = null;
		// Each post is one millisecond newer than the last, so post 16 is the newest and sorts
		// first. newest ends up holding post 16, which is the row clicked later.
		for (int i = 1; i <= 16; i++) {
			newest = post("U1002", "分页帖" + i + "号", now + i);
		}
		BBSActivity bbs = start(BBSActivity.class, null);
		ListView list = (ListView) bbs.findViewById(R.id.listView);
		// at is the row index of post 16. It is kept so the same row can be clicked after the
		// second page has been appended below it.
		int at = waitRow(list, "分页帖16号");
		waitRow(list, "分页帖2号");
		// Posts 16 down to 2 fill the first page, so post 1 can only come from the next page
		// request.
		assertFalse(texts(list).contains("分页帖1号"));
		// scrolled to the end, the next page loads (timeTo = the first page's searchTime)
		list.setSelection(list.getCount() - 1);
		// Idles the main looper so the scroll to the last row is handled before the test calls
		// loadMoreResult itself.
		shadowOf(bbs.getMainLooper()).idle();
		bbs.loadMoreResult();
		waitRow(list, "分页帖1号");

		// Clicking the newest post must start the details screen with that post's key and its
		// author U1002 in the extras.
		list.performItemClick(row(list, at), at, 0);
		Intent details = nextStarted(bbs);
		assertEquals(BBSDetailsActivity.class.getName(), details.getComponent().getClassName());
		assertEquals(newest.getString("key"), details.getStringExtra(BBSDetailsActivity.Key_key));
		assertEquals("U1002", details.getStringExtra(BBSDetailsActivity.Key_UserKey));
	}

	@Test
	public void newPostWithPictureShowsFirstInTheList() throws Exception {
		login("13800000000");
		BBSActivity bbs = start(BBSActivity.class, null);
		// The header's right button first asks for confirmation; only after the yes button is the
		// release screen started for a result.
		bbs.findViewById(R.id.header_RightButton).performClick();
		clickInDialog(bbs.getString(R.string.bbs_dialog_release_comment_yes));
		ShadowActivity.IntentForResult asked = shadowOf(bbs).getNextStartedActivityForResult();
		// Built from the very intent that was recorded, so when its result is handed back the list
		// screen sees the request it made.
		BBSReleaseNewTheme theme = Robolectric.buildActivity(BBSReleaseNewTheme.class, asked.intent).setup().get();
		((EditText) theme.findViewById(R.id.bbs_release_theme_title)).setText("求购白色X5");
		((EditText) theme.findViewById(R.id.bbs_release_theme_content)).setText("现金收车");

		GridView grid = (GridView) theme.findViewById(R.id.bbs_release_theme_gridView);
		// Tapping position 0 of the grid and choosing the photo option starts a picker; its result
		// is given here as a one-path list under RESULT_IMAGELIST.
		grid.performItemClick(null, 0, 0);
		clickInDialog(theme.getString(R.string.camera_dialog_photo_title));
		ShadowActivity.IntentForResult pick = shadowOf(theme).getNextStartedActivityForResult();
		ArrayList<String> chosen = new ArrayList<String>();
		chosen.add(picture("post.png").getPath());
		shadowOf(theme).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra("RESULT_IMAGELIST", chosen));
		assertEquals(2, grid.getAdapter().getCount());

		// Sending takes two dialogs: a confirm, then a save-finished notice that appears only once
		// the server has answered, hence the wait between the two OK clicks.
		theme.findViewById(R.id.header_RightButton).performClick();
		clickInDialog(theme.getString(R.string.dialog_button_ok));
		waitFor(() -> dialogTexts().contains(theme.getString(R.string.dialog_info_savefinish)));
		clickInDialog(theme.getString(R.string.dialog_button_ok));
		// Passes the release screen's result back to the list screen, which must then show the new
		// post at row 0.
		answer(bbs, theme, asked);

		ListView list = (ListView) bbs.findViewById(R.id.listView);
		assertEquals(0, waitRow(list, "求购白色X5"));
		JSONObject sent = null;
		// Keeps the last post with this title in the order the store returns them; the single
		// chosen picture must have become one entry in imgUrlList.
		for (JSONObject p : server.store.all("bbs")) {
			sent = "求购白色X5".equals(p.getString("title")) ? p : sent;
		}
		assertEquals(1, sent.getJSONArray("imgUrlList").size());
	}

	@Test
	public void backFromNewPostReturnsToTheListBelow() throws Exception {
		login("13800000000");
		// Built without an intent, as when opened directly; back must finish it without starting
		// any other screen.
		BBSReleaseNewTheme theme = Robolectric.buildActivity(BBSReleaseNewTheme.class).setup().get();
		theme.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(theme.isFinishing());
		assertNull(shadowOf(theme).getNextStartedActivity());
	}

	/** Sends a comment from the screen the details screen started, and hands its result back. */
	private static void comment(BBSDetailsActivity details, ShadowActivity.IntentForResult asked, String text) throws Exception {
		// Built from the recorded intent so the details screen receives the result for its own
		// request. The save-finished dialog only appears after the server replies, so the second
		// OK click waits for it.
		BBSReleaseNewComment c = Robolectric.buildActivity(BBSReleaseNewComment.class, asked.intent).setup().get();
		((EditText) c.findViewById(R.id.bbs_release_comment_edittext)).setText(text);
		c.findViewById(R.id.header_RightButton).performClick();
		clickInDialog(c.getString(R.string.dialog_button_ok));
		waitFor(() -> dialogTexts().contains(c.getString(R.string.BBS_dialog_info_savefinish)));
		clickInDialog(c.getString(R.string.dialog_button_ok));
		answer(details, c, asked);
	}

	@Test
	public void postShowsCommentsAndTakesACommentAndAReply() throws Exception {
		login("13800000000");
		// The post by U1002 and a first comment by U1003 are seeded so that commenting on the post
		// and replying to the comment target different users.
		JSONObject p = post("U1002", "详情帖", System.currentTimeMillis());
		JSONObject first = new JSONObject();
		first.put("mainKey", p.getString("key"));
		first.put("userKey", "U1003");
		first.put("content", "第一条评论");
		first.put("publicPersonal", 1);
		first.put("operTime", System.currentTimeMillis());
		server.store.put("bbsComments", first);

		Intent x = new Intent();
		x.putExtra(BBSDetailsActivity.Key_UserKey, "U1002");
		x.putExtra(BBSDetailsActivity.Key_key, p.getString("key"));
		x.putExtra(BBSDetailsActivity.Key_MainKey, p.getString("key"));
		BBSDetailsActivity details = start(BBSDetailsActivity.class, x);
		ListView list = (ListView) details.findViewById(R.id.listView);
		waitText(details, "详情帖的正文");
		waitRow(list, "第一条评论");

		details.findViewById(R.id.release_new_comment).performClick();
		clickInDialog(details.getString(R.string.bbs_dialog_release_comment_yes));
		ShadowActivity.IntentForResult asked = shadowOf(details).getNextStartedActivityForResult();
		// A new comment on the post is addressed to the post's author.
		assertEquals("U1002", asked.intent.getStringExtra(BBSReleaseNewComment.Key_TargetUserKey));
		comment(details, asked, "楼主好车");
		waitRow(list, "楼主好车");

		int at = waitRow(list, "第一条评论");
		// Tapping an existing comment offers the comment option, and the screen it starts is
		// addressed to that comment's author, U1003.
		list.performItemClick(row(list, at), at, 0);
		clickInDialog(details.getString(R.string.bbs_dialog_button_comment));
		asked = shadowOf(details).getNextStartedActivityForResult();
		assertEquals("U1003", asked.intent.getStringExtra(BBSReleaseNewComment.Key_TargetUserKey));
		comment(details, asked, "多少钱出");
		waitRow(list, "多少钱出");
		// The reply row must also show 王五, a name this test never sets, so it comes from data
		// already held by the store or the app.
		waitRow(list, "王五");
	}
}
