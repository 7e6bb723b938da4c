/*
 * Lists the agents linked to a car item and opens a person's profile when one is tapped. onResume
 * triggers the pull frame's auto refresh; searchHttpData posts the car item's key as supplyKey
 * through the shared details domain, whose onFinish hops to the UI thread to call refreshHttpData,
 * which redraws the list once the response passes the status check. The adapter and the click
 * listener both read rows from details by position, so both work on the last loaded response.
 */
package com.briririx.takeauto.app.companystorage;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fendatra.midlibrary.http.HttpJsonDomain;
import cn.fendatra.midlibrary.http.HttpJsonDomainListener;
import cn.fendatra.midlibrary.widget.listview.PinnedSectionListView;

import com.briririx.takeauto.R;
import com.briririx.takeauto.app.main.BaseFormActivity;
import com.briririx.takeauto.app.me.ShowPersonInfoActivity;
import com.briririx.takeauto.bean.BeanCarInfoDetails;
import com.briririx.takeauto.bean.BeanUserEO;
import com.briririx.takeauto.bean.SearchBean;
import com.briririx.takeauto.tools.ImageTools;
import com.briririx.takeauto.tools.URLManager;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 功能:车商关联经纪人信息展示
 */

public class AgentListActivity extends BaseFormActivity {

    /**
     * Extra carrying the serializable car item whose key filters the query; searchHttpData needs
     * it to be present.
     */
    public static final String Key_CarInfo = "Key_CarInfo";

    private BeanCarInfoDetails mCarItem;
    private Context mContext;
    private LayoutInflater mInflater;

    private HttpJsonDomain details;
    private PinnedSectionListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_pulllistviewactivity);
        mContext = this;
        mInflater = LayoutInflater.from(this);

        setFormTitle(R.string.agentlist_form_title);
        setLeftButtonOnDefaultClickListen();
        setRightButtonVisible(View.INVISIBLE);

        mCarItem = (BeanCarInfoDetails)getIntent().getSerializableExtra(Key_CarInfo);


        // One domain object is reused for every request and holds the parsed response that the
        // adapter reads.
        details = new HttpJsonDomain(this, new HttpJsonDomainListener() {
            @Override
            public void onProgress(long current, long total) {
            }

            @Override
            public void onFinish(boolean success, HttpJsonDomain domain) {
                // Runs whether or not the request succeeded, leaving the decision to
                // checkHttpResponseStatus; the work is posted to the UI thread because it updates
                // the adapter.
                Runnable taskRunnableShowDetail = new Runnable() {
                    public void run() {
                        refreshHttpData();
                    }
                };
                runOnUiThread(taskRunnableShowDetail);
            }
        });

        setInitPullHeaderView();

        listView = (PinnedSectionListView)findViewById(R.id.listView);
        listView.setCacheColorHint(0);
        listView.setBackgroundColor(getResources().getColor(R.color.white));
        listView.setCacheColorHint(0);
        ColorDrawable line = new ColorDrawable(getResources().getColor(R.color.listviewdividercolor));
        listView.setDivider(line);
        listView.setDividerHeight(1);
        listView.setSelector(R.drawable.selector_listview_style);
        listView.setOnItemClickListener(listviewClick);
        listView.setAdapter(adapter);

        setInitPullOfListView(listView);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Posted to the frame's queue so the refresh starts after onResume returns; it runs each
        // time the screen comes back to the front, reloading the list.
        pullFrame.post(new Runnable() {
            @Override
            public void run() {
                pullFrame.autoRefresh();
            }
        });
    }

    protected void searchHttpData(boolean isFirstTimer) {
        // A request already in flight makes this call a no-op, so repeated pulls do not stack
        // requests.
        if (!details.IsLoading()) {
            super.searchHttpData(isFirstTimer);
            SearchBean search = new SearchBean();
            search.addExp("supplyKey", mCarItem.getKey());
            details.postData(URLManager.getURL(URLManager.URL_SelectAgentBuser), search);
        }
    }

    protected void refreshHttpData() {
        super.refreshHttpData();
        // The list is redrawn only when the response status check passes.
        if (checkHttpResponseStatus(details)) {
            adapter.notifyDataSetChanged();
        }
    }

    private BaseAdapter adapter = new PinnedSectionListView.PinnedSectionListAdapter(){
        @Override
        public boolean isEnabled(int i) {
            return true;
        }

        @Override
        public int getCount() {
            // Row count is the length of the domain's current data array, one row per agent.
            return details.getDataArray().length();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }


        // Every row uses the single view type 0, so all rows share one recyclable layout.
        @Override
        public int getItemViewType(int position) {
            return 0;
        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The bean for this row is parsed from the response on each call, at the same index
            // the click listener later uses.
            BeanUserEO beanItem = details.getBeanList(position, BeanUserEO.class);

            if (null == convertView) {
                convertView = mInflater.inflate(R.layout.layout_cell_companyinfo, null);
            }
            ImageView imageView = (ImageView)convertView.findViewById(R.id.imageView);
            TextView textViewTitle = (TextView)convertView.findViewById(R.id.textViewTitle);
            TextView textViewDetails = (TextView)convertView.findViewById(R.id.textViewDetails);

            // The avatar loads as a thumbnail URL with a default person image as placeholder; the
            // title and detail lines show the name and company text.
            ImageLoader.getInstance().displayImage(ImageTools.getThumbnailUrl(beanItem.getImgUrl()), imageView, getDefaultImageOptions(R.drawable.defaultpersonlogo));
            textViewTitle.setText(beanItem.getCnName());
            textViewDetails.setText(beanItem.getCompanyShow());

            return convertView;
        }
    };

    private AdapterView.OnItemClickListener listviewClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Passes the tapped agent's key to the profile screen under Key_UserKey.
            BeanUserEO userEO = details.getBeanList(position, BeanUserEO.class);

            Intent intent = new Intent(AgentListActivity.this, ShowPersonInfoActivity.class);
            intent.putExtra("Key_UserKey", userEO.getKey());

            startActivity(intent);
        }
    };
}
