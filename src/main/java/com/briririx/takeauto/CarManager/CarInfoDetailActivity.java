/*
 * Shows one car listing passed in as JSON, as a sectioned list of rows plus four bottom action
 * buttons and a right title button. onCreate parses the intent JSON into mcarItem and builds rows
 * at once. onResume then starts a pull refresh, which calls searchHttpData; the reply reaches the
 * details listener, is posted to the UI thread, and refreshHttpData replaces mcarItem and rebuilds
 * the rows. createCellList sets the row list and also the button labels, icons and listeners, so
 * each accepted reply rebinds them against the current data. Action requests (top, delete, agent,
 * favorite, inspection) share the detailsCmd field, and several of them trigger another auto
 * refresh when they succeed.
 */
package com.briririx.takeauto.CarManager;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fendatra.midlibrary.CommonBase;
import cn.fendatra.midlibrary.http.HttpJsonDomain;
import cn.fendatra.midlibrary.http.HttpJsonDomainListener;
import cn.fendatra.midlibrary.widget.controls.JYHButtonImage;
import cn.fendatra.midlibrary.widget.customdialog.CustomButtonListDialog;
import cn.fendatra.midlibrary.widget.customdialog.CustomDialog;
import cn.fendatra.midlibrary.widget.customdialog.CustomEditDialog;
import cn.fendatra.midlibrary.widget.customdialog.CustomEditListener;
import cn.fendatra.midlibrary.widget.listview.PinnedSectionListView;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.alibaba.fastjson.JSON;
import com.briririx.takeauto.Common.BaseFormActivity;
import com.briririx.takeauto.Common.ImageViewPagerActivity;
import com.briririx.takeauto.Common.SelfPersonInfo;
import com.briririx.takeauto.Common.URLManager;
import com.briririx.takeauto.Me.CompanyViewActivity;
import com.briririx.takeauto.Others.WebViewActivity;
import com.briririx.takeauto.R;
import com.briririx.takeauto.XiaoXi.MyPrivateMessageChatActivity;
import com.briririx.takeauto.database.DBManager;
import com.briririx.takeauto.jsonbean.BeanCarInfoDetails;
import com.briririx.takeauto.jsonbean.BeanCompanyEO;
import com.briririx.takeauto.jsonbean.BeanImageItem;
import com.briririx.takeauto.jsonbean.BeanUserEO;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileInputStream;
import java.io.Serializable;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class CarInfoDetailActivity extends BaseFormActivity {

	/**
	 * Intent extra key for the listing's JSON text. onCreate reads it through getExtras(), so an
	 * intent with no extras at all fails there.
	 */
	public static final String Key_JsonKey="jsonKey";
	/**
	 * Intent extra key for the agent flag. When it is absent, getBooleanExtra yields false and the
	 * listing is handled as a normal supply entry.
	 */
	public static final String Key_IsDaiLi="Key_IsDaiLi";
	
	/**
	 * Row kinds emitted by createCellList; the adapter and the click listener both branch on them.
	 * CarCompany, CarHeader, CarPhoto, Group and the CarMemo/CarSetting pair get their own
	 * layouts, and the rest share the title-value layout.
	 */
	private enum CellType{
		CarHeader,//车辆信息标题栏
		CarZone,//出生地
		CarColor,//车颜色
		CarType,//现车/期货
		CarVIM,//VIM码
		CarProcedures,//手续
		CarArrivalTime,//抵港预计时间
		CarSetting,//配置
		CarMemo,//备注
		CarPhoto,//照片
		CarCompany,//车源所在公司
		CarCheck,//验车报告
		
		Group,//组
	}
	
	/**
	 * One row of the detail list. In this file only cellType, cellTitle and cellValue are read.
	 * cellTitle is a string resource id where 0 means no title, and cellValue is a String for text
	 * rows or the image list for CarPhoto.
	 */
	private class CellValue implements Serializable{
		private static final long serialVersionUID = 1L;
		public CellType cellType;
		public int cellTitle;
		public String editHint;
		public int editTitle;
		public boolean isVisible=true;
		public String postKey;
		public int inputType = InputType.TYPE_CLASS_TEXT;
		public Object cellValue;
	}
	
	private Context mContext;
	private LayoutInflater mInflater;
	private BeanCarInfoDetails mcarItem;
	/**
	 * Backing list for listAdpter and listItemClick. createCellList swaps in a new list rather
	 * than clearing this one, and both readers index into whichever list is current.
	 */
	private List<CellValue> cellList=new ArrayList<CellValue>();
	/**
	 * Raw JSON from the intent; used only for the first parse in onCreate.
	 */
	private String mJsonData;
	private PinnedSectionListView listView;
	/**
	 * Read once from the intent. It switches the load endpoint, the share URL, the button set,
	 * which company the company row shows, and which key the inspection report uses.
	 */
	private boolean isDaiLi=false;//是否代理
	/**
	 * The four bottom buttons. createCellList reassigns their text, icon and click listener on
	 * every build, depending on ownership and agent mode.
	 */
	private JYHButtonImage buttonImage1;
	private JYHButtonImage buttonImage2;
	private JYHButtonImage buttonImage3;
	private JYHButtonImage buttonImage4;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_carinfodetailactivity);
		mContext=this;
		mInflater = LayoutInflater.from(this);
		isDaiLi = getIntent().getBooleanExtra(CarInfoDetailActivity.Key_IsDaiLi, false);
		
		//get data
		mJsonData=getIntent().getExtras().getString(CarInfoDetailActivity.Key_JsonKey);
		// Seeds mcarItem from the intent so the screen can render before any network reply; a
		// later accepted refresh overwrites it with the server's copy.
		mcarItem = JSON.parseObject(mJsonData, BeanCarInfoDetails.class);
		
		//set title
		this.setFormTitle(R.string.carmanager_carinfo_formtitle);
		//set default back button click listen
		this.setLeftButtonVisible(View.VISIBLE);
		this.setLeftButtonOnDefaultClickListen();
		//set rightbutton visible
		this.setRightButtonVisible(View.INVISIBLE);
		
		//init data
		details = new HttpJsonDomain(this, new HttpJsonDomainListener() {
			
			@Override
			public void onProgress(long onProgress, long allProgress) {
			}
			
			@Override
			public void onFinish(boolean isSuccess, HttpJsonDomain jsonDomain) {
				Runnable runnable=new Runnable() {
					
					@Override
					public void run() {
						// Runs whether or not the request succeeded; refreshHttpData decides
						// through checkHttpResponseStatus whether the reply is used.
						refreshHttpData();
					}
				};
				CarInfoDetailActivity.this.runOnUiThread(runnable);
			}
		});

		// Sets up the pull-to-refresh header; pullFrame, used by onResume and postAutoRefresh, is
		// driven through it.
		setInitPullHeaderView();
		// Starts with an empty list so the adapter attached below reports zero rows until
		// createCellList runs.
		cellList=new ArrayList<CellValue>();
		listView =(PinnedSectionListView) this.findViewById(R.id.listView);
		listView.setCacheColorHint(0);
		listView.setBackgroundColor(getResources().getColor(R.color.white));
		listView.setCacheColorHint(0);
		listView.setDivider(new ColorDrawable(getResources().getColor(R.color.listviewdividercolor)));
		listView.setDividerHeight(1);
		listView.setSelector(R.drawable.selector_listview_style);
		// listItemClick and listAdpter are field initializers, so they already exist when onCreate
		// attaches them here.
		listView.setOnItemClickListener(listItemClick);
		listView.setAdapter(listAdpter);

		setInitPullOfListView(listView);
		
		// The buttons are looked up before createCellList is called below, because that method
		// writes their labels and listeners.
		buttonImage1 = (JYHButtonImage) this.findViewById(R.id.buttonImage1);
		buttonImage2 = (JYHButtonImage) this.findViewById(R.id.buttonImage2);
		buttonImage3 = (JYHButtonImage) this.findViewById(R.id.buttonImage3);
		buttonImage4 = (JYHButtonImage) this.findViewById(R.id.buttonImage4);
		buttonImage1.setImageStyle(JYHButtonImage.ImageStyle.ImageTop);
		buttonImage2.setImageStyle(JYHButtonImage.ImageStyle.ImageTop);
		buttonImage3.setImageStyle(JYHButtonImage.ImageStyle.ImageTop);
		buttonImage4.setImageStyle(JYHButtonImage.ImageStyle.ImageTop);
		buttonImage1.getTextView().setTextColor(getResources().getColor(R.color.white));
		buttonImage2.getTextView().setTextColor(getResources().getColor(R.color.white));
		buttonImage3.getTextView().setTextColor(getResources().getColor(R.color.white));
		buttonImage4.getTextView().setTextColor(getResources().getColor(R.color.white));
		
		// First build comes from the intent data alone; the refresh triggered in onResume rebuilds
		// it from the server reply.
		createCellList();
	}
	
	/**
	 * Own company means the listing has a non-empty company key equal, ignoring case, to the
	 * signed-in user's company key. For example, "AB12" against "ab12" counts as own, while an
	 * empty or null listing key never does.
	 */
	private boolean checkIsSelfCompany(){
		String companyKey=mcarItem.getCompanyKey();
		if (TextUtils.isEmpty(companyKey)==false && companyKey.equalsIgnoreCase(SelfPersonInfo.PersonUserEO().getCompanyKey())) {
			return true;
		}
		return false;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Posting to pullFrame delays autoRefresh until the frame processes its queue, so the
		// refresh starts after the view is ready. Because this runs in onResume, the listing
		// reloads each time the screen comes back into view.
		pullFrame.post(new Runnable() {
	        public void run() {
	        	pullFrame.autoRefresh();
	        }
		});
	}
	
	/**
	 * details is reused for every load. detailsCmd is replaced by each action request, and
	 * showFavorites and showYanChe use its loading state as a busy marker.
	 */
	private HttpJsonDomain details,detailsCmd;
	/**
	 * Called by the base form's refresh. Agent mode posts to URL_LoadAgent2, an own-company
	 * listing to URL_LoadXianChe, and any other listing to URL_LoadAll. Every variant sends the
	 * user key and the key of the current mcarItem.
	 */
	@Override
	protected void searchHttpData(boolean isFirstLoad) {

		RequestParams params = URLManager.getDefaultParams();
		params.setUseJsonStreamer(true);
		params.put("userKey", SelfPersonInfo.PersonUserEO().getKey());
		params.put("key", mcarItem.getKey());
		
		if (isDaiLi==false) {
			if (checkIsSelfCompany()) {//公司
				details.postData(URLManager.getURL(URLManager.URL_LoadXianChe), params);
			}else {
				details.postData(URLManager.getURL(URLManager.URL_LoadAll), params);
			}
		}else {//代理
			details.postData(URLManager.getURL(URLManager.URL_LoadAgent2), params);
		}
	}
	
	/**
	 * Runs on the UI thread after details finishes. Only when checkHttpResponseStatus accepts the
	 * reply are mcarItem and the rows replaced; otherwise the previous data stays on screen.
	 */
	@Override
	protected void refreshHttpData() {
		super.refreshHttpData();
		if (checkHttpResponseStatus(details)) {
			mcarItem = details.getBeanObject(BeanCarInfoDetails.class);
			
			// Saves each contact of the listing's company to the local database. Any exception,
			// including one from a missing company or contact list, is swallowed, so the row
			// rebuild below still runs.
			try {//保存联系人
				for (int i = 0; i < mcarItem.getCompanyeo().getBuserList().size(); i++) {
					DBManager.saveUserData(mcarItem.getCompanyeo().getBuserList().get(i));
				}
			} catch (Exception e) {
			}
			
			createCellList();
		}
	}
	
	/**
	 * 创建cell列表
	 */
	private void createCellList(){
		// Returns without touching rows or buttons when no listing was parsed, for example when
		// the intent JSON held nothing usable.
		if (mcarItem==null) {
			return;
		}
		
		// A fresh list on each build keeps rows from an earlier reply from lingering. The fixed
		// rows are Group, header, Group, then Group and company, so a listing with no optional
		// fields yields five rows.
		cellList = new ArrayList<CellValue>();
		
		// Group rows carry no title or value and render with the group layout as section
		// separators.
		CellValue itemValue = new CellValue();
		itemValue.cellType=CellType.Group;
		itemValue.isVisible = true;
		cellList.add(itemValue);
		
		//车辆标题栏
		itemValue = new CellValue();
		itemValue.cellType=CellType.CarHeader;
		itemValue.isVisible = true;
		cellList.add(itemValue);
		
		itemValue = new CellValue();
		itemValue.cellType=CellType.Group;
		itemValue.isVisible = true;
		cellList.add(itemValue);
		//出生地
		if (TextUtils.isEmpty(mcarItem.getZoneShow())==false) {
			itemValue = new CellValue();
			itemValue.cellType=CellType.CarZone;
			itemValue.cellTitle=R.string.releasenewcar_carzone_title;
			itemValue.cellValue=mcarItem.getZoneShow();
			itemValue.isVisible = true;
			cellList.add(itemValue);
		}
		//现场验车
		if (mcarItem.getStatusCheck()==1) {
			itemValue = new CellValue();
			itemValue.cellType=CellType.CarCheck;
			itemValue.cellTitle=R.string.releasenewcar_carcheck_title;
			itemValue.isVisible = true;
			cellList.add(itemValue);
		}
		//车辆颜色
		if (TextUtils.isEmpty(mcarItem.getColor1())==false
				|| TextUtils.isEmpty(mcarItem.getColor2())==false) {
			itemValue = new CellValue();
			itemValue.cellType=CellType.CarColor;
			itemValue.cellTitle=R.string.releasenewcar_carcolor_title;
			itemValue.cellValue=new StringBuilder(String.valueOf(mcarItem.getColor1())).append("/").append(mcarItem.getColor2()).toString();
			itemValue.isVisible = true;
			cellList.add(itemValue);
		}
		
		//现车期货
		if (TextUtils.isEmpty(mcarItem.getSupplyTypeShow())==false) {
			itemValue = new CellValue();
			itemValue.cellType=CellType.CarType;
			itemValue.cellTitle=R.string.releasenewcar_cartype_title;
			// Appends one of two resource strings to the supply type text: type 0 selects the
			// first string, and any other type selects the second.
			itemValue.cellValue=new StringBuilder(String.valueOf(mcarItem.getSupplyTypeShow())).append((mcarItem.getType()==0?getResources().getString(R.string.releasenewcar_cartype_xianchetitle):getResources().getString(R.string.releasenewcar_cartype_qihuotitle))).toString();
			itemValue.isVisible = true;
			cellList.add(itemValue);
		}
		
		//VIN码
		if (TextUtils.isEmpty(mcarItem.getVin())==false) {
			itemValue = new CellValue();
			itemValue.cellType=CellType.CarVIM;
			itemValue.cellTitle=R.string.releasenewcar_carvim_title;
			itemValue.cellValue=mcarItem.getVin();
			itemValue.isVisible = true;
			cellList.add(itemValue);
		}
		//手续
		if (TextUtils.isEmpty(mcarItem.getProce())==false) {
			itemValue = new CellValue();
			itemValue.cellType=CellType.CarProcedures;
			itemValue.cellTitle=R.string.releasenewcar_carprocedures_title;
			itemValue.cellValue=mcarItem.getProce();
			itemValue.isVisible = true;
			cellList.add(itemValue);
		}
		
		//预计抵达时间
		if (TextUtils.isEmpty(mcarItem.getEtaRemark())==false) {
			itemValue = new CellValue();
			itemValue.cellType=CellType.CarArrivalTime;
			itemValue.cellTitle=R.string.releasenewcar_cararrivaltime_title;
			itemValue.cellValue=mcarItem.getEtaRemark();
			itemValue.isVisible = true;
			cellList.add(itemValue);
		}
		//车辆配置
		if (TextUtils.isEmpty(mcarItem.getConf())==false) {
			itemValue = new CellValue();
			itemValue.cellType=CellType.CarSetting;
			itemValue.cellTitle=R.string.releasenewcar_carsetting_title;
			itemValue.cellValue=mcarItem.getConf();
			itemValue.isVisible = true;
			cellList.add(itemValue);
		}
		
		//车辆备注
		if (TextUtils.isEmpty(mcarItem.getRemark())==false) {
			itemValue = new CellValue();
			itemValue.cellType=CellType.CarMemo;
			itemValue.cellTitle=R.string.releasenewcar_carmemo_title;
			itemValue.cellValue=mcarItem.getRemark();
			itemValue.isVisible = true;
			cellList.add(itemValue);
		}
		
		//车辆照片
		if (mcarItem.getImgUrlList()!=null&&mcarItem.getImgUrlList().size()>0) {
			itemValue = new CellValue();
			itemValue.cellType=CellType.CarPhoto;
			itemValue.cellTitle=R.string.releasenewcar_carphoto_title;
			itemValue.cellValue=mcarItem.getImgUrlList();
			itemValue.isVisible = true;
			cellList.add(itemValue);
		}

		itemValue = new CellValue();
		itemValue.cellType=CellType.Group;
		itemValue.isVisible = true;
		cellList.add(itemValue);
		
		//所在公司
		itemValue = new CellValue();
		itemValue.cellType=CellType.CarCompany;
		itemValue.isVisible = true;
		cellList.add(itemValue);
		
		// The adapter reads cellList directly, so this notification is what makes the new list
		// appear.
		listAdpter.notifyDataSetChanged();
		
		// Own-company listings and agent mode get edit, share, top and delete buttons with the
		// right button hidden. All other listings get call, message, inspection and agent buttons,
		// plus a favorite toggle on the right button.
		if (checkIsSelfCompany() || isDaiLi) {//自己的公司显示编辑按钮，并且隐藏右侧按钮
			setRightButtonVisible(View.INVISIBLE);
			buttonImage1.getTextView().setText(R.string.carinfo_button_edit_title);
			buttonImage1.getImageView().setImageResource(R.drawable.carinfo_edit);
			
			buttonImage2.getTextView().setText(R.string.carinfo_button_share_title);
			buttonImage2.getImageView().setImageResource(R.drawable.carinfo_share);
			
			buttonImage3.getTextView().setText(R.string.carinfo_button_top_title);
			buttonImage3.getImageView().setImageResource(R.drawable.carinfo_top);
			// In agent mode the top button is removed from the layout with GONE instead of being
			// left as an empty slot.
			if (isDaiLi) {//代理车源，不进行置顶
				buttonImage3.setVisibility(View.GONE);
			}else {
				buttonImage3.setVisibility(View.VISIBLE);
			}
			
			buttonImage4.getTextView().setText(R.string.carinfo_button_delete_title);
			buttonImage4.getImageView().setImageResource(R.drawable.carinfo_delete);
			if (isDaiLi) {
				// The delete label is overwritten in agent mode, while the delete icon set above
				// stays.
				buttonImage4.getTextView().setText(R.string.carinfo_button_deletedaili_title);
			}
			
			//edit click
			buttonImage1.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View arg0) {
					// Both editors receive the whole current listing under the "carItemKey" extra;
					// the agent flag picks the editor activity.
					if (isDaiLi) {//代理车源的修改
						Intent intent=new Intent(CarInfoDetailActivity.this, EditAgentCarActivity.class);
						intent.putExtra("carItemKey",mcarItem);
						startActivity(intent);
					}else {//普通车源的修改
						Intent intent=new Intent(CarInfoDetailActivity.this, ReleaseNewCarActivity.class);
						intent.putExtra("carItemKey",mcarItem);
						startActivity(intent);
					}
				}
			});
			//分享
			buttonImage2.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View arg0) {
					// Replaces the listing's company with the user's own company before sharing,
					// so showShare picks that company's logo. The change persists in mcarItem
					// until the next accepted refresh.
					mcarItem.setCompanyeo(SelfPersonInfo.PersonUserEO().getCompanyeo());
					showShare();
				}
			});
			
			//置顶
			buttonImage3.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View arg0) {
					CustomDialog.Builder builder = new CustomDialog.Builder(CarInfoDetailActivity.this);
					builder.setTitle(R.string.dialog_title_tip);
					builder.setMessage(R.string.carinfo_message_top_tip);
					// In these dialogs the positive button cancels and the negative button
					// confirms, so the confirm action is attached to the negative button.
					builder.setPositiveButton(R.string.dialog_button_cancel, null);
					builder.setNegativeButton(R.string.dialog_button_ok,new android.content.DialogInterface.OnClickListener() {
						
						public void onClick(DialogInterface dialog, int which) {
							// The progress indicator is hidden in the callback before the status
							// check, so it closes on both success and failure.
							ProgressShow(R.string.baseform_progress_waittip);
							detailsCmd = new HttpJsonDomain(CarInfoDetailActivity.this, new HttpJsonDomainListener() {
								
								@Override
								public void onProgress(long onProgress,long allProgress) {
								}
								
								@Override
								public void onFinish(boolean isSuccess,HttpJsonDomain jsonDomain) {
									Runnable runnable=new Runnable() {
										
										@Override
										public void run() {
											ProgressHide();
											
											if (checkHttpResponseStatus(detailsCmd)) {
												CustomDialog.Builder builder = new CustomDialog.Builder(CarInfoDetailActivity.this);
												builder.setTitle(R.string.dialog_title_tip);
												builder.setMessage(R.string.carinfo_message_top_successtip);
												builder.setNegativeButton(R.string.dialog_button_okknow,new android.content.DialogInterface.OnClickListener() {
													
													@Override
													public void onClick(DialogInterface arg0, int arg1) {
														// After the success notice is acknowledged, an auto
														// refresh reloads the listing so it shows the
														// server's state after topping.
														pullFrame.post(new Runnable() {
													        public void run() {
													        	pullFrame.autoRefresh();
													        }
														});
													}
												});
												builder.create().show();
											}
										}
									};
									
									CarInfoDetailActivity.this.runOnUiThread(runnable);
								}
							});
							
							RequestParams params = URLManager.getDefaultParams();
							params.setUseJsonStreamer(true);
							// Topping sends only the listing key and the default parameters.
							params.put("key", mcarItem.getKey());
							detailsCmd.postData(URLManager.getURL(URLManager.URL_TopCarInfo), params);
						}
					});
					builder.create().show();
				}
			});
			
			//删除
			buttonImage4.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View arg0) {
					CustomDialog.Builder builder = new CustomDialog.Builder(CarInfoDetailActivity.this);
					builder.setTitle(R.string.dialog_title_tip);
					if (isDaiLi) {
						builder.setMessage(R.string.carinfo_message_deletedailitip);
					}else {
						builder.setMessage(R.string.dialog_message_deletetip);
					}
					builder.setPositiveButton(R.string.dialog_button_cancel, null);
					builder.setNegativeButton(R.string.dialog_button_ok,new android.content.DialogInterface.OnClickListener() {
						
						public void onClick(DialogInterface dialog, int which) {
							ProgressShow(R.string.baseform_progress_waittip);
							detailsCmd = new HttpJsonDomain(CarInfoDetailActivity.this, new HttpJsonDomainListener() {
								
								@Override
								public void onProgress(long onProgress,long allProgress) {
								}
								
								@Override
								public void onFinish(boolean isSuccess,HttpJsonDomain jsonDomain) {
									Runnable runnable=new Runnable() {
										
										@Override
										public void run() {
											ProgressHide();
											
											if (checkHttpResponseStatus(detailsCmd)) {
												CustomDialog.Builder builder = new CustomDialog.Builder(CarInfoDetailActivity.this);
												builder.setTitle(R.string.dialog_title_tip);
												builder.setMessage(R.string.dialog_message_deletesuccess);
												builder.setNegativeButton(R.string.dialog_button_okknow,new android.content.DialogInterface.OnClickListener() {
													
													@Override
													public void onClick(DialogInterface arg0, int arg1) {
														// After a confirmed delete the screen closes,
														// because its listing no longer exists on the
														// server.
														finish();
													}
												});
												builder.create().show();
											}
										}
									};
									
									CarInfoDetailActivity.this.runOnUiThread(runnable);
								}
							});
							
							RequestParams params = URLManager.getDefaultParams();
							params.setUseJsonStreamer(true);
							params.put("key", mcarItem.getKey());
							
							// Agent mode removes the agent entry through URL_DeleteAgent;
							// otherwise the listing itself is removed through URL_DeleteCarInfo.
							if (!isDaiLi) {//删除车源
								detailsCmd.postData(URLManager.getURL(URLManager.URL_DeleteCarInfo), params);
							}else{//删除代理
								detailsCmd.postData(URLManager.getURL(URLManager.URL_DeleteAgent), params);
							}
						}
					});
					builder.create().show();
				}
			});
		}else {
			setRightButtonVisible(View.VISIBLE);
			//收藏
			if (mcarItem.getStatusFavorite()==0) {//未收藏过
				setRightButtonText(R.string.carinfo_button_favorites_title);
			}else {//已经收藏过
				setRightButtonText(R.string.carinfo_button_deletefavorites_title);
			}
			
			setRightButtonOnClickListen(new View.OnClickListener() {
				
				public void onClick(View arg0) {
					showFavorites();
				}
			});
			
			//call
			buttonImage1.getTextView().setText(R.string.carinfo_button_call_title);
			buttonImage1.getImageView().setImageResource(R.drawable.bottom_callphone);
			//message
			buttonImage2.getTextView().setText(R.string.carinfo_button_message_title);
			buttonImage2.getImageView().setImageResource(R.drawable.bottom_message);
			//验车
			buttonImage3.getImageView().setImageResource(R.drawable.bottom_yanchebaogao);
			// The label follows the inspection status: 0 not applied, 1 finished, 4 refused, and
			// any other value in progress. showYanChe acts on the same status values.
			switch (mcarItem.getStatusCheck()) {
			case 0://未申请
				buttonImage3.getTextView().setText(R.string.carinfo_button_yanche_title);
				break;
			case 1://已验车
				buttonImage3.getTextView().setText(R.string.carinfo_button_yanche_finish_title);
				break;
			case 4://拒绝
				buttonImage3.getTextView().setText(R.string.carinfo_button_yanche_refuse_title);
				break;
			default://申请中
				buttonImage3.getTextView().setText(R.string.carinfo_button_yanche_doing_title);
				break;
			}
			//代理
			buttonImage4.getTextView().setText(R.string.carinfo_button_daili_title);
			buttonImage4.getImageView().setImageResource(R.drawable.carinfo_daili);
			
			//call
			buttonImage1.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View arg0) {
					// Shows the dialog only when the company has at least one contact; otherwise
					// the tap does nothing. Each contact gets a button labelled with its name and
					// account separated by a space, and tapping it dials the account value.
					if (mcarItem.getCompanyeo()!=null && mcarItem.getCompanyeo().getBuserList()!=null && mcarItem.getCompanyeo().getBuserList().size()>0) {
						CustomButtonListDialog.Builder builder=new CustomButtonListDialog.Builder(CarInfoDetailActivity.this);
						builder.setTitle(R.string.carinfo_button_call_title);
						for (int i = 0; i <mcarItem.getCompanyeo().getBuserList().size() ; i++) {
							BeanUserEO userEO = mcarItem.getCompanyeo().getBuserList().get(i);
							builder.addButtonList(String.format("%s %s", userEO.getCnName(),userEO.getAccount()), new View.OnClickListener() {
								
								public void onClick(View arg0) {
									CommonBase.callPhone(CarInfoDetailActivity.this, userEO.getAccount());
								}
							});
						}
						
						builder.setNegativeButton(R.string.dialog_button_cancel, null);
						builder.create().show();
					}
				}
			});
			//message
			buttonImage2.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View arg0) {
					if (mcarItem.getCompanyeo()!=null && mcarItem.getCompanyeo().getBuserList()!=null && mcarItem.getCompanyeo().getBuserList().size()>0) {
						CustomButtonListDialog.Builder builder=new CustomButtonListDialog.Builder(CarInfoDetailActivity.this);
						builder.setTitle(R.string.carinfo_button_message_title);
						for (int i = 0; i <mcarItem.getCompanyeo().getBuserList().size() ; i++) {
							// Each contact's button opens a private chat, passing that contact's
							// key, name and image URL.
							BeanUserEO userEO = mcarItem.getCompanyeo().getBuserList().get(i);
							builder.addButtonList(String.format("%s", userEO.getCnName()), new View.OnClickListener() {
								
								public void onClick(View arg0) {
									Intent intent=new Intent(CarInfoDetailActivity.this, MyPrivateMessageChatActivity.class);
									intent.putExtra("sendAccount", userEO.getKey());
									intent.putExtra("sendName", userEO.getCnName());
									intent.putExtra("sendHeaderImg", userEO.getImgUrl());
									startActivity(intent);
								}
							});
						}
						
						builder.setNegativeButton(R.string.dialog_button_cancel, null);
						builder.create().show();
					}
				}
			});
			
			//验车
			buttonImage3.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View arg0) {
					showYanChe();
				}
			});
			
			//代理
			buttonImage4.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View arg0) {
					CustomDialog.Builder builder = new CustomDialog.Builder(CarInfoDetailActivity.this);
					builder.setTitle(R.string.dialog_title_tip);
					builder.setMessage(R.string.carinfo_message_daili_tip);
					builder.setPositiveButton(R.string.dialog_button_cancel, null);
					builder.setNegativeButton(R.string.dialog_button_ok,new android.content.DialogInterface.OnClickListener() {
						
						public void onClick(DialogInterface dialog, int which) {
							ProgressShow(R.string.baseform_progress_waittip);
							// On success the agent editor opens with the listing returned by the
							// server. If converting the reply to a bean throws, the editor still
							// starts, but without that extra.
							detailsCmd = new HttpJsonDomain(CarInfoDetailActivity.this, new HttpJsonDomainListener() {
								
								@Override
								public void onProgress(long onProgress,long allProgress) {
								}
								
								@Override
								public void onFinish(boolean isSuccess,HttpJsonDomain jsonDomain) {
									Runnable runnable=new Runnable() {
										
										@Override
										public void run() {
											ProgressHide();
											
											if (checkHttpResponseStatus(detailsCmd)) {
												Intent intent=new Intent(CarInfoDetailActivity.this, EditAgentCarActivity.class);
												try {
													intent.putExtra("carItemKey",(Serializable) detailsCmd.getBeanObject(BeanCarInfoDetails.class));
												} catch (Exception e) {
													e.printStackTrace();
												}
												startActivity(intent);
											}
										}
									};
									
									CarInfoDetailActivity.this.runOnUiThread(runnable);
								}
							});
							
							RequestParams params = URLManager.getDefaultParams();
							params.setUseJsonStreamer(true);
							params.put("userKey", SelfPersonInfo.PersonUserEO().getKey());
							// Sends the user's key and company key, plus the listing key as
							// supplyKey.
							params.put("companyKey",SelfPersonInfo.PersonUserEO().getCompanyKey());
							params.put("supplyKey", mcarItem.getKey());
							detailsCmd.postData(URLManager.getURL(URLManager.URL_InsertAgent), params);
						}
					});
					builder.create().show();
				}
			});
		}
	}
	
	/**
	 * Shares the listing through the share SDK, with the company display name as title and the
	 * auto type as text. The image is the company logo when the listing's company has a non-empty
	 * image URL, else the first listing photo, else null.
	 */
	private void showShare() {
		ShareSDK.initSDK(this);
		OnekeyShare oks = new OnekeyShare();
		// 关闭sso授权
		oks.disableSSOWhenAuthorize();

		// title标题，微信、QQ和QQ空间等平台使用
		oks.setTitle(mcarItem.getCompanyShow());
		// text是分享文本，所有平台都需要这个字段
		oks.setText(mcarItem.getAutoType());
		
		String imgUrl=null;
		if (mcarItem.getCompanyeo()!=null && TextUtils.isEmpty(mcarItem.getCompanyeo().getImgUrl())==false) {
			imgUrl=mcarItem.getCompanyeo().getImgUrl();
		}else if (mcarItem.getImgUrlList()!=null && mcarItem.getImgUrlList().size()>0) {
			imgUrl=mcarItem.getImgUrlList().get(0).getImgUrl();
		}
		
		// A null or malformed imgUrl makes the URL constructor throw. The exception is caught and
		// printed, and sharing continues with the same imgUrl.
		try {
			URL url = new URL(imgUrl);
			url.openConnection();
		} catch (Exception e) {
            System.out.println("没有");
		}
		
		oks.setImageUrl(imgUrl);

		// url在微信、微博，Facebook等平台中使用
        if (isDaiLi) {
        	// The share link is built by formatting the listing key into the agent or the normal
        	// share URL template, depending on the agent flag.
        	oks.setUrl(String.format(URLManager.getURL(URLManager.URL_WeiXinShareDaili), mcarItem.getKey()));
		}else {
			oks.setUrl(String.format(URLManager.getURL(URLManager.URL_WeiXinShare), mcarItem.getKey()));
		}

		// 启动分享GUI
		oks.show(this);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		// Stores the current listing so a recreated activity can rebuild its rows before any
		// network reply.
		outState.putSerializable("CarItemData", mcarItem);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		
		// Rebuilds rows only when a saved listing exists. Otherwise the data parsed from the
		// intent in onCreate remains.
		mcarItem = (BeanCarInfoDetails) savedInstanceState.getSerializable("CarItemData");
		
		if (mcarItem!=null) {
			createCellList();
		}
	}

	private AdapterView.OnItemClickListener listItemClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View view, int index,long arg3) {
			// The click position indexes cellList directly, matching the positions the adapter
			// renders.
			CellValue itemValue = cellList.get(index);
			if (itemValue.cellType==CellType.CarPhoto) {
				// Collects the URL of every photo in the list, not only the four thumbnails, and
				// opens them in the image pager.
				List<BeanImageItem> imageListSource = (List<BeanImageItem>) itemValue.cellValue;
				ArrayList<String> imageList = new ArrayList<String>();
				for (int i = 0; i < imageListSource.size(); i++) {
					imageList.add(imageListSource.get(i).getImgUrl());
				}
				
				Intent intent=new Intent(CarInfoDetailActivity.this, ImageViewPagerActivity.class);
				intent.putStringArrayListExtra("imageList", imageList);
				CarInfoDetailActivity.this.startActivity(intent);
			}
			//查看公司详情
			else if (itemValue.cellType==CellType.CarCompany) {
				// In agent mode the company row stands for the supplying company. When that
				// company already has a contact list it opens directly; otherwise the company is
				// loaded first.
				if (isDaiLi) {//代理车源点击公司跳过去
					Intent intent = new Intent(CarInfoDetailActivity.this,CompanyViewActivity.class);
					//加载公司数据
					BeanCompanyEO ceo=mcarItem.getSupplyCompanyeo();
					// Without a supplying company the tap does nothing.
					if (ceo==null) {
						return;
					}
					if (ceo.getBuserList()!=null) {//有联系人
						intent.putExtra("Key_CompanyView_CompanyEO", mcarItem.getSupplyCompanyeo());
						CarInfoDetailActivity.this.startActivity(intent);
					}else {//无联系人，先进行加载
						HttpJsonDomain dt=new HttpJsonDomain(CarInfoDetailActivity.this, new HttpJsonDomainListener() {
							
							@Override
							public void onProgress(long onProgress, long allProgress) {
							}
							
							@Override
							public void onFinish(boolean isSuccess, HttpJsonDomain jsonDomain) {
								// The company bean parsed from the reply becomes the extra, and
								// the company screen starts as soon as this load finishes.
								BeanCompanyEO c = jsonDomain.getBeanObject(BeanCompanyEO.class);
								intent.putExtra("Key_CompanyView_CompanyEO", c);
								CarInfoDetailActivity.this.startActivity(intent);
							}
						});
						
						RequestParams params = URLManager.getDefaultParams();
						params.setUseJsonStreamer(true);
						params.put("userKey", SelfPersonInfo.PersonUserEO().getKey());
						params.put("key", ceo.getKey());
						dt.postData(URLManager.getURL(URLManager.URL_LoadCompany), params);
					}
				}else {//车源
					Intent intent = new Intent(CarInfoDetailActivity.this,CompanyViewActivity.class);
					// For a normal listing, the listing's own company is handed to the company
					// screen as it stands.
					intent.putExtra("Key_CompanyView_CompanyEO", mcarItem.getCompanyeo());
					CarInfoDetailActivity.this.startActivity(intent);
				}
			}
			//自己公司车源标题点击，显示代理公司列表
			else if (itemValue.cellType==CellType.CarHeader) {
				// A header tap opens the list of agents only for an own-company listing outside
				// agent mode, the same case in which the header shows the agent count.
				if (checkIsSelfCompany() && isDaiLi==false) {
					Intent intent=new Intent(CarInfoDetailActivity.this, AgentListActivity.class);
					intent.putExtra("Key_CarInfo", mcarItem);
					startActivity(intent);
				}
			}
			//验车显示
			else if (itemValue.cellType==CellType.CarCheck) {
				// A tap on the inspection row has the same effect as the inspection button.
				showYanChe();
			}
		}
	};
	
	/**
	 * Maps each row kind to one of six view types, so a recycled view handed to getView always
	 * comes from the layout that row needs.
	 */
	private PinnedSectionListView.PinnedSectionListAdapter listAdpter = new PinnedSectionListView.PinnedSectionListAdapter() {
		private final static int TYPE_GROUP=1;
		private final static int TYPE_PHOTO=2;
		private final static int TYPE_SETTING=3;
		private final static int TYPE_CarHeader=4;
		private final static int TYPE_COMPANY=5;
		
		@Override
		public int getViewTypeCount() {
			// Types run from 0 for plain title-value rows to 5 for the company row, which makes
			// six in all.
			return 6;
		}

		@Override
		public int getItemViewType(int position) {
			// For example, CarMemo and CarSetting both map to 3, and CarZone or CarVIN fall
			// through to 0.
			return cellList.get(position).cellType==CellType.CarCompany?TYPE_COMPANY:
				cellList.get(position).cellType==CellType.CarHeader?TYPE_CarHeader:
					cellList.get(position).cellType==CellType.CarMemo||cellList.get(position).cellType==CellType.CarSetting?TYPE_SETTING:
					cellList.get(position).cellType==CellType.CarPhoto?TYPE_PHOTO:
					cellList.get(position).cellType==CellType.Group?TYPE_GROUP:0;
		}

		@Override
		public int getCount() {
			return cellList.size();
		}

		@Override
		public Object getItem(int position) {
			// No item object is provided; the click listener reads cellList itself instead of
			// calling getItem.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup arg2) {
			// A layout is inflated only when there is no recycled view. Because view types
			// separate the layouts, a recycled view already has the right one.
			CellValue cellValue = cellList.get(position);
			if (convertView==null) {
				if (cellList.get(position).cellType==CellType.CarCompany) {
					convertView = mInflater.inflate(R.layout.layout_cell_companyinfo, null);
				}else if (cellList.get(position).cellType==CellType.CarHeader) {
					convertView = mInflater.inflate(R.layout.layout_cell_carinfo_header, null);
				}else if (cellList.get(position).cellType==CellType.CarMemo||cellList.get(position).cellType==CellType.CarSetting) {
					convertView = mInflater.inflate(R.layout.layout_cell_titledetail, null);
				}else if (cellValue.cellType==CellType.CarPhoto) {
					convertView=mInflater.inflate(R.layout.layout_cell_titleimages, null);
				}else {
					if (cellValue.cellType==CellType.Group) {
						convertView = mInflater.inflate(R.layout.layout_cell_group, null);
					}else {
						convertView=mInflater.inflate(R.layout.layout_cell_titlevalue, null);
					}
				}
			}
			
			// For the company row, agent mode shows the supplying company, or blank text and the
			// default logo when it is missing. Otherwise it shows the listing's company, falling
			// back to the signed-in user's company for the logo and address.
			if (cellList.get(position).cellType==CellType.CarCompany) {
				ImageView imageViewMore=(ImageView) convertView.findViewById(R.id.imageViewMore);
				imageViewMore.setVisibility(View.VISIBLE);
				
				ImageView imageView=(ImageView)convertView.findViewById(R.id.imageView);
				TextView textViewTitle=(TextView)convertView.findViewById(R.id.textViewTitle);
				TextView textViewDetails=(TextView)convertView.findViewById(R.id.textViewDetails);
				if (isDaiLi) {//代理
					if (mcarItem.getSupplyCompanyeo()!=null) {
						ImageLoader.getInstance().displayImage(mcarItem.getSupplyCompanyeo().getImgUrl(), imageView, CarInfoDetailActivity.this.getDefaultImageOptions(R.drawable.defaultpersonlogo));
						textViewDetails.setText(mcarItem.getSupplyCompanyeo().getAddress());
						textViewTitle.setText(mcarItem.getSupplyCompanyeo().getCnName());
					}else {
						imageView.setImageResource(R.drawable.defaultpersonlogo);
						textViewDetails.setText("");
						textViewTitle.setText("");
					}
				}else {//车源
					if (mcarItem.getCompanyeo()!=null) {
						ImageLoader.getInstance().displayImage(mcarItem.getCompanyeo().getImgUrl(), imageView, CarInfoDetailActivity.this.getDefaultImageOptions(R.drawable.defaultpersonlogo));
						textViewDetails.setText(mcarItem.getCompanyeo().getAddress());
					}else {
						ImageLoader.getInstance().displayImage(SelfPersonInfo.PersonUserEO().getCompanyeo().getImgUrl(), imageView, CarInfoDetailActivity.this.getDefaultImageOptions(R.drawable.defaultpersonlogo));
						textViewDetails.setText(SelfPersonInfo.PersonUserEO().getCompanyeo().getAddress());
					}
					textViewTitle.setText(mcarItem.getCompanyShow());
				}
			}else if (cellList.get(position).cellType==CellType.CarHeader) {
				TextView textViewTitle=(TextView)convertView.findViewById(R.id.textViewTitle);
				textViewTitle.setText(mcarItem.getAutoType());
				
				TextView textViewPrice=(TextView)convertView.findViewById(R.id.textViewPrice);
				TextView textViewPriceRemark=(TextView)convertView.findViewById(R.id.textViewPriceRemark);
				// The price is shown with the unit resource string appended, and the price remark
				// goes in its own view.
				textViewPrice.setText(new StringBuilder(String.valueOf(mcarItem.getPrice())).append(CarInfoDetailActivity.this.getResources().getString(R.string.price_unit_text)).toString());
				textViewPriceRemark.setText(mcarItem.getPriceRemark());
				
				TextView textViewTime=(TextView)convertView.findViewById(R.id.textViewTime);
				// The operation time is turned into a friendly date string by CommonBase.
				textViewTime.setText(CommonBase.getFriendlyDateString(mcarItem.getOperTime()));
				
				ImageView imageViewMore=(ImageView) convertView.findViewById(R.id.imageViewMore);
				imageViewMore.setVisibility(View.INVISIBLE);
				TextView textViewDailiNum=(TextView)convertView.findViewById(R.id.textViewDailiNum);
				// The agent count badge appears only for the own company's listing outside agent
				// mode.
				if (isDaiLi||checkIsSelfCompany()==false) {//角标数量
					textViewDailiNum.setText("");
				}else {//设置下代理数量
					// The badge text is a resource label followed by the agent count. span1 colors
					// the characters at indexes 0 to 2, and span2 colors from index 4 to the end,
					// where the count sits.
					String strDailiValue = new StringBuilder(String.valueOf(CarInfoDetailActivity.this.getResources().getString(R.string.carmanager_dailinum_title))).append(mcarItem.getAgentCount()).toString();
					SpannableStringBuilder builder = new SpannableStringBuilder(strDailiValue);
					ForegroundColorSpan span1 = new ForegroundColorSpan(CarInfoDetailActivity.this.getResources().getColor(R.color.celldetailtextcolor));
					builder.setSpan(span1, 0, 3, Spannable.SPAN_INCLUSIVE_INCLUSIVE);  
					ForegroundColorSpan span2 = new ForegroundColorSpan(CarInfoDetailActivity.this.getResources().getColor(R.color.navbartextcolor));
					builder.setSpan(span2, 4, strDailiValue.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);  
					//textView显示  
					textViewDailiNum.setText(builder);
				}
				
			}
			else if (cellValue.cellType==CellType.CarPhoto) {
				ImageView imageViewMore=(ImageView) convertView.findViewById(R.id.imageViewMore);
				imageViewMore.setVisibility(View.VISIBLE);
				
				TextView textViewTitle=(TextView)convertView.findViewById(R.id.textViewTitle);
				
				// A title of 0 means no resource; it is blanked here because setText with resource
				// id 0 would fail to resolve.
				if (cellValue.cellTitle==0) {
					textViewTitle.setText("");
				}else {
					textViewTitle.setText(cellValue.cellTitle);
				}
				
				ImageView imageView1=(ImageView)convertView.findViewById(R.id.imageView1);
				ImageView imageView2=(ImageView)convertView.findViewById(R.id.imageView2);
				ImageView imageView3=(ImageView)convertView.findViewById(R.id.imageView3);
				ImageView imageView4=(ImageView)convertView.findViewById(R.id.imageView4);
				// All four thumbnails are hidden first, because a recycled view may still show
				// another listing's photos. Up to four are then shown; for example, a six-photo
				// list shows thumbnails 1 to 4.
				imageView1.setVisibility(View.GONE);
				imageView2.setVisibility(View.GONE);
				imageView3.setVisibility(View.GONE);
				imageView4.setVisibility(View.GONE);
				if (cellValue.cellValue!=null) {
					List<BeanImageItem> imageList = (List<BeanImageItem>) cellValue.cellValue;
					if (imageList.size()>=1) {
						imageView1.setVisibility(View.VISIBLE);
						ImageLoader.getInstance().displayImage(imageList.get(0).getImgUrl(), imageView1, CarInfoDetailActivity.this.getDefaultImageOptions(R.drawable.defaultpersonlogo));
					}
					if (imageList.size()>=2) {
						imageView2.setVisibility(View.VISIBLE);
						ImageLoader.getInstance().displayImage(imageList.get(1).getImgUrl(), imageView2, CarInfoDetailActivity.this.getDefaultImageOptions(R.drawable.defaultpersonlogo));
					}
					if (imageList.size()>=3) {
						imageView3.setVisibility(View.VISIBLE);
						ImageLoader.getInstance().displayImage(imageList.get(2).getImgUrl(), imageView3, CarInfoDetailActivity.this.getDefaultImageOptions(R.drawable.defaultpersonlogo));
					}
					if (imageList.size()>=4) {
						imageView4.setVisibility(View.VISIBLE);
						ImageLoader.getInstance().displayImage(imageList.get(3).getImgUrl(), imageView4, CarInfoDetailActivity.this.getDefaultImageOptions(R.drawable.defaultpersonlogo));
					}
				}
				
			}else if (cellList.get(position).cellType==CellType.CarCheck) {
				// The inspection row uses the title-value layout with a red title and blank
				// details.
				TextView textViewTitle=(TextView)convertView.findViewById(R.id.textViewTitle);
				textViewTitle.setText(cellValue.cellTitle);
				textViewTitle.setTextColor(getResources().getColor(R.color.red));
				TextView textViewDetails=(TextView)convertView.findViewById(R.id.textViewDetails);
				textViewDetails.setText("");
			}
			else {
				TextView textViewTitle=(TextView)convertView.findViewById(R.id.textViewTitle);
				
				if (cellValue.cellTitle==0) {
					textViewTitle.setText("");
				}else {
					textViewTitle.setText(cellValue.cellTitle);
				}
				
				// Group rows get only a title. Other rows get their details and a hidden
				// more-arrow, and rows other than memo and setting also hide the state text and
				// icon of the title-value layout.
				if (cellValue.cellType!=CellType.Group) {
					if (cellList.get(position).cellType!=CellType.CarMemo&&cellList.get(position).cellType!=CellType.CarSetting) {
						TextView textViewTip=(TextView)convertView.findViewById(R.id.textViewState);
						textViewTip.setVisibility(View.GONE);
						ImageView imageView=(ImageView)convertView.findViewById(R.id.imageView);
						imageView.setVisibility(View.GONE);
					}
					TextView textViewDetails=(TextView)convertView.findViewById(R.id.textViewDetails);
					if (cellValue.cellValue==null) {
						textViewDetails.setText("");
					}else {
						// For the rows that reach here, cellValue holds the String built in
						// createCellList.
						textViewDetails.setText(cellValue.cellValue.toString());
					}
					
					ImageView imageViewMore=(ImageView) convertView.findViewById(R.id.imageViewMore);
					imageViewMore.setVisibility(View.INVISIBLE);
				}
			}
			return convertView;
		}
	};
	
	public static String encodeBase64File(String path) throws Exception {
		String pathFile=path.replaceFirst("file://", "");
        File  file = new File(pathFile);
        FileInputStream inputFile = new FileInputStream(file);
        byte[] buffer = new byte[(int)file.length()];
        inputFile.read(buffer);
        inputFile.close();
        return Base64.encodeToString(buffer,Base64.DEFAULT);
    }

	public void showFavorites(){
		// While another action request is still loading, a tap is ignored, so detailsCmd is not
		// replaced mid-request.
		if (detailsCmd!=null && detailsCmd.IsLoading()) {
			return;
		}
		
		CustomDialog.Builder builder = new CustomDialog.Builder(CarInfoDetailActivity.this);
		builder.setTitle(R.string.dialog_title_tip);
		if (mcarItem.getStatusFavorite()==0) {
			builder.setMessage(R.string.dialog_message_favoritestip);
		}else {
			builder.setMessage(R.string.dialog_message_deletefavoritestip);
		}
		
		builder.setPositiveButton(R.string.dialog_button_cancel, null);
		builder.setNegativeButton(R.string.dialog_button_ok,new android.content.DialogInterface.OnClickListener() {
			
			public void onClick(DialogInterface dialog, int which) {
				ProgressShow(R.string.baseform_progress_waittip);
				detailsCmd = new HttpJsonDomain(CarInfoDetailActivity.this, new HttpJsonDomainListener() {
					
					@Override
					public void onProgress(long onProgress,long allProgress) {
					}
					
					@Override
					public void onFinish(boolean isSuccess,HttpJsonDomain jsonDomain) {
						Runnable runnable=new Runnable() {
							
							@Override
							public void run() {
								ProgressHide();
								
								if (checkHttpResponseStatus(detailsCmd)) {
									CustomDialog.Builder builder = new CustomDialog.Builder(CarInfoDetailActivity.this);
									builder.setTitle(R.string.dialog_title_tip);
									// On success the local favorite status is flipped so the next
									// tap sends the opposite request. The auto refresh below then
									// reloads the listing, and its rebuild resets the right button
									// text from the reloaded status.
									if (mcarItem.getStatusFavorite()==0) {
										mcarItem.setStatusFavorite(1);
										builder.setMessage(R.string.dialog_message_favoritessuccess);
									}else {
										mcarItem.setStatusFavorite(0);
										builder.setMessage(R.string.dialog_message_deletefavoritessuccess);
									}
									builder.setNegativeButton(R.string.dialog_button_okknow, null);
									builder.create().show();
									
									postAutoRefresh();
								}
							}
						};
						
						CarInfoDetailActivity.this.runOnUiThread(runnable);
					}
				});
				
				RequestParams params = URLManager.getDefaultParams();
				params.setUseJsonStreamer(true);
				params.put("userKey", SelfPersonInfo.PersonUserEO().getKey());
				params.put("supplyKey", mcarItem.getKey());
				
				// The endpoint is chosen from the status at confirm time, before the callback
				// flips it.
				if (mcarItem.getStatusFavorite()==0) {//添加收藏
					detailsCmd.postData(URLManager.getURL(URLManager.URL_InsertFavoriteSupply), params);
				}else {//取消收藏
					detailsCmd.postData(URLManager.getURL(URLManager.URL_DelectFavoriteSupplybysupplyuserkey), params);
				}
			}
		});
		builder.create().show();
	}
	
	public void showYanChe(){
		// Status 1 opens the report in a web view. The report key is supplyKey in agent mode and
		// the listing key otherwise. Execution then continues, but the request branch below acts
		// only for status 0.
		if (mcarItem.getStatusCheck()==1) {//已验车，查看报告
			Intent intent = new Intent(this,WebViewActivity.class);
			intent.putExtra("Key_FormTitle", mcarItem.getAutoType());
			String url;
			if (isDaiLi) {
				// URL_CheckView is used as a format template, and the result is then passed
				// through getURL.
				url=String.format(URLManager.URL_CheckView, mcarItem.getSupplyKey());
			}else {
				url=String.format(URLManager.URL_CheckView, mcarItem.getKey());
			}
			intent.putExtra("Key_LoadUrl", URLManager.getURL(url));
			startActivity(intent);
		}
		
		// While another action request is loading, no inspection application is offered.
		if (detailsCmd!=null && detailsCmd.IsLoading()) {
			return;
		}
		
		// Only status 0 offers to apply for an inspection. The request sends the user key and the
		// listing key as supplyKey.
		if (mcarItem.getStatusCheck()==0) {//验车
			CustomEditDialog.Builder builder=new CustomEditDialog.Builder(this);
			builder.setTitle(R.string.carinfo_message_yanchetip);
			builder.setPositiveButton(R.string.dialog_button_cancel, null);
			builder.setNegativeButton(R.string.dialog_button_ok,new CustomEditListener() {
				
				public void onClick(Dialog dialog, int which,String resultText) {
					ProgressShow(R.string.baseform_progress_waittip);
					detailsCmd = new HttpJsonDomain(CarInfoDetailActivity.this, new HttpJsonDomainListener() {
						
						@Override
						public void onProgress(long onProgress,long allProgress) {
						}
						
						@Override
						public void onFinish(boolean isSuccess,HttpJsonDomain jsonDomain) {
							Runnable runnable=new Runnable() {
								
								@Override
								public void run() {
									ProgressHide();
									
									if (checkHttpResponseStatus(detailsCmd)) {
										CustomDialog.Builder builder = new CustomDialog.Builder(CarInfoDetailActivity.this);
										builder.setTitle(R.string.dialog_title_tip);
										builder.setMessage(R.string.carinfo_message_yanchesuccess);
										builder.setNegativeButton(R.string.dialog_button_okknow, null);
										builder.create().show();
										
										// Reloads the listing so the inspection label and row
										// follow the new status.
										postAutoRefresh();
									}
								}
							};
							
							CarInfoDetailActivity.this.runOnUiThread(runnable);
						}
					});
					
					RequestParams params = URLManager.getDefaultParams();
					params.setUseJsonStreamer(true);
					params.put("userKey", SelfPersonInfo.PersonUserEO().getKey());
					params.put("supplyKey", mcarItem.getKey());
					detailsCmd.postData(URLManager.getURL(URLManager.URL_ApplyAutoCheck), params);
				}
			});
			builder.create().show();
		}
	}
	
	//自动刷新数据
	private void postAutoRefresh(){
		// Same deferred refresh as onResume. It reloads through searchHttpData, and
		// refreshHttpData then rebuilds rows and buttons from the reply.
		pullFrame.post(new Runnable() {
	        public void run() {
				pullFrame.autoRefresh();
	        }
		});
	}
}
