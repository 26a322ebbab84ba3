/*
 * Lets Html render remote images in a TextView without blocking. getDrawable returns a placeholder
 * at once and hands it to Picasso as the load target. When the bitmap arrives, onBitmapLoaded
 * sizes both the bitmap and the placeholder to fit the text width and sets the text again so the
 * layout makes room. Every placeholder from one parser shares the TextView and Context given to
 * the constructor.
 */
package hindi.cricket.score.Helpers.Image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import hindi.cricket.score.Helpers.Utils.StringUtils;

/**
 * Supplies the images of an Html text shown in a TextView. Each image starts as an empty
 * placeholder; once Picasso has loaded it, the placeholder takes its size and the TextView lays
 * its text out again.
 */
public class URLImageParser implements Html.ImageGetter {

    private TextView mTextView;
    private Context mContext;

    public URLImageParser(TextView textView, Context context) {
        this.mTextView = textView;
        this.mContext = context;
    }

    @Override
    public Drawable getDrawable(String source) {
        // A placeholder is returned even when StringUtils.isValidString rejects the source, so
        // Html always gets a non-null drawable. In that case no load starts, and the placeholder
        // keeps its default empty bounds and draws nothing.
        URLDrawable urlDrawable = new URLDrawable();
        if (StringUtils.isValidString(source)) {
            // Picasso keeps only a weak reference to a target. The placeholder is its own target
            // and the text's image span holds the placeholder, so it lives as long as the text.
            Picasso.with(mContext).load(source).into(urlDrawable);
        }
        return urlDrawable;
    }

    /**
     * Draws the loaded image, or nothing (with empty bounds) until it arrives or when it fails.
     */
    private class URLDrawable extends Drawable implements Target {

        private Drawable mDrawable;

        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            Drawable drawable = new BitmapDrawable(mContext.getResources(), bitmap);
            int width = drawable.getIntrinsicWidth();
            int height = drawable.getIntrinsicHeight();
            // Images wider than the text are scaled down to its width, keeping their proportions.
            int maxWidth = mTextView.getWidth() - mTextView.getPaddingLeft() - mTextView.getPaddingRight();
            // Before the TextView has been laid out, its width is 0 and maxWidth is 0 or less, so
            // the image keeps its own size.
            if (maxWidth > 0 && width > maxWidth) {
                // Height is scaled first because it needs the old width. For example, a 1200x800
                // bitmap in a text 600 wide after padding becomes 800 * 600 / 1200 = 400, so
                // 600x400; integer division drops any fraction.
                height = height * maxWidth / width;
                width = maxWidth;
            }
            // The bitmap and the placeholder get the same bounds, so draw() paints the bitmap over
            // exactly the area the text reserved for it.
            drawable.setBounds(0, 0, width, height);
            mDrawable = drawable;
            setBounds(0, 0, width, height);
            // Setting the same text again makes the TextView measure the new image size.
            mTextView.setText(mTextView.getText());
        }

        @Override
        public void onBitmapFailed(Drawable errorDrawable) {
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {
        }

        @Override
        public void draw(Canvas canvas) {
            if (mDrawable != null) {
                mDrawable.draw(canvas);
            }
        }

        /**
         * Alpha and colour filters are ignored; the bitmap is always drawn as loaded.
         */
        @Override
        public void setAlpha(int alpha) {
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
        }

        @Override
        public int getOpacity() {
            // TRANSLUCENT, because the placeholder may draw nothing at all before the load and the
            // bitmap itself may have transparent pixels.
            return PixelFormat.TRANSLUCENT;
        }
    }
}
