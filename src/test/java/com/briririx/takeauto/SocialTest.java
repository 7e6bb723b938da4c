/*
 * Adds view-tree helpers for tests that work through lists, dialogs and picked pictures. They
 * click a view by its text, find a view by class, write a small PNG, hand an activity result back,
 * and wait for a list row showing a text.
 */
package com.briririx.takeauto;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;


import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/** Helpers of the chat, forum and circle tests: login, screens, list rows. */
public abstract class SocialTest extends AppTest {

	/** The list's rows laid out as views (so their texts can be read and clicked). */
	protected static View row(ListView list, int position) {
		// Built with no convertView, so the row is not attached to the list and is not the view on
		// screen.
		return list.getAdapter().getView(position, null, list);
	}

	/** Clicks the first view in the tree whose text is the given one; false when there is none. */
	protected static boolean clickText(View v, String text) {
		// Unlike AppTest.find, visibility is not checked, so hidden views are clicked too.
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			// If performClick returns false, the parent loop moves on to later views, so only a
			// click that runs counts as found.
			return v.performClick();
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			if (clickText(((ViewGroup) v).getChildAt(i), text)) {
				return true;
			}
		}
		return false;
	}

	/** Clicks the text in the latest dialog. */
	protected static void clickInDialog(String text) {
		assertTrue(text, clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text));
		// Idling runs what the click posted before the caller checks anything.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The first view of the class in the tree, or null. */
	protected static <T extends View> T find(View v, Class<T> c) {
		// The view itself is checked before its children, so a matching ViewGroup wins over its
		// descendants.
		if (c.isInstance(v)) {
			return c.cast(v);
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			T t = find(((ViewGroup) v).getChildAt(i), c);
			if (t != null) {
				return t;
			}
		}
		return null;
	}

	/** A small PNG file in the app's cache, as a picked picture. */
	protected static File picture(String name) throws Exception {
		File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		FileOutputStream out = new FileOutputStream(png);
		// A 20 by 20 bitmap, compressed as PNG at full quality.
		Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return png;
	}

	/** Hands the result of the started screen back to the one that asked for it. */
	protected static void answer(Activity from, Activity to, ShadowActivity.IntentForResult asked) {
		// The started screen must already be finishing, as a real screen is when its result is
		// delivered.
		assertTrue(to.isFinishing());
		// receiveResult finds the request that asked.intent started and delivers the result code
		// and Intent that the finished screen set.
		shadowOf(from).receiveResult(asked.intent, shadowOf(to).getResultCode(), shadowOf(to).getResultIntent());
	}

	/** Waits until some row of the list shows the text and gives its position. */
	protected static int waitRow(final ListView list, final String text) throws Exception {
		// -1 is left only when waitFor throws, so a caller that gets a value always gets a real
		// position.
		final int[] at = {-1};
		waitFor(() -> {
			// Rows are rebuilt on every poll, so data that arrives later is seen.
			for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
				View v = row(list, i);
				if (v != null && texts(v).contains(text)) {
					at[0] = i;
					return true;
				}
			}
			return false;
		});
		return at[0];
	}
}
