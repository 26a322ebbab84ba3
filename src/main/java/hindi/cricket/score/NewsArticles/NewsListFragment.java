/*
 * Shows a paged list of news articles mixed with ad placeholders, loading each page from a local
 * cache when a fresh enough copy exists and otherwise from the network through Retrofit. The
 * initial load in onCreateView, scrolling to the end, the reload button, swipe-to-refresh and a
 * repeating three-minute timer all call networkCallForFeeds, which either renders a cached page or
 * enqueues a request whose success also ends in render. render merges results into the shared
 * feedList, which the adapter reads directly, and mRequestInProgress keeps the triggers from
 * overlapping. onAttach must run before onCreateView, because the layout manager and adapter are
 * built with mContext.
 */
package hindi.cricket.score.NewsArticles;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import hindi.cricket.score.API.SKRequest;
import hindi.cricket.score.Helpers.Caching.CacheSetCallback;
import hindi.cricket.score.Helpers.Caching.Caching;
import hindi.cricket.score.Helpers.KeedaApp;
import hindi.cricket.score.Helpers.Network.NetworkUtils;
import hindi.cricket.score.Helpers.ScrollListeners.OneWayEndlessRecyclerOnScrollListener;
import hindi.cricket.score.Model.FeedsListBean;
import hindi.cricket.score.Model.KeedaAdUnit;
import hindi.cricket.score.R;

import java.util.ArrayList;
import java.util.List;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

/**
 * Activities containing this fragment must implement the
 * {@link NewsListFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link NewsListFragment#newInstance} factory method to
 * create an instance of this fragment.
 * News list page
 */
public class NewsListFragment extends Fragment {

    private static final String TAG = NewsListFragment.class.getName();
    /**
     * Argument key for the feed type; onSaveInstanceState also writes it, but onCreateView reads
     * it only from the arguments.
     */
    private static final String NEWS_TYPE = "NEWS_TYPE";
    public static final String NEWS_URL = "NEWS_URL";
    private static final String TYPE_ARTICLE = "article";
    /**
     * Compared against each item's getType(); any other type is only logged and never added to the
     * list.
     */
    private static final String TYPE_DFP_AD = "dfp-ad";

    private String mNewsFeedType;
    private String mNewsUrl;

    private OnFragmentInteractionListener mListener;
    private LinearLayoutManager mLinearLayoutManager;
    private NewsListAdapter mNewsListAdapter;
    /**
     * Holds FeedsBean articles and KeedaAdUnit placeholders. The adapter is given this same list
     * object, so render mutates it in place and then calls notifyDataSetChanged.
     */
    private List<Object> feedList;
    /**
     * Set to true only when a network request is enqueued; cleared by render, onFailure and
     * onPause. The scroll, reload, refresh and timer triggers skip their request while it is true.
     */
    private boolean mRequestInProgress;
    /**
     * Created in onResume and emptied in onPause, so the periodic check only runs while the
     * fragment is resumed.
     */
    private Handler mHandler;

    private RecyclerView mRecyclerView;
    private ProgressBar mNewsListProgressBar, mProgressBar;
    private RelativeLayout mNewsLoadingLayout;
    private Context mContext;
    private TextView mErrorTextView;
    private ImageView mReloadButton;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private OneWayEndlessRecyclerOnScrollListener oneWayEndlessRecyclerOnScrollListener;

    /**
     * Counts the immediate top-up requests render makes when the list is short.
     */
    private int mNumberOfTries = 0;
    /**
     * The most recent request, kept so onPause can cancel it.
     */
    private Call<FeedsListBean> call;

    public NewsListFragment() {

    }

