/*
 * Shows one page of match schedules as a vertical list of tappable cards, one per match across
 * every day in the list it holds. The list arrives through newInstance's arguments, is read back
 * in onCreate, and is drawn by updateScheduleData once onCreateView has stored the root view and
 * inflater; the host may call updateScheduleData again with fresh data. Pull-to-refresh asks the
 * hosting activity, which must implement ScheduleFragment.OnFragmentInteractionListener, to
 * reload, and stopRefreshing ends the spinner when data lands or the refresh is refused. One ad
 * container is built per view and moved to the end of the card list on every render.
 */
package hindi.cricket.score.Schedules;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.doubleclick.PublisherAdView;

import hindi.cricket.score.Helpers.AdManagers.KeedaAdManager;
import hindi.cricket.score.Helpers.KeedaApp;
import hindi.cricket.score.Helpers.KeedaContentHelper;
import hindi.cricket.score.Helpers.Network.NetworkUtils;
import hindi.cricket.score.MatchCentre.MatchCentreActivity;
import hindi.cricket.score.Model.ScheduleBean;
import hindi.cricket.score.R;

import java.util.ArrayList;
import java.util.List;

// This is a ViewPager Fragment, which is wrapped inside {@link ScheduleFragment} with the help of its Pager
public class ScheduleItemFragment extends Fragment {

  // Store instance variables
  private List<ScheduleBean> mDayScheduleList;
  /**
   * Set in onAttach and cleared in onDetach; the refresh listener calls it to request new
   * schedules.
   */
  private ScheduleFragment.OnFragmentInteractionListener mListener;
  private SwipeRefreshLayout mSwipeRefreshLayout;
  private static final String TAG = ScheduleItemFragment.class.getSimpleName();
  private static final String SCHEDULE_DATA = "schedule_data";
  /**
   * Kept from onCreateView because updateScheduleData inflates cards with it.
   */
  private LayoutInflater mInflater;
  /**
   * Null until onCreateView runs, so updateScheduleData called earlier returns without drawing.
   */
  private View mRootView;

  private PublisherAdView adRectBelowSchedules;
  private RelativeLayout adPlaceholderBottom;
  /**
   * The attached activity, used for the no-internet toast and to start MatchCentreActivity from
   * card clicks.
   */
  private Context context;


  public ScheduleItemFragment() {
    // Required empty public constructor
  }

  public static ScheduleItemFragment newInstance(List<ScheduleBean> scheduleBeanList) {
    ScheduleItemFragment fragment = new ScheduleItemFragment();
    Bundle args = new Bundle();
    // The cast requires the caller to pass an ArrayList of Parcelable beans; any other List
    // implementation throws ClassCastException here.
    args.putParcelableArrayList(SCHEDULE_DATA, (ArrayList<? extends Parcelable>) scheduleBeanList);
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (getArguments() != null) {
      mDayScheduleList = getArguments().getParcelableArrayList(SCHEDULE_DATA);
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Inflate the layout for this fragment
    View rootView = inflater.inflate(R.layout.fragment_schedule_item_view, container, false);

    mSwipeRefreshLayout = rootView.findViewById(R.id.swipe_refresh_schedules);
    mRootView = rootView;
    mInflater = inflater;

    // Add DFP Rectangle ad placeholder at the bottom of the schedules, create the layout view with back
    View layoutAdBottom = inflater.inflate(R.layout.ad_view_rect_with_back, container, false);
    adPlaceholderBottom = layoutAdBottom.findViewById(R.id.adPlaceholderBelowSchedules);
    adRectBelowSchedules =
        (PublisherAdView) KeedaAdManager.renderDFPAdUnit(KeedaApp.getContext(), KeedaAdManager.AdKeysDFP.SKHC_BELOW_CONTENT_MATCHES_TAB, adPlaceholderBottom);

    // Only non-empty data is drawn here; with an empty list the holder stays without cards or ad
    // placeholder until updateScheduleData is called.
    if (mDayScheduleList != null && mDayScheduleList.size() > 0) {
      updateScheduleData(mDayScheduleList);
    }

    // Add SwipeRefreshLayout for pull to refresh
    mSwipeRefreshLayout.setColorSchemeResources(R.color.list_2_darker, R.color.list_2, R.color.list_1, R.color.list_6, R.color.transparent_bg_4);
    mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
      @Override
      public void onRefresh() {
        // A reload is forwarded only when online and a list is already shown; otherwise the
        // spinner is stopped and the no-internet message is shown, so a page that never got data
        // cannot ask for any.
        if (NetworkUtils.isNetworkStatusAvialable() && mDayScheduleList != null && mDayScheduleList.size() > 0) {
          mListener.onRefreshSchedules();
        } else if (context != null) {
          stopRefreshing();
          Toast.makeText(context, KeedaApp.getStringResources(R.string.no_internet_available), Toast.LENGTH_SHORT).show();
        }
      }
    });

