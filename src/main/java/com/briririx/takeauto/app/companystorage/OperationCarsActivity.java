/*
 * Shows the user's cars in a paged list, lets the user tick rows, and posts the ticked keys to a
 * batch-delete URL. The first page is requested from onCreate through searchHttpDataNext. Each
 * HttpJsonDomain callback moves to the UI thread, and refreshHttpData then appends the page or
 * resets the list first. A pull at the top goes through searchHttpData, which sends a filter
 * query; on success refreshFilterData runs the list query again. The fields count, time,
 * locate_list and the flags isPullEnabled, isLoadMore, isLessOnePage and isLoadFinish carry paging
 * state between these calls.
 */
package com.briririx.takeauto.app.companystorage;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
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
import com.briririx.takeauto.bean.SearchBean;
import com.briririx.takeauto.tools.DialogTools;
import com.briririx.takeauto.tools.SelfPersonInfo;
import com.briririx.takeauto.tools.URLManager;
import com.briririx.takeauto.tools.Util;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * List screen whose confirm button deletes the ticked cars and returns RESULT_OK once the server
 * accepts the request.
 */
@SuppressWarnings("deprecation")
public class OperationCarsActivity extends BaseFormActivity {

	public static final String Key_CarItemList = "Key_CarItemList";
	/**
	 * Intent extra that selects the title: 0 (also the default when absent) gives the pinned
	 * title, and any other value gives the delete title.
	 */
	public static final String Key_OperationType = "Key_OperationType";

	private Context mContext;
	/**
	 * Search date taken from the last successful list response and sent as timeTo on every query
	 * that is not a first one.
	 */
	private Date time = null;

	private Button buttonChecked;
	/**
	 * Next page number to request; a reset sets it to 1, and it is incremented after each
	 * successful list response.
	 */
	int count = 1;
	/**
	 * Page size sent to the server; refreshHttpData compares sizes against the literal 15, so both
	 * values must change together.
	 */
	private Integer pageSize = 15;

	/**
	 * Prefix the filter menu uses as the key header for what it saves.
	 */
	private static final String Key_SaveXianChe_Header = "CarManager_XianChe_";

	private HttpJsonDomain details;
	private HttpJsonDomain detailsFilter;
	private HttpJsonDomain details_Delete;

	private JYHFilterMenuView filterMenuView;// 过滤菜单
	private List<JYHFilterMenuItem> filterItemList;
	/**
	 * Set by a scroll to the bottom, and cleared by refreshHttpData when a pull and a load-more
	 * happen together.
	 */
	private boolean isLoadMore;
	/**
	 * Copy of the last value given to setIsPullEnabled, so refreshHttpData can tell whether the
	 * list sat at the top.
	 */
	private boolean isPullEnabled;
	/**
	 * True once a response shows there are no more pages; it stops scroll-triggered loading.
	 */
	private boolean isLoadFinish = false;
	int lastSize = 0;
	/**
	 * True when the last row was visible while the list was at the top, meaning the whole content
	 * fits on screen.
	 */
	private boolean isLessOnePage;

	private PinnedSectionListView listView;
	private int operationType;

