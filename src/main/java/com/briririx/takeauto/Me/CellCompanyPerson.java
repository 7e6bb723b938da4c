/*
 * List cell for one user of the current user's company, with agree and refuse buttons for deciding
 * that user's company status. setData binds the user and picks a display mode. The buttons confirm
 * through a dialog, and then postCompanyAuthData sends the decision through details. When the call
 * finishes, the listener hides the host activity's progress tip and starts its pull-to-refresh
 * frame, so the list reloads and binds its cells again. The cell relies on its context being a
 * BaseFormActivity that has a pullFrame.
 */
package com.briririx.takeauto.Me;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.fendatra.midlibrary.http.HttpJsonDomain;
import cn.fendatra.midlibrary.http.HttpJsonDomainListener;
import cn.fendatra.midlibrary.widget.controls.JYHButton;
import cn.fendatra.midlibrary.widget.customdialog.CustomDialog;
import cn.fendatra.midlibrary.widget.customdialog.CustomEditDialog;
import cn.fendatra.midlibrary.widget.customdialog.CustomEditListener;

import com.briririx.takeauto.Common.BaseFormActivity;
import com.briririx.takeauto.Common.Common;
import com.briririx.takeauto.Common.SelfPersonInfo;
import com.briririx.takeauto.Common.URLManager;
import com.briririx.takeauto.R;
import com.briririx.takeauto.jsonbean.BeanUserEO;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

public class CellCompanyPerson extends LinearLayout {

  public BeanUserEO beanUserEO;
  private BaseFormActivity activity;
  private HttpJsonDomain details;

  public ImageView imageViewHeader;
  public TextView textViewTitle;
  public TextView textViewDetails;
  public ImageView imageViewMore;
  public JYHButton buttonAgress;
  public JYHButton buttonRefuse;

