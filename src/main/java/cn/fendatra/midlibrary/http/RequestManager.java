/*
 * Sends HTTP requests through one lazily created static async client shared by every instance,
 * adding per-instance headers: a device UUID, clientType "2" and, when
 * SelfPersonInfo.PersonUserEO() is non-null, its key as userID. All calls attach these headers
 * except the raw-entity postData. Calls on the shared client send inside the class lock and keep
 * the returned handle, and both cancel methods act on that shared client. The overloads differ in
 * method and body: form params, a JSON string built from a SearchBean, a raw entity, or GET query
 * params.
 */
package cn.fendatra.midlibrary.http;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.alibaba.fastjson.JSONObject;
import com.briririx.takeauto.bean.SearchBean;
import com.briririx.takeauto.tools.SelfPersonInfo;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpRequest;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

public class RequestManager {
	/**
	 * Created on first use and shared by every RequestManager.
	 */
	private static AsyncHttpClient httpClient = null;
	private RequestHandle requestHandle;
	private Context context;
	/**
	 * Keyed by header name, so adding the same name again replaces its earlier value.
	 */
	private Map<String, Header> headers = new HashMap<String, Header>();
	private static final String CONTENT_TYPE_TEXT = "html/text;charset=utf-8";
	private static final String CONTENT_TYPE_JSON = "application/json;charset=utf-8";

	public RequestManager(Context context){
		this.context = context;
		// Headers are gathered once here; a user that appears after construction is added only
		// through a later addHeader call.
		addHeader("IMEI", getAndroidDeviceID());
		addHeader("clientType", "2");
		if(SelfPersonInfo.PersonUserEO() != null){
			addHeader("userID", SelfPersonInfo.PersonUserEO().getKey());
		}
	}
	
	// The shared client keeps its requests per context in a list that two threads sending at once
	// corrupt (the message polls send from their own threads), so sends go one at a time.
	public static AsyncHttpClient getDefaultHttpClient() {
		// Built on first use and reused after that.
		if(httpClient == null){
			httpClient = createHttpClient();
		}
		
		return httpClient;
	}

	private static AsyncHttpClient createHttpClient(){
		AsyncHttpClient client = new AsyncHttpClient() {
			// httpclient keeps a request's connection in its context: each request gets its own
			// context over the client's shared one, so two at once never take each other's.
			@Override
			protected AsyncHttpRequest newAsyncHttpRequest(DefaultHttpClient client, HttpContext httpContext,
					HttpUriRequest uriRequest, String contentType, ResponseHandlerInterface responseHandler, Context context) {
				// Wrapping httpContext in a BasicHttpContext lets each request read the client's
				// shared attributes while writing into its own context.
				return super.newAsyncHttpRequest(client, new BasicHttpContext(httpContext), uriRequest, contentType,
						responseHandler, context);
			}
		};
		client.setTimeout(20);
		return client;
	}

	public Header[] getRequestHeaders() {
		// Copies the headers into a new array on each call, so later addHeader calls affect only
		// later requests.
		return headers.values().toArray(new Header[headers.size()]);
	}

	public void addHeader(String strKey, String strValue) {
		headers.put(strKey, new BasicHeader(strKey, strValue));
	}
	
	public RequestHandle post(String url, RequestParams params, ResponseHandlerInterface responseHandler){
		synchronized (RequestManager.class) {
			requestHandle = getDefaultHttpClient().post(context, url,  getRequestHeaders() , params, CONTENT_TYPE_TEXT, responseHandler);
		}
		
		return requestHandle;
	}
	
	public RequestHandle postSearch(String url, SearchBean searchBean, ResponseHandlerInterface responseHandler){
		try {
			StringEntity entity = null;
			if(searchBean == null){
				// A null bean sends an empty JSON object.
				entity = new StringEntity("{}", "UTF-8");
			}else{
				// fastjson's JSONObject, not org.json, turns the bean's properties into a JSON
				// string.
				entity = new StringEntity(JSONObject.toJSONString(searchBean), "UTF-8");
			}	
			synchronized (RequestManager.class) {
				requestHandle = getDefaultHttpClient().post(context, url,  getRequestHeaders() , entity, CONTENT_TYPE_JSON, responseHandler);
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}	
		return requestHandle;
	}
	
	public RequestHandle postJson(String url, RequestParams params, ResponseHandlerInterface responseHandler){
		synchronized (RequestManager.class) {
			// Unlike post(), this passes no content type.
			requestHandle = getDefaultHttpClient().post(context, url,  getRequestHeaders() , params,  (String)null, responseHandler);
		}
		
		return requestHandle;
	}
	
	public RequestHandle postData(String url, RequestParams params, ResponseHandlerInterface responseHandler){
		synchronized (RequestManager.class) {
			// Sends a GET, with params in the query string.
			requestHandle = getDefaultHttpClient().get(context, url, getRequestHeaders(), params, responseHandler);
		}
		
		return requestHandle;
	}
	
	public RequestHandle postData(String url, HttpEntity params, ResponseHandlerInterface responseHandler){
		synchronized (RequestManager.class) {
			// This overload takes no headers, so IMEI, clientType and userID are not sent.
			requestHandle = getDefaultHttpClient().post(context, url, params, CONTENT_TYPE_JSON, responseHandler);
		}
		return requestHandle;
	}
	
	public RequestHandle postData(String url, RequestParams params, ResponseHandlerInterface responseHandler, boolean isNewHttpClient){
		if(isNewHttpClient){
			// A fresh client is created outside the lock, so the cancel methods, which act on the
			// shared client, do not reach this request.
			requestHandle = createHttpClient().post(context, url,  getRequestHeaders() , params,  (String)null, responseHandler);
		}else{
			synchronized (RequestManager.class) {
				requestHandle = getDefaultHttpClient().post(context, url,  getRequestHeaders() , params,  (String)null, responseHandler);
			}
		}
		
		return requestHandle;
	}
	
	public RequestHandle getData(String url, RequestParams params, ResponseHandlerInterface responseHandler){
		synchronized (RequestManager.class) {
			requestHandle = getDefaultHttpClient().get(context, url,  getRequestHeaders() , params, responseHandler);
		}
		
		return requestHandle;
	}
	
	public void cancelRequests(Context context, boolean mayInterruptIfRunning){
		// Cancels the shared client's requests that were sent with the given context.
		getDefaultHttpClient().cancelRequests(context, mayInterruptIfRunning);
	}
	
	public void cancelAllRequests(boolean mayInterruptIfRunning){
		getDefaultHttpClient().cancelAllRequests(mayInterruptIfRunning);
	}
	
	public String getAndroidDeviceID() { 
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);  
		String tmDevice, tmSerial, androidId;  
		// Prefixing "" turns a null ID into the text "null" instead of failing.
		tmDevice = "" + tm.getDeviceId();  
		tmSerial = "" + tm.getSimSerialNumber();  
		androidId = "" + Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		// The Android ID hash fills the high 64 bits, and the device ID hash shifted left 32 and
		// ORed with the serial hash fills the low 64, so the same three values always give the
		// same UUID.
		UUID deviceUuid = new UUID(androidId.hashCode(), ((long)tmDevice.hashCode() << 32) | tmSerial.hashCode());
		String deviceId = deviceUuid.toString();  
		return deviceId;
	}  
}
