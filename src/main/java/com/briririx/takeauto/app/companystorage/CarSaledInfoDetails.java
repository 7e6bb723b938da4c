/*
 * Shows one car listing fetched from the server as a scrolling list of typed rows, and lets the
 * user favorite it or ask for it to be inspected. onResume posts a fetch through the details
 * domain, and its callback hops to the UI thread to run refreshHttpData. That method parses the
 * response into mcarItem, stores the company users in the local database and rebuilds cellList.
 * The anonymous adapter reads cellList for row order and mcarItem for the header, company and user
 * rows. Favorite and inspection requests share the detailsCmd domain, and each starts only when no
 * earlier command is still loading.
 */
package com.briririx.takeauto.app.companystorage;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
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
import cn.fendatra.midlibrary.widget.listview.PinnedSectionListView;

import com.briririx.takeauto.R;
import com.briririx.takeauto.app.main.BaseFormActivity;
import com.briririx.takeauto.app.me.CompanyMainActivity;
import com.briririx.takeauto.app.me.ShowPersonInfoActivity;
import com.briririx.takeauto.app.others.WebViewActivity;
import com.briririx.takeauto.bean.BeanCarInfoDetails;
import com.briririx.takeauto.bean.BeanImageItem;
import com.briririx.takeauto.bean.BeanUserEO;
import com.briririx.takeauto.database.DBManager;
import com.briririx.takeauto.dialog.widget.InputDialog;
import com.briririx.takeauto.tools.DialogTools;
import com.briririx.takeauto.tools.ImageTools;
import com.briririx.takeauto.tools.ImageViewPagerActivity;
import com.briririx.takeauto.tools.SelfPersonInfo;
import com.briririx.takeauto.tools.URLManager;
import com.briririx.takeauto.tools.Util;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 描述：车辆详情
 */
public class CarSaledInfoDetails extends BaseFormActivity {
    /**
     * Intent extra keys read in onCreate; Key_IsDaiLi switches the screen into agent mode, which
     * changes the fetch endpoint, the company row and the inspection URL.
     */
    public static final String Key_OperType = "Key_OperType";
    public static final String key_CompanyKey = "Key_CompanyKey";
    public static final String Key_IsMine = "Key_IsMine";
    public static final String Key_IsDaiLi = "Key_IsDaiLi";
    public static final String Key_JsonKey = "jsonKey";
    /**
     * operType value that makes createCellList append a section with the publisher's user row
     * instead of the agent company row.
     */
    public static final int OperType_SearchCar = 2; //查车情况

    /**
     * Set to the activity itself in onCreate; the user-row tap builds its intent from it.
     */
    private Context mContext;
    private LayoutInflater mInflater;

    /**
     * Listing key from the Key_JsonKey extra, sent as the "key" parameter of every fetch.
     */
    private String autoKey;
    /**
     * Read from Key_OperType with 0 as default; only OperType_SearchCar is treated specially in
     * createCellList.
     */
    private Integer operType=0;// 操作类型

    /**
     * Null until the first successful response or a restored instance state; createCellList does
     * nothing while it is null, and the adapter dereferences it for the header, company and user
     * rows.
     */
    private BeanCarInfoDetails mcarItem;
    /**
     * Row model for the list: adapter position and click position both index straight into this
     * list, so it is replaced wholesale and the adapter notified rather than edited in place.
     */
    private List<CellValue> cellList=new ArrayList<CellValue>();
    /**
     * Domain for the detail fetch; created once in onCreate and reused by every searchHttpData
     * call.
     */
    private HttpJsonDomain details;
    /**
     * Domain for the favorite and inspection commands; a new instance replaces it on each
     * confirmed command, and its IsLoading state stops a second command while one is in flight.
     */
    private HttpJsonDomain detailsCmd;

    private PinnedSectionListView listView;

    /**
     * When true, details come from the agent endpoint, the company row shows the supplying
     * company, and the favorite button stays hidden.
     */
    private boolean isDaiLi=false;  //是否代理
    private boolean isMine=false; //是否是我的
    private boolean isFromChat=false;
    /**
     * Company key passed by the caller; compared with the signed-in user's company to decide
     * whether this car belongs to the user's own company.
     */
    private String companyKey;

