package com.briririx.takeauto.app.me.displayarea;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.fendatra.midlibrary.CommonBase;
import cn.fendatra.midlibrary.http.HttpJsonDomain;
import cn.fendatra.midlibrary.http.HttpJsonDomainListener;

import com.briririx.takeauto.MyApplication;
import com.briririx.takeauto.app.main.LoginActivity;
import com.briririx.takeauto.tools.Common;
import com.briririx.takeauto.tools.DialogTools;
import com.briririx.takeauto.tools.URLManager;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * Base of the display-area grids: a plain Activity (no shared header logic) with the image
 * loader, the server status check and the click statistics they need.
 */
public class BaseActivity extends Activity {
	protected Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		MyApplication.getInstance().addActivity(this);
	}

	@Override
	protected void onDestroy() {
		MyApplication.getInstance().removeActivity(this);
		super.onDestroy();
	}

	/**
	 * Sets up the image loader with the default configuration unless it already is.
	 */
	protected void initImageLoader(Context context) {
		if (!ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context));
		}
	}

	/** The app's default display options (tools.Common) for this placeholder. */
	protected DisplayImageOptions getDefaultImageOptions(int intResID) {
		return Common.getDefaultImageOptions(intResID);
	}

	/**
	 * True on status 0. 505 drops the saved login and opens the login screen; any other status
	 * shows the server's message.
	 */
	public boolean checkHttpResponseStatus(HttpJsonDomain httpJsonDomain) {
		if (httpJsonDomain.getResult() == 0) {
			return true;
		}
		if (httpJsonDomain.getResult() == 505) {
			CommonBase.delValueInPrefences(this, "App_IsAutoLogin_Key");
			CommonBase.delValueInPrefences(this, "App_UserPassword_Key");
			Intent i = new Intent(this, LoginActivity.class);
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(i);
			finish();
		} else {
			DialogTools.alertDialog(this, httpJsonDomain.getResultMessage(), null);
		}
		return false;
	}

	/**
	 * Records a click in the display area: who clicked (userKey), the kind of entry (type, e.g.
	 * "11" brand, "21" model) and the entry's key. The reply is not used.
	 */
	protected void setUserKey(String userKey, String type, String key, Context context) {
		HttpJsonDomain details = new HttpJsonDomain(context, new HttpJsonDomainListener() {
			@Override
			public void onProgress(long bytesWritten, long totalSize) {
			}

			@Override
			public void onFinish(boolean success, HttpJsonDomain domain) {
			}
		});
		RequestParams params = URLManager.getDefaultParams();
		params.setUseJsonStreamer(true);
		params.put("userKey", userKey);
		params.put("clientType", "2");
		params.put("clickType", type);
		params.put("key", key);
		details.postData(URLManager.getURL(URLManager.URL_AddShowAgent), params);
	}
}
