package com.briririx.takeauto.app.chat;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.widget.ListView;

import cn.fendatra.midlibrary.CommonBase;

import com.alibaba.fastjson.JSONObject;
import com.briririx.takeauto.R;
import com.briririx.takeauto.SocialTest;
import com.briririx.takeauto.app.main.HomeTabActivity;

import backend.Messages;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.UUID;

/** Receiving: HomeTabActivity polls once and sets the 60 s alarm; each alarm polls again. */
public class PollTest extends SocialTest {

	@Test
	public void alarmPollSavesNewMessagesAndTheOpenChatShowsThem() throws Exception {
		final Context ctx = RuntimeEnvironment.getApplication();
		login("13800000000");
		final String pref = TimeAutoThread.Key_TimeSave + "U1001";
		final long before = CommonBase.getValueLongInPrefences(ctx, pref);
		Robolectric.buildActivity(HomeTabActivity.class).setup();
		waitFor(() -> CommonBase.getValueLongInPrefences(ctx, pref) != before);

		ShadowAlarmManager alarms = shadowOf((AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE));
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		assertEquals(60000, alarm.getIntervalMs());

		JSONObject peer = newUser("询价客户");
		ChatActivity chat = start(ChatActivity.class, ChatTest.chatWith(peer));
		Messages.send(server.store, UUID.randomUUID().toString(), peer, server.store.get("users", "U1001"), 1, "这台车最低多少");

		// A minute on, the alarm reaches TimeAutoReceiver, which polls from the stored searchTime.
		CommonBase.setValueInPrefences(ctx, pref, CommonBase.getValueLongInPrefences(ctx, pref) - 60000);
		alarm.operation.send();
		waitRow((ListView) chat.findViewById(R.id.listView), "这台车最低多少");
	}
}
