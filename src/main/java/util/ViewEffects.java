package util;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.View;
import android.widget.Toast;

/**
 * Animation and toast helpers of the screens: the equation button's change cue, the press
 * animation whose end runs the caller's action, and a short toast.
 */
public class ViewEffects {

    /** A short cue on the equation button after its formula changed; the view ends at rest. */
    public static void spin(View view, Animator.AnimatorListener listener) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, View.ROTATION, 0F, 360F);
        animator.setDuration(400);
        if (listener != null) animator.addListener(listener);
        animator.start();
    }

    /** A short press animation; the listener's onAnimationEnd runs the caller's action. */
    public static void press(View view, Animator.AnimatorListener listener) {
        AnimatorSet set = new AnimatorSet();
        set.playTogether(
                ObjectAnimator.ofFloat(view, View.SCALE_X, 1F, 0.9F, 1F),
                ObjectAnimator.ofFloat(view, View.SCALE_Y, 1F, 0.9F, 1F));
        set.setDuration(150);
        if (listener != null) set.addListener(listener);
        set.start();
    }

    public static void toast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
