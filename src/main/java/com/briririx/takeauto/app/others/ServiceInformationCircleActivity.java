/*
 * Shows a paged, searchable list of information-circle posts loaded from the server, with
 * pull-to-refresh at the top and load-more at the bottom. One HttpJsonDomain, built in onCreate,
 * posts a SearchBean holding the page number, the page size and an optional keyword. Its
 * completion callback switches to the UI thread and calls refreshHttpData, which either resets or
 * extends locate_list and decides whether the footer shows the end-of-list message. The scroll
 * listener keeps isPullEnabled, isLessOnePage and isLoadMore in step with the list position, and
 * refreshHttpData reads these flags to tell a fresh first page from an appended one. Rows with an
 * ad URL open a web page and other rows open a detail screen; a RESULT_OK from that screen or from
 * the release screen (request code 100) starts a refresh.
 */
package com.briririx.takeauto.app.others;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.fendatra.midlibrary.http.HttpJsonDomain;
import cn.fendatra.midlibrary.http.HttpJsonDomainListener;
import cn.fendatra.midlibrary.widget.floatingactionbutton.FloatingActionButton;
import cn.fendatra.midlibrary.widget.listview.PinnedSectionListView;

import com.briririx.takeauto.R;
import com.briririx.takeauto.app.main.BaseFormActivity;
import com.briririx.takeauto.bean.BeanCarInfoDetails;
import com.briririx.takeauto.bean.BeanInformationCircleSearch;
import com.briririx.takeauto.bean.SearchBean;
import com.briririx.takeauto.tools.DialogTools;
import com.briririx.takeauto.tools.URLManager;
import com.briririx.takeauto.tools.Util;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Title: ServiceInformationCircleActivity (信息圈)
 * Description: 输入信息条件后得到信息列表
 */
public class ServiceInformationCircleActivity extends BaseFormActivity {
    private Context mContext;
    private PinnedSectionListView listView;
    private EditText textSearch;

    private FloatingActionButton floatingButton;
    private ImageView search_iv_delete;

    /**
     * Set by refreshHttpData when the last response added no rows or the first page came back
     * short. While it is true, reaching the bottom of the list no longer requests another page.
     */
    private boolean isLoadFinish = false;
    public View moreView;
    public TextView textView;
    public ProgressBar pg;
    public int lastVisibleIndex;
    public Handler handler;
    /**
     * Mirrors the base class pull state through setIsPullEnabled and is true only while the list
     * sits at its very top. searchHttpData and refreshHttpData read it to treat a response as a
     * fresh first page.
     */
    private boolean isPullEnabled;
    /**
     * Set when a scroll to the bottom starts a next-page load. refreshHttpData clears it when the
     * whole list fits on screen, so that response is appended instead of replacing the list.
     */
    private boolean isLoadMore;
    /**
     * True when, with the list at its top, the last adapter position is also visible, so all rows
     * plus the footer fit on one screen. In that state top and bottom coincide, and isPullEnabled
     * alone cannot tell a refresh from a load-more.
     */
    private boolean isLessOnePage;

    private HttpJsonDomain details;
    private String mSearchString;
    /**
     * Page number sent with the next request. It starts at 1 and refreshHttpData increments it
     * after each successful response, so after the first page it is 2.
     */
    int count = 1;
    /**
     * Page size sent with every request; the end-of-list test in refreshHttpData uses the same
     * value, 15, written out directly.
     */
    private Integer pageSize = 15;
    //上次查询返回的搜索时间
    private Date time = null;

