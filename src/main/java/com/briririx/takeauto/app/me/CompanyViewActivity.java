/*
 * Shows the cars of one company in a list, plus a bottom bar with call, message and favorite
 * buttons that appears only for a company other than the user's own. The company comes from the
 * Intent under Key_CompanyEO, or else from the signed-in user. onResume posts the car search
 * through details. Its listener runs refreshHttpData on the UI thread, and that call notifies the
 * adapter. Favoriting goes through a second HttpJsonDomain, detailsCmd, created on each confirmed
 * action. Its result flips statusFavorite on the local company bean and relabels the third button.
 */
package com.briririx.takeauto.app.me;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import cn.fendatra.midlibrary.http.HttpJsonDomain;
import cn.fendatra.midlibrary.http.HttpJsonDomainListener;
import cn.fendatra.midlibrary.widget.controls.JYHButtonImage;
import cn.fendatra.midlibrary.widget.listview.PinnedSectionListView;

import com.briririx.takeauto.R;
import com.briririx.takeauto.app.chat.ChatActivity;
import com.briririx.takeauto.app.companystorage.CarInfoDetailActivity;
import com.briririx.takeauto.app.companystorage.CellCarManager;
import com.briririx.takeauto.app.main.BaseFormActivity;
import com.briririx.takeauto.bean.BeanCarInfoDetails;
import com.briririx.takeauto.bean.BeanCompanyEO;
import com.briririx.takeauto.bean.BeanUserEO;
import com.briririx.takeauto.dialog.widget.ListDialog;
import com.briririx.takeauto.tools.DialogTools;
import com.briririx.takeauto.tools.SelfPersonInfo;
import com.briririx.takeauto.tools.URLManager;
import com.briririx.takeauto.tools.Util;
import com.loopj.android.http.RequestParams;

/**
 * Activity－公司资料
 */
public class CompanyViewActivity extends BaseFormActivity {

    /**
     * This key string is different from CompanyPersonsActivity's Key_CompanyEO, so an extra stored
     * under one key is not found under the other.
     */
    public static final String Key_CompanyEO = "Key_CompanyView_CompanyEO";    // 公司实体在Intent中的Key

    private PinnedSectionListView listView;        // listview对象

    private Context mContext;

    private LayoutInflater mInflater;

    private HttpJsonDomain details;                // Http 请求服务对象

    /**
     * Null until the first confirmed favorite action, then replaced by a new instance on each
     * later confirmation.
     */
    private HttpJsonDomain detailsCmd;             // Http 请求服务对象

    /**
     * Supplies the company key for both requests, the user list for the call and message dialogs,
     * and the favorite status that the favorite flow changes in place.
     */
    private BeanCompanyEO beanCompanyEO;           // 公司实体

    /**
     * All four buttons get the same style, but initButtonList hides the fourth, and for the user's
     * own company the whole bar is hidden.
     */
    private JYHButtonImage buttonImage1;            // 第1个按钮

    private JYHButtonImage buttonImage2;            // 第2个按钮

    private JYHButtonImage buttonImage3;            // 第3个按钮

