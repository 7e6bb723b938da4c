/*
 * Drives a form for publishing a new car listing or editing an existing one. Every field is a
 * CellValue in cellListSource; createVisibleCellList copies the visible ones into cellList, which
 * the adapter renders and the click listener indexes. A tap either opens a picker activity, whose
 * result onActivityResult writes back by request code, or opens a dialog that writes the cell
 * directly. Choosing the source, type or brand recomputes visibility and may clear later cells.
 * The source must be chosen first and the brand before most fields; saving validates, posts the
 * params, and refreshHttpData reports the outcome on the UI thread.
 */
package com.briririx.takeauto.app.companystorage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fendatra.midlibrary.http.HttpJsonDomain;
import cn.fendatra.midlibrary.http.HttpJsonDomainListener;
import cn.fendatra.midlibrary.widget.SwitchButton;
import cn.fendatra.midlibrary.widget.listview.PinnedSectionListView;

import com.briririx.takeauto.R;
import com.briririx.takeauto.app.common.CarColorSelectedActivity;
import com.briririx.takeauto.app.common.CarPhotoActivity;
import com.briririx.takeauto.app.common.CarSourceSelectedActivity;
import com.briririx.takeauto.app.common.CarTypeSelectedActivity;
import com.briririx.takeauto.app.common.CitySelectedActivity;
import com.briririx.takeauto.app.main.BaseFormActivity;
import com.briririx.takeauto.bean.BeanCarInfoDetails;
import com.briririx.takeauto.bean.BeanCarSourceItem;
import com.briririx.takeauto.bean.BeanCityCodeItem;
import com.briririx.takeauto.bean.BeanImageItem;
import com.briririx.takeauto.bean.BeanPriceTypeItem;
import com.briririx.takeauto.database.DBCarTypeOfCommon;
import com.briririx.takeauto.dialog.widget.InputDialog.OnFinishListener;
import com.briririx.takeauto.dialog.widget.ListDialog;
import com.briririx.takeauto.tools.Common;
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
import java.util.regex.Pattern;

import org.json.JSONArray;

/**
 * 发布新车
 */
public class ReleaseNewCarActivity extends BaseFormActivity {
	/**
	 * Identifies each form row, and all click routing, rendering and posting switch on it.
	 * getCellListItem returns the first row with a given value. Group is used for three separator
	 * rows, so only the first of them can be reached that way.
	 */
	private static enum CellType{
		CarSource,CarType,CarBrand,CarZone,CarColor,CarInteriorColor,CarPrice,CarSettingPrice,CarVIM,CarSetting,CarProcedures,
		CarArrivalTime,CarArriveShopTime,CarPhoto,CarMemo,CarLocation,SpecialType,Group
	};
	/**
	 * One form row: its title, value, request key and visibility. The runtime type of cellValue
	 * depends on cellType: BeanCarSourceItem for the source, an Integer 0 or 1 for the type once
	 * picked here, DBCarTypeOfCommon for the brand, BeanCityCodeItem for the zone,
	 * BeanPriceTypeItem for the price, a list of path or URL strings for photos, and plain strings
	 * for most other rows. Casts throughout the activity rely on this pairing.
	 */
	private class CellValue implements Serializable
	{
		private static final long serialVersionUID = 1L;

		public CellType cellType; //类型
		
		public int cellTitle; //标题
		
		/**
		 * Read only by the VIN branch of the click listener. createCellList turns it off when an
		 * edited car already has a VIN and a realType of 1, and taps on the VIN row then do
		 * nothing.
		 */
		public boolean clickable=true; //是否能点击
		
		/**
		 * Null means unset. postFormData skips null cells when building params, and it reports the
		 * first null required cell before sending anything.
		 */
		public Object cellValue; //值

		/**
		 * Name under which postFormData sends this row. The brand row writes several fixed keys
		 * instead, so postFormData does not read the brand's postKey.
		 */
		public String postKey; //POST参数名称
		
		/**
		 * Used only by the VIN row. Its image list is sent under this key, while the VIN text goes
		 * under postKey.
		 */
		public String postKey2; //第二个POST参数名称
		
		/**
		 * createVisibleCellList keeps only rows with this flag set, and resetVisibleCellList
		 * changes it as the source area and the type change. getView also hides the row view when
		 * the flag is false.
		 */
		public boolean isVisible=true;  //是否显示
		
		/**
		 * String resource used as the dialog title when a row is edited inline. It is read with
		 * getText at tap time.
		 */
		public int editTitle;  //编辑框标题
		
		public String editHint;  //编辑框提示
		
		public int inputType=InputType.TYPE_CLASS_TEXT;
	};
	/**
	 * Operation codes. operType takes one of them in onCreate, and the VIN editor receives one as
	 * its Key_IsUpdate extra.
	 */
	public final static int OPERTYPY_ADD=1;
	public final static int OPERTYPY_UPDATE=2;
	/**
	 * Optional boolean extra. When it is true and the screen is in add mode, postFormData posts to
	 * URL_PadMyAuto_Insert instead of the release URL.
	 */
	public final static String Key_IsFromAgented="Key_IsFromAgented";
	
	/**
	 * Extra carrying a serialized BeanCarInfoDetails. Its presence puts the screen in edit mode
	 * and prefills the rows.
	 */
	public static final String Key_CarItem="carItemKey";
	private boolean isFromAgented=false; //是否来自代库管理

