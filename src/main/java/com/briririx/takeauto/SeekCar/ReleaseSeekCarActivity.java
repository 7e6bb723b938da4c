/*
 * Lets the user create or edit a request to buy a car, shown as a list form, and posts it to the
 * server. createCellList builds one CellValue per form row into cellListSource, prefilled from the
 * BeanSeekCarItem in the intent when editing. The visible rows are copied into cellList, which the
 * adapter draws and the click listener edits, either through dialogs or through picker activities
 * whose results return in onActivityResult by request code. postFormData checks the rows, flattens
 * them into RequestParams and posts to the insert or update URL; the HttpJsonDomain callback then
 * runs refreshHttpData on the UI thread to report the outcome.
 */
package com.briririx.takeauto.SeekCar;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fendatra.midlibrary.http.HttpJsonDomain;
import cn.fendatra.midlibrary.http.HttpJsonDomainListener;
import cn.fendatra.midlibrary.widget.SwitchButton;
import cn.fendatra.midlibrary.widget.customdialog.CustomButtonListDialog;
import cn.fendatra.midlibrary.widget.customdialog.CustomDialog;
import cn.fendatra.midlibrary.widget.customdialog.CustomEditDialog;
import cn.fendatra.midlibrary.widget.customdialog.CustomEditListener;
import cn.fendatra.midlibrary.widget.listview.PinnedSectionListView;

import com.briririx.takeauto.CarManager.CarColorSelectedActivity;
import com.briririx.takeauto.CarManager.CarTypeSelectedActivity;
import com.briririx.takeauto.CarManager.CitySelectedActivity;
import com.briririx.takeauto.Common.BaseFormActivity;
import com.briririx.takeauto.Common.Common;
import com.briririx.takeauto.Common.SelfPersonInfo;
import com.briririx.takeauto.Common.URLManager;
import com.briririx.takeauto.R;
import com.briririx.takeauto.database.model.DBCarTypeOfCommon;
import com.briririx.takeauto.jsonbean.BeanCityCodeItem;
import com.briririx.takeauto.jsonbean.BeanSeekCarItem;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/***
 * 发布/修改求购车辆界面
 */
public class ReleaseSeekCarActivity extends BaseFormActivity {
	// 求购车辆信息实例key
	public static final String Key_SeekCarItem = "seekCarItemKey"; 
	/**
	 * Pinned-section list that shows every form row; its adapter and click listener both read
	 * cellList by position.
	 */
	private PinnedSectionListView listView;
	private Context mContext;
	// 用于填充单元格view
	private LayoutInflater mInflater;
	// 记录需要显示的ListView数据
	private List<CellValue> cellList = new ArrayList<CellValue>();
	// 记录数据源，即列表所有数据
	private List<CellValue> cellListSource = new ArrayList<CellValue>();
	
	/**
	 * Single HTTP helper shared by insert and update posts; its IsLoading state lets postFormData
	 * drop a submit while one is still pending.
	 */
	private HttpJsonDomain details;
	/**
	 * Item being edited, taken from the launching intent; null means a new request, which picks
	 * the title, the post URL, the success message and whether a "key" param is sent.
	 */
	private BeanSeekCarItem mSeekCar;
	
	/**
	 * Row kinds; each kind except Group gets its own click handling and its own look in the
	 * adapter, and each appears once in the list, so getCellListItem can find a row by kind alone.
	 */
	private enum CellType{
		CarBrand, CarColor, CarInteriorColor, CarZone, CarValidity, CarMemo, CarVisibleSelfInfo, Group
	}
	/**
	 * One form row: display strings as resource ids, the current value, and the server field name
	 * used when the value is posted as plain text.
	 */
	private class CellValue implements Serializable{
		private static final long serialVersionUID = 1L;
		public int cellTitle;
		public String editHint;
		public int editTitle;
		public CellType cellType;
		/**
		 * Holds a type that depends on cellType: DBCarTypeOfCommon for CarBrand, BeanCityCodeItem
		 * for CarZone, Integer for CarValidity and CarVisibleSelfInfo, String for the colours and
		 * memo; null means not yet filled.
		 */
		public Object cellValue;
		/**
		 * Used only by the generic and CarZone branches of postFormData; CarBrand writes its own
		 * set of keys.
		 */
		public String postKey;
		/**
		 * Filter flag for createVisibleCellList; every row built here sets it to true.
		 */
		public boolean isVisible = true;
		// 文本编辑框的输入类型
		public int inputType = InputType.TYPE_CLASS_TEXT;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_listviewactivity);
		mContext = this;
		mInflater = LayoutInflater.from(this);