	/**
	 * Backing data of the adapter; the select-all header, row clicks and postHttpData all read or
	 * change the selected flag on these beans.
	 */
	private List<BeanCarInfoDetails> locate_list = new ArrayList<BeanCarInfoDetails>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.layout_pulllistviewactivity);
		Util.MyLog("Activity_Name", "-----------------OperationCarsActivity----------------", true);
		mContext = this;

		operationType = getIntent().getIntExtra(Key_OperationType, 0);
		if (operationType == 0) {
			setFormTitle(R.string.operationcar_form_zhiding_title);
		} else {
			setFormTitle(R.string.operationcar_form_delete_title);
		}

		// 设置默认返回按钮
		setLeftButtonOnDefaultClickListen();
		setInitPullHeaderView();
		setRightButtonText(R.string.dialog_button_ok);
		setRightButtonOnClickListen(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Asks for confirmation before postHttpData sends the delete request.
				DialogTools.alertDialog(OperationCarsActivity.this, R.string.Dialog_MSG_DeleteCarInfo, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						postHttpData();
					}
				}, null);
			}
		});

		// 初始化HttpJson请求参数对象
		details = new HttpJsonDomain(OperationCarsActivity.this, new HttpJsonDomainListener() {

			@Override
			public void onProgress(long totalSize, long curSize) {
			}

			@Override
			public void onFinish(boolean hasError, HttpJsonDomain details) {
				// The response is handled on the UI thread because refreshHttpData changes views.
				Runnable run = new Runnable() {

					@Override
					public void run() {
						refreshHttpData();
					}
				};
				runOnUiThread(run);
			}
		});

		details_Delete = new HttpJsonDomain(OperationCarsActivity.this, new HttpJsonDomainListener() {

			@Override
			public void onProgress(long totalSize, long curSize) {
			}

			@Override
			public void onFinish(boolean hasError, HttpJsonDomain details) {
				Runnable run = new Runnable() {

					@Override
					public void run() {
						refreshDeleteHttpData();
					}
				};
				runOnUiThread(run);
			}
		});

		filterMenuView = new JYHFilterMenuView(this, new JYHFilterMenuView.JYHFilterMenuHandler() {

			@Override
			public void onFilterOK() {
			}
		});
		filterMenuView.setIsSingleView(false);
		filterMenuView.setSaveKeyHeader(Key_SaveXianChe_Header);
		filterMenuView.setRefreshCountUrl(URLManager.getURL(URLManager.URL_Count));
		filterMenuView.addRequestParam("userKey", SelfPersonInfo.PersonUserEO().getKey());
		// Callback for the filter query started by searchHttpData.
		detailsFilter = new HttpJsonDomain(OperationCarsActivity.this, new HttpJsonDomainListener() {

			@Override
			public void onProgress(long totalSize, long curSize) {
			}

			@Override
			public void onFinish(boolean hasError, HttpJsonDomain details) {
				Runnable run = new Runnable() {

					@Override
					public void run() {
						// On failure the pull indicator is stopped and the pull frame and list are
						// enabled again. On success the list query follows in refreshFilterData.
						if (checkHttpResponseStatus(detailsFilter))
							refreshFilterData();
						else {
							pullFrame.refreshComplete();
							pullFrame.setEnabled(true);
							listView.setEnabled(true);
						}
					}
				};
				runOnUiThread(run);
			}
		});

		// 列表
		listView = (PinnedSectionListView) findViewById(R.id.listView);
		listView.setCacheColorHint(0);
		listView.setBackgroundColor(getResources().getColor(R.color.white));
		listView.setCacheColorHint(0);
		listView.setDivider(new ColorDrawable(getResources().getColor(R.color.listviewdividercolor)));
		listView.setDividerHeight(1);
		listView.setSelector(R.drawable.selector_listview_style);
		listView.setOnItemClickListener(listviewClick);

		// Header and footer are added before setAdapter, because older ListView versions reject
		// addHeaderView once an adapter is set.
		initHeaderLayout();
		init_Foot_Layout();
		listView.addFooterView(moreView);
		listView.setAdapter(adapter);
		setInitPullOfListView(listView);

		// 启动第一次查询
		searchHttpDataNext(true);
	}

	/**
	 * 设置下拉触发控件是否可用
	 * 
	 * @param isEnabled
	 */
	@Override
	protected void setIsPullEnabled(boolean isEnabled) {
		// Kept locally because refreshHttpData decides on a reset from this value.
		isPullEnabled = isEnabled;
		super.setIsPullEnabled(isEnabled);
	}

	@Override
	protected void setInitPullOfListView(ListView mListView) {
		super.setInitPullOfListView(mListView);
		final ListView listview = mListView;
		// 滚动到底部时加载更多,顶部时允许下拉刷新
		listview.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView absListView, int scrollState) {
				// getCount includes the header and footer, so the last position is the footer.
				// Reaching it while idle starts the next page unless loading has finished.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && listview.getLastVisiblePosition() == (listview.getCount() - 1) && !isLoadFinish) {
					isLoadMore = true;
					loadMoreResult();
				}
			}

			@Override
			public void onScroll(AbsListView absListView, int i, int j, int k) {
				// Pull-to-refresh is enabled only while the first row's top equals the top
				// padding, or while there are no child views. Any other scroll position disables
				// it.
				if (absListView.getFirstVisiblePosition() == 0) {
					View firstVisibleItemView = absListView.getChildAt(0);
					if (null != firstVisibleItemView) {
						if (firstVisibleItemView.getTop() == absListView.getPaddingTop()) {
							if (isLoadFinish) {

							} else {
								// Last position visible while at the top means the content is
								// shorter than the screen; refreshHttpData uses this to choose
								// between appending and resetting.
								if (absListView.getLastVisiblePosition() == absListView.getCount() - 1) {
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
						if (isLoadFinish) {

						} else {
							if (absListView.getLastVisiblePosition() == absListView.getCount() - 1) {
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

	public int lastVisibleIndex;

	public View moreView;

	public ProgressBar pg;
	public TextView textView;
	public Handler handler;

	/**
	 * Disables input and shows the footer spinner, then posts the next-page query with a delay of
	 * 0, so it runs after the current scroll or click event has finished.
	 */
	public void loadMoreResult() {
		// 显示进度框
		pullFrame.setEnabled(false);
		listView.setEnabled(false);
		pg.setVisibility(View.VISIBLE);
		textView.setVisibility(View.GONE);
		// 设置延迟
		handler.postDelayed(new Runnable() {
			public void run() {
				// false makes the query carry timeTo from the previous response.
				searchHttpDataNext(false);
				textView.setVisibility(View.VISIBLE);
				pg.setVisibility(View.GONE);
				adapter.notifyDataSetChanged();
			}
		}, 0);

	}

	/**
	 * Builds a new footer each time it is called; refreshHttpData calls it on a reset, so the "no
	 * more data" text and the disabled state go away.
	 */
	private void init_Foot_Layout() {
		moreView = getLayoutInflater().inflate(R.layout.moredata, null);
		textView = (TextView) moreView.findViewById(R.id.bt_load);
		pg = (ProgressBar) moreView.findViewById(R.id.pg);
		textView.setVisibility(View.GONE);

		handler = new Handler();

		// Tapping the footer text also loads the next page.
		textView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadMoreResult();
			}
		});
	}

	private BaseAdapter adapter = new PinnedSectionListView.PinnedSectionListAdapter() {

		@Override
		public boolean isEnabled(int position) {
			return true;
		}

		// 绑定列表中的数量
		@Override
		public int getCount() {
			return locate_list.size();
		}

		// 获取绑定元素类型数量
		@Override
		public int getViewTypeCount() {
			return 1;
		}

		// 获取绑定元素类型
		public int getItemViewType(int position) {
			return 0;
		}

		public Object getItem(int index) {

			return locate_list.get(index);
		}

		public long getItemId(int index) {
			return 0;
		}

		// Cells are reused through the recycled view; setData rebinds the bean each time, so the
		// check mark follows the bean's selected flag.
		public View getView(final int position, View arg1, ViewGroup arg2) {
			final BeanCarInfoDetails beanItem = locate_list.get(position);
			if (arg1 == null) {
				arg1 = new CellCarManager_DeleteAutos(mContext);
				((CellCarManager_DeleteAutos) arg1).setCheckVisible(Button.VISIBLE);
				((CellCarManager_DeleteAutos) arg1).imageViewMore.setVisibility(View.INVISIBLE);
			}
			((CellCarManager_DeleteAutos) arg1).setData(beanItem, true);
			return arg1;
		}

	};

	/**
	 * Builds the select-all row. Tapping it flips buttonChecked and copies the new state to every
	 * loaded bean.
	 */
	private void initHeaderLayout() {
		// 全选 CheckBox

		int intSize10 = CommonBase.dipToPx(this, 10f);
		int intSize17 = CommonBase.dipToPx(this, 17f);
		int intSize30 = CommonBase.dipToPx(this, 30f);
		LinearLayout layoutRoot = new LinearLayout(this);
		layoutRoot.setBackgroundResource(R.color.cellgroupbackcolor);
		layoutRoot.setOrientation(LinearLayout.HORIZONTAL);
		layoutRoot.setGravity(Gravity.CENTER_VERTICAL);
		layoutRoot.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				buttonChecked.setSelected(!buttonChecked.isSelected());
				// Covers only the pages loaded so far; rows appended later keep their own flags.
				for (int i = 0; i < locate_list.size(); i++) {
					locate_list.get(i).setSelected(buttonChecked.isSelected());
				}
				adapter.notifyDataSetChanged();
			}
		});
		AbsListView.LayoutParams paramRoot = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, intSize30);
		layoutRoot.setLayoutParams(paramRoot);

		buttonChecked = new Button(this);
		buttonChecked.setBackgroundResource(R.drawable.selector_checkbox_normal);
		buttonChecked.setFocusable(false);
		buttonChecked.setFocusableInTouchMode(false);
		LinearLayout.LayoutParams paramButton = new LinearLayout.LayoutParams(intSize17, intSize17);
		paramButton.setMargins(intSize10, 0, 0, 0);
		layoutRoot.addView(buttonChecked, paramButton);

		TextView textViewTitle = new TextView(this);
		textViewTitle.setText(R.string.operationcar_selectall_title);
		LinearLayout.LayoutParams paramTitle = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		paramTitle.setMargins(intSize10, 0, 0, 0);
		layoutRoot.addView(textViewTitle, paramTitle);

		listView.addHeaderView(layoutRoot);
	}

	protected void postHttpData() {
		// A delete already in flight is not sent again.
		if (!details_Delete.IsLoading()) {
			ProgressShow(R.string.baseform_progress_waittip);

			RequestParams params = URLManager.getDefaultParams();
			params.setUseJsonStreamer(true);

			int count = 0;
			StringBuilder sb = new StringBuilder();
			// Joins the keys of the selected beans with commas. For example, with keys A, B and C
			// where A and C are ticked, key is "A,C" and count is 2.
			for (int i = 0; i < locate_list.size(); i++) {
				if (locate_list.get(i).isSelected()) {
					// 以逗号分隔选中的key
					if (sb.length() > 0) {
						sb.append(",");
					}
					sb.append(locate_list.get(i).getKey());
					count++;
				}
			}
			params.put("key", sb);

			// The progress dialog is already shown here, so it is hidden before the no-selection
			// tip, and no request is sent.
			if (count <= 0) {
				ProgressHide();
				DialogTools.alertDialog(this, R.string.operationcar_post_nodata_tip, null);
				return;
			}

			String strPostUrl = URLManager.getURL(URLManager.URL_DeleteBatch);
			details_Delete.postData(strPostUrl, params);
		}
	}

	/** ListView 选中触发函数 */
	private AdapterView.OnItemClickListener listviewClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// parent.getAdapter() returns the header/footer wrapper; views added with a null data
			// object yield null here, so header and footer clicks are skipped.
			BeanCarInfoDetails mCarItem = (BeanCarInfoDetails) ((Adapter) parent.getAdapter()).getItem(position);
			if (mCarItem != null) {
				mCarItem.setSelected(!mCarItem.isSelected());
				adapter.notifyDataSetChanged();
			}
		}
	};

	/**
	 * The progress dialog is hidden whatever the result. Only on success does the dialog's OK set
	 * RESULT_OK with an empty intent and close the screen.
	 */
	protected void refreshDeleteHttpData() {
		ProgressHide();
		if (checkHttpResponseStatus(details_Delete)) {
			DialogTools.alertDialog(this, R.string.operationcar_success_tip, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					OperationCarsActivity.this.setIntent(intent);
					OperationCarsActivity.this.setResult(RESULT_OK, intent);
					OperationCarsActivity.this.finish();
				}
			});
		}
	}

	/**
	 * 权限检测通过后查询过滤项
	 */
	@Override
	protected void searchHttpData(boolean isFirst) {
		// 执行权限检测
		if (checkCompanyAuthStatus() && !detailsFilter.IsLoading()) {
			pullFrame.setEnabled(false);
			listView.setEnabled(false);
			moreView.setVisibility(View.VISIBLE);
			if (isPullEnabled) {
				count = 1;
			}
			String strPostUrl = URLManager.getURL(URLManager.URL_SelectFilter);
			RequestParams params = URLManager.getDefaultParams();
			params.setUseJsonStreamer(true);
			params.put("userKey", SelfPersonInfo.PersonUserEO().getKey());
			params.put("pageNo", count);
			params.put("pageSize", pageSize);

			detailsFilter.postData(strPostUrl, params);
		}
	}

	/**
	 * Hands the returned filter items to the menu, then runs the list query as a first query
	 * (without timeTo).
	 */
	private void refreshFilterData() {
		// 加载过滤项,并增加标题
		StringBuilder filterContentBulder = new StringBuilder();
		filterContentBulder.append(getString(R.string.filter_title_condition));

		filterItemList = detailsFilter.getBeanList(JYHFilterMenuItem.class);
		filterMenuView.setItemList(filterItemList);
		// 所有默认总计展示计数
		// 构建内容
		for (int i = 0; i < filterItemList.size(); i++) {
			// Items whose current child has the "total" title are left out; the other titles are
			// joined, each followed by "|".
			if (!filterItemList.get(i).getCurChild().getTitle().equals(getString(R.string.filter_title_condition_totle)))
				filterContentBulder.append(filterItemList.get(i).getCurChild().getTitle() + "|");
		}

		// 执行HTTP查询任务
		searchHttpDataNext(true);
	}

	@Override
	protected void searchHttpDataNext(boolean isFirst) {
		// A new query is ignored while the previous one is pending, so a late scroll or click
		// sends no duplicate request.
		if (!details.IsLoading()) {
			String strPostUrl = URLManager.getURL(URLManager.URL_Select_XianChe);
			SearchBean searchBean = new SearchBean();
			searchBean.addExp("userKey", SelfPersonInfo.PersonUserEO().getKey());

			// 加入ListView查询分页信息
			searchBean.setPageNumber(count);
			searchBean.setPageSize(pageSize);

			if (!isFirst) {
				if (time != null) {
					searchBean.addExp("timeTo", time);
				}
			}

			details.postData(strPostUrl, searchBean);
		}
	}

	@Override
	protected void refreshHttpData() {
		super.refreshHttpData();
		if (checkHttpResponseStatus(details)) {

			// Content shorter than the screen: if a pull and a load-more coincide, the page is
			// appended; otherwise the list is reset. Taller content is reset only after a pull at
			// the top.
			if (isLessOnePage) {
				if (isPullEnabled && isLoadMore) {
					isLoadMore = false;
				} else {
					count = 1;
					lastSize = 0;
					// A reset empties the list, sets the page back to 1 and rebuilds the footer
					// before the new page is appended.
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

			// Advances to the next page, and records the old size so the end-of-data test can see
			// how many rows arrived.
			count++;
			lastSize = locate_list.size();
			for (int i = 0; i < details.getBeanList(BeanCarInfoDetails.class).size(); i++) {
				locate_list.add(details.<BeanCarInfoDetails> getBeanList(i, BeanCarInfoDetails.class));
			}
			time = details.getSearchDate();
			adapter.notifyDataSetChanged();

			pullFrame.setEnabled(true);
			listView.setEnabled(true);

			textView.setVisibility(View.VISIBLE);

			// Ends paging when a first page has fewer than 15 rows (0 then 8 rows), when the total
			// is unchanged and not 15, or when an empty page arrives (15 then 15 with 0 new rows).
			// For 15 then 30 rows the footer is removed and scrolling continues.
			if ((lastSize == locate_list.size() && locate_list.size() != 15) || (lastSize == 0 && locate_list.size() < 15) || (lastSize == locate_list.size() && details.getBeanList(BeanCarInfoDetails.class).size() == 0)) {
				isLoadFinish = true;

				// The footer is removed and added again so it is attached, then it shows the
				// no-more-data text and is disabled.
				listView.removeFooterView(moreView);
				listView.addFooterView(moreView);

				textView.setText(R.string.listview_foot_msg);
				textView.setEnabled(false);

			} else {
				isLoadFinish = false;
				listView.removeFooterView(moreView);
			}

		} else {
			// On a failed list query the controls are enabled again; the list and the paging state
			// stay as they were.
			pullFrame.setEnabled(true);
			listView.setEnabled(true);
		}
	}
}
