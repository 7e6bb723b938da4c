/*
 * Second registration step: shows the phone number handed over by the previous screen and lets the
 * user resend a check code and set a password. A 60-second countdown on the resend button keeps it
 * disabled between requests. Two HttpJsonDomain objects each own one request, and their finish
 * callbacks hop to the UI thread and hide the progress indicator. On success, the code request
 * restarts the countdown, while the register request saves the returned profile and login history
 * and opens the profile screen with request code 1000. When that screen returns RESULT_OK, this
 * activity passes RESULT_OK up and finishes.
 */
package com.briririx.takeauto.Login;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.fendatra.midlibrary.http.HttpJsonDomain;
import cn.fendatra.midlibrary.http.HttpJsonDomainListener;

import com.briririx.takeauto.Common.BaseFormActivity;
import com.briririx.takeauto.Common.SelfPersonInfo;
import com.briririx.takeauto.Common.URLManager;
import com.briririx.takeauto.Me.SelfPersonInfoViewActivity;
import com.briririx.takeauto.R;
import com.loopj.android.http.RequestParams;

public class RegisterPwdActivity extends BaseFormActivity {

	private TextView textview_register_phoneno;
	private EditText edittext_register_telcode;
	private EditText edittext_pw_set;
	private EditText edittext_pw_reset;
	public  Button button_repeat;
	private Button button_reset_finish;
	/**
	 * Phone number read from the Key_PhoneNum extra; it is the account in both requests and is
	 * what gets saved to login history.
	 */
	private String  receivedphnno;
	/**
	 * Tip shown when the two password fields differ.
	 */
	private String  ps;
	/**
	 * register_receive_code is the button label restored when the countdown ends;
	 * register_received_code is the prefix shown before the remaining seconds on each tick.
	 */
	private String  register_receive_code;
	private String  register_received_code;
	
	private HttpJsonDomain details;
	private HttpJsonDomain details_register;
	
