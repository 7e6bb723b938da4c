/*
 * Shows another user's profile, whose key comes in the launching Intent, as a pinned-section list
 * with call and message buttons underneath. Each resume starts a pull-to-refresh; searchHttpData
 * posts the current user's key and the profile key to the load-user URL through the shared
 * HttpJsonDomain `details`. When the response finishes, refreshHttpData runs on the UI thread and,
 * if the response status passes, createCellList rebuilds `cellList` from the parsed BeanUserEO and
 * rebinds the bottom buttons. The adapter and the click listener read both `cellList` and
 * `details`, so they depend on createCellList having run after a successful response.
 */
package com.briririx.takeauto.Me;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fendatra.midlibrary.CommonBase;
import cn.fendatra.midlibrary.http.HttpJsonDomain;
import cn.fendatra.midlibrary.http.HttpJsonDomainListener;
import cn.fendatra.midlibrary.widget.controls.JYHButtonImage;
import cn.fendatra.midlibrary.widget.listview.PinnedSectionListView;

import com.briririx.takeauto.Common.BaseFormActivity;
import com.briririx.takeauto.Common.Common;
import com.briririx.takeauto.Common.SelfPersonInfo;
import com.briririx.takeauto.Common.URLManager;
import com.briririx.takeauto.R;
import com.briririx.takeauto.XiaoXi.MyPrivateMessageChatActivity;
import com.briririx.takeauto.jsonbean.BeanUserEO;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 显示人员信息
 * Key_UserKey key
 */
public class ShowPersonInfoActivity extends BaseFormActivity {

    /**
     * Intent extra name for the profile's user key; it is sent to the server as the "key"
     * parameter.
     */
    public  static  final String Key_UserKey="Key_UserKey";
    private Context mContext;
    private LayoutInflater mInflater;
    private String userKey;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android only accepts a window feature request before content is set, so this call must
        // stay ahead of setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.layout_carinfodetailactivity);
        mContext=this;

        mInflater= LayoutInflater.from(this);

        userKey=getIntent().getStringExtra(Key_UserKey);
        // Defaults to true, so a caller that sets nothing gets a header row that opens the company
        // screen.
        isAllowClickHeader=getIntent().getBooleanExtra(Key_IsAllowClickHeader, true);

        setLeftButtonOnDefaultClickListen();
        setRightButtonVisible(View.INVISIBLE);
        setFormTitle(getResources().getString(R.string.personinfoform_title));

        // The listener ignores isSuccess; success is judged later by checkHttpResponseStatus
        // inside refreshHttpData.
        details=new HttpJsonDomain(this, new HttpJsonDomainListener() {
            @Override
            public void onProgress(long bytesWritten, long totalSize) {

            }

            @Override
            public void onFinish(boolean isSuccess, final HttpJsonDomain obj) {

                Runnable runnable=new Runnable() {
                    @Override
                    public void run() {
                        refreshHttpData();
                    }
                };
                // refreshHttpData rebuilds list rows and buttons, so it is posted to the UI thread
                // rather than run on whatever thread delivers onFinish.
                runOnUiThread(runnable);
            }
        });


        // Replacing the list is seen by the adapter, because the adapter reads the `cellList`
        // field on every call instead of keeping its own reference.
        cellList = new ArrayList<>();


        setInitPullHeaderView();
        listView = (PinnedSectionListView) findViewById(R.id.listView);
        listView.setCacheColorHint(0);
        listView.setBackgroundColor(getResources().getColor(R.color.white));
        listView.setCacheColorHint(0);
        listView.setDivider(new ColorDrawable(getResources().getColor(R.color.listviewdividercolor)));
        listView.setDividerHeight(1);
        listView.setSelector(R.drawable.selector_listview_style);
        // The adapter is attached while `cellList` is still empty, so the list shows no rows until
        // the first response is handled.
        listView.setAdapter(listAdapter);
        listView.setOnItemClickListener(listClick);
        setInitPullOfListView(listView);


        buttonImage1 = (JYHButtonImage) findViewById(R.id.buttonImage1);
        buttonImage2 = (JYHButtonImage) findViewById(R.id.buttonImage2);
        buttonImage3 = (JYHButtonImage) findViewById(R.id.buttonImage3);
        buttonImage4 = (JYHButtonImage) findViewById(R.id.buttonImage4);

