/*
 * Shows the current user's profile as a sectioned list of title and value rows, and lets each row
 * be edited, with every change saved to the server. createCellList rebuilds cellList from
 * SelfPersonInfo.PersonUserEO() on each resume and after each accepted save, and the adapter
 * renders each row by its CellType. A click stores the row in curSaveCellValue, then opens an edit
 * dialog, a choice list, the camera chooser or another activity. The camera callback and the city
 * result both read that field later, so the click has to come first. Every save posts through the
 * single httpSave, whose finish callback hops to the UI thread, stores the response into
 * SelfPersonInfo and redraws the list.
 */
package com.briririx.takeauto.Me;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fendatra.midlibrary.http.HttpJsonDomain;
import cn.fendatra.midlibrary.http.HttpJsonDomainListener;
import cn.fendatra.midlibrary.widget.camera.CameraManager;
import cn.fendatra.midlibrary.widget.customdialog.CustomButtonListDialog;
import cn.fendatra.midlibrary.widget.customdialog.CustomEditDialog;
import cn.fendatra.midlibrary.widget.customdialog.CustomEditListener;
import cn.fendatra.midlibrary.widget.listview.PinnedSectionListView;

import com.briririx.takeauto.CarManager.CitySelectedActivity;
import com.briririx.takeauto.Common.BaseFormActivity;
import com.briririx.takeauto.Common.Common;
import com.briririx.takeauto.Common.SelfPersonInfo;
import com.briririx.takeauto.Common.URLManager;
import com.briririx.takeauto.R;
import com.briririx.takeauto.jsonbean.BeanCityCodeItem;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public class SelfPersonInfoViewActivity extends BaseFormActivity {
    /**
     * Boolean intent extra. When true the screen runs in registration mode: it shows a finish
     * button, and both header buttons return RESULT_OK.
     */
    public final static String Key_IsRegister = "Key_isResgister";
    /**
     * Chooses how a row renders and what a click on it does. Group rows are section separators and
     * carry no title, value or post target here.
     */
    private enum CellType {HeaderLogo, Name, Sign, CardNoAuth, CompanyAuth, Job, City, Sex,
        RegPhoneNum, QQNum, WeiXinNum, Group}

    /**
     * One list row. cellTitle is a string resource id (0 when unset) and cellValue is the display
     * value. editTitle and editHint feed the dialogs, while postKey and postUrl name the form
     * field and endpoint that a save posts to.
     */
    private class CellValue {
        public CellType cellType;
        public int cellTitle;
        public Object cellValue;
        public String editTitle;
        public String editHint;
        public String postKey;
        public String postUrl;
    }

    private CameraManager cameraManager;
    private LayoutInflater mInflater;

    /**
     * Cleared and refilled in place by createCellList, each time followed by notifyDataSetChanged.
     * The adapter and the click listener both index into it by list position.
     */
    private List<CellValue> cellList = new ArrayList<CellValue>();
    private PinnedSectionListView listView;
    /**
     * Stays false when the intent carries no extras.
     */
    private boolean mIsRegister = false;
    
    private Context mContext;
    /**
     * Shared by every save. Its listener calls refreshData, so the response to any single field
     * save redraws the whole list.
     */
    private HttpJsonDomain httpSave;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.layout_listviewactivity);

        mContext = this;
        mInflater = LayoutInflater.from(this);
        // getBooleanExtra is reached only when extras exist; otherwise mIsRegister keeps its false
        // default.
        if (getIntent() != null && getIntent().getExtras() != null) {
            mIsRegister = getIntent().getBooleanExtra(Key_IsRegister, false);
        }

        // In registration mode, back still sets RESULT_OK before finishing. Otherwise finish()
        // leaves the result unset.
        setLeftButtonOnClickListen(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mIsRegister) {
                    setResult(Activity.RESULT_OK);
                }
                finish();
            }
        });

        // The finish button is made visible only in registration mode. It ends the screen with
        // RESULT_OK, the same as back does in that mode.
        if (mIsRegister) {
            setRightButtonVisible(View.VISIBLE);
            setRightButtonText(R.string.selfpersoninfo_finish_title);
            setRightButtonOnClickListen(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setResult(Activity.RESULT_OK);
                    finish();
                }
            });
        } else {
            setRightButtonVisible(View.INVISIBLE);
        }

        setFormTitle(this.getResources().getString(R.string.selfpersoninfo_form_title));

        // The picked image arrives in onResult. The upload is posted to the UI thread and goes to
        // whichever row curSaveCellValue holds, which is the header row when a header click opened
        // the chooser.
        cameraManager = new CameraManager(this, 1, new CameraManager.CameraManagerListener() {
            @Override
            public void onResult(Uri imageUriPath, File imageFilePath) {
                final File imageFile = imageFilePath;
                Runnable runnable = new Runnable() {
                    public void run() {
                        saveHeaderImageToServer(curSaveCellValue, imageFile);
                    }
                };
                SelfPersonInfoViewActivity.this.runOnUiThread(runnable);
            }
        }, 288, 288);

        // refreshData touches views, so onFinish posts it to the UI thread. Upload progress is
        // ignored.
        httpSave = new HttpJsonDomain(this, new HttpJsonDomainListener() {
            @Override
            public void onProgress(long bytesWritten, long totalSize) {

            }

            @Override
            public void onFinish(boolean bIsNetworkOK, HttpJsonDomain httpJsonDomain) {
                Runnable runnable = new Runnable() {
                    public void run() {
                        refreshData();
                    }
                };
                SelfPersonInfoViewActivity.this.runOnUiThread(runnable);
            }
        });

        // Replaces the list from the field initializer. It stays empty until onResume fills it.
        cellList = new ArrayList<CellValue>();

        listView = (PinnedSectionListView) findViewById(R.id.listView);
        listView.setBackgroundColor(getResources().getColor(R.color.white));
        // A cache colour hint of 0 is transparent, so scrolling draws over the white background
        // set just above.
        listView.setCacheColorHint(0);
        listView.setSelector(R.drawable.selector_listview_style);
        // The adapter and click listener are field objects that read cellList and curSaveCellValue
        // at call time, not at construction.
        listView.setAdapter(listAdapter);
        listView.setOnItemClickListener(listClick);
    }

    /**
     * Uploads the chosen file under the row's postKey, which is imgFile for the header, together
     * with the user's key. The reply comes back through httpSave's listener, and refreshData there
     * hides the progress shown here.
     */
    private void saveHeaderImageToServer(CellValue cellValue, File imageFile) {
        try {
            this.ProgressShow(this.getResources().getString(R.string.baseform_progress_waittip));

            RequestParams params = URLManager.getDefaultParams();
            params.setUseJsonStreamer(true);
            // Each save sends the current user's key alongside the field being changed.
            params.put("key", SelfPersonInfo.PersonUserEO().getKey());
            params.put(cellValue.postKey, imageFile);
            httpSave.postData(cellValue.postUrl,  params);
        } catch (Exception e) {
            Log.e("Error", e.toString());
        }
    }

    /**
     * Posts one text field, starting from URLManager's default params. The value goes under
     * cellValue.postKey next to the user's key. The edit dialog, the sex choices ("0" or "1") and
     * the city result all call this overload.
     */
    private void savePersonInfoToServer(CellValue cellValue, String strValue) {
        try {
            this.ProgressShow(this.getResources().getString(R.string.baseform_progress_waittip));
            RequestParams params = URLManager.getDefaultParams();
            params.setUseJsonStreamer(true);
            params.put("key", SelfPersonInfo.PersonUserEO().getKey());
            params.put(cellValue.postKey,  strValue);
            httpSave.postData(cellValue.postUrl, params);
        } catch(Exception e) {}
    }

    /**
     * Same as the string save, but sends an int and starts from an empty RequestParams instead of
     * URLManager's defaults.
     */
    private void savePersonInfoToServer(CellValue cellValue, int intValue) {
        try {
            this.ProgressShow(this.getResources().getString(R.string.baseform_progress_waittip));
            RequestParams params = new RequestParams();
            params.setUseJsonStreamer(true);
            params.put("key", SelfPersonInfo.PersonUserEO().getKey());
            params.put(cellValue.postKey,  intValue);
            httpSave.postData(cellValue.postUrl, params);
        } catch(Exception e) {}
    }

    /**
     * Long variant of the save, built the same way as the int one.
     */
    private void savePersonInfoToServer(CellValue cellValue, long longValue) {
        try {
            this.ProgressShow(this.getResources().getString(R.string.baseform_progress_waittip));
            RequestParams params = new RequestParams();
            params.setUseJsonStreamer(true);
            params.put("key", SelfPersonInfo.PersonUserEO().getKey());
            params.put(cellValue.postKey,  longValue);
            httpSave.postData(cellValue.postUrl, params);
        } catch(Exception e) {}
    }

    /**
     * Rebuilding here makes the rows reflect SelfPersonInfo as it stands whenever the screen
     * returns to the foreground, including after the city picker or another opened screen closes.
     */
    @Override
    protected void onResume() {
        super.onResume();
        createCellList();
        listAdapter.notifyDataSetChanged();
    }

    /**
     * Runs after each save. It hides the progress dialog and recycles the camera manager. Only
     * when checkHttpResponseStatus accepts the reply does it copy the data root into
     * SelfPersonInfo and rebuild the rows; on a rejected reply the list keeps its old values.
     */
    private void refreshData() {
        this.ProgressHide();
        cameraManager.recycle();
        if (checkHttpResponseStatus(httpSave)) {
            SelfPersonInfo.setPersonInfoFromJsonData(mContext, httpSave.getDataRoot());
            createCellList();
            listAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Builds rows in display order: header photo, a Group separator, name, sex, signature and
     * city, then a second Group, phone, an optional backup phone, QQ and WeChat. Every row that
     * saves posts to URL_SelfInfoUpdate; only the field key differs.
     */
    private void createCellList() {
        cellList.clear();

        //个人头像
        CellValue cellValue;
        cellValue = new CellValue();
        cellValue.cellType = CellType.HeaderLogo;
        cellValue.cellTitle = R.string.selfpersoninfo_headerlogo_title;
        // Stores the small-image URL of the user's photo. getView turns a null value into an empty
        // string before loading.
        cellValue.cellValue = Common.getImageUrlForSmall(SelfPersonInfo.PersonUserEO().getImgUrl());
        cellValue.postKey = "imgFile";
        cellValue.postUrl = URLManager.getURL(URLManager.URL_SelfInfoUpdate);
        cellList.add(cellValue);

        //姓名，性别，签名
        cellValue = new CellValue();
        // Separator row. cellTitle keeps its default of 0, so getView shows an empty header for
        // it.
        cellValue.cellType = CellType.Group;
        cellList.add(cellValue);

        cellValue = new CellValue();
        cellValue.cellType = CellType.Name;
        cellValue.cellTitle = R.string.selfpersoninfo_name_title;
        cellValue.cellValue = SelfPersonInfo.PersonUserEO().getCnName();
        cellValue.editTitle = getResources().getString(R.string.selfpersoninfo_name_dialog_title);
        cellValue.editHint = getResources().getString(R.string.selfpersoninfo_name_dialog_hint);
        cellValue.postKey = "cnName";
        cellValue.postUrl = URLManager.getURL(URLManager.URL_SelfInfoUpdate);
        cellList.add(cellValue);

        cellValue = new CellValue();
        cellValue.cellType = CellType.Sex;
        cellValue.cellTitle = R.string.selfpersoninfo_sex_title;
        // Holds the raw sex value. getView parses its text as an integer and maps it to a display
        // name through SelfPersonInfo.
        cellValue.cellValue = SelfPersonInfo.PersonUserEO().getSex();
        cellValue.editTitle = getResources().getString(R.string.selfpersoninfo_sex_dialog_title);
        cellValue.postKey = "sex";
        cellValue.postUrl = URLManager.getURL(URLManager.URL_SelfInfoUpdate);
        cellList.add(cellValue);

        cellValue = new CellValue();
        cellValue.cellType = CellType.Sign;
        cellValue.cellTitle = R.string.selfpersoninfo_sign_title;
        cellValue.cellValue = SelfPersonInfo.PersonUserEO().getSigning();
        cellValue.editTitle = getResources().getString(R.string.selfpersoninfo_sign_dialog_title);
        cellValue.editHint = getResources().getString(R.string.selfpersoninfo_sign_dialog_hint);
        cellValue.postKey = "signing";
        cellValue.postUrl = URLManager.getURL(URLManager.URL_SelfInfoUpdate);
        cellList.add(cellValue);

        cellValue = new CellValue();
        cellValue.cellType = CellType.City;
        cellValue.cellTitle = R.string.selfpersoninfo_city_title;
        // Shows getCityShow, but the value saved is a city key. It comes from the city picker in
        // onActivityResult, not from an edit dialog.
        cellValue.cellValue = SelfPersonInfo.PersonUserEO().getCityShow();
        cellValue.editTitle = getResources().getString(R.string.selfpersoninfo_city_title);
        cellValue.postKey = "cityKey";
        cellValue.postUrl = URLManager.getURL(URLManager.URL_SelfInfoUpdate);
        cellList.add(cellValue);

        //联系方式
        cellValue = new CellValue();
        cellValue.cellType = CellType.Group;
        cellList.add(cellValue);

        cellValue = new CellValue();
        cellValue.cellType = CellType.RegPhoneNum;
        cellValue.cellTitle = R.string.selfpersoninfo_phonenum_title;
        cellValue.cellValue = SelfPersonInfo.PersonUserEO().getPhone();
        cellValue.editTitle = getResources().getString(R.string.selfpersoninfo_phonenum_title);
        cellValue.postKey = "phone";
        cellValue.postUrl = URLManager.getURL(URLManager.URL_SelfInfoUpdate);
        cellList.add(cellValue);
        // The backup phone row appears only when a main phone is set. It reuses the RegPhoneNum
        // type, so it renders and edits like the main phone but posts phone2. With no main phone
        // the contact section has three data rows instead of four.
        if (!TextUtils.isEmpty(SelfPersonInfo.PersonUserEO().getPhone())) {
            cellValue = new CellValue();
            cellValue.cellType = CellType.RegPhoneNum;
            cellValue.cellTitle = R.string.selfpersoninfo_bakphonenum_title;
            cellValue.cellValue = SelfPersonInfo.PersonUserEO().getPhone2();
            cellValue.editTitle = getResources().getString(R.string.selfpersoninfo_bakphonenum_title);
            cellValue.postKey = "phone2";
            cellValue.postUrl = URLManager.getURL(URLManager.URL_SelfInfoUpdate);
            cellList.add(cellValue);
        }
        cellValue = new CellValue();
        cellValue.cellType = CellType.QQNum;
        cellValue.cellTitle = R.string.selfpersoninfo_qqnum_title;
        cellValue.cellValue = SelfPersonInfo.PersonUserEO().getQq();
        cellValue.editTitle = getResources().getString(R.string.selfpersoninfo_qqnum_title);
        cellValue.postKey = "qq";
        cellValue.postUrl = URLManager.getURL(URLManager.URL_SelfInfoUpdate);
        cellList.add(cellValue);

        cellValue = new CellValue();
        cellValue.cellType = CellType.WeiXinNum;
        cellValue.cellTitle = R.string.selfpersoninfo_weixinnum_title;
        cellValue.cellValue = SelfPersonInfo.PersonUserEO().getWeixin();
        cellValue.editTitle = getResources().getString(R.string.selfpersoninfo_weixinnum_title);
        cellValue.postKey = "weixin";
        cellValue.postUrl = URLManager.getURL(URLManager.URL_SelfInfoUpdate);
        cellList.add(cellValue);
    }

    /**
     * Two view types keep group separators and title and value rows from being recycled into each
     * other's layout.
     */
    private PinnedSectionListView.PinnedSectionListAdapter listAdapter = new PinnedSectionListView.PinnedSectionListAdapter() {
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            // Returns 0 for Group and 1 for every other row. Both values stay below the count of 2
            // from getViewTypeCount.
            return cellList.get(position).cellType == CellType.Group ? 0 : 1;
        }

        @Override
        public Object getItem(int arg0) {
            // Items are not exposed; the click listener reads cellList by position directly.
            return null;
        }

        @Override
        public long getItemId(int arg0) {
            return 0;
        }

        @Override
        public int getCount() {
            return cellList.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup arg2) {
            // The layout is chosen only on first inflate. A recycled view already matches, because
            // getItemViewType splits rows the same way.
            if (convertView == null) {
                if (cellList.get(position).cellType == CellType.Group) {
                    convertView = mInflater.inflate(R.layout.layout_cell_group, null);
                } else {
                    convertView = mInflater.inflate(R.layout.layout_cell_titlevalue, null);
                }
            }

            if (cellList.get(position).cellType != CellType.Group) {
                CellValue cellValue = cellList.get(position);

                TextView textViewTitle = (TextView) convertView.findViewById(R.id.textViewTitle);
                textViewTitle.setText(cellValue.cellTitle);

                TextView textViewDetails = (TextView) convertView.findViewById(R.id.textViewDetails);
                // Details, state badge and photo are reset before each bind, because a recycled
                // row may still show another row's content.
                textViewDetails.setText("");

                TextView textViewState = (TextView) convertView.findViewById(R.id.textViewState);
                textViewState.setText("");
                textViewState.setVisibility(View.GONE);

                ImageView imageView = (ImageView) convertView.findViewById(R.id.imageView);
                imageView.setVisibility(View.GONE);

                ImageView imageViewMore = (ImageView) convertView.findViewById(R.id.imageViewMore);
                if (cellList.get(position).cellType == CellType.HeaderLogo) {
                    imageView.setVisibility(View.VISIBLE);
                    // Example: a null photo URL becomes "", and the default person logo passed in
                    // the options is then shown.
                    String imgUrl = (cellValue.cellValue == null ? "" : cellValue.cellValue.toString());
                    ImageLoader.getInstance().displayImage(imgUrl, imageView, getDefaultImageOptions(R.drawable.defaultpersonlogo));
                } else if (cellList.get(position).cellType == CellType.Sex) {
                    // Example: a stored sex of 1 becomes the text "1", Integer.valueOf gives 1,
                    // and getfPersonSexName returns its display name.
                    textViewDetails.setText(SelfPersonInfo.getfPersonSexName(mContext, Integer.valueOf(cellValue.cellValue.toString())));
                } else if (cellList.get(position).cellType == CellType.CardNoAuth) {
                    // Identity row: shows the ID number plus a coloured state badge chosen by
                    // getStatusIdCard. The more-arrow shows for 0 and for any value other than 1
                    // or 2, matching the click rule that opens IDCardAuthActivity.
                    textViewDetails.setText(SelfPersonInfo.PersonUserEO().getIdCard());
                    textViewState.setVisibility(View.VISIBLE);
                    GradientDrawable gd = new GradientDrawable();// 创建drawable
                    // A corner radius this large rounds the badge's short ends fully, giving a
                    // pill shape at normal text heights.
                    gd.setCornerRadius(99);
                    switch (SelfPersonInfo.PersonUserEO().getStatusIdCard()) {
                        case 0:
                            gd.setColor(getResources().getColor(R.color.authstate_0));
                            textViewState.setText(R.string.selfpersoninfo_authstate_0);
                            imageViewMore.setVisibility(View.VISIBLE);
                            break;
                        case 1:
                            gd.setColor(getResources().getColor(R.color.authstate_1));
                            textViewState.setText(R.string.selfpersoninfo_authstate_1);
                            imageViewMore.setVisibility(View.INVISIBLE);
                            break;
                        case 2:
                            gd.setColor(getResources().getColor(R.color.authstate_2));
                            textViewState.setText(R.string.selfpersoninfo_authstate_2);
                            imageViewMore.setVisibility(View.INVISIBLE);
                            break;
                        default:
                            gd.setColor(getResources().getColor(R.color.authstate_9));
                            textViewState.setText(R.string.selfpersoninfo_authstate_9);
                            imageViewMore.setVisibility(View.VISIBLE);
                            break;
                    }
                    textViewState.setBackgroundDrawable(gd);
                } else if (cellList.get(position).cellType == CellType.CompanyAuth) {
                    // The company row uses the same colour and text mapping, keyed on
                    // getStatusCompany, but this branch never sets the more-arrow.
                    textViewDetails.setText(SelfPersonInfo.PersonUserEO().getCompanyShow());
                    textViewState.setVisibility(View.VISIBLE);
                    GradientDrawable gd = new GradientDrawable();// 创建drawable
                    gd.setCornerRadius(99);
                    switch (SelfPersonInfo.PersonUserEO().getStatusCompany()) {
                        case 0:
                            gd.setColor(getResources().getColor(R.color.authstate_0));
                            textViewState.setText(R.string.selfpersoninfo_authstate_0);
                            break;
                        case 1:
                            gd.setColor(getResources().getColor(R.color.authstate_1));
                            textViewState.setText(R.string.selfpersoninfo_authstate_1);
                            break;
                        case 2:
                            gd.setColor(getResources().getColor(R.color.authstate_2));
                            textViewState.setText(R.string.selfpersoninfo_authstate_2);
                            break;
                        default:
                            gd.setColor(getResources().getColor(R.color.authstate_9));
                            textViewState.setText(R.string.selfpersoninfo_authstate_9);
                            break;
                    }
                    textViewState.setBackgroundDrawable(gd);
                } else {
                    // Plain rows show the value's text, or nothing when the value is null.
                    if (cellValue.cellValue == null) {
                        textViewDetails.setText("");
                    } else {
                        textViewDetails.setText(cellValue.cellValue.toString());
                    }

                    //姓名，一旦审核通过或者审核中，则不能再修改
                    if (cellList.get(position).cellType == CellType.Name) {
                        // Hides the arrow for ID status 1 or 2 and shows it for 0 or any other
                        // value. The click listener separately allows a name edit only for 0 or 9.
                        switch (SelfPersonInfo.PersonUserEO().getStatusIdCard()) {
                            case 0:
                                imageViewMore.setVisibility(View.VISIBLE);
                                break;
                            case 1:
                                imageViewMore.setVisibility(View.INVISIBLE);
                                break;
                            case 2:
                                imageViewMore.setVisibility(View.INVISIBLE);
                                break;
                            default:
                                imageViewMore.setVisibility(View.VISIBLE);
                                break;
                        }
                    }
                }
            } else {
                CellValue cellValue = cellList.get(position);
                TextView textView = (TextView)convertView.findViewById(R.id.textViewTitle);
                // A resource id of 0 cannot be resolved by setText(int), so a missing group title
                // clears the text instead.
                if (cellValue.cellTitle != 0) {
                    textView.setText(cellValue.cellTitle);
                } else {
                    textView.setText("");
                }
            }
            return convertView;
        }
    };

    /**
     * Row of the most recent click. The camera callback and the city picker result read it later,
     * after the click that started them.
     */
    private CellValue curSaveCellValue;
    private AdapterView.OnItemClickListener listClick = new AdapterView.OnItemClickListener(){
        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int position,
                                long arg3) {

            final CellValue cellValue = cellList.get(position);
            // Set before any branch, even for Group rows, so results that arrive later know which
            // field to post.
            curSaveCellValue = cellList.get(position);
            if (cellValue.cellType != CellType.Group) {
                if (cellValue.cellType == CellType.HeaderLogo) {
                    // Recycles any earlier capture before opening the source chooser.
                    cameraManager.recycle();
                    cameraManager.showPhoneTypeSelectDialog();
                } else if(cellValue.cellType == CellType.Sex) {
                    // Sex is picked from two buttons: the first posts the string "0" and the
                    // second posts "1". Cancel posts nothing.
                    CustomButtonListDialog.Builder builder = new CustomButtonListDialog.Builder(mContext);
                    builder.setTitle(cellValue.editTitle);
                    builder.addButtonList(getResources().getString(R.string.sex_boy),
                                          new View.OnClickListener() {
                                              @Override
                                              public void onClick(View v) {
                                                  savePersonInfoToServer(cellValue, "0");
                                              }
                                          });
                    builder.addButtonList(getResources().getString(R.string.sex_girl),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    savePersonInfoToServer(cellValue,  "1");
                                }
                            });
                    builder.setNegativeButton(R.string.dialog_button_cancel,
                                              null);
                    builder.create().show();
                } else if (cellValue.cellType == CellType.City) {
                    Intent intent = new Intent(SelfPersonInfoViewActivity.this,
                            CitySelectedActivity.class);
                    // Request code 2001 is matched in onActivityResult to read the chosen city.
                    startActivityForResult(intent, 2001);
                } else if (cellValue.cellType == CellType.CardNoAuth) {
                    // Opens identity verification for any ID status other than 1 or 2; for those
                    // two, a click does nothing.
                    if (SelfPersonInfo.PersonUserEO().getStatusIdCard() != 1 &&
                        SelfPersonInfo.PersonUserEO().getStatusIdCard() != 2 ) {
                        Intent intent = new Intent(SelfPersonInfoViewActivity.this,  IDCardAuthActivity.class);
                        startActivity(intent);
                    }
                } else if (cellValue.cellType == CellType.CompanyAuth) {
                    // Status 0 or 9 offers two choices, creating a company or joining an existing
                    // one. Any other status opens the company view instead.
                    if (SelfPersonInfo.PersonUserEO().getStatusCompany() == 0 ||
                        SelfPersonInfo.PersonUserEO().getStatusCompany() == 9 ) {
                        //公司认证未设置，或者认证未通过，重新认证
                        CustomButtonListDialog.Builder builder = new CustomButtonListDialog.Builder(SelfPersonInfoViewActivity.this);
                        builder.setTitle(R.string.selfpersoninfo_companyauth_dialog_title);
                        builder.addButtonList(R.string.selfpersoninfo_companyauth_insert_title, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(SelfPersonInfoViewActivity.this, CompanyAuthActivity.class);
                                startActivity(intent);
                            }
                        });
                        builder.addButtonList(R.string.selfpersoninfo_companyauth_addexist_title, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(SelfPersonInfoViewActivity.this, AddExistComapnyActivity.class);
                                startActivity(intent);
                            }
                        });
                        builder.setPositiveButton(R.string.dialog_button_cancel, null);
                        builder.create().show();
                    } else {
                        //公司认证中，或者已通过，继续查看
                        Intent intent = new Intent(SelfPersonInfoViewActivity.this, CompanyInfoViewActivity.class);
                        startActivity(intent);
                    }
                } else if (cellValue.cellType == CellType.Name
                        && (SelfPersonInfo.PersonUserEO().getStatusIdCard() != 0 &&
                            SelfPersonInfo.PersonUserEO().getStatusIdCard() != 9 ) ) {
                    ;
                } else {
                    // Every remaining row, including the name when allowed, sign, phone, backup
                    // phone, QQ and WeChat, opens the edit dialog and posts the typed text
                    // unchanged.
                    CustomEditDialog.Builder builder = new CustomEditDialog.Builder(mContext);
                    builder.setTitle(cellValue.editTitle);
                    builder.setEditTipText(cellValue.editHint);
                    // The positive slot is labelled cancel and has no listener; the negative slot
                    // is labelled OK and carries the save.
                    builder.setPositiveButton(R.string.dialog_button_cancel,
                                              null);
                    builder.setNegativeButton(R.string.dialog_button_ok,
                            new CustomEditListener() {
                                @Override
                                public void onClick(Dialog dialog, int which, String resultText) {
                                    savePersonInfoToServer(cellValue, resultText);
                                }
                            });
                    builder.create().show();
                }
            }
        }
    };


    @Override
    protected void onActivityResult(int requestCode, int resultCode,  Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is handed to cameraManager, whatever its request code, before the city
        // check below.
        cameraManager.onActivityResult(requestCode, resultCode, data);
        // Only an OK result from request 2001 is read. The BeanCityCodeItem under resultKey is
        // turned into a key by Common.getKeyOfBeanCityCodeItem and posted for curSaveCellValue,
        // the city row clicked before the picker opened.
        if (resultCode == Activity.RESULT_OK && requestCode == 2001) {
            BeanCityCodeItem cityItem = (BeanCityCodeItem)data.getSerializableExtra("resultKey");
            savePersonInfoToServer(curSaveCellValue, Common.getKeyOfBeanCityCodeItem(cityItem));
        }
    }

    @Override
    protected void onDestroy() {
        // Recycles the camera manager before the activity is torn down.
        cameraManager.recycle();
        super.onDestroy();
    }

    /**
     * Builds a response handler. On success it decodes the body as UTF-8 and parses it as a
     * JSONObject, logging any decoding or parse error. On failure it only writes an empty log
     * line.
     */
    public AsyncHttpResponseHandler getResponseHandler() {
        return new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                try {
                    String strres = new String(response, "UTF-8");
                    JSONObject jsonObject = new JSONObject(strres);
                } catch (Exception e) {
                    Log.e("Http_OnSuccess", e.toString());
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                Log.i("", "");
            }
        };
    }

}
