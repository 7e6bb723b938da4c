/*
 * Resets a forgotten password in two server round trips. The user enters an account of at least 11
 * characters and asks for a check code, then submits that code with a new password typed twice.
 * Each request goes through its own HttpJsonDomain, created once in onCreate. Each domain's
 * completion listener hands the result to runOnUiThread before calling the matching callback, so
 * the callbacks can touch views. A successful code request starts a background countdown that
 * keeps the code button disabled. A successful reset stores the session and credentials, reports
 * RESULT_OK and opens the login screen.
 */
package com.briririx.takeauto.Login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnKeyListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import cn.fendatra.midlibrary.http.HttpJsonDomain;
import cn.fendatra.midlibrary.http.HttpJsonDomainListener;

import com.briririx.takeauto.Common.BaseFormActivity;
import com.briririx.takeauto.Common.SelfPersonInfo;
import com.briririx.takeauto.Common.URLManager;
import com.briririx.takeauto.R;
import com.loopj.android.http.RequestParams;

public class FindPasswordActivity extends BaseFormActivity {

	private EditText username;
	private EditText validateCode;
	private EditText password;
	private EditText confirmPassword;
	private Button btnConfirm;
	private Button btnGenValCode;
	/**
	 * Seconds left before another check code may be requested. The countdown thread writes it, and
	 * runnables posted to the button read it.
	 */
	private int intReCodeTime;
	private HttpJsonDomain loginDomain;
	private HttpJsonDomain validateCodeDomain;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must come before setContentView, because Android throws if a window feature is
		// requested after content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.layout_findpwdactivity);
		setFormTitle(R.string.find_form_title);

		this.setRightButtonVisible(View.INVISIBLE);
		this.setLeftButtonOnDefaultClickListen();
		username = (EditText) findViewById(R.id.find_username);
		validateCode = (EditText) findViewById(R.id.find_validateCode);

