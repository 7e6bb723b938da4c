/*
 * A base FragmentActivity that logs its creation and exposes left, middle and right layouts and
 * lists to subclasses. It manages one progress dialog and shows alerts through DialogTools.
 * Subclasses set the cancelable flag before calling ProgressShow and pair each show with
 * ProgressHide.
 */
package com.briririx.takeauto.tools;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.LinearLayout;
import android.widget.ListView;

public class BaseFragmentActivity extends FragmentActivity {
	protected LinearLayout layoutLeft;
	protected LinearLayout layoutMiddle;
	protected LinearLayout layoutRight;
	protected ListView listViewLeft;
	protected ListView listViewMiddle;
	protected ListView listViewRight;

	private boolean isReceiveBack = false;
	private boolean isReceiveCheckOut = false;

	private ProgressDialog dialog;
	private boolean isProgressCancelable = false;
	
	private boolean threadIsRun = true;
	private Thread threadCheckNewMsg;
	private boolean isViewFinish=false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Util.MyLog("Activity_Name", "-----------------BaseFragmentActivity----------------", true);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Set on every resume and never cleared in this class.
		isViewFinish=true;
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	protected void setIsReceiveCheckOut(boolean value) {
		this.isReceiveCheckOut = value;
	}

	protected void setIsReceiveBack(boolean isBack) {
		this.isReceiveBack = isBack;
	}

	/**
	 * Read only when ProgressShow builds the dialog, so it must be set before that call to take
	 * effect.
	 */
	protected void setIsProgressCancelable(boolean isAble) {
		this.isProgressCancelable = isAble;
	}

	protected void ProgressShow(final String strMessage) {
		// Each call builds a new dialog and replaces the reference, so ProgressHide and
		// ProgressIsShow only see the most recent one.
		dialog = new ProgressDialog(this);
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialog.setMessage(strMessage);
		dialog.setIndeterminate(false);
		dialog.setCancelable(isProgressCancelable);
		dialog.show();
	}

	protected void ProgressHide() {
		// Does nothing when no dialog was created or it is already dismissed.
		if ((dialog != null) && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	protected boolean ProgressIsShow() {
		if ((dialog != null) && dialog.isShowing()) {
			return true;
		}
		return false;
	}

	/**
	 * Always true here; subclasses override it to supply their own check.
	 */
	protected boolean onCheckResume() {
		return true;
	}

	protected void showMessageTip(final String strMessage) {
		DialogTools.alertDialog(this, strMessage, null);
	}

	/**
	 * The title is not passed on, so both overloads show the same alert.
	 */
	protected void showMessageTip(final String strTitle, final String strMessage) {
		DialogTools.alertDialog(this, strMessage, null);
	}

}
