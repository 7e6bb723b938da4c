/*
 * Lists a company's people from the server, using one HttpJsonDomain whose last response the
 * adapter reads directly. onCreate takes the company from the Intent extras, or else uses the
 * signed-in user's own company, and builds two tab buttons only when the caller also passed the
 * admin flag. Each onResume posts a search. The request listener moves to the UI thread, where
 * refreshHttpData notifies the adapter if the response passes its check. In admin mode the
 * selected tab decides which statusCompany value is requested, and a row tap opens that person's
 * details only while the persons tab is selected.
 */
package com.briririx.takeauto.app.me;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.fendatra.midlibrary.CommonBase;
import cn.fendatra.midlibrary.http.HttpJsonDomain;
import cn.fendatra.midlibrary.http.HttpJsonDomainListener;
import cn.fendatra.midlibrary.widget.listview.PinnedSectionListView;

import com.briririx.takeauto.R;
import com.briririx.takeauto.app.main.BaseFormActivity;
import com.briririx.takeauto.bean.BeanCompanyEO;
import com.briririx.takeauto.bean.BeanUserEO;
import com.briririx.takeauto.bean.SearchBean;
import com.briririx.takeauto.tools.SelfPersonInfo;
import com.briririx.takeauto.tools.URLManager;
import com.briririx.takeauto.tools.Util;

/**
 * Activity－公司人员列表
 */
public class CompanyPersonsActivity extends BaseFormActivity {

    /**
     * Callers that supply this key may also set Key_IsAdmin; if this key is missing, the admin
     * flag is never read and isAdmin stays false.
     */
    public static final String Key_CompanyEO = "Key_CompanyEO";            // Intent Key  值为公司实体

    public static final String Key_IsAdmin = "Key_IsAdmin";              // Intent 是否为管理员

    public static final String Key_isFromPersonManager = "Key_isFromPersonManager"; // Intent 是否从个人资料管理进来的

    private BeanCompanyEO companyEO;               // 公司实体

    private boolean isAdmin = false;               // 是不是管理员

    /**
     * Only passed on to ShowPersonInfoActivity when a row is tapped.
     */
    private boolean isFromPersonManager = false;   // 是不是从个人资料管理进来的

    private PinnedSectionListView listView;        // listview对象

    private Context mContext;

    private LayoutInflater mInflater;

    /**
     * Holds the latest response: getCount and getView index straight into its data array, so rows
     * always mirror the last loaded result.
     */
    private HttpJsonDomain details;                // Http 请求服务对象

    /**
     * Stays null unless initNavBarCustomView ran in admin mode, which is why the code checks for
     * null before using it.
     */
    private Button buttonPersons;                  // 人员

    private Button buttonPersonsAuth;              // 审批

    private Button buttonNew;

