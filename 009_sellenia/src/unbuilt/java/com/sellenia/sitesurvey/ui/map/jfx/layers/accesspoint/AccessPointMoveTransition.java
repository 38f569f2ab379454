/*
 * Eases an AccessPointNode's position properties, in one cycle over the node's shared duration,
 * from where they stand when this transition is built to the position in the data. Each instance
 * carries an ID and checks it on every frame.
 */
package com.sellenia.sitesurvey.ui.map.jfx.layers.accesspoint;

import javafx.animation.Interpolator;
import javafx.animation.Transition;
import javafx.geometry.Point2D;

class AccessPointMoveTransition extends Transition {

    private final Interpolator interpolator = Interpolator.EASE_OUT;

    private final double startX, startY, endX, endY;
    final AccessPointNode accessPointNode;
    private final int transitionID;

    public AccessPointMoveTransition(AccessPointNode accessPointNode, int transitionID, AccessPointData data) {
        super();
        this.accessPointNode = accessPointNode;
        this.transitionID = transitionID;
        final Point2D position = data.getPosition();
        startX = accessPointNode.apPositionX.get();
        startY = accessPointNode.apPositionY.get();
        endX = position.getX();
        endY = position.getY();
        this.setCycleCount(1);
        this.setCycleDuration(AccessPointNode.TRANSITION_DURATION);
    }

    @Override
    protected void interpolate(double frac) {
        // A newer animated update has raised runningTransitionId, so this move stops and leaves
        // the properties to the newer transition.
        if(transitionID != accessPointNode.runningTransitionId) {
            this.stop();
            return;
        }
        this.accessPointNode.apPositionX.set(interpolator.interpolate(startX, endX, frac));
        this.accessPointNode.apPositionY.set(interpolator.interpolate(startY, endY, frac));
    }
}
