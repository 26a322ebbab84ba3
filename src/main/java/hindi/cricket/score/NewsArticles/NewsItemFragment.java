/*
 * Shows one page of a news article or slideshow. newInstance packs an optional feed and an
 * optional slide into the arguments, and onCreateView unpacks them. It then builds the page URL
 * from the host's article URL and the slide rank, finds the views and calls updatePage, which
 * picks the layout from whichever of the two is present. The host activity must implement
 * OnFragmentInteractionListener, which onAttach enforces; it supplies the base URL and the refresh
 * action. Ads fill the hidden placeholders when fragmentBecameVisible is called and are destroyed
 * with the view, and pull-to-refresh goes to the listener only when the network is up.
 */
package hindi.cricket.score.NewsArticles;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import hindi.cricket.score.Helpers.AdManagers.AdNetworkPreferences.AdNetworkPreferences;
import hindi.cricket.score.Helpers.AdManagers.AdNetworkPreferences.VisibleFragment;
import hindi.cricket.score.Helpers.AdManagers.KeedaAdManager;
import hindi.cricket.score.Helpers.Image.ImageHelper;
import hindi.cricket.score.Helpers.KeedaApp;
import hindi.cricket.score.Helpers.KeedaContentHelper;
import hindi.cricket.score.Helpers.Network.NetworkUtils;
import hindi.cricket.score.Model.FeedsListBean;
import hindi.cricket.score.R;
import hindi.cricket.score.UserPreferences.PreferenceHelper;

import java.util.Arrays;

public class NewsItemFragment extends Fragment implements VisibleFragment {

    private final static String TAG = NewsItemFragment.class.getName();
    /**
     * Page kinds chosen in updatePage; 0 means no feed and no slide.
     */
    private static final int TYPE_ARTICLE = 1;
    private static final int TYPE_SLIDESHOW = 2;
    private static final int TYPE_SLIDESHOW_FIRST_PAGE = 3;
    private static final String FEED_DATA = "feed";
    private static final String SLIDE_DATA = "slide";
    private TextView mTitleTextView;
    private TextView mAuthorTextView;
    private TextView mDateTextView;
    private ImageView mImageView;
    private LinearLayout mArticleContainer;
    private Button mOpenInBrowser;
    private OnFragmentInteractionListener mListener;
    private FeedsListBean.FeedsBean mFeed;
    private FeedsListBean.SlideShowBean mSlide;
    private String mUrl;

    private SwipeRefreshLayout mSwipeRefreshLayout;

    private LinearLayout adBetweenContent;
    private LinearLayout adPlaceholderBottom;

    public NewsItemFragment() {
    }

    /**
     * Either argument may be null. A null one is left out of the bundle, so getParcelable later
     * returns null for it.
     */
    public static NewsItemFragment newInstance(FeedsListBean.FeedsBean feed,FeedsListBean.SlideShowBean slide) {
        Bundle extras = new Bundle();
        if(feed!=null)
            extras.putParcelable(FEED_DATA, feed);
        if(slide!=null)
            extras.putParcelable(SLIDE_DATA, slide);
        NewsItemFragment newsItemFragment = new NewsItemFragment();
        newsItemFragment.setArguments(extras);
        return newsItemFragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_news_item, container, false);

        if (getArguments() != null) {
            mFeed = getArguments().getParcelable(FEED_DATA);
            mSlide = getArguments().getParcelable(SLIDE_DATA);
        }
        // A slide ranked above 1 appends its rank, so base URL X with rank 3 gives X/3; rank 1 or
        // no slide keeps X. mListener is set by onAttach, which runs before this.
        String prefix = ((mSlide != null && mSlide.getRank()>1) ? "/"+String.valueOf(mSlide.getRank()) : "");
        mUrl = mListener.getArticleUrl()+prefix;

