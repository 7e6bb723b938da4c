/*
 * Second step of phone registration: shows the number passed in under Key_PhoneNum, lets the user
 * request an SMS check code, then submits account, password and code to the register endpoint. Two
 * HttpJsonDomain objects keep the two requests apart. Each has a listener that hides the progress
 * dialog and acts only when checkHttpResponseStatus accepts its reply. A successful code request
 * starts TimerCount, which locks the resend button for about 60 seconds. A successful registration
 * stores the returned profile and login history and opens the profile screen with request code
 * 1000, and a RESULT_OK from there is passed up before this screen closes.
 */
package com.briririx.takeauto.app.main;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.fendatra.midlibrary.http.HttpJsonDomain;
import cn.fendatra.midlibrary.http.HttpJsonDomainListener;

import com.briririx.takeauto.R;
import com.briririx.takeauto.app.me.SelfPersonInfoViewActivity;
import com.briririx.takeauto.tools.DialogTools;
import com.briririx.takeauto.tools.SelfPersonInfo;
import com.briririx.takeauto.tools.URLManager;
import com.briririx.takeauto.tools.Util;
import com.loopj.android.http.RequestParams;

/**
 * 填写密码页面类
 * 
 * 
 */
public class RegisterPwdActivity extends BaseFormActivity {
	/* 界面控件变量 */
	private TextView textview_register_phoneno;
	private EditText edittext_register_telcode;
	private EditText edittext_pw_set, edittext_pw_reset;
	public Button button_repeat;
	private Button button_reset_finish;

	/* 服务器数据请求变量 */
	private HttpJsonDomain details, details_register;

