/*
 * Base activity that other screens extend for shared plumbing: header title and buttons, a
 * pull-to-refresh frame, progress dialogs, image-loading presets, a message-count badge fed by a
 * broadcast receiver, and checks on server replies and the current user's company status.
 * Subclasses opt in after setting their layout by calling the init and setter methods, for example
 * setInitPullHeaderView, setForMsg or setIsReceiveBack. A pull refresh calls the overridable
 * searchHttpData(true), and the subclass then calls refreshHttpData to close the header. onCreate
 * reads the current user and registers the activity with MyApplication, and onDestroy undoes both
 * registrations.
 */
package com.briririx.takeauto.app.main;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.fendatra.midlibrary.CommonBase;
import cn.fendatra.midlibrary.http.HttpJsonDomain;
import cn.fendatra.midlibrary.http.HttpJsonDomainListener;
import cn.fendatra.midlibrary.widget.pull.PtrClassicFrameLayout;
import cn.fendatra.midlibrary.widget.pull.PtrFrameLayout;
import cn.fendatra.midlibrary.widget.pull.PtrHandler;
import cn.fendatra.midlibrary.widget.pull.PtrUIHandler;
import cn.fendatra.midlibrary.widget.pull.header.StoreHouseHeader;
import cn.fendatra.midlibrary.widget.pull.indicator.PtrIndicator;

import com.briririx.takeauto.MyApplication;
import com.briririx.takeauto.R;
import com.briririx.takeauto.bean.BeanUserEO;
import com.briririx.takeauto.bean.SearchBean;
import com.briririx.takeauto.database.DBManager;
import com.briririx.takeauto.tools.DialogTools;
import com.briririx.takeauto.tools.SelfPersonInfo;
import com.briririx.takeauto.tools.URLManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.io.File;
import java.io.FileNotFoundException;

public class BaseFormActivity extends Activity {
	//是否刷新消息通知数
	private boolean isReceiveMsg = false;
	//公用信息是否有更改过，在离开表单时判断，决定是否提示保存
	protected boolean mIsInfoChange = false;
	//是否进行Back键判断进行退出操作
	private boolean isReceiveBack = false;

	//是否启动窗口判断版本
	private boolean isCheckVersion = false;
	//是否会截at_CheckOut的标记
	private boolean isReceiveCheckOut = true;
	//Progress是否会截点击外部区域隐藏功能
	private boolean isProgressCancelable = false;
	
	//公司右上角选择弹出框
	private PopupWindow popupwindow;
	/**
	 * Holds only the most recent dialog from ProgressShow; ProgressHide and ProgressIsShow look at
	 * this reference alone, so a second ProgressShow replaces it.
	 */
	private ProgressDialog dialog;

	//下拉刷新
	protected StoreHouseHeader pullHeader;
	/**
	 * Stays null until setInitPullHeaderView runs; refreshHttpData checks for null so screens
	 * without a pull frame can still call it.
	 */
	public PtrClassicFrameLayout pullFrame;	
	/**
	 * Read by checkCanDoRefresh; setInitPullOfListView flips it while the list scrolls so a pull
	 * can only start when the list is at its top.
	 */
	private boolean mIsPullEnabled = true;

