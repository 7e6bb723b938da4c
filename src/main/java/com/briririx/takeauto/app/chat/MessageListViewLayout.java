/*
 * A self-inflating row for a DBMsgList that shows the partner's name, company, avatar thumbnail, a
 * friendly time, a message preview and an unread badge. It also defines the message type codes
 * that MessageListActivity's adapter switches on. setData can be called again on the same view to
 * refill it.
 */
package com.briririx.takeauto.app.chat;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.fendatra.midlibrary.CommonBase;

import com.briririx.takeauto.R;
import com.briririx.takeauto.database.DBMsgList;
import com.briririx.takeauto.tools.ImageTools;
import com.nostra13.universalimageloader.core.ImageLoader;

public class MessageListViewLayout extends LinearLayout {
	/**
	 * Type codes compared with msgDetails.messageType: 1 is text, 2 is voice, 3 is image;
	 * getContent below matches on these same literal values.
	 */
	public static final int MsgType_Text = 1;
	public static final int MsgType_Voice = 2;
	public static final int MsgType_Image = 3;

	private Context context;
	private ImageView imageViewlogo;
	private TextView textViewName;
	private TextView textViewCompany;
	private TextView textViewTime;
	private TextView textViewContent;
	private TextView textViewCount;

	public MessageListViewLayout(Context context) {
		super(context);
		this.context = context;
		inflate(context, R.layout.cell_xiaoxi_listview, this);

		this.imageViewlogo = (ImageView) findViewById(R.id.imageLogoView);
		this.textViewName = (TextView) findViewById(R.id.textViewName);
		this.textViewCompany = (TextView) findViewById(R.id.textViewCompany);
		this.textViewTime = (TextView) findViewById(R.id.textViewTime);
		this.textViewContent = (TextView) findViewById(R.id.textViewContent);
		this.textViewCount = (TextView) findViewById(R.id.textViewCount);
	}

	public void setData(DBMsgList eo) {
		// A row without targetData is left unchanged, including its time, preview and badge.
		if (eo == null || eo.targetData == null)
			return;

		textViewName.setText(eo.targetData.cnName);
		textViewCompany.setText(eo.targetData.companyShow);
		textViewTime.setText(CommonBase
				.getFriendlyDateString(eo.msgDetails.createTime));

		ImageLoader.getInstance().displayImage(
				ImageTools.getThumbnailUrl(eo.targetData.imgUrl),
				imageViewlogo,
				ImageTools.getDefaultImageOptions(R.drawable.defaultpersonlogo));

		// Unknown message types give null, which is shown as empty text so a refilled view drops
		// its old preview.
		String content = getContent(eo);
		if (content != null) {
			textViewContent.setText(content);
		} else {
			textViewContent.setText("");
		}

		// Counts above 99 show the xiaoxi_messagecount_99 string instead of the number, for
		// example 120; zero hides the badge with GONE.
		if (eo.unReadCount > 0) {
			if (eo.unReadCount > 99) {
				textViewCount.setText(R.string.xiaoxi_messagecount_99);
			} else {
				textViewCount.setText(String.valueOf(eo.unReadCount));
			}
			textViewCount.setVisibility(View.VISIBLE);
		} else {
			textViewCount.setVisibility(View.GONE);
		}
	}

	private String getContent(DBMsgList eo) {
		String re = null;
		if (eo.msgDetails == null) {
			return null;
		}
		// Unlike the activity's adapter, type 0 has no case here and gives null.
		switch (eo.msgDetails.messageType) {
		case 1:
			re = eo.msgDetails.content;
			break;
		case 3: {
			re = context.getString(R.string.xiaoxi_messagedef_image);
		}
			break;
		case 2: {
			re = context.getString(R.string.xiaoxi_messagedef_voice);
		}
			break;
		}
		return re;
	}
}
