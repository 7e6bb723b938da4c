/*
 * Handles the repeating alarm broadcast. When a user with a non-empty key is signed in, it
 * compares the current time with the search time stored for that key. If at least 60000 ms
 * separate them, it starts a message poll.
 */
package com.briririx.takeauto.app.chat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import cn.fendatra.midlibrary.CommonBase;

import com.briririx.takeauto.tools.SelfPersonInfo;

import java.util.Date;

public class TimeAutoReceiver extends BroadcastReceiver {

	public static final String Key_ActionKey = "TakeAuto_TimerReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {

		if (intent.getAction().equals(Key_ActionKey)) {

			if (SelfPersonInfo.PersonUserEO() != null) {
				if (!TextUtils.isEmpty(SelfPersonInfo.PersonUserEO().getKey())) {

					Date dateNow = new Date();
					// The stored value is the searchTime saved after the last successful poll. For
					// example, with now at 1,000,060,000 and a stored 1,000,000,000, the
					// difference is exactly 60000, so the poll starts.
					if (dateNow.getTime()
							- CommonBase.getValueLongInPrefences(context, TimeAutoThread.Key_TimeSave + SelfPersonInfo.PersonUserEO().getKey()) >= 60000) {
						
						TimeAutoThread.start(context);
					}

				}
			}

		}

	}
}
