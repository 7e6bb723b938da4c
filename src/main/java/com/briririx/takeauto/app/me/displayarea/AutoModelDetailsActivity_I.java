/*
 * Shows a paged list of vehicles for one model key, fetched by POST requests and drawn as
 * DisplayAreaListItem rows. onCreate wires the list, a footer "load more" view and an
 * HttpJsonDomain whose completion callback runs refreshHttpData on the UI thread, then starts an
 * automatic pull refresh that issues the first request. searchHttpData sends page number count
 * with page size 15. refreshHttpData either clears the list or appends the returned page, then
 * decides from list sizes whether more pages remain. The scroll listener keeps isPullEnabled,
 * isLessOnePage and isLoadFinish in step with the list position, and those flags choose between
 * clearing and appending.
 */
package com.briririx.takeauto.app.me.displayarea;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.fendatra.midlibrary.http.HttpJsonDomain;
import cn.fendatra.midlibrary.http.HttpJsonDomainListener;
import cn.fendatra.midlibrary.widget.listview.PinnedSectionListView;

import com.briririx.takeauto.R;
import com.briririx.takeauto.app.main.BaseFormActivity;
import com.briririx.takeauto.bean.BeanCarInfoDetails;
import com.briririx.takeauto.bean.BeanUserEO;
import com.briririx.takeauto.bean.SearchBean;
import com.briririx.takeauto.database.DBCarTypeOfCommon;
import com.briririx.takeauto.tools.SelfPersonInfo;
import com.briririx.takeauto.tools.URLManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

//车型详情列表界面
public class AutoModelDetailsActivity_I extends BaseFormActivity {

