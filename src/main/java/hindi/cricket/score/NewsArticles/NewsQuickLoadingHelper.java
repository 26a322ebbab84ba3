/*
 * Turns one article's HTML into a vertical stack of native Android views inside a given
 * LinearLayout. createArticleLayout first has implementTagPlaceHoldersString cut figures, tweets,
 * Instagram posts, images, iframes, tables and blockquotes out of the HTML. Each element becomes a
 * marker wrapped in "<app-split>", and a parsed bean for it is queued in the static
 * mappingComponents. The marked string is split into pieces, and each piece goes to
 * createComponent. A piece that is not a marker becomes a TextView built with Html.fromHtml, while
 * a marker takes the head entry of its type's queue, builds an image, WebView or video thumbnail
 * from it, and then removes that entry. Because the queues are static and rebuilt per article, one
 * article must be fully laid out before the next is parsed, and any exception makes the whole
 * content fall back to a single WebView.
 */
package hindi.cricket.score.NewsArticles;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import hindi.cricket.score.Helpers.AdManagers.AdNetworkPreferences.AdNetworkPreferences;
import hindi.cricket.score.Helpers.AdManagers.KeedaAdManager;
import hindi.cricket.score.Helpers.Image.ImageHelper;
import hindi.cricket.score.Helpers.Image.URLImageParser;
import hindi.cricket.score.Helpers.KeedaApp;
import hindi.cricket.score.Helpers.KeedaContentHelper;
import hindi.cricket.score.Helpers.NavigatorActivity;
import hindi.cricket.score.Helpers.Videos.CustomLightboxActivity;
import hindi.cricket.score.Model.ArticleComponentsBean;
import hindi.cricket.score.R;
import hindi.cricket.score.UserPreferences.PreferenceHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Helper to load articles from their HTML content.
 * It breaks the article content into components e.g Image, Youtube etc based on different delimiters
 * like <app-split> and then each component knows how to fetch/parse it's type
 */
