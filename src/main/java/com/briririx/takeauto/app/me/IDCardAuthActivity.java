/*
 * Collects a user's real name, ID-card number and one card photo, then submits them as a
 * JSON-streamed request. onCreate reads the cached verification status and builds the shared
 * request object `details`, whose finish callback re-enters `refreshHttpData` on the UI thread.
 * `initFormControls` must run before `initFormData`, because the latter fills the views the former
 * finds. The photo path `mImagePath` is written by the camera callback or by state restore, and
 * read by `postFormData`. On success the cached profile is updated and the screen closes.
 */
package com.briririx.takeauto.app.me;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.fendatra.midlibrary.http.HttpJsonDomain;
import cn.fendatra.midlibrary.http.HttpJsonDomainListener;

import com.briririx.takeauto.R;
import com.briririx.takeauto.app.main.BaseFormActivity;
import com.briririx.takeauto.dialog.widget.InputDialog;
import com.briririx.takeauto.multipic.CameraManager;
import com.briririx.takeauto.tools.DialogTools;
import com.briririx.takeauto.tools.SelfPersonInfo;
import com.briririx.takeauto.tools.URLManager;
import com.briririx.takeauto.tools.Util;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

public class IDCardAuthActivity extends BaseFormActivity
{
	private LinearLayout layoutGroup1;		// 提示区域
	private TextView textViewAuthTip;
	
	private LinearLayout layoutGroup2;		// 申请区域
	private LinearLayout layoutUserName;
	private TextView textViewUserName;
	private LinearLayout layoutIDCard;
	private TextView textViewIDCard;
	private LinearLayout layoutIDCardPhoto;
	private ImageView imageView1, imageView2, imageView3, imageView4;
	
	private TextView textViewBottomTip;
	private TextView textViewBottomLink;
	private Button buttonOK;
	
	/**
	 * Single request object reused for the one submission; its listener is the only route into
	 * refreshHttpData.
	 */
	private HttpJsonDomain details;

