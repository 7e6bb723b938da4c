/*
 * Shows the signed-in user's company page and picks one of three screens from the user's company
 * status. Status 0 or 9 offers to create, re-apply for or join a company, status 2 shows the
 * pending company, and any other status builds a paged, filterable car list with a bottom action
 * menu. Loading runs in two stages: searchHttpData posts a filter-definition request through
 * detailsFilter, and its reply reaches refreshFilterData, which fills the filter menu and header
 * summary and then calls searchHttpDataNext to post the car query through details. The car reply
 * reaches refreshHttpData, which replaces or appends to locate_list according to the shared flags
 * isPullEnabled, isLoadMore and isLessOnePage, advances the page counter and decides whether more
 * pages remain. Scrolling to the last row calls loadMoreResult, and an OK result from the release,
 * operation or detail screens posts a fresh pull refresh.
 */
package com.briririx.takeauto.app.companystorage;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.fendatra.midlibrary.CommonBase;
import cn.fendatra.midlibrary.http.HttpJsonDomain;
import cn.fendatra.midlibrary.http.HttpJsonDomainListener;
import cn.fendatra.midlibrary.widget.filter.JYHFilterMenuItem;
import cn.fendatra.midlibrary.widget.filter.JYHFilterMenuView;
import cn.fendatra.midlibrary.widget.listview.PinnedSectionListView;

