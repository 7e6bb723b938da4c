/*
 * Launch screen that decides where the app starts. After base setup, push initialisation and
 * loading the saved login, it runs the version check and then the update dialog. Only in the
 * dialog's callback does it decide whether to log in automatically with the saved account and
 * password. Four boolean flags record progress. startMainActivity opens HomeTabActivity after a
 * successful login, or LoginActivity otherwise, and only once the flags show that the pending
 * steps have finished.
 */
package com.briririx.takeauto.app.main;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;

import cn.fendatra.midlibrary.http.HttpJsonDomain;
import cn.fendatra.midlibrary.http.HttpJsonDomainListener;

import com.igexin.sdk.PushManager;
import com.briririx.takeauto.R;
import com.briririx.takeauto.tools.Common;
import com.briririx.takeauto.tools.SelfPersonInfo;
import com.briririx.takeauto.tools.VersionCheck;

/**
 * 闪现开始界面
 * 
 * 
 */
public class SplashActivity extends BaseFormActivity {
	/**
	 * These flags are written from network callbacks and read in startMainActivity; isLoginSuccess
	 * stays false unless an automatic login reports success.
	 */
	private boolean isVersionFinish = false, isAutoLogin = false, isLoginFinish = false, isLoginSuccess = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		/* 无标题栏 */
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		/* 全屏 */
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// The content view is set after the no-title and fullscreen requests, because Android
		// accepts window features only before content is set.
		setContentView(R.layout.splashactivity);

		Common.initAppBaseClass(getApplicationContext());

		iGetuiInit();
		// Loaded before the version check starts, ahead of the callback that reads
		// LoginAuthClass's auto-login flag and credentials.
		LoginAuthClass.readHistoryData(SplashActivity.this);

		VersionCheck.checkAppVersion(SplashActivity.this, new HttpJsonDomainListener() {
			@Override
			public void onProgress(long allCount, long currentCount) {

			}

			@Override
			public void onFinish(boolean result, HttpJsonDomain details) {
				isVersionFinish = true;
				VersionCheck.checkUpdateDialog(SplashActivity.this, new HttpJsonDomainListener() {

					@Override
					public void onProgress(long allCount, long currentCount) {

					}

					@Override
					public void onFinish(boolean result, HttpJsonDomain details) {
						if (LoginAuthClass.checkIsAutoLogin()) {
							isAutoLogin = true;
							isLoginFinish = false;
							// With auto-login set but either saved field empty, the login screen
							// opens directly and startMainActivity is bypassed.
							if (!TextUtils.isEmpty(LoginAuthClass.userName) && !TextUtils.isEmpty(LoginAuthClass.userPassword)) {
								LoginAuthClass.startAsyncLoginAuth(SplashActivity.this, LoginAuthClass.userName, LoginAuthClass.userPassword, LoginAuthClass.isAutoLogin,
										new LoginAuthClass.LoginAuthClassListener() {
											@Override
											public void loginResult(Boolean isSuccess) {
												isLoginFinish = true;
												isLoginSuccess = isSuccess;
												startMainActivity();
											}
										});
							} else {
								Intent mainIntent = new Intent(SplashActivity.this, LoginActivity.class);
								SplashActivity.this.startActivity(mainIntent);
								SplashActivity.this.finish();
							}
						} else {
							// Without auto-login the gate passes at once, and because
							// isLoginSuccess is still false, the login screen opens.
							isAutoLogin = false;
							startMainActivity();
						}
					}
				});
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 初始化个推
	 */
	private void iGetuiInit() {
		PushManager.getInstance().initialize(getApplicationContext());
		// The push client ID is saved only when non-empty.
		if (!TextUtils.isEmpty(PushManager.getInstance().getClientid(getApplicationContext())))
			SelfPersonInfo.savePushClientID(getApplicationContext(), PushManager.getInstance().getClientid(getApplicationContext()));

	}

	private void startMainActivity() {
		// The gate needs a finished version check plus either no auto-login or an auto-login that
		// has finished; e.g. isAutoLogin true with isLoginFinish false returns without navigating.
		if (isVersionFinish && (!isAutoLogin || (isAutoLogin && isLoginFinish))) {
			Runnable mUpdateResults = new Runnable() {
				public void run() {
					Intent mainIntent;
					if (isLoginSuccess)
						mainIntent = new Intent(SplashActivity.this, HomeTabActivity.class);
					else
						mainIntent = new Intent(SplashActivity.this, LoginActivity.class);
					SplashActivity.this.startActivity(mainIntent);
					SplashActivity.this.finish();
				}
			};
			// Navigation is posted with runOnUiThread, because it is reached from request and
			// login callbacks.
			SplashActivity.this.runOnUiThread(mUpdateResults);
		}
	}

}
