/*
 * Shows the details of one vehicle, loaded from the server by the key passed in the intent, and
 * lets each photo open full size. onCreate binds the labels and section layouts, reads the key and
 * an optional user bean from the extras, then sends the request; the completion callback moves to
 * the UI thread and calls refreshHttpData. That method fills each text field, makes the optional
 * sections visible when they have content, and appends one ImageView per image URL to
 * imgaeViewLayout. setOnListener wires each of those images to SelectImageDetailsActivity.
 */
package com.briririx.takeauto.app.me.displayarea;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.fendatra.midlibrary.CommonBase;
import cn.fendatra.midlibrary.http.HttpJsonDomain;
import cn.fendatra.midlibrary.http.HttpJsonDomainListener;

import com.briririx.takeauto.R;
import com.briririx.takeauto.app.main.BaseFormActivity;
import com.briririx.takeauto.bean.BeanCarInfoDetails;
import com.briririx.takeauto.bean.BeanUserEO;
import com.briririx.takeauto.multipic.SelectImageDetailsActivity;
import com.briririx.takeauto.tools.Common;
import com.briririx.takeauto.tools.URLManager;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

public class AutoDetailsInfoActivity extends BaseFormActivity {

	/**
	 * Of these extras only "key" and Key_CompanyBean are read here; Key_CarBean is not read in
	 * this activity.
	 */
	public static final String Key_CarBean = "Key_CarBean";
	public static final String Key_CompanyBean = "Key_CompanyBean";
	public static final String Key_Key = "key";

	private Button backBtn;

	/**
	 * refreshHttpData sets the type, plate, config and remark sections to visible when they have
	 * content; layout_price and layout_color are looked up but their visibility is never changed
	 * here.
	 */
	private LinearLayout imgaeViewLayout,layout_price,layout_color,layout_manageno,layout_autotype,layout_config,layout_remark;
	
	private String key;
	private BeanUserEO beanUserEO;
	private BeanCarInfoDetails beanCarInfo;
	private TextView title_TextView;
	
	private TextView textViewTitle,textViewTime,textView_PriceDetails,textView_ColorDetails,textView_TypeDetails; 
	private TextView textView_ManageNoDetails,textView_ConfigDetails,textView_remark;

