/*
 * Builds styled HTML for article content, tears down WebViews and ad views, shifts a view for a
 * parallax effect, and applies settings to a WebView. Each method is static and works on its own.
 * The only mutable state they share is the last visible-top value used by parallax.
 */
package hindi.cricket.score.Helpers;

import android.graphics.Rect;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.google.android.gms.ads.AdView;

public class KeedaContentHelper {

    /**
     * Base stylesheet for article text, lists, tables, quotes, images, links and figures; images,
     * iframes, tables and figures are stretched to the full content width.
     */
    public static String formatHtml = "<style>body{font-family: sans-serif;;padding-bottom:0px;font-size: 18px;line-height: 28px;}iframe{width: 100%!important;}ul{padding-left: 23px;list-style-type: circle;}table{width:100% !important;border: solid 1px #eee;border-collapse: collapse;}" +
            "th strong{font-size: 14px; line-height: 16px; margin: 0; padding: 0;}th {font-size: 14px; line-height: 16px; border: solid 1px #eee; margin: 0; padding: 0;}td{font-size: 10px; line-height: 16px; border: solid 1px #eee; margin: 0; padding: 0;}" +
            "blockquote { padding: 10.5px 15px; margin: 0 0 21px; font-size: 13.75px; border-left: 5px solid #2691C0; }" +
            "img{width:100%;height:auto !important;}" +
            "a{color: #81C0FF; text-decoration: none; border-bottom: solid 3px #81C0FF; border-radius: 1px;}" +
            "iframe{width:100%;}figure.image{margin: 0 !important;}figcaption{font-style: italic;color: #999; font-size:18px; line-height:30px; font-family:serif;}" +
            "figure{ width: 100%;}" +
            "</style>";
    /**
     * Appended only when the body mentions tweet links, so the widget script can turn embedded
     * tweet markup into rendered tweets.
     */
    public static String twitterScript = "<script async src=\"https://platform.twitter.com/widgets.js\" charset=\"utf-8\"></script>";
    public static String instagramScript = "<script async defer src=\"//platform.instagram.com/en_US/embeds.js\"></script>";
    public static String videoStyle = "<style>iframe{width: 100%!important;}</style>";
    public static String tableStyle = "<style>table{width:100% !important;border: solid 1px #eee;border-collapse: collapse;}th strong{font-size: 14px; line-height: 16px; margin: 0; padding: 0;}" +
            "th {font-size: 14px; line-height: 16px; border: solid 1px #eee; margin: 0; padding: 0;}td{font-size: 10px; line-height: 16px; border: solid 1px #eee; margin: 0; padding: 0;}" +
            "</style>";

    public static String blockQuoteStyle = "<style>blockquote { padding: 10.5px 15px; margin: 0 0 21px; font-size: 13.75px; border-left: 5px solid #2691C0; }</style>";
    private static final String TAG = KeedaContentHelper.class.getSimpleName();

    /**
     * Visible top from the last parallax call; it is static, so every view passed to parallax
     * shares this one value.
     */
    private static int lastTopValueAssigned = 0;
    /**
     * Appends the content styles and, when the content embeds them, the Twitter and Instagram scripts.
     *
     * @param bodyTextData - It has Content data
     * @return the content with styles and scripts appended
     */
    public static String getGenericWebViewScriptForContent(String bodyTextData) {

        // The styles go after the body text. The checks below look only at the original body, so
        // nothing in the appended styles can trigger a script. For example, a body containing
        // "//t.co/abc" gets the Twitter script appended once at the end.
        StringBuilder modifiedContentString = new StringBuilder(bodyTextData + formatHtml + videoStyle + tableStyle + blockQuoteStyle);
        if (bodyTextData.contains("twitter.com") || bodyTextData.contains("//t.co"))
            modifiedContentString.append(twitterScript);
        if (bodyTextData.contains("instagram.com"))
            modifiedContentString.append(instagramScript);


        return modifiedContentString.toString();
    }


    /**
     * Detaches the view and then, only for a WebView or AdView, removes its children and destroys
     * it. Null does nothing. A view with no parent is neither removed nor destroyed.
     */
    public static void removeViewAndDestroy(final View viewToRemove) {
        if (viewToRemove != null) {
            ViewGroup viewGroup = (ViewGroup) viewToRemove.getParent();
            if (null != viewGroup) {
                viewGroup.removeView(viewToRemove);

                if (viewToRemove instanceof WebView) {
                    ((WebView) viewToRemove).removeAllViews();
                    ((WebView) viewToRemove).destroy();
                } else if (viewToRemove instanceof AdView) {
                    ((AdView) viewToRemove).removeAllViews();
                    ((AdView) viewToRemove).destroy();
                }
            }

        }
    }

    /**
     * getLocalVisibleRect gives the clipped part of the view in its own coordinates, so rect.top
     * grows as the view scrolls off the top. The view is then moved down by half that amount.
     */
    public static void parallax(final View view) {
        final Rect rect = new Rect();
        view.getLocalVisibleRect(rect);

        // Shift the view by half of its hidden top part when that part changes
        if (lastTopValueAssigned != rect.top) {
            lastTopValueAssigned = rect.top;
            // The move is posted to run after the current pass; the runnable captures this call's
            // rect. For example, rect.top of 120 gives setY(60.0), and a later call with the same
            // 120 is skipped.
            view.post(new Runnable() {
                @Override
                public void run() {
                    view.setY((float) (rect.top / 2.0));
                }
            });
        }
    }

    /**
     * Applies the chosen settings to the given WebView and returns the same instance. Debugging is
     * enabled process-wide and only from KitKat on. JavaScript is only ever switched on, so a
     * false flag keeps the current setting.
     */
    public static WebView getWebView(WebView contentWebView, boolean inspectionEnabled, boolean javascriptEnabled, boolean zoomNotEnabled, boolean touchNotEnabled, boolean setChromeNotEnable) {

        if (inspectionEnabled && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            WebView.setWebContentsDebuggingEnabled(true);

        if (javascriptEnabled) {
            contentWebView.getSettings().setJavaScriptEnabled(true);
        }
        if (zoomNotEnabled)
            contentWebView.getSettings().setBuiltInZoomControls(false);
        else
            contentWebView.getSettings().setBuiltInZoomControls(true);

        // With touchNotEnabled false, the listener returns true for each ACTION_MOVE, consuming
        // drags before the WebView's own handling; taps and other actions still pass through.
        if (!touchNotEnabled)
            contentWebView.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return (event.getAction() == MotionEvent.ACTION_MOVE);
                }
            });


        // A plain WebChromeClient is attached unless setChromeNotEnable is true.
        if (!setChromeNotEnable)
            contentWebView.setWebChromeClient(new WebChromeClient());

        return contentWebView;
    }
}
