/*
 * Shows one company's profile and lets the current user either leave that company or add it to or
 * remove it from favorites. onCreate picks the company key, from the launching intent's
 * Key_CompanyKey extra or else the user's own company, builds the details request and calls
 * searchHttpData, which posts the load request. The reply is handed to refreshHttpData on the UI
 * thread, which parses a BeanCompanyEO and has createCellList inflate the whole page into
 * myCompanyLayout. createCellList also wires the title bar's right button: exitCompany for the
 * user's own company, buttonSendCollect's favorite toggle for any other.
 */
package com.briririx.takeauto.app.companystorage;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.fendatra.midlibrary.CommonBase;
import cn.fendatra.midlibrary.http.HttpJsonDomain;
import cn.fendatra.midlibrary.http.HttpJsonDomainListener;

import com.briririx.takeauto.R;
import com.briririx.takeauto.app.main.BaseFormActivity;
import com.briririx.takeauto.app.main.LoginActivity;
import com.briririx.takeauto.app.me.ShowPersonInfoActivity;
import com.briririx.takeauto.bean.BeanCompanyEO;
import com.briririx.takeauto.bean.BeanImageItem;
import com.briririx.takeauto.bean.BeanUserEO;
import com.briririx.takeauto.multipic.SelectImageDetailsActivity;
import com.briririx.takeauto.tools.Common;
import com.briririx.takeauto.tools.DialogTools;
import com.briririx.takeauto.tools.ImageTools;
import com.briririx.takeauto.tools.ImageViewPagerActivity;
import com.briririx.takeauto.tools.SelfPersonInfo;
import com.briririx.takeauto.tools.URLManager;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class MyCompanyActivity extends BaseFormActivity {
    /**
     * Intent extra name under which callers pass the company key to show; when the extra is
     * missing, onCreate falls back to the logged-in user's own company.
     */
    public static final String Key_CompanyKey = "Key_CompanyKey";
    private LayoutInflater mInflater;
    /**
     * Request used to load the company; created once in onCreate before searchHttpData runs and
     * reused on every reload, and refreshHttpData reads its parsed reply.
     */
    private HttpJsonDomain details;
    /**
     * Last favorite add/remove request; null until the first confirmed toggle, and while it is
     * loading buttonSendCollect ignores further taps.
     */
    private HttpJsonDomain detailsCmd;
    /**
     * Set once in onCreate and sent as the "key" parameter of the load request.
     */
    private String companyKey;
    /**
     * Parsed company; null until a load succeeds, and buttonSendCollect flips its statusFavorite
     * locally after each successful toggle so the icon and the next request stay in step.
     */
    private BeanCompanyEO beanCompanyEO;
    /**
     * Container that createCellList appends every cell and divider to, top to bottom.
     */
    private LinearLayout myCompanyLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view has to be set before findViewById can locate myCompanyLayout further
        // down.
        setContentView(R.layout.layout_mycompanyinfo);
        // The extra is read only when the bundle exists and actually holds the key, so a plain
        // launch without extras shows the user's own company.
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey(Key_CompanyKey)) {
            companyKey = getIntent().getExtras().getString(Key_CompanyKey);
        } else {
            companyKey=SelfPersonInfo.PersonUserEO().getCompanyKey();
        }
        setFormTitle("公司资料");
        setRightButtonVisible(View.INVISIBLE);
        mInflater = LayoutInflater.from(this);
        setLeftButtonVisible(View.VISIBLE);
        setLeftButtonOnDefaultClickListen();
        // The listener is attached before searchHttpData posts through details, so the reply
        // always has somewhere to go.
        details = new HttpJsonDomain(this, new HttpJsonDomainListener() {

            @Override
            public void onProgress(long bytesWritten, long totalSize) {
            }

            @Override
            public void onFinish(final boolean isSuccessful, final HttpJsonDomain resultDomain) {
                // The view building in refreshHttpData is wrapped and posted with runOnUiThread so
                // it runs on the UI thread whatever thread delivers onFinish; isSuccessful is not
                // read here, because success is judged from the response inside refreshHttpData.
                Runnable resultRun = new Runnable() {
                    @Override
                    public void run() {
                        refreshHttpData();
                    }
                };
                runOnUiThread(resultRun);
            }
        });
        // Looked up before the first load, since createCellList adds its rows to this layout.
        myCompanyLayout = (LinearLayout) findViewById(R.id.myCompanyLayout);
        searchHttpData(true);
    }

    @Override
    protected void searchHttpData(boolean isFirst) {
        // The load request is sent only when the inherited checkCompanyAuthStatus returns true;
        // otherwise nothing is fetched and the page stays empty. isFirst is not used by this
        // override.
        if (checkCompanyAuthStatus()) {
            RequestParams params = URLManager.getDefaultParams();
            params.setUseJsonStreamer(true);
            // The request carries the current user's key alongside the company key, and the reply
            // reports whether that user has this company favorited (statusFavorite).
            params.put("userKey", SelfPersonInfo.PersonUserEO().getKey());
            params.put("key", companyKey);
            details.postData(URLManager.getURL(URLManager.URL_LoadCompany), params);
        }
    }

    @Override
    protected void refreshHttpData() {
        super.refreshHttpData();
        // The company is parsed and drawn only when checkHttpResponseStatus accepts the response;
        // a failed reply leaves beanCompanyEO and the page unchanged.
        if (checkHttpResponseStatus(details)) {
            beanCompanyEO = details.getBeanObject(BeanCompanyEO.class);
            showCompanyInfo();
        }
    }

    /**
     * Guards createCellList, which dereferences beanCompanyEO throughout, against a reply that
     * parsed to null.
     */
    private void showCompanyInfo() {
        if (beanCompanyEO != null) {
            createCellList();
        }
    }

    /**
     * Builds the page in a fixed order: spacer group, header with logo, name and photo strip,
     * spacer, city, address, telephone and signing rows separated by one-pixel dividers, a "公司员工"
     * group title, one row plus divider per employee, and a closing spacer. Requires a non-null
     * company key and employee list, since both are dereferenced without checks.
     */
    private void createCellList() {
        // The company counts as the user's own when its key equals the company key stored on the
        // current user; that choice decides whether the right button means leaving or favoriting.
        if (beanCompanyEO.getKey().equals(SelfPersonInfo.PersonUserEO().getCompanyKey())){
            //判断是不是自己的公司
            setRightButtonVisible(View.VISIBLE);
            setRightButtonBackground(R.drawable.exitcompany);
            setRightButtonOnClickListen(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    //设置离开公司
                    if (SelfPersonInfo.PersonUserEO().getRoleKey().equals("BRO2015900")){
                        int msg = R.string.dialog_message_cannotExitCompany;
                        DialogTools.alertDialog(MyCompanyActivity.this, msg, new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                            }
                        });
                    } else {
                        int msg = R.string.Dialog_MSG_exitCompany;
                        DialogTools.alertDialog(MyCompanyActivity.this, msg, new OnClickListener() {
                            @Override
                            public void onClick(View arg0) {
                                exitCompany();
                            }
                        }, null);
                    }
                }
            });
        } else {
            //不是自己的公司
            setRightButtonVisible(View.VISIBLE);
            setRightButtonBackground(R.drawable.homeme_myfavorites);
            //判断公司是否已收藏
            if (beanCompanyEO.getStatusFavorite() == 0) {
                setRightButtonBackground(R.drawable.homeme_myfavorites);
            } else {
                setRightButtonBackground(R.drawable.homeme_myfavorites_light);
            }
            setRightButtonOnClickListen(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    buttonSendCollect();
                }
            });
        }

        // Opening spacer group, added before the header.
        View convertView = mInflater.inflate(R.layout.layout_cell_group, null);
        myCompanyLayout.addView(convertView);
        //公司头像
        convertView = mInflater.inflate(R.layout.companyinfohead_item, null);
        ImageView companyLogo = (ImageView) convertView.findViewById(R.id.companyLogo);
        TextView companyinfo_Name = (TextView) convertView.findViewById(R.id.companyinfo_Name);

        companyinfo_Name.setText(beanCompanyEO.getCnName());
        // The logo shows the thumbnail form of the image URL with pictures_no as the default
        // image, while a tap opens the full URL.
        ImageLoader.getInstance().displayImage(
                ImageTools.getThumbnailUrl(beanCompanyEO.getImgUrl()),
                companyLogo, getDefaultImageOptions(R.drawable.pictures_no));
        companyLogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the single logo image in SelectImageDetailsActivity, passing the type
                // "net" and the original, not thumbnail, URL.
                Intent intent = new Intent(MyCompanyActivity.this, SelectImageDetailsActivity.class);
                intent.putExtra("Key_ImgType", "net");
                intent.putExtra("Key_ImgPath", beanCompanyEO.getImgUrl());
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });

        //公司多图
        if (beanCompanyEO.getImgUrlList() != null) {
            // Collects the raw URLs in list order; this full list, not only the visible ones, is
            // what the pager receives on tap.
            final ArrayList<String> imageList = new ArrayList<String>();
            for (BeanImageItem i : beanCompanyEO.getImgUrlList()) {
                imageList.add(i.getImgUrl());
            }
            if (beanCompanyEO.getImgUrlList().size() == 0) {
                //适应底下没有公司多图的情况
            } else {
                LinearLayout scrollview_photo = (LinearLayout) convertView.findViewById(R.id.scrollview_photo);
                if (imageList.size() > 0) {
                    // The strip always gets four ImageViews of weight 1 and width 0, so each takes
                    // a quarter of the row whatever the count; slots beyond the real images are
                    // loaded with getThumbnailUrl(null). For example, 2 images fill slots 0 and 1
                    // and leave slots 2 and 3 with the null URL.
                    if (imageList.size() == 1) {
                        ImageView imageView = new ImageView(MyCompanyActivity.this);
                        LinearLayout.LayoutParams imageView_params = new LinearLayout.LayoutParams(
                                0, LinearLayout.LayoutParams.MATCH_PARENT);
                        imageView_params.weight = 1;
                        imageView_params.leftMargin = 2;
                        imageView_params.rightMargin = 2;
                        imageView.setLayoutParams(imageView_params);
                        scrollview_photo.addView(imageView);
                        ImageLoader.getInstance().displayImage(
                                ImageTools.getThumbnailUrl(imageList.get(0)),
                                imageView);
                        ImageView imageView1 = new ImageView(MyCompanyActivity.this);
                        LinearLayout.LayoutParams imageView_params1 = new LinearLayout.LayoutParams(
                                0, LinearLayout.LayoutParams.MATCH_PARENT);
                        imageView_params1.weight = 1;
                        imageView_params1.leftMargin = 2;
                        imageView_params1.rightMargin = 2;
                        imageView1.setLayoutParams(imageView_params1);
                        scrollview_photo.addView(imageView1);
                        ImageLoader.getInstance().displayImage(
                                ImageTools.getThumbnailUrl(null),
                                imageView1);

                        ImageView imageView2 = new ImageView(MyCompanyActivity.this);
                        LinearLayout.LayoutParams imageView_params2 = new LinearLayout.LayoutParams(
                                0, LinearLayout.LayoutParams.MATCH_PARENT);
                        imageView_params2.weight = 1;
                        imageView_params2.leftMargin = 2;
                        imageView_params2.rightMargin = 2;
                        imageView2.setLayoutParams(imageView_params2);
                        scrollview_photo.addView(imageView2);
                        ImageLoader.getInstance().displayImage(
                                ImageTools.getThumbnailUrl(null),
                                imageView2);

                        ImageView imageView3 = new ImageView(MyCompanyActivity.this);
                        LinearLayout.LayoutParams imageView_params3 = new LinearLayout.LayoutParams(
                                0, LinearLayout.LayoutParams.MATCH_PARENT);
                        imageView_params3.weight = 1;
                        imageView_params3.leftMargin = 2;
                        imageView_params3.rightMargin = 2;
                        imageView3.setLayoutParams(imageView_params3);
                        scrollview_photo.addView(imageView3);
                        ImageLoader.getInstance().displayImage(
                                ImageTools.getThumbnailUrl(null),
                                imageView3);

                    } else if (imageList.size() == 2) {
                        ImageView imageView = new ImageView(MyCompanyActivity.this);
                        LinearLayout.LayoutParams imageView_params = new LinearLayout.LayoutParams(
                                0, LinearLayout.LayoutParams.MATCH_PARENT);
                        imageView_params.weight = 1;
                        imageView_params.leftMargin = 2;
                        imageView_params.rightMargin = 2;
                        imageView.setLayoutParams(imageView_params);
                        scrollview_photo.addView(imageView);
                        ImageLoader.getInstance().displayImage(
                                ImageTools.getThumbnailUrl(imageList.get(0)),
                                imageView);

                        ImageView imageView1 = new ImageView(MyCompanyActivity.this);
                        LinearLayout.LayoutParams imageView_params1 = new LinearLayout.LayoutParams(
                                0, LinearLayout.LayoutParams.MATCH_PARENT);
                        imageView_params1.weight = 1;
                        imageView_params1.leftMargin = 2;
                        imageView_params1.rightMargin = 2;
                        imageView1.setLayoutParams(imageView_params);
                        scrollview_photo.addView(imageView1);
                        ImageLoader.getInstance().displayImage(
                                ImageTools.getThumbnailUrl(imageList.get(1)),
                                imageView1);

                        ImageView imageView2 = new ImageView(MyCompanyActivity.this);
                        LinearLayout.LayoutParams imageView_params2 = new LinearLayout.LayoutParams(
                                0, LinearLayout.LayoutParams.MATCH_PARENT);
                        imageView_params2.weight = 1;
                        imageView_params2.leftMargin = 2;
                        imageView_params2.rightMargin = 2;
                        imageView2.setLayoutParams(imageView_params2);
                        scrollview_photo.addView(imageView2);
                        ImageLoader.getInstance().displayImage(
                                ImageTools.getThumbnailUrl(null),
                                imageView2);

                        ImageView imageView3 = new ImageView(MyCompanyActivity.this);
                        LinearLayout.LayoutParams imageView_params3 = new LinearLayout.LayoutParams(
                                0, LinearLayout.LayoutParams.MATCH_PARENT);
                        imageView_params3.weight = 1;
                        imageView_params3.leftMargin = 2;
                        imageView_params3.rightMargin = 2;
                        imageView3.setLayoutParams(imageView_params3);
                        scrollview_photo.addView(imageView3);
                        ImageLoader.getInstance().displayImage(
                                ImageTools.getThumbnailUrl(null),
                                imageView3);

                    } else if (imageList.size() == 3) {
                        ImageView imageView = new ImageView(MyCompanyActivity.this);
                        LinearLayout.LayoutParams imageView_params = new LinearLayout.LayoutParams(
                                0, LinearLayout.LayoutParams.MATCH_PARENT);
                        imageView_params.weight = 1;
                        imageView_params.leftMargin = 2;
                        imageView_params.rightMargin = 2;
                        imageView.setLayoutParams(imageView_params);
                        scrollview_photo.addView(imageView);
                        ImageLoader.getInstance().displayImage(
                                ImageTools.getThumbnailUrl(imageList.get(0)),
                                imageView);

                        ImageView imageView1 = new ImageView(MyCompanyActivity.this);
                        LinearLayout.LayoutParams imageView_params1 = new LinearLayout.LayoutParams(
                                0, LinearLayout.LayoutParams.MATCH_PARENT);
                        imageView_params1.weight = 1;
                        imageView_params1.leftMargin = 2;
                        imageView_params1.rightMargin = 2;
                        imageView1.setLayoutParams(imageView_params1);
                        scrollview_photo.addView(imageView1);
                        ImageLoader.getInstance().displayImage(
                                ImageTools.getThumbnailUrl(imageList.get(1)),
                                imageView1);


                        ImageView imageView2 = new ImageView(MyCompanyActivity.this);
                        LinearLayout.LayoutParams imageView_params2 = new LinearLayout.LayoutParams(
                                0, LinearLayout.LayoutParams.MATCH_PARENT);
                        imageView_params2.weight = 1;
                        imageView_params2.leftMargin = 2;
                        imageView_params2.rightMargin = 2;
                        imageView2.setLayoutParams(imageView_params2);
                        scrollview_photo.addView(imageView2);
                        ImageLoader.getInstance().displayImage(
                                ImageTools.getThumbnailUrl(imageList.get(2)),
                                imageView2);

                        ImageView imageView3 = new ImageView(MyCompanyActivity.this);
                        LinearLayout.LayoutParams imageView_params3 = new LinearLayout.LayoutParams(
                                0, LinearLayout.LayoutParams.MATCH_PARENT);
                        imageView_params3.weight = 1;
                        imageView_params3.leftMargin = 2;
                        imageView_params3.rightMargin = 2;
                        imageView3.setLayoutParams(imageView_params3);
                        scrollview_photo.addView(imageView3);
                        ImageLoader.getInstance().displayImage(
                                ImageTools.getThumbnailUrl(null),
                                imageView3);

                    } else{
                        ImageView imageView = new ImageView(MyCompanyActivity.this);
                        LinearLayout.LayoutParams imageView_params = new LinearLayout.LayoutParams(
                                0, LinearLayout.LayoutParams.MATCH_PARENT);
                        imageView_params.weight = 1;
                        imageView_params.leftMargin = 2;
                        imageView_params.rightMargin = 2;
                        imageView.setLayoutParams(imageView_params);
                        scrollview_photo.addView(imageView);
                        ImageLoader.getInstance().displayImage(
                                ImageTools.getThumbnailUrl(imageList.get(0)),
                                imageView);

                        ImageView imageView1 = new ImageView(MyCompanyActivity.this);
                        LinearLayout.LayoutParams imageView_params1 = new LinearLayout.LayoutParams(
                                0, LinearLayout.LayoutParams.MATCH_PARENT);
                        imageView_params1.weight = 1;
                        imageView_params1.leftMargin = 2;
                        imageView_params1.rightMargin = 2;
                        imageView1.setLayoutParams(imageView_params1);
                        scrollview_photo.addView(imageView1);
                        ImageLoader.getInstance().displayImage(
                                ImageTools.getThumbnailUrl(imageList.get(1)),
                                imageView1);

                        ImageView imageView2 = new ImageView(MyCompanyActivity.this);
                        LinearLayout.LayoutParams imageView_params2 = new LinearLayout.LayoutParams(
                                0, LinearLayout.LayoutParams.MATCH_PARENT);
                        imageView_params2.weight = 1;
                        imageView_params2.leftMargin = 2;
                        imageView_params2.rightMargin = 2;
                        imageView2.setLayoutParams(imageView_params2);
                        scrollview_photo.addView(imageView2);
                        ImageLoader.getInstance().displayImage(
                                ImageTools.getThumbnailUrl(imageList.get(2)),
                                imageView2);

                        ImageView imageView3 = new ImageView(MyCompanyActivity.this);
                        LinearLayout.LayoutParams imageView_params3 = new LinearLayout.LayoutParams(
                                0, LinearLayout.LayoutParams.MATCH_PARENT);
                        imageView_params3.weight = 1;
                        imageView_params3.leftMargin = 2;
                        imageView_params3.rightMargin = 2;
                        imageView3.setLayoutParams(imageView_params3);
                        scrollview_photo.addView(imageView3);
                        ImageLoader.getInstance().displayImage(
                                ImageTools.getThumbnailUrl(imageList.get(3)),
                                imageView3);
                    }
                    // One listener on the whole strip, not per image, so any tap opens the pager
                    // at whatever position ImageViewPagerActivity starts on, with the full
                    // imageList.
                    scrollview_photo.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent i = new Intent(MyCompanyActivity.this, ImageViewPagerActivity.class);
                            i.putStringArrayListExtra("imageList", imageList);
                            startActivity(i);
                        }
                    });
                }
            }
        }
        // The header is added only after its logo and photo strip are filled, so it appears
        // directly after the opening spacer.
        myCompanyLayout.addView(convertView);

        //空cell
        convertView = mInflater.inflate(R.layout.layout_cell_group, null);
        myCompanyLayout.addView(convertView);

        //分割线
        LinearLayout.LayoutParams paramButton_filterContent = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 1);
        TextView tv = new TextView(this);
        tv.setLayoutParams(paramButton_filterContent);
        tv.setBackgroundColor(this.getResources().getColor(R.color.cellgroupbackcolor));

        //公司城市
        convertView = mInflater.inflate(R.layout.layout_cell_left, null);
        // setCommonText fills the inflated left-aligned cell; a null city shows as an empty value
        // instead of failing.
        setCommonText(R.string.companyauth_companycity_title, beanCompanyEO.getCityShow(), convertView);
        myCompanyLayout.addView(convertView);

        //公司城市与公司地址之间的分割线
        myCompanyLayout.addView(tv);

        //公司地址
        convertView = mInflater.inflate(R.layout.layout_cell_left, null);
        setCommonText(R.string.companyauth_companyaddr_title, beanCompanyEO.getAddress(), convertView);
        myCompanyLayout.addView(convertView);

        TextView tv1 = new TextView(this);
        tv1.setLayoutParams(paramButton_filterContent);
        tv1.setBackgroundColor(this.getResources().getColor(R.color.cellgroupbackcolor));
        myCompanyLayout.addView(tv1);
        //公司电话
        convertView = mInflater.inflate(R.layout.layout_cell_left, null);
        setCommonText(R.string.companyauth_companytel_title, beanCompanyEO.getTelephone(), convertView);
        myCompanyLayout.addView(convertView);

        TextView tv2 = new TextView(this);
        tv2.setLayoutParams(paramButton_filterContent);
        tv2.setBackgroundColor(this.getResources().getColor(R.color.cellgroupbackcolor));
        myCompanyLayout.addView(tv2);
        //公司签名
        convertView = mInflater.inflate(R.layout.layout_cell_left, null);
        setCommonText(R.string.companyauth_companysign_title, beanCompanyEO.getSigning(), convertView);
        myCompanyLayout.addView(convertView);

        //公司人员title
        convertView = mInflater.inflate(R.layout.layout_cell_group, null);
        // Group title row that heads the employee list.
        TextView title = (TextView) convertView.findViewById(R.id.textViewTitle);
        title.setText("公司员工");
        myCompanyLayout.addView(convertView);
        //公司人员
        if (beanCompanyEO.getBuserList().size() > 0) {
            for (int i = 0; i < beanCompanyEO.getBuserList().size(); i++) {
                convertView = mInflater.inflate(R.layout.layout_cell_person, null);
                // Captured as final so the click listener opens the profile of this row's user,
                // not the last one built.
                final BeanUserEO item = beanCompanyEO.getBuserList().get(i);
                ImageView imageViewHeader = (ImageView) convertView
                        .findViewById(R.id.imageViewHeader);
                TextView textViewTitle = (TextView) convertView
                        .findViewById(R.id.textViewTitle);
                TextView textViewDetails = (TextView) convertView
                        .findViewById(R.id.textViewDetails);
                // Avatar uses the small-image URL with defaultimglogo as the placeholder; the
                // detail line shows the phone number.
                ImageLoader.getInstance().displayImage(
                        Common.getImageUrlForSmall(item.getImgUrl()),
                        imageViewHeader,
                        Common.getDefaultImageOptions(R.drawable.defaultimglogo));
                textViewTitle.setText(item.getCnName());
                textViewDetails.setText(item.getPhone());
                convertView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the employee's profile by key and passes Key_IsAllowClickHeader as
                        // false.
                        Intent intent = new Intent(MyCompanyActivity.this, ShowPersonInfoActivity.class);
                        intent.putExtra("Key_UserKey", item.getKey());
                        intent.putExtra("Key_IsAllowClickHeader", false);
                        startActivity(intent);
                    }
                });
                //分割线
                TextView tv3 = new TextView(this);
                tv3.setLayoutParams(paramButton_filterContent);
                tv3.setBackgroundColor(this.getResources().getColor(R.color.cellgroupbackcolor));
                myCompanyLayout.addView(convertView);


                //分割线
                TextView tv4 = new TextView(this);
                tv4.setLayoutParams(paramButton_filterContent);
                tv4.setBackgroundColor(this.getResources().getColor(R.color.cellgroupbackcolor));
                myCompanyLayout.addView(tv4);
            }
        }

        //空cell
        convertView = mInflater.inflate(R.layout.layout_cell_group, null);
        // Closing spacer group after the employee list.
        myCompanyLayout.addView(convertView);
    }

    /**
     * 设置一样的内容
     */
    private void setCommonText(int title, String content, View convertView) {
        ImageView imageViewMore = (ImageView) convertView
                .findViewById(R.id.imageViewMore);
        imageViewMore.setVisibility(View.INVISIBLE);

        TextView textViewTitle = (TextView) convertView
                .findViewById(R.id.textViewTitle);
        textViewTitle.setText(title);
        TextView textViewDetails = (TextView) convertView
                .findViewById(R.id.textViewDetails);
        TextView textViewState = (TextView) convertView
                .findViewById(R.id.textViewState);
        textViewState.setVisibility(View.GONE);
        if (content == null) {
            textViewDetails.setText("");
        } else {
            textViewDetails.setText(content);
        }
    }

    /**
     * Toggles the favorite state of the shown company. The guard lets a new toggle start only when
     * no earlier one exists or the earlier one has stopped loading, so repeated taps cannot send
     * overlapping requests.
     */
    public void buttonSendCollect() {
        if (detailsCmd == null || detailsCmd.IsLoading() == false) {

            int msg = 0;
            // The confirm text follows the current state: 0 asks to add the favorite, anything
            // else asks to remove it.
            if (beanCompanyEO.getStatusFavorite() == 0) {
                msg = R.string.dialog_message_favoritestip;
            } else {
                msg = R.string.dialog_message_deletefavoritestip;
            }
            DialogTools.alertDialog(this, msg, new OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // The wait indicator is shown only after the user confirms, and the result
                    // runnable hides it before checking the response.
                    ProgressShow(R.string.baseform_progress_waittip);
                    detailsCmd = new HttpJsonDomain(MyCompanyActivity.this, new HttpJsonDomainListener() {

                        @Override
                        public void onProgress(long bytesWritten, long totalSize) {
                        }

                        @Override
                        public void onFinish(final boolean isSuccessful,
                                             final HttpJsonDomain resultDomain) {
                            Runnable resultRun = new Runnable() {
                                @Override
                                public void run() {
                                    ProgressHide();
                                    // On success the local state is flipped, not reloaded from the
                                    // server: 0 becomes 1 with the highlighted icon and the added
                                    // message, anything else becomes 0 with the plain icon and the
                                    // removed message. On failure state and icon are left as they
                                    // were.
                                    if (checkHttpResponseStatus(detailsCmd)) {
                                        int msg = 0;
                                        if (beanCompanyEO.getStatusFavorite() == 0) {
                                            beanCompanyEO.setStatusFavorite(1);
                                            msg = R.string.dialog_message_favoritessuccess;
                                            setRightButtonBackground(R.drawable.homeme_myfavorites_light);
                                        } else {
                                            beanCompanyEO.setStatusFavorite(0);
                                            msg = R.string.dialog_message_deletefavoritessuccess;
                                            setRightButtonBackground(R.drawable.homeme_myfavorites);
                                        }
                                        DialogTools.alertDialog(MyCompanyActivity.this, msg, null);
                                    }
                                }
                            };
                            // 更新ＵＩ
                            runOnUiThread(resultRun);
                        }

                    });
                    // Only the company key is added to the default parameters; the endpoint is
                    // chosen from the state at confirm time, insert when it is 0 and delete
                    // otherwise, which matches the flip made when the reply succeeds.
                    RequestParams params = URLManager.getDefaultParams();
                    params.setUseJsonStreamer(true);
                    params.put("companyKey", beanCompanyEO.getKey());
                    if (beanCompanyEO.getStatusFavorite() == 0) {
                        detailsCmd.postData(URLManager.getURL(URLManager.URL_InsertFavoriteCompany), params);
                    } else {
                        detailsCmd.postData(URLManager.getURL(URLManager.URL_DelectFavoriteCompanybycompanyuserkey), params);
                    }
                }
            }, null);
        }
    }

    /**
     * Sends the leave request for the current user; no company key is added, only the default
     * parameters. This local details is a separate request from the field of the same name, so the
     * page's load request is untouched.
     */
    private void exitCompany() {
        HttpJsonDomain details = new HttpJsonDomain(this, new HttpJsonDomainListener() {

            @Override
            public void onProgress(long bytesWritten, long totalSize) {
            }

            @Override
            public void onFinish(boolean isSuccessful,
                                 HttpJsonDomain resultDomain) {
                // Only a response accepted by checkHttpResponseStatus leads on; after that, the
                // dialog's button is the only way back to login, and a failed response shows
                // nothing.
                if (checkHttpResponseStatus(resultDomain)) {
                    int msg = R.string.dialog_message_exitCompany;
                    DialogTools.alertDialog(MyCompanyActivity.this, msg, new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Both the auto-login flag and the saved password are removed so the
                            // login screen cannot sign the user straight back in under the old
                            // company membership.
                            CommonBase.delValueInPrefences(MyCompanyActivity.this,"App_IsAutoLogin_Key");
                            CommonBase.delValueInPrefences(MyCompanyActivity.this,"App_UserPassword_Key");
                            Intent i = new Intent(MyCompanyActivity.this, LoginActivity.class);
                            // NEW_TASK together with CLEAR_TOP starts the login screen and clears
                            // activities above it if it already exists in the task; finish then
                            // removes this screen as well.
                            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(i);
                            finish();

                        }
                    });

                }

            }
        });

        RequestParams params = URLManager.getDefaultParams();
        params.setUseJsonStreamer(true);
        details.postData(URLManager.getURL(URLManager.URL_ExitCompany), params);
    }

}
