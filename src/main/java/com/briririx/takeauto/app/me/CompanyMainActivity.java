/*
 * Shows one user's company page: a profile header with logo, name and contact buttons, and a
 * paged, filterable list of that user's cars. onCreate reads the company and user keys, then init
 * builds the views, the filter menu and the HTTP requests. showCompanyInfo loads the profile, and
 * its success starts a pull refresh. searchHttpData fetches the filter items, refreshFilterData
 * rebuilds the filter summary and calls searchHttpDataNext, and refreshHttpData appends each
 * returned page to locate_list. The fields count, lastSize, time, isPullEnabled, isLoadMore,
 * isLessOnePage and isLoadFinish are shared by the scroll listener, the request methods and
 * refreshHttpData, and they decide when paging restarts or stops.
 */
package com.briririx.takeauto.app.me;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.text.TextUtils.TruncateAt;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.fendatra.midlibrary.CommonBase;
import cn.fendatra.midlibrary.http.HttpJsonDomain;
import cn.fendatra.midlibrary.http.HttpJsonDomainListener;
import cn.fendatra.midlibrary.widget.filter.JYHFilterMenuItem;
import cn.fendatra.midlibrary.widget.filter.JYHFilterMenuView;
import cn.fendatra.midlibrary.widget.filter.JYHFilterMenuView.JYHFilterMenuHandler;
import cn.fendatra.midlibrary.widget.listview.PinnedSectionListView;
import cn.fendatra.midlibrary.widget.listview.PinnedSectionListView.PinnedSectionListAdapter;

import com.briririx.takeauto.R;
import com.briririx.takeauto.app.chat.ChatActivity;
import com.briririx.takeauto.app.companystorage.CarInfoDetailActivity;
import com.briririx.takeauto.app.companystorage.MyCompanyActivity;
import com.briririx.takeauto.app.main.BaseFormActivity;
import com.briririx.takeauto.app.searchcar.CellCarManager_SearchCarResult;
import com.briririx.takeauto.bean.BeanCarInfoDetails;
import com.briririx.takeauto.bean.BeanUserEO;
import com.briririx.takeauto.bean.SearchBean;
import com.briririx.takeauto.dialog.widget.ListDialog;
import com.briririx.takeauto.tools.Common;
import com.briririx.takeauto.tools.DialogTools;
import com.briririx.takeauto.tools.ImageTools;
import com.briririx.takeauto.tools.ImageViewPagerActivity;
import com.briririx.takeauto.tools.SelfPersonInfo;
import com.briririx.takeauto.tools.URLManager;
import com.briririx.takeauto.tools.Util;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 公司主页
 */
public class CompanyMainActivity extends BaseFormActivity {

	public static final String Key_CompanyBeanKey = "Key_CompanyBeanKey";
	/**
	 * Extra that onCreate requires; without it the activity only sets its layout and builds
	 * nothing else.
	 */
	public static final String Key_CompanyKey = "companyKey";
	/**
	 * Optional extra; when absent, onCreate uses the signed-in user's key.
	 */
	public static final String Key_UserKey = "userKey";
	/**
	 * Prefix handed to the filter menu through setSaveKeyHeader when the menu is configured in
	 * init.
	 */
	private static final String Key_SaveXianChe_Header = "CarManager_XianChe_";
	private List<JYHFilterMenuItem> filterItemList;
	/**
	 * Request for one page of cars; each reply goes to refreshHttpData on the UI thread, whether
	 * it succeeded or not.
	 */
	private HttpJsonDomain details;
	/**
	 * Request for the filter menu items; on success its reply leads to refreshFilterData, which
	 * then requests the car page.
	 */
	private HttpJsonDomain detailsFilter;

	private PinnedSectionListView listView;

	private Context mContext;

	private JYHFilterMenuView filterMenuView;

	private TextView textViewClear;
	private TextView textViewFilterContent;

	private LayoutInflater mInflater;

