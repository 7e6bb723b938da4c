/*
 * Shows one agent car listing as a sectioned list and lets the user edit, share, delete or request
 * an inspection for it. onCreate reads two car keys from the launching intent and wires the two
 * tab labels and the list. onResume then calls searchHttpData, which posts the "not edited" or the
 * "edited" load request depending on which tab flag is set. The shared details request calls back
 * into refreshHttpData on the UI thread, which parses mcarItem and rebuilds cellList through
 * createCellList, and the anonymous adapter then draws each CellValue by its CellType. The
 * favorite, inspection and delete requests all share the detailsCmd field; favorite and inspection
 * refresh the pull frame on success, while delete finishes the screen with RESULT_OK.
 */
package com.briririx.takeauto.app.me;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fendatra.midlibrary.CommonBase;
import cn.fendatra.midlibrary.http.HttpJsonDomain;
import cn.fendatra.midlibrary.http.HttpJsonDomainListener;
import cn.fendatra.midlibrary.widget.listview.PinnedSectionListView;
import cn.fendatra.midlibrary.widget.listview.PinnedSectionListView.PinnedSectionListAdapter;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.briririx.takeauto.R;
import com.briririx.takeauto.app.main.BaseFormActivity;
import com.briririx.takeauto.app.others.WebViewActivity;
import com.briririx.takeauto.bean.BeanCarInfoDetails;
import com.briririx.takeauto.bean.BeanImageItem;
import com.briririx.takeauto.bean.BeanUserEO;
import com.briririx.takeauto.database.DBManager;
import com.briririx.takeauto.dialog.widget.InputDialog;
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
import java.io.Serializable;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Activity that relies on helpers inherited from BaseFormActivity, such as the title bar setters,
 * pullFrame, the progress dialog and checkHttpResponseStatus.
 */
public class MyAgentDetailsActivity extends BaseFormActivity {

	
	/**
	 * Intent extra holding the car key that the "not edited" tab loads with.
	 */
	public final static String Key_JsonKey 				= "jsonKey";
	/**
	 * Intent extra holding the agent car key that the "edited" tab loads with; edit and delete
	 * also use it.
	 */
	public final static String Key_AgentJsonKey		    = "gent_jsonKey";
	 
	/**
	 * Kind of each list row; getItemViewType and getView pick a view type and layout from it, and
	 * any kind without its own case falls back to view type 0 and the plain title/value layout.
	 */
	private static enum CellType
	{
		CarHeader,
		CarZone,
		CarColor,
		CarType,
		CarVIM,
		CarProcedures,
		CarArrivalTime,
		CarSetting,
		CarMemo,
		CarPhoto,
		CarCompany,
		CarUser,
		CarCheck,
		CarLocation,
		Group
	}
	
	
	/**
	 * One list row: cellTitle is a string resource id, where 0 means a blank title, and cellValue
	 * holds a display String, the image list or the location object, depending on cellType.
	 */
	private class CellValue implements Serializable{
		private static final long serialVersionUID = 1L;
		public CellType cellType;
		public int		cellTitle;
		public Object	cellValue;
		public int		inputType;
		public boolean	isVisible;
		
		/**
		 * Every constructor leaves isVisible true and inputType plain text; the others only add
		 * the type, title and value.
		 */
		public CellValue() {
			this.isVisible = true;
			this.inputType = InputType.TYPE_CLASS_TEXT;
		}
		
		public CellValue(CellType cellType) {
			this.cellType 	= cellType;
			this.isVisible 	= true;
			this.inputType 	= InputType.TYPE_CLASS_TEXT;
		}
		
		public CellValue(CellType cellType, int cellTitle) {
			this.cellType 	= cellType;
			this.cellTitle 	= cellTitle;
			this.isVisible 	= true;
			this.inputType 	= InputType.TYPE_CLASS_TEXT;
		}
		
		public CellValue(CellType cellType, int cellTitle, Object cellValue) {
			this.cellType 	= cellType;
			this.cellTitle 	= cellTitle;
			this.cellValue 	= cellValue;
			this.isVisible 	= true;
			this.inputType 	= InputType.TYPE_CLASS_TEXT;
		}
	}
	

	private Context 			mContext;
	private LayoutInflater 		mInflater;
	/**
	 * The adapter reads this field directly, so createCellList can swap in a new list and then
	 * call notifyDataSetChanged.
	 */
	private List<CellValue>		cellList = new ArrayList<CellValue>();
	private PinnedSectionListView 			listView;

	/**
	 * Replaced on each successful load, written to the saved instance state and read back after a
	 * restore.
	 */
	private BeanCarInfoDetails 	mcarItem;						//汽车信息数据
	private HttpJsonDomain		details;						//数据请求
	/**
	 * Shared by the favorite, inspection and delete requests; showFavorites and showYanChe return
	 * early while it is still loading, so only one of those two runs at a time.
	 */
	private HttpJsonDomain		detailsCmd;
	private String 				autoKey;						//未编辑时加载详情使用的车辆Key
	private String				agent_autoKey;					//代理的车辆Key，已编辑时加载详情、编辑及删除使用
	
