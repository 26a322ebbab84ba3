package hindi.cricket.score.Helpers.Animations;

import android.support.v7.widget.DefaultItemAnimator;

/**
 * Item animator for the app's lists; the default add, remove, move and change animations.
 */
public class BaseItemAnimator extends DefaultItemAnimator {
}
