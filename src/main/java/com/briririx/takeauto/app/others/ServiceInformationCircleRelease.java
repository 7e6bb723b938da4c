/*
 * Form for writing a new information-circle post: the car model is picked in
 * ServiceInformationCircleCarModelSelection and returned to this screen, while the content is
 * typed by the user. The right-hand save button is shown only while both fields are non-empty;
 * this is checked on every content change, once in onCreate and again after each returned result.
 * Saving first asks for confirmation, then posts autoName and content as JSON. An accepted
 * response shows a notice whose button returns RESULT_OK and closes the form.
 */
package com.briririx.takeauto.app.others;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.fendatra.midlibrary.http.HttpJsonDomain;
import cn.fendatra.midlibrary.http.HttpJsonDomainListener;

import com.briririx.takeauto.R;
import com.briririx.takeauto.app.main.BaseFormActivity;
import com.briririx.takeauto.tools.DialogTools;
import com.briririx.takeauto.tools.URLManager;
import com.briririx.takeauto.tools.Util;
import com.loopj.android.http.RequestParams;

public class ServiceInformationCircleRelease extends BaseFormActivity{
	// / 车型
	TextView release_carModel;
	// / 车源内容
	EditText carReleaseContent;
	
	// 标题键
	final public static String Key_FormTitle = "formTitle";
	final public static String Key_AreaType = "areaType";// 区
	final public static String Key_MainKey = "mainKey";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.service_informationcircle_release);
		
		setRightButtonVisible(View.GONE);// 基础表单右上角按钮隐藏
		Util.MyLog("Activity_Name", "-----------------ServiceInformationCircleRelease----------------", true);
		
		release_carModel = (TextView) findViewById(R.id.release_carModel);
		carReleaseContent = (EditText) findViewById(R.id.carReleaseContent);
		
		carReleaseContent.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Both fields must be non-empty. For example, with no model picked yet, typing
				// "abc" keeps the button GONE until a model comes back from the selection screen.
				if (!TextUtils.isEmpty(s) && !TextUtils.isEmpty(release_carModel.getText())) {
					setRightButtonVisible(View.VISIBLE);
				} else {
					setRightButtonVisible(View.GONE);
				}
				// The save text is set on every change, even while the button is hidden, so it is
				// already in place whenever the button becomes visible.
				setRightButtonText(R.string.carmanager_release_savetitle);//基础表单设置右上角按钮文本
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		setLeftButtonOnClickListen(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();// 关闭当前窗口
			}
		});

		setFormTitle(getResources().getString(R.string.released_sheet));// /发布车源标题

		// Sets the button's starting state before any text change fires the watcher above.
		if ((!TextUtils.isEmpty(release_carModel.getText())) && (!TextUtils.isEmpty(carReleaseContent.getText()))) {
			setRightButtonVisible(View.VISIBLE);
			setRightButtonText(R.string.carmanager_release_savetitle);// 基础表单设置右上角按钮文本
		} else {
			setRightButtonVisible(View.GONE);// 基础表单右上角按钮隐藏
		}

		setRightButtonOnClickListen(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Nothing is sent from this click; postFormData runs only from the confirming
				// button of this dialog.
				DialogTools.alertDialog(ServiceInformationCircleRelease.this, R.string.Dialog_MSG_ReleaseNewCar,
						new View.OnClickListener() {

							@Override
							public void onClick(View arg0) {
								postFormData();
							}
						}, null);
			}
		});

		LinearLayout carLinearlayout = (LinearLayout) findViewById(R.id.carLinearlayout);// 车型
		carLinearlayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {// 点击跳出车型选择
				Intent intent = new Intent(ServiceInformationCircleRelease.this, ServiceInformationCircleCarModelSelection.class);
				// Request code 100 is the value onActivityResult matches to accept the picked
				// model.
				startActivityForResult(intent, 100);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The model text is replaced only when the request is 100, the result is RESULT_OK and the
		// "formTitle" extra is non-null; any other result keeps the previous model. The literal
		// "formTitle" has the same value as Key_FormTitle.
		if ((requestCode == 100) && (resultCode == RESULT_OK) && (data.getExtras().containsKey("formTitle")) && (data.getExtras().getString("formTitle") != null)) {
			release_carModel.setText(data.getExtras().getString("formTitle"));
		}

		// Needed because setting the model text does not trigger the content TextWatcher; without
		// this check, picking a model after typing content would leave the button hidden.
		if ((!TextUtils.isEmpty(release_carModel.getText())) && (!TextUtils.isEmpty(carReleaseContent.getText()))) {
			setRightButtonVisible(View.VISIBLE);
			setRightButtonText(R.string.carmanager_release_savetitle);// 基础表单设置右上角按钮文本
		} else {
			setRightButtonVisible(View.GONE);// 基础表单右上角按钮隐藏
		}
	}
	
	private void postFormData() {
		// The progress indicator is hidden at the start of onFinish whatever the outcome.
		this.ProgressShow(R.string.baseform_progress_waittip);
		HttpJsonDomain detailsCmd = new HttpJsonDomain(this, new HttpJsonDomainListener() {

			@Override
			public void onProgress(long current, long count) {

			}

			@Override
			public void onFinish(boolean success, HttpJsonDomain http) {
				ServiceInformationCircleRelease.this.ProgressHide();
				// On a rejected response no dialog is shown, and the form stays open with its
				// input intact.
				if (checkHttpResponseStatus(http)) {// 保存成功
					DialogTools.alertDialog(ServiceInformationCircleRelease.this, R.string.dialog_info_savefinish, new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent();
							setResult(RESULT_OK, intent);
							finish();
						}
					});
				}
			}
		});

		RequestParams params = URLManager.getDefaultParams();
		params.setUseJsonStreamer(true);
		// Both values are read from the views at send time, so they reflect whatever was on screen
		// when the user confirmed.
		params.put("autoName", release_carModel.getText().toString());// 车型名称
		params.put("content", carReleaseContent.getText().toString());// 详细内容
		detailsCmd.postJson(URLManager.getURL(URLManager.URL_InformationCircleRelease), params);
	}
	/**
	 * Takes a View argument, the signature Android uses for layout onClick handlers, and simply
	 * closes the screen.
	 */
	public void selectionBox(View view){
		finish();
	}
}