	private String mImagePath;	// 上传身份证照片
	/**
	 * Drives initFormData's switch: 0 shows the form, 1 and 2 hide it, and any other value only
	 * changes the tip text.
	 */
	private int mAuthState;		// 当前用户状态
	private CameraManager cameraManager;
	/**
	 * Paths returned for request code 600 and restored from saved state; only its first two
	 * entries are ever shown.
	 */
	private ArrayList<String> imageList;	// 图片数据.
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.layout_idcardauthactivity);
		Util.MyLog("Activity_Name", "-----------------IDCardAuthActivity----------------", true);
		
		// Read once at creation, so a status change made while this screen is open is not
		// reflected until it is recreated.
		mAuthState = SelfPersonInfo.PersonUserEO().getStatusIdCard();
		setFormTitle(R.string.idcardauth_form_title);
		setLeftButtonVisible(View.VISIBLE);
		setLeftButtonOnDefaultClickListen();
		
		details = new HttpJsonDomain(this, new HttpJsonDomainListener() {
			@Override
			public void onProgress(long bytesWritten, long totalSize) {}
			
			@Override
			public void onFinish(boolean isSuccess, HttpJsonDomain domain) {
				// refreshHttpData touches views, so it is routed through runOnUiThread, which runs
				// it at once if already on the UI thread and posts it otherwise; isSuccess is not
				// consulted here, and the outcome is judged from the domain itself.
				Runnable runnable = new Runnable() {
					@Override
					public void run() {
						refreshHttpData();
					}
				};
				runOnUiThread(runnable);
			}
		});
		
		// Created before the views are filled so viewImageList and onSaveInstanceState never see a
		// null list.
		imageList = new ArrayList<String>();
		initFormControls();
		initFormData();
		
		cameraManager = new CameraManager(this, 1, new CameraManager.CameraManagerListener()
		{
			@Override
			public void onResult(Uri imageUriPath, File imageFilePath,
					List<String> imageList)
			{
				// The lambda's imageList parameter shadows the field: null means a single captured
				// file, exactly one entry means a picked image, and any other size leaves the
				// previous mImagePath in place.
				if (imageList == null)
					mImagePath = imageFilePath.getAbsolutePath();
				else if (imageList.size() == 1)
					mImagePath = imageList.get(0);
				
				if (mImagePath != null) {
					imageView1.setVisibility(View.VISIBLE);
					ImageLoader.getInstance().displayImage("file://" + mImagePath, imageView1,
							getDefaultImageOptions(R.drawable.defaultpersonlogo));
				}
			}
		});
	}
	
	/**
	 * Each row layout reuses the same child ids (textViewTitle, textViewDetails, imageView,
	 * textViewState, divider images), so every lookup is scoped to its row's layout rather than
	 * the activity to avoid hitting another row's view.
	 */
	private void initFormControls()
	{
		textViewAuthTip = (TextView) findViewById(R.id.textViewAuthTip);
		
		layoutGroup1 = (LinearLayout) findViewById(R.id.layoutGroup1);
		layoutGroup2 = (LinearLayout) findViewById(R.id.layoutGroup2);
		
		layoutUserName = (LinearLayout) findViewById(R.id.layoutUserName);
		layoutUserName.setBackgroundColor(getResources().getColor(R.color.white));
		layoutUserName.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				DialogTools.textDialog(IDCardAuthActivity.this, R.string.idcardauth_username_title,
						R.string.idcardauth_username_title, null,
						new InputDialog.OnFinishListener() {
					@Override
					public void onFinish(View v, String text) {
						// Clearing on empty input makes postFormData reject the form with the
						// matching alert.
						if (TextUtils.isEmpty(text))
							textViewUserName.setText("");
						else
							textViewUserName.setText(text);
					}
				});
			}
		});
		ImageView imageViewDivider = (ImageView) layoutUserName.findViewById(R.id.imageViewDividerTop);
		imageViewDivider.setVisibility(View.VISIBLE);
		ImageView imageViewDivider1 = (ImageView) layoutUserName.findViewById(R.id.imageViewDividerBottom);
		imageViewDivider1.setVisibility(View.VISIBLE);
		
		layoutIDCard = (LinearLayout) findViewById(R.id.layoutIDCard);
		layoutIDCard.setBackgroundColor(getResources().getColor(R.color.white));
		layoutIDCard.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				DialogTools.textDialog(IDCardAuthActivity.this, R.string.idcardauth_idcardnumber_title,
						R.string.idcardauth_idcardnumber_title, null,
						new InputDialog.OnFinishListener() {
					@Override
					public void onFinish(View v, String text) {
						if (TextUtils.isEmpty(text))
							textViewIDCard.setText("");
						else
							textViewIDCard.setText(text);
					}
				});
			}
		});
		ImageView imageViewDivider2 = (ImageView) layoutIDCard.findViewById(R.id.imageViewDividerTop);
		imageViewDivider2.setVisibility(View.VISIBLE);
		ImageView imageViewDivider3 = (ImageView) layoutIDCard.findViewById(R.id.imageViewDividerBottom);
		imageViewDivider3.setVisibility(View.VISIBLE);
		
		layoutIDCardPhoto = (LinearLayout) findViewById(R.id.layoutIDCardImages);
		layoutIDCardPhoto.setBackgroundColor(getResources().getColor(R.color.white));
		layoutIDCardPhoto.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Opens the camera manager's source selection; the chosen image comes back through
				// onActivityResult into the CameraManager callback set up in onCreate.
				cameraManager.showPhoneTypeSelectDialog(1);
			}
		});
		ImageView imageViewDivider4 = (ImageView) layoutIDCardPhoto.findViewById(R.id.imageViewDividerTop);
		imageViewDivider4.setVisibility(View.VISIBLE);
		ImageView imageViewDivider5 = (ImageView) layoutIDCardPhoto.findViewById(R.id.imageViewDividerBottom);
		imageViewDivider5.setVisibility(View.VISIBLE);
		
		buttonOK = (Button) findViewById(R.id.buttonOK);
		buttonOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				postFormData();
			}
		});
		
		textViewBottomTip = (TextView) findViewById(R.id.textViewBottomTip);
		textViewBottomLink = (TextView) findViewById(R.id.textViewBottomLink);
		
		/* 下面是控件描述信息 */
		TextView textView;
		// Both group headers share the textViewTitle id, so each is found through its own group
		// and blanked.
		textView = (TextView) layoutGroup1.findViewById(R.id.textViewTitle);
		textView.setText("");
		
		textView = (TextView) layoutGroup2.findViewById(R.id.textViewTitle);
		textView.setText("");
		
		// 姓名
		ImageView imageView = (ImageView) layoutUserName.findViewById(R.id.imageView);
		imageView.setVisibility(View.GONE);
		TextView textViewState = (TextView) layoutUserName.findViewById(R.id.textViewState);
		textViewState.setVisibility(View.GONE);
		textView = (TextView) layoutUserName.findViewById(R.id.textViewTitle);
		textView.setText(R.string.idcardauth_username_title);
		textViewUserName = (TextView) layoutUserName.findViewById(R.id.textViewDetails);
		textViewUserName.setText("");

		// 身份证号码
		imageView = (ImageView) layoutIDCard.findViewById(R.id.imageView);
		imageView.setVisibility(View.GONE);
		textViewState = (TextView) layoutIDCard.findViewById(R.id.textViewState);
		textViewState.setVisibility(View.GONE);
		textView = (TextView) layoutIDCard.findViewById(R.id.textViewTitle);
		textView.setText(R.string.idcardauth_idcardnumber_title);
		textViewIDCard = (TextView) layoutIDCard.findViewById(R.id.textViewDetails);
		textViewIDCard.setText("");

		// 身份证照片
		textView = (TextView) layoutIDCardPhoto.findViewById(R.id.textViewTitle);
		textView.setText(R.string.idcardauth_idcardphoto_title);
		imageView1 = (ImageView) layoutIDCardPhoto.findViewById(R.id.imageView1);
		imageView1.setVisibility(View.GONE);
		imageView2 = (ImageView) layoutIDCardPhoto.findViewById(R.id.imageView2);
		imageView2.setVisibility(View.GONE);
		imageView3 = (ImageView) layoutIDCardPhoto.findViewById(R.id.imageView3);
		imageView3.setVisibility(View.GONE);
		imageView4 = (ImageView) layoutIDCardPhoto.findViewById(R.id.imageView4);
		imageView4.setVisibility(View.GONE);
	}

	/**
	 * Prefills name and ID number from the cached profile, then picks what is visible by status;
	 * for example status 2 hides the form group, photo row and submit button and shows only the
	 * waiting tip.
	 */
	private void initFormData()
	{
		if (TextUtils.isEmpty(SelfPersonInfo.PersonUserEO().getCnName()))
			textViewUserName.setText("");
		else
			textViewUserName.setText(SelfPersonInfo.PersonUserEO().getCnName());
		
		if (TextUtils.isEmpty(SelfPersonInfo.PersonUserEO().getIdCard()))
			textViewIDCard.setText("");
		else
			textViewIDCard.setText(SelfPersonInfo.PersonUserEO().getIdCard());
		
		imageView1.setVisibility(View.GONE);
		imageView2.setVisibility(View.GONE);
		imageView3.setVisibility(View.GONE);
		imageView4.setVisibility(View.GONE);
		
		switch (mAuthState) {
		case 0:	// 未认证
			layoutGroup2.setVisibility(View.VISIBLE);
			layoutIDCardPhoto.setVisibility(View.VISIBLE);
			
			buttonOK.setVisibility(View.VISIBLE);
			buttonOK.setText(R.string.idcardauth_auth_title);
			
			// An unverified user gets no right-hand button; status 1 is the only branch that makes
			// it visible.
			setRightButtonVisible(View.INVISIBLE);
			
			imageView1.setVisibility(View.GONE);
			imageView2.setVisibility(View.GONE);
			imageView3.setVisibility(View.GONE);
			imageView4.setVisibility(View.GONE);
			textViewAuthTip.setText(R.string.idcardauth_authinit_tip);
			break;
			
		case 1:	// 已认证
			layoutGroup2.setVisibility(View.GONE);
			layoutIDCardPhoto.setVisibility(View.GONE);
			
			buttonOK.setVisibility(View.GONE);
			setRightButtonBackGround(getResources().getDrawable(R.drawable.selector_navbar_right_more));
			setRightButtonVisible(View.VISIBLE);
			setRightButtonOnClickListen(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
				}
			});
			
			textViewAuthTip.setText(R.string.idcardauth_authsuccess_tip);
			break;
			
		case 2:	// 审核中
			layoutGroup2.setVisibility(View.GONE);
			layoutIDCardPhoto.setVisibility(View.GONE);
			
			buttonOK.setVisibility(View.GONE);
			
			textViewAuthTip.setText(R.string.idcardauth_authwait_tip);
			break;
			
		// Unlike the other cases this branch changes no visibility, so the form stays as the
		// layout declares it.
		default:
			textViewAuthTip.setText(R.string.idcardauth_authfalse_tip);
			break;
			
		}
	}
	
	/**
	 * Checks name, ID number and photo in that order; the first empty one raises its alert and
	 * returns before the progress indicator is shown, so no request is sent.
	 */
	private void postFormData()
	{
		if (TextUtils.isEmpty(textViewUserName.getText().toString()))
		{
			DialogTools.alertDialog(this, R.string.idcardauth_username_isempty);
			return ;
		}

		if (TextUtils.isEmpty(textViewIDCard.getText().toString()))
		{
			DialogTools.alertDialog(this, R.string.idcardauth_idcardnumber_isempty);
			return ;
		}

		if (TextUtils.isEmpty(mImagePath))
		{
			DialogTools.alertDialog(this, R.string.idcardauth_idcardphoto_isempty);
			return ;
		}

		ProgressShow(R.string.baseform_progress_waittip);
		
		RequestParams params = URLManager.getDefaultParams();
		params.setUseJsonStreamer(true);	//设置后才能提交JSONObject/JSONArray实体进行传输
		params.put("cnName", textViewUserName.getText().toString());
		params.put("idCard", textViewIDCard.getText().toString());
		try {
			// RequestParams.put with a File throws if the file cannot be found; the exception is
			// only printed and the request is still posted without the photo field.
			params.put("idCardFile", new File(mImagePath.replaceFirst("file://", "")));
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		params.put("key", SelfPersonInfo.PersonUserEO().getKey());			
		// The response arrives later through the listener built in onCreate, which hides the
		// progress shown above.
		details.postJson(URLManager.getURL(URLManager.URL_IdentifyBuser), params);
	}
	
	/**
	 * Hides the progress first whatever the outcome; on success it copies the submitted name and
	 * number into the cached profile and sets the ID status to 2, so reopening this screen shows
	 * the waiting state, and the alert's button closes the activity.
	 */
	@Override
	protected void refreshHttpData()
	{
		ProgressHide();
		if (checkHttpResponseStatus(details))
		{
			SelfPersonInfo.PersonUserEO().setCnName(textViewUserName.getText().toString());
			SelfPersonInfo.PersonUserEO().setIdCard(textViewIDCard.getText().toString());
			SelfPersonInfo.PersonUserEO().setStatusIdCard(2);
			DialogTools.alertDialog(this, R.string.idcardauth_postdata_success, new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					finish();
				}
			});
		}
	}
	
	/**
	 * Every result is forwarded to the camera manager first so its callback can set mImagePath;
	 * request code 600 additionally carries a list under "resultKey".
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		
		cameraManager.onActivityResult(requestCode, resultCode, data);
		if(requestCode==600&&resultCode==RESULT_OK)
		{
			imageList = data.getStringArrayListExtra("resultKey");
			viewImageList();
		}
	}
	
	/**
	 * Shows up to two entries: an empty list shows nothing, and a list of three shows only the
	 * first two.
	 */
	private void viewImageList()
	{
		if (imageList.size() >= 1) {
			imageView1.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(imageList.get(0), imageView1,
					getDefaultImageOptions(R.drawable.defaultpersonlogo));
		}
		if (imageList.size() >= 2) {
			imageView2.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(imageList.get(1), imageView2,
					getDefaultImageOptions(R.drawable.defaultpersonlogo));
		}
	}
	
	/**
	 * Saves the typed fields, the chosen photo path and the image list so a recreated activity can
	 * restore them in onRestoreInstanceState.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		outState.putString("userName", textViewUserName.getText().toString());
		outState.putString("idcardNumber", textViewIDCard.getText().toString());
		outState.putString("idcardPhotoPath", mImagePath);
		outState.putSerializable("idcardPhoto", imageList);
	}
	
	/**
	 * The list is shown before mImagePath, so when both exist the restored photo path replaces the
	 * first list image in imageView1.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		
		textViewUserName.setText(savedInstanceState.getString("userName"));
		textViewIDCard.setText(savedInstanceState.getString("idcardNumber"));
		imageList = (ArrayList<String>) savedInstanceState.getSerializable("idcardPhoto");
		viewImageList();
		mImagePath = savedInstanceState.getString("idcardPhotoPath");
		if (mImagePath != null) {
			imageView1.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage("file://" + mImagePath, imageView1,
					getDefaultImageOptions(R.drawable.defaultpersonlogo));
		}
	}

	public static String encodeBase64File(String path) throws Exception
	{
		String pathFile = path.replaceFirst("file://", "");
		File  file = new File(pathFile);
		FileInputStream inputFile = new FileInputStream(file);
		byte[] buffer = new byte[(int)file.length()];
		inputFile.read(buffer);
		inputFile.close();
		return Base64.encodeToString(buffer, Base64.DEFAULT);
	}

}
