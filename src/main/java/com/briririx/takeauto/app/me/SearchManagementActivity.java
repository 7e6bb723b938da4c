/*
 * Creates a display-screen account for the signed-in user. The phone number is shown read-only,
 * the user types a password, and the button posts the password with the user key. The response
 * comes back through details_insert's callback on the UI thread, and on success this screen is
 * replaced by SearchManagementResultActivity.
 */
package com.briririx.takeauto.app.me;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.fendatra.midlibrary.http.HttpJsonDomain;
import cn.fendatra.midlibrary.http.HttpJsonDomainListener;

import com.briririx.takeauto.R;
import com.briririx.takeauto.app.main.BaseFormActivity;
import com.briririx.takeauto.tools.DialogTools;
import com.briririx.takeauto.tools.SelfPersonInfo;
import com.briririx.takeauto.tools.URLManager;
import com.loopj.android.http.RequestParams;

public class SearchManagementActivity extends BaseFormActivity {

	private Button button_login;
	private EditText userName, pwd;
	private HttpJsonDomain details_insert;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_searchmanagement);

		userName = (EditText) findViewById(R.id.edittext_username);
		// The username field is display only; the request carries just userKey and password.
		userName.setEnabled(false);
		userName.setText(SelfPersonInfo.PersonUserEO().getPhone());
		setFormTitle("展示屏用户创建");
		setRightButtonVisible(View.INVISIBLE);
		setLeftButtonOnDefaultClickListen();
		pwd = (EditText) findViewById(R.id.edittext_password);
		button_login = (Button) findViewById(R.id.button_login);
		button_login.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				searchHttpData_insert();
			}
		});
		details_insert = new HttpJsonDomain(this,
				new HttpJsonDomainListener() {

					@Override
					public void onProgress(long currentSize, long totalSize) {

					}

					@Override
					public void onFinish(boolean isSuccess,
							HttpJsonDomain rspn) {
						Runnable runnable = new Runnable() {
							@Override
							public void run() {
								refreshHttpData_insert();
							}
						};
						SearchManagementActivity.this.runOnUiThread(runnable);
					}
				});
	}

	/**
	 * Returns early if the company check fails or a request is already in flight, so repeated taps
	 * send nothing extra. The password is trimmed before checking, so input of only spaces counts
	 * as empty, shows the alert and sends nothing.
	 */
	protected void searchHttpData_insert() {
		if (!checkCompanyAuthStatus()) {
			return;
		}

		if (details_insert.IsLoading()) {
			return;
		}
		String strPostUrl = URLManager.getURL(URLManager.URL_PadManagementInsert);
		RequestParams params = URLManager.getDefaultParams();
		params.setUseJsonStreamer(true);
		params.put("userKey", SelfPersonInfo.PersonUserEO().getKey());
		if (TextUtils.isEmpty(pwd.getText().toString().trim())) {
			DialogTools.alertDialog(this, "密码不能为空!", new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {

				}
			});
		} else {
			params.put("password", pwd.getText().toString().trim());
			details_insert.postData(strPostUrl, params);
		}

	}

	/**
	 * Stops on a failed status. On success it opens the result screen and finishes, so Back does
	 * not return to this form.
	 */
	protected void refreshHttpData_insert() {
		super.refreshHttpData();
		if (!checkHttpResponseStatus(details_insert)) {
			return;
		}
		Intent intent = new Intent(this, SearchManagementResultActivity.class);
		startActivity(intent);
		finish();
	}

}
