/*
 * Shows a grid of car types loaded from the server, along with a search box. onCreate wires the
 * clear icon and the search field, then creates one HttpJsonDomain whose completion runs
 * refreshHttpData on the UI thread. It attaches the grid adapter and starts the first query
 * through searchHttpData. refreshHttpData replaces rowListSource with the returned list and
 * redraws the grid. Tapping cell 0 opens SearchCarActivity; any other cell opens
 * SearchCarResultActivity for that item. Pressing send or Enter in the field goes through
 * postSearchData, which opens SearchCarResultFromButton or shows an alert on empty text.
 */
package com.briririx.takeauto.app.me;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fendatra.midlibrary.http.HttpJsonDomain;
import cn.fendatra.midlibrary.http.HttpJsonDomainListener;

import com.briririx.takeauto.R;
import com.briririx.takeauto.app.main.BaseFormActivity;
import com.briririx.takeauto.app.searchcar.SearchCarActivity;
import com.briririx.takeauto.app.searchcar.SearchCarResultActivity;
import com.briririx.takeauto.app.searchcar.SearchCarResultFromButton;
import com.briririx.takeauto.database.DBCarTypeOfCommon;
import com.briririx.takeauto.tools.DialogTools;
import com.briririx.takeauto.tools.URLManager;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class ReleaseFromMyAgentedActivity extends BaseFormActivity {
	private LayoutInflater mInflater;
	/**
	 * The adapter reads rowListSource and mInflater from the activity only when drawing, which
	 * happens after onCreate has set both.
	 */
	private GridAdapter adapter = new GridAdapter(this);
	private HttpJsonDomain details;
	/**
	 * Starts empty so the grid shows no cells until the query returns; refreshHttpData replaces
	 * the list instead of appending to it.
	 */
	private List<DBCarTypeOfCommon> rowListSource;
	private ImageView search_iv_delete;
	private TextView textSearch;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.service_gridview);
		
		setFormTitle(getResources().getString(R.string.hometab_2_title));
		setLeftButtonOnDefaultClickListen();
		setRightButtonVisible(View.INVISIBLE);
		mInflater = LayoutInflater.from(this);

		search_iv_delete = (ImageView)this.findViewById(R.id.search_iv_delete_page1);
		search_iv_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing the text fires onTextChanged, which then hides this icon.
				textSearch.setText("");
			}
		});
		// The clear icon's listener runs only on click, so assigning the field after wiring it is
		// fine.
		textSearch = (TextView)findViewById(R.id.txtSearchText_page1);
		
		textSearch.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The clear icon is visible only while the field holds text.
				if (TextUtils.isEmpty(s)) {
					search_iv_delete.setVisibility(View.GONE);
				} else {
					search_iv_delete.setVisibility(View.VISIBLE);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		
		textSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handleFlag = false;
				// Accepts the IME send action or a hardware Enter key-down; event can be null for
				// soft-keyboard actions, hence the null check.
				if (actionId == EditorInfo.IME_ACTION_SEND
						|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event
								.getAction() == KeyEvent.ACTION_DOWN)) {

					postSearchData(textSearch.getText().toString());
					InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					// Hides the soft keyboard after the search screen is launched.
					inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
					handleFlag = true;
				}
				// Returning true consumes the action so the field does not handle it further.
				return handleFlag;
			}
			
		});
		
		
		rowListSource = new ArrayList<DBCarTypeOfCommon>();
		details = new HttpJsonDomain(ReleaseFromMyAgentedActivity.this, new HttpJsonDomainListener() {
					@Override
					public void onProgress(long bytesWritten, long totalSize) {
					}

					@Override
					public void onFinish(boolean success, HttpJsonDomain domain) {
						// Posted to the UI thread because refreshHttpData redraws the adapter.
						Runnable runnable = new Runnable() {
							@Override
							public void run() {
								refreshHttpData();
							}
						};
						runOnUiThread(runnable);
					}
				});

		GridView Service_GridView = (GridView) findViewById(R.id.Service_GridView);
		Service_GridView.setAdapter(adapter);
		Service_GridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Grid positions map straight to rowListSource indexes, but cell 0 opens the
				// general search page instead of a result list.
				if (position == 0) {
					Intent intent = new Intent(ReleaseFromMyAgentedActivity.this, SearchCarActivity.class);
					startActivity(intent);
				} else {
					Intent intent = new Intent(ReleaseFromMyAgentedActivity.this, SearchCarResultActivity.class);
					// The tapped item goes along as the main key, and its name becomes the next
					// screen's title.
					intent.putExtra("Key_MainKey", rowListSource.get(position));
					intent.putExtra("Key_FormTitle", rowListSource.get(position).getCnName());
					startActivity(intent);
				}
			}
		});
		
		searchHttpData(true);
	}

	public class GridAdapter extends BaseAdapter {
		public GridAdapter(Context context) {}

		@Override
		public int getCount() {
			return rowListSource.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.service_gridview_item, null);
			}

			TextView textViewTitle = (TextView) convertView.findViewById(R.id.Service_GridView_TextView);
			ImageView imageViewIcon = (ImageView) convertView.findViewById(R.id.Service_GridView_ImageView);

			// Views are looked up again on each call; ImageLoader shows pictures_no while loading
			// or when the image is unavailable.
			textViewTitle.setText(rowListSource.get(position).getCnName());
			ImageLoader.getInstance().displayImage(rowListSource.get(position).getImgUrl(), imageViewIcon, getDefaultImageOptions(R.drawable.pictures_no));

			return convertView;
		}
	}

	@Override
	protected void searchHttpData(boolean isFirst) {
		// Skips the request while a previous one on the same domain is still loading, so responses
		// cannot overlap.
		if (!details.IsLoading()) {
			
			RequestParams params = URLManager.getDefaultParams();
			params.setUseJsonStreamer(true);
			
			// Every grid query uses the fixed mainKey "index".
			params.put("mainKey", "index");
			details.postData(URLManager.getURL(URLManager.URL_SelectAutoType), params);
		}
	}

	@Override
	protected void refreshHttpData() {
		super.refreshHttpData();
		// On failure the grid keeps its previous contents.
		if (checkHttpResponseStatus(details)) {
			rowListSource = details.getBeanList(DBCarTypeOfCommon.class);
			adapter.notifyDataSetChanged();
		}
	}
	
	private void postSearchData(String strSearch){
		
		// Empty text brings up an alert instead of opening a result screen.
		if (TextUtils.isEmpty(strSearch)) {
			DialogTools.alertDialog(this, R.string.alert_select_null);
        }else{
			Intent intent = new Intent(this, SearchCarResultFromButton.class);
			intent.putExtra("Key_SerchString", strSearch);
			intent.putExtra("Key_FormTitle", strSearch);
			// The search text also serves as the next screen's title, and this flag marks the
			// launch as coming from the search button.
			intent.putExtra("key_From_Search_Button", true);
			startActivity(intent);
        }
	}
}
