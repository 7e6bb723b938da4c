/*
 * Hosts the five main tabs, and each tab runs its own activity through an intent. onCreate starts
 * TimeAutoThread, builds the tabs, selects the car manager tab and starts a background thread.
 * While the activity is not paused, that thread posts a message query to the UI thread every 10
 * seconds if none is loading; the reply returns through the HttpJsonDomain listener to
 * refreshDetailsData on the UI thread. onResume and onPause flip the static threadIsPause flag,
 * and onDestroy clears threadIsRun to end the loop. The back key asks for confirmation and then
 * opens the home screen; no finish call is made.
 */
package com.briririx.takeauto;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.TabHost;

import cn.fendatra.midlibrary.activity.TabCustomActivity;
import cn.fendatra.midlibrary.http.HttpJsonDomain;
import cn.fendatra.midlibrary.http.HttpJsonDomainListener;
import cn.fendatra.midlibrary.widget.customdialog.CustomDialog;

import com.briririx.takeauto.CarManager.CarManagerActivity;
import com.briririx.takeauto.Common.SelfPersonInfo;
import com.briririx.takeauto.Common.URLManager;
import com.briririx.takeauto.Me.MeActivity;
import com.briririx.takeauto.Others.OthersActivity;
import com.briririx.takeauto.SearchCar.SearchCarActivity;
import com.briririx.takeauto.SeekCar.SeekCarActivity;
import com.briririx.takeauto.XiaoXi.Service.TimeAutoThread;
import com.loopj.android.http.RequestParams;

public class HomeTabActivity extends TabCustomActivity {

	public static TabSpecView tabXiaoXi = null;
	/**
	 * These tags are the tab ids, and setCurrentTabByTag finds a tab only if the same string was
	 * passed to addTab.
	 */
	private static String TABTAG_CARMANAGER = "TABCARMANAGER";

	private static String TABTAG_SEARCHCARS = "TABSEARCHCARS";
	private static String TABTAG_SEEKCARS = "TABSEEKCARS";
	private static String TABTAG_SERVICES = "TABSERVICE";
	private static String TABTAG_ME = "TABME";

	public HomeTabActivity() {
		super();
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, true, true);

		TimeAutoThread.start(this);

		setTabs();
		// Must follow setTabs, because the tag has to exist before a tab can be selected by it.
		tabHost.setCurrentTabByTag(TABTAG_CARMANAGER);

		// The domain is created before the polling thread starts at the end of onCreate, because
		// that thread reads details on its first pass.
		details = new HttpJsonDomain(getApplicationContext(), new HttpJsonDomainListener() {

			@Override
			public void onProgress(long curSize, long allSize) {
			}

			@Override
			public void onFinish(boolean isSuccess, HttpJsonDomain data) {
				Runnable processData = new Runnable() {
					@Override
					public void run() {
						refreshDetailsData();
					}
				};
				runOnUiThread(processData);
			}
		});

