/*
 * A second grid level: lists the entries under the key chosen in AutoBrandActivity and opens
 * AutoModelDetailsActivity_I for the entry the user taps. Here the adapter is attached once in
 * onCreate, over a list that starts empty. refreshHttpData then replaces rowListSource and calls
 * notifyDataSetChanged so the grid redraws from the new list. The request posts the autoType1Key
 * from the intent, and the completion callback moves to the UI thread before the refresh.
 */
package com.briririx.takeauto.app.me.displayarea;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.fendatra.midlibrary.http.HttpJsonDomain;
import cn.fendatra.midlibrary.http.HttpJsonDomainListener;

import com.briririx.takeauto.R;
import com.briririx.takeauto.bean.BeanUserEO;
import com.briririx.takeauto.database.DBCarTypeOfCommon;
import com.briririx.takeauto.tools.SelfPersonInfo;
import com.briririx.takeauto.tools.URLManager;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class AutoModelActivity extends BaseActivity{

	public  final static String Key_Title="Key_Title";
	public  final static String Key_AutoType1Key="Key_AutoType1Key";
	public  final static String Key_CompanyBean="Key_CompanyBean";
	
	private Button backBtn;
	private Button title_TextView;
	private String autoType1Key;

	private HttpJsonDomain details;
	private List<DBCarTypeOfCommon> rowListSource;
	private LayoutInflater  mInflater;
	private GridView autoBrand_GridView;
	private BeanUserEO beanUserEO;
	private GridAdapter adapter;
	private RelativeLayout layout_gestrueLock;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_displayarea_1);
		mContext = this;
		//隐藏手势密码
		layout_gestrueLock = (RelativeLayout) this.findViewById(R.id.layout_gestrueLock);
	    // GONE removes the gesture-lock block from the layout entirely, so it takes up no space.
	    layout_gestrueLock.setVisibility(View.GONE);
	    
		mInflater = LayoutInflater.from(this);
		this.initImageLoader(this);
		rowListSource = new ArrayList<DBCarTypeOfCommon>();
		beanUserEO = SelfPersonInfo.PersonUserEO();
		
		// getExtras() is dereferenced directly, so the intent must carry extras; AutoBrandActivity
		// always supplies Key_AutoType1Key.
		if (getIntent().getExtras().containsKey(Key_AutoType1Key))
			autoType1Key = getIntent().getStringExtra(Key_AutoType1Key);
		
		backBtn = (Button) this.findViewById(R.id.header_LeftButton);
		backBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}	
		});
		
		title_TextView = (Button)findViewById(R.id.header_txtTitle);
		title_TextView.setText("展示区");
		Button btn = (Button)this.findViewById(R.id.header_RightButton);
		// INVISIBLE hides the button but keeps its space, so the header title stays where it is.
		btn.setVisibility(Button.INVISIBLE);

		autoBrand_GridView = (GridView) findViewById(R.id.DisplayArea_GridView);
		// Attached before any data arrives, so the grid shows 0 items until refreshHttpData calls
		// notifyDataSetChanged.
		adapter = new GridAdapter(this);
		autoBrand_GridView.setAdapter(adapter);
		autoBrand_GridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			public void onItemClick(AdapterView<?> arg0, View arg1,int position, long arg3) {
				// The tap is recorded through setUserKey with the user's key and the tapped
				// entry's key before the next screen opens.
				setUserKey(beanUserEO.getKey(),"21",rowListSource.get(position).getKey(),mContext);
				Intent i = new Intent(AutoModelActivity.this,AutoModelDetailsActivity_I.class);
				// These literal extra names match the string values of AutoBrandActivity's key
				// constants, which the next screen reads.
				i.putExtra("Key_AutoType3Key",rowListSource.get(position).getKey());
				i.putExtra("Key_CompanyBean", beanUserEO);
				// position is always below the list size, so the modulo leaves it unchanged, e.g.
				// 3 % 5 = 3.
				i.putExtra("Key_Title", rowListSource.get(position%rowListSource.size()).getCnName());
				startActivity(i);
			}
		});
		details = new HttpJsonDomain(this,new HttpJsonDomainListener() {
			public void onProgress(long bytesWritten, long totalSize) {	}

			public void onFinish(boolean bSuccess,final HttpJsonDomain httpDomain) {

				Runnable runnable = new Runnable() {
					public void run() {
						refreshHttpData();
					}
				};
				runOnUiThread(runnable);
			}
		});
		searchHttpData();
	}
	// 服务器加载数据
	private void searchHttpData() {
		if (!details.IsLoading()) {
			String strPostUrl = URLManager.getURL(URLManager.URL_ThirdAutoModel);
			RequestParams params = URLManager.getDefaultParams();
			params.setUseJsonStreamer(true);
			params.put("autoType1Key", autoType1Key);

			details.postData(strPostUrl, params);
		}
	}

	// 数据加载完成后显示到界面上
	private void refreshHttpData() {
		if (checkHttpResponseStatus(details)) {
			// Replaces the list object itself; the adapter sees the new list because it reads this
			// field on every call.
			rowListSource = (List<DBCarTypeOfCommon>) details.getBeanList(DBCarTypeOfCommon.class);
			// Without this call the grid would keep showing the old count; an empty result simply
			// shows an empty grid.
			adapter.notifyDataSetChanged();
		}
	}
	
	// gridView Adapter
	public class GridAdapter extends BaseAdapter {
		public GridAdapter(Context c) {
			
		}

		public int getCount() {
			return rowListSource.size();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses convertView when the grid passes one in, and resets the label and image on every
		 * call so a recycled item never shows another entry's data.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.service_gridview_item,null);
			}
			TextView textViewTitle = (TextView) convertView.findViewById(R.id.Service_GridView_TextView);
			ImageView imageViewIcon = (ImageView) convertView.findViewById(R.id.Service_GridView_ImageView);

			textViewTitle.setText(rowListSource.get(position).getCnName());
			ImageLoader.getInstance().displayImage(
					rowListSource.get(position).getImgUrl(), imageViewIcon,getDefaultImageOptions(R.drawable.pictures_no));
	
			return convertView;
		}
	}
}
