/*
 * Shows a paged list of information-circle search results for either a free-text search string or
 * a car type passed in the starting intent, narrowed by a filter menu. A refresh first posts a
 * filter-options request through detailsFilter. When that request succeeds, it fills the filter
 * menu, resets the page counter and the list, then posts the first list page through details. Each
 * successful list response appends its beans to locate_list, which the adapter renders, and
 * advances count, so scrolling to the bottom or tapping the footer asks for the next page. The
 * filter menu's OK and the clear row in the header both start a pull-to-refresh, which re-runs
 * this sequence with the current filter settings. HTTP callbacks switch to the UI thread before
 * they touch views or the list.
 */
package com.briririx.takeauto.app.searchcar;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.fendatra.midlibrary.CommonBase;
import cn.fendatra.midlibrary.http.HttpJsonDomain;
import cn.fendatra.midlibrary.http.HttpJsonDomainListener;
import cn.fendatra.midlibrary.widget.filter.JYHFilterMenuItem;
import cn.fendatra.midlibrary.widget.filter.JYHFilterMenuView;
import cn.fendatra.midlibrary.widget.floatingactionbutton.FloatingActionButton;
import cn.fendatra.midlibrary.widget.floatingactionbutton.FloatingActionMenu;
import cn.fendatra.midlibrary.widget.listview.PinnedSectionListView;

import com.briririx.takeauto.R;
import com.briririx.takeauto.app.main.BaseFormActivity;
import com.briririx.takeauto.app.others.CellInformationCircleSearchItem;
import com.briririx.takeauto.app.others.ServiceInformationCircleItemDetails;
import com.briririx.takeauto.bean.BeanInformationCircleSearch;
import com.briririx.takeauto.bean.SearchBean;
import com.briririx.takeauto.database.DBCarTypeOfCommon;
import com.briririx.takeauto.tools.SelfPersonInfo;
import com.briririx.takeauto.tools.URLManager;
import com.briririx.takeauto.tools.Util;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

/**
 * 信息圈搜索结果界面Form
 *
 */
public class ServiceInformationCircleResultActivity extends BaseFormActivity {

    /**
     * Car type chosen on the previous screen; it is null unless the intent carried Key_MainKey.
     * When set, its key is sent as autoType3Key with both the filter request and the list request.
     */
    private DBCarTypeOfCommon mSearchMainKey;
    /**
     * Free text from the intent; it is null unless Key_SearchString was present, and when set it
     * is sent as likeSearch.
     */
    private String mSearchString;
    public static final String Key_MainKey = "Key_MainKey";
    /**
     * Callers putting this extra must use the constant itself, because the key text is matched
     * exactly.
     */
    public static final String Key_SearchString = "Key_SerchString";
    public static final String Key_FormTitle = "Key_FormTitle";
    /**
     * Filter过滤控件数据保存头
     */
    private static final String Key_SaveSearchCar_Header = "SearchCar_Header_";
    private Context mContext;
    private LayoutInflater mInflater;
    //过滤选中数据
    private List<JYHFilterMenuItem> filterItemList;
    //主界面
    private PinnedSectionListView listView;
    //加载更多（继续加载更多的文本内容、显示刷新图标）
    public TextView textView;
    //加载更多（继续显示加载更多界面）
    public View moreView;
    //handler  上拉执行动作
    public Handler handler;
    /**
     * Next page number to request, counted from 1. It is reset to 1 on each filter refresh and
     * advanced after each successful page.
     */
    int count = 1;
    /**
     * List size before the latest page was appended; if the size is unchanged afterwards, that
     * page was empty.
     */
    int lastSize;
    public int lastVisibleIndex;
    //加载更多的时候显示进度条
    public ProgressBar pg;
    //过滤切换清除标致按钮
    private TextView textViewClear;
    private FloatingActionButton floatingButton;
    private FloatingActionMenu floatingMenu;
    /**
     * 过滤view
     */
    private JYHFilterMenuView filterMenuView;

    /**
     * 主列表数据提取器
     */
    private HttpJsonDomain details;
    private HttpJsonDomain detailsFilter;
    /**
     * Results gathered across pages. The adapter reads it directly, so it is changed only on the
     * UI thread and followed by notifyDataSetChanged.
     */
    private List<BeanInformationCircleSearch> locate_list = new ArrayList<BeanInformationCircleSearch>();

