/*
 * Shows a pull-to-refresh list of cars matching either a search string or a car-type key taken
 * from the launching intent, with a filter menu opened from the right nav button. A refresh runs
 * two posts in turn: searchHttpData fetches the filter options into detailsFilter, and when that
 * succeeds refreshFilterData loads them into the menu and calls searchHttpDataNext. That second
 * post sends the same user and search keys plus the menu's chosen filters, and fills details. The
 * adapter reads rows straight from details, and each HTTP callback hops to the UI thread before
 * touching views. Tapping a row opens the car detail screen with that car serialized as JSON.
 */
package com.briririx.takeauto.SearchCar;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.fendatra.midlibrary.CommonBase;
import cn.fendatra.midlibrary.http.HttpJsonDomain;
import cn.fendatra.midlibrary.http.HttpJsonDomainListener;
import cn.fendatra.midlibrary.widget.filter.JYHFilterMenuItem;
import cn.fendatra.midlibrary.widget.filter.JYHFilterMenuView;
import cn.fendatra.midlibrary.widget.floatingactionbutton.FloatingActionButton;
import cn.fendatra.midlibrary.widget.floatingactionbutton.FloatingActionMenu;
import cn.fendatra.midlibrary.widget.listview.PinnedSectionListView;

import com.alibaba.fastjson.JSON;
import com.briririx.takeauto.CarManager.CarInfoDetailActivity;
import com.briririx.takeauto.CarManager.CellCarManager;
import com.briririx.takeauto.Common.BaseFormActivity;
import com.briririx.takeauto.Common.SelfPersonInfo;
import com.briririx.takeauto.Common.URLManager;
import com.briririx.takeauto.R;
import com.briririx.takeauto.database.model.DBCarTypeOfCommon;
import com.briririx.takeauto.jsonbean.BeanCarInfoDetails;
import com.loopj.android.http.RequestParams;

import java.util.List;

public class SearchCarResultActivity extends BaseFormActivity {
    public static final String Key_SearchString = "Key_SerchString";
    public static final String Key_MainKey = "Key_MainKey";
    public static final String Key_FormTitle = "Key_FormTitle";

    private static final String Key_SaveSearchCar_Header = "SearchCar_Header_";

    private Context mContext;
    private LayoutInflater mInflater;

    private String mSearchString;
    private DBCarTypeOfCommon mSearchMainKey;

    private JYHFilterMenuView filterMenuView;
    private FloatingActionButton floatingButton;
    private FloatingActionMenu floatingMenu;

    private PinnedSectionListView listView;
    private TextView textViewClear;

    /**
     * details holds the car result rows the adapter reads; detailsFilter holds the filter-option
     * response used to build the menu.
     */
    private HttpJsonDomain details;
    private HttpJsonDomain detailsFilter;

