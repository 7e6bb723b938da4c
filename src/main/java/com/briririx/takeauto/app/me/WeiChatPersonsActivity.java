/*
 * Lists the users of one company, chosen by the companyKey extra, and switches the WeChat binding
 * to the user the person picks. The pull frame refreshes automatically after creation, and
 * searchHttpData loads the company. refreshHttpData then replaces the list with the company's user
 * list and notifies the adapter. Tapping a row asks for confirmation and posts that user's key to
 * the update endpoint. A successful update sets RESULT_OK and finishes, so
 * WeiChatManagementActivity reloads.
 */
package com.briririx.takeauto.app.me;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;

import cn.fendatra.midlibrary.http.HttpJsonDomain;
import cn.fendatra.midlibrary.http.HttpJsonDomainListener;
import cn.fendatra.midlibrary.widget.listview.PinnedSectionListView;
import cn.fendatra.midlibrary.widget.listview.PinnedSectionListView.PinnedSectionListAdapter;

import com.briririx.takeauto.R;
import com.briririx.takeauto.app.main.BaseFormActivity;
import com.briririx.takeauto.bean.BeanCompanyEO;
import com.briririx.takeauto.bean.BeanUserEO;
import com.briririx.takeauto.bean.WeiChatPersonListItem;
import com.briririx.takeauto.tools.DialogTools;
import com.briririx.takeauto.tools.URLManager;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

public class WeiChatPersonsActivity extends BaseFormActivity {
	/**
	 * Intent extra name; callers put the key of the company whose users are listed.
	 */
	public static final String CompanyKey = "companyKey";

	private Context mContext;
	private String companyKey;

	private PinnedSectionListView listView;
	private List<BeanUserEO> list = new ArrayList<BeanUserEO>();
	/**
	 * The adapter reads the list field on every call, so assigning a new list in refreshHttpData
	 * and calling notifyDataSetChanged is enough to show the new data.
	 */
	private BaseAdapter adapter = new PinnedSectionListAdapter() {

		@Override
		public boolean isEnabled(int position) {
			return true;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public int getViewTypeCount() {
			return 1;
		}

		@Override
		public int getItemViewType(int position) {
			return 0;
		}

		@Override
		public Object getItem(int arg0) {
			// getItem returns null and getItemId returns 0, so the click handler indexes list by
			// position instead.
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are reused as WeiChatPersonListItem and rebound with setData on every
			// call, so no stale data carries over.
			if (convertView == null) {
				convertView = new WeiChatPersonListItem(
						WeiChatPersonsActivity.this);
			}
			WeiChatPersonListItem fl = (WeiChatPersonListItem) convertView;
			fl.setData(list.get(position));
			return convertView;
		}
	};

	private HttpJsonDomain details, details_update;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_pulllistviewactivity);
		mContext = this;

		// This is null when the extra is absent, and it is sent unchanged as "key" in
		// searchHttpData.
		companyKey = getIntent().getStringExtra(CompanyKey);

		setLeftButtonOnDefaultClickListen();
		setRightButtonVisible(View.INVISIBLE);
		setInitPullHeaderView();

		setFormTitle("公众号管理");

		details = new HttpJsonDomain(this, new HttpJsonDomainListener() {

			@Override
			public void onProgress(long bytesWritten, long totalSize) {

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
		details_update = new HttpJsonDomain(this, new HttpJsonDomainListener() {

			@Override
			public void onProgress(long bytesWritten, long totalSize) {
			}

			@Override
			public void onFinish(boolean success, HttpJsonDomain domain) {
				// Finishes with RESULT_OK only when the update succeeded; the caller reloads on
				// that result.
				if (!checkHttpResponseStatus(domain)) {
					return;
				}
				Intent intent = new Intent();
				WeiChatPersonsActivity.this.setResult(RESULT_OK,
						intent);
				WeiChatPersonsActivity.this.finish();
			}
		});

		listView = (PinnedSectionListView) findViewById(R.id.listView);
		listView.setCacheColorHint(0);
		listView.setDivider(new ColorDrawable(getResources().getColor(
				R.color.listviewdividercolor)));
		listView.setDividerHeight(1);
		listView.setSelector(R.drawable.selector_listview_style);
		listView.setOnItemClickListener(listviewClick);
		listView.setAdapter(adapter);

		setInitPullOfListView(listView);

		// The first load runs through the pull frame; post defers autoRefresh until after onCreate
		// returns, and it is skipped if an automatic refresh is already running.
		if (!pullFrame.isAutoRefresh()) {

			pullFrame.post(new Runnable() {

				@Override
				public void run() {
					pullFrame.autoRefresh();
				}
			});
		}
	}

	@Override
	protected void searchHttpData(boolean isFirst) {
		// A refresh requested while a load is still running is ignored.
		if (!details.IsLoading()) {
			RequestParams params = URLManager.getDefaultParams();
			params.setUseJsonStreamer(true);
			params.put("key", companyKey);
			details.postData(URLManager.getURL(URLManager.URL_LoadCompany),
					params);
		}
	}

	@Override
	protected void refreshHttpData() {
		super.refreshHttpData();
		if (checkHttpResponseStatus(details)) {
			// Replaces the list reference instead of copying into it; rows show the new data after
			// the notify.
			list = details.getBeanObject(BeanCompanyEO.class).getBuserList();
			adapter.notifyDataSetChanged();
		}

	}

	private OnItemClickListener listviewClick = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> listView, View parent,
				final int position, long id) {
			int msg = R.string.Dialog_MSG_WeiChat;
			DialogTools.alertDialog(WeiChatPersonsActivity.this, msg, new OnClickListener() {

				@Override
				public void onClick(View v) {
					postFormData(list.get(position));
				}
			}, null);
		}
	};

	private void postFormData(BeanUserEO beanUser) {
		RequestParams params = URLManager.getDefaultParams();
		params.setUseJsonStreamer(true);
		// Only the chosen user's key is sent; the reply goes to details_update, which finishes
		// this screen on success.
		params.put("userKey", beanUser.getKey());

		details_update.postData(
				URLManager.getURL(URLManager.URL_WeiChat_Update), params);
	}
}
