/*
 * Shows the user's cars in two tabs, agent cars and own cars, with a filter menu, pull-to-refresh
 * and loading page by page. Each load first posts a filter request through detailsFilter. On
 * success, refreshFilterData fills the filter menu and its summary label, then searchHttpDataNext
 * posts the car list request through details, and that response reaches refreshHttpData on the UI
 * thread. refreshHttpData replaces or extends locate_list, binds the adapter for the current tab
 * and works out from page sizes whether more pages remain. isAgentSelected picks the URLs, cell
 * type and target screens; count, lastSize and time carry paging state between requests, and
 * init_Foot_Layout resets them whenever the footer is rebuilt.
 */
package com.briririx.takeauto.app.me;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.fendatra.midlibrary.CommonBase;
import cn.fendatra.midlibrary.http.HttpJsonDomain;
import cn.fendatra.midlibrary.http.HttpJsonDomainListener;
import cn.fendatra.midlibrary.widget.filter.JYHFilterMenuItem;
import cn.fendatra.midlibrary.widget.filter.JYHFilterMenuView;
import cn.fendatra.midlibrary.widget.listview.PinnedSectionListView;

import com.briririx.takeauto.R;
import com.briririx.takeauto.app.companystorage.CellCarManager;
import com.briririx.takeauto.app.main.BaseFormActivity;
import com.briririx.takeauto.app.searchcar.CellCarManager_SearchCarResult;
import com.briririx.takeauto.app.searchcar.SearchCarActivity;
import com.briririx.takeauto.bean.BeanCarInfoDetails;
import com.briririx.takeauto.bean.SearchBean;
import com.briririx.takeauto.tools.SelfPersonInfo;
import com.briririx.takeauto.tools.URLManager;
import com.briririx.takeauto.tools.Util;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/*
 * 功能：我的代理
 */
public class MyAgentActivity extends BaseFormActivity {

    /**
     * Set to this activity in init; both adapters use it to create their cells.
     */
    private Context mContext;
    private LayoutInflater mInflater;

    private Button myagent_floatingButton;

    /**
     * Save key header handed to the filter menu; both tabs pass the same prefix.
     */
    private static final String Key_SaveDaiLi_Header = "CarManager_DaiLi_";

    /**
     * Rows for both adapters; emptied by init_Foot_Layout and by resets in refreshHttpData,
     * extended one page per accepted response.
     */
    private List<BeanCarInfoDetails> locate_list = new ArrayList<BeanCarInfoDetails>();
    /**
     * Rows asked for per page; the end-of-list check in refreshHttpData compares with a literal 15
     * that matches this value.
     */
    private Integer pageSize = 15;
    /**
     * Page number for the next request, starting at 1; refreshHttpData increments it after each
     * accepted response, so once page 1 arrives it is 2 and a load-more asks for page 2.
     */
    int count = 1;
    /**
     * Row count before the latest page was appended; refreshHttpData compares it with the new size
     * to see whether the page added anything.
     */
    int lastSize;
    private Button buttonPersons, buttonNew, buttonPersonsAuth;
    /**
     * Search date from the last list response; follow-up pages send it as timeTo, while first-page
     * requests leave it out.
     */
    private Date time = null;
    public View moreView;
    public TextView textView;
    public ProgressBar pg;
    public Handler handler;
    /**
     * Set when refreshHttpData decides no pages remain; while set, scrolling to the end starts no
     * load and onScroll stops updating isLessOnePage.
     */
    private boolean isLoadFinish = false;
    /**
     * Set when scrolling to the end starts a load-more; refreshHttpData reads it to choose between
     * appending and restarting, then clears it.
     */
    private boolean isLoadMore;
    /**
     * Local copy of the flag passed to setIsPullEnabled, true while the list sits at its top; a
     * response arriving while it is set restarts the list at page 1.
     */
    private boolean isPullEnabled;
    /**
     * True when onScroll sees the top row and the last row at once, meaning the whole list fits on
     * screen.
     */
    private boolean isLessOnePage;

    /**
     * Also decides the floating button target, the adapter and cell type, and which detail screen
     * a row opens.
     */
    private boolean isAgentSelected = true;// 是否是代理车辆tag

