/*
 * Watches each scroll of a RecyclerView. When the last visible row comes within visibleThreshold
 * rows of the end, it asks the subclass for the next page number once. It then holds further
 * requests until the item count grows or reset() is called.
 */
package hindi.cricket.score.Helpers.ScrollListeners;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Triggers a load when a list laid out by a LinearLayoutManager nears its end. Subclasses supply
 * the load callback and call reset() once a page has arrived or failed.
 */
public abstract class OneWayEndlessRecyclerOnScrollListener extends RecyclerView.OnScrollListener {
    public static String TAG = OneWayEndlessRecyclerOnScrollListener.class.getSimpleName();

    // The total number of items in the dataset when the last load was triggered
    private int previousTotal = 0;
    // True while waiting for the last triggered load. Cleared by reset(), or once the item count
    // has grown past previousTotal.
    private boolean loading = false;
    // The minimum amount of items to have below the last visible one before loading more.
    private int visibleThreshold = 5;

    /**
     * Page number passed to onLoadMore. It starts at 1 and is raised before each call, so the
     * first load asks for page 2.
     */
    private int current_page = 1;

    private LinearLayoutManager mLinearLayoutManager;

    public OneWayEndlessRecyclerOnScrollListener(LinearLayoutManager linearLayoutManager) {
        this.mLinearLayoutManager = linearLayoutManager;
    }

    /**
     * Lets the next scroll near the end trigger a load again.
     */
    public void reset() {
        this.loading = false;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);

        // RecyclerView also calls onScrolled after layout changes, so a list too short to fill the
        // screen can trigger a load without any scrolling by the user.
        int totalItemCount = mLinearLayoutManager.getItemCount();
        int lastVisibleItem = mLinearLayoutManager.findLastVisibleItemPosition();

        // A count above the one seen at the last trigger means the requested page has arrived, so
        // loading stops even when reset() is never called.
        if (loading && totalItemCount > previousTotal) {
            loading = false;
        }
        // With 50 items and threshold 5, this fires once the last visible position reaches 45.
        if (!loading && totalItemCount > 0 && lastVisibleItem + visibleThreshold >= totalItemCount) {
            // The flag is set before the callback, since a load answered at once (from the cache)
            // calls reset() inside onLoadMore.
            loading = true;
            previousTotal = totalItemCount;
            current_page++;
            onLoadMore(current_page);
        }
    }

    /**
     * Receives the page number to load. A failed load does not grow the item count, so after a
     * failure only reset() lets the next scroll near the end trigger again.
     */
    public abstract void onLoadMore(int current_page);
}