    private JYHButtonImage buttonImage4;            // 第4个按钮

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_carinfodetailactivity);
        Util.MyLog("Activity_Name", "-----------------ComlanyViewActivity----------------", true);

        mContext = this;

        mInflater = LayoutInflater.from(this);

        // A missing or null company extra falls back to the signed-in user's own company, so
        // beanCompanyEO is non-null from here on.
        beanCompanyEO = (BeanCompanyEO) getIntent().getExtras().getSerializable(Key_CompanyEO);
        if (beanCompanyEO == null) {
            beanCompanyEO = SelfPersonInfo.PersonUserEO().getCompanyeo();
        }

        setInitPullHeaderView();
        setFormTitle(R.string.companyview_form_title);

        setLeftButtonOnDefaultClickListen();
        setRightButtonVisible(View.INVISIBLE);

        // onFinish may arrive off the UI thread, so it posts refreshHttpData back to the UI
        // thread, where the adapter can be notified.
        details = new HttpJsonDomain(this, new HttpJsonDomainListener() {
            @Override
            public void onProgress(long bytesWritten, long totalSize) {
            }

            @Override
            public void onFinish(boolean success, HttpJsonDomain domain) {
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        refreshHttpData();
                    }
                };
                runOnUiThread(runnable);
            }
        });

        listView = (PinnedSectionListView) findViewById(R.id.listView);
        listView.setCacheColorHint(0);
        listView.setCacheColorHint(0);
        listView.setDivider(new ColorDrawable(getResources().getColor(R.color.listviewdividercolor)));
        listView.setDividerHeight(1);
        listView.setSelector(R.drawable.selector_listview_style);
        listView.setOnItemClickListener(listviewClick);
        // details is created above before the adapter is attached, because getCount dereferences
        // it.
        listView.setAdapter(adapter);

        // Pulling is off, so the list reloads only on resume.
        setIsPullEnabled(false);
        setInitPullHeaderView();

        buttonImage1 = JYHButtonImage.replace(findViewById(R.id.buttonImage1));
        buttonImage2 = JYHButtonImage.replace(findViewById(R.id.buttonImage2));
        buttonImage3 = JYHButtonImage.replace(findViewById(R.id.buttonImage3));
        buttonImage4 = JYHButtonImage.replace(findViewById(R.id.buttonImage4));

        buttonImage1.setImageStyle(JYHButtonImage.ImageStyle.ImageTop);
        buttonImage2.setImageStyle(JYHButtonImage.ImageStyle.ImageTop);
        buttonImage3.setImageStyle(JYHButtonImage.ImageStyle.ImageTop);
        buttonImage4.setImageStyle(JYHButtonImage.ImageStyle.ImageTop);

        buttonImage1.getTextView().setTextColor(getResources().getColor(R.color.white));
        buttonImage2.getTextView().setTextColor(getResources().getColor(R.color.white));
        buttonImage3.getTextView().setTextColor(getResources().getColor(R.color.white));
        buttonImage4.getTextView().setTextColor(getResources().getColor(R.color.white));

        LinearLayout layoutButtonRoot = (LinearLayout) findViewById(R.id.layoutButtonRoot);
        // Example: if the company key equals the user's company key, the bar is hidden and
        // initButtonList never runs, so none of the button listeners are set.
        if (beanCompanyEO.getKey().equals(SelfPersonInfo.PersonUserEO().getCompanyKey())) {
            layoutButtonRoot.setVisibility(View.GONE);
        } else {
            initButtonList();
            layoutButtonRoot.setVisibility(View.VISIBLE);
        }

    }

    /**
     * 初始化按钮
     */
    private void initButtonList() {

        // Button 1 offers a phone call to any of the company's listed users.
        buttonImage1.getTextView().setText(R.string.carinfo_button_call_title);
        buttonImage1.getImageView().setImageResource(R.drawable.bottom_callphone);
        buttonImage1.setVisibility(View.VISIBLE);

        buttonImage1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                // With no company or an empty user list, the tap does nothing and no empty dialog
                // is shown.
                if(beanCompanyEO == null || beanCompanyEO.getBuserList() == null || beanCompanyEO.getBuserList().size() <= 0) {
                    return;
                }

                ListDialog builder = DialogTools.listDialog(CompanyViewActivity.this, R.string.carinfo_button_call_title);
                // Adds one dialog item per user, labelled "name account". Each item's listener
                // captures its own final userEO, so picking an item opens the phone dialog for
                // that user.
                for(int i=0;i<beanCompanyEO.getBuserList().size();i++) {
                    final BeanUserEO userEO = (BeanUserEO) beanCompanyEO.getBuserList().get(i);
                    builder.addItem(String.format("%s %s", userEO.getCnName(), userEO.getAccount()), new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            DialogTools.phoneDialog(CompanyViewActivity.this, userEO);
                        }
                    });
                }
                builder.show();
            }
        });

        // Button 2 offers a chat with any listed user, guarded and built in the same way as button
        // 1.
        buttonImage2.setVisibility(View.VISIBLE);
        buttonImage2.getTextView().setText(R.string.carinfo_button_message_title);
        buttonImage2.getImageView().setImageResource(R.drawable.bottom_message);
        buttonImage2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                if(beanCompanyEO == null || beanCompanyEO.getBuserList() == null || beanCompanyEO.getBuserList().size() <= 0) {
                    return;
                }

                ListDialog builder = DialogTools.listDialog(CompanyViewActivity.this, R.string.carinfo_button_message_title);

                for(int i=0;i<beanCompanyEO.getBuserList().size();i++) {
                    final BeanUserEO userEO = (BeanUserEO) beanCompanyEO.getBuserList().get(i);
                    builder.addItem(String.format("%s", userEO.getCnName()), new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            // Opens ChatActivity, passing the chosen user's key, name, image URL
                            // and company display value.
                            Intent intent = new Intent(CompanyViewActivity.this, ChatActivity.class);
                            intent.putExtra("sendAccount", userEO.getKey());
                            intent.putExtra("sendName", userEO.getCnName());
                            intent.putExtra("sendHeaderImg", userEO.getImgUrl());
                            intent.putExtra("sendCompanyShow", userEO.getCompanyShow());
                            startActivity(intent);
                        }
                    });
                }
                builder.show();
            }
        });

        // 按钮3收藏
        buttonImage3.setVisibility(View.VISIBLE);
        // The image is the same in both branches; only the label depends on statusFavorite, with 0
        // giving the "fav_no" text and any other value the "fav_yes" text.
        buttonImage3.getImageView().setImageResource(R.drawable.homeme_myfavorites_light);
        if (beanCompanyEO.getStatusFavorite() == 0) {
            buttonImage3.getTextView().setText(R.string.dialog_message_fav_no);
            buttonImage3.getImageView().setImageResource(R.drawable.homeme_myfavorites_light);
        } else {
            buttonImage3.getTextView().setText(R.string.dialog_message_fav_yes);
            buttonImage3.getImageView().setImageResource(R.drawable.homeme_myfavorites_light);
        }
        buttonImage3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                showFavorites();
            }
        });

        // The fourth button is always hidden in this bar.
        buttonImage4.setVisibility(View.GONE);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads the car list on every resume.
        searchHttpData(true);
    }

    /**
     * ListViewAdapter  要进行分组的,必须持有类PinnedSectionListAdapter
     */
    private BaseAdapter adapter = new PinnedSectionListView.PinnedSectionListAdapter() {

        @Override
        public boolean isEnabled(int position) {
            return true;  //  这个方法决定了点击某一项的事件是否生效
        }

        @Override
        public int getCount() {
            // One row per entry in the last response from details.
            return details.getDataArray().length();
        }

        @Override
        public int getViewTypeCount() {     // 决定了listview取多少种类型处理
            return 1;
        }

        @Override
        public int getItemViewType(int position) {   // 决定了取哪种类型取处理
            return 0;
        }

        @Override
        public Object getItem(int arg0) {
            // The click listener relies on this returning the bean for the row; it skips
            // navigation if the result is null.
            return details.getBeanList(arg0, BeanCarInfoDetails.class);
        }

        @Override
        public long getItemId(int arg0) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup owner) {

            BeanCarInfoDetails beanItem = (BeanCarInfoDetails) details.getBeanList(position, BeanCarInfoDetails.class);

            // The checkbox is hidden and the "more" icon shown only when a cell is created. With a
            // single view type, recycled cells keep these settings.
            if (convertView == null) {
                convertView = new CellCarManager(mContext);

                ((CellCarManager) convertView).setCheckVisible(View.GONE);

                ((CellCarManager) convertView).imageViewMore.setVisibility(View.VISIBLE);

            }
            ((CellCarManager) convertView).setData(beanItem, CompanyViewActivity.this.checkIsSelfCompany(), false);

            return convertView;
        }
    };

    /**
     * 点击
     */
    private AdapterView.OnItemClickListener listviewClick = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> listView, View parent, int position, long id) {
            // The row's car is fetched through the adapter's getItem.
            BeanCarInfoDetails mCarItem = (BeanCarInfoDetails) ((Adapter) listView.getAdapter()).getItem(position);
            if (mCarItem != null) {
                Intent intent = new Intent(CompanyViewActivity.this, CarInfoDetailActivity.class);
                // The detail screen receives the car's key under "jsonKey".
                intent.putExtra("jsonKey", mCarItem.getKey());
                startActivity(intent);
            }
        }
    };

    @Override
    protected void searchHttpData(boolean isFirst) {

        // Allows one car search at a time; a resume during a load does not start a second request.
        if (details.IsLoading()) {
            return;
        }

        // Default parameters, sent as a JSON stream body, plus the user key and the company key
        // being viewed.
        RequestParams params = URLManager.getDefaultParams();
        params.setUseJsonStreamer(true);
        params.put("userKey", SelfPersonInfo.PersonUserEO().getKey());
        params.put("companyKey", beanCompanyEO.getKey());

        details.postData(URLManager.getURL(URLManager.URL_SearchCarSelectAll), params);

    }

    @Override
    protected void refreshHttpData() {
        super.refreshHttpData();

        // The list is refreshed only if the response passes the status check; on failure the old
        // rows remain.
        if (checkHttpResponseStatus(details)) {

            adapter.notifyDataSetChanged();

        }
    }


    /**
     * 是不是自己公司
     */
    private boolean checkIsSelfCompany() {
        // Case-insensitive check used for every row. Example: "AB12" against "ab12" gives true,
        // while an empty or null company key gives false.
        String companyKey = beanCompanyEO.getKey();

        return !TextUtils.isEmpty(companyKey)
                && companyKey.equalsIgnoreCase(SelfPersonInfo.PersonUserEO().getCompanyKey());
    }


    /**
     * 显示收藏
     */
    public void showFavorites() {

        // Ignores taps while an earlier favorite request is still loading. Before the first
        // confirmation detailsCmd is null, so the check passes.
        if (detailsCmd != null && detailsCmd.IsLoading()) {
            return;
        }

        int msg;
        // The prompt matches the current state: status 0 asks whether to add the favorite, and any
        // other value asks whether to remove it.
        if (beanCompanyEO.getStatusFavorite() == 0) {    // 当前没有收藏，弹出提示对话框问是否要收藏
            msg = R.string.dialog_message_favoritestip;
        } else {                                         // 当前已收藏，弹出提示对话框问是否要取消收藏
            msg = R.string.dialog_message_deletefavoritestip;
        }

        // Nothing is sent until the user confirms in this dialog.
        DialogTools.alertDialog(this, msg, new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                // The progress indicator is hidden first thing in onFinish, whether or not the
                // request succeeded.
                ProgressShow(R.string.baseform_progress_waittip);

                // Stored in the field so that the loading guard above and the status check in
                // onFinish use this same instance.
                detailsCmd = new HttpJsonDomain(CompanyViewActivity.this, new HttpJsonDomainListener() {
                    @Override
                    public void onProgress(long bytesWritten, long totalSize) {
                    }

                    @Override
                    public void onFinish(boolean success, HttpJsonDomain domain) {
                        Runnable runnable = new Runnable() {
                            @Override
                            public void run() {
                                ProgressHide();
                                if (checkHttpResponseStatus(detailsCmd)) {
                                    int msg;
                                    // The status has not changed since the request was sent, so it
                                    // still tells which action succeeded: 0 becomes 1 after an
                                    // add, and anything else becomes 0 after a removal.
                                    if (beanCompanyEO.getStatusFavorite() == 0) {
                                        beanCompanyEO.setStatusFavorite(1);
                                        msg = R.string.dialog_message_favoritessuccess;
                                    } else {
                                        beanCompanyEO.setStatusFavorite(0);
                                        msg = R.string.dialog_message_deletefavoritessuccess;
                                    }

                                    DialogTools.alertDialog(CompanyViewActivity.this, msg);

                                    // Relabels button 3 to match the new status, in the same way
                                    // as initButtonList.
                                    if (beanCompanyEO.getStatusFavorite() == 0) {
                                        buttonImage3.getTextView().setText(R.string.dialog_message_fav_no);
                                    } else {
                                        buttonImage3.getTextView().setText(R.string.dialog_message_fav_yes);
                                    }
                                }
                            }
                        };
                        runOnUiThread(runnable);
                    }
                });


                RequestParams params = URLManager.getDefaultParams();
                params.setUseJsonStreamer(true);
                params.put("userKey", SelfPersonInfo.PersonUserEO().getKey());
                params.put("companyKey", beanCompanyEO.getKey());

                // The endpoint follows the status at confirmation time: 0 posts the insert
                // request, and any other value posts the delete request.
                if (beanCompanyEO.getStatusFavorite() == 0) {
                    detailsCmd.postData(URLManager.getURL(URLManager.URL_InsertFavoriteCompany), params);
                } else {
                    detailsCmd.postData(URLManager.getURL(URLManager.URL_DelectFavoriteCompanybycompanyuserkey), params);
                }
            }
        }, null);
    }

}
