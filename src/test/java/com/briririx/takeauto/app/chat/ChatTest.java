/*
 * Tests the one-to-one chat screen, whose messages live in two places. The local database holds
 * the conversation and unread counts; the test server's "messages" collection records what the app
 * sent. Incoming messages are written straight into DBManager for U1001, as a poll would store
 * them. ChatActivity is then started with the peer in its extras, and the tests wait on list rows,
 * database state or server records. Each send is checked from both ends: the row shown, the local
 * detail count, and the last server message for that pair of users.
 */
package com.briririx.takeauto.app.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.briririx.takeauto.R;
import com.briririx.takeauto.SocialTest;
import com.briririx.takeauto.app.companystorage.CarInfoDetailActivity;
import com.briririx.takeauto.bean.BeanChatMsgDetail;
import com.briririx.takeauto.database.DBManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.Date;
import java.util.UUID;

/** Chat: the conversation from the local database, read marks, text and image sends. */
public class ChatTest extends SocialTest {

	/**
	 * Builds the extras ChatActivity reads for its peer: the key as sendAccount, the cnName as
	 * sendName, and an empty header image.
	 */
	static Intent chatWith(JSONObject peer) {
		Intent x = new Intent();
		x.putExtra("sendAccount", peer.getString("key"));
		x.putExtra("sendName", peer.getString("cnName"));
		x.putExtra("sendHeaderImg", "");
		return x;
	}

	/** The server's last message from one user to another. */
	static JSONObject lastSent(String from, String to) {
		// Keeps overwriting last, so the result is the final match in the store's order, or null
		// when that pair has no message.
		JSONObject last = null;
		for (JSONObject m : server.store.all("messages")) {
			if (from.equals(m.getString("userKey")) && to.equals(m.getString("targetKey"))) {
				last = m;
			}
		}
		return last;
	}

	/** A message from the peer to U1001, as the poll stores it. */
	static BeanChatMsgDetail incoming(String peerKey, int messageType, String content) {
		BeanChatMsgDetail in = new BeanChatMsgDetail();
		// A random key makes each call produce a distinct message.
		in.setKey(UUID.randomUUID().toString());
		in.setUserKey(peerKey);
		in.setUserShow(server.store.get("users", peerKey).getString("cnName"));
		in.setTargetKey("U1001");
		in.setMessageType(messageType);
		in.setContent(content);
		// Every incoming message points at the same image on the test server; the picture test
		// waits for this to be loaded into msgData.
		in.setDocUrl(server.getBaseUrl() + "/img/car1.png");
		in.setCreateTime(new Date());
		return in;
	}

