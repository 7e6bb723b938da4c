/*
 * Lets the user write a comment on a forum post, or a reply to another user's comment, and sends
 * it to the server. The post key, reply-target key and public-personal flag arrive as intent
 * extras that onCreate reads. The right-hand confirm button is visible only while the text box
 * holds text. Pressing it asks for confirmation, and postFormData then sends a JSON body through
 * the HttpJsonDomain created in onCreate. That object's finish callback hops to the UI thread and
 * runs refreshHttpData, which on an accepted response shows a dialog whose button returns
 * RESULT_OK with the post key.
 */
package com.briririx.takeauto.app.bbs;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import cn.fendatra.midlibrary.http.HttpJsonDomain;
import cn.fendatra.midlibrary.http.HttpJsonDomainListener;

import com.briririx.takeauto.R;
import com.briririx.takeauto.app.main.BaseFormActivity;
import com.briririx.takeauto.tools.DialogTools;
import com.briririx.takeauto.tools.SelfPersonInfo;
import com.briririx.takeauto.tools.URLManager;
import com.briririx.takeauto.tools.Util;
import com.loopj.android.http.RequestParams;

//发表帖子评论
public class BBSReleaseNewComment extends BaseFormActivity {
    /**
     * Extra names callers use to pass in data; Key_TargetUserKey's value has no underscore after
     * "Key", so callers must use the constant, not a guessed literal.
     */
    public static String Key_MainKey = "Key_MainKey";
    public static String Key_TargetUserKey = "KeyTargetUserKey";//回复评论用户key
    public static String Key_PublicPersonal = "Key_PublicPersonal";

    EditText bbs_release_comment_edittext;

    /**
     * Shared state: postFormData fires the request on it and refreshHttpData later checks the same
     * object's response status.
     */
    private HttpJsonDomain details;

    private String mainKey;
    private String targetUserKey;
    private String publicPersonal;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_bbs_release_comment);
        // The button starts hidden and is revealed by the text watcher or by the check further
        // down once there is text.
        setRightButtonVisible(View.GONE);

        Util.MyLog("Activity_Name", "-----------------ReleaseNewCarDetailsEditActivity----------------", true);
        //一定要在 setContentView()之后
        bbs_release_comment_edittext = (EditText) findViewById(R.id.bbs_release_comment_edittext);
        bbs_release_comment_edittext.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every edit, so clearing the box hides the button again; the label is set
                // each time it may become visible.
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
        // Builds an intent with the current user's key and the post key but only stores it as this
        // activity's own intent; no result is set, so the caller receives RESULT_CANCELED.
        setLeftButtonOnClickListen(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BBSReleaseNewComment.this, BBSDetailsActivity.class);
                intent.putExtra(BBSDetailsActivity.Key_UserKey, SelfPersonInfo.PersonUserEO().getKey());
                intent.putExtra(BBSDetailsActivity.Key_key, mainKey);
                setIntent(intent);
                finish();
            }
        });

        // getStringExtra returns null for any extra the caller did not supply, and these values go
        // to the server unchanged.
        mainKey = getIntent().getStringExtra(Key_MainKey);
        targetUserKey = getIntent().getStringExtra(Key_TargetUserKey);
        publicPersonal = getIntent().getStringExtra(Key_PublicPersonal);

        // onFinish ignores isSuccess; refreshHttpData decides by the response status, and
        // runOnUiThread is needed because it opens a dialog.
        details = new HttpJsonDomain(this, new HttpJsonDomainListener() {
            @Override
            public void onProgress(long bytesWritten, long totalSize) {
            }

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


        setFormTitle("发表评论");
        //////////////////////////////////////////////////动态改变发送按钮状态
        if (TextUtils.isEmpty(bbs_release_comment_edittext.getText())) {
            setRightButtonVisible(View.GONE);
        } else {
            setRightButtonVisible(0);
            setRightButtonText("确定");
        }
        //////////////////////////////////////////////确认后提交
        setRightButtonOnClickListen(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is sent until the confirm listener in this dialog calls postFormData.
                int msg = R.string.BBS_Release_comment;
                DialogTools.alertDialog(BBSReleaseNewComment.this, msg,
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
        // Starts from URLManager's default parameters; setUseJsonStreamer makes the async HTTP
        // library send them as a JSON body rather than form-encoded fields.
        RequestParams params = URLManager.getDefaultParams();
        params.setUseJsonStreamer(true);
        params.put("mainKey",mainKey);//主帖key
        params.put("userKey",SelfPersonInfo.PersonUserEO().getKey());//用户key
        params.put("targetUserKey",targetUserKey);//回复对象
        // The text box's current Editable is sent as the comment content.
        params.put("content",bbs_release_comment_edittext.getText());//评论内容
        params.put("publicPersonal",publicPersonal);
        details.postJson(URLManager.getURL(URLManager.URL_BBS_ADD_COMMENT), params);
    }

    @Override
    protected void refreshHttpData() {
        /////////////////////////// 网络数据刷新
        if (checkHttpResponseStatus(details)) {
            // Reached only when checkHttpResponseStatus accepts the response. The dialog's button
            // returns RESULT_OK with the same user and post keys the back paths build, then
            // closes.
            int msg = R.string.BBS_dialog_info_savefinish;
            DialogTools.alertDialog(this, msg,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(BBSReleaseNewComment.this, BBSDetailsActivity.class);
                            intent.putExtra(BBSDetailsActivity.Key_UserKey, SelfPersonInfo.PersonUserEO().getKey());
                            intent.putExtra(BBSDetailsActivity.Key_key, mainKey);
                            setIntent(intent);
                            setResult(RESULT_OK, intent);
                            finish();
                        }
                    });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * Closes without setting a result; the public signature with a View argument fits an XML
     * onClick handler.
     */
    public void selectionBox(View v) {
        finish();
    }

    //////监听系统的返回键
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back press, with a repeat count of 0, is consumed and behaves like the
        // left button; repeats from a held key fall through to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
                Intent intent = new Intent(BBSReleaseNewComment.this, BBSDetailsActivity.class);
                intent.putExtra(BBSDetailsActivity.Key_UserKey, SelfPersonInfo.PersonUserEO().getKey());
                intent.putExtra(BBSDetailsActivity.Key_key, mainKey);
                setIntent(intent);
                finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
