/*
 * Shows a paged forum list with pull-to-refresh at the top and load-more at the bottom. onCreate
 * builds the list, its footer and one HttpJsonDomain, then posts an auto refresh. searchHttpData
 * posts a page request built from count, pageSize and time. The domain's onFinish runs
 * refreshHttpData on the UI thread, which either clears locate_list or appends to it, then decides
 * whether more pages remain. The flags isPullEnabled, isLessOnePage, isLoadMore and isLoadFinish
 * are shared between the scroll listener and these two methods, and they steer the choice between
 * resetting and appending.
 */
package com.briririx.takeauto.app.bbs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.fendatra.midlibrary.http.HttpJsonDomain;
import cn.fendatra.midlibrary.http.HttpJsonDomainListener;
import cn.fendatra.midlibrary.widget.listview.PinnedSectionListView;

import com.briririx.takeauto.R;
import com.briririx.takeauto.app.main.BaseFormActivity;
import com.briririx.takeauto.bean.BeanBBSAll;
import com.briririx.takeauto.bean.BeanCarInfoDetails;
import com.briririx.takeauto.bean.SearchBean;
import com.briririx.takeauto.tools.DialogTools;
import com.briririx.takeauto.tools.SelfPersonInfo;
import com.briririx.takeauto.tools.URLManager;
import com.briririx.takeauto.tools.Util;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * <strong>论坛列表界面</strong>
 */
