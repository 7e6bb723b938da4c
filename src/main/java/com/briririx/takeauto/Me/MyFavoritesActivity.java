/*
 * Lists the current user's favorites in a pinned-section list, switching between companies and car
 * supply items with two nav-bar buttons. A pull-to-refresh triggers searchHttpData, which posts
 * the user key to one of two URLs chosen by the selected button. When the HttpJsonDomain listener
 * finishes, it hops to the UI thread, and refreshHttpData notifies the adapter. The adapter and
 * the row click listener both read the selected button to pick the cell layout, the bean type each
 * row is parsed as and the detail screen to open. Switching tabs cancels any request in flight
 * before refreshing.
 */
package com.briririx.takeauto.Me;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.fendatra.midlibrary.CommonBase;
import cn.fendatra.midlibrary.http.HttpJsonDomain;
import cn.fendatra.midlibrary.http.HttpJsonDomainListener;
import cn.fendatra.midlibrary.widget.listview.PinnedSectionListView;

import com.alibaba.fastjson.JSON;
import com.briririx.takeauto.CarManager.CarInfoDetailActivity;
import com.briririx.takeauto.CarManager.CellCarManager;
import com.briririx.takeauto.Common.BaseFormActivity;
import com.briririx.takeauto.Common.Common;
import com.briririx.takeauto.Common.SelfPersonInfo;
import com.briririx.takeauto.Common.URLManager;
import com.briririx.takeauto.R;
import com.briririx.takeauto.jsonbean.BeanCarInfoDetails;
import com.briririx.takeauto.jsonbean.BeanCompanyEO;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

//我的收藏
public class MyFavoritesActivity extends BaseFormActivity {

