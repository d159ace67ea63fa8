package velsatia.repost.downloderforinsagram.utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

/**
 * Shows one picture, loaded from a URL, in a dialog. Set the options, call
 * initiatePopupWithPicasso(url), then viewPopup().
 */
public class ImagePopup {

    private final Context context;

    private int windowWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
    private int windowHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
    private int backgroundColor = Color.BLACK;
    private boolean fullScreen;
    private boolean hideCloseIcon;
    private boolean imageOnClickClose;

    private FrameLayout layout;
    private ImageView imageView;
    private ImageView closeIcon;
    private Dialog dialog;

    public ImagePopup(Context context) {
        this.context = context;
    }

    /**
     * Height of the dialog in pixels; ignored in full screen.
     */
    public void setWindowHeight(int windowHeight) {
        this.windowHeight = windowHeight;
    }

    /**
     * Width of the dialog in pixels; ignored in full screen.
     */
    public void setWindowWidth(int windowWidth) {
        this.windowWidth = windowWidth;
    }

    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public void setFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
    }

    public void setHideCloseIcon(boolean hideCloseIcon) {
        this.hideCloseIcon = hideCloseIcon;
    }

    /**
     * When true, tapping the picture closes the dialog.
     */
    public void setImageOnClickClose(boolean imageOnClickClose) {
        this.imageOnClickClose = imageOnClickClose;
    }

    /**
     * Builds the popup's views and starts loading url into the picture. Picasso loads in the
     * background, so the picture may appear after the dialog is shown.
     */
    public void initiatePopupWithPicasso(String url) {
        buildLayout();
        Picasso.with(context).load(url).into(imageView);
    }

    /**
     * Shows the dialog built by initiatePopupWithPicasso.
     */
    public void viewPopup() {
        dialog = fullScreen
                ? new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen)
                : new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layout);
        layout.setBackgroundColor(backgroundColor);
        closeIcon.setVisibility(hideCloseIcon ? View.GONE : View.VISIBLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(backgroundColor));
        dialog.show();
        // Set after show(), which would otherwise reset the size to the theme's.
        if (fullScreen) {
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        } else {
            dialog.getWindow().setLayout(windowWidth, windowHeight);
        }
    }

    private void buildLayout() {
        layout = new FrameLayout(context);

        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setAdjustViewBounds(true);
        layout.addView(imageView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,
                Gravity.CENTER));
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (imageOnClickClose) {
                    dialog.dismiss();
                }
            }
        });

        closeIcon = new ImageView(context);
        closeIcon.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        int padding = Math.round(8 * context.getResources().getDisplayMetrics().density);
        closeIcon.setPadding(padding, padding, padding, padding);
        closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        layout.addView(closeIcon, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.RIGHT));
    }
}
