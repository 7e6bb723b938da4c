/*
 * Shows a pull-to-refresh list of seek-car demands in two modes picked by header buttons: all
 * entries, or the user's own. In all mode a refresh first posts for the filter menu items through
 * detailsFilter, and its callback then requests the filtered list through details. In mine mode
 * searchHttpData posts straight to details. The details callback returns to the UI thread and
 * notifies the adapter, which reads its rows directly from details' data array. Filter confirm,
 * the clear row, resume and mode switches all start a refresh through pullFrame.autoRefresh.
 */
package com.briririx.takeauto.SeekCar;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.fendatra.midlibrary.CommonBase;
import cn.fendatra.midlibrary.http.HttpJsonDomain;
import cn.fendatra.midlibrary.http.HttpJsonDomainListener;
import cn.fendatra.midlibrary.widget.filter.JYHFilterMenuItem;
import cn.fendatra.midlibrary.widget.filter.JYHFilterMenuView;
import cn.fendatra.midlibrary.widget.floatingactionbutton.FloatingActionButton;
import cn.fendatra.midlibrary.widget.floatingactionbutton.FloatingActionMenu;
import cn.fendatra.midlibrary.widget.listview.PinnedSectionListView;

import com.briririx.takeauto.Common.BaseFormActivity;
import com.briririx.takeauto.Common.SelfPersonInfo;
import com.briririx.takeauto.Common.URLManager;
import com.briririx.takeauto.R;
import com.briririx.takeauto.jsonbean.BeanSeekCarItem;
import com.loopj.android.http.RequestParams;

import java.util.List;

public class SeekCarActivity extends BaseFormActivity {
	
