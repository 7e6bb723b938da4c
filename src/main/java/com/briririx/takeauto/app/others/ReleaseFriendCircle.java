/*
 * A screen for writing a friend-circle post. The title bar's right button, labelled with the save
 * string, calls postFormData. That method shows progress and creates an HttpJsonDomain whose
 * listener hides the progress and, on a good status, shows a save-finished dialog that closes the
 * screen. It then builds JSON-streamed params holding the edit text's content.
 */
package com.briririx.takeauto.app.others;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import cn.fendatra.midlibrary.http.HttpJsonDomain;
import cn.fendatra.midlibrary.http.HttpJsonDomainListener;

import com.briririx.takeauto.R;
import com.briririx.takeauto.app.main.BaseFormActivity;
import com.briririx.takeauto.tools.DialogTools;
import com.briririx.takeauto.tools.URLManager;
import com.loopj.android.http.RequestParams;

public class ReleaseFriendCircle extends BaseFormActivity
{
	EditText releaseFriendCircleEditText;
	@Override
    protected void onCreate(Bundle savedInstanceState) 
	{
        super.onCreate(savedInstanceState);
        setContentView(R.layout.release_friendcircle);
        releaseFriendCircleEditText = (EditText) findViewById(R.id.releaseFriendCircleEditText);
        mainInit();
    }
	public void mainInit()
	{
		setLeftButtonOnDefaultClickListen();
        setRightButtonVisible(View.INVISIBLE);
        // The later VISIBLE call wins, so the save button is shown.
        setRightButtonVisible(View.VISIBLE);
        setRightButtonText(R.string.carmanager_release_savetitle);
        setRightButtonOnClickListen(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				postFormData();
			}
        });
        setFormTitle(this.getResources().getString(R.string.ReleaseFriendCircle));
	}
	private void postFormData()
	{
		
		ProgressShow(R.string.baseform_progress_waittip);
		// The domain object is not kept in a field, so the listener reads the response from its
		// httpJsonDomain argument.
		new HttpJsonDomain(this, new HttpJsonDomainListener() {
			
			@Override
			public void onFinish(boolean isSuccess, HttpJsonDomain httpJsonDomain) {
				ProgressHide();
				// If the status check fails, the screen stays open with no dialog. isSuccess is
				// not consulted.
				if(checkHttpResponseStatus(httpJsonDomain))
				{
					DialogTools.alertDialog(ReleaseFriendCircle.this, R.string.dialog_info_savefinish, new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							finish();
						}});
				}
			}
			
			@Override
			public void onProgress(long bytesWritten, long totalSize) {
			}
		});
		RequestParams param = URLManager.getDefaultParams();
        param.setUseJsonStreamer(true);
        // The content is taken as typed, with no emptiness check; an empty field gives an empty
        // string.
        param.put("content", releaseFriendCircleEditText.getText().toString());
	}
}
