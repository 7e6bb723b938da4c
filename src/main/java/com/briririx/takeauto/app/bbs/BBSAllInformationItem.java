/*
 * Shows one forum post as a list row. The constructor inflates the row layout into this
 * LinearLayout and keeps its child views. setData copies a BeanBBSAll's title, content, author
 * name, formatted operation time and comment count into those views, and shows an image marker
 * only when the post reports images.
 */
package com.briririx.takeauto.app.bbs;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.fendatra.midlibrary.CommonBase;

import com.briririx.takeauto.R;
import com.briririx.takeauto.bean.BeanBBSAll;

public class BBSAllInformationItem extends LinearLayout{

	TextView bbs_title;//title
	ImageView bbs_image_tag;
	TextView bbs_content;//content
	TextView bbs_third_row_name;//name
	TextView bbs_third_row_date;//date
	TextView bbs_third_comment_number;// comment number
	
	
	public BBSAllInformationItem(Context context) {
		super(context);
		inflate(context, R.layout.layout_forum_item, this);
		bbs_title = (TextView)findViewById(R.id.bbs_title);
		bbs_image_tag = (ImageView)findViewById(R.id.bbs_image_tag);
		bbs_content = (TextView)findViewById(R.id.bbs_content);
		bbs_third_row_name = (TextView)findViewById(R.id.bbs_third_row_name);
		bbs_third_row_date = (TextView)findViewById(R.id.bbs_third_row_date);
		bbs_third_comment_number = (TextView)findViewById(R.id.bbs_third_comment_number);
	}
	
	/**
	 * Every field is written on each call, empty text included, so when the row is reused for
	 * another post none of the earlier post's values remain.
	 */
	public void setData(BeanBBSAll beanItem){
		if (!TextUtils.isEmpty(beanItem.getTitle())) {
			bbs_title.setText(beanItem.getTitle());
			} else {
				bbs_title.setText("");
			}
		// A count of zero hides the marker with GONE so it takes no space; any other count,
		// negative included, shows it.
		if (beanItem.getImgCount() != 0 ) {
			bbs_image_tag.setVisibility(View.VISIBLE);
		}else{
			bbs_image_tag.setVisibility(View.GONE);
		}
		if (!TextUtils.isEmpty(beanItem.getContent())) {
			bbs_content.setText(beanItem.getContent());
			} else {
				bbs_content.setText("");
			}
		if (!TextUtils.isEmpty(beanItem.getUserName())) {
			bbs_third_row_name.setText(beanItem.getUserName().toString());
			} else {
				bbs_third_row_name.setText("");
			}
		if (!TextUtils.isEmpty(CommonBase.getFriendlyDateString(beanItem.getOperTime()))) {
			bbs_third_row_date.setText(CommonBase.getFriendlyDateString(beanItem.getOperTime()));
			} else {
				bbs_third_row_date.setText("");
			}
		if (!TextUtils.isEmpty(String.valueOf(beanItem.getCommentNum()))) {
			bbs_third_comment_number.setText(String.valueOf(beanItem.getCommentNum()));
			} else {
				bbs_third_comment_number.setText("");
			}
	}
	
}