	private Context mContext;
	private LayoutInflater mInflater;
	private PinnedSectionListView listView;
	private HttpJsonDomain details;
	private HttpJsonDomain detailsFilter;
	private FloatingActionButton floatingButton;
	private FloatingActionMenu floatingMenu;
	private Button buttonSeekAll;
	private Button buttonSeekMy;
	private JYHFilterMenuView filterMenuView;
	private List<JYHFilterMenuItem> filterItemList;
	/**
	 * Passed to the filter menu as its save-key header, keeping this screen's saved filter
	 * settings under their own prefix.
	 */
	private final static String Key_SaveSeekCar_Header = "SeekCar_AllSeek_";
	private TextView textViewClear;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_pulllistviewactivity);

		mContext = this;
		mInflater = LayoutInflater.from(this);

		setInitPullHeaderView();
		
		initNavBarCustomView();
	
		// Confirming a filter shows the clear row and posts the refresh, so it runs after the
		// current UI event has finished.
		filterMenuView = new JYHFilterMenuView(this,new JYHFilterMenuView.JYHFilterMenuHandler(){
			@Override
			public void onFilterOK() {
				textViewClear.setVisibility(View.VISIBLE);
				pullFrame.post(new Runnable(){
					@Override
					public void run() {
						pullFrame.autoRefresh();
					}});
				
			}});
		
		filterMenuView.setIsSingleView(false);
		filterMenuView.setSaveKeyHeader(Key_SaveSeekCar_Header);
		filterMenuView.setRefreshCountUrl(URLManager.getURL(URLManager.URL_CountAutoDemand));
		
		
		setLeftButtonStyle(false);
	
		setRightButtonForMsg();
		
		details = new HttpJsonDomain(this, new HttpJsonDomainListener() {
			@Override
			public void onProgress(long bytesWritten, long totalSize) {
			}
			@Override
			public void onFinish(boolean debug, HttpJsonDomain ajd) {
				 // Moved onto the UI thread because refreshHttpData notifies the adapter, which
				 // touches views.
				 Runnable runnableUi=new  Runnable(){ 
        		        @Override 
        		        public void run() { 
        		        	refreshHttpData();
        		        } 
        		    }; 
        		 runOnUiThread(runnableUi); 
			}
		});
		
	
		listView = (PinnedSectionListView)findViewById(R.id.listView);
		listView.setCacheColorHint(0);
		listView.setBackgroundColor(getResources().getColor(R.color.white));
		listView.setCacheColorHint(0);
		listView.setDivider(new ColorDrawable(getResources().getColor(R.color.listviewdividercolor)));
		listView.setDividerHeight(1);
		listView.setSelector(R.drawable.selector_listview_style);
		listView.setOnItemClickListener(listviewClick);
		
		
		// Must run after listView is found, since it adds a header to it, and before setAdapter;
		// it also creates textViewClear, which the next line hides.
		initHeaderLayout();
		textViewClear.setVisibility(View.GONE);
	
		listView.setAdapter(adapter);
		
		
		setInitPullOfListView(listView);	
		
		
		
		// On success the filter items are loaded and the list request follows; on failure no list
		// request is sent, so the pull indicator is ended here.
		detailsFilter = new HttpJsonDomain(this, new HttpJsonDomainListener() {
			@Override
			public void onProgress(long bytesWritten, long totalSize) {
			
			}

			@Override
			public void onFinish(boolean debug, HttpJsonDomain ajd) {
				 Runnable runnableUi=new  Runnable(){ 
	        		        @Override 
	        		        public void run() { 
	        		        	if (checkHttpResponseStatus(detailsFilter)) {
	        		        		refreshFilterData();
	 
	        		        	} else {
	        		        		pullFrame.refreshComplete();
	        		        	}
	        		        } 
	        		    }; 
	        	 runOnUiThread(runnableUi); 
				
			}
		});	
	
	}
			
	
	@Override
	protected void onResume()
	{
		super.onResume();
		// Skipped while an auto refresh is already running; otherwise each return to this screen
		// reloads the list.
		if (!pullFrame.isAutoRefresh())
		{
			pullFrame.post(new  Runnable(){ 
        		        @Override 
        		        public void run() { 
        		        	pullFrame.autoRefresh(); 
        		        } 
        		    }); 
		}
	}
	
	
	private void initHeaderLayout()
	{
		int intSize5 = CommonBase.dipToPx(this, 5);
		int intSize10 = CommonBase.dipToPx(this, 10);
		CommonBase.dipToPx(this, 17);
		CommonBase.dipToPx(this, 30);
		LinearLayout layoutRoot = new LinearLayout(this);
		layoutRoot.setBackgroundResource(R.color.cellgroupbackcolor);
		// Orientation 0 is horizontal, and gravity 5 is Gravity.RIGHT, which puts the clear label
		// at the right edge.
		layoutRoot.setOrientation(0);
		layoutRoot.setGravity(5);
		// The whole header row acts as the clear button: it resets the filter settings, applies
		// the now empty filter, hides the label and refreshes.
		layoutRoot.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				filterMenuView.clearFilterSettting();
				filterMenuView.filterOKOnClick();
				
				textViewClear.setVisibility(View.GONE);
				pullFrame.post(new  Runnable(){ 
        		        @Override 
        		        public void run() { 
        		        	pullFrame.autoRefresh(); 
        		        } 
        		    });

			}
		});
		
		 // -1 and -2 are MATCH_PARENT and WRAP_CONTENT; AbsListView params are used because the
		 // row is added as a list header.
		 AbsListView.LayoutParams paramRoot = new AbsListView.LayoutParams(-1, -2);
		 layoutRoot.setLayoutParams(paramRoot);
		 
		 textViewClear = new TextView(this);
		 textViewClear.setText(R.string.jyhfiltermenu_button_clear_tilte);
		 textViewClear.setTextColor(getResources().getColor(R.color.navbartextcolor));
		 LinearLayout.LayoutParams paramButton = new LinearLayout.LayoutParams(-2, -2);
		 paramButton.setMargins(intSize10, intSize5, intSize10, intSize10);
		 layoutRoot.addView(textViewClear, paramButton);
		 
		 listView.addHeaderView(layoutRoot);
	}
	
	
	private void initNavBarCustomView()
	{
		
		View   layoutGpsStyle = LayoutInflater.from(this).inflate(R.layout.layout_carmanager_customtitle, null);
		buttonSeekAll=(Button)layoutGpsStyle.findViewById(R.id.buttonXianChe);
		buttonSeekAll.setText(R.string.seekcar_button_all);
		buttonSeekMy=(Button)layoutGpsStyle.findViewById(R.id.buttonDaiLi);
		buttonSeekMy.setText(R.string.seekcar_button_me);
		
		buttonSeekAll.setOnClickListener(new View.OnClickListener()
        {
          public void onClick(View v)
          {
            // Tapping all while it is already selected does nothing; otherwise any running details
            // request is cancelled before the mode switches.
            if (buttonSeekAll.isSelected()==false)
            {
              if (details.IsLoading())
            	  details.cancelRequests();
            
              buttonSeekAll.setSelected(true);
              buttonSeekMy.setSelected(false);
              
              setLeftButtonStyle(false);
              
              pullFrame.autoRefresh(true);
            }
          }
        });
		// Unlike all, mine refreshes even when it is already selected. It closes the filter menu
		// and hides the clear row, because the mine request carries no filter params.
		buttonSeekMy.setOnClickListener(new View.OnClickListener()
        {
          public void onClick(View v)
          {
              if (details.IsLoading())
            	details.cancelRequests();
            
              buttonSeekMy.setSelected(true);
              buttonSeekAll.setSelected(false);
              if (filterMenuView.isOpen()) 
                  filterMenuView.close();
              
              setLeftButtonStyle(true);
              
              textViewClear.setVisibility(View.GONE);
              pullFrame.autoRefresh(true);
          }
        });
		
		
		// All is the starting mode; searchHttpData reads this selection to pick its request.
		buttonSeekAll.setSelected(true);
		
	    LinearLayout.LayoutParams   paramsGpsStyle = new LinearLayout.LayoutParams(
				CommonBase.dipToPx(this, 160), CommonBase.dipToPx(this, 44));
	    layoutGpsStyle.setLayoutParams(paramsGpsStyle);
	    
	    LinearLayout layoutView = (LinearLayout)findViewById(R.id.layoutView);	
	    layoutView.addView(layoutGpsStyle);
	}
	
	
	/**
	 * True (mine mode) turns the left nav button into a release button that opens the release
	 * screen only if the company auth check passes; false turns it into a filter-menu toggle icon
	 * with empty text.
	 */
	private void setLeftButtonStyle(boolean isSEE)
	{
		
		if ( isSEE)
	    {
	    	setLeftButtonBackground(null);
	    	setLeftButtonText(R.string.release_text);
	    	setLeftButtonOnClickListen(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
				
					if (checkCompanyAuthStatus())
          			{					
                         Intent intent = new Intent(mContext,ReleaseSeekCarActivity.class);
          		         startActivity(intent);
          			}
				}});
	    }
	    else{
	    	setLeftButtonBackground(R.drawable.selector_navbar_left_filter);
	    	setLeftButtonText("");
	    	setLeftButtonOnClickListen(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					filterMenuView.toggle();				
				}});
	    }
	}
	
	
	@Override
	protected void searchHttpData(boolean isPullDownRefresh)
	{
		String strUrl;
		 RequestParams param = URLManager.getDefaultParams();
		 param.setUseJsonStreamer(true);
		 param.put("userKey", SelfPersonInfo.PersonUserEO().getKey());
		 
		 
		// Each branch posts only if its own request is idle, so repeated refreshes do not stack.
		// In all mode only the filter data is requested here, and the list request follows from
		// its callback.
		if (buttonSeekAll.isSelected())
		{
			if (!detailsFilter.IsLoading())
			{
				strUrl = URLManager.getURL(URLManager.URL_SelectFilterAllDemand);
				detailsFilter.postData(strUrl, param);
			}
		}
		else
		{
			if (!details.IsLoading())
			{
				strUrl = URLManager.getURL(URLManager.URL_SelectAutoDemandMine);
				details.postData(strUrl, param);
			}
		}
	}
	
	
	private void refreshFilterData()
	{	
		filterItemList=detailsFilter.getBeanList(JYHFilterMenuItem.class);
		
		JYHFilterMenuItem  firstItem = detailsFilter.getBeanList(0, JYHFilterMenuItem.class);
		
		filterMenuView.setItemList(filterItemList);
		
		// Checks the mode again, because the user may have switched to mine while the filter
		// request was pending.
		if (buttonSeekAll.isSelected())
			searchHttpDataNext(true);
	} 
	
	protected void searchHttpDataNext(boolean isPullDownRefresh)
	{
		String strUrl;
		if (!details.IsLoading())
    	{
		  strUrl = URLManager.getURL(URLManager.URL_SelectAutoDemandAll);
			
		   RequestParams param = URLManager.getDefaultParams();
		   param.setUseJsonStreamer(true);
		   param.put("userKey", SelfPersonInfo.PersonUserEO().getKey());
			
		   // The params pass through the filter menu before posting, so the list request uses the
		   // current filter choices.
		   param=filterMenuView.getFilterParams(param);

		   details.postData(strUrl,param);
    	}
	}
	
	@Override
	protected void refreshHttpData()
	{
		super.refreshHttpData();
		// The base refresh runs first; the list is redrawn only when the details response passes
		// the status check.
		if (checkHttpResponseStatus(details))
			adapter.notifyDataSetChanged();
	}

	/**
	 * Holds no data of its own: the count and the items are read from details each time, so new
	 * results show up after notifyDataSetChanged. There is a single view type, always 0.
	 */
	private BaseAdapter  adapter = new PinnedSectionListView.PinnedSectionListAdapter() { 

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
            return 1;  
        }  

        @Override  
        public int getItemViewType(int position) {  
            return 0;  
        }  

        @Override  
        public Object getItem(int position) {  
            return details.getBeanList(position,BeanSeekCarItem.class);  
        }  

        @Override  
        public long getItemId(int position) {  
            return 0;  
        }  

        @Override  
        public View getView(int position, View convertView, ViewGroup parent) {  
        
         
         BeanSeekCarItem bean = details.getBeanList(position,BeanSeekCarItem.class);
         // A new cell is created only when there is no recycled view, and the more icon is set
         // visible once at that point; setData rebinds every row each time.
         if (convertView == null) {
        	 convertView = new CellSeekCarItem(mContext);
        	 ((CellSeekCarItem) convertView).imageViewMore.setVisibility(View.VISIBLE);
   			
   		 }
         // Passes the current mode so the cell's badge logic matches the list being shown.
         if (buttonSeekMy.isSelected())
   		{
   			((CellSeekCarItem) convertView).setData(bean, true);
   		}
   		else
   		{
   			((CellSeekCarItem) convertView).setData(bean, false);
   		}
   		return convertView;

        }  
       
      
    }; 
	
	private AdapterView.OnItemClickListener  listviewClick =new AdapterView.OnItemClickListener()
    {
      public void onItemClick(AdapterView<?> parentView, View view, int position, long id)
      {
		
		if (checkCompanyAuthStatus())
		{
			// parentView's adapter wraps the header, so positions include the clear row at 0,
			// whose item is null and is skipped by the null check below.
			Adapter adapterTemp = ((Adapter) parentView.getAdapter());
	        BeanSeekCarItem  mCarItem = (BeanSeekCarItem)adapterTemp.getItem(position);
	        if ( mCarItem!= null)
	        {
	      	  Intent intent = new Intent(SeekCarActivity.this,SeekCarDetailActivity.class);
		      // Putting the bean as an extra requires BeanSeekCarItem to be Serializable or
		      // Parcelable.
		      intent.putExtra("seekCarItem",mCarItem);
	    	  startActivity(intent);
	        }
		}
      }
    };
  
  
  
  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
  	boolean result = false;
  
  	// Back first closes an open filter menu and consumes the key; otherwise the base class handles
  	// it.
  	if (keyCode == KeyEvent.KEYCODE_BACK && filterMenuView.isOpen()) {
  		filterMenuView.close();
  		result = true;
  	} else {
  		result = super.onKeyDown(keyCode, event);
  	}
  
  	return result;
  }


}
