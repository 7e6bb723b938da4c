/*
 * Shows a batch list of cars passed in as JSON through the Intent, with a checkbox per row and a
 * header row that toggles every row at once, then pins or deletes the chosen cars in one request.
 * The selected flag on each item in itemList is the only record of the user's choice: the header,
 * row clicks and the adapter all read and write it. The right title button builds a JSON array
 * from the selected rows and posts it through the shared HttpJsonDomain. The HttpJsonDomain
 * callback then runs refreshHttpData on the UI thread, which reports the result and closes the
 * screen on success.
 */
package com.briririx.takeauto.CarManager;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.fendatra.midlibrary.CommonBase;
import cn.fendatra.midlibrary.http.HttpJsonDomain;
import cn.fendatra.midlibrary.http.HttpJsonDomainListener;
import cn.fendatra.midlibrary.widget.customdialog.CustomDialog;
import cn.fendatra.midlibrary.widget.listview.PinnedSectionListView;

import com.alibaba.fastjson.JSON;
import com.briririx.takeauto.Common.BaseFormActivity;
import com.briririx.takeauto.Common.SelfPersonInfo;
import com.briririx.takeauto.Common.URLManager;
import com.briririx.takeauto.R;
import com.briririx.takeauto.jsonbean.BeanCarInfoDetails;
import com.loopj.android.http.RequestParams;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * 批量操作车辆Activity（删除、置顶）
 */
public class OperationCarsActivity extends BaseFormActivity {
    public static final String Key_CarItemList = "Key_CarItemList";
    public static final String Key_OperationType = "Key_OperationType";

    private Context mContext;
    private LayoutInflater mInflater;
    private PinnedSectionListView listView;
    private List<BeanCarInfoDetails> itemList;
    private List<Boolean> itemFlaglist;
    /**
     * Any value other than 0 selects the delete URL in postHttpData, not just 1.
     */
    private int operationType; // 0:置顶 其他:删除
    private Button buttonChecked;

