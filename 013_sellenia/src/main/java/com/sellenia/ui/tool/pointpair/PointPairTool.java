/*
 * Turns mouse events on the canvas into points for a PointPairStateMachine built from the given
 * actions, and ties the actions to tool activation. Presses and clicks of the primary button
 * advance the state machine. A right click deactivates the actions and sends the machine back to
 * waiting for its first point. Each primary press also counts a component of the currently
 * selected attenuation-area type, and on deactivation those counts are reported to the analytics
 * service with the elapsed time.
 */
package com.sellenia.ui.tool.pointpair;

import com.sellenia.accesspoint.AnalyticsHandler;
import com.sellenia.sitesurvey.brand.IconManager;
import com.sellenia.sitesurvey.model.attenuationareas.AttenuationArea;
import com.sellenia.sitesurvey.ui.area.AreaBehaviorSupport;
import com.sellenia.ui.event.MouseEvent;
import com.sellenia.ui.graphics.layers.NullLayerController;
import com.sellenia.ui.tool.BaseTool;
import com.sellenia.ui.tool.GenericActions;

import java.util.Optional;

import javafx.scene.Node;
import javafx.scene.image.ImageView;

public class PointPairTool extends BaseTool {

    private final GenericActions actions;
    private final String name;
    private final String iconFileName;
    private final Optional<Node> optionsNode;
    private final String cursorIconName;
    private final AreaBehaviorSupport<AttenuationArea> areaBehaviorSupport;
    private final String htmlDescription;
    private PointPairStateMachine eventHandler;

    public PointPairTool(
            String name,
            PointPairActions actions,
            AnalyticsHandler analyticsService,
            AreaBehaviorSupport<AttenuationArea> areaBehaviorSupport) {
        // Uses a default icon file and, through the next constructor, no cursor icon, no options
        // node and the name as the HTML description.
        this(name, "no_device_cursor_24x24.png", actions, analyticsService, areaBehaviorSupport);
    }

    public PointPairTool(
            String name,
            String iconFileName,
            PointPairActions actions,
            AnalyticsHandler analyticsService,
            AreaBehaviorSupport<AttenuationArea> areaBehaviorSupport) {
        this(name, iconFileName, null, actions, name, Optional.empty(), analyticsService,
                areaBehaviorSupport);
    }

    public PointPairTool(
            String name,
            String iconFileName,
            String cursorIconFileName,
            PointPairActions actions,
            String htmlDescription,
            Optional<Node> optionsNode,
            AnalyticsHandler analyticsService,
            AreaBehaviorSupport<AttenuationArea> areaBehaviorSupport) {
        super(NullLayerController.INSTANCE, analyticsService, name);
        this.name = name;
        this.iconFileName = iconFileName;
        this.actions = actions;
        this.htmlDescription = htmlDescription;
        this.eventHandler = new PointPairStateMachine(actions);
        this.optionsNode = optionsNode;
        this.cursorIconName = cursorIconFileName;
        this.areaBehaviorSupport = areaBehaviorSupport;
        // Without a cursor icon setCursor is not called at all; refreshCursor applies the same
        // rule.
        if (cursorIconFileName != null) {
            setCursor(IconManager.getIconAsJfxCursor(cursorIconFileName));
        }
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getHTMLDescription() {
        return htmlDescription;
    }

    @Override
    public ImageView getJavaFXIcon() {
        return IconManager.getIconImageViewForToolBar(iconFileName);
    }

    @Override
    public void mousePressed(MouseEvent e) {
        super.mousePressed(e);
        // A press reporting both buttons is treated as a right click, so the state machine only
        // sees presses of the primary button alone.
        if (e.isLeftMouseButton() && !e.isRightMouseButton()) {
            // The button pressed was the primary button
            eventHandler.mousePressed(pointFromEvent(e));
            // The count is keyed by the type selected in the area behavior support at the moment
            // of the press.
            incrementComponentCount(areaBehaviorSupport.getSelectedType());
        } else if (e.isRightMouseButton()) {
            // A right click cancels: the actions are deactivated and the state machine returns to
            // waiting for a first point.
            actions.deactivate();
            eventHandler.enterWaitingFirstPointState();
        }

    }

    @Override
    public void mouseReleased(MouseEvent e) {
        // Release, move and drag events are forwarded whatever the button, unlike presses and
        // clicks.
        eventHandler.mouseReleased(pointFromEvent(e));
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        if (e.isLeftMouseButton() && !e.isRightMouseButton()) {
            // The button pressed was the primary button
            eventHandler.mouseClicked(pointFromEvent(e));
        } else if (e.isRightMouseButton()) {
            actions.deactivate();
            eventHandler.enterWaitingFirstPointState();
        }

    }

    @Override
    public void mouseMoved(MouseEvent e) {
        eventHandler.mouseMoved(pointFromEvent(e));
    }

    @Override
    public void mouseDragged(MouseEvent e) {
        eventHandler.mouseDragged(pointFromEvent(e));
    }

    /**
     * Copies the image-coordinate point of the event into this package's Point type used by the
     * states.
     */
    private Point pointFromEvent(MouseEvent e) {
        com.sellenia.commons.geometry.Point<Double> pointInImageCoordinates = e.getPoint();
        return new Point(pointInImageCoordinates.getX(), pointInImageCoordinates.getY());
    }

    @Override
    public void activate() {
        super.activate();
        actions.activate();
    }

    @Override
    public void deactivate() {
        // Usage is reported only when the service supports this task and at least one component
        // was counted; the stopwatch time is read before super.deactivate runs.
        if (analyticsService.isSupported(taskId)
                && totalByType != null
                && !totalByType.isEmpty()) {
            analyticsService.onProjectSaved(
                    getName(),
                    null,
                    null,
                    null,
                    null,
                    stopWatch.getTime(),
                    totalByType);
        }
        super.deactivate();
        actions.deactivate();
    }

    @Override
    public Optional<Node> getOptionsNode() {
        return this.optionsNode;
    }

    @Override
    public void refreshCursor() {
        if (cursorIconName != null) {
            setCursor(IconManager.getIconAsJfxCursor(cursorIconName));
        }
    }

}
