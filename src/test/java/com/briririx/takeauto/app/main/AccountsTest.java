/*
 * Drives the account screens against the test server: each test builds activities with
 * Robolectric, types and clicks through them, then checks the saved preferences, the local
 * database and the server's records. Screens that start one another for a result are launched
 * separately. Their results are then passed down the chain by hand with receiveResult, from the
 * newest screen down to LoginActivity. Answers, dialogs and countdowns can come after the click
 * that causes them, so the tests poll with waitFor before they assert.
 */
package com.briririx.takeauto.app.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.widget.Button;

import cn.fendatra.midlibrary.CommonBase;
import cn.fendatra.midlibrary.widget.SwitchButton;

import com.briririx.takeauto.R;
import com.briririx.takeauto.app.me.ChangePwdActivity;
import com.briririx.takeauto.app.me.MeActivity;
import com.briririx.takeauto.app.me.MyManagementActivity;
import com.briririx.takeauto.app.me.SelfPersonInfoViewActivity;
import com.briririx.takeauto.app.others.WebViewActivity;
import com.briririx.takeauto.database.DBManager;
import com.briririx.takeauto.tools.SelfPersonInfo;
import com.briririx.takeauto.tools.URLManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/** Login, auto-login, register, find password, change password, log out, forced re-login. */
public class AccountsTest extends ScreenTest {

