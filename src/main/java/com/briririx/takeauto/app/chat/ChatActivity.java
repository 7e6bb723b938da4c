/*
 * onCreate loads this peer's rows from DBManager into msgList and binds listAdpter, which draws
 * text, voice and image rows and plays voice on tap. Text, file and car sends all go through the
 * shared sendMsg. On success its handler stores the message the server returns, adds the locally
 * kept voice or image bytes, appends the row and scrolls to it. Recording runs with a one-second
 * timer thread under isRecorderState (0 idle, 1 recording, 2 playing). curPlayMessage marks the
 * row that is playing, and onStateChanged cleans it up when the recorder goes idle.
 * refreshMsgBroadcast and onResume reload the list from the database.
 */
package com.briririx.takeauto.app.chat;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.fendatra.midlibrary.CommonBase;
import cn.fendatra.midlibrary.http.HttpJsonDomain;
import cn.fendatra.midlibrary.http.HttpJsonDomainListener;
import cn.fendatra.midlibrary.sound.RecordHelper;
import cn.fendatra.midlibrary.sound.VUMeter;
import cn.fendatra.midlibrary.widget.camera.CameraManager;
import cn.fendatra.midlibrary.widget.controls.JYHButton;
import cn.fendatra.midlibrary.widget.customdialog.CustomButtonListDialog;
import cn.fendatra.midlibrary.widget.imageview.RoundedImageView;

import com.briririx.takeauto.app.main.BaseFormActivity;
import com.briririx.takeauto.tools.SelfPersonInfo;
import com.briririx.takeauto.tools.URLManager;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.briririx.takeauto.app.companystorage.CarInfoDetailActivity;
import com.briririx.takeauto.app.me.CompanyPersonsActivity;
import com.briririx.takeauto.app.me.ShowPersonInfoActivity;
import com.briririx.takeauto.R;
import com.briririx.takeauto.database.DBManager;
import com.briririx.takeauto.database.DBMsgDetails;
import com.briririx.takeauto.bean.BeanChatMsgDetail;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * Chat screen with one peer, given by the sendAccount extra. It sends and shows text, voice and
 * image messages, and listens to recorder state for playback and the wake lock.
 */