        mTitleTextView = (TextView) v.findViewById(R.id.detail_title_text_view);
        mAuthorTextView = (TextView) v.findViewById(R.id.detail_author_text_view);
        mDateTextView = (TextView) v.findViewById(R.id.detail_date_text_view);
        mImageView = (ImageView) v.findViewById(R.id.detail_image_view);

        adBetweenContent = (LinearLayout) v.findViewById(R.id.ad_between_content);
        mOpenInBrowser = (Button) v.findViewById(R.id.open_in_browser);

        mSwipeRefreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.swipe_refresh_news);
        mArticleContainer = (LinearLayout) v.findViewById(R.id.article_container);
        adPlaceholderBottom = (LinearLayout) v.findViewById(R.id.adPlaceholderBelowArticle);

        // Must run after the view lookups above, because it writes straight into those views.
        updatePage();

        mOpenInBrowser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mUrl != null) {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                    try {
                        browserIntent.setData(Uri.parse(mUrl));
                        startActivity(browserIntent);
                    } catch (Exception e) {
                        Log.e(TAG, "Error opening browser on openInBrowser button click");
                    }
                }
            }
        });

        // Swipe Refresh
        mSwipeRefreshLayout.setColorSchemeResources(R.color.list_2_darker, R.color.list_2, R.color.list_1, R.color.list_6,R.color.transparent_bg_4);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // With a connection the listener reloads, and the spinner stays until
                // stopRefreshing is called. Offline, the spinner stops here and a toast is shown,
                // but only while the fragment still has a context.
                if(NetworkUtils.isNetworkStatusAvialable()){
                    if(mListener!=null)mListener.refresh();
                }else{
                    if(getContext()!=null) {
                        stopRefreshing();
                        Toast.makeText(getContext(), KeedaApp.getStringResources(R.string.no_internet_available),Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        return v;
    }


    @Override
    public void fragmentBecameVisible() {
        // Only a placeholder that is still GONE gets an ad request, and the page URL goes with
        // each request.
        if(adPlaceholderBottom != null && adPlaceholderBottom.getVisibility()==View.GONE)
            AdNetworkPreferences.INSTANCE.displayAd(getActivity(), adPlaceholderBottom, KeedaAdManager.AdKeysDFP.BELOW_ARTICLE_CONTENT,mUrl);
        if(adBetweenContent != null && adBetweenContent.getVisibility()==View.GONE)
            AdNetworkPreferences.INSTANCE.displayAd(getActivity(), adBetweenContent, KeedaAdManager.AdKeysDFP.SKHC_INSIDE_ARTICLE_CONTENT,mUrl);
    }

    private void updatePage(){
        int pageType = 0;

        // Feed and slide give the first slideshow page, a slide alone gives a later slideshow
        // page, and a feed alone gives an article. With neither, pageType stays 0, no case matches
        // and the views stay empty.
        if (mFeed != null && mSlide != null) {
            pageType = TYPE_SLIDESHOW_FIRST_PAGE;
        } else if (mFeed == null && mSlide != null) {
            pageType = TYPE_SLIDESHOW;
        } else if (mFeed != null) {
            pageType = TYPE_ARTICLE;
        }

        switch (pageType) {
            case TYPE_ARTICLE:
                mTitleTextView.setText(mFeed.getTitle());
                mAuthorTextView.setText(mFeed.getAuthor());
                mDateTextView.setText(mFeed.getDate());
                showImage();

                if(mFeed.getContent()!=null)
                    NewsQuickLoadingHelper.createArticleLayout(mFeed.getContent(),mArticleContainer,mUrl);

                break;

            // Later slideshow pages hide the header views and show no image; the body comes from
            // the slide text.
            case TYPE_SLIDESHOW:
                mTitleTextView.setVisibility(View.GONE);
                mAuthorTextView.setVisibility(View.GONE);
                mDateTextView.setVisibility(View.GONE);

                if(mSlide.getText()!=null)
                    NewsQuickLoadingHelper.createArticleLayout(mSlide.getText(),mArticleContainer,mUrl);

                break;

            // The first slideshow page takes its header and image from the feed but its body from
            // the slide, not from the feed content.
            case TYPE_SLIDESHOW_FIRST_PAGE:
                mTitleTextView.setText(mFeed.getTitle());
                mAuthorTextView.setText(mFeed.getAuthor());
                mDateTextView.setText(mFeed.getDate());
                showImage();

                if(mSlide.getText()!=null){
                    NewsQuickLoadingHelper.createArticleLayout(mSlide.getText(),mArticleContainer,mUrl);
                }

                break;
        }
    }

    private void showImage() {
        // The image is loaded only when the user's preference allows it, sized to the full screen
        // width and a fixed dimension height.
        if(PreferenceHelper.showImagesInArticles()){
            ImageHelper.showImageWithWidthAndHeight(mFeed.getThumbnailBig(), getContext(), mImageView, KeedaApp.getScreenWidth(), KeedaApp.getIntFromDp(R.dimen.article_image_height), false);
        }
    }

    // Splits the content at paragraph breaks and shows the in-article ad when there is a split point
    private void splitWebViewContent(String content) {
        if (content != null) {
            String[] paragraphs = content.split("<br /><br />");
            // With 8 paragraphs the first 3 form the first part and the other 5 the second. With
            // fewer than 6 the index is 0, so the first part is empty and no ad is shown.
            int index = 3;
            if (paragraphs.length < 6) {
                index = 0;
            }
            String firstPart = getFormattedContent(TextUtils.join("<br /><br />", Arrays.copyOfRange(paragraphs, 0, index)));
            getFormattedContent(TextUtils.join("<br /><br />", Arrays.copyOfRange(paragraphs, index, paragraphs.length)));

            // A table opened in the first part but closed later would be cut in two, so the index
            // falls back to 0 and the ad is skipped.
            if (firstPart.contains("<table") && !firstPart.contains("</table>")) {
                index = 0;
            }
            if (index != 0) {
                AdNetworkPreferences.INSTANCE.displayAd(getActivity(), adBetweenContent, KeedaAdManager.AdKeysDFP.SKHC_INSIDE_ARTICLE_CONTENT,mUrl);
            }
        }
    }

    private String getFormattedContent(String content) {
        // Content that contains "iframe" anywhere also shows the open-in-browser button.
        if (content.contains("iframe")) {
            mOpenInBrowser.setVisibility(View.VISIBLE);
            mOpenInBrowser.setText(KeedaApp.getStringResources(R.string.hindi_read_in_browser));
        }

        // formatHtml is appended before addProtocolToURL runs; twitterScript is appended after it,
        // outside that call.
        return KeedaApp.addProtocolToURL(content + KeedaContentHelper.formatHtml) + KeedaContentHelper.twitterScript;
    }

    public void stopRefreshing() {
        // Does nothing before the view exists or when no refresh is running.
        if (mSwipeRefreshLayout != null && mSwipeRefreshLayout.isRefreshing()) {
            mSwipeRefreshLayout.setRefreshing(false);
            mSwipeRefreshLayout.clearAnimation();
            mSwipeRefreshLayout.destroyDrawingCache();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Feed and slide are saved under the same keys the arguments use.
        outState.putParcelable(FEED_DATA, mFeed);
        outState.putParcelable(SLIDE_DATA, mSlide);

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the spinner on pause so it is not still turning when the page comes back.
        stopRefreshing();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The ad containers are removed and destroyed along with the view that holds them.
        KeedaContentHelper.removeViewAndDestroy(adPlaceholderBottom);
        KeedaContentHelper.removeViewAndDestroy(adBetweenContent);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails at attach time if the host does not implement the listener, so mListener is always
        // set once onCreateView runs.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    /**
     * The host supplies the base URL of the current article and a reload action for
     * pull-to-refresh.
     */
    interface OnFragmentInteractionListener {

        String getArticleUrl();
        void refresh();
    }
}