	/* 其他变量 */
	private String receivedphnno, ps, register_receive_code, register_received_code;
	private TextView phonecheye;
	/**
	 * Intent extra key that the caller fills with the phone number; it becomes the account in both
	 * requests, and a missing extra leaves it null.
	 */
	public static final String Key_PhoneNum = "Key_PhoneNum";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_registerpwdactivity);
		Util.MyLog("Activity_Name", "-----------------RegisterPwdActivity----------------", true);

		setLeftButtonOnDefaultClickListen();
		setRightButtonVisible(View.INVISIBLE);
		setFormTitle(R.string.registertel_title);

		textview_register_phoneno = (TextView) findViewById(R.id.textview_register_phoneno);
		edittext_register_telcode = (EditText) findViewById(R.id.edittext_register_telcode);
		edittext_pw_set = (EditText) findViewById(R.id.edittext_pw_set);
		edittext_pw_reset = (EditText) findViewById(R.id.edittext_pw_reset);
		button_repeat = (Button) findViewById(R.id.button_repeat);
		button_reset_finish = (Button) findViewById(R.id.button_reset_finish);
		phonecheye = (TextView) findViewById(R.id.phonecheye);

		ps = getResources().getString(R.string.register_pwd_ps);
		register_receive_code = getResources().getString(R.string.register_receive_code);
		register_received_code = getResources().getString(R.string.register_received_code);

		receivedphnno = getIntent().getStringExtra(Key_PhoneNum);
		textview_register_phoneno.setText(receivedphnno);

		button_repeat.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				postGetCardNoData();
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
							// The countdown starts only after the server accepts the code request;
							// 60000 ms with 1000 ms ticks gives about sixty labelled steps, and
							// TimerCount.onFinish turns this grey text back to black.
							TimerCount timercount = new TimerCount(60000, 1000, button_repeat);
							timercount.start();
							button_repeat.setTextColor(getResources().getColor(R.color.gainsboro));
						}
					}
				};
				runOnUiThread(mUpdateResults);
			}
		});

		button_reset_finish.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both fields must match and hold at least six characters, e.g. "abc12"/"abc12"
				// fails on length and "abcdef"/"abcdeg" fails on mismatch; the check code is not
				// checked here and is left to the server.
				if (edittext_pw_set.getText().toString().equals(edittext_pw_reset.getText().toString())
						&& edittext_pw_set.getText().toString().length() >= 6) {
					PwPostServicesData();
				} else {
					showMessageTip(ps);
				}
			}

		});

		details_register = new HttpJsonDomain(this, new HttpJsonDomainListener() {
			@Override
			public void onProgress(long allCount, long currentCount) {
			}

			@Override
			public void onFinish(boolean result, HttpJsonDomain details) {
				Runnable mUpdateResults = new Runnable() {
					public void run() {
						ProgressHide();
						if (checkHttpResponseStatus(details_register)) {
							// The reply's data root becomes the stored profile, and the typed
							// password, read from the field when the reply arrives, is saved with
							// the account through LoginAuthClass.
							SelfPersonInfo.setPersonInfoFromJsonData(RegisterPwdActivity.this, details_register.getDataRoot());
							LoginAuthClass.saveHistoryData(RegisterPwdActivity.this, receivedphnno, edittext_pw_set.getText().toString(), true);
							Intent intent = new Intent(RegisterPwdActivity.this, SelfPersonInfoViewActivity.class);
							intent.putExtra("Key_isResgister", true);
							// Request code 1000 is the one onActivityResult waits for; any other
							// code or result leaves this screen open.
							startActivityForResult(intent, 1000);
						}
					}
				};
				runOnUiThread(mUpdateResults);
			}
		});

		/* 客服电话 */
		phonecheye.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DialogTools.phoneDialog(RegisterPwdActivity.this, getResources().getString(R.string.app_tel));
			}
		});
	}

	// 获取验证码方法
	private void postGetCardNoData() {
		ProgressShow(R.string.baseform_progress_waittip);

		RequestParams rp = URLManager.getDefaultParams();
		rp.setUseJsonStreamer(true);
		rp.put("account", receivedphnno);
		rp.put("type", 1);

		// Sent with postData, while registration uses postJson; the reply goes to the details
		// listener set up in onCreate.
		details.postData(URLManager.getURL(URLManager.URL_ApplyCheckCode), rp);
	}

	// 提交数据
	private void PwPostServicesData() {
		ProgressShow(R.string.baseform_progress_waittip);

		RequestParams rp = URLManager.getDefaultParams();
		rp.setUseJsonStreamer(true);
		rp.put("account", receivedphnno);
		rp.put("password", edittext_pw_set.getText().toString());
		rp.put("checkCode", edittext_register_telcode.getText().toString());
		// The client ID and IMEI are static values read from SelfPersonInfo at send time, not when
		// the screen opens.
		rp.put("cid", SelfPersonInfo.PersonUserClientID);
		rp.put("imei", SelfPersonInfo.PersonIMEI);
		rp.put("clientType", 2);

		details_register.postJson(URLManager.getURL(URLManager.URL_Register), rp);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful return from the profile screen closes this one, and forwarding
		// RESULT_OK lets RegisterTelActivity, which waits on the same code, close as well.
		if (requestCode == 1000 && resultCode == RESULT_OK) {
			setResult(RESULT_OK);
			finish();
		}
	}

	// 倒计时计时器
	public class TimerCount extends CountDownTimer {
		/**
		 * The button that the countdown locks and relabels; the three-argument constructor sets it
		 * to button_repeat.
		 */
		private Button btn;

		public TimerCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		public TimerCount(long millisInFuture, long countDownInterval, Button btn) {
			super(millisInFuture, countDownInterval);
			this.btn = button_repeat;
		}

		@Override
		public void onFinish() {
			// Restores clickability, the "receive code" label and black text so that a new code
			// can be requested.
			btn.setClickable(true);
			btn.setText(register_receive_code);
			btn.setTextColor(getResources().getColor(R.color.black));
		}

		@Override
		public void onTick(long millisUntilFinished) {
			btn.setClickable(false);
			// The seconds use integer division, so 45300 ms shows as "(45)"; clickable is set to
			// false on every tick, which keeps the button locked until onFinish.
			btn.setText(register_received_code + "(" + millisUntilFinished / 1000 + ")");
		}
	}
}
