/*
 * Edits an existing post. It reads the bean stored under
 * ServiceInformationCircleItemDetails.Key_InformationCircleSearch, reuses the release layout and
 * prefills the model and content from the bean. Unlike the release form, the save button is always
 * visible; emptiness is checked only after confirmation, and an empty field shows a notice instead
 * of sending. The request sends the edited fields plus the post's key and author key. An accepted
 * response returns RESULT_OK and closes, which ServiceInformationCircleItemDetails passes on to
 * its own caller.
 */
package com.briririx.takeauto.app.others;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.fendatra.midlibrary.http.HttpJsonDomain;
import cn.fendatra.midlibrary.http.HttpJsonDomainListener;

import com.briririx.takeauto.R;
import com.briririx.takeauto.app.main.BaseFormActivity;
import com.briririx.takeauto.bean.BeanInformationCircleSearch;
import com.briririx.takeauto.tools.DialogTools;
import com.briririx.takeauto.tools.URLManager;
import com.briririx.takeauto.tools.Util;
import com.loopj.android.http.RequestParams;

/**
 * 修改
 */
public class ServiceInformationCircleUpdate extends BaseFormActivity{
	// 标题键
	final public static String Key_FormTitle = "formTitle";
	// / 车型
	TextView release_carModel;
	// / 车源内容
	EditText carReleaseContent;
	/**
	 * Taken from the intent and dereferenced in onCreate without a null check; it also supplies
	 * the key and userKey that tell the server which post to change.
	 */
	private BeanInformationCircleSearch mInformationCircleSearch;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.service_informationcircle_release);
		
		// Visible from the start because both fields are prefilled, and no watcher hides it later.
		setRightButtonVisible(View.VISIBLE);// 基础表单右上角按钮显示
		setRightButtonText(R.string.carmanager_release_savetitle);// 基础表单设置右上角按钮文本
		Util.MyLog("Activity_Name", "-----------------ServiceInformationCircleUpdate----------------", true);
		//获得发过来的数据
		Intent intent = getIntent();
		mInformationCircleSearch =(BeanInformationCircleSearch)intent.getSerializableExtra(ServiceInformationCircleItemDetails.Key_InformationCircleSearch);
		
		release_carModel = (TextView) findViewById(R.id.release_carModel);
		carReleaseContent = (EditText) findViewById(R.id.carReleaseContent);
		
		//给控件赋值
		release_carModel.setText(mInformationCircleSearch.getAutoName());//车型名称
		carReleaseContent.setText(mInformationCircleSearch.getContent());//详细内容

		setLeftButtonOnClickListen(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();// 关闭当前窗口
				
			}
		});

		setFormTitle(getResources().getString(R.string.released_sheet));// /发布车源标题

		setRightButtonOnClickListen(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				DialogTools.alertDialog(ServiceInformationCircleUpdate.this,R.string.Dialog_MSG_ReleaseNewCar,
						new View.OnClickListener() {

							@Override
							public void onClick(View arg0) {
								// Checked when the user confirms. For example, if the content was
								// cleared to an empty string, the purview notice is shown and no
								// request is sent.
								if(TextUtils.isEmpty(release_carModel.getText()) || TextUtils.isEmpty(carReleaseContent.getText())){
									DialogTools.purviewDialog(ServiceInformationCircleUpdate.this, 
											R.string.purviewdialog_title,R.string.serviceCircle_release);
								}else{
									postFormData();
								}
							}
						}, null);
			}
		});
		
		LinearLayout carLinearlayout = (LinearLayout) findViewById(R.id.carLinearlayout);// 车型
		carLinearlayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {// 点击跳出车型选择
				Intent intent = new Intent(ServiceInformationCircleUpdate.this,
						ServiceInformationCircleCarModelSelection.class);
				// Request code 100 is the value onActivityResult matches to accept the picked
				// model.
				startActivityForResult(intent, 100);
			}
		});
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Button visibility is not recalculated here, since in this form the button always stays
		// visible.
		if (requestCode == 100 && resultCode == RESULT_OK) {
			// Uses this class's Key_FormTitle, which holds the same "formTitle" string the release
			// form matches as a literal.
			if ((data.getExtras().containsKey(Key_FormTitle)) && (data.getExtras().getString(Key_FormTitle) != null)) {
				
				release_carModel.setText(data.getExtras().getString(Key_FormTitle));
			}
		}
	}
	
	private void postFormData() {
		// The progress indicator is hidden at the start of onFinish on every outcome.
		this.ProgressShow(R.string.baseform_progress_waittip);
		HttpJsonDomain detailsCmd = new HttpJsonDomain(this, new HttpJsonDomainListener() {

			@Override
			public void onProgress(long current, long count) {

			}

			@Override
			public void onFinish(boolean success, HttpJsonDomain http) {
				ServiceInformationCircleUpdate.this.ProgressHide();
				if (checkHttpResponseStatus(http)) {// 保存成功
					DialogTools.alertDialog(ServiceInformationCircleUpdate.this, R.string.dialog_info_savefinish, new View.OnClickListener() {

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
		params.put("autoName", release_carModel.getText().toString());// 车型名称
		params.put("content", carReleaseContent.getText().toString());// 详细内容
		// These two fields come unchanged from the bean; only autoName and content reflect the
		// user's edits.
		params.put("userKey", mInformationCircleSearch.getUserKey());
		params.put("key", mInformationCircleSearch.getKey());//帖子的
		detailsCmd.postJson(URLManager.getURL(URLManager.URL_InformationCircleUpdateDate), params);
	}
	
	public void selectionBox(View view){
		finish();
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Keeps the picked model across recreation. onRestoreInstanceState runs after onCreate has
		// prefilled from the bean, so the saved value replaces the bean's original model.
		outState.putString("release_carModel", release_carModel.getText().toString());
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		
		release_carModel.setText(savedInstanceState.getString("release_carModel"));
	}

}
