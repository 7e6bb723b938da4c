/*
 * Shows one car listing loaded from the server by its key, laid out as a pinned-section list of
 * typed rows, a swipeable image header and a footer of up to five related listings. onCreate reads
 * the listing key, operation type and company key from the Intent and calls searchHttpData. The
 * reply arrives in refreshHttpData, which stores the listing in mcarItem, requests related
 * listings and builds the rows through createCellList; createCellList runs again when the related
 * listings come back. createCellList also relabels and rebinds the four bottom buttons and the
 * favorite button depending on whether the signed-in user owns the car. The header pager moves to
 * the next page every four seconds through a Handler created in the constructor.
 */
package com.briririx.takeauto.app.companystorage;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.fendatra.midlibrary.CommonBase;
import cn.fendatra.midlibrary.http.HttpJsonDomain;
import cn.fendatra.midlibrary.http.HttpJsonDomainListener;
import cn.fendatra.midlibrary.widget.listview.PinnedSectionListView;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.briririx.takeauto.R;
import com.briririx.takeauto.app.chat.ChatActivity;
import com.briririx.takeauto.app.main.BaseFormActivity;
import com.briririx.takeauto.app.me.ShowPersonInfoActivity;
import com.briririx.takeauto.app.others.WebViewActivity;
import com.briririx.takeauto.app.searchcar.CellCarManager_SearchCarResult;
import com.briririx.takeauto.bean.BeanCarInfoDetails;
import com.briririx.takeauto.bean.BeanImageItem;
import com.briririx.takeauto.bean.BeanUserEO;
import com.briririx.takeauto.bean.SearchBean;
import com.briririx.takeauto.database.DBManager;
import com.briririx.takeauto.dialog.widget.InputDialog;
import com.briririx.takeauto.dialog.widget.ListDialog;
import com.briririx.takeauto.tools.DialogTools;
import com.briririx.takeauto.tools.ImageTools;
import com.briririx.takeauto.tools.ImageViewPagerActivity;
import com.briririx.takeauto.tools.SelfPersonInfo;
import com.briririx.takeauto.tools.URLManager;
import com.briririx.takeauto.tools.Util;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.Serializable;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class MyCarInfoDetailsActivity extends BaseFormActivity {
	
	/**
	 * Intent extra key for the listing key; onCreate reads the same literal "jsonKey" directly
	 * rather than through this constant.
	 */
	public static final String Key_JsonKey = "jsonKey";
	/** 操作类型 */
	public static final String Key_OperType = "Key_OperType";
	/** 搜车大厅 */
	public static final int OperType_SearchCar = 2;
	/** 实体车主key */
	public static final String key_CompanyKey = "Key_CompanyKey";
	
	private Context mContext;
	private LayoutInflater mInflater;
	
	/**
	 * Defaults to 0 when the extra is absent. Only OperType_SearchCar changes createCellList: with
	 * it the owner row is added even when getBusereo() is null.
	 */
	private Integer operType = 0;
	/**
	 * Rows shown by listAdpter. createCellList replaces this list rather than clearing it, and the
	 * adapter reads the field on every call, so it always sees the newest list.
	 */
	private List<CellValue> cellList = new ArrayList<CellValue>();
	private PinnedSectionListView listView;
	/**
	 * The loaded listing. It stays null until the first successful reply or a state restore, and
	 * most click handlers dereference it.
	 */
	private BeanCarInfoDetails mcarItem;
	/**
	 * Key of the listing on screen. Clicking a related listing overwrites it and reloads, so one
	 * activity can move from listing to listing.
	 */
	private String autoKey;
	private HttpJsonDomain details;
	private HttpJsonDomain details_Search5Auto;
	/**
	 * Shared by the favorite, inspection and delete commands. showFavorites and showYanChe check
	 * IsLoading() on it and will not start a second command while one is in flight.
	 */
	private HttpJsonDomain detailsCmd;
	
	/**
	 * When true, the message button finishes this activity and does not open a new chat.
	 */
	private boolean isFromChat = false;
	private View bottomAutoLayout;
	/**
	 * Related listings for the footer. Each related-listings reply appends up to five entries, and
	 * the list is emptied only when a related listing is clicked.
	 */
	private List<BeanCarInfoDetails> locate_list = new ArrayList<BeanCarInfoDetails>();
	
	private Button buttonImage1;
	private Button buttonImage2;
	private Button buttonImage3;
	private Button buttonImage4;
	
	private ViewPager viewPager;
	private View topAutoLayout;
	
	/**
	 * URLs backing the pager pages; refreshHttpData puts only the listing's first image here.
	 */
	private ArrayList<String> vpImageList;
	private LinearLayout layoutDots;
	private ImageView[] mDots;
	
	private int width;
	
	/**
	 * Dot size and margin in pixels, scaled from a 1080-pixel-wide design by initDots.
	 */
	private int newWidth;
	private int padding;
	
	ViewPagerAdapter viewPagerAdapter;
	
	/**
	 * When this matches the signed-in user's company, searchHttpData loads the details from
	 * URL_LoadXianChe instead of URL_LoadAll.
	 */
	private String companyKey;
	/*
	 * 判断是否是自己店里的信息
	 */
	private boolean checkIsSelfCompany(){
		// The comparison ignores case. A null or empty companyKey gives false, so the general
		// endpoint is used.
		if(!TextUtils.isEmpty(companyKey)){
			if(companyKey.equalsIgnoreCase(SelfPersonInfo.PersonUserEO().getCompanyKey())){
				return true;
			}
			else{
				return false;
			}
		}
		else{
			return false;
		}
	}
	
	/**
	 * Precondition: the starting Intent must carry an extras bundle, because getExtras() is
	 * dereferenced for the listing key, isFromChat and the company key.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_mycarinfodetails);
		Util.MyLog("Activity_Name", "-----------------CarInfoDetailActivity----------------", true);
		mContext = this;
		mInflater = LayoutInflater.from(this);
		operType = getIntent().getIntExtra(Key_OperType, 0);
		autoKey = getIntent().getExtras().getString("jsonKey");
		isFromChat = getIntent().getExtras().getBoolean("isFromChat");
		companyKey = getIntent().getExtras().getString(key_CompanyKey);
		setFormTitle(R.string.carmanager_carinfo_formtitle);
		setLeftButtonVisible(View.VISIBLE);
		setLeftButtonOnDefaultClickListen();
		setRightButtonVisible(View.INVISIBLE);
		// The reply handler posts refreshHttpData to the UI thread because it inflates views, sets
		// adapters and starts the pager.
		details = new HttpJsonDomain(this,new HttpJsonDomainListener() {
			@Override
			public void onProgress(long currentSize, long totalSize) {
			}
			@Override
			public void onFinish(boolean isSuccess, final HttpJsonDomain httpDomain) {
				Runnable runnable = new Runnable() {
					@Override
					public void run() {
						refreshHttpData();
					}
				};
				runOnUiThread(runnable);
			}
		});
		details_Search5Auto = new HttpJsonDomain(this, new HttpJsonDomainListener() {
			@Override
			public void onProgress(long currentSize, long totalSize) {
			}
			@Override
			public void onFinish(boolean isSuccess, HttpJsonDomain httpDomain) {
				refresh5HttpData();
			}
		});
		// Pull-to-refresh is off for the user. postAutoRefresh can still trigger a refresh through
		// pullFrame after an inspection request.
		setIsPullEnabled(false);
		setInitPullHeaderView();
		cellList = new ArrayList<CellValue>();
		listView = (PinnedSectionListView)findViewById(R.id.listView);
		listView.setCacheColorHint(Color.TRANSPARENT);
		listView.setDivider(new ColorDrawable(getResources().getColor(R.color.listviewdividercolor)));
		listView.setDividerHeight(1);
		listView.setSelector(R.drawable.selector_listview_style);
		listView.setOnItemClickListener(listItemClick);
		// Inflated once and reused as the list header. refreshHttpData adds it only when the
		// listing has images.
		topAutoLayout = getLayoutInflater().inflate(R.layout.viewpager_listhead_layout, null);
		buttonImage1 = (Button) findViewById(R.id.buttonImage1);
		buttonImage2 = (Button) findViewById(R.id.buttonImage2);
		buttonImage3 = (Button) findViewById(R.id.buttonImage3);
		buttonImage4 = (Button) findViewById(R.id.buttonImage4);
		// The bottom button bar is shown here, but its labels and listeners are set in
		// createCellList after the listing loads.
		findViewById(R.id.mylayoutButtonRoot).setVisibility(View.VISIBLE);
		//图片
		vpImageList = new ArrayList<String>();
		searchHttpData(true);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		// Dropping pending AUTO messages stops the self-rescheduling page loop, so the Handler
		// does not touch viewPager after destruction.
		mHandler.removeMessages(AUTO);
		super.onDestroy();
	}
	/**
	 * 请求车辆详情
	 */
	@Override
	protected void searchHttpData(boolean isFirst)
	{
		// The request body carries the signed-in user's key and the listing key and is sent as a
		// JSON stream.
		RequestParams params = URLManager.getDefaultParams();
		params.setUseJsonStreamer(true);
		params.put("userKey", SelfPersonInfo.PersonUserEO().getKey());	//当前登录人
		params.put("key", autoKey);
		if(checkIsSelfCompany()){
			details.postData(URLManager.getURL(URLManager.URL_LoadXianChe), params);
		}
		else{
			details.postData(URLManager.getURL(URLManager.URL_LoadAll), params);
		}
	}
	/**
	 * WebService返回后触发
	 */
	@Override
	protected void refreshHttpData(){
		// If checkHttpResponseStatus fails, nothing on screen changes. On success the listing
		// replaces mcarItem and the screen is rebuilt for it.
		super.refreshHttpData();
		if(checkHttpResponseStatus(details)){
			mcarItem = details.getBeanObject(BeanCarInfoDetails.class);
			// Each user of the listing's company is saved locally. Any exception, such as a
			// missing company or user list, is swallowed so that the display still proceeds.
			try {
				for(int i=0;i<mcarItem.getCompanyeo().getBuserList().size();i++){
					DBManager.saveUserData(mcarItem.getCompanyeo().getBuserList().get(i));
				}
			} catch (Exception e) {
			}
			//相关推荐
			search5HttpData(mcarItem.getAutoType3Key(), mcarItem.getUserKey(), mcarItem.getKey());
			// The rows are built now with whatever is in locate_list; refresh5HttpData rebuilds
			// them once the related listings arrive.
			createCellList();
			// 生成底部view
			bottomAutoLayout = getLayoutInflater().inflate(R.layout.layout_footview, null);
			listView.addFooterView(bottomAutoLayout);
			// 生成上部view
			if(mcarItem.getImgUrlList()!=null && mcarItem.getImgUrlList().size()>0){
				// The header is added only if none is present and removed when the new listing has
				// no images. This happens before setAdapter, as older ListView versions require.
				if(listView.getHeaderViewsCount() ==0){
					listView.addHeaderView(topAutoLayout);
				}
			}else{
				if(listView.getHeaderViewsCount()>0){
					listView.removeHeaderView(topAutoLayout);
				}
			}
			listView.setAdapter(listAdpter);
			//图片
			if(mcarItem.getImgUrlList()!=null && mcarItem.getImgUrlList().size()>0){
				// Only the first image URL goes into the pager, so there is one page and initDots
				// hides its single dot. Tapping that page opens the full image list.
				vpImageList.clear();
				imageViewList.clear();
				viewPager = (ViewPager) topAutoLayout.findViewById( R.id.mainPageViewPager );
				
				vpImageList.add(mcarItem.getImgUrlList().get(0).getImgUrl());
				ImageView iv = new ImageView(this);
				LinearLayout.LayoutParams paramButton = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT,android.view.ViewGroup.LayoutParams.MATCH_PARENT);
				iv.setLayoutParams(paramButton);
				imageViewList.add(iv);
				
				viewPagerAdapter = new ViewPagerAdapter(imageViewList);
				viewPager.setAdapter(viewPagerAdapter);
				initDots();
				
				viewPager.setOnPageChangeListener(new OnPageChangeListener() {

					@Override
					public void onPageScrollStateChanged(int arg0) {
					}

					@Override
					public void onPageScrolled(int arg0, float arg1, int arg2) {
					}

					@Override
					public void onPageSelected(int arg0) {
						// The modulo keeps the dot index inside mDots even if the pager reports a
						// larger position.
						setCurrentDot(arg0 % vpImageList.size());
					}
				});
				// 开始自动翻页
				mHandler.removeMessages(AUTO);
				// The previous line removed any pending AUTO message, so only one paging chain
				// runs. The first advance comes after delay, 4000 ms.
				mHandler.sendEmptyMessageDelayed(AUTO, delay);
			}
		}
	}
	
	/**
	 * WebService 相关精品推荐！
	 */
	protected void search5HttpData(String autoType3Key,String userKey,String exceptKey)
	{
		// Asks for listings of the same model type and owner user while excluding the listing
		// being shown.
		SearchBean searchBean = new SearchBean();
		searchBean.addExp("autoType3Key", autoType3Key);
		searchBean.addExp("userKey", userKey);
		searchBean.addExp("exceptKey", exceptKey);
		details_Search5Auto.postData(URLManager.getURL(URLManager.URL_Select_XianChe), searchBean);
	}
	
	/**
	 * Copies at most the first five results into locate_list, without clearing it first. For
	 * example, 8 results add 5 entries and 3 results add 3.
	 */
	protected void refresh5HttpData()
	{
		if(checkHttpResponseStatus(details_Search5Auto)){
			if(details_Search5Auto.getBeanList(BeanCarInfoDetails.class).size()>5)
			{
				for (int i =0;i<5;i++) {
					locate_list.add(details_Search5Auto.getBeanList(i,BeanCarInfoDetails.class));
				}
			}
			else
			{
				for (int i =0;i<details_Search5Auto.getBeanList(BeanCarInfoDetails.class).size();i++) {
					locate_list.add(details_Search5Auto.getBeanList(i,BeanCarInfoDetails.class));
				}
			}
			
			createCellList();
		}
	}
	/**
	 * 生成表格列表
	 */
	private void createCellList(){
		// Does nothing until mcarItem is loaded, so the state restore and the related-listings
		// reply are harmless before the details arrive.
		if(mcarItem!=null)
		{
			// Row order is a group spacer, the header row, another spacer, then optional detail
			// rows, each added only when its value is present.
			cellList = new ArrayList<CellValue>();
			cellList.add(new CellValue(CellType.Group));
			cellList.add(new CellValue(CellType.CarHeader));
			cellList.add(new CellValue(CellType.Group));
			if (!TextUtils.isEmpty(mcarItem.getZoneShow())) {
				cellList.add(new CellValue(CellType.CarZone, R.string.releasenewcar_carzone_title, mcarItem.getZoneShow()));
			}
			// Status 1 means the inspection is finished. It adds a CarCheck row whose click goes
			// to showYanChe, which opens the inspection report.
			if(mcarItem.getStatusCheck()==1){//验车
				cellList.add(new CellValue(CellType.CarCheck, R.string.releasenewcar_carcheck_title));
			}
			// Added if either color is non-empty. For example, color1 "Red" with an empty color2
			// shows "Red/".
			if (!TextUtils.isEmpty(mcarItem.getColor1()) || !TextUtils.isEmpty(mcarItem.getColor2())) {
				cellList.add(new CellValue(CellType.CarColor, R.string.releasenewcar_carcolor_title, mcarItem.getColor1()+"/"+mcarItem.getColor2()));
			}
			// 类型 0现车、1期货
			if (!TextUtils.isEmpty(mcarItem.getSupplyTypeShow())) {
				// The supply type text is followed by a spot or futures suffix chosen by getType()
				// == 0 versus any other value.
				cellList.add(new CellValue(CellType.CarType, R.string.releasenewcar_cartype_title, mcarItem.getSupplyTypeShow()
						+ (mcarItem.getType() == 0 ? getResources().getString(R.string.releasenewcar_cartype_xianchetitle) : getResources().getString(R.string.releasenewcar_cartype_qihuotitle))));
			}
			if (!TextUtils.isEmpty(mcarItem.getVin())) {
				cellList.add(new CellValue(CellType.CarVIM, R.string.releasenewcar_carvim_title, mcarItem.getVin()));
			}
			if (!TextUtils.isEmpty(mcarItem.getProce())) {
				cellList.add(new CellValue(CellType.CarProcedures, R.string.releasenewcar_carprocedures_title, mcarItem.getProce()));
			}
			// Location is only null-checked, so an empty location still produces a row.
			if (mcarItem.getLocation()!= null) {
				cellList.add(new CellValue(CellType.CarLocation, R.string.releasenewcar_carlocation_title, mcarItem.getLocation()));
			}
			//进口车型Import 国产Domestic 中规Cqc
			if("国产".equals(mcarItem.getSupplyTypeShow()) || "中规".equals(mcarItem.getSupplyTypeShow())){
				if (!TextUtils.isEmpty(mcarItem.getEtaRemark())) {
					cellList.add(new CellValue(CellType.CarArrivalTime, R.string.releasenewcar_arriveshoptime_title, mcarItem.getEtaRemark()));
				}
			}else{
				if (!TextUtils.isEmpty(mcarItem.getEtaRemark())) {
					cellList.add(new CellValue(CellType.CarArrivalTime, R.string.releasenewcar_cararrivaltime_title, mcarItem.getEtaRemark()));
				}
			}
			if (!TextUtils.isEmpty(mcarItem.getConf())) {
				cellList.add(new CellValue(CellType.CarSetting, R.string.releasenewcar_carsetting_title, mcarItem.getConf()));
			}
			if (!TextUtils.isEmpty(mcarItem.getRemark())) {
				cellList.add(new CellValue(CellType.CarMemo, R.string.releasenewcar_carmemo_title, mcarItem.getRemark()));
			}
			// 车主信息
			switch (operType) {
				case OperType_SearchCar :
					cellList.add(new CellValue(CellType.Group));
					cellList.add(new CellValue(CellType.CarUser));
					break;
				default :
					if(mcarItem.getBusereo()!=null){
					cellList.add(new CellValue(CellType.Group));
					cellList.add(new CellValue(CellType.CarUser));
					}
					break;
			}
			cellList.add(new CellValue(CellType.Group));
			// 相关推荐车源
			for(int i=0;i<locate_list.size();i++)
			{
				final BeanCarInfoDetails bean = locate_list.get(i);
				CellCarManager_SearchCarResult convertView = new CellCarManager_SearchCarResult(mContext);
				convertView.setCheckVisible(View.GONE);
				convertView.imageViewMore.setVisibility(View.VISIBLE);
				convertView.setData(locate_list.get(i), false);
				final LinearLayout layout_footview=(LinearLayout) bottomAutoLayout.findViewById(R.id.layout_footview);
				// Clicking a related listing empties locate_list and the footer, switches autoKey
				// and reloads, so the whole page is rebuilt for that listing.
				convertView.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						//清空
						locate_list.clear();
						layout_footview.removeAllViews();
						autoKey=bean.getKey();
						searchHttpData(true);
					}
				});
				TextView tv =new TextView(this);
				LinearLayout.LayoutParams paramButton_filterContent = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT,2);
				tv.setLayoutParams(paramButton_filterContent);
				tv.setBackgroundColor(getResources().getColor(R.color.darkgray));
				layout_footview.addView(convertView);
				layout_footview.addView(tv);
			}
			// Rows were replaced wholesale above, so the adapter must be told to re-read cellList.
			listAdpter.notifyDataSetChanged();
			//非自己的车
			if(!SelfPersonInfo.PersonUserEO().getKey().equals(mcarItem.getUserKey())){
				setRightButtonVisible(View.VISIBLE);
				// Favorite status 0 shows the plain icon; any other value shows the highlighted
				// one.
				if(mcarItem.getStatusFavorite()==0){
					setRightButtonBackground(R.drawable.homeme_myfavorites);
				}
				else{
					setRightButtonBackground(R.drawable.homeme_myfavorites_light);
				}
				setRightButtonOnClickListen(new OnClickListener() {
					@Override
					public void onClick(View v) {
						showFavorites();
					}
				});
				buttonImage1.setText(R.string.carinfo_button_call_title);
				buttonImage2.setText(R.string.carinfo_button_message_title);
				if(mcarItem.getStatusAgent()==0){
					buttonImage3.setText(R.string.carinfo_button_daili_title);
				}
				else
					buttonImage3.setText("已代理");
				// Status 0 offers an inspection request, 1 shows it finished, 4 shows it refused,
				// and any other value shows it in progress.
				switch (mcarItem.getStatusCheck()) {
					case 0 :
						buttonImage4.setText(R.string.carinfo_button_yanche_title);
						break;
					case 1 :
						buttonImage4.setText(R.string.carinfo_button_yanche_finish_title);
						break;
					case 4 :
						buttonImage4.setText(R.string.carinfo_button_yanche_refuse_title);
						break;
					default :
						buttonImage4.setText(R.string.carinfo_button_yanche_doing_title);
						break;
				}
				buttonImage1.setOnClickListener(
					new OnClickListener() {
						@Override
						public void onClick(View v) {
							// The call dialog opens only when owner user or company data exists.
							// It lists each non-empty phone of the owner user plus the company
							// telephone, and a tapped entry goes to phoneDialog with that number.
							if(mcarItem.getBusereo()!=null||mcarItem.getCompanyeo()!=null){
							ListDialog builder = DialogTools.listDialog(mContext, R.string.carinfo_button_call_title);
							// A local listener class so that each dialog entry keeps its own phone
							// number.
							class TelOnClickListener implements OnClickListener{
								
								private String phone;
								
								TelOnClickListener(String phone) {
									this.phone = phone;
								}
								
								@Override
								public void onClick(View v) {
									DialogTools.phoneDialog(mContext, phone);
								}
							}
							if(mcarItem.getBusereo()!=null){
								if(!TextUtils.isEmpty(mcarItem.getBusereo().getPhone())){
									builder.addItem(String.format("%s %s", mcarItem.getBusereo().getCnName(), mcarItem.getBusereo().getPhone()), 
											new TelOnClickListener(mcarItem.getBusereo().getPhone()));
								}
								if(!TextUtils.isEmpty(mcarItem.getBusereo().getPhone2())){
									builder.addItem(String.format("%s %s", 
											mcarItem.getBusereo().getCnName(),
											mcarItem.getBusereo().getPhone2()), 
											new TelOnClickListener(mcarItem.getBusereo().getPhone2()));
								}
							}
							if(mcarItem.getCompanyeo()!=null&&!TextUtils.isEmpty(mcarItem.getCompanyeo().getTelephone())){
								builder.addItem(String.format("%s %s",
									mContext.getText(R.string.dialog_companyphone_title),
									mcarItem.getCompanyeo().getTelephone()),
									new TelOnClickListener(mcarItem.getCompanyeo().getTelephone()));
							}
							builder.show();
							}
						}
					});
				buttonImage2.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if(isFromChat){
							MyCarInfoDetailsActivity.this.finish();
						}else{
							int msg = R.string.dialog_message_sendautomsg;
							// Both dialog listeners open ChatActivity with the owner user. The
							// first also passes the listing key, model text and company key so the
							// chat is tied to this car.
							DialogTools.alertDialog(
								MyCarInfoDetailsActivity.this,
								msg,
								new View.OnClickListener() {
									
									@Override
									public void onClick(View arg0) {
										if(mcarItem.getBusereo()!=null){
											BeanUserEO userEO = mcarItem.getBusereo();
											Intent intent = new Intent(mContext, ChatActivity.class);
											intent.putExtra("sendAccount", userEO.getKey());
											intent.putExtra("sendName", userEO.getCnName());
											intent.putExtra("sendHeaderImg", userEO.getImgUrl());
											intent.putExtra("sendCompanyShow", userEO.getCompanyShow());
											intent.putExtra("Key_AutoKey", mcarItem.getKey());
											intent.putExtra("Key_AutoContent", mcarItem.getAutoType());
											intent.putExtra("Key_CompanyKey", mcarItem.getCompanyKey());
											startActivity(intent);
										}
									}
								},
								new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										if(mcarItem.getBusereo()!=null){
											BeanUserEO userEO = mcarItem.getBusereo();
											Intent intent = new Intent(mContext, ChatActivity.class);
											intent.putExtra("sendAccount", userEO.getKey());
											intent.putExtra("sendName", userEO.getCnName());
											intent.putExtra("sendHeaderImg", userEO.getImgUrl());
											intent.putExtra("sendCompanyShow", userEO.getCompanyShow());
											startActivity(intent);
										}
									}
								});
						}
					}
				});
				buttonImage4.setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						showYanChe();
					}
				});
				buttonImage3.setOnClickListener(
					new OnClickListener() {
						@Override
						public void onClick(View v) {
							// Offers the agent editor only when the agent status is not 1, passing
							// the whole serializable listing as the extra.
							if(mcarItem.getStatusAgent()!=1){
								int msg = R.string.carinfo_message_mycar_tip;
								DialogTools.alertDialog(MyCarInfoDetailsActivity.this,msg,
									new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											Intent intent = new Intent(MyCarInfoDetailsActivity.this, EditAgentCarActivity.class);
											intent.putExtra("carItemKey", mcarItem);
											startActivity(intent);
										}
									},null);
							}
						}
				});
				}
				else{
					/**
					 * 是自己的车
					 */
					setRightButtonVisible(View.INVISIBLE);
					buttonImage1.setText(R.string.carinfo_button_edit_title);
					buttonImage2.setText(R.string.carinfo_button_share_title);
					buttonImage3.setText(R.string.carinfo_button_delete_title);
					buttonImage4.setText("拷贝");
					buttonImage1.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							int msg = R.string.carinfo_message_mycar_tip;
							DialogTools.alertDialog(MyCarInfoDetailsActivity.this,msg,
								new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										// A permission check from the base activity's user object;
										// when it refuses, a permission dialog is shown instead of
										// the editor.
										if (!user.isCanOper("", "")) {
											DialogTools.purviewDialog(mContext,R.string.purviewdialog_title,R.string.purviewdialog_msg);
										} else {
											Intent intent = new Intent(MyCarInfoDetailsActivity.this, EditReleasedCarActivity.class);
											intent.putExtra("carItemKey", mcarItem);
											startActivity(intent);
										}
									}
								},
								null);
						}
					});
					// Before sharing, the listing's company is replaced with the signed-in user's
					// company, so showShare takes that company's image first.
					buttonImage2.setOnClickListener( new OnClickListener() {
						@Override
						public void onClick(View arg0) {
							//创建分享数据
							mcarItem.setCompanyeo(SelfPersonInfo.PersonUserEO().getCompanyeo());
							showShare();
						}
					});
					buttonImage3.setOnClickListener(
						new OnClickListener() {
							@Override
							public void onClick(View v) {
								int msg =R.string.dialog_message_deletetip;
								DialogTools.alertDialog(
									MyCarInfoDetailsActivity.this,
									msg,
									new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											// The delete flow is confirm, show progress, post the
											// listing key to URL_DeleteCarInfo, then on success
											// alert and finish with RESULT_OK so the caller can
											// refresh.
											ProgressShow(R.string.baseform_progress_waittip);
											detailsCmd = new HttpJsonDomain(MyCarInfoDetailsActivity.this,
												new HttpJsonDomainListener() {
													@Override
													public void onProgress(long currentSize,long totalSize) {
													}
													@Override
													public void onFinish(boolean isSuccess,HttpJsonDomain httpDomain) {
														Runnable runnable = new Runnable() {
															@Override
															public void run() {
																ProgressHide();
																if(checkHttpResponseStatus(detailsCmd)){
																	DialogTools.alertDialog(MyCarInfoDetailsActivity.this, R.string.dialog_message_deletesuccess, new View.OnClickListener() {
										
																		@Override
																		public void onClick(View v) {
																			Intent intent = new Intent();
																			MyCarInfoDetailsActivity.this.setIntent(intent);
																			MyCarInfoDetailsActivity.this.setResult(RESULT_OK, intent);
																			MyCarInfoDetailsActivity.this.finish();
																		}
																	});
																}
															}
														};
														runOnUiThread(runnable);
													}
											});
											RequestParams params = URLManager.getDefaultParams();
											params.setUseJsonStreamer(true);
											params.put("key", mcarItem.getKey());
											detailsCmd.postData(URLManager.getURL(URLManager.URL_DeleteCarInfo),
													params);
										}
									},
									null);
							}
						});
					// The copy button opens a choice of copy targets for the whole listing.
					buttonImage4.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							showCopyToDialog();
						}
					});
				}
		}
		
	}

	/**
	 * The share title is the company text and the body is the model text. The image is the company
	 * image, else the first listing photo, else null. The link is URL_WeiXinShare with the listing
	 * key formatted in.
	 */
	private void showShare() {
		 ShareSDK.initSDK(this);
		 OnekeyShare oks = new OnekeyShare();
		 //关闭sso授权
		 oks.disableSSOWhenAuthorize(); 
		 oks.setTitle(mcarItem.getCompanyShow());
		 oks.setText(mcarItem.getAutoType());
		 String imgUrl=null;
		if( mcarItem.getCompanyeo()!=null&&!TextUtils.isEmpty(mcarItem.getCompanyeo().getImgUrl())){
			imgUrl= mcarItem.getCompanyeo().getImgUrl();
		}else if(mcarItem.getImgUrlList()!=null&&mcarItem.getImgUrlList().size()>0){
			imgUrl= mcarItem.getImgUrlList().get(0).getImgUrl();
		}
		 try{
	           // This only tries to open a connection to the image URL. A null or malformed URL
	           // throws, the exception is printed, and sharing continues with the same imgUrl.
	           URL url2 = new URL(imgUrl);  
	           url2.openConnection();
		 }catch(Exception e){
			 System.out.println("没有");
		 }
		 oks.setImageUrl(imgUrl);
		 oks.setUrl(String.format(URLManager.getURL(URLManager.URL_WeiXinShare),mcarItem.getKey()));
		// 启动分享GUI
		 oks.show(this);
	}
	
	/**
	 * The click position is shifted by the header count. Positions past cellList, such as the
	 * footer, are ignored.
	 */
	private AdapterView.OnItemClickListener listItemClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			int i = position - listView.getHeaderViewsCount();
			if (i < 0 || i >= cellList.size()) {
				return;
			}
			final CellValue curCellValue = cellList.get(i);
			if(curCellValue.cellType == CellType.CarUser){
				Intent intent = new Intent(mContext,ShowPersonInfoActivity.class);
				intent.putExtra("Key_UserKey", mcarItem.getUserKey());
				startActivity(intent);
			}
			else if(curCellValue.cellType == CellType.CarHeader)
			{
				
			}
			else if(curCellValue.cellType == CellType.CarCheck)
			{
				showYanChe();
			}
		}
	};
	
	/**
	 * Row kinds in cellList. getItemViewType groups them into six layouts, with the plain
	 * title/value rows sharing type 0.
	 */
	private enum CellType {
		CarHeader,
		CarZone,
		CarColor,
		CarType,
		CarVIM,
		CarProcedures,
		CarArrivalTime,
		CarSetting,
		CarMemo,
		CarUser,
		CarCheck,
		CarLocation,
		Group,
	}
	
	/**
	 * Adapter over cellList. getItemViewType and the inflate switch in getView must map each
	 * CellType to the same layout, or recycled views would have the wrong child views.
	 */
	private PinnedSectionListView.PinnedSectionListAdapter listAdpter = new PinnedSectionListView.PinnedSectionListAdapter() {
		@Override
		public int getViewTypeCount() {
			// Must cover every value getItemViewType returns, which is 0 to 5.
			return 6;
		}
		
		@Override
		public int getItemViewType(int position) {
			int result = 0;
			CellType cellType = cellList.get(position).cellType;
			switch(cellType){
			case CarHeader:
				result = 3;
				break;
			case CarSetting:
			case CarMemo:
				result = 2;
				break;
			case CarUser:
				result = 4;
				break;
			case CarCheck:
				result = 5;
				break;
			case Group:
				result = 1;
				break;
			}
			return result;
		}
		
		@Override
		public long getItemId(int position) {
			return 0;
		}
		
		@Override
		public int getCount() {
			return cellList.size();
		}
		
		@Override
		public Object getItem(int position) {
			return null;
		}
		
		@SuppressWarnings("deprecation")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final CellValue item = cellList.get(position);
			// Because view types separate layouts, a recycled convertView already has the layout
			// this row needs and is only re-filled.
			if(convertView == null){
				switch(cellList.get(position).cellType){
				case CarHeader:
					convertView = mInflater.inflate(R.layout.layout_cell_carinfo_header, null);
					break;
				case CarSetting:
				case CarMemo:
					convertView = mInflater.inflate(R.layout.layout_cell_titledetail, null);
					break;
				case CarUser:
					convertView = mInflater.inflate(R.layout.layout_cell_userinfo, null);
					break;
				case CarCheck:
					convertView = mInflater.inflate(R.layout.layout_carcheck_item, null);
					break;
				case Group:
					convertView = mInflater.inflate(R.layout.layout_cell_group, null);
					break;
				default:
					convertView = mInflater.inflate(R.layout.layout_cell_titlevalue, null);
					break;
				}
			}
			// 车主信息
			if(cellList.get(position).cellType == CellType.CarUser){
				ImageView imageViewMore = (ImageView) convertView.findViewById(R.id.imageViewMore);
				imageViewMore.setVisibility(View.VISIBLE);
				ImageView imageView = (ImageView) convertView.findViewById(R.id.imageView);
				TextView textViewTitle = (TextView) convertView.findViewById(R.id.textViewTitle);
				TextView textViewDetails = (TextView) convertView.findViewById(R.id.textViewDetails);
				// The owner row's avatar, name and company text are set only when owner user data
				// exists.
				if(mcarItem.getBusereo()!=null){
					ImageLoader.getInstance().displayImage(ImageTools.getThumbnailUrl(mcarItem.getBusereo().getImgUrl()), imageView,
						getDefaultImageOptions(R.drawable.defaultpersonlogo));
					textViewTitle.setText(mcarItem.getBusereo().getCnName());
				textViewDetails.setText(mcarItem.getCompanyShow());
				}
			} // 车型信息
			else if (cellList.get(position).cellType == CellType.CarHeader) {
				ImageView imageViewRealAuto = (ImageView) convertView.findViewById(R.id.imageViewRealAuto);
				if(mcarItem.getRealType() == 1){
					imageViewRealAuto.setVisibility(View.VISIBLE);
				}
				else{
					imageViewRealAuto.setVisibility(View.GONE);
				}
				TextView textViewTitle = (TextView) convertView.findViewById(R.id.textViewTitle);
				textViewTitle.setText(mcarItem.getAutoType());
				TextView textViewPrice = (TextView) convertView.findViewById(R.id.textViewPrice);
				TextView textViewPriceRemark = (TextView) convertView.findViewById(R.id.textViewPriceRemark);
				// A price of 0 shows the no-price text. Otherwise, if the price's string form ends
				// in ".00", that suffix is removed: for example, "25.00" becomes "25" before the
				// unit text is appended.
				if(mcarItem.getPrice()==0){
					textViewPrice.setText(R.string.price_no_text);
					textViewPriceRemark.setText(mcarItem.getPriceRemark());
				}
				else{
					if((mcarItem.getPrice()+"").endsWith(".00")){
						String str = (mcarItem.getPrice()+"").replaceAll("\\.00","");
						str+= getResources().getString(R.string.price_unit_text);
						textViewPrice.setText(str);
					}
					else{
						textViewPrice.setText(mcarItem.getPrice()+getResources().getString(R.string.price_unit_text));
					}
					textViewPriceRemark.setText(mcarItem.getPriceRemark());
				}
				TextView textViewTime = (TextView) convertView.findViewById(R.id.textViewTime);
				textViewTime.setText(CommonBase.getFriendlyDateString(mcarItem.getOperTime()));
				ImageView imageViewMore = (ImageView) convertView.findViewById(R.id.imageViewMore);
				imageViewMore.setVisibility(View.INVISIBLE);
				//--------------------------代理数--------------
				if(SelfPersonInfo.PersonUserEO().getKey().equals(mcarItem.getUserKey())){
						TextView textViewDailiNum = (TextView) convertView.findViewById(R.id.textViewDailiNum);
						textViewDailiNum.setVisibility(View.VISIBLE);
						String dailiNum = getResources().getString(R.string.carmanager_dailinum_title) + String.valueOf(mcarItem.getAgentCount());
						SpannableStringBuilder builder = new SpannableStringBuilder(dailiNum);
						ForegroundColorSpan foregroundColorSpan1 = new ForegroundColorSpan(getResources().getColor(R.color.celldetailtextcolor));
						builder.setSpan(foregroundColorSpan1, 0, 3, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
						ForegroundColorSpan foregroundColorSpan2 = new ForegroundColorSpan(getResources().getColor(R.color.navbartextcolor));
						builder.setSpan(foregroundColorSpan2, 4, dailiNum.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
						textViewDailiNum.setText(builder);
				}
			}
			else if(cellList.get(position).cellType == CellType.CarCheck){
				// The inspection row shows only its title in red, with empty details.
				TextView textViewTitle = (TextView) convertView.findViewById(R.id.textViewTitle);
				textViewTitle.setText(item.cellTitle);
				textViewTitle.setTextColor(getResources().getColor(R.color.red));
				TextView textViewDetails = (TextView) convertView.findViewById(R.id.textViewDetails);
				textViewDetails.setText("");
				
			}
			else {
				TextView textViewTitle = (TextView) convertView.findViewById(R.id.textViewTitle);
				// A title of 0 means no title resource, as with group rows built from
				// CellValue(CellType).
				if(item.cellTitle==0){
					textViewTitle.setText("");
				}
				else{
					textViewTitle.setText(item.cellTitle);
				}
				// Non-group rows show cellValue through toString(). The state text and icon are
				// hidden except in the setting and memo layout, which is a different layout.
				if(item.cellType != CellType.Group){
					if (cellList.get(position).cellType != CellType.CarMemo
							&& cellList.get(position).cellType != CellType.CarSetting) {
						TextView textViewTip = (TextView) convertView.findViewById(R.id.textViewState);
						textViewTip.setVisibility(View.GONE);
						ImageView imageView = (ImageView) convertView.findViewById(R.id.imageView);
						imageView.setVisibility(View.GONE);
					}
					TextView textViewDetails = (TextView) convertView.findViewById(R.id.textViewDetails);
					if(item.cellValue == null){
						textViewDetails.setText("");
					}
					else{
						textViewDetails.setText(item.cellValue.toString());
					}
					ImageView imageViewMore = (ImageView) convertView.findViewById(R.id.imageViewMore);
					imageViewMore.setVisibility(View.INVISIBLE);
				}
			}
			return convertView;
		}
	};
	
	/**
	 * One row of the detail list: its kind, an optional string resource for the title, and an
	 * optional value shown through toString(). Every constructor sets isVisible to true and
	 * inputType to plain text.
	 */
	private class CellValue implements Serializable
	{
		private static final long serialVersionUID = 1L;
		public CellType cellType;
		public int cellTitle;
		public Object cellValue;
		public boolean isVisible = true;
		public int inputType = InputType.TYPE_CLASS_TEXT;
		public CellValue(){
			this.isVisible = true;
			this.inputType = InputType.TYPE_CLASS_TEXT;
		}
		public CellValue(CellType cellType){
			this.cellType = cellType;
			this.isVisible = true;
			this.inputType = InputType.TYPE_CLASS_TEXT;
		}
		public CellValue(CellType cellType, int cellTitle) {
			this.cellType = cellType;
			this.cellTitle = cellTitle;
			this.isVisible = true;
			this.inputType = InputType.TYPE_CLASS_TEXT;
		}
		
		public CellValue(CellType cellType, int cellTitle, Object cellValue){
			this.cellType = cellType;
			this.cellTitle = cellTitle;
			this.cellValue = cellValue;
			this.isVisible = true;
			this.inputType = InputType.TYPE_CLASS_TEXT;
		}
	}


	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Only the listing is saved. On restore the rows are rebuilt from it, while onCreate still
		// sends a fresh request.
		outState.putSerializable("CarItemData", mcarItem);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState){
		super.onRestoreInstanceState(savedInstanceState);
		mcarItem = (BeanCarInfoDetails) savedInstanceState.getSerializable("CarItemData");
		if(mcarItem != null){
			createCellList();
		}
	}

	/**
	 * 初始化图片指示点
	 */
	private void initDots() {
		// Scale is screen width over 1080, rounded half-up to 6 places. For example, 720 pixels
		// gives 0.666667, so the dot is (int)(34 × 0.666667) = 22 pixels and the margin is (int)(9
		// × 0.666667) = 6 pixels.
		width = getResources().getDisplayMetrics().widthPixels;
		newWidth = (int) (34 * divideWidth(width, 1080, 6));
		padding = (int) (9 * divideWidth(width, 1080, 6));
		layoutDots = (LinearLayout) topAutoLayout.findViewById( R.id.dotLayout );
		layoutDots.removeAllViews();

		mDots = new ImageView[ vpImageList.size() ];
		for (int i = 0; i < vpImageList.size(); i++) {
			ImageView iv = new ImageView(mContext);
			// ActionBar.LayoutParams is used here as a margin-capable layout-params object for
			// each dot.
			ActionBar.LayoutParams lp = new ActionBar.LayoutParams(newWidth, newWidth);
			lp.leftMargin = padding;
			lp.rightMargin = padding;
			lp.topMargin = padding;
			lp.bottomMargin = padding;
			iv.setLayoutParams(lp);

			iv.setImageResource(R.drawable.dot_normal);

			layoutDots.addView(iv);
			mDots[i] = iv;
		}
	
		// mDots[0] needs at least one URL, which the caller's non-empty image check ensures. With
		// exactly one image the dots are hidden.
		mDots[ 0 ].setImageResource( R.drawable.dot_selected );
		if(vpImageList.size() == 1){
			layoutDots.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * Both widths go through Double.toString, so 720 becomes "720.0". The quotient is rounded
	 * half-up to retainValue decimal places.
	 */
	public double divideWidth(int screenWidth, int picWidth, int retainValue) {
		BigDecimal screenBD = new BigDecimal(Double.toString(screenWidth));
		BigDecimal picBD = new BigDecimal(Double.toString(picWidth));
		return screenBD.divide(picBD, retainValue, BigDecimal.ROUND_HALF_UP).doubleValue();
	}

	int index;
	private Handler mHandler;

	/**
	 * Marks the dot at currentPosition as selected and every other dot as normal; a position
	 * outside mDots leaves all dots normal.
	 */
	private void setCurrentDot(int currentPosition)
	{
		for (int i = 0; i < mDots.length; i++) {
			if (i == currentPosition) {
				mDots[i].setImageResource(R.drawable.dot_selected);
			}
			else {
				mDots[i].setImageResource(R.drawable.dot_normal);
			}
		}
	}
	/**
	 * Milliseconds between automatic page advances.
	 */
	private final long delay = 4000;
	private final int AUTO = 0;

	/**
	 * Page views for the pager. The same list object is cleared and refilled by refreshHttpData
	 * and read by ViewPagerAdapter.
	 */
	private List<View> imageViewList = new ArrayList<View>();	// 图片封装为一个数组
	
	/**
	 * The Handler is built in the constructor with the thread's looper. On AUTO it moves one page
	 * forward, goes back to 0 from the last page, and reposts itself, so the loop runs until
	 * onDestroy removes AUTO.
	 */
	public MyCarInfoDetailsActivity() {
		mHandler=new Handler() {
			@Override
			public void dispatchMessage(Message msg) {
				switch (msg.what) {
					case AUTO : // 自动翻页回调
						index = viewPager.getCurrentItem();
						if(index >= vpImageList.size() - 1){
							index = 0;
							viewPager.setCurrentItem( index );
						}
						else{
							viewPager.setCurrentItem( index + 1 );
						}
						mHandler.sendEmptyMessageDelayed( AUTO, delay);
						break;
				}
			}
		};
	}
	
	
	/**
	 * Shows the given views directly as pages. A page's object is its view, which isViewFromObject
	 * compares by identity.
	 */
	public class ViewPagerAdapter extends PagerAdapter{
		List<View> viewLists;
		
		public ViewPagerAdapter( List<View> lists )
		{
			viewLists = lists;
		}
		
		@Override
		public int getCount() {
			return viewLists.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}
		
		/**
		 * Removes the page's view from the pager when the pager drops that page.
		 */
		@Override
		public void destroyItem(View container, int position, Object object) {
			( (ViewPager) container).removeView(viewLists.get(position));
		}

		@Override
		public Object instantiateItem(View container, int position) {
			// Each time a page is instantiated its image is downloaded again and set as the view
			// background.
			downloadAsyncTask( (ImageView) viewLists.get( position ), vpImageList.get( position ) );
			viewLists.get( position ).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Tapping a page opens the full-screen viewer with every image URL of the
					// listing, not only the ones in the pager.
					List<BeanImageItem> imageListSource = mcarItem.getImgUrlList();
					ArrayList<String> imageList = new ArrayList<String>();
					for(int i = 0; i < imageListSource.size(); i++){
						imageList.add(imageListSource.get(i).getImgUrl());
					}
					Intent intent = new Intent(MyCarInfoDetailsActivity.this, ImageViewPagerActivity.class);
					intent.putStringArrayListExtra("imageList", imageList);
					startActivity(intent);
				}
			});
			((ViewPager) container).addView(viewLists.get(position), 0); 
			return viewLists.get(position);
		}
		
	}

	/**
	 * Fetches the bitmap on a background thread and sets it as the view's background on the UI
	 * thread; a null bitmap only logs an error.
	 */
	public static void downloadAsyncTask(final ImageView imageview,
			final String path) {
		
		new AsyncTask<String, Void, Bitmap>() {

			@Override
			protected Bitmap doInBackground(String... params) {

				return getHttpBitmap(path);
			}

			@Override
			protected void onPostExecute(Bitmap result) {
				super.onPostExecute(result);

				if (result != null && imageview != null) {
					Drawable drawable = new BitmapDrawable(result);
					imageview.setBackground(drawable);
				} else {

					Log.e("", "在downloadAsyncTask里异步加载图片失败！");
				}
			}

		}.execute();

	}

	/**
	 * Connect timeout is 6000 ms and caching is off. Any exception, including a null or malformed
	 * URL, is printed and the method returns null.
	 */
	public static Bitmap getHttpBitmap(String url) {
		URL myFileURL;
		Bitmap bitmap = null;
		try {
			myFileURL = new URL(url);
			// 获得连接
			HttpURLConnection conn = (HttpURLConnection) myFileURL
					.openConnection();
			// 设置超时时间为6000毫秒
			conn.setConnectTimeout(6000);
			// 连接设置获得数据流
			conn.setDoInput(true);
			// 不使用缓存
			conn.setUseCaches(false);
			// 得到数据流
			InputStream is = conn.getInputStream();
			// 解析得到图片
			bitmap = BitmapFactory.decodeStream(is);
			// 关闭数据流
			is.close();

		} catch (Exception e) {

			e.printStackTrace();
		}

		return bitmap;
	}
	public static String encodeBase64File(String path) throws Exception {
		  String path_file = path.replaceFirst("file://", "");		  
          File  file  = new File(path_file);
          FileInputStream inputFile = new FileInputStream(file);
          byte[] buffer = new byte[(int)file.length()];
          inputFile.read(buffer);
          inputFile.close();
          return Base64.encodeToString(buffer, Base64.DEFAULT);
        }
	/**
	 * 收藏车源
	 */
	public void showFavorites(){
		// Ignored while another command is in flight. The confirm text and the endpoint both
		// follow the current favorite status, and success flips the status and the icon.
		if(detailsCmd==null || !detailsCmd.IsLoading()){
			int msg ;
			if(mcarItem.getStatusFavorite()==0){
				msg = R.string.dialog_message_favoritestip;
			}
			else{
				msg = R.string.dialog_message_deletefavoritestip;
			}
			DialogTools.alertDialog(
				MyCarInfoDetailsActivity.this,
				msg,
				new View.OnClickListener() {		
					@Override
					public void onClick(View v) {
						ProgressShow(R.string.baseform_progress_waittip);
						detailsCmd = new HttpJsonDomain(MyCarInfoDetailsActivity.this,
							new HttpJsonDomainListener() {
								@Override
								public void onProgress(long currentSize,long totalSize) {
								}
								@Override
								public void onFinish(boolean isSuccess,HttpJsonDomain httpDomain) {
									Runnable runnable = new Runnable() {
										@Override
										public void run() {
											ProgressHide();
											if(checkHttpResponseStatus(detailsCmd)){
												int msg ;
												// The status here is still the value it had when the
												// request was sent, so it is flipped from that
												// value.
												if(mcarItem.getStatusFavorite()==0){
													mcarItem.setStatusFavorite(1);
													msg = R.string.dialog_message_favoritessuccess;
												}
												else{
													mcarItem.setStatusFavorite(0);
													msg = R.string.dialog_message_deletefavoritessuccess;
												}
												if(mcarItem.getStatusFavorite()==0){										
													setRightButtonBackground(R.drawable.homeme_myfavorites);
												}
												else{
													setRightButtonBackground(R.drawable.homeme_myfavorites_light);
												}
												DialogTools.alertDialog(MyCarInfoDetailsActivity.this, msg, null);
											}
										}
									};
									runOnUiThread(runnable);
								}
						});
						RequestParams params = URLManager.getDefaultParams();
						params.setUseJsonStreamer(true);
						params.put("userKey", SelfPersonInfo.PersonUserEO().getKey());
						params.put("supplyKey", mcarItem.getKey());
						if(mcarItem.getStatusFavorite()==0){
							detailsCmd.postData(URLManager.getURL(URLManager.URL_InsertFavoriteSupply),params);
						}
						else{
							detailsCmd.postData(URLManager.getURL(URLManager.URL_DelectFavoriteSupplybysupplyuserkey),params);
						}
					}
				},
				null);
		}
	}
	
	/**
	 * 申请验车
	 */
	public void showYanChe(){
		// Status 1 opens the inspection report in a web view. Status 0 asks for a remark and posts
		// an inspection request. Any other status does nothing.
		if(mcarItem.getStatusCheck()==1){
			Intent intent = new Intent(mContext, WebViewActivity.class);
			intent.putExtra("Key_FormTitle", mcarItem.getAutoType());
			intent.putExtra("Key_LoadUrl", URLManager.getURL(String.format(URLManager.URL_CheckView, mcarItem.getKey())));
			startActivity(intent);
		}
		if(detailsCmd==null || !detailsCmd.IsLoading()){
			if(mcarItem.getStatusCheck()==0){
				DialogTools.textDialog(
						this,
						-1,
						R.string.carinfo_message_yanchetip,
						null,
						new InputDialog.OnFinishListener() {
							@Override
							public void onFinish(View v, String text) {
								ProgressShow(R.string.baseform_progress_waittip);
								detailsCmd = new HttpJsonDomain(MyCarInfoDetailsActivity.this,
										new HttpJsonDomainListener() {
											@Override
											public void onProgress(long bytesWritten, long totalSize) {}
											@Override
											public void onFinish( boolean success, final HttpJsonDomain domain ){
												Runnable runnable = new Runnable() {
													@Override
													public void run() {
														ProgressHide();
														if(checkHttpResponseStatus(detailsCmd)){
															DialogTools.alertDialog(MyCarInfoDetailsActivity.this, R.string.carinfo_message_yanchesuccess, null);
															// After a successful request the base activity's
															// pull frame is asked to refresh.
															postAutoRefresh();
														}
													}
												};
												runOnUiThread(runnable);
											}});
									RequestParams params = URLManager.getDefaultParams();
									params.setUseJsonStreamer(true);
									params.put("supplyKey", mcarItem.getKey());
									params.put("remark", text);
									detailsCmd.postData(URLManager.getURL(URLManager.URL_ApplyAutoCheck), params);
							}
						});
			}
		}
	}
	
	/**
	 * Posting to pullFrame runs autoRefresh from the view's message queue after the current dialog
	 * handling finishes.
	 */
	private void postAutoRefresh(){
		pullFrame.post(new Runnable(){
			@Override
			public void run() {
				pullFrame.autoRefresh();
			}});
	}
	
	//拷贝车信息
	private void showCopyToDialog(){
		// Offers two copy targets. Each passes the whole listing to its editor, and the second
		// also marks it as not coming from an agented listing.
		ListDialog builder = DialogTools.listDialog(this, "车辆信息拷贝到");
		builder.addItem("搜车大厅", new OnClickListener() {
			@Override
			public void onClick(View param) {
				Intent intent = new Intent(MyCarInfoDetailsActivity.this, CopyToAutoSourceActivity.class);
				intent.putExtra("carItemKey", mcarItem);
				startActivity(intent);
			}
		});
		builder.addItem("自家展示屏", new OnClickListener() {
			@Override
			public void onClick(View param) {
				Intent intent = new Intent(MyCarInfoDetailsActivity.this, CopyToAutoShowActivity.class);
				intent.putExtra("carItemKey", mcarItem);
				intent.putExtra("Key_IsFromAgented", false);
				startActivity(intent);
			}
		});
		builder.show();
	}
}
