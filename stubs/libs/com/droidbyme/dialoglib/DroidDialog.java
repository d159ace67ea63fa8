// Stand-in for the DroidDialog library (com.droidbyme.dialoglib), written from the app's single
// caller (a rate/exit dialog). DroidDialog.Builder collects icon, title, content, three buttons
// with listeners, cancel flags, a font asset name, an animation number and colours, and show()
// builds and shows a plain android.app.Dialog whose views are made in code (no R resources).
// Each Button carries its label as text. Not provided: custom layouts, animation styles,
// dividers or any other option of the original library.
package com.droidbyme.dialoglib;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Builder methods only store their arguments and return the same Builder, so calls can be chained
 * in any order before show(), which reads them all at that moment. buildViews stacks a title bar,
 * a content text and a button row inside a vertical layout, and each button's click only passes
 * the dialog to its listener. Dismissing the dialog is left to that listener.
 */
public class DroidDialog {

    public interface onPositiveListener {
        void onPositive(Dialog droidDialog);
    }

    public interface onNeutralListener {
        void onNeutral(Dialog droidDialog);
    }

    public interface onNegativeListener {
        void onNegative(Dialog droidDialog);
    }

    private DroidDialog() {
    }

    public static class Builder {

        private final Context context;
        private int iconRes;
        private String title;
        private String content;
        private boolean cancelable;
        private boolean cancelOnTouchOutside;
        private String positiveText;
        private String neutralText;
        private String negativeText;
        private onPositiveListener positiveListener;
        private onNeutralListener neutralListener;
        private onNegativeListener negativeListener;
        private Typeface typeface;
        private int titleBarColor;
        private int backgroundColor;
        private int buttonColor;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder icon(int iconRes) {
            this.iconRes = iconRes;
            return this;
        }

        public Builder title(String title) {
            this.title = title;
            return this;
        }

        public Builder content(String content) {
            this.content = content;
            return this;
        }

        public Builder cancelable(boolean cancelable, boolean cancelOnTouchOutside) {
            this.cancelable = cancelable;
            this.cancelOnTouchOutside = cancelOnTouchOutside;
            return this;
        }

        public Builder positiveButton(String text, onPositiveListener listener) {
            this.positiveText = text;
            this.positiveListener = listener;
            return this;
        }

        public Builder neutralButton(String text, onNeutralListener listener) {
            this.neutralText = text;
            this.neutralListener = listener;
            return this;
        }

        public Builder negativeButton(String text, onNegativeListener listener) {
            this.negativeText = text;
            this.negativeListener = listener;
            return this;
        }

        /** Loads "fonts/" + assetName from the app's assets. */
        public Builder typeface(String assetName) {
            this.typeface = Typeface.createFromAsset(context.getAssets(), "fonts/" + assetName);
            return this;
        }

        /** The stand-in keeps the platform's dialog animation. */
        public Builder animation(int animation) {
            return this;
        }

        public Builder color(int titleBarColor, int backgroundColor, int buttonColor) {
            this.titleBarColor = titleBarColor;
            this.backgroundColor = backgroundColor;
            this.buttonColor = buttonColor;
            return this;
        }

        /** Builds the dialog, shows it and returns it. */
        public Dialog show() {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(buildViews(dialog));
            dialog.setCancelable(cancelable);
            dialog.setCanceledOnTouchOutside(cancelOnTouchOutside);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
            dialog.show();
            return dialog;
        }

        private View buildViews(final Dialog dialog) {
            int pad = dp(16);

            LinearLayout root = new LinearLayout(context);
            root.setOrientation(LinearLayout.VERTICAL);
            root.setBackgroundColor(Color.WHITE);

            // Title bar: icon and title on the title bar colour.
            LinearLayout titleBar = new LinearLayout(context);
            titleBar.setOrientation(LinearLayout.HORIZONTAL);
            titleBar.setGravity(Gravity.CENTER_VERTICAL);
            titleBar.setPadding(pad, pad, pad, pad);
            titleBar.setBackgroundColor(titleBarColor);
            ImageView icon = new ImageView(context);
            icon.setImageResource(iconRes);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dp(40), dp(40));
            lp.rightMargin = dp(12);
            titleBar.addView(icon, lp);
            TextView titleView = new TextView(context);
            titleView.setText(title);
            titleView.setTextColor(Color.WHITE);
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            applyTypeface(titleView);
            titleBar.addView(titleView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
            root.addView(titleBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            // Content on the background colour.
            TextView contentView = new TextView(context);
            contentView.setText(content);
            contentView.setTextColor(Color.DKGRAY);
            contentView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            contentView.setPadding(pad, pad, pad, pad);
            contentView.setBackgroundColor(backgroundColor);
            applyTypeface(contentView);
            root.addView(contentView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            // Buttons: neutral, negative, positive from left to right.
            LinearLayout buttons = new LinearLayout(context);
            buttons.setOrientation(LinearLayout.HORIZONTAL);
            buttons.setGravity(Gravity.END);
            buttons.setPadding(dp(8), 0, dp(8), dp(8));
            addButton(buttons, neutralText, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    neutralListener.onNeutral(dialog);
                }
            });
            addButton(buttons, negativeText, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    negativeListener.onNegative(dialog);
                }
            });
            addButton(buttons, positiveText, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    positiveListener.onPositive(dialog);
                }
            });
            root.addView(buttons, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return root;
        }

        private void addButton(LinearLayout parent, String text, View.OnClickListener onClick) {
            Button button = new Button(context);
            button.setText(text);
            button.setAllCaps(false);
            button.setTextColor(buttonColor);
            button.setBackgroundColor(Color.TRANSPARENT);
            applyTypeface(button);
            button.setOnClickListener(onClick);
            parent.addView(button, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        private void applyTypeface(TextView view) {
            view.setTypeface(typeface);
        }

        private int dp(int value) {
            return Math.round(value * context.getResources().getDisplayMetrics().density);
        }
    }
}
