/*
 * Lets the user pick a city from a list loaded from the server, and hands the chosen
 * BeanCityCodeItem back to the caller as a RESULT_OK extra under Key_ResultKey. onCreate builds
 * fixed header rows, starts a network location request and posts a pull-to-refresh. searchHttpData
 * sends the request; when it finishes, refreshHttpData runs on the UI thread, puts the headers in
 * front, inserts a letter section row before each pinyin group and records each section's position
 * for the fast scroll bar. createRowListData derives the shown rowList from rowListSource by a
 * name filter, and FastBaseAdapter renders it. The location and reverse-geocode listeners rewrite
 * the second header row in place, and the click handler then resolves that row to a loaded entry's
 * key.
 */
package com.briririx.takeauto.CarManager;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.fendatra.midlibrary.http.HttpJsonDomain;
import cn.fendatra.midlibrary.http.HttpJsonDomainListener;
import cn.fendatra.midlibrary.widget.controls.FastScrollBar;
import cn.fendatra.midlibrary.widget.controls.FastScrollBar.FastScrollBarAdapter;
import cn.fendatra.midlibrary.widget.controls.JYHButton;
import cn.fendatra.midlibrary.widget.listview.PinnedSectionListView;
import cn.fendatra.midlibrary.widget.listview.PinnedSectionListView.PinnedSectionListAdapter;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.location.LocationProviderProxy;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.briririx.takeauto.Common.BaseFormActivity;
import com.briririx.takeauto.Common.URLManager;
import com.briririx.takeauto.R;
import com.briririx.takeauto.jsonbean.BeanCityCodeItem;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择城市
 * 
 */
public class CitySelectedActivity extends BaseFormActivity {
	private LayoutInflater mInflater;
	private Context mContext;
	private PinnedSectionListView listView;
	/**
	 * Built once. Row 1 is the GPS row, which the location listeners change in place. The same
	 * objects are added to rowListSource, so those changes show without rebuilding the list.
	 */
	private List<BeanCityCodeItem> rowHeaders;// 固定行
	/**
	 * Either the very same list object as rowListSource (empty search) or a filtered copy of it.
	 * The adapter and the click handler both index into it.
	 */
	private List<BeanCityCodeItem> rowList;// 显示的列表行
	private List<BeanCityCodeItem> rowListSource;// 所有的列表行
	/**
	 * Each Index is a position in rowListSource, so it matches the shown rows only while no search
	 * filter is applied.
	 */
	private List<FastKeyList> fastKeyList = new ArrayList<FastKeyList>();// 查询索引
	/**
	 * Type_Item, the default, selects province mode with four header rows; any other value selects
	 * flat city mode with two.
	 */
	private int curCityType;//需要查询的类型
	private HttpJsonDomain details;

	/**
	 * 普通行
	 */
	public static final int Type_Item = 0;
	/**
	 * 分组行
	 */
	public static final int Type_Section = 1;
	
	
	public static final String Key_CityType = "keyCityType";
	/**
	 * Used both for the result passed back to the caller and for reading the result from
	 * CityDetailsSelectedActivity.
	 */
	public static final String Key_ResultKey = "resultKey";

	/**
	 * 界面Cell类型
	 * 
	 */
	private enum CellType {
		/**
		 * 当前GPS位置
		 */
		CurGpsCity,
		/**
		 * 热点
		 */
		HotCity,
		/**
		 * 普通城市
		 */
		NormalCity,
		/**
		 * 分组
		 */
		Group,
	}
	

