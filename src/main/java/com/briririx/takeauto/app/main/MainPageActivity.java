/*
 * Shows the app's home screen: a header banner that turns its own pages, a row of shortcut icons
 * that open other screens, and a list of bottom ads. onCreate sets up the views and two ad
 * requests, one for adType "110" (banner) and one for "120" (bottom list). Each request's finish
 * callback runs its refresh method on the UI thread. The banner refresh fills the URL, ad and view
 * lists that the inner ViewPagerAdapter reads by position, then builds the pager and dots and
 * starts a Handler loop. The lifecycle methods stop and restart that loop.
 */
package com.briririx.takeauto.app.main;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.fendatra.midlibrary.http.HttpJsonDomain;
import cn.fendatra.midlibrary.http.HttpJsonDomainListener;

import com.briririx.takeauto.MyApplication;
import com.briririx.takeauto.R;
import com.briririx.takeauto.app.bbs.BBSActivity;
import com.briririx.takeauto.app.chat.TabSpecView;
import com.briririx.takeauto.app.others.SearchCarAndCompany;
import com.briririx.takeauto.app.others.ServiceInformationCircleActivity;
import com.briririx.takeauto.app.others.WebViewActivity;
import com.briririx.takeauto.app.seekcar.SeekCarActivity;
import com.briririx.takeauto.bean.BeanAd;
import com.briririx.takeauto.bean.SearchBean;
import com.briririx.takeauto.tools.DialogTools;
import com.briririx.takeauto.tools.URLManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * 主界面
 */