    private JYHFilterMenuView filterMenuView;
    /**
     * details carries the car list request and detailsFilter the filter request; each listener
     * moves its handling onto the UI thread.
     */
    private HttpJsonDomain details, detailsFilter;
    private List<JYHFilterMenuItem> filterItemList;

    private TextView textViewClear, textViewFilterContent;// 已选筛选条件
    private PinnedSectionListView listView;// listview控件

    /**
     * Agent-tab adapter: one view type, rows from locate_list, each shown in a
     * CellCarManager_SearchCarResult bound with setData(bean, false).
     */
    private BaseAdapter adapter = new PinnedSectionListView.PinnedSectionListAdapter() {

        @Override
        public boolean isEnabled(int position) {
            return true;
        }

        @Override
        public int getCount() {
            return locate_list.size();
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
            return locate_list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            BeanCarInfoDetails beanItem = locate_list.get(position);

            // Cells are set up only when first created; recycled cells keep that setup and only
            // receive new data below.
            if (convertView == null) {
                convertView = new CellCarManager_SearchCarResult(mContext);
                ((CellCarManager_SearchCarResult) convertView).setCheckVisible(View.GONE);
                ((CellCarManager_SearchCarResult) convertView).imageViewMore.setVisibility(View.VISIBLE);
            }

            ((CellCarManager_SearchCarResult) convertView).setData(beanItem, false);
            return convertView;
        }
    };

    /**
     * Own-tab adapter over the same locate_list, using CellCarManager cells bound with
     * setData(bean, true).
     */
    private BaseAdapter myAdapter = new PinnedSectionListView.PinnedSectionListAdapter() {

        @Override
        public boolean isEnabled(int position) {
            return true;
        }

        @Override
        public int getCount() {
            return locate_list.size();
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
            return locate_list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            BeanCarInfoDetails beanItem = locate_list.get(position);

            if (convertView == null) {
                convertView = new CellCarManager(mContext);
                ((CellCarManager) convertView).setCheckVisible(View.GONE);
                ((CellCarManager) convertView).imageViewMore.setVisibility(View.VISIBLE);
            }

            ((CellCarManager) convertView).setData(beanItem, true);
            return convertView;
        }
    };

