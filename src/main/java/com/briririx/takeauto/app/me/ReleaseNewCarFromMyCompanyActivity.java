/*
 * Runs a list-style form for publishing a new car or editing an existing one, then sends the
 * result to the server. A fixed, ordered list of CellValue rows (cellListSource) is built once,
 * and a filtered list (cellList) holds the rows currently shown; the adapter and click positions
 * use cellList. Tapping a row opens a dialog or starts a sub-activity with its own request code.
 * onActivityResult writes the returned value into the matching row, and for some rows it clears
 * later rows and recomputes which rows show, based on the supply source and the stock/futures
 * choice. The save button checks the visible rows, builds RequestParams and posts them through
 * HttpJsonDomain, whose callback shows the outcome and closes the screen with RESULT_OK.
 */
package com.briririx.takeauto.app.me;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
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
import android.widget.ImageView;
import android.widget.TextView;

import cn.fendatra.midlibrary.http.HttpJsonDomain;
import cn.fendatra.midlibrary.http.HttpJsonDomainListener;
import cn.fendatra.midlibrary.widget.listview.PinnedSectionListView;

import com.briririx.takeauto.R;
import com.briririx.takeauto.app.common.CarColorSelectedActivity;
import com.briririx.takeauto.app.common.CarPhotoActivity;
import com.briririx.takeauto.app.common.CarSourceSelectedActivity;
import com.briririx.takeauto.app.common.CarTypeSelectedActivity;
import com.briririx.takeauto.app.common.CitySelectedActivity;
import com.briririx.takeauto.app.companystorage.AreaType;
import com.briririx.takeauto.app.companystorage.PriceTypeEditActivity;
import com.briririx.takeauto.app.companystorage.ReleaseNewCarDetailsEditActivity;
import com.briririx.takeauto.app.companystorage.ReleaseNewCarVIMActivity;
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

import org.json.JSONArray;

public class ReleaseNewCarFromMyCompanyActivity extends BaseFormActivity
{
	/**
	 * Intent extra carrying a BeanCarInfoDetails. When it is present, the form opens in update
	 * mode, pre-filled from it, and saving posts to the update URL with the car's key.
	 */
	public static final String Key_CarItem = "carItemKey";
    /**
     * Optional boolean intent extra. It matters only for new cars, where true switches the insert
     * URL to URL_PadMyAuto_Insert.
     */
    public static final String Key_IsFromAgented = "Key_IsFromAgented";
    /**
     * Values for operType. Only the price row reads it: in add mode price editing skips the
     * permission check, and in update mode the user must pass isCanOper.
     */
    public static final int OPERTYPY_ADD=1;
    public static final int OPERTYPY_UPDATE=2;
    
    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Null means a new car. This one null test picks the form title, the insert or update
     * endpoint, the success message, and whether createCellList pre-fills rows.
     */
    private BeanCarInfoDetails mCarInfo ;
    private boolean isFromAgented=false;
    /**
     * The default is overwritten in onCreate from mCarInfo before any click can read it.
     */
    private int operType=OPERTYPY_UPDATE;

    /**
     * One HTTP helper reused for every save. Its listener runs refreshHttpData, which reads the
     * response back from this same field.
     */
    private HttpJsonDomain details;
    private PinnedSectionListView listView;
    
    /**
     * Identifies each row. getCellListItem returns the first row of a given type, so every type it
     * is asked for is added once to cellListSource. Only Group, which is never looked up, appears
     * several times, as section headers.
     */
    private enum CellType 
	{
    	CarSource,//车源
    	CarType,//车辆类型
    	CarBrand,//品牌
    	CarZone,//所在区域
    	CarColor,//车身颜色
    	CarInteriorColor,//内饰颜色
    	CarPrice,//车辆面议
    	CarSettingPrice,//指导价
    	CarVIM,//车辆VIM
    	CarSetting,//车辆配置
    	CarProcedures,//采购手续
    	CarArrivalTime,//预计到店时间
    	CarArriveShopTime,//预计到上店时间
    	CarPhoto,//车辆图片
    	CarMemo,//车辆备注
    	CarLocation,//车辆所在地
    	Group//Group组
	}
    
	/**
	 * One form row: fixed display settings plus the current value. The same instances sit in both
	 * cellListSource and cellList, and click handlers capture them directly. A value written
	 * through any of these paths therefore shows everywhere.
	 */
	private class CellValue implements Serializable
    {
		private static final long serialVersionUID = 1L;
		/**
		 * Defaults for a new row. createCellList overrides them per type, for example hiding
		 * CarSettingPrice and giving price rows a decimal number input type.
		 */
		public CellValue()
		{
			clickable=true;
			isVisible=true;
			inputType=InputType.TYPE_CLASS_TEXT;
		}
		public CellType cellType;
    	public int cellTitle;//格子左边显示的Title
    	/**
    	 * Server field name for this row's value in postFormData. CarBrand ignores it and posts
    	 * several fixed field names instead.
    	 */
    	public String postKey;//按钮点击后，Post要提交的Key
    	/**
    	 * Second field name, used only by CarVIM for its image list; postKey carries the VIN text.
    	 */
    	public String postKey2;//按钮点击后，Post要提交的Key
    	/**
    	 * The type depends on cellType. CarSource holds a BeanCarSourceItem, CarType an Integer 0
    	 * or 1 (or the saved type when editing), CarBrand a DBCarTypeOfCommon, CarZone a
    	 * BeanCityCodeItem, CarPrice a BeanPriceTypeItem, CarPhoto a list of image paths, and the
    	 * rest a String. Null means no value, and such rows are not posted.
    	 */
    	public Object cellValue;//格子显示的内容或结果值
    	/**
    	 * Only the CarVIM click handler checks it. createCellList clears it when an existing car
    	 * has realType 1, which makes VIN taps do nothing.
    	 */
    	public boolean clickable;//点击是否可以触发某一事件
    	/**
    	 * createVisibleCellList reads it to decide which rows go into cellList.
    	 * resetVisibleCellList changes it as the source and car type change.
    	 */
    	public boolean isVisible;//是否显示
    	public int editTitle;//弹出输入窗口的标题
    	public String editHint;//点击弹出窗口编辑框时的文本框中的HintStr
    	public int inputType;//点击弹出窗口编辑框中InputType
    } 
    
