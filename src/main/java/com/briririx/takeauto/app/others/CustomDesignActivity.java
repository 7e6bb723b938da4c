/*
 * A form that collects three free-text remarks and posts them, with the current user's key, to the
 * custom-design URL. The OK button blocks the submit only when all three fields are empty;
 * otherwise postServiceData shows progress and sends a JSON-streamed request through the shared
 * details object. Its finish callback hides the progress on the UI thread. On a good status it
 * shows a save-finished dialog whose button closes the activity.
 */
package com.briririx.takeauto.app.others;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.fendatra.midlibrary.http.HttpJsonDomain;
import cn.fendatra.midlibrary.http.HttpJsonDomainListener;

import com.briririx.takeauto.R;
import com.briririx.takeauto.app.main.BaseFormActivity;
import com.briririx.takeauto.tools.DialogTools;
import com.briririx.takeauto.tools.SelfPersonInfo;
import com.briririx.takeauto.tools.URLManager;
import com.loopj.android.http.RequestParams;

/**
 * 定制设计
 *
 */
public class CustomDesignActivity extends BaseFormActivity
{
	private EditText dtRemark1;
	private EditText dtRemark2;
	private EditText dtRemark3;
	private Button buttonOK;
	/**
	 * A single request object, reused for every submit. The finish callback reads the response
	 * from this field, not from its httpJsonDomain argument.
	 */
	private HttpJsonDomain details;
	@Override
    protected void onCreate(Bundle savedInstanceState) 
	{
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_customdesignactivity);
        setLeftButtonOnDefaultClickListen();
        setRightButtonVisible(View.INVISIBLE);
        setFormTitle(R.string.customdesign_title);
        dtRemark1 = (EditText) findViewById(R.id.editTextCDRemark1);
        dtRemark2 = (EditText) findViewById(R.id.editTextCDRemark2);
        dtRemark3 = (EditText) findViewById(R.id.editTextCDRemark3);
        
        buttonOK = (Button) findViewById(R.id.buttonOK);
        buttonOK.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View arg0) 
			{
				// One filled field is enough: with only remark2 filled, the check fails and the
				// data is posted.
				if(TextUtils.isEmpty(dtRemark1.getText().toString()) 
				   && TextUtils.isEmpty(dtRemark2.getText().toString())
				   && TextUtils.isEmpty(dtRemark3.getText().toString()))
				{
					showMessageTip(R.string.customdesign_notinput_tip);
				}
				else
				{
					postServiceData();
				}
			}
        });
        details = new HttpJsonDomain(this, new HttpJsonDomainListener() 
        {
			@Override
			public void onProgress(long bytesWritten, long totalSize) {}
			@Override
			public void onFinish(boolean isSuccess, HttpJsonDomain httpJsonDomain) 
			{
				// Progress hiding and the dialog are posted with runOnUiThread, so they run on the
				// main thread whichever thread delivers onFinish.
				Runnable ui = new Runnable() 
        		{
					@Override
					public void run() 
					{
						ProgressHide();
						// If the status check fails, no dialog appears and the form stays open.
						// The isSuccess argument is not consulted.
						if(checkHttpResponseStatus(details))
						{
							DialogTools.alertDialog(CustomDesignActivity.this, R.string.dialog_info_savefinish, new View.OnClickListener() {

								@Override
								public void onClick(View arg0) {
									finish();
								}});
						}
					}
        		};
        		runOnUiThread(ui);
			}
		});
    }
	protected void postServiceData()
	{
		ProgressShow(R.string.baseform_progress_waittip);
		RequestParams param = URLManager.getDefaultParams();
        // With JSON streaming, RequestParams sends the parameters as a JSON body instead of form
        // fields.
        param.setUseJsonStreamer(true);
        // The result of PersonUserEO() is dereferenced directly, so it must be non-null when
        // posting.
        param.put("userKey", SelfPersonInfo.PersonUserEO().getKey());
        // Only a null Editable is skipped; an empty field is still sent as an empty string.
        if(dtRemark1.getText()!=null)
        {
        	param.put("remark1", dtRemark1.getText().toString());
        }
        if(dtRemark2.getText()!=null)
        {
        	param.put("remark2", dtRemark2.getText().toString());
        }
        if(dtRemark3.getText()!=null)
        {
        	param.put("remark3", dtRemark3.getText().toString());
        }
		details.postData(URLManager.getURL(URLManager.URL_InsertCustomDesign), param);
	}
}
