/*
 * Runs a form that pre-fills a new car listing from a BeanCarInfoDetails passed in the intent,
 * lets the user edit it row by row, and posts it to the release-new-car URL. All rows live in
 * cellListSource, which createCellList builds once in a fixed order. resetVisibleCellList flips
 * isVisible flags from the chosen source area and car type, and createVisibleCellList then copies
 * the visible rows into cellList, which the adapter, the click listener and postFormData all read.
 * Pickers, dialogs and sub-activities write their results back into the shared CellValue objects
 * and then notify the adapter. postFormData validates the visible rows and builds RequestParams,
 * and the HTTP listener hands the reply to refreshHttpData on the UI thread.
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
import android.widget.AdapterView.OnItemClickListener;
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
import java.util.regex.Pattern;

import org.json.JSONArray;

/**
 * Most code finds a row by its CellType through getCellListItem. resetCellListValue is the
 * exception: it clears rows by index in cellListSource, so it depends on the exact order in which
 * createCellList adds them.
 */
public class CopyToAutoSourceActivity extends BaseFormActivity {
    /**
     * Intent extra key under which the caller passes the BeanCarInfoDetails to copy. onCreate
     * dereferences this extra at once, so starting the activity without it fails there.
     */
    public static final String Key_CarItem = "carItemKey";
    private Context mContext;
    private LayoutInflater mInflater;
    private PinnedSectionListView listView;
    /**
     * One request object is reused for every post, and refreshHttpData checks its response after
     * each reply.
     */
    private HttpJsonDomain details;
    /**
     * Image paths or URLs for the VIN row, set only from the request-1000 result. While it is
     * null, postFormData sends no realImgFileList entry.
     */
    private ArrayList<String> vimImageList;

    /**
     * Source listing whose fields seed the rows. onCreate forces its real type and special type to
     * 0 before createCellList reads them.
     */
    private BeanCarInfoDetails mCarInfo;

    /**
     * Identifies each row. getCellListItem returns the first cellListSource entry of a type, so a
     * lookup is only meaningful for non-Group types, because Group is added four times.
     */
    private enum CellType {
        CarSource, CarType, CarBrand, CarZone, CarColor, CarInteriorColor, CarPrice, CarSettingPrice, CarVIM, CarSetting, CarProcedures, CarArrivalTime, CarArriveShopTime, CarPhoto, CarMemo, CarLocation,SpecialType,Group
    }

    /**
     * One form row. The runtime type of cellValue depends on cellType: BeanCarSourceItem for
     * CarSource, DBCarTypeOfCommon for CarBrand, BeanPriceTypeItem for CarPrice, BeanCityCodeItem
     * for CarZone, a list of strings for CarPhoto, a number read back through toString for CarType
     * and SpecialType, and text for the remaining editable rows.
     */
    private class CellValue implements Serializable {
        private static final long serialVersionUID = 1L;
        /**
         * String resource id shown as the row title. A value of 0, as on Group rows, makes getView
         * show an empty title.
         */
        public int cellTitle;
        public CellType cellType;
        public Object cellValue;
        public String editHint;
        /**
         * String resource id used as the dialog title by the generic numeric editor in
         * listItemClick. resetVisibleCellList swaps it on the arrival-time row.
         */
        public int editTitle;
        /**
         * Parameter name under which postFormData sends this row's value. Only CarVIM sets
         * postKey2, which carries its image array.
         */
        public String postKey;
        public String postKey2;
        public boolean clickable = true;
        /**
         * createVisibleCellList reads this flag to decide whether the row joins cellList, and
         * getView reads it to set the row view's visibility.
         */
        public boolean isVisible = true;
        public int inputType = InputType.TYPE_CLASS_TEXT;
    }

