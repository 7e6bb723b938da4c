/*
 * Builds a text-input dialog entirely in code, with a title bar, an edit field, a tip line and up
 * to two buttons, anchored to the bottom of the screen at full screen width. Builder setters only
 * store values. create() picks a theme, then settingDialog() calls createDefaultLayout(), which
 * builds the views and keeps them in Builder fields, before applying the stored hint, text, length
 * limit, lines and input type. Each button click hands the dialog, its DialogInterface button
 * constant and the field's current text to a CustomEditListener, then dismisses the dialog.
 */
package cn.fendatra.midlibrary.widget.customdialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.GradientDrawable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.fendatra.midlibrary.CommonBase;
import cn.fendatra.midlibrary.widget.controls.JYHButton;
import cn.fendatra.midlibrary.widget.controls.JYHEditText;

/**
 * 功能描述：自定义编辑框
 */
public class CustomEditDialog extends Dialog {

    /**
     * The theme is a style resource id passed straight to Dialog; create(int) forwards its
     * argument here.
     */
    public CustomEditDialog(final Context context, final int theme) {
        super(context, theme);
    }

    public CustomEditDialog(final Context context) {
        super(context);
    }

    /**
     * 功能描述：自定义编辑框
     */
    public static class Builder {
        private Context context;
        /**
         * Initial text for the edit field, applied only when non-empty.
         */
        private String strEditText;
        /**
         * When set, this view replaces the edit field and tip inside the content area.
         */
        private View contentView;
        /**
         * Read from the Builder when a button is pressed, not copied at create(), so a later
         * setPositiveButton call changes the callback seen by a dialog already created.
         */
        CustomEditListener positiveButtonClickListener;
        CustomEditListener negativeButtonClickListener;
        /**
         * These view fields stay null until createDefaultLayout() runs, which is why
         * settingDialog() calls it before touching any of them.
         */
        private TextView textViewTitle;
        private LinearLayout contentRootView;
        private TextView textViewTip;
        private JYHButton buttonPositive;
        private JYHButton buttonNegative;
        private String positiveButtonText;
        private String negativeButtonText;
        private String title;
        private String strEditViewTip;
        JYHEditText editTextContext;
        /**
         * Defaults to a single line unless setMaxLines is called.
         */
        private int intMaxLines = 1;
        /**
         * A value of 0 or below adds no length filter; see settingDialog().
         */
        private int intMaxSize = 0;
        private int intInputType = InputType.TYPE_CLASS_TEXT;
        /**
         * ARGB colours for the generated views. The Builder has no setter for them, so
         * createDefaultLayout() always uses these defaults.
         */
        private int colorTitleBackground = 0xff808080;
        private int colorTitleText = 0xffffffff;
        private int colorEditText = 0xff000000;
        private int colorEditBackground = 0xffffffff;
        private int colorTipText = 0xff808080;
        private int colorButtonBackground = 0xffffffff;
        private int colorButtonPress = 0xff808080;
        private int colorButtonText = 0xff000000;

        public Builder(final Context context) {
            this.context = context;
        }

        public Builder setTitle(final int title) {
            // getText returns a CharSequence, which is cast to String here.
            this.title = (String) context.getText(title);
            return this;
        }

        public Builder setTitle(final String title) {
            this.title = title;
            return this;
        }

        /**
         * Caps input with an InputFilter.LengthFilter; for example, 20 stops typing at 20
         * characters, and 0 adds no cap.
         */
        public Builder setMaxSize(final int intMaxSize) {
            this.intMaxSize = intMaxSize;
            return this;
        }

        public Builder setInputType(final int inputType) {
            this.intInputType = inputType;
            return this;
        }

        public Builder setMaxLines(final int intMaxLines) {
            this.intMaxLines = intMaxLines;
            return this;
        }

        public Builder setContentView(View v) {
            contentView = v;
            return this;
        }

        /**
         * Setting the text is what makes the button appear; with a null listener the button still
         * shows and simply dismisses the dialog.
         */
        public Builder setPositiveButton(final int positiveButtonText,
                final CustomEditListener listener) {
            this.positiveButtonText = (String) context
                    .getText(positiveButtonText);
            this.positiveButtonClickListener = listener;
            return this;
        }

        /**
         * Hint shown while the field is empty; null or "" leaves the hint unset.
         */
        public Builder setEditTipText(final String strHint) {
            this.strEditViewTip = strHint;
            return this;
        }