    /**
     * Filled by getApplyCount in onResume; it is looked up at the end of onCreate, so it is set
     * before any resume.
     */
    public TextView countView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_pulllistviewactivity);
        Util.MyLog("Activity_Name", "-----------------CompanyPersonsActivity----------------", true);

        mContext = this;

        mInflater = LayoutInflater.from(this);

        // If extras exist but hold no company, the user's own company is used and admin mode stays
        // off.
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey(Key_CompanyEO)) {
            companyEO = (BeanCompanyEO) getIntent().getSerializableExtra(Key_CompanyEO);
            isAdmin = getIntent().getBooleanExtra(Key_IsAdmin, false);
        } else {
            companyEO = SelfPersonInfo.PersonUserEO().getCompanyeo();
        }

        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey(Key_isFromPersonManager)) {
            isFromPersonManager = getIntent().getBooleanExtra(Key_isFromPersonManager, false);
        }

        // Pulling is disabled, so reloads come only from onResume and from tab clicks.
        setIsPullEnabled(false);
        setInitPullHeaderView();

        // This must run before the null check below, because it is the only place the tab buttons
        // are created.
        if (isAdmin) {
            initNavBarCustomView();
        } else {
            setFormTitle(R.string.companyinfo_person_title);
        }
        setLeftButtonOnDefaultClickListen();
        setRightButtonVisible(View.INVISIBLE);

        // onFinish hands the work to the UI thread because refreshHttpData notifies the adapter,
        // which touches views.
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
        // details is assigned above, before the adapter is attached; getCount dereferences it, so
        // attaching first would fail.
        listView.setAdapter(adapter);

        // 标签按钮只在管理员模式下创建
        if (buttonPersons != null) {
            // Starts on the persons tab, so the first search in admin mode asks for statusCompany
            // "1".
            buttonPersons.setSelected(true);
            buttonPersonsAuth.setSelected(false);
        }

        countView = (TextView)findViewById(R.id.messageCount_management_head);

    }


    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every resume, so the list is current again after returning from a person's
        // details.
        searchHttpData(true);
        // The pending count is fetched only when isCanOper("200") holds for the signed-in user.
        if (SelfPersonInfo.PersonUserEO().isCanOper("200")) {
            getApplyCount(countView);
        }

    }

    /**
     * Inflates a header with three buttons, hides the third, makes the first two behave as
     * mutually exclusive tabs, and appends the header to layoutView.
     */
    private void initNavBarCustomView() {

        View layoutGpsStyle = LayoutInflater.from(this).inflate(R.layout.person_head, null);
        buttonPersons = (Button) layoutGpsStyle.findViewById(R.id.buttonXianChe_head);
        buttonPersons.setText(R.string.companypersons_button_persons_title);
        buttonPersonsAuth = (Button) layoutGpsStyle.findViewById(R.id.buttonDaiLi_head);
        buttonPersonsAuth.setText(R.string.companypersons_button_personsauth_title);
        buttonNew = (Button) layoutGpsStyle.findViewById(R.id.buttonSaled_head);
        buttonNew.setVisibility(View.GONE);

        buttonPersons.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Tapping the tab that is already selected does nothing. Any request in flight is
                // cancelled first because searchHttpData ignores calls while one is loading.
                if (!buttonPersons.isSelected()) {

                    if (details.IsLoading()) {
                        details.cancelRequests();
                    }

                    buttonPersons.setSelected(true);
                    buttonPersonsAuth.setSelected(false);

                    pullFrame.autoRefresh(true);
                }
            }
        });

        buttonPersonsAuth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (!buttonPersonsAuth.isSelected()) {

                    if (details.IsLoading()) {
                        details.cancelRequests();
                    }

                    buttonPersons.setSelected(false);
                    buttonPersonsAuth.setSelected(true);

                    pullFrame.autoRefresh(true);
                }
            }
        });

        if (SelfPersonInfo.PersonUserEO().isCanOper("100")) {
            buttonPersons.setSelected(true);
        }

        // The header is fixed at 120 by 44 dp, converted to pixels for this screen.
        LinearLayout.LayoutParams paramsGpsStyle = new LinearLayout.LayoutParams(CommonBase.dipToPx(this, 120.0F), CommonBase.dipToPx(this, 44.0F));
        layoutGpsStyle.setLayoutParams(paramsGpsStyle);

        // 添加自定义视图
        ((LinearLayout) findViewById(R.id.layoutView)).addView(layoutGpsStyle);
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
            // One row per entry in the last response; an empty result gives an empty list.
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
            return null;
        }

        @Override
        public long getItemId(int arg0) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup owner) {

            // There is only one view type, so any recycled view is a CellCompanyPerson and can be
            // refilled in place.
            if (convertView == null) {
                convertView = new CellCompanyPerson(mContext);
            }

            BeanUserEO beanItem = details.getBeanList(position, BeanUserEO.class);
            ((CellCompanyPerson) convertView).setData(beanItem, 0, isAdmin);

            return convertView;
        }
    };

    @Override
    protected void searchHttpData(boolean isFirst) {


        // Allows at most one request at a time; a search started while one is still loading is
        // dropped.
        if (details.IsLoading()) {   //网络请求一次的流程
            return;
        }

        SearchBean searchBena = new SearchBean();
        searchBena.addExp("userKey", SelfPersonInfo.PersonUserEO().getKey());
        searchBena.addExp("companyKey", companyEO.getKey());

        // Worked cases: admin with the persons tab selected sends "1", admin with the approval tab
        // sends "2", and a non-admin always sends "1".
        if (isAdmin) {
            if (buttonPersons != null && buttonPersons.isSelected()) {
                searchBena.addExp("statusCompany", "1");
            } else {
                searchBena.addExp("statusCompany", "2");
            }
        } else {
            searchBena.addExp("statusCompany", "1");
        }

        details.postData(URLManager.getURL(URLManager.URL_SelectBuser), searchBena);
    }

    @Override
    protected void refreshHttpData() {      //网络请求一次的流程
        super.refreshHttpData();

        // The adapter is refreshed only when the response passes the status check; otherwise the
        // previous rows stay on screen.
        if (checkHttpResponseStatus(details)) {
            adapter.notifyDataSetChanged();
        }
    }

    private AdapterView.OnItemClickListener listviewClick = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> listView, View parent,
                                int position, long id) {

            // 只有在列表状态下才能点击
            if (buttonPersonsAuth == null || !buttonPersonsAuth.isSelected()) {

                // The row position is used directly as the index into the response list.
                BeanUserEO beanItem = (BeanUserEO) details.getBeanList(position, BeanUserEO.class);

                // Passes the tapped user's key, the caller's flags, and Key_IsAllowClickHeader set
                // to false to the details screen.
                Intent intent = new Intent(CompanyPersonsActivity.this, ShowPersonInfoActivity.class);
                intent.putExtra("Key_UserKey", beanItem.getKey());
                intent.putExtra(Key_isFromPersonManager, isFromPersonManager);

                intent.putExtra("Key_IsAdmin", isAdmin);
                intent.putExtra("Key_IsAllowClickHeader", false);

                startActivity(intent);
            }
        }
    };

}
