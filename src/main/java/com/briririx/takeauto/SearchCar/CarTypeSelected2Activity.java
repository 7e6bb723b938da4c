/*
 * Loads one level of the car-type tree from the server and shows it as a list with pinned section
 * headers. The level is the one below the parent item passed in the launching intent, or the top
 * level when none is passed. onCreate asks the pull-to-refresh frame to auto-refresh, and
 * searchHttpData posts the request. When the HTTP call finishes, refreshHttpData runs on the UI
 * thread, inserts section rows into the fetched list and hands it to createRowListData, which sets
 * the rowList the adapter reads. With a select depth above 1 under a level-1 parent, the server's
 * group rows become the headers and are indexed in mGroupList, so a click can link the chosen row
 * to its group and parent before opening the search results.
 */
package com.briririx.takeauto.SearchCar;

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
import com.briririx.takeauto.database.model.DBCarTypeOfCommon;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

//选择车品牌、车型
public class CarTypeSelected2Activity extends BaseFormActivity {
	/**
	 * Intent extra and saved-state key for the parent DBCarTypeOfCommon whose children are listed;
	 * when it is absent, level 1 is fetched.
	 */
	public static final String Key_MainKey = "mainKey";
	public static final String Key_FormTitle = "formTitle";
	/**
	 * Key under which a selection is passed back to the caller in onActivityResult.
	 */
	public static final String Key_ResultKey = "resultKey";
	public static final String Key_AreaType = "areaType";
	/**
	 * Depth key, defaulting to 1; any value above 1 under a level-1 parent turns on the merged
	 * view, where server group rows become headers.
	 */
	public static final String Key_SelectDeep = "selectDeepKey";
	
	private PinnedSectionListView listView;
	private JYHButton buttonSearch;
	private TextView textSearch;
	private Context mContext;
	private HttpJsonDomain details;
	/**
	 * Full fetched list with inserted section rows; rowList is either this same list or a filtered
	 * copy of it, and only rowList is read by the adapter.
	 */
	private List<DBCarTypeOfCommon> rowListSource;
	private List<DBCarTypeOfCommon> rowList;
	private LayoutInflater mInflater;
	private DBCarTypeOfCommon mParentItem;  
	/**
	 * Rows of the last response by key, filled only in merged mode, so a clicked row's getMainKey
	 * can find its group row.
	 */
	private HashMap<String, DBCarTypeOfCommon> mGroupList = new HashMap<String, DBCarTypeOfCommon>();
	private int mAreaType;
	private int mSelectDeep;
	