	/**
	 * Order matters: curCityType must be read before createRowHeaderData, which adds the country
	 * rows only in province mode, and rowHeaders must exist before they are copied into
	 * rowListSource. The auto refresh is posted to pullFrame, so it runs after onCreate returns.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_pulllistviewactivity);
		curCityType=getIntent().getIntExtra(Key_CityType, Type_Item);
		setInitPullHeaderView();
		setFormTitle(getResources()
				.getString(R.string.cityselected_form_title));
		mInflater = LayoutInflater.from(this);
		mContext = this;

		setLeftButtonVisible(View.VISIBLE);
		setLeftButtonOnDefaultClickListen();
		setRightButtonVisible(View.INVISIBLE);

		// 设置显示查询栏目
		LinearLayout layoutSearch = (LinearLayout) findViewById(R.id.layoutSearch);
		layoutSearch.setVisibility(View.VISIBLE);

		listView=(PinnedSectionListView)findViewById(R.id.listView);
		textSearch=(TextView)findViewById(R.id.txtSearchText);
		buttonSearch=(JYHButton)findViewById(R.id.btnSearch);
		buttonSearch.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				createRowListData(textSearch.getText().toString());
			}
		});
		
		// onFinish is moved to the UI thread because refreshHttpData changes the adapter's lists
		// and views. The success flag is not used here; refreshHttpData checks the response
		// itself.
		details=new HttpJsonDomain(this, new HttpJsonDomainListener() {
			
			@Override
			public void onProgress(final long bytesWritten, final long totalSize) {
			}
			
			@Override
			public void onFinish(boolean success,HttpJsonDomain details) {
				final Runnable runnable=new Runnable() {
					@Override
					public void run() {
						refreshHttpData();
					}
				};
				runOnUiThread(runnable);
			}
		});		
		createRowHeaderData();
		rowList=new ArrayList<BeanCityCodeItem>();
		rowListSource=new ArrayList<BeanCityCodeItem>();
		rowListSource.addAll(rowHeaders);
		// With an empty search, rowList becomes the same object as rowListSource, so only the
		// header rows show until data loads.
		createRowListData("");
		listView.setBackgroundColor(getResources().getColor(R.color.white));
		listView.setCacheColorHint(Color.TRANSPARENT);
        listView.setDivider(new ColorDrawable(getResources().getColor(R.color.listviewdividercolor)));
        listView.setDividerHeight(1);
        listView.setSelector(R.drawable.selector_listview_style);
        listView.setAdapter(listAdpter);
        listView.setOnItemClickListener(listItemClick);    
        setInitPullOfListView(listView);
        
        fastScrollBar=(FastScrollBar)findViewById(R.id.fastScrollBar);
        fastScrollBar.bindView(listView);
        fastScrollBar.setVisibility(View.VISIBLE);
        
        mLocationManagerProxy = LocationManagerProxy.getInstance(this);
        mLocationManagerProxy.setGpsEnable(false);
        // Only the network provider is asked, since GPS is disabled just above; fixes arrive in
        // mapListener.
        mLocationManagerProxy.requestLocationData(LocationProviderProxy.AMapNetwork, -1, 100, mapListener);        
        mGeocodeSearch=new GeocodeSearch(this) ;
        mGeocodeSearch.setOnGeocodeSearchListener(geocodeListener);
        
        pullFrame.post(new Runnable() {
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
	protected void searchHttpData(boolean isFirst) {
		// No new request starts while one is still loading, so repeated pulls don't stack up
		// requests.
		if(!details.IsLoading()){
			RequestParams reqp = URLManager.getDefaultParams();
			reqp.setUseJsonStreamer(true);
			// Province mode posts to the SelectCity2 URL. Flat mode posts to the other URL with
			// level 2 and withOut 1.
			if(curCityType==Type_Item){
				details.postData(URLManager.getURL(URLManager.URL_SelectCity2),reqp);
			}else{
				reqp.put("level", 2);
				reqp.put("withOut", 1);
				details.postData(URLManager.getURL(URLManager.URL_SelectCity),reqp);
			}
		}
	}

	@Override
	protected void refreshHttpData() {
		// Only a successful response replaces the rows; otherwise the previous rows and fast keys
		// stay as they were.
		if(checkHttpResponseStatus(details)){
			fastKeyList=new ArrayList<CitySelectedActivity.FastKeyList>();
			rowListSource=details.getBeanList(BeanCityCodeItem.class);
			// The headers go in front, so loaded items start at index 2 in flat mode or at index 4
			// in province mode, matching the header count built by createRowHeaderData.
			rowListSource.addAll(0,rowHeaders);
			String strGroupChars=null;
			int intStartIndex=2;
			if(curCityType==Type_Item){
				intStartIndex=4;
			}
			// Example with loaded items a, a, b starting at 2: at i=2 section A is inserted at 2
			// with Index 2, i skips to the first a, then the second a matches, and at i=5 section
			// B is inserted with Index 5. Letters are upper-cased and compared ignoring case.
			for(int i=intStartIndex;i<rowListSource.size();i++){
				if(strGroupChars==null || !strGroupChars.equalsIgnoreCase(rowListSource.get(i).getPinyinFirst())){
					// Items with no pinyin go under "#". A run of such items right after a "#"
					// section gets no new section, while one after any other letter opens a "#"
					// section.
					if(rowListSource.get(i).getPinyinFirst()==null && "#".equalsIgnoreCase(strGroupChars)){
						continue;
					}
					if(rowListSource.get(i).getPinyinFirst()==null){
						strGroupChars="#";
					}else{
						strGroupChars=rowListSource.get(i).getPinyinFirst().toUpperCase();
					}
					BeanCityCodeItem cc=new BeanCityCodeItem();
					cc.setCnName(strGroupChars);
					cc.setCellType(Type_Section);
					//insert
					rowListSource.add(i, cc);
					
					FastKeyList fastKey=new FastKeyList();
					fastKey.Key=strGroupChars;
					fastKey.Index=i;
					fastKeyList.add(fastKey);
					
					// Steps past the inserted section and onto the item that opened the group,
					// which already matches strGroupChars.
					i++;//修改索引
				}
			}			
			// Reapplies the current search text, so a refresh keeps the user's filter.
			createRowListData(textSearch.getText().toString());
			fastScrollBar.invalidate();
		}
		// The superclass call runs whether or not the response succeeded.
		super.refreshHttpData();
	}
	/**
	 * 创建固定行
	 */
	private void createRowHeaderData() {
		// Guarded so the header objects are created only once. The click handler compares rows
		// with rowHeaders.get(1), and the listeners mutate that object.
		if (rowHeaders == null) {
			rowHeaders = new ArrayList<BeanCityCodeItem>();

			BeanCityCodeItem cc;
			// 当前GPS状态
			cc = new BeanCityCodeItem();
			cc.setCnName(getResources().getString(
					R.string.cityselected_group_curgps_title));
			cc.setCellType(Type_Section);
			rowHeaders.add(cc);

			// gps city
			cc = new BeanCityCodeItem();
			cc.setCnName(getResources().getString(
					R.string.cityselected_curgps_running));
			// The GPS row starts with the running text. The location listeners replace it with the
			// located city or the failure text, and the click handler branches on which text it
			// holds.
			rowHeaders.add(cc);

			if(curCityType==Type_Item){
				// 分组
				cc = new BeanCityCodeItem();
				cc.setCnName(getResources().getString(
						R.string.cityselected_country_title));
				cc.setCellType(Type_Section);
				rowHeaders.add(cc);
				
				// 固定项，key为0000
				cc = new BeanCityCodeItem();
				// Fixed country row with key 0000. No city list is set on it here.
				cc.setKey("0000");
				cc.setCnName(getResources().getString(
						R.string.cityselected_country_title));
				rowHeaders.add(cc);
			}
		}
	}

