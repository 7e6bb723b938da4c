/*
 * Shared helpers for list and dialog screens. rowOf finds a row by building each row view from the
 * adapter and reading its texts, and tapRow and waitRow repeat that search through waitFor until
 * the rows arrive. dialogItem and tap press views the way a click would. returnResult moves a
 * finished screen's result into the screen that started it, so tests can walk chains of picker
 * screens by hand.
 */
package com.briririx.takeauto.app.searchcar;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.briririx.takeauto.AppTest;

import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

/** Helpers of the search-hall and want-to-buy tests: a logged-in user, rows and dialogs. */
public abstract class SearchAreaTest extends AppTest {

	/** Position of the first row of the list whose texts contain the text, or -1. */
	protected static int rowOf(AdapterView<?> list, String text) {
		ListAdapter a = (ListAdapter) list.getAdapter();
		for (int i = 0; a != null && i < a.getCount(); i++) {
			// Each row is built fresh with a null convert view, so rows scrolled out of sight or
			// not yet laid out are still found; a null adapter gives -1.
			if (texts(a.getView(i, null, (ViewGroup) list)).contains(text)) {
				return i;
			}
		}
		return -1;
	}

	/** Waits for a row with the text and taps it as a user would. */
	protected static void tapRow(final AdapterView<?> list, final String text) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return rowOf(list, text) >= 0;
			}
		});
		// The position is looked up again because the wait only reports whether such a row exists.
		int i = rowOf(list, text);
		list.performItemClick(list.getAdapter().getView(i, null, (ViewGroup) list), i, i);
	}

	/** Waits for a row of the list with the text (laid out or not). */
	protected static void waitRow(final AdapterView<?> list, final String text) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return rowOf(list, text) >= 0;
			}
		});
	}

	/** Taps the item with this text in the list dialog showing now. */
	protected static void dialogItem(final String text) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return dialogTexts().contains(text);
			}
		});
		tap(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text));
	}

	/** Hands the result the finished screen set back to the screen that started it for it. */
	protected static void returnResult(Activity caller, int requestCode, Activity finished) {
		shadowOf(caller).callOnActivityResult(requestCode, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
	}

	/** The data rows of the list, without its header and footer rows. */
	protected static int rows(ListView list) {
		// For example, 17 adapter items with one header and one footer give 15 data rows.
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** Taps the view, or the nearest of its parents that takes taps. */
	protected static void tap(View v) {
		// The found view may be a text inside a clickable parent; the climb stops at the first
		// view that has a click listener.
		while (!v.hasOnClickListeners()) {
			v = (View) v.getParent();
		}
		v.performClick();
	}
}
