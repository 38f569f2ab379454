/*
 * Turns mouse and keyboard input into rail-drawing steps on a RailBehavior. A left single click
 * starts a rail or extends it to the clicked point. A right single click, a left double click,
 * Enter or tool deactivation ends it, and mouse movement updates the candidate point.
 * Visualization updates are blocked from the first click until the rail ends. Holding Control
 * turns off both point and rail snapping until the key is released.
 */
package com.sellenia.sitesurvey.ui.rails;

import com.sellenia.accesspoint.AnalyticsHandler;
import com.sellenia.locale.Messages;
import com.sellenia.ui.event.MouseEvent;
import com.sellenia.ui.graphics.layers.LayerController;
import com.sellenia.ui.tool.BaseTool;

import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;

public class RailTool extends BaseTool {

    public static final String NAME = Messages.getString("RailTool.name");

    private RailBehavior behavior;

    public RailTool(
            RailBehavior behavior,
            LayerController layerVisibilityController,
            AnalyticsHandler analyticsHandler) {
        super(layerVisibilityController, analyticsHandler);
        this.behavior = behavior;
    }

    @Override
    public void deactivate() {
        // Ends a rail still in progress, so the visualization block is lifted before the tool
        // becomes inactive.
        if (behavior.isRailStarted()) {
            endRail();
        }
        super.deactivate();
    }

    @Override
    public void mousePressed(MouseEvent e) {
        // Base handling runs first; a right click with no rail started falls through both checks
        // and does nothing more.
        super.mousePressed(e);

        if (e.isSingleClick() && e.isRightMouseButton()
                && behavior.isRailStarted()) {
            endRail();
            return;
        }

        if (e.isSingleClick() && e.isLeftMouseButton()) {
            if (!behavior.isRailStarted()) {
                // First click
                setShouldBlockVisualizationUpdates(true);
                behavior.startRail(e.getPoint());
            } else {
                // Second click and onwards
                behavior.continueRailTo(e.getPoint());
            }
            return;
        }

    }

    @Override
    public void mouseClicked(MouseEvent e) {
        if (e.isLeftMouseButton() && e.isDoubleClick()) {
            endRail();
        }
    }

    /**
     * Every way of ending a rail goes through this method, so the block set on the first click is
     * lifted each time a rail ends.
     */
    private void endRail() {
        setShouldBlockVisualizationUpdates(false);
        behavior.endRail();
    }

    @Override
    public void mouseMoved(MouseEvent e) {
        behavior.updateRailPointCandidate(e.getPoint());
    }

    @Override
    public void refreshCursor() {
        // do nothing
    }

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public String getHTMLDescription() {
        return Messages.getString("RailTool.Description");
    }

    /*
     * (non-Javadoc)
     * @see
     * com.sellenia.ui.tool.BaseTool#keyPressed(javafx.scene.input.KeyEvent)
     */
    @Override
    public void keyPressed(KeyEvent e) {
        super.keyPressed(e);
        // Control disables both kinds of snapping while held; keyReleased sets both back to
        // enabled, whatever they were before the press.
        if (e.getCode() == KeyCode.CONTROL) {
            behavior.setSnapToPointEnabled(false);
            behavior.setSnapToRailEnabled(false);
        }

        // Enter ends only a rail that has been started.
        if (e.getCode() == KeyCode.ENTER && behavior.isRailStarted()) {
            endRail();
        }
    }

    /*
     * (non-Javadoc)
     * @see
     * com.sellenia.ui.tool.BaseTool#keyReleased(javafx.scene.input.KeyEvent)
     */
    @Override
    public void keyReleased(KeyEvent e) {
        super.keyReleased(e);
        if (e.getCode() == KeyCode.CONTROL) {
            behavior.setSnapToPointEnabled(true);
            behavior.setSnapToRailEnabled(true);
        }
    }

}
