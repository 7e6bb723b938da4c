/*
 * Shows a management menu of icons, each opening a screen after its own checks: a person status
 * check, a permission code or role key on the signed-in user, or an asynchronous login check.
 * onResume refreshes a message count for one role key. The query icon is the only one that sends a
 * request here. searchHttpData_Load posts it through details_Load and the finish callback moves to
 * the UI thread. There, refreshHttpData_Load stores the returned password in the static pwd and
 * uses it to choose which query screen to open.
 */
package com.briririx.takeauto.app.me;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fendatra.midlibrary.http.HttpJsonDomain;
import cn.fendatra.midlibrary.http.HttpJsonDomainListener;

import com.briririx.takeauto.R;
import com.briririx.takeauto.app.main.BaseFormActivity;
import com.briririx.takeauto.app.main.LoginAuthClass;
import com.briririx.takeauto.bean.BeanUserEO;
import com.briririx.takeauto.tools.DialogTools;
import com.briririx.takeauto.tools.SelfPersonInfo;
import com.briririx.takeauto.tools.URLManager;
import com.loopj.android.http.RequestParams;

/***
 * 我的管理
 *
 */
public class MyManagementActivity extends BaseFormActivity {

    private ImageView companyInfo, quanxian, yuangong, gerenxinxi, setmima, chaxun;
    /**
     * Request object used only by the query icon; its callback, wired in onCreate, runs
     * refreshHttpData_Load.
     */
    private HttpJsonDomain details_Load;
    private ImageView weiChatManagement;//微信管理

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.mymanagement);

        setLeftButtonOnDefaultClickListen();
        setRightButtonVisible(View.INVISIBLE);
        setFormTitle("我的管理");

        companyInfo = (ImageView) findViewById(R.id.companyInfo);
        quanxian = (ImageView) findViewById(R.id.quanxian);
        yuangong = (ImageView) findViewById(R.id.yuangong);
        gerenxinxi = (ImageView) findViewById(R.id.gerenxinxi);
        setmima = (ImageView) findViewById(R.id.setmima);
        chaxun = (ImageView) findViewById(R.id.chaxun);
        weiChatManagement = (ImageView) findViewById(R.id.weiChatManagement);
        setOnClick();
        // Created after setOnClick, which works because the listeners read details_Load only when
        // tapped, not while being registered.
        details_Load = new HttpJsonDomain(this, new HttpJsonDomainListener() {
            @Override
            public void onProgress(long bytesWritten, long totalSize) {
            }

            @Override
            public void onFinish(boolean success, HttpJsonDomain domain) {
                Runnable r = new Runnable() {

                    @Override
                    public void run() {
                        refreshHttpData_Load();

                    }
                };
                // Result handling starts activities, so it is moved to the UI thread.
                MyManagementActivity.this.runOnUiThread(r);
            }
        });
    }

    @Override
    protected void onResume() {
        // The count is fetched only when the user's role key equals the given constant; the null
        // check keeps equals from being called on a missing role key. The call runs before
        // super.onResume.
        if(SelfPersonInfo.PersonUserEO().getRoleKey()!=null
                &&SelfPersonInfo.PersonUserEO().getRoleKey().equals("BRO2015900"))
        getApplyCount((TextView) findViewById(R.id.messageCount_management_in));
        super.onResume();
    }

    protected void searchHttpData_Load() {

        // Nothing is posted unless the company auth check passes and no earlier query is still
        // loading, so repeated taps send one request at a time.
        if (checkCompanyAuthStatus()) {
            if (!details_Load.IsLoading()) {
                final String strPostUrl = URLManager.getURL(URLManager.URL_PadManagementLoad);
                RequestParams params = URLManager.getDefaultParams();
                // The default parameters are sent as a streamed JSON body rather than as form
                // fields.
                params.setUseJsonStreamer(true);
                details_Load.postData(strPostUrl, params);
            }
        }
    }

    protected void refreshHttpData_Load() {
        super.refreshHttpData();

        if (checkHttpResponseStatus(details_Load)) {

            // pwd ends up null when the response has no bean or the bean's password is empty;
            // otherwise it holds the password with surrounding whitespace trimmed. Example: a
            // password of " ab " gives pwd "ab", and the result screen opens.
            BeanUserEO bean = details_Load.getBeanObject(BeanUserEO.class);
            if (bean != null) {
                if (!TextUtils.isEmpty(bean.getPassword())) {
                    MyManagementActivity.pwd = bean.getPassword().trim();
                } else {
                    MyManagementActivity.pwd = null;
                }
            } else {
                MyManagementActivity.pwd = null;
            }

            // TextUtils.isEmpty is true for null as well, so both null cases above lead to the
            // search screen.
            if (!TextUtils.isEmpty(MyManagementActivity.pwd)) {
                /*查询结果界面*/
                Intent intent = new Intent(this, SearchManagementResultActivity.class);
                startActivity(intent);

            } else {
                /*查询按钮界面*/
                Intent intent = new Intent(this, SearchManagementActivity.class);
                startActivity(intent);

            }
        }

    }

    private void setOnClick() {
        companyInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                /***
                 * 需要判断用户是否有权限
                 *
                 *
                 * */
                if (checkPsersonStatus()) {

                    // The user needs permission code "100". An asynchronous login check then runs,
                    // and when it reports back the company info screen is started on the UI
                    // thread; the result flag is not read.
                    if (SelfPersonInfo.PersonUserEO().isCanOper("100")) {
                        LoginAuthClass.startAsyncLoginAuth(MyManagementActivity.this, new LoginAuthClass.LoginAuthClassListener() {

                            @Override
                            public void loginResult(Boolean isLoginSuccess) {
                                Runnable r = new Runnable() {
                                    @Override
                                    public void run() {
                                        Intent intent = new Intent(MyManagementActivity.this, CompanyInfoViewActivity.class);
                                        startActivity(intent);
                                    }
                                };
                                MyManagementActivity.this.runOnUiThread(r);
                            }
                        });


                    } else {
                        DialogTools.purviewDialog(MyManagementActivity.this,
                                R.string.purviewdialog_title, R.string.purviewdialog_msg_employee);
                    }
                }
            }
        });
        quanxian.setOnClickListener(new View.OnClickListener() {// 权限
            @Override
            public void onClick(View v) {
                if (checkPsersonStatus()) {

                    // The role key constant alone, not a permission code, opens the role screen;
                    // calling equals on the literal means a null role key simply fails the test.
                    if ("BRO2015900".equals(SelfPersonInfo.PersonUserEO().getRoleKey())) {

                        Intent intent = new Intent(MyManagementActivity.this, RoleActivity.class);
                        startActivity(intent);
                    } else {
                        DialogTools.purviewDialog(MyManagementActivity.this,
                                R.string.purviewdialog_title, R.string.purviewdialog_msg_employee);
                    }
                }
            }
        });
        yuangong.setOnClickListener(new View.OnClickListener() {// 员工
            @Override
            public void onClick(View v) {
                if (checkPsersonStatus()) {

                    if (SelfPersonInfo.PersonUserEO().isCanOper("200")) {
                        // Opens the staff list with the user's company object and with flags
                        // marking it as reached from person management and as admin.
                        Intent intent = new Intent(MyManagementActivity.this, CompanyPersonsActivity.class);
                        intent.putExtra("Key_isFromPersonManager", true);
                        intent.putExtra("Key_CompanyEO", SelfPersonInfo.PersonUserEO().getCompanyeo());
                        intent.putExtra("Key_IsAdmin", true);
                        MyManagementActivity.this.startActivity(intent);
                    } else {
                        DialogTools.purviewDialog(MyManagementActivity.this,
                                R.string.purviewdialog_title, R.string.purviewdialog_msg_employee);
                    }
                }
            }
        });
        gerenxinxi.setOnClickListener(new View.OnClickListener() {// 个人信息
            @Override
            public void onClick(View v) {

                // No status or permission check guards this icon; only the login check runs before
                // the personal info screen opens.
                LoginAuthClass.startAsyncLoginAuth(MyManagementActivity.this, new LoginAuthClass.LoginAuthClassListener() {

                    @Override
                    public void loginResult(Boolean isLoginSuccess) {
                        Runnable r = new Runnable() {
                            @Override
                            public void run() {
                                Intent intent = new Intent(MyManagementActivity.this, MySelfInformationActivity.class);
                                startActivity(intent);
                            }
                        };
                        MyManagementActivity.this.runOnUiThread(r);
                    }
                });
            }
        });

        setmima.setOnClickListener(new View.OnClickListener() {// 密码设置
            @Override
            public void onClick(View v) {
                // Opens the password change screen without any check.
                Intent intent = new Intent(MyManagementActivity.this, ChangePwdActivity.class);
                startActivity(intent);
            }
        });
        chaxun.setOnClickListener(new View.OnClickListener() {// 查询
            @Override
            public void onClick(View v) {
                if (checkPsersonStatus()) {
                    // The tap only starts the query; which screen opens is decided later in
                    // refreshHttpData_Load.
                    searchHttpData_Load();

                }
            }
        });
        //微信管理
        weiChatManagement.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (checkPsersonStatus()) {
                    if (SelfPersonInfo.PersonUserEO().isCanOper("300")) {
                        Intent intent = new Intent(MyManagementActivity.this, WeiChatManagementActivity.class);
                        startActivity(intent);
                    } else {

                        // Without permission code "300", an alert is shown whose button handler
                        // does nothing.
                        DialogTools.alertDialog(MyManagementActivity.this, "您没用操作权限，请联系管理员!", new View.OnClickListener() {

                            @Override
                            public void onClick(View view) {
                            }
                        });
                    }
                }
            }
        });
    }
    /**
     * Static, so the value set by refreshHttpData_Load outlives this activity instance and can be
     * read through the class name alone.
     */
    public static String pwd;
}
