/*
 * A menu screen built from a fixed list of CellValue rows: group separators and icon-with-title
 * entries. onResume rebuilds the list and notifies the adapter, which uses two view types so that
 * recycled views match the kind of row. Tapping a group row does nothing, and an entry without a
 * target class shows a fixed tip. An entry with a class starts that activity; the about-us and
 * operation-guide entries also pass a title and a URL chosen by the entry's title resource.
 */
package com.briririx.takeauto.app.others;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fendatra.midlibrary.widget.listview.PinnedSectionListView;

import com.briririx.takeauto.R;
import com.briririx.takeauto.app.main.BaseFormActivity;
import com.briririx.takeauto.tools.URLManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.List;

public class OthersActivity extends BaseFormActivity
{
	private Button header_moreBtn;
	private LayoutInflater mInflater;
	private Context mContext;
	private PinnedSectionListView listView;
	private DisplayImageOptions options;
	@Override
    protected void onCreate(Bundle savedInstanceState) 
	{
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_listviewactivity);
        this.mContext = this;
        mInflater = LayoutInflater.from(this);
        listView = (PinnedSectionListView) findViewById(R.id.listView);
        listView.setCacheColorHint(0);
        setFormTitle(this.getResources().getString(R.string.hometab_4_title));
        setLeftButtonVisible(View.INVISIBLE);
        listView.setOnItemClickListener(listviewClick);
        listView.setBackgroundColor(getResources().getColor(R.color.white));
        listView.setCacheColorHint(0);
        listView.setDivider(new ColorDrawable(getResources().getColor(R.color.listviewdividercolor)));
        listView.setDividerHeight(1);        //设置分割线的高度
        listView.setSelector(R.drawable.selector_listview_style);
        listView.setAdapter(adapter);
    }
	@Override
	protected void onResume() 
	{
		super.onResume();
		// The list is rebuilt on every resume. The adapter reads the cellList field on each call,
		// so it picks up the new list.
		createCellList();
		adapter.notifyDataSetChanged();
	}
	/**
	 * Starts empty, so the adapter shows no rows until the first onResume.
	 */
	private List<CellValue> cellList = new ArrayList<CellValue>();
	private PinnedSectionListView.PinnedSectionListAdapter adapter = new PinnedSectionListView.PinnedSectionListAdapter()
	{
		@Override
		public boolean isEnabled(int position) { return true; }
		@Override
		public int getCount() { return cellList.size(); }
		@Override
		public int getViewTypeCount() { return 2; }
		@Override
		public int getItemViewType(int position) { return (cellList.get(position).cellType == CellType.Group) ? 0 : 1; }
		@Override
		public Object getItem(int arg0) { return null; }
		@Override
		public long getItemId(int arg0) {return 0; }
		@Override
		public View getView(int position, View convertView, ViewGroup owner) 
		{
			CellValue cellValue = cellList.get(position);
			// Views are inflated only when nothing is recycled. Because the view types differ, a
			// recycled view is always the same kind as this row, so the child lookups below find
			// the right widgets.
			if(convertView == null)
			{
				if(cellValue.cellType == CellType.Group)
				{
					convertView = mInflater.inflate(R.layout.layout_cell_group, null);
				} 
				else
				{
					convertView = mInflater.inflate(R.layout.layout_cell_my_imagetitle, null);
					((ImageView)convertView.findViewById(R.id.imageViewMore)).setVisibility(View.VISIBLE);
				}
			}	
			if(cellValue.cellType == CellType.Group)
			{
				TextView orderStatusName = (TextView) convertView.findViewById(R.id.textViewTitle);
				// A cellTitle of 0 means no title, since Android resource ids are never 0. No
				// group row in createCellList sets a title, so every header shows empty text.
				if(cellValue.cellTitle!=0)
				{
					orderStatusName.setText(cellValue.cellTitle);
				}
				else
				{
					orderStatusName.setText("");
				}
			} 
			else
			{
				ImageView imageViewIcon = (ImageView) convertView.findViewById(R.id.imageViewIcon);
				TextView textViewTitle = (TextView) convertView.findViewById(R.id.textViewTitle);
				// Only the text is reset first. The icon is replaced only when the row has a
				// drawable.
				textViewTitle.setText("");
				if(cellValue.cellDrawable!=null)
				{
					imageViewIcon.setImageDrawable(cellValue.cellDrawable);
				}
				if(cellValue.cellTitle!= 0)
				{
					textViewTitle.setText(cellValue.cellTitle);
				}
			}
			return convertView;
		}	
	};
	private void createCellList()
	{
		// Builds 9 rows in order: group, custom design, group, two entries without a class, group,
		// one entry without a class, operation guide, about us. Rows 3, 4 and 6 have no cellClass,
		// so tapping them shows the tip.
		cellList = new ArrayList<CellValue>();
		CellValue cellValue = new CellValue();
		cellValue.cellType = CellType.Group;
		cellList.add(cellValue);
		
		cellValue = new CellValue();
		cellValue.cellType = CellType.ImageTitle;
		cellValue.cellTitle = R.string.other_group_custom_title;
		cellValue.cellDrawable = getResources().getDrawable(R.drawable.homeme_myfavorites);
		cellValue.cellClass = CustomDesignActivity.class;
		cellList.add(cellValue);
		
		cellValue = new CellValue();
		cellValue.cellType = CellType.Group;
		cellList.add(cellValue);
		
		cellValue = new CellValue();
		cellValue.cellType = CellType.ImageTitle;
		cellValue.cellTitle = R.string.other_group_parcarszixun_title;
		cellValue.cellDrawable = getResources().getDrawable(R.drawable.homeme_myfavorites);
		cellList.add(cellValue);
		
		cellValue = new CellValue();
		cellValue.cellType = CellType.ImageTitle;
		cellValue.cellTitle = R.string.other_group_huodongtuijian_title;
		cellValue.cellDrawable = getResources().getDrawable(R.drawable.homeme_mysetting);
		cellList.add(cellValue);
		
		cellValue = new CellValue();
		cellValue.cellType = CellType.Group;
		cellList.add(cellValue);
		cellValue = new CellValue();
		cellValue.cellType = CellType.ImageTitle;
		cellValue.cellTitle = R.string.other_group_zhaoshangjiameng_title;
		cellValue.cellDrawable = getResources().getDrawable(R.drawable.homeme_mysetting);
		cellList.add(cellValue);
		//operation_guide
		cellValue = new CellValue();
		cellValue.cellType = CellType.ImageTitle;
		cellValue.cellTitle = R.string.operation_guide;
		cellValue.cellClass = WebViewActivity.class;
		cellValue.cellDrawable = getResources().getDrawable(R.drawable.homeme_mysetting);
		cellList.add(cellValue);
		//关于我们
		cellValue = new CellValue();
		cellValue.cellType = CellType.ImageTitle;
		cellValue.cellTitle = R.string.other_group_aboutus_title;
		cellValue.cellClass = WebViewActivity.class;
		cellValue.cellDrawable = getResources().getDrawable(R.drawable.homeme_update);
		cellList.add(cellValue);
	}
	private AdapterView.OnItemClickListener listviewClick = new AdapterView.OnItemClickListener() 
    {
		@Override
		public void onItemClick(AdapterView<?> listView, View convertView, int postion, long id)
		{
			// The position is used directly as a cellList index; this list has no header view, so
			// the two line up.
			if(cellList.get(postion).cellType != CellType.Group)
			{
				if(cellList.get(postion).cellClass == null)
				{
					showMessageTip("敬请期待");
				}
				else
				{
					Intent intent = new Intent(OthersActivity.this, cellList.get(postion).cellClass);
					// Only the about-us and operation-guide titles add extras. The custom-design
					// entry starts its activity with no extras.
					switch(cellList.get(postion).cellTitle)
					{
						case R.string.other_group_aboutus_title:
						{
							// The localized title and the URL from URLManager are passed under the
							// Key_FormTitle and Key_LoadUrl keys.
							intent.putExtra("Key_FormTitle", getResources().getString(R.string.other_group_aboutus_title));
							intent.putExtra("Key_LoadUrl", URLManager.getURL(URLManager.URL_AboutUs));
						}
						break;
						case R.string.operation_guide:
						{
							intent.putExtra("Key_FormTitle", getResources().getString(R.string.operation_guide));
							intent.putExtra("Key_LoadUrl", URLManager.getURL(URLManager.URL_Operation_Guide));
						}
						break;
					}
					startActivity(intent);
				}
			}
		}
    };
	//内部类
	private class CellValue
	{
		public CellType cellType;
		public int cellTitle;
		public String cellValue;
		public Drawable cellDrawable;
		/**
		 * A null class marks an entry with no screen, which makes the click show the tip instead
		 * of starting an activity.
		 */
		public Class<?> cellClass;  //这里比较关键，点击的时候会使用到
		public CellValue()
		{
			cellClass = null;
		}

		public void setCellDrawable(Drawable resNormal, Drawable resPress)
		{
			   cellDrawable = new StateListDrawable();
			   ((StateListDrawable) this.cellDrawable).addState(new int[] {-android.R.attr.state_pressed }, resNormal);
			   ((StateListDrawable) this.cellDrawable).addState(new int[] {android.R.attr.state_pressed }, resPress);
		}
	}
	/**
	 * Group rows are separators with an optional title; ImageTitle rows are entries that can be
	 * tapped.
	 */
	private enum CellType
	{
		ImageTitle,
		Group,
	}
}
