/*
 * Shows the signed-in user's WeChat official-account binding and lets them copy its URL, bind an
 * account or switch to another user. onCreate sends a load request through detailsLoad, and its
 * reply reaches refreshHttpData on the UI thread. A bound reply shows the account URL and starts a
 * second request for the logo and name. An empty reply offers to bind through detailsInsert, which
 * reloads the page on success. Switching opens WeiChatPersonsActivity with request code 100, and a
 * RESULT_OK return triggers onActivityResult to load again.
 */
package com.briririx.takeauto.app.me;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fendatra.midlibrary.http.HttpJsonDomain;
import cn.fendatra.midlibrary.http.HttpJsonDomainListener;

import com.briririx.takeauto.R;
import com.briririx.takeauto.app.main.BaseFormActivity;
import com.briririx.takeauto.app.others.WebViewActivity;
import com.briririx.takeauto.bean.BeanUserEO;
import com.briririx.takeauto.dialog.widget.ListDialog;
import com.briririx.takeauto.tools.Common;
import com.briririx.takeauto.tools.DialogTools;
import com.briririx.takeauto.tools.SelfPersonInfo;
import com.briririx.takeauto.tools.URLManager;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

public class WeiChatManagementActivity extends BaseFormActivity {
	private TextView weiChat_Name, weiChat_Url, weiChat_Button;
	private ImageView weiChat_logo;

	/**
	 * detailsLoad fetches the binding state that drives refreshHttpData; detailsInsert performs
	 * the bind and reloads only when its response passes checkHttpResponseStatus.
	 */
	private HttpJsonDomain detailsLoad, detailsInsert;
	private BeanUserEO beanUserItem;

