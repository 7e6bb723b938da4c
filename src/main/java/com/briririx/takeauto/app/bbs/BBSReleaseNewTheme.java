package com.briririx.takeauto.app.bbs;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import cn.fendatra.midlibrary.CommonBase;
import cn.fendatra.midlibrary.http.HttpJsonDomain;
import cn.fendatra.midlibrary.http.HttpJsonDomainListener;

import com.briririx.takeauto.R;
import com.briririx.takeauto.app.main.BaseFormActivity;
import com.briririx.takeauto.multipic.CameraManager;
import com.briririx.takeauto.tools.DialogTools;
import com.briririx.takeauto.tools.ImageViewPagerActivity;
import com.briririx.takeauto.tools.SelfPersonInfo;
import com.briririx.takeauto.tools.URLManager;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

//发布新论坛
public class BBSReleaseNewTheme extends BaseFormActivity {
    public static String Key_UserKey = "Key_UserKey";
    EditText bbs_release_theme_content,bbs_release_theme_title;
    private GridView           gridView;
    /**
     * The same cap limits the adapter's cell count and sets the remaining quota passed to the
     * picker.
     */
    private int mMaxImageNum = 9;//最多只能发布9张图片
    private CameraManager cameraManager;
    private ArrayList<String> imageList;
    /**
     * Side length in pixels of each square grid tile, computed in onCreate before the grid first
     * asks the adapter for views.
     */
    private int imageSize;
    private String publicPersonal;