	/* Activity Parameter */
	public final static String Key_PhoneNum = "Key_PhoneNum";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_registerpwdactivity);
		setLeftButtonOnDefaultClickListen();
		setRightButtonVisible(View.INVISIBLE);
		setFormTitle(R.string.registertel_title);
		
		textview_register_phoneno = (TextView) findViewById(R.id.textview_register_phoneno);
		edittext_register_telcode = (EditText) findViewById(R.id.edittext_register_telcode);
		edittext_pw_set = (EditText) findViewById(R.id.edittext_pw_set);
		edittext_pw_reset = (EditText) findViewById(R.id.edittext_pw_reset);
		button_repeat = (Button) findViewById(R.id.button_repeat);
		button_reset_finish = (Button) findViewById(R.id.button_reset_finish);
		
		// Strings are read once here because the timer callbacks and the mismatch tip use them
		// later.
		ps = getResources().getString(R.string.register_pwd_ps);
		register_receive_code=getResources().getString(R.string.register_receive_code);
		register_received_code=getResources().getString(R.string.register_received_code);
		
		receivedphnno=getIntent().getStringExtra(Key_PhoneNum);
		textview_register_phoneno.setText(receivedphnno);
		// Countdown starts on entry, so the resend button stays disabled for the first 60 seconds
		// (60000 ms in 1000 ms steps).
		TimerCount timercount=new TimerCount(60000,1000,button_repeat);
		timercount.start();
		
		button_repeat.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View view) {
				// Reachable only while the button is clickable, which the running timer switches
				// off.
				postGetCardNoData();
				
			}
		});
		details = new HttpJsonDomain(this, new HttpJsonDomainListener() {
			
			public void onProgress(long position, long size) {
				
			}
			
			public void onFinish(boolean success, HttpJsonDomain domain) {
				Runnable runnable = new Runnable() {
					
					public void run() {
						ProgressHide();
						// A fresh countdown starts only when the response passes the status check;
						// on failure the button keeps its current clickable state.
						if(checkHttpResponseStatus(details))
						{
							TimerCount timercount=new TimerCount(60000,1000,button_repeat);
							timercount.start();
						}
					}
				};
				runOnUiThread(runnable);
			}
		});
		
		button_reset_finish.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View view) {
				// Fields are compared as plain strings, so two empty fields count as equal and are
				// submitted.
				if(edittext_pw_set.getText().toString().equals(edittext_pw_reset.getText().toString()))
				{
					PwPostServicesData();
				}
				else
				{
					showMessageTip(ps);
				}
			}
		});
		
		details_register = new HttpJsonDomain(this, new HttpJsonDomainListener() {
			
			public void onProgress(long position, long size) {
				
			}
			
			public void onFinish(boolean success, HttpJsonDomain details) {
				Runnable runnable = new Runnable() {
					
					public void run() {
						ProgressHide();
						// The field details_register is checked here, not the callback parameter
						// of the same name.
						if(checkHttpResponseStatus(details_register))
						{
							//保存个人信息
							SelfPersonInfo.setPersonInfoFromJsonData(RegisterPwdActivity.this, details_register.getDataRoot());
							// Stores the profile from the response data root, then records the
							// phone number and entered password in login history with the flag set
							// to true.
							LoginAuthClass.saveHistoryData(RegisterPwdActivity.this, receivedphnno, edittext_pw_set.getText().toString(), true);
							
							//跳转到个人信息补充页面
							Intent intent=new Intent(RegisterPwdActivity.this,SelfPersonInfoViewActivity.class);
							// Tells the profile screen it was opened from registration; request
							// code 1000 is matched in onActivityResult.
							intent.putExtra("Key_isResgister", true);
							startActivityForResult(intent, 1000);
						}
					}
				};
				runOnUiThread(runnable);
			}
		});
	}
	
	/**
	 * 获取验证码
	 */
	private void postGetCardNoData() {
		ProgressShow(R.string.baseform_progress_waittip);
		RequestParams params = URLManager.getDefaultParams();
		// With the JSON streamer on, the params are sent as a JSON body rather than form fields.
		params.setUseJsonStreamer(true);
		params.put("account", receivedphnno);
		params.put("codeType", 1);
		
		details.postData(URLManager.getURL(URLManager.URL_ApplyCheckCode), params);
	}
	
	private void PwPostServicesData() {
		ProgressShow(R.string.baseform_progress_waittip);
		RequestParams params = URLManager.getDefaultParams();
		params.setUseJsonStreamer(true);
		params.put("account", receivedphnno);
		params.put("password", edittext_pw_set.getText().toString());
		params.put("checkCode", edittext_register_telcode.getText().toString());
		// Push client id and IMEI are taken from static fields of SelfPersonInfo at the moment of
		// submission.
		params.put("cid", SelfPersonInfo.PersonUserClientID);
		params.put("imei", SelfPersonInfo.PersonIMEI);
		params.put("clientType", 2);
		
		details_register.postData(URLManager.getURL(URLManager.URL_Register), params);
	}
	
	/**
	 * Countdown that disables the resend button and shows seconds left on each tick, then
	 * re-enables it with the original label on finish.
	 */
	public class TimerCount extends CountDownTimer {

		private Button btn;
		
		public TimerCount(long millisInFuture, long countDownInterval,Button btn) {
			super(millisInFuture, countDownInterval);
			this.btn=button_repeat;
		}

		public TimerCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// Clickable again and text set back to black only when the full time has run out.
			btn.setClickable(true);
			btn.setText(register_receive_code);
			btn.setTextColor(getResources().getColor(R.color.black));
			
		}

		@Override
		public void onTick(long millisUntilFinished) {
			btn.setClickable(false);
			// Integer division truncates: 59999 ms left shows as 59.
			btn.setText(register_received_code+millisUntilFinished/1000);
		}
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a RESULT_OK for request 1000 closes this screen; a cancelled profile screen leaves
		// the user here.
		if(requestCode == 1000 && resultCode == RESULT_OK)
		{
			setResult(RESULT_OK);
			finish();
		}
	}
}