        public Builder setEditTipText(final int strHint) {
            this.strEditViewTip = (String) context.getText(strHint);
            return this;
        }

        public Builder setEditText(final String strText) {
            this.strEditText = strText;
            return this;
        }

        public Builder setEditText(final int strText) {
            this.strEditText = (String) context.getText(strText);
            return this;
        }

        public Builder setPositiveButton(final String positiveButtonText,
                final CustomEditListener listener) {
            this.positiveButtonText = positiveButtonText;
            this.positiveButtonClickListener = listener;
            return this;
        }

        /**
         * As with the positive button, leaving this text null hides the button.
         */
        public Builder setNegativeButton(final int negativeButtonText,
                final CustomEditListener listener) {
            this.negativeButtonText = (String) context
                    .getText(negativeButtonText);
            this.negativeButtonClickListener = listener;
            return this;
        }

        public Builder setNegativeButton(final String negativeButtonText,
                final CustomEditListener listener) {
            this.negativeButtonText = negativeButtonText;
            this.negativeButtonClickListener = listener;
            return this;
        }

        public CustomEditDialog create() {
            // Looks up a style named Dialog at runtime. A result of 0 is treated as not found and
            // falls back to the theme-less constructor.
            int intDialog = CommonBase.getIdByName(context, "style", "Dialog");
            final CustomEditDialog dialog;
            if (intDialog == 0) {
                dialog = new CustomEditDialog(context);
            } else {
                dialog = new CustomEditDialog(context, intDialog);
            }
            settingDialog(dialog);
            return dialog;
        }

        /**
         * Skips the style lookup and uses the given theme id as is.
         */
        public CustomEditDialog create(final int theme) {

            final CustomEditDialog dialog = new CustomEditDialog(context, theme);
            settingDialog(dialog);
            return dialog;
        }

        private void settingDialog(final CustomEditDialog dialog) {

            // Must come first: it creates editTextContext and the other view fields used below.
            View layout = createDefaultLayout();

            if (strEditViewTip != null && !strEditViewTip.equals("")) {
                editTextContext.setHint(strEditViewTip);
            }

            if (!TextUtils.isEmpty(strEditText)) {
                editTextContext.setText(strEditText);
            }

            // setFilters replaces the field's filter list with this single length cap; when
            // intMaxSize is 0, no filter is set here.
            if (intMaxSize > 0) {
                editTextContext.setFilters(new InputFilter[] { new InputFilter.LengthFilter(intMaxSize) });
            }

            // Applied on every create, so the defaults of one line and TYPE_CLASS_TEXT hold unless
            // the setters changed them.
            editTextContext.setMaxLines(intMaxLines);
            editTextContext.setInputType(intInputType);
            // The content fills the dialog's width, and its height follows the layout.
            dialog.setContentView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            final Window window = dialog.getWindow();
            // Anchors the window to the bottom edge and stretches it horizontally.
            window.setGravity(Gravity.BOTTOM | Gravity.FILL_HORIZONTAL);
            WindowManager.LayoutParams lp = window.getAttributes();
            WindowManager manager = (WindowManager) context
                    .getSystemService(Context.WINDOW_SERVICE);
            // The width comes from the display metrics in pixels. For example, a screen 1080
            // pixels wide gives lp.width 1080, so the dialog spans the full width; x and y of 0
            // keep it flush against the gravity edges.
            DisplayMetrics dm = new DisplayMetrics();
            // 取得屏幕尺寸
            manager.getDefaultDisplay().getMetrics(dm);
            // 屏幕的宽度
            int window_width = dm.widthPixels;
            lp.x = 0;
            lp.y = 0;
            lp.width = window_width;
            window.setAttributes(lp);

            // Re-applies the title that createDefaultLayout() already set there.
            textViewTitle.setText(title);
            // set sure button text and it's click listener
            if (positiveButtonText != null) {
                buttonPositive.setText(positiveButtonText);
                buttonPositive
                        .setOnClickListener(new android.view.View.OnClickListener() {

                            @Override
                            public void onClick(final View v) {
                                // The text is read at press time, so it holds what the user typed
                                // rather than strEditText.
                                if (positiveButtonClickListener != null) {
                                    positiveButtonClickListener.onClick(dialog,
                                            DialogInterface.BUTTON_POSITIVE,
                                            editTextContext.getText()
                                                    .toString());
                                }
                                // Dismissal follows the callback whether or not a listener was
                                // set, so a listener cannot keep the dialog open through this
                                // button.
                                dialog.dismiss();
                            }
                        });
            } else {
                // GONE removes the button from the row, so the remaining weighted button takes the
                // full width.
                buttonPositive.setVisibility(View.GONE);
            }

            // set cancel button text and it's click listener
            if (negativeButtonText != null) {
                buttonNegative.setText(negativeButtonText);
                buttonNegative
                        .setOnClickListener(new android.view.View.OnClickListener() {

                            @Override
                            public void onClick(final View v) {
                                if (negativeButtonClickListener != null) {
                                    negativeButtonClickListener.onClick(dialog,
                                            DialogInterface.BUTTON_NEGATIVE,
                                            editTextContext.getText()
                                                    .toString());
                                }
                                dialog.dismiss();
                            }
                        });
            } else {
                buttonNegative.setVisibility(View.GONE);
            }
            // A custom view replaces the edit field and tip. editTextContext stays configured but
            // detached, and the button callbacks still report its text.
            if (contentView != null) {
                // remove no use views
                contentRootView.removeAllViews();
                // add custom content view
                contentRootView
                        .addView(contentView, new ViewGroup.LayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT));
            }
        }

