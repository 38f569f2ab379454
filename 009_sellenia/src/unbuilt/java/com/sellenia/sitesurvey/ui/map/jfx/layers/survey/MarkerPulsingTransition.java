/*
 * An endless, linear one-second animation of two circles expanding outward from the marker radius,
 * with the outer circle fading as it grows. The layer updates the radius when the marker resizes.
 */
package com.sellenia.sitesurvey.ui.map.jfx.layers.survey;

import javafx.animation.Interpolator;
import javafx.animation.Transition;
import javafx.scene.shape.Circle;
import javafx.util.Duration;

class MarkerPulsingTransition extends Transition {
    private final double pulsingDurationMs = 1000;
    private final double pulseStartOpacity = 0.7;

    private final Circle pulsingCircleOne;
    private final Circle pulsingCircleTwo;
    private double radius;

    public MarkerPulsingTransition(InspectorMarkerLayer layer,
                                   Circle pulsingOne, Circle pulsingTwo,
                                   double radius) {
        super();
        this.pulsingCircleOne = pulsingOne;
        this.pulsingCircleTwo = pulsingTwo;
        this.radius = radius;

        // Circle one keeps this fixed opacity; only circle two's opacity is animated.
        pulsingOne.setOpacity(pulseStartOpacity);
        setInterpolator(Interpolator.LINEAR);
        // repeat until stopped
        setCycleCount(-1);
        setCycleDuration(new Duration(pulsingDurationMs));
    }

    public void setPulseCircleRadius(double radius) {
        // Read on the next interpolate call, so a resize shows up on the next frame.
        this.radius = radius;
    }

    @Override
    protected void interpolate(final double frac) {
        // Each cycle moves circle one from r to 1.5r and circle two from 1.5r to 2r. Example r=16:
        // 16→24 and 24→32, while circle two's opacity falls from 0.7 to 0.2.
        pulsingCircleOne.setRadius(radius + (radius / 2) * frac);
        pulsingCircleTwo.setRadius(radius + (radius / 2) + (radius / 2) * frac);

        // only animate pulsingCircleTwo opacity, max opacity is pulseStartOpacity
        pulsingCircleTwo.setOpacity(0.2 + (pulseStartOpacity - 0.2) * (1 - frac));
    }
}