	@Test
	public void chatShowsStoredMessagesMarksReadAndSendsTextAndImage() throws Exception {
		login("13800000000");
		JSONObject peer = newUser("聊天对象", null, 0, null);
		String peerKey = peer.getString("key");
		DBManager.saveMsgDetails("U1001", incoming(peerKey, 1, "车还在吗"));
		// Saving one incoming message leaves one unread; opening the chat must bring the count to
		// 0.
		assertEquals(1, DBManager.getMsgList("U1001", peerKey).unReadCount);

		ChatActivity chat = start(ChatActivity.class, chatWith(peer));
		ListView list = (ListView) chat.findViewById(R.id.listView);
		waitRow(list, "车还在吗");
		assertEquals(0, DBManager.getMsgList("U1001", peerKey).unReadCount);

		((EditText) chat.findViewById(R.id.et_sendmessage)).setText("在的，欢迎看车");
		chat.findViewById(R.id.btn_send).performClick();
		waitRow(list, "在的，欢迎看车");
		// Two local details, the received one and the sent one, and the server must hold the sent
		// text.
		waitFor(() -> DBManager.getMsgDetails("U1001", peerKey).size() == 2);
		assertEquals("在的，欢迎看车", lastSent("U1001", peerKey).getString("content"));

		// An image from the album goes out in a POST, the server keeps the file and gives its URL.
		File png = picture("chat.png");
		chat.findViewById(R.id.imageViewMore).performClick();
		clickInDialog(chat.getString(R.string.camera_dialog_photo_title));
		// The album option must start an ACTION_GET_CONTENT picker; its result is followed by a
		// crop request whose result carries the cut image under cropImageUrl.
		ShadowActivity.IntentForResult pick = shadowOf(chat).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
		shadowOf(chat).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
		// then the crop screen hands back the cut image
		ShadowActivity.IntentForResult crop = shadowOf(chat).getNextStartedActivityForResult();
		shadowOf(chat).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("cropImageUrl", Uri.fromFile(png)));
		// The stand-in stores the message, then its file's URL.
		waitFor(() -> lastSent("U1001", peerKey).getString("docUrl") != null);
		assertEquals(3, lastSent("U1001", peerKey).getIntValue("messageType"));
		String url = lastSent("U1001", peerKey).getString("docUrl");
		// The last path segment of docUrl must be a key in the store's images map, tying the URL
		// to the uploaded file.
		assertTrue(server.store.images.containsKey(url.substring(url.lastIndexOf('/') + 1)));
		// Three rows: the received text, the sent text and the image.
		waitFor(() -> list.getAdapter().getCount() == 3);
	}

	@Test
	public void pictureStaysReadAfterItsDownload() throws Exception {
		login("13800000000");
		String peerKey = newUser("发图对象", null, 0, null).getString("key");
		DBManager.saveMsgDetails("U1001", incoming(peerKey, 3, ""));
		ChatActivity chat = start(ChatActivity.class, chatWith(server.store.get("users", peerKey)));
		// Waits until the stored detail's msgData is filled while the chat is open, then closes
		// the chat.
		waitFor(() -> DBManager.getMsgDetails("U1001", peerKey).get(0).msgData != null);
		chat.finish();
		// A later text must count as exactly one unread, so the picture message must not have gone
		// back to unread when its download was saved.
		DBManager.saveMsgDetails("U1001", incoming(peerKey, 1, "还有一辆"));
		assertEquals(1, DBManager.getMsgList("U1001", peerKey).unReadCount);
	}

	@Test
	public void chatFromCarSendsCarCardThatOpensTheCar() throws Exception {
		// Logged in as the second account, chatting with U1001 about car A1001 of company C1001;
		// these extras make the chat open with a card.
		login("13800000001");
		JSONObject owner = server.store.get("users", "U1001");
		Intent x = chatWith(owner);
		x.putExtra("Key_AutoKey", "A1001");
		x.putExtra("Key_AutoContent", "2015款 xDrive35i 美规版");
		x.putExtra("Key_CompanyKey", "C1001");
		ChatActivity chat = start(ChatActivity.class, x);
		ListView list = (ListView) chat.findViewById(R.id.listView);
		int at = waitRow(list, "2015款 xDrive35i 美规版");
		// The card reaches the server as type 61 from U1002 to U1001 as soon as the chat opens,
		// with no send pressed.
		assertEquals(61, lastSent("U1002", "U1001").getIntValue("messageType"));
		// Tapping the card's content opens the car's detail screen with its key and the isFromChat
		// flag set.
		row(list, at).findViewById(R.id.textViewContent).performClick();
		Intent car = shadowOf(chat).getNextStartedActivity();
		assertEquals(CarInfoDetailActivity.class.getName(), car.getComponent().getClassName());
		assertEquals("A1001", car.getStringExtra(CarInfoDetailActivity.Key_JsonKey));
		assertTrue(car.getBooleanExtra("isFromChat", false));
	}

	@Test
	public void sendToUnknownUserShowsServerMessageAndStoresNothing() throws Exception {
		login("13800000000");
		// A peer key the server doesn't know: the send must show 对方不存在, add no row, and leave the
		// typed text in the box.
		JSONObject ghost = new JSONObject();
		ghost.put("key", "U-GONE");
		ghost.put("cnName", "已注销用户");
		ChatActivity chat = start(ChatActivity.class, chatWith(ghost));
		((EditText) chat.findViewById(R.id.et_sendmessage)).setText("还在吗");
		chat.findViewById(R.id.btn_send).performClick();
		waitFor(() -> dialogTexts().contains("对方不存在"));
		assertEquals(0, ((ListView) chat.findViewById(R.id.listView)).getAdapter().getCount());
		assertEquals("还在吗", ((EditText) chat.findViewById(R.id.et_sendmessage)).getText().toString());
	}
}
