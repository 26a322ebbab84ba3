/*
 * Builds a row of TextView tabs from a ViewPager adapter's page titles inside a horizontally
 * scrolling container, with a coloured bar under the current page's tab. The pager's page-change
 * listener passes the scroll position and offset to TabStrip.setSelection, which redraws the bar
 * and scrolls the container. Tab clicks go the other way: they set the pager's page, or, for the
 * page already shown, call the NewsListNavigator.
 */
package hindi.cricket.score.Helpers.TabLayout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A strip of tabs for a ViewPager, one white-text tab per page title. Tapping a tab selects its
 * page, tapping the selected tab asks the NewsListNavigator to move that page to its top, and an
 * indicator under the selected tab follows the pager while it is swiped. The tabs either share the
 * width evenly or keep their own widths, in which case the strip scrolls.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    /**
     * Told when the already selected tab is tapped again.
     */
    public interface NewsListNavigator {
        void moveToTop(int position);
    }

    private static final int TAB_PADDING_DIPS = 16;
    private static final int TAB_TEXT_SIZE_SP = 14;
    private static final int INDICATOR_THICKNESS_DIPS = 3;
    // How far the selected tab is kept from the left edge when the strip scrolls.
    private static final int SCROLL_OFFSET_DIPS = 24;

    /**
     * This is the only child of the scroll view. It holds the tabs in adapter order, so a tab's
     * child index is its page position.
     */
    private final TabStrip mTabStrip;
    private ViewPager mViewPager;
    private NewsListNavigator mNewsListNavigator;
    private boolean mDistributeEvenly;
    /**
     * Indicator colour per tab position, cycled. With two colours, tabs 0, 2 and 4 use the first
     * colour and tabs 1 and 3 use the second.
     */
    private int[] mIndicatorColors = new int[]{Color.WHITE};
    /**
     * Last scroll state reported by the pager; onPageSelected reads it to tell a direct jump from
     * a swipe.
     */
    private int mScrollState = ViewPager.SCROLL_STATE_IDLE;

    private final ViewPager.OnPageChangeListener mPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // position is the page at the left of the visible area, and positionOffset is how far
            // (0 to 1) the next page has come in. A half swipe from page 1 to page 2 gives 1 and
            // 0.5.
            mTabStrip.setSelection(position, positionOffset);
        }

        @Override
        public void onPageSelected(int position) {
            // A page set without any scrolling (no swipe, no smooth scroll) moves the indicator
            // here.
            if (mScrollState == ViewPager.SCROLL_STATE_IDLE) {
                mTabStrip.setSelection(position, 0f);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            mScrollState = state;
        }
    };

    private final OnClickListener mTabClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // The child index equals the page number because setViewPager adds exactly one tab per
            // page, in adapter order.
            int position = mTabStrip.indexOfChild(v);
            if (position == mViewPager.getCurrentItem()) {
                if (mNewsListNavigator != null) {
                    mNewsListNavigator.moveToTop(position);
                }
            } else {
                // Changing the page makes the pager report scroll and selection events, and the
                // listener above moves the indicator from those events.
                mViewPager.setCurrentItem(position);
            }
        }
    };

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Only the scroll bar is hidden: the strip still scrolls by touch and through
        // setSelection.
        setHorizontalScrollBarEnabled(false);
        // Stretches the strip to the full width, so evenly distributed tabs fill it.
        setFillViewport(true);
        mTabStrip = new TabStrip(context);
        addView(mTabStrip, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    public void setSelectedIndicatorColors(int... colors) {
        // The array is kept as given and must hold at least one colour, since onDraw picks a
        // colour by position modulo its length.
        mIndicatorColors = colors;
        // Only the strip draws the indicator, so only the strip needs redrawing.
        mTabStrip.invalidate();
    }

    /**
     * Applies to the tabs already shown as well as to those of the next setViewPager call.
     */
    public void setDistributeEvenly(boolean distributeEvenly) {
        mDistributeEvenly = distributeEvenly;
        for (int i = 0; i < mTabStrip.getChildCount(); i++) {
            // setLayoutParams asks for a new layout, so the tabs already shown resize right away.
            mTabStrip.getChildAt(i).setLayoutParams(getTabLayoutParams());
        }
    }

    public void setNewsListNavigator(NewsListNavigator newsListNavigator) {
        mNewsListNavigator = newsListNavigator;
    }

    /**
     * Builds the tabs again from the pager adapter's page titles. Callers call this again after
     * each change to the pages.
     */
    public void setViewPager(ViewPager viewPager) {
        if (mViewPager != null) {
            // Detaches from the previous pager so that pager's scrolling no longer moves this
            // strip's indicator.
            mViewPager.removeOnPageChangeListener(mPageChangeListener);
        }
        mViewPager = viewPager;
        mViewPager.addOnPageChangeListener(mPageChangeListener);

        // Old tabs are removed first, so a repeated call never leaves tabs for pages that no
        // longer exist.
        mTabStrip.removeAllViews();
        PagerAdapter adapter = mViewPager.getAdapter();
        // The pager must already have an adapter when this runs, because its count and titles are
        // read here.
        for (int i = 0; i < adapter.getCount(); i++) {
            mTabStrip.addView(createTab(adapter.getPageTitle(i)), getTabLayoutParams());
        }
        // Places the indicator on the current page at once, without waiting for a scroll event.
        mTabStrip.setSelection(mViewPager.getCurrentItem(), 0f);
    }

    private TextView createTab(CharSequence title) {
        TextView tab = new TextView(getContext());
        int padding = dipsToPixels(TAB_PADDING_DIPS);
        tab.setPadding(padding, padding, padding, padding);
        tab.setGravity(Gravity.CENTER);
        tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, TAB_TEXT_SIZE_SP);
        tab.setTextColor(Color.WHITE);
        // A single line keeps every tab the same height, whatever the length of its title.
        tab.setSingleLine(true);
        tab.setText(title);
        tab.setOnClickListener(mTabClickListener);
        return tab;
    }

    private LinearLayout.LayoutParams getTabLayoutParams() {
        if (mDistributeEvenly) {
            // Width 0 with weight 1 makes the LinearLayout split its full width equally. For
            // example, four tabs on a 1080-pixel strip get 270 pixels each.
            return new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f);
        }
        // Wrap-content tabs take their text width plus padding and may together exceed the screen
        // width; then the outer view scrolls.
        return new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    private int dipsToPixels(int dips) {
        // With TAB_PADDING_DIPS 16 on a screen of density 2.0 this gives 32 pixels. The float
        // result is truncated toward zero.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dips, getResources().getDisplayMetrics());
    }

    /**
     * The row of tabs. It draws the indicator under the selected tab, moved towards the next tab by
     * the pager's scroll offset.
     */
    private class TabStrip extends LinearLayout {

        private final Paint mIndicatorPaint = new Paint();
        private int mSelectedPosition;
        private float mSelectionOffset;

        TabStrip(Context context) {
            super(context);
            setOrientation(HORIZONTAL);
            // A LinearLayout skips onDraw by default; clearing this flag makes onDraw run so the
            // indicator gets painted.
            setWillNotDraw(false);
        }

        void setSelection(int position, float offset) {
            mSelectedPosition = position;
            mSelectionOffset = offset;
            invalidate();

            // Keeps the selected tab in view when the tabs are wider than the strip.
            View tab = getChildAt(position);
            if (tab != null) {
                // Example: a tab at left 300 and width 200, with offset 0.5 and 24 dips at density
                // 2.0 (48 pixels), gives 300 + 100 - 48 = 352. HorizontalScrollView clamps the
                // value to its scroll range, so for the first tabs a negative result becomes 0.
                int scrollX = tab.getLeft() + (int) (offset * tab.getWidth()) - dipsToPixels(SCROLL_OFFSET_DIPS);
                SlidingTabLayout.this.scrollTo(scrollX, 0);
            }
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            View tab = getChildAt(mSelectedPosition);
            // There is no tab at this position before setViewPager or when the adapter is empty,
            // so nothing is drawn.
            if (tab == null) {
                return;
            }
            int left = tab.getLeft();
            int right = tab.getRight();
            View nextTab = getChildAt(mSelectedPosition + 1);
            // Blends the bounds of the current tab and the next one linearly. Halfway between a
            // tab at 0..200 and one at 200..350, the bar spans 100..275. On the last tab there is
            // no next tab, so the bar stays put.
            if (mSelectionOffset > 0f && nextTab != null) {
                left = (int) (mSelectionOffset * nextTab.getLeft() + (1f - mSelectionOffset) * left);
                right = (int) (mSelectionOffset * nextTab.getRight() + (1f - mSelectionOffset) * right);
            }
            mIndicatorPaint.setColor(mIndicatorColors[mSelectedPosition % mIndicatorColors.length]);
            // The bar is INDICATOR_THICKNESS_DIPS tall and lies along the bottom edge of the
            // strip.
            canvas.drawRect(left, getHeight() - dipsToPixels(INDICATOR_THICKNESS_DIPS), right, getHeight(), mIndicatorPaint);
        }
    }
}
