/*
 * Serves as the login screen. It fills its fields from credentials stored by LoginAuthClass and
 * logs in at once when auto login is on and both stored values are present; otherwise it waits for
 * the login button. Authentication is delegated to LoginAuthClass.startAsyncLoginAuth, whose
 * result is moved to the UI thread before HomeTabActivity opens and this screen finishes. The
 * registration and password-recovery screens are started with request code 1000, and a RESULT_OK
 * from either also goes straight to the home screen.
 */
package com.briririx.takeauto.Login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;

import cn.fendatra.midlibrary.CommonBase;
import cn.fendatra.midlibrary.widget.SwitchButton;
import cn.fendatra.midlibrary.widget.customdialog.CustomDialog;

import com.briririx.takeauto.Common.BaseFormActivity;
import com.briririx.takeauto.HomeTabActivity;
import com.briririx.takeauto.R;

public class LoginActivity extends BaseFormActivity {
	private Button buttonLogin;// 登录按钮
	private Button buttonRegister;// 注册按钮
	private Button buttonFindPassword;// 找回密码按钮

	private EditText editTextUserName;// 输入帐号
	private EditText editTextUserPassword;// 输入密码
	private SwitchButton switchButton;// 是否自动登录

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_loginauthactivity);
		setLeftButtonVisible(View.INVISIBLE);
		setRightButtonVisible(View.INVISIBLE);
		setFormTitle(getResources().getString(R.string.app_name));
		editTextUserName = (EditText) this
				.findViewById(R.id.edittext_username);
		editTextUserPassword = (EditText) this
				.findViewById(R.id.edittext_password);
		switchButton = (SwitchButton) this.findViewById(R.id.switchButton);

		buttonLogin = (Button) this.findViewById(R.id.button_login);
		buttonRegister = (Button) this.findViewById(R.id.button_register);
		buttonFindPassword = (Button) this
				.findViewById(R.id.button_findpassword);

		// Must run before the field setup and the auto-login check below, because both read the
		// static values it loads.
		LoginAuthClass.readHistoryData(this);
		editTextUserName.setText(LoginAuthClass.userName);
		editTextUserPassword.setText(LoginAuthClass.userPassword);
		switchButton.setChecked(true);// 默认就设置成自动登录
		buttonLogin.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				String strUserName = editTextUserName.getText().toString();
				String strUserPwd = editTextUserPassword.getText().toString();
				// The switch state is passed along, so a successful login stores it as the
				// auto-login preference.
				Boolean isAutoLogin = switchButton.isChecked();
				// Both account and password must be non-empty. Otherwise no request is sent, and a
				// dialog with a single dismiss button explains why.
				if (!TextUtils.isEmpty(strUserName)
						&& !TextUtils.isEmpty(strUserPwd)) {
					loginAuthFunc(strUserName, strUserPwd, isAutoLogin);
				} else {
					CustomDialog.Builder builder = new CustomDialog.Builder(
							LoginActivity.this);
					builder.setTitle(R.string.dialog_title_tip);
					builder.setMessage(R.string.login_auth_isemptrytip);
					builder.setNegativeButton(R.string.dialog_button_okknow,
							null);
					builder.create().show();
				}
			}
		});
		buttonRegister.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(LoginActivity.this,
						RegisterTelActivity.class);
				startActivityForResult(intent, 1000);
			}
		});
		buttonFindPassword.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(LoginActivity.this,
						FindPasswordActivity.class);
				startActivityForResult(intent, 1000);
			}
		});
		// 已开启自动登录且保存了帐号密码时，直接登录
		if (LoginAuthClass.checkIsAutoLogin()
				&& !TextUtils.isEmpty(LoginAuthClass.userName)
				&& !TextUtils.isEmpty(LoginAuthClass.userPassword)) {
			loginAuthFunc(LoginAuthClass.userName, LoginAuthClass.userPassword,
					true);
		}
	}

	// 登录认证模块
	private void loginAuthFunc(String strUserName, String strPassword,
							   Boolean blIsAutoLogin) {
		// The progress dialog stays up until loginAuthResult. The listener result is posted with
		// runOnUiThread, so loginAuthResult always updates views on the UI thread.
		ProgressShow(R.string.baseform_progress_waittip);
		LoginAuthClass.startAsyncLoginAuth(LoginActivity.this, strUserName,
				strPassword, blIsAutoLogin,
				new LoginAuthClass.LoginAuthClassListener() {
					@Override
					public void loginResult(final Boolean isLoginSuccess) {
						Runnable runnable = new Runnable() {
							@Override
							public void run() {
								loginAuthResult(isLoginSuccess);
							}
						};
						runOnUiThread(runnable);
					}
				});
	}

	/**
	 * On failure only the progress dialog closes and the form stays for another attempt.
	 * LoginAuthClass has already shown the server message as a toast.
	 */
	private void loginAuthResult(Boolean isLoginSuccess) {
		ProgressHide();
		if (isLoginSuccess) {
			Intent intent = new Intent(LoginActivity.this, HomeTabActivity.class);
			startActivity(intent);
			finish();// 登录成功后，再之前的页面不再保留
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both child screens share request code 1000. The auto-login preference is rewritten from
		// the current switch state, which replaces the value FindPasswordActivity stored.
		if (requestCode == 1000 && resultCode == Activity.RESULT_OK) {
			CommonBase.setValueInPrefences(getApplicationContext(),
					LoginAuthClass.Key_IsAutoLogin,switchButton.isChecked());
			Intent mainIntent = new Intent(this, HomeTabActivity.class);
			startActivity(mainIntent);
			finish();// 登录成功后，再之前的页面不再保留
		}
	}

}
