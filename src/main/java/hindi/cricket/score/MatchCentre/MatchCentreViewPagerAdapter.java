/*
 * Pager adapter for the match centre tabs, keeping fragments and their titles in two parallel
 * lists kept in the same order. The title acts as the key: addFragment skips a title already
 * present and removeFragment drops by title, and both rebind the sliding tabs. updateData only
 * stores the model; the pages receive it when notifyDataSetChanged makes the ViewPager call
 * getItemPosition for each page.
 */
package hindi.cricket.score.MatchCentre;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import hindi.cricket.score.Helpers.TabLayout.SlidingTabLayout;
import hindi.cricket.score.Model.MatchDetailsBean;

import java.util.ArrayList;
import java.util.List;

public class MatchCentreViewPagerAdapter extends FragmentPagerAdapter {
    private final List<Fragment> mFragmentList = new ArrayList<>();
    private final List<String> mFragmentTitleList = new ArrayList<>();
    private SlidingTabLayout mTabLayout;
    private ViewPager mViewPager;
    private MatchDetailsBean model;

    public MatchCentreViewPagerAdapter(FragmentManager fm, SlidingTabLayout tabLayout, ViewPager viewPager, MatchDetailsBean model) {
        super(fm);
        this.mTabLayout = tabLayout;
        this.mViewPager = viewPager;
        this.model = model;
    }

    public static void setUpTabLayout(SlidingTabLayout tabLayout, ViewPager viewPager) {
        tabLayout.setViewPager(viewPager);
        tabLayout.setDistributeEvenly(true);
    }

    @Override
    public Fragment getItem(int position) {
        return mFragmentList.get(position);
    }

    /**
     * Each page of a known type gets the stored model pushed into it here, then the base result
     * keeps it at its position, so pages update in place rather than being recreated.
     */
    @Override
    public int getItemPosition(Object item) {
        Fragment fragment = (Fragment) item;
        if (fragment instanceof MatchCentreSummaryFragment && model != null) {
            MatchCentreSummaryFragment f = (MatchCentreSummaryFragment) fragment;
            f.updateSummaryData(model);
        }
        if (fragment instanceof CommentaryFragment && model != null) {
            CommentaryFragment f = (CommentaryFragment) fragment;
            f.updateCommentary(model);
        }
        if (fragment instanceof MatchCentreScoreBoardFragment && model != null) {
            MatchCentreScoreBoardFragment f = (MatchCentreScoreBoardFragment) fragment;
            f.updateScoreCardData(model);
        }
        return super.getItemPosition(item);
    }

    @Override
    public int getCount() {
        return mFragmentList.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mFragmentTitleList.get(position);
    }

    /**
     * A duplicate title leaves the lists unchanged, so two tabs cannot share a title.
     */
    public void addFragment(Fragment fragment, String title) {
        if (!mFragmentTitleList.contains(title)) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
            setUpTabLayout(mTabLayout, mViewPager);
        }
    }

    public void removeFragment(String title) {
        if (mFragmentTitleList.contains(title)) {
            // The same index is removed from both lists to keep fragment and title aligned.
            int index = mFragmentTitleList.indexOf(title);
            mFragmentList.remove(index);
            mFragmentTitleList.remove(index);
            setUpTabLayout(mTabLayout, mViewPager);
        }
    }

    /**
     * No notify happens here; call notifyDataSetChanged afterwards so getItemPosition passes the
     * model on.
     */
    public void updateData(MatchDetailsBean model) {
        this.model = model;

    }
}
