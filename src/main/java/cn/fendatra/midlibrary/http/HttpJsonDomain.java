/*
 * Runs one paged JSON request at a time. The post methods first check connectivity and, when
 * offline, show a dialog and send nothing; otherwise they set isloading and send through a
 * RequestManager with a handler from getResponseHandler. On success onParstJson stores the result
 * code, message, searchTime, the "data" object and the "dataList" array, replacing the kept list
 * on page 1 and appending to it on later pages, and then the listener's onFinish gets true.
 * Failures set result to -99 and report false. Callers then read typed beans through fastjson and
 * move between pages with setPage.
 */
package cn.fendatra.midlibrary.http;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.briririx.takeauto.R;
import com.briririx.takeauto.bean.SearchBean;
import com.briririx.takeauto.dialog.widget.AlertDialog;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 
 * <p>Description:JSON format transmitted over the network</p>
 */
public class HttpJsonDomain{
	
	public String ENCODING = "UTF-8";
	/**
	 * Page size that onParstJson compares with each dataList length to set isloadAll.
	 */
	public int EachPage_MaxNum = 20;
	
	private int page;
	private int result;
	private Date searchDate;
	private String resultmessage;
	private JSONObject dataRoot;
	private JSONObject dataObject;
	private boolean isloading = false;
	private JSONArray dataArray;
	private JSONArray dataArrayNew;
	/**
	 * Held by onParstJson while it replaces or appends to dataArray, and by getDataArray while it
	 * reads the reference.
	 */
	private Object dataArrayLock = new Object();
	private boolean isloadAll;
	private int messageType = 0;
	private RequestHandle requestHandle;
	
	Object tag;
	Context context;
	private RequestManager requestManager;
	HttpJsonDomainListener listener;
	
	public HttpJsonDomain(Context context, HttpJsonDomainListener listener) {
		this.listener = listener;
		this.context = context;
		// Pages count from 1; onParstJson treats page 1 as a fresh list and any other page as a
		// continuation.
		this.page = 1;
		this.requestManager = new RequestManager(context);
		dataArray = new JSONArray();
		this.dataArrayNew = new JSONArray();
	}
	
	public void setMessageType(int intType) {
		this.messageType = intType;
	}
	
	public int getMessageType() {
		return this.messageType;
	}

	public boolean IsLoading() {
		return isloading;
	}

	public int getResult() {
		return result;
	}
	
	public Date getSearchDate() {
		return searchDate;
	}	

	public String getResultMessage() {
		return resultmessage;
	}

	public JSONObject getDataRoot() {
		return dataRoot;
	}

	public JSONObject getDataObject() {
		return dataObject;
	}

	public JSONArray getDataArray() {
		synchronized (dataArrayLock) {
			return dataArray;
		}
	}
	
	public int getPage() {
		return page;
	}

	public void setPage(int page) {
		// Page 1 or lower clears isloadAll; a higher page leaves it as the last response set it.
		if(page <= 1){
			isloadAll = false;
		}
		this.page = page;
	}
	
	public Context getContext() {
		return context;
	}

	public boolean isLoadAll() {
		return isloadAll;
	}

	public RequestHandle postData(String url, HttpEntity params) {
		RequestHandle httpRequest = null;
		// isloading is set only when a request goes out, and is cleared by the handler's success
		// or failure callback or by cancelRequests.
		if(isCanPost()) {
			isloading = true;
			// The handle is kept so cancelRequests can cancel the latest request.
			requestHandle = requestManager.postData(url, params, getResponseHandler());
			httpRequest = requestHandle;
		}
		return httpRequest;
	}
	
	public RequestHandle postData(String url, SearchBean params) {
		RequestHandle httpRequest = null;
		if(isCanPost()) {
			isloading = true;
			requestHandle = requestManager.postSearch(url, params, getResponseHandler());
			httpRequest = requestHandle;
		}
		return httpRequest;
	}
	
	public RequestHandle postData(String url, RequestParams params) {
		RequestHandle httpRequest = null;
		if(isCanPost()) {
			isloading = true;
			// RequestManager.postData with RequestParams sends a GET, putting the params in the
			// query string.
			requestHandle = requestManager.postData(url, params, getResponseHandler());
			httpRequest = requestHandle;
		}
		return httpRequest;
	}
	