    private HttpJsonDomain details;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_listviewactivity);

        mContext = this;
        mInflater = LayoutInflater.from(this);

        // itemList must parse to a non-null list, because getCount, the header and postHttpData
        // all call size() on it directly.
        itemList = JSON.parseArray(getIntent().getStringExtra(Key_CarItemList), BeanCarInfoDetails.class);
        // A missing extra defaults to 0, so the screen then runs as the pin-to-top operation.
        operationType = getIntent().getIntExtra(Key_OperationType, 0);

        if (operationType == 0) {
            setFormTitle(R.string.operationcar_form_zhiding_title);
        } else {
            setFormTitle(R.string.operationcar_form_delete_title);
        }

        setLeftButtonOnDefaultClickListen();

        setRightButtonText(R.string.dialog_button_ok);
        setRightButtonOnClickListen(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                postHttpData();
            }
        });

        // 初始化各种组件
        details = new HttpJsonDomain(this, new HttpJsonDomainListener() {
            @Override
            public void onProgress(long bytesWritten, long totalSize) {
            }

            @Override
            public void onFinish(boolean IsSucess, HttpJsonDomain jsonDomain) {
                // onFinish runs whether or not the request succeeded, and refreshHttpData decides
                // what to show. It is posted to the UI thread because it hides progress and builds
                // dialogs.
                Runnable runnableUi = new Runnable() {
                    @Override
                    public void run() {
                        refreshHttpData();
                    }
                };
                runOnUiThread(runnableUi);
            }
        });

        // listview
        listView = (PinnedSectionListView) findViewById(R.id.listView);
        listView.setCacheColorHint(0);
        listView.setBackgroundColor(getResources().getColor(R.color.white));
        listView.setCacheColorHint(0);
        listView.setDivider(new ColorDrawable(getResources().getColor(R.color.listviewdividercolor)));
        listView.setDividerHeight(1);
        listView.setSelector(R.drawable.selector_listview_style);
        // The header is added before setAdapter because older Android versions reject
        // addHeaderView once an adapter is set.
        listView.setOnItemClickListener(listviewClick);

        // The header takes list position 0, so every car row's position is one higher than its
        // index in itemList.
        initHeaderLayout();
        listView.setAdapter(adapter);
    }

    /*
     * 初始化ListView的Header
     */
    private void initHeaderLayout() {
        int padding10 = CommonBase.dipToPx(this, 10);
        int padding17 = CommonBase.dipToPx(this, 17);
        int paddingHeight = CommonBase.dipToPx(this, 30);

        LinearLayout layoutRoot = new LinearLayout(this);
        layoutRoot.setBackgroundResource(R.color.cellgroupbackcolor);
        layoutRoot.setOrientation(LinearLayout.HORIZONTAL);
        layoutRoot.setGravity(Gravity.CENTER_VERTICAL);
        layoutRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The header's checkbox state is flipped and copied onto every item, so after some
                // rows were cleared by hand one tap selects all or clears all. Row clicks never
                // update this checkbox.
                buttonChecked.setSelected(!buttonChecked.isSelected());
                for (int i = 0; i < itemList.size(); i++) {
                    itemList.get(i).setSelected(buttonChecked.isSelected());
                }
                adapter.notifyDataSetChanged();
            }
        });

        AbsListView.LayoutParams paramRoot = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, paddingHeight);
        layoutRoot.setLayoutParams(paramRoot);

        buttonChecked = new Button(this);
        buttonChecked.setBackgroundResource(R.drawable.selector_checkbox_normal);
        buttonChecked.setFocusable(false);
        buttonChecked.setFocusableInTouchMode(false);
        LinearLayout.LayoutParams paramButton = new LinearLayout.LayoutParams(padding17, padding17);
        paramButton.setMargins(padding10, 0, 0, 0);
        layoutRoot.addView(buttonChecked, paramButton);

        TextView textViewTitle = new TextView(this);
        textViewTitle.setText(R.string.operationcar_selectall_title);
        LinearLayout.LayoutParams paramTitle = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        paramTitle.setMargins(padding10, 0, 0, 0);
        layoutRoot.addView(textViewTitle, paramTitle);

        listView.addHeaderView(layoutRoot);
    }

    protected void postHttpData() {
        // 通信中不响应
        if (details.IsLoading()) {
            return;
        }

        ProgressShow(R.string.baseform_progress_waittip);

        RequestParams p = URLManager.getDefaultParams();
        // With the JSON streamer enabled, RequestParams sends its values, including the dataList
        // array, as a JSON body instead of form fields.
        p.setUseJsonStreamer(true);

        p.put("userKey", SelfPersonInfo.PersonUserEO().getKey());
        JSONArray arrayOpList = new JSONArray();
        for (int i = 0; i < itemList.size(); i++) {
            if (itemList.get(i).isSelected()) {
                JSONObject object = null;
                try {
                    object = new JSONObject();
                    object.put("userKey", SelfPersonInfo.PersonUserEO().getKey());
                    object.put("key", itemList.get(i).getKey());
                    // The time is sent as the value of getTime() on the item's operTime.
                    object.put("operTime", itemList.get(i).getOperTime().getTime());
                    arrayOpList.put(object);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        // With nothing selected, no request is sent and a tip is shown instead, after the progress
        // indicator shown above is hidden.
        if (arrayOpList.length() <= 0) {
            ProgressHide();
            
            CustomDialog.Builder b = new CustomDialog.Builder(this);
            b.setTitle(R.string.dialog_title_tip);
            b.setMessage(R.string.operationcar_post_nodata_tip);
            b.setNegativeButton(R.string.dialog_button_okknow, null);
            b.create().show();
            return;
        }
        p.put("dataList", arrayOpList);

        // For example, an operationType of 2 falls through to the delete-batch URL.
        if (operationType == 0) {
            details.postData(URLManager.getURL(URLManager.URL_TopBatch), p);
        } else {
            details.postData(URLManager.getURL(URLManager.URL_DeleteBatch), p);
        }
    }

    @Override
    protected void refreshHttpData() {
        ProgressHide();

        // On a failed status it returns quietly, leaving the screen open so the user can retry.
        if (checkHttpResponseStatus(details) == false) {
            return;
        }
        
        CustomDialog.Builder b = new CustomDialog.Builder(this);
        b.setTitle(R.string.dialog_title_tip);
        b.setMessage(R.string.operationcar_success_tip);
        // The screen closes only when the user dismisses the success dialog.
        b.setNegativeButton(R.string.dialog_button_okknow, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        b.create().show();
    }

    private AdapterView.OnItemClickListener listviewClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // parent.getAdapter() is the header-wrapping adapter, so positions here include the
            // header. The header has no data item, so its position yields null and is ignored.
            BeanCarInfoDetails mCarItem = (BeanCarInfoDetails) ((Adapter) parent.getAdapter()).getItem(position);
            if (mCarItem == null) {
                return;
            }

            mCarItem.setSelected(!mCarItem.isSelected());
            // Only the tapped row is redrawn, by passing its on-screen child back to getView as
            // the convertView. The child index is relative to the first visible row: position 5
            // with first visible position 3 gives child 2.
            view = parent.getChildAt(position - parent.getFirstVisiblePosition());
            ((Adapter) parent.getAdapter()).getView(position, view, parent);
        }
    };

    private BaseAdapter adapter = new PinnedSectionListView.PinnedSectionListAdapter() {
        @Override
        public boolean isEnabled(int position) {
            // Every row accepts clicks, which the selection toggle depends on.
            return true;
        }

        @Override
        public int getCount() {
            return itemList.size();
        }

        @Override
        public int getViewTypeCount() {
            // With one view type, every recycled convertView is a CellCarManager created below, so
            // the casts in getView hold.
            return 1;
        }

        @Override
        public int getItemViewType(int position) {
            return 0;
        }

        @Override
        public Object getItem(int position) {
            return itemList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are unused here, so every row returns 0.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            BeanCarInfoDetails beanItem = itemList.get(position);

            if (convertView == null) {
                // Checkbox visibility and the hidden imageViewMore are set once per new row.
                // Recycled rows keep that setup and only get fresh data below.
                convertView = new CellCarManager(mContext);
                ((CellCarManager) convertView).setCheckVisible(View.VISIBLE);

                ((CellCarManager) convertView).imageViewMore.setVisibility(View.INVISIBLE);
            }

            ((CellCarManager) convertView).setData(beanItem, true);

            return convertView;
        }
    };

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The list and the operation type are saved as the same JSON string and int that the
        // Intent supplied, so the restore path can parse them the same way.
        outState.putString(Key_CarItemList, JSON.toJSONString(itemList));
        outState.putInt(Key_OperationType, operationType);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // This runs after onCreate and replaces the list the adapter shows. The adapter reads the
        // itemList field on every call, so it follows the new list. The title still comes from the
        // Intent in onCreate.
        itemList = JSON.parseArray(savedInstanceState.getString(Key_CarItemList), BeanCarInfoDetails.class);
        operationType = savedInstanceState.getInt(Key_OperationType, 0);
    }
}
