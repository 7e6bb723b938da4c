/*
 * A list-row view that inflates its own layout and fills it from a BeanFriendCircleActivity
 * through setData: user name, content, avatar thumbnail and a friendly time string. Its popup
 * button flips the isOP flag and shows or hides the Zan and PinLun text views to match. setData
 * does not reset isOP or those views, so a reused row keeps whatever toggle state it had before.
 */
package com.briririx.takeauto.app.others;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.fendatra.midlibrary.CommonBase;

import com.briririx.takeauto.R;
import com.briririx.takeauto.bean.BeanFriendCircleActivity;
import com.briririx.takeauto.tools.Common;
import com.briririx.takeauto.tools.ImageTools;
import com.nostra13.universalimageloader.core.ImageLoader;

public class CellFriendCircleActivityItem extends LinearLayout
{
	/**
	 * Holds the bean from the last setData call; the avatar URL is read from this field rather
	 * than from the argument.
	 */
	public BeanFriendCircleActivity beanFriendCircleActivity;
	
	ImageView friendCircleIcon;
	Button friendCirclePopup;
	TextView friendCircleZan, friendCirclePinlun, friendCircleUserName, friendCircleUserContent, friendCircleTime;
	

	
	public CellFriendCircleActivityItem(Context context) 
	{
		super(context);
		// Inflates into this view itself, so the findViewById lookups below search this row's own
		// children.
		inflate(context, R.layout.friendcircleactivityitem, this);
		this.friendCircleIcon = (ImageView) findViewById(R.id.FriendCircleIcon);
		this.friendCirclePopup = (Button) findViewById(R.id.FriendCirclePopup);
		this.friendCircleZan = (TextView) findViewById(R.id.Zan);
		this.friendCirclePinlun = (TextView) findViewById(R.id.PinLun);
		this.friendCircleUserName = (TextView) findViewById(R.id.FriendCircleUserName);
		this.friendCircleUserContent = (TextView) findViewById(R.id.FriendCircleUserContent);
		this.friendCircleTime = (TextView) findViewById(R.id.FriendCircleTime);
		
		friendCirclePopup.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) 
			{
				// The flag starts false, so the first click shows both views. The next click hides
				// them with GONE, so they take no layout space.
				isOP = !isOP;
				if(isOP)
				{
					friendCircleZan.setVisibility(VISIBLE);
					friendCirclePinlun.setVisibility(VISIBLE);
				}
				else
				{
					friendCircleZan.setVisibility(GONE);
					friendCirclePinlun.setVisibility(GONE);
				}
			}});
	}
	/**
	 * Field initialisers run before the constructor body, so this is already false when the click
	 * listener is built.
	 */
	private boolean isOP = false;

	
	public void setData(BeanFriendCircleActivity beanItem)
	{
		beanFriendCircleActivity = beanItem;
		this.friendCircleUserName.setText(beanItem.getUserName());
		this.friendCircleUserContent.setText(beanItem.getContent());
		// The stored URL goes through ImageTools.getThumbnailUrl before loading. The display
		// options are built from the defaultpersonlogo drawable.
		ImageLoader.getInstance().displayImage(ImageTools.getThumbnailUrl(beanFriendCircleActivity.getUserImgUrl()), this.friendCircleIcon, Common.getDefaultImageOptions(R.drawable.defaultpersonlogo));
		this.friendCircleTime.setText(CommonBase.getFriendlyDateString(beanItem.getOperTime()));
	}
	
}