	/**
	 * Bottom action buttons; createCellList sets their labels and click listeners after each load.
	 */
	private Button				buttonImage1,buttonImage2,buttonImage3,buttonImage4;
	/**
	 * These three seller fields are only set by a "not edited" load whose seller object is not
	 * null, and they keep their values when the user switches tabs, so the user row can show them
	 * on the "edited" tab too.
	 */
	private String				companyName;			//卖家公司名字
	private String				peopleName;				//卖家姓名
	private String				companyImageUrl;		//卖家头像url
	/**
	 * 我的代理界面的 已编辑和未编辑
	 */
	private TextView agent_not_edited,agent_edited;
	/**
	 * Tab flags: onCreate sets the "not edited" flag, and each tab click sets one flag and clears
	 * the other, so searchHttpData sends exactly one request.
	 */
	private boolean isShowNotEdited=false;
	private boolean isShowEdited=false;
	/**
	 * Text colour of the selected tab label, read from resources in onCreate; the other label is
	 * drawn black.
	 */
	int selectedTextColor = 0;
	/**
	 * Seller user key from the last "not edited" load; a user row click prefers it over the car's
	 * own user key.
	 */
	private String userKey;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_agent_details);
		Util.MyLog("Activity_Name", "-----------------CarInfoDetailActivity----------------",true);
		mContext = this;
		mInflater = LayoutInflater.from(this);
		// The launching intent must carry extras; a key that is missing comes back null and is
		// then sent as is.
		autoKey = getIntent().getExtras().getString(Key_JsonKey);
		agent_autoKey = getIntent().getExtras().getString(Key_AgentJsonKey);
		agent_not_edited = (TextView) findViewById(R.id.agent_not_edited);
		agent_edited = (TextView) findViewById(R.id.agent_edited);
		// The screen opens on the "not edited" tab, and onResume makes the first request for it.
		isShowNotEdited = true;
		selectedTextColor = getResources().getColor(R.color.headwhite);
		agent_not_edited.setTextColor(selectedTextColor);
		agent_edited.setTextColor(Color.BLACK);
		setFormTitle(R.string.carmanager_carinfo_formtitle);
		setLeftButtonVisible(View.VISIBLE);
		setLeftButtonOnDefaultClickListen();
		setRightButtonVisible(View.INVISIBLE);
		// Listener for the load request; it ignores the success flag and posts refreshHttpData to
		// the UI thread, because that method checks the status itself and touches views.
		details = new HttpJsonDomain(this,new HttpJsonDomainListener() {
			
			@Override
			public void onProgress(long bytesWritten,long totalSize) {
			}
			
			@Override
			public void onFinish(boolean success,HttpJsonDomain domain) {
				Runnable runnable = new Runnable() {
					@Override
					public void run() {
						refreshHttpData();
					}
				};
				runOnUiThread(runnable);
			}
		});
		
		setIsPullEnabled(false);
		setInitPullHeaderView();
		
		// The list is reset before the adapter is attached, so the first layout pass sees zero
		// rows.
		cellList = new ArrayList<CellValue>();
		listView = (PinnedSectionListView) findViewById(R.id.listView);
		listView.setCacheColorHint(Color.TRANSPARENT);
		listView.setDivider(new ColorDrawable(getResources().getColor(R.color.listviewdividercolor)));
		listView.setDividerHeight(1);
		listView.setSelector(R.drawable.selector_listview_style);
		listView.setOnItemClickListener(listItemClick);
		// The adapter and click listener are fields, so they exist before onCreate reaches these
		// lines.
		listView.setAdapter(listAdpter);
		
		buttonImage1 = (Button) findViewById(R.id.buttonImage1);
		buttonImage2 = (Button) findViewById(R.id.buttonImage2);
		buttonImage3 = (Button) findViewById(R.id.buttonImage3);
		buttonImage4 = (Button) findViewById(R.id.buttonImage4);
		
		findViewById(R.id.layoutButtonRoot).setVisibility(View.VISIBLE);
		// A click on the tab that is already selected does nothing; switching tabs swaps the label
		// colours and the flags, then reloads for the new tab.
		agent_not_edited.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(isShowEdited){
					agent_not_edited.setTextColor(selectedTextColor);
					agent_edited.setTextColor(Color.BLACK);
					isShowEdited =false;
					isShowNotEdited = true;
					searchHttpData(true);
				}
				
			}
		});
		agent_edited.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(isShowNotEdited){
					agent_not_edited.setTextColor(Color.BLACK);
					agent_edited.setTextColor(selectedTextColor);
					isShowEdited = true;
					isShowNotEdited =false;
					searchHttpData(true);
				}
			}
		});
	}
	
	/**
	 * Loads on every resume, so a return from the edit screen shows fresh data.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		searchHttpData(true);
	}
	
	/**
	 * The edited tab posts URL_LoadAgent2 with the agent car key and the not-edited tab posts
	 * URL_LoadAll with the plain car key, both with the current user's key; isFirst is not read.
	 */
	@Override
	protected void searchHttpData(boolean isFirst) {
		RequestParams params = URLManager.getDefaultParams();
		params.setUseJsonStreamer(true);
		if(isShowEdited){
		params.put("userKey", SelfPersonInfo.PersonUserEO().getKey());
		params.put("key", agent_autoKey);
		details.postData(URLManager.getURL(URLManager.URL_LoadAgent2), params);
		}else if(isShowNotEdited){
			params.put("userKey", SelfPersonInfo.PersonUserEO().getKey());
			params.put("key", autoKey);
			details.postData(URLManager.getURL(URLManager.URL_LoadAll), params);
		}
	}
	
	/**
	 * On a failed status check this leaves mcarItem and the current rows unchanged.
	 */
	@Override
	protected void refreshHttpData() {
		super.refreshHttpData();
		if(this.checkHttpResponseStatus(details)) {
			mcarItem=null;
			mcarItem = (BeanCarInfoDetails)details.getBeanObject(BeanCarInfoDetails.class);
			// Seller name, company and picture come only from the "not edited" response.
			if (isShowNotEdited && mcarItem.getBusereo() != null) {
				companyImageUrl = mcarItem.getBusereo().getImgUrl();
				peopleName = mcarItem.getBusereo().getCnName();
				companyName = mcarItem.getCompanyShow();
				userKey = mcarItem.getUserKey();
			}
			// Stores each user of the car's company through DBManager; any exception, for example
			// from a null company object, is dropped so the list is still built.
			try {
				for(int i = 0;i < mcarItem.getCompanyeo().getBuserList().size();i++)
					DBManager.saveUserData((BeanUserEO) mcarItem.getCompanyeo().getBuserList().get(i));
			} catch(Exception e) {
			}
			createCellList();
		}
	}
	
	/**
	 * Both tab branches add the same rows in the same order: header, group, then each optional row
	 * only when its value is present, then group and the user row. For example, a car with only a
	 * zone and a VIN, inspection status 0 and no photos or location gives six rows: Header, Group,
	 * CarZone, CarVIM, Group, CarUser.
	 */
	private void createCellList() {
		if(mcarItem != null) {
			cellList = new ArrayList<CellValue>();
			if (isShowEdited) {
				cellList.add(new CellValue(CellType.CarHeader));
				cellList.add(new CellValue(CellType.Group));
				if(!TextUtils.isEmpty(mcarItem.getZoneShow()))
					cellList.add(new CellValue(CellType.CarZone,R.string.releasenewcar_carzone_title,mcarItem.getZoneShow()));
				// The inspection row carries only a title; its click opens the inspection view.
				if(mcarItem.getStatusCheck() == 1)
					cellList.add(new CellValue(CellType.CarCheck,R.string.releasenewcar_carcheck_title));
				if( !TextUtils.isEmpty(mcarItem.getColor1()) || !TextUtils.isEmpty(mcarItem.getColor2())) {
					CellValue cellValue = new CellValue(CellType.CarColor,R.string.releasenewcar_carcolor_title);
					// Both colours are joined with a slash whether or not each is set, so "Red"
					// and "" give "Red/".
					cellValue.cellValue = mcarItem.getColor1() + "/" + mcarItem.getColor2();
					cellList.add(cellValue);
				}
				if( !TextUtils.isEmpty(mcarItem.getSupplyTypeShow())) {
					CellValue cellValue = new CellValue(CellType.CarType,R.string.releasenewcar_cartype_title);
					// Appends one of two suffix strings: type 0 picks the xianche title and any
					// other type picks the qihuo title.
					cellValue.cellValue =mcarItem.getSupplyTypeShow() + (mcarItem.getType() == 0 ? getResources().getString(R.string.releasenewcar_cartype_xianchetitle) : getResources().getString(R.string.releasenewcar_cartype_qihuotitle)); 
					cellList.add(cellValue);
				}
				if( !TextUtils.isEmpty(mcarItem.getVin()))
					cellList.add(new CellValue(CellType.CarVIM,R.string.releasenewcar_carvim_title,mcarItem.getVin()));
				if( !TextUtils.isEmpty(mcarItem.getProce()))
					cellList.add(new CellValue(CellType.CarProcedures,R.string.releasenewcar_carprocedures_title,mcarItem.getProce()));
				
				// The arrival row always shows etaRemark; only its title changes, using the
				// arriveshoptime title when the supply type text equals either of the two literals
				// and the cararrivaltime title otherwise.
				if("国产".equals(mcarItem.getSupplyTypeShow())||"中规".equals(mcarItem.getSupplyTypeShow())){
					if( !TextUtils.isEmpty(mcarItem.getEtaRemark()))
				cellList.add(new CellValue(CellType.CarArrivalTime,R.string.releasenewcar_arriveshoptime_title,mcarItem.getEtaRemark()));
				}else{
					if( !TextUtils.isEmpty(mcarItem.getEtaRemark()))
				cellList.add(new CellValue(CellType.CarArrivalTime,R.string.releasenewcar_cararrivaltime_title,mcarItem.getEtaRemark()));
				}
				
				if( !TextUtils.isEmpty(mcarItem.getConf()))
					cellList.add(new CellValue(CellType.CarSetting,R.string.releasenewcar_carsetting_title,mcarItem.getConf()));
				if( !TextUtils.isEmpty(mcarItem.getRemark()))
					cellList.add(new CellValue(CellType.CarMemo,R.string.releasenewcar_carmemo_title,mcarItem.getRemark()));
			
				// Stores the whole image list; the row shows the first four images and a click
				// passes all of them to the pager.
				if( mcarItem.getImgUrlList() != null && mcarItem.getImgUrlList().size() > 0)
					cellList.add(new CellValue(CellType.CarPhoto,R.string.releasenewcar_carphoto_title,mcarItem.getImgUrlList()));
				//地址
				if( mcarItem.getLocation() != null)
					cellList.add(new CellValue(CellType.CarLocation,R.string.releasenewcar_carlocation_title,mcarItem.getLocation()));

				cellList.add(new CellValue(CellType.Group));
				cellList.add(new CellValue(CellType.CarUser));
				listAdpter.notifyDataSetChanged();
			} else {
				cellList.add(new CellValue(CellType.CarHeader));
				cellList.add(new CellValue(CellType.Group));
				if(!TextUtils.isEmpty(mcarItem.getZoneShow()))
					cellList.add(new CellValue(CellType.CarZone,R.string.releasenewcar_carzone_title,mcarItem.getZoneShow()));
				if(mcarItem.getStatusCheck() == 1)
					cellList.add(new CellValue(CellType.CarCheck,R.string.releasenewcar_carcheck_title));
				if( !TextUtils.isEmpty(mcarItem.getColor1()) || !TextUtils.isEmpty(mcarItem.getColor2())) {
					CellValue cellValue = new CellValue(CellType.CarColor,R.string.releasenewcar_carcolor_title);
					cellValue.cellValue = mcarItem.getColor1() + "/" + mcarItem.getColor2();
					cellList.add(cellValue);
				}
				if( !TextUtils.isEmpty(mcarItem.getSupplyTypeShow())) {
					CellValue cellValue = new CellValue(CellType.CarType,R.string.releasenewcar_cartype_title);
					cellValue.cellValue =mcarItem.getSupplyTypeShow() + (mcarItem.getType() == 0 ? getResources().getString(R.string.releasenewcar_cartype_xianchetitle) : getResources().getString(R.string.releasenewcar_cartype_qihuotitle)); 
					cellList.add(cellValue);
				}
				if( !TextUtils.isEmpty(mcarItem.getVin()))
					cellList.add(new CellValue(CellType.CarVIM,R.string.releasenewcar_carvim_title,mcarItem.getVin()));
				if( !TextUtils.isEmpty(mcarItem.getProce()))
					cellList.add(new CellValue(CellType.CarProcedures,R.string.releasenewcar_carprocedures_title,mcarItem.getProce()));

				if("国产".equals(mcarItem.getSupplyTypeShow())||"中规".equals(mcarItem.getSupplyTypeShow())){
    				if( !TextUtils.isEmpty(mcarItem.getEtaRemark()))
    			cellList.add(new CellValue(CellType.CarArrivalTime,R.string.releasenewcar_arriveshoptime_title,mcarItem.getEtaRemark()));
    			}else{
    				if( !TextUtils.isEmpty(mcarItem.getEtaRemark()))
    			cellList.add(new CellValue(CellType.CarArrivalTime,R.string.releasenewcar_cararrivaltime_title,mcarItem.getEtaRemark()));
    			}
				
				if( !TextUtils.isEmpty(mcarItem.getConf()))
					cellList.add(new CellValue(CellType.CarSetting,R.string.releasenewcar_carsetting_title,mcarItem.getConf()));
				if( !TextUtils.isEmpty(mcarItem.getRemark()))
					cellList.add(new CellValue(CellType.CarMemo,R.string.releasenewcar_carmemo_title,mcarItem.getRemark()));
				//图片
				if( mcarItem.getImgUrlList() != null && mcarItem.getImgUrlList().size() > 0)
					cellList.add(new CellValue(CellType.CarPhoto,R.string.releasenewcar_carphoto_title,mcarItem.getImgUrlList()));
				//地址
				if( mcarItem.getLocation() != null)
					cellList.add(new CellValue(CellType.CarLocation,R.string.releasenewcar_carlocation_title,mcarItem.getLocation()));

				cellList.add(new CellValue(CellType.Group));
				cellList.add(new CellValue(CellType.CarUser));
				listAdpter.notifyDataSetChanged();
			}
			
			// From here both tabs share the button setup; buttonImage4's label follows the
			// inspection status: 1 finished, 4 refused, 0 apply, and any other value, such as 2,
			// in progress.
			setRightButtonVisible(View.INVISIBLE);
			buttonImage1.setText(R.string.carinfo_button_edit_title);
			buttonImage2.setText(R.string.carinfo_button_share_title);
			buttonImage3.setText(R.string.carinfo_button_delete_title);
			switch (mcarItem.getStatusCheck()) {
			case 1:
				buttonImage4.setText(R.string.carinfo_button_yanche_finish_title);
				break;
			case 4:
				buttonImage4.setText(R.string.carinfo_button_yanche_refuse_title);
				break;
			case 0:
				buttonImage4.setText(R.string.carinfo_button_yanche_title);
				break;
			default:
				buttonImage4.setText(R.string.carinfo_button_yanche_doing_title);
				break;
			}
			// Listeners are set again on every rebuild, replacing the earlier ones, and each reads
			// mcarItem when clicked rather than when set.
			buttonImage1.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					int msg = R.string.carinfo_message_mycar_tip;
					// After the confirm dialog the edit screen gets the agent car key under
					// "jsonKey" and the whole car bean under "carItemKey".
					DialogTools.alertDialog(MyAgentDetailsActivity.this, msg, new OnClickListener(){
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(MyAgentDetailsActivity.this, EditMyAgentedActivity.class);
							intent.putExtra("jsonKey", agent_autoKey);
							intent.putExtra("carItemKey", mcarItem);
							startActivity(intent);
						}
					},null);
				} 
			});
			buttonImage2.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					//添加
					mcarItem.setCompanyeo(SelfPersonInfo.PersonUserEO().getCompanyeo());
					showShare();
				}
			});
			buttonImage3.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					deleteAgentAuto();
				}
			});
			buttonImage4.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					showYanChe();
				}
			});
		}
	}
	
	/**
	 * Builds a one-key share: the title is the company text, the text is the car type, the image
	 * is the company image if set, otherwise the first car photo, otherwise null, and the link is
	 * the share URL template filled with the car key.
	 */
	private void showShare() {
		 
		 ShareSDK.initSDK(this);
		OnekeyShare oks = new OnekeyShare();
		//关闭sso授权
		oks.disableSSOWhenAuthorize();
		// 标题
		oks.setTitle(mcarItem.getCompanyShow());
		// 分享文本
		oks.setText(mcarItem.getAutoType());
		String imgUrl = null;
		if (mcarItem.getCompanyeo() != null
				&& !TextUtils.isEmpty(mcarItem.getCompanyeo().getImgUrl())) {
			imgUrl = mcarItem.getCompanyeo().getImgUrl();
		} else if (mcarItem.getImgUrlList() != null
				&& mcarItem.getImgUrlList().size() > 0) {
			imgUrl = ((BeanImageItem) mcarItem.getImgUrlList().get(0)).getImgUrl();
		}
		String aa = imgUrl;

		// 图片地址无效时打印提示
		try {
			URL url = new URL(aa);
			url.openConnection();
		} catch (Exception e) {
			System.out.println("没有");
		}
		oks.setImageUrl(imgUrl);
		// 分享链接
		oks.setUrl(String.format(URLManager.getURL(URLManager.URL_WeiXinShareDaili), mcarItem.getKey()));
		oks.show(this);
	}

	/**
	 * Saves the loaded car so that onRestoreInstanceState can rebuild the rows before onResume
	 * starts a fresh load.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("CarItemData", mcarItem);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		mcarItem = (BeanCarInfoDetails) savedInstanceState.getSerializable("CarItemData");
		if( mcarItem != null)
			createCellList();
	}

	public static String encodeBase64File(String path) throws Exception {
		String pathFile = path.replaceFirst("file://", "");
		File file  = new File(pathFile);
		FileInputStream inputFile = new FileInputStream(file);
		byte[] buffer = new byte[(int) file.length()];
		inputFile.read(buffer);
		inputFile.close();
		return Base64.encodeToString(buffer,Base64.DEFAULT);
	}

	/**
	 * Asks the user to add or remove a favorite based on statusFavorite, then posts the matching
	 * request; on success it flips the local flag, shows the matching message and refreshes.
	 */
	public void showFavorites() {
		if( detailsCmd != null && detailsCmd.IsLoading())
			return;
		int msg = R.string.dialog_message_favoritestip;
		if(mcarItem.getStatusFavorite() != 0)
			msg = R.string.dialog_message_deletefavoritestip;
		DialogTools.alertDialog(this, msg, new OnClickListener() {
			@Override
			public void onClick(View v) {
				ProgressShow(R.string.baseform_progress_waittip);
				detailsCmd = new HttpJsonDomain(MyAgentDetailsActivity.this, new HttpJsonDomainListener() {
					
					@Override
					public void onProgress(long bytesWritten,long totalSize) {
					}
					
					@Override
					public void onFinish(boolean success,HttpJsonDomain domain) {
						Runnable runnable = new Runnable() {
							@Override
							public void run() {
								ProgressHide();
								if(checkHttpResponseStatus(detailsCmd)) {
									int msg = R.string.dialog_message_favoritessuccess;
									if(mcarItem.getStatusFavorite() == 0) {
										mcarItem.setStatusFavorite(1);
										msg = R.string.dialog_message_favoritessuccess;
									} else {
										mcarItem.setStatusFavorite(0);
										msg = R.string.dialog_message_deletefavoritessuccess;
									}
									DialogTools.alertDialog(MyAgentDetailsActivity.this, msg, null);
									postAutoRefresh();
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
				// The endpoint is chosen from the status at send time: 0 inserts the favorite, any
				// other value deletes it.
				if(mcarItem.getStatusFavorite() == 0)
					detailsCmd.postData(URLManager.getURL(URLManager.URL_InsertFavoriteSupply), params);	
				else
					detailsCmd.postData(URLManager.getURL(URLManager.URL_DelectFavoriteSupplybysupplyuserkey), params);	
			}
		},null);
		
	}

	/**
	 * Status 1 opens the inspection report in a web view, using the supply key in the URL; status
	 * 0 asks for a remark and posts an inspection request with the car key and that text; status 4
	 * or any other value does nothing here.
	 */
	public void showYanChe() {
		if (mcarItem.getStatusCheck() == 1) {
			Intent intent = new Intent(this, WebViewActivity.class);
			intent.putExtra("Key_FormTitle", mcarItem.getAutoType());
			intent.putExtra("Key_LoadUrl", URLManager.getURL(String.format(
					URLManager.URL_CheckView, mcarItem.getSupplyKey())));
			startActivity(intent);
		}

		// The loading guard comes after the web view branch, so the report still opens while
		// another request is running.
		if (detailsCmd != null && detailsCmd.IsLoading())
			return;

		if (mcarItem.getStatusCheck() == 0) {

			DialogTools.textDialog(this, -1, R.string.carinfo_message_yanchetip, null, new InputDialog.OnFinishListener() {
				@Override
				public void onFinish(View v, String text) {
					ProgressShow(R.string.baseform_progress_waittip);
					detailsCmd = new HttpJsonDomain(MyAgentDetailsActivity.this, new HttpJsonDomainListener() {

						@Override
						public void onProgress(long bytesWritten, long totalSize) {
						}

						@Override
						public void onFinish(boolean success, HttpJsonDomain domain) {
							Runnable runnable = new Runnable() {
								@Override
								public void run() {
									ProgressHide();
									if (checkHttpResponseStatus(detailsCmd)) {
										DialogTools.alertDialog(MyAgentDetailsActivity.this, R.string.carinfo_message_yanchesuccess, null);
										postAutoRefresh();
									}
								}
							};
							runOnUiThread(runnable);
						}
					});
					RequestParams params = URLManager.getDefaultParams();
					params.setUseJsonStreamer(true);
					params.put("supplyKey", mcarItem.getKey());
					params.put("remark", text);
					detailsCmd.postData(URLManager.getURL(URLManager.URL_ApplyAutoCheck), params);
				}
			});
		}
	}

	/**
	 * After a confirm dialog this posts URL_DeleteAgent with the agent car key; on success an OK
	 * dialog replaces the activity's intent with an empty one, returns it with RESULT_OK and
	 * finishes.
	 */
	private void deleteAgentAuto() {
		int msg = R.string.carinfo_message_deletedailitip;
		DialogTools.alertDialog(this, msg, new OnClickListener() {
			@Override
			public void onClick(View v) {
				ProgressShow(R.string.baseform_progress_waittip);
				detailsCmd = new HttpJsonDomain(MyAgentDetailsActivity.this, new HttpJsonDomainListener() {
					
					@Override
					public void onProgress(long bytesWritten,long totalSize) {
					}
					
					@Override
					public void onFinish(boolean success,HttpJsonDomain domain) {
						Runnable runnable = new Runnable() {
							@Override
							public void run() {
								ProgressHide();
								if(checkHttpResponseStatus(detailsCmd)) {
									DialogTools.alertDialog(MyAgentDetailsActivity.this, R.string.dialog_message_deletesuccess, new OnClickListener(){
										@Override
										public void onClick(View v) {
											Intent intent = new Intent();
											setIntent(intent);
											setResult(RESULT_OK, intent);
											finish();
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
				params.put("key", agent_autoKey);
				detailsCmd.postData(URLManager.getURL(URLManager.URL_DeleteAgent), params);	
			}
		},null);
	}
	
	/**
	 * Posts to pullFrame's message queue, so autoRefresh runs after the current dialog and UI work
	 * finish.
	 */
	private void postAutoRefresh() {
		pullFrame.post(new Runnable() {
			@Override
			public void run() {
				pullFrame.autoRefresh();
			}
		});
	}
	
	/**
	 * The position indexes cellList directly, so rows and positions must stay one-to-one.
	 */
	private OnItemClickListener listItemClick = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
			CellValue curCellValue = cellList.get(position);
			// Photo rows collect every image URL, in order, into the "imageList" extra for the
			// pager.
			if(curCellValue.cellType == CellType.CarPhoto) {
				 @SuppressWarnings("unchecked")
					List<BeanImageItem> imageListSource = (List<BeanImageItem>)curCellValue.cellValue;
					ArrayList<String> imageList = new ArrayList<String>();
					for(int i = 0;i < imageListSource.size(); i++) {
						imageList.add(imageListSource.get(i).getImgUrl());
					}
					
				Intent intent = new Intent(MyAgentDetailsActivity.this,ImageViewPagerActivity.class);
				intent.putStringArrayListExtra("imageList", imageList);
				startActivity(intent);
			}else if(curCellValue.cellType == CellType.CarCompany) {
				if (mcarItem.getSupplyCompanyeo() != null) {
					Intent intent = new Intent(MyAgentDetailsActivity.this,CompanyMainActivity.class);
					intent.putExtra("companyKey",mcarItem.getSupplyCompanyeo().getKey());
					intent.putExtra("userKey",mcarItem.getUserKey());
					intent.putExtra("Key_CompanyBeanKey", mcarItem);
					startActivity(intent);
				}
			}else if(curCellValue.cellType == CellType.CarUser) {
				if(!TextUtils.isEmpty(userKey)){
					Intent intent = new Intent(mContext, ShowPersonInfoActivity.class);
					intent.putExtra("Key_UserKey", userKey);
					startActivity(intent);
				}else{
					Intent intent = new Intent(mContext, ShowPersonInfoActivity.class);
					intent.putExtra("Key_UserKey", mcarItem.getUserKey());
					startActivity(intent);
				}
			}else if (curCellValue.cellType == CellType.CarCheck) {
				showYanChe();
			}
		}
	};

   /**
    * View types: Header 4, Photo 2, Setting and Memo 3, Group 1, Company and User 5, Check 6, and
    * 0 for everything else. getViewTypeCount must stay above the largest of these, so a new type
    * also means raising 7, and getView must pick layouts to match.
    */
   private PinnedSectionListAdapter listAdpter = new PinnedSectionListAdapter() {
		@Override
		public int getItemViewType(int position) {
			int itemType = 0;
			switch (cellList.get(position).cellType) {
			case CarHeader:
				itemType = 4;
				break;
			case CarPhoto:
				itemType = 2;
				break;
			case CarSetting:
			case CarMemo:
				itemType = 3;
				break;
			case Group:
				itemType = 1;
				break;
			case CarCompany:
			case CarUser:
				itemType = 5;
				break;
			case CarCheck:
				itemType = 6;
				break;
			}
			return itemType;
		}

		@Override
		public int getViewTypeCount() {
			return 7;
		}

		@Override
		public int getCount() {
			return cellList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		// Inflates only when no recycled view is given; the ListView reuses views only within the
		// same view type, so the layout chosen here always fits the fill code below.
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			CellValue cellValue = cellList.get(position);
			if (convertView == null) {
				switch (cellList.get(position).cellType) {
				case CarHeader:
					convertView = mInflater.inflate(R.layout.layout_cell_carinfo_header, null);
					break;
				case CarPhoto:
					convertView = mInflater.inflate(R.layout.layout_cell_titleimages, null);
					break;
				case CarSetting:
				case CarMemo:
					convertView = mInflater.inflate(R.layout.layout_cell_titledetail, null);
					break;
				case Group:
					convertView = mInflater.inflate(R.layout.layout_cell_group, null);
					break;
				case CarCompany:
					convertView = mInflater.inflate(R.layout.layout_cell_companyinfo, null);
					break;
				case CarUser:
					convertView = mInflater.inflate(R.layout.layout_cell_userinfo, null);
					break;
				case CarCheck:
					convertView = mInflater.inflate(R.layout.layout_carcheck_item, null);
					break;
					default:
						convertView = mInflater.inflate(R.layout.layout_cell_titlevalue, null);
						break;
				}
			}
			// The company row clears its texts and image when no supply company exists, so a
			// reused view does not keep another row's data.
			if (cellList.get(position).cellType == CellType.CarCompany) {
				ImageView imageViewMore = (ImageView) convertView.findViewById(R.id.imageViewMore);
				imageViewMore.setVisibility(View.VISIBLE);
				ImageView imageView = (ImageView)convertView.findViewById(R.id.imageView);
				TextView textViewTitle = (TextView)convertView.findViewById(R.id.textViewTitle);
				TextView textViewDetails = (TextView)convertView.findViewById(R.id.textViewDetails);

				if (mcarItem.getSupplyCompanyeo() != null) {
					ImageLoader.getInstance().displayImage(ImageTools.getThumbnailUrl(mcarItem.getSupplyCompanyeo().getImgUrl()), imageView, 
							getDefaultImageOptions(R.drawable.pictures_no));
					textViewDetails.setText(mcarItem.getSupplyCompanyeo().getAddress());
					textViewTitle.setText(mcarItem.getSupplyCompanyeo().getCnName());
				} else {
					imageView.setImageResource(R.drawable.pictures_no);
					textViewDetails.setText("");
					textViewTitle.setText("");
				}
			} else if (cellList.get(position).cellType == CellType.CarUser) {
				ImageView imageViewMore = (ImageView) convertView.findViewById(R.id.imageViewMore);
				imageViewMore.setVisibility(View.VISIBLE);
				ImageView imageView = (ImageView) convertView.findViewById(R.id.imageView);
				TextView textViewTitle = (TextView) convertView.findViewById(R.id.textViewTitle);
				TextView textViewDetails = (TextView) convertView.findViewById(R.id.textViewDetails);
				// If all three seller fields are null it falls back to the seller object of the
				// current car; otherwise it shows the stored seller fields, even on the "edited"
				// tab.
				if(companyName==null&&peopleName==null&&companyImageUrl==null){
					Log.e("", "null  null  null");
					if (mcarItem.getBusereo() != null) {
						ImageLoader.getInstance().displayImage(
								ImageTools.getThumbnailUrl(mcarItem.getBusereo().getImgUrl()), imageView, 
								getDefaultImageOptions(R.drawable.defaultpersonlogo));
						textViewTitle.setText(mcarItem.getBusereo().getCnName());
						textViewDetails.setText(mcarItem.getCompanyShow());
					}
				}else{
					Log.e("", "is not null");
					ImageLoader.getInstance().displayImage(
							ImageTools.getThumbnailUrl(companyImageUrl), imageView, 
							getDefaultImageOptions(R.drawable.defaultpersonlogo));
					textViewTitle.setText(peopleName);
					textViewDetails.setText(companyName);
				}
			} else if (cellList.get(position).cellType == CellType.CarHeader) {
				TextView textViewTitle = (TextView) convertView.findViewById(R.id.textViewTitle);
				textViewTitle.setText(mcarItem.getAutoType());

				TextView textViewPrice = (TextView) convertView.findViewById(R.id.textViewPrice);
				TextView textViewPriceRemark = (TextView) convertView.findViewById(R.id.textViewPriceRemark);
				// The price is shown as the raw value followed by the unit string.
				textViewPrice.setText(mcarItem.getPrice() + getResources().getString(R.string.price_unit_text));
				textViewPriceRemark.setText(mcarItem.getPriceRemark());
				
				TextView textViewTime = (TextView) convertView.findViewById(R.id.textViewTime);
				textViewTime.setText(CommonBase.getFriendlyDateString(mcarItem.getOperTime()));
				ImageView imageViewMore = (ImageView) convertView.findViewById(R.id.imageViewMore);
				imageViewMore.setVisibility(View.INVISIBLE);
			
				// Only when the car's company key matches the current user's company key, ignoring
				// case, it builds the agent-count text and colours characters 0 to 2 with the
				// detail colour and character 4 onwards with the nav-bar colour.
				if(mcarItem.getCompanyKey().equalsIgnoreCase(SelfPersonInfo.PersonUserEO().getCompanyKey())){
					String strDailiValue = getResources().getString(R.string.carmanager_dailinum_title)+String.valueOf(mcarItem.getAgentCount());
					SpannableStringBuilder spanAgent = new SpannableStringBuilder(strDailiValue);
					ForegroundColorSpan fcsGray = new ForegroundColorSpan(getResources().getColor(R.color.celldetailtextcolor));
					spanAgent.setSpan(fcsGray, 0, 3, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
					ForegroundColorSpan fcsGrayColor = new ForegroundColorSpan(getResources().getColor(R.color.navbartextcolor));
					spanAgent.setSpan(fcsGrayColor, 4, strDailiValue.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
				}
				
			} else if (cellValue.cellType == CellType.CarPhoto) {
				ImageView imageViewMore = (ImageView) convertView.findViewById(R.id.imageViewMore);
				imageViewMore.setVisibility(View.VISIBLE);
				TextView textViewTitle = (TextView) convertView.findViewById(R.id.textViewTitle);
				if (cellValue.cellTitle == 0)
					textViewTitle.setText("");
				else
					textViewTitle.setText(cellValue.cellTitle);

				ImageView imageView1 = (ImageView) convertView.findViewById(R.id.imageView1);
				ImageView imageView2 = (ImageView) convertView.findViewById(R.id.imageView2);
				ImageView imageView3 = (ImageView) convertView.findViewById(R.id.imageView3);
				ImageView imageView4 = (ImageView) convertView.findViewById(R.id.imageView4);

				imageView1.setVisibility(View.GONE);
				imageView2.setVisibility(View.GONE);
				imageView3.setVisibility(View.GONE);
				imageView4.setVisibility(View.GONE);

				if (cellValue.cellValue != null) {
					@SuppressWarnings("unchecked")
					List<BeanImageItem> imageList = (List<BeanImageItem>) cellValue.cellValue;
					if (imageList.size() >= 1) {
						imageView1.setVisibility(View.VISIBLE);
						ImageLoader.getInstance().displayImage(ImageTools.getThumbnailUrl(imageList.get(0).getImgUrl()),
								imageView1, getDefaultImageOptions(R.drawable.pictures_no));
					}

					if (imageList.size() >= 2) {
						imageView2.setVisibility(View.VISIBLE);
						ImageLoader.getInstance().displayImage(ImageTools.getThumbnailUrl(imageList.get(1).getImgUrl()),
								imageView2, getDefaultImageOptions(R.drawable.pictures_no));
					}

					if (imageList.size() >= 3) {
						imageView3.setVisibility(View.VISIBLE);
						ImageLoader.getInstance().displayImage(ImageTools.getThumbnailUrl(imageList.get(2).getImgUrl()),
								imageView3, getDefaultImageOptions(R.drawable.pictures_no));
					}

					if (imageList.size() >= 4) {
						imageView4.setVisibility(View.VISIBLE);
						ImageLoader.getInstance().displayImage(ImageTools.getThumbnailUrl(imageList.get(3).getImgUrl()),
								imageView4, getDefaultImageOptions(R.drawable.pictures_no));
					}
				}
			} else if (cellList.get(position).cellType == CellType.CarCheck) {
				TextView textViewTitle = (TextView) convertView.findViewById(R.id.textViewTitle);
				textViewTitle.setText(cellValue.cellTitle);
				textViewTitle.setTextColor(getResources().getColor(R.color.red));
				TextView textViewDetails = (TextView) convertView.findViewById(R.id.textViewDetails);
				textViewDetails.setText("");
			}else {
				TextView textViewTitle = (TextView) convertView.findViewById(R.id.textViewTitle);
				if (cellValue.cellTitle == 0)
					textViewTitle.setText("");
				else
					textViewTitle.setText(cellValue.cellTitle);
				if (cellValue.cellType != CellType.Group) {
					if( cellList.get(position).cellType != CellType.CarMemo && cellList.get(position).cellType != CellType.CarSetting) {
						TextView textViewTip = (TextView) convertView.findViewById(R.id.textViewState);
						textViewTip.setVisibility(View.GONE);
						
						ImageView imageView = (ImageView) convertView.findViewById(R.id.imageView);
						imageView.setVisibility(View.GONE);
					}
					
					TextView textViewDetails = (TextView) convertView.findViewById(R.id.textViewDetails);
					if (cellValue.cellValue == null)
						textViewDetails.setText("");
					else
						textViewDetails.setText(cellValue.cellValue.toString());
					
					ImageView imageViewMore = (ImageView) convertView.findViewById(R.id.imageViewMore);
					imageViewMore.setVisibility(View.INVISIBLE);
				}
			}

			return convertView;
		}
	};
};
