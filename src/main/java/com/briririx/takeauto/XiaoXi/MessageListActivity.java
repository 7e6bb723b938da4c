/*
 * Shows the signed-in user's message conversations, one row per contact, loaded from the local
 * database by the user's key. msgList is the adapter's only data source. Every path that changes
 * it (onResume, the refreshMsgBroadcast hook and the delete action) reloads it from DBManager and
 * then calls listAdpter.notifyDataSetChanged. Tapping a row opens the private chat with that
 * contact, and a long press offers to delete the stored history with them. The receiver registered
 * in onCreate is unregistered in onDestroy, so the two calls pair over the activity's life.
 */
package com.briririx.takeauto.XiaoXi;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fendatra.midlibrary.CommonBase;
import cn.fendatra.midlibrary.widget.customdialog.CustomButtonListDialog;
import cn.fendatra.midlibrary.widget.imageview.ImageLogoView;
import cn.fendatra.midlibrary.widget.imageview.RoundedImageView;
import cn.fendatra.midlibrary.widget.listview.PinnedSectionListView;

import com.briririx.takeauto.Common.BaseFormActivity;
import com.briririx.takeauto.Common.SelfPersonInfo;
import com.briririx.takeauto.R;
import com.briririx.takeauto.database.DBManager;
import com.briririx.takeauto.database.model.DBMsgList;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class MessageListActivity extends BaseFormActivity {

    private PinnedSectionListView listView;
    /**
     * Replaced as a whole on each reload rather than edited in place; rows are looked up by list
     * position, so it must match what the adapter last reported.
     */
    private List<DBMsgList> msgList;
    /**
     * Application context, used in getView for dp-to-pixel conversion.
     */
    private Context context;
    private LayoutInflater mInflater;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.layout_pulllistviewactivity);
        mInflater = LayoutInflater.from(getApplicationContext());
        context = getApplicationContext();
        this.setInitPullHeaderView();
        this.setFormTitle(R.string.xiaoxi_messagelist_formtitle);
        this.setRightButtonVisible(View.INVISIBLE);
        this.setLeftButtonOnDefaultClickListen();

        // Loaded before setAdapter because the adapter's getCount reads msgList.size(), and
        // msgList would otherwise still be null.
        msgList = DBManager.getMsgList(SelfPersonInfo.PersonUserEO().getKey());
        listView = (PinnedSectionListView)this.findViewById(R.id.listView);
        listView.setCacheColorHint(0);
        listView.setBackgroundColor(this.getResources().getColor(R.color.white));
        listView.setCacheColorHint(0);
        listView.setDivider(new ColorDrawable(this.getResources().getColor(R.color.listviewdividercolor)));
        listView.setDividerHeight(1);
        listView.setSelector(R.drawable.selector_listview_style);
        listView.setAdapter(listAdpter);
        listView.setOnItemClickListener(listViewItemClick);
        listView.setOnItemLongClickListener(listViewItemLongClick);

        //注册消息广播接收器
        IntentFilter intentFilter = new IntentFilter();
        // The action string must equal the one the broadcast sender uses; mBroadcastReceiver is
        // not declared in this class, so it comes from BaseFormActivity.
        intentFilter.addAction("TakeAuto_MsgBroadcast");
        registerReceiver(mBroadcastReceiver, intentFilter);
	}

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onResume()
    {
        // Reloads every time the screen comes back, so deletions or new messages from the chat
        // screen show up without waiting for a broadcast.
        super.onResume();
        synchronized(msgList){
            msgList = DBManager.getMsgList(SelfPersonInfo.PersonUserEO().getKey());
        }
        listAdpter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy()
    {
        try
        {
            // Wrapped because unregisterReceiver throws IllegalArgumentException for a receiver
            // that is not registered; super.onDestroy still runs afterwards.
            unregisterReceiver(mBroadcastReceiver);
        }catch (Exception ex){
            ex.printStackTrace();
        }
        super.onDestroy();
    }

    //收到消息广播后重新加载列表
    @Override
    protected void refreshMsgBroadcast()
    {
        synchronized(msgList){
            msgList = DBManager.getMsgList(SelfPersonInfo.PersonUserEO().getKey());
        }
        listAdpter.notifyDataSetChanged();
    }


    /**
     * Same reload-then-notify sequence as onResume and refreshMsgBroadcast, so the adapter never
     * reports a count from a list it has not been told about.
     */
    private void notifyDataSetChanged()
    {
        synchronized(msgList){
            msgList = DBManager.getMsgList(SelfPersonInfo.PersonUserEO().getKey());
        }
        listAdpter.notifyDataSetChanged();
    }



    private AdapterView.OnItemClickListener listViewItemClick = new AdapterView.OnItemClickListener()
    {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View itemView, int position, long id)
        {
            try
            {
                // The three extras identify the contact to the chat screen by account key, display
                // name and avatar URL; any exception here, such as an out-of-range position, is
                // printed and the tap is ignored.
                DBMsgList curMsgRow = msgList.get(position);
                Intent intent = new Intent(MessageListActivity.this.getApplicationContext(), MyPrivateMessageChatActivity.class);
                intent.putExtra("sendAccount", curMsgRow.targetData.key);
                intent.putExtra("sendName", curMsgRow.targetData.cnName);
                intent.putExtra("sendHeaderImg", curMsgRow.targetData.imgUrl);
                MessageListActivity.this.startActivity(intent);

            }catch (Exception e){
                e.printStackTrace();
            }
        }
    };

    private AdapterView.OnItemLongClickListener listViewItemLongClick = new AdapterView.OnItemLongClickListener()
    {
        @Override
        public boolean onItemLongClick(AdapterView<?> adapterView, View itemView, int position, long id)
        {
            // Declared final so that the delete callback, which runs later from the dialog, still
            // refers to the row that was long-pressed even after msgList has been replaced.
            final DBMsgList msgRow = msgList.get(position);
            CustomButtonListDialog.Builder customBuilder = new CustomButtonListDialog.Builder(MessageListActivity.this);
            customBuilder.setTitle(R.string.choose_to_perform_operation);
            customBuilder.addButtonList(R.string.delete_this_message_record, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Deletes the stored messages for this user and contact pair through
                    // DBManager, then reloads msgList and refreshes the list so the row
                    // disappears.
                    DBManager.deleteMsgDetails(SelfPersonInfo.PersonUserEO().getKey(),msgRow.targetData.key);
                    msgList = DBManager.getMsgList(SelfPersonInfo.PersonUserEO().getKey());
                    listAdpter.notifyDataSetChanged();
                }
            });
            customBuilder.setPositiveButton(R.string.dialog_button_cancel,null);
            customBuilder.create().show();
            // Returning true consumes the long press, so the item click listener does not also
            // open the chat.
            return true;
        }
    };

    /**
     * A single view type, 0, covers every row; getView reads rows straight from msgList by
     * position rather than through getItem or getItemId.
     */
    private PinnedSectionListView.PinnedSectionListAdapter listAdpter = new PinnedSectionListView.PinnedSectionListAdapter()
    {
        @Override
        public int getViewTypeCount()
        {
            return 1;
        }

        @Override
        public int getItemViewType(int position)
        {
            return 0;
        }

        @Override
        public int getCount()
        {
            return msgList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position)
        {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            View theConvertView = convertView;

            // Recycled rows keep whatever the previous row set, so the code below sets each view
            // it touches in every branch, such as the visibility of both the type icon and the
            // content text.
            if (theConvertView == null)
            {
                theConvertView = mInflater.inflate(R.layout.layout_cell_messagelist, null);
            }

            try
            {
                DBMsgList msgRow = msgList.get(position);
                int nHeaderLogoSize = CommonBase.dipToPx(context, 72);

                ImageLogoView imageLogo = (ImageLogoView)theConvertView.findViewById(R.id.imageLogoView);
                imageLogo.getImageLogoObject().setRoundedType(RoundedImageView.RoundedImageType.Oval);
                imageLogo.getImageLogoObject().setRoundedWidth(CommonBase.dipToPx(context, 2));
                imageLogo.getImageLogoObject().setRoundedColor(MessageListActivity.this.getResources().getColor(R.color.gray03));
                // The avatar is drawn as an oval with a 2 dp gray03 ring and loaded asynchronously
                // by Universal Image Loader, using options built from defaultimglogo and a 5 dp
                // value.
                ImageLoader.getInstance().displayImage(msgRow.targetData.imgUrl, imageLogo.getImageLogoObject(), MessageListActivity.this.getDefaultImageOptions(R.drawable.defaultimglogo, CommonBase.dipToPx(MessageListActivity.this, 5)));
                imageLogo.getImageCreditObject().setVisibility(View.INVISIBLE);
                // Unread badge: 0 hides it, 1 to 99 show the count, and anything above 99 is
                // capped; for example 150 shows "99+" and 7 shows "7".
                if(msgRow.unReadCount==0) {
                    imageLogo.setTipVisible(View.INVISIBLE);
                }
                else {
                    if(msgRow.unReadCount>99) {
                        imageLogo.setTipText(99 + "+");
                    }
                    else {
                        imageLogo.setTipText(String.valueOf(msgRow.unReadCount));
                    }
                    imageLogo.setTipVisible(View.VISIBLE);
                }

                TextView textViewNick = (TextView)theConvertView.findViewById(R.id.textViewNick);
                textViewNick.setText(msgRow.targetData.cnName);

                ImageView imageSex = (ImageView)theConvertView.findViewById(R.id.imageViewSex);
                // Only sex 0 gets the boy icon; any other value shows the girl icon.
                if(msgRow.targetData.sex==0)
                {
                    imageSex.setImageResource(R.drawable.sex_boy);
                }
                else
                {
                    imageSex.setImageResource(R.drawable.sex_girl);
                }

                TextView textViewTime = (TextView)theConvertView.findViewById(R.id.textViewTime);
                textViewTime.setText(CommonBase.getFriendlyDateString(msgRow.msgDetails.createTime));

                ImageView imageType = (ImageView)theConvertView.findViewById(R.id.imageViewType);
                TextView textViewContent = (TextView)theConvertView.findViewById(R.id.textViewContent);
                // Type 1 shows the text icon and the content, types 2 and 3 show only a sound or
                // image icon with the content hidden, and any other value falls back to the text
                // layout.
                if(msgRow.msgDetails.messageType==1){
                    imageType.setVisibility(View.VISIBLE);
                    textViewContent.setVisibility(View.VISIBLE);
                    imageType.setImageDrawable(MessageListActivity.this.getResources().getDrawable(R.drawable.msgtype_text));
                    textViewContent.setText(msgRow.msgDetails.content);
                }
                else if(msgRow.msgDetails.messageType==2)
                {
                    imageType.setVisibility(View.VISIBLE);
                    textViewContent.setVisibility(View.GONE);
                    imageType.setImageDrawable(MessageListActivity.this.getResources().getDrawable(R.drawable.msgtype_sound));
                }
                else if(msgRow.msgDetails.messageType==3)
                {
                    imageType.setVisibility(View.VISIBLE);
                    textViewContent.setVisibility(View.GONE);
                    imageType.setImageDrawable(MessageListActivity.this.getResources().getDrawable(R.drawable.msgtype_image));
                }
                else{
                    imageType.setVisibility(View.VISIBLE);
                    textViewContent.setVisibility(View.VISIBLE);
                    imageType.setImageDrawable(MessageListActivity.this.getResources().getDrawable(R.drawable.msgtype_text));
                    textViewContent.setText(msgRow.msgDetails.content);
                }

            }catch (Exception ex){

            }

            return theConvertView;
        }
    };



}
