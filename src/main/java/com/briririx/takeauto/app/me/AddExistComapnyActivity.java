/*
 * Lets the user search companies by name and pick one to join. Submitting the search field with
 * the send action or Enter calls postSearchData, which rejects empty text and otherwise has
 * searchHttpData post the name to the company-select URL through details. When that request
 * finishes, refreshHttpData runs on the UI thread and redraws the list, whose adapter reads its
 * rows straight from details. Tapping a row opens AddExistCompanyDetailsActivity for that
 * company's key with request code 100. A RESULT_OK reply to that code closes this screen as well.
 */
package com.briririx.takeauto.app.me;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fendatra.midlibrary.http.HttpJsonDomain;
import cn.fendatra.midlibrary.http.HttpJsonDomainListener;
import cn.fendatra.midlibrary.widget.listview.PinnedSectionListView;

import com.briririx.takeauto.R;
import com.briririx.takeauto.app.main.BaseFormActivity;
import com.briririx.takeauto.bean.BeanCompanyEO;
import com.briririx.takeauto.bean.SearchBean;
import com.briririx.takeauto.tools.DialogTools;
import com.briririx.takeauto.tools.ImageTools;
import com.briririx.takeauto.tools.SelfPersonInfo;
import com.briririx.takeauto.tools.URLManager;
import com.briririx.takeauto.tools.Util;
import com.nostra13.universalimageloader.core.ImageLoader;

public class AddExistComapnyActivity extends BaseFormActivity 
{
	private Context mContext;
	private LayoutInflater	mInflater;
	/**
	 * Holds the latest search response; the adapter reads both the row count and each row's bean
	 * from it, so the list always mirrors this object.
	 */
	private HttpJsonDomain details;
	private PinnedSectionListView listView;
	/**
	 * Company of the last tapped row; refreshAddExistData reads its key, name and bean from here.
	 */
	private BeanCompanyEO curBeanItem;
	private HttpJsonDomain postDetails;
	
