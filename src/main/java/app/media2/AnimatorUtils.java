/*
 * Builds an ObjectAnimator that moves a float property of a view from start to end at constant
 * speed after a delay; it is not started here, so the caller must start it.
 */
package app.media2;

import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.LinearInterpolator;

public class AnimatorUtils {

    public static ObjectAnimator createFloatAnimator(View target, String propertyName,
                                                     float start, float end, long duration, long delay) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(target, propertyName, start, end);
        animator.setInterpolator(new LinearInterpolator());
        animator.setStartDelay(delay);
        animator.setDuration(duration);

        return animator;
    }

}