    private AdapterView.OnItemLongClickListener itemLongClick = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view,
                                       final int position, long id) {
            // Positions at or past imageList.size() are the add tile; returning false leaves that
            // long press unconsumed.
            if (position < imageList.size()) {
                // 选择对话框
                DialogTools.listDialog(
                        BBSReleaseNewTheme.this,
                        R.string.dialog_title_buttonlistselected)
                        .addItem(
                                getResources().getString(
                                        R.string.dialog_button_delete),
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View item) {
                                        // 删除
                                        imageList.remove(position);
                                        // Removes the index captured at long-press time, and the
                                        // refresh brings the add tile back once the count is under
                                        // the cap.
                                        adapter.notifyDataSetChanged();
                                    }
                                }).show();
                return true;
            }
            return false;
        }
    };

    private AdapterView.OnItemClickListener itemClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            if (position < imageList.size()) {
                Intent intent = new Intent(BBSReleaseNewTheme.this,
                        ImageViewPagerActivity.class);
                // The preview gets the whole list plus the tapped entry's address.
                intent.putStringArrayListExtra("imageList", imageList);
                intent.putExtra("imageUrl", imageList.get(position));
                startActivity(intent);
            } else {

                // Remaining slots are the cap minus the picked count, so with 6 images picked the
                // picker may return at most 3.
                if(mMaxImageNum - imageList.size()==0){
                    DialogTools.alertDialog(BBSReleaseNewTheme.this, R.string.alert_multiimage_nine_number);
                }else{
                    // 选择手机操作
                    cameraManager.showPhoneTypeSelectDialog(mMaxImageNum - imageList.size());
                }
            }
        }
    };

    private BaseAdapter adapter = new BaseAdapter() {
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Recycled cells are reused as they are, while new ones become center-cropped square
            // ImageViews of imageSize pixels.
            if (convertView == null) {
                ImageView imageView = new ImageView(BBSReleaseNewTheme.this);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                AbsListView.LayoutParams lp = new AbsListView.LayoutParams(imageSize, imageSize);
                imageView.setLayoutParams(lp);
                convertView = imageView;
            }
            // Cancelling any pending load on a recycled view stops an image meant for its previous
            // position from landing in it after rebinding.
            ImageLoader.getInstance().cancelDisplayTask((ImageView) convertView);
            if (position < imageList.size()) {
                ImageLoader.getInstance().displayImage(
                        imageList.get(position), (ImageView) convertView,
                        getDefaultImageOptions(R.drawable.pictures_no));
            } else {
                ((ImageView) convertView).setImageResource(R.drawable.addlogoimg);
            }
            return convertView;
        }

        @Override
        public long getItemId(int position) {
            // Neither ids nor items are used; the grid listeners work from the position and
            // imageList directly.
            return 0;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public int getCount() {
            // With 3 images there are 4 cells and the last is the add tile; with 9 there are 9
            // cells and no add tile.
            return imageList.size() < mMaxImageNum ? imageList.size() + 1 : imageList.size();
        }
    };

    private HttpJsonDomain details;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_bbs_release_theme);

        // Hidden until the title has text; the body has no watcher, so only the title controls
        // this button.
        setRightButtonVisible(View.GONE);
        setLeftButtonOnClickListen(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ////////////////////////////////////////////////个人公开信息 Begin
        publicPersonal = getIntent().getStringExtra(BBSReleaseNewComment.Key_PublicPersonal);
        ////////////////////////////////////////////////个人公开信息 End

        if (imageList == null) {
            // The list starts empty here; on recreation, onRestoreInstanceState runs after
            // onCreate and replaces it with the saved list.
            imageList = new ArrayList<String>();
        }

        cameraManager = new CameraManager(this, 1,
                new CameraManager.CameraManagerListener() {
                    @Override
                    public void onResult(Uri imageUriPath, File imageFilePath,
                                         List<String> imageStringList) {
                        if (imageStringList == null) {
                            imageList.add("file://" + imageFilePath.getAbsolutePath());
                        } else {
                            imageList.addAll(imageStringList);
                        }
                        adapter.notifyDataSetChanged();
                    }
                });

        int intNumColumns = 4;
        gridView = (GridView) findViewById(R.id.bbs_release_theme_gridView);
        // Example: a 1080-pixel-wide screen at density 3 gives (1080 − 30) / 4 = 262 pixels per
        // tile, because integer division drops the remainder.
        imageSize = (CommonBase.getScreenSize(this).x - CommonBase.dipToPx(this, 10.0F)) / intNumColumns;

        gridView.setNumColumns(intNumColumns);
        // A cache color hint of 0 is transparent.
        gridView.setCacheColorHint(0);
        gridView.setSelector(R.drawable.selector_listview_style);
        gridView.setAdapter(adapter);
        gridView.setOnItemLongClickListener(itemLongClick);
        gridView.setOnItemClickListener(itemClick);

        bbs_release_theme_content = (EditText) findViewById(R.id.bbs_release_theme_content);

        bbs_release_theme_title = (EditText) findViewById(R.id.bbs_release_theme_title);

        bbs_release_theme_title.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (TextUtils.isEmpty(s)) {
                    setRightButtonVisible(View.GONE);
                } else {
                    setRightButtonVisible(View.VISIBLE);
                }
                setRightButtonText("确定");
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Focus starts on the title because it is the field that reveals the confirm button.
        bbs_release_theme_title.requestFocus();

        ////////////////请求网络数据的监听
        // 服务器保存帖子处理类
        details = new HttpJsonDomain(this, new HttpJsonDomainListener() {
            @Override
            public void onProgress(long bytesWritten, long totalSize) {
            }

            // isSuccess is ignored here; refreshHttpData judges the response itself and must run
            // on the UI thread because it opens a dialog.
            @Override
            public void onFinish(boolean isSuccess, HttpJsonDomain httpDomain) {
                Runnable r = new Runnable() {
                    @Override
                    public void run() {
                        refreshHttpData();
                    }
                };
                runOnUiThread(r);
            }
        });
        setFormTitle("发帖");
        //////////////////////////////////////////////确认后提交
        setRightButtonOnClickListen(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirmation uses the same string resource as the comment screen, and nothing is
                // sent until its confirm listener runs.
                int msg = R.string.BBS_Release_comment;
                DialogTools.alertDialog(BBSReleaseNewTheme.this, msg,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                postFormData();
                            }
                        }, null);
            }
        });
    }

    private void postFormData() {
        RequestParams params = URLManager.getDefaultParams();
        // Makes the async HTTP library send the parameters as a JSON body.
        params.setUseJsonStreamer(true);
        params.put("title",bbs_release_theme_title.getText());//主题
        params.put("userKey",SelfPersonInfo.PersonUserEO().getKey());//用户key
        params.put("content",bbs_release_theme_content.getText());//帖子内容
        // The board field is always sent as an empty string.
        params.put("theme","");//板块

        params.put("publicPersonal",publicPersonal);//个人公开信息
        ///////////加入图片
        params.put("imgFileList", getImageJson());
        // imgFileList carries the array from getImageJson, and the response comes back through the
        // listener set on details.
        details.postJson(URLManager.getURL(URLManager.URL_BBS_RELEASE_NEW_FRUM), params);
    }

    @Override
    protected void refreshHttpData() {
        /////////////////////////// 网络数据刷新
        if (checkHttpResponseStatus(details)) {
            // Only an accepted response reaches the dialog, which returns RESULT_OK with an empty
            // intent; otherwise nothing happens here.
            int msg = R.string.dialog_info_savefinish;
            DialogTools.alertDialog(this, msg,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent i = new Intent();
                            setResult(RESULT_OK, i);
                            // 完成
                            finish();
                        }
                    });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Forwarded so the camera or gallery result reaches CameraManager's listener, which
        // appends to imageList.
        cameraManager.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * Bundle key under which imageList is saved and restored.
     */
    public static final String Key_ImageList = "imageListKey";
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putStringArrayList(Key_ImageList, imageList);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The adapter and the click listeners read the field, so they see the restored list after
        // this assignment.
        imageList = savedInstanceState.getStringArrayList(Key_ImageList);
    }

    ///////////////////////////////图片//////////////////////////////////
    JSONArray jsonArray = null;

    /**
     * 得到存储图片的 JSONArray
     *
     * @return 图片的 JSONArray
     */
    private JSONArray getImageJson() {
        try {
            if (imageList != null) {
                StringBuilder valueBuilder = new StringBuilder();
                valueBuilder.append("[");
                for (int j = 0; j < imageList.size(); j++) {
                    // An entry that throws, including a path shorter than 4 characters, is cut
                    // back out, so the other images are still sent.
                    int mark = valueBuilder.length();
                    try {
                        // The builder's length is 1 (just "[") before the first entry, so a comma
                        // is written only once an entry has been kept.
                        if (mark > 1) {
                            valueBuilder.append(",");
                        }
                        valueBuilder.append("{");
                        // 判断图片是URL还是路径
                        if (imageList.get(j).substring(0, 4).equalsIgnoreCase("http")) {
                            valueBuilder.append("url:\"");
                            valueBuilder.append(imageList.get(j));
                        } else {
                            // 保存到本地的文件转化为字节码
                            String fileBase64 = encodeBase64File(imageList.get(j));

                            valueBuilder.append("contents:\"");
                            valueBuilder.append(fileBase64);
                        }
                        valueBuilder.append("\"}");
                    } catch (Exception e) {
                        valueBuilder.setLength(mark);
                    }
                }
                valueBuilder.append("]");
                // If this parse throws, the outer catch only prints the trace, and the method
                // returns whatever jsonArray held before, which is null on the first call.
                jsonArray = new JSONArray(valueBuilder.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonArray;
    }

    /**
     * 将文件转成base64 字符串
     *
     * @param path 文件路径
     */
    public static String encodeBase64File(String path) throws Exception {
        if (!path.substring(0, 4).equalsIgnoreCase("http")) {
            path = path.replaceFirst("file://", "");
            File file = new File(path);
            FileInputStream inputFile = new FileInputStream(file);
            // The buffer is sized to the whole file, and the int cast limits this to files under 2
            // GB.
            byte[] buffer = new byte[(int) file.length()];
            inputFile.read(buffer);
            inputFile.close();
            // The whole file content is encoded in Base64.DEFAULT form and placed into the
            // contents field by getImageJson.
            return Base64.encodeToString(buffer, Base64.DEFAULT);
        }
        return path;
    }

    //////监听系统的返回键
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Like the left button, the back key only finishes; the forum list is still below.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            //结束当前的activity
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
