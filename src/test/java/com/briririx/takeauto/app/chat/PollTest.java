/*
 * Checks that messages reach the app by polling. Building HomeTabActivity triggers a first poll,
 * seen as a change in the per-user time preference, and schedules an alarm that repeats every
 * 60000 ms. The test then puts a message on the server, rewinds the stored time by a minute and
 * fires the alarm's PendingIntent by hand so the next poll picks it up. Both the open chat screen
 * and the badge on the tab at index 4 must show it.
 */
package com.briririx.takeauto.app.chat;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.fendatra.midlibrary.CommonBase;

import com.alibaba.fastjson.JSONObject;
import com.briririx.takeauto.R;
import com.briririx.takeauto.SocialTest;
import com.briririx.takeauto.app.main.HomeTabActivity;
import com.briririx.takeauto.app.main.RealTabs;

import backend.Messages;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.UUID;

/** Receiving: HomeTabActivity polls once and sets the 60 s alarm; each alarm polls again. */
@Config(shadows = { RealTabs.Host.class, RealTabs.Spec.class, RealTabs.Activity.class, RealTabs.PackageManager.class })
public class PollTest extends SocialTest {

	static String badge(HomeTabActivity home) {
		TextView tip = ((TabSpecView) home.getTabWidget().getChildTabViewAt(4)).getTextViewTip();
		// A hidden tip counts as "0", so the badge still parses as zero unread.
		return tip.getVisibility() == View.VISIBLE ? tip.getText().toString() : "0";
	}

	@Test
	public void alarmPollSavesNewMessagesAndTheChatAndMeBadgeShowThem() throws Exception {
		RealTabs.prepare();
		final Context ctx = RuntimeEnvironment.getApplication();
		login("13800000001");
		// The key is Key_TimeSave with the user key appended, so each account keeps its own poll
		// time.
		final String pref = TimeAutoThread.Key_TimeSave + "U1002";
		final long before = CommonBase.getValueLongInPrefences(ctx, pref);
		HomeTabActivity home = Robolectric.buildActivity(HomeTabActivity.class).setup().get();
		// The first poll has finished once the stored time differs from its value before the home
		// screen was built.
		waitFor(() -> CommonBase.getValueLongInPrefences(ctx, pref) != before);
		// Captures the existing unread count so only the one new message is asserted.
		int unread = Integer.parseInt(badge(home));

		ShadowAlarmManager alarms = shadowOf((AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE));
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		assertEquals(60000, alarm.getIntervalMs());

		JSONObject peer = newUser("询价客户", null, 0, null);
		ChatActivity chat = start(ChatActivity.class, ChatTest.chatWith(peer));
		// Stored on the server from the new peer to U1002, the logged-in account, while the chat
		// with that peer is open.
		Messages.send(server.store, UUID.randomUUID().toString(), peer, server.store.get("users", "U1002"), 1, "这台车最低多少");

		// A minute on, the alarm reaches TimeAutoReceiver, which polls from the stored searchTime.
		CommonBase.setValueInPrefences(ctx, pref, CommonBase.getValueLongInPrefences(ctx, pref) - 60000);
		// Sending the PendingIntent delivers the alarm as the system would.
		alarm.operation.send();
		waitRow((ListView) chat.findViewById(R.id.listView), "这台车最低多少");
		waitFor(() -> badge(home).equals(String.valueOf(unread + 1)));
	}
}
