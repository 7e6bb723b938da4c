/*
 * Shows an advertisement title as a clickable, auto-scrolling line that opens the ad's web page.
 * The constructor inflates the item layout into this view and keeps the window manager and
 * context. Either overload of setData then stores the bean, sets the title, calls init on the text
 * view with that window manager, and installs a click handler that starts WebViewActivity with the
 * title and URL as extras. Each overload sets only its own bean field.
 */
package com.briririx.takeauto.app.companystorage;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import cn.fendatra.midlibrary.widget.AutoScrollTextView;

import com.briririx.takeauto.R;
import com.briririx.takeauto.app.others.WebViewActivity;
import com.briririx.takeauto.bean.BeanCarInfoDetails;
import com.briririx.takeauto.bean.BeanSeekCarItem;

public class ItemContainUrl extends LinearLayout {

	private WindowManager mWindowManager;
	private Context mContext;
	public AutoScrollTextView textViewTitle;
	
	public BeanCarInfoDetails beanCarManagerItem;  //存储车信息

	public BeanSeekCarItem beanSeekCarItem;
	
	public ItemContainUrl(Context context, WindowManager mWindowManager) {
		super(context);
		inflate(context, R.layout.layout_item_containurl, this);
		textViewTitle = (AutoScrollTextView) this.findViewById(R.id.textViewTitle);
		this.mWindowManager = mWindowManager;
		mContext = context;
	}

	public void setData(final BeanCarInfoDetails pBeanItem) {
		beanCarManagerItem = pBeanItem;
		textViewTitle.setText(pBeanItem.getAdTitle());
		textViewTitle.init(mWindowManager);
		textViewTitle.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Title and URL are read from the bean captured when setData was called, so a
				// later setData replaces the listener along with the data.
				Intent intent = new Intent(mContext,WebViewActivity.class);
				intent.putExtra("Key_FormTitle", pBeanItem.getAdTitle());
				intent.putExtra("Key_LoadUrl", pBeanItem.getAdUrl());
				mContext.startActivity(intent);
			}
		});
	}
	
	public void setData(final BeanSeekCarItem pBeanItem) {
		beanSeekCarItem = pBeanItem;
		textViewTitle.setText(pBeanItem.getAdTitle());
		textViewTitle.init(mWindowManager);
		textViewTitle.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext,WebViewActivity.class);
				intent.putExtra("Key_FormTitle", pBeanItem.getAdTitle());
				intent.putExtra("Key_LoadUrl", pBeanItem.getAdUrl());
				mContext.startActivity(intent);
			}
		});
	}
}