/*package*/ class NewsQuickLoadingHelper {


    /**
     * Wraps each type marker on both sides, so splitting on it leaves the marker as a piece of its
     * own, e.g. "A<app-split>TYPE_FIGURE<app-split>B" splits into "A", "TYPE_FIGURE", "B".
     */
    private final static String TAG_SPLIT_PLACEHOLDER = "<app-split>";

    /**
     * Positions of the per-type queues in mappingComponents; each TYPE_* marker below is paired
     * with one of these in createComponent's switch.
     */
    private static final int INDEX_TYPE_FIGURE = 0;
    private static final int INDEX_TYPE_IMAGE = 1;
    private static final int INDEX_TYPE_TWEET = 2;
    private static final int INDEX_TYPE_YOUTUBE = 3;
    private static final int INDEX_TYPE_INSTAGRAM = 4;
    private static final int INDEX_TYPE_FB = 5;
    private static final int INDEX_TYPE_TABLE = 6;
    private static final int INDEX_TYPE_BLOCKQUOTE = 7;
    private static final int INDEX_TYPE_AD = 8;

    private static final int TOTAL_TYPES_OF_TAGS = 9;

    /**
     * Marker text that createComponent switches on, so a text piece that happened to equal one of
     * these strings exactly would be read as a component rather than shown as text.
     */
    private static final String TYPE_FIGURE = "TYPE_FIGURE";
    private static final String TYPE_IMAGE = "TYPE_IMAGE";
    private static final String TYPE_TWEET = "TYPE_TWEET";
    private static final String TYPE_YOUTUBE = "TYPE_YOUTUBE";
    private static final String TYPE_INSTAGRAM = "TYPE_INSTAGRAM";
    private static final String TYPE_FB = "TYPE_FB";
    private static final String TYPE_TABLE = "TYPE_TABLE";
    private static final String TYPE_BLOCKQUOTE = "TYPE_BLOCKQUOTE";
    private static final String TYPE_AD = "TYPE_AD";

    /**
     * Shared by every call, and set up afresh for each article. It holds one FIFO queue per
     * INDEX_TYPE_* value. implementTagPlaceHoldersString fills the queues and createComponent
     * drains them from the head, so the nth placeholder of a type must match the nth queued entry.
     */
    private static ArrayList<ArrayList<Object>> mappingComponents = new ArrayList<ArrayList<Object>>();

    /**
     * Loop order matters: figures go first, so an <img> or caption inside a <figure> is taken with
     * the figure rather than by the image loop, and tweets and Instagram posts go before the
     * generic blockquote loop, which would otherwise claim them. Every loop finds the first
     * opening tag and the first matching closing tag after it, so a nested element of the same
     * kind ends at the inner closing tag.
     */
    private static String implementTagPlaceHoldersString(String component) {

        // Must run before any queueing, since the queues from the previous article are discarded
        // here.
        setUpMappingDataStructure(mappingComponents);
        //removing all \n from string
        String cleanString = component.replaceAll("\n", "");

        int startTagPos;
        int endTagPos;

        String tagOriginal;
        String tagNew;

        Object mappingObject;

        // Each pass removes one element from the string; the break on a missing closing tag is
        // what ends the loop, because the opening tag would otherwise still be present and be
        // found again forever.
        while (cleanString.contains("<figure")) {
            startTagPos = cleanString.indexOf("<figure");
            endTagPos = cleanString.indexOf("</figure>", startTagPos);

            if (endTagPos > -1) {
                // Moves the end past the closing tag so the substring includes it, e.g.
                // "<figure>x</figure>" has its closing tag at 9 and ends at 18, the full length.
                endTagPos = endTagPos + "</figure>".length();
                tagOriginal = cleanString.substring(startTagPos, endTagPos);

                mappingObject = getFigureParams(tagOriginal);
                mappingComponents.get(INDEX_TYPE_FIGURE).add(mappingObject);

                tagNew = TAG_SPLIT_PLACEHOLDER + TYPE_FIGURE + TAG_SPLIT_PLACEHOLDER;
                // Only this copy of the tag is swapped, so an identical later copy is found again
                // and queues its own entry.
                cleanString = cleanString.substring(0, startTagPos) + tagNew + cleanString.substring(endTagPos);
            } else {
                break;
            }
        }

        // The class test requires the exact text class="twitter-tweet at the tag start, so a tweet
        // blockquote with other attributes before class is left to the generic blockquote loop.
        while (cleanString.contains("<blockquote class=\"twitter-tweet")) {
            startTagPos = cleanString.indexOf("<blockquote class=\"twitter-tweet");
            endTagPos = cleanString.indexOf("</blockquote>", startTagPos);

            if (endTagPos > -1) {
                endTagPos = endTagPos + "</blockquote>".length();
                tagOriginal = cleanString.substring(startTagPos, endTagPos);

                tagNew = TAG_SPLIT_PLACEHOLDER + TYPE_TWEET + TAG_SPLIT_PLACEHOLDER;
                // The placeholder is substituted before the script is appended. Only the queued
                // html carries the script.
                cleanString = cleanString.substring(0, startTagPos) + tagNew + cleanString.substring(endTagPos);

                tagOriginal = tagOriginal + KeedaContentHelper.twitterScript;

                mappingObject = getHtmlParams(tagOriginal);
                // Entries are queued in the order the loop finds them, which is the order of their
                // placeholders in the string, so the FIFO pairing holds.
                mappingComponents.get(INDEX_TYPE_TWEET).add(mappingObject);
            } else {
                break;
            }
        }

        // Same pattern as the tweet loop, with the Instagram script appended to the queued html
        // only.
        while (cleanString.contains("<blockquote class=\"instagram-media")) {
            startTagPos = cleanString.indexOf("<blockquote class=\"instagram-media");
            endTagPos = cleanString.indexOf("</blockquote>", startTagPos);

            if (endTagPos > -1) {
                endTagPos = endTagPos + "</blockquote>".length();
                tagOriginal = cleanString.substring(startTagPos, endTagPos);

                tagNew = TAG_SPLIT_PLACEHOLDER + TYPE_INSTAGRAM + TAG_SPLIT_PLACEHOLDER;
                cleanString = cleanString.substring(0, startTagPos) + tagNew + cleanString.substring(endTagPos);

                tagOriginal = tagOriginal + KeedaContentHelper.instagramScript;

                mappingObject = getHtmlParams(tagOriginal);
                mappingComponents.get(INDEX_TYPE_INSTAGRAM).add(mappingObject);
            } else {
                break;
            }
        }

        // An <img> has no closing tag, so it ends at the first ">" after it; images still present
        // here were not inside a figure.
        while (cleanString.contains("<img")) {
            startTagPos = cleanString.indexOf("<img");
            endTagPos = cleanString.indexOf(">", startTagPos);

            if (endTagPos > -1) {
                endTagPos = endTagPos + ">".length();
                tagOriginal = cleanString.substring(startTagPos, endTagPos);

                mappingObject = getFigureParams(tagOriginal);
                mappingComponents.get(INDEX_TYPE_IMAGE).add(mappingObject);

                tagNew = TAG_SPLIT_PLACEHOLDER + TYPE_IMAGE + TAG_SPLIT_PLACEHOLDER;
                cleanString = cleanString.substring(0, startTagPos) + tagNew + cleanString.substring(endTagPos);
            } else {
                break;
            }
        }

        while (cleanString.contains("<iframe")) {
            startTagPos = cleanString.indexOf("<iframe");
            endTagPos = cleanString.indexOf("</iframe>", startTagPos);

            if (endTagPos > -1) {
                endTagPos = endTagPos + "</iframe>".length();
                tagOriginal = cleanString.substring(startTagPos, endTagPos);

                // videoStyle is appended before parsing, so both the video id lookup and the
                // stored html see it.
                mappingObject = getVideoParams(tagOriginal + KeedaContentHelper.videoStyle);
                mappingComponents.get(INDEX_TYPE_YOUTUBE).add(mappingObject);

                tagNew = TAG_SPLIT_PLACEHOLDER + TYPE_YOUTUBE + TAG_SPLIT_PLACEHOLDER;
                cleanString = cleanString.substring(0, startTagPos) + tagNew + cleanString.substring(endTagPos);

            } else {
                break;
            }

        }
        // Tables are shown in a WebView with tableStyle appended rather than through
        // Html.fromHtml.
        while (cleanString.contains("<table")) {
            startTagPos = cleanString.indexOf("<table");
            endTagPos = cleanString.indexOf("</table>", startTagPos);

            if (endTagPos > -1) {
                endTagPos = endTagPos + "</table>".length();
                tagOriginal = cleanString.substring(startTagPos, endTagPos);

                mappingObject = getHtmlParams(tagOriginal + KeedaContentHelper.tableStyle);
                mappingComponents.get(INDEX_TYPE_TABLE).add(mappingObject);


                tagNew = TAG_SPLIT_PLACEHOLDER + TYPE_TABLE + TAG_SPLIT_PLACEHOLDER;
                cleanString = cleanString.substring(0, startTagPos) + tagNew + cleanString.substring(endTagPos);

            } else {
                break;
            }

        }

        // Tweet and Instagram blockquotes were already replaced, so this only catches the
        // remaining ones and styles them with blockQuoteStyle.
        while (cleanString.contains("<blockquote")) {
            startTagPos = cleanString.indexOf("<blockquote");
            endTagPos = cleanString.indexOf("</blockquote>", startTagPos);

            if (endTagPos > -1) {
                endTagPos = endTagPos + "</blockquote>".length();
                tagOriginal = cleanString.substring(startTagPos, endTagPos);

                mappingObject = getHtmlParams(tagOriginal + KeedaContentHelper.blockQuoteStyle);
                mappingComponents.get(INDEX_TYPE_BLOCKQUOTE).add(mappingObject);


                tagNew = TAG_SPLIT_PLACEHOLDER + TYPE_BLOCKQUOTE + TAG_SPLIT_PLACEHOLDER;
                cleanString = cleanString.substring(0, startTagPos) + tagNew + cleanString.substring(endTagPos);

            } else {
                break;
            }

        }
        // Every matched element is now a delimited marker, and plain text lies between them.
        return cleanString;
    }

    /**
     * Drops the queues of the previous article, with any entries it left undrained, and adds one
     * list per INDEX_TYPE_* value. TOTAL_TYPES_OF_TAGS must stay one above the highest index, or
     * get(INDEX_TYPE_AD) fails.
     */
    private static void setUpMappingDataStructure(ArrayList<ArrayList<Object>> mappingComponents) {

        mappingComponents.clear();

        for (int i = 0; i < TOTAL_TYPES_OF_TAGS; i++) {

            ArrayList<Object> objects = new ArrayList<Object>();
            mappingComponents.add(objects);
        }
    }

    /**
     * Reads the image source, its size and an optional caption from a figure or img tag. The text
     * from the first "src" onward is split on double quotes, so the values sit at the odd
     * positions: src="a.jpg" width="640" height="360" gives parts "src=", "a.jpg", " width=",
     * "640", " height=", "360". src is part 1, and width and height are the parts after the ones
     * containing "width=" and "height=". A missing or non-numeric size stays 0.
     */
    private static ArticleComponentsBean.FigureTag getFigureParams(String tagComponent) {
        String src = null;
        String[] srcParts;
        int width = 0, valueIndex, height = 0;
        String rawSrc = "";

        // The first "src" anywhere in the tag is used, and size attributes that come before it are
        // never seen.
        if (tagComponent.indexOf("src") > -1) {
            rawSrc = tagComponent.substring(tagComponent.indexOf("src"));
        }

        srcParts = rawSrc.split("\\\"");
        // With no quote after src there is only one part, so src stays null and the size stays 0.
        if (srcParts.length > 1) {
            for (int i = 0; i < srcParts.length; i++) {
                if (i == 1) {
                    src = srcParts[1];
                }
                if (srcParts[i].contains("width=")) {
                    valueIndex = i + 1;
                    try {
                        width = Integer.valueOf(srcParts[valueIndex]);
                    } catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
                        width = 0;
                    }

                }
                if (srcParts[i].contains("height=")) {
                    valueIndex = i + 1;
                    try {
                        height = Integer.valueOf(srcParts[valueIndex]);
                    } catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
                        height = 0;
                    }
                }
            }
        }

        String figCaption = null;

        // The caption keeps its own tags, e.g. "<figcaption>Cap</figcaption>" becomes
        // "<figcaption>Cap</figcaption><br/>".
        if (tagComponent.contains("<figcaption")) {
            int start = tagComponent.indexOf("<figcaption");
            int end = tagComponent.indexOf("</figcaption>");

            // With no closing tag, end stays -1 and the substring throws; the catch leaves the
            // caption null, so no caption view is made.
            if (end > -1) {
                end = end + "</figcaption>".length();
            }

            try {
                figCaption = tagComponent.substring(start, end);
            } catch (IndexOutOfBoundsException e) {
            }

            if (figCaption != null) {
                figCaption += "<br/>";
            }

        }

        ArticleComponentsBean.FigureTag figure = new ArticleComponentsBean.FigureTag();
        figure.setImageSrc(src);
        figure.setImageWidth(width);
        figure.setImageHeight(height);
        figure.setImageCaption(figCaption);
        return figure;
    }

    /**
     * Keeps the whole element as html and pulls a link from its last "<a href", so in an element
     * with several links the final one wins, e.g. <a href="X"> gives X. With no anchor, or no
     * quote after it, the url is null.
     */
    private static ArticleComponentsBean.HtmlTag getHtmlParams(String tagComponent) {
        String[] hrefParts;
        String rawHref = "";
        String url = null;

        int lastHrefPos = tagComponent.lastIndexOf("<a href");
        if (lastHrefPos > -1) {
            rawHref = tagComponent.substring(lastHrefPos);
        }
        hrefParts = rawHref.split("\\\"");
        if (hrefParts.length > 1) {
            url = hrefParts[1];
        }
        ArticleComponentsBean.HtmlTag htmlTag = new ArticleComponentsBean.HtmlTag();
        htmlTag.setUrl(url);
        htmlTag.setHtml(tagComponent);
        return htmlTag;
    }

    /**
     * Builds a video bean whose id is the last path segment of the iframe src, with any query
     * removed, e.g. a src ending in "/embed/abc123?rel=0" gives "abc123". A src that names none of
     * the three video hosts leaves the id null, and getYouTubeView then shows the html in a
     * WebView instead.
     */
    private static ArticleComponentsBean.YouTubeTag getVideoParams(String tagOriginal) {

        String id = null;
        if (tagOriginal != null) {
            String url;
            String[] srcParts;
            // If the text has no "src", indexOf returns -1 and substring throws;
            // createArticleLayout's catch then shows the whole article in one WebView.
            srcParts = tagOriginal.substring(tagOriginal.indexOf("src")).split("\\\"");
            if (srcParts.length > 1) {
                url = srcParts[1];
                if (url != null) {

                    if (url.contains("youtube") || url.contains("y2u.be") || url.contains("youtu.be")) {
                        String[] urlParts = url.split("/");
                        if (urlParts.length > 0) {
                            id = urlParts[urlParts.length - 1];

                            if (id.contains("?")) {
                                id = id.substring(0, id.indexOf("?"));
                            }
                        }
                    }
                }
            }
        }
        ArticleComponentsBean.YouTubeTag youTubeTag = new ArticleComponentsBean.YouTubeTag();
        youTubeTag.setId(id);
        youTubeTag.setHtml(tagOriginal);

        return youTubeTag;
    }

    /**
     * Entry point for laying out an article; a null container does nothing. The container is
     * cleared only after parsing has succeeded, and the quick-rendering event reports SUCCESS only
     * when every piece was built without an exception.
     */
    static void createArticleLayout(String content, LinearLayout container, String articleUrl) {

        if (container != null) {

            boolean splitTextViewToShowAd = true;

            try {

                String formattedContent = implementTagPlaceHoldersString(content);
                String componentString;
                // Copied into an ArrayList because Arrays.asList is fixed-size and the ad marker
                // is inserted later. A string that starts with a marker splits with a leading ""
                // piece, e.g. "<app-split>TYPE_IMAGE<app-split>text" gives "", "TYPE_IMAGE",
                // "text", and that empty piece counts toward both the size test and the i < 2
                // test.
                List<String> componentArray = new ArrayList<String>(Arrays.asList(formattedContent.split(TAG_SPLIT_PLACEHOLDER)));

                container.removeAllViews();

                Context context;
                View view;

                // With five pieces or more, the ad marker goes at index 3, before the fourth
                // piece; e.g. five pieces become six with TYPE_AD at index 3. With four or fewer,
                // the flag stays true and every text piece longer than 1500 characters may get its
                // own mid-text ad.
                if (componentArray.size() > 4) {
                    //add ad here only if there are more than 4 components
                    componentArray.add(3, TYPE_AD);

                    //since we have already added an ad inside any component split the text component
                    splitTextViewToShowAd = false;
                }

                for (int i = 0; i < componentArray.size(); i++) {
                    componentString = componentArray.get(i);
                    context = container.getContext();

                    if (componentString != null && context != null) {

                        //figures at position 0 and 1 skip their image
                        boolean ignoreImage = false;
                        // The index counts a leading empty piece and the inserted ad, and the flag
                        // only changes anything for figures; plain images and other types ignore
                        // it.
                        if (i < 2) {
                            ignoreImage = true;
                        }

                        // For a marker, this consumes the head of that type's queue, so pieces
                        // must be handled in list order.
                        view = createComponent(context, componentString, ignoreImage, splitTextViewToShowAd);

                        // A null view comes back when a queue is empty, a figure has neither image
                        // nor caption, html is null, or a video has neither id nor html; such
                        // pieces are skipped.
                        if (view != null) {
                            container.addView(view);
                        }
                    }
                }

                KeedaApp.sendQuickRenderingEvent("SUCCESS", articleUrl);

            } catch (Exception e) {

                KeedaApp.sendQuickRenderingEvent("FAIL", articleUrl);
                e.printStackTrace();

                //open in web view if exception encountered
                ArticleComponentsBean.HtmlTag htmlObject = new ArticleComponentsBean.HtmlTag();
                // The fallback renders the original unparsed content, not the marked string.
                htmlObject.setHtml(KeedaContentHelper.getGenericWebViewScriptForContent(content));
                WebView webview  = getWebView(container.getContext(), htmlObject);
                container.addView(webview);
            }
        }
    }

    /**
     * Maps one piece to a view. A marker reads the head of its queue, builds the view, and only
     * then removes the head, so the next marker of that type gets the next entry. An empty queue
     * makes validateComponentPresent log an error and the view stays null. TYPE_AD has no queue
     * entries, so the final check finds its queue empty, logs an error line and removes nothing.
     * Any other string, including "", is treated as HTML text and returns early without touching
     * the queues.
     */
    private static View createComponent(Context context, String componentString, boolean ignoreImage, boolean splitTextViewToShowAd) {

        View view = null;
        Object object;
        int componentPosition = 0;

        switch (componentString) {
            case TYPE_FIGURE:
                componentPosition = INDEX_TYPE_FIGURE;
                if (validateComponentPresent(componentPosition)) {
                    object = mappingComponents.get(componentPosition).get(0);
                    view = getFigureLayout(context, object, ignoreImage);
                }
                break;

            case TYPE_IMAGE:
                componentPosition = INDEX_TYPE_IMAGE;
                if (validateComponentPresent(componentPosition)) {
                    object = mappingComponents.get(componentPosition).get(0);
                    view = getImageView(context, object);
                }
                break;
            case TYPE_TWEET:
                componentPosition = INDEX_TYPE_TWEET;
                if (validateComponentPresent(componentPosition)) {
                    object = mappingComponents.get(componentPosition).get(0);
                    view = getWebView(context, object);
                }
                break;
            case TYPE_INSTAGRAM:
                componentPosition = INDEX_TYPE_INSTAGRAM;
                if (validateComponentPresent(componentPosition)) {
                    object = mappingComponents.get(componentPosition).get(0);
                    view = getWebView(context, object);
                }
                break;
            case TYPE_YOUTUBE:
                componentPosition = INDEX_TYPE_YOUTUBE;
                if (validateComponentPresent(componentPosition)) {
                    object = mappingComponents.get(componentPosition).get(0);
                    view = getYouTubeView(context, object);
                }
                break;
            case TYPE_FB:
                componentPosition = INDEX_TYPE_FB;
                if (validateComponentPresent(componentPosition)) {
                    object = mappingComponents.get(componentPosition).get(0);
                    view = getWebView(context, object);
                }
                break;
            case TYPE_TABLE:
                componentPosition = INDEX_TYPE_TABLE;
                if (validateComponentPresent(componentPosition)) {
                    object = mappingComponents.get(componentPosition).get(0);
                    view = getWebView(context, object);
                }
                break;

            case TYPE_BLOCKQUOTE:
                componentPosition = INDEX_TYPE_BLOCKQUOTE;
                if (validateComponentPresent(componentPosition)) {
                    object = mappingComponents.get(componentPosition).get(0);
                    view = getWebView(context, object);
                }
                break;

            case TYPE_AD:
                componentPosition = INDEX_TYPE_AD;
                view = getAdView(context);

                break;
            default:
                view = getTextViewWithOrWithoutAd(context, componentString, splitTextViewToShowAd);

                //if it's normal text view then do not remove top component
                return view;
        }

        // remove the added component from top of loop
        if (validateComponentPresent(componentPosition)) {
            removeTopComponent(componentPosition);
        }

        return view;
    }

    /**
     * Puts an ad inside one text piece when allowed. The split point is 500 plus the offset of the
     * first "<br />" after character 500, e.g. a 2000-character piece with "<br />" 120 characters
     * into that remainder splits at 620. If none is found, indexOf gives -1, so the point is 499,
     * which fails the test below and no ad is added. Only the exact text "<br />" counts, not
     * "<br>" or "<br/>".
     */
    private static View getTextViewWithOrWithoutAd(Context context, String componentString, boolean splitTextViewToShowAd) {

        View view;

        //text is split into two parts only if it is longer than the minimum length
        int minimumLengthOfText = 1500;
        int minimumSplitPoint = 500;

        //if text is more than minimum length then split it to add an ad in between and if no split can be done on textview then dont add an ad
        if (splitTextViewToShowAd && componentString.length() > minimumLengthOfText) {

            //text should be splitted at the first <br /> after 500 characters
            int splitPoint = minimumSplitPoint + componentString.substring(minimumSplitPoint).indexOf("<br />");

            //if the text view can be split into two then split it to insert ad
            if (splitPoint >= minimumSplitPoint) {

                //create ad view
                LinearLayout adView = getAdView(context);
                TextView textView;

                //create text view and set text view on it
                textView = getTextView(context, false);
                // The first half gets an added "<br />" and the second half begins with the
                // original one, so a line break sits on each side of the ad. Each TextView gets
                // its own URLImageParser bound to it.
                textView.setText(Html.fromHtml(componentString.substring(0, splitPoint) + "<br />", new URLImageParser(textView, context), null));

                LinearLayout linearLayout = new LinearLayout(context);
                linearLayout.setOrientation(LinearLayout.VERTICAL);

                linearLayout.addView(textView);
                linearLayout.addView(adView);

                //create second part of the text view
                textView = getTextView(context, false);
                textView.setText(Html.fromHtml(componentString.substring(splitPoint), new URLImageParser(textView, context), null));

                linearLayout.addView(textView);

                //assign linear layout
                view = linearLayout;
            }

            //if text view to be split but not able to split then show just text view
            else {
                view = getTextViewWithoutAd(context, componentString);
            }
        }

        //text is short or must not be split, hence return textView without ad
        else {
            view = getTextViewWithoutAd(context, componentString);
        }

        return view;

    }

    /**
     * Renders the whole piece as one TextView with no ad.
     */
    private static TextView getTextViewWithoutAd(Context context, String componentString) {

        TextView textView;
        textView = getTextView(context, false);

        textView.setText(Html.fromHtml(componentString, new URLImageParser(textView, context), null));
        return textView;
    }

    /**
     * Returns an empty vertical container at once; the ad is placed into it through
     * AdNetworkPreferences with the in-article slot key.
     */
    private static LinearLayout getAdView(Context context) {
        LinearLayout linearLayout;
        linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        AdNetworkPreferences.INSTANCE.displayAd(context, linearLayout, KeedaAdManager.AdKeysDFP.SKHC_INSIDE_ARTICLE_CONTENT, "");

        return linearLayout;
    }

    /**
     * Shared style for body text and captions. setTextSize(float) is in sp, and the extra line
     * spacing is 8dp converted to pixels with a multiplier of 1. Clickable plus LinkMovementMethod
     * makes links in the spanned HTML tappable. Captions are bold italic and centred and keep the
     * default colour, while body text takes the colour resource.
     */
    private static TextView getTextView(Context context, boolean isFigCaption) {

        final TextView textView = new TextView(context);
        textView.setClickable(true);
        textView.setTextSize(17);
        textView.setLineSpacing(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, context.getResources().getDisplayMetrics()), 1);

        if (!isFigCaption) {
            textView.setTextColor(KeedaApp.getColorRes(R.color.transparent_black));
        } else {
            textView.setTypeface(null, Typeface.BOLD_ITALIC);
            textView.setGravity(Gravity.CENTER);
        }

        textView.setMovementMethod(LinkMovementMethod.getInstance());
        return textView;
    }

    /**
     * When the images preference is off, this returns a bare ImageView with no size, listener or
     * image. Otherwise the height keeps the source aspect ratio at parent width, e.g. parent 1000
     * with a 640x360 source gives 1000*360/640 = 562 in integer arithmetic, and an unknown size
     * falls back to 4:3, here 750.
     */
    private static ImageView getImageView(final Context context, Object component) {

        ArticleComponentsBean.FigureTag figure = (ArticleComponentsBean.FigureTag) component;
        final String src = figure.getImageSrc();
        int height = figure.getImageHeight();
        int width = figure.getImageWidth();

        final ImageView imageView = new ImageView(context);

        if (PreferenceHelper.showImagesInArticles()) {
            if (height != 0 && width != 0) {
                imageView.setLayoutParams(new ViewGroup.LayoutParams(getParentWidth(), getParentWidth() * height / width));
            } else {
                imageView.setLayoutParams(new ViewGroup.LayoutParams(getParentWidth(), getParentWidth() * 3/4));
            }

            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping passes the image source to NavigatorActivity with the "image" type.
                    NavigatorActivity.sendURLToActivity(context, src, null, null, "image");
                }
            });
            ImageHelper.showImage(src, context, imageView, false);
        }

        return imageView;
    }

    /**
     * The component must be a FigureTag, and the caption is rendered with Html.fromHtml without an
     * image getter.
     */
    private static LinearLayout getFigureLayout(Context context, Object component, boolean ignoreImage) {

        ArticleComponentsBean.FigureTag figure = (ArticleComponentsBean.FigureTag) component;

        String figCaption = figure.getImageCaption();

        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);

        /**
         * the image is left out when ignoreImage is set;
         * if neither image nor caption is added, no layout is returned
         */

        if (!ignoreImage) {
            ImageView imageView = getImageView(context, component);
            linearLayout.addView(imageView);
        }

        if (figCaption != null) {
            TextView textView = getTextView(context, true);
            textView.setText(Html.fromHtml(figCaption));
            linearLayout.addView(textView);
        }

        // A null return lets createArticleLayout skip the piece instead of adding an empty layout.
        if (linearLayout.getChildCount() == 0) {
            linearLayout = null;
        }

        return linearLayout;
    }

    /**
     * The component must be an HtmlTag, which is why getYouTubeView wraps its iframe html in a new
     * HtmlTag before calling this. A null html gives null, and the caller skips it. The view is
     * parent width wide and wraps its height.
     */
    private static WebView getWebView(final Context context, Object component) {

        ArticleComponentsBean.HtmlTag htmlTag = (ArticleComponentsBean.HtmlTag) component;
        String html = htmlTag.getHtml();

        if (html == null) {
            return null;
        }

        WebView webView = new WebView(context);
        webView.setLayoutParams(new ViewGroup.LayoutParams(getParentWidth(), ViewGroup.LayoutParams.WRAP_CONTENT));
        webView = KeedaContentHelper.getWebView(webView, true, true, true, false, true);

        //add protocol to begining of url if there is a url attached to html content
        html = KeedaApp.addProtocolToURL(html);

        // The html goes through loadDataWithBaseURL with a placeholder base, as text/html in
        // UTF-8.
        webView.loadDataWithBaseURL("fake-url", html, "text/html", "UTF-8", null);



        return webView;
    }

    /**
     * With a video id, builds a thumbnail with a play icon over it, both at parent width and 4:3
     * height, and tapping it opens CustomLightboxActivity. With no id but some html, the iframe is
     * shown in a WebView instead. With neither, it returns null.
     */
    private static View getYouTubeView(final Context context, Object component) {


        ArticleComponentsBean.YouTubeTag youTubeTag = (ArticleComponentsBean.YouTubeTag) component;
        String youTubeID = youTubeTag.getId();
        String html = youTubeTag.getHtml();

        View view = null;

        if (youTubeID != null) {

            // The thumbnail address is built from the video id alone, and is passed to ImageHelper
            // with its boolean flag set to true rather than the false used for article images.
            String thumbnailURL = "http://img.youtube.com/vi/" + youTubeID + "/hqdefault.jpg";

            final RelativeLayout videoLayout = new RelativeLayout(context);
            videoLayout.setGravity(Gravity.CENTER);

            //thumbnail
            ImageView imageView = new ImageView(context);
            imageView.setLayoutParams(new ViewGroup.LayoutParams(getParentWidth(), getParentWidth() * 3/4));
            ImageHelper.showImage(thumbnailURL, context, imageView, true);
            videoLayout.addView(imageView);

            // The intent carries both the id and the raw iframe html, so the lightbox has each.
            final Intent intent = new Intent(context, CustomLightboxActivity.class);
            intent.putExtra(CustomLightboxActivity.KEY_VIDEO_ID, youTubeID);
            intent.putExtra(CustomLightboxActivity.KEY_HTML, html);

            final ImageView playButton = new ImageView(context);
            playButton.setImageResource(android.R.drawable.ic_media_play);
            playButton.setLayoutParams(new ViewGroup.LayoutParams(getParentWidth(), getParentWidth() * 3/4));

            // The icon is shrunk by padding on all sides, and a larger padding draws it smaller.
            int metricInDP = KeedaApp.getMetricInDP(100);
            playButton.setPadding(metricInDP, metricInDP, metricInDP, metricInDP);
            videoLayout.addView(playButton);
            view = videoLayout;

            videoLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    context.startActivity(intent);
                }
            });

            // On ACTION_DOWN the padding grows to 102dp, so the icon shrinks a little while
            // pressed, and any other action restores 100dp. Returning false leaves the event
            // unconsumed, so the click listener still fires.
            videoLayout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction() & MotionEvent.ACTION_MASK) {
                        case MotionEvent.ACTION_DOWN: {
                            int metricInDP = KeedaApp.getMetricInDP(102);
                            playButton.setPadding(metricInDP, metricInDP, metricInDP, metricInDP);
                            break;
                        }

                        default: {
                            int metricInDP = KeedaApp.getMetricInDP(100);
                            playButton.setPadding(metricInDP, metricInDP, metricInDP, metricInDP);
                            break;
                        }

                    }
                    return false;
                }
            });


        } else if (html != null) {
            ArticleComponentsBean.HtmlTag htmlTag = new ArticleComponentsBean.HtmlTag();
            htmlTag.setHtml(html);
            view = getWebView(context, htmlTag);
        }

        return view;
    }

    /**
     * Width used by every sized view: screen width minus twice the 8dp metric, e.g. a 1080 screen
     * with an 8dp metric of 24 gives 1080 - 48 = 1032.
     */
    private static int getParentWidth() {
        int screenWidth = KeedaApp.getScreenWidth();
        int padding = KeedaApp.getMetricInDP(8);

        //margin of 8dp from both sides
        return screenWidth - padding*2;
    }

    /**
     * Probes the head of the queue with get(0). An empty queue, or a position outside the list,
     * throws IndexOutOfBoundsException, which is logged and reported as false rather than passed
     * on.
     */
    private static boolean validateComponentPresent(int componentPosition) {

        boolean validateComponentPresent = true;
        try {
            mappingComponents.get(componentPosition).get(0);
        } catch (IndexOutOfBoundsException e) {
            Log.e("ERROR", "ERROR IN POS 0 FOR COMP_POS=" + componentPosition);
            validateComponentPresent = false;
        }

        return validateComponentPresent;
    }

    /**
     * Only called after validateComponentPresent returned true, so remove(0) never hits an empty
     * queue, and it shifts the next entry to the head.
     */
    private static void removeTopComponent(int componentPosition) {
        mappingComponents.get(componentPosition).remove(0);
    }
}
