/*
 * Turns raw touch events on a RecyclerView into item tap and long-press callbacks. Every event is
 * fed from onInterceptTouchEvent to a GestureDetector. The detector's listener finds the child
 * under the finger and its adapter position, then calls OnItemClickListener. The longPressed flag
 * is shared by the detector callback and both touch hooks. It is set by a long press on an item
 * and cleared on the next down, up or cancel, and it decides whether the rest of the gesture is
 * intercepted.
 */
package velsatia.repost.downloderforinsagram.utils;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Reports taps and long presses on the items of a RecyclerView. Taps are only observed, so click
 * listeners inside the item still fire; after a long press the rest of that gesture is taken, so
 * lifting the finger does not also click the item.
 */
public class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {

    public interface OnItemClickListener {
        void onItemClick(View view, int position);

        void onItemLongClick(View view, int position);
    }

    private final RecyclerView recyclerView;
    private final OnItemClickListener listener;
    private final GestureDetector gestureDetector;
    /**
     * True from a long press on an item until that gesture ends; read by onInterceptTouchEvent as
     * its return value.
     */
    private boolean longPressed;

    public RecyclerItemClickListener(Context context, RecyclerView recyclerView,
                                     OnItemClickListener listener) {
        this.recyclerView = recyclerView;
        this.listener = listener;
        this.gestureDetector = new GestureDetector(context,
                new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public boolean onSingleTapUp(MotionEvent e) {
                        View child = childUnder(e);
                        if (child != null) {
                            int position = positionOf(child);
                            // Children that are being removed, or not yet laid out against the
                            // current adapter, report NO_POSITION; such touches are dropped rather
                            // than reported with -1.
                            if (position != RecyclerView.NO_POSITION) {
                                RecyclerItemClickListener.this.listener.onItemClick(child, position);
                            }
                        }
                        // True only tells the detector the tap was handled; interception still
                        // follows longPressed, so the item's own click listeners also receive the
                        // tap.
                        return true;
                    }

                    @Override
                    public void onLongPress(MotionEvent e) {
                        View child = childUnder(e);
                        if (child != null) {
                            int position = positionOf(child);
                            if (position != RecyclerView.NO_POSITION) {
                                // Set only when an item was found, so a long press on empty space
                                // leaves the gesture to the list.
                                longPressed = true;
                                RecyclerItemClickListener.this.listener.onItemLongClick(child, position);
                            }
                        }
                    }
                });
    }

    private View childUnder(MotionEvent e) {
        return recyclerView.findChildViewUnder(e.getX(), e.getY());
    }

    private int positionOf(View child) {
        return recyclerView.getChildAdapterPosition(child);
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // Cleared at each new gesture, so a long press from the previous one cannot swallow
            // this one.
            longPressed = false;
        }
        gestureDetector.onTouchEvent(e);
        // Taking the gesture sends the item a cancel instead of the up event.
        return longPressed;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        int action = e.getActionMasked();
        // Once the gesture has been intercepted, its later events arrive here instead, so the flag
        // is cleared when the gesture ends.
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            longPressed = false;
        }
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
