/*
 * Shows a friend list fetched from the server in a pull-to-refresh list, and lets the user open a
 * chat or delete a friend. onResume starts an automatic pull refresh and the inherited refresh
 * path calls searchHttpData. The finish callback of the details request moves to the UI thread to
 * run refreshHttpData, which swaps dataList and redraws the list. A tap passes the friend's key,
 * name, image URL and company text to ChatActivity. A long press offers a delete that posts
 * through a second request object, detailsCmd, and on success runs the search again so the list
 * reloads.
 */
package com.briririx.takeauto.app.chat;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;

import cn.fendatra.midlibrary.http.HttpJsonDomain;
import cn.fendatra.midlibrary.http.HttpJsonDomainListener;
import cn.fendatra.midlibrary.widget.listview.PinnedSectionListView;
import cn.fendatra.midlibrary.widget.listview.PinnedSectionListView.PinnedSectionListAdapter;

import com.briririx.takeauto.R;
import com.briririx.takeauto.app.main.BaseFormActivity;
import com.briririx.takeauto.bean.BeanUserEO;
import com.briririx.takeauto.bean.SearchBean;
import com.briririx.takeauto.dialog.widget.ListDialog;
import com.briririx.takeauto.tools.DialogTools;
import com.briririx.takeauto.tools.SelfPersonInfo;
import com.briririx.takeauto.tools.URLManager;
import com.briririx.takeauto.tools.Util;
import com.loopj.android.http.RequestParams;

import java.util.List;

public class FriendListActivity extends BaseFormActivity {
	/**
	 * Shared request for the friend list; its listener is built once in onCreate, so each
	 * searchHttpData call reuses it and every finish goes to refreshHttpData.
	 */
	private HttpJsonDomain details = null;
	/**
	 * Request used for deleting a friend; a new instance is assigned for each delete, and its
	 * callback checks the status through this field.
	 */
	private HttpJsonDomain detailsCmd = null;

	/**
	 * Null until the first accepted response; the adapter treats null as an empty list.
	 */
	private List<BeanUserEO> dataList;
	private Context context;
	private LayoutInflater mInflater;

