/*
 * Shows the details of one car listing and lets the user act on it. The listing arrives as JSON in
 * the launching intent and is reloaded from the server whenever pull-to-refresh fires. Each load
 * replaces mcarItem, and createCellList turns it into cellList, the rows the adapter draws by
 * CellType. createCellList also assigns the four bottom buttons. If the car's company key matches
 * the signed-in user's company, they edit, top or delete the listing; otherwise they call the
 * company's users or request the agent role. Every network callback is moved onto the UI thread
 * before it touches views or the list.
 */
package com.briririx.takeauto.SearchCar;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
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
import cn.fendatra.midlibrary.widget.listview.PinnedSectionListView;

import com.alibaba.fastjson.JSON;
import com.briririx.takeauto.CarManager.ReleaseNewCarActivity;
import com.briririx.takeauto.Common.BaseFormActivity;
import com.briririx.takeauto.Common.ImageViewPagerActivity;
import com.briririx.takeauto.Common.SelfPersonInfo;
import com.briririx.takeauto.Common.URLManager;
import com.briririx.takeauto.R;
import com.briririx.takeauto.jsonbean.BeanCarInfoDetails;
import com.briririx.takeauto.jsonbean.BeanImageItem;
import com.briririx.takeauto.jsonbean.BeanUserEO;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * Relies on inherited helpers: setFormTitle and the title-bar buttons, pullFrame with its pull
 * header, checkHttpResponseStatus, ProgressShow and ProgressHide, and getDefaultImageOptions.
 */
public class SearchCarDetailsActivity extends BaseFormActivity {
	private Context mContext;
	
	/**
	 * Raw JSON read from the intent extra stored under Key_JsonKey; any caller opening this screen
	 * must put the car detail JSON under that key.
	 */
	private String mJsonData;
	public static final String Key_JsonKey = "jsonKey";
	
	/**
	 * Current car data, read by every row, the header text and every button action; replaced by
	 * each successful refresh and by restored instance state.
	 */
	private BeanCarInfoDetails mcarItem; 
	/**
	 * Request object for the full-detail load, created once in onCreate and reused by every
	 * searchHttpData call.
	 */
	private HttpJsonDomain details;
	/**
	 * Holds the request of the latest button command; each command creates a new one, and its
	 * callback reads this field rather than its own data parameter.
	 */
	private HttpJsonDomain detailsCmd;
	
