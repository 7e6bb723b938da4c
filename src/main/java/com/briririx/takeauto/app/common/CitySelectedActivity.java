/*
 * Lets the user pick a city and returns it to the caller as the Key_ResultKey extra. Intent extras
 * decide which fixed header rows exist. searchHttpData posts a city query, and refreshHttpData
 * runs on the UI thread when it completes: it rebuilds rowListSource as those headers plus the
 * server cities grouped into letter sections, and fills fastKeyList for the fast scroll bar.
 * createRowListData turns that source into rowList, which the adapter and the click listener both
 * read, filtered by the search box. A one-off location request fills in the current-location
 * header row, using a reverse-geocode when the fix is not from "lbs". A tap may return the row at
 * once, or query its sub-cities and open CityDetailsSelectedActivity, whose pick comes back
 * through onActivityResult.
 */
package com.briririx.takeauto.app.common;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fendatra.midlibrary.http.HttpJsonDomain;
import cn.fendatra.midlibrary.http.HttpJsonDomainListener;
import cn.fendatra.midlibrary.widget.controls.FastScrollBar;
import cn.fendatra.midlibrary.widget.controls.JYHButton;
import cn.fendatra.midlibrary.widget.listview.PinnedSectionListView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.briririx.takeauto.R;
import com.briririx.takeauto.app.companystorage.CityDetailsSelectedActivity;
import com.briririx.takeauto.app.main.BaseFormActivity;
import com.briririx.takeauto.bean.BeanCityCodeItem;
import com.briririx.takeauto.bean.SearchBean;
import com.briririx.takeauto.tools.URLManager;
import com.briririx.takeauto.tools.Util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The BeanCityCodeItem objects in rowHeaders are the same ones placed in rowListSource, so the
 * location callbacks edit a header object and only need notifyDataSetChanged to show the change.
 */
public class CitySelectedActivity extends BaseFormActivity {
	
	/**
	 * Intent extra read with default 0. Type 0 adds the nationwide rows and loads level 1 from
	 * URL_SelectCity2; any other value loads level 2 from URL_SelectCity.
	 */
	public static final String Key_CityType = "keyCityType";		//城市类型；
	public static final String Key_ResultKey = "resultKey";		//结果;
	/**
	 * When true, an extra first header row is added, which moves the location row from index 1 to
	 * index 2 in every lookup below.
	 */
	public static final String Key_FromSeekCar = "fromSeekCar";		//从找车搜索界面跳转过去；
	public static final String IsCompanyCity = "isCompanyCity";		//为true时不添加全国选项；

	/**
	 * These also serve as adapter view types, so they must stay within 0 to getViewTypeCount()-1,
	 * which is 0 and 1 here.
	 */
	public static final int Type_Item=0;
	public static final int Type_Section=1;
	
	/**
	 * Fixed top rows, built once by createRowHeaderData; their order fixes the index of the
	 * location row.
	 */
	private List<BeanCityCodeItem> rowHeaders;
	/**
	 * The rows the adapter shows. It is the very same list as rowListSource when the search text
	 * is empty, and a new filtered list otherwise.
	 */
	private List<BeanCityCodeItem> rowList;
	/**
	 * Header rows followed by the sectioned server cities; the unfiltered source for rowList.
	 */
	private List<BeanCityCodeItem> rowListSource;
	/**
	 * One entry per section created by formatResultList, in list order; the fast scroll bar reads
	 * it through the adapter.
	 */
	private List<FastKeyList> fastKeyList = new ArrayList();
	
	private Context mContext;
	private LayoutInflater mInflater;
	private PinnedSectionListView listView;
	private TextView textSearch;
	private JYHButton buttonSearch;
	private FastScrollBar fastScrollBar;
	private int curCityType;
	private boolean isCompanyCity;
	
	private boolean isFromSeekCar;
	private HttpJsonDomain details;
	
	//定位；
	private LocationManagerProxy mLocationManagerProxy;
	/**
	 * Coordinates of the last fix; used only to build the reverse-geocode query.
	 */
	private double curGpsLat;
	private double curGpsLon;
	//逆地理编码；
	private GeocodeSearch mGeocodeSearch;
	
	/**
	 * Drops the last character when it equals the city-unit string resource, ignoring case; null
	 * or empty input gives "". With unit u, "Xu" becomes "X" and "X" is returned unchanged. Only a
	 * one-character unit can ever match, since a one-character substring is compared.
	 */
	private String getCityName(String _initCityName)
	{
		if(TextUtils.isEmpty(_initCityName)==true)
			_initCityName="";
		else if(_initCityName.substring(_initCityName.length()-1).equalsIgnoreCase(getResources().getString(R.string.cityselected_cityname_unit)))
			_initCityName=_initCityName.substring(0, _initCityName.length()-1);
		return _initCityName;
	}
	/**
	 * Same trimming as getCityName, against the province-unit resource; used for the location
	 * row's parent item.
	 */
	private String getProvinceName(String _initProviceName)
	{
		if(TextUtils.isEmpty(_initProviceName)==true)
			_initProviceName="";
		else if(_initProviceName.substring(_initProviceName.length()-1).equalsIgnoreCase(getResources().getString(R.string.cityselected_provincename_unit)))
			_initProviceName=_initProviceName.substring(0, _initProviceName.length()-1);
		return _initProviceName;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_pulllistviewactivity);
		
