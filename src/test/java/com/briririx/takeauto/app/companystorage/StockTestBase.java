package com.briririx.takeauto.app.companystorage;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.briririx.takeauto.AppTest;
import com.briririx.takeauto.app.main.LoginAuthClass;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

/** Helpers of the stock and car-detail tests: login, own cars on the server, taps on texts. */
public abstract class StockTestBase extends AppTest {

	/** Logs the account in (password 123456) and waits for the answer. */
	protected static void login(String account) throws Exception {
		final Boolean[] done = new Boolean[1];
		LoginAuthClass.startAsyncLoginAuth(RuntimeEnvironment.getApplication(), account, "123456", true,
				new LoginAuthClass.LoginAuthClassListener() {
					public void loginResult(Boolean ok) {
						done[0] = ok;
					}
				});
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return done[0] != null;
			}
		});
	}

	protected static <T extends Activity> T start(Class<T> c, Intent intent) {
		return Robolectric.buildActivity(c, intent).setup().get();
	}

	/** The view showing exactly this text, or null. */
	protected static View find(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString()) && v.isShown()) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = find(((ViewGroup) v).getChildAt(i), text);
				if (f != null) {
					return f;
				}
			}
		}
		return null;
	}

	/** Taps the row or button of the latest dialog that shows this text. */
	protected static void tapInDialog(final String text) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return dialogTexts().contains(text);
			}
		});
		find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text).performClick();
	}

	/** Waits until the screen shows the text. */
	protected static void waitText(final Activity a, final String text) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return texts(a.getWindow().getDecorView()).contains(text);
			}
		});
	}

	protected static JSONObject row(String table, String key) {
		return server.store.get(table, key);
	}
}
