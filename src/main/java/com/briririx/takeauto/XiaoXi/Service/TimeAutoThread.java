/*
 * Polls the server for new chat messages on a background thread and stores them. initTimeAuto sets
 * a repeating one-minute alarm aimed at TimeAutoReceiver, which calls start. start spawns a thread
 * that prepares a Looper, tries the lock without waiting and, for a logged-in user, calls
 * searchMsgData. That method posts the user key and the stored time, and the thread then loops
 * until onFinish quits its Looper. onFinish saves the returned searchTime, writes each message
 * through DBManager and sends Key_MsgBroadcast.
 */
package com.briririx.takeauto.XiaoXi.Service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import cn.fendatra.midlibrary.CommonBase;
import cn.fendatra.midlibrary.http.HttpJsonDomain;
import cn.fendatra.midlibrary.http.HttpJsonDomainListener;

import com.briririx.takeauto.Common.SelfPersonInfo;
import com.briririx.takeauto.Common.URLManager;
import com.briririx.takeauto.database.DBManager;
import com.briririx.takeauto.jsonbean.BeanChatMsgDetail;
import com.loopj.android.http.RequestParams;

import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class TimeAutoThread {
	public static final String Key_TimeSave = "TakeAuto_TimerSave";
	public static final String Key_MsgBroadcast = "TakeAuto_MsgBroadcast";
	public static final int Key_ActionTime = 60 * 1000;
	/**
	 * Holds the Context passed to start, postMsgBroadcast or initTimeAuto, whichever ran last;
	 * searchMsgData and onFinish read this shared value.
	 */
	private static Context context;
	private static Lock lock = new ReentrantLock();
	/**
	 * Set when a request is built and cleared in onFinish; while it is set, further searchMsgData
	 * calls send nothing.
	 */
	private static Boolean isLoading = false;
	/**
	 * The thread that sent the pending request; only that thread enters Looper.loop, so threads
	 * that sent nothing return at once.
	 */
	private static volatile Thread loadingThread;
	private static Runnable threadRunnable = new Runnable() {
		public void run() {
			try {
				Looper.prepare();
				// Zero wait: if another poll thread holds the lock, this one skips the search. The
				// lock is released right after the request is sent, not when the reply arrives;
				// isLoading covers the wait for the reply.
				if (lock.tryLock(0, TimeUnit.MILLISECONDS)) {
					if (SelfPersonInfo.PersonUserEO() != null
							&& !TextUtils.isEmpty(SelfPersonInfo.PersonUserEO().getKey())) {
						searchMsgData();
					}
					lock.unlock();
				}
				// Looping keeps the thread alive for the HTTP callback; onFinish quits this
				// Looper, which lets loop return and the thread end.
				if (Thread.currentThread() == loadingThread) {
					Looper.loop();
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	};
	
	static public void start(Context mContext) {
		context = mContext;
		Thread thread = new Thread(threadRunnable);
		thread.start();
	}
	
	static private void searchMsgData() {
		if (!isLoading) {
			isLoading = true;
			loadingThread = Thread.currentThread();
			final Looper looper = Looper.myLooper();
			HttpJsonDomain details = new HttpJsonDomain(context, new HttpJsonDomainListener() {
				@Override
				public void onProgress(long bytesWritten, long totalSize) {
				}
				
				@Override
				public void onFinish(boolean success, HttpJsonDomain domain) {
					isLoading = false;
					looper.quit();
					if (domain.getResult() == 0) {
						try {
							// Moves the stored time to the server's searchTime so the next
							// request's timeFrom starts there; if the value is missing or
							// unreadable, the exception is swallowed and the old time stays.
							CommonBase.setValueInPrefences(
									context,
									Key_TimeSave + SelfPersonInfo.PersonUserEO().getKey(),
									domain.getDataRoot().getLong("searchTime"));
						} catch (Exception e) {
						}
						// The broadcast goes out only when the reply carried at least one message.
						if (domain.getDataArray() != null && domain.getDataArray().length() > 0) {
							List<BeanChatMsgDetail> msgDetailsList = domain.getBeanList(BeanChatMsgDetail.class);
							for (int i = 0; i < msgDetailsList.size(); i++) {
								DBManager.saveMsgDetails(SelfPersonInfo.PersonUserEO().getKey(),
										msgDetailsList.get(i));
							}
							postMsgBroadcast(context);
						}
					}
				}
			});
			
			RequestParams params = URLManager.getDefaultParams();
			params.put("userKey", SelfPersonInfo.PersonUserEO().getKey());
			params.setUseJsonStreamer(true);
			params.put("userKey", SelfPersonInfo.PersonUserEO().getKey());
			// timeFrom is the searchTime saved by the last successful reply for this user.
			long longSearchTime = CommonBase.getValueLongInPrefences(context, Key_TimeSave
					+ SelfPersonInfo.PersonUserEO().getKey());
			params.put("timeFrom", longSearchTime);
			
			details.postData(URLManager.getURL(URLManager.URL_SelectMessage), params);
		}
	}
	
	static public void postMsgBroadcast(Context mContext) {
		context = mContext;
		Intent intent = new Intent();
		intent.setAction(Key_MsgBroadcast);
		context.sendBroadcast(intent);
	}
	
	/**
	 * Schedules an ELAPSED_REALTIME_WAKEUP alarm that fires at once and then every 60,000 ms,
	 * broadcasting Key_ActionKey to TimeAutoReceiver; an equal intent with request code 0 yields
	 * the same PendingIntent, so calling this again replaces the earlier alarm.
	 */
	static public void initTimeAuto(Context mContext) {
		context = mContext;
		Intent intent = new Intent(mContext, TimeAutoReceiver.class);
		intent.setAction(TimeAutoReceiver.Key_ActionKey);
		PendingIntent sender = PendingIntent.getBroadcast(mContext, 0, intent, 0);
		AlarmManager am = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
		am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime(), Key_ActionTime,
				sender);
	}
}
