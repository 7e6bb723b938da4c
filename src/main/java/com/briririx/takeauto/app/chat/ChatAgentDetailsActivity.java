/*
 * Shows one agent-collected car record in a pinned-section list with a bar of four action buttons,
 * loading the data in two chained server requests. The flow runs onResume → searchAutoKey (posts
 * URL_LoadAgent2 with the agent key) → refreshGetAutoKeyHttpData (parses the bean and takes the
 * supply key into autoKey) → searchHttpData (posts URL_LoadAgent2 or URL_LoadAll through the
 * details request, depending on the tab flags) → refreshHttpData → createCellList. mcarItem and
 * cellList are shared state: the adapter, the row click listener, the buttons and the share sheet
 * all read them. Favourite, inspection and delete commands share the detailsCmd request and
 * confirm through DialogTools before posting.
 */
package com.briririx.takeauto.app.chat;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fendatra.midlibrary.CommonBase;
import cn.fendatra.midlibrary.http.HttpJsonDomain;
import cn.fendatra.midlibrary.http.HttpJsonDomainListener;
import cn.fendatra.midlibrary.widget.listview.PinnedSectionListView;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.briririx.takeauto.R;
import com.briririx.takeauto.app.main.BaseFormActivity;
import com.briririx.takeauto.app.me.CompanyMainActivity;
import com.briririx.takeauto.app.me.EditMyAgentedActivity;
import com.briririx.takeauto.app.me.ShowPersonInfoActivity;
import com.briririx.takeauto.app.others.WebViewActivity;
import com.briririx.takeauto.bean.BeanCarInfoDetails;
import com.briririx.takeauto.bean.BeanImageItem;
import com.briririx.takeauto.database.DBManager;
import com.briririx.takeauto.dialog.widget.InputDialog;
import com.briririx.takeauto.tools.DialogTools;
import com.briririx.takeauto.tools.ImageTools;
import com.briririx.takeauto.tools.ImageViewPagerActivity;
import com.briririx.takeauto.tools.SelfPersonInfo;
import com.briririx.takeauto.tools.URLManager;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileInputStream;
import java.io.Serializable;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Relies on BaseFormActivity for the title bar, progress dialog, pullFrame,
 * checkHttpResponseStatus and the searchHttpData/refreshHttpData hooks that this class overrides.
 */
public class ChatAgentDetailsActivity extends BaseFormActivity {
	/**
	 * Same instance as the activity itself; the user-row branch of the click listener uses it to
	 * build its intents.
	 */
	private Context mContext = ChatAgentDetailsActivity.this;
	public static final String Key_JsonKey    = "jsonKey";
	/**
	 * Extra name that onCreate reads from the starting intent; its value becomes agent_autoKey,
	 * the key of the agent record.
	 */
	public static final String Key_AgentJsonKey = "gent_jsonKey";
	/**
	 * One constant per kind of list row; the adapter switches on it to pick a layout and a view
	 * type, and the click listener switches on it to pick a destination. CarLocation and the other
	 * unlisted kinds fall to the default title/value layout.
	 */
	private enum CellType{
		CarHeader,
		CarZone,
		CarColor,
		CarType,
		CarVIM,
		CarProcedures,
		CarArrivalTime,
		CarSetting,
		CarMemo,
		CarPhoto,
		CarCompany,
		CarUser,
		CarCheck,
		CarLocation,
		Group
	}
	
	/**
	 * One list row. cellTitle holds a string resource id, where 0 means no title. cellValue is a
	 * String for most rows, a List of BeanImageItem for CarPhoto, or any object whose toString is
	 * shown, such as the location. The constructors differ only in how many of these fields they
	 * fill.
	 */
	private class CellValue implements Serializable{
		private static final long serialVersionUID = 1L;
		public CellType cellType;
		public int inputType;
		public int cellTitle;
		public Object cellValue;
		public boolean isVisible;
		public CellValue(){
			this.isVisible=true;
			this.inputType = 1;
		}
		public CellValue(CellType _cellType){
			this.cellType=_cellType;
			this.isVisible=true;
			this.inputType = 1;
		}
		public CellValue(CellType _cellType,int _title){
			this.cellType=_cellType;
			this.cellTitle=_title;
			this.isVisible=true;
			this.inputType = 1;
		}
		public CellValue(CellType _cellType,int _title,Object _value){
			this.cellType=_cellType;
			this.cellTitle=_title;
			this.cellValue = _value;
			this.isVisible=true;
			this.inputType = 1;
		}
		
	}
	
	private PinnedSectionListView listView;
	/**
	 * Replaced wholesale by createCellList; the adapter and the click listener index into it by
	 * list position, so each replacement must be followed by notifyDataSetChanged.
	 */
	private List<CellValue> cellList=new ArrayList<CellValue>();
	private LayoutInflater mInflater;
	/**
	 * The last bean parsed from either response. getView reads it for the header, company and user
	 * rows, so rows exist only after createCellList has run with a non-null value.
	 */
	private BeanCarInfoDetails mcarItem;
	/**
	 * Buttons in layoutButtonRoot; their texts and listeners are set again on every createCellList
	 * call, replacing the earlier listeners.
	 */
	private Button buttonImage1,buttonImage2,buttonImage3,buttonImage4;
	
	/**
	 * 请求车辆详细接口*/
	private HttpJsonDomain details;
	/**
	 * Shared by the favourite, inspection and delete commands, each of which assigns a fresh
	 * request here. showFavorites and showYanChe return early while it is still loading, so two of
	 * those commands cannot overlap.
	 */
	private HttpJsonDomain detailsCmd;
	/**
	 * First request of the load chain; its response supplies the supply key that the not-edited
	 * tab needs.
	 */
	private HttpJsonDomain getAutoKeydetails;
	/**
	 * With peopleName, companyName and userKey, filled from the supply's user in refreshHttpData.
	 * While all three display fields stay null, the user row falls back to mcarItem's own user.
	 * Despite its name, this field holds that user's image URL.
	 */
	private String companyImageUrl;
	private String peopleName;
	private String companyName;
	private String userKey;
	/**
	 * Supply key taken from either response; searchHttpData sends it as "key" when the not-edited
	 * tab is active.
	 */
	private String autoKey;
	
