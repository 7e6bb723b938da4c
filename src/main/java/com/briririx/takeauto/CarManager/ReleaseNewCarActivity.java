/*
 * Runs a form screen that publishes a new car listing or, when a BeanCarInfoDetails arrives under
 * Key_CarItem, edits an existing one. Each form row is a CellValue kept in cellListSource in a
 * fixed order. cellList is the filtered copy holding only rows whose isVisible is true, and both
 * the list adapter and the submit code read it. Tapping a row either opens a picker activity,
 * whose result returns through onActivityResult by request code, or opens a dialog that writes the
 * row's value directly. Picking a source or brand clears later rows and recomputes which rows
 * show; the save button validates visible rows, posts them, and refreshHttpData handles the reply.
 */
package com.briririx.takeauto.CarManager;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fendatra.midlibrary.http.HttpJsonDomain;
import cn.fendatra.midlibrary.http.HttpJsonDomainListener;
import cn.fendatra.midlibrary.widget.customdialog.CustomButtonListDialog;
import cn.fendatra.midlibrary.widget.customdialog.CustomDialog;
import cn.fendatra.midlibrary.widget.customdialog.CustomEditDialog;
import cn.fendatra.midlibrary.widget.customdialog.CustomEditListener;
import cn.fendatra.midlibrary.widget.listview.PinnedSectionListView;

import com.briririx.takeauto.Common.BaseFormActivity;
import com.briririx.takeauto.Common.Common;
import com.briririx.takeauto.Common.SelfPersonInfo;
import com.briririx.takeauto.Common.URLManager;
import com.briririx.takeauto.R;
import com.briririx.takeauto.database.model.DBCarTypeOfCommon;
import com.briririx.takeauto.jsonbean.BeanCarInfoDetails;
import com.briririx.takeauto.jsonbean.BeanCarSourceItem;
import com.briririx.takeauto.jsonbean.BeanCityCodeItem;
import com.briririx.takeauto.jsonbean.BeanImageItem;
import com.briririx.takeauto.jsonbean.BeanPriceTypeItem;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * Relies on BaseFormActivity for the title bar buttons, the progress display, the image loader
 * options and the HTTP status check used in refreshHttpData.
 */
public class ReleaseNewCarActivity extends BaseFormActivity {
	
	/**
	 * Intent extra key for the listing being edited; when the extra is absent, onCreate treats the
	 * screen as a new release.
	 */
	public final static String Key_CarItem = "carItemKey";
	
	private Context mContext;
	private LayoutInflater mInflater;
	private PinnedSectionListView listView;
	private PinnedSectionListView.PinnedSectionListAdapter listAdpter;
	
	/**
	 * Null in release mode and non-null in update mode; this one value selects the title, the
	 * prefill in createCellList, the post URL and the success message.
	 */
	private BeanCarInfoDetails mCarInfo;
	
