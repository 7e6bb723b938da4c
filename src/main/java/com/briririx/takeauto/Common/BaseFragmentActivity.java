/*
 * Base activity for fragment-based screens that gives subclasses shared helpers for a spinner
 * progress dialog and single-button message dialogs. One dialog field links the progress methods:
 * showing a spinner stores it, and hiding or querying reads it back. Option flags are set through
 * protected setters. The cancelable flag only takes effect if it is set before a spinner is shown.
 */
package com.briririx.takeauto.Common;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.fendatra.midlibrary.widget.customdialog.CustomDialog;

import com.briririx.takeauto.R;

public class BaseFragmentActivity extends FragmentActivity {

	protected LinearLayout layoutLeft;
	protected LinearLayout layoutMiddle;
	protected LinearLayout layoutRight;
	protected ListView listViewLeft;
	protected ListView listViewRight;
	protected ListView listViewMiddle;
	
	private boolean isReceiveBack = false;
	private boolean isReceiveCheckOut = false;
	private boolean isProgressCancelable = false;
	private ProgressDialog dialog;
	private Thread threadCheckNewMsg;
	private boolean threadIsRun = true;

	private boolean isViewFinish = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}	
	protected void onResume() {
		super.onResume();
		// Set on every resume and never cleared in this class, so it stays true after the first
		// resume.
		isViewFinish = true;
	}	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	
	
	 /**
     * 供子类复写验证Activity是否显示
     * @return
     */
    protected boolean onCheckResume() {
    	// Default treats the activity as shown; subclasses override this to add their own check.
    	return true;
    }
	  
	/**
	 *设置是否需要登陆校验
	 * @param value
	 */
	protected void setIsReceiveCheckOut(boolean value) {
		isReceiveCheckOut = value;
	}
	
	protected void setIsReceiveBack(boolean isBack) {
		isReceiveBack = isBack;
	}
	
	/**
	 * Read only when ProgressShow builds a dialog, so a change affects the next spinner, not one
	 * already visible.
	 */
	protected void setIsProgressCancelable(boolean isAble) {
		isProgressCancelable = isAble;
	}
	/**
	 * 显示Progress框
	 * @param strMessage 显示进度条信息
	 */
	protected void ProgressShow(String strMessage) {
		// Each call replaces the field with a new dialog, so ProgressHide and ProgressIsShow see
		// only the latest one.
		dialog = new ProgressDialog(BaseFragmentActivity.this);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setMessage(strMessage);
        dialog.setIndeterminate(false);
        dialog.setCancelable(isProgressCancelable);
        dialog.show();
	}
	
	/**
	 * 隐藏Progress
	 */
	protected void ProgressHide() {
		// The null check lets this run safely before any spinner was ever shown.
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
	
	 /**
     * 提示消息
     */
    protected void showMessageTip(String strMessage) {
    	CustomDialog.Builder customBuilder = new CustomDialog.Builder(this);
        customBuilder.setTitle(getResources().getString(R.string.baseform_message_title));
        customBuilder.setMessage(strMessage);
        // No click listener is passed; the button is given only its label.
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
}