        /**
         * 方法描述：create layout use code
         * @return
         */
        public View createDefaultLayout() {

            int intMargins = CommonBase.dipToPx(context, 10);
            // 取弧角半径
            int intCornerSize = CommonBase.dipToPx(context, 5);
            // 取本窗口最小宽度
            int intMinWidth = CommonBase.getScreenSize(context).x * 4 / 5;

            // 主LAYOUT
            LinearLayout layoutRoot = new LinearLayout(context);
            layoutRoot.setOrientation(LinearLayout.VERTICAL);
            layoutRoot
                    .setPadding(intMargins, intMargins, intMargins, intMargins);

            // 0x10000000 is black at alpha 0x10, a faint translucent tint behind the card.
            layoutRoot.setBackgroundColor(0x10000000);
            // The minimum width is four fifths of the screen width from CommonBase.getScreenSize.
            // For example, 1080 px gives 1080*4/5 = 864 px, and integer division drops any
            // fraction.
            layoutRoot.setMinimumWidth(intMinWidth);
            LinearLayout.LayoutParams paramsRoot = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            paramsRoot.gravity = Gravity.CENTER_VERTICAL;
            layoutRoot.setLayoutParams(paramsRoot);

            // TITLE
            // 标题字体大小
            int intTitleSize = 16;
            // 标题框里内边距
            int intTitlePadding = CommonBase.dipToPx(context, 5);
            // 标题框最小高度
            int intTitleMinHeight = CommonBase.dipToPx(context, 40);

            GradientDrawable gdTitle = new GradientDrawable();
            gdTitle.setShape(GradientDrawable.RECTANGLE);
            // GradientDrawable radii go in x,y pairs for top-left, top-right, bottom-right and
            // bottom-left. Only the top two are rounded here, while gdMsg rounds only the bottom
            // two, so the title and content read as one rounded card.
            gdTitle.setCornerRadii(new float[] { intCornerSize, intCornerSize,
                    intCornerSize, intCornerSize, 0, 0, 0, 0 });
            gdTitle.setColor(colorTitleBackground);

            textViewTitle = new TextView(context);
            textViewTitle.setBackgroundDrawable(gdTitle);
            textViewTitle.setTextColor(colorTitleText);
            // Bold is faked on the text paint rather than set through a typeface.
            textViewTitle.getPaint().setFakeBoldText(true);
            // setTextSize with a bare number is in scaled pixels, so this is 16sp.
            textViewTitle.setTextSize(intTitleSize);
            textViewTitle.setMinHeight(intTitleMinHeight);
            textViewTitle.setGravity(Gravity.CENTER_VERTICAL);
            textViewTitle.setPadding(intTitlePadding, intTitlePadding,
                    intTitlePadding, intTitlePadding);
            // The title may be unset at this point; null is shown as an empty string.
            if (title != null) {
                textViewTitle.setText(title);
            } else {
                textViewTitle.setText("");
            }
            LinearLayout.LayoutParams paramsTitle = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);

            layoutRoot.addView(textViewTitle, paramsTitle);

            // CONTENT
            // 内容字体大小
            int intMsgSize = 14;
            // 内容框里内边距
            int intMsgPadding = CommonBase.dipToPx(context, 5);
            // 内容框最小高度
            int intMsgMinHeight = CommonBase.dipToPx(context, 40);
            int intContentHeight = CommonBase.dipToPx(context, 80);

