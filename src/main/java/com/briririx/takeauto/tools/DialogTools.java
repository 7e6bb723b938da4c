/*
 * Static helpers that build and show the app's custom dialogs: one-button alerts, confirm/cancel
 * alerts, text-input dialogs, list dialogs and call-confirmation dialogs. Most overloads that take
 * int resource ids resolve them through context.getText and forward to a String overload. That
 * overload creates a builder, sets the title, message and buttons, then calls show. The phone
 * dialogs share the static details field: confirming posts a call record to the server and dials
 * only after that request finishes. The list overloads that return a ListDialog leave adding items
 * and showing to the caller.
 */
package com.briririx.takeauto.tools;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import cn.fendatra.midlibrary.http.HttpJsonDomain;
import cn.fendatra.midlibrary.http.HttpJsonDomainListener;

import com.briririx.takeauto.R;
import com.briririx.takeauto.bean.BeanCompanyEO;
import com.briririx.takeauto.bean.BeanUserEO;
import com.briririx.takeauto.dialog.widget.AlertDialog;
import com.briririx.takeauto.dialog.widget.InputDialog;
import com.briririx.takeauto.dialog.widget.ListDialog;
import com.loopj.android.http.RequestParams;

import java.util.List;

public class DialogTools {

	/**
	 * 只显示确定按钮
	 * 
	 * @param context
	 * @param msgTitle
	 * @param msg
	 */
	public static void purviewDialog(Context context, String msgTitle, String msg) {
		// Builds a one-button notice: the title and message come straight from the arguments, and
		// the OK button gets no listener.
		AlertDialog builder = new AlertDialog(context).builder();
		builder.setTitle(msgTitle);
		builder.setMsg(msg);
		builder.setPositiveButton(context.getText(R.string.dialog_button_ok), null);
		builder.show();
	}

	/**
	 * 只显示确定按钮
	 * 
	 * @param context
	 * @param msgTitle
	 * @param msg
	 */
	public static void purviewDialog(Context context, int msgTitle, int msg) {
		// Both ids are resolved to text here with no 0/-1 check, so each must name an existing
		// resource or getText throws.
		purviewDialog(context, (String) context.getText(msgTitle), (String) context.getText(msg));
	}

	/**
	 * Fallbacks used by the String textDialog when a caller passes zero or a negative limit: 3
	 * input lines and 100 characters.
	 */
	private static int defMaxLines = 3;
	private static int defMaxLength = 100;

	/**
	 * Treats 0 and -1 as "no resource": a missing title falls back to the generic tip title, while
	 * a missing message stays null and is passed on that way. Example: title 0 and msg -1 give the
	 * tip title and a null message.
	 */
	public static void textDialog(Context context, int title, int msg, String defStr, int maxLines, int maxLength, InputDialog.OnFinishListener finishListener) {
		String t;
		String m = null;
		if (title == -1 || title == 0) {
			t = (String) context.getText(R.string.dialog_title_tip);
		} else {
			t = (String) context.getText(title);
		}
		if (msg != -1 && msg != 0) {
			m = (String) context.getText(msg);
		}
		textDialog(context, t, m, defStr, maxLines, maxLength, finishListener);
	}

	/**
	 * Same title rule as above, with the message already a String.
	 */
	public static void textDialog(Context context, int title, String msg, String defStr, int maxLines, int maxLength, InputDialog.OnFinishListener finishListener) {
		String t;
		if (title == -1 || title == 0) {
			t = (String) context.getText(R.string.dialog_title_tip);
		} else {
			t = (String) context.getText(title);
		}
		textDialog(context, t, msg, defStr, maxLines, maxLength, finishListener);
	}

	/**
	 * The only overload that builds the InputDialog; every other textDialog ends here, and a null
	 * title is replaced by the tip title resource.
	 */
	public static void textDialog(Context context, String title, String msg, String defStr, int maxLines, int maxLength, InputDialog.OnFinishListener finishListener) {
		InputDialog builder = new InputDialog(context).builder();
		if (title != null) {
			builder.setTitle(title);
		} else {
			builder.setTitle(R.string.dialog_title_tip);
		}
		builder.setMsg(msg);
		// Non-positive limits select the defaults, so the -1 that the shorter overloads pass gives
		// 3 lines; maxLines 5 is kept, 0 becomes 3.
		if (maxLines > 0)
			builder.setMaxLines(maxLines);
		else
			builder.setMaxLines(defMaxLines);
		if (maxLength > 0)
			builder.setMaxLength(maxLength);
		else
			builder.setMaxLength(defMaxLength);
		builder.setEditText(defStr);
		// The listener is attached before show, so it is in place as soon as the dialog appears.
		builder.setOnFinishListener(finishListener);
		builder.show();
	}

	/**
	 * Passes -1 for maxLength, so the 100-character default applies.
	 */
	public static void textDialog(Context context, int title, int msg, String defStr, int maxLines, InputDialog.OnFinishListener finishListener) {
		textDialog(context, title, msg, defStr, maxLines, -1, finishListener);
	}

