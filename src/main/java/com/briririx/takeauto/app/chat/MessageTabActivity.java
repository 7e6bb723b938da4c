/*
 * Hosts two tabs, the message list and the friend list, each an activity launched by an Intent
 * inside the inherited tabHost, and opens on the message tab. setTabs must run before
 * setCurrentTabByTag, because the tag has to exist in the host before it can be selected.
 */
package com.briririx.takeauto.app.chat;

import android.content.Intent;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.widget.TabHost;

import cn.fendatra.midlibrary.activity.TabCustomActivity;

import com.briririx.takeauto.R;
import com.briririx.takeauto.tools.Util;

public class MessageTabActivity extends TabCustomActivity {

	/**
	 * Tab tags; index 0 is the tab shown first.
	 */
	private static final String[] tabs = new String[] { "TAB_MSG", "TAB_FRIEND" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, true, true);

		setTabs();
		tabHost.setCurrentTabByTag(tabs[0]);
		Util.MyLog("Activity_Name",
				"-----------------MessageTabActivity----------------", true);

	}

	private void setTabs() {
		addTab(tabs[0], R.drawable.tab_msg, R.drawable.tab_msg_selected,
				getResources().getString(R.string.msgtab_title1),
				MessageListActivity.class);
		addTab(tabs[1], R.drawable.tab_friend, R.drawable.tab_friend_selected,
				getResources().getString(R.string.msgtab_title2),
				FriendListActivity.class);
	}

	private TabSpecView addTab(String labelId, int drawableNormalID,
							   int drawableSelectedID, String strTitle,
							   Class<?> classIntent) {
		TabHost.TabSpec tabSpec = tabHost.newTabSpec(labelId);
		Intent intent = new Intent(this, classIntent);

		TabSpecView tabSpecView = new TabSpecView(this, true);

		// The icon changes with selection state: the normal drawable under not-selected and the
		// selected drawable under selected. A resource id of zero skips that state.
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
		// The tab's content is the activity started from this intent, shown under the custom
		// indicator view set just above.
		tabSpec.setContent(intent);
		tabHost.addTab(tabSpec);

		return tabSpecView;
	}
}
