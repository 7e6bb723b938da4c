/*
 * Builds a text-input dialog on a separate inner Dialog inflated from view_alertdialog, and
 * returns the typed text to an OnFinishListener. builder() must run before any setter that touches
 * views (setTitle, setMsg, the button setters, setEditText), because those views are null until it
 * inflates them. The other setters only record flags and fields. show() applies them all in
 * setLayout and then shows the inner Dialog. The positive button calls its own listener first,
 * then passes the text to the finish listener, then dismisses.
 */
package com.briririx.takeauto.dialog.widget;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briririx.takeauto.R;

public class InputDialog extends Dialog {

    private Context context;
    private TextView txt_title;
    private TextView txt_msg;
    private Button btn_neg;
    private Button btn_pos;
    private ImageView img_line;
    private Display display;
    /**
     * The Dialog that is actually displayed; show() below shows this instance instead of calling
     * the superclass.
     */
    private Dialog dialog;
    private LinearLayout lLayout_bg;
    private LinearLayout lInput;

    private EditText input;

    /**
     * Zero means no length filter, a value of 1 or less keeps the field single-line, and a null
     * regEx means no check on typing.
     */
    private int maxLength;
    private int maxLines;
    private String regEx;

    /**
     * These flags are read only by setLayout, so they take effect at show() time.
     */
    private boolean showTitle = false;
    private boolean showMsg = false;
    private boolean showPosBtn = false;
    private boolean showNegBtn = false;

    /**
     * Ignored when maxLines is above 1, because setLayout then forces multi-line text.
     */
    private int intInputType = InputType.TYPE_CLASS_TEXT;

    public InputDialog(Context context) {
        super(context);
        this.context = context;

        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        display = windowManager.getDefaultDisplay();
    }

    private OnFinishListener finishListener;

    public InputDialog(Context context, OnFinishListener finishListener) {
        this(context);
        this.finishListener = finishListener;
    }

    @SuppressLint("InflateParams")
    public InputDialog builder() {
        View view = LayoutInflater.from(context).inflate(
                R.layout.view_alertdialog, null);

        lLayout_bg = (LinearLayout) view.findViewById(R.id.lLayout_bg);
        txt_title = (TextView) view.findViewById(R.id.txt_title);
        txt_title.setVisibility(View.GONE);
        txt_msg = (TextView) view.findViewById(R.id.txt_msg);
        txt_msg.setVisibility(View.GONE);
        btn_neg = (Button) view.findViewById(R.id.btn_neg);
        btn_neg.setVisibility(View.GONE);
        // These texts are replaced right away by the setPositiveButton and setNegativeButton calls
        // at the end of this method.
        btn_neg.setText(R.string.dialog_button_ok);
        btn_pos = (Button) view.findViewById(R.id.btn_pos);
        btn_pos.setVisibility(View.GONE);
        btn_pos.setText(R.string.dialog_button_cancel);
        img_line = (ImageView) view.findViewById(R.id.img_line);
        img_line.setVisibility(View.GONE);



        dialog = new Dialog(context, R.style.AlertDialogStyle);
        dialog.setContentView(view);

        // Sets the dialog width to 85% of the display width, e.g. 1080 px → 918 px, with the
        // height wrapping the content.
        lLayout_bg.setLayoutParams(new FrameLayout.LayoutParams(
                (int) (display.getWidth() * 0.85), FrameLayout.LayoutParams.WRAP_CONTENT));

        lInput = (LinearLayout) view.findViewById(R.id.layout_input);
        lInput.setVisibility(View.VISIBLE);
        input = (EditText) view.findViewById(R.id.input);

        // Passing nulls marks both buttons as shown with the default OK and Cancel texts. A fresh
        // dialog therefore gets two buttons and the divider unless the caller replaces them later.
        setPositiveButton(null, null);
        setNegativeButton(null, null);


        return this;
    }

    public void setOnFinishListener(OnFinishListener finishListener) {
        this.finishListener = finishListener;
    }

    @Override
    public void setTitle(CharSequence title) {
        // Overrides Dialog.setTitle but writes to the inflated title view, so builder() must have
        // been called first.
        showTitle = true;

        txt_title.setText(title);
    }

    public void setRegEx(String regEx) {
        this.regEx = regEx;
    }

    /**
     * Takes a string resource id and resolves it through the context.
     */
    public InputDialog setMsg(int msg) {
        showMsg = true;
        txt_msg.setText(context.getText(msg));

        return this;
    }

    public InputDialog setMsg(CharSequence msg) {
        showMsg = true;

        txt_msg.setText(msg);

        return this;
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
    }

