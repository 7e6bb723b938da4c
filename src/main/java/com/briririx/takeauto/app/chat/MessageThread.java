/*
 * Downloads the bytes at a message detail's document URL on its own thread, stores them in the
 * detail's msgData, saves the detail, and then, if a listener was given, passes it the same detail
 * object.
 */
package com.briririx.takeauto.app.chat;

import cn.fendatra.midlibrary.http.RequestManager;

import com.briririx.takeauto.database.DBMsgDetails;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;

public class MessageThread extends Thread {

	public interface MessageThreadListener {

		public void onMessageThreadFinish(DBMsgDetails detailsReport);
	}

	private DBMsgDetails msgDetail;
	private MessageThreadListener listener;

	public MessageThread(DBMsgDetails details) {
		msgDetail = details;

		listener = null;
	}

	public MessageThread(DBMsgDetails details, MessageThreadListener l) {

		msgDetail = details;

		listener = l;
	}

	public void run() {
		super.run();

		// If the download fails, msgData becomes null and the detail is still saved with that
		// null.
		msgDetail.msgData = loadByteArrayFromNetwork(msgDetail.docUrl);

		msgDetail.save();

		if (listener != null) {
			// The callback runs on this worker thread, not on the thread that started it.
			listener.onMessageThreadFinish(msgDetail);
		}
	}

	private byte[] loadByteArrayFromNetwork(String url) {
		byte[] resultValue = null;
		// Any exception, whether from a bad URL, the network or reading the body, is caught here,
		// so the method returns null instead of throwing.
		try {
			HttpGet get = new HttpGet(url);
			HttpResponse response = RequestManager.getDefaultHttpClient().getHttpClient().execute(get);
			HttpEntity entity = response.getEntity();
			resultValue = EntityUtils.toByteArray(entity);
		} catch (Exception e) {

		}

		return resultValue;
	}
}