    return rootView;
  }

  @SuppressLint("InflateParams")
  public void updateScheduleData(List<ScheduleBean> scheduleList) {
    // Stopped before the early return so the spinner also ends when nothing can be drawn.
    stopRefreshing();
    if (scheduleList == null || mRootView == null) return;

    final LinearLayout scheduleItemHolder = mRootView.findViewById(R.id.schedule_item_holder);
    // Clearing old cards makes repeated calls replace the list rather than append to it.
    scheduleItemHolder.removeAllViews();

    // Stored so the refresh check and onSaveInstanceState see the newest list.
    mDayScheduleList = scheduleList;
    for (int i = 0; i < mDayScheduleList.size(); i++) {
      if (mDayScheduleList.get(i) != null) {
        try {
          // Get schedules for each day
          final ScheduleBean daySchedule = mDayScheduleList.get(i);
          final List<ScheduleBean.Scores> dayScoresList = daySchedule.getScores();
          // Each match of the day gets a card of its own.
          for (int j = 0; dayScoresList != null && j < dayScoresList.size(); j++) {
            final ScheduleBean.Scores dayScoresItem = dayScoresList.get(j);
            // Inflated without a parent, so the layout params set below are the only ones the card
            // gets.
            final View vDaySchedule = mInflater.inflate(R.layout.item_schedule_view_pager, null);
            final TextView teamOneName = vDaySchedule.findViewById(R.id.team_one_name);
            final TextView teamTwoName = vDaySchedule.findViewById(R.id.team_two_name);
            final TextView teamOneScore = vDaySchedule.findViewById(R.id.team_one_score);
            final TextView teamTwoScore = vDaySchedule.findViewById(R.id.team_two_score);
            final TextView live = vDaySchedule.findViewById(R.id.live);
            final TextView relatedName = vDaySchedule.findViewById(R.id.format);
            final TextView venue = vDaySchedule.findViewById(R.id.venue);
            final TextView result = vDaySchedule.findViewById(R.id.result);
            final TextView tournament = vDaySchedule.findViewById(R.id.tournament);

            // Add card styling padding and reduce the padding on bottom margin
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
              vDaySchedule.setBackground(KeedaApp.getDrawableResources(R.drawable.back_cards));
              if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                vDaySchedule.setForeground(KeedaApp.getDrawableResources(R.drawable.button_transparent_clickable));
              }
              LinearLayout.LayoutParams params =
                  new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
              int padding = KeedaApp.getIntFromDp(R.dimen.generic_padding);
              // The bottom margin is half plus one: with padding 16 px a card gets 9 px below and
              // the next card 16 px above, a 25 px gap instead of 32.
              params.setMargins(padding, padding, padding, padding / 2 + 1);
              vDaySchedule.setLayoutParams(params);
              vDaySchedule.setPadding(padding, padding, padding, padding);
              // The ad placeholder shares the card params so it lines up with the cards; this only
              // happens on API 16 and above.
              adPlaceholderBottom.setLayoutParams(params);
            }

            // The Tournament name would be common across all the matches of the day
            tournament.setText(daySchedule.getEvent());

            teamOneName.setText(dayScoresItem.getTeamOne());
            teamTwoName.setText(dayScoresItem.getTeamTwo());
            teamOneScore.setText(getCleanTeamScore(dayScoresItem.getTeamOneScore()));
            teamTwoScore.setText(getCleanTeamScore(dayScoresItem.getTeamTwoScore()));
            relatedName.setText(dayScoresItem.getRelatedName());
            venue.setText(getVenue(dayScoresItem.getVenue()));
            result.setText(dayScoresItem.getResult());

            // Display result if present
            if (dayScoresItem.getResult() != null && !dayScoresItem.getResult().equals("")) {
              result.setVisibility(View.VISIBLE);
            } else {
              result.setVisibility(View.GONE);
            }

            // Check if any game is yet to start and display time
            if (dayScoresItem.getStatus().equals(MatchCentreActivity.MATCH_STATUS_NOT_STARTED)) {
              result.setVisibility(View.VISIBLE);
              result.setText(getTimeToStartString(dayScoresItem.getTime()));
            } else if (dayScoresItem.getStatus().equals(MatchCentreActivity.MATCH_STATUS_STARTED)) {
              live.setVisibility(View.VISIBLE);
              // For Tests active stumps need not be specified as Live, since it has result
              if (dayScoresItem.getFormat().equals(MatchCentreActivity.MATCH_FORMAT_TEST) &&
                  dayScoresItem.isStumps()) {
                live.setVisibility(View.GONE);
              }
            }

            // Each card carries its own match id, sent both as a click event and as the "match_id"
            // extra.
            vDaySchedule.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                KeedaApp.sendClickEvent("MATCH_CENTRE", dayScoresItem.getId());
                Intent intent = new Intent(context, MatchCentreActivity.class);
                intent.putExtra("match_id", dayScoresItem.getId());
                context.startActivity(intent);
              }
            });

            // Promoted matches are inserted at index 0, so with several promoted the last one
            // processed ends up on top.
            if (dayScoresItem.isPromoted()) {
              scheduleItemHolder.addView(vDaySchedule, 0);
            } else {
              scheduleItemHolder.addView(vDaySchedule);
            }
          }
        } catch (ClassCastException e) {
          // Only a ClassCastException is caught; cards already added from that day stay, the rest
          // of that day is skipped, and later days still render.
          Log.e(TAG, "Class Cast Exception in mDayScheulesList: " + mDayScheduleList.get(i));
        }
      } else {
        Log.e(TAG, "Error with " + mDayScheduleList.get(i));
      }
    }

    // Add DFP Rectangle ad placeholder at the bottom of the schedules,
    // Remove placeholder from the parent if necessary
    if (adPlaceholderBottom.getParent() != null) {
      ((ViewGroup) adPlaceholderBottom.getParent()).removeView(adPlaceholderBottom);
    }
    // Appended after the loop so it sits below every card, promoted ones included.
    scheduleItemHolder.addView(adPlaceholderBottom);
  }

  private String getTimeToStartString(String time) {
    return "मैच " + time +", पर शुरू होगा।";
  }

  private String getVenue(String venue) {
    // Gives ", venue" for a non-empty venue and an empty string otherwise, so no lone comma
    // appears.
    return (venue != null && !venue.equals("")) ? ", " + venue : "";
  }

  private String getCleanTeamScore(String score) {
    String cleanScore = "";
    if (score != null && !score.equals("")) {
      // The slash pattern runs first: "150/6/<br />OVERS: 20" becomes "150/6 20", while "150/6<br
      // />OVERS: 20" becomes "150/6 OVERS: 20" and then "150/6  (20 " plus the overs string and
      // ")".
      cleanScore = score.replaceAll("/<br />OVERS: ", " ").replaceAll("<br />-", " ").replaceAll("<br />", " ");
      // If Score contains overs, then overs string has to be translated to Hindi
      if (cleanScore.contains("OVERS:")) {
        cleanScore = cleanScore.replace("OVERS: ",
            " (") + " " + KeedaApp.getStringResources(R.string.hindi_overs) + ")";
      }
    }
    return cleanScore;
  }

  /**
   * Public so the host can end the spinner after a failed reload; does nothing before the view
   * exists.
   */
  public void stopRefreshing() {
    if (mSwipeRefreshLayout != null) {
      mSwipeRefreshLayout.setRefreshing(false);
      mSwipeRefreshLayout.clearAnimation();
      mSwipeRefreshLayout.destroyDrawingCache();
    }
  }

  @Override
  public void onActivityCreated(@Nullable Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    if (savedInstanceState != null) {
      // Reads the key written by onSaveInstanceState; this runs after onCreateView, so a restored
      // list is drawn only when updateScheduleData runs again.
      mDayScheduleList = savedInstanceState.getParcelableArrayList(TAG);
    }
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // A null or empty list is not saved, leaving the argument list in place after restore.
    if (mDayScheduleList != null && mDayScheduleList.size() > 0) {
      outState.putParcelableArrayList(TAG, (ArrayList<? extends Parcelable>) mDayScheduleList);
    }
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    // Any host not implementing the listener throws here, so this fragment can only be attached to
    // such an activity.
    if (context instanceof ScheduleFragment.OnFragmentInteractionListener) {
      mListener = (ScheduleFragment.OnFragmentInteractionListener) context;
      this.context = context;
    } else {
      throw new RuntimeException(context.toString()
          + " must implement OnFragmentInteractionListener");
    }
  }

  @Override
  public void onPause() {
    super.onPause();
    if (mSwipeRefreshLayout != null) {
      mSwipeRefreshLayout.setRefreshing(false);
      mSwipeRefreshLayout.destroyDrawingCache();
      mSwipeRefreshLayout.clearAnimation();
    }
  }

  @Override
  public void onDetach() {
    super.onDetach();
    mListener = null;
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // Ad view and its container are destroyed with the view; onCreateView builds new ones.
    KeedaContentHelper.removeViewAndDestroy(adRectBelowSchedules);
    KeedaContentHelper.removeViewAndDestroy(adPlaceholderBottom);
  }
}
