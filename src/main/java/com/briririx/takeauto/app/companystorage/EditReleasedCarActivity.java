/*
 * Builds a car-listing form as a list of cells, lets the user fill each cell through dialogs or
 * child activities, then posts the values as JSON to create or update a car record. createCellList
 * fills cellListSource with every cell in a fixed order, seeding values from the intent's car
 * details when editing. resetVisibleCellList sets each cell's visibility from the source area and
 * the futures flag, and createVisibleCellList copies the visible cells into cellList, which backs
 * both the adapter and the click handler. Values come back from child activities through
 * onActivityResult, keyed by request codes 100 to 1000. postFormData validates and serializes the
 * visible cells, and the HttpJsonDomain callback hands the response to refreshHttpData on the UI
 * thread. Both lists share the same CellValue objects, so a value written through either list is
 * seen by the other.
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
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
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
import com.briririx.takeauto.dialog.widget.InputDialog;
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
 * 编辑车辆信息
 */
public class EditReleasedCarActivity extends BaseFormActivity {

    /**
     * The two values of operType; it is OPERTYPY_ADD only when no car arrives in the intent, and
     * the click handler reads it to decide whether price edits need a permission check.
     */
    public final static int OPERTYPY_ADD = 1;
    public final static int OPERTYPY_UPDATE = 2;
    /**
     * Intent extra keys: Key_CarItem carries a serializable BeanCarInfoDetails to edit, and
     * Key_IsFromAgented is a boolean that changes the update URL and drops the SpecialType cell
     * from the form.
     */
    public final static String Key_CarItem = "carItemKey";
    public final static String Key_IsFromAgented = "Key_IsFromAgented";

    /**
     * The single request object for the save call; its listener calls refreshHttpData, which reads
     * the response status back from this same object.
     */
    private HttpJsonDomain details;
    private PinnedSectionListView listView;
    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Whether this is null decides add or update mode throughout the class: the form title, which
     * URL is posted to, whether a "key" parameter is sent, and which success message is shown.
     */
    private BeanCarInfoDetails mCarInfo; // 待编辑或修改的车辆信息
    private boolean isFromAgented = false; // 是否是寄存车
    /**
     * Set in onCreate from whether a car was passed in; it is only read by the price-editing
     * permission checks in the click handler.
     */
    private int operType = OPERTYPY_UPDATE; // 1:添加新车 2:修改车辆信息
    /**
     * The visible subset of cellListSource, in the same order and holding the same objects;
     * adapter positions and click positions index into this list, so it must be rebuilt through
     * createVisibleCellList after any visibility change.
     */
    private List<CellValue> cellList = new ArrayList<CellValue>();
    /**
     * Every form cell in fixed order, visible or not; getCellListItem searches here so hidden
     * cells can still be read, and resetCellListValue clears values by index into this list, so
     * inserting a cell shifts what gets cleared.
     */
    private List<CellValue> cellListSource = new ArrayList<CellValue>();
    /**
     * Frame-number image paths or URLs kept outside any cell; they are posted under the CarVIM
     * cell's postKey2, and entries starting with "http" are sent as url elements while others are
     * read from disk and sent base64-encoded.
     */
    private ArrayList<String> vimImageList; // 车架号图片

    /**
     * Each cell holds exactly one type; getCellListItem returns the first cell of a type, so every
     * non-Group type is expected to appear once in cellListSource, while Group appears three times
     * as section headers.
     */
    private enum CellType {
        CarSource, CarType, CarBrand, CarZone, CarColor, CarInteriorColor, //
        CarPrice, CarSettingPrice, CarVIM, CarSetting, CarProcedures, CarArrivalTime, CarArriveShopTime, CarPhoto, CarMemo, CarLocation, SpecialType,/* 特殊车型 */
        Group // 分组标题
    }

    /**
     * One form row. cellTitle and editTitle are string resource ids, where 0 means none. cellValue
     * is null until the cell is filled, and its runtime class depends on cellType:
     * BeanCarSourceItem, DBCarTypeOfCommon, BeanCityCodeItem, BeanPriceTypeItem, a string list for
     * photos, or a string or number for the rest.
     */
    private class CellValue implements Serializable {
        private static final long serialVersionUID = 1L;
        public int cellTitle;
        public CellType cellType;
        /**
         * Validation in postFormData treats null here as not filled in; the adapter and
         * postFormData cast this value by cellType, so storing the wrong class for a type fails at
         * the cast.
         */
        public Object cellValue; // 可能是bean 也可以是一个string集合
        /**
         * Request parameter name used when posting this cell; CarBrand and CarPrice ignore it and
         * write fixed parameter names instead.
         */
        public String postKey;
        /**
         * Second parameter name, set only on the CarVIM cell, under which the frame-number images
         * from vimImageList are posted.
         */
        public String postKey2;
        /**
         * When false, tapping the cell does nothing; only the CarVIM cell is ever set to false,
         * and only for an edited car whose getRealType is 1.
         */
        public boolean clickable = true;
        /**
         * Read only by createVisibleCellList and by getView; changing it has no effect on the list
         * until createVisibleCellList runs again.
         */
        public boolean isVisible = true;
        /**
         * Title resource of the generic text-input dialog; it must be nonzero for any cell that
         * can reach that dialog.
         */
        public int editTitle; /* 输入框的标题 */
        public String editHint; /* 输入框的hint */
        public int inputType = InputType.TYPE_CLASS_TEXT;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The base class handles content setup; the layout supplies the PinnedSectionListView
        // looked up later by id.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_listviewactivity);
        Util.MyLog("Activity_Name", "-----------------EditReleasedCarActivity----------------", true);

        // Stores the activity as context for the permission dialog raised inside the click
        // listener.
        this.mContext = this;
        this.mInflater = LayoutInflater.from(this);
        // The extras must be read before createCellList below, because seeding the cells and
        // including the SpecialType cell both depend on mCarInfo and isFromAgented.
        mCarInfo = (BeanCarInfoDetails) this.getIntent().getSerializableExtra(Key_CarItem);
        isFromAgented = this.getIntent().getBooleanExtra(Key_IsFromAgented, false);

        // A missing car extra means a new car; otherwise the passed record is edited and its key
        // is sent with the update.
        if (mCarInfo == null) {
            setFormTitle(R.string.carmanager_release_formtitle);
            operType = OPERTYPY_ADD;
        } else {
            setFormTitle(R.string.carmanager_update_formtitle);
            operType = OPERTYPY_UPDATE;
        }

