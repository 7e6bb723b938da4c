/*
 * Shows an editable text prefilled from the Key_CarMemoContent extra, titled from the "formTitle"
 * extra or a fixed fallback, and returns the edited text to the caller. The right button first
 * opens a confirmation dialog, and only its confirm callback sets RESULT_OK with the text under
 * Key_CarMemoContent. The left button and selectionBox just finish without a result, which Android
 * delivers to the caller as RESULT_CANCELED.
 */
package com.briririx.takeauto.app.companystorage;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;

import com.briririx.takeauto.R;
import com.briririx.takeauto.app.main.BaseFormActivity;
import com.briririx.takeauto.tools.DialogTools;
import com.briririx.takeauto.tools.Util;

public class ReleaseNewCarDetailsEditActivity extends BaseFormActivity {
	public static final String Key_FormTitle = "formTitle";
	public static final String Key_CarMemoContent = "carMemoContent";
	EditText agentEditDetailsContent;
	private String editTextContent;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.agent_edit_details);
		setRightButtonVisible(View.VISIBLE);
		Util.MyLog("Activity_Name", "-----------------ReleaseNewCarDetailsEditActivity----------------", true);
		editTextContent=getIntent().getStringExtra(Key_CarMemoContent);
		agentEditDetailsContent=(EditText)findViewById(R.id.AgentEditDetailsContent);
		setRightButtonText("确定");
		agentEditDetailsContent.setText(editTextContent);
		setLeftButtonOnClickListen(new OnClickListener(){
            @Override
            public void onClick(View v) {
                ReleaseNewCarDetailsEditActivity.this.finish();
            }
		});
		// The literal "formTitle" is the same string as Key_FormTitle; a missing extra gives null,
		// which selects the fallback title.
		setFormTitle(getIntent().getStringExtra("formTitle") != null ? getIntent().getStringExtra("formTitle") : "自定义");
		setRightButtonOnClickListen(new OnClickListener(){
		    @Override
		    public void onClick(View arg0) {
		        int nDialog_MSG_resId = R.string.Dialog_MSG_AgentEdit;
		        DialogTools.alertDialog(ReleaseNewCarDetailsEditActivity.this, nDialog_MSG_resId, new OnClickListener(){
                    @Override
                    public void onClick(View arg0) {
                        // The component set on this intent redirects nothing: setResult hands the
                        // extras to whichever activity started this one.
                        Intent intent=new Intent(ReleaseNewCarDetailsEditActivity.this,EditAgentCarActivity.class);
                        intent.putExtra(Key_CarMemoContent, agentEditDetailsContent.getText().toString());
                        ReleaseNewCarDetailsEditActivity.this.setResult(RESULT_OK,intent);
                        ReleaseNewCarDetailsEditActivity.this.finish();
                    }
		        }, null);
		    }
		});
	}
	/**
	 * Closes the screen without a result, the same way the left button does.
	 */
	public void selectionBox(View v)  {
		ReleaseNewCarDetailsEditActivity.this.finish();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	
	}
}
