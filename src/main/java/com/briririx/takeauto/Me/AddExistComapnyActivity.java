/*
 * Lets the user search companies by name and ask to join one. A tap on the search button posts the
 * text to the company search endpoint through details. Its finish callback moves to the UI thread,
 * hides the progress tip and refreshes the list, whose adapter reads rows straight from details.
 * Tapping a row stores that company in curBeanItem and, once confirmed, posts a join request
 * through postDetails. On success refreshAddExistData copies curBeanItem into the shared
 * current-user record and closes the screen after the tip is dismissed, so curBeanItem must stay
 * set from the row tap until the join reply arrives.
 */
package com.briririx.takeauto.Me;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.fendatra.midlibrary.http.HttpJsonDomain;
import cn.fendatra.midlibrary.http.HttpJsonDomainListener;
import cn.fendatra.midlibrary.widget.controls.JYHButton;
import cn.fendatra.midlibrary.widget.customdialog.CustomDialog;
import cn.fendatra.midlibrary.widget.listview.PinnedSectionListView;

import com.briririx.takeauto.Common.BaseFormActivity;
import com.briririx.takeauto.Common.SelfPersonInfo;
import com.briririx.takeauto.Common.URLManager;
import com.briririx.takeauto.R;
import com.briririx.takeauto.jsonbean.BeanCompanyEO;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

public class AddExistComapnyActivity extends BaseFormActivity {

