/*
 * Collects a company's certification details in a list of editable rows and posts them to the
 * server. createCellList builds the rows, and the PinnedSectionListView adapter renders them.
 * Tapping a row opens a text dialog, the camera chooser or the city picker, and the result is
 * written into that row's cellValue before the adapter is refreshed. postFormData runs from either
 * the title-bar button or the footer button: it checks that every non-group row has a value, then
 * posts them. The reply comes back through the details listener to refreshHttpData, which updates
 * the shared SelfPersonInfo user record and closes the screen. Row values are saved and restored
 * by row type across activity recreation.
 */
package com.briririx.takeauto.Me;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.fendatra.midlibrary.CommonBase;
import cn.fendatra.midlibrary.http.HttpJsonDomain;
import cn.fendatra.midlibrary.http.HttpJsonDomainListener;
import cn.fendatra.midlibrary.widget.camera.CameraManager;
import cn.fendatra.midlibrary.widget.customdialog.CustomDialog;
import cn.fendatra.midlibrary.widget.customdialog.CustomEditDialog;
import cn.fendatra.midlibrary.widget.customdialog.CustomEditListener;
import cn.fendatra.midlibrary.widget.listview.PinnedSectionListView;

import com.briririx.takeauto.CarManager.CitySelectedActivity;
import com.briririx.takeauto.Common.BaseFormActivity;
import com.briririx.takeauto.Common.Common;
import com.briririx.takeauto.Common.SelfPersonInfo;
import com.briririx.takeauto.Common.URLManager;
import com.briririx.takeauto.R;
import com.briririx.takeauto.jsonbean.BeanCityCodeItem;
import com.briririx.takeauto.jsonbean.BeanCompanyEO;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CompanyAuthActivity extends BaseFormActivity {
	private Context mContext;
	
	private PinnedSectionListView listView;
	private LayoutInflater mInflater;			//通过mInflater加载XML的布局文件
	/**
	 * One HTTP helper for the insert request; its listener sends every finished request to
	 * refreshHttpData on the UI thread.
	 */
	private HttpJsonDomain details;
	/**
	 * Created with request code 1. Its result only arrives if onActivityResult forwards the result
	 * to it, and the callback writes into curCellValue.
	 */
	private CameraManager cameraManager;
	
	/**
	 * The row tapped last. The edit dialog and the camera callback both write into this object, so
	 * it must still point at the tapped row when they fire.
	 */
	private CellValue curCellValue;			//当前选择项
	
	/**
	 * Holds the same CellValue instances as cellListSource, filtered by isVisible, so a value
	 * written through either list is seen by both. Adapter positions index this list.
	 */
	private List<CellValue> cellList = new ArrayList<CellValue>();		//显示列表
	private List<CellValue> cellListSource = new ArrayList<CellValue>();	//数据列表
	/**
	 * Wires the title buttons and the HTTP and camera callbacks, then builds the rows before the
	 * adapter is attached so the first layout already shows the form.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_listviewactivity);
		mContext = this;
		mInflater = LayoutInflater.from(this);
		
		setFormTitle(R.string.companyauth_form_title);
		setLeftButtonVisible(View.VISIBLE);
		setLeftButtonOnDefaultClickListen();
		setRightButtonVisible(View.VISIBLE);
		setRightButtonText(R.string.companyauth_release_title);
		setRightButtonOnClickListen(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				postFormData();
			}
		});
		
		details = new HttpJsonDomain(this, new HttpJsonDomainListener() {
		
			@Override
			public void onProgress(long bytesWritten, long totalSize) {
				
			}
		
			@Override
			public void onFinish(boolean success, HttpJsonDomain httpRequest) {
				// onFinish may run off the main thread, while refreshHttpData hides the progress
				// view and shows a dialog, so the work is posted to the UI thread.
				Runnable runnable = new Runnable(){
            		 
		            @Override
		            public void run() {
	            		refreshHttpData();
		            }
		         };
		         CompanyAuthActivity.this.runOnUiThread(runnable);
			}
		});;
		
		cameraManager = new CameraManager(this, 1, new CameraManager.CameraManagerListener() {
			
			@Override
			public void onResult(Uri ResultPicPath, File ResultPicPathFile) {
				curCellValue.cellValue = ResultPicPathFile.getAbsolutePath();
				listAdpter.notifyDataSetChanged();
			}
		});
		
		createCellList();
		
		listView = (PinnedSectionListView)findViewById(R.id.listView);
		listView.setCacheColorHint(0);
		listView.setBackgroundColor(getResources().getColor(R.color.white));
		listView.setCacheColorHint(0);
		listView.setDivider(new ColorDrawable(getResources().getColor(R.color.listviewdividercolor)));
		listView.setDividerHeight(1);
		
		listView.setSelector(R.drawable.selector_listview_style);
		
		listView.setOnItemClickListener(listItemClick);
		listView.setAdapter(listAdpter);
		
		initListViewFooter();
	}
	
	//初始化ListView的底部
	private void initListViewFooter() {
		// The margins are given in dp and converted, so they scale with screen density: 40dp on
		// the sides and 20dp above and below the button.
		int intSize20 = CommonBase.dipToPx(CompanyAuthActivity.this, 20);
		int intSize40 = CommonBase.dipToPx(CompanyAuthActivity.this, 40);
		
		LinearLayout layoutFooter = new LinearLayout(CompanyAuthActivity.this);
		AbsListView.LayoutParams layoutParamFooter = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
		// The footer is added as not selectable, so taps on it never reach listItemClick. That
		// listener would otherwise call cellList.get with position equal to cellList.size().
		listView.addFooterView(layoutFooter, null, false);
		
		Button button = new Button(CompanyAuthActivity.this);
		button.setBackgroundResource(R.drawable.shape_button_login);
		button.setTextColor(getResources().getColorStateList(R.drawable.selector_button_login));
		button.setText(R.string.idcardauth_auth_title);
		LinearLayout.LayoutParams layoutParamButton = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, CommonBase.dipToPx(CompanyAuthActivity.this, 40));
		layoutParamButton.setMargins(intSize40, intSize20, intSize40, intSize20);
		layoutFooter.addView(button, layoutParamButton);
		
		button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Same action as the title bar's right button, so both entry points share one
				// validation and submit path.
				postFormData();
			}
		});
	}
	
	/**
	 * Works in two passes over cellList. The first stops at the first non-group row whose value is
	 * null or an empty String. For example, with the name filled in but no logo, it stops at index
	 * 2 (group 0, name 1, logo 2), and the dialog shows the logo title followed by the empty-field
	 * tip. The second pass, reached only when nothing is empty, builds the request.
	 */
	private void postFormData() {
		// -1 means no empty row was found.
		int intFirstEmptyIndex = -1;
		//检查所有数据是否都有数据
		for (int i=0; i<cellList.size(); i++) {
			//Group 忽略
			if (cellList.get(i).cellType != CellType.Group) {
				//判断如果数据对象为空 或者 数据对象为字符串类型且字符串为空
				if (cellList.get(i).cellValue == null 
					|| ((cellList.get(i).cellValue instanceof String) 
								&& (TextUtils.isEmpty(cellList.get(i).cellValue.toString())))) {
					intFirstEmptyIndex = i;
					break;
				}
			}
		}
		//如果发现有数据为空时，提示
		if (intFirstEmptyIndex != -1) {
			CustomDialog.Builder customBuilder = new CustomDialog.Builder(CompanyAuthActivity.this);  
            customBuilder.setTitle(R.string.dialog_title_tip);
            customBuilder.setMessage(new StringBuilder(getResources().getString(cellList.get(intFirstEmptyIndex).cellTitle)).append(getResources().getString(R.string.companyauth_info_isempty_tip)).toString());
            customBuilder.setPositiveButton(getResources().getString(R.string.dialog_button_okknow), null);
            customBuilder.create().show();
		} else {
			// The progress indicator stays up until refreshHttpData hides it when the reply
			// arrives.
			ProgressShow(R.string.baseform_progress_waittip);
			
			RequestParams params = URLManager.getDefaultParams();
			// The loopj parameters are sent through its JSON streamer instead of a form-encoded
			// body.
			params.setUseJsonStreamer(true);
			
			for (int i=0; i<cellList.size(); i++) {
				if ((cellList.get(i).cellType != CellType.Group) && (cellList.get(i).cellValue != null)) {
					//公司标志和公司营业执照
					if ((cellList.get(i).cellType == CellType.CompanyLogo) || (cellList.get(i).cellType == CellType.CompanyPhoto)) {
						try {
							// Image rows hold a file path. If the file is missing, the stack trace
							// is printed and the field is left out, but the request is still sent.
							params.put(cellList.get(i).postKey, new File(cellList.get(i).cellValue.toString()));
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						}
					} else if (cellList.get(i).cellType == CellType.CompanyCity) {//公司城市
						// The city row holds the BeanCityCodeItem returned by the picker, so it is
						// turned into its key before sending.
						params.put(cellList.get(i).postKey, Common.getKeyOfBeanCityCodeItem((BeanCityCodeItem)cellList.get(i).cellValue));
					} else 
					//其它的都是String类型
					{
						// The remaining rows hold Strings set by the edit dialog.
						params.put(cellList.get(i).postKey, cellList.get(i).cellValue.toString());
					}
				}
			}
			
			// Both userKey and adminKey carry the current user's key.
			params.put("userKey", SelfPersonInfo.PersonUserEO().getKey());
			params.put("adminKey", SelfPersonInfo.PersonUserEO().getKey());
			
			details.postData(URLManager.getURL(URLManager.URL_InsertCompany), params);
		}
	}

	/**
	 * Always hides the progress indicator. Only when checkHttpResponseStatus reports success does
	 * it read the returned company, store its key, display name and record on the shared user
	 * info, and set the company status to 2. The dialog's button then finishes the activity.
	 */
	@Override
	protected void refreshHttpData() {
		ProgressHide();
		if (checkHttpResponseStatus(details)) {
			BeanCompanyEO recvData = details.getBeanObject(BeanCompanyEO.class);
			
			SelfPersonInfo.PersonUserEO().setCompanyKey(recvData.getKey());
			SelfPersonInfo.PersonUserEO().setCompanyShow(recvData.getCnName());
			SelfPersonInfo.PersonUserEO().setStatusCompany(2);
			SelfPersonInfo.PersonUserEO().setCompanyeo(recvData);
			
			CustomDialog.Builder customBuilder = new CustomDialog.Builder(CompanyAuthActivity.this);  
            customBuilder.setTitle(R.string.dialog_title_tip);
            customBuilder.setMessage(R.string.release_success_message);
            customBuilder.setNegativeButton(R.string.dialog_button_okknow, new DialogInterface.OnClickListener() {
             
                @Override  
                public void onClick(DialogInterface dialog, int which) {  
                    CompanyAuthActivity.this.finish();
                }  
            } );
            CustomDialog customDialog = customBuilder.create();
            customDialog.show();
            return;
		}
	}
	
	/**
	 * Builds the rows in display order: group, name, logo, address, telephone, city, sign, group,
	 * photo. Each row's postKey is the field name postFormData sends.
	 */
	private void createCellList() {
		// Both lists are replaced with new objects. The adapter and click listener read the fields
		// on every call, so they always see the current lists.
		cellListSource = new ArrayList<CompanyAuthActivity.CellValue>();
		cellList = new ArrayList<CompanyAuthActivity.CellValue>();
		CellValue cellTempValue;
		
		cellTempValue = new CellValue();
		cellTempValue.cellType = CellType.Group;
		cellTempValue.isVisible = true;
		cellListSource.add(cellTempValue);
		
		cellTempValue = new CellValue();
		cellTempValue.cellType = CellType.CompanyName;
		cellTempValue.cellTitle = R.string.companyauth_companyname_title;
		cellTempValue.editTitle = R.string.companyauth_companyname_edit_title;
		cellTempValue.inputType = InputType.TYPE_CLASS_TEXT;
		cellTempValue.postKey = "cnName";
		cellTempValue.isVisible = true;
		cellListSource.add(cellTempValue);
		
		cellTempValue = new CellValue();
		cellTempValue.cellType = CellType.CompanyLogo;
		cellTempValue.cellTitle = R.string.companyauth_companylogo_title;
		cellTempValue.postKey = "imgFile";
		cellTempValue.isVisible = true;
		cellListSource.add(cellTempValue);
		
		cellTempValue = new CellValue();
		cellTempValue.cellType = CellType.CompanyAddr;
		cellTempValue.cellTitle = R.string.companyauth_companyaddr_title;
		cellTempValue.editTitle = R.string.companyauth_companyaddr_edit_title;
		cellTempValue.inputType = InputType.TYPE_CLASS_TEXT;
		cellTempValue.postKey = "address";
		cellTempValue.isVisible = true;
		cellListSource.add(cellTempValue);
		
		cellTempValue = new CellValue();
		cellTempValue.cellType = CellType.CompanyTel;
		cellTempValue.cellTitle = R.string.companyauth_companytel_title;
		cellTempValue.editTitle = R.string.companyauth_companytel_edit_title;
		cellTempValue.inputType = InputType.TYPE_CLASS_PHONE;
		cellTempValue.postKey = "telephone";
		cellTempValue.isVisible = true;
		cellListSource.add(cellTempValue);
		
		cellTempValue = new CellValue();
		cellTempValue.cellType = CellType.CompanyCity;
		cellTempValue.cellTitle = R.string.companyauth_companycity_title;
		cellTempValue.postKey = "cityKey";
		cellTempValue.isVisible = true;
		cellListSource.add(cellTempValue);
		
		cellTempValue = new CellValue();
		cellTempValue.cellType = CellType.CompanySign;
		cellTempValue.cellTitle = R.string.companyauth_companysign_title;
		cellTempValue.editTitle = R.string.companyauth_companysign_edit_title;
		// The multi-line sign row is the only row that uses the title-detail layout, which is view
		// type 2 in the adapter.
		cellTempValue.inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE;
		cellTempValue.postKey = "signing";
		cellTempValue.isVisible = true;
		cellListSource.add(cellTempValue);
		
		cellTempValue = new CellValue();
		cellTempValue.cellType = CellType.Group;
		cellTempValue.isVisible = true;
		cellListSource.add(cellTempValue);
		
		cellTempValue = new CellValue();
		cellTempValue.cellType = CellType.CompanyPhoto;
		cellTempValue.cellTitle = R.string.companyauth_companyphoto_title;
		cellTempValue.postKey = "licenseImgFile";
		cellTempValue.isVisible = true;
		cellListSource.add(cellTempValue);
		
		// Every row here is visible, so cellList ends up with all nine rows.
		createVisibleCellList();
	}
	
	/**
	 * Rebuilds the visible list from the source, keeping only rows whose isVisible is set. The
	 * objects are shared, not copied.
	 */
	private void createVisibleCellList() {
		cellList.clear();
		for (int i=0; i<cellListSource.size(); i++) {
			if (cellListSource.get(i).isVisible) {
				cellList.add(cellListSource.get(i));
			}
		}
	}
	
	/**
	 * Searches the full source list, so hidden rows are still found, and returns the first row of
	 * the given type or null. For Group it returns the first of the two group rows.
	 */
	private CellValue getCellListItem(CellType cellType) {
		for (int i=0; i<cellListSource.size(); i++) {
			if (cellListSource.get(i).cellType == cellType) {
				return cellListSource.get(i);
			}
		}
		return null;
	}
	
	private AdapterView.OnItemClickListener listItemClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
			// The tapped row is kept so the later camera or dialog callback knows where to write.
			// The city picker instead finds its row by type in onActivityResult.
			curCellValue = cellList.get(position);
			
			if (curCellValue.cellType == CellType.Group) {

			} else if ((curCellValue.cellType == CellType.CompanyLogo)
					|| (curCellValue.cellType == CellType.CompanyPhoto)) {//增加图片
					// The chosen image comes back through onActivityResult, then the cameraManager
					// callback.
					cameraManager.showPhoneTypeSelectDialog();
			} else if (curCellValue.cellType == CellType.CompanyCity) {//选择城市
				Intent intent = new Intent(CompanyAuthActivity.this, CitySelectedActivity.class);
				// Request code 500 is matched in onActivityResult, where the extra resultKey
				// carries the chosen city.
				intent.putExtra("keyCityType", 1);
                startActivityForResult(intent, 500);
			} else {
				CustomEditDialog.Builder customBuilder = new CustomEditDialog.Builder(CompanyAuthActivity.this);
				customBuilder.setTitle(curCellValue.editTitle);
				customBuilder.setEditTipText(curCellValue.editHint);
				customBuilder.setMaxLines(3);
				customBuilder.setInputType(curCellValue.inputType);
				// The positive slot carries the cancel label and no listener, while the OK label
				// sits on the negative slot, whose listener stores the text.
				customBuilder.setPositiveButton(R.string.dialog_button_cancel, null);
				customBuilder.setNegativeButton(R.string.dialog_button_ok, new CustomEditListener() {
					
					@Override
					public void onClick(Dialog dialog, int which, String resultText) {
						// Empty input clears the value to null, so postFormData's check reports
						// the row as missing.
						if (TextUtils.isEmpty(resultText)) {
							curCellValue.cellValue = null;
						} else {
							curCellValue.cellValue = resultText;
						}
						listAdpter.notifyDataSetChanged();
				}});
				CustomEditDialog customEditDialog = customBuilder.create();
				customEditDialog.show();
			}
		}
	};
	
	private PinnedSectionListView.PinnedSectionListAdapter listAdpter = new PinnedSectionListView.PinnedSectionListAdapter() {
		
		@Override
		public int getViewTypeCount() {
			// Must cover every value getItemViewType returns (0, 1 and 2), so a recycled view
			// always has the layout its row type expects.
			return 3;
		}
		
		@Override
		public int getItemViewType(int position) {
			// The sign row gives 2 (title-detail layout), group rows give 1 (group layout), and
			// every other row gives 0 (title-value layout).
			return (cellList.get(position).cellType == CellType.CompanySign)? 2 : 
				(cellList.get(position).cellType == CellType.Group)? 1 : 0;
		}
		
		@Override
		public long getItemId(int position) {
			// The id and item are placeholders; the click listener reads cellList directly by
			// position.
			return 0;
		}
		
		@Override
		public Object getItem(int position) {
			return null;
		}
		
		@Override
		public int getCount() {
			return cellList.size();
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			CellValue cellTempValue = cellList.get(position);
			// A recycled convertView comes from the same view type, so it already has the layout
			// this row needs.
			if (convertView == null) {
				if (cellList.get(position).cellType == CellType.CompanySign) {
					convertView = mInflater.inflate(R.layout.layout_cell_titledetail, null);
				} else if (cellTempValue.cellType == CellType.Group) {
					convertView = mInflater.inflate(R.layout.layout_cell_group, null);
				} else {
					convertView = mInflater.inflate(R.layout.layout_cell_titlevalue, null);
				}
			}
			
			TextView textViewTitle = (TextView)convertView.findViewById(R.id.textViewTitle);
			// Group rows have no title resource. Passing 0 as a string resource id would not
			// resolve, so empty text is set instead.
			if (cellTempValue.cellTitle == 0) {
				textViewTitle.setText("");
			} else {
				textViewTitle.setText(cellTempValue.cellTitle);
			}
			
			if (cellList.get(position).cellType == CellType.CompanySign) {
				TextView textViewDetails = (TextView)convertView.findViewById(R.id.textViewDetails);
				
				if (cellTempValue.cellValue == null) {
					textViewDetails.setText("");
				} else {
					textViewDetails.setText(cellTempValue.cellValue.toString());
				}
			} else if ((cellTempValue.cellType == CellType.CompanyLogo) 
					|| (cellTempValue.cellType == CellType.CompanyPhoto)) {//公司LOGO和营业执照
							TextView textViewDetails = (TextView)convertView.findViewById(R.id.textViewDetails);
							textViewDetails.setText("");
									
			    			ImageView imageView = (ImageView)convertView.findViewById(R.id.imageView);
			    			
			    			if (cellTempValue.cellValue != null) {
			    				imageView.setVisibility(View.VISIBLE);
			    				ImageLoader.getInstance().displayImage("file://" + cellTempValue.cellValue.toString(), 
			    						imageView, getDefaultImageOptions(R.drawable.defaultpersonlogo));
			    			} else {
			    				// Type 0 views are recycled between image, city and text rows, so
			    				// the image is hidden explicitly whenever this row has none.
			    				imageView.setVisibility(View.GONE);
			    			}
			} else if (cellTempValue.cellType == CellType.CompanyCity) {//公司城市
				TextView textViewDetails = (TextView)convertView.findViewById(R.id.textViewDetails);
				TextView textViewTip = (TextView)convertView.findViewById(R.id.textViewState);
				// The title-value layout is shared with the image rows, so the state tip and the
				// icon are hidden on every bind rather than left as a recycled view had them.
				textViewTip.setVisibility(View.GONE);
				//图标 
				ImageView imageView = (ImageView)convertView.findViewById(R.id.imageView);
				imageView.setVisibility(View.GONE);
				if (cellTempValue.cellValue == null) {
					textViewDetails.setText("");
				} else {
					// The city value is the picker's BeanCityCodeItem; only its name is shown.
					textViewDetails.setText(((BeanCityCodeItem)cellTempValue.cellValue).getCnName());
				}
			} else if (cellTempValue.cellType == CellType.Group) {
			} else {
				TextView textViewDetails = (TextView)convertView.findViewById(R.id.textViewDetails);
				TextView textViewTip = (TextView)convertView.findViewById(R.id.textViewState);
				textViewTip.setVisibility(View.GONE);
				//图标 
				ImageView imageView = (ImageView)convertView.findViewById(R.id.imageView);
				imageView.setVisibility(View.GONE);
				if (cellTempValue.cellValue == null) {
					textViewDetails.setText("");
				} else {
					textViewDetails.setText(cellTempValue.cellValue.toString());
				}
			}
			return convertView;
		}
	};
	
	private enum CellType{CompanyName, CompanyLogo, CompanyAddr, CompanyTel, CompanyCity, CompanySign, CompanyPhoto, Group};
	/**
	 * One form row: its type, its display and edit settings, the key it is posted under, and its
	 * current value. Only the values and the selected row's type are put into saved state; the
	 * rows themselves are rebuilt by createCellList.
	 */
	private class CellValue implements Serializable{
		private static final long serialVersionUID = 1L;
		public CellType cellType;		//Cell类型
		public int cellTitle;			//Cell主标题;
		public int editTitle;			//编辑标题;
		public String editHint;			//编辑提示
		public int inputType;			//编辑框的输入类型(InputType)
		public String postKey;			//数据提交时的KEY
		/**
		 * A String for text rows, an absolute path String for image rows, a BeanCityCodeItem for
		 * the city row, and null when unset.
		 */
		public Object cellValue;		//当前值
		public boolean isVisible = true;//是否显示
		public CellValue() {
			inputType = InputType.TYPE_CLASS_TEXT;
		}
	}
	
	/**
	 * Every result is first handed to the camera manager, which completes image picks into
	 * curCellValue. Then the city picker's code 500 is handled here.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		cameraManager.onActivityResult(requestCode, resultCode, data);
		
		switch(requestCode)
		{
		case 500:
			  //回调结果正确
            if(resultCode == RESULT_OK)
            {
            	// Looked up by type, so the right row is filled even if curCellValue has changed
            	// meanwhile.
            	CellValue tempCellValue = getCellListItem(CellType.CompanyCity);
            	tempCellValue.cellValue = (BeanCityCodeItem)data.getSerializableExtra("resultKey");
            	listAdpter.notifyDataSetChanged();
            }
			break;
		}
	}
	/**
	 * Each row's value is saved under its type name. The selected row is saved by type, because
	 * the CellValue objects are rebuilt when the activity is recreated.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("CompanyName", (Serializable) getCellListItem(CellType.CompanyName).cellValue);
		outState.putSerializable("CompanyLogo", (Serializable) getCellListItem(CellType.CompanyLogo).cellValue);
		outState.putSerializable("CompanyAddr", (Serializable) getCellListItem(CellType.CompanyAddr).cellValue);
		outState.putSerializable("CompanySign", (Serializable) getCellListItem(CellType.CompanySign).cellValue);
		outState.putSerializable("CompanyTel", (Serializable) getCellListItem(CellType.CompanyTel).cellValue);
		outState.putSerializable("CompanyCity", (Serializable) getCellListItem(CellType.CompanyCity).cellValue);
		outState.putSerializable("CompanyPhoto", (Serializable) getCellListItem(CellType.CompanyPhoto).cellValue);
		if (curCellValue != null) {
			outState.putSerializable("CurCellType", curCellValue.cellType);
		}
	}

	/**
	 * Runs after onCreate has rebuilt the rows, so the saved values are written back into the
	 * fresh row objects. curCellValue is then re-pointed, so that a camera result delivered after
	 * recreation lands in the right row.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		CellValue cellValue = getCellListItem(CellType.CompanyName);
		cellValue.cellValue = savedInstanceState.getSerializable("CompanyName");
		cellValue = getCellListItem(CellType.CompanyLogo);
		cellValue.cellValue = savedInstanceState.getSerializable("CompanyLogo");
		cellValue = getCellListItem(CellType.CompanyAddr);
		cellValue.cellValue = savedInstanceState.getSerializable("CompanyAddr");
		cellValue = getCellListItem(CellType.CompanySign);
		cellValue.cellValue = savedInstanceState.getSerializable("CompanySign");
		cellValue = getCellListItem(CellType.CompanyTel);
		cellValue.cellValue = savedInstanceState.getSerializable("CompanyTel");
		cellValue = getCellListItem(CellType.CompanyCity);
		cellValue.cellValue = savedInstanceState.getSerializable("CompanyCity");
		cellValue = getCellListItem(CellType.CompanyPhoto);
		cellValue.cellValue = savedInstanceState.getSerializable("CompanyPhoto");
		CellType curCellType = (CellType) savedInstanceState.getSerializable("CurCellType");
		if (curCellType != null) {
			curCellValue = getCellListItem(curCellType);
		}
		listAdpter.notifyDataSetChanged();
	}

	public static String encodeBase64File(String path) throws Exception {    
		path = path.replaceFirst("file://", "");
	    File  file = new File(path);    
	    FileInputStream inputFile = new FileInputStream(file);    
	    byte[] buffer = new byte[(int)file.length()];    
	    inputFile.read(buffer);    
	    inputFile.close();    
	    return Base64.encodeToString(buffer, Base64.DEFAULT);
	}
}