		// Present only when editing an existing request; its fields prefill the rows in
		// createCellList.
		mSeekCar = (BeanSeekCarItem) getIntent().getSerializableExtra(Key_SeekCarItem);
		if(mSeekCar == null)
			setFormTitle(R.string.seekcar_release_formtitle);
		else
			setFormTitle(R.string.seekcar_update_formtitle);
		setLeftButtonVisible(View.VISIBLE);
		setLeftButtonOnDefaultClickListen();
		setRightButtonVisible(View.VISIBLE);
		setRightButtonText(R.string.carmanager_release_savetitle);
		setRightButtonOnClickListen(new View.OnClickListener() {
			public void onClick(View arg0) {
				postFormData();
			}
		});

		// The finish callback is posted with runOnUiThread so that hiding the progress bar and
		// showing the result dialog in refreshHttpData happen on the UI thread.
		details = new HttpJsonDomain(this, new HttpJsonDomainListener() {
			public void onProgress(long bytesWritten, long totalSize) {}
			public void onFinish(boolean isHaveParseError, HttpJsonDomain jsonDomain) {
				Runnable runnable = new Runnable() {
					@Override
					public void run() {
						refreshHttpData();
					}
				};
				runOnUiThread(runnable);
			}
		});

		// Must run before setAdapter below, since the adapter sizes itself from cellList.
		createCellList();
		