    /**
     * Size of locate_list just before the latest response was appended. It is compared with the
     * new size to detect a response that added nothing.
     */
    int lastSize ;
    /**
     * Backing rows for the adapter. It is cleared on a refresh or a new keyword search and
     * appended to on load-more.
     */
    private List<BeanInformationCircleSearch> locate_list = new ArrayList<BeanInformationCircleSearch>();
    public static final String Key_FormTitle = "formTitle";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_information_circle);
        Util.MyLog("Activity_Name", "-----------------ServiceInformationCircleActivity----------------", true);

        // Keeps the soft keyboard closed when the screen opens, even though the layout contains
        // the search EditText.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        setRightButtonVisible(View.INVISIBLE);
        setLeftButtonOnDefaultClickListen();
        setFormTitle(getResources().getString(R.string.InformationCircle));

        setInitPullHeaderView();
        mContext = this;
        View layoutSearch = findViewById(R.id.layoutSearch);
        layoutSearch.setVisibility(View.VISIBLE);
        initFloatingButtonView();

        textSearch = (EditText) findViewById(R.id.txtSearchText);
        search_iv_delete = (ImageView) findViewById(R.id.search_iv_delete);
        // Empties the keyword and then refreshes, so the list returns unfiltered. The refresh is
        // skipped if one is already running, and it is posted to the pull frame so it runs after
        // this click handler returns.
        search_iv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                textSearch.setText("");
                if (!pullFrame.isAutoRefresh()) {
                    pullFrame.post(new Runnable() {
                        @Override
                        public void run() {
                            pullFrame.autoRefresh();
                        }
                    });
                }

            }
        });
        textSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The delete icon is shown only while the search box holds text.
                if (TextUtils.isEmpty(s)) {
                    search_iv_delete.setVisibility(View.GONE);
                } else {
                    search_iv_delete.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        textSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                // Accepts both the keyboard's Send action and a hardware Enter key. Requiring
                // ACTION_DOWN limits an Enter press to one search, not one per key event.
                if (actionId == EditorInfo.IME_ACTION_SEND || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN)) {
                    postSearchData(textSearch.getText().toString());
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                    return true;
                }
                return false;
            }
        });



        listView = (PinnedSectionListView) findViewById(R.id.listView);
        //缓存背景色设为透明
        listView.setCacheColorHint(0);
        listView.setCacheColorHint(0);
        //用来分割每个Item
        listView.setDivider(new ColorDrawable(getResources().getColor(R.color.listviewdividercolor)));
        listView.setDividerHeight(1);
        listView.setSelector(R.drawable.selector_listview_style);
        // Item clicks open either the ad's web page or the post's detail screen.
        listView.setOnItemClickListener(listviewClick);

        // The footer is built and added before setAdapter, which older Android versions require
        // for footer views.
        init_Foot_Layout();
        listView.addFooterView(moreView);

        listView.setAdapter(adapter);

        // The override installs the scroll listener that drives pull and load-more.
        setInitPullOfListView(listView);

        //异步查询信息列表
        details = new HttpJsonDomain(this, new HttpJsonDomainListener() {
            @Override
            public void onProgress(long bytesWritten, long totalSize) {

            }

            @Override
            public void onFinish(boolean isSuccess, HttpJsonDomain sender) {
                // refreshHttpData touches views, so it is run through runOnUiThread whatever
                // thread delivers onFinish. It runs on failure as well as success, and
                // refreshHttpData checks the status itself.
                Runnable update = new Runnable() {
                    public void run() {
                        refreshHttpData();
                    }
                };
                runOnUiThread(update);
            }
        });

        // Starts the first load. autoRefresh is posted to the pull frame's queue, so it runs after
        // onCreate returns.
        if (!pullFrame.isAutoRefresh()) {
            pullFrame.post(new Runnable() {
                @Override
                public void run() {
                    pullFrame.autoRefresh();
                }
            });
        }
    }

    @Override
    protected void setIsPullEnabled(boolean isEnabled) {
        // Keeps a local copy of the pull state, because refreshHttpData needs to read it later.
        isPullEnabled = isEnabled;
        super.setIsPullEnabled(isEnabled);
    }

    @Override
    protected void setInitPullOfListView(final ListView mListView) {
        super.setInitPullOfListView(mListView);

        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Fires only when scrolling stops with the last adapter position in view. The
                // count includes the footer, so count - 1 is the footer's position whenever the
                // footer is attached.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                        && mListView.getLastVisiblePosition() == (mListView.getCount() - 1)) {
                    if (!isLoadFinish) {
                        isLoadMore = true;
                        loadMoreResult();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // Pull is enabled only when the first row's top sits exactly at the top padding;
                // any scroll offset at all disables it.
                if (view.getFirstVisiblePosition() == 0) {
                    View firstVisibleItemView = view.getChildAt(0);
                    if (firstVisibleItemView != null) {
                        if (firstVisibleItemView.getTop() == view.getPaddingTop()) {
                            if (!isLoadFinish) {
                                if (view.getLastVisiblePosition() == view.getCount() - 1)
                                    isLessOnePage = true;
                                else
                                    isLessOnePage = false;
                            }
                            setIsPullEnabled(true);
                        } else {
                            setIsPullEnabled(false);
                        }
                    } else {
                        // With no child views yet, for example an empty list, the list is treated
                        // as being at its top.
                        if (!isLoadFinish) {
                            if (view.getLastVisiblePosition() == view.getCount() - 1)
                                isLessOnePage = true;
                            else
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

    /**
     * Disables the pull frame and the list, switches the footer to its spinner, and posts the
     * next-page request with a zero delay, which only defers it to the next pass of the main
     * looper. The request is asynchronous, so the footer text returns and the spinner hides right
     * after the request is posted, not when the page arrives. refreshHttpData re-enables the
     * views.
     */
    public void loadMoreResult() {
        pullFrame.setEnabled(false);
        listView.setEnabled(false);
        pg.setVisibility(View.VISIBLE);
        textView.setVisibility(View.GONE);
        handler.postDelayed(new Runnable() {
            public void run() {
                searchHttpDataNext(false);
                textView.setVisibility(View.VISIBLE);
                pg.setVisibility(View.GONE);
                adapter.notifyDataSetChanged();
            }

        }, 0);
    }

    /**
     * Builds a new footer on each call and replaces moreView, textView, pg and handler. Callers
     * remove the old footer first and then add this one, which also undoes the disabled
     * end-of-list text left by an earlier load.
     */
    private void init_Foot_Layout() {
        moreView = getLayoutInflater().inflate(R.layout.moredata, null);
        textView = (TextView) moreView.findViewById(R.id.bt_load);
        pg = (ProgressBar) moreView.findViewById(R.id.pg);
        textView.setVisibility(View.GONE);
        handler = new Handler();
        /**
         * . 从网络上加载数据
         */
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadMoreResult();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    //加载下一页
    @Override
    protected void searchHttpDataNext(boolean clear) {
        // Does nothing while a request is in flight, so a second trigger is dropped rather than
        // queued.
        if (!details.IsLoading()) {
            SearchBean serchBean = new SearchBean();
            serchBean.setPageNumber(count);
            serchBean.setPageSize(pageSize);
            if (!TextUtils.isEmpty(textSearch.getText().toString())) {
                serchBean.addExp("likeSearch", textSearch.getText().toString());
            }
            // When clear is false and an earlier response supplied a search date, that date is
            // sent as timeTo. loadMoreResult always passes false.
            if(!clear&&time != null){
                serchBean.addExp("timeTo", time);
            }
            details.postData(URLManager.getURL(URLManager.URL_InformationCircleSelect), serchBean);
        }

    }

    @Override
    protected void searchHttpData(boolean clear) {
        if (!details.IsLoading()) {
            // The list and pull frame stay disabled until refreshHttpData gets a response.
            pullFrame.setEnabled(false);
            listView.setEnabled(false);
            // A search started with the list at its top restarts from page 1; otherwise count
            // stays where paging left it.
            if (isPullEnabled) {
                count = 1;
            }
            SearchBean serchBean = new SearchBean();
            serchBean.setPageNumber(count);
            serchBean.setPageSize(pageSize);
            if (!TextUtils.isEmpty(textSearch.getText().toString())) {
                serchBean.addExp("likeSearch", textSearch.getText().toString());
            }
            details.postData(URLManager.getURL(URLManager.URL_InformationCircleSelect), serchBean);
        }
    }

    /**
     * Title:refreshHttpData
     * Description:处理返回的数据并刷新列表
     *
     * @return void
     */
    @Override
    protected void refreshHttpData() {
        super.refreshHttpData();

        // On a failed response the views are only re-enabled; the list, count and footer stay as
        // they were.
        if (checkHttpResponseStatus(details)) {

            // When everything fits on one screen, a load-more (isLoadMore with isPullEnabled)
            // keeps the rows and only clears the flag. Any other response here replaces the list
            // and the footer.
            if (isLessOnePage) {
                if (isPullEnabled && isLoadMore) {
                    isLoadMore = false;
                } else {
                    count = 1;
                    lastSize = 0;
                    locate_list.clear();
                    listView.removeFooterView(moreView);
                    init_Foot_Layout();
                    listView.addFooterView(moreView);
                    isPullEnabled = false;
                }
            } else {
                // With more than a screen of rows, a response that arrives while the list is at
                // its top counts as a refresh: paging state and rows are reset and a new footer
                // replaces the old one.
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

            // count is advanced after any reset, so after a refresh it goes from 1 to 2 and the
            // next load asks for page 2.
            count++;
            lastSize = locate_list.size();
            // Each returned row is appended after the rows already held.
            for (int i = 0; i < details.getBeanList(BeanCarInfoDetails.class).size(); i++)
                locate_list.add(details.getBeanList(i, BeanInformationCircleSearch.class));
            // Remembered so that the next page request can send it as timeTo.
            time = details.getSearchDate();

            adapter.notifyDataSetChanged();

            pullFrame.setEnabled(true);
            listView.setEnabled(true);

            //没有新增数据或首页不足15条时表示已全部加载
            textView.setVisibility(View.VISIBLE);
            // Loading is finished when no rows were added (size unchanged and not exactly 15) or
            // when the first page has fewer than 15 rows. For example, a first page of 15 gives 0
            // to 15, so the footer is removed; a next page of 7 gives 15 to 22, still not
            // finished; an empty page after that gives 22 to 22, finished. A first page of 8 gives
            // 0 to 8 and is finished at once.
            if ((lastSize == locate_list.size() && locate_list.size() != 15) || (lastSize == 0 && locate_list.size()  < 15)) {
                isLoadFinish = true;
                //有可能会多个moreView 需要移除
                listView.removeFooterView(moreView);
                listView.addFooterView(moreView);
                textView.setText(R.string.listview_foot_msg);
                textView.setEnabled(false);
            } else {
                isLoadFinish = false;
                // While more pages may exist the footer is removed, and the scroll listener then
                // triggers on the last row.
                listView.removeFooterView(moreView);
            }

        } else {
            pullFrame.setEnabled(true);
            listView.setEnabled(true);
        }
    }

    /**
     * Title: postSearchData
     * Description: 按关键字查询信息
     *
     * @param likeData
     * @return void
     */
    private void postSearchData(String likeData) {
        // An empty keyword shows an alert and sends no request; the delete icon is what clears a
        // search.
        if (TextUtils.isEmpty(likeData)) {
            DialogTools.alertDialog(this, R.string.alert_select_null);
        } else {
            // Paging is reset and a fresh footer added before the request, so the response is
            // loaded as a new first page with lastSize 0.
            count = 1;
            lastSize = 0;
            locate_list.clear();
            listView.removeFooterView(moreView);
            init_Foot_Layout();
            listView.addFooterView(moreView);

            mSearchString = likeData;
            searchHttpData(true);

            // Shows the emptied list at once while the request runs.
            adapter.notifyDataSetChanged();
        }

    }

    /**
     * Title: initFloatingButtonView
     * Description: 发布信息按钮
     *
     * @return void
     */
    private void initFloatingButtonView() {
        // The button is built only once, even if this method runs again.
        if (floatingButton == null) {

            ImageView fabIconNew = new ImageView(this);
            fabIconNew.setImageDrawable(getResources().getDrawable(R.drawable.carmanager_action_new_light));

            floatingButton = new FloatingActionButton.Builder(this).
                    setContentView(fabIconNew).
                    build();

            floatingButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //发布信息
                    if (checkCompanyAuthStatus()) {
                        Intent it = new Intent(ServiceInformationCircleActivity.this, ServiceInformationCircleRelease.class);
                        // Shares request code 100 with the detail screen; onActivityResult
                        // refreshes the list after RESULT_OK from either screen.
                        startActivityForResult(it, 100);
                    }
                }
            });
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Title: listviewClick
     * Description:跳转到详细信息
     *
     * @return void
     */
    private AdapterView.OnItemClickListener listviewClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterview, View view, int position, long id) {

            if(checkCompanyAuthStatus()){
                // getAdapter returns the list's wrapping adapter, which includes the footer, so
                // the position maps directly and the footer row yields null.
                final BeanInformationCircleSearch mCarIte = (BeanInformationCircleSearch) adapterview.getAdapter().getItem(position);
                if (mCarIte == null) {
                    return; // the footer row
                }

                // Ad rows open their URL in WebViewActivity, titled with the ad title.
                if (mCarIte.getAdUrl() != null) {
                    Intent intent = new Intent(ServiceInformationCircleActivity.this, WebViewActivity.class);
                    intent.putExtra("Key_FormTitle", mCarIte.getAdTitle());
                    intent.putExtra("Key_LoadUrl", mCarIte.getAdUrl());
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(ServiceInformationCircleActivity.this, ServiceInformationCircleItemDetails.class);
                    intent.putExtra("informationcirclesearch", mCarIte);
                    startActivityForResult(intent, 100);
                }
            }

        }
    };

    /**
     * Title: adapter
     */
    private BaseAdapter adapter = new PinnedSectionListView.PinnedSectionListAdapter() {

        //所有条目均可点击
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
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            // Ad rows are type 1 and others type 0. With getViewTypeCount returning 2, the list
            // recycles only views of the same type, which keeps the casts in getView valid.
            if (locate_list.get(position).getAdUrl() != null)
                return 1;
            return 0;
        }

        @Override
        public Object getItem(int position) {
            return locate_list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; the click handler uses the position and ignores the id.
            return 0;
        }


        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final BeanInformationCircleSearch carItem = locate_list.get(position);

            // A new row view is created only when none is recycled, and its class is chosen by
            // whether the item has an ad URL.
            if (convertView == null) {
                if (carItem.getAdUrl() != null) {
                    convertView = new ServiceInfoContainUrlItem(mContext, getWindowManager());
                } else {
                    convertView = new CellInformationCircleSearchItem(mContext);
                }
            }
            if (carItem.getAdUrl() != null) {
                ((ServiceInfoContainUrlItem) convertView).setData(carItem);
            } else {
                ((CellInformationCircleSearchItem) convertView).setData(carItem);
            }
            return convertView;
        }


    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returning from release or details with RESULT_OK reloads the list, unless a refresh is
        // already running.
        if (requestCode == 100 && resultCode == RESULT_OK) {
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
}
