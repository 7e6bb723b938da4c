/*
 * Shared base for the app's Robolectric tests. startServer starts one server for the whole JVM and
 * points the app at it through system properties. The static helpers seed rows into server.store,
 * log in, start activities and poll the main looper until asynchronous answers arrive. Screens are
 * read through texts and find, which walk the view tree and skip views that are not VISIBLE.
 */
package com.briririx.takeauto;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import backend.StandInServer;

import com.alibaba.fastjson.JSONObject;

import com.briririx.takeauto.app.main.LoginAuthClass;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

/** Base of the app's tests: one stand-in server for the run, the app pointed at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected static StandInServer server;

	@BeforeClass
	public static void startServer() {
		if (server == null) {
			// Started with 0, and its real address is read back with getBaseUrl and getPort.
			server = StandInServer.start(0);
			// Both properties are set once, together with the server, so later test classes see
			// the same values.
			System.setProperty("takeauto.urlHome", server.getBaseUrl());
			System.setProperty("takeauto.agentHost", "http://127.0.0.1:" + server.getPort());
		}
	}

	/** A new account on the server with no company, named after the account's last digits. */
	protected static JSONObject newAccount(String account, String password) {
		JSONObject u = new JSONObject(true);
		u.put("account", account);
		u.put("password", password);
		u.put("phone", account);
		// substring(7) keeps everything after the seventh character, so an 11-digit account gives
		// its last four digits.
		u.put("cnName", "测试" + account.substring(7));
		u.put("statusCompany", 0);
		u.put("statusIdCard", 0);
		// Returns the row as the store keeps it, and callers read the generated key from it.
		return server.store.put("users", u);
	}

	/** A new user (a new 139 account, password 123456); companyKey and roleKey may be null. Returns the stored row. */
	protected static JSONObject newUser(String name, String companyKey, int statusCompany, String roleKey) {
		JSONObject u = newAccount("139" + server.store.newKey("0000"), "123456");
		// Overwrites the default name that newAccount set.
		u.put("cnName", name);
		u.put("companyKey", companyKey);
		u.put("statusCompany", statusCompany);
		u.put("roleKey", roleKey);
		return u;
	}

	/** Puts a car of the company on the server (newest of all, no photos) and returns its key. */
	protected static String newCar(String companyKey, String userKey, String autoType) {
		// Fixed car fields written in fastjson's lenient syntax, with unquoted keys and single
		// quotes. Only company, user, type and time vary.
		JSONObject car = JSONObject.parseObject("{supplyTypeKey:'SRC2',type:0,autoType1Key:'B02',"
				+ "autoType2Key:'B0202',autoType3Key:'B020201',priceReference:72.0,priceType:4,priceRel:70,"
				+ "color1:'白色',color2:'黑色',zoneKey:'310100',statusCheck:0}");
		car.put("companyKey", companyKey);
		car.put("userKey", userKey);
		car.put("autoType", autoType);
		car.put("operTime", System.currentTimeMillis());
		return server.store.put("cars", car).getString("key");
	}

	/** Runs the main looper until the condition holds (HTTP answers arrive on other threads). */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		// A 30-second limit, measured on the wall clock.
		long end = System.currentTimeMillis() + 30000;
		while (true) {
			// Idling runs every task queued on the main thread, so callbacks posted from worker
			// threads run before the condition is checked.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			// The short sleep gives worker threads time to post their answers.
			Thread.sleep(20);
		}
	}

	/** Waits until the view tree shows the text. */
	protected static void waitText(final View root, final String text) throws Exception {
		waitFor(() -> texts(root).contains(text));
	}

	/** Waits until the screen shows the text. */
	protected static void waitText(Activity a, String text) throws Exception {
		waitText(a.getWindow().getDecorView(), text);
	}

	/** Logs the account in through LoginAuthClass (password 123456) and waits for the answer. */
	protected static void login(String account) throws Exception {
		// A one-element array lets the anonymous listener store a result this method can read.
		// Null means no answer has come yet.
		final Boolean[] result = new Boolean[1];
		LoginAuthClass.startAsyncLoginAuth(RuntimeEnvironment.getApplication(), account, "123456", true,
				new LoginAuthClass.LoginAuthClassListener() {
					public void loginResult(Boolean isLoginSuccess) {
						result[0] = isLoginSuccess;
					}
				});
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return result[0] != null;
			}
		});
		// result[0] is non-null here because waitFor only returns once it is set.
		if (!result[0]) {
			throw new AssertionError("login failed: " + account);
		}
	}

	/** Starts the screen with the extras, as another screen would. */
	protected static <T extends Activity> T start(Class<T> c, Intent extras) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), c);
		if (extras != null) {
			i.putExtras(extras);
		}
		// setup() runs create, start, postCreate, resume and visible, so the screen is ready to
		// read.
		return Robolectric.buildActivity(c, i).setup().get();
	}

	/** Waits for the activity to start another one and returns its intent. */
	protected static Intent nextStarted(final Activity activity) throws Exception {
		final Intent[] next = new Intent[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// getNextStartedActivity takes the intent off the queue, so each start is returned
				// only once.
				next[0] = shadowOf(activity).getNextStartedActivity();
				return next[0] != null;
			}
		});
		return next[0];
	}

	/** Starts the activity that the intent names, as the system would. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T launch(Intent intent) throws Exception {
		// The class is loaded by the component's name, so the intent must be explicit.
		Class<T> c = (Class<T>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(c, intent).setup().get();
	}

	/** The visible texts of a view tree, one a line. */
	protected static String texts(View v) {
		StringBuilder sb = new StringBuilder();
		// An invisible or gone view hides its whole subtree, so its children are not visited.
		if (v.getVisibility() != View.VISIBLE) {
			return "";
		}
		// Empty texts are skipped, so the output has no blank lines.
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			sb.append(((TextView) v).getText()).append('\n');
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				sb.append(texts(((ViewGroup) v).getChildAt(i)));
			}
		}
		return sb.toString();
	}

	/** The visible view whose own text is the text, or null. */
	protected static View find(View v, String text) {
		if (v.getVisibility() != View.VISIBLE) {
			return null;
		}
		// Matches the whole text exactly, whereas callers search texts() with contains.
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View f = find(((ViewGroup) v).getChildAt(i), text);
			if (f != null) {
				return f;
			}
		}
		return null;
	}

	/** The texts of the latest dialog shown, or "" when none is showing. */
	protected static String dialogTexts() {
		Dialog d = ShadowDialog.getLatestDialog();
		// The latest dialog counts as none once it is no longer showing.
		return d == null || !d.isShowing() ? "" : texts(d.getWindow().getDecorView());
	}

	/** Waits for a dialog to show and presses its OK button. */
	protected static void dialogOk() throws Exception {
		waitFor(() -> dialogTexts().length() > 0);
		// Expects the app's dialogs to put their OK button under R.id.btn_pos.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos).performClick();
	}

	/** Waits for the dialog showing the text and presses its OK button. */
	protected static void confirm(final String text) throws Exception {
		waitFor(() -> dialogTexts().contains(text));
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos).performClick();
	}

	/** The texts of every row of the list, laid out or not ("" with no list or no adapter). */
	protected static String rows(AbsListView list) {
		StringBuilder sb = new StringBuilder();
		// getView with a null convertView builds every row fresh, including rows a list would not
		// lay out. A list's header and footer rows are counted too.
		for (int i = 0; list != null && list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			sb.append(texts(list.getAdapter().getView(i, null, list)));
		}
		return sb.toString();
	}
}
