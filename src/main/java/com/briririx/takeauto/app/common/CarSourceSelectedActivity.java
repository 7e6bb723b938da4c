/*
 * Lets the user pick one car source from a list loaded from the server and hands it back to the
 * calling activity. onCreate sets up the list and search button, then posts a request to the
 * auto-source URL. When the request finishes, its callback moves to the UI thread and calls
 * refreshHttpData, which stores the downloaded beans in rowListSource and builds the visible
 * rowList through createRowListData. Searching only refilters the stored list. Tapping a row
 * returns that bean under Key_ResultKey and closes the activity.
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
import com.briririx.takeauto.bean.BeanCarSourceItem;
import com.briririx.takeauto.bean.SearchBean;
import com.briririx.takeauto.tools.URLManager;
import com.briririx.takeauto.tools.Util;

import java.util.ArrayList;
import java.util.List;

public class CarSourceSelectedActivity extends BaseFormActivity {

	public static final int Type_Item = 0;
	public static final int Type_Section = 1;
	public static final String Key_ResultKey = "resultKey";

	private Context mContext;
	private LayoutInflater mInflater;
	private HttpJsonDomain details;

	private PinnedSectionListView listView;
	private TextView textSearch;
	private JYHButton buttonSearch;
	/**
	 * Full list from the last successful download; null until one arrives.
	 */
	private List<BeanCarSourceItem> rowListSource;
	/**
	 * Rows the adapter shows, either the same object as rowListSource or a filtered copy, so list
	 * positions and click positions index this list.
	 */
	private List<BeanCarSourceItem> rowList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_pulllistviewactivity);
		Util.MyLog("Activity_Name", "-----------------CarSourceSelectedActivity----------------", true);
		setIsPullEnabled(false);
		setInitPullHeaderView();
		setFormTitle(R.string.carmanager_carsource_formtitle);
		mInflater = LayoutInflater.from(this);
		mContext = this;
		setLeftButtonVisible(View.VISIBLE);
		setLeftButtonOnDefaultClickListen();
		setRightButtonVisible(View.INVISIBLE);
		// The finish callback is not assumed to run on the main thread, so the rebuild is posted
		// to the UI thread before any view is touched.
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
				// Refilters the rows already loaded; no new request is made.
				createRowListData(textSearch.getText().toString());
			}
		});

		// Starts empty so the adapter reports zero rows before any data arrives.
		rowList = new ArrayList<BeanCarSourceItem>();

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
			// The position indexes the current, possibly filtered, rowList, so the returned bean
			// is the one the user saw.
			BeanCarSourceItem codeItem = rowList.get(position);
			Intent intent = new Intent();
			intent.putExtra(Key_ResultKey, codeItem);
			setIntent(intent);
			// The chosen bean goes back under Key_ResultKey with RESULT_OK, and finish() then
			// returns control to the activity that started this one.
			setResult(RESULT_OK, intent);
			finish();
		}
	};

	private PinnedSectionListView.PinnedSectionListAdapter listAdpter = new PinnedSectionListView.PinnedSectionListAdapter() {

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
			// Only item rows respond to taps; section rows do not.
			return rowList.get(position).getCellType() == Type_Item;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup arg2) {
			if (convertView == null) {
				// The arrow icon is hidden only when a row view is first inflated, and reused
				// views keep that state. The title is set again on every call.
				convertView = mInflater.inflate(R.layout.layout_cell_singletitle, null);
				ImageView imageViewMore = (ImageView) convertView.findViewById(R.id.imageViewMore);
				imageViewMore.setVisibility(View.INVISIBLE);

			}
			TextView textViewTitle = (TextView) convertView.findViewById(R.id.textViewTitle);
			BeanCarSourceItem codeItem = rowList.get(position);
			textViewTitle.setText(codeItem.getCnName());
			return convertView;
		}

	};

	protected void searchHttpData(boolean isFirst) {
		// A call made while a load is still running does nothing, so requests do not overlap.
		if (this.details.IsLoading()) {
			return;
		}

		// No conditions are added to the SearchBean before it is posted.
		SearchBean searchBean = new SearchBean();
		this.details.postData(URLManager.getURL(URLManager.URL_SelectAutoSource), searchBean);
	}

	protected void refreshHttpData() {
		// The list is replaced only when the response passes the status check, but the base
		// class's refreshHttpData runs either way.
		if (checkHttpResponseStatus(details)) {
			rowListSource = this.details.getBeanList(BeanCarSourceItem.class);
			// Reapplies the text in the search box, so a new download keeps the current filter.
			createRowListData(textSearch.getText().toString());
		}
		super.refreshHttpData();
	}

	private void createRowListData(String strSearchText) {

		try {

			if (TextUtils.isEmpty(strSearchText)) {
				// With no search text, the visible list is the same list object as the source, not
				// a copy, or an empty list while nothing has loaded.
				this.rowList = rowListSource != null ? rowListSource : new ArrayList<BeanCarSourceItem>();
			} else {
				// Matching is a case-sensitive substring test on getCnName. With the text "Au",
				// "Audi" is kept but "audi" is not.
				this.rowList = new ArrayList<BeanCarSourceItem>();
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
		// The adapter is told to redraw even if the try block ended early and rowList was left as
		// it was.
		listAdpter.notifyDataSetChanged();
	}
}