    /**
     * cellList holds only the visible rows, in cellListSource order, and adapter and click
     * positions index into it. cellListSource holds every row and is where values live, so both
     * lists share the same CellValue objects.
     */
    private List<CellValue> cellList = new ArrayList<CellValue>();
    private List<CellValue> cellListSource = new ArrayList<CellValue>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_listviewactivity);
        Util.MyLog("Activity_Name", "-----------------CopyToAutoSourceActivity----------------", true);
        mContext = this;
        mInflater = LayoutInflater.from(this);
        mCarInfo = (BeanCarInfoDetails) getIntent().getSerializableExtra(Key_CarItem);
        // The copy starts as an ordinary listing. With real type and special type reset to 0, the
        // VIN row stays clickable and the special-type row starts on its switch branch.
        mCarInfo.setRealType(0);
        mCarInfo.setSpecialType(0);

        // Form Title
        setFormTitle(R.string.carmanager_update_formtitle);
        // left button
        setLeftButtonVisible(View.VISIBLE);
        // The default handler is installed first and then replaced by one that only calls finish,
        // so backing out gives the caller RESULT_CANCELED.
        setLeftButtonOnDefaultClickListen();
        setLeftButtonOnClickListen(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // right button
        setRightButtonVisible(View.VISIBLE);
        setRightButtonText(R.string.carmanager_release_savetitle);
        setRightButtonOnClickListen(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Submitting goes through a confirmation dialog, and postFormData runs only from
                // the listener passed to it.
                DialogTools.alertDialog(CopyToAutoSourceActivity.this, R.string.Dialog_MSG_ReleaseNewCar, new OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        postFormData();
                    }
                }, null);
            }
        });
        // The listener ignores progress. On finish, whatever the result, it runs refreshHttpData
        // through runOnUiThread, so the progress and dialog work happens on the UI thread.
        details = new HttpJsonDomain(this, new HttpJsonDomainListener() {
            @Override
            public void onProgress(long bytesWritten, long totalSize) {
            }

            @Override
            public void onFinish(boolean result, HttpJsonDomain domain) {
                Runnable runables = new Runnable() {

                    @Override
                    public void run() {
                        refreshHttpData();
                    }
                };
                runOnUiThread(runables);
            }

        });

        // Fills cellListSource and, through the resetCellListValue call at its end, the visible
        // cellList that the adapter set below will count.
        createCellList();

        listView = (PinnedSectionListView) findViewById(R.id.listView);
        listView.setCacheColorHint(0);
        listView.setCacheColorHint(0);
        listView.setDivider(new ColorDrawable(getResources().getColor(R.color.listviewdividercolor)));
        listView.setDividerHeight(1);
        listView.setSelector(R.drawable.selector_listview_style);
        // Taps go to listItemClick, which reads cellList by the tapped position.
        listView.setOnItemClickListener(listItemClick);
        listView.setAdapter(listAdpter);
    }

    /**
     * @公用方法：拼凑POST数据
     */
    private void postFormData() {
        // 检查Postkey对应的Value不可以为空的数据
        for (int i1 = 0; i1 < cellList.size(); i1++) {
            // Every visible row whose type is not in this exempt list must hold a value. That
            // leaves CarSource, CarBrand, CarType, CarColor, CarInteriorColor and, when shown,
            // CarSettingPrice as required. Only cellList is checked, so a hidden row never blocks.
            // Example: with the exterior color unset, the alert shows the color title followed by
            // the empty-field tip, and the method returns before any progress is shown.
            if (cellList.get(i1).cellType != CellType.Group && cellList.get(i1).cellType != CellType.CarVIM && cellList.get(i1).cellType != CellType.CarMemo && cellList.get(i1).cellType != CellType.CarZone && cellList.get(i1).cellType != CellType.CarLocation
                    && cellList.get(i1).cellType != CellType.CarPrice && cellList.get(i1).cellType != CellType.CarSetting && cellList.get(i1).cellType != CellType.CarArrivalTime && cellList.get(i1).cellType != CellType.CarProcedures
                    && cellList.get(i1).cellType != CellType.CarPhoto && cellList.get(i1).cellType!=CellType.SpecialType && cellList.get(i1).cellValue == null) {
                DialogTools.alertDialog(this, getResources().getString(cellList.get(i1).cellTitle) + getResources().getString(R.string.releasenewcar_info_isempty_tip), null);
                return;
            }
        }

        // Progress appears only after validation passes, and refreshHttpData hides it when the
        // reply arrives.
        ProgressShow(R.string.baseform_progress_waittip);
        RequestParams param = URLManager.getDefaultParams();
        // Makes the loopj client send the parameters as a streamed JSON body instead of form
        // fields.
        param.setUseJsonStreamer(true);
        // Walks visible rows only, so values in hidden rows are never posted. Rows holding null
        // are skipped, which leaves their keys out of the request.
        for (int i = 0; i < cellList.size(); i++) {
            if (cellList.get(i).cellType == CellType.Group) {
                continue;
            }
            if (cellList.get(i).cellValue != null) {
                // The source row posts only the source item's key, under supplyTypeKey.
                if (cellList.get(i).cellType == CellType.CarSource) {
                    BeanCarSourceItem carSourceItem = (BeanCarSourceItem) cellList.get(i).cellValue;
                    param.put(cellList.get(i).postKey, carSourceItem.getKey());
                } else if (cellList.get(i).cellType == CellType.CarZone) {
                    // The zone goes out as the key that Common.getKeyOfBeanCityCodeItem derives
                    // from the city item, not as the item itself.
                    if (cellList.get(i).cellValue != null)
                        param.put(cellList.get(i).postKey, Common.getKeyOfBeanCityCodeItem((BeanCityCodeItem) cellList.get(i).cellValue));
                } else if (cellList.get(i).cellType == CellType.CarLocation) {
                    if (cellList.get(i).cellValue != null)
                        param.put(cellList.get(i).postKey, cellList.get(i).cellValue);
                } else if (cellList.get(i).cellType == CellType.CarBrand) {

                    // The brand posts its name and three ancestor keys: the parent as level 3, the
                    // grandparent as level 2 and the great-grandparent as level 1. The item must
                    // therefore carry three ancestor levels, the same chain createCellList builds
                    // from mCarInfo.
                    DBCarTypeOfCommon carTypeItem = (DBCarTypeOfCommon) cellList.get(i).cellValue;

                    param.put("autoType", carTypeItem.getCnName());
                    param.put("autoType3Key", carTypeItem.getParentItem().getKey());
                    param.put("autoType2Key", carTypeItem.getParentItem().getParentItem().getKey());
                    param.put("autoType1Key", carTypeItem.getParentItem().getParentItem().getParentItem().getKey());
                    // priceReference uses a typed CarSettingPrice value if there is one, else the
                    // brand's price. getCellListItem always finds this row, because it stays in
                    // cellListSource even while hidden.
                    CellValue Value = getCellListItem(CellType.CarSettingPrice);
                    if (Value.cellValue != null) {
                        param.put("priceReference", Value.cellValue);
                    } else {
                        param.put("priceReference", carTypeItem.getPrice());
                    }
                } else if (cellList.get(i).cellType == CellType.CarPrice) {
                    // When a setting price exists, the price row posts priceReference again, plus
                    // referenceType 1, before its own priceType and priceRel. Without a setting
                    // price, only priceType and priceRel go out.
                    CellValue Value = getCellListItem(CellType.CarSettingPrice);
                    if (Value.cellValue != null) {
                        param.put("priceReference", Value.cellValue);
                        param.put("referenceType", 1);
                        BeanPriceTypeItem mPriceType = (BeanPriceTypeItem) cellList.get(i).cellValue;
                        param.put("priceType", mPriceType.getPriceType());
                        param.put("priceRel", mPriceType.getPriceRel());
                    } else {
                        BeanPriceTypeItem mPriceType = (BeanPriceTypeItem) cellList.get(i).cellValue;
                        param.put("priceType", mPriceType.getPriceType());
                        param.put("priceRel", mPriceType.getPriceRel());
                    }
                } else if (cellList.get(i).cellType == CellType.CarPhoto) {
                    try {
                        if (cellList.get(i).cellValue != null) {
                            // The photo list becomes a JSON array built by hand. Entries starting
                            // with http become objects with a url field, and other entries become
                            // objects with a contents field holding base64 file data. The text is
                            // then parsed by org.json, which accepts the unquoted keys.
                            List<String> carPhoto = (List<String>) cellList.get(i).cellValue;
                            JSONArray jsonArray = null;
                            StringBuilder valueBuilder = new StringBuilder();

                        valueBuilder.append("[");
                        for (int j1 = 0; j1 < carPhoto.size(); j1++) {
                            // mark records the builder length before this entry, and any length
                            // past the opening bracket means an earlier entry exists and needs a
                            // comma. If the entry throws, for example a string shorter than four
                            // characters failing substring or an unreadable file, the builder is
                            // cut back to mark, dropping both the entry and its comma. Example: if
                            // the first entry fails, mark stays 1 and the next entry starts
                            // without a comma.
                            int mark = valueBuilder.length();
                            try {
                                if (mark > 1) {
                                    valueBuilder.append(",");
                                }
                                valueBuilder.append("{");

                                if (carPhoto.get(j1).substring(0, 4).equalsIgnoreCase("http")) {
                                    valueBuilder.append("url:\"");
                                    valueBuilder.append(carPhoto.get(j1));
                                } else {
                                    String fileBase64 = encodeBase64File(carPhoto.get(j1));
                                    valueBuilder.append("contents:\"");
                                    valueBuilder.append(fileBase64);
                                }
                                valueBuilder.append("\"}");
                            } catch (Exception e) {
                                valueBuilder.setLength(mark);
                            }
                        }
                        valueBuilder.append("]");
                        // If parsing still fails, the outer catch prints the stack trace and
                        // imgFileList is simply left out of the post.
                        jsonArray = new JSONArray(valueBuilder.toString());
                        param.put(cellList.get(i).postKey, jsonArray);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (cellList.get(i).cellType == CellType.CarVIM) {
                    try {
                        // VIN images use the same encoding as the photos but go under postKey2.
                        // The VIN text is posted under postKey after the try block, so it is sent
                        // even when the image array fails.
                        if (vimImageList != null) {
                            JSONArray jsonArray = null;
                            StringBuilder valueBuilder = new StringBuilder();

                            valueBuilder.append("[");
                            for (int j1 = 0; j1 < vimImageList.size(); j1++) {
                                int mark = valueBuilder.length();
                                try {
                                    if (mark > 1) {
                                        valueBuilder.append(",");
                                    }
                                    valueBuilder.append("{");
                                    if (vimImageList.get(j1).substring(0, 4).equalsIgnoreCase("http")) {
                                        valueBuilder.append("url:\"");
                                        valueBuilder.append(vimImageList.get(j1));
                                    } else {
                                        String fileBase64 = encodeBase64File(vimImageList.get(j1));
                                        valueBuilder.append("contents:\"");
                                        valueBuilder.append(fileBase64);
                                    }

                                    valueBuilder.append("\"}");
                                } catch (Exception e) {
                                    valueBuilder.setLength(mark);
                                }
                            }
                            valueBuilder.append("]");

                            jsonArray = new JSONArray(valueBuilder.toString());


                            param.put(cellList.get(i).postKey2, jsonArray);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    param.put(cellList.get(i).postKey, cellList.get(i).cellValue.toString());
                } else {

                    // Every other type posts its value's toString under its postKey. For example,
                    // a CarType of 0 goes out as "0", and the special-type switch value goes out
                    // as "0" or "2".
                    param.put(cellList.get(i).postKey, cellList.get(i).cellValue.toString());
                }
            }
        }
        // User and company keys come from SelfPersonInfo at post time and are added after all form
        // fields.
        param.put("userKey", SelfPersonInfo.PersonUserEO().getKey());
        param.put("companyKey",SelfPersonInfo.PersonUserEO().getCompanyKey());
        // The reply comes back through the listener created in onCreate, which calls
        // refreshHttpData.
        details.postJson(URLManager.getURL(URLManager.URL_ReleaseNewCar), param);

    }


    @Override
    protected void refreshHttpData() {
        // Hides the progress shown by postFormData whatever the outcome. The success dialog
        // appears only when checkHttpResponseStatus accepts the reply.
        ProgressHide();
        if (checkHttpResponseStatus(details)) {

            // onCreate has already dereferenced mCarInfo, so it is non-null here and the
            // save-finished message is the one chosen.
            int msgID = mCarInfo == null ? R.string.releasenewcar_release_success_message : R.string.dialog_info_savefinish;
            DialogTools.alertDialog(this, msgID, new OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    // An empty intent with RESULT_OK tells the caller that a listing was saved,
                    // and the form then closes.
                    Intent intent = new Intent();
                    CopyToAutoSourceActivity.this.setResult(RESULT_OK, intent);
                    finish();
                }
            });
        }
    }

    /**
     * 按照cellList的属性来先生成一个常规的列表
     */
    private void createCellList() {
        // Rows are added in a fixed order that resetCellListValue depends on. The indexes are: 0
        // Group, 1 CarSource, 2 CarBrand, 3 Group, 4 CarType, 5 and 6 the two colors, 7 setting
        // price, 8 price, 9 location, 10 Group, 11 VIN, 12 zone, 13 setting, 14 procedures, 15
        // arrival time, 16 Group, 17 photo, 18 memo and 19 special type, 20 rows in all.
        cellListSource = new ArrayList<CellValue>();

        CellValue Value = new CellValue();
        Value.cellType = CellType.Group;
        Value.isVisible = true;
        cellListSource.add(Value);

        Value = new CellValue();
        Value.cellType = CellType.CarSource;
        Value.cellTitle = R.string.releasenewcar_carsource_title;
        Value.postKey = "supplyTypeKey";
        Value.isVisible = true;
        cellListSource.add(Value);

        // The source item is rebuilt from mCarInfo's flat fields. Its futures flag and supply area
        // later drive visibility and the clearing start index.
        if (mCarInfo != null) {
            BeanCarSourceItem carSource = new BeanCarSourceItem();
            carSource.setKey(mCarInfo.getSupplyTypeKey());
            carSource.setCnName(mCarInfo.getSupplyTypeShow());
            carSource.setFutures(mCarInfo.getSupplyTypeFutures());
            carSource.setSupplyTypeArea(mCarInfo.getSupplyTypeArea());
            Value.cellValue = carSource;
        }
        Value = new CellValue();
        Value.cellType = CellType.CarBrand;
        Value.cellTitle = R.string.releasenewcar_carbrand_title;
        Value.postKey = "autoType";
        Value.isVisible = true;
        cellListSource.add(Value);

        if (mCarInfo != null) {
            // The brand gets a three-level parent chain rebuilt from the autoType keys and names,
            // the same shape that postFormData and the pickers read through getParentItem. Its own
            // key is the listing key from mCarInfo, and the guide-price and price-editor checks
            // test whether that key is empty.
            DBCarTypeOfCommon carTypeItem = new DBCarTypeOfCommon();
            carTypeItem.setKey(mCarInfo.getKey());
            carTypeItem.setCnName(mCarInfo.getAutoType());
            carTypeItem.setPrice(mCarInfo.getPriceReference());

            DBCarTypeOfCommon carTypeItemParent = new DBCarTypeOfCommon();
            carTypeItemParent.setKey(mCarInfo.getAutoType3Key());
            carTypeItemParent.setCnName(mCarInfo.getAutoType3Show());
            carTypeItem.setParentItem(carTypeItemParent);

            carTypeItemParent = new DBCarTypeOfCommon();
            carTypeItemParent.setKey(mCarInfo.getAutoType2Key());
            carTypeItemParent.setCnName(mCarInfo.getAutoType2Show());
            carTypeItem.getParentItem().setParentItem(carTypeItemParent);

            carTypeItemParent = new DBCarTypeOfCommon();
            carTypeItemParent.setKey(mCarInfo.getAutoType1Key());
            carTypeItemParent.setCnName(mCarInfo.getAutoType1Show());
            carTypeItem.getParentItem().getParentItem().setParentItem(carTypeItemParent);
            Value.cellValue = carTypeItem;
        }
        Value = new CellValue();
        Value.cellType = CellType.Group;
        Value.isVisible = true;
        cellListSource.add(Value);

        Value = new CellValue();
        Value.cellType = CellType.CarType;
        Value.cellTitle = R.string.releasenewcar_cartype_title;
        Value.postKey = "type";
        Value.isVisible = true;
        cellListSource.add(Value);

        if (mCarInfo != null) {
            Value.cellValue = mCarInfo.getType();
        }

        Value = new CellValue();
        Value.cellType = CellType.CarColor;
        Value.cellTitle = R.string.releasenewcar_carcolor_title;
        Value.postKey = "color1";
        Value.isVisible = true;
        cellListSource.add(Value);

        // Colors are set only when non-empty, so an empty string from the source counts as unset
        // and fails validation.
        if (mCarInfo != null && !TextUtils.isEmpty(mCarInfo.getColor1())) {
            Value.cellValue = mCarInfo.getColor1();
        }

        Value = new CellValue();
        Value.cellType = CellType.CarInteriorColor;
        Value.cellTitle = R.string.releasenewcar_carinteriorcolor_title;
        Value.postKey = "color2";
        Value.isVisible = true;
        cellListSource.add(Value);

        if (mCarInfo != null && !TextUtils.isEmpty(mCarInfo.getColor2())) {
            Value.cellValue = mCarInfo.getColor2();
        }

        Value = new CellValue();
        // Hidden by default. resetVisibleCellList shows it only for some source areas, and only
        // when the chosen brand has no label.
        Value.cellType = CellType.CarSettingPrice;
        Value.cellTitle = R.string.releasenewcar_settingprice_title;
        Value.postKey = "referenceType";
        Value.isVisible = false;     //特殊属性，不一定要显示
        Value.editTitle = R.string.releasenewcar_price_edittitle;
        Value.inputType = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL;
        cellListSource.add(Value);

        // Pre-filled from the reference price even while hidden, so postFormData uses it as
        // priceReference whenever it is present.
        if (mCarInfo != null) {
            Value.cellValue = mCarInfo.getPriceReference();
        }

        Value = new CellValue();
        Value.cellType = CellType.CarPrice;
        Value.cellTitle = R.string.releasenewcar_price_title;
        Value.postKey = "price";
        Value.isVisible = true;
        Value.editTitle = R.string.releasenewcar_price_edittitle;
        Value.inputType = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL;
        cellListSource.add(Value);

        if (mCarInfo != null) {
            BeanPriceTypeItem mPriceType = new BeanPriceTypeItem();
            mPriceType.setPriceType(mCarInfo.getPriceType());
            mPriceType.setPriceRel(mCarInfo.getPriceRel());
            Value.cellValue = mPriceType;
        }

        // Location starts empty even when copying. It stays hidden until resetVisibleCellList runs
        // with futures 0.
        Value = new CellValue();
        Value.cellType = CellType.CarLocation;
        Value.cellTitle = R.string.releasenewcar_carlocation_title;
        Value.postKey = "location";
        Value.isVisible = false;
        cellListSource.add(Value);



        Value = new CellValue();
        Value.cellType = CellType.Group;
        Value.isVisible = true;
        cellListSource.add(Value);

        Value = new CellValue();
        Value.cellType = CellType.CarVIM;
        Value.cellTitle = R.string.releasenewcar_carvim_title;
        Value.postKey = "vin";
        Value.postKey2 = "realImgFileList";
        Value.isVisible = false;
        Value.editTitle = R.string.releasenewcar_carvim_edittitle;
        Value.inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE;
        cellListSource.add(Value);

        // Because onCreate forced realType to 0, the clickable flag stays true here.
        if (mCarInfo != null && !TextUtils.isEmpty(mCarInfo.getVin())) {
            if(mCarInfo.getRealType()==1){
                Value.clickable=false;
            }
            Value.cellValue = mCarInfo.getVin();
        }

        Value = new CellValue();
        Value.cellType = CellType.CarZone;
        Value.cellTitle = R.string.releasenewcar_carzone_title;
        Value.postKey = "zoneKey";
        // The zone row starts visible only for supply areas 0 and 1. The reset at the end of this
        // method then sets its visibility again from AreaType.isInter.
        if(mCarInfo.getSupplyTypeArea() == 0 || mCarInfo.getSupplyTypeArea() == 1)
        {
            Value.isVisible = true;
        }
        else
        {
            Value.isVisible = false;
        }

        cellListSource.add(Value);

        if (mCarInfo != null && !TextUtils.isEmpty(mCarInfo.getZoneKey())) {
            BeanCityCodeItem cityItem = new BeanCityCodeItem();
            cityItem.setKey(mCarInfo.getZoneKey());
            cityItem.setCnName(mCarInfo.getZoneShow());
            Value.cellValue = cityItem;
        }

        Value = new CellValue();
        Value.cellType = CellType.CarSetting;
        Value.cellTitle = R.string.releasenewcar_carsetting_title;
        Value.postKey = "conf";
        Value.editTitle = R.string.releasenewcar_carsetting_edittitle;
        Value.inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE;
        cellListSource.add(Value);

        if (mCarInfo != null && !TextUtils.isEmpty(mCarInfo.getConf())) {
            Value.cellValue = mCarInfo.getConf();
        }

        Value = new CellValue();
        Value.cellType = CellType.CarProcedures;
        Value.cellTitle = R.string.releasenewcar_carprocedures_title;
        Value.postKey = "proce";
        Value.isVisible = false;
        cellListSource.add(Value);

        if (mCarInfo != null && !TextUtils.isEmpty(mCarInfo.getProce())) {
            Value.cellValue = mCarInfo.getProce();
        }

        Value = new CellValue();
        Value.cellType = CellType.CarArrivalTime;
        Value.cellTitle = R.string.releasenewcar_cararrivaltime_title;
        Value.postKey = "etaRemark";
        Value.editTitle = R.string.releasenewcar_cararrivaltime_edittitle;
        Value.inputType = InputType.TYPE_CLASS_TEXT;
        Value.isVisible = false;
        cellListSource.add(Value);

        if (mCarInfo != null && !TextUtils.isEmpty(mCarInfo.getEtaRemark())) {
            Value.cellValue = mCarInfo.getEtaRemark();
        }

        Value = new CellValue();
        Value.cellType = CellType.Group;
        Value.isVisible = true;
        cellListSource.add(Value);

        Value = new CellValue();
        Value.cellType = CellType.CarPhoto;
        Value.cellTitle = R.string.releasenewcar_carphoto_title;
        Value.postKey = "imgFileList";
        Value.isVisible = true;
        cellListSource.add(Value);

        // Existing photos are copied as URL strings, so postFormData sends them as url entries and
        // does not re-encode them.
        if (mCarInfo != null && mCarInfo.getImgUrlList() != null && mCarInfo.getImgUrlList().size() > 0) {
            List<String> imageList = new ArrayList<String>();
            for (int i1 = 0; i1 < mCarInfo.getImgUrlList().size(); i1++) {
                imageList.add(((BeanImageItem) mCarInfo.getImgUrlList().get(i1)).getImgUrl());
            }
            Value.cellValue = imageList;
        }

        Value = new CellValue();
        Value.cellType = CellType.CarMemo;
        Value.cellTitle = R.string.releasenewcar_carmemo_title;
        Value.postKey = "remark";
        Value.isVisible = true;
        Value.editTitle = R.string.releasenewcar_carmemo_edittitle;
        Value.inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE;
        if (mCarInfo != null && !TextUtils.isEmpty(mCarInfo.getRemark())) {
            Value.cellValue = mCarInfo.getRemark();
        }
        cellListSource.add(Value);

        Value = new CellValue();
        Value.cellType = CellType.SpecialType;
        Value.cellTitle = R.string.releasenewcar_carspecialtype_title;
        Value.postKey = "specialType";
        Value.isVisible = true;
        // This value is 0 for a copy, because onCreate reset it, so the row starts on the switch
        // branch of getView.
        if(mCarInfo != null) {
            Value.cellValue = mCarInfo.getSpecialType();
        }

        cellListSource.add(Value);

        // Applies visibility from the pre-filled source area and car type, leaves every pre-filled
        // value in place, and builds cellList for the first draw.
        resetCellListValue(CellType.CarType,false);

    }

    /**
     * @param areaType
     * @param futures  0为现车，其他为期货
     */
    private void resetVisibleCellList(int areaType, int futures) {
        // Only changes isVisible, titles and some values on cellListSource rows. Callers must
        // follow with createVisibleCellList for the change to reach cellList. futures chooses
        // between the arrival-time rows and the procedures and location rows, and areaType then
        // chooses between the zone row and the VIN and setting rows.
        CellValue Value;
        Value = null;

        // With futures 0, arrival time is cleared and hidden, and procedures and location are
        // shown.
        if (futures == 0) //现车
        {
            Value = getCellListItem(CellType.CarArrivalTime);
            Value.cellValue = null;
            Value.isVisible = false;

            Value = getCellListItem(CellType.CarProcedures);
            Value.isVisible = true;

            Value = getCellListItem(CellType.CarLocation);
            Value.isVisible = true;
        } else     //期货
        {
            // With any other futures value, arrival time is shown: with the shop-arrival titles
            // when isInter is true, else with the arrival titles. Procedures is cleared and hidden
            // in both cases, while location keeps whatever visibility it had.
            if (AreaType.isInter(areaType))  // 到店时间
            {
                Value = getCellListItem(CellType.CarArrivalTime);
                Value.cellTitle = R.string.releasenewcar_arriveshoptime_title;
                Value.editTitle = R.string.releasenewcar_arriveshoptime_edittitle;
                Value.isVisible = true;

                Value = getCellListItem(CellType.CarProcedures);
                Value.cellValue = null;
                Value.isVisible = false;
            } else    //车到时间
            {
                Value = getCellListItem(CellType.CarArrivalTime);
                Value.cellTitle = R.string.releasenewcar_cararrivaltime_title;
                Value.editTitle = R.string.releasenewcar_cararrivaltime_edittitle;
                Value.isVisible = true;

                Value = getCellListItem(CellType.CarProcedures);
                Value.cellValue = null;
                Value.isVisible = false;
            }
        }
        // The setting-price row is shown only when isInter holds, the area is 0 or 1, a brand is
        // chosen and that brand's label is null. No branch in this method hides the row again.
        if (AreaType.isInter(areaType)) //只有在国际资源是才用到车系指导价
        {
            if ((AreaType.isAreaType(areaType, 1) || AreaType.isAreaType(areaType, 0))
                    && getCellListItem(CellType.CarBrand).cellValue != null) {
                Value = getCellListItem(CellType.CarBrand);
                DBCarTypeOfCommon settingValue = (DBCarTypeOfCommon) Value.cellValue;
                if (settingValue.getLabel() == null) {
                    Value = getCellListItem(CellType.CarSettingPrice);
                    Value.cellTitle = R.string.releasenewcar_settingprice_title;
                    Value.editTitle = R.string.releasenewcar_price_edittitle;
                    Value.isVisible = true;
                }
            }

            // isInter areas hide VIN and setting and show the zone; other areas do the reverse.
            Value = getCellListItem(CellType.CarVIM);
            Value.isVisible = false;

            Value = getCellListItem(CellType.CarSetting);
            Value.isVisible = false;

            Value = getCellListItem(CellType.CarZone);
            Value.isVisible = true;
        } else //只有在非国际资源时才用到车况配置以及车架号
        {
            Value = getCellListItem(CellType.CarVIM);
            Value.isVisible = true;

            Value = getCellListItem(CellType.CarSetting);
            Value.isVisible = true;

            Value = getCellListItem(CellType.CarZone);
            Value.isVisible = false;
        }
    }

    /**
     * 根据cellListSource生成要显示的List
     */
    private void createVisibleCellList() {
        // Rebuilds in cellListSource order, so rows keep their relative order as they appear and
        // disappear.
        cellList.clear();
        for (int i1 = 0; i1 < cellListSource.size(); i1++) {
            if (cellListSource.get(i1).isVisible == true) {
                cellList.add(cellListSource.get(i1));
            }
        }
    }

    /**
     * 在cellListSource中查找指定类型的Cell，找不到返回null
     */
    private CellValue getCellListItem(CellType cellType) {
        // A linear scan that returns the first match or null. Each non-Group type looked up in
        // this class is added exactly once, so those lookups find their row.
        CellValue Value = null;
        for (int i1 = 0; i1 < cellListSource.size(); i1++) {
            if (cellListSource.get(i1).cellType == cellType) {
                Value = cellListSource.get(i1);
                break;
            }
        }
        return Value;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes map results back to rows. Codes 100 (source) and 200 (brand) reset
        // visibility and clear the rows after them; the other codes only store the value and
        // redraw.
        if (requestCode == 100) {
            if (resultCode == RESULT_OK) {
                CellValue Value = getCellListItem(CellType.CarSource);
                // Picking a source goes through resetCellListValue with clearing on, which empties
                // the rows after it.
                BeanCarSourceItem carSource = (BeanCarSourceItem) data.getExtras().getSerializable("resultKey");
                Value.cellValue = carSource;
                resetCellListValue(CellType.CarSource);
            }
        } else if (requestCode == 200) {
            if (resultCode == RESULT_OK) {
                CellValue Value = getCellListItem(CellType.CarBrand);
                DBCarTypeOfCommon carTypeItem = (DBCarTypeOfCommon) data.getExtras().getSerializable("resultKey");
                Value.cellValue = carTypeItem;
                // A new brand clears from index 4, the CarType row, onward, so the type, colors,
                // prices and everything below must be chosen again.
                resetCellListValue(CellType.CarBrand);
            }
        } else if (requestCode == 300) {
            if (resultCode == RESULT_OK) {
                CellValue Value = getCellListItem(CellType.CarColor);
                Value.cellValue = data.getStringExtra("resultKey");
                listAdpter.notifyDataSetChanged();
            }
        } else if (requestCode == 400) {
            if (resultCode == RESULT_OK) {
                CellValue Value = getCellListItem(CellType.CarInteriorColor);
                Value.cellValue = data.getStringExtra("resultKey");
                listAdpter.notifyDataSetChanged();
            }
        } else if (requestCode == 500) {
            if (resultCode == RESULT_OK) {
                CellValue Value = getCellListItem(CellType.CarZone);
                // The zone result is stored as whatever Serializable comes back. getView and
                // postFormData later cast it to BeanCityCodeItem.
                Value.cellValue = data.getSerializableExtra("resultKey");
                listAdpter.notifyDataSetChanged();
            }
        } else if (requestCode == 600) {
            if (resultCode == RESULT_OK) {
                CellValue Value = getCellListItem(CellType.CarPhoto);
                Value.cellValue = data.getStringArrayListExtra("resultKey");
                listAdpter.notifyDataSetChanged();
            }
        } else if (requestCode == 700) {
            if (resultCode == RESULT_OK) {
                CellValue Value = getCellListItem(CellType.CarPrice);
                // The price result uses its own extra key rather than resultKey. It is stored as a
                // BeanPriceTypeItem cast later.
                Value.cellValue = data.getSerializableExtra("Key_ResultPriceType");
                listAdpter.notifyDataSetChanged();
            }
        } else if (requestCode == 800) {
            if (resultCode == RESULT_OK) {
                CellValue Value = getCellListItem(CellType.CarMemo);
                // Memo and setting both read carMemoContent, the same key under which
                // listItemClick sent the current text.
                Value.cellValue = data.getStringExtra("carMemoContent");
                listAdpter.notifyDataSetChanged();
            }
        } else if (requestCode == 900) {
            if (resultCode == RESULT_OK) {
                CellValue Value = getCellListItem(CellType.CarSetting);
                Value.cellValue = data.getStringExtra("carMemoContent");
                listAdpter.notifyDataSetChanged();
            }
        } else if (requestCode == 1000 && resultCode == RESULT_OK) {
            // The VIN result carries both the text and an image list. The list replaces
            // vimImageList, which postFormData reads directly instead of reading it from the row.
            CellValue Value = getCellListItem(CellType.CarVIM);
            Value.cellValue = data.getStringExtra("Key_CarVIMContent");
            Log.e("", "value=" + data.getStringExtra("Key_CarVIMContent"));
            Log.e("", "value===" + Value.cellValue);
            vimImageList = data.getStringArrayListExtra("imageListKey");
            listAdpter.notifyDataSetChanged();
        }
    }

    /**
     * listView的样式定义
     */
    private PinnedSectionListView.PinnedSectionListAdapter listAdpter = new PinnedSectionListView.PinnedSectionListAdapter() {
        // Five recycled layouts: type 4 for SpecialType, 3 for CarMemo, 2 for CarPhoto, 1 for
        // Group and 0 for every other row. getItemViewType must stay in step with the inflate
        // choice in getView, so that a recycled view always has the layout its row expects.
        @Override
        public int getViewTypeCount() {
            return 5;
        }

        @Override
        public int getItemViewType(int position) {
            // 判断Item的类型, 用于ListView的回收机制
            return (cellList.get(position).cellType) == CellType.SpecialType ? 4 : ((cellList.get(position).cellType) == CellType.CarMemo ? 3 : ((cellList.get(position).cellType) == CellType.CarPhoto ? 2 : ((cellList.get(position).cellType == CellType.Group) ? 1 : 0)));
        }

        @Override
        public int getCount() {
            return cellList.size();
        }

        @Override
        public Object getItem(int arg0) {
            // Rows are read from cellList directly, so the adapter exposes no item object and no
            // id.
            return null;
        }

        @Override
        public long getItemId(int arg0) {
            return 0;
        }

        @Override
        public View getView(int index, View view, ViewGroup arg2) {

            // A recycled view comes from the same view type, so its layout matches this row. Its
            // content is still rebound on every call.
            final CellValue cellValue = cellList.get(index);
            if (view == null) {
                if (cellList.get(index).cellType == CellType.CarMemo) {
                    view = mInflater.inflate(R.layout.layout_cell_titledetail, null);
                } else if (cellValue.cellType == CellType.CarPhoto) {
                    view = mInflater.inflate(R.layout.layout_cell_titleimages, null);
                } else if (cellValue.cellType == CellType.Group)        //分组的Cell项
                {
                    view = mInflater.inflate(R.layout.layout_cell_group, null);
                } else if(cellList.get(index).cellType == CellType.SpecialType)
                {
                    view = mInflater.inflate(R.layout.layout_cell_specialtype,null);
                }
                else {
                    view = mInflater.inflate(R.layout.layout_cell_titlevalue, null);
                }
            }

            TextView tvTitle = (TextView) view.findViewById(R.id.textViewTitle);
            // Group rows have cellTitle 0, and this check shows them with an empty title rather
            // than passing 0 as a resource id.
            if (cellValue.cellTitle == 0) {
                tvTitle.setText("");
            } else {
                tvTitle.setText(cellValue.cellTitle);
            }

            if (cellList.get(index).cellType == CellType.CarMemo) {
                TextView tvDetails = (TextView) view.findViewById(R.id.textViewDetails);
                if (cellValue.cellValue == null)
                    tvDetails.setText("");
                else
                    tvDetails.setText(cellValue.cellValue.toString());
            } else if (cellValue.cellType == CellType.CarPhoto) {
                ImageView imageView1 = (ImageView) view.findViewById(R.id.imageView1);
                ImageView imageView2 = (ImageView) view.findViewById(R.id.imageView2);
                ImageView imageView3 = (ImageView) view.findViewById(R.id.imageView3);
                ImageView imageView4 = (ImageView) view.findViewById(R.id.imageView4);
                // All four thumbnails are hidden first, because a recycled view may still show
                // images from a longer list. Then up to the first four entries are shown and any
                // extra entries are ignored. Example: a three-image list shows imageView1 to
                // imageView3 and leaves imageView4 gone.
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

            }
            else if(cellValue.cellType == CellType.SpecialType)
            {
                // Values 1 and 2 show a fixed status text instead of binding the switch. Any other
                // non-null value binds the switch, and a null value binds only the info icon.
                final ImageView noticeImageView = (ImageView) view.findViewById(R.id.specialType_ImageView);
                if (cellValue.cellValue!=null)
                {
                    if(cellValue.cellValue.toString().equals("1") || cellValue.cellValue.toString().equals("2"))
                    {
                        TextView tvTip = (TextView)view.findViewById(R.id.specialType_Status);
                        if(cellValue.cellValue.toString().equals("1"))
                        {
                            tvTip.setText("特殊车型");
                        }
                        else if(cellValue.cellValue.toString().equals("2"))
                        {
                            tvTip.setText("申请中");
                        }
                    }
                    else
                    {
                        SwitchButton mSwitchButton = (SwitchButton) view.findViewById(R.id.specialType_switchButton);
                        if (cellValue.cellValue != null) {
                            // This branch is reached only for values other than 1 and 2, so the
                            // switch is set unchecked here. Toggling stores 2 when on and 0 when
                            // off, and postFormData sends that value. Once the value is 2, the
                            // next bind takes the status-text branch.
                            if (Integer.valueOf(cellValue.cellValue.toString()) == 1) {
                                mSwitchButton.setChecked(true);
                            } else {
                                mSwitchButton.setChecked(false);
                            }
                        }

                        mSwitchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                if(isChecked)
                                {
                                    cellValue.cellValue=2;
                                }
                                else
                                {
                                    cellValue.cellValue=0;
                                }

                            }
                        });
                    }
                }


               // The info icon opens an alert with the special-type message whatever the value is.
               noticeImageView.setOnClickListener(new View.OnClickListener() {
                   @Override
                   public void onClick(View v) {
                       int msg = R.string.specialType_msg;
                       DialogTools.alertDialog(CopyToAutoSourceActivity.this,msg, new OnClickListener() {
                           @Override
                           public void onClick(View arg0) {
                           }
                       });
                   }
               });
            }
            else {
                // Shared title-value layout. The state text is hidden on each bind and shown again
                // only by the price branch; the left image stays hidden.
                TextView tvDetails = (TextView) view.findViewById(R.id.textViewDetails);
                TextView tvTip = (TextView) view.findViewById(R.id.textViewState);
                tvTip.setVisibility(View.GONE);
                ImageView imageView = (ImageView) view.findViewById(R.id.imageView);
                imageView.setVisibility(View.GONE);


                if (cellValue.cellType == CellType.CarSource) {
                    // The more-arrow is hidden for the source and brand rows, which listItemClick
                    // does not open for editing.
                    ImageView imageViewMore = (ImageView) view.findViewById(R.id.imageViewMore);
                    imageViewMore.setVisibility(View.INVISIBLE);

                    if (cellValue.cellValue == null)
                        tvDetails.setText("");
                    else
                        tvDetails.setText(((BeanCarSourceItem) cellValue.cellValue).getCnName());
                } else if (cellValue.cellType == CellType.CarType) {
                    if (cellValue.cellValue == null)
                        tvDetails.setText("");
                    else {
                        // 0 shows the xianchetitle label, and any other number shows the
                        // qihuotitle label.
                        if (Integer.valueOf(cellValue.cellValue.toString()) == 0)
                            tvDetails.setText(R.string.releasenewcar_cartype_xianchetitle);
                        else
                            tvDetails.setText(R.string.releasenewcar_cartype_qihuotitle);
                    }
                } else if (cellValue.cellType == CellType.CarArrivalTime) {
                    if (cellValue.cellValue == null)
                        tvDetails.setText("");
                    else
                        tvDetails.setText(cellValue.cellValue.toString());
                } else if (cellValue.cellType == CellType.CarPrice) {
                    // The price row shows a red unit tip, and priceType 1 swaps in the
                    // discount-points unit. Types 1 and 2 format priceRel with the down text, type
                    // 3 with the up text, and any other type, such as 4 from typed input, shows
                    // the bare number. Example: type 4 with 12.5 shows "12.5".
                    tvTip.setText(R.string.releasenewcar_price_unit);
                    tvTip.setVisibility(View.VISIBLE);
                    tvTip.setTextColor(getResources().getColor(R.color.red));
                    if (cellValue.cellValue == null) {
                        tvDetails.setText("");
                    } else {
                        BeanPriceTypeItem mPriceType = (BeanPriceTypeItem) cellValue.cellValue;
                        switch (mPriceType.getPriceType()) {
                            case 1:
                                tvDetails.setText(String.format(getResources().getString(R.string.price_down_text), mPriceType.getPriceRel()));
                                tvTip.setText(R.string.releasenewcar_price_youhuidianshu_unit);
                                break;
                            case 3:
                                tvDetails.setText(String.format(getResources().getString(R.string.price_up_text), mPriceType.getPriceRel()));
                                break;
                            case 2:
                                tvDetails.setText(String.format(getResources().getString(R.string.price_down_text), mPriceType.getPriceRel()));
                                break;
                            default:
                                tvDetails.setText(String.valueOf(mPriceType.getPriceRel()));
                                break;
                        }
                    }
                } else if (cellValue.cellType == CellType.CarBrand) {
                    ImageView imageViewMore = (ImageView) view.findViewById(R.id.imageViewMore);
                    imageViewMore.setVisibility(View.INVISIBLE);

                    if (cellValue.cellValue == null)
                        tvDetails.setText("");
                    else {

                        // The guide-price line is added only when the brand key is non-empty, a
                        // source is set, its area passes isInter and the price is not zero.
                        // Otherwise only the brand name shows.
                        if (!TextUtils.isEmpty(((DBCarTypeOfCommon) cellValue.cellValue).getKey())
                                && getCellListItem(CellType.CarSource).cellValue != null
                                && AreaType.isInter(((BeanCarSourceItem) getCellListItem(CellType.CarSource).cellValue).getSupplyTypeArea())) {


                            Double price = ((DBCarTypeOfCommon) cellValue.cellValue).getPrice();
                            if (price.equals(Double.valueOf("0"))) {
                                tvDetails.setText(((DBCarTypeOfCommon) cellValue.cellValue).getCnName());
                            } else {
                                tvDetails.setText(((DBCarTypeOfCommon) cellValue.cellValue).getCnName() + "\n" + String.format(getResources().getString(R.string.price_zhidao_text), new Object[]{((DBCarTypeOfCommon) cellValue.cellValue).getPrice()}));

                            }
                        } else {
                            tvDetails.setText(((DBCarTypeOfCommon) cellValue.cellValue).getCnName());
                        }
                    }
                } else if (cellValue.cellType == CellType.CarZone) {

                    if (cellValue.cellValue == null)
                        tvDetails.setText("");
                    else {
                        BeanCityCodeItem mCityCodeItem = (BeanCityCodeItem) cellValue.cellValue;
                        String cityKey = mCityCodeItem.getKey();
                        // A key whose two characters before the last are "00" shows its parent's
                        // name when it has a parent. Example: key 110001 has length 6,
                        // substring(3,5) is "00", so the parent name is used; key 110101 gives
                        // "10" and shows its own name. Keys of two characters or fewer skip this
                        // test.
                        if (cityKey.length() > 2 && cityKey.substring(cityKey.length() - 3, cityKey.length() - 1).equalsIgnoreCase("00")) {
                            if (mCityCodeItem.getParentItem() != null) {
                                tvDetails.setText(mCityCodeItem.getParentItem().getCnName());
                            } else
                                tvDetails.setText(mCityCodeItem.getCnName());
                        } else
                            tvDetails.setText(mCityCodeItem.getCnName());
                    }
                } else if (cellValue.cellType == CellType.CarLocation) {
                    if (cellValue.cellValue != null) {
                        tvDetails.setText(cellValue.cellValue.toString());
                    } else {
                        tvDetails.setText("");
                    }
                } else {
                    if (cellValue.cellValue == null)
                        tvDetails.setText("");
                    else
                        tvDetails.setText(cellValue.cellValue.toString());
                }
            }

            // cellList normally holds only visible rows, so this matters only if a flag changes
            // before createVisibleCellList rebuilds the list.
            if (cellValue.isVisible) {
                view.setVisibility(View.VISIBLE);
            } else {
                view.setVisibility(View.GONE);
            }
            return view;
        }
    };

    private OnItemClickListener listItemClick = new OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> arg0, View view, int index, long arg3) {

            // index is a cellList position, matching the adapter's rows.
            final CellValue curCellValue = cellList.get(index);
            // Group rows and the source row are not editable from this listener.
            if (curCellValue.cellType == CellType.Group || curCellValue.cellType == CellType.CarSource) {
                return;
            }
            // Every other row needs a source first. Every row except type and brand also needs a
            // brand.
            if (getCellListItem(CellType.CarSource).cellValue == null) {
                DialogTools.alertDialog(CopyToAutoSourceActivity.this, R.string.releasenewcar_carsource_unselectedtip, null);
                return;
            }
            if (curCellValue.cellType != CellType.CarType && curCellValue.cellType != CellType.CarBrand) //还没有选择品牌时不能选择其他项
            {
                if (getCellListItem(CellType.CarBrand).cellValue == null) {
                    DialogTools.alertDialog(CopyToAutoSourceActivity.this, R.string.releasenewcar_carbrand_unselectedtip, null);
                    return;
                }
            }
            BeanCarSourceItem carSourceItem = (BeanCarSourceItem) getCellListItem(CellType.CarSource).cellValue;
            // The type row opens the two-choice list dialog. A brand tap falls into an empty
            // branch and does nothing.
            if (curCellValue.cellType == CellType.CarType) {
                showCarTypeDialog(curCellValue);
            } else if (curCellValue.cellType == CellType.CarBrand) {
            } else if (curCellValue.cellType == CellType.CarColor)
            {
                // The exterior row sends key_type 1 and expects result 300, and the interior row
                // below sends 0 and expects 400. Both pass the brand name and its parent key.
                CellValue cellBrand = getCellListItem(CellType.CarBrand);
                if (cellBrand.cellValue == null) {
                    DialogTools.alertDialog(CopyToAutoSourceActivity.this, R.string.releasenewcar_carbrand_unselectedtip, null);
                    return;
                }
                DBCarTypeOfCommon carTypeItem = (DBCarTypeOfCommon) cellBrand.cellValue;
                Intent intent = new Intent(CopyToAutoSourceActivity.this, CarColorSelectedActivity.class);
                intent.putExtra("key_autoType", carTypeItem.getCnName());
                intent.putExtra("key_type", 1);
                intent.putExtra("key_autoTyppe3key", carTypeItem.getParentItem().getKey());
                startActivityForResult(intent, 300);


            } else if (curCellValue.cellType == CellType.CarInteriorColor)
            {
                CellValue cellBrand = getCellListItem(CellType.CarBrand);
                if (cellBrand.cellValue == null) {
                    DialogTools.alertDialog(CopyToAutoSourceActivity.this, R.string.releasenewcar_carbrand_unselectedtip, null);
                    return;
                }
                DBCarTypeOfCommon carTypeItem = (DBCarTypeOfCommon) cellBrand.cellValue;
                Intent intent = new Intent(CopyToAutoSourceActivity.this, CarColorSelectedActivity.class);
                intent.putExtra("key_autoType", carTypeItem.getCnName());
                intent.putExtra("key_type", 0);
                intent.putExtra("key_autoTyppe3key", carTypeItem.getParentItem().getKey());
                startActivityForResult(intent, 400);


            } else if (curCellValue.cellType == CellType.CarZone) {
                Intent intent = new Intent(CopyToAutoSourceActivity.this, CitySelectedActivity.class);
                startActivityForResult(intent, 500);
            } else if (curCellValue.cellType == CellType.CarLocation) {
                // Location is free text with no number check, and empty input clears the value.
                String titleText = "车辆所在地";
                String contentString = "";
                if (curCellValue.cellValue != null) {
                    contentString = curCellValue.cellValue.toString();
                }
                DialogTools.textDialog(CopyToAutoSourceActivity.this, -1, titleText, contentString, 3, -1,
                        new InputDialog.OnFinishListener() {
                            @Override
                            public void onFinish(View dialogView, final String text) {
                                if (TextUtils.isEmpty(text)) {
                                    curCellValue.cellValue = null;
                                } else {
                                    curCellValue.cellValue = text;
                                }
                                listAdpter.notifyDataSetChanged();
                            }
                        });
            } else if (curCellValue.cellType == CellType.CarProcedures) {
                CellValue cellValueTemp = getCellListItem(CellType.CarSource);
                ListDialog dialog = DialogTools.listDialog(CopyToAutoSourceActivity.this, R.string.releasenewcar_carprocedures_title);

                // The procedure options depend on the source area. isInter areas get five fixed
                // durations plus a custom entry; other areas get three fixed entries plus custom.
                // Each fixed choice stores the resource string's text, and that text is what
                // postFormData sends.
                if (AreaType.isInter(((BeanCarSourceItem) cellValueTemp.cellValue).getSupplyTypeArea())) {
                    dialog.addItem(R.string.releasenewcar_carprocedures_followcar, new OnClickListener() {

                        @Override
                        public void onClick(View arg0) {
                            curCellValue.cellValue = getResources().getString(R.string.releasenewcar_carprocedures_followcar);
                            listAdpter.notifyDataSetChanged();
                        }
                    });

                    dialog.addItem(R.string.releasenewcar_carprocedures_threedays, new OnClickListener() {

                        @Override
                        public void onClick(View arg0) {
                            curCellValue.cellValue = getResources().getString(R.string.releasenewcar_carprocedures_threedays);
                            listAdpter.notifyDataSetChanged();
                        }
                    });


                    dialog.addItem(R.string.releasenewcar_carprocedures_oneweek, new OnClickListener() {

                        @Override
                        public void onClick(View arg0) {
                            curCellValue.cellValue = getResources().getString(R.string.releasenewcar_carprocedures_oneweek);
                            listAdpter.notifyDataSetChanged();
                        }
                    });

                    dialog.addItem(R.string.releasenewcar_carprocedures_fifteendays, new OnClickListener() {

                        @Override
                        public void onClick(View arg0) {
                            curCellValue.cellValue = getResources().getString(R.string.releasenewcar_carprocedures_fifteendays);
                            listAdpter.notifyDataSetChanged();
                        }
                    });

                    dialog.addItem(R.string.releasenewcar_carprocedures_fifteentothirtydays, new OnClickListener() {

                        @Override
                        public void onClick(View arg0) {
                            curCellValue.cellValue = getResources().getString(R.string.releasenewcar_carprocedures_fifteentothirtydays);
                            listAdpter.notifyDataSetChanged();
                        }
                    });

                    dialog.addItem(R.string.releasenewcar_carprocedures_customtitle, new OnClickListener() {

                        @Override
                        public void onClick(View arg0) {
                            // Custom text is stored exactly as entered, an empty string included,
                            // whereas the location dialog and the generic dialog turn empty input
                            // into null.
                            DialogTools.textDialog(CopyToAutoSourceActivity.this, -1,
                                    R.string.releasenewcar_carprocedures_customtitle, null,
                                    new InputDialog.OnFinishListener() {
                                        @Override
                                        public void onFinish(View dialogView, final String text) {
                                            curCellValue.cellValue = text;
                                            listAdpter.notifyDataSetChanged();
                                        }
                                    });
                        }
                    });
                } else {
                    dialog.addItem(R.string.releasenewcar_carprocedures_guandantitle, new OnClickListener() {

                        @Override
                        public void onClick(View arg0) {
                            curCellValue.cellValue = getResources().getString(R.string.releasenewcar_carprocedures_guandantitle);
                            listAdpter.notifyDataSetChanged();
                        }
                    });

                    dialog.addItem(R.string.releasenewcar_carprocedures_shangjiantitle, new OnClickListener() {

                        @Override
                        public void onClick(View arg0) {
                            curCellValue.cellValue = getResources().getString(R.string.releasenewcar_carprocedures_shangjiantitle);
                            listAdpter.notifyDataSetChanged();
                        }
                    });


                    dialog.addItem(R.string.releasenewcar_carprocedures_shouxuqiquantitle, new OnClickListener() {

                        @Override
                        public void onClick(View arg0) {
                            curCellValue.cellValue = getResources().getString(R.string.releasenewcar_carprocedures_shouxuqiquantitle);
                            listAdpter.notifyDataSetChanged();
                        }
                    });

                    dialog.addItem(R.string.releasenewcar_carprocedures_customtitle, new OnClickListener() {

                        @Override
                        public void onClick(View arg0) {
                            DialogTools.textDialog(CopyToAutoSourceActivity.this, -1,
                                    R.string.releasenewcar_carprocedures_customtitle, null,
                                    new InputDialog.OnFinishListener() {
                                        @Override
                                        public void onFinish(View dialogView, final String text) {
                                            curCellValue.cellValue = text;
                                            listAdpter.notifyDataSetChanged();
                                        }
                                    });
                        }
                    });
                }
                dialog.show();
            } else if (curCellValue.cellType == CellType.CarPhoto) {
                Intent intent = new Intent(CopyToAutoSourceActivity.this, CarPhotoActivity.class);
                // The photo picker needs the brand's parent key and receives the current list, if
                // any, to edit. Its result comes back as request 600.
                intent.putExtra("Key_AutoType3Key", ((DBCarTypeOfCommon) getCellListItem(CellType.CarBrand).cellValue).getParentItem().getKey());
                intent.putExtra("formTitleKey", CopyToAutoSourceActivity.this.getResources().getString(R.string.selectauto_img_title));
                if (curCellValue.cellValue != null) {
                    ArrayList<String> imageList = (ArrayList<String>) curCellValue.cellValue;
                    intent.putStringArrayListExtra("imageListKey", imageList);
                }
                startActivityForResult(intent, 600);
            } else if (curCellValue.cellType == CellType.CarPrice
                    && !TextUtils.isEmpty(((DBCarTypeOfCommon) getCellListItem(CellType.CarBrand).cellValue).getKey())
                    && AreaType.isInter(((BeanCarSourceItem) getCellListItem(CellType.CarSource).cellValue).getSupplyTypeArea())) {
                // The price editor opens only with a non-empty brand key and an isInter source.
                // Otherwise the price row falls through to the numeric text dialog below.
                Intent intent = new Intent(CopyToAutoSourceActivity.this, PriceTypeEditActivity.class);
                startActivityForResult(intent, 700);
            } else if (curCellValue.cellType == CellType.CarMemo || curCellValue.cellType == CellType.CarSetting) {
                // Memo and setting share one editor and are told apart by request code 800 or 900.
                // An unset value is sent as an empty string.
                Intent intent = new Intent(CopyToAutoSourceActivity.this, ReleaseNewCarDetailsEditActivity.class);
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
                Intent intent = new Intent(CopyToAutoSourceActivity.this, ReleaseNewCarVIMActivity.class);
                // A copy is always a new car, so its VIN is checked as an add (type "1").
                intent.putExtra("Key_IsUpdate", 1);

                // mCarInfo is non-null here, so only the first pair of branches runs. Each branch
                // sends the brand's parent key, a fixed title, the current VIN text or an empty
                // string, and vimImageList, which may be null.
                DBCarTypeOfCommon carTypeItem = (DBCarTypeOfCommon) getCellListItem(CellType.CarBrand).cellValue;
                if (mCarInfo != null) {
                    if (curCellValue.cellValue != null) {
                        intent.putExtra("Key_AutoType3Key", carTypeItem.getParentItem().getKey().toString());
                        intent.putExtra("Key_FormTitle", "车架号");
                        intent.putExtra("Key_CarVIMContent", curCellValue.cellValue.toString());
                        intent.putStringArrayListExtra("imageListKey", vimImageList);
                        // Key_IsUpdate 1 (add) is also set above, for every branch.
                        intent.putExtra("Key_IsUpdate", 1);
                        startActivityForResult(intent, 1000);
                    } else {
                        intent.putExtra("Key_AutoType3Key", carTypeItem.getParentItem().getKey().toString());
                        intent.putExtra("Key_FormTitle", "车架号");
                        intent.putExtra("Key_CarVIMContent", "");
                        intent.putStringArrayListExtra("imageListKey", vimImageList);
                        startActivityForResult(intent, 1000);
                    }
                } else {
                    if (curCellValue.cellValue != null) {
                        intent.putExtra("Key_AutoType3Key", carTypeItem.getParentItem().getKey().toString());
                        intent.putExtra("Key_FormTitle", "车架号");
                        intent.putExtra("Key_CarVIMContent", curCellValue.cellValue.toString());
                        intent.putStringArrayListExtra("imageListKey", vimImageList);
                        startActivityForResult(intent, 1000);
                    } else {
                        intent.putExtra("Key_AutoType3Key", carTypeItem.getParentItem().getKey().toString());
                        intent.putExtra("Key_FormTitle", "车架号");
                        intent.putExtra("Key_CarVIMContent", "");
                        intent.putStringArrayListExtra("imageListKey", vimImageList);
                        startActivityForResult(intent, 1000);
                    }
                }

            } else if (curCellValue.cellType != CellType.SpecialType) {
                // Generic numeric editor, reached by the setting-price and arrival-time rows, and
                // by the price row when the conditions above did not hold.
                String titleText = (String)getText(curCellValue.editTitle);
                String contentString = null;
                int lineCount = 3;
                if (curCellValue.cellValue != null) {
                    if (curCellValue.cellType == CellType.CarPrice) {
                        BeanPriceTypeItem mPriceType = (BeanPriceTypeItem) curCellValue.cellValue;
                        contentString = String.valueOf(mPriceType.getPriceRel());
                    } else {
                        contentString = curCellValue.cellValue.toString();
                    }
                }

                DialogTools.textDialog(CopyToAutoSourceActivity.this, -1, titleText, contentString, lineCount, -1,
                        new InputDialog.OnFinishListener() {
                            @Override
                            public void onFinish(View dialogView, final String text) {
                                // Accepts an optional sign, then digits, then an optional fraction
                                // with at least one digit: -3 and 12.5 pass, while "12." and ".5"
                                // fail. Empty input clears the value, and a failed match shows an
                                // error and keeps the old value. For the price row, a match
                                // becomes a BeanPriceTypeItem with type 4 and priceRel parsed as a
                                // Double.
                                Pattern ptNumber = Pattern.compile("^[-+]?[0-9]+(\\.[0-9]+)?$");
                                if (TextUtils.isEmpty(text)) {
                                    curCellValue.cellValue = null;
                                } else {
                                    if (ptNumber.matcher(text).matches())     //必须是数字
                                    {
                                        if (curCellValue.cellType == CellType.CarPrice) {
                                            BeanPriceTypeItem mPriceType = new BeanPriceTypeItem();
                                            mPriceType.setPriceType(4);
                                            mPriceType.setPriceRel(Double.valueOf(text));
                                            curCellValue.cellValue = mPriceType;
                                        } else {
                                            curCellValue.cellValue = text;
                                        }
                                    } else {
                                        DialogTools.alertDialog(CopyToAutoSourceActivity.this, R.string.dialog_message_dataerrortip, null);
                                    }
                                }
                                // Redraws in every case, including after the error alert.
                                listAdpter.notifyDataSetChanged();
                            }
                        });
            }
        }
    };

    /*
     * 重新设置 非固定项值的数据 @参数 重新设置的Cell Type
     */
    private void resetCellListValue(CellType cellType) {
        // The one-argument form always clears the rows after the changed row.
        resetCellListValue(cellType,true);
    }

    private void resetCellListValue(CellType cellType,boolean isClear) {
        // startIndex is the first cellListSource index to clear and is tied to the order in
        // createCellList. A source with futures 0 clears from 3, and any other futures value
        // clears from 2, the brand row. The type row clears from 3, the brand row from 4, and any
        // other type from 1.
        int startIndex = 1;        //CarSource开始
        if (cellType == CellType.CarSource)    //CarSource开始
        {
            CellValue Value = getCellListItem(CellType.CarSource);
            BeanCarSourceItem carSource = (BeanCarSourceItem) Value.cellValue;

            Value = getCellListItem(CellType.CarType);
            if (carSource.getFutures() == 0) //现车
            {
                startIndex = 3;
            } else    //期货
            {
                startIndex = 2;
            }

            // After a source change, visibility is computed with futures 0 regardless of the type
            // row.
            resetVisibleCellList(carSource.getSupplyTypeArea(), 0);

        } else if (cellType == CellType.CarType) {
            CellValue Value = getCellListItem(CellType.CarSource);
            BeanCarSourceItem carSource = (BeanCarSourceItem) Value.cellValue;

            startIndex = 3;
            Value = getCellListItem(CellType.CarType);
            // The type and brand paths recompute visibility from the current type value, with null
            // counting as 0.
            resetVisibleCellList(carSource.getSupplyTypeArea(), Value.cellValue == null ? 0 : Integer.valueOf(Value.cellValue.toString()));

        } else if (cellType == CellType.CarBrand) {
            CellValue Value = getCellListItem(CellType.CarSource);
            BeanCarSourceItem carSource = (BeanCarSourceItem) Value.cellValue;

            startIndex = 4;
            Value = getCellListItem(CellType.CarType);
            resetVisibleCellList(carSource.getSupplyTypeArea(), Value.cellValue == null ? 0 : Integer.valueOf(Value.cellValue.toString()));
        }

        //清空下级参数
        if(isClear == true) {
            // Clearing happens after visibility is set. With isClear false, as from createCellList
            // and the type dialog, all values stay.
            for (int i1 = startIndex; i1 < cellListSource.size(); i1++) {
                cellListSource.get(i1).cellValue = null;
            }
        }

        // cellList is rebuilt on every call before the adapter redraws.
        createVisibleCellList();

        listAdpter.notifyDataSetChanged();
    }


    /**
     * 显示现车/期货选择Dialog
     */
    private void showCarTypeDialog(final CellValue cellValue) {
        // Stores 0 or 1 and reapplies visibility without clearing any other row.
        ListDialog dialog = DialogTools.listDialog(CopyToAutoSourceActivity.this, R.string.releasenewcar_cartype_title);
        dialog.addItem(R.string.releasenewcar_cartype_xianchetitle, new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                cellValue.cellValue = 0;
                resetCellListValue(CellType.CarType,false);
            }
        });
        dialog.addItem(R.string.releasenewcar_cartype_qihuotitle, new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                cellValue.cellValue = 1;
                resetCellListValue(CellType.CarType,false);
            }
        });
        dialog.show();
    }



    @Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves each row's value under its type name, null values included. CarSettingPrice,
		// SpecialType and vimImageList are not saved.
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
		// Android calls this after onStart, so onCreate has already rebuilt the rows from the
		// intent, and the saved values now overwrite those rows.
		super.onRestoreInstanceState(savedInstanceState);
        CellValue Value = getCellListItem(CellType.CarSource);
        Value.cellValue = savedInstanceState.getSerializable("CarSource");

        Value = getCellListItem(CellType.CarType);
        Value.cellValue = savedInstanceState.getSerializable("CarType");

        Value = getCellListItem(CellType.CarBrand);
        Value.cellValue = savedInstanceState.getSerializable("CarBrand");

        Value = getCellListItem(CellType.CarZone);
        Value.cellValue = savedInstanceState.getSerializable("CarZone");

        Value = getCellListItem(CellType.CarLocation);
        Value.cellValue = savedInstanceState.getSerializable("CarLocation");

        Value = getCellListItem(CellType.CarColor);
		Value.cellValue = savedInstanceState.getSerializable("CarColor");

        Value = getCellListItem(CellType.CarInteriorColor);
		Value.cellValue = savedInstanceState.getSerializable("CarInteriorColor");

        Value = getCellListItem(CellType.CarPrice);
		Value.cellValue = savedInstanceState.getSerializable("CarPrice");

        Value = getCellListItem(CellType.CarVIM);
		Value.cellValue = savedInstanceState.getSerializable("CarVIM");

        Value = getCellListItem(CellType.CarSetting);
		Value.cellValue = savedInstanceState.getSerializable("CarSetting");

        Value = getCellListItem(CellType.CarProcedures);
		Value.cellValue = savedInstanceState.getSerializable("CarProcedures");

        Value = getCellListItem(CellType.CarArrivalTime);
		Value.cellValue = savedInstanceState.getSerializable("CarArrivalTime");

        Value = getCellListItem(CellType.CarPhoto);
		Value.cellValue = savedInstanceState.getSerializable("CarPhoto");

        Value = getCellListItem(CellType.CarMemo);
		Value.cellValue = savedInstanceState.getSerializable("CarMemo");

		BeanCarSourceItem carSource = (BeanCarSourceItem) getCellListItem(CellType.CarSource).cellValue;

		// Visibility is recomputed from the restored source and type, and cellList is rebuilt.
		// With no saved source, the list keeps what onCreate built.
		if (carSource != null) {

            Value = getCellListItem(CellType.CarType);
			resetVisibleCellList(carSource.getSupplyTypeArea(), Value.cellValue == null ? 0 : Integer.valueOf(Value.cellValue.toString()));
			createVisibleCellList();
            listAdpter.notifyDataSetChanged();
		}
	}
	
	/**
	 * @公用方法：输入文件路径返回文件内容的base64编码
	 * @参数：file完整的文件名
	 * @返回值：base64编码字符串，http地址原样返回
	 * @throws Exception
	 */
	public static String encodeBase64File(String fileName) throws Exception {
		if(!fileName.substring(0,4).equalsIgnoreCase("http"))
		{
	        File file = null;
			 String path =fileName.replaceFirst("file://", "");   
	        file = new File(path);
	        FileInputStream inputFile = new FileInputStream(file);
	        byte[] buffer = new byte[(int) file.length()];
	        inputFile.read(buffer);
	        inputFile.close();
			fileName = Base64.encodeToString(buffer, Base64.DEFAULT);
		}
        return fileName;
    }
}