	/**
	 * Key of the bound account from the last load; it is sent as "key" in the logo and name
	 * request.
	 */
	String userKey;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.layout_weichat_show);

		setLeftButtonOnDefaultClickListen();
		setRightButtonVisible(View.VISIBLE);
		setRightButtonBackground(R.drawable.weixin_right);
		// The right button opens a help list with two entries, each launching WebViewActivity with
		// a title and a URL taken from URLManager.
		setRightButtonOnClickListen(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ListDialog builder = DialogTools.listDialog(
						WeiChatManagementActivity.this, "帮助");
				builder.addItem("注册帮助", new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent(
								WeiChatManagementActivity.this,
								WebViewActivity.class);
						intent.putExtra("Key_FormTitle", "注册帮助");
						intent.putExtra("Key_LoadUrl",
								URLManager.getURL(URLManager.URL_WeiChat_register));
						startActivity(intent);

					}
				});
				builder.addItem("绑定帮助", new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent(
								WeiChatManagementActivity.this,
								WebViewActivity.class);
						intent.putExtra("Key_FormTitle", "绑定帮助");
						intent.putExtra("Key_LoadUrl",
								URLManager.getURL(URLManager.URL_WeiChat_bind));
						startActivity(intent);

					}
				});
				builder.show();
			}
		});

		setFormTitle("公众号管理");

		initView();

		detailsLoad = new HttpJsonDomain(this, new HttpJsonDomainListener() {

			@Override
			public void onProgress(long bytesWritten, long totalSize) {

			}

			@Override
			public void onFinish(boolean success, HttpJsonDomain domain) {
				// Response handling updates views, so it is posted to the UI thread before
				// refreshHttpData runs.
				Runnable runnable = new Runnable() {

					@Override
					public void run() {
						refreshHttpData();
					}
				};

				runOnUiThread(runnable);
			}
		});
		
		detailsInsert = new HttpJsonDomain(this, new HttpJsonDomainListener() {
			
			@Override
			public void onProgress(long bytesWritten, long totalSize) {
				
			}
			
			@Override
			public void onFinish(boolean success, HttpJsonDomain domain) {
				if (checkHttpResponseStatus(domain)) {
					searchHttpData(true);
				}
			}
		});
		
		// The first load starts here; the button text is set before any reply arrives and stays
		// the same in both branches of refreshHttpData.
		searchHttpData(true);
		weiChat_Button.setText("切换用户>>");
	}

	@Override
	protected void searchHttpData(boolean isFirst) {
		// onCreate, a successful bind and onActivityResult all load through this one domain, so a
		// call made while a load is still running is dropped, not queued.
		if (!detailsLoad.IsLoading()) {
			RequestParams params = URLManager.getDefaultParams();
			params.setUseJsonStreamer(true);
			params.put("", "");
			detailsLoad.postData(URLManager.getURL(URLManager.URL_WeiChat_Load),
					params);
		}
	}

	@Override
	protected void refreshHttpData() {
		super.refreshHttpData();

		if (checkHttpResponseStatus(detailsLoad)) {

			beanUserItem = detailsLoad.getBeanObject(BeanUserEO.class);

			// A non-null bean means an account is bound, and a null bean falls to the else branch
			// that offers binding; a non-null bean with an empty UrlShow matches neither, so the
			// views keep their previous state.
			if (beanUserItem != null) {

				if (!TextUtils.isEmpty(beanUserItem.getUrlShow())) {

					userKey = beanUserItem.getUserKey();

					// A new domain is built on each refresh; its reply sets the logo, with
					// defaultpersonlogo as the default image, and the account name.
					HttpJsonDomain detailsLogo = new HttpJsonDomain(
							WeiChatManagementActivity.this,
							new HttpJsonDomainListener() {

								@Override
								public void onProgress(long bytesWritten,
										long totalSize) {

								}

								@Override
								public void onFinish(boolean success,
										HttpJsonDomain domain) {

									if (checkHttpResponseStatus(domain)) {
										ImageLoader.getInstance().displayImage(domain.getBeanObject(BeanUserEO.class).getImgUrl(),
												weiChat_logo,
												Common.getDefaultImageOptions(
														R.drawable.defaultpersonlogo));
										weiChat_Name.setText(domain
												.getBeanObject(BeanUserEO.class)
												.getCnName());
									}
								}
							});
					RequestParams params = URLManager.getDefaultParams();
					params.setUseJsonStreamer(true);
					// Sends both the signed-in user's key and the bound account's userKey.
					params.put("userKey", SelfPersonInfo.PersonUserEO()
							.getKey());
					params.put("key",userKey);
					detailsLogo.postData(URLManager.getURL(URLManager.URL_LoadBuser), params);
					
					weiChat_Url.setText(beanUserItem.getUrlShow());
					// These listeners are reassigned on every refresh, so they always read the
					// latest beanUserItem.
					weiChat_Url.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View arg0) {
							DialogTools.alertDialog(
									WeiChatManagementActivity.this,
									R.string.copy_wechatUrl,
									new OnClickListener() {

										@Override
										public void onClick(View v) {

											// Copies the trimmed URL, then shows a second dialog
											// whose click handler is empty.
											copy(beanUserItem.getUrlShow(),
													WeiChatManagementActivity.this);
											DialogTools.alertDialog(
													WeiChatManagementActivity.this,
													"复制成功!", new OnClickListener() {

														@Override
														public void onClick(
																View v) {

														}
													});
										}
									}, null);
						}
					});
					weiChat_Button.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View arg0) {
							Intent intent = new Intent(
									WeiChatManagementActivity.this,
									WeiChatPersonsActivity.class);
							intent.putExtra(WeiChatPersonsActivity.CompanyKey, beanUserItem.getCompanyKey());
							// Request code 100 is the value onActivityResult checks before
							// reloading.
							WeiChatManagementActivity.this.startActivityForResult(intent, 100);
						}
					});
				}
			} else {
				// Unbound state: the common text is shown in black, and tapping it asks for
				// confirmation before posting a bind request for the signed-in user.
				weiChat_Url.setText(R.string.wechatCommon);
				weiChat_Url.setTextColor(getResources().getColor(R.color.black));
				weiChat_Url.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						DialogTools.alertDialog(WeiChatManagementActivity.this, "是否进行账户绑定？", new OnClickListener() {
							
							@Override
							public void onClick(View arg0) {
								RequestParams params = URLManager.getDefaultParams();
								params.setUseJsonStreamer(true);
								params.put("userKey", SelfPersonInfo.PersonUserEO().getKey());
								// The reply goes to detailsInsert's listener, which reloads this
								// page so it can switch to the bound branch.
								detailsInsert.postJson(URLManager.getURL(URLManager.URL_WeiChat_Insert), params);
							}
						});
					}
				});
				
				weiChat_Button.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent(
								WeiChatManagementActivity.this,
								WeiChatPersonsActivity.class);
						// Started with the user's own company key and for a result, as in the
						// bound branch, so a switch reloads this page.
						intent.putExtra(WeiChatPersonsActivity.CompanyKey, SelfPersonInfo.PersonUserEO().getCompanyKey());
						startActivityForResult(intent, 100);
					}
				});
			}
		}
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// WeiChatPersonsActivity sets RESULT_OK only after a successful update; backing out
		// returns RESULT_CANCELED, so the page does not reload.
		if (requestCode == 100
				&& resultCode == RESULT_OK) {
			searchHttpData(true);
		}
	}

	private void initView() {
		weiChat_logo = (ImageView) findViewById(R.id.weiChat_logo);
		weiChat_Name = (TextView) findViewById(R.id.weiChat_Name);
		weiChat_Url = (TextView) findViewById(R.id.weiChat_Url);
		weiChat_Button = (TextView) findViewById(R.id.weiChat_Button);
	}

	public void copy(String content, Context context) {
		// 得到剪贴板管理器
		ClipboardManager cmb = (ClipboardManager) context
				.getSystemService(Context.CLIPBOARD_SERVICE);
		// Stores the trimmed text through ClipboardManager.setText.
		cmb.setText(content.trim());
	}

	public static String paste(Context context) {
		// 得到剪贴板管理器
		ClipboardManager cmb = (ClipboardManager) context
				.getSystemService(Context.CLIPBOARD_SERVICE);
		// Returns the current clipboard text with surrounding whitespace trimmed.
		return cmb.getText().toString().trim();
	}
}
