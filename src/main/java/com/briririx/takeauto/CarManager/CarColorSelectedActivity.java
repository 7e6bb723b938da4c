/*
 * Shows a pinned-section list of car colors loaded by an HTTP POST and returns the chosen color
 * name to the caller. onCreate reads the extras, builds the widgets and starts the request. The
 * HTTP listener posts refreshHttpData to the UI thread; it stores the parsed beans in
 * rowListSource, appends a blank section row and a custom-color row, then reapplies the search
 * text. createRowListData fills rowList, which is the list the adapter and the click handler read.
 * Tapping a color finishes with RESULT_OK, while the custom row first asks for a typed name.
 */
package com.briririx.takeauto.CarManager;

import android.app.Dialog;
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
import cn.fendatra.midlibrary.widget.customdialog.CustomEditDialog;
import cn.fendatra.midlibrary.widget.customdialog.CustomEditListener;
import cn.fendatra.midlibrary.widget.listview.PinnedSectionListView;

import com.briririx.takeauto.Common.BaseFormActivity;
import com.briririx.takeauto.Common.URLManager;
import com.briririx.takeauto.R;
import com.briririx.takeauto.jsonbean.BeanAutoColorItem;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

/**
 * 颜色选择界面
 */
public class CarColorSelectedActivity extends BaseFormActivity {
	/**
	 * Extra keys: the main key is sent as the "typeKey" request parameter, and the result key
	 * carries the chosen name back to the caller.
	 */
	public static final String Key_MainKey = "mainKey";
	public static final String Key_ColorType = "colorType";
	public static final String Key_ResultKey = "resultKey";

	/**
	 * Cell types double as adapter view types, so they must stay in 0..getViewTypeCount()-1, which
	 * is 0..1.
	 */
	public static final int CellType_Item = 0;
	public static final int CellType_Section = 1;

	/**
	 * Sent as the "type" parameter and used to pick the form title.
	 */
	public static final int Type_CarInteriorColor = 0;
	public static final int Type_CarColor = 1;

	private Context mContext;
	private LayoutInflater mInflater = null; // 用于获得布局上下文
	private HttpJsonDomain details;

	private TextView textSearch;
	private JYHButton buttonSearch;
	private PinnedSectionListView listView;
	// 列表相关
	private List<BeanAutoColorItem> rowList, rowListSource; // 当前显示列表与源列表