		listView = (PinnedSectionListView) findViewById(R.id.listView);
		listView.setCacheColorHint(Color.TRANSPARENT);
		listView.setBackgroundColor(getResources().getColor(R.color.white));
	    listView.setCacheColorHint(Color.TRANSPARENT);
		listView.setDivider(new ColorDrawable(getResources().getColor(R.color.listviewdividercolor)));
		listView.setDividerHeight(1);
		listView.setSelector(R.drawable.selector_listview_style);
		listView.setOnItemClickListener(listItemClick);
		listView.setAdapter(listAdpter);
	}
	/**
	 * 提交用户填写数据
	 */
	private void postFormData(){
		/* 检查数据完整 */
		for(int i=0; i<cellList.size(); i++){
			// Rule for submitting: every cell except Group and CarMemo must hold a value that is
			// not an empty String. The first failing cell's title is named in the tip dialog.
			if((cellList.get(i).cellType != CellType.Group && cellList.get(i).cellType != CellType.CarMemo
					&& (cellList.get(i).cellValue == null || (cellList.get(i).cellValue instanceof String && TextUtils.isEmpty(cellList.get(i).cellValue.toString()))))){
				 CustomDialog.Builder customBuilder = new CustomDialog.Builder(ReleaseSeekCarActivity.this);
				 customBuilder.setTitle(R.string.dialog_title_tip);
				 customBuilder.setMessage(getResources().getString(cellList.get(i).cellTitle)
						 +getResources().getString(R.string.releasenewcar_info_isempty_tip));
				 customBuilder.setPositiveButton(getResources().getString(R.string.dialog_button_okknow), null);
				 customBuilder.create().show();
				 return;
			}
		}
		// While a previous post is still loading, a second tap on save does nothing, which keeps
		// the same form from being sent twice.
		if(details.IsLoading() == false){
			ProgressShow(R.string.baseform_progress_waittip);
			RequestParams params = URLManager.getDefaultParams();
			// Sends the params as a JSON body instead of form fields.
			params.setUseJsonStreamer(true);
			// 获取数据
			for(int i=0; i<cellList.size(); i++){
				// Rows left null are skipped; only the memo can reach here as null, since the
				// check above rejects other empty rows.
				if(cellList.get(i).cellType != CellType.Group && cellList.get(i).cellValue != null){
					// The zone is sent as the key that Common.getKeyOfBeanCityCodeItem derives
					// from the chosen city, not as its display name.
					if(cellList.get(i).cellType == CellType.CarZone){
						BeanCityCodeItem cityItem = (BeanCityCodeItem)cellList.get(i).cellValue;
						params.put(cellList.get(i).postKey, Common.getKeyOfBeanCityCodeItem(cityItem));
					}else if(cellList.get(i).cellType == CellType.CarBrand){
						// The brand row expands into several fields by walking up the parent
						// chain: the leaf's name, then the keys of its parent (autoType3Key),
						// grandparent (autoType2Key) and great-grandparent (autoType1Key); the
						// chain must therefore be three levels deep.
						DBCarTypeOfCommon carType = (DBCarTypeOfCommon)cellList.get(i).cellValue;
						params.put("autoType", carType.getCnName());
						params.put("autoType3Key", carType.getParentItem().getKey());
						params.put("autoType2Key", carType.getParentItem().getParentItem().getKey());
						params.put("autoType1Key", carType.getParentItem().getParentItem().getParentItem().getKey());
						params.put("areaType", carType.getAreaType());
						// A reference price is sent only for area types 0 and 1, the same cases in
						// which the adapter shows a price line under the brand.
						if(carType.getAreaType() == 0 || carType.getAreaType() == 1)
							params.put("priceReference", Double.valueOf(carType.getPrice()));
					}else{
						// Numbers go out as text here, e.g. validity 7 is sent as "7" and the
						// visibility flag 1 as "1".
						params.put(cellList.get(i).postKey, cellList.get(i).cellValue.toString());
					}
				}
			}
			// 用户标识key
			params.put("userKey", SelfPersonInfo.PersonUserEO().getKey());	
			params.put("companyKey", SelfPersonInfo.PersonUserEO().getCompanyKey());
			if(mSeekCar == null)
				details.postData(URLManager.getURL(URLManager.URL_InsertAutoDemand), params);
			else{
				// Update requests name the existing record by its key; insert requests leave this
				// out.
				params.put("key", mSeekCar.getKey());
				details.postData(URLManager.getURL(URLManager.URL_UpdateAutoDemand), params);
			}
		} 
	}
	@Override
	protected void refreshHttpData(){
		// 关闭进度条
		ProgressHide();
		// 检查请求状态
		if(checkHttpResponseStatus(details)==true) {
			CustomDialog.Builder builder = new CustomDialog.Builder(ReleaseSeekCarActivity.this);
			builder.setTitle(R.string.dialog_title_tip);
			if(mSeekCar == null)
				builder.setMessage(R.string.releasenewcar_release_success_message);
			else
				builder.setMessage(R.string.dialog_info_savefinish);
			builder.setNegativeButton(R.string.dialog_button_okknow, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			});
			builder.create().show();
		}
	}
	/**
	 * 创建列表数据源，并据此生成显示列表
	 */
	private void createCellList(){
		// Rows are added in this fixed order: a group header, brand, body colour, interior colour,
		// zone, validity, memo and the personal-info switch, and that order is both the screen
		// order and the order postFormData checks.
		cellListSource = new ArrayList<ReleaseSeekCarActivity.CellValue>();
		CellValue cellValue = new CellValue();
		cellValue.cellType = CellType.Group;
		cellValue.isVisible = true;
		cellListSource.add(cellValue);
		cellValue = new CellValue();
		cellValue.cellType = CellType.CarBrand;
		cellValue.cellTitle = R.string.seekcar_cartype_title;
		cellValue.postKey = "autoType";
		cellValue.isVisible = true;
		cellListSource.add(cellValue);
		// Rebuilds the brand's four-level chain from the flat fields of the saved item so that
		// postFormData and the colour pickers can walk it the same way as a freshly picked brand.
		if(mSeekCar != null){
			DBCarTypeOfCommon dbCarType = new DBCarTypeOfCommon();
			dbCarType.setCnName(mSeekCar.getAutoType());
			dbCarType.setAreaType(mSeekCar.getAreaType());
			DBCarTypeOfCommon dbCarTypeParent = new DBCarTypeOfCommon();
			dbCarTypeParent.setKey(mSeekCar.getAutoType3Key());
			dbCarTypeParent.setCnName(mSeekCar.getAutoType3Show());
			dbCarType.setParentItem(dbCarTypeParent);
			dbCarTypeParent = new DBCarTypeOfCommon();
			dbCarTypeParent.setKey(mSeekCar.getAutoType2Key());
			dbCarTypeParent.setCnName(mSeekCar.getAutoType2Show());
			dbCarType.getParentItem().setParentItem(dbCarTypeParent);
			dbCarTypeParent = new DBCarTypeOfCommon();
			dbCarTypeParent.setKey(mSeekCar.getAutoType1Key());
			dbCarTypeParent.setCnName(mSeekCar.getAutoType1Show());
			dbCarType.getParentItem().getParentItem().setParentItem(dbCarTypeParent);
			cellValue.cellValue = dbCarType;
		}
		cellValue = new CellValue();
		cellValue.cellType = CellType.CarColor;
		cellValue.cellTitle = R.string.seekcar_carcolor_title;
		cellValue.postKey = "color1";
		cellValue.isVisible = true;
		cellListSource.add(cellValue);
		// Empty colours stay null so the row counts as unfilled and blocks the submit check.
		if(mSeekCar != null && TextUtils.isEmpty(mSeekCar.getColor1())==false)
			cellValue.cellValue = mSeekCar.getColor1();
		cellValue = new CellValue();
		cellValue.cellType = CellType.CarInteriorColor;
		cellValue.cellTitle = R.string.seekcar_carinteriorcolor_title;
		cellValue.postKey = "color2";
		cellValue.isVisible = true;
		cellListSource.add(cellValue);
		if(mSeekCar != null && TextUtils.isEmpty(mSeekCar.getColor2())==false)
			cellValue.cellValue = mSeekCar.getColor2();
		cellValue = new CellValue();
		cellValue.cellType = CellType.CarZone;
		cellValue.cellTitle = R.string.seekcar_carzone_title;
		cellValue.postKey = "zoneKey";
		cellValue.isVisible = true;
		cellListSource.add(cellValue);
		// A BeanCityCodeItem is built from the saved key and display name; the adapter shows the
		// name and postFormData sends the derived key.
		if(mSeekCar != null && TextUtils.isEmpty(mSeekCar.getZoneKey())==false){
			BeanCityCodeItem cityItem = new BeanCityCodeItem();
			cityItem.setKey(mSeekCar.getZoneKey());
			cityItem.setCnName(mSeekCar.getZoneShow());
			cellValue.cellValue = cityItem;
		}
		cellValue = new CellValue();
		cellValue.cellType = CellType.CarValidity;
		cellValue.cellTitle = R.string.seekcar_carvalidity_title;
		cellValue.postKey = "validCount";
		cellValue.editTitle = R.string.seekcar_carvalidity_edittitle;
		// New requests default to seven days; when editing, a stored count above zero replaces it,
		// so a stored 0 falls back to 7.
		cellValue.cellValue = 7;
		cellValue.isVisible = true;
		cellListSource.add(cellValue);
		if(mSeekCar != null && mSeekCar.getValidCount()>0)
			cellValue.cellValue = mSeekCar.getValidCount();
		cellValue = new CellValue();
		cellValue.cellType = CellType.CarMemo;
		cellValue.cellTitle = R.string.seekcar_carmemo_title;
		cellValue.postKey = "remark";
		cellValue.isVisible = true;
		cellValue.editTitle = R.string.releasenewcar_carmemo_edittitle;
		cellValue.editHint = getResources().getString(R.string.seekcar_carmemo_tiptitle);
		cellValue.inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE;
		// Taken as is and may be null, which the memo row shows as its hint text.
		if(mSeekCar != null)
			cellValue.cellValue = mSeekCar.getRemark();
		cellListSource.add(cellValue);
		cellValue = new CellValue();
		cellValue.cellType = CellType.CarVisibleSelfInfo;
		cellValue.cellTitle = R.string.seekcar_carvisibleselfinfo_title;
		cellValue.postKey = "publicPersonal";
		cellValue.isVisible = true;
		// Personal info starts hidden (0) for new requests; when editing it takes the stored flag.
		cellValue.cellValue = 0;
		cellListSource.add(cellValue);
		if(mSeekCar != null)
			cellValue.cellValue = mSeekCar.getPublicPersonal();
		createVisibleCellList();
	}
	/**
	 * 在源表的基础上，重新创建cellList
	 */
	private void createVisibleCellList(){
		// Cleared and refilled in place, keeping the source order and skipping rows whose
		// isVisible is false.
		cellList.clear();
		for(int i=0; i<cellListSource.size(); i++){
			if(cellListSource.get(i).isVisible)
				cellList.add(cellListSource.get(i));
		}
	}
	/**
	 * Searches the full source list, not the visible one, and returns the first row of the given
	 * kind, or null if none matches.
	 */
	private CellValue getCellListItem(CellType cellType){
		CellValue cellValue = null;
		for(int i=0; i<cellListSource.size(); i++){
			if(cellListSource.get(i).cellType == cellType){
				cellValue = cellListSource.get(i);
				break;
			}
		}
		return cellValue;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		 super.onActivityResult(requestCode, resultCode, data);
		 // 车系选择界面
		 if(requestCode == 200){
			 if(resultCode == RESULT_OK){
				 CellValue cellValue = getCellListItem(CellType.CarBrand);
				 // Replacing the brand does not clear the colours already chosen for the earlier
				 // brand.
				 DBCarTypeOfCommon carType = (DBCarTypeOfCommon)data.getExtras().getSerializable("resultKey");
				 cellValue.cellValue = carType;
				 listAdpter.notifyDataSetChanged();
			 }
		 }else if(requestCode == 300){
			 if(resultCode == RESULT_OK){
				 CellValue cellValue = getCellListItem(CellType.CarColor);
				 cellValue.cellValue = data.getStringExtra("resultKey");
				 listAdpter.notifyDataSetChanged();
			 }
		 }else if(requestCode == 400){
			 if(resultCode == RESULT_OK){
				 CellValue cellValue = getCellListItem(CellType.CarInteriorColor);
				 cellValue.cellValue =  data.getStringExtra("resultKey");
				 listAdpter.notifyDataSetChanged();
			 }
		 }else if(requestCode == 500){
			 if(resultCode == RESULT_OK){
				 CellValue cellValue = getCellListItem(CellType.CarZone);
				 cellValue.cellValue =  data.getSerializableExtra("resultKey");
				 listAdpter.notifyDataSetChanged();
			 }
		 }
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Each row value is saved under its kind's name; the casts work because every value kept
		// in these rows is a Serializable type or null.
		outState.putSerializable("CarBrand", (Serializable)getCellListItem(CellType.CarBrand).cellValue);
		outState.putSerializable("CarZone", (Serializable)getCellListItem(CellType.CarZone).cellValue);
		outState.putSerializable("CarColor", (Serializable)getCellListItem(CellType.CarColor).cellValue);
		outState.putSerializable("CarInteriorColor", (Serializable)getCellListItem(CellType.CarInteriorColor).cellValue);
		outState.putSerializable("CarValidity", (Serializable)getCellListItem(CellType.CarValidity).cellValue);
		outState.putSerializable("CarVisibleSelfInfo", (Serializable)getCellListItem(CellType.CarVisibleSelfInfo).cellValue);
		outState.putSerializable("CarMemo", (Serializable)getCellListItem(CellType.CarMemo).cellValue);
	}
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// Runs after onCreate has already rebuilt the rows from the intent, so these saved values
		// overwrite that prefill and the user's edits survive recreation.
		super.onRestoreInstanceState(savedInstanceState);
		CellValue cellValue = getCellListItem(CellType.CarBrand);
		cellValue.cellValue = savedInstanceState.getSerializable("CarBrand");
		cellValue = getCellListItem(CellType.CarZone);
		cellValue.cellValue = savedInstanceState.getSerializable("CarZone");
		cellValue = getCellListItem(CellType.CarColor);
		cellValue.cellValue = savedInstanceState.getSerializable("CarColor");
		cellValue = getCellListItem(CellType.CarInteriorColor);
		cellValue.cellValue = savedInstanceState.getSerializable("CarInteriorColor");
		cellValue = getCellListItem(CellType.CarValidity);
		cellValue.cellValue = savedInstanceState.getSerializable("CarValidity");
		cellValue = getCellListItem(CellType.CarVisibleSelfInfo);
		cellValue.cellValue = savedInstanceState.getSerializable("CarVisibleSelfInfo");
		cellValue = getCellListItem(CellType.CarMemo);
		cellValue.cellValue = savedInstanceState.getSerializable("CarMemo");
	}
	private AdapterView.OnItemClickListener listItemClick = new AdapterView.OnItemClickListener() {
		@SuppressWarnings("deprecation")
		public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
			// Position indexes the visible list, the same list the adapter draws from.
			final CellValue curCellValue = cellList.get(position);
			if(curCellValue.cellType == CellType.Group){
				return;
			}
			// 车系选择
			if(curCellValue.cellType == CellType.CarBrand){
				Intent intent = new Intent(ReleaseSeekCarActivity.this, CarTypeSelectedActivity.class);
				intent.putExtra("selectDeepKey", 2);
				intent.putExtra("selectType", 2);
				startActivityForResult(intent, 200);
			}else if(curCellValue.cellType == CellType.CarColor){ // 车身颜色
				// Colour choices depend on the chosen brand, so until a brand exists a tip dialog
				// is shown instead of the picker.
				CellValue cellValue = getCellListItem(CellType.CarBrand);
				if(cellValue.cellValue == null){
					CustomDialog.Builder builder = new CustomDialog.Builder(ReleaseSeekCarActivity.this);
					builder.setTitle(R.string.dialog_title_tip);
					builder.setMessage(R.string.releasenewcar_carbrand_unselectedtip);
					builder.setNegativeButton(R.string.dialog_button_okknow,null);
					builder.create().show();
				}else{
					DBCarTypeOfCommon carType = (DBCarTypeOfCommon)cellValue.cellValue;
					Intent intent = new Intent(ReleaseSeekCarActivity.this, CarColorSelectedActivity.class);
					// The picker is keyed by the brand's parent key; colorType 1 asks for body
					// colours here, and 0 asks for interior colours in the branch below.
					intent.putExtra("mainKey", carType.getParentItem().getKey());
					intent.putExtra("colorType", 1);
					startActivityForResult(intent, 300);
				}
			}else if(curCellValue.cellType == CellType.CarInteriorColor){ // 内饰颜色
				CellValue cellValue = getCellListItem(CellType.CarBrand);
				if(cellValue.cellValue == null){
					CustomDialog.Builder builder = new CustomDialog.Builder(ReleaseSeekCarActivity.this);
					builder.setTitle(R.string.dialog_title_tip);
					builder.setMessage(R.string.releasenewcar_carbrand_unselectedtip);
					builder.setNegativeButton(R.string.dialog_button_okknow,null);
					builder.create().show();
				}else{
					DBCarTypeOfCommon carType = (DBCarTypeOfCommon)cellValue.cellValue;
					Intent intent = new Intent(ReleaseSeekCarActivity.this, CarColorSelectedActivity.class);
					intent.putExtra("mainKey", carType.getParentItem().getKey());
					intent.putExtra("colorType", 0);
					startActivityForResult(intent, 400);
				}
			}else if(curCellValue.cellType == CellType.CarZone){ // 城市选择
				Intent intent = new Intent(ReleaseSeekCarActivity.this, CitySelectedActivity.class);
				startActivityForResult(intent, 500);
			}else if(curCellValue.cellType == CellType.CarValidity){ // 有效时长
				// Offers only 1, 3 or 7 days; the button writes the number into the row the user
				// tapped and redraws the list.
				CustomButtonListDialog.Builder builder = new CustomButtonListDialog.Builder(ReleaseSeekCarActivity.this);
				builder.setTitle(R.string.seekcar_carvalidity_edittitle);
				builder.addButtonList(R.string.seekcar_carvalidity_onedaytitle, new View.OnClickListener() {
					public void onClick(View v) {
						curCellValue.cellValue = 1;
						listAdpter.notifyDataSetChanged();
					}
				});
				builder.addButtonList(R.string.seekcar_carvalidity_threedaytitle, new View.OnClickListener() {
					public void onClick(View v) {
						curCellValue.cellValue = 3;
						listAdpter.notifyDataSetChanged();
					}
				});
				builder.addButtonList(R.string.seekcar_carvalidity_sevendaytitle, new View.OnClickListener() {
					public void onClick(View v) {
						curCellValue.cellValue = 7;
						listAdpter.notifyDataSetChanged();
					}
				});
				builder.setNegativeButton(R.string.dialog_button_cancel,null);
				builder.create().show();
			}else if(curCellValue.cellType == CellType.CarVisibleSelfInfo){ // 是否显示个人信息
				// Tapping the row flips the flag: 0 becomes 1 and anything else becomes 0.
				if(Integer.valueOf(curCellValue.cellValue.toString()) == 0)
					curCellValue.cellValue = 1;
				else
					curCellValue.cellValue = 0;
				listAdpter.notifyDataSetChanged();
			}else{
				// Only the memo row reaches this branch, since each other kind is handled above or
				// returns early.
				CustomEditDialog.Builder cusBuilder = new CustomEditDialog.Builder(ReleaseSeekCarActivity.this);
				cusBuilder.setTitle(curCellValue.editTitle);
				cusBuilder.setEditTipText(curCellValue.editHint);
				cusBuilder.setMaxLines(3);
				cusBuilder.setInputType(curCellValue.inputType);
				if(curCellValue.cellValue != null)
					cusBuilder.setEditText(curCellValue.cellValue.toString());
				cusBuilder.setPositiveButton(R.string.dialog_button_cancel, null);
				cusBuilder.setNegativeButton(R.string.dialog_button_ok,new CustomEditListener(){
					@Override
					public void onClick(Dialog dialog, int which,
							String resultText) {
						// Empty input is stored as null so the memo row shows its hint again and
						// nothing is posted for it.
						if(TextUtils.isEmpty(resultText))
							curCellValue.cellValue = null;
						else
							curCellValue.cellValue = resultText;
						listAdpter.notifyDataSetChanged();
					}});
				cusBuilder.create().show();
			}
		}
	};
	/**
	 * 表单列表适配器
	 */
	private PinnedSectionListView.PinnedSectionListAdapter listAdpter = new PinnedSectionListView.PinnedSectionListAdapter() {
		public long getItemId(int position) {
			return 0;
		}
		public Object getItem(int position) {
			return null;
		}
		public int getViewTypeCount() {
			// Four layouts are recycled separately: 0 for title/value rows, 1 group, 2 switch and
			// 3 memo; this must match getItemViewType so a recycled view always has the layout its
			// row expects.
			return 4;
		}
		public int getItemViewType(int position) {
			return cellList.get(position).cellType==CellType.CarMemo?3:(cellList.get(position).cellType==CellType.CarVisibleSelfInfo?2:(cellList.get(position).cellType == CellType.Group?1:0));
		}
		public int getCount() {
			return cellList.size();
		}
		public View getView(int position, View convertView, ViewGroup parent) {
			final CellValue cellValue = cellList.get(position);
			// 根据需要显示的类型填充视图
			if(convertView == null){
				if(cellList.get(position).cellType == CellType.CarMemo)
					convertView = mInflater.inflate(R.layout.layout_cell_titledetail, null);
				else if(cellValue.cellType == CellType.CarVisibleSelfInfo){
					convertView = mInflater.inflate(R.layout.layout_cell_titleswitch, null);
					SwitchButton sb = (SwitchButton)convertView.findViewById(R.id.switchButton);
					// The listener is bound to the row captured when the view is made; since only
					// one switch row exists, that is always the personal-info row.
					sb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							if(isChecked)
								cellValue.cellValue = 1;
							else
								cellValue.cellValue = 0;
						}
					});
				}else if(cellValue.cellType == CellType.Group)
					convertView = mInflater.inflate(R.layout.layout_cell_group, null);
				else
					convertView = mInflater.inflate(R.layout.layout_cell_titlevalue, null);
			}
			TextView textViewTitle = (TextView) convertView.findViewById(R.id.textViewTitle);
			// Group rows have no title resource (0), so they show an empty title.
			if(cellValue.cellTitle == 0)
				textViewTitle.setText("");
			else
				textViewTitle.setText(cellValue.cellTitle);
			if(cellValue.cellType != CellType.Group){
				// 显示备注信息
				if(cellList.get(position).cellType == CellType.CarMemo){
					TextView textViewDetails = (TextView) convertView.findViewById(R.id.textViewDetails);
					if(cellValue.cellValue == null){
						if(cellValue.editHint == null)
							textViewDetails.setText("");
						else
							textViewDetails.setText(cellValue.editHint);
					}else
						textViewDetails.setText(cellValue.cellValue.toString());
				}else if(cellValue.cellType == CellType.CarVisibleSelfInfo){ // 显示是否显示个人信息
					SwitchButton switchButton = (SwitchButton)convertView.findViewById(R.id.switchButton);
					if(cellValue.cellValue == null)
						switchButton.setChecked(false);
					else{
						if(Integer.valueOf(cellValue.cellValue.toString()) == 0)
							switchButton.setChecked(false);
						else
							switchButton.setChecked(true);
					}
				}else{
					TextView textViewDetails = (TextView) convertView.findViewById(R.id.textViewDetails);
					TextView textViewState =  (TextView) convertView.findViewById(R.id.textViewState);
					// State text and icon from the shared title/value layout are hidden for every
					// row of this form.
					textViewState.setVisibility(View.GONE);
					ImageView imageView = (ImageView) convertView.findViewById(R.id.imageView);
					imageView.setVisibility(View.GONE);
					// 显示车系
					if(cellValue.cellType == CellType.CarBrand){
						if(cellValue.cellValue == null)
							textViewDetails.setText("");
						else{
							// Area types 0 and 1 add a second line with the formatted reference
							// price, for example the name followed by the price_zhidao_text line.
							if(((DBCarTypeOfCommon)cellValue.cellValue).getAreaType() == 0 
									|| ((DBCarTypeOfCommon)cellValue.cellValue).getAreaType() == 1)
								textViewDetails.setText(((DBCarTypeOfCommon)cellValue.cellValue).getCnName()+"\n"+
										String.format(getResources().getString(R.string.price_zhidao_text), ((DBCarTypeOfCommon)cellValue.cellValue).getPrice()));
							else
								textViewDetails.setText(((DBCarTypeOfCommon)cellValue.cellValue).getCnName());
						}
					}else if(cellValue.cellType == CellType.CarZone){// 显示区域
						if(cellValue.cellValue == null)
							textViewDetails.setText("");
						else
							textViewDetails.setText(((BeanCityCodeItem)cellValue.cellValue).getCnName());
					}else if(cellValue.cellType == CellType.CarValidity){// 显示有效期
						if(cellValue.cellValue == null)
							textViewDetails.setText("");
						else if(Integer.valueOf(cellValue.cellValue.toString()) == 1)
							textViewDetails.setText(R.string.seekcar_carvalidity_onedaytitle);
						else if(Integer.valueOf(cellValue.cellValue.toString()) == 3)
							textViewDetails.setText(R.string.seekcar_carvalidity_threedaytitle);
						else
							textViewDetails.setText(R.string.seekcar_carvalidity_sevendaytitle);
					}else{
						if(cellValue.cellValue == null)
							textViewDetails.setText("");
						else
							textViewDetails.setText(cellValue.cellValue.toString());
					}
				}
			}
			return convertView;
		}
	};
	public static String encodeBase64File(String path) throws Exception{
		if(path.substring(0, 4).equalsIgnoreCase("http")==false){
			path = path.replaceFirst("file://", "");
			File file = new File(path);
			FileInputStream inputFile = new FileInputStream(file);
			// The buffer is sized to the file length, so the file is read in a single call.
			byte[] buffer = new byte[(int)file.length()];
			inputFile.read(buffer);
			inputFile.close();
			// Base64.DEFAULT inserts line breaks into long output.
			path = Base64.encodeToString(buffer, Base64.DEFAULT);
		}
		return path;
	} 
}
