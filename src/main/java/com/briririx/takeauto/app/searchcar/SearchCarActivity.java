/*
 * Shows the car-type library as a sectioned list. A group of commonly used types read from the
 * local database comes first, followed by types fetched from the server and grouped under their
 * first pinyin letter. onCreate wires the search box, builds the list from the local group alone
 * and sends the request. The HTTP callback hops to the UI thread, where refreshHttpData sorts the
 * server rows and createRowListData rebuilds rowList and fastKeyList together. The adapter reads
 * those two fields on every call, so both are replaced as a pair before the list and the
 * fast-scroll bar are refreshed.
 */
package com.briririx.takeauto.app.searchcar;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fendatra.midlibrary.http.HttpJsonDomain;
import cn.fendatra.midlibrary.http.HttpJsonDomainListener;
import cn.fendatra.midlibrary.widget.controls.FastScrollBar;
import cn.fendatra.midlibrary.widget.listview.PinnedSectionListView;

import com.briririx.takeauto.R;
import com.briririx.takeauto.app.main.BaseFormActivity;
import com.briririx.takeauto.bean.SearchBean;
import com.briririx.takeauto.database.DBCarTypeOfCommon;
import com.briririx.takeauto.database.DBManager;
import com.briririx.takeauto.tools.DialogTools;
import com.briririx.takeauto.tools.URLManager;
import com.briririx.takeauto.tools.Util;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SearchCarActivity extends BaseFormActivity  {
	private Context mContext;
	/**
	 * Flattened list the adapter displays, with section header rows mixed in among item rows;
	 * createRowListData rebuilds it.
	 */
	private List<DBCarTypeOfCommon> rowList;
	/**
	 * Commonly used types from the local database; they are shown first under their own header and
	 * left out of the letter grouping.
	 */
	private List<DBCarTypeOfCommon> rowListCommon;
	/**
	 * Server rows, sorted by first pinyin letter before grouping; empty until the first good
	 * response.
	 */
	private List<DBCarTypeOfCommon> rowListSource;
	/**
	 * One entry per section header, in list order, used by the fast-scroll bar to jump to that
	 * header.
	 */
	private List<FastKeyList> fastKeyList = new ArrayList<FastKeyList>();
	private static final String defaultOrder="pkey asc";
	private PinnedSectionListView listView;
	private FastScrollBar  fastScrollBar;
	private LayoutInflater mInflater;
	/**
	 * The cell type values double as adapter view types, so they must stay within 0 to
	 * getViewTypeCount()-1.
	 */
	public static final int Type_Item=0;     //内容项
	public static final int Type_Section=1;  //分组标头
	
	public static final String Key_MainKey = "mainKey";
	public static final String Key_FormTitle = "formTitle";
	public static final String Key_AreaType = "areaType";
	public static final String Key_ResultKey = "resultKey";
	private ImageView search_iv_delete;
	private TextView textSearch;
	private HttpJsonDomain details;

	/**
	 * Label shown on the fast-scroll bar, paired with the rowList position of the header it jumps
	 * to.
	 */
	private class FastKeyList{
		public String Key;
		public int Index;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);    
		this.setContentView(R.layout.layout_searchcar);
		
		Util.MyLog("Activity_Name", "-----------------SearchCarActivity----------------", true);
		
		this.setIsPullEnabled(false);
		this.setInitPullHeaderView();
		this.setFormTitle("车型库");
		mInflater=LayoutInflater.from(this);
		mContext=this;
		this.setLeftButtonOnDefaultClickListen();
		this.setRightButtonVisible(View.INVISIBLE);
		View l= this.findViewById(R.id.layoutSearch);
		l.setVisibility(View.VISIBLE);
		search_iv_delete = (ImageView) findViewById(R.id.search_iv_delete);
		search_iv_delete.setOnClickListener(new View.OnClickListener() {
			@Override 
			public void onClick(View v) {
				textSearch.setText("");
			}
		});
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		textSearch=(TextView)findViewById(R.id.txtSearchText);
		// Shows the clear icon only while the box holds text.
		textSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (TextUtils.isEmpty(s)) {
                    search_iv_delete.setVisibility(View.GONE);
                } else {
                    search_iv_delete.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }

        });
		textSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				@Override
				public boolean onEditorAction(TextView v, int actionId,
						KeyEvent event) {
					boolean ret = false;
					// IME actions can arrive with a null event, so the Enter check tests for null
					// first; returning true consumes the action.
					if (actionId == EditorInfo.IME_ACTION_SEND
							|| (event != null
									&& event.getKeyCode() == KeyEvent.KEYCODE_ENTER 
									&& event.getAction() == KeyEvent.ACTION_DOWN )) {
						postSearchData(textSearch.getText().toString());
						//关闭软键盘
						((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);
						ret = true;
					}
					return ret;
				}
			});
		details=new HttpJsonDomain(this,new HttpJsonDomainListener() {
			@Override
			public void onProgress(long totalSize, long currSize) {
			}
			
			@Override
			public void onFinish(boolean responseCode,HttpJsonDomain jdata) {
				// Hands the result to refreshHttpData through runOnUiThread, so the lists and the
				// adapter are only changed on the UI thread.
				Runnable runnable = new Runnable() {
					@Override
					public void run() {
						refreshHttpData();
					}
				};
				runOnUiThread(runnable);
			}
		});
		
		rowList = new ArrayList<DBCarTypeOfCommon>();
		rowListCommon=DBManager.getDBCarTypeOfCommonList();
		rowListSource=new ArrayList<DBCarTypeOfCommon>();
		// The first build holds only the common group, because no server rows have arrived yet.
		createRowListData();
		//基础列表
		listView  = (PinnedSectionListView) this.findViewById(R.id.listView);
		listView.setCacheColorHint(0x00000000);
		listView.setDivider(new ColorDrawable(this.getResources().getColor(R.color.listviewdividercolor)));  
		listView.setDividerHeight(1);
		listView.setSelector(R.drawable.selector_listview_style);
		listView.setAdapter(listAdpter);
		listView.setOnItemClickListener(listItemClick);

		fastScrollBar = (FastScrollBar) this.findViewById(R.id.fastScrollBar);
		fastScrollBar.bindView(listView);
		fastScrollBar.setVisibility(View.VISIBLE);
		// The response arrives later through the listener set up above.
		this.searchHttpData(true);
   }
	
	/**
	 * An empty query only shows an alert; otherwise the text is passed to the button-search result
	 * screen as both the search string and the title.
	 */
	private void postSearchData(String strSearch) {
		if(TextUtils.isEmpty(strSearch))
			DialogTools.alertDialog(this,R.string.alert_select_null);
		else{
			Intent intent=new Intent(SearchCarActivity.this,SearchCarResultFromButton.class);
			intent.putExtra("Key_SerchString", strSearch);
			intent.putExtra("Key_FormTitle", strSearch);
			intent.putExtra("key_From_Search_Button", true);
			startActivity(intent);	
		}
	}
	@Override
	protected void searchHttpData(boolean isFirst) {
		// Skips the request while one is still in flight; the server is asked for level 1 types.
		if(!this.details.IsLoading()){
			SearchBean l=new SearchBean();
			l.addExp("level","1");
			this.details.postData(URLManager.getURL(URLManager.URL_SelectAutoType),l);
		}
	}

	@Override
	protected void refreshHttpData() {
		// 刷新响应视图
		if(checkHttpResponseStatus(details)){
			rowListSource = details.getBeanList(DBCarTypeOfCommon.class);
			// Orders by first pinyin letter with null letters last, so equal letters sit together
			// for grouping; e.g. "b", null, "a" becomes "a", "b", null.
			Collections.sort(rowListSource, new Comparator<DBCarTypeOfCommon>() {
				@Override
				public int compare(DBCarTypeOfCommon ds1,
						DBCarTypeOfCommon ds2) {
					String p1 = ds1.getPinyinFirst();
					String p2 = ds2.getPinyinFirst();
					if (p1 == null)
						return p2 == null ? 0 : 1;
					if (p2 == null)
						return -1;
					return p1.compareTo(p2);
				}
			});
			createRowListData();
		}
		super.refreshHttpData();
	}
	/**
	 * Rebuilds both rowList and fastKeyList from rowListCommon and rowListSource. With 2 common
	 * rows and source letters a, a, b, the result is: common header, c1, c2, header A, a1, a2,
	 * header B, b1. The fast keys point at positions 0, 3 and 6.
	 */
	private void createRowListData(){
		try{
			//增加常用车型
			rowList=new ArrayList<DBCarTypeOfCommon>();
			fastKeyList=new ArrayList<FastKeyList>();
			int intStartIndex=0;
			if(rowListCommon.size()>0){
				DBCarTypeOfCommon row=new DBCarTypeOfCommon();
				row.setCellType(Type_Section);
				row.setCnName(getResources().getString(R.string.searchcar_cartype_commongroup_title));
				rowList.add(0, row);
				
				FastKeyList k=new FastKeyList();
				k.Key=getResources().getString(R.string.searchcar_cartype_commongroup_fasttitle);
				k.Index=0;
				fastKeyList.add(k);
				
				rowList.addAll(rowListCommon);
				// Letter grouping starts after the common header and its rows; e.g. 2 common rows
				// give a start index of 3.
				intStartIndex=1+rowListCommon.size();
			}
			
			rowList.addAll(rowListSource);
			//增加分组
			String temp = null; 
			for (int i=intStartIndex; i<rowList.size();i++){ 
				// A header is inserted whenever the first letter changes, compared
				// case-insensitively; a row with no pinyin letter gets a "#" header.
				if (temp == null || !temp.equalsIgnoreCase(rowList.get(i).getPinyinFirst())) {
					FastKeyList k=new FastKeyList();
					if(rowList.get(i).getPinyinFirst()==null)
						temp = "#";
					else
						temp = rowList.get(i).getPinyinFirst().toUpperCase();
					DBCarTypeOfCommon row=new DBCarTypeOfCommon();
					row.setCnName(temp);
					row.setCellType(Type_Section);
					rowList.add(i, row);
					
					k.Key=temp;
					k.Index=i;
					fastKeyList.add(k);
					// Steps past the row that the inserted header pushed down, so the next pass
					// checks the following row. E.g. a header inserted at 3 moves the row to 4,
					// and the loop resumes at 5.
					i++; 
				} 
			}
			listAdpter.notifyDataSetChanged();
			fastScrollBar.invalidate();
		}catch(Exception e){
		}
		// Runs even when the try block throws, so the adapter still sees whatever lists were
		// built.
		listAdpter.notifyDataSetChanged();
	}
	
	private AdapterView.OnItemClickListener listItemClick=new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// Positions index rowList directly; isEnabled disables header rows, so only item rows
			// reach here.
			final DBCarTypeOfCommon codeItem = (DBCarTypeOfCommon) rowList.get(position);
			// The insert returns the refreshed common list, which the rebuild at the end of this
			// method places at the top.
			rowListCommon = DBManager.insertDBCarTypeOfCommon(codeItem);
			Intent l=new Intent(SearchCarActivity.this,CarTypeSelected2Activity.class);
			l.putExtra("mainKey", codeItem);
			l.putExtra("selectDeepKey", 2);
			l.putExtra("formTitle", codeItem.getCnName());
			startActivity(l);
			createRowListData();
		}
	};

	///////////////////////////////////////////////////////////////////
	/////////////////自定义适配器                                  /////
	///////////////////////////////////////////////////////////////////
	private FastBaseAdapter listAdpter=new FastBaseAdapter();
	/**
	 * Serves rows to the pinned-section list and section keys to the fast-scroll bar, both read
	 * live from the activity's fields.
	 */
	private class FastBaseAdapter extends PinnedSectionListView.PinnedSectionListAdapter implements FastScrollBar.FastScrollBarAdapter {
		@Override
		public int getViewTypeCount() {
			return 2;
		}
		
		@Override
		public int getItemViewType(int position) {
			// The view type comes from the row itself, so a recycled view always has the layout of
			// its own type.
			return rowList.get(position).getCellType();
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
			return rowList.get(position).getCellType()==Type_Item ;
		}
		
		@Override
		public boolean isItemViewTypePinned(int viewType) {
			return viewType == Type_Section;
		}   

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final DBCarTypeOfCommon codeItem = (DBCarTypeOfCommon) rowList.get(position);
			// Inflates only when there is no view to reuse; item cells hide the more icon once, at
			// inflate time.
			if (convertView == null) {
				if(codeItem.getCellType()==Type_Item){
			    	convertView =mInflater.inflate(R.layout.layout_cell_imagetitle, null);
					((ImageView) convertView.findViewById(R.id.imageViewMore)).setVisibility(View.GONE);
				}else{
					convertView =mInflater.inflate(R.layout.layout_cell_group, null);
				}
			} 
			// The title and image are set on every call, because recycled views still show an
			// earlier row.
			TextView textViewTitle = (TextView) convertView.findViewById(R.id.textViewTitle);
			textViewTitle.setText(codeItem.getCnName());
			if(codeItem.getCellType()==Type_Item){
				ImageView imageViewIcon = (ImageView) convertView.findViewById(R.id.imageViewIcon);
				ImageLoader.getInstance().displayImage(codeItem.getImgUrl(),imageViewIcon, getDefaultImageOptions(R.drawable.pictures_no));
			}
			return convertView;
		}

		
		@Override
		public int getPosition(String keyword) {
			// Linear scan for the keyword; it returns the header's rowList index, or 0 (top of
			// list) for an unknown keyword.
			for(int i=0;i<fastKeyList.size();i++)
				if(fastKeyList.get(i).Key.equals(keyword))
					return fastKeyList.get(i).Index;
			return 0;
		}

		@Override
		public String getKeyword(int index) {
			// Keys are in list order: the common group label first when present, then the letters.
			return fastKeyList.get(index).Key;
		}

		@Override
		public int getKeywordLength() {
			return fastKeyList.size();
		}
	}
}