	private PinnedSectionListView listView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_pulllistviewactivity);
		Util.MyLog("Activity_Name",
				"-----------------FriendListActivity----------------", true);

		setInitPullHeaderView();

		mInflater = LayoutInflater.from(this);
		// Rows are built in getView with this application context, not with the activity.
		this.context = this.getApplicationContext();

		setFormTitle(R.string.friend_messagelist_formtitle);
		setRightButtonVisible(View.INVISIBLE);
		setLeftButtonOnDefaultClickListen();

		listView = (PinnedSectionListView) findViewById(R.id.listView);

		listView.setCacheColorHint(0);
		listView.setCacheColorHint(0);
		listView.setDivider(new ColorDrawable(getResources().getColor(
				R.color.listviewdividercolor)));
		listView.setDividerHeight(1);
		listView.setSelector(R.drawable.selector_listview_style);

		listView.setAdapter(listAdpter);
		listView.setOnItemClickListener(listViewItemClick);
		listView.setOnItemLongClickListener(listViewItemLongClick);

		// Wires the list into the inherited pull frame that onResume later triggers.
		setInitPullOfListView(listView);

		details = new HttpJsonDomain(this, new HttpJsonDomainListener() {
			@Override
			public void onProgress(long bytesWritten, long totalSize) {
			}

			@Override
			public void onFinish(boolean success, HttpJsonDomain domain) {
				// The callback may arrive off the main thread, so the list update is posted to the
				// UI thread; it runs even when success is false, and refreshHttpData's status
				// check decides what happens.
				Runnable runnable = new Runnable() {
					@Override
					public void run() {
						refreshHttpData();
					}
				};
				runOnUiThread(runnable);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Avoids starting a second automatic refresh while one is already running; posting defers
		// autoRefresh to the view's message queue instead of calling it inside onResume.
		if (!pullFrame.isAutoRefresh()) {
			pullFrame.post(new Runnable() {
				public void run() {
					pullFrame.autoRefresh();
				}
			});
		}
	}

	@Override
	protected void searchHttpData(boolean isFirst) {
		// Sends a search with a single expression whose key and value are both empty; isFirst is
		// not used here.
		SearchBean searchBean = new SearchBean();
		searchBean.addExp("", "");
		details.postData(URLManager.getURL(URLManager.URL_Friend_Select),
				searchBean);
	}

	@Override
	protected void refreshHttpData() {
		// The base call runs first; dataList and the list only change when checkHttpResponseStatus
		// accepts the response, so a rejected refresh keeps the previous rows.
		super.refreshHttpData();
		if (checkHttpResponseStatus(details)) {
			dataList = details.getBeanList(BeanUserEO.class);
			listAdpter.notifyDataSetChanged();
		}
	}

	private PinnedSectionListAdapter listAdpter = new PinnedSectionListAdapter() {
		@Override
		public int getCount() {
			return dataList == null ? 0 : dataList.size();
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public Object getItem(int index) {
			return dataList == null ? null : dataList.get(index);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Rows are FriendListViewLayout instances, so a recycled view is cast back and
				// refilled with the friend at this position.
				convertView = new FriendListViewLayout(context);
			}
			FriendListViewLayout fl = (FriendListViewLayout) convertView;
			fl.setData(dataList.get(position));
			return convertView;
		}
	};

	private OnItemClickListener listViewItemClick = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// Position indexes dataList directly, so a tap only works once the list has been
			// filled.
			BeanUserEO user = dataList.get(position);
			Intent intent = new Intent(getApplicationContext(),
					ChatActivity.class);
			// These four extra keys are what ChatActivity is opened with; MessageListActivity
			// sends the same keys from its stored rows.
			intent.putExtra("sendAccount", user.getKey());
			intent.putExtra("sendName", user.getCnName());
			intent.putExtra("sendHeaderImg", user.getImgUrl());
			intent.putExtra("sendCompanyShow", user.getCompanyShow());
			startActivity(intent);
		}
	};

	private OnItemLongClickListener listViewItemLongClick = new OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				final int position, long id) {
			final ListDialog builder = DialogTools.listDialog(
					FriendListActivity.this, R.string.choose_to_perform_operation);
			builder.addItem(R.string.friend_oper_delete,
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The friend is read when the delete item is clicked, using the
							// position captured when the long press happened.
							BeanUserEO user = dataList.get(position);
							// The progress tip shown here is hidden in the finish callback
							// whatever the outcome.
							ProgressShow(R.string.baseform_progress_waittip);
							detailsCmd = new HttpJsonDomain(
									FriendListActivity.this,
									new HttpJsonDomainListener() {
										@Override
										public void onProgress(
												long bytesWritten, long totalSize) {
										}

										@Override
										public void onFinish(boolean success,
												HttpJsonDomain domain) {
											Runnable runnable = new Runnable() {
												@Override
												public void run() {
													ProgressHide();
													if (checkHttpResponseStatus(detailsCmd)) {
														// On success the list is fetched again through
														// details, so the deleted friend drops out when that
														// response arrives; a confirmation alert is then
														// shown.
														searchHttpData(false);
														DialogTools
																.alertDialog(
																		FriendListActivity.this,
																		R.string.dialog_message_attentiondelete_success);
													}
												}
											};
											runOnUiThread(runnable);
										}
									});
							RequestParams params = URLManager.getDefaultParams();
							// The body is sent as JSON that holds the current user's key and the
							// friend's key, on top of the default parameters.
							params.setUseJsonStreamer(true);
							params.put("userKey",
									SelfPersonInfo.PersonUserEO().getKey());
							params.put("targetKey", user.getKey());
							detailsCmd.postData(URLManager
									.getURL(URLManager.URL_Friend_Delete), params);
						}
					});
			builder.show();
			// Returning true consumes the long press so no click follows it.
			return true;
		}
	};
}