	private TextView agent_not_edited,agent_edited; //代收车辆，没有编辑，已编辑
	/**
	 * Tab flags: after onCreate exactly one of the pair is true, and each tab's click handler
	 * swaps them. searchHttpData posts nothing if both are false.
	 */
	private boolean isShowEdited=false;
	
	private boolean isShowNotEdited=false;
	
	private String agent_autoKey;
	
	int selectedTextColor = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_agent_details);
		
		mInflater = LayoutInflater.from(this);
		// The starting intent must carry extras; getExtras() returns null otherwise, and this line
		// would then throw.
		agent_autoKey = this.getIntent().getExtras().getString(Key_AgentJsonKey);
		
		agent_not_edited = (TextView) findViewById(R.id.agent_not_edited);
		agent_edited = (TextView) findViewById(R.id.agent_edited);
		
		// Starts on the not-edited tab, so the first searchHttpData after onResume posts
		// URL_LoadAll.
		isShowNotEdited = true;
		
		selectedTextColor = ChatAgentDetailsActivity.this.getResources().getColor(R.color.headwhite);
		agent_not_edited.setTextColor(selectedTextColor);
		agent_edited.setTextColor(Color.BLACK);
		
		//文本标题
		this.setFormTitle(R.string.carmanager_carinfo_formtitle);
		//左按钮
		this.setLeftButtonVisible(View.VISIBLE);
		this.setLeftButtonOnDefaultClickListen();
		//右按钮
		this.setRightButtonVisible(View.INVISIBLE);
	
		
		// isSuccess is ignored here; the response status is checked inside refreshHttpData through
		// checkHttpResponseStatus. The hop to the UI thread is needed because refreshHttpData
		// rebuilds views.
		details=new HttpJsonDomain(this,new HttpJsonDomainListener(){
			@Override
			public void onProgress(long progress,long length) {}
			@Override
			public void onFinish(boolean isSuccess,HttpJsonDomain httpJson) {
				Runnable ari = new Runnable(){
					@Override
					public void run() {
						refreshHttpData();
					}};
					ChatAgentDetailsActivity.this.runOnUiThread(ari);
			}
		});
		// Same pattern as details, but its result goes to refreshGetAutoKeyHttpData, which uses
		// the stricter checkHttpResponse.
		getAutoKeydetails=new HttpJsonDomain(this,new HttpJsonDomainListener(){
			@Override
			public void onProgress(long progress,long length) {}
			@Override
			public void onFinish(boolean isSuccess,HttpJsonDomain httpJson) {
				Runnable ari = new Runnable(){
					@Override
					public void run() {
						refreshGetAutoKeyHttpData();
					}};
					ChatAgentDetailsActivity.this.runOnUiThread(ari);
			}
		});
	
		//PullRefresh
		this.setIsPullEnabled(false);
		// Pulling is disabled, yet postAutoRefresh still drives pullFrame.autoRefresh after a
		// command succeeds.
		this.setInitPullHeaderView();

		
		cellList = new ArrayList<CellValue>();
		listView = (PinnedSectionListView)findViewById(R.id.listView);
		listView.setCacheColorHint(Color.TRANSPARENT);
		listView.setDivider(new ColorDrawable(getResources().getColor(R.color.listviewdividercolor)));
		listView.setDividerHeight(1);
		listView.setSelector(R.drawable.selector_listview_style);
		// The listener and the adapter read cellList, so both must see the same list that
		// createCellList replaces.
		listView.setOnItemClickListener(listItemClick);
		listView.setAdapter(listAdpter);
		 
		buttonImage1=(Button) findViewById(R.id.buttonImage1);
		buttonImage2=(Button) findViewById(R.id.buttonImage2);
		buttonImage3=(Button) findViewById(R.id.buttonImage3);
		buttonImage4=(Button) findViewById(R.id.buttonImage4);
		// Makes the four-button bar visible even before any data arrives; its labels are set only
		// in createCellList.
		findViewById(R.id.layoutButtonRoot).setVisibility(View.VISIBLE);
		// Acts only when the other tab is active, so tapping the current tab does nothing.
		// Switching swaps colours and flags and then refetches through searchHttpData.
		agent_not_edited.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(isShowEdited){
					agent_not_edited.setTextColor(selectedTextColor);
					agent_edited.setTextColor(Color.BLACK);
					isShowEdited = false;
					isShowNotEdited = true;
					searchHttpData(true);
				}
			}
		});
		
		// Mirror of the not-edited handler: switching to this tab makes searchHttpData post
		// URL_LoadAgent2 with agent_autoKey.
		agent_edited.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(isShowNotEdited){
					agent_not_edited.setTextColor(Color.BLACK);
					agent_edited.setTextColor(selectedTextColor);
					isShowEdited = true;
					isShowNotEdited = false;
					searchHttpData(true);
				}
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs the whole load chain on every resume, so returning from EditMyAgentedActivity shows
		// the edited data.
		searchAutoKey();
	}
	
	private AdapterView.OnItemClickListener listItemClick = new AdapterView.OnItemClickListener() {
		@SuppressWarnings("unchecked")
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
			// arg2 is the row position and indexes straight into cellList.
			CellValue curCellValue = cellList.get(arg2);
			if(curCellValue.cellType==CellType.CarPhoto){
				// Copies the URL of every image into an ArrayList, not only the four thumbnails
				// the row shows, and passes it as the "imageList" extra.
				List<BeanImageItem> imageListSource = (List<BeanImageItem>) curCellValue.cellValue;
				ArrayList<String> imageList = new ArrayList<String>();
				for(int i = 0; i < imageListSource.size(); i++){
					imageList.add(imageListSource.get(i).getImgUrl());
				}
				Intent intent = new Intent(ChatAgentDetailsActivity.this, ImageViewPagerActivity.class);
				intent.putStringArrayListExtra("imageList", imageList);
				startActivity(intent);
			}else if(curCellValue.cellType==CellType.CarCompany)  //jump to the page of company
			{
				// Opens the company page only when the record has a supplying company. It passes
				// the company key, the record's user key and the whole bean as a serialized extra.
				if(mcarItem.getSupplyCompanyeo()!=null){
					Intent i = new Intent(ChatAgentDetailsActivity.this,CompanyMainActivity.class);
					i.putExtra("companyKey",mcarItem.getSupplyCompanyeo().getKey());
					i.putExtra("userKey", mcarItem.getUserKey());
					i.putExtra("Key_CompanyBeanKey", mcarItem);
					startActivity(i);
				}
	        }
			else if(curCellValue.cellType==CellType.CarUser)  //jump to the page of UserInfo
			{
				// Prefers the supply's user key stored by refreshHttpData and falls back to the
				// record's own user key.
				if(!TextUtils.isEmpty(userKey)){		
					Intent intent = new Intent(mContext, ShowPersonInfoActivity.class);
					intent.putExtra("Key_UserKey", userKey);
					startActivity(intent);
				}else{
					Intent intent = new Intent(mContext, ShowPersonInfoActivity.class);
					intent.putExtra("Key_UserKey", mcarItem.getUserKey());
					startActivity(intent);
				}
	        }
			else if(curCellValue.cellType==CellType.CarCheck){
				// Behaves the same as the fourth button: it shows the inspection report or asks to
				// request an inspection.
				showYanChe();
			}
			
		}
	};
	
	/**
	 * Adapter over cellList. getViewTypeCount and getItemViewType must agree, because ListView
	 * recycles a convertView only among rows of the same type, and getView inflates a layout only
	 * when convertView is null.
	 */
	private PinnedSectionListView.PinnedSectionListAdapter listAdpter = new  PinnedSectionListView.PinnedSectionListAdapter(){

		@Override
		public int getViewTypeCount() {
			// Covers types 0 to 5 from getItemViewType. Adding a CellType with its own layout
			// needs a new type number and a larger count here.
			return 6;
		}

		@Override
		public int getItemViewType(int position) {
			// Layout groups map to types as follows: title/value is 0, group is 1, images is 2,
			// title/detail is 3, header is 4, company/user is 5. For example, CarCheck and
			// CarLocation both get 0.
			int type = 0;
			switch (cellList.get(position).cellType){
			case CarHeader:type=4;break;
			case CarPhoto:type=2;break;
			case Group:type=1;break;
			case CarSetting:
			case CarMemo:
				type=3;break;
			case CarCompany:
			case CarUser:
				type=5;break;
			default:type=0;break;
			}
			return type;
		}

		@Override
		public int getCount() {
			return cellList.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns no item; the click listener reads cellList directly instead.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			CellValue cellValue = cellList.get(position);
			// A recycled view already has the layout matching this row's view type, so it is
			// inflated only when none is passed in.
			if (convertView == null) {
				switch (cellList.get(position).cellType) {
					case CarHeader:
						convertView = mInflater.inflate(R.layout.layout_cell_carinfo_header, null);
						break;
					case CarSetting:
					case CarMemo:
						convertView = mInflater.inflate(R.layout.layout_cell_titledetail, null);
						break;
					case CarPhoto:
						convertView = mInflater.inflate(R.layout.layout_cell_titleimages, null);
						break;
					case CarCompany:
						convertView = mInflater.inflate(R.layout.layout_cell_companyinfo, null);
						break;
					case CarUser:
						convertView = mInflater.inflate(R.layout.layout_cell_userinfo, null);
						break; 
					case Group:convertView = mInflater.inflate(R.layout.layout_cell_group, null);break;
					default:
						convertView = mInflater.inflate(R.layout.layout_cell_titlevalue, null);
						break;
				}
			}
			//对于下面的三个，在显示数据的时候以对象形式,而其余的以String对象显示
			if(cellList.get(position).cellType==CellType.CarCompany){
				ImageView imageViewMore = (ImageView) convertView.findViewById(R.id.imageViewMore);
				imageViewMore.setVisibility(View.VISIBLE);
				ImageView imageView = (ImageView)convertView.findViewById(R.id.imageView);
				TextView textViewTitle = (TextView)convertView.findViewById(R.id.textViewTitle);
				TextView textViewDetails = (TextView)convertView.findViewById(R.id.textViewDetails);
				// Without a supplying company, the placeholder image and blank texts are set so
				// that a recycled view does not keep another row's content.
				if(mcarItem.getSupplyCompanyeo()!=null){
					ImageLoader.getInstance().displayImage(ImageTools.
							getThumbnailUrl(mcarItem.getSupplyCompanyeo().getImgUrl()), imageView, 
							ChatAgentDetailsActivity.this.getDefaultImageOptions(R.drawable.pictures_no));
					textViewDetails.setText(mcarItem.getSupplyCompanyeo().getAddress());
					textViewTitle.setText(mcarItem.getSupplyCompanyeo().getCnName());
				}else{
					imageView.setImageResource(R.drawable.pictures_no);
					textViewDetails.setText("");
					textViewTitle.setText("");
				}	
			}else if(cellList.get(position).cellType==CellType.CarUser){
				ImageView imageViewMore = (ImageView) convertView.findViewById(R.id.imageViewMore);
				imageViewMore.setVisibility(View.VISIBLE);
				ImageView imageView = (ImageView)convertView.findViewById(R.id.imageView);
				TextView textViewTitle = (TextView)convertView.findViewById(R.id.textViewTitle);
				TextView textViewDetails = (TextView)convertView.findViewById(R.id.textViewDetails);
				// All three fields are still null when refreshHttpData found no supply user. The
				// row then uses mcarItem's own user if present; otherwise nothing is set on the
				// view.
				if (companyName == null && peopleName == null && companyImageUrl == null) {
					Log.e("", "null  null  null");
					if(mcarItem.getBusereo()!=null){
						ImageLoader.getInstance().displayImage(ImageTools.
								getThumbnailUrl(mcarItem.getBusereo().getImgUrl()), imageView, 
								ChatAgentDetailsActivity.this.getDefaultImageOptions(R.drawable.defaultpersonlogo));
						textViewTitle.setText(mcarItem.getBusereo().getCnName());
						textViewDetails.setText(mcarItem.getCompanyShow());
					}
				} else {
					Log.e("", "is not null");
					ImageLoader.getInstance().displayImage(ImageTools.
							getThumbnailUrl(companyImageUrl), imageView, 
							ChatAgentDetailsActivity.this.getDefaultImageOptions(R.drawable.defaultpersonlogo));
					textViewTitle.setText(peopleName);
					textViewDetails.setText(companyName);
				}
			}else if(cellList.get(position).cellType==CellType.CarHeader){
				TextView textViewTitle = (TextView)convertView.findViewById(R.id.textViewTitle);
				// The header shows the car type, the price with its unit string and a friendly
				// form of the operation time.
				textViewTitle.setText(mcarItem.getAutoType());
				TextView textViewPrice = (TextView)convertView.findViewById(R.id.textViewPrice);
				TextView textViewPriceRemark = (TextView)convertView.findViewById(R.id.textViewPriceRemark);
				// Concatenates the price and the unit text; for example, a price of 12.5 gives
				// "12.5" followed by the unit resource string.
				textViewPrice.setText(String.valueOf(mcarItem.getPrice())+getResources().getString(R.string.price_unit_text));
				textViewPriceRemark.setText(mcarItem.getPriceRemark());
				TextView textViewTime = (TextView)convertView.findViewById(R.id.textViewTime);
				textViewTime.setText(CommonBase.getFriendlyDateString(mcarItem.getOperTime()));
				
				ImageView imageViewMore = (ImageView) convertView.findViewById(R.id.imageViewMore);
				imageViewMore.setVisibility(View.INVISIBLE);
				
				if(mcarItem.getCompanyKey().equalsIgnoreCase(SelfPersonInfo.PersonUserEO().getCompanyKey())){
					String strDailiValue =new StringBuilder()
							.append(getResources().getString(R.string.carmanager_dailinum_title)).append(String.valueOf(mcarItem.getAgentCount()))
							.toString();
					SpannableStringBuilder style= new SpannableStringBuilder(strDailiValue);
					ForegroundColorSpan textspan=new ForegroundColorSpan(getResources().getColor(R.color.celldetailtextcolor)); 
					style.setSpan(textspan, 0, 3, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
					ForegroundColorSpan textspanvalue=new ForegroundColorSpan(getResources().getColor(R.color.navbartextcolor)); 
					style.setSpan(textspanvalue, 4, strDailiValue.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
				}
			}else if(cellValue.cellType==CellType.CarPhoto){
				ImageView imageViewMore = (ImageView) convertView.findViewById(R.id.imageViewMore);
				imageViewMore.setVisibility(View.VISIBLE);
				TextView textViewTitle = (TextView)convertView.findViewById(R.id.textViewTitle);
				// setText with resource id 0 would throw Resources.NotFoundException, so id 0 is
				// shown as an empty title.
				if(cellValue.cellTitle==0) 
					textViewTitle.setText("");
				else
					textViewTitle.setText(cellValue.cellTitle);	
				ImageView imageView1=(ImageView) convertView.findViewById(R.id.imageView1);
				ImageView imageView2=(ImageView) convertView.findViewById(R.id.imageView2);
				ImageView imageView3=(ImageView) convertView.findViewById(R.id.imageView3);
				ImageView imageView4=(ImageView) convertView.findViewById(R.id.imageView4);
				// Hides all four thumbnails first, then shows one per image up to four. For
				// example, a two-image list shows imageView1 and imageView2 and keeps the rest
				// hidden, even on a recycled view.
				imageView1.setVisibility(View.GONE);
				imageView2.setVisibility(View.GONE);
				imageView3.setVisibility(View.GONE);
				imageView4.setVisibility(View.GONE);
				if(cellValue.cellValue!=null){
					@SuppressWarnings("unchecked")
					List<BeanImageItem> imageList = (List<BeanImageItem>) cellValue.cellValue;
					if(imageList.size()>=1){
						imageView1.setVisibility(View.VISIBLE);
						ImageLoader.getInstance().displayImage(ImageTools.getThumbnailUrl(imageList.get(0).getImgUrl()), imageView1, 
								ChatAgentDetailsActivity.this.getDefaultImageOptions(R.drawable.pictures_no));
					}
					if(imageList.size()>=2){
						imageView2.setVisibility(View.VISIBLE);
						ImageLoader.getInstance().displayImage(ImageTools.getThumbnailUrl(imageList.get(1).getImgUrl()), imageView2, 
								ChatAgentDetailsActivity.this.getDefaultImageOptions(R.drawable.pictures_no));
					}
					if(imageList.size()>=3){
						imageView3.setVisibility(View.VISIBLE);
						ImageLoader.getInstance().displayImage(ImageTools.getThumbnailUrl(imageList.get(2).getImgUrl()), imageView3, 
								ChatAgentDetailsActivity.this.getDefaultImageOptions(R.drawable.pictures_no));
					}
					if(imageList.size()>=4){
						imageView4.setVisibility(View.VISIBLE);
						ImageLoader.getInstance().displayImage(ImageTools.getThumbnailUrl(imageList.get(3).getImgUrl()), imageView4, 
								ChatAgentDetailsActivity.this.getDefaultImageOptions(R.drawable.pictures_no));
					}
				}
			}else if(cellList.get(position).cellType==CellType.CarCheck){
				// The inspection row reuses the title/value layout with a red title and an empty
				// detail.
				TextView textViewTitle = (TextView)convertView.findViewById(R.id.textViewTitle);
				textViewTitle.setText(cellValue.cellTitle);
				textViewTitle.setTextColor(ChatAgentDetailsActivity.this.getResources().getColor(R.color.red));
				TextView textViewDetails = (TextView)convertView.findViewById(R.id.textViewDetails);
				textViewDetails.setText("");
			}else{
				// Handles group, setting, memo and every default title/value row, with the same
				// id-0 guard on the title.
				TextView textViewTitle = (TextView)convertView.findViewById(R.id.textViewTitle);
				if(cellValue.cellTitle==0)
					textViewTitle.setText("");
				else
					textViewTitle.setText(cellValue.cellTitle);	
				// Group rows show only a title, which is blank for the groups created in
				// createCellList.
				if(cellValue.cellType==CellType.Group){
					
				}
				else{
					// Only title/value rows hide the state tip and the image; setting and memo
					// rows use the title/detail layout and skip these lookups.
					if (cellList.get(position).cellType == CellType.CarMemo
							|| cellList.get(position).cellType == CellType.CarSetting) {
						
					}else{
						TextView textViewTip = (TextView)convertView.findViewById(R.id.textViewState);
						textViewTip.setVisibility(View.GONE);
						ImageView imageView = (ImageView)convertView.findViewById(R.id.imageView);
						imageView.setVisibility(View.GONE);
					}
					
					TextView textViewDetails = (TextView)convertView.findViewById(R.id.textViewDetails);
					// A null value is shown as empty text so that recycled rows are cleared. Other
					// objects, such as the location, are shown through toString.
					if(cellValue.cellValue==null)
						textViewDetails.setText("");
					else
						textViewDetails.setText(cellValue.cellValue.toString());
					
					ImageView imageViewMore = (ImageView) convertView.findViewById(R.id.imageViewMore);
					imageViewMore.setVisibility(View.INVISIBLE);
				}
			}
			return convertView;
		}};
	//begin the function of showing the details
	@Override
	protected void searchHttpData(boolean isLastAuto) {
		// Overrides the base hook and ignores isLastAuto. Both branches answer through the details
		// request and so end in refreshHttpData: the edited tab reloads the agent record, and the
		// not-edited tab loads by the supply key.
		RequestParams params=URLManager.getDefaultParams();
		params.setUseJsonStreamer(true);	
		if(isShowEdited){
			params.put("userKey", SelfPersonInfo.PersonUserEO().getKey());
			params.put("key", this.agent_autoKey);
			details.postData(URLManager.getURL(URLManager.URL_LoadAgent2), params);
		}else if(isShowNotEdited){
			// autoKey is set only once a response has named a supply, which is why the load chain
			// fetches the agent record first.
			params.put("userKey", SelfPersonInfo.PersonUserEO().getKey());
			params.put("key", this.autoKey);
			details.postData(URLManager.getURL(URLManager.URL_LoadAll), params);
		}	
	}
	/**
	 * Runs on the UI thread. It rebuilds the list only when the base status check passes, so a
	 * failed response leaves the old rows in place.
	 */
	@Override
	protected void refreshHttpData() {
		super.refreshHttpData();
		if(checkHttpResponseStatus(details)){
			mcarItem=null;
			mcarItem=details.getBeanObject(BeanCarInfoDetails.class);
			
			// Keeps autoKey current for the next not-edited request.
			if(mcarItem.getSupply()!=null){
				autoKey = mcarItem.getSupply().getKey();
			}
			// The user row's display fields change only when both the supply and its user are
			// present; otherwise they keep earlier values.
			if (mcarItem.getSupply()!=null && mcarItem.getSupply().getBusereo() != null) {
				this.companyImageUrl = (this.mcarItem.getSupply().getBusereo().getImgUrl());
				this.peopleName = (this.mcarItem.getSupply().getBusereo().getCnName());
				this.companyName = (this.mcarItem.getSupply().getCompanyShow());
				this.userKey = mcarItem.getSupply().getUserKey();
			}
			// Any exception in this chain, including a missing company or staff list, is swallowed so
			// the list below is still built.
			try {
				// Saves each user from the company's staff list into DBManager.
				for (int i = 0; i < this.mcarItem.getCompanyeo().getBuserList().size(); i++) {
					DBManager.saveUserData(this.mcarItem.getCompanyeo().getBuserList().get(i));
				}
			} catch (Exception e) {
				
			}
			
			// Has to come after the fields above are set, because the user row reads them when the
			// adapter redraws.
			createCellList();
			
		}
	}
	
	/**
	 * Succeeds only on result 0. Any other result shows a fixed alert whose button finishes the
	 * activity, so a failed first request closes the screen.
	 */
	private boolean checkHttpResponse(HttpJsonDomain temp) {
	    boolean isSuccess = false;
	    if(temp.getResult()==0){       	
	       	isSuccess=true;
	       }else{
	    	   DialogTools.alertDialog(this,  "车辆已被删除!",new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}});
	    	   isSuccess=false;
	       }		
		return isSuccess;
	}
	
	/**
	 * 对于代收车辆，searchAutoKey来获取其中的Autokey值加入到详细信息中
	 * */
	private void searchAutoKey() {
		// Uses the same URL and parameters as the edited tab in searchHttpData, but through
		// getAutoKeydetails, so its result goes to refreshGetAutoKeyHttpData instead of building
		// rows.
		RequestParams params=URLManager.getDefaultParams();
		params.setUseJsonStreamer(true);
		params.put("userKey", SelfPersonInfo.PersonUserEO().getKey());
		params.put("key", this.agent_autoKey);
		getAutoKeydetails.postData(URLManager.getURL(URLManager.URL_LoadAgent2), params);
	}
	private void refreshGetAutoKeyHttpData(){
		// Order matters: autoKey must be set before searchHttpData runs, because the not-edited
		// tab sends it. The bean stored here is replaced when the details response arrives.
		if(checkHttpResponse(getAutoKeydetails)){
		mcarItem=null;
		mcarItem=getAutoKeydetails.getBeanObject(BeanCarInfoDetails.class);
		if(mcarItem.getSupply()!=null){
			autoKey = mcarItem.getSupply().getKey();
		}
		this.searchHttpData(true);

	}
	}
	private void createCellList(){
		// Does nothing while no bean has been parsed, so cellList stays empty until the first
		// successful response.
		if(mcarItem!=null){		
			cellList = new ArrayList<CellValue>();
			// Both branches append the same rows in the same order. The result is header and group
			// first, then the optional detail rows, then a closing group and the user row. The
			// minimum is therefore four rows: header, group, group, user.
			if(isShowEdited){
				cellList.add(new CellValue(CellType.CarHeader));
				cellList.add(new CellValue(CellType.Group));
				
				// Each optional row is added only when its source value is non-empty; the
				// inspection row follows only when getStatusCheck() is 1.
				if (!TextUtils.isEmpty(mcarItem.getZoneShow()))
					cellList.add(new CellValue(CellType.CarZone,R.string.releasenewcar_carzone_title,mcarItem.getZoneShow()));
				//车面验车
				if (mcarItem.getStatusCheck() == 1)
					cellList.add(new CellValue(CellType.CarCheck, R.string.releasenewcar_carcheck_title));
				// Added if either colour is non-empty, and joined as "first/second"; for example,
				// "red" and "black" give "red/black".
				if (!TextUtils.isEmpty(mcarItem.getColor1())||!TextUtils.isEmpty(mcarItem.getColor2())){
				CellValue cellValue = new CellValue(CellType.CarColor,R.string.releasenewcar_carcolor_title);
				cellValue.cellValue = new StringBuilder().append(mcarItem.getColor1()).append("/").append(mcarItem.getColor2()).toString();
				cellList.add(cellValue);
				}
				if (!TextUtils.isEmpty(mcarItem.getSupplyTypeShow())){
					// Appends one of two resource strings to the supply-type text, the first when
					// getType() is 0 and the second for any other value.
					CellValue cellValue = new CellValue(CellType.CarType,R.string.releasenewcar_cartype_title);
					cellValue.cellValue = new StringBuilder().append(mcarItem.getSupplyTypeShow())
							.append(mcarItem.getType()==0?getResources().getString(R.string.releasenewcar_cartype_xianchetitle):getResources().getString(R.string.releasenewcar_cartype_qihuotitle))
							.toString();
					cellList.add(cellValue);
				}
				if (!TextUtils.isEmpty(mcarItem.getVin()))
					cellList.add(new CellValue(CellType.CarVIM,R.string.releasenewcar_carvim_title,mcarItem.getVin()));
				if (!TextUtils.isEmpty(mcarItem.getProce()))
					cellList.add(new CellValue(CellType.CarProcedures,R.string.releasenewcar_carprocedures_title,mcarItem.getProce()));
				// The arrival row keeps the same ETA text, but its title depends on whether the
				// supply-type label equals either of the two literal labels here.
				if (!("国产".equals(mcarItem.getSupplyTypeShow())||"中规".equals(mcarItem.getSupplyTypeShow())))
				{
					if (!TextUtils.isEmpty(mcarItem.getEtaRemark()))
						cellList.add(new CellValue(CellType.CarArrivalTime,R.string.releasenewcar_cararrivaltime_title,mcarItem.getEtaRemark()));
				}
				else	
				{ 
					if (!TextUtils.isEmpty(mcarItem.getEtaRemark()))
						cellList.add(new CellValue(CellType.CarArrivalTime,R.string.releasenewcar_arriveshoptime_title,mcarItem.getEtaRemark()));
				}
								
				if (!TextUtils.isEmpty(mcarItem.getConf()))
					cellList.add(new CellValue(CellType.CarSetting,R.string.releasenewcar_carsetting_title,mcarItem.getConf()));
				if (!TextUtils.isEmpty(mcarItem.getRemark()))
					cellList.add(new CellValue(CellType.CarMemo,R.string.releasenewcar_carmemo_title,mcarItem.getRemark()));
				// The photo row is added only for a non-empty image list, so the image views in
				// getView always get a non-null list for this row.
				if(mcarItem.getImgUrlList()!=null&&mcarItem.getImgUrlList().size()>0){
					cellList.add(new CellValue(CellType.CarPhoto,R.string.releasenewcar_carphoto_title,mcarItem.getImgUrlList()));
				}
				if(mcarItem.getLocation()!=null){
					cellList.add(new CellValue(CellType.CarLocation,R.string.releasenewcar_carlocation_title,mcarItem.getLocation()));
				}
				// The closing group and the user row are always appended, so the user row is
				// always last.
				cellList.add(new CellValue(CellType.Group));
				cellList.add(new CellValue(CellType.CarUser));
				listAdpter.notifyDataSetChanged();
			
	}else{
				// Builds the same rows as the edited-tab branch above.
				cellList.add(new CellValue(CellType.CarHeader));
				cellList.add(new CellValue(CellType.Group));
				
				if (!TextUtils.isEmpty(mcarItem.getZoneShow()))
					cellList.add(new CellValue(CellType.CarZone,R.string.releasenewcar_carzone_title,mcarItem.getZoneShow()));
				//车面验车
				if (mcarItem.getStatusCheck() == 1)
					cellList.add(new CellValue(CellType.CarCheck, R.string.releasenewcar_carcheck_title));
				if (!TextUtils.isEmpty(mcarItem.getColor1())||!TextUtils.isEmpty(mcarItem.getColor2())){
				CellValue cellValue = new CellValue(CellType.CarColor,R.string.releasenewcar_carcolor_title);
				cellValue.cellValue = new StringBuilder().append(mcarItem.getColor1()).append("/").append(mcarItem.getColor2()).toString();
				cellList.add(cellValue);
				}
				if (!TextUtils.isEmpty(mcarItem.getSupplyTypeShow())){
					CellValue cellValue = new CellValue(CellType.CarType,R.string.releasenewcar_cartype_title);
					cellValue.cellValue = new StringBuilder().append(mcarItem.getSupplyTypeShow())
							.append(mcarItem.getType()==0?getResources().getString(R.string.releasenewcar_cartype_xianchetitle):getResources().getString(R.string.releasenewcar_cartype_qihuotitle))
							.toString();
					cellList.add(cellValue);
				}
				if (!TextUtils.isEmpty(mcarItem.getVin()))
					cellList.add(new CellValue(CellType.CarVIM,R.string.releasenewcar_carvim_title,mcarItem.getVin()));
				if (!TextUtils.isEmpty(mcarItem.getProce()))
					cellList.add(new CellValue(CellType.CarProcedures,R.string.releasenewcar_carprocedures_title,mcarItem.getProce()));
				if (!("国产".equals(mcarItem.getSupplyTypeShow())||"中规".equals(mcarItem.getSupplyTypeShow())))
				{
					if (!TextUtils.isEmpty(mcarItem.getEtaRemark()))
						cellList.add(new CellValue(CellType.CarArrivalTime,R.string.releasenewcar_cararrivaltime_title,mcarItem.getEtaRemark()));
				}
				else	
				{ 
					if (!TextUtils.isEmpty(mcarItem.getEtaRemark()))
						cellList.add(new CellValue(CellType.CarArrivalTime,R.string.releasenewcar_arriveshoptime_title,mcarItem.getEtaRemark()));
				}
			
				if (!TextUtils.isEmpty(mcarItem.getConf()))
					cellList.add(new CellValue(CellType.CarSetting,R.string.releasenewcar_carsetting_title,mcarItem.getConf()));
				if (!TextUtils.isEmpty(mcarItem.getRemark()))
					cellList.add(new CellValue(CellType.CarMemo,R.string.releasenewcar_carmemo_title,mcarItem.getRemark()));
				if(mcarItem.getImgUrlList()!=null&&mcarItem.getImgUrlList().size()>0){
					cellList.add(new CellValue(CellType.CarPhoto,R.string.releasenewcar_carphoto_title,mcarItem.getImgUrlList()));
				}
				if(mcarItem.getLocation()!=null){
					cellList.add(new CellValue(CellType.CarLocation,R.string.releasenewcar_carlocation_title,mcarItem.getLocation()));
				}
				cellList.add(new CellValue(CellType.Group));

				cellList.add(new CellValue(CellType.CarUser));
				listAdpter.notifyDataSetChanged();
								
			}
			// Button texts and listeners are reset on every rebuild, so they always act on the
			// current mcarItem.
			setRightButtonVisible(View.INVISIBLE);
			buttonImage1.setText(R.string.carinfo_button_edit_title);
			buttonImage2.setText(R.string.carinfo_button_share_title);
			buttonImage3.setText(R.string.carinfo_button_delete_title);
			// Inspection status 0, 1 and 4 each get their own label; any other value, such as 2 or
			// 3, gets the in-progress label.
			switch(mcarItem.getStatusCheck()){
		    case 0: buttonImage4.setText(R.string.carinfo_button_yanche_title);break;
		    case 1: buttonImage4.setText(R.string.carinfo_button_yanche_finish_title);break;	
		    case 4: buttonImage4.setText(R.string.carinfo_button_yanche_refuse_title);break;	
		    default: buttonImage4.setText(R.string.carinfo_button_yanche_doing_title);break;	
			}
			
			buttonImage1.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					// After confirmation, opens EditMyAgentedActivity with the bean and the agent
					// key; the onResume refetch then picks up the edits.
					int msg = R.string.carinfo_message_mycar_tip;
					DialogTools.alertDialog(ChatAgentDetailsActivity.this, msg, new View.OnClickListener(){
						@Override
						public void onClick(View v) {
								//跳转到编辑我的代收车
								Intent intent = new Intent(ChatAgentDetailsActivity.this,EditMyAgentedActivity.class);
								intent.putExtra("carItemKey", mcarItem);
								intent.putExtra(EditMyAgentedActivity.Key_JsonAgentKey, agent_autoKey);
								startActivity(intent);
						}}, null);
				}});
			
			buttonImage2.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					// Replaces the record's company with the current user's company before
					// sharing, so the share image prefers that company's logo.
					mcarItem.setCompanyeo(SelfPersonInfo.PersonUserEO().getCompanyeo());
					showShare();				
				}});
			
		    buttonImage3.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					deleteAgentAuto();
				}});
		    
		    // Calls the same handler as the inspection row, so both entry points follow one status
		    // rule.
		    buttonImage4.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					showYanChe();
				}});
		}
		}	
	    /**
	     * The share sheet takes the company text as title and the car type as text. Its image is
	     * the company logo if set, else the first car photo, else null. Its link is
	     * URL_WeiXinShareDaili formatted with the record key.
	     */
	    private void showShare() {
			ShareSDK.initSDK(this);
			OnekeyShare oks = new OnekeyShare();
			//关闭sso授权
			oks.disableSSOWhenAuthorize();
			String imgUrl = null;
			// title标题
			oks.setTitle(this.mcarItem.getCompanyShow());
			// text是分享文本
			oks.setText(this.mcarItem.getAutoType());
			if (this.mcarItem.getCompanyeo()!=null && !TextUtils.isEmpty(this.mcarItem.getCompanyeo().getImgUrl())) {
				// imageUrl是图片的网络路径
				imgUrl = this.mcarItem.getCompanyeo().getImgUrl();
			} else if (this.mcarItem.getImgUrlList()!=null && this.mcarItem.getImgUrlList().size() > 0) {
				// imageUrl是图片的网络路径
				imgUrl = this.mcarItem.getImgUrlList().get(0).getImgUrl();
			}
				try {
					URL url = new URL(imgUrl);
					url.openConnection();
				} catch (Exception e) {
					System.out.println("没有");
				}
			
			oks.setImageUrl(imgUrl);
			// The record key fills the format placeholder after getURL has built the full address;
			// showYanChe orders these two steps the other way round.
			oks.setUrl(String.format(URLManager.getURL(URLManager.URL_WeiXinShareDaili), mcarItem.getKey()));
			// 启动分享GUI
			oks.show(this);
		}
	/**
	 * Saves the bean so that onRestoreInstanceState can rebuild the rows without waiting for the
	 * network.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("CarItemData", mcarItem);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Runs before onResume, so restored rows appear first and are then replaced by the
		// refetch. The tab flags are not saved, so they come back as set in onCreate, with the
		// not-edited tab active.
		mcarItem =(BeanCarInfoDetails) savedInstanceState.getSerializable("CarItemData");
		if(mcarItem!=null){
			createCellList();
		}
	}
	
	/** 
	* 将文件转成base64 字符串 
	* @param path 
	* @throws Exception 
	*/  
	public static String encodeBase64File(String path) throws Exception 
	{  
	  String pathFile = path.replaceFirst("file://", "");
	  File file = new File(pathFile);  
	  FileInputStream inputFile = new FileInputStream(file);  
	  byte[] buffer = new byte[(int)file.length()];  
	  inputFile.read(buffer);  
	  inputFile.close();  
	  return Base64.encodeToString(buffer,Base64.DEFAULT);  
	 } 
	
	
	public void showFavorites(){
		// Returns early while another command is loading. The confirmation text, and later the
		// URL, are chosen from the current favourite status: 0 adds, anything else removes.
		if(detailsCmd!=null&&detailsCmd.IsLoading())return;
		int msg=0;
		if(mcarItem.getStatusFavorite()==0)
			msg = R.string.dialog_message_favoritestip;
		else
			msg = R.string.dialog_message_deletefavoritestip;
		DialogTools.alertDialog(this, msg, new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				 ProgressShow(R.string.baseform_progress_waittip);
				 detailsCmd=new HttpJsonDomain(ChatAgentDetailsActivity.this,new HttpJsonDomainListener(){
					@Override
					public void onProgress(long progress,long length) {}
					@Override
					public void onFinish(boolean isSuccess,HttpJsonDomain httpJson) {
						Runnable ari = new Runnable(){
							@Override
							public void run() {
								ProgressHide();
								// The local flag is toggled only after the server confirms, so a
								// failed request leaves the status and the next prompt unchanged.
								if(checkHttpResponseStatus(detailsCmd)){
									int msg=0;
									if(mcarItem.getStatusFavorite()==0){
										mcarItem.setStatusFavorite(1);	
										msg = R.string.dialog_message_favoritessuccess;
									}else{
										mcarItem.setStatusFavorite(0);	
										msg = R.string.dialog_message_deletefavoritessuccess;
									}
									DialogTools.alertDialog(ChatAgentDetailsActivity.this, msg, null);
									postAutoRefresh();	
								}
							}};
							ChatAgentDetailsActivity.this.runOnUiThread(ari);
					}
				});
				RequestParams params=URLManager.getDefaultParams();
				params.setUseJsonStreamer(true);	
				params.put("userKey", SelfPersonInfo.PersonUserEO().getKey());
				params.put("supplyKey", mcarItem.getKey());
				if(mcarItem.getStatusFavorite()==0)
					detailsCmd.postData(URLManager.getURL(URLManager.URL_InsertFavoriteSupply), params);
				else
					detailsCmd.postData(URLManager.getURL(URLManager.URL_DelectFavoriteSupplybysupplyuserkey), params);
			}}, null);
	}
	
	public void showYanChe(){
		 // Status 1 opens the inspection report page, keyed by the supply key, in WebViewActivity.
		 // Status 0 asks for text and then posts an inspection request keyed by the record key;
		 // the entered text is not sent. Other statuses do nothing here.
		 if(mcarItem.getStatusCheck()==1){
			Intent intent=new Intent(this, WebViewActivity.class);
			intent.putExtra("Key_FormTitle", mcarItem.getAutoType());
			intent.putExtra("Key_LoadUrl", URLManager.getURL(String.format(URLManager.URL_CheckView, mcarItem.getSupplyKey())));
			startActivity(intent);
		}
		// The report page for status 1 opens before this busy check, so it is not blocked by a
		// command still loading.
		if(detailsCmd!=null&&detailsCmd.IsLoading())return;
		if(mcarItem.getStatusCheck()==0){
			DialogTools.textDialog(this, -1, R.string.carinfo_message_yanchetip, null, new InputDialog.OnFinishListener() {
				@Override
				public void onFinish(View v, String text) {
				 ProgressShow(R.string.baseform_progress_waittip);
				 detailsCmd=new HttpJsonDomain(ChatAgentDetailsActivity.this,new HttpJsonDomainListener(){
					@Override
					public void onProgress(long progress,long length) {}
					@Override
					public void onFinish(boolean isSuccess,HttpJsonDomain httpJson) {
						Runnable ari = new Runnable(){
							@Override
							public void run() {
								ProgressHide();
								if(checkHttpResponseStatus(detailsCmd)){
									 DialogTools.alertDialog(ChatAgentDetailsActivity.this, R.string.carinfo_message_yanchesuccess, null);
									 postAutoRefresh();
								}
							}};
							ChatAgentDetailsActivity.this.runOnUiThread(ari);
					}
				});
				RequestParams params=URLManager.getDefaultParams();
				params.setUseJsonStreamer(true);	
				params.put("userKey", SelfPersonInfo.PersonUserEO().getKey());
				params.put("supplyKey", mcarItem.getKey());
				detailsCmd.postData(URLManager.getURL(URLManager.URL_ApplyAutoCheck), params);
				}});
		}
	}

	/**
	 * After confirmation, posts URL_DeleteAgent with the agent key. On success, the dismiss button
	 * sets an empty intent as the RESULT_OK result and finishes the activity, which lets the
	 * caller notice the deletion.
	 */
	private void deleteAgentAuto(){
		int msg = R.string.carinfo_message_deletedailitip;
		DialogTools.alertDialog(this, msg, new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				 ProgressShow(R.string.baseform_progress_waittip);
				 detailsCmd=new HttpJsonDomain(ChatAgentDetailsActivity.this,new HttpJsonDomainListener(){
					@Override
					public void onProgress(long progress,long length) {}
					@Override
					public void onFinish(boolean isSuccess,HttpJsonDomain httpJson) {
						Runnable ari = new Runnable(){
							@Override
							public void run() {
								ProgressHide();
								if(checkHttpResponseStatus(detailsCmd)){
									DialogTools.alertDialog(ChatAgentDetailsActivity.this, R.string.dialog_message_deletesuccess, new View.OnClickListener(){
										@Override
										public void onClick(View arg0) {
											Intent intent = new Intent();
											setIntent(intent);
											setResult(RESULT_OK, intent);
											finish();
										}});
								}
							}};
							ChatAgentDetailsActivity.this.runOnUiThread(ari);
					}
				});
				RequestParams params=URLManager.getDefaultParams();
				params.setUseJsonStreamer(true);	
				params.put("key", agent_autoKey);
				detailsCmd.postData(URLManager.getURL(URLManager.URL_DeleteAgent), params);
			}}, null);
	}
	/**
	 * Posting to pullFrame's queue lets the current dialog and UI work finish before autoRefresh
	 * starts.
	 */
	private void postAutoRefresh(){
		pullFrame.post(new Runnable(){
			@Override
			public void run() {
				pullFrame.autoRefresh();
			}});
	}
}
