/*
 * Shows a paged list of car search results, filtered either by a search string or by a car type
 * key passed in the launching intent. onCreate wires a HttpJsonDomain whose finish callback runs
 * refreshHttpData on the UI thread; the pull frame's auto-refresh and the load-more paths
 * (scrolling to the bottom or tapping the footer) post a SearchBean for page count.
 * refreshHttpData either resets or keeps the current rows, appends the new page, advances count
 * and decides whether loading is finished. The flags isPullEnabled, isLessOnePage, isLoadMore and
 * isLoadFinish are set by the scroll listener and read by the request and refresh methods.
 */
package com.briririx.takeauto.app.searchcar;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.fendatra.midlibrary.http.HttpJsonDomain;
import cn.fendatra.midlibrary.http.HttpJsonDomainListener;
import cn.fendatra.midlibrary.widget.listview.PinnedSectionListView;

import com.briririx.takeauto.R;
import com.briririx.takeauto.app.companystorage.MyCarInfoDetailsActivity;
import com.briririx.takeauto.app.main.BaseFormActivity;
import com.briririx.takeauto.app.others.WebViewActivity;
import com.briririx.takeauto.bean.BeanCarInfoDetails;
import com.briririx.takeauto.bean.SearchBean;
import com.briririx.takeauto.database.DBCarTypeOfCommon;
import com.briririx.takeauto.tools.URLManager;
import com.briririx.takeauto.tools.Util;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 按钮查看到的车辆信息列表
 */
public class SearchCarResultFromButton extends BaseFormActivity {

	/**按钮**/
	public static final String key_From_Search_Button = "key_From_Search_Button";
	/**主要关键字**/
	public static final String Key_MainKey = "Key_MainKey";
	/**字符串搜索**/
	public static final String Key_SearchString = "Key_SerchString";
	/**标题**/
	public static final String Key_FormTitle = "Key_FormTitle";

	/**
	 * Page number sent with the next request; it is reset to 1 whenever pulling is enabled and
	 * advanced by one after each successful response.
	 */
	int count = 1;// 页码

	private boolean isLoadMore;// 是否加载更多
	/**
	 * Mirrors the value passed to setIsPullEnabled, which onScroll sets to true only while the
	 * list sits at its top; the request methods then restart from page 1 and refreshHttpData
	 * clears the rows.
	 */
	private boolean isPullEnabled; // 是否可下拉刷新
	private Context mContext;// 上下文
	private LayoutInflater mInflater;// LayoutInflater
	private HttpJsonDomain details;// 详细信息
	private PinnedSectionListView listView;// ListView
	/**
	 * List size before the latest page was appended; comparing it with the size afterwards is how
	 * refreshHttpData detects the last page.
	 */
	int lastSize;// 前一次加载的信息的一大小

	/**
	 * Set by onScroll while at the top: true when the last position (the footer) is also visible,
	 * meaning every row fits on screen.
	 */
	private boolean isLessOnePage;// 列表内容是否不足一屏
	public View moreView; // 添加获取更多的列布局文件
	public Handler handler;
	public ProgressBar pg;// 进度条
	public int lastVisibleIndex;// 最后可见详细信息的索引
	public TextView textView;// 文本
	private Integer pageSize = 15;// 每页的多少数目
	private boolean isLoadFinish = false;// 是否载入完成
	/**
	 * Search date from the last successful response, sent as the timeTo expression on requests
	 * made with isFirst false.
	 */
	private Date time = null;// 时间

	// 主要关键字
	private DBCarTypeOfCommon mSearchMainKey;

	// 字符串关键字查询
	private String mSearchString;

	/**
	 * Backing data for the adapter; it is cleared only on a reset in refreshHttpData and otherwise
	 * only grows.
	 */
	private List<BeanCarInfoDetails> locate_list = new ArrayList<BeanCarInfoDetails>();// 车辆列表

