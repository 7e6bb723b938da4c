/*
 * Binds one person row in a company's staff list or profile screens, and lets an authorised viewer
 * accept or refuse a pending applicant. setData fills the texts and picks which rows show, based
 * on the type argument and the person's company status. The Agree and Refuse buttons call
 * postCompanyAuthData, which sends the person's key through a request object that belongs to this
 * cell. When that request finishes, the host activity hides its progress and re-runs its
 * pull-to-refresh. On the staff list it also reloads the applicant count. The hosting Context must
 * be a BaseFormActivity.
 */
package com.briririx.takeauto.app.me;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.fendatra.midlibrary.http.HttpJsonDomain;
import cn.fendatra.midlibrary.http.HttpJsonDomainListener;
import cn.fendatra.midlibrary.widget.controls.JYHButton;

import com.briririx.takeauto.R;
import com.briririx.takeauto.app.main.BaseFormActivity;
import com.briririx.takeauto.bean.BeanUserEO;
import com.briririx.takeauto.tools.Common;
import com.briririx.takeauto.tools.DialogTools;
import com.briririx.takeauto.tools.URLManager;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 档案人员单元视图
 */
public class CellCompanyPerson extends LinearLayout{
    public ImageView imageViewHeader;
    public TextView textViewTitle;
    public TextView textViewDetails;
    public TextView textViewRoleShow;
    public ImageView imageViewMore;

    public JYHButton buttonAgress;
    public JYHButton buttonRefuse;

    /**
     * The cast is unconditional, so building this cell from any Context that isn't a
     * BaseFormActivity throws ClassCastException.
     */
    private BaseFormActivity activity;

    private CompanyPersonsActivity countActivity;

    /**
     * There is one request object per cell, and its IsLoading check stops a second tap from
     * sending a duplicate post while one is in flight.
     */
    private HttpJsonDomain details;

    /**
     * Null until setData runs. postCompanyAuthData reads its key, so the buttons rely on setData
     * having been called first.
     */
    public BeanUserEO beanUserEO;

    public CellCompanyPerson(final Context context) {
        super(context);
        activity = (BaseFormActivity)context;
        // Only the staff list keeps an applicant count; the profile screens show these cells too.
        countActivity = context instanceof CompanyPersonsActivity ? (CompanyPersonsActivity)context : null;
        inflate(context, R.layout.layout_cell_person, this);
        // 网络相关操作对象实例化
        details = new HttpJsonDomain(context,new HttpJsonDomainListener() {
            @Override
            public void onProgress(long bytesWritten, long totalSize) {

            }

            @Override
            public void onFinish(boolean success,HttpJsonDomain domain) {
                // The list and progress work is wrapped for the UI thread. It runs whether or not
                // the request succeeded, so the list refreshes even after a failure.
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        activity.ProgressHide();
                        // Posting to pullFrame queues the refresh after the current UI work
                        // instead of running it inside this callback.
                        activity.pullFrame.post(new Runnable() {
                            @Override
                            public void run() {
                                activity.pullFrame.autoRefresh();
                                if (countActivity != null) activity.getApplyCount(countActivity.countView);
                            }
                        });
                    }
                };
                activity.runOnUiThread(runnable);
            }
        });
        imageViewHeader = (ImageView)findViewById(R.id.imageViewHeader);
        textViewTitle = (TextView)findViewById(R.id.textViewTitle);
        textViewDetails = (TextView)findViewById(R.id.textViewDetails);
        textViewRoleShow = (TextView)findViewById(R.id.textViewRoleShow);
        imageViewMore = (ImageView)findViewById(R.id.imageViewMore);

        buttonAgress = (JYHButton)findViewById(R.id.buttonAgree);
        buttonRefuse = (JYHButton)findViewById(R.id.buttonRefuse);

        buttonAgress.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Agree first asks for confirmation and posts only when the dialog's button is
                // pressed. Refuse, below, posts at once.
                DialogTools.alertDialog(context, R.string.companypersons_dialog_agree_title, new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        postCompanyAuthData(true, null);
                    }
                }, null);
            }
        });

        buttonRefuse.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The reason is always empty here, so a refusal is sent with an empty "remark".
                postCompanyAuthData(false,"");
            }
        });
    }

    private void postCompanyAuthData(boolean isAgree,String reason){
        // While a request is in flight, a tap is ignored silently, with no progress shown and
        // nothing queued.
        if (!details.IsLoading()) {
            activity.ProgressShow(R.string.baseform_progress_waittip);
            // 准备参数
            RequestParams params = URLManager.getDefaultParams();
            // The parameters go as a JSON body rather than form fields.
            params.setUseJsonStreamer(true);
            params.put("targetKey",beanUserEO.getKey());
            // 发起请求
            if (isAgree){
                details.postData(URLManager.getURL(URLManager.URL_AgreeJoinCompany), params);
            }
            else {
                // Only a refusal carries "remark". Agree passes null as the reason, which is never
                // read.
                params.put("remark", reason);
                details.postData(URLManager.getURL(URLManager.URL_RefuseJoinCompany), params);
            }
        }
    }

    /**
     * type 0 is the managed staff row and type 1 is the read-only row. Any other value only loads
     * the image and leaves the texts and row visibility as they were.
     */
    public void setData(BeanUserEO beanItem,int type,boolean isMasterOrAdmin){
        beanUserEO = beanItem;

        ImageLoader.getInstance().displayImage(Common.getImageUrlForSmall(beanItem.getImgUrl()),
                imageViewHeader,
                Common.getDefaultImageOptions(R.drawable.defaultimglogo));

        if (type == 0){
            if (TextUtils.isEmpty(beanItem.getCnName())){
                textViewTitle.setText(R.string.selfpersoninfo_info_isempty);
            }
            else {
                textViewTitle.setText(beanItem.getCnName());
            }

            // When the phone is empty, the account is shown instead, so the details line is never
            // left blank for a type-0 row.
            if (TextUtils.isEmpty(beanItem.getPhone())){
                textViewDetails.setText(beanItem.getAccount());
            }
            else {
                textViewDetails.setText(beanItem.getPhone());
            }

            // Status 2 swaps the role row for the Agree and Refuse buttons.
            if (beanItem.getStatusCompany() == 2){
                // 申请入职的人
                findViewById(R.id.layoutBtn).setVisibility(VISIBLE);
                findViewById(R.id.layoutRole).setVisibility(GONE);
            }
            else {
                findViewById(R.id.layoutBtn).setVisibility(GONE);
                // For viewers without the flag, layoutRole's visibility isn't touched, so it keeps
                // whatever state the layout or an earlier binding left.
                if (isMasterOrAdmin) {
                    // 具备管理员以上权限操作人，显示任职信息
                    textViewRoleShow.setText(beanItem.getRoleShow());
                    findViewById(R.id.layoutRole).setVisibility(VISIBLE);
                }
            }
            imageViewMore.setVisibility(VISIBLE);
        }
        else if (type == 1){
            if (TextUtils.isEmpty(beanItem.getCnName())){
                textViewTitle.setText(R.string.selfpersoninfo_info_isempty);
            }
            else {
                textViewTitle.setText(beanItem.getCnName());
            }

            // A null or empty signing shows a blank line.
            if (TextUtils.isEmpty(beanItem.getSigning())){
                textViewDetails.setText("");
            }
            else {
                textViewDetails.setText(beanItem.getSigning());
            }
            findViewById(R.id.layoutBtn).setVisibility(GONE);
            // INVISIBLE hides the arrow but keeps its space, so type-1 rows stay aligned with
            // type-0 rows.
            imageViewMore.setVisibility(INVISIBLE);
        }
    }

}