		Util.MyLog("Activity_Name","-----------------CitySelectedActivity----------------",true);
		
		// These three extras must be read before createRowHeaderData runs, because they decide
		// which header rows are built.
		curCityType=getIntent().getIntExtra(Key_CityType, 0);
		isCompanyCity=getIntent().getBooleanExtra(IsCompanyCity, false);
		isFromSeekCar=getIntent().getBooleanExtra(Key_FromSeekCar, false);
		
		setInitPullHeaderView();
		
		//0.0初始化控件；
		setFormTitle(getResources().getString(R.string.cityselected_form_title));
		mInflater = LayoutInflater.from(this);
		mContext = this;
		
		setLeftButtonVisible(View.VISIBLE);
		setLeftButtonOnDefaultClickListen();
		
		setRightButtonVisible(View.INVISIBLE);
		
		// The shared pull-list layout's search bar is made visible for this screen.
		View layoutSearch=(View)findViewById(R.id.layoutSearch);
		layoutSearch.setVisibility(View.VISIBLE);
		
		listView=(PinnedSectionListView)findViewById(R.id.listView);
		textSearch=(TextView)findViewById(R.id.txtSearchText);
		buttonSearch=(JYHButton)findViewById(R.id.btnSearch);
		// Searching filters the already loaded rows locally; no new request is sent.
		buttonSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				createRowListData(textSearch.getText().toString());
			}
		});
		
		
		//0.1初始化http域
		details=new HttpJsonDomain(CitySelectedActivity.this,new HttpJsonDomainListener() {			
			@Override
			public void onProgress(long totalSize, long currentSize) {}
			
			// The callback is not assumed to run on the UI thread, so refreshHttpData, which
			// touches the adapter and views, is posted with runOnUiThread. isCancel is not checked
			// here; refreshHttpData relies on checkHttpResponseStatus instead.
			@Override
			public void onFinish(boolean isCancel, HttpJsonDomain thisDetail) {
				Runnable updateThread = new Runnable(){
					@Override
					public void run() {
						refreshHttpData();
					}
				};
				runOnUiThread(updateThread);
			}
		});
		
		//1.0创建删选列表头部数据；
		createRowHeaderData();
		
		//2.0创建列表数据；
		rowList=new ArrayList<BeanCityCodeItem>();
		// Headers are copied in first, so the location row shows before any server data arrives.
		rowListSource=new ArrayList<BeanCityCodeItem>();
		rowListSource.addAll(rowHeaders);			//头部数据加进列表；
		// With empty text, rowList becomes the same object as rowListSource, so later in-place
		// changes to the source show up directly.
		createRowListData("");
		
		listView.setBackgroundColor(getResources().getColor(R.color.white));
        // A cache color hint of 0 (transparent) keeps the default hint from drawing over the white
        // background while scrolling.
        listView.setCacheColorHint(0);
		listView.setDivider(new ColorDrawable(getResources().getColor(R.color.listviewdividercolor)));
		listView.setDividerHeight(1);
		listView.setSelector(R.drawable.selector_listview_style);
		// listAdpter is created by a field initialiser, so it already exists here and in the
		// createRowListData call above.
		listView.setAdapter(listAdpter);
		listView.setOnItemClickListener(listItemClick);
		setInitPullOfListView(listView);

		
		fastScrollBar=(FastScrollBar)findViewById(R.id.fastScrollBar);
		// The adapter implements FastScrollBar.FastScrollBarAdapter and supplies the section
		// letters and positions from fastKeyList.
		fastScrollBar.bindView(listView);
		fastScrollBar.setVisibility(View.VISIBLE);

		mLocationManagerProxy = LocationManagerProxy.getInstance(this);
		// Network positioning only. The request uses provider "lbs", a minimum time of -1 and a
		// distance of 100, and its results go to mapListener.
		mLocationManagerProxy.setGpsEnable(false);
		mLocationManagerProxy.requestLocationData("lbs", -1, 100, mapListener);  

		// Used only when a fix comes from a provider other than "lbs".
		mGeocodeSearch = new GeocodeSearch(this);
		mGeocodeSearch.setOnGeocodeSearchListener(geocodeListener);
		
		// post defers the automatic pull-to-refresh of the base form's pullFrame until the view
		// has been attached and laid out.
		pullFrame.post(new Runnable(){
			@Override
			public void run() {
				pullFrame.autoRefresh(true);
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void searchHttpData(boolean nextPage) {
		// Only one list request at a time: a refresh while details is still loading sends nothing.
		// nextPage is not used, because each load fetches the whole list.
		if(!details.IsLoading())
		{
			SearchBean searchBean=new SearchBean();
			if(curCityType==0)
			{
				searchBean.addExp("level", "1");
				details.postData(URLManager.getURL(URLManager.URL_SelectCity2), searchBean);
			}
			else
			{
				searchBean.addExp("level", "2");
				searchBean.addExp("withOut", "1");
				details.postData(URLManager.getURL(URLManager.URL_SelectCity), searchBean);
			}
		}
	}
	
	@Override
	protected void refreshHttpData() {
		// On a failed check the previous rows stay as they are; super.refreshHttpData() is called
		// in either case.
		if(checkHttpResponseStatus(details)==true)
		{
			// Reset before formatResultList, which appends to fastKeyList as a side effect.
			fastKeyList=new ArrayList();
			
			List<BeanCityCodeItem> resultList=details.getBeanList(BeanCityCodeItem.class);
			//0.处理初始数据；
			if(rowListSource==null)
				rowListSource=new ArrayList<BeanCityCodeItem>();
			else
				rowListSource.clear();
			rowListSource.addAll(rowHeaders);
			// The header count is passed so that section indexes count the header rows ahead of
			// them.
			rowListSource.addAll(formatResultList(resultList,rowHeaders.size()));
			//1.创建列表数据；
			createRowListData(textSearch.getText().toString());
			
			fastScrollBar.invalidate();
		}
		
		super.refreshHttpData();
	}
	/**
	 * Inserts a Type_Section row whenever pinyinFirst differs from the previous item's, and
	 * records that row's position. For example, with 4 header rows and results A1, A2, B1, re
	 * becomes [secA, A1, A2, secB, B1], and fastKeyList gets A→0+4=4 and B→3+4=7.
	 */
	private Collection<? extends BeanCityCodeItem> formatResultList(List<BeanCityCodeItem> resultList,int headerSize) {
		List<BeanCityCodeItem> re=new ArrayList<BeanCityCodeItem>();
		String strGroupChars=null;

		for(int m=0;m<resultList.size();m++)
		{
			BeanCityCodeItem eo=resultList.get(m);
			// Server entries keyed 0000, the key given to the nationwide header row, are left out
			// of the sectioned list.
			if(eo.getKey()!=null && eo.getKey().equals("0000"))
				continue;
			// Grouping only compares with the previous item, so it assumes results arrive ordered
			// by pinyinFirst. A letter that returns later opens another section, and a null
			// pinyinFirst never matches, so each such item gets its own section.
			if(eo.getPinyinFirst()!=null && eo.getPinyinFirst().equals(strGroupChars))
			{
				re.add(eo);
			}
			else
			{
				strGroupChars=eo.getPinyinFirst();
				BeanCityCodeItem gCode=new BeanCityCodeItem();
				gCode.setCnName(strGroupChars);
				gCode.setCellType(Type_Section);
				re.add(gCode);
				
				re.add(eo);
				
				FastKeyList fastKey=new FastKeyList();
				fastKey.Key=strGroupChars;
				// Index is the position of this section row in the list, after the header rows.
				fastKey.Index=re.indexOf(gCode)+headerSize;
				fastKeyList.add(fastKey);
			}
		}
		
		return re;
	}
	
	
	/**
	 * Builds rows only on the first call (while rowHeaders is null). The order is the optional
	 * "不限" row, the location section, the location row, then the optional nationwide section and
	 * item.
	 */
	private void createRowHeaderData()
	{
		if(rowHeaders==null)
		{
			rowHeaders=new ArrayList<BeanCityCodeItem>();
			
			// This extra row is why the location row sits at index 2 when isFromSeekCar and at
			// index 1 otherwise.
			if(isFromSeekCar)
			{
				BeanCityCodeItem cityCode=new BeanCityCodeItem();
				cityCode.setCnName("不限");
				rowHeaders.add(cityCode);
			}
			
			BeanCityCodeItem cityCode=new BeanCityCodeItem();
			cityCode.setCnName(getResources().getString(R.string.cityselected_group_curgps_title));
			cityCode.setCellType(Type_Section);
			rowHeaders.add(cityCode);
			
			// Placeholder for the located city. It starts with the "running" text and is later
			// replaced by the city name or the failure text; the click handler reads its state
			// from that text.
			BeanCityCodeItem cityCodeGPS2=new BeanCityCodeItem();
			cityCodeGPS2.setCnName(getResources().getString(R.string.cityselected_curgps_running));
			rowHeaders.add(cityCodeGPS2);
			
			//全国选项；
			if(curCityType==0 && !isCompanyCity)
			{
				BeanCityCodeItem cityCodeCountry=new BeanCityCodeItem();
				cityCodeCountry.setCnName(getResources().getString(R.string.cityselected_country_title));
				rowHeaders.add(cityCodeCountry);
				cityCodeCountry.setCellType(Type_Section);
				
				BeanCityCodeItem cityCodeCountry2=new BeanCityCodeItem();
				// The key 0000 marks this row and is the key formatResultList filters out of
				// server results.
				cityCodeCountry2.setKey("0000");
				cityCodeCountry2.setCnName(getResources().getString(R.string.cityselected_country_title));
				rowHeaders.add(cityCodeCountry2);
			}
		}
	}
	
	/**
	 * Builds rowList from rowListSource for the given search text and refreshes the adapter.
	 * Filtering matches the text case-sensitively as a substring of cnName.
	 */
	private void createRowListData(String strSearchText)
	{
		try
		{
			if(TextUtils.isEmpty(strSearchText)==true)
			{
				rowList=rowListSource;
			}
			else
			{	
				rowList=new ArrayList<BeanCityCodeItem>();
				
				for(int i=0;i<rowListSource.size();i++)
				{
					// && binds tighter than ||, so a row is kept when it is not a section and its
					// cnName contains the text. Section titles are therefore dropped while
					// filtering, but header items such as the location row stay if their text
					// matches.
					if(strSearchText==null || strSearchText.equals("") || 
							rowListSource.get(i).getCellType()!=Type_Section && rowListSource.get(i).getCnName().indexOf(strSearchText)>=0)
					{
						rowList.add(rowListSource.get(i));
					}
				}
			}
		}
		catch(Exception e)
		{
			
		}
		
		
		// Runs even after an exception was swallowed above, in which case rowList holds the
		// matches gathered before the failure.
		listAdpter.notifyDataSetChanged();
	}
	
	/**
	 * Picks an action from the tapped row: the location row retries, queries by name, or does
	 * nothing; nationwide level-1 rows query their children; other rows in city type 0 return at
	 * once. The two halves below differ only in the location row's index.
	 */
	private AdapterView.OnItemClickListener listItemClick=new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				final int position, long id) {
			// position indexes rowList, the same list that getCount reports, so it matches
			// whatever filter is showing.
			final BeanCityCodeItem codeItem=rowList.get(position);
			
			if(isFromSeekCar)
			{
				//1、如果是GPS自动识别地区；
				if(codeItem.equals(rowHeaders.get(2)))
				{
					// While the text still equals the "running" resource, a location request is
					// pending and taps are ignored.
					if(codeItem.getCnName().equalsIgnoreCase(getResources().getString(R.string.cityselected_curgps_running)))
					{
						//定位中，不处理；
					}
					else if(codeItem.getCnName().equalsIgnoreCase(getResources().getString(R.string.cityselected_curgps_false)))
					{
						// Retry after a failure. The text is set back to "running", so further
						// taps are ignored until mapListener answers.
						mLocationManagerProxy.requestLocationData("lbs", -1, 100, mapListener);  
						codeItem.setCnName(getResources().getString(R.string.cityselected_curgps_running));
						listAdpter.notifyDataSetChanged();
					}
					else if(!codeItem.getCnName().equals(""))
					{
						// A separate HttpJsonDomain is made for this tap; its result decides
						// between the detail screen and returning at once.
						HttpJsonDomain details2=new HttpJsonDomain(CitySelectedActivity.this,new HttpJsonDomainListener() {			
							@Override
							public void onProgress(long totalSize, long currentSize) {}
							
							@Override
							public void onFinish(boolean isCancel, HttpJsonDomain thisDetail) {				
								
								// The first returned bean; the success branches below need it to
								// be non-null.
								final BeanCityCodeItem cityCodeItem = thisDetail.getBeanList(0, BeanCityCodeItem.class);
								if(checkHttpResponseStatus(thisDetail)==true && cityCodeItem!=null)
								{
									List<BeanCityCodeItem> list=thisDetail.getBeanList(BeanCityCodeItem.class);
									// More than one match: the matches are attached to the tapped
									// row as its city list, and the detail screen is opened with
									// request code 1000, which onActivityResult handles.
									if(list!=null && thisDetail.getBeanList(BeanCityCodeItem.class).size()>1)
									{
										codeItem.setCityList(thisDetail.getBeanList(BeanCityCodeItem.class));
										
										Intent intent=new Intent(CitySelectedActivity.this,CityDetailsSelectedActivity.class);
										intent.putExtra("keyCityItem", codeItem);
										startActivityForResult(intent, 1000);
									}
									else if(list!=null && thisDetail.getBeanList(BeanCityCodeItem.class).size()<2)
									{
										Intent intent=new Intent();
										intent.putExtra(Key_ResultKey, cityCodeItem);
										CitySelectedActivity.this.setIntent(intent);
										
										CitySelectedActivity.this.setResult(RESULT_OK,intent);
										CitySelectedActivity.this.finish();
									}
									else if(!TextUtils.isEmpty(codeItem.getCnName()))
									{
										Intent intent=new Intent();
										intent.putExtra(Key_ResultKey, cityCodeItem);
										CitySelectedActivity.this.setIntent(intent);
										
										CitySelectedActivity.this.setResult(RESULT_OK,intent);
										CitySelectedActivity.this.finish();
									}
		
								}
								
							}
						});
						// Looks the located city up by name, at level 2 with withOut 0.
						SearchBean searchBean=new SearchBean();
						searchBean.addExp("level", "2");
						searchBean.addExp("withOut", "0");
						searchBean.addExp("cnName", codeItem.getCnName());
						details2.postData(URLManager.getURL(URLManager.URL_SelectCity), searchBean);
					}
				}
				else
				{
					//如果是全国类别找车，那么里面类别需要对下拉列表进行过滤；
					if(curCityType==0 && codeItem.getLevel()==1)
					{
						HttpJsonDomain details2=new HttpJsonDomain(CitySelectedActivity.this,new HttpJsonDomainListener() {			
							@Override
							public void onProgress(long totalSize, long currentSize) {}
							
							@Override
							public void onFinish(boolean isCancel, HttpJsonDomain thisDetail) {						
								if(checkHttpResponseStatus(thisDetail)==true)
								{
									List<BeanCityCodeItem> list=thisDetail.getBeanList(BeanCityCodeItem.class);
									if(list!=null && thisDetail.getBeanList(BeanCityCodeItem.class).size()>1)
									{
										codeItem.setCityList(thisDetail.getBeanList(BeanCityCodeItem.class));
										
										Intent intent=new Intent(CitySelectedActivity.this,CityDetailsSelectedActivity.class);
										intent.putExtra("keyCityItem", codeItem);
										startActivityForResult(intent, 1000);
									}
									else if(list!=null && thisDetail.getBeanList(BeanCityCodeItem.class).size()<2)
									{
										Intent intent=new Intent();
										// Unlike the location path, this returns the tapped row
										// itself, not a server item.
										intent.putExtra(Key_ResultKey, codeItem);
										CitySelectedActivity.this.setIntent(intent);
										CitySelectedActivity.this.setResult(RESULT_OK,intent);
										CitySelectedActivity.this.finish();
									}
									else if(!TextUtils.isEmpty(codeItem.getCnName()))
									{
										Intent intent=new Intent();
										intent.putExtra(Key_ResultKey, codeItem);
										CitySelectedActivity.this.setIntent(intent);
										CitySelectedActivity.this.setResult(RESULT_OK,intent);
										CitySelectedActivity.this.finish();
									}
		
								}
								
							}
						});
						SearchBean searchBean=new SearchBean();
						searchBean.addExp("level", "2");
						searchBean.addExp("withOut", "0");
						searchBean.addExp("mainKey", codeItem.getKey());
						details2.postData(URLManager.getURL(URLManager.URL_SelectCity), searchBean);
					}
					else if(curCityType==0 && codeItem.getLevel()!=1 && !TextUtils.isEmpty(codeItem.getCnName()) && !TextUtils.isEmpty(codeItem.getCnName()))
					{
						Intent intent=new Intent();							//这里设置intent后再启动setResult(）可以反回值
						intent.putExtra(Key_ResultKey, codeItem);
						CitySelectedActivity.this.setIntent(intent);
						CitySelectedActivity.this.setResult(RESULT_OK,intent);
						CitySelectedActivity.this.finish();
					}
				}
				
			}
			else
			{
				//如果是GPS自动识别地区；
				if(codeItem.equals(rowHeaders.get(1)))
				{
					if(codeItem.getCnName().equalsIgnoreCase(getResources().getString(R.string.cityselected_curgps_running)))
					{
						//定位中，不处理；
					}
					else if(codeItem.getCnName().equalsIgnoreCase(getResources().getString(R.string.cityselected_curgps_false)))
					{
						mLocationManagerProxy.requestLocationData("lbs", -1, 100, mapListener);  
						codeItem.setCnName(getResources().getString(R.string.cityselected_curgps_running));
						listAdpter.notifyDataSetChanged();
					}
					else if(!codeItem.getCnName().equals(""))
					{
						HttpJsonDomain details2=new HttpJsonDomain(CitySelectedActivity.this,new HttpJsonDomainListener() {			
							@Override
							public void onProgress(long totalSize, long currentSize) {}
							
							@Override
							public void onFinish(boolean isCancel, HttpJsonDomain thisDetail) {				
								
								final BeanCityCodeItem cityCodeItem = thisDetail.getBeanList(0, BeanCityCodeItem.class);
								if(checkHttpResponseStatus(thisDetail)==true && cityCodeItem!=null)
								{
									List<BeanCityCodeItem> list=thisDetail.getBeanList(BeanCityCodeItem.class);
									if(list!=null && thisDetail.getBeanList(BeanCityCodeItem.class).size()>1)
									{
										codeItem.setCityList(thisDetail.getBeanList(BeanCityCodeItem.class));
										
										Intent intent=new Intent(CitySelectedActivity.this,CityDetailsSelectedActivity.class);
										intent.putExtra("keyCityItem", codeItem);
										startActivityForResult(intent, 1000);
									}
									else if(list!=null && thisDetail.getBeanList(BeanCityCodeItem.class).size()<2)
									{
										Intent intent=new Intent();
										intent.putExtra(Key_ResultKey, cityCodeItem);
										CitySelectedActivity.this.setIntent(intent);
										
										CitySelectedActivity.this.setResult(RESULT_OK,intent);
										CitySelectedActivity.this.finish();
									}
									else if(!TextUtils.isEmpty(codeItem.getCnName()))
									{
										Intent intent=new Intent();
										intent.putExtra(Key_ResultKey, cityCodeItem);
										CitySelectedActivity.this.setIntent(intent);
										
										CitySelectedActivity.this.setResult(RESULT_OK,intent);
										CitySelectedActivity.this.finish();
									}
		
								}
								
							}
						});
						SearchBean searchBean=new SearchBean();
						searchBean.addExp("level", "2");
						searchBean.addExp("withOut", "0");
						searchBean.addExp("cnName", codeItem.getCnName());
						details2.postData(URLManager.getURL(URLManager.URL_SelectCity), searchBean);
					}
				}else
				{
					//如果是全国类别找车，那么里面类别需要对下拉列表进行过滤；
					if(curCityType==0 && codeItem.getLevel()==1)
					{
						HttpJsonDomain details2=new HttpJsonDomain(CitySelectedActivity.this,new HttpJsonDomainListener() {			
							@Override
							public void onProgress(long totalSize, long currentSize) {}
							
							@Override
							public void onFinish(boolean isCancel, HttpJsonDomain thisDetail) {						
								if(checkHttpResponseStatus(thisDetail)==true)
								{
									List<BeanCityCodeItem> list=thisDetail.getBeanList(BeanCityCodeItem.class);
									if(list!=null && thisDetail.getBeanList(BeanCityCodeItem.class).size()>1)
									{
										codeItem.setCityList(thisDetail.getBeanList(BeanCityCodeItem.class));
										
										Intent intent=new Intent(CitySelectedActivity.this,CityDetailsSelectedActivity.class);
										intent.putExtra("keyCityItem", codeItem);
										startActivityForResult(intent, 1000);
									}
									else if(list!=null && thisDetail.getBeanList(BeanCityCodeItem.class).size()<2)
									{
										Intent intent=new Intent();
										intent.putExtra(Key_ResultKey, codeItem);
										CitySelectedActivity.this.setIntent(intent);
										CitySelectedActivity.this.setResult(RESULT_OK,intent);
										CitySelectedActivity.this.finish();
									}
									else if(!TextUtils.isEmpty(codeItem.getCnName()))
									{
										Intent intent=new Intent();
										intent.putExtra(Key_ResultKey, codeItem);
										CitySelectedActivity.this.setIntent(intent);
										CitySelectedActivity.this.setResult(RESULT_OK,intent);
										CitySelectedActivity.this.finish();
									}
		
								}
								
							}
						});
						SearchBean searchBean=new SearchBean();
						searchBean.addExp("level", "2");
						searchBean.addExp("withOut", "0");
						searchBean.addExp("mainKey", codeItem.getKey());
						details2.postData(URLManager.getURL(URLManager.URL_SelectCity), searchBean);
					}
					else if(curCityType==0 && codeItem.getLevel()!=1 && !TextUtils.isEmpty(codeItem.getCnName()) && !TextUtils.isEmpty(codeItem.getCnName()))
					{
						Intent intent=new Intent();							//这里设置intent后再启动setResult(）可以反回值
						intent.putExtra(Key_ResultKey, codeItem);
						CitySelectedActivity.this.setIntent(intent);
						CitySelectedActivity.this.setResult(RESULT_OK,intent);
						CitySelectedActivity.this.finish();
					}
				}
			}
			
		}
	};
	
    /**
     * Holds a section letter and the position of its section row in rowListSource.
     */
    private class FastKeyList
    {
    	public String Key;
    	public int Index;
    }
	/**
	 * Reads rowList directly for every row and exposes fastKeyList to the fast scroll bar.
	 */
	private class FastBaseAdapter extends PinnedSectionListView.PinnedSectionListAdapter implements FastScrollBar.FastScrollBarAdapter
	{
		@Override
		public int getViewTypeCount()
		{
			return 2;
		}
		@Override
		public int getItemViewType(int position)
		{
			// Section rows use view type 1 and every other row uses type 0; the view type also
			// decides which layout getView inflates.
			return rowList.get(position).getCellType()==Type_Section?Type_Section:Type_Item;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			final BeanCityCodeItem codeItem=rowList.get(position);
			
			// ListView only hands back a recycled view of the same view type, so a reused
			// convertView already has the layout that matches this row.
			if(convertView==null)
			{
				if(codeItem.getCellType()!=Type_Section)
				{
					convertView=mInflater.inflate(R.layout.layout_cell_singletitle, null);
					ImageView ivMore=(ImageView)convertView.findViewById(R.id.imageViewMore);
					// The row layout's "more" arrow is hidden for city rows.
					ivMore.setVisibility(View.INVISIBLE);
				}
				else
					convertView=mInflater.inflate(R.layout.layout_cell_group, null);
			}
			
			TextView textViewTitle=(TextView)convertView.findViewById(R.id.textViewTitle);	
			
			// The title is the row's cnName in every branch.
			if(isFromSeekCar)
			{
				if(position==2 && curCityType==0 && codeItem.getParentItem()!=null)
				{
					textViewTitle.setText(codeItem.getCnName());
				}
				else
				{
					textViewTitle.setText(codeItem.getCnName());
				}
			}
			else
			{
				if(position==1 && curCityType==0 && codeItem.getParentItem()!=null)
				{
					textViewTitle.setText(codeItem.getCnName());
				}
				else
				{
					textViewTitle.setText(codeItem.getCnName());
				}
			}
			return convertView;
		}
		
		@Override
		public long getItemId(int position) {
			// getItem returns null and every id is 0; the click listener reads rowList by position
			// instead.
			return 0;
		}
		
		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public int getCount() {
			return rowList.size();
		}
		@Override
        public boolean isEnabled(int position) {
            // Section rows cannot be tapped or selected.
            return rowList.get(position).getCellType() != Type_Section;
        }
		/**
		 * Linear search for the first entry with this letter. It returns 0, the top of the list,
		 * when the letter has no section. With A→4 and B→7, "B" gives 7 and "Z" gives 0.
		 */
		@Override
		public int getPosition(String keyword) {
			
			int position=0;
			for(int i=0;i<fastKeyList.size();i++)
			{
				if(fastKeyList.get(i).Key.equals(keyword))
				{
					position=fastKeyList.get(i).Index;
					break;
				}
			}
			
			return position;
		}

		@Override
		public String getKeyword(int index) {
			// index must be below getKeywordLength(), the size of fastKeyList.
			return fastKeyList.get(index).Key;
		}

		@Override
		public int getKeywordLength() {
			return fastKeyList.size();
		}
		
		 @Override
	    public boolean isItemViewTypePinned(int viewType) {
	        // Only section rows stay pinned at the top while scrolling.
	        return viewType == Type_Section;
	    }
		
	};
	private FastBaseAdapter listAdpter=new FastBaseAdapter();
	private enum CellType
	{
		CurGpsCity,
		HotCity,
		NormalCity,
		Group
	}
	

	//定位回调；
	private AMapLocationListener mapListener = new AMapLocationListener() { 
		@Override 
		public void onStatusChanged(String provider, int status, Bundle extras) { 
			
		}
		@Override 
		public void onProviderEnabled(String provider) { 
			
		}
		@Override 
		public void onProviderDisabled(String provider) { 
			
		}
		// The plain Location overload does nothing; results are handled in the AMapLocation
		// overload below.
		@Override 
		public void onLocationChanged(Location location) { 
			
		}
		// Fills the location row from the fix, or sets the failure text when the fix is null,
		// which lets a tap retry.
		@Override 
		public void onLocationChanged(AMapLocation amapLocation) {
			if(isFromSeekCar)
			{
				if(amapLocation != null) {
					curGpsLat = amapLocation.getLatitude(); 
					curGpsLon = amapLocation.getLongitude(); 
					// For "lbs" fixes the row is filled from the fix's own province, city and city
					// code. Any other provider goes through reverse geocoding from the stored
					// coordinates.
					if(amapLocation.getProvider().equalsIgnoreCase("lbs"))
					{	
						BeanCityCodeItem cellValue=rowHeaders.get(2);
						if(cellValue!=null)
						{
							BeanCityCodeItem cellParent=new BeanCityCodeItem();
							cellParent.setCnName(getProvinceName(amapLocation.getProvince()));
							cellValue.setParentItem(cellParent);
							cellValue.setCnName(getCityName(amapLocation.getCity()));
							cellValue.setZipCode(amapLocation.getCityCode());
							listAdpter.notifyDataSetChanged();
						}
					}	
					else
					{
						LatLonPoint latLonPoint = new LatLonPoint(curGpsLat, curGpsLon); 
						// Reverse geocode within a 100 radius using AMAP coordinates; the answer
						// arrives asynchronously in geocodeListener.
						RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 100, GeocodeSearch.AMAP);										
						//开始逆地理编码，异步处理 
						mGeocodeSearch.getFromLocationAsyn(query);
				        
					}
				}
				else
				{
					// A null fix shows the failure text; the click handler treats that text as the
					// retry state.
					BeanCityCodeItem cellValue=rowHeaders.get(2);
					if(cellValue!=null)
					{
						cellValue.setCnName(getResources().getString(R.string.cityselected_curgps_false));
						listAdpter.notifyDataSetChanged();
					}
				}
			}
			else
			{
				if(amapLocation != null) {
					curGpsLat = amapLocation.getLatitude(); 
					curGpsLon = amapLocation.getLongitude(); 
					if(amapLocation.getProvider().equalsIgnoreCase("lbs"))
					{	
						BeanCityCodeItem cellValue=rowHeaders.get(1);
						if(cellValue!=null)
						{
							BeanCityCodeItem cellParent=new BeanCityCodeItem();
							cellParent.setCnName(getProvinceName(amapLocation.getProvince()));
							cellValue.setParentItem(cellParent);
							cellValue.setCnName(getCityName(amapLocation.getCity()));
							cellValue.setZipCode(amapLocation.getCityCode());
							listAdpter.notifyDataSetChanged();
						}
					}	
					else
					{
						LatLonPoint latLonPoint = new LatLonPoint(curGpsLat, curGpsLon); 
						RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 100, GeocodeSearch.AMAP);										
						//开始逆地理编码，异步处理 
						mGeocodeSearch.getFromLocationAsyn(query);
				        
					}
				}
				else
				{
					BeanCityCodeItem cellValue=rowHeaders.get(1);
					if(cellValue!=null)
					{
						cellValue.setCnName(getResources().getString(R.string.cityselected_curgps_false));
						listAdpter.notifyDataSetChanged();
					}
				}
			}
			
		} 
	};
	
	/**
	 * Finishes the reverse-geocode path: rCode 0 is treated as success and fills the location row,
	 * and any other code shows the failure text.
	 */
	private GeocodeSearch.OnGeocodeSearchListener geocodeListener = new GeocodeSearch.OnGeocodeSearchListener() {
		
		@Override
		public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
			if(isFromSeekCar)
			{
				if (rCode == 0) {
					// The province goes into a new parent item, and the trimmed city name and city
					// code go onto the row itself.
					BeanCityCodeItem cellValue=rowHeaders.get(2);
					if(cellValue!=null)
					{
						BeanCityCodeItem cellParent=new BeanCityCodeItem();
						cellParent.setCnName(getProvinceName(result.getRegeocodeAddress().getProvince()));
						cellValue.setParentItem(cellParent);
						cellValue.setCnName(getCityName(result.getRegeocodeAddress().getCity()));
						cellValue.setZipCode(result.getRegeocodeAddress().getCityCode());
						
						listAdpter.notifyDataSetChanged();
					}
				}
				else
				{
					BeanCityCodeItem cellValue=rowHeaders.get(2);
					if(cellValue!=null)
					{
						cellValue.setCnName(getResources().getString(R.string.cityselected_curgps_false));
						listAdpter.notifyDataSetChanged();
					}
				}
			}
			else
			{
				if (rCode == 0) {
					BeanCityCodeItem cellValue=rowHeaders.get(1);
					if(cellValue!=null)
					{
						BeanCityCodeItem cellParent=new BeanCityCodeItem();
						cellParent.setCnName(getProvinceName(result.getRegeocodeAddress().getProvince()));
						cellValue.setParentItem(cellParent);
						cellValue.setCnName(getCityName(result.getRegeocodeAddress().getCity()));
						cellValue.setZipCode(result.getRegeocodeAddress().getCityCode());
						
						listAdpter.notifyDataSetChanged();
					}
					
				}
				else
				{
					BeanCityCodeItem cellValue=rowHeaders.get(1);
					if(cellValue!=null)
					{
						cellValue.setCnName(getResources().getString(R.string.cityselected_curgps_false));
						listAdpter.notifyDataSetChanged();
					}
				}
			}
			
		}

		@Override
		public void onGeocodeSearched(GeocodeResult result, int rCode) {
			
		}
	};

	/**
	 * Forwards the pick made in CityDetailsSelectedActivity (request 1000) as this screen's own
	 * result and closes it; other results are ignored.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		if(requestCode==1000 && resultCode==RESULT_OK)
		{
			// The detail screen's item is passed on unchanged under the same Key_ResultKey.
			BeanCityCodeItem codeItem = (BeanCityCodeItem)data.getSerializableExtra(Key_ResultKey);
			Intent intent=new Intent();							//这里设置intent后再启动setResult(）可以反回值
			intent.putExtra(Key_ResultKey, codeItem);
			CitySelectedActivity.this.setIntent(intent);
			CitySelectedActivity.this.setResult(RESULT_OK,intent);
			CitySelectedActivity.this.finish();
		}
	}
}
