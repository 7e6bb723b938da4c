/*
 * Shows a forum post as a header view above a paged list of its comments. Two HttpJsonDomain
 * requests run independently: one fills the header through refreshHeadData, the other fills
 * locate_list through refreshHttpData, and both callbacks are moved onto the UI thread. A pull
 * refresh starts again at page 1. A load-more, triggered by scrolling to the bottom or tapping the
 * footer, asks for page count with the last timeTo. The fields count, time, lastSize and the flags
 * isPullEnabled, isLoadMore, isLessOnePage and isLoadFinish carry state between a request and its
 * response. After a new comment is posted, the list reloads from page 1.
 */
package com.briririx.takeauto.app.bbs;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager.LayoutParams;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.fendatra.midlibrary.CommonBase;
import cn.fendatra.midlibrary.http.HttpJsonDomain;
import cn.fendatra.midlibrary.http.HttpJsonDomainListener;
import cn.fendatra.midlibrary.widget.listview.PinnedSectionListView;
import cn.fendatra.midlibrary.widget.listview.PinnedSectionListView.PinnedSectionListAdapter;

import com.briririx.takeauto.R;
import com.briririx.takeauto.app.main.BaseFormActivity;
import com.briririx.takeauto.app.me.ShowPersonInfoActivity;
import com.briririx.takeauto.bean.BeanBBSAll;
import com.briririx.takeauto.bean.BeanBBSPraise;
import com.briririx.takeauto.bean.BeanCarInfoDetails;
import com.briririx.takeauto.bean.CircleImageEO;
import com.briririx.takeauto.bean.SearchBean;
import com.briririx.takeauto.dialog.widget.ListDialog;
import com.briririx.takeauto.tools.DialogTools;
import com.briririx.takeauto.tools.ImageTools;
import com.briririx.takeauto.tools.ImageViewPagerActivity;
import com.briririx.takeauto.tools.URLManager;
import com.briririx.takeauto.tools.Util;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 论坛详情界面
 * 
 */
public class BBSDetailsActivity extends BaseFormActivity {
	/**
	 * Intent extra names read in onCreate. Key_UserKey's value goes into both requests,
	 * Key_MainKey's only into comment requests, and Key_key's only into the header request.
	 */
	public static String Key_UserKey = "Key_UserKey";
	public static String Key_MainKey = "Key_MainKey";
	public static String Key_key = "Key_key";
	public static final String Key_FormTitle = "formTitle";

