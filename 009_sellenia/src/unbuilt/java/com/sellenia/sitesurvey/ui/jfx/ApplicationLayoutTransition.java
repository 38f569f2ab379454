/*
 * Animates the controller's map pane from the bounds it has when the transition is built to target
 * bounds, over one cycle of the controller's animation duration. Each frame, interpolate blends
 * every start value toward its target with the given interpolator and applies the result through
 * the controller's resizeRelocate. The controller's runningAnimationID counter links successive
 * transitions: building one claims the next ID, and any older transition still running stops
 * itself on its next frame. The constructor installs the controller's transitionFinished as the
 * finish handler.
 */
package com.sellenia.sitesurvey.ui.jfx;

import javafx.animation.Interpolator;
import javafx.animation.Transition;

class ApplicationLayoutTransition extends Transition {

    /**
     * Ticket claimed from controller.runningAnimationID at construction; a later mismatch means a
     * newer transition has been built.
     */
    private final int transitionID;
    private final Interpolator interpolator;

    /**
     * Targets are indexed x, y, width, height; bgPaneValues holds only width and height.
     */
    private final double[] sidePanelValues;
    private final double[] mapPaneValues;
    private final double[] bgPaneValues;

    /**
     * Start values are captured once, so a transition built while another is mid-way animates from
     * the interrupted position instead of jumping back.
     */
    private final double sidePanelPaneStartX;
    private final double sidePanelPaneStartY;
    private final double sidePanelPaneStartWidth;
    private final double sidePanelPaneStartHeight;

    private final double mapPaneStartX;
    private final double mapPaneStartY;
    private final double mapPaneStartWidth;
    private final double mapPaneStartHeight;

    private final double bgPaneStartWidth;
    private final double bgPaneStartHeight;

    final SiteSurveyLayoutController controller;

    ApplicationLayoutTransition(SiteSurveyLayoutController controller, Interpolator interpolator, double[] panelValues, double[] mapPaneValues, double[] bgPaneValues) {
        super();

        this.controller = controller;

        this.sidePanelPaneStartX = this.controller.sidePanelPane.getLayoutX();
        this.sidePanelPaneStartY = this.controller.sidePanelPane.getLayoutY();
        this.sidePanelPaneStartWidth = this.controller.sidePanelPane.getPrefWidth();
        this.sidePanelPaneStartHeight = this.controller.sidePanelPane.getPrefHeight();

        this.mapPaneStartX = this.controller.mapPane.getLayoutX();
        this.mapPaneStartY = this.controller.mapPane.getLayoutY();
        this.mapPaneStartWidth = this.controller.mapPane.getPrefWidth();
        this.mapPaneStartHeight = this.controller.mapPane.getPrefHeight();

        this.bgPaneStartWidth = this.controller.mapPane.getPrefWidth();
        this.bgPaneStartHeight = this.controller.mapPane.getPrefHeight();

        // Pre-increment writes the new ID back to the controller, e.g. 3 becomes 4 and this
        // transition keeps 4, so any transition holding 3 is now stale.
        this.transitionID = ++this.controller.runningAnimationID;
        this.interpolator = interpolator;
        // the side panel is not animated; the caller places it directly
        this.sidePanelValues = null;
        this.mapPaneValues = mapPaneValues;
        this.bgPaneValues = bgPaneValues;

        setCycleCount(1);
        setCycleDuration(SiteSurveyLayoutController.ANIMATION_DURATION);
        setOnFinished(e -> this.controller.transitionFinished());
    }

    @Override
    protected void interpolate(double frac) {
        // The stale check runs before any pane is touched, so a superseded transition never moves
        // the map pane again.
        if (this.transitionID != this.controller.runningAnimationID) {
            stop();
            return;
        }

        double newX;
        double newY;
        double newW;
        double newH;

        if (this.sidePanelValues != null) {
            newX = this.interpolator.interpolate(this.sidePanelPaneStartX, this.sidePanelValues[0], frac);
            newY = this.interpolator.interpolate(this.sidePanelPaneStartY, this.sidePanelValues[1], frac);
            newW = this.interpolator.interpolate(this.sidePanelPaneStartWidth, this.sidePanelValues[2], frac);
            newH = this.interpolator.interpolate(this.sidePanelPaneStartHeight, this.sidePanelValues[3], frac);
            this.controller.resizeRelocate(this.controller.sidePanelPane, newX, newY, newW, newH);
        }

        // With a linear interpolator, a start x of 0, a target of 200 and frac 0.5 give 100; frac
        // runs from 0 to 1 over the cycle.
        newX = this.interpolator.interpolate(this.mapPaneStartX, this.mapPaneValues[0], frac);
        newY = this.interpolator.interpolate(this.mapPaneStartY, this.mapPaneValues[1], frac);
        newW = this.interpolator.interpolate(this.mapPaneStartWidth, this.mapPaneValues[2], frac);
        newH = this.interpolator.interpolate(this.mapPaneStartHeight, this.mapPaneValues[3], frac);
        this.controller.resizeRelocate(this.controller.mapPane, newX, newY, newW, newH);

        this.interpolator.interpolate(this.bgPaneStartWidth, this.bgPaneValues[0], frac);
        this.interpolator.interpolate(this.bgPaneStartHeight, this.bgPaneValues[1], frac);
    }

}