		password = (EditText) findViewById(R.id.find_password);
		confirmPassword = (EditText) findViewById(R.id.find_confirmPassword);
		// Enter on the confirm field only closes the keyboard. Returning true for ACTION_DOWN
		// consumes the key so the field never sees it, while the up event and all other keys
		// return false and are handled normally.
		confirmPassword.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean bIsPreDeal = false;
				if (KeyEvent.KEYCODE_ENTER == keyCode
						&& event.getAction() == KeyEvent.ACTION_DOWN) {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(confirmPassword.getWindowToken(), 0);// 强制隐藏键盘
					bIsPreDeal = true;
				}
				return bIsPreDeal;
			}
		});

		btnConfirm = (Button) findViewById(R.id.find_btnConfirm);
		btnGenValCode = (Button) findViewById(R.id.find_btnGenValCode);
		btnConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				confirmOnClick();
			}
		});
		btnGenValCode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				genValCodeOnClick();
			}
		});
		// The null checks keep one domain per activity instance. The result is forwarded with
		// runOnUiThread, so findPasswordCallBack always runs on the UI thread.
		if (loginDomain == null) {
			loginDomain = new HttpJsonDomain(getApplicationContext(),
					new HttpJsonDomainListener() {
						@Override
						public void onProgress(long bytesWritten, long totalSize) {
						}

						@Override
						public void onFinish(final boolean success,
								HttpJsonDomain domain) {
							Runnable run = new Runnable() {
								@Override
								public void run() {
									findPasswordCallBack(success);
								}
							};
							runOnUiThread(run);
						}
					});
		}

		if (validateCodeDomain == null) {
			validateCodeDomain = new HttpJsonDomain(getApplicationContext(),
					new HttpJsonDomainListener() {
						@Override
						public void onProgress(long bytesWritten, long totalSize) {
						}

						@Override
						public void onFinish(final boolean success,
								HttpJsonDomain domain) {
							Runnable run = new Runnable() {
								@Override
								public void run() {
									validateCodeCallBack(success);
								}
							};
							runOnUiThread(run);
						}
					});
		}
	}

	/**
	 * Checks the fields in a fixed order and stops at the first rule that fails, showing a single
	 * tip. The order is: account shorter than 11 characters, empty code, empty password, empty
	 * confirmation, then mismatch. For example, an account of "abc" with every other field filled
	 * only gets the account tip.
	 */
	private void confirmOnClick() {
		String strUsername = username.getText().toString();
		String strValCode = validateCode.getText().toString();
		String strPassword = password.getText().toString();
		String strConPass = confirmPassword.getText().toString();
		if (strUsername.length() < 11) {
			showMessageTip(R.string.pleaseInputRightUNameAlertMessage);
		} else if (TextUtils.isEmpty(strValCode)) {
			showMessageTip(R.string.pleaseInputValidateCodeAlertMessage);
		} else if (TextUtils.isEmpty(strPassword)) {
			showMessageTip(R.string.pleaseInputPasswordAlertMessage);
		} else if (TextUtils.isEmpty(strConPass)) {
			showMessageTip(R.string.pleaseInputConPasswordAlertMessage);
		} else if (!strPassword.equals(strConPass)) {
			showMessageTip(R.string.passAndConPassNotSameAlertMessage);
			password.setText("");
			confirmPassword.setText("");
			password.requestFocus();
		} else {
			// The progress dialog shown here is hidden in findPasswordCallBack once the reset
			// request completes.
			ProgressShow(R.string.baseform_progress_waittip);
			RequestParams params = URLManager.getDefaultParams();
			// The parameters are sent as a JSON body rather than as form fields.
			params.setUseJsonStreamer(true);
			params.put("account", strUsername);
			params.put("password", strPassword);
			params.put("checkCode", strValCode);
			loginDomain.postData(
					URLManager.getURL(URLManager.URL_ForgetPassword), params);
		}
	}

	/**
	 * Applies the same 11-character minimum as confirmOnClick, so a code is never requested for an
	 * account that the reset form would reject.
	 */
	private void genValCodeOnClick() {
		String strUsername = username.getText().toString();
		if (strUsername.length() < 11) {
			showMessageTip(R.string.pleaseInputRightUNameAlertMessage);
		} else {
			ProgressShow(R.string.baseform_progress_waittip);
			RequestParams params = URLManager.getDefaultParams();
			params.setUseJsonStreamer(true);
			params.put("account", strUsername);
			params.put("codeType", 2);// 找回密码
			validateCodeDomain.postData(
					URLManager.getURL(URLManager.URL_ApplyCheckCode), params);
		}
	}

	/**
	 * The outcome comes from checkHttpResponseStatus on loginDomain. On success, the returned data
	 * root fills SelfPersonInfo and the account and new password are saved with auto login on.
	 * LoginActivity is then started and this screen finishes. An exception thrown by any of these
	 * steps shows a generic error tip instead.
	 */
	private void findPasswordCallBack(boolean success) {
		try {
			ProgressHide();
			if (checkHttpResponseStatus(loginDomain)) {
				SelfPersonInfo.setPersonInfoFromJsonData(
						getApplicationContext(), loginDomain.getDataRoot());
				LoginAuthClass.saveHistoryData(this, username.getText()
						.toString(), password.getText().toString(), true);
				// RESULT_OK reaches LoginActivity.onActivityResult. For request code 1000, that
				// method stores the auto-login switch and opens HomeTabActivity.
				setResult(Activity.RESULT_OK);
				Intent intent = new Intent(FindPasswordActivity.this,
						LoginActivity.class);
				startActivity(intent);
				finish();
			} else {
				showMessageTip(loginDomain.getResultMessage());
			}
		} catch (Exception e) {
			showMessageTip(R.string.findPasswordCallBackErrorMsg);
		}
	}

	/**
	 * Runs only after the server accepts the code request. A plain thread counts down once per
	 * second and posts each label change to the button, so every view update stays on the UI
	 * thread. The finally block restores the label and re-enables the button whether the loop ends
	 * normally or is interrupted. A failed status check starts no countdown, so the button stays
	 * usable.
	 */
	private void validateCodeCallBack(boolean success) {
		try {
			ProgressHide();
			if (checkHttpResponseStatus(validateCodeDomain)) {
				Thread threadTime = new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							btnGenValCode.post(new Runnable() {
								@Override
								public void run() {
									btnGenValCode.setEnabled(false);
								}
							});
							// Starting at 90, the label shows 90 down to 1 over roughly 90
							// seconds, and the loop exits when the counter reaches 0.
							intReCodeTime = 90;
							while (intReCodeTime > 0) {
								btnGenValCode.post(new Runnable() {
									@Override
									public void run() {
										// The label is the register_received_code text followed by
										// the remaining seconds and a closing parenthesis. The
										// count is read when the posted runnable executes, not
										// when it is posted.
										btnGenValCode
												.setText(getResources()
														.getString(
																R.string.register_received_code)
														+ String
																.valueOf(intReCodeTime)
														+ ")");
									}
								});
								Thread.sleep(1000);
								intReCodeTime--;
							}
						} catch (Exception ex) {
							ex.printStackTrace();
						} finally {
							btnGenValCode.post(new Runnable() {
								@Override
								public void run() {
									btnGenValCode
											.setText(R.string.find_getvalidatecodebutton_text);
									btnGenValCode.setEnabled(true);
								}
							});
						}
					}
				});
				threadTime.start();
			}
		} catch (Exception e) {
			showMessageTip(R.string.registerCallBackErrorMsg);
		}
	}

}