public class MainPageActivity extends BaseFormActivity implements
		ViewPager.OnPageChangeListener {

	private LinearLayout layoutDots;

	// Declare Variables
	private ViewPager viewPager;

	ViewPagerAdapter viewPagerAdapter;


	private Context mContext;
	/**
	 * One dot per banner image, in page order; setCurrentDot swaps their drawables to mark the
	 * visible page.
	 */
	private ImageView[] mDots;
	private ImageView imageView_seekcar;
	private ImageView imageView_bbs;
	private ImageView imageView_seekCarAndPeople;
	private ImageView imageView_info_circle;
	private ImageView imageView_operate_guid;
	private ImageView imageView_money;
	public static TabSpecView tabXiaoXi;
	private TextView title;
	private LinearLayout mainpage_bottom_ad;

	/**
	 * Request for banner ads (adType "110"); its results feed vpImageList, locate_list_headAd and
	 * imageViewList.
	 */
	private HttpJsonDomain details_ad;
	/**
	 * Request for bottom list ads (adType "120"); its results become MainPageListItem rows in
	 * mainpage_bottom_ad.
	 */
	private HttpJsonDomain details_bottom_ad;
	/**
	 * Banner image URLs, replaced on each banner refresh; its size sets the dot count, the
	 * wrap-around point and the modulo in onPageSelected.
	 */
	private ArrayList<String> vpImageList;

	/**
	 * Public static flag that this class sets to true in onPause and false in onResume; nothing in
	 * this class reads it.
	 */
	public static boolean threadIsPause = false;
	/**
	 * Milliseconds between automatic banner page turns.
	 */
	private final long delay = 4000;
	private final int AUTO = 0;

	private int width;
	private int newWidth;
	private int padding;
	private List<BeanAd> locate_list = new ArrayList<BeanAd>();
	/**
	 * Banner ads in page order; the adapter's click handler takes the title and link URL at the
	 * page's position from here.
	 */
	private List<BeanAd> locate_list_headAd = new ArrayList<BeanAd>();
	int index = 0;
	/**
	 * Auto-scroll loop: each AUTO message moves the pager one page and posts the next AUTO
	 * message, so the loop keeps running until removeMessages(AUTO) is called.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void dispatchMessage(Message msg) {
			switch (msg.what) {
			case AUTO:
				index = viewPager.getCurrentItem();
				// Wraps from the last page to the first: with 3 images, page 2 goes to 0, while
				// page 1 goes to 2.
				if (index >= vpImageList.size() - 1) {
					index = 0;
					viewPager.setCurrentItem(index);
				} else {
					viewPager.setCurrentItem(index + 1);
				}
				mHandler.sendEmptyMessageDelayed(AUTO, delay);

				break;
			}
		};
	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;

		Log.e("", "mainActivity-----------------------");
		initView();
		setLeftButtonVisible(View.INVISIBLE);
		setRightButtonVisible(View.INVISIBLE);
		setOnClick();
		// onFinish ignores isSuccess and always refreshes; the refresh methods check the response
		// with checkHttpResponseStatus. The work is posted to the UI thread because the refresh
		// creates and attaches views.
		details_ad = new HttpJsonDomain(getApplicationContext(),
				new HttpJsonDomainListener() {
					@Override
					public void onProgress(long bytesWritten, long totalSize) {
					}

					@Override
					public void onFinish(boolean isSuccess,
							HttpJsonDomain data) {
						Runnable r = new Runnable() {
							@Override
							public void run() {
								refreshHttpData();
							}
						};
						runOnUiThread(r);
					}
				});
		details_bottom_ad = new HttpJsonDomain(getApplicationContext(),
				new HttpJsonDomainListener() {

					@Override
					public void onProgress(long bytesWritten, long totalSize) {

					}

					@Override
					public void onFinish(boolean isSuccess, HttpJsonDomain data) {
						Runnable r = new Runnable() {
							@Override
							public void run() {
								refreshBottomAdData();
							}
						};
						runOnUiThread(r);

					}
				});
		// Both requests start here, after the views and listeners exist, so a fast response can't
		// reach a null view.
		searchHttpData(true);
		searchBottomAdData();
	}

	private void initView() {
		setContentView(R.layout.activity_main);
		imageView_seekcar = (ImageView) findViewById(R.id.imageView_seekcar);
		imageView_bbs = (ImageView) findViewById(R.id.imageView_bbs);
		imageView_seekCarAndPeople = (ImageView) findViewById(R.id.imageView_seekCarAndPeople);
		imageView_info_circle = (ImageView) findViewById(R.id.imageView_info_circle);
		imageView_operate_guid = (ImageView) findViewById(R.id.imageView_operate_guid);
		imageView_money = (ImageView) findViewById(R.id.imageView_money);

		mainpage_bottom_ad = (LinearLayout) findViewById(R.id.mainpage_bottom_ad);

		title = (TextView) findViewById(R.id.header_txtTitle);
		title.setText("主页");

	}

	private List<View> imageViewList = new ArrayList<View>();

	private void initDots() {

		/* ---------------------添加轮播点------------------------------- */
		DisplayMetrics metrics = this.getResources().getDisplayMetrics();
		width = metrics.widthPixels;

		// 圆图片的直径
		newWidth = (int) (34 * divideWidth(width, 1080, 6));
		padding = (int) (9 * divideWidth(width, 1080, 6));

		layoutDots = (LinearLayout) findViewById(R.id.dotLayout);
		// Requires vpImageList to be filled first, which is why this is only called from
		// initViewPager after a banner refresh.
		mDots = new ImageView[vpImageList.size()];

		for (int i = 0; i < vpImageList.size(); i++) {
			ImageView iv = new ImageView(mContext);
			ActionBar.LayoutParams lp = new ActionBar.LayoutParams(newWidth, newWidth);
			lp.leftMargin = padding;
			lp.rightMargin = padding;
			lp.topMargin = padding;
			lp.bottomMargin = padding;
			iv.setLayoutParams(lp);

			iv.setImageResource(R.drawable.dot_normal);

			layoutDots.addView(iv);
			mDots[i] = iv;
		}
		if (mDots.length > 0) {
			mDots[0].setImageResource(R.drawable.dot_selected);
		}

		// A single image has nothing to switch to, so its dot row is hidden but keeps its space.
		if (vpImageList.size() == 1) {
			layoutDots.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * 除法函数，用于计算两个数相除的结果
	 * 
	 * @param value1
	 *            被除数
	 * @param value2
	 *            除数
	 * @param scale
	 *            结果需要保留的小数位数
	 */
	public double divideWidth(int value1, int value2, int scale) {
		BigDecimal b1 = new BigDecimal(Double.toString(value1));
		BigDecimal b2 = new BigDecimal(Double.toString(value2));
		BigDecimal r = b1.divide(b2, scale, BigDecimal.ROUND_HALF_UP);

		return r.doubleValue();
	}

	/**
	 * The pager argument is not used; the pager is looked up again by id and stored in viewPager,
	 * and a non-null viewPager is what onResume uses to tell that the banner is set up.
	 */
	private void initViewPager(ViewPager pager) {
		// ---------------自适应高宽功能-------------------
		viewPager = (ViewPager) findViewById(R.id.mainPageViewPager);

		WindowManager wm = this.getWindowManager();
		int width = wm.getDefaultDisplay().getWidth();

		// Fixes the banner height at 0.428 of the screen width, for example 1080 wide gives (int)
		// 462.24 = 462.
		android.widget.FrameLayout.LayoutParams paramButton_filterContent = new android.widget.FrameLayout.LayoutParams(
				width, (int) (width * 0.428));

		viewPager.setLayoutParams(paramButton_filterContent);
		// initializes the adapter

		viewPagerAdapter = new ViewPagerAdapter(imageViewList);
		// view pager to the adapter
		viewPager.setAdapter(viewPagerAdapter);

		// The dots are built before the page listener is attached and the loop is started, because
		// onPageSelected reads mDots.
		initDots();
		viewPager.setOnPageChangeListener(this);
		mHandler.sendEmptyMessageDelayed(AUTO, delay);

	}

	// Set current item according to corrsponding "ImageView id"
	private void setCurrentDot(int currentPosition) {
		for (int i = 0; i < mDots.length; i++) {
			if (i == currentPosition) {
				mDots[i].setImageResource(R.drawable.dot_selected);
			} else {
				mDots[i].setImageResource(R.drawable.dot_normal);
			}
		}
	}

	@Override
	protected void searchHttpData(boolean isNewfresh) {
		// Skips a new request while one is still loading, so two responses can't both append to
		// the banner lists.
		if (details_ad.IsLoading()) {
			return;
		}
		String strPostUrl = URLManager.getURL(URLManager.URL_AD);
		SearchBean searchBean = new SearchBean();
		searchBean.addExp("adType", "110");
		details_ad.postData(strPostUrl, searchBean);
	}

	@Override
	protected void refreshHttpData() {
		super.refreshHttpData();
		// Only vpImageList is recreated here; locate_list_headAd and imageViewList are appended to
		// as they are.
		vpImageList = new ArrayList<String>();
		if (checkHttpResponseStatus(details_ad)) {
			for (int i = 0; i < details_ad.getBeanList(BeanAd.class).size(); i++) {
				locate_list_headAd.add(details_ad.getBeanList(i, BeanAd.class));
				vpImageList.add(details_ad.getBeanList(i, BeanAd.class)
						.getAdImgUrl());
				ImageView imageView = new ImageView(this);
				LinearLayout.LayoutParams paramButton_filterContent = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				imageView.setLayoutParams(paramButton_filterContent);
				imageViewList.add(imageView);

			}

			// Runs only when the response status check passes; otherwise viewPager stays null and
			// no auto-scroll starts.
			initViewPager(viewPager);
		}
	}

	protected void searchBottomAdData() {// 获取底部广告的请求
		if (details_bottom_ad.IsLoading()) {
			return;
		}
		String strPostUrl = URLManager.getURL(URLManager.URL_AD);
		SearchBean searchBean = new SearchBean();
		searchBean.addExp("adType", "120");
		details_bottom_ad.postData(strPostUrl, searchBean);
	}

	protected void refreshBottomAdData() {// 刷新底部广告

		// Each ad becomes a row appended after any rows already in mainpage_bottom_ad.
		if (checkHttpResponseStatus(details_bottom_ad)) {
			for (int i = 0; i < details_bottom_ad.getBeanList(BeanAd.class)
					.size(); i++) {
				locate_list.add(details_bottom_ad.getBeanList(i, BeanAd.class));
				// Declared final so the click listener below can capture this loop's ad.
				final BeanAd beanAd = details_bottom_ad.getBeanList(i,
						BeanAd.class);
				MainPageListItem convertView = new MainPageListItem(mContext);
				convertView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(MainPageActivity.this,
								WebViewActivity.class);
						intent.putExtra("Key_FormTitle", beanAd.getAdTitle());
						intent.putExtra("Key_LoadUrl", beanAd.getAdUrl());
						startActivity(intent);
					}
				});
				convertView.setData(details_bottom_ad.getBeanList(i,
						BeanAd.class));
				mainpage_bottom_ad.addView(convertView);

			}

		}
	}

	private void setOnClick() {
		imageView_seekcar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MainPageActivity.this,
						SeekCarActivity.class);
				startActivity(intent);

			}
		});
		imageView_bbs.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MainPageActivity.this,
						BBSActivity.class);
				startActivity(intent);

			}
		});
		imageView_seekCarAndPeople.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MainPageActivity.this,
						SearchCarAndCompany.class);
				startActivity(intent);

			}
		});

		imageView_info_circle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MainPageActivity.this,
						ServiceInformationCircleActivity.class);
				startActivity(intent);
			}
		});
		imageView_operate_guid.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MainPageActivity.this,
						WebViewActivity.class);
				intent.putExtra("Key_FormTitle",
						getResources().getString(R.string.operation_guide));
				intent.putExtra("Key_LoadUrl",
						URLManager.getURL(URLManager.URL_Operation_Guide));
				startActivity(intent);
			}
		});

		imageView_money.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				DialogTools.alertDialog(MainPageActivity.this,
						R.string.alert_waitting_for_open);
			}
		});
	}

	/**
	 * Uses one drawable for loading, empty URL and failure, caches in memory and on disk, and
	 * decodes to RGB_565 (2 bytes per pixel) to save memory.
	 */
	protected DisplayImageOptions getDefaultImageOptions(int intResID) {
		DisplayImageOptions options;
		options = new DisplayImageOptions.Builder().showImageOnLoading(
				intResID) // resource or
							// drawable
				.showImageForEmptyUri(intResID) // resource or drawable
				.showImageOnFail(intResID) // resource or drawable
				.cacheInMemory(true).cacheOnDisk(true)
				.considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565)
				.build();
		return options;
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// Back opens a confirm dialog and returns true, so the key is consumed and the activity
		// does not finish on its own; confirming calls MyApplication.exit().
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			DialogTools.alertDialog(MainPageActivity.this,
					R.string.quitAlertMessage, new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							MyApplication.getInstance().exit();
						}
					}, null);
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

	}

	@Override
	protected void onResume() {
		super.onResume();
		threadIsPause = false;
		if (viewPager != null) {
			// Removes any pending AUTO before posting a new one, so only one auto-scroll loop
			// runs.
			mHandler.removeMessages(AUTO);
			mHandler.sendEmptyMessageDelayed(AUTO, delay);
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		dismissSettingPopupWindow();
		threadIsPause = true;
		// Stops page turns while the screen is hidden; onResume starts them again.
		mHandler.removeMessages(AUTO);
	}

	@Override
	protected void onDestroy() {
		mHandler.removeMessages(AUTO);
		super.onDestroy();
	}

	// Adapter class that extends PagerAdapter
	public class ViewPagerAdapter extends PagerAdapter {

		// holds all the list items
		List<View> viewLists;


		// constructor
		public ViewPagerAdapter(List<View> viewLists) {
			this.viewLists = viewLists;

		}

		@Override
		public int getCount() {
			return viewLists.size();

		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		/**
		 * Removes the exact view that instantiateItem added for this position.
		 */
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(viewLists.get(position));

		}

		/**
		 * Each page is the prebuilt ImageView at the same index in imageViewList; its image is
		 * loaded from vpImageList and its click opens the matching ad in WebViewActivity.
		 */
		@Override
		public Object instantiateItem(View container, final int position) {

			// Add an event click to the every item

			ImageLoader.getInstance().displayImage(
					vpImageList.get(position),
					(ImageView) viewLists.get(position),
					getDefaultImageOptions(R.drawable.pictures_no));

			viewLists.get(position).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(MainPageActivity.this,
							WebViewActivity.class);
					intent.putExtra("Key_FormTitle",
							locate_list_headAd.get(position).getAdTitle());
					intent.putExtra("Key_LoadUrl",
							locate_list_headAd.get(position).getAdUrl());
					startActivity(intent);

				}
			});

			((ViewPager) container).addView(viewLists.get(position), 0);

			return viewLists.get(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {// position是最新的页数

		// ViewPage的下标
		setCurrentDot(position % vpImageList.size());
	}
}