	private int mColorType;
	private String mMainKey;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_pulllistviewactivity);
		setInitPullHeaderView();
		// When the key is absent, mMainKey stays null and is posted as the "typeKey" value.
		if (getIntent().getExtras().containsKey(Key_MainKey)) {
			mMainKey = getIntent().getStringExtra(Key_MainKey);
		} else {
			mMainKey = null;
		}
		// Defaults to Type_CarColor. Any other value, not only Type_CarInteriorColor, takes the
		// interior-color title below.
		mColorType = getIntent().getIntExtra(Key_ColorType, Type_CarColor);

		if (mColorType == Type_CarColor) {
			setFormTitle(this.getResources().getString(
					R.string.carcolor_form_title_carcolor));
		} else {
			setFormTitle(this.getResources().getString(
					R.string.carcolor_form_title_carinteriorcolor));
		}
		mInflater = LayoutInflater.from(this);
		mContext = this;
		// 界面控件初始化
		setLeftButtonVisible(View.VISIBLE);
		setLeftButtonOnDefaultClickListen();
		setRightButtonVisible(View.INVISIBLE);
		LinearLayout layoutSearch = (LinearLayout) findViewById(R.id.layoutSearch);
		listView = (PinnedSectionListView) findViewById(R.id.listView);

		textSearch = (TextView) findViewById(R.id.txtSearchText);
		buttonSearch = (JYHButton) findViewById(R.id.btnSearch);
		buttonSearch.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				createRowListData(textSearch.getText().toString());
			}
		});

		// refreshHttpData is run through runOnUiThread so the list data and adapter are changed on
		// the UI thread.
		details = new HttpJsonDomain(this, new HttpJsonDomainListener() {
			public void onProgress(long current, long total) {

			}

			public void onFinish(boolean bSuccess, HttpJsonDomain httpJsonDomain) {
				Runnable runnableUi = new Runnable() {
					public void run() {
						refreshHttpData();
					}
				};
				runOnUiThread(runnableUi);
			}

		});
		// Both lists must exist before setAdapter, because getCount reads rowList straight away.
		rowList = new ArrayList<BeanAutoColorItem>();
		rowListSource = new ArrayList<BeanAutoColorItem>();
		listView.setBackgroundColor(this.getResources().getColor(R.color.white));
		listView.setCacheColorHint(0);
		listView.setDivider(new ColorDrawable(this.getResources().getColor(
				R.color.listviewdividercolor)));
		listView.setDividerHeight(1);
		listView.setSelector(R.drawable.selector_listview_style);

		listView.setAdapter(listAdpter);
		listView.setOnItemClickListener(listItemClick);
		setInitPullOfListView(listView);
		// autoRefresh only shows the pull header. searchHttpData sends the actual request.
		pullFrame.autoRefresh();
		searchHttpData(true);
	}

	protected void searchHttpData(boolean isFirst) {
		// While a request is still loading, further calls are dropped rather than queued.
		if (!details.IsLoading()) {
			RequestParams params = URLManager.getDefaultParams();
			params.setUseJsonStreamer(true);
			params.put("typeKey", mMainKey);
			params.put("type", mColorType);
			details.postData(URLManager.getURL(URLManager.URL_AutoColor),
					params);
		}
	}

	/**
	 * Runs after each finished request. The source list is replaced only when the response status
	 * check passes, so a failed request keeps the old rows.
	 */
	protected void refreshHttpData() {
		super.refreshHttpData();
		if (checkHttpResponseStatus(details)) {
			rowListSource = details.getBeanList(BeanAutoColorItem.class);
			// A section row with an empty name is appended after the server rows, followed by the
			// custom-color row. The custom row is later recognised by its name.
			BeanAutoColorItem tmpAutoColor = new BeanAutoColorItem();
			tmpAutoColor.setCnName("");
			tmpAutoColor.setCellType(CellType_Section);
			rowListSource.add(tmpAutoColor);
			tmpAutoColor = new BeanAutoColorItem();
			tmpAutoColor.setCnName(this.getResources().getString(
					R.string.carcolor_color_customtitle));
			rowListSource.add(tmpAutoColor);
			// Reapplies the current search text so a refresh does not discard the user's filter.
			createRowListData(textSearch.getText().toString());

		}

	}

	/**
	 * 生成列表数据
	 * 
	 * @param strSearchText
	 *            查询条件
	 */
	private void createRowListData(String strSearchText) {
		try {
			// With empty text, rowList becomes the same list object as rowListSource, not a copy.
			if (TextUtils.isEmpty(strSearchText)) {
				this.rowList = this.rowListSource;
			} else {
				rowList = new ArrayList<BeanAutoColorItem>();
				for (int i = 0; i < this.rowListSource.size(); i++) {

					// && binds tighter than ||, so a row is kept when it is not a section and its
					// name contains the text. The match is case-sensitive. For example, the text
					// "红" keeps "红色" and drops the blank section row.
					if (strSearchText == null || strSearchText.equals("")
							|| rowListSource.get(i).getCellType() != CellType_Section
							&& rowListSource.get(i).getCnName()
									.indexOf(strSearchText) >= 0) {
						rowList.add(rowListSource.get(i));
					}
				}
			}

		} catch (Exception ex) {

		}
		// Runs even if filtering threw. The adapter reads the rowList field on every call, so the
		// reassignment above takes effect here.
		listAdpter.notifyDataSetChanged();

	}

	private PinnedSectionListView.PinnedSectionListAdapter listAdpter = new PinnedSectionListView.PinnedSectionListAdapter() {
		// Section rows are disabled, so onItemClick only ever receives item rows.
		@Override
		public boolean isEnabled(int position) {
			// 防止点击分节条目时有响应
			return rowList.get(position).getCellType() == CellType_Item;
		}

		// The id and item are unused; the click handler indexes rowList directly.
		@Override
		public long getItemId(int position) {
			// 表仓位返回0即可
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

		// Section rows stick to the top of the list while scrolling.
		@Override
		public boolean isItemViewTypePinned(int viewType) {
			// 判合是否为悬浮的类型单元
			return viewType == CellType_Section ? true : false;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		// The cell type is returned as the view type, so each recycled view is only reused for
		// rows of the same type.
		@Override
		public int getItemViewType(int position) {
			// 获取类型，并且与上方getViewTypeCount返回相对应
			return rowList.get(position).getCellType();
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final BeanAutoColorItem codeItem = rowList.get(position);
			// A layout is chosen only on first inflation. Reuse is safe because the list recycles
			// per view type, and both layouts contain textViewTitle.
			if (convertView == null) {
				if (codeItem.getCellType() == CellType_Item) {
					convertView = mInflater.inflate(
							R.layout.layout_cell_singletitle, null);
					((ImageView) convertView.findViewById(R.id.imageViewMore))
							.setVisibility(View.INVISIBLE);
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

	};

	private android.widget.AdapterView.OnItemClickListener listItemClick = new android.widget.AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> arg0, View view, int position,
				long arg3) {
			// The position refers to the current, possibly filtered, rowList.
			final BeanAutoColorItem codeItem = rowList.get(position);

			// The custom row is identified by comparing its name, ignoring case, with the
			// custom-title string resource.
			if (codeItem.getCnName().equalsIgnoreCase(
					getResources().getString(R.string.carcolor_color_customtitle))) {
				CustomEditDialog.Builder builder = new CustomEditDialog.Builder(
						CarColorSelectedActivity.this);
				builder.setTitle(R.string.carcolor_color_customtitle);
				builder.setEditTipText(R.string.carcolor_color_dialog_tip);
				builder.setMaxSize(5);
				builder.setPositiveButton(R.string.dialog_button_cancel, null);
				// The listener is attached to the OK-labelled button, which is set through
				// setNegativeButton. The cancel-labelled button has no listener.
				builder.setNegativeButton(R.string.dialog_button_ok,
						new CustomEditListener() {
							public void onClick(Dialog dialog, int which,
									String val) {
								// Empty input sets no result and does not finish the activity.
								if (!TextUtils.isEmpty(val)) {
									// The typed value is written onto the shared bean before it is
									// returned.
									codeItem.setCnName(val);
									Intent intent = new Intent();
									intent.putExtra(Key_ResultKey,
											codeItem.getCnName());
									// setIntent replaces this activity's own intent, while
									// setResult delivers the intent to the caller.
									CarColorSelectedActivity.this.setIntent(intent);
									CarColorSelectedActivity.this.setResult(RESULT_OK,
											intent);
									
									CarColorSelectedActivity.this.finish();
								}

							}
						});
				builder.create().show();
			} else {

				// A plain color returns its name at once, with no dialog.
				Intent intent = new Intent();
				intent.putExtra(Key_ResultKey, codeItem.getCnName());
				CarColorSelectedActivity.this.setIntent(intent);
				CarColorSelectedActivity.this.setResult(RESULT_OK, intent);
				
				CarColorSelectedActivity.this.finish();
			}
		}
	};

}