            GradientDrawable gdMsg = new GradientDrawable();
            gdMsg.setShape(GradientDrawable.RECTANGLE);
            gdMsg.setCornerRadii(new float[] { 0, 0, 0, 0, intCornerSize,
                    intCornerSize, intCornerSize, intCornerSize });
            gdMsg.setColor(colorEditBackground);

            // contentView(customView) root
            contentRootView = new LinearLayout(context);
            contentRootView.setOrientation(LinearLayout.VERTICAL);
            contentRootView.setMinimumHeight(intMsgMinHeight);

            contentRootView.setBackgroundDrawable(gdMsg);
            // Horizontal padding only; the vertical space comes from the minimum height.
            contentRootView.setPadding(intMsgPadding, 0, intMsgPadding, 0);

            LinearLayout.LayoutParams paramsContent = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);

            layoutRoot.addView(contentRootView, paramsContent);

            // A new field is created on every call, replacing the previous reference held by the
            // Builder.
            editTextContext = new JYHEditText(context);

            editTextContext.setTextColor(colorEditText);
            editTextContext.setTextSize(intMsgSize);
            LinearLayout.LayoutParams paramsEdit = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);

            contentRootView.addView(editTextContext, paramsEdit);

            // The tip line sits under the edit field in the same content area and is removed with
            // it when a custom content view is set.
            textViewTip = new TextView(context);
            textViewTip.setTextColor(colorTipText);
            textViewTip.setTextSize(intMsgSize);
            LinearLayout.LayoutParams paramsTextTip = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            contentRootView.addView(textViewTip, paramsTextTip);
            // BUTTON LAYOUT
            // 按钮层上方外边距
            int intBtnLayoutMargins = CommonBase.dipToPx(context, 10);

            LinearLayout layoutButton = new LinearLayout(context);
            LinearLayout.LayoutParams paramsButtonLayout = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            // 设置上方一个外边距
            paramsButtonLayout.setMargins(0, intBtnLayoutMargins, 0, 0);

            // The button row is a sibling of the content area, separated from it by the top margin
            // set above.
            layoutButton.setOrientation(LinearLayout.HORIZONTAL);
            layoutRoot.addView(layoutButton, paramsButtonLayout);
            // 按钮字体大小
            int intButtonSize = 16;
            // 按钮间距
            final int intButtonMargins = CommonBase.dipToPx(context, 5);
            // 按钮高度
            int intButtonHeight = CommonBase.dipToPx(context, 40);
            // 圆角大小
            final float[] floatCorner = { 5, 5, 5, 5, 5, 5, 5, 5 };

            buttonPositive = new JYHButton(context);

            // Both buttons get identical style arguments, so they look the same. The corner array
            // is raw 5s, not passed through dipToPx like the other sizes.
            buttonPositive.setButtonStyle(0, colorButtonBackground,
                    colorButtonPress, colorButtonBackground, colorButtonPress, colorButtonText, colorButtonText,
                    floatCorner);
            buttonPositive.setTextSize(intButtonSize);
            // Text is set here and again in settingDialog(), so a layout built by calling
            // createDefaultLayout() alone still shows the stored button text.
            if (positiveButtonText != null) {
                buttonPositive.setText(positiveButtonText);
            } else {
                buttonPositive.setText("");
            }
            // MATCH_PARENT with weight 1 on both buttons splits the row evenly, and the positive
            // button's right margin forms the gap between them.
            LinearLayout.LayoutParams paramsButtonPositive = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, intButtonHeight, 1);
            paramsButtonPositive.setMargins(0, 0, intButtonMargins, 0);

            layoutButton.addView(buttonPositive, paramsButtonPositive);

            buttonNegative = new JYHButton(context);

            buttonNegative.setButtonStyle(0, colorButtonBackground,
                    colorButtonPress, colorButtonBackground, colorButtonPress, colorButtonText, colorButtonText,
                    floatCorner);
            buttonNegative.setTextSize(intButtonSize);
            if (negativeButtonText != null) {
                buttonNegative.setText(negativeButtonText);
            } else {
                buttonNegative.setText("");
            }
            LinearLayout.LayoutParams paramsButtonNegative = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, intButtonHeight, 1);

            layoutButton.addView(buttonNegative, paramsButtonNegative);
            // Only the root is returned; callers reach the children through the Builder fields.
            return layoutRoot;
        }
    }
}
