/*
 * Lets the signed-in user submit a real name, an ID card number and one ID card photo for
 * verification, and shows the current verification status. onCreate reads the status from
 * SelfPersonInfo, wires the views in initFormControls, and fills them from the cached profile in
 * initFormData. It then creates a CameraManager whose result sets mImagePath and previews the
 * photo in imageView1. The OK button runs postFormData, which checks the three inputs and posts
 * them through the shared HttpJsonDomain. The request's onFinish hops to the UI thread to call
 * refreshHttpData, which updates the cached profile on success; instance state carries the inputs
 * and photo path across recreation.
 */
package com.briririx.takeauto.Me;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.fendatra.midlibrary.http.HttpJsonDomain;
import cn.fendatra.midlibrary.http.HttpJsonDomainListener;
import cn.fendatra.midlibrary.widget.camera.CameraManager;
import cn.fendatra.midlibrary.widget.customdialog.CustomDialog;
import cn.fendatra.midlibrary.widget.customdialog.CustomEditDialog;
import cn.fendatra.midlibrary.widget.customdialog.CustomEditListener;

import com.briririx.takeauto.Common.BaseFormActivity;
import com.briririx.takeauto.Common.SelfPersonInfo;
import com.briririx.takeauto.Common.URLManager;
import com.briririx.takeauto.R;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;

public class IDCardAuthActivity extends BaseFormActivity {	
	/**
	 * Verification status, read once in onCreate before initFormData, which branches on it; it is
	 * not changed after a successful post, so the open screen keeps its layout until it finishes.
	 */
	private int mAuthState;
	/**
	 * Assigned after initFormControls, but only the photo row's click handler uses it, and that
	 * handler runs on a later tap.
	 */
	private CameraManager cameraManager;
	/**
	 * Absolute path of the chosen photo; it stays null until the camera callback or
	 * onRestoreInstanceState sets it, and postFormData refuses to submit while it is empty.
	 */
	private String mImagePath;
	/**
	 * One request/response holder shared by postFormData, which sends through it, and
	 * refreshHttpData, which inspects its result.
	 */
	private HttpJsonDomain details;
	/**
	 * Entries go to ImageLoader unchanged, so each must already be a URI it can load;
	 * viewImageList shows at most the first two.
	 */
	private ArrayList<String> imageList;