	public RequestHandle postJson(String url, RequestParams params) {
		RequestHandle httpRequest = null;
		if(isCanPost()) {
			isloading = true;
			requestHandle = requestManager.postJson(url, params, getResponseHandler());
			httpRequest = requestHandle;
		}
		return httpRequest;
	}
	
	public void postData(String url, RequestParams params, boolean isNewHttpClient) {
		if(isCanPost()) {
			isloading = true;
			// Returns no handle; with isNewHttpClient true the request goes through a new client
			// rather than the shared one.
			requestHandle = requestManager.postData(url, params, getResponseHandler(), isNewHttpClient);
		}
	}
	
	public RequestHandle postSearch(String url, RequestParams params) {
		RequestHandle httpRequest = null;
		if(isCanPost()) {
			isloading = true;
			requestHandle = requestManager.post(url, params, getResponseHandler());
			httpRequest = requestHandle;
		}
		return httpRequest;
	}
	
	private boolean isCanPost() {
		boolean isCanPostData = false;
		if(!isNetworkConnected()){
			// The dialog is shown on the stored context, and the post methods then return null.
			AlertDialog builder = new AlertDialog(context).builder();	
			builder.setTitle(context.getText(R.string.dialog_title_tip));
			builder.setMsg(context.getText(R.string.dialog_network_tip));
			builder.setPositiveButton(context.getText(R.string.dialog_button_ok), null);
			builder.show();		
		}else{
			isCanPostData = true;
		}
		
		return isCanPostData;
	}

	public JSONArray getNewDataArray() {
		return this.dataArrayNew;
	}

	public Object getTag() {
		return tag;
	}

	public void setTag(Object tag) {
		this.tag = tag;
	}
	
	public void setResponseJSONObj(JSONObject responseJSONObj) {
		try{
			// Runs a response obtained elsewhere through the same parsing, without calling the
			// listener or touching isloading.
			onParstJson(responseJSONObj);
		}catch(Exception e){
			
		}		
	}
	
	public void onParstJson(JSONObject json) {
		try {
			// A null json throws here and the catch leaves every field unchanged.
			Log.i("Response Json", json.toString());
			if(json.has("result"))
				result = json.getInt("result");
			// When both keys are present, "status" wins because it is read second.
			if(json.has("status"))
				result = json.getInt("status");			
			if(json.has("resultMsg"))
				resultmessage = json.getString("resultMsg");
			else if (json.has("msg"))
				resultmessage = json.getString("msg");
			else
				resultmessage = "";
			if(json.has("searchTime"))
				if(!json.get("searchTime").equals(null)) {
    				searchDate = new Date(json.getLong("searchTime"));
				} else {
					searchDate = null;
				}
			
			dataRoot = json;		
			// Cleared before each parse, so a response without "data" or "dataList" leaves them
			// null; dataArray is kept for appending.
			dataObject = null;
			dataArrayNew = null;
			if(json.optJSONObject("data") != null)
				dataObject = json.getJSONObject("data");						
			// Stays true when there is no dataList, so such a response counts as the end of the
			// list.
			this.isloadAll = true;
			
			synchronized(dataArrayLock) {
				if(json.optJSONArray("dataList") != null) {
					dataArrayNew = json.getJSONArray("dataList");
					// Fewer than EachPage_MaxNum items means the last page has been reached
					if(dataArrayNew.length() < EachPage_MaxNum) {
						isloadAll = true;
					} else {
						isloadAll = false;
					}
					// Example: page 2 returning 20 items is appended to page 1's 20, so dataArray
					// holds 40 and json's dataList is swapped for that combined array, which
					// getDataRoot then returns.
					if (page != 1) {
						for(int i = 0; i < dataArrayNew.length(); i++) {
							dataArray.put(dataArrayNew.getJSONObject(i));
						}
						json.put("dataList", dataArray);
					} else {
						dataArray = dataArrayNew;
					}
				} else {
					// A later page without dataList keeps the items gathered so far; page 1
					// without it empties the list.
					if(page == 1){
						dataArray = new JSONArray();
					}
				}
			}
		} catch (Exception e) {
			// Fields set before the error keep their new values; this only makes sure dataArray is
			// not left null.
			if (dataArray == null) {
				dataArray = new JSONArray();
			}
		}

	}
	
