/*
 * Shows a paged, filterable list of vehicle-seeking requests, with an "all" tab and a "mine" tab
 * that adds the current user's key to each request. Each load runs in two steps. searchHttpData
 * posts the filter request, and its response goes to refreshFilterData, which rebuilds the filter
 * menu and the condition line and then calls searchHttpDataNext for a list page. That response
 * reaches refreshHttpData, which either replaces or appends to locate_list. The paging fields and
 * flags are shared by the scroll listener and these callbacks. They decide between replacing and
 * appending, and when the footer shows its end message.
 */
package com.briririx.takeauto.app.seekcar;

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
import android.widget.Button;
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
import com.briririx.takeauto.app.main.BaseFormActivity;
import com.briririx.takeauto.bean.BeanCarInfoDetails;
import com.briririx.takeauto.bean.BeanSeekCarItem;
import com.briririx.takeauto.bean.SearchBean;
import com.briririx.takeauto.tools.SelfPersonInfo;
import com.briririx.takeauto.tools.URLManager;
import com.briririx.takeauto.tools.Util;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 【用途】：寻车找货
 *
 */
public class SeekCarActivity extends BaseFormActivity {

	private LayoutInflater mInflater;

	/**
	 * Its onFinish always hands off to refreshHttpData on the UI thread, whether or not the
	 * request succeeded.
	 */
	private HttpJsonDomain details; //获取列表共同使用的请求
	private HttpJsonDomain detailsFilter; //获取筛选条件的请求

	private PinnedSectionListView listView;

	// ///////////////filterMenu
	private JYHFilterMenuView filterMenuView;
	private TextView textViewFilterContent;
	private TextView textViewClear;

	/**
	 * Key prefix handed to the filter menu through setSaveKeyHeader.
	 */
	private static final String Key_SaveSeekCar_Header = "SeekCar_AllSeek_";

	private List<JYHFilterMenuItem> filterItemList;

	// ////////filter
	private Button buttonSeekAll;
	private Button buttonSeekMy;
	private Button buttonNew;

	private Context mContext;

	/**
	 * Page number sent with the next list request. init_Foot_Layout and pull refreshes reset it to
	 * 1, and each successful list response increments it, so after the first page it is 2.
	 */
	int count = 1;

	/**
	 * Rows per page. The end-of-list test in refreshHttpData compares against a literal 15 that
	 * matches this value.
	 */
	private Integer pageSize = 15;
	/**
	 * Set by the scroll listener when the last visible position is the last list position, meaning
	 * everything fits on one screen.
	 */
	private boolean isLessOnePage;
	public Handler handler;
	/**
	 * Local mirror of the base pull flag. When true, searchHttpData restarts at page 1 and
	 * refreshHttpData clears the list before appending.
	 */
	private boolean isPullEnabled;
	/**
	 * Set once a response shows no further pages. While set, scrolling to the end triggers no
	 * load-more and isLessOnePage is no longer recomputed.
	 */
	private boolean isLoadFinish = false;

	/**
	 * 自定义footer
	 */
	public ProgressBar pg;
	public TextView textView;
	public View   moreView;

	/**
	 * Lets only the very first searchHttpData call skip the timeTo parameter.
	 */
	private boolean isFirstTimeTo = true;
	/**
	 * Marks a list request that came from load-more, so a list that fits on one screen appends to
	 * its rows instead of resetting.
	 */
	private boolean isLoadMore;
	/**
	 * Search date returned with the last list response, sent back as timeTo on later page and
	 * filter requests.
	 */
	private Date time = null;
	/**
	 * List size before the latest append. If it equals the new size, the response added nothing.
	 */
	int lastSize;