	public Handler handler;
	public View moreView;
	/**
	 * Comment-page request; its completion is handled by refreshHttpData.
	 */
	private HttpJsonDomain details;
	/**
	 * Request for the post itself; its completion is handled by refreshHeadData.
	 */
	private HttpJsonDomain details_head;
	/**
	 * Set once a response shows that no further comments exist. While it is true, reaching the
	 * bottom starts no load and isLessOnePage is left unchanged.
	 */
	private boolean isLoadFinish = false;
	private Context mContext;
	private PinnedSectionListView listView;
	private String userKey, mainKey, key;
	private ImageView headPhoto, headPicture;
	private TextView headName, headDate, headContent, morePicture;
	private View headView;
	public ProgressBar pg;
	public TextView textView;
	/**
	 * Page number of the next comment request. It starts at 1, goes back to 1 on a refresh, and
	 * rises by one after each successful response, so it is 2 once the first page has arrived.
	 */
	int count = 1;
	private Integer pageSize = 15;
	/**
	 * Search date taken from the last comment response and sent as timeTo on non-first requests;
	 * null until a response supplies one.
	 */
	private Date time = null;
	BeanBBSAll beanBbs;
	/**
	 * Comments shown by the adapter in arrival order. A load-more appends a page; a refresh clears
	 * the list first.
	 */
	private List<BeanBBSPraise> locate_list = new ArrayList<BeanBBSPraise>();
	/**
	 * List size before the latest page was appended; if it equals the size afterwards, that page
	 * added nothing.
	 */
	int lastSize;
	public int lastVisibleIndex;
	/**
	 * isPullEnabled tracks whether the list is at its top and also marks the next response as a
	 * refresh. isLoadMore marks a bottom-scroll load. isLessOnePage records that every row fits on
	 * screen.
	 */
	private boolean isPullEnabled, isLoadMore, isLessOnePage;
	private Button releaseNewComment; // 发布新评论按钮

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_bbs_details);

		Util.MyLog("Activity_Name", "-----------------BBSActivity----------------", true);
		getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		setRightButtonVisible(View.INVISIBLE);

		// 标题栏发布新评论按钮
		releaseNewComment = (Button) findViewById(R.id.release_new_comment);
		// Asks for confirmation first, then opens BBSReleaseNewComment with request code 100 to
		// comment on the post author. onActivityResult reloads the list when it returns OK.
		releaseNewComment.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String message = "您是否要发布评论？";
				DialogTools.bbsAlertDialog(BBSDetailsActivity.this, message,
						R.string.bbs_dialog_release_comment_title, new OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent = new Intent(BBSDetailsActivity.this, BBSReleaseNewComment.class);
								intent.putExtra(BBSReleaseNewComment.Key_MainKey, mainKey);
								intent.putExtra(BBSReleaseNewComment.Key_TargetUserKey, userKey);
								intent.putExtra(BBSReleaseNewComment.Key_PublicPersonal, "1");
								startActivityForResult(intent, 100);
							}
						}, null);
			}
		});

		setLeftButtonOnClickListen(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		userKey = getIntent().getStringExtra(Key_UserKey);
		mainKey = getIntent().getStringExtra(Key_MainKey);
		key = getIntent().getStringExtra(Key_key);
		setInitPullHeaderView();
		mContext = this;
		// 评论列表放入自定义的ListView中
		listView = (PinnedSectionListView) findViewById(R.id.listView);
		// 默认是黑色，现在去掉，否则滚动的时候是黑色的
		listView.setCacheColorHint(0);
		listView.setCacheColorHint(0);
		listView.setDivider(new ColorDrawable(getResources().getColor(R.color.listviewdividercolor)));
		listView.setDividerHeight(1);
		listView.setSelector(R.drawable.selector_listview_style);
		listView.setOnItemClickListener(listviewClick);
		// The callback ignores isSuccess. refreshHttpData checks the response status itself, and
		// runOnUiThread makes its view updates run on the main thread.
		details = new HttpJsonDomain(this, new HttpJsonDomainListener() {

			@Override
			public void onProgress(long curSize, long totalSize) {
			}

			@Override
			public void onFinish(boolean isSuccess, HttpJsonDomain domain) {
				Runnable runnable = new Runnable() {

					@Override
					public void run() {
						refreshHttpData();
					}
				};
				runOnUiThread(runnable);
			}
		});
		// 获取帖子头部数据
		details_head = new HttpJsonDomain(this, new HttpJsonDomainListener() {

			@Override
			public void onProgress(long curSize, long totalSize) {
			}

			@Override
			public void onFinish(boolean isSuccess, HttpJsonDomain domain) {
				Runnable runnable = new Runnable() {

					@Override
					public void run() {
						refreshHeadData();
					}
				};
				runOnUiThread(runnable);
			}
		});
		// 初始化加载更多视图
		init_Foot_Layout();
		// Header and footer are both added before setAdapter, which ListView requires before API
		// level 19.
		listView.addFooterView(moreView);
		// 初始化头部局
		init_Head_Layout();
		// The header request starts here, independent of the comment list, and either response may
		// arrive first.
		searchHeadData();
		listView.addHeaderView(headView);
		listView.setAdapter(adapter);
		setInitPullOfListView(listView);
		// Starts the first comment load through the pull frame's auto refresh. It is posted so
		// that it runs after onCreate returns, and it is skipped if an auto refresh is already
		// under way.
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
		// Kept in a field because searchHttpData and refreshHttpData read it to tell a refresh
		// from a page load.
		isPullEnabled = isEnabled;
		super.setIsPullEnabled(isEnabled);
	}

	@Override
	protected void setInitPullOfListView(final ListView mListView) {
		super.setInitPullOfListView(mListView);

		mListView.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// 下面这句是判断listview是否滚动到底
				if ((scrollState == OnScrollListener.SCROLL_STATE_IDLE)
						&& (mListView.getLastVisiblePosition() == (mListView.getCount() - 1))) {
					if (!isLoadFinish) {
						isLoadMore = true;
						loadMoreResult();// 更新数据
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Pull refresh is allowed only while the first row is the top one and sits exactly
				// at the top padding, or while no child is laid out; any scroll away from the top
				// turns it off. While more pages remain, isLessOnePage records whether the last
				// row is visible too, meaning everything fits on one screen.
				if (view.getFirstVisiblePosition() == 0) {
					View sectionView = view.getChildAt(0);
					// 如果view（这个参数就是listview）的第一个元素为
					// 即可以理解listview是否让滚动到顶部
					if (sectionView != null) {
						// top就是整体布局最顶部和布局中内容的顶部的偏移值
						// 那就可以简单的理解为Header的全部显示
						if (sectionView.getTop() == view.getPaddingTop()) {
							if (!isLoadFinish) {
								// 如果listview显示一页，则上拉加载更多可以加载
								if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
									isLessOnePage = true;
								}
								// 如果出现滚动条，则表示listview有2页以上，页面的上拉加载不可以加载更多
								else {
									isLessOnePage = false;
								}
							}
							setIsPullEnabled(true);
						}
						// top小于（负值），布局中内容的顶部不在布局最顶部
						// 那就可以简单的理解为Header的部分或全部不显示
						else {
							setIsPullEnabled(false);
						}
					} else {
						if (!isLoadFinish) {
							// 如果listview显示一页，则上拉加载更多可以加载
							if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
								isLessOnePage = true;
							}
							// 如果出现滚动条，则表示listview有2页以上，页面的上拉加载不可以加载更多
							else {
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

	public void loadMoreResult() {
		// Pull and list input stay disabled while loading; refreshHttpData turns them back on
		// when the response arrives.
		pullFrame.setEnabled(false);
		listView.setEnabled(false);
		pg.setVisibility(View.VISIBLE);
		textView.setVisibility(View.GONE);
		// 投递到主线程执行加载
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				searchHttpDataNext(false);
				// 显示加载更多
				textView.setVisibility(View.VISIBLE);
				pg.setVisibility(View.GONE);
				// 通知程序数据集已经改变，如果不做通知，则不会刷新界面
				adapter.notifyDataSetChanged();
			}
		}, 0);
	}

	/**
	 * 底部加载更多菊花
	 */
	private void init_Foot_Layout() {
		// Each call builds a new footer and a new Handler. refreshHttpData calls this on a
		// refresh, so pg and textView always belong to the footer that is currently attached.
		moreView = getLayoutInflater().inflate(R.layout.moredata, null);
		// 点击加载更多
		textView = (TextView) moreView.findViewById(R.id.bt_load);
		pg = (ProgressBar) moreView.findViewById(R.id.pg);

		textView.setVisibility(View.GONE);
		handler = new Handler();
		textView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// A tap calls loadMoreResult without checking isLoadFinish; once the end is
				// reached, textView.setEnabled(false) is what stops further taps.
				loadMoreResult();
			}
		});
	}

	/**
	 * 初始化头部局
	 */
	private void init_Head_Layout() {
		// 获得头部局实例
		headView = getLayoutInflater().inflate(R.layout.bbs_details_headview, null);
		headPicture = (ImageView) headView.findViewById(R.id.bbs_details_master_picture);
		headPhoto = (ImageView) headView.findViewById(R.id.bbs_details_master_photo);
		headName = (TextView) headView.findViewById(R.id.bbs_details_master_name);
		headDate = (TextView) headView.findViewById(R.id.bbs_details_master_date);
		headContent = (TextView) headView.findViewById(R.id.bbs_details_master_content);
		morePicture = (TextView) headView.findViewById(R.id.bbs_details_master_more_picture);
	}

	/**
	 * 绑定头部局数据
	 */
	private void setHeadData(BeanBBSAll beanBbs) {

		// 显示图片（头像）
		ImageLoader.getInstance().displayImage(ImageTools.getThumbnailUrl(beanBbs.getUserImgUrl()), headPhoto,
				getDefaultImageOptions(R.drawable.defaultpersonlogo));
		headPhoto.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(BBSDetailsActivity.this, ShowPersonInfoActivity.class);
				// Opens the profile for userKey from the launching intent, not for the user named
				// in beanBbs.
				intent.putExtra("Key_UserKey", userKey);
				startActivity(intent);
			}
		});

		// 显示图片（图片总数据）
		final List<CircleImageEO> imageList = beanBbs.getImgUrlList();
		// The picture appears only when there is at least one image, and it shows the first one. A
		// tap passes every image URL to ImageViewPagerActivity. With two or more images a hint is
		// also shown. With none, headPicture and morePicture keep the visibility set by the
		// layout.
		if (imageList != null && imageList.size() > 0) {
			headPicture.setVisibility(View.VISIBLE);
			if (imageList != null && imageList.size() > 1) {
				morePicture.setVisibility(View.VISIBLE);
				morePicture.setText("点击图片查看更多");
				// 点击查看更多，进入查看更多图片界面
				headPicture.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						ArrayList<String> imageStringList = new ArrayList<String>();
						for (int index = 0; index < imageList.size(); index++) {
							imageStringList.add(imageList.get(index).getImgUrl());
						}
						Intent intent = new Intent(BBSDetailsActivity.this, ImageViewPagerActivity.class);
						intent.putStringArrayListExtra("imageList", imageStringList);
						startActivity(intent);
					}
				});
			} else if (imageList != null && imageList.size() == 1) {
				headPicture.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						ArrayList<String> imageStringList = new ArrayList<String>();
						for (int index = 0; index < imageList.size(); index++) {
							imageStringList.add(imageList.get(index).getImgUrl());
						}
						Intent intent = new Intent(BBSDetailsActivity.this, ImageViewPagerActivity.class);
						intent.putStringArrayListExtra("imageList", imageStringList);
						startActivity(intent);
					}
				});
			}
			ImageLoader.getInstance().displayImage(imageList.get(0).getImgUrl(), headPicture,
					getDefaultImageOptions(R.drawable.pictures_no));
		}

		if (!TextUtils.isEmpty(beanBbs.getUserName())) {
			headName.setText(beanBbs.getUserName());
		} else {
			headName.setText("");
		}

		headDate.setText(CommonBase.getFriendlyDateString(beanBbs.getOperTime()));
		headContent.setText(beanBbs.getContent());
		setFormTitle(beanBbs.getTitle());
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void searchHeadData() {
		// Skipped while a header request is running, so repeated calls never stack requests.
		if (!details_head.IsLoading()) {
			RequestParams params = URLManager.getDefaultParams();
			params.setUseJsonStreamer(true);
			params.put("userKey", userKey);
			params.put("key", key);
			details_head.postData(URLManager.getURL(URLManager.URL_BBS_DETAILS_HEAD), params);
		}
	}

	private void refreshHeadData() {
		// The header is bound only when the response passes the status check; otherwise its views
		// keep their layout defaults.
		if (checkHttpResponseStatus(details_head)) {
			beanBbs = details_head.getBeanObject(BeanBBSAll.class);
			setHeadData(beanBbs);
			// 通知程序数据集已经改变，如果不做通知，则不会刷新界面
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * 定义Adapter，ListView的视图代码
	 */
	private BaseAdapter adapter = new PinnedSectionListAdapter() {

		// Positions here are adapter positions; the header and footer views sit outside this
		// adapter, which ListView wraps.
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
			// With a single view type, any convertView passed in is a BBSDetailsCommentItem, and
			// setData overwrites all of its content.
			BeanBBSPraise beanItem = locate_list.get(position);
			if (convertView == null) {
				convertView = new BBSDetailsCommentItem(mContext);
			}
			((BBSDetailsCommentItem) convertView).setData(beanItem);
			return convertView;
		}
	};

	@Override
	protected void searchHttpData(boolean isFirst) {
		// Ignored while a comment request is running. Pull and list input stay disabled until
		// refreshHttpData. A refresh resets count to 1. timeTo is added only when isFirst is false
		// and an earlier response supplied a date.
		if (!details.IsLoading()) {
			pullFrame.setEnabled(false);
			listView.setEnabled(false);
			if (isPullEnabled) {
				count = 1;
			}
			SearchBean searchBean = new SearchBean();
			searchBean.setPageNumber(count);
			searchBean.setPageSize(pageSize);
			searchBean.addExp("userKey", userKey);
			searchBean.addExp("mainKey", mainKey);
			if (!isFirst) {
				if (time != null) {
					searchBean.addExp("timeTo", time);
				}
			}
			details.postData(URLManager.getURL(URLManager.URL_BBS_DETAILS_COMMENT), searchBean);
		}
	}

	@Override
	protected void searchHttpDataNext(boolean isFirst) {
		// Unlike searchHttpData, this never resets count, so it asks for the page after the last
		// one received. details.postData is given the SearchBean.
		if (!details.IsLoading()) {
			pullFrame.setEnabled(false);
			listView.setEnabled(false);
			RequestParams params = URLManager.getDefaultParams();
			params.setUseJsonStreamer(true);
			if (!isFirst) {
				if (time != null) {
					params.put("timeTo", time.getTime());
				}
			}
			params.put("userKey", userKey);
			params.put("mainKey", mainKey);
			params.put("pageNo", count);
			params.put("pageSize", pageSize);

			SearchBean searchBean = new SearchBean();
			searchBean.setPageNumber(count);
			searchBean.setPageSize(pageSize);
			searchBean.addExp("userKey", userKey);
			searchBean.addExp("mainKey", mainKey);
			if (!isFirst) {
				if (time != null) {
					searchBean.addExp("timeTo", time);
				}
			}
			details.postData(URLManager.getURL(URLManager.URL_BBS_DETAILS_COMMENT), searchBean);
		}
	}

	@Override
	protected void refreshHttpData() {
		super.refreshHttpData();
		// When everything fits on screen, a response is treated as a refresh unless it is a pull
		// made during a load-more, which only clears isLoadMore. Otherwise it is a refresh only
		// when isPullEnabled is set. A refresh clears the list, resets count and lastSize,
		// replaces the footer and clears isPullEnabled before appending.
		if (checkHttpResponseStatus(details)) {
			// 首先需要判断列表是否满一页
			if (isLessOnePage) {
				// 刷新时（包括点击刷新和下拉刷新）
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
			// Incremented before appending, so count names the page the next load-more will ask
			// for. Example: after a refresh count is reset to 1, and the first page makes it 2.
			count++;
			// Example: with 15 rows shown, a load-more returning 10 gives lastSize 15 and a size
			// of 25 after the loop.
			lastSize = locate_list.size();
			for (int i = 0; i < details.getBeanList(BeanBBSPraise.class).size(); i++) {
				locate_list.add(details.getBeanList(i, BeanBBSPraise.class));
			}
			// Stored for the next non-first request's timeTo.
			time = details.getSearchDate();
			// 通知程序数据集已经改变，如果不做通知，则不会刷新界面
			adapter.notifyDataSetChanged();
			// 重新启用刷新和ListView触发事件
			pullFrame.setEnabled(true);
			listView.setEnabled(true);
			textView.setVisibility(View.VISIBLE);
			// 判断该次加载数据没有数据的情况
			if (lastSize == locate_list.size() && locate_list.size() != 15) {
				isLoadFinish = true;
				listView.removeFooterView(moreView);
				listView.addFooterView(moreView);
				textView.setText(R.string.listview_foot_msg);
				textView.setEnabled(false);
				return;
			}
			else if (lastSize == 0 && locate_list.size() < 15) {
				isLoadFinish = true;
				listView.removeFooterView(moreView);
				listView.addFooterView(moreView);
				textView.setText(R.string.listview_foot_msg);
				textView.setEnabled(false);
				return;
			} else if (lastSize == locate_list.size()
					&& details.getBeanList(BeanCarInfoDetails.class).size() == 0) {
				isLoadFinish = true;
				listView.removeFooterView(moreView);
				listView.addFooterView(moreView);
				textView.setText(R.string.listview_foot_msg);
				textView.setEnabled(false);
				return;
			}
			// 将isLoadFinish值重置为false
			isLoadFinish = false;
			listView.removeFooterView(moreView);
		} else {
			// 重新启用刷新和ListView触发事件
			pullFrame.setEnabled(true);
			listView.setEnabled(true);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * 监听列表单击事件
	 */
	private AdapterView.OnItemClickListener listviewClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> l, View v, int position, long id) {
			// position counts the ListView's header, so the checks below reject row 0, and getItem
			// on the wrapping adapter gives null for header and footer rows. The company-auth
			// check runs before either of those checks.
			final BeanBBSPraise mCarItem = (BeanBBSPraise) l.getAdapter().getItem(position);
			// 判断公司是否认证
			if (!checkCompanyAuthStatus()) {
				return;
			}
			if (mCarItem == null) {
				return;
			}
			if (position == 0) {
				return;
			}
			// A reply is offered only for comments whose getPublicPersonal() is 1, and it targets
			// that comment's user rather than the post author.
			if (mCarItem.getPublicPersonal() == 1) {
				ListDialog builder = DialogTools.listDialog(BBSDetailsActivity.this,
						R.string.BBS_dialog_comment);
				builder.addItem(R.string.bbs_dialog_button_comment, new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(BBSDetailsActivity.this, BBSReleaseNewComment.class);
						intent.putExtra(BBSReleaseNewComment.Key_MainKey, mainKey);
						intent.putExtra(BBSReleaseNewComment.Key_TargetUserKey, mCarItem.getUserKey());
						intent.putExtra(BBSReleaseNewComment.Key_PublicPersonal, "1");
						startActivityForResult(intent, 100);
					}
				});
				builder.show();
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// isPullEnabled is set before autoRefresh so that searchHttpData and refreshHttpData treat
		// the load as a refresh and restart from page 1, which brings in the new comment.
		if (requestCode == 100 && resultCode == RESULT_OK) {
			if (!pullFrame.isAutoRefresh()) {
				pullFrame.post(new Runnable() {

					@Override
					public void run() {
						isPullEnabled = true;
						pullFrame.autoRefresh();
					}
				});
			}
		}
	}
}
