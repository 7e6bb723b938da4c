/*
 * Shows a vehicle form for the company garage as a pinned-section list of cells, either blank (add
 * mode) or pre-filled from a BeanCarInfoDetails intent extra (update mode). createCellList builds
 * cellListSource with every possible cell, including hidden ones and group headers.
 * resetVisibleCellList switches cells on or off and changes their labels based on the supply area
 * and the futures value, and createVisibleCellList then copies the visible cells into cellList,
 * which the adapter and the click listener index by position. Clicks open dialogs or child
 * activities, and onActivityResult writes each result back by request code, clearing later cells
 * when the source or brand changes. Saving validates the required cells, builds a JSON-streamed
 * request with base64 images and posts it; the HTTP listener then hands control back to the UI
 * thread in refreshHttpData.
 */
package com.briririx.takeauto.app.companystorage;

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
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fendatra.midlibrary.http.HttpJsonDomain;
import cn.fendatra.midlibrary.http.HttpJsonDomainListener;
import cn.fendatra.midlibrary.widget.SwitchButton;
import cn.fendatra.midlibrary.widget.listview.PinnedSectionListView;

import com.briririx.takeauto.R;
import com.briririx.takeauto.app.common.CarPhotoActivity;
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

import org.json.JSONArray;

/**
 * @Description:公司车库车辆信息的查看和填写表单
 */

public class CopyToAutoShowActivity extends BaseFormActivity {

    /**
     * Value of operType when no car item extra is supplied; together with user.isCanOper it
     * decides whether the price cells can be edited.
     */
    public static final int OPERTYPY_ADD = 1;
    /**
     * Value of operType when a car item extra is supplied; in this mode, editing the price
     * requires the user.isCanOper permission check.
     */
    public static final int OPERTYPY_UPDATE = 2;//更新
    /**
     * Intent extra key read in onCreate as a serialized BeanCarInfoDetails; when it is present,
     * the form switches to update mode and createCellList pre-fills the cells from it.
     */
    public static final String Key_CarItem = "carItemKey";//从公司车库传入的车辆内容
    public static final String Key_IsFromAgented = "Key_IsFromAgented";//是否在代理的车库列表中进入

    /**
     * Used by getView to inflate the layout that matches each cell type.
     */
    private LayoutInflater mInflater;
    /**
     * The activity itself, kept for the permission dialogs raised inside the anonymous click
     * listener.
     */
    private Context mContext;

    /**
     * Null in add mode. When set, createCellList copies its fields into the cells, refreshHttpData
     * chooses the success message from it, and the VIN editor receives its key.
     */
    private BeanCarInfoDetails mCarInfo;

    /**
     * Chosen once in onCreate from whether mCarInfo exists, then read only by the price-editing
     * permission checks in listItemClick.
     */
    private int operType = OPERTYPY_UPDATE;//编辑的方式（新增和更改）

    /**
     * The list that shows cellList through listAdpter; section pinning is handled by
     * PinnedSectionListView.
     */
    private PinnedSectionListView listView;
    /**
     * The single HTTP helper that postFormData posts through; refreshHttpData passes it to
     * checkHttpResponseStatus to read the reply.
     */
    private HttpJsonDomain details;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters here: the cell lists are filled by createCellList before the adapter
        // is attached at the end, so the first getCount already sees the visible cells.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_listviewactivity);
        Util.MyLog("Activity_Name", "-----------------CopyToAutoShowActivity----------------", true);

        mContext = this;
        mInflater = LayoutInflater.from(this);

        Intent intent = getIntent();
        // A missing extra gives null, which selects add mode below; any other value is treated as
        // the car being edited.
        mCarInfo = (BeanCarInfoDetails) intent.getSerializableExtra(Key_CarItem);
        if (mCarInfo == null) {
            setFormTitle(R.string.carmanager_release_formtitle);
            operType = OPERTYPY_ADD;
        } else {
            setFormTitle(R.string.carmanager_update_formtitle);
            operType = OPERTYPY_UPDATE;
        }

