/*
 * Confirms a user's role change with a verification code sent to the user's phone. initView,
 * called from onCreate, reads the user key and phone number from the intent and wires two buttons.
 * button_repeat requests a code through the shared details domain. When that request succeeds, a
 * 60-second TimerCount locks the button and shows a countdown. button_finish posts the user key,
 * the typed code and a fixed role key through a new domain and closes the screen on success. A
 * progress dialog is shown before each request and hidden in its callback.
 */
package com.briririx.takeauto.app.me;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.fendatra.midlibrary.http.HttpJsonDomain;
import cn.fendatra.midlibrary.http.HttpJsonDomainListener;

import com.briririx.takeauto.R;
import com.briririx.takeauto.app.main.BaseFormActivity;
import com.briririx.takeauto.tools.URLManager;
import com.loopj.android.http.RequestParams;

public class RemoveAdminActivity extends BaseFormActivity {

	private Context mContext;

	private Button button_finish;
	private EditText textview_icode;
	private HttpJsonDomain details;
	private String receivedphnno;
	private String userKey;
	/**
	 * Idle label of the resend button, restored when the countdown ends.
	 */
	private String register_receive_code;
	/**
	 * Label prefix shown before the remaining seconds during the countdown.
	 */
	private String register_received_code;

	public Button button_repeat;
	/** 传递Key */
	public static final String Key_UserKey = "Key_UserKey";
	/**
	 * Intent keys under which the caller passes the target user's key and phone number.
	 */
	public static final String Key_Phone = "Key_Phone";


	private void initView() {
		setContentView(R.layout.layout_user_removeadmin);

		this.mContext = this;

		userKey = getIntent().getStringExtra(Key_UserKey);
		receivedphnno = getIntent().getStringExtra(Key_Phone);

		button_repeat = (Button) findViewById(R.id.button_repeat);
		button_finish = (Button) findViewById(R.id.button_finish);

		textview_icode = (EditText) findViewById(R.id.edittext_icode);
		register_receive_code = mContext.getResources().getString(
				R.string.register_receive_code);
		register_received_code = mContext.getResources().getString(
				R.string.register_received_code);
		button_repeat.setText(register_receive_code);

		setLeftButtonOnDefaultClickListen();
		setRightButtonVisible(View.INVISIBLE);

		button_repeat.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// 请求发送验证码
				postGetCardNoData();
			}
		});

		button_finish.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String code = textview_icode.getText().toString();
				// With an empty code nothing is sent.
				if (!TextUtils.isEmpty(code)) {
					HttpJsonDomain hjd = new HttpJsonDomain(mContext, new HttpJsonDomainListener() {
						@Override
						public void onProgress(long bytesWritten, long totalSize) {
						}
						@Override
						public void onFinish(boolean success, HttpJsonDomain domain) {
							// The dialog is hidden before checking the status, so it also closes
							// when the request fails.
							ProgressHide();
							if (checkHttpResponseStatus(domain)) {
								finish();
							}
						}
					});
					ProgressShow(R.string.baseform_progress_waittip);

					RequestParams params = URLManager.getDefaultParams();
					params.setUseJsonStreamer(true);
					params.put("key", userKey);
					params.put("checkCode", code);
					// Every update request sends this same fixed role key.
					params.put("roleKey", "BRO2015100");

					hjd.postData(URLManager.getURL(URLManager.URL_User_updateRole), params);

				}

			}

		});

		/** 初始化网数据请求情况 */
		details = new HttpJsonDomain(mContext, new HttpJsonDomainListener() {
			@Override
			public void onProgress(long bytesWritten, long totalSize) {
			}

			@Override
			public void onFinish(boolean isHttpRequest, HttpJsonDomain domain) {
				Runnable runnable = new Runnable() {
					@Override
					public void run() {
						ProgressHide();
						if (checkHttpResponseStatus(details)) {
							// Counts down 60000 ms in 1000 ms steps, about 60 ticks, before the
							// button is released.
							TimerCount timercount = new TimerCount(60000, 1000,
									button_repeat);
							timercount.start();
						}
					}
				};
				runOnUiThread(runnable);
			}
		});
	}

	/**
	 * 请求发送验证码
	 */
	private void postGetCardNoData() {

		ProgressShow(R.string.baseform_progress_waittip);

		RequestParams params = URLManager.getDefaultParams();
		params.setUseJsonStreamer(true);
		// The phone number from the intent is the account the code is requested for.
		params.put("account", receivedphnno);
		params.put("codeType", 3);

		details.postData(URLManager.getURL(URLManager.URL_ApplyCheckCode),
				params);
	}

	public class TimerCount extends CountDownTimer {
		private Button btn;

		public TimerCount(long millisInFuture, long countDownInterval, Button btn) {
			super(millisInFuture, countDownInterval);
			this.btn = button_repeat;

		}

		public TimerCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {

			// When the countdown ends, the button can be pressed again and its idle label and
			// color return.
			btn.setClickable(true);
			btn.setText(register_receive_code);
			btn.setTextColor(getResources().getColor(R.color.black));

		}

		@Override
		public void onTick(long millisUntilFinished) {

			// Keeps the button unclickable so no new code can be requested during the countdown.
			btn.setClickable(false);

			// Integer division floors the remaining time: 45300 ms left shows the prefix followed
			// by 45.
			btn.setText(register_received_code + millisUntilFinished / 1000);

		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// All setup, including setContentView, happens in initView.
		initView();
	}

}
