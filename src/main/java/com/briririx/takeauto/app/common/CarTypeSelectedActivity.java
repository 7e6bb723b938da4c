/*
 * Takes the user down a server-supplied hierarchy of car types, one level per activity instance,
 * and hands the final choice back to the first caller. Each instance posts a query for the
 * children of mParentItem, or for the level-1 list when there is no parent. refreshHttpData then
 * sorts the response, inserts section rows and, at the deepest level, adds custom-entry rows
 * before createRowListData applies the search text. Tapping a row either starts a new instance for
 * the next level with request code 1001 or returns the item. onActivityResult passes a returned
 * item upward, so each instance in the chain closes in turn.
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
import com.briririx.takeauto.bean.SearchBean;
import com.briririx.takeauto.database.DBCarTypeOfCommon;
import com.briririx.takeauto.dialog.widget.InputDialog;
import com.briririx.takeauto.tools.DialogTools;
import com.briririx.takeauto.tools.URLManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class CarTypeSelectedActivity extends BaseFormActivity {

	public static final int Type_Item = 0;
	public static final int Type_Section = 1;

	public static final String Key_ResultKey = "resultKey";
	public static final String Key_MainKey = "mainKey";
	public static final String Key_FormTitle = "formTitle";
	public static final String Key_SelectDeep = "selectDeepKey";
	public static final String Key_SelectType = "selectType";
	public static final String Key_AreaType = "areaType";

	/**
	 * Select type that makes the deepest level group its items by area type, with each group
	 * ending in a custom-entry row.
	 */
	public static final int SelectType_ReleaseSeekCar = 2;

	private Context mContext;
	private LayoutInflater mInflater;

	private HttpJsonDomain details;
	/**
	 * Item whose children are listed here, carrying its own parent links; null on the first level.
	 */
	private DBCarTypeOfCommon mParentItem;
	/**
	 * Read from Key_SelectDeep with a default of 1. Above 1, a level-1 parent adds selectDeep to
	 * the query, and group rows in the response become sections.
	 */
	private int mSelectDeep;
	private int mSelectType;
	/**
	 * The default of -1 leaves areaType out of every query.
	 */
	private int mAreaType;

	/**
	 * Keyed by item key and filled only when mSelectDeep is above 1. A click uses it to find a
	 * row's group through getMainKey.
	 */
	private HashMap<String, DBCarTypeOfCommon> mGroupList = new HashMap<String, DBCarTypeOfCommon>();

	private PinnedSectionListView listView;
	private TextView textSearch;
	private JYHButton buttonSearch;
	private List<DBCarTypeOfCommon> rowListSource;
	private List<DBCarTypeOfCommon> rowList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_pulllistviewactivity);
		setIsPullEnabled(false);
		setInitPullHeaderView();
		if (getIntent().getExtras().containsKey(Key_MainKey)) {
			this.mParentItem = (DBCarTypeOfCommon) getIntent().getSerializableExtra(Key_MainKey);
		} else {
			this.mParentItem = null;
		}
		this.mAreaType = getIntent().getIntExtra(Key_AreaType, -1);
		this.mSelectDeep = getIntent().getIntExtra(Key_SelectDeep, 1);
		this.mSelectType = getIntent().getIntExtra(Key_SelectType, 1);
		if (getIntent().getExtras().containsKey(Key_FormTitle)) {
			setFormTitle(getIntent().getExtras().getString(Key_FormTitle));
		} else {
			setFormTitle(getResources().getString(R.string.carmanager_cartype_formtitle));
		}
		mInflater = LayoutInflater.from(this);
		mContext = this;
		setLeftButtonVisible(View.VISIBLE);
		setLeftButtonOnDefaultClickListen();
		setRightButtonVisible(View.INVISIBLE);
		details = new HttpJsonDomain(this, new HttpJsonDomainListener() {
			@Override
			public void onProgress(long currentSize, long totalSize) {

			}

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
		});

		listView = (PinnedSectionListView) findViewById(R.id.listView);
		textSearch = (TextView) findViewById(R.id.txtSearchText);
		buttonSearch = (JYHButton) findViewById(R.id.btnSearch);
		buttonSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				createRowListData(textSearch.getText().toString());
			}
		});

		rowList = new ArrayList<DBCarTypeOfCommon>();

		listView.setCacheColorHint(0);
		listView.setDivider(new ColorDrawable(getResources().getColor(R.color.listviewdividercolor)));
		listView.setDividerHeight(1);
		listView.setSelector(R.drawable.selector_listview_style);

		listView.setAdapter(listAdpter);
		listView.setOnItemClickListener(listItemClick);
		searchHttpData(true);
	}

	private AdapterView.OnItemClickListener listItemClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {
			final DBCarTypeOfCommon codeItem = rowList.get(position);
			// A row counts as the custom entry only because its display name equals the
			// custom-title string, whether the server sent it or refreshHttpData added it.
			if (codeItem.getCnName().equalsIgnoreCase(getResources().getString(R.string.carmanager_cartype_customtitle))) {
				String defStr = null;
				if (mParentItem != null)
					defStr = mParentItem.getCnName();
				// The dialog is pre-filled with the parent's name. A non-empty answer renames this
				// row, links it to mParentItem and returns it at once, without going to another
				// level.
				DialogTools.textDialog(CarTypeSelectedActivity.this, R.string.carmanager_cartype_customtitle,
						R.string.carmanager_cartype_dialog_tip, defStr, 1, 20, new InputDialog.OnFinishListener() {
							@Override
							public void onFinish(View v, String text) {
								if (!TextUtils.isEmpty(text)) {
									codeItem.setCnName(text);
									Intent intent = new Intent();
									codeItem.setParentItem(mParentItem);
									intent.putExtra(Key_ResultKey, codeItem);
									setIntent(intent);
									setResult(RESULT_OK, intent);
									finish();
								}
							}
						});

			} else {
				if (mParentItem != null) {
					// For a deep selection under a level-1 parent, the parent chain becomes: the
					// item, then its group found by main key, then mParentItem. Otherwise the item
					// hangs directly under mParentItem.
					if (mParentItem.getLevel() == 1 && mSelectDeep > 1) {
						DBCarTypeOfCommon mainItem = mGroupList.get(codeItem.getMainKey());
						codeItem.setParentItem(mainItem);
						codeItem.getParentItem().setParentItem(mParentItem);
					} else {
						codeItem.setParentItem(mParentItem);
					}
				}

				// Children of a level-3 parent are returned straight away. Any other tap opens the
				// next level with the same settings and waits on request code 1001.
				if (mParentItem != null && mParentItem.getLevel() == 3) {
					Intent intent = new Intent();
					intent.putExtra(Key_ResultKey, codeItem);
					setIntent(intent);
					setResult(RESULT_OK, intent);
					finish();
				} else {
					Intent intent = new Intent(CarTypeSelectedActivity.this, CarTypeSelectedActivity.class);
					intent.putExtra(Key_MainKey, codeItem);
					intent.putExtra(Key_FormTitle, codeItem.getCnName());
					intent.putExtra(Key_SelectDeep, mSelectDeep);
					intent.putExtra(Key_SelectType, mSelectType);
					intent.putExtra(Key_AreaType, mAreaType);
					startActivityForResult(intent, 1001);
				}
			}
		}
	};

	private PinnedSectionListView.PinnedSectionListAdapter listAdpter = new PinnedSectionListView.PinnedSectionListAdapter() {

		@Override
		public int getViewTypeCount() {
			// There are two view types, matching the cell types, so a recycled view is only reused
			// for a row of the kind it was inflated for.
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			return rowList.get(position).getCellType();
		}

		@Override
		public int getCount() {
			return rowList.size();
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
		public boolean isItemViewTypePinned(int viewType) {
			if (viewType == Type_Section) {
				return true;
			}
			return false;
		}

		@Override
		public boolean isEnabled(final int position) {
			return rowList.get(position).getCellType() == Type_Item;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup arg2) {
			DBCarTypeOfCommon codeItem = rowList.get(position);
			if (convertView == null) {
				TextView textViewPrice;
				if (codeItem.getCellType() == Type_Item) {

					convertView = mInflater.inflate(R.layout.layout_cell_singletitle, null);
					ImageView imageViewMore = (ImageView) convertView.findViewById(R.id.imageViewMore);
					textViewPrice = (TextView) convertView.findViewById(R.id.textViewPrice);
					// Whether the row shows the arrow or the price is fixed when the view is
					// inflated, based on the parent's level. At level 3 or deeper the price
					// replaces the arrow.
					if (mParentItem != null && mParentItem.getLevel() >= 3) {
						imageViewMore.setVisibility(View.INVISIBLE);
						textViewPrice.setVisibility(View.VISIBLE);
					} else {
						imageViewMore.setVisibility(View.VISIBLE);
						textViewPrice.setVisibility(View.INVISIBLE);
					}
				} else {
					convertView = mInflater.inflate(R.layout.layout_cell_group, null);
				}
			}
			TextView textViewTitle = (TextView) convertView.findViewById(R.id.textViewTitle);
			textViewTitle.setText(codeItem.getCnName());

			TextView textViewPrice = (TextView) convertView.findViewById(R.id.textViewPrice);
			// Only item rows fill the price field. The label follows a fixed prefix string, or the
			// field is cleared so a reused view does not keep an old price.
			if (codeItem.getCellType() == Type_Item) {
				if (!TextUtils.isEmpty(codeItem.getLabel()))
					textViewPrice.setText(getResources().getString(R.string.select_price_zhidao_text) + codeItem.getLabel());
				else
					textViewPrice.setText("");
			}
			return convertView;
		}

	};

	protected void searchHttpData(boolean isFirst) {
		if (this.details.IsLoading()) {
			return;
		}

		SearchBean searchBean = new SearchBean();
		// A top-level query asks for level 1. A child query asks for the parent's key at the next
		// level, so a level-2 parent sends its key as mainKey and level=3.
		if (mParentItem == null) {
			searchBean.addExp("level", "1");
			if (mAreaType != -1)
				searchBean.addExp("areaType", mAreaType + "");
		} else {
			searchBean.addExp("mainKey", mParentItem.getKey());
			searchBean.addExp("level", (mParentItem.getLevel() + 1) + "");
			if (mAreaType != -1)
				searchBean.addExp("areaType", mAreaType + "");
			if (mSelectDeep > 1 && mParentItem.getLevel() == 1)
				searchBean.addExp("selectDeep", mSelectDeep + "");
		}
		this.details.postData(URLManager.getURL(URLManager.URL_SelectAutoType), searchBean);
	}

	protected void refreshHttpData() {
		if (checkHttpResponseStatus(details)) {
			// The group map is rebuilt from each response so it holds no keys from an earlier
			// download.
			mGroupList.clear();
			rowListSource = this.details.getBeanList(DBCarTypeOfCommon.class);

			// Intermediate levels are sorted by key string before sections are built, so headers
			// follow key order; the deepest level keeps the server's order here.
			if (mParentItem != null && mParentItem.getLevel() != 3) {
				Collections.sort(rowListSource, new Comparator<DBCarTypeOfCommon>() {
					@Override
					public int compare(DBCarTypeOfCommon ds1, DBCarTypeOfCommon ds2) {
						return ds1.getKey().compareTo(ds2.getKey());
					}
				});
			}

			String strGroupChars = null;
			// A header row is inserted each time the pinyin initial changes, compared without
			// regard to case. For initials a, a, b the list becomes header A, A1, A2, header B,
			// B1. The extra i++ steps past the new header so the shifted item is not checked
			// twice.
			for (int i = 0; i < rowListSource.size(); i++) {
				if (strGroupChars == null
						|| (strGroupChars != null && !strGroupChars.equalsIgnoreCase(rowListSource.get(i).getPinyinFirst()))) {
					if (mSelectDeep <= 1) {
						// items without pinyin share a single "#" section
						if (rowListSource.get(i).getPinyinFirst() == null && "#".equalsIgnoreCase(strGroupChars)) {
						} else {
							if (rowListSource.get(i).getPinyinFirst() == null) {
								strGroupChars = "#";
							} else {
								strGroupChars = rowListSource.get(i).getPinyinFirst().toUpperCase();
							}
							DBCarTypeOfCommon cityCode = new DBCarTypeOfCommon();
							cityCode.setCnName(strGroupChars);
							cityCode.setCellType(Type_Section);
							rowListSource.add(i, cityCode);
							i++;
						}
					} else {
						// In deep mode strGroupChars stays null, so every row is recorded in
						// mGroupList and every group row becomes a pinned section.
						mGroupList.put(rowListSource.get(i).getKey(), rowListSource.get(i));
						if (rowListSource.get(i).isGroup()) {
							rowListSource.get(i).setCellType(Type_Section);
						}
					}
				}
			}

			if (mParentItem != null && mParentItem.getLevel() == 3) {
				// Rows are sorted by area type and rebuilt into l. Each area gets a section named
				// by getAreaTypeShow, then its rows, then a custom-entry row. For area types 1, 1,
				// 2 the result is header, row, row, custom, header, row, custom.
				if (mSelectType == SelectType_ReleaseSeekCar) {
					Collections.sort(rowListSource, new Comparator<DBCarTypeOfCommon>() {
						@Override
						public int compare(DBCarTypeOfCommon o1, DBCarTypeOfCommon o2) {
							return o1.getAreaType() - o2.getAreaType();
						}
					});
					List<DBCarTypeOfCommon> l = new ArrayList<DBCarTypeOfCommon>();
					Integer areaType = -1;
					String areaTypeShow = null;
					for (DBCarTypeOfCommon eo : rowListSource) {
						if (!areaType.equals(eo.getAreaType())) {

							// The starting value -1 means no area is open yet, so no custom row is
							// added before the first header.
							if (areaType != -1) {
								DBCarTypeOfCommon at = new DBCarTypeOfCommon();
								at.setCnName(getResources().getString(R.string.carmanager_cartype_customtitle));
								at.setAreaType(areaType);
								l.add(at);
							}
							DBCarTypeOfCommon at = new DBCarTypeOfCommon();
							at.setCnName(eo.getAreaTypeShow());
							at.setAreaType(areaType);
							at.setCellType(Type_Section);
							l.add(at);

							areaType = eo.getAreaType();
							areaTypeShow = eo.getAreaTypeShow();
						}
						l.add(eo);
					}
					// Closes the last area. With an empty response, this lone custom row is the
					// whole list.
					DBCarTypeOfCommon at = new DBCarTypeOfCommon();
					at.setCnName(getResources().getString(R.string.carmanager_cartype_customtitle));
					at.setAreaType(areaType);
					at.setAreaTypeShow(areaTypeShow);
					l.add(at);

					// rowListSource is refilled in place, so it stays the same list object.
					rowListSource.clear();
					rowListSource.addAll(l);
				} else {
					// Other select types get a blank section header and then a single custom-entry
					// row at the end.
					DBCarTypeOfCommon tmpCarType = new DBCarTypeOfCommon();
					tmpCarType.setCnName("");
					tmpCarType.setCellType(Type_Section);
					rowListSource.add(tmpCarType);

					DBCarTypeOfCommon tmpCarType1 = new DBCarTypeOfCommon();
					tmpCarType1.setCnName(getResources().getString(R.string.carmanager_cartype_customtitle));
					rowListSource.add(tmpCarType1);
				}
			}
			createRowListData(textSearch.getText().toString());
		}
		super.refreshHttpData();
	}

	/**
	 * Same filter as the car-source picker: a case-sensitive substring match on getCnName that
	 * keeps no section rows.
	 */
	private void createRowListData(String strSearchText) {

		try {

			if (TextUtils.isEmpty(strSearchText)) {
				this.rowList = rowListSource != null ? rowListSource : new ArrayList<DBCarTypeOfCommon>();
			} else {
				this.rowList = new ArrayList<DBCarTypeOfCommon>();
				for (int i = 0; i < rowListSource.size(); i++) {

					// section rows are left out while filtering
					if (strSearchText == null || strSearchText.equals("")
							|| rowListSource.get(i).getCellType() != Type_Section
							&& rowListSource.get(i).getCnName().indexOf(strSearchText) >= 0) {
						rowList.add(rowListSource.get(i));
					}
				}
			}
		} catch (Exception e) {

		}
		listAdpter.notifyDataSetChanged();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// An item chosen at a deeper level is passed on unchanged, and this level finishes as
		// well. If the child level is cancelled, this level stays open for another choice.
		if (requestCode == 1001 && resultCode == RESULT_OK) {
			Intent intent = new Intent();
			intent.putExtra(Key_ResultKey, data.getExtras().getSerializable(Key_ResultKey));
			setIntent(intent);
			setResult(RESULT_OK, intent);
			finish();
		}
	}

}
