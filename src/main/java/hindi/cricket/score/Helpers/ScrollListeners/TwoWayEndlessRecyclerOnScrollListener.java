package hindi.cricket.score.Helpers.ScrollListeners;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Triggers loads at both ends of a list laid out by a LinearLayoutManager. Subclasses supply the
 * two load callbacks.
 */
public abstract class TwoWayEndlessRecyclerOnScrollListener extends RecyclerView.OnScrollListener {
    public static String TAG = TwoWayEndlessRecyclerOnScrollListener.class.getSimpleName();

    int firstVisibleItem;
    int visibleItemCount;
    int totalItemCount;
    int lastVisibleItem;
    // The total number of items in the dataset after the last load
    private int previousTotal = 0;
    private int previousDownTotal = 0;
    private int previousUpTotal = 0;
    // True if we are still waiting for the last set of data to load.
    private boolean loadingDown = true;
    private boolean loadingUp = true;
    // The minimum amount of items to have below your current scroll position
    // before loading more.
    private int visibleThreshold = 5;

    private int current_page = 1;

    private LinearLayoutManager mLinearLayoutManager;

    public TwoWayEndlessRecyclerOnScrollListener(LinearLayoutManager linearLayoutManager) {
        this.mLinearLayoutManager = linearLayoutManager;
    }
    public void reset(){
        this.previousTotal = 0;
    }
    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);

        visibleItemCount = recyclerView.getChildCount();
        totalItemCount = mLinearLayoutManager.getItemCount();
        firstVisibleItem = mLinearLayoutManager.findFirstVisibleItemPosition();
        lastVisibleItem = mLinearLayoutManager.findFirstVisibleItemPosition();
        if (dy > 0) //check for scroll down
        {
            if (loadingDown) {
                // The loading flag clears only once the item count has grown past the count
                // recorded at the last load. So a new load cannot fire before the previous one has
                // added items.
                if (totalItemCount > previousDownTotal) {
                    loadingDown = false;
                    previousDownTotal = totalItemCount;
                }
            }
            // With 50 items, 10 children and threshold 5, this fires once the first visible
            // position reaches 35.
            if (!loadingDown && (totalItemCount - visibleItemCount)
                    <= (firstVisibleItem + visibleThreshold)) {
                // End has been reached. The flag holds until this load has added items.
                loadingDown = true;
                previousDownTotal = totalItemCount;
                loadOnScrollUp();
            }
        }
        if (dy < 0) {
            if (loadingUp) {
                if (totalItemCount > previousUpTotal) {
                    loadingUp = false;
                    previousUpTotal = totalItemCount;
                }
            }
            // With threshold 5, this fires once the first visible position is 3 or less.
            if (!loadingUp && (firstVisibleItem <= visibleThreshold-2)) {
                // Top has been reached. The flag holds until this load has added items.
                loadingUp = true;
                previousUpTotal = totalItemCount;
                loadOnScrollDown();
            }
        }

    }

    public abstract void loadOnScrollDown();

    public abstract void loadOnScrollUp();
}