  private Context mContext;
  private LayoutInflater mInflater;
  private PinnedSectionListView listView;
  private TextView textSearch;
  private JYHButton buttonSearch;
  private HttpJsonDomain details;
  private HttpJsonDomain postDetails;
  private BeanCompanyEO curBeanItem;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.layout_listviewactivity);
    mContext = this;
    mInflater = LayoutInflater.from(this);
    // 标题栏处理
    setLeftButtonOnDefaultClickListen();
    setRightButtonVisible(View.INVISIBLE);

    // 搜索框处理
    LinearLayout layoutSearch = (LinearLayout) findViewById(R.id.layoutSearch);
    layoutSearch.setVisibility(View.VISIBLE);
    textSearch = (TextView) findViewById(R.id.txtSearchText);
    buttonSearch = (JYHButton) findViewById(R.id.btnSearch);
    buttonSearch.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // Blank search text sends nothing, so the list keeps whatever the last search returned.
        if (!TextUtils.isEmpty(textSearch.getText().toString())) {
          searchHttpData(true);
        }
      }
    });

    // 数据请求
    details =
        new HttpJsonDomain(this, new HttpJsonDomainListener() {
          @Override
          public void onProgress(long bytesWritten, long totalSize) {
          }

          @Override
          public void onFinish(boolean success, HttpJsonDomain domain) {
            // The listener may be called off the main thread; wrapping the refresh in
            // runOnUiThread keeps the progress and adapter work on the UI thread.
            Runnable runnable = new Runnable() {
              @Override
              public void run() {
                refreshHttpData();
              }
            };
            runOnUiThread(runnable);
          }
        });
    postDetails =
        new HttpJsonDomain(this, new HttpJsonDomainListener() {
          @Override
          public void onProgress(long bytesWritten, long totalSize) {
          }

          @Override
          public void onFinish(boolean success, HttpJsonDomain domain) {
            Runnable runnable = new Runnable() {
              @Override
              public void run() {
                refreshAddExistData();
              }
            };
            runOnUiThread(runnable);
          }
        });

    // 公司列表
    listView = (PinnedSectionListView) findViewById(R.id.listView);
    listView.setCacheColorHint(0);
    listView.setBackgroundColor(getResources().getColor(R.color.white));
    listView.setCacheColorHint(0);
    listView.setDivider(new ColorDrawable(getResources().getColor(R.color.listviewdividercolor)));
    listView.setDividerHeight(1);
    listView.setSelector(R.drawable.selector_listview_style);
    listView.setOnItemClickListener(listviewClick);
    // Field initializers run before onCreate, so adapter and listviewClick already exist when they
    // are attached here.
    listView.setAdapter(adapter);
  }

  @Override
  protected void searchHttpData(boolean isFirst) {
    // A repeat tap while a search is still in flight is dropped, so only one search request at a
    // time uses details.
    if (!details.IsLoading()) {
      ProgressShow(R.string.baseform_progress_waittip);
      RequestParams params = URLManager.getDefaultParams();
      params.setUseJsonStreamer(true);
      // The current user's key and the typed name are both sent in the JSON body; the name is read
      // from the field again here rather than passed in.
      params.put("userKey", SelfPersonInfo.PersonUserEO().getKey());
      params.put("cnName", textSearch.getText().toString());
      details.postData(URLManager.getURL(URLManager.URL_SelectCompany), params);
    }
  }

  @Override
  protected void refreshHttpData() {
    // Progress is hidden whether or not the call succeeded; the list is redrawn only when
    // checkHttpResponseStatus accepts the response held in details.
    ProgressHide();
    if (checkHttpResponseStatus(details))
      adapter.notifyDataSetChanged();
  }

  /**
   * Sends the join request for the chosen company; the reply arrives in the postDetails listener,
   * which calls refreshAddExistData on the UI thread.
   */
  private void postAddExistData(String companyKey) {
    ProgressShow(R.string.baseform_progress_waittip);
    RequestParams params = URLManager.getDefaultParams();
    params.setUseJsonStreamer(true);
    params.put("key", SelfPersonInfo.PersonUserEO().getKey());
    params.put("companyKey", companyKey);
    postDetails.postData(URLManager.getURL(URLManager.URL_JoinCompany), params);
  }

  private void refreshAddExistData() {
    ProgressHide();
    if (checkHttpResponseStatus(postDetails)) {
      // 成功后修改用户数据
      SelfPersonInfo.PersonUserEO().setCompanyKey(curBeanItem.getKey());
      SelfPersonInfo.PersonUserEO().setCompanyShow(curBeanItem.getCnName());
      SelfPersonInfo.PersonUserEO().setStatusCompany(2);
      SelfPersonInfo.PersonUserEO().setCompanyeo(curBeanItem);
      CustomDialog.Builder builder = new CustomDialog.Builder(this);
      builder.setTitle(R.string.dialog_title_tip);
      builder.setMessage(R.string.addexistcompany_postdata_success);
      builder.setNegativeButton(R.string.dialog_button_okknow, new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
          // The screen closes only after the user acknowledges, so the success tip stays visible
          // until then.
          finish();
        }
      });
      builder.create().show();
    }
  }

  /**
   * Single-type adapter backed entirely by details: the row count and each row's bean come from
   * its data array, so getItem and getItemId return placeholders and the click listener fetches
   * the bean by position itself. Because isEnabled returns true, every row is tappable.
   */
  private BaseAdapter adapter = new PinnedSectionListView.PinnedSectionListAdapter() {

    @Override
    public boolean isEnabled(int position) {
      return true;
    }

    @Override
    public int getCount() {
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
    public View getView(int position, View view,
                        ViewGroup viewGroup) {
      BeanCompanyEO beanItem = details.getBeanList(position, BeanCompanyEO.class);
      // A recycled row view is reused as it is; every field is overwritten below, so no data from
      // an earlier row stays visible.
      if (view == null) {
        view = mInflater.inflate(R.layout.layout_cell_companyinfo, null);
      }
      ImageView imageView = (ImageView) view.findViewById(R.id.imageView);
      TextView textViewTitle = (TextView) view.findViewById(R.id.textViewTitle);
      TextView textViewDetails = (TextView) view.findViewById(R.id.textViewDetails);
      // 设置
      ImageLoader.getInstance().displayImage(beanItem.getImgUrl(), imageView, getDefaultImageOptions(R.drawable.defaultpersonlogo));
      textViewTitle.setText(beanItem.getCnName());
      textViewDetails.setText(beanItem.getAddress());
      return view;
    }
  };

  private AdapterView.OnItemClickListener listviewClick=new AdapterView.OnItemClickListener(){

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
      // Kept in a field because both the dialog's OK callback and the later success handler need
      // the same company.
      curBeanItem = details.getBeanList(i, BeanCompanyEO.class);
      CustomDialog.Builder builder = new CustomDialog.Builder(AddExistComapnyActivity.this);
      String strQuestion =getResources().getString(R.string.addexistcompany_question_message);
      builder.setTitle(R.string.dialog_title_tip);
      // The question string is used as a format pattern whose placeholder is filled with the
      // company's cnName.
      builder.setMessage(String.format(strQuestion, curBeanItem.getCnName()));
      // Cancel sits in the positive slot with no listener, which just closes the dialog; OK sits
      // in the negative slot and sends the join request.
      builder.setPositiveButton(R.string.dialog_button_cancel, null);
      builder.setNegativeButton(R.string.dialog_button_ok, new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
          postAddExistData(curBeanItem.getKey());
        }
      });
      builder.create().show();
    }
  };

}
