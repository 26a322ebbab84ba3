/*
 * Shows a match's commentary in a RecyclerView backed by mCommentaryList, with fresh entries at
 * the top and older pages at the bottom. Pushed match data enters through updateCommentary, which
 * prepends unseen comments and replaces known and dirty ones in place. It admits ad entries only
 * when no other ad is near. Older pages are fetched by networkCall when the endless-scroll
 * listener fires and are appended at the bottom. Pull-to-refresh is handed to the host activity,
 * whose data comes back through updateCommentary. onPause cancels any paged request and, unless
 * the match is completed, empties the list.
 */
package hindi.cricket.score.MatchCentre;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import hindi.cricket.score.API.SKRequest;
import hindi.cricket.score.Helpers.AdManagers.AdNetworkPreferences.VisibleFragment;
import hindi.cricket.score.Helpers.Animations.BaseItemAnimator;
import hindi.cricket.score.Helpers.KeedaApp;
import hindi.cricket.score.Helpers.Network.NetworkUtils;
import hindi.cricket.score.Helpers.ScrollListeners.OneWayEndlessRecyclerOnScrollListener;
import hindi.cricket.score.Model.MatchDetailsBean;
import hindi.cricket.score.R;

import java.util.ArrayList;
import java.util.List;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

/*
    updates List to lazy load new/old Commentary
 */
public class CommentaryFragment extends Fragment implements VisibleFragment {

    /**
     * Kept as a field so networkCall and onPause can reset it after each request ends or is
     * dropped.
     */
    private OneWayEndlessRecyclerOnScrollListener oneWayEndlessRecyclerOnScrollListener;
    private MatchCentreSummaryFragment.OnRefreshFragmentInteractionListener mListener;
    private CommentaryRecyclerViewAdapter mCommentaryAdapter;
    private LinearLayoutManager mLinearLayoutManager;
    private List<MatchDetailsBean.CommonComments> mCommentaryList;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private ProgressBar mProgressBar;
    private TextView mTextView;
    private ImageView mGoToTopButton;
    /**
     * Set when a paged request is sent and cleared on success, on a non-cancel failure and in
     * onPause; onLoadMore sends nothing while it is set.
     */
    private boolean mRequestInProgress;
    /**
     * The latest paged request, kept so onPause can cancel it.
     */
    private Call<MatchDetailsBean.Commentary> call;
    /**
     * Both come from the latest updateCommentary: mMatchId is the id used for paged requests, and
     * mMatchStatus decides in onPause whether the list is kept.
     */
    private String mMatchId;
    private String mMatchStatus;


