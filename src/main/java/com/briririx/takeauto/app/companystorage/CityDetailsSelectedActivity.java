/*
 * Shows the cities under a city item passed in by the caller as a list with pinned group headers,
 * filters them by typed text, and returns the tapped city as the activity result. onCreate reads
 * the parent item, wires the search button to createRowListData and fills the list once with an
 * empty filter. createRowListData replaces rowList and notifies the adapter, which reads rowList
 * directly for counts, view types and row text. The click listener indexes the same rowList, so a
 * tapped position always matches the list last built.
 */
package com.briririx.takeauto.app.companystorage;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fendatra.midlibrary.widget.controls.JYHButton;
import cn.fendatra.midlibrary.widget.listview.PinnedSectionListView;

import com.briririx.takeauto.R;
import com.briririx.takeauto.app.main.BaseFormActivity;
import com.briririx.takeauto.bean.BeanCityCodeItem;

import java.util.ArrayList;
import java.util.List;

public class CityDetailsSelectedActivity extends BaseFormActivity {

	/**
	 * Extra key under which the caller passes a serializable BeanCityCodeItem whose city list
	 * supplies every row.
	 */
	public static final String Key_CityItem = "keyCityItem";
	/**
	 * Extra key under which the chosen city comes back in the result intent.
	 */
	public static final String Key_ResultKey = "resultKey";
	private enum CellType
	{
		CurGpsCity,
		HotCity,
		NormalCity,
		Group
	}
	private class FastKeyList
	{
		public String Key;
		public int Index;
	}
	/**
	 * Values compared with BeanCityCodeItem.getCellType(): Type_Section marks a group header row,
	 * and any other value is treated as a selectable city.
	 */
	public final static int Type_Item = 0;
	public final static int Type_Section = 1;
	/**
	 * Item received from the caller; its city list is the full, unfiltered source of rows.
	 */
	private BeanCityCodeItem parentCityItem;
	/**
	 * Rows now shown: either the parent's own list (no filter) or a new list of matches; the
	 * adapter and the click listener both index into it.
	 */
	private List<BeanCityCodeItem>  rowList;
	private int curCityType;
	private PinnedSectionListView listView;
	private FastBaseAdapter listAdpter;
	private LayoutInflater mInflater;
	private Context mContext;
	private TextView textSearch;
	private JYHButton buttonSearch;
	
	private AdapterView.OnItemClickListener listItemClick=new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3)
		{ 
			// The position maps straight into rowList because the list has no header views.
			// Section rows never reach this point, since isEnabled returns false for them.
			BeanCityCodeItem item = rowList.get(position);
			// Attaches the parent, so the caller gets the city together with the item it was
			// chosen from.
			item.setParentItem(parentCityItem);
			Intent itent = new Intent();
			itent.putExtra(Key_ResultKey, item);
			setIntent(itent);
			setResult(RESULT_OK, itent);
			finish();

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_listviewactivity);
		// The extras must hold Key_CityItem, because there is no null check before the cast.
		parentCityItem=(BeanCityCodeItem)this.getIntent().getExtras().getSerializable(Key_CityItem);
		rowList=new ArrayList<BeanCityCodeItem>();
		setFormTitle(getResources().getString(R.string.cityselected_form_title));
		listAdpter = new FastBaseAdapter();
		mInflater = LayoutInflater.from(this);
		mContext=this;
		setLeftButtonVisible(View.VISIBLE);
		setLeftButtonOnDefaultClickListen();
		setRightButtonVisible(View.INVISIBLE);
		View relativeSearch=findViewById(R.id.layoutSearch);
		relativeSearch.setVisibility(View.VISIBLE);
		listView = (PinnedSectionListView) this.findViewById(R.id.listView);
		textSearch=(TextView)this.findViewById(R.id.txtSearchText);
		buttonSearch=(JYHButton)this.findViewById(R.id.btnSearch);
		buttonSearch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				createRowListData(textSearch.getText().toString());
				
			}
		});

		// An empty filter makes rowList the parent's complete list, section headers included,
		// before the adapter is attached.
		createRowListData("");
		listView.setBackgroundColor( getResources().getColor(R.color.white));
		// 去黑边
		listView.setCacheColorHint(0);
		listView.setDivider(new ColorDrawable(getResources().getColor(R.color.listviewdividercolor)));
		listView.setDividerHeight(1);
		listView.setSelector(R.drawable.selector_listview_style);
		listView.setAdapter(listAdpter);
		listView.setOnItemClickListener(listItemClick);
	}
	
	/**
	 * 获取搜索的结果的显示数据
	 * @param strSearchText
	 */
	private void createRowListData(String  strSearchText)
	{
		try
		{
			// With no text the parent's list is used as it is, so the headers stay and the pinning
			// still applies.
			if(TextUtils.isEmpty(strSearchText))
			{
				 rowList=parentCityItem.getCityList();;
			}
			else
			{
				// Searching builds a fresh list of the non-section rows whose getCnName value
				// contains the text (case-sensitive indexOf). For example, "an" keeps "Anshan",
				// where it matches at index 4; headers are dropped, so the results show as a flat
				// list.
				rowList=new ArrayList<BeanCityCodeItem>();
				for(int i=0;i<parentCityItem.getCityList().size();i++)
				{
					if(strSearchText!=null&&!strSearchText.equals(""))
					{
						if (parentCityItem.getCityList().get(i).getCellType() != Type_Section
								&& parentCityItem.getCityList().get(i).getCnName().indexOf(strSearchText) >= 0) {
							rowList.add(parentCityItem.getCityList().get(i));
						}
					}
				}
			}
		}
		catch(Exception e)
		{
			
		}
		
		// Runs even if building the list threw, so the view refreshes against whatever rowList
		// holds at that point.
		listAdpter.notifyDataSetChanged();
	}

	/**
	 * 适配器，
	 */
	private class FastBaseAdapter extends	PinnedSectionListView.PinnedSectionListAdapter {
		@Override
		public int getCount() {
			return rowList.size();
		}
		@Override
		public int getViewTypeCount() {
			// Two view types: 0 for city rows and 1 for headers, matching getItemViewType;
			// isItemViewTypePinned pins only type 1.
			return 2;
		}
	
		@Override
		public int getItemViewType(int position) {
			return rowList.get(position).getCellType() == Type_Section ? 1 : 0;
		}
		@Override
		public boolean isItemViewTypePinned(int viewType) {
			return viewType == 1;
		}
		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}
		public View getView(final int position, View convertView, ViewGroup parent) {
			BeanCityCodeItem item = rowList.get(position);
			// The layout is chosen by the row's cell type only when a view is inflated. Recycled
			// views are only rebound, which works because the list view reuses a view only for the
			// same view type.
			if (convertView == null) {
				if (item.getCellType() != Type_Section) {
					convertView = mInflater.inflate(R.layout.layout_cell_singletitle, null);
					ImageView iv=(ImageView)convertView.findViewById( R.id.imageViewMore);
					// City rows use a generic single-title cell, so its more arrow is hidden.
					iv.setVisibility(View.INVISIBLE);
				} else {
					convertView = mInflater.inflate(R.layout.layout_cell_group, null);
				}
			}
			// Both layouts have textViewTitle, so the name is bound the same way for headers and
			// cities.
			TextView tv=(TextView)convertView.findViewById(R.id.textViewTitle);
			tv.setText(item.getCnName());
			return convertView;
		}
		@Override
		public boolean isEnabled(int position) {
			// Headers cannot be clicked or selected; only city rows reach listItemClick.
			return rowList.get(position).getCellType() != Type_Section;
		}

	}

}
