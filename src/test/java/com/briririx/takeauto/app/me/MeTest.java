/*
 * Shared helpers for the "me" screen tests, built on AppTest's server, start, waitFor, texts and
 * dialogTexts. Seeding helpers write JSON records into server.store and return them, so tests can
 * read later changes. UI helpers find views by their shown text, act on the latest dialog through
 * ShadowDialog, and answer result requests through the Robolectric shadow. The dialog and row
 * helpers act on whatever is current at call time, so each must be called after its dialog or list
 * exists.
 */
package com.briririx.takeauto.app.me;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.AbsListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.briririx.takeauto.AppTest;
import com.briririx.takeauto.R;
import com.briririx.takeauto.app.main.LoginAuthClass;

import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/** Helpers of the "me" tests: own users and companies in the stand-in server, login, dialogs, rows. */
public abstract class MeTest extends AppTest {

	/** A new verified company with a new master user; returns the master. */
	protected static JSONObject newMaster(String name) {
		// The company is put first so that its generated key can go into the master user, and the
		// user's key is then written back onto the company.
		JSONObject c = new JSONObject();
		c.put("cnName", name);
		c.put("status", 1);
		c.put("address", "上海市浦东新区1号");
		c.put("telephone", "021-60000000");
		server.store.put("companies", c);
		JSONObject m = newUser("老板", c.getString("key"), 1, "BRO2015900");
		c.put("userKey", m.getString("key"));
		return m;
	}

	/** Logs in through LoginAuthClass as the app does and waits for the answer. */
	protected static void login(JSONObject user) throws Exception {
		login(user.getString("account"));
	}

	protected static void waitDialog(final String text) throws Exception {
		try {
			waitFor(() -> dialogTexts().contains(text));
		} catch (AssertionError e) {
			// On timeout the error is rethrown listing the dialog texts at that moment.
			throw new AssertionError("no dialog shows " + text + ", latest:\n" + dialogTexts());
		}
	}

	/** Clicks the first visible view showing exactly this text (or holding a child that does). */
	protected static void click(View root, String text) {
		View v = findClickable(root, text);
		if (v == null) {
			throw new AssertionError("no view shows " + text + " in\n" + texts(root));
		}
		v.performClick();
	}

	private static View findClickable(View v, String text) {
		// Hidden subtrees are skipped, so text inside a gone layout never matches.
		if (v.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View f = findClickable(((ViewGroup) v).getChildAt(i), text);
			if (f != null) {
				// A match inside a child is returned when it has its own listener or this group
				// has none; otherwise the clickable group takes the click, so a plain TextView
				// inside a clickable row yields the row.
				return f.hasOnClickListeners() || !v.hasOnClickListeners() ? f : v;
			}
		}
		return null;
	}

	/** Clicks the item of the latest dialog showing this text. */
	protected static void dialogClick(String text) {
		click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
	}

	/** Types into the latest input dialog and presses its OK button. */
	protected static void dialogInput(String text) {
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.input)).setText(text);
		d.findViewById(R.id.btn_pos).performClick();
	}

	/** Clicks the list row whose view shows the text; returns its position. */
	protected static int clickRow(AbsListView lv, String text) {
		int i = position(lv, text);
		// The row view is built fresh, and performItemClick fires the list's item listener with
		// the adapter's item id without any layout pass.
		lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, lv.getAdapter().getItemId(i));
		return i;
	}

	/** The position of the first list row showing the text. */
	protected static int position(AbsListView lv, String text) {
		// Every adapter position is scanned, not only the attached children. The first match wins,
		// and no match throws.
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			if (texts(lv.getAdapter().getView(i, null, lv)).contains(text)) {
				return i;
			}
		}
		throw new AssertionError("no row shows " + text);
	}

	/** A small PNG file, as a picked photo. */
	protected static String pngFile() throws Exception {
		File f = File.createTempFile("photo", ".png");
		// A 40 by 30 bitmap filled with one colour is written as PNG, in a new temp file on each
		// call.
		Bitmap b = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		b.eraseColor(0xFF3366CC);
		FileOutputStream out = new FileOutputStream(f);
		b.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return f.getAbsolutePath();
	}

	/** Answers the activity's last startActivityForResult with RESULT_OK and the data. */
	protected static void answer(Activity a, Intent data) {
		// The next recorded request is taken, so answers must follow the order in which requests
		// were made; with none pending, .intent fails on null.
		Intent asked = shadowOf(a).getNextStartedActivityForResult().intent;
		shadowOf(a).receiveResult(asked, Activity.RESULT_OK, data);
	}
}
