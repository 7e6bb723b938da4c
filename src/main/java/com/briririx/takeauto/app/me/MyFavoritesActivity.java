/*
 * Shows the user's saved favorites in a pull-to-refresh list with three tabs (company, car and
 * personal), chosen by buttons added to the title area. A tab change cancels any running request,
 * hides the old rows and starts an auto refresh. searchHttpData then posts the selected tab's
 * query through the one shared request object. The finish callback hands refreshHttpData to the UI
 * thread, which shows rows only once a successful response is tagged, via requestedTab and
 * loadedTab, with the tab that asked for it. Building rows and handling clicks both follow
 * whichever button is selected.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.fendatra.midlibrary.CommonBase;
import cn.fendatra.midlibrary.http.HttpJsonDomain;
import cn.fendatra.midlibrary.http.HttpJsonDomainListener;
import cn.fendatra.midlibrary.widget.listview.PinnedSectionListView;

import com.briririx.takeauto.R;
import com.briririx.takeauto.app.chat.FriendListViewLayout;
import com.briririx.takeauto.app.companystorage.CarInfoDetailActivity;
import com.briririx.takeauto.app.companystorage.MyCompanyActivity;
import com.briririx.takeauto.app.main.BaseFormActivity;
import com.briririx.takeauto.app.searchcar.CellCarManager_SearchCarResult;
import com.briririx.takeauto.bean.BeanCarInfoDetails;
import com.briririx.takeauto.bean.BeanCompanyEO;
import com.briririx.takeauto.bean.BeanUserEO;
import com.briririx.takeauto.bean.SearchBean;
import com.briririx.takeauto.tools.Common;
import com.briririx.takeauto.tools.URLManager;
import com.briririx.takeauto.tools.Util;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/***
 * 我的收藏
 *
 */
public class MyFavoritesActivity extends BaseFormActivity {


    private Button buttonCompany;
    private Button buttonCar;
    private Button buttonNew;
    private LayoutInflater mInflater;
    private PinnedSectionListView listView;
    private Context mContext;
    /**
     * All three tabs share this one request object. Its data array backs the adapter, and rows
     * are shown only while it holds the selected tab's data.
     */
    private HttpJsonDomain details;
    /** Tab whose request was posted last, and tab whose data the request object now holds. */
    private int requestedTab = 0;
    /**
     * Both start at 0, the company tab, which initNavBarCustomView selects first.
     */
    private int loadedTab = 0;

    /**
     * Maps the selection to a tab number: 0 when company is selected, else 2 when personal is,
     * else 1. The car tab is therefore the fallback whenever neither of the others is selected,
     * and the adapter's view types use the same numbering.
     */
    private int selectedTab() {
        return buttonCompany.isSelected() ? 0 : buttonNew.isSelected() ? 2 : 1;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_pulllistviewactivity);

        Util.MyLog("Activity_Name", "-----------------MyFavoritesActivity----------------", true);

        mContext = this;
        mInflater = LayoutInflater.from(this);

        setInitPullHeaderView();
        initNavBarCustomView();
        setLeftButtonOnDefaultClickListen();
        setRightButtonVisible(View.INVISIBLE);

        // The finish callback passes refreshHttpData to runOnUiThread, because that method updates
        // the adapter and the list it backs.
        details = new HttpJsonDomain(this, new HttpJsonDomainListener() {
            @Override
            public void onProgress(long bytesWritten, long totalSize) {
            }

            @Override
            public void onFinish(boolean success, HttpJsonDomain domain) {
                Runnable r = new Runnable() {

                    @Override
                    public void run() {
                        refreshHttpData();

                    }
                };
                MyFavoritesActivity.this.runOnUiThread(r);
            }
        });


        listView = (PinnedSectionListView) findViewById(R.id.listView);

        listView.setCacheColorHint(0);
        listView.setDivider(new ColorDrawable(getResources().getColor(R.color.listviewdividercolor)));
        listView.setDividerHeight(1);
        listView.setSelector(R.drawable.selector_listview_style);
        listView.setOnItemClickListener(listviewClick);
        // The adapter is an instance field initialised before onCreate runs, so it already exists
        // here; its getCount reads details, which was created just above.
        listView.setAdapter(adapter);

        setInitPullOfListView(listView);

