/*
 * Shared helpers that drive the stock and car-detail screens under Robolectric: they find views by
 * their shown text, tap list rows through their AdapterView so item click listeners fire, answer
 * dialogs and pickers, and read records straight from the server's store. Pickers are never really
 * run, and a saved screen's result is handed back to its caller with receiveResult. tapInDialog
 * and saveAndReturn poll with waitFor, because the dialog or the finish they wait on can come
 * later than the call that causes it.
 */
package com.briririx.takeauto.app.companystorage;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.briririx.takeauto.AppTest;
import com.briririx.takeauto.R;
import com.briririx.takeauto.bean.BeanCarInfoDetails;

import org.robolectric.shadows.ShadowDialog;

import java.io.Serializable;
import java.util.concurrent.Callable;

/** Helpers of the stock and car-detail tests: own cars on the server, taps on rows, texts and dialogs. */
public abstract class StockTestBase extends AppTest {

	/** Taps the row or button of the latest dialog that shows this text. */
	protected static void tapInDialog(final String text) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return dialogTexts().contains(text);
			}
		});
		// Only the latest dialog's window is searched, although the wait above accepts the text in
		// any dialog.
		View v = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
		// A view that is not clickable, such as a plain label, is left untapped without error, so
		// the call then does nothing.
		if (v.isClickable()) {
			v.performClick();
		}
	}

	/** Types the text into the latest input dialog and presses OK. */
	protected static void typeInDialog(String text) {
		// The latest dialog must hold the R.id.input and R.id.btn_pos views; otherwise
		// findViewById gives null and the next line throws a NullPointerException.
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.input)).setText(text);
		d.findViewById(R.id.btn_pos).performClick();
	}

	/** Taps the row of whatever list shows this text (the row holding the text view). */
	protected static void tapListText(View root, String text) {
		View row = find(root, text);
		// Climbs from the text view until its parent is the AdapterView, so row ends as the list's
		// direct child, the only kind of view getPositionForView can place.
		while (!(row.getParent() instanceof AdapterView)) {
			row = (View) row.getParent();
		}
		AdapterView<?> list = (AdapterView<?>) row.getParent();
		// performItemClick calls the list's item click listener as a real tap would; the id passed
		// is always 0.
		list.performItemClick(row, list.getPositionForView(row), 0);
	}

	/** Taps the form row whose title is the text (rows of the list's own adapter, no headers). */
	protected static void tapRow(ListView list, String title) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Each row is built fresh from the adapter instead of read from the shown children, so
			// rows scrolled off screen are found too; i is an adapter position, which is why
			// headers must be absent.
			View v = list.getAdapter().getView(i, null, list);
			// The title must be followed by a newline, so a row titled "Price range" does not
			// match "Price", and a row whose whole text is the title alone does not match either.
			if (texts(v).startsWith(title + "\n")) {
				list.performItemClick(v, i, 0);
				return;
			}
		}
		throw new AssertionError("no row " + title);
	}

	/** Taps the row, takes the picker it starts and answers it with the value under resultKey. */
	protected static Intent pick(Activity form, int title, Serializable value) throws Exception {
		// The title is a string resource id, resolved against the form so it equals the shown row
		// text.
		tapRow((ListView) form.findViewById(R.id.listView), form.getString(title));
		Intent picker = nextStarted(form);
		// Answers the form as the picker would, with RESULT_OK and the value under resultKey.
		shadowOf(form).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("resultKey", value));
		// Returned so the caller can check the extras the form sent to the picker.
		return picker;
	}

	/**
	 * Presses the screen's right (save) button, confirms, closes the done message (if any) and
	 * hands the screen's result back to the caller.
	 */
	protected static void saveAndReturn(final Activity screen, String confirmText, String doneText, Activity caller, Intent started) throws Exception {
		screen.findViewById(R.id.header_RightButton).performClick();
		// Confirms the save first, then closes the message shown once it is done; a null doneText
		// means the screen shows none.
		confirm(confirmText);
		if (doneText != null) {
			confirm(doneText);
		}
		// The screen's result code and intent are read only once it is finishing, so they are not
		// read before it has set them.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return screen.isFinishing();
			}
		});
		// started must be the intent the caller recorded for this screen, so that its request
		// matches the result.
		shadowOf(caller).receiveResult(started, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
	}

	protected static JSONObject row(String table, String key) {
		// Reads the server's stored record for the table and key, for checking what a save wrote.
		return server.store.get(table, key);
	}

	/** Taps the list row whose item is the car of this key. */
	protected static void tapCar(ListView list, String key) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			// Matches by the item's key, not by shown text, and skips items that are not
			// BeanCarInfoDetails.
			if (item instanceof BeanCarInfoDetails && key.equals(((BeanCarInfoDetails) item).getKey())) {
				// The row view passed is null, so the list's click listener must not depend on its
				// view argument.
				list.performItemClick(null, i, 0);
				return;
			}
		}
		throw new AssertionError("no row for " + key);
	}
}
