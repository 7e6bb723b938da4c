/*
 * Shows a pinned-section list of car types fetched from the server for one level of a hierarchy
 * and returns the picked item to its caller. Each tap on a level before the last starts another
 * instance of this activity with the tapped item as its parent. Every instance passes a RESULT_OK
 * from its child up and finishes, so a pick at the deepest level unwinds the whole chain back to
 * the first caller. The HTTP callback hands refreshHttpData to the UI thread, which rebuilds
 * rowListSource with header rows and then filters it into rowList for the adapter. A row named
 * with the custom-title string opens an edit dialog, so the user can type a name instead of
 * picking one.
 */
package com.briririx.takeauto.CarManager;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.fendatra.midlibrary.http.HttpJsonDomain;
import cn.fendatra.midlibrary.http.HttpJsonDomainListener;
import cn.fendatra.midlibrary.widget.controls.JYHButton;
import cn.fendatra.midlibrary.widget.customdialog.CustomEditDialog;
import cn.fendatra.midlibrary.widget.customdialog.CustomEditListener;
import cn.fendatra.midlibrary.widget.listview.PinnedSectionListView;

import com.briririx.takeauto.Common.BaseFormActivity;
import com.briririx.takeauto.Common.URLManager;
import com.briririx.takeauto.R;
import com.briririx.takeauto.database.model.DBCarTypeOfCommon;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class CarTypeSelectedActivity extends BaseFormActivity {
    /**
     * Cell types stored on each row; they are also the adapter's view types, so they must stay
     * within 0 to getViewTypeCount() - 1.
     */
    public static final int Type_Item = 0;
    public static final int Type_Section = 1;

    /**
     * When passed as Key_SelectType, the last level groups rows by area type and adds a
     * custom-entry row after each group instead of one at the end.
     */
    public static final int SelectType_ReleaseSeekCar = 2;//需要做特殊处理，比如可以进行追加

    /**
     * Intent extra keys shared by the launching screen, the child instances started from
     * onItemClick and the returned result.
     */
    public static final String Key_MainKey = "mainKey";
    public static final String Key_FormTitle = "formTitle";
    public static final String Key_ResultKey = "resultKey";
    public static final String Key_SelectDeep = "selectDeepKey";
    public static final String Key_SelectType = "selectType";
    public static final String Key_AreaType = "areaType";

    private Context mContext;

    private LayoutInflater mInflater;

    /**
     * When the search text is empty, rowList is the very same object as rowListSource, not a copy.
     */
    private List<DBCarTypeOfCommon> rowList;//根据条件过滤处理后的列表
    private List<DBCarTypeOfCommon> rowListSource;//列表原始数据

    private PinnedSectionListView listView;
    private JYHButton buttonSearch;
    private TextView textSearch;
    private HttpJsonDomain details;

    /**
     * Item the user tapped at the previous level; null at the top level, where level 1 is
     * requested.
     */
    private DBCarTypeOfCommon mParentItem;
    /**
     * Defaults to 1; above 1, a level-1 parent asks the server for deeper data, and rows are
     * flagged as groups instead of getting letter headers.
     */
    private int mSelectDeep;
    /**
     * -1 when the extra is absent, in which case no areaType parameter is sent.
     */
    private int mAreaType;

    private int mSelectType;


    /**
     * Every row of the last load keyed by its key, filled only when mSelectDeep > 1; onItemClick
     * uses it to find a tapped row's group through the row's mainKey.
     */
    private HashMap<String, DBCarTypeOfCommon> mGroupList = new HashMap<String, DBCarTypeOfCommon>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.layout_pulllistviewactivity);
        setInitPullHeaderView();

        if (getIntent().getExtras().containsKey(Key_MainKey))
            mParentItem = (DBCarTypeOfCommon) getIntent().getSerializableExtra(Key_MainKey);
        else mParentItem = null;

        mAreaType=getIntent().getIntExtra(Key_AreaType,-1);
        mSelectDeep = getIntent().getIntExtra(Key_SelectDeep, 1);
        mSelectType=getIntent().getIntExtra(Key_SelectType,1);

        if (getIntent().getExtras().containsKey(Key_FormTitle))
            setFormTitle(getIntent().getExtras().getString(Key_FormTitle));
        else setFormTitle(getResources().getString(R.string.carmanager_cartype_formtitle));

        mInflater = LayoutInflater.from(this);
        mContext = this;

        setLeftButtonVisible(View.VISIBLE);
        setLeftButtonOnDefaultClickListen();

        setRightButtonVisible(View.INVISIBLE);

        // 请求并刷新车型列表
        details = new HttpJsonDomain(this, new HttpJsonDomainListener() {
            @Override
            public void onProgress(long bytesWritten, long totalSize) {
            }

            @Override
            public void onFinish(boolean status, HttpJsonDomain httpOperation) {

                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        refreshHttpData();
                    }
                };

                // refreshHttpData changes the list the adapter reads, so the callback posts it to
                // the UI thread.
                runOnUiThread(runnable);
            }
        });

        LinearLayout layoutSearch = (LinearLayout) findViewById(R.id.layoutSearch);
        listView = (PinnedSectionListView) findViewById(R.id.listView);
        textSearch = (TextView) findViewById(R.id.txtSearchText);
        buttonSearch = (JYHButton) findViewById(R.id.btnSearch);

        buttonSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Filters the rows already loaded; no request is made.
                createRowListData(textSearch.getText().toString());
            }
        });

        // Starts empty so the adapter has a list to count before the first load.
        rowList = new ArrayList<DBCarTypeOfCommon>();

        listView.setBackgroundColor(getResources().getColor(R.color.white));
        listView.setCacheColorHint(0);

        listView.setDivider(new ColorDrawable(getResources().getColor(R.color.listviewdividercolor)));
        listView.setDividerHeight(1);

        listView.setSelector(R.drawable.selector_listview_style);
        listView.setAdapter(listAdpter);
        listView.setOnItemClickListener(listItemClick);

        //开启下拉
        setInitPullOfListView(listView);

        // Posting defers the refresh until after onCreate has finished setting up the views.
        pullFrame.post(new Runnable() {
            @Override
            public void run() {
                pullFrame.autoRefresh();
            }
        });
    }

    private AdapterView.OnItemClickListener listItemClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The position maps straight into rowList, the same list the adapter counts.
            final DBCarTypeOfCommon codeItem = rowList.get(position);
            // The custom-entry row is recognised only by its name matching the custom-title
            // string, ignoring case.
            if (codeItem.getCnName().equalsIgnoreCase(getResources().getString(R.string.carmanager_cartype_customtitle))) {
                CustomEditDialog.Builder  builder=new CustomEditDialog.Builder(CarTypeSelectedActivity.this);
                // Prefills the dialog with the parent's name.
                if (mParentItem != null) builder.setEditText(mParentItem.getCnName());
                builder.setTitle(R.string.carmanager_cartype_customtitle);
                builder.setEditTipText(R.string.carmanager_cartype_dialog_tip);
                builder.setMaxSize(20);
                builder.setPositiveButton(R.string.dialog_button_cancel,null);
                // The button labelled OK is the one registered through setNegativeButton; the
                // cancel-labelled positive button has no listener.
                builder.setNegativeButton(R.string.dialog_button_ok, new CustomEditListener() {
                    @Override
                    public void onClick(Dialog dialog, int which, String strResultText) {
                        // An empty entry returns nothing; otherwise the typed text replaces the
                        // row's name and the row goes back with the current parent attached.
                        if (!TextUtils.isEmpty(strResultText)) {
                            codeItem.setCnName(strResultText);
                            Intent intent = new Intent();
                            codeItem.setParentItem(mParentItem);
                            intent.putExtra(Key_ResultKey, codeItem);
                            setIntent(intent);
                            setResult(RESULT_OK, intent);
                            finish();
                        }
                    }
                });
                CustomEditDialog dialog=builder.create();
                dialog.show();
            }
            else {
                if (mParentItem != null) {
                    // With a deeper selection below a level-1 parent, the rows mix groups and
                    // items. The tapped row is linked to its group, found in mGroupList by its
                    // mainKey, and the group is linked to the level-1 parent, giving item, group,
                    // parent.
                    if (mParentItem.getLevel() == 1 && mSelectDeep > 1) {//二级
                        DBCarTypeOfCommon mainItem = mGroupList.get(codeItem.getMainKey());
                        codeItem.setParentItem(mainItem);
                        codeItem.getParentItem().setParentItem(mParentItem);
                    } else codeItem.setParentItem(mParentItem);
                }

                // Level 3 is the last level: the pick is returned at once instead of opening
                // another level.
                if (mParentItem != null && mParentItem.getLevel() == 3) {
                    Intent intent = new Intent();
                    intent.putExtra(Key_ResultKey, codeItem);
                    setIntent(intent);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    // Opens the next level with the tapped row as its parent and the same depth,
                    // select type and area type, so those settings carry down the chain.
                    Intent intentItem = new Intent(CarTypeSelectedActivity.this, CarTypeSelectedActivity.class);
                    intentItem.putExtra(Key_MainKey, codeItem);
                    intentItem.putExtra(Key_FormTitle, codeItem.getCnName());
                    intentItem.putExtra(Key_SelectDeep, mSelectDeep);
                    intentItem.putExtra(Key_SelectType, mSelectType);
                    intentItem.putExtra(Key_AreaType,mAreaType);

                    startActivityForResult(intentItem, 1001);
                }
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a confirmed pick from the child started with 1001 is passed up; on cancel this
        // level stays open so the user can choose again.
        if (requestCode == 1001 && resultCode == RESULT_OK) {
            Intent intent = new Intent();
            intent.putExtra(Key_ResultKey, data.getExtras().getSerializable(Key_ResultKey));
            setIntent(intent);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    private PinnedSectionListView.PinnedSectionListAdapter listAdpter = new PinnedSectionListView.PinnedSectionListAdapter() {

        @Override
        public int getViewTypeCount() {
            // One view type for Type_Item and one for Type_Section.
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            return rowList.get(position).getCellType();
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public int getCount() {
            return rowList.size();
        }

        @Override
        public boolean isEnabled(int position) {
            // Header rows cannot be clicked, so onItemClick only receives item rows and custom
            // rows.
            return rowList.get(position).getCellType() == Type_Item;
        }

        @Override
        public boolean isItemViewTypePinned(int viewType) {
            return viewType == Type_Section;
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            DBCarTypeOfCommon codeItem = rowList.get(position);
            View view = null;
            // A recycled convertView is reused as is; ListView only hands back a view of the same
            // view type, so it already has the right layout.
            if (convertView == null) {
                if (codeItem.getCellType() == Type_Item) {
                    view = mInflater.inflate(R.layout.layout_cell_singletitle, null);
                    ImageView imageViewMore = (ImageView) view.findViewById(R.id.imageViewMore);
                    // The more arrow is hidden when the parent is at level 3 or deeper, where a
                    // tap returns instead of opening another level.
                    if (mParentItem != null && mParentItem.getLevel() >= 3) {
                        imageViewMore.setVisibility(View.INVISIBLE);
                    }
                    else imageViewMore.setVisibility(View.VISIBLE);
                } else {
                    view = mInflater.inflate(R.layout.layout_cell_group, null);
                }

            } else {
                view = convertView;
            }

            TextView textViewTitle = (TextView) view.findViewById(R.id.textViewTitle);
            textViewTitle.setText(codeItem.getCnName());

            return view;
        }
    };


    //手动实现搜索
    @Override
    protected void searchHttpData(boolean isMore) {
        // A request already in flight makes this call do nothing; isMore is not read.
        if (!details.IsLoading()) {
            RequestParams params = URLManager.getDefaultParams();
            params.setUseJsonStreamer(true);

            // The top level asks for level 1; below it, the parent's key and its level plus one
            // are sent.
            if (mParentItem == null) {
                params.put("level", 1);
                if(mAreaType!=-1) params.put("areaType", mAreaType);
            } else {
                params.put("mainKey", mParentItem.getKey());
                params.put("level", mParentItem.getLevel() + 1);
                if(mAreaType!=-1) params.put("areaType", mAreaType);

                // Deep selection is only requested when the parent is at level 1.
                if (mSelectDeep > 1 && mParentItem.getLevel() == 1) {
                    params.put("selectDeep", mSelectDeep);
                }
            }

            details.postData(URLManager.getURL(URLManager.URL_SelectAutoType), params);
        }

    }

    @Override
    protected void refreshHttpData() {
        if (checkHttpResponseStatus(details)) {
            // Group lookups from a previous load are dropped before rebuilding.
            mGroupList.clear();

            rowListSource = details.getBeanList(DBCarTypeOfCommon.class);
            String strGroupChars = null;

            // Headers are inserted into rowListSource while it is walked; the i++ after an insert
            // moves i onto the row the insert pushed down, and the loop's own increment then goes
            // past it. Example: pinyinFirst a, a, b gives [A, a1, a2, B, b1].
            for (int i = 0; i < rowListSource.size(); i++) {
                // strGroupChars is only assigned in the mSelectDeep <= 1 branch, so in deep mode
                // it stays null and every row passes this test.
                if (strGroupChars == null || !strGroupChars.equalsIgnoreCase(rowListSource.get(i).getPinyinFirst())) {
                    if (mSelectDeep <= 1) {
                        // Rows without pinyinFirst share one "#" header: a null pinyinFirst never
                        // equals strGroupChars, so this check stops a second "#" header for
                        // consecutive such rows.
                        if (rowListSource.get(i).getPinyinFirst() != null || !"#".equalsIgnoreCase(strGroupChars)) {
                            if (rowListSource.get(i).getPinyinFirst() == null) strGroupChars = "#";
                            else
                                strGroupChars = rowListSource.get(i).getPinyinFirst().toUpperCase();

                            DBCarTypeOfCommon cityCode = new DBCarTypeOfCommon();
                            cityCode.setCnName(strGroupChars);
                            cityCode.setCellType(Type_Section);
                            rowListSource.add(i, cityCode);
                            i++;
                        }
                    } else {
                        mGroupList.put(rowListSource.get(i).getKey(), rowListSource.get(i));
                        if (rowListSource.get(i).isGroup())
                            rowListSource.get(i).setCellType(Type_Section);
                    }
                }
            }

            // Only the last level gets custom-entry rows.
            if (mParentItem != null && mParentItem.getLevel() == 3) {

                if(mSelectType==SelectType_ReleaseSeekCar){
                    // Sorting by area type first makes rows of the same type adjacent, so the loop
                    // below can group them.
                    Collections.sort(rowListSource, new Comparator<DBCarTypeOfCommon>() {
                        @Override
                        public int compare(DBCarTypeOfCommon lhs, DBCarTypeOfCommon rhs) {
                            return lhs.getAreaType() - rhs.getAreaType();
                        }
                    });

                    // Each change of area type closes the previous group with a custom row and
                    // opens a header named by getAreaTypeShow; a final custom row closes the last
                    // group, and an empty list still gets one. Example: area types 2, 1, 1 sort to
                    // 1, 1, 2 and give [header 1, row, row, custom, header 2, row, custom].
                    List<DBCarTypeOfCommon> l=new ArrayList<DBCarTypeOfCommon>();
                    int areaType=-1;
                    for (DBCarTypeOfCommon eo : rowListSource) {
                        if (eo.getAreaType() != areaType) {
                            if(areaType!=-1){
                                DBCarTypeOfCommon at = new DBCarTypeOfCommon();
                                at.setCnName(getResources().getString(R.string.carmanager_cartype_customtitle));
                                at.setAreaType(areaType);
                                l.add(at);
                            }
                            DBCarTypeOfCommon at = new DBCarTypeOfCommon();
                            at.setCnName(eo.getAreaTypeShow());
                            at.setAreaType(areaType);
                            at.setCellType(Type_Section);
                            l.add(at);
                            areaType=eo.getAreaType();
                            eo.getAreaTypeShow();
                        }
                        l.add(eo);
                    }

                    DBCarTypeOfCommon at = new DBCarTypeOfCommon();
                    at.setCnName(getResources().getString(R.string.carmanager_cartype_customtitle));
                    at.setAreaType(areaType);
                    l.add(at);

                    rowListSource.clear();
                    rowListSource.addAll(l);
                }
                else{
                    // Otherwise a blank header, then a single custom row, go at the end of the
                    // list.
                    DBCarTypeOfCommon tmpCarType = new DBCarTypeOfCommon();
                    tmpCarType.setCnName("");
                    tmpCarType.setCellType(Type_Section);
                    rowListSource.add(tmpCarType);

                    tmpCarType = new DBCarTypeOfCommon();
                    tmpCarType.setCnName(getResources().getString(R.string.carmanager_cartype_customtitle));
                    rowListSource.add(tmpCarType);

                }


            }

            // Reapplies any search text already typed, so a refresh keeps the current filter.
            createRowListData(textSearch.getText().toString());

        }
        // Called whether or not the response passed the status check.
        super.refreshHttpData();
    }

    //过滤查询字
    private void createRowListData(String strSearchText) {
        try {
            // With no search text the adapter shows rowListSource itself, or an empty list before
            // the first load.
            if (TextUtils.isEmpty(strSearchText)) rowList = rowListSource != null ? rowListSource : new ArrayList<DBCarTypeOfCommon>();
            else {
                rowList = new ArrayList<DBCarTypeOfCommon>();
                // Matching is a case-sensitive substring test on the name, and header rows are
                // always dropped while searching.
                for (int i = 0; i < rowListSource.size(); i++) {
                    if (strSearchText == null || strSearchText.equals("") ||
                            (rowListSource.get(i).getCellType() != Type_Section &&
                            rowListSource.get(i).getCnName().indexOf(strSearchText) >= 0)) {
                        rowList.add(rowListSource.get(i));
                    }

                }
            }
        } catch (Exception e) {
        }
        // Any exception in the filter, such as a search before anything has loaded, is swallowed,
        // leaving rowList with whatever matched so far; the adapter is still notified.
        listAdpter.notifyDataSetChanged();
    }
}
