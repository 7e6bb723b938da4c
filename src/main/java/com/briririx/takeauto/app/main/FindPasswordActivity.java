/*
 * Resets a forgotten password in two steps. The user first asks for a verification code for the
 * account, then sends the account, the code and the new password. Each request has its own
 * HttpJsonDomain. Its listener moves the result onto the UI thread, where the matching callback
 * checks the response status. A successful reset stores the returned profile and saves the
 * credentials for automatic login, then finishes with RESULT_OK. A successful code request starts
 * a background thread that disables the code button and counts down 90 seconds on its label.
 */
package com.briririx.takeauto.app.main;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import cn.fendatra.midlibrary.http.HttpJsonDomain;
import cn.fendatra.midlibrary.http.HttpJsonDomainListener;

import com.briririx.takeauto.R;
import com.briririx.takeauto.tools.SelfPersonInfo;
import com.briririx.takeauto.tools.URLManager;
import com.briririx.takeauto.tools.Util;
import com.loopj.android.http.RequestParams;

public class FindPasswordActivity extends BaseFormActivity {
	private EditText username;
	private EditText password;
	private EditText confirmPassword;
	private Button btnConfirm;
	private EditText validateCode;
	private Button btnGenValCode;
	/**
	 * Seconds left until another code can be requested. The countdown thread writes it, and the
	 * runnables posted to the button read it when they run.
	 */
	private int intReCodeTime;
	