        // Starts the first load by posting autoRefresh to run after the current layout pass,
        // unless the pull frame is already set to refresh on its own.
        if (!pullFrame.isAutoRefresh()) {
            pullFrame.post(new Runnable() {

                @Override
                public void run() {
                    pullFrame.autoRefresh();
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    private void initNavBarCustomView() {

        View layoutGpsStyle = LayoutInflater.from(this).inflate(R.layout.layout_carmanager_customtitle, null);
        buttonCompany = (Button) layoutGpsStyle.findViewById(R.id.buttonXianChe);
        buttonCompany.setText(R.string.myfavorities_button_company_title);

        buttonCar = (Button) layoutGpsStyle.findViewById(R.id.buttonDaiLi);
        buttonCar.setText(R.string.myfavorities_button_car_title);

        buttonNew = (Button) layoutGpsStyle.findViewById(R.id.buttonSaled);
        buttonNew.setText("个人");
        buttonCompany.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // Taps on the tab already shown are ignored. Otherwise the running request is
                // cancelled, because searchHttpData posts nothing while one is loading.
                // notifyDataSetChanged then empties the list at once, since loadedTab no longer
                // matches the selected tab, and autoRefresh(true) loads the new tab.
                if (!buttonCompany.isSelected()) {

                    if (details.IsLoading()) {
                        details.cancelRequests();
                    }

                    buttonCompany.setSelected(true);
                    buttonCar.setSelected(false);
                    buttonNew.setSelected(false);
                    adapter.notifyDataSetChanged();

                    pullFrame.autoRefresh(true);

                }
            }
        });
        buttonCar.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // Same steps as the company tab, selecting car instead.
                if (!buttonCar.isSelected()) {

                    if (details.IsLoading()) {
                        details.cancelRequests();
                    }

                    buttonCompany.setSelected(false);
                    buttonCar.setSelected(true);
                    buttonNew.setSelected(false);
                    adapter.notifyDataSetChanged();

                    pullFrame.autoRefresh(true);
                }
            }
        });

        buttonNew.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // Same steps as the company tab, selecting personal instead.
                if (!buttonNew.isSelected()) {

                    if (details.IsLoading()) {
                        details.cancelRequests();
                    }

                    buttonCompany.setSelected(false);
                    buttonCar.setSelected(false);
                    buttonNew.setSelected(true);
                    adapter.notifyDataSetChanged();
                    pullFrame.autoRefresh(true);
                }
            }
        });
        // Company is the tab shown first, matching the initial value 0 of requestedTab and
        // loadedTab.
        buttonCompany.setSelected(true);
        // The three-button bar is sized at 120 by 44 dp, converted to pixels for this screen,
        // before it is added to the title area.
        android.widget.LinearLayout.LayoutParams paramsGpsStyle = new android.widget.LinearLayout.LayoutParams(
                CommonBase.dipToPx(this, 120), CommonBase.dipToPx(this, 44));

        layoutGpsStyle.setLayoutParams(paramsGpsStyle);
        ((LinearLayout) findViewById(R.id.layoutView)).addView(layoutGpsStyle);
    }

    /**
     * The row count comes from the response array when it holds the selected tab's data, else
     * it is 0, and every row's type follows the selected tab: 0 for company, 1 for car, 2 for
     * personal.
     */
    private BaseAdapter adapter = new PinnedSectionListView.PinnedSectionListAdapter() {

        @Override
        public boolean isEnabled(int position) {
            return true;
        }

        public int getCount() {

            // Example: on the car tab with company data still held, loadedTab is 0 and
            // selectedTab() is 1, so the count stays 0. Rows appear once the car response succeeds
            // and refreshHttpData sets loadedTab to 1.
            if (loadedTab != selectedTab()) {
                return 0;
            }
            return details.getDataArray().length();
        }

        public Object getItem(int position) {

            return null;
        }

        public long getItemId(int position) {
            return 0;
        }

        @Override
        public int getViewTypeCount() {
            return 3;
        }

        @Override
        public int getItemViewType(int position) {

            // Same mapping as selectedTab(), kept within the range 0 to 2 that getViewTypeCount
            // allows.
            return buttonCompany.isSelected() ? 0 : buttonNew.isSelected() ? 2 : 1;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            // The passed-in view is dropped, so every row is inflated or constructed anew. A
            // recycled row built with another tab's layout is therefore never filled with this
            // tab's data.
            convertView = null;
            if (buttonCompany.isSelected()) {
                convertView = mInflater.inflate(R.layout.layout_cell_my_personheaderinfo, null);
            }else if(buttonNew.isSelected()){
                convertView = new FriendListViewLayout(MyFavoritesActivity.this);
            } else {
                convertView = new CellCarManager_SearchCarResult(mContext);
                ((CellCarManager_SearchCarResult) convertView).setCheckVisible(View.GONE);
                ((CellCarManager_SearchCarResult) convertView).imageViewMore.setVisibility(View.VISIBLE);

            }

            if (buttonCompany.isSelected()) {
                BeanCompanyEO beanItem = details.getBeanList(position, BeanCompanyEO.class);

                ImageView imageView = (ImageView) convertView.findViewById(R.id.imageViewHeader);

                ImageLoader.getInstance().displayImage(
                        Common.getImageUrlForSmall(beanItem.getImgUrl()), imageView,
                        getDefaultImageOptions(R.drawable.defaultimglogo));

                TextView textView = (TextView) convertView.findViewById(R.id.textViewTitle);
                textView.setText(beanItem.getCnName());

                TextView detailsView = (TextView) convertView.findViewById(R.id.textViewDetails);
                detailsView.setText(beanItem.getAddress());
                TextView stateView = (TextView) convertView.findViewById(R.id.textViewState);
                stateView.setVisibility(View.GONE);
                ImageView authView = (ImageView) convertView.findViewById(R.id.imageViewAuth);
                authView.setVisibility(View.GONE);
            }  else if(buttonNew.isSelected()){

                FriendListViewLayout fl = (FriendListViewLayout) convertView;
                // For the personal tab, the whole user list is rebuilt from the response on every
                // row and kept in dataList, which the click listener then reads by position.
                dataList = details.getBeanList(BeanUserEO.class);
                fl.setData(dataList.get(position));

            } else {
                BeanCarInfoDetails beanItem = details.getBeanList(position, BeanCarInfoDetails.class);
                ((CellCarManager_SearchCarResult) convertView).setData(beanItem, false);
            }

            return convertView;
        }
    };
    private AdapterView.OnItemClickListener listviewClick = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // The click target follows the selected tab, and position indexes the same response
            // array that getCount sized. A car row opens the detail screen with the car key,
            // operation type 2 and the car's company key.
            if (buttonCompany.isSelected()) {
                BeanCompanyEO beanItem = details.getBeanList(position, BeanCompanyEO.class);


                Intent intent = new Intent(MyFavoritesActivity.this, MyCompanyActivity.class);
                intent.putExtra("Key_CompanyKey", beanItem.getKey());

                startActivity(intent);
            } else if(buttonNew.isSelected()){
                BeanUserEO user = dataList.get(position);

                Intent intent = new Intent(mContext,ShowPersonInfoActivity.class);
                intent.putExtra("Key_UserKey",user.getKey());
                startActivity(intent);
            }else {
                BeanCarInfoDetails mCarItem = details.getBeanList(position, BeanCarInfoDetails.class);
                Intent intent = new Intent(MyFavoritesActivity.this, CarInfoDetailActivity.class);
                intent.putExtra("jsonKey", mCarItem.getKey());
                intent.putExtra("Key_OperType", 2);
                intent.putExtra("Key_CompanyKey", mCarItem.getCompanyKey());
                startActivity(intent);
            }

        }
    };

    @Override
    protected void searchHttpData(boolean isFirst) {
        // While a request is still loading, the call does nothing, so requestedTab keeps naming
        // the tab of the request in flight. Otherwise the tab is recorded before posting, so that
        // refreshHttpData can tag the response with it.
        if (!details.IsLoading()) {
            requestedTab = selectedTab();

            if (buttonCompany.isSelected()) {
                final String strPostUrl = URLManager.getURL(URLManager.URL_SelectFavoriteCompany);
                SearchBean searchBean = new SearchBean();
                details.postData(strPostUrl, searchBean);
            }else if(buttonNew.isSelected()){
                final String strPostUrl = URLManager.getURL(URLManager.URL_Friend_Select);
                SearchBean searchBean = new SearchBean();
                searchBean.addExp("","");
                details.postData(strPostUrl, searchBean);
            } else {

                SearchBean searchBean = new SearchBean();
                final String strPostUrl = URLManager.getURL(URLManager.URL_SelectFavoriteSupply);
                details.postData(strPostUrl, searchBean);

            }

        }
    }

    @Override
    protected void refreshHttpData() {
        super.refreshHttpData();

        // Only a response that passes the status check moves loadedTab. When the check fails,
        // loadedTab keeps its old value, so after a tab change the list stays empty.
        if (checkHttpResponseStatus(details)) {
            loadedTab = requestedTab;
            adapter.notifyDataSetChanged();
        }

    }

    /**
     * Holds the personal tab's users; getView sets it and the click listener reads it, and it
     * stays null until a personal row has been built.
     */
    private List<BeanUserEO>dataList;


}
