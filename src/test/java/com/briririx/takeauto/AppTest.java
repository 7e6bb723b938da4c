package com.briririx.takeauto;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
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
			server = StandInServer.start(0);
			System.setProperty("takeauto.urlHome", server.getBaseUrl());
			System.setProperty("takeauto.agentHost", "http://127.0.0.1:" + server.getPort());
		}
	}

	/** Puts a car of the company on the server (newest of all, no photos) and returns its key. */
	protected static String newCar(String companyKey, String userKey, String autoType) {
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
		long end = System.currentTimeMillis() + 30000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			Thread.sleep(20);
		}
	}

	/** Logs the account in through LoginAuthClass (password 123456) and waits for the answer. */
	protected static void login(String account) throws Exception {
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
		return Robolectric.buildActivity(c, i).setup().get();
	}

	/** Waits for the activity to start another one and returns its intent. */
	protected static Intent nextStarted(final Activity activity) throws Exception {
		final Intent[] next = new Intent[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				next[0] = shadowOf(activity).getNextStartedActivity();
				return next[0] != null;
			}
		});
		return next[0];
	}

	/** Starts the activity that the intent names, as the system would. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T launch(Intent intent) throws Exception {
		Class<T> c = (Class<T>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(c, intent).setup().get();
	}

	/** The visible texts of a view tree, one a line. */
	protected static String texts(View v) {
		StringBuilder sb = new StringBuilder();
		if (v.getVisibility() != View.VISIBLE) {
			return "";
		}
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
		return d == null || !d.isShowing() ? "" : texts(d.getWindow().getDecorView());
	}
}
