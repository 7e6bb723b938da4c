/*
 * Shows one company's profile as a list of cells and, when the signed-in user administers that
 * company, lets them edit fields and send each change to the server. onCreate picks the company
 * from the intent extra or from the user's own profile, sets up the title-bar button, builds the
 * cells and binds the adapter. onResume then reloads the company through the details request,
 * whose result refills the cells. Edits from text dialogs, the camera, the city picker and the
 * photo picker all go through postCompanyData. The shared postDetails request reports back by tag:
 * 1 for a join request, 0 for a field update, while curCellValue holds the cell being edited until
 * its asynchronous result arrives.
 */
package com.briririx.takeauto.app.me;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Base64;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.fendatra.midlibrary.CommonBase;
import cn.fendatra.midlibrary.http.HttpJsonDomain;
import cn.fendatra.midlibrary.http.HttpJsonDomainListener;
import cn.fendatra.midlibrary.widget.listview.PinnedSectionListView;

import com.briririx.takeauto.R;
import com.briririx.takeauto.app.common.CitySelectedActivity;
import com.briririx.takeauto.app.common.PhotoSelectActivity;
import com.briririx.takeauto.app.main.BaseFormActivity;
import com.briririx.takeauto.bean.BeanCityCodeItem;
import com.briririx.takeauto.bean.BeanCompanyEO;
import com.briririx.takeauto.bean.BeanImageItem;
import com.briririx.takeauto.dialog.widget.InputDialog;
import com.briririx.takeauto.dialog.widget.ListDialog;
import com.briririx.takeauto.multipic.CameraManager;
import com.briririx.takeauto.tools.DialogTools;
import com.briririx.takeauto.tools.ImageTools;
import com.briririx.takeauto.tools.SelfPersonInfo;
import com.briririx.takeauto.tools.URLManager;
import com.briririx.takeauto.tools.Util;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CompanyInfoViewActivity extends BaseFormActivity{
	
	/**
	 * Intent extra holding a serialized BeanCompanyEO to show; without it the activity shows the
	 * signed-in user's own company.
	 */
	public static final String Key_CompanyEO = "Key_CompanyEO";
	private BeanCompanyEO companyEO ;
	private Context mContext;
	private LayoutInflater mInflater;
	private PinnedSectionListView listView ;
	private HttpJsonDomain details,postDetails;
	/**
	 * Cell tapped last; the camera and text-dialog callbacks write their result into it, so it
	 * must be set by a click before those results arrive.
	 */
	private CellValue curCellValue;
	/**
	 * isTypeSelf is true when the shown company's key matches the user's company key;
	 * isAdminCompany also requires isCanOper("200","100"). Both are recomputed by checkSelfFlag
	 * each time the cells are refilled.
	 */
	private boolean isTypeSelf = false ,isAdminCompany = false;
	private CameraManager cameraManager;
	private LinearLayout layoutHeader;
	private TextView textViewHeader;
	/**
	 * Identifies each row; the adapter, click handler and state saving all switch on it, and Group
	 * is a section row with no value that clicks ignore.
	 */
	private enum CellType{
		/**公司名称*/
		CompanyName,
		/**公司Logo*/
		CompanyLogo,
		/**公司地址*/
		CompanyAddr,
		/**公司电话*/
		CompanyTel,
		/**公司城市*/
		CompanyCity,
		/**公司描述*/
		CompanySign,
		/**经营场所*/
		Compangpremises,
		/**营业执照*/
		CompanyBusinessImage,
		/**成员管理*/
		CompanyPersonManager,
		/**分组*/
		Group ,
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_pulllistviewactivity);
		Util.MyLog("Activity_Name", "-----------------CompanyInfoViewActivity----------------", true);
		mContext= this;
		mInflater = LayoutInflater.from(this);
		// Both checks are needed: getExtras() is null when the intent carries no extras at all.
		if(getIntent().getExtras() !=null && getIntent().getExtras().containsKey(Key_CompanyEO))
			companyEO = (BeanCompanyEO)getIntent().getSerializableExtra(Key_CompanyEO);
		else
			companyEO = SelfPersonInfo.PersonUserEO().getCompanyeo();
		// Must run before the title-bar branches below, which read both flags.
		checkSelfFlag();
		
		setIsPullEnabled(false);
		setInitPullHeaderView();
		setFormTitle(R.string.companyinfo_form_title);
		setLeftButtonVisible(View.VISIBLE);
		setLeftButtonOnDefaultClickListen();
		
		// Title-bar button: status 1 hides it; the user's own company without admin rights and
		// status other than 2 gets a menu to create or join a company; someone else's company gets
		// a join button; every other case hides it.
		if(SelfPersonInfo.PersonUserEO().getStatusCompany() ==1){
			setRightButtonVisible(View.INVISIBLE);
		}else if(isTypeSelf && !isAdminCompany && SelfPersonInfo.PersonUserEO().getStatusCompany()!=2 ){
			setRightButtonVisible(View.VISIBLE);
			setRightButtonBackGround(getResources().getDrawable(R.drawable.selector_navbar_right_more));
			setRightButtonOnClickListen(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(companyEO !=null){
						ListDialog builder = DialogTools.listDialog(CompanyInfoViewActivity.this, R.string.selfpersoninfo_companyauth_dialog_title);
						builder.addItem(R.string.selfpersoninfo_companyauth_insert_title, new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent = new Intent(CompanyInfoViewActivity.this, CompanyAuthActivity.class);
								startActivity(intent);
							}
						});
						
						builder.addItem(R.string.selfpersoninfo_companyauth_addexist_title, new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent = new Intent(CompanyInfoViewActivity.this, AddExistComapnyActivity.class);
								startActivity(intent);
							}
						});
						builder.show();
					}
				}
			});
		}else if(!isTypeSelf){
			setRightButtonVisible(View.VISIBLE);
			setRightButtonText(R.string.selfpersoninfo_companyauth_addexist_buttontitle);
			setRightButtonOnClickListen(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Asks for confirmation with the company name formatted into the message;
					// confirming sends a join request for this company's key.
					DialogTools.alertDialog(CompanyInfoViewActivity.this, String.format(getResources().getString(R.string.addexistcompany_question_message),companyEO.getCnName())
							,new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									postAddExistData(companyEO.getKey());
								}
							},null);
				}
			});
		}else{
			setRightButtonVisible(View.INVISIBLE);
		}
		
		
		// onFinish is not assumed to run on the UI thread, so the refresh is posted with
		// runOnUiThread; the success flag is ignored because refreshHttpData checks the response
		// status itself.
		details = new HttpJsonDomain(this, new HttpJsonDomainListener() {
			@Override
			public void onProgress(long bytesWritten, long totalSize) {}
			
			@Override
			public void onFinish(boolean success, HttpJsonDomain object) {
				Runnable runnable = new Runnable() {
		            @Override
		            public void run() {
		            	refreshHttpData();
		            }
		        };
		        runOnUiThread(runnable);
			}
		});
		postDetails = new HttpJsonDomain(this, new HttpJsonDomainListener() {
			@Override
			public void onProgress(long bytesWritten, long totalSize) {}
			
			@Override
			public void onFinish(boolean success, HttpJsonDomain object) {
				// The success alert appears only for a good status; the tag then picks the
				// handler, and since postDetails is shared, the tag is whatever the last call set.
				if(checkHttpResponseStatus(object)){
					DialogTools.alertDialog(mContext, R.string.alert_success);
					  Runnable runnable = new Runnable() {
				            @Override
				            public void run() {
				            	// tag 1: join company request, otherwise company update
				            	if(Integer.valueOf(postDetails.getTag().toString()) == 1){
				            		refreshAddExistData();
				            	}else{
				            		refreshPostData();
				            	}
				            }
				        };
				        runOnUiThread(runnable);
				}
			}
		});
		// A single file path or a one-item list becomes the current cell's value, which is
		// uploaded under that cell's postKey. With a list of any other size the old value is
		// posted again.
		cameraManager = new CameraManager(this, 1 , new CameraManager.CameraManagerListener() {
			@Override
			public void onResult(Uri imageUrl, File imageFile,List<String> filePaths) {
				if(filePaths == null){
					curCellValue.cellValue = imageFile.getAbsolutePath();
				}else if(filePaths.size() ==1){
					curCellValue.cellValue = filePaths.get(0);
				}
				postCompanyData(curCellValue.postKey,curCellValue.cellValue);
				listAdpter.notifyDataSetChanged();
			}
		});
		
		listView = (PinnedSectionListView)findViewById(R.id.listView);
		listView.setCacheColorHint(0);
		listView.setCacheColorHint(0);
		listView.setDivider(new ColorDrawable(getResources().getColor(R.color.listviewdividercolor)));
		listView.setDividerHeight(1);
		listView.setSelector(R.drawable.selector_listview_style);
		listView.setOnItemClickListener(listItemClick);
		
		// The header must exist before setCellListValue, which sets its text, and createCellList
		// must come before setCellListValue, because that method looks up cells it expects to
		// find.
		initListViewHeader();
		createCellList();
		setCellListValue();
		listView.setAdapter(listAdpter);
	}
	
	private void initListViewHeader(){
		layoutHeader = new LinearLayout(mContext);
		textViewHeader = new TextView(mContext);
		textViewHeader.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		textViewHeader.setTextColor(getResources().getColor(R.color.red));
		int intMarginSize = CommonBase.dipToPx(mContext, 10);
		LinearLayout.LayoutParams  layoutParams = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.setMargins(intMarginSize, intMarginSize, intMarginSize, intMarginSize);
		layoutHeader.addView(textViewHeader, layoutParams);
		listView.addHeaderView(layoutHeader);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Reloads on every return to the foreground, so changes made in screens opened from here,
		// such as CompanyAuthActivity, show up.
		searchHttpData(true);
	}
	
	@Override
	protected void searchHttpData(boolean isFirst) {
		super.searchHttpData(isFirst);
		RequestParams params = URLManager.getDefaultParams();
		params.setUseJsonStreamer(true);
		params.put("userKey", SelfPersonInfo.PersonUserEO().getKey());
		// For the user's own company the key comes from the user profile rather than from
		// companyEO.
		if(isTypeSelf)
			params.put("key",SelfPersonInfo.PersonUserEO().getCompanyKey());
		else
			params.put("key", companyEO.getKey());
		details.postData(URLManager.getURL(URLManager.URL_LoadCompany), params);
	
	}
	
	@Override
	protected void refreshHttpData() {
		super.refreshHttpData();
		if(checkHttpResponseStatus(details)){
			// Replaces companyEO entirely; setCellListValue then recomputes the flags and header
			// before the list redraws.
			companyEO = details.getBeanObject(BeanCompanyEO.class);
			setCellListValue();
			listAdpter.notifyDataSetChanged();
		}
	}
	
	private void postAddExistData(String companyKey){
		ProgressShow(R.string.baseform_progress_waittip);
		// Tag 1 makes the shared postDetails callback route the response to refreshAddExistData.
		postDetails.setTag(1);
		RequestParams params = URLManager.getDefaultParams();
		params.setUseJsonStreamer(true);
		params.put("key", SelfPersonInfo.PersonUserEO().getKey());
		params.put("companyKey", companyKey);
		postDetails.postData(URLManager.getURL(URLManager.URL_JoinCompany),params);
	}
	
	private void refreshAddExistData(){
		ProgressHide();
		if(checkHttpResponseStatus(postDetails)){
			// Points the local user profile at this company with status 2, which refreshHeaderData
			// shows as the waiting tip. Confirming the alert closes the activity.
			SelfPersonInfo.PersonUserEO().setCompanyKey(companyEO.getKey());
			SelfPersonInfo.PersonUserEO().setCompanyShow(companyEO.getCnName());
			SelfPersonInfo.PersonUserEO().setStatusCompany(2);
			SelfPersonInfo.PersonUserEO().setCompanyeo(companyEO);
			DialogTools.alertDialog(this, R.string.addexistcompany_postdata_success
					, new View.OnClickListener(){
						@Override
						public void onClick(View v) {
							CompanyInfoViewActivity.this.finish();
						}
					});
		}
	}
	
	protected void refreshPostData(){
		ProgressHide();
		if(checkHttpResponseStatus(postDetails)){
			// The server answers with the updated company, which is also stored in the user
			// profile so other screens read the new data.
			companyEO = (BeanCompanyEO)postDetails.getBeanObject(BeanCompanyEO.class);
			setCellListValue();
			SelfPersonInfo.PersonUserEO().setCompanyeo(companyEO);
			listAdpter.notifyDataSetChanged();
		}
	}
	
	private void refreshHeaderData(){
		if(isTypeSelf){
			// Status 0, 1 and 2 each have their own tip, and any other value shows the failure
			// tip; the header is shown only for the user's own company.
			switch (SelfPersonInfo.PersonUserEO().getStatusCompany()) {
				case 0:
					textViewHeader.setText(R.string.companyauth_authinit_tip);
					break;
				case 1:
					textViewHeader.setText(R.string.companyauth_authsuccess_tip);
					break;
				case 2:
					textViewHeader.setText(R.string.companyauth_authwait_tip);
					break;
				default:
					textViewHeader.setText(R.string.companyauth_authfalse_tip);
					break;
			}
			textViewHeader.setVisibility(View.VISIBLE);
			layoutHeader.setVisibility(View.VISIBLE);
		}else{
			textViewHeader.setVisibility(View.GONE);
			layoutHeader.setVisibility(View.GONE);
		}
		
	}
	
	private void checkSelfFlag(){
		isAdminCompany =false;
		isTypeSelf = false;
		// The key comparison ignores case.
		if(companyEO.getKey().equalsIgnoreCase(SelfPersonInfo.PersonUserEO().getCompanyKey()))
			isTypeSelf = true;
		if(isTypeSelf && companyEO !=null && SelfPersonInfo.PersonUserEO().isCanOper("200","100"))
			isAdminCompany =true;
	}
	
	private void postCompanyData(String key,Object value){
		// A new edit is not sent while another post is still loading; the cell keeps its new value
		// locally until the next reload replaces it.
		if(!postDetails.IsLoading()){
			ProgressShow(R.string.baseform_progress_waittip);
			// Tag 0 routes the response to refreshPostData.
			postDetails.setTag(0);
			RequestParams params = URLManager.getDefaultParams();
			params.setUseJsonStreamer(true);
			params.put("userKey", SelfPersonInfo.PersonUserEO().getKey());
			params.put("key", companyEO.getKey());
			// The license image goes to its own endpoint as one JSON object: a url entry for http
			// paths, or base64 contents for local files.
			if(key.equals("licenseImgFile")){
				try {
					params.put(key, new JSONObject(transToJsonObject((String)value)));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				postDetails.postJson(URLManager.getURL(URLManager.URL_UpdateCompanyLicense),params);
			}else{
				// Premises photos are sent as a JSON array with one url or contents object per
				// path.
				if(key.equals("imgFileList")){
					params.put(key, transToJsonArray((List<String>) value));
				}else{
					// The logo is wrapped like the license image but posted with the other fields;
					// a JSON parse error stops the update before anything is sent.
					if(key.equals("imgFile")){
						try {
							params.put(key, new JSONObject(transToJsonObject((String)value)));
						} catch (JSONException e) {
							e.printStackTrace();
							return;
						}
					}else{
						params.put(key, value);
					}
					// Every non-list update also resends the company's current premises images as
					// url objects; this is null when the company has no image list.
					params.put("imgFileList", getDefImgList(companyEO.getImgUrlList()));
				}
				postDetails.postJson(URLManager.getURL(URLManager.URL_UpdateCompanySigning),params);
			}
		}
	}
	
	/**
	 * cellListSource holds every row in display order and is used for lookups; cellList is the
	 * visible subset the adapter reads.
	 */
	private List<CellValue> cellList = new ArrayList<CompanyInfoViewActivity.CellValue>();
	private List<CellValue> cellListSource = new ArrayList<CompanyInfoViewActivity.CellValue>();
	/**
	 * The order of the adds is the row order: logo, name, address, description, license, premises
	 * (optional), section separator, city, telephone.
	 */
	private void createCellList(){
		cellListSource = new ArrayList<CompanyInfoViewActivity.CellValue>();
		cellList = new ArrayList<CompanyInfoViewActivity.CellValue>();
		CellValue cellValue = new CellValue();
		cellValue.cellType =CellType.CompanyLogo;
		cellValue.cellTitle = R.string.companyauth_companylogo_title;
		cellValue.postKey ="imgFile";
		cellValue.isVisible =true;
		cellListSource.add(cellValue);
		
		cellValue = new CellValue();
		cellValue.cellType =CellType.CompanyName;
		cellValue.cellTitle = R.string.companyauth_companyname_title;
		cellValue.editTitle = R.string.companyauth_companyname_edit_title;
		cellValue.inputType = InputType.TYPE_CLASS_TEXT;
		cellValue.postKey ="cnName";
		cellValue.isVisible =true;
		cellListSource.add(cellValue);
		
		cellValue = new CellValue();
		cellValue.cellType =CellType.CompanyAddr;
		cellValue.cellTitle = R.string.companyauth_companyaddr_title;
		cellValue.editTitle = R.string.companyauth_companyaddr_edit_title;
		cellValue.inputType = InputType.TYPE_CLASS_TEXT;
		cellValue.postKey ="address";
		cellValue.isVisible =true;
		cellListSource.add(cellValue);
		
		cellValue = new CellValue();
		cellValue.cellType =CellType.CompanySign;
		cellValue.cellTitle = R.string.companyauth_companysign_title;
		cellValue.editTitle = R.string.companyauth_companysign_edit_title;
		cellValue.inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE;
		cellValue.postKey ="signing";
		cellValue.isVisible =true;
		cellListSource.add(cellValue);
		
		cellValue = new CellValue();
		cellValue.cellType =CellType.CompanyBusinessImage;
		cellValue.cellTitle = R.string.companyauth_companybusinessimage_title;
		cellValue.postKey ="licenseImgFile";
		cellValue.isVisible =true;
		cellListSource.add(cellValue);
		
		// The premises row exists only if the company already had an image list when the cells
		// were built; later lookups of Compangpremises return null otherwise.
		if(companyEO.getImgUrlList() !=null ){
			cellValue = new CellValue();
			cellValue.cellType = CellType.Compangpremises;
			cellValue.cellTitle = R.string.business_premises;
			cellValue.postKey ="imgFileList";
			cellValue.isVisible =true;
			cellListSource.add(cellValue);
		}
		
		cellValue = new CellValue();
		cellValue.cellType =CellType.Group;
		cellValue.isVisible =true;
		cellListSource.add(cellValue);
		
		cellValue = new CellValue();
		cellValue.cellType =CellType.CompanyCity;
		cellValue.cellTitle = R.string.companyauth_companycity_title;
		cellValue.postKey ="cityKey";
		cellValue.isVisible =true;
		cellListSource.add(cellValue);
		
		cellValue = new CellValue();
		cellValue.cellType =CellType.CompanyTel;
		cellValue.cellTitle = R.string.companyauth_companytel_title;
		cellValue.editTitle =R.string.companyauth_companytel_edit_title;
		cellValue.inputType = InputType.TYPE_CLASS_PHONE;
		cellValue.postKey ="telephone";
		cellValue.isVisible =true;
		cellListSource.add(cellValue);
		
		createVisibleCellList();
	}
	
	/**
	 * Copies companyEO into the cells found by type. The premises value is replaced only when the
	 * list is non-empty, so an emptied list leaves the previous images in the cell.
	 */
	private void setCellListValue(){
		checkSelfFlag();
		refreshHeaderData();
		CellValue cellValue = getCellListItem(CellType.CompanyName);
		cellValue.cellValue = companyEO.getCnName();
		cellValue = getCellListItem(CellType.CompanyLogo);
		cellValue.cellValue = companyEO.getImgUrl();
		cellValue = getCellListItem(CellType.CompanyBusinessImage);
		cellValue.cellValue = companyEO.getLicenseImgUrl();
		cellValue = getCellListItem(CellType.CompanyAddr);
		cellValue.cellValue = companyEO.getAddress();
		cellValue = getCellListItem(CellType.CompanyTel);
		cellValue.cellValue = companyEO.getTelephone();
		cellValue = getCellListItem(CellType.CompanyCity);
		cellValue.cellValue = companyEO.getCityShow();
		cellValue = getCellListItem(CellType.CompanySign);
		cellValue.cellValue = companyEO.getSigning();
		if(companyEO.getImgUrlList() !=null&&companyEO.getImgUrlList().size()!=0){
			cellValue = getCellListItem(CellType.Compangpremises);
			List<String> imageList = new ArrayList<String>();
			for(BeanImageItem b : companyEO.getImgUrlList()){
				imageList.add(b.getImgUrl());
			}
			cellValue.cellValue = imageList ;
		}
	}
	
	/**
	 * Rebuilds cellList from cellListSource, keeping source order and skipping rows whose
	 * isVisible is false.
	 */
	private void createVisibleCellList(){
		cellList.clear();
		for( int i = 0 ; i < cellListSource.size() ;i++){
			if(cellListSource.get(i).isVisible)
				cellList.add(cellListSource.get(i));
		}
	}
	
	
	/**
	 * Linear search that returns the first cell of the given type, or null when no such row was
	 * created.
	 */
	private CellValue getCellListItem(CellType cellType){
		for( int i = 0 ; i < cellListSource.size() ;i++){
			if(cellListSource.get(i).cellType == cellType)
				return cellListSource.get(i);
		}
		return null;
	}
	/**
	 * cellTitle and editTitle are string resource ids, and 0 means no title. cellValue is a
	 * String, a List<String> or a BeanCityCodeItem depending on the row, and postKey is the
	 * request parameter name it is sent under.
	 */
	private class CellValue implements Serializable{
		private static final long serialVersionUID = 1L;
		public int cellTitle,editTitle;
		public CellType cellType;
		public Object cellValue;
		public String editHint;
		public int inputType = InputType.TYPE_CLASS_TEXT;
		public boolean isVisible =true;
		public String postKey;
	}
	
	private AdapterView.OnItemClickListener listItemClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View v,
				int position, long l) {
			 // With a header view the ListView wraps the adapter, so getItem here shifts positions
			 // by the header; the header itself yields null and is skipped.
			 curCellValue =((CellValue)((Adapter)parent.getAdapter()).getItem(position));
			if(curCellValue ==null || curCellValue.cellType == CellType.Group)
				return;
			// Only an administrator of their own company can edit, and name and city stay
			// read-only even for them; the more-arrow in getView uses the same test.
			if(isTypeSelf && isAdminCompany && curCellValue.cellType !=CellType.CompanyName && curCellValue.cellType !=CellType.CompanyCity){
				 if(curCellValue.cellType ==CellType.CompanyPersonManager){
					Intent intent = new Intent(CompanyInfoViewActivity.this,CompanyPersonsActivity.class);
					startActivity(intent);
				}else if(curCellValue.cellType ==CellType.CompanyLogo){
					cameraManager.showPhoneTypeSelectDialog(1);
				}else if(curCellValue.cellType ==CellType.CompanyBusinessImage){
					// A VIP company's license image cannot be replaced.
					if(!companyEO.isVip())
						cameraManager.showPhoneTypeSelectDialog(1);
				}else if(curCellValue.cellType ==CellType.CompanyCity){
					Intent intent = new Intent(CompanyInfoViewActivity.this,CitySelectedActivity.class);
					// Request code 500 is matched in onActivityResult to fill the city cell.
					startActivityForResult(intent,500);
				}else if(curCellValue.cellType ==CellType.Compangpremises){
					Intent intent  = new Intent(CompanyInfoViewActivity.this,PhotoSelectActivity.class);
					if(curCellValue.cellValue!=null)
						intent.putStringArrayListExtra("imageListKey", (ArrayList<String>)curCellValue.cellValue);
					intent.putExtra("formTitleKey", getResources().getString(R.string.business_premises_img_title));
					startActivityForResult(intent, 600);
					
				}else{
					// The text dialog opens prefilled with the current value; an empty input is
					// stored and posted as null rather than as an empty string.
					DialogTools.textDialog(CompanyInfoViewActivity.this, -1, curCellValue.editTitle, (String)curCellValue.cellValue, 3, -1, new InputDialog.OnFinishListener(){
						@Override
						public void onFinish(View v, String inputText) {
							if(TextUtils.isEmpty(inputText))
								curCellValue.cellValue = null ;
							else
								curCellValue.cellValue = inputText;
							postCompanyData(curCellValue.postKey,curCellValue.cellValue);
							listAdpter.notifyDataSetChanged();
						}
					});
				}
			}else{
				// For everyone else only the member-management row responds, opening the member
				// list for this company.
				if(curCellValue.cellType ==CellType.CompanyPersonManager){
					Intent intent = new Intent(CompanyInfoViewActivity.this,CompanyPersonsActivity.class);
					intent.putExtra(Key_CompanyEO, companyEO);
					startActivity(intent);
				}
			}
		}
	};
	
	
	
	/**
	 * Reads only cellList, so rows hidden by isVisible never reach the ListView.
	 */
	private PinnedSectionListView.PinnedSectionListAdapter listAdpter = new PinnedSectionListView.PinnedSectionListAdapter() {
		public int getViewTypeCount(){
			return 5;
		}
		
		// Types: premises 3, member management 4, description 2, section row 1, all others 0;
		// every value must stay below getViewTypeCount's 5.
		public int getItemViewType(int position){
			return cellList.get(position).cellType == CellType.Compangpremises?3:cellList.get(position).cellType==CellType.CompanyPersonManager?4:cellList.get(position).cellType==CellType.CompanySign?2:cellList.get(position).cellType==CellType.Group?1:0;
		}
		
		@Override
		public int getCount() {
			return cellList.size();
		}
		

		@Override
		public Object getItem(int position) {
			return cellList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			CellValue cellValue = cellList.get(position);
			// A layout is inflated only when no recycled view is offered; otherwise the recycled
			// view is filled as is.
			if(convertView==null){
				switch (cellList.get(position).cellType) {
				case Compangpremises:
					convertView = mInflater.inflate(R.layout.layout_cell_titleimages, null);
					break;
				case CompanyPersonManager:
					convertView = mInflater.inflate(R.layout.layout_cell_my_imagetitle, null);
					((ImageView)convertView.findViewById(R.id.imageViewMore)).setVisibility(View.VISIBLE);
					break;
				case Group:
					convertView = mInflater.inflate(R.layout.layout_cell_group, null);
					break;
				case CompanyBusinessImage:
					convertView = mInflater.inflate(R.layout.layout_cell_companybusiness, null);
					break;
				default:
					convertView = mInflater.inflate(R.layout.layout_cell_titlevalue, null);
					break;
				}
				
			}
			switch (cellList.get(position).cellType) {
			case CompanyPersonManager:
				ImageView iconImageView = (ImageView)convertView.findViewById(R.id.imageViewIcon);
				TextView textViewTitle = (TextView)convertView.findViewById(R.id.textViewTitle);
				// Cleared before the new title is set.
				textViewTitle.setText("");
				iconImageView.setImageResource(R.drawable.homeme_myfavorites);
				textViewTitle.setText(R.string.companyinfo_person_title);
				break;
				
			default:
				textViewTitle = (TextView)convertView.findViewById(R.id.textViewTitle);
				if(cellValue.cellTitle ==0)
					textViewTitle.setText("");
				else
					textViewTitle.setText(cellValue.cellTitle);
				if(cellValue.cellType !=CellType.Group){
					ImageView imageViewMore =(ImageView)convertView.findViewById(R.id.imageViewMore);
					// Shows the more-arrow exactly when a click on this row would open an editor.
					if( isTypeSelf && isAdminCompany &&  cellValue.cellType !=CellType.CompanyName && cellValue.cellType !=CellType.CompanyCity)
						imageViewMore.setVisibility(View.VISIBLE);
					else
						imageViewMore.setVisibility(View.INVISIBLE);
				
					switch (cellList.get(position).cellType) {
					case CompanyBusinessImage:
						ImageView imageView = (ImageView)convertView.findViewById(R.id.imageView);
						ImageView imageViewComVip = (ImageView)convertView.findViewById(R.id.imageViewComVip);
						ImageView imageViewMore1 = (ImageView)convertView.findViewById(R.id.imageViewMore);
						if(cellValue.cellValue !=null){
							imageView.setVisibility(View.VISIBLE);
							ImageLoader.getInstance().displayImage(
									ImageTools.getThumbnailUrl(cellValue.cellValue.toString())
									,imageView,getDefaultImageOptions(R.drawable.zhizhaodef));
								
							// For VIP companies a badge replaces the more-arrow, overriding the
							// arrow setting made just above.
							if(companyEO.isVip()){
								imageViewComVip.setVisibility(View.VISIBLE);
								imageViewMore1.setVisibility(View.INVISIBLE);
							}else{
								imageViewComVip.setVisibility(View.GONE);
								imageViewMore1.setVisibility(View.VISIBLE);
							}
						}else
							imageView.setVisibility(View.GONE);
						break;
					case Compangpremises:
						ImageView imageView1 = (ImageView)convertView.findViewById(R.id.imageView1);
						ImageView imageView2 = (ImageView)convertView.findViewById(R.id.imageView2);
						ImageView imageView3 = (ImageView)convertView.findViewById(R.id.imageView3);
						ImageView imageView4= (ImageView)convertView.findViewById(R.id.imageView4);
						// All four thumbnails are hidden first so a recycled row does not keep
						// earlier images. Only the first four paths are shown; for example, a list
						// of 2 shows imageView1 and imageView2.
						imageView1.setVisibility(View.GONE);
						imageView2.setVisibility(View.GONE);
						imageView3.setVisibility(View.GONE);
						imageView4.setVisibility(View.GONE);
						if(cellValue.cellValue != null){
							List<String> imageList = (List<String>)cellValue.cellValue ;
							if(imageList.size()>=1){
								imageView1.setVisibility(View.VISIBLE);
								ImageLoader.getInstance().displayImage(
										ImageTools.getThumbnailUrl(imageList.get(0))
										,imageView1,
										getDefaultImageOptions(R.drawable.pictures_no));
								
							}
							if(imageList.size()>=2){
								imageView2.setVisibility(View.VISIBLE);
								ImageLoader.getInstance().displayImage(
										ImageTools.getThumbnailUrl(imageList.get(1))
										,imageView2,getDefaultImageOptions(R.drawable.pictures_no));
								
							}
							if(imageList.size()>=3){
								imageView3.setVisibility(View.VISIBLE);
								ImageLoader.getInstance().displayImage(
										ImageTools.getThumbnailUrl(imageList.get(2))
										,imageView3,getDefaultImageOptions(R.drawable.pictures_no));
								
							}
							if(imageList.size()>=4){
								imageView4.setVisibility(View.VISIBLE);
								ImageLoader.getInstance().displayImage(
										ImageTools.getThumbnailUrl(imageList.get(3))
										,imageView4,
										getDefaultImageOptions(R.drawable.pictures_no));
							}
						}
						break;
					case CompanyLogo:
						TextView textView = (TextView)convertView.findViewById(R.id.textViewDetails);
						textView.setText("");
						imageView = (ImageView)convertView.findViewById(R.id.imageView);
						if(cellValue.cellValue!=null){
							imageView.setVisibility(View.VISIBLE);
							ImageLoader.getInstance().displayImage(
									ImageTools.getThumbnailUrl(cellValue.cellValue.toString())
									,imageView,getDefaultImageOptions(R.drawable.defaultpersonlogo));
						}else
							imageView.setVisibility(View.GONE);
						
						break;
					case CompanySign:
						textView = (TextView)convertView.findViewById(R.id.textViewDetails);
						textView.setText("");
						imageView = (ImageView)convertView.findViewById(R.id.imageView);
						if(cellValue.cellValue ==null){
							textView.setText("");
						}else{
							textView.setText(cellValue.cellValue.toString());
						}
						break;
					case Group:
						
						break;
					default:
						// Name, address, telephone and city rows land here. After a pick the city
						// value is a BeanCityCodeItem rather than a String, so it is shown through
						// toString.
						textView = (TextView)convertView.findViewById(R.id.textViewDetails);
						TextView textViewState = (TextView)convertView.findViewById(R.id.textViewState);
						ImageView imagState = (ImageView)convertView.findViewById(R.id.imageView);
						textViewState.setVisibility(View.GONE);
						imagState.setVisibility(View.GONE);
						if(cellValue.cellValue ==null){
							textView.setText("");
							break;
						}
						textView.setText(cellValue.cellValue.toString());
						break;
						
					}
				}
				break;
			}
			return convertView;
		}
		
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		CellValue cellValue  = null;
		// Only successful results update cells, but every result is still passed to cameraManager
		// afterwards so it can handle its own requests.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case 500:
					cellValue = getCellListItem(CellType.CompanyCity);
					// The city cell keeps the whole BeanCityCodeItem, and that object is what gets
					// posted as cityKey.
					cellValue.cellValue = ((BeanCityCodeItem)data.getSerializableExtra("resultKey"));
					listAdpter.notifyDataSetChanged();
					break;
				case 600:
					cellValue = getCellListItem(CellType.Compangpremises);
					cellValue.cellValue = data.getStringArrayListExtra("resultKey");
					listAdpter.notifyDataSetChanged();
					break;
				default:
					break;
			}
			if(cellValue !=null)
				postCompanyData(cellValue.postKey,cellValue.cellValue);
		}
		cameraManager.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Each cell value is stored under its type name; the casts rely on every value being
		// Serializable.
		outState.putSerializable("CompanyName", (Serializable) getCellListItem(CellType.CompanyName).cellValue);
		outState.putSerializable("CompanyLogo", (Serializable) getCellListItem(CellType.CompanyLogo).cellValue);
		outState.putSerializable("CompanyAddr",(Serializable) getCellListItem(CellType.CompanyAddr).cellValue);
		outState.putSerializable("CompanySign",(Serializable)getCellListItem(CellType.CompanySign).cellValue);
		outState.putSerializable("CompanyTel", (Serializable)getCellListItem(CellType.CompanyTel).cellValue);
		outState.putSerializable("CompanyCity", (Serializable)getCellListItem(CellType.CompanyCity).cellValue);
		// the premises cell only exists when the company has an image list
		CellValue premises = getCellListItem(CellType.Compangpremises);
		if(premises != null)
			outState.putSerializable("Compangpremises",(Serializable) premises.cellValue);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Runs after onCreate has rebuilt the cells, so every lookup except premises finds its
		// cell.
		getCellListItem(CellType.CompanyName).cellValue = savedInstanceState.getSerializable("CompanyName");
		getCellListItem(CellType.CompanyLogo).cellValue = savedInstanceState.getSerializable("CompanyLogo");
		getCellListItem(CellType.CompanyAddr).cellValue = savedInstanceState.getSerializable("CompanyAddr");
		getCellListItem(CellType.CompanySign).cellValue = savedInstanceState.getSerializable("CompanySign");
		CellValue premises = getCellListItem(CellType.Compangpremises);
		if(premises != null)
			premises.cellValue = savedInstanceState.getSerializable("Compangpremises");
		getCellListItem(CellType.CompanyTel).cellValue = savedInstanceState.getSerializable("CompanyTel");
		getCellListItem(CellType.CompanyCity).cellValue = savedInstanceState.getSerializable("CompanyCity");
		listAdpter.notifyDataSetChanged();
	}
	
	private String encodeBase64File(String path) throws Exception {  
        String pathFile = path.replaceFirst("file://", ""); 
        File file  = new File(pathFile);  
        FileInputStream inputFile  = new FileInputStream(file);  
        byte[] buffer = new byte[(int)file.length()];  
        inputFile.read(buffer);  
        inputFile.close();  
        return Base64.encodeToString(buffer, Base64.DEFAULT);     
    }  
	
	/**
	 * Joins the JSON object text of each path inside brackets and parses the result. Any exception
	 * returns null. For example, two local paths give [{contents:"…"},{contents:"…"}].
	 */
	private JSONArray transToJsonArray(List<String> carPhoto) {  
		JSONArray re = null	;
        try {  
        	StringBuilder valueBuilder = new StringBuilder();  
            valueBuilder.append("[");  
        	boolean first = true ;
        	for(String s : carPhoto){
        		String js = transToJsonObject(s);
        		if(first)
        			first = false;
        		else
        			valueBuilder.append(",");
        		valueBuilder.append(js);
        	}
        	valueBuilder.append("]"); 
        	re= new JSONArray(valueBuilder.toString());
        }catch (Exception e) {
        	e.printStackTrace();
        }
        return re;  
    }  
	
	// remote images are sent by url, local files as base64 contents
	private String  transToJsonObject(String s){
		StringBuilder sb = new StringBuilder();
		String fileBase64 ;  
		try {
			sb.append("{");  
			// Paths whose first four characters are http in any case are sent by url; all others
			// are read and embedded.
			if(s.substring(0, 4).equalsIgnoreCase("http")){
			    sb.append("url:\"");
			    sb.append(s);
			}else{
			    fileBase64 = encodeBase64File(s); 	
			    sb.append("contents:\"");
			    sb.append(fileBase64); 
			} 
			sb.append("\"}");  
		} catch (Exception e) {	    
			e.printStackTrace();  
		}
		return sb.toString();
	}
	
	/**
	 * Returns null for a null list; items that are null or have no url are dropped before
	 * conversion.
	 */
	private JSONArray getDefImgList(List<BeanImageItem> imgUrlList){
		if(imgUrlList !=null){
			List<String> list = new ArrayList<String>();
			for(BeanImageItem eo : imgUrlList){
				if(eo !=null && eo.getImgUrl() !=null){
					list.add(eo.getImgUrl());
				}
			}
			return transToJsonArray(list);
		}
		return null;
	}
}