        buttonImage1.setImageStyle(JYHButtonImage.ImageStyle.ImageTop);
        buttonImage2.setImageStyle(JYHButtonImage.ImageStyle.ImageTop);
        buttonImage3.setImageStyle(JYHButtonImage.ImageStyle.ImageTop);
        buttonImage4.setImageStyle(JYHButtonImage.ImageStyle.ImageTop);
        buttonImage1.getTextView().setTextColor(getResources().getColor(R.color.white));
        buttonImage2.getTextView().setTextColor(getResources().getColor(R.color.white));
        buttonImage3.getTextView().setTextColor(getResources().getColor(R.color.white));
        buttonImage4.getTextView().setTextColor(getResources().getColor(R.color.white));

    }


    @Override
    protected void onResume() {
        super.onResume();
        // Posting the refresh to pullFrame's queue lets it run after onResume returns, and it
        // repeats on every resume, so the profile reloads each time the screen comes back.
        pullFrame.post(new Runnable() {
            @Override
            public void run() {
                pullFrame.autoRefresh();
            }
        });
    }

    private HttpJsonDomain details;


    private boolean isAllowClickHeader=true;
    public static  final String Key_IsAllowClickHeader="Key_IsAllowClickHeader";

    private JYHButtonImage buttonImage1, buttonImage2, buttonImage3, buttonImage4;


    @Override
    protected void searchHttpData(boolean isAddMore) {
        // Skips a new request while one is still in flight, so overlapping refreshes never send
        // two posts through the same `details` object.
        if (details.IsLoading()) {
            return;
        }

        super.searchHttpData(isAddMore);
        RequestParams params = URLManager.getDefaultParams();
        params.setUseJsonStreamer(true);
        // "userKey" is the signed-in user and "key" is the profile being viewed; swapping them
        // would load the wrong person.
        params.put("userKey", SelfPersonInfo.PersonUserEO().getKey());
        params.put("key", userKey);
        details.postData(URLManager.getURL(URLManager.URL_LoadBuser), params);
    }


    @Override
    protected void refreshHttpData() {
        super.refreshHttpData();
        // When the status check fails, the old rows and buttons stay as they were, because
        // createCellList is not reached.
        if (!checkHttpResponseStatus(details)) {
            return;
        }
        createCellList();
    }


    private PinnedSectionListView listView;
    private List<CellValue> cellList = new ArrayList<CellValue>();
    /**
     * Rows come from `cellList`, and every row except Group headers also reads the latest parsed
     * BeanUserEO from `details`.
     */
    private PinnedSectionListView.PinnedSectionListAdapter listAdapter = new PinnedSectionListView.PinnedSectionListAdapter() {
        @Override
        public int getViewTypeCount() {
            // Must match the three layouts inflated in getView, or recycled views could be handed
            // to a row whose layout they lack.
            return 3;
        }

        @Override
        public int getItemViewType(int position) {
            // Group rows map to type 0 and HeaderLogo to type 1; every other CellType shares type
            // 2, the title/value layout.
            return cellList.get(position).cellType == CellType.Group ? 0 :
                    cellList.get(position).cellType == CellType.HeaderLogo ? 1 : 2;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public int getCount() {
            return cellList.size();
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // A view is inflated only when none is recycled; getItemViewType makes sure any
            // recycled view already has the layout for this row's type.
            if (view == null) {
                if (cellList.get(i).cellType == CellType.Group) {
                    view = mInflater.inflate(R.layout.layout_cell_group, null);
                } else if (cellList.get(i).cellType == CellType.HeaderLogo) {
                    view = mInflater.inflate(R.layout.layout_cell_my_companyheaderinfo, null);
                } else {
                    view = mInflater.inflate(R.layout.layout_cell_titlevalue, null);
                }
            }

            final CellValue cellValue = cellList.get(i);
            // Parsed again on every getView call instead of being stored, so each row binds to
            // whatever response `details` holds now.
            final BeanUserEO userEO=details.getBeanObject(BeanUserEO.class);

            if (cellValue.cellType == CellType.HeaderLogo) {
                ImageView imageView = (ImageView) view.findViewById(R.id.imageViewHeader);

                ImageLoader.getInstance().displayImage(Common.getImageUrlForSmall(userEO.getImgUrl()), imageView, getDefaultImageOptions(R.drawable.defaultpersonlogo));

                TextView textView = (TextView) view.findViewById(R.id.textViewTitle);
                // Shows the account when the Chinese name is empty or null, so the header title is
                // never left blank when an account exists.
                if(TextUtils.isEmpty(userEO.getCnName())){
                    textView.setText(userEO.getAccount());
                }else{
                    textView.setText(userEO.getCnName());
                }
                textView = (TextView) view.findViewById(R.id.textViewDetails);
                if(userEO.getStatusCompany()==0){
                    //未认证
                    textView.setText(R.string.homeme_companyinfo_nonetip);
                }else {
                    textView.setText(userEO.getCompanyShow());
                }

                TextView textViewState = (TextView) view.findViewById(R.id.textViewState);
                textViewState.setVisibility(View.VISIBLE);
                GradientDrawable gradientDrawable=new GradientDrawable();
                // A large corner radius on a short label draws the status badge as a pill.
                gradientDrawable.setCornerRadius(99);
                // Status codes 0, 1 and 2 have their own colour and text; any other value falls to
                // the authstate_9 pair.
                switch (userEO.getStatusCompany()){
                    case 0:
                        gradientDrawable.setColor(getResources().getColor(R.color.authstate_0));
                        textViewState.setText(R.string.selfpersoninfo_authstate_0);
                        break;

                    case 1:
                        gradientDrawable.setColor(getResources().getColor(R.color.authstate_1));
                        textViewState.setText(R.string.selfpersoninfo_authstate_1);
                        break;
                    case 2:
                        gradientDrawable.setColor(getResources().getColor(R.color.authstate_2));
                        textViewState.setText(R.string.selfpersoninfo_authstate_2);
                        break;
                    default:
                        gradientDrawable.setColor(getResources().getColor(R.color.authstate_9));
                        textViewState.setText(R.string.selfpersoninfo_authstate_9);
                        break;
                }
                textViewState.setBackgroundDrawable(gradientDrawable);

                ImageView imageViewAuth = (ImageView) view.findViewById(R.id.imageViewAuth);
                imageViewAuth.setVisibility(View.GONE);
            } else if (cellValue.cellType != CellType.Group) {
                // Title/value views are recycled between different cell types, so every field is
                // reset here before the type-specific branch fills it in.
                TextView textViewTitle = (TextView) view.findViewById(R.id.textViewTitle);
                textViewTitle.setText(cellValue.cellTitle);

                TextView textViewDetails = (TextView) view.findViewById(R.id.textViewDetails);
                textViewDetails.setText("");

                TextView textViewStatus = (TextView) view.findViewById(R.id.textViewState);
                textViewStatus.setText("");

                textViewStatus.setVisibility(View.GONE);
                ((ImageView) view.findViewById(R.id.imageView)).setVisibility(View.GONE);

                ImageView imageViewMore = (ImageView) view.findViewById(R.id.imageViewMore);
                imageViewMore.setVisibility(View.INVISIBLE);


                if (cellList.get(i).cellType == CellType.Sex) {

                    // The stored sex value is turned into text and parsed back to an int, e.g.
                    // Integer 1 becomes "1" and then 1, before it is mapped to a localized name.
                    textViewDetails.setText(SelfPersonInfo.getfPersonSexName(mContext, Integer.valueOf(cellValue.cellValue.toString())));

                } else if (cellList.get(i).cellType == CellType.CardNoAuth) {
                    textViewDetails.setText("");
                    textViewStatus.setVisibility(View.VISIBLE);

                    GradientDrawable gradientDrawable=new GradientDrawable();
                    gradientDrawable.setCornerRadius(99);
                    // The ID-card status picks the badge colour and text in the same way as the
                    // company status in the header.
                    switch (userEO.getStatusIdCard()){
                        case 0:
                            gradientDrawable.setColor(getResources().getColor(R.color.authstate_0));
                            textViewStatus.setText(R.string.selfpersoninfo_authstate_0);
                            imageViewMore.setVisibility(View.VISIBLE);
                            break;
                        case 1:
                            gradientDrawable.setColor(getResources().getColor(R.color.authstate_1));
                            textViewStatus.setText(R.string.selfpersoninfo_authstate_1);
                            imageViewMore.setVisibility(View.INVISIBLE);
                            break;
                        case 2:
                            gradientDrawable.setColor(getResources().getColor(R.color.authstate_2));
                            textViewStatus.setText(R.string.selfpersoninfo_authstate_2);
                            imageViewMore.setVisibility(View.INVISIBLE);
                            break;
                        default:
                            gradientDrawable.setColor(getResources().getColor(R.color.authstate_9));
                            textViewStatus.setText(R.string.selfpersoninfo_authstate_9);
                            imageViewMore.setVisibility(View.VISIBLE);
                            break;
                    }
                    imageViewMore.setVisibility(View.INVISIBLE);
                    textViewStatus.setBackgroundDrawable(gradientDrawable);
                } else {
                    // A null value shows as empty text, since calling toString on null would
                    // throw.
                    if (cellValue.cellValue == null) {
                        textViewDetails.setText("");
                    } else {
                        textViewDetails.setText(cellValue.cellValue.toString());
                    }
                    // Only phone rows show the arrow, because those are the only title/value rows
                    // the click listener acts on.
                    if (cellList.get(i).cellType == CellType.RegPhoneNum){
                        imageViewMore.setVisibility(View.VISIBLE);
                    }else{
                        imageViewMore.setVisibility(View.INVISIBLE);
                    }

                }

            } else {
                TextView textView = (TextView) view.findViewById(R.id.textViewTitle);
                // Title 0 stands for "no title". createCellList never sets a title on Group rows,
                // so their headers show empty text.
                if (cellValue.cellTitle != 0) {
                    textView.setText(cellValue.cellTitle);
                } else {
                    textView.setText("");
                }
            }
            return view;
        }
    };

    /**
     * Reacts only to header and phone rows; tapping any other row does nothing.
     */
    private AdapterView.OnItemClickListener listClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(final AdapterView<?> adapterView, View view, final int i, long l) {
            CellValue cellValue = cellList.get(i);
            if(cellValue.cellType==CellType.Group){
                return;
            }

            final BeanUserEO userEO=details.getBeanObject(BeanUserEO.class);
            if(cellValue.cellType==CellType.HeaderLogo){
                //点击公司信息跳转到公司信息界面
                 if(isAllowClickHeader){
                     Intent intent=new Intent(ShowPersonInfoActivity.this,CompanyViewActivity.class);
                     intent.putExtra("Key_CompanyView_CompanyEO",userEO.getCompanyeo());
                     startActivity(intent);
                 }
            }else if(cellValue.cellType==CellType.RegPhoneNum){
                //点击电话
                if(cellValue.cellValue!=null){
                    CommonBase.callPhone(ShowPersonInfoActivity.this,cellValue.cellValue.toString());
                }
            }
        }
    };

    private void createCellList() {
        // Cleared first so that repeated refreshes replace the rows instead of adding a second
        // copy.
        cellList.clear();

        final BeanUserEO userEO = details.getBeanObject(BeanUserEO.class);

        CellValue cellValue = new CellValue();
        cellValue.cellType = CellType.HeaderLogo;
        cellValue.cellTitle = R.string.selfpersoninfo_headerlogo_title;
        // The header row keeps the whole user object, but getView binds it from `details` and does
        // not read this value.
        cellValue.cellValue=userEO;
        cellList.add(cellValue);

        cellValue = new CellValue();
        cellValue.cellType = CellType.Group;
        cellList.add(cellValue);

        //姓名
        cellValue = new CellValue();
        cellValue.cellType = CellType.Name;
        cellValue.cellTitle = R.string.selfpersoninfo_name_title;
        cellValue.cellValue = userEO.getCnName();
        cellList.add(cellValue);
        //性别
        cellValue = new CellValue();
        cellValue.cellType = CellType.Sex;
        cellValue.cellTitle = R.string.selfpersoninfo_sex_title;
        cellValue.cellValue = userEO.getSex();
        cellList.add(cellValue);
        //签名
        cellValue = new CellValue();
        cellValue.cellType = CellType.Sign;
        cellValue.cellTitle = R.string.selfpersoninfo_sign_title;
        cellValue.cellValue = userEO.getSigning();
        cellList.add(cellValue);
        //城市
        cellValue = new CellValue();
        cellValue.cellType = CellType.City;
        cellValue.cellTitle = R.string.selfpersoninfo_city_title;
        cellValue.cellValue = userEO.getCityShow();
        cellList.add(cellValue);

        cellValue = new CellValue();
        cellValue.cellType = CellType.Group;
        cellList.add(cellValue);
        //手机
        cellValue = new CellValue();
        cellValue.cellType = CellType.RegPhoneNum;
        cellValue.cellTitle = R.string.selfpersoninfo_phonenum_title;
        cellValue.cellValue = userEO.getPhone();
        cellList.add(cellValue);

        // The backup phone row is added only when a second number exists, so the list holds 10
        // rows without it and 11 with it.
        if(!TextUtils.isEmpty(userEO.getPhone2())){
            cellValue = new CellValue();
            cellValue.cellType = CellType.RegPhoneNum;
            cellValue.cellTitle = R.string.selfpersoninfo_bakphonenum_title;
            cellValue.cellValue = userEO.getPhone2();
            cellList.add(cellValue);
        }
        //QQ
        cellValue = new CellValue();
        cellValue.cellType = CellType.QQNum;
        cellValue.cellTitle = R.string.selfpersoninfo_qqnum_title;
        cellValue.cellValue = userEO.getQq();
        cellList.add(cellValue);
        //微信
        cellValue = new CellValue();
        cellValue.cellType = CellType.WeiXinNum;
        cellValue.cellTitle = R.string.selfpersoninfo_weixinnum_title;
        cellValue.cellValue = userEO.getWeixin();
        cellList.add(cellValue);

        {
            buttonImage1.getTextView().setText(R.string.carinfo_button_call_title);
            buttonImage1.getImageView().setImageResource(R.drawable.bottom_callphone);
            buttonImage1.setVisibility(View.VISIBLE);

            buttonImage2.getTextView().setText(R.string.carinfo_button_message_title);
            buttonImage2.getImageView().setImageResource(R.drawable.bottom_message);
            buttonImage2.setVisibility(View.VISIBLE);

            buttonImage3.setVisibility(View.GONE);
            buttonImage4.setVisibility(View.GONE);

            // Both listeners capture the userEO parsed in this refresh and are replaced on the
            // next one. The call button always dials the main phone, not the backup.
            buttonImage1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CommonBase.callPhone(ShowPersonInfoActivity.this, userEO.getPhone());
                }
            });
            buttonImage2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(ShowPersonInfoActivity.this, MyPrivateMessageChatActivity.class);
                    // Passes the profile user's key, name and avatar URL as the conversation
                    // partner for the chat screen.
                    intent.putExtra("sendAccount", userEO.getKey());
                    intent.putExtra("sendName", userEO.getCnName());
                    intent.putExtra("sendHeaderImg", userEO.getImgUrl());
                    startActivity(intent);
                }
            });
        }


        // Called only after the list is fully rebuilt, so the ListView never draws it half-built.
        listAdapter.notifyDataSetChanged();
    }

    /**
     * One list row. cellTitle holds a string resource id, where 0 means no title, and cellValue
     * holds the raw value shown or acted on.
     */
    private class CellValue {
        public CellType cellType;
        public int cellTitle;
        public Object cellValue;
        public String editTitle;
        public String editHint;
        public String postKey;
        public String postUrl;
    }

    /**
     * Chooses both the layout a row uses, through getItemViewType, and how getView and the click
     * listener treat that row.
     */
    private enum  CellType{
        HeaderLogo,
        Name,
        Sign,
        Job,
        City,
        Sex,
        RegPhoneNum,
        CompnayInfo,
        CardNoAuth,
        QQNum,
        WeiXinNum,
        Group,
    }

}
