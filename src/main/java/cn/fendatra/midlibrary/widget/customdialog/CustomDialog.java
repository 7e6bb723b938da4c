/*
 * Builds a modal dialog entirely in code. A Builder gathers a title, either a message or a custom
 * view, up to two button labels with listeners, and a cancel flag; create() then makes a themed
 * CustomDialog and fills it. settingDialog first calls createDefaultLayout, which builds the view
 * tree and stores the title, message, button and content-container views in Builder fields. It
 * then reads those fields to set text, hide unused parts and attach click handlers. Each button
 * handler runs the caller's listener, takes the custom view out of the dialog and dismisses it.
 */
package cn.fendatra.midlibrary.widget.customdialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.fendatra.midlibrary.CommonBase;
import com.briririx.takeauto.R;
import cn.fendatra.midlibrary.widget.controls.JYHButton;

/**
 * Adds no behaviour to Dialog; every view, colour and handler is supplied by the nested Builder.
 */
public class CustomDialog extends Dialog {

    /**
     * The theme resource is handed straight to Dialog, which is how create() applies
     * R.style.Dialog or a caller's own style.
     */
    public CustomDialog(Context context, int theme) {
        super(context, theme);
    }

    public CustomDialog(Context context) {
        super(context);
    }

    /**
     * Setters only record values and return the same Builder for chaining; no view exists until
     * create() runs, so the order of setter calls does not matter.
     */
    public static class Builder {
        private Context context;
        private String title;
        private String message;
        private String positiveButtonText;
        private String negativeButtonText;
        /**
         * Used only when message is null; if both are set, the message wins and this view is never
         * attached.
         */
        View contentView;

        /**
         * Colours are ARGB ints, for example opaque grey for the title bar and opaque white for
         * the message area; no Builder method changes them after construction.
         */
        private int colorTitleBackground = 0xFF808080;
        private int colorTitleText = 0xFFFFFFFF;
        private int colorMessageBackground = 0xFFFFFFFF;
        private int colorMessageText = 0xFF000000;
        private int colorButtonBackground = 0xFFFFFFFF;
        private int colorButtonPress = 0xFF808080;
        private int colorButtonText = 0xFF000000;

        /**
         * Copied into the dialog by settingDialog; it is not read anywhere else.
         */
        private boolean isCancelEnabled = true;

        OnClickListener positiveButtonClickListener;
        OnClickListener negativeButtonClickListener;

        /**
         * These view fields are empty until createDefaultLayout runs, and each new layout replaces
         * them, so settingDialog must build the layout before reading them.
         */
        private TextView textViewTitle;
        private TextView textViewMessage;
        private JYHButton buttonPositive;
        private JYHButton buttonNegative;
        /**
         * Holds the message TextView and, when no message is set, the caller's contentView; the
         * button handlers remove contentView from this container.
         */
        LinearLayout contentRootView;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setMessage(int message) {
            // getString returns the resource as plain text; any styling markup is dropped.
            this.message = context.getString(message);
            return this;
        }

