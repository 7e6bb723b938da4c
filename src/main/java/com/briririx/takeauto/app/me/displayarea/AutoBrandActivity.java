/*
 * Shows a grid of entries, each a name with an image, loaded from the server, and opens
 * AutoModelActivity for the entry the user taps. onCreate wires the header buttons and the grid,
 * builds an HttpJsonDomain whose completion callback moves to the UI thread and calls
 * refreshHttpData, then starts the request through searchHttpData. refreshHttpData replaces
 * rowListSource with the parsed list and attaches a GridAdapter only when that list has rows. The
 * adapter and the click handler both read rowListSource directly, so a grid position always
 * indexes the same list the grid shows.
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
import android.widget.TextView;

import cn.fendatra.midlibrary.http.HttpJsonDomain;
import cn.fendatra.midlibrary.http.HttpJsonDomainListener;

import com.briririx.takeauto.R;
import com.briririx.takeauto.app.others.WebViewActivity;
import com.briririx.takeauto.bean.BeanUserEO;
import com.briririx.takeauto.database.DBCarTypeOfCommon;
import com.briririx.takeauto.tools.SelfPersonInfo;
import com.briririx.takeauto.tools.URLManager;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class AutoBrandActivity  extends BaseActivity {
	/**
	 * Intent extra names published for other screens; this activity reads none of them from its
	 * own intent.
	 */
	public  final static String Key_Title="Key_Title";
	public  final static String Key_CompanyBean="Key_CompanyBean";
	public  final static String Key_AutoType3Key="Key_AutoType3Key";
	
	private Context mContext;
	private Button backBtn;
	private Button title_TextView;
	private BeanUserEO beanUserEO;
	/**
	 * One request object per activity; searchHttpData will not post again while it is still
	 * loading.
	 */
	private HttpJsonDomain details;

	/**
	 * Starts empty so the list has a size of 0 before any data arrives; refreshHttpData later
	 * swaps in the server list.
	 */
	private List<DBCarTypeOfCommon> rowListSource;
	private GridView mGridView;
	private LayoutInflater mInflater;
	private GridAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_displayarea_1);
		mContext = this;

		this.initImageLoader(this);

		rowListSource = new ArrayList<DBCarTypeOfCommon>();
		beanUserEO = SelfPersonInfo.PersonUserEO();
		mInflater = LayoutInflater.from(this);
		backBtn = (Button) this.findViewById(R.id.header_LeftButton);
		title_TextView = (Button) findViewById(R.id.header_txtTitle);
		title_TextView.setText("展示区");
		Button btnRight = (Button) this.findViewById(R.id.header_RightButton);
		btnRight.setBackgroundResource(R.drawable.zhanshiqu_download);
		btnRight.setVisibility(View.VISIBLE);
		btnRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent i = new Intent(AutoBrandActivity.this,WebViewActivity.class);
				i.putExtra("Key_FormTitle", "查询版下载");
				i.putExtra("Key_LoadUrl", URLManager.getURL(URLManager.URL_DownloadApp));
				startActivity(i);
			}
		});
		backBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}	
		});
		mGridView = (GridView) findViewById(R.id.DisplayArea_GridView);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				// Before navigating, the tap is recorded through setUserKey with the signed-in
				// user's key and the tapped entry's key.
				setUserKey(beanUserEO.getKey(),"11",rowListSource.get(position).getKey(), mContext);
				Intent i = new Intent(AutoBrandActivity.this, AutoModelActivity.class);
				// The tapped entry's key becomes the autoType1Key that AutoModelActivity posts in
				// its own request.
				i.putExtra(AutoModelActivity.Key_AutoType1Key, rowListSource.get(position).getKey());
				i.putExtra(AutoModelActivity.Key_CompanyBean,beanUserEO);
				startActivity(i);
			}
		});
		backBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}	
		});
		// The refresh is posted with runOnUiThread so the view updates run on the main thread,
		// whichever thread delivers onFinish; bSuccess is not used, and refreshHttpData checks the
		// response status itself.
		details = new HttpJsonDomain(this, new HttpJsonDomainListener(){
			public void onProgress(long bytesWritten, long totalSize) {}
			public void onFinish(boolean bSuccess, final HttpJsonDomain httpDomain) {
				Runnable runnable = new Runnable(){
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
	private void searchHttpData(){
		if(!details.IsLoading()){
			String strPostUrl = URLManager.getURL(URLManager.URL_FirstAutoModel);		
			RequestParams params = URLManager.getDefaultParams();

			// Sends the parameters as a JSON body instead of form fields.
			params.setUseJsonStreamer(true);

			details.postData(strPostUrl, params);
		}
	}
	
	// 数据加载完成后显示到界面上
	private void refreshHttpData(){
		if(checkHttpResponseStatus(details)){
			rowListSource = (List<DBCarTypeOfCommon>) details.getBeanList(DBCarTypeOfCommon.class);
			
			// With zero rows no adapter is attached, so the grid stays empty.
			if (rowListSource.size()>0) {
				adapter = new GridAdapter(this);
				mGridView.setAdapter(adapter);
			}
		}
	}
	
	/**
	 * Each character is parsed as one digit, e.g. "305" gives {3, 0, 5}; any non-digit character
	 * makes Integer.parseInt throw NumberFormatException.
	 */
	private int[] stringToIntArray(String s){
		char[] stringArr = s.toCharArray();
		int[] result = new int[stringArr.length];
		for (int i = 0; i < stringArr.length; i++) 
			result[i] =Integer.parseInt( String.valueOf(stringArr[i]));
		return result;

	}

	/**
	 * Joins the parts in order with no separator and trims only the outer whitespace, e.g. {" a",
	 * "b "} gives " ab " and then "ab"; an empty array gives "".
	 */
	public String stringArrayToString(String[] s){
		String result="";
		for (int i = 0; i < s.length; i++) 
			result +=s[i];	
		return result.trim();
	}
	
	//gridView Adapter
	public class GridAdapter extends BaseAdapter{
		/**
		 * The Context argument is not kept; the adapter uses the outer activity's inflater and
		 * list.
		 */
		public GridAdapter(Context c) {}
		
		/**
		 * Reads the outer field each time it is called, so the count follows whatever list
		 * refreshHttpData last assigned.
		 */
		public int getCount() {
			return  rowListSource.size();
		}
	
		public Object getItem(int position) {
			return null;
		}
	
		public long getItemId(int position) {
			return position;
		}
	
		/**
		 * Reuses convertView when the grid passes one in and otherwise inflates a new item with no
		 * parent. The label and image are reset on every call, so a recycled view never keeps an
		 * old entry's data; pictures_no is the fallback image.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = mInflater.inflate( R.layout.service_gridview_item,null);	
			}
			TextView textViewTitle = (TextView) convertView.findViewById(R.id.Service_GridView_TextView);
			ImageView imageViewIcon = (ImageView) convertView.findViewById(R.id.Service_GridView_ImageView);
			
			textViewTitle.setText(rowListSource.get(position).getCnName());
			ImageLoader.getInstance().displayImage(rowListSource.get(position).getImgUrl(), imageViewIcon,getDefaultImageOptions(R.drawable.pictures_no));				
			return convertView;
		}
	}
}
