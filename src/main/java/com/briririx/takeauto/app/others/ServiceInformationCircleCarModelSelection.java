/*
 * Lets the user pick car types from a server list and hands the choice back to the caller as an
 * activity result. onCreate sets up the views and starts the request, and its callback runs
 * refreshHttpData on the UI thread. That method sorts the entries by pinyin initial and rebuilds
 * rowList, fastKeyList and isCBSelected together. The pinned list and the fast scroll bar both
 * read these through one adapter. A tap in normal mode returns one row, while the right button
 * switches to a checkbox mode that returns up to four names.
 */
package com.briririx.takeauto.app.others;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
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
import com.briririx.takeauto.tools.DialogTools;
import com.briririx.takeauto.tools.URLManager;
import com.briririx.takeauto.tools.Util;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ServiceInformationCircleCarModelSelection extends BaseFormActivity {

	public static final String Key_ResultKey = "resultKey";
	public static final String Key_FormTitle = "formTitle";
	public static final String Key_MainKey = "mainKey";
	public static final String Key_AreaType = "areaType";

	public static final int Type_Item = 0;
	public static final int Type_Section = 1;

	/**
	 * One entry per section header: its letter and that header's row index in rowList, read by the
	 * fast scroll bar through the adapter.
	 */
	private List<FastKeyList> fastKeyList = new ArrayList<FastKeyList>();
	/**
	 * Rows actually shown: server entries with section header rows inserted, so every position
	 * used by the adapter, isCBSelected and the click handlers refers to this list.
	 */
	private List<DBCarTypeOfCommon> rowList;
	/**
	 * Sorted server entries before headers are added; createRowListData removes its first entry in
	 * place.
	 */
	private List<DBCarTypeOfCommon> rowListSource;
	private FastScrollBar fastScrollBar;
	private PinnedSectionListView listView;
	private FastBaseAdapter listAdpter = new FastBaseAdapter();
	private HttpJsonDomain details;
	/**
	 * While true, a plain tap returns nothing, and newly inflated rows show their checkbox.
	 */
	private boolean isOP = false;// 是否操作中
	/**
	 * Reassigned by getView for whichever row it is binding, so it only means something inside one
	 * getView call.
	 */
	public ViewHolder holder;// 多选列表项
	private LayoutInflater mInflater;//列表布局加载

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.informationcircle_carmodelselection);

		Util.MyLog("Activity_Name", "-----------------ServiceInformationCircleCarModeSelection----------------", true);
		setIsPullEnabled(false);
		setInitPullHeaderView();
		setFormTitle(getResources().getString(R.string.seekcar_cartype_title));
		mInflater = LayoutInflater.from(this);
		// 设置左上角按钮功能
		setLeftButtonOnClickListen(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// 返回上级页面
				finish();
			}
		});
		// 设置右上角按钮功能
		setRightButtonVisible(View.INVISIBLE);
		setRightButtonVisible(View.VISIBLE);
		setRightButtonText(R.string.multiple_choice);//多选
		setRightButtonOnClickListen(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The same button enters and leaves multi-select mode.
				isOP = !isOP;
				if (isOP) {
					setRightButtonText(R.string.selfpersoninfo_cancel_title);//取消
					// Setting the adapter again makes the list inflate fresh rows, so getView can
					// apply the checkbox visibility for the new mode.
					listView.setAdapter(listAdpter);
				} else {
					// The checkbox handler sets the label to 完成 once any box is checked and to 取消
					// when none are, so only the first case returns a result.
					if (!getRightButtonText().toString().trim().equals("取消")){//完成
					listAdpter.notifyDataSetChanged();
					// Counts the checked rows to choose the title format.
					int index = 0;
					for (int i = 0; i < isCBSelected.size(); i++) {
						if (isCBSelected.get(i).booleanValue() == true)
							index++;
					}
					StringBuilder title = new StringBuilder();
					// One choice gives the bare name; otherwise each name gets a trailing
					// semicolon, so picking A and B gives "A;B;".
					if (index == 1) {
						for (Map.Entry<Integer, Boolean> entry : isCBSelected
								.entrySet()) {
							Object key = entry.getKey();
							Object val = entry.getValue();
							if ((Boolean) val == true) {
								// Records each chosen row keyed by its rowList position.
								isSelected.put((Integer) key,
										(DBCarTypeOfCommon) rowList
												.get(((Integer) key)
														.intValue()));
								title.append(rowList.get(((Integer) key)
										.intValue()).getCnName());
							}
						}
					} else {
						for (Map.Entry<Integer, Boolean> entry : isCBSelected
								.entrySet()) {
							Object key = entry.getKey();
							Object val = entry.getValue();
							if ((Boolean) val == true) {
								isSelected.put((Integer) key,
										(DBCarTypeOfCommon) rowList
												.get(((Integer) key)
														.intValue()));
								title = title.append(rowList.get(
										((Integer) key).intValue())
										.getCnName()
										+ ";");
							}
						}
						
					}
					// 返回页面
					if (title.toString().trim() != null) {
						// Only the joined names are returned, under Key_FormTitle; a single tap
						// also sends the row itself under Key_MainKey.
						Intent intent = new Intent();
						intent.putExtra(Key_FormTitle, title.toString());
						setIntent(intent);
						setResult(RESULT_OK, intent);
						finish();
					}
					} 
					else{
						// Leaving with nothing checked restores the button and the plain rows
						// without returning a result.
						setRightButtonText(R.string.multiple_choice);//多选
						listView.setAdapter(listAdpter);
					}
				}
			}
		});

		// The callback posts refreshHttpData to the UI thread because it changes views; it runs
		// whether or not succ is true, and refreshHttpData checks the response status itself.
		details = new HttpJsonDomain(this, new HttpJsonDomainListener() {
			@Override
			public void onProgress(long completed, long total) {
			}

			@Override
			public void onFinish(boolean succ, final HttpJsonDomain obj) {
				Runnable runnable = new Runnable() {
					@Override
					public void run() {
						refreshHttpData();
					}
				};
				ServiceInformationCircleCarModelSelection.this.runOnUiThread(runnable);
			}
		});

		rowList = new ArrayList<DBCarTypeOfCommon>();
		rowListSource = new ArrayList<DBCarTypeOfCommon>();
		// rowListSource is still empty here, so remove(0) throws and the exception is swallowed;
		// the call just leaves an empty rowList and isCBSelected for the adapter until data
		// arrives.
		createRowListData();
		listView = (PinnedSectionListView) findViewById(R.id.listView);
		listView.setCacheColorHint(0);
		listView.setDivider(new ColorDrawable(getResources().getColor(R.color.listviewdividercolor)));
		listView.setDividerHeight(1);
		listView.setSelector(R.drawable.selector_listview_style);
		listView.setAdapter(listAdpter);
		listView.setOnItemClickListener(listItemClick);

		fastScrollBar = (FastScrollBar) findViewById(R.id.fastScrollBar);
		fastScrollBar.bindView(listView);
		fastScrollBar.setVisibility(View.VISIBLE);

		// Starts the level-1 request; the rows appear once refreshHttpData runs.
		searchHttpData(true);
	}

	private AdapterView.OnItemClickListener listItemClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(final AdapterView<?> parent, View v,
				final int i, long l) {
			// In multi-select mode only the checkboxes act; header rows are disabled by isEnabled,
			// so i points at a real entry.
			if (isOP == false) {
				final DBCarTypeOfCommon codeItem = rowList.get(i);
				// 返回页面
				Intent intent = new Intent();
				intent.putExtra(Key_MainKey, codeItem);
				intent.putExtra(Key_FormTitle, codeItem.getCnName());
				setIntent(intent);
				setResult(RESULT_OK, intent);
				finish();
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Any key closes the screen before the default handling runs.
		finish();
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void searchHttpData(boolean offset) {
		// A new request is skipped while one is still loading; the offset flag is not used.
		if (!details.IsLoading()) {
			SearchBean params = new SearchBean();
			params.addExp("level", "1");
			details.postData(URLManager.getURL(URLManager.URL_SelectAutoType), params);
		}
	}

	@Override
	protected void refreshHttpData() {
		if (checkHttpResponseStatus(details)) {
			rowListSource = details.getBeanList(DBCarTypeOfCommon.class);
			// Entries with no pinyin initial sort last and the rest use case-sensitive String
			// order, so equal initials sit next to each other and each group gets one header.
			Collections.sort(rowListSource, new Comparator<DBCarTypeOfCommon>() {
					@Override
					public int compare(DBCarTypeOfCommon ds1, DBCarTypeOfCommon ds2) {
						String p1 = ds1.getPinyinFirst();
						String p2 = ds2.getPinyinFirst();
						if (p1 == null) {
							return p2 == null ? 0 : 1;
						}
						if (p2 == null) {
							return -1;
						}
						return p1.compareTo(p2);
					}
				});
				createRowListData();
		}
		super.refreshHttpData();
	}

	private void createRowListData() {
		try {
			int start = 0;
			rowList = new ArrayList<DBCarTypeOfCommon>();
			fastKeyList = new ArrayList<FastKeyList>();
			
			//去掉首项
			rowListSource.remove(0);
			rowList.addAll(rowListSource);
			String prv = null;
			// 按拼音首字母插入分组标题行
			for (int i = start; i < rowList.size(); i++) {
				// A null initial never matches prv, because equalsIgnoreCase(null) is false, so
				// each such entry gets its own "#" header.
				if (prv == null || !prv.equalsIgnoreCase(rowList.get(i).getPinyinFirst())) {
					if (rowList.get(i).getPinyinFirst() == null) {
						prv = "#";
					} else {
						prv = rowList.get(i).getPinyinFirst().toUpperCase();
					}
					DBCarTypeOfCommon carType = new DBCarTypeOfCommon();
					carType.setCnName(prv);
					carType.setCellType(Type_Section);
					rowList.add(i, carType);
					FastKeyList fastKey = new FastKeyList();
					fastKey.Key = prv;
					fastKey.Index = i;
					fastKeyList.add(fastKey);
					// Skips the entry that was just shifted behind the new header, since it
					// already started this group.
					i++;
				}
			}
			listAdpter.notifyDataSetChanged();
			fastScrollBar.invalidate();
		} catch (Exception e) {
		}
		// Every row, headers included, starts unchecked; the keys are rowList positions, so the
		// map must be rebuilt whenever rowList changes.
		isCBSelected = new HashMap<Integer, Boolean>();
		for (int j = 0; j < rowList.size(); j++) {
			isCBSelected.put(j, false);
		}
		listAdpter.notifyDataSetChanged();
	}

	/**
	 * Supplies both the two-type pinned list and the letter index that FastScrollBar reads through
	 * getPosition, getKeyword and getKeywordLength.
	 */
	private class FastBaseAdapter extends PinnedSectionListView.PinnedSectionListAdapter implements
			FastScrollBar.FastScrollBarAdapter {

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
		public boolean isEnabled(int position) {
			// Header rows cannot be clicked or selected.
			return rowList.get(position).getCellType() == Type_Item;
		}

		@Override
		public boolean isItemViewTypePinned(int viewType) {
			return viewType == Type_Section ? true : false;
		}

		@Override
		public int getViewTypeCount() {
			// The two view types are Type_Item (0) and Type_Section (1), so getItemViewType stays
			// below this count.
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			return rowList.get(position).getCellType();
		}

		@Override
		public View getView(final int position, View convertView,
				final ViewGroup parent) {
			DBCarTypeOfCommon codeItem = rowList.get(position);
			// Checkbox visibility is set only when a row is inflated, which is why switching modes
			// resets the adapter.
			if (convertView == null) {
				if (codeItem.getCellType() == Type_Item) {
					holder = new ViewHolder();
					// - Simple cell layout : 单rowView
					convertView = mInflater.inflate(R.layout.informationcircle_caritem, null);
					holder.checkBox = (CheckBox) convertView.findViewById(R.id.cb_op);
					//多选模式下显示复选框
					if (isOP){
						holder.checkBox.setVisibility(View.VISIBLE);
					}
					else{
						holder.checkBox.setVisibility(View.GONE);
					}
					
					holder.imageView = (ImageView) convertView.findViewById(R.id.imageViewIcon);
					holder.title = (TextView) convertView.findViewById(R.id.textViewTitle);
					convertView.setTag(holder);
					ImageView imageViewMore = (ImageView) convertView.findViewById(R.id.imageViewMore);
					imageViewMore.setVisibility(View.GONE);
				} else {
					// - Group cell layout : Section 多rowView
					convertView = mInflater.inflate(R.layout.layout_cell_group,
							null);
				}
			} else {
				// A recycled header view has no tag, so holder becomes null, but only the item
				// branch reads it.
				holder = (ViewHolder) convertView.getTag();
			}

			if (codeItem.getCellType() == Type_Item) {
				// - Simple cell layout : 单rowView
				holder.title.setText(codeItem.getCnName());
				ImageLoader.getInstance().displayImage(codeItem.getImgUrl(),
						holder.imageView, getDefaultImageOptions(R.drawable.pictures_no));

				// Recycled rows take their checked state from isCBSelected, not from the reused
				// view.
				holder.checkBox.setChecked(isCBSelected.get(position)
						.booleanValue());
				holder.checkBox.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {

						
						if (isCBSelected.get(position) == true) {
							isCBSelected.put(position, false);
							//统计已选数量
							for (Map.Entry<Integer, Boolean> entry : isCBSelected
									.entrySet()) {
								Object key = entry.getKey();
								Object val = entry.getValue();
								if ((Boolean) val == true) {
									isSelected_true.put(
											((Integer) key).intValue(),
											isCBSelected
													.get(key));
								}
							}
							// isSelected_true only serves to count the checked rows and is cleared
							// right after.
							count = isSelected_true.size();
							isSelected_true.clear();
							if (count!=0){
								setRightButtonText(R.string.selfpersoninfo_finish_title);//完成
							}
							else{
								setRightButtonText(R.string.selfpersoninfo_cancel_title);//取消
							}
						} else {
							// count is the number checked before this click, so a fifth pick shows
							// an alert and the box stays unchecked.
							if (count<4){
							isCBSelected.put(position, true);
							//统计已选数量
							for (Map.Entry<Integer, Boolean> entry : isCBSelected
									.entrySet()) {
								Object key = entry.getKey();
								Object val = entry.getValue();
								if ((Boolean) val == true) {
									isSelected_true.put(
											((Integer) key).intValue(),
											isCBSelected
													.get(key));
								}
							}
							count = isSelected_true.size();
							isSelected_true.clear();
							
							if (count!=0){
								setRightButtonText(R.string.selfpersoninfo_finish_title);//完成
							}
							else{
								setRightButtonText(R.string.selfpersoninfo_cancel_title);//取消
							}
							}
							else{
								DialogTools.alertDialog(view.getContext(), "最多只能选择四种车型");
							}
						}
					
						// Rebinds the visible rows so the checkboxes match isCBSelected.
						notifyDataSetChanged();
					}

				});
				
			} else {
				// - Group cell layout : Section 多rowView
				TextView textViewTitle = (TextView) convertView
						.findViewById(R.id.textViewTitle);
				textViewTitle.setText(codeItem.getCnName());
			}

			return convertView;
		}

		@Override
		public int getPosition(String keyword) {
			// Returns the header row index for the letter, or 0 when there is no such group.
			int position = 0;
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
			return fastKeyList.get(index).Key;
		}

		@Override
		public int getKeywordLength() {
			return fastKeyList.size();
		}
	}

	/**
	 * Pairs a section letter with the row index of its header.
	 */
	private class FastKeyList {
		public int Index;
		public String Key;
	}

	//多选
	public HashMap<Integer, Boolean> isCBSelected;
	/**
	 * Rows chosen in multi-select mode, keyed by rowList position.
	 */
	public HashMap<Integer, DBCarTypeOfCommon> isSelected = new HashMap<Integer, DBCarTypeOfCommon>();
	/**
	 * Scratch map used only to count the checked rows.
	 */
	public HashMap<Integer, Boolean> isSelected_true = new HashMap<Integer, Boolean>();
	/**
	 * Number of rows checked, updated only by checkbox clicks.
	 */
	int count = 0;
	
	public class ViewHolder {
		CheckBox checkBox;
		TextView title;
		ImageView imageView;
	}
}