	private Button myFloatingButton;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_seekcar);
		Util.MyLog("Activity_Name", "-----------------SeekCarActivity----------------", true);
		myFloatingButton = (Button) findViewById(R.id.seekcar_floatingButton);
		myFloatingButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Request code 100 is shared with the detail screen, so a RESULT_OK from either
				// one reloads the list in onActivityResult.
				if (checkCompanyAuthStatus()){
					Intent intent = new Intent(SeekCarActivity.this,ReleaseSeekCarActivity.class);
					startActivityForResult(intent, 100);
				}

			}
		});
		
		mContext = this;
		mInflater = LayoutInflater.from(this);

		setInitPullHeaderView();
		initNavBarCustomView();

		filterMenuView = new JYHFilterMenuView(SeekCarActivity.this,
				new JYHFilterMenuView.JYHFilterMenuHandler() {

					@Override
					public void onFilterOK() {
						// Both branches refresh and jump to the top; only the visibility of the
						// clear link and the condition line depends on whether a filter is set.
						if (filterMenuView.getFilterCount() != 0) {
							textViewClear.setVisibility(View.VISIBLE);
							textViewFilterContent.setVisibility(View.VISIBLE);

							// Posted, so the refresh starts after this callback has returned.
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
		filterMenuView.setIsSingleView(false);
		filterMenuView.setSaveKeyHeader(Key_SaveSeekCar_Header);
		filterMenuView.setRefreshCountUrl(URLManager
				.getURL(URLManager.URL_CountAutoDemand));

		// ///////TITLE
        this.setLeftButtonOnDefaultClickListen();
        this.setRightButtonBackground(R.drawable.selector_navbar_left_filter);
        this.setRightButtonText("");
        this.setRightButtonOnClickListen(new View.OnClickListener() {
            public void onClick(View arg0) {
                filterMenuView.toggle();
            }
        });
        this.setRightButtonVisible(View.VISIBLE);

		// 网络请求
		details = new HttpJsonDomain(this, new HttpJsonDomainListener() {

			@Override
			public void onProgress(long bytesWritten, long totalSize) {
			}

			@Override
			public void onFinish(boolean IsSuccess, HttpJsonDomain domainJson) {
				// Views are touched only on the UI thread, so the response handling is routed
				// through runOnUiThread.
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

		listView.setCacheColorHint(0);
		listView.setCacheColorHint(0);
		listView.setDivider(new ColorDrawable(getResources().getColor(R.color.listviewdividercolor)));
        listView.setDividerHeight(1);
        listView.setSelector(R.drawable.selector_listview_style);
		listView.setOnItemClickListener(listviewClick);

		// Must precede the next two lines, which use the text views it creates, and setAdapter,
		// because older ListView versions reject a header added after the adapter is set.
		initHeaderLayout();
		
		textViewClear.setVisibility(View.GONE);
		textViewFilterContent.setVisibility(View.GONE);
		// Besides building the footer, this creates the Handler and resets the paging state.
		// locate_list is already non-null here because field initializers run before onCreate.
		init_Foot_Layout();

		listView.addFooterView(moreView);
		listView.setAdapter(adapter);
		setInitPullOfListView(listView);

		detailsFilter = new HttpJsonDomain (this, new HttpJsonDomainListener() {
			@Override
			public void onProgress(long bytesWritten, long totalSize) {
			}

			@Override
			public void onFinish(boolean IsSuccess, HttpJsonDomain domainJson) {
				Runnable runnable = new Runnable() {
					@Override
					public void run() {
						// On failure, the list request is never sent, so the controls disabled by
						// searchHttpData are re-enabled here and the pull animation is ended.
						if (checkHttpResponseStatus(detailsFilter)) {
							refreshFilterData();
						} else {
							pullFrame.refreshComplete();
							pullFrame.setEnabled(true);
							listView.setEnabled(true);
							buttonSeekAll.setEnabled(true);
							buttonSeekMy.setEnabled(true);
						}
					}
				};
				runOnUiThread(runnable);
			}
		});

		// 自动加载数据
		if (!pullFrame.isAutoRefresh()) {
			pullFrame.post(new Runnable() {
				@Override
				public void run() {
					pullFrame.autoRefresh();
				}
			});
		}

	}

	protected void setIsPullEnabled(boolean isEnabled) {
		isPullEnabled = isEnabled;
		super.setIsPullEnabled(isEnabled);
	}

	@Override
	protected void setInitPullOfListView(final ListView mListView) {
		super.setInitPullOfListView(mListView);
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// getCount includes the header and footer, so this fires when the footer row is
				// visible and scrolling has stopped.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
						&& mListView.getLastVisiblePosition() == (mListView
								.getCount() - 1)) {
					if (!isLoadFinish) {
						isLoadMore = true;
						loadMoreResult();
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Pull-to-refresh is allowed only at the very top (the first child flush with the
				// top padding, or no children yet) and only while no list request is running.
				if (view.getFirstVisiblePosition() == 0) {
					View sectionView = view.getChildAt(0);
					if (sectionView != null) {
						if (sectionView.getTop() == view.getPaddingTop()) {
							if (!isLoadFinish) {
								if (view.getLastVisiblePosition() == view
										.getCount() - 1) {
									isLessOnePage = true;
								} else {
									isLessOnePage = false;
								}
							}
							if (!details.IsLoading()) {
								setIsPullEnabled(true);
							}
						} else {
							setIsPullEnabled(false);
						}
					} else {
						if (!isLoadFinish) {
							if (view.getLastVisiblePosition() == view.getCount() - 1) {
								isLessOnePage = true;
							} else {
								isLessOnePage = false;
							}
						}
						if (!details.IsLoading()) {
							setIsPullEnabled(true);
						}
					}
				} else {
					setIsPullEnabled(false);
				}
			}
		});

	}

	/**
	 * 上拉加载更多.
	 */
	public void loadMoreResult() {
		// Controls stay disabled until refreshHttpData re-enables them after the list response.
		pullFrame.setEnabled(false);
		listView.setEnabled(false);
		buttonSeekAll.setEnabled(false);
		buttonSeekMy.setEnabled(false);
		pg.setVisibility(View.VISIBLE);
		textView.setVisibility(View.GONE);

		// The runnable sends the request and restores the footer right away; the rows arrive later
		// through refreshHttpData.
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
	 * 自定义footerView. Listview底部
	 */
	private void init_Foot_Layout() {
		// Inflates a fresh footer each call, so callers remove the old footer first and add this
		// one after. It also resets count, locate_list and lastSize, which makes it the list reset
		// point.
		moreView = getLayoutInflater().inflate(R.layout.moredata, null);
		textView = (TextView) moreView.findViewById(R.id.bt_load);
		pg = (ProgressBar) moreView.findViewById(R.id.pg);
		textView.setVisibility(View.GONE);
		textView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				loadMoreResult();
			}
		});
		handler = new Handler();
		count = 1;
		locate_list.clear();
		lastSize = 0;
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (listView != null) {
			listView.setSelection(0);
		}
	}

	private void initHeaderLayout() {
		// Both children have zero width and weights of 2 and 1 out of 3, so the condition line
		// gets two thirds of the row and the clear link one third.
		int intSize5 = CommonBase.dipToPx(this, 5);
		int intSize10 = CommonBase.dipToPx(this, 10);
		LinearLayout layoutRoot = new LinearLayout(this);
		layoutRoot.setBackgroundResource(R.color.cellgroupbackcolor);
		layoutRoot.setOrientation(LinearLayout.HORIZONTAL);
		layoutRoot.setWeightSum(3.0f);
		AbsListView.LayoutParams paramRoot = new AbsListView.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		layoutRoot.setLayoutParams(paramRoot);

		// 当前条件
		textViewFilterContent = new TextView(this);
		LinearLayout.LayoutParams paramButton_filterContent = new LinearLayout.LayoutParams(
				0, ViewGroup.LayoutParams.WRAP_CONTENT);
		paramButton_filterContent.weight = 2.0f;
		paramButton_filterContent.setMargins(intSize10, intSize5,
				intSize10, intSize10);
		textViewFilterContent.setSingleLine();
		textViewFilterContent.setEllipsize(TextUtils.TruncateAt.END);
		layoutRoot.addView(textViewFilterContent, paramButton_filterContent);

		textViewClear = new TextView(this);
		textViewClear.setText(R.string.jyhfiltermenu_button_clear_tilte);
		textViewClear.setTextColor(getResources().getColor(
				R.color.navbartextcolor));
		LinearLayout.LayoutParams paramButton = new LinearLayout.LayoutParams(
				0, ViewGroup.LayoutParams.WRAP_CONTENT);
		paramButton.weight = 1.0f;
		textViewClear.setGravity(Gravity.RIGHT);
		paramButton.setMargins(0, intSize5, intSize10, intSize10);
		layoutRoot.addView(textViewClear, paramButton);

		textViewClear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Clears the selection and then applies it, so the menu holds an empty filter
				// before the posted refresh runs.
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

		listView.addHeaderView(layoutRoot);
	}

	private void initNavBarCustomView() {
		// Reuses a title layout with three buttons: the first two become the tabs and the third is
		// hidden.
		View layoutGpsStyle = LayoutInflater.from(this).inflate( R.layout.layout_carmanager_customtitle, null);

		buttonSeekAll = (Button) layoutGpsStyle.findViewById(R.id.buttonXianChe);
		buttonSeekAll.setText(R.string.seekcar_button_all);
		buttonSeekMy = (Button) layoutGpsStyle.findViewById(R.id.buttonDaiLi);
		buttonSeekMy.setText(R.string.seekcar_button_me);
		buttonNew = (Button) layoutGpsStyle.findViewById(R.id.buttonSaled);
		buttonNew.setVisibility(View.GONE);

		buttonSeekAll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Acts only when the tab is not already selected. It resets the filter and
				// rebuilds the footer, which also clears the list, then cancels any running list
				// request so an old page cannot be merged in, and only then reloads.
				if (buttonSeekAll.isSelected() == false) {
					filterMenuView.clearFilterSettting();
					filterMenuView.filterOKOnClick();
					textViewClear.setVisibility(View.GONE);
					textViewFilterContent.setVisibility(View.GONE);
					listView.removeFooterView(moreView);
					init_Foot_Layout();
					listView.addFooterView(moreView);
					if (details.IsLoading()) {
						details.cancelRequests();
					}
					buttonSeekAll.setSelected(true);
					buttonSeekMy.setSelected(false);
					setRightButtonVisible(View.VISIBLE);
					pullFrame.autoRefresh(true);
					searchHttpData(true);
				}
			}
		});

		buttonSeekMy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Unlike the all tab, this has no selection guard, so tapping it again reloads. It
				// also closes the filter menu and hides the filter button.
				filterMenuView.clearFilterSettting();
				filterMenuView.filterOKOnClick();
				textViewClear.setVisibility(View.GONE);
				textViewFilterContent.setVisibility(View.GONE);
				listView.removeFooterView(moreView);
				init_Foot_Layout();
				listView.addFooterView(moreView);
				if (details.IsLoading()) {
					details.cancelRequests();
				}
				buttonSeekAll.setSelected(false);
				buttonSeekMy.setSelected(true);
				if (filterMenuView.isOpen()) {
					filterMenuView.close();
				}

				setRightButtonVisible(View.INVISIBLE);
				textViewClear.setVisibility(View.GONE);
				textViewFilterContent.setVisibility(View.GONE);

				pullFrame.autoRefresh(true);
				searchHttpData(true);
			}
		});

		// Makes the first searchHttpData call take the all-tab branch.
		buttonSeekAll.setSelected(true);

		LinearLayout.LayoutParams paramsGpsStyle = new LinearLayout.LayoutParams(
				CommonBase.dipToPx(this, 160),
				CommonBase.dipToPx(this, 44));
		layoutGpsStyle.setLayoutParams(paramsGpsStyle);
		((LinearLayout) findViewById(R.id.layoutView))
				.addView(layoutGpsStyle);
	}

	@Override
	protected void searchHttpData(boolean isFirst) {
		// If a filter request is already running, nothing is posted and the controls stay disabled
		// until the running chain re-enables them.
		pullFrame.setEnabled(false);
		listView.setEnabled(false);
		buttonSeekAll.setEnabled(false);
		buttonSeekMy.setEnabled(false);
		if (isPullEnabled) {
			count = 1;
		}
		SearchBean searchBean = new SearchBean();
		searchBean.setPageNumber(count);
		searchBean.setPageSize(pageSize);
		// The first call sends no timeTo; later calls send the saved search date when one exists.
		if (isFirstTimeTo) {
			isFirstTimeTo = false;

		} else {
			if (isFirstTimeTo == true) {
				isFirstTimeTo = false;

			} else {
				if (time != null) {
					searchBean.addExp("timeTo", time);
				}
			}

		}

		if (buttonSeekAll.isSelected()) {
			if (detailsFilter.IsLoading() == false) {
				detailsFilter.postData(
						URLManager.getURL(URLManager.URL_SelectFilterAllDemand),
						searchBean);
			}
		} else {
			// Both tabs use the same filter URL; the mine tab adds the user key.
			if (detailsFilter.IsLoading() == false) {
				searchBean.addExp("userKey", SelfPersonInfo
						.PersonUserEO().getKey());
				detailsFilter.postData(
						URLManager.getURL(URLManager.URL_SelectFilterAllDemand),
						searchBean);
			}
		}
	}

	/**
	 * Second step of a load: the filter items parsed from detailsFilter replace the menu's items,
	 * then the first list page is requested with isFirst true, so no timeTo is sent.
	 */
	private void refreshFilterData() {
		// Builds the condition line: the title, then each item whose current choice is not the
		// "total" entry, each followed by "|". A trailing "|" is dropped, so title + "A|B|"
		// becomes title + "A|B".
		StringBuilder filterContentBulder = new StringBuilder();
		filterContentBulder.append(getString(R.string.filter_title_condition));
		filterItemList = detailsFilter.getBeanList(JYHFilterMenuItem.class);
		filterMenuView.setItemList(filterItemList);
		for (int i = 0; i < filterItemList.size(); i++) {
			if (!filterItemList
					.get(i)
					.getCurChild()
					.getTitle()
					.equals(getString(R.string.filter_title_condition_totle))) {
				filterContentBulder.append(filterItemList.get(i).getCurChild()
						.getTitle()
						+ "|");
			}
		}
		textViewFilterContent.setText(filterContentBulder.toString()
				.replaceAll("\\|$", ""));
		searchHttpDataNext(true);
	}

	@Override
	protected void searchHttpDataNext(boolean isFirst) {
		if (details.IsLoading() == false) {
			String strPostUrl = URLManager
					.getURL(URLManager.URL_SelectAutoDemandAll); // 全部
			SearchBean searchBean = new SearchBean();
			// The filter menu fills in its current selections before paging and user fields are
			// added.
			searchBean = filterMenuView.getFilterParams(searchBean);
			searchBean.setPageNumber(count);
			searchBean.setPageSize(pageSize);
			if (buttonSeekMy.isSelected()) {
				searchBean.addExp("userKey", SelfPersonInfo
						.PersonUserEO().getKey());
			}
			// Only load-more calls pass false, so only follow-up pages carry timeTo.
			if (isFirst == false) {
				if (time != null) {
					searchBean.addExp("timeTo", time);
				}

			}
			details.postData(strPostUrl, searchBean);
		}
	}

	protected void refreshHttpData() {
		super.refreshHttpData();
		// isFinish is set in onDestroy, so a response arriving after teardown changes nothing.
		if (isFinish == false) {
			if (checkHttpResponseStatus(details)) {
				// The list is reset before appending, except when a one-screen list is answering a
				// load-more, or a longer list is being extended without a pull.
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
				// Advanced after any reset, so a reset followed by a reply leaves count at 2.
				count = count + 1;
				lastSize = locate_list.size();
				for (int i = 0; i < details.getBeanList(
						BeanSeekCarItem.class).size(); i++) {
					locate_list.add(details.getBeanList(i,
							BeanSeekCarItem.class));

				}
				time = details.getSearchDate();
				adapter.notifyDataSetChanged();
				pullFrame.setEnabled(true);
				listView.setEnabled(true);
				buttonSeekAll.setEnabled(true);
				buttonSeekMy.setEnabled(true);
				textView.setVisibility(View.VISIBLE);
				// Example: a first reply of 8 rows gives lastSize 0 and size 8, which is under 15,
				// so loading finishes. A reply of 15 rows continues. A later reply of 0 rows after
				// 22 rows gives lastSize 22 equal to size 22, which is not 15, so loading
				// finishes.
				if ((lastSize == locate_list.size() && locate_list.size() != 15)
						|| (lastSize == 0 && locate_list.size() < 15)
						|| (lastSize == locate_list.size() && details
								.getBeanList(BeanSeekCarItem.class).size() == 0)) {
					isLoadFinish = true;
					// Removing and re-adding puts the footer back, because the other branch
					// removes it; the footer then shows the end message, disabled.
					listView.removeFooterView(moreView);
					listView.addFooterView(moreView);
					textView.setText(R.string.listview_foot_msg);
					textView.setEnabled(false);
				} else {
					isLoadFinish = false;
					listView.removeFooterView(moreView);
				}

			} else {
				pullFrame.setEnabled(true);
				listView.setEnabled(true);
				buttonSeekAll.setEnabled(true);
				buttonSeekMy.setEnabled(true);
			}
		}	
	}

	private List<BeanSeekCarItem> locate_list = new ArrayList<BeanSeekCarItem>();

	/**
	 * Reads locate_list directly, so every change to that list is followed by
	 * notifyDataSetChanged.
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
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup view) {

				BeanSeekCarItem beanItem = (BeanSeekCarItem) getItem(position);
				// Cells are recycled; setData fills in every row, whether the view is new or
				// reused.
				if (convertView == null) {
					convertView = new CellSeekCarItem(mContext);
				}

				// The second setData argument is true only while the mine tab is selected.
				if(buttonSeekMy.isSelected()){
					((CellSeekCarItem) convertView).setData(beanItem,true);
				}else{
					((CellSeekCarItem) convertView).setData(beanItem,false);
				}
									
			return convertView;
		}
	};

	private AdapterView.OnItemClickListener listviewClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> listView, View parent, int position, long id) {

			if (checkCompanyAuthStatus()) {
				// With a header and footer attached, the list's adapter is a wrapper whose
				// positions count the header, and the header and footer rows yield null items,
				// which the check below skips.
				BeanSeekCarItem mCarItem = (BeanSeekCarItem) ((Adapter)listView.getAdapter()).getItem(position);

				if (mCarItem != null) {
					Intent intent = new Intent(SeekCarActivity.this, SeekCarDetailActivity.class);
					intent.putExtra("seekCarItem", mCarItem);
					startActivityForResult(intent, 100);
				}
			}

		}

	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 100 && resultCode == RESULT_OK) {
			if (pullFrame.isAutoRefresh() == false) {
				pullFrame.post(new Runnable() {
					@Override
					public void run() {
						// Setting this flag makes searchHttpData restart at page 1 and
						// refreshHttpData clear the list, so the result shows fresh rows.
						isPullEnabled = true;
						pullFrame.autoRefresh();
						searchHttpData(true);

					}
				});
			}
		}
	}

	/**
	 * Set in onDestroy and checked by refreshHttpData.
	 */
	private boolean isFinish = false;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isReturn = false;
		// Key code 4 is KEYCODE_BACK. When the filter menu is open, back only closes it and the
		// event is consumed.
		if (keyCode == 4 && filterMenuView.isOpen()) {
			filterMenuView.close();
			isReturn = true;
		} else {
			isReturn = super.onKeyDown(keyCode, event);
		}
		return isReturn;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		isFinish = true;

		// Clears the filter selection and applies the empty selection on teardown.
		filterMenuView.clearFilterSettting();
		filterMenuView.filterOKOnClick();
	}

}
