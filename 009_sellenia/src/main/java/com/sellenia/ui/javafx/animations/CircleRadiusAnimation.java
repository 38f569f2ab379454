/*
 * Animates a circle's radius from a start value to an end value with ease-out easing over one play
 * lasting one and a half times the shared default animation duration, then runs a callback.
 */
package com.sellenia.ui.javafx.animations;

import com.sellenia.ui.javafx.AnimationUtil;

import javafx.animation.Interpolator;
import javafx.animation.Transition;
import javafx.scene.shape.Circle;

public class CircleRadiusAnimation extends Transition {

    private final Interpolator interpolator = Interpolator.EASE_OUT;
    private final Circle circle;
    private final double startRadius;
    private final double endRadius;

    public CircleRadiusAnimation(Circle circle, double startRadius, double endRadius, Runnable runWhenDone) {
        this.circle = circle;
        this.startRadius = startRadius;
        this.endRadius = endRadius;

        setCycleCount(1);
        setCycleDuration(AnimationUtil.ANIMATION_DEFAULT_DURATION.multiply(1.5));
        // The callback is called without a null check, so runWhenDone must not be null; it runs
        // only when the play completes rather than being stopped.
        setOnFinished(onFinished -> runWhenDone.run());
    }

    @Override
    protected void interpolate(double frac) {
        circle.setRadius(interpolator.interpolate(startRadius, endRadius, frac));
    }
}
