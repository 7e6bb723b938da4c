/*
 * Screen that searches for people and companies with a typed query and lists the matches. Pressing
 * send or Enter in the search box stores the query, clears the list and posts the query through
 * the details request. Its answer is moved to the UI thread, where refreshHttpData refills
 * locate_list and redraws the adapter. Tapping a row, once the company check passes, either opens
 * the person's profile at once or first loads the company through getCompanyBean and opens the
 * company page when that answer succeeds. The views and both requests are created in onCreate, and
 * the listeners built in the constructor are only attached there.
 */
package com.briririx.takeauto.app.others;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fendatra.midlibrary.http.HttpJsonDomain;
import cn.fendatra.midlibrary.http.HttpJsonDomainListener;
import cn.fendatra.midlibrary.widget.listview.PinnedSectionListView;

import com.briririx.takeauto.R;
import com.briririx.takeauto.app.companystorage.MyCompanyActivity;
import com.briririx.takeauto.app.main.BaseFormActivity;
import com.briririx.takeauto.app.me.ShowPersonInfoActivity;
import com.briririx.takeauto.bean.BeanCarInfoDetails;
import com.briririx.takeauto.bean.BeanCompanyEO;
import com.briririx.takeauto.bean.BeanSearchCarAndCompanyItem;
import com.briririx.takeauto.bean.SearchBean;
import com.briririx.takeauto.tools.DialogTools;
import com.briririx.takeauto.tools.URLManager;
import com.briririx.takeauto.tools.Util;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

public class SearchCarAndCompany extends BaseFormActivity {
    public static final String Key_FormTitle = "formTitle";
    /**
     * Holds the query that searchHttpData sends as the likeSearch expression whenever it is
     * non-empty; postSearchData overwrites it with each submitted text.
     */
    private String mSearchString = "666666666666666666";

    /**
     * Backing rows for the adapter; only refreshHttpData fills it, and postSearchData empties it
     * when a new query is posted.
     */
    private List<BeanSearchCarAndCompanyItem> locate_list = new ArrayList<BeanSearchCarAndCompanyItem>();
    private PinnedSectionListView listView;
    // 适配器
    private BaseAdapter adapter;
    // 列表点击事件
    private AdapterView.OnItemClickListener listviewClick;

    /**
     * Set in onCreate; getView needs it to build new rows, so the list must not draw before
     * onCreate has run.
     */
    private Context mContext;
    private EditText textSearch;
    private ImageView search_iv_delete;
    private HttpJsonDomain details;//加载搜索数据
    private HttpJsonDomain getCompanyBean; //加载公司信息

    public SearchCarAndCompany() {
        // Built in the constructor, before any view exists, and read lazily from locate_list, so
        // it only needs the list to be current when notifyDataSetChanged is called.
        adapter = new PinnedSectionListView.PinnedSectionListAdapter() {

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
                // A single view type means every recycled view handed to getView is a
                // SearchCarSearchCompanyItem, which keeps the cast below valid.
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
                // Every id is 0, so the click handler relies on position and not on id.
                return 0;
            }

            @Override
            public View getView(int position, View view, ViewGroup arg2) {

                BeanSearchCarAndCompanyItem beanItem = locate_list.get(position);

                // A view is only created when the list has none to recycle; a recycled one just
                // gets the new item's data.
                if (view == null) {
                    view = new SearchCarSearchCompanyItem(mContext);
                }
                ((SearchCarSearchCompanyItem) view).setData(beanItem);
                return view;
            }
        };

