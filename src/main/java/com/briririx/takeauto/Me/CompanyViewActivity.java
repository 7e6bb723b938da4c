/*
 * Shows one company as a list header above that company's vehicles, which are fetched over HTTP,
 * with a bottom bar for calling, messaging or favoriting the company's users. onCreate picks the
 * company, wires the list query's HttpJsonDomain, the adapter and the buttons, and onResume starts
 * the pull frame's auto refresh. searchHttpData and refreshHttpData override BaseFormActivity
 * hooks: the first posts the query, and the second runs on the UI thread once the domain finishes,
 * then redraws the list. The favorite toggle uses a second domain, detailsCmd, so its loading
 * state never blocks or is blocked by the list query.
 */
package com.briririx.takeauto.Me;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import cn.fendatra.midlibrary.CommonBase;
import cn.fendatra.midlibrary.http.HttpJsonDomain;
import cn.fendatra.midlibrary.http.HttpJsonDomainListener;
import cn.fendatra.midlibrary.widget.controls.JYHButtonImage;
import cn.fendatra.midlibrary.widget.customdialog.CustomButtonListDialog;
import cn.fendatra.midlibrary.widget.customdialog.CustomDialog;
import cn.fendatra.midlibrary.widget.listview.PinnedSectionListView;

import com.alibaba.fastjson.JSON;
import com.briririx.takeauto.CarManager.CarInfoDetailActivity;
import com.briririx.takeauto.CarManager.CellCarManager;
import com.briririx.takeauto.Common.BaseFormActivity;
import com.briririx.takeauto.Common.SelfPersonInfo;
import com.briririx.takeauto.Common.URLManager;
import com.briririx.takeauto.R;
import com.briririx.takeauto.XiaoXi.MyPrivateMessageChatActivity;
import com.briririx.takeauto.jsonbean.BeanCarInfoDetails;
import com.briririx.takeauto.jsonbean.BeanCompanyEO;
import com.briririx.takeauto.jsonbean.BeanUserEO;
import com.loopj.android.http.RequestParams;

public class CompanyViewActivity extends BaseFormActivity{

	/**
	 * Intent extra key for a serializable BeanCompanyEO; when the extra is absent, onCreate falls
	 * back to the signed-in user's company.
	 */
	public static final String Key_CompanyEO="Key_CompanyView_CompanyEO";
	
	private Context mContext;
	private LayoutInflater mInflater;
	
	/**
	 * Domain for the vehicle query; its data array is the adapter's only data source, so it must
	 * exist before setAdapter triggers the first getCount.
	 */
	private HttpJsonDomain details;
	private PinnedSectionListView listView;//支持顶部悬停的扩展listview
	
	/**
	 * Company on display; its key feeds the vehicle query, the favorite requests and the
	 * own-company checks.
	 */
	private BeanCompanyEO beanCompanyEO;
	
	private CellCompanyHeader header;
	
	/**
	 * Bottom bar buttons: the first three call, message and favorite, and the fourth is always
	 * hidden.
	 */
	private JYHButtonImage buttonImage1;
	private JYHButtonImage buttonImage2;
	private JYHButtonImage buttonImage3;
	private JYHButtonImage buttonImage4;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must provide listView, layoutButtonRoot and buttonImage1 to buttonImage4,
		// because each is looked up and cast without a null check.
		setContentView(R.layout.layout_carinfodetailactivity);
		
		//初始化context
		mContext=this;
		mInflater=LayoutInflater.from(this);
		
		//取出传递进来的对象
		beanCompanyEO=(BeanCompanyEO)getIntent().getSerializableExtra(Key_CompanyEO);
		// No extra means the user opened their own company, so the bean comes from the stored
		// profile instead.
		if(beanCompanyEO==null){
			beanCompanyEO=SelfPersonInfo.PersonUserEO().getCompanyeo();
		}
		
		//下拉刷新
		setInitPullHeaderView();
		
		//设置标题
		setFormTitle(R.string.companyview_form_title);
		setLeftButtonOnDefaultClickListen();
		
		//隐藏掉右边按钮
		setRightButtonVisible(View.INVISIBLE);
		
		//网络通讯变量，执行列表查询
		details=new HttpJsonDomain(this, new HttpJsonDomainListener() {
			
			@Override
			public void onProgress(long bytesWritten, long totalSize) {
				
			}
			
			// The success flag is ignored here; refreshHttpData decides through
			// checkHttpResponseStatus, and runOnUiThread moves the work onto the thread that may
			// touch the adapter.
			@Override
			public void onFinish(boolean success, final HttpJsonDomain domain) {
				//更新显示
				Runnable _runnableRefreshData=new Runnable() {
					@Override
					public void run() {
						//执行数据刷新
						refreshHttpData();
					}
				};
				runOnUiThread(_runnableRefreshData);
			}
		});
		
