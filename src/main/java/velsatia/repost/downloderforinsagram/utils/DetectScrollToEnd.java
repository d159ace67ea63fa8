package velsatia.repost.downloderforinsagram.utils;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Calls onLoadMore() once when a downward scroll, or a layout (RecyclerView reports it as
 * onScrolled(0, 0)), leaves the last item within threshold positions of the end, then waits until
 * the adapter has grown (the next page arrived) before it can fire again. So a first page that
 * doesn't fill the list, and can't be scrolled, still brings the next one. GridLayoutManager works
 * too, as it extends LinearLayoutManager.
 */
public abstract class DetectScrollToEnd extends RecyclerView.OnScrollListener {

    private final LinearLayoutManager layoutManager;
    private final int threshold;

    /**
     * Item count when onLoadMore() last fired; -1 while no request is pending.
     */
    private int countAtRequest = -1;

    public DetectScrollToEnd(LinearLayoutManager layoutManager, int threshold) {
        this.layoutManager = layoutManager;
        this.threshold = threshold;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        int itemCount = layoutManager.getItemCount();
        if (countAtRequest != -1 && itemCount != countAtRequest) {
            // The list changed size (a page was appended, or the list was reset), so the
            // pending request is over.
            countAtRequest = -1;
        }
        if (dy < 0 || countAtRequest != -1) {
            return;
        }
        int lastVisible = layoutManager.findLastVisibleItemPosition();
        if (lastVisible != RecyclerView.NO_POSITION && lastVisible + threshold >= itemCount - 1) {
            countAtRequest = itemCount;
            onLoadMore();
        }
    }

    /**
     * Runs on the main thread during a scroll; start loading the next page here.
     */
    protected abstract void onLoadMore();
}