	/**
	 * One request object serves both the release and the update post, and its listener sends every
	 * finished request to refreshHttpData.
	 */
	private HttpJsonDomain details;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_listviewactivity);
		
		mContext	=	this;
		mInflater = LayoutInflater.from(this);
		
		// getSerializableExtra returns null when the extra is missing, and that null is what puts
		// the screen in release mode.
		mCarInfo	=	(BeanCarInfoDetails)getIntent().getSerializableExtra(Key_CarItem);
		
		if(mCarInfo	==	null){
			setFormTitle(R.string.carmanager_release_formtitle);
		}
		else{
			setFormTitle(R.string.carmanager_update_formtitle);
		}
		
		setLeftButtonVisible(View.VISIBLE);
		setLeftButtonOnDefaultClickListen();
		
		setRightButtonVisible(View.VISIBLE);
		setRightButtonText(R.string.carmanager_release_savetitle);
		// The save button only calls postFormData, which does both the validation and the network
		// request.
		setRightButtonOnClickListen(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				postFormData();
			}
		});
		
		details	=	new HttpJsonDomain(this, new HttpJsonDomainListener() {

			@Override
			public void onProgress(long bytesWritten, long totalSize) {
				
			}

			@Override
			public void onFinish(boolean success, HttpJsonDomain domain) {
				// The Runnable moves refreshHttpData onto the UI thread, which it needs because it
				// hides the progress indicator and shows a dialog; it runs whether or not success
				// is true and leaves the outcome to checkHttpResponseStatus.
				Runnable runnable	=	new Runnable() {
					
					@Override
					public void run() {
						refreshHttpData();
					}
				};
				runOnUiThread(runnable);
			}
		});
		
		
		listView	=	(PinnedSectionListView)findViewById(R.id.listView);
		/**
		 * listItem的点击事件
		 */
		AdapterView.OnItemClickListener listItemClick	=	new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// position indexes cellList, which holds visible rows only, so the same position
				// can name a different row after visibility changes.
				final CellValue curCellValue		=	cellList.get(position);
				if(curCellValue.cellType	==	CellType.Group){
					
				}
				
				else if(curCellValue.cellType	==	CellType.CarSource){
					// A new source clears every row from the car type onward, or from the brand
					// onward when its futures value is 0 (see resetCellListValue). So when a
					// source is already set, the user must confirm before the picker opens under
					// request code 100.
					if(getCellListItem(CellType.CarSource).cellValue != null){
						CustomDialog.Builder builder = new CustomDialog.Builder(ReleaseNewCarActivity.this);
						builder.setTitle(R.string.dialog_title_tip);
						builder.setMessage(R.string.releasenewcar_carsource_changetip);

						// In this dialog the positive button carries the cancel text and does
						// nothing, while the negative button carries OK and does the work.
						builder.setPositiveButton(R.string.dialog_button_cancel, null);

						builder.setNegativeButton(R.string.dialog_button_ok, new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								Intent	intent		=	new Intent(ReleaseNewCarActivity.this, CarSourceSelectedActivity.class);
								startActivityForResult(intent, 100);
							}
						});

						builder.create().show();
					}
					else{
						Intent	intent		=	new Intent(ReleaseNewCarActivity.this, CarSourceSelectedActivity.class);
						startActivityForResult(intent, 100);
					}
				}
				else if(getCellListItem(CellType.CarSource).cellValue	==	null){
					CustomDialog.Builder builder = new CustomDialog.Builder(ReleaseNewCarActivity.this);
					builder.setTitle(R.string.dialog_title_tip);
					builder.setMessage(R.string.releasenewcar_carsource_unselectedtip);
					builder.setNegativeButton(R.string.dialog_button_okknow, null);
					builder.create().show();
				}
				
				else if(curCellValue.cellType	!=	CellType.CarType && 
						curCellValue.cellType	!=	CellType.CarBrand && 
						getCellListItem(CellType.CarBrand).cellValue	==	null){
					CustomDialog.Builder builder = new CustomDialog.Builder(ReleaseNewCarActivity.this);
					builder.setTitle(R.string.dialog_title_tip);
					builder.setMessage(R.string.releasenewcar_carbrand_unselectedtip);
					builder.setNegativeButton(R.string.dialog_button_okknow, null);
					builder.create().show();
				}
				else{
					
					// The two guards above ensure the source is non-null here, so the cast and the
					// later getAreaType calls can run.
					BeanCarSourceItem	carSource	=	(BeanCarSourceItem)getCellListItem(CellType.CarSource).cellValue;
					
					if(curCellValue.cellType	==	CellType.CarType){
						// The type row opens its dialog only when the source's futures value is 1;
						// for any other value the tap does nothing, and resetCellListValue has
						// already fixed the type to 0 when futures is 0.
						if(carSource.getFutures() == 1){
							showCarTypeDialog(curCellValue);
						}
					}
					else if(curCellValue.cellType	==	CellType.CarBrand){
						// A chosen brand is replaced only after confirmation, because the handler
						// for request 200 clears the colors, the price and every later row.
						if(curCellValue.cellValue != null){
							CustomDialog.Builder builder = new CustomDialog.Builder(ReleaseNewCarActivity.this);
							builder.setTitle(R.string.dialog_title_tip);
							builder.setMessage(R.string.releasenewcar_carbrand_changetip);

							builder.setPositiveButton(R.string.dialog_button_cancel, null);

							builder.setNegativeButton(R.string.dialog_button_ok, new android.content.DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									Intent	intent		=	new Intent(ReleaseNewCarActivity.this, CarTypeSelectedActivity.class);
									// The picker gets the source's area type and a selectDeepKey
									// of 2; its result comes back under resultKey as a
									// DBCarTypeOfCommon.
									intent.putExtra("areaType",carSource.getAreaType());
									intent.putExtra("selectDeepKey",2);
									startActivityForResult(intent, 200);
								}
							});

							builder.create().show();		
						}
						else{
							Intent	intent		=	new Intent(ReleaseNewCarActivity.this, CarTypeSelectedActivity.class);
							intent.putExtra("areaType",carSource.getAreaType());
							intent.putExtra("selectDeepKey",2);
							startActivityForResult(intent, 200);
						}
					}
					else if(curCellValue.cellType	==	CellType.CarColor){
						CellValue	cellBrand		=	getCellListItem(CellType.CarBrand);
						if(cellBrand.cellValue	==	null){
							
							CustomDialog.Builder builder = new CustomDialog.Builder(ReleaseNewCarActivity.this);
							builder.setTitle(R.string.dialog_title_tip);
							builder.setMessage(R.string.releasenewcar_carbrand_unselectedtip);
							builder.setNegativeButton(R.string.dialog_button_okknow, null);
							builder.create().show();
						}
						else{
							// Colors are looked up by the brand's parent key, so the brand value
							// must carry a parent item, which createCellList also builds in edit
							// mode.
							DBCarTypeOfCommon	carType		=	(DBCarTypeOfCommon)cellBrand.cellValue;
							Intent	intent		=	new Intent(ReleaseNewCarActivity.this, CarColorSelectedActivity.class);
							intent.putExtra("mainKey", carType.getParentItem().getKey());
							// colorType 1 with request 300 fills the exterior color row; the
							// interior branch below sends 0 with request 400.
							intent.putExtra("colorType", 1);
							startActivityForResult(intent, 300);
						}
					}
					else if(curCellValue.cellType	==	CellType.CarInteriorColor){
						CellValue	cellBrand		=	getCellListItem(CellType.CarBrand);
						if(cellBrand.cellValue	==	null){
							CustomDialog.Builder builder = new CustomDialog.Builder(ReleaseNewCarActivity.this);
							builder.setTitle(R.string.dialog_title_tip);
							builder.setMessage(R.string.releasenewcar_carbrand_unselectedtip);
							builder.setNegativeButton(R.string.dialog_button_okknow, null);
							builder.create().show();
						}
						else{
							
							DBCarTypeOfCommon	carType		=	(DBCarTypeOfCommon)cellBrand.cellValue;
							Intent	intent		=	new Intent(ReleaseNewCarActivity.this, CarColorSelectedActivity.class);
							intent.putExtra("mainKey", carType.getParentItem().getKey());
							intent.putExtra("colorType", 0);
							startActivityForResult(intent, 400);
						}
					}
					else if(curCellValue.cellType	==	CellType.CarZone){
						// The chosen city comes back as a Serializable under resultKey for request
						// 500.
						Intent	intent		=	new Intent(ReleaseNewCarActivity.this, CitySelectedActivity.class);
						startActivityForResult(intent, 500);
					}
					else if(curCellValue.cellType	==	CellType.CarProcedures){
						// Procedures come from a button list: the first button clears the value,
						// and the next three store the button's own string text, so that localized
						// label is what gets posted.
						final CustomButtonListDialog.Builder builderList = new CustomButtonListDialog.Builder(ReleaseNewCarActivity.this);
						builderList.setTitle(R.string.releasenewcar_carprocedures_title);
						builderList.addButtonList(R.string.releasenewcar_carprocedures_emptytitle, new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								
								curCellValue.cellValue		=	null;
								listAdpter.notifyDataSetChanged();
							}
						});
						builderList.addButtonList(R.string.releasenewcar_carprocedures_guandantitle, new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								
								curCellValue.cellValue		=	getResources().getString(R.string.releasenewcar_carprocedures_guandantitle);
								listAdpter.notifyDataSetChanged();
							}
						});
						builderList.addButtonList(R.string.releasenewcar_carprocedures_shangjiantitle, new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								
								curCellValue.cellValue		=	getResources().getString(R.string.releasenewcar_carprocedures_shangjiantitle);
								listAdpter.notifyDataSetChanged();
							}
						});
						builderList.addButtonList(R.string.releasenewcar_carprocedures_shouxuqiquantitle, new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								
								curCellValue.cellValue		=	getResources().getString(R.string.releasenewcar_carprocedures_shouxuqiquantitle);
								listAdpter.notifyDataSetChanged();
							}
						});
						builderList.addButtonList(R.string.releasenewcar_carprocedures_customtitle, new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								// The custom option opens a free-text dialog; unlike the generic
								// editor below, an empty entry here is stored as an empty String
								// rather than null.
								final CustomEditDialog.Builder customBuilder = new CustomEditDialog.Builder(ReleaseNewCarActivity.this);
								customBuilder.setTitle(R.string.releasenewcar_carprocedures_customtitle);
								customBuilder.setPositiveButton(R.string.dialog_button_cancel, null);
								customBuilder.setNegativeButton(R.string.dialog_button_ok, new CustomEditListener() {
									
									@Override
									public void onClick(Dialog dialog, int which, String resultText) {
										// The custom text is stored as entered.
										curCellValue.cellValue		=	resultText;
										listAdpter.notifyDataSetChanged();
									}
								});
								customBuilder.create().show();
							}
						});
						builderList.setNegativeButton(R.string.dialog_button_cancel, null);
						builderList.create().show();
					}
					else if(curCellValue.cellType	==	CellType.CarPhoto){
						// Any current photo list is passed under imageListKey; the edited list
						// returns as a String ArrayList under resultKey for request 600.
						Intent	intent		=	new Intent(ReleaseNewCarActivity.this, CarPhotoActivity.class);
						if(curCellValue.cellValue != null){
							intent.putStringArrayListExtra("imageListKey", (ArrayList<String>)curCellValue.cellValue);
						}
						startActivityForResult(intent, 600);
					}
					else if(curCellValue.cellType	==	CellType.CarPrice && 
								!TextUtils.isEmpty(((DBCarTypeOfCommon)getCellListItem(CellType.CarBrand).cellValue).getKey()) &&
								(((BeanCarSourceItem)getCellListItem(CellType.CarSource).cellValue).getAreaType() == 0 || ((BeanCarSourceItem)getCellListItem(CellType.CarSource).cellValue).getAreaType() == 1)){
						// The structured price editor is used only when the brand has a non-empty
						// key and the source's area type is 0 or 1; otherwise a price tap falls
						// through to the plain number dialog below.
						Intent	intent		=	new Intent(ReleaseNewCarActivity.this, PriceTypeEditActivity.class);
						startActivityForResult(intent, 700);
					}
					else{
						
						// The generic text editor serves the price fallback and the VIM, setting,
						// arrival time and memo rows; its title and input type come from the row's
						// editTitle and inputType.
						final CustomEditDialog.Builder customBuilder = new CustomEditDialog.Builder(ReleaseNewCarActivity.this);
						customBuilder.setTitle(curCellValue.editTitle);
						customBuilder.setEditTipText(curCellValue.editHint);
						customBuilder.setMaxLines(3);
						customBuilder.setInputType(curCellValue.inputType);
						// VIM input is held to one line of at most 8 characters, matching the
						// exact-length check in postFormData.
						if(curCellValue.cellType	==	CellType.CarVIM){
							customBuilder.setMaxLines(1);
							customBuilder.setMaxSize(8);
						}
						if(curCellValue.cellValue != null){
							
							// A price row holds a BeanPriceTypeItem, so only its number is offered
							// for editing; for example, priceRel 12.5 pre-fills the text 12.5.
							if(curCellValue.cellType	==	CellType.CarPrice){
								BeanPriceTypeItem	mPriceType	=	(BeanPriceTypeItem)curCellValue.cellValue;
								customBuilder.setEditText(String.valueOf(mPriceType.getPriceRel()));
							}
							else{
								customBuilder.setEditText(curCellValue.cellValue.toString());
							}
						}
						customBuilder.setPositiveButton(R.string.dialog_button_cancel, null);
						customBuilder.setNegativeButton(R.string.dialog_button_ok, new CustomEditListener() {
							
							@Override
							public void onClick(Dialog dialog, int which, String resultText) {
								// An empty entry clears the row, so a required row fails
								// validation again.
								if(TextUtils.isEmpty(resultText)){
									curCellValue.cellValue	=	null;
								}
								else{

									
									// Typed prices get type 4, which getView shows as the bare
									// number. An input of 12.5 stores priceRel 12.5, while text
									// that Double.valueOf rejects clears the row instead of
									// keeping the old value.
									if(curCellValue.cellType	==	CellType.CarPrice){
										BeanPriceTypeItem	mPriceType	=	new BeanPriceTypeItem();
										mPriceType.setPriceType(4);
										try{
											mPriceType.setPriceRel(Double.valueOf(resultText));
											curCellValue.cellValue	=	mPriceType;
										}catch(NumberFormatException e){
											curCellValue.cellValue	=	null;
										}
									}
									else{
										curCellValue.cellValue	=	resultText;
									}
								}
								
								// Redraw only; none of these rows affect visibility, so cellList
								// does not need rebuilding.
								listAdpter.notifyDataSetChanged();
							}
						});
						customBuilder.create().show();
					}
				}
			}
		};
		
		
		listView.setCacheColorHint(0);
		listView.setBackgroundColor(getResources().getColor(R.color.white));
		listView.setCacheColorHint(0);
		listView.setDivider(new ColorDrawable(getResources().getColor(R.color.listviewdividercolor)));
		listView.setDividerHeight(1);
		listView.setSelector(R.drawable.selector_listview_style);
		listView.setOnItemClickListener(listItemClick);
		listAdpter	=	new PinnedSectionListView.PinnedSectionListAdapter() {
			
			@Override
			public Object getItem(int position) {
				// Rows are read from cellList by position in getView and in the click listener, so
				// no item object or id is returned here.
				return null;
			}
			
			@Override
			public long getItemId(int position) {
				return 0;
			}

			@Override
			public int getViewTypeCount() {
				// The four view types match the four layouts inflated in getView, so a recycled
				// convertView always has the child views its row type looks up.
				return 4;
			}

			@Override
			public int getItemViewType(int position) {
				// Memo maps to 3, photo to 2, group to 1 and every other row to 0; each value must
				// stay below getViewTypeCount.
				return cellList.get(position).cellType == CellType.CarMemo ? 3 :
					cellList.get(position).cellType == CellType.CarPhoto ? 2 : 
						cellList.get(position).cellType == CellType.Group ? 1 : 0;
			}
			
			@Override
			public int getCount() {
				return cellList.size();
			}
			
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				
				CellValue cellValue	=	cellList.get(position);
				
				// A layout is inflated only when nothing is recycled; the ListView returns
				// convertViews of the same view type, so the layout chosen here stays valid for
				// the row.
				if (convertView == null) {
					
					if(cellList.get(position).cellType	==	CellType.CarMemo){
						convertView = mInflater.inflate(R.layout.layout_cell_titledetail, null);
					}
					
					else if(cellValue.cellType	==	CellType.CarPhoto){
						convertView = mInflater.inflate(R.layout.layout_cell_titleimages, null);
					}
					
					else if(cellValue.cellType	==	CellType.Group){
						convertView = mInflater.inflate(R.layout.layout_cell_group, null);
					}
					else{
						convertView = mInflater.inflate(R.layout.layout_cell_titlevalue, null);
					}
				}
				
				TextView	textViewTitle		=	(TextView)convertView.findViewById(R.id.textViewTitle);
				
				// Group rows have cellTitle 0 and get an empty title, since setText(int) with 0
				// would look up a resource that does not exist.
				if(cellValue.cellTitle	==	0){
					textViewTitle.setText("");
				}
				else{
					textViewTitle.setText(cellValue.cellTitle);
				}
				
				if(cellList.get(position).cellType	==	CellType.CarMemo){
					TextView	textViewDetails		=	(TextView)convertView.findViewById(R.id.textViewDetails);
					
					if(cellValue.cellValue == null){
						textViewDetails.setText("");
					}
					else{
						textViewDetails.setText(cellValue.cellValue.toString());
					}
				}
				
				else if(cellValue.cellType	==	CellType.CarPhoto){
					ImageView	imageView1		=	(ImageView)convertView.findViewById(R.id.imageView1);
					ImageView	imageView2		=	(ImageView)convertView.findViewById(R.id.imageView2);
					ImageView	imageView3		=	(ImageView)convertView.findViewById(R.id.imageView3);
					ImageView	imageView4		=	(ImageView)convertView.findViewById(R.id.imageView4);
					
					// All four thumbnails are hidden first because a recycled view may still show
					// images from an earlier bind. Then one slot is shown per list entry: a list
					// of 2 reveals imageView1 and imageView2, and entries past the fourth are not
					// shown.
					imageView1.setVisibility(View.GONE);
					imageView2.setVisibility(View.GONE);
					imageView3.setVisibility(View.GONE);
					imageView4.setVisibility(View.GONE);
					
					if(cellValue.cellValue != null){
						List<String> imageList	=	(List<String>)cellValue.cellValue;
						if(imageList.size() >= 1){
							imageView1.setVisibility(View.VISIBLE);
							ImageLoader.getInstance().displayImage(imageList.get(0), imageView1, getDefaultImageOptions(R.drawable.defaultpersonlogo));
						}
						if(imageList.size() >= 2){
							imageView2.setVisibility(View.VISIBLE);
							ImageLoader.getInstance().displayImage(imageList.get(1), imageView2, getDefaultImageOptions(R.drawable.defaultpersonlogo));
						}
						if(imageList.size() >= 3){
							imageView3.setVisibility(View.VISIBLE);
							ImageLoader.getInstance().displayImage(imageList.get(2), imageView3, getDefaultImageOptions(R.drawable.defaultpersonlogo));
						}
						if(imageList.size() >= 4){
							imageView4.setVisibility(View.VISIBLE);
							ImageLoader.getInstance().displayImage(imageList.get(3), imageView4, getDefaultImageOptions(R.drawable.defaultpersonlogo));
						}
					}
				}
				else if(cellValue.cellType	!=	CellType.Group){
					TextView	textViewDetails		=	(TextView)convertView.findViewById(R.id.textViewDetails);
					TextView	textViewTip			=	(TextView)convertView.findViewById(R.id.textViewState);
					
					// The state label and icon are reset on every bind, and only the price row
					// turns the label back on.
					textViewTip.setVisibility(View.GONE);
					
					ImageView	imageView1		=	(ImageView)convertView.findViewById(R.id.imageView);
					imageView1.setVisibility(View.GONE);
							
							if(cellValue.cellType	==	CellType.CarSource){
								if(cellValue.cellValue == null){
									textViewDetails.setText("");
								}
								else{
									textViewDetails.setText(((BeanCarSourceItem)cellValue.cellValue).getCnName());
								}
							}
							else if(cellValue.cellType	==	CellType.CarType){
								if(cellValue.cellValue == null){
									textViewDetails.setText("");
								}
								else{
									// The type value is parsed through toString; 0 shows the
									// xianche title and any other number shows the qihuo title.
									if(Integer.valueOf(cellValue.cellValue.toString()) == 0){
										textViewDetails.setText(R.string.releasenewcar_cartype_xianchetitle);	
									}
									else{
										textViewDetails.setText(R.string.releasenewcar_cartype_qihuotitle);
									}
								}
							}
							else if(cellValue.cellType	==	CellType.CarArrivalTime){
								if(cellValue.cellValue == null){
									textViewDetails.setText("");
								}
								else{
									textViewDetails.setText(cellValue.cellValue.toString());	
								}
							}
							
							else if(cellValue.cellType	==	CellType.CarPrice){
								
								// The price unit label is shown in red; price type 1 replaces it
								// with the youhuidianshu unit string.
								textViewTip.setText(R.string.releasenewcar_price_unit);
								textViewTip.setVisibility(View.VISIBLE);
								textViewTip.setTextColor(getResources().getColor(R.color.red));
								if(cellValue.cellValue == null){
									textViewDetails.setText("");
								}
								else{
									
									BeanPriceTypeItem	mPriceType	=	(BeanPriceTypeItem)cellValue.cellValue;
									// Types 1 and 2 use the price_down_text format and type 3 uses
									// price_up_text, each with priceRel as the argument. Any other
									// type, including 4 from the typed dialog, shows
									// String.valueOf(priceRel), such as 12.5.
									switch (mPriceType.getPriceType()) {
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
							else if(cellValue.cellType	==	CellType.CarBrand){
								if(cellValue.cellValue == null){
									textViewDetails.setText("");
								}
								else{
									// The guide price line is added under the name only when the
									// brand has a non-empty key, a source is set and the source's
									// area type is 0 or 1; otherwise only the name is shown.
									if(!TextUtils.isEmpty(((DBCarTypeOfCommon)cellValue.cellValue).getKey()) && getCellListItem(CellType.CarSource).cellValue != null &&
											(((BeanCarSourceItem)getCellListItem(CellType.CarSource).cellValue).getAreaType() == 0 || ((BeanCarSourceItem)getCellListItem(CellType.CarSource).cellValue).getAreaType() == 1)){
										textViewDetails.setText(new StringBuilder(String.valueOf(((DBCarTypeOfCommon)cellValue.cellValue).getCnName())).append("\n").append(
												String.format(getResources().getString(R.string.price_zhidao_text), ((DBCarTypeOfCommon)cellValue.cellValue).getPrice())).
												toString());
									}else{
										textViewDetails.setText(((DBCarTypeOfCommon)cellValue.cellValue).getCnName());
									}
								}
							}
							else if(cellValue.cellType	==	CellType.CarZone){
								if(cellValue.cellValue == null){
									textViewDetails.setText("");
								}
								else{
									BeanCityCodeItem	cityCode	=	(BeanCityCodeItem)cellValue.cellValue;
									final String cityKey = cityCode.getKey();
									// When a parent is attached and the key has 00 in its second-
									// and third-to-last characters, the parent's name is shown
									// instead. For example, key 123005 gives substring(3,5) = 00.
									// The key needs at least three characters. Cities prefilled in
									// edit mode have no parent, so they show their own name.
									if(cityKey.substring(cityKey.length() - 3, cityKey.length() - 1).equalsIgnoreCase("00") && cityCode.getParentItem() != null){
										textViewDetails.setText(cityCode.getParentItem().getCnName());
									}else{
										textViewDetails.setText(cityCode.getCnName());
									}
								}
							}
							else{
								if(cellValue.cellValue == null){
									textViewDetails.setText("");
								}
								else{
									textViewDetails.setText(cellValue.cellValue.toString());
								}
							}
			}
			
			// Rows in cellList normally have isVisible true, so this restores visibility on a
			// recycled view; GONE only applies if a flag changed without createVisibleCellList
			// running afterwards.
			if(cellValue.isVisible){
				convertView.setVisibility(View.VISIBLE);
			}
			else{
				convertView.setVisibility(View.GONE);
			}
			return convertView;
		}
		};
		// createCellList must run before setAdapter so that getCount sees a filled cellList on the
		// first layout.
		createCellList();
		listView.setAdapter(listAdpter);
	}
	
	
	/**
	 * Both loops walk cellList, so only visible rows are checked and posted; hidden rows neither
	 * block the save nor reach the request.
	 */
	private void postFormData(){
		for(int i=0;i<cellList.size();i++){
			if(cellList.get(i).cellType	==	CellType.CarVIM){
				// The VIM must be exactly 8 characters; a 7-character or missing entry stops the
				// save with the row title followed by the VIM tip.
				if(cellList.get(i).cellValue == null || cellList.get(i).cellValue.toString().length() != 8){
					CustomDialog.Builder	customBuilder	=	new CustomDialog.Builder(this);
					customBuilder.setTitle(R.string.dialog_title_tip);
					customBuilder.setMessage(new StringBuilder(getResources().getString(cellList.get(i).cellTitle)).append(getResources().getString(R.string.releasenewcar_info_carvim_tip)).
							toString());
					customBuilder.setPositiveButton(getResources().getString(R.string.dialog_button_okknow), null);
					customBuilder.create().show();
					return;
				}
			}
			
			else{
				
				
				// A type not listed here blocks submission when its value is null or an empty
				// String. The memo, zone, setting, arrival time, procedures and photo rows may be
				// left unset or empty.
				if(cellList.get(i).cellType	!=	CellType.Group && cellList.get(i).cellType	!=	CellType.CarMemo && cellList.get(i).cellType	!=	CellType.CarZone && 
					cellList.get(i).cellType	!=	CellType.CarSetting && cellList.get(i).cellType	!=	CellType.CarArrivalTime && 
					cellList.get(i).cellType	!=	CellType.CarProcedures && cellList.get(i).cellType	!=	CellType.CarPhoto && (cellList.get(i).cellValue	==	null ||
					(cellList.get(i).cellValue	instanceof String && TextUtils.isEmpty(cellList.get(i).cellValue.toString())))){
					
					CustomDialog.Builder	customBuilder	=	new CustomDialog.Builder(this);
					customBuilder.setTitle(R.string.dialog_title_tip);
					customBuilder.setMessage(new StringBuilder(getResources().getString(cellList.get(i).cellTitle)).append(getResources().getString(R.string.releasenewcar_info_isempty_tip)).
							toString());
					customBuilder.setPositiveButton(getResources().getString(R.string.dialog_button_okknow), null);
					customBuilder.create().show();
					return;
				}
			}
		}
		
		
		
		
		// The progress indicator shown here is hidden again in refreshHttpData when the request
		// finishes.
		ProgressShow(R.string.baseform_progress_waittip);
		
		
		RequestParams params	=	URLManager.getDefaultParams();
		// With the JSON streamer on, the async client sends the parameters as a JSON body, which
		// lets the photo row carry a JSONArray value.
		params.setUseJsonStreamer(true);
		for(int i=0;i<cellList.size();i++){
			if(cellList.get(i).cellType	==	CellType.Group)
				continue;
			
			// Optional rows left unset are left out of the request rather than sent blank.
			if(cellList.get(i).cellValue	==	null)
				continue;
			
			if(cellList.get(i).cellType	==	CellType.CarSource){
				
				BeanCarSourceItem	carSource	=	(BeanCarSourceItem)cellList.get(i).cellValue;
				
				// The source is posted only by its key, under supplyTypeKey.
				params.put(cellList.get(i).postKey, carSource.getKey());
			}
			
			else if(cellList.get(i).cellType	==	CellType.CarZone){
				
				if(cellList.get(i).cellValue != null){
					// The city key comes from Common.getKeyOfBeanCityCodeItem rather than straight
					// from the item.
					params.put(cellList.get(i).postKey, Common.getKeyOfBeanCityCodeItem((BeanCityCodeItem)cellList.get(i).cellValue));
				}
			}
			
			else if(cellList.get(i).cellType	==	CellType.CarBrand){
				DBCarTypeOfCommon	carType		=	(DBCarTypeOfCommon)cellList.get(i).cellValue;
				
				// The brand row's postKey is not used. The name and the keys of three ancestor
				// levels are sent instead, so the value must carry a three-level parent chain like
				// the one createCellList builds in edit mode.
				params.put("autoType", carType.getCnName());
				params.put("autoType3Key", carType.getParentItem().getKey());
				params.put("autoType2Key", carType.getParentItem().getParentItem().getKey());
				params.put("autoType1Key", carType.getParentItem().getParentItem().getParentItem().getKey());
				
				// The reference price depends on the area type stored on the brand item itself,
				// not on the selected source.
				if(carType.getAreaType() == 0 || carType.getAreaType() == 1){
					params.put("priceReference", carType.getPrice());
				}
				
			}
			
			else if(cellList.get(i).cellType	==	CellType.CarPrice){
				BeanPriceTypeItem	priceType	=	(BeanPriceTypeItem)cellList.get(i).cellValue;
				// The price row also ignores its postKey and sends the type and the amount as two
				// separate fields.
				params.put("priceType", priceType.getPriceType());
				params.put("priceRel", priceType.getPriceRel());
			}
			
			else if(cellList.get(i).cellType	==	CellType.CarPhoto){
				try {
				if(cellList.get(i).cellValue != null){
					List<String> carPhoto	=	(List<String>)cellList.get(i).cellValue;
					
					
					StringBuilder	valueBuilder	=	new StringBuilder();
					
					valueBuilder.append("[");
					for(int j=0;j<carPhoto.size();j++){
						try{
							// remote images are sent as url, local files as base64 contents
							valueBuilder.append("{");
							// An entry counts as remote when its first four characters match http
							// in any case, so each entry needs at least four characters.
							if(carPhoto.get(j).substring(0, 4).equalsIgnoreCase("http")){
								valueBuilder.append("url:\"").append(carPhoto.get(j));
							}
							else{
				        		// Local paths are read and inlined as Base64 text through
				        		// encodeBase64File.
				        		String fileBase64		=	encodeBase64File(carPhoto.get(j));
								valueBuilder.append("contents:\"").append(fileBase64);
							}
							valueBuilder.append("\"}");
							
								// A comma goes only between entries; for example, one remote and
								// one local photo give [{url:"…"},{contents:"…"}].
								if(j + 1 < carPhoto.size()){
									valueBuilder.append(",");
								}
						}catch (Exception e) {
							Log.e("File Base64 Error", e.toString());
						}
						
					}
					valueBuilder.append("]");
					
					// org.json accepts the unquoted url and contents keys when parsing, so the
					// text becomes an array of objects, each having one of those two keys.
					JSONArray	jsonArray	=	new JSONArray(valueBuilder.toString());
					params.put(cellList.get(i).postKey, jsonArray);
				}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			else{
				
				// All remaining rows post their value's toString under their postKey; for example,
				// the type row's Integer 1 is sent as "1".
				params.put(cellList.get(i).postKey, cellList.get(i).cellValue.toString());
			}
		}
		// The user and company keys come from SelfPersonInfo and are added to both the release and
		// the update post.
		params.put("userKey", SelfPersonInfo.PersonUserEO().getKey());
		params.put("companyKey", SelfPersonInfo.PersonUserEO().getCompanyKey());
		
		// Release mode posts to URL_ReleaseNewCar; update mode adds the listing key and posts to
		// URL_UpdateCarInfo.
		if(mCarInfo	==	null){
			details.postData(URLManager.getURL(URLManager.URL_ReleaseNewCar), params);
		}else{
			params.put("key", mCarInfo.getKey());
			details.postData(URLManager.getURL(URLManager.URL_UpdateCarInfo), params);
		}
	}
	
	/**
	 * Hides the progress shown by postFormData. When checkHttpResponseStatus accepts the reply, it
	 * shows a success dialog whose button closes the screen; a rejected reply leads to nothing
	 * further here.
	 */
	@Override
	protected void refreshHttpData() {
		ProgressHide();
		if(this.checkHttpResponseStatus(details)){
			CustomDialog.Builder builder = new CustomDialog.Builder(this);
			builder.setTitle(R.string.dialog_title_tip);
			if(mCarInfo	==	null){
				builder.setMessage(R.string.releasenewcar_release_success_message);
			}
			else{
				builder.setMessage(R.string.dialog_info_savefinish);
			}
			

			builder.setNegativeButton(R.string.dialog_button_okknow, new android.content.DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					ReleaseNewCarActivity.this.finish();
				}
			});

			builder.create().show();
			
		}
	}
	
	/**
	 * Visible rows in display order, rebuilt by createVisibleCellList; the adapter, the click
	 * listener and postFormData all index into this list.
	 */
	private List<CellValue>		cellList	=	new ArrayList<CellValue>();
	/**
	 * All rows in a fixed order; resetCellListValue clears values by index in this list, so
	 * inserting or moving rows changes which values get cleared.
	 */
	private List<CellValue>		cellListSource	=	new ArrayList<CellValue>();
	
	/**
	 * Builds sixteen rows at indexes 0 to 15: a group, source, type, brand, exterior color,
	 * interior color, price, a group, VIM, zone, setting, procedures, arrival time, a group, photo
	 * and memo.
	 */
	private void createCellList(){
		
		
		cellListSource		=	new ArrayList<CellValue>();
		CellValue	cellValue	=	new CellValue();
		cellValue.cellType			=	CellType.Group;
		cellValue.isVisible			=	true;
		cellListSource.add(cellValue);
		
		
		
		cellValue	=	new CellValue();
		cellValue.cellType			=	CellType.CarSource;
		cellValue.cellTitle			=	R.string.releasenewcar_carsource_title;
		cellValue.postKey		=	"supplyTypeKey";
		cellValue.isVisible			=	true;
		cellListSource.add(cellValue);
		// In edit mode the stored source fields are wrapped in a BeanCarSourceItem, so the rest of
		// the form reads key, name, futures and area type as if the source had been picked.
		if(mCarInfo	!=	null){
			BeanCarSourceItem	mCarSource	=	new BeanCarSourceItem();
			mCarSource.setKey(mCarInfo.getSupplyTypeKey());
			mCarSource.setCnName(mCarInfo.getSupplyTypeShow());
			mCarSource.setFutures(mCarInfo.getSupplyTypeFutures());
			mCarSource.setAreaType(mCarInfo.getSupplyTypeAreaType());
			cellValue.cellValue		=	mCarSource;
		}
		
		cellValue	=	new CellValue();
		cellValue.cellType			=	CellType.CarType;
		cellValue.cellTitle			=	R.string.releasenewcar_cartype_title;
		cellValue.postKey		=	"type";
		cellValue.isVisible			=	true;
		cellListSource.add(cellValue);
		if(mCarInfo	!=	null){
			cellValue.cellValue		=	mCarInfo.getType();
		}
		
		cellValue	=	new CellValue();
		cellValue.cellType			=	CellType.CarBrand;
		cellValue.cellTitle			=	R.string.releasenewcar_carbrand_title;
		cellValue.postKey		=	"autoType";
		cellValue.isVisible			=	true;
		cellListSource.add(cellValue);
		if(mCarInfo	!=	null){
			// The brand is rebuilt as a chain: this item holds the name and reference price, its
			// parent holds the level-3 key, that parent's parent level 2, and the top level 1,
			// matching the three getParentItem calls in postFormData.
			DBCarTypeOfCommon	mCarType	=	new DBCarTypeOfCommon();
			mCarType.setCnName(mCarInfo.getAutoType());
			mCarType.setPrice(mCarInfo.getPriceReference());
			
			
			DBCarTypeOfCommon	mParent	=	new DBCarTypeOfCommon();
			mParent.setKey(mCarInfo.getAutoType3Key());
			mParent.setCnName(mCarInfo.getAutoType3Show());
			mCarType.setParentItem(mParent);
			
			mParent	=	new DBCarTypeOfCommon();
			mParent.setKey(mCarInfo.getAutoType2Key());
			mParent.setCnName(mCarInfo.getAutoType2Show());
			mCarType.getParentItem().setParentItem(mParent);
			
			mParent	=	new DBCarTypeOfCommon();
			mParent.setKey(mCarInfo.getAutoType1Key());
			mParent.setCnName(mCarInfo.getAutoType1Show());
			mCarType.getParentItem().getParentItem().setParentItem(mParent);
			cellValue.cellValue		=	mCarType;
		}
		
		
		cellValue	=	new CellValue();
		cellValue.cellType			=	CellType.CarColor;
		cellValue.cellTitle			=	R.string.releasenewcar_carcolor_title;
		cellValue.postKey		=	"color1";
		cellValue.isVisible			=	true;
		cellListSource.add(cellValue);
		if(mCarInfo	!=	null && !TextUtils.isEmpty(mCarInfo.getColor1())){
			cellValue.cellValue		=	mCarInfo.getColor1();
		}
		
		cellValue	=	new CellValue();
		cellValue.cellType			=	CellType.CarInteriorColor;
		cellValue.cellTitle			=	R.string.releasenewcar_carinteriorcolor_title;
		cellValue.postKey		=	"color2";
		cellValue.isVisible			=	true;
		cellListSource.add(cellValue);
		if(mCarInfo	!=	null && !TextUtils.isEmpty(mCarInfo.getColor2())){
			cellValue.cellValue		=	mCarInfo.getColor2();
		}
		
		
		cellValue	=	new CellValue();
		cellValue.cellType			=	CellType.CarPrice;
		cellValue.cellTitle			=	R.string.releasenewcar_price_title;
		cellValue.postKey		=	"price";
		cellValue.isVisible			=	true;
		cellValue.editTitle			=	R.string.releasenewcar_price_edittitle;
		cellValue.inputType			=	InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL;
		cellListSource.add(cellValue);
		if(mCarInfo	!=	null ){
			BeanPriceTypeItem	mPriceType	=	new BeanPriceTypeItem();
			mPriceType.setPriceType(mCarInfo.getPriceType());
			mPriceType.setPriceRel(mCarInfo.getPriceRel());
			cellValue.cellValue		=	mPriceType;
		}
		
		
		cellValue	=	new CellValue();
		cellValue.cellType			=	CellType.Group;
		cellValue.isVisible			=	true;
		cellListSource.add(cellValue);
		
		
		cellValue	=	new CellValue();
		cellValue.cellType			=	CellType.CarVIM;
		cellValue.cellTitle			=	R.string.releasenewcar_carvim_title;
		cellValue.postKey		=	"vin";
		// VIM, setting, procedures and arrival time start hidden; resetVisibleCellList shows them
		// according to the source and type.
		cellValue.isVisible			=	false;
		cellValue.editTitle			=	R.string.releasenewcar_carvim_edittitle;
		cellValue.inputType			=	InputType.TYPE_CLASS_TEXT;
		cellListSource.add(cellValue);
		if(mCarInfo	!=	null && !TextUtils.isEmpty(mCarInfo.getVin())){
			cellValue.cellValue		=	mCarInfo.getVin();
		}
		
		
		cellValue	=	new CellValue();
		cellValue.cellType			=	CellType.CarZone;
		cellValue.cellTitle			=	R.string.releasenewcar_carzone_title;
		cellValue.postKey		=	"zoneKey";
		cellValue.isVisible			=	true;
		cellListSource.add(cellValue);
		if(mCarInfo	!=	null && !TextUtils.isEmpty(mCarInfo.getZoneKey())){
			
			// The city item gets no parent, so getView shows its own name.
			BeanCityCodeItem	cityItem	=	new BeanCityCodeItem();
			cityItem.setKey(mCarInfo.getZoneKey());
			cityItem.setCnName(mCarInfo.getZoneShow());
			cellValue.cellValue		=	cityItem;
		}
		
		
		cellValue	=	new CellValue();
		cellValue.cellType			=	CellType.CarSetting;
		cellValue.cellTitle			=	R.string.releasenewcar_carsetting_title;
		cellValue.postKey		=	"conf";
		cellValue.isVisible			=	false;
		cellValue.editTitle			=	R.string.releasenewcar_carsetting_edittitle;
		cellValue.inputType			=	InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE;
		cellListSource.add(cellValue);
		if(mCarInfo	!=	null && !TextUtils.isEmpty(mCarInfo.getConf())){
			cellValue.cellValue		=	mCarInfo.getConf();
		}
		
		
		cellValue	=	new CellValue();
		cellValue.cellType			=	CellType.CarProcedures;
		cellValue.cellTitle			=	R.string.releasenewcar_carprocedures_title;
		cellValue.postKey		=	"proce";
		cellValue.isVisible			=	false;
		cellListSource.add(cellValue);
		if(mCarInfo	!=	null && !TextUtils.isEmpty(mCarInfo.getProce())){
			cellValue.cellValue		=	mCarInfo.getProce();
		}
		
		
		cellValue	=	new CellValue();
		cellValue.cellType			=	CellType.CarArrivalTime;
		cellValue.cellTitle			=	R.string.releasenewcar_cararrivaltime_title;
		cellValue.postKey		=	"etaRemark";
		cellValue.editTitle			=	R.string.releasenewcar_cararrivaltime_edittitle;
		cellValue.inputType			=	InputType.TYPE_CLASS_TEXT;
		cellValue.isVisible			=	false;
		cellListSource.add(cellValue);
		if(mCarInfo	!=	null && !TextUtils.isEmpty(mCarInfo.getEtaRemark())){
			cellValue.cellValue		=	mCarInfo.getEtaRemark();
		}
		
		
		cellValue	=	new CellValue();
		cellValue.cellType			=	CellType.Group;
		cellValue.isVisible			=	true;
		cellListSource.add(cellValue);
		
		
		cellValue	=	new CellValue();
		cellValue.cellType			=	CellType.CarPhoto;
		cellValue.cellTitle			=	R.string.releasenewcar_carphoto_title;
		cellValue.postKey		=	"imgFileList";
		cellValue.isVisible			=	true;
		cellListSource.add(cellValue);
		if(mCarInfo	!=	null && mCarInfo.getImgUrlList() != null && mCarInfo.getImgUrlList().size() > 0){
			
			// Stored images become a plain List<String> of their URLs, the same form the photo
			// screen returns.
			ArrayList<String> list		=	new ArrayList<String>();
			for(int i=0;i<mCarInfo.getImgUrlList().size();i++){
				list.add(((BeanImageItem)mCarInfo.getImgUrlList().get(i)).getImgUrl());
			}
			cellValue.cellValue		=	list;
		}
		
		
		cellValue	=	new CellValue();
		cellValue.cellType			=	CellType.CarMemo;
		cellValue.cellTitle			=	R.string.releasenewcar_carmemo_title;
		cellValue.postKey		=	"remark";
		cellValue.isVisible			=	true;
		cellValue.editTitle			=	R.string.releasenewcar_carmemo_edittitle;
		cellValue.inputType			=	InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE;
		cellListSource.add(cellValue);
		if(mCarInfo	!=	null && !TextUtils.isEmpty(mCarInfo.getRemark())){
			cellValue.cellValue		=	mCarInfo.getRemark();
		}
		
		
		// Edit mode derives visibility from the stored source and type without clearing the
		// prefilled values; release mode keeps the default flags, so only the source, type, brand,
		// colors, price, zone, photo, memo and group rows show.
		if(mCarInfo	!=	null){
			resetCellListValue(CellType.CarType,false);
		}else{
			createVisibleCellList();
		}
	}
	
	/**
	 * Only changes flags and clears hidden values; callers must run createVisibleCellList
	 * afterwards. Futures 0 hides and clears arrival time and shows procedures; any other value
	 * shows arrival time and hides and clears procedures. Area type 0 or 1 then hides VIM, setting
	 * and procedures and shows zone; any other area type shows VIM and setting, hides zone, and
	 * leaves procedures as the futures step set it. For example, area 2 with futures 0 shows VIM,
	 * setting and procedures.
	 */
	private void resetVisibleCellList(int AreaType,int Futures){
		if(Futures == 0){
			CellValue	cellValue	=	getCellListItem(CellType.CarArrivalTime);
			cellValue.cellValue		=	null;
			cellValue.isVisible		=	false;
			
			cellValue	=	getCellListItem(CellType.CarProcedures);
			cellValue.isVisible		=	true;
		}
		else{
			CellValue	cellValue		=	getCellListItem(CellType.CarArrivalTime);
			cellValue.isVisible		=	true;
			
			cellValue		=	getCellListItem(CellType.CarProcedures);
			cellValue.cellValue		=	null;
			cellValue.isVisible		=	false;
		}
		
		// Values of rows hidden here by area type are kept, but they are not posted, because
		// postFormData walks only visible rows.
		if(AreaType == 0 || AreaType == 1){
			getCellListItem(CellType.CarVIM).isVisible			=	false;
			getCellListItem(CellType.CarSetting).isVisible		=	false;
			getCellListItem(CellType.CarProcedures).isVisible	=	false;
			getCellListItem(CellType.CarZone).isVisible			=	true;
		}
		else{
			getCellListItem(CellType.CarVIM).isVisible			=	true;
			getCellListItem(CellType.CarSetting).isVisible		=	true;
			getCellListItem(CellType.CarZone).isVisible			=	false;
		}
	}
	
	/**
	 * The same CellValue objects are shared by both lists, so a value set through either list
	 * shows in both.
	 */
	private void createVisibleCellList(){
		cellList.clear();
		for(int i=0;i<cellListSource.size();i++){
			if(cellListSource.get(i).isVisible){
				cellList.add(cellListSource.get(i));
			}
		}
	}
	
	/**
	 * Searches cellListSource, so hidden rows are found too; for Group it returns the first group
	 * row, and it returns null for a type not in the list.
	 */
	private CellValue getCellListItem(CellType cellType){
		
		for(int i=0;i<cellListSource.size();i++){
			if(cellListSource.get(i).cellType	==	cellType){
				return cellListSource.get(i);
			}
		}
		
		return null;
	}
	
	/**
	 * Each request code matches one picker, and a result other than RESULT_OK leaves the row
	 * unchanged. Source and brand results go through resetCellListValue to clear dependent rows
	 * and recompute visibility, while the other results only store the value and redraw.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		if(requestCode	==	100){
			
			if(resultCode	==	RESULT_OK){
				CellValue	cellValue	=	getCellListItem(CellType.CarSource);
				
				// data is read only on RESULT_OK; the chosen value arrives under resultKey.
				BeanCarSourceItem	carSource	=	(BeanCarSourceItem)data.getExtras().getSerializable("resultKey");
				
				cellValue.cellValue		=	carSource;
				
				resetCellListValue(CellType.CarSource);
			}
		}
		else if(requestCode	==	200){
			
			if(resultCode	==	RESULT_OK){
				CellValue	cellValue	=	getCellListItem(CellType.CarBrand);
				
				DBCarTypeOfCommon	carType	=	(DBCarTypeOfCommon)data.getExtras().getSerializable("resultKey");
				
				cellValue.cellValue		=	carType;
				
				resetCellListValue(CellType.CarBrand);
			}
		}
		
		else if(requestCode	==	300){
			
			if(resultCode	==	RESULT_OK){
				CellValue	cellValue	=	getCellListItem(CellType.CarColor);
				
				cellValue.cellValue		=	data.getStringExtra("resultKey");
				
				listAdpter.notifyDataSetChanged();
			}
		}
		else if(requestCode	==	400){
			
			if(resultCode	==	RESULT_OK){
				CellValue	cellValue	=	getCellListItem(CellType.CarInteriorColor);
				
				cellValue.cellValue		=	data.getStringExtra("resultKey");
				
				listAdpter.notifyDataSetChanged();
			}
		}
		//CitySelectedActivity
		else if(requestCode	==	500){
			
			if(resultCode	==	RESULT_OK){
				CellValue	cellValue	=	getCellListItem(CellType.CarZone);
				
				cellValue.cellValue		=	data.getSerializableExtra("resultKey");
				
				listAdpter.notifyDataSetChanged();
			}
		}
		//CarPhotoActivity
		else if(requestCode	==	600){
			
			if(resultCode	==	RESULT_OK){
				CellValue	cellValue	=	getCellListItem(CellType.CarPhoto);
				
				cellValue.cellValue		=	data.getStringArrayListExtra("resultKey");
				
				listAdpter.notifyDataSetChanged();
			}
		}
		//PriceTypeEditActivity
		else if(requestCode	==	700){
			
			if(resultCode	==	RESULT_OK){
				CellValue	cellValue	=	getCellListItem(CellType.CarPrice);
				
				// The price editor returns its item under Key_ResultPriceType instead of
				// resultKey.
				cellValue.cellValue		=	data.getSerializableExtra("Key_ResultPriceType");
				
				listAdpter.notifyDataSetChanged();
			}
		}
	}
	
	/**
	 * Clearing form, used for the source and brand picker results.
	 */
	private void resetCellListValue(CellType cellType){
		resetCellListValue(cellType,true);
	}
	
	/**
	 * Sets visibility from the current source and type, optionally clears cellListSource from a
	 * start index onward, then rebuilds cellList and redraws. Indexes follow createCellList: 2 is
	 * the type, 3 the brand and 4 the exterior color.
	 */
	private void resetCellListValue(CellType cellType,boolean isClear){
		int	intStartIndex	=	1;
		if(cellType	==	CellType.CarSource){
			
			CellValue	cellValue	=	getCellListItem(CellType.CarSource);
			BeanCarSourceItem	carSource	=	(BeanCarSourceItem)cellValue.cellValue;
			cellValue	=	getCellListItem(CellType.CarType);
			
			// With futures 0 the type is forced to 0 and kept, because clearing starts at the
			// brand; otherwise clearing starts at the type, so it must be chosen again.
			if(carSource.getFutures() == 0){
				intStartIndex		=	3;
				cellValue.cellValue	=	0;
			}
			else{
				intStartIndex			=	2;
			}
			// A new source always applies futures 0 here, so arrival time is hidden and cleared
			// and procedures shows until a type is chosen.
			resetVisibleCellList(carSource.getAreaType(), 0);
		}
		else if(cellType	==	CellType.CarType){
			CellValue	cellValue	=	getCellListItem(CellType.CarSource);
			BeanCarSourceItem	carSource	=	(BeanCarSourceItem)cellValue.cellValue;
			cellValue	=	getCellListItem(CellType.CarType);
			
			intStartIndex		=	3;
			// The type is read through toString, so an Integer or a numeric String both work; a
			// type not yet chosen counts as 0.
			resetVisibleCellList(carSource.getAreaType(), cellValue.cellValue != null ? Integer.valueOf(cellValue.cellValue.toString()) : 0);
		}
		else if(cellType	==	CellType.CarBrand){
			
			CellValue	cellValue	=	getCellListItem(CellType.CarSource);
			BeanCarSourceItem	carSource	=	(BeanCarSourceItem)cellValue.cellValue;
			cellValue	=	getCellListItem(CellType.CarType);
			
			// A new brand keeps the source, type and brand and clears everything from the exterior
			// color onward.
			intStartIndex		=	4;
			resetVisibleCellList(carSource.getAreaType(), cellValue.cellValue != null ? Integer.valueOf(cellValue.cellValue.toString()) : 0);
		}
		
		if(isClear){
			// Group rows in the range are also set to null, which has no effect on them.
			for(int i=intStartIndex;i<cellListSource.size();i++){
				cellListSource.get(i).cellValue		=	null;
			}
		}
		
		createVisibleCellList();
		listAdpter.notifyDataSetChanged();
	}

	/**
	 * Stores 0 or 1 directly in the given row and recomputes visibility without clearing, so a
	 * type change only swaps arrival time and procedures and clears whichever one is hidden.
	 */
	private void showCarTypeDialog(final CellValue cellValue){
		final CustomButtonListDialog.Builder builderList = new CustomButtonListDialog.Builder(ReleaseNewCarActivity.this);
		builderList.setTitle(R.string.releasenewcar_cartype_title);
		builderList.addButtonList(R.string.releasenewcar_cartype_xianchetitle, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				cellValue.cellValue		=	0;
				resetCellListValue(CellType.CarType,false);
			}
		});
		builderList.addButtonList(R.string.releasenewcar_cartype_qihuotitle, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				cellValue.cellValue		=	1;
				resetCellListValue(CellType.CarType,false);
			}
		});
		builderList.setNegativeButton(R.string.dialog_button_cancel, null);
		builderList.create().show();
	}
	
	
	/**
	 * Each row's value is saved under its type name; the cast to Serializable needs every stored
	 * value to implement it, and an unset row is saved as null.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		outState.putSerializable("CarSource", (Serializable)getCellListItem(CellType.CarSource).cellValue);
		outState.putSerializable("CarType", (Serializable)getCellListItem(CellType.CarType).cellValue);
		outState.putSerializable("CarBrand", (Serializable)getCellListItem(CellType.CarBrand).cellValue);
		outState.putSerializable("CarZone", (Serializable)getCellListItem(CellType.CarZone).cellValue);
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
	
	/**
	 * Runs after onCreate, so createCellList has already built the rows and only their values are
	 * replaced here. Visibility is recomputed only when a source was saved; otherwise the flags
	 * from createCellList stay as they are.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		
		CellValue cellValue	=	getCellListItem(CellType.CarSource);
		cellValue.cellValue		=	savedInstanceState.getSerializable("CarSource");
		
		cellValue	=	getCellListItem(CellType.CarType);
		cellValue.cellValue		=	savedInstanceState.getSerializable("CarType");
		
		cellValue	=	getCellListItem(CellType.CarBrand);
		cellValue.cellValue		=	savedInstanceState.getSerializable("CarBrand");
		
		cellValue	=	getCellListItem(CellType.CarZone);
		cellValue.cellValue		=	savedInstanceState.getSerializable("CarZone");
		
		cellValue	=	getCellListItem(CellType.CarColor);
		cellValue.cellValue		=	savedInstanceState.getSerializable("CarColor");
		
		cellValue	=	getCellListItem(CellType.CarInteriorColor);
		cellValue.cellValue		=	savedInstanceState.getSerializable("CarInteriorColor");
		
		cellValue	=	getCellListItem(CellType.CarPrice);
		cellValue.cellValue		=	savedInstanceState.getSerializable("CarPrice");
		
		cellValue	=	getCellListItem(CellType.CarVIM);
		cellValue.cellValue		=	savedInstanceState.getSerializable("CarVIM");
		
		cellValue	=	getCellListItem(CellType.CarSetting);
		cellValue.cellValue		=	savedInstanceState.getSerializable("CarSetting");
		
		cellValue	=	getCellListItem(CellType.CarProcedures);
		cellValue.cellValue		=	savedInstanceState.getSerializable("CarProcedures");
		
		cellValue	=	getCellListItem(CellType.CarArrivalTime);
		cellValue.cellValue		=	savedInstanceState.getSerializable("CarArrivalTime");
		
		cellValue	=	getCellListItem(CellType.CarPhoto);
		cellValue.cellValue		=	savedInstanceState.getSerializable("CarPhoto");
		
		cellValue	=	getCellListItem(CellType.CarMemo);
		cellValue.cellValue		=	savedInstanceState.getSerializable("CarMemo");
		
		BeanCarSourceItem	carSource	=	(BeanCarSourceItem)getCellListItem(CellType.CarSource).cellValue;
		
		if(carSource != null){
			int intFutures		=	0;
			cellValue	=	getCellListItem(CellType.CarType);
			
			// A saved type may be null, and it then counts as 0, as in resetCellListValue.
			if(cellValue.cellValue != null){
				intFutures		=	Integer.valueOf(cellValue.cellValue.toString());	
			}
			
			resetVisibleCellList(carSource.getAreaType(), intFutures);
			
			createVisibleCellList();
			listAdpter.notifyDataSetChanged();
		}
	}
	
	/**
	 * One form row: the label it shows, the value it holds, whether it is visible and the field
	 * name it is posted under.
	 */
	private class	CellValue implements Serializable{
		
		private static final long serialVersionUID = 1L;
		
		public CellType	cellType;
		/**
		 * String resource id of the row label, or 0 for group rows.
		 */
		public int		cellTitle;
		/**
		 * The value type depends on the row: BeanCarSourceItem for the source, a number for the
		 * type, DBCarTypeOfCommon for the brand, BeanPriceTypeItem for the price, BeanCityCodeItem
		 * for the zone, a List<String> for photos, and a String otherwise; null means unset.
		 */
		public Object	cellValue;
		/**
		 * Request field name, used by the source, zone, photo and default rows; the brand and
		 * price rows post fixed field names instead.
		 */
		public String	postKey;
		public boolean	isVisible			=	true;
		/**
		 * String resource id for the edit dialog title, read only by rows that open the generic
		 * editor.
		 */
		public int		editTitle;
		public int		inputType			=	InputType.TYPE_CLASS_TEXT;
		public String	editHint;
	}
	
	/**
	 * Row kinds; the order of the constants is not used, because positions come from
	 * cellListSource.
	 */
	private enum CellType{
		CarSource,
		CarType,
		CarBrand,
		CarZone,
		CarColor,
		CarInteriorColor,
		CarPrice,
		CarVIM,
		CarSetting,
		CarProcedures,
		CarArrivalTime,
		CarPhoto,
		CarMemo,
		Group
	}
	
	public static  String encodeBase64File(String path) throws Exception {
		String filePath	=	path;
		if(path.substring(0, 4).equalsIgnoreCase("http")){
			
		}else{
			filePath		=	path.replaceFirst("file://", "");
			File  file = new File(filePath);
	        FileInputStream inputFile = new FileInputStream(file);
	        byte[] buffer = new byte[(int)file.length()];
	        inputFile.read(buffer);
	        inputFile.close();
	        filePath	=	Base64.encodeToString(buffer, Base64.DEFAULT);
		}
        return filePath;
    }
}
