/*
 * Shows one car-seeking demand as a sectioned list and lets the viewer act on it. The item passed
 * in the intent is drawn at once; each resume then reloads it from the server through the shared
 * load connection, and its callback replaces the item and rebuilds the rows. createCellList turns
 * the item into CellValue rows and sets the bottom buttons. Another user can post or withdraw a
 * price quote; the publisher can edit or delete the demand. The row list and the current item are
 * shared state: the adapter, the click listener and the button handlers all read them directly by
 * position and field.
 */
package com.briririx.takeauto.SeekCar;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fendatra.midlibrary.CommonBase;
import cn.fendatra.midlibrary.http.HttpJsonDomain;
import cn.fendatra.midlibrary.http.HttpJsonDomainListener;
import cn.fendatra.midlibrary.widget.controls.JYHButtonImage;
import cn.fendatra.midlibrary.widget.customdialog.CustomDialog;
import cn.fendatra.midlibrary.widget.listview.PinnedSectionListView;

import com.briririx.takeauto.Common.BaseFormActivity;
import com.briririx.takeauto.Common.SelfPersonInfo;
import com.briririx.takeauto.Common.URLManager;
import com.briririx.takeauto.Me.ShowPersonInfoActivity;
import com.briririx.takeauto.R;
import com.briririx.takeauto.database.model.DBCarTypeOfCommon;
import com.briririx.takeauto.jsonbean.BeanDemandPriceEO;
import com.briririx.takeauto.jsonbean.BeanPriceTypeItem;
import com.briririx.takeauto.jsonbean.BeanSeekCarItem;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SeekCarDetailActivity extends BaseFormActivity{
	/**
	 * Intent extra key for the serializable BeanSeekCarItem the caller passes in; its key is what
	 * searchHttpData later sends to reload the demand.
	 */
	public static final String Key_SeekCarItem="seekCarItem";
	private Context mContext;
	private LayoutInflater mInflater;
	
	/**
	 * The demand being shown. It is replaced on each successful load and on state restore, and the
	 * adapter reads it live, so replacing it must be followed by createCellList to keep rows and
	 * item in step.
	 */
	private BeanSeekCarItem mSeekCarItem;
	
	/**
	 * Rows in display order; a row's index is its adapter position and its click position.
	 * createCellList swaps in a fresh list rather than clearing this one.
	 */
	private List<CellValue> cellList=new ArrayList<CellValue>();
	private PinnedSectionListView listView;
	private JYHButtonImage buttonImage1;
	private JYHButtonImage buttonImage2;
	private JYHButtonImage buttonImage3;
	private JYHButtonImage buttonImage4;
	/**
	 * Connection for loading the demand, created once in onCreate and reused for every refresh.
	 */
	private HttpJsonDomain details;
	/**
	 * Connection for one-off commands (delete demand, withdraw quote, insert quote). Each command
	 * builds a new one and stores it here, and its callback checks this field rather than the
	 * domain argument.
	 */
	private HttpJsonDomain detailsCmd;
	private String mJsonData;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_carinfodetailactivity);
		mContext=this;
		mInflater=LayoutInflater.from(this);
		
		// Cached copy from the caller; createCellList at the end of onCreate draws it so the page
		// has content before the server answers.
		mSeekCarItem=(BeanSeekCarItem)getIntent().getSerializableExtra(Key_SeekCarItem);
		
		setFormTitle(R.string.seekcar_carinfo_formtitle);
		setLeftButtonVisible(View.VISIBLE);
		setLeftButtonOnDefaultClickListen();
		setRightButtonVisible(View.INVISIBLE);
		
		// The success flag is ignored here; refreshHttpData decides through the base status check.
		// runOnUiThread moves the row rebuild onto the UI thread, or runs it at once if the
		// callback is already there.
		details=new HttpJsonDomain(SeekCarDetailActivity.this, new HttpJsonDomainListener() {
			@Override
			public void onProgress(long bytesWritten, long totalSize) {}

			@Override
			public void onFinish(boolean success,HttpJsonDomain domain) {
				Runnable runnable = new Runnable(){
					@Override
					public void run() {
						refreshHttpData();
					}
				};
				SeekCarDetailActivity.this.runOnUiThread(runnable);
			}
		});
		
		setInitPullHeaderView();
		cellList=new ArrayList<CellValue>();
		listView=(PinnedSectionListView)findViewById(R.id.listView);
		// A zero cache colour hint keeps the white background from being replaced by a solid
		// colour while the list scrolls.
		listView.setCacheColorHint(0);
		listView.setBackgroundColor(getResources().getColor(R.color.white));
		listView.setCacheColorHint(0);
		listView.setDivider(new ColorDrawable(getResources().getColor(R.color.listviewdividercolor)));
		listView.setDividerHeight(1);
		listView.setSelector(R.drawable.selector_listview_style);
		listView.setOnItemClickListener(listItemClick);
		listView.setAdapter(listAdpter);
		// Pull-to-refresh is attached after the adapter is set, so the pull frame wraps a list
		// that already has its data source.
		setInitPullOfListView(listView);
		
		buttonImage1=(JYHButtonImage)findViewById(R.id.buttonImage1);
		buttonImage2=(JYHButtonImage)findViewById(R.id.buttonImage2);
		buttonImage3=(JYHButtonImage)findViewById(R.id.buttonImage3);
		buttonImage4=(JYHButtonImage)findViewById(R.id.buttonImage4);
		// All four bottom buttons share one style; createCellList later decides their text, icon,
		// visibility and click action.
		buttonImage1.setImageStyle(JYHButtonImage.ImageStyle.ImageTop);
		buttonImage2.setImageStyle(JYHButtonImage.ImageStyle.ImageTop);
		buttonImage3.setImageStyle(JYHButtonImage.ImageStyle.ImageTop);
		buttonImage4.setImageStyle(JYHButtonImage.ImageStyle.ImageTop);
		buttonImage1.getTextView().setTextColor(getResources().getColor(R.color.white));
		buttonImage2.getTextView().setTextColor(getResources().getColor(R.color.white));
		buttonImage3.getTextView().setTextColor(getResources().getColor(R.color.white));
		buttonImage4.getTextView().setTextColor(getResources().getColor(R.color.white));
		// Draws the intent's copy right away; the network reload is started from onResume, not
		// here.
		createCellList();
	}
	/**
	 * Only person and quote rows react. A person row opens the publisher's profile using the
	 * demand's user key; a quote row opens the quoting user's profile using the key stored in that
	 * row's BeanDemandPriceEO. Both pass it as "Key_UserKey".
	 */
	private AdapterView.OnItemClickListener listItemClick=new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) 
		{
			CellValue curCellValue = cellList.get(position);
			if(curCellValue.cellType==CellType.CarPerson){
				Intent intent=new Intent(SeekCarDetailActivity.this,ShowPersonInfoActivity.class);
				intent.putExtra("Key_UserKey", mSeekCarItem.getUserKey());
				startActivity(intent);
			}else if(curCellValue.cellType==CellType.CarDemandPrice){
				BeanDemandPriceEO mDemandPrice=(BeanDemandPriceEO)curCellValue.cellValue;
				Intent intent=new Intent(SeekCarDetailActivity.this,ShowPersonInfoActivity.class);
				intent.putExtra("Key_UserKey", mDemandPrice.getUserKey());
				startActivity(intent);
			}
		}
	};
	
	/**
	 * True only when the publisher key is non-empty and matches the logged-in user's key, ignoring
	 * case. An empty or null key counts as another user. The result picks which rows and which
	 * buttons createCellList builds.
	 */
	private boolean checkIsSelf(){
		boolean isSelf=false;
		String userKey=mSeekCarItem.getUserKey();
		if(!TextUtils.isEmpty(userKey)){
			if(userKey.equalsIgnoreCase(SelfPersonInfo.PersonUserEO().getKey())){
				isSelf=true;
			}
		}
		return isSelf;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Posting defers the refresh to the frame's message queue instead of running it inside
		// onResume. Because this runs on every resume, returning from the edit or quote screens
		// reloads the demand.
		pullFrame.post(new Runnable() {
			@Override
			public void run() {
				pullFrame.autoRefresh();
			}
		});
	}
	
	/**
	 * Sends the viewer's key and the demand key as a JSON body to the load endpoint. isFirst is
	 * not used, so every pull reloads the whole item; the answer arrives through the details
	 * listener.
	 */
	@Override
	protected void searchHttpData(boolean isFirst) {
		RequestParams rp=URLManager.getDefaultParams();
		rp.setUseJsonStreamer(true);
		rp.put("userKey", SelfPersonInfo.PersonUserEO().getKey());
		rp.put("key", mSeekCarItem.getKey());
		details.postData(URLManager.getURL(URLManager.URL_LoadAutoDemand), rp);
	}
	/**
	 * Runs the base refresh first. The item is replaced and rows rebuilt only when the response
	 * status passes; on failure the previous item and rows stay on screen.
	 */
	protected void refreshHttpData(){
		super.refreshHttpData();
		if(checkHttpResponseStatus(details)){
			mSeekCarItem=(BeanSeekCarItem)details.getBeanObject(BeanSeekCarItem.class);
			createCellList();
		}
	}
	
	/**
	 * Renders rows by CellType. Each type maps to one of five view types, so a recycled view
	 * always has the layout its type needs.
	 */
	private PinnedSectionListView.PinnedSectionListAdapter listAdpter=new PinnedSectionListView.PinnedSectionListAdapter() {
		@Override
		public int getViewTypeCount() {
			// Must equal the highest value getItemViewType returns plus one (4 + 1).
			return 5;
		}
		@Override
		public int getItemViewType(int position) {
			 // Person and quote rows share type 4 because they use the same company-info layout;
			 // header is 3, memo 2, group 1. Brand, colour, zone and validity rows fall through to
			 // 0. Example: a CarZone row fails every test and gets 0, the title-value layout.
			 return      (cellList.get(position).cellType!=CellType.CarPerson 
					     && cellList.get(position).cellType!=CellType.CarDemandPrice) 
					     ? ( (cellList.get(position).cellType==CellType.CarHeader)?3:((cellList.get(position).cellType==CellType.CarMemo)?2:((cellList.get(position).cellType==CellType.Group)?1:0))) 
					      : 4;
		}
		@Override
		public int getCount() {return cellList.size();}
		// Rows are never fetched through getItem; the click listener and getView index cellList
		// directly.
		@Override
		public Object getItem(int position) {return null;}
		@Override
		public long getItemId(int position) {return 0;}
		@Override
		public View getView(int position, View convertView, ViewGroup arg2) {
			final CellValue cellValue=cellList.get(position);
			if(convertView==null){
				if(cellList.get(position).cellType==CellType.CarPerson || cellList.get(position).cellType==CellType.CarDemandPrice){
					convertView=mInflater.inflate(R.layout.layout_cell_companyinfo, null);
				}else{
					if(cellList.get(position).cellType==CellType.CarHeader){
						convertView=mInflater.inflate(R.layout.layout_cell_carinfo_header, null);
					}else if(cellList.get(position).cellType==CellType.CarMemo){
						convertView=mInflater.inflate(R.layout.layout_cell_titledetail, null);
					}else if(cellValue.cellType==CellType.Group){
						convertView=mInflater.inflate(R.layout.layout_cell_group, null);
					}else{
						convertView=mInflater.inflate(R.layout.layout_cell_titlevalue, null);
					}
				}
			}
			// This row carries no cellValue; its data comes from the demand's company and
			// publisher fields.
			if(cellList.get(position).cellType==CellType.CarPerson){
				//人员信息
				ImageView imageViewMore=(ImageView)convertView.findViewById(R.id.imageViewMore);
				imageViewMore.setVisibility(View.VISIBLE);
				
				ImageView imageView =(ImageView)convertView.findViewById(R.id.imageView);
				TextView textViewTitle=(TextView)convertView.findViewById(R.id.textViewTitle);
				TextView textViewDetails=(TextView)convertView.findViewById(R.id.textViewDetails);
				// Without a company the default logo and a blank address are set explicitly, so a
				// recycled row never shows another entry's picture or address.
				if(mSeekCarItem.getCompanyeo()!=null){
					ImageLoader.getInstance().displayImage(mSeekCarItem.getCompanyeo().getImgUrl(), imageView, getDefaultImageOptions(R.drawable.defaultpersonlogo));
					textViewDetails.setText(mSeekCarItem.getCompanyeo().getAddress());
				}else{
					imageView.setImageResource(R.drawable.defaultpersonlogo);
					textViewDetails.setText("");
				}
				textViewTitle.setText(mSeekCarItem.getCompanyShow());
				
				// The same layout also serves quote rows, which show these extra fields, so they
				// must be hidden here.
				TextView textViewTitleExtented=(TextView)convertView.findViewById(R.id.textViewTitleExtented);
				textViewTitleExtented.setVisibility(View.GONE);
				TextView textViewDetailExtented=(TextView)convertView.findViewById(R.id.textViewDetailExtented);
				textViewDetailExtented.setVisibility(View.GONE);
			}else if(cellList.get(position).cellType==CellType.CarDemandPrice){
				BeanDemandPriceEO mDemandPrice=(BeanDemandPriceEO)cellList.get(position).cellValue;
				
				ImageView imageViewMore=(ImageView)convertView.findViewById(R.id.imageViewMore);
				imageViewMore.setVisibility(View.VISIBLE);
				
				ImageView imageView =(ImageView)convertView.findViewById(R.id.imageView);
				TextView textViewTitle=(TextView)convertView.findViewById(R.id.textViewTitle);
				TextView textViewDetails=(TextView)convertView.findViewById(R.id.textViewDetails);
				
				textViewTitle.setText(mDemandPrice.getCnName());
				ImageLoader.getInstance().displayImage(mDemandPrice.getImgUrl(), imageView, getDefaultImageOptions(R.drawable.defaultpersonlogo));
				textViewDetails.setText(mDemandPrice.getCompanyShow());
				
				TextView textViewTitleExtented=(TextView)convertView.findViewById(R.id.textViewTitleExtented);
				textViewTitleExtented.setVisibility(View.VISIBLE);
				
				// The price is built as one styled string. Example: price 12.5 gives "12.5"
				// followed by the unit text; the red span covers characters 0 to 4 and the detail
				// colour covers from 4 to the end.
				String strDemandPriceValue=String.valueOf(mDemandPrice.getPrice());
				SpannableStringBuilder style=new SpannableStringBuilder(strDemandPriceValue);
				style.append(getResources().getString(R.string.price_unit_text));
				ForegroundColorSpan foreCarSpan=new ForegroundColorSpan(getResources().getColor(R.color.red));
				style.setSpan(foreCarSpan, 0, strDemandPriceValue.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE  );
				ForegroundColorSpan foreUnitSpan=new ForegroundColorSpan(getResources().getColor(R.color.celldetailtextcolor));
				style.setSpan(foreUnitSpan, strDemandPriceValue.length(), style.toString().length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE  );
				textViewTitleExtented.setText(style);
				
				TextView textViewDetailExtented=(TextView)convertView.findViewById(R.id.textViewDetailExtented);
				// Hidden first and shown only when a remark exists, which clears any remark left
				// on a recycled view.
				textViewDetailExtented.setVisibility(View.GONE);
				if(!TextUtils.isEmpty(mDemandPrice.getRemark())){
					textViewDetailExtented.setText(mDemandPrice.getRemark());
					textViewDetailExtented.setVisibility(View.VISIBLE);
				}
			}else if(cellList.get(position).cellType==CellType.CarHeader){
				//标题
				TextView textViewTitle=(TextView)convertView.findViewById(R.id.textViewTitle);
				textViewTitle.setText(mSeekCarItem.getTitleShow());
				
				//价格显示
				TextView textViewPrice       =(TextView)convertView.findViewById(R.id.textViewPrice);
				TextView textViewPriceRemark =(TextView)convertView.findViewById(R.id.textViewPriceRemark);
				// The main price view is always hidden here; only the reference line can appear.
				textViewPrice.setVisibility(View.GONE);
				textViewPriceRemark.setVisibility(View.GONE);
				// A reference price of zero or less hides the line; a positive value is formatted
				// into the reference string.
				if(mSeekCarItem.getPriceReference()>0){
					textViewPriceRemark.setText(String.format(getResources().getString(R.string.price_zhidao_text), mSeekCarItem.getPriceReference()));
					textViewPriceRemark.setVisibility(View.VISIBLE);
				}
				
				//时间
				TextView textViewTime=(TextView)convertView.findViewById(R.id.textViewTime);
				textViewTime.setText(CommonBase.getFriendlyDateString(mSeekCarItem.getOperTime()));
				ImageView imageViewMore=(ImageView)convertView.findViewById(R.id.imageViewMore);
				imageViewMore.setVisibility(View.INVISIBLE);
				TextView textViewDailiNum=(TextView)convertView.findViewById(R.id.textViewDailiNum);
				textViewDailiNum.setVisibility(View.INVISIBLE);
			}else{
				TextView textViewTitle=(TextView)convertView.findViewById(R.id.textViewTitle);
				
				// A title of 0 means the row has no string resource. Passing 0 to setText(int)
				// would make the lookup fail with a resource-not-found error, so an empty string
				// is set instead.
				if(cellValue.cellTitle==0)
					textViewTitle.setText("");
				else
					textViewTitle.setText(cellValue.cellTitle);
				
				// Group rows show only their title. Memo rows use the title-detail layout and skip
				// hiding the state and image views that the title-value layout has.
				if(cellValue.cellType!=CellType.Group){
					if(cellList.get(position).cellType!=CellType.CarMemo){
						TextView textViewTip=(TextView)convertView.findViewById(R.id.textViewState);
						textViewTip.setVisibility(View.GONE);
						ImageView imageView =(ImageView)convertView.findViewById(R.id.imageView);
						imageView.setVisibility(View.GONE);
					}
					TextView textViewDetails=(TextView)convertView.findViewById(R.id.textViewDetails);
					
					if(cellValue.cellType==CellType.CarBrand){
						// The brand value is the leaf of the type chain built in createCellList;
						// only the leaf's name is shown.
						DBCarTypeOfCommon mCarType=(DBCarTypeOfCommon)cellValue.cellValue;
						textViewDetails.setText(mCarType.getCnName());
					}else if(cellValue.cellType==CellType.CarValidity){
						// The validity count arrives boxed and is parsed from its text. A value of
						// 1 shows the one-day label and 3 the three-day label; any other value,
						// such as 5 or 7, shows the seven-day label.
						int intCarValidity=Integer.valueOf(cellValue.cellValue.toString());
						if(intCarValidity==1)
							textViewDetails.setText(R.string.seekcar_carvalidity_onedaytitle);
						else if(intCarValidity==3)
							textViewDetails.setText(R.string.seekcar_carvalidity_threedaytitle);
						else
							textViewDetails.setText(R.string.seekcar_carvalidity_sevendaytitle);
					}else{
						// Zone, colour and memo values are shown as plain text; colour arrives
						// already joined, for example "Red/Black".
						if(cellValue.cellValue==null){
							textViewDetails.setText("");
						}else{
							textViewDetails.setText(cellValue.cellValue.toString());
						}
					}
					
					ImageView imageViewMore=(ImageView)convertView.findViewById(R.id.imageViewMore);
					imageViewMore.setVisibility(View.INVISIBLE);
				}
			}
			return convertView;
		}
	};
	
	/**
	 * Does nothing while no item is held. Rows come in fixed order: group, header, group, brand,
	 * colour if any, zone if any, validity, memo if any, then the publisher and quote section,
	 * which depends on who is viewing. The bottom buttons are set afterwards.
	 */
	private void createCellList(){
		if(mSeekCarItem!=null)
		{
			cellList=new ArrayList<CellValue>();
			
			//-----------------------------车辆信息 header
			CellValue cellGroup=new CellValue();
			cellGroup.cellType=CellType.Group;
			cellGroup.isVisible=true;
			cellList.add(cellGroup);
			CellValue cellHeader=new CellValue();
			cellHeader.cellType=CellType.CarHeader;
			cellHeader.isVisible=true;
			cellList.add(cellHeader);
			
			cellGroup=new CellValue();
			cellGroup.cellType=CellType.Group;
			cellGroup.isVisible=true;
			cellList.add(cellGroup);
			
			//品牌
			CellValue cellBrand=new CellValue();
			cellBrand.cellType=CellType.CarBrand;
			cellBrand.cellTitle=R.string.seekcar_cartype_title;
			cellBrand.isVisible=true;
			cellList.add(cellBrand);
			if(mSeekCarItem!=null){
				// Builds a four-level type chain. The leaf holds the model name and area type, and
				// each parent is attached through the getParentItem calls above it, so the three
				// parent steps must run in this order.
				DBCarTypeOfCommon mCarType=new DBCarTypeOfCommon();
				mCarType.setCnName(mSeekCarItem.getAutoType());
				mCarType.setAreaType(mSeekCarItem.getAreaType());
				
				DBCarTypeOfCommon mCarTypeParent=new DBCarTypeOfCommon();
				mCarTypeParent.setKey(mSeekCarItem.getAutoType3Key());
				mCarTypeParent.setCnName(mSeekCarItem.getAutoType3Show());
				mCarType.setParentItem(mCarTypeParent);
				
				DBCarTypeOfCommon mCarTypeParent2=new DBCarTypeOfCommon();
				mCarTypeParent2.setKey(mSeekCarItem.getAutoType2Key());
				mCarTypeParent2.setCnName(mSeekCarItem.getAutoType2Show());
				mCarType.getParentItem().setParentItem(mCarTypeParent2);
				
				DBCarTypeOfCommon mCarTypeParent3=new DBCarTypeOfCommon();
				mCarTypeParent3.setKey(mSeekCarItem.getAutoType1Key());
				mCarTypeParent3.setCnName(mSeekCarItem.getAutoType1Show());
				mCarType.getParentItem().getParentItem().setParentItem(mCarTypeParent3);
				
				cellBrand.cellValue=mCarType;
			}
			//颜色
			if(!TextUtils.isEmpty(mSeekCarItem.getColor1())
				||!TextUtils.isEmpty(mSeekCarItem.getColor2()))
			{
				CellValue cellColor=new CellValue();
				cellColor.cellType=CellType.CarColor;
				cellColor.cellTitle=R.string.seekcar_carcolor_title;
				cellColor.cellValue=mSeekCarItem.getColor1()+"/"+mSeekCarItem.getColor2();
				cellColor.isVisible=true;
				cellList.add(cellColor);
			}
			//区域
			if(!TextUtils.isEmpty(mSeekCarItem.getZoneShow())){
				CellValue cellZone=new CellValue();
				cellZone.cellType=CellType.CarZone;
				cellZone.cellTitle=R.string.seekcar_carzone_title;
				cellZone.cellValue=mSeekCarItem.getZoneShow();
				cellZone.isVisible=true;
				cellList.add(cellZone);
			}
			//有效期
			CellValue cellValidity=new CellValue();
			cellValidity.cellType=CellType.CarValidity;
			cellValidity.cellTitle=R.string.seekcar_carvalidity_title;
			cellValidity.cellValue=mSeekCarItem.getValidCount();
			cellValidity.isVisible=true;
			cellList.add(cellValidity);
			//备注
			if(!TextUtils.isEmpty(mSeekCarItem.getRemark())){
				CellValue cellMemo=new CellValue();
				cellMemo.cellType=CellType.CarMemo;
				cellMemo.cellTitle=R.string.seekcar_carmemo_title;
				cellMemo.cellValue=mSeekCarItem.getRemark();
				cellMemo.isVisible=true;
				cellList.add(cellMemo);
			}
			
			//-----------------------------发布人员信息
			//如果当前用户不是发布人
			if(!checkIsSelf()){
				//--------------------发布人员信息
				if(mSeekCarItem.getPublicPersonal()==1){
					cellGroup=new CellValue();
					cellGroup.cellType=CellType.Group;
					cellGroup.isVisible=true;
					cellList.add(cellGroup);
					CellValue cellCarPerson=new CellValue();
					cellCarPerson.cellType=CellType.CarPerson;
					cellCarPerson.isVisible=true;
					cellList.add(cellCarPerson);
				}else{
					cellGroup=new CellValue();
					cellGroup.cellType=CellType.Group;
					cellGroup.isVisible=true;
					cellGroup.cellTitle=R.string.seekcar_carvisibleselfinfo_tip;
					cellList.add(cellGroup);
				}
				
				//--------------------价格列表
				if(mSeekCarItem.getStatusOffer()==1){
					if(mSeekCarItem.getPricelist()!=null && mSeekCarItem.getPricelist().size()>0){
						cellGroup=new CellValue();
						cellGroup.cellType=CellType.Group;
						cellGroup.isVisible=true;
						cellList.add(cellGroup);
						for(int i=0;i<mSeekCarItem.getPricelist().size();i++){
							CellValue cellDemandPrice=new CellValue();
							cellDemandPrice.cellType=CellType.CarDemandPrice;
							cellDemandPrice.cellValue=mSeekCarItem.getPricelist().get(i);
							cellDemandPrice.isVisible=true;
							cellList.add(cellDemandPrice);
						}
					}
				}
			}else{
				// The publisher sees every quote whenever the list is non-empty, with no
				// offer-status check.
				if(mSeekCarItem.getPricelist()!=null && mSeekCarItem.getPricelist().size()>0){
					cellGroup=new CellValue();
					cellGroup.cellType=CellType.Group;
					cellGroup.isVisible=true;
					cellList.add(cellGroup);
					for(int i=0;i<mSeekCarItem.getPricelist().size();i++){
						CellValue cellDemandPrice=new CellValue();
						cellDemandPrice.cellType=CellType.CarDemandPrice;
						cellDemandPrice.cellValue=mSeekCarItem.getPricelist().get(i);
						cellDemandPrice.isVisible=true;
						cellList.add(cellDemandPrice);
					}
				}
			}
			
			// The adapter reads the cellList field on every call, so notifying after the swap is
			// enough for the new rows to be drawn.
			listAdpter.notifyDataSetChanged();
			
			// Only the first button is shown to another user. Its label switches to withdraw when
			// statusOffer is 1, and the click handler reads statusOffer again at click time from
			// the current item.
			if(!checkIsSelf()){
				buttonImage1.getTextView().setText(R.string.seekcar_button_postprice_title);
				buttonImage1.getImageView().setImageResource(R.drawable.bottom_yanchebaogao);
				buttonImage1.setVisibility(View.VISIBLE);
				if(mSeekCarItem.getStatusOffer()==1){//已报价
					buttonImage1.getTextView().setText(R.string.seekcar_button_cancelpostprice_title);
				}
				
				buttonImage2.setVisibility(View.GONE);
				buttonImage3.setVisibility(View.GONE);
				buttonImage4.setVisibility(View.GONE);
				
				//提交报价
				buttonImage1.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						if(mSeekCarItem.getStatusOffer()==0){
							Intent intent=new Intent(SeekCarDetailActivity.this,SeekCarPriceTypeEditActivity.class);
							intent.putExtra("Key_SeekCarEO",  mSeekCarItem);
							// Request code 1001 is the one onActivityResult checks before it
							// submits the quote.
							startActivityForResult(intent, 1001);
						}else{
							//取消报价
							cancelDemanPrice();
						}
					}

				});
			}else{
				//发布人本人：编辑、删除
				setRightButtonVisible(View.INVISIBLE);
				buttonImage1.getTextView().setText(R.string.seekcar_button_edit_title);
				buttonImage1.getImageView().setImageResource(R.drawable.carinfo_edit);
				buttonImage1.setVisibility(View.VISIBLE);
				
				buttonImage2.getTextView().setText(R.string.seekcar_button_top_title);
				buttonImage2.getImageView().setImageResource(R.drawable.carinfo_top);
				buttonImage2.setVisibility(View.GONE);
				
				buttonImage3.getTextView().setText(R.string.seekcar_button_share_title);
				buttonImage3.getImageView().setImageResource(R.drawable.carinfo_share);
				buttonImage3.setVisibility(View.GONE);
				
				buttonImage4.getTextView().setText(R.string.seekcar_button_delete_title);
				buttonImage4.getImageView().setImageResource(R.drawable.carinfo_delete);
				buttonImage4.setVisibility(View.VISIBLE);
				
				buttonImage1.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						Intent intent=new Intent(SeekCarDetailActivity.this,ReleaseSeekCarActivity.class);
						// The edit screen gets the whole item under "seekCarItemKey"; the reload
						// on resume picks up any changes when the user returns.
						intent.putExtra("seekCarItemKey", mSeekCarItem);
						startActivity(intent);
					}
				});
				buttonImage4.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						CustomDialog.Builder builder = new CustomDialog.Builder(SeekCarDetailActivity.this);
						builder.setTitle(R.string.dialog_title_tip);
						builder.setMessage(R.string.dialog_message_deletetip);
						// The confirming action sits in the negative slot labelled OK; the
						// positive slot, labelled cancel, has no listener.
						builder.setPositiveButton(R.string.dialog_button_cancel,  null);
						builder.setNegativeButton(R.string.dialog_button_ok,  new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface arg0, int arg1) 
							{
								// The progress indicator is hidden in the callback whatever the
								// outcome.
								ProgressShow(R.string.baseform_progress_waittip);
								detailsCmd=new HttpJsonDomain(SeekCarDetailActivity.this, new HttpJsonDomainListener() {
									@Override
									public void onProgress(long bytesWritten, long totalSize) {}
									@Override
									public void onFinish(boolean success,HttpJsonDomain domain) {
										Runnable runnable = new Runnable(){
											@Override
											public void run() {
												ProgressHide();
												// On success a second dialog appears, and only its
												// button closes the activity, so the user sees the
												// confirmation before the page closes.
												if(checkHttpResponseStatus(detailsCmd)){
													CustomDialog.Builder builder = new CustomDialog.Builder(SeekCarDetailActivity.this);
													builder.setTitle(R.string.dialog_title_tip);
													builder.setMessage(R.string.dialog_message_deletesuccess);
													builder.setNegativeButton(R.string.dialog_button_okknow, new DialogInterface.OnClickListener() {
														@Override
														public void onClick(DialogInterface arg0, int arg1) {
															finish();
														}
													});
													builder.create().show();
												}
											}
										};
										SeekCarDetailActivity.this.runOnUiThread(runnable);
									}
								});
								RequestParams rp=URLManager.getDefaultParams();
								rp.setUseJsonStreamer(true);
								// Delete sends only the demand key, without the viewer's key.
								rp.put("key", mSeekCarItem.getKey());
								detailsCmd.postData(URLManager.getURL(URLManager.URL_DeleteAutoDemand), rp);
							}
						});
						builder.create().show();
					}
				});
			}
		}
	}
	
	/**
	 * Withdraws the viewer's quote after confirmation by sending the viewer and demand keys to the
	 * delete-price endpoint. On success it reloads the demand, so statusOffer, the button label
	 * and the quote rows all update from the server.
	 */
	private void cancelDemanPrice(){
		CustomDialog.Builder builder = new CustomDialog.Builder(SeekCarDetailActivity.this);
		builder.setTitle(R.string.dialog_title_tip);
		builder.setMessage(R.string.seekcar_button_cancelpostprice_tip);
		builder.setPositiveButton(R.string.dialog_button_cancel, null);
		builder.setNegativeButton(R.string.dialog_button_ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) 
			{
				ProgressShow(R.string.baseform_progress_waittip);
				detailsCmd=new HttpJsonDomain(SeekCarDetailActivity.this, new HttpJsonDomainListener() {
					@Override
					public void onProgress(long bytesWritten, long totalSize) {}
					@Override
					public void onFinish(boolean success,HttpJsonDomain domain) {
						Runnable runnable = new Runnable(){
							@Override
							public void run() {
								ProgressHide();
								if(checkHttpResponseStatus(detailsCmd)){
									pullFrame.post(new Runnable() {
										@Override
										public void run() {
											pullFrame.autoRefresh();
										}
									});
								}
							}
						};
						SeekCarDetailActivity.this.runOnUiThread(runnable);
					}
				});
				RequestParams rp=URLManager.getDefaultParams();
				rp.setUseJsonStreamer(true);
				rp.put("userKey", SelfPersonInfo.PersonUserEO().getKey());
				rp.put("demandKey", mSeekCarItem.getKey());
				detailsCmd.postData(URLManager.getURL(URLManager.URL_DeletePrice), rp);
			}
		});
		builder.create().show();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Runs only for a quote editor result confirmed with OK; the reply Intent is then expected
		// to carry the price type bean, phone and remark extras.
		if(requestCode==1001 && resultCode== RESULT_OK){
			ProgressShow(R.string.baseform_progress_waittip);
			detailsCmd=new HttpJsonDomain(SeekCarDetailActivity.this, new HttpJsonDomainListener() {
				@Override
				public void onProgress(long bytesWritten, long totalSize) {}
				@Override
				public void onFinish(boolean success, HttpJsonDomain domain) {
					Runnable runnable = new Runnable(){
						@Override
						public void run() {
							ProgressHide();
							if(checkHttpResponseStatus(detailsCmd)){
								pullFrame.post(new Runnable() {
									@Override
									public void run() {
										pullFrame.autoRefresh();
									}
								});
							}
						}
					};
					SeekCarDetailActivity.this.runOnUiThread(runnable);
				}
			});
			// The editor returns the chosen price type and amount as a serializable bean; phone
			// and remark come back as separate string extras.
			BeanPriceTypeItem mPriceTypeResult=(BeanPriceTypeItem)data.getSerializableExtra("Key_ResultPriceType");
			RequestParams rp=URLManager.getDefaultParams();
			rp.setUseJsonStreamer(true);
			rp.put("userKey", SelfPersonInfo.PersonUserEO().getKey());
			rp.put("demandKey", mSeekCarItem.getKey());
			rp.put("priceType", mPriceTypeResult.getPriceType());
			rp.put("priceRel", Double.valueOf(mPriceTypeResult.getPriceRel()));
			// The demand's reference price is sent along with the quote, boxed as a Double like
			// the quoted amount.
			rp.put("priceReference", Double.valueOf(mSeekCarItem.getPriceReference()));
			rp.put("phone", data.getStringExtra("Key_ResultPhoneNum"));
			rp.put("remark", data.getStringExtra("Key_ResultPriceRemark"));
			// On success the posted-data reload runs, so the new quote and the withdraw label
			// appear.
			detailsCmd.postData(URLManager.getURL(URLManager.URL_InsertPrice), rp);
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves the latest loaded item, so a recreated activity can show the server copy rather
		// than the older intent copy.
		outState.putSerializable("SeekCarItemData", mSeekCarItem);
	}
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// This runs after onCreate, so the restored item replaces the intent copy and the rows are
		// rebuilt from it.
		mSeekCarItem=(BeanSeekCarItem)savedInstanceState.getSerializable("SeekCarItemData");
		if(mSeekCarItem!=null)
			createCellList();
	}
	
	public static String encodeBase64File(String path) throws Exception {
		String pathName=path.replaceFirst("file://", "");
		File file = new File(pathName);
		FileInputStream inputFile = new FileInputStream(file);
		byte[] buffer = new byte[(int)file.length()];
		inputFile.read(buffer);
		inputFile.close();
		return Base64.encodeToString(buffer, Base64.DEFAULT);
	}
	
	/**
	 * One list row. The adapter uses cellType to choose a layout, cellTitle as a string resource
	 * id (0 for none) and cellValue as row data, whose class depends on the type.
	 */
	private class CellValue implements Serializable{
		private static final long serialVersionUID = 1L;
		public   int cellTitle;
		public   int editTitle;
		public String editHint;
		public Object cellValue;
		public CellType cellType;
		public boolean isVisible=true;
		public String postKey;
		public int inputType=InputType.TYPE_CLASS_TEXT;
	}
	/**
	 * Row kinds. The adapter maps them onto five layouts, and kinds without their own branch use
	 * the title-value layout.
	 */
	private enum CellType{
		CarHeader,             //汽车标题
		CarBrand,
		CarColor,
		CarInteriorColor,
		CarZone,
		CarValidity,
		CarMemo,
		CarPerson,
		CarDemandPrice,
		CarPersonHiddenFlag,
		Group;
	}
}
