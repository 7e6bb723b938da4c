package com.briririx.takeauto.Common;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import cn.fendatra.midlibrary.CommonBase;
import cn.fendatra.midlibrary.http.HttpJsonDomain;
import cn.fendatra.midlibrary.widget.customdialog.CustomDialog;
import cn.fendatra.midlibrary.widget.pull.PtrClassicFrameLayout;
import cn.fendatra.midlibrary.widget.pull.PtrFrameLayout;
import cn.fendatra.midlibrary.widget.pull.PtrHandler;
import cn.fendatra.midlibrary.widget.pull.PtrUIHandler;
import cn.fendatra.midlibrary.widget.pull.header.StoreHouseHeader;
import cn.fendatra.midlibrary.widget.pull.indicator.PtrIndicator;

import com.briririx.takeauto.R;
import com.briririx.takeauto.XiaoXi.MessageListActivity;
import com.briririx.takeauto.database.DBManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Base for the app's form screens. It provides the header title and buttons, pull-to-refresh, the
 * progress dialog, the unread-message badge and shared prompts. Subclasses turn features on
 * through the setIsXxx and setInit methods.
 */
public class BaseFormActivity extends Activity {

	public PtrClassicFrameLayout pullFrame;
    protected StoreHouseHeader pullHeader;
	private boolean isReceiveMsg = false;
	protected boolean mIsInfoChange = false;
	