        setLeftButtonVisible(View.VISIBLE);
        setLeftButtonOnDefaultClickListen();
        // The back button simply finishes, so the caller receives no RESULT_OK and no form data is
        // sent.
        setLeftButtonOnClickListen(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                EditReleasedCarActivity.this.finish();
            }
        });
        setRightButtonVisible(View.VISIBLE);
        setRightButtonText(R.string.carmanager_release_savetitle);
        setRightButtonOnClickListen(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Saving asks for confirmation first; postFormData runs only from the dialog's
                // confirm callback, so dismissing it sends nothing.
                DialogTools.alertDialog(EditReleasedCarActivity.this, R.string.Dialog_MSG_ReleaseNewCar, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        postFormData();
                    }
                }, null);
            }
        });

        // The listener may be called off the UI thread, so onFinish posts refreshHttpData to the
        // UI thread; the success flag is not read here, and the status is checked from the domain
        // object instead.
        details = new HttpJsonDomain(this, new HttpJsonDomainListener() {
            @Override
            public void onProgress(long bytesWritten, long totalSize) {
            }

            @Override
            public void onFinish(boolean success, HttpJsonDomain domain) {
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        refreshHttpData();
                    }
                };
                EditReleasedCarActivity.this.runOnUiThread(runnable);
            }
        });

        // Building the cells before setAdapter means cellList is already filled when the adapter
        // first asks for its count.
        createCellList();
        listView = (PinnedSectionListView) findViewById(R.id.listView);
        listView.setCacheColorHint(0);
        listView.setCacheColorHint(0);
        listView.setDivider(new ColorDrawable(getResources().getColor(R.color.listviewdividercolor)));
        listView.setDividerHeight(1);
        listView.setSelector(R.drawable.selector_listview_style);
        // Taps are resolved against cellList by position, so the listener and the adapter must see
        // the same list.
        listView.setOnItemClickListener(listItemClick);
        listView.setAdapter(listAdpter);
    }

    /**
     * Runs only after the user confirms. A first pass checks required cells and stops with an
     * alert on the first empty one. A second pass turns each filled visible cell into request
     * parameters, then adds the user and company keys and picks the endpoint. Only cells in
     * cellList are checked or sent, so hidden cells are skipped even when they hold values.
     */
    private void postFormData() {
        /** 检查一下属性 */
        for (int i = 0; i < cellList.size(); i++) {
            // Required cells are those whose type is not in this exclusion list: CarSource,
            // CarType, CarBrand, CarColor, CarInteriorColor and CarSettingPrice. For example, a
            // visible CarColor cell with a null value raises its title plus the empty-field tip
            // and returns before any request is built.
            if ((cellList.get(i).cellType != CellType.Group) && (cellList.get(i).cellType != CellType.CarVIM) && (cellList.get(i).cellType != CellType.CarMemo) && (cellList
                    .get(i).cellType != CellType.CarZone) && (cellList.get(i).cellType != CellType.CarLocation) && (cellList.get(i).cellType != CellType.CarPrice) && (cellList
                    .get(i).cellType != CellType.CarSetting) && (cellList.get(i).cellType != CellType.CarArrivalTime) && (cellList
                    .get(i).cellType != CellType.CarProcedures) && (cellList.get(i).cellType != CellType.CarPhoto) && (cellList.get(i).cellType != CellType.SpecialType)) {

                if (cellList.get(i).cellValue == null) {
                    DialogTools.alertDialog(this, getResources().getString(cellList.get(i).cellTitle) + getResources().getString(R.string.releasenewcar_info_isempty_tip),
                            null);
                    return;
                }
            }
        }

        // The progress indicator shown here is hidden again at the start of refreshHttpData,
        // whatever the response.
        ProgressShow(R.string.baseform_progress_waittip);
        RequestParams params = URLManager.getDefaultParams();
        // Makes the request body a JSON document, so the JSONArray values put below are sent as
        // nested arrays rather than flattened form fields.
        params.setUseJsonStreamer(true);
        // Second pass: group rows and null values are skipped, and each remaining visible cell is
        // mapped to parameters according to its type.
        for (int i = 0; i < cellList.size(); i++) {
            if ((cellList.get(i).cellType != CellType.Group) && (cellList.get(i).cellValue != null)) {
                // 货源
                if (cellList.get(i).cellType == CellType.CarSource) {
                    BeanCarSourceItem carSource = (BeanCarSourceItem) cellList.get(i).cellValue;
                    // Only the source key is sent; the name, futures flag and area type stay on
                    // the client.
                    params.put(cellList.get(i).postKey, carSource.getKey());
                } // end if
                else if (cellList.get(i).cellType == CellType.CarZone) {
                    if (cellList.get(i).cellValue != null) {
                        // The city bean is converted to the key the server expects by
                        // Common.getKeyOfBeanCityCodeItem rather than sent whole.
                        params.put(cellList.get(i).postKey, Common.getKeyOfBeanCityCodeItem((BeanCityCodeItem) cellList.get(i).cellValue));
                    }
                } else if (cellList.get(i).cellType == CellType.CarLocation) {
                    if (cellList.get(i).cellValue != null) {
                        params.put(cellList.get(i).postKey, cellList.get(i).cellValue);
                    }
                } // 车品牌
                else if (cellList.get(i).cellType == CellType.CarBrand) {
                    // The brand posts its name and the keys of three ancestor levels. It needs
                    // parentItem to be three levels deep, which both the brand selector result and
                    // the edit-mode seeding in createCellList provide; a shallower chain throws a
                    // NullPointerException here.
                    DBCarTypeOfCommon carType = (DBCarTypeOfCommon) cellList.get(i).cellValue;
                    params.put("autoType", carType.getCnName());
                    params.put("autoType3Key", carType.getParentItem().getKey());
                    params.put("autoType2Key", carType.getParentItem().getParentItem().getKey());
                    params.put("autoType1Key", carType.getParentItem().getParentItem().getParentItem().getKey());

                    // getCellListItem searches the full list, so a CarSettingPrice value is used
                    // even while that cell is hidden. For example, a typed value of 25.8 is sent
                    // as priceReference; with no typed value, the brand's own price is sent
                    // instead.
                    CellValue Value = getCellListItem(CellType.CarSettingPrice);
                    if (Value.cellValue != null) {
                        params.put("priceReference", Value.cellValue);
                    } else {
                        // 目录价
                        params.put("priceReference", carType.getPrice());
                    } // end
                } // end if
                else if ((cellList.get(i).cellType == CellType.CarPrice)) {
                    // The price cell holds a BeanPriceTypeItem whose type and amount are always
                    // sent; when CarSettingPrice has a value, that value is also sent as
                    // priceReference with referenceType 1.
                    CellValue Value = getCellListItem(CellType.CarSettingPrice);
                    if (Value.cellValue != null) {
                        params.put("priceReference", Value.cellValue); // 目录价
                        params.put("referenceType", 1);
                        BeanPriceTypeItem priceType = (BeanPriceTypeItem) cellList.get(i).cellValue;
                        params.put("priceType", priceType.getPriceType());
                        params.put("priceRel", priceType.getPriceRel());
                    } else {
                        BeanPriceTypeItem priceType = (BeanPriceTypeItem) cellList.get(i).cellValue;
                        params.put("priceType", priceType.getPriceType());
                        params.put("priceRel", priceType.getPriceRel());
                    } // end if
                } // end else if
                else if (cellList.get(i).cellType == CellType.CarPhoto) {
                    // Builds the JSON array text by hand: each photo becomes {url:"..."} when its
                    // first four characters are "http" in any case, otherwise {contents:"<base64
                    // of the file>"}; org.json accepts the unquoted member names when parsing.
                    try {
                        if (cellList.get(i).cellValue != null) {
                            List<String> carPhoto = (List<String>) cellList.get(i).cellValue;
                            StringBuilder valueBuilder = new StringBuilder();
                            valueBuilder.append("[");

                            for (int j = 0; j < carPhoto.size(); j++) {
                                // mark records the length before this element, so a failure
                                // partway, such as a path shorter than four characters or an
                                // unreadable file, truncates back and drops only this element. A
                                // mark above 1 means an element already follows "[", so a comma is
                                // needed first.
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
                                        String fileBase64 = encodeBase64File(carPhoto.get(j));
                                        valueBuilder.append("contents:\"");
                                        valueBuilder.append(fileBase64);
                                    }
                                    valueBuilder.append("\"}");
                                } catch (Exception e) {
                                    valueBuilder.setLength(mark);
                                }
                            } // end for
                            valueBuilder.append("]");

                            // If the assembled text fails to parse, the outer catch swallows the
                            // exception and the photo parameter is simply left out of the request.
                            JSONArray jsonArray = new JSONArray(valueBuilder.toString());
                            params.put(cellList.get(i).postKey, jsonArray);
                        } // end if
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } // end else if
                else if (cellList.get(i).cellType == CellType.CarVIM) {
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
                                        String fileBase64 = encodeBase64File(vimImageList.get(j));
                                        valueBuilder.append("contents:\"");
                                        valueBuilder.append(fileBase64);
                                    }
                                    valueBuilder.append("\"}");
                                } catch (Exception e) {
                                    valueBuilder.setLength(mark);
                                }
                            } // end for
                            valueBuilder.append("]");

                            JSONArray jsonArray = new JSONArray(valueBuilder.toString());
                            params.put(cellList.get(i).postKey2, jsonArray);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    params.put(cellList.get(i).postKey, cellList.get(i).cellValue.toString());
                } else {
                    params.put(cellList.get(i).postKey, cellList.get(i).cellValue.toString());
                } // end if

            } // end if
        }// end for

        // The user and company keys come from SelfPersonInfo and are added to every request, after
        // all cell values.
        params.put("userKey", SelfPersonInfo.PersonUserEO().getKey());
        params.put("companyKey", SelfPersonInfo.PersonUserEO().getCompanyKey());

        // A new car goes to the release URL; an edit adds the record key and goes to one of two
        // update URLs chosen by isFromAgented.
        if (mCarInfo == null) {
            details.postJson(URLManager.getURL(URLManager.URL_ReleaseNewCar), params);
        } else {
            params.put("key", mCarInfo.getKey());
            if (isFromAgented) {
                details.postJson(URLManager.getURL(URLManager.URL_PadMyAuto_Update), params);
            } else {
                details.postJson(URLManager.getURL(URLManager.URL_UpdateCarInfo), params);
            }
        }
    }

    @Override
    protected void refreshHttpData() {
        ProgressHide();
        if (checkHttpResponseStatus(details)) {

            int msg;
            if (mCarInfo == null) {
                // 发布新车
                msg = R.string.releasenewcar_release_success_message;
            } else {
                // 修改车辆信息
                msg = R.string.dialog_info_savefinish;
            }

            DialogTools.alertDialog(EditReleasedCarActivity.this, msg, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    EditReleasedCarActivity.this.setResult(RESULT_OK, intent);
                    finish();
                }
            });

        }
    }

    /**
     * Creates the cells in this fixed order, at these indices: 0 Group, 1 CarSource, 2 CarType, 3
     * CarBrand, 4 CarColor, 5 CarInteriorColor, 6 CarSettingPrice, 7 CarPrice, 8 CarLocation, 9
     * Group, 10 CarVIM, 11 CarZone, 12 CarSetting, 13 CarProcedures, 14 CarArrivalTime, 15 Group,
     * 16 CarPhoto, 17 CarMemo, and 18 SpecialType only when not from an agent. resetCellListValue
     * depends on these indices.
     */
    private void createCellList() {
        cellListSource = new ArrayList<EditReleasedCarActivity.CellValue>();

        { // 货源信息
            CellValue cellValue = new CellValue();
            cellValue.cellType = CellType.Group;
            cellValue.isVisible = true;
            cellListSource.add(cellValue);
        } {
            CellValue cellValue = new CellValue();
            cellValue.cellType = CellType.CarSource;
            cellValue.cellTitle = R.string.releasenewcar_carsource_title;
            cellValue.postKey = "supplyTypeKey";
            cellValue.isVisible = true;
            // The cell is added before its value is set; since the list holds the same object, the
            // value assigned afterwards is still seen through the list.
            cellListSource.add(cellValue);
            if (mCarInfo != null) {
                // Rebuilds a source bean from the car's flattened fields, so later code can read
                // the key, display name, futures flag and area type as it does for a freshly
                // selected source.
                BeanCarSourceItem carSource = new BeanCarSourceItem();
                carSource.setKey(mCarInfo.getSupplyTypeKey());
                carSource.setCnName(mCarInfo.getSupplyTypeShow());
                carSource.setFutures(mCarInfo.getSupplyTypeFutures());
                carSource.setSupplyTypeArea(mCarInfo.getSupplyTypeArea());
                cellValue.cellValue = carSource;
            }
        }
        {
            CellValue cellValue = new CellValue();
            cellValue.cellType = CellType.CarType;
            cellValue.cellTitle = R.string.releasenewcar_cartype_title;
            cellValue.postKey = "type";
            cellValue.isVisible = true;
            cellListSource.add(cellValue);
            if (mCarInfo != null) {
                // Whatever getType returns is later parsed with Integer.valueOf(toString()), so it
                // must print as an integer; 0 is displayed as the first type option and anything
                // else as the second.
                cellValue.cellValue = mCarInfo.getType();
            }
        }
        { // 车品牌 autoType autoType3Key autoType2Key autoType1Key
            CellValue cellValue = new CellValue();
            cellValue.cellType = CellType.CarBrand;
            cellValue.cellTitle = R.string.releasenewcar_carbrand_title;
            cellValue.postKey = "autoType";
            cellValue.isVisible = true;
            cellListSource.add(cellValue);
            if (mCarInfo != null) {
                // Rebuilds the brand chain that postFormData walks: the model node, then its
                // level-3, level-2 and level-1 parents. The model's key is set to the car record's
                // key, which is non-empty for a saved record, so the key checks in the click
                // handler and getView pass in edit mode.
                DBCarTypeOfCommon carType = new DBCarTypeOfCommon();
                carType.setKey(mCarInfo.getKey());
                carType.setCnName(mCarInfo.getAutoType());
                carType.setPrice(mCarInfo.getPriceReference());
                
                DBCarTypeOfCommon carTypeParent = new DBCarTypeOfCommon();
                carTypeParent.setKey(mCarInfo.getAutoType3Key());
                carTypeParent.setCnName(mCarInfo.getAutoType3Show());
                carType.setParentItem(carTypeParent);

                DBCarTypeOfCommon carTypeParent1 = new DBCarTypeOfCommon();
                carTypeParent1.setKey(mCarInfo.getAutoType2Key());
                carTypeParent1.setCnName(mCarInfo.getAutoType2Show());
                carType.getParentItem().setParentItem(carTypeParent1);
                
                DBCarTypeOfCommon carTypeParent2 = new DBCarTypeOfCommon();
                carTypeParent2.setKey(mCarInfo.getAutoType1Key());
                carTypeParent2.setCnName(mCarInfo.getAutoType1Show());
                carType.getParentItem().getParentItem().setParentItem(carTypeParent2);
                cellValue.cellValue = carType;
            }
        }
        {
            CellValue cellValue = new CellValue();
            cellValue.cellType = CellType.CarColor;
            cellValue.cellTitle = R.string.releasenewcar_carcolor_title;
            cellValue.postKey = "color1";
            cellValue.isVisible = true;
            cellListSource.add(cellValue);
            // Colour cells are seeded only with non-empty text, so an empty colour stays null and
            // is reported as missing on save.
            if ((mCarInfo != null) && (!TextUtils.isEmpty(mCarInfo.getColor1()))) {
                cellValue.cellValue = mCarInfo.getColor1();
            }
        }
        {
            CellValue cellValue = new CellValue();
            cellValue.cellType = CellType.CarInteriorColor;
            cellValue.cellTitle = R.string.releasenewcar_carinteriorcolor_title;
            cellValue.postKey = "color2";
            cellValue.isVisible = true;
            cellListSource.add(cellValue);
            if ((mCarInfo != null) && (!TextUtils.isEmpty(mCarInfo.getColor2()))) {
                cellValue.cellValue = mCarInfo.getColor2();
            }

        }
        {
            // Hidden by default; resetVisibleCellList shows it only for particular area types when
            // the chosen brand has no label. Its value feeds priceReference in postFormData, and
            // if it is shown it is also posted under its own key.
            CellValue cellValue = new CellValue();
            cellValue.cellType = CellType.CarSettingPrice;
            cellValue.cellTitle = R.string.releasenewcar_settingprice_title;
            cellValue.postKey = "referenceType";
            cellValue.isVisible = false;
            cellValue.editTitle = R.string.releasenewcar_price_edittitle;
            cellValue.inputType = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL; // TYPE_NUMBER_FLAG_DECIMAL
            cellListSource.add(cellValue);
            if (mCarInfo != null) {
                cellValue.cellValue = mCarInfo.getPriceReference();
            }
        }
        {
            CellValue cellValue = new CellValue();
            // Edit mode first assigns the reference price and then replaces it with a
            // BeanPriceTypeItem, so an edited price cell always holds that bean, which getView and
            // postFormData cast to.
            cellValue.cellType = CellType.CarPrice;
            cellValue.cellTitle = R.string.releasenewcar_price_title;
            cellValue.postKey = "price";
            cellValue.isVisible = true;
            cellValue.editTitle = R.string.releasenewcar_price_edittitle;
            cellValue.inputType = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL; // TYPE_NUMBER_FLAG_DECIMAL
            cellListSource.add(cellValue);
            if (mCarInfo != null) {
                cellValue.cellValue = mCarInfo.getPriceReference();
            }
            if (mCarInfo != null) {
                BeanPriceTypeItem mPriceType = new BeanPriceTypeItem();
                mPriceType.setPriceType(mCarInfo.getPriceType());
                mPriceType.setPriceRel(mCarInfo.getPriceRel());
                cellValue.cellValue = mPriceType;
            }
        }
        {
            CellValue cellValue = new CellValue();
            // Never seeded from the car record and hidden until resetVisibleCellList runs with
            // futures 0; its value comes only from the free-text dialog.
            cellValue.cellType = CellType.CarLocation;
            cellValue.cellTitle = R.string.releasenewcar_carlocation_title;
            cellValue.postKey = "location";
            cellValue.isVisible = false;
            cellListSource.add(cellValue);
        } {// 车辆配置信息
            CellValue cellValue = new CellValue();
            cellValue.cellType = CellType.Group;
            cellValue.isVisible = true;
            cellListSource.add(cellValue);
        }
        {
            CellValue cellValue = new CellValue();
            // Text is posted under "vin" and images under "realImgFileList"; shown only when
            // AreaType.isInter is false for the source area.
            cellValue.cellType = CellType.CarVIM;
            cellValue.cellTitle = R.string.releasenewcar_carvim_title;
            cellValue.postKey = "vin";
            cellValue.postKey2 = "realImgFileList";
            cellValue.isVisible = false;
            cellValue.editTitle = R.string.releasenewcar_carvim_edittitle;
            cellValue.inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE;
            cellListSource.add(cellValue);
            if ((mCarInfo != null) && (!TextUtils.isEmpty(mCarInfo.getVin()))) {
                // A record whose getRealType is 1 has its frame-number cell locked, so the click
                // handler ignores taps on it.
                if (mCarInfo.getRealType() == 1) {
                    cellValue.clickable = false;
                }
                cellValue.cellValue = mCarInfo.getVin();
            }

            // vimImageList stays null when the record has no images, and then no image parameter
            // is posted for the frame number.
            if ((mCarInfo != null) && (mCarInfo.getRealImgUrlList() != null) && (mCarInfo.getRealImgUrlList().size() > 0)) {
                ArrayList<String> list = new ArrayList<String>();
                for (int i = 0; i < mCarInfo.getRealImgUrlList().size(); i++) {
                    list.add(((BeanImageItem) mCarInfo.getRealImgUrlList().get(i)).getImgUrl());
                } // end for
                vimImageList = list;
            }
        }
        {
            CellValue cellValue = new CellValue();
            cellValue.cellType = CellType.CarZone;
            cellValue.cellTitle = R.string.releasenewcar_carzone_title;
            cellValue.postKey = "zoneKey";
            cellValue.isVisible = true;
            cellListSource.add(cellValue);
            // The city bean is rebuilt with only a key and name, so the parent-name display branch
            // in getView never applies to it.
            if ((mCarInfo != null) && (!TextUtils.isEmpty(mCarInfo.getZoneKey()))) {
                BeanCityCodeItem cityItem = new BeanCityCodeItem();
                cityItem.setKey(mCarInfo.getZoneKey());
                cityItem.setCnName(mCarInfo.getZoneShow());
                cellValue.cellValue = cityItem;
            }
        }
        {
            CellValue cellValue = new CellValue();
            cellValue.cellType = CellType.CarSetting;
            cellValue.cellTitle = R.string.releasenewcar_carsetting_title;
            cellValue.postKey = "conf";
            cellValue.isVisible = false;
            cellValue.editTitle = R.string.releasenewcar_carsetting_edittitle;
            cellValue.inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE;
            cellListSource.add(cellValue);
            if ((mCarInfo != null) && (!TextUtils.isEmpty(mCarInfo.getConf()))) {
                cellValue.cellValue = mCarInfo.getConf();
            }
        }
        {
            CellValue cellValue = new CellValue();
            cellValue.cellType = CellType.CarProcedures;
            cellValue.cellTitle = R.string.releasenewcar_carprocedures_title;
            cellValue.postKey = "proce";
            cellValue.isVisible = false;
            cellListSource.add(cellValue);
            if ((mCarInfo != null) && (!TextUtils.isEmpty(mCarInfo.getProce()))) {
                cellValue.cellValue = mCarInfo.getProce();
            }
        }
        {
            CellValue cellValue = new CellValue();
            cellValue.cellType = CellType.CarArrivalTime;
            cellValue.cellTitle = R.string.releasenewcar_cararrivaltime_title;
            cellValue.postKey = "etaRemark";
            cellValue.editTitle = R.string.releasenewcar_cararrivaltime_edittitle;
            cellValue.inputType = InputType.TYPE_CLASS_TEXT;
            cellValue.isVisible = false;
            cellListSource.add(cellValue);
            if ((mCarInfo != null) && (!TextUtils.isEmpty(mCarInfo.getEtaRemark()))) {
                cellValue.cellValue = mCarInfo.getEtaRemark();
            }

        } {// 图片和备注
            CellValue cellValue = new CellValue();
            cellValue.cellType = CellType.Group;
            cellValue.isVisible = true;
            cellListSource.add(cellValue);
        }
        {
            CellValue cellValue = new CellValue();
            cellValue.cellType = CellType.CarPhoto;
            cellValue.cellTitle = R.string.releasenewcar_carphoto_title;
            cellValue.postKey = "imgFileList";
            cellValue.isVisible = true;
            cellListSource.add(cellValue);

            // Photos of an existing record are kept as their URLs; because they start with "http",
            // postFormData sends them back as url elements rather than re-uploading them.
            if ((mCarInfo != null) && (mCarInfo.getImgUrlList() != null) && (mCarInfo.getImgUrlList().size() > 0)) {
                ArrayList<String> list = new ArrayList<String>();
                for (int i = 0; i < mCarInfo.getImgUrlList().size(); i++) {
                    list.add(((BeanImageItem) mCarInfo.getImgUrlList().get(i)).getImgUrl());
                } // end for
                cellValue.cellValue = list;
            }
        }
        {
            CellValue cellValue = new CellValue();
            cellValue.cellType = CellType.CarMemo;
            cellValue.cellTitle = R.string.releasenewcar_carmemo_title;
            cellValue.postKey = "remark";
            cellValue.isVisible = true;
            cellValue.editTitle = R.string.releasenewcar_carmemo_edittitle;
            cellValue.inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE;

            if ((mCarInfo != null) && (!TextUtils.isEmpty(mCarInfo.getRemark()))) {
                cellValue.cellValue = mCarInfo.getRemark();
            }
            cellListSource.add(cellValue);
        }
        {
            // 特殊车型
            CellValue cellValue = new CellValue();
            cellValue.cellType = CellType.SpecialType;
            cellValue.cellTitle = R.string.releasenewcar_carspecialtype_title;
            cellValue.postKey = "specialType";
            cellValue.isVisible = true;
            // The cell is created in both modes but added only when not from an agent, so
            // getCellListItem(SpecialType) returns null for agent cars.
            if (mCarInfo != null) {
                cellValue.cellValue = mCarInfo.getSpecialType();
            }
            // 非寄存车时显示
            if (!isFromAgented) {
                cellListSource.add(cellValue);
            }
        }

        // Edit mode derives visibility from the loaded source and type without clearing values;
        // add mode keeps the default flags and only fills cellList. The adapter field already
        // exists here, because field initializers run before onCreate.
        if (mCarInfo != null) {
            resetCellListValue(CellType.CarType, false);
        } else {
            createVisibleCellList();
        }

    }

    // 更新cellList隐藏或现实内容;修改完cellListSource调用
    private void resetVisibleCellList(int areaType, int futures) {
       
        if (futures == 0) {
            // 现车
            CellValue cellValue = getCellListItem(CellType.CarArrivalTime);
            cellValue.cellValue = null;
            cellValue.isVisible = false;

            getCellListItem(CellType.CarProcedures).isVisible = true;
            getCellListItem(CellType.CarLocation).isVisible = true;
        } else {
            // 期货
            if (AreaType.isInter(areaType)) {
                // 国内车源
                CellValue cellValue = getCellListItem(CellType.CarArrivalTime);
                cellValue.cellTitle = R.string.releasenewcar_arriveshoptime_title;
                cellValue.editTitle = R.string.releasenewcar_arriveshoptime_edittitle;
                cellValue.isVisible = true;
                cellValue = getCellListItem(CellType.CarProcedures);
                cellValue.cellValue = null;
                cellValue.isVisible = false;
            } else {
                // 进口车源
                CellValue cellValue = getCellListItem(CellType.CarArrivalTime);
                cellValue.cellTitle = R.string.releasenewcar_cararrivaltime_title;
                cellValue.editTitle = R.string.releasenewcar_cararrivaltime_edittitle;
                cellValue.isVisible = true;
            } // end if

            {
                // 隐藏手续字段
                CellValue cellValue = getCellListItem(CellType.CarProcedures);
                cellValue.cellValue = null;
                cellValue.isVisible = false;
            }

        } // end if

        // 国内车源-显示目录价
        if (AreaType.isInter(areaType)) {
            if ((AreaType.isAreaType(areaType, 1) || AreaType.isAreaType(areaType, 0)) && getCellListItem(CellType.CarBrand).cellValue != null) {
                // 国产如果品牌有标签，则隐藏；没有标签则用用户填写
                CellValue Value = getCellListItem(CellType.CarBrand);
                DBCarTypeOfCommon settingValue = (DBCarTypeOfCommon) Value.cellValue;
                // getLabel is read from the DBCarTypeOfCommon held by the brand cell; a label-less
                // brand asks the user for the reference price.
                if (settingValue.getLabel() == null) {
                    CellValue cellValue = getCellListItem(CellType.CarSettingPrice);
                    cellValue.cellTitle = R.string.releasenewcar_settingprice_title;
                    cellValue.editTitle = R.string.releasenewcar_price_edittitle;
                    cellValue.isVisible = true;
                }
            }
            {
                // 国内车源隐藏车架号与配置信息，显示所在地
                CellValue cellValue = getCellListItem(CellType.CarVIM);
                cellValue.isVisible = false;
                CellValue cellValue2 = getCellListItem(CellType.CarSetting);
                cellValue2.isVisible = false;
                CellValue cellValue3 = getCellListItem(CellType.CarZone);
                cellValue3.isVisible = true;
            }
        } else {
            {
                // 显示车架号与配置信息-仅在海外车源需要填写
                CellValue cellValue = getCellListItem(CellType.CarVIM);
                cellValue.isVisible = true;
                CellValue cellValue2 = getCellListItem(CellType.CarSetting);
                cellValue2.isVisible = true;
                CellValue cellValue3 = getCellListItem(CellType.CarZone);
                cellValue3.isVisible = false;
            }
        }
    }

   

    /**
     * Keeps source order and the same objects, and clears first so repeated calls never duplicate
     * rows; Group cells are always visible, so section headers stay in place.
     */
    private void createVisibleCellList() {
        cellList.clear();
        for (int i = 0; i < cellListSource.size(); i++) {
            if (cellListSource.get(i).isVisible) {
                cellList.add(cellListSource.get(i));
            }
        }
    }

    /**
     * Linear search by type that returns the first match, or null when no cell has that type; only
     * SpecialType can be missing, namely for agent cars.
     */
    private CellValue getCellListItem(CellType cellType) {
        for (int i = 0; i < cellListSource.size(); i++) {
            if (cellListSource.get(i).cellType == cellType) {
                return cellListSource.get(i);
            }
        }
        return null;
    }

    /**
     * Handles a tap in stages. Group rows do nothing, and CarSource always opens the source
     * picker. Any other cell needs a source, and anything other than CarType or CarBrand also
     * needs a brand. Each remaining type opens its own dialog or child activity, whose result
     * arrives in onActivityResult under the request code used here.
     */
    private AdapterView.OnItemClickListener listItemClick = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            final CellValue curCellValue = cellList.get(position);
            if (curCellValue.cellType == CellType.Group) {
                return;
            } else if (curCellValue.cellType == CellType.CarSource) {
                // 货源
                if (getCellListItem(CellType.CarSource).cellValue != null) {
                    // 如果货源信息已经被填写，则提示一下会销毁数据
                    DialogTools.alertDialog(EditReleasedCarActivity.this, R.string.releasenewcar_carsource_changetip, new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(EditReleasedCarActivity.this, CarSourceSelectedActivity.class);
                            startActivityForResult(intent, 100);
                        }
                    }, null);
                } else {
                    Intent intent = new Intent(EditReleasedCarActivity.this, CarSourceSelectedActivity.class);
                    startActivityForResult(intent, 100);
                } // end else if
            } // end else if
            else if (getCellListItem(CellType.CarSource).cellValue == null) {
                DialogTools.alertDialog(EditReleasedCarActivity.this, R.string.releasenewcar_carsource_unselectedtip, null);
            } else if ((curCellValue.cellType != CellType.CarType) && (curCellValue.cellType != CellType.CarBrand) && (getCellListItem(CellType.CarBrand).cellValue == null)) {
                DialogTools.alertDialog(EditReleasedCarActivity.this, R.string.releasenewcar_carbrand_unselectedtip, null);
            } else {
                // Non-null here because the branch above returns early when no source is chosen.
                final BeanCarSourceItem carSource = (BeanCarSourceItem) getCellListItem(CellType.CarSource).cellValue;
                if (curCellValue.cellType == CellType.CarType) {
                    // 车源类型type
                    showCarTypeDialog(curCellValue);
                } else if (curCellValue.cellType == CellType.CarBrand) {
                    // Changing the brand clears everything from the exterior colour onward, so an
                    // existing brand asks for confirmation before the picker opens.
                    if (curCellValue.cellValue != null) {
                        DialogTools.alertDialog(EditReleasedCarActivity.this, R.string.releasenewcar_carbrand_changetip, new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(EditReleasedCarActivity.this, CarTypeSelectedActivity.class);
                                // The picker gets the source area type and a depth value of 2; its
                                // result is a DBCarTypeOfCommon handled under request 200.
                                intent.putExtra("areaType", carSource.getSupplyTypeArea());
                                intent.putExtra("selectDeepKey", 2);
                                startActivityForResult(intent, 200);
                            }
                        }, null);
                    } else {
                        Intent intent = new Intent(EditReleasedCarActivity.this, CarTypeSelectedActivity.class);
                        intent.putExtra("areaType", carSource.getSupplyTypeArea());
                        intent.putExtra("selectDeepKey", 2);
                        startActivityForResult(intent, 200);
                    }
                } // end else if
                else if (curCellValue.cellType == CellType.CarColor) {
                    // 现在没有选车品牌，弹出需要先选车品牌
                    CellValue cellBrand = getCellListItem(CellType.CarBrand);
                    if (cellBrand.cellValue == null) {
                        DialogTools.alertDialog(EditReleasedCarActivity.this, R.string.releasenewcar_carbrand_unselectedtip, null);
                    } else {
                        DBCarTypeOfCommon carType = (DBCarTypeOfCommon) cellBrand.cellValue;

                        Intent intent = new Intent(EditReleasedCarActivity.this, CarColorSelectedActivity.class);
                        // Colour pickers receive the brand name and its level-3 key; key_type is 1
                        // for the CarColor cell with request 300, and 0 for CarInteriorColor with
                        // request 400.
                        intent.putExtra("key_autoType", carType.getCnName());
                        intent.putExtra("key_type", 1);
                        intent.putExtra("key_autoTyppe3key", carType.getParentItem().getKey());
                        startActivityForResult(intent, 300);
                    } // end if
                } else if (curCellValue.cellType == CellType.CarInteriorColor) {
                    // 现在没有选车品牌，弹出需要先选车品牌
                    CellValue cellBrand = getCellListItem(CellType.CarBrand);
                    if (cellBrand.cellValue == null) {
                        DialogTools.alertDialog(EditReleasedCarActivity.this, R.string.releasenewcar_carbrand_unselectedtip, null);
                    } else {
                        DBCarTypeOfCommon carType = (DBCarTypeOfCommon) cellBrand.cellValue;

                        Intent intent = new Intent(EditReleasedCarActivity.this, CarColorSelectedActivity.class);
                        intent.putExtra("key_autoType", carType.getCnName());
                        intent.putExtra("key_type", 0);
                        intent.putExtra("key_autoTyppe3key", carType.getParentItem().getKey());
                        startActivityForResult(intent, 400);
                    } // end if
                } // end else if
                else if (curCellValue.cellType == CellType.CarZone) {
                    Intent intent = new Intent(EditReleasedCarActivity.this, CitySelectedActivity.class);
                    startActivityForResult(intent, 500);
                } else if (curCellValue.cellType == CellType.CarLocation) {
                    // 车辆所在地-当车源类型为非期货时候显示
                    DialogTools.textDialog(EditReleasedCarActivity.this, -1, "车辆所在地", curCellValue.cellValue != null ? curCellValue.cellValue.toString() : "", 3, -1, new InputDialog.OnFinishListener() {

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
                    // 车辆手续
                    CellValue cellValue = getCellListItem(CellType.CarSource);
                    // Offers preset options that depend on AreaType.isInter for the source area;
                    // each stores the option's resolved string text, not its resource id, so the
                    // posted value is the displayed text.
                    ListDialog builder = DialogTools.listDialog(EditReleasedCarActivity.this, R.string.releasenewcar_carprocedures_title);
                    if (AreaType.isInter(((BeanCarSourceItem) cellValue.cellValue).getSupplyTypeArea())) {
                        // 国内车源
                        builder.addItem(R.string.releasenewcar_carprocedures_followcar, new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                curCellValue.cellValue = getResources().getString(R.string.releasenewcar_carprocedures_followcar);
                                listAdpter.notifyDataSetChanged();
                            }
                        });
                        builder.addItem(R.string.releasenewcar_carprocedures_threedays, new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                curCellValue.cellValue = getResources().getString(R.string.releasenewcar_carprocedures_threedays);
                                listAdpter.notifyDataSetChanged();
                            }
                        });
                        builder.addItem(R.string.releasenewcar_carprocedures_oneweek, new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                curCellValue.cellValue = getResources().getString(R.string.releasenewcar_carprocedures_oneweek);
                                listAdpter.notifyDataSetChanged();
                            }
                        });
                        builder.addItem(R.string.releasenewcar_carprocedures_fifteendays, new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                curCellValue.cellValue = getResources().getString(R.string.releasenewcar_carprocedures_fifteendays);
                                listAdpter.notifyDataSetChanged();
                            }
                        });
                        builder.addItem(R.string.releasenewcar_carprocedures_fifteentothirtydays, new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                curCellValue.cellValue = getResources().getString(R.string.releasenewcar_carprocedures_fifteentothirtydays);
                                listAdpter.notifyDataSetChanged();
                            }
                        });
                        // The custom option stores the typed text as given, including an empty
                        // string, unlike the location dialog, which stores null for empty input.
                        builder.addItem(R.string.releasenewcar_carprocedures_customtitle, new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                DialogTools.textDialog(EditReleasedCarActivity.this, -1, R.string.releasenewcar_carprocedures_customtitle, null, new InputDialog.OnFinishListener() {

                                    @Override
                                    public void onFinish(View v, String text) {
                                        curCellValue.cellValue = text;
                                        listAdpter.notifyDataSetChanged();
                                    }
                                });
                            }
                        });
                    } else {
                        // 进口车源
                        builder.addItem(R.string.releasenewcar_carprocedures_guandantitle, new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                curCellValue.cellValue = getResources().getString(R.string.releasenewcar_carprocedures_guandantitle);
                                listAdpter.notifyDataSetChanged();
                            }
                        });
                        builder.addItem(R.string.releasenewcar_carprocedures_shangjiantitle, new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                curCellValue.cellValue = getResources().getString(R.string.releasenewcar_carprocedures_shangjiantitle);
                                listAdpter.notifyDataSetChanged();
                            }
                        });
                        builder.addItem(R.string.releasenewcar_carprocedures_shouxuqiquantitle, new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                curCellValue.cellValue = getResources().getString(R.string.releasenewcar_carprocedures_shouxuqiquantitle);
                                listAdpter.notifyDataSetChanged();
                            }
                        });
                        builder.addItem(R.string.releasenewcar_carprocedures_customtitle, new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                DialogTools.textDialog(EditReleasedCarActivity.this, -1, R.string.releasenewcar_carprocedures_customtitle, null, new InputDialog.OnFinishListener() {

                                    @Override
                                    public void onFinish(View v, String text) {
                                        curCellValue.cellValue = text;
                                        listAdpter.notifyDataSetChanged();
                                    }
                                });
                            }
                        });
                    }
                    builder.show();
                } else if (curCellValue.cellType == CellType.CarPhoto) {
                    // 车辆图片
                    Intent intent = new Intent(EditReleasedCarActivity.this, CarPhotoActivity.class);
                    // The photo picker receives the brand's level-3 key, a title, and the current
                    // list if any; the chosen list comes back under request 600 and replaces the
                    // old one.
                    intent.putExtra("Key_AutoType3Key", ((DBCarTypeOfCommon) getCellListItem(CellType.CarBrand).cellValue).getParentItem().getKey());
                    intent.putExtra("formTitleKey", getResources().getString(R.string.selectauto_img_title));
                    if (curCellValue.cellValue != null) {
                        intent.putStringArrayListExtra("imageListKey", (ArrayList<String>) curCellValue.cellValue);
                    }
                    startActivityForResult(intent, 600);
                } // end else if
                else if ((curCellValue.cellType == CellType.CarPrice) && (!TextUtils.isEmpty(((DBCarTypeOfCommon) getCellListItem(CellType.CarBrand).cellValue).getKey())) && AreaType.isInter(((BeanCarSourceItem) getCellListItem(CellType.CarSource).cellValue).getSupplyTypeArea())) {
                    // 国内车源，弹出价格编辑界面
                    if ((operType != OPERTYPY_ADD) && !user.isCanOper("", "")) {
                        DialogTools.purviewDialog(mContext, R.string.purviewdialog_title, R.string.purviewdialog_msg);
                        return;
                    }

                    Intent intent = new Intent(EditReleasedCarActivity.this, PriceTypeEditActivity.class);
                    startActivityForResult(intent, 700);
                } else if ((curCellValue.cellType != CellType.CarMemo) && (curCellValue.cellType != CellType.CarSetting)) {
                    if (curCellValue.cellType == CellType.CarVIM) {
                        // A locked frame number does nothing when tapped. Otherwise the editor
                        // receives Key_IsUpdate 2 plus the car key in edit mode, or 1 when adding,
                        // along with the current text (or "") and the current images, and returns
                        // both under request 1000.
                        if (curCellValue.clickable) {
                            Intent intent = new Intent(EditReleasedCarActivity.this, ReleaseNewCarVIMActivity.class);
                            DBCarTypeOfCommon cellValue = (DBCarTypeOfCommon) getCellListItem(CellType.CarBrand).cellValue;
                            if (mCarInfo != null) {
                                // 编辑待发布的车辆信息车架号与照片
                                intent.putExtra("Key_IsUpdate", 2);
                                intent.putExtra("Key_AutoKey", mCarInfo.getKey());
                                intent.putExtra("Key_FormTitle", "车架号");
                                intent.putExtra("Key_AutoType3Key", cellValue.getParentItem().getKey().toString());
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
                                    intent.putExtra("Key_AutoType3Key", cellValue.getParentItem().getKey().toString());
                                    intent.putExtra("Key_FormTitle", "车架号");
                                    intent.putExtra("Key_CarVIMContent", curCellValue.cellValue.toString());
                                    intent.putStringArrayListExtra("imageListKey", vimImageList);
                                    startActivityForResult(intent, 1000);
                                } else {
                                    intent.putExtra("Key_IsUpdate", 1);
                                    intent.putExtra("Key_AutoType3Key", cellValue.getParentItem().getKey().toString());
                                    intent.putExtra("Key_FormTitle", "车架号");
                                    intent.putExtra("Key_CarVIMContent", "");
                                    intent.putStringArrayListExtra("imageListKey", vimImageList);
                                    startActivityForResult(intent, 1000);
                                }
                            }
                        }
                        return;
                    } else if (curCellValue.cellType == CellType.SpecialType) {
                        return;
                    } else if ((curCellValue.cellType == CellType.CarPrice) && (!user.isCanOper("", "")) && (operType == OPERTYPY_UPDATE)) {
                        DialogTools.purviewDialog(mContext, R.string.purviewdialog_title, R.string.purviewdialog_msg);
                        return;
                    }

                    String title = null;
                    String defStr = null;
                    int inputType = -1;

                    // getText resolves editTitle, so any cell reaching this dialog must have a
                    // nonzero editTitle.
                    title = (String) getText(curCellValue.editTitle);
                    if (curCellValue.cellValue != null) {
                        // The price dialog is prefilled with the bean's amount only; other cells
                        // are prefilled with their value's text, and an empty cell starts blank.
                        if (curCellValue.cellType == CellType.CarPrice) {
                            BeanPriceTypeItem mPriceType = (BeanPriceTypeItem) curCellValue.cellValue;
                            defStr = String.valueOf(mPriceType.getPriceRel());
                        } else {
                            defStr = curCellValue.cellValue.toString();
                        }
                    }
                    DialogTools.textDialog(EditReleasedCarActivity.this, inputType, title, defStr, 3, -1, new InputDialog.OnFinishListener() {

                        @Override
                        public void onFinish(View v, String text) {
                            // An empty answer clears the cell, which makes required cells fail
                            // validation on save.
                            if (TextUtils.isEmpty(text)) {
                                curCellValue.cellValue = null;
                            } else {
                                // Typed prices become priceType 4 with the parsed amount; for
                                // example "12.5" gives priceRel 12.5. Text such as "abc" raises
                                // the number-format alert and returns without changing the cell.
                                if (curCellValue.cellType == CellType.CarPrice) {
                                    BeanPriceTypeItem mPriceType = new BeanPriceTypeItem();
                                    mPriceType.setPriceType(4);
                                    try {
                                        mPriceType.setPriceRel(Double.valueOf(text));
                                    } catch (NumberFormatException e) {
                                        DialogTools.alertDialog(EditReleasedCarActivity.this, R.string.alert_exception_numberformat);
                                        return;
                                    }
                                    curCellValue.cellValue = mPriceType;
                                } else {
                                    curCellValue.cellValue = text;
                                }
                            }
                            listAdpter.notifyDataSetChanged();
                        }
                    });

                } else {
                    // 跳到车源配置/详细描述编辑界面
                    Intent intent = new Intent(EditReleasedCarActivity.this, ReleaseNewCarDetailsEditActivity.class);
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
                } // end else if

            } // end else
        }
    };

    /**
     * Renders cellList with five row layouts; each view type maps to one layout, so recycled views
     * always match the layout getView fills.
     */
    private PinnedSectionListView.PinnedSectionListAdapter listAdpter = new PinnedSectionListView.PinnedSectionListAdapter() {

        @Override
        public int getViewTypeCount() {
            return 5;
        }

        @Override
        public int getItemViewType(int position) {
            // Maps types to view types: SpecialType 4, CarMemo 3, CarPhoto 2, Group 1, and all
            // others 0; this must stay consistent with the inflate choices in getView and with
            // getViewTypeCount.
            return cellList.get(position).cellType == CellType.SpecialType ? 4 : cellList.get(position).cellType == CellType.CarMemo ? 3 : cellList.get(position).cellType == CellType.CarPhoto ? 2 : cellList
                    .get(position).cellType == CellType.Group ? 1 : 0;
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

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CellValue cellValue = cellList.get(position);

            // Inflates only when no recycled view is given. The special-type layout is chosen from
            // the value at inflate time: "1" or "2" gets the status layout, any other value gets
            // the switch layout.
            if (convertView == null) {
                if (cellValue.cellType == CellType.CarMemo) {
                    convertView = mInflater.inflate(R.layout.layout_cell_titledetail, null);
                } else if (cellValue.cellType == CellType.CarPhoto) {
                    convertView = mInflater.inflate(R.layout.layout_cell_titleimages, null);
                } else if (cellValue.cellType == CellType.Group) {
                    convertView = mInflater.inflate(R.layout.layout_cell_group, null);
                } else if (cellValue.cellType == CellType.SpecialType) {
                    CellValue specialTypeCellValue = (CellValue) getCellListItem(CellType.SpecialType);
                    if (specialTypeCellValue.cellValue != null && (specialTypeCellValue.cellValue.toString().equals("1") || specialTypeCellValue.cellValue.toString().equals("2"))) {// 1：特殊车型 2：申请中
                        convertView = mInflater.inflate(R.layout.layout_cell_specialtype_edit, null);
                    } else {
                        convertView = mInflater.inflate(R.layout.layout_cell_specialtype, null);
                    }
                } else {
                    convertView = mInflater.inflate(R.layout.layout_cell_titlevalue, null);
                }
            }
            // 标题
            TextView textViewTitle = (TextView) convertView.findViewById(R.id.textViewTitle);
            // Group rows have cellTitle 0, so their title text is cleared instead of passing 0 to
            // setText as a resource id.
            if (cellValue.cellTitle == 0) {
                textViewTitle.setText("");
            } else {
                textViewTitle.setText(cellValue.cellTitle);
            }
            if (cellValue.cellType == CellType.CarMemo) {
                // 详细描述
                TextView textViewDetails = (TextView) convertView.findViewById(R.id.textViewDetails);
                if (cellValue.cellValue == null) {
                    textViewDetails.setText("");
                } else {
                    textViewDetails.setText(cellValue.cellValue.toString());
                }
            } else if (cellValue.cellType == CellType.CarPhoto) {
                // 车辆图片
                ImageView imageView1 = (ImageView) convertView.findViewById(R.id.imageView1);
                ImageView imageView2 = (ImageView) convertView.findViewById(R.id.imageView2);
                ImageView imageView3 = (ImageView) convertView.findViewById(R.id.imageView3);
                ImageView imageView4 = (ImageView) convertView.findViewById(R.id.imageView4);

                // All four thumbnails are hidden first, so a recycled row does not show stale
                // images; then up to the first four are shown, and with two images only views 1
                // and 2 appear.
                imageView1.setVisibility(View.GONE);
                imageView2.setVisibility(View.GONE);
                imageView3.setVisibility(View.GONE);
                imageView4.setVisibility(View.GONE);

                if (cellValue.cellValue != null) {
                    List<String> imageList = (List<String>) cellValue.cellValue;

                    if (imageList.size() >= 1) {
                        imageView1.setVisibility(View.VISIBLE);
                        // ImageTools.getThumbnailUrl derives the URL to load, and the pictures_no
                        // drawable is the default image.
                        ImageLoader.getInstance().displayImage(ImageTools.getThumbnailUrl(imageList.get(0)), imageView1, getDefaultImageOptions(R.drawable.pictures_no));
                    } // end if

                    if (imageList.size() >= 2) {
                        imageView2.setVisibility(View.VISIBLE);
                        ImageLoader.getInstance().displayImage(ImageTools.getThumbnailUrl(imageList.get(1)), imageView2, getDefaultImageOptions(R.drawable.pictures_no));
                    } // end if
                    if (imageList.size() >= 3) {
                        imageView3.setVisibility(View.VISIBLE);
                        ImageLoader.getInstance().displayImage(ImageTools.getThumbnailUrl(imageList.get(2)), imageView3, getDefaultImageOptions(R.drawable.pictures_no));
                    } // end if

                    if (imageList.size() >= 4) {
                        imageView4.setVisibility(View.VISIBLE);
                        ImageLoader.getInstance().displayImage(ImageTools.getThumbnailUrl(imageList.get(3)), imageView4, getDefaultImageOptions(R.drawable.pictures_no));
                    } // end if
                }

            } else if (cellValue.cellType == CellType.Group) {
                // 组标题
            } else if (cellValue.cellType == CellType.SpecialType) {
                //显示 特殊车型与申请中
                ImageView noticeImageView = (ImageView) convertView.findViewById(R.id.specialType_ImageView);
                // Value "1" shows one status label and "2" shows the other. Any other non-null
                // value drives the switch, which is checked when the value parses to 1, and
                // toggling stores 2 when checked and 0 when unchecked.
                if (cellValue.cellValue != null) {
                    if (cellValue.cellValue.toString().equals("1") || cellValue.cellValue.toString().equals("2")) {// 1：特殊车型 2：申请中
                        TextView specialType_Status = (TextView) convertView.findViewById(R.id.specialType_Status);
                        if (cellValue.cellValue.toString().equals("1")) {
                            specialType_Status.setText("特殊车型");
                        } else if (cellValue.cellValue.toString().equals("2")) {
                            specialType_Status.setText("申请中");
                        }

                    } else {
                        //普通框选特殊车型
                        SwitchButton switchButton = (SwitchButton) convertView.findViewById(R.id.specialType_switchButton);
                        if (cellValue.cellValue != null) {   
                            if (Integer.valueOf(cellValue.cellValue.toString()) == 1) {
                                switchButton.setChecked(true);
                            } else {
                                switchButton.setChecked(false);
                            }
                        }
                        switchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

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
                }

                // The info icon shows the special-type explanation, and its confirm callback does
                // nothing.
                noticeImageView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        DialogTools.alertDialog(EditReleasedCarActivity.this, R.string.specialType_msg, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                            }
                        });
                    }
                });

            } else {
                // 详细内容
                TextView textViewDetails = (TextView) convertView.findViewById(R.id.textViewDetails);
                // The state tip and icon start hidden on every bind, so a recycled row cannot keep
                // the price unit shown for another cell.
                TextView textViewTip = (TextView) convertView.findViewById(R.id.textViewState);
                textViewTip.setVisibility(View.GONE);
                ImageView imageView = (ImageView) convertView.findViewById(R.id.imageView);
                imageView.setVisibility(View.GONE);

                if (cellValue.cellType == CellType.CarSource) {
                    // 货源信息
                    if (cellValue.cellValue == null) {
                        textViewDetails.setText("");
                    } else {
                        textViewDetails.setText(((BeanCarSourceItem) cellValue.cellValue).getCnName());
                    } // end if
                } else if (cellValue.cellType == CellType.CarType) {
                    // 车源类型
                    if (cellValue.cellValue == null) {
                        textViewDetails.setText("");
                    } else {
                        // Type values print as integers; 0 shows the first option's title and any
                        // other value shows the second.
                        if (Integer.valueOf(cellValue.cellValue.toString()) == 0) {
                            // 现车
                            textViewDetails.setText(R.string.releasenewcar_cartype_xianchetitle);
                        } else {
                            // 期货
                            textViewDetails.setText(R.string.releasenewcar_cartype_qihuotitle);
                        }
                    }
                } else if (cellValue.cellType == CellType.CarArrivalTime) {
                    // 到店时间
                    if (cellValue.cellValue == null) {
                        textViewDetails.setText("");
                    } else {
                        textViewDetails.setText(cellValue.cellValue.toString());
                    }

                } else if (cellValue.cellType == CellType.CarPrice) {
                    // 售价价格
                    textViewTip.setText(R.string.releasenewcar_price_unit);
                    textViewTip.setVisibility(View.VISIBLE);
                    textViewTip.setTextColor(getResources().getColor(R.color.red));

                    if (cellValue.cellValue == null) {
                        textViewDetails.setText("");
                    } else {
                        BeanPriceTypeItem mPriceType = (BeanPriceTypeItem) cellValue.cellValue;
                        // Shows the amount by price type: 1 uses the down-price format with its
                        // own unit, 2 the down-price format, 3 the up-price format, and any other
                        // type, such as 4 from the number dialog, the bare number. For example,
                        // type 3 with 0.5 shows the up-price format filled with 0.5.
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
                        } // end switch
                    } // end elses
                } else if (cellValue.cellType == CellType.CarBrand) {
                    // 车品牌-当为国内车源时-这里会显示价格
                    if (cellValue.cellValue == null) {
                        textViewDetails.setText("");
                    } else {
                        // With a non-empty brand key, a chosen source and AreaType.isInter true, a
                        // second line with the guide price is added unless that price is 0;
                        // otherwise only the name is shown.
                        if ((!TextUtils.isEmpty(((DBCarTypeOfCommon) cellValue.cellValue).getKey())) && (getCellListItem(CellType.CarSource).cellValue != null) && (AreaType
                                .isInter(((BeanCarSourceItem) getCellListItem(CellType.CarSource).cellValue)
                                        .getSupplyTypeArea()))) {
                            if ((((DBCarTypeOfCommon) cellValue.cellValue).getPrice()) == 0) {
                                textViewDetails.setText(((DBCarTypeOfCommon) cellValue.cellValue).getCnName());
                            } else {
                                textViewDetails.setText(((DBCarTypeOfCommon) cellValue.cellValue).getCnName() + "\n"
                                        + String.format(getResources().getString(R.string.price_zhidao_text), ((DBCarTypeOfCommon) cellValue.cellValue).getPrice()));
                            } // end else
                        } else {
                            textViewDetails.setText(((DBCarTypeOfCommon) cellValue.cellValue).getCnName());
                        } // end else if
                    } // end else if
                } // end else if
                else if (cellValue.cellType == CellType.CarZone) {
                    // 所在地
                    if (cellValue.cellValue == null) {
                        textViewDetails.setText("");
                    } else {
                        BeanCityCodeItem cityCode = (BeanCityCodeItem) cellValue.cellValue;
                        String cityKey = cityCode.getKey();
                        // When the key is longer than two characters, the two characters before
                        // its last one are "00", and a parent exists, the parent's name is shown
                        // instead; for "123005" those characters are "00", so a city with a parent
                        // shows the parent's name.
                        if ((cityKey.length() > 2) && (cityKey.substring(cityKey.length() - 3, cityKey.length() - 1).equalsIgnoreCase("00")) && cityCode.getParentItem() != null) {
                            textViewDetails.setText(cityCode.getParentItem().getCnName());
                        } else {
                            textViewDetails.setText(cityCode.getCnName());
                        } // end else
                    } // end else if

                } // end else if
                else if (cellValue.cellType == CellType.CarLocation) {
                    // 车辆所在地
                    if (cellValue.cellValue != null) {
                        textViewDetails.setText(cellValue.cellValue.toString());
                    } else {
                        textViewDetails.setText("");
                    }
                } else if (cellValue.cellValue == null) {
                    textViewDetails.setText("");
                } else {
                    textViewDetails.setText(cellValue.cellValue.toString());
                }
            } // end else if
            // The cell's flag is applied to both fresh and recycled views, so a reused row never
            // keeps the visibility of the cell it last showed.
            if (cellValue.isVisible) {
                convertView.setVisibility(View.VISIBLE);
            } else {
                convertView.setVisibility(View.GONE);
            }
            return convertView;
        }

    };

    /**
     * Only RESULT_OK changes state, so cancelling a picker leaves the cells as they were. Source
     * and brand results go through resetCellListValue, which clears dependent cells and rebuilds
     * the list; every other result just stores its value and refreshes.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 100) {
            // 货源
            if (resultCode == RESULT_OK) {
                CellValue cellValue = getCellListItem(CellType.CarSource);
                // A RESULT_OK from the source picker must carry extras holding a BeanCarSourceItem
                // under resultKey.
                BeanCarSourceItem carSource = (BeanCarSourceItem) data.getExtras().getSerializable("resultKey");
                cellValue.cellValue = carSource;

                // 清空数据
                resetCellListValue(CellType.CarSource);
            }
        } else if (requestCode == 200) {
            // 品牌
            if (resultCode == RESULT_OK) {
                CellValue cellValue = getCellListItem(CellType.CarBrand);
                DBCarTypeOfCommon carType = (DBCarTypeOfCommon) data.getExtras().getSerializable("resultKey");
                cellValue.cellValue = carType;
                // Clears everything from index 4, the exterior colour, onward, because colours,
                // photos and the rest are tied to the brand.
                resetCellListValue(CellType.CarBrand);
            }
        } else if (requestCode == 300) {
            // 车辆外观颜色
            if (resultCode == RESULT_OK) {
                CellValue cellValue = getCellListItem(CellType.CarColor);

                String carType = data.getStringExtra("resultKey");
                cellValue.cellValue = carType;
                listAdpter.notifyDataSetChanged();
            }

        } else if (requestCode == 400) {
            // 车辆内饰
            if (resultCode == RESULT_OK) {
                CellValue cellValue = getCellListItem(CellType.CarInteriorColor);
                String carType = data.getStringExtra("resultKey");
                cellValue.cellValue = carType;
                listAdpter.notifyDataSetChanged();
            }

        } else if (requestCode == 500) {
            // 所在地
            if (resultCode == RESULT_OK) {
                CellValue cellValue = getCellListItem(CellType.CarZone);
                // Stored as any Serializable, but getView casts it to BeanCityCodeItem, so the
                // city picker must return that type.
                cellValue.cellValue = data.getSerializableExtra("resultKey");
                listAdpter.notifyDataSetChanged();
            }

        } else if (requestCode == 600) {
            // 车辆照片
            if (resultCode == RESULT_OK) {
                CellValue cellValue = getCellListItem(CellType.CarPhoto);
                cellValue.cellValue = data.getStringArrayListExtra("resultKey");
                listAdpter.notifyDataSetChanged();
            }
        }

        // 售价价格
        else if (requestCode == 700) {
            if (resultCode == RESULT_OK) {
                CellValue cellValue = getCellListItem(CellType.CarPrice);
                // The price editor returns a BeanPriceTypeItem under its own key, unlike the other
                // pickers, which use resultKey.
                cellValue.cellValue = data.getSerializableExtra("Key_ResultPriceType");
                listAdpter.notifyDataSetChanged();
            }
        } // end else if

        else if (requestCode == 800) {
            if (resultCode == RESULT_OK) {
                CellValue cellValue = getCellListItem(CellType.CarMemo);
                cellValue.cellValue = data.getStringExtra("carMemoContent");
                listAdpter.notifyDataSetChanged();
            }
        } else if (requestCode == 900) {
            if (resultCode == RESULT_OK) {
                CellValue cellValue = getCellListItem(CellType.CarSetting);
                cellValue.cellValue = data.getStringExtra("carMemoContent");
                listAdpter.notifyDataSetChanged();
            }

        } else if (requestCode == 1000) {
            // 车架号编辑-1000
            if (resultCode == RESULT_OK) {
                CellValue cellValue = getCellListItem(CellType.CarVIM);
                // Both the text and the image list are replaced; if the editor omits the image
                // extra, vimImageList becomes null and no frame-number images are posted.
                cellValue.cellValue = data.getStringExtra("Key_CarVIMContent");
                Log.e("", "value=" + data.getStringExtra("Key_CarVIMContent"));
                Log.e("", "value===" + cellValue.cellValue);
                vimImageList = data.getStringArrayListExtra("imageListKey");
                listAdpter.notifyDataSetChanged();
            }
        }// end else if

    }

    // 重置cellList里面的某些cell的值；一般cellType值改了，则会重置后面的字段 isClear是否情况值，默认true
    private void resetCellListValue(CellType cellType) {
        resetCellListValue(cellType, true);
    }

    /**
     * Recomputes visibility, optionally nulls every value from a start index to the end of
     * cellListSource, then rebuilds cellList and refreshes. With the order from createCellList,
     * start 2 clears from CarType, 3 from CarBrand and 4 from CarColor, taking the later prices,
     * photos, memo and special type with it; vimImageList is left untouched.
     */
    private void resetCellListValue(CellType cellType, boolean isClear) {
        int intStartIndex = 1;

        if (cellType == CellType.CarSource) {
            // 货源信息-来更新CarType
            CellValue cellValue = getCellListItem(CellType.CarSource);
            BeanCarSourceItem carSource = (BeanCarSourceItem) cellValue.cellValue;

            // 重置车源类型
            cellValue = getCellListItem(CellType.CarType);
            // A source with futures 0 keeps the type and clears from the brand; any other futures
            // value also clears the type, which starts at index 2.
            if (carSource.getFutures() == 0) {
                intStartIndex = 3;
            } else {
                intStartIndex = 2;
            }
            // Visibility is recomputed with futures 0 whatever the new source's flag, so the
            // location and procedures rows show until a type is picked.
            resetVisibleCellList(carSource.getSupplyTypeArea(), 0);
        } else if (cellType == CellType.CarType) {
            // 车源类型-来更新CarType
            CellValue cellValue = getCellListItem(CellType.CarSource);
            BeanCarSourceItem carSource = (BeanCarSourceItem) cellValue.cellValue;

            cellValue = getCellListItem(CellType.CarType);
            intStartIndex = 3;
            // The stored type must print as an integer; a null type counts as 0 here.
            resetVisibleCellList(carSource.getSupplyTypeArea(), (cellValue.cellValue != null ? Integer.valueOf(cellValue.cellValue.toString()) : 0));

        } else if (cellType == CellType.CarBrand) {
            // 车品牌-来更新CarType
            CellValue cellValue = getCellListItem(CellType.CarSource);
            BeanCarSourceItem carSource = (BeanCarSourceItem) cellValue.cellValue;

            cellValue = getCellListItem(CellType.CarType);
            intStartIndex = 4;
            resetVisibleCellList(carSource.getSupplyTypeArea(), (cellValue.cellValue != null ? Integer.valueOf(cellValue.cellValue.toString()) : 0));
        } // end else if
        if (isClear) {
            for (int i = intStartIndex; i < cellListSource.size(); i++) {
                cellListSource.get(i).cellValue = null; // 清空数据
            }
        }
        createVisibleCellList();
        listAdpter.notifyDataSetChanged();
    }

    /**
     * Stores 0 or 1 as an Integer and recomputes visibility without clearing other values; cells
     * that become hidden are cleared only where resetVisibleCellList nulls them itself.
     */
    private void showCarTypeDialog(final CellValue cellValue) {
        ListDialog builder = DialogTools.listDialog(this, R.string.releasenewcar_cartype_title);
        builder.addItem(R.string.releasenewcar_cartype_xianchetitle, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                cellValue.cellValue = 0;
                resetCellListValue(CellType.CarType, false);
            }
        });
        builder.addItem(R.string.releasenewcar_cartype_qihuotitle, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                cellValue.cellValue = 1;
                resetCellListValue(CellType.CarType, false);
            }
        });
        builder.show();
    }

    /**
     * Saves the cell values by type name, plus vimImageList; each value is cast to Serializable,
     * so every value class stored in these cells must implement it.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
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
        outState.putStringArrayList("CarVIMImages", vimImageList);
    }

    /**
     * Runs after onCreate has rebuilt the cells from the intent, so these saved values overwrite
     * the seeded ones. Visibility is recomputed only when a source was saved; without one, the
     * default visible list from onCreate stays.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        CellValue cellValue = getCellListItem(CellType.CarSource);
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
        vimImageList = savedInstanceState.getStringArrayList("CarVIMImages");

        BeanCarSourceItem carSource = (BeanCarSourceItem) getCellListItem(CellType.CarSource).cellValue;
        if (carSource != null) {
            cellValue = getCellListItem(CellType.CarType);
            // Recomputes visibility without clearing, so the restored values all survive; a null
            // type counts as 0.
            resetVisibleCellList(carSource.getSupplyTypeArea(), (cellValue.cellValue != null ? Integer.valueOf(cellValue.cellValue.toString()) : 0));
            createVisibleCellList();
            listAdpter.notifyDataSetChanged();
        }
    }

    public static String encodeBase64File(String path) throws Exception {
        String base64Str = path;
        if (!base64Str.substring(0, 4).equalsIgnoreCase("http")) {
            String pathFile = path.replaceFirst("file://", "");
            File file = new File(pathFile);
            FileInputStream inputFile = new FileInputStream(file);
            // The buffer is sized from the file length, so the file is read in one call into an
            // array of exactly that size.
            byte[] buffer = new byte[(int) file.length()];
            inputFile.read(buffer);
            inputFile.close();
            base64Str = Base64.encodeToString(buffer, Base64.DEFAULT);
        } // end if
        return base64Str;
    }

}
