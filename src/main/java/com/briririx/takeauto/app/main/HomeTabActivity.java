package com.briririx.takeauto.app.main;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import cn.fendatra.midlibrary.CommonBase;
import cn.fendatra.midlibrary.activity.TabCustomActivity;
import cn.fendatra.midlibrary.http.HttpJsonDomain;
import cn.fendatra.midlibrary.http.HttpJsonDomainListener;

import com.briririx.takeauto.MyApplication;
import com.briririx.takeauto.R;
import com.briririx.takeauto.app.chat.TabSpecView;
import com.briririx.takeauto.app.chat.TimeAutoThread;
import com.briririx.takeauto.app.companystorage.CarManagerActivity;
import com.briririx.takeauto.app.me.MeActivity;
import com.briririx.takeauto.app.searchcar.SearchCarGridView;
import com.briririx.takeauto.bean.BeanAd;
import com.briririx.takeauto.bean.BeanUserEO;
import com.briririx.takeauto.bean.SearchBean;
import com.briririx.takeauto.database.DBManager;
import com.briririx.takeauto.tools.DialogTools;
import com.briririx.takeauto.tools.SelfPersonInfo;
import com.briririx.takeauto.tools.URLManager;

import java.util.ArrayList;
import java.util.Date;

// 首页底端导航页
public class HomeTabActivity extends TabCustomActivity {

	private static String TABTAG_CARMANAGER = "TABCARMANAGER";
	private static String TABTAG_SEARCHCARS = "TABSEARCHCARS";
	private static String TABTAG_SEEKCARS = "TABSEEKCARS";
	private static String TABTAG_SERVICES = "TABSERVICE";
	private static String TABTAG_ME = "TABME";

	// 新消息标志
	public static TabSpecView tabXiaoXi;

	private TextView textViewTip;

	public static boolean threadIsPause = false;

	private HttpJsonDomain details;
	private HttpJsonDomain details_ad;
	private Thread threadCheckNewMsg;
	private boolean threadIsRun = true;