	/**
	 * Resolves the title id directly through getText, then uses both default limits.
	 */
	public static void textDialog(Context context, int title, String msg, String defStr, InputDialog.OnFinishListener finishListener) {
		textDialog(context, (String) context.getText(title), msg, defStr, -1, -1, finishListener);
	}

	/**
	 * Both limits fall back to their defaults of 3 lines and 100 characters.
	 */
	public static void textDialog(Context context, int title, int msg, String defStr, InputDialog.OnFinishListener finishListener) {
		textDialog(context, title, msg, defStr, -1, -1, finishListener);
	}

	public static void alertDialog(Context context, int msg) {
		alertDialog(context, msg, null);
	}

	public static void alertDialog(Context context, String msg) {
		alertDialog(context, msg, null);
	}

	public static void alertDialog(Context context, int msg, android.view.View.OnClickListener onClick) {
		alertDialog(context, (String) context.getText(msg), onClick);
	}

	/**
	 * Does nothing when context is null; otherwise shows the tip title, the message and an OK
	 * button that runs onClick, which may be null.
	 */
	public static void alertDialog(Context context, String msg, android.view.View.OnClickListener onClick) {
		if (context != null) {
			AlertDialog builder = new AlertDialog(context).builder();
			builder.setTitle(context.getText(R.string.dialog_title_tip));
			builder.setMsg(msg);
			builder.setPositiveButton(context.getText(R.string.dialog_button_ok), onClick);
			builder.show();
		}
	}

	/**
	 * Two-button confirm: onClickY is bound to OK and onClickN to Cancel, and either may be null.
	 */
	public static void alertDialog(Context context, String msg, android.view.View.OnClickListener onClickY, android.view.View.OnClickListener onClickN) {
		AlertDialog builder = new AlertDialog(context).builder();
		builder.setTitle(context.getText(R.string.dialog_title_tip));
		builder.setMsg(msg);
		builder.setPositiveButton(context.getText(R.string.dialog_button_ok), onClickY);
		builder.setNegativeButton(context.getText(R.string.dialog_button_cancel), onClickN);
		builder.show();
	}

	public static void alertDialog(Context context, int msg, android.view.View.OnClickListener onClickY, android.view.View.OnClickListener onClickN) {
		alertDialog(context, (String) context.getText(msg), onClickY, onClickN);
	}

	/**
	 * Same layout as the confirm alert, but the buttons use the dialog_button_shenqing and
	 * dialog_button_bushenqing labels.
	 */
	public static void alertVIMDialog(Context context, String msg, android.view.View.OnClickListener onClickY, android.view.View.OnClickListener onClickN) {
		AlertDialog builder = new AlertDialog(context).builder();
		builder.setTitle(context.getText(R.string.dialog_title_tip));
		builder.setMsg(msg);
		builder.setPositiveButton(context.getText(R.string.dialog_button_shenqing), onClickY);
		builder.setNegativeButton(context.getText(R.string.dialog_button_bushenqing), onClickN);
		builder.show();
	}

	/**
	 * Shared by both record-posting phoneDialog overloads; each confirm tap replaces it with a new
	 * request object, which keeps the latest request referenced while it runs.
	 */
	static HttpJsonDomain details;

