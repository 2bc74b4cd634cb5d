package com.milero.sdk.view.loading;

import android.animation.ValueAnimator;

/**
 * Circle that flips around the X axis, then the Y axis
 *
 */
public class RotatingCircle extends CircleSprite {

    @Override
    public ValueAnimator onCreateAnimation() {
        // Keyframes at start, middle and end; the X flip finishes by the midpoint, then the Y flip
        // runs over the second half.
        float fractions[] = new float[]{0f, 0.5f, 1f};
        return new SpriteAnimatorBuilder(this).
                rotateX(fractions, 0, -180, -180).
                rotateY(fractions, 0, 0, -180).
                duration(1200).
                easeInOut(fractions).
                build();
    }
}
