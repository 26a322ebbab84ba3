/*
 * Shows the sport list for selection, either during onboarding or from settings, and hands the
 * choice back to the host activity. onCreateView builds the list and calls populateAllSportsList.
 * When the database has sports, they are shown at once and refreshed through SportSelectionHelper
 * if stale. When it is empty, the fetch starts and mPollRunnable reads the database every 30
 * seconds through tryPopulatingList until rows appear or ten reads pass. onPause stops the poll
 * and onResume restarts it while mPollRunnable is still set, and saveUsersSportPref stores
 * dbSportList and passes it to the listener.
 */
package hindi.cricket.score.UserPreferences;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import hindi.cricket.score.Helpers.Database.DbSingleton;
import hindi.cricket.score.Helpers.KeedaApp;
import hindi.cricket.score.Helpers.Network.NetworkUtils;
import hindi.cricket.score.Model.AllSportsList.SportsBean;
import hindi.cricket.score.R;

import java.util.ArrayList;
import java.util.List;

public class SportSelectionListFragment extends Fragment {

    public static final String FLAG_TYPE_ONBOARDING = "ON_BOARDING";
    public static final String FLAG_TYPE_SETTINGS = "SETTINGS";
    private static final String FLAG = "FLAG";
    private final Handler handler = new Handler();
    private ArrayList<SportsBean> dbSportList;
    private SportSelectionAdapter mSportSelectionAdapter;
    private RelativeLayout mLoadingLayout;
    private ProgressBar mProgressBar;
    private TextView mErrorTextView;
    private ImageView mReloadButton;
    /**
     * Counts the database reads made by the current poll. It is reset to zero each time a poll
     * starts.
     */
    private int mRetries = 0;
    // The database poll while the first list loads; null when no poll is due. onResume restarts it.
    private Runnable mPollRunnable;
    private Context mContext;
    private OnBoardingFragmentInteractionListener mListener;

    public static SportSelectionListFragment newInstance(String flag) {
        SportSelectionListFragment fragment = new SportSelectionListFragment();
        Bundle args = new Bundle();
        args.putString(FLAG, flag);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sport_selection, container, false);

        mLoadingLayout = (RelativeLayout) view.findViewById(R.id.loading_layout);
        mProgressBar = (ProgressBar) view.findViewById(R.id.loading_progress_bar);
        mErrorTextView = (TextView) view.findViewById(R.id.loading_error_text_view);
        mReloadButton = (ImageView) view.findViewById(R.id.loading_reload_button);
        mErrorTextView.setText(KeedaApp.getStringResources(R.string.loading_generic));