	// adapter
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
			// The checkbox is hidden and the arrow shown only when a row is first created, since
			// recycled rows keep those settings; setData runs on every bind.
			if (convertView == null) {
				convertView = new CellCarManager_SearchCarResult(mContext);
				/** 隐藏checkbox */
				((CellCarManager_SearchCarResult) convertView).setCheckVisible(View.GONE);
				((CellCarManager_SearchCarResult) convertView).imageViewMore.setVisibility(View.VISIBLE);
			}
			((CellCarManager_SearchCarResult) convertView).setData(beanItem, false);
			return convertView;
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_pulllistviewactivity);
		Util.MyLog("Activity_Name", "-----------------SearchCarResultFromButton----------------",true);
		mContext = this;
		mInflater = LayoutInflater.from(this);

		setInitPullHeaderView();

		// Requires the intent to carry extras. If both keys are present, the main key's name ends
		// up as the title because it is set last.
		if (getIntent().getExtras().containsKey(Key_SearchString)) {
			mSearchString = getIntent().getStringExtra(Key_SearchString);
			setFormTitle(mSearchString);
		}

		if (getIntent().getExtras().containsKey(Key_MainKey)) {
			mSearchMainKey = (DBCarTypeOfCommon) getIntent().getSerializableExtra(Key_MainKey);
			setFormTitle(mSearchMainKey.getCnName());
		}

		setRightButtonVisible(View.INVISIBLE);
		setLeftButtonVisible(View.VISIBLE);
		setLeftButtonOnDefaultClickListen();

		details = new HttpJsonDomain(this,
				new HttpJsonDomainListener() {
					@Override
					public void onProgress(long bytesWritten, long totalSize) {

					}

					@Override
					public void onFinish(boolean success, HttpJsonDomain domain) {
						// refreshHttpData touches views, so it is handed to the UI thread with
						// runOnUiThread.
						Runnable handless = new Runnable() {
							public void run() {
								refreshHttpData();
							}
						};
						runOnUiThread(handless);
					}
				});

		listView = (PinnedSectionListView) findViewById(R.id.listView);
		listView.setCacheColorHint(0);
		listView.setCacheColorHint(0);
		listView.setDivider(new ColorDrawable(getResources().getColor(R.color.listviewdividercolor)));
		listView.setDividerHeight(1);
		listView.setSelector(R.drawable.selector_listview_style);
		listView.setOnItemClickListener(listviewClick);

		// The footer views must exist before addFooterView, and the footer is added before
		// setAdapter.
		init_Foot_Layout();

		/** 添加脚部到listview */
		listView.addFooterView(moreView);
		listView.setAdapter(adapter);
		setInitPullOfListView(listView);

		// Posting the auto-refresh delays it until the pull frame is attached and laid out.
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
	 * 设置是否下拉刷新
	 */
	@Override
	protected void setIsPullEnabled(boolean isPull) {
		// The flag is recorded before delegating so the request and refresh methods can read it
		// later.
		isPullEnabled = isPull;
		super.setIsPullEnabled(isPull);
	}

	/**
	 * 设置下拉刷新控件的初始化内容
	 * 
	 * @param mListView
	 */
	@Override
	protected void setInitPullOfListView(final ListView mListView) {
		super.setInitPullOfListView(mListView);
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

				// 判断滚动到底部
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
						&& mListView.getLastVisiblePosition() == (mListView.getCount() - 1)) {
					if (!isLoadFinish) {
						// Marks the load as started from the bottom, so a short list keeps its
						// rows in refreshHttpData.
						isLoadMore = true;// 按钮查询上拉刷新
						loadMoreResult();
					}
				}

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

				// Pulling is allowed only when the first row is flush with the top padding, or
				// when there are no children at all; any scrolled state disables it.
				if (view.getFirstVisiblePosition() == 0) {
					View section = view.getChildAt(0);
					if (section != null) {
						if (section.getTop() == view.getPaddingTop()) {
							if (!isLoadFinish) {
								if ((view.getLastVisiblePosition() == (view.getCount() - 1))) {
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
							if ((view.getLastVisiblePosition() == (view.getCount() - 1))) {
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
	 * 加载更多数据
	 */
	public void loadMoreResult() {
		// These are disabled while a page loads and re-enabled in refreshHttpData when the
		// response arrives.
		pullFrame.setEnabled(false);
		// Both are disabled while a page loads and are re-enabled in refreshHttpData.
		listView.setEnabled(false);
		pg.setVisibility(View.VISIBLE);
		textView.setVisibility(View.GONE);
		// A zero delay runs this on the next pass of the main loop. searchHttpDataNext only sends
		// the request, so the footer and list updates here happen before the response; new rows
		// appear later in refreshHttpData.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {

				searchHttpDataNext(false);

				textView.setVisibility(View.VISIBLE);
				pg.setVisibility(View.GONE);
				adapter.notifyDataSetChanged();
			}
		}, 0);

	}

	/**
	 * 初始化底部信息表
	 */
	private void init_Foot_Layout() {

		// Every call builds a new footer, text view, progress bar and handler, so a reset in
		// refreshHttpData returns the footer text and enabled state to their initial values.
		moreView = getLayoutInflater().inflate(R.layout.moredata, null); // 得到加载更多的布局文件
		textView = (TextView) moreView.findViewById(R.id.bt_load); // textView
		pg = (ProgressBar) moreView.findViewById(R.id.pg); // 进度条
		textView.setVisibility(View.GONE); // 先将按钮隐藏

		handler = new Handler();
		textView.setOnClickListener(new android.view.View.OnClickListener() {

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

	@Override
	protected void searchHttpData(boolean isFirst) {
		// Skipped while a request is already in flight. Pages are 15 rows; the key and string
		// expressions are added only when set from the intent.
		if (!details.IsLoading()) {
			if (isPullEnabled) {
				/** 如果为最新，从第一页开始 */

				count = 1;
			}
			SearchBean searchBean = new SearchBean();
			searchBean.setPageNumber(count);
			searchBean.setPageSize(pageSize);

			if (mSearchMainKey != null) {
				searchBean.addExp("autoType3Key", mSearchMainKey.getKey());
			}

			if (mSearchString != null) {
				searchBean.addExp("likeSearch", mSearchString);
			}

			if (!isFirst && time != null) {
				searchBean.addExp("timeTo", time);
			}

			details.postData(URLManager.getURL(URLManager.URL_SearchCarSelectAll), searchBean);
		}
	}

	@Override
	protected void searchHttpDataNext(boolean isFirst) {
		// Builds the same request as searchHttpData; it is used by the load-more path with isFirst
		// false, so timeTo is sent once a response has set time.
		if (!details.IsLoading()) {
			if (isPullEnabled) {
				/** 如果为最新，从第一页开始 */

				count = 1;
			}
			SearchBean searchBean = new SearchBean();
			searchBean.setPageNumber(count);
			searchBean.setPageSize(pageSize);

			if (mSearchMainKey != null) {
				searchBean.addExp("autoType3Key", mSearchMainKey.getKey());
			}

			if (mSearchString != null) {
				searchBean.addExp("likeSearch", mSearchString);
			}

			if (!isFirst && time != null) {
				searchBean.addExp("timeTo", time);
			}

			details.postData(URLManager.getURL(URLManager.URL_SearchCarSelectAll), searchBean);
		}
	}

	@Override
	protected void refreshHttpData() {
		super.refreshHttpData();
		pullFrame.setEnabled(true);
		listView.setEnabled(true);
		// Rows change only on a successful response; the controls were re-enabled above either
		// way.
		if (checkHttpResponseStatus(details)) {
			// When the rows fill more than a screen, they are reset only for a pull refresh. When
			// they fit on one screen, they are kept only if both pull and load-more are flagged;
			// otherwise they are reset.
			if (!isLessOnePage) {// 内容超过一屏
				if (isPullEnabled) {// 下拉刷新
					count = 1;
					lastSize = 0;
					locate_list.clear();
					listView.removeFooterView(moreView);
					init_Foot_Layout();
					listView.addFooterView(moreView);
					isPullEnabled = false;
				}
			} else {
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
			}
			// Example: page 1 is sent with count 1, and after it succeeds count becomes 2 for the
			// next load.
			count++;
			lastSize = locate_list.size();
			for (int i = 0; i < details.getBeanList(BeanCarInfoDetails.class).size(); i++) {
				locate_list.add(details.getBeanList(i, BeanCarInfoDetails.class));
			}
			time = details.getSearchDate();
			adapter.notifyDataSetChanged();

			pullFrame.setEnabled(true);
			listView.setEnabled(true);
			textView.setVisibility(View.VISIBLE);
			// End of data when nothing was added and the list is not exactly 15, when a first page
			// holds fewer than 15, or when the response was empty. For example, lastSize 0 with 7
			// rows returned ends via the second test, while lastSize 15 with 0 returned ends via
			// the third.
			if ((lastSize == locate_list.size() && locate_list.size() != 15)
					|| (lastSize == 0 && locate_list.size() < 15)
					|| (lastSize == locate_list.size() && details.getBeanList(BeanCarInfoDetails.class).size() == 0)) {
				isLoadFinish = true;
				// The footer is re-added at the end of the list with the end message and is
				// disabled so tapping it does nothing.
				listView.removeFooterView(moreView);
				listView.addFooterView(moreView);
				textView.setText(R.string.listview_foot_msg);
				textView.setEnabled(false);
			} else {
				isLoadFinish = false;
				// More pages may remain, so the footer is removed; the next load comes from the
				// scroll listener reaching the bottom.
				listView.removeFooterView(moreView);
			}

		}
	}

	/**
	 * 点击监听
	 */
	private AdapterView.OnItemClickListener listviewClick = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> listView, View view, int position, long id) {
			// Clicks do nothing unless checkCompanyAuthStatus returns true. Items with an ad URL
			// open in WebViewActivity; other items open their details, passing their key and
			// company key.
			if (checkCompanyAuthStatus()) {
				BeanCarInfoDetails mCarItem = (BeanCarInfoDetails) listView.getAdapter().getItem(position);
				if (mCarItem != null && mCarItem.getAdUrl() != null) {
					Intent intent = new Intent(SearchCarResultFromButton.this, WebViewActivity.class);
					intent.putExtra("Key_FormTitle", mCarItem.getAdTitle());
					intent.putExtra("Key_LoadUrl", mCarItem.getAdUrl());
					startActivity(intent);
				} else {
					if (mCarItem != null) {
						Intent intent = new Intent(SearchCarResultFromButton.this, MyCarInfoDetailsActivity.class);

						/**
						 * 传递信息的主键key，让另一个activity进行查询
						 */

						intent.putExtra("jsonKey", mCarItem.getKey());
						/**传递companykey**/
						intent.putExtra("Key_CompanyKey",mCarItem.getCompanyKey());
						startActivity(intent);
					}

				}
			}
		}
	};

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}
}
