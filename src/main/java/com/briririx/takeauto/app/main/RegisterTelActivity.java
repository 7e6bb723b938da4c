/*
 * First step of phone registration: the user enters a number of 11 characters, and it is posted to
 * the account-check endpoint. When checkHttpResponseStatus accepts the reply, RegisterPwdActivity
 * opens with the number under its Key_PhoneNum extra and request code 1000. A RESULT_OK coming
 * back from that chain closes this screen too and passes RESULT_OK on. A separate button shows the
 * user agreement in WebViewActivity.
 */
package com.briririx.takeauto.app.main;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.fendatra.midlibrary.http.HttpJsonDomain;
import cn.fendatra.midlibrary.http.HttpJsonDomainListener;

import com.briririx.takeauto.R;
import com.briririx.takeauto.app.others.WebViewActivity;
import com.briririx.takeauto.tools.URLManager;
import com.briririx.takeauto.tools.Util;
import com.loopj.android.http.RequestParams;

/**
 * 输入手机号码页面类
 * 
 * 
 */
public class RegisterTelActivity extends BaseFormActivity {
	/* 界面控件变量 */
	private Button buttonOK;
	private Button buttonProtocol;
	private EditText editText;
	/* 服务器数据请求变量 */
	private HttpJsonDomain details;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_registertelactivity);
		Util.MyLog("Activity_Name", "-----------------RegisterTelActivity----------------", true);

		setLeftButtonOnDefaultClickListen();
		setRightButtonVisible(View.INVISIBLE);
		setFormTitle(R.string.registertel_title);

		editText = (EditText) findViewById(R.id.editText);
		buttonOK = (Button) findViewById(R.id.buttonOK);
		buttonProtocol = (Button) findViewById(R.id.buttonProtocol);

		buttonOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Empty input and any length other than 11 both show the register_tel_ps toast
				// instead of sending.
				if (!TextUtils.isEmpty(editText.getText().toString()) && checkPhoneNum(editText.getText().toString())) {
					postServiceData();

				} else {
					Toast.makeText(RegisterTelActivity.this, getResources().getString(R.string.register_tel_ps), Toast.LENGTH_SHORT).show();
				}

			}
		});

		buttonProtocol.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(RegisterTelActivity.this, WebViewActivity.class);
				intent.putExtra("Key_FormTitle", getResources().getString(R.string.registertel_USP));
				// WebViewActivity gets its title and page URL through the Key_FormTitle and
				// Key_LoadUrl extras.
				intent.putExtra("Key_LoadUrl", URLManager.getURL(URLManager.URL_Agreement));
				startActivity(intent);
			}
		});

		details = new HttpJsonDomain(this, new HttpJsonDomainListener() {
			@Override
			public void onProgress(long allCount, long currentCount) {
			}

			@Override
			public void onFinish(boolean result, HttpJsonDomain domain) {
				Runnable mUpdateResults = new Runnable() {
					public void run() {
						ProgressHide();
						if (checkHttpResponseStatus(details)) {
							Intent intent = new Intent(RegisterTelActivity.this, RegisterPwdActivity.class);
							// The number handed on is read from the field when the reply arrives
							// rather than kept from the request, so an edit made while waiting is
							// what gets passed.
							intent.putExtra(RegisterPwdActivity.Key_PhoneNum, editText.getText().toString());
							startActivityForResult(intent, 1000);
						}
					}
				};
				runOnUiThread(mUpdateResults);
			}
		});

	}

	// 提交输入的手机号码进行账号校验
	private void postServiceData() {
		ProgressShow(R.string.baseform_progress_waittip);

		RequestParams rp = URLManager.getDefaultParams();
		rp.setUseJsonStreamer(true);
		rp.put("account", editText.getText().toString());

		details.postData(URLManager.getURL(URLManager.URL_AccountCheck), rp);
	}

	// 判断用户输入的手机号码是否为11位
	public boolean checkPhoneNum(String phnno) {
		// Only the length counts: "1380013800a" passes, because the characters are not checked to
		// be digits.
		return phnno.length() == 11;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Closes only when the whole chain returns RESULT_OK on code 1000; backing out of the
		// password screen keeps this one open.
		if (requestCode == 1000 && resultCode == RESULT_OK) {
			setResult(RESULT_OK);
			finish();
		}
	}
}