	/**
	 * Sends the reset request built in confirmOnClick. findPasswordCallBack reads its JSON root.
	 */
	private HttpJsonDomain loginDomain;
	private HttpJsonDomain validateCodeDomain;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_findpwdactivity);
		
        setFormTitle(R.string.find_form_title);
        setRightButtonVisible(View.INVISIBLE); 
        Util.MyLog("Activity_Name", "-----------------FindPasswordActivity----------------", true);
        
		setLeftButtonOnDefaultClickListen();

		username = (EditText) findViewById(R.id.find_username);
		validateCode=(EditText) findViewById(R.id.find_validateCode);
		password = (EditText) findViewById(R.id.find_password);
		confirmPassword = (EditText) findViewById(R.id.find_confirmPassword);
		// 处理软键盘回车事件
		confirmPassword.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean ret = false;
				if (KeyEvent.KEYCODE_ENTER == keyCode
						&& event.getAction() == KeyEvent.ACTION_DOWN) {
					// 隐藏软键盘
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(confirmPassword.getWindowToken(), 0);
					ret = true;
				}
				return ret;
			}
		});
		btnConfirm = (Button) findViewById(R.id.find_btnConfirm);
		btnGenValCode=(Button) findViewById(R.id.find_btnGenValCode);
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

		
		// The null checks create each domain once per activity instance, and every later click
		// reuses it.
		if (loginDomain == null) {
			loginDomain = new HttpJsonDomain(getApplicationContext(),
					new HttpJsonDomainListener() {
						@Override
						public void onFinish(final boolean socussFull,
								HttpJsonDomain domain) {
							// 回调本函数是在独立线程中,需要使用UI线程才能控制UI
							Runnable run=new Runnable() {
								@Override
								public void run() {
									findPasswordCallBack(socussFull);
								}
							};
							runOnUiThread(run);							
						}
						@Override
						public void onProgress(long bytesWritten, long totalSize) {

						}

					});

		}
		
		if (validateCodeDomain == null) {
			validateCodeDomain = new HttpJsonDomain(getApplicationContext(),
					new HttpJsonDomainListener() {
						@Override
						public void onFinish(final boolean socussFull,
								HttpJsonDomain domain) {
							// 回调本函数是在独立线程中,需要使用UI线程才能控制UI
							Runnable run=new Runnable() {
								@Override
								public void run() {
									validateCodeCallBack(socussFull);
								}
							};
							runOnUiThread(run);							
						}
						@Override
						public void onProgress(long bytesWritten, long totalSize) {

						}

					});

		}

		
	}
	
	/**
	 * Checks run in this order and stop at the first failure: account length, empty code, empty
	 * password, empty confirmation, then a mismatch. For example, a 10-character account shows the
	 * account tip even when every other field is filled.
	 */
	private void confirmOnClick(){
		String strUsername = username.getText().toString();
		String strValCode=validateCode.getText().toString();
		String strPassword = password.getText().toString();
		String strConPass = confirmPassword.getText().toString();
		
		if (strUsername.length()<11) {
			showMessageTip(R.string.pleaseInputRightUNameAlertMessage);
		}else if(TextUtils.isEmpty(strValCode)) {
			showMessageTip(R.string.pleaseInputValidateCodeAlertMessage);
		}else if (TextUtils.isEmpty(strPassword)) {
			showMessageTip(R.string.pleaseInputPasswordAlertMessage);
		} else if (TextUtils.isEmpty(strConPass)) {
			showMessageTip(R.string.pleaseInputConPasswordAlertMessage);
		} else if (!strPassword.equals(strConPass)) {
			showMessageTip(R.string.passAndConPassNotSameAlertMessage);
			// On a mismatch both password fields are cleared and focus returns to the first one,
			// so both must be typed again.
			password.setText("");
			confirmPassword.setText("");
			password.requestFocus();
		} else {
			
			// findPasswordCallBack hides this progress indicator.
			ProgressShow(R.string.baseform_progress_waittip);
			
			RequestParams  params=URLManager.getDefaultParams();
			// The parameters are sent as a JSON body rather than as form fields.
			params.setUseJsonStreamer(true);
			params.put("account", strUsername);
			params.put("password", strPassword);
			params.put("checkCode", strValCode);
			loginDomain.postData(URLManager.getURL(URLManager.URL_ForgetPassword), params);
		}
	}
	
	/**
	 * Uses the same rule of at least 11 characters as confirmOnClick. The account is sent with
	 * type set to 2.
	 */
	private void genValCodeOnClick(){
		String strUsername = username.getText().toString();
		
		if (strUsername.length()<11) {
			showMessageTip(R.string.pleaseInputRightUNameAlertMessage);
		} else {			
			ProgressShow(R.string.baseform_progress_waittip);
			
			RequestParams params=URLManager.getDefaultParams();
			params.setUseJsonStreamer(true);
			params.put("account", strUsername);
			params.put("type", 2);
			validateCodeDomain.postData(URLManager.getURL(URLManager.URL_ApplyCheckCode), params);				
		}
	}
	
	/**
	 * The socussFull flag is not used. Success is decided by checkHttpResponseStatus on the
	 * response. Any exception while storing the profile or saving the credentials shows an error
	 * tip and keeps the screen open.
	 */
	private void findPasswordCallBack(boolean socussFull){
		try {
			ProgressHide();
			if(checkHttpResponseStatus(loginDomain)){
				//获取个人信息
				SelfPersonInfo.setPersonInfoFromJsonData(getApplicationContext(), loginDomain.getDataRoot());
				//自动登录
				LoginAuthClass.saveHistoryData(this, username.getText().toString(),password.getText().toString(), true);
				//返回
				setResult(RESULT_OK);
				// The LoginActivity below opens the home tabs on RESULT_OK.
				finish();
			}				
		} catch (Exception e) {
			showMessageTip(R.string.findPasswordCallBackErrorMsg);
		}
	}
	
	private void validateCodeCallBack(boolean socussFull){
		try {
			ProgressHide();
			if(this.checkHttpResponseStatus(validateCodeDomain)){
				// The countdown runs off the UI thread, so every change to the button is posted to
				// it. The value starts at 90, the label is updated, the thread sleeps one second
				// and the value drops by one. The last count shown is (1), and the loop ends when
				// the value reaches 0.
				Thread threadTime=new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							//按钮计时
							btnGenValCode.post(new Runnable() {
								@Override
								public void run() {
									btnGenValCode.setEnabled(false);
								}
							});
							intReCodeTime = 90;
							while (intReCodeTime > 0) {
								btnGenValCode.post(new Runnable() {
									@Override
									public void run() {
										// The posted runnable reads intReCodeTime when it runs, so
										// the number shown is the value at that moment.
										btnGenValCode.setText(getResources().getString(R.string.register_received_code)+"("+String.valueOf(intReCodeTime)+")");
									}
								});
								Thread.sleep(1000);
								intReCodeTime--;
							}
						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							btnGenValCode.post(new Runnable() {
								@Override
								public void run() {
									btnGenValCode.setText(R.string.find_getvalidatecodebutton_text);
									btnGenValCode.setEnabled(true);
								}
							});
						}						
					}
				});
				threadTime.start();
			}			
		} catch (Exception e) {
			// A failure in this callback shows the registration error message.
			showMessageTip(R.string.registerCallBackErrorMsg);
		}
	}
}