	@TargetApi(19)
	private void clearDataArray() {
		while(this.dataArray.length() > 0) {
			dataArray.remove(0);
		}
	}
	
	public <T> T getBeanObject(Class<T> mClass) {
		T t = null;
		if(dataObject != null){
			try{
				String strJson = dataObject.toString();
				// Turns the org.json object into text and parses that with fastjson into mClass;
				// any parse error gives null.
				t = JSON.parseObject(strJson, mClass);
			}catch(Exception e){
				
			}
		}
		
		return t;
	}
	
	public <T> T getBeanList(int position, Class<T> mClass) {
		T t = null;
		// Positions at or past the end give null without parsing; a negative position fails inside
		// the try and also gives null.
		if(dataArray != null && dataArray.length() > position){
			try{
				String strJson = dataArray.get(position).toString();
				t = JSON.parseObject(strJson, mClass);
			}catch(Exception e){
				
			}
		}
		
		return t;
	}
	
	public <T> List<T> getBeanList(Class<T> mClass) {
		List<T> tList = null;
		if(dataArray != null){
			try{
				String strJson = dataArray.toString();
				// A parse error or a missing array gives an empty list instead of null.
				tList = JSON.parseArray(strJson,mClass);
			}catch(Exception e){
				tList = new ArrayList<T>();
			}
		} else {
			tList = new ArrayList<T>();
		}
		
		return tList;
	}
	
	public void cleanData() {
		// page, isloadAll, result and resultmessage keep their values.
		dataRoot = null;		
		dataObject = null;
		dataArray = new JSONArray();
		dataArrayNew = null;
		searchDate = null;
	}
	
	public JsonHttpResponseHandler getResponseHandler() {
		
		// A new handler is built for each request, and every handler writes into this same
		// instance.
		JsonHttpResponseHandler responseHandler = new JsonHttpResponseHandler("UTF-8"){
			
			@Override
			public void onProgress(long bytesWritten, long totalSize) {
				super.onProgress(bytesWritten, totalSize);
				if(listener != null)
					listener.onProgress(bytesWritten, totalSize);
			}
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				// Parsing runs before isloading is cleared and onFinish is called, so the listener
				// sees the new data and may post again from inside onFinish.
				onParstJson(response);
				isloading = false;
				if(listener != null)
					listener.onFinish(true, HttpJsonDomain.this);
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				result = -99;
				resultmessage = "网络错误，请稍后再试...";
				// This second assignment is the one kept: the status code, a space, then the fixed
				// text.
				resultmessage = statusCode + " 网络错误，请稍后再试...";
				isloading = false;
				if(listener != null)
					listener.onFinish(false, HttpJsonDomain.this);
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				// Both JSON-body failure variants pass the body on as text, so every failure takes
				// the same path.
				onFailure(statusCode, headers, errorResponse == null ? null : errorResponse.toString(), throwable);
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
				onFailure(statusCode, headers, errorResponse == null ? null : errorResponse.toString(), throwable);
			}
		};
		
		return responseHandler;
	}
	
	public void cancelRequests(){
		if(requestHandle != null){
			// Only the last request this instance started is cancelled, interrupting it if
			// running; isloading is cleared even when nothing was pending.
			requestHandle.cancel(true);
		}
		isloading = false;
	}
	
	public boolean isNetworkConnected() {
		// With no context the check counts as connected, so posts go ahead.
		if(context == null) {
			return true;
		} else {
			boolean NetworkConnected = false;
			ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
			// getActiveNetworkInfo returns null when no network is active, which counts as
			// offline.
			if(networkInfo == null)
			{
				NetworkConnected = false;
			}else
			{
				NetworkConnected = networkInfo.isConnected();
			}
			return NetworkConnected; 
		}
	}
}