	private boolean isReceiveBack = false;
	private boolean isCheckVersion = false;
	private boolean isReceiveCheckOut = true;
	private boolean isProgressCancelable = false;
	private ProgressDialog dialog;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
	}
	
	/**
	 * The same placeholder is used for loading, empty URI and failed loads. RGB_565 drops alpha
	 * and takes 2 bytes per pixel, so a 1000x1000 image holds about 2 MB instead of 4 MB as
	 * ARGB_8888.
	 */
	protected DisplayImageOptions getDefaultImageOptions(int intResID)
	{
		DisplayImageOptions options = new DisplayImageOptions.Builder()
	    .showImageOnLoading(intResID)
	    .showImageForEmptyUri(intResID)
	    .showImageOnFail(intResID) // 设置图片Uri为空或是错误的时候显示的图片
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.considerExifParams(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
		return options;
	}
	
	/**
	 * Rounded variant: EXACTLY scales to the target view size before RoundedBitmapDisplayer clips
	 * corners of radius intCornerSize pixels.
	 */
	protected DisplayImageOptions getDefaultImageOptions(int intResID, int intCornerSize)
	{
		DisplayImageOptions options = new DisplayImageOptions.Builder()
	    .showImageOnLoading(intResID)
	    .showImageForEmptyUri(intResID)
	    .showImageOnFail(intResID) // 设置图片Uri为空或是错误的时候显示的图片
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.considerExifParams(true)
		.imageScaleType(ImageScaleType.EXACTLY)
		.displayer(new RoundedBitmapDisplayer(intCornerSize))
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
		return options;
	}
	
	
	protected void onResume() {
		super.onResume();
		// Only screens that called setRightButtonForMsg reread the unread count here, each time
		// they return to the foreground.
		if(isReceiveMsg == true) {
			refreshMsgBroadcast();
		}
	}
	
	protected void onDestroy() {
		// Only setRightButtonForMsg registers the receiver. Unregistering one that was never
		// registered throws IllegalArgumentException, which is swallowed here.
		try {
			//注销消息广播
			unregisterReceiver(mBroadcastReceiver);
		}catch (Exception e) {
			//未注册
		}
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
	
	
	/**
	 * 初始化ListView滚动事件
	 * @param mListView
	 */
	protected void setInitPullOfListView(ListView mListView) {
	
		// Enables pull-to-refresh only while the list sits at its very top, so a downward drag
		// scrolls the list instead of starting a refresh.
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				if (view.getFirstVisiblePosition() == 0) {
                    View sectionView = view.getChildAt(0);
                    if (sectionView != null) {
                    	// Having item 0 visible is not enough; it must also sit flush with the top
                    	// padding rather than be partly scrolled off.
                    	if (sectionView.getTop() == view.getPaddingTop()) {
                        	setIsPullEnabled(true); //当第一个可视item滑到ListView顶部时，允许刷新  
                        }
                        else
                        {
                        	setIsPullEnabled(false);
                        }
                    } else {
                    	// No child yet, as with an empty list, counts as being at the top.
                    	setIsPullEnabled(true); //当第一个可视item滑到ListView顶部时，允许刷新  
                    }
                } else {
                    setIsPullEnabled(false);  
                }  
			}
		});
	}
	
	private boolean mIsPullEnabled = true;	
	/**
	 *设置init view
	 */
	protected void setInitPullHeaderView() {
		mIsPullEnabled = true;
		pullFrame = (PtrClassicFrameLayout) findViewById(R.id.ptrFrameLayout);
		pullFrame.setPullToRefresh(false);
		pullFrame.setKeepHeaderWhenRefresh(true);
        pullHeader = new StoreHouseHeader(this); //StoreHouse Loading Header
        pullHeader.setPadding(0, CommonBase.dipToPx(this, 15), 0, 0);
        pullHeader.setScale(1.0f);
        pullHeader.initWithString("BririRix");

        pullFrame.setDurationToCloseHeader(500);
        pullFrame.setHeaderView(pullHeader);
        // The header is registered both as the view and as a UI handler, so it receives pull
        // position and state changes to animate.
        pullFrame.addPtrUIHandler(pullHeader);
        
        pullFrame.addPtrUIHandler(new PtrUIHandler() {
        	private int mLoadTime = 0;
			@Override
			public void onUIReset(PtrFrameLayout frame) {
			}

			@Override
			public void onUIRefreshPrepare(PtrFrameLayout frame) {
			}

			@Override
			public void onUIRefreshBegin(PtrFrameLayout frame) {
			}

			@Override
			public void onUIRefreshComplete(PtrFrameLayout frame) {
			}

			@Override
			public void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch, byte status, PtrIndicator ptrIndicator) {
			}
		});
        
        // A completed pull calls searchHttpData(true). The subclass loads its data and then calls
        // refreshHttpData to close the header.
        pullFrame.setPtrHandler(new PtrHandler() {
		
			// mIsPullEnabled is kept current by the scroll listener from setInitPullOfListView.
			// Without that listener it stays true.
			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
				//接受下拉
				return mIsPullEnabled;
			}
			
			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				searchHttpData(true);
			}
		});
	}
	
	protected void setIsPullEnabled(boolean isEnabled) {
		mIsPullEnabled = isEnabled;
	}
	
	protected void searchHttpData(boolean isFirst) {
		//override
	}
	
	protected void refreshHttpData()
	{
		// Posted to the view so refreshComplete runs on the UI thread, which lets it be called
		// from a background callback.
		pullFrame.post(new Runnable() {
			
			@Override
			public void run() {
				pullFrame.refreshComplete();
			}
		});
	}
	

	/**
	 *设置是否需要登陆校验
	 * @param value
	 */
	protected void setIsReceiveCheckOut(boolean value) {
		isReceiveCheckOut = value;
	}
	
	protected void setIsCheckVersion(boolean value) {
		isCheckVersion = value;
	}
	
	/**
	 * 设置并修改FormTitle
	 * @param intResID
	 */
	protected void setFormTitle(int intResID) {
		setFormTitle(getResources().getString(intResID));
	}
	
	protected void setFormTitle(String strTitle) {
		Button txtTitle = (Button)findViewById(R.id.header_txtTitle);
		// Layouts without the title are skipped. The other header methods below require their
		// button to exist in the layout.
		if(txtTitle != null) {
			// Titles over 10 characters keep the first 9 plus "...". A 12-character title shows as
			// 9 characters and the ellipsis, 12 in all; exactly 10 passes unchanged.
			if(strTitle != null && strTitle.length() > 10) {
				strTitle = strTitle.substring(0,9) + "...";
			}
			txtTitle.setText(strTitle);
		}
	}
	/**
	 * 取得FormTitle的值
	 * @return
	 */
	protected String getFormTitle() {
		String strTitle = "";
		Button txtTitle = (Button)findViewById(R.id.header_txtTitle);
		if(txtTitle != null) {
			strTitle = String.valueOf(txtTitle.getText());
		}
		return strTitle;
	}
	
	/**
	 * 设置左边按钮文本
	 * @param resID 资源ID
	 */
	protected void setLeftButtonText(int resID) {
		Button btnLeft = (Button)findViewById(R.id.header_LeftButton);
		btnLeft.setText(resID);
	}
	
	/**
	 * 设置左边按钮文本
	 * @param strText
	 */
	protected void setLeftButtonText(String strText) {
		Button btnLeft = (Button)findViewById(R.id.header_LeftButton);
		btnLeft.setText(strText);
	}
	
	protected void setLeftButtonBackground(int resid) {
		Button btnLeft = (Button)findViewById(R.id.header_LeftButton);
		btnLeft.setBackgroundResource(resid);
	}
	
	protected void setLeftButtonBackground(Drawable drawable) {
		Button btnLeft = (Button)findViewById(R.id.header_LeftButton);
		btnLeft.setBackgroundDrawable(drawable);
	}
	
	/**
	 * 取得左边按钮文字
	 * @return
	 */
	protected String getLeftButtonText() {
		Button btnLeft = (Button)findViewById(R.id.header_LeftButton);
		return btnLeft.getText().toString();
	}
	
	/**
	 * 设置左边按钮的可见性
	 * @param intVisible
	 */
	protected void setLeftButtonVisible(int intVisible) {
		Button btnLeft = (Button)findViewById(R.id.header_LeftButton);
		btnLeft.setVisibility(intVisible);
	}
	
	/**
	 * 设置左边按钮点击事件
	 * @param clickListener
	 */
	protected void setLeftButtonOnClickListen(View.OnClickListener clickListener) {
		Button btnLeft = (Button)findViewById(R.id.header_LeftButton);
		btnLeft.setOnClickListener(clickListener);
	}
	
	/**
	 * 设置左边按钮默认执行事件
	 */
	protected void setLeftButtonOnDefaultClickListen() {
		setLeftButtonOnClickListen(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// With unsaved changes (mIsInfoChange), ask before leaving.
				if(mIsInfoChange == true) {
					CustomDialog.Builder builder = new CustomDialog.Builder(BaseFormActivity.this);
					builder.setTitle(R.string.dialog_title_tip);
					builder.setMessage(R.string.dialog_message_savetip);
					// The OK label sits on the negative button, so finish runs from the negative
					// listener. The positive (cancel) button only closes the dialog.
					builder.setPositiveButton(R.string.dialog_button_cancel, null);
					builder.setNegativeButton(R.string.dialog_button_ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int i) {
							finish();
						}
					});
					builder.create().show();
				}
				else
				{
					finish();
				}
			}
		});
	}	
	
	/**
	 * 设置右边按钮文本
	 * @param intResID 资源ID
	 */
	protected void setRightButtonText(int intResID) {
		setRightButtonText(getResources().getString(intResID));
		
	}
	
	/**
	 * 设置右边按钮文本
	 * @param strText
	 */
	protected void setRightButtonText(String strText) {
		Button btnRight = (Button)findViewById(R.id.header_RightButton);
		// Non-empty text clears the background so the text shows instead of an icon. Null or empty
		// text leaves the background as it is.
		if(strText != null && strText.length() > 0) {
			btnRight.setBackgroundDrawable(null);
		}
		btnRight.setText(strText);
	}
	
	protected void setRightButtonBackground(int resid) {
		Button btnRight = (Button)findViewById(R.id.header_RightButton);
		btnRight.setBackgroundResource(resid);
	}
	
	protected void setRightButtonBackGround(Drawable drawable) {
		Button btnRight = (Button)findViewById(R.id.header_RightButton);
		btnRight.setBackgroundDrawable(drawable);
	}
	
	protected void setRightButtonSize(int width, int height) {
		Button btnRight = (Button)findViewById(R.id.header_RightButton);
		ViewGroup.LayoutParams layoutParams = btnRight.getLayoutParams();
		layoutParams.width = width;
		layoutParams.height = height;
		btnRight.setLayoutParams(layoutParams);	
	}
	
	/**
	 * 取得右边按钮文本
	 * @return
	 */
	protected String getRightButtonText() {
		Button btnRight = (Button)findViewById(R.id.header_RightButton);
		return btnRight.getText().toString();
	}
	
	/**
	 * 设置右边按钮的可见性
	 * @param intVisible
	 */
	protected void setRightButtonVisible(int intVisible) {
		Button btnRight = (Button)findViewById(R.id.header_RightButton);
		btnRight.setVisibility(intVisible);
	}
	
	/**
	 * 设置右边菜单点击事件
	 */
	protected void setRightButtonOnClickListen(View.OnClickListener clickListener) {
		Button btnRight = (Button)findViewById(R.id.header_RightButton);
		btnRight.setOnClickListener(clickListener);
	}
	
	protected void setRightButtonForMsg(){
		Button btnRight = (Button)findViewById(R.id.header_RightButton);
		btnRight.setBackgroundResource(R.drawable.selector_navbar_right_msg);
		btnRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(BaseFormActivity.this, MessageListActivity.class);
				startActivity(intent);
			}
		});
		
		// The flag lets onResume reread the count; onDestroy unregisters the receiver.
		isReceiveMsg = true;
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("TakeAuto_MsgBroadcast");
		registerReceiver(mBroadcastReceiver, intentFilter);
		refreshMsgBroadcast();
	}
	protected BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals("TakeAuto_MsgBroadcast")) {
				refreshMsgBroadcast();
			}
		}
	};

	protected void setIsReceiveBack(boolean isBack) {
		isReceiveBack = isBack;
	}
	
	protected void setIsProgressCancelable(boolean isAble) {
		isProgressCancelable = isAble;
	}
	
	/**
	 * 显示Progress框
     * @param intResID  资源ID
	 */
	public void ProgressShow(int intResID) {
		ProgressShow(getResources().getString(intResID));
	}
	/**
	 * 显示Progress框
	 * @param strMessage 显示进度条信息
	 */
	public void ProgressShow(String strMessage) {
		// Cancelable is read at show time, so setIsProgressCancelable must come before this call.
		// Each call builds a new dialog, and ProgressHide only reaches the latest one.
		dialog = new ProgressDialog(BaseFormActivity.this);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setMessage(strMessage);
        dialog.setIndeterminate(false);
        dialog.setCancelable(isProgressCancelable);
        dialog.show();
	}
	
	/**
	 * 隐藏Progress
	 */
	public void ProgressHide() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
        }
	}
	
	/**
	 * 取得是否进度条显示
	 * @return
	 */
	protected boolean ProgressIsShow() {
		if (dialog != null && dialog.isShowing()) {
            return true;
        }
		return false;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)  
    {  
		boolean isReturnDefault = true;
		// When isReceiveBack is set, Back is consumed and asks for confirmation. OK moves to the
		// home screen through a HOME intent instead of finishing, so the activity stays in its
		// task.
		if(isReceiveBack == true) {
			if (keyCode == KeyEvent.KEYCODE_BACK) {  
				CustomDialog.Builder dialog = new CustomDialog.Builder(this);
				dialog.setTitle(R.string.dialog_title_tip);
				dialog.setMessage(R.string.quitAlertMessage);
				dialog.setPositiveButton(R.string.dialog_button_cancel, null);
				dialog.setNegativeButton(R.string.dialog_button_ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialogInterface, int i) {
						Intent i1 = new Intent(Intent.ACTION_MAIN);     
						i1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
						i1.addCategory(Intent.CATEGORY_HOME); 
						startActivity(i1); 
						return;
					}
				});
				dialog.create().show();
				return true;
			} 
		}
		else {
			isReturnDefault = true;
		}
		
		if(isReturnDefault == true) {
			return super.onKeyDown(keyCode, event);  
		}
		else {
			return true;
		}
    }
    
	/**
	 * 供子类复写验证Activity是否显示
	 * @return
	 */
	protected boolean onCheckResume() {
		super.onResume();
		return true;
	}
	
    /**
     * 检测app是否升级
     */
    private void checkupdateversion() {
    }    

    /**
     * 安装新版本APK
     */
    protected void installApk(File file) {
    	Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		startActivity(intent);
    }
    
    /**
     * 提示消息
     */
    protected void showMessageTip(int intMessage) {
    	showMessageTip(getResources().getString(intMessage));
    }
    
    /**
     * 提示消息
     */
    protected void showMessageTip(String strMessage) {
    	CustomDialog.Builder customBuilder = new CustomDialog.Builder(this);
        customBuilder.setTitle(getResources().getString(R.string.baseform_message_title));
        customBuilder.setMessage(strMessage);
        customBuilder.setNegativeButton(getResources().getString(R.string.baseform_message_negativebutton_title), null);
        customBuilder.create().show();
    }
    
    /**
     * 提示消息
     */
    protected void showMessageTip(String strTitle, String strMessage) {
    	CustomDialog.Builder customBuilder = new CustomDialog.Builder(this);
        customBuilder.setTitle(strTitle);
        customBuilder.setMessage(strMessage);
        customBuilder.setNegativeButton(getResources().getString(R.string.baseform_message_negativebutton_title), null);
        customBuilder.create().show();
    }
    
	/**
	 * 判断是否登陆过期
	 * @param domain
	 * @return
	 */
	public boolean checkHttpResponseStatus(final HttpJsonDomain domain) {
		// Result 0 is the only success. Any other code shows the server's message and returns
		// false, so callers should stop handling the response.
		if(domain.getResult() == 0) {
			return true;
		}
		else {
			CustomDialog.Builder customBuilder = new CustomDialog.Builder(this);
			customBuilder.setTitle(getResources().getString(R.string.baseform_message_title));
			customBuilder.setMessage(domain.getResultMessage());
			customBuilder.setNegativeButton(getResources().getString(R.string.baseform_message_negativebutton_title), new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if(domain.getResult() == 1001) {
						Runnable runnable = new Runnable() {
							@Override
							public void run() {
							}
						};
						BaseFormActivity.this.runOnUiThread(runnable);
					}
				}
			});
			CustomDialog custom = customBuilder.create(R.style.Dialog);
			custom.show();
			return false;
		}
	}
	
	/**
	 * 获取文件路径
	 * @return
	 */
	protected String getFilePath(Uri uri)
	{
		String  strImagePath = null;
		try {
			// file: URIs carry the path directly; others are looked up in MediaStore. A
			// FileNotFoundException yields null.
			if(uri.getScheme().equals("file")) {
				strImagePath = uri.getPath();
			}
			else {
				strImagePath = getFilePathByUri(uri);
			}
		} catch (FileNotFoundException e) {
			
		}
		return strImagePath;
	}
	
	protected String getFilePathByUri(Uri uri) throws FileNotFoundException {
		// Reads the MediaStore DATA column, the file path, from the first row for the URI.
		String[] proj = { MediaStore.Images.Media.DATA };
		Cursor actualimagecursor = managedQuery(uri, proj, null, null, null);
		// 获得用户选择的图片的索引值
		int actual_image_column_index = actualimagecursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		// 将光标移至开头 ，这个很重要，不小心很容易引起越界
		actualimagecursor.moveToFirst();
		// 最后根据索引值获取图片路径
		String imgPath = actualimagecursor.getString(actual_image_column_index);
		return imgPath;
	}
	
	/**
	 * 刷新broadcast
	 */
	protected void refreshMsgBroadcast(){
		TextView textView = (TextView)findViewById(R.id.textViewCount);
		// Only layouts with the count badge are updated. The current user's key is passed to
		// DBManager along with the view.
		if(textView != null) {
			DBManager.getMsgCenterCount(SelfPersonInfo.PersonUserEO().getKey(), textView);
		}
	}
	
	 /**
	 * 检查公司认证
	 */
	public boolean checkCompanyAuthStatus() {
		// Company status 1 is the only value that passes. Anything else shows a tip and returns
		// false.
		if(SelfPersonInfo.PersonUserEO().getStatusCompany() != 1) {
			CustomDialog.Builder builder = new CustomDialog.Builder(BaseFormActivity.this);
			builder.setTitle(R.string.dialog_title_tip);
			builder.setMessage(R.string.baseform_companyauth_unauth_tip);
			builder.setPositiveButton(R.string.dialog_button_okknow, null);
			builder.create().show();
			return false;
		}
		else {
			return true;
		}
	}
}
