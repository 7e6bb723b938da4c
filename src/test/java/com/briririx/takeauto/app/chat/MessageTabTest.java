/*
 * Opens MessageTabActivity from the Me screen and tests both of its tabs. The first tab is the
 * conversation list read from the local database; the second is the friend list read from the
 * server's "favourites" collection. Every test runs with the RealTabs shadows and
 * RealTabs.prepare, and reaches each tab's screen through the tab host's LocalActivityManager.
 * Messages are planted with DBManager for U1001, and the lists are checked by waiting for rows.
 * The rows are then clicked and long-pressed to check the chat intent and the two delete paths.
 */
package com.briririx.takeauto.app.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.briririx.takeauto.R;
import com.briririx.takeauto.SocialTest;
import com.briririx.takeauto.app.main.RealTabs;
import com.briririx.takeauto.app.me.MeActivity;
import com.briririx.takeauto.bean.BeanChatMsgDetail;
import com.briririx.takeauto.database.DBManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;
import java.util.UUID;

/** Conversations (local) and friends (server), the two tabs of MessageTabActivity. */
@Config(shadows = { RealTabs.Host.class, RealTabs.Spec.class, RealTabs.Activity.class, RealTabs.PackageManager.class })
public class MessageTabTest extends SocialTest {

	@Before
	public void systemContext() {
		RealTabs.prepare();
	}

	/** MeActivity's item opens the two tabs; the first shows at once. */
	static MessageTabActivity openFromMe() throws Exception {
		MeActivity me = start(MeActivity.class, null);
		// Item 4 starts the tab screen from the recorded intent; the returned screen already has
		// its first tab's activity current, which the conversation test relies on.
		me.findViewById(R.id.me_item4).performClick();
		return launch(nextStarted(me));
	}

	static void receive(JSONObject from, String text) {
		// Writes a type 1 message from the given user to U1001 straight into the local database,
		// with a random key so each call adds a new one.
		BeanChatMsgDetail m = new BeanChatMsgDetail();
		m.setKey(UUID.randomUUID().toString());
		m.setUserKey(from.getString("key"));
		m.setUserShow(from.getString("cnName"));
		m.setTargetKey("U1001");
		m.setMessageType(1);
		m.setContent(text);
		m.setCreateTime(new Date());
		DBManager.saveMsgDetails("U1001", m);
	}

	@Test
	public void conversationsShowUnreadCountsOpenChatAndDeleteOnLongPress() throws Exception {
		login("13800000000");
		JSONObject peer = newUser("会话客户", null, 0, null);
		// Two messages before the screen opens give the peer's row an unread count of "2".
		receive(peer, "第一条");
		receive(peer, "第二条");
		MessageListActivity msgs = (MessageListActivity) openFromMe().getLocalActivityManager().getCurrentActivity();
		ListView list = (ListView) msgs.findViewById(R.id.listView);
		int at = waitRow(list, "会话客户");
		assertEquals("2", ((TextView) row(list, at).findViewById(R.id.textViewCount)).getText().toString());

		// A new message arrives: the broadcast reloads the list.
		receive(peer, "第三条");
		// The list is refreshed by this broadcast, so the third message is expected only after it
		// is sent.
		TimeAutoThread.postMsgBroadcast(RuntimeEnvironment.getApplication());
		waitRow(list, "第三条");

		// at still points at the peer's row and is reused for the click and the long press.
		list.performItemClick(row(list, at), at, 0);
		Intent chat = nextStarted(msgs);
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals(peer.getString("key"), chat.getStringExtra("sendAccount"));

		// The delete option removes the conversation from the database, so getMsgList returns null
		// and the name leaves the screen without waiting on the server.
		list.getOnItemLongClickListener().onItemLongClick(list, row(list, at), at, 0);
		clickInDialog(msgs.getString(R.string.delete_this_message_record));
		assertNull(DBManager.getMsgList("U1001", peer.getString("key")));
		assertFalse(texts(msgs.getWindow().getDecorView()).contains("会话客户"));
	}

	@Test
	public void friendsListOpensChatAndRemovesOnLongPress() throws Exception {
		login("13800000000");
		JSONObject friend = newUser("关注好友", null, 0, null);
		// A favourite of type "user" from U1001 to the friend is what puts the friend on the
		// second tab.
		JSONObject f = new JSONObject();
		f.put("userKey", "U1001");
		f.put("type", "user");
		f.put("targetKey", friend.getString("key"));
		server.store.put("favourites", f);

		MessageTabActivity tabs = openFromMe();
		tabs.getTabHost().setCurrentTab(1);
		FriendListActivity friends = (FriendListActivity) tabs.getLocalActivityManager().getCurrentActivity();
		ListView list = (ListView) friends.findViewById(R.id.listView);
		int at = waitRow(list, "关注好友");
		list.performItemClick(row(list, at), at, 0);
		Intent chat = nextStarted(friends);
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals(friend.getString("key"), chat.getStringExtra("sendAccount"));

		list.getOnItemLongClickListener().onItemLongClick(list, row(list, at), at, 0);
		clickInDialog(friends.getString(R.string.friend_oper_delete));
		waitFor(() -> dialogTexts().contains(friends.getString(R.string.dialog_message_attentiondelete_success)));
		// Removal goes through the server: the favourite's store-given key must be gone, and the
		// row disappears after the success dialog.
		assertNull(server.store.get("favourites", f.getString("key")));
		waitFor(() -> !texts(list).contains("关注好友"));
	}
}
