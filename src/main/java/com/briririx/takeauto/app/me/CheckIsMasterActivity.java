/*
 * Asks the user to re-enter their account password and compares it with the one stored in
 * preferences. On a match it clears the "pwd" preferences file and returns RESULT_OK to the
 * caller. Otherwise it shows an error toast and stays open.
 */
package com.briririx.takeauto.app.me;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.fendatra.midlibrary.CommonBase;

import com.briririx.takeauto.R;
import com.briririx.takeauto.app.main.BaseFormActivity;

public class CheckIsMasterActivity extends BaseFormActivity {
    private Button button_login;
    private EditText edittext_password;
    private String localPWD;
    private String PWD = "pwd";
    SharedPreferences sharedPwd;
        @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_checkismaster);
        setRightButtonVisible(View.INVISIBLE);
        setLeftButtonOnDefaultClickListen();
        setFormTitle("请输入账户登录密码");

        // Read once here, so a password stored after the page opens isn't seen.
        localPWD = CommonBase.getValueStringInPrefences(this,
                "App_UserPassword_Key");

        edittext_password = (EditText)findViewById(R.id.edittext_password);
        button_login = (Button)findViewById(R.id.button_login);
        sharedPwd = getSharedPreferences(PWD,0);
        button_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the typed text is trimmed. The stored value is compared as-is and
                // case-sensitively.
                if (localPWD.equals(edittext_password.getText().toString().trim())){
                    // commit() writes the cleared "pwd" file synchronously before the result is
                    // returned.
                    sharedPwd.edit().clear().commit();
                    Intent intent = new Intent();
                    // The intent carries no extras, so the caller gets only the result code.
                    setResult(RESULT_OK,intent);
                    finish();
                }else{
                    Toast.makeText(CheckIsMasterActivity.this,"密码错误!",Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
