/*
 * Shows the members of one company in a pinned-section list that loads by pull-to-refresh. The
 * company comes from the launching intent, or else from the signed-in user's own company. When the
 * user owns that company, two title-bar tabs choose between members and pending member
 * authentication. Each refresh calls searchHttpData, which posts a query through the shared
 * details object; its finish callback runs refreshHttpData on the UI thread, which redraws the
 * adapter from the same object. Tapping a row opens that member's profile unless the owner is on
 * the authentication tab.
 */
package com.briririx.takeauto.Me;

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

import cn.fendatra.midlibrary.CommonBase;
import cn.fendatra.midlibrary.http.HttpJsonDomain;
import cn.fendatra.midlibrary.http.HttpJsonDomainListener;
import cn.fendatra.midlibrary.widget.listview.PinnedSectionListView;

import com.briririx.takeauto.Common.BaseFormActivity;
import com.briririx.takeauto.Common.SelfPersonInfo;
import com.briririx.takeauto.Common.URLManager;
import com.briririx.takeauto.R;
import com.briririx.takeauto.jsonbean.BeanCompanyEO;
import com.briririx.takeauto.jsonbean.BeanUserEO;
import com.loopj.android.http.RequestParams;

/**
 * 成员
 */
public class CompanyPersonsActivity extends BaseFormActivity {
    private PinnedSectionListView listView;     //成员列表
    /**
     * Shared by the request code, the refresh callback and the adapter: it holds the in-flight
     * request and the last response array that rows are read from.
     */
    private HttpJsonDomain details;         //服务信息

    private LayoutInflater mInflater;
    private Context mContext;

    /**
     * Intent extra key under which a caller passes a serialized BeanCompanyEO to show a company
     * other than the user's own.
     */
    public final static String Key_CompanyEO = "Key_CompanyEO";   //公司信息
    private BeanCompanyEO companyEO;    //公司信息