    /*
     * 点击的listview
     */
    private AdapterView.OnItemClickListener listviewClick = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            // Nothing opens unless checkCompanyAuthStatus returns true.
            if (checkCompanyAuthStatus()) {
                // The AdapterView returns the HeaderViewListAdapter wrapper, so position already
                // counts the header row; header and footer rows, added without data, give null
                // here, which the check below skips.
                BeanCarInfoDetails mCarItem = (BeanCarInfoDetails) adapterView.getAdapter().getItem(position);
                if (mCarItem != null) {
                    if (isAgentSelected) {
                        // Agent rows pass their supply key as jsonKey and their own key as
                        // gent_jsonKey.
                        Intent intent = new Intent(MyAgentActivity.this, MyAgentDetailsActivity.class);
                        intent.putExtra("jsonKey", mCarItem.getSupplyKey());
                        intent.putExtra("gent_jsonKey", mCarItem.getKey());
                        // Request code 100 makes onActivityResult reload the list when the detail
                        // screen finishes with RESULT_OK.
                        startActivityForResult(intent, 100);
                    } else {
                        // Own rows pass their key and their company key instead.
                        Intent intent = new Intent(MyAgentActivity.this, CarInfoDetailFromMyAgentedActivity.class);
                        intent.putExtra("jsonKey", mCarItem.getKey());
                        intent.putExtra("Key_CompanyKey", mCarItem.getCompanyKey());
                        startActivityForResult(intent, 100);
                    }
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
        Util.MyLog("Activity_Name", "-----------------MyAgentActivity----------------", true);
    }

    private boolean isFinish = false;

    /**
     * Order matters: the tab buttons must exist before the callbacks and lines below use them,
     * listView must be found before initHeaderLayout adds its header, and the footer must be built
     * before it is added.
     */
    private void init() {
        setContentView(R.layout.myagentlayout);
        myagent_floatingButton = (Button) findViewById(R.id.myagent_floatingButton);
        myagent_floatingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On the agent tab the button opens car search without awaiting a result; on the
                // own tab it opens the release screen marked as coming from here, under the same
                // auth check as row taps.
                if (isAgentSelected) {
                    Intent intent = new Intent(MyAgentActivity.this, SearchCarActivity.class);
                    startActivity(intent);
                } else {
                    if (checkCompanyAuthStatus()) {
                        Intent intent = new Intent(MyAgentActivity.this, ReleaseNewCarFromMyCompanyActivity.class);
                        intent.putExtra("Key_IsFromAgented", true);
                        startActivityForResult(intent, 100);
                    }
                }
            }
        });
        // Creates buttonPersons and buttonPersonsAuth, which the filter listener and the selection
        // lines below depend on.
        initNavBarCustomView();
        mContext = this;
        mInflater = LayoutInflater.from(this);
        setFormTitle("我的代理");
        setInitPullHeaderView();

        filterMenuView = new JYHFilterMenuView(MyAgentActivity.this, new JYHFilterMenuView.JYHFilterMenuHandler() {

            @Override
            public void onFilterOK() {
                // A non-zero filter count shows the clear link and summary, zero hides them;
                // either way the list jumps to row 0 and a refresh is posted to run after this
                // callback.
                if (filterMenuView.getFilterCount() != 0) {
                    textViewClear.setVisibility(View.VISIBLE);
                    textViewFilterContent.setVisibility(View.VISIBLE);
                    pullFrame.post(new Runnable() {
                        @Override
                        public void run() {
                            pullFrame.autoRefresh();
                        }
                    });
                    listView.setSelection(0);
                } else {
                    textViewClear.setVisibility(View.GONE);
                    textViewFilterContent.setVisibility(View.GONE);
                    pullFrame.post(new Runnable() {
                        @Override
                        public void run() {
                            pullFrame.autoRefresh();
                        }
                    });
                    listView.setSelection(0);
                }
            }
        });
        setRightButtonBackground(R.drawable.selector_navbar_left_filter);
        setLeftButtonOnDefaultClickListen();
        setRightButtonOnClickListen(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                filterMenuView.toggle();
            }
        });

        // The list response goes to refreshHttpData whatever its outcome; that method checks the
        // status itself.
        details = new HttpJsonDomain(MyAgentActivity.this, new HttpJsonDomainListener() {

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
                runOnUiThread(runnable);
            }
        });

        // ListView
        listView = (PinnedSectionListView) findViewById(R.id.listView);
        listView.setCacheColorHint(0);
        listView.setCacheColorHint(0);
        listView.setDivider(new ColorDrawable(getResources().getColor(R.color.listviewdividercolor)));
        listView.setDividerHeight(1);
        listView.setSelector(R.color.transparent);
        listView.setOnItemClickListener(listviewClick);

        // initHeaderLayout creates textViewClear and textViewFilterContent, so they can be hidden
        // only after it; they stay hidden until a filter is applied.
        initHeaderLayout();
        textViewClear.setVisibility(View.GONE);
        textViewFilterContent.setVisibility(View.GONE);
        // Builds moreView and resets paging before the footer is attached.
        init_Foot_Layout();
        listView.addFooterView(moreView);
        setInitPullOfListView(listView);

        detailsFilter = new HttpJsonDomain(MyAgentActivity.this, new HttpJsonDomainListener() {

            @Override
            public void onProgress(long bytesWritten, long totalSize) {

            }

            @Override
            public void onFinish(boolean success, HttpJsonDomain domain) {
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        // A failed filter response ends the pull animation and enables the tabs,
                        // pull frame and list again; the car list request is skipped.
                        if (checkHttpResponseStatus(detailsFilter)) {
                            refreshFilterData();
                        } else {
                            pullFrame.refreshComplete();
                            buttonPersons.setEnabled(true);
                            buttonPersonsAuth.setEnabled(true);
                            pullFrame.setEnabled(true);
                            listView.setEnabled(true);
                        }
                    }
                };
                runOnUiThread(runnable);
            }
        });

        // The agent tab is the starting selection.
        buttonPersons.setSelected(true);
        buttonPersonsAuth.setSelected(false);

        // Starts the first load once the pull frame has run its queue, unless an automatic refresh
        // is already under way.
        if (!pullFrame.isAutoRefresh()) {
            pullFrame.post(new Runnable() {
                @Override
                public void run() {
                    pullFrame.autoRefresh();
                }
            });
        }
    }

    private void initNavBarCustomView() {
        View layoutGpsStyle = LayoutInflater.from(this).inflate(R.layout.layout_carmanager_customtitle, null);

        buttonPersons = (Button) layoutGpsStyle.findViewById(R.id.buttonXianChe);
        buttonPersons.setText("代理");
        buttonPersonsAuth = (Button) layoutGpsStyle.findViewById(R.id.buttonDaiLi);
        buttonPersonsAuth.setText("自家");
        buttonNew = (Button) layoutGpsStyle.findViewById(R.id.buttonSaled);
        // The third button of the shared title layout is hidden, leaving two tabs.
        buttonNew.setVisibility(View.GONE);

        buttonPersons.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the tab that is already selected does nothing.
                if (!buttonPersons.isSelected()) {
                    // A list request still running for the old tab is cancelled before switching.
                    if (details.IsLoading()) {
                        details.cancelRequests();
                    }
                    filterMenuView.clearFilterSettting();
                    filterMenuView.filterOKOnClick();
                    textViewClear.setVisibility(View.GONE);
                    textViewFilterContent.setVisibility(View.GONE);

                    // Rebuilding the footer also empties locate_list and resets count and
                    // lastSize, so the new tab starts empty at page 1.
                    isAgentSelected = true;
                    listView.removeFooterView(moreView);
                    init_Foot_Layout();
                    listView.addFooterView(moreView);

                    // Both tabs stay disabled until refreshHttpData or the failed-filter path
                    // enables them again, so no second switch can start mid-load.
                    buttonPersons.setEnabled(false);
                    buttonPersonsAuth.setEnabled(false);

                    buttonPersons.setSelected(true);
                    buttonPersonsAuth.setSelected(false);

                    // Shows the refresh animation and starts the filter request directly.
                    pullFrame.autoRefresh(true);
                    searchHttpData(true);
                }
            }
        });
        buttonPersonsAuth.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!buttonPersonsAuth.isSelected()) {
                    if (details.IsLoading()) {
                        details.cancelRequests();
                    }
                    filterMenuView.clearFilterSettting();
                    filterMenuView.filterOKOnClick();
                    textViewClear.setVisibility(View.GONE);
                    textViewFilterContent.setVisibility(View.GONE);

                    isAgentSelected = false;
                    listView.removeFooterView(moreView);
                    init_Foot_Layout();
                    listView.addFooterView(moreView);

                    buttonPersons.setEnabled(false);
                    buttonPersonsAuth.setEnabled(false);

                    buttonPersons.setSelected(false);
                    buttonPersonsAuth.setSelected(true);

                    pullFrame.autoRefresh(true);
                    searchHttpData(true);
                }
            }
        });

        // Whatever this check finds, init marks buttonPersons selected after this method returns.
        if (SelfPersonInfo.PersonUserEO().isCanOper("100")) {
            buttonPersons.setSelected(true);
        }
        // The two-button title is sized 120 by 44 dp before going into the navigation bar.
        LinearLayout.LayoutParams paramsGpsStyle = new LinearLayout.LayoutParams(CommonBase.dipToPx(this, 120.0F), CommonBase.dipToPx(this, 44.0F));
        layoutGpsStyle.setLayoutParams(paramsGpsStyle);

        LinearLayout layoutView = (LinearLayout) findViewById(R.id.layoutView);
        layoutView.addView(layoutGpsStyle);
    }

    /**
     * Builds the list header: the filter summary takes two thirds of the width (weight 2 of 3) and
     * the right-aligned clear link the remaining third.
     */
    private void initHeaderLayout() {
        int intSize5 = CommonBase.dipToPx(this, 5.0F);
        int intSize10 = CommonBase.dipToPx(this, 10.0F);

        // 基础layout
        LinearLayout layoutRoot = new LinearLayout(this);
        layoutRoot.setBackgroundResource(R.color.cellgroupbackcolor);
        layoutRoot.setOrientation(LinearLayout.HORIZONTAL);
        layoutRoot.setWeightSum(3);
        AbsListView.LayoutParams paramRoot =
                new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
        layoutRoot.setLayoutParams(paramRoot);
        // 内容部分
        textViewFilterContent = new TextView(this);
        LinearLayout.LayoutParams paramButton_filterContent = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
        paramButton_filterContent.weight = 2;
        paramButton_filterContent.setMargins(intSize10, intSize5, intSize10, intSize10);
        textViewFilterContent.setSingleLine();
        textViewFilterContent.setEllipsize(TextUtils.TruncateAt.END);
        layoutRoot.addView(textViewFilterContent, paramButton_filterContent);
        // Button--清空
        textViewClear = new TextView(this);
        textViewClear.setText(R.string.jyhfiltermenu_button_clear_tilte);
        textViewClear.setTextColor(getResources().getColor(R.color.navbartextcolor));
        LinearLayout.LayoutParams paramButton = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
        paramButton.weight = 1;
        textViewClear.setGravity(Gravity.RIGHT);
        paramButton.setMargins(0, intSize5, intSize10, intSize10);
        layoutRoot.addView(textViewClear, paramButton);

        textViewClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing resets the menu's choices, hides the summary and clear link, and posts
                // a reload.
                filterMenuView.clearFilterSettting();
                filterMenuView.filterOKOnClick();
                textViewClear.setVisibility(View.GONE);
                textViewFilterContent.setVisibility(View.GONE);
                pullFrame.post(new Runnable() {
                    @Override
                    public void run() {
                        pullFrame.autoRefresh();
                    }
                });
            }
        });

        // Added before any adapter is set; refreshHttpData sets the adapter later and the list
        // wraps it with this header and the footer.
        listView.addHeaderView(layoutRoot);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK return from a screen started with code 100 reloads, and only when no
        // automatic refresh is already running.
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            if (!pullFrame.isAutoRefresh()) {
                pullFrame.post(new Runnable() {
                    @Override
                    public void run() {
                        pullFrame.autoRefresh();
                    }
                });
            }
        }
    }

    /*
     * 右上角的筛选
     */
    protected void searchHttpData(boolean isFirst) {
        // At most one filter request runs at a time; a call while one is loading is dropped.
        if (detailsFilter.IsLoading()) {
            return;
        }
        // Pull and list stay disabled until the filter or list response enables them again.
        pullFrame.setEnabled(false);
        listView.setEnabled(false);
        moreView.setVisibility(View.VISIBLE);
        String strPostUrl;
        // When the list is at its top, the load starts over at page 1.
        if (isPullEnabled) {
            count = 1;
        }

        // Each tab points the filter menu at its own count URL and posts to its own filter URL,
        // with the user key as parameter.
        if (isAgentSelected) {
            filterMenuView.setIsSingleView(false);
            filterMenuView.setSaveKeyHeader(Key_SaveDaiLi_Header);
            filterMenuView.setRefreshCountUrl(URLManager.getURL(URLManager.URL_CountAgent));
            filterMenuView.addRequestParam("userKey", SelfPersonInfo.PersonUserEO().getKey());
            strPostUrl = URLManager.getURL(URLManager.URL_SelectFilterAgent);
        } else {
            filterMenuView.setIsSingleView(false);
            filterMenuView.setSaveKeyHeader(Key_SaveDaiLi_Header);
            filterMenuView.setRefreshCountUrl(URLManager.getURL(URLManager.URL_PadMyAuto_Count));
            filterMenuView.addRequestParam("userKey", SelfPersonInfo.PersonUserEO().getKey());
            strPostUrl = URLManager.getURL(URLManager.URL_PadMyAuto_Filter);
        }

        SearchBean searchBean = new SearchBean();
        searchBean.addExp("userKey", SelfPersonInfo.PersonUserEO().getKey());
        searchBean.setPageNumber(count);
        searchBean.setPageSize(pageSize);
        detailsFilter.postData(strPostUrl, searchBean);
    }

    private void refreshFilterData() {
        StringBuilder filterContentBulder = new StringBuilder();
        filterContentBulder.append(getString(R.string.filter_title_condition));
        // The filter response supplies the menu items, which are handed to the menu before the
        // summary is built.
        filterItemList = detailsFilter.getBeanList(JYHFilterMenuItem.class);
        filterMenuView.setItemList(filterItemList);
        for (int i = 0; i < filterItemList.size(); i++) {
            // Items whose current choice is the "total" title are left out of the summary.
            if (!(filterItemList.get(i).getCurChild().getTitle()).equals(getString(R.string.filter_title_condition_totle))) {
                filterContentBulder.append(filterItemList.get(i).getCurChild().getTitle() + "|");
            }
        }
        // substring drops the last character: with choices A and B the builder holds the prefix
        // followed by A|B|, and the label shows the prefix followed by A|B.
        textViewFilterContent.setText(filterContentBulder.toString().substring(0, filterContentBulder.toString().length() - 1));
        // Then requests the car list as a first page, so no timeTo is sent.
        searchHttpDataNext(true);
    }

    @Override
    protected void searchHttpDataNext(boolean isFirst) {
        // A list request already loading makes this call a no-op.
        if (details.IsLoading()) {
            return;
        }
        String strPostUrl;
        if (isAgentSelected) {
            strPostUrl = URLManager.getURL(URLManager.URL_SelectAgent);
        } else {
            strPostUrl = URLManager.getURL(URLManager.URL_PadMyAuto_Search);
        }

        SearchBean searchBean = new SearchBean();
        searchBean.addExp("userKey", SelfPersonInfo.PersonUserEO().getKey());
        // getFilterParams returns the bean with the menu's current choices, and its return value
        // replaces the local reference.
        searchBean = filterMenuView.getFilterParams(searchBean);

        searchBean.setPageNumber(count);
        searchBean.setPageSize(pageSize);

        // Only follow-up pages carry timeTo, and only once a response has set time.
        if (!isFirst && time != null) {
            searchBean.addExp("timeTo", time);
        }
        details.postData(strPostUrl, searchBean);
    }

    @Override
    protected void refreshHttpData() {
        super.refreshHttpData();
        // isFinish drops responses that arrive after onDestroy; a failed response only enables the
        // controls again and leaves the list as it was.
        if (isFinish || !checkHttpResponseStatus(details)) {
            buttonPersons.setEnabled(true);
            buttonPersonsAuth.setEnabled(true);
            pullFrame.setEnabled(true);
            listView.setEnabled(true);
            return;
        }
        // Decides whether this response restarts or extends the list. If the whole list fits on
        // screen, it is appended only when both isPullEnabled and isLoadMore are set, otherwise it
        // restarts. If not, a response while the list is at its top restarts it, and any other
        // appends.
        if (isLessOnePage) {
            if (isPullEnabled && isLoadMore) {
                isLoadMore = false;
            } else {
                // Restarting goes through init_Foot_Layout, which replaces moreView, so the old
                // footer is removed first and the new one added after.
                count = 1;
                lastSize = 0;
                locate_list.clear();
                listView.removeFooterView(moreView);
                init_Foot_Layout();
                listView.addFooterView(moreView);
                isPullEnabled = false;
            }
        } else {
            isLoadMore = false;
            if (isPullEnabled) {
                count = 1;
                lastSize = 0;
                locate_list.clear();
                listView.removeFooterView(moreView);
                init_Foot_Layout();
                listView.addFooterView(moreView);
                isPullEnabled = false;
            }
        }

        // The page just received is counted, so the next request asks for the following page.
        count++;
        lastSize = locate_list.size();
        int i;
        // Appends every car of the response in order.
        for (i = 0; i < details.getBeanList(BeanCarInfoDetails.class).size(); i++) {
            locate_list.add((details.getBeanList(i, BeanCarInfoDetails.class)));
        }
        time = details.getSearchDate();

        // Each tab binds its own adapter with its own cell type, binding it only when not already set.
        BaseAdapter current = isAgentSelected ? adapter : myAdapter;
        // With header and footer attached, getAdapter returns the HeaderViewListAdapter wrapper,
        // so its wrapped adapter is compared: the same adapter is only notified, a different one
        // (first load or tab switch) is set anew.
        if (listView.getAdapter() instanceof HeaderViewListAdapter
                && ((HeaderViewListAdapter) listView.getAdapter()).getWrappedAdapter() == current) {
            current.notifyDataSetChanged();
        } else {
            listView.setAdapter(current);
        }

        // Every path that ends a load enables tabs, pull frame and list again.
        buttonPersons.setEnabled(true);
        buttonPersonsAuth.setEnabled(true);
        pullFrame.setEnabled(true);
        listView.setEnabled(true);
        textView.setVisibility(View.VISIBLE);

        // Loading ends when a page added nothing and the total is not 15, when the first page
        // brought fewer than 15, or when a page came back empty. Example: a first page of 8 gives
        // lastSize 0 and size 8, so loading ends; a first page of 15 keeps going, and a second
        // page of 0 then gives lastSize 15, size 15 and an empty page, so it ends.
        if ((lastSize == locate_list.size() && locate_list.size() != 15) || (lastSize == 0 && locate_list.size() < 15)
                || (lastSize == locate_list.size() && details.getBeanList(BeanCarInfoDetails.class).size() == 0)) {
            // When finished, the footer is put back as the last row showing the end message, its
            // text disabled so tapping it loads nothing.
            isLoadFinish = true;
            listView.removeFooterView(moreView);
            listView.addFooterView(moreView);
            textView.setText(R.string.listview_foot_msg);
            textView.setEnabled(false);
        } else {
            // Otherwise the footer is taken off, and the next page comes from scrolling to the
            // last row.
            isLoadFinish = false;
            listView.removeFooterView(moreView);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handle = false;
        // 按的返回键关闭筛选页面
        if (keyCode == KeyEvent.KEYCODE_BACK && filterMenuView.isOpen()) {
            filterMenuView.close();
            handle = true;
        } else {
            handle = super.onKeyDown(keyCode, event);
        }
        return handle;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Marks the screen finished so late list responses are ignored, then resets the filter
        // menu's choices.
        isFinish = true;

        if (filterMenuView != null) {
            filterMenuView.clearFilterSettting();
            filterMenuView.filterOKOnClick();
        }
    }

    @Override
    protected void setIsPullEnabled(boolean isEnabled) {
        // Kept locally because searchHttpData and refreshHttpData read this flag.
        isPullEnabled = isEnabled;
        super.setIsPullEnabled(isEnabled);
    }

    @Override
    protected void setInitPullOfListView(final ListView mListView) {
        super.setInitPullOfListView(mListView);
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                // A load-more starts when scrolling stops with the last row visible, unless
                // loading is finished; getCount includes the header and footer rows.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && mListView.getLastVisiblePosition() == mListView.getCount() - 1) {
                    if (!isLoadFinish) {
                        isLoadMore = true;
                        loadMoreResult();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Pull is enabled only when the first row sits at the top padding, or the list has
                // no children; at that point, unless loading is finished, isLessOnePage records
                // whether the last row is visible too.
                if (absListView.getFirstVisiblePosition() == 0) {
                    View sectionView = absListView.getChildAt(0);
                    if (sectionView != null) {
                        if (sectionView.getTop() == absListView.getPaddingTop()) {
                            if (!isLoadFinish) {
                                if (absListView.getLastVisiblePosition() == mListView.getCount() - 1) {
                                    isLessOnePage = true;
                                } else {
                                    isLessOnePage = false;
                                }
                            }
                            setIsPullEnabled(true);
                        } else {
                            setIsPullEnabled(false);
                        }
                    } else {
                        if (!isLoadFinish) {
                            if (absListView.getLastVisiblePosition() == mListView.getCount() - 1) {
                                isLessOnePage = true;
                            } else {
                                isLessOnePage = false;
                            }
                        }
                        setIsPullEnabled(true);
                    }
                } else {
                    setIsPullEnabled(false);
                }
            }
        });
    }

    /**
     * Disables pull and list, hides the footer's progress and text, then posts a follow-up page
     * request with no delay and notifies the current tab's adapter.
     */
    public void loadMoreResult() {
        pullFrame.setEnabled(false);
        listView.setEnabled(false);
        pg.setVisibility(View.INVISIBLE);
        textView.setVisibility(View.GONE);
        handler.postDelayed(new Runnable() {
            public void run() {
                searchHttpDataNext(false);
                if (isAgentSelected) {
                    adapter.notifyDataSetChanged();
                } else {
                    myAdapter.notifyDataSetChanged();
                }
            }
        }, 0);
    }

    private void init_Foot_Layout() {
        // Each call inflates a new footer and creates a new Handler, so callers remove the old
        // moreView before calling and add the new one after.
        moreView = getLayoutInflater().inflate(R.layout.moredata, null);
        textView = (TextView) moreView.findViewById(R.id.bt_load);
        pg = (ProgressBar) moreView.findViewById(R.id.pg);
        textView.setVisibility(View.GONE);
        handler = new Handler();
        textView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Tapping the footer text loads the next page the same way scrolling does.
                loadMoreResult();
            }
        });

        // Resetting here means every footer rebuild also restarts paging at page 1 with an empty
        // list.
        count = 1;
        locate_list.clear();
        lastSize = 0;
    }

}
