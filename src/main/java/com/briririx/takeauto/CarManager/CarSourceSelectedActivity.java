/*
 * Loads a list of car sources from the server, shows them in a list with pinned section headers,
 * filters them by name from a search box, and returns the tapped item to the caller. onCreate
 * triggers the pull frame's auto refresh after layout; the HTTP listener then runs refreshHttpData
 * on the UI thread, which stores the parsed list in rowListSource and rebuilds the shown rowList
 * with the current search text. The search button rebuilds rowList from the cached rowListSource
 * without a new request.
 */
package com.briririx.takeauto.CarManager;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.fendatra.midlibrary.http.HttpJsonDomain;
import cn.fendatra.midlibrary.http.HttpJsonDomainListener;
import cn.fendatra.midlibrary.widget.controls.JYHButton;
import cn.fendatra.midlibrary.widget.listview.PinnedSectionListView;

import com.briririx.takeauto.Common.BaseFormActivity;
import com.briririx.takeauto.Common.URLManager;
import com.briririx.takeauto.R;
import com.briririx.takeauto.jsonbean.BeanCarSourceItem;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

public class CarSourceSelectedActivity extends BaseFormActivity {
	public final static String Key_ResultKey="resultKey";
	public final static int Type_Item=0;
	/**
	 * Cell types from getCellType: items are selectable and sections are pinned headers.
	 */
	public final static int Type_Section=1;
	
	private PinnedSectionListView listView;
	
	/**
	 * rowListSource holds the last server result; rowList is what the adapter shows, either the
	 * same list object or a filtered copy.
	 */
	private List<BeanCarSourceItem> rowList,rowListSource;
	private JYHButton buttonSearch;
	private LayoutInflater mInflater;
	private Context	 mContext;
	private TextView textSearch;
	private HttpJsonDomain details;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_pulllistviewactivity);
		setInitPullHeaderView();
		setFormTitle(R.string.carmanager_carsource_formtitle);
		mInflater=LayoutInflater.from(this);
		mContext=this;
		setLeftButtonVisible(View.VISIBLE);
		setRightButtonVisible(View.INVISIBLE);
		
		details=new HttpJsonDomain(this, new HttpJsonDomainListener() {
			@Override
			public void onProgress(long bytesWritten, long totalSize) {
				
			}
			
			@Override
			public void onFinish(boolean isSuccess, HttpJsonDomain domain) {
				// onFinish may arrive off the UI thread, and refreshHttpData touches views and the
				// adapter, so it is posted to the UI thread.
				Runnable runnable=new Runnable() {
					@Override
					public void run() {
						refreshHttpData();
					}
				};
				runOnUiThread(runnable);
			}
		});
		
		LinearLayout layout=(LinearLayout)this.findViewById(R.id.layoutSearch);
		listView=(PinnedSectionListView)findViewById(R.id.listView);
		textSearch=(TextView)findViewById(R.id.txtSearchText);
		buttonSearch=(JYHButton)findViewById(R.id.btnSearch);
		
		buttonSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				createRowListData(textSearch.getText().toString());
			}
		});
		
		rowList=new ArrayList<BeanCarSourceItem>();
		listView.setBackgroundColor(this.getResources().getColor(R.color.white));
		listView.setCacheColorHint(0);
		listView.setDivider(new ColorDrawable(this.getResources().getColor(R.color.listviewdividercolor)));
		listView.setDividerHeight(1);
		listView.setSelector(R.drawable.selector_listview_style);

		listView.setAdapter(listAdpter);
		listView.setOnItemClickListener(listItemClick);
		
		setInitPullOfListView(listView);
		pullFrame.post(new Runnable() {
			@Override
			public void run() {
				pullFrame.autoRefresh();
			}
		});
	}
	@Override
	protected void searchHttpData(boolean isFirst) {
		// The loading check stops a second request from starting while one is still running.
		if (details.IsLoading()==false){
			RequestParams params=URLManager.getDefaultParams();
			// With the JSON streamer the params are sent as a JSON request body instead of form
			// fields.
			params.setUseJsonStreamer(true);
			details.postData(URLManager.getURL(URLManager.URL_SelectAutoSource),params);
		}
	}
	@Override
	protected void refreshHttpData() {
		// On a failed status rowListSource keeps its previous contents; the base refresh still
		// runs either way.
		if (checkHttpResponseStatus(details)){
			rowListSource= details.getBeanList(BeanCarSourceItem.class);
			createRowListData(textSearch.getText().toString());
		}
		super.refreshHttpData();
	}

	private AdapterView.OnItemClickListener listItemClick=new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View view, int position,
				long arg3) {
			// Only item rows reach here because isEnabled returns false for section rows; position
			// indexes rowList directly.
			BeanCarSourceItem codeItem=rowList.get(position);
			Intent data=new Intent();
			// The chosen bean itself goes back as the result extra.
			data.putExtra(Key_ResultKey,codeItem);
			setIntent(data);
			setResult(RESULT_OK, data);
			finish();
		}
	};
	
	private PinnedSectionListView.PinnedSectionListAdapter listAdpter=new PinnedSectionListView.PinnedSectionListAdapter() {
		@Override
		public int getCount() {
			return rowList.size();
		}
		@Override
		public boolean isEnabled(int position) {
			return rowList.get(position).getCellType()==Type_Item;
		}
		@Override
		public boolean isItemViewTypePinned(int viewType) {
			return viewType == Type_Section;
		}
		@Override
		public Object getItem(int position) {
			return null;
		}
		@Override
		public long getItemId(int position) {
			return 0;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup arg2) {
			if (convertView==null){
				convertView=mInflater.inflate(R.layout.layout_cell_singletitle, null);
				ImageView imageView=(ImageView)convertView.findViewById(R.id.imageViewMore);
				// Set only when the cell is created; recycled cells keep the arrow hidden.
				imageView.setVisibility(View.INVISIBLE);
			}
			TextView textViewTitle=(TextView)convertView.findViewById(R.id.textViewTitle);
			BeanCarSourceItem codeItem=rowList.get(position);
			// Sections and items use the same cell, showing only the name.
			textViewTitle.setText(codeItem.getCnName());
			return convertView;
		}
	};

	/**
	 * 根据查询内容重组查询数据
	 * @param strSearchText：待搜索的名称
	 */
	private void createRowListData(String strSearchText){
		//-----搜索数据，筛选名称匹配的项
		try{
			// Empty text shows the full source list without copying, or an empty list before any
			// data has arrived.
			if (TextUtils.isEmpty(strSearchText)){
				rowList=rowListSource!=null?rowListSource:new ArrayList<BeanCarSourceItem>();
			}else{
				rowList=new ArrayList<BeanCarSourceItem>();
				// Because && binds tighter than ||, a row is kept when it is not a section and its
				// name contains the text (case-sensitive); section headers are dropped while
				// filtering. For example [section "A", "Audi A4", "BMW"] with "A4" gives ["Audi
				// A4"].
				for(int i=0,l=rowListSource.size();i<l;i++){
					if(strSearchText == null //如果搜索内容为null,则不进行筛选直接加入
							|| strSearchText.equals("") 
							|| rowListSource.get(i).getCellType()!=Type_Section
							&& rowListSource.get(i).getCnName().indexOf(strSearchText)>=0){
						rowList.add(rowListSource.get(i));
					}
				}
			}
		}catch(Exception e){
			
		}
		// Runs even after an exception, e.g. when rowListSource is still null with search text,
		// which leaves rowList as the new empty list.
		listAdpter.notifyDataSetChanged();
	}
}