	private EditText			textSearch;
	private ImageView search_iv_delete;
	private String mSearchString;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_searchcar_company);
		Util.MyLog("Activity_Name", "-----------------AddExistCompanyActivity----------------", true);
		mContext = this;
		mInflater = LayoutInflater.from(this);
		setLeftButtonOnDefaultClickListen();
		setRightButtonVisible(View.INVISIBLE);
		
		//搜索框设置Layout
		View search_view = findViewById(R.id.layoutSearch);
		search_view.setVisibility(View.VISIBLE);
		textSearch = (EditText) findViewById(R.id.txtSearchText);
		search_iv_delete = (ImageView) findViewById(R.id.search_iv_delete);
		
	    // Clearing the text fires the watcher below, which then hides this icon again.
	    search_iv_delete.setOnClickListener(new View.OnClickListener()
	    {
		     @Override
		     public void onClick(View v)
		     {
		    	 textSearch.setText("");
		     }
		 });
	    
	    textSearch.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) 
			{
				// The clear icon is shown only while the field holds text.
				if(TextUtils.isEmpty(s))
				{
					search_iv_delete.setVisibility(View.GONE);
				}
				else
				{
					search_iv_delete.setVisibility(View.VISIBLE);
				}				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
		textSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// The keyboard's send action or a hardware Enter key-down starts the search; event
				// is null for pure IME actions, so it is checked before its key code is read.
				if (actionId == EditorInfo.IME_ACTION_SEND 
		          || (event != null
		        		  && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN
		        		  )
		        ) {
					postSearchData(textSearch.getText().toString());
				    // toggleSoftInput with HIDE_NOT_ALWAYS flips the soft keyboard after the
				    // search is sent; returning true consumes the action.
				    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);   
				    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);  
		            return true;
		        }
	        return false;
			}
		});
	    
		// 搜索数据，记录公司列表
		details = new HttpJsonDomain(this, new HttpJsonDomainListener() {
			@Override
			public void onProgress(long bytesWritten, long totalSize) {

			}

			@Override
			public void onFinish(boolean success, HttpJsonDomain domain) {
				// The refresh is posted through runOnUiThread so that the progress and adapter
				// updates run on the UI thread.
				Runnable mdelayRun = new Runnable() {
					@Override
					public void run() {
						refreshHttpData();
					}
				};
				runOnUiThread(mdelayRun);
			}
		});
		
		// 提交数据
		postDetails = new HttpJsonDomain(this, new HttpJsonDomainListener() {
			@Override
			public void onProgress(long bytesWritten, long totalSize) {

			}

			@Override
			public void onFinish(boolean success, HttpJsonDomain domain) {
				Runnable mdelayRun = new Runnable() {
					@Override
					public void run() {
						refreshAddExistData();
					}
				};
				runOnUiThread(mdelayRun);
			}
		});		
		
		listView = (PinnedSectionListView) findViewById(R.id.listView);
		listView.setCacheColorHint(0);
		listView.setBackgroundColor(getResources().getColor(R.color.white));
		listView.setCacheColorHint(Color.TRANSPARENT);
		listView.setDivider(new ColorDrawable(getResources().getColor(R.color.listviewdividercolor)));
		listView.setDividerHeight(1);
		listView.setSelector(R.drawable.selector_listview_style);
		listView.setOnItemClickListener(listviewClick);
		listView.setAdapter(adapter);    
    }

	/**
	 * 数据请求
	 * @param isFirst
	 */
	@Override
	protected void searchHttpData(boolean isFirst) 
	{
		// While a search is still loading, further calls return at once, so pressing Enter twice
		// sends one request.
		if(details.IsLoading() == true){return;}
		ProgressShow(R.string.baseform_progress_waittip);
		SearchBean sb = new SearchBean();
		// The name is read from the field at call time, not from mSearchString.
		sb.addExp("cnName", textSearch.getText().toString());
		sb.addExp("status1", "1");	
 		details.postData(URLManager.getURL(URLManager.URL_SelectCompany),sb);// post
	}
	
	/**
	 * 刷新数据
	 */
	@Override
	protected void refreshHttpData() 
	{
		ProgressHide();
		// The progress indicator is hidden either way, but the list is redrawn only when the
		// response passes checkHttpResponseStatus; on failure the old rows stay.
		if (checkHttpResponseStatus(details)) 
		{
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * The adapter has no list of its own: the count and each row come from details. With a single
	 * view type, any recycled convertView fits every position.
	 */
	private BaseAdapter adapter = new PinnedSectionListView.PinnedSectionListAdapter() {
		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public int getCount() {
			return details.getDataArray().length();
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public int getViewTypeCount() {
			return 1;
		}

		@Override
		public int getItemViewType(int position) 
		{
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			// The bean for this row is parsed from the response each time the row is drawn.
			final BeanCompanyEO beanItem = details.getBeanList(position, BeanCompanyEO.class);

			if (convertView == null) 
			{
				convertView = mInflater.inflate(R.layout.layout_cell_companyinfo, null);
			}

			ImageView imageView = (ImageView) convertView.findViewById(R.id.imageView);
			TextView textViewTitle = (TextView) convertView.findViewById(R.id.textViewTitle);
			TextView textViewDetails = (TextView) convertView.findViewById(R.id.textViewDetails);

			// The company image's thumbnail URL is loaded through ImageLoader into the row, with
			// image options built from defaultpersonlogo.
			ImageLoader.getInstance().displayImage(ImageTools.getThumbnailUrl(beanItem.getImgUrl()),imageView, getDefaultImageOptions(R.drawable.defaultpersonlogo));
			textViewTitle.setText(beanItem.getCnName());
			textViewDetails.setText(beanItem.getAddress());
			return convertView;
		}

		@Override
		public boolean isEnabled(int position) {
			return true;
		}
	};
	
	private AdapterView.OnItemClickListener listviewClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> listView, View view, int position,
				long id) 
		{
			// The company is kept in curBeanItem as well; only its key goes into the intent.
			curBeanItem = details.getBeanList(position, BeanCompanyEO.class);
			Intent intent = new Intent(AddExistComapnyActivity.this,
					AddExistCompanyDetailsActivity.class);
			intent.putExtra(AddExistCompanyDetailsActivity.Key_CompanyKey,curBeanItem.getKey());
			// Request code 100 is the one onActivityResult checks.
			AddExistComapnyActivity.this.startActivityForResult(intent,100);
		}
	};
	
	/**
	 * 刷新数据,返回
	 */
	private void refreshAddExistData() 
	{
		ProgressHide();
		if (checkHttpResponseStatus(postDetails)) 
		{
			// On success the shared user record takes the company key, the name, status 2 and the
			// bean; the dialog's button then finishes the activity.
			SelfPersonInfo.PersonUserEO().setCompanyKey(curBeanItem.getKey());
			SelfPersonInfo.PersonUserEO().setCompanyShow(curBeanItem.getCnName());
			SelfPersonInfo.PersonUserEO().setStatusCompany(2);
			SelfPersonInfo.PersonUserEO().setCompanyeo(curBeanItem);
			DialogTools.alertDialog(this, R.string.addexistcompany_postdata_success
					, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							finish();
						}
					});
		}
	}
	
	private void postSearchData(String strSearch) 
	{
		// Empty text shows an alert and sends nothing.
		if(TextUtils.isEmpty(strSearch))
		{
			 DialogTools.alertDialog(this, R.string.alert_select_null);
			 return;
		}
		else 
		{
			mSearchString = strSearch;
			searchHttpData(true);
			// Redraws at once from the current contents of details; the new rows appear only when
			// refreshHttpData runs after the response.
			adapter.notifyDataSetChanged();  
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
		// The details screen sets RESULT_OK after a successful join, so this list closes too and
		// the user goes back past both screens.
		if(requestCode == 100 && resultCode == Activity.RESULT_OK)
		{
			finish();
		}
	}
}