	/**
	 * These values serve both as cellType values and as adapter view types, so they must stay 0
	 * and 1 to fit getViewTypeCount of 2.
	 */
	public final static int Type_Item = 0;
	public final static int Type_Section = 1;	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_pulllistviewactivity);	
		
		setInitPullHeaderView();
		
		if (getIntent().getExtras().containsKey(Key_MainKey)) {
			mParentItem = (DBCarTypeOfCommon) getIntent()
					.getSerializableExtra(Key_MainKey);
		} else
			mParentItem = null;
		
		// The defaults 0 and 1 match those used in onRestoreInstanceState.
		mAreaType = getIntent().getIntExtra(Key_AreaType, 0);
		mSelectDeep = getIntent().getIntExtra(Key_SelectDeep, 1);
		if (getIntent().getExtras().containsKey(Key_FormTitle))
			setFormTitle(getIntent().getExtras().getString(Key_FormTitle));
		else
			setFormTitle(getResources().getString(R.string.carmanager_cartype_formtitle));
		
		mInflater = LayoutInflater.from(this);
		mContext = this;

		setLeftButtonVisible(View.VISIBLE);
		setLeftButtonOnDefaultClickListen();
		setRightButtonVisible(View.INVISIBLE);
		
		details = new HttpJsonDomain(this, new HttpJsonDomainListener() {
			@Override
			public void onFinish(boolean isSuccess, HttpJsonDomain details) {
				// refreshHttpData changes the adapter's data, which Android allows only on the
				// main thread, so it is posted through runOnUiThread.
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
		
		// The search bar is hidden, yet refreshHttpData still passes textSearch's text to
		// createRowListData as the filter.
		LinearLayout layoutSearch = (LinearLayout) findViewById(R.id.layoutSearch);
		layoutSearch.setVisibility(View.GONE);
		
		listView = (PinnedSectionListView)findViewById(R.id.listView);
		
		textSearch = (TextView)findViewById(R.id.txtSearchText);
		buttonSearch = (JYHButton)findViewById(R.id.btnSearch);
		buttonSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				createRowListData(textSearch.getText().toString());
			}
		});
		
		rowList = new ArrayList<DBCarTypeOfCommon>(); 
		
		listView.setBackgroundColor(getResources().getColor(R.color.white));
		listView.setCacheColorHint(0);
		listView.setDivider(new ColorDrawable(getResources().getColor(R.color.listviewdividercolor)));
		listView.setDividerHeight(1);
		listView.setSelector(R.drawable.selector_listview_style);	
		listView.setAdapter(listAdpter);
		listView.setOnItemClickListener(listItemClick);
		
		setInitPullOfListView(listView);
			
		// Posting queues the auto-refresh on the main thread, so it runs only after onCreate has
		// returned.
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
			// Builds the parent chain sent to the results screen. In merged mode (parent level 1,
			// depth above 1) the chain is row, then its group row from mGroupList, then the
			// parent; otherwise the row points straight at the parent. The row's getMainKey has to
			// match a key that refreshHttpData put in mGroupList.
			if (CarTypeSelected2Activity.this.mParentItem != null) {
				if (CarTypeSelected2Activity.this.mParentItem.getLevel() == 1 && mSelectDeep > 1) {//品牌合并二级，查询时直接选车型
					DBCarTypeOfCommon mainItem = mGroupList.get(codeItem.getMainKey());
					codeItem.setParentItem(mainItem);
					codeItem.getParentItem().setParentItem(CarTypeSelected2Activity.this.mParentItem);
				} else
					codeItem.setParentItem(CarTypeSelected2Activity.this.mParentItem);
			}
			
			// Extras use the literal names "Key_MainKey" and "Key_FormTitle", not the values of
			// this class's constants.
			Intent intent = new Intent(CarTypeSelected2Activity.this,SearchCarResultActivity.class);
			intent.putExtra("Key_MainKey", codeItem);
			intent.putExtra("Key_FormTitle", codeItem.getCnName());
			startActivity(intent);
		}
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// On request code 1001 with RESULT_OK, copies the returned Key_ResultKey value into this
		// screen's own result and closes, so the choice moves one screen up.
		if (requestCode == 1001) {
			if (resultCode == RESULT_OK) {
				Intent intent = new Intent();
				intent.putExtra(CarTypeSelected2Activity.Key_ResultKey, data.getExtras().getSerializable(CarTypeSelected2Activity.Key_ResultKey));
				setIntent(intent);
				setResult(RESULT_OK, intent);
				finish();
			}
		}
	}
	
	private PinnedSectionListView.PinnedSectionListAdapter listAdpter = new PinnedSectionListView.PinnedSectionListAdapter() {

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
			// A view is inflated only when none is recycled; the list reuses views per view type,
			// so a recycled view already has the right layout and only its title is rebound.
			if(convertView==null) {
				if (codeItem.getCellType() == Type_Item) {
		        	convertView = mInflater.inflate(R.layout.layout_cell_singletitle, null);
		        	ImageView imageViewMore = (ImageView)convertView.findViewById(R.id.imageViewMore);
		        	// mParentItem is fixed for the whole screen, so setting the arrow once at
		        	// inflation still holds for recycled views; rows under a parent of level 3 or
		        	// more hide it.
		        	if (mParentItem != null && mParentItem.getLevel() >= 3)//第三级不显示更多
		        		imageViewMore.setVisibility(View.INVISIBLE);
		        	else
		        		imageViewMore.setVisibility(View.VISIBLE);
		        }
		        else {
		        	convertView = mInflater.inflate(R.layout.layout_cell_group, null);
		        }    
			}
	       
	        TextView textViewTitle = (TextView)convertView.findViewById(R.id.textViewTitle);
	        textViewTitle.setText(codeItem.getCnName());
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
			// Section rows are disabled, so listItemClick only receives item rows.
			return rowList.get(position).getCellType() == Type_Item;
		}

		@Override
		public boolean isItemViewTypePinned(int viewType) {
			return viewType == Type_Section;
		}
	};

	@Override
	protected void searchHttpData(boolean isFirst) {
		// Skips the call while a request is in flight, so repeated refreshes do not stack.
		if (!details.IsLoading()) {
			RequestParams params = URLManager.getDefaultParams();
			params.setUseJsonStreamer(true);
			// Without a parent, it asks for level 1 in the given area; otherwise it asks for the
			// parent's children one level down. Example: a level-1 parent with depth 2 sends its
			// key, level 2 and selectDeep 2.
			if (mParentItem == null) {
				params.put("level", 1);
				params.put("areaType", mAreaType);
			} else {
				params.put("mainKey", mParentItem.getKey());
				params.put("level", mParentItem.getLevel() + 1);
				if (mSelectDeep > 1 && mParentItem.getLevel() == 1)
					params.put("selectDeep", mSelectDeep);//车辆查询，品牌合并两级
			}			
			
			details.postData(URLManager.getURL(URLManager.URL_SelectAutoType), params);
		}
	}

	@Override
	protected void refreshHttpData() {
		// Only a successful response rebuilds the lists; super.refreshHttpData runs in both cases.
		if (checkHttpResponseStatus(details)) {
			mGroupList.clear();
			rowListSource = details.getBeanList(DBCarTypeOfCommon.class);
			
			String strGroupChars = null;
			// Walks the rows once and starts a new group whenever a row's pinyin initial differs,
			// ignoring case, from the current one; equalsIgnoreCase(null) is false, so a null
			// initial also qualifies.
			for (int i = 0; i < rowListSource.size(); i++) {
				if (strGroupChars == null || !strGroupChars.equalsIgnoreCase(rowListSource.get(i).getPinyinFirst())) {	
					// Rows with a null initial go under "#", and a null after a "#" group adds no
					// new header. The header is inserted at i, and i is bumped so that the loop's
					// own increment steps past the grouped row. Example: A1, A2, B1 becomes A, A1,
					// A2, B, B1.
					if (mSelectDeep <= 1) {//不合并，按首字母分组显示
						if (rowListSource.get(i).getPinyinFirst() != null || 
							!"#".equalsIgnoreCase(strGroupChars)) {//首字不同，生成一条分组
							if (rowListSource.get(i).getPinyinFirst() == null)
								strGroupChars = "#";
							else
								strGroupChars = rowListSource.get(i).getPinyinFirst().toUpperCase();
							DBCarTypeOfCommon cityCode = new DBCarTypeOfCommon();
							cityCode.setCnName(strGroupChars);
							cityCode.setCellType(Type_Section);
							rowListSource.add(i, cityCode);
							i++;
						}							
					} else {//合并二级显示，分组项作为分组标题
						mGroupList.put(rowListSource.get(i).getKey(), rowListSource.get(i));
						if (rowListSource.get(i).isGroup())
							rowListSource.get(i).setCellType(Type_Section);
					}
				}
			}
			
			// Under a level-3 parent, a blank header and then a row titled with the custom-type
			// string are appended after the server rows.
			if (mParentItem != null && mParentItem.getLevel() == 3) {
				//添加分组显示其他分类
				DBCarTypeOfCommon tmpCarType = new DBCarTypeOfCommon();
				tmpCarType.setCnName("");
				tmpCarType.setCellType(Type_Section);
				rowListSource.add(tmpCarType);
				
				//添加特殊分类
				tmpCarType = new DBCarTypeOfCommon();
				tmpCarType.setCnName(getResources().getString(R.string.carmanager_cartype_customtitle));
				rowListSource.add(tmpCarType);
			}
			
			// Reapplies the current search text, so a refresh keeps any filter.
			createRowListData(textSearch.getText().toString());
		}
		super.refreshHttpData();
	}
	
	private void createRowListData(String strSearchText) {
		try {
			// Empty text shows the source list itself rather than a copy, so both fields then
			// refer to one list.
			if (TextUtils.isEmpty(strSearchText)) {
				rowList = rowListSource;
			} else {
				rowList = new ArrayList<DBCarTypeOfCommon>();			
				// The filter keeps only non-section rows whose getCnName contains the text, with
				// case; headers are dropped, so a filtered list shows no groups.
				for (int i = 0; i < rowListSource.size(); i++) {
					if ((strSearchText == null || 
						 strSearchText.equals("") || 
						 rowListSource.get(i).getCellType() != Type_Section &&
						 rowListSource.get(i).getCnName().indexOf(strSearchText) >= 0))
						rowList.add(rowListSource.get(i));
				}
			}
		} catch (Exception ex) {
		}
		
		// Exceptions above are ignored, and the adapter is notified with whatever rowList then
		// holds.
		listAdpter.notifyDataSetChanged();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// These three values are read back in onRestoreInstanceState, with the same defaults as in
		// onCreate.
		outState.putSerializable(Key_MainKey, mParentItem);
		outState.putInt(Key_AreaType, mAreaType);
		outState.putInt(Key_SelectDeep, mSelectDeep);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		mParentItem = (DBCarTypeOfCommon) savedInstanceState
				.getSerializable(Key_MainKey);
		mAreaType = savedInstanceState.getInt(Key_AreaType, 0);
		mSelectDeep = savedInstanceState.getInt(Key_SelectDeep, 1);
	}
}
