/*
 * Shows the current user's web page inside a WebView behind a gesture lock, but only when the
 * company status is 1; otherwise it shows a separate layout with both title-bar buttons hidden.
 * The lock pattern is kept as a digit string in the "pwd" preferences under the user's key plus
 * "PWD". A user with no stored pattern draws it twice to save it, after which the page loads. A
 * user with a stored pattern gets it as the lock answer and sees the page at once. The back key
 * and the left button toggle the lock overlay and close the screen once a drawn gesture matches;
 * the change button closes it after CheckIsMasterActivity returns RESULT_OK.
 */
package com.briririx.takeauto.app.me;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.fendatra.midlibrary.http.HttpJsonDomain;
import cn.fendatra.midlibrary.http.HttpJsonDomainListener;
import cn.fendatra.midlibrary.widget.gesturelockview.GestureLockViewGroup;

import com.briririx.takeauto.R;
import com.briririx.takeauto.app.main.BaseFormActivity;
import com.briririx.takeauto.tools.DialogTools;
import com.briririx.takeauto.tools.SelfPersonInfo;
import com.briririx.takeauto.tools.URLManager;
import com.loopj.android.http.RequestParams;

public class ShowAgentWithWebViewActivity extends BaseFormActivity {
	public static final String Key_LoadUrl = "Key_LoadUrl";

	private WebView webView;
	private String intentOfLoadUrl;
	private HttpJsonDomain details;
	private String PWD = "pwd";

	/**
	 * Built once per instance from the signed-in user's key, so each user gets a separate entry in
	 * the same preferences file; for a key "abc" the entry name is "abcPWD".
	 */
	private String UserShowPWD = SelfPersonInfo.PersonUserEO().getKey()
			+ "PWD";
	private RelativeLayout layout_gestrueLock;
	private GestureLockViewGroup mGestureLockViewGroup;
	SharedPreferences sharedPwd;
	int[] pwd;
	/**
	 * Setup step counter: 0 means the next gesture is the first drawing of a new pattern, 1 means
	 * it is the confirmation; a mismatch sets it back to 0.
	 */
	public int time = 0;
	String setPwd1;
	String setPwd2;