        listviewClick = new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> listView, View itemView, int position,
                                    long id) {
                // When the company check from the base form fails, the tap does nothing.
                if (checkCompanyAuthStatus()) {
                    // The item is read back through the list's own adapter at the tapped position,
                    // which is the same locate_list entry that getView drew.
                    Adapter adapter2 = (Adapter) listView.getAdapter();
                    BeanSearchCarAndCompanyItem mResultItem = (BeanSearchCarAndCompanyItem) adapter2
                            .getItem(position);
                    // Tag 1 opens the person screen directly with the row key; any other tag is
                    // treated as a company key, which is loaded first and opened when its answer
                    // arrives.
                    if (mResultItem.getTag() == 1) {//PERSON
                        Intent intent = new Intent(SearchCarAndCompany.this, ShowPersonInfoActivity.class);
                        intent.putExtra("Key_UserKey", mResultItem.getKey());
                        startActivity(intent);
                    } else {
                        searchCompanyBean(mResultItem.getKey());
                    }
                }
            }
        };
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_searchcar_company);
        Util.MyLog("Activity_Name",
                "-----------------SearchCarAndCompany----------------", true);
        // Keeps the keyboard closed when the screen opens, until the user taps the search box.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        setRightButtonVisible(View.INVISIBLE);
        setLeftButtonOnDefaultClickListen();
        setFormTitle(getResources().getString(R.string.searchcarandcompany));

        setInitPullHeaderView();
        mContext = this;

        View layoutSearch = findViewById(R.id.layoutSearch);
        layoutSearch.setVisibility(View.VISIBLE);

        textSearch = (EditText) findViewById(R.id.txtSearchText);
        search_iv_delete = (ImageView) findViewById(R.id.search_iv_delete);
        search_iv_delete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                textSearch.setText("");
            }
        });

        // 监听用户的输入动作
        textSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // The delete icon is shown only while the box holds text, so it disappears again
                // after it clears the box.
                if (TextUtils.isEmpty(s)) {
                    search_iv_delete.setVisibility(View.GONE);
                } else {
                    search_iv_delete.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        textSearch
                .setOnEditorActionListener(new TextView.OnEditorActionListener() {

                    @Override
                    public boolean onEditorAction(TextView v, int actionId,
                                                  KeyEvent event) {
                        boolean result = false;
                        // Accepts either the keyboard's send action or a hardware Enter key-down;
                        // the key-up of the same press fails the check and is not consumed.
                        if (actionId == EditorInfo.IME_ACTION_SEND
                                || (event != null
                                && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event
                                .getAction() == KeyEvent.ACTION_DOWN)) {
                            postSearchData(textSearch.getText().toString());
                            // 隐藏输入法
                            InputMethodManager imm = (InputMethodManager) SearchCarAndCompany.this
                                    .getSystemService(Context.INPUT_METHOD_SERVICE);
                            // HIDE_NOT_ALWAYS closes the keyboard unless the user forced it open.
                            imm.toggleSoftInput(0,
                                    InputMethodManager.HIDE_NOT_ALWAYS);
                            // Returning true consumes the action, so the editor does not apply its
                            // default handling on top of the search.
                            result = true;
                        }
                        return result;
                    }

                });

        // 设置ListView
        listView = (PinnedSectionListView) findViewById(R.id.listView);
        listView.setCacheColorHint(Color.TRANSPARENT);
        listView.setCacheColorHint(Color.TRANSPARENT);

        listView.setDivider(new ColorDrawable(getResources().getColor(R.color.listviewdividercolor)));
        listView.setDividerHeight(1);
        listView.setSelector(R.drawable.selector_listview_style);
        listView.setOnItemClickListener(listviewClick);
        listView.setAdapter(adapter);
        setInitPullOfListView(listView);

        details = new HttpJsonDomain(this, new HttpJsonDomainListener() {

            @Override
            public void onProgress(long totalSize, long downedSize) {

            }

            @Override
            public void onFinish(final boolean hasError,
                                 final HttpJsonDomain httpJsonDomain) {

                // onFinish may arrive off the main thread, and refreshHttpData touches the adapter
                // and views, so the work is posted to the UI thread; hasError is not read here
                // because refreshHttpData checks the response status itself.
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        refreshHttpData();
                    }
                };


                runOnUiThread(runnable);
            }

        });

        getCompanyBean = new HttpJsonDomain(this, new HttpJsonDomainListener() {

            @Override
            public void onProgress(long totalSize, long downedSize) {

            }

            @Override
            public void onFinish(final boolean hasError,
                                 final HttpJsonDomain httpJsonDomain) {

                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        // The company page opens only when the response status check passes; the
                        // company key is read from the returned bean rather than reused from the
                        // tapped row.
                        if (checkHttpResponseStatus(getCompanyBean)) {
                            Intent intent = new Intent(SearchCarAndCompany.this, MyCompanyActivity.class);
                            intent.putExtra("Key_CompanyKey", getCompanyBean.getBeanObject(BeanCompanyEO.class).getKey());
                            startActivity(intent);
                        }
                    }
                };
                runOnUiThread(runnable);
            }

        });


    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void searchHttpData(boolean isReLoading) {
        // While a search is still in flight a new call sends nothing; the query held in
        // mSearchString is sent on the next call.
        if (details.IsLoading()) return;

        SearchBean searchBean = new SearchBean();
        // An empty query sends the request with no likeSearch expression at all.
        if (!TextUtils.isEmpty(mSearchString)) {
            searchBean.addExp("likeSearch", mSearchString);
        }
        details.postData(URLManager.getURL(URLManager.URL_SearchCarAndCaompany), searchBean);
    }

    @Override
    protected void refreshHttpData() {
        super.refreshHttpData();
        // Nothing changes on screen when the status check fails, so the list stays as
        // postSearchData left it, cleared.
        if (checkHttpResponseStatus(details)) {
            // An empty answer raises the no-result alert and empties the search box, which also
            // hides the delete icon through the text watcher.
            if (details.getBeanList(BeanCarInfoDetails.class).size() <= 0) {
                DialogTools.alertDialog(SearchCarAndCompany.this, R.string.alert_select_result_null);
                textSearch.setText(null);

            } else {
                // Each answer replaces the rows, so a pull refresh after a search does not show them
                // twice.
                locate_list.clear();
                // The row count comes from the list read as BeanCarInfoDetails, while each row is
                // read by index as a BeanSearchCarAndCompanyItem, so both reads must come from the
                // same response list.
                for (int i = 0; i < details.getBeanList(BeanCarInfoDetails.class).size(); i++) {
                    locate_list.add(details.getBeanList(i, BeanSearchCarAndCompanyItem.class));
                }
                adapter.notifyDataSetChanged();
            }

        }
    }

    // 执行搜索
    private void postSearchData(String strSearch) {
        // An empty submission only shows an alert and keeps the previous query and rows.
        if (TextUtils.isEmpty(strSearch)) {
            DialogTools.alertDialog(SearchCarAndCompany.this, R.string.alert_select_null);
        } else {
            // The old rows are dropped before the request goes out, and the redraw below shows an
            // empty list right away instead of stale results while waiting.
            locate_list.clear();
            mSearchString = strSearch;
            searchHttpData(true);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    private void searchCompanyBean(String key) {
        // The company is loaded from the default parameters plus the row key, sent as a JSON body
        // because the streamer is enabled.
        RequestParams params = URLManager.getDefaultParams();
        params.setUseJsonStreamer(true);
        params.put("key", key);
        getCompanyBean.postData(URLManager.getURL(URLManager.URL_LoadCompany), params);
    }


}
