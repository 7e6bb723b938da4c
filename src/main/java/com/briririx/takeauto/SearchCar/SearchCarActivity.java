/*
 * Shows the top level of car types in a pinned-section list. A common group read from the local
 * database comes first, followed by the server's level-1 rows grouped by pinyin initial.
 * createRowListData builds rowList together with fastKeyList, which maps each header label to its
 * row position so FastScrollBar can jump there through the adapter. After a fetch, refreshHttpData
 * on the UI thread replaces rowListSource and rebuilds. Tapping a row records it as common and
 * opens CarTypeSelected2Activity with depth 2, while the search button opens
 * SearchCarResultActivity with the typed text.
 */
package com.briririx.takeauto.SearchCar;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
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
import cn.fendatra.midlibrary.widget.controls.FastScrollBar;
import cn.fendatra.midlibrary.widget.controls.JYHButton;
import cn.fendatra.midlibrary.widget.listview.PinnedSectionListView;

import com.briririx.takeauto.Common.BaseFormActivity;
import com.briririx.takeauto.Common.URLManager;
import com.briririx.takeauto.R;
import com.briririx.takeauto.database.DBManager;
import com.briririx.takeauto.database.model.DBCarTypeOfCommon;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class SearchCarActivity extends BaseFormActivity {
	public static final String Key_MainKey = "mainKey";
	public static final String Key_FormTitle = "formTitle";
	public static final String Key_ResultKey = "resultKey";
	public static final String Key_AreaType = "areaType";
	
	private PinnedSectionListView listView;
	private JYHButton buttonSearch;
	private TextView textSearch;
	private Context mContext;
	private HttpJsonDomain details;
	/**
	 * rowListSource holds the server rows and rowListCommon the stored common rows; rowList joins
	 * both with headers, and the adapter and fastKeyList positions refer to rowList.
	 */
	private List<DBCarTypeOfCommon> rowListSource;
	private List<DBCarTypeOfCommon> rowListCommon;
	private List<DBCarTypeOfCommon> rowList;	
	private LayoutInflater mInflater;
	
	/**
	 * Rebuilt together with rowList on each createRowListData, so each entry's Index points at a
	 * header in the current rowList.
	 */
	private List<FastKeyList> fastKeyList = new ArrayList<FastKeyList>();
	private FastScrollBar fastScrollBar;
	
	public final static int Type_Item = 0;
	public final static int Type_Section = 1;	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_pulllistviewactivity);
		
		setInitPullHeaderView();
		
		setFormTitle(getResources().getString(R.string.hometab_2_title));
		
		mInflater = LayoutInflater.from(this);
		mContext = this;

		setLeftButtonVisible(View.INVISIBLE);
		setRightButtonForMsg();
		
		LinearLayout layoutSearch = (LinearLayout) findViewById(R.id.layoutSearch);
		layoutSearch.setVisibility(View.VISIBLE);
		
		textSearch = (TextView)findViewById(R.id.txtSearchText);
		buttonSearch = (JYHButton)findViewById(R.id.btnSearch);
		buttonSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				postSearchData(textSearch.getText().toString());
			}
		});
		
		details = new HttpJsonDomain(this, new HttpJsonDomainListener() {
			@Override
			public void onFinish(boolean isSuccess, HttpJsonDomain details) {
				Runnable runable = new Runnable() {
					public void run() {
						refreshHttpData();
					}
				};
				runOnUiThread(runable);
			}

			@Override
			public void onProgress(long progress, long max) {

			}

		});
		
		rowList = new ArrayList<DBCarTypeOfCommon>();
		// Common rows come from the local database, so they can show before the first fetch;
		// rowListSource starts empty so createRowListData can run at once.
		rowListCommon = DBManager.getDBCarTypeOfCommonList();
		rowListSource = new ArrayList<DBCarTypeOfCommon>();
		
		createRowListData();
		
		listView = (PinnedSectionListView)findViewById(R.id.listView);
		
		listView.setBackgroundColor(getResources().getColor(R.color.white));
		listView.setCacheColorHint(0);
		listView.setDivider(new ColorDrawable(getResources().getColor(R.color.listviewdividercolor)));
		listView.setDividerHeight(1);
		listView.setSelector(R.drawable.selector_listview_style);	
		listView.setAdapter(listAdpter);
		listView.setOnItemClickListener(listItemClick);
		
		setInitPullOfListView(listView);
		
		fastScrollBar = (FastScrollBar)findViewById(R.id.fastScrollBar);
		fastScrollBar.bindView(listView);
		fastScrollBar.setVisibility(View.VISIBLE);
		
		pullFrame.post(new Runnable(){
			@Override
			public void run() {
				pullFrame.autoRefresh();
			}
		});
	}
	
	private AdapterView.OnItemClickListener listItemClick = new AdapterView.OnItemClickListener() {
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			DBCarTypeOfCommon codeItem = rowList.get(position);
			
			// Stores the tapped row as common and keeps the list DBManager returns, then rebuilds
			// below so the common group includes it.
			rowListCommon = DBManager.insertDBCarTypeOfCommon(codeItem);
			Intent intent = new Intent(SearchCarActivity.this,CarTypeSelected2Activity.class);
			intent.putExtra(CarTypeSelected2Activity.Key_MainKey, codeItem);
			// Depth 2 makes the next screen request level 2 with selectDeep 2 and show the
			// server's group rows as headers.
			intent.putExtra(CarTypeSelected2Activity.Key_SelectDeep, 2);
			intent.putExtra(CarTypeSelected2Activity.Key_FormTitle, codeItem.getCnName());
			startActivity(intent);
			createRowListData();
		}
	};
	
	private void postSearchData(String strSearch){
		Intent intent = new Intent(this,SearchCarResultActivity.class);
		// Extras use the literal names "Key_SerchString" and "Key_FormTitle"; the search text
		// doubles as the results title.
		intent.putExtra("Key_SerchString", strSearch);
		intent.putExtra("Key_FormTitle", strSearch);
		startActivity(intent);
	}
	
	/**
	 * One fast-scroll entry: the label shown on the bar and the rowList position of its header.
	 */
	private class FastKeyList {
		public String Key;
		public int Index;
	}
	
	private class FastBaseAdapter extends PinnedSectionListView.PinnedSectionListAdapter 
								  implements FastScrollBar.FastScrollBarAdapter{

		@Override
		public int getViewTypeCount() {
	        return 2;
	    }

		@Override
		public int getItemViewType(int position) {	
			return rowList.get(position).getCellType();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			DBCarTypeOfCommon codeItem = rowList.get(position);
			if(convertView==null) {
				if (codeItem.getCellType() == Type_Item) {
		        	// Inflated only when nothing is recycled; views are reused per view type, so
		        	// headers and items never swap layouts.
		        	convertView = mInflater.inflate(R.layout.layout_cell_imagetitle, null);
		        	ImageView imageViewIcon = (ImageView)convertView.findViewById(R.id.imageViewMore);
		        	imageViewIcon.setVisibility(View.VISIBLE);
		        }
		        else {
		        	convertView = mInflater.inflate(R.layout.layout_cell_group, null);
		        }    				
			}
	       
	        TextView textViewTitle = (TextView)convertView.findViewById(R.id.textViewTitle);
	        textViewTitle.setText(codeItem.getCnName());
	        // The icon is set on every bind, not only at inflation, because a recycled item view
	        // still shows the previous row's image; headers have no icon.
	        if (codeItem.getCellType() == Type_Item) {
	        	ImageView imageViewIcon = (ImageView)convertView.findViewById(R.id.imageViewIcon);
	        	ImageLoader.getInstance().displayImage(codeItem.getImgUrl(), imageViewIcon, getDefaultImageOptions(R.drawable.defaultpersonlogo));
	        }
	        return convertView;
	    }

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public int getCount() {
			return rowList.size();
		}

		@Override
		public boolean isEnabled(int position) {
			return rowList.get(position).getCellType() == Type_Item;
		}

		@Override
		public boolean isItemViewTypePinned(int viewType) {
			return viewType == Type_Section;
		}

		@Override
		public int getPosition(String keyword) {
			int position = 0;
			// Linear search by exact label; an unknown label leaves position at 0, the top of the
			// list.
			for (int i = 0; i < fastKeyList.size(); i++) {
				if (fastKeyList.get(i).Key.equals(keyword)) {
					position = fastKeyList.get(i).Index;
					break;
				}
			}
			return position;
		}

		@Override
		public String getKeyword(int index) {
			// Labels come in insertion order: the common label first when there are common rows,
			// then initials as they appear.
			return fastKeyList.get(index).Key;
		}

		@Override
		public int getKeywordLength() {
			return fastKeyList.size();
		}
	}
	
	private FastBaseAdapter listAdpter = new FastBaseAdapter();

	@Override
	protected void searchHttpData(boolean isFirst) {
		if (!details.IsLoading()) {
			RequestParams params = URLManager.getDefaultParams();
			params.setUseJsonStreamer(true);
			// Only level 1 is requested, with no area type.
			params.put("level", 1);			
			
			details.postData(URLManager.getURL(URLManager.URL_SelectAutoType), params);
		}
	}

	@Override
	protected void refreshHttpData() {
		if (checkHttpResponseStatus(details)) {
			rowListSource = details.getBeanList(DBCarTypeOfCommon.class);
			createRowListData();
		}
		super.refreshHttpData();
	}
	
	private void createRowListData() {
		try {
			rowList = new ArrayList<DBCarTypeOfCommon>();
			fastKeyList = new ArrayList<FastKeyList>();
			
			// Grouping starts after the common block, so common rows get no initial headers.
			// Example: two common rows give the header at 0, the rows at 1 and 2, and a start of
			// 3.
			int intStartIndex = 0;
			if(rowListCommon.size()>0) {
				//添加常用车型标题
				DBCarTypeOfCommon carType = new DBCarTypeOfCommon();
				carType.setCellType(Type_Section);
				carType.setCnName(getResources().getString(R.string.searchcar_cartype_commongroup_title));
				rowList.add(0, carType);
				intStartIndex++;
				
				FastKeyList fastKey = new FastKeyList();
				fastKey.Key = getResources().getString(R.string.searchcar_cartype_commongroup_fasttitle);
				fastKey.Index = 0;
				fastKeyList.add(fastKey);
				
				rowList.addAll(rowListCommon);
				intStartIndex += rowListCommon.size();
			}
			
			rowList.addAll(rowListSource);
			String strGroupChars = null;
			// Same grouping walk as in CarTypeSelected2Activity, but each header is also recorded
			// in fastKeyList with its position. Example continued: server rows A1, B1 give A at 3,
			// A1 at 4, B at 5, B1 at 6, with keys at 0, 3 and 5.
			for (int i = intStartIndex; i < rowList.size(); i++) {
				if (strGroupChars == null || !strGroupChars.equalsIgnoreCase(rowList.get(i).getPinyinFirst())) {	
					// There is no check for an existing "#" group here, so each row with a null
					// initial opens its own "#" header.
					if (rowList.get(i).getPinyinFirst() == null)
						strGroupChars = "#";
					else
						strGroupChars = rowList.get(i).getPinyinFirst().toUpperCase();
					DBCarTypeOfCommon cityCode = new DBCarTypeOfCommon();
					cityCode.setCnName(strGroupChars);
					cityCode.setCellType(Type_Section);
					rowList.add(i, cityCode);
					
					FastKeyList fastKey = new FastKeyList();
					fastKey.Key = strGroupChars;
					fastKey.Index = i;
					fastKeyList.add(fastKey);
					
					// Together with the loop's increment, this moves past both the header and the
					// row it was inserted for.
					i++;
				}
			}			
			
			listAdpter.notifyDataSetChanged();
			fastScrollBar.invalidate(); //刷新快速滚动条
		} catch (Exception ex) {
		}
		
		// Runs even when the block above throws, as on the call from onCreate, where fastScrollBar
		// is not yet assigned when invalidate is reached.
		listAdpter.notifyDataSetChanged();
	}
}
