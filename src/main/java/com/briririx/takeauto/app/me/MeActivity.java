/*
 * Profile tab screen that shows a header built from the cached user profile and routes five menu
 * rows to other screens. `initView` binds the rows, and each row and its label send clicks to one
 * `onClick` switch. The header is rebuilt in `onResume`, so edits made on other screens appear on
 * return. The back key asks before quitting the app, and the last row logs the user out.
 */
package com.briririx.takeauto.app.me;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.fendatra.midlibrary.CommonBase;

import com.briririx.takeauto.MyApplication;
import com.briririx.takeauto.R;
import com.briririx.takeauto.app.chat.MessageTabActivity;
import com.briririx.takeauto.app.companystorage.MyCompanyActivity;
import com.briririx.takeauto.app.main.BaseFormActivity;
import com.briririx.takeauto.app.main.LoginActivity;
import com.briririx.takeauto.app.me.displayarea.AutoBrandActivity;
import com.briririx.takeauto.bean.BeanCompanyEO;
import com.briririx.takeauto.multipic.SelectImageDetailsActivity;
import com.briririx.takeauto.tools.Common;
import com.briririx.takeauto.tools.DialogTools;
import com.briririx.takeauto.tools.ImageTools;
import com.briririx.takeauto.tools.SelfPersonInfo;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Acts as the shared click listener for every menu row and its text label.
 */
