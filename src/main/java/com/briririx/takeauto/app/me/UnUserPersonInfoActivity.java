/*
 * Shows another user's profile as a pinned-section, pull-to-refresh list built from the BeanUserEO
 * passed in the intent. createCellList turns that bean once into rows, and the anonymous adapter
 * renders each row by its CellType. On resume the pull frame auto-refreshes, and searchHttpData
 * posts the viewer's key and the viewed user's key to the load URL. When the request finishes,
 * refreshHttpData runs on the UI thread and redraws the list if the response status checks out.
 * Tapping a phone row opens the phone dialog for the user.
 */
package com.briririx.takeauto.app.me;

import android.content.Context;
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
import cn.fendatra.midlibrary.widget.listview.PinnedSectionListView;

import com.briririx.takeauto.R;
import com.briririx.takeauto.app.main.BaseFormActivity;
import com.briririx.takeauto.bean.BeanUserEO;
import com.briririx.takeauto.tools.DialogTools;
import com.briririx.takeauto.tools.SelfPersonInfo;
import com.briririx.takeauto.tools.URLManager;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

public class UnUserPersonInfoActivity extends BaseFormActivity {
	/**
	 * onCreate expects the intent extras to carry a Serializable BeanUserEO under this key.
	 */
	public static final String Key_UserEO = "Key_UserEO";
	private PinnedSectionListView listView;
	private BeanUserEO beanUserEO;
	private HttpJsonDomain details;
	private Context mContext;
	private List<CellValue> cellList = new ArrayList<CellValue>();
	private LayoutInflater mInflater;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_pulllistviewactivity);
		mContext = this;
		mInflater = LayoutInflater.from(this);

		beanUserEO = (BeanUserEO) this.getIntent().getExtras()
				.getSerializable(Key_UserEO);
		setLeftButtonOnDefaultClickListen();
		setRightButtonVisible(View.INVISIBLE);
		setFormTitle(getResources().getString(R.string.personinfoform_title));
		details = new HttpJsonDomain(this, new HttpJsonDomainListener() {
			@Override
			public void onProgress(long bytesWritten, long totalSize) {

			}

			@Override
			public void onFinish(boolean isMemoryCache, HttpJsonDomain details) {
				// refreshHttpData is posted to the UI thread because it notifies the list adapter,
				// which must happen there.
				Runnable runnable = new Runnable() {

					@Override
					public void run() {
						refreshHttpData();
					}
				};
				runOnUiThread(runnable);
			}
		});
		setInitPullHeaderView();
		// The adapter reads the cellList field on every call, so filling it here before setAdapter
		// is what the list first shows.
		cellList = new ArrayList<CellValue>();
		createCellList();

		listView = (PinnedSectionListView) this.findViewById(R.id.listView);
		listView.setBackgroundColor(this.getResources().getColor(R.color.white));
		listView.setCacheColorHint(0);
		listView.setSelector(R.drawable.selector_listview_style);
		listView.setAdapter(listAdapter);
		listView.setOnItemClickListener(listClick);
		setInitPullOfListView(listView);

	}

	protected void onResume() {
		super.onResume();
		// Posting defers autoRefresh until the pull frame has been laid out.
		pullFrame.post(new Runnable() {
			@Override
			public void run() {
				pullFrame.autoRefresh();
			}
		});
	}

	@Override
	protected void searchHttpData(boolean isFirst) {
		// The loading check stops a new post while one is still in flight, for example when
		// onResume refreshes during a pending load.
		if (!details.IsLoading()) {

			super.searchHttpData(isFirst);
			RequestParams params = URLManager.getDefaultParams();
			params.setUseJsonStreamer(true);

			params.put("userKey", SelfPersonInfo.PersonUserEO().getKey());
			// userKey identifies the viewer and key identifies the profile being shown.
			params.put("key", beanUserEO.getKey());

			details.postData(URLManager.getURL(URLManager.URL_LoadBuser),
					params);
		}
	}

	@Override
	protected void refreshHttpData() {
		super.refreshHttpData();
		if (checkHttpResponseStatus(details)) {
			listAdapter.notifyDataSetChanged();
		}
	}

	// 必须实现的ListView适配器类
	private PinnedSectionListView.PinnedSectionListAdapter listAdapter = new PinnedSectionListView.PinnedSectionListAdapter() {

		@Override
		public Object getItem(int position) {
			// getItem and getItemId are placeholders; the click handler and getView index cellList
			// directly.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@SuppressWarnings("deprecation")
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are built per type, and a recycled view has the right kind only because
			// getItemViewType gives each of the three kinds its own number.
			if (convertView == null) {
				if (cellList.get(position).cellType == CellType.Group) {
					convertView = mInflater.inflate(
							R.layout.layout_cell_group, null);
				} else if (cellList.get(position).cellType == CellType.HeaderLogo) {
					convertView = new CellCompanyPerson(mContext);
					((CellCompanyPerson) convertView).imageViewMore.setVisibility(View.INVISIBLE);
				} else {
					convertView = mInflater.inflate(
							R.layout.layout_cell_titlevalue, null);
				}
			}

			// The header row fills CellCompanyPerson from the bean with 1 and false and skips the
			// title/value code below.
			if (cellList.get(position).cellType == CellType.HeaderLogo) {
				((CellCompanyPerson) convertView).setData(beanUserEO,
						1, false);
			} else if (cellList.get(position).cellType != CellType.Group) {
				CellValue e = cellList.get(position);
				TextView textViewTitle = (TextView) convertView
						.findViewById(R.id.textViewTitle);
				textViewTitle.setText(e.cellTitle);
				TextView textViewDetails = (TextView) convertView
						.findViewById(R.id.textViewDetails);
				// Recycled rows can carry old text and icons, so details, state and image are
				// cleared before this row's values are set.
				textViewDetails.setText("");
				TextView textViewState = (TextView) convertView
						.findViewById(R.id.textViewState);
				textViewState.setText("");
				textViewState.setVisibility(View.GONE);
				ImageView imageView = (ImageView) convertView
						.findViewById(R.id.imageView);
				imageView.setVisibility(View.GONE);
				ImageView imageViewMore = (ImageView) convertView
						.findViewById(R.id.imageViewMore);
				// The arrow marks phone rows, which are the ones the click handler responds to.
				if (e.cellType == CellType.PhoneNum) {
					imageViewMore.setVisibility(View.VISIBLE);
				} else {
					imageViewMore.setVisibility(View.INVISIBLE);
				}
				if (e.cellValue == null) {
					textViewDetails.setText("");
				} else {
					textViewDetails.setText(e.cellValue.toString());
				}
				if (cellList.get(position).cellType == CellType.Name) {
					switch (SelfPersonInfo.PersonUserEO().getStatusIdCard()) {
					case 0:
						imageViewMore.setVisibility(View.VISIBLE);
						break;
					case 1:
						imageViewMore.setVisibility(View.INVISIBLE);
						break;
					case 2:
						imageViewMore.setVisibility(View.INVISIBLE);
						break;
					default:
						imageViewMore.setVisibility(View.VISIBLE);
						break;
					}
				}

			} else {
				CellValue e = cellList.get(position);
				TextView textViewTitle = (TextView) convertView
						.findViewById(R.id.textViewTitle);
				// Rows created without a title keep the default 0, which is not passed to setText;
				// the group row gets empty text.
				if (e.cellTitle != 0) {
					textViewTitle.setText(e.cellTitle);
				} else {
					textViewTitle.setText("");
				}
			}

			return convertView;
		}

		@Override
		public int getViewTypeCount() {
			// Must cover every value getItemViewType returns: 0 for Group, 1 for HeaderLogo, 2 for
			// the rest.
			return 3;
		}

		@Override
		public int getItemViewType(int position) {
			return (cellList.get(position).cellType == CellType.Group ? 0
					: (cellList.get(position).cellType == CellType.HeaderLogo ? 1
							: 2));
		}

		@Override
		public int getCount() {
			return cellList.size();
		}
	};

	// 给ListView设置数据
	private void createCellList() {
		// Row order is header, group, phone, backup phone, QQ, WeChat; each phone row appears only
		// when its number is non-empty, so a user with only phone2 gets five rows.
		cellList.clear();
		CellValue e = new CellValue();
		e.cellType = CellType.HeaderLogo;
		cellList.add(e);

		e = new CellValue();
		e.cellType = CellType.Group;
		cellList.add(e);
		if (!TextUtils.isEmpty(beanUserEO.getPhone())) {
			e = new CellValue();
			e.cellType = CellType.PhoneNum;
			e.cellTitle = R.string.selfpersoninfo_phonenum_title;
			e.cellValue = beanUserEO.getPhone();
			cellList.add(e);
		}
		if (!TextUtils.isEmpty(beanUserEO.getPhone2())) {
			e = new CellValue();
			e.cellType = CellType.PhoneNum;
			e.cellTitle = R.string.selfpersoninfo_bakphonenum_title;
			e.cellValue = beanUserEO.getPhone2();
			cellList.add(e);
		}
		e = new CellValue();
		e.cellType = CellType.QQNum;
		e.cellTitle = R.string.selfpersoninfo_qqnum_title;
		// QQ and WeChat rows are always added; a null value is shown as empty text by getView.
		e.cellValue = beanUserEO.getQq();
		cellList.add(e);

		e = new CellValue();
		e.cellType = CellType.WeiXinNum;
		e.cellTitle = R.string.selfpersoninfo_weixinnum_title;
		e.cellValue = beanUserEO.getWeixin();
		cellList.add(e);
	}

	// 具体点击项目的处理函数
	private AdapterView.OnItemClickListener listClick = new AdapterView.OnItemClickListener() {

		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			CellValue e = cellList.get(position);
			if (e.cellType == CellType.PhoneNum) {
				// The dialog gets the whole bean rather than the tapped row's number, so both
				// phone rows open the same dialog.
				DialogTools.phoneDialog(UnUserPersonInfoActivity.this,
						beanUserEO);
			}
		}
	};

	// 成员具体信息处理
	private enum CellType  {
		/**
		 * getView gives Group and HeaderLogo their own layouts and treats every other value as a
		 * title/value row.
		 */
		HeaderLogo, Name, Sign, CardNoAuth, CompanyAuth, Job, City, Sex, PhoneNum, QQNum, WeiXinNum, Group
	}

	/**
	 * cellTitle holds a string resource id, with 0 meaning no title, and cellValue is displayed
	 * through toString.
	 */
	private class CellValue  {
		public CellType cellType;
		public int cellTitle;
		public String postKey;
		public Object cellValue;
		public String editTitle;
		public String editHint;
		public String postUrl;
	}

}
