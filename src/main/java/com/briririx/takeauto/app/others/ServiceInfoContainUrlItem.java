/*
 * Row view that shows an item's ad title in an auto-scrolling text view and opens the ad's URL in
 * WebViewActivity when the title is tapped. Two setData overloads take different bean types but do
 * the same work: store the bean, set the title, start the scrolling with the window manager passed
 * to the constructor and install the click handler.
 */
package com.briririx.takeauto.app.others;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import cn.fendatra.midlibrary.widget.AutoScrollTextView;

import com.briririx.takeauto.R;
import com.briririx.takeauto.bean.BeanCarInfoDetails;
import com.briririx.takeauto.bean.BeanInformationCircleSearch;

public class ServiceInfoContainUrlItem extends LinearLayout {
    /**
     * Public so callers can reach the scrolling title directly.
     */
    public AutoScrollTextView textViewTitle;
    /**
     * Kept from the constructor because each setData call hands it to textViewTitle.init.
     */
    private WindowManager mWindowManager;
    private Context mContext;
    /**
     * Each overload sets only its own bean field, so the other field keeps whatever an earlier
     * call stored.
     */
    public BeanCarInfoDetails beanCarManagerItem;
    public BeanInformationCircleSearch beanSeekCarItem;


    public ServiceInfoContainUrlItem(Context context, WindowManager windowManager) {
        super(context);
        inflate(context, R.layout.layout_item_containurl, this);
        textViewTitle = (AutoScrollTextView) findViewById(R.id.textViewTitle);
        mWindowManager = windowManager;
        mContext = context;
    }

    public void setData(final BeanCarInfoDetails beanItem) {
        beanCarManagerItem = beanItem;
        textViewTitle.setText(beanItem.getAdTitle());
        textViewTitle.init(mWindowManager);
        // A fresh listener replaces the old one on each call, so a reused row opens the URL of the
        // item it currently shows, with its title as the screen title.
        textViewTitle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, WebViewActivity.class);
                intent.putExtra("Key_FormTitle", beanItem.getAdTitle());
                intent.putExtra("Key_LoadUrl", beanItem.getAdUrl());
                mContext.startActivity(intent);
            }
        });
    }

    public void setData(final BeanInformationCircleSearch beanItem) {
        beanSeekCarItem = beanItem;
        textViewTitle.setText(beanItem.getAdTitle());
        // Scrolling is set up again after each title change, as in the other overload.
        textViewTitle.init(mWindowManager);
        textViewTitle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, WebViewActivity.class);
                intent.putExtra("Key_FormTitle", beanItem.getAdTitle());
                intent.putExtra("Key_LoadUrl", beanItem.getAdUrl());
                mContext.startActivity(intent);
            }
        });
    }


}
