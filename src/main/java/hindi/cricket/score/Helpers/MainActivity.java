/*
 * Runs the main screen: a tab bar over a pager whose first page is the match schedule and whose
 * other pages are news lists, one per selected sport. Around it sit a navigation drawer, a
 * settings popup, a floating bottom banner and a non-cancelable update dialog. onCreate finds the
 * views, then builds the pager from the intent's sport list or the stored selection, fills the
 * drawer and wires the menus and the tab bar's scroll-to-top navigator. The pager adapter reads
 * mSportsListSelectedByUser for its count and pages, and keeps the live fragments by position so
 * callbacks can reach the schedule or a news list. Push events are only logged.
 */
package hindi.cricket.score.Helpers;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;

import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.pushwoosh.fragment.PushEventListener;

import hindi.cricket.score.Helpers.AdManagers.KeedaAdManager;
import hindi.cricket.score.Helpers.Database.DbSingleton;
import hindi.cricket.score.Helpers.RateApp.RateAppHelper;
import hindi.cricket.score.Helpers.TabLayout.SlidingTabLayout;
import hindi.cricket.score.Helpers.Utils.StringUtils;
import hindi.cricket.score.Model.AllSportsList.SportsBean;
import hindi.cricket.score.Model.NavigationDrawer.NavigationDrawerElementsBean;
import hindi.cricket.score.NewsArticles.NewsListFragment;
import hindi.cricket.score.R;
import hindi.cricket.score.Schedules.ScheduleFragment;
import hindi.cricket.score.UserPreferences.NavigationDrawerAdapter;
import hindi.cricket.score.UserPreferences.SettingsActivity;
import hindi.cricket.score.UserPreferences.SportSelectionHelper;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends KeedaActivity implements PushEventListener,
        ScheduleFragment.OnFragmentInteractionListener,
        NewsListFragment.OnFragmentInteractionListener,
        NavigationDrawerAdapter.NavDrawerInterface {

    private static final String TAG = MainActivity.class.getSimpleName();
    private List<SportsBean> mSportsListSelectedByUser;
    private ImageView mMenuImage, mSettingsMenu, mAppIcon;
    private DrawerLayout mDrawerLayout;
    private ListView mDrawerList;
    private ViewPagerAdapter mViewPagerAdapter;
    private ViewPager mViewPager;
    private SlidingTabLayout mTabLayout;
    private PublisherAdView adBannerFloating;
    private SlidingTabLayout.NewsListNavigator newsListNavigator;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerList = (ListView) findViewById(R.id.left_drawer);
        mViewPager = (ViewPager) findViewById(R.id.viewpager);
        mTabLayout = (SlidingTabLayout) findViewById(R.id.tab_layout);
        mMenuImage = (ImageView) findViewById(R.id.menu_icon);
        mSettingsMenu = (ImageView) findViewById(R.id.menu_options);
        mAppIcon = (ImageView) findViewById(R.id.app_icon);
        mSportsListSelectedByUser = new ArrayList<>();
        // getParcelableArrayListExtra returns null when the intent carries no list; setupViewPager
        // then falls back to the sports stored in the database.
        setupViewPager(getIntent().<SportsBean>getParcelableArrayListExtra(SportSelectionHelper.USER_PREF_LIST));
        setUpNavigationDrawer();
        setUpSettingMenu();
        setUpNewsListNavigator();
        // newsListNavigator is only assigned in setUpNewsListNavigator, so that call must come
        // first or the tab layout would receive null.
        mTabLayout.setNewsListNavigator(newsListNavigator);
        // The returned banner is kept so onDestroy can detach and destroy it along with the
        // activity.
        adBannerFloating = (PublisherAdView) KeedaAdManager.renderDFPAdUnit(KeedaApp.getContext(), KeedaAdManager.AdKeysDFP.SKHC_FB_MATCHES_ARTICLE_ACTIVITY, (ViewGroup) findViewById(R.id.adPlaceholderFloatingBottom));
        RateAppHelper.showRateUsDialog(this);

        forceUpdateSKAppDialog();
    }

    /**
     * Shows a dialog from layout_forceupdate_skapp that cannot be dismissed by back or by touching
     * outside. From Lollipop on it uses the Material light alert theme. It is shown on every
     * onCreate, and its download button opens a store listing while the dialog itself stays up.
     */
    private void forceUpdateSKAppDialog() {



        AlertDialog.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(this, android.R.style.Theme_Material_Light_Dialog_Alert);
        } else {
            builder = new AlertDialog.Builder(this);
        }
        AlertDialog alertDialog = builder.create();
        LayoutInflater inflater=  (LayoutInflater) getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        View dialogView=inflater.inflate(R.layout.layout_forceupdate_skapp,null,false);
        alertDialog.setView(dialogView);
        alertDialog.setCancelable(false);
        alertDialog.show();

        // The button is looked up in the inflated dialog view, not the activity, because it
        // belongs to the dialog's layout.
        Button b_download=(Button) dialogView.findViewById(R.id.b_download);
        b_download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {

                Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=com.sportskeeda.topic&referrer=utm_source%3Doldhindiapp%26utm_medium%3Dbanner");
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                // NO_HISTORY keeps the opened store screen out of the history once the user leaves
                // it.
                goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                        Intent.FLAG_ACTIVITY_MULTIPLE_TASK);

                startActivity(goToMarket);

            }
        });


    }

    @Override
    protected void onStart() {
        super.onStart();
    }


    /**
     * <p>
     * This method is used to setup or intialize moveToTop variable for click to access top inside page.
     *
     * </p>
     */
    private void setUpNewsListNavigator() {
        // The tab layout calls this with a tab's position. Only a news page that currently exists
        // is scrolled to the top. The schedule page and pages already destroyed by the state
        // adapter fail the instanceof check and are ignored.
        newsListNavigator = new SlidingTabLayout.NewsListNavigator() {
            @Override
            public void moveToTop(int position) {
                if (mViewPagerAdapter != null) {
                    Fragment fragment = mViewPagerAdapter.registeredFragments.get(position);
                    if (fragment instanceof NewsListFragment) {
                        NewsListFragment newsListFragment = (NewsListFragment) fragment;
                        newsListFragment.scrollToTop();
                    }
                }

            }
        };
    }

    /**
     * <p>
     * This method is used to setup Navigation Drawer for whole App.
     * </p>
     */
    private void setUpNavigationDrawer() {

        // The list is given to the adapter while still empty. The eight rows are then added, and a
        // single notifyDataSetChanged shows them at once.
        final List<NavigationDrawerElementsBean> navigationDrawerElementsList = new ArrayList<>();
        final NavigationDrawerAdapter navigationDrawerAdapter = new NavigationDrawerAdapter(this, navigationDrawerElementsList);

        mDrawerList.setAdapter(navigationDrawerAdapter);

        // The brand header passes the drawer's layout width as its last argument, where every
        // other row passes an icon resource.
        navigationDrawerElementsList.add(new NavigationDrawerElementsBean(NavigationDrawerAdapter.TYPE_NAV_BRAND, null, null, mDrawerList.getLayoutParams().width));
        navigationDrawerElementsList.add(new NavigationDrawerElementsBean(NavigationDrawerAdapter.TYPE_NAV_MENU_OPTION, KeedaApp.getStringResources(R.string.tab_title_matches), null, R.drawable.ic_cricket_black_24dp));

        navigationDrawerElementsList.add(new NavigationDrawerElementsBean(NavigationDrawerAdapter.TYPE_NAV_MENU_SUBMENU, KeedaApp.getStringResources(R.string.tab_title_news), mSportsListSelectedByUser, R.drawable.ic_web_black_24dp)); // News
        navigationDrawerElementsList.add(new NavigationDrawerElementsBean(NavigationDrawerAdapter.TYPE_NAV_MENU_OPTION, KeedaApp.getStringResources(R.string.hindi_feedback), null, R.drawable.ic_feedback_black_24dp)); // Feedback
        navigationDrawerElementsList.add(new NavigationDrawerElementsBean(NavigationDrawerAdapter.TYPE_NAV_MENU_OPTION, KeedaApp.getStringResources(R.string.hindi_rate_us), null, R.drawable.ic_rate_us_black_24dp)); // Rate Us

        navigationDrawerElementsList.add(new NavigationDrawerElementsBean(NavigationDrawerAdapter.TYPE_NAV_MENU_OPTION, KeedaApp.getStringResources(R.string.hindi_share), null, R.drawable.ic_share_black_24dp)); // Share App
        navigationDrawerElementsList.add(new NavigationDrawerElementsBean(NavigationDrawerAdapter.TYPE_NAV_MENU_OPTION, KeedaApp.getStringResources(R.string.hindi_download_english_app), null, R.drawable.ic_play_store_black_24dp)); // Get English

        navigationDrawerElementsList.add(new NavigationDrawerElementsBean(NavigationDrawerAdapter.TYPE_NAV_MENU_OPTION, KeedaApp.getStringResources(R.string.hindi_settings), null, R.drawable.ic_settings_black_24dp)); //Settings
        navigationDrawerAdapter.notifyDataSetChanged();

        // On the first app launch the drawer is opened right away, so new users see the menu.
        openDrawerOnFirstLaunch();
        mMenuImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
                    mDrawerLayout.closeDrawers();
                } else {
                    mDrawerLayout.openDrawer(GravityCompat.START);
                }
            }
        });
        // The app icon reuses the menu icon's open/close toggle through performClick, so both
        // behave the same.
        mAppIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mMenuImage.performClick();
            }
        });
    }


    /**
     * <p>
     * This method is used to open navigation drawer on app's first launch.
     * </p>
     */
    private void openDrawerOnFirstLaunch() {
        if (RateAppHelper.isFirstAppLaunch()) {
            mDrawerLayout.openDrawer(GravityCompat.START);
        }
    }

    /**
     * <p>
     * This method is used to setup ViewPagerAdapter and Bind with ViewPager.
     *
     * </p>
     *
     * @param sportsListNavigatedFromMainSplash sports list passed in; when empty the stored selection is used
     */
    private void setupViewPager(List<SportsBean> sportsListNavigatedFromMainSplash) {


        // The adapter is created and attached only once; repeat calls keep it and rebuild the page
        // list, which is cleared just below.
        if (mViewPagerAdapter == null) {
            mViewPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager());
            mViewPager.setAdapter(mViewPagerAdapter);
        }
        mSportsListSelectedByUser.clear();


        SportsBean tempMatchTab = new SportsBean();
        tempMatchTab.setSportUrl("MATCH");
        mSportsListSelectedByUser.add(tempMatchTab);
        mViewPagerAdapter.mFragmentTitleList.add(KeedaApp.getStringResources(R.string.tab_title_matches));
        List<SportsBean> sportsListReceivedFromIntent = new ArrayList<>();

        // From the intent, only sports whose default flag is 1 are kept. An empty or missing list
        // falls back to the database selection, which may be null. For example, an intent list
        // [A(default 1), B(default 0)] gives the tabs Matches, A.
        if (sportsListNavigatedFromMainSplash != null && sportsListNavigatedFromMainSplash.size() > 0) {
            for (SportsBean sportsBean : sportsListNavigatedFromMainSplash) {
                if (sportsBean.getSportDefault() == 1)
                    sportsListReceivedFromIntent.add(sportsBean);
            }
        } else
            sportsListReceivedFromIntent = DbSingleton.getInstance().readSelectedSportsData();


        if (sportsListReceivedFromIntent != null && sportsListReceivedFromIntent.size() > 0) {
            for (SportsBean sportsBean : sportsListReceivedFromIntent) {
                String sportsName = sportsBean.getSportName();
                String sportsSlug = sportsBean.getSportSlug();
                String sportsUrl = sportsBean.getSportUrl() + sportsSlug;
                // These are the same three checks getItem applies. Every sport added here
                // therefore gets a news page rather than a null fragment.
                if (StringUtils.isValidString(sportsName) && StringUtils.isValidString(sportsUrl) && StringUtils.isValidString(sportsSlug)) {
                    mSportsListSelectedByUser.add(sportsBean);
                    mViewPagerAdapter.mFragmentTitleList.add(sportsName);
                }
            }
        }

        // Notifying before setUpTabLayout means the tab layout is bound after the final count and
        // titles are in place.
        mViewPagerAdapter.notifyDataSetChanged();
        setUpTabLayout();
    }

    private void setUpTabLayout() {
        // With more than four pages (Matches plus four or more sports) tabs keep their own widths;
        // with four or fewer they share the width evenly.
        if (mSportsListSelectedByUser.size() > 4)
            mTabLayout.setDistributeEvenly(false);
        else
            mTabLayout.setDistributeEvenly(true);

        mTabLayout.setViewPager(mViewPager);
    }

    private void setUpSettingMenu() {
        mSettingsMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                PopupMenu popup = new PopupMenu(MainActivity.this, findViewById(R.id.menu_options));
                popup.getMenuInflater().inflate(R.menu.menu_main, popup.getMenu());

                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // Every item returns true, including unknown ids, which are only logged.
                        switch (item.getItemId()) {
                            case R.id.menu_main_feedback:
                                KeedaActivity.KeedaShareHelper.sendFeedback(MainActivity.this);
                                break;
                            case R.id.menu_main_settings:
                                startActivity(new Intent(MainActivity.this, SettingsActivity.class));
                                break;
                            default:
                                Log.e(TAG, "Invalid option from menu selected");
                                break;
                        }
                        return true;
                    }
                });
                popup.show();
            }
        });
    }

    @Override
    public void doOnUnregisteredError(String s) {
        Log.i(TAG, "Push Unregister Error: " + s);
    }

    @Override
    public void doOnRegisteredError(String s) {
        Log.i(TAG, "Push Register Error: " + s);

    }

    @Override
    public void doOnRegistered(String s) {
        Log.i(TAG, "Push Registered Successfully: " + s);
    }

    @Override
    public void doOnMessageReceive(String s) {
        Log.i(TAG, "Push Message Received: " + s);
    }

    @Override
    public void doOnUnregistered(final String s) {
        Log.i(TAG, "Push Unregistered Successfully: " + s);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // An interstitial is requested as the activity is destroyed only when the app-wide counter
        // is exactly 1.
        if (KeedaApp.getInterstitialAdCounter() == 1)
            KeedaAdManager.renderInterstitial(KeedaApp.getContext(), KeedaAdManager.AdKeysDFP.SKHC_INTERSTITIAL.toString());



        // The floating banner is detached and destroyed. Nothing happens if it was never attached
        // to a parent.
        KeedaContentHelper.removeViewAndDestroy(adBannerFloating);

    }

    @Override
    public void onRefreshSchedules() {
        // The schedule is always page 0. get returns null when that page is not currently created,
        // and instanceof is false for null, so nothing is refreshed then.
        Fragment schedulesFragment = mViewPagerAdapter.registeredFragments.get(0);

        if (schedulesFragment instanceof ScheduleFragment) {
            ((ScheduleFragment) schedulesFragment).refreshPage();
        }
    }

    @Override
    public void onFragmentInteraction(Uri uri) {

    }

    /**
     * Moves the pager to the given page, if it exists, and closes the drawer.
     *
     * @param position of the mViewPager
     */
    @Override
    public void setViewPagerCurrentPage(int position) {
        // Positions outside the page list are ignored, and the drawer is closed either way. For
        // example, with three pages, position 3 only closes the drawer.
        if (mViewPager != null && position > -1 && position < mSportsListSelectedByUser.size())
            mViewPager.setCurrentItem(position);

        if (mDrawerLayout != null)
            mDrawerLayout.closeDrawers();
    }

    /**
     * A state adapter destroys pages away from the current one and recreates them through getItem.
     * registeredFragments therefore holds only the pages that exist right now.
     */
    private class ViewPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Titles indexed by page position; getPageTitle reads it directly, so it needs an entry
         * for every page counted by getCount.
         */
        private final List<String> mFragmentTitleList = new ArrayList<>();
        SparseArray<Fragment> registeredFragments = new SparseArray<Fragment>();

        ViewPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment currentFragment = null;

            if (position == 0) {
                currentFragment = ScheduleFragment.newInstance();
            } else {
                // Builds the news type from the slug and the URL from base plus slug. For example,
                // slug "football" gives type "NEWS_FOOTBALL" and URL sportUrl + "football". If a
                // check fails, null is returned.
                SportsBean sportsBeanFromList = mSportsListSelectedByUser.get(position);
                String sportsName = sportsBeanFromList.getSportName();
                String sportSlug = sportsBeanFromList.getSportSlug();
                String sportsUrl = sportsBeanFromList.getSportUrl() + sportSlug;

                if (StringUtils.isValidString(sportsName) && StringUtils.isValidString(sportsUrl) && StringUtils.isValidString(sportSlug)) {
                    String sportsType = "NEWS_" + sportSlug.toUpperCase();

                    currentFragment = NewsListFragment.newInstance(sportsType, sportsUrl);
                }
            }

            return currentFragment;
        }

        @Override
        public int getCount() {
            return mSportsListSelectedByUser.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // super returns either the restored or a newly made fragment. Recording it lets the
            // navigator and onRefreshSchedules reach the live page.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            registeredFragments.put(position, fragment);
            return fragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The entry is dropped when its page is destroyed, so lookups by position return null
            // instead of a fragment that is going away.
            registeredFragments.remove(position);
            super.destroyItem(container, position, object);
        }

        // Returns the page title for the top indicator
        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }
}
