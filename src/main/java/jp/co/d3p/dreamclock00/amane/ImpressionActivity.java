/*
 * Animates a heart sized by the user's heart percentage, then shows the impression message with a
 * growing, fading afterimage. The activity listens to its own animations. onCreate starts the
 * heart scale animation. onAnimationEnd acts only while animationStep is 0: it hides the heart,
 * sets the text and starts the afterimage set. When the afterimage set ends, onAnimationEnd only
 * advances the step.
 */
package jp.co.d3p.dreamclock00.amane;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import jp.co.d3p.dreamclock00.amane.data.AppData;

public class ImpressionActivity extends Activity implements Animation.AnimationListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.impression);

        // These defaults stay in place if the heart view is missing and no animation runs.
        heartScale = 1.0f;
        animationStep = 0;
        ImageView heartView = (ImageView)findViewById(R.id.heart_100);

        if (heartView != null) {
            AppData appData = DreamClockApplication.getAppData();
            int heartPercentage = appData.getUserTypeResult().getHeartPercentage();
            // Values above 100 are capped, so 80 gives a scale of 0.8 and 150 gives 1.0.
            if (heartPercentage > 100) {
                heartPercentage = 100;
            }

            heartScale = heartPercentage / 100.0f;
            // The heart grows from nothing to heartScale around its own center.
            ScaleAnimation heartAnimation = new ScaleAnimation(
                    0.0f, heartScale,
                    0.0f, heartScale,
                    Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
            heartAnimation.setAnimationListener(this);
            heartAnimation.setInterpolator(new OvershootInterpolator());
            // The animation starts after 1000 ms and runs for 1300 ms, so the heart settles about
            // 2.3 s after launch; fill-after keeps its final size.
            heartAnimation.setStartOffset(1000);
            heartAnimation.setDuration(1300);
            heartAnimation.setFillAfter(true);
            heartAnimation.setFillEnabled(true);

            heartView.startAnimation(heartAnimation);
        }
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Step 0 is the end of the heart animation; the afterimage set's end arrives with step 1
        // and only increments the counter.
        if (animationStep == 0) {
            ImageView heartView = (ImageView)findViewById(R.id.heart_100);
            if (heartView != null) {
                heartView.setVisibility(View.INVISIBLE);
            }
            TextView textView = (TextView)findViewById(R.id.impression_message);
            if (textView != null) {
                AppData appData = DreamClockApplication.getAppData();
                String impression = appData.getImpressionMessage();
                textView.setText(impression);
            }
            ImageView afterimage = (ImageView)findViewById(R.id.heart_100_afterimage);
            if (afterimage != null) {
                // The afterimage grows from the heart's size to twice that size, e.g. 0.8 to 1.6,
                // while fading from opaque to clear over the same 400 ms.
                ScaleAnimation scaleAnimation = new ScaleAnimation(
                    heartScale, heartScale * 2.0f,
                    heartScale, heartScale * 2.0f,
                    Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
                scaleAnimation.setInterpolator(new LinearInterpolator());
                scaleAnimation.setFillAfter(true);
                scaleAnimation.setFillEnabled(true);
                scaleAnimation.setDuration(400);

                AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
                alphaAnimation.setInterpolator(new LinearInterpolator());
                alphaAnimation.setFillAfter(true);
                alphaAnimation.setFillEnabled(true);
                alphaAnimation.setDuration(400);

                // false lets each child keep its own interpolator instead of sharing the set's.
                AnimationSet animationSet = new AnimationSet(false);
                animationSet.addAnimation(scaleAnimation);
                animationSet.addAnimation(alphaAnimation);
                // This listener sends the set's end back into onAnimationEnd, where the step is
                // then 1.
                animationSet.setAnimationListener(this);
                animationSet.setFillAfter(true);
                animationSet.setFillEnabled(true);

                afterimage.setVisibility(View.VISIBLE);
                afterimage.startAnimation(animationSet);
            }
        }
        animationStep += 1;
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    public void onClickBackButton(View view) {
        finish();
    }

    private float heartScale;
    private int animationStep;
}