	private Button button_changeGestrue;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (SelfPersonInfo.PersonUserEO().getStatusCompany() == 1) {
		setContentView(R.layout.layout_showagent_webview);
		setRightButtonVisible(View.INVISIBLE);
		intentOfLoadUrl = URLManager.URL_Agent_Show
				+ SelfPersonInfo.PersonUserEO().getKey();
		layout_gestrueLock = (RelativeLayout) findViewById(R.id.layout_gestrueLock);
		button_changeGestrue = (Button) findViewById(R.id.button_changeGestrue);
		button_changeGestrue.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ShowAgentWithWebViewActivity.this,
						CheckIsMasterActivity.class);
				// Request code 100 is the only one onActivityResult acts on.
				startActivityForResult(intent, 100);
			}
		});
		setLeftButtonOnClickListen(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Same behaviour as the back key in onKeyDown: with no stored pattern it finishes,
				// otherwise it shows or hides the lock and installs the unlock listener.
				if (!sharedPwd.contains(UserShowPWD)) {
					finish();
				}
				if (layout_gestrueLock.isShown()) {
					layout_gestrueLock.setVisibility(View.GONE);
				} else {
					layout_gestrueLock.setVisibility(View.VISIBLE);
				}
				mGestureLockViewGroup
						.setOnGestureLockViewListener(new GestureLockViewGroup.OnGestureLockViewListener() {

							@Override
							public void onUnmatchedExceedBoundary() {
								mGestureLockViewGroup.setUnMatchExceedBoundary(5);
							}

							@Override
							public void onGestureEvent(boolean matched) {
								if (matched) {
									finish();
								} else {
									Toast.makeText(
											ShowAgentWithWebViewActivity.this,
											"  密码错误", Toast.LENGTH_SHORT).show();
								}
							}

							@Override
							public void onBlockSelected(int cId) {
								// 这里是手势向某个GestureLockView中滑动的时候
							}

						});

			}
		});

		// The left button's listener reads this field only when clicked, after this assignment has
		// run.
		mGestureLockViewGroup = (GestureLockViewGroup) findViewById(R.id.id_gestureLockViewGroup);

		mGestureLockViewGroup.setCount(3);

		webView = (WebView) findViewById(R.id.webView);
		WebSettings ws = webView.getSettings();
		// JavaScript and file access are switched on for the loaded page.
		ws.setAllowFileAccess(true);
		ws.setJavaScriptEnabled(true);
		setLeftButtonVisible(View.VISIBLE);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				view.stopLoading();
				view.clearView();
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Every link is loaded in this same WebView, and returning true marks the
				// navigation as handled here.
				view.loadUrl(url);
				return true;
			}
		});

		// 判断有没有密码 有了就直接显示 没有就需要设置密码

		if (getSharedPreferences(PWD, MODE_PRIVATE) != null) {
			sharedPwd = getSharedPreferences(PWD, MODE_PRIVATE);
			if (sharedPwd.contains(UserShowPWD)) {
				setFormTitle("展示区");
				// The pattern is stored as one digit per cell, so "0125" becomes {0, 1, 2, 5} and
				// becomes the answer a drawn gesture must match.
				String pwdstr = sharedPwd.getString(UserShowPWD, "");
				pwd = new int[pwdstr.length()];
				pwd = stringToIntArray(pwdstr);
				mGestureLockViewGroup.setAnswer(pwd);
				layout_gestrueLock.setVisibility(View.GONE);
				webView.loadUrl(intentOfLoadUrl);
			} else {
				button_changeGestrue.setVisibility(View.GONE);
				setFormTitle("请设置密码");
				// The dialog only prompts; its click handler does nothing, and the setup listener
				// below drives the flow.
				DialogTools.alertDialog(this, R.string.dialog_setPwd,
						new View.OnClickListener() {

							@Override
							public void onClick(View arg0) {

							}
						});

				mGestureLockViewGroup
						.setOnGestureLockViewListener(new GestureLockViewGroup.OnGestureLockViewListener() {

							@Override
							public void onUnmatchedExceedBoundary() {

							}

							@Override
							public void onGestureEvent(boolean matched) {
								if (time == 0) {
									// The chosen cells come back as strings and are joined into
									// one digit string, the same form later written to
									// preferences.
									setPwd1 = stringArrayToString(mGestureLockViewGroup
											.getMChoose());
									setFormTitle("请再次输入密码");
									mGestureLockViewGroup.resetLine();
									time = 1;
								} else if (time == 1) {
									setPwd2 = stringArrayToString(mGestureLockViewGroup
											.getMChoose());
									// Only when both drawings give the same string is the pattern
									// made the lock answer, saved, and the page loaded.
									if (setPwd1.equals(setPwd2)) {
										mGestureLockViewGroup.resetLine();
										mGestureLockViewGroup
												.setAnswer(stringToIntArray(setPwd1));
										layout_gestrueLock
												.setVisibility(View.GONE);
										SharedPreferences.Editor sharedata = getSharedPreferences(
												PWD, MODE_PRIVATE).edit();
										sharedata.putString(UserShowPWD, setPwd1
												.toString());
										// The write is committed before the page loads, so the
										// next onCreate finds the key and skips setup.
										sharedata.commit();
										setFormTitle("展示区");
										webView.loadUrl(intentOfLoadUrl);
									} else {
										Toast.makeText(
												ShowAgentWithWebViewActivity.this,
												"两次输入的密码不一致", Toast.LENGTH_SHORT)
												.show();
										setFormTitle("请重新输入密码");
										mGestureLockViewGroup.resetLine();
										time = 0;
									}

								}

							}

							@Override
							public void onBlockSelected(int cId) {

							}
						});

			}

		}
		// The listener ignores progress and the result, so the request made by postFormData is
		// sent without anything being done with its response.
		details = new HttpJsonDomain(this, new HttpJsonDomainListener() {

			@Override
			public void onProgress(long bytesWritten, long totalSize) {
			}

			@Override
			public void onFinish(boolean isMemoryCache, HttpJsonDomain details) {

			}
		});
		postFormData();
		}else{
			setContentView(R.layout.layout_webview_no_register);
			setRightButtonVisible(View.INVISIBLE);
			setLeftButtonVisible(View.INVISIBLE);
			
		}
	}

	/**
	 * Posts the user key with clientType "2" and clickType "1" to the add-show-agent URL.
	 */
	private void postFormData() {
		RequestParams params = URLManager.getDefaultParams();
		params.setUseJsonStreamer(true);
		params.put("userKey", SelfPersonInfo.PersonUserEO().getKey());
		params.put("clientType", "2");

		params.put("clickType", "1");
		details.postData(URLManager.getURL(URLManager.URL_AddShowAgent), params);
	}

	// 返回键：未设置密码时直接退出，否则切换手势锁界面，手势正确后退出
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// sharedPwd is set only on the status-1 path, so on the other layout the back key falls
		// through to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && sharedPwd != null) {
			if (!sharedPwd.contains(UserShowPWD)) {
				finish();
			}
			if (layout_gestrueLock.isShown()) {
				layout_gestrueLock.setVisibility(View.GONE);
			} else {
				layout_gestrueLock.setVisibility(View.VISIBLE);
			}
			// Installing this listener replaces the setup listener, so after first-time setup a
			// matching gesture only closes the screen once back or the left button has been
			// pressed.
			mGestureLockViewGroup
					.setOnGestureLockViewListener(new GestureLockViewGroup.OnGestureLockViewListener() {

						@Override
						public void onUnmatchedExceedBoundary() {
							mGestureLockViewGroup.setUnMatchExceedBoundary(5);
						}

						@Override
						public void onGestureEvent(boolean matched) {
							if (matched) {
								finish();
							} else {
								Toast.makeText(ShowAgentWithWebViewActivity.this,
										"  密码错误", Toast.LENGTH_SHORT).show();
							}
						}

						@Override
						public void onBlockSelected(int cId) {
							// 这里是手势向某个GestureLockView中滑动的时候
						}

					});

			// Returning true consumes the back press, so the screen stays open until a matching
			// gesture or a missing pattern closes it.
			return true;
		} else{
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * Parses each character as one decimal digit; a character that is not a digit makes
	 * Integer.parseInt throw NumberFormatException.
	 */
	private int[] stringToIntArray(String str) {

		char[] stringArr = str.toCharArray(); // 将字符串拆分成字符数组

		int[] intArr = new int[stringArr.length]; // 存放int型array;

		for (int i = 0; i < stringArr.length; i++) {

			intArr[i] = Integer.parseInt(String.valueOf(stringArr[i])); // 将每个字符转换成int型
		}
		return intArr;
	}

	/**
	 * Concatenates the elements in order and trims only the ends of the result, so {"1", "4", "7"}
	 * gives "147".
	 */
	public String stringArrayToString(String[] str) {
		String string = "";
		for (int i = 0; i < str.length; i++) {
			string += str[i];
		}
		return string.trim();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// RESULT_OK from the check screen closes this screen; any other result keeps it open.
		if (requestCode == 100) {
			switch (resultCode) {
			case RESULT_OK:
				finish();
				break;

			default:
				break;
			}
		}
	}

}
