/*
 * Shows the user's car list in one of two modes, chosen by the XianChe and DaiLi title buttons,
 * with a filter menu and a floating action menu. Loading runs as a two-step chain. searchHttpData
 * posts to the mode's filter URL through detailsFilter. On success, its finish handler fills the
 * filter menu and calls searchHttpDataNext. That method posts the list request with the menu's
 * filter parameters through details, whose finish handler refreshes the adapter. Every request,
 * the item click and the floating menu setup read which button is selected, so
 * initNavBarCustomView must run before initFloatingButtonView and before any request.
 */
package com.briririx.takeauto.CarManager;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.fendatra.midlibrary.CommonBase;
import cn.fendatra.midlibrary.http.HttpJsonDomain;
import cn.fendatra.midlibrary.http.HttpJsonDomainListener;
import cn.fendatra.midlibrary.widget.customdialog.CustomDialog;
import cn.fendatra.midlibrary.widget.filter.JYHFilterMenuItem;
import cn.fendatra.midlibrary.widget.filter.JYHFilterMenuView;
import cn.fendatra.midlibrary.widget.floatingactionbutton.FloatingActionButton;
import cn.fendatra.midlibrary.widget.floatingactionbutton.FloatingActionMenu;
import cn.fendatra.midlibrary.widget.floatingactionbutton.SubActionButton;
import cn.fendatra.midlibrary.widget.listview.PinnedSectionListView;

import com.alibaba.fastjson.JSON;
import com.briririx.takeauto.Common.BaseFormActivity;
import com.briririx.takeauto.Common.SelfPersonInfo;
import com.briririx.takeauto.Common.URLManager;
import com.briririx.takeauto.R;
import com.briririx.takeauto.jsonbean.BeanCarInfoDetails;
import com.loopj.android.http.RequestParams;

import java.util.List;

public class CarManagerActivity extends BaseFormActivity {