    /**
     * Renders locate_list with a single row type; rows are recycled
     * CellInformationCircleSearchItem views refilled through setData.
     */
    private BaseAdapter adapter = new PinnedSectionListView.PinnedSectionListAdapter() {
        @Override
        public int getCount() {
            return locate_list.size();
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
        public int getViewTypeCount() {
            return 1;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            BeanInformationCircleSearch beanItem = locate_list.get(position);
            // getViewTypeCount returns 1, so any recycled view is one this adapter created, and
            // the cast below holds.
            if (view == null) {
                view = new CellInformationCircleSearchItem(mContext);
            }
            ((CellInformationCircleSearchItem) view).setData(beanItem);
            return view;
        }

        @Override
        public boolean isEnabled(int position) {
            return true;
        }
    };

    /**
     * 列表项点击监听
     */
    private AdapterView.OnItemClickListener listviewClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            // The details screen opens only when checkCompanyAuthStatus passes; otherwise the tap
            // does nothing here.
            if (checkCompanyAuthStatus()) {
                // The position counts the header row, so the item is read through the list's
                // wrapping adapter instead of locate_list. That adapter yields null for the header
                // and footer rows, and the check below skips them.
                BeanInformationCircleSearch mCarItem = (BeanInformationCircleSearch) ((Adapter) adapterView.getAdapter()).getItem(position);
                if (mCarItem != null) {
                    Intent intent = new Intent(ServiceInformationCircleResultActivity.this, ServiceInformationCircleItemDetails.class);
                    intent.putExtra("informationcirclesearch", mCarItem);
                    startActivity(intent);
                }
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_pulllistviewactivity);
        Util.MyLog("Activity_Name", "-----------------ServiceInformationCircleResultActivity----------------", true);
        mContext = this;
        mInflater = LayoutInflater.from(this);
        setInitPullHeaderView();
        //判断界面过来的数据情况--两种
        if (getIntent().getExtras().containsKey(Key_SearchString)) {
            mSearchString = getIntent().getStringExtra(Key_SearchString);
            setFormTitle(mSearchString);
        }
        if (getIntent().getExtras().containsKey(Key_MainKey)) {
            mSearchMainKey = (DBCarTypeOfCommon) getIntent().getSerializableExtra(Key_MainKey);
            setFormTitle(mSearchMainKey.getCnName());
        }

        /**
         * 初始化过滤器和清除选项
         */
        filterMenuView = new JYHFilterMenuView(this,new JYHFilterMenuView.JYHFilterMenuHandler() {
            @Override
            public void onFilterOK() {
                textViewClear.setVisibility(View.VISIBLE);
                pullFrame.post(new Runnable() {
                    @Override
                    public void run() {
                        pullFrame.autoRefresh();
                    }
                });
            }
        });
        filterMenuView.setIsSingleView(false);
        // Prefix under which the filter menu saves its selections, keeping them apart from other
        // screens' filters.
        filterMenuView.setSaveKeyHeader(Key_SaveSearchCar_Header);
        filterMenuView.setRefreshCountUrl(URLManager.getURL(URLManager.URL_CountAll));
        // The filter's count request gets the same user, car type and search-text scope that
        // searchHttpData and searchHttpDataNext send.
        filterMenuView.addRequestParam("userKey", SelfPersonInfo.PersonUserEO().getKey());
        if(mSearchMainKey!=null)
            filterMenuView.addRequestParam("autoType3Key", mSearchMainKey.getKey());
        if(mSearchString!=null)
            filterMenuView.addRequestParam("likeSearch", mSearchString);

        setLeftButtonVisible(View.VISIBLE);
        setLeftButtonOnDefaultClickListen();
        setRightButtonBackground(R.drawable.selector_navbar_left_filter);
        setRightButtonOnClickListen(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                filterMenuView.toggle();
            }
        });

        // List-page fetcher. refreshHttpData runs on the UI thread after every finish, success or
        // failure, and checks the response status itself.
        details = new HttpJsonDomain(this, new HttpJsonDomainListener() {
            @Override
            public void onProgress(long bytesWritten, long totalSize) {

            }

            @Override
            public void onFinish(boolean isSusscess, HttpJsonDomain httpJsonDomain) {
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        refreshHttpData();
                    }
                };
                runOnUiThread(runnable);
            }
        });

        listView = (PinnedSectionListView) findViewById(R.id.listView);
        // A transparent cache hint stops rows from flashing a solid background while the list
        // scrolls.
        listView.setCacheColorHint(0);
        listView.setCacheColorHint(0);
        listView.setDivider(new ColorDrawable(getResources().getColor(R.color.listviewdividercolor)));
        listView.setDividerHeight(1);
        listView.setSelector(R.drawable.selector_listview_style);
        listView.setOnItemClickListener(listviewClick);
        //列表顶部显示取消过滤内容按钮
        initHeaderLayout();
        textViewClear.setVisibility(View.GONE);
        init_Foot_Layout(); //加载底部view
        // The header and footer are attached before setAdapter, which older Android versions
        // require.
        listView.addFooterView(moreView);
        listView.setAdapter(adapter);
        setInitPullOfListView(listView);

        // Filter-options fetcher. Success fills the filter menu and chains into the first list
        // page; failure only ends the pull-to-refresh spinner.
        detailsFilter = new HttpJsonDomain(this, new HttpJsonDomainListener() {
            @Override
            public void onProgress(long bytesWritten, long totalSize) {

            }

            @Override
            public void onFinish(boolean isSusscess, HttpJsonDomain httpJsonDomain) {
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        if (checkHttpResponseStatus(detailsFilter)) {
                            refreshFilterData();
                        } else
                            pullFrame.refreshComplete();
                    }
                };
                runOnUiThread(runnable);
            }
        });
    }

    @Override
    protected void setIsPullEnabled(boolean isPullEnabled) {
        super.setIsPullEnabled(isPullEnabled);
    }

    @Override
    protected void setInitPullOfListView(ListView mListView) {
        super.setInitPullOfListView(mListView);

        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                //如果最后一个可见即滑到底部，
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && mListView.getLastVisiblePosition() == mListView.getCount() - 1) {
                    loadMoreResult();
                }
            }

            /**
             * firstVisibleItem 屏幕第一个项目对应的下标
             * visibleItemCount 屏幕中数目
             * totalItemCount 总体条数
             */
            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                int firstTop;
                // Pull-to-refresh is enabled only at the very top of the list: first position 0
                // with the first child flush against the top padding, or no child laid out yet.
                if (absListView.getFirstVisiblePosition() == 0) {
                    View firstView = absListView.getChildAt(0);
                    if (firstView != null) {
                        firstTop = firstView.getTop();
                        if (firstTop == absListView.getPaddingTop())
                            setIsPullEnabled(true);
                        else
                            setIsPullEnabled(false);
                    }
                    else{
                        setIsPullEnabled(true);
                    }
                }
                else{
                    setIsPullEnabled(false);
                }
            }
        });
    }

    public void loadMoreResult() {
        // Hides the footer text behind a progress bar for a fixed 1000 ms, then posts the
        // next-page request and restores the footer. The bar disappears when the request is sent,
        // not when it returns, and refreshHttpData appends the rows later.
        pg.setVisibility(View.VISIBLE);
        textView.setVisibility(View.GONE);
        handler.postDelayed(new Runnable() {
            public void run() {
                // searchHttpDataNext ignores the call while a page is still loading, so repeated
                // triggers do not duplicate a page.
                searchHttpDataNext(true);
                textView.setVisibility(View.VISIBLE);
                pg.setVisibility(View.GONE);
                adapter.notifyDataSetChanged();
            }
        }, 1000);
    }

    private void init_Foot_Layout() {
        // Footer holding the load-more text and a progress bar. The text stays hidden until the
        // first page arrives in refreshHttpData.
        moreView = getLayoutInflater().inflate(R.layout.moredata, null);
        textView = (TextView) moreView.findViewById(R.id.bt_load);
        pg = (ProgressBar) moreView.findViewById(R.id.pg);
        textView.setVisibility(View.GONE); //刚开始不显示
        // The Handler is created on the UI thread here, so the delayed load-more work runs on that
        // thread.
        handler = new Handler();
        textView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                loadMoreResult();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Starts an auto-refresh on each return to the screen, unless one is already in progress.
        if (!pullFrame.isAutoRefresh())
            pullFrame.post(new Runnable() {
                @Override
                public void run() {
                    pullFrame.autoRefresh();
                }
            });
    }

    /**
     * 头部显示取消过滤view，宽度填充屏幕，右对齐
     */
    private void initHeaderLayout() {
        // Sizes are converted once so that the margins scale with screen density.
        int intSize5 = CommonBase.dipToPx(this, 5);
        int intSize10 = CommonBase.dipToPx(this, 10);
        int intSize17 = CommonBase.dipToPx(this, 17);
        int intSize30 = CommonBase.dipToPx(this, 30);
        //外层线性布局
        LinearLayout layoutRoot = new LinearLayout(this);
        layoutRoot.setBackgroundResource(R.color.cellgroupbackcolor);
        layoutRoot.setOrientation(LinearLayout.HORIZONTAL);
        layoutRoot.setGravity(Gravity.RIGHT);
        // A click anywhere in the header row clears the saved filter selections, applies the empty
        // filter, hides the clear text and refreshes.
        layoutRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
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
        AbsListView.LayoutParams paramRoot = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutRoot.setLayoutParams(paramRoot);
        //textview
        textViewClear = new TextView(this);
        textViewClear.setText(R.string.jyhfiltermenu_button_clear_tilte);
        textViewClear.setTextColor(getResources().getColor(R.color.navbartextcolor));
        LinearLayout.LayoutParams paramButton = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        paramButton.setMargins(intSize10, intSize5, intSize10, intSize10);
        layoutRoot.addView(textViewClear, paramButton);
        listView.addHeaderView(layoutRoot);
    }

    @Override
    protected void searchHttpData(boolean isResume) {
        // Skipped while a filter request is in flight, so overlapping refreshes send only one
        // request.
        if (!detailsFilter.IsLoading()) {
            RequestParams params = URLManager.getDefaultParams();
            // Parameters are sent as a JSON body.
            params.setUseJsonStreamer(true);
            //获取当前用户
            params.put("userKey", SelfPersonInfo.PersonUserEO().getKey());
            if(mSearchMainKey!=null)
                params.put("autoType3Key", mSearchMainKey.getKey());
            if(mSearchString!=null)
                params.put("likeSearch", mSearchString);
            String strPostUrl = URLManager.getURL(URLManager.URL_SelectFilterAll);
            detailsFilter.postData(strPostUrl, params);
        }
    }

    /**
     * 过滤提取数据导入view
     */
    private void refreshFilterData() {
        // Items go into the filter menu before the list query, because searchHttpDataNext reads
        // the current selections through getFilterParams.
        filterItemList = detailsFilter.getBeanList(JYHFilterMenuItem.class);
        JYHFilterMenuItem firstFilterItem = detailsFilter.getBeanList(0,JYHFilterMenuItem.class);
        filterMenuView.setItemList(filterItemList);
        // A refresh starts the list again from page 1.
        count = 1;
        // Old rows are dropped before page 1 is requested, so the refreshed list does not keep
        // earlier results.
        locate_list.clear();
        searchHttpDataNext(true);
    }

    @Override
    protected void searchHttpDataNext(boolean isResume) {
        if (!details.IsLoading()) {
            String strPostUrl = URLManager.getURL(URLManager.URL_InformationCircleSelect);
            SearchBean searchBean = new SearchBean();
            searchBean.addExp("userKey", SelfPersonInfo.PersonUserEO().getKey());
            // Filter selections are merged after userKey and before the scope conditions; the
            // returned bean replaces the local one.
            searchBean = filterMenuView.getFilterParams(searchBean);
            //列表内容前提
            if(mSearchMainKey!=null)
                searchBean.addExp("autoType3Key", mSearchMainKey.getKey());
            if(mSearchString!=null)
                searchBean.addExp("likeSearch", mSearchString);
            searchBean.setPageNumber(count);
            // Pages hold 2 rows: page 1 is rows 1–2, page 2 is rows 3–4, and so on.
            searchBean.setPageSize(2);
            details.postData(strPostUrl, searchBean);
        }
    }

    /**
     * 主界面下的列表内容
     */
    @Override
    protected void refreshHttpData() {
        super.refreshHttpData();
        // On a failed response nothing changes and count stays the same, so the next load-more
        // asks for the same page again.
        if (checkHttpResponseStatus(details)) {
            // count advances even for an empty page. Example: with 4 rows loaded and count at 3,
            // an empty page 3 leaves the size at 4, equal to lastSize, so the end message shows
            // and count becomes 4.
            count++;
            lastSize = locate_list.size();
            for (int i = 0; i < details.getBeanList(BeanInformationCircleSearch.class).size(); i++) {
                locate_list.add(details.getBeanList(i, BeanInformationCircleSearch.class));
            }
            adapter.notifyDataSetChanged();
            textView.setVisibility(View.VISIBLE);
            if (lastSize == locate_list.size()) {
                textView.setText("已加载到最后一页");
            }
        }

    }

    /**
     * 当按下返回键时,  处理过滤view关闭
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isClose = false;
        // Back closes an open filter menu and consumes the key; otherwise the base activity's
        // handling decides the result.
        if (keyCode == KeyEvent.KEYCODE_BACK && filterMenuView.isOpen()) {
            filterMenuView.close();
            isClose = true;
        } else
            isClose = super.onKeyDown(keyCode, event);
        return isClose;
    }
}
