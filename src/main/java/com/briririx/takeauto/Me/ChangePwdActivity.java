/*
 * Password change screen. The OK button checks the three fields in order, then posts the old and
 * new passwords for the current user through details. When the reply is accepted a tip is shown,
 * and dismissing it clears the stored auto-login flag and password and returns to LoginActivity.
 * The class also holds a phone number pattern check and passes an OK result for request code 1000
 * back to its own caller.
 */
package com.briririx.takeauto.Me;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.fendatra.midlibrary.CommonBase;
import cn.fendatra.midlibrary.http.HttpJsonDomain;
import cn.fendatra.midlibrary.http.HttpJsonDomainListener;
import cn.fendatra.midlibrary.widget.customdialog.CustomDialog;

import com.briririx.takeauto.Common.BaseFormActivity;
import com.briririx.takeauto.Common.SelfPersonInfo;
import com.briririx.takeauto.Common.URLManager;
import com.briririx.takeauto.Login.LoginActivity;
import com.briririx.takeauto.R;
import com.loopj.android.http.RequestParams;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ChangePwdActivity extends BaseFormActivity {

  private EditText editTextPwdSource;
  private EditText editTextPwdNew;
  private EditText editTextPwdReNew;
  private Button buttonOK;
  private HttpJsonDomain details;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.layout_changepwdactivity);
    setLeftButtonOnDefaultClickListen();
    setRightButtonVisible(View.INVISIBLE);
    setFormTitle(R.string.changepwd_title);
    editTextPwdSource = (EditText) findViewById(R.id.editTextPwdSource);
    editTextPwdNew = (EditText) findViewById(R.id.editTextPwdNew);
    editTextPwdReNew = (EditText) findViewById(R.id.editTextPwdRenew);
    buttonOK = (Button) findViewById(R.id.buttonOK);
    buttonOK.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // The first failing check shows its tip and stops, so the user sees one message at a time;
        // the server is contacted only when all three fields are filled and the two new entries
        // match exactly.
        if (TextUtils.isEmpty(editTextPwdSource.getText().toString())) {
          showMessageTip(R.string.changepwd_notinput_pwdsource_tip);
        } else if (TextUtils.isEmpty(editTextPwdNew.getText().toString())) {
          showMessageTip(R.string.changepwd_notinput_pwdnew_tip);
        } else if (TextUtils.isEmpty(editTextPwdReNew.getText().toString())) {
          showMessageTip(R.string.changepwd_notinput_pwdrenew_tip);
        } else if (!editTextPwdNew.getText().toString().equals(editTextPwdReNew.getText().toString())) {
          showMessageTip(R.string.changepwd_pwdnewerror_tip);
        } else {
          postServiceData();
        }
      }
    });
    details =
        new HttpJsonDomain(this, new HttpJsonDomainListener() {
          @Override
          public void onProgress(long bytesWritten, long totalSize) {
          }

          @Override
          public void onFinish(boolean success, HttpJsonDomain domain) {
            Runnable runnable = new Runnable() {
              @Override
              public void run() {
                ProgressHide();
                // The tip and logout happen only when checkHttpResponseStatus accepts the reply;
                // otherwise only the progress tip is hidden and the user stays on this screen.
                if (checkHttpResponseStatus(details)) {
                  CustomDialog.Builder builder = new CustomDialog.Builder(ChangePwdActivity.this);
                  builder.setTitle(R.string.dialog_title_tip);
                  builder.setMessage(R.string.changepwd_success_tip);
                  builder.setNegativeButton(R.string.dialog_button_okknow, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                      // Both saved values are removed, so nothing stored still holds the old
                      // password after the change.
                      CommonBase.delValueInPrefences(ChangePwdActivity.this, "App_IsAutoLogin_Key");
                      CommonBase.delValueInPrefences(ChangePwdActivity.this, "App_UserPassword_Key");
                      Intent intent = new Intent(ChangePwdActivity.this, LoginActivity.class);
                      // CLEAR_TOP removes any activities above an existing LoginActivity in the
                      // task, and finish closes this screen as well.
                      intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                      startActivity(intent);
                      finish();
                    }
                  });
                  builder.create().show();
                }
              }
            };
            runOnUiThread(runnable);
          }
        });
  }

  private void postServiceData() {
    ProgressShow(R.string.baseform_progress_waittip);
    RequestParams params = URLManager.getDefaultParams();
    params.setUseJsonStreamer(true);
    params.put("userKey", SelfPersonInfo.PersonUserEO().getKey());
    // userKey and key both carry the current user's key.
    params.put("key", SelfPersonInfo.PersonUserEO().getKey());
    params.put("oldPassword", editTextPwdSource.getText().toString());
    params.put("newPassword", editTextPwdNew.getText().toString());
    details.postData(URLManager.getURL(URLManager.URL_UpdatePassword), params);
  }

  /**
   * Returns true only for a non-empty string that matches the whole pattern: eleven digits
   * beginning with 13 and any digit, 15 and any digit except 4, or 18 and 0 or 5 to 9. For
   * example, 13812345678 passes, while 15412345678 and the ten-digit 1381234567 fail.
   */
  public boolean checkPhoneNum(String phnno) {
    String regex = "^((13[0-9])|(15[^4,\\D])|(18[0,5-9]))\\d{8}$";
    Pattern pattern = Pattern.compile(regex);
    Matcher matcher = pattern.matcher(phnno);
    return !TextUtils.isEmpty(phnno) && matcher.matches();
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Any other request code or a cancelled result is ignored and the screen stays open.
    if (requestCode == 1000 && resultCode == RESULT_OK) {
      setResult(RESULT_OK);
      finish();
    }
  }
}
