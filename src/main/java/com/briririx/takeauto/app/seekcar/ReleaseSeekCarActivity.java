/*
 * Drives a list-based form for publishing a new car-seeking request or, when a BeanSeekCarItem
 * arrives in the intent, editing an existing one. Each row is a CellValue held in cellListSource
 * and mirrored into cellList, the list the adapter and click listener read by position. Taps open
 * picker activities or dialogs, and onActivityResult or dialog callbacks write the chosen value
 * back into the same CellValue object before refreshing the adapter. Save asks for confirmation,
 * then postFormData validates the rows and posts them as JSON. The HTTP listener hops to the UI
 * thread and calls refreshHttpData, which reports the outcome and returns RESULT_OK to the caller.
 */
package com.briririx.takeauto.app.seekcar;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Base64;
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
import cn.fendatra.midlibrary.widget.listview.PinnedSectionListView.PinnedSectionListAdapter;

import com.briririx.takeauto.R;
import com.briririx.takeauto.app.common.CarColorSelectedActivity;
import com.briririx.takeauto.app.common.CarTypeSelectedActivity;
import com.briririx.takeauto.app.common.CitySelectedActivity;
import com.briririx.takeauto.app.companystorage.AreaType;
import com.briririx.takeauto.app.companystorage.ReleaseNewCarDetailsEditActivity;
import com.briririx.takeauto.app.main.BaseFormActivity;
import com.briririx.takeauto.bean.BeanCityCodeItem;
import com.briririx.takeauto.bean.BeanSeekCarItem;
import com.briririx.takeauto.database.DBCarTypeOfCommon;
import com.briririx.takeauto.dialog.widget.InputDialog;
import com.briririx.takeauto.dialog.widget.ListDialog;
import com.briririx.takeauto.tools.Common;
import com.briririx.takeauto.tools.DialogTools;
import com.briririx.takeauto.tools.SelfPersonInfo;
import com.briririx.takeauto.tools.URLManager;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ReleaseSeekCarActivity extends BaseFormActivity {
    /**
     * Intent extra key for the item being edited; when present the form switches to update mode,
     * prefills every row from it and posts to the update URL with its key.
     */
    public final static String Key_SeekCarItem = "seekCarItemKey";

    private Context mContext;
    private LayoutInflater mInflater;
    private PinnedSectionListView listView;
    /**
     * One HTTP helper serves both insert and update; its IsLoading state keeps postFormData from
     * sending a second request while one is in flight, and its listener drives refreshHttpData.
     */
    private HttpJsonDomain details;

    /**
     * Null means create mode; non-null selects the update title, prefilled rows, update URL and
     * save-finished message.
     */
    private BeanSeekCarItem mSeekCar;
    /**
     * Rows actually shown, in display order; the adapter, the click listener and the validation
     * loop all index into this list.
     */
    private List<CellValue> cellList = new ArrayList<CellValue>();
    /**
     * Every row, visible or not; getCellListItem searches here, and because both lists hold the
     * same CellValue objects, a value written through a lookup is what the adapter draws.
     */
    private List<CellValue> cellListSource = new ArrayList<CellValue>();

    /**
     * Each type selects the picker in onItemClick, the layout and rendering in getView, and the
     * request fields in postFormData; createCellList creates no Group row, but every branch still
     * treats Group as a header without a value.
     */
    private enum CellType {
        CarBrand, CarColor, CarInteriorColor, CarZone, CarValidity, CarMemo, CarVisibleSelfInfo, Group
    }

    /**
     * One form row: cellValue is a DBCarTypeOfCommon for CarBrand, a BeanCityCodeItem for CarZone,
     * a String for the colours and memo, and an Integer for validity and the visibility switch
     * when set by this class.
     */
    private class CellValue implements Serializable {
        private static final long serialVersionUID = 1L;
        public CellType cellType;
        /**
         * String resource id shown as the row title and prefixed to the validation message; 0
         * renders an empty title.
         */
        public int cellTitle;
        public String editHint;
        /**
         * Request parameter name for the row value; CarBrand ignores it because postFormData posts
         * the brand under fixed names.
         */
        public String postKey;
        public int editTitle;
        /**
         * Only rows with this set are copied into cellList by createVisibleCellList.
         */
        public boolean isVisible = true;
        public Object cellValue;
        public int inputType = InputType.TYPE_CLASS_TEXT;
    }

    /**
     * Order matters here: the HTTP helper and the rows are built before the adapter is attached,
     * since getCount and getView read cellList as soon as the list binds.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_listviewactivity);
        mContext = this;
        mInflater = LayoutInflater.from(this);
        // With no such extra this is null, which puts the whole screen into create mode.
        mSeekCar = (BeanSeekCarItem) getIntent().getSerializableExtra(Key_SeekCarItem);
        if (mSeekCar == null) {
            setFormTitle(R.string.seekcar_release_formtitle);
        } else {
            setFormTitle(R.string.seekcar_update_formtitle);
        }
        setLeftButtonVisible(View.VISIBLE);
        setLeftButtonOnDefaultClickListen();
        setLeftButtonOnClickListen(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setRightButtonVisible(View.VISIBLE);
        setRightButtonText(R.string.carmanager_release_savetitle);
        // Save only shows a confirmation dialog; postFormData runs from its positive button, so
        // nothing is validated or sent until the user confirms.
        setRightButtonOnClickListen(new OnClickListener() {

            @Override
            public void onClick(View view) {
                DialogTools.alertDialog(mContext, R.string.alert_publish, new OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                ReleaseSeekCarActivity.this.postFormData();
                            }
                        }, null);
            }

        });
        // The isOk flag is not read here; refreshHttpData is posted through runOnUiThread so it
        // can touch views, and the response status is checked there instead.
        details = new HttpJsonDomain(this, new HttpJsonDomainListener() {
            @Override
            public void onFinish(boolean isOk, HttpJsonDomain domain) {
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        refreshHttpData();
                    }
                };
                ReleaseSeekCarActivity.this.runOnUiThread(runnable);
            }

            @Override
            public void onProgress(long current, long count) {
            }
        });

        // Must run before setAdapter so cellList is already populated when the list first asks for
        // its count.
        createCellList();
        listView = (PinnedSectionListView) findViewById(R.id.listView);
        listView.setCacheColorHint(Color.TRANSPARENT);
        listView.setCacheColorHint(Color.TRANSPARENT);
        listView.setDivider(new ColorDrawable(getResources().getColor(R.color.listviewdividercolor)));
        listView.setDividerHeight(1);
        listView.setSelector(R.drawable.selector_listview_style);
        // Both the click listener and the adapter are field initializers, so they already exist
        // when onCreate wires them up.
        listView.setOnItemClickListener(listItemClick);
        listView.setAdapter(listAdpter);
    }

    /**
     * Runs two passes over cellList: first the validation loop, which stops at the first
     * incomplete row, then the build of the request. For example, in create mode with nothing
     * picked, CarBrand is the first row and holds null, so the alert reads the brand title plus
     * the empty-field tip and nothing is sent.
     */
    private void postFormData() {
        // 校验是否已经填写数据
        for (int i = 0; i < cellList.size(); i++) {
            // A cell fails when it is neither Group, CarMemo nor CarZone and still holds null, or
            // when it is not CarMemo and holds an empty String. So memo and zone may be left
            // unset, and an empty remark string does not block saving.
            if (((cellList.get(i).cellType != CellType.Group && cellList.get(i).cellType != CellType.CarMemo && cellList.get(i).cellType != CellType.CarZone) && cellList.get(i).cellValue == null)
                    || (cellList.get(i).cellType != CellType.CarMemo && cellList.get(i).cellValue instanceof String && TextUtils.isEmpty(cellList.get(i).cellValue.toString()))) {
                // The message is the row title followed by a fixed suffix; since the loop returns
                // at the first failure, rows are reported one at a time in display order.
                DialogTools.alertDialog(this, getResources().getString(cellList.get(i).cellTitle) + getResources().getString(R.string.releasenewcar_info_isempty_tip));
                return;
            }
        }

        // While a request is still loading, a second Save passes validation but sends nothing and
        // shows no message.
        if (!details.IsLoading()) {
            // The progress indicator opened here is closed in refreshHttpData when the response
            // arrives.
            ProgressShow(R.string.baseform_progress_waittip);
            RequestParams params = URLManager.getDefaultParams();
            params.setUseJsonStreamer(true);
            for (int i = 0; i < cellList.size(); i++) {
                // Rows still holding null, such as an unset zone or memo, are left out of the
                // request entirely rather than sent empty.
                if (cellList.get(i).cellType != CellType.Group && cellList.get(i).cellValue != null) {
                    // The zone is posted under its postKey as the key derived from the city bean
                    // by Common.getKeyOfBeanCityCodeItem, not as its display name.
                    if (cellList.get(i).cellType == CellType.CarZone) {
                        BeanCityCodeItem cityItem = (BeanCityCodeItem) cellList.get(i).cellValue;
                        params.put(cellList.get(i).postKey, Common.getKeyOfBeanCityCodeItem(cityItem));
                    } else if (cellList.get(i).cellType == CellType.CarBrand) {
                        DBCarTypeOfCommon carType = (DBCarTypeOfCommon) cellList.get(i).cellValue;
                        params.put("autoType", carType.getCnName());
                        params.put("autoType3Key", carType.getParentItem().getKey());
                        params.put("autoType2Key", carType.getParentItem().getParentItem().getKey());
                        params.put("autoType1Key", carType.getParentItem().getParentItem().getParentItem().getKey());

                        params.put("areaType", carType.getSupplyTypeArea());
                        // The reference price is added only when AreaType.isInter accepts the
                        // brand's area type; otherwise no price field is sent.
                        if (AreaType.isInter(carType.getSupplyTypeArea())) {
                            params.put("priceReference", carType.getPrice());
                        }
                    } else {
                        // Remaining rows are sent as text: validity 7 becomes "7", and colours and
                        // the memo go as their strings.
                        params.put(cellList.get(i).postKey, cellList.get(i).cellValue.toString());
                    }
                }
            }
            // Every request also carries the current user's key and company key from
            // SelfPersonInfo.
            params.put("userKey", SelfPersonInfo.PersonUserEO().getKey());
            params.put("companyKey", SelfPersonInfo.PersonUserEO().getCompanyKey());
            if (mSeekCar == null) {
                details.postJson(URLManager.getURL(URLManager.URL_InsertAutoDemand), params);
            } else {
                // Update mode adds the edited item's key so the update URL knows which record to
                // change.
                params.put("key", mSeekCar.getKey());
                details.postJson(URLManager.getURL(URLManager.URL_UpdateAutoDemand), params);
            }
        }
    }

    /**
     * Always hides the progress shown by postFormData; when checkHttpResponseStatus rejects the
     * response, the form stays open with its values so Save can be tried again.
     */
    @Override
    protected void refreshHttpData() {
        ProgressHide();
        if (checkHttpResponseStatus(details)) {
            // The success message depends on the mode: a publish message for a new request, a
            // save-finished message for an edit.
            int msg = (mSeekCar == null ? R.string.releasenewcar_release_success_message
                    : R.string.dialog_info_savefinish);
            DialogTools.alertDialog(this, msg, new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // This intent is only the result data handed to setResult; the activity then
                    // finishes instead of starting SeekCarActivity.
                    Intent intent = new Intent(ReleaseSeekCarActivity.this, SeekCarActivity.class);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }
            });
        }
    }

    /**
     * Builds the rows in a fixed order, brand, exterior colour, interior colour, zone, validity,
     * memo, visibility, which is both the display order and the order validation reports missing
     * fields in. In update mode each row is prefilled from mSeekCar.
     */
    private void createCellList() {
        // Replaces the list outright, so calling this again discards any values the user has
        // picked.
        cellListSource = new ArrayList<ReleaseSeekCarActivity.CellValue>();
        CellValue cellValue = new CellValue();
        cellValue.cellType = CellType.CarBrand;
        cellValue.cellTitle = R.string.seekcar_cartype_title;
        cellValue.postKey = "autoType";
        cellValue.isVisible = true;
        cellListSource.add(cellValue);
        if (mSeekCar != null) {
            // Rebuilds the brand tree from the saved item's flat fields as type, parent (type3),
            // grandparent (type2) and great-grandparent (type1), the same chain postFormData walks
            // to post the three keys.
            DBCarTypeOfCommon carType = new DBCarTypeOfCommon();
            carType.setCnName(mSeekCar.getAutoType());
            carType.setSupplyTypeArea(mSeekCar.getSupplyTypeArea());

            DBCarTypeOfCommon carTypeParent = new DBCarTypeOfCommon();
            carTypeParent.setKey(mSeekCar.getAutoType3Key());
            carTypeParent.setCnName(mSeekCar.getAutoType3Show());
            carType.setParentItem(carTypeParent);

            DBCarTypeOfCommon carTypeParent1 = new DBCarTypeOfCommon();
            carTypeParent1.setKey(mSeekCar.getAutoType2Key());
            carTypeParent1.setCnName(mSeekCar.getAutoType2Show());
            carType.getParentItem().setParentItem(carTypeParent1);

            DBCarTypeOfCommon carTypeParent2 = new DBCarTypeOfCommon();
            carTypeParent2.setKey(mSeekCar.getAutoType1Key());
            carTypeParent2.setCnName(mSeekCar.getAutoType1Show());
            carType.getParentItem().getParentItem().setParentItem(carTypeParent2);

            carType.setAreaTypeShow(mSeekCar.getSupplyTypeShow());
            cellValue.cellValue = carType;
        }

        cellValue = new CellValue();
        cellValue.cellType = CellType.CarColor;
        cellValue.cellTitle = R.string.seekcar_caroutcolor_title;
        cellValue.postKey = "color1";
        cellValue.isVisible = true;
        cellListSource.add(cellValue);
        // Empty saved strings leave the row null, so validation still flags the colour as missing.
        if (mSeekCar != null && !TextUtils.isEmpty(mSeekCar.getColor1())) {
            cellValue.cellValue = mSeekCar.getColor1();
        }

        cellValue = new CellValue();
        cellValue.cellType = CellType.CarInteriorColor;
        cellValue.cellTitle = R.string.seekcar_carinteriorcolor_title;
        cellValue.postKey = "color2";
        cellValue.isVisible = true;
        cellListSource.add(cellValue);
        if (mSeekCar != null && !TextUtils.isEmpty(mSeekCar.getColor2())) {
            cellValue.cellValue = mSeekCar.getColor2();
        }

        cellValue = new CellValue();
        cellValue.cellType = CellType.CarZone;
        cellValue.cellTitle = R.string.seekcar_carzone_title;
        cellValue.postKey = "zoneKey";
        cellValue.isVisible = true;
        cellListSource.add(cellValue);
        if (mSeekCar != null && !TextUtils.isEmpty(mSeekCar.getZoneKey())) {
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
        // Create mode defaults to 7; a saved count replaces it only when above zero, so a saved 0
        // keeps 7.
        cellValue.cellValue = 7;
        cellValue.isVisible = true;
        cellListSource.add(cellValue);
        if (mSeekCar != null && mSeekCar.getValidCount() > 0) {
            cellValue.cellValue = mSeekCar.getValidCount();
        }

        cellValue = new CellValue();
        cellValue.cellType = CellType.CarMemo;
        cellValue.cellTitle = R.string.seekcar_carmemo_title;
        cellValue.postKey = "remark";
        cellValue.isVisible = true;
        cellValue.editTitle = R.string.releasenewcar_carmemo_edittitle;
        cellValue.editHint = getResources().getString(R.string.seekcar_carmemo_tiptitle);
        cellValue.inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE;
        // The memo is copied even when empty or null, which validation allows for this row.
        if (mSeekCar != null) {
            cellValue.cellValue = mSeekCar.getRemark();
        }
        cellListSource.add(cellValue);

        cellValue = new CellValue();
        cellValue.cellType = CellType.CarVisibleSelfInfo;
        cellValue.cellTitle = R.string.seekcar_carvisibleselfinfo_title;
        cellValue.postKey = "publicPersonal";
        cellValue.isVisible = true;
        // Defaults to 1, which getView draws as a checked switch; update mode overwrites it with
        // the saved value.
        cellValue.cellValue = 1;
        cellListSource.add(cellValue);
        if (mSeekCar != null) {
            cellValue.cellValue = mSeekCar.getPublicPersonal();
        }

        // Derives the visible list from the rows just built; without this call cellList stays
        // empty and the form shows nothing.
        createVisibleCellList();
    }

    /**
     * Clears and refills cellList with the visible rows in source order; every row built by
     * createCellList is visible, so both lists end up holding the same rows.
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
     * Returns the first row of that type in cellListSource, hidden rows included, or null when no
     * row has it; the callers here dereference the result directly and rely on createCellList
     * having added every type they ask for.
     */
    private CellValue getCellListItem(CellType cellType) {
        for (int i = 0; i < cellListSource.size(); i++) {
            if (cellListSource.get(i).cellType == cellType) {
                return cellListSource.get(i);
            }
        }
        return null;
    }

    private AdapterView.OnItemClickListener listItemClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapter, View v, int position, long id) {
            // Position indexes cellList directly, the same list the adapter counts, so row and
            // value stay aligned.
            final CellValue curCellValue = cellList.get(position);
            if (curCellValue.cellType != CellType.Group) {
                if (curCellValue.cellType == CellType.CarBrand) {
                    Intent intent = new Intent(ReleaseSeekCarActivity.this, CarTypeSelectedActivity.class);
                    intent.putExtra("selectDeepKey", 2);
                    intent.putExtra("selectType", 2);
                    // Request codes 200, 300, 400, 500 and 800 pair with the branches in
                    // onActivityResult; changing one here means changing it there too.
                    startActivityForResult(intent, 200);
                } else if (curCellValue.cellType == CellType.CarColor) {
                    CellValue cellBrand = getCellListItem(CellType.CarBrand);
                    // Colour pickers need the chosen brand's name and parent key, so with no brand
                    // an alert is shown and no picker opens.
                    if (cellBrand.cellValue == null) {
                        DialogTools.alertDialog(ReleaseSeekCarActivity.this,
                                R.string.releasenewcar_carbrand_unselectedtip);
                    } else {
                        // CarColor
                        DBCarTypeOfCommon carType = (DBCarTypeOfCommon) cellBrand.cellValue;
                        Intent intent = new Intent(ReleaseSeekCarActivity.this, CarColorSelectedActivity.class);
                        intent.putExtra("key_autoType", carType.getCnName());
                        // The exterior and interior colour requests differ only in key_type
                        // (1 here, 0 there) and in the request code.
                        intent.putExtra("key_type", 1);
                        intent.putExtra("key_autoTyppe3key", carType.getParentItem().getKey());
                        intent.putExtra("key_isFromSeekCar", true);
                        startActivityForResult(intent, 300);
                    }
                } else if (curCellValue.cellType == CellType.CarInteriorColor) {
                    CellValue cellBrand = getCellListItem(CellType.CarBrand);
                    if (cellBrand.cellValue == null) {
                        DialogTools.alertDialog(ReleaseSeekCarActivity.this,
                                R.string.releasenewcar_carbrand_unselectedtip);
                    } else {
                        // CarInteriorColor
                        DBCarTypeOfCommon carType = (DBCarTypeOfCommon) cellBrand.cellValue;
                        Intent intent = new Intent(ReleaseSeekCarActivity.this, CarColorSelectedActivity.class);
                        intent.putExtra("key_autoType", carType.getCnName());
                        intent.putExtra("key_type", 0);
                        intent.putExtra("key_autoTyppe3key", carType.getParentItem().getKey());
                        intent.putExtra("key_isFromSeekCar", true);
                        startActivityForResult(intent, 400);
                    }
                } else if (curCellValue.cellType == CellType.CarZone) {
                    // CarZone
                    Intent intent = new Intent(ReleaseSeekCarActivity.this, CitySelectedActivity.class);
                    intent.putExtra("fromSeekCar", true);
                    startActivityForResult(intent, 500);
                } else if (curCellValue.cellType == CellType.CarValidity) {
                    // CarValidity
                    ListDialog builder = DialogTools.listDialog(ReleaseSeekCarActivity.this,
                            R.string.seekcar_carvalidity_edittitle);
                    builder.addItem(R.string.seekcar_carvalidity_onedaytitle, new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            curCellValue.cellValue = 1;
                            listAdpter.notifyDataSetChanged();
                        }
                    });
                    builder.addItem(R.string.seekcar_carvalidity_threedaytitle, new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            curCellValue.cellValue = 3;
                            listAdpter.notifyDataSetChanged();
                        }
                    });
                    builder.addItem(R.string.seekcar_carvalidity_sevendaytitle, new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            curCellValue.cellValue = 7;
                            listAdpter.notifyDataSetChanged();
                        }
                    });
                    builder.show();
                } else if (curCellValue.cellType == CellType.CarVisibleSelfInfo) {
                    // CarVisibleSelfInfo
                    if (Integer.valueOf(curCellValue.cellValue.toString()).intValue() == 0) {
                        curCellValue.cellValue = 1;
                    } else {
                        curCellValue.cellValue = 0;
                    }
                    listAdpter.notifyDataSetChanged();
                } else if (curCellValue.cellType == CellType.CarMemo) {
                    // CarMemo
                    Intent intent = new Intent(ReleaseSeekCarActivity.this, ReleaseNewCarDetailsEditActivity.class);
                    // The editor gets a fixed title string here rather than a string resource.
                    intent.putExtra("formTitle", "备注");
                    // The current memo text, saved or edited, is passed to the editor when there
                    // is one.
                    if (curCellValue.cellValue != null) {
                        intent.putExtra("carMemoContent", curCellValue.cellValue.toString());
                    }

                    startActivityForResult(intent, 800);
                } else {
                    // Fallback for other row types: opens a text dialog seeded with the current
                    // value, and an empty answer is stored as null so validation treats the field
                    // as unfilled.
                    String defStr = null;
                    if (curCellValue.cellValue != null) {
                        defStr = curCellValue.cellValue.toString();
                    }

                    DialogTools.textDialog(ReleaseSeekCarActivity.this, curCellValue.editTitle, curCellValue.editHint,
                            defStr, 3, -1, new InputDialog.OnFinishListener() {
                                @Override
                                public void onFinish(View view, String text) {
                                    if (TextUtils.isEmpty(text)) {
                                        curCellValue.cellValue = null;
                                    } else {
                                        curCellValue.cellValue = text;
                                    }
                                    listAdpter.notifyDataSetChanged();
                                }
                            });
                }
            }
        }
    };

    /**
     * getItem and getItemId return placeholders; the click listener and getView read cellList by
     * position instead.
     */
    private PinnedSectionListAdapter listAdpter = new PinnedSectionListAdapter() {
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
        public int getViewTypeCount() {
            // Four layouts are used, and getItemViewType maps rows onto them: CarMemo gives 3,
            // CarVisibleSelfInfo gives 2, Group gives 1 and everything else 0. The count must stay
            // above the largest type so recycled views always match their layout.
            return 4;
        }

        @Override
        public int getItemViewType(int position) {
            return (!(cellList.get(position).cellType == CellType.CarMemo) ? (!(cellList
                    .get(position).cellType == CellType.CarVisibleSelfInfo) ? (cellList
                    .get(position).cellType == CellType.Group ? 1 : 0) : 2) : 3);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final CellValue cellValue = cellList.get(position);
            // A layout is inflated only when there is no recycled view; a recycled view already
            // has the layout for this row's view type, so only its contents are refreshed below.
            if (convertView == null) {
                if (cellList.get(position).cellType == CellType.CarMemo) {
                    convertView = mInflater.inflate(R.layout.layout_cell_titledetail, null);
                } else {
                    if (cellValue.cellType == CellType.CarVisibleSelfInfo) {
                        convertView = mInflater.inflate(R.layout.layout_cell_titleswitch, null);
                        SwitchButton sb = (SwitchButton) convertView.findViewById(R.id.switchButton);
                        // The listener is attached once, when the switch layout is inflated, and
                        // writes 1 or 0 straight into that row's value; createCellList builds a
                        // single visibility row, so a recycled switch view still belongs to it.
                        sb.setOnCheckedChangeListener(new OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                if (isChecked) {
                                    cellValue.cellValue = 1;
                                } else {
                                    cellValue.cellValue = 0;
                                }
                            }
                        });

                    } else {
                        if (cellValue.cellType == CellType.Group) {
                            convertView = mInflater.inflate(R.layout.layout_cell_group, null);
                        } else {
                            convertView = mInflater.inflate(R.layout.layout_cell_titlevalue, null);
                        }
                    }
                }
            }
            // Every one of the four layouts must contain a textViewTitle, because it is looked up
            // for all rows.
            TextView textViewTitle = (TextView) convertView.findViewById(R.id.textViewTitle);
            if (cellValue.cellTitle == 0) {
                textViewTitle.setText("");
            } else {
                textViewTitle.setText(cellValue.cellTitle);
            }
            if (cellValue.cellType != CellType.Group) {
                if (cellList.get(position).cellType == CellType.CarMemo) {
                    TextView textViewDetails = (TextView) convertView.findViewById(R.id.textViewDetails);
                    // An empty memo shows the hint text instead; after an edit the hint is set to
                    // the memo itself, so clearing the memo later still shows the last text.
                    if (cellValue.cellValue == null) {
                        if (cellValue.editHint == null) {
                            textViewDetails.setText("");
                        } else {
                            textViewDetails.setText(cellValue.editHint);
                        }
                    } else {
                        textViewDetails.setText(cellValue.cellValue.toString());
                    }
                } else if (cellValue.cellType == CellType.CarVisibleSelfInfo) {
                    SwitchButton switchButton = (SwitchButton) convertView.findViewById(R.id.switchButton);
                    if (cellValue.cellValue == null) {
                        switchButton.setChecked(false);
                    } else {
                        if (Integer.valueOf(cellValue.cellValue.toString()) == 0) {
                            switchButton.setChecked(false);
                        } else {
                            switchButton.setChecked(true);
                        }
                    }
                } else {
                    TextView textViewDetails = (TextView) convertView.findViewById(R.id.textViewDetails);
                    TextView textViewState = (TextView) convertView.findViewById(R.id.textViewState);
                    // Value rows hide the state label and image that the shared layout contains.
                    textViewState.setVisibility(View.GONE);
                    ImageView imageView = (ImageView) convertView.findViewById(R.id.imageView);
                    imageView.setVisibility(View.GONE);

                    if (cellValue.cellType == CellType.CarBrand) {
                        if (cellValue.cellValue == null) {
                            textViewDetails.setText("");
                        } else {
                            DBCarTypeOfCommon eo = (DBCarTypeOfCommon) cellValue.cellValue;
                            // Shown as the brand name, a slash, then the label AreaType derives
                            // from the brand's area type.
                            String brand = eo.getCnName()
                                    + "/"
                                    + AreaType.getAreaTypeShowFromAreaType(eo.getAreaType());
                            textViewDetails.setText(brand);
                        }
                    } else if (cellValue.cellType == CellType.CarZone) {
                        if (cellValue.cellValue == null) {
                            textViewDetails.setText("");
                        } else {
                            textViewDetails.setText(((BeanCityCodeItem) cellValue.cellValue).getCnName());
                        }
                    } else if (cellValue.cellType == CellType.CarValidity) {
                        if (cellValue.cellValue == null) {
                            textViewDetails.setText("");
                        } else {
                            // Only 1 and 3 have their own labels; any other number, including the
                            // default 7, shows the seven-day label.
                            if (Integer.valueOf(cellValue.cellValue.toString()) == 1) {
                                textViewDetails.setText(R.string.seekcar_carvalidity_onedaytitle);
                            } else if (Integer.valueOf(cellValue.cellValue.toString()) == 3) {
                                textViewDetails.setText(R.string.seekcar_carvalidity_threedaytitle);
                            } else {
                                textViewDetails.setText(R.string.seekcar_carvalidity_sevendaytitle);
                            }
                        }
                    } else {
                        if (cellValue.cellValue == null) {
                            textViewDetails.setText("");
                        } else {
                            textViewDetails.setText(cellValue.cellValue.toString());
                        }
                    }
                }
            }
            return convertView;
        }
    };

    /**
     * Each branch acts only on RESULT_OK, so cancelling a picker keeps the row's previous value;
     * on success the returned data is read without a null check.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 200) {
            if (resultCode == Activity.RESULT_OK) {
                CellValue cellValue = getCellListItem(CellType.CarBrand);
                // Choosing a new brand replaces only the brand row; colours already picked for the
                // previous brand stay as they were.
                DBCarTypeOfCommon carType = (DBCarTypeOfCommon) data.getExtras().getSerializable("resultKey");
                cellValue.cellValue = carType;
                listAdpter.notifyDataSetChanged();

            }
        } else if (requestCode == 300) {
            // CarColor
            if (resultCode == Activity.RESULT_OK) {
                CellValue cellValue = getCellListItem(CellType.CarColor);
                cellValue.cellValue = data.getStringExtra("resultKey");
                listAdpter.notifyDataSetChanged();

            }
        } else if (requestCode == 400) {
            // CarInteriorColor
            if (resultCode == Activity.RESULT_OK) {
                CellValue cellValue = getCellListItem(CellType.CarInteriorColor);
                cellValue.cellValue = data.getStringExtra("resultKey");
                listAdpter.notifyDataSetChanged();

            }
        } else if (requestCode == 500) {
            // CarZone
            if (resultCode == Activity.RESULT_OK) {
                CellValue cellValue = getCellListItem(CellType.CarZone);
                // The zone arrives as a Serializable and is later cast to BeanCityCodeItem by
                // postFormData and getView.
                cellValue.cellValue = data.getSerializableExtra("resultKey");
                listAdpter.notifyDataSetChanged();

            }
        } else if (requestCode == 800) {
            // CarMemo
            if (resultCode == Activity.RESULT_OK) {
                CellValue cellValue = getCellListItem(CellType.CarMemo);
                cellValue.cellValue = data.getStringExtra("carMemoContent");
                // The memo result is stored as both the value and the hint.
                cellValue.editHint = data.getStringExtra("carMemoContent");
                listAdpter.notifyDataSetChanged();

            }
        }
    }

    /**
     * Saves each row's value under its type name so picks survive recreation; values are cast to
     * Serializable and may be null.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("CarBrand", (Serializable) getCellListItem(CellType.CarBrand).cellValue);
        outState.putSerializable("CarZone", (Serializable) getCellListItem(CellType.CarZone).cellValue);
        outState.putSerializable("CarColor", (Serializable) getCellListItem(CellType.CarColor).cellValue);
        outState.putSerializable("CarInteriorColor",
                (Serializable) getCellListItem(CellType.CarInteriorColor).cellValue);
        outState.putSerializable("CarValidity", (Serializable) getCellListItem(CellType.CarValidity).cellValue);
        outState.putSerializable("CarVisibleSelfInfo",
                (Serializable) getCellListItem(CellType.CarVisibleSelfInfo).cellValue);
        outState.putSerializable("CarMemo", (Serializable) getCellListItem(CellType.CarMemo).cellValue);
    }

    /**
     * Runs after onCreate has rebuilt the rows, so saved values, nulls included, overwrite
     * whatever createCellList prefilled; the keys must match those in onSaveInstanceState.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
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

    public static String encodeBase64File(String path) throws Exception {
        if (path.substring(0, 4).equalsIgnoreCase("http")) {
        } else {
            String pathFile = path.replaceFirst("file://", "");
            File file = new File(pathFile);
            FileInputStream inputFile = new FileInputStream(file);
            byte[] buffer = new byte[(int) file.length()];
            inputFile.read(buffer);
            inputFile.close();
            path = Base64.encodeToString(buffer, Base64.DEFAULT);
        }
        return path;
    }
}