    private PinnedSectionListView listView;  
    /**
     * Rows shown by listAdpter, which reads this field by position; it is replaced, not cleared,
     * on rebuild, so notifyDataSetChanged must follow each replacement.
     */
    private List< CellValue > cellList  = new ArrayList< CellValue >();
    private LayoutInflater mInflater;
    private JYHButtonImage buttonImage1,buttonImage2,buttonImage3,buttonImage4;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.layout_carinfodetailactivity);
		mContext = this;
		mInflater = LayoutInflater.from(this);	
		
		// Precondition: the intent must carry extras, or getExtras() returns null and this line
		// throws before anything is shown.
		mJsonData = getIntent().getExtras().getString(Key_JsonKey);
		mcarItem = JSON.parseObject(mJsonData, BeanCarInfoDetails.class);
		setFormTitle(R.string.carmanager_carinfo_formtitle);
		setLeftButtonVisible(View.VISIBLE); 
		setLeftButtonOnDefaultClickListen();
		// The right "more" button appears only for another company's car; createCellList repeats
		// the same check after every refresh so the button follows reloaded data.
		if(!checkIsSelfCompany()){
			setRightButtonVisible(View.VISIBLE);
			setRightButtonBackGround(getResources().getDrawable(R.drawable.selector_navbar_right_more));
			setRightButtonOnClickListen(new View.OnClickListener() {			
				@Override 
				public void onClick(View v) {  
					
				} 
			});  
		}else{
			setRightButtonVisible(View.INVISIBLE);
		}
		
        // The completion callback posts refreshHttpData to the UI thread, because it rebuilds
        // cellList and touches views, whatever thread delivers the result.
        details = new HttpJsonDomain(this,new HttpJsonDomainListener(){
			@Override
			public void onProgress(long bytesWritten, long totalSize) {
			}

			@Override
			public void onFinish(boolean isOK, HttpJsonDomain data) {
				Runnable runnable = new Runnable(){
					@Override
					public void run() {
						refreshHttpData();
					}				
				};
				SearchCarDetailsActivity.this.runOnUiThread(runnable);
			}    			
        });	
		// Prepares the pull header before setInitPullOfListView attaches the list below.
		setInitPullHeaderView();
		
		cellList = new ArrayList<CellValue>();
        listView = (PinnedSectionListView)this.findViewById(R.id.listView);
		// A cache colour hint of 0 is transparent, so the white background set next does not flash
		// dark while the list scrolls.
		listView.setCacheColorHint(0);
		listView.setBackgroundColor(getResources().getColor(R.color.white));
		listView.setCacheColorHint(0);
		listView.setDivider(new ColorDrawable(getResources().getColor(R.color.listviewdividercolor)));
		listView.setDividerHeight(1);
		listView.setSelector(R.drawable.selector_listview_style);
        listView.setOnItemClickListener(listItemClick);
        // The adapter is bound while cellList is still empty; the first real rows come from
        // createCellList at the end of onCreate.
        listView.setAdapter(listAdpter);
        setInitPullOfListView(listView);
        
        // The four bottom buttons get only their style and text colour here; labels, icons and
        // click handlers depend on ownership and are set in createCellList.
        buttonImage1 = (JYHButtonImage)this.findViewById(R.id.buttonImage1);
        buttonImage2 = (JYHButtonImage)this.findViewById(R.id.buttonImage2);
        buttonImage3 = (JYHButtonImage)this.findViewById(R.id.buttonImage3);
        buttonImage4 = (JYHButtonImage)this.findViewById(R.id.buttonImage4);
        
        buttonImage1.setImageStyle(JYHButtonImage.ImageStyle.ImageTop);
        buttonImage2.setImageStyle(JYHButtonImage.ImageStyle.ImageTop);
        buttonImage3.setImageStyle(JYHButtonImage.ImageStyle.ImageTop);
        buttonImage4.setImageStyle(JYHButtonImage.ImageStyle.ImageTop);
        
        buttonImage1.getTextView().setTextColor(getResources().getColor(R.color.white));
        buttonImage2.getTextView().setTextColor(getResources().getColor(R.color.white));
        buttonImage3.getTextView().setTextColor(getResources().getColor(R.color.white));
        buttonImage4.getTextView().setTextColor(getResources().getColor(R.color.white));

		// Builds rows from the intent data so the page is filled before the first network reply
		// arrives.
		createCellList();
	}
	
	@Override
	protected void onResume(){
		super.onResume();
		// Posting defers autoRefresh until pullFrame's message queue runs, after layout; every
		// resume reloads, including a return from the edit screen.
		pullFrame.post(new Runnable(){
			@Override
			public void run(){
				pullFrame.autoRefresh();
			}
		});
	}
	
	/**
	 * Compares company keys ignoring case, so "AB12" and "ab12" count as the same company; a null
	 * or empty key on the car always yields false, meaning it is treated as another company's car.
	 */
	private boolean checkIsSelfCompany(){
		String companyKey = mcarItem.getCompanyKey();
		boolean flag = false;
		if(!TextUtils.isEmpty(companyKey)){
			if(companyKey.equalsIgnoreCase(SelfPersonInfo.PersonUserEO().getCompanyKey())){
				flag = true;
			}
		}
		return flag;
	}
	
	/**
	 * Sends only the car key on top of the default parameters, as a JSON body, to the load-all
	 * URL; the reply reaches the details listener and then refreshHttpData.
	 */
	protected void searchHttpData(boolean isFirst){
		RequestParams params = URLManager.getDefaultParams();
		params.setUseJsonStreamer(true);
		params.put("key",mcarItem.getKey());
		details.postData(URLManager.getURL(URLManager.URL_LoadAll), params);
	}
	
	/**
	 * Calls the superclass first, then replaces mcarItem only when the response status passes; on
	 * failure the old rows stay on screen.
	 */
	protected void refreshHttpData(){
		super.refreshHttpData();
		if(checkHttpResponseStatus(details)){
			mcarItem = details.getBeanObject(BeanCarInfoDetails.class);
			createCellList();
		}
	}
	
	/**
	 * One constant per row kind; Group is a spacer row between sections. getItemViewType maps
	 * these to six view types.
	 */
	private enum CellType{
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
		Group
	}
	
	/**
	 * One row's data; the adapter reads cellType, cellTitle (a string resource id, 0 meaning no
	 * title) and cellValue, whose type depends on the row.
	 */
	private class CellValue implements Serializable{
		private static final long serialVersionUID = 1L; 
		public CellType cellType;
		public int cellTitle;
		public String postKey;
		public Object cellValue;
		public String editHint;
		public boolean isVisible = true;
		public int inputType = 1;
		public int editTitle;
		
		public CellValue(){

		}
	}
	/**
	 * Rows always start Group, CarHeader, Group, followed by each optional field row in a fixed
	 * order only when its data is present. A company section is added only for another company's
	 * car. Example: own car with only zone and VIN set gives five rows: Group, CarHeader, Group,
	 * CarZone, CarVIM. Does nothing when mcarItem is null.
	 */
	private void createCellList(){
		if(mcarItem != null){
			cellList = new ArrayList<CellValue>();
			CellValue cellValue = new CellValue();
			cellValue.cellType = CellType.Group;
			cellValue.isVisible = true;
			cellList.add(cellValue);
			
			cellValue = new CellValue();
			cellValue.cellType = CellType.CarHeader;
			cellValue.isVisible = true;
			cellList.add(cellValue);
			
			cellValue = new CellValue();
			cellValue.cellType = CellType.Group;
			cellValue.isVisible = true;
			cellList.add(cellValue);
			
			if(!TextUtils.isEmpty(mcarItem.getZone())){
				cellValue = new CellValue();
				cellValue.cellType = CellType.CarZone;
				cellValue.cellTitle = R.string.releasenewcar_carzone_title;
				cellValue.cellValue = mcarItem.getZone();
				cellValue.isVisible = true;
				cellList.add(cellValue);
			}
			// The row appears if either colour is non-empty, and both values are joined with a
			// slash: "White" and "Black" give "White/Black", "White" and "" give "White/".
			if(!TextUtils.isEmpty(mcarItem.getColor1()) || !TextUtils.isEmpty(mcarItem.getColor2())){
				cellValue = new CellValue();
				cellValue.cellType = CellType.CarColor;
				cellValue.cellTitle = R.string.releasenewcar_carcolor_title;
				cellValue.cellValue = mcarItem.getColor1() + "/" + mcarItem.getColor2();
				cellValue.isVisible = true;
				cellList.add(cellValue);
			}
			if(!TextUtils.isEmpty(mcarItem.getSupplyTypeShow())){
				cellValue = new CellValue();
				cellValue.cellType = CellType.CarType;
				cellValue.cellTitle = R.string.releasenewcar_cartype_title;
				// The supply type text gets a suffix: type 0 appends one resource string, and
				// every other value appends the other.
				cellValue.cellValue = mcarItem.getSupplyTypeShow() +
						(mcarItem.getSupplyTypeType() == 0 ? getResources().getString(R.string.releasenewcar_cartype_xianchetitle) 
								: getResources().getString(R.string.releasenewcar_cartype_qihuotitle) );
				cellValue.isVisible = true;
				cellList.add(cellValue);
			}	
			if(!TextUtils.isEmpty(mcarItem.getVin())){
				cellValue = new CellValue();
				cellValue.cellType = CellType.CarVIM;
				cellValue.cellTitle = R.string.releasenewcar_carvim_title;
				cellValue.cellValue = mcarItem.getVin();
				cellValue.isVisible = true;
				cellList.add(cellValue);
			}	
			if(!TextUtils.isEmpty(mcarItem.getProce())){
				cellValue = new CellValue();
				cellValue.cellType = CellType.CarProcedures;
				cellValue.cellTitle = R.string.releasenewcar_carprocedures_title;
				cellValue.cellValue = mcarItem.getProce();
				cellValue.isVisible = true;
				cellList.add(cellValue);
			}	
			if(!TextUtils.isEmpty(mcarItem.getEtaRemark())){
				cellValue = new CellValue();
				cellValue.cellType = CellType.CarArrivalTime;
				cellValue.cellTitle = R.string.releasenewcar_cararrivaltime_title;
				cellValue.cellValue = mcarItem.getEtaRemark();
				cellValue.isVisible = true;
				cellList.add(cellValue);
			}	
			if(!TextUtils.isEmpty(mcarItem.getConf())){
				cellValue = new CellValue();
				cellValue.cellType = CellType.CarSetting;
				cellValue.cellTitle = R.string.releasenewcar_carsetting_title;
				cellValue.cellValue = mcarItem.getConf();
				cellValue.isVisible = true;
				cellList.add(cellValue);
			}	
			if(!TextUtils.isEmpty(mcarItem.getRemark())){
				cellValue = new CellValue();
				cellValue.cellType = CellType.CarMemo;
				cellValue.cellTitle = R.string.releasenewcar_carmemo_title;
				cellValue.cellValue = mcarItem.getRemark();
				cellValue.isVisible = true;
				cellList.add(cellValue);
			}
			// The row keeps the image list itself as its value; the adapter shows at most four
			// thumbnails and a tap passes every URL to the pager.
			if(mcarItem.getImgUrlList() != null && mcarItem.getImgUrlList().size() > 0){
				cellValue = new CellValue();
				cellValue.cellType = CellType.CarPhoto;
				cellValue.cellTitle = R.string.releasenewcar_carphoto_title;
				cellValue.cellValue = mcarItem.getImgUrlList();
				cellValue.isVisible = true;
				cellList.add(cellValue);
			}

			// Same test as checkIsSelfCompany but also needs a non-empty key, so a car with no
			// company key gets the other-company buttons but no company section.
			if(!TextUtils.isEmpty(mcarItem.getCompanyKey()) && !mcarItem.getCompanyKey().equalsIgnoreCase(SelfPersonInfo.PersonUserEO().getCompanyKey())){
				cellValue = new CellValue();
				cellValue.cellType = CellType.Group;
				cellValue.isVisible = true;
				cellList.add(cellValue);
				
				cellValue = new CellValue();
				cellValue.cellType = CellType.CarCompany;
				cellValue.isVisible = true;
				cellList.add(cellValue);
			}
			// Notifies before reconfiguring buttons; the button setup below does not touch
			// cellList.
			listAdpter.notifyDataSetChanged();
			
			// Listeners are created again on every rebuild and replace the previous ones, so if a
			// refresh changes ownership the buttons switch roles. buttonImage3 gets a label and
			// icon in both branches but no handler here.
			if(!checkIsSelfCompany()){
				setRightButtonVisible(View.VISIBLE);
				setRightButtonBackGround(getResources().getDrawable(R.drawable.selector_navbar_right_more));
				setRightButtonOnClickListen(new View.OnClickListener() {			
					@Override 
					public void onClick(View v) {  
						
					} 
				});  
				
				buttonImage1.getTextView().setText(R.string.carinfo_button_call_title);
		        buttonImage1.getImageView().setImageResource(R.drawable.bottom_callphone);
		        buttonImage2.getTextView().setText(R.string.carinfo_button_message_title);
		        buttonImage2.getImageView().setImageResource(R.drawable.bottom_message);
		        buttonImage3.getTextView().setText(R.string.carinfo_button_share_title);
		        buttonImage3.getImageView().setImageResource(R.drawable.carinfo_share);
		        buttonImage4.getTextView().setText(R.string.carinfo_button_daili_title);
		        buttonImage4.getImageView().setImageResource(R.drawable.bottom_daili);
		        
		        buttonImage1.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						// The call dialog opens only when the company has at least one user;
						// otherwise the tap has no effect.
						if(mcarItem.getCompanyeo() != null && mcarItem.getCompanyeo().getBuserList() != null && mcarItem.getCompanyeo().getBuserList().size() > 0){
							CustomButtonListDialog.Builder builder = new CustomButtonListDialog.Builder(SearchCarDetailsActivity.this);
							builder.setTitle(R.string.carinfo_button_call_title);
							for(int i = 0 ; i < mcarItem.getCompanyeo().getBuserList().size() ; i ++){
								final BeanUserEO userEO = mcarItem.getCompanyeo().getBuserList().get(i);
								// Each entry is labelled with the user's name, a space and the
								// account; tapping it dials the account value as the phone number.
								builder.addButtonList(String.format("%s %s", userEO.getCnName(),userEO.getAccount()), new View.OnClickListener(){ 									
									@Override
									public void onClick(View v) {
										CommonBase.callPhone(SearchCarDetailsActivity.this, userEO.getAccount());
									}									
								});
							}
							builder.setNegativeButton(R.string.dialog_button_cancel, null);
							builder.create().show();
						}
					}		        	
		        });
		        buttonImage2.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						
					}		        	
		        });
		        buttonImage4.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						CustomDialog.Builder builder = new CustomDialog.Builder(SearchCarDetailsActivity.this);
						builder.setTitle(R.string.dialog_title_tip); 
						builder.setMessage(R.string.carinfo_message_daili_tip);
						// The confirm action is on the negative button, labelled OK; the positive
						// button carries the cancel label and no listener, so it only closes the
						// dialog.
						builder.setPositiveButton(R.string.dialog_button_cancel, null);
						builder.setNegativeButton(R.string.dialog_button_ok,new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// Progress is shown before the request is sent and hidden first in
								// the callback, on success and failure alike.
								ProgressShow(R.string.baseform_progress_waittip);
								
								detailsCmd = new HttpJsonDomain(SearchCarDetailsActivity.this,new HttpJsonDomainListener(){
									@Override
									public void onProgress(long bytesWritten, long totalSize) {
									}

									@Override
									public void onFinish(boolean isOK, HttpJsonDomain data) {
										Runnable runnable = new Runnable(){
											@Override
											public void run() {
												ProgressHide();
												// On success the response's "key" is passed as
												// "mainKey"; if it is missing, the JSONException is
												// only printed and the edit screen still opens
												// without that extra.
												if(checkHttpResponseStatus(detailsCmd)){
													Intent intent = new Intent(SearchCarDetailsActivity.this,SearchCarEditActivity.class);
													try {
														intent.putExtra("mainKey", detailsCmd.getDataObject().getString("key"));
													} catch (JSONException e) {
														e.printStackTrace();
													}
													startActivity(intent);
												}
											}
										};
										SearchCarDetailsActivity.this.runOnUiThread(runnable);
									}    			
				                });	
				                
								// The agent request identifies the signed-in user, that user's
								// company, and this car as supplyKey.
								RequestParams params = URLManager.getDefaultParams();
								params.setUseJsonStreamer(true);
								params.put("userKey",SelfPersonInfo.PersonUserEO().getKey());
								params.put("companyKey", SelfPersonInfo.PersonUserEO().getCompanyKey());
								params.put("supplyKey",mcarItem.getKey());
								detailsCmd.postData(URLManager.getURL(URLManager.URL_InsertAgent), params);
							} 
						});
						builder.create().show();
					}		        	
		        });
			}else{
				setRightButtonVisible(View.INVISIBLE);
				
				buttonImage1.getTextView().setText(R.string.carinfo_button_edit_title);
		        buttonImage1.getImageView().setImageResource(R.drawable.carinfo_edit);
		        buttonImage2.getTextView().setText(R.string.carinfo_button_top_title);
		        buttonImage2.getImageView().setImageResource(R.drawable.carinfo_top);
		        buttonImage3.getTextView().setText(R.string.carinfo_button_share_title);
		        buttonImage3.getImageView().setImageResource(R.drawable.carinfo_share);
		        buttonImage4.getTextView().setText(R.string.carinfo_button_delete_title);
		        buttonImage4.getImageView().setImageResource(R.drawable.carinfo_delete);
		        
		        buttonImage1.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(SearchCarDetailsActivity.this,ReleaseNewCarActivity.class);
						// Hands the whole bean to the release screen as a Serializable extra under
						// "carItemKey", not just its key.
						intent.putExtra("carItemKey", mcarItem);
						startActivity(intent);
					}		        	
		        });
		        buttonImage2.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						CustomDialog.Builder builder = new CustomDialog.Builder(SearchCarDetailsActivity.this);
						builder.setTitle(R.string.dialog_title_tip); 
						builder.setMessage(R.string.carinfo_message_top_tip);
						builder.setPositiveButton(R.string.dialog_button_cancel, null);
						builder.setNegativeButton(R.string.dialog_button_ok,new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								ProgressShow(R.string.baseform_progress_waittip);
								
								detailsCmd = new HttpJsonDomain(SearchCarDetailsActivity.this,new HttpJsonDomainListener(){
									@Override
									public void onProgress(long bytesWritten, long totalSize) {
									}

									@Override
									public void onFinish(boolean isOK, HttpJsonDomain data) {
										Runnable runnable = new Runnable(){
											@Override
											public void run() {
												ProgressHide();
												// After a successful top request, acknowledging the
												// notice reloads the page through pullFrame, posted
												// like in onResume.
												if(checkHttpResponseStatus(detailsCmd)){
													CustomDialog.Builder builder = new CustomDialog.Builder(SearchCarDetailsActivity.this);
													builder.setTitle(R.string.dialog_title_tip); 
													builder.setMessage(R.string.carinfo_message_top_successtip);
													builder.setNegativeButton(R.string.dialog_button_okknow, new DialogInterface.OnClickListener() {
														@Override
														public void onClick(DialogInterface outdialog, int which) {
															pullFrame.post(new Runnable(){
																@Override
																public void run(){
																	pullFrame.autoRefresh();
																}
															});
														}
													});
													builder.create().show();
												}
											}
										};
										SearchCarDetailsActivity.this.runOnUiThread(runnable);
									}    			
				                });	
								RequestParams params = URLManager.getDefaultParams();
								params.setUseJsonStreamer(true);
								params.put("key",mcarItem.getKey());
								detailsCmd.postData(URLManager.getURL(URLManager.URL_TopCarInfo), params);
							} 
						});
						builder.create().show();
					}		        	
		        });
		        buttonImage4.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						CustomDialog.Builder builder = new CustomDialog.Builder(SearchCarDetailsActivity.this);
						builder.setTitle(R.string.dialog_title_tip); 
						builder.setMessage(R.string.dialog_message_deletetip);
						builder.setPositiveButton(R.string.dialog_button_cancel, null);
						builder.setNegativeButton(R.string.dialog_button_ok,new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								ProgressShow(R.string.baseform_progress_waittip);
								
								detailsCmd = new HttpJsonDomain(SearchCarDetailsActivity.this,new HttpJsonDomainListener(){
									@Override
									public void onProgress(long bytesWritten, long totalSize) {
									}

									@Override
									public void onFinish(boolean isOK, HttpJsonDomain data) {
										Runnable runnable = new Runnable(){
											@Override
											public void run() {
												ProgressHide();
												// After a successful delete, acknowledging the
												// notice closes this screen; cancelling or a failed
												// status leaves it open.
												if(checkHttpResponseStatus(detailsCmd)){
													CustomDialog.Builder builder = new CustomDialog.Builder(SearchCarDetailsActivity.this);
													builder.setTitle(R.string.dialog_title_tip); 
													builder.setMessage(R.string.dialog_message_deletesuccess);
													builder.setNegativeButton(R.string.dialog_button_okknow, new DialogInterface.OnClickListener() {
														@Override
														public void onClick(DialogInterface outdialog, int which) {
															finish();
														}
													});
													builder.create().show();
												}
											}
										};
										SearchCarDetailsActivity.this.runOnUiThread(runnable);
									}    			
				                });	
								RequestParams params = URLManager.getDefaultParams();
								params.setUseJsonStreamer(true);
								params.put("key",mcarItem.getKey());
								detailsCmd.postData(URLManager.getURL(URLManager.URL_DeleteCarInfo), params);
							} 
						});
						builder.create().show();
					}		        	
		        });
			}
		}
	}
		
	/**
	 * Must return a view type in 0..5 that matches the layout getView inflates for the same row.
	 * Recycled views are reused only within one type, which is why the binding code below can
	 * assume the right child views exist. Mapping: CarCompany 5, CarHeader 4, CarMemo and
	 * CarSetting 3, CarPhoto 2, Group 1, everything else 0.
	 */
	private PinnedSectionListView.PinnedSectionListAdapter listAdpter = new PinnedSectionListView.PinnedSectionListAdapter(){
		@Override
		public int getViewTypeCount(){
			return 6; 
		}
		@Override
		public int getItemViewType(int position){
			return cellList.get(position).cellType == CellType.CarCompany? 5 :
						cellList.get(position).cellType == CellType.CarHeader?4 :
							cellList.get(position).cellType == CellType.CarMemo || cellList.get(position).cellType == CellType.CarSetting? 3 :
								cellList.get(position).cellType == CellType.CarPhoto? 2:
									cellList.get(position).cellType == CellType.Group? 1:
										0;
		}
		@Override
		public int getCount(){
			return cellList.size();
		}
		// Items and ids are not used; the click listener reads cellList by position directly.
		@Override
		public Object getItem(int position){
			return null;
		}
		@Override
		public long getItemId(int position){
			return 0;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent){
			CellValue cellValue = cellList.get(position);
			// Inflates only when no recycled view is supplied; these branches mirror
			// getItemViewType, so a reused view always has the matching layout.
			if(convertView == null){
				if(cellList.get(position).cellType == CellType.CarCompany){
					convertView = mInflater.inflate(R.layout.layout_cell_companyinfo, null);
				}else if(cellList.get(position).cellType == CellType.CarHeader){
					convertView = mInflater.inflate(R.layout.layout_cell_carinfo_header, null);
				}else if(cellList.get(position).cellType == CellType.CarMemo || cellList.get(position).cellType == CellType.CarSetting){
					convertView = mInflater.inflate(R.layout.layout_cell_titledetail, null);
				}else if(cellValue.cellType == CellType.CarPhoto){
					convertView = mInflater.inflate(R.layout.layout_cell_titleimages, null);
				}else if(cellValue.cellType == CellType.Group){
					convertView = mInflater.inflate(R.layout.layout_cell_group, null);
				}else {
					convertView = mInflater.inflate(R.layout.layout_cell_titlevalue, null);
				}
			}	
			// The company row only hides its arrow; no company data is bound to it here.
			if(cellList.get(position).cellType == CellType.CarCompany){
				ImageView imageView_More =(ImageView)convertView.findViewById(R.id.imageViewMore);
				imageView_More.setVisibility(View.INVISIBLE);
			}else if(cellList.get(position).cellType == CellType.CarHeader){
				TextView textView_Title = (TextView)convertView.findViewById(R.id.textViewTitle);
				textView_Title.setText(mcarItem.getAutoType());
				TextView textView_Price =(TextView)convertView.findViewById(R.id.textViewPrice);
				// The price is shown followed by the unit string, so a price of 12.5 becomes
				// "12.5" plus that unit text.
				textView_Price.setText(mcarItem.getPrice() + getResources().getString(R.string.price_unit_text));
				TextView textView_Time =(TextView)convertView.findViewById(R.id.textViewTime);
				textView_Time.setText(CommonBase.getFriendlyDateString(mcarItem.getOperTime()));
				
				ImageView imageView_More =(ImageView)convertView.findViewById(R.id.imageViewMore);
				imageView_More.setVisibility(View.INVISIBLE);
			}else if(cellValue.cellType == CellType.CarPhoto){
				ImageView imageView_More =(ImageView)convertView.findViewById(R.id.imageViewMore);
				imageView_More.setVisibility(View.VISIBLE);
				
				TextView textView_Title = (TextView)convertView.findViewById(R.id.textViewTitle);
				if(cellValue.cellTitle == 0){
					textView_Title.setText("");
				}else{
					textView_Title.setText(cellValue.cellTitle);
				}
				
				ImageView imageView_1 =(ImageView)convertView.findViewById(R.id.imageView1);
				ImageView imageView_2 =(ImageView)convertView.findViewById(R.id.imageView2);
				ImageView imageView_3 =(ImageView)convertView.findViewById(R.id.imageView3);
				ImageView imageView_4 =(ImageView)convertView.findViewById(R.id.imageView4);
				
				// All four thumbnails are hidden first because a recycled view may keep them
				// visible from an earlier row. Then min(size, 4) are shown: with 6 images, views 1
				// to 4 show images 0 to 3; with 2 images, only views 1 and 2 show.
				imageView_1.setVisibility(View.GONE);
				imageView_2.setVisibility(View.GONE);
				imageView_3.setVisibility(View.GONE);
				imageView_4.setVisibility(View.GONE);
				
				if(cellValue.cellValue != null){
					List<BeanImageItem> imageList = (List<BeanImageItem>)cellValue.cellValue;
					if(imageList.size() >= 1){
						imageView_1.setVisibility(View.VISIBLE);
						ImageLoader.getInstance().displayImage(imageList.get(0).getImgUrl(),imageView_1,getDefaultImageOptions(R.drawable.defaultpersonlogo));
					}
					if(imageList.size() >= 2){
						imageView_2.setVisibility(View.VISIBLE);
						ImageLoader.getInstance().displayImage(imageList.get(1).getImgUrl(),imageView_2,getDefaultImageOptions(R.drawable.defaultpersonlogo));
					}
					if(imageList.size() >= 3){
						imageView_3.setVisibility(View.VISIBLE);
						ImageLoader.getInstance().displayImage(imageList.get(2).getImgUrl(),imageView_3,getDefaultImageOptions(R.drawable.defaultpersonlogo));
					}
					if(imageList.size() >= 4){
						imageView_4.setVisibility(View.VISIBLE);
						ImageLoader.getInstance().displayImage(imageList.get(3).getImgUrl(),imageView_4,getDefaultImageOptions(R.drawable.defaultpersonlogo));
					}
				}
			}else{
				// Types 0, 1 and 3 share the title binding. Group rows stop after the title. Type
				// 0 rows also hide their state text and icon, while memo and setting rows keep
				// their layout as inflated.
				TextView textView_Title = (TextView)convertView.findViewById(R.id.textViewTitle);
				if(cellValue.cellTitle == 0){
					textView_Title.setText("");
				}else{
					textView_Title.setText(cellValue.cellTitle);
				}
				if(cellValue.cellType == CellType.Group ){
	
				}else{
					if(cellList.get(position).cellType == CellType.CarMemo || cellList.get(position).cellType == CellType.CarSetting){

					}else{
						TextView textView_State =(TextView)convertView.findViewById(R.id.textViewState);
						textView_State.setVisibility(View.GONE);
						
						ImageView imageView =(ImageView)convertView.findViewById(R.id.imageView);
						imageView.setVisibility(View.GONE);
					}
					TextView textView_Detail =(TextView)convertView.findViewById(R.id.textViewDetails);
					// cellValue holds a String for these rows, so toString shows it as is; a null
					// value clears text left from a recycled view.
					if(cellValue.cellValue == null){
						textView_Detail.setText("");
					}else{
						textView_Detail.setText(cellValue.cellValue.toString());
					}
					
					ImageView imageView_More =(ImageView)convertView.findViewById(R.id.imageViewMore);
					imageView_More.setVisibility(View.INVISIBLE);
				}
			} 
			return convertView;
		}
	};
	
	/**
	 * Only the photo row reacts to a tap: its images' URLs are copied in order into an ArrayList
	 * and passed to the pager as "imageList".
	 */
	private AdapterView.OnItemClickListener listItemClick = new AdapterView.OnItemClickListener(){
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,long arg3) {
			final CellValue curCellValue = cellList.get(position);
			
			if(curCellValue.cellType == CellType.CarPhoto ){
				List<BeanImageItem> imageListSource = (List<BeanImageItem>)curCellValue.cellValue;

				ArrayList<String> imageList = new ArrayList<String>();
				for(int i = 0 ; i < imageListSource.size() ; i ++){
					imageList.add(imageListSource.get(i).getImgUrl());
				}
				Intent intent = new Intent(SearchCarDetailsActivity.this,ImageViewPagerActivity.class);
				intent.putStringArrayListExtra("imageList", imageList);
				startActivity(intent);
			}
		}
	};

	
	/**
	 * Saves the last loaded bean so a recreated activity shows the latest data instead of the
	 * possibly older intent JSON.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("CarItemData", mcarItem);
	}

	/**
	 * Runs after onCreate has already parsed the intent JSON, so the restored bean overwrites it
	 * and the rows are rebuilt; onResume then triggers a fresh load anyway.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		
		mcarItem = (BeanCarInfoDetails) savedInstanceState.getSerializable("CarItemData");
		
		if(mcarItem != null){
			createCellList();
		}
	}
	
	public static String encodeBase64File(String path) throws Exception { 
		String pathFile = path.replaceFirst("file://", "");
        File  file = new File(pathFile);  
        FileInputStream inputFile = new FileInputStream(file);  
        byte[] buffer = new byte[(int)file.length()];  
        inputFile.read(buffer);  
        inputFile.close();
        return Base64.encodeToString(buffer, Base64.DEFAULT);  
    } 
}
