/*
 * Starts a message poll when its alarm fires, but only for a logged-in user with a non-empty key,
 * and only once at least TimeAutoThread.Key_ActionTime has passed since the time stored for that
 * user.
 */
package com.briririx.takeauto.XiaoXi.Service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import cn.fendatra.midlibrary.CommonBase;

import com.briririx.takeauto.Common.SelfPersonInfo;

import java.util.Date;

public class TimeAutoReceiver extends BroadcastReceiver {
	public static final String Key_ActionKey = "TakeAuto_TimerReceiver";
	
	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals(Key_ActionKey)) {
			if (SelfPersonInfo.PersonUserEO() != null
					&& !TextUtils.isEmpty(SelfPersonInfo.PersonUserEO().getKey())) {
				long saveTime = CommonBase.getValueLongInPrefences(context, TimeAutoThread.Key_TimeSave
						+ SelfPersonInfo.PersonUserEO().getKey());
				// Example: a stored 1,000,000 ms and a current 1,050,000 ms give 50,000, which is
				// below 60,000, so nothing starts; at 1,060,000 ms the poll starts.
				if (new Date().getTime() - saveTime >= TimeAutoThread.Key_ActionTime) {
					TimeAutoThread.start(context);
				}
			}
		}
	}

}