    /**
     * Takes no arguments; the match id and status arrive later through updateCommentary.
     */
    public static CommentaryFragment newInstance() {
        CommentaryFragment fragment = new CommentaryFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_match_centre_commentary_list, container, false);
        final RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.list_commentary);
        mProgressBar = (ProgressBar) view.findViewById(R.id.progress_bar_commentary);
        mTextView = (TextView) view.findViewById(R.id.text_view_commentary);
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_commentary);
        mGoToTopButton = (ImageView) view.findViewById(R.id.go_to_top_commentary);

        // Set the adapter
        Context context = view.getContext();

        mLinearLayoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(mLinearLayoutManager);
        recyclerView.setItemAnimator(new BaseItemAnimator());

        mCommentaryList = new ArrayList<>();
        mCommentaryAdapter = new CommentaryRecyclerViewAdapter(mCommentaryList);
        recyclerView.setAdapter(mCommentaryAdapter);

        oneWayEndlessRecyclerOnScrollListener = new OneWayEndlessRecyclerOnScrollListener(mLinearLayoutManager) {
            @Override
            public void onLoadMore(int current_page) {
                // Needs at least two items (size - 1 > 0), so an empty or single-item list never
                // pages. The id of the last item's id object is sent as the cursor for the older
                // page.
                if (!mRequestInProgress && (mCommentaryList.size() - 1) > 0) {
                    networkCall(mMatchId, mCommentaryList.get(mCommentaryList.size() - 1).getId().getId());
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Returns -1 when no item is fully visible, which also differs from 0, so the
                // button shows then too; it hides only at the very top or when the list is empty.
                int firstCompletelyVisibleItemPosition = mLinearLayoutManager.findFirstCompletelyVisibleItemPosition();

                if (firstCompletelyVisibleItemPosition != 0 && mCommentaryList.size() != 0) {
                    mGoToTopButton.setVisibility(View.VISIBLE);
                } else {
                    mGoToTopButton.setVisibility(View.GONE);
                }
            }
        };

        recyclerView.addOnScrollListener(oneWayEndlessRecyclerOnScrollListener);

        mSwipeRefreshLayout.setColorSchemeResources(R.color.list_2_darker, R.color.list_2,
                R.color.list_1, R.color.list_6, R.color.transparent_bg_4);

        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // With a network, the host reloads the match and the spinner stops in
                // updateCommentary; without one it is stopped here at once. A detached fragment
                // has no context, so it skips both the stop and the toast.
                if (NetworkUtils.isNetworkStatusAvialable()) {
                    mListener.onRefreshInteractionFragment();
                } else {
                    if (getContext() != null) {
                        stopRefreshing();
                        Toast.makeText(getContext(), KeedaApp.getStringResources(R.string.no_internet_available), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        // Smooth scroll to the top when clicked
        mGoToTopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                recyclerView.smoothScrollToPosition(0);
                // Past position 20 the smooth scroll is followed 500 ms later by an instant
                // scrollToPosition(0), so a long list reaches the top without waiting out the
                // animation. Nearer the top, the smooth scroll alone is used.
                if (mLinearLayoutManager.findFirstVisibleItemPosition() > 20) {
                    recyclerView.smoothScrollToPosition(0);
                    final Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            recyclerView.scrollToPosition(0);
                            handler.removeCallbacksAndMessages(null);
                        }
                    }, 500);
                } else {
                    recyclerView.smoothScrollToPosition(0);
                }
            }
        });
        return view;
    }

    /**
     * Merges one match snapshot into the list: new comments first, then dirty replacements, then
     * the spinner and empty-text updates. Call it only after onCreateView, since it uses the list,
     * adapter, layout manager and text view created there.
     */
    public void updateCommentary(MatchDetailsBean model) {
        mMatchId = model.getSummary().getId();
        mMatchStatus = model.getSummary().getStatus();
        // inningNumber is the last innings index, or 0 when there are none, so it is never
        // negative and the checks on it below always pass.
        int inningNumber = 0;
        if (model.getStats().getNumberOfInnings() > 0) {
            // Current working inning
            inningNumber = model.getStats().getNumberOfInnings() - 1;
        }

        List<MatchDetailsBean.CommonComments> commentary = model.getCommentary();
        List<MatchDetailsBean.CommonComments> dirtyCommentary = model.getDirty();
        if (inningNumber >= 0 && commentary != null) {
            int size = commentary.size();
            if (size > 0) {
                List<MatchDetailsBean.CommonComments> tempComments = new ArrayList<>();
                for (int i = 0; i < size; i++) {
                    MatchDetailsBean.CommonComments eachComment = commentary.get(i);
                    if (eachComment != null) {
                        // indexOf uses CommonComments.equals, so a comment already in the list is
                        // updated in place instead of being added twice.
                        int indexInList = mCommentaryList.indexOf(eachComment);
                        if (indexInList == -1) {
                            String type = eachComment.getType();
                            // Types ending in "-ad" mark ad slots. One is added only if
                            // showOrHideAd finds no ad among the nearby pending and existing
                            // items.
                            if (type != null && type.endsWith("-ad")) {
                                if (showOrHideAd(tempComments)) {
                                    tempComments.add(eachComment);
                                }
                            } else {
                                tempComments.add(eachComment);
                            }
                        } else {
                            mCommentaryList.set(indexInList, eachComment);
                            mCommentaryAdapter.notifyItemChanged(indexInList);
                        }
                    }
                }

                if (tempComments.size() > 0) {
                    int positionStart = 0;
                    int itemCount = tempComments.size();
                    // Prepended as a block at index 0, keeping the order in which the comments
                    // arrived.
                    mCommentaryList.addAll(0, tempComments);
                    // If the user has scrolled down, only the inserted range is reported and a
                    // toast announces new commentary; at the top, the whole list is rebound.
                    if (mLinearLayoutManager.findFirstVisibleItemPosition() > 0) {
                        mCommentaryAdapter.notifyItemRangeInserted(positionStart, itemCount);
                        if (KeedaApp.getContext() != null) {
                            Toast.makeText(KeedaApp.getContext(), KeedaApp.getStringResources(R.string.new_commentary_available), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        mCommentaryAdapter.notifyDataSetChanged();
                    }
                }
            }
        }

        // Dirty entries only replace comments already shown; any not found in the list are ignored
        // and never added.
        if (inningNumber >= 0 && dirtyCommentary != null && dirtyCommentary.size() > 0) {
            int size = dirtyCommentary.size();
            if (size > 0) {
                for (int i = 0; i < size; i++) {
                    MatchDetailsBean.CommonComments eachDirtyComment = dirtyCommentary.get(i);
                    if (eachDirtyComment != null) {
                        int indexInList = mCommentaryList.indexOf(eachDirtyComment);
                        // Replace that comment with the new one if present
                        if (indexInList > -1) {
                            mCommentaryList.set(indexInList, eachDirtyComment);
                            mCommentaryAdapter.notifyItemChanged(indexInList, null);
                        }
                    }
                }
            }
        }

        // Always set it to false, irrespective of whether or not the data is modified
        stopRefreshing();

        // Shows the empty-state text whenever no comments remain after the merge.
        if (mCommentaryList.size() == 0) {
            mTextView.setVisibility(View.VISIBLE);
        } else {
            mTextView.setVisibility(View.GONE);
        }
    }

    /**
     * Fetches the page after overId for matchId and appends it to the bottom. The progress bar
     * appears at once, and mRequestInProgress blocks further pages until the callback or onPause
     * clears it.
     */
    private void networkCall(String matchId, String overId) {
        mProgressBar.setVisibility(View.VISIBLE);

        Retrofit retrofit = KeedaApp.getInstance().getRetrofitInstance();

        SKRequest skRequest = retrofit.create(SKRequest.class);
        call = skRequest.getMatchCommentary(matchId, overId);
        mRequestInProgress = true;
        call.enqueue(new Callback<MatchDetailsBean.Commentary>() {
            @Override
            public void onResponse(Response<MatchDetailsBean.Commentary> response, Retrofit retrofit) {
                final MatchDetailsBean.Commentary commentaryObj = response.body();
                if (response.isSuccess() && commentaryObj != null) {
                    if (commentaryObj.getCommentary() != null) {
                        int positionStart = 0;
                        if (mCommentaryList != null){
                            // Appended items start at the old size; for example, a list of 40 plus
                            // 20 fetched items reports positions 40 to 59 as inserted.
                            positionStart = mCommentaryList.size();
                        }
                        int itemCount = commentaryObj.getCommentary().size();
                        mCommentaryList.addAll(commentaryObj.getCommentary());
                        mCommentaryAdapter.notifyItemRangeInserted(positionStart, itemCount);
                    }

                    // Done after every successful response, even one with no commentary, so
                    // scrolling can request again.
                    oneWayEndlessRecyclerOnScrollListener.reset();
                    mRequestInProgress = false;
                    mProgressBar.setVisibility(View.GONE);
                } else {
                    // A failed or empty response is sent through onFailure with a message other
                    // than "Canceled", so it clears the request state too.
                    onFailure(new Throwable("Commentary server's down"));
                }
            }

            @Override
            public void onFailure(Throwable t) {
                t.printStackTrace();

                // A cancelled call (from onPause) leaves the state as it is; onPause has reset it.
                // Any other failure, with or without a message, ends the request.
                if (!"Canceled".equals(t.getMessage())) {
                    mRequestInProgress = false;
                    oneWayEndlessRecyclerOnScrollListener.reset();
                    mProgressBar.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Decides whether an ad may join the pending block. It returns false if any of the first
     * min(pending size, 12) pending items is an ad, or if any of the first (12 minus that count)
     * existing items is an ad, capped at the list size. Example: with 5 pending and 30 existing,
     * it checks all 5 pending items and existing items 0 to 6; with 15 pending, it checks pending
     * items 0 to 11 and no existing items.
     */
    private boolean showOrHideAd(List<MatchDetailsBean.CommonComments> tempComments) {
        int showAdAfter = 12;    // show adview after this many number of comments
        boolean showAd = true;

        int checkInNewComments;
        if (tempComments.size() < showAdAfter) {
            checkInNewComments = tempComments.size();
        } else {
            checkInNewComments = showAdAfter;
        }

        int checkInOldComments = 0;
        int diff = showAdAfter - checkInNewComments;
        if (diff > 0) {
            checkInOldComments = diff;
        }

        if (mCommentaryList != null && mCommentaryList.size() > 0) {
            if (mCommentaryList.size() < checkInOldComments) {
                checkInOldComments = mCommentaryList.size();
            }
        } else {
            // An empty or absent list leaves nothing old to check.
            checkInOldComments = 0;
        }

        for (int i = 0; i < checkInNewComments; i++) {
            String type = tempComments.get(i).getType();
            if (type != null && type.endsWith("-ad")) {
                showAd = false;
                break;
            }
        }

        if (showAd) {
            for (int i = 0; i < checkInOldComments; i++) {
                String type = mCommentaryList.get(i).getType();
                if (type != null && type.endsWith("-ad")) {
                    return false;
                }
            }

            return true;
        }

        return false;
    }

    @Override
    public void fragmentBecameVisible() {
    }

    /**
     * Null-checked because the layout exists only once onCreateView has run.
     */
    public void stopRefreshing() {
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setRefreshing(false);
            mSwipeRefreshLayout.clearAnimation();
            mSwipeRefreshLayout.destroyDrawingCache();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement the refresh listener; attaching to any other context fails at
        // once with a RuntimeException.
        if (context instanceof MatchCentreSummaryFragment.OnRefreshFragmentInteractionListener) {
            mListener = (MatchCentreSummaryFragment.OnRefreshFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnRefreshFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cleared first so onLoadMore can start a fresh page request once the fragment resumes.
        mRequestInProgress = false;

        // A match with no known status, or any status other than completed, loses its list, so the
        // next updateCommentary rebuilds it from current data. A completed match keeps what was
        // loaded.
        if (mMatchStatus == null ||
                !mMatchStatus.equals(MatchCentreActivity.MATCH_STATUS_COMPLETED)) {
            mCommentaryList.clear();
            oneWayEndlessRecyclerOnScrollListener.reset();
            mCommentaryAdapter.notifyDataSetChanged();
        }
        if (call != null) {
            // The cancelled call's failure callback skips its state changes, so they are made
            // here. mRequestInProgress was already cleared above.
            call.cancel();
            mProgressBar.setVisibility(View.GONE);
            oneWayEndlessRecyclerOnScrollListener.reset();
        }
    }
}
