/*
 * Animation listener whose start and repeat do nothing; the end of the animation opens dialog 0 on
 * the shooting screen.
 */
package jp.co.d3p.dreamclock00.amane;

import android.view.animation.Animation;

/**
 * Asks whether to save once the taken picture has faded in.
 */
class PreviewFadeInListener implements Animation.AnimationListener {

    private final ShootingActivity activity;

    PreviewFadeInListener(ShootingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // The dialog opens at the end rather than the start, so it appears only once the picture
        // is fully shown.
        activity.showDialog(0);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