	private ArrayList<BeanAd> locate_list = new ArrayList<BeanAd>();

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, true, true);
		TimeAutoThread.start(HomeTabActivity.this);
		TimeAutoThread.initTimeAuto(getApplicationContext());
		Log.e("", "HomeTabActivity-----------------------");
		tabHost.setCurrentTabByTag(TABTAG_CARMANAGER);
		details = new HttpJsonDomain(getApplicationContext(),
				new HttpJsonDomainListener() {
					@Override
					public void onProgress(long bytesWritten, long totalSize) {
					}

					@Override
					public void onFinish(boolean isSuceess,
							HttpJsonDomain httpJsonDomain) {
						Runnable runmain = new Runnable() {
							public void run() {
								refreshDetailsData();
							}
						};
						runOnUiThread(runmain);

					}
				});

		threadCheckNewMsg = new Thread(new Runnable() {
			public void run() {
				try {
					while (threadIsRun) {
						if (!threadIsPause && !details.IsLoading()) {
							runOnUiThread(new Runnable() {
								public void run() {
									searchDetailsData();
								}
							});
						}
						Thread.sleep(10000);// 10秒刷新一次
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		});
		threadCheckNewMsg.start();

		details_ad = new HttpJsonDomain(getApplicationContext(),
				new HttpJsonDomainListener() {
					@Override
					public void onProgress(long bytesWritten, long totalSize) {
					}

					@Override
					public void onFinish(boolean isSuceess,
							HttpJsonDomain httpJsonDomain) {
						Runnable runmain = new Runnable() {
							public void run() {
								refreshHttpData();
							}
						};
						runOnUiThread(runmain);

					}
				});

		searchHttpData(true);
		setTabs();
	}

	private void searchDetailsData() {

		details.setPage(1);
		SearchBean searchBean = new SearchBean();
		long longSearchTime = CommonBase.getValueLongInPrefences(
				HomeTabActivity.this, "TakeAuto_TimerSave"
						+ SelfPersonInfo.PersonUserEO().getKey());
		searchBean.addExp("timeFrom", new Date(longSearchTime));
		details.postData(URLManager.getURL(URLManager.URL_SelectMessage), searchBean);
	}

	private void refreshDetailsData() {
		if (details.getResult() == 0) {
			if (details.getDataArray() != null) {
				details.getDataArray().length();
			}
		}
	}

	protected void searchHttpData(boolean isMore) {
		if (!details_ad.IsLoading()) {
			String strPostUrl = URLManager.getURL(URLManager.URL_AD);
			SearchBean searchBean = new SearchBean();
			searchBean.addExp("adType", "130");
			details_ad.postData(strPostUrl, searchBean);
		}
	}

	protected void refreshHttpData() {

		if (checkHttpResponseStatus(details_ad)) {
			int iCount = details_ad.getBeanList(BeanAd.class).size();
			for (int i = 0; i < iCount; i++) {
				locate_list.add(details_ad.getBeanList(i, BeanAd.class));
			}
			// The discount tab may already show locate_list; its list learns of the ads here.
			Activity discount = getLocalActivityManager().getActivity(TABTAG_SERVICES);
			if (discount != null) {
				((BaseAdapter) ((ListView) discount.findViewById(R.id.listView)).getAdapter()).notifyDataSetChanged();
			}
		}
	}

	public boolean checkHttpResponseStatus(HttpJsonDomain response) {
		if (response.getResult() == 0) {
			return true;
		} else {
			DialogTools.alertDialog(HomeTabActivity.this,
					response.getResultMessage(), null);
			return false;
		}
	}

	protected void onResume() {
		super.onResume();
		threadIsPause = false;

		refreshMsgBroadcast();
	}

	protected void onPause() {
		super.onPause();
		threadIsPause = true;
	}

	@Override
	protected void onDestroy() {
		threadIsRun = false;
		super.onDestroy();
	}

	// 配置底部导航
	private void setTabs() {
		addTab(TABTAG_CARMANAGER, R.drawable.mainpage,
				R.drawable.mainpage_pressed,
				getResources().getString(R.string.hometab_1_title),
				MainPageActivity.class, true);
		addTab(TABTAG_SEARCHCARS, R.drawable.seekcar,
				R.drawable.seekcar_pressed,
				getResources().getString(R.string.hometab_2_title),
				SearchCarGridView.class, true);
		addTab(TABTAG_SEEKCARS, R.drawable.company, R.drawable.company_pressed,
				null, CarManagerActivity.class, false);
		addTabWithExtras(TABTAG_SERVICES, R.drawable.onsaled,
				R.drawable.onsaled_pressed,
				getResources().getString(R.string.hometab_4_title),
				DiscountPageActivity.class, true,locate_list);
		addTabWithMsg(TABTAG_ME, R.drawable.me, R.drawable.me_pressed,
				getResources().getString(R.string.hometab_5_title),
				MeActivity.class, true);
	}

	private TabSpecView addTab(String labelId, int drawableNormalID,
			int drawableSelectedID, String strTitle, Class<?> classIntent,
			boolean isHaveTitle) {
		TabHost.TabSpec tabSpec = tabHost.newTabSpec(labelId);

		Intent intent = new Intent(this, classIntent);
		TabSpecView tabSpecView = new TabSpecView(this, isHaveTitle);

		StateListDrawable stateListIcon = new StateListDrawable();
		if (drawableNormalID != 0) {
			stateListIcon.addState(new int[] { -android.R.attr.state_selected },
					getResources().getDrawable(drawableNormalID));
		}
		if (drawableSelectedID != 0) {
			stateListIcon.addState(new int[] { android.R.attr.state_selected },
					getResources().getDrawable(drawableSelectedID));
		}
		tabSpecView.setTabIcon(stateListIcon);
		tabSpecView.setTabTitleText(strTitle);

		tabSpec.setIndicator(tabSpecView);
		tabSpec.setContent(intent);

		tabHost.addTab(tabSpec);
		return tabSpecView;

	}

	// 带未读消息提示的标签
	private TabSpecView addTabWithMsg(String labelId, int drawableNormalID,
			int drawableSelectedID, String strTitle, Class<?> classIntent,
			boolean isHaveTitle) {
		TabHost.TabSpec tabSpec = tabHost.newTabSpec(labelId);

		Intent intent = new Intent(this, classIntent);
		TabSpecView tabSpecView = new TabSpecView(this, isHaveTitle);

		StateListDrawable stateListIcon = new StateListDrawable();
		if (drawableNormalID != 0) {
			stateListIcon.addState(new int[] { -android.R.attr.state_selected },
					getResources().getDrawable(drawableNormalID));
		}
		if (drawableSelectedID != 0) {
			stateListIcon.addState(new int[] { android.R.attr.state_selected },
					getResources().getDrawable(drawableSelectedID));
		}
		tabSpecView.setTabIcon(stateListIcon);
		tabSpecView.setTabTitleText(strTitle);

		tabSpec.setIndicator(tabSpecView);
		tabSpec.setContent(intent);
		textViewTip = tabSpecView.getTextViewTip();
		setForMsg();
		tabHost.addTab(tabSpec);
		return tabSpecView;

	}

	// 向目标页传递广告列表的标签
	private TabSpecView addTabWithExtras(String labelId, int drawableNormalID,
			int drawableSelectedID, String strTitle, Class<?> classIntent,
			boolean isHaveTitle,ArrayList<BeanAd> list) {
		TabHost.TabSpec tabSpec = tabHost.newTabSpec(labelId);

		Intent intent = new Intent(this, classIntent);
		intent.putExtra("Key_List", list);
		TabSpecView tabSpecView = new TabSpecView(this, isHaveTitle);

		StateListDrawable stateListIcon = new StateListDrawable();
		if (drawableNormalID != 0) {
			stateListIcon.addState(new int[] { -android.R.attr.state_selected },
					getResources().getDrawable(drawableNormalID));
		}
		if (drawableSelectedID != 0) {
			stateListIcon.addState(new int[] { android.R.attr.state_selected },
					getResources().getDrawable(drawableSelectedID));
		}
		tabSpecView.setTabIcon(stateListIcon);
		tabSpecView.setTabTitleText(strTitle);

		tabSpec.setIndicator(tabSpecView);
		tabSpec.setContent(intent);

		tabHost.addTab(tabSpec);
		return tabSpecView;

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			DialogTools.alertDialog(HomeTabActivity.this,
					R.string.quitAlertMessage, new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							MyApplication.getInstance().exit();
						}
					}, null);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	// 保存状态
	protected void onSaveInstanceState(Bundle arg0) {
		super.onSaveInstanceState(arg0);
	}

	protected void setForMsg() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("TakeAuto_MsgBroadcast");
		registerReceiver(mBroadcastReceiver, intentFilter);

		refreshMsgBroadcast();
	}

	protected BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("TakeAuto_MsgBroadcast")) {
				refreshMsgBroadcast();
			}
		}
	};

	protected void refreshMsgBroadcast() {
		if (textViewTip != null) {
			long msgCount = DBManager.getMsgCount(SelfPersonInfo.PersonUserEO()
					.getKey());
			if (SelfPersonInfo.PersonUserEO().getRoleKey() != null) {
				if (checkPsersonStatus()
						&& SelfPersonInfo.PersonUserEO().getRoleKey()
								.equals("BRO2015900")) {
					getApplyCountWithReturn(msgCount,
							textViewTip);
				} else {
					DBManager.getMsgCenterCount(
							SelfPersonInfo.PersonUserEO().getKey(), textViewTip);
				}
			} else {
				DBManager.getMsgCenterCount(
						SelfPersonInfo.PersonUserEO().getKey(), textViewTip);
			}
		}

	}

	public void getApplyCountWithReturn(final long msgCount,
			final TextView applyCountView) {
		HttpJsonDomain details;
		details = new HttpJsonDomain(HomeTabActivity.this,
				new HttpJsonDomainListener() {

					@Override
					public void onProgress(long readBytes, long allBytes) {

					}

					@Override
					public void onFinish(boolean isSuccess,
							final HttpJsonDomain domain) {

						Runnable run = new Runnable() {
							@Override
							public void run() {
								long c = domain.getBeanList(BeanUserEO.class)
										.size();

								if (c > 0) {
									c = c + msgCount;
									applyCountView.setVisibility(View.VISIBLE);
									applyCountView.setText(new StringBuilder()
											.append(c).toString());
								} else if (msgCount > 0) {
									applyCountView.setVisibility(View.VISIBLE);
									applyCountView.setText(new StringBuilder()
											.append(msgCount).toString());
								} else {
									applyCountView.setVisibility(View.INVISIBLE);

								}
							}
						};
						runOnUiThread(run);

					}
				});

		SearchBean searchBena = new SearchBean();
		searchBena.addExp("userKey", SelfPersonInfo.PersonUserEO().getKey());
		searchBena.addExp("companyKey", SelfPersonInfo.PersonUserEO()
				.getCompanyKey());
		searchBena.addExp("statusCompany", "2");
		details.postData(URLManager.getURL(URLManager.URL_SelectBuser),
				searchBena);

	}

	public boolean checkPsersonStatus() {

		if (SelfPersonInfo.PersonUserEO().getStatusCompany() == 0
				|| SelfPersonInfo.PersonUserEO().getStatusCompany() == 9
				|| SelfPersonInfo.PersonUserEO().getStatusCompany() == 2) {
			return false;
		} else {
			return true;
		}

	}

}