	private Context mContext;
	/**
	 * Holds both the loading state and the parsed response; the adapter's row count and every
	 * row's bean come from its data array.
	 */
	private HttpJsonDomain details;
	private LayoutInflater mInflater;
	private PinnedSectionListView listView;
	private Button buttonCompany, buttonCar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_pulllistviewactivity);
		mContext = this;
		mInflater = LayoutInflater.from(this);
		setInitPullHeaderView();
		initNavBarCustomView();
		setLeftButtonOnDefaultClickListen();
		setRightButtonVisible(View.INVISIBLE);
		// Must be created before the list gets its adapter, because getCount dereferences details
		// as soon as the list asks for rows.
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
				// refreshHttpData updates the adapter, which Android requires on the main thread,
				// so the callback is marshalled there.
				runOnUiThread(runnable);
			}
		});
		listView = (PinnedSectionListView) findViewById(R.id.listView);
		listView.setCacheColorHint(0);
		listView.setBackgroundColor(getResources().getColor(R.color.white));
		listView.setCacheColorHint(0);
		listView.setDivider(new ColorDrawable(getResources().getColor(
				R.color.listviewdividercolor)));
		listView.setDividerHeight(1);
		listView.setSelector(R.drawable.selector_listview_style);
		listView.setOnItemClickListener(listviewClick);
		// The adapter field is set by the field initializer, so it already exists here even though
		// it is declared further down.
		listView.setAdapter(adapter);
		setInitPullOfListView(listView);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshes on every return to the screen unless a refresh is already running; posting
		// defers the call until the current setup work on the frame's queue has run.
		if (!pullFrame.isAutoRefresh()) {
			pullFrame.post(new Runnable() {
				@Override
				public void run() {
					pullFrame.autoRefresh();
				}
			});
		}
	}

	private void initNavBarCustomView() {
		View layoutGpsStyle = LayoutInflater.from(this).inflate(
				R.layout.layout_carmanager_customtitle, null);
		buttonCompany = (Button) layoutGpsStyle
				.findViewById(R.id.buttonXianChe);
		buttonCompany.setText(R.string.myfavorities_button_company_title);
		buttonCar = (Button) layoutGpsStyle.findViewById(R.id.buttonDaiLi);
		buttonCar.setText(R.string.myfavorities_button_car_title);
		buttonCompany.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Tapping the already-selected tab does nothing; otherwise the old tab's pending
				// request is cancelled so its reply cannot fill the list with rows parsed as the
				// wrong bean type.
				if (!buttonCompany.isSelected()) {
					if (details.IsLoading()) {
						details.cancelRequests();
					}
					buttonCompany.setSelected(true);
					buttonCar.setSelected(false);

					pullFrame.autoRefresh(true);
				}
			}
		});
		buttonCar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (!buttonCar.isSelected()) {
					if (details.IsLoading()) {
						details.cancelRequests();
					}
					buttonCompany.setSelected(false);
					buttonCar.setSelected(true);

					pullFrame.autoRefresh(true);
				}
			}
		});
		// Company is the default tab, set before the first searchHttpData reads the selection.
		buttonCompany.setSelected(true);
		LinearLayout.LayoutParams paramsGpsStyle = new LinearLayout.LayoutParams(
				CommonBase.dipToPx(this, 120), CommonBase.dipToPx(this, 44));
		layoutGpsStyle.setLayoutParams(paramsGpsStyle);
		((LinearLayout) findViewById(R.id.layoutView))
				.addView(layoutGpsStyle);
	}

	@Override
	protected void searchHttpData(boolean isFirst) {
		// A call made while a request is still loading is dropped, not queued.
		if (!details.IsLoading()) {
			String strPostUrl="";
			if(buttonCompany.isSelected())
				strPostUrl=URLManager.getURL(URLManager.URL_SelectFavoriteCompany);
			else
				strPostUrl=URLManager.getURL(URLManager.URL_SelectFavoriteSupply);
			RequestParams params = URLManager.getDefaultParams();
			// Sends the parameters as a JSON body rather than form fields.
			params.setUseJsonStreamer(true);
			params.put("userKey", SelfPersonInfo.PersonUserEO().getKey());
			details.postData(strPostUrl, params);
		}
	}

	@Override
	protected void refreshHttpData() {
		super.refreshHttpData();
		// The list is redrawn only when the response passes the status check.
		if (checkHttpResponseStatus(details)) {
			adapter.notifyDataSetChanged();
		}
	}

	private BaseAdapter adapter = new PinnedSectionListView.PinnedSectionListAdapter() {
		
		@Override
		public boolean isEnabled(int position) {
			return true;
		}

		@Override
		public int getCount() {
			return details.getDataArray().length();
		}

		@Override
		public int getViewTypeCount() {
			// Both branches yield 2, so the type count stays constant across tab switches; types 0
			// and 1 stop a company row from being recycled as a car cell.
			return buttonCompany.isSelected() ? 2 : 2;
		}

		@Override
		public int getItemViewType(int position) {
			return buttonCompany.isSelected() ? 0 : 1;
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
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled view is reused as is; this is sound because getItemViewType separates the
			// two tabs' layouts.
			if (null == convertView) {
				if (buttonCompany.isSelected()) {
					convertView = mInflater.inflate(
							R.layout.layout_cell_my_personheaderinfo, null);
				} else {
					convertView = new CellCarManager(mContext);
					((CellCarManager) convertView).setCheckVisible(View.GONE);
					((CellCarManager) convertView).imageViewMore
							.setVisibility(View.VISIBLE);
				}
			}
			// Each row's bean is parsed from the response array at its position on every bind.
			if (buttonCompany.isSelected()) {
				BeanCompanyEO beanItem = details.getBeanList(position,
						BeanCompanyEO.class);
				// headerImage
				ImageView imageView = (ImageView) convertView
						.findViewById(R.id.imageViewHeader);
				ImageLoader.getInstance().displayImage(
						Common.getImageUrlForSmall(beanItem.getImgUrl()),
						imageView, getDefaultImageOptions(R.drawable.defaultimglogo));
				// title;
				TextView textView = (TextView) convertView
						.findViewById(R.id.textViewTitle);
				textView.setText(beanItem.getCnName());
				// details
				textView = (TextView) convertView
						.findViewById(R.id.textViewDetails);
				textView.setText(beanItem.getAddress());
				// state
				TextView textViewState = (TextView) convertView
						.findViewById(R.id.textViewState);
				// Favorites rows hide the state label and the auth badge that this shared cell
				// layout also carries.
				textViewState.setVisibility(View.GONE);
				ImageView imageView1 = (ImageView) convertView
						.findViewById(R.id.imageViewAuth);
				
				imageView1.setVisibility(View.GONE);
			} else {
				BeanCarInfoDetails beanItem = details.getBeanList(position,BeanCarInfoDetails.class);
				((CellCarManager) convertView).setData(beanItem, false);
			}
			return convertView;
		}
	};

	private AdapterView.OnItemClickListener listviewClick = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> listView, View view,
				int position, long id) {
			// Position maps straight into the response array; the company bean goes in the intent
			// as an object extra, while the car item is serialized to a JSON string under
			// "jsonKey".
			if (buttonCompany.isSelected()) {
				BeanCompanyEO beanItem = details.getBeanList(position,
						BeanCompanyEO.class);
				Intent intent = new Intent(MyFavoritesActivity.this, CompanyViewActivity.class);
				intent.putExtra("Key_CompanyView_CompanyEO", beanItem);
				startActivity(intent);
			} else {
				BeanCarInfoDetails mCarItem = details.getBeanList(position,BeanCarInfoDetails.class);
				Intent intent = new Intent(MyFavoritesActivity.this,CarInfoDetailActivity.class);
				intent.putExtra("jsonKey", JSON.toJSONString(mCarItem));
				startActivity(intent);
			}
		}
	};
}