public class MeActivity extends BaseFormActivity implements View.OnClickListener {
    private LinearLayout me_item2, me_item3, me_item4, me_item5, me_item6;
    private TextView me_item2_textView, me_item3_textView, me_item4_textView, me_item5_textView, me_item6_textView;
    private TextView selfName, selfPosition, companyNname;
    private BeanCompanyEO beanCompanyEO;
    private ImageView companyLogo, imageViewVip;
    /**
     * Set to this in onCreate; used by the logout confirmation and the login intent.
     */
    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.me_layout);
        setForMsg();
        setLeftButtonVisible(View.INVISIBLE);
        initView();
        mContext = this;
        setFormTitle(getResources().getString(R.string.hometab_5_title));
        setRightButtonVisible(View.VISIBLE);
        setRightButtonBackground(R.drawable.myinfo);
        // Company screen opens only when checkPsersonStatus passes; otherwise nothing is started
        // here.
        setRightButtonOnClickListen(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkPsersonStatus()) {
                    Intent intent = new Intent(MeActivity.this, MyCompanyActivity.class);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * 初始化View
     */
    private void initView() {
        // Both each row and its text view get this listener, which is why onClick handles the ids
        // in pairs.
        me_item2 = (LinearLayout) findViewById(R.id.me_item2);
        me_item3 = (LinearLayout) findViewById(R.id.me_item3);
        me_item4 = (LinearLayout) findViewById(R.id.me_item4);
        me_item5 = (LinearLayout) findViewById(R.id.me_item5);
        me_item6 = (LinearLayout) findViewById(R.id.me_item6);
        me_item2_textView = (TextView) findViewById(R.id.me_item2_textView);
        me_item3_textView = (TextView) findViewById(R.id.me_item3_textView);
        me_item4_textView = (TextView) findViewById(R.id.me_item4_textView);
        me_item5_textView = (TextView) findViewById(R.id.me_item5_textView);
        me_item6_textView = (TextView) findViewById(R.id.me_item6_textView);
        me_item2.setOnClickListener(this);
        me_item3.setOnClickListener(this);
        me_item4.setOnClickListener(this);
        me_item5.setOnClickListener(this);
        me_item6.setOnClickListener(this);
        me_item2_textView.setOnClickListener(this);
        me_item3_textView.setOnClickListener(this);
        me_item4_textView.setOnClickListener(this);
        me_item5_textView.setOnClickListener(this);
        me_item6_textView.setOnClickListener(this);
    }
    /**
     * 初始化头像信息
     */
    public void initHeadInformation() {
        beanCompanyEO = SelfPersonInfo.PersonUserEO().getCompanyeo();
        companyLogo = (ImageView) findViewById(R.id.me_company_logo);
        companyNname = (TextView) findViewById(R.id.me_company_name);

        selfName = (TextView) findViewById(R.id.me_self_name);
        imageViewVip = (ImageView) findViewById(R.id.me_Company_Vip);
        selfPosition = (TextView) findViewById(R.id.me_position);
        selfName.setText(SelfPersonInfo.PersonUserEO().getCnName());
        ImageLoader.getInstance().displayImage(ImageTools.getThumbnailUrl(SelfPersonInfo.PersonUserEO().

                getImgUrl()), companyLogo, Common.getDefaultImageOptions(R.drawable.defaultpersonlogo));

        companyLogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MeActivity.this, SelectImageDetailsActivity.class);
                // "net" together with the original, non-thumbnail URL tells the detail screen to
                // load the full remote image.
                intent.putExtra("Key_ImgType", "net");
                intent.putExtra("Key_ImgPath", SelfPersonInfo.PersonUserEO().getImgUrl());
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });

        if (beanCompanyEO != null) {

            ImageLoader.getInstance().displayImage(ImageTools.getThumbnailUrl(SelfPersonInfo.PersonUserEO().

                    getImgUrl()), companyLogo, Common.getDefaultImageOptions(R.drawable.defaultpersonlogo));

            companyLogo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(MeActivity.this, SelectImageDetailsActivity.class);
                    intent.putExtra("Key_ImgType", "net");
                    intent.putExtra("Key_ImgPath", SelfPersonInfo.PersonUserEO().getImgUrl());
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            });

            companyNname.setText(beanCompanyEO.getCnName());
            selfName.setText(SelfPersonInfo.PersonUserEO().getCnName());
            // Role text is written only when a non-empty name exists, so otherwise the previous
            // text remains.
            if (SelfPersonInfo.PersonUserEO() != null && SelfPersonInfo.PersonUserEO().getRole() != null && !TextUtils.isEmpty(SelfPersonInfo.PersonUserEO().getRole().getCnName())) {
                selfPosition.setText(SelfPersonInfo.PersonUserEO().getRole().getCnName());
            }

            // The VIP badge is toggled both ways so a lost VIP flag hides it again on the next
            // resume.
            if (beanCompanyEO.isVip()) {
                imageViewVip.setVisibility(View.VISIBLE);
            } else {
                imageViewVip.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Closes any settings popup so it does not outlive the screen while paused.
        dismissSettingPopupWindow();
    }

    @Override
    protected void onResume() {
        super.onResume();
        initHeadInformation();
        // The pending-apply count is fetched only for the one role key compared here; other roles
        // leave that counter as it is.
        if (SelfPersonInfo.PersonUserEO().getRoleKey() != null && SelfPersonInfo.PersonUserEO().getRoleKey().equals("BRO2015900")) {
            TextView mTvMessageCount = (TextView) findViewById(R.id.messageCount_management);
            getApplyCount(mTvMessageCount);
        }
    }

    /**
     * Back is always consumed and replaced by a quit confirmation whose OK exits the whole
     * application; any other key goes to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        boolean flag;
        if (keyCode == KeyEvent.KEYCODE_BACK) {


            DialogTools.alertDialog(this, R.string.quitAlertMessage, new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    MyApplication.getInstance().exit();
                }
            }, null);
            return true;
        }
        else{
            flag = super.onKeyDown(keyCode, event);
            return flag;
        }
    }

    @Override
    public void onClick(View v) {

        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.me_item2:
            case R.id.me_item2_textView:
                intent.setClass(MeActivity.this,MyManagementActivity.class);
                startActivity(intent);
                break;
            case R.id.me_item3:
            case R.id.me_item3_textView:
                 // Brand display area opens only after the company auth check passes.
                 if(checkCompanyAuthStatus())
                {
                    intent.setClass(MeActivity.this, AutoBrandActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.me_item4:
            case R.id.me_item4_textView:
                intent.setClass(MeActivity.this, MessageTabActivity.class);
                startActivity(intent);
                break;
            case R.id.me_item5:
            case R.id.me_item5_textView:
                // Favorites opens only when the personal status check passes.
                if(checkPsersonStatus())
                {intent.setClass(MeActivity.this, MyFavoritesActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.me_item6:
            case R.id.me_item6_textView:
                // Logout removes the auto-login flag and saved password from preferences, then
                // opens login with NEW_TASK and CLEAR_TOP and finishes this screen, so back does
                // not return here; cancelling the dialog changes nothing.
                DialogTools.alertDialog(mContext, R.string.homeme_zhuxiao_tip, new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        CommonBase.delValueInPrefences(MeActivity.this, "App_IsAutoLogin_Key");
                        CommonBase.delValueInPrefences(MeActivity.this, "App_UserPassword_Key");
                        Intent logoutIntent = new Intent(mContext, LoginActivity.class);
                        logoutIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(logoutIntent);
                        finish();
                    }
                }, null);
                break;
        }
    }

}