public class BBSActivity extends BaseFormActivity {
	/** 父窗口标题 */
	public static final String Key_FormTitle = "formTitle";
	/**
	 * Set in onCreate before the adapter can draw a row; getView uses it to create item views.
	 */
	private Context mContext;
	/**
	 * Reset to 1 for a refresh and advanced after each successful response, so it always names the
	 * next page to ask for.
	 */
	int count = 1;// 当前请求页码
	private PinnedSectionListView listView;
	/** 是否可下拉刷新 */
	private boolean isPullEnabled;
	/** 是否为加载更多 */
	private boolean isLoadMore;
	/** 数据是否不足一屏 */
	private boolean isLessOnePage;
	/**
	 * A single request object is reused for every page, so its IsLoading check drops any request
	 * made while one is in flight.
	 */
	private HttpJsonDomain details;
	/**
	 * Footer view; init_Foot_Layout rebuilds it and also replaces pg, textView and handler.
	 */
	public View moreView;
	public ProgressBar pg;
	public TextView textView;
	public Handler handler;
	public int lastVisibleIndex;
	private Integer pageSize = 15;// 每页条数
	/**
	 * List size before the latest page was appended; refreshHttpData compares it with the new size
	 * to detect the end.
	 */
	int lastSize;
	/**
	 * Search date from the last response, sent as "timeTo" on later requests so paging stays tied
	 * to one point in time.
	 */
	private Date time = null;
	/**
	 * True once no more pages are expected; the scroll listener then stops triggering load-more.
	 */
	private boolean isLoadFinish = false;
	private List<BeanBBSAll> locate_list = new ArrayList<BeanBBSAll>();
	/**
	 * Uses one view type; each row is a BBSAllInformationItem that is reused through convertView.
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
		public Object getItem(int arg0) {
			return locate_list.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			final BeanBBSAll beanItem = locate_list.get(position);

			// A recycled row is only refilled, so setData must overwrite everything shown from the
			// previous item.
			if (convertView == null) {
				convertView = new BBSAllInformationItem(mContext);
			}

			((BBSAllInformationItem) convertView).setData(beanItem);

			return convertView;
		}
	};
	/**
	 * 条目点击事件
	 */
	private AdapterView.OnItemClickListener listviewClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> listView, View parent,
				int position, long id) {
			if (checkCompanyAuthStatus()) {
				// The item is read through listView.getAdapter() because the list wraps the
				// adapter once a footer exists; tapping the footer yields null, and the check
				// below ignores it.
				BeanBBSAll mBBSItem = (BeanBBSAll) ((Adapter) listView
						.getAdapter()).getItem(position);
				if (mBBSItem == null) {
					return;
				}
				Intent intent = new Intent(BBSActivity.this,
						BBSDetailsActivity.class);
				intent.putExtra(BBSDetailsActivity.Key_UserKey,
						mBBSItem.getUserKey());
				intent.putExtra(BBSDetailsActivity.Key_key, mBBSItem.getKey());
				intent.putExtra(BBSDetailsActivity.Key_MainKey,
						mBBSItem.getKey());
				startActivity(intent);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_pulllistviewactivity);
		Util.MyLog("Activity_Name", "-----------------BBSActivity----------------",
				true);
		// Keeps the soft keyboard hidden when the screen opens.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		setLeftButtonOnDefaultClickListen();
		setFormTitle("论坛");
		setRightButtonBackground(R.drawable.selector_navbar_right_release);
		setRightButtonOnClickListen(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (checkCompanyAuthStatus()) {
					int msg = R.string.bbs_release_comment_yes_or_no;
					DialogTools.bbsAlertDialog(BBSActivity.this, "", msg,
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									// Request code 100 is matched in onActivityResult so that a
									// new post triggers a refresh.
									Intent intent = new Intent(BBSActivity.this,
											BBSReleaseNewTheme.class);
									intent.putExtra(
											BBSReleaseNewTheme.Key_UserKey,
											SelfPersonInfo.PersonUserEO()
													.getKey());
									intent.putExtra(
											BBSReleaseNewComment.Key_PublicPersonal,
											"1");
									startActivityForResult(intent, 100);
								}
							}, null);
				}
			}
		});
		setInitPullHeaderView();
		mContext = this;
		listView = (PinnedSectionListView) findViewById(R.id.listView);	
		listView.setCacheColorHint(0);
		listView.setCacheColorHint(0);
		listView.setDivider(new ColorDrawable(getResources().getColor(
				R.color.listviewdividercolor)));
		listView.setDividerHeight(1);
		listView.setSelector(R.drawable.selector_listview_style);
		listView.setDividerHeight(0);
		listView.setOnItemClickListener(listviewClick);
		// The footer is added before setAdapter because older Android versions reject
		// addFooterView after an adapter is set.
		init_Foot_Layout();
		listView.addFooterView(moreView);
		listView.setAdapter(adapter);
		setInitPullOfListView(listView);
		details = new HttpJsonDomain(this, new HttpJsonDomainListener() {

			@Override
			public void onProgress(long bytesWritten, long totalSize) {

			}

			@Override
			public void onFinish(boolean isSucess, HttpJsonDomain domain) {
				// onFinish fires for both success and failure; refreshHttpData checks the status
				// itself and touches views, so it is moved onto the UI thread.
				Runnable runnable = new Runnable() {

					@Override
					public void run() {
						refreshHttpData();
					}
				};
				runOnUiThread(runnable);
			}
		});

		if (!pullFrame.isAutoRefresh()) {
			// Queued rather than called directly, so the refresh starts only after onCreate has
			// returned.
			pullFrame.post(new Runnable() {
				@Override
				public void run() {
					pullFrame.autoRefresh();
				}
			});
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A confirmed new post reloads the list from page 1 so the post appears.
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

	@Override
	protected void setIsPullEnabled(boolean isEnabled) {
		// The flag is stored before it is passed up because searchHttpData and refreshHttpData
		// read it to choose between resetting and appending.
		isPullEnabled = isEnabled;
		super.setIsPullEnabled(isEnabled);
	}

	@Override
	protected void setInitPullOfListView(ListView listView) {
		super.setInitPullOfListView(listView);
		final ListView mListView = listView;
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// getCount includes the footer, so this fires when scrolling stops with the last
				// row or the footer visible.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
						&& mListView.getLastVisiblePosition() == mListView
								.getCount() - 1) {
					if (!isLoadFinish) {
						isLoadMore = true;
						loadMoreResult();
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Pull is allowed only while the first row sits flush with the top padding. In
				// that case the list also records whether everything fits on one screen: for 5
				// rows plus a footer, getCount is 6 and the last visible position is 5, so
				// isLessOnePage becomes true.
				if (view.getFirstVisiblePosition() == 0) {
					final View sectionView = view.getChildAt(0);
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
							setIsPullEnabled(true);
						} else {
							setIsPullEnabled(false);
						}
					} else {
						// No child means the list is empty, so pull stays allowed.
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

	/**
	 * 加载更多
	 */
	public void loadMoreResult() {
		// Pull and list stay disabled until refreshHttpData re-enables them when the response
		// arrives.
		pullFrame.setEnabled(false);
		listView.setEnabled(false);
		// The spinner replaces the footer text while the request is being issued.
		pg.setVisibility(View.VISIBLE);
		textView.setVisibility(View.GONE);
		// A zero delay still queues the request for a later loop pass, so the spinner can be drawn
		// first; the text comes back as soon as searchHttpData returns, not when the data arrives.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {

				searchHttpData(false);
				textView.setVisibility(View.VISIBLE);
				pg.setVisibility(View.GONE);
				adapter.notifyDataSetChanged();

			}
		}, 0);
	}

	// 初始化尾部布局
	private void init_Foot_Layout() {
		// Each call creates fresh footer views and a new Handler, which resets the footer text and
		// its enabled state after an earlier end-of-list message.
		moreView = getLayoutInflater().inflate(R.layout.moredata, null);
		textView = (TextView) moreView.findViewById(R.id.bt_load);
		pg = (ProgressBar) moreView.findViewById(R.id.pg);
		// The text stays hidden until the first response shows it.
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

	@Override
	protected void searchHttpData(boolean isFirst) {
		if (!details.IsLoading()) {

			pullFrame.setEnabled(false);
			listView.setEnabled(false);
			// A pull resets to page 1, unless this is a load-more on a list shorter than one
			// screen. Such a list is also at the top, so isPullEnabled is true; without this
			// exception a 5-row list would never request page 2.
			if (isPullEnabled && !(isLessOnePage && isLoadMore)) {
				count = 1;
			}

			SearchBean searchBean = new SearchBean();
			searchBean.setPageNumber(count);
			searchBean.setPageSize(pageSize);
			if (!isFirst && time != null)
				searchBean.addExp("timeTo", time);
			details.postData(URLManager.getURL(URLManager.URL_BBS_ALL),
					searchBean);
		}
	}

	@Override
	protected void refreshHttpData() {
		super.refreshHttpData();
		// On failure the list keeps its data and only the controls are re-enabled.
		if (checkHttpResponseStatus(details)) {

			// A short list appends only when this was a load-more; otherwise it is treated as a
			// refresh. A full-screen list resets only after a pull.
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
			} else if (isPullEnabled) {
				count = 1;
				lastSize = 0;
				locate_list.clear();
				listView.removeFooterView(moreView);
				init_Foot_Layout();
				listView.addFooterView(moreView);
				isPullEnabled = false;
			}
			// count is advanced after any reset, so a refresh leaves it at 2, ready for the next
			// page.
			count++;
			lastSize = locate_list.size();

			for (int i = 0; i < details.getBeanList(BeanBBSAll.class).size(); i++) {
				locate_list.add(details.getBeanList(i, BeanBBSAll.class));
			}
			time = details.getSearchDate();
			adapter.notifyDataSetChanged();
			pullFrame.setEnabled(true);
			listView.setEnabled(true);
			textView.setVisibility(View.VISIBLE);
			// The end is detected when a page adds nothing and the size is not 15, or when a fresh
			// list holds fewer than 15 rows. For example, a first page of 8 gives lastSize 0 and
			// size 8, so the list is finished; a page of 15 keeps it open.
			if ((lastSize == locate_list.size() && locate_list.size() != 15)
					|| (lastSize == 0 && locate_list.size() < 15)
					|| (lastSize == locate_list.size() && details
							.getBeanList(BeanCarInfoDetails.class).size() == 0)) {
				isLoadFinish = true;
				// The footer is removed and re-added so it appears once, at the end, showing the
				// disabled end message.
				listView.removeFooterView(moreView);
				listView.addFooterView(moreView);
				textView.setText(R.string.listview_foot_msg);
				textView.setEnabled(false);

			} else {
				isLoadFinish = false;
				// While more pages remain, the footer is removed and load-more relies on scrolling
				// to the last row.
				listView.removeFooterView(moreView);
			}
		} else {
			pullFrame.setEnabled(true);
			listView.setEnabled(true);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Only the first back press finishes the screen; repeated key events go to super.
			if (event.getRepeatCount() == 0) {
				finish();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

}
