/*
 * Lets the user pick a car body or interior colour from a list fetched from the server, and
 * returns the chosen name to the caller as a RESULT_OK extra. onCreate reads the launch extras,
 * wires the search button and the HTTP client, and then posts the query. The HTTP callback hops to
 * the UI thread, where refreshHttpData rebuilds rowListSource from the response and appends fixed
 * rows. createRowListData derives rowList from rowListSource using the search text. The adapter
 * and the click listener both index into rowList, so it is the single list that positions refer
 * to.
 */
package com.briririx.takeauto.app.common;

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

import cn.fendatra.midlibrary.http.HttpJsonDomain;
import cn.fendatra.midlibrary.http.HttpJsonDomainListener;
import cn.fendatra.midlibrary.widget.controls.JYHButton;
import cn.fendatra.midlibrary.widget.listview.PinnedSectionListView;

import com.briririx.takeauto.R;
import com.briririx.takeauto.app.main.BaseFormActivity;
import com.briririx.takeauto.bean.BeanAutoColorItem;
import com.briririx.takeauto.bean.SearchBean;
import com.briririx.takeauto.dialog.widget.InputDialog;
import com.briririx.takeauto.tools.DialogTools;
import com.briririx.takeauto.tools.URLManager;
import com.briririx.takeauto.tools.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * 车辆颜色/车内饰颜色 列表选择页面<br>
 */
public class CarColorSelectedActivity extends BaseFormActivity {
	
	static final public String Key_AutoType = "key_autoType";
	static final public String Key_ResultKey = "resultKey"; // 结果传了出去的key，因为是列表选择，所以只要传名称出去就可以了
	static final public String Key_Type = "key_type";
	static final public String Key_AutoType3Key = "key_autoTyppe3key"; // 类型编码
	static final public String Key_IsFromSeekCar = "key_isFromSeekCar"; // 是否是寻车分段，寻车分段多一个全部的选项
	
	private String autoType;
	private String autoType3Key;
	private int type;
	private boolean isFromSeekCar = false;
	/**
	 * Any Key_Type value other than Type (1) is treated as interior colour, not only this
	 * constant.
	 */
	public static final int Type_CarInteriorColor = 0; // 车内饰颜色类型
	public static final int Type = 1; // 调用本页面的车颜色时 type 的值
	
	
	private TextView textSearch;
	private JYHButton buttonSearch;
	private PinnedSectionListView listView;
	private Context mContext;
	private HttpJsonDomain details;
	private LayoutInflater mInflater;
	/**
	 * When the search text is empty this is the same object as rowListSource, not a copy.
	 */
	private List<BeanAutoColorItem> rowList; // 显示在列表中的数据
	private List<BeanAutoColorItem> rowListSource; // 原始的数据
	
