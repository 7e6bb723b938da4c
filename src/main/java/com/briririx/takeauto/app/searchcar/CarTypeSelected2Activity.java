/*
 * Shows a pinned-section list of car types fetched from the server and opens the result screen for
 * the row the user taps. onCreate reads the parent item and select depth from the intent, wires
 * the list and search box, and posts the request. The response callback runs refreshHttpData on
 * the UI thread, which turns the response into rowListSource with section rows added.
 * createRowListData then filters it into rowList, the list the adapter reads. mGroupList, filled
 * during grouping, lets a tapped row find its group parent.
 */
package com.briririx.takeauto.app.searchcar;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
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
import com.briririx.takeauto.bean.SearchBean;
import com.briririx.takeauto.database.DBCarTypeOfCommon;
import com.briririx.takeauto.tools.URLManager;
import com.briririx.takeauto.tools.Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class CarTypeSelected2Activity extends BaseFormActivity {
	/**
	 * These key names are read from the launching intent and reused as keys for the saved instance
	 * state.
	 */
	public static final String Key_MainKey = "mainKey";
	public static final String Key_ResultKey = "resultKey";
	public static final String Key_AreaType = "areaType";
	public static final String Key_FormTitle = "formTitle";
	public static final String Key_SelectDeep = "selectDeepKey";

	private int mAreaType;
	/**
	 * Defaults to 1; when above 1 and the parent is level 1, the request sends selectDeep and
	 * grouping fills mGroupList instead of inserting letter headers.
	 */
	private int mSelectDeep;
	/**
	 * Null when the intent has no mainKey extra; it decides the request key, the HOTAUTO branch,
	 * the extra rows for level 3 and the arrow shown on item cells.
	 */
	private DBCarTypeOfCommon mParentItem;

	private HttpJsonDomain details;
	private List<DBCarTypeOfCommon> rowList;
	private PinnedSectionListView listView;
	private TextView textSearch;
	private JYHButton buttonSearch;

	/**
	 * Both values are returned as adapter view types, so they must stay within 0 to
	 * getViewTypeCount() - 1.
	 */
	public final static int Type_Item = 0;
	public final static int Type_Section = 1;

	private LayoutInflater mInflater;

	private Context mContext;
	/**
	 * The full processed response; rowList is either this same list object or a filtered copy of
	 * it.
	 */
	private List<DBCarTypeOfCommon> rowListSource;
	/**
	 * Maps a row key to its row, filled only when mSelectDeep > 1 and cleared on each refresh; the
	 * click handler looks items up here by main key.
	 */
	private HashMap<String, DBCarTypeOfCommon> mGroupList = new HashMap<String, DBCarTypeOfCommon>();

	List<String> mainKeyList = new ArrayList<String>();
	/**
	 * groupList and resultList live as long as the activity; refreshHttpData appends to them and
	 * never clears them.
	 */
	private List<DBCarTypeOfCommon> groupList = new ArrayList<DBCarTypeOfCommon>();
	private List<DBCarTypeOfCommon> resultList = new ArrayList<DBCarTypeOfCommon>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_pulllistviewactivity);
		Util.MyLog("Activity_Name",
				"-----------------CarTypeSelected2Activity----------------",
				true);

		setIsPullEnabled(false);
		setInitPullHeaderView();

		// getExtras() is dereferenced directly, so the activity expects to be started with at
		// least one extra.
		if (getIntent().getExtras().containsKey(Key_MainKey)) {
			mParentItem = (DBCarTypeOfCommon) getIntent().getSerializableExtra(
					Key_MainKey);
		} else {
			mParentItem = null;
		}
		mAreaType = getIntent().getIntExtra(Key_AreaType, 0);
		mSelectDeep = getIntent().getIntExtra(Key_SelectDeep, 1);

		if (getIntent().getExtras().containsKey(Key_FormTitle)) {
			setFormTitle(getIntent().getExtras().getString(Key_FormTitle));
		} else {
			setFormTitle(getResources().getString(
					R.string.carmanager_cartype_formtitle));
		}

		// 加载Inflater
		mInflater = LayoutInflater.from(this);
		mContext = this;

		setLeftButtonVisible(View.VISIBLE);
		setLeftButtonOnDefaultClickListen();
		setRightButtonVisible(View.INVISIBLE);

		// onFinish ignores its success flag; refreshHttpData checks the status itself, and
		// runOnUiThread keeps the list updates on the main thread.
		details = new HttpJsonDomain(this, new HttpJsonDomainListener() {
			@Override
			public void onFinish(boolean success, HttpJsonDomain domain) {
				Runnable runnable = new Runnable() {
					@Override
					public void run() {
						refreshHttpData();
					}
				};
				runOnUiThread(runnable);
			}

			@Override
			public void onProgress(long arg0, long arg1) {
			}

		});

		listView = (PinnedSectionListView) findViewById(R.id.listView);
		textSearch = (TextView) findViewById(R.id.txtSearchText);
		buttonSearch = (JYHButton) findViewById(R.id.btnSearch);
		// Searching filters the loaded rows locally and sends no new request.
		buttonSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				createRowListData(textSearch.getText().toString());
			}
		});

		rowList = new ArrayList<DBCarTypeOfCommon>();

		listView.setCacheColorHint(Color.TRANSPARENT);
		listView.setDivider(new ColorDrawable(getResources().getColor(R.color.listviewdividercolor)));
		listView.setDividerHeight(1);
		listView.setSelector(R.drawable.selector_listview_style);
		// The adapter is attached while rowList is still empty, so the list shows no rows until
		// the response is handled.
		listView.setAdapter(listAdpter);
		listView.setOnItemClickListener(listItemClick);

		searchHttpData(true);
	}

	private AdapterView.OnItemClickListener listItemClick = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> arg0, View view, int position,
				long arg3) {
			// position indexes rowList, the possibly filtered list on screen; isEnabled lets only
			// non-ROOT item rows reach here.
			DBCarTypeOfCommon codeItem = rowList.get(position);
			if (mParentItem != null) {
				// For a level-1 parent with depth above 1, the item's parent is the group row
				// whose key equals the item's main key; the lookup gives null if no such row was
				// recorded.
				if (mParentItem.getLevel() == 1 && mSelectDeep > 1) {
					DBCarTypeOfCommon mainItem = mGroupList.get(codeItem
							.getMainKey());
					codeItem.setParentItem(mainItem);
				} else {
					codeItem.setParentItem(mParentItem);
				}
			}

			Intent intent = new Intent(CarTypeSelected2Activity.this, SearchCarResultActivity.class);
			// These extras use the literal names "Key_MainKey" and "Key_FormTitle", not the values
			// of the Key_ constants above.
			intent.putExtra("Key_MainKey", codeItem);
			intent.putExtra("Key_FormTitle", codeItem.getCnName());
			CarTypeSelected2Activity.this.startActivity(intent);
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// A successful result is passed on to this activity's caller under Key_ResultKey, and the
		// activity then closes.
		case 1001:
			if (resultCode == RESULT_OK) {
				Intent intent = new Intent();
				intent.putExtra(Key_ResultKey, data.getExtras().getSerializable(Key_ResultKey));
				setIntent(intent);
				setResult(RESULT_OK, intent);
				finish();
			}
			break;
		}
	}

	@Override
	protected void searchHttpData(boolean isFirst) {
		// A second call while a request is in flight is dropped, so repeated triggers never post
		// twice.
		if (details.IsLoading())
			return;
		SearchBean searchBean = new SearchBean();
		if (mParentItem != null) {
			searchBean.addExp("mainKey", mParentItem.getKey());
			// selectDeep is sent under the same condition the click handler uses to resolve
			// parents through mGroupList.
			if (mSelectDeep > 1 && mParentItem.getLevel() == 1) {
				searchBean.addExp("selectDeep", mSelectDeep + "");
			}
		}

		details.postData(URLManager.getURL(URLManager.URL_SelectAutoType),
				searchBean);
	}

	@Override
	protected void refreshHttpData() {
		if (checkHttpResponseStatus(details)) {
			mGroupList.clear();
			rowListSource = details.getBeanList(DBCarTypeOfCommon.class);
			// For HOTAUTO, level-1 rows become sections, then every row whose key starts with a
			// group key is copied in group order; a group row matches its own prefix and heads its
			// block. Example: groups A1 and B2 with rows A1, B2, A101, B201 give A1, A101, B2,
			// B201.
			if (mParentItem != null && mParentItem.getMainKey().equals("HOTAUTO")) {
				Log.e("", "HOTAUTO");
				for (int i = 0; i < rowListSource.size(); i++) {
					if (rowListSource.get(i).getLevel() == 1) {
						Log.e("", "Type_Section");
						rowListSource.get(i).setCellType(Type_Section);
						groupList.add(rowListSource.get(i));
					}
				}
				for (int i = 0; i < groupList.size(); i++) {
					for (int j = 0; j < rowListSource.size(); j++) {
						if (rowListSource.get(j).getKey()
								.startsWith(groupList.get(i).getKey())) {
							resultList.add(rowListSource.get(j));
						}
					}
				}
				rowListSource = resultList;
				for (int i = 0; i < rowListSource.size(); i++) {
					if (rowListSource.get(i).getLevel() == 1) {
						Log.e("", "Type_Section_Type_Section");
						rowListSource.get(i).setCellType(Type_Section);
					}
				}
			} else {
				Log.e("", "else_else_else_else");
				// Other parents get rows sorted by key with String.compareTo, which is
				// case-sensitive and lexicographic.
				Collections.sort(rowListSource,
						new Comparator<DBCarTypeOfCommon>() {
							@Override
							public int compare(DBCarTypeOfCommon ds1,
									DBCarTypeOfCommon ds2) {
								return ds1.getKey().compareTo(ds2.getKey());
							}
						});
				for (int i = 0; i < rowListSource.size(); i++) {
					if (rowListSource.get(i).getLevel() == 1) {
						Log.e("", "Type_Section_Type_Section");
						rowListSource.get(i).setCellType(Type_Section);
					}
				}
			}
			String strGroupChars = null;
			// The bound is re-read on each pass because header rows are inserted into the list
			// during the loop.
			for (int i = 0; i < rowListSource.size(); i++) {
				if (strGroupChars == null
						|| !strGroupChars.equalsIgnoreCase(rowListSource.get(i)
								.getPinyinFirst())) {
					// A header is inserted, and i skips past the shifted original row, each time
					// the pinyin initial changes, ignoring case; a null initial maps to "#", and
					// runs of null initials share one "#". Example: B, b, null, null, c gives the
					// headers B, # and C.
					if (mSelectDeep <= 1) {
						if (rowListSource.get(i).getPinyinFirst() != null
								|| strGroupChars == null
								|| !strGroupChars.equalsIgnoreCase("#")) {
							if (rowListSource.get(i).getPinyinFirst() == null) {
								strGroupChars = "#";
							} else {
								strGroupChars = rowListSource.get(i)
										.getPinyinFirst().toUpperCase();
							}

							DBCarTypeOfCommon cityCode = new DBCarTypeOfCommon();
							cityCode.setCnName(strGroupChars);
							cityCode.setCellType(Type_Section);
							rowListSource.add(i, cityCode);
							i++;
						}
					} else {
						// With depth above 1, no headers are inserted; only the first row of each
						// initial run is recorded in mGroupList, and it becomes a section if it is
						// a group.
						mGroupList.put(rowListSource.get(i).getKey(),
								rowListSource.get(i));
						if (rowListSource.get(i).isGroup()) {
							rowListSource.get(i).setCellType(Type_Section);
						}
					}
				}
			}

			// A level-3 parent gets a blank section and a custom-title item appended after all the
			// fetched rows.
			if (mParentItem != null && mParentItem.getLevel() == 3) {
				DBCarTypeOfCommon tmpCarType = new DBCarTypeOfCommon();
				tmpCarType.setCnName("");
				tmpCarType.setCellType(Type_Section);// 分类
				rowListSource.add(tmpCarType);

				tmpCarType = new DBCarTypeOfCommon();
				tmpCarType.setCnName(getResources().getString(
						R.string.carmanager_cartype_customtitle));
				rowListSource.add(tmpCarType);
			}

			// The current search text is applied again, so a filter typed before the response
			// still holds.
			createRowListData(textSearch.getText().toString());

		}
		// The base refresh runs whether or not the status check passed.
		super.refreshHttpData();
	}

	private PinnedSectionListView.PinnedSectionListAdapter listAdpter = new PinnedSectionListView.PinnedSectionListAdapter() {
		@Override
		public long getItemId(int position) {
			// getItem and getItemId hold no data; the click handler and getView read rowList
			// directly.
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
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup arg2) {
			DBCarTypeOfCommon codeItem = rowList.get(position);
			// ListView recycles a view only for the same view type, so the layout inflated for a
			// reused view matches its row type; the arrow's visibility is set only at inflation.
			if (convertView == null) {
				if (codeItem.getCellType() != Type_Section) {
					convertView = mInflater.inflate(
							R.layout.layout_cell_singletitle, null);
					ImageView imageViewMore = (ImageView) convertView
							.findViewById(R.id.imageViewMore);
					if (mParentItem != null && mParentItem.getLevel() >= 3) {
						imageViewMore.setVisibility(View.INVISIBLE);
					} else {
						imageViewMore.setVisibility(View.VISIBLE);
					}
				} else {
					convertView = mInflater.inflate(R.layout.layout_cell_group,
							null);
				}
			}

			TextView textViewTitle = (TextView) convertView
					.findViewById(R.id.textViewTitle);
			textViewTitle.setText(codeItem.getCnName());

			return convertView;
		}

		@Override
		public int getItemViewType(int position) {
			return rowList.get(position).getCellType();
		}

		@Override
		public boolean isEnabled(int position) {
			// Section rows are never clickable, and neither are items whose main key is "ROOT".
			return rowList.get(position).getCellType() == Type_Item
					&& !rowList.get(position).getMainKey().equals("ROOT");
		}

		@Override
		public boolean isItemViewTypePinned(int viewType) {
			return viewType == Type_Section;
		}
	};

	private void createRowListData(String strSearchText) {
		try {
			// Empty text shows rowListSource itself, or a new empty list before any response
			// arrives.
			if (TextUtils.isEmpty(strSearchText)) {
				rowList = rowListSource != null ? rowListSource
						: new ArrayList<DBCarTypeOfCommon>();
			} else {
				rowList = new ArrayList<DBCarTypeOfCommon>();
				// If no response has arrived yet, rowListSource is null and the loop throws; the
				// catch below leaves the new empty rowList in place.
				for (int i = 0; i < rowListSource.size(); i++) {
					if (rowListSource.get(i).getLevel() == 1) {
						rowListSource.get(i).setCellType(Type_Section);

					}
					// && binds tighter than ||, so a row is kept when it is not a section and its
					// Chinese name contains the text, matched case-sensitively; every section row,
					// letter headers included, is dropped.
					if (strSearchText == null
							|| strSearchText.equals("")
							|| rowListSource.get(i).getCellType() != Type_Section
							&& rowListSource.get(i).getCnName()
									.indexOf(strSearchText) >= 0) {
						rowList.add(rowListSource.get(i));

					}
				}
			}
		} catch (Exception e) {

		}
		// The list is notified even after a caught exception.
		listAdpter.notifyDataSetChanged();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// onRestoreInstanceState runs after onCreate has already posted the request with the
		// intent's values, so restored values only affect later response handling and clicks.
		outState.putSerializable(Key_MainKey, mParentItem);
		outState.putInt(Key_AreaType, mAreaType);
		outState.putInt(Key_SelectDeep, mSelectDeep);
	}

	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		mParentItem = (DBCarTypeOfCommon) savedInstanceState
				.getSerializable(Key_MainKey);
		mAreaType = savedInstanceState.getInt(Key_AreaType, 0);
		mSelectDeep = savedInstanceState.getInt(Key_SelectDeep, 1);
	}

}
