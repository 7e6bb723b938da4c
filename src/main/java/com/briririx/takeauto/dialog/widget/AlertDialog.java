/*
 * Shows a centred message dialog, collecting its settings in stages. builder() inflates the
 * layout, hides every optional view and creates the Dialog, so it must run before any setter. The
 * setters store text and listeners and raise flags. show() calls setLayout, which turns those
 * flags into visibility and button backgrounds just before display. Both buttons share
 * DismissClick, which closes the dialog before running the caller's listener.
 */
package com.briririx.takeauto.dialog.widget;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briririx.takeauto.R;

/**
 * Message dialog with a title, a message and up to two buttons, built like InputDialog: call
 * builder() first, then the setters, then show(). A button press closes the dialog and then runs
 * its listener; a null listener just closes it.
 */
public class AlertDialog {

    private Context context;
    private Dialog dialog;
    private LinearLayout lLayout_bg;
    private TextView txt_title;
    private TextView txt_msg;
    private Button btn_neg;
    private Button btn_pos;
    private ImageView img_line;
    private Display display;

    /**
     * Set by the setters and read only by setLayout at show time; they start false, so any part
     * that was never set stays hidden.
     */
    private boolean showTitle = false;
    private boolean showMsg = false;
    private boolean showPosBtn = false;
    private boolean showNegBtn = false;

    /**
     * Only caches the default display for width sizing; the views and the Dialog come from
     * builder().
     */
    public AlertDialog(Context context) {
        this.context = context;
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        display = windowManager.getDefaultDisplay();
    }

    @SuppressLint("InflateParams")
    public AlertDialog builder() {
        View view = LayoutInflater.from(context).inflate(R.layout.view_alertdialog, null);

        lLayout_bg = (LinearLayout) view.findViewById(R.id.lLayout_bg);
        txt_title = (TextView) view.findViewById(R.id.txt_title);
        // Every optional view starts hidden, and setLayout later reveals only what the setters
        // flagged.
        txt_title.setVisibility(View.GONE);
        txt_msg = (TextView) view.findViewById(R.id.txt_msg);
        txt_msg.setVisibility(View.GONE);
        btn_neg = (Button) view.findViewById(R.id.btn_neg);
        btn_neg.setVisibility(View.GONE);
        btn_pos = (Button) view.findViewById(R.id.btn_pos);
        btn_pos.setVisibility(View.GONE);
        img_line = (ImageView) view.findViewById(R.id.img_line);
        img_line.setVisibility(View.GONE);

        // The Dialog exists only after this line, so a setter or show() called before builder()
        // hits null fields.
        dialog = new Dialog(context, R.style.AlertDialogStyle);
        // The background panel's width is then fixed from the display. For example, a
        // 1080-pixel-wide display gives (int)(1080 * 0.85) = 918 pixels, while the height wraps
        // the content.
        dialog.setContentView(view);

        // 85% of the display width, as InputDialog.
        lLayout_bg.setLayoutParams(new FrameLayout.LayoutParams(
                (int) (display.getWidth() * 0.85), FrameLayout.LayoutParams.WRAP_CONTENT));
        return this;
    }

    public AlertDialog setTitle(CharSequence title) {
        // Calling again replaces the text; the flag stays true, so the title view is shown even
        // when the text is empty.
        showTitle = true;
        txt_title.setText(title);
        return this;
    }

    public AlertDialog setMsg(CharSequence msg) {
        showMsg = true;
        txt_msg.setText(msg);
        return this;
    }

    /**
     * A null text keeps the label dialog_button_ok.
     */
    public AlertDialog setPositiveButton(CharSequence text, final View.OnClickListener listener) {
        showPosBtn = true;
        if (text == null) {
            btn_pos.setText(R.string.dialog_button_ok);
        } else {
            btn_pos.setText(text);
        }
        // Each call wraps the listener anew and replaces any earlier listener on this button.
        btn_pos.setOnClickListener(new DismissClick(listener));
        return this;
    }

    /**
     * A null text keeps the label dialog_button_cancel.
     */
    public AlertDialog setNegativeButton(CharSequence text, final View.OnClickListener listener) {
        showNegBtn = true;
        if (text == null) {
            btn_neg.setText(R.string.dialog_button_cancel);
        } else {
            btn_neg.setText(text);
        }
        btn_neg.setOnClickListener(new DismissClick(listener));
        return this;
    }

    /**
     * Shows the views that were set; with no button at all, one button labelled OK closes it.
     */
    private void setLayout() {
        // With neither title nor message set, the title view is still shown with empty text, so
        // the dialog keeps one visible text view.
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

        // With no button configured, this adds a positive OK button that only closes the dialog.
        // It also sets showPosBtn, so the code below takes the single-positive case.
        if (!showPosBtn && !showNegBtn) {
            setPositiveButton(null, null);
        }
        // Two buttons get the left and right shaped backgrounds with the divider line between
        // them, and a single button gets the single shape. The final else is reached only when
        // just the negative button was set.
        if (showPosBtn && showNegBtn) {
            btn_pos.setVisibility(View.VISIBLE);
            btn_pos.setBackgroundResource(R.drawable.alertdialog_right_selector);
            btn_neg.setVisibility(View.VISIBLE);
            btn_neg.setBackgroundResource(R.drawable.alertdialog_left_selector);
            img_line.setVisibility(View.VISIBLE);
        } else if (showPosBtn) {
            btn_pos.setVisibility(View.VISIBLE);
            btn_pos.setBackgroundResource(R.drawable.alertdialog_single_selector);
        } else {
            btn_neg.setVisibility(View.VISIBLE);
            btn_neg.setBackgroundResource(R.drawable.alertdialog_single_selector);
        }
    }

    public void show() {
        // Layout is resolved here, so all setters called between builder() and show() take effect
        // regardless of their order.
        setLayout();
        dialog.show();
    }

    /**
     * Inner, non-static class: it reads the enclosing instance's dialog field when the click
     * happens.
     */
    private class DismissClick implements View.OnClickListener {
        private View.OnClickListener listener;

        DismissClick(View.OnClickListener listener) {
            this.listener = listener;
        }

        @Override
        public void onClick(View v) {
            // The dialog is already closed before the listener runs, so it stays closed even if
            // the listener throws.
            dialog.dismiss();
            if (listener != null) {
                listener.onClick(v);
            }
        }
    }
}