	/**
	 * These values double as adapter view types, so they must stay within 0..getViewTypeCount()-1.
	 */
	public static final int CellType_Item = 0; // 普通单元格
	public static final int CellType_Section = 1; // 分类标题单元格

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_pulllistviewactivity);
		Util.MyLog("Activity_Name","-----------------CarColorSelectedActivity----------------",true);
		setInitPullHeaderView();
		
		// The launching intent must carry extras, because getExtras() is dereferenced here without
		// a null check.
		if (getIntent().getExtras().containsKey(Key_AutoType)) {
			autoType = getIntent().getStringExtra(Key_AutoType);
		} else {
			autoType = null;
		}
		
		if (getIntent().getExtras().containsKey(Key_AutoType3Key)) {
			autoType3Key = getIntent().getStringExtra(Key_AutoType3Key);
		} else {
			autoType3Key = null;
		}
		
		if (getIntent().getExtras().containsKey(Key_IsFromSeekCar)) {
			isFromSeekCar = getIntent().getBooleanExtra(Key_IsFromSeekCar, false);
		} else {
			isFromSeekCar = false;
		}
		
		// A missing Key_Type defaults to Type, so for example a caller passing nothing gets the
		// car colour title and sends "1" to the server.
		type = getIntent().getIntExtra(Key_Type, Type);
		if (type == Type) {
			// 车颜色
			setFormTitle(getResources().getString(R.string.carcolor_form_title_carcolor));
		} else {
			// 车内饰颜色
			setFormTitle(getResources().getString(R.string.carcolor_form_title_carinteriorcolor));
		}
		mInflater = LayoutInflater.from(this);
		mContext = this;
		setLeftButtonVisible(View.VISIBLE);
		setLeftButtonOnDefaultClickListen();
		setRightButtonVisible(View.INVISIBLE);
		listView = (PinnedSectionListView) findViewById(R.id.listView);
		textSearch = (TextView) findViewById(R.id.txtSearchText);
		buttonSearch = (JYHButton) findViewById(R.id.btnSearch);
		// The search filters the data already loaded and sends no new request.
		buttonSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				createRowListData(textSearch.getText().toString());
			}
		});
		// onFinish is posted through runOnUiThread before refreshHttpData runs, because
		// refreshHttpData touches the adapter and other views.
		details = new HttpJsonDomain(this,new HttpJsonDomainListener() {
			@Override
			public void onProgress(long bytesWritten,long totalSize) {}
			@Override
			public void onFinish(boolean isSuccess, HttpJsonDomain json) {
				Runnable runnable = new Runnable() {
					@Override
					public void run() {
						refreshHttpData();
					}
				};
				runOnUiThread(runnable);
			}
		}); 
		
		rowList = new ArrayList<BeanAutoColorItem>();
		rowListSource = new ArrayList<BeanAutoColorItem>();
		listView.setBackgroundColor(getResources().getColor(R.color.white));
		listView.setCacheColorHint(0);
		listView.setDivider(new ColorDrawable(getResources().getColor(R.color.listviewdividercolor)));
		listView.setDividerHeight(1);
		listView.setSelector(R.drawable.selector_listview_style);
		listView.setAdapter(listAdpter);
		listView.setOnItemClickListener(listItemClick);
		setInitPullOfListView(listView);
		pullFrame.autoRefresh();
		// searchHttpData ignores the call while a request is still loading, so overlapping
		// triggers produce one post.
		searchHttpData(true);
	}
	
	/**
	 * 列表项点击事件<br>
	 */
	private AdapterView.OnItemClickListener listItemClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
			final BeanAutoColorItem codeItem = rowList.get(position);
			// The custom row is recognised by its name only (case-insensitive), so a server colour
			// with the same text would also open the input dialog.
			if (codeItem.getCnName().equalsIgnoreCase(getResources().getString(R.string.carcolor_color_customtitle))) { // 自定
				DialogTools.textDialog(CarColorSelectedActivity.this, R.string.carcolor_color_customtitle, R.string.carcolor_color_dialog_tip, null,
					new InputDialog.OnFinishListener() {
						@Override
						public void onFinish(View view, String text) {
							// Empty input leaves the page open with no result. Otherwise the typed
							// text overwrites the name on the shared item in rowListSource.
							if (!TextUtils.isEmpty(text)) {
								codeItem.setCnName(text);
								Intent intent = new Intent();
								intent.putExtra(Key_ResultKey, codeItem.getCnName());
								// Both the activity's own intent and the returned result carry the
								// chosen name.
								setIntent(intent);
								setResult(RESULT_OK, intent);
								finish();
							}
						}
					});
			} else {
				Intent intent = new Intent();
				intent.putExtra(Key_ResultKey, codeItem.getCnName());
				setIntent(intent);
				setResult(RESULT_OK, intent);
				finish();
			}
		 }
	};
	
	/**
	 * 列表适配器<br>
	 * 因为分类和项是不同的UI，所以要用带分类标题的列表<br>
	 * 列表中放入的是对象，带类型<br>
	 */
	private PinnedSectionListView.PinnedSectionListAdapter listAdpter = new PinnedSectionListView.PinnedSectionListAdapter() {
		@Override
		public int getViewTypeCount() {
			return 2; // 支持两种UI
		}

		@Override
		public int getItemViewType(int position) {
			return rowList.get(position).getCellType(); // 列表中放入的是对象，带类型
		}
		
		@Override
		public boolean isItemViewTypePinned(int viewType) {
			return viewType == CellType_Section;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final BeanAutoColorItem codeItem = rowList.get(position);
			View v = convertView;
			// Recycled views come from the same view type, so only a freshly inflated item cell
			// needs its arrow hidden. Both layouts provide textViewTitle.
			if (convertView == null) {
				if (codeItem.getCellType() == CellType_Item) {
					v = mInflater.inflate(R.layout.layout_cell_singletitle, null);
					ImageView imgMore = (ImageView) v.findViewById(R.id.imageViewMore);
					imgMore.setVisibility(View.INVISIBLE);
				} else {
					v = mInflater.inflate(R.layout.layout_cell_group, null);	
				}
			}
			
			TextView labTitle = (TextView) v.findViewById(R.id.textViewTitle);
			labTitle.setText(codeItem.getCnName());
			return v;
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
			// Section headers report disabled, so they cannot be clicked.
			return rowList.get(position).getCellType() == CellType_Item; // 分类标题的单元格不能点击
		}
	};

	@Override
	protected void searchHttpData(boolean isFirst) {
		if (!details.IsLoading()) {
			SearchBean searchBean = new SearchBean();
			searchBean.addExp("autoType", autoType);
			// type is sent as its decimal text, for example 0 becomes "0".
			searchBean.addExp("type", new StringBuilder(String.valueOf(type)).toString());
			searchBean.addExp("autoType3Key", autoType3Key);
			details.postData(URLManager.getURL(URLManager.URL_AutoColor2), searchBean);
		}
	}

	@Override
	protected void refreshHttpData() {
		super.refreshHttpData();
		// On a failed response both lists keep their previous contents.
		if (checkHttpResponseStatus(details)) {
			BeanAutoColorItem autoColor = new BeanAutoColorItem();
			// The rows appended below go after the server colours in this order: optional "all",
			// blank pinned header, custom colour. For example, 3 colours in seek-car mode give 6
			// rows.
			rowListSource = details.getBeanList(BeanAutoColorItem.class);
			if (isFromSeekCar) {
				// 寻车分段多一个全部的选项
				autoColor = new BeanAutoColorItem();
				autoColor.setCnName(getResources().getString(R.string.homefujin_search_sex_all_title));
				rowListSource.add( autoColor);
			}
			// 增加分段的空白标头
			autoColor = new BeanAutoColorItem();
			autoColor.setCnName("");
			autoColor.setCellType(CellType_Section);
			rowListSource.add(autoColor);
			// 增加自定颜色
			autoColor = new BeanAutoColorItem();
			autoColor.setCnName(getResources().getString(R.string.carcolor_color_customtitle));
			rowListSource.add(autoColor);
			// The current search text is reapplied, so a filter typed before the response arrived
			// still holds.
			createRowListData(textSearch.getText().toString());
		}
	}
	
	/**
	 * 获得需要显示在列表中的数据<br>
	 * 
	 * @param strSearchText 查询关键字
	 */
	private void createRowListData(String strSearchText) {
		try {
			// An empty query shows every row, including the blank section header.
			if (TextUtils.isEmpty(strSearchText)) {
				rowList = rowListSource;
			} else {
				rowList = new ArrayList<BeanAutoColorItem>();
				for (int i=0;i<rowListSource.size();i++) {
					if (strSearchText == null || strSearchText.equals("")) {
						rowList.add(rowListSource.get(i));
					} else {
						// 查询时不显示分类标题
						if (rowListSource.get(i).getCellType() != CellType_Section && rowListSource.get(i).getCnName().indexOf(strSearchText) >= 0) {
							rowList.add(rowListSource.get(i));
						}
					}
				}
			}
		} catch (Exception ex) {}
		listAdpter.notifyDataSetChanged();
	}

}
