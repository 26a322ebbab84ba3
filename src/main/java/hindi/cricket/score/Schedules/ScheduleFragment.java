/*
 * Fetches a cricket match schedule month by month and shows one day's matches at a time in a child
 * ScheduleItemFragment, with arrow buttons stepping between days that have matches. All loaded
 * data sits in listOfEachDaySchedulesList, one group per date in ascending order, and
 * getClosestDatePos searches it by parsing dd/MM/yyyy strings. networkCallForSchedule runs in
 * three modes: -1 prepends a month and 1 appends one, each read from a one-day cache before the
 * network, while 0 fetches live matches and merges them into loaded days and today's group.
 * Showing the first or last loaded day through populateFragment requests the adjacent month, so
 * browsing grows the list. Between onResume and onPause a handler calls refreshPage every 30
 * seconds, and mRequestInProgress keeps refresh and reload from starting while a fetch runs.
 */
package hindi.cricket.score.Schedules;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;

import hindi.cricket.score.API.SKRequest;
import hindi.cricket.score.Helpers.Caching.CacheSetCallback;
import hindi.cricket.score.Helpers.Caching.Caching;
import hindi.cricket.score.Helpers.KeedaApp;
import hindi.cricket.score.Helpers.Network.NetworkUtils;
import hindi.cricket.score.MatchCentre.MatchCentreActivity;
import hindi.cricket.score.Model.ScheduleBean;
import hindi.cricket.score.R;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

public class ScheduleFragment extends Fragment {

    /**
     * Tag under which the child day fragment is committed and later looked up in refreshPage.
     */
    private static final String TAG = ScheduleFragment.class.getSimpleName();
    /**
     * Main-thread handler that drives the 30-second refresh loop; onPause removes all its
     * callbacks.
     */
    private final Handler handler = new Handler();
    private ImageView nextButton, previousButton;
    private TextView dateTextView;
    /**
     * Loaded days in ascending date order; each inner list holds one date's matches, and every
     * lookup reads that date from the first item.
     */
    private List<List<ScheduleBean>> listOfEachDaySchedulesList;
    /**
     * Date string (dd/MM/yyyy) of the day on screen; after any populateFragment it is the date of
     * a loaded group.
     */
    private String dateUserIsOn;
    /**
     * Created on first display and then updated in place, so later day changes need no new
     * fragment transaction.
     */
    private ScheduleItemFragment currentDayMatchesFragment;
    private OnFragmentInteractionListener mListener;
    private Context mContext;
    /**
     * Latest request started; onPause cancels it.
     */
    private Call<List<ScheduleBean>> call;
    /**
     * Set when a fetch starts and cleared by handleUiAfterDataProcessing, onFailure or onPause;
     * the date tap, the reload button and refreshPage start no new fetch while it is set.
     */
    private boolean mRequestInProgress;
    /**
     * Cleared when a month fetched before the loaded range returns no days, and set again when
     * such a month is added; while false, previous-month requests only show a toast.
     */
    private boolean previousMonthDataAvailable;
    private boolean nextMonthDataAvailable;
    /**
     * Loading layout holding mProgressBar, mErrorTextView and mReloadButton; mScheduleProgressBar
     * is a separate indicator shown during any fetch.
     */
    private RelativeLayout mScheduleLoadingLayout;
    private ProgressBar mProgressBar;
    private TextView mErrorTextView;
    private ImageView mReloadButton;
    private ProgressBar mScheduleProgressBar;

    public static ScheduleFragment newInstance() {
        ScheduleFragment fragment = new ScheduleFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_schedule, container, false);
        mScheduleLoadingLayout = (RelativeLayout) rootView.findViewById(R.id.loading_layout);
        nextButton = (ImageView) rootView.findViewById(R.id.next_button);
        previousButton = (ImageView) rootView.findViewById(R.id.previous_button);
        dateTextView = (TextView) rootView.findViewById(R.id.date);
        mScheduleProgressBar = (ProgressBar) rootView.findViewById(R.id.progress_bar_schedule);
        mProgressBar = (ProgressBar) rootView.findViewById(R.id.loading_progress_bar);
        mErrorTextView = (TextView) rootView.findViewById(R.id.loading_error_text_view);
        mReloadButton = (ImageView) rootView.findViewById(R.id.loading_reload_button);
        mErrorTextView.setText(KeedaApp.getStringResources(R.string.loading_matches_list));
        listOfEachDaySchedulesList = new ArrayList<>();
        // Starts at today although nothing is loaded; the first populateFragment after data
        // arrives moves it to an actual loaded date.
        dateUserIsOn = getTodaysDateStr();

