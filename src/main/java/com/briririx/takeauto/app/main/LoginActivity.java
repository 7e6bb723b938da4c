/*
 * Runs the login screen: it pre-fills the name and password from the values LoginAuthClass keeps
 * in preferences, then either logs in at once when auto-login is stored or waits for the login
 * button. A login attempt shows a progress tip, hands the credentials to
 * LoginAuthClass.startAsyncLoginAuth, and on success opens HomeTabActivity and closes itself. The
 * register and find-password screens are started for a result, and a RESULT_OK from either also
 * leads to HomeTabActivity. An optional message passed in the starting intent is shown in a
 * dialog.
 */
package com.briririx.takeauto.app.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.fendatra.midlibrary.CommonBase;
import cn.fendatra.midlibrary.widget.SwitchButton;

import com.briririx.takeauto.R;
import com.briririx.takeauto.tools.DialogTools;

/**
 * @Title: LoginActivity
 * @Description: 登录窗口
 */
public class LoginActivity extends BaseFormActivity {

	private EditText editTextUserName;
	private EditText editTextUserPassword;
	private Button buttonLogin;
	// 自动登录开关
	private SwitchButton switchButton;

	// 用户注册按钮
	private Button buttonRegister;
	// 重置密码按钮
	private Button buttonFindPassword;

	/**
	 * Intent extra key; a caller that puts a string under it gets that text shown in an alert when
	 * this screen opens.
	 */
	public static final String Key_MsgContent = "Key_MsgContent";
	private String msgContent;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_loginauthactivity);

		setLeftButtonVisible(View.INVISIBLE);
		setRightButtonVisible(View.INVISIBLE);
		setFormTitle(getResources().getString(R.string.app_name));

		editTextUserName = (EditText) findViewById(R.id.edittext_username);
		editTextUserPassword = (EditText) findViewById(R.id.edittext_password);

		switchButton = (SwitchButton) findViewById(R.id.switchButton);
		buttonLogin = (Button) findViewById(R.id.button_login);
		// 注册及重设密码按钮
		buttonRegister = (Button) findViewById(R.id.button_register);
		buttonFindPassword = (Button) findViewById(R.id.button_findpassword);

		// Must run before the prefill and the auto-login check below, since both read the static
		// fields that readHistoryData fills.
		LoginAuthClass.readHistoryData(LoginActivity.this);
		editTextUserName.setText(LoginAuthClass.userName);
		editTextUserPassword.setText(LoginAuthClass.userPassword);

		// The switch always starts checked, whatever auto-login flag was stored, so a manual login
		// saves auto-login as on unless the user turns it off.
		switchButton.setChecked(true);

		buttonLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final String strUserName = editTextUserName.getText()
						.toString();
				final String strUserPwd = editTextUserPassword.getText()
						.toString();
				// Both fields must be non-empty; otherwise only the empty-input tip is shown and
				// no request is sent.
				if (!TextUtils.isEmpty(strUserName)
						&& !TextUtils.isEmpty(strUserPwd)) {
					loginAuthFunc(strUserName, strUserPwd, switchButton.isChecked());
				} else {
					DialogTools.alertDialog(LoginActivity.this,
							R.string.login_auth_isemptrytip, null);
				}
			}
		});
		// 注册按钮跳转逻辑
		buttonRegister.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both this screen and find-password use request code 1000, so onActivityResult
				// handles their results the same way.
				Intent intent = new Intent(LoginActivity.this,
						RegisterTelActivity.class);
				// 以特定ID响应注册屏的返回事件
				startActivityForResult(intent, 1000);

			}
		});
		// 重置密码跳转逻辑
		buttonFindPassword.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LoginActivity.this,
						FindPasswordActivity.class);
				// 以特定ID响应找回密码的返回事件
				startActivityForResult(intent, 1000);
			}
		});
		// Auto-login needs the stored flag and both stored credentials; it always passes true, so
		// a successful login keeps the flag on.
		if (LoginAuthClass.checkIsAutoLogin()
				&& !TextUtils.isEmpty(LoginAuthClass.userName)
				&& !TextUtils.isEmpty(LoginAuthClass.userPassword)) {
			loginAuthFunc(LoginAuthClass.userName, LoginAuthClass.userPassword,
					true);
		}
		// Runs even when auto-login has just started, so the dialog can appear above the progress
		// tip.
		if (getIntent().getExtras() != null
				&& getIntent().getExtras().containsKey(Key_MsgContent)) {
			this.msgContent = getIntent().getStringExtra(Key_MsgContent);
			// The click listener has an empty body, so acknowledging the message triggers nothing
			// further here.
			DialogTools.alertDialog(LoginActivity.this, msgContent,
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
						}
					});
		}
	}

	/**
	 * Repeats the empty check so direct callers such as auto-login never send a blank request. On
	 * empty input it returns without showing progress.
	 */
	private void loginAuthFunc(final String strUserName,
			final String strUserPassword, final Boolean isAutoLogin) {
		if (!TextUtils.isEmpty(strUserName)
				&& !TextUtils.isEmpty(strUserPassword)) {
			ProgressShow(R.string.baseform_progress_waittip);
			LoginAuthClass.startAsyncLoginAuth(LoginActivity.this, strUserName,
					strUserPassword, isAutoLogin,
					new LoginAuthClass.LoginAuthClassListener() {
						@Override
						public void loginResult(final Boolean isLoginSuccess) {
							Runnable updateThread = new Runnable() {
								public void run() {
									loginAuthResult(isLoginSuccess);
								}
							};
							// Posting through runOnUiThread keeps ProgressHide, startActivity and
							// finish on the UI thread, whichever thread delivers the listener
							// callback.
							runOnUiThread(updateThread);
						}
					});
		}
	}

	/**
	 * On failure only the progress tip is hidden; the error text is the toast LoginAuthClass
	 * shows, and the user stays on this screen.
	 */
	private void loginAuthResult(final Boolean isLoginSuccess) {
		ProgressHide();
		if (isLoginSuccess) {
			Intent intent = new Intent(LoginActivity.this, HomeTabActivity.class);
			startActivity(intent);
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// A RESULT_OK from register or find-password stores the switch state as the auto-login
		// flag and goes straight to the home tabs without calling loginAuthFunc.
		if (requestCode == 1000
				&& resultCode == Activity.RESULT_OK) {
			CommonBase
					.setValueInPrefences(getApplicationContext(),
							LoginAuthClass.Key_IsAutoLogin,
							switchButton.isChecked());
			Intent mainIntent = new Intent(LoginActivity.this,
					HomeTabActivity.class);
			startActivity(mainIntent);
			finish();
		}
	}

}
