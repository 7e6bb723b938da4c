/*
 * Shows a paged list of cars fetched from the server through two HttpJsonDomain requests, with a
 * filter menu and a summary header row above the list. A refresh first posts to the filter
 * endpoint. Its reply fills the filter menu and the summary text, then refreshFilterData asks for
 * the first page of cars. Scrolling to the bottom, or tapping the footer button, asks for the next
 * page with a timeTo bound taken from the previous reply. refreshHttpData handles each car reply
 * on the UI thread: it replaces or extends locate_list, which the adapter reads directly, and
 * decides whether paging has ended. The flags set by the scroll listener (isPullEnabled,
 * isLessOnePage, isLoadMore, isLoadFinish) decide between replacing and appending.
 */
package com.briririx.takeauto.app.companystorage;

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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.fendatra.midlibrary.CommonBase;
import cn.fendatra.midlibrary.http.HttpJsonDomain;
import cn.fendatra.midlibrary.http.HttpJsonDomainListener;
import cn.fendatra.midlibrary.widget.filter.JYHFilterMenuItem;
import cn.fendatra.midlibrary.widget.filter.JYHFilterMenuView;
import cn.fendatra.midlibrary.widget.listview.PinnedSectionListView.PinnedSectionListAdapter;
import cn.fendatra.midlibrary.widget.listview.PinnedSectionListView;

import com.briririx.takeauto.R;
import com.briririx.takeauto.app.main.BaseFormActivity;
import com.briririx.takeauto.bean.BeanCarInfoDetails;
import com.briririx.takeauto.bean.SearchBean;
import com.briririx.takeauto.tools.SelfPersonInfo;
import com.briririx.takeauto.tools.URLManager;
import com.briririx.takeauto.tools.Util;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/*
 * 功能：公司的代理车辆
 */
public class MyCompantAgentedCarActivity extends BaseFormActivity{
	private Context mContext;
	private PinnedSectionListView listView;
	private TextView textViewFilterContent;
	private TextView textViewClear;
	private JYHFilterMenuView filterMenuView;

	/**
	 * Page number sent with the next request. It starts at 1, goes up by one after each successful
	 * car reply, and is reset to 1 whenever a reply replaces the list.
	 */
	int count = 1;
	private Integer pageSize = 15;
	/**
	 * Search date taken from the latest car reply. It is sent as timeTo on every request except a
	 * first-page one.
	 */
	private Date time = null;

	/**
	 * Backing list that the adapter reads directly, so each change must be followed by
	 * notifyDataSetChanged.
	 */
	private List<BeanCarInfoDetails> locate_list = new ArrayList<BeanCarInfoDetails>();
	private HttpJsonDomain details ;
	private HttpJsonDomain detailsFilter;
	private List<JYHFilterMenuItem> filterItemList;

	private LayoutInflater mInflater;
	/**
	 * While true, refreshHttpData ignores car replies, apart from the base class handling.
	 */
	private boolean isFinish = false;
	public Handler handler;
	/**
	 * Set when a scroll reaches the bottom and triggers a load. refreshHttpData reads it to tell a
	 * load-more reply from a refresh reply when everything fits on one screen.
	 */
	private boolean isLoadMore;
	public View moreView;
	public TextView textView;
	/**
	 * Local copy of the pull-refresh state. It is true only while the list is scrolled fully to
	 * the top.
	 */
	private boolean isPullEnabled;
	/**
	 * List size before the latest page was appended. Comparing it with the new size shows whether
	 * the page added rows.
	 */
	int lastSize;
	/**
	 * True when the list sits at the top and its last row is also visible, meaning every row fits
	 * on screen.
	 */
	private boolean isLessOnePage;
	/**
	 * Set once the last page has arrived. It stops scroll-triggered loads until a reply clears it
	 * again.
	 */
	private boolean isLoadFinish = false;

