package cc.dornelia.cloudterrace.widget;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * The menu's animations, built in code: the panel fades in and out; a sub-menu slides in from the
 * right when pushed and out to the right when popped.
 */
public class AnimationFactory {
    private static final long DURATION = 250;

    public static Animation showAnimation() {
        return timed(new AlphaAnimation(0f, 1f));
    }

    public static Animation hideAnimation() {
        return timed(new AlphaAnimation(1f, 0f));
    }

    public static Animation createInAnimation() {
        return timed(new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f));
    }

    public static Animation createOutAnimation() {
        return timed(new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f,
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f));
    }

    private static Animation timed(Animation animation) {
        animation.setDuration(DURATION);
        return animation;
    }
}