        LinearLayout titleText = (LinearLayout) view.findViewById(R.id.select_sports_title);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.sport_selection_recycler_view);

        // A SETTINGS flag hides the title, and ON_BOARDING turns black text off. A missing or
        // other flag keeps both the title and black text.
        boolean setTextBlack = true;
        if (getArguments() != null) {
            String flag = getArguments().getString(FLAG);
            if (flag != null) {
                if (flag.equals(FLAG_TYPE_SETTINGS)) {
                    titleText.setVisibility(View.GONE);
                } else if (flag.equals(FLAG_TYPE_ONBOARDING)) {
                    setTextBlack = false;
                }
            }
        }

        // This one list is filled in place with clear and addAll and then announced with
        // notifyDataSetChanged, so it must not be swapped for a new object.
        dbSportList = new ArrayList<>();
        mSportSelectionAdapter = new SportSelectionAdapter(dbSportList, setTextBlack);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        recyclerView.setAdapter(mSportSelectionAdapter);
        // Hidden at first; populateAllSportsList shows it only when the database is empty.
        mLoadingLayout.setVisibility(View.GONE);
        populateAllSportsList();
        mReloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A reload swaps the button for the spinner and starts a fresh load with a fresh
                // retry count.
                mReloadButton.setVisibility(View.GONE);
                mProgressBar.setVisibility(View.VISIBLE);
                populateAllSportsList();
            }
        });
        return view;
    }

    private void populateAllSportsList() {
        List<SportsBean> tempSportsList = DbSingleton.getInstance().readAllSportsData();
        if (tempSportsList != null && tempSportsList.size() > 0) {
            dbSportList.clear();
            dbSportList.addAll(tempSportsList);
        }
        // Stored rows that are less than three hours old need no fetch.
        if (dbSportList.size() > 0 && !SportSelectionHelper.shouldUpdateSportsList()) {
            return;
        }

        if (dbSportList.size() == 0) {
            mLoadingLayout.setVisibility(View.VISIBLE);
            // When offline with nothing stored, no request is sent, and the reload button is the
            // only way forward.
            if (!NetworkUtils.isNetworkStatusAvialable()) {
                mProgressBar.setVisibility(View.GONE);
                mErrorTextView.setText(KeedaApp.getStringResources(R.string.no_internet_available));
                mReloadButton.setVisibility(View.VISIBLE);
                return;
            } else {
                mErrorTextView.setText(KeedaApp.getStringResources(R.string.loading_sports_list));
            }
            SportSelectionHelper.fetchAllSportsListAndPopulateDB();
            // Poll the database until the fetched list shows up or the retries run out. Each load,
            // a reload too, gets its full ten reads.
            mRetries = 0;
            mPollRunnable = new Runnable() {
                @Override
                public void run() {
                    if (tryPopulatingList()) {
                        mPollRunnable = null;
                        displaySportsListToUser();
                        // Also clears any other pending post, so no further poll runs after a
                        // success.
                        handler.removeCallbacksAndMessages(null);
                    } else {
                        // The first read runs at once and later ones every 30 seconds. Reads at 0,
                        // 30, ... 270 seconds make ten, and the call at 300 seconds ends the poll.
                        handler.postDelayed(this, 30000);
                    }
                }
            };
            handler.post(mPollRunnable);
        } else {
            // The cached list is shown, and the stale one is refreshed in the database.
            SportSelectionHelper.fetchAllSportsListAndPopulateDB();
            displaySportsListToUser();
        }
    }

    private void displaySportsListToUser() {
        if (dbSportList.size() == 0) {
            mLoadingLayout.setVisibility(View.VISIBLE);
            mProgressBar.setVisibility(View.GONE);
            mErrorTextView.setText(R.string.something_went_wrong);
            mReloadButton.setVisibility(View.VISIBLE);
        } else {

            mLoadingLayout.setVisibility(View.GONE);
            mSportSelectionAdapter.notifyDataSetChanged();
        }
    }

    private boolean tryPopulatingList() {
        mRetries++;
        // Starts true, so once more than ten reads have been made the method returns true without
        // reading, which ends the poll. displaySportsListToUser then shows the error and the
        // reload button if the list is still empty.
        boolean populated = true;
        // Counts the attempts of one load; populateAllSportsList resets mRetries.
        if (mRetries <= 10) {
            List<SportsBean> tempList = DbSingleton.getInstance().readAllSportsData();
            if (tempList != null && tempList.size() > 0) {

                dbSportList.clear();
                dbSportList.addAll(tempList);
            }
            if (dbSportList.size() <= 0) {
                populated = false;
            }
        }
        return populated;
    }

    /**
     * Stores dbSportList as the user's choice. An empty list is not stored but is still passed to
     * the listener.
     */
    public void saveUsersSportPref() {
        SportSelectionHelper.saveUsersSportPreference(dbSportList);
        if (mListener != null) {
            mListener.redirectToMainActivity(dbSportList);
        } else if (getActivity() != null) {
            getActivity().finish();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Drops pending polls so no database read or view update runs while paused. mPollRunnable
        // stays set for onResume.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Polling stopped by onPause goes on while the first list is still loading.
        if (mPollRunnable != null) {
            // Removing the runnable first keeps a single copy of the poll queued.
            handler.removeCallbacks(mPollRunnable);
            handler.post(mPollRunnable);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        // A host that does not implement the listener fails here with a RuntimeException, so
        // mListener is set for as long as the fragment is attached.
        if (context instanceof OnBoardingFragmentInteractionListener) {
            mListener = (OnBoardingFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnBoardingFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
        mContext = null;
    }

    public interface OnBoardingFragmentInteractionListener {
        void killActivity();

        /**
         * Receives the list that saveUsersSportPref has just stored.
         */
        void redirectToMainActivity(ArrayList<SportsBean> sportsBeanList);
    }
}