    /**
     * Positions passed to the adapter and the click listener index this list, not cellListSource.
     * createVisibleCellList clears and refills it in place, so the adapter keeps the same list
     * object.
     */
    private List<CellValue> cellList=new ArrayList<CellValue>();//格子实际显示的CellValue集合
	/**
	 * Holds every row in a fixed order. resetCellListValue clears values from a numeric index to
	 * the end, so inserting or reordering rows in createCellList changes which rows a source or
	 * brand change clears.
	 */
	private List<CellValue> cellListSource=new ArrayList<CellValue>();//所有格子的CellValue集合,包括不显示的CellValue
	/**
	 * Reads the car and the flag from the intent, sets the mode and the title bar buttons, and
	 * wires the HTTP callback. It builds the rows before attaching the adapter, because the
	 * adapter and onRestoreInstanceState both read them.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.layout_listviewactivity);
		Util.MyLog("Activity_Name", "-----------------ReleaseNewCarActivity----------------", true);
		mContext=this;
		mInflater = LayoutInflater.from(this);
		
		// A missing extra yields null, which is how add mode is chosen below.
		mCarInfo=(BeanCarInfoDetails) this.getIntent().getSerializableExtra(Key_CarItem);
		
		// Without this extra, isFromAgented keeps its false default.
		if (this.getIntent().getExtras().containsKey(Key_IsFromAgented))
		{
		    isFromAgented=this.getIntent().getBooleanExtra(Key_IsFromAgented, false);
		}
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
		// The listener below replaces this default at once; it only finishes the activity, and
		// unsaved input is dropped.
		setLeftButtonOnDefaultClickListen();
		
		setLeftButtonOnClickListen(new OnClickListener() 
		{
			public void onClick(View v) 
			{
				ReleaseNewCarFromMyCompanyActivity.this.finish();//模拟back按键
			}
		});
		
		
		setRightButtonVisible(View.VISIBLE);
		setRightButtonText(R.string.carmanager_release_savetitle);
		
		// Saving needs confirmation: postFormData runs only from the dialog's confirm button.
		setRightButtonOnClickListen(new OnClickListener() 
        {
			public void onClick(View v) {
				
			    DialogTools.alertDialog(ReleaseNewCarFromMyCompanyActivity.this,R.string.Dialog_MSG_ReleaseNewCar, new OnClickListener() {
                    
                    @Override
                    public void onClick(View arg0) {
                        postFormData();
                        
                    }
                }, null);
				
			}
		});

		// onProgress is ignored and isOK is not checked here; refreshHttpData judges the response
		// through checkHttpResponseStatus. It goes through runOnUiThread because it hides the
		// progress view and shows dialogs.
		details=new HttpJsonDomain(this, new HttpJsonDomainListener() {
            @Override
            public void onProgress(long curSize, long totalSize) {
            }
            @Override
            public void onFinish(boolean isOK, HttpJsonDomain details) {
                Runnable runnable =new Runnable() {
                    @Override
                    public void run() {
                        refreshHttpData();
                    }
                };
                ReleaseNewCarFromMyCompanyActivity.this.runOnUiThread(runnable);
            }
        });

        // Must come before setAdapter, since getCount and getView read cellList.
        createCellList();
		
	    listView = (PinnedSectionListView) findViewById(R.id.listView);
        listView.setCacheColorHint(Color.TRANSPARENT);
        listView.setCacheColorHint(Color.TRANSPARENT);
        listView.setDivider(new ColorDrawable(getResources().getColor(R.color.listviewdividercolor)));
        listView.setDividerHeight(1);
        listView.setSelector(R.drawable.selector_listview_style);
        listView.setOnItemClickListener(listItemClick);
        listView.setAdapter(listAdpter);  
	}
	/**
	 * Checks the form, then builds and sends the request. The progress view shown in between is
	 * hidden by refreshHttpData when the response arrives.
	 */
	private void postFormData()
	{
	    // Only the visible rows in cellList are checked, so hidden cells never block saving. The
	    // listed types may be left null or hold an empty String; any other cell fails on either.
	    for(int i=0;i<cellList.size();i++)
        {
            // Example: a shown CarColor row that is still null raises an alert made of its title
            // plus the empty-value tip, and nothing is sent. CarSettingPrice is not exempt, so
            // when shown it must be filled. CarPrice is exempt, so a missing price does not block
            // saving.
            if(cellList.get(i).cellType!=CellType.Group
                    &&cellList.get(i).cellType!=CellType.CarVIM
                    &&cellList.get(i).cellType!=CellType.CarMemo
                    &&cellList.get(i).cellType!=CellType.CarZone
                    &&cellList.get(i).cellType!=CellType.CarLocation
                    &&cellList.get(i).cellType!=CellType.CarPrice //价格字段不必验证
                    &&cellList.get(i).cellType!=CellType.CarSetting
                    &&cellList.get(i).cellType!=CellType.CarArrivalTime
                    &&cellList.get(i).cellType!=CellType.CarProcedures
                    &&cellList.get(i).cellType!=CellType.CarPhoto
                    &&(cellList.get(i).cellValue==null
                    ||(cellList.get(i).cellValue instanceof String&& TextUtils.isEmpty(cellList.get(i).cellValue.toString())))
                    )
            {
                DialogTools.alertDialog(this,getResources().getString(cellList.get(i).cellTitle)+getResources().getString(R.string.releasenewcar_info_isempty_tip), null);
                return ;
            }
        }
	    
	    // Shown only after the checks pass, so an early return above leaves no progress view to
	    // hide.
	    ProgressShow(R.string.baseform_progress_waittip);

        RequestParams params=URLManager.getDefaultParams();
        // Turns on loopj's JSON body encoding for these params, which lets the JSONArray values
        // put below go out as arrays.
        params.setUseJsonStreamer(true);
        // Walks visible rows only. A value held by a hidden row is not posted, for example the
        // pre-filled VIN of an existing car whose source hides the VIN row.
        for(int i=0;i<cellList.size();i++)
        {
            if (cellList.get(i).cellType==CellType.Group)
            {
                //ignore
            }
            else if(cellList.get(i).cellValue==null)
            {
                //空值不提交
            }
            else
            {
                // Only the source key is posted. The other BeanCarSourceItem fields only drive
                // visibility on the form.
                if(cellList.get(i).cellType==CellType.CarSource)
                {
                    BeanCarSourceItem carSource = (BeanCarSourceItem)cellList.get(i).cellValue;
                    params.put(cellList.get(i).postKey, carSource.getKey());
                }
                else if(cellList.get(i).cellType==CellType.CarZone)
                {
                    // Common.getKeyOfBeanCityCodeItem turns the chosen city item into the key that
                    // is posted.
                    if(cellList.get(i).cellValue!=null)
                        params.put(cellList.get(i).postKey, Common.getKeyOfBeanCityCodeItem((BeanCityCodeItem) cellList.get(i).cellValue));                    
                }
                else if(cellList.get(i).cellType==CellType.CarLocation)
                {
                    if(cellList.get(i).cellValue!=null)
                        params.put(cellList.get(i).postKey, cellList.get(i).cellValue);                    
                }
                else if(cellList.get(i).cellType==CellType.CarBrand)
                {
                    // One brand row becomes four fields: the model name, then the keys of the
                    // three ancestors in its parent chain, nearest first. The chain must be three
                    // parents deep; createCellList builds exactly that depth for an existing car.
                    DBCarTypeOfCommon carType = (DBCarTypeOfCommon)cellList.get(i).cellValue;
                    params.put("autoType", carType.getCnName());
                    params.put("autoType3Key", carType.getParentItem().getKey());
                    params.put("autoType2Key", carType.getParentItem().getParentItem().getKey());
                    params.put("autoType1Key", carType.getParentItem().getParentItem().getParentItem().getKey());

                    // A guide price typed into CarSettingPrice wins over the model's own price.
                    // The row is fetched from cellListSource, so it is read whether or not it is
                    // shown. Example: with no typed value and a model price of 0, priceReference
                    // is posted as 0.
                    CellValue Value=getCellListItem(CellType.CarSettingPrice);
                    if(Value.cellValue!=null)
                    {
                        //手动填写的指导价提交到priceReference
                        params.put("priceReference", Value.cellValue);
                    }
                    else //无手动指导价时提交车型自带的价格
                    {
                        params.put("priceReference", carType.getPrice());
                    }
                }
                else if(cellList.get(i).cellType==CellType.CarPrice)
                {
                    // When a typed guide price exists, it is sent together with referenceType 1;
                    // otherwise only the price type and value go out. Example: type 3 with
                    // priceRel 2.0 plus a typed guide price posts priceReference, referenceType 1,
                    // priceType 3 and priceRel 2.0.
                    CellValue Value=getCellListItem(CellType.CarSettingPrice);
                    if(Value.cellValue!=null)
                    {
                        params.put("priceReference", Value.cellValue);
                        BeanPriceTypeItem priceType = (BeanPriceTypeItem) cellList.get(i).cellValue;
                        params.put("referenceType", 1);
                        params.put("priceType",  priceType.getPriceType());
                        params.put("priceRel",  priceType.getPriceRel());
                    }
                    else
                    {
                        BeanPriceTypeItem priceType = (BeanPriceTypeItem) cellList.get(i).cellValue;
                        params.put("priceType",  priceType.getPriceType());
                        params.put("priceRel",  priceType.getPriceRel());                        
                    }
                }
                else if(cellList.get(i).cellType==CellType.CarPhoto)
                {
                    // Builds the JSON array as text, one object per image. Paths starting with
                    // http, in any case, go as url entries; any other path is read from disk and
                    // sent Base64-encoded under contents. A failure outside the per-image catch,
                    // including parsing the finished text, skips the whole field.
                    try 
                    {
                        if(cellList.get(i).cellValue!=null)
                        {
                            //网络图片提交url，本地图片提交Base64内容
                            List<String> carPhoto = (List<String>) cellList.get(i).cellValue;
                            StringBuilder valueBuilder = new StringBuilder();
                            
                            valueBuilder.append("[");
                            for(int j=0;j<carPhoto.size();j++)
                            {
                                // mark is the builder length before this entry. Any length beyond
                                // the opening bracket means an earlier entry exists, so a comma is
                                // needed. If the entry throws, setLength(mark) removes its partial
                                // text and its comma. Example: if the first entry fails, the
                                // length returns to 1, and the next entry starts without a comma.
                                int mark = valueBuilder.length();
                                try {
                                    if (mark > 1) {
                                        valueBuilder.append(",");
                                    }
                                    valueBuilder.append("{");
                                    // A path shorter than four characters throws here, and the
                                    // catch drops that entry.
                                    if(carPhoto.get(j).substring(0, 4).equalsIgnoreCase("http"))
                                    {
                                        //"url"
                                        valueBuilder.append("url:\"");
                                        valueBuilder.append(carPhoto.get(j));
                                       
                                    }
                                    else
                                    {
                                        //base64
                                        String fileBase64=encodeBase64File(carPhoto.get(j));
                                        //"contents"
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
                            params.put(cellList.get(i).postKey, jsonArray);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    
                }
                else if(cellList.get(i).cellType==CellType.CarVIM)
                {
                    try 
                    {
                        // VIN images come from vimImageList, not from the row, and are sent under
                        // postKey2. When the list is null, no image field is sent.
                        if(vimImageList!=null)
                        {
                            StringBuilder valueBuilder = new StringBuilder();
                            
                            valueBuilder.append("[");
                            for(int j=0;j<vimImageList.size();j++)
                            {
                                int mark = valueBuilder.length();
                                try {
                                    if (mark > 1) {
                                        valueBuilder.append(",");
                                    }
                                    valueBuilder.append("{");
                                    if(vimImageList.get(j).substring(0, 4).equalsIgnoreCase("http"))
                                    {
                                        //"url"
                                        valueBuilder.append("url:\"");
                                        valueBuilder.append(vimImageList.get(j));
                                            
                                    }
                                    else
                                    {
                                        //base64
                                        String fileBase64=encodeBase64File(vimImageList.get(j));
                                        //"contents"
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
                    // The VIN text is posted even when building the image array failed. The row is
                    // known to be non-null from the outer check.
                    params.put(cellList.get(i).postKey, cellList.get(i).cellValue.toString());
                
                }
                else
                {
                    // Other rows post the toString of their value, so CarType 0 or 1 goes as "0"
                    // or "1", and text rows go as typed.
                    params.put(cellList.get(i).postKey, cellList.get(i).cellValue.toString());
                }
                
            }
        }
        //添加用户和公司ID
        params.put("userKey", SelfPersonInfo.PersonUserEO().getKey());
        params.put("companyKey", SelfPersonInfo.PersonUserEO().getCompanyKey());
        // Example: a new car with isFromAgented true goes by postJson to URL_PadMyAuto_Insert, and
        // with false to URL_ReleaseNewCar. An existing car adds its key and goes by postData to
        // URL_UpdateCarInfo.
        if(mCarInfo==null)
        {
            if(isFromAgented==true)
                details.postJson(URLManager.getURL(URLManager.URL_PadMyAuto_Insert), params);
            else
                details.postJson(URLManager.getURL(URLManager.URL_ReleaseNewCar), params);
        }
        else
        {
            params.put("key", mCarInfo.getKey());
            details.postData(URLManager.getURL(URLManager.URL_UpdateCarInfo), params);
        }
	}
	
	/**
	 * Runs on the UI thread after each save. If the status check fails, it returns after hiding
	 * progress. On success it shows a message that depends on the mode, and its button sets
	 * RESULT_OK and finishes, so the caller can react to the saved car.
	 */
	@Override
	protected void refreshHttpData() {
	    ProgressHide();
        if(checkHttpResponseStatus(details)==false) return;
        
        int msg;
        if(mCarInfo==null)
        {
            msg=R.string.releasenewcar_release_success_message;
        }
        else
        {
            msg = R.string.dialog_info_savefinish;
        }
         
        DialogTools.alertDialog(ReleaseNewCarFromMyCompanyActivity.this, msg, new OnClickListener() {
        
        @Override
        public void onClick(View arg0) {

            Intent intent = new Intent();
            setResult(Activity.RESULT_OK, intent );

            ReleaseNewCarFromMyCompanyActivity.this.finish();//模拟back按键    
        }
        });
	}

    /**
     * Builds every row in display order and pre-fills values from mCarInfo when editing. Each
     * value is set on the object already added, so adding first and filling later is equivalent.
     * Indexes used by resetCellListValue: 0 Group, 1 CarSource, 2 CarType, 3 CarBrand, 4 CarColor,
     * 5 CarInteriorColor, 6 CarSettingPrice, 7 CarPrice, 8 CarLocation, 9 Group, 10 CarVIM, 11
     * CarZone, 12 CarSetting, 13 CarProcedures, 14 CarArrivalTime, 15 Group, 16 CarPhoto, 17
     * CarMemo.
     */
    private void createCellList()
    {
        //初始化cellList，初始化顺序不能随便修改
        
        cellListSource=new ArrayList<CellValue>();
        
        CellValue cellValue=new CellValue();
        cellValue.cellType=CellType.Group;
        cellValue.isVisible=true;
        cellListSource.add(cellValue);
        
        cellValue=new CellValue();
        cellValue.cellType=CellType.CarSource;
        cellValue.cellTitle=R.string.releasenewcar_carsource_title;
        cellValue.postKey="supplyTypeKey";
        cellValue.isVisible=true;
        cellListSource.add(cellValue);
        if(mCarInfo!=null)
        {
            // The saved source is rebuilt with its futures flag and area, which resetCellListValue
            // reads at the end of this method to decide visibility.
            BeanCarSourceItem carSource=new BeanCarSourceItem();
            carSource.setKey(mCarInfo.getSupplyTypeKey());
            carSource.setCnName(mCarInfo.getSupplyTypeShow());
            carSource.setFutures(mCarInfo.getSupplyTypeFutures());
            carSource.setSupplyTypeArea(mCarInfo.getSupplyTypeArea());
            cellValue.cellValue=carSource;
        }
        
        cellValue=new CellValue();
        cellValue.cellType=CellType.CarType;
        cellValue.cellTitle=R.string.releasenewcar_cartype_title;
        cellValue.postKey="type";
        cellValue.isVisible=true;
        cellListSource.add(cellValue);
        if(mCarInfo!=null)
        {
            // The adapter and resetCellListValue read this with Integer.valueOf(toString()): 0
            // means in stock and any other number means futures.
            cellValue.cellValue=mCarInfo.getType();
        }
        
        cellValue=new CellValue();
        cellValue.cellType=CellType.CarBrand;
        cellValue.cellTitle=R.string.releasenewcar_carbrand_title;
        cellValue.postKey="autoType";
        cellValue.isVisible=true;
        cellListSource.add(cellValue);
        if(mCarInfo!=null)
        {
            // Rebuilds a four-level chain (the model, then three ancestor levels) from the saved
            // car. postFormData, the color and photo pickers and the VIM editor then read
            // getParentItem().getKey() and the ancestors just as for a freshly picked model. The
            // saved guide price becomes the model price shown under the brand.
            DBCarTypeOfCommon carType=new DBCarTypeOfCommon();
            carType.setKey(mCarInfo.getKey());
            carType.setCnName(mCarInfo.getAutoType());
            carType.setPrice(mCarInfo.getPriceReference());
            
            DBCarTypeOfCommon carTypeParent=new DBCarTypeOfCommon();
            carTypeParent.setKey(mCarInfo.getAutoType3Key());
            carTypeParent.setCnName(mCarInfo.getAutoType3Show());
            carType.setParentItem(carTypeParent);

            DBCarTypeOfCommon carTypeParent1=new DBCarTypeOfCommon();
            carTypeParent1.setKey(mCarInfo.getAutoType2Key());
            carTypeParent1.setCnName(mCarInfo.getAutoType2Show());
            carType.getParentItem().setParentItem(carTypeParent1);

            DBCarTypeOfCommon carTypeParent2=new DBCarTypeOfCommon();
            carTypeParent2.setKey(mCarInfo.getAutoType1Key());
            carTypeParent2.setCnName(mCarInfo.getAutoType1Show());
            carType.getParentItem().getParentItem().setParentItem(carTypeParent2);
            
            cellValue.cellValue=carType;
        }
        
        cellValue=new CellValue();
        cellValue.cellType=CellType.CarColor;
        cellValue.cellTitle=R.string.releasenewcar_carcolor_title;
        cellValue.postKey="color1";
        cellValue.isVisible=true;
        cellListSource.add(cellValue);
        // Empty saved colors stay null, so they count as unfilled when saving.
        if(mCarInfo!=null&&!TextUtils.isEmpty(mCarInfo.getColor1()))
        {
            cellValue.cellValue=mCarInfo.getColor1();
        }
        
        cellValue=new CellValue();
        cellValue.cellType=CellType.CarInteriorColor;
        cellValue.cellTitle=R.string.releasenewcar_carinteriorcolor_title;
        cellValue.postKey="color2";
        cellValue.isVisible=true;
        cellListSource.add(cellValue);
        if(mCarInfo!=null&&!TextUtils.isEmpty(mCarInfo.getColor2()))
        {
            cellValue.cellValue=mCarInfo.getColor2();
        }

        cellValue=new CellValue();
        cellValue.cellType=CellType.CarSettingPrice;
        cellValue.cellTitle=R.string.releasenewcar_settingprice_title;
        cellValue.postKey="referenceType";
        cellValue.isVisible=false;//默认不可见，品牌车型无标签时才显示
        cellValue.editTitle=R.string.releasenewcar_price_edittitle;
        cellValue.inputType=(InputType.TYPE_CLASS_NUMBER|InputType.TYPE_NUMBER_FLAG_DECIMAL);
        cellListSource.add(cellValue);
        
        cellValue=new CellValue();
        cellValue.cellType=CellType.CarPrice;
        cellValue.cellTitle=R.string.releasenewcar_price_title;
        cellValue.postKey="price";
        cellValue.isVisible=true;
        cellValue.editTitle=R.string.releasenewcar_price_edittitle;
        cellValue.inputType=(InputType.TYPE_CLASS_NUMBER|InputType.TYPE_NUMBER_FLAG_DECIMAL);
        cellListSource.add(cellValue);
        if(mCarInfo!=null)
        {
            // The saved price type and value are wrapped in the same bean PriceTypeEditActivity
            // returns, so the adapter renders both alike.
            BeanPriceTypeItem mPriceType = new BeanPriceTypeItem();
            mPriceType.setPriceType(mCarInfo.getPriceType());
            mPriceType.setPriceRel(mCarInfo.getPriceRel());
            cellValue.cellValue=mPriceType;
        }
        
        cellValue=new CellValue();
        cellValue.cellType=CellType.CarLocation;
        cellValue.cellTitle=R.string.releasenewcar_carlocation_title;
        cellValue.postKey="location";
        // Stays hidden until resetVisibleCellList sees an in-stock car.
        cellValue.isVisible=false;
        cellListSource.add(cellValue);
        
        
        cellValue=new CellValue();
        cellValue.cellType=CellType.Group;
        cellValue.isVisible=true;
        cellListSource.add(cellValue);
        
        
        cellValue=new CellValue();
        cellValue.cellType=CellType.CarVIM;
        cellValue.cellTitle=R.string.releasenewcar_carvim_title;
        cellValue.postKey="vin";
        cellValue.postKey2="realImgFileList";
        cellValue.isVisible=false;
        cellValue.editTitle=R.string.releasenewcar_carvim_edittitle;
        cellValue.inputType=(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        cellListSource.add(cellValue);
        if(mCarInfo!=null&&!TextUtils.isEmpty(mCarInfo.getVin()))
        {
            // With realType 1 the VIN row stays visible, but taps on it do nothing because the
            // click handler checks clickable.
            if(mCarInfo.getRealType()==1)//realType为1时车架号不可修改
                cellValue.clickable=false;                
            cellValue.cellValue=mCarInfo.getVin();
        }
        // The VIN image URLs live in vimImageList, not in the row, whose value is the VIN text.
        // postFormData and the VIM editor read the list directly.
        if(mCarInfo!=null&&mCarInfo.getRealImgUrlList()!=null&&mCarInfo.getRealImgUrlList().size()>0)
        {
            ArrayList<String> list=new ArrayList<String>();
            for(int i=0;i<mCarInfo.getRealImgUrlList().size();i++)
            {
                list.add(((BeanImageItem) mCarInfo.getRealImgUrlList().get(i)).getImgUrl());
            }
            vimImageList=list;
        }
        
        cellValue=new CellValue();
        cellValue.cellType=CellType.CarZone;
        cellValue.cellTitle=R.string.releasenewcar_carzone_title;
        cellValue.postKey="zoneKey";
        cellValue.isVisible=true;
        cellListSource.add(cellValue);
        if(mCarInfo!=null&&!TextUtils.isEmpty(mCarInfo.getZoneKey()))
        {
            BeanCityCodeItem cityItem=new BeanCityCodeItem();
            cityItem.setKey(mCarInfo.getZoneKey());
            cityItem.setCnName(mCarInfo.getZoneShow());
            cellValue.cellValue=cityItem;
        }

        cellValue=new CellValue();
        cellValue.cellType=CellType.CarSetting;
        cellValue.cellTitle=R.string.releasenewcar_carsetting_title;
        cellValue.postKey="conf";
        cellValue.isVisible=false;
        cellValue.editTitle=R.string.releasenewcar_carsetting_edittitle;
        cellValue.inputType=(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        cellListSource.add(cellValue);
        if(mCarInfo!=null&&!TextUtils.isEmpty(mCarInfo.getConf()))
        {
            cellValue.cellValue=mCarInfo.getConf();
        }
        
        cellValue=new CellValue();
        cellValue.cellType=CellType.CarProcedures;
        cellValue.cellTitle=R.string.releasenewcar_carprocedures_title;
        cellValue.postKey="proce";
        cellValue.isVisible=false;
        cellListSource.add(cellValue);
        if(mCarInfo!=null&&!TextUtils.isEmpty(mCarInfo.getProce()))
        {
            cellValue.cellValue=mCarInfo.getProce();
        }

        cellValue=new CellValue();
        cellValue.cellType=CellType.CarArrivalTime;
        cellValue.cellTitle=R.string.releasenewcar_cararrivaltime_title;
        cellValue.postKey="etaRemark";
        cellValue.editTitle=R.string.releasenewcar_cararrivaltime_edittitle;
        cellValue.inputType=InputType.TYPE_CLASS_TEXT;
        cellValue.isVisible=false;
        cellListSource.add(cellValue);
        if(mCarInfo!=null&&!TextUtils.isEmpty(mCarInfo.getEtaRemark()))
        {
            cellValue.cellValue=mCarInfo.getEtaRemark();
        }
        
        cellValue=new CellValue();
        cellValue.cellType=CellType.Group;
        cellValue.isVisible=true;
        cellListSource.add(cellValue);
       
        cellValue=new CellValue();
        cellValue.cellType=CellType.CarPhoto;
        cellValue.cellTitle=R.string.releasenewcar_carphoto_title;
        cellValue.postKey="imgFileList";
        cellValue.isVisible=true;
        cellListSource.add(cellValue);
        // Saved images are kept as URL strings. postFormData sends entries starting with http as
        // url references, not as file contents.
        if(mCarInfo!=null&&mCarInfo.getImgUrlList()!=null&&mCarInfo.getImgUrlList().size()>0)
        {
            ArrayList<String> list=new ArrayList<String>();
            for(int i=0;i<mCarInfo.getImgUrlList().size();i++)
            {
                list.add(((BeanImageItem) mCarInfo.getImgUrlList().get(i)).getImgUrl());
            }
            cellValue.cellValue=list;
        }
        
        cellValue=new CellValue();
        cellValue.cellType=CellType.CarMemo;
        cellValue.cellTitle=R.string.releasenewcar_carmemo_title;
        cellValue.postKey="remark";
        cellValue.isVisible=true;
        cellValue.editTitle=R.string.releasenewcar_carmemo_edittitle;
        cellValue.inputType=(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        if(mCarInfo!=null&&!TextUtils.isEmpty(mCarInfo.getRemark()))
        {
            cellValue.cellValue=mCarInfo.getRemark();
        }
        cellListSource.add(cellValue);
        
        // For an existing car the source is set above, so visibility can be computed from the
        // saved source and type without clearing anything (isClear false). A new car has no source
        // yet and simply shows the rows marked visible above.
        if(mCarInfo!=null)
        {
            resetCellListValue(CellType.CarType,false);
        }
        else
        {
            createVisibleCellList();
        }
    }
    //根据车源区域和车辆类型设置格子是否显示
    private void resetVisibleCellList(int areaType,int futures)
    {
        CellValue cellValue;
    
        // futures comes from the CarType value, where 0 is in stock.
        if(futures==0)//现车
        {
            //只要车源时现车，预计到达时间 隐藏
            cellValue=getCellListItem(CellType.CarArrivalTime);
            // Clearing the value as well as hiding the row means a later switch back to futures
            // shows the row empty.
            cellValue.cellValue=null;
            cellValue.isVisible=false;
            
            //现车，显示车辆所在地，显示采购手续 
            getCellListItem(CellType.CarProcedures).isVisible=true;
            getCellListItem(CellType.CarLocation).isVisible=true;
        }
        else
        {
            if(AreaType.isInter(areaType))
            {
                //期货，国内车源，若显示预计到达时间，应该为 预计到上店时间
                cellValue=getCellListItem(CellType.CarArrivalTime);
                // The same row is reused with a different title; the non-domestic branch below
                // puts the original title back.
                cellValue.cellTitle=R.string.releasenewcar_arriveshoptime_title;
                cellValue.editTitle=R.string.releasenewcar_arriveshoptime_edittitle;
                cellValue.isVisible=true;

                //若国内车源，期货车辆，隐藏采购手续
                cellValue=getCellListItem(CellType.CarProcedures);
                cellValue.cellValue=null;
                cellValue.isVisible=false;
            }
            else
            {
                //期货，非国内车源
                cellValue=getCellListItem(CellType.CarArrivalTime);
                cellValue.cellTitle=R.string.releasenewcar_cararrivaltime_title;
                cellValue.editTitle=R.string.releasenewcar_cararrivaltime_edittitle;
                cellValue.isVisible=true;
            } 
            
            
            //只要车源是期货，隐藏采购手续
            cellValue=getCellListItem(CellType.CarProcedures);
            cellValue.cellValue=null;
            cellValue.isVisible=false;        
        }
            
        // This second half of the rules depends only on the area, not on futures.
        if(AreaType.isInter(areaType))
        {
            //国内车源，区域类型为1或0时，品牌车型可能需要设置指导价
            if(AreaType.isAreaType(areaType, 1)
                    ||AreaType.isAreaType(areaType, 0))
            {
                if(getCellListItem(CellType.CarBrand).cellValue!=null)
                {
                    CellValue Value=getCellListItem(CellType.CarBrand);
                    DBCarTypeOfCommon settingValue = (DBCarTypeOfCommon) Value.cellValue;
                    if(settingValue.getLabel()==null)//品牌车型无标签时，允许输入指导价
                    {
                        cellValue=getCellListItem(CellType.CarSettingPrice);
                        cellValue.cellTitle=R.string.releasenewcar_settingprice_title;
                        cellValue.editTitle=R.string.releasenewcar_price_edittitle;
                        cellValue.isVisible=true;
                    }
                }
            }
            
            
            //如果采购类型为国内，VIM,车辆配置，隐藏
            getCellListItem(CellType.CarVIM).isVisible=false;
            getCellListItem(CellType.CarSetting).isVisible=false;//国内车源 隐藏
            
            //如果采购类型为国内，那么要显示所在区域
            getCellListItem(CellType.CarZone).isVisible=true;
        }
        else
        {

            getCellListItem(CellType.CarVIM).isVisible=true;
            getCellListItem(CellType.CarSetting).isVisible=true;//非国内车源
            
            //隐藏所在区域
            getCellListItem(CellType.CarZone).isVisible=false;
        }

    }
    //根据CellValue创建CellList
    private void createVisibleCellList()
    {
        cellList.clear();
        for(int i=0;i<cellListSource.size();i++)
        {
            if(cellListSource.get(i).isVisible==true)
            {
                cellList.add(cellListSource.get(i));
            }
        }
    }
    /**
     * Linear search over all rows, hidden ones included. Returns the first match, or null when the
     * type was never added.
     */
    private CellValue getCellListItem(CellType cellType)
    {
        for(int i=0;i<cellListSource.size();i++)
        {
            if(cellListSource.get(i).cellType==cellType)
                return cellListSource.get(i);
        }
        return null;       
    }
    /**
     * position comes from cellList, so it names a visible row. Checks run in order: Group rows do
     * nothing, CarSource can always be opened, any other row first needs a source, and rows other
     * than CarType and CarBrand also need a brand. Request codes read back in onActivityResult:
     * 100 source, 200 brand, 300 body color, 400 interior color, 500 zone, 600 photos, 700 price
     * type, 800 memo, 900 configuration, 1000 VIN.
     */
    private AdapterView.OnItemClickListener listItemClick=new AdapterView.OnItemClickListener() 
    {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,long id) 
		{
            final CellValue curCellValue=cellList.get(position);
			if(curCellValue.cellType==CellType.Group)
			{
				return;
			}
			else if(curCellValue.cellType==CellType.CarSource)
			{
				// If a source is already chosen, a confirm dialog comes first, since a new pick
				// clears later rows in onActivityResult.
				if(getCellListItem(CellType.CarSource).cellValue!=null)
				{
					DialogTools.alertDialog(ReleaseNewCarFromMyCompanyActivity.this,R.string.releasenewcar_carsource_changetip,new OnClickListener(){

						@Override
						public void onClick(View v) 
						{
							Intent intent = new Intent(ReleaseNewCarFromMyCompanyActivity.this, CarSourceSelectedActivity.class);
                            startActivityForResult(intent, 100);
							
						}
						
					},null);
				}
				else
				{
		            Intent intent = new Intent(ReleaseNewCarFromMyCompanyActivity.this, CarSourceSelectedActivity.class);
                    startActivityForResult(intent, 100);						
				}
			}
			else if(getCellListItem(CellType.CarSource).cellValue==null)
			{
				DialogTools.alertDialog(ReleaseNewCarFromMyCompanyActivity.this,R.string.releasenewcar_carsource_unselectedtip, null);
				return;
			}
			else if((curCellValue.cellType!=CellType.CarType)
					&&(curCellValue.cellType!=CellType.CarBrand)
					&&(getCellListItem(CellType.CarBrand).cellValue==null))
			{
				DialogTools.alertDialog(ReleaseNewCarFromMyCompanyActivity.this,R.string.releasenewcar_carbrand_unselectedtip, null);
				return;
			}
			else
			{
                // Non-null here, because the earlier branch returns when no source is chosen.
                final BeanCarSourceItem carSource=(BeanCarSourceItem)getCellListItem(CellType.CarSource).cellValue;
                if(curCellValue.cellType==CellType.CarType)
				{
                	showCarTypeDialog(curCellValue);
				}
				else if(curCellValue.cellType==CellType.CarBrand)
				{
					// A new brand result clears every row from CarColor on, so replacing an
					// existing choice asks for confirmation. Both branches start the same intent.
					if(curCellValue.cellValue!=null)
					{
						DialogTools.alertDialog(ReleaseNewCarFromMyCompanyActivity.this,R.string.releasenewcar_carbrand_changetip, new OnClickListener(){

							@Override
							public void onClick(View v) 
							{
								Intent intent = new Intent(ReleaseNewCarFromMyCompanyActivity.this, CarTypeSelectedActivity.class);
				                // The picker gets the source's area and a fixed selectDeepKey of
				                // 2.
				                intent.putExtra("areaType",carSource.getSupplyTypeArea());
				                intent.putExtra("selectDeepKey",2);
				                startActivityForResult(intent, 200);								
							}
							
						},null);
					}
					else
					{
						Intent intent = new Intent(ReleaseNewCarFromMyCompanyActivity.this, CarTypeSelectedActivity.class);
		                intent.putExtra("areaType",carSource.getSupplyTypeArea());
		                intent.putExtra("selectDeepKey", 2);
		                startActivityForResult(intent, 200);						
					}
				}
				else if(curCellValue.cellType==CellType.CarColor)
				{
					CellValue cellBrand = getCellListItem(CellType.CarBrand);
					if(cellBrand.cellValue==null)
					{
						DialogTools.alertDialog(ReleaseNewCarFromMyCompanyActivity.this,R.string.releasenewcar_carbrand_unselectedtip, null);	
					}
					else
					{
						DBCarTypeOfCommon carType=(DBCarTypeOfCommon) cellBrand.cellValue;
						Intent intent = new Intent(ReleaseNewCarFromMyCompanyActivity.this, CarColorSelectedActivity.class);
						intent.putExtra("key_autoType",carType.getCnName());//车型名称
						// Body and interior colors use the same picker, told apart by key_type and
						// by request code, so the result lands on the right row. The model's
						// level-three key comes from its first parent.
						intent.putExtra("key_type", 1);//body
						intent.putExtra("key_autoTyppe3key",carType.getParentItem().getKey());//车型key
						startActivityForResult(intent, 300);								
					}
				}
				else if(curCellValue.cellType==CellType.CarInteriorColor)
				{
					CellValue cellBrand = getCellListItem(CellType.CarBrand);
					if(cellBrand.cellValue==null)
					{
						DialogTools.alertDialog(ReleaseNewCarFromMyCompanyActivity.this,R.string.releasenewcar_carbrand_unselectedtip, null);	
					}
					else
					{
						DBCarTypeOfCommon carType=(DBCarTypeOfCommon) cellBrand.cellValue;
						Intent intent = new Intent(ReleaseNewCarFromMyCompanyActivity.this, CarColorSelectedActivity.class);
						intent.putExtra("key_autoType",carType.getCnName());//车型名称
						intent.putExtra("key_type", 0);//inside
						intent.putExtra("key_autoTyppe3key",carType.getParentItem().getKey());//车型key
						startActivityForResult(intent, 400);								
					}					
				}
				else if( curCellValue.cellType==CellType.CarZone)
				{
				    // The city picker takes no input, and its result replaces the zone value as
				    // is.
				    Intent intent = new Intent(ReleaseNewCarFromMyCompanyActivity.this, CitySelectedActivity.class);
                    startActivityForResult(intent, 500);
				}
				else if( curCellValue.cellType==CellType.CarLocation)
				{
				    // Uses the same textDialog form as the generic editor at the end, with up to 3
				    // lines and maxLength -1. An empty entry resets the value to null, so the row
				    // is not posted.
				    DialogTools.textDialog(ReleaseNewCarFromMyCompanyActivity.this,
	                        -1, 
	                        "车辆所在地", 
	                        (curCellValue.cellValue!=null)?curCellValue.cellValue.toString():"", 
	                        3, -1, 
	                        new OnFinishListener() {
	                            
                                @Override
                                public void onFinish(View v, String edit) {
                                    if(TextUtils.isEmpty(edit))
                                    {
                                        curCellValue.cellValue = null;
                                    }
                                    else
                                    {
                                        curCellValue.cellValue = edit;
                                    }

                                    listAdpter.notifyDataSetChanged();
                                }
	                    });
				}
				else if(curCellValue.cellType==CellType.CarProcedures)
				{
					// The offered choices depend on whether the source's area passes
					// AreaType.isInter. Each preset stores the localized text of its label, and
					// that text is what gets posted.
					CellValue cellValue = getCellListItem(CellType.CarSource);

					ListDialog builder=DialogTools.listDialog(ReleaseNewCarFromMyCompanyActivity.this,R.string.releasenewcar_carprocedures_title);
					if(AreaType.isInter(((BeanCarSourceItem)cellValue.cellValue).getSupplyTypeArea()))
                    {
					    builder.addItem(R.string.releasenewcar_carprocedures_followcar, new OnClickListener() {					
					        @Override
					        public void onClick(View v) 
					        {
					            curCellValue.cellValue = getResources().getString(R.string.releasenewcar_carprocedures_followcar);
					            listAdpter.notifyDataSetChanged();
					        }
					    });	
					    builder.addItem(R.string.releasenewcar_carprocedures_threedays, new OnClickListener() {
					        @Override
					        public void onClick(View v) 
					        {
					            curCellValue.cellValue = getResources().getString(R.string.releasenewcar_carprocedures_threedays);
					            listAdpter.notifyDataSetChanged();
					        }
					    });  
					    builder.addItem(R.string.releasenewcar_carprocedures_oneweek, new OnClickListener() {
					        @Override
					        public void onClick(View v) 
					        {
					            curCellValue.cellValue = getResources().getString(R.string.releasenewcar_carprocedures_oneweek);
					            listAdpter.notifyDataSetChanged();
					        }
					    });  
					    builder.addItem(R.string.releasenewcar_carprocedures_fifteendays, new OnClickListener() {
					        @Override
					        public void onClick(View v) 
					        {
					            curCellValue.cellValue = getResources().getString(R.string.releasenewcar_carprocedures_fifteendays);
					            listAdpter.notifyDataSetChanged();
					        }
					    });  
					    builder.addItem(R.string.releasenewcar_carprocedures_fifteentothirtydays, new OnClickListener() {
					        @Override
					        public void onClick(View v) 
					        {
					            curCellValue.cellValue = getResources().getString(R.string.releasenewcar_carprocedures_fifteentothirtydays);
					            listAdpter.notifyDataSetChanged();
					        }
					    });  
					    builder.addItem(R.string.releasenewcar_carprocedures_customtitle,  new OnClickListener() {
					        @Override
					        public void onClick(View v) 
					        {
					            //自定义
					            DialogTools.textDialog(ReleaseNewCarFromMyCompanyActivity.this,-1,R.string.releasenewcar_carprocedures_customtitle,null,new OnFinishListener(){
					                // The custom text is stored as typed, without the
					                // empty-to-null step the other editors use. An empty entry is
					                // therefore kept and posted as an empty string, which passes
					                // the save check because procedures are exempt.
					                public void onFinish(View v,String value)
					                {
					                    curCellValue.cellValue = value;
					                    listAdpter.notifyDataSetChanged();
					                }
					            });
					        }
					    });
                    }
					else
					{
	                    builder.addItem(R.string.releasenewcar_carprocedures_guandantitle, new OnClickListener() {					
	                        @Override
	                        public void onClick(View v) 
	                        {
	                            curCellValue.cellValue = getResources().getString(R.string.releasenewcar_carprocedures_guandantitle);
	                            listAdpter.notifyDataSetChanged();
	                        }
	                    });	
	                    builder.addItem(R.string.releasenewcar_carprocedures_shangjiantitle, new OnClickListener() {
	                        @Override
	                        public void onClick(View v) 
	                        {
	                            curCellValue.cellValue = getResources().getString(R.string.releasenewcar_carprocedures_shangjiantitle);
	                            listAdpter.notifyDataSetChanged();
	                        }
	                    });  
	                    builder.addItem(R.string.releasenewcar_carprocedures_shouxuqiquantitle, new OnClickListener() {
	                        @Override
	                        public void onClick(View v) 
	                        {
	                            curCellValue.cellValue = getResources().getString(R.string.releasenewcar_carprocedures_shouxuqiquantitle);
	                            listAdpter.notifyDataSetChanged();
	                        }
	                    });  
	                    builder.addItem(R.string.releasenewcar_carprocedures_customtitle,  new OnClickListener() {
	                        @Override
	                        public void onClick(View v) 
	                        {
	                            //自定义
	                            DialogTools.textDialog(ReleaseNewCarFromMyCompanyActivity.this,-1,R.string.releasenewcar_carprocedures_customtitle,null,new OnFinishListener(){
	                                public void onFinish(View v,String value)
	                                {
	                                    curCellValue.cellValue = value;
	                                    listAdpter.notifyDataSetChanged();
	                                }
	                            });
	                        }
	                    });
					}
					
				    // Shown only after every item is added for the chosen area.
				    builder.show();
				}
				else if(curCellValue.cellType==CellType.CarPhoto)
				{
				    Intent intent = new Intent(ReleaseNewCarFromMyCompanyActivity.this, CarPhotoActivity.class);
				    // The brand is guaranteed by the earlier check. The photo screen gets the
				    // model's level-three key and the current list to edit, and it returns the
				    // whole new list.
				    intent.putExtra("Key_AutoType3Key", ((DBCarTypeOfCommon)getCellListItem(CellType.CarBrand).cellValue).getParentItem().getKey());//车型key
                    intent.putExtra("formTitleKey", getResources().getString(R.string.selectauto_img_title));
                    if (curCellValue.cellValue!=null)
                    {
                        intent.putStringArrayListExtra("imageListKey", (ArrayList<String>) curCellValue.cellValue);
                    }
                    startActivityForResult(intent, 600);
				}
                else if(curCellValue.cellType==CellType.CarPrice
                        &&!TextUtils.isEmpty(((DBCarTypeOfCommon) getCellListItem(CellType.CarBrand).cellValue).getKey())
                        &&AreaType.isInter(((BeanCarSourceItem)getCellListItem(CellType.CarSource).cellValue).getSupplyTypeArea()))
                {
                    //有车型的国内车源，在价格类型编辑页面输入价格
                    if(operType!=OPERTYPY_ADD//新增车源直接可以添加价格
                            &&!user.isCanOper("", ""))
                    {
                        // Reached for a price row when the model has a key and the source is
                        // domestic. Adding a car goes straight to PriceTypeEditActivity; editing
                        // one needs user.isCanOper, otherwise a permission dialog shows. Other
                        // price rows fall through to the plain editor at the end.
                        DialogTools.purviewDialog(mContext,R.string.purviewdialog_title,R.string.purviewdialog_msg);
                    }
                    else
                    {
                        Intent intent = new Intent(ReleaseNewCarFromMyCompanyActivity.this, PriceTypeEditActivity.class);
                        startActivityForResult(intent, 700);                     
                    }
                }
                else if(curCellValue.cellType==CellType.CarMemo
                           ||curCellValue.cellType==CellType.CarSetting )
			    {
                    // Memo and configuration share one editor screen, told apart by their titles
                    // and by request codes 800 and 900. Each passes the current text, or an empty
                    // string, and reads carMemoContent back.
                    Intent intent = new Intent(ReleaseNewCarFromMyCompanyActivity.this, ReleaseNewCarDetailsEditActivity.class);
                    if(curCellValue.cellType==CellType.CarMemo)
                    {
                        if((curCellValue.cellValue)!=null)
                        {
                            intent.putExtra("formTitle", "详细描述");
                            intent.putExtra("carMemoContent",curCellValue.cellValue.toString());
                            startActivityForResult(intent, 800);
                        }
                        else
                        {
                            intent.putExtra("formTitle", "详细描述");
                            intent.putExtra("carMemoContent","");
                            startActivityForResult(intent, 800);                        
                        }
                    }
                    else if (curCellValue.cellType==CellType.CarSetting)
                    {
                        if((curCellValue.cellValue)!=null)
                        {
                            intent.putExtra("formTitle", "车辆配置");
                            intent.putExtra("carMemoContent",curCellValue.cellValue.toString());
                            startActivityForResult(intent, 900);
                        }
                        else
                        {
                            intent.putExtra("formTitle", "车辆配置");
                            intent.putExtra("carMemoContent","");
                            startActivityForResult(intent, 900);                        
                        }
                    }
                }
			    else if(curCellValue.cellType==CellType.CarVIM)
			    {
			        // Taps do nothing when clickable is false. The brand is guaranteed by the
			        // check above, so the model's level-three key can be read.
			        if (curCellValue.clickable) 
			        {
                        Intent intent = new Intent(ReleaseNewCarFromMyCompanyActivity.this, ReleaseNewCarVIMActivity.class);
			        
    			        DBCarTypeOfCommon cellValue = (DBCarTypeOfCommon) getCellListItem(CellType.CarBrand).cellValue; // 只有选择完毕车型 可以点击。
    			        
    			        if (mCarInfo!=null) 
    			        {
                            // Key_IsUpdate 2 marks editing a saved car and also sends its key. New
                            // cars use 1. vimImageList is passed as is and may be null, and a car
                            // without a VIN opens the editor empty.
                            intent.putExtra("Key_IsUpdate", 2);
                            intent.putExtra("Key_AutoKey", mCarInfo.getKey());
                            
                            intent.putExtra("Key_FormTitle", "车架号");
                            intent.putExtra("Key_AutoType3Key", cellValue.getParentItem().getKey().toString());
                            intent.putExtra("Key_CarVIMContent", curCellValue.cellValue!=null?curCellValue.cellValue.toString():"");
                            intent.putStringArrayListExtra("imageListKey", (ArrayList<String>) vimImageList);   
                                
                            startActivityForResult(intent, 1000);                     
    			        }
    			        else if (curCellValue.cellValue != null) 
    			        {
                            intent.putExtra("Key_IsUpdate", 1);
                            intent.putExtra("Key_AutoType3Key", cellValue.getParentItem().getKey().toString());//车型key
                            
                            intent.putExtra("Key_FormTitle", "车架号");
                            intent.putExtra("Key_CarVIMContent", curCellValue.cellValue.toString());
                            intent.putStringArrayListExtra("imageListKey", (ArrayList<String>) vimImageList);   
                            
                            startActivityForResult(intent, 1000);                    
    			        }
    			        else
    			        {
                            intent.putExtra("Key_IsUpdate", 1);
                            intent.putExtra("Key_AutoType3Key", cellValue.getParentItem().getKey().toString());//车型key
                            intent.putExtra("Key_FormTitle", "车架号");
                            intent.putExtra("Key_CarVIMContent", "");
                            intent.putStringArrayListExtra("imageListKey", (ArrayList<String>) vimImageList);   
                            
                            startActivityForResult(intent, 1000);                       
    			        }
			        }
			    }
                else 
                {
                    // Remaining rows, such as CarSettingPrice, CarArrivalTime and price rows not
                    // routed above, are edited in a plain text dialog with up to 3 lines and
                    // maxLength -1. Editing the price of an existing car requires user.isCanOper.
                    if(curCellValue.cellType==CellType.CarPrice)//更新车辆提交的字段 ，此处来检查权限
                    {
                        if(!user.isCanOper("", "")&&(operType==OPERTYPY_UPDATE))
                        {
                            //无权限
                            DialogTools.purviewDialog(mContext,R.string.purviewdialog_title,R.string.purviewdialog_msg);
                            return;
                        }
                    }
                   
                    int maxLine=3, maxLength=-1;
                    String content=null;
                    // Every row that reaches this branch has an editTitle set by createCellList or
                    // resetVisibleCellList.
                    String title = (String)getText(curCellValue.editTitle);
                    if(curCellValue.cellValue!=null)
                    {
                        // A price row opens with just its number. Example: a stored type 2 with
                        // priceRel 1.5 opens with "1.5", and saving replaces the type as set
                        // below.
                        if (curCellValue.cellType==CellType.CarPrice) 
                        {
                            BeanPriceTypeItem mPriceType = (BeanPriceTypeItem) curCellValue.cellValue;
                            content=String.valueOf(mPriceType.getPriceRel());
                            
                        }
                        else
                            content=curCellValue.cellValue.toString();                                
                    }
                    
                    DialogTools.textDialog(ReleaseNewCarFromMyCompanyActivity.this,-1,title,content,maxLine,maxLength,new OnFinishListener() 
                    {
                        
                        @Override
                        public void onFinish(View v, String edit) {
                            // Clearing the text sets the value to null, so a required row fails
                            // the save check again.
                            if(TextUtils.isEmpty(edit))
                            {
                                curCellValue.cellValue = null;
                            }
                            else
                            {
                                if (curCellValue.cellType==CellType.CarPrice) 
                                {
                                    BeanPriceTypeItem mPriceType = new BeanPriceTypeItem();
                                    // A typed price is always stored as price type 4 with the
                                    // number as priceRel. Text that is not a number shows an
                                    // alert and leaves the cell as it was.
                                    mPriceType.setPriceType(4); //面议
                                    try {
                                        mPriceType.setPriceRel(Double.valueOf(edit));//精确数值
                                    } catch (NumberFormatException e) {
                                        DialogTools.alertDialog(ReleaseNewCarFromMyCompanyActivity.this, R.string.alert_exception_numberformat);
                                        return;
                                    }
                                    
                                    curCellValue.cellValue = mPriceType;   
                                }
                                else
                                    curCellValue.cellValue = edit;
                            }

                            listAdpter.notifyDataSetChanged();
                        }
                    });
                }
			}
		}
	};
	/**
	 * Image paths or URLs for the VIN row, kept outside its CellValue; null when there are none.
	 * It is filled from the saved car, from the VIN editor's result and from saved instance state.
	 * postFormData sends it under the VIN row's postKey2.
	 */
	private ArrayList<String> vimImageList;
    /**
     * Binds cellList rows to four layouts: memo detail, photo strip, group header and title-value.
     */
    private PinnedSectionListView.PinnedSectionListAdapter listAdpter=new PinnedSectionListView.PinnedSectionListAdapter() 
    {
        @Override
        public int getViewTypeCount() {
            return 4;
        }
        @Override
        public int getItemViewType(int position) {
            // Example: a CarPhoto row is type 2, so it is only recycled into another photo layout,
            // never into a title-value row whose child views differ.
            return (cellList.get(position).cellType == CellType.CarMemo)?3 //CarMemo格子类型
                    :((cellList.get(position).cellType == CellType.CarPhoto)?2 //CarPhoto格子类型
                    :((cellList.get(position).cellType == CellType.Group)?1 //Group组分组用的格子类型
                    :0));//默认格子类型          
        }  
        @Override
        public int getCount()
        {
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

        @SuppressWarnings("unchecked")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) 
        {
			 // When convertView is given, it already has this row's layout, because
			 // getItemViewType keeps the types apart.
			 CellValue cellValue=cellList.get(position);
			 if (convertView == null) 
			 {
				 if (cellList.get(position).cellType == CellType.CarMemo) 
				 {
					 convertView = mInflater.inflate(R.layout.layout_cell_titledetail,null);
				 } 
				 else if (cellValue.cellType == CellType.CarPhoto) 
				 {
				     convertView = mInflater.inflate(R.layout.layout_cell_titleimages,null);
				 }
                 else if ( cellValue.cellType == CellType.Group)
                 {
                     convertView = mInflater.inflate(R.layout.layout_cell_group,null);
                 }
				 else 
				 {
					 convertView = mInflater.inflate(R.layout.layout_cell_titlevalue,null);
				 }
			 }
	        
	        TextView textViewTitle = (TextView) convertView.findViewById(R.id.textViewTitle);
	        // Group rows have no title id and show an empty title.
	        if(cellValue.cellTitle==0)
	        {
	        	textViewTitle.setText("");
	        }
	        else
	        {
	        	textViewTitle.setText(cellValue.cellTitle);
	        }
        
	        if(cellList.get(position).cellType == CellType.CarMemo)
	        {
	        	TextView textViewDetails = (TextView) convertView.findViewById(R.id.textViewDetails);
                if(cellValue.cellValue==null)
	        	{
                	textViewDetails.setText(""); 
	        	}
	        	else
	        	{
                	textViewDetails.setText(cellValue.cellValue.toString()); 
	        	}


		    }
	        else if(cellValue.cellType == CellType.CarPhoto)
	        {
	            // At most four thumbnails are drawn; extra images are kept but not shown here. All
	            // four views start hidden, so a recycled view does not keep old images.
	            ImageView imageView1 = (ImageView) convertView.findViewById(R.id.imageView1);
                ImageView imageView2 = (ImageView) convertView.findViewById(R.id.imageView2);
                ImageView imageView3 = (ImageView) convertView.findViewById(R.id.imageView3);
                ImageView imageView4 = (ImageView) convertView.findViewById(R.id.imageView4);

                imageView1.setVisibility(View.GONE);
                imageView2.setVisibility(View.GONE);
                imageView3.setVisibility(View.GONE);
                imageView4.setVisibility(View.GONE);
	            if(cellValue.cellValue!=null)
                {
                    List<String> imageList=(List<String>) cellValue.cellValue;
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

	        else if ( cellValue.cellType == CellType.Group)
	        {
	            //分组格子只显示标题
	        }
	        else
	        {
	            
	        
	            TextView textViewDetails = (TextView) convertView.findViewById(R.id.textViewDetails);
                TextView textViewTip = (TextView) convertView.findViewById(R.id.textViewState);
                // The tip and arrow are hidden on every bind, because a recycled view may still
                // show them from a price row.
                textViewTip.setVisibility(View.GONE);
                ImageView imageViewArrow = (ImageView) convertView.findViewById(R.id.imageView);
                imageViewArrow.setVisibility(View.GONE);
                
    	        if(cellValue.cellType == CellType.CarSource)
    	        {
                    if(cellValue.cellValue==null)
    	        	{
                    	textViewDetails.setText("");
    	        	}
    	        	else
    	        	{
                    	textViewDetails.setText(((BeanCarSourceItem)cellValue.cellValue).getCnName());

    	        	}
    		    }
    	        else if(cellValue.cellType == CellType.CarType)
    	        {
                    if(cellValue.cellValue==null)
                    {
                    	textViewDetails.setText("");            
                    }
                    else
                    {
                        // Example: value 0 shows the in-stock label; 1 or any other number shows
                        // the futures label.
                        if(Integer.valueOf(cellValue.cellValue.toString())==0)
                        {
                        	textViewDetails.setText(R.string.releasenewcar_cartype_xianchetitle);
                        }
                        else
                        {
                        	textViewDetails.setText(R.string.releasenewcar_cartype_qihuotitle);
                        }
                    }
    		    }
                else if(cellValue.cellType == CellType.CarArrivalTime)
                {
                    if(cellValue.cellValue==null)
                    {
                        textViewDetails.setText("");          
                    }
                    else
                    {
                    	textViewDetails.setText(cellValue.cellValue.toString());
                    }
                }
                else if(cellValue.cellType == CellType.CarPrice)
                {
                    // Every price row shows the unit tip in red; type 1 swaps in the
                    // discount-points unit.
                    textViewTip.setText(R.string.releasenewcar_price_unit);
                    textViewTip.setVisibility(View.VISIBLE);
                    textViewTip.setTextColor(getResources().getColor(R.color.red));
                    if(cellValue.cellValue==null)
                    {
                        textViewDetails.setText("");          
                    }
                    else
                    {

                        BeanPriceTypeItem mPriceType = (BeanPriceTypeItem) cellValue.cellValue;
                        // Example: type 3 with priceRel 2.0 is shown through price_up_text
                        // formatted with 2.0. Types 1 and 2 use price_down_text. Any other type,
                        // such as 4 from the manual editor, shows the bare number.
                        switch (mPriceType.getPriceType()) {
                            case 1://优惠点数
                                textViewDetails.setText(String.format(getResources().getString(R.string.price_down_text),mPriceType.getPriceRel()));
                                textViewTip.setText(R.string.releasenewcar_price_youhuidianshu_unit);
                                break;
                            case 2://降
                                textViewDetails.setText(String.format(getResources().getString(R.string.price_down_text),mPriceType.getPriceRel()));
                                break;
                            case 3://升
                                textViewDetails.setText(String.format(getResources().getString(R.string.price_up_text),mPriceType.getPriceRel()));
                                break;
                            default:
                                textViewDetails.setText(String.valueOf(mPriceType.getPriceRel()));
                                break;
                        }
                        
                    }
                }
                else if(cellValue.cellType == CellType.CarBrand)
                {
                    if(cellValue.cellValue==null)
                    {
                        textViewDetails.setText("");          
                    }
                    else if(!TextUtils.isEmpty(((DBCarTypeOfCommon)cellValue.cellValue).getKey())//没有车型就不考虑了。
                            &&getCellListItem(CellType.CarSource).cellValue !=null 
                            && AreaType.isInter(((BeanCarSourceItem)getCellListItem(CellType.CarSource).cellValue).getSupplyTypeArea()))//国内供应
                    {
                        // For a model with a key under a domestic source, a non-zero price adds a
                        // second line with the guide price; a price of 0 shows only the name.
                        if(((DBCarTypeOfCommon)cellValue.cellValue).getPrice()==0) //无参考价
                            textViewDetails.setText(((DBCarTypeOfCommon)cellValue.cellValue).getCnName());
                        else
                            textViewDetails.setText(((DBCarTypeOfCommon)cellValue.cellValue).getCnName()+
                            "\n"+String.format(getResources().getString(R.string.price_zhidao_text), ((DBCarTypeOfCommon)cellValue.cellValue).getPrice()));
                    }
                    else
                    {
                        textViewDetails.setText(((DBCarTypeOfCommon)cellValue.cellValue).getCnName());
                    }
                }
                else if(cellValue.cellType == CellType.CarZone)
                {
                    if(cellValue.cellValue==null)
                    {
                        textViewDetails.setText("");          
                    }
                    else
                    {
                        BeanCityCodeItem cityCode=(BeanCityCodeItem) cellValue.cellValue;
                        String cityKey=cityCode.getKey();

                        // Example: key "7001" (length 4, characters 1 and 2 are "00") shows the
                        // parent's name when a parent exists, while "7010" shows its own name.
                        // Keys of two characters or fewer show their own name.
                        if(cityKey.length()>2&&cityKey.substring(cityKey.length()-3,cityKey.length()-1).equalsIgnoreCase("00")
                                &&cityCode.getParentItem()!=null)
                        {
                            textViewDetails.setText(cityCode.getParentItem().getCnName());
                        }
                        else
                            textViewDetails.setText(cityCode.getCnName());  
                    }
                }
                else if(cellValue.cellType == CellType.CarLocation)
                {
                    if (cellValue.cellValue != null) {
                        textViewDetails.setText(cellValue.cellValue.toString());
                    }
                    else {
                        textViewDetails.setText("");
                    }
                }
                else
    	        {
    	        	if(cellValue.cellValue==null)
    	        	{
                    	textViewDetails.setText("");          
    	        	}
    	        	else
    	        	{
                    	textViewDetails.setText(cellValue.cellValue.toString());
    	        	}
    	        }  
	        }

	        if(cellValue.isVisible==true)
	        {
	        	convertView.setVisibility(View.VISIBLE);
	        }
	        else
	        {
	        	convertView.setVisibility(View.GONE);
	        }
        return convertView;
        }
        
    };


    
    /**
     * Ignores anything but RESULT_OK, so a cancelled picker leaves the row as it was. Source and
     * brand results go through resetCellListValue, which clears later rows and recomputes
     * visibility; the rest only store the value and redraw.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) 
    {
    	super.onActivityResult(requestCode, resultCode, data);
    	if(requestCode==100)
    	{
    		if(resultCode==Activity.RESULT_OK)
    		{
    		    CellValue cellValue = getCellListItem(CellType.CarSource);
				BeanCarSourceItem carSource = (BeanCarSourceItem) data.getExtras().getSerializable("resultKey");
        	    cellValue.cellValue=carSource;
        	    // Example: a source with futures 0 clears from CarBrand on and keeps CarType; any
        	    // other futures value clears CarType too.
        	    resetCellListValue(CellType.CarSource);
    		}
    	}
    	else if(requestCode==200)
    	{
    		if(resultCode==Activity.RESULT_OK)
    		{
                CellValue cellValue = getCellListItem(CellType.CarBrand);
				DBCarTypeOfCommon carType = (DBCarTypeOfCommon) data.getExtras().getSerializable("resultKey");
        	    cellValue.cellValue=carType;
        	    // Clears the colors, prices and all later rows, and checks the guide price row
        	    // against the new model's label.
        	    resetCellListValue(CellType.CarBrand);
    		}
    	}
    	else if(requestCode==300)
    	{
    		if(resultCode==Activity.RESULT_OK)
    		{
                CellValue cellValue = getCellListItem(CellType.CarColor);
        	    cellValue.cellValue=data.getStringExtra("resultKey");//颜色的描述
        	    listAdpter.notifyDataSetChanged();
    		}
    	}	
    	else if(requestCode==400)
    	{
    		if(resultCode==Activity.RESULT_OK)
    		{
                CellValue cellValue = getCellListItem(CellType.CarInteriorColor);
        	    cellValue.cellValue=data.getStringExtra("resultKey");//颜色的描述
        	    listAdpter.notifyDataSetChanged();
    		}
    	}
		else if(requestCode==500)
		{
			if(resultCode==Activity.RESULT_OK)
			{
				CellValue cellValue = getCellListItem(CellType.CarZone);
				cellValue.cellValue = data.getSerializableExtra("resultKey");
				listAdpter.notifyDataSetChanged();
			}
		}		
    	else if(requestCode==600)
    	{
			if(resultCode==Activity.RESULT_OK)
			{
				CellValue cellValue = getCellListItem(CellType.CarPhoto);
				// The photo screen returns the whole list, which replaces the old one.
				cellValue.cellValue = data.getStringArrayListExtra("resultKey");
				listAdpter.notifyDataSetChanged();
			}    	    
    	}
        else if(requestCode==700)
        {
            if(resultCode==Activity.RESULT_OK)
            {
                CellValue cellValue = getCellListItem(CellType.CarPrice);
                cellValue.cellValue = data.getSerializableExtra("Key_ResultPriceType");
                listAdpter.notifyDataSetChanged();
            }
        }
        else if(requestCode==800)
        {
            if(resultCode==Activity.RESULT_OK)
			{
				CellValue cellValue = getCellListItem(CellType.CarMemo);
				cellValue.cellValue = data.getStringExtra("carMemoContent");
				listAdpter.notifyDataSetChanged();
			}
        }
        else if(requestCode==900)
        {
            if(resultCode==Activity.RESULT_OK)
            {
                CellValue cellValue = getCellListItem(CellType.CarSetting);
                cellValue.cellValue = data.getStringExtra("carMemoContent");
                listAdpter.notifyDataSetChanged();
            }
        }
        else if(requestCode==1000)
        {
            if(resultCode==Activity.RESULT_OK)
            {
                CellValue cellValue = getCellListItem(CellType.CarVIM);
                // Both the VIN text and its image list are replaced. If the result lacks the image
                // extra, the list becomes null and no images are posted.
                cellValue.cellValue = data.getStringExtra("Key_CarVIMContent");
                Log.e("", "value="+data.getStringExtra("Key_CarVIMContent"));
                Log.e("", "value==="+cellValue.cellValue);
                vimImageList = data.getStringArrayListExtra("imageListKey");
                listAdpter.notifyDataSetChanged();
            }
        }
    }



    /**
     * Clearing variant, used when a picker result changes the source or brand.
     */
    private void resetCellListValue(CellType cellType)
    {
    	resetCellListValue(cellType,true);
    }
    /**
     * Recomputes visibility from the source and car type, then optionally clears every row value
     * from cellIndex to the end of cellListSource, then rebuilds cellList and redraws. Start
     * indexes follow the list in createCellList: 3 (CarBrand) for an in-stock source or a type
     * change, 2 (CarType) for a futures source, 4 (CarColor) for a brand change. vimImageList is
     * not a row and is not cleared here. A source must already be chosen.
     */
    private void resetCellListValue(CellType cellType,boolean isClear)
    {
    	//根据资源类型或车型重新设置格子及选择结果
    	int cellIndex=1;
    	if(cellType==CellType.CarSource)
    	{
    		CellValue cellValue = getCellListItem(CellType.CarSource);
			BeanCarSourceItem carSource = (BeanCarSourceItem) cellValue.cellValue;
    		CellValue cellTypeValue = getCellListItem(CellType.CarType);
    		if(carSource.getFutures()==0)//现车
    		{
    			cellIndex=1+1+1;
    		}
    		else//期货
    		{
    			cellIndex=1+1;
    		}
			// A new source is laid out as in stock (futures 0), whatever the CarType row holds.
			resetVisibleCellList(carSource.getSupplyTypeArea(),0);//默认现车
    	}
    	else if(cellType==CellType.CarType)
    	{
    		CellValue cellValue = getCellListItem(CellType.CarSource);
			BeanCarSourceItem carSource = (BeanCarSourceItem) cellValue.cellValue;
    		CellValue cellTypeValue = getCellListItem(CellType.CarType);
			// A null car type counts as 0, in stock. Integer.valueOf(toString()) accepts the
			// Integer set by showCarTypeDialog as well as any stored value whose text is an
			// integer.
			resetVisibleCellList(carSource.getSupplyTypeArea(), (cellTypeValue.cellValue!=null)?Integer.valueOf(cellTypeValue.cellValue.toString()):0);
    		cellIndex=1+1+1;
    	}
    	else if(cellType==CellType.CarBrand)
    	{
            CellValue cellValue = getCellListItem(CellType.CarSource);
			BeanCarSourceItem carSource = (BeanCarSourceItem) cellValue.cellValue;
    		CellValue cellTypeValue = getCellListItem(CellType.CarType);
			resetVisibleCellList(carSource.getSupplyTypeArea(), (cellTypeValue.cellValue!=null)?Integer.valueOf(cellTypeValue.cellValue.toString()):0);
    		cellIndex=1+1+1+1;
    	}

    	// Example: after a brand change cellIndex is 4, so indexes 4 to 17 (CarColor through
    	// CarMemo) are set to null, including the section headers, which hold no value.
    	if(isClear==true)
    	{
    		//以cellIndex为界，后面的Cell值赋空
    		for(int i=cellIndex;i<cellListSource.size();i++)
    		{
    			cellListSource.get(i).cellValue=null;
    		}
    	}
    	
    	createVisibleCellList();//重新初始化cellList
    	listAdpter.notifyDataSetChanged();
    }	
    /**
     * Stores 0 or 1 and recomputes visibility without clearing rows. Brand, colors and price
     * survive a switch; the only exceptions are the arrival time or procedures value, which
     * resetVisibleCellList clears itself.
     */
    private void showCarTypeDialog(final CellValue cellValue)
    {
        ListDialog builder=DialogTools.listDialog(ReleaseNewCarFromMyCompanyActivity.this,R.string.releasenewcar_cartype_title);
        builder.addItem(R.string.releasenewcar_cartype_xianchetitle, new OnClickListener() {					
			@Override
			public void onClick(View v) 
			{
	        	cellValue.cellValue=0;//现车
	        	resetCellListValue(CellType.CarType,false);
			}
        });	
        builder.addItem(R.string.releasenewcar_cartype_qihuotitle, new OnClickListener() {
			@Override
			public void onClick(View v) 
			{
	        	cellValue.cellValue=1;//期货
	        	resetCellListValue(CellType.CarType,false);
			}
        });
        builder.show();
    }
    /**
     * Saves only the row values, keyed by type name, plus the VIN images. Visibility and titles
     * are rebuilt on restore. Each value must be Serializable for the cast.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) 
    {
    	super.onSaveInstanceState(outState);
    	outState.putSerializable("CarSource", (Serializable) getCellListItem(CellType.CarSource).cellValue);
    	outState.putSerializable("CarType", (Serializable) getCellListItem(CellType.CarType).cellValue);
    	outState.putSerializable("CarBrand", (Serializable) getCellListItem(CellType.CarBrand).cellValue);
        outState.putSerializable("CarZone", (Serializable) getCellListItem(CellType.CarZone).cellValue);
        outState.putSerializable("CarLocation", (Serializable) getCellListItem(CellType.CarLocation).cellValue);
    	outState.putSerializable("CarColor", (Serializable) getCellListItem(CellType.CarColor).cellValue);
    	outState.putSerializable("CarInteriorColor", (Serializable) getCellListItem(CellType.CarInteriorColor).cellValue);
        outState.putSerializable("CarPrice", (Serializable) getCellListItem(CellType.CarPrice).cellValue);
        outState.putSerializable("CarVIM", (Serializable) getCellListItem(CellType.CarVIM).cellValue);
        outState.putSerializable("CarSetting", (Serializable) getCellListItem(CellType.CarSetting).cellValue);
        outState.putSerializable("CarProcedures", (Serializable) getCellListItem(CellType.CarProcedures).cellValue);
        outState.putSerializable("CarArrivalTime", (Serializable) getCellListItem(CellType.CarArrivalTime).cellValue);
        outState.putSerializable("CarPhoto", (Serializable) getCellListItem(CellType.CarPhoto).cellValue);
        outState.putSerializable("CarMemo", (Serializable) getCellListItem(CellType.CarMemo).cellValue);
        outState.putSerializable("CarSettingPrice", (Serializable) getCellListItem(CellType.CarSettingPrice).cellValue);
        outState.putStringArrayList("CarVIMImages", vimImageList);
    }
    /**
     * Runs after onCreate has rebuilt the rows from the intent, and overwrites each row value with
     * the saved one. Visibility is recomputed only when a source was saved; otherwise the rows
     * keep the layout from onCreate.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) 
    {
    	super.onRestoreInstanceState(savedInstanceState);
		CellValue cellValue = getCellListItem(CellType.CarSource);
		cellValue.cellValue=savedInstanceState.getSerializable("CarSource");
		cellValue = getCellListItem(CellType.CarType);
		cellValue.cellValue=savedInstanceState.getSerializable("CarType");
		cellValue = getCellListItem(CellType.CarBrand);
		cellValue.cellValue=savedInstanceState.getSerializable("CarBrand");
        cellValue = getCellListItem(CellType.CarZone);
        cellValue.cellValue=savedInstanceState.getSerializable("CarZone");
        cellValue = getCellListItem(CellType.CarLocation);
        cellValue.cellValue=savedInstanceState.getSerializable("CarLocation");
        cellValue = getCellListItem(CellType.CarColor);
		cellValue.cellValue=savedInstanceState.getSerializable("CarColor");
		cellValue = getCellListItem(CellType.CarInteriorColor);
		cellValue.cellValue=savedInstanceState.getSerializable("CarInteriorColor");
        cellValue = getCellListItem(CellType.CarPrice);
        cellValue.cellValue=savedInstanceState.getSerializable("CarPrice");
        cellValue = getCellListItem(CellType.CarVIM);
		cellValue.cellValue=savedInstanceState.getSerializable("CarVIM");
		cellValue = getCellListItem(CellType.CarSetting);
		cellValue.cellValue=savedInstanceState.getSerializable("CarSetting");
        cellValue = getCellListItem(CellType.CarProcedures);
        cellValue.cellValue=savedInstanceState.getSerializable("CarProcedures");
        cellValue = getCellListItem(CellType.CarArrivalTime);
		cellValue.cellValue=savedInstanceState.getSerializable("CarArrivalTime");
        cellValue = getCellListItem(CellType.CarPhoto);
        cellValue.cellValue=savedInstanceState.getSerializable("CarPhoto");
        cellValue = getCellListItem(CellType.CarMemo);
		cellValue.cellValue=savedInstanceState.getSerializable("CarMemo");
        cellValue = getCellListItem(CellType.CarSettingPrice);
        cellValue.cellValue=savedInstanceState.getSerializable("CarSettingPrice");
        vimImageList = savedInstanceState.getStringArrayList("CarVIMImages");
		
		BeanCarSourceItem carSource = (BeanCarSourceItem) getCellListItem(CellType.CarSource).cellValue;
		if(carSource!=null)
        {
            cellValue = getCellListItem(CellType.CarType);
            
            // Same default of 0 for a missing car type as in resetCellListValue.
            int futures=(cellValue.cellValue!=null)?Integer.valueOf(cellValue.cellValue.toString()):0;
            resetVisibleCellList(carSource.getSupplyTypeArea(), futures);
            createVisibleCellList();//重新初始化cellList
            listAdpter.notifyDataSetChanged();
        }
    }
    public static String encodeBase64File(String path) throws Exception {
        //path:
        //file:file://
        //http:/image
        if(!path.substring(0, 4).equalsIgnoreCase("http"))
        {     
            //去掉那个file://
            path=path.replaceFirst("file://", "");
            
            File file  = new File(path);
            FileInputStream inputFile = new FileInputStream(file);
            byte[] buffer = new byte[(int)file.length()];
            inputFile.read(buffer);
            inputFile.close();
            
            path = Base64.encodeToString(buffer, Base64.DEFAULT);
        }
        
        return path;
    }    
}