		// Polls for new messages every 10 seconds while the activity is not paused
		threadCheckNewMsg = new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					while (threadIsRun) {
						if (!threadIsPause) {
							if (!details.IsLoading()) {
								// Only the request is posted to the UI thread; the loop and its
								// sleep stay on the background thread, so the wait never blocks
								// the UI.
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										searchDetailsData();
									}
								});
							}
						}
						// Waits 10000 ms, that is 10 seconds, between checks; an
						// InterruptedException from the sleep leaves the loop through the catch
						// below.
						Thread.sleep(10000);
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		});
		threadCheckNewMsg.start();
	}

	private void searchDetailsData() {
		// Resets to page 1, so each poll asks for the first page of messages.
		details.setPage(1);
		// Builds plain params that carry only the user key, not the URLManager defaults.
		RequestParams param = new RequestParams();
		param.put("userKey", SelfPersonInfo.PersonUserEO().getKey());
		details.postData(URLManager.getURL(URLManager.URL_SelectMessage), param);
	}

	private void refreshDetailsData() {
		int count = 0;
		// A result of 0 with a non-null data array counts as a successful reply; in any other case
		// count stays 0.
		if (details.getResult() == 0 && details.getDataArray() != null) {
			count = details.getDataArray().length();
		}
	}

	private HttpJsonDomain details;

	private Thread threadCheckNewMsg;
	private boolean threadIsRun = true;

	/**
	 * Static, so it can be read and set from outside this instance; onResume and onPause toggle
	 * it.
	 */
	public static boolean threadIsPause = false;

	protected void onResume() {
		super.onResume();

		threadIsPause = false;
	}

	protected void onPause() {
		super.onPause();

		threadIsPause = true;
	}

	protected void onDestroy() {
		// Cleared before the base teardown; the polling loop only sees it when it next wakes.
		threadIsRun = false;
		super.onDestroy();
	}

	private void setTabs() {

		addTab(TABTAG_CARMANAGER, R.drawable.tab_carmanager, R.drawable.tab_carmanager_selected,
				getResources().getString(R.string.hometab_1_title), CarManagerActivity.class);
		addTab(TABTAG_SEARCHCARS, R.drawable.tab_search, R.drawable.tab_search_selected,
				getResources().getString(R.string.hometab_2_title), SearchCarActivity.class);
		addTab(TABTAG_SEEKCARS, R.drawable.tab_seek, R.drawable.tab_seek_selected,
				getResources().getString(R.string.hometab_3_title), SeekCarActivity.class);
		addTab(TABTAG_SERVICES, R.drawable.tab_service, R.drawable.tab_service_selected,
				getResources().getString(R.string.hometab_4_title), OthersActivity.class);
		addTab(TABTAG_ME, R.drawable.tab_me, R.drawable.tab_me_selected,
				getResources().getString(R.string.hometab_5_title), MeActivity.class);
	}

	private void setTabHomeView() {

	}

	/**
	 * Builds one tab whose indicator is a TabSpecView with a state-list icon and a title; content
	 * is the activity started by classIntent, and the returned view lets a caller change the tab
	 * later.
	 */
	private TabSpecView addTab(String labelId, int drawableNormalID, int drawableSelectedID,
			String strTitle, Class<?> classIntent) {
		TabHost.TabSpec tabSpec = tabHost.newTabSpec(labelId);
		Intent intent = new Intent(this, classIntent);
		TabSpecView tabSpecView = new TabSpecView(this);
		StateListDrawable stateListIcon = new StateListDrawable();
		if (drawableNormalID != 0) {
			// The negated attribute means not selected, so this drawable shows on idle tabs; a 0
			// id leaves that state out.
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
		// Setting an intent as content makes the tab host run that activity inside the tab.
		tabSpec.setContent(intent);
		tabHost.addTab(tabSpec);
		return tabSpecView;
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean ret = false;

		if (keyCode == KeyEvent.KEYCODE_BACK) {

			// Cancel has an empty listener, so it only dismisses the dialog.
			CustomDialog.Builder builder = new CustomDialog.Builder(this);
			builder.setMessage(getResources().getString(R.string.quitAlertMessage));
			builder.setNegativeButton(getResources().getString(R.string.dialog_button_cancel),
					new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});
			builder.setPositiveButton(getResources().getString(R.string.dialog_button_ok),
					new android.content.DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							// Both intents open the launcher home screen, and the second adds
							// NEW_TASK; the app is sent to the background rather than closed.
							Intent home = new Intent(Intent.ACTION_MAIN);
							home.addCategory(Intent.CATEGORY_HOME);
							home.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(home);

							Intent i = new Intent("android.intent.action.MAIN");
							i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							i.addCategory(Intent.CATEGORY_HOME);
							startActivity(i);
						}
					});
			builder.create().show();
			// Returning true consumes the back key, so the base class never handles it.
			ret = true;

		} else {
			ret = super.onKeyDown(keyCode, event);
		}

		return ret;

	}

}
