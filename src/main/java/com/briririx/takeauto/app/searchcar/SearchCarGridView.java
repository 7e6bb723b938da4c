/*
 * Home screen showing a grid of car-source categories fetched from the server, plus a search box
 * that opens keyword results. onCreate wires the search box and the grid, then sends the request.
 * The HTTP callback runs refreshHttpData on the UI thread, which swaps in the new rows and
 * refreshes the GridAdapter that reads rowListSource. Tapping the first cell opens the car-type
 * library, and any other cell opens results for its row. The back key asks for confirmation before
 * quitting the app.
 */
package com.briririx.takeauto.app.searchcar;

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

import com.briririx.takeauto.MyApplication;
import com.briririx.takeauto.R;
import com.briririx.takeauto.app.main.BaseFormActivity;
import com.briririx.takeauto.bean.SearchBean;
import com.briririx.takeauto.database.DBCarTypeOfCommon;
import com.briririx.takeauto.tools.DialogTools;
import com.briririx.takeauto.tools.URLManager;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SearchCarGridView extends BaseFormActivity {
	private LayoutInflater mInflater;
	private List<DBCarTypeOfCommon> rowListSource;
	private HttpJsonDomain details;
	private ImageView search_iv_delete;
	private TextView textSearch;
	/**
	 * Created at field initialisation, and its constructor ignores the context. It reads
	 * rowListSource on each call, so the grid stays empty until data arrives.
	 */
	private GridAdapter adapter = new GridAdapter(this);
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.service_gridview);
		this.setFormTitle("车源搜索大厅");
		this.setLeftButtonVisible(View.INVISIBLE);
		this.setRightButtonVisible(View.INVISIBLE);
		mInflater = LayoutInflater.from(this);
		search_iv_delete = (ImageView) findViewById(R.id.search_iv_delete_page1);
		search_iv_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				textSearch.setText("");
			}
		});
		textSearch=(TextView)findViewById(R.id.txtSearchText_page1);
		// Shows the clear icon only while the box holds text.
		textSearch.addTextChangedListener(new TextWatcher() {
			@Override 
			public void onTextChanged(CharSequence s, int start, int before, int count) {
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
				public boolean onEditorAction(TextView v, int actionId,
						KeyEvent event) {
					boolean ret = false;
					// IME actions can arrive with a null event, so the Enter check tests for null
					// first; returning true consumes the action.
					if (actionId == EditorInfo.IME_ACTION_SEND
							|| (event != null
									&& event.getKeyCode() == KeyEvent.KEYCODE_ENTER 
									&& event.getAction() == KeyEvent.ACTION_DOWN )) {
						postSearchData(textSearch.getText().toString());
						//关闭软键盘
						((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);
						ret = true;
					}
					return ret;
				}
			});
		rowListSource = new ArrayList<DBCarTypeOfCommon>();
		details = new HttpJsonDomain(this, new HttpJsonDomainListener() {
			@Override
			public void onProgress(long totalSize, long currSize) {
			}
			
			@Override
			public void onFinish(boolean responseCode, final HttpJsonDomain jdata) {
				// Posts refreshHttpData through runOnUiThread, so the rows and the adapter change
				// only on the UI thread.
				Runnable runnable = new Runnable() {
					@Override
					public void run() {
						refreshHttpData();
					}
				};
				runOnUiThread(runnable);
			}
		});
		final GridView Service_GridView = (GridView) findViewById(R.id.Service_GridView);
		Service_GridView.setAdapter(adapter); 
		Service_GridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The first cell always opens the car-type library, not a result page. Other cells
				// pass the row at the same position as the main key and its name as the title.
				if (position==0) {
					Intent intent=new Intent(SearchCarGridView.this,SearchCarActivity.class);
					startActivity(intent);
				}else{
					Intent l=new Intent(SearchCarGridView.this,SearchCarResultActivity.class);
					l.putExtra("Key_MainKey", (Serializable) rowListSource.get(position));
					l.putExtra("Key_FormTitle", rowListSource.get(position).getCnName());
					startActivity(l);
				}
			}
		});
		this.searchHttpData(true); 
	}
	
	@Override
	protected void searchHttpData(boolean isFirst) {
		// Skips while a request is pending; otherwise it asks the server for the "index" set of
		// types.
		if(!this.details.IsLoading()){
			SearchBean l=new SearchBean();
			l.addExp("mainKey","index");
			this.details.postData(URLManager.getURL(URLManager.URL_SelectAutoType),l);
		}
	}

	@Override
	protected void refreshHttpData() {
		// The base refresh runs first, before the rows are checked and replaced; on a failed
		// response the grid keeps its old rows.
		super.refreshHttpData();
		if (checkHttpResponseStatus(details)) {
			rowListSource = details.getBeanList(DBCarTypeOfCommon.class);
			adapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed and replaced by a confirm dialog; only confirming calls the
		// application's exit.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			DialogTools.alertDialog(this,R.string.quitAlertMessage,new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					MyApplication.getInstance().exit();
				}
			}, null);
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
	/**
	 * An empty query only shows an alert; otherwise the text goes to the button-search result
	 * screen as both the search string and the title.
	 */
	private void postSearchData(String strSearch) {
		if(TextUtils.isEmpty(strSearch))
			DialogTools.alertDialog(this,R.string.alert_select_null);
		else{
			Intent intent=new Intent(SearchCarGridView.this,SearchCarResultFromButton.class);
			intent.putExtra("Key_SerchString", strSearch);
			intent.putExtra("Key_FormTitle", strSearch);
			intent.putExtra("key_From_Search_Button", true);
			startActivity(intent);	
		}
	}
	public class GridAdapter extends BaseAdapter {
		public GridAdapter(Context context) {
		}
		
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
			// Ids are positions and getItem returns null, so the click handler reads rowListSource
			// itself.
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates only when there is no view to reuse; the title and image are rebound every
			// time, because recycled cells still show an earlier row.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.service_gridview_item,null);
			} 
			TextView textViewTitle = (TextView) convertView.findViewById(R.id.Service_GridView_TextView);
			ImageView imageViewIcon = (ImageView) convertView.findViewById(R.id.Service_GridView_ImageView);
			textViewTitle.setText(rowListSource.get(position).getCnName());
			ImageLoader.getInstance().displayImage(rowListSource.get(position).getImgUrl(),imageViewIcon, getDefaultImageOptions(R.drawable.pictures_no));
			return convertView;
		}
	}
}