	//用户权限对象
	protected BeanUserEO user = null;
	protected Context thisContext = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// If reading the user throws NullPointerException, the app's launch intent is started with
		// FLAG_ACTIVITY_CLEAR_TOP to restart from its entry screen; user stays null and the
		// activity is still added to the MyApplication collection below.
		try {
			super.onCreate(savedInstanceState);
			user = SelfPersonInfo.PersonUserEO();	
		} catch (NullPointerException e) {
			//重新启动APP,重新在操作
			Intent i = getBaseContext().getPackageManager()
					.getLaunchIntentForPackage(getBaseContext().getPackageName() );
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
		}
		// 应用加入Activity集合管理
		MyApplication.getInstance().addActivity(this);
	}

	/**
	 * 初始化显示参数
	 * 
	 * @param intResID
	 *            加载时显示的图片番号
	 */
	protected DisplayImageOptions getDefaultImageOptions(int intResID) {

		// Builds a new options object per call: one placeholder for loading, empty URI and
		// failure, memory and disk caching, EXIF orientation applied, and RGB_565 decoding at 2
		// bytes per pixel instead of the 4 of ARGB_8888.
		DisplayImageOptions options = new DisplayImageOptions.Builder()// 
				.showImageOnLoading(intResID) // 设置图片下载期间显示的图片
				.showImageForEmptyUri(intResID) // 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(intResID) // 设置图片加载或解码过程中发生错误显示的图片	
				.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
				.cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
				.considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
		return options;
	}

	/**
	 * 初始化显示参数
	 * 包含圆角处理
	 * 
	 * @param intResID
	 *            加载时显示的图片番号
	 * @param intCornerSize
	 *            圆角尺寸
	 */
	protected DisplayImageOptions getDefaultImageOptions(int intResID,
			int intCornerSize) {

		// Same as the one-argument preset plus EXACTLY scaling and a RoundedBitmapDisplayer with
		// radius intCornerSize.
		DisplayImageOptions options = new DisplayImageOptions.Builder() //
				.showImageOnLoading(intResID) // 设置图片下载期间显示的图片
				.showImageForEmptyUri(intResID) // 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(intResID) // 设置图片加载或解码过程中发生错误显示的图片	
				.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
				.cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
				.considerExifParams(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.displayer(new RoundedBitmapDisplayer(intCornerSize)) // 设置成圆角图片
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
		return options;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Only screens that called setForMsg re-read the message count each time they return to
		// the foreground.
		if (isReceiveMsg) {
			refreshMsgBroadcast();
		}
	}

	@Override
	protected void onDestroy() {
		// unregisterReceiver throws IllegalArgumentException when the receiver was never
		// registered, which is the case whenever setForMsg was not called, so the exception is
		// swallowed.
		try {
			//取消注册接受消息广播
			unregisterReceiver(mBroadcastReceiver);
		} catch (Exception e) {
		}
		MyApplication.getInstance().removeActivity(this);

		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
	
	
	/**
	 * 设置列表为下拉刷新模式
	 * @param mListView
	 */
	protected void setInitPullOfListView(ListView mListView) {		
		// 列表滚动到顶部时才允许下拉刷新
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Pull is allowed only when adapter position 0 is visible and its top child sits
				// flush with the list's top padding; e.g. with padding 0 and the first row
				// scrolled up 20 px, getTop is -20, so pulling is turned off.
				if(view.getFirstVisiblePosition() == 0){
					View section = view.getChildAt(0);
                    if (section != null) {
                    	if(section.getTop() == view.getPaddingTop()){
                    		setIsPullEnabled(true);
                    	}else{
                    		setIsPullEnabled(false);
                    	}
                    }else{
                    	// No child view yet, as with an empty adapter, counts as being at the top.
                    	setIsPullEnabled(true);
                    }	
				}else{
					setIsPullEnabled(false);
				}
			}});
	}
	

	protected void setInitPullHeaderView() {

		// Requires a PtrClassicFrameLayout with id ptrFrameLayout in the content view, so this
		// must run after setContentView.
		pullFrame = (PtrClassicFrameLayout) findViewById(R.id.ptrFrameLayout);
		pullFrame.setPullToRefresh(false);
		// The header stays visible while refreshing and closes over 500 ms once refreshComplete is
		// called.
		pullFrame.setKeepHeaderWhenRefresh(true);
		pullFrame.setDurationToCloseHeader(500);
		pullFrame.addPtrUIHandler(new PtrUIHandler() {
			private int mLoadTime = 0;

			@Override
			public void onUIReset(PtrFrameLayout frame) {
			}

			@Override
			public void onUIRefreshPrepare(PtrFrameLayout frame) {

			
			}

			@Override
			public void onUIPositionChange(PtrFrameLayout frame,
					boolean isUnderTouch, byte status,
					PtrIndicator ptrIndicator) {
			}

			@Override
			public void onUIRefreshBegin(PtrFrameLayout frame) {


			}

			@Override
			public void onUIRefreshComplete(PtrFrameLayout frame) {

			}
		});

		pullFrame.setPtrHandler(new PtrHandler() {
			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content,
					View header) {
				// Returns the gate kept by setInitPullOfListView or set directly through
				// setIsPullEnabled.
				return mIsPullEnabled;
			}

			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				// Delegates to the subclass, which is expected to call refreshHttpData when its
				// data arrives to end the loading state.
				searchHttpData(true);
			}
		});

	}

	/**
	 * 设置下拉刷新是否可用
	 * @param isEnabled
	 */
	protected void setIsPullEnabled(boolean isEnabled) {
		this.mIsPullEnabled = isEnabled;
	}

	/**
	 * 连接服务器取得数据方法（重载）
	 * @param isFirst 首次加载标记
	 */
	protected void searchHttpData(boolean isFirst) {
	}

	/**
	 * 连接服务器取得数据方法（重载）
	 * @param isNext
	 */
	protected void searchHttpDataNext(boolean isNext) {
	}

	/**
	 * 子画面可调用该API停止下拉刷新loadding状态
	 */
	protected void refreshHttpData() {
		if (pullFrame != null) {
			// View.post queues refreshComplete on the UI thread, so this may be called from a
			// network callback thread.
			pullFrame.post(new Runnable() {
				@Override
				public void run() {
					pullFrame.refreshComplete();
				}
			});
		}
	}

	protected void setIsReceiveCheckOut(boolean value) {
		isReceiveCheckOut = value;
	}

	protected void setIsCheckVersion(boolean value) {
		isCheckVersion = value;
	}

	/**
	 * 设置窗口标题
	 * @param intResID
	 */
	protected void setFormTitle(int intResID) {
		setFormTitle(getResources().getString(intResID));
	}

	/**
	 * 设置窗口标题
	 * @param strTitle
	 */
	protected void setFormTitle(String strTitle) {
		// The title is a Button with id header_txtTitle; on layouts without it the call does
		// nothing.
		Button txtTitle = (Button) findViewById(R.id.header_txtTitle);
		if (txtTitle != null) {
			// Titles longer than 10 characters become the first 9 plus "...", e.g. a 12-character
			// title turns into 9 characters plus the ellipsis; a title of exactly 10 is kept
			// whole.
			if (strTitle != null && strTitle.length() > 10) {				
				strTitle = strTitle.substring(0, 9) + "...";
			}
			txtTitle.setText(strTitle);
		}
	}

	/**
	 * 取得窗口标题
	 * @return String
	 */
	protected String getFormTitle() {
		// Empty string when the layout has no title view.
		String strRet = "";
		Button txtTitle = (Button) findViewById(R.id.header_txtTitle);
		if (txtTitle != null) {
			strRet = String.valueOf(txtTitle.getText());
		}
		return strRet;
	}

	protected void setLeftButtonText(int resID) {
		// The left and right button helpers require header_LeftButton and header_RightButton in
		// the current layout; they do not check for null.
		Button btnLeft = (Button) findViewById(R.id.header_LeftButton);
		btnLeft.setText(resID);
	}

	protected void setLeftButtonText(String strText) {
		Button btnLeft = (Button) findViewById(R.id.header_LeftButton);
		btnLeft.setText(strText);
	}

	protected void setLeftButtonBackground(int resid) {
		Button btnLeft = (Button) findViewById(R.id.header_LeftButton);
		btnLeft.setBackgroundResource(resid);
	}

	protected void setLeftButtonBackground(Drawable drawable) {
		Button btnLeft = (Button) findViewById(R.id.header_LeftButton);
		btnLeft.setBackgroundDrawable(drawable);
	}

	protected String getLeftButtonText() {
		Button btnLeft = (Button) findViewById(R.id.header_LeftButton);
		return btnLeft.getText().toString();
	}

	protected void setLeftButtonVisible(int intVisible) {
		Button btnLeft = (Button) findViewById(R.id.header_LeftButton);
		btnLeft.setVisibility(intVisible);
	}

	protected void setLeftButtonOnClickListen(View.OnClickListener clickListener) {
		Button btnLeft = (Button) findViewById(R.id.header_LeftButton);
		btnLeft.setOnClickListener(clickListener);
	}

	/**
	 * 设置左边按钮监听方法的默认窗口退出方法
	 */
	protected void setLeftButtonOnDefaultClickListen() {
		// When a subclass has set mIsInfoChange, the left button asks for confirmation with the
		// save tip and finishes only from the dialog's confirm listener; otherwise it finishes at
		// once.
		setLeftButtonOnClickListen(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mIsInfoChange){
					DialogTools.alertDialog(BaseFormActivity.this, R.string.dialog_message_savetip,
						 new View.OnClickListener() {			
							@Override
							public void onClick(View v) {					
								finish();
							}}, null);
				}else {
					finish();
				}
			}
		});
	}

	protected void setRightButtonText(int intResID) {
		setRightButtonText(getResources().getString(intResID));
	}

	protected void setRightButtonText(String strText) {
		Button btnRight = (Button) findViewById(R.id.header_RightButton);
		// A non-empty text removes the background image so the button shows as text; null or empty
		// text keeps the current background.
		if (strText != null && strText.length() > 0) {
			btnRight.setBackgroundDrawable(null);
		}	
		btnRight.setText(strText);
	}

	protected void setRightButtonBackground(int resid) {
		Button btnRight = (Button) findViewById(R.id.header_RightButton);
		btnRight.setBackgroundResource(resid);
	}
	
	protected void setRightButtonBackGround(Drawable drawable) {
		Button mRightButton = (Button) findViewById(R.id.header_RightButton);
		mRightButton.setBackgroundDrawable(drawable);
	}
	
	protected void setRightButtonSize(int width, int height) {
		Button btnRight = (Button) findViewById(R.id.header_RightButton);
		// Requires the button to already have layout params from its parent; width and height are
		// pixels or the ViewGroup.LayoutParams constants.
		ViewGroup.LayoutParams layout = btnRight.getLayoutParams();
		layout.width = width;
		layout.height = height;
		btnRight.setLayoutParams(layout);
	}

	protected String getRightButtonText() {
		Button btnRight = (Button) findViewById(R.id.header_RightButton);
		return btnRight.getText().toString();
	}

	protected void setRightButtonVisible(int intVisible) {
		Button btnRight = (Button) findViewById(R.id.header_RightButton);
		btnRight.setVisibility(intVisible);
	}

	protected void setRightButtonOnClickListen(View.OnClickListener clickListener) {
		Button btnRight = (Button) findViewById(R.id.header_RightButton);
		btnRight.setOnClickListener(clickListener);
	}

	protected void setForMsg() {
		// Registers mBroadcastReceiver for the TakeAuto_MsgBroadcast action, unregistered in
		// onDestroy, and shows the count once right away; the layout needs a messageCount view for
		// anything to appear.
		isReceiveMsg = true;
		//接受消息广播
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("TakeAuto_MsgBroadcast");
		registerReceiver(mBroadcastReceiver,intentFilter);
		refreshMsgBroadcast();		
	}

	/**
	 * 设置右上角按键图标及事件
	 * @param baseInfo 基本信息"事件"
	 * @param authoritySetting 权限设置"事件"
	 * @param peopleManager 人员管理"事件"
	 */
	protected void setRightButtonForSetting(View.OnClickListener baseInfo, View.OnClickListener authoritySetting, View.OnClickListener peopleManager) {
		// Both popup setups inflate popview_item, replace popupwindow and make the right button
		// toggle it: dismiss when showing, otherwise drop it 5 px below the button.
		Button btnRight = (Button) findViewById(R.id.header_RightButton);
		btnRight.setBackgroundResource(R.drawable.selector_navbar_right_msg);
		
		//列表弹出窗口
		LayoutInflater inflater=getLayoutInflater();		
		View customView=inflater.inflate(R.layout.popview_item,null,false);
		// 创建弹层
		popupwindow = new PopupWindow(customView,  ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);		
		//管理控件
		TextView popup_baseinfo = (TextView) customView.findViewById(R.id.popup_baseinfo);
		TextView popup_authoritysetting = (TextView) customView.findViewById(R.id.popup_authoritysetting);
		TextView people_manager = (TextView) customView.findViewById(R.id.people_manager);
		
	    popup_baseinfo.setOnClickListener(baseInfo);
	    popup_authoritysetting.setOnClickListener(authoritySetting);
		people_manager.setOnClickListener(peopleManager);
		
		//单击事件
		btnRight.setOnClickListener(new View.OnClickListener() {						
			@Override
			public void onClick(View v) {
				if (popupwindow != null && popupwindow.isShowing()){
					popupwindow.dismiss(); 
				}else{
					popupwindow.showAsDropDown(v,0,5);				
				}
			}
		});		
	}
	
	/**
	 * 设置右上角按键图标及事件
	 * 基本信息和修改密码
	 * @param baseSetting 基本信息事件
	 * @param authoritySetting 修改密码事件
	 */
	protected void setRightButtonForMeSetting(View.OnClickListener baseSetting,
			View.OnClickListener authoritySetting) {
		Button btnRight = (Button) findViewById(R.id.header_RightButton);
		btnRight.setBackgroundResource(R.drawable.selector_navbar_right_msg);

		// 把布局文件，转换为view
		LayoutInflater inflater = getLayoutInflater();
		View customView = inflater.inflate(R.layout.popview_item, null, false);
		// 创建弹层
		popupwindow = new PopupWindow(customView,
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// Reuses the three-entry layout, hides popup_item3 and relabels the first two, so only two
		// entries show.
		LinearLayout popup_item3 = (LinearLayout) customView.findViewById(R.id.popup_item3);
		TextView popup_baseinfo = (TextView) customView
				.findViewById(R.id.popup_baseinfo);
		TextView popup_authoritysetting = (TextView) customView
				.findViewById(R.id.popup_authoritysetting);
       //修改三个按钮为显示两个按钮
        popup_baseinfo.setText("基本信息");
        popup_item3.setVisibility(View.GONE);
        popup_authoritysetting.setText("修改密码");
		
		popup_baseinfo.setOnClickListener(baseSetting);
		popup_authoritysetting.setOnClickListener(authoritySetting);
		

		// 单击事件
		btnRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (popupwindow != null && popupwindow.isShowing()) {
					popupwindow.dismiss();
				} else {
					popupwindow.showAsDropDown(v, 0, 5);
				}
			}
		});
	}

	/**
	 * 隐藏设置按钮弹出的窗口
	 */
	protected void dismissSettingPopupWindow() {
		// Does nothing when no popup has been created or it is already hidden.
		if (popupwindow != null && popupwindow.isShowing()) {
			popupwindow.dismiss();
		}
	}

	protected void setIsReceiveBack(boolean isBack) {
		isReceiveBack = isBack;
	}

	protected void setIsProgressCancelable(boolean isAble) {
		isProgressCancelable = isAble;
	}

	public void ProgressShow(int intResID) {
		ProgressShow(getResources().getString(intResID));
	}

	/**
	 * Cancelability is read from isProgressCancelable at the time of this call, so
	 * setIsProgressCancelable must come first.
	 */
	public void ProgressShow(String strMessage) {

		// 等信息对话框
		dialog = new ProgressDialog(this);
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialog.setMessage(strMessage);
		dialog.setIndeterminate(false);
		dialog.setCancelable(isProgressCancelable);
		dialog.show();
	}
	
	public void ProgressHide() {	
		// Does nothing when no dialog was shown yet or it is already dismissed.
		if (dialog != null) {
			if (dialog.isShowing()) {
				dialog.dismiss();				
			}
		}
	}

	protected boolean ProgressIsShow() {
		if (dialog != null) {
			if (dialog.isShowing()) {
				return true;				
			}
		}	
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bRet = false;
		// 退出
		if (isReceiveBack) {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				DialogTools
						.alertDialog(this, R.string.quitAlertMessage,
								new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										MyApplication.getInstance().exit();
									}
								}, null);
				bRet = true;
			} else {
				bRet = super.onKeyDown(keyCode, event);
			}
		} else {
			bRet = super.onKeyDown(keyCode, event);
		}
		return bRet;
	}

	protected boolean onCheckResume() {
		super.onResume();		
		return true;		
	}

	/**
	 * 安装已下载的APK
	 * @param file
	 */
	protected void installApk(File file) {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file),
				"application/vnd.android.package-archive");
		startActivity(intent);
	}
	
	protected void showMessageTip(int intMessage){
		showMessageTip(getResources().getString(intMessage));
	}
	
	protected void showMessageTip(String strMessage){
		DialogTools.alertDialog(this, strMessage , null);
	}

	protected void showMessageTip(String strTitle, String strMessage){
		DialogTools.alertDialog(this, strMessage , null);
	}
	
	/**
	 * 检查服务器返回状态
	 */
	public boolean checkHttpResponseStatus(HttpJsonDomain httpJsonDomain){
		// Result 0 returns true. Result 505 deletes the stored auto-login flag and password, opens
		// LoginActivity with CLEAR_TOP and NEW_TASK, finishes this screen and returns false. Any
		// other code shows the server's message and returns false, so callers proceed only on
		// true.
		boolean isReturn = false;
		//返回码 0:正常
		if (httpJsonDomain.getResult() == 0 ){
			isReturn = true;
		}else if (httpJsonDomain.getResult() == 505){
			//返回505的话需要重新登录
			CommonBase.delValueInPrefences(
					BaseFormActivity.this,
					"App_IsAutoLogin_Key");
			CommonBase.delValueInPrefences(
					BaseFormActivity.this,
					"App_UserPassword_Key");
			
			Intent i = new Intent(BaseFormActivity.this, LoginActivity.class);
			i.setFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP |
			    	    Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(i);
			finish();		
			
		}else {
			
			DialogTools
			.alertDialog(this, httpJsonDomain.getResultMessage() , null);
		
		}
		
		return isReturn;
	}
	
	/**
	 * 取得当前路径
	 * @param mUri 图片URI
	 * @return
	 */
	protected String getFilePath(Uri mUri) {
		String strURI = null;
		try {
			// file URIs yield their path directly; other schemes, such as content, go through the
			// media store DATA column. A FileNotFoundException leaves the result null.
			if (mUri.getScheme().equals("file")) {
				strURI = mUri.getPath();
			} else {
				strURI = getFilePathByUri(mUri);
			}
		} catch (FileNotFoundException e) {
		}
		return strURI;
	}
	
	protected String getFilePathByUri(Uri mUri) 
			throws FileNotFoundException{
		 // managedQuery ties the cursor's lifecycle to this activity; getColumnIndexOrThrow throws
		 // IllegalArgumentException if the DATA column is absent.
		 String[] proj = { MediaStore.Images.Media.DATA }; 
	     // 好像是android多媒体数据库的封装接口，具体的看Android文档 
	     Cursor actualimagecursor =  managedQuery(mUri,proj,null,null,null); 
	     // 按我个人理解 这个是获得用户选择的图片的索引值
	     
	     int actual_image_column_index = actualimagecursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
	     // 将光标移至开头 ，这个很重要，不小心很容易引起越界 
	     actualimagecursor.moveToFirst();
	     // 最后根据索引值获取图片路径
	     return actualimagecursor.getString(actual_image_column_index); 
	}
	
	//接收通知新收箱信息广播
	protected BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver()
	{
	    public void onReceive(Context context, Intent intent)
	    { 
	        // Matches the action string that setForMsg registers for.
	        if (intent.getAction().equals("TakeAuto_MsgBroadcast"))
	        {
	        	refreshMsgBroadcast();
	        }
	    }
	};
	
	//收到广播消息时刷新信息通知数
	protected void refreshMsgBroadcast(){
		// The badge view is looked up in the current layout and passed with the current user's key
		// to DBManager.getMsgCenterCount; layouts without messageCount are skipped.
		TextView textView = (TextView) findViewById(R.id.messageCount);
		if (textView != null ){
			DBManager.getMsgCenterCount(
					SelfPersonInfo.PersonUserEO().getKey(),
					textView);		
		}	
	}
	
	/**
	 * 验证当前用户是否认证公司（状态=1）
	 * @return
	 */
	public boolean checkCompanyAuthStatus(){			
		// Passes only when statusCompany is 1 or 9; any other value shows the unauthenticated tip
		// and returns false.
		if ( SelfPersonInfo.PersonUserEO().getStatusCompany() != 1 && 
			 SelfPersonInfo.PersonUserEO().getStatusCompany() != 9) {
			DialogTools
			.alertDialog(this, R.string.baseform_companyauth_unauth_tip, null);
			
			return false;					
		}		
		
		return true;
	}
	
	/**
	 * Status 0 or 9 shows the not-registered message and returns false; 2 shows the in-progress
	 * message and returns false; any other value, e.g. 1, returns true. Both dialogs use an empty
	 * click listener.
	 */
	public boolean checkPsersonStatus(){
		//判断公司是否已注册
		if (SelfPersonInfo.PersonUserEO().getStatusCompany() != 0 &&
				SelfPersonInfo.PersonUserEO().getStatusCompany() != 9){
			//公司认证
			if(SelfPersonInfo.PersonUserEO().getStatusCompany() == 2){
				DialogTools.alertDialog(this, "公司正在认证中，请等待!", 
						new View.OnClickListener() {			
							@Override
							public void onClick(View v) {									
							}});
			}else{
				return true;
			}
		}else{
			DialogTools.alertDialog(this, "您尚未注册公司!", 
					new View.OnClickListener() {			
						@Override
						public void onClick(View v) {									
						}});
		}
		return false;
		
	}

	/**
	 * 取得企业账号登入的申请数, 收据申请数源
	 */
	public void getApplyCount(final TextView applyCountView) {
		//连接获取服务器上的申请数网络配置
		HttpJsonDomain details = new HttpJsonDomain(this,
			new HttpJsonDomainListener() {
					
			///////回调接口，连接服务器获取数据和处理///////	
			@Override
			public void onProgress(long bytesWritten, long totalSize) {
					
			}
				
			@Override
			public void onFinish(boolean isSuccess, final HttpJsonDomain domain) {

				Runnable updateThread = new Runnable() {
						
					public void run() {
								
						// The badge shows how many BeanUserEO records came back, e.g. 3 records
						// show "3"; zero makes it INVISIBLE, which keeps its space in the layout.
						int count = domain.getBeanList(BeanUserEO.class).size();
						if (count > 0) {
							applyCountView.setVisibility(View.VISIBLE);
							applyCountView.setText(String.valueOf(count));
						}else {
							applyCountView.setVisibility(View.INVISIBLE);
						}
					}
				};						
				// runOnUiThread runs the update at once when already on the UI thread and queues
				// it otherwise, so the view is only touched on the main thread.
				runOnUiThread(updateThread);
			}});
				
		//设定查询条件
		SearchBean searchBena = new SearchBean();
		//设定用户Key，公司Key，公司申请状态
		searchBena.addExp("userKey", SelfPersonInfo.PersonUserEO().getKey());
		searchBena.addExp("companyKey", SelfPersonInfo.PersonUserEO().getCompanyKey());
		// Together with the two keys above, this filters the query to the current user's company
		// and statusCompany "2".
		searchBena.addExp("statusCompany", "2");

		//执行连接服务器操作
		details.postData(URLManager.getURL(URLManager.URL_SelectBuser),
				searchBena);
	}

}
