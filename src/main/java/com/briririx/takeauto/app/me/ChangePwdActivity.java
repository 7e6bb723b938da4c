/*
 * Lets a signed-in user change their password. The three fields are checked in order and the first
 * failure shows a tip. If all pass, the old and new passwords are posted. On success a dialog
 * appears; pressing it deletes the stored auto-login and password preferences and reopens
 * LoginActivity. An unused-here phone-number check and result forwarding for request 1000 are also
 * included.
 */
package com.briririx.takeauto.app.me;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.fendatra.midlibrary.CommonBase;
import cn.fendatra.midlibrary.http.HttpJsonDomain;
import cn.fendatra.midlibrary.http.HttpJsonDomainListener;

import com.briririx.takeauto.R;
import com.briririx.takeauto.app.main.BaseFormActivity;
import com.briririx.takeauto.app.main.LoginActivity;
import com.briririx.takeauto.tools.DialogTools;
import com.briririx.takeauto.tools.URLManager;
import com.briririx.takeauto.tools.Util;
import com.loopj.android.http.RequestParams;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ChangePwdActivity extends BaseFormActivity {
	private EditText editTextPwdSource;
	private EditText editTextPwdNew;
	private EditText editTextPwdReNew;

	private Button buttonOK;

	/**
	 * Built near the end of onCreate. The button listener and postServiceData both use it.
	 */
	private HttpJsonDomain details;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_changepwdactivity);
		Util.MyLog("Activity_Name", "-----------------ChangePwdActivity----------------",
				true);

		setLeftButtonOnDefaultClickListen();
		setRightButtonVisible(View.INVISIBLE);
		setFormTitle(R.string.changepwd_title);
		editTextPwdSource = (EditText) findViewById(R.id.editTextPwdSource);
		editTextPwdNew = (EditText) findViewById(R.id.editTextPwdNew);
		editTextPwdReNew = (EditText) findViewById(R.id.editTextPwdRenew);
		buttonOK = (Button) findViewById(R.id.buttonOK);
		// 为提交按钮绑定监听事件
		buttonOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The repeat check uses equalsIgnoreCase, so "Abc123" and "abc123" count as
				// matching, and the new password is sent as typed in the first field.
				if (TextUtils.isEmpty(editTextPwdSource.getText().toString())) {
					// 当前密码为空
					showMessageTip(R.string.changepwd_notinput_pwdsource_tip);
				}
				else if (TextUtils.isEmpty(editTextPwdNew.getText().toString())) {
					// 新密码为空
					showMessageTip(R.string.changepwd_notinput_pwdnew_tip);
				}
				else if (TextUtils.isEmpty(editTextPwdReNew.getText().toString())) {
					// 重复输入的新密码为空
					showMessageTip(R.string.changepwd_notinput_pwdrenew_tip);
				}
				else if (!editTextPwdNew.getText().toString().equalsIgnoreCase(editTextPwdReNew.getText().toString())) {
					// 重复输入的新密码不一致
					showMessageTip(R.string.changepwd_pwdnewerror_tip);
				}
				else if (editTextPwdNew.getText().toString().equals(editTextPwdSource.getText().toString()) || editTextPwdNew.getText().toString().length()<6){
					// Reached when the new password exactly equals the current one or is under 6
					// characters. For example, "12345" has length 5 and is rejected.
					showMessageTip(getResources().getString(R.string.register_pwd_ps));

				}else {
					// Unlike the cell's posting, this has no in-flight guard, so repeated taps can
					// send repeated requests.
					postServiceData();
				}
			}
		});
		// 网络相关操作对象实例化
		details = new HttpJsonDomain(this, new HttpJsonDomainListener() {
			@Override
			public void onProgress(long bytesWritten, long totalSize) {

			}

			@Override
			public void onFinish(boolean success,HttpJsonDomain domain) {
				Runnable runnable = new Runnable() {
					@Override
					public void run() {
						ProgressHide();
						// If the status check fails, this code only hides the progress and stays
						// on the page.
						if (checkHttpResponseStatus(details)){
							// 数据提交成功，提示用户，并移除本页面
							DialogTools.alertDialog(ChangePwdActivity.this, R.string.changepwd_success_tip, new View.OnClickListener() {

								@Override
								public void onClick(View arg0) {
									// 移除本页面
									CommonBase.delValueInPrefences(
											ChangePwdActivity.this,
											"App_IsAutoLogin_Key");
									// Both stored entries are removed before navigating, so none
									// of the saved values survives the password change.
									CommonBase.delValueInPrefences(
											ChangePwdActivity.this,
											"App_UserPassword_Key");

									Intent i = new Intent(
											ChangePwdActivity.this,
											LoginActivity.class);
									// With CLEAR_TOP, any activities above an existing
									// LoginActivity in the task are closed. finish() then also
									// removes this page.
									i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
											| Intent.FLAG_ACTIVITY_CLEAR_TOP);
									startActivity(i);
									finish();

								}
							});
						}
					}
				};
				runOnUiThread(runnable);
			}
		});
	}

	/**
	 * 提交修改密码请求<br/>
	 * 1、开启进度提示<br/>
	 * 2、准备参数<br/>
	 * 3、发起网络请求<br/>
	 */
	private void postServiceData() {
		// 开启进度提示
		ProgressShow(R.string.baseform_progress_waittip);
		// 准备参数
		RequestParams params = URLManager.getDefaultParams();
		// Sent as a JSON body.
		params.setUseJsonStreamer(true);

		// The values are sent untrimmed, exactly as they were validated.
		params.put("oldPassword", editTextPwdSource.getText().toString());
		params.put("newPassword", editTextPwdNew.getText().toString());
		// 发起请求
		details.postData(URLManager.getURL(URLManager.URL_UpdatePassword),params);
	}

	public boolean checkPhoneNum(String phnno){
		// This matches exactly 11 digits starting with 13x, 15x except 154, or 180 and 185–189.
		// For example, "15812345678" passes, while "15412345678" and "18112345678" fail.
		String check="^((13[0-9])|(15[^4,\\D])|(18[0,5-9]))\\d{8}$";
		Pattern pattern=Pattern.compile(check);
		Matcher matcher=pattern.matcher(phnno);
		if(TextUtils.isEmpty(phnno)){
			return false;
		}
		else
			return matcher.matches();
	}

	@Override
	protected void onActivityResult(int requestCode,int resultCode,Intent data){
		super.onActivityResult(requestCode, resultCode, data);

		// When request 1000 returns OK, the OK result is passed on to this page's caller and the
		// page closes.
		if (requestCode == 1000 && resultCode == RESULT_OK){
			setResult(RESULT_OK);
			finish();
		}
	}

}
