/*
 * Tests of SplashActivity's version check and of LoginActivity's checks before and after the login
 * request, run against the test server that AppTest provides. The version tests change the shared
 * seed record and always restore it in a finally block. The other tests look at dialogs, toasts
 * and started intents to show whether a request was sent and which screen comes next. One test
 * calls HttpJsonDomain directly to check its failure path.
 */
package com.briririx.takeauto.app.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import cn.fendatra.midlibrary.CommonBase;
import cn.fendatra.midlibrary.http.HttpJsonDomain;
import cn.fendatra.midlibrary.http.HttpJsonDomainListener;

import com.alibaba.fastjson.JSONObject;
import com.briririx.takeauto.AppTest;
import com.briririx.takeauto.R;
import com.loopj.android.http.RequestParams;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/** The start (version check) and the login screen's own checks. */
public class SplashLoginTest extends AppTest {

	/**
	 * The seed version is raised to 99, above the app's own, with the given enforce flag. The
	 * method then starts SplashActivity and waits for a dialog that shows the description. It
	 * returns all the dialog texts so the caller can look for the cancel label.
	 */
	private String updateDialogTexts(int enforce) throws Exception {
		// This JSON object is the server's live seed, so changes to it show in the next version
		// reply.
		JSONObject version = server.store.seed.getJSONObject("version");
		version.put("verAndroid", 99);
		version.put("enforce", enforce);
		version.put("desc", "新版本说明");
		try {
			// setup() runs create, start and resume, which starts the version request.
			Robolectric.buildActivity(SplashActivity.class).setup();
			waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return dialogTexts().contains("新版本说明");
				}
			});
			// Read after the wait, so the texts come from the update dialog that is already
			// showing.
			return dialogTexts();
		} finally {
			// Resetting to version 1 and enforce 0 in finally keeps other tests from seeing an
			// update, even when the wait fails.
			version.put("verAndroid", 1);
			version.put("enforce", 0);
		}
	}

	@Test
	public void newerVersionShowsUpdateDialog() throws Exception {
		// With enforce 0 the update can be skipped, so the dialog offers a cancel label.
		assertTrue(updateDialogTexts(0).contains("取消"));
	}

	@Test
	public void enforcedUpdateCannotBeCancelled() throws Exception {
		// With enforce 1 the dialog has no cancel label.
		assertFalse(updateDialogTexts(1).contains("取消"));
	}

	@Test
	public void emptyAccountShowsTipAndSendsNothing() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.button_login).performClick();
		// Idling the main looper runs the posted work, so the empty-field tip dialog is shown
		// before the check.
		shadowOf(login.getMainLooper()).idle();
		assertTrue(dialogTexts().contains(login.getString(R.string.login_auth_isemptrytip)));
		// Waiting 200 ms and idling again gives a request that had been sent time to answer; a
		// toast or a started screen would then show.
		Thread.sleep(200);
		shadowOf(login.getMainLooper()).idle();
		assertNull(ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void wrongPasswordShowsServerMessageAndStays() throws Exception {
		final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.edittext_username)).setText("13800000000");
		((EditText) login.findViewById(R.id.edittext_password)).setText("wrong");
		login.findViewById(R.id.button_login).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.getTextOfLatestToast() != null;
			}
		});
		// The toast carries the server's error message for a wrong password.
		assertEquals("账号或密码错误", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(login).getNextStartedActivity());
		assertFalse(login.isFinishing());
	}

	@Test
	public void serverThatDoesNotAnswerEndsTheRequestInFailure() throws Exception {
		// A one-element array lets the listener write the result; null means onFinish has not run
		// yet.
		final Boolean[] success = new Boolean[1];
		HttpJsonDomain request = new HttpJsonDomain(RuntimeEnvironment.getApplication(), new HttpJsonDomainListener() {
			public void onProgress(long bytesWritten, long totalSize) {
			}

			public void onFinish(boolean isSuccess, HttpJsonDomain domain) {
				success[0] = isSuccess;
			}
		});
		// Port 1 on the loopback address gets no answer in the test environment, so the request
		// can only end in failure.
		request.postData("http://127.0.0.1:1/v2_0/login.do", new RequestParams());
		waitFor(() -> success[0] != null);
		assertFalse(success[0]);
		// After onFinish the request no longer reports itself as loading.
		assertFalse(request.IsLoading());
	}

	@Test
	public void registeredUserKeepsAutoLoginAsBoolean() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// Register starts a screen for a result; that screen never runs, and its result is
		// delivered by hand on the next line.
		login.findViewById(R.id.button_register).performClick();
		Intent register = shadowOf(login).getNextStartedActivity();
		// RESULT_OK with no data stands for a finished registration.
		shadowOf(login).receiveResult(register, Activity.RESULT_OK, null);
		// Registering turns on auto-login and stores it as a boolean preference.
		assertTrue(CommonBase.getValueBooleanInPrefences(login, LoginAuthClass.Key_IsAutoLogin));
		assertEquals(HomeTabActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		// The next start reads the stored value back as a boolean.
		LoginAuthClass.readHistoryData(login);
		assertTrue(LoginAuthClass.checkIsAutoLogin());
	}
}
