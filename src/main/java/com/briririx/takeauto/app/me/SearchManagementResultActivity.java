/*
 * Shows the signed-in user's display-screen account and lets the user delete it. onCreate builds
 * two requests: details_Load, posted at once to load the account so its password can be shown, and
 * details, posted by the delete button after confirmation. Both callbacks hop to the UI thread. A
 * successful delete clears MyManagementActivity.pwd and closes the screen once the alert is
 * dismissed.
 */
package com.briririx.takeauto.app.me;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.fendatra.midlibrary.http.HttpJsonDomain;
import cn.fendatra.midlibrary.http.HttpJsonDomainListener;

import com.briririx.takeauto.R;
import com.briririx.takeauto.app.main.BaseFormActivity;
import com.briririx.takeauto.bean.BeanUserEO;
import com.briririx.takeauto.tools.DialogTools;
import com.briririx.takeauto.tools.SelfPersonInfo;
import com.briririx.takeauto.tools.URLManager;
import com.loopj.android.http.RequestParams;

public class SearchManagementResultActivity extends BaseFormActivity {

	private Button button_login;
	private TextView pwd, userName;
	/**
	 * details carries the delete command and details_Load the account load; each has its own
	 * callback and refresh method.
	 */
	private HttpJsonDomain details, details_Load;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_searchmanagement_result);

		userName = (TextView) findViewById(R.id.username);
		userName.setText(SelfPersonInfo.PersonUserEO().getPhone());
		pwd = (TextView) findViewById(R.id.password);
		setFormTitle("展示屏用户");
		setRightButtonVisible(View.INVISIBLE);
		setLeftButtonOnDefaultClickListen();
		button_login = (Button) findViewById(R.id.button_login);
		button_login.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// searchHttpData runs only when the user confirms; its argument has no effect
				// here.
				DialogTools.alertDialog(SearchManagementResultActivity.this,
						"确定要删除吗", new View.OnClickListener() {

							@Override
							public void onClick(View arg0) {
								searchHttpData(true);
							}
						}, null);
			}
		});

		details = new HttpJsonDomain(this, new HttpJsonDomainListener() {

			@Override
			public void onProgress(long currentSize, long totalSize) {

			}

			@Override
			public void onFinish(boolean isSuccess, HttpJsonDomain rspn) {
				Runnable runnable = new Runnable() {
					@Override
					public void run() {
						refreshHttpData();
					}
				};
				runOnUiThread(runnable);
			}
		});
		details_Load = new HttpJsonDomain(this, new HttpJsonDomainListener() {

			@Override
			public void onProgress(long currentSize, long totalSize) {

			}

			@Override
			public void onFinish(boolean isSuccess, HttpJsonDomain rspn) {
				Runnable runnable = new Runnable() {
					@Override
					public void run() {
						refreshHttpData_Load();
					}
				};
				runOnUiThread(runnable);
			}
		});
		// The load starts only after both requests exist, at the end of onCreate.
		searchHttpData_Load();
	}

	@Override
	protected void searchHttpData(boolean isFirstSearch) {
		if (!checkCompanyAuthStatus()) {
			return;
		}

		if (details.IsLoading()) {
			return;
		}
		String strPostUrl = URLManager.getURL(URLManager.URL_PadManagementDelete);
		RequestParams params = URLManager.getDefaultParams();
		params.setUseJsonStreamer(true);
		params.put("userKey", SelfPersonInfo.PersonUserEO().getKey());
		details.postData(strPostUrl, params);
	}

	@Override
	protected void refreshHttpData() {
		super.refreshHttpData();
		if (!checkHttpResponseStatus(details)) {
			return;
		}
		// The static MyManagementActivity.pwd field is cleared before the success alert is shown.
		MyManagementActivity.pwd = null;
		DialogTools.alertDialog(SearchManagementResultActivity.this,
				"删除成功!", new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						finish();
					}
				});
	}

	protected void searchHttpData_Load() {
		if (!checkCompanyAuthStatus()) {
			return;
		}

		if (details_Load.IsLoading()) {
			return;
		}
		String strPostUrl = URLManager.getURL(URLManager.URL_PadManagementLoad);
		RequestParams params = URLManager.getDefaultParams();
		params.setUseJsonStreamer(true);
		params.put("userKey", SelfPersonInfo.PersonUserEO().getKey());
		details_Load.postData(strPostUrl, params);
	}

	/**
	 * A failed status, a null bean or an empty password leaves the password text as the layout set
	 * it; only a non-empty value replaces it.
	 */
	protected void refreshHttpData_Load() {
		super.refreshHttpData();
		if (checkHttpResponseStatus(details_Load)) {
			BeanUserEO bean = (BeanUserEO) details_Load
					.getBeanObject(BeanUserEO.class);
			if (bean != null) {
				if (!TextUtils.isEmpty(bean.getPassword()))
					pwd.setText(bean.getPassword());
			}
		}
	}

}
