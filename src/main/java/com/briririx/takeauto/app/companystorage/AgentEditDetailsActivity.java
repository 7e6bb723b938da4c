/*
 * Shows a text memo received under Key_CarContent in an editor and, after the user confirms a
 * dialog, returns the edited text to the caller under the same key with RESULT_OK. Leaving through
 * the left button or selectionBox finishes without setting a result, so the caller receives
 * RESULT_CANCELED.
 */
package com.briririx.takeauto.app.companystorage;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.briririx.takeauto.R;
import com.briririx.takeauto.app.main.BaseFormActivity;
import com.briririx.takeauto.tools.DialogTools;
import com.briririx.takeauto.tools.Util;

public class AgentEditDetailsActivity extends BaseFormActivity {

    public static final String Key_FormTitle = "formTitle";
    public static final String Key_CarContent = "carMemoContent";
    EditText agentEditDetailsContent;
    private String editTextContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.agent_edit_details);

        Util.MyLog("Activity_Name", "-----------------ServiceInformationCircleRelease----------------", true);

        // An absent extra yields null, which the EditText shows as empty text.
        editTextContent = getIntent().getStringExtra(Key_CarContent);

        agentEditDetailsContent = (EditText)findViewById(R.id.AgentEditDetailsContent);
        agentEditDetailsContent.setText(editTextContent);
        setLeftButtonOnClickListen(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        setFormTitle("自定义");
        setRightButtonText("确定");
        setRightButtonOnClickListen(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int msg = R.string.Dialog_MSG_AgentEdit;
                // The result is set only inside the confirm handler passed here, so the screen
                // stays open until that handler runs.
                DialogTools.alertDialog(AgentEditDetailsActivity.this, msg, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The intent serves only as a result carrier; naming a class here does not
                        // start that screen.
                        Intent intent = new Intent(AgentEditDetailsActivity.this, EditAgentCarActivity.class);
                        intent.putExtra(Key_CarContent, agentEditDetailsContent.getText().toString());
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                }, null);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Public and taking a View, the form needed for an onClick handler named in a layout; it
     * closes without setting a result.
     */
    public void selectionBox(View v) {
        finish();
    }
}
