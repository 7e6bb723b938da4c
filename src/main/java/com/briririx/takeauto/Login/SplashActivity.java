/*
 * Shows a full-screen splash while two asynchronous jobs run side by side: a version check
 * followed by a possible update dialog, and an auto-login when the saved login history allows it.
 * Each callback sets its completion flag and calls startMainActivity. That method checks the
 * flags, so whichever job finishes last opens the home tab after a successful login, or the login
 * screen otherwise. Push setup and reading the login history happen first, and the auto-login
 * decision depends on that history.
 */
package com.briririx.takeauto.Login;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;

import cn.fendatra.midlibrary.http.HttpJsonDomain;
import cn.fendatra.midlibrary.http.HttpJsonDomainListener;

import com.igexin.sdk.PushManager;
import com.briririx.takeauto.Common.BaseFormActivity;
import com.briririx.takeauto.Common.Common;
import com.briririx.takeauto.Common.SelfPersonInfo;
import com.briririx.takeauto.Common.VersionCheck;
import com.briririx.takeauto.HomeTabActivity;
import com.briririx.takeauto.R;

public class SplashActivity extends BaseFormActivity {

	private boolean isVersionFinish = false;  
	/**
	 * When no auto-login applies this stays false, so navigation waits only for the version check.
	 */
	private boolean isAutoLogin = false;
	private boolean isLoginFinish = false;
	/**
	 * Only the login callback sets this, so without auto-login the splash always leads to
	 * LoginActivity.
	 */
	private boolean isLoginSuccess = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
        		WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
		setContentView(R.layout.splashactivity);
		
		Common.initAppBaseClass(getApplicationContext());
		
		iGetuiInit();
		
		//读取登陆认证的历史记录
		LoginAuthClass.readHistoryData(this);
		
		//启动进行版本检查
		VersionCheck.checkAppVersion(getApplicationContext(), new HttpJsonDomainListener() {
			
			@Override
			public void onProgress(long position, long size) {
			
			}
			
			@Override
			public void onFinish(boolean success, HttpJsonDomain details) {
				//检查是否需要进行更新
				VersionCheck.checkUpdateDialog(SplashActivity.this, new HttpJsonDomainListener() {
					
					@Override
					public void onProgress(long position, long size) {
						
					}
					
					@Override
					public void onFinish(boolean success, HttpJsonDomain details) {
						// This is set after the update-dialog step reports, whether or not the
						// check succeeded.
						isVersionFinish = true;
						startMainActivity();
					}
				});
			}
		});
		
		//进行自动登录
		if (LoginAuthClass.checkIsAutoLogin()) 
		{
			isAutoLogin = true;
			isLoginFinish = false;
			// The credentials are the static fields loaded by readHistoryData above.
			LoginAuthClass.startAsyncLoginAuth(this, LoginAuthClass.userName, LoginAuthClass.userPassword, LoginAuthClass.isAutoLogin, new LoginAuthClass.LoginAuthClassListener() {
				
				@Override
				public void loginResult(Boolean isLoginSuccess) {
					isLoginFinish = true;
					SplashActivity.this.isLoginSuccess = isLoginSuccess;
					startMainActivity();
				}
			});
		}
		else {
			isAutoLogin = false;
		}
	}
		
	/**
	 * 个推初始化
	 */
	private void iGetuiInit()
	{
		//初始化getuiSdk
		PushManager.getInstance().initialize(this.getApplicationContext());
		
		//若clientid成功生成，则进行保存
		if (!TextUtils.isEmpty(PushManager.getInstance().getClientid(getApplicationContext()))) 
		{
			// When the client id is still empty, nothing is saved here.
			SelfPersonInfo.savePushClientID(getApplicationContext(), PushManager.getInstance().getClientid(getApplicationContext()));
		}
	}
	
	//版本检查与自动登录都完成后，进入主界面或登陆界面
	private void startMainActivity()
	{
		if (isVersionFinish) 
		{
			// For example, if the version check finishes first while a login is pending, this
			// returns; the later login callback passes the check and navigates.
			if (!isAutoLogin || (isAutoLogin && isLoginFinish)) 
			{
				Runnable runnable = new Runnable() {
					
					@Override
					public void run() {
						Intent mainIntent;
						if (isLoginSuccess) 
						{
							mainIntent = new Intent(SplashActivity.this, HomeTabActivity.class);
						}
						else {
							mainIntent = new Intent(SplashActivity.this, LoginActivity.class);
						}
						startActivity(mainIntent);
						finish();					
					}
				};
				// runOnUiThread ensures startActivity and finish run on the UI thread, whichever
				// thread delivered the callback.
				runOnUiThread(runnable);
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
	}
}
