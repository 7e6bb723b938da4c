/*
 * First registration step: checks the entered phone number locally, posts it to the account-check
 * endpoint, and on a successful response opens RegisterPwdActivity with the number under
 * Key_PhoneNum. A second button opens the user agreement in WebViewActivity. When the password
 * step returns RESULT_OK for request code 1000, this screen also returns RESULT_OK and finishes,
 * so the registration chain closes back to its caller.
 */
package com.briririx.takeauto.Login;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.fendatra.midlibrary.http.HttpJsonDomain;
import cn.fendatra.midlibrary.http.HttpJsonDomainListener;

import com.briririx.takeauto.Common.BaseFormActivity;
import com.briririx.takeauto.Common.URLManager;
import com.briririx.takeauto.Others.WebViewActivity;
import com.briririx.takeauto.R;
import com.loopj.android.http.RequestParams;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegisterTelActivity extends BaseFormActivity {

	private Button  buttonOK;
	private Button  buttonProtocol;
	private EditText  editText;
	private HttpJsonDomain details;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_registertelactivity);
		setLeftButtonOnDefaultClickListen();
		setRightButtonVisible(View.INVISIBLE);
		setFormTitle(R.string.registertel_title);
		
		editText = (EditText) findViewById(R.id.editText);
		buttonOK = (Button) findViewById(R.id.buttonOK);
		buttonProtocol =(Button) findViewById(R.id.buttonProtocol);
		
		buttonOK.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View view) {
				// Invalid or empty input only shows a toast; no request is sent.
				if (!TextUtils.isEmpty(editText.getText().toString()) && checkPhoneNum(editText.getText().toString())) 
				{
					postServiceData();
				}
				else
				{
					Toast.makeText(RegisterTelActivity.this, getResources().getString(R.string.register_tel_ps), Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		buttonProtocol.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View view) {
				Intent intent=new Intent(RegisterTelActivity.this,WebViewActivity.class);
				// Title and page URL reach WebViewActivity through the Key_FormTitle and
				// Key_LoadUrl extras.
				intent.putExtra("Key_FormTitle", getResources().getString(R.string.registertel_USP));
				intent.putExtra("Key_LoadUrl", URLManager.getURL(URLManager.URL_Agreement));
				startActivity(intent);
			}
		});
		
		details = new HttpJsonDomain(this, new HttpJsonDomainListener() {
			
			public void onProgress(long position, long size) {
				
			}
			
			public void onFinish(boolean success, HttpJsonDomain domain) {
				Runnable runnable = new Runnable() {
					
					public void run() {
						ProgressHide();
						// The number is read from the edit text again here, so whatever the field
						// holds when the response arrives is what the next screen receives.
						if(checkHttpResponseStatus(details))
						{
							Intent intent=new Intent(RegisterTelActivity.this,RegisterPwdActivity.class);
							intent.putExtra(RegisterPwdActivity.Key_PhoneNum, editText.getText().toString());
							startActivityForResult(intent,1000);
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
		// The account is the only field added to the default params, sent as a JSON body.
		params.setUseJsonStreamer(true);
		params.put("account", editText.getText().toString());
		
		details.postData(URLManager.getURL(URLManager.URL_AccountCheck), params);
	}
	
	/**
	 * 手机号码校验
	 */
	public boolean checkPhoneNum(String phnno)
    {
            // Accepts exactly 11 digits: 13 plus any digit, 15 plus any digit except 4, or 18 plus
            // 0 or 5 to 9, followed by 8 more digits. For example 13812345678 passes, while
            // 15412345678 and the 10-digit 1381234567 fail.
            Pattern pattern = Pattern
                            .compile("^((13[0-9])|(15[^4,\\D])|(18[0,5-9]))\\d{8}$");
            Matcher matcher = pattern.matcher(phnno);
            // Returns true only for a non-empty string that matches the whole pattern.
            return !TextUtils.isEmpty(phnno) &&  matcher.matches();
    }
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 1000 with RESULT_OK means the password step completed, so this screen passes the
		// result on and closes.
		if(requestCode == 1000 && resultCode == RESULT_OK)
		{
			setResult(RESULT_OK);
			finish();
		}
	}
}
