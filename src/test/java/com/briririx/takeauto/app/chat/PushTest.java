/*
 * Sends push broadcasts with the push action string through the application and idles the main
 * looper, so the manifest receiver has run before each check. Action 10002 carries a client ID,
 * which must be saved. Action 10001 carries a JSON payload as bytes, and its type decides the
 * handling. Type 0 makes the app fetch a waiting server message into the local database. Type 23
 * clears the saved login and opens the login screen.
 */
package com.briririx.takeauto.app.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import cn.fendatra.midlibrary.CommonBase;

import com.alibaba.fastjson.JSONObject;
import com.briririx.takeauto.SocialTest;
import com.briririx.takeauto.app.main.LoginActivity;
import com.briririx.takeauto.database.DBManager;
import com.briririx.takeauto.tools.SelfPersonInfo;

import backend.Messages;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.UUID;

/** Push: the Getui broadcast as PushBroadcastReceiver (manifest) takes it. */
public class PushTest extends SocialTest {

	static void push(Intent extras) {
		Intent i = new Intent("com.igexin.sdk.action.com.briririx.takeauto");
		i.putExtras(extras);
		RuntimeEnvironment.getApplication().sendBroadcast(i);
		// Broadcasts are delivered on the main looper, so without this idle the receiver would not
		// have run when push returns.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static Intent payload(int type, String content) {
		// The JSON is built by concatenation, so content must not contain quotes or backslashes;
		// getBytes with no argument uses the platform default charset.
		return new Intent().putExtra("action", 10001)
				.putExtra("payload", ("{\"type\":" + type + ",\"title\":\"通知\",\"content\":\"" + content + "\"}").getBytes());
	}

	@Test
	public void clientIdIsStoredAndChatPushStartsAPoll() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		push(new Intent().putExtra("action", 10002).putExtra("clientid", "cid-push-test"));
		assertEquals("cid-push-test", SelfPersonInfo.readPushClientID(app));

		login("13800000000");
		JSONObject peer = newUser("推送客户", null, 0, null);
		// The message waits on the server; only the type 0 push is expected to make the app fetch
		// it into the local database.
		Messages.send(server.store, UUID.randomUUID().toString(), peer, server.store.get("users", "U1001"), 1, "推送来的消息");
		push(payload(0, "新消息"));
		waitFor(() -> DBManager.getMsgList("U1001", peer.getString("key")) != null);
		assertEquals("推送来的消息", DBManager.getMsgList("U1001", peer.getString("key")).msgDetails.content);
	}

	@Test
	public void accountChangePushClearsLoginAndOpensLoginScreen() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		login("13800000000");
		push(payload(23, "移除"));
		Intent next = shadowOf(app).getNextStartedActivity();
		assertNotNull(next);
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		// The login screen gets a fixed text in Key_MsgContent, not the payload's content, and the
		// saved auto-login flag and password are cleared.
		assertEquals("您已被公司移除,请重新登录!", next.getStringExtra("Key_MsgContent"));
		assertFalse(CommonBase.getValueBooleanInPrefences(app, "App_IsAutoLogin_Key"));
		// String.valueOf turns a missing password into "null", which is then stripped, so both a
		// removed and an emptied password count as cleared.
		assertEquals("", String.valueOf(CommonBase.getValueStringInPrefences(app, "App_UserPassword_Key")).replace("null", ""));
	}
}
