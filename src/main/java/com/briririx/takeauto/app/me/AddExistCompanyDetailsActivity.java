/*
 * Shows one company's details and lets the current user join it. onCreate takes the company key
 * from the Key_CompanyKey extra, or without it from the signed-in user, then wires two
 * HttpJsonDomain channels and loads the company. The reply is handled on the UI thread by
 * refreshHttpData, parsed into beanCompanyEO and rendered row by row into myCompanyLayout. The
 * join button posts the company key through postDetails. refreshAddExistData then updates the
 * shared user record and, after the dialog, returns RESULT_OK to the caller. beanCompanyEO is the
 * state both the load flow and the join flow rely on.
 */
package com.briririx.takeauto.app.me;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.fendatra.midlibrary.http.HttpJsonDomain;
import cn.fendatra.midlibrary.http.HttpJsonDomainListener;

import com.briririx.takeauto.R;
import com.briririx.takeauto.app.main.BaseFormActivity;
import com.briririx.takeauto.bean.BeanCompanyEO;
import com.briririx.takeauto.bean.BeanImageItem;
import com.briririx.takeauto.bean.BeanUserEO;
import com.briririx.takeauto.multipic.SelectImageDetailsActivity;
import com.briririx.takeauto.tools.Common;
import com.briririx.takeauto.tools.DialogTools;
import com.briririx.takeauto.tools.ImageTools;
import com.briririx.takeauto.tools.SelfPersonInfo;
import com.briririx.takeauto.tools.URLManager;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class AddExistCompanyDetailsActivity extends BaseFormActivity 
{

	/**
	 * Extra name the caller uses to pass the company key; AddExistComapnyActivity fills it from
	 * the tapped row.
	 */
	public final static String Key_CompanyKey = "Key_CompanyKey";
	private String companyKey;
	private LayoutInflater	mInflater;
	private HttpJsonDomain details;
	private HttpJsonDomain postDetails;
	private BeanCompanyEO beanCompanyEO;
	private LinearLayout myCompanyLayout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
	    setContentView(R.layout.layout_mycompanyinfo);
	    
		// Without this extra, the screen shows the user's own company instead.
		if(getIntent().getExtras() != null && getIntent().getExtras().containsKey(Key_CompanyKey))
		{
			companyKey = getIntent().getExtras().getString(Key_CompanyKey);
		}
		else
		{
			companyKey = SelfPersonInfo.PersonUserEO().getCompanyKey();
		}
		
	    setFormTitle("公司详情");
        setRightButtonVisible(View.VISIBLE);
        setRightButtonText("加入");
        setRightButtonOnClickListen(new View.OnClickListener() {
             @Override
             public void onClick(View arg0) {
                  // 公司信息尚未加载时不提交
                  if (beanCompanyEO != null) {
                       postAddExistData(beanCompanyEO.getKey());
                  }
             }

       });
		
		mInflater = LayoutInflater.from(this);
		setLeftButtonVisible(View.VISIBLE);
		setLeftButtonOnDefaultClickListen();
        
		// 获取公司信息
		details = new HttpJsonDomain(this, new HttpJsonDomainListener() {
			@Override
			public void onProgress(long bytesWritten, long totalSize) {

			}

			@Override
			public void onFinish(boolean success, HttpJsonDomain domain) {
				// Rendering is posted with runOnUiThread because refreshHttpData builds views and
				// adds them to the layout.
				Runnable mdelayRun = new Runnable() {
					@Override
					public void run() {
						refreshHttpData();
					}
				};
				runOnUiThread(mdelayRun);
			}
		});
		
		// 提交数据
		postDetails = new HttpJsonDomain(this, new HttpJsonDomainListener() {
			@Override
			public void onProgress(long bytesWritten, long totalSize) {

			}

			@Override
			public void onFinish(boolean success, HttpJsonDomain domain) {
				Runnable mdelayRun = new Runnable() {
					@Override
					public void run() {
						refreshAddExistData();
					}
				};
				runOnUiThread(mdelayRun);
			}
		});		
       
		// This lookup must come before searchHttpData, because the response handler appends its
		// rows to this layout.
		myCompanyLayout = (LinearLayout) findViewById(R.id.myCompanyLayout);
		
        // The load starts last, after both channels and the layout exist.
        searchHttpData(true);
	}
	
	
	/**
	 * 数据请求
	 * @param isFirst
	 */
	@Override
	protected void searchHttpData(boolean isFirst) {
		// The request sends the current user's key together with the company key, on top of the
		// default params, streamed as a JSON body.
		RequestParams rp = URLManager.getDefaultParams();
		rp.setUseJsonStreamer(true);
		rp.put("userKey", SelfPersonInfo.PersonUserEO().getKey());
		rp.put("key", companyKey);

		details.postData(URLManager.getURL(URLManager.URL_LoadCompany),rp);
	}

	/**
	 * 刷新数据
	 */
	@Override
	protected void refreshHttpData() {
		super.refreshHttpData();
		if (checkHttpResponseStatus(details)) {
			// beanCompanyEO stays null if the response fails the status check, which keeps the
			// join button inert.
			beanCompanyEO = details.getBeanObject(BeanCompanyEO.class);
			showCompanyInfo();
		}
	}	
	
	private void showCompanyInfo() 
	{
		if(beanCompanyEO != null)
		{
			createCellList();
		}
	}
	
	private void createCellList() 
	{
		// Rows are added in display order: a spacer, the logo header, a spacer, then city,
		// address, telephone and signature with 1-pixel dividers, then the business-premises
		// images, then the staff list. Nothing is removed first, so each call appends a full set.
		View view = mInflater.inflate(R.layout.layout_cell_group, null); //空item
		myCompanyLayout.addView(view);
		
		//公司头像与基本信息
		view = mInflater.inflate(R.layout.companyinfohead_item, null);
		ImageView companyLogo = (ImageView) view.findViewById(R.id.companyLogo);
		TextView companyinfo_Name = (TextView) view.findViewById(R.id.companyinfo_Name);
		companyinfo_Name.setText(beanCompanyEO.getCnName());

		ImageLoader.getInstance().displayImage(
				ImageTools.getThumbnailUrl(beanCompanyEO.getImgUrl()),
				companyLogo, getDefaultImageOptions(R.drawable.pictures_no));
		LinearLayout scrollview_photo = (LinearLayout) view.findViewById(R.id.scrollview_photo);
		// The header layout's photo strip is hidden; the company images go in the titled row
		// further down.
		scrollview_photo.setVisibility(View.GONE);
		
		companyLogo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the logo opens SelectImageDetailsActivity with the type "net" and the
				// logo's URL as the image path.
				Intent intent = new Intent(
						AddExistCompanyDetailsActivity.this,
						SelectImageDetailsActivity.class);
				intent.putExtra("Key_ImgType", "net");
				intent.putExtra("Key_ImgPath", beanCompanyEO.getImgUrl());
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}
		});	
		myCompanyLayout.addView(view);
		
		view = mInflater.inflate(R.layout.layout_cell_group, null); //空item
		myCompanyLayout.addView(view);
		
		// One LayoutParams object, full width and 1 pixel high, is shared by every divider
		// TextView below.
		LinearLayout.LayoutParams paramButton_filterContent = 
		        new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
		// 城市
		TextView tv = new TextView(this);
		tv.setLayoutParams(paramButton_filterContent);
		tv.setBackgroundColor(getResources().getColor(R.color.cellgroupbackcolor));
		view = mInflater.inflate(R.layout.layout_cell_left, null);
		setCommonText(R.string.companyauth_companycity_title,beanCompanyEO.getCityShow(),view);
		myCompanyLayout.addView(view);
		myCompanyLayout.addView(tv);
		// 地址
		view = mInflater.inflate(R.layout.layout_cell_left, null);
		setCommonText(R.string.companyauth_companyaddr_title,beanCompanyEO.getAddress(),view);
		myCompanyLayout.addView(view);
		TextView tv1 = new TextView(this);
		tv1.setLayoutParams(paramButton_filterContent);
		tv1.setBackgroundColor(getResources().getColor(R.color.cellgroupbackcolor));
		myCompanyLayout.addView(tv1);
		// 电话
		view = mInflater.inflate(R.layout.layout_cell_left, null);
		setCommonText(R.string.companyauth_companytel_title,beanCompanyEO.getTelephone(),view);
		myCompanyLayout.addView(view);
		TextView tv2 = new TextView(this);
		tv2.setLayoutParams(paramButton_filterContent);
		tv2.setBackgroundColor(getResources().getColor(R.color.cellgroupbackcolor));
		myCompanyLayout.addView(tv2);
		// 签名
		view = mInflater.inflate(R.layout.layout_cell_left, null);
		setCommonText(R.string.companyauth_companysign_title,beanCompanyEO.getSigning(),view);
		myCompanyLayout.addView(view);
		
		//公司图片
		view = mInflater.inflate(R.layout.layout_cell_titleimages, null);
		// Passing null clears the details text and leaves only the title.
		setCommonText(R.string.business_premises,null,view);
		myCompanyLayout.addView(view);
		//属性赋值
		ImageView imageView1 = (ImageView) view.findViewById(R.id.imageView1);
		ImageView imageView2 = (ImageView) view.findViewById(R.id.imageView2);
		ImageView imageView3 = (ImageView) view.findViewById(R.id.imageView3);
		ImageView imageView4 = (ImageView) view.findViewById(R.id.imageView4);
		//Init
	    imageView1.setVisibility(View.GONE);
	    imageView2.setVisibility(View.GONE);
	    imageView3.setVisibility(View.GONE);
	    imageView4.setVisibility(View.GONE);
	    //Set Value
		if(beanCompanyEO.getImgUrlList() != null)
		{
			// Collects the image URL of each BeanImageItem, in list order.
			List<String> imageList = new ArrayList<String>();
		    for(int i=0; i<beanCompanyEO.getImgUrlList().size();i++)
		    {
				imageList.add(((BeanImageItem) beanCompanyEO.getImgUrlList().get(i)).getImgUrl());
		    }
			if (imageList.size() >= 1) {
				imageView1.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage(
						ImageTools.getThumbnailUrl(imageList.get(0)),
						imageView1, getDefaultImageOptions(R.drawable.pictures_no));
			}
			if (imageList.size() >= 2) {
				imageView2.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage(
						ImageTools.getThumbnailUrl(imageList.get(1)),
						imageView2, getDefaultImageOptions(R.drawable.pictures_no));
			}
			if (imageList.size() >= 3) {
				imageView3.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage(
						ImageTools.getThumbnailUrl(imageList.get(2)),
						imageView3, getDefaultImageOptions(R.drawable.pictures_no));
			}
			if (imageList.size() >= 4) {
				imageView4.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage(
						ImageTools.getThumbnailUrl(imageList.get(3)),
						imageView4, getDefaultImageOptions(R.drawable.pictures_no));
			}
		}
		
		//公司员工
		view = mInflater.inflate(R.layout.layout_cell_group, null); //空item
		TextView title = (TextView) view.findViewById(R.id.textViewTitle);
		title.setText("公司员工");
		myCompanyLayout.addView(view);
		// Each staff member gets a person row with a small avatar and the name; the details text
		// and the arrow are made INVISIBLE, so they keep their space.
		if(beanCompanyEO.getBuserList().size() > 0)
		{
			for (int i = 0; i < beanCompanyEO.getBuserList().size(); i++) 
			{
				view = mInflater.inflate(R.layout.layout_cell_person, null);
				BeanUserEO item = (BeanUserEO) beanCompanyEO.getBuserList().get(i);
				ImageView imageViewHeader = (ImageView) view
						.findViewById(R.id.imageViewHeader);
				TextView textViewTitle = (TextView) view
						.findViewById(R.id.textViewTitle);
				TextView textViewDetails = (TextView) view
						.findViewById(R.id.textViewDetails);

				ImageView imageViewMore = (ImageView) view
						.findViewById(R.id.imageViewMore);
				imageViewMore.setVisibility(View.INVISIBLE);
				textViewDetails.setVisibility(View.INVISIBLE);

				ImageLoader.getInstance().displayImage(
						Common.getImageUrlForSmall(item.getImgUrl()),
						imageViewHeader, Common.getDefaultImageOptions(R.drawable.defaultimglogo));
				textViewTitle.setText(item.getCnName());
				
				TextView tv3 = new TextView(this);
				tv3.setLayoutParams(paramButton_filterContent);
				tv3.setBackgroundColor(getResources().getColor(R.color.cellgroupbackcolor));
				myCompanyLayout.addView(view);
				
				// A 1-pixel divider follows every person row, including the last one.
				TextView tv4 = new TextView(this);
				tv4.setLayoutParams(paramButton_filterContent);
				tv4.setBackgroundColor(getResources().getColor(R.color.cellgroupbackcolor));
				myCompanyLayout.addView(tv4);
			}
		}
	}
	
	
	/**
	 * 显示数据
	 * 
	 * @param resID
	 * @param resString
	 * @param view
	 */
	private void setCommonText(int resID, String resString,
			View view) {
		// Hides the arrow and sets the title from the string resource.
		ImageView imageViewMore = (ImageView) view.findViewById(R.id.imageViewMore);
		imageViewMore.setVisibility(View.INVISIBLE);
		TextView textViewTitle = (TextView) view.findViewById(R.id.textViewTitle);
		textViewTitle.setText(resID);

		TextView textViewDetails = (TextView) view.findViewById(R.id.textViewDetails);
		// The details text is set only when the inflated layout has that view; a null value
		// becomes an empty string.
		if (textViewDetails != null) {
			if (resString == null) {
				textViewDetails.setText("");
			} else {
				textViewDetails.setText(resString);
			}
		}
	}	
	
	/**
	 * 页面提交
	 * 
	 * @param companyKey
	 */
	private void postAddExistData(String companyKey) {
		// The progress indicator stays up until refreshAddExistData hides it.
		ProgressShow(R.string.baseform_progress_waittip);
		RequestParams rp = URLManager.getDefaultParams();
		rp.setUseJsonStreamer(true);
		// Only the company key is added on top of the default params.
		rp.put("companyKey",companyKey);
		postDetails.postData(URLManager.getURL(URLManager.URL_JoinCompany),rp);// post
	}

	/**
	 * 刷新数据,返回
	 */
	private void refreshAddExistData() 
	{
		ProgressHide();
		if (checkHttpResponseStatus(postDetails)) 
		{
			// On success the shared user record takes this company's key, name, status 2 and bean,
			// so later reads of SelfPersonInfo see the new company.
			SelfPersonInfo.PersonUserEO().setCompanyKey(beanCompanyEO.getKey());
			SelfPersonInfo.PersonUserEO().setCompanyShow(beanCompanyEO.getCnName());
			SelfPersonInfo.PersonUserEO().setStatusCompany(2);
			SelfPersonInfo.PersonUserEO().setCompanyeo(beanCompanyEO);
			DialogTools.alertDialog(this, R.string.addexistcompany_postdata_success
					, new View.OnClickListener() {
						@Override
						public void onClick(View v) 
						{
							// AddExistComapnyActivity waits for RESULT_OK on request code 100 and
							// then closes itself as well.
							Intent intent = new Intent();
							AddExistCompanyDetailsActivity.this.setIntent(intent);
							AddExistCompanyDetailsActivity.this.setResult(Activity.RESULT_OK, intent);
							finish();
						}
					});
		}
	}	
}