	/**
	 * Prefix under which the filter menu stores its saved choices.
	 */
	private final static String Key_SaveDaiLi_Header = "CarManager_DaiLi_";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
		Util.MyLog("Activity_Name","-----------------MyAgentActivity----------------",true);
	}
	
	/**
	 * Keeps a copy so that searchHttpData and refreshHttpData can read the state without going
	 * through the base class.
	 */
	@Override
	protected void setIsPullEnabled(boolean isPullEnabled) {
		this.isPullEnabled = isPullEnabled;
		super.setIsPullEnabled(isPullEnabled);
	}
	
	@Override
	protected void setInitPullOfListView(final ListView mListView) {
		super.setInitPullOfListView(mListView);
		mListView.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// getCount includes the header and footer rows, so this fires once the footer row
				// comes into view after scrolling stops.
				if (scrollState == SCROLL_STATE_IDLE) {  
					if (mListView.getLastVisiblePosition() == mListView.getCount() - 1) {
						if(!isLoadFinish) {
							isLoadMore = true;
							loadMoreResult();
						}
					}  
				}  
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Pull-to-refresh is allowed only when the first row's top edge is exactly at the
				// list's top padding. Example: a list scrolled by even one pixel has a top below
				// the padding, so pull is disabled.
				if(view.getFirstVisiblePosition() == 0) {
					View firstVisibleItemView = view.getChildAt(0);
					if(firstVisibleItemView != null) {
						if(firstVisibleItemView.getTop() == view.getPaddingTop()) {
							if(!isLoadFinish) {
								if (view.getLastVisiblePosition() == view.getCount() - 1)
									isLessOnePage = true;
								else
									isLessOnePage = false;
							}
							setIsPullEnabled(true);
						}else {
							setIsPullEnabled(false);
						}
					}else{
						if(!isLoadFinish) {
							if (view.getLastVisiblePosition() == view.getCount() - 1)
								isLessOnePage = true;
							else
								isLessOnePage = false;
						}
						setIsPullEnabled(true);
					}
				}else{
					setIsPullEnabled(false);
				}
			}
		});
	}
	
	/**
	 * Disables the pull frame and the list so that a second request cannot start while this page
	 * loads. The zero-delay post runs the request after the current scroll or click callback
	 * returns.
	 */
	public void loadMoreResult() {
		pullFrame.setEnabled(false);
		listView.setEnabled(false);
		textView.setVisibility(View.GONE);
		handler.postDelayed(new Runnable() {
			public void run() {
				searchHttpDataNext(false);
				adapter.notifyDataSetChanged();
			}
		}, 0);
	}
	
	/**
	 * Inflates a new footer and resets paging to page 1 with an empty list. A refresh calls this
	 * again, after removing the old footer, to replace it.
	 */
	private void init_Foot_Layout() {
		moreView = getLayoutInflater().inflate(R.layout.moredata, null);
		textView = (TextView) moreView.findViewById(R.id.bt_load);
		textView.setVisibility(View.GONE);
		handler = new Handler();
		textView.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				loadMoreResult();
			}
		});
		count=1;
		locate_list.clear();
		lastSize=0;
	}

	private void init() {
		setContentView(R.layout.myagentlayout);

		//浮动按钮隐藏
		findViewById(R.id.myagent_floatingButton).setVisibility(View.GONE);

		mContext = this;
		mInflater = LayoutInflater.from(this);
		setFormTitle("被代理车辆");
		//初始化框架下拉刷新框
		setInitPullHeaderView();
		//筛选框初始化
		filterMenuView = new JYHFilterMenuView(MyCompantAgentedCarActivity.this, new JYHFilterMenuView.JYHFilterMenuHandler() {
			@Override
			public void onFilterOK() {
				// Both branches refresh the list and scroll to the top. They differ only in
				// whether the summary row and the clear button show.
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
				}
				else {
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
		filterMenuView.setIsSingleView(false);
		filterMenuView.setSaveKeyHeader(Key_SaveDaiLi_Header);
		filterMenuView.setRefreshCountUrl(URLManager.getURL(URLManager.URL_CountAgent));
		// The filter menu's count request carries the signed-in user's key.
		filterMenuView.addRequestParam("userKey", SelfPersonInfo.PersonUserEO().getKey());

		setRightButtonBackground(R.drawable.selector_navbar_left_filter);
		// The filter button is hidden, although its click handler below still toggles the menu.
		setRightButtonVisible(View.INVISIBLE);
		setLeftButtonOnDefaultClickListen();
		setRightButtonOnClickListen(new OnClickListener() {
			@Override
			public void onClick(View v) {
				filterMenuView.toggle();
			}
		});
		
		details = new HttpJsonDomain(this, new HttpJsonDomainListener() {
			@Override
			public void onProgress(long currentLen, long allLen) {
			}
			
			@Override
			public void onFinish(boolean isSuccess, HttpJsonDomain mHttpJsonDomain) {
				// Replies may arrive off the UI thread, so handling is posted to it before any
				// list or view is touched.
				Runnable mRunnable = new Runnable() {
					@Override
					public void run() {
						refreshHttpData();
					}
				};
				runOnUiThread(mRunnable);
			}
		});

		listView = (PinnedSectionListView) findViewById(R.id.listView);
		listView.setCacheColorHint(0);
		listView.setCacheColorHint(0);
		listView.setDivider(new ColorDrawable(getResources().getColor(R.color.listviewdividercolor)));
		listView.setDividerHeight(1);
		listView.setSelector(R.color.transparent);
		listView.setOnItemClickListener(listviewClick);
		
		//布局初始化在这后面，布局初始化有头布局尾布局的设定
		initHeaderLayout();
		textViewClear.setVisibility(View.GONE);
		textViewFilterContent.setVisibility(View.GONE);
		
		init_Foot_Layout();
		listView.addFooterView(moreView);
		listView.setAdapter(adapter);
		
		setInitPullOfListView(listView);
		
		detailsFilter = new HttpJsonDomain(this, new HttpJsonDomainListener() {
			@Override
			public void onProgress(long currentLen, long allLen) {
			}
			
			@Override
			public void onFinish(boolean isSuccess, HttpJsonDomain mHttpJsonDomain) {
				Runnable mRunnable = new Runnable() {
					@Override
					public void run() {
						// A failed filter reply re-enables the pull frame and the list here,
						// because no car request follows to do it.
						if (checkHttpResponseStatus(detailsFilter)){
							refreshFilterData();
						}
						else{
							pullFrame.refreshComplete();
							pullFrame.setEnabled(true);
							listView.setEnabled(true);
						}
					}
				};
				runOnUiThread(mRunnable);
			}
		});
		
		searchHttpDataNext(true);
	}

	private void initHeaderLayout()
	{
		// Builds the header row: the summary text gets weight 2 and the clear button weight 1, out
		// of a weight sum of 3.
		int intSize5 = CommonBase.dipToPx(this, 5);
		int intSize10 = CommonBase.dipToPx(this, 10);
		LinearLayout layoutRoot = new LinearLayout(this);
		layoutRoot.setBackgroundResource(R.color.cellgroupbackcolor);
		layoutRoot.setOrientation(LinearLayout.HORIZONTAL);	
		layoutRoot.setWeightSum(3);
		
		AbsListView.LayoutParams paramRoot = new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		layoutRoot.setLayoutParams(paramRoot);
		
		textViewFilterContent = new TextView(this);
		LinearLayout.LayoutParams paramButton_filterContent = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
		paramButton_filterContent.weight = 2;
		paramButton_filterContent.setMargins(intSize10, intSize5, intSize10, intSize10);
		textViewFilterContent.setSingleLine();
		textViewFilterContent.setEllipsize(TextUtils.TruncateAt.END);
		layoutRoot.addView(textViewFilterContent, paramButton_filterContent);

		textViewClear = new TextView(this);
		textViewClear.setText(R.string.jyhfiltermenu_button_clear_tilte);
		textViewClear.setTextColor(getResources().getColor(R.color.navbartextcolor));
		
		LinearLayout.LayoutParams paramButton= new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
		paramButton.weight=1;
		textViewClear.setGravity(Gravity.RIGHT);
		paramButton.setMargins(0, intSize5, intSize10, intSize10);
		layoutRoot.addView(textViewClear, paramButton);
		
		textViewClear.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Resets the saved filter choices, applies the empty filter, hides the summary row
				// and triggers a refresh.
				filterMenuView.clearFilterSettting();
				filterMenuView.filterOKOnClick();
				textViewClear.setVisibility(View.GONE);
				textViewFilterContent.setVisibility(View.GONE);
				pullFrame.post(new Runnable()
				{
					@Override
					public void run()
					{
						pullFrame.autoRefresh();
					}
				});
			}
		});
		

		listView.addHeaderView(layoutRoot);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override  
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {  
        super.onActivityResult(requestCode, resultCode, data);  
        
        // Only requests 100 and 300 with RESULT_OK refresh, and not while a refresh is already running.
        if ((requestCode == 100 || requestCode == 300) && resultCode == RESULT_OK) {
			// Request code 300 is the one used when opening car details from the list.
			if (!pullFrame.isAutoRefresh()){
				pullFrame.post(new Runnable()
				{
					@Override
					public void run()
					{
						pullFrame.autoRefresh();
					}
				});
			}
        }  
    }  

	@Override
	protected void searchHttpData(boolean isFirst) {
		// Skipped while a filter request is still loading. A pull at the top restarts paging at
		// page 1, and the filter reply then leads to a car request through refreshFilterData.
		if(!detailsFilter.IsLoading()){
			pullFrame.setEnabled(false);
			listView.setEnabled(false);
			moreView.setVisibility(View.VISIBLE);
			if(isPullEnabled){
				count = 1;
			}
			String strPostUrl = URLManager.getURL(URLManager.URL_SelectFilterAgent);
			SearchBean searchBean = new SearchBean();
			searchBean.addExp("","");
			searchBean.setPageNumber(count);
			searchBean.setPageSize(pageSize);
			detailsFilter.postData(strPostUrl, searchBean);
		}
	}
	

	/**
	 * Builds the summary as the condition prefix followed by each item's current title and a "|"
	 * separator, skipping items whose title equals the total label. The last character is then cut
	 * off. Example: titles A and B give prefix + "A|B|", shown as prefix + "A|B".
	 */
	private void refreshFilterData() {
		StringBuilder filterContentBulder = new StringBuilder();
		filterContentBulder.append(getString(R.string.filter_title_condition));
		filterItemList = detailsFilter.getBeanList(JYHFilterMenuItem.class);
		filterMenuView.setItemList(filterItemList);
		for(int i = 0; i < filterItemList.size(); i++) {
			if(!(filterItemList.get(i).getCurChild().getTitle().equals(this.getString(R.string.filter_title_condition_totle)))) {
				filterContentBulder.append(filterItemList.get(i).getCurChild().getTitle() + "|");
			}
		}
		textViewFilterContent.setText(filterContentBulder.toString().substring(0, filterContentBulder.toString().length() - 1));
		
		searchHttpDataNext(true);	
	}
	
	@Override
	protected void searchHttpDataNext(boolean isFirst) {
		// Ignored while a car request is still loading. A first-page request leaves out timeTo, so
		// it is not bounded by the previous reply's date.
		if (!details.IsLoading()) {
			String strPostUrl = URLManager.getURL(URLManager.URL_MyCompanyAgentedCar);

			SearchBean searchBean = new SearchBean();
			searchBean.addExp("", "");
			searchBean.setPageNumber(count);
			searchBean.setPageSize(pageSize);
			
			if(!isFirst && time != null){
				searchBean.addExp("timeTo",time);
			}

			details.postData(strPostUrl, searchBean);
		}
	}
	
	@Override
	protected void refreshHttpData() {
		super.refreshHttpData();
		if(isFinish){
			return;
		}
		if (checkHttpResponseStatus(details)) {
			if(isLessOnePage){
				if(!isPullEnabled || !isLoadMore){
					count = 1;
					lastSize = 0;
					locate_list.clear();
					listView.removeFooterView(moreView);//前講moreView移除
					init_Foot_Layout();			
					listView.addFooterView(moreView);
					isPullEnabled = false;
				} else{
					isLoadMore = false;
				}
			} else{
				if(isPullEnabled){
					count = 1;
					lastSize = 0;
					locate_list.clear();
					listView.removeFooterView(moreView);//前講moreView移除
					init_Foot_Layout();			
					listView.addFooterView(moreView);
					isPullEnabled = false;
				}
			}
			count++; 
			lastSize = locate_list.size();
			for(int i = 0; i < details.getBeanList(BeanCarInfoDetails.class).size(); i++) {
				locate_list.add(details.getBeanList(i, BeanCarInfoDetails.class));
			}
			time =details.getSearchDate();
			adapter.notifyDataSetChanged();
			pullFrame.setEnabled(true);
			listView.setEnabled(true);
			textView.setVisibility(View.VISIBLE);
			// The number 15 matches pageSize. Example: a first page of 9 rows gives lastSize 0 and
			// size 9, which is below 15, so paging ends and the footer shows the end message. A
			// full first page of 15 rows keeps paging open and removes the footer. If a later page
			// adds no rows, size equals lastSize and the third clause ends paging.
			if ((lastSize == locate_list.size() && locate_list.size() != 15) || 
					(lastSize == 0 && locate_list.size() < 15) || 
					(lastSize == locate_list.size() && details.getBeanList(BeanCarInfoDetails.class).size() == 0)){
				isLoadFinish = true;
				listView.removeFooterView(moreView);
				listView.addFooterView(moreView);
				textView.setText(R.string.listview_foot_msg);
				textView.setEnabled(false);
			} else{
				isLoadFinish = false;
				listView.removeFooterView(moreView);
			}
		} else {
			pullFrame.setEnabled(true);
			listView.setEnabled(true);
			textView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Uses a single view type and reuses CellCarManager views. Each bind calls setData on the
	 * cell.
	 */
	private BaseAdapter adapter = new PinnedSectionListAdapter() {
		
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
			CellCarManager cell = null;
			if (convertView == null) {
				cell = new CellCarManager(mContext);
				cell.setCheckVisible(View.GONE);
				cell.imageViewMore.setVisibility(View.VISIBLE);
			} else {
				cell = (CellCarManager)convertView;
			}
			cell.setData(beanItem, true);
			return cell;
		}	
	};
	
 	private OnItemClickListener listviewClick = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if(checkCompanyAuthStatus()){
				// The parent's adapter wraps this one with the header and footer, so the position
				// counts the header row. getItem returns null for the header and footer rows, and
				// the null check skips them.
				BeanCarInfoDetails mCarItem = ((BeanCarInfoDetails)parent.getAdapter().getItem(position));
				if (mCarItem != null) {
					Intent intent = new Intent(MyCompantAgentedCarActivity.this, CarInfoDetailActivity.class);
					intent.putExtra("jsonKey", mCarItem.getKey());
					intent.putExtra("Key_IsMine", true);
					intent.putExtra("Key_CompanyKey", mCarItem.getCompanyKey());
					// Request code 300 makes onActivityResult refresh the list when the details
					// screen returns RESULT_OK.
					startActivityForResult(intent, 300);
				}
			}
		}
	};
	
	// 监听物理按键
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isBackProcess	=	false;
		// Back closes an open filter menu first and consumes the key. Any other key, or Back with
		// the menu closed, goes to the base class.
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			if(filterMenuView.isOpen()) {
				filterMenuView.close();
				isBackProcess	=	true;
			}
		}
		
		if(!isBackProcess) {
			isBackProcess	=	super.onKeyDown(keyCode, event);
		}
		
		return isBackProcess;
	}
	

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
}