	/**
	 * 按关键词过滤列表行
	 */
	private void createRowListData(String strSearchText) {
		try {
			// Matching is a case-sensitive substring test on the Chinese name. Section rows are
			// always left out, so filtered results show no group headers.
			if (TextUtils.isEmpty(strSearchText)) { // 如果关键词为空，则显示所有
				rowList = rowListSource;
			} else {
				rowList = new ArrayList<BeanCityCodeItem>();
				for (int i = 0; i <rowListSource.size(); i++) {
					// 如果且关键词为空显示全部，如果不为空，如果搜索文字在中文文字中，则添加到ROW中
					if (strSearchText == null
							|| strSearchText.equals("")
							|| (rowListSource.get(i).getCellType() != Type_Section && rowListSource.get(i)
									.getCnName().indexOf(strSearchText) >= 0)) {
						rowList.add(rowListSource.get(i));
					}
				}
			}
		} catch (Exception ex) {
		}
		listAdpter.notifyDataSetChanged();
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1000 is the CityDetailsSelectedActivity launch from a list click. Its
		// chosen item is passed straight on to this activity's caller and the picker closes; a
		// cancelled result leaves this screen open.
		if(requestCode == 1000){
			if(resultCode==RESULT_OK){
				BeanCityCodeItem carCountry=(BeanCityCodeItem) data.getSerializableExtra(Key_ResultKey);
				Intent intent=new Intent();
				intent.putExtra(Key_ResultKey, carCountry);
				setIntent(intent);
				setResult(RESULT_OK, intent);
				finish();
			}
		}
	}
	

	
	/**
	 * 列表单击事件
	 */
	private AdapterView.OnItemClickListener listItemClick=new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {			
			// Position indexes rowList, so it works for filtered and unfiltered lists. Section
			// rows are disabled by the adapter and take no clicks.
			BeanCityCodeItem cc = rowList.get(position);
			if (cc.equals(rowHeaders.get(1))) {// 点中gps信息
				// The GPS row has three states: still locating (the click is ignored), failed (the
				// click retries), or holding a located city name (the click resolves a key).
				if(cc.getCnName().equalsIgnoreCase(getResources().getString(R.string.cityselected_curgps_running))){
					return;//正在查询gps位置
				}else if(cc.getCnName().equalsIgnoreCase(getResources().getString(R.string.cityselected_curgps_false))){
					//重新定位
					mLocationManagerProxy.requestLocationData(LocationProviderProxy.AMapNetwork, -1, 100, mapListener);
					cc.setCnName(getResources().getString(R.string.cityselected_curgps_running));
					listAdpter.notifyDataSetChanged();
				}else{
					if(curCityType!=Type_Item){
						// Flat mode: looks for a loaded city whose name equals the located name,
						// ignoring case, and copies its key. The scan starts past the two header
						// rows.
						for(int i=2;i<rowListSource.size();i++){
							if(rowListSource.get(i).getCellType()!=Type_Section){
								if(rowListSource.get(i).getCnName().equalsIgnoreCase(cc.getCnName())){
									//copy key
									cc.setKey(rowListSource.get(i).getKey());
									break;
								}
							}
						}
					}else{
						//找出父字段
						if(cc.getParentItem()!=null){
							for(int i=2;i<rowListSource.size();i++){
								if(rowListSource.get(i).getCellType()!=Type_Section){
									if(rowListSource.get(i).getCnName().equalsIgnoreCase(cc.getParentItem().getCnName())){
										cc.setParentItem(rowListSource.get(i));
										break;
									}
								}
							}							
						}
						if(cc.getParentItem()!=null &&cc.getParentItem().getCityList()!=null){
							//查找city
							for(int i=0;i<cc.getParentItem().getCityList().size();i++){
								if(cc.getParentItem().getCityList().get(i).getCnName().equalsIgnoreCase(cc.getCnName())){
									//copy key
									cc.setKey(cc.getParentItem().getCityList().get(i).getKey());
									break;
								}
							}
						}
					}
					// If no key was matched, the click does nothing, so a located city that is not
					// in the loaded data cannot be returned.
					if(cc.getKey()!=null){
						//select
						Intent intent=new Intent();
						intent.putExtra(Key_ResultKey, cc);
						setIntent(intent);
						setResult(RESULT_OK, intent);
						finish();
					}
				}
			} else {
				// A province with cities opens the detail picker under request code 1000. Anything
				// else, including every row in flat mode, is returned at once.
				if(curCityType==Type_Item&&cc.getCityList()!=null&&cc.getCityList().size()>0){
					Intent intent=new Intent(mContext,CityDetailsSelectedActivity.class);
					intent.putExtra("keyCityItem", cc);
					startActivityForResult(intent, 1000);
				}else{
					Intent intent=new Intent();
					intent.putExtra(Key_ResultKey, cc);
					setIntent(intent);
					setResult(RESULT_OK, intent);
					finish();					
				}
			}
		}		
	};
	
	/**
	 * 列表适配器
	 * 
	 */
	private class FastBaseAdapter extends PinnedSectionListAdapter implements FastScrollBarAdapter{
		@Override
		public int getViewTypeCount() {
			return 2;
		}
		
		@Override
		public int getItemViewType(int position) {
			return rowList.get(position).getCellType() == Type_Section ? Type_Section : Type_Item;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			BeanCityCodeItem cc = rowList.get(position);
			// A recycled view is used as it is, relying on its view type to match the layout; only
			// the title text is set again.
			if (convertView == null) {
				if (cc.getCellType()!= Type_Section) {
					convertView = mInflater.inflate(
							R.layout.layout_cell_singletitle, null);
					// 隐藏箭头
					ImageView img = (ImageView) convertView
							.findViewById(R.id.imageViewMore);
					img.setVisibility(View.INVISIBLE);
				} else {
					convertView = mInflater.inflate(
							R.layout.layout_cell_group, null);
				}
			}
			TextView txt = (TextView) convertView
					.findViewById(R.id.textViewTitle);
			// In the unfiltered list, position 1 is the GPS row. In province mode, once located,
			// it shows province then city; for example, parent A and city B show as "A B".
			if(position==1&&curCityType==Type_Item&&cc.getParentItem()!=null){
				txt.setText(cc.getParentItem().getCnName()+" "+cc.getCnName());
			}else{
				txt.setText(cc.getCnName());
			}
			return convertView;
		}

		@Override
		public long getItemId(int position) {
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
			// Section rows are disabled, so clicks never reach them.
			return rowList.get(position).getCellType() != Type_Section;
		}

		/* Fast Action */
		@Override
		public boolean isItemViewTypePinned(int viewType) {
			return viewType == Type_Section;
		}

		@Override
		public int getPosition(String keyword) {
			// Looks for an exact, case-sensitive key match. An unknown keyword falls back to
			// position 0, the top of the list.
			int intRs = 0;
			for (int i = 0; i < fastKeyList.size(); i++) {
				if (fastKeyList.get(i).Key.equals(keyword)) {
					return fastKeyList.get(i).Index;
				}
			}
			return intRs;
		}

		@Override
		public String getKeyword(int index) {
			// There is no bounds check here: index must be below getKeywordLength.
			return fastKeyList.get(index).Key;
		}

		@Override
		public int getKeywordLength() {
			return fastKeyList.size();
		}
	}
	
	private FastScrollBar fastScrollBar;
	/**
	 * Created as the object is built, so it exists before onCreate calls createRowListData, which
	 * notifies it.
	 */
	private FastBaseAdapter listAdpter = new FastBaseAdapter();
	private TextView textSearch;	
	private JYHButton buttonSearch;
	private LocationManagerProxy mLocationManagerProxy;
	/**
	 * Coordinates of the last fix, used as the point for reverse geocoding.
	 */
	private double curGpsLat;
	private double curGpsLon;
	private GeocodeSearch mGeocodeSearch;

	
	/**
	 * One entry per section row: Key is the upper-case group letter or "#", and Index is the row's
	 * position in rowListSource.
	 */
	private class FastKeyList {
		/**
		 * 索引值
		 */
		public int Index;
		/**
		 * 索引列表
		 */
		public String Key;
	}
	private AMapLocationListener mapListener=new AMapLocationListener() {
		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {}
		@Override
		public void onProviderEnabled(String provider) {}
		@Override
		public void onProviderDisabled(String provider) {}
		@Override
		public void onLocationChanged(Location location) {}
		
		@Override
		public void onLocationChanged(AMapLocation amapLocation) {
			if(amapLocation!=null){
				curGpsLat=amapLocation.getLatitude();
				curGpsLon=amapLocation.getLongitude();
				if(amapLocation.getProvider().equalsIgnoreCase(LocationProviderProxy.AMapNetwork)){
					//显示定位的结果
					BeanCityCodeItem cc=rowHeaders.get(1);//GPS信息
					if(cc!=null){
						BeanCityCodeItem ccp=new BeanCityCodeItem();
						ccp.setCnName(getProvinceName(amapLocation.getProvince()));
						cc.setParentItem(ccp);
						cc.setCnName(getCityName(amapLocation.getCity()));
						listAdpter.notifyDataSetChanged();
					}
				}else{
					//非网络定位结果，通过反向地理编码查询地址
				    RegeocodeQuery query = new RegeocodeQuery(new LatLonPoint(curGpsLat,curGpsLon), 100,
				            GeocodeSearch.AMAP);
				    mGeocodeSearch.getFromLocationAsyn(query);
				}
			}else{
				BeanCityCodeItem cc=rowHeaders.get(1);//GPS信息
				if(cc!=null){
					cc.setCnName(getResources().getString(
							R.string.cityselected_curgps_false));
					listAdpter.notifyDataSetChanged();
				}
			}
		}
	};
	
	private GeocodeSearch.OnGeocodeSearchListener geocodeListener = new GeocodeSearch.OnGeocodeSearchListener(){
		@Override
		public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
			//显示定位的结果
			if(rCode==0){
				BeanCityCodeItem cc=rowHeaders.get(1);//GPS信息
				if(cc!=null){
					BeanCityCodeItem ccp=new BeanCityCodeItem();
					ccp.setCnName(getProvinceName(result.getRegeocodeAddress().getProvince()));
					cc.setParentItem(ccp);
					cc.setCnName(getCityName(result.getRegeocodeAddress().getCity()));
					listAdpter.notifyDataSetChanged();
				}
			}else{
				BeanCityCodeItem cc=rowHeaders.get(1);//GPS信息
				if(cc!=null){
					cc.setCnName(getResources().getString(
							R.string.cityselected_curgps_false));
					listAdpter.notifyDataSetChanged();
				}
			}
		}
		
		@Override
		public void onGeocodeSearched(GeocodeResult geocodeResult, int rCode) {
		}
	};
	//去掉名称末尾的单位字
	private String getCityName(String cityName){
		// A null or empty name becomes an empty string. Otherwise the last character is compared
		// with the unit string resource, ignoring case, and removed on a match; for example, with
		// unit U, "FooU" gives "Foo". A unit resource longer than one character can never match.
		if(TextUtils.isEmpty(cityName)){
			cityName="";
		}else{
			if(cityName.substring(cityName.length()-1).equalsIgnoreCase(getResources().getString(R.string.cityselected_cityname_unit))){
				cityName=cityName.substring(0,cityName.length()-1);
			}
		}
		return cityName;
	}
	private String getProvinceName(String provinceName){
		// Same rule as getCityName, using the province unit resource.
		if(TextUtils.isEmpty(provinceName)){
			provinceName="";
		}else{
			if(provinceName.substring(provinceName.length()-1).equalsIgnoreCase(getResources().getString(R.string.cityselected_provincename_unit))){
				provinceName=provinceName.substring(0,provinceName.length()-1);
			}
		}
		return provinceName;
	}	
	
}
