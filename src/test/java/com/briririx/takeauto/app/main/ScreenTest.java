/*
 * Base class for the screen tests, with static helpers that drive an activity by view id. type and
 * click find a view and act on it. waitForDialog polls through waitFor until the dialog texts
 * contain a string. login chains these on a fresh LoginActivity and checks that the started screen
 * is HomeTabActivity. drainStarted empties the queue of started intents, so a later nextStarted or
 * getNextStartedActivity sees only new starts.
 */
package com.briririx.takeauto.app.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.briririx.takeauto.AppTest;
import com.briririx.takeauto.R;

import org.robolectric.Robolectric;

import java.util.concurrent.Callable;

/** Helpers for the screen tests: typing, clicking, dialogs, login through LoginActivity. */
public abstract class ScreenTest extends AppTest {

	/**
	 * The id must name a TextView or a subclass such as EditText, or the cast throws
	 * ClassCastException; an id missing from the layout gives a NullPointerException.
	 */
	protected static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	protected static void click(Activity a, int id) {
		// A missing id gives a NullPointerException here rather than a silent no-op.
		a.findViewById(id).performClick();
	}

	/** Waits for a dialog whose texts hold the given text. */
	protected static void waitForDialog(final String text) throws Exception {
		// The callable is called again on each poll, so it reads the current dialogs every time.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return dialogTexts().contains(text);
			}
		});
	}

	/** Logs in on a fresh LoginActivity and returns the intent of the screen it opens. */
	protected static Intent login(String account, String password) throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.edittext_username, account);
		type(login, R.id.edittext_password, password);
		click(login, R.id.button_login);
		// This intent is the one the login click started; any earlier starts must already be
		// drained, or they would be returned first.
		Intent next = nextStarted(login);
		// The only accepted target is HomeTabActivity; a failed login starts nothing, and the test
		// fails here.
		assertEquals(HomeTabActivity.class.getName(), next.getComponent().getClassName());
		return next;
	}

	/** The started intent names this class. */
	protected static void assertOpens(Class<?> c, Intent intent) {
		assertEquals(c.getName(), intent.getComponent().getClassName());
	}

	/** Forgets the screens started so far (the list is the application's, not the activity's). */
	protected static void drainStarted(Activity a) {
		// Each call removes one intent from the queue, so the empty body loops until the queue
		// returns null.
		while (shadowOf(a).getNextStartedActivity() != null) {
		}
	}
}