    public void setMaxLines(int maxLines) {
        this.maxLines = maxLines;
    }

    public void setInputType(int inputType) {
        intInputType = inputType;
    }

    public InputDialog setPositiveButton(CharSequence text,
                                       final android.view.View.OnClickListener listener) {
        showPosBtn = true;
        if (text == null) {
            btn_pos.setText(R.string.dialog_button_ok);
        } else {
            btn_pos.setText(text);
        }

        // Runs the caller's listener, then hands the current text to finishListener, then
        // dismisses the inner dialog whether or not a listener is set.
        btn_pos.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onClick(v);
                if (finishListener != null && input.getText() != null) {
                    finishListener.onFinish(v, input.getText().toString());
                }

                dialog.dismiss();
            }
        });

        return this;
    }

    public InputDialog setNegativeButton(String text,
                                       final android.view.View.OnClickListener listener) {
        showNegBtn = true;
        if (text == null) {
            btn_neg.setText(R.string.dialog_button_cancel);
        } else {
            btn_neg.setText(text);
        }

        btn_neg.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onClick(v);

                dialog.dismiss();
            }
        });

        return this;
    }

    /**
     * setLayout later moves the cursor to the end of this text.
     */
    public void setEditText(String defStr) {
        input.setText(defStr);
    }

    /**
     * Called from every show(); picks which views are visible and which button backgrounds to use
     * from the number of buttons marked shown.
     */
    private void setLayout() {
        // With neither a title nor a message, the title view is still shown, holding an empty
        // string.
        if (!showTitle && !showMsg) {
            txt_title.setText("");
            txt_title.setVisibility(View.VISIBLE);
        }

        if (showTitle) {
            txt_title.setVisibility(View.VISIBLE);
        }

        if (showMsg) {
            txt_msg.setVisibility(View.VISIBLE);
        }

        // With no button marked shown, a single blank positive button appears that only dismisses.
        if (!showPosBtn && !showNegBtn) {
            btn_pos.setText("");
            btn_pos.setVisibility(View.VISIBLE);
            btn_pos.setBackgroundResource(R.drawable.alertdialog_single_selector);

            btn_pos.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }

        if (showPosBtn && showNegBtn) {
            btn_pos.setVisibility(View.VISIBLE);
            btn_pos.setBackgroundResource(R.drawable.alertdialog_right_selector);
            btn_neg.setVisibility(View.VISIBLE);
            btn_neg.setBackgroundResource(R.drawable.alertdialog_left_selector);
            img_line.setVisibility(View.VISIBLE);
        }

        if (showPosBtn && !showNegBtn) {
            btn_pos.setVisibility(View.VISIBLE);
            btn_pos.setBackgroundResource(R.drawable.alertdialog_single_selector);
        }

        if (!showPosBtn && showNegBtn) {
            btn_neg.setVisibility(View.VISIBLE);
            btn_neg.setBackgroundResource(R.drawable.alertdialog_single_selector);
        }

        // For example, maxLines 3 with a number input type still gives multi-line plain text.
        if (maxLines > 1) {
            input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
            input.setMaxLines(maxLines);
        } else {
            input.setInputType(intInputType);
            input.setMaxLines(1);
        }

        // Replaces the whole filter array of the field with a single LengthFilter.
        if (maxLength > 0) {
            InputFilter[] fList = new InputFilter[1];
            fList[0] = new InputFilter.LengthFilter(maxLength);
            input.setFilters(fList);
        }

        String defStr = input.getText().toString();
        if (defStr != null) {
            input.setSelection(defStr.length());
        }

        // The watcher is added on each show(), so showing the same instance twice attaches it
        // twice.
        if (regEx != null) {
            // Reverts to the previous text when the new text does not match regEx
            input.addTextChangedListener(new TextWatcher() {
                // Holds the full text from before the current edit, captured in beforeTextChanged.
                private String s;

                @Override
                public void onTextChanged(CharSequence ss, int start, int before, int count) {
                    // String.matches needs the whole text to match. An empty field is checked as
                    // well, so clearing the field is reverted unless regEx accepts an empty
                    // string.
                    if (!ss.toString().matches(regEx)) {
                        input.setText(s);
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence str, int start, int count, int after) {
                    if (str != null) {
                        s = str.toString();
                    }
                }

                @Override
                public void afterTextChanged(Editable editable) {

                }
            });
        }

    }

    @Override
    public void show() {
        // Views are configured just before display, so setters called after show() only apply on
        // the next show().
        setLayout();
        dialog.show();
    }

    public interface OnFinishListener {
        void onFinish(View v, String strText);
    }
}