	public View moreView;// 底部加载布局_简洁版
	public ProgressBar pg;// 底部加载进度条
	public TextView textView;// 底部加载文字
	public Handler handler;
	/**
	 * Page number sent with the next request. It is reset to 1 on a pull refresh or by
	 * init_Foot_Layout, and incremented after each successful page.
	 */
	int count = 1;
	private Integer pageSize = 15;
	/**
	 * Search date returned with the most recent page. Later pages send it as "timeTo".
	 */
	private Date time = null;
	private boolean isLoadFinish = false;// 判断是否是最后一页的标志
	private boolean isLessOnePage = false;// 判断是否是第一页且只有一页时候的标志
	private boolean isFilterMenuSelected = false; // 标识是否在过滤窗口选择过值，退出时清空参数

	private String companyKey;
	private String userKey;

	private BeanUserEO userEO = null;

	// 公司头像
	private ImageView company_headPortrait;
	// 公司名称
	private TextView company_headPortrait_name;
	/**
	 * Profile request; its success fills userEO and starts the first list refresh.
	 */
	private HttpJsonDomain details_GetHead;
	// 公司vip等级
	private ImageView imageViewVip;

	// 公司信息
	private TextView companyInfoDetails;
	// 收藏,消息,电话按钮
	private Button buttonCollect, buttonMessage, buttonPhone;

	private boolean isPullEnabled;// 是否在第一页行为
	private boolean isLoadMore;// 是否在第加载更多行为
	/**
	 * Favorite add/remove request, created again on each confirmation; while it is loading,
	 * buttonSendCollect ignores taps.
	 */
	private HttpJsonDomain detailsCmd;

