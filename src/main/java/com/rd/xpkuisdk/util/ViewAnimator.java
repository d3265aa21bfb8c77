/*
 * Fades a view out with the platform's fade_out animation and then hides it.
 */
package com.rd.xpkuisdk.util;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

/** Small view animations of the editor. */
public final class ViewAnimator {

    private ViewAnimator() {
    }

    /** Fades the view out and leaves it invisible. */
    public static void fadeOut(Context context, final View view) {
        Animation animation = AnimationUtils.loadAnimation(context, android.R.anim.fade_out);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation anim) {}

            @Override
            public void onAnimationRepeat(Animation anim) {}

            @Override
            public void onAnimationEnd(Animation anim) {
                // A view animation does not change visibility, so without this the view would show
                // again after fading; INVISIBLE keeps its place in the layout.
                view.setVisibility(View.INVISIBLE);
            }
        });
        view.startAnimation(animation);
    }
}