		//ListView
		listView = (PinnedSectionListView) findViewById(R.id.listView);
		listView.setCacheColorHint(0);
		listView.setBackgroundColor(getResources().getColor(R.color.white));
		//为了加速listview滑动
		listView.setCacheColorHint(0);			
		//listview line
		listView.setDivider(new ColorDrawable(getResources().getColor(R.color.listviewdividercolor)));
		listView.setDividerHeight(1);
		listView.setSelector(R.drawable.selector_listview_style);
		listView.setOnItemClickListener(listviewClick);	
		
		
		//增加listview的头部(公司信息)
		header=new CellCompanyHeader(mContext);
		header.setData(beanCompanyEO);
		// The header is added before setAdapter, which older Android versions require; it also
		// shifts every row position by one.
		listView.addHeaderView(header);
		
		//设置适配器
		listView.setAdapter(adapter);
		//实现下拉刷新
		setInitPullOfListView(listView);
		
		//初始化底部的按钮
		buttonImage1=(JYHButtonImage)findViewById(R.id.buttonImage1);
		buttonImage2=(JYHButtonImage)findViewById(R.id.buttonImage2);
		buttonImage3=(JYHButtonImage)findViewById(R.id.buttonImage3);
		buttonImage4=(JYHButtonImage)findViewById(R.id.buttonImage4);
		//设置显示布局
		buttonImage1.setImageStyle(JYHButtonImage.ImageStyle.ImageTop);
		buttonImage2.setImageStyle(JYHButtonImage.ImageStyle.ImageTop);
		buttonImage3.setImageStyle(JYHButtonImage.ImageStyle.ImageTop);
		buttonImage4.setImageStyle(JYHButtonImage.ImageStyle.ImageTop);
		//设置文字颜色
		buttonImage1.getTextView().setTextColor(getResources().getColor(R.color.white));
		buttonImage2.getTextView().setTextColor(getResources().getColor(R.color.white));
		buttonImage3.getTextView().setTextColor(getResources().getColor(R.color.white));
		buttonImage4.getTextView().setTextColor(getResources().getColor(R.color.white));
		
