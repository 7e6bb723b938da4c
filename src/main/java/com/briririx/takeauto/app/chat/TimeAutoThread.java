/*
 * Polls the server for new chat messages in the background. initTimeAuto sets a repeating alarm
 * that fires TimeAutoReceiver, and the receiver calls start, which runs threadRunnable on a new
 * thread. That thread prepares a Looper, takes the lock without waiting and posts a search from
 * the stored search time. The search's onFinish stores the new search time, saves each message
 * under the user's key, broadcasts Key_MsgBroadcast when any arrived, and quits the looper so the
 * thread ends. context, isLoading and searchLooper are static and shared by every run.
 */
package com.briririx.takeauto.app.chat;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import cn.fendatra.midlibrary.CommonBase;
import cn.fendatra.midlibrary.http.HttpJsonDomain;
import cn.fendatra.midlibrary.http.HttpJsonDomainListener;

import com.briririx.takeauto.bean.BeanChatMsgDetail;
import com.briririx.takeauto.bean.SearchBean;
import com.briririx.takeauto.database.DBManager;
import com.briririx.takeauto.tools.SelfPersonInfo;
import com.briririx.takeauto.tools.URLManager;

import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class TimeAutoThread {

	public static final int Key_ActionTime = 60000;
	public static final String Key_TimeSave = "TakeAuto_TimerSave";
	public static final String Key_MsgBroadcast = "TakeAuto_MsgBroadcast";
	/**
	 * Overwritten by each start, postMsgBroadcast and initTimeAuto call; a pending search uses
	 * whichever context was set last.
	 */
	private static Context context;
	/**
	 * Held only while a search is being posted, not while its reply is awaited; isLoading covers
	 * that longer span.
	 */
	private static Lock lock = new ReentrantLock();
	/**
	 * Set from the moment a request is posted until onFinish, so alarms arriving in between post
	 * nothing.
	 */
	private static Boolean isLoading = false;
	/**
	 * The looper of the thread whose request is still pending; onFinish quits it.
	 */
	private static Looper searchLooper;

	private static Runnable threadRunnable = new Runnable() {
		@Override
		public void run() {
			try {
				// Every run uses a fresh thread, so prepare always creates that thread's first
				// looper.
				Looper.prepare();
				// With zero wait, a thread that finds the lock taken skips the search instead of
				// blocking; an InterruptedException from tryLock lands in the catch below.
				if (lock.tryLock(0, TimeUnit.MILLISECONDS)) {
					if (SelfPersonInfo.PersonUserEO() != null) {
						if (!TextUtils.isEmpty(SelfPersonInfo.PersonUserEO().getKey())) {

							searchMsgData();
						}
					}
					lock.unlock();
				}

				// Looper.loop blocks until the looper is quit. A thread that started a search quits
				// it in onFinish; any other thread quits it here so that loop returns at once.
				if (searchLooper != Looper.myLooper()) {
					Looper.myLooper().quit();
				}
				Looper.loop();

			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		};

	};

	public static void start(Context mContext) {

		context = mContext;

		Thread t = new Thread(threadRunnable);
		t.start();
	}

	private static void searchMsgData() {
		
		// A second thread arriving while a request is pending finds isLoading true and returns.
		// searchLooper stays the first thread's looper, so the runnable quits the second thread's
		// looper at once.
		if(!isLoading)
		{
			isLoading = true;
			final Looper looper = Looper.myLooper();
			searchLooper = looper;
			
			HttpJsonDomain details = new HttpJsonDomain(context, new HttpJsonDomainListener() {

				@Override
				public void onProgress(long bytesWritten, long totalSize) {

				}

				@Override
				public void onFinish(boolean success, HttpJsonDomain domain) {

					isLoading = false;
					// Quitting the saved looper lets the first thread's Looper.loop return, which
					// ends that thread.
					if (looper != null) {
						looper.quit();
					}

					// Only a result of 0 advances the search time. On any other result the next
					// poll repeats the same timeFrom.
					if (domain.getResult() == 0) {
						try {

							// If searchTime is missing, the exception is swallowed and the
							// previous time stays stored.
							CommonBase.setValueInPrefences(context, Key_TimeSave + SelfPersonInfo.PersonUserEO().getKey(), domain.getDataRoot().getLong("searchTime"));

						} catch (Exception e) {
						}

						// The broadcast is sent only when the reply holds at least one message.
						if (domain.getDataArray() != null && domain.getDataArray().length() > 0) {
							// 记录在本地
							List<BeanChatMsgDetail> msgDetailsList = domain.getBeanList(BeanChatMsgDetail.class);
							for (int i = 0; i < msgDetailsList.size(); i++) {
								DBManager.saveMsgDetails(SelfPersonInfo.PersonUserEO().getKey(), msgDetailsList.get(i));

							}
							
							
							TimeAutoThread.postMsgBroadcast(context);
						}
					}
				}
			});

			SearchBean searchBean = new SearchBean();
			// The key appends the user's key to Key_TimeSave, so each account keeps its own search
			// time.
			long longSearchTime = CommonBase.getValueLongInPrefences(context, Key_TimeSave + SelfPersonInfo.PersonUserEO().getKey());
			searchBean.addExp("timeFrom", new Date(longSearchTime));
			details.postData(URLManager.getURL(URLManager.URL_SelectMessage), searchBean);
		}
	}

	public static void postMsgBroadcast(Context mContext) {

		Log.e("", "postMsgBroadcast");
		
		context = mContext;
		Intent intent = new Intent();
		intent.setAction(Key_MsgBroadcast);
		context.sendBroadcast(intent);
	}

	public static void initTimeAuto(Context mContext) {

		context = mContext;

		Intent intent = new Intent(mContext, TimeAutoReceiver.class);
		intent.setAction(TimeAutoReceiver.Key_ActionKey);
		// Request code 0 and flags 0 give the same PendingIntent on every call, so setRepeating
		// replaces the earlier alarm rather than adding a second one.
		PendingIntent sender = PendingIntent.getBroadcast(mContext, 0, intent, 0);

		AlarmManager am;
		am = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
		// The first alarm fires immediately, then every 60000 ms of elapsed time, counting sleep,
		// and each one wakes the device.
		am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime(), Key_ActionTime, sender);
	}

}