    /**
     * Intent extra key whose value is sent as the "autoType" search expression in searchHttpData.
     */
    public static final String Key_Title = "Key_Title";
    /**
     * Intent extra key for the model key sent as "autoType3Key"; when absent, autoType3Key stays
     * null.
     */
    public static final String Key_AutoType3Key = "Key_AutoType3Key";
    private String autoType3Key;
    private List<DBCarTypeOfCommon> rowListSource;
    private PinnedSectionListView listView;
    private Context mContext;
    /**
     * Page number for the next request: forced to 1 on a pull refresh and incremented after every
     * successful response, so after the first page it is 2.
     */
    int count = 1;
    private BeanUserEO beanUserEO;
    private HttpJsonDomain details;
    private LayoutInflater mInflater;
    private Button backBtn;
    public View moreView;
    public TextView textView;
    /**
     * Parsed with Integer.valueOf for each request; the end-of-data test in refreshHttpData
     * compares with a literal 15, not with this field.
     */
    private String pageSize = "15";
    /**
     * Set by refreshHttpData once no further page is expected; while true, reaching the bottom
     * does not call loadMoreResult.
     */
    private boolean isLoadFinish = false;
    private Date time = null;
    /**
     * True when, with the list at its top, the last visible position is the last one, meaning
     * every row fits on screen; refreshHttpData uses it to choose between clearing and appending.
     */
    private boolean isLessOnePage;
    /**
     * Backing data for the adapter; pages are appended here in request order and cleared on a
     * refresh.
     */
    private List<BeanCarInfoDetails> locate_list = new ArrayList<BeanCarInfoDetails>();
    public static final String Key_CompanyBean = "Key_CompanyBean";
    private Button title_TextView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_pulllistviewactivity);

        mContext = this;

        setInitPullHeaderView();

        rowListSource = new ArrayList<DBCarTypeOfCommon>();
        beanUserEO = SelfPersonInfo.PersonUserEO();
        mInflater = LayoutInflater.from(this);

        // getExtras() is dereferenced directly, so the starting intent must carry an extras
        // bundle.
        if (getIntent().getExtras().containsKey(Key_AutoType3Key)) {
            autoType3Key = getIntent().getStringExtra(Key_AutoType3Key);
        }

        backBtn = (Button) findViewById(R.id.header_LeftButton);
        title_TextView = (Button) findViewById(R.id.header_txtTitle);
        title_TextView.setText("车辆列表");
        setRightButtonVisible(View.INVISIBLE);

        backBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        listView = (PinnedSectionListView) findViewById(R.id.listView);

        listView.setCacheColorHint(0);

        listView.setCacheColorHint(0);
        listView.setDivider(new ColorDrawable(getResources().getColor(
                R.color.listviewdividercolor)));
        listView.setDividerHeight(1);
        listView.setSelector(R.drawable.selector_listview_style);

        listView.setOnItemClickListener(listviewClick);

        init_Foot_Layout();

        // The footer is added before setAdapter, the order older ListView versions require for
        // footers.
        listView.addFooterView(moreView);
        listView.setAdapter(adapter);
        setInitPullOfListView(listView);

        details = new HttpJsonDomain(this, new HttpJsonDomainListener() {

            @Override
            public void onProgress(long progress, long max) {
            }

            @Override
            public void onFinish(boolean isError, HttpJsonDomain domain) {
                // refreshHttpData touches views, so it is posted to the UI thread; isError is not
                // read here because refreshHttpData checks the response status itself.
                Runnable r = new Runnable() {

                    @Override
                    public void run() {
                        refreshHttpData();
                    }
                };
                runOnUiThread(r);
            }
        });

        // post defers autoRefresh until onCreate has returned and the frame is in the view
        // hierarchy.
        if (!pullFrame.isAutoRefresh()) {
            pullFrame.post(new Runnable() {

                @Override
                public void run() {
                    pullFrame.autoRefresh();
                }
            });
        }
    }

    /**
     * Row count covers only locate_list, so the footer view is not one of the adapter's items.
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
        public View getView(final int position, View convertView, ViewGroup parent) {
            BeanCarInfoDetails beanItem = locate_list.get(position);
            if (convertView == null) {
                // There is a single view type, so any recycled convertView is a
                // DisplayAreaListItem and only needs new data.
                convertView = new DisplayAreaListItem(mContext);
            }
            DisplayAreaListItem view = (DisplayAreaListItem) convertView;
            view.setData(beanItem);
            return convertView;
        }
    };

    @Override
    protected void setIsPullEnabled(boolean status) {
        // Records the pull state so searchHttpData and refreshHttpData can tell a pull refresh
        // from a load-more request.
        isPullEnabled = status;
        super.setIsPullEnabled(status);
    }

    private boolean isPullEnabled;

    // 判断是否需要加载数据
    @Override
    protected void setInitPullOfListView(final ListView mListView) {
        super.setInitPullOfListView(mListView);

        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    // getCount includes the footer, so this fires when the last row or the footer
                    // is at the bottom and the list has stopped moving.
                    if (mListView.getLastVisiblePosition() == mListView
                            .getCount() - 1 && !isLoadFinish) {// 到底了
                        // 可以加载下一页
                        isLoadMore = true;
                        loadMoreResult();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // Pull-to-refresh is enabled only while the first row sits flush with the top
                // padding; any scroll away from the top disables it.
                if (view.getFirstVisiblePosition() == 0) {
                    View firstVisibleItemView = view.getChildAt(0);
                    if (firstVisibleItemView != null) {
                        // 是顶部
                        if (firstVisibleItemView.getTop() == view
                                .getPaddingTop()) {
                            if (!isLoadFinish)// 没有加载到最后一页
                                if (view.getLastVisiblePosition() == view
                                        .getCount() - 1) {
                                    isLessOnePage = true;
                                } else {
                                    isLessOnePage = false;
                                }
                            setIsPullEnabled(true);
                        } else {
                            setIsPullEnabled(false);
                        }
                    } else {
                        // 是顶部
                        if (!isLoadFinish)
                            if (view.getLastVisiblePosition() == view.getCount() - 1) {
                                isLessOnePage = true;
                            } else {
                                isLessOnePage = false;
                            }
                        setIsPullEnabled(true);
                    }
                } else {
                    setIsPullEnabled(false);
                }
            }
        });
    }

    public int lastVisibleIndex;
    public ProgressBar pg;

    // handler 加载更多的View
    public Handler handler;

    // 加载更多的操作
    public void loadMoreResult() {

        // Both stay disabled until refreshHttpData re-enables them when the response arrives.
        pullFrame.setEnabled(false);
        listView.setEnabled(false);
        pg.setVisibility(View.VISIBLE); // 加载进度条可见
        textView.setVisibility(View.GONE);

        // 实现加载效果
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                searchHttpData(false);
                textView.setVisibility(View.VISIBLE);
                pg.setVisibility(View.GONE); // 加载界面进度圈不可见
                adapter.notifyDataSetChanged();
            }
        }, 0);

    }

    // 初始化FooterView
    private void init_Foot_Layout() {
        // 从相应的layout中提取出view用来显示加载效果
        moreView = getLayoutInflater().inflate(R.layout.moredata, null);
        // init_Foot_Layout runs again on each reset in refreshHttpData, so textView and pg always
        // point at the footer currently attached.
        textView = (TextView) moreView.findViewById(R.id.bt_load);
        pg = (ProgressBar) moreView.findViewById(R.id.pg);

        textView.setVisibility(View.GONE);
        handler = new Handler();
        textView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                loadMoreResult();
            }
        });
    }

    private AdapterView.OnItemClickListener listviewClick = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            // Positions at or past the data size belong to the footer and open nothing.
            if (position >= locate_list.size()) {
                return;
            }
            Intent intent = new Intent(AutoModelDetailsActivity_I.this, AutoDetailsInfoActivity.class);
            // Uses the same string as Key_CompanyBean.
            intent.putExtra("Key_CompanyBean", beanUserEO);
            intent.putExtra("key", locate_list.get(position).getKey());
            startActivity(intent);
        }
    };

    @Override
    protected void searchHttpData(boolean isDown) {
        // While a request is in flight, further calls are ignored, so repeated scroll or click
        // triggers send one request.
        if (!details.IsLoading()) {
            pullFrame.setEnabled(false);
            listView.setEnabled(false);

            // A pull refresh always restarts from the first page.
            if (isPullEnabled) {
                count = 1;
            }
            String strPostUrl = URLManager.getURL(URLManager.URL_SearchAutoModel);
            SearchBean searchBean = new SearchBean();
            searchBean.setPageNumber(count);
            searchBean.setPageSize(Integer.valueOf(pageSize));
            searchBean.addExp("autoType3Key", autoType3Key);
            searchBean.addExp("autoType", getIntent().getStringExtra(Key_Title));
            details.postData(strPostUrl, searchBean);
        }
    }

    private boolean isLoadMore;

    int lastSize;

    @Override
    protected void refreshHttpData() {
        super.refreshHttpData();
        // On a failed status only the views are re-enabled; the list, count and flags stay
        // unchanged.
        if (this.checkHttpResponseStatus(details)) {

            // If all rows fit on screen, a pull that coincides with a load-more keeps the current
            // rows and just clears isLoadMore; otherwise the list is reset. With more than a page,
            // only a pull resets.
            if (isLessOnePage) {// 小于一页
                if (isPullEnabled && isLoadMore)// 如果是下拉的，判断当前是否是去加载更多的
                    isLoadMore = false;
                else {
                    // Reset: empties the data, rebuilds the footer views and clears the pull flag
                    // so the next response appends.
                    count = 1;
                    lastSize = 0;
                    locate_list.clear();
                    listView.removeFooterView(moreView);
                    init_Foot_Layout();
                    listView.addFooterView(moreView);
                    isPullEnabled = false;
                }
            } else {// 大于一页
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

            // After a reset count goes from 1 to 2, so the following load-more asks for page 2.
            count++;
            lastSize = locate_list.size();
            for (int i = 0; i < details.getBeanList(BeanCarInfoDetails.class)
                    .size(); i++) {
                locate_list.add(details.getBeanList(i,
                        BeanCarInfoDetails.class));
            }
            time = details.getSearchDate();
            adapter.notifyDataSetChanged();

            pullFrame.setEnabled(true);
            listView.setEnabled(true);
            textView.setVisibility(View.VISIBLE);
            // Examples: a first page of 12 rows gives lastSize 0 and size 12, which is under 15,
            // so loading ends. A second page of 15 rows after 15 gives 15 and 30, which matches no
            // case, so more pages are expected. An empty reply after exactly 15 rows matches only
            // the third case.
            if ((lastSize == locate_list.size() && locate_list.size() != 15)
                    || (lastSize == 0 && locate_list.size() < 15)
                    || (lastSize == locate_list.size() && details.getBeanList(BeanCarInfoDetails.class).size() == 0)) {// 没有可加载的项了
                isLoadFinish = true;
                // Removing before adding keeps a single copy of the footer, placed last, showing
                // the end message.
                listView.removeFooterView(moreView);
                listView.addFooterView(moreView);
                textView.setText(R.string.listview_foot_msg);
                textView.setEnabled(false);
            } else {
                // More pages are expected, so the footer is detached; reaching the last data row
                // then triggers the next load.
                isLoadFinish = false;
                listView.removeFooterView(moreView);
            }
        } else {
            pullFrame.setEnabled(true);
            listView.setEnabled(true);
        }
    }
}