        // Both directions count as available until a fetched month comes back empty.
        previousMonthDataAvailable = true;
        nextMonthDataAvailable = true;
        dateTextView.setText(getDateAndDay(dateUserIsOn));
        // Mode 1 on the empty list loads today's month; processData then shows today, the first
        // later day, or the last day if all are earlier, because the slug is the current month.
        networkCallForSchedule(getMonthSlug(dateUserIsOn, 0), 1, 0);

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Offset 1 moves to the loaded day after the shown one; see getClosestDatePos.
                populateFragment(dateUserIsOn, 1);
            }
        });


        // Holding the button repeats the step: the first repeat fires 350 ms after the press, and
        // each run shortens the delay as time goes 350 to 150 to 50, where it stays. The repeat
        // stops at the last loaded day, or when the finger lifts or the gesture is cancelled.
        nextButton.setOnTouchListener(new View.OnTouchListener() {

            Handler mHandler;
            int time = 350;
            Runnable mAction = new Runnable() {
                @Override
                public void run() {
                    nextButton.callOnClick();
                    if (time <= 300)
                        time = 50;
                    else
                        time -= 200;
                    // Checked after the click, so the loop ends on the step that reaches the last
                    // loaded day.
                    if (getClosestDatePos(dateUserIsOn, 0) == listOfEachDaySchedulesList.size() - 1)
                        mHandler.removeCallbacks(mAction);
                    else
                        mHandler.postDelayed(this, time);
                }
            };

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // A second down while a repeat is pending is consumed, so a second loop is
                        // not queued.
                        if (mHandler != null) return true;
                        mHandler = new Handler();
                        mHandler.postDelayed(mAction, 350);
                        break;
                    case MotionEvent.ACTION_UP:
                    // A parent that takes over the gesture sends a cancel instead of the lift.
                    case MotionEvent.ACTION_CANCEL:
                        if (mHandler == null) return true;
                        mHandler.removeCallbacks(mAction);
                        mHandler = null;
                        time = 350;
                        break;
                }
                // Returning false leaves the event to the button's own handling, so a plain tap
                // still reaches the click listener and steps once.
                return false;
            }

        });

        previousButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                populateFragment(dateUserIsOn, -1);
            }
        });

        // Same repeat scheme as the next button, stepping back with offset -1 and stopping at the
        // first loaded day.
        previousButton.setOnTouchListener(new View.OnTouchListener() {

            Handler mHandler;
            int time = 350;
            Runnable mAction = new Runnable() {
                @Override
                public void run() {
                    previousButton.callOnClick();
                    if (time <= 300)
                        time = 50;
                    else
                        time -= 200;
                    if (getClosestDatePos(dateUserIsOn, 0) == 0)
                        mHandler.removeCallbacks(mAction);
                    else
                        mHandler.postDelayed(this, time);
                }
            };

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        if (mHandler != null) return true;
                        mHandler = new Handler();
                        mHandler.postDelayed(mAction, 350);
                        break;
                    case MotionEvent.ACTION_UP:
                    // A parent that takes over the gesture sends a cancel instead of the lift.
                    case MotionEvent.ACTION_CANCEL:
                        if (mHandler == null) return true;
                        mHandler.removeCallbacks(mAction);
                        mHandler = null;
                        time = 350;
                        break;
                }
                return false;
            }

        });

        // Tapping the date jumps back to today and, unless a fetch is running, also requests live
        // matches; a mode-0 request does not use the month slug.
        dateTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mRequestInProgress) {
                    networkCallForSchedule(getMonthSlug(getTodaysDateStr(), 0), 0, 0);
                }
                // With offset 0 this lands on today's group, the first later day with matches, or
                // the last day if every loaded day is earlier.
                populateFragment(getTodaysDateStr(), 0);
            }
        });

        // Retry after an error or empty result: hides the error views and re-requests the shown
        // day's month with mode 1.
        mReloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mRequestInProgress) {
                    mErrorTextView.setVisibility(View.GONE);
                    mReloadButton.setVisibility(View.GONE);
                    networkCallForSchedule(getMonthSlug(dateUserIsOn, 0), 1, 0);
                }
            }
        });

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs at once on resume and then every 30 seconds; the runnable reposts itself until
        // onPause removes it.
        handler.post(new Runnable() {
            @Override
            public void run() {
                refreshPage();
                handler.postDelayed(this, 30000);
            }
        });
    }

    private boolean checkForCache(String urlForCache, String monthSlug, int addToTopOrBottomOfList, int showDateOffset) {
        // The anonymous TypeToken subclass keeps the nested generic type so the cache can rebuild
        // a list of day groups.
        Type listType = new TypeToken<List<List<ScheduleBean>>>() {
        }.getType();
        // Cached months are used for up to a day. On a hit the data is processed
        // before this returns.
        List<List<ScheduleBean>> scheduleList = Caching.getCacheSync(urlForCache, listType, Caching.ONE_DAY_IN_MILLISECONDS);
        boolean isCacheAvailable = false;
        if (scheduleList != null) {
            processData(scheduleList, monthSlug, addToTopOrBottomOfList, showDateOffset);
            isCacheAvailable = true;
        }
        return isCacheAvailable;
    }

    private void saveCache(String urlForCache, List<List<ScheduleBean>> model) {
        // Both outcomes are ignored; the fetched month is processed and shown whether or not the
        // save succeeds.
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
     * addToTopOrBottomOfList is the mode: -1 prepends the month of monthSlug, 1 appends it, 0
     * fetches live matches and merges them. showDateOffset is passed to populateFragment when the
     * month is the current one.
     */
    private synchronized void networkCallForSchedule(final String monthSlug, final int addToTopOrBottomOfList, final int showDateOffset) {
        // populateFragment disabled this arrow before calling; when that direction is known to be
        // empty the arrow is re-enabled and only a toast is shown. Both guards need a non-empty
        // list, so the first load always goes ahead.
        if (addToTopOrBottomOfList == -1 && !previousMonthDataAvailable && listOfEachDaySchedulesList.size() > 0) {
            previousButton.setEnabled(true);
            if (mContext != null)
                Toast.makeText(mContext, KeedaApp.getStringResources(R.string.no_more_info), Toast.LENGTH_SHORT).show();
        } else if (addToTopOrBottomOfList == 1 && !nextMonthDataAvailable && listOfEachDaySchedulesList.size() > 0) {
            nextButton.setEnabled(true);
            if (mContext != null)
                Toast.makeText(mContext, KeedaApp.getStringResources(R.string.no_more_info), Toast.LENGTH_SHORT).show();
        } else {
            mScheduleProgressBar.setVisibility(View.VISIBLE);
            // The spinner inside the loading layout is shown only while the fragment is visible.
            if (isVisible()) mProgressBar.setVisibility(View.VISIBLE);
            Retrofit retrofit = KeedaApp.getInstance().getRetrofitInstance();
            SKRequest schedulesService = retrofit.create(SKRequest.class);
            // Set before the cache check because a hit runs processData synchronously, and its
            // handleUiAfterDataProcessing clears the flag again before this method returns.
            mRequestInProgress = true;
            boolean makeNetworkCall = false;
            String urlForCache = null;
            if (addToTopOrBottomOfList != 0) {
                // This URL serves only as the cache key for the month; the request itself is built
                // from monthSlug by getScheduleList.
                urlForCache = "http://api-test.scores.example/v2/events/cricket/hindi/by_month/" + monthSlug;
                boolean isCacheAvailable = checkForCache(urlForCache, monthSlug, addToTopOrBottomOfList, showDateOffset);
                if (!isCacheAvailable) {
                    call = schedulesService.getScheduleList(monthSlug);
                    makeNetworkCall = true;
                }
            } else {
                call = schedulesService.getLiveMatchesDataList();
                makeNetworkCall = true;
            }
            if (makeNetworkCall) {
                // Captured for the callback; null marks a live-match request and selects the merge
                // branch in onResponse.
                final String cacheUrl = urlForCache;
                call.enqueue(new Callback<List<ScheduleBean>>() {
                    @Override
                    public void onResponse(Response<List<ScheduleBean>> response, Retrofit retrofitInstance) {
                        List<ScheduleBean> model = response.body();
                        if (response.isSuccess() && model != null) {
                            if (cacheUrl != null) {
                                // Group consecutive matches sharing a date into one list per day
                                List<List<ScheduleBean>> tempListOfEachDaySchedulesList = new ArrayList<>();
                                // Only consecutive equal dates are merged: items dated the 1st,
                                // 1st and 2nd give groups of two and one, with i jumping to j each
                                // pass; a date that reappears after another date starts a separate
                                // group.
                                for (int i = 0; i < model.size(); ) {
                                    String date = model.get(i).getDate();
                                    List<ScheduleBean> eachDaySchedulesList = new ArrayList<>();
                                    eachDaySchedulesList.add(model.get(i));
                                    int j = i + 1;
                                    while (j < model.size() && model.get(j).getDate().equals(date)) {
                                        eachDaySchedulesList.add(model.get(j));
                                        j += 1;
                                    }
                                    i = j;
                                    if (eachDaySchedulesList.size() > 0)
                                        tempListOfEachDaySchedulesList.add(eachDaySchedulesList);
                                }
                                // An empty month is not cached, so asking for it again goes to the
                                // network; processData still gets the empty list and marks that
                                // direction as having no data.
                                if (tempListOfEachDaySchedulesList.size() > 0)
                                    saveCache(cacheUrl, tempListOfEachDaySchedulesList);
                                processData(tempListOfEachDaySchedulesList, monthSlug, addToTopOrBottomOfList, showDateOffset);
                            } else {
                                // Live results change no availability flag;
                                // handleUiAfterDataProcessing with mode 0 re-enables the next
                                // button and clears the in-progress flag.
                                updateLiveMatchesDataInList(model);
                                handleUiAfterDataProcessing(addToTopOrBottomOfList);
                            }
                            hideSwipeRefreshLayout();
                        } else onFailure(new Throwable("Schedules Server's down"));
                    }

                    @Override
                    public void onFailure(Throwable t) {
                        t.printStackTrace();
                        mRequestInProgress = false;
                        hideSwipeRefreshLayout();
                        // With days already loaded the loading layout is hidden so they stay
                        // usable; otherwise it shows the reload button in place of the spinner.
                        if (listOfEachDaySchedulesList != null && listOfEachDaySchedulesList.size() > 0)
                            mScheduleLoadingLayout.setVisibility(View.GONE);
                        else {
                            mScheduleLoadingLayout.setVisibility(View.VISIBLE);
                            mProgressBar.setVisibility(View.GONE);
                            mReloadButton.setVisibility(View.VISIBLE);
                        }
                        mScheduleProgressBar.setVisibility(View.GONE);
                        // Re-enables whichever arrow populateFragment disabled for this month
                        // request.
                        if (addToTopOrBottomOfList == -1)
                            previousButton.setEnabled(true);
                        else if (addToTopOrBottomOfList == 1)
                            nextButton.setEnabled(true);
                        KeedaApp.getInstance().toggleTextViewVisibility(mErrorTextView, View.VISIBLE, R.string.something_went_wrong);
                    }
                });
            }
        }
    }

    /**
     * Adds a month's day groups at the front (-1) or back (1) of the list, redisplays the current
     * day for the current month, and then resets the loading views.
     */
    private void processData(List<List<ScheduleBean>> tempListOfEachDaySchedulesList, String monthSlug, int addToTopOrBottomOfList, int showDateOffset) {
        boolean currentMonth = false;
        if (addToTopOrBottomOfList != 0) {//recent matches not to be added to list
            if (tempListOfEachDaySchedulesList.size() > 0) {
                // A month asked for again before its first answer came (a live merge repaints
                // today, which on a month's first or last day asks again) is added only once.
                String firstDate = tempListOfEachDaySchedulesList.get(0).get(0).getDate();
                // If the list already holds a group dated the incoming month's first day,
                // getClosestDatePos returns that group and the dates match, so the month is
                // skipped; for a new month the closest group has a different date.
                boolean loaded = listOfEachDaySchedulesList.size() > 0 && firstDate.equals(listOfEachDaySchedulesList.get(getClosestDatePos(firstDate, 0)).get(0).getDate());
                if (addToTopOrBottomOfList == -1 && !loaded) {
                    listOfEachDaySchedulesList.addAll(0, tempListOfEachDaySchedulesList);
                    previousMonthDataAvailable = true;
                } else if (addToTopOrBottomOfList == 1 && !loaded) {
                    listOfEachDaySchedulesList.addAll(tempListOfEachDaySchedulesList);
                    nextMonthDataAvailable = true;
                }
                // Only the current month redisplays the shown day; an adjacent month just extends
                // the list, and the arrow re-enabled below lets the user step into it.
                if (monthSlug.equals(getMonthSlug(getTodaysDateStr(), 0))) {
                    populateFragment(dateUserIsOn, showDateOffset);
                    currentMonth = true;
                }
            } else {
                // An empty month next to loaded days marks the end of data that way: later
                // requests in that direction only toast until a month is added on that side. An
                // empty first load leaves the flags alone and shows the empty message through
                // handleUiAfterDataProcessing.
                if (addToTopOrBottomOfList == -1 && listOfEachDaySchedulesList.size() > 0) {
                    if (mContext != null)
                        Toast.makeText(mContext, KeedaApp.getStringResources(R.string.no_more_info), Toast.LENGTH_SHORT).show();
                    previousMonthDataAvailable = false;
                } else if (addToTopOrBottomOfList == 1 && listOfEachDaySchedulesList.size() > 0) {
                    if (mContext != null)
                        Toast.makeText(mContext, KeedaApp.getStringResources(R.string.no_more_info), Toast.LENGTH_SHORT).show();
                    nextMonthDataAvailable = false;
                }
            }
        }
        handleUiAfterDataProcessing(addToTopOrBottomOfList);
        // Chains a live-match request (mode 0) once the current month is processed, after the
        // flag is cleared above, so the flag stays set while the live request runs.
        if (currentMonth) {
            networkCallForSchedule(getMonthSlug(dateUserIsOn, 0), 0, 0);
        }
    }

    /**
     * Shared end step for every processed result: shows the list or an empty-schedule message with
     * reload, hides the fetch indicator, re-enables one arrow and clears mRequestInProgress.
     */
    private void handleUiAfterDataProcessing(int addToTopOrBottomOfList) {
        if (listOfEachDaySchedulesList.size() > 0)
            mScheduleLoadingLayout.setVisibility(View.GONE);
        else {
            mScheduleLoadingLayout.setVisibility(View.VISIBLE);
            mProgressBar.setVisibility(View.GONE);
            mReloadButton.setVisibility(View.VISIBLE);
            KeedaApp.getInstance().toggleTextViewVisibility(mErrorTextView, View.VISIBLE, R.string.empty_schedule_list);
        }
        mScheduleProgressBar.setVisibility(View.GONE);
        // Modes 0 and 1 both re-enable the next button.
        if (addToTopOrBottomOfList == -1)
            previousButton.setEnabled(true);
        else nextButton.setEnabled(true);
        mRequestInProgress = false;
    }

    /**
     * Shows the group that getClosestDatePos picks for dateStr and offset and makes it the current
     * day; when dateStr is itself the first or last loaded date, it disables that arrow and
     * requests the adjacent month. Does nothing while the list is empty.
     */
    private void populateFragment(String dateStr, int offset) {
        if (listOfEachDaySchedulesList != null && listOfEachDaySchedulesList.size() > 0) {
            int currentDatePos = getClosestDatePos(dateStr, offset); //Gives a valid position to be accessed in list
            if (currentDatePos > -1 && currentDatePos < listOfEachDaySchedulesList.size()) {
                List<ScheduleBean> oneDayMatchScheduleList = listOfEachDaySchedulesList.get(currentDatePos);
                // The shown day becomes the group's real date, which differs from dateStr when
                // that date has no matches.
                dateUserIsOn = oneDayMatchScheduleList.get(0).getDate();
                dateTextView.setText(getDateAndDay(dateUserIsOn));
                if (currentDayMatchesFragment != null) {
                    currentDayMatchesFragment.stopRefreshing();
                    currentDayMatchesFragment.updateScheduleData(oneDayMatchScheduleList);
                } else {
                    // Committed only while the host activity is alive; the instance is kept either
                    // way and reused on later calls.
                    currentDayMatchesFragment = ScheduleItemFragment.newInstance(oneDayMatchScheduleList);
                    if (getActivity() != null && !getActivity().isFinishing())
                        getChildFragmentManager().beginTransaction().replace(R.id.fragment_container, currentDayMatchesFragment, TAG).commit();
                }
                // The date check means an edge press loads more only when starting on the edge
                // day: stepping back from day two gives pos 0 but dateStr is day two's date, so
                // nothing loads; pressing previous again on day one returns 0 with a matching date
                // and requests the month before. With one loaded day this first branch is the one
                // taken.
                if (currentDatePos == 0 && dateStr.equals(listOfEachDaySchedulesList.get(currentDatePos).get(0).getDate())) {
                    if (NetworkUtils.isNetworkStatusAvialable()) {
                        previousButton.setEnabled(false);
                        networkCallForSchedule(getMonthSlug(dateStr, -1), -1, 0);
                    }
                } else if ((listOfEachDaySchedulesList.size() - currentDatePos) == 1 && dateStr.equals(listOfEachDaySchedulesList.get(currentDatePos).get(0).getDate())) {
                    if (NetworkUtils.isNetworkStatusAvialable()) {
                        nextButton.setEnabled(false);
                        networkCallForSchedule(getMonthSlug(dateStr, 1), 1, 0);
                    }
                }
            }
        }
    }

    /**
     * Replaces each loaded match whose first score id matches a live item, and also mirrors it
     * into today's group. A live item whose date is not loaded goes to today's group only. An item
     * with no scores is skipped.
     */
    private void updateLiveMatchesDataInList(List<ScheduleBean> recentMatchesList) {
        for (ScheduleBean scheduleItem : recentMatchesList) {
            if (listOfEachDaySchedulesList == null || listOfEachDaySchedulesList.size() <= 0)
                continue;
            if (scheduleItem.getScores().size() > 0) {
                String liveMatchId = scheduleItem.getScores().get(0).getId();
                String date = scheduleItem.getDate();
                int posInList = getClosestDatePos(date, 0);
                if (posInList > -1 && posInList < listOfEachDaySchedulesList.size()) {
                    String dateAtPos = listOfEachDaySchedulesList.get(posInList).get(0).getDate();
                    if (dateAtPos.equals(date)) {//Same date found in schedules list
                        List<ScheduleBean> thisDaysMatches = listOfEachDaySchedulesList.get(posInList);
                        // Every match in the group with that id is replaced, not just the first.
                        for (int k = 0; k < thisDaysMatches.size(); k++) {
                            ScheduleBean thisMatch = thisDaysMatches.get(k);
                            if (thisMatch.getScores().size() > 0) {
                                String event_id = thisMatch.getScores().get(0).getId();
                                if (event_id.equals(liveMatchId)) {
                                    thisDaysMatches.set(k, scheduleItem);
                                    addMatchesToTodaysDate(scheduleItem);
                                }
                            }
                        }
                    } else addMatchesToTodaysDate(scheduleItem);
                } else break;
            } else continue;
        }
    }

    /**
     * Places a copy of a live item under today's date: an entry in today's group with the same
     * first-score id is replaced, otherwise the copy is added only if its status is
     * MATCH_STATUS_STARTED, creating today's group at its sorted place when missing. Any change
     * redisplays today, which also makes today the shown day.
     */
    private void addMatchesToTodaysDate(ScheduleBean scheduleItem) {
        // Last index before any insertion; compared with todaysPos to choose between appending and
        // inserting.
        int sizeOfList = listOfEachDaySchedulesList.size() - 1;
        String liveMatchId = scheduleItem.getScores().get(0).getId();
        ScheduleBean newScheduleItem = new ScheduleBean();
        newScheduleItem.setEventSlug(scheduleItem.getEventSlug());
        newScheduleItem.setEvent(scheduleItem.getEvent());
        // The copy carries today's date on the item and on its first score, so it is grouped and
        // shown as a match of today.
        newScheduleItem.setDate(getTodaysDateStr());
        newScheduleItem.setScores(scheduleItem.getScores());
        newScheduleItem.getScores().get(0).setDate(getTodaysDateStr());
        // With a non-empty list this is today's group, the first later group, or the last group if
        // all are earlier.
        int todaysPos = getClosestDatePos(getTodaysDateStr(), 0);
        String dateAtTodaysPos = listOfEachDaySchedulesList.get(todaysPos).get(0).getDate();
        if (dateAtTodaysPos.equals(getTodaysDateStr())) {
            boolean updated = false, updateFragment = false;
            List<ScheduleBean> todaysMatchesList = listOfEachDaySchedulesList.get(todaysPos);
            for (int k = 0; k < todaysMatchesList.size(); k++) {
                ScheduleBean thisMatch = todaysMatchesList.get(k);
                if (thisMatch.getScores().size() > 0)
                    if (thisMatch.getScores().get(0).getId().equals(liveMatchId)) {
                        todaysMatchesList.set(k, newScheduleItem);
                        updated = true;
                        updateFragment = true;
                    }

            }
            if (!updated) {//If there's a new match found
                // Only a started match is added as new; an item with another status and no entry
                // for today is left out.
                if (newScheduleItem.getScores().get(0).getStatus().equals(MatchCentreActivity.MATCH_STATUS_STARTED)) {
                    todaysMatchesList.add(newScheduleItem);
                    updateFragment = true;
                }
            }
            if (updateFragment) populateFragment(getTodaysDateStr(), 0);
        } else {
            if (newScheduleItem.getScores().get(0).getStatus().equals(MatchCentreActivity.MATCH_STATUS_STARTED)) {
                int dateCompare = compareDates(getTodaysDateStr(), dateAtTodaysPos);
                List<ScheduleBean> todaysList = new ArrayList<>();
                todaysList.add(newScheduleItem);
                // Example: groups on the 1st and 9th with today the 5th give todaysPos 1 and a
                // later date there, so today's group goes in at index 1 before the 9th; with today
                // the 12th, todaysPos is the last index and the group is appended.
                if (dateCompare > 0) {//today's date is greater than pos's date
                    if (todaysPos == sizeOfList) listOfEachDaySchedulesList.add(todaysList);
                    else listOfEachDaySchedulesList.add(todaysPos + 1, todaysList);
                } else listOfEachDaySchedulesList.add(todaysPos, todaysList);
                populateFragment(getTodaysDateStr(), 0);
            }
        }
    }

    /**
     * Returns Date.compareTo of the two parsed dates (negative, zero or positive); if either
     * string fails to parse it returns -1, so the caller inserts today's group before the found
     * position.
     */
    private int compareDates(String dateStr1, String dateStr2) {
        int value = -1;
        Date dateOne, dateTwo;
        try {
            dateOne = getDateFromStr(dateStr1);
            dateTwo = getDateFromStr(dateStr2);
            value = dateOne.compareTo(dateTwo);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * Scans the ascending list for dateStr. An exact match returns its index moved by flag (1
     * forward, any other non-zero value back), clamped to the list ends. Without a match, flag 0
     * or 1 gives the first later group, other flags the last earlier one; a date after every group
     * gives the last index and an empty list gives 0. With groups on the 1st, 5th and 9th: target
     * 7th gives 2 for flag 0 or 1 and 1 for flag -1; target 5th with flag 1 gives 2.
     */
    private int getClosestDatePos(String dateStr, int flag) {
        int closestDatePos = 0;
        Date dateOne = null, dateTwo;
        try {
            dateOne = getDateFromStr(dateStr);
        } catch (ParseException e) {

            e.printStackTrace();
        }
        for (int i = 0; i < listOfEachDaySchedulesList.size(); i++) {
            List<ScheduleBean> oneDayScheduleBean = listOfEachDaySchedulesList.get(i);
            if (oneDayScheduleBean != null && oneDayScheduleBean.size() > 0) {
                String dateTwoStr = oneDayScheduleBean.get(0).getDate();
                dateTwo = null;
                try {
                    dateTwo = getDateFromStr(dateTwoStr);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                assert dateTwo != null;
                assert dateOne != null;
                int compare = dateTwo.compareTo(dateOne);
                if (compare >= 0) {
                    if (compare == 0) {
                        if (flag == 0)
                            return i;
                        else if (flag == 1) {
                            if (i < listOfEachDaySchedulesList.size() - 1)
                                return i + 1;
                            else return i;
                        } else {
                            if (i > 0)
                                return i - 1;
                            else return i;
                        }
                    } else {
                        if (flag == 0) {
                            closestDatePos = i;
                            break;
                        } else if (flag == 1) {
                            closestDatePos = i;
                            break;
                        } else {
                            if (i > 0) {
                                closestDatePos = i - 1;
                                break;
                            } else {
                                closestDatePos = i;
                                break;
                            }
                        }
                    }
                } else closestDatePos = i;
            }
        }
        return closestDatePos;
    }

    /**
     * Builds the month key for a dd/MM/yyyy date, shifted one month back for flag -1 or forward
     * for 1. Calendar.add rolls the year and clamps the day, so the 31st minus one month still
     * lands in the previous month and January minus one gives December of the year before.
     */
    private String getMonthSlug(String dateStr, int flag) {
        Date date = null;
        try {
            date = getDateFromStr(dateStr);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Calendar calendar = Calendar.getInstance();
        assert date != null;
        calendar.setTime(date);
        switch (flag) {
            case -1:
                calendar.add(Calendar.MONTH, -1);
                break;
            case 1:
                calendar.add(Calendar.MONTH, 1);
                break;
        }
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        // Month zero-padded to two digits followed by the year in a width-four field, so month 3
        // gives a slug starting "03" and then the four-digit year.
        String monthSlug = String.format(Locale.ENGLISH, "%02d%4d", month, year);
        return monthSlug;
    }

    /**
     * Today in the device's default time zone, in the dd/MM/yyyy form that every equality check
     * against item dates relies on.
     */
    private String getTodaysDateStr() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);
        Date date = new Date(System.currentTimeMillis());
        return dateFormat.format(date);
    }

    private Date getDateFromStr(String dateStr) throws ParseException {
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);
        return dateFormat.parse(dateStr);
    }

    /**
     * Run by the 30-second loop; while today is on screen and no fetch runs it requests live
     * matches, otherwise it at most stops the child's refresh indicator.
     */
    public void refreshPage() {
        ScheduleItemFragment currentDayMatchesFragment = (ScheduleItemFragment) getChildFragmentManager().findFragmentByTag(TAG);
        if (!mRequestInProgress && listOfEachDaySchedulesList != null) {
            if (dateUserIsOn != null && !getTodaysDateStr().equals(dateUserIsOn)) {
                if (currentDayMatchesFragment != null) hideSwipeRefreshLayout();
            } else {
                networkCallForSchedule(getMonthSlug(dateUserIsOn, 0), 0, 0);
            }
        } else if (currentDayMatchesFragment != null) hideSwipeRefreshLayout();
    }

    /**
     * Stops refreshing on each ScheduleItemFragment child; the isAdded check skips the work once
     * the fragment is no longer added, as network callbacks can arrive after that.
     */
    private void hideSwipeRefreshLayout() {
        if (isAdded()) {
            List<Fragment> schedulesItemFragmentsList = getChildFragmentManager().getFragments();
            if (schedulesItemFragmentsList != null)
                for (Fragment schedulesItemFragment : schedulesItemFragmentsList) {
                    if (!(schedulesItemFragment instanceof ScheduleItemFragment)) continue;
                    ((ScheduleItemFragment) schedulesItemFragment).stopRefreshing();
                }
        }
    }

    /**
     * Turns dd/MM/yyyy into a short label such as "Wed, 3 May" and passes it to
     * KeedaApp.translateTimeStamp; the same formatter is reused by switching its pattern.
     */
    private String getDateAndDay(String dateStr) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);
        Date date = null;
        try {
            date = dateFormat.parse(dateStr);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        dateFormat.applyPattern("EEE, d MMM");
        return KeedaApp.translateTimeStamp(dateFormat.format(date));
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for toasts; onDetach clears it, which is why each toast checks it for null first.
        mContext = context;
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            // The host must implement the listener interface, otherwise attaching fails
            // immediately.
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
        mContext = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clears the flag along with stopping the loop and the request in flight, so the immediate
        // refreshPage on the next onResume is not blocked by a request that was cancelled.
        mRequestInProgress = false;
        handler.removeCallbacksAndMessages(null);
        if (call != null) call.cancel();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Implemented by the host activity, as onAttach requires.
     */
    public interface OnFragmentInteractionListener {
        void onRefreshSchedules();
    }
}
