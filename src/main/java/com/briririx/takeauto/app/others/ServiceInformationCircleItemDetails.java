/*
 * Shows one information-circle post, passed in through the intent as a serialized
 * BeanInformationCircleSearch, and offers its author a menu to edit the post or pin it to the top.
 * onCreate fills the text views and avatar from the bean and shows the right-hand button only when
 * the bean's user key equals the signed-in user's key. Choosing edit opens
 * ServiceInformationCircleUpdate with the same bean under request code 100; a RESULT_OK from it is
 * passed on to this screen's caller before the screen closes. Choosing pin posts the bean's keys,
 * and an accepted response also returns RESULT_OK and closes. Tapping the user row opens the
 * author's profile.
 */
package com.briririx.takeauto.app.others;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.fendatra.midlibrary.http.HttpJsonDomain;
import cn.fendatra.midlibrary.http.HttpJsonDomainListener;

import com.briririx.takeauto.R;
import com.briririx.takeauto.app.main.BaseFormActivity;
import com.briririx.takeauto.app.me.ShowPersonInfoActivity;
import com.briririx.takeauto.bean.BeanInformationCircleSearch;
import com.briririx.takeauto.dialog.widget.ListDialog;
import com.briririx.takeauto.tools.Common;
import com.briririx.takeauto.tools.DialogTools;
import com.briririx.takeauto.tools.ImageTools;
import com.briririx.takeauto.tools.SelfPersonInfo;
import com.briririx.takeauto.tools.URLManager;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

public class ServiceInformationCircleItemDetails extends BaseFormActivity {
	/**
	 * Extra name callers put the bean under; ServiceInformationCircleUpdate reads the bean back
	 * with this same constant.
	 */
	public static final String Key_InformationCircleSearch="informationcirclesearch";
	/**
	 * Read once in onCreate and never reassigned; the edit, pin and profile handlers all read from
	 * it, so it must be set before inint and the listeners can run.
	 */
	private BeanInformationCircleSearch mInformationCircleSearch;
	private LinearLayout ServiceInformationCircleItemDetails_User;
	TextView item_carModel,item_carContent;
	TextView textViewTitle,textViewDetails;
	ImageView imageView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.serviceinformationcircle_informationdetails);
		
		setLeftButtonOnDefaultClickListen();//左上角默认点击返回事件
		setFormTitle(getResources().getString(R.string.InformationCircleDetails));//基础表单设置标题
		
		Intent intent = getIntent();
		mInformationCircleSearch =(BeanInformationCircleSearch)intent.getSerializableExtra(Key_InformationCircleSearch);
		
		// Only the post's author gets the button; for anyone else it is hidden, so the edit and
		// pin menu cannot be opened.
		if(mInformationCircleSearch.getUserKey().equals(SelfPersonInfo.PersonUserEO().getKey())){
			setRightButtonVisible(View.VISIBLE);//基础表单右上角按钮显示
		}else{
			setRightButtonVisible(View.INVISIBLE);//基础表单右上角按钮隐藏
		}
		
		setRightButtonBackground(R.drawable.selector_navbar_right_release);//设置右上角按钮的背景
				
		item_carModel =(TextView)findViewById(R.id.circleDetailsCarModel);//车型
		item_carContent = (TextView)findViewById(R.id.circleDetailsCarContent);//详细内容
		textViewTitle=(TextView)findViewById(R.id.textViewTitle);//用户名
		textViewDetails=(TextView)findViewById(R.id.textViewDetails);//详细厂商
		imageView =(ImageView)findViewById(R.id.imageView);//头像
		
		item_carModel.setText(mInformationCircleSearch.getAutoName());//车型名称
		item_carContent.setText(mInformationCircleSearch.getContent());//详细内容
		textViewDetails.setText(mInformationCircleSearch.getCompanyShow());//详细厂商
		textViewTitle.setText(mInformationCircleSearch.getUserName());//用户名
		//设置图像
		ImageLoader.getInstance().displayImage(ImageTools.getThumbnailUrl(mInformationCircleSearch.getImgUrl()), 
				imageView, Common.getDefaultImageOptions(R.drawable.defaultpersonlogo));
		
		// Must run after setContentView, because inint looks up the user row in the inflated
		// layout.
		inint();//用户信息点击事件
		
		setRightButtonOnClickListen(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 更多操作dialog
				ListDialog builder = DialogTools.listDialog(ServiceInformationCircleItemDetails.this,
						R.string.information_circle_operate);
				//修改
				builder.addItem(R.string.information_circle_update, new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						// 跳出修改
						Intent intent = new Intent(ServiceInformationCircleItemDetails.this, ServiceInformationCircleUpdate.class);
						intent.putExtra(Key_InformationCircleSearch, mInformationCircleSearch);
						// Request code 100 is the value onActivityResult checks to recognise a
						// finished edit.
						startActivityForResult(intent, 100);
					}
				});
				//置顶
				builder.addItem(R.string.information_circle_top, new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						//请求帖子置顶地址
						postFormData();
					}
				});
				
				builder.show();
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a saved edit (code 100 with RESULT_OK) sends RESULT_OK with an empty intent to this
		// screen's caller and closes the screen; a cancelled edit leaves this screen open, still
		// showing the unchanged bean.
		if (requestCode == 100 && resultCode == RESULT_OK) {// 修改信息
			Intent intent = new Intent();
			setResult(RESULT_OK, intent);
			finish();
		}
		
	}
	
	public void inint(){
		ServiceInformationCircleItemDetails_User=(LinearLayout)findViewById(R.id.ServiceInformationCircleItemDetails_User);
		
		ServiceInformationCircleItemDetails_User.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ServiceInformationCircleItemDetails.this,ShowPersonInfoActivity.class);
				// The extra names are plain string literals rather than shared constants, and the
				// post content is sent along with the author key.
				intent.putExtra("Key_UserKey", mInformationCircleSearch.getUserKey());
				intent.putExtra("Key_SearchContent",mInformationCircleSearch.getContent());
				startActivity(intent);
			}
		});
	}
	
	private void postFormData() {
		// The progress indicator is hidden at the start of onFinish on every outcome, success or
		// not.
		this.ProgressShow(R.string.baseform_progress_waittip);
		HttpJsonDomain detailsCmd = new HttpJsonDomain(this, new HttpJsonDomainListener() {

			@Override
			public void onFinish(boolean success, HttpJsonDomain http) {
				ServiceInformationCircleItemDetails.this.ProgressHide();
				// Only when checkHttpResponseStatus accepts the response is the success notice
				// shown; otherwise the screen stays open after the progress is hidden.
				if (checkHttpResponseStatus(http)) {// 置顶成功
					DialogTools.alertDialog(ServiceInformationCircleItemDetails.this,
							R.string.information_circle_top_success, new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									Intent intent = new Intent();
									setResult(RESULT_OK, intent);
									finish();
								}
							});
				}
			}

			@Override
			public void onProgress(long current, long count) {

			}
		});

		RequestParams params = URLManager.getDefaultParams();
		// 设置参数使用json请求
		params.setUseJsonStreamer(true);
		// The body identifies the post by its own key together with the author's key, both taken
		// from the bean, and is sent as JSON because of the streamer flag set above.
		params.put("key", mInformationCircleSearch.getKey());
		params.put("userKey", mInformationCircleSearch.getUserKey());
		detailsCmd.postData(URLManager.getURL(URLManager.URL_InformationCircleTop), params);
	}

	
}