	private LayoutInflater mInflater;
	private Context mContext;
	/**
	 * details holds the car list that the adapter reads by position, while detailsFilter only
	 * fetches filter menu items; its success is what starts the details request.
	 */
	private HttpJsonDomain details, detailsFilter;
	private PinnedSectionListView listView;
	/**
	 * The adapter is created with the activity but takes its row count and row data straight from
	 * details, which is built in onCreate before the adapter is attached to the list.
	 */
	private BaseAdapter adapter = new PinnedSectionListView.PinnedSectionListAdapter() {
		@Override
		public boolean isEnabled(int position) {
			return true;
		}

		@Override
		public int getCount() {
			// The count is the length of the list domain's current data array, and getView reads
			// the same array by index, so both agree after notifyDataSetChanged.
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
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup owner) {

			BeanCarInfoDetails beanItem = details.getBeanList(position,
					BeanCarInfoDetails.class);

			// A new cell is set up once, with its check box hidden and its more arrow shown, and
			// recycled cells keep that setup; setData runs on every call so a reused cell shows
			// the row at the current position.
			if (convertView == null) {
				convertView = new CellCarManager(mContext);
			    ((CellCarManager) convertView).setCheckVisible(View.GONE);
			    ((CellCarManager) convertView).imageViewMore.setVisibility(View.VISIBLE);
			}
			((CellCarManager) convertView).setData(beanItem, true);
			return convertView;

		}
	};
	private AdapterView.OnItemClickListener listviewClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> listView, View view,
				int position, long id) {
			
            // Opening details is gated on checkCompanyAuthStatus; when it returns false, the click
            // does nothing here.
            if(checkCompanyAuthStatus()){

			BeanCarInfoDetails mCarItem = details.getBeanList(position,
					BeanCarInfoDetails.class);
			Intent intent = new Intent(CarManagerActivity.this,
					CarInfoDetailActivity.class);
			// The row's bean is passed as a fastjson string under jsonKey. Key_IsDaiLi is only
			// added in DaiLi mode, so in XianChe mode the receiver finds the extra absent rather
			// than false.
			intent.putExtra("jsonKey", JSON.toJSONString(mCarItem));
			if (buttonDaiLi.isSelected()) {
				intent.putExtra("Key_IsDaiLi", true);
			}

			startActivity(intent);

            
            }

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_pulllistviewactivity);
		mContext = this;
		mInflater = LayoutInflater.from(this);
		setInitPullHeaderView();
		initNavBarCustomView();

		//////////////// 筛选
		filterMenuView = new JYHFilterMenuView(this, new JYHFilterMenuView.JYHFilterMenuHandler() {
			@Override
			public void onFilterOK() {
				// Applying the filter starts a pull refresh, posted to the frame's queue instead
				// of being run inside the filter callback.
				pullFrame.post(new Runnable() {
					@Override
					public void run() {
						pullFrame.autoRefresh();
					}
				});
			}
		});
		filterMenuView.setIsSingleView(false);
		// The menu starts with XianChe's save-key prefix and count URL, matching the button
		// selected by default; the mode buttons swap both later.
		filterMenuView.setSaveKeyHeader(Key_SaveXianChe_Header);
		filterMenuView.setRefreshCountUrl(URLManager.getURL(URLManager.URL_Count));		
		filterMenuView.addRequestParam("userKey", SelfPersonInfo.PersonUserEO().getKey());
		setLeftButtonBackground(R.drawable.selector_navbar_left_filter);
		setLeftButtonOnClickListen(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				filterMenuView.toggle();
			}
		});	
		
		setRightButtonForMsg();
		initFloatingButtonView();		
		 ////////////////// 列表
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
								// The adapter refresh is moved onto the UI thread, whatever thread
								// the domain calls onFinish on.
								runOnUiThread(runnable);
							}
						});
		
				// 显示列表区
				listView = (PinnedSectionListView) findViewById(R.id.listView);
				// A cache color hint of 0 makes it transparent, so the white background is not
				// replaced by a solid color while scrolling.
				listView.setCacheColorHint(0);
				listView.setBackgroundColor(getResources().getColor(R.color.white));
				listView.setCacheColorHint(0);
				listView.setDivider(new ColorDrawable(getResources().getColor(
						R.color.listviewdividercolor)));
				listView.setDividerHeight(1);
				listView.setSelector(R.drawable.selector_listview_style);
				listView.setOnItemClickListener(listviewClick);
				listView.setAdapter(adapter);
		
				setInitPullOfListView(listView);
												
				//////////////////////   筛选
				detailsFilter = new HttpJsonDomain(this, new HttpJsonDomainListener() {

				@Override
				public void onProgress(long bytesWritten, long totalSize) {
				}
		
				@Override
				public void onFinish(boolean success, HttpJsonDomain domain) {
					Runnable runnable = new Runnable() {
		
						@Override
						public void run() {
							// Only a successful filter response continues to the list request. On
							// failure, the pull refresh is ended here, since the chain stops and
							// no list request follows.
							if (checkHttpResponseStatus(detailsFilter)) {
							  
								refreshFilterData();
							}else{
							  pullFrame.refreshComplete();
							}
						}
		
					};
					runOnUiThread(runnable);
				}
			});
	}
	@Override
	protected void onResume() {
		super.onResume();
		   
		// 看是否是自动刷新模式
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

		LayoutInflater aInflaterGpsStyle = LayoutInflater
				.from(this);
		View layoutGpsStyle = aInflaterGpsStyle.inflate(
				R.layout.layout_carmanager_customtitle, null);
		buttonXianChe = (Button) layoutGpsStyle.findViewById(R.id.buttonXianChe);
		buttonDaiLi = (Button) layoutGpsStyle.findViewById(R.id.buttonDaiLi);

		buttonXianChe.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Clicks on the mode that is already selected are ignored. Otherwise a list
				// request in flight is cancelled first. The selection is then changed before the
				// filter, floating menu and reload steps, because each of them reads which button
				// is selected.
				if (!buttonXianChe.isSelected()) {
					if (details.IsLoading()) {
						details.cancelRequests();
					}
					buttonXianChe.setSelected(true);
					buttonDaiLi.setSelected(false);
					filterMenuView.setSaveKeyHeader(Key_SaveXianChe_Header);
					filterMenuView.setRefreshCountUrl(URLManager.getURL(URLManager.URL_Count));
					initFloatingButtonView();	
			        pullFrame.autoRefresh(true);
			        searchHttpData(true);
				}
			}
		});

		buttonDaiLi.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Mirrors the XianChe handler, using the agent count URL and the DaiLi save-key
				// prefix.
				if (!buttonDaiLi.isSelected()) {
					if (details.IsLoading()) {
						details.cancelRequests();
					}
					buttonXianChe.setSelected(false);
					buttonDaiLi.setSelected(true);
					filterMenuView.setSaveKeyHeader(Key_SaveDaiLi_Header);
					filterMenuView.setRefreshCountUrl(URLManager.getURL(URLManager.URL_CountAgent));
					initFloatingButtonView();	
					pullFrame.autoRefresh(true);
					searchHttpData(true);
				}
			}
		});
		// XianChe is the default mode; it is set here directly, without a click, so none of the
		// switch steps run.
		buttonXianChe.setSelected(true);
		
		// The title layout is sized 120 by 44 dp, converted to pixels for the current screen
		// density.
		LinearLayout.LayoutParams paramsGpsStyle = new LinearLayout.LayoutParams(
			CommonBase.dipToPx(this, 120) ,	
			CommonBase.dipToPx(this, 44));
		layoutGpsStyle.setLayoutParams(paramsGpsStyle);
		((LinearLayout)findViewById(R.id.layoutView)).addView(layoutGpsStyle);
	}
	private Button buttonXianChe, buttonDaiLi;
	//////////////// 筛选 ///////////////////////////////////////////////////
	private JYHFilterMenuView filterMenuView;
	/**
	 * Prefixes handed to the filter menu as its save-key header, one per mode, so each mode uses
	 * its own keys.
	 */
	private static final String Key_SaveXianChe_Header = "CarManager_XianChe_";
	private static final String Key_SaveDaiLi_Header = "CarManager_DaiLi_";
    /**
     * Filter items from the last successful filter response, the same list handed to the menu.
     */
    private List<JYHFilterMenuItem> filterItemList ;
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		boolean result;
        // Back closes an open filter menu and consumes the event; only when the menu is closed
        // does back reach the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK&&filterMenuView.isOpen()) {
        	filterMenuView.close();
        	result = true;
        }else{
           result = super.onKeyDown(keyCode, event);
        }
        return result;
	}
	@Override
	protected void searchHttpData(boolean isFirst) {
		// Skipped while a filter request is still loading, so repeated refreshes do not stack
		// filter requests. Only userKey is sent here; the filter choices go on the later list
		// request.
		if (!detailsFilter.IsLoading()){
			String strPostUrl;
			if(buttonXianChe.isSelected()){
				strPostUrl = URLManager.getURL(URLManager.URL_SelectFilter);
			}else{
				strPostUrl = URLManager.getURL(URLManager.URL_SelectFilterAgent);
			}			
		    RequestParams params = URLManager.getDefaultParams();
			params.setUseJsonStreamer(true);
		  	params.put("userKey",SelfPersonInfo.PersonUserEO().getKey());

			detailsFilter.postData(strPostUrl, params);
		}
		
	}

			private void refreshFilterData() {
				// Runs only after a successful filter response; it replaces the menu's items and
				// then starts the list request with isFirst true.
				filterItemList = detailsFilter.getBeanList(JYHFilterMenuItem.class);
				JYHFilterMenuItem beanList = detailsFilter.getBeanList(0, JYHFilterMenuItem.class);
				filterMenuView.setItemList(filterItemList);
				searchHttpDataNext(true);
			}
			protected void searchHttpDataNext(boolean isFirst) {
				// Skipped while a list request is loading. getFilterParams receives params that
				// already hold the defaults and userKey, and its return value is what gets posted,
				// so the request carries the current filter choices as well.
				if (!details.IsLoading()){
					String strPostUrl;
					if(buttonXianChe.isSelected()){
						strPostUrl = URLManager.getURL(URLManager.URL_Select_XianChe);
					}else{
						strPostUrl = URLManager.getURL(URLManager.URL_SelectAgent2);
					}			
	                
			        RequestParams params = URLManager.getDefaultParams();
		            params.setUseJsonStreamer(true);
					params.put("userKey",SelfPersonInfo.PersonUserEO().getKey());
					params = filterMenuView.getFilterParams(params);

					details.postData(strPostUrl, params);           
				}
			}	

			@Override
			protected void refreshHttpData() {
				// The base refresh always runs, but the adapter is notified only when details
				// reports a good status.
				super.refreshHttpData();	
				if (checkHttpResponseStatus(details)) {
					adapter.notifyDataSetChanged();
				}				
			}
	
	
	
	
	/////// 手机上车 FAB
	
	private FloatingActionMenu floatingMenu;
	private FloatingActionButton floatingButton;

	private void initFloatingButtonView(){
		
		// The main button is built only when none exists. The DaiLi branch below detaches and
		// clears it, so the next XianChe call builds a fresh one.
		if(floatingButton==null){
	    	ImageView fabIconNew = new ImageView(this);
	    	fabIconNew.setImageDrawable(getResources().getDrawable(R.drawable.carmanager_action_new_light));
	    	floatingButton = new FloatingActionButton.Builder(this).setContentView(fabIconNew).build();
   	      
		}
		// Any open menu is closed before a new menu replaces the old reference.
		if(floatingMenu!=null&&floatingMenu.isOpen()){
			floatingMenu.close(true);
		}

	    // One builder makes all three sub-buttons; each build uses the content view set just
	    // before it.
	    SubActionButton.Builder rLSubBuilder = new SubActionButton.Builder(this);
		if(buttonXianChe.isSelected()){
			
			ImageView rlIcon1 = new ImageView(this);
			ImageView rlIcon2 = new ImageView(this);
			ImageView rlIcon3 = new ImageView(this);
			
		 	rlIcon1.setImageDrawable(getResources().getDrawable(R.drawable.publish));
            rlIcon2.setImageDrawable(getResources().getDrawable(R.drawable.lististop));
            rlIcon3.setImageDrawable(getResources().getDrawable(R.drawable.removeall));
            
            SubActionButton buttonIcon1 = rLSubBuilder.setContentView(rlIcon1).build();
            SubActionButton buttonIcon2 = rLSubBuilder.setContentView(rlIcon2).build();
            SubActionButton buttonIcon3 = rLSubBuilder.setContentView(rlIcon3).build();
			

			// The three sub-buttons fan out over the arc from 180 to 270 degrees.
			floatingMenu = new FloatingActionMenu.Builder(this)
			        .addSubActionView(buttonIcon1)
			        .addSubActionView(buttonIcon2)
			        .addSubActionView(buttonIcon3)
			        .attachTo(floatingButton)
					.setStartAngle(180)
					.setEndAngle(270)
			        .build();
			
			buttonIcon1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Each sub-button closes the menu first, then acts only if
					// checkCompanyAuthStatus passes.
					floatingMenu.close(true);
				    
				    if(checkCompanyAuthStatus()){
				    	
				    	Intent intent = new Intent(CarManagerActivity.this,
								ReleaseNewCarActivity.class);		
						startActivity(intent);
	
				    }
		            
				}
			});
			
			buttonIcon2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					floatingMenu.close(true);
				    if(checkCompanyAuthStatus()){
				    	

						CustomDialog.Builder customBuilder = new CustomDialog.Builder(CarManagerActivity.this);
						// The cancel-labelled positive button has no listener. The OK-labelled
						// negative button shows the wait tip and sends the batch pin request.
						customBuilder
								.setTitle(R.string.operationcar_form_zhiding_title)
								.setMessage(R.string.operationcar_form_zhiding_msg)
								.setPositiveButton(R.string.dialog_button_cancel, null)
								.setNegativeButton(R.string.dialog_button_ok,
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												ProgressShow(R.string.baseform_progress_waittip);
				                            	 // A separate domain carries the pin request, so the
				                            	 // list domain is left as it is. Its finish handler
				                            	 // hides the progress tip and starts a new
				                            	 // filter-then-list load.
				                            	 HttpJsonDomain topDomain = new HttpJsonDomain(CarManagerActivity.this, new HttpJsonDomainListener() {
				     								@Override
				     								public void onProgress(long bytesWritten, long totalSize) {
				     								}
				     								@Override
				     								public void onFinish(boolean success, HttpJsonDomain domain) {
				     									Runnable runnable = new Runnable() {
				                            	     	 @Override
				     										public void run() {	 
				     										    ProgressHide();
				     									        refreshHttpData();
				                   								searchHttpData(true);
				     										}
				     									};
				     									runOnUiThread(runnable);
				     								}
				     							});
												doTopBatch(topDomain);
											}
										});
						customBuilder.setCancelable(true);
						customBuilder.create().show();
						
				    	
				    }
		            
				}
			});	
			
			buttonIcon3.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					floatingMenu.close(true);
					 if(checkCompanyAuthStatus()){
					    	
					    	Intent intent = new Intent(CarManagerActivity.this,
									OperationCarsActivity.class);	
	                        // The whole current list is passed as the data array's string form,
	                        // with operation type 1, for OperationCarsActivity to act on.
	                        intent.putExtra("Key_CarItemList", details.getDataArray().toString());					 
							intent.putExtra("Key_OperationType", 1);					 
							startActivity(intent);
							 
		
					    }
				}
			});				
			

		}else{
			
			// 代理模式下不显示悬浮按钮
			if(floatingButton!=null){
				// In DaiLi mode, an existing main button is detached and cleared, and the method
				// returns before the state listener is set.
				floatingButton.detach();
				floatingButton = null;
				return;
			}else{
				 ImageView rlIcon1 = new ImageView(this);
				 ImageView rlIcon2 = new ImageView(this);
				 ImageView rlIcon3 = new ImageView(this);

			 	rlIcon1.setImageDrawable(getResources().getDrawable(R.drawable.ic_launcher));
	            rlIcon2.setImageDrawable(getResources().getDrawable(R.drawable.ic_launcher));
	            rlIcon3.setImageDrawable(getResources().getDrawable(R.drawable.ic_launcher));

	            SubActionButton buttonIcon1 = rLSubBuilder.setContentView(rlIcon1).build();
	            SubActionButton buttonIcon2 = rLSubBuilder.setContentView(rlIcon2).build();
	            SubActionButton buttonIcon3 = rLSubBuilder.setContentView(rlIcon3).build();
				

				floatingMenu = new FloatingActionMenu.Builder(this)
				        .addSubActionView(buttonIcon1)
				        .addSubActionView(buttonIcon2)
				        .addSubActionView(buttonIcon3)
				        .attachTo(floatingButton)
						.setStartAngle(180)
						.setEndAngle(270)
				        .build();
			}

		}
		// Both state callbacks are empty, so opening or closing the menu has no side effect here.
		floatingMenu.setStateChangeListener(new FloatingActionMenu.MenuStateChangeListener() {
		    @Override
		    public void onMenuOpened(FloatingActionMenu menu) {
		   
		    }
	
		    @Override
		    public void onMenuClosed(FloatingActionMenu menu) {
		    	
		    }
		});

	}
	
	///////联网 置顶
    private void doTopBatch(HttpJsonDomain hjd) {
    		// Posts only when the given domain is idle. The request carries the user's key and
    		// company key to the company batch pin URL, and the caller's listener handles the
    		// response.
    		if (!hjd.IsLoading()){
    		   
                String strPostUrl = URLManager.getURL(URLManager.URL_TopBatchByCompany);              	
 		        RequestParams params = URLManager.getDefaultParams();
 		        params.setUseJsonStreamer(true);
 				params.put("userKey",SelfPersonInfo.PersonUserEO().getKey());
 				params.put("companyKey",SelfPersonInfo.PersonUserEO().getCompanyKey());
 				hjd.postData(strPostUrl, params);

    		}
    }
}
