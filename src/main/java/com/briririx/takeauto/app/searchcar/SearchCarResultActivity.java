/*
 * Shows a paged list of cars from a server search, narrowed by a category key or a text search
 * passed in the launching intent and by a filter menu whose current choices are summarised in a
 * list header. onCreate wires two HttpJsonDomain requests: details for the car pages and
 * detailsFilter for the filter menu data. Both requests report back through runOnUiThread.
 * searchHttpData starts a refresh and searchHttpDataNext requests one page, while refreshHttpData
 * appends results to locate_list and decides whether more pages remain. The scroll listener, the
 * pull frame and the footer share the flags count, isPullEnabled, isLoadMore, isLessOnePage and
 * isLoadFinish, which tell a reset refresh from an appended page.
 */
package com.briririx.takeauto.app.searchcar;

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
import cn.fendatra.midlibrary.widget.listview.PinnedSectionListView;

import com.briririx.takeauto.R;
import com.briririx.takeauto.app.companystorage.MyCarInfoDetailsActivity;
import com.briririx.takeauto.app.main.BaseFormActivity;
import com.briririx.takeauto.bean.BeanCarInfoDetails;
import com.briririx.takeauto.bean.SearchBean;
import com.briririx.takeauto.database.DBCarTypeOfCommon;
import com.briririx.takeauto.tools.URLManager;
import com.briririx.takeauto.tools.Util;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 筛选车辆结果列表
 */
public class SearchCarResultActivity extends BaseFormActivity {
	/**
	 * Intent extra keys read in onCreate; Key_SaveSearchCar_Header is handed to the filter menu as
	 * its save-key prefix.
	 */
	public static final String Key_MainKey = "Key_MainKey";
	public static final String Key_FormTitle = "Key_FormTitle";
	public static final String Key_SearchString = "Key_SerchString";
	public static final String key_From_Search_Button = "key_From_Search_Button";
	private static final String Key_SaveSearchCar_Header = "SearchCar_Header_";

	private boolean isPullEnabled;
	private Context mContext;
	private LayoutInflater mInflater;
	private DBCarTypeOfCommon mSearchMainKey; // 车辆列表搜索条件
	private String mSearchString; // 车辆列表搜索条件
	private JYHFilterMenuView filterMenuView; // 车辆列表过滤菜单
	private HttpJsonDomain detailsFilter; // 获取过滤菜单数据
	private TextView textViewFilterContent; // 过滤内容
	private TextView textViewClear; // 清空
	private List<JYHFilterMenuItem> filterItemList;
	/**
	 * True means the next searchHttpData also reloads filter data; onFilterOK clears it so only
	 * the car list reloads, and searchHttpData sets it back after skipping once.
	 */
	private boolean isLoadFilter = true; // 是否刷新菜单

	private boolean isFromSearchButton = false; // 是否来自(搜索按钮)

	/**
	 * Page number sent with the next list request: reset to 1 on a pull refresh and incremented
	 * after each successful response.
	 */
	int count = 1;
	public int lastVisibleIndex;
	private Integer pageSize = 15;
	private HttpJsonDomain details;
	public View moreView;
	public ProgressBar pg;
	public TextView textView;
	/**
	 * Set once a response shows no further pages; it stops the scroll listener from loading more
	 * and freezes isLessOnePage.
	 */
	private boolean isLoadFinish = false;
	
	/**
	 * Lets refreshFilterData hide the header views on its first run only.
	 */
	private boolean isCreateTag = true;
	private List<String> filterContentList = new ArrayList<String>();
	
	/**
	 * Search date from the last list response, sent as timeTo on load-more requests.
	 */
	private Date time =null;
	
	private boolean isLoadMore;
	