    private Button buttonPersons;       //成员
    private Button buttonPersonsAuth;   //成员认证

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_pulllistviewactivity);

        mContext = this;
        mInflater = LayoutInflater.from(this);

        if(getIntent().getExtras()!=null&&getIntent().getExtras().containsKey(Key_CompanyEO))
        {
            companyEO = (BeanCompanyEO) getIntent().getSerializableExtra(Key_CompanyEO);
        }
        else
        {
            // Without the extra, the list falls back to the company attached to the signed-in
            // user.
            companyEO = SelfPersonInfo.PersonUserEO().getCompanyeo();
        }

        setInitPullHeaderView();

        // The user is treated as owner when the company's userKey matches their own key, ignoring
        // case; only owners get the two-tab title bar.
        if(companyEO.getUserKey().equalsIgnoreCase(SelfPersonInfo.PersonUserEO().getKey()))
        {
            //自己有公司，是老板
            initNavBarCustomView();
        }
        else
        {
            //自己有公司，是员工
            setFormTitle(R.string.companyinfo_person_title);
        }

        //设置左右按钮
        setLeftButtonOnDefaultClickListen();
        setRightButtonVisible(View.INVISIBLE);

        details = new HttpJsonDomain(this, new HttpJsonDomainListener() {
            @Override
            public void onProgress(long bytesWritten, long totalSize) {
            }

            @Override
            public void onFinish(boolean success, HttpJsonDomain domain) {
                // onFinish fires on success and failure alike, so refreshHttpData checks the
                // status itself; the hop to the UI thread keeps adapter updates on the main
                // thread.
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
        listView.setBackgroundColor(getResources().getColor(R.color.white));
        listView.setCacheColorHint(0);
        listView.setDivider(new ColorDrawable(getResources().getColor(R.color.listviewdividercolor)));
        // A one-pixel divider drawn in the list divider colour.
        listView.setDividerHeight(Math.round(1));
        listView.setSelector(R.drawable.selector_listview_style);
        listView.setOnItemClickListener(listviewClick);
        listView.setAdapter(adapter);
        setInitPullOfListView(listView);
    }

    @Override
    protected void onResume() {
        super.onResume();
        //第一次进入，加载数据
        if(!pullFrame.isAutoRefresh())
        {
            // Posting defers the refresh until after the current message queue work, so the pull
            // frame starts it once it is attached and laid out.
            pullFrame.post(new Runnable() {
                @Override
                public void run() {
                    pullFrame.autoRefresh();
                }
            });
        }
    }

    //初始化自定义按钮
    private void initNavBarCustomView()
    {
        View layoutGpsStyle = LayoutInflater.from(this).inflate(R.layout.layout_carmanager_customtitle, null);
        buttonPersons = (Button)layoutGpsStyle.findViewById(R.id.buttonXianChe);
        buttonPersons.setText(R.string.companypersons_button_persons_title);

        buttonPersonsAuth = (Button)layoutGpsStyle.findViewById(R.id.buttonDaiLi);
        buttonPersonsAuth.setText(R.string.companypersons_button_personsauth_title);

        buttonPersons.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping an already selected tab does nothing, which avoids reloading the same
                // list.
                if(!buttonPersons.isSelected())
                {
                    // Any running query is cancelled first, because searchHttpData skips new
                    // requests while one is loading and the new tab's query would otherwise be
                    // dropped.
                    if (details.IsLoading()) {
                        details.cancelRequests();
                    }
                    buttonPersons.setSelected(true);
                    buttonPersonsAuth.setSelected(false);

                    // The refresh reaches searchHttpData, which reads the newly selected tab to
                    // pick statusCompany.
                    pullFrame.autoRefresh(true);
                }
            }
        });
        buttonPersonsAuth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!buttonPersonsAuth.isSelected())
                {
                    if (details.IsLoading()) {
                        details.cancelRequests();
                    }
                    buttonPersons.setSelected(false);
                    buttonPersonsAuth.setSelected(true);

                    pullFrame.autoRefresh(true);
                }
            }
        });

        // This method is only called for owners, so the members tab starts selected and the first
        // load asks for statusCompany 1.
        if(companyEO.getUserKey().equalsIgnoreCase(SelfPersonInfo.PersonUserEO().getKey()))
        {
            buttonPersons.setSelected(true);
        }

        // The custom title block is sized to 120 by 44 dp, converted to pixels for this screen.
        LinearLayout.LayoutParams paramsGpsStyle = new LinearLayout.LayoutParams(CommonBase.dipToPx(this, 120), CommonBase.dipToPx(this, 44));
        layoutGpsStyle.setLayoutParams(paramsGpsStyle);
        LinearLayout titleView = (LinearLayout) findViewById(R.id.layoutView);
        titleView.addView(layoutGpsStyle);
    }

    @Override
    protected void searchHttpData(boolean isFirst)
    {
        // While a request is in flight, a second refresh is ignored rather than queued.
        if (!details.IsLoading())
        {
            RequestParams params = URLManager.getDefaultParams();
            params.setUseJsonStreamer(true);
            params.put("userKey", SelfPersonInfo.PersonUserEO().getKey());          //自己key
            params.put("companyKey", companyEO.getKey());
            // The owner on the members tab sends statusCompany 1 and on the authentication tab
            // sends 2; an employee always sends 1, since no tabs exist for them.
            if(companyEO.getUserKey().equalsIgnoreCase(SelfPersonInfo.PersonUserEO().getKey()))
            {
                //自己有公司，是老板
                if(buttonPersons.isSelected())
                {
                    //成员
                    params.put("statusCompany", 1);
                }
                else
                {
                    //成员认证
                    params.put("statusCompany", 2);
                }
            }
            else
            {
                //自己有公司，是员工
                params.put("statusCompany", 1);
            }
            // The response lands in details, and the listener above then refreshes the list.
            details.postData(URLManager.getURL(URLManager.URL_SelectBuser), params);
        }
    }

    @Override
    protected void refreshHttpData()
    {
        super.refreshHttpData();

        // The adapter is only told to redraw when the response passes the status check; otherwise
        // the rows keep the previous data.
        if (checkHttpResponseStatus(details))
        {
            adapter.notifyDataSetChanged();
        }
    }

    //成员列表
    private BaseAdapter adapter = new PinnedSectionListView.PinnedSectionListAdapter() {
        @Override
        public boolean isEnabled(int position) {
            return true;
        }

        @Override
        public int getCount() {
            // The row count is the length of the last response array, so the list empties or grows
            // with every completed query.
            return details.getDataArray().length();
        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }

        @Override
        public int getItemViewType(int position) {
            return 0;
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
            if (convertView == null) {
                // With a single view type, every recycled row is a CellCompanyPerson and is
                // refilled from the bean at its position.
                convertView = new CellCompanyPerson((mContext));
            }
            BeanUserEO beanItem = details.getBeanList(position, BeanUserEO.class);
            ((CellCompanyPerson) convertView).setData(beanItem, 0);

            return convertView;
        }
    };

    //选择成员
    private AdapterView.OnItemClickListener listviewClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> listView, View view, int position, long id) {
            // Rows open a profile for employees, or for the owner on the members tab; on the
            // authentication tab taps are ignored. The null check covers employees, whose tab
            // buttons are never created.
            if(!companyEO.getUserKey().equalsIgnoreCase(SelfPersonInfo.PersonUserEO().getKey())
                    || (buttonPersons != null && buttonPersons.isSelected()))
            {
                //此人是员工
                //此人是老板，成员选项卡
                BeanUserEO beanItem = details.getBeanList(position, BeanUserEO.class);

                Intent intent = new Intent(CompanyPersonsActivity.this, ShowPersonInfoActivity.class);
                // The profile screen receives the member's key and is told not to react to taps on
                // the header.
                intent.putExtra("Key_UserKey", beanItem.getKey());
                intent.putExtra("Key_IsAllowClickHeader", false);
                startActivity(intent);
            }
        }
    };
}
