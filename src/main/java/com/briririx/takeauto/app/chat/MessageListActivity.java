/*
 * Lists message rows read from the local database for the current user's key, each showing a
 * partner's name, company, avatar, time, last content and unread count. msgList is reloaded from
 * DBManager in onCreate, in onResume, in refreshMsgBroadcast and after a delete, and each reload
 * is followed by notifyDataSetChanged. A receiver for the TakeAuto_MsgBroadcast action is
 * registered in onCreate and unregistered in onDestroy. Tapping a row opens ChatActivity with the
 * partner's details, and a long press offers deleting that partner's message records.
 */
package com.briririx.takeauto.app.chat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fendatra.midlibrary.CommonBase;
import cn.fendatra.midlibrary.widget.listview.PinnedSectionListView;
import cn.fendatra.midlibrary.widget.listview.PinnedSectionListView.PinnedSectionListAdapter;

import com.briririx.takeauto.R;
import com.briririx.takeauto.app.main.BaseFormActivity;
import com.briririx.takeauto.database.DBManager;
import com.briririx.takeauto.database.DBMsgList;
import com.briririx.takeauto.dialog.widget.ListDialog;
import com.briririx.takeauto.tools.DialogTools;
import com.briririx.takeauto.tools.ImageTools;
import com.briririx.takeauto.tools.SelfPersonInfo;
import com.briririx.takeauto.tools.Util;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class MessageListActivity extends BaseFormActivity {

	private Context context;
	private LayoutInflater inflater;

	private PinnedSectionListView listView;

	/**
	 * Must be non-null before the adapter is attached, because getCount calls size() without a
	 * null check.
	 */
	private List<DBMsgList> msgList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_listviewactivity);
		Util.MyLog("Activity_Name",
				"-----------------MessageListActivity----------------", true);

		context = getApplicationContext();
		inflater = LayoutInflater.from(context);

		setFormTitle(R.string.xiaoxi_messagelist_formtitle);
		setRightButtonVisible(View.INVISIBLE);
		setLeftButtonOnDefaultClickListen();

		// Loaded before setAdapter for the same reason: the adapter dereferences msgList as soon
		// as the list asks for a count.
		msgList = DBManager.getMsgList(SelfPersonInfo.PersonUserEO().getKey());

		listView = (PinnedSectionListView) findViewById(R.id.listView);

		listView.setCacheColorHint(0);
		listView.setDivider(new ColorDrawable(getResources().getColor(
				R.color.listviewdividercolor)));
		listView.setDividerHeight(1);
		listView.setSelector(R.drawable.selector_listview_style);

		listView.setAdapter(listAdpter);
		listView.setOnItemClickListener(listViewItemClick);
		listView.setOnItemLongClickListener(listViewItemLongClick);

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("TakeAuto_MsgBroadcast");
		// Registered here and unregistered only in onDestroy, so the receiver stays registered
		// while the activity is paused or in the background.
		registerReceiver(mBroadcastReceiver, intentFilter);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Reloads on every return to the screen so the rows reflect messages stored while the
		// screen was hidden.
		synchronized (msgList) {
			msgList = DBManager.getMsgList(SelfPersonInfo.PersonUserEO().getKey());
		}

		listAdpter.notifyDataSetChanged();
	}

	@Override
	protected void onDestroy() {
		// unregisterReceiver throws if the receiver is not registered; catching it lets
		// super.onDestroy still run.
		try {
			unregisterReceiver(mBroadcastReceiver);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		super.onDestroy();
	}

	@Override
	protected void refreshMsgBroadcast() {
		synchronized (msgList) {
			msgList = DBManager.getMsgList(SelfPersonInfo.PersonUserEO().getKey());
		}

		listAdpter.notifyDataSetChanged();
	}

	private OnItemClickListener listViewItemClick = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> adapterView, View itemView,
				int position, long id) {
			// Any exception, such as a row without targetData, is printed instead of crashing, and
			// no chat opens.
			try {
				DBMsgList curMsgRow = msgList.get(position);
				Intent intent = new Intent(getApplicationContext(),
						ChatActivity.class);
				intent.putExtra("sendAccount", curMsgRow.targetData.key);
				intent.putExtra("sendName", curMsgRow.targetData.cnName);
				intent.putExtra("sendHeaderImg", curMsgRow.targetData.imgUrl);
				intent.putExtra("sendCompanyShow",
						curMsgRow.targetData.companyShow);
				startActivity(intent);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	};

	private OnItemLongClickListener listViewItemLongClick = new OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(AdapterView<?> adapterView,
				View itemView, int position, long id) {
			// The row is captured at long-press time, so the delete acts on that partner even if
			// msgList is reloaded before the item is clicked.
			final DBMsgList msgRow = msgList.get(position);
			final ListDialog builder = DialogTools.listDialog(
					MessageListActivity.this, R.string.choose_to_perform_operation);
			builder.addItem(R.string.delete_this_message_record,
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Deletes the stored messages between the current user and this
							// partner's key, then reads the list again so the row disappears.
							DBManager.deleteMsgDetails(SelfPersonInfo
									.PersonUserEO().getKey(),
									msgRow.targetData.key);
							msgList = DBManager.getMsgList(SelfPersonInfo
									.PersonUserEO().getKey());
							listAdpter.notifyDataSetChanged();
						}
					});
			builder.show();
			return true;
		}
	};

	/**
	 * Holds a cell's child views so getView finds them through the tag instead of calling
	 * findViewById for every row.
	 */
	class ViewHolder {
		private ImageView imageViewlogo;
		private TextView textViewName;
		private TextView textViewCompany;
		private TextView textViewTime;
		private TextView textViewContent;
		private TextView textViewCount;
	}

	private PinnedSectionListAdapter listAdpter = new PinnedSectionListAdapter() {
		@Override
		public int getViewTypeCount() {
			// With a single view type, any recycled cell can be reused at any position.
			return 1;
		}

		@Override
		public int getItemViewType(int position) {
			return 0;
		}

		@Override
		public int getCount() {
			return msgList.size();
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// New cells come from createCellView, which attaches the ViewHolder as the tag
				// that the cast below relies on.
				convertView = createCellView();
			}

			ViewHolder vh = (ViewHolder) convertView.getTag();
			DBMsgList eo = msgList.get(position);

			setData(vh, eo);

			return convertView;
		}

		private void setData(ViewHolder holder, DBMsgList eo) {
			if (holder == null || eo == null)
				return;

			// Name, company and avatar are only refreshed when targetData exists; otherwise a
			// recycled cell keeps the previous row's values.
			if (eo.targetData != null) {
				holder.textViewName.setText(eo.targetData.cnName);
				holder.textViewCompany.setText(eo.targetData.companyShow);

				ImageLoader.getInstance().displayImage(
						ImageTools.getThumbnailUrl(eo.targetData.imgUrl),
						holder.imageViewlogo,
						ImageTools.getDefaultImageOptions(
								R.drawable.defaultpersonlogo));
			}

			holder.textViewTime.setText(CommonBase
					.getFriendlyDateString(eo.msgDetails.createTime));

			String content = getContent(eo);
			if (content != null) {
				holder.textViewContent.setText(content);
			} else {
				holder.textViewContent.setText("");
			}

			// Unread badge: a count of 150 shows the xiaoxi_messagecount_99 string, 7 shows "7",
			// and 0 or less hides the badge with GONE so it takes no space.
			if (eo.unReadCount > 0) {
				if (eo.unReadCount > 99) {
					holder.textViewCount.setText(R.string.xiaoxi_messagecount_99);
				} else {
					holder.textViewCount.setText(String.valueOf(eo.unReadCount));
				}
				holder.textViewCount.setVisibility(View.VISIBLE);
			} else {
				holder.textViewCount.setVisibility(View.GONE);
			}
		}

		private String getContent(DBMsgList eo) {
			String re = null;
			if (eo.msgDetails == null) {
				return null;
			}
			// Type 0 is treated as text, the same as MsgType_Text; image and voice show fixed
			// placeholder strings, and any other type gives null, which setData shows as empty
			// text.
			switch (eo.msgDetails.messageType) {
			case 0:
			case MessageListViewLayout.MsgType_Text:
				re = eo.msgDetails.content;
				break;
			case MessageListViewLayout.MsgType_Image: {
				re = context.getString(R.string.xiaoxi_messagedef_image);
			}
				break;
			case MessageListViewLayout.MsgType_Voice: {
				re = context.getString(R.string.xiaoxi_messagedef_voice);
			}
				break;
			}
			return re;
		}

		private View createCellView() {
			// Inflated without a parent; the ViewHolder is built only once for each new cell and
			// then travels with it as the tag.
			View re = inflater.inflate(R.layout.cell_xiaoxi_listview, null);
			ViewHolder holder = new ViewHolder();
			holder.imageViewlogo = (ImageView) re
					.findViewById(R.id.imageLogoView);
			holder.textViewName = (TextView) re.findViewById(R.id.textViewName);
			holder.textViewCompany = (TextView) re
					.findViewById(R.id.textViewCompany);
			holder.textViewTime = (TextView) re.findViewById(R.id.textViewTime);
			holder.textViewContent = (TextView) re
					.findViewById(R.id.textViewContent);
			holder.textViewCount = (TextView) re
					.findViewById(R.id.textViewCount);
			re.setTag(holder);
			return re;
		}
	};
}