	/**
	 * True when the list sits at the top with its last row visible, i.e. all rows fit on one
	 * screen.
	 */
	private boolean isLessOnePage;//要是有一页以下

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_pulllistviewactivity);
		Util.MyLog("Activity_Name", "-----------------SearchCarResultActivity----------------", true);
		mContext = this;
		mInflater = LayoutInflater.from(this);
		setInitPullHeaderView();
		// The launching intent is expected to carry extras; getExtras() returns null when it has
		// none.
		if (getIntent().getExtras().containsKey(Key_SearchString)) {
			mSearchString = getIntent().getStringExtra(Key_SearchString);
			setFormTitle(mSearchString);
		}
		if (getIntent().getExtras().containsKey(Key_MainKey)) {
			mSearchMainKey = (DBCarTypeOfCommon) getIntent().getSerializableExtra(Key_MainKey);
			setFormTitle(mSearchMainKey.getCnName());
		// A category named with the special-vehicle label gets no filter button.
		if(mSearchMainKey.getCnName().equals("特殊车型")){
			setRightButtonVisible(View.INVISIBLE);
		}
			
		}
		if (getIntent().getExtras().containsKey(key_From_Search_Button)) {
			isFromSearchButton = getIntent().getBooleanExtra(key_From_Search_Button, false);
			// Searches started from the search button also hide the filter button.
			if(isFromSearchButton){
				setRightButtonVisible(View.INVISIBLE);
			}
		}
		//----filter---------
		filterMenuView = new JYHFilterMenuView(this, new JYHFilterMenuView.JYHFilterMenuHandler() {

			@Override
			public void onFilterOK() {
				textViewClear.setVisibility(View.VISIBLE);
				textViewFilterContent.setVisibility(View.VISIBLE);
				// The refresh is queued on the pull frame; isLoadFilter is cleared inside it so
				// that refresh skips reloading the menu the user just confirmed.
				pullFrame.post(new Runnable() {
					@Override
					public void run() {
						isLoadFilter = false; //客户点击确认按钮之后,不用刷新过滤菜单的数据
						pullFrame.autoRefresh();
					}
				});
				listView.setSelection(0);
			}
		});
		filterMenuView.setIsSingleView(false);
		filterMenuView.setSaveKeyHeader(Key_SaveSearchCar_Header);
		filterMenuView.setRefreshCountUrl(URLManager.getURL(URLManager.URL_CountAll));
		filterMenuView.setFilterDetailsUrl(URLManager.getURL(URLManager.URL_FilterDetails));
		// The filter menu's own requests carry the same search conditions as the list requests.
		if (mSearchMainKey != null) {
			filterMenuView.addRequestParam("autoType3Key", mSearchMainKey.getKey());
		}
		if(mSearchString!=null){
			filterMenuView.addRequestParam("likeSearch", mSearchString);
		}
		setLeftButtonVisible(View.VISIBLE);
		setLeftButtonOnDefaultClickListen();
		setRightButtonBackground(R.drawable.selector_navbar_left_filter);
		setRightButtonOnClickListen(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				filterMenuView.toggle();
			}
		});

		// List responses are handled on the UI thread because refreshHttpData updates views.
		details = new HttpJsonDomain(this, new HttpJsonDomainListener() {
			@Override
			public void onProgress(long progress, long max) {
			}

			@Override
			public void onFinish(boolean isFinished, HttpJsonDomain domain) {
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
		// A cache color hint of 0 is transparent, so rows are not painted with a solid background
		// while scrolling.
		listView.setCacheColorHint(0);
		listView.setCacheColorHint(0);
		listView.setDivider(new ColorDrawable(getResources().getColor(
				R.color.listviewdividercolor)));
		listView.setDividerHeight(1);
		listView.setSelector(R.drawable.selector_listview_style);
		listView.setOnItemClickListener(listviewClick);

		// listView must be assigned before initHeaderLayout, which adds the header to it; header
		// and footer are added before setAdapter.
		initHeaderLayout();
		init_Foot_Layout();
		// add Footer
		listView.addFooterView(moreView);
		listView.setAdapter(adapter);
		setInitPullOfListView(listView);

		detailsFilter = new HttpJsonDomain(this, new HttpJsonDomainListener() {

			@Override
			public void onProgress(long progress, long max) {

			}

			@Override
			public void onFinish(boolean isFinished, HttpJsonDomain domain) {
				Runnable runnable = new Runnable() {

					@Override
					public void run() {
						// A failed filter request only ends the pull animation; the list itself is
						// re-enabled by the list response.
						if (checkHttpResponseStatus(detailsFilter)) {
							refreshFilterData();
						}else {
							pullFrame.refreshComplete();
						}

					}
				};
				runOnUiThread(runnable);
			}
		});
		// Starts the first load when the pull frame is not already refreshing.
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
	protected void setIsPullEnabled(boolean is) {
		// Kept locally so searchHttpData and refreshHttpData can tell a pull from the top apart
		// from a load-more.
		isPullEnabled = is;
		super.setIsPullEnabled(is);
	}
	
	protected void setInitPullOfListView(final ListView listView) {
		super.setInitPullOfListView(listView);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// getCount includes the header and footer, so this fires when scrolling stops with
				// the last row of the list visible.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					if (listView.getLastVisiblePosition() == listView.getCount() - 1 && !isLoadFinish) {
						isLoadMore=true;
						loadMoreResult();
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Pull-to-refresh is enabled only when the first row is fully at the top, its top
				// level with the list padding.
				if (view.getFirstVisiblePosition() == 0) {
					View firstVisibleItemView = view.getChildAt(0);
					if (firstVisibleItemView != null) {
						if (firstVisibleItemView.getTop() == view.getPaddingTop()) {
							if (!isLoadFinish) {
								if (view.getLastVisiblePosition() == view.getCount() - 1) {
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
						// With no child views the list counts as being at the top.
						if (!isLoadFinish) {
							if (view.getLastVisiblePosition() == view.getCount() - 1) {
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


	public Handler handler;
	private PinnedSectionListView listView;

	//加载更多车源
	public void loadMoreResult() {
		// Pull and list stay disabled until refreshHttpData re-enables them.
		pullFrame.setEnabled(false);
		listView.setEnabled(false);
		pg.setVisibility(View.VISIBLE);
		textView.setVisibility(View.GONE);
		handler.postDelayed(new Runnable() {
			public void run() {

				// false makes the request carry timeTo and use the current count as the next page.
				searchHttpDataNext(false);
				textView.setVisibility(View.VISIBLE);
				pg.setVisibility(View.GONE);
				adapter.notifyDataSetChanged();
			}
		}, 0);
	}

	// ---------设置尾部View-------------
	private void init_Foot_Layout() {
		// Called again by refreshHttpData to rebuild the footer, which also replaces handler.
		moreView = getLayoutInflater().inflate(R.layout.moredata, null);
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


	@Override
	protected void onResume() {
		super.onResume();
		
	}

	private void initHeaderLayout() {
		int intSize5 = CommonBase.dipToPx(this, 5);
		int intSize10 = CommonBase.dipToPx(this, 10);
		LinearLayout layoutRoot = new LinearLayout(this);
		layoutRoot.setBackgroundResource(R.color.cellgroupbackcolor);
		layoutRoot.setOrientation(LinearLayout.HORIZONTAL);
		// The summary text takes two of three weight units and the clear button one.
		layoutRoot.setWeightSum(3f);
		AbsListView.LayoutParams paramRoot = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
				AbsListView.LayoutParams.WRAP_CONTENT);
		layoutRoot.setLayoutParams(paramRoot);

		// filter content
		textViewFilterContent = new TextView(this);
		LinearLayout.LayoutParams paramButton_filterContent = new LinearLayout.LayoutParams(0,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		paramButton_filterContent.weight = 2f;
		paramButton_filterContent.setMargins(intSize10, intSize5, intSize10, intSize10);
		textViewFilterContent.setSingleLine();
		textViewFilterContent.setEllipsize(TextUtils.TruncateAt.END);
		layoutRoot.addView(textViewFilterContent, paramButton_filterContent);

		// right Button
		textViewClear = new TextView(this);
		textViewClear.setTextColor(getResources().getColor(R.color.navbartextcolor));
		LinearLayout.LayoutParams paramButton = new LinearLayout.LayoutParams(0,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		paramButton.weight = 1f;
		textViewClear.setGravity(Gravity.RIGHT);
		paramButton.setMargins(0, intSize5, intSize10, intSize10);
		layoutRoot.addView(textViewClear, paramButton);
		textViewClear.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Resets and applies the filter, hides the summary, then queues a refresh; this
				// path does not clear isLoadFilter, so filter data is reloaded too.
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
		// The header sits at adapter position 0, which shifts every car row by one.
		listView.addHeaderView(layoutRoot);
	}

	private AdapterView.OnItemClickListener listviewClick = new AdapterView.OnItemClickListener() {

		@SuppressWarnings({ "unchecked", "rawtypes" })
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Details open only when checkCompanyAuthStatus() passes.
			if(checkCompanyAuthStatus()){
				// With a header the list's adapter is a HeaderViewListAdapter, which offsets the
				// position and returns null for header and footer rows, hence the null check.
				BeanCarInfoDetails mCarItem = (BeanCarInfoDetails) ((Adapter) parent.getAdapter()).getItem(position);
				if (null != mCarItem) {
					Intent mCarInfoDetailsIntent = new Intent(SearchCarResultActivity.this, MyCarInfoDetailsActivity.class);
					mCarInfoDetailsIntent.putExtra("jsonKey", mCarItem.getKey());
					mCarInfoDetailsIntent.putExtra("Key_CompanyKey", mCarItem.getCompanyKey());
					
					startActivity(mCarInfoDetailsIntent);
				}
			}
		}
	};

	protected void searchHttpData(boolean isCunshu) {
		// No new refresh starts while filter data is still loading.
		if (detailsFilter.IsLoading()) {
			return;
		}
		pullFrame.setEnabled(false);
		listView.setEnabled(false);
		// A pull from the top restarts paging at page 1.
		if (isPullEnabled) {
			count = 1;
		}
		// true omits timeTo, so the first page is not bounded by the previous search date.
		searchHttpDataNext(true);
		if (!isLoadFilter) {
			isLoadFilter = true;
		} else {
			SearchBean mSearchItem = new SearchBean();
			mSearchItem.setPageNumber(count);
			mSearchItem.setPageSize(pageSize);
			if (mSearchMainKey != null) {
				mSearchItem.addExp("autoType3Key", mSearchMainKey.getKey());
			}
			if(mSearchString!=null){
				mSearchItem.addExp("likeSearch", mSearchString);
			}
			detailsFilter.postData(URLManager.getURL(URLManager.URL_SelectFilterAll), mSearchItem);
		}
	}
	
	private void refreshFilterData() {
		if (isCreateTag) {
			textViewClear.setVisibility(View.GONE);
			textViewFilterContent.setVisibility(View.GONE);
			isCreateTag= false;
		}
		// Builds the header text from each filter group whose current choice is not the "all"
		// title, joined by "|"; choices A and B give the prefix plus "A|B|", and the regex trims
		// the trailing bar. With no choices only the prefix remains.
		filterContentList.clear();
		StringBuilder filterContentBulder = new StringBuilder();
		filterContentBulder.append(getString(R.string.filter_title_condition));
		// Reads detailsFilter's last response, including when called from refreshHttpData.
		filterItemList = detailsFilter.getBeanList(JYHFilterMenuItem.class);
		filterMenuView.setItemList(filterItemList);
		for (int i = 0; i < filterItemList.size(); i++) {
			if (!filterItemList.get(i).getCurChild().getTitle().equals(getString(R.string.filter_title_condition_totle))) {
				filterContentList.add(filterItemList.get(i).getCurChild().getTitle());
				filterContentBulder.append(filterItemList.get(i).getCurChild().getTitle() + "|");
			}
		}
		textViewFilterContent.setText(filterContentBulder.toString().replaceAll("\\|$", ""));
		textViewClear.setText(R.string.jyhfiltermenu_button_clear_tilte);
	}
	
	
	protected void searchHttpDataNext(boolean isQiangmi) {
		// A page request is dropped while another is in flight.
		if (details.IsLoading()) {
			return;
		}
		SearchBean mSearchItem = new SearchBean();
		// Filter menu choices come first, then the fixed search conditions and paging.
		mSearchItem = (SearchBean) filterMenuView.getFilterParams(mSearchItem);
		if (mSearchMainKey != null) {
			mSearchItem.addExp("autoType3Key", mSearchMainKey.getKey());
		}
		if(mSearchString!=null){
			mSearchItem.addExp("likeSearch", mSearchString);
		}
		mSearchItem.setPageNumber(count);
		mSearchItem.setPageSize(pageSize);
		if(!isQiangmi){
			if(time!=null){
				mSearchItem.addExp("timeTo",time);
			}
		}
		
		details.postData(URLManager.getURL(URLManager.URL_SearchCarSelectAll), mSearchItem);
	}

	int lastSize;
	private List<BeanCarInfoDetails> locate_list = new ArrayList<BeanCarInfoDetails>();
	//填充车辆数据
	protected void refreshHttpData() {
		super.refreshHttpData();
		if (checkHttpResponseStatus(details)) {
			
			// When everything fits on one screen, pull and load-more can both happen at the top: a
			// load-more there (both flags set) appends, anything else resets the list. Otherwise
			// only a pull resets it.
			if (isLessOnePage) {
				if (isPullEnabled
						&& isLoadMore) {
					isLoadMore=false;
				} else {
					count = 1;
					lastSize = 0;
					locate_list.clear();
					listView.removeFooterView(moreView);
					init_Foot_Layout();
					listView.addFooterView(moreView);
					isPullEnabled=false;
				}
			} else {
				if (isPullEnabled) {
					count = 1;
					lastSize = 0;
					locate_list.clear();
					listView.removeFooterView(moreView);
					init_Foot_Layout();
					listView.addFooterView(moreView);
					isPullEnabled=false;
				} 
			}
			
			// lastSize keeps the size before appending, for the end-of-list test below.
			count++;
			lastSize = locate_list.size();
			for (int i = 0; i < details.getBeanList(BeanCarInfoDetails.class).size(); i++) {
				locate_list.add(details.getBeanList(i, BeanCarInfoDetails.class));
			}
			refreshFilterData();
			 time = details.getSearchDate();
			adapter.notifyDataSetChanged();
			pullFrame.setEnabled(true);
			listView.setEnabled(true);
			textView.setVisibility(View.VISIBLE);
			// The size 15 matches pageSize. First page of 9: lastSize 0, size 9 < 15, so finished.
			// Pages of 15 then 4: lastSize 15, size 19, no condition holds. A further empty page:
			// 19 equals 19 with an empty response, so finished.
			if ((lastSize == locate_list.size() && locate_list.size() != 15)
					|| (lastSize == 0 && locate_list.size() < 15)
					|| (lastSize == locate_list.size() && details.getBeanList(BeanCarInfoDetails.class).size() == 0)) {
				// 这里有可能是 刷新后少于15,也有可能是 列表已经加载完毕
				isLoadFinish = true;
				// Removed before adding so the footer appears once, showing the end message and
				// disabled.
				listView.removeFooterView(moreView);
				listView.addFooterView(moreView);
				textView.setText(R.string.listview_foot_msg);
				textView.setEnabled(false);

			} else {
				isLoadFinish = false;
				// While more pages remain the footer is removed; further pages come from scrolling
				// to the last row.
				listView.removeFooterView(moreView);
			}
		} else {
			// On a failed response only the views are re-enabled; count and the list stay
			// unchanged.
			pullFrame.setEnabled(true);
			listView.setEnabled(true);
		}
	}

	/**
	 * One view type and every row enabled; item ids are all 0.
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
		public View getView(final int position, View convertView, final ViewGroup parent) {
			// Rows are CellCarManager_SearchCarResult views, configured once on creation and
			// refilled by setData on each reuse.
			final BeanCarInfoDetails beanItem = locate_list.get(position);
			
				if(convertView==null){
					convertView = new CellCarManager_SearchCarResult(mContext);
					((CellCarManager_SearchCarResult) convertView).setCheckVisible(View.GONE);
					((CellCarManager_SearchCarResult) convertView).imageViewMore.setVisibility(View.VISIBLE);
				}
				((CellCarManager_SearchCarResult) convertView).setData(beanItem,false);
				
				return convertView;
				
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first closes an open filter menu and consumes the key; otherwise the base class
		// handles it.
		boolean bResult = false; // 当为false的时候可以继续向上层传递
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			// 返回键
			if (filterMenuView.isOpen()) {
				filterMenuView.close();
				bResult = true;
			}
		}
		if (!bResult) {
			bResult = super.onKeyDown(keyCode, event);
		}
		return bResult;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The filter menu's selections are reset and applied as the screen is destroyed.
		if(filterMenuView!=null){
			filterMenuView.clearFilterSettting();
			filterMenuView.filterOKOnClick();
		}
	}
}