    /**
     * Both values go into the arguments bundle, which onCreateView reads each time the view is
     * built.
     */
    public static NewsListFragment newInstance(String newsListType, String url) {
        Bundle args = new Bundle();
        NewsListFragment fragment = new NewsListFragment();
        args.putString(NEWS_TYPE, newsListType);
        args.putString(NEWS_URL, url);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_news_list, container, false);
        if (getArguments() != null) {
            mNewsFeedType = getArguments().getString(NEWS_TYPE);
            mNewsUrl = getArguments().getString(NEWS_URL);
        }

        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerview_feeds);
        mNewsListProgressBar = (ProgressBar) rootView.findViewById(R.id.progress_bar_news_list);

        mNewsLoadingLayout = (RelativeLayout) rootView.findViewById(R.id.loading_layout);
        mSwipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_news);

        mProgressBar = (ProgressBar) rootView.findViewById(R.id.loading_progress_bar);
        mErrorTextView = (TextView) rootView.findViewById(R.id.loading_error_text_view);
        mReloadButton = (ImageView) rootView.findViewById(R.id.loading_reload_button);

        mErrorTextView.setText(KeedaApp.getStringResources(R.string.loading_news_list));
        mNewsLoadingLayout.setVisibility(View.VISIBLE);

        // mContext is the context stored by onAttach.
        mLinearLayoutManager = new LinearLayoutManager(mContext);
        mRecyclerView.setLayoutManager(mLinearLayoutManager);



        DefaultItemAnimator animator = new DefaultItemAnimator();
        animator.setAddDuration(1000000);
        animator.setRemoveDuration(1000000);
        mRecyclerView.setItemAnimator(animator);

        feedList = new ArrayList<>();
        // feedList is still empty here; items appear only after render fills it.
        mNewsListAdapter = new NewsListAdapter(mContext, feedList, mNewsFeedType);
        mRecyclerView.setAdapter(mNewsListAdapter);

        // The next page's offset is the current list size, ad placeholders included. With 10
        // articles and 2 ads it asks for offset 12.
        oneWayEndlessRecyclerOnScrollListener = new OneWayEndlessRecyclerOnScrollListener(mLinearLayoutManager) {
            @Override
            public void onLoadMore(int current_page) {
                if (!mRequestInProgress) {
                    networkCallForFeeds(feedList.size(), 1, false);
                }
            }
        };
        mRecyclerView.addOnScrollListener(oneWayEndlessRecyclerOnScrollListener);

        // First load: offset 0, append mode, cache allowed.
        networkCallForFeeds(0, 1, false);


        mReloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mRequestInProgress) {
                    mErrorTextView.setVisibility(View.GONE);
                    mReloadButton.setVisibility(View.GONE);
                    // Reload bypasses the cache and resumes from the current list size, so it also
                    // retries a failed next page.
                    networkCallForFeeds(feedList.size(), 1, true);
                }
            }
        });

        // Color schemes for swipe refresh
        mSwipeRefreshLayout.setColorSchemeResources(R.color.list_2_darker, R.color.list_2,
                R.color.list_1, R.color.list_6, R.color.transparent_bg_4);

        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (NetworkUtils.isNetworkStatusAvialable()) {
                    if (!mRequestInProgress) {
                        // Refresh asks for offset 0 in merge-on-top mode (-1) and skips the cache
                        // so the merge sees live data.
                        networkCallForFeeds(0, -1, true);
                    } else {
                        // Stop swipe refreshing if swipe to refresh
                        // didn't initiate a network request
                        stopRefreshing();
                    }
                } else {
                    // Network not available
                    if (getContext() != null) {
                        stopRefreshing();
                        Toast.makeText(getContext(), KeedaApp.getStringResources(R.string.no_internet_available), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        return rootView;
    }

    /**
     * Returns true only when a cached bean with a non-null feed list is found; that page is then
     * rendered synchronously here, before any network call would be made.
     */
    private boolean checkForCache(String urlForCache, int addToTopOrBottom) {
        FeedsListBean feedsList;
        if (NetworkUtils.isNetworkStatusAvialable()) {
            // Online, a cached page counts only if it is younger than 10 minutes. Offline, the
            // limit is 48 hours, so stale content can still be shown.
            feedsList = Caching.getCacheSync(urlForCache, FeedsListBean.class, 10 * Caching.ONE_MINUTE_IN_MILLISECONDS);
        } else {
            feedsList = Caching.getCacheSync(urlForCache, FeedsListBean.class, 48 * Caching.ONE_HOUR_IN_MILLISECONDS);
        }
        if (feedsList != null && feedsList.getFeeds() != null) {
            render(feedsList, addToTopOrBottom);
            return true;
        }
        return false;
    }

    /**
     * addOnTopOrBottomOfList is 1 to append or update and -1 to merge new items on top. If
     * mNewsUrl is null nothing happens at all.
     */
    private synchronized void networkCallForFeeds(final int numberOfPosts, final int addOnTopOrBottomOfList, final boolean skipCache) {

        if (mNewsUrl != null) {
            final String url = "http://api.newsfeed.example/" + mNewsUrl;
            // The cache key includes the offset, so each page is cached on its own; offset 20 uses
            // the key ending in "?offset=20".
            final String urlForCache = url + "?offset=" + numberOfPosts;
            // Hidden again by render or by onFailure.
            mNewsListProgressBar.setVisibility(View.VISIBLE);
            boolean isCacheAvailable = false;
            if (!skipCache) {
                isCacheAvailable = checkForCache(urlForCache, addOnTopOrBottomOfList);
            }

            if (!isCacheAvailable) {
                Retrofit retrofit = KeedaApp.getInstance().getRetrofitInstance();
                SKRequest skRequest = retrofit.create(SKRequest.class);
                // Not set on the cache path, because render there runs synchronously and clears it
                // anyway.
                mRequestInProgress = true;
                call = skRequest.getThisSportFeedsList(url, numberOfPosts);
                call.enqueue(new Callback<FeedsListBean>() {
                    @Override
                    public void onResponse(Response<FeedsListBean> response, Retrofit retrofit) {
                        FeedsListBean model = response.body();
                        // A non-success response, a null body and a body without a feed list all
                        // go through the same failure handling.
                        if (response.isSuccess() && model != null) {
                            if (model.getFeeds() != null) {
                                // The page is cached before rendering so a later cache check for
                                // the same offset can find it.
                                saveCache(urlForCache, model);
                                render(model, addOnTopOrBottomOfList);
                            } else {
                                onFailure(new Throwable("Hindi News Server sent no feeds"));
                            }
                        } else {
                            onFailure(new Throwable("Hindi News Server's down"));
                        }
                    }

                    @Override
                    public void onFailure(Throwable t) {
                        // Ends the refresh spinner and unblocks the scroll, reload, refresh and
                        // timer triggers.
                        stopRefreshing();
                        mRequestInProgress = false;

                        mNewsListProgressBar.setVisibility(View.GONE);
                        // With items already shown, the loading overlay is hidden. With an empty
                        // list, the overlay stays and the reload button appears. The error text is
                        // made visible in both cases.
                        if (feedList != null && feedList.size() > 0) {
                            mNewsLoadingLayout.setVisibility(View.GONE);
                        } else {
                            mProgressBar.setVisibility(View.GONE);
                            mReloadButton.setVisibility(View.VISIBLE);
                        }
                        // Resetting the scroll listener lets a later scroll to the end try loading
                        // again.
                        oneWayEndlessRecyclerOnScrollListener.reset();
                        KeedaApp.getInstance().toggleTextViewVisibility(mErrorTextView,
                                View.VISIBLE, R.string.something_went_wrong);

                        t.printStackTrace();
                    }
                });
            }
        }
    }

    private void render(FeedsListBean feedsList, int addOnTopOrBottomOfList) {
        // Mode -1 merges new top items, mode 1 appends or updates, and an empty feedList always
        // takes the append path.
        List<FeedsListBean.FeedsBean> tempFeedList = feedsList.getFeeds();

        // -1 means "merge new items on top". This only runs when both lists are non-empty. A -1
        // result on an empty list is appended like a next page, since there is no top to merge at.
        if (addOnTopOrBottomOfList == -1 && (feedList.size() > 0 && tempFeedList.size() > 0)) {

            // Merging needs an article at the top; if the list starts with an ad placeholder,
            // nothing is merged.
            if (feedList.get(0) instanceof FeedsListBean.FeedsBean) {
                String currentTopArticleTitle = ((FeedsListBean.FeedsBean) feedList.get(0)).getTitle();
                // get the current feed list's top article to check if there are new articles
                // because there is no post_id/post_type to check against, use articles with their names ..
                List<Object> newArticlesList = new ArrayList<>();
                // If the fresh first title equals the current top title, the page is treated as
                // having nothing new.
                if (!tempFeedList.get(0).getTitle().equals(currentTopArticleTitle)) {
                    // only traverse through the loop if there are new articles
                    for (FeedsListBean.FeedsBean feedItem : tempFeedList) {
                        // if the article title have a match then don't traverse anymore in the list
                        if (!feedItem.getType().equals(TYPE_DFP_AD)) {
                            if (feedItem.getTitle().equals(currentTopArticleTitle)) {
                                break;
                            }
                        }
                        // The loop collects items in order until it reaches the old top article.
                        // With current top "A" and a fresh page [X, ad, Y, A, B], it collects [X,
                        // ad unit, Y]. If "A" is not on the page, every item that passes the
                        // duplicate check is collected.
                        switch (feedItem.getType()) {
                            case TYPE_ARTICLE:
                                // add if its not present in the list already
                                int positionInFeedList = feedList.indexOf(feedItem);
                                int positionInNewList = newArticlesList.indexOf(feedItem);
                                if (positionInFeedList == -1 && positionInNewList == -1) {
                                    newArticlesList.add(feedItem);
                                }
                                break;
                            case TYPE_DFP_AD:
                                KeedaAdUnit adUnitDFP = new KeedaAdUnit();
                                adUnitDFP.setType(KeedaAdUnit.AdType.DFP.getValue());
                                newArticlesList.add(adUnitDFP);
                                break;
                            default:
                                Log.e(TAG, "Article item neither article nor dfp");
                                break;
                        }
                    }
                    // add all new articles if found some
                    if (newArticlesList.size() > 0) {
                        // Inserted at index 0 in page order, so X, ad, Y come to sit above A.
                        feedList.addAll(0, newArticlesList);
                        // The toast is shown only when the fragment is visible and attached.
                        if (isVisible() && getContext() != null) {
                            Toast.makeText(getContext(), KeedaApp.getStringResources(R.string.hindi_new_articles_available), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        } else if (addOnTopOrBottomOfList == 1 || feedList.isEmpty()) {
            // adding some more articles or replacing a refreshed article
            for (FeedsListBean.FeedsBean feedItem : tempFeedList) {
                switch (feedItem.getType()) {
                    case TYPE_ARTICLE:
                        // A matching article keeps its position and is replaced with the fresh
                        // copy; ad items are always appended and never deduplicated.
                        int positionInList = feedList.indexOf(feedItem);
                        if (positionInList == -1) {
                            feedList.add(feedItem);
                        } else {
                            feedList.set(positionInList, feedItem);
                        }
                        break;
                    case TYPE_DFP_AD:
                        KeedaAdUnit adUnitDFP = new KeedaAdUnit();
                        adUnitDFP.setType(KeedaAdUnit.AdType.DFP.getValue());
                        feedList.add(adUnitDFP);
                        break;
                    default:
                        Log.e(TAG, "Article item neither article nor dfp");
                        break;
                }
            }
        }
        // Runs on every path, including a merge that found nothing new.
        mNewsListAdapter.notifyDataSetChanged();

        // mNumberOfTries is never reset in this class, so these immediate top-up requests for a
        // short list (under 6 items) happen at most three times per fragment instance, one per
        // render, each after the previous answer. They start at offset feedList.size() and skip
        // the cache.
        if (feedList.size() < 6) {
            // The post-increment compares the old value: counts 0, 1 and 2 pass, and at 3 the
            // check fails for good.
            if (mNumberOfTries++ < 3) {
                networkCallForFeeds(feedList.size(), 1, true);
            }
        }


        // If the list is still empty after rendering, the empty-list message, a no-internet toast
        // and the reload button are shown.
        if (feedList != null && feedList.size() > 0) {
            mNewsLoadingLayout.setVisibility(View.GONE);
        } else {
            mProgressBar.setVisibility(View.GONE);
            KeedaApp.getInstance().toggleTextViewVisibility(mErrorTextView,
                    View.VISIBLE, R.string.empty_news_list);
            if (getContext() != null) {
                Toast.makeText(getContext(), KeedaApp.getStringResources(R.string.no_internet_available), Toast.LENGTH_SHORT).show();
            }
            mReloadButton.setVisibility(View.VISIBLE);
        }

        // Re-enables loading on scroll and clears the in-progress state for the next trigger.
        oneWayEndlessRecyclerOnScrollListener.reset();
        mNewsListProgressBar.setVisibility(View.GONE);
        mRequestInProgress = false;
        stopRefreshing();
    }

    private void saveCache(String urlForCache, FeedsListBean model) {
        // Both callbacks are empty, so a failed cache write has no effect on the list.
        Caching.setCacheAsync(urlForCache, model, 1, new CacheSetCallback() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onFailure(Exception e) {

            }
        });
    }

    /**
     * Forwards to the host only while attached, since onDetach nulls mListener.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    public void scrollToTop() {
        if (mRecyclerView != null && mLinearLayoutManager != null) {
            int pos = mLinearLayoutManager.findFirstVisibleItemPosition();
            // Past position 20, the list first jumps to 20 and then animates, which keeps the
            // smooth scroll short; from position 150 it jumps to 20 and animates from there.
            if (pos > 20) {
                mRecyclerView.scrollToPosition(20);
                mRecyclerView.smoothScrollToPosition(0);
            } else {
                mRecyclerView.smoothScrollToPosition(0);
            }
        }
    }

    public void stopRefreshing() {
        // Stop refreshing and clear flickering animation
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setRefreshing(false);
            mSwipeRefreshLayout.clearAnimation();
            mSwipeRefreshLayout.destroyDrawingCache();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only the feed type is saved, and onCreateView never reads savedInstanceState.
        outState.putString(NEWS_TYPE, mNewsFeedType);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        // The host must implement the listener, otherwise attaching fails with a RuntimeException.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Uses the listener created in onCreateView, so the view must exist before the fragment
        // resumes.
        oneWayEndlessRecyclerOnScrollListener.reset();

        // periodically check for new articles at the top of the list
        mHandler = new Handler();
        // The first check fires after 180,000 ms (three minutes). The task reschedules itself
        // whether or not it sent a request, and because it allows the cache, a cached offset-0
        // page under 10 minutes old can be merged instead of live data.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!mRequestInProgress) {
                    networkCallForFeeds(0, -1, false);
                }
                mHandler.postDelayed(this, 180000L);
            }
        }, 180000L);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clearing the flag here, before cancelling, means triggers after resume are not blocked
        // by the cancelled call.
        mRequestInProgress = false;
        mHandler.removeCallbacksAndMessages(null);
        if (call != null) {
            call.cancel();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Only the listener is released; mContext keeps its reference.
        mListener = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Hosts implement this to receive the Uri passed to onButtonPressed.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