	public static void phoneDialog(final Context context, final BeanUserEO beanUserEO) {

		// callphone_tip is a format string whose placeholder receives the number shown; getPhone
		// also supplies the number dialed later.
		final String strTip = String.format(context.getResources().getString(R.string.callphone_tip), beanUserEO.getPhone());

		AlertDialog builder = new AlertDialog(context).builder();
		builder.setTitle(context.getText(R.string.callphone_title));
		builder.setMsg(strTip);
		builder.setPositiveButton(context.getText(R.string.callphone_ok), new View.OnClickListener() {
			public void onClick(View arg0) {
				// The call is started from onFinish, so it happens only after the server request
				// ends, whether or not it succeeded, because the success flag is not checked.
				details = new HttpJsonDomain(context, new HttpJsonDomainListener() {

					@Override
					public void onProgress(long bytesWritten, long totalSize) {

					}

					@Override
					public void onFinish(boolean success, HttpJsonDomain domain) {
						// ACTION_CALL places the call directly instead of opening the dialer,
						// which needs the CALL_PHONE permission.
						Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + beanUserEO.getPhone()));
						context.startActivity(intent);
					}
				});

				// The record names both sides: the signed-in user from SelfPersonInfo and the
				// target's key and number, sent as a JSON body because setUseJsonStreamer is on.
				RequestParams params = URLManager.getDefaultParams();
				params.setUseJsonStreamer(true);
				params.put("userKey", SelfPersonInfo.PersonUserEO().getKey());
				params.put("phone", SelfPersonInfo.PersonUserEO().getAccount());
				params.put("targetUserKey", beanUserEO.getKey());
				params.put("targetPhone", beanUserEO.getAccount());
				details.postData(URLManager.getURL(URLManager.URL_AddTelRecord), params);

			}
		});
		// Cancel has no listener, so no record is posted and nothing is dialed.
		builder.setNegativeButton(context.getText(R.string.dialog_button_cancel), null);
		builder.show();
	}

	/**
	 * Same flow as the user overload, but the company's telephone is shown, sent as targetPhone
	 * and dialed.
	 */
	public static void phoneDialog(final Context context, final BeanCompanyEO beanCompanyEO) {

		final String strTip = String.format(context.getResources().getString(R.string.callphone_tip), beanCompanyEO.getTelephone());

		AlertDialog builder = new AlertDialog(context).builder();
		builder.setTitle(context.getText(R.string.callphone_title));
		builder.setMsg(strTip);
		builder.setPositiveButton(context.getText(R.string.callphone_ok), new View.OnClickListener() {
			public void onClick(View arg0) {
				details = new HttpJsonDomain(context, new HttpJsonDomainListener() {

					@Override
					public void onProgress(long bytesWritten, long totalSize) {

					}

					@Override
					public void onFinish(boolean success, HttpJsonDomain domain) {
						Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + beanCompanyEO.getTelephone()));
						context.startActivity(intent);
					}
				});

				RequestParams params = URLManager.getDefaultParams();
				params.setUseJsonStreamer(true);
				params.put("userKey", SelfPersonInfo.PersonUserEO().getKey());
				params.put("phone", SelfPersonInfo.PersonUserEO().getAccount());
				params.put("targetUserKey", beanCompanyEO.getKey());
				params.put("targetPhone", beanCompanyEO.getTelephone());
				details.postData(URLManager.getURL(URLManager.URL_AddTelRecord), params);

			}
		});
		builder.setNegativeButton(context.getText(R.string.dialog_button_cancel), null);
		builder.show();
	}

	/**
	 * 给别人打电话
	 * 
	 * @param context
	 * @param telephone
	 */
	public static void phoneDialog(final Context context, final String telephone) {

		// Unlike the other two overloads, nothing is posted to the server, and confirming dials
		// the given number at once.
		final String strTip = String.format(context.getResources().getString(R.string.callphone_tip), telephone);

		AlertDialog builder = new AlertDialog(context).builder();
		builder.setTitle(context.getText(R.string.callphone_title));
		builder.setMsg(strTip);
		builder.setPositiveButton(context.getText(R.string.callphone_ok), new View.OnClickListener() {
			public void onClick(View arg0) {

				Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + telephone));
				context.startActivity(intent);
			}
		});
		builder.setNegativeButton(context.getText(R.string.dialog_button_cancel), null);
		builder.show();
	}

	/**
	 * 0 and -1 mean no title; the resulting null leaves the ListDialog without a title rather than
	 * using the tip title.
	 */
	public static void listDialog(Context context, int title, List<ListDialog.ListItem> itemList) {
		String t = null;
		if (title != -1 && title != 0) {
			t = (String) context.getText(title);
		}
		listDialog(context, t, itemList);
	}

	/**
	 * Builds, fills with every item and shows in one step, so callers get no handle to the dialog.
	 */
	public static void listDialog(Context context, String title, List<ListDialog.ListItem> list) {
		ListDialog builder = new ListDialog(context).builder();
		if (title != null) {
			builder.setTitle(title);
		}
		builder.addAllItem(list);
		builder.show();

	}

	/**
	 * Returns the builder unshown; callers add items and call show themselves, as the long-press
	 * menu in ImageViewPagerActivity does.
	 */
	public static ListDialog listDialog(Context context, int title) {
		ListDialog builder = new ListDialog(context).builder();
		if (title != 0 && title != -1) {
			builder.setTitle(title);
		}
		return builder;
	}

	public static ListDialog listDialog(Context context, String title) {
		ListDialog builder = new ListDialog(context).builder();
		if (title != null) {
			builder.setTitle(title);
		}
		return builder;
	}

	/**
	 * -1 means the dialog gets no title.
	 */
	public static ListDialog listDialog(Context context) {
		return listDialog(context, -1);
	}

	/**
	 * @param context
	 * @param content
	 * @param msg
	 * @param onClickY
	 * @param onClickN
	 */
	public static void bbsAlertDialog(Context context, String content, String msg, android.view.View.OnClickListener onClickY, android.view.View.OnClickListener onClickN) {
		// msg is used as the title and content as the body text.
		AlertDialog builder = new AlertDialog(context).builder();
		builder.setTitle(msg);
		builder.setMsg(content);
		builder.setPositiveButton(context.getText(R.string.bbs_dialog_release_comment_yes), onClickY);
		builder.setNegativeButton(context.getText(R.string.bbs_dialog_release_comment_no), onClickN);
		builder.show();
	}

	public static void bbsAlertDialog(Context context, String content, int msg, android.view.View.OnClickListener onClickY, android.view.View.OnClickListener onClickN) {
		bbsAlertDialog(context, content, (String) context.getText(msg), onClickY, onClickN);
	}

}
