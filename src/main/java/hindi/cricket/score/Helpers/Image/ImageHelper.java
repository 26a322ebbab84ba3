/*
 * Loads a remote image into an ImageView with Picasso, and uses one gradient drawable both as the
 * placeholder while loading and as the fallback image. Each method first checks the article-image
 * preference unless the caller bypasses it. When the check fails, the method returns without
 * touching the view, so the view keeps whatever it showed before. A blank or invalid URL shows the
 * gradient without any network call.
 */
package hindi.cricket.score.Helpers.Image;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import hindi.cricket.score.Helpers.Utils.StringUtils;
import hindi.cricket.score.R;
import hindi.cricket.score.UserPreferences.PreferenceHelper;

public class ImageHelper {

    //show image method with width,height param.....
    public static void showImageWithWidthAndHeight(String imageUrl, Context context, final ImageView imageView, int width,
                                                   int height, boolean byPassImagePreference) {
        // With images turned off and no bypass, neither the drawable nor the visibility changes,
        // so a recycled view can keep its previous image.
        if (!PreferenceHelper.showImagesInArticles() && !byPassImagePreference)
            return;

        if (StringUtils.isValidString(imageUrl)) {
            // In Picasso, centerCrop needs a positive resize first: the image is scaled to cover
            // width by height, then its overflow is cropped evenly from both sides.
            Picasso.with(context).load(imageUrl).resize(width, height)
                    .centerCrop().error(R.drawable.black_gradient_top_to_bottom)
                    .placeholder(R.drawable.black_gradient_top_to_bottom).into(imageView, new Callback() {
                @Override
                public void onSuccess() {
                    // Visibility is changed only on success, so callers may hide the view
                    // beforehand and have it appear once the image arrives; an error leaves it as
                    // it was.
                    imageView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onError() {
                    imageView.setImageResource(R.drawable.black_gradient_top_to_bottom);
                }
            });
        } else {
            imageView.setImageResource(R.drawable.black_gradient_top_to_bottom);
        }
    }


    //show image......
    public static void showImage(String imageUrl, Context context, final ImageView imageView, boolean byPassImagePreference) {
        if (!PreferenceHelper.showImagesInArticles() && !byPassImagePreference)
            return;

        if (StringUtils.isValidString(imageUrl)) {
            // With no resize, the image is decoded at its own size and scaled by the ImageView's
            // own scale type.
            Picasso.with(context).load(imageUrl)
                    .error(R.drawable.black_gradient_top_to_bottom)
                    .placeholder(R.drawable.black_gradient_top_to_bottom).into(imageView, new Callback() {
                @Override
                public void onSuccess() {
                    imageView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onError() {
                    imageView.setImageResource(R.drawable.black_gradient_top_to_bottom);
                }
            });
        } else {
            imageView.setImageResource(R.drawable.black_gradient_top_to_bottom);
        }
    }
}