        setLeftButtonVisible(View.VISIBLE);
        setLeftButtonOnDefaultClickListen();
        // A listener that only finishes the activity is set after the default left-button handler,
        // so back navigation here returns no result.
        setLeftButtonOnClickListen(new OnClickListener() {
            @Override
            public void onClick(View v) {
                CopyToAutoShowActivity.this.finish();
            }
        });
        setRightButtonVisible(View.VISIBLE);
        setRightButtonText(R.string.carmanager_release_savetitle);
        setRightButtonOnClickListen(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // postFormData runs only when the confirmation is accepted; the null argument
                // gives the other button no action.
                DialogTools.alertDialog(CopyToAutoShowActivity.this, R.string.Dialog_MSG_ReleaseNewCar, new OnClickListener() {
                            @Override
                            public void onClick(View arg0) {
                                postFormData();
                            }
                        }, null
                );

            }
        });

        // isSuccessed is not used; refreshHttpData checks the stored response itself. The work is
        // wrapped in runOnUiThread so that the progress and dialog calls run on the UI thread,
        // whatever thread delivers onFinish.
        details = new HttpJsonDomain(this, new HttpJsonDomainListener() {

            @Override
            public void onProgress(long bytesWritten, long totalSize) {
            }

            @Override
            public void onFinish(boolean isSuccessed, HttpJsonDomain jsonResponse) {
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        refreshHttpData();
                    }
                };
                CopyToAutoShowActivity.this.runOnUiThread(runnable);

            }
        });

        // Must come before setAdapter, because the adapter reads cellList, which createCellList
        // fills.
        createCellList();
        listView = (PinnedSectionListView) findViewById(R.id.listView);
        // A cache color hint of 0 is transparent, so the list background stays visible while
        // scrolling.
        listView.setCacheColorHint(0);
        listView.setCacheColorHint(0);
        listView.setDivider(new ColorDrawable(getResources().getColor(R.color.listviewdividercolor)));
        listView.setDividerHeight(1);
        listView.setSelector(R.drawable.selector_listview_style);

        // Clicks are resolved against cellList positions, the same list the adapter draws, so both
        // must be rebuilt together.
        listView.setOnItemClickListener(listItemClick);
        listView.setAdapter(listAdpter);

    }

    private void postFormData() {
        // Checks only the visible cells in cellList, so hidden cells are never required. A cell is
        // mandatory unless its type is in the exempt list below, which leaves CarSource, CarType,
        // CarBrand, the two colors and, when shown, CarSettingPrice. The first empty one stops the
        // save before any progress is shown.
        for (int i = 0; i < cellList.size(); i++) {
            if (cellList.get(i).cellType != CellType.Group &&
                    cellList.get(i).cellType != CellType.CarVIM &&
                    cellList.get(i).cellType != CellType.CarMemo &&
                    cellList.get(i).cellType != CellType.CarZone &&
                    cellList.get(i).cellType != CellType.CarLocation &&
                    cellList.get(i).cellType != CellType.CarPrice &&
                    cellList.get(i).cellType != CellType.CarSetting &&
                    cellList.get(i).cellType != CellType.CarArrivalTime &&//到港时间单独进行设置
                    cellList.get(i).cellType != CellType.CarProcedures &&//手续单独进行设置
                    cellList.get(i).cellType != CellType.CarPhoto &&//车辆图片信息不强制填写
                    cellList.get(i).cellType != CellType.SpecialType &&//特级信息不强制填写
                    cellList.get(i).cellValue == null//数据发生变化，如果为空则需要进行重新填写
                    ) {
                //显示{0}不能为空
                String message = new StringBuilder(getResources().getString(cellList.get(i).cellTitle)).append(getResources().getString(R.string.releasenewcar_info_isempty_tip)).toString();
                // The message is the cell's title resource followed by the empty-field tip. Group
                // rows never reach this point, which matters because their cellTitle is 0.
                DialogTools.alertDialog(this, message, null);
                return;
            }
        }

        // Hidden again in refreshHttpData once the HTTP listener fires.
        ProgressShow(R.string.baseform_progress_waittip);

        RequestParams params = URLManager.getDefaultParams();
        // With the JSON streamer, loopj sends the parameters as a JSON body, so the JSONArray
        // values put below stay structured and are not flattened to strings.
        params.setUseJsonStreamer(true);

        // Each visible non-group cell that has a value contributes under its postKey. The branches
        // convert the typed cellValue objects into what the server receives.
        for (int i = 0; i < cellList.size(); i++) {
            if (cellList.get(i).cellType != CellType.Group
                    && cellList.get(i).cellValue != null
                    ) {
                // Holds the CarSettingPrice cell, which is looked up in cellListSource, so a
                // reference price stored in a hidden cell is still sent.
                CellValue Value;
                // Only the source key is posted; the display name and area stay local.
                if (cellList.get(i).cellType == CellType.CarSource) {
                    BeanCarSourceItem carSource = (BeanCarSourceItem) cellList.get(i).cellValue;
                    params.put(cellList.get(i).postKey, carSource.getKey());
                } else if (cellList.get(i).cellType == CellType.CarZone) {
                    if (cellList.get(i).cellValue != null) {
                        // The city item is reduced to a single key string by
                        // Common.getKeyOfBeanCityCodeItem.
                        String value = Common.getKeyOfBeanCityCodeItem((BeanCityCodeItem) cellList.get(i).cellValue);
                        params.put(cellList.get(i).postKey, value);
                    }
                } else if (cellList.get(i).cellType == CellType.CarLocation) {
                    if (cellList.get(i).cellValue != null)
                        params.put(cellList.get(i).postKey, cellList.get(i).cellValue);
                } else if (cellList.get(i).cellType == CellType.CarBrand) {
                    // The brand posts four values by walking three getParentItem levels, so the
                    // chosen item must carry a full chain of ancestors. createCellList builds
                    // exactly that chain in update mode, and a brand returned for request 200
                    // needs the same depth, or the walk throws.
                    DBCarTypeOfCommon carType = (DBCarTypeOfCommon) cellList.get(i).cellValue;
                    params.put("autoType", carType.getCnName());
                    params.put("autoType3Key", carType.getParentItem().getKey());
                    params.put("autoType2Key", carType.getParentItem().getParentItem().getKey());
                    params.put("autoType1Key", carType.getParentItem().getParentItem().getParentItem().getKey());
                    // The reference price goes out with the brand too, even when the CarPrice cell
                    // is absent or empty.
                    Value = getCellListItem(CellType.CarSettingPrice);
                    if (Value.cellValue != null) {
                        params.put("priceReference", Value.cellValue);//设置到底价
                    }
                } else if (cellList.get(i).cellType == CellType.CarPrice) {
                    // When a reference price exists, referenceType 1 is added alongside it.
                    // priceType and priceRel are posted in both branches, while the cell's own
                    // postKey "price" is not used.
                    Value = getCellListItem(CellType.CarSettingPrice);
                    if (Value.cellValue != null) {
                        params.put("priceReference", Value.cellValue);//设置到底价
                        params.put("referenceType", 1);//设置到底价有效
                        BeanPriceTypeItem priceType = (BeanPriceTypeItem) cellList.get(i).cellValue;
                        params.put("priceType", priceType.getPriceType());
                        params.put("priceRel", priceType.getPriceRel());
                    } else {
                        BeanPriceTypeItem priceType = (BeanPriceTypeItem) cellList.get(i).cellValue;
                        params.put("priceType", priceType.getPriceType());
                        params.put("priceRel", priceType.getPriceRel());
                    }
                } else if (cellList.get(i).cellType == CellType.CarPhoto) {
                    // Builds the photo list as JSON text by hand. Remote paths starting with
                    // "http" become {url:"..."}, and local paths become {contents:"<base64>"}. For
                    // example, a list holding one URL and then one local file gives
                    // [{url:"http..."},{contents:"..."}].
                    try {
                        if (cellList.get(i).cellValue != null) {
                            List<String> carPhoto = (List<String>) cellList.get(i).cellValue;
                            StringBuilder valueBuilder = new StringBuilder();
                            valueBuilder.append("[");
                            for (int j = 0; j < carPhoto.size(); j++) {
                                // mark is the builder length before this entry. A comma is needed
                                // only when something follows "[", meaning mark > 1. If any step
                                // throws, for example a path shorter than four characters or an
                                // unreadable file, setLength(mark) drops the partial entry and
                                // only that photo is skipped.
                                int mark = valueBuilder.length();
                                try {
                                    if (mark > 1) {
                                        valueBuilder.append(",");
                                    }
                                    valueBuilder.append("{");
                                    if (carPhoto.get(j).substring(0, 4).equalsIgnoreCase("http")) {
                                        valueBuilder.append("url:\"");
                                        valueBuilder.append(carPhoto.get(j));
                                    } else {
                                        String fileBase64 = encodeBase64File(carPhoto.get(j));// 对jpg文件数据进行base64编码
                                        valueBuilder.append("contents:\"");
                                        valueBuilder.append(fileBase64);
                                    }
                                    valueBuilder.append("\"}");
                                } catch (Exception After) {
                                    valueBuilder.setLength(mark);
                                }
                            }
                            valueBuilder.append("]");
                            // If the assembled text does not parse, the outer catch prints the
                            // error and the photo key is simply not added to params.
                            JSONArray jsonArray = new JSONArray(valueBuilder.toString());
                            params.put(cellList.get(i).postKey, jsonArray);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (cellList.get(i).cellType == CellType.CarVIM) {
                    // Uses the same entry format as the photos, but reads the vimImageList field
                    // instead of the cell value and posts under postKey2. Because this branch runs
                    // only when the VIN cell is visible and holds text, these images are never
                    // sent without a VIN.
                    try {
                        if (vimImageList != null) {
                            StringBuilder valueBuilder = new StringBuilder();
                            valueBuilder.append("[");
                            for (int j = 0; j < vimImageList.size(); j++) {
                                int mark = valueBuilder.length();
                                try {
                                    if (mark > 1) {
                                        valueBuilder.append(",");
                                    }
                                    valueBuilder.append("{");
                                    if (vimImageList.get(j).substring(0, 4).equalsIgnoreCase("http")) {
                                        valueBuilder.append("url:\"");
                                        valueBuilder.append(vimImageList.get(j));
                                    } else {
                                        String fileBase64 = encodeBase64File(vimImageList.get(j));// 对jpg文件数据进行base64编码
                                        valueBuilder.append("contents:\"");
                                        valueBuilder.append(fileBase64);
                                    }
                                    valueBuilder.append("\"}");
                                } catch (Exception After) {
                                    valueBuilder.setLength(mark);
                                }
                            }
                            valueBuilder.append("]");
                            JSONArray jsonArray = new JSONArray(valueBuilder.toString());
                            params.put(cellList.get(i).postKey2, jsonArray);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The VIN text itself goes under postKey after the image array.
                    params.put(cellList.get(i).postKey, cellList.get(i).cellValue.toString());
                } else {
                    // Every other type falls back to toString: the colors, arrival text, memo and
                    // configuration are strings, and a CarType value such as Integer 0 is sent as
                    // "0".
                    params.put(cellList.get(i).postKey, cellList.get(i).cellValue.toString());
                }
            }
        }

        // Added after all cell values. None of the cell postKeys is userKey or companyKey, so
        // nothing is overwritten.
        params.put("userKey", SelfPersonInfo.PersonUserEO().getKey());
        params.put("companyKey", SelfPersonInfo.PersonUserEO().getCompanyKey());
        // The same insert endpoint is used in both modes. The outcome arrives later through the
        // details listener and refreshHttpData.
        details.postJson(URLManager.getURL(URLManager.URL_PadMyAuto_Insert), params);
    }

    @Override
    protected void refreshHttpData() {
        // Hides the progress first, so the spinner closes whether the response is good or bad.
        ProgressHide();
        // The result shows and closes the form only when checkHttpResponseStatus accepts the
        // stored response; any other outcome leaves the form open for another try.
        if (checkHttpResponseStatus(details)) {
            // Add mode uses the release-success text, and update mode uses the save-finished text.
            int msg = (mCarInfo == null) ? R.string.releasenewcar_release_success_message : R.string.dialog_info_savefinish;
            DialogTools.alertDialog(this, msg, new OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    Intent intent = new Intent();
                    // RESULT_OK with an empty intent tells the caller that a save happened; no
                    // data is returned.
                    setResult(RESULT_OK, intent);
                    finish();
                }
            });
        }
    }

    private void createCellList() {
        // Cells are appended in a fixed order, and resetCellListValue depends on it by clearing
        // from an index. The resulting positions are: 0 group, 1 source, 2 type, 3 brand, 4 color,
        // 5 interior color, 6 group, 7 setting price, 8 price, 9 location, 10 group, 11 VIN, 12
        // zone, 13 configuration, 14 procedures, 15 arrival time, 16 group, 17 photos, 18 memo.
        cellListSource = new ArrayList<CellValue>();
        CellValue cellValue;
        // Group rows keep cellTitle 0, so getView shows an empty title; they serve as section
        // headers and are skipped by validation and posting.
        cellValue = new CellValue();//添加组
        cellValue.cellType = CellType.Group;
        cellValue.isVisible = true;
        cellListSource.add(cellValue);


        // The source carries the futures flag and the supply area, which later drive
        // resetCellListValue and resetVisibleCellList, so in update mode it is rebuilt from the
        // car's supply fields.
        cellValue = new CellValue();//初始化CarSource
        cellValue.cellType = CellType.CarSource;
        cellValue.cellTitle = R.string.releasenewcar_carsource_title;
        cellValue.postKey = "supplyTypeKey";
        cellValue.isVisible = true;
        cellListSource.add(cellValue);
        if (mCarInfo != null) {
            BeanCarSourceItem carSource = new BeanCarSourceItem();
            carSource.setKey(mCarInfo.getSupplyTypeKey());
            carSource.setCnName(mCarInfo.getSupplyTypeShow());
            carSource.setFutures(mCarInfo.getSupplyTypeFutures());
            carSource.setSupplyTypeArea(mCarInfo.getSupplyTypeArea());
            cellValue.cellValue = carSource;
        }

        cellValue = new CellValue();//初始化CarType
        cellValue.cellType = CellType.CarType;
        cellValue.cellTitle = R.string.releasenewcar_cartype_title;
        cellValue.postKey = "type";
        cellValue.isVisible = true;
        cellListSource.add(cellValue);
        if (mCarInfo != null) {
            // The stored value is whatever getType returns. getView and resetCellListValue read it
            // back through Integer.valueOf(toString()).
            cellValue.cellValue = mCarInfo.getType();
        }

        cellValue = new CellValue();//初始化CarBrand
        cellValue.cellType = CellType.CarBrand;
        cellValue.cellTitle = R.string.releasenewcar_carbrand_title;
        cellValue.postKey = "autoType";
        cellValue.isVisible = true;
        cellListSource.add(cellValue);
        if (mCarInfo != null) {
            // Rebuilds a four-node chain. The leaf holds the car key, the model name and the
            // reference price, and its parents hold the AutoType3, AutoType2 and AutoType1 keys
            // and names, matching the three levels postFormData walks.
            DBCarTypeOfCommon carType = new DBCarTypeOfCommon();
            carType.setKey(mCarInfo.getKey());
            carType.setCnName(mCarInfo.getAutoType());
            carType.setPrice(mCarInfo.getPriceReference());

            DBCarTypeOfCommon carTypeParent = new DBCarTypeOfCommon();
            carTypeParent.setKey(mCarInfo.getAutoType3Key());
            carTypeParent.setCnName(mCarInfo.getAutoType3Show());
            carType.setParentItem(carTypeParent);

            DBCarTypeOfCommon carTypeParent2 = new DBCarTypeOfCommon();
            carTypeParent2.setKey(mCarInfo.getAutoType2Key());
            carTypeParent2.setCnName(mCarInfo.getAutoType2Show());
            carType.getParentItem().setParentItem(carTypeParent2);

            DBCarTypeOfCommon carTypeParent3 = new DBCarTypeOfCommon();
            carTypeParent3.setKey(mCarInfo.getAutoType1Key());
            carTypeParent3.setCnName(mCarInfo.getAutoType1Show());
            carType.getParentItem().getParentItem().setParentItem(carTypeParent3);

            cellValue.cellValue = carType;
        }

        cellValue = new CellValue();//初始化CarColor
        cellValue.cellType = CellType.CarColor;
        cellValue.cellTitle = R.string.releasenewcar_carcolor_title;
        cellValue.postKey = "color1";
        cellValue.isVisible = true;
        cellListSource.add(cellValue);
        // An empty color string leaves the value null, so validation reports the field as missing
        // instead of posting an empty value.
        if (mCarInfo != null && !TextUtils.isEmpty(mCarInfo.getColor1())) {
            cellValue.cellValue = mCarInfo.getColor1();
        }

        cellValue = new CellValue();//初始化CarInteriorColor
        cellValue.cellType = CellType.CarInteriorColor;
        cellValue.cellTitle = R.string.releasenewcar_carinteriorcolor_title;
        cellValue.postKey = "color2";
        cellValue.isVisible = true;
        cellListSource.add(cellValue);
        if (mCarInfo != null && !TextUtils.isEmpty(mCarInfo.getColor2())) {
            cellValue.cellValue = mCarInfo.getColor2();
        }

        cellValue = new CellValue();//添加组
        cellValue.cellType = CellType.Group;
        cellValue.isVisible = true;
        cellListSource.add(cellValue);
        // The group row gets the type value, but group values are ignored by getView, validation
        // and posting.
        if (mCarInfo != null) {
            cellValue.cellValue = mCarInfo.getType();
        }

        // Starts hidden; only resetVisibleCellList can show it. In update mode it is still
        // pre-filled with the reference price, which postFormData reads even while the cell is
        // hidden.
        cellValue = new CellValue();//初始化CarSettingPrice
        cellValue.cellType = CellType.CarSettingPrice;
        cellValue.cellTitle = R.string.releasenewcar_settingprice_title;
        cellValue.postKey = "referenceType";
        cellValue.isVisible = false;
        cellValue.editTitle = R.string.releasenewcar_price_edittitle;
        cellValue.inputType = InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_CLASS_NUMBER;
        cellListSource.add(cellValue);
        if (mCarInfo != null) {
            cellValue.cellValue = mCarInfo.getPriceReference();
        }

        // The price is stored as a BeanPriceTypeItem, not as a string, and its priceType selects
        // how getView formats it.
        cellValue = new CellValue();//初始化CarPrice
        cellValue.cellType = CellType.CarPrice;
        cellValue.cellTitle = R.string.releasenewcar_price_title;
        cellValue.postKey = "price";
        cellValue.isVisible = true;
        cellValue.editTitle = R.string.releasenewcar_price_edittitle;
        cellValue.inputType = InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_CLASS_NUMBER;
        cellListSource.add(cellValue);
        if (mCarInfo != null) {
            BeanPriceTypeItem mPriceType = new BeanPriceTypeItem();
            mPriceType.setPriceType(mCarInfo.getPriceType());
            mPriceType.setPriceRel(mCarInfo.getPriceRel());
            cellValue.cellValue = mPriceType;
        }

        // Starts empty in both modes; only the location text dialog fills it.
        cellValue = new CellValue();//初始化CarLocation
        cellValue.cellType = CellType.CarLocation;
        cellValue.cellTitle = R.string.releasenewcar_carlocation_title;
        cellValue.postKey = "location";
        cellValue.isVisible = true;
        cellListSource.add(cellValue);

        cellValue = new CellValue();//添加组
        cellValue.cellType = CellType.Group;
        cellValue.isVisible = true;
        cellListSource.add(cellValue);

        // Also visible by default; resetVisibleCellList hides it for international supply areas.
        // The VIN photos are kept in vimImageList rather than in this cell.
        cellValue = new CellValue();//初始化CarVIM
        cellValue.cellType = CellType.CarVIM;
        cellValue.cellTitle = R.string.releasenewcar_carvim_title;
        cellValue.postKey = "vin";
        cellValue.postKey2 = "realImgFileList";
        cellValue.editTitle = R.string.releasenewcar_carvim_edittitle;
        cellValue.inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE;
        cellListSource.add(cellValue);
        if (mCarInfo != null && !TextUtils.isEmpty(mCarInfo.getVin())) {
            // clickable is set to false when getRealType() returns 1 and the car already has a
            // VIN.
            if (mCarInfo.getRealType() == 1) {
                cellValue.clickable = false;
            }
            cellValue.cellValue = mCarInfo.getVin();
        }
        // Collects the image URLs of the real-vehicle photos into vimImageList, which is posted
        // under realImgFileList and handed to the VIN editor.
        if (mCarInfo != null && mCarInfo.getRealImgUrlList() != null && mCarInfo.getRealImgUrlList().size() > 0) {
            List<String> list = new ArrayList<String>();
            for (int i = 0; i < mCarInfo.getRealImgUrlList().size(); i++) {
                list.add(((BeanImageItem) mCarInfo.getRealImgUrlList().get(i)).getImgUrl());
            }
            vimImageList = (ArrayList<String>) list;
        }

        cellValue = new CellValue();//初始化CarZone
        cellValue.cellType = CellType.CarZone;
        cellValue.cellTitle = R.string.releasenewcar_carzone_title;
        cellValue.postKey = "zoneKey";
        cellValue.isVisible = true;
        cellListSource.add(cellValue);
        // The zone item is rebuilt without a parent, so getView's province-level rule falls back
        // to the item's own name.
        if (mCarInfo != null && !TextUtils.isEmpty(mCarInfo.getZoneKey())) {
            BeanCityCodeItem cityItem = new BeanCityCodeItem();
            cityItem.setKey(mCarInfo.getZoneKey());
            cityItem.setCnName(mCarInfo.getZoneShow());
            cellValue.cellValue = cityItem;
        }

        cellValue = new CellValue();//初始化CarSetting
        cellValue.cellType = CellType.CarSetting;
        cellValue.cellTitle = R.string.releasenewcar_carsetting_title;
        cellValue.postKey = "conf";
        cellValue.isVisible = true;
        cellValue.editTitle = R.string.releasenewcar_carsetting_edittitle;
        cellValue.inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE;
        cellListSource.add(cellValue);
        if (mCarInfo != null && !TextUtils.isEmpty(mCarInfo.getConf())) {
            cellValue.cellValue = mCarInfo.getConf();
        }

        // Hidden until resetVisibleCellList shows it, which happens only when futures is 0.
        cellValue = new CellValue();//初始化CarProcedures
        cellValue.cellType = CellType.CarProcedures;
        cellValue.cellTitle = R.string.releasenewcar_carprocedures_title;
        cellValue.postKey = "proce";
        cellValue.isVisible = false;
        cellListSource.add(cellValue);
        if (mCarInfo != null && !TextUtils.isEmpty(mCarInfo.getProce())) {
            cellValue.cellValue = mCarInfo.getProce();
        }

        // Visible by default. resetVisibleCellList hides it and clears its value when futures is
        // 0, and switches it to the arrive-at-shop labels for international supply areas.
        cellValue = new CellValue();//初始化CarArrivalTime
        cellValue.cellType = CellType.CarArrivalTime;
        cellValue.cellTitle = R.string.releasenewcar_cararrivaltime_title;
        cellValue.postKey = "etaRemark";
        cellValue.editTitle = R.string.releasenewcar_cararrivaltime_edittitle;
        cellValue.inputType = InputType.TYPE_CLASS_TEXT;
        cellListSource.add(cellValue);
        if (mCarInfo != null && !TextUtils.isEmpty(mCarInfo.getEtaRemark())) {
            cellValue.cellValue = mCarInfo.getEtaRemark();
        }

        cellValue = new CellValue();//添加组
        cellValue.cellType = CellType.Group;
        cellValue.isVisible = true;
        cellListSource.add(cellValue);

        cellValue = new CellValue();//初始化CarPhoto
        cellValue.cellType = CellType.CarPhoto;
        cellValue.cellTitle = R.string.releasenewcar_carphoto_title;
        cellValue.postKey = "imgFileList";
        cellValue.isVisible = true;
        cellListSource.add(cellValue);
        // Photo values are plain path or URL strings; getView turns them into thumbnails, and
        // postFormData turns them into url or contents entries.
        if (mCarInfo != null && mCarInfo.getImgUrlList() != null && mCarInfo.getImgUrlList().size() > 0) {
            List<String> list = new ArrayList<String>();
            for (int i = 0; i < mCarInfo.getImgUrlList().size(); i++) {
                list.add(((BeanImageItem) mCarInfo.getImgUrlList().get(i)).getImgUrl());
            }
            cellValue.cellValue = list;
        }

        cellValue = new CellValue();//初始化CarMemo
        cellValue.cellType = CellType.CarMemo;
        cellValue.cellTitle = R.string.releasenewcar_carmemo_title;
        cellValue.postKey = "remark";
        cellValue.isVisible = true;
        cellValue.editTitle = R.string.releasenewcar_carmemo_edittitle;
        cellValue.inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE;
        // The value is set before the cell is added, which makes no difference because the list
        // holds the same object.
        if (mCarInfo != null && !TextUtils.isEmpty(mCarInfo.getRemark())) {
            cellValue.cellValue = mCarInfo.getRemark();
        }
        cellListSource.add(cellValue);

        // In update mode, visibility is recomputed from the loaded source and type without
        // clearing any value; this needs the CarSource value built above. Add mode keeps the
        // default flags, so every cell shows except the setting price and the procedures.
        if (mCarInfo != null) {
            resetCellListValue(CellType.CarType, false);
        } else {
            createVisibleCellList();
        }
    }

    /**
     * Kept outside the cells, so a brand or source reset does not clear it, and
     * onSaveInstanceState does not store it. Set from realImgUrlList in createCellList and
     * replaced by the VIN editor's result in onActivityResult.
     */
    private ArrayList<String> vimImageList;
    /**
     * 设置可见的单元,该函数用于控制单元格的可见与不可见状态，具体参数设定根据具体与CarSource有关的选择内容方案
     *
     * @param areaType
     * @param futures
     */
    private void resetVisibleCellList(int areaType, int futures) {
        //到货时间所在的单项
        CellValue cellValue;
        // futures 0 hides the arrival cell and drops its value, and shows procedures and location.
        // For example, a non-international source with futures 0 ends with procedures shown,
        // arrival hidden, VIN and configuration shown, and zone hidden.
        if (futures == 0) {//如果carType选择的是现车，则隐藏到货时间，显示手续和所在地
            cellValue = getCellListItem(CellType.CarArrivalTime);
            cellValue.cellValue = null;
            cellValue.isVisible = false;
            cellValue = getCellListItem(CellType.CarProcedures);
            cellValue.isVisible = true;
            cellValue = getCellListItem(CellType.CarLocation);
            cellValue.isVisible = true;
        } else {//如果carType选择的是期货，则判断CarSource中是否为进口，如果是进口则到港时间改为到店时间，否则保持
            // For international areas with futures other than 0, the arrival cell switches to the
            // arrive-at-shop title and edit title; otherwise it gets back the default arrival
            // labels.
            if (AreaType.isInter(areaType)) {
                cellValue = getCellListItem(CellType.CarArrivalTime);
                cellValue.cellTitle = R.string.releasenewcar_arriveshoptime_title;
                cellValue.editTitle = R.string.releasenewcar_arriveshoptime_edittitle;
                cellValue.isVisible = true;
                cellValue = getCellListItem(CellType.CarProcedures);
                cellValue.cellValue = null;
                cellValue.isVisible = false;
            } else {//--保持现有的设置
                cellValue = getCellListItem(CellType.CarArrivalTime);
                cellValue.cellTitle = R.string.releasenewcar_cararrivaltime_title;
                cellValue.editTitle = R.string.releasenewcar_cararrivaltime_edittitle;
                cellValue.isVisible = true;
            }
            // This runs after either inner branch, so whenever futures is not 0 the procedures
            // cell ends up hidden and empty.
            cellValue = getCellListItem(CellType.CarProcedures);
            cellValue.cellValue = null;
            cellValue.isVisible = false;
        }

        //进口车源时根据品牌判断是否显示底价项
        if (AreaType.isInter(areaType)) {
            // The setting-price cell is made visible only when AreaType.isAreaType matches 1 or 0,
            // a brand is chosen and the brand's label is null. This method never hides it again
            // once it is shown.
            if ((AreaType.isAreaType(areaType, 1) || AreaType.isAreaType(areaType, 0))
                    && getCellListItem(CellType.CarBrand).cellValue != null) {
                DBCarTypeOfCommon settingValue = (DBCarTypeOfCommon) getCellListItem(CellType.CarBrand).cellValue;
                //判断label属性，只有label属性为空的记录才会设置到底价
                if (settingValue.getLabel() == null) {
                    cellValue = getCellListItem(CellType.CarSettingPrice);
                    cellValue.cellTitle = R.string.releasenewcar_settingprice_title;
                    cellValue.editTitle = R.string.releasenewcar_price_edittitle;
                    cellValue.isVisible = true;
                }
            }
            // International areas hide the VIN and show the zone. The other branch shows the VIN
            // and configuration and hides the zone.
            cellValue = getCellListItem(CellType.CarVIM);
            cellValue.isVisible = false;

            cellValue = getCellListItem(CellType.CarZone);
            cellValue.isVisible = true;

        } else {
            cellValue = getCellListItem(CellType.CarVIM);
            cellValue.isVisible = true;

            cellValue = getCellListItem(CellType.CarSetting);
            cellValue.isVisible = true;

            cellValue = getCellListItem(CellType.CarZone);
            cellValue.isVisible = false;
        }
    }


    /**
     * 根据listSource中的内容创建多维数组区分数组和单元项
     */
    private void createVisibleCellList() {
        // Rebuilds cellList from cellListSource in source order, keeping only visible cells.
        // Because the adapter and the click listener index cellList by position, every call here
        // must be followed by notifyDataSetChanged.
        cellList.clear();
        for (int i = 0; i < cellListSource.size(); i++) {
            if (cellListSource.get(i).isVisible) {
                cellList.add(cellListSource.get(i));
            }
        }
    }

    private CellValue getCellListItem(CellType cellType) {
        // Searches cellListSource, not cellList, so hidden cells are found too; the first cell of
        // the given type is returned. Types that createCellList never adds, such as SpecialType,
        // give null.
        for (int i = 0; i < cellListSource.size(); i++) {
            if (cellListSource.get(i).cellType == cellType) {
                return cellListSource.get(i);
            }
        }
        return null;
    }

    //region CellValue 单元格数据结构
    private class CellValue implements java.io.Serializable {
        private static final long serialVersionUID = 1L;
        public CellType cellType;
        public int cellTitle;
        public Object cellValue;
        public String editHint;//编辑框提示符
        public int editTitle;//编辑框标题
        public int inputType;//编辑框类型
        public String postKey;//发给服务器的key字段
        public String postKey2;//发给服务器的key字段
        public boolean clickable = true;
        public boolean isVisible = true;

        public CellValue() {
            // Plain text is the default input type; numeric and multi-line cells override it in
            // createCellList.
            this.inputType = InputType.TYPE_CLASS_TEXT;
        }
    }

    //endregion

    //region CellType 编辑状态类型结构
    private enum CellType {
        /**
         * The declaration order of the constants has no effect on the list; row order comes from
         * createCellList, and the view-type number comes from getItemViewType.
         */
        CarSource, CarType, CarBrand, CarZone, CarColor, CarInteriorColor,
        CarPrice, CarSettingPrice, CarVIM, CarSetting, CarProcedures, CarArrivalTime, CarPhoto, CarMemo, CarLocation, SpecialType, Group
    }

    ;

    //endregion

    //region private
    //用于存储所有的Cell内容
    private List<CellValue> cellList = new ArrayList<CellValue>();
    //该成员用于存储原始的BindingGroup，其中包含所有存在的内容和不存在的内容，包括分组和单项,visible是用于标识单项是否存在于list
    private List<CellValue> cellListSource = new ArrayList<CellValue>();
    private AdapterView.OnItemClickListener listItemClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {
            // The position refers to cellList, the visible list the adapter draws, not to
            // cellListSource.
            final CellValue curCellValue = cellList.get(position);

            //如果cellType是分组或者是carSource
            if (curCellValue.cellType == CellType.Group ||
                    curCellValue.cellType == CellType.CarSource) {
                // Group rows and the source row do nothing when tapped here.
                return;
            }

            // Every branch below depends on a chosen source, and several of them cast its value,
            // so a missing source stops the tap with a tip.
            if (getCellListItem(CellType.CarSource).cellValue == null) {
                DialogTools.alertDialog(CopyToAutoShowActivity.this, R.string.releasenewcar_carsource_unselectedtip, null);
                return;
            }
            //除车辆类型和品牌外，其余项需要先选择品牌
            if ((curCellValue.cellType != CellType.CarType && curCellValue.cellType != CellType.CarBrand)
                    && getCellListItem(CellType.CarBrand).cellValue == null) {
                DialogTools.alertDialog(CopyToAutoShowActivity.this, R.string.releasenewcar_carbrand_unselectedtip, null);
                return;
            }

            BeanCarSourceItem cellValue = (BeanCarSourceItem) getCellListItem(CellType.CarSource).cellValue;

            //车辆类型、品牌和颜色项不响应点击
            if (curCellValue.cellType == CellType.CarType || curCellValue.cellType == CellType.CarBrand
                    || curCellValue.cellType == CellType.CarColor || curCellValue.cellType == CellType.CarInteriorColor) {
            } else if (curCellValue.cellType == CellType.CarZone) {
                Intent intent = new Intent(CopyToAutoShowActivity.this, CitySelectedActivity.class);
                // The city picker's reply arrives as request 500 and is stored in the zone cell.
                startActivityForResult(intent, 500);
            } else if (curCellValue.cellType == CellType.CarLocation) {
                // Location is free text; a confirmed empty text clears the value back to null, so
                // the field counts as unfilled again.
                int maxLines = 3;
                int maxLength = -1;
                String title = "车辆所在地";
                String defStr = "";
                if (curCellValue.cellValue != null)
                    defStr = curCellValue.cellValue.toString();
                DialogTools.textDialog(CopyToAutoShowActivity.this, -1, title, defStr, maxLines, maxLength, new OnFinishListener() {
                    @Override
                    public void onFinish(View v, String text) {
                        if (TextUtils.isEmpty(text)) {
                            curCellValue.cellValue = null;
                        } else {
                            curCellValue.cellValue = text;
                        }
                        listAdpter.notifyDataSetChanged();
                    }
                });
            } else if (curCellValue.cellType == CellType.CarProcedures) {
                //car手续选择
                CellValue cellValue1 = getCellListItem(CellType.CarSource);
                // The options depend on whether the source area is international: those areas get
                // five fixed durations plus a custom entry, and the others get three fixed states
                // plus a custom entry. Each fixed option stores the resolved string text, not the
                // resource id.
                ListDialog builder = DialogTools.listDialog(CopyToAutoShowActivity.this, R.string.releasenewcar_carprocedures_title);

                if (AreaType.isInter(((BeanCarSourceItem) cellValue1.cellValue).getSupplyTypeArea())) {
                    builder.addItem(R.string.releasenewcar_carprocedures_followcar, new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            curCellValue.cellValue = getResources().getString(R.string.releasenewcar_carprocedures_followcar);
                            listAdpter.notifyDataSetChanged();
                        }
                    });
                    builder.addItem(R.string.releasenewcar_carprocedures_threedays, new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            curCellValue.cellValue = getResources().getString(R.string.releasenewcar_carprocedures_threedays);
                            listAdpter.notifyDataSetChanged();
                        }
                    });
                    builder.addItem(R.string.releasenewcar_carprocedures_oneweek, new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            curCellValue.cellValue = getResources().getString(R.string.releasenewcar_carprocedures_oneweek);
                            listAdpter.notifyDataSetChanged();
                        }
                    });
                    builder.addItem(R.string.releasenewcar_carprocedures_fifteendays, new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            curCellValue.cellValue = getResources().getString(R.string.releasenewcar_carprocedures_fifteendays);
                            listAdpter.notifyDataSetChanged();
                        }
                    });
                    builder.addItem(R.string.releasenewcar_carprocedures_fifteentothirtydays, new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            curCellValue.cellValue = getResources().getString(R.string.releasenewcar_carprocedures_fifteentothirtydays);
                            listAdpter.notifyDataSetChanged();
                        }
                    });
                    //添加自定义参数
                    builder.addItem(R.string.releasenewcar_carprocedures_customtitle, new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            // The custom text is stored exactly as entered, with no empty check,
                            // unlike the location and generic text dialogs.
                            DialogTools.textDialog(CopyToAutoShowActivity.this,
                                    -1,
                                    R.string.releasenewcar_carprocedures_customtitle,
                                    null,
                                    new OnFinishListener() {
                                        @Override
                                        public void onFinish(View v, String text) {
                                            curCellValue.cellValue = text;
                                            listAdpter.notifyDataSetChanged();
                                        }
                                    });
                        }
                    });
                } else {
                    //关单
                    builder.addItem(R.string.releasenewcar_carprocedures_guandantitle, new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            curCellValue.cellValue = getResources().getString(R.string.releasenewcar_carprocedures_guandantitle);
                            listAdpter.notifyDataSetChanged();
                        }
                    });
                    //上牌
                    builder.addItem(R.string.releasenewcar_carprocedures_shangjiantitle, new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            curCellValue.cellValue = getResources().getString(R.string.releasenewcar_carprocedures_shangjiantitle);
                            listAdpter.notifyDataSetChanged();
                        }
                    });
                    //手续齐全
                    builder.addItem(R.string.releasenewcar_carprocedures_shouxuqiquantitle, new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            curCellValue.cellValue = getResources().getString(R.string.releasenewcar_carprocedures_shouxuqiquantitle);
                            listAdpter.notifyDataSetChanged();
                        }
                    });
                    //添加自定义参数
                    builder.addItem(R.string.releasenewcar_carprocedures_customtitle, new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            DialogTools.textDialog(CopyToAutoShowActivity.this,
                                    -1,
                                    R.string.releasenewcar_carprocedures_customtitle,
                                    null,
                                    new OnFinishListener() {
                                        @Override
                                        public void onFinish(View v, String text) {
                                            curCellValue.cellValue = text;
                                            listAdpter.notifyDataSetChanged();
                                        }
                                    });
                        }
                    });
                }
                //打开选着界面
                builder.show();

            } else if (curCellValue.cellType == CellType.CarPhoto) {
                Intent intent = new Intent(CopyToAutoShowActivity.this, CarPhotoActivity.class);
                // The photo editor gets the brand's parent (AutoType3) key, a title string and the
                // current list; its reply arrives as request 600.
                intent.putExtra("Key_AutoType3Key", ((DBCarTypeOfCommon) getCellListItem(CellType.CarBrand).cellValue).getParentItem().getKey());
                intent.putExtra("formTitleKey", "车辆图片，最多9张");
                if (curCellValue.cellValue != null)
                    intent.putStringArrayListExtra("imageListKey", (ArrayList<String>) curCellValue.cellValue);
                startActivityForResult(intent, 600);
            } else if (curCellValue.cellType == CellType.CarPrice
                    && !TextUtils.isEmpty(((DBCarTypeOfCommon) getCellListItem(CellType.CarBrand).cellValue).getKey())
                    && AreaType.isAreaType(((BeanCarSourceItem) getCellListItem(CellType.CarSource).cellValue).getSupplyTypeArea(), 0, 1)) {
                //打款类型
                if (operType == OPERTYPY_ADD || user.isCanOper("", "")) {
                    // Reached only for the price row when the brand has a key and the source area
                    // matches 0 or 1. Add mode always opens the price-type editor, while update
                    // mode needs user.isCanOper("", ""). A price row that fails the key or area
                    // test goes to the generic text branch at the end instead.
                    Intent intent = new Intent(CopyToAutoShowActivity.this, PriceTypeEditActivity.class);
                    startActivityForResult(intent, 700);
                } else {//如果为编辑状态且没有打款权限则需要提示鉴权失败
                    DialogTools.purviewDialog(mContext, R.string.purviewdialog_title, R.string.purviewdialog_msg);
                }
            } else if (curCellValue.cellType == CellType.CarMemo || curCellValue.cellType == CellType.CarSetting) {
                // The memo and configuration rows share one editor; request 800 or 900 tells the
                // replies apart, and null content is sent as an empty string.
                Intent intent = new Intent(CopyToAutoShowActivity.this, ReleaseNewCarDetailsEditActivity.class);
                if (curCellValue.cellType == CellType.CarMemo) {
                    if (curCellValue.cellValue != null) {
                        intent.putExtra("formTitle", "详细描述");
                        intent.putExtra("carMemoContent", curCellValue.cellValue.toString());
                        startActivityForResult(intent, 800);
                    } else {
                        intent.putExtra("formTitle", "详细描述");
                        intent.putExtra("carMemoContent", "");
                        startActivityForResult(intent, 800);
                    }
                } else if (curCellValue.cellType == CellType.CarSetting) {
                    if (curCellValue.cellValue != null) {
                        intent.putExtra("formTitle", "车辆配置");
                        intent.putExtra("carMemoContent", curCellValue.cellValue.toString());
                        startActivityForResult(intent, 900);
                    } else {
                        intent.putExtra("formTitle", "车辆配置");
                        intent.putExtra("carMemoContent", "");
                        startActivityForResult(intent, 900);
                    }
                }
            } else if (curCellValue.cellType == CellType.CarVIM) {
                // The VIN editor gets Key_IsUpdate 2 plus the car key in update mode, and 1 in add
                // mode. In both modes it receives the brand's parent key, the current VIN text and
                // vimImageList, and its reply arrives as request 1000.
                Intent intent = new Intent(CopyToAutoShowActivity.this, EditAgentedCarVIMActivity.class);
                DBCarTypeOfCommon carType = (DBCarTypeOfCommon) getCellListItem(CellType.CarBrand).cellValue;
                if (mCarInfo != null) {
                    intent.putExtra("Key_IsUpdate", 2);
                    intent.putExtra("Key_AutoKey", mCarInfo.getKey());
                    intent.putExtra("Key_FormTitle", "车架号");
                    intent.putExtra("Key_AutoType3Key", carType.getParentItem().getKey().toString());
                    if (curCellValue.cellValue != null) {
                        intent.putExtra("Key_CarVIMContent", curCellValue.cellValue.toString());
                    } else {
                        intent.putExtra("Key_CarVIMContent", "");
                    }
                    intent.putStringArrayListExtra("imageListKey", vimImageList);
                    startActivityForResult(intent, 1000);
                } else {
                    if (curCellValue.cellValue != null) {
                        intent.putExtra("Key_IsUpdate", 1);
                        intent.putExtra("Key_AutoType3Key", carType.getParentItem().getKey().toString());
                        intent.putExtra("Key_FormTitle", "车架号");
                        intent.putExtra("Key_CarVIMContent", curCellValue.cellValue.toString());
                        intent.putStringArrayListExtra("imageListKey", vimImageList);
                        startActivityForResult(intent, 1000);
                    } else {
                        intent.putExtra("Key_IsUpdate", 1);
                        intent.putExtra("Key_AutoType3Key", carType.getParentItem().getKey().toString());
                        intent.putExtra("Key_FormTitle", "车架号");
                        intent.putExtra("Key_CarVIMContent", "");
                        intent.putStringArrayListExtra("imageListKey", vimImageList);
                        startActivityForResult(intent, 1000);
                    }
                }
            } else if (curCellValue.cellType == CellType.SpecialType) {

            } else {
                // The generic text editor covers the remaining rows, such as arrival time, setting
                // price, and the price row when the price-type editor conditions fail. In update
                // mode, a user without permission is stopped before editing the price.
                if (curCellValue.cellType == CellType.CarPrice && !user.isCanOper("", "") && operType == OPERTYPY_UPDATE) {
                    DialogTools.purviewDialog(mContext, R.string.purviewdialog_title, R.string.purviewdialog_msg);
                } else {
                    int maxLines = 3;
                    int maxLength = -1;
                    String defStr = null;
                    // The dialog title comes from editTitle, which resetVisibleCellList may have
                    // changed for the arrival and setting-price rows.
                    String title = (String) getText(curCellValue.editTitle);
                    if (curCellValue.cellValue != null) {
                        // A price is shown for editing as its priceRel alone; for example,
                        // priceRel 12.5 is pre-filled as "12.5".
                        if (curCellValue.cellType == CellType.CarPrice) {
                            BeanPriceTypeItem mPriceType = (BeanPriceTypeItem) curCellValue.cellValue;
                            defStr = String.valueOf(mPriceType.getPriceRel());
                        } else {
                            defStr = curCellValue.cellValue.toString();
                        }
                    }
                    DialogTools.textDialog(CopyToAutoShowActivity.this, -1, title, defStr, maxLines, maxLength, new OnFinishListener() {
                        @Override
                        public void onFinish(View v, String text) {
                            if (TextUtils.isEmpty(text)) {
                                curCellValue.cellValue = null;
                            } else {
                                // Typed prices are stored with priceType 4, which getView shows
                                // through its default case as the plain number. Text that is not
                                // a number shows an alert and leaves the cell as it was.
                                if (curCellValue.cellType == CellType.CarPrice) {
                                    BeanPriceTypeItem mPriceType = new BeanPriceTypeItem();
                                    mPriceType.setPriceType(4);
                                    try {
                                        mPriceType.setPriceRel(Double.valueOf(text));
                                    } catch (NumberFormatException e) {
                                        DialogTools.alertDialog(CopyToAutoShowActivity.this, R.string.alert_exception_numberformat);
                                        return;
                                    }
                                    curCellValue.cellValue = mPriceType;
                                } else {
                                    curCellValue.cellValue = text;
                                }
                            }
                            // Every accepted edit redraws the list, because the rows read their
                            // text directly from the cell objects.
                            listAdpter.notifyDataSetChanged();
                        }
                    });
                }
            }
        }
    };
    private PinnedSectionListView.PinnedSectionListAdapter listAdpter = new PinnedSectionListView.PinnedSectionListAdapter() {

        @Override
        public int getViewTypeCount() {
            // Five types, numbered 0 to 4, match getItemViewType, so the ListView recycles a
            // convertView only into a row of the same layout. getView relies on this because it
            // inflates only when convertView is null.
            return 5;
        }

        @Override
        public int getItemViewType(int position) {
            // 4 is special type, 3 is memo, 2 is photos, 1 is group, and every other cell shares
            // the title-value layout as 0.
            return cellList.get(position).cellType == CellType.SpecialType ? 4 :
                    cellList.get(position).cellType == CellType.CarMemo ? 3 :
                            cellList.get(position).cellType == CellType.CarPhoto ? 2 :
                                    cellList.get(position).cellType == CellType.Group ? 1 : 0;
        }

        @Override
        public int getCount() {
            // 返回行数
            return cellList.size();
        }

        @Override
        public Object getItem(int position) {
            // 返回行数据
            return null;
        }

        @Override
        public long getItemId(int position) {
            // 返回行ID
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup arg2) {
            // Binds by the cell's type; the layout chosen at inflation time follows the same
            // mapping as getItemViewType.
            CellValue cellValue = cellList.get(position);
            //convertView为空时按单元类型创建
            if (convertView == null) {
                if (cellValue.cellType == CellType.CarMemo) {
                    convertView = mInflater.inflate(R.layout.layout_cell_titledetail, null);
                } else if (cellValue.cellType == CellType.CarPhoto) {
                    convertView = mInflater.inflate(R.layout.layout_cell_titleimages, null);
                } else if (cellValue.cellType == CellType.Group) {
                    convertView = mInflater.inflate(R.layout.layout_cell_group, null);
                } else if (cellValue.cellType == CellType.SpecialType) {
                    convertView = mInflater.inflate(R.layout.layout_cell_specialtype_edit, null);
                } else {
                    convertView = mInflater.inflate(R.layout.layout_cell_titlevalue, null);
                }
            }

            // Every layout has textViewTitle, and a title of 0 is shown blank rather than looked
            // up as a resource.
            TextView textViewTitle = (TextView) convertView.findViewById(R.id.textViewTitle);
            if (cellValue.cellTitle == 0) {
                textViewTitle.setText("");
            } else {
                textViewTitle.setText(cellValue.cellTitle);
            }
            if (cellValue.cellType == CellType.CarMemo) {
                TextView textViewDetails = (TextView) convertView.findViewById(R.id.textViewDetails);

                if (cellValue.cellValue == null) {
                    textViewDetails.setText("");
                } else {
                    textViewDetails.setText(cellValue.cellValue.toString());
                }
            } else if (cellValue.cellType == CellType.CarPhoto) {
                // Shows at most four thumbnails; further images are kept but not shown. All four
                // views are hidden first, because a recycled row may have shown more. For example,
                // a list of two shows only imageView1 and imageView2.
                ImageView imageView1 = (ImageView) convertView.findViewById(R.id.imageView1);
                ImageView imageView2 = (ImageView) convertView.findViewById(R.id.imageView2);
                ImageView imageView3 = (ImageView) convertView.findViewById(R.id.imageView3);
                ImageView imageView4 = (ImageView) convertView.findViewById(R.id.imageView4);

                imageView1.setVisibility(View.GONE);
                imageView2.setVisibility(View.GONE);
                imageView3.setVisibility(View.GONE);
                imageView4.setVisibility(View.GONE);

                if (cellValue.cellValue != null) {
                    List<String> imageList = (List<String>) cellValue.cellValue;
                    if (imageList.size() >= 1) {
                        imageView1.setVisibility(View.VISIBLE);
                        ImageLoader.getInstance().displayImage(ImageTools.getThumbnailUrl(imageList.get(0)), imageView1, getDefaultImageOptions(R.drawable.pictures_no));
                    }
                    if (imageList.size() >= 2) {
                        imageView2.setVisibility(View.VISIBLE);
                        ImageLoader.getInstance().displayImage(ImageTools.getThumbnailUrl(imageList.get(1)), imageView2, getDefaultImageOptions(R.drawable.pictures_no));
                    }
                    if (imageList.size() >= 3) {
                        imageView3.setVisibility(View.VISIBLE);
                        ImageLoader.getInstance().displayImage(ImageTools.getThumbnailUrl(imageList.get(2)), imageView3, getDefaultImageOptions(R.drawable.pictures_no));
                    }
                    if (imageList.size() >= 4) {
                        imageView4.setVisibility(View.VISIBLE);
                        ImageLoader.getInstance().displayImage(ImageTools.getThumbnailUrl(imageList.get(3)), imageView4, getDefaultImageOptions(R.drawable.pictures_no));
                    }
                }
            } else if (cellValue.cellType == CellType.Group) {
            } else if (cellValue.cellType == CellType.SpecialType) {
                // The special-type row shows a switch and an info icon that opens a message with a
                // no-op button.
                SwitchButton switchButton = (SwitchButton) convertView.findViewById(R.id.specialType_switchButton);
                ImageView noticeImageView = (ImageView) convertView.findViewById(R.id.specialType_ImageView);

                noticeImageView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int msg = R.string.specialType_msg;
                        DialogTools.alertDialog(CopyToAutoShowActivity.this, msg, new OnClickListener() {

                            @Override
                            public void onClick(View arg0) {

                            }
                        });
                    }
                });
                // A stored value of 1 turns the switch on, and any other non-null value turns it
                // off; a null value leaves the switch in whatever state the layout or a recycled
                // row had.
                if (cellValue.cellValue != null) {
                    if (Integer.valueOf(cellValue.cellValue.toString()) == 1) {
                        switchButton.setChecked(true);
                    } else {
                        switchButton.setChecked(false);
                    }
                }

                // Set after setChecked, so the setChecked call above does not go through this
                // row's new listener. Turning the switch on stores 2, and turning it off stores 0.
                switchButton.setOnCheckedChangeListener(new OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            cellValue.cellValue = 2;
                        } else {
                            cellValue.cellValue = 0;
                        }
                    }
                });
            }
            else
            {
                // Both the state tip and the icon are hidden on every bind; of the rows bound
                // here, only the price row shows the tip again.
                ImageView imageViewMore = (ImageView) convertView.findViewById(R.id.imageViewMore);

                TextView textViewDetails = (TextView) convertView.findViewById(R.id.textViewDetails);
                TextView textViewTip = (TextView) convertView.findViewById(R.id.textViewState);
                textViewTip.setVisibility(View.GONE);
                ImageView imageView = (ImageView) convertView.findViewById(R.id.imageView);
                imageView.setVisibility(View.GONE);

                if (cellValue.cellType == CellType.CarSource) {
                    // INVISIBLE keeps the arrow's space, so the text of read-only rows lines up
                    // with the tappable rows.
                    imageViewMore.setVisibility(View.INVISIBLE);//设置不可见但占位
                    if (cellValue.cellValue == null) {
                        textViewDetails.setText("");
                    } else {
                        textViewDetails.setText(((BeanCarSourceItem) cellValue.cellValue).getCnName());
                    }
                } else if (cellValue.cellType == CellType.CarType) {
                    imageViewMore.setVisibility(View.INVISIBLE);//设置不可见但占位
                    if (cellValue.cellValue == null) {
                        textViewDetails.setText("");
                    } else if (Integer.valueOf(cellValue.cellValue.toString()) == 0) {//0：现车；1：期货
                        textViewDetails.setText(R.string.releasenewcar_cartype_xianchetitle);
                    } else {
                        textViewDetails.setText(R.string.releasenewcar_cartype_qihuotitle);
                    }
                } else if (cellValue.cellType == CellType.CarArrivalTime) {
                    if (cellValue.cellValue == null) {
                        textViewDetails.setText("");
                    } else {
                        textViewDetails.setText(cellValue.cellValue.toString());
                    }
                } else if (cellValue.cellType == CellType.CarPrice) {
                    // The unit tip shows in red for every price row. priceType 1 formats the
                    // down-text and switches to a different unit, 2 uses the down-text, 3 the
                    // up-text, and anything else, including 4 from typed input, shows priceRel as
                    // a plain number. For example, type 3 with 2.0 fills price_up_text with 2.0.
                    textViewTip.setText(R.string.releasenewcar_price_unit);
                    textViewTip.setVisibility(View.VISIBLE);
                    textViewTip.setTextColor(getResources().getColor(R.color.red));
                    if (cellValue.cellValue == null) {
                        textViewDetails.setText("");
                    } else {
                        BeanPriceTypeItem mPriceType = (BeanPriceTypeItem) cellValue.cellValue;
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
                } else if (cellValue.cellType == CellType.CarBrand) {
                    imageViewMore.setVisibility(View.INVISIBLE);
                    if (cellValue.cellValue == null) {
                        textViewDetails.setText("");
                    } else {
                        // A guide-price line is added only when the brand has a key, the source is
                        // set, the source area is international and the brand price is not 0;
                        // otherwise only the name is shown.
                        if (!TextUtils.isEmpty(((DBCarTypeOfCommon) cellValue.cellValue).getKey()) && getCellListItem(CellType.CarSource).cellValue != null && AreaType.isInter(((BeanCarSourceItem) (getCellListItem(CellType.CarSource).cellValue)).getSupplyTypeArea())) {
                            if (((DBCarTypeOfCommon) cellValue.cellValue).getPrice() == 0) {
                                textViewDetails.setText(((DBCarTypeOfCommon) cellValue.cellValue).getCnName());
                            } else {
                                textViewDetails.setText(new StringBuilder(String.valueOf(((DBCarTypeOfCommon) cellValue.cellValue).getCnName())).append("\n").append(String.format(getResources().getString(R.string.price_zhidao_text), ((DBCarTypeOfCommon) cellValue.cellValue).getPrice())).toString());
                            }
                        } else {
                            textViewDetails.setText(((DBCarTypeOfCommon) cellValue.cellValue).getCnName());
                        }
                    }

                } else if (cellValue.cellType == CellType.CarZone) {
                    if (cellValue.cellValue == null) {
                        textViewDetails.setText("");
                    } else {
                        BeanCityCodeItem cityCode = (BeanCityCodeItem) cellValue.cellValue;
                        String cityKey = cityCode.getKey();
                        //当选择的城市为省级的单位的虚拟编号是以00结尾的，
                        if ((cityKey.length() > 2 && (cityKey.substring(cityKey.length() - 3, cityKey.length() - 1)).equalsIgnoreCase("00")) && cityCode.getParentItem() != null) {
                            textViewDetails.setText(cityCode.getParentItem().getCnName());
                        } else {
                            textViewDetails.setText(cityCode.getCnName());
                        }

                    }
                } else if (cellValue.cellType == CellType.CarLocation) {
                    if (cellValue.cellValue != null) {
                        textViewDetails.setText(cellValue.cellValue.toString());
                    } else {
                        textViewDetails.setText("");
                    }
                } else {
                    // All other rows, such as VIN, configuration and setting price, show their
                    // value's toString.
                    if (cellValue.cellType == CellType.CarColor
                            || cellValue.cellType == CellType.CarInteriorColor
                            || cellValue.cellType == CellType.CarType) {
                        imageViewMore.setVisibility(View.INVISIBLE);
                    }
                    if (cellValue.cellValue == null) {
                        textViewDetails.setText("");
                    } else {
                        textViewDetails.setText(cellValue.cellValue.toString());
                    }
                }
            }

            // cellList holds only visible cells, so this normally stays VISIBLE; GONE would apply
            // only if a flag changed without createVisibleCellList being run.
            if (cellValue.isVisible) {
                convertView.setVisibility(View.VISIBLE);
            } else {
                convertView.setVisibility(View.GONE);
            }
            return convertView;
        }
    };

    private void resetCellListValue(CellType cellType) {
        // The one-argument form always clears the dependent cells; onActivityResult uses it after
        // a new source or brand is chosen.
        resetCellListValue(cellType, true);
    }

    /**
     * 只要修改了carsource或者carType的选项，则下面所有的选项都会随之改变，所以需要重置
     *
     * @param cellType
     * @param isClear  表示是否清空相应项
     */
    private void resetCellListValue(CellType cellType, boolean isClear) {
        // intStartIndex is a position in cellListSource from which values are cleared. Source
        // gives 3 when futures is 0 (keeping the type) and 2 otherwise (clearing the type too),
        // type gives 3, and brand gives 4. Any other type leaves 1 and does not recompute
        // visibility.
        int intStartIndex = 1;
        CellValue cellValue;
        if (cellType == CellType.CarSource) {
            cellValue = getCellListItem(CellType.CarSource);
            BeanCarSourceItem carSource = (BeanCarSourceItem) cellValue.cellValue;
            cellValue = getCellListItem(CellType.CarType);
            if (carSource.getFutures() == 0) {
                intStartIndex = 3;
            } else {
                intStartIndex = 2;
            }
            // Visibility is recomputed here with futures 0, whatever the source's own futures flag
            // is.
            resetVisibleCellList(carSource.getSupplyTypeArea(), 0);
        } else if (cellType == CellType.CarType) {
            cellValue = getCellListItem(CellType.CarSource);
            BeanCarSourceItem carSource = (BeanCarSourceItem) cellValue.cellValue;
            cellValue = getCellListItem(CellType.CarType);
            //到港时间如果是期货将显示，如果现车则将被隐藏
            intStartIndex = 3;
            // A null type counts as 0; otherwise the stored value is parsed back to an int.
            resetVisibleCellList(carSource.getSupplyTypeArea(), cellValue.cellValue != null ? Integer.valueOf(cellValue.cellValue.toString()) : 0);
        } else if (cellType == CellType.CarBrand) {
            cellValue = getCellListItem(CellType.CarSource);
            BeanCarSourceItem carSource = (BeanCarSourceItem) cellValue.cellValue;
            cellValue = getCellListItem(CellType.CarType);
            //由于carBrand变化则后续的项均要清空
            intStartIndex = 4;
            resetVisibleCellList(carSource.getSupplyTypeArea(), cellValue.cellValue != null ? Integer.valueOf(cellValue.cellValue.toString()) : 0);
        }
        // Clearing runs after the visibility pass, so resetVisibleCellList still sees the brand
        // and its label; in the brand case the brand cell is below the start index and is kept.
        if (isClear) {
            for (int i = intStartIndex; i < cellListSource.size(); i++) {
                cellListSource.get(i).cellValue = null;
            }
        }
        // The visible list must be rebuilt after the flags change, and only then redrawn.
        createVisibleCellList();
        listAdpter.notifyDataSetChanged();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        CellValue cellValue;
        // Each request code maps to one cell, and only RESULT_OK replies are applied; a cancelled
        // child leaves the form unchanged.
        if (requestCode == 100) {
            if (resultCode == RESULT_OK) {
                cellValue = getCellListItem(CellType.CarSource);
                BeanCarSourceItem carSource = (BeanCarSourceItem) data.getExtras().getSerializable("resultKey");
                cellValue.cellValue = carSource;
                // A new source triggers a reset that clears the cells after it and recomputes
                // visibility.
                resetCellListValue(CellType.CarSource);
            }
        } else if (requestCode == 200) {
            if (resultCode == RESULT_OK) {
                cellValue = getCellListItem(CellType.CarBrand);
                DBCarTypeOfCommon carType = (DBCarTypeOfCommon) data.getExtras().getSerializable("resultKey");
                cellValue.cellValue = carType;
                // A new brand clears every cell from the colors down, so the price, photos and
                // other brand-dependent entries must be chosen again.
                resetCellListValue(CellType.CarBrand);
            }
        } else if (requestCode == 300) {
            if (resultCode == RESULT_OK) {
                cellValue = getCellListItem(CellType.CarColor);
                cellValue.cellValue = data.getStringExtra("resultKey");
                listAdpter.notifyDataSetChanged();
            }
        } else if (requestCode == 400) {
            if (resultCode == RESULT_OK) {
                cellValue = getCellListItem(CellType.CarInteriorColor);
                cellValue.cellValue = data.getStringExtra("resultKey");
                listAdpter.notifyDataSetChanged();
            }
        } else if (requestCode == 500) {
            if (resultCode == RESULT_OK) {
                cellValue = getCellListItem(CellType.CarZone);
                cellValue.cellValue = data.getSerializableExtra("resultKey");
                listAdpter.notifyDataSetChanged();
            }
        } else if (requestCode == 600) {
            if (resultCode == RESULT_OK) {
                cellValue = getCellListItem(CellType.CarPhoto);
                cellValue.cellValue = data.getStringArrayListExtra("resultKey");
                listAdpter.notifyDataSetChanged();
            }
        } else if (requestCode == 700) {
            if (resultCode == RESULT_OK) {
                cellValue = getCellListItem(CellType.CarPrice);
                cellValue.cellValue = data.getSerializableExtra("Key_ResultPriceType");
                listAdpter.notifyDataSetChanged();
            }
        } else if (requestCode == 800) {
            if (resultCode == RESULT_OK) {
                cellValue = getCellListItem(CellType.CarMemo);
                cellValue.cellValue = data.getStringExtra("carMemoContent");
                listAdpter.notifyDataSetChanged();
            }
        } else if (requestCode == 900) {
            if (resultCode == RESULT_OK) {
                cellValue = getCellListItem(CellType.CarSetting);
                cellValue.cellValue = data.getStringExtra("carMemoContent");
                listAdpter.notifyDataSetChanged();
            }
        } else if (requestCode == 1000) {
            if (resultCode == RESULT_OK) {
                cellValue = getCellListItem(CellType.CarVIM);
                // The VIN text and its image list both come back; the list replaces vimImageList
                // entirely, so photos removed in the editor are not posted.
                cellValue.cellValue = data.getStringExtra("Key_CarVIMContent");
                //vim上面传的图片要是动态变换的，所以重新把imagelist赋值给上传的数据
                Log.e("", "value=" + data.getStringExtra("Key_CarVIMContent"));
                Log.e("", "value===" + cellValue.cellValue);
                vimImageList = (ArrayList<String>) data.getStringArrayListExtra("imageListKey");
                listAdpter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves each cell value under its CellType name. Each value is cast to Serializable, so a
        // cell holding a non-serializable value would throw here. CarSettingPrice and vimImageList
        // are not among the saved values.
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
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // The lifecycle calls this after onCreate, so createCellList has already built every cell
        // and the saved values overwrite the defaults or pre-fills.
        super.onRestoreInstanceState(savedInstanceState);
        CellValue cellValue;
        cellValue = getCellListItem(CellType.CarSource);
        cellValue.cellValue = savedInstanceState.getSerializable("CarSource");
        cellValue = getCellListItem(CellType.CarType);
        cellValue.cellValue = savedInstanceState.getSerializable("CarType");
        cellValue = getCellListItem(CellType.CarBrand);
        cellValue.cellValue = savedInstanceState.getSerializable("CarBrand");

        cellValue = getCellListItem(CellType.CarZone);
        cellValue.cellValue = savedInstanceState.getSerializable("CarZone");
        cellValue = getCellListItem(CellType.CarLocation);
        cellValue.cellValue = savedInstanceState.getSerializable("CarLocation");


        cellValue = getCellListItem(CellType.CarColor);
        cellValue.cellValue = savedInstanceState.getSerializable("CarColor");
        cellValue = getCellListItem(CellType.CarInteriorColor);
        cellValue.cellValue = savedInstanceState.getSerializable("CarInteriorColor");
        cellValue = getCellListItem(CellType.CarPrice);
        cellValue.cellValue = savedInstanceState.getSerializable("CarPrice");
        cellValue = getCellListItem(CellType.CarVIM);
        cellValue.cellValue = savedInstanceState.getSerializable("CarVIM");
        cellValue = getCellListItem(CellType.CarSetting);
        cellValue.cellValue = savedInstanceState.getSerializable("CarSetting");
        cellValue = getCellListItem(CellType.CarProcedures);
        cellValue.cellValue = savedInstanceState.getSerializable("CarProcedures");
        cellValue = getCellListItem(CellType.CarArrivalTime);
        cellValue.cellValue = savedInstanceState.getSerializable("CarArrivalTime");
        cellValue = getCellListItem(CellType.CarPhoto);
        cellValue.cellValue = savedInstanceState.getSerializable("CarPhoto");
        cellValue = getCellListItem(CellType.CarMemo);
        cellValue.cellValue = savedInstanceState.getSerializable("CarMemo");

        //恢复多维数组列表项
        BeanCarSourceItem carSource = (BeanCarSourceItem) getCellListItem(CellType.CarSource).cellValue;
        // With a source present, visibility is rebuilt from the restored source area and type,
        // without clearing anything. Without a source, the flags from createCellList stay as they
        // are.
        if (carSource != null) {
            int intFutures = 0;
            cellValue = getCellListItem(CellType.CarType);
            if (cellValue.cellValue != null) {
                intFutures = Integer.valueOf(cellValue.cellValue.toString());
            }
            resetVisibleCellList(carSource.getSupplyTypeArea(), intFutures);
            createVisibleCellList();
            listAdpter.notifyDataSetChanged();
        }
    }

    //endregion

    //region base64代码的转换
    /**
     * 转换成base64位，如果传入的文件为网络的则不进行转换
     *
     * @param path
     * @return
     * @throws Exception
     */
    public static String encodeBase64File(String path) throws Exception {
        // Paths starting with "http" are returned unchanged. A path shorter than four characters
        // throws here, and the callers in postFormData catch that per entry.
        if (!path.substring(0, 4).equalsIgnoreCase("http")) {
            String pathFile = path.replaceFirst("file://", "");
            File file = new File(pathFile);
            FileInputStream inputFile = new FileInputStream(file);
            // The buffer is sized from file.length() cast to int, and the whole file is read with
            // one read call before being encoded with Base64 flags 0, the DEFAULT setting.
            byte[] buffer = new byte[(int) file.length()];
            inputFile.read(buffer);
            inputFile.close();
            path = Base64.encodeToString(buffer, 0);
        }
        return path;
    }
    //endregion
}