	/**
	 * The Robolectric application, the context whose shared preferences the screens write and the
	 * asserts read.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void loginStoresUserAndOpensHomeTabs() throws Exception {
		login("13800000000", "123456");
		// After login, the user name, the auto-login flag and the person history are stored, the
		// person info file is non-empty, and U1001 is both the current user and a row of the local
		// database.
		assertEquals("13800000000", CommonBase.getValueStringInPrefences(app, LoginAuthClass.Key_UserName));
		assertTrue(CommonBase.getValueBooleanInPrefences(app, LoginAuthClass.Key_IsAutoLogin));
		assertNotNull(CommonBase.loadJSONObjectInPrefences(app, SelfPersonInfo.PersonHistoryKey));
		assertFalse(app.getSharedPreferences(SelfPersonInfo.FILENAME, 0).getAll().isEmpty());
		assertEquals("U1001", SelfPersonInfo.PersonUserEO().getKey());
		assertEquals("张老板", DBManager.getUserData("U1001").cnName);
	}

	@Test
	public void nextStartLogsInByItselfOnlyWithAutoLoginOn() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((SwitchButton) login.findViewById(R.id.switchButton)).setChecked(false);
		type(login, R.id.edittext_username, "13800000001");
		type(login, R.id.edittext_password, "123456");
		click(login, R.id.button_login);
		assertOpens(HomeTabActivity.class, nextStarted(login));
		assertOpens(LoginActivity.class, nextStarted(Robolectric.buildActivity(SplashActivity.class).setup().get()));

		// The login helper leaves auto-login on, as the first test asserts, so the next splash
		// screen goes straight to HomeTabActivity.
		login("13800000001", "123456");
		Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		assertOpens(HomeTabActivity.class, nextStarted(splash));
	}

	@Test
	public void registerThroughTelAndPasswordScreens() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		click(login, R.id.button_register);
		ShadowActivity.IntentForResult telIntent = shadowOf(login).getNextStartedActivityForResult();
		// Registration is started for a result with request code 1000, the same code nextForResult
		// then requires of the password screen.
		assertEquals(1000, telIntent.requestCode);
		RegisterTelActivity tel = launch(telIntent.intent);

		// The agreement opens in the web screen.
		click(tel, R.id.buttonProtocol);
		Intent web = shadowOf(tel).getNextStartedActivity();
		assertOpens(WebViewActivity.class, web);
		assertEquals(URLManager.getURL(URLManager.URL_Agreement), web.getStringExtra("Key_LoadUrl"));

		// Ten digits are refused on the screen, a taken account by the server.
		type(tel, R.id.editText, "1390000000");
		click(tel, R.id.buttonOK);
		assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
		type(tel, R.id.editText, "13800000000");
		click(tel, R.id.buttonOK);
		waitForDialog("该手机号已注册");
		dialogOk();

		type(tel, R.id.editText, "13900000003");
		click(tel, R.id.buttonOK);
		// The tel screen may also make plain starts, such as the web screen above, so
		// nextForResult skips those and waits for the start made for a result.
		ShadowActivity.IntentForResult pwdIntent = nextForResult(tel);
		final RegisterPwdActivity pwd = launch(pwdIntent.intent);
		click(pwd, R.id.button_repeat);
		// The countdown label on the button is taken as the sign that the code request went
		// through, and the code is then read from the server's checkCodes map.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ((Button) pwd.findViewById(R.id.button_repeat)).getText().toString().startsWith("重新获取(");
			}
		});
		String code = server.store.checkCodes.get("13900000003");

		// Unequal or short passwords are refused on the screen, a wrong code by the server.
		type(pwd, R.id.edittext_register_telcode, code);
		// The two fields are equal but only five characters long, so only the length rule can
		// refuse them.
		type(pwd, R.id.edittext_pw_set, "abc12");
		type(pwd, R.id.edittext_pw_reset, "abc12");
		click(pwd, R.id.button_reset_finish);
		waitForDialog("密码至少6位");
		dialogOk();
		// Prefixing x makes the code wrong while the passwords, now six characters, pass, so only
		// the code check can fail.
		type(pwd, R.id.edittext_register_telcode, "x" + code);
		type(pwd, R.id.edittext_pw_set, "abc123");
		type(pwd, R.id.edittext_pw_reset, "abc123");
		click(pwd, R.id.button_reset_finish);
		waitForDialog("验证码错误");
		dialogOk();

		// Only the code is typed again; both password fields still hold abc123.
		type(pwd, R.id.edittext_register_telcode, code);
		click(pwd, R.id.button_reset_finish);
		ShadowActivity.IntentForResult profile = nextForResult(pwd);
		assertOpens(SelfPersonInfoViewActivity.class, profile.intent);
		assertTrue(profile.intent.getBooleanExtra("Key_isResgister", false));
		assertEquals("13900000003", SelfPersonInfo.PersonUserEO().getAccount());

		// The profile screen's finish answers RESULT_OK; each screen passes it down to
		// LoginActivity, which opens the home tabs.
		Activity info = launch(profile.intent);
		click(info, R.id.header_RightButton);
		dialogOk();
		assertTrue(info.isFinishing());
		// Only the result codes travel down, with null intents. The order matters, because each
		// receiveResult makes that screen finish with its own code, which the next line then
		// reads.
		shadowOf(pwd).receiveResult(profile.intent, shadowOf(info).getResultCode(), null);
		shadowOf(tel).receiveResult(pwdIntent.intent, shadowOf(pwd).getResultCode(), null);
		shadowOf(login).receiveResult(telIntent.intent, shadowOf(tel).getResultCode(), null);
		assertTrue(pwd.isFinishing() && tel.isFinishing());
		assertOpens(HomeTabActivity.class, shadowOf(login).getNextStartedActivity());
		// The server holds the password typed on the password screen, not one from earlier steps.
		assertEquals("abc123", server.store.userByAccount("13900000003").getString("password"));
	}

	@Test
	public void findPasswordSetsNewPassword() throws Exception {
		// The account is created with old123 first, so the test can show that the old password
		// stops working.
		newAccount("13900000004", "old123");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		click(login, R.id.button_findpassword);
		ShadowActivity.IntentForResult findIntent = shadowOf(login).getNextStartedActivityForResult();
		final FindPasswordActivity find = launch(findIntent.intent);
		type(find, R.id.find_username, "13900000004");
		click(find, R.id.find_btnGenValCode);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ((Button) find.findViewById(R.id.find_btnGenValCode)).getText().toString().startsWith("重新获取(");
			}
		});
		// A wrong code is refused with one alert.
		type(find, R.id.find_validateCode, "000000x");
		type(find, R.id.find_password, "new123");
		type(find, R.id.find_confirmPassword, "new123");
		click(find, R.id.find_btnConfirm);
		waitForDialog("验证码错误");
		// Exactly one dialog is showing, so the wrong code raises a single alert and not two.
		assertEquals(1, showingDialogs());
		dialogOk();
		type(find, R.id.find_validateCode, server.store.checkCodes.get("13900000004"));
		// Empties the starts recorded so far, so the null check below sees only what the confirm
		// click started.
		drainStarted(find);
		click(find, R.id.find_btnConfirm);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return find.isFinishing();
			}
		});
		// One way back only: the result to the LoginActivity below, no second LoginActivity.
		assertNull(shadowOf(find).getNextStartedActivity());
		assertEquals(Activity.RESULT_OK, shadowOf(find).getResultCode());
		// LoginActivity reacts to RESULT_OK from the find screen by opening the home tabs, as it
		// does after registering.
		shadowOf(login).receiveResult(findIntent.intent, Activity.RESULT_OK, null);
		assertOpens(HomeTabActivity.class, shadowOf(login).getNextStartedActivity());

		// Logged out, the old password fails and the new one logs in.
		CommonBase.delValueInPrefences(app, LoginAuthClass.Key_IsAutoLogin);
		LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(again, R.id.edittext_password, "old123");
		click(again, R.id.button_login);
		waitForToast("账号或密码错误");
		// A failed login starts nothing.
		assertNull(shadowOf(again).getNextStartedActivity());
		login("13900000004", "new123");
	}

	@Test
	public void changePasswordThenLoginAgain() throws Exception {
		newAccount("13900000005", "old123");
		login("13900000005", "old123");
		MeActivity me = Robolectric.buildActivity(MeActivity.class).setup().get();
		click(me, R.id.me_item2);
		// The Me tab leads to the management screen, which leads to the change-password screen;
		// each is launched from the intent the one before it started.
		MyManagementActivity manage = launch(nextStarted(me));
		click(manage, R.id.setmima);
		ChangePwdActivity change = launch(nextStarted(manage));
		type(change, R.id.editTextPwdSource, "bad123");
		type(change, R.id.editTextPwdNew, "new123");
		type(change, R.id.editTextPwdRenew, "new123");
		click(change, R.id.buttonOK);
		waitForDialog("原密码错误");
		dialogOk();
		type(change, R.id.editTextPwdSource, "old123");
		click(change, R.id.buttonOK);
		waitForDialog("密码修改成功");
		dialogOk();
		assertOpens(LoginActivity.class, shadowOf(change).getNextStartedActivity());
		// A changed password clears the stored password and the auto-login flag, so LoginActivity
		// asks again.
		assertEquals("", CommonBase.getValueStringInPrefences(app, LoginAuthClass.Key_UserPassword));
		assertFalse(CommonBase.getValueBooleanInPrefences(app, LoginAuthClass.Key_IsAutoLogin));
		login("13900000005", "new123");
	}

	@Test
	public void logOutEndsAutoLogin() throws Exception {
		login("13800000001", "123456");
		MeActivity me = Robolectric.buildActivity(MeActivity.class).setup().get();
		click(me, R.id.me_item6);
		waitForDialog("确定注销登录吗");
		dialogOk();
		assertOpens(LoginActivity.class, shadowOf(me).getNextStartedActivity());
		assertEquals("", CommonBase.getValueStringInPrefences(app, LoginAuthClass.Key_UserPassword));

		Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		LoginActivity next = launch(nextStarted(splash));
		// Empties what the new login screen started and runs the main looper's queued work, so any
		// login it would start by itself has had its chance; nothing starts, because the password
		// is gone.
		drainStarted(next);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertNull(shadowOf(next).getNextStartedActivity());
	}

	@Test
	public void status505OpensLoginAndDropsPassword() throws Exception {
		newAccount("13900000006", "old123");
		login("13900000006", "old123");
		// The server no longer knows the user: every request it answers with 505.
		server.store.table("users").remove(SelfPersonInfo.PersonUserEO().getKey());
		ChangePwdActivity change = Robolectric.buildActivity(ChangePwdActivity.class).setup().get();
		type(change, R.id.editTextPwdSource, "old123");
		type(change, R.id.editTextPwdNew, "new123");
		type(change, R.id.editTextPwdRenew, "new123");
		click(change, R.id.buttonOK);
		Intent next = nextStarted(change);
		assertOpens(LoginActivity.class, next);
		// FLAG_ACTIVITY_CLEAR_TOP brings back an existing LoginActivity by dropping the screens
		// above it, instead of stacking a new one on top.
		assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		assertEquals("", CommonBase.getValueStringInPrefences(app, LoginAuthClass.Key_UserPassword));
		assertFalse(CommonBase.getValueBooleanInPrefences(app, LoginAuthClass.Key_IsAutoLogin));
	}

	/**
	 * Polls the activity's recorded starts until one made for a result appears, and requires its
	 * request code to be 1000. Each getNextStartedActivityForResult call consumes an entry, so the
	 * plain starts skipped here are gone for later checks. The one-element array carries the found
	 * value out of the anonymous Callable, which can only capture final locals.
	 */
	private static ShadowActivity.IntentForResult nextForResult(final Activity a) throws Exception {
		final ShadowActivity.IntentForResult[] next = new ShadowActivity.IntentForResult[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Plain startActivity calls are listed too, with request code -1.
				do {
					next[0] = shadowOf(a).getNextStartedActivityForResult();
				} while (next[0] != null && next[0].requestCode == -1);
				return next[0] != null;
			}
		});
		assertEquals(1000, next[0].requestCode);
		return next[0];
	}

	/**
	 * Counts only the dialogs still showing, as the list of shown dialogs can also hold dismissed
	 * ones.
	 */
	private static int showingDialogs() {
		int n = 0;
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			n += d.isShowing() ? 1 : 0;
		}
		return n;
	}

	/**
	 * Waits until the latest toast is exactly this text; an older toast with the text does not
	 * count once a newer one has appeared.
	 */
	private static void waitForToast(final String text) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}
}