import com.briririx.takeauto.MyApplication;
import com.briririx.takeauto.R;
import com.briririx.takeauto.app.main.BaseFormActivity;
import com.briririx.takeauto.app.me.AddExistComapnyActivity;
import com.briririx.takeauto.app.me.CompanyAuthActivity;
import com.briririx.takeauto.app.me.MyAgentActivity;
import com.briririx.takeauto.app.me.ReapplyCompanyAuthActivity;
import com.briririx.takeauto.app.searchcar.CellCarManager_SearchCarResult;
import com.briririx.takeauto.bean.BeanCarInfoDetails;
import com.briririx.takeauto.bean.BeanCompanyEO;
import com.briririx.takeauto.bean.SearchBean;
import com.briririx.takeauto.dialog.widget.ListDialog;
import com.briririx.takeauto.multipic.SelectImageDetailsActivity;
import com.briririx.takeauto.tools.Common;
import com.briririx.takeauto.tools.DialogTools;
import com.briririx.takeauto.tools.ImageTools;
import com.briririx.takeauto.tools.SelfPersonInfo;
import com.briririx.takeauto.tools.URLManager;
import com.briririx.takeauto.tools.Util;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CarManagerActivity extends BaseFormActivity {

    /**
     * Prefix handed to filterMenuView.setSaveKeyHeader in init, so this screen's filter settings
     * are kept under their own key header.
     */
    private static final String Key_SaveXianChe_Header = "CarManager_XianChe_";

    /**
     * Footer widgets and the handler are all created by init_Foot_Layout, so they stay null until
     * init runs, which happens only for a company user.
     */
    public ProgressBar pg;
    public View moreView;
    public TextView textView;
    public Handler handler;

    /**
     * Mirrors the base form's pull flag through the setIsPullEnabled override; searchHttpData also
     * sets it, and refreshHttpData reads it to decide whether a reply replaces the list, then
     * clears it after a reset.
     */
    private boolean isPullEnabled;
    /**
     * Set when an idle scroll reaches the last row; only the short-list branch of refreshHttpData
     * clears it.
     */
    private boolean isLoadMore;
    /**
     * True when the last row is visible while loading is unfinished, that is, when every loaded
     * row fits on one screen.
     */
    private boolean isLessOnePage;

    private PinnedSectionListView listView;

    private Context mContext;
    private Button myFloatingButton;
    private LinearLayout BottomMenu;
    private ImageView releaseCar, topCar, deleteCar;

    private BeanCompanyEO beanCompanyEO;
    /**
     * details carries the car query, detailsFilter the filter definitions, and detailsTop is
     * rebuilt for each batch top request.
     */
    private HttpJsonDomain details, detailsFilter,detailsTop;

    /**
     * Page number for the next car query: it is reset to 1 before a list is replaced and
     * incremented after every accepted reply, so after the first page arrives it is 2 and a
     * load-more asks for page 2.
     */
    int count = 1;
    /**
     * Also the threshold refreshHttpData uses to decide that no further page exists.
     */
    private Integer pageSize = 15;
    /**
     * Search time returned with the last car reply; non-first queries send it as timeTo so later
     * pages are requested against the same point in time.
     */
    private Date time = null;
    private boolean isLoadFinish = false;//是否加载全部

    private ImageView imageViewVip;

    private JYHFilterMenuView filterMenuView;
    private List<JYHFilterMenuItem> filterItemList;
    private TextView textViewFilterContent, textViewClear;

    /**
     * Set when the filter menu is confirmed with at least one filter; on exit from the back key
     * the saved filters are cleared if it is set.
     */
    private boolean isFilterMenuSelected = false;
    int selectedTextColor = 0;
    /**
     * List size before the latest page was appended; refreshHttpData compares it with the new size
     * to detect the end.
     */
    int lastSize = 0;

    private RelativeLayout company_not_register_layout;
    private ImageView companyLogo, applyingCompanyLogo;
    private TextView companyNname, selfName, selfPosition, companyName, companyStatus;
    private TextView agentedAuto, selectAuto;

    /**
     * Every car loaded so far across pages; the adapter reads it directly, so any change needs
     * notifyDataSetChanged.
     */
    private List<BeanCarInfoDetails> locate_list = new ArrayList<BeanCarInfoDetails>();
    /**
     * Single view type with every row enabled; rows are CellCarManager_SearchCarResult cells that
     * are built once and rebound for each position.
     */
    private BaseAdapter adapter = new PinnedSectionListView.PinnedSectionListAdapter() {
        @Override
        public boolean isEnabled(int position) {
            return true;
        }

        @Override
        public int getCount() {
            return locate_list.size();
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
            return locate_list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            BeanCarInfoDetails beanItem = locate_list.get(position);
            if (convertView == null) {
                // Visibility of the check box and the more icon is set only when a cell is
                // created, and recycled cells keep it, so only setData runs on every bind.
                convertView = new CellCarManager_SearchCarResult(mContext);
                ((CellCarManager_SearchCarResult) convertView).setCheckVisible(View.GONE);
                ((CellCarManager_SearchCarResult) convertView).imageViewMore.setVisibility(View.VISIBLE);
            }
            ((CellCarManager_SearchCarResult) convertView).setData(beanItem, false);
            return convertView;
        }
    };
    /**
     * Opens the car detail with request code 300, so an OK result from it triggers a refresh in
     * onActivityResult.
     */
    private AdapterView.OnItemClickListener listviewClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (checkCompanyAuthStatus()) {
                // With a header and a footer added, parent.getAdapter() is the list's
                // header/footer wrapper, so position counts the filter header row, and the header
                // and footer rows give a null item, which the check below skips.
                BeanCarInfoDetails mCarItem = (BeanCarInfoDetails) parent.getAdapter()
                        .getItem(position);
                if (mCarItem != null) {
                    Intent intent = new Intent(CarManagerActivity.this, CarInfoDetailActivity.class);
                    intent.putExtra("jsonKey", mCarItem.getKey());
                    intent.putExtra("Key_CompanyKey", mCarItem.getCompanyKey());
                    startActivityForResult(intent, 300);
                }
            }
        }
    };

    /**
     * refreshHttpData drops any car reply while this is true.
     */
    private boolean isFinish = false;

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.layout_mycompany);
        mContext = this;
        applyingCompanyLogo = (ImageView) findViewById(R.id.applyingCompanyLogo);
        companyName = (TextView) findViewById(R.id.companyName);
        companyStatus = (TextView) findViewById(R.id.companyStatus);
        company_not_register_layout = (RelativeLayout) findViewById(R.id.company_not_register_layout);
        setFormTitle("个人主页");
        setLeftButtonVisible(View.VISIBLE);
        setRightButtonVisible(View.INVISIBLE);
        setRightButtonOnClickListen(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkCompanyAuthStatus()) {
                    // 公司信息
                    Intent intent = new Intent(CarManagerActivity.this,
                            MyCompanyActivity.class);
                    startActivity(intent);
                }
            }
        });

        // Status 0 or 9 shows the join layout and hides the left button, because init, which turns
        // that button into the filter toggle, is not run on this path.
        if (SelfPersonInfo.PersonUserEO().getStatusCompany() == 0
                || SelfPersonInfo.PersonUserEO().getStatusCompany() == 9) {//未认证和无效状态
            company_not_register_layout.setVisibility(View.VISIBLE);
            companyStatus.setText("您还没有加入公司，请赶快加入我们!");
            setLeftButtonVisible(View.INVISIBLE);
            applyingCompanyLogo.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The status is read again at click time, so the dialog opens only if the user
                    // is still in status 0 or 9.
                    if (SelfPersonInfo.PersonUserEO().getStatusCompany()
                            == 0
                            || SelfPersonInfo.PersonUserEO()
                            .getStatusCompany() == 9) {
                        // 未验证或验证失败
                        ListDialog builder = DialogTools
                                .listDialog(
                                        CarManagerActivity.this,
                                        R.string.selfpersoninfo_companyauth_dialog_title);
                        // Re-applying is offered only when the user already has a company key and
                        // the status is 9; otherwise the dialog offers to create a company, and
                        // joining an existing one is always offered.
                        if (!TextUtils.isEmpty(SelfPersonInfo.PersonUserEO()
                                .getCompanyKey())
                                && SelfPersonInfo.PersonUserEO()
                                .getStatusCompany() == 9) {
                            // 允许重新提交
                            builder.addItem(
                                    R.string.selfpersoninfo_companyauth_recreate_title,
                                    new OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // 重新验证
                                            Intent intent = new Intent(
                                                    CarManagerActivity.this,
                                                    ReapplyCompanyAuthActivity.class);
                                            intent.putExtra(
                                                    "Key_CompanyKey",
                                                    SelfPersonInfo
                                                            .PersonUserEO()
                                                            .getCompanyKey());
                                            startActivity(intent);
                                        }
                                    });
                        } else {
                            builder.addItem(
                                    R.string.selfpersoninfo_companyauth_create_title,
                                    new OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // 创建
                                            Intent intent = new Intent(
                                                    CarManagerActivity.this,
                                                    CompanyAuthActivity.class);
                                            startActivity(intent);
                                        }
                                    });
                        }
                        builder.addItem(
                                R.string.selfpersoninfo_companyauth_addexist_title,
                                new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // 添加
                                        Intent intent = new Intent(
                                                CarManagerActivity.this,
                                                AddExistComapnyActivity.class);
                                        startActivity(intent);
                                    }
                                });
                        builder.show();
                    }
                }
            });
        } else if (SelfPersonInfo.PersonUserEO().getStatusCompany() == 2) {//认证中状态
            company_not_register_layout.setVisibility(View.VISIBLE);
            companyName.setText(SelfPersonInfo.PersonUserEO().getCompanyeo().getCnName());
            companyStatus.setText("公司正在认证中，请等待!");
            ImageLoader.getInstance().displayImage(
                    ImageTools.getThumbnailUrl(SelfPersonInfo.PersonUserEO().getCompanyeo().getImgUrl()), applyingCompanyLogo,
                    Common.getDefaultImageOptions(R.drawable.addus));
        } else {
            // Any other status builds the car list and the bottom menu; init must come first
            // because initBottomMenu's delete action reads details.
            init();
            initBottomMenu();
        }
        Util.MyLog("Activity_Name", "-----------------CarManagerActivity----------------", true);
    }

    /**
     * Fills the profile header from SelfPersonInfo: the user's name and thumbnail always, with a
     * tap on the thumbnail opening the full image over the network.
     */
    public void initHeadViewInfo() {
        beanCompanyEO = SelfPersonInfo.PersonUserEO().getCompanyeo();
        companyLogo = (ImageView) findViewById(R.id.me_company_logo);
        companyNname = (TextView) findViewById(R.id.me_company_name);
        selfName = (TextView) findViewById(R.id.me_self_name);
        imageViewVip = (ImageView) findViewById(R.id.me_Company_Vip);
        selfPosition = (TextView) findViewById(R.id.me_position);

        selfName.setText(SelfPersonInfo.PersonUserEO().getCnName());

        ImageLoader.getInstance().displayImage(
                ImageTools.getThumbnailUrl(SelfPersonInfo.PersonUserEO()
                        .getImgUrl()), companyLogo,
                Common.getDefaultImageOptions(R.drawable.defaultpersonlogo));

        companyLogo.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(CarManagerActivity.this, SelectImageDetailsActivity.class);
                intent.putExtra("Key_ImgType", "net");
                intent.putExtra("Key_ImgPath", SelfPersonInfo.PersonUserEO().getImgUrl());
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });

        // The company name and VIP badge are set only when the user has a company; the role name
        // is shown only when it is non-empty, otherwise selfPosition keeps the text from the
        // layout.
        if (beanCompanyEO != null) {
            // 加载图片
            ImageLoader.getInstance().displayImage(
                    ImageTools.getThumbnailUrl(SelfPersonInfo.PersonUserEO()
                            .getImgUrl()), companyLogo,
                    Common.getDefaultImageOptions(R.drawable.defaultpersonlogo));

            companyLogo.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent intent = new Intent(CarManagerActivity.this, SelectImageDetailsActivity.class);
                    intent.putExtra("Key_ImgType", "net");
                    intent.putExtra("Key_ImgPath", SelfPersonInfo.PersonUserEO().getImgUrl());
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            });

            companyNname.setText(beanCompanyEO.getCnName());
            selfName.setText(SelfPersonInfo.PersonUserEO().getCnName());
            if (SelfPersonInfo.PersonUserEO() != null && SelfPersonInfo.PersonUserEO().getRole() != null && !TextUtils.isEmpty(SelfPersonInfo.PersonUserEO().getRole().getCnName())) {
                selfPosition.setText(SelfPersonInfo.PersonUserEO().getRole().getCnName());
            }
            if (beanCompanyEO.isVip()) {
                imageViewVip.setVisibility(View.VISIBLE);
            } else {
                imageViewVip.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Keeps a local copy of the pull flag so refreshHttpData can tell a pull refresh from a
     * load-more.
     */
    @Override
    protected void setIsPullEnabled(boolean isEnabled) {
        this.isPullEnabled = isEnabled;
        super.setIsPullEnabled(isEnabled);
    }

    @Override
    protected void setInitPullOfListView(final ListView mListView) {
        super.setInitPullOfListView(mListView);
        mListView.setOnScrollListener(new OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // A scroll state of 0 is the idle state; getCount includes the header and the
                // footer, so this fires once the list rests with its final row visible and loading
                // unfinished.
                if (scrollState == 0
                        && mListView.getLastVisiblePosition() == mListView
                        .getCount() - 1 && !isLoadFinish) {
                    isLoadMore = true;
                    loadMoreResult();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Pull-to-refresh is allowed only when the first row is at the top and its edge
                // sits on the list's top padding, that is, when the list is scrolled fully up; at
                // the same moment it records whether the list fits on one screen.
                if (view.getFirstVisiblePosition() == 0) {
                    View sectionView = view.getChildAt(0);

                    if (sectionView != null) {// 可以滚动
                        if (sectionView.getTop() == view.getPaddingTop()) {
                            if (!isLoadFinish) {// 未加载完毕
                                if (view.getLastVisiblePosition() == view
                                        .getCount() - 1) {// 最后一屏，可加载更多
                                    isLessOnePage = true;
                                } else {// 有滚动，可加载更多
                                    isLessOnePage = false;
                                }
                            }
                            setIsPullEnabled(true);
                        } else {
                            setIsPullEnabled(false);
                        }
                    } else {// 不可以滚动
                        // No child views exist yet, as with an empty list, so pulling stays
                        // enabled and the one-screen flag is taken from the positions alone.
                        if (!isLoadFinish) {
                            if (view.getLastVisiblePosition() == view.getCount() - 1) {
                                isLessOnePage = true;
                            } else {
                                isLessOnePage = false;
                            }
                        }
                        setIsPullEnabled(true);
                    }
                } else {
                    setIsPullEnabled(false);
                }
            }
        });
    }

    /**
     * Locks the pull frame and the list and shows the spinner; both are unlocked again in
     * refreshHttpData.
     */
    public void loadMoreResult() {
        pullFrame.setEnabled(false);
        listView.setEnabled(false);
        pg.setVisibility(View.VISIBLE);
        textView.setVisibility(View.GONE);
        // A zero delay still defers the work to the next pass of the main loop. searchHttpDataNext
        // only sends the request, so the notify below redraws rows already held, and the new page
        // is added when refreshHttpData runs.
        handler.postDelayed(new Runnable() {
            public void run() {
                // isFrist is false, so the last search time is sent as timeTo when one is known.
                searchHttpDataNext(false);
                textView.setVisibility(View.VISIBLE);
                pg.setVisibility(View.GONE);
                adapter.notifyDataSetChanged();
            }
        }, 0);
    }

    private void init_Foot_Layout() {
        // A new footer view is inflated on every call, which is why refreshHttpData removes the
        // old footer before calling this and adds the new one afterwards.
        moreView = getLayoutInflater().inflate(R.layout.moredata, null);
        textView = (TextView) moreView.findViewById(R.id.bt_load);
        pg = (ProgressBar) moreView.findViewById(R.id.pg);
        textView.setVisibility(View.GONE);
        handler = new Handler();
        textView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                loadMoreResult();
            }
        });
        // Also resets paging to page 1 with an empty list; clearing does not notify the adapter by
        // itself.
        count = 1;
        locate_list.clear();
        lastSize = 0;
    }

    /**
     * Wires the car-list screen in a fixed order: navigation buttons, filter menu, car request,
     * list with header and footer, filter request, then the first refresh.
     */
    private void init() {
        agentedAuto = (TextView) findViewById(R.id.agentedAuto);
        selectAuto = (TextView) findViewById(R.id.selectAuto);

        agentedAuto.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) { //已托管汽车
                Intent intent = new Intent(CarManagerActivity.this,
                        MyCompantAgentedCarActivity.class);
                startActivity(intent);
            }
        });

        selectAuto.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) { //待托管汽车
                Intent intent = new Intent(CarManagerActivity.this,
                        MyAgentActivity.class);
                startActivity(intent);
            }
        });
        selectedTextColor = getResources().getColor(R.color.headwhite);
        setInitPullHeaderView();
        // On confirm, the header summary and clear button are shown only when the menu holds
        // filters. Both branches post autoRefresh, so the refresh starts on the next main-loop
        // pass, and jump back to the first row.
        filterMenuView = new JYHFilterMenuView(this,
                new JYHFilterMenuView.JYHFilterMenuHandler() {

                    @Override
                    public void onFilterOK() {
                        if (filterMenuView.getFilterCount() != 0) {
                            isFilterMenuSelected = true;
                            textViewClear.setVisibility(View.VISIBLE);
                            textViewFilterContent.setVisibility(View.VISIBLE);
                            pullFrame.post(new Runnable() {//手动触发下拉刷新
                                @Override
                                public void run() {
                                    pullFrame.autoRefresh();
                                }
                            });
                            listView.setSelection(0);

                        } else {

                            textViewClear.setVisibility(View.GONE);
                            textViewFilterContent.setVisibility(View.GONE);
                            pullFrame.post(new Runnable() {
                                @Override
                                public void run() {
                                    pullFrame.autoRefresh();
                                }
                            });
                            listView.setSelection(0);
                        }
                    }
                });
        filterMenuView.setIsSingleView(false);
        filterMenuView.setSaveKeyHeader(Key_SaveXianChe_Header);
        // The filter menu uses this count URL with the user and company keys as request
        // parameters.
        filterMenuView.setRefreshCountUrl(URLManager.getURL(URLManager.URL_Count));
        filterMenuView.addRequestParam("userKey", SelfPersonInfo
                .PersonUserEO().getKey());
        filterMenuView.addRequestParam("companyKey",
                SelfPersonInfo.PersonUserEO().getCompanyKey());
        setLeftButtonBackground(R.drawable.selector_navbar_left_filter);
        setLeftButtonOnClickListen(new OnClickListener() {
            @Override
            public void onClick(View v) {
                filterMenuView.toggle();
            }
        });
        setLeftButtonVisible(View.VISIBLE);
        // refreshHttpData touches views, so the reply is always handed to runOnUiThread; it runs
        // whether or not the request succeeded, because refreshHttpData checks the response status
        // itself.
        details = new HttpJsonDomain(this, new HttpJsonDomainListener() {
            @Override
            public void onProgress(final long bytesWritten, final long totalSize) {
            }

            @Override
            public void onFinish(boolean isSucess, HttpJsonDomain hjd) {
                Runnable ui = new Runnable() {
                    @Override
                    public void run() {
                        refreshHttpData();
                    }
                };
                runOnUiThread(ui);
            }
        });

        // listView must be set before initHeaderLayout, which adds its row to it and creates the
        // two header text views hidden just below.
        listView = (PinnedSectionListView) findViewById(R.id.listView);

        listView.setCacheColorHint(0);
        listView.setCacheColorHint(0);
        listView.setDivider(new ColorDrawable(getResources().getColor(
                R.color.listviewdividercolor)));
        listView.setDividerHeight(1);
        listView.setSelector(R.color.transparent);
        listView.setOnItemClickListener(listviewClick);
        initHeaderLayout();
        textViewClear.setVisibility(View.GONE);
        textViewFilterContent.setVisibility(View.GONE);
        // Header and footer are added before setAdapter, since older platform versions throw when
        // they are added after an adapter is set.
        init_Foot_Layout();
        listView.addFooterView(moreView);
        listView.setAdapter(adapter);
        setInitPullOfListView(listView);

        // On a good filter reply the chain continues to the car query; on failure the pull
        // indicator is stopped and the list is unlocked, so the screen does not stay frozen.
        detailsFilter = new HttpJsonDomain(this, new HttpJsonDomainListener() {
            @Override
            public void onProgress(final long bytesWritten, final long totalSize) {
            }

            @Override
            public void onFinish(boolean isSucess, HttpJsonDomain hjd) {
                Runnable ui = new Runnable() {
                    @Override
                    public void run() {
                        if (checkHttpResponseStatus(detailsFilter)) {
                            refreshFilterData();
                        } else {
                            pullFrame.refreshComplete();
                            pullFrame.setEnabled(true);
                            listView.setEnabled(true);
                        }
                    }
                };
                runOnUiThread(ui);
            }
        });

        // Only a status 1 user gets an automatic first load, and only when no refresh is already
        // running; authorisation is checked again when the posted runnable runs.
        if (SelfPersonInfo.PersonUserEO().getStatusCompany() == 1 && !pullFrame.isAutoRefresh()) {
            pullFrame.post(new Runnable() {
                @Override
                public void run() {
                    if (checkCompanyAuthStatus()) {
                        pullFrame.autoRefresh();
                    }
                }
            });
        }
    }

    /**
     * Bottom menu actions: release opens the new-car screen with request 200, top asks for
     * confirmation and then sends a batch top request, and delete opens the operation screen with
     * request 100.
     */
    private void initBottomMenu() {
        myFloatingButton = (Button) findViewById(R.id.floatingButton);
        BottomMenu = (LinearLayout) findViewById(R.id.maycompany_menu);
        releaseCar = (ImageView) findViewById(R.id.company_release);
        topCar = (ImageView) findViewById(R.id.company_top);
        deleteCar = (ImageView) findViewById(R.id.company_delete);

        releaseCar.setOnClickListener(new OnClickListener() {
            public void onClick(View arg0) {
                if (checkCompanyAuthStatus()) {
                    Intent intent = new Intent(CarManagerActivity.this,
                            ReleaseNewCarActivity.class);
                    intent.putExtra("Key_IsFromAgented", false);
                    startActivityForResult(intent, 200);
                }
            }
        });

        topCar.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkCompanyAuthStatus()) {
                    int msg = R.string.Dialog_MSG_RefreshTime;
                    DialogTools.alertDialog(CarManagerActivity.this, msg, new OnClickListener() {
                        @Override
                        public void onClick(View arg0) {//确定
                            ProgressShow(R.string.baseform_progress_waittip);
                            // A new request object is built for each confirmation; its reply hides
                            // the progress, shows the success tip only when the status check
                            // passes, and always closes the bottom menu.
                            detailsTop = new HttpJsonDomain(CarManagerActivity.this, new HttpJsonDomainListener() {
                                @Override
                                public void onProgress(final long bytesWritten, final long totalSize) {

                                }

                                @Override
                                public void onFinish(boolean isSucess, HttpJsonDomain hjd) {
                                    Runnable ui = new Runnable() {
                                        @Override
                                        public void run() {
                                            ProgressHide();
                                            if (checkHttpResponseStatus(detailsTop)) {
                                                DialogTools.alertDialog(CarManagerActivity.this, R.string.refresh_success_tip, null);
                                                adapter.notifyDataSetChanged();
                                            }
                                            BottomMenu.setVisibility(View.GONE);
                                        }
                                    };
                                    runOnUiThread(ui);
                                }
                            });
                            doTopBatch(detailsTop);
                        }
                    }, null);
                }
            }
        });

        deleteCar.setOnClickListener(new OnClickListener() {
            public void onClick(View arg0) {
                if (checkCompanyAuthStatus()) {
                    Intent intent = new Intent(CarManagerActivity.this,
                            OperationCarsActivity.class);
                    // Passes the data array of the most recent car reply held by details, with
                    // operation type 1.
                    intent.putExtra("Key_CarItemList",
                            details.getDataArray().toString());
                    intent.putExtra("Key_OperationType",
                            1);
                    startActivityForResult(intent, 100);
                }
            }
        });

        // Tapping the menu itself or the floating button toggles the menu's visibility.
        BottomMenu.setOnClickListener(new OnClickListener() {//如果显示，则隐藏
            @Override
            public void onClick(View v) {
                if (BottomMenu.isShown()) {
                    BottomMenu.setVisibility(View.GONE);
                } else {
                    BottomMenu.setVisibility(View.VISIBLE);
                }
            }
        });

        myFloatingButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (BottomMenu.isShown()) {
                    BottomMenu.setVisibility(View.GONE);
                } else {
                    BottomMenu.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Builds the filter header row with a weight sum of 3: the summary takes 2 parts as a single
     * line ellipsized at the end, and the clear button takes 1 part, right aligned. Widths are 0
     * so that the weights decide them; margins are 5, 10 and 17 dp converted to pixels.
     */
    private void initHeaderLayout() {
        int intSize5 = CommonBase.dipToPx(this, 5);
        int intSize10 = CommonBase.dipToPx(this, 10);
        int intSize17 = CommonBase.dipToPx(this, 17);
        int intSize30 = CommonBase.dipToPx(this, 30);

        // root
        LinearLayout layoutRoot = new LinearLayout(this);
        layoutRoot.setBackgroundResource(R.color.cellgroupbackcolor);
        layoutRoot.setOrientation(LinearLayout.HORIZONTAL);
        layoutRoot.setWeightSum(3);
        AbsListView.LayoutParams paramRoot = new AbsListView.LayoutParams(
                AbsListView.LayoutParams.FILL_PARENT,
                AbsListView.LayoutParams.WRAP_CONTENT);
        layoutRoot.setLayoutParams(paramRoot);

        // content
        textViewFilterContent = new TextView(this);
        LinearLayout.LayoutParams paramButton_filterContent = new LinearLayout.LayoutParams(
                0,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        paramButton_filterContent.weight = 2;
        paramButton_filterContent.setMargins(intSize10, intSize5, intSize10, intSize10);
        textViewFilterContent.setSingleLine();
        textViewFilterContent.setEllipsize(TextUtils.TruncateAt.END);
        layoutRoot.addView(textViewFilterContent, paramButton_filterContent);

        // button
        textViewClear = new TextView(this);
        textViewClear
                .setText(R.string.jyhfiltermenu_button_clear_tilte);
        textViewClear.setTextColor(getResources().getColor(
                R.color.navbartextcolor));
        LinearLayout.LayoutParams paramButton = new LinearLayout.LayoutParams(
                0,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        paramButton.weight = 1;
        textViewClear.setGravity(Gravity.RIGHT);
        paramButton.setMargins(0, intSize5, intSize10, intSize10);
        layoutRoot.addView(textViewClear, paramButton);

        // Clears the menu's settings, applies the now-empty filter, hides the header items and
        // posts a refresh.
        textViewClear.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                filterMenuView.clearFilterSettting();
                filterMenuView.filterOKOnClick();
                textViewClear.setVisibility(View.GONE);
                textViewFilterContent.setVisibility(View.GONE);
                pullFrame.post(new Runnable() {
                    @Override
                    public void run() {
                        pullFrame.autoRefresh();
                    }
                });
            }
        });

        // As the first row of the list, the header shifts every car row's list position up by one.
        listView.addHeaderView(layoutRoot);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Repeats onCreate's three-way status check each time the screen returns.
        if (SelfPersonInfo.PersonUserEO().getStatusCompany() == 0
                || SelfPersonInfo.PersonUserEO().getStatusCompany() == 9) {
            company_not_register_layout.setVisibility(View.VISIBLE);
        } else if (SelfPersonInfo.PersonUserEO().getStatusCompany() == 2) {//认证中状态
            company_not_register_layout.setVisibility(View.VISIBLE);
            companyName.setText(SelfPersonInfo.PersonUserEO().getCompanyeo().getCnName());
            companyStatus.setText("公司正在认证中，请等待!");
            ImageLoader.getInstance().displayImage(
                    ImageTools.getThumbnailUrl(SelfPersonInfo.PersonUserEO().getCompanyeo().getImgUrl()), applyingCompanyLogo,
                    Common.getDefaultImageOptions(R.drawable.addus));
        } else {
            // For a company user, returning to the screen closes the bottom menu and scrolls to
            // the top. If onCreate did not run init, it runs here first.
            if (BottomMenu == null) {
                company_not_register_layout.setVisibility(View.GONE);
                init();
                initBottomMenu();
            }
            BottomMenu.setVisibility(View.GONE);
            if (listView != null)
                listView.setSelection(0);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Closes any settings popup owned by the base form before the screen is left.
        dismissSettingPopupWindow();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Codes 100, 200 and 300 are the delete, release and detail screens; each one only posts a
        // refresh when the result is OK and no refresh is already running.
        if (requestCode == 100) {
            if (resultCode == RESULT_OK && !pullFrame.isAutoRefresh()) {
                pullFrame.post(new Runnable() {
                    @Override
                    public void run() {
                        pullFrame.autoRefresh();
                    }
                });
            }
        } else if (requestCode == 200) {
            if (resultCode == RESULT_OK && !pullFrame.isAutoRefresh()) {
                pullFrame.post(new Runnable() {
                    @Override
                    public void run() {
                        pullFrame.autoRefresh();
                    }
                });
            }
        } else if (requestCode == 300) {
            if (resultCode == RESULT_OK && !pullFrame.isAutoRefresh()) {
                pullFrame.post(new Runnable() {
                    @Override
                    public void run() {
                        pullFrame.autoRefresh();
                    }
                });
            }
        }
    }

    /**
     * Does nothing while this request object is already loading; it sends the user and company
     * keys as a JSON body.
     */
    private void doTopBatch(HttpJsonDomain hjd) {
        if (!hjd.IsLoading()) {
            RequestParams params = URLManager.getDefaultParams();
            params.setUseJsonStreamer(true);
            params.put("userKey", SelfPersonInfo.PersonUserEO().getKey());//用户ID
            params.put("companyKey", SelfPersonInfo.PersonUserEO().getCompanyKey());//公司ID
            hjd.postData(URLManager.getURL(URLManager.URL_TopBatchByCompany), params);
        }
    }

    @Override
    protected void searchHttpData(boolean isFrist) {
        // Leaves without touching the UI when the company check fails; the request is also skipped
        // while a filter request is in flight.
        if (!checkCompanyAuthStatus())
            return;
        if (!detailsFilter.IsLoading()) {
            pullFrame.setEnabled(false);
            listView.setEnabled(false);
            // The list and the pull frame stay locked until a reply arrives, through
            // refreshHttpData or the failure branch of the filter callback.
            moreView.setVisibility(View.VISIBLE);
            // A refresh, pulled or posted after a result or the filter, restarts at page 1 and
            // replaces the list; a load-more keeps the current count.
            isPullEnabled = true;
            // A refresh, whether pulled or posted, sets isPullEnabled and restarts at page 1, so
            // refreshHttpData replaces the list; the filter query itself carries only the user
            // key.
            count = 1;
            String strPostUrl = URLManager
                    .getURL(URLManager.URL_SelectFilter);
            SearchBean searchBean = new SearchBean();
            searchBean.setPageNumber(count);
            searchBean.setPageSize(pageSize);
            searchBean.addExp("userKey", SelfPersonInfo.PersonUserEO().getKey());
            detailsFilter.postData(strPostUrl, searchBean);
        }
    }

    private void refreshFilterData() {
        // The summary is the condition prefix plus the current choice of each filter item whose
        // choice is not the "total" title, each followed by a bar. With items A, total and B it
        // becomes prefix + "A|B|", and the substring below drops the trailing bar.
        StringBuilder filterContentBulder = new StringBuilder();
        filterContentBulder.append(getString(R.string.filter_title_condition));
        filterItemList = detailsFilter
                .getBeanList(JYHFilterMenuItem.class);
        // The menu gets the fresh item list before the summary loop reads each item's current
        // child.
        filterMenuView.setItemList(filterItemList);
        for (int i = 0; i < filterItemList.size(); i++) {
            if (!filterItemList
                    .get(i)
                    .getCurChild()
                    .getTitle()
                    .equals(getString(R.string.filter_title_condition_totle))) {
                filterContentBulder.append(filterItemList.get(i)
                        .getCurChild().getTitle()
                        + "|");
            }
        }
        textViewFilterContent.setText(filterContentBulder.toString()
                .substring(0, filterContentBulder.toString().length() - 1));
        // isFrist is true, so the first car page goes out without timeTo.
        searchHttpDataNext(true);
    }

    @Override
    protected void searchHttpDataNext(boolean isFrist) {
        // Skipped while a car request is in flight, so a second scroll or tap during loading sends
        // nothing.
        if (!details.IsLoading()) {
            String strPostUrl = URLManager
                    .getURL(URLManager.URL_Select_XianChe);
            SearchBean searchBean = new SearchBean();
            searchBean
                    .addExp("userKey", SelfPersonInfo.PersonUserEO().getKey());
            // Filter parameters from the menu are merged onto the bean that already carries the
            // user key, before the page number and size are set.
            searchBean = filterMenuView.getFilterParams(searchBean);
            searchBean.setPageNumber(count);
            searchBean.setPageSize(pageSize);
            if (!isFrist && time != null) {
                searchBean.addExp("timeTo", time);
            }
            details.postData(strPostUrl, searchBean);

        }
    }

    /**
     * Accepts a car reply only when isFinish is false and the status check passes; on a failed
     * check the list and pull frame are unlocked and the data is left as it was.
     */
    @Override
    protected void refreshHttpData() {
        super.refreshHttpData();
        if (isFinish) {
            return;
        }
        if (!checkHttpResponseStatus(details)) {
            pullFrame.setEnabled(true);
            listView.setEnabled(true);
            return;
        }
        // With a short list, a reply is appended only when both the pull and load-more flags are
        // set; any other reply resets the list. With a longer list, a reply resets the list only
        // after a pull refresh. A reset clears the list, rebuilds the footer and sets count back
        // to 1.
        if (isLessOnePage) {//不足一屏
            if (isPullEnabled && isLoadMore) {
                isLoadMore = false;
            } else {
                count = 1;
                lastSize = 0;
                locate_list.clear();
                listView.removeFooterView(moreView);
                init_Foot_Layout();
                listView.addFooterView(moreView);
                isPullEnabled = false;
            }
        } else {
            if (isPullEnabled) {
                count = 1;
                lastSize = 0;
                locate_list.clear();
                listView.removeFooterView(moreView);
                init_Foot_Layout();
                listView.addFooterView(moreView);
                isPullEnabled = false;
            }
        }
        // Incremented after a reset too, so a replaced list always continues at page 2.
        count++;
        lastSize = locate_list.size();
        for (int i = 0; i < details.getBeanList(BeanCarInfoDetails.class).size(); i++) {
            locate_list.add(details.getBeanList(i, BeanCarInfoDetails.class));
        }
        time = details.getSearchDate();
        adapter.notifyDataSetChanged();
        pullFrame.setEnabled(true);
        listView.setEnabled(true);
        textView.setVisibility(View.VISIBLE);
        // && binds tighter than ||, so this is three alternatives: no growth with a size other
        // than 15, a first page smaller than 15, or no growth because the reply was empty.
        // Example: a first page of 8 gives 0 and 8 < 15, so loading is finished; pages of 15 then
        // 7 give 22 rows, not finished, and a following empty page leaves 22 == 22, which is.
        if (lastSize == locate_list.size()
                && locate_list.size() != pageSize
                || lastSize == 0
                && locate_list.size() < pageSize
                || lastSize == locate_list.size()
                && details.getBeanList(BeanCarInfoDetails.class).size() == 0) {// 已经加载完
            isLoadFinish = true;
            // Removing and re-adding moves the footer to the end of the list and shows the end
            // message with the button disabled.
            listView.removeFooterView(moreView);
            listView.addFooterView(moreView);
            textView.setText(R.string.listview_foot_msg);
            textView.setEnabled(false);
        } else {
            isLoadFinish = false;
            // While more pages remain the footer is removed; load-more is reached by scrolling to
            // the last car row instead.
            listView.removeFooterView(moreView);
        }
    }

    /**
     * Button处理
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is always consumed here, so it never falls through to the default finish.
        boolean ret = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // For a status 1 user, back closes the bottom menu first, then an open filter menu,
            // and only then asks to exit; on exit, saved filters are cleared if any were selected.
            if (SelfPersonInfo.PersonUserEO()
                    .getStatusCompany() == 1) {//已认证
                if (BottomMenu.isShown()) {//底层菜单（删除 发布 刷新）
                    BottomMenu.setVisibility(View.GONE);
                } else {
                    if (SelfPersonInfo.PersonUserEO()
                            .getStatusCompany() == 1 && filterMenuView.isOpen()) {
                        filterMenuView.close();
                    } else {
                        DialogTools.alertDialog(CarManagerActivity.this, R.string.quitAlertMessage, new OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        if (isFilterMenuSelected) {
                                            filterMenuView.clearFilterSettting();
                                            filterMenuView.filterOKOnClick();
                                        }
                                        MyApplication.getInstance().exit();
                                    }
                                }, null
                        );
                    }
                }
            } else {
                // Any other status goes straight to the exit confirmation.
                DialogTools.alertDialog(CarManagerActivity.this, R.string.quitAlertMessage, new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MyApplication.getInstance().exit();
                    }
                }, null);
            }
        } else {
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }

    /**
     * Only delegates; the list contents, page counter and filter state are not written to the
     * bundle.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
}
