/*
 * Keeps the current credentials as static state mirrored in shared preferences through CommonBase,
 * and sends the login request. readHistoryData loads the three keys into the static fields, and
 * saveHistoryData writes both the fields and the preferences. The one-argument startAsyncLoginAuth
 * depends on those fields having been loaded first. Each login builds a fresh HttpJsonDomain kept
 * in httpLogin. A result code of 0 counts as success: it fills SelfPersonInfo and reports true to
 * the listener. Any other code shows the server message as a toast and reports false.
 */
package com.briririx.takeauto.Login;

import android.content.Context;
import android.widget.Toast;

import cn.fendatra.midlibrary.CommonBase;
import cn.fendatra.midlibrary.http.HttpJsonDomain;
import cn.fendatra.midlibrary.http.HttpJsonDomainListener;

import com.briririx.takeauto.Common.SelfPersonInfo;
import com.briririx.takeauto.Common.URLManager;
import com.loopj.android.http.RequestParams;

public class LoginAuthClass {

	/**
	 * These preference keys are shared with LoginActivity, which writes Key_IsAutoLogin directly.
	 */
	public final static String Key_UserName = "App_UserName_Key";
	public final static String Key_UserPassword = "App_UserPassword_Key";
	public final static String Key_IsAutoLogin = "App_IsAutoLogin_Key";

	public static String userName;
	public static String userPassword;
	/**
	 * Stays false until readHistoryData or saveHistoryData sets it.
	 */
	public static Boolean isAutoLogin = false;

	/**
	 * Only the most recently started request is kept. Starting another replaces this reference, so
	 * cancelRequest can only reach the latest one.
	 */
	private static HttpJsonDomain httpLogin;
	private static Boolean isLoginSuccess;

	public static void readHistoryData(Context context) {
		userName = CommonBase.getValueStringInPrefences(context, Key_UserName);
		userPassword = CommonBase.getValueStringInPrefences(context,
				Key_UserPassword);
		isAutoLogin = CommonBase.getValueBooleanInPrefences(context,
				Key_IsAutoLogin);
	}

	// 保存登录信息
	public static void saveHistoryData(Context context, String strUserName,
			String strUserPassword, Boolean blIsAutoLogin) {
		userName = strUserName;
		userPassword = strUserPassword;
		isAutoLogin = blIsAutoLogin;
		CommonBase.setValueInPrefences(context, Key_UserName, userName);
		CommonBase.setValueInPrefences(context, Key_UserPassword, userPassword);
		CommonBase.setValueInPrefences(context, Key_IsAutoLogin, isAutoLogin.booleanValue());
	}

	public static Boolean checkIsAutoLogin() {
		return isAutoLogin;
	}

	/**
	 * Logs in with explicit credentials. Only when the server returns 0 are they saved, together
	 * with the given auto-login flag; a failed attempt leaves the stored values unchanged.
	 */
	public static void startAsyncLoginAuth(final Context context,
			final String strUserName, final String strUserPwd,
			final Boolean blIsAutoLogin, LoginAuthClassListener listener) {
		final LoginAuthClassListener privateListener = listener;
		httpLogin = new HttpJsonDomain(context, new HttpJsonDomainListener() {
			@Override
			public void onProgress(long bytesWritten, long totalSize) {

			}

			@Override
			public void onFinish(boolean success, HttpJsonDomain domain) {
				// Success is judged solely by a result code of 0 from the domain.
				if (domain.getResult() == 0) {
					SelfPersonInfo.setPersonInfoFromJsonData(context,
							domain.getDataRoot());
					saveHistoryData(context, strUserName, strUserPwd,
							blIsAutoLogin);
					if (privateListener != null) {
						privateListener.loginResult(true);
					}
				} else {
					Toast.makeText(context,
							domain.getResultMessage(), Toast.LENGTH_SHORT)
							.show();
					if (privateListener != null) {
						privateListener.loginResult(false);
					}
				}
			}
		});
		RequestParams params = URLManager.getDefaultParams();
		params.setUseJsonStreamer(true);
		params.put("imei", SelfPersonInfo.PersonIMEI);
		params.put("account", strUserName);
		params.put("password", strUserPwd);
		params.put("cid", SelfPersonInfo.PersonUserClientID);
		params.put("clientType", 2);

		httpLogin.postData(URLManager.getURL(URLManager.URL_LoginAuth), params);

	}

	/**
	 * Re-authenticates with the static userName and userPassword, so readHistoryData or
	 * saveHistoryData must have run first. Unlike the other overload, it saves nothing on success.
	 */
	public static void startAsyncLoginAuth(final Context context,
			LoginAuthClassListener listener) {
		final LoginAuthClassListener privateListener = listener;
		httpLogin = new HttpJsonDomain(context, new HttpJsonDomainListener() {
			@Override
			public void onProgress(long bytesWritten, long totalSize) {

			}

			@Override
			public void onFinish(boolean success, HttpJsonDomain domain) {
				if (domain.getResult() == 0) {
					SelfPersonInfo.setPersonInfoFromJsonData(context,
							domain.getDataRoot());
					if (privateListener != null) {
						privateListener.loginResult(true);
					}
				} else {
					Toast.makeText(context,
							domain.getResultMessage(), Toast.LENGTH_SHORT)
							.show();
					if (privateListener != null) {
						privateListener.loginResult(false);
					}
				}
			}
		});
		RequestParams params = URLManager.getDefaultParams();
		params.setUseJsonStreamer(true);
		params.put("imei", SelfPersonInfo.PersonIMEI);
		params.put("account", userName);
		params.put("password", userPassword);
		params.put("cid", SelfPersonInfo.PersonUserClientID);
		params.put("clientType", 2);

		httpLogin.postData(URLManager.getURL(URLManager.URL_LoginAuth), params);

	}

	// 取消登录模块请求
	public static void cancelRequest(Context context, boolean mayInterruptIfRunning){
		// Does nothing when no login has been started yet.
		if(httpLogin!=null){
			httpLogin.cancelRequests();
		}
	}

	// 返回登录结果
	public static interface LoginAuthClassListener {
		/**
		 * Called once per request from the HTTP completion callback, with true only when the
		 * result code is 0.
		 */
		public void loginResult(Boolean isLoginSuccess);
	}

}