    @Override
    protected  void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_carinfodetailactivity);
        Util.MyLog("Activity_Name", "-----------------CarInfoDetailActivity----------------", true);
        mContext =this;
        mInflater = LayoutInflater.from(this);
        isDaiLi = getIntent().getBooleanExtra(Key_IsDaiLi, false);
        isMine = getIntent().getBooleanExtra(Key_IsMine, false);
        operType = getIntent().getIntExtra(Key_OperType,0);
        // These reads go through getExtras(), which is null when the intent has no extras, so
        // callers must always put at least one extra.
        autoKey= getIntent().getExtras().getString(Key_JsonKey);
        isFromChat=getIntent().getExtras().getBoolean("isFromChat");
        companyKey=getIntent().getExtras().getString(key_CompanyKey);

        setFormTitle(R.string.carmanager_carinfo_formtitle);
        setLeftButtonVisible(View.VISIBLE);
        setLeftButtonOnDefaultClickListen();
        setRightButtonVisible(View.INVISIBLE);
        // The listener ignores isSuccess and the domain argument; refreshHttpData checks the
        // response status itself. It is posted to the UI thread because it rebuilds rows and
        // touches views.
        details=new HttpJsonDomain(this,new HttpJsonDomainListener() {
            @Override
            public void onProgress(long bytesWritten, long totalSize) {

            }

            @Override
            public void onFinish(boolean isSuccess, final HttpJsonDomain domain) {
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        refreshHttpData();
                    }
                };
                runOnUiThread(runnable);
            }
        });
        // Pull-to-refresh is disabled for the user, but postAutoRefresh still drives pullFrame
        // programmatically after a command succeeds.
        setIsPullEnabled(false);

        setInitPullHeaderView();

        cellList =new ArrayList<CellValue>();
        // 初始化listview
        listView =(PinnedSectionListView)findViewById(R.id.listView);
        listView.setCacheColorHint(0);
        listView.setDivider(new ColorDrawable(getResources().getColor(R.color.listviewdividercolor)));
        listView.setDividerHeight(1);
        listView.setSelector(R.drawable.selector_listview_style);
        listView.setOnItemClickListener(listItemClick);
        // The adapter is attached before any data exists; this first createCellList call is a
        // no-op because mcarItem is still null, unless nothing else set it earlier.
        listView.setAdapter(this.listAdpter);
        createCellList();
    }

    /**
     * True only for a non-empty caller-supplied company key that equals the signed-in user's
     * company key ignoring case, e.g. "ab12" against "AB12" is true, while an empty key is always
     * false.
     */
    private boolean checkIsSelfCompany(){
        return !TextUtils.isEmpty(companyKey)&&companyKey.equalsIgnoreCase(SelfPersonInfo.PersonUserEO().getCompanyKey());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refetches every time the activity comes to the foreground, so the first load and any
        // return from another screen both reload the listing.
        searchHttpData(true);
    }

    @Override
    protected void searchHttpData(boolean isFirstCall) {
        // Every fetch sends the signed-in user's key plus autoKey as a JSON body built on the
        // default parameters.
        RequestParams params = URLManager.getDefaultParams();
        params.setUseJsonStreamer(true);
        params.put("userKey", SelfPersonInfo.PersonUserEO().getKey());
        params.put("key", autoKey);
        // Agent mode reads the listing from the agent endpoint; every other mode reads it from the
        // single-car endpoint.
        if(!isDaiLi) {
            details.postData(URLManager.getURL(URLManager.URL_SingeSaledCarInfo), params);
        }else{
            details.postData(URLManager.getURL(URLManager.URL_LoadAgent2),params);
        }
    }

    @Override
    protected void refreshHttpData() {
        super.refreshHttpData();
        // Rows are rebuilt only for a response that passes the status check; on failure the
        // previous mcarItem and rows stay on screen.
        if(checkHttpResponseStatus(details)) {
            mcarItem =details.getBeanObject(BeanCarInfoDetails.class);
            // Saves each company user into the local database. Any exception in the loop, such as
            // a missing company or user list, is caught and ignored, so the rows are still built.
            try {
                for (int i = 0; i < mcarItem.getCompanyeo().getBuserList().size(); i++) {
                    DBManager.saveUserData((BeanUserEO) mcarItem.getCompanyeo().getBuserList().get(i));
                }
            }catch (Exception e){

            }
            createCellList();
        }
    }

    /**
     * Rebuilds cellList from scratch in a fixed order: header, group divider, then optional rows,
     * each skipped when its field is empty. It then adds a closing section chosen by operType and
     * agent mode, notifies the adapter and configures the favorite button.
     */
    private void createCellList(){
        if(mcarItem!=null){
            cellList=new ArrayList<CellValue>();

            cellList.add(new CellValue(CellType.CarHeader)); //头
            cellList.add(new CellValue(CellType.Group));

            if(!TextUtils.isEmpty(mcarItem.getZoneShow())) cellList.add(new CellValue(CellType.CarZone, R.string.releasenewcar_carzone_title, mcarItem.getZoneShow())); //车源所在地

            if(mcarItem.getStatusCheck()==1)cellList.add(new CellValue(CellType.CarCheck, R.string.releasenewcar_carcheck_title)); //验车

            // The row is added when either color is set, and its value is the two colors joined by
            // a slash, e.g. "Black" and "Red" give "Black/Red".
            if(!TextUtils.isEmpty(mcarItem.getColor1())||!TextUtils.isEmpty(mcarItem.getColor2())) {
                CellValue cellValue=new CellValue(CellType.CarColor, R.string.releasenewcar_carcolor_title);
                cellValue.cellValue=mcarItem.getColor1()+"/"+mcarItem.getColor2();
                cellList.add(cellValue); //车辆颜色
            }

            if(!TextUtils.isEmpty(mcarItem.getSupplyTypeShow())) {
                CellValue cellValue=new CellValue(CellType.CarType, R.string.releasenewcar_cartype_title);
                // The supply-type label is followed by a suffix chosen by type: 0 appends
                // releasenewcar_cartype_xianchetitle, and any other value appends
                // releasenewcar_cartype_qihuotitle.
                cellValue.cellValue=mcarItem.getSupplyTypeShow()+(mcarItem.getType()==0?getResources().getString(R.string.releasenewcar_cartype_xianchetitle):getResources().getString(R.string.releasenewcar_cartype_qihuotitle));
                cellList.add(cellValue); //车源类型
            }

            if(!TextUtils.isEmpty(mcarItem.getVin())) cellList.add(new CellValue(CellType.CarVIM, R.string.releasenewcar_carvim_title, mcarItem.getVin())); //车架VIM

            if(!TextUtils.isEmpty(mcarItem.getProce())) cellList.add(new CellValue(CellType.CarProcedures, R.string.releasenewcar_carprocedures_title, mcarItem.getProce())); //手续

            // The arrival row uses the same value in both branches; only its title resource
            // differs, chosen by whether the supply-type label equals either of the two literals.
            if("国产".equals(mcarItem.getSupplyTypeShow())||"中规".equals(mcarItem.getSupplyTypeShow())) {
                if(!TextUtils.isEmpty(mcarItem.getEtaRemark())) cellList.add(new CellValue(CellType.CarArrivalTime, R.string.releasenewcar_arriveshoptime_title, mcarItem.getEtaRemark())); //车到店时间

            }else{
                if(!TextUtils.isEmpty(mcarItem.getEtaRemark()))cellList.add(new CellValue(CellType.CarArrivalTime, R.string.releasenewcar_cararrivaltime_title,mcarItem.getEtaRemark())); //到港/本店时间

            }

            if(!TextUtils.isEmpty(mcarItem.getConf()))cellList.add(new CellValue(CellType.CarSetting, R.string.releasenewcar_carsetting_title,mcarItem.getConf())); //车辆配置

            // 备注
            if(!TextUtils.isEmpty(mcarItem.getRemark()))cellList.add(new CellValue(CellType.CarMemo, R.string.releasenewcar_carmemo_title,mcarItem.getRemark())); //备注

            // 上传照片
            if(mcarItem.getImgUrlList()!=null&&mcarItem.getImgUrlList().size()>0)cellList.add(new CellValue(CellType.CarPhoto, R.string.releasenewcar_carphoto_title,mcarItem.getImgUrlList())); //车辆照片

            if(mcarItem.getLocation()!=null)cellList.add(new CellValue(CellType.CarLocation, R.string.releasenewcar_carlocation_title,mcarItem.getLocation())); //车辆位置

            // 区分是否是从查车搜索进来的
            switch (operType){
                case OperType_SearchCar:  // 查车情况
                    // 显示发布人信息
                    cellList.add(new CellValue(CellType.Group));
                    cellList.add(new CellValue(CellType.CarUser));
                    break;
                default:
                    // 显示代理信息
                    if(isDaiLi) {
                        cellList.add(new CellValue(CellType.Group));
                        cellList.add(new CellValue(CellType.CarCompany));
                    }
                    break;
            }
            listAdpter.notifyDataSetChanged();

            // The favorite button appears only for a car outside the user's own company and
            // outside agent mode, and its label follows statusFavorite: 0 offers adding, any other
            // value offers removing.
            if(!checkIsSelfCompany()&&!isDaiLi) {
                setRightButtonVisible(View.VISIBLE);
                if (mcarItem.getStatusFavorite() == 0) {
                    setRightButtonText(R.string.carinfo_button_favorites_title);
                } else {
                    setRightButtonText(R.string.carinfo_button_deletefavorites_title);
                }
                setRightButtonOnClickListen(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showFavorites();
                    }
                });
            }else{
                setRightButtonVisible(View.INVISIBLE);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the last loaded bean across recreation so rows can be rebuilt before onResume's
        // fetch returns.
        outState.putSerializable("CarItemData", mcarItem);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // When a bean was saved, rows are rebuilt right away; onResume still posts a fresh fetch
        // afterwards.
        mcarItem = (BeanCarInfoDetails) savedInstanceState.getSerializable("CarItemData");
        if (mcarItem != null) {
            createCellList();
        }
    }

    /**
     * Row kinds; getItemViewType and getView group them into the list's view types and layouts.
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
     * One list row: cellTitle is a string resource id where 0 means no title, and cellValue holds
     * the displayed text, the photo list or the location object.
     */
    private class CellValue implements Serializable{
        private static final long serialVersionUID = 1L;
        public CellType cellType;
        public int cellTitle;
        public boolean isVisible;
        public int inputType;
        public Object cellValue;
        public CellValue() {
            isVisible=true;
            inputType=InputType.TYPE_CLASS_TEXT;
        }
        public CellValue(CellType _type){
            cellType=_type;
            isVisible=true;
            inputType=InputType.TYPE_CLASS_TEXT;
        }
        public CellValue(CellType _type,int _title){
            cellType=_type;
            cellTitle=_title;
            isVisible=true;
            inputType=InputType.TYPE_CLASS_TEXT;
        }
        public CellValue(CellType _type,int _id, Object _value){
            cellType=_type;
            cellTitle=_id;
            cellValue=_value;
            isVisible=true;
            inputType=InputType.TYPE_CLASS_TEXT;
        }
    }

    // listview
    private AdapterView.OnItemClickListener listItemClick=new AdapterView.OnItemClickListener(){
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Each row kind has its own tap action; kinds not matched below ignore taps.
            CellValue curCellValue=cellList.get(position);
            if(curCellValue.cellType== CellType.CarPhoto){
                // Only the image URLs are passed to the pager, in list order, so it can show every
                // photo, not just the four thumbnails.
                List<BeanImageItem> imageListSource = (List<BeanImageItem>)curCellValue.cellValue;
                ArrayList<String> imageList = new ArrayList<String>();
                //显示大图
                for(int i=0;i<imageListSource.size();i++){
                    imageList.add(imageListSource.get(i).getImgUrl());
                }

                Intent intent=new Intent(CarSaledInfoDetails.this,ImageViewPagerActivity.class);
                intent.putStringArrayListExtra("imageList", imageList);
                startActivity(intent);
            }else if (curCellValue.cellType==CellType.CarCompany){
                // Agent mode opens the supplying company's page, otherwise the car's own company;
                // either way the page opens only when that company key is present, and the car
                // owner's user key goes along.
                if(isDaiLi){
                    if(mcarItem.getSupplyCompanyeo()!=null){
                        Intent intent = new Intent(CarSaledInfoDetails.this,CompanyMainActivity.class);
                        intent.putExtra("companyKey",mcarItem.getSupplyCompanyeo().getKey());
                        intent.putExtra("userKey",mcarItem.getUserKey());
                        startActivity(intent);
                    }
                }else{
                    if(mcarItem.getCompanyKey()!=null){
                        Intent intent = new Intent(CarSaledInfoDetails.this,CompanyMainActivity.class);
                        intent.putExtra("companyKey",mcarItem.getCompanyKey());
                        intent.putExtra("userKey",mcarItem.getUserKey());
                        startActivity(intent);
                    }
                }
            } else if (curCellValue.cellType==CellType.CarUser){
                Intent intent = new Intent(mContext,ShowPersonInfoActivity.class);
                intent.putExtra("Key_UserKey",mcarItem.getUserKey());
                startActivity(intent);
            }else if (curCellValue.cellType==CellType.CarHeader){
                // The header opens the agent list for this car only when the car belongs to the
                // user's own company outside agent mode; the whole bean is passed as an extra.
                if(checkIsSelfCompany()&&!isDaiLi){
                    Intent intent = new Intent(CarSaledInfoDetails.this,AgentListActivity.class);
                    intent.putExtra("Key_CarInfo",mcarItem);
                    startActivity(intent);
                }
            }else if(curCellValue.cellType==CellType.CarCheck){
                showYanChe();
            }
        }
    };

    /**
     * Adapter over cellList. Rows are grouped into six view types, and each getView call fills the
     * row from the matching CellValue and, for the header, company and user rows, from mcarItem.
     */
    private PinnedSectionListView.PinnedSectionListAdapter listAdpter =new PinnedSectionListView.PinnedSectionListAdapter(){

        @Override
        public int getViewTypeCount() {
            // Must stay at least one more than the largest value getItemViewType returns, which is
            // 5.
            return 6;
        }

        @Override
        public int getItemViewType(int position) {
            // Type 0 is the default for the plain title-and-value rows: zone, color, type, VIN,
            // procedures, arrival, check and location.
            int curType= 0;
            switch (cellList.get(position).cellType){
                case Group:
                    curType=1;
                    break;
                case CarPhoto: //照片
                    curType=2;
                    break;
                case CarSetting:
                case CarMemo:
                    curType=3;
                    break;
                case CarHeader: //头
                    curType=4;
                    break;
                case CarCompany:
                case CarUser:
                    curType=5;
                    break;
            }
            return curType;
        }

        @Override
        public int getCount() {
            return CarSaledInfoDetails.this.cellList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CellValue cellValue =CarSaledInfoDetails.this.cellList.get(position);
            // A layout is inflated only when the list has no view to recycle; a recycled view is
            // refilled below without inflating again.
            if(convertView==null){
                switch (cellList.get(position).cellType){
                    case Group:
                        convertView=CarSaledInfoDetails.this.mInflater.inflate(R.layout.layout_cell_group,null);
                        break;
                    case CarPhoto: //照片
                        convertView=CarSaledInfoDetails.this.mInflater.inflate(R.layout.layout_cell_titleimages,null);
                        break;
                    case CarCompany:
                        convertView=CarSaledInfoDetails.this.mInflater.inflate(R.layout.layout_cell_companyinfo,null);
                        break;
                    case CarUser:
                        convertView=CarSaledInfoDetails.this.mInflater.inflate(R.layout.layout_cell_userinfo,null);
                        break;
                    case CarHeader: //头
                        convertView=CarSaledInfoDetails.this.mInflater.inflate(R.layout.layout_cell_carinfo_header,null);
                        break;
                    case CarSetting:
                    case CarMemo:
                        convertView=CarSaledInfoDetails.this.mInflater.inflate(R.layout.layout_cell_titledetail,null);
                        break;
                    default:
                        convertView=CarSaledInfoDetails.this.mInflater.inflate(R.layout.layout_cell_titlevalue,null);
                        break;
                }
            }

            // In agent mode, a missing supplier clears the row. Outside it, a missing company
            // falls back to the signed-in user's company image and address, and the title always
            // comes from getCompanyShow.
            if(CarSaledInfoDetails.this.cellList.get(position).cellType== CellType.CarCompany){
                ImageView imageViewMore=(ImageView)convertView.findViewById(R.id.imageViewMore);
                imageViewMore.setVisibility(View.VISIBLE);

                ImageView imageView=(ImageView)convertView.findViewById(R.id.imageView);
                TextView textViewTitle=(TextView)convertView.findViewById(R.id.textViewTitle);
                TextView textViewDetails=(TextView)convertView.findViewById(R.id.textViewDetails);
                if(isDaiLi) {
                    if(mcarItem.getSupplyCompanyeo()!=null){
                        ImageLoader.getInstance().displayImage(
                                ImageTools.getThumbnailUrl(mcarItem.getSupplyCompanyeo().getImgUrl()), imageView,
                                getDefaultImageOptions(R.drawable.pictures_no));
                        textViewDetails.setText(mcarItem.getSupplyCompanyeo().getAddress());
                        textViewTitle.setText(mcarItem.getSupplyCompanyeo().getCnName());
                    }else{
                        imageView.setImageResource(R.drawable.pictures_no);
                        textViewDetails.setText("");
                        textViewTitle.setText("");
                    }
                }else{
                    if(mcarItem.getCompanyeo()!=null){
                        ImageLoader.getInstance().displayImage(
                                ImageTools.getThumbnailUrl(mcarItem.getCompanyeo().getImgUrl()), imageView,
                                getDefaultImageOptions(R.drawable.pictures_no));
                        textViewDetails.setText(mcarItem.getCompanyeo().getAddress());
                    }else{
                        ImageLoader.getInstance().displayImage(
                                ImageTools.getThumbnailUrl(SelfPersonInfo.PersonUserEO().getCompanyeo().getImgUrl()), imageView,
                                getDefaultImageOptions(R.drawable.pictures_no));
                        textViewDetails.setText(SelfPersonInfo.PersonUserEO().getCompanyeo().getAddress());
                    }
                    textViewTitle.setText(mcarItem.getCompanyShow());
                }

            }else if(CarSaledInfoDetails.this.cellList.get(position).cellType== CellType.CarUser){
                ImageView imageViewMore=(ImageView)convertView.findViewById(R.id.imageViewMore);
                imageViewMore.setVisibility(View.VISIBLE);

                ImageView imageView=(ImageView)convertView.findViewById(R.id.imageView);
                TextView textViewTitle=(TextView)convertView.findViewById(R.id.textViewTitle);
                TextView textViewDetails=(TextView)convertView.findViewById(R.id.textViewDetails);
                // The user row is filled only when the publisher bean is present; otherwise its
                // views keep whatever they showed before.
                if(mcarItem.getBusereo()!=null) {
                    ImageLoader.getInstance().displayImage(ImageTools.getThumbnailUrl(mcarItem.getBusereo().getImgUrl()), imageView,
                            getDefaultImageOptions(R.drawable.defaultpersonlogo));
                    textViewTitle.setText(mcarItem.getBusereo().getCnName());
                    textViewDetails.setText(mcarItem.getCompanyShow());
                }
            }else if(CarSaledInfoDetails.this.cellList.get(position).cellType== CellType.CarHeader){
                TextView textViewTitle=(TextView)convertView.findViewById(R.id.textViewTitle);
                textViewTitle.setText(mcarItem.getAutoType());

                TextView textViewPrice=(TextView)convertView.findViewById(R.id.textViewPrice);
                TextView textViewPriceRemark=(TextView)convertView.findViewById(R.id.textViewPriceRemark);
                // Price text is the raw price followed by the unit string, and the time is the
                // operation time turned into a friendly relative date.
                textViewPrice.setText(mcarItem.getPrice()+getResources().getString(R.string.price_unit_text));
                textViewPriceRemark.setText(mcarItem.getPriceRemark());

                TextView textViewTime=(TextView)convertView.findViewById(R.id.textViewTime);
                textViewTime.setText(CommonBase.getFriendlyDateString(mcarItem.getOperTime()));

                ImageView imageViewMore=(ImageView)convertView.findViewById(R.id.imageViewMore);
                imageViewMore.setVisibility(View.INVISIBLE);

                TextView textViewDailiNum=(TextView)convertView.findViewById(R.id.textViewDailiNum);
                // The agent count shows only for the user's own company's car outside agent mode.
                // The label resource is followed by the count, with characters 0–2 in one color
                // and index 4 to the end in another. For example, a four-character label plus "12"
                // colors the first three label characters and both digits, leaving the fourth
                // label character uncolored.
                if(!isDaiLi&&mcarItem.getCompanyKey()!=null&&mcarItem.getCompanyKey().equalsIgnoreCase(SelfPersonInfo.PersonUserEO().getCompanyKey())) {
                    StringBuilder sb=new StringBuilder(getResources().getString(R.string.carmanager_dailinum_title));
                    sb.append(String.valueOf(mcarItem.getAgentCount()));


                    SpannableStringBuilder builder = new SpannableStringBuilder(sb.toString());

                    ForegroundColorSpan redSpan = new ForegroundColorSpan(getResources().getColor(R.color.celldetailtextcolor));
                    builder.setSpan(redSpan, 0, 3, Spannable.SPAN_INCLUSIVE_INCLUSIVE);

                    ForegroundColorSpan blueSpan = new ForegroundColorSpan(getResources().getColor(R.color.navbartextcolor));
                    builder.setSpan(blueSpan, 4, sb.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

                    textViewDailiNum.setText(builder);
                }else{
                    textViewDailiNum.setText("");
                }

            }else if (cellValue.cellType== CellType.CarPhoto){
                ImageView imageViewMore=(ImageView)convertView.findViewById(R.id.imageViewMore);
                imageViewMore.setVisibility(View.VISIBLE);

                TextView textViewTitle=(TextView)convertView.findViewById(R.id.textViewTitle);
                if(cellValue.cellTitle==0) {
                    textViewTitle.setText("");
                }else {
                    textViewTitle.setText(cellValue.cellTitle);
                }
                ImageView imageView1=(ImageView)convertView.findViewById(R.id.imageView1);
                ImageView imageView2=(ImageView)convertView.findViewById(R.id.imageView2);
                ImageView imageView3=(ImageView)convertView.findViewById(R.id.imageView3);
                ImageView imageView4=(ImageView)convertView.findViewById(R.id.imageView4);

                // All four thumbnails are hidden first because a recycled row may have shown more
                // images than this one has.
                imageView1.setVisibility(View.GONE);
                imageView2.setVisibility(View.GONE);
                imageView3.setVisibility(View.GONE);
                imageView4.setVisibility(View.GONE);
                if(cellValue.cellValue!=null) {
                    List<BeanImageItem> imageList = (List<BeanImageItem>) cellValue.cellValue;

                    // Shows the first min(n, 4) images: with 2 images, thumbnails 1 and 2 are
                    // visible and 3 and 4 stay gone; a fifth or later image appears only in the
                    // pager opened by a tap.
                    if (imageList.size() >= 1) {
                        imageView1.setVisibility(View.VISIBLE);
                        ImageLoader.getInstance().displayImage(
                                ImageTools.getThumbnailUrl(imageList.get(0).getImgUrl()), imageView1,
                                getDefaultImageOptions(R.drawable.pictures_no));
                    }
                    if (imageList.size() >= 2) {
                        imageView2.setVisibility(View.VISIBLE);
                        ImageLoader.getInstance().displayImage(
                                ImageTools.getThumbnailUrl(imageList.get(1).getImgUrl()), imageView2,
                                getDefaultImageOptions(R.drawable.pictures_no));
                    }
                    if (imageList.size() >= 3) {
                        imageView3.setVisibility(View.VISIBLE);
                        ImageLoader.getInstance().displayImage(
                                ImageTools.getThumbnailUrl(imageList.get(2).getImgUrl()), imageView3,
                                getDefaultImageOptions(R.drawable.pictures_no));
                    }
                    if (imageList.size() >= 4) {
                        imageView4.setVisibility(View.VISIBLE);
                        ImageLoader.getInstance().displayImage(
                                ImageTools.getThumbnailUrl(imageList.get(3).getImgUrl()), imageView4,
                                getDefaultImageOptions(R.drawable.pictures_no));
                    }
                }
            }else if(CarSaledInfoDetails.this.cellList.get(position).cellType== CellType.CarCheck){
                // The inspection row is only a red title with an empty detail; tapping it opens
                // the inspection flow.
                TextView textViewTitle=(TextView)convertView.findViewById(R.id.textViewTitle);
                textViewTitle.setText(cellValue.cellTitle);
                textViewTitle.setTextColor(getResources().getColor(R.color.red));
                TextView textViewDetails=(TextView)convertView.findViewById(R.id.textViewDetails);
                textViewDetails.setText("");
            }else{
                TextView textViewTitle=(TextView)convertView.findViewById(R.id.textViewTitle);
                // Group rows are built without a title, so they reach the cellTitle 0 case and
                // show an empty title and nothing else.
                if(cellValue.cellTitle==0) {
                    textViewTitle.setText("");
                }else {
                    textViewTitle.setText(cellValue.cellTitle);
                }

                if(cellValue.cellType!= CellType.Group) {
                    // Memo and configuration rows use the detail layout and skip this step; every
                    // other value row hides its state text and icon.
                    if (cellList.get(position).cellType != CellType.CarMemo && cellList.get(position).cellType != CellType.CarSetting) {
                        TextView textViewTip = (TextView) convertView.findViewById(R.id.textViewState);
                        textViewTip.setVisibility(View.GONE);

                        ImageView imageView = (ImageView) convertView.findViewById(R.id.imageView);
                        imageView.setVisibility(View.GONE);
                    }

                    TextView textViewDetails = (TextView) convertView.findViewById(R.id.textViewDetails);
                    if (cellValue.cellValue == null) {
                        textViewDetails.setText("");
                    } else {
                        // Values are shown with toString(), so the location row displays whatever
                        // its object's toString() returns.
                        textViewDetails.setText(cellValue.cellValue.toString());
                    }
                    ImageView imageViewMore = (ImageView) convertView.findViewById(R.id.imageViewMore);
                    imageViewMore.setVisibility(View.INVISIBLE);
                }
            }

            return convertView;
        }
    };

    public static String encodeBase64File(String path) throws Exception {
        String pathFile=path.replaceFirst("file://","");
        File file = new File(pathFile);
        FileInputStream inputFile = new FileInputStream(file);
        byte[] buffer = new byte[(int)file.length()];
        inputFile.read(buffer);
        inputFile.close();
        return Base64.encodeToString(buffer,Base64.DEFAULT);
    }

    // 收藏
    public void showFavorites(){
        // Nothing happens while a previous favorite or inspection command is still loading.
        if(detailsCmd==null||!detailsCmd.IsLoading()) {
            int msg;
            // The confirmation text follows the current status: 0 asks to add a favorite, any
            // other value asks to remove it.
            if(mcarItem.getStatusFavorite()==0){
                msg=R.string.dialog_message_favoritestip;
            }else{
                msg=R.string.dialog_message_deletefavoritestip;
            }
            DialogTools.alertDialog(this, msg, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CarSaledInfoDetails.this.ProgressShow(R.string.baseform_progress_waittip);
                    // On success the local status flips, e.g. 0 becomes 1, and a success message
                    // shows. The progress indicator is hidden whether or not the request
                    // succeeded.
                    CarSaledInfoDetails.this.detailsCmd = new HttpJsonDomain(CarSaledInfoDetails.this, new HttpJsonDomainListener() {
                        @Override
                        public void onProgress(long bytesWritten, long totalSize) {

                        }

                        @Override
                        public void onFinish(boolean isSuccess, HttpJsonDomain domain) {
                            Runnable runnable = new Runnable() {
                                @Override
                                public void run() {
                                    CarSaledInfoDetails.this.ProgressHide();
                                    if (CarSaledInfoDetails.this.checkHttpResponseStatus(CarSaledInfoDetails.this.detailsCmd)) {
                                        int msg;
                                        if (CarSaledInfoDetails.this.mcarItem.getStatusFavorite() == 0) {
                                            CarSaledInfoDetails.this.mcarItem.setStatusFavorite(1);
                                            msg = R.string.dialog_message_favoritessuccess;
                                        } else {
                                            CarSaledInfoDetails.this.mcarItem.setStatusFavorite(0);
                                            msg = R.string.dialog_message_deletefavoritessuccess;
                                        }
                                        DialogTools.alertDialog(CarSaledInfoDetails.this, msg, null);
                                        // 更新列表
                                        postAutoRefresh();
                                    }
                                }
                            };
                            CarSaledInfoDetails.this.runOnUiThread(runnable);
                        }
                    });
                    RequestParams params = URLManager.getDefaultParams();
                    params.setUseJsonStreamer(true);
                    params.put("userKey", SelfPersonInfo.PersonUserEO().getKey());
                    params.put("supplyKey", CarSaledInfoDetails.this.mcarItem.getKey());
                    // The endpoint is chosen by the status when the user confirms: 0 inserts the
                    // favorite, and any other value deletes it by supply and user key.
                    if (CarSaledInfoDetails.this.mcarItem.getStatusFavorite() == 0) {
                        CarSaledInfoDetails.this.detailsCmd.postData(URLManager.getURL(URLManager.URL_InsertFavoriteSupply), params);
                    } else {
                        CarSaledInfoDetails.this.detailsCmd.postData(URLManager.getURL(URLManager.URL_DelectFavoriteSupplybysupplyuserkey), params);
                    }
                }
            },null);
        }
    }

    //验车
    public void showYanChe(){
        // Status 1 means an inspection result exists, and it opens the check page titled with the
        // car model. Its URL is formatted with the supply key in agent mode or the car key
        // otherwise.
        if(mcarItem.getStatusCheck()==1){
            Intent intent=new Intent(CarSaledInfoDetails.this,WebViewActivity.class);
            intent.putExtra("Key_FormTitle",mcarItem.getAutoType());
            String url;
            if(isDaiLi) {
                url = String.format(URLManager.URL_CheckView, mcarItem.getSupplyKey());
            }else{
                url = String.format(URLManager.URL_CheckView, mcarItem.getKey());
            }
            intent.putExtra("Key_LoadUrl",URLManager.getURL(url));
            startActivity(intent);
        }
        if(detailsCmd==null||!detailsCmd.IsLoading()) {
            // Status 0 prompts for a note and submits an inspection request; any other status only
            // opens the page above or does nothing.
            if(mcarItem.getStatusCheck()==0) {
                // The request carries the user key, the car key and the text typed in the dialog.
                DialogTools.textDialog(this, -1, R.string.carinfo_message_yanchetip, null, new InputDialog.OnFinishListener() {
                    @Override
                    public void onFinish(View v, String text) {
                        CarSaledInfoDetails.this.ProgressShow(R.string.baseform_progress_waittip);
                        CarSaledInfoDetails.this.detailsCmd = new HttpJsonDomain(CarSaledInfoDetails.this, new HttpJsonDomainListener() {
                            @Override
                            public void onProgress(long bytesWritten, long totalSize) {

                            }

                            @Override
                            public void onFinish(boolean isSuccess, HttpJsonDomain domain) {
                                Runnable runnable = new Runnable() {
                                    @Override
                                    public void run() {
                                        CarSaledInfoDetails.this.ProgressHide();
                                        if (CarSaledInfoDetails.this.checkHttpResponseStatus(CarSaledInfoDetails.this.detailsCmd)) {
                                            // On success only a message shows and the list
                                            // refreshes; the local statusCheck is not changed
                                            // here, so the refreshed data decides the row.
                                            DialogTools.alertDialog(CarSaledInfoDetails.this, R.string.carinfo_message_yanchesuccess, null);
                                            // 更新列表
                                            postAutoRefresh();
                                        }
                                    }
                                };
                                CarSaledInfoDetails.this.runOnUiThread(runnable);
                            }
                        });
                        RequestParams params = URLManager.getDefaultParams();
                        params.setUseJsonStreamer(true);
                        params.put("userKey", SelfPersonInfo.PersonUserEO().getKey());
                        params.put("supplyKey", CarSaledInfoDetails.this.mcarItem.getKey());
                        params.put("remark", text);
                        CarSaledInfoDetails.this.detailsCmd.postData(URLManager.getURL(URLManager.URL_ApplyAutoCheck), params);
                    }
                });
            }
        }
    }
    //刷新列表
    private void  postAutoRefresh(){
        // Posted so autoRefresh runs from pullFrame's message queue after the current callback
        // returns.
        pullFrame.post(new Runnable() {
            @Override
            public void run() {
                pullFrame.autoRefresh();
            }
        });
    }

}