	// 图片上传组件
	private ImageView imageView1;
	private ImageView imageView2;
	private ImageView imageView3;
	private ImageView imageView4;
	// 控件
	private LinearLayout layoutGroup1;
	private LinearLayout layoutGroup2;
	private LinearLayout layoutUserName;	
	private LinearLayout layoutIDCard;	
	private LinearLayout layoutIDCardPhoto;	
	private TextView textViewAuthTip;
	private TextView textViewUserName;
	private TextView textViewIDCard;
	private TextView textViewBottomTip;
	private TextView textViewBottomLink;
	// 按钮
	private Button buttonOK;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_idcardauthactivity);

		mAuthState = SelfPersonInfo.PersonUserEO().getStatusIdCard();
		setFormTitle(R.string.idcardauth_form_title);
		setLeftButtonVisible(View.VISIBLE);		
		setLeftButtonOnDefaultClickListen();

		// onFinish posts refreshHttpData through runOnUiThread, so the view and dialog work inside
		// it runs on the main thread whichever thread the library calls back on.
		details = new HttpJsonDomain(this, new HttpJsonDomainListener() {			
			@Override
			public void onProgress(long bytesWritten, long totalSize) {				
			}
			
			@Override
			public void onFinish(boolean isSuccess, HttpJsonDomain httpDetails) {
				Runnable run = new Runnable() {
					public void run() {
						refreshHttpData();
					}
				};
				runOnUiThread(run);
			}
		});
		
		// Created before anything can reach viewImageList, which calls size() on it.
		imageList = new ArrayList<String>();
		// initFormControls must run first, because initFormData writes into the TextViews and
		// ImageViews it looks up.
		initFormControls();
		initFormData();

		cameraManager = new CameraManager(this, 1,
				new CameraManager.CameraManagerListener() {
					@Override
					public void onResult(Uri imageUriPath, File imageFilePath) {
						mImagePath = imageFilePath.getAbsolutePath();

						imageView1.setVisibility(View.VISIBLE);
						ImageLoader.getInstance().displayImage(
								"file://" + mImagePath, imageView1,
								getDefaultImageOptions(R.drawable.defaultpersonlogo));
					}
				});
	}

	private void initFormControls() {
		// 控件赋值
		textViewAuthTip = (TextView) findViewById(R.id.textViewAuthTip);
		layoutGroup1 = (LinearLayout) findViewById(R.id.layoutGroup1);
		layoutGroup2 = (LinearLayout) findViewById(R.id.layoutGroup2);
		layoutUserName = (LinearLayout) findViewById(R.id.layoutUserName);
		// Tapping the row opens a one-line edit dialog. The OK-labelled button carries the
		// listener, while the cancel-labelled one has no listener and just closes. Empty input
		// clears the field, which postFormData then rejects.
		layoutUserName.setBackgroundColor(getResources().getColor(R.color.white));
		layoutUserName.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				CustomEditDialog.Builder builder = new CustomEditDialog.Builder(
						IDCardAuthActivity.this);
				builder.setTitle(R.string.idcardauth_username_title);
				builder.setEditTipText(R.string.idcardauth_username_title);
				builder.setMaxLines(1);
				builder.setInputType(InputType.TYPE_CLASS_TEXT);
				builder.setPositiveButton(R.string.dialog_button_cancel, null);
				builder.setNegativeButton(R.string.dialog_button_ok,
						new CustomEditListener() {
							public void onClick(Dialog dialog,
									int resultOnClickID, String editTextString) {
								if (TextUtils.isEmpty(editTextString) == true) {
									textViewUserName.setText("");
								} else {
									textViewUserName.setText(editTextString);
								}
							}
						});
				builder.create().show();
			}
		});

		// Every row shows both its top and bottom divider.
		ImageView imageViewDivider = null;
		imageViewDivider = (ImageView) layoutUserName
				.findViewById(R.id.imageViewDividerTop);
		imageViewDivider.setVisibility(View.VISIBLE);
		imageViewDivider = (ImageView) layoutUserName
				.findViewById(R.id.imageViewDividerBottom);
		imageViewDivider.setVisibility(View.VISIBLE);

		// Same edit-dialog pattern as the name row, writing into textViewIDCard.
		layoutIDCard = (LinearLayout) findViewById(R.id.layoutIDCard);
		layoutIDCard.setBackgroundColor(getResources().getColor(R.color.white));
		layoutIDCard.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				CustomEditDialog.Builder builder = new CustomEditDialog.Builder(
						IDCardAuthActivity.this);
				builder.setTitle(R.string.idcardauth_idcardnumber_title);
				builder.setEditTipText(R.string.idcardauth_idcardnumber_title);
				builder.setMaxLines(1);
				builder.setInputType(InputType.TYPE_CLASS_TEXT);
				builder.setPositiveButton(R.string.dialog_button_cancel, null);
				builder.setNegativeButton(R.string.dialog_button_ok,
						new CustomEditListener() {
							public void onClick(Dialog dialog,
									int resultOnClickID, String editTextString) {
								if (TextUtils.isEmpty(editTextString) == true) {
									textViewIDCard.setText("");
								} else {
									textViewIDCard.setText(editTextString);
								}
							}
						});
				builder.create().show();
			}
		});

		imageViewDivider = (ImageView) layoutIDCard
				.findViewById(R.id.imageViewDividerTop);
		imageViewDivider.setVisibility(View.VISIBLE);
		imageViewDivider = (ImageView) layoutIDCard
				.findViewById(R.id.imageViewDividerBottom);
		imageViewDivider.setVisibility(View.VISIBLE);

		layoutIDCardPhoto = (LinearLayout) findViewById(R.id.layoutIDCardImages);
		layoutIDCardPhoto.setBackgroundColor(getResources().getColor(R.color.white));
		// The tap only opens cameraManager's selection dialog; the chosen image arrives in the
		// listener set up in onCreate.
		layoutIDCardPhoto
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View arg0) {
						cameraManager.showPhoneTypeSelectDialog();
					}
				});

		imageViewDivider = (ImageView) layoutIDCardPhoto
				.findViewById(R.id.imageViewDividerTop);
		imageViewDivider.setVisibility(View.VISIBLE);
		imageViewDivider = (ImageView) layoutIDCardPhoto
				.findViewById(R.id.imageViewDividerBottom);
		imageViewDivider.setVisibility(View.VISIBLE);

		buttonOK = (Button) findViewById(R.id.buttonOK);
		// Validation and sending both happen in postFormData; nothing is checked here.
		buttonOK.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				postFormData();
			}
		});

		textViewBottomTip = (TextView) findViewById(R.id.textViewBottomTip);
		textViewBottomLink = (TextView) findViewById(R.id.textViewBottomLink);

		// 内容初始化赋值
		TextView labText = null;
		ImageView imageView = null;
		TextView textViewState = null;
		
		// Both group headers share the textViewTitle id with the rows, so each lookup is scoped to
		// its own container; the group titles are cleared.
		labText = (TextView) layoutGroup1.findViewById(R.id.textViewTitle);
		labText.setText("");
		labText = (TextView) layoutGroup2.findViewById(R.id.textViewTitle);
		labText.setText("");

		// Every row layout reuses the ids imageView, textViewState, textViewTitle and
		// textViewDetails. That is why each lookup goes through the row's LinearLayout and not the
		// activity.
		imageView = (ImageView) layoutUserName.findViewById(R.id.imageView);
		imageView.setVisibility(View.GONE);
		textViewState = (TextView) layoutUserName
				.findViewById(R.id.textViewState);
		textViewState.setVisibility(View.GONE);
		labText = (TextView) layoutUserName.findViewById(R.id.textViewTitle);
		labText.setText(R.string.idcardauth_username_title);
		textViewUserName = (TextView) layoutUserName
				.findViewById(R.id.textViewDetails);
		textViewUserName.setText("");

		imageView = (ImageView) layoutIDCard.findViewById(R.id.imageView);
		imageView.setVisibility(View.GONE);
		textViewState = (TextView) layoutIDCard.findViewById(R.id.textViewState);
		textViewState.setVisibility(View.GONE);
		labText = (TextView) layoutIDCard.findViewById(R.id.textViewTitle);
		labText.setText(R.string.idcardauth_idcardnumber_title);
		textViewIDCard = (TextView) layoutIDCard
				.findViewById(R.id.textViewDetails);
		textViewIDCard.setText("");

		labText = (TextView) layoutIDCardPhoto.findViewById(R.id.textViewTitle);
		labText.setText(R.string.idcardauth_idcardphoto_title);
		imageView1 = (ImageView) layoutIDCardPhoto.findViewById(R.id.imageView1);
		imageView1.setVisibility(View.GONE);
		imageView2 = (ImageView) layoutIDCardPhoto.findViewById(R.id.imageView2);
		imageView2.setVisibility(View.GONE);
		imageView3 = (ImageView) layoutIDCardPhoto.findViewById(R.id.imageView3);
		imageView3.setVisibility(View.GONE);
		imageView4 = (ImageView) layoutIDCardPhoto.findViewById(R.id.imageView4);
		imageView4.setVisibility(View.GONE);		
	}

	private void initFormData() {
		// Prefills from the cached profile; a null or empty value becomes "".
		if (TextUtils.isEmpty(SelfPersonInfo.PersonUserEO().getCnName()) == true) {
			textViewUserName.setText("");
		}else {
			textViewUserName.setText(SelfPersonInfo.PersonUserEO().getCnName());
		}
		
		if (TextUtils.isEmpty(SelfPersonInfo.PersonUserEO().getIdCard()) == true) {
			textViewIDCard.setText("");
		}else {
			textViewIDCard.setText(SelfPersonInfo.PersonUserEO().getIdCard());
		}
		
		imageView1.setVisibility(View.GONE);
		imageView2.setVisibility(View.GONE);
		imageView3.setVisibility(View.GONE);
		imageView4.setVisibility(View.GONE);
		
		// Status 0 shows the photo row and the submit button, while 1 and 2 hide them. Any other
		// value keeps the visibility declared in the layout and only changes the tip text. For
		// example, after a successful post the cached status becomes 2, so reopening the screen
		// shows the waiting tip without the form.
		switch (mAuthState) {
		case 0:// 未认证
			layoutGroup2.setVisibility(View.VISIBLE);
			layoutIDCardPhoto.setVisibility(View.VISIBLE);
			buttonOK.setVisibility(View.VISIBLE);
			buttonOK.setText(R.string.idcardauth_auth_title);
			setRightButtonVisible(View.INVISIBLE);
			
			imageView1.setVisibility(View.GONE);
			imageView2.setVisibility(View.GONE);
			imageView3.setVisibility(View.GONE);
			imageView4.setVisibility(View.GONE);
			textViewAuthTip.setText(R.string.idcardauth_authinit_tip);
			break;
		case 1:// 成功
			layoutGroup2.setVisibility(View.GONE);
			layoutIDCardPhoto.setVisibility(View.GONE);
			buttonOK.setVisibility(View.GONE);
			
			setRightButtonBackGround(getResources().getDrawable(R.drawable.selector_navbar_right_more));	
			setRightButtonVisible(View.VISIBLE);
			setRightButtonOnClickListen(new View.OnClickListener() {
				public void onClick(View arg0) {

				}
			});
			textViewAuthTip.setText(R.string.idcardauth_authsuccess_tip);
			break;
		case 2:// 审核中
			layoutGroup2.setVisibility(View.GONE);
			layoutIDCardPhoto.setVisibility(View.GONE);
			buttonOK.setVisibility(View.GONE);
			textViewAuthTip.setText(R.string.idcardauth_authwait_tip);
			break;
		default:
			textViewAuthTip.setText(R.string.idcardauth_authfalse_tip);
			break;
		}
	}

	// 提交业务数据
	private void postFormData() {
		// Checks go in the order name, ID number, photo. The first missing one shows its own tip
		// dialog and returns, so each tap shows one message, and ProgressShow is reached only when
		// all three are present.
		if (TextUtils.isEmpty(textViewUserName.getText().toString()) == true) {
			CustomDialog.Builder customBuilder = new CustomDialog.Builder(this);
			customBuilder.setTitle(R.string.dialog_title_tip);
			customBuilder.setMessage(R.string.idcardauth_username_isempty);
			customBuilder.setPositiveButton(getResources().getString(R.string.dialog_button_okknow), null);
			customBuilder.create().show();
			return;			
		}else if (TextUtils.isEmpty(textViewIDCard.getText().toString()) == true) {
			CustomDialog.Builder customBuilder = new CustomDialog.Builder(this);
			customBuilder.setTitle(R.string.dialog_title_tip);
			customBuilder.setMessage(R.string.idcardauth_idcardnumber_isempty);
			customBuilder.setPositiveButton(getResources().getString(R.string.dialog_button_okknow), null);
			customBuilder.create().show();
			return;	
		}else if (TextUtils.isEmpty(mImagePath) == true) {
			CustomDialog.Builder customBuilder = new CustomDialog.Builder(this);
			customBuilder.setTitle(R.string.dialog_title_tip);
			customBuilder.setMessage(R.string.idcardauth_idcardphoto_isempty);
			customBuilder.setPositiveButton(getResources().getString(R.string.dialog_button_okknow), null);
			customBuilder.create().show();
			return;	
		}else {
			ProgressShow(R.string.baseform_progress_waittip);		
			
			RequestParams params = URLManager.getDefaultParams();
			// With the library's JSON streamer on, the fields and the file below go out as one
			// JSON stream and not as a plain form post.
			params.setUseJsonStreamer(true);

			params.put("cnName", textViewUserName.getText().toString());
			params.put("idCard", textViewIDCard.getText().toString());

			// put throws if the path no longer points to a readable file. The exception is only
			// printed, and the request is still sent, without idCardFile.
			try {
				params.put("idCardFile", new File(mImagePath));
			} catch (Exception e) {
				e.printStackTrace();
			}

			// The user key from the cached profile goes with every submission.
			params.put("key", SelfPersonInfo.PersonUserEO().getKey());			

			// The response comes back through the listener built in onCreate, which leads to
			// refreshHttpData.
			details.postData(URLManager.getURL(URLManager.URL_IdentifyBuser), params);
		}		
	}

	@Override
	protected void refreshHttpData() {
		// The progress indicator closes before the status check, so it also closes when the
		// request fails.
		ProgressHide();

		if (checkHttpResponseStatus(details)) {			
			// The cache takes the values typed on screen, not anything read from the response.
			// Status 2 makes initFormData show the waiting state next time, and closing the dialog
			// finishes the activity.
			SelfPersonInfo.PersonUserEO().setCnName(textViewUserName.getText().toString());
			SelfPersonInfo.PersonUserEO().setIdCard(textViewIDCard.getText().toString());			
			SelfPersonInfo.PersonUserEO().setStatusIdCard(2);
			
			CustomDialog.Builder builder = new CustomDialog.Builder(this);
			builder.setTitle(R.string.dialog_title_tip);
			builder.setMessage(R.string.idcardauth_postdata_success);
			builder.setNegativeButton(R.string.dialog_button_okknow,new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					});
			builder.create().show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result goes to cameraManager before the 600 check, so camera or gallery results
		// reach the listener set up in onCreate.
		cameraManager.onActivityResult(requestCode, resultCode, data);

		if (requestCode == 600) {
			// 照片预览后更新照片列表
			if (resultCode == Activity.RESULT_OK) {
				// data is dereferenced only for RESULT_OK, so a cancelled result leaves imageList
				// as it was.
				imageList = data.getStringArrayListExtra("resultKey");
				viewImageList();
			}
		}
	}

	private void viewImageList() {
		// A list of size 1 shows imageView1 only, and size 3 shows imageView1 and imageView2;
		// later entries are ignored. Nothing hides views that an earlier, longer list showed.
		if (imageList.size() >= 1) {
			imageView1.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(imageList.get(0),
					imageView1, getDefaultImageOptions(R.drawable.defaultpersonlogo));
		}
		if (imageList.size() >= 2) {
			imageView2.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(imageList.get(1),imageView2, getDefaultImageOptions(R.drawable.defaultpersonlogo));
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The text fields, photo path and image list are saved so a recreated activity keeps user input.
		outState.putString("userName", textViewUserName.getText().toString());
		outState.putString("idcardPhotoPath", mImagePath);
		outState.putString("idcardNumber", textViewIDCard.getText().toString());
		outState.putSerializable("idcardPhoto", imageList);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// viewImageList runs before the photo path is restored. When both exist, the restored
		// mImagePath image replaces the first list image in imageView1.
		textViewUserName.setText(savedInstanceState.getString("userName"));
		textViewIDCard.setText(savedInstanceState.getString("idcardNumber"));
		imageList = (ArrayList<String>) savedInstanceState.getSerializable("idcardPhoto");
		viewImageList();
		mImagePath = savedInstanceState.getString("idcardPhotoPath");
		if (TextUtils.isEmpty(mImagePath) == false) {
			imageView1.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(
					"file://" + mImagePath, imageView1,
					getDefaultImageOptions(R.drawable.defaultpersonlogo));
		}
	}
	
	public static String encodeBase64File(String path) throws Exception {
		String pathFile = path.replaceFirst("file://", "");
		File file = new File(pathFile);
		FileInputStream inputFile = new FileInputStream(file);
		byte[] buffer = new byte[(int) file.length()];
		inputFile.read(buffer);
		inputFile.close();
		return Base64.encodeToString(buffer, Base64.DEFAULT);
	}
}