        public Builder setTitle(int title) {
            this.title = context.getString(title);
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setCancelable(boolean isEnable) {
            this.isCancelEnabled = isEnable;
            return this;
        }

        public Builder setContentView(View v) {
            this.contentView = v;
            return this;
        }

        /**
         * The listener is kept only if a label is also given: with a null label settingDialog
         * hides the button and never attaches a handler.
         */
        public Builder setPositiveButton(int positiveButtonText,
                                         OnClickListener listener) {
            this.positiveButtonText = context.getString(positiveButtonText);
            this.positiveButtonClickListener = listener;
            return this;
        }

        public Builder setPositiveButton(String positiveButtonText,
                                         OnClickListener listener) {
            this.positiveButtonText = positiveButtonText;
            this.positiveButtonClickListener = listener;
            return this;
        }

        public Builder setNegativeButton(int negativeButtonText,
                                         OnClickListener listener) {
            this.negativeButtonText = context.getString(negativeButtonText);
            this.negativeButtonClickListener = listener;
            return this;
        }

        public Builder setNegativeButton(String negativeButtonText,
                                         OnClickListener listener) {
            this.negativeButtonText = negativeButtonText;
            this.negativeButtonClickListener = listener;
            return this;
        }

        /**
         * Same as create(int) with the library's R.style.Dialog theme.
         */
        public CustomDialog create() {
            CommonBase.getIdByName(context, "style", "Dialog");
            return create(R.style.Dialog);
        }

        /**
         * Create the custom dialog
         */
        @SuppressWarnings("deprecation")
        public CustomDialog create(int theme) {
            // instantiate the dialog with the custom Theme
            final CustomDialog dialog = new CustomDialog(context, theme);

            // Runs after the dialog exists, because the click handlers made here keep a reference
            // to it so that they can dismiss it.
            settingDialog(dialog);

            return dialog;
        }

        private void settingDialog(final CustomDialog dialog) {
            // set the root view of the dialog
            View layout = createDefaultLayout();
            // The card spans the dialog window's width and grows in height with its content.
            dialog.setContentView(layout,
                    new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.FILL_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT));
            // Controls whether back press can close the dialog; that path skips the button
            // handlers, so contentView may still sit in an earlier dialog and is detached below.
            dialog.setCancelable(isCancelEnabled);

            // Null shows as empty text, which matches the empty text createDefaultLayout already
            // set.
            textViewTitle.setText(title);

            // set the confirm button
            if (positiveButtonText != null) {
                buttonPositive.setText(positiveButtonText);
                buttonPositive.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // A null listener still lets the button close the dialog, so a label alone
                        // gives a plain dismiss button.
                        if(positiveButtonClickListener!=null) {
                            positiveButtonClickListener.onClick(dialog,
                                    DialogInterface.BUTTON_POSITIVE);
                        }
                        // Detaching before dismiss frees contentView to be added to another dialog
                        // later; these handlers read contentRootView and contentView from the
                        // Builder at click time, so a later create() on the same Builder changes
                        // which container they act on.
                        if(contentView!=null){
                            contentRootView.removeView(contentView);
                        }
                        dialog.dismiss();
                    }
                });
            } else {
                // if no confirm button just set the visibility to GONE
                buttonPositive.setVisibility(View.GONE);
            }
            // set the cancel button
            if (negativeButtonText != null) {
                buttonNegative.setText(negativeButtonText);
                buttonNegative.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if(negativeButtonClickListener!=null) {
                            negativeButtonClickListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                        }
                        if(contentView!=null){
                            contentRootView.removeView(contentView);
                        }
                        dialog.dismiss();
                    }
                });
            } else {
                // With only one label, the remaining button has weight 1 to itself and fills the
                // whole button row.
                buttonNegative.setVisibility(View.GONE);
            }
            // set the content message
            if (message != null) {
                textViewMessage.setText(message);
            } else if (contentView != null) {
                textViewMessage.setVisibility(View.GONE);
                // Android refuses to add a view that already has a parent, so a contentView left
                // in an earlier dialog, for instance after a back-press dismissal, is removed from
                // that parent first.
                if (contentView.getParent() instanceof ViewGroup) {
                    ((ViewGroup) contentView.getParent()).removeView(contentView);
                }
                // Added after the hidden message TextView, so the custom view sits at the top of
                // the rounded content area.
                contentRootView.addView(contentView , new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
            } else {
                // Neither message nor custom view: only the padded, minimum-height content
                // background stays between title and buttons.
                textViewMessage.setVisibility(View.GONE);
            }
        }

        /**
         * Create the view of the custom dialog
         */
        public View createDefaultLayout() {
            // The 10 and 5 values go through dipToPx so that spacing and corner size keep the same
            // proportions across screen densities.
            int intMargins = CommonBase.dipToPx(context, 10);
            int intCornerSize = CommonBase.dipToPx(context, 5);

            // Four fifths of the screen size's x value; for example 1080 gives (1080 * 4) / 5 =
            // 864, with integer division dropping any remainder.
            int intMinWidth = (CommonBase.getScreenSize(context).x * 4) / 5;

            LinearLayout layoutRoot = new LinearLayout(context);
            layoutRoot.setOrientation(LinearLayout.VERTICAL);
            layoutRoot.setPadding(intMargins, intMargins, intMargins, intMargins);
            // Half-transparent black fills the 10-value padding around the title, content and
            // button blocks, forming a dark frame round the card.
            layoutRoot.setBackgroundColor(0x80000000);
            layoutRoot.setMinimumWidth(intMinWidth);

            LinearLayout.LayoutParams paramsRoot = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            paramsRoot.gravity = Gravity.CENTER_VERTICAL;
            layoutRoot.setLayoutParams(paramsRoot);

            int intTitleSize = 16;

            int intTitlePadding = CommonBase.dipToPx(context, 5);
            int intTitleMinHeight = CommonBase.dipToPx(context, 40);

            // title background: rounded top corners only
            GradientDrawable gdTitle = new GradientDrawable();
            gdTitle.setShape(GradientDrawable.RECTANGLE);
            // Eight values are x/y radius pairs for top-left, top-right, bottom-right and
            // bottom-left, so only the top two corners are rounded and the title joins the content
            // block below it without a seam.
            gdTitle.setCornerRadii(new float[]{
                    intCornerSize, intCornerSize,
                    intCornerSize, intCornerSize,
                    0, 0,
                    0, 0});
            gdTitle.setColor(colorTitleBackground);

            textViewTitle = new TextView(context);
            textViewTitle.setBackgroundDrawable(gdTitle);
            textViewTitle.setTextColor(colorTitleText);
            // Bold comes from the Paint rather than a bold typeface, so it works with whatever
            // font the TextView uses.
            textViewTitle.getPaint().setFakeBoldText(true);
            // A bare number given to setTextSize is read as scaled pixels, so 16 here and 14 for
            // the message follow the user's font-size setting.
            textViewTitle.setTextSize(intTitleSize);
            textViewTitle.setMinHeight(intTitleMinHeight);
            textViewTitle.setGravity(Gravity.CENTER_VERTICAL);
            textViewTitle.setPadding(intTitlePadding, intTitlePadding, intTitlePadding, intTitlePadding);

            if (title != null) {
                textViewTitle.setText(title);
            } else {
                textViewTitle.setText("");
            }

            LinearLayout.LayoutParams paramsTitle = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutRoot.addView(textViewTitle, paramsTitle);

            int intMsgSize = 14;

            int intMsgPadding = CommonBase.dipToPx(context, 5);
            int intMsgMinHeight = CommonBase.dipToPx(context, 40);

            // content background: rounded bottom corners only
            GradientDrawable gdMsg = new GradientDrawable();
            gdMsg.setShape(GradientDrawable.RECTANGLE);
            // Mirror of the title radii: only bottom-right and bottom-left are rounded, closing
            // off the card the title block starts.
            gdMsg.setCornerRadii(new float[]{
                    0, 0,
                    0, 0,
                    intCornerSize, intCornerSize,
                    intCornerSize, intCornerSize});
            gdMsg.setColor(colorMessageBackground);

            contentRootView = new LinearLayout(context);
            contentRootView.setOrientation(LinearLayout.VERTICAL);
            contentRootView.setMinimumHeight(intMsgMinHeight);
            contentRootView.setBackgroundDrawable(gdMsg);
            // Side padding only; the message TextView supplies its own top and bottom padding,
            // while a custom view gets none.
            contentRootView.setPadding(intMsgPadding, 0, intMsgPadding, 0);

            LinearLayout.LayoutParams paramsContent = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutRoot.addView(contentRootView, paramsContent);

            textViewMessage = new TextView(context);
            textViewMessage.setTextColor(colorMessageText);
            textViewMessage.setTextSize(intMsgSize);
            textViewMessage.setMinHeight(intMsgMinHeight);
            textViewMessage.setGravity(Gravity.CENTER_VERTICAL);
            textViewMessage.setPadding(0, intMsgPadding, 0, intMsgPadding);

            if (message != null) {
                textViewMessage.setText(message);
            } else {
                textViewMessage.setText("");
            }

            LinearLayout.LayoutParams paramsMessage = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            contentRootView.addView(textViewMessage, paramsMessage);

            int intBtnLayoutMargins = CommonBase.dipToPx(context, 10);
            LinearLayout layoutButton = new LinearLayout(context);
            LinearLayout.LayoutParams paramsButtonLayout = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            // Top margin separates the button row from the rounded content block, with the dark
            // frame showing through the gap.
            paramsButtonLayout.setMargins(0, intBtnLayoutMargins, 0, 0);
            layoutButton.setOrientation(LinearLayout.HORIZONTAL);
            layoutRoot.addView(layoutButton, paramsButtonLayout);

            int intButtonSize = 16;

            int intButtonMargins = CommonBase.dipToPx(context, 5);
            int intButtonHeight = CommonBase.dipToPx(context, 40);

            // All eight radii are 5, unlike the title and message radii, which go through dipToPx.
            float[] floatCorner = {
                    5, 5, 5, 5,
                    5, 5, 5, 5};

            buttonPositive = new JYHButton(context);
            buttonPositive.setButtonStyle(
                    0,
                    colorButtonBackground, colorButtonPress,
                    colorButtonBackground, colorButtonPress,
                    colorButtonText, colorButtonText,
                    floatCorner);
            buttonPositive.setTextSize(intButtonSize);
            if (positiveButtonText != null) {
                buttonPositive.setText(positiveButtonText);
            } else {
                buttonPositive.setText("");
            }
            // Both buttons have weight 1, so they split the row width equally when both are
            // visible.
            LinearLayout.LayoutParams paramsButtonPositive = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    intButtonHeight, 1);
            // Right margin only on the positive button gives the gap between the two buttons, with
            // positive on the left and negative on the right.
            paramsButtonPositive.setMargins(0, 0, intButtonMargins, 0);

            layoutButton.addView(buttonPositive, paramsButtonPositive);

            buttonNegative = new JYHButton(context);
            buttonNegative.setButtonStyle(
                    0,
                    colorButtonBackground, colorButtonPress,
                    colorButtonBackground, colorButtonPress,
                    colorButtonText, colorButtonText,
                    floatCorner);
            buttonNegative.setTextSize(intButtonSize);
            if (negativeButtonText != null) {
                buttonNegative.setText(negativeButtonText);
            } else {
                buttonNegative.setText("");
            }
            LinearLayout.LayoutParams paramsButtonNegative = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    intButtonHeight, 1);

            layoutButton.addView(buttonNegative, paramsButtonNegative);

            // Returned without a parent; settingDialog then installs it as the dialog's content
            // view.
            return layoutRoot;
        }
    }
}
