/*
 * Keeps the remembered user name, password and auto-login flag in static fields mirrored in
 * preferences, and sends the login request to the server. Both startAsyncLoginAuth variants post
 * the same JSON parameters and, when the server result code is 0, load the returned data into
 * SelfPersonInfo before reporting true to the listener. Only the variant that takes explicit
 * credentials also saves them. Any other result code shows the server message as a toast and
 * reports false.
 */
package com.briririx.takeauto.app.main;

import android.content.Context;
import android.widget.Toast;

import cn.fendatra.midlibrary.CommonBase;
import cn.fendatra.midlibrary.http.HttpJsonDomain;
import cn.fendatra.midlibrary.http.HttpJsonDomainListener;

import com.briririx.takeauto.tools.SelfPersonInfo;
import com.briririx.takeauto.tools.URLManager;
import com.loopj.android.http.RequestParams;

public class LoginAuthClass {

	public static final String Key_UserName = "App_UserName_Key";
	public static final String Key_UserPassword = "App_UserPassword_Key";
	public static final String Key_IsAutoLogin = "App_IsAutoLogin_Key";

	/**
	 * Shared by both login variants; each call replaces it, so cancelRequest reaches only the most
	 * recent request.
	 */
	private static HttpJsonDomain httpLogin;
	private static Boolean isLoginSuccess;

	public static String userName;
	public static String userPassword;
	/**
	 * Stays false until readHistoryData or saveHistoryData sets it.
	 */
	public static Boolean isAutoLogin = false;

	public interface LoginAuthClassListener {
		void loginResult(final Boolean isLoginSuccess);
	}

	public static void readHistoryData(Context context) {
		userName = CommonBase.getValueStringInPrefences(context, Key_UserName);
		userPassword = CommonBase.getValueStringInPrefences(context,
				Key_UserPassword);
		isAutoLogin = CommonBase.getValueBooleanInPrefences(context,
				Key_IsAutoLogin);
	}

	/**
	 * Updates the static fields and preferences together, so later reads and the credential-less
	 * login variant see the same values.
	 */
	public static void saveHistoryData(final Context context, String strUserName,
			String strUserPassword, Boolean blIsAutoLogin) {
		userName = strUserName;
		userPassword = strUserPassword;
		isAutoLogin = blIsAutoLogin;
		CommonBase.setValueInPrefences(context, Key_UserName, userName);
		CommonBase.setValueInPrefences(context, Key_UserPassword, userPassword);
		// booleanValue unboxes the flag, so blIsAutoLogin must not be null.
		CommonBase.setValueInPrefences(context, Key_IsAutoLogin,isAutoLogin.booleanValue());
	}

	public static Boolean checkIsAutoLogin() {
		return isAutoLogin;
	}

	/**
	 * 登录验证
	 * 
	 */
	public static void startAsyncLoginAuth(final Context context,
			final String strUserName, final String strUserPwd,
			final Boolean blIsAutoLogin, final LoginAuthClassListener listener) {
		httpLogin = new HttpJsonDomain(context, new HttpJsonDomainListener() {
			@Override
			public void onProgress(long readBytes, long allBytes) {
				
			}

			@Override
			public void onFinish(boolean isSuccess, final HttpJsonDomain domain) {
				// Success is decided by the server result code alone; only code 0 counts.
				if (domain.getResult() == 0) {
					SelfPersonInfo.setPersonInfoFromJsonData(context,
							domain.getDataRoot());
					// Credentials are saved only after a successful login, so a failed attempt
					// leaves the remembered values unchanged.
					saveHistoryData(context, strUserName, strUserPwd,
							blIsAutoLogin);
					if (listener !=null) {
						listener.loginResult(true);
					}
				} else {
					Toast.makeText(context, domain.getResultMessage(),
							Toast.LENGTH_SHORT).show();
					if (listener !=null) {
						listener.loginResult(false);
					}
				}
			}
		});

		RequestParams params = URLManager.getDefaultParams();
		// Makes the loopj client send the parameters as a JSON body instead of form fields.
		params.setUseJsonStreamer(true);

		params.put("imei", SelfPersonInfo.PersonIMEI);
		params.put("account", strUserName);
		params.put("password", strUserPwd);
		params.put("cid", SelfPersonInfo.PersonUserClientID);
		params.put("clientType", 2);
		httpLogin.postData(URLManager.getURL(URLManager.URL_LoginAuth), params);

	}

	/**
	 * Logs in with the stored userName and userPassword, so readHistoryData or saveHistoryData
	 * must have run first. It never rewrites preferences.
	 */
	public static void startAsyncLoginAuth(final Context context,
			final LoginAuthClassListener listener) {
		httpLogin = new HttpJsonDomain(context, new HttpJsonDomainListener() {
			@Override
			public void onProgress(long readBytes, long allBytes) {
			}

			@Override
			public void onFinish(boolean isSuccess, final HttpJsonDomain domain) {
				if (domain.getResult() == 0) {
					SelfPersonInfo.setPersonInfoFromJsonData(context,
							domain.getDataRoot());
					if (listener !=null) {
						listener.loginResult(true);
					}
				} else {
					Toast.makeText(context, domain.getResultMessage(),
							Toast.LENGTH_SHORT).show();
					if (listener !=null) {
						listener.loginResult(false);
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

	/**
	 * Without a prior login call httpLogin is null and nothing happens.
	 */
	public static void cancelRequest(Context context, boolean mayInterruptIfRunning) {
		if (httpLogin != null) {
			httpLogin.cancelRequests();
		}
	}
}