	private LinearLayout layoutHeader;
	private TextView textViewHeader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.company_zhuye_cheku);
		// Nothing beyond the layout is set up unless the company key extra is present, so later
		// code can assume companyKey and userKey are set.
		if (getIntent().getExtras() != null
				&& getIntent().getExtras().containsKey(Key_CompanyKey)) {
			companyKey = getIntent().getExtras().getString(Key_CompanyKey);
			if (getIntent().getExtras() != null
					&& getIntent().getExtras().containsKey(Key_UserKey)) {
				userKey = getIntent().getExtras().getString(Key_UserKey);
			} else {
				userKey = SelfPersonInfo.PersonUserEO().getKey();
			}
			// init must come first: it assigns mContext, which showCompanyInfo passes to its
			// request, and it builds the list and filter views that the profile callback
			// refreshes.
			init();
			initCompanyInfo();
			showCompanyInfo();

			Util.MyLog("Activity_Name",
					"-----------------CompanyMainActivity----------------", true);
		}
	}

	/**
	 * Looks up the header views. It runs before showCompanyInfo posts its request, so the views
	 * exist when the reply fills them.
	 */
	public void initCompanyInfo() {
		company_headPortrait = (ImageView) findViewById(R.id.company_logo_other);
		company_headPortrait_name = (TextView) findViewById(R.id.company_name_other);
		imageViewVip = (ImageView) findViewById(R.id.CompanyVip_other);
	}

	/**
	 * Posts the user key to the profile URL. When the reply arrives on the UI thread, the progress
	 * indicator is hidden. On success, userEO is stored and the header is filled. On failure,
	 * userEO stays null, so the phone, message and collect buttons do nothing.
	 */
	private void showCompanyInfo() {
		details_GetHead = new HttpJsonDomain(mContext,
				new HttpJsonDomainListener() {

					@Override
					public void onProgress(long bytesWritten, long totalSize) {

					}

					@Override
					public void onFinish(boolean success, HttpJsonDomain domain) {
						Runnable runnable = new Runnable() {
							@Override
							public void run() {
								ProgressHide();
								if (checkHttpResponseStatus(details_GetHead)) {
									userEO = details_GetHead
											.getBeanObject(BeanUserEO.class);
									// Shows the thumbnail form of the image URL, with the default
									// person logo as the placeholder.
									ImageLoader
											.getInstance()
											.displayImage(
													ImageTools
															.getThumbnailUrl(userEO
																	.getImgUrl()),
													company_headPortrait,
													Common.getDefaultImageOptions(R.drawable.defaultpersonlogo));
									// Tapping the logo opens the image viewer with a one-item list
									// holding the full image URL.
									company_headPortrait
											.setOnClickListener(new OnClickListener() {
												@Override
												public void onClick(View v) {
													ArrayList<String> ar = new ArrayList<String>();
													ar.add(userEO.getImgUrl());
													Intent intent = new Intent(
															CompanyMainActivity.this,
															ImageViewPagerActivity.class);
													intent.putStringArrayListExtra(
															"imageList", ar);
													// 传入一张图片显示
													intent.putExtra(
															"imageUrl",
															userEO.getImgUrl());
													startActivity(intent);
												}
											});
									// 公司名称
									company_headPortrait_name.setText(userEO
											.getCnName());
									// 自动搜索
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
						};
						runOnUiThread(runnable);
					}
				});
		RequestParams params = URLManager.getDefaultParams();
		// The parameters are sent as a streamed JSON body, with "key" set to the user whose page
		// this is.
		params.setUseJsonStreamer(true);
		params.put("key", userKey);
		details_GetHead.postData(URLManager.getURL(URLManager.URL_LoadBuser),
				params);
	}

	private void initListViewHeader() {
		layoutHeader = new LinearLayout(mContext);
		textViewHeader = new TextView(mContext);
		textViewHeader.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		textViewHeader.setTextColor(getResources().getColor(
				R.color.red));
		int intMarginSize = CommonBase.dipToPx(mContext, 10);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		params.setMargins(intMarginSize, intMarginSize, intMarginSize,
				intMarginSize);
	}

	/**
	 * Keeps a local copy of the flag so that searchHttpData and refreshHttpData can tell a pull
	 * refresh apart from loading more.
	 */
	@Override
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

				// ListView.getCount includes the header and footer rows, so this fires when
				// scrolling stops with the last row of any kind visible. Example: header + 15 cars
				// + footer gives 17 rows, so last position 16 triggers loadMoreResult unless the
				// last page has already arrived.
				if (scrollState == SCROLL_STATE_IDLE) {
					// 最后一条可见的位置等于所有数据总数
					if (mListView.getLastVisiblePosition() == mListView
							.getCount() - 1
							&& isLoadFinish == false) {
						isLoadMore = true;
						loadMoreResult();
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// 解决第一行不见的作法
				if (view.getFirstVisiblePosition() == 0) {
						View mView = view.getChildAt(0);
						if (mView != null) {
							if (mView.getTop() == view.getPaddingTop()) {
								// While more pages may remain, isLessOnePage records whether the
								// last row is visible at the same time, meaning the whole list
								// fits on screen. refreshHttpData uses this to treat such a reply
								// as a restart rather than an append.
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

	// 加载更多
	public void loadMoreResult() {
		pullFrame.setEnabled(false);
		listView.setEnabled(false);
		pg.setVisibility(View.VISIBLE);
		textView.setVisibility(View.GONE);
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
	 * Inflates a fresh footer and handler, and resets paging to page 1 with an empty list.
	 * refreshHttpData calls it to start paging again after a pull refresh.
	 */
	private void init_Foot_Layout() {
		moreView = getLayoutInflater().inflate(R.layout.moredata, null);
		textView = (TextView) moreView.findViewById(R.id.bt_load);
		pg = (ProgressBar) moreView.findViewById(R.id.pg);
		// The footer text stays hidden until a page has arrived; tapping it also loads more.
		textView.setVisibility(View.GONE);
		handler = new Handler();
		textView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				loadMoreResult();
			}
		});
		count = 1;
		locate_list.clear();
		lastSize = 0;
	}

	private void init() {
		companyInfoDetails = (TextView) findViewById(R.id.companyInfoDetails_other);
		companyInfoDetails.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The profile details open only when the company auth check passes.
				if (checkCompanyAuthStatus()) {
					Intent intent = new Intent(CompanyMainActivity.this,MyCompanyActivity.class);
					intent.putExtra("Key_CompanyKey", companyKey);
					startActivity(intent);
				}
			}
		});
		// 收藏 消息 电话

		buttonCollect = (Button) findViewById(R.id.buttonCollect);
		buttonMessage = (Button) findViewById(R.id.buttonMessage);
		buttonPhone = (Button) findViewById(R.id.buttonPhone);
		buttonCollect.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Collecting is skipped until the profile has loaded, and also when the profile's
				// company key equals "20000".
				if (userEO != null && !userEO.getCompanyKey().equals("20000")) {
					buttonSendCollect();
				}
			}
		});
		buttonMessage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 调用聊天
				buttonSendMessage();
			}
		});
		buttonPhone.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 拨打对应的联系电话
				buttonTelephone();
			}
		});
		// Assigned here, before any code below passes it to a constructor. showCompanyInfo, called
		// after init, also relies on it.
		mContext = this;
		mInflater = LayoutInflater.from(this);
		setInitPullHeaderView();

		// 最新车源过滤配置
		filterMenuView = new JYHFilterMenuView(this,
				new JYHFilterMenuHandler() {
					@Override
					public void onFilterOK() {
						// Both branches refresh from the top. They differ only in whether the
						// filter summary and the clear link are shown, which depends on whether
						// any filter is set.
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
		filterMenuView.setIsSingleView(false);
		filterMenuView.setSaveKeyHeader(Key_SaveXianChe_Header);
		filterMenuView.setRefreshCountUrl(URLManager
				.getURL(URLManager.URL_SearchCarCount));
		// Count requests made by the filter menu are limited to this user's cars.
		filterMenuView.addRequestParam("userKey", userKey);

		setLeftButtonOnDefaultClickListen();
		setRightButtonBackground(R.drawable.selector_navbar_left_filter);
		setRightButtonOnClickListen(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The right navigation button opens and closes the filter menu.
				filterMenuView.toggle();
			}
		});

		details = new HttpJsonDomain(this, new HttpJsonDomainListener() {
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

		listView = (PinnedSectionListView) findViewById(R.id.listView);
		listView.setCacheColorHint(0);
		listView.setCacheColorHint(0);
		listView.setDivider(new ColorDrawable(getResources().getColor(
				R.color.listviewdividercolor)));
		listView.setDividerHeight(1);
		listView.setSelector(R.color.transparent);

		listView.setOnItemClickListener(listviewClick);
			// Creates textViewClear and textViewFilterContent, so it must run before their
			// visibility is set below. It also adds the header row before setAdapter.
			initHeaderLayout();
		setFormTitle("个人车库");
		textViewClear.setVisibility(View.GONE);
		textViewFilterContent.setVisibility(View.GONE);

		// Footer and adapter are attached before setInitPullOfListView installs the scroll
		// listener that reads them.
		init_Foot_Layout();
		listView.addFooterView(moreView);
		listView.setAdapter(adapter);
		setInitPullOfListView(listView);
		// 过滤参数
		detailsFilter = new HttpJsonDomain(this, new HttpJsonDomainListener() {
			@Override
			public void onProgress(long bytesWritten, long totalSize) {

			}

			@Override
			public void onFinish(boolean success, HttpJsonDomain domain) {
				Runnable runnable = new Runnable() {
					@Override
					public void run() {
						if (checkHttpResponseStatus(detailsFilter)) {
							refreshFilterData();
						} else {
							// On failure the chain stops here; the pull indicator is finished and
							// the pull frame and list are enabled again.
							pullFrame.refreshComplete();
							pullFrame.setEnabled(true);
							listView.setEnabled(true);
						}
					}
				};
				runOnUiThread(runnable);
			}
		});


        // On the signed-in user's own page, the bar with the collect, message and phone buttons is
        // hidden.
        if (SelfPersonInfo.PersonUserEO().getKey().equals(userKey)) {
            LinearLayout footView = (LinearLayout) findViewById(R.id.footerLayout);
            footView.setVisibility(View.GONE);
        }
	}

	/**
	 * 初始化ListView顶部区域
	 */
	private void initHeaderLayout() {
		// 定义HeaderView上得布局属性
		final int intSize5 = CommonBase.dipToPx(this, 5);
		int intSize10 = CommonBase.dipToPx(this, 10);
		int intSize17 = CommonBase.dipToPx(this, 17);
		int intSize30 = CommonBase.dipToPx(this, 30);
		// 创建headerview的根布局
		LinearLayout layoutRoot = new LinearLayout(this);
		layoutRoot.setBackgroundResource(R.color.cellgroupbackcolor);
		layoutRoot.setOrientation(LinearLayout.HORIZONTAL);
		// The two children get width 0 and weights 2 and 1, so the summary takes two thirds of the
		// row and the clear link one third.
		layoutRoot.setWeightSum(3);
		AbsListView.LayoutParams paramRoot = new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT,
				AbsListView.LayoutParams.WRAP_CONTENT);
		layoutRoot.setLayoutParams(paramRoot);
		// 创建headerview中的过滤内容文本（占2/3）和清空按钮（占1/3）
		textViewFilterContent = new TextView(this);
		LayoutParams paramButton_filterContent = new LinearLayout.LayoutParams(
				0, LayoutParams.WRAP_CONTENT);
		paramButton_filterContent.weight = 2;
		paramButton_filterContent.setMargins(intSize10, intSize5, intSize10,
			intSize10);
		textViewFilterContent.setSingleLine();
		textViewFilterContent.setEllipsize(TruncateAt.END);
		layoutRoot.addView(textViewFilterContent, paramButton_filterContent);

		textViewClear = new TextView(this);
		textViewClear.setText(R.string.jyhfiltermenu_button_clear_tilte);
		textViewClear.setTextColor(getResources().getColor(
				R.color.navbartextcolor));
		LayoutParams paramButton = new LinearLayout.LayoutParams(0,
				LayoutParams.WRAP_CONTENT);
		paramButton.weight = 1;
		textViewClear.setGravity(Gravity.RIGHT);
		paramButton.setMargins(0, intSize5, intSize10, intSize10);
		layoutRoot.addView(textViewClear, paramButton);

		// Clears and applies the filter settings, hides the summary and the clear link, then
		// refreshes the list from the first page.
		textViewClear.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// 消除过滤记录
				filterMenuView.clearFilterSettting();
				filterMenuView.filterOKOnClick();
				// 清空按钮隐藏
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

		// 配置ListView的Header的View
		listView.addHeaderView(layoutRoot);
	}


	/**
	 * Every return to this screen scrolls the list back to the top.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (listView != null) {
			listView.setSelection(0);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		dismissSettingPopupWindow();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A RESULT_OK from either request code refreshes the list, unless a refresh is already
		// running.
		if (requestCode == 100) {// 详情
			if (resultCode == RESULT_OK) {
				if (!pullFrame.isAutoRefresh()) {
					pullFrame.post(new Runnable() {
						@Override
						public void run() {
							pullFrame.autoRefresh();
						}
					});
				}
			}
		} else if (requestCode == 200) {// 档案
			if (resultCode == RESULT_OK) {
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


	/**
	 * 重写点击事件-详情页
	 */
	private OnItemClickListener listviewClick = new OnItemClickListener() {

		// The AdapterView passes the header-wrapping adapter, which yields null for the header and
		// footer rows, so only car rows open the detail page. The detail page is started with
		// request code 100, so a RESULT_OK from it refreshes the list.
		@Override
		public void onItemClick(AdapterView<?> listView, View view,
				int position, long id) {
			if (checkCompanyAuthStatus()) {
				BeanCarInfoDetails mCarItem = (BeanCarInfoDetails) listView
						.getAdapter().getItem(position);
				if (mCarItem != null) {
					Intent intent = new Intent(CompanyMainActivity.this,
							CarInfoDetailActivity.class);
					intent.putExtra("jsonKey",
							mCarItem.getKey());
					intent.putExtra("Key_IsMine", true);
					intent.putExtra("Key_CompanyKey",
							mCarItem.getCompanyKey());
					startActivityForResult(intent, 100);
				}
			}
		}
	};

	/**
	 * Set in onDestroy so that page replies arriving afterwards are dropped by refreshHttpData.
	 */
	private boolean isFinish = false;

	@Override
	protected void searchHttpData(boolean isFirst) {
		// Ignored while a filter request is in flight. The pull frame and list stay disabled until
		// a response arrives.
		if (!detailsFilter.IsLoading()) {
			pullFrame.setEnabled(false);
			listView.setEnabled(false);
			moreView.setVisibility(View.VISIBLE);
			// A pull refresh always asks for page 1.
			if (isPullEnabled) {
				count = 1;
			}
			String strPostUrl = URLManager
					.getURL(URLManager.URL_SearchFliterCarSelectAll);
			SearchBean searchBean = new SearchBean();
			searchBean.setPageNumber(count);
			searchBean.setPageSize(pageSize);
			searchBean.addExp("userKey", userKey);
			// The reply is handled by detailsFilter's listener, which calls refreshFilterData on
			// success.
			detailsFilter.postData(strPostUrl, searchBean);
		}
	}

	/**
	 * Hands the returned items to the filter menu and builds the summary from the filter title
	 * plus each item's current title followed by "|". Items whose current title is the "total"
	 * string are skipped. Example: titles A and B give title+"A|B|", and the final "|" is then cut
	 * off.
	 */
	private void refreshFilterData() {
		StringBuilder filterContentBulder = new StringBuilder();
		filterContentBulder.append(getString(R.string.filter_title_condition));
		filterItemList = detailsFilter.getBeanList(JYHFilterMenuItem.class);
		filterMenuView.setItemList(filterItemList);
		for (int i = 0; i < filterItemList.size(); i++) {
			if (!filterItemList.get(i).getCurChild().getTitle()
					.equals(getString(R.string.filter_title_condition_totle))) {
				filterContentBulder.append(filterItemList.get(i).getCurChild()
						.getTitle() + "|");
			}
		}
		
		textViewFilterContent.setText(filterContentBulder.toString().substring(
				0, filterContentBulder.toString().length() - 1));
		// Passes true, so the first page is sent without a "timeTo" limit.
		searchHttpDataNext(true);
	}

	@Override
	protected void searchHttpDataNext(boolean isFirst) {
		// Skipped while a page request is already loading.
		if (!details.IsLoading()) {
			String strPostUrl = URLManager
					.getURL(URLManager.URL_SearchCarSelectAll);
			SearchBean searchBean = new SearchBean();
			searchBean.addExp("userKey", userKey);
			searchBean.addExp("companyKey", companyKey);
			// The filter menu adds its selected conditions to the search before the paging values
			// are set.
			searchBean = filterMenuView.getFilterParams(searchBean);
			searchBean.setPageNumber(count);
			searchBean.setPageSize(pageSize);
			if (!isFirst && time != null) {
				searchBean.addExp("timeTo", time);
			}
			details.postData(strPostUrl, searchBean);
		}
	}

	@Override
	protected void refreshHttpData() {
		super.refreshHttpData();
		if (isFinish)
			return;
		if (checkHttpResponseStatus(details)) {
			// When the whole list fits on screen, a reply resets paging unless both the pull and
			// load-more flags are set. In that case it only clears the load-more flag and appends
			// the page.
			if (isLessOnePage) {
				if (isPullEnabled && isLoadMore) {// 这里判断是否是加载更多时发出的http请求
					// 点击加载更多行为
					isLoadMore = false;
				} else {
					// 处理分页只剩一页时，只能上拉刷新的请求
					count = 1;
					lastSize = 0;
					locate_list.clear();
					listView.removeFooterView(moreView);
					init_Foot_Layout();
					listView.addFooterView(moreView);
					isPullEnabled = false;
				}
			} else {
				// A pull refresh discards the old rows and footer so that the reply becomes page
				// 1.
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
			
			// 页面请求加载记录，顾count自增加1
			count++;
			// 这里增加一个记录ListView上一次数据集合大小的变量
			lastSize = locate_list.size();
			for (int i = 0; i < details.getBeanList(BeanCarInfoDetails.class)
					.size(); i++) {
				locate_list
						.add(details.getBeanList(i, BeanCarInfoDetails.class));
			}
			time = details.getSearchDate();
			adapter.notifyDataSetChanged();
			pullFrame.setEnabled(true);
			listView.setEnabled(true);
			textView.setVisibility(View.VISIBLE);
			// 判断是最后一页的标志和先显示分页内容，再刷新，若分页只返回内容小于预期内容，则直接判断为最后一页
			if (lastSize == locate_list.size() && locate_list.size() != 15) {
				isLoadFinish = true;
				listView.removeFooterView(moreView);
				listView.addFooterView(moreView);
				textView.setText(R.string.listview_foot_msg);
				textView.setEnabled(false);
			} else if (lastSize == 0
					&& locate_list.size() < pageSize.intValue()) {
				// 这种状态下是第一页且只有一页的情况
				// 不会调加载更多的方法进行处理
				isLoadFinish = true;
				listView.removeFooterView(moreView);
				listView.addFooterView(moreView);
				textView.setText(R.string.listview_foot_msg);
				textView.setEnabled(false);
			} else {
				if (lastSize == locate_list.size()
						&& details.getBeanList(BeanCarInfoDetails.class).size() == 0) {
					isLoadFinish = true;
					listView.removeFooterView(moreView);
					listView.addFooterView(moreView);
					textView.setText(R.string.listview_foot_msg);
					textView.setEnabled(false);
				} else {
					isLoadFinish = false;
					listView.removeFooterView(moreView);
				}
			}
		} else {
			// On failure the controls are re-enabled and the paging state is left as it was.
			pullFrame.setEnabled(true);
			listView.setEnabled(true);
		}
	}

	/**
	 * 封装listview的适配器 head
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
		public Object getItem(int arg0) {
			return locate_list.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		// New cells hide the sold and real-type images once when created. Reused cells keep that
		// state and only get new data.
		@Override
		public View getView(int position, View convertView, ViewGroup owner) {
			BeanCarInfoDetails beanItem = locate_list.get(position);
			if (convertView == null) {
				convertView = new CellCarManager_SearchCarResult(mContext);
				// 隐藏已归档状态图片
				((CellCarManager_SearchCarResult) convertView).imageViewSold
						.setVisibility(View.GONE);
				((CellCarManager_SearchCarResult) convertView).imageViewRealType
						.setVisibility(View.GONE);
			}
			((CellCarManager_SearchCarResult) convertView).setData(beanItem,
					false);
			return convertView;
		}
	};

	/**
	 * Rows shown by the adapter. Pages are appended in refreshHttpData, and the list is cleared
	 * when paging restarts.
	 */
	private ArrayList<BeanCarInfoDetails> locate_list = new ArrayList<BeanCarInfoDetails>();
	/**
	 * Row count before the most recently appended page.
	 */
	int lastSize = 0;

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Replies that arrive later return early in refreshHttpData.
		isFinish = true;
		if (isFilterMenuSelected) {
			filterMenuView.clearFilterSettting();
			filterMenuView.filterOKOnClick();
		}
	}

	/**
	 * 拨打电话
	 */
	public void buttonTelephone() {
		if (userEO == null) {
			return;
		}
		ListDialog builder = DialogTools.listDialog(this,
				R.string.listdialog_people_title);
        if (!TextUtils.isEmpty(userEO.getPhone())) {
            String title = String.format("%s %s",
                    mContext.getText(R.string.dialog_companyphone_title),
                    userEO.getPhone());
            builder.addItem(title, new OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    DialogTools.phoneDialog(CompanyMainActivity.this,
                            userEO.getPhone());
                }
            });
        }
		builder.show();
	}

	/**
	 * 发起聊天
	 */
	public void buttonSendMessage() {
		if (userEO == null) {
			return;
		}
		ListDialog builder = DialogTools.listDialog(this,
				R.string.listdialog_people_title);
		String title = String.format("%s", userEO.getCnName());
		builder.addItem(title, new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent mIntent = new Intent(CompanyMainActivity.this,
						ChatActivity.class);
				mIntent.putExtra("sendAccount", userEO.getKey());
				mIntent.putExtra("sendName", userEO.getCnName());
				mIntent.putExtra("sendHeaderImg",
						userEO.getImgUrl());
				startActivity(mIntent);
			}
		});
		builder.show();
	}

	/**
	 * 收藏
	 */
	public void buttonSendCollect() {
		if (detailsCmd != null && detailsCmd.IsLoading()) {
			return;
		}
		int msg;
			if (userEO.getCompanyeo().getStatusFavorite() == 0)
				msg = R.string.dialog_message_favoritestip;
			else
				msg = R.string.dialog_message_deletefavoritestip;
			DialogTools.alertDialog(this, msg, new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					ProgressShow(R.string.baseform_progress_waittip);
					detailsCmd = new HttpJsonDomain(CompanyMainActivity.this,
							new HttpJsonDomainListener() {
								@Override
								public void onProgress(long bytesWritten, long totalSize) {
								}
								@Override
								public void onFinish(boolean success, HttpJsonDomain domain) {
									Runnable runnable = new Runnable() {
										@Override
										public void run() {
											ProgressHide();
											if (checkHttpResponseStatus(detailsCmd)) {
												int msg;
												if (userEO.getCompanyeo().getStatusFavorite() == 0) {
													userEO.getCompanyeo().setStatusFavorite(1);
													msg = R.string.dialog_message_favoritessuccess;
												} else {
													userEO.getCompanyeo().setStatusFavorite(0);
													msg = R.string.dialog_message_deletefavoritessuccess;
												}
												DialogTools.alertDialog(CompanyMainActivity.this, msg, null);
												if (userEO.getCompanyeo().getStatusFavorite() == 0) {
													buttonCollect
															.setText(R.string.dialog_message_fav_no);
												} else {
													buttonCollect
															.setText(R.string.dialog_message_fav_yes);
												}
											}
										}
									};
									runOnUiThread(runnable);
								}
							});
					RequestParams params = URLManager.getDefaultParams();
					params.setUseJsonStreamer(true);
					params.put("userKey", SelfPersonInfo.PersonUserEO().getKey());
					params.put("companyKey", userEO.getCompanyeo().getKey());
					// The status is read again at the moment of sending, so the URL matches the
					// wording shown in the confirmation dialog.
					if (userEO.getCompanyeo().getStatusFavorite() == 0) {
						detailsCmd.postData(URLManager
                                .getURL(URLManager.URL_InsertFavoriteCompany), params);

					} else {
						detailsCmd.postData(
                                URLManager.getURL(URLManager.URL_DelectFavoriteCompanybycompanyuserkey),
                                params);
					}
				}
			}, null);
		}
}
