/*
 * Builds a bottom action sheet whose rows are stored as ListItem objects and become TextViews only
 * when show() runs. builder() inflates the layout, makes the cancel row close the sheet and pins
 * the dialog to the bottom-left at full display width. builder() must therefore come before any
 * other call. setTitle and addItem then only record state. show() calls setSheetItems, which
 * creates the rows with backgrounds chosen by position and title before the dialog is displayed.
 */
package com.briririx.takeauto.dialog.widget;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.briririx.takeauto.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Action sheet at the bottom of the screen: an optional title, one row per item and a cancel row.
 * Call builder() first, then add items, then show(). Tapping a row closes the sheet and then runs
 * the row's listener.
 */
public class ListDialog {

    private Context context;
    private Dialog dialog;
    private TextView txt_title;
    private TextView txt_cancel;
    private LinearLayout lLayout_content;
    private ScrollView sLayout_content;
    private boolean showTitle = false;
    /**
     * Rows in insertion order; items are only stored here and become views in setSheetItems.
     */
    private List<ListItem> itemList = new ArrayList<ListItem>();
    private Display display;

    public ListDialog(Context context) {
        this.context = context;
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        display = windowManager.getDefaultDisplay();
    }

    @SuppressLint("InflateParams")
    public ListDialog builder() {
        View view = LayoutInflater.from(context).inflate(R.layout.view_actionsheet, null);
        // A minimum width equal to the display width makes the sheet span the screen.
        view.setMinimumWidth(display.getWidth());

        sLayout_content = (ScrollView) view.findViewById(R.id.sLayout_content);
        lLayout_content = (LinearLayout) view.findViewById(R.id.lLayout_content);
        txt_title = (TextView) view.findViewById(R.id.txt_title);
        txt_cancel = (TextView) view.findViewById(R.id.txt_cancel);
        // The cancel row always exists, closes the sheet without a callback and is not part of
        // itemList.
        txt_cancel.setText(R.string.dialog_button_cancel);
        txt_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog = new Dialog(context, R.style.ActionSheetDialogStyle);
        dialog.setContentView(view);
        Window dialogWindow = dialog.getWindow();
        // Bottom-left gravity with zero x and y offsets places the window flush against the
        // bottom-left corner.
        dialogWindow.setGravity(Gravity.LEFT | Gravity.BOTTOM);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.x = 0;
        lp.y = 0;
        dialogWindow.setAttributes(lp);
        return this;
    }

    public ListDialog setTitle(int title) {
        // Resolves the string resource immediately, then takes the String path, which also marks
        // the title as shown.
        return setTitle(context.getString(title));
    }

    public ListDialog setTitle(String title) {
        showTitle = true;
        txt_title.setVisibility(View.VISIBLE);
        txt_title.setText(title);
        return this;
    }

    public ListDialog addItem(int strItem, View.OnClickListener listener) {
        return addItem(context.getString(strItem), listener);
    }

    public ListDialog addItem(String strItem, View.OnClickListener listener) {
        // A null listener is allowed; tapping such a row only closes the sheet.
        itemList.add(new ListItem(strItem, listener));
        return this;
    }

    public ListDialog addAllItem(List<ListItem> list) {
        // Appends the given ListItem objects after any rows already added; a null list makes
        // addAll throw NullPointerException.
        itemList.addAll(list);
        return this;
    }

    /**
     * Builds one row per item; the first and last rows get rounded backgrounds depending on
     * whether a title sits above them. From 7 rows on, the list scrolls within half the screen height.
     */
    private void setSheetItems() {
        int size = itemList.size();
        // Seven or more rows cap the scroll area at half the display height, for example 960
        // pixels on a 1920-pixel-high display. Fewer rows keep the layout's own height.
        if (size >= 7) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) sLayout_content.getLayoutParams();
            params.height = display.getHeight() / 2;
            sLayout_content.setLayoutParams(params);
        }
        float scale = context.getResources().getDisplayMetrics().density;
        // Converts 45 dp to pixels with rounding; at density 3.0 that is (int)(135 + 0.5) = 135
        // pixels.
        int height = (int) (45 * scale + 0.5f);
        for (int i = 0; i < size; i++) {
            // Declared final so the click listener created below can capture this row's item.
            final ListItem item = itemList.get(i);
            TextView textView = new TextView(context);
            textView.setText(item.name);
            textView.setTextSize(18);
            textView.setGravity(Gravity.CENTER);
            textView.setTextColor(Color.parseColor("#037BFF"));
            // A lone row takes the bottom shape when a title sits above it, and otherwise the
            // fully rounded single shape.
            if (size == 1) {
                textView.setBackgroundResource(showTitle ? R.drawable.actionsheet_bottom_selector
                        : R.drawable.actionsheet_single_selector);
            } else if (i == 0 && !showTitle) {
                // Only without a title does the first row take the top shape; with a title it
                // falls through to the middle or bottom shape. For example, a title plus 3 rows
                // gives middle, middle, bottom, while no title gives top, middle, bottom.
                textView.setBackgroundResource(R.drawable.actionsheet_top_selector);
            } else if (i == size - 1) {
                textView.setBackgroundResource(R.drawable.actionsheet_bottom_selector);
            } else {
                textView.setBackgroundResource(R.drawable.actionsheet_middle_selector);
            }
            textView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height));
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closes the sheet first, then runs the row's listener if there is one.
                    dialog.dismiss();
                    if (item.listener != null) {
                        item.listener.onClick(v);
                    }
                }
            });
            lLayout_content.addView(textView);
        }
    }

    public void show() {
        // Rows are built from itemList at this point, so every item added after builder() and
        // before show() appears.
        setSheetItems();
        dialog.show();
    }

    /**
     * One row of the sheet: its text and what a tap runs (may be null).
     */
    public static class ListItem {
        /**
         * Public fields read directly by setSheetItems; listener may be null.
         */
        public String name;
        public View.OnClickListener listener;

        public ListItem(String name, View.OnClickListener listener) {
            this.name = name;
            this.listener = listener;
        }
    }
}
