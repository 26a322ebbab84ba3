/*
 * Shows one scorecard tab per innings in a ViewPager with sliding tabs, plus a live status line.
 * The match model arrives through the fragment arguments and later through updateScoreCardData,
 * which refreshes the adapter and rebuilds tabs when the innings count grows. setupViewPager
 * creates the adapter once per view and refills it with an InningsFragment for each innings. Page
 * changes forward the visibility call to the innings page on show.
 */
package hindi.cricket.score.MatchCentre;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import hindi.cricket.score.Helpers.AdManagers.AdNetworkPreferences.VisibleFragment;
import hindi.cricket.score.Helpers.KeedaApp;
import hindi.cricket.score.Helpers.TabLayout.SlidingTabLayout;
import hindi.cricket.score.Model.MatchDetailsBean;
import hindi.cricket.score.R;

import java.util.List;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link MatchCentreScoreBoardFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class MatchCentreScoreBoardFragment extends Fragment  implements VisibleFragment {

    // the fragment initialization parameters
    private static final String MATCH_DATA = "match_details";
    private static final String TAG = MatchCentreScoreBoardFragment.class.getSimpleName();
    private List<MatchDetailsBean.Innings> mInningsList;
    private MatchDetailsBean model;
    private SlidingTabLayout mTabLayout;
    private ViewPager mViewPager;
    private ScoreBoardViewPagerAdapter mViewPagerAdapter;
    View mRootView;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment MatchCentreScoreBoardFragment.
     */
    public static MatchCentreScoreBoardFragment newInstance(MatchDetailsBean match_details) {
        MatchCentreScoreBoardFragment fragment = new MatchCentreScoreBoardFragment();
        Bundle args = new Bundle();
        args.putParcelable(MATCH_DATA, match_details);
        fragment.setArguments(args);
        return fragment;
    }

    public MatchCentreScoreBoardFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // The model is read once from the arguments; updateScoreCardData replaces it later.
            model = getArguments().getParcelable(MATCH_DATA);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final View rootView = inflater.inflate(R.layout.fragment_match_centre_score_board, container, false);
        mRootView = rootView;

        mTabLayout = (SlidingTabLayout) rootView.findViewById(R.id.tabs_widget_cricket_score);
        mViewPager = (ViewPager)rootView.findViewById(R.id.viewpager_widget_cricket_score);
        mTabLayout.setSelectedIndicatorColors(KeedaApp.getColorRes(R.color.white));

        // A recreated view has a new pager and tabs, so it gets an adapter of its own.
        mViewPagerAdapter = null;
        // Tabs are built here only when innings already exist.
        if (model != null && model.getStats() != null) {
            mInningsList = model.getStats().getInnings();
        }
        if (mInningsList != null && mInningsList.size() > 0) {
            setupViewPager();
        }

        if (model != null) {
            // This call needs mRootView and the pager, so it has to come after they are looked up
            // above.
            updateScoreCardData(model);
        }

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                fragmentBecameVisible();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        return rootView;
    }


    /**
     * Must be called only after onCreateView, since it uses mRootView and the pager; it stores the
     * new model and passes it to the adapter before counting innings.
     */
    public void updateScoreCardData(MatchDetailsBean newModel) {
        model = newModel;

        // The adapter is only created once innings exist; create it now if still missing
        if (mViewPagerAdapter == null) {
            // This creates the adapter even with no innings yet, leaving it with no pages.
            setupViewPager();
        }

        mViewPagerAdapter.updateData(model);
        TextView scoreUpdate = (TextView) mRootView.findViewById(R.id.score_update);
        int numberOfInnings = 0;

        if (model.getStats() != null) {
            mInningsList = model.getStats().getInnings();
        }

        if (mInningsList != null) {
            numberOfInnings = mInningsList.size();
        }

        // With more than two innings every other page stays alive, e.g. 4 innings gives a limit of
        // 3; otherwise the limit is 1.
        mViewPager.setOffscreenPageLimit(numberOfInnings > 2 ? numberOfInnings -1: 1);

        // A new innings means fewer titles than innings, so all pages are rebuilt; otherwise
        // existing pages are just notified.
        if (mViewPagerAdapter.mFragmentTitleList.size() < numberOfInnings) {
            setupViewPager();
        } else {
            mViewPagerAdapter.notifyDataSetChanged();
        }

        String matchStatus = "";
        if (model.getSummary() != null && model.getSummary().getStatus() != null) {
            matchStatus = model.getSummary().getStatus();
        }

        // A completed match hides the status line, a started one shows the helper's summary, and
        // any other status leaves it as it was.
        if (matchStatus.equals(MatchCentreActivity.MATCH_STATUS_COMPLETED)) {
            scoreUpdate.setVisibility(View.GONE);
        } else if (matchStatus.equals(MatchCentreActivity.MATCH_STATUS_STARTED)) {
            scoreUpdate.setText(MatchCentreHelper.getScoreSummaryUpdate(model));
        }
    }

    @Override
    public void fragmentBecameVisible() {
        // The innings page on show gets the call, which fills its ad slots.
        if (mViewPagerAdapter != null && mViewPagerAdapter.getCount() > 0) {
            Fragment page = mViewPagerAdapter.getItem(mViewPager.getCurrentItem());
            if (page instanceof VisibleFragment)
                ((VisibleFragment) page).fragmentBecameVisible();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Each call clears every page and re-adds one per innings with its index and the playing XI,
     * then rebinds the tabs to the pager.
     */
    private void setupViewPager() {
        if (mViewPagerAdapter == null) {
            mViewPagerAdapter = new ScoreBoardViewPagerAdapter(getChildFragmentManager(), mTabLayout, mViewPager, model);
            mViewPager.setAdapter(mViewPagerAdapter);
        }

        mViewPagerAdapter.removeAllFragments();
        for (int i = 0; mInningsList != null && i < mInningsList.size();i++) {
            mViewPagerAdapter.addFragment(InningsFragment.newInstance(mInningsList.get(i), i,
                    model.getSummary() != null ? model.getSummary().getPlayingXI() : null), getTabTitle(i));
        }
        mViewPagerAdapter.notifyDataSetChanged();
        ScoreBoardViewPagerAdapter.setUpTabLayout(mTabLayout, mViewPager);
    }

    private String getTabTitle(int inning) {
        // The suffix depends on the total innings count, not on the index passed in.
        int inningNumber = mInningsList.size();
        String teamName = mInningsList.get(inning).getTeam();

        // With more than two innings, the first two get "(1)" and later ones "(2)", e.g. index 2
        // of 3 gives "Team (2)"; with two or fewer the bare team name is used.
        if (inningNumber > 2) {
            if (inning < 2) {
                teamName = teamName + " (1)";
            } else {
                teamName = teamName + " (2)";
            }
        }
        return teamName;
    }
}
