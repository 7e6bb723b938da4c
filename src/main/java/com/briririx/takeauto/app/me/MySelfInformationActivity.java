/*
 * Shows the signed-in user's profile as a sectioned list of editable cells and sends each edit to
 * the profile-update endpoint. createCellList rebuilds cellList from SelfPersonInfo on every
 * resume, and the adapter draws rows straight from that list. A tap records the cell in
 * curSaveCellValue, then opens a choice dialog, a text dialog, the camera/gallery picker or
 * another screen, and the chosen value reaches one of the save methods. Each save posts through
 * the shared httpSave; a good response re-runs the login check to reload the profile and then
 * rebuilds the list. In register mode the screen also returns RESULT_OK so the caller can continue
 * its flow.
 */
package com.briririx.takeauto.app.me;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fendatra.midlibrary.http.HttpJsonDomain;
import cn.fendatra.midlibrary.http.HttpJsonDomainListener;
import cn.fendatra.midlibrary.widget.listview.PinnedSectionListView;

import com.briririx.takeauto.R;
import com.briririx.takeauto.app.common.CitySelectedActivity;
import com.briririx.takeauto.app.main.BaseFormActivity;
import com.briririx.takeauto.app.main.LoginAuthClass;
import com.briririx.takeauto.bean.BeanCityCodeItem;
import com.briririx.takeauto.dialog.widget.InputDialog;
import com.briririx.takeauto.dialog.widget.ListDialog;
import com.briririx.takeauto.multipic.CameraManager;
import com.briririx.takeauto.tools.Common;
import com.briririx.takeauto.tools.DialogTools;
import com.briririx.takeauto.tools.ImageTools;
import com.briririx.takeauto.tools.SelfPersonInfo;
import com.briririx.takeauto.tools.URLManager;
import com.briririx.takeauto.tools.Util;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class MySelfInformationActivity extends BaseFormActivity {
    /**
     * Intent extra key read in onCreate; a true value switches the screen into register mode.
     */
    public static final String Key_IsRegister = "Key_isResgister";
    private PinnedSectionListView listView;
    private Context mContext;
    private CameraManager cameraManager;
    private HttpJsonDomain httpSave;
    /**
     * Set only from the launching intent. When true, both the back button and the finish button
     * report RESULT_OK.
     */
    private boolean mIsRegister = false;

    private LayoutInflater mInflater;
    /**
     * Backing store for the adapter and the click listener, which both index it by list position.
     * It is replaced in onCreate and cleared and refilled by createCellList.
     */
    private List<CellValue> cellList = new ArrayList<CellValue>();
    /**
     * Reads cellList afresh on each call, so the list can be rebuilt in place as long as
     * notifyDataSetChanged follows.
     */
    private PinnedSectionListView.PinnedSectionListAdapter listAdapter = new PinnedSectionListView.PinnedSectionListAdapter() {
        //返回cell有多少类型
        public int getViewTypeCount() {
            // Two row layouts: group headers and title/value rows. The count must match the values
            // returned by getItemViewType.
            return 2;
        }

        public int  getItemViewType(int position){
            // Group maps to 0 and every other type to 1. Because of this split, a recycled
            // convertView always has the layout that matches its row type.
            return cellList.get(position).cellType == CellType.Group ?0:1;
        }

        // Rows carry no ids or item objects. The click listener reads cellList by position instead
        // of calling getItem.
        public long getItemId(int paramInt) {
            return 0;
        }

        public Object getItem(int paramInt) {
            return null;
        }

        public int getCount() {
            return cellList.size();
        }

        public View getView(int position, View convertView, ViewGroup paramViewGroup) {
            if (convertView == null) {
                // Inflates only when nothing is recycled. The view-type split above keeps reuse
                // between a group layout and a title/value layout from happening.
                if(cellList.get(position).cellType == CellType.Group)
                    convertView = mInflater.inflate(R.layout.layout_cell_group, null);
                else
                    convertView = mInflater.inflate(R.layout.layout_cell_titlevalue, null);
            }

            if(cellList.get(position).cellType == CellType.Group){
                CellValue cellValue = cellList.get(position);
                TextView textViewTitle = (TextView) convertView.findViewById(R.id.textViewTitle);
                // A title of 0 means no string resource, so a group header shows blank text; the
                // Group cells built in createCellList never set a title.
                if(cellValue.cellTitle!=0)
                    textViewTitle.setText(cellValue.cellTitle);
                else
                    textViewTitle.setText("");
            }
            else{
                CellValue cellValue = cellList.get(position);
                TextView textViewTitle = (TextView) convertView.findViewById(R.id.textViewTitle);
                textViewTitle.setText(cellValue.cellTitle);
                TextView textViewDetails = (TextView) convertView.findViewById(R.id.textViewDetails);
                // Reset the details text and hide the icon first, because a recycled row may still
                // hold the previous row's image or text.
                textViewDetails.setText("");
                ImageView imageView = (ImageView) convertView.findViewById(R.id.imageView);
                imageView.setVisibility(View.GONE);
                ImageView imageViewMore = (ImageView) convertView.findViewById(R.id.imageViewMore);

                if (cellList.get(position).cellType == CellType.HeaderLogo) {
                    imageView.setVisibility(View.VISIBLE);
                    // A null image URL becomes an empty string, so the loader falls back to the
                    // default person drawable given in the options.
                    String headImgUrl = cellValue.cellValue == null ? "" : cellValue.cellValue
                            .toString();
                    ImageLoader.getInstance().displayImage(ImageTools.getThumbnailUrl(headImgUrl), imageView,
                            Common.getDefaultImageOptions(R.drawable.defaultpersonlogo));
                } else if (cellList.get(position).cellType == CellType.Sex) {
                    // Expects cellValue to hold a numeric code as text; the "0"/"1" choices sent
                    // from the sex dialog fit this format.
                    textViewDetails.setText(SelfPersonInfo.getfPersonSexName(mContext, Integer.valueOf(cellValue.cellValue.toString())));
                } else if (cellList.get(position).cellType == CellType.CardNoAuth) {
                    // Shows the ID card number from the current profile and ignores cellValue.
                    textViewDetails.setText(SelfPersonInfo.PersonUserEO().getIdCard());
                } else {
                    if (cellValue.cellValue == null)
                        textViewDetails.setText("");
                    else
                        textViewDetails.setText(cellValue.cellValue.toString());

                    if (cellList.get(position).cellType == CellType.Name) {
                        // The more-arrow follows the ID-card status: statuses 1 and 2 hide it, and
                        // 0 or any other value shows it. The click listener separately lets name
                        // edits through only for statuses 0 and 9.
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
            }
            return convertView;
        }
    };


    // 响应单击事件
    private AdapterView.OnItemClickListener listClick = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> adapterView, View view,
                                int position, long id) {
            // Records the tapped cell before any branch runs. The camera callback and
            // onActivityResult arrive later and save into curSaveCellValue, so it must point at
            // this cell.
            final CellValue cellValue = (CellValue) cellList.get(position);
            curSaveCellValue = (CellValue) cellList.get(position);
            if(cellValue.cellType==CellType.Group)
                return;

            if (cellValue.cellType == CellType.HeaderLogo) {
                // Opens the photo source picker with mode 1, the same mode the CameraManager was
                // built with. The result comes back through the onResult callback set up in
                // onCreate.
                cameraManager.showPhoneTypeSelectDialog(1);
            } else if (cellValue.cellType == CellType.Sex) {
                ListDialog builder;
                builder = DialogTools.listDialog(mContext, cellValue.editTitle);
                builder.addItem(getResources().getString(R.string.sex_boy), new View.OnClickListener() {
                    public void onClick(View v) {
                        // Sex is saved as the string "0" or "1" through the String overload, the
                        // same form that getView later converts back with Integer.valueOf.
                        savePersonInfoToServer(cellValue, "0");
                    }
                });
                builder.addItem(getResources().getString(R.string.sex_girl), new View.OnClickListener() {
                    public void onClick(View v) {
                        savePersonInfoToServer(cellValue, "1");
                    }
                });
                builder.show();
            } else if (cellValue.cellType == CellType.City) {
                Intent intent = new Intent(MySelfInformationActivity.this,
                        CitySelectedActivity.class);
                // Request code 2001 is the one onActivityResult checks to read the chosen city.
                startActivityForResult(intent, 2001);
            } else if (cellValue.cellType == CellType.CardNoAuth) {
                // Statuses 1 and 2 leave the tap with no effect; any other status opens the
                // ID-card auth screen.
                if (SelfPersonInfo.PersonUserEO().getStatusIdCard() == 1 || SelfPersonInfo.PersonUserEO().getStatusIdCard() == 2)//判断是否已经实名认证
                    return;
                Intent intent = new Intent(MySelfInformationActivity.this, IDCardAuthActivity.class);
                startActivity(intent);
            } else if (cellValue.cellType == CellType.CompanyAuth) {
                // Company status 0 or 9 offers to create a company or join an existing one; any
                // other status opens the company info view.
                if (SelfPersonInfo.PersonUserEO().getStatusCompany() == 0 ||
                        SelfPersonInfo.PersonUserEO().getStatusCompany() == 9) {
                    ListDialog builder = DialogTools.listDialog(MySelfInformationActivity.this,
                            R.string.selfpersoninfo_companyauth_dialog_title);
                    builder.addItem(R.string.selfpersoninfo_companyauth_insert_title, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(
                                    MySelfInformationActivity.this,
                                    CompanyAuthActivity.class);
                            startActivity(intent);
                        }
                    });
                    builder.addItem(R.string.selfpersoninfo_companyauth_addexist_title, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(
                                    MySelfInformationActivity.this,
                                    AddExistComapnyActivity.class);
                            startActivity(intent);
                        }
                    });
                    builder.show();

                } else {
                    Intent intent = new Intent(MySelfInformationActivity.this, CompanyInfoViewActivity.class);
                    startActivity(intent);
                }
            } else if (cellValue.cellType == CellType.Name && SelfPersonInfo.PersonUserEO().getStatusIdCard() != 0 && SelfPersonInfo.PersonUserEO().getStatusIdCard() != 9) {
                return;
            } else {
                // All remaining cell types, such as the name, sign, phone, QQ and WeiXin cells,
                // use a free-text input dialog, and the typed text goes to the String save
                // overload.
                DialogTools.textDialog(mContext, -1, cellValue.editTitle, null, 1, -1, new InputDialog.OnFinishListener() {
                    public void onFinish(View v, String strValue) {
                        savePersonInfoToServer(cellValue, strValue);
                    }
                });
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_listviewactivity);
        Util.MyLog("Activity_Name", "-----------------SelfPersonInfoViewActivity----------------",
                true);
        mContext = this;
        // The adapter needs the inflater, so it must be set before setAdapter runs at the end of
        // onCreate.
        mInflater = LayoutInflater.from(this);

        // Extras are checked first so that a launch without extras keeps the default of false.
        if (null != this.getIntent() && null != this.getIntent().getExtras()) {
            mIsRegister = getIntent().getBooleanExtra(Key_IsRegister, false);
        }

        setLeftButtonOnClickListen(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In register mode, leaving by the back button still counts as a completed step
                // for the caller.
                if (mIsRegister)
                    MySelfInformationActivity.this.setResult(Activity.RESULT_OK);
                MySelfInformationActivity.this.finish();
            }
        });

        if (mIsRegister) {
            setRightButtonVisible(View.VISIBLE);
            setRightButtonText(R.string.selfpersoninfo_finish_title);//按钮修改为完成
            setRightButtonOnClickListen(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MySelfInformationActivity.this.setResult(Activity.RESULT_OK);
                    MySelfInformationActivity.this.finish();
                }
            });
        } else {
            setRightButtonVisible(View.INVISIBLE);
        }

        setFormTitle(getResources().getString(R.string.selfpersoninfo_form_title));

        // The callback may run off the UI thread, so it posts to the UI thread before it touches
        // curSaveCellValue or starts the upload.
        cameraManager = new CameraManager(MySelfInformationActivity.this, 1, new CameraManager.CameraManagerListener() {
            @Override
            public void onResult(Uri originalUri, File originalFile, List<String> files) {
                Runnable ui = new Runnable() {
                    @Override
                    public void run() {
                        // With no processed file list, the original file path is used. With
                        // exactly one processed file, that file is used. With any other count,
                        // cellValue keeps its existing value, so the current image URL is sent
                        // again.
                        if (files == null)
                            curSaveCellValue.cellValue = originalFile.getAbsolutePath();
                        else {
                            if (files.size() == 1)
                                curSaveCellValue.cellValue = files.get(0);

                        }
                        saveHeaderImageToServer(curSaveCellValue, curSaveCellValue.cellValue);
                    }
                };
                runOnUiThread(ui);
            }
        });


        // Shared by all save methods. onFinish hides the progress indicator and, only on a good
        // status, refreshes on the UI thread.
        httpSave = new HttpJsonDomain(MySelfInformationActivity.this, new HttpJsonDomainListener() {
            @Override
            public void onProgress(long bytesWritten, long totalSize) {

            }

            @Override
            public void onFinish(boolean flag, HttpJsonDomain httpDomain) {
                ProgressHide();
                if (checkHttpResponseStatus(httpDomain)) {
                    Runnable ui = new Runnable() {
                        @Override
                        public void run() {
                            refreshData();
                        }
                    };
                    runOnUiThread(ui);
                }
            }
        });

        // A fresh empty list; onResume fills it before the first draw that shows any rows.
        cellList = new ArrayList<>();

        listView = (PinnedSectionListView) this.findViewById(R.id.listView);
        listView.setCacheColorHint(0);
        listView.setSelector(R.drawable.selector_listview_style);
        listView.setAdapter(listAdapter);
        listView.setOnItemClickListener(listClick);
    }

    /**
     * Sends the image under the cell's postKey as a nested JSON object together with the user key.
     * If transToJsonObject returns text that cannot be parsed, the progress indicator is hidden
     * and nothing is sent.
     */
    private void saveHeaderImageToServer(CellValue cellValue, Object selectedImgUrl) {
        try {
            ProgressShow(getResources().getString(R.string.baseform_progress_waittip));
            RequestParams requestParams = URLManager.getDefaultParams();
            requestParams.setUseJsonStreamer(true);
            requestParams.put("key", SelfPersonInfo.PersonUserEO().getKey());
            try {
                requestParams.put(cellValue.postKey,new JSONObject(transToJsonObject((String)selectedImgUrl)));
            } catch (JSONException e) {
                e.printStackTrace();
                ProgressHide();
                return;
            }
            // The outer catch also hides the progress indicator, so a failure while building or
            // posting the request does not leave it showing.
            httpSave.postJson(cellValue.postUrl, requestParams);
        } catch (Exception e) {
            ProgressHide();
        }
    }


    //读取文件并转为Base64字符串
    private String encodeBase64File(String path) throws Exception {
        String path1 = path.replaceFirst("file://","");
        File  file = new File(path1);
        FileInputStream inputFile = new FileInputStream(file);
        // The buffer is sized from the file length cast to int, and a single read call fills it
        // before encoding.
        byte[] buffer = new byte[(int)file.length()];
        inputFile.read(buffer);
        inputFile.close();
        return Base64.encodeToString(buffer, Base64.DEFAULT);

    }

    //网络地址转为url，本地文件转为Base64内容，拼成json字符串
    private  String transToJsonObject(String imageUrl) {
        // Builds the JSON text by hand. If any step throws, the exception is printed and whatever
        // has been appended so far is returned.
        StringBuilder sb = new StringBuilder();
        try {
            sb.append("{");

            // Any string whose first four characters are "http" in any case, including https,
            // counts as remote. A string shorter than four characters throws here, the catch
            // leaves only "{", and the caller's JSON parse then fails.
            if (imageUrl.substring(0, 4).equalsIgnoreCase("http")) {
                sb.append("url:\"");
                sb.append(imageUrl);
            } else {
                String base64File = encodeBase64File(imageUrl);
                // Local images are sent inline as Base64 under "contents" rather than as a URL.
                sb.append("contents:\"");
                sb.append(base64File);
            }


            sb.append("\"}");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sb.toString();
    }






    /**
     * Validates names before sending them; every other key is posted as given, with the default
     * request params and the user key.
     */
    private void savePersonInfoToServer(CellValue cellValue, String strValue) {
        try {

            ProgressShow(getResources().getString(R.string.baseform_progress_waittip));
            RequestParams requestParams = URLManager.getDefaultParams();
            requestParams.setUseJsonStreamer(true);
            // A name is rejected if it equals the fixed literal below, is empty, or has more than
            // four characters. For example, "ABCDE" (5) is rejected and "ABCD" is sent.
            if(cellValue.postKey.equals("cnName")) {
                if (strValue.equals("游客")) {
                    int msg = R.string.dialog_info_checkName;
                    // On rejection no request is sent, and the progress indicator shown above
                    // stays up until the alert's button is pressed.
                    DialogTools.alertDialog(this, msg, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ProgressHide();
                        }
                    });
                } else if (TextUtils.isEmpty(strValue)){
                    int msg = R.string.dialog_info_checkName;
                    DialogTools.alertDialog(this, msg, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ProgressHide();
                        }
                    });

                } else if(strValue.length()>4){
                    int msg = R.string.dialog_info_checkName;
                    DialogTools.alertDialog(this, msg, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ProgressHide();
                        }
                    });

                }else {
                    requestParams.put("key", SelfPersonInfo.PersonUserEO().getKey());
                    requestParams.put(cellValue.postKey, strValue);
                    httpSave.postJson(cellValue.postUrl, requestParams);
                }
            }else {
                requestParams.put("key", SelfPersonInfo.PersonUserEO().getKey());
                requestParams.put(cellValue.postKey, strValue);
                httpSave.postJson(cellValue.postUrl, requestParams);

            }
        } catch (Exception e) {
        }
    }

    /**
     * Unlike the String overload, this starts from an empty RequestParams rather than URLManager's
     * default params and does no validation.
     */
    private void savePersonInfoToServer(CellValue cellValue, int intValue) {
        try {
            ProgressShow(getResources().getString(R.string.baseform_progress_waittip));
            RequestParams requestParams = new RequestParams();
            requestParams.setUseJsonStreamer(true);
            requestParams.put("key", SelfPersonInfo.PersonUserEO().getKey());
            requestParams.put(cellValue.postKey, intValue);
            httpSave.postJson(cellValue.postUrl, requestParams);
        } catch (Exception e) {
        }
    }

    /**
     * Same as the int overload, but posts a long value under the cell's postKey.
     */
    private void savePersonInfoToServer(CellValue cellValue, long longValue) {
        try {
            ProgressShow(getResources().getString(R.string.baseform_progress_waittip));
            RequestParams requestParams = new RequestParams();
            requestParams.setUseJsonStreamer(true);
            requestParams.put("key", SelfPersonInfo.PersonUserEO().getKey());
            requestParams.put(cellValue.postKey, longValue);
            httpSave.postJson(cellValue.postUrl, requestParams);
        } catch (Exception e) {

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilds from the cached profile on every resume, so changes made in screens opened from
        // here (ID-card or company auth) appear on return.
        createCellList();
        listAdapter.notifyDataSetChanged();
    }

    /**
     * Called after a successful save. It hides the progress indicator, releases camera resources,
     * and re-runs the login check to reload the profile before rebuilding the list.
     */
    private void refreshData() {
        ProgressHide();
        cameraManager.recycle();
        if (checkHttpResponseStatus(httpSave)) {
            // The list is rebuilt in the callback whatever isSucess is, so a failed re-login still
            // redraws from the profile that is already cached.
            LoginAuthClass.startAsyncLoginAuth(this, new LoginAuthClass.LoginAuthClassListener() {
                @Override
                public void loginResult(Boolean isSucess) {
                    Runnable ui = new Runnable() {
                        @Override
                        public void run() {
                            createCellList();
                            listAdapter.notifyDataSetChanged();
                        }
                    };
                    // The login callback may run off the UI thread, and the adapter must be
                    // changed and notified on the UI thread.
                    runOnUiThread(ui);
                }
            });
        }
    }

    /**
     * Order sets the rows: logo, header, name, sign, header, phone, optional backup phone, QQ,
     * WeiXin. That gives 9 rows when a phone is set and 8 when it is not.
     */
    private void createCellList() {
        this.cellList.clear();

        CellValue tempCellValue = new CellValue();

        tempCellValue = new CellValue(CellType.HeaderLogo);
        tempCellValue.cellTitle = R.string.selfpersoninfo_headerlogo_title;
        tempCellValue.cellValue = SelfPersonInfo.PersonUserEO().getImgUrl();
        // The head image is posted under "imgFile" as a nested object built by transToJsonObject,
        // not as plain text.
        tempCellValue.postKey = "imgFile";
        tempCellValue.postUrl = URLManager.getURL(URLManager.URL_SelfInfoUpdate);
        this.cellList.add(tempCellValue);

        this.cellList.add(new CellValue(CellType.Group));

        tempCellValue = new CellValue();
        tempCellValue.cellType = CellType.Name;
        tempCellValue.cellTitle = R.string.selfpersoninfo_name_title;
        tempCellValue.cellValue = SelfPersonInfo.PersonUserEO().getCnName();
        tempCellValue.editTitle = getResources().getString( R.string.selfpersoninfo_name_dialog_title);
        tempCellValue.editHint = getResources().getString( R.string.selfpersoninfo_name_dialog_hint);
        tempCellValue.postKey = "cnName";
        tempCellValue.postUrl = URLManager.getURL(URLManager.URL_SelfInfoUpdate);
        this.cellList.add(tempCellValue);

        tempCellValue = new CellValue();
        tempCellValue.cellType = CellType.Sign;
        tempCellValue.cellTitle = R.string.selfpersoninfo_sign_title;
        tempCellValue.cellValue = SelfPersonInfo.PersonUserEO().getSigning();
        tempCellValue.editTitle = getResources().getString( R.string.selfpersoninfo_sign_dialog_title);
        tempCellValue.editHint = getResources().getString( R.string.selfpersoninfo_sign_dialog_hint);
        tempCellValue.postKey = "signing";
        tempCellValue.postUrl = URLManager.getURL(URLManager.URL_SelfInfoUpdate);
        this.cellList.add(tempCellValue);



        this.cellList.add(new CellValue(CellType.Group));

        tempCellValue = new CellValue();
        tempCellValue.cellType = CellType.RegPhoneNum;
        tempCellValue.cellTitle = R.string.selfpersoninfo_phonenum_title;
        tempCellValue.cellValue = SelfPersonInfo.PersonUserEO().getPhone();
        tempCellValue.editTitle = getResources().getString( R.string.selfpersoninfo_phonenum_title);
        tempCellValue.postKey = "phone";
        tempCellValue.postUrl = URLManager.getURL(URLManager.URL_SelfInfoUpdate);
        this.cellList.add(tempCellValue);

        // The backup phone row appears only when the main phone is not empty; it reuses the
        // RegPhoneNum type, so it edits the same way.
        if (!TextUtils.isEmpty(SelfPersonInfo.PersonUserEO().getPhone())) {
            tempCellValue = new CellValue();
            tempCellValue.cellType = CellType.RegPhoneNum;
            tempCellValue.cellTitle = R.string.selfpersoninfo_bakphonenum_title;
            tempCellValue.cellValue = SelfPersonInfo.PersonUserEO().getPhone2();
            tempCellValue.editTitle = getResources().getString( R.string.selfpersoninfo_bakphonenum_title);
            tempCellValue.postKey = "phone2";
            tempCellValue.postUrl = URLManager.getURL(URLManager.URL_SelfInfoUpdate);
            this.cellList.add(tempCellValue);
        }

        tempCellValue = new CellValue();
        tempCellValue.cellType = CellType.QQNum;
        tempCellValue.cellTitle = R.string.selfpersoninfo_qqnum_title;
        tempCellValue.cellValue = SelfPersonInfo.PersonUserEO().getQq();
        tempCellValue.editTitle = getResources().getString( R.string.selfpersoninfo_qqnum_title);
        tempCellValue.postKey = "qq";
        tempCellValue.postUrl = URLManager.getURL(URLManager.URL_SelfInfoUpdate);
        this.cellList.add(tempCellValue);


        tempCellValue = new CellValue();
        tempCellValue.cellType = CellType.WeiXinNum;
        tempCellValue.cellTitle = R.string.selfpersoninfo_weixinnum_title;
        tempCellValue.cellValue = SelfPersonInfo.PersonUserEO().getWeixin();
        tempCellValue.editTitle = getResources().getString( R.string.selfpersoninfo_weixinnum_title);
        tempCellValue.postKey = "weixin";
        tempCellValue.postUrl = URLManager.getURL(URLManager.URL_SelfInfoUpdate);
        this.cellList.add(tempCellValue);
    }

    /**
     * The cell that was tapped last. It is set by the click listener and read by the camera
     * callback and onActivityResult to decide which field to save.
     */
    private CellValue curSaveCellValue;
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


        // Passed to the camera manager before the result check, so it can handle its own requests,
        // including non-OK results.
        cameraManager.onActivityResult(requestCode, resultCode, data);

        if (resultCode != RESULT_OK)
            return;
        if (requestCode == 2001) {
            BeanCityCodeItem beanCityCodeItem = (BeanCityCodeItem) data
                    .getSerializableExtra("resultKey");
            // The city key from the selected item is saved into the cell recorded at tap time; the
            // overload is chosen by the key's type.
            savePersonInfoToServer(curSaveCellValue, Common.getKeyOfBeanCityCodeItem(beanCityCodeItem));
        }
    }

    protected void onDestroy() {
        // Releases camera resources before the activity is torn down.
        cameraManager.recycle();
        super.onDestroy();
    }

    /**
     * Row kinds. getView and the click listener branch on these to choose the display and the
     * editor.
     */
    private enum CellType {
        HeaderLogo,
        Name,
        Sign,
        CardNoAuth,
        CompanyAuth,
        Job,
        City,
        Sex,
        RegPhoneNum,
        QQNum,
        WeiXinNum,
        Role,
        Group
    }

    /**
     * One list row: its kind, display title, current value and where and under which key an edit
     * is posted.
     */
    private class CellValue {
        CellValue(){

        }

        CellValue(CellType cellType){
            this.cellType = cellType;
        }

        public CellType cellType;
        /**
         * String resource id of the row title; 0 means none.
         */
        public int cellTitle;
        /**
         * Shown through toString in most rows; for the logo it holds the image URL or, after
         * picking, a local path.
         */
        public Object cellValue;
        public String editTitle;
        public String editHint;
        /**
         * Field name in the posted JSON, such as "cnName" or "phone".
         */
        public String postKey;
        public String postUrl;
    }
    /**
     * Returns a handler that decodes a success body as UTF-8 and parses it as JSON, logging any
     * parse error under "Http_OnSuccess". Failures are logged with an empty tag and message.
     */
    public AsyncHttpResponseHandler getResponseHandler() {
        return new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    String resoult = new String(responseBody, "UTF-8");
                    JSONObject response = new JSONObject(resoult);
                } catch (Exception e) {
                    Log.e("Http_OnSuccess", e.toString());
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                                  Throwable error) {
                Log.i("", "");
            }

        };
    }
}
