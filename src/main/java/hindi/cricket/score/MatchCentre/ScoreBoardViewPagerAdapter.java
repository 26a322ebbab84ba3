/*
 * Supplies the scoreboard ViewPager with pages and tab titles, kept as two parallel lists where
 * index i in each describes the same page. addFragment appends a page unless its title is already
 * present, and both addFragment and removeAllFragments re-bind the sliding tab strip afterwards.
 * updateData swaps in a new match model and its innings list without notifying the pager. When the
 * pager next asks for item positions, getItemPosition pushes the matching innings and playing XI
 * into each InningsFragment and keeps the fragment in place rather than recreating it.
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

public class ScoreBoardViewPagerAdapter extends FragmentPagerAdapter {
    /**
     * Titles double as the duplicate key for addFragment, so two pages can never share a title.
     */
    public final List<String> mFragmentTitleList = new ArrayList<>();
    private final List<Fragment> mFragmentList = new ArrayList<>();
    private SlidingTabLayout mTabLayout;
    private ViewPager mViewPager;
    private MatchDetailsBean model;
    private List<MatchDetailsBean.Innings> mInningsList;


    public ScoreBoardViewPagerAdapter(FragmentManager fm, SlidingTabLayout tabLayout, ViewPager viewPager, MatchDetailsBean model) {
        super(fm);
        this.mTabLayout = tabLayout;
        this.mViewPager = viewPager;
        this.model = model;
        // The model must be non-null here, or construction throws. Without stats there are no
        // innings yet.
        this.mInningsList = model.getStats() != null ? model.getStats().getInnings() : null;
    }
    /**
     * Re-attaches the tab strip to the pager and spreads the tabs evenly; it runs after every
     * change to the page list.
     */
    public static void setUpTabLayout(SlidingTabLayout tabLayout, ViewPager viewPager){

        tabLayout.setViewPager(viewPager);
        tabLayout.setDistributeEvenly(true);
    }

    @Override
    public Fragment getItem(int position) {
        return mFragmentList.get(position);
    }

    /**
     * Called after each notifyDataSetChanged();
     * This is called for each object inside the viewpager
     * */
    @Override
    public int getItemPosition(Object object) {
        Fragment f = (Fragment) object;
        if (f instanceof InningsFragment) {
            // The innings index comes from the fragment's own arguments, not from its pager
            // position, so every InningsFragment needs those arguments set.
            int position = f.getArguments().getInt(InningsFragment.INNINGS_NUMBER);
            // An innings index past the end of the new list leaves that page untouched: with 2
            // innings, index 2 is skipped.
            if(mInningsList!=null && mInningsList.size()>0 && position < mInningsList.size()) {
                MatchDetailsBean.Innings updatedInnings = mInningsList.get(position);
                MatchDetailsBean.PlayingXI playingXI = model.getSummary() != null ? model.getSummary().getPlayingXI() : null;
                ((InningsFragment) f).updateInningsData(updatedInnings,playingXI);
            }
        }
        // The default result keeps the existing fragment, so only its data changes, not the
        // fragment itself.
        return super.getItemPosition(object);
    }

    @Override
    public int getCount() {
        return mFragmentList != null ? mFragmentList.size() : 0;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mFragmentTitleList.get(position);
    }

    public void addFragment(Fragment fragment, String title) {
        // A page whose title is already listed is dropped silently, together with its fragment.
        if(!mFragmentTitleList.contains(title)) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
            setUpTabLayout(this.mTabLayout,this.mViewPager);
        }
    }

    public void removeAllFragments() {
        if (mFragmentList != null && mFragmentList.size() > 0) {
            mFragmentList.clear();
            mFragmentTitleList.clear();
            setUpTabLayout(this.mTabLayout,this.mViewPager);
        }
    }

    /**
     * Nothing is redrawn here; pages see the new innings only once notifyDataSetChanged runs
     * getItemPosition. A null model throws.
     */
    public void updateData(MatchDetailsBean model) {
        this.model = model;
        this.mInningsList = model.getStats() != null ? model.getStats().getInnings() : null;
    }
}