	private HttpJsonDomain details;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_display_details);
		title_TextView = (Button)findViewById(R.id.header_txtTitle);
		title_TextView.setText("车辆详情");

		layout_price = (LinearLayout) findViewById(R.id.layout_price);
		layout_color = (LinearLayout) findViewById(R.id.layout_color);
		layout_manageno = (LinearLayout) findViewById(R.id.layout_manageno);
		layout_autotype = (LinearLayout) findViewById(R.id.layout_autotype);
		layout_config = (LinearLayout) findViewById(R.id.layout_config);
		layout_remark = (LinearLayout) findViewById(R.id.layout_remark);
		
		
		textViewTitle = (TextView) findViewById(R.id.textViewTitle);
		textViewTime = (TextView) findViewById(R.id.textViewTime);
		textView_PriceDetails = (TextView) findViewById(R.id.textView_PriceDetails);
		textView_ColorDetails = (TextView) findViewById(R.id.textView_ColorDetails);
		textView_TypeDetails = (TextView) findViewById(R.id.textView_TypeDetails);
		
		textView_ConfigDetails = (TextView) findViewById(R.id.textView_ConfigDetails);
		textView_ManageNoDetails = (TextView) findViewById(R.id.textView_ManageNoDetails);
		textView_remark = (TextView) findViewById(R.id.textView_remarkDetails);
		
		imgaeViewLayout = (LinearLayout) findViewById(R.id.imgaeViewLayout);
		
		backBtn = (Button) this.findViewById(R.id.header_LeftButton);
		backBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		// Each extra is optional, but getExtras() is dereferenced directly, so the intent must
		// carry at least one extra.
		if (getIntent().getExtras().containsKey(Key_Key))
			key = getIntent().getStringExtra(Key_Key);
		if (getIntent().getExtras().containsKey(Key_CompanyBean))
			beanUserEO = (BeanUserEO) getIntent().getSerializableExtra(Key_CompanyBean);

		// Hides the header's right button, which this screen does not use.
		setRightButtonVisible(View.INVISIBLE);
		details = new HttpJsonDomain(this,
				new HttpJsonDomainListener() {
					public void onProgress(long bytesWritten, long totalSize) {
					}

					public void onFinish(boolean bSuccess,final HttpJsonDomain httpDomain) {
						Runnable runnable = new Runnable() {
							public void run() {
								refreshHttpData();
							}
						};
						runOnUiThread(runnable);
					}
				});
		searchHttpData();
	}

	// 服务器加载数据
	private void searchHttpData() {
		if (!details.IsLoading()) {
			String strPostUrl = URLManager.getURL(URLManager.URL_LoadAutoModel);
			RequestParams params = URLManager.getDefaultParams();
			params.setUseJsonStreamer(true);
			// The detail request is keyed by the "key" extra; if that extra was absent, key stays
			// null.
			params.put("key",key);

			details.postData(strPostUrl, params);
		}
	}
	// 数据加载完成后显示到界面上
	@Override
	protected void refreshHttpData() {
		// Overrides BaseFormActivity's refresh hook, and nothing is filled unless
		// checkHttpResponseStatus accepts the response.
		if (checkHttpResponseStatus(details)) {	
			
			beanCarInfo = details.getBeanObject(BeanCarInfoDetails.class);
			beanCarInfo.getImgUrlList().size();
			// The colour is shown as "color1/color2" only when both parts are non-empty; for
			// example "red" and "" leave the field blank.
			if (!TextUtils.isEmpty(beanCarInfo.getColor1()) && !TextUtils.isEmpty(beanCarInfo.getColor2())) 
				textView_ColorDetails.setText(beanCarInfo.getColor1()+"/"+beanCarInfo.getColor2());
			else
				textView_ColorDetails.setText("");
			
			// The type, plate, config and remark sections are only ever made visible; their else
			// branches clear the text but do not hide the section, so in that case visibility
			// stays as the layout defines it.
			if (!TextUtils.isEmpty(beanCarInfo.getSupplyTypeShow())){
				textView_TypeDetails.setText(beanCarInfo.getSupplyTypeShow());
				layout_autotype.setVisibility(View.VISIBLE);
			}
			else
				textView_TypeDetails.setText("");
			// 车牌号
			 if (!TextUtils.isEmpty(beanCarInfo.getManageNo())) {
				 textView_ManageNoDetails.setText(beanCarInfo.getManageNo());
				 layout_manageno.setVisibility(View.VISIBLE);;
			} else
				 textView_ManageNoDetails.setText("");
					
			// The price is always shown, with the unit 万 appended, e.g. 12.5 shows as "12.5万".
			textView_PriceDetails.setText(beanCarInfo.getPrice()+"万");
			// Config and remark are checked only for null, so an empty string still reveals the
			// section, unlike the TextUtils.isEmpty checks above.
			if (beanCarInfo.getConf()!=null) {
				textView_ConfigDetails.setText(beanCarInfo.getConf());
				layout_config.setVisibility(View.VISIBLE);;
			} else
				textView_ConfigDetails.setText("");
			
			if (beanCarInfo.getRemark() != null) {
				textView_remark.setText(beanCarInfo.getRemark());
				layout_remark.setVisibility(View.VISIBLE);;
			} else
				textView_remark.setText("");
			
			textViewTitle.setText(beanCarInfo.getAutoType());
			// The raw creation time is turned into a friendly date string by CommonBase.
			textViewTime.setText(CommonBase.getFriendlyDateString(beanCarInfo.getCreateTime()));
			
			// Adds one ImageView per URL. Each is centred with margins of 10 above and below and
			// 50 on each side, in pixels rather than dp, and stretched to its bounds with FIT_XY.
			if (beanCarInfo.getImgUrlList().size()>0) {
				 for(int i =0;i<beanCarInfo.getImgUrlList().size();i++){	
					ImageView imageView = new ImageView(this);
					 LinearLayout.LayoutParams LP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);  
					 LP.gravity  = Gravity.CENTER;
					 LP.bottomMargin = 10; LP.topMargin = 10;LP.leftMargin = 50;LP.rightMargin = 50;
					 imageView.setLayoutParams(LP);
					
					ImageLoader.getInstance().displayImage(beanCarInfo.getImgUrlList().get(i).getImgUrl(),
							imageView, Common.getDefaultImageOptions(R.drawable.pictures_no));
					imageView.setScaleType(ImageView.ScaleType.FIT_XY);
					// The loop index is passed so that a tap opens the same URL this view
					// displays.
					setOnListener(imageView,i);
					imgaeViewLayout.addView(imageView);
				}
			}
		}
	}

	/**
	 * position must be final to be captured by the listener. The URL is looked up in beanCarInfo's
	 * list at tap time, and "net" marks the path as a remote image for SelectImageDetailsActivity.
	 */
	private void setOnListener(ImageView imageView,final int position) {
		imageView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(AutoDetailsInfoActivity.this,SelectImageDetailsActivity.class); // 跳转到查看大图页面
				intent.putExtra("Key_ImgType", "net");
				intent.putExtra("Key_ImgPath", beanCarInfo.getImgUrlList().get(position).getImgUrl());
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}
		});
	}
}
