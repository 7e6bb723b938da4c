/*
 * Lists the ads passed in by whoever starts this screen and opens the tapped ad in
 * WebViewDiscountActivity. onCreate reads the list from the Key_List extra and then binds the
 * adapter, which draws each entry as a DiscountItem row. A tap opens the ad only when
 * checkCompanyAuthStatus returns true, and it passes the ad's title and URL under Key_FormTitle
 * and Key_LoadUrl. The back key asks the user to confirm quitting the application instead of
 * closing the screen.
 */
package com.briririx.takeauto.app.main;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import cn.fendatra.midlibrary.widget.listview.PinnedSectionListView;

import com.briririx.takeauto.MyApplication;
import com.briririx.takeauto.R;
import com.briririx.takeauto.bean.BeanAd;
import com.briririx.takeauto.tools.DialogTools;

import java.util.ArrayList;
import java.util.List;

//特卖区
public class DiscountPageActivity extends BaseFormActivity {
	/**
	 * Extra keys used when this screen is started and when it starts the web view screen.
	 */
	public final static String Key_FormTitle="Key_FormTitle";
	public final static String Key_LoadUrl="Key_LoadUrl";
	public final static String Key_List="Key_List";
	private Context mContext;
	private PinnedSectionListView listView;	
	/**
	 * onCreate replaces this list with the one from the intent. The adapter reads this field on
	 * every call, so it sees the new list.
	 */
	private List<BeanAd> locate_list=new ArrayList<BeanAd>();

	/**
	 * There is only one view type, so a recycled convertView is always a DiscountItem and the cast
	 * in getView is valid.
	 */
	private BaseAdapter adapter = new PinnedSectionListView.PinnedSectionListAdapter() {
		@Override
		public boolean isEnabled(int position) {
			return true;
		}

		@Override
		public int getCount() {
			return locate_list.size();
		}

		@Override
		public int getViewTypeCount() {
			return 1;
		}

		@Override
		public int getItemViewType(int position) {
			return 0;
		}

		@Override
		public Object getItem(int position) {
			return locate_list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			BeanAd beanItem = locate_list.get(position);
			if (convertView == null) {
				convertView = new DiscountItem(mContext);
			}
			((DiscountItem) convertView).setData(beanItem);
			return convertView;
		}
	};

	/**
	 * The ad is read back from the adapter by its position. When the auth check fails, nothing
	 * opens.
	 */
	private AdapterView.OnItemClickListener listviewClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View arg1, int position,
                                long arg3) {					
			if(checkCompanyAuthStatus()){
				BeanAd adItem=(BeanAd) parent.getAdapter().getItem(position);
				Intent intent = new Intent(DiscountPageActivity.this,
						WebViewDiscountActivity.class);
				intent.putExtra(Key_FormTitle, adItem.getAdTitle());
				intent.putExtra(Key_LoadUrl, adItem.getAdUrl());
				startActivity(intent);
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_discount);
		setFormTitle("特卖区");
		setRightButtonVisible(View.INVISIBLE);
		setLeftButtonVisible(View.INVISIBLE);
		mContext = this;	
		
		// This must come before setAdapter so that the adapter's first getCount reads the list
		// that was passed in.
		locate_list=(List<BeanAd>) getIntent().getSerializableExtra(Key_List);

		listView = (PinnedSectionListView) findViewById(R.id.listView);

		listView.setCacheColorHint(Color.TRANSPARENT);
		listView.setCacheColorHint(0);
		listView.setDivider(new ColorDrawable(getResources().getColor(
				R.color.listviewdividercolor)));
		listView.setDividerHeight(1);
		listView.setSelector(R.drawable.selector_listview_style);

		listView.setOnItemClickListener(listviewClick);
		listView.setAdapter(adapter);		
		setInitPullOfListView(listView);
	}
	
	
	/**
	 * Back is consumed and returns true, so the default finish never runs. The confirm listener
	 * calls the application-wide exit.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {		
		boolean ret=false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			DialogTools.alertDialog(this, R.string.quitAlertMessage,
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							MyApplication.getInstance().exit();	
						}
			}, null);
			ret=true;
		}
		else{
			// All other keys go to the base class handling.
			ret=super.onKeyDown(keyCode, event);
		}
		return ret;
	}
}
