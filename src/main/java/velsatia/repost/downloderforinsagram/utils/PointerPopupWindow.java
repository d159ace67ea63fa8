package velsatia.repost.downloderforinsagram.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

/**
 * A popup shown under an anchor view, with a small pointer image on top of the content that
 * points at the anchor's centre. Touching outside dismisses it.
 */
public class PointerPopupWindow extends PopupWindow {

    private LinearLayout container;
    private ImageView pointer;
    private int marginScreen;

    /**
     * width is in pixels; the height follows the content.
     */
    public PointerPopupWindow(Context context, int width) {
        super(context);
        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        pointer = new ImageView(context);
        container.addView(pointer, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        super.setContentView(container);

        setWidth(width);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        // Outside touches only dismiss a PopupWindow that has a background.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * Puts content under the pointer.
     */
    @Override
    public void setContentView(View contentView) {
        if (container == null) {
            // Called from the PopupWindow constructor, before the container exists.
            super.setContentView(contentView);
            return;
        }
        container.addView(contentView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void setPointerImageRes(int res) {
        pointer.setImageResource(res);
    }

    /**
     * Smallest gap in pixels kept between the popup and the left and right screen edges.
     */
    public void setMarginScreen(int marginScreen) {
        this.marginScreen = marginScreen;
    }

    /**
     * Shows the popup just below anchor, centred on it as far as the screen margins allow, with
     * the pointer moved over the anchor's centre.
     */
    public void showAsPointer(View anchor) {
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        int anchorCentre = location[0] + anchor.getWidth() / 2;
        int screenWidth = anchor.getResources().getDisplayMetrics().widthPixels;

        int width = getWidth();
        int x = anchorCentre - width / 2;
        x = Math.min(x, screenWidth - marginScreen - width);
        x = Math.max(x, marginScreen);
        int y = location[1] + anchor.getHeight();

        int pointerWidth = pointer.getDrawable().getIntrinsicWidth();
        int pointerLeft = anchorCentre - x - pointerWidth / 2;
        pointerLeft = Math.max(0, Math.min(pointerLeft, width - pointerWidth));
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) pointer.getLayoutParams();
        params.gravity = Gravity.LEFT;
        params.leftMargin = pointerLeft;
        pointer.setLayoutParams(params);

        showAtLocation(anchor, Gravity.NO_GRAVITY, x, y);
    }
}