    private List<JYHFilterMenuItem> filterItemList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_pulllistviewactivity);

        mContext = this;
        mInflater = LayoutInflater.from(this);

        setInitPullHeaderView();

        if (getIntent().getExtras().containsKey(Key_SearchString)) {
            mSearchString = getIntent().getStringExtra(Key_SearchString);
            setFormTitle(mSearchString);
        }

        // If both extras are present, the title ends up as the car type's name because it is set
        // second.
        if (getIntent().getExtras().containsKey(Key_MainKey)) {
            mSearchMainKey = (DBCarTypeOfCommon) getIntent().getSerializableExtra(Key_MainKey);
            setFormTitle(mSearchMainKey.getCnName());
        }

        // Confirming the filter reveals the clear row and restarts the refresh. textViewClear is
        // created later in findSubViewByID, which is fine because this handler can only fire after
        // onCreate has finished.
        filterMenuView = new JYHFilterMenuView(this, new JYHFilterMenuView.JYHFilterMenuHandler() {
            @Override
            public void onFilterOK() {
                textViewClear.setVisibility(View.VISIBLE);
                // Posting defers autoRefresh until after the current UI event, rather than
                // starting it inside the menu's own click handling.
                pullFrame.post(new Runnable() {
                    @Override
                    public void run() {
                        pullFrame.autoRefresh();
                    }
                });
            }
        });

        filterMenuView.setIsSingleView(false);
        filterMenuView.setSaveKeyHeader(Key_SaveSearchCar_Header);
        // The count request gets the same user, type and search keys as the list requests, so the
        // count covers the same scope as the results.
        filterMenuView.setRefreshCountUrl(URLManager.getURL(URLManager.URL_CountAll));
        filterMenuView.addRequestParam("userKey", SelfPersonInfo.PersonUserEO().getKey());
        if (mSearchMainKey != null)
            filterMenuView.addRequestParam("autoType3Key", mSearchMainKey.getKey());
        if (mSearchString != null)
            filterMenuView.addRequestParam("likeSearch", mSearchString);

        setLeftButtonVisible(View.VISIBLE);
        setLeftButtonOnDefaultClickListen();

        setRightButtonBackground(R.drawable.selector_navbar_left_filter);
        setRightButtonOnClickListen(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filterMenuView.toggle();
            }
        });


        details = new HttpJsonDomain(this, new HttpJsonDomainListener() {
            @Override
            public void onProgress(long bytesWritten, long totalSize) {

            }

            @Override
            public void onFinish(boolean success, HttpJsonDomain domain) {
                // refreshHttpData runs whether or not the request succeeded; the status check
                // happens inside it.
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        refreshHttpData();
                    }
                };
                runOnUiThread(runnable);
            }
        });

        findSubViewByID();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // This skips starting a second refresh while one is already running. Posting lets the pull
        // frame finish layout before it animates.
        if (!pullFrame.isAutoRefresh()) {
            pullFrame.post(new Runnable() {
                @Override
                public void run() {
                    pullFrame.autoRefresh();
                }
            });
        }
    }

    private void findSubViewByID() {
        listView = (PinnedSectionListView) findViewById(R.id.listView);
        listView.setCacheColorHint(0);
        listView.setBackgroundColor(getResources().getColor(R.color.white));
        listView.setCacheColorHint(0);
        listView.setDivider(new ColorDrawable(getResources().getColor(R.color.listviewdividercolor)));
        listView.setDividerHeight(1);
        listView.setSelector(R.drawable.selector_listview_style);
        listView.setOnItemClickListener(listviewClick);

        // initHeaderLayout runs before setAdapter because older Android versions reject
        // addHeaderView after an adapter is set. It also creates textViewClear, which the next
        // step hides.
        initHeaderLayout();

        textViewClear.setVisibility(View.GONE);

        listView.setAdapter(adapter);

        setInitPullOfListView(listView);

        // detailsFilter only exists after this method runs, so searchHttpData relies on onCreate
        // having finished.
        detailsFilter = new HttpJsonDomain(this, new HttpJsonDomainListener() {
            @Override
            public void onProgress(long bytesWritten, long totalSize) {

            }

            @Override
            public void onFinish(boolean success, HttpJsonDomain domain) {
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        // On failure no second request follows, so the pull indicator is stopped
                        // here. On success it is left running for the result request.
                        if (checkHttpResponseStatus(detailsFilter))
                            refreshFilterData();
                        else
                            pullFrame.refreshComplete();
                    }
                };
                runOnUiThread(runnable);
            }
        });
    }

    private void initHeaderLayout() {
        int intSize5 = CommonBase.dipToPx(this, 5f);
        int intSize10 = CommonBase.dipToPx(this, 10f);
        int intSize17 = CommonBase.dipToPx(this, 17f);
        int intSize30 = CommonBase.dipToPx(this, 30f);

        LinearLayout layoutRoot = new LinearLayout(this);
        layoutRoot.setBackgroundResource(R.color.cellgroupbackcolor);
        layoutRoot.setOrientation(LinearLayout.HORIZONTAL);
        layoutRoot.setGravity(Gravity.RIGHT);
        // The whole header row acts as the clear button. It resets the menu, applies the now-empty
        // filter, hides the row and refreshes.
        layoutRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filterMenuView.clearFilterSettting();
                filterMenuView.filterOKOnClick();
                textViewClear.setVisibility(View.GONE);
                pullFrame.post(new Runnable() {
                    @Override
                    public void run() {
                        pullFrame.autoRefresh();
                    }
                });
            }
        });

        AbsListView.LayoutParams paramRoot = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
        layoutRoot.setLayoutParams(paramRoot);

        textViewClear = new TextView(this);
        textViewClear.setText(R.string.jyhfiltermenu_button_clear_tilte);
        textViewClear.setTextColor(getResources().getColor(R.color.navbartextcolor));

        LinearLayout.LayoutParams paramButton = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        paramButton.setMargins(intSize10, intSize5, intSize10, intSize10);

        layoutRoot.addView(textViewClear, paramButton);
        listView.addHeaderView(layoutRoot);
    }

    private AdapterView.OnItemClickListener listviewClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Taps do nothing unless checkCompanyAuthStatus passes.
            if (checkCompanyAuthStatus()) {
                // parent.getAdapter() is the header-wrapping adapter, so position 0 is the clear
                // row. Its item is null, which the check below skips, and position 1 maps to
                // result row 0.
                BeanCarInfoDetails mCarItem = (BeanCarInfoDetails) parent.getAdapter().getItem(position);
                if (mCarItem != null) {
                    //前往该到的详情画面
                    Intent intent = new Intent(SearchCarResultActivity.this, CarInfoDetailActivity.class);
                    // The detail screen receives the whole bean as a JSON string under "jsonKey",
                    // not just an id.
                    intent.putExtra("jsonKey", JSON.toJSONString(mCarItem));
                    startActivity(intent);
                }
            }
        }
    };


    @Override
    protected void searchHttpData(boolean isFirst) {
        // If a filter request is still in flight, this call is dropped and no new request is sent.
        if (!detailsFilter.IsLoading()) {
            RequestParams params = URLManager.getDefaultParams();
            params.setUseJsonStreamer(true);
            params.put("userKey", SelfPersonInfo.PersonUserEO().getKey());
            if (mSearchMainKey != null)
                params.put("autoType3Key", mSearchMainKey.getKey());
            if (mSearchString != null)
                params.put("likeSearch", mSearchString);

            detailsFilter.postData(URLManager.getURL(URLManager.URL_SelectFilterAll), params);
        }
    }

    /**
     * Runs only after a successful filter response; the menu is repopulated on every refresh
     * before the results are fetched.
     */
    private void refreshFilterData() {
        //筛选栏显示
        filterItemList = detailsFilter.getBeanList(JYHFilterMenuItem.class);
        JYHFilterMenuItem beanList = detailsFilter.getBeanList(0, JYHFilterMenuItem.class);
        filterMenuView.setItemList(filterItemList);

        searchHttpDataNext(true);
    }

    protected void searchHttpDataNext(boolean isFirst) {
        // This is dropped in the same way if a result request is still loading.
        if (!details.IsLoading()) {
            RequestParams params = URLManager.getDefaultParams();
            params.setUseJsonStreamer(true);
            params.put("userKey", SelfPersonInfo.PersonUserEO().getKey());
            if (mSearchMainKey != null)
                params.put("autoType3Key", mSearchMainKey.getKey());
            if (mSearchString != null)
                params.put("likeSearch", mSearchString);
            // The menu's chosen filters are added on top of the base keys. The returned params
            // object replaces the local one.
            params = filterMenuView.getFilterParams(params);

            details.postData(URLManager.getURL(URLManager.URL_SearchCarSelectAll), params);
        }
    }

    @Override
    protected void refreshHttpData() {
        super.refreshHttpData();

        // The list is redrawn only on an OK status; on failure it keeps showing whatever details
        // held before.
        if (checkHttpResponseStatus(details)) {
            adapter.notifyDataSetChanged();
        }
    }

    private BaseAdapter adapter = new PinnedSectionListView.PinnedSectionListAdapter() {
        @Override
        public boolean isEnabled(int position) {
            return true;
        }

        @Override
        public int getCount() {
            // There is one row per entry in details' data array, with no section rows.
            return details.getDataArray().length();
        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }

        @Override
        public int getItemViewType(int position) {
            return 0;
        }

        @Override
        public Object getItem(int position) {
            // getItem and getView each decode the bean at this position from details on every
            // call, rather than caching it.
            return details.getBeanList(position, BeanCarInfoDetails.class);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            BeanCarInfoDetails beanItem = details.getBeanList(position, BeanCarInfoDetails.class);
            if (convertView == null) {
                // Setup happens only when a new cell is made. With a single view type every
                // recycled view is also a CellCarManager, so the casts hold and the hidden check
                // and visible arrow carry over.
                convertView = new CellCarManager(mContext);
                ((CellCarManager) convertView).setCheckVisible(View.GONE);
                ((CellCarManager) convertView).imageViewMore.setVisibility(View.VISIBLE);
            }
            ((CellCarManager) convertView).setData(beanItem, false);
            return convertView;
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first closes an open filter menu and consumes the key; only when the menu is closed
        // does it reach the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && filterMenuView.isOpen()) {
            filterMenuView.close();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
