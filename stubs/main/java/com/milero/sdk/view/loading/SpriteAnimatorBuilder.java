// Stand-in for the Android-SpinKit SpriteAnimatorBuilder (not served by any registry here): a small
// working replacement, written from the project's callers. build() gives a real, endlessly
// repeating animator that moves the sprite's rotateX / rotateY through the given keyframes.
package com.milero.sdk.view.loading;

import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.util.Property;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

public class SpriteAnimatorBuilder {

    private static final Property<CircleSprite, Integer> ROTATE_X =
            new Property<CircleSprite, Integer>(Integer.class, "rotateX") {
                @Override
                public Integer get(CircleSprite sprite) {
                    return sprite.getRotateX();
                }

                @Override
                public void set(CircleSprite sprite, Integer value) {
                    sprite.setRotateX(value);
                }
            };

    private static final Property<CircleSprite, Integer> ROTATE_Y =
            new Property<CircleSprite, Integer>(Integer.class, "rotateY") {
                @Override
                public Integer get(CircleSprite sprite) {
                    return sprite.getRotateY();
                }

                @Override
                public void set(CircleSprite sprite, Integer value) {
                    sprite.setRotateY(value);
                }
            };

    private final CircleSprite sprite;
    private final List<Property<CircleSprite, Integer>> properties = new ArrayList<>();
    private final List<Keyframe[]> keyframes = new ArrayList<>();
    private long duration = 2000;
    private float[] easedFractions;

    public SpriteAnimatorBuilder(CircleSprite sprite) {
        this.sprite = sprite;
    }

    /**
     * Only rotateX and rotateY exist here; SpinKit's builder also animates scale, alpha, rotation
     * and translation.
     */
    public SpriteAnimatorBuilder rotateX(float[] fractions, Integer... values) {
        return add(ROTATE_X, fractions, values);
    }

    public SpriteAnimatorBuilder rotateY(float[] fractions, Integer... values) {
        return add(ROTATE_Y, fractions, values);
    }

    public SpriteAnimatorBuilder duration(long duration) {
        this.duration = duration;
        return this;
    }

    /** Each stretch that ends at one of these fractions speeds up, then slows down. */
    public SpriteAnimatorBuilder easeInOut(float... fractions) {
        this.easedFractions = fractions == null ? null : fractions.clone();
        return this;
    }

    public ValueAnimator build() {
        PropertyValuesHolder[] holders = new PropertyValuesHolder[properties.size()];
        for (int i = 0; i < holders.length; i++) {
            Keyframe[] frames = keyframes.get(i);
            if (easedFractions != null) {
                // A keyframe's interpolator shapes the stretch from the keyframe before it.
                for (int k = 1; k < frames.length; k++) {
                    if (isEased(frames[k].getFraction())) {
                        frames[k].setInterpolator(new AccelerateDecelerateInterpolator());
                    }
                }
            }
            holders[i] = PropertyValuesHolder.ofKeyframe(properties.get(i), frames);
        }
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(sprite, holders);
        animator.setDuration(duration);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        // Time runs evenly overall; only the keyframe stretches named by easeInOut are eased.
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(sprite);
        return animator;
    }

    private SpriteAnimatorBuilder add(Property<CircleSprite, Integer> property, float[] fractions,
                                      Integer[] values) {
        // SpinKit throws IllegalStateException on a length mismatch; this stub throws
        // IllegalArgumentException and also rejects null arrays.
        if (fractions == null || values == null || fractions.length != values.length) {
            throw new IllegalArgumentException("fractions and values must have the same length");
        }
        Keyframe[] frames = new Keyframe[fractions.length];
        for (int i = 0; i < fractions.length; i++) {
            frames[i] = Keyframe.ofInt(fractions[i], values[i]);
        }
        int existing = properties.indexOf(property);
        if (existing >= 0) {
            keyframes.set(existing, frames);
        } else {
            properties.add(property);
            keyframes.add(frames);
        }
        return this;
    }

    private boolean isEased(float fraction) {
        for (float f : easedFractions) {
            if (f == fraction) {
                return true;
            }
        }
        return false;
    }
}