	private LayoutInflater mInflater;
	private BeanCarInfoDetails mCarInfo;
	/**
	 * Request object shared by postFormData, which posts through it, and refreshHttpData, which
	 * checks its response. The listener attached in onCreate links the two.
	 */
	private HttpJsonDomain details;
	/**
	 * Image paths or URLs for the VIN row. They are kept outside the cell because the cell holds
	 * the VIN text. The list is seeded from the edited car's real images, replaced by the VIN
	 * editor's result, and encoded under postKey2 on save.
	 */
	private ArrayList<String> vimImageList;
	private Context mContext;
	/**
	 * Overwritten in onCreate according to whether a car item was passed.
	 */
	private int operType=OPERTYPY_UPDATE;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_listviewactivity);
		Util.MyLog("Activity_Name", "-----------------ReleaseNewCarActivity----------------", true);
		mContext=this;
		mInflater=LayoutInflater.from(this);
		
		// Null when the extra is absent, and that selects add mode below.
		mCarInfo=(BeanCarInfoDetails)getIntent().getSerializableExtra(Key_CarItem);
		// The flag is read only when the extra is present, so it otherwise keeps its false
		// default.
		if(getIntent().getExtras().containsKey(Key_IsFromAgented))
		{
			isFromAgented=getIntent().getBooleanExtra(Key_IsFromAgented, false);
		}
		// Add mode: no car to prefill, and postFormData later picks a create URL rather than the
		// update URL.
		if(mCarInfo==null)
		{
			
			setFormTitle(R.string.carmanager_release_formtitle);
			operType=OPERTYPY_ADD;
		}
		else
		{
			setFormTitle(R.string.carmanager_update_formtitle);
			operType=OPERTYPY_UPDATE;
		}
		 
		setLeftButtonVisible(View.VISIBLE);
		setLeftButtonOnDefaultClickListen();
		// This listener finishes without calling setResult, so the caller receives
		// RESULT_CANCELED, unlike the success path in refreshHttpData.
		setLeftButtonOnClickListen(new OnClickListener()
		{

			@Override
			public void onClick(View v) {
				ReleaseNewCarActivity.this.finish();
			
			}});
	
		setRightButtonVisible(View.VISIBLE);
		setRightButtonText(R.string.carmanager_release_savetitle);
		setRightButtonOnClickListen(new OnClickListener()
		{

			@Override
			public void onClick(View arg0) {
				// Saving first asks for confirmation. postFormData runs only from the dialog's
				// listener.
				int msgIDInt=R.string.Dialog_MSG_ReleaseNewCar;
				
				DialogTools.alertDialog(ReleaseNewCarActivity.this, msgIDInt, new OnClickListener()
				{

					@Override
					public void onClick(View arg0) {
						postFormData();
					}

					
				}, null);
			
			}});
	
		
		// postJson results arrive here. The listener does nothing with progress events.
		details=new HttpJsonDomain(ReleaseNewCarActivity.this, new HttpJsonDomainListener()
		{

			@Override
			public void onProgress(long bytesWritten, long totalSize) {
				
			}

			@Override
			public void onFinish(boolean isSuccess, HttpJsonDomain retdomain) {
				// refreshHttpData shows dialogs and may finish the activity, so it is posted to
				// the UI thread with runOnUiThread. isSuccess is not consulted; refreshHttpData
				// judges the outcome from the domain's own status.
				Runnable runnable=new Runnable()
				{

					@Override
					public void run()
					{
						refreshHttpData();
					}};
				ReleaseNewCarActivity.this.runOnUiThread(runnable);
			}});
	
	
		 // Must run before the adapter is attached, because the adapter reads cellList. It must
		 // also run before onRestoreInstanceState, which overwrites values in the cells it
		 // creates.
		 createCellList();
		listView=(PinnedSectionListView)findViewById(R.id.listView);
		// A transparent cache hint lets the row background show through while the list scrolls.
		listView.setCacheColorHint(0);
		listView.setCacheColorHint(0);
		listView.setDivider(new ColorDrawable(getResources().getColor(R.color.listviewdividercolor)));
		listView.setDividerHeight(1);
		listView.setSelector(R.drawable.selector_listview_style);
		// The listener indexes cellList, so it must stay in step with the adapter's data.
		listView.setOnItemClickListener(listItemClick);
		listView.setAdapter(listAdpter);
	
	}

	/**
	 * Click rules: Group rows are ignored, and the source row is always open. Every other row
	 * requires a chosen source, and every row except the type and the brand also requires a chosen
	 * brand. Each row type then either starts a picker with its own request code or opens a dialog
	 * that edits the cell in place.
	 */
	private OnItemClickListener listItemClick=new OnItemClickListener()
	{

		@Override
		public void onItemClick(AdapterView<?> arg0, View view, final int position,
				long arg3) {
			
			// position indexes cellList, the visible rows, not cellListSource. The two lists
			// differ whenever a row is hidden.
			final CellValue curCellValue=cellList.get(position);
			if(curCellValue.cellType==CellType.Group)
			{
				return;
			}
			else if(curCellValue.cellType==CellType.CarSource) //车源
			{
				// Re-picking the source clears later values when the result arrives. For a source
				// with futures 0, cleared values start at the brand; for any other source they
				// also include the type. The user is therefore asked to confirm before the picker
				// opens.
				if(getCellListItem(CellType.CarSource).cellValue!=null) //如果已经选择类型，改变时，提示数据重置
				{
					DialogTools.alertDialog(ReleaseNewCarActivity.this, R.string.releasenewcar_carsource_changetip, new OnClickListener()
					{

						@Override
						public void onClick(View arg0) {
							Intent intent=new Intent(ReleaseNewCarActivity.this, CarSourceSelectedActivity.class);
							ReleaseNewCarActivity.this.startActivityForResult(intent, 100);
					
						}}, null);
				}
				else
				{
					Intent intent=new Intent(ReleaseNewCarActivity.this, CarSourceSelectedActivity.class);
					ReleaseNewCarActivity.this.startActivityForResult(intent, 100);
				}
				return;
			}
			/**
			 * 只有车源选择后才能选择其他项
			 * 只有品牌选择后才能选择除类型和品牌外的其他项
			 */
			else
			{
				//查看车源是否填写，未填写，不可操作
				if(getCellListItem(CellType.CarSource).cellValue==null)
				{
					// Nothing else can be edited until a source exists, because later branches
					// cast the source value without a null check.
					DialogTools.alertDialog(ReleaseNewCarActivity.this, R.string.releasenewcar_carsource_unselectedtip, null);
					return;
				}
				// The type and the brand need only the source; every other row also needs a brand.
				if(curCellValue.cellType!=CellType.CarType&&curCellValue.cellType!=CellType.CarBrand)
				{
					if( getCellListItem(CellType.CarBrand).cellValue==null)
					{
						DialogTools.alertDialog(ReleaseNewCarActivity.this, R.string.releasenewcar_carbrand_unselectedtip, null);
						return;
					}
				}
			}

			// Cannot be null here, because of the checks above.
			final BeanCarSourceItem carSource=(BeanCarSourceItem)getCellListItem(CellType.CarSource).cellValue;
			if(curCellValue.cellType==CellType.CarType)
			{
				// The type is chosen from a two-item list rather than a separate screen.
				showCarTypeDialog(curCellValue);
			}
			else if(curCellValue.cellType==CellType.CarBrand)
			{
				if(curCellValue.cellValue!=null) //如果已经选择类型，改变时，提示数据重置
				{
					// A new brand clears every row value from the colors onward (index 4 in
					// cellListSource), so changing an existing brand asks first.
					DialogTools.alertDialog(ReleaseNewCarActivity.this, R.string.releasenewcar_carbrand_changetip, new OnClickListener()
					{
						@Override
						public void onClick(View arg0) {
							Intent intent=new Intent(ReleaseNewCarActivity.this, CarTypeSelectedActivity.class);
							
							// The brand picker receives the source's supply area under areaType,
							// plus selectDeepKey 2. The brand it returns carries a parent chain
							// that the color, photo, VIN and posting code all read.
							intent.putExtra("areaType", carSource.getSupplyTypeArea());
							intent.putExtra("selectDeepKey", 2);
							ReleaseNewCarActivity.this.startActivityForResult(intent, 200);
							
							
						}}, null);
				}
				else
				{
					Intent intent=new Intent(ReleaseNewCarActivity.this, CarTypeSelectedActivity.class);
					intent.putExtra("areaType", carSource.getSupplyTypeArea());
					intent.putExtra("selectDeepKey", 2);
					ReleaseNewCarActivity.this.startActivityForResult(intent, 200);
				}
			}
			else if(curCellValue.cellType==CellType.CarColor)
			{
				CellValue cellBrand=getCellListItem(CellType.CarBrand);
				if(cellBrand.cellValue==null)
				{
					DialogTools.alertDialog(ReleaseNewCarActivity.this, R.string.releasenewcar_carbrand_unselectedtip, null);
				}
				else
				{
					// Exterior color uses key_type 1 and request 300; the interior branch below
					// uses key_type 0 and request 400. Both send the brand's name and its parent's
					// key. In the chain that createCellList builds, that parent is the third-level
					// autoType entry.
					DBCarTypeOfCommon carType=(DBCarTypeOfCommon)cellBrand.cellValue;
					Intent intent=new Intent(ReleaseNewCarActivity.this, CarColorSelectedActivity.class);
					intent.putExtra("key_autoType", carType.getCnName());
					intent.putExtra("key_type", 1);
					intent.putExtra("key_autoTyppe3key", carType.getParentItem().getKey());
					
					ReleaseNewCarActivity.this.startActivityForResult(intent, 300);
				}
			}
			else if(curCellValue.cellType==CellType.CarInteriorColor) //内饰颜色
			{
				CellValue cellBrand=getCellListItem(CellType.CarBrand);
				if(cellBrand.cellValue==null)
				{
					DialogTools.alertDialog(ReleaseNewCarActivity.this, R.string.releasenewcar_carbrand_unselectedtip, null);
				}
				else
				{
					DBCarTypeOfCommon carType=(DBCarTypeOfCommon)cellBrand.cellValue;
					Intent intent=new Intent(ReleaseNewCarActivity.this, CarColorSelectedActivity.class);
					intent.putExtra("key_autoType", carType.getCnName());
					intent.putExtra("key_type", 0);
					intent.putExtra("key_autoTyppe3key", carType.getParentItem().getKey());
					
					ReleaseNewCarActivity.this.startActivityForResult(intent, 400);
				}

			}
			else if(curCellValue.cellType==CellType.CarZone)
			{
				// The city picker returns a BeanCityCodeItem under resultKey, and request 500
				// stores it in the zone row.
				Intent intent=new Intent(ReleaseNewCarActivity.this, CitySelectedActivity.class);
				
				ReleaseNewCarActivity.this.startActivityForResult(intent, 500);
			}
			else if(curCellValue.cellType==CellType.CarLocation)
			{
				String title = "车辆所在地";
				// Pre-fills the dialog with the current text, or an empty string when the row is
				// unset.
				String defStr = curCellValue.cellValue != null ? curCellValue.cellValue.toString() : "";
				
				DialogTools.textDialog(ReleaseNewCarActivity.this, -1, title, defStr,3,-1, new OnFinishListener(){
					@Override
					public void onFinish(View v, String text) {
						// Empty input sets the row back to null, so postFormData sends no location
						// at all.
						if (TextUtils.isEmpty(text)) {
							curCellValue.cellValue = null;
						} else {
							curCellValue.cellValue = text;
						}
						listAdpter.notifyDataSetChanged();
					}
				});
			}
			else if(curCellValue.cellType==CellType.CarProcedures)
			{
				CellValue cellValue=getCellListItem(CellType.CarSource);
				ListDialog builder=DialogTools.listDialog(ReleaseNewCarActivity.this, R.string.releasenewcar_carprocedures_title);
				// The offered procedure options depend on whether the source's supply area counts
				// as international to AreaType. Each list ends with a custom-text entry.
				if(AreaType.isInter(((BeanCarSourceItem)cellValue.cellValue).getSupplyTypeArea()))
				{
					builder.addItem(R.string.releasenewcar_carprocedures_followcar, new OnClickListener()
					{
						@Override
						public void onClick(View arg0) {
							// The stored value is the displayed resource text itself, so
							// postFormData sends exactly that string under proce.
							curCellValue.cellValue=getResources().getString(R.string.releasenewcar_carprocedures_followcar);
							listAdpter.notifyDataSetChanged();
						}});
					builder.addItem(R.string.releasenewcar_carprocedures_threedays, new OnClickListener()
					{
						@Override
						public void onClick(View arg0) {
							curCellValue.cellValue=getResources().getString(R.string.releasenewcar_carprocedures_threedays);
							listAdpter.notifyDataSetChanged();
						}});
					builder.addItem(R.string.releasenewcar_carprocedures_oneweek, new OnClickListener()
					{
						@Override
						public void onClick(View arg0) {
							curCellValue.cellValue=getResources().getString(R.string.releasenewcar_carprocedures_oneweek);
							listAdpter.notifyDataSetChanged();
		
						}});
					builder.addItem(R.string.releasenewcar_carprocedures_fifteendays, new OnClickListener()
					{
						@Override
						public void onClick(View arg0) {
							curCellValue.cellValue=getResources().getString(R.string.releasenewcar_carprocedures_fifteendays);
							listAdpter.notifyDataSetChanged();
						}});
					builder.addItem(R.string.releasenewcar_carprocedures_fifteentothirtydays, new OnClickListener()
					{
						@Override
						public void onClick(View arg0) {
							
							curCellValue.cellValue=getResources().getString(R.string.releasenewcar_carprocedures_fifteentothirtydays);
							listAdpter.notifyDataSetChanged();
						}});
					
					builder.addItem(R.string.releasenewcar_carprocedures_customtitle, new OnClickListener()
					{
						@Override
						public void onClick(View arg0) {
							
							DialogTools.textDialog(ReleaseNewCarActivity.this, -1, R.string.releasenewcar_carprocedures_customtitle, null, new OnFinishListener()
							{
								@Override
								public void onFinish(View v, String text) {
									// Custom text is stored as returned, without the empty-to-null
									// step used for the location row.
									curCellValue.cellValue=text;
									listAdpter.notifyDataSetChanged();
								}});
						}});
				}
				else
				{
					// Non-international sources get a shorter fixed list plus the same custom
					// entry.
					builder.addItem(R.string.releasenewcar_carprocedures_guandantitle, new OnClickListener()
					{
						@Override
						public void onClick(View arg0) {
							curCellValue.cellValue=getResources().getString(R.string.releasenewcar_carprocedures_guandantitle);
							listAdpter.notifyDataSetChanged();
						}});
					builder.addItem(R.string.releasenewcar_carprocedures_shangjiantitle, new OnClickListener()
					{
						@Override
						public void onClick(View arg0) {
							curCellValue.cellValue=getResources().getString(R.string.releasenewcar_carprocedures_shangjiantitle);
							listAdpter.notifyDataSetChanged();
						}});
					builder.addItem(R.string.releasenewcar_carprocedures_shouxuqiquantitle, new OnClickListener()
					{
						@Override
						public void onClick(View arg0) {
							curCellValue.cellValue=getResources().getString(R.string.releasenewcar_carprocedures_shouxuqiquantitle);
							listAdpter.notifyDataSetChanged();
						}});
					
					builder.addItem(R.string.releasenewcar_carprocedures_customtitle, new OnClickListener()
					{
						@Override
						public void onClick(View arg0) {
							
							DialogTools.textDialog(ReleaseNewCarActivity.this, -1,R.string.releasenewcar_carprocedures_customtitle, null, new OnFinishListener()
							{
								@Override
								public void onFinish(View v, String text) {
									
									curCellValue.cellValue=text;
									listAdpter.notifyDataSetChanged();
								}});
						}});
				}
				// The dialog appears only after every item has been added.
				builder.show();
			}
			else if(curCellValue.cellType==CellType.CarPhoto) //车源图片
			{
				Intent intent=new Intent(ReleaseNewCarActivity.this, CarPhotoActivity.class);
				// The photo screen gets the brand's third-level key and, when photos already
				// exist, the current list, so it edits that list. Request 600 replaces the whole
				// list with the result.
				intent.putExtra("Key_AutoType3Key", ((DBCarTypeOfCommon)getCellListItem(CellType.CarBrand).cellValue).getParentItem().getKey());
				intent.putExtra("formTitleKey", getResources().getString(R.string.selectauto_img_title));
				if(curCellValue.cellValue!=null)
				{
					intent.putStringArrayListExtra("imageListKey", (ArrayList<String>)curCellValue.cellValue);
				}
				ReleaseNewCarActivity.this.startActivityForResult(intent, 600);
			}
			else if(curCellValue.cellType==CellType.CarPrice) //价格
			{
				CellValue cellValue=getCellListItem(CellType.CarSource);
				// International sources edit the price in PriceTypeEditActivity. Request 700
				// stores the BeanPriceTypeItem it returns, which can use price types 1 to 3. Other
				// sources use the numeric dialog below.
				if(AreaType.isInter(((BeanCarSourceItem)cellValue.cellValue).getSupplyTypeArea()))
				{
					Intent intent=new Intent(ReleaseNewCarActivity.this, PriceTypeEditActivity.class);
					ReleaseNewCarActivity.this.startActivityForResult(intent, 700);
				}
				else
				{
					String title = (String)getText(curCellValue.editTitle);
					String defStr = null;
					if (curCellValue.cellValue != null) {
						// Always true inside the price branch, so the dialog starts from the
						// current priceRel.
						if(curCellValue.cellType == CellType.CarPrice) {
							BeanPriceTypeItem mPriceType =(BeanPriceTypeItem)curCellValue.cellValue;
							defStr = String.valueOf(mPriceType.getPriceRel());
						}else {
							defStr = curCellValue.cellValue.toString();
						}
					} 
					DialogTools.textDialog(ReleaseNewCarActivity.this,-1, title, defStr, 3,-1, new OnFinishListener(){
						@Override
						public void onFinish(View v, String text) {
							// Accepts an optional sign, digits and an optional fraction with at
							// least one digit. For example, "12.5" and "-3" pass, while "12." and
							// ".5" fail.
							Pattern pattern = Pattern.compile("^[-+]?[0-9]+(\\.[0-9]+)?$");
							if (TextUtils.isEmpty(text)) {
								curCellValue.cellValue = null;
							}else if(pattern.matcher(text).matches()){
								if(curCellValue.cellType == CellType.CarPrice) {
									BeanPriceTypeItem mPriceType = new BeanPriceTypeItem();
									// Inline entries are stored as price type 4. getView's switch
									// renders that through its default case, as a plain number.
									mPriceType.setPriceType(4);
									mPriceType.setPriceRel(Double.valueOf(text));
									curCellValue.cellValue = mPriceType;
								}else{
									curCellValue.cellValue = text;
								}
							} else {
								// Rejected input leaves the previous value in place, and the list
								// is still refreshed.
								DialogTools.alertDialog(ReleaseNewCarActivity.this, R.string.dialog_message_dataerrortip, null);
							}
							listAdpter.notifyDataSetChanged();
						}
					});
				}
			}
			else if(curCellValue.cellType==CellType.CarMemo||curCellValue.cellType==CellType.CarSetting) //备注和配置
			{
				// The memo and the configuration share one editor screen and are told apart by
				// formTitle and by request code 800 or 900. Both read the result back from
				// carMemoContent.
				Intent intent=new Intent(ReleaseNewCarActivity.this, ReleaseNewCarDetailsEditActivity.class);
				
				if(curCellValue.cellType==CellType.CarMemo) //备注
				{
					if(curCellValue.cellValue!=null)
					{
						intent.putExtra("formTitle", "详细描述");
						intent.putExtra("carMemoContent", curCellValue.cellValue.toString());
						ReleaseNewCarActivity.this.startActivityForResult(intent, 800);
					}
					else
					{
						intent.putExtra("formTitle", "详细描述");
						intent.putExtra("carMemoContent", "");
						ReleaseNewCarActivity.this.startActivityForResult(intent, 800);
					}
				}
				else if(curCellValue.cellType==CellType.CarSetting) //配置
				{
					if(curCellValue.cellValue!=null)
					{
						intent.putExtra("formTitle", "车辆配置");
						intent.putExtra("carMemoContent", curCellValue.cellValue.toString());
						ReleaseNewCarActivity.this.startActivityForResult(intent, 900);
					}
					else
					{
						intent.putExtra("formTitle", "车辆配置");
						intent.putExtra("carMemoContent", "");
						ReleaseNewCarActivity.this.startActivityForResult(intent, 900);
					}
				}
			}
			else if(curCellValue.cellType==CellType.CarVIM) //VIM
			{
				// When clickable is false, the tap is ignored.
				if(curCellValue.clickable==true)
				{
					Intent intent=new Intent(ReleaseNewCarActivity.this, ReleaseNewCarVIMActivity.class);
					DBCarTypeOfCommon cat3=(DBCarTypeOfCommon) getCellListItem(CellType.CarBrand).cellValue;
					if(mCarInfo!=null) //编辑车源传递
					{
						// Edit mode also passes the car's key so the VIN editor can address the
						// existing car. Add mode passes only the third-level key, the title and
						// the current text.
						intent.putExtra("Key_IsUpdate", OPERTYPY_UPDATE);
						intent.putExtra("Key_AutoKey", mCarInfo.getKey());
						intent.putExtra("Key_FormTitle", "车架号");
						
						intent.putExtra("Key_AutoType3Key", cat3.getParentItem().getKey().toString());
						intent.putExtra("Key_CarVIMContent", curCellValue.cellValue!=null?curCellValue.cellValue.toString():"");
						// vimImageList may still be null here when the car had no VIN images and
						// none have been chosen yet.
						intent.putStringArrayListExtra("imageListKey", (ArrayList<String>)vimImageList);
						ReleaseNewCarActivity.this.startActivityForResult(intent, 1000);
					}
					else
					{
						if(curCellValue.cellValue!=null)
						{
							intent.putExtra("Key_IsUpdate",OPERTYPY_ADD);
							intent.putExtra("Key_AutoType3Key", cat3.getParentItem().getKey().toString());
							intent.putExtra("Key_FormTitle", "车架号");
							intent.putExtra("Key_CarVIMContent", curCellValue.cellValue.toString());
							intent.putStringArrayListExtra("imageListKey", (ArrayList<String>)vimImageList);
							ReleaseNewCarActivity.this.startActivityForResult(intent, 1000);
						}
						else
						{
							intent.putExtra("Key_IsUpdate",OPERTYPY_ADD);
							intent.putExtra("Key_AutoType3Key", cat3.getParentItem().getKey().toString());
							intent.putExtra("Key_FormTitle", "车架号");
							intent.putExtra("Key_CarVIMContent", "");
							intent.putStringArrayListExtra("imageListKey", (ArrayList<String>)vimImageList);
							ReleaseNewCarActivity.this.startActivityForResult(intent, 1000);
						}
					}
					
				}
			
			}
			else if(curCellValue.cellType==CellType.SpecialType)
			{
				
			}
			else if(curCellValue.cellType==CellType.CarSettingPrice){ //设置品牌参考价格
				// Edits the brand's reference price. The value passes through the same numeric
				// pattern as the price but is kept as a string, because this row's type is not
				// CarPrice.
				String title = (String)getText(curCellValue.editTitle);
				String defStr = null;
				if (curCellValue.cellValue != null) {
					if(curCellValue.cellType == CellType.CarPrice) {
						BeanPriceTypeItem mPriceType =(BeanPriceTypeItem)curCellValue.cellValue;
						defStr = String.valueOf(mPriceType.getPriceRel());
					}else {
						defStr = curCellValue.cellValue.toString();
					}
				}
				DialogTools.textDialog(ReleaseNewCarActivity.this,-1,title, defStr,3,-1, new OnFinishListener(){
					@Override
					public void onFinish(View v, String text) {
						Pattern pattern = Pattern.compile("^[-+]?[0-9]+(\\.[0-9]+)?$");
						if (TextUtils.isEmpty(text)) {
							curCellValue.cellValue = null;
						}else if(pattern.matcher(text).matches()){
							if(curCellValue.cellType == CellType.CarPrice) {
								BeanPriceTypeItem mPriceType = new BeanPriceTypeItem();
								mPriceType.setPriceType(4);
								mPriceType.setPriceRel(Double.valueOf(text));
								curCellValue.cellValue = mPriceType;
							}else{
								curCellValue.cellValue = text;
							}
						} else {
							DialogTools.alertDialog(ReleaseNewCarActivity.this, R.string.dialog_message_dataerrortip, null);
						}
						// The brand cell is non-null here because of the earlier guard. The
						// brand's label receives the dialog text in every case. Once the label is
						// non-null, resetVisibleCellList stops turning this row on during later
						// passes.
						CellValue Value=getCellListItem(CellType.CarBrand);
						DBCarTypeOfCommon settingValue=(DBCarTypeOfCommon)Value.cellValue;
						settingValue.setLabel(text);
						listAdpter.notifyDataSetChanged();
					}
				});
			}
			else{
				if(curCellValue.cellType==CellType.CarPrice){
					if(user.isCanOper("","") == false && operType==OPERTYPY_UPDATE){
						DialogTools.purviewDialog(mContext, R.string.purviewdialog_title, R.string.purviewdialog_msg);
						return;
					}
				}
				// Rows that fall through to here, such as the arrival-time row, are edited with
				// the same numeric pattern, so non-numeric text is rejected.
				String title = (String)getText(curCellValue.editTitle);
				String defStr = null;
				if (curCellValue.cellValue != null) {
					if(curCellValue.cellType == CellType.CarPrice) {
						BeanPriceTypeItem mPriceType =(BeanPriceTypeItem)curCellValue.cellValue;
						defStr = String.valueOf(mPriceType.getPriceRel());
					}else {
						defStr = curCellValue.cellValue.toString();
					}
				} 
				DialogTools.textDialog(ReleaseNewCarActivity.this,-1, title, defStr, 3,-1, new OnFinishListener(){
					@Override
					public void onFinish(View v, String text) {
						Pattern pattern = Pattern.compile("^[-+]?[0-9]+(\\.[0-9]+)?$");
						if (TextUtils.isEmpty(text)) {
							curCellValue.cellValue = null;
						}else if(pattern.matcher(text).matches()){
							if(curCellValue.cellType == CellType.CarPrice) {
								BeanPriceTypeItem mPriceType = new BeanPriceTypeItem();
								mPriceType.setPriceType(4);
								mPriceType.setPriceRel(Double.valueOf(text));
								curCellValue.cellValue = mPriceType;
							}else{
								curCellValue.cellValue = text;
							}
						} else {
							DialogTools.alertDialog(ReleaseNewCarActivity.this, R.string.dialog_message_dataerrortip, null);
						}
						listAdpter.notifyDataSetChanged();
					}
				});
			}
			
			
		}};
	
	
	/**
	 * Set in onCreate after createCellList has filled both lists.
	 */
	private PinnedSectionListView listView;
	/**
	 * Visible rows only, rebuilt by createVisibleCellList. It shares the same CellValue objects as
	 * cellListSource, so edits made through either list show up in both.
	 */
	private List<CellValue> cellList=new ArrayList<CellValue>();
	/**
	 * Every row in a fixed order. resetCellListValue clears values by index into this list, so the
	 * order set in createCellList is part of the logic.
	 */
	private List<CellValue> cellListSource=new ArrayList<CellValue>();
	
	/**
	 * Adapter over cellList. getView picks a layout per row type and binds each row's value to its
	 * widgets.
	 */
	class ListViewAdapter extends PinnedSectionListView.PinnedSectionListAdapter
	{

		@Override
		public int getCount() {
			
			return cellList.size();
		}

		@Override
		public Object getItem(int arg0) {
			// Nothing reads items or ids through the adapter; the click listener goes straight to
			// cellList.
			return null;
		}
		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public int getViewTypeCount() {
			// Must match the five layouts that getView inflates and the numbers that
			// getItemViewType returns, so that a recycled view always has the layout its row
			// needs.
			return 5;
		}

		@Override
		public int getItemViewType(int position) {			
			// 4 is the special type, 3 the memo, 2 photos, 1 group headers, and 0 the shared
			// title/value layout.
			return cellList.get(position).cellType==CellType.SpecialType?4
					:cellList.get(position).cellType==CellType.CarMemo?3
					:cellList.get(position).cellType==CellType.CarPhoto?2
					:cellList.get(position).cellType==CellType.Group?1:0;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup arg2) {
			
			CellValue cell=cellList.get(position);
		
			// A recycled convertView always comes from a row of the same view type, so only new
			// views need a layout chosen.
			if(convertView==null)
			{
				if(cellList.get(position).cellType==CellType.CarMemo)
				{
					convertView=mInflater.inflate(R.layout.layout_cell_titledetail, null);
				}
				else if(cell.cellType==CellType.CarPhoto)
				{
					convertView=mInflater.inflate(R.layout.layout_cell_titleimages, null);
				}
				else if(cell.cellType==CellType.Group)
				{
					convertView=mInflater.inflate(R.layout.layout_cell_group, null);
				}
				else if(cellList.get(position).cellType==CellType.SpecialType)
				{
					convertView=mInflater.inflate(R.layout.layout_cell_specialtype, null);
				}
				else
				{
					convertView=mInflater.inflate(R.layout.layout_cell_titlevalue, null);
				}
			}
			TextView textViewTitle=(TextView) convertView.findViewById(R.id.textViewTitle);
			// Group rows have no title resource, so 0 gets an empty title.
			if(cell.cellTitle==0)
			{
				textViewTitle.setText("");
			}
			else
			{
				textViewTitle.setText(cell.cellTitle);
			}
			
			if(cellList.get(position).cellType==CellType.CarMemo)
			{
				TextView textViewDetails=(TextView) convertView.findViewById(R.id.textViewDetails);
				if(cell.cellValue==null)
				{
					textViewDetails.setText("");
				}
				else
				{
					textViewDetails.setText(cell.cellValue.toString());
				}
			}
			else if(cell.cellType==CellType.CarPhoto)
			{
				ImageView imageView1=(ImageView)convertView.findViewById(R.id.imageView1);
				ImageView imageView2=(ImageView)convertView.findViewById(R.id.imageView2);
				ImageView imageView3=(ImageView)convertView.findViewById(R.id.imageView3);
				ImageView imageView4=(ImageView)convertView.findViewById(R.id.imageView4);
				// All four thumbnails are hidden first because a recycled view may still show
				// another row's images.
				imageView1.setVisibility(View.GONE);
				imageView2.setVisibility(View.GONE);
				imageView3.setVisibility(View.GONE);
				imageView4.setVisibility(View.GONE);
				if(cell.cellValue!=null)
				{
					List<String > imageList=(List<String >)cell.cellValue;
					// Shows at most four thumbnails in list order. With six photos the first four
					// appear; with two, the third and fourth views stay hidden.
					if(imageList.size()>=1)
					{
						imageView1.setVisibility(View.VISIBLE);
						ImageLoader.getInstance().displayImage(ImageTools.getThumbnailUrl(imageList.get(0)), imageView1,getDefaultImageOptions(R.drawable.pictures_no));
					}
					if(imageList.size()>=2)
					{
						imageView2.setVisibility(View.VISIBLE);
						ImageLoader.getInstance().displayImage(ImageTools.getThumbnailUrl(imageList.get(1)), imageView2,getDefaultImageOptions(R.drawable.pictures_no));
					}
					if(imageList.size()>=3)
					{
						imageView3.setVisibility(View.VISIBLE);
						ImageLoader.getInstance().displayImage(ImageTools.getThumbnailUrl(imageList.get(2)), imageView3,getDefaultImageOptions(R.drawable.pictures_no));
					}
					if(imageList.size()>=4)
					{
						imageView4.setVisibility(View.VISIBLE);
						ImageLoader.getInstance().displayImage(ImageTools.getThumbnailUrl(imageList.get(3)), imageView4,getDefaultImageOptions(R.drawable.pictures_no));
					}
				}
			}
			else if(cell.cellType==CellType.Group)
			{
				
			}
			else if(cellList.get(position).cellType==CellType.SpecialType)
			{
				final SwitchButton specialType_switchButton = (SwitchButton)convertView.findViewById(R.id.specialType_switchButton);
				ImageView specialType_ImageView=(ImageView) convertView.findViewById(R.id.specialType_ImageView);
				// The info icon only shows an explanatory message; its confirm action does
				// nothing.
				specialType_ImageView.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								int msg = R.string.specialType_msg;
					            DialogTools.alertDialog(ReleaseNewCarActivity.this, msg, new OnClickListener() {
                                    @Override
                                    public void onClick(View arg0) { 
                                    }     
                                });	
							}
						});
				// Checked only when the stored value parses to 1 or 2; a null value leaves the switch
				// as it is.
				specialType_switchButton.setOnCheckedChangeListener(null);
				if(cell.cellValue != null){
					if(Integer.valueOf(cell.cellValue.toString()) == 1 || Integer.valueOf(cell.cellValue.toString()) == 2){
						specialType_switchButton.setChecked(true);
					} else {
						specialType_switchButton.setChecked(false);
					}
				}
				// The old listener was cleared before setChecked and this one is attached only
				// afterwards, so setting the state on a recycled view cannot write into the row
				// that view showed before.
				specialType_switchButton.setOnCheckedChangeListener(new OnCheckedChangeListener() {  
		            @Override  
		            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {  
		                if (isChecked) {
		                	// Turning the switch on stores 2 and turning it off stores 0. These
		                	// values reach postFormData only through the generic branch, but that
		                	// loop skips this row type.
		                	cell.cellValue = 2;
		                } else {
		                	cell.cellValue = 0;
		                }
		            }  
		        }); 
			}	
			else
			{
				TextView textViewDetails=(TextView) convertView.findViewById(R.id.textViewDetails);
				TextView textViewTip=(TextView) convertView.findViewById(R.id.textViewState);
				// The tip and the icon are hidden on every bind; only the price branch shows the
				// tip again.
				textViewTip.setVisibility(View.GONE);
				ImageView imageView=(ImageView)convertView.findViewById(R.id.imageView);
				imageView.setVisibility(View.GONE);
				if(cell.cellType==CellType.CarSource)
				{
					if(cell.cellValue==null)
					{
						textViewDetails.setText("");
					}
					else
					{
						textViewDetails.setText(((BeanCarSourceItem)cell.cellValue).getCnName());
					}
				}
				else if(cell.cellType==CellType.CarType)
				{
					if(cell.cellValue==null)
					{
						textViewDetails.setText("");
					}
					else
					{
						// Type 0 shows the spot-car text. Any other number, including 1 for
						// futures, shows the futures text.
						if(Integer.valueOf(cell.cellValue.toString())==0)
						{
							textViewDetails.setText(R.string.releasenewcar_cartype_xianchetitle);
						}
						else
						{
							textViewDetails.setText(R.string.releasenewcar_cartype_qihuotitle);
						}
					}
				}
				else if(cell.cellType==CellType.CarArrivalTime)
				{
					if(cell.cellValue==null)
					{
						textViewDetails.setText("");
					}
					else
					{
						textViewDetails.setText(cell.cellValue.toString());
					}
				}
				else if(cell.cellType==CellType.CarPrice)
				{
					// The tip shows the price unit by default. Price type 1 swaps it for another
					// unit string below.
					textViewTip.setText(R.string.releasenewcar_price_unit);
					textViewTip.setVisibility(View.VISIBLE);
					textViewTip.setTextColor(getResources().getColor(R.color.red));
					
					if(cell.cellValue==null)
					{
						textViewDetails.setText("");
					}
					else
					{
						BeanPriceTypeItem mPriceType =(BeanPriceTypeItem)cell.cellValue;
						// Types 1 and 2 are formatted with price_down_text and type 3 with
						// price_up_text. Everything else, including type 4 from the inline dialog,
						// shows the bare number.
						switch(mPriceType.getPriceType()){
							case 1:
								textViewDetails.setText(String.format(getResources().getString(R.string.price_down_text), mPriceType.getPriceRel()));
								textViewTip.setText(R.string.releasenewcar_price_youhuidianshu_unit);
								break;
							case 2:
								textViewDetails.setText(String.format(getResources().getString(R.string.price_down_text), mPriceType.getPriceRel()));
								break;
							case 3:
								textViewDetails.setText(String.format(getResources().getString(R.string.price_up_text), mPriceType.getPriceRel()));
								break;
							default:
								textViewDetails.setText(String.valueOf(mPriceType.getPriceRel()));
								break;
						}
					}
				}
				else if(cell.cellType==CellType.CarBrand)
				{
					if(cell.cellValue==null)
					{
						textViewDetails.setText("");
					}
					else if(!TextUtils.isEmpty(((DBCarTypeOfCommon)cell.cellValue).getKey()) && getCellListItem(CellType.CarSource).cellValue != null 
													 && AreaType.isInter(((BeanCarSourceItem)getCellListItem(CellType.CarSource).cellValue).getSupplyTypeArea())){
						if(((DBCarTypeOfCommon)cell.cellValue).getPrice() != null){
							if(((DBCarTypeOfCommon)cell.cellValue).getPrice() == 0.0){
								textViewDetails.setText(((DBCarTypeOfCommon)cell.cellValue).getCnName());
							}else{
								textViewDetails.setText(((DBCarTypeOfCommon)cell.cellValue).getCnName() + 
										"\n" + String.format(getResources().getString(R.string.price_zhidao_text), ((DBCarTypeOfCommon)cell.cellValue).getPrice()));
							}
						}else{
							textViewDetails.setText(((DBCarTypeOfCommon)cell.cellValue).getCnName());
						}
					}else{
						textViewDetails.setText(((DBCarTypeOfCommon)cell.cellValue).getCnName());
					}
				}
				else if(cell.cellType==CellType.CarZone)
				{
					if(cell.cellValue==null)
					{
						textViewDetails.setText("");
					}
					else
					{
						BeanCityCodeItem districtItem = (BeanCityCodeItem)cell.cellValue;
						districtItem.getKey();
						textViewDetails.setText(districtItem.getCnName());
					}
				}
				else if(cell.cellType==CellType.CarLocation)
				{
					if(cell.cellValue!=null)
					{
						textViewDetails.setText(cell.cellValue.toString());
					}
					else
					{
						textViewDetails.setText("");
					}
				}
				else
				{
					if(cell.cellValue==null)
					{
						textViewDetails.setText("");
					}
					else
					{
						textViewDetails.setText(cell.cellValue.toString());
					}
				}
			}
			
			// Rows in cellList were visible when the list was built. The flag is still applied
			// here in case it changes before the next rebuild.
			if(cell.isVisible) 
			{
				convertView.setVisibility(View.VISIBLE);
			}
			else
			{
				convertView.setVisibility(View.GONE);
			}
			
				
			return convertView;
		}}
	private ListViewAdapter listAdpter=new ListViewAdapter();

	@Override
	protected void refreshHttpData() {
		// Hides the progress shown by postFormData whatever the outcome.
		ProgressHide();
		
		// When the response check fails, the screen stays open with its values intact.
		if(super.checkHttpResponseStatus(details))
		{
			int msgID;
			if(mCarInfo==null)
			{
				msgID=R.string.releasenewcar_release_success_message;
			}
			else
				msgID=R.string.dialog_info_savefinish;
			
			DialogTools.alertDialog(ReleaseNewCarActivity.this, msgID, new OnClickListener()
			{

				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent();
					// RESULT_OK tells the caller that a car was created or updated.
					ReleaseNewCarActivity.this.setResult(Activity.RESULT_OK, intent);

					ReleaseNewCarActivity.this.finish();
				}});
		}
	}

	/**
	 * Validates and posts the form in two passes over cellList, the visible rows. The first pass
	 * stops at the first empty required row. The second turns each filled row into request params
	 * according to its type. Hidden rows are neither validated nor sent, even when they still hold
	 * a value.
	 */
	private void postFormData() {
		
		for (int i = 0; i < cellList.size(); i ++){
			// Rows of the listed types are optional. Among visible rows, the source, type, brand,
			// both colors and, when shown, the reference price must be filled.
			if(cellList.get(i).cellType == CellType.Group ||
					cellList.get(i).cellType == CellType.CarVIM ||
							cellList.get(i).cellType == CellType.CarMemo || 
									cellList.get(i).cellType == CellType.CarZone ||
											cellList.get(i).cellType == CellType.CarLocation ||
													cellList.get(i).cellType == CellType.CarPrice ||
															cellList.get(i).cellType == CellType.CarSetting ||
																	cellList.get(i).cellType == CellType.CarArrivalTime ||
																			cellList.get(i).cellType == CellType.CarProcedures ||
																					cellList.get(i).cellType == CellType.CarPhoto ||
																							cellList.get(i).cellType == CellType.SpecialType){
				continue;
			}else if(cellList.get(i).cellValue == null){   
				// The message is the row's title followed by the empty-field tip, and the post is
				// abandoned.
				DialogTools.alertDialog(ReleaseNewCarActivity.this, getResources().getString(cellList.get(i).cellTitle) + getResources().getString(R.string.releasenewcar_info_isempty_tip), null);
				return;
			}
        }
		// Shown before the params are built, because building them may Base64-encode local image
		// files.
		ProgressShow(R.string.baseform_progress_waittip);
		RequestParams  params=URLManager.getDefaultParams();
		// Params are sent as a JSON body, which lets the photo lists go as JSON arrays.
		params.setUseJsonStreamer(true);
		for(int i=0;i<cellList.size();i++)
		{
			if(cellList.get(i).cellType==CellType.Group)
				continue;
			
			if(cellList.get(i).cellValue==null)
				continue;
			
			if(cellList.get(i).cellType==CellType.CarSource) //车源
			{
				BeanCarSourceItem carSource=(BeanCarSourceItem)cellList.get(i).cellValue;
				params.put(cellList.get(i).postKey, carSource.getKey());
			}
			else if(cellList.get(i).cellType==CellType.CarZone) //车源所在地
			{
				if(cellList.get(i).cellValue!=null) {
					BeanCityCodeItem zone = (BeanCityCodeItem)cellList.get(i).cellValue;
					params.put(cellList.get(i).postKey, Common.getKeyOfBeanCityCodeItem(zone));
				}
			}
			else if(cellList.get(i).cellType==CellType.CarLocation) //车辆所在地
			{
				if(cellList.get(i).cellValue!=null) {
					params.put(cellList.get(i).postKey, cellList.get(i).cellValue);
				}
			}
			else if(cellList.get(i).cellType==CellType.CarBrand) //品牌
			{
				// Sends the brand name and the keys of its three ancestors. The parent is level 3,
				// the grandparent level 2 and the great-grandparent level 1, matching the chain
				// that createCellList builds.
				DBCarTypeOfCommon carType=(DBCarTypeOfCommon)cellList.get(i).cellValue;
				params.put("autoType", carType.getCnName());
				params.put("autoType3Key", carType.getParentItem().getKey());
				params.put("autoType2Key", carType.getParentItem().getParentItem().getKey());
				params.put("autoType1Key", carType.getParentItem().getParentItem().getParentItem().getKey());
				// The reference-price row is found in cellListSource, so its value is used even
				// when the row is hidden. Without one, the brand's own price is sent.
				CellValue Value =  getCellListItem(CellType.CarSettingPrice);
				if(Value.cellValue != null){
					params.put("priceReference", Value.cellValue);
				}else {
					params.put("priceReference", carType.getPrice());
				}
			}
			else if(cellList.get(i).cellType==CellType.CarPrice) 
			{
				// referenceType is 1 when a reference price was entered and 0 otherwise. priceType
				// and priceRel come from the price item in both cases.
				CellValue Value =  getCellListItem(CellType.CarSettingPrice);
				if(Value.cellValue != null) {
					params.put("priceReference", Value.cellValue);
					params.put("referenceType", 1);
					BeanPriceTypeItem priceType=(BeanPriceTypeItem)cellList.get(i).cellValue;
					params.put("priceType", priceType.getPriceType());
					params.put("priceRel", priceType.getPriceRel());
				} else {
					BeanPriceTypeItem priceType=(BeanPriceTypeItem)cellList.get(i).cellValue;
					params.put("referenceType", 0);
					params.put("priceType", priceType.getPriceType());
					params.put("priceRel", priceType.getPriceRel());
				}
			}
			else if(cellList.get(i).cellType==CellType.CarPhoto) //图片
			{
				
				try {	
					
					if(cellList.get(i).cellValue!=null) 
					{
						List<String> carPhoto=(List<String >)cellList.get(i).cellValue;
						
						// Builds the array as text. Each http or https entry becomes a url item
						// and any other path becomes a contents item holding the file's Base64.
						StringBuilder valueBuilder=new StringBuilder();
						valueBuilder.append("[");
						for(int j=0;j<carPhoto.size();j++)
						{
							int mark = valueBuilder.length();
							try {
								if (mark > 1) {
									valueBuilder.append(",");
								}
								valueBuilder.append("{");
								if(carPhoto.get(j).substring(0,4).equalsIgnoreCase("http"))
								{
									valueBuilder.append("url:\"");
									valueBuilder.append(carPhoto.get(j));
								}
								else
								{
									String fileBase64=encodeBase64File(carPhoto.get(j));
									valueBuilder.append("contents:\"");
									valueBuilder.append(fileBase64);
								}
								valueBuilder.append("\"}");
								
							} catch (Exception e) {
								valueBuilder.setLength(mark);
							}
							
						}
						valueBuilder.append("]");
						// org.json's parser accepts the unquoted url and contents names. If
						// parsing fails, the outer catch drops the photo param and the post goes
						// ahead without it.
						JSONArray jsonArray=new JSONArray(valueBuilder.toString());
						params.put(cellList.get(i).postKey, jsonArray);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			else if(cellList.get(i).cellType==CellType.CarVIM) //车架号
			{
				
				try {
					// Images are sent only when a list exists. The VIN text below is sent whenever
					// the row is visible and filled.
					if(vimImageList!=null) 
					{
						StringBuilder valueBuilder=new StringBuilder();
						valueBuilder.append("[");
						for(int j=0;j<vimImageList.size();j++)
						{
							int mark = valueBuilder.length();
							try {
								if (mark > 1) {
									valueBuilder.append(",");
								}
								valueBuilder.append("{");
								if(vimImageList.get(j).substring(0,4).equalsIgnoreCase("http"))
								{
									valueBuilder.append("url:\"");
									valueBuilder.append(vimImageList.get(j));
								}
								else
								{
									String fileBase64=encodeBase64File(vimImageList.get(j));
									valueBuilder.append("contents:\"");
									valueBuilder.append(fileBase64);
								}
								valueBuilder.append("\"}");
							} catch (Exception e) {
								valueBuilder.setLength(mark);
							}
							
						}
						valueBuilder.append("]");
						JSONArray jsonArray=new JSONArray(valueBuilder.toString());
						params.put(cellList.get(i).postKey2, jsonArray);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The null check at the top of the loop guarantees a value here.
				params.put(cellList.get(i).postKey, cellList.get(i).cellValue.toString());
			}
			else
				{
					params.put(cellList.get(i).postKey, cellList.get(i).cellValue.toString());
				}
		}
		
		// The current user's key and company key are added to every post.
		params.put("userKey", SelfPersonInfo.PersonUserEO().getKey());
		params.put("companyKey", SelfPersonInfo.PersonUserEO().getCompanyKey());
		// A create posts to one of two URLs, chosen by isFromAgented. An update adds the car's key
		// and posts to the update URL.
		if(mCarInfo==null) //新增
		{
			if(isFromAgented)
			{
				details.postJson(URLManager.getURL(URLManager.URL_PadMyAuto_Insert), params);
			}
			else
			{
				details.postJson(URLManager.getURL(URLManager.URL_ReleaseNewCar), params);
			}
		}
		else
		{
			params.put("key", mCarInfo.getKey());
			details.postJson(URLManager.getURL(URLManager.URL_UpdateCarInfo), params);
		}
		
		
	}

	/**
	 * Builds all rows into cellListSource in a fixed order: 0 group, 1 source, 2 type, 3 brand, 4
	 * color, 5 interior, 6 reference price, 7 price, 8 location, 9 group, 10 VIN, 11 zone, 12
	 * configuration, 13 procedures, 14 arrival time, 15 group, 16 photos, 17 memo, 18 special
	 * type. resetCellListValue clears from index 2, 3 or 4, so inserting rows before 4 shifts what
	 * gets cleared.
	 */
	private void createCellList() {
		
		cellListSource=new ArrayList<CellValue>();
		
		/*组*/
		CellValue cellValue=new CellValue();
		cellValue.cellType=CellType.Group;
		cellValue.isVisible=true;
		cellListSource.add(cellValue);
		
		/*车源*/
		cellValue=new CellValue();
		cellValue.cellType=CellType.CarSource;
		cellValue.cellTitle=R.string.releasenewcar_carsource_title;
		cellValue.postKey="supplyTypeKey";
		cellValue.isVisible=true;
		cellListSource.add(cellValue);
		
		// In edit mode each row is seeded from mCarInfo, rebuilding the picker beans from the
		// stored keys and display names.
		if(mCarInfo!=null)
		{
			BeanCarSourceItem carSourceItem=new BeanCarSourceItem();
			carSourceItem.setKey(mCarInfo.getSupplyTypeKey());
			carSourceItem.setCnName(mCarInfo.getSupplyTypeShow());
			carSourceItem.setFutures(mCarInfo.getSupplyTypeFutures());
			carSourceItem.setSupplyTypeArea(mCarInfo.getSupplyTypeArea());
			cellValue.cellValue=carSourceItem;
		}
		
		/*类型*/ 
		cellValue=new CellValue();
		cellValue.cellType=CellType.CarType;
		cellValue.cellTitle=R.string.releasenewcar_cartype_title;
		cellValue.postKey="type";
		cellValue.isVisible=true;
		cellListSource.add(cellValue);
		
		if(mCarInfo!=null){
			cellValue.cellValue=mCarInfo.getType();
		}
		
		/*品牌*/
		cellValue=new CellValue();
		cellValue.cellType=CellType.CarBrand;
		cellValue.cellTitle=R.string.releasenewcar_carbrand_title;
		cellValue.postKey="autoType";
		cellValue.isVisible=true;
		cellListSource.add(cellValue);
		
		if(mCarInfo!=null) {
			// Rebuilds the brand's parent chain, brand then level 3, 2 and 1, from the stored
			// autoType keys and names. Later code walks this chain with getParentItem.
			DBCarTypeOfCommon carBrand=new DBCarTypeOfCommon();
			carBrand.setKey(mCarInfo.getKey());
			carBrand.setCnName(mCarInfo.getAutoType());
			carBrand.setPrice(mCarInfo.getPriceReference());
			
			DBCarTypeOfCommon yearType=new DBCarTypeOfCommon();
			yearType.setKey(mCarInfo.getAutoType3Key());
			yearType.setCnName(mCarInfo.getAutoType3Show());
			
			
			carBrand.setParentItem(yearType);
			yearType=new DBCarTypeOfCommon();
			yearType.setKey(mCarInfo.getAutoType2Key());
			yearType.setCnName(mCarInfo.getAutoType2Show());
			carBrand.getParentItem().setParentItem(yearType);
			
			yearType=new DBCarTypeOfCommon();
			yearType.setKey(mCarInfo.getAutoType1Key());
			yearType.setCnName(mCarInfo.getAutoType1Show());
			carBrand.getParentItem().getParentItem().setParentItem(yearType);
			cellValue.cellValue=carBrand;
		}
		
		/*颜色*/
		cellValue=new CellValue();
		cellValue.cellType=CellType.CarColor;
		cellValue.cellTitle=R.string.releasenewcar_carcolor_title;
		cellValue.postKey="color1";
		cellValue.isVisible=true;
		cellListSource.add(cellValue);
		
		if(mCarInfo!=null && !TextUtils.isEmpty(mCarInfo.getColor1())){
			cellValue.cellValue=mCarInfo.getColor1();
		}
		
		/*内饰颜色*/
		cellValue=new CellValue();
		cellValue.cellType=CellType.CarInteriorColor;
		cellValue.cellTitle=R.string.releasenewcar_carinteriorcolor_title;
		cellValue.postKey="color2";
		cellValue.isVisible=true;
		cellListSource.add(cellValue);
		
		if(mCarInfo!=null && !TextUtils.isEmpty(mCarInfo.getColor2())){
			cellValue.cellValue=mCarInfo.getColor2();
		}
		
		
		/*品牌可设置价格*/
		cellValue=new CellValue();
		cellValue.cellType=CellType.CarSettingPrice;
		cellValue.cellTitle=R.string.releasenewcar_settingprice_title;
		cellValue.postKey="referenceType";
		// Starts hidden; resetVisibleCellList turns it on for some international sources whose
		// brand has no label.
		cellValue.isVisible=false;
		cellValue.editTitle=R.string.releasenewcar_price_edittitle;
		cellValue.inputType=InputType.TYPE_CLASS_NUMBER|InputType.TYPE_NUMBER_FLAG_DECIMAL;
		cellListSource.add(cellValue);
		
		
		/*价格*/
		cellValue=new CellValue();
		cellValue.cellType=CellType.CarPrice;
		cellValue.cellTitle=R.string.releasenewcar_price_title;
		cellValue.postKey="price";  
		cellValue.isVisible=true;
		cellValue.editTitle=R.string.releasenewcar_price_edittitle;
		cellValue.inputType=InputType.TYPE_CLASS_NUMBER|InputType.TYPE_NUMBER_FLAG_DECIMAL;
		cellListSource.add(cellValue);
		if(mCarInfo!=null) {
			BeanPriceTypeItem mPriceType = new BeanPriceTypeItem();
			mPriceType.setPriceType(mCarInfo.getPriceType());
			mPriceType.setPriceRel(mCarInfo.getPriceRel());
			cellValue.cellValue=mPriceType;
		}
		
		
		/*车辆所在地*/
		cellValue=new CellValue();
		cellValue.cellType=CellType.CarLocation;
		cellValue.cellTitle=R.string.releasenewcar_carlocation_title;
		cellValue.postKey="location";
		cellValue.isVisible=false;
		cellListSource.add(cellValue);
		
		/*组*/ 
		cellValue=new CellValue();
		cellValue.cellType=CellType.Group;
		cellValue.isVisible=true;
		cellListSource.add(cellValue);
		
		/*车架号*/
		cellValue=new CellValue();
		cellValue.cellType=CellType.CarVIM;
		cellValue.cellTitle=R.string.releasenewcar_carvim_title;
		cellValue.postKey="vin";
		cellValue.postKey2="realImgFileList";
		cellValue.isVisible=false;
		cellValue.editTitle=R.string.releasenewcar_carvim_edittitle;
		cellValue.inputType=InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_FLAG_MULTI_LINE;
		cellListSource.add(cellValue);
		
		if(mCarInfo!=null)
		{
			if(!TextUtils.isEmpty(mCarInfo.getVin()))
			{
				// With a stored VIN and a realType of 1, the VIN row stays visible but becomes
				// inert.
				if(mCarInfo.getRealType()==1)
				{
					cellValue.clickable=false;
				}
				cellValue.cellValue=mCarInfo.getVin();
			}
			
		}
		if(mCarInfo!=null)
		{
		     if(mCarInfo.getRealImgUrlList()!=null&&mCarInfo.getRealImgUrlList().size()>0)
		     {
		       // Only the URL of each stored real image is kept. These URLs start with http, so
		       // postFormData sends them as url items.
		       vimImageList=new ArrayList<String>();
		       for(int i=0;i<mCarInfo.getRealImgUrlList().size();i++)
		       {
		    	 vimImageList.add(((BeanImageItem)mCarInfo.getRealImgUrlList().get(i)).getImgUrl());
		       }
		     }
		}
		
		/*车源所在地*/
		cellValue=new CellValue();
		cellValue.cellType=CellType.CarZone;
		cellValue.cellTitle=R.string.releasenewcar_carzone_title;
		cellValue.postKey="zoneKey";
		cellValue.isVisible=true;
		cellListSource.add(cellValue);
		
		if(mCarInfo!=null){
			if(!TextUtils.isEmpty(mCarInfo.getZoneKey())) {
				BeanCityCodeItem  mCityCodeItem = new BeanCityCodeItem();
				mCityCodeItem.setKey(mCarInfo.getZoneKey());
				mCityCodeItem.setCnName(mCarInfo.getZoneShow());
				cellValue.cellValue=mCityCodeItem;
			}
		}
		
		
		/*车辆配置*/
		cellValue=new CellValue();
		cellValue.cellType=CellType.CarSetting;
		cellValue.cellTitle=R.string.releasenewcar_carsetting_title;
		cellValue.postKey="conf";
		cellValue.isVisible=false;
		cellValue.editTitle=R.string.releasenewcar_carsetting_edittitle;
		cellValue.inputType=InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_FLAG_MULTI_LINE;
		cellListSource.add(cellValue);
		
		
		if(mCarInfo!=null && !TextUtils.isEmpty(mCarInfo.getConf())){
			cellValue.cellValue=mCarInfo.getConf();
		}
		
		
		/*手续*/
		cellValue=new CellValue();
		cellValue.cellType=CellType.CarProcedures;
		cellValue.cellTitle=R.string.releasenewcar_carprocedures_title;
		cellValue.postKey="proce";
		cellValue.isVisible=false;
		cellListSource.add(cellValue);
		
		
		if(mCarInfo!=null && !TextUtils.isEmpty(mCarInfo.getProce())){
			cellValue.cellValue=mCarInfo.getProce();
		}
		

		/*车到港时间/车到库房时间*/
		cellValue=new CellValue();
		cellValue.cellType=CellType.CarArrivalTime;
		cellValue.cellTitle=R.string.releasenewcar_cararrivaltime_title;
		cellValue.postKey="etaRemark";
		cellValue.editTitle= R.string.releasenewcar_cararrivaltime_edittitle;
		cellValue.inputType=InputType.TYPE_CLASS_TEXT;
		cellValue.isVisible=false; //根据车辆类型来定
		cellListSource.add(cellValue);
		
		
		
		if(mCarInfo!=null && !TextUtils.isEmpty(mCarInfo.getEtaRemark())){	
			cellValue.cellValue=mCarInfo.getEtaRemark();
		}
		
		

		/*组*/ 
		cellValue=new CellValue();
		cellValue.cellType=CellType.Group;
		cellValue.isVisible=true;
		cellListSource.add(cellValue);

		
		
		/*车源图片*/
		cellValue=new CellValue();
		cellValue.cellType=CellType.CarPhoto;
		cellValue.cellTitle=R.string.releasenewcar_carphoto_title;
		cellValue.postKey="imgFileList";
		cellValue.isVisible=true;
		cellListSource.add(cellValue);
		
		if(mCarInfo!=null)
		{
		     if(mCarInfo.getImgUrlList()!=null&&mCarInfo.getImgUrlList().size()>0)
		     {
		       // Stored photos become URL strings in the same list form that the photo screen
		       // returns.
		       List<String> imageList=new ArrayList<String>();
		       for(int i=0;i<mCarInfo.getImgUrlList().size();i++)
		       {
		    	   imageList.add(((BeanImageItem)mCarInfo.getImgUrlList().get(i)).getImgUrl());
		       }
		       cellValue.cellValue=imageList;
		     }
		}
		
		
		/*车源备注*/
		cellValue=new CellValue();
		cellValue.cellType=CellType.CarMemo;
		cellValue.cellTitle=R.string.releasenewcar_carmemo_title;
		cellValue.postKey="remark";
		cellValue.isVisible=true;
		cellValue.editTitle=R.string.releasenewcar_carmemo_edittitle;
		cellValue.inputType=InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_FLAG_MULTI_LINE;
		if(mCarInfo!=null && !TextUtils.isEmpty(mCarInfo.getRemark()))
		{
			cellValue.cellValue=mCarInfo.getRemark();
		}
		cellListSource.add(cellValue);
		
		/*特殊类型*/
		cellValue=new CellValue();
		cellValue.cellType=CellType.SpecialType;
		cellValue.cellTitle=R.string.releasenewcar_carspecialtype_title;
		cellValue.postKey="specialType";
		cellValue.isVisible=true;
		if(mCarInfo!=null){
			cellValue.cellValue=mCarInfo.getSpecialType();
		}
		cellListSource.add(cellValue);
		
		
		// Edit mode lays out the rows from the stored source and type without clearing anything.
		// Add mode just filters on the initial flags: no source is chosen yet, so the visibility
		// pass cannot run.
		if(mCarInfo!=null) {
			resetCellListValue(CellType.CarType,false);
		}else {
			createVisibleCellList();
		}
		
	}
	/**
	 * futures 0=现车，1=期货 
	 */
	private void resetVisibleCellList(int areaType,int futures)
	{
		// Changes only visibility, titles and, in some branches, values of dependent rows. Callers
		// must run createVisibleCellList afterwards for the change to reach the list.
		CellValue cellValue;
		/* 根据期货来定义，到港和车到*/
		if(futures==0) //非期货
		{
			/*车到港日期*/
			cellValue=getCellListItem(CellType.CarArrivalTime);
			// Spot cars hide the arrival row and drop its value, and show the procedures and
			// location rows.
			cellValue.cellValue=null;
			cellValue.isVisible=false;
			
			/*车手续*/
			cellValue=getCellListItem(CellType.CarProcedures);
			cellValue.isVisible=true;
			
			/*车辆所在地*/
			cellValue=getCellListItem(CellType.CarLocation);
			cellValue.isVisible=true;
			
		}
		else    //期货
		{
			// For futures, international sources retitle the arrival row to arrival at the shop,
			// while others use the port-arrival title. The location row keeps whatever visibility
			// it had.
			if(AreaType.isInter(areaType))
			{
				/*车到港日期*/
				cellValue=getCellListItem(CellType.CarArrivalTime);
				cellValue.cellTitle=R.string.releasenewcar_arriveshoptime_title;
				cellValue.editTitle= R.string.releasenewcar_arriveshoptime_edittitle;
				cellValue.isVisible=true;
				
				/*车手续*/
				cellValue=getCellListItem(CellType.CarProcedures);
				cellValue.cellValue=null;
				cellValue.isVisible=false;
			}
			else
			{
				/*车到港日期*/
				cellValue=getCellListItem(CellType.CarArrivalTime);
				cellValue.cellTitle=R.string.releasenewcar_cararrivaltime_title;
				cellValue.editTitle= R.string.releasenewcar_cararrivaltime_edittitle;
				cellValue.isVisible=true;
			}
			/*车手续*/
			cellValue=getCellListItem(CellType.CarProcedures);
			cellValue.cellValue=null;
			cellValue.isVisible=false;
		}
		
		/*根据车源区域显示*/
		
		if(AreaType.isInter(areaType))
		{
			// The reference-price row appears only for area types 1 or 0, once a brand without a
			// label is chosen. Nothing in this method hides it again.
			if(AreaType.isAreaType(areaType,1)
					||AreaType.isAreaType(areaType,0) )
			{
				CellValue cellBrand=getCellListItem(CellType.CarBrand);
				if(cellBrand.cellValue!=null)
				{
					DBCarTypeOfCommon brand=(DBCarTypeOfCommon)cellBrand.cellValue;
					if(brand.getLabel()==null) {
						/*设置品牌的价格*/
						cellValue=getCellListItem(CellType.CarSettingPrice);
						cellValue.cellTitle=R.string.releasenewcar_settingprice_title;
						cellValue.editTitle=R.string.releasenewcar_price_edittitle;
						cellValue.isVisible=true;
					}
				}
			}
			/*VIM*/
			cellValue=getCellListItem(CellType.CarVIM);
			cellValue.isVisible=false;
			/*车辆配置*/
			cellValue=getCellListItem(CellType.CarSetting);
			cellValue.isVisible=false;
			
			/*车源所在地 选择*/ 
			cellValue=getCellListItem(CellType.CarZone);
			cellValue.isVisible=true;
		}
		else
		{
			/*VIM*/
			cellValue=getCellListItem(CellType.CarVIM);
			cellValue.isVisible=true;
			/*车辆配置*/
			cellValue=getCellListItem(CellType.CarSetting);
			cellValue.isVisible=true;
			
			/*车源所在地 选择*/ 
			cellValue=getCellListItem(CellType.CarZone);
			cellValue.isVisible=false;
		}
	}
	
	 /**
     * 创建显示的数据项
     */
    private void createVisibleCellList() {
        // Rebuilds in source order, so the visible rows keep the fixed layout from createCellList.
        cellList.clear();
        for (int i=0; i<cellListSource.size(); i++) {
            if (cellListSource.get(i).isVisible == true) {
                cellList.add(cellListSource.get(i));
            }
        }
    }
	/**
	 * Linear search over cellListSource, not the visible list, so hidden rows are still found. It
	 * returns the first match and null for a type with no row, such as CarArriveShopTime.
	 */
	private CellValue getCellListItem(CellType cellType)
	{
		for(int i=0;i<cellListSource.size();i++)
		{
			if(cellListSource.get(i).cellType==cellType)
			{
				return cellListSource.get(i);
			}
		}
		
		return null;
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK results are applied. Cancelled pickers leave every row unchanged.
		super.onActivityResult(requestCode, resultCode, data);
		
		if(requestCode==100) //车源选择
		{
			if(resultCode==Activity.RESULT_OK) {
				CellValue cellValue=getCellListItem(CellType.CarSource);
				BeanCarSourceItem afterCarSource=(BeanCarSourceItem)data.getExtras().getSerializable("resultKey");
				// A new source clears later rows and recomputes visibility, as in
				// resetCellListValue.
				cellValue.cellValue=afterCarSource;
				//车源改变时，初始化其他值
				resetCellListValue(CellType.CarSource);
			}
		}
		else if(requestCode==200) //品牌选择
		{
			if(resultCode==Activity.RESULT_OK) {
				CellValue cellValue=getCellListItem(CellType.CarBrand);
				DBCarTypeOfCommon carType=(DBCarTypeOfCommon)data.getExtras().getSerializable("resultKey");
				// A new brand keeps the source, type and brand, and clears everything from the
				// colors onward.
				cellValue.cellValue=carType;
				
				//品牌改变时，初始化其他值
				resetCellListValue(CellType.CarBrand);
			}
		}
		else if(requestCode==300) //外饰颜色
		{
			if(resultCode==Activity.RESULT_OK) {
				CellValue cellValue=getCellListItem(CellType.CarColor);
				cellValue.cellValue=data.getStringExtra("resultKey");
				listAdpter.notifyDataSetChanged();
			}
		}
		else if(requestCode==400) //内饰颜色
		{
			if(resultCode==Activity.RESULT_OK) {
				CellValue cellValue=getCellListItem(CellType.CarInteriorColor);
				cellValue.cellValue=data.getStringExtra("resultKey");
				listAdpter.notifyDataSetChanged();
			}
		}
		else if(requestCode==500) //车源所在地
		{
			if(resultCode==Activity.RESULT_OK) 
			{
				CellValue cellValue=getCellListItem(CellType.CarZone);
				// The city picker's serializable result is stored without a cast. getView and
				// postFormData later treat it as a BeanCityCodeItem.
				cellValue.cellValue= data.getSerializableExtra("resultKey");
				listAdpter.notifyDataSetChanged();
			}
			
		} 
		else if(requestCode==600) //图片
		{
			if(resultCode==Activity.RESULT_OK) 
			{
				CellValue cellValue=getCellListItem(CellType.CarPhoto);
				cellValue.cellValue=data.getStringArrayListExtra("resultKey");
				listAdpter.notifyDataSetChanged();
			}
			
		}  
		else if(requestCode==700) //价格
		{
			if(resultCode==Activity.RESULT_OK) 
			{
				CellValue cellValue=getCellListItem(CellType.CarPrice);
				cellValue.cellValue= data.getSerializableExtra("Key_ResultPriceType");
				listAdpter.notifyDataSetChanged();	
			}
			
		}
		else if(requestCode==800) //备注
		{
			if(resultCode==Activity.RESULT_OK) 
			{
				CellValue cellValue=getCellListItem(CellType.CarMemo);
				String selContent=data.getStringExtra("carMemoContent");
				cellValue.cellValue=selContent;
				listAdpter.notifyDataSetChanged();
			}
			
		} 
		else if(requestCode==900) //配置
		{
			if(resultCode==Activity.RESULT_OK) 
			{
				CellValue cellValue=getCellListItem(CellType.CarSetting);
				String selContent=data.getStringExtra("carMemoContent");
				cellValue.cellValue= selContent;
				listAdpter.notifyDataSetChanged();
			}
			
		} 
		else if(requestCode==1000) //VIM
		{
			if(resultCode==Activity.RESULT_OK) 
			{
				CellValue cellValue=getCellListItem(CellType.CarVIM);
				cellValue.cellValue= data.getStringExtra("Key_CarVIMContent");
				Log.e("", "value="+data.getStringExtra("Key_CarVIMContent"));
				Log.e("", "value==="+cellValue.cellValue);
				// The editor's image list replaces vimImageList wholesale, including with null if
				// the result carries none.
				vimImageList=data.getStringArrayListExtra("imageListKey");
				listAdpter.notifyDataSetChanged();
			}
		} 
		
		
	}
	
	
	/**
	 * Single-argument form used after picker results; it always clears later values.
	 */
	private void resetCellListValue(CellType cellType)
	{
		resetCellListValue(cellType,true);
	}
	/**
	 * Recomputes visibility from the source's area and the current type. When bol is true it also
	 * nulls every cellListSource value from intStartIndex onward, then rebuilds the visible list.
	 * It casts the source value without a check, so a source must already be chosen.
	 */
	private void resetCellListValue(CellType cellType,boolean bol)
	{
		int intStartIndex=1;
		if(cellType==CellType.CarSource) //车源
		{
			CellValue cellValue=getCellListItem(CellType.CarSource);
			BeanCarSourceItem csi=(BeanCarSourceItem)cellValue.cellValue;
			cellValue=getCellListItem(CellType.CarType);
			
			// Source with futures 0: clearing starts at 3, so the type is kept. Any other futures
			// value starts at 2 and clears the type too. For example, futures 1 clears rows 2 to
			// 18.
			if(csi.getFutures()==0)
			{
				intStartIndex=3;
				
			}
			else
			{
				intStartIndex=2;
			}
			// Visibility is laid out for futures 0 here, whatever the type row holds.
			resetVisibleCellList(csi.getSupplyTypeArea(), 0);
			
		}
		else if(cellType==CellType.CarType) //现车或期货
		{
			/*根据类型改变 cellListSource*/
			CellValue cellValue=getCellListItem(CellType.CarSource);
			BeanCarSourceItem csi=(BeanCarSourceItem)cellValue.cellValue;
			
			cellValue=getCellListItem(CellType.CarType);
			// A type change uses the stored type for visibility, defaulting to 0 when unset. Its
			// callers pass false, so no values are cleared.
			intStartIndex=3;
			int intFutures=0;
			if(cellValue.cellValue!=null) {
				intFutures=Integer.valueOf(cellValue.cellValue.toString());
			}
			resetVisibleCellList(csi.getSupplyTypeArea(), intFutures);
		}
		else if(cellType==CellType.CarBrand) //品牌
		{
			/*根据类型改变 cellListSource*/
			CellValue cellValue=getCellListItem(CellType.CarSource);
			BeanCarSourceItem csi=(BeanCarSourceItem)cellValue.cellValue;
			
			cellValue=getCellListItem(CellType.CarType);
			intStartIndex=4;
			int intFutures=0;
			if(cellValue.cellValue!=null) {
				intFutures=Integer.valueOf(cellValue.cellValue.toString());
			}
			resetVisibleCellList(csi.getSupplyTypeArea(), intFutures);
		}
		// Clearing is index-based over cellListSource, so it also empties hidden rows in the
		// range.
		if(bol) {
			for(int j=intStartIndex;j<cellListSource.size();j++)
			{
				cellListSource.get(j).cellValue=null;
			}
		}
		createVisibleCellList();
		listAdpter.notifyDataSetChanged();
		
	}

	/**
	 * Picking spot stores Integer 0 and futures stores 1. Both re-lay out the rows without
	 * clearing values.
	 */
	private void showCarTypeDialog(final CellValue cellValue)
	{
		ListDialog builder=DialogTools.listDialog(this, R.string.releasenewcar_cartype_title);
		builder.addItem(R.string.releasenewcar_cartype_xianchetitle, new OnClickListener()
		{
			@Override
			public void onClick(View arg0) {
				cellValue.cellValue=0;
				resetCellListValue(CellType.CarType,false);
			}});
		builder.addItem(R.string.releasenewcar_cartype_qihuotitle, new OnClickListener()
		{
			@Override
			public void onClick(View arg0) {
				cellValue.cellValue=1;
				resetCellListValue(CellType.CarType,false);
			}});
		builder.show();
	}
	
	 
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        
        // Saves 14 row values under their type names. Null values are stored as null and restored
        // as null.
        outState.putSerializable("CarSource", (Serializable)getCellListItem(CellType.CarSource).cellValue);
        outState.putSerializable("CarType", (Serializable)getCellListItem(CellType.CarType).cellValue);
        outState.putSerializable("CarBrand", (Serializable)getCellListItem(CellType.CarBrand).cellValue);
        outState.putSerializable("CarZone", (Serializable)getCellListItem(CellType.CarZone).cellValue);
        outState.putSerializable("CarLocation", (Serializable)getCellListItem(CellType.CarLocation).cellValue);
        outState.putSerializable("CarColor", (Serializable)getCellListItem(CellType.CarColor).cellValue);
        outState.putSerializable("CarInteriorColor", (Serializable)getCellListItem(CellType.CarInteriorColor).cellValue);
        outState.putSerializable("CarPrice", (Serializable)getCellListItem(CellType.CarPrice).cellValue);
        outState.putSerializable("CarVIM", (Serializable)getCellListItem(CellType.CarVIM).cellValue);
        outState.putSerializable("CarSetting", (Serializable)getCellListItem(CellType.CarSetting).cellValue);
        outState.putSerializable("CarProcedures", (Serializable)getCellListItem(CellType.CarProcedures).cellValue);
        outState.putSerializable("CarArrivalTime", (Serializable)getCellListItem(CellType.CarArrivalTime).cellValue);
        outState.putSerializable("CarPhoto", (Serializable)getCellListItem(CellType.CarPhoto).cellValue);
        outState.putSerializable("CarMemo", (Serializable)getCellListItem(CellType.CarMemo).cellValue);
    }
    
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Runs after onCreate has rebuilt the rows from the intent, so these saved values
        // overwrite the prefilled ones.
        super.onRestoreInstanceState(savedInstanceState);
        
        CellValue cellValue;

        cellValue=getCellListItem(CellType.CarSource);
        cellValue.cellValue=savedInstanceState.getSerializable("CarSource");
        
        cellValue=getCellListItem(CellType.CarType);
        cellValue.cellValue=savedInstanceState.getSerializable("CarType");
        
        cellValue=getCellListItem(CellType.CarBrand);
        cellValue.cellValue=savedInstanceState.getSerializable("CarBrand");
        
        cellValue=getCellListItem(CellType.CarZone);
        cellValue.cellValue=savedInstanceState.getSerializable("CarZone");
        
        cellValue=getCellListItem(CellType.CarLocation);
        cellValue.cellValue=savedInstanceState.getSerializable("CarLocation");
        
        cellValue=getCellListItem(CellType.CarColor);
        cellValue.cellValue=savedInstanceState.getSerializable("CarColor");
        
        cellValue=getCellListItem(CellType.CarInteriorColor);
        cellValue.cellValue=savedInstanceState.getSerializable("CarInteriorColor");
        
        cellValue=getCellListItem(CellType.CarPrice);
        cellValue.cellValue=savedInstanceState.getSerializable("CarPrice");
        
        cellValue=getCellListItem(CellType.CarVIM);
        cellValue.cellValue=savedInstanceState.getSerializable("CarVIM");
        
        cellValue=getCellListItem(CellType.CarSetting);
        cellValue.cellValue=savedInstanceState.getSerializable("CarSetting");
        
        cellValue=getCellListItem(CellType.CarProcedures);
        cellValue.cellValue=savedInstanceState.getSerializable("CarProcedures");

        cellValue=getCellListItem(CellType.CarArrivalTime);
        cellValue.cellValue=savedInstanceState.getSerializable("CarArrivalTime");

        cellValue=getCellListItem(CellType.CarPhoto);
        cellValue.cellValue=savedInstanceState.getSerializable("CarPhoto");
        
        cellValue=getCellListItem(CellType.CarMemo);
        cellValue.cellValue=savedInstanceState.getSerializable("CarMemo");

        
        
        // Visibility is recomputed only when a source was restored; otherwise the initial layout
        // from onCreate stays.
        BeanCarSourceItem carSource=(BeanCarSourceItem)getCellListItem(CellType.CarSource).cellValue;
        if(carSource!=null)
        {
        	int intFutures=0;
        	cellValue=getCellListItem(CellType.CarType);
        	if(cellValue.cellValue!=null) {
        		intFutures=Integer.valueOf(cellValue.cellValue.toString());
        	}
        	resetVisibleCellList(carSource.getSupplyTypeArea(),intFutures);
        	createVisibleCellList();
        	listAdpter.notifyDataSetChanged();
        }
       
    }

	public static String encodeBase64File(String path) throws Exception {  
		if(!path.substring(0,4).equalsIgnoreCase("http"))
		{
			path=path.replaceFirst("file://", "");
		    File  file = new File(path);  
		    FileInputStream inputFile = new FileInputStream(file);  
		    byte[] buffer = new byte[(int)file.length()];  
		    inputFile.read(buffer);  
		    inputFile.close();  
		    return Base64.encodeToString(buffer, Base64.DEFAULT);
		}
	    
	    return path;
	 }
	
	
}