public class ChatActivity extends BaseFormActivity implements
		RecordHelper.OnStateChangedListener {

	private ListView listView;
	private LayoutInflater mInflater;
	private Context context;
	private EditText editText;
	private Button buttonRec;
	private ImageView imageViewMore;
	private JYHButton buttonSend;

	/**
	 * Replaced as a whole by refreshes and by clearing; only a successful send adds to it in
	 * place.
	 */
	private List<DBMsgDetails> msgList;
	/** 发送用户帐号 */
	private String strSendAcount;
	/** 发送用户呢称 */
	private String strSendName;
	/** 发送用户头像 */
	private String strSendHeaderImg;

	// ///////////SoundRecorder////////////////////////////////////////////
	/** 0 停止播放 1正在录音 2正在放音 */
	private int isRecorderState = 0;
	/**
	 * Seconds recorded so far, reset to 0 at each start. It is also sent as timeLength with every
	 * file post.
	 */
	private int curRecorderTime = 0;
	/**
	 * The latest timer thread; stopRecSound interrupts it.
	 */
	private Thread threadRecorderTime;
	private VUMeter mVUMeter;
	private RecordHelper mRecorder;
	PowerManager.WakeLock mWakeLock;

	/**
	 * Y of the press on buttonRec in the button's own coordinates; MOVE and UP measure the cancel
	 * distance from it.
	 */
	private float startY = 0;

	// ///////////摄像头 ////////////////////////////////////////////
	private CameraManager cameraManager;

	// 当前发送uuid
	private String strCurSendUUID;
	/**
	 * Set with each new key when a send starts.
	 */
	private Date dateCurSendTime;
	/**
	 * One shared request object for every send. onFinish reads getMessageType when the response
	 * arrives, so it reflects whichever post was made last.
	 */
	private HttpJsonDomain sendMsg;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 隐藏标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// requestWindowFeature above only takes effect because it is called before setContentView.
		setContentView(R.layout.layout_mychatactivity);
		mInflater = LayoutInflater.from(this);
		// The application context is used for the dp conversions in the adapter.
		context = this.getApplicationContext();

		// Picked or taken images become type 3 file posts; cameraManager also supplies the image
		// path that getByteFromBitmap reads back after a successful send.
		cameraManager = new CameraManager(this, 1,
				new CameraManager.CameraManagerListener() {
					@Override
					public void onResult(Uri imageUriPath, final File imageFilePath) {
						// postSendMsgData shows a progress dialog, so it is posted to the UI
						// thread.
						Runnable runnable = new Runnable() {
							public void run() {
								// / post image
								postSendMsgData(3, imageFilePath);
							}
						};
						runOnUiThread(runnable);
					}
				}, 0, 0);

		// 传入聊天数据
		strSendAcount = getIntent().getStringExtra("sendAccount");
		// sendAccount is required: the system-account check below calls a method on it.
		strSendName = getIntent().getStringExtra("sendName");
		strSendHeaderImg = getIntent().getStringExtra("sendHeaderImg");

		// 系统帐号不许显示底部对象
		if (strSendAcount.equalsIgnoreCase("10000")) {
			LinearLayout layoutChat = (LinearLayout) this.findViewById(R.id.chatMainLayout);
			layoutChat.setVisibility(View.GONE);
		}
		// 设置标题
		setFormTitle(strSendName);

		// 导航条右按钮点击事件 ///////////////////
		setRightButtonBackground(R.drawable.selector_navbar_right_more);
		// The more menu offers one action, deleting this conversation from the local database.
		setRightButtonOnClickListen(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CustomButtonListDialog.Builder customBuilder = new CustomButtonListDialog.Builder(
						ChatActivity.this);
				customBuilder
						.setTitle(getResources()
								.getString(
										R.string.dialog_title_buttonlistselected));

				customBuilder.addButtonList(
						getResources().getString(
								R.string.dialog_button_deletemsg),
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								// 清空数据
								DBManager.deleteMsgDetails(SelfPersonInfo.PersonUserEO().getKey(), strSendAcount);
								// The adapter reads the msgList field on every call, so
								// reassigning it and notifying is enough to refresh.
								msgList = DBManager.getMsgDetails(SelfPersonInfo.PersonUserEO().getKey(),strSendAcount);
								listAdpter.notifyDataSetChanged();
							}
						});

				customBuilder.setPositiveButton(R.string.dialog_button_cancel,
						null);
				customBuilder.create().show();
			}
		});
		setRightButtonVisible(View.VISIBLE);

		// 导航条左按钮点击事件
		setLeftButtonOnClickListen(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// Must be loaded before setAdapter below, since getCount reads msgList.
		msgList = DBManager.getMsgDetails(SelfPersonInfo.PersonUserEO().getKey(), strSendAcount);
		listView = (ListView) this.findViewById(R.id.listView);

		// All handling is posted with runOnUiThread, which runs it at once when onFinish already
		// comes on the UI thread.
		sendMsg = new HttpJsonDomain(getApplicationContext(),
				new HttpJsonDomainListener() {

					@Override
					public void onProgress(long bytesWritten, long totalBytes) {
					}

					@Override
					public void onFinish(boolean isSucess, HttpJsonDomain sender) {
						Runnable runnable = new Runnable() {
							public void run() {
								ProgressHide();
								// The progress dialog is hidden first so it closes on a failed
								// response too.
								if (checkHttpResponseStatus(sendMsg)) {
									// 发送数据后返回
									BeanChatMsgDetail beanMsg = sendMsg.getBeanObject(BeanChatMsgDetail.class);
									DBMsgDetails dbMsg = DBManager.saveMsgDetails(SelfPersonInfo.PersonUserEO().getKey(), beanMsg);
									// A null result from saveMsgDetails skips the type-specific
									// storing of bytes.
									if (dbMsg != null) {
										if (sendMsg.getMessageType() == 1) {
											// 文字
											editText.setText("");
										} else if (sendMsg.getMessageType() == 2) {
											try {
												// The voice bytes are kept locally from the recorded
												// file, so the row can replay without fetching. The
												// sample file is deleted afterwards even if reading
												// failed.
												byte[] byteArray = getByteFromRecorder();
												dbMsg.msgData = byteArray;
												dbMsg.timeLength = curRecorderTime;
												dbMsg.save();
											} catch (Exception ex) {
											}
											mRecorder.sampleFile().delete();
										} else if (sendMsg.getMessageType() == 3) {
											// 图片
											byte[] byteArray = getByteFromBitmap();
											dbMsg.msgData = byteArray;
											dbMsg.save();
										}
									}

									if (dbMsg != null) {
										msgList.add(dbMsg);
									}
									// Notified even when saving gave null, so the list still
									// reflects msgList.
									listAdpter.notifyDataSetChanged();
									// Scrolls to the newest message.
									listView.setSelection(msgList.size() - 1);
								}
							}
						};
						runOnUiThread(runnable);
					}
				});

		listView.setCacheColorHint(0);
		listView.setItemsCanFocus(true);
		listView.setAdapter(listAdpter);

		editText = (EditText) this.findViewById(R.id.et_sendmessage);

		buttonRec = (Button) this.findViewById(R.id.btn_press_to_speak);

		imageViewMore = (ImageView) this.findViewById(R.id.imageViewMore);
		imageViewMore.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				cameraManager.recycle();
				cameraManager.showPhoneTypeSelectDialog();
			}
		});

		int intColorNav = getResources().getColor(R.color.navbartextcolor);
		int intColorPress = getResources().getColor(R.color.gray04);

		buttonSend = (JYHButton)this.findViewById(R.id.btn_send);
		buttonSend.setButtonStyle(Color.TRANSPARENT, intColorNav, intColorNav, intColorNav, intColorNav, Color.WHITE, intColorPress, new float[]{5,5,5,5,5,5,5,5});
		buttonSend.setText(R.string.myprivatemessagechat_button_sendtext_title);
		buttonSend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sends only in text mode and only when the field is not empty.
				if (editText.getVisibility() == View.VISIBLE
						&& !editText.getText().toString().equals("")) {
					// The field is cleared only once the send succeeds, in sendMsg's handler, so a
					// failed send keeps the text.
					postSendMsgData(editText.getText().toString());
				}
			}
		});
		buttonSend.setText(R.string.myprivatemessagechat_button_sendtext_title);

		Button button = (Button)this.findViewById(R.id.btn_set_mode_voice);
		button.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Toggles between the text field and the hold-to-talk button, hiding the
						// keyboard when switching to voice.
						Button btn = (Button) v;
						// The visibility of the text field decides the mode; the send button shows
						// only in text mode.
						if (editText.getVisibility() == View.VISIBLE) {
							// 转换为录音
							buttonRec.setVisibility(View.VISIBLE);
							InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(
									editText.getWindowToken(), 0); // 强制隐藏键盘
							editText.setVisibility(View.GONE);
							btn.setBackgroundDrawable(getResources().getDrawable(
									R.drawable.typekeyboard));
							buttonSend.setVisibility(View.GONE);

						} else {
							// 转换为键盘
							buttonRec.setVisibility(View.GONE);
							editText.setVisibility(View.VISIBLE);
							btn.setBackgroundDrawable(getResources().getDrawable(
									R.drawable.typesound));
							buttonSend.setVisibility(View.VISIBLE);
						}
					}
				});

		// Returning false lets the Button's own touch handling consume ACTION_DOWN, which keeps
		// MOVE and UP arriving here. Moving more than 200 px vertically from the press point means
		// cancel. For example, pressing at y=500 and releasing at y=280 gives 220 > 200, so the
		// recording is dropped.
		buttonRec.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				final int action = event.getAction();
				switch (action & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_DOWN: {
					// Recording starts from idle or during playback; a second press while
					// recording is ignored.
					if (isRecorderState == 0 || isRecorderState == 2) {
						startRecSound();
						startY = event.getY();
					}
					break;
				}

				case MotionEvent.ACTION_UP: {
					// The cancel hint is hidden on every release, whether or not a recording was
					// running.
					View view = findViewById(R.id.recording_hint);
					view.setVisibility(View.INVISIBLE);
					if (isRecorderState == 1) {
						if (Math.abs(event.getY() - startY) > 200) {
							// 取消发送
							stopRecSound(false);
						} else {
							// 发送
							stopRecSound(true);
						}
					}
					break;
				}
				case MotionEvent.ACTION_MOVE:
					View viewHint = findViewById(R.id.recording_hint);
					View viewUMeter = findViewById(R.id.mic_image);
					// Past 200 px the cancel hint replaces the level meter, the same test UP uses
					// to drop the recording.
					if (Math.abs(event.getY() - startY) > 200) {
						viewHint.setVisibility(View.VISIBLE);
						viewUMeter.setVisibility(View.INVISIBLE);
					} else {
						viewHint.setVisibility(View.INVISIBLE);
						viewUMeter.setVisibility(View.VISIBLE);
					}
					break;
				}
				return false;
			}
		});

		// 注册广播
		IntentFilter filter = new IntentFilter();
		// Paired with unregisterReceiver in onDestroy.
		filter.addAction("TakeAuto_MsgBroadcast");
		registerReceiver(mBroadcastReceiver, filter);

		setupSoundViews();

		// 从车源进入: 先发出该车源的消息
		if (getIntent().getStringExtra("Key_AutoKey") != null) {
			postSendAutoMsg(getIntent().getStringExtra("Key_AutoKey"), getIntent().getStringExtra("Key_AutoContent"),
					getIntent().getStringExtra("Key_CompanyKey"));
		}
	}

	/** Car message (61): the car's name as content, its key and company come back in autoData. */
	private void postSendAutoMsg(String autoKey, String autoContent, String companyKey) {
		ProgressShow(getResources().getString(R.string.baseform_progress_waittip));
		RequestParams params = URLManager.getDefaultParams();
		strCurSendUUID = UUID.randomUUID().toString();
		dateCurSendTime = new Date();
		params.put("key", strCurSendUUID);
		params.put("userKey", SelfPersonInfo.PersonUserEO().getKey());
		params.put("targetKey", strSendAcount);
		params.put("messageType", "61");
		params.put("content", autoContent);
		params.put("autoKey", autoKey);
		params.put("companyKey", companyKey);
		// The type stored on sendMsg steers onFinish; 61 matches none of its type branches, so
		// success only stores the row and shows it.
		sendMsg.setMessageType(61);
		sendMsg.postData(URLManager.getURL(URLManager.URL_InsertMsg), params);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		cameraManager.onActivityResult(requestCode, resultCode, data);
	}

	private void postSendMsgData(String strTextMsg) {
		// 发送数据
		ProgressShow(getResources().getString(R.string.baseform_progress_waittip));

		// Text post; messageType is sent as the string "1".
		RequestParams params = URLManager.getDefaultParams();
		params.setUseJsonStreamer(true);
		strCurSendUUID = UUID.randomUUID().toString();
		dateCurSendTime = new Date();

		params.setUseJsonStreamer(true);
		params.put("key", strCurSendUUID);
		params.put("userKey", SelfPersonInfo.PersonUserEO().getKey());
		params.put("targetKey", strSendAcount);
		params.put("messageType", "1");
		params.put("content", strTextMsg);

		// Type 1 makes onFinish clear the text field after success.
		sendMsg.setMessageType(1);
		sendMsg.postData(URLManager.getURL(URLManager.URL_InsertMsg), params);
	}

	/**
	 * File post for voice (2) or image (3). An exception while building the request is only
	 * logged.
	 */
	private void postSendMsgData(int intType,File fileData) {
		// 发送数据
		ProgressShow(getResources().getString(R.string.baseform_progress_waittip));
		try {
			RequestParams params = URLManager.getDefaultParams();
			params.setUseJsonStreamer(true);
			strCurSendUUID = UUID.randomUUID().toString();
			dateCurSendTime = new Date();

			params.put("key", strCurSendUUID);
			params.put("userKey", SelfPersonInfo.PersonUserEO().getKey());
			params.put("targetKey", strSendAcount);
			// Unlike the text post, messageType goes as a number, the file goes as docFile, and
			// the request is sent with postJson.
			params.put("messageType", intType);
			params.put("docFile", fileData);
			params.put("timeLength",curRecorderTime);

			sendMsg.setMessageType(intType);
			sendMsg.postJson(URLManager.getURL(URLManager.URL_InsertMsg), params);
		} catch (Exception ex) {
			Log.e("Error", ex.toString());
		}
	}

	public void setupSoundViews() {
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// Keeps the screen on (dimmed) while recording or playing; it is acquired and released in
		// onStateChanged.
		mWakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK,
				"SoundRecorder");
		// This activity is the recorder's state listener, so onStateChanged drives the wake lock
		// and the cleanup after playback.
		mRecorder = new RecordHelper(this);
		mRecorder.setOnStateChangedListener(this);

		mVUMeter = (VUMeter) findViewById(R.id.mic_image);
		mVUMeter.setRecorder(mRecorder);
	}

	private void startRecSound() {
		try {
			// Must be set before the timer thread starts, because its loop runs only while the
			// state is 1.
			isRecorderState = 1;
			// Records AMR narrowband into the recorder's sample file, which sampleFile returns for
			// the post and for reading the bytes back.
			mRecorder.startRecording(MediaRecorder.OutputFormat.AMR_NB,
					".amr", this);
			mVUMeter.setVisibility(View.VISIBLE);

			curRecorderTime = 0;
			// Timer thread that ticks once per second while isRecorderState is 1. After 61 ticks
			// (curRecorderTime > 60) it stops and sends on the UI thread, so a voice message runs
			// at most about 61 seconds. An interrupt from stopRecSound wakes sleep with an
			// exception, which ends the loop.
			threadRecorderTime = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						while (isRecorderState == 1) {
							Thread.sleep(1000);
							curRecorderTime++;
							// Example: the ticks come at about 1 to 61 s, and on the 61st,
							// curRecorderTime is 61 > 60 and the clip is sent.
							if (curRecorderTime > 60) {
								Runnable runnable = new Runnable() {
									public void run() {
										stopRecSound(true);
									}
								};
								// stopRecSound touches views, so it is run on the UI thread and
								// the timer loop ends.
								runOnUiThread(runnable);
								break;
							}
						}
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			});
			threadRecorderTime.start();

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private void stopRecSound(boolean isSend) {
		try {
			// Reset before interrupting so the timer loop ends even if the interrupt does not
			// reach it.
			isRecorderState = 0;
			try {
				if (threadRecorderTime != null) {
					threadRecorderTime.interrupt();
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			// The file is posted only after the recorder has been stopped.
			mRecorder.stop();
			mVUMeter.setVisibility(View.INVISIBLE);
			if (isSend) {
				// More than one tick means the button was held at least about two seconds. Shorter
				// clips are not posted, only a toast is shown.
				if (this.curRecorderTime > 1 && mRecorder.sampleFile() != null) {
					postSendMsgData(2,mRecorder.sampleFile());
				} else {
					Toast.makeText(this, "Time Short", Toast.LENGTH_LONG).show();
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Marks this conversation read on every return to the screen.
		updateMsgIsReadFlag();
	}
	
	private void updateMsgIsReadFlag()
	{
		// The unread count for this peer is zeroed in the database before the list is reloaded.
		DBManager.updateMessageCountIsZero(SelfPersonInfo.PersonUserEO().getKey(), strSendAcount);
		// The rows on screen carry the read state too, so a download that saves its row keeps it.
		refreshMsgBroadcast();
	}

	@Override
	protected void onDestroy() {
		try {
			cameraManager.recycle();
			unregisterReceiver(mBroadcastReceiver);

			// Stops any playback still running when the screen closes.
			if (isRecorderState == 2) { // 正在播放
				isRecorderState = 0;
				mRecorder.stopPlayback();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		super.onDestroy();
	}

	// 刷新广播接收器处理程序/////////////////////////////////////////////////////////////////////////////
	@Override
	protected void refreshMsgBroadcast() {
		// Locks the list object being replaced, then swaps in a fresh copy from the database.
		synchronized (msgList) {
			// Overrides a BaseFormActivity hook and is also called from updateMsgIsReadFlag;
			// notifying the adapter afterwards redraws every visible row.
			msgList = DBManager.getMsgDetails(SelfPersonInfo.PersonUserEO().getKey(), strSendAcount);
		}
		listAdpter.notifyDataSetChanged();
	}

	/** 播放结构定义 */
	private class PlayMessageStruct {
		/**
		 * Ties the playing message to the row image that animates and to the two drawables it
		 * switches between; the tap handler and onStateChanged use it to stop the animation.
		 */
		public DBMsgDetails msgDetail;
		public ImageView playImageView;
		public Drawable drawNormal;
		public Drawable drawAnmi;

		public PlayMessageStruct(DBMsgDetails msg, ImageView imageView,
				Drawable normal, Drawable anmi) {
			msgDetail = msg;
			playImageView = imageView;
			drawNormal = normal;
			drawAnmi = anmi;
		}
	}

	/**
	 * Null when nothing is playing; cleared when the recorder reports state 0.
	 */
	private PlayMessageStruct curPlayMessage;

	private BaseAdapter listAdpter = new BaseAdapter() {
		@Override
		public Object getItem(int position) {
			// getItem and getItemId return fixed values; nothing in this class reads them.
			return null;
		}

		// Two row types, own messages (0) and the peer's (1). getView reuses convertView only
		// as-is, so recycled rows must come from the same layout, right or left.
		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			// Own messages are those whose sender key equals the logged-in user's key.
			DBMsgDetails msgDetail = msgList.get(position);
			if (msgDetail.userData.key
					.equals(SelfPersonInfo.PersonUserEO().getKey())) {
				return 0;
			} else {
				return 1;
			}
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public int getCount() {
			return msgList.size();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			try {
				final DBMsgDetails msgDetail = msgList.get(position);

				int intLogoWidth = CommonBase.dipToPx(context, 50);
				String strHeaderImg;
				String userKey;
				String strUserName;
				Drawable drawAnmi;
				Drawable drawNormal;

				// convertView arrives only from rows of the same type, so the avatar's rounding,
				// set once at inflate, still holds on reuse.
				if (msgDetail.userData.key.equals(SelfPersonInfo.PersonUserEO().getKey())) {
					if (convertView == null) {
						convertView = mInflater.inflate(R.layout.celltypechatright, null);

						RoundedImageView imageViewLogo = (RoundedImageView) convertView.findViewById(R.id.imageViewTouch);
						imageViewLogo.setRoundedWidth(CommonBase.dipToPx(context, 2));
						imageViewLogo.setRoundedType(RoundedImageView.RoundedImageType.Oval);
						imageViewLogo.setRoundedColor(getResources().getColor(R.color.gray03));
					}
					strHeaderImg = SelfPersonInfo.PersonUserEO().getImgUrl();
					userKey = SelfPersonInfo.PersonUserEO().getKey();
					strUserName = SelfPersonInfo.PersonUserEO().getCnName();

					// getDrawable returns a new Drawable each call, so every row animates its own
					// copy.
					drawAnmi = getResources().getDrawable(R.anim.animation_chat_right_sound);
					drawNormal = getResources().getDrawable(R.drawable.soundright03);
				} else {
					if (convertView == null) {
						convertView = mInflater.inflate(R.layout.celltypechatleft, null);

						RoundedImageView imageViewLogo = (RoundedImageView) convertView.findViewById(R.id.imageViewTouch);
						imageViewLogo.setRoundedWidth(CommonBase.dipToPx(context, 2));
						imageViewLogo.setRoundedType(RoundedImageView.RoundedImageType.Oval);
						imageViewLogo.setRoundedColor(getResources().getColor(R.color.gray03));
					}
					strHeaderImg = strSendHeaderImg;
					userKey = strSendAcount;
					strUserName = strSendName;

					drawAnmi = getResources().getDrawable(R.anim.animation_chat_left_sound);
					drawNormal = getResources().getDrawable(R.drawable.soundleft03);
				}

				ImageView imageLogo = (ImageView) convertView.findViewById(R.id.imageViewTouch);
				final String clickUserKey = userKey;
				// The listener is set again on every bind, so a recycled row opens the profile of
				// its current sender.
				imageLogo.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						try {
							// 系统帐号不显示个人信息
							if (!clickUserKey.equals("10000")) {
								Intent intent = new Intent(ChatActivity.this, ShowPersonInfoActivity.class);
								intent.putExtra("Key_UserKey", clickUserKey);
								startActivity(intent);
							}
						} catch (Exception ex) {
						}
					}
				});

				ImageLoader.getInstance().displayImage(strHeaderImg,
						imageLogo,
						getDefaultImageOptions(R.drawable.defaultimglogo,
								CommonBase.dipToPx(context, 5)));

				TextView textView = (TextView) convertView.findViewById(R.id.textViewTime);
				textView.setText(CommonBase.getFriendlyDateString(msgDetail.createTime));

				final TextView textViewContent = (TextView) convertView.findViewById(R.id.textViewContent);
				// Reset because a recycled row may still carry another message's background or
				// click action.
				textViewContent.setBackgroundDrawable(null);
				textViewContent.setMovementMethod(LinkMovementMethod.getInstance());
				final TextView textViewSoundTime = (TextView) convertView.findViewById(R.id.textViewSoundTime);
				final ImageView imageViewSound = (ImageView) convertView.findViewById(R.id.imageViewSound);
				final ImageView imageViewPic = (ImageView) convertView.findViewById(R.id.imageViewPic);

				textViewContent.setOnClickListener(null);

				// Type 1 is text, 2 voice, 3 image. Any other type is shown as text, and type 13
				// also opens the company persons screen on tap.
				if (msgDetail.messageType == 1) {
					textViewContent.setText(msgDetail.content);
					textViewContent.setVisibility(View.VISIBLE);
					textViewSoundTime.setVisibility(View.GONE);
					imageViewSound.setVisibility(View.GONE);
					imageViewPic.setVisibility(View.GONE);
				} else if (msgDetail.messageType == 2) {
					imageViewPic.setVisibility(View.GONE);
					textViewContent.setVisibility(View.GONE);
					textViewSoundTime.setVisibility(View.VISIBLE);
					imageViewSound.setVisibility(View.VISIBLE);

					imageViewSound.setMaxWidth(CommonBase.dipToPx(getApplicationContext(), 200));
					ViewGroup.LayoutParams lp = imageViewSound.getLayoutParams();
					// Bubble width grows with duration: 20 dp plus 5 dp per second. For example,
					// 10 s gives 20 + 50 = 70 dp.
					int intWidth = CommonBase.dipToPx(getApplicationContext(),
							20)
							+ msgDetail.timeLength
							* CommonBase.dipToPx(getApplicationContext(), 5);
					lp.width = intWidth;
					imageViewSound.setLayoutParams(lp);

					// Shown as seconds followed by two apostrophes, for example 10''.
					textViewSoundTime.setText("" + msgDetail.timeLength + "''");

					// With no bytes stored yet, a MessageThread is started for this message.
					if (msgDetail.msgData == null
							|| msgDetail.msgData.length == 0) {
						MessageThread msgThread = new MessageThread(msgDetail);
						msgThread.start();
					}

					// Recycled rows show the animated icon only for the message that is playing
					// now.
					if (curPlayMessage != null
							&& curPlayMessage.msgDetail.equals(msgDetail)) {
						// Matching on msgDetail equality keeps the animated icon on the playing
						// message even after its row is recycled.
						imageViewSound.setImageDrawable(drawAnmi);
					} else {
						imageViewSound.setImageDrawable(drawNormal);
					}
					final Drawable normalDrawable = drawNormal;
					final Drawable animDrawable = drawAnmi;

					imageViewSound.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Playback starts only when nothing is recording or playing. While
							// playing, a tap on any voice row stops the current one.
							if (isRecorderState == 0) {
								// 开始播放
								if (msgDetail.msgData != null && msgDetail.msgData.length != 0) {
									// 开始播放
									curPlayMessage = new PlayMessageStruct(msgDetail, (ImageView) v,
													normalDrawable,animDrawable);
									try {
										// The stored bytes are written to the recorder's sample
										// file and played back from there.
										mRecorder.writeByteToSampleFile(curPlayMessage.msgDetail.msgData, ".arm");
										mRecorder.startPlayback();
										curPlayMessage.playImageView
												.setImageDrawable(curPlayMessage.drawAnmi);

										AnimationDrawable anmiDraw = (AnimationDrawable) curPlayMessage.playImageView
												.getDrawable();
										anmiDraw.start();
										// Set only after playback and the animation have started
										// without an exception.
										isRecorderState = 2;
									} catch (Exception ex) {
										ex.printStackTrace();
									}
								}
							} else if (isRecorderState == 2) {
								// 停止播放
								try {
									// Stops the row held in curPlayMessage and restores its static
									// icon.
									isRecorderState = 0;
									mRecorder.stopPlayback();
									AnimationDrawable anmiDraw = (AnimationDrawable) curPlayMessage.playImageView
											.getDrawable();
									anmiDraw.stop();

									curPlayMessage.playImageView
											.setImageDrawable(curPlayMessage.drawNormal);

								} catch (Exception ex) {
									ex.printStackTrace();
								}
							}
						}
					});
				} else if (msgDetail.messageType == 3) {
					imageViewPic.setVisibility(View.VISIBLE);
					textViewContent.setVisibility(View.GONE);
					textViewSoundTime.setVisibility(View.GONE);
					imageViewSound.setVisibility(View.GONE);

					// Reset first because a recycled row may still show another message's picture.
					imageViewPic.setImageResource(R.drawable.defaultimglogo);
					final DBMsgDetails picMsg = msgDetail;
					// The tag records which message this view shows now. The download callback
					// paints only while the tag is unchanged, so a row recycled in the meantime is
					// not overwritten.
					imageViewPic.setTag(picMsg);

					if (msgDetail.msgData == null
							|| msgDetail.msgData.length == 0) {
						MessageThread msgThread = new MessageThread(msgDetail,
								new MessageThread.MessageThreadListener() {
									@Override
									public void onMessageThreadFinish(
											final DBMsgDetails msgDetail) {
										Runnable runnable = new Runnable() {
											public void run() {
												if (imageViewPic.getTag() == picMsg && msgDetail.msgData != null && msgDetail.msgData.length > 0) {
													// decodeByteArray returns null for bytes it cannot
													// decode, which leaves the placeholder.
													Bitmap img = BitmapFactory.decodeByteArray(msgDetail.msgData, 0, msgDetail.msgData.length);
													if (img != null) {
														imageViewPic.setImageDrawable(new BitmapDrawable(img));
													}
												}
											}
										};
										runOnUiThread(runnable);
									}
								});
						msgThread.start();
					} else {
						// Stored bytes are decoded right away while binding.
						imageViewPic.setImageDrawable(new BitmapDrawable(
								new ByteArrayInputStream(msgDetail.msgData)));
					}
				} else {
					textViewContent.setText(msgDetail.content);
					textViewContent.setVisibility(View.VISIBLE);
					textViewSoundTime.setVisibility(View.GONE);
					imageViewSound.setVisibility(View.GONE);
					imageViewPic.setVisibility(View.GONE);

					if (msgDetail.messageType == DBMsgDetails.MESSAGETYPE_AUTO) {
						// 车源卡片: 打开该车源
						textViewContent.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View arg0) {
								// msgDetail.data holds JSON whose autoKey and companyKey are
								// passed on to the car detail screen.
								JSONObject auto = JSON.parseObject(msgDetail.data);
								Intent intent = new Intent(ChatActivity.this, CarInfoDetailActivity.class);
								intent.putExtra(CarInfoDetailActivity.Key_JsonKey, auto.getString("autoKey"));
								intent.putExtra(CarInfoDetailActivity.key_CompanyKey, auto.getString("companyKey"));
								intent.putExtra("isFromChat", true);
								startActivity(intent);
							}
						});
					}
					if (msgDetail.messageType == 13) {
						textViewContent.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View arg0) {
										Intent intent = new Intent(ChatActivity.this,CompanyPersonsActivity.class);
										intent.putExtra("Key_CompanyEO", SelfPersonInfo.PersonUserEO().getCompanyeo());
										startActivity(intent);
									}
								});
					}
				}
			} catch (Exception e) {
				// Any exception while binding is only logged, and convertView is returned in
				// whatever state it reached.
				Log.e("Msg Erro", e.toString());
			}

			return convertView;
		}
	};

	private void updateUi() {
		mVUMeter.invalidate();
	}

	@Override
	public void onStateChanged(int state) {
		// States 1 and 2 hold the wake lock; any other state releases it if held.
		if (state == 1) {
			mWakeLock.acquire();
		} else if (state == 2) {
			mWakeLock.acquire();
		} else {
			if (mWakeLock.isHeld()) {
				mWakeLock.release();
			}
		}
		// The level meter is redrawn on every state change.
		updateUi();

		// State 0 ends playback: clears the playing flag and restores the current row's static
		// icon.
		if (state == 0) {
			try {
				if (isRecorderState == 2) // 停止播放
				{
					isRecorderState = 0;
				}

				if (curPlayMessage != null) {
					AnimationDrawable anmiDraw = (AnimationDrawable) curPlayMessage.playImageView
							.getDrawable();
					anmiDraw.stop();

					curPlayMessage.playImageView
							.setImageDrawable(curPlayMessage.drawNormal);

					// Cleared so rows bound later show the static icon.
					curPlayMessage = null;
				}
			} catch (Exception ex) {
				ex.toString();
			}
		}
	}

	@Override
	public void onError(int error) {
	}

	/**
	 * Reads the whole recorded file into memory, 100 bytes per read. Returns null when there is no
	 * sample file or it cannot be opened.
	 */
	private byte[] getByteFromRecorder() throws IOException {
		try {
			InputStream inStream = mRecorder.sampleFile() != null ? new FileInputStream(mRecorder.sampleFile()): null;
			if (inStream != null) {
				ByteArrayOutputStream swapStream = new ByteArrayOutputStream();
				byte[] buff = new byte[100]; // buff用于存放循环读取的临时数据
				int rc = 0;
				// Example: a 250-byte file is read as 100, 100 and 50 bytes; read returns -1 at
				// the end, which ends the loop.
				while ((rc = inStream.read(buff, 0, 100)) > 0) {
					swapStream.write(buff, 0, rc);
				}
				byte[] fileBytes = swapStream.toByteArray(); // fileBytes为转换之后的结果
				if (inStream != null) {
					inStream.close();
				}
				swapStream.close();

				return fileBytes;
			}
		} catch (FileNotFoundException e) {
			return null;
		}

		return null;
	}

	/**
	 * Same as getByteFromRecorder for the camera's image file. Any exception gives null.
	 */
	private byte[] getByteFromBitmap() {
		try {
			InputStream inStream = null;
			if (cameraManager.getImageFilePath() != null) {
				// The File is built from the path part of the camera's image Uri.
				File file = new File(cameraManager.getImageFilePath().getPath());
				inStream = new FileInputStream(file);
			}

			if (inStream != null) {
				ByteArrayOutputStream swapStream = new ByteArrayOutputStream();
				byte[] buff = new byte[100]; // buff用于存放循环读取的临时数据
				int rc = 0;
				while ((rc = inStream.read(buff, 0, 100)) > 0) {
					swapStream.write(buff, 0, rc);
				}
				byte[] fileBytes = swapStream.toByteArray(); // fileBytes为转换之后的结果
				if (inStream != null) {
					inStream.close();
				}
				swapStream.close();

				return fileBytes;
			}
		} catch (Exception e) {

			return null;
		}

		return null;
	}

	/**
	 * Returns an open stream or null; the caller closes it.
	 */
	private InputStream getStreamFromRecorder() throws IOException {
		InputStream inStream = null;
		try {
			// A missing file gives null instead of the exception.
			inStream = mRecorder.sampleFile() != null ? new FileInputStream(mRecorder.sampleFile()): null;
		} catch (FileNotFoundException e) {
			inStream = null;
		}

		return inStream;
	}
}