  public CellCompanyPerson(Context context) {
    super(context);
    // The cast throws ClassCastException unless the cell is built with a BaseFormActivity as its
    // context.
    activity = (BaseFormActivity) context;
    inflate(context, R.layout.layout_cell_person, this);
    details =
        new HttpJsonDomain(context, new HttpJsonDomainListener() {
          @Override
          public void onProgress(long bytesWritten, long totalSize) {
          }

          @Override
          public void onFinish(boolean success, HttpJsonDomain domain) {
            // Runs after success and failure alike, so the list is reloaded either way.
            Runnable runnable = new Runnable() {
              @Override
              public void run() {
                activity.ProgressHide();
                // Posting onto pullFrame queues autoRefresh as a separate message that runs after
                // this runnable ends, not inside it.
                activity.pullFrame.post(new Runnable() {
                  @Override
                  public void run() {
                    activity.pullFrame.autoRefresh();
                  }
                });
              }
            };
            activity.runOnUiThread(runnable);
          }
        });

    imageViewHeader = (ImageView) findViewById(R.id.imageViewHeader);
    textViewTitle = (TextView) findViewById(R.id.textViewTitle);
    textViewDetails = (TextView) findViewById(R.id.textViewDetails);
    imageViewMore = (ImageView) findViewById(R.id.imageViewMore);
    buttonAgress = (JYHButton) findViewById(R.id.buttonAgree);
    buttonRefuse = (JYHButton) findViewById(R.id.buttonRefuse);

    buttonAgress.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View view) {
        CustomDialog.Builder builder = new CustomDialog.Builder(context);
        builder.setTitle(R.string.dialog_title_tip);
        builder.setMessage(R.string.companypersons_dialog_agree_title);
        // As in the other dialogs here, Cancel is the positive button with no listener and OK is
        // the negative one, which sends the approval with no remark.
        builder.setPositiveButton(R.string.dialog_button_cancel, null);
        builder.setNegativeButton(R.string.dialog_button_ok, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialogInterface, int i) {
            postCompanyAuthData(true, null);
          }
        });
        builder.create().show();
      }
    });
    buttonRefuse.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View view) {
        // Refusing uses an edit dialog, so the typed text s is sent as the refusal remark.
        CustomEditDialog.Builder builder = new CustomEditDialog.Builder(context);
        builder.setTitle(R.string.companypersons_dialog_refuse_tip);
        builder.setPositiveButton(R.string.dialog_button_cancel, null);
        builder.setNegativeButton(R.string.dialog_button_ok, new CustomEditListener() {
          @Override
          public void onClick(Dialog dialogInterface, int i, String s) {
            postCompanyAuthData(false, s);
          }
        });
        builder.create().show();
      }
    });
  }

  /**
   * A tap while an earlier decision is still being sent is ignored. beanUserEO must already be set
   * by setData, since its key is sent as the target.
   */
  private void postCompanyAuthData(boolean isAgree, String remark) {
    if (!details.IsLoading()) {
      activity.ProgressShow(R.string.baseform_progress_waittip);
      RequestParams params = URLManager.getDefaultParams();
      params.setUseJsonStreamer(true);
      params.put("userKey", SelfPersonInfo.PersonUserEO().getKey());  // 操作用户
      params.put("targetKey", beanUserEO.getKey());  // 目标用户
      params.put("companyKey", SelfPersonInfo.PersonUserEO().getCompanyKey());  // 公司
      // Approval sends status 1 with no remark; refusal sends status 9 together with the remark.
      if (isAgree) {
        params.put("statusCompany", 1);   // 1 同意
      } else {
        params.put("statusCompany", 9);   // 9 拒绝
        params.put("statusCompanyRemark", remark);
      }
      details.postData(URLManager.getURL(URLManager.URL_StatusJoinCompany), params);
    }
  }

  /**
   * intType 0 shows the member form: name or a placeholder, phone falling back to account, and
   * action buttons only for status 2. intType 1 shows a read-only form with the signing line and
   * no buttons. Any other value updates only the stored bean and the avatar and leaves text and
   * buttons from the previous binding.
   */
  public void setData(BeanUserEO beanItem, int intType) {
    beanUserEO = beanItem;
    ImageLoader.getInstance().displayImage(Common.getImageUrlForSmall(beanItem.getImgUrl()), imageViewHeader,
        Common.getDefaultImageOptions(R.drawable.defaultimglogo));

    if (intType == 0) {
      if (TextUtils.isEmpty(beanItem.getCnName()))
        textViewTitle.setText(R.string.selfpersoninfo_info_isempty);
      else
        textViewTitle.setText(beanItem.getCnName());

      if (TextUtils.isEmpty(beanItem.getPhone()))
        textViewDetails.setText(beanItem.getAccount());
      else
        textViewDetails.setText(beanItem.getPhone());
      // Only users with company status 2 get the buttons; AddExistComapnyActivity sets that status
      // on the local user after a join request succeeds.
      if (beanItem.getStatusCompany() == 2) {
        buttonAgress.setVisibility(VISIBLE);
        buttonRefuse.setVisibility(VISIBLE);
      } else {
        buttonAgress.setVisibility(GONE);
        buttonRefuse.setVisibility(GONE);
      }
      imageViewMore.setVisibility(VISIBLE);
    } else if (intType == 1) {
      if (TextUtils.isEmpty(beanItem.getCnName()))
        textViewTitle.setText(R.string.selfpersoninfo_info_isempty);
      else
        textViewTitle.setText(beanItem.getCnName());

      if (TextUtils.isEmpty(beanItem.getSigning()))
        textViewDetails.setText("");
      else
        textViewDetails.setText(beanItem.getSigning());
      buttonAgress.setVisibility(GONE);
      buttonRefuse.setVisibility(GONE);
      // INVISIBLE rather than GONE keeps the arrow's space, so the text lines up with mode-0 rows.
      imageViewMore.setVisibility(INVISIBLE);
    }
  }
}