		//是否显示底部按钮,如果是自己所在的公司，则不显示
		LinearLayout layoutButtonRoot=(LinearLayout)findViewById(R.id.layoutButtonRoot);
		// For the user's own company the bar is hidden and initButtonList never runs, so these
		// buttons get no listeners.
		if(beanCompanyEO.getKey().equals(SelfPersonInfo.PersonUserEO().getCompanyKey())){
			layoutButtonRoot.setVisibility(View.GONE);
		}else{
			initButtonList();
			layoutButtonRoot.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Sets label, icon and click handling on each bottom button; it runs only for a company other
	 * than the user's own.
	 */
	private void initButtonList(){
		//初始化底部的按钮
				
		//1)call
		buttonImage1.getTextView().setText(R.string.carinfo_button_call_title);
		buttonImage1.getImageView().setImageResource(R.drawable.bottom_callphone);
		buttonImage1.setVisibility(View.VISIBLE);
		buttonImage1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// With no users on the company, tapping does nothing rather than opening an empty
				// dialog.
				if(beanCompanyEO!=null
						&&beanCompanyEO.getBuserList()!=null
						&&beanCompanyEO.getBuserList().size()>0){
					//开始拨号
					CustomButtonListDialog.Builder builder=new CustomButtonListDialog.Builder(CompanyViewActivity.this);
					builder.setTitle(R.string.carinfo_button_call_title);
					for(int i=0;i<beanCompanyEO.getBuserList().size();i++){
						// A final copy per iteration lets each row's listener keep its own user;
						// two users give two rows such as "name account".
						final BeanUserEO userEO=(BeanUserEO)beanCompanyEO.getBuserList().get(i);
						builder.addButtonList(String.format("%s %s", userEO.getCnName(),userEO.getAccount()),
								new View.OnClickListener() {
									
									@Override
									public void onClick(View arg0) {
										// The account string is used as the phone number to dial.
										CommonBase.callPhone(CompanyViewActivity.this, userEO.getAccount());
									}
								});
					}
					//创建
					builder.setNegativeButton(R.string.dialog_button_cancel, null);
            		builder.create().show();
				}
			}
		});
		
		
		//2)msg
		buttonImage2.setVisibility(View.VISIBLE);
		buttonImage2.getTextView().setText(R.string.carinfo_button_message_title);
		buttonImage2.getImageView().setImageResource(R.drawable.bottom_message);
		buttonImage2.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View arg0) {
				if(beanCompanyEO!=null
						&&beanCompanyEO.getBuserList()!=null
						&&beanCompanyEO.getBuserList().size()>0){
					//开始私信
					CustomButtonListDialog.Builder builder=new CustomButtonListDialog.Builder(CompanyViewActivity.this);
					builder.setTitle(R.string.carinfo_button_message_title);
					for(int i=0;i<beanCompanyEO.getBuserList().size();i++){
						final BeanUserEO userEO=(BeanUserEO)beanCompanyEO.getBuserList().get(i);
						builder.addButtonList(String.format("%s", userEO.getCnName()),
								new View.OnClickListener() {
									
									@Override
									public void onClick(View arg0) {
										//开始私信,整理跳转
										Intent intent = new Intent(CompanyViewActivity.this, MyPrivateMessageChatActivity.class);
										//需要传递的数据
										intent.putExtra("sendAccount", userEO.getKey());
										intent.putExtra("sendName", userEO.getCnName());
										intent.putExtra("sendHeaderImg", userEO.getImgUrl());
										startActivity(intent);
									}
								});
					}
					//创建
					builder.setNegativeButton(R.string.dialog_button_cancel, null);
            		builder.create().show();
				}
			}
		});
		
		
		//3)favorite是否添加到收藏夹
		buttonImage3.setVisibility(View.VISIBLE);
		buttonImage3.getImageView().setImageResource(R.drawable.homeme_myfavorites_light);
		// Status 0 means not favorited, and any other value counts as favorited; only the label
		// differs, since the icon is the same in both branches.
		if(beanCompanyEO.getStatusFavorite()==0){
			buttonImage3.getTextView().setText(R.string.dialog_message_fav_no);
			buttonImage3.getImageView().setImageResource(R.drawable.homeme_myfavorites_light);
		}else{
			buttonImage3.getTextView().setText(R.string.dialog_message_fav_yes);
			buttonImage3.getImageView().setImageResource(R.drawable.homeme_myfavorites_light);
		}
		buttonImage3.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View arg0) {
				showFavorites();
			}
		});
		
		//4) 第四个按钮不显示
		buttonImage4.setVisibility(View.GONE);		
	}
	
	//Activity显示时执行
	@Override
	protected void onResume() {
		super.onResume();
		
		//查询网络数据，如果已经在自动刷新，就不要该操作了
		if(!pullFrame.isAutoRefresh()){
			//自动执行刷新方法
			pullFrame.post(new Runnable() {
				@Override
				public void run() {
					//刷新列表
					pullFrame.autoRefresh();
				}
			});
		}
	}
	
	/**
	 * Single-type adapter whose rows are CellCarManager views bound to BeanCarInfoDetails parsed
	 * by position from the query's data array.
	 */
	private BaseAdapter adapter=new PinnedSectionListView.PinnedSectionListAdapter() {
		@Override
		public boolean isEnabled(int position) {
			return true;
		}
		@Override
		public int getCount() {
			// Row count follows the data array length, so it changes only when refreshHttpData
			// notifies the list.
			return details.getDataArray().length();
		}
		
		// item布局类型的个数
		@Override
		public int getViewTypeCount() {
			return 1;
		}

		// 根据数据源position的值来获得当前item所使用的layout
		@Override
		public int getItemViewType(int position) {
			return 0;
		}

		// 数据源中的数据项
		@Override
		public Object getItem(int position) {
			return details.getBeanList(position,BeanCarInfoDetails.class);
		}

		@Override
		public long getItemId(int arg0) {
			// Ids are all 0; the click handler goes by position, not id.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			BeanCarInfoDetails beanItem=details.getBeanList(position,BeanCarInfoDetails.class);

			// Only new cells get the hidden checkbox and the visible more arrow; with one view
			// type, every recycled view is already a CellCarManager set up this way.
			if (convertView == null) {
				convertView=new CellCarManager(mContext);
				((CellCarManager)convertView).setCheckVisible(View.GONE);
				((CellCarManager)convertView).imageViewMore.setVisibility(View.VISIBLE);
			}
			((CellCarManager)convertView).setData(beanItem,checkIsSelfCompany(),false);
			return convertView;
		}
	};
	
	private AdapterView.OnItemClickListener listviewClick=new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> listView, final View parent, final int position,
				final long arg3) {
			//获取数据
			final BeanCarInfoDetails mCarItem =(BeanCarInfoDetails)((Adapter)listView.getAdapter()).getItem(position);
			if(mCarItem!=null){
				//查看一下详情
				Intent intent=new Intent(CompanyViewActivity.this,CarInfoDetailActivity.class);
				// The car is passed to the detail screen as a JSON string under "jsonKey", not as
				// a serialized object.
				intent.putExtra("jsonKey", JSON.toJSONString(mCarItem));
				startActivity(intent);
			}
		}
	};
	
	@Override
	protected void searchHttpData(boolean isFirst) {
		// A query already in flight is not restarted, so repeated pulls do not stack requests.
		if (!details.IsLoading()) {
			//开始调用网页数据
			RequestParams params = URLManager.getDefaultParams();
			params.setUseJsonStreamer(true);
			params.put("userKey", SelfPersonInfo.PersonUserEO().getKey());
			params.put("companyKey", beanCompanyEO.getKey());
			details.postData(URLManager.getURL(URLManager.URL_SearchCarSelectAll), params);			
		}
	}
	
	@Override
	protected void refreshHttpData() {
		super.refreshHttpData();
		// The list redraws only when the response check passes; otherwise it keeps its previous
		// rows.
		if (checkHttpResponseStatus(details)) {
			//更新成功，开始更新列表
			adapter.notifyDataSetChanged();
		}
	}
	
	//检查是自己公司的对象
	private boolean checkIsSelfCompany(){
		// Case-insensitive match with the user's company key; an empty or null key always counts
		// as not own.
		String companyKey=beanCompanyEO.getKey();
		if(!TextUtils.isEmpty(companyKey)
				&&companyKey.equalsIgnoreCase(SelfPersonInfo.PersonUserEO().getCompanyKey())){
			return true;
		}else{
			return false;
		}
	}
	

	/**
	 * Domain for favorite add or remove; null until the first confirmed toggle, and replaced on
	 * each confirmation.
	 */
	private HttpJsonDomain detailsCmd;
	public void showFavorites(){
		// A new toggle is refused while the previous request is still loading.
		if (detailsCmd==null||!detailsCmd.IsLoading()) {
			CustomDialog.Builder builder = new CustomDialog.Builder(this);
			builder.setTitle(R.string.dialog_title_tip);
			if(beanCompanyEO.getStatusFavorite()==0){
				builder.setMessage(R.string.dialog_message_favoritestip);
			}else{
				builder.setMessage(R.string.dialog_message_deletefavoritestip);
			}
			// The positive slot holds cancel and the negative slot holds OK, so confirming goes
			// through the negative listener.
			builder.setPositiveButton(R.string.dialog_button_cancel, null);
			builder.setNegativeButton(R.string.dialog_button_ok, new DialogInterface.OnClickListener() {	
				@Override
				public void onClick(DialogInterface arg0, int arg1) {					
					ProgressShow(R.string.baseform_progress_waittip);
					detailsCmd = new HttpJsonDomain(
							CompanyViewActivity.this,
							new HttpJsonDomainListener() {
								@Override
								public void onProgress(long bytesWritten,
										long totalSize) {
								}
								
								@Override
								public void onFinish(boolean success,
										final HttpJsonDomain domain) {
									Runnable runnable = new Runnable() {
										@Override
										public void run() {
											ProgressHide();
											if (checkHttpResponseStatus(detailsCmd)) {
												CustomDialog.Builder builder = new CustomDialog.Builder(CompanyViewActivity.this);
												builder.setTitle(R.string.dialog_title_tip);										
												// The status flips only after a successful response:
												// 0 becomes 1 when added, and any other value
												// becomes 0 when removed.
												if(beanCompanyEO.getStatusFavorite()==0){
													beanCompanyEO.setStatusFavorite(1);
													builder.setMessage(R.string.dialog_message_favoritessuccess);
												}else{
													beanCompanyEO.setStatusFavorite(0);
													builder.setMessage(R.string.dialog_message_deletefavoritessuccess);
												}
												//更改显示
												if(beanCompanyEO.getStatusFavorite()==0){
													buttonImage3.getTextView().setText(R.string.dialog_message_fav_no);
												}else{
													buttonImage3.getTextView().setText(R.string.dialog_message_fav_yes);
												}
												builder.setNegativeButton(R.string.dialog_button_okknow, null);
												builder.create().show();
											}
										}
									};
									runOnUiThread(runnable);
								}
							});
					RequestParams params = URLManager.getDefaultParams();
					params.setUseJsonStreamer(true);
					params.put("userKey", SelfPersonInfo.PersonUserEO().getKey());
					params.put("companyKey", beanCompanyEO.getKey());
					// The endpoint is chosen from the status before the flip: 0 posts the insert,
					// anything else posts the delete, both with the same user and company keys.
					if(beanCompanyEO.getStatusFavorite()==0){
						detailsCmd.postData(URLManager.getURL(URLManager.URL_InsertFavoriteCompany), params);
					}else{
						//删除收藏
						detailsCmd.postData(URLManager.getURL(URLManager.URL_DelectFavoriteCompanybycompanyuserkey), params);
					}
				}
			});
			// 创建
			builder.create().show();
		}
	}
	
}
