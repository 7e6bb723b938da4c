/*
 * Shows the users that a server query returns for one car item, which the caller passes in as a
 * serialized BeanCarInfoDetails extra. onCreate builds an HttpJsonDomain whose completion callback
 * hands control to the UI thread and calls refreshHttpData; that method redraws the list through
 * the adapter. onResume starts the pull frame's auto refresh each time the screen is shown.
 * searchHttpData posts the request with the user's key and the car item's key. Each row draws
 * straight from the domain's data array by position, and tapping a row opens
 * ShowPersonInfoActivity for that user's key.
 */
package com.briririx.takeauto.CarManager;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fendatra.midlibrary.http.HttpJsonDomain;
import cn.fendatra.midlibrary.http.HttpJsonDomainListener;
import cn.fendatra.midlibrary.widget.listview.PinnedSectionListView;

import com.briririx.takeauto.Common.BaseFormActivity;
import com.briririx.takeauto.Common.SelfPersonInfo;
import com.briririx.takeauto.Common.URLManager;
import com.briririx.takeauto.Me.ShowPersonInfoActivity;
import com.briririx.takeauto.R;
import com.briririx.takeauto.jsonbean.BeanCarInfoDetails;
import com.briririx.takeauto.jsonbean.BeanUserEO;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

public class AgentListActivity extends BaseFormActivity {

	/**
	 * Intent extra key under which the caller must put a BeanCarInfoDetails; searchHttpData reads
	 * its key, so starting this screen without it leaves mCarItem null.
	 */
	public final static String Key_CarInfo = "Key_CarInfo";

	private Context mContext = null;

	private LayoutInflater mInflater = null;

	private BeanCarInfoDetails mCarItem = null;

	/**
	 * Holds both the request state and the last response, and the adapter and the click listener
	 * read rows from it by position.
	 */
	private HttpJsonDomain details = null;
	private PinnedSectionListView listView = null;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.layout_pulllistviewactivity);

		mContext = this;
		mInflater = LayoutInflater.from(this);

		this.setFormTitle(R.string.agentlist_form_title);
		this.setLeftButtonOnDefaultClickListen();
		this.setRightButtonVisible(View.INVISIBLE);

		// getSerializableExtra returns null when the extra is absent, and the cast passes null
		// through unchanged.
		mCarItem = (BeanCarInfoDetails) this.getIntent().getSerializableExtra(Key_CarInfo);

		details = new HttpJsonDomain(this, new HttpJsonDomainListener() {

			@Override
			public void onProgress(long curSize, long allSize) {

			}

			@Override
			public void onFinish(boolean isSuccess, HttpJsonDomain data) {
				// The reply is handed to the UI thread whether or not it succeeded, because the
				// adapter may only be changed there; refreshHttpData decides what a failure means.
				Runnable processData = new Runnable() {
					@Override
					public void run() {
						refreshHttpData();
					}
				};
				runOnUiThread(processData);
			}
		});

		this.setInitPullHeaderView();

		listView = (PinnedSectionListView) findViewById(R.id.listView);
		// A transparent cache hint stops the list from painting a solid color behind rows while
		// scrolling over the white background.
		listView.setCacheColorHint(0x00000000);
		listView.setBackgroundColor(this.getResources().getColor(R.color.white));
		listView.setCacheColorHint(0x00000000);
		listView.setDivider(new ColorDrawable(this.getResources().getColor(R.color.listviewdividercolor)));
		listView.setDividerHeight(1);
		listView.setSelector(R.drawable.selector_listview_style);
		listView.setOnItemClickListener(listviewClick);
		// details is assigned above, before the adapter is attached, because getCount dereferences
		// it as soon as the list asks for a count.
		listView.setAdapter(adapter);

		this.setInitPullOfListView(listView);
	}

	private AdapterView.OnItemClickListener listviewClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> ls, View view, int position, long id) {

			// The click position is used directly as the index into the response array.
			BeanUserEO item = details.getBeanList(position, BeanUserEO.class);

			Intent intent = new Intent(AgentListActivity.this, ShowPersonInfoActivity.class);
			// The receiving activity reads the user's key from this extra name.
			intent.putExtra("Key_UserKey", item.getKey());
			startActivity(intent);
		}
	};

	/**
	 * The adapter uses one view type and no pinned sections, and it takes row data from details
	 * instead of from getItem.
	 */
	private BaseAdapter adapter = new PinnedSectionListView.PinnedSectionListAdapter() {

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
			return details.getDataArray().length();
		}

		@Override
		public int getViewTypeCount() {
			return 1;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			BeanUserEO item = details.getBeanList(position, BeanUserEO.class);

			// Recycled rows are reused as they are; only a missing row inflates a new cell layout.
			if (convertView == null)
				convertView = mInflater.inflate(R.layout.layout_cell_companyinfo, null);

			ImageView imageView = (ImageView) convertView.findViewById(R.id.imageView);
			TextView textViewTitle = (TextView) convertView.findViewById(R.id.textViewTitle);
			TextView textViewDetails = (TextView) convertView.findViewById(R.id.textViewDetails);

			// The default person drawable is shown while the image loads or if it fails.
			ImageLoader.getInstance().displayImage(item.getImgUrl(), imageView,
					getDefaultImageOptions(R.drawable.defaultpersonlogo));
			textViewTitle.setText(item.getCnName());
			textViewDetails.setText(item.getCompanyShow());

			return convertView;
		}

		@Override
		public int getItemViewType(int position) {
			return 0;
		}

		@Override
		public boolean isEnabled(int position) {
			return true;
		}
	};

	protected void onResume() {
		super.onResume();

		// post defers the refresh until the frame's message queue runs, so it happens after the
		// view is attached, and it reloads the list on every resume.
		pullFrame.post(new Runnable() {

			@Override
			public void run() {
				pullFrame.autoRefresh();
			}
		});
	}

	@Override
	protected void searchHttpData(boolean isFootPage) {

		// Skips the call while a request is in flight, so repeated pulls do not stack requests on
		// the same domain.
		if (!details.IsLoading()) {
			super.searchHttpData(isFootPage);

			RequestParams param = URLManager.getDefaultParams();
			param.setUseJsonStreamer(true);
			param.put("userKey", SelfPersonInfo.PersonUserEO().getKey());
			// Uses the key of the car item passed in through Key_CarInfo.
			param.put("supplyKey", mCarItem.getKey());

			details.postData(URLManager.getURL(URLManager.URL_SelectAgentBuser), param);
		}
	}

	@Override
	protected void refreshHttpData() {
		super.refreshHttpData();
		// The list is redrawn only when checkHttpResponseStatus accepts the reply; otherwise it
		// keeps its old rows.
		if (checkHttpResponseStatus(details)) {
			adapter.notifyDataSetChanged();
		}
	}

}
