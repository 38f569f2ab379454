/*
 * Turns mouse events on the map into calls on an AreaToolBehavior that draws one area point by
 * point. A left press with no area in progress starts one, and later single-click presses add
 * points. Mouse moves and left drags move the trailing point. A right press, a right click or a
 * double click ends the area and counts usage. Activation passes the visualization control to the
 * behavior. Deactivation reports the gathered counts, ends any unfinished area and clears the snap
 * indicator.
 */
package com.sellenia.sitesurvey.ui.area;

import com.sellenia.accesspoint.AnalyticsHandler;
import com.sellenia.commons.geometry.Point;
import com.sellenia.sitesurvey.brand.IconManager;
import com.sellenia.sitesurvey.ui.attenuationarea.AttenuationAreaPlugin;
import com.sellenia.ui.event.MouseEvent;
import com.sellenia.ui.graphics.layers.LayerController;
import com.sellenia.ui.tool.BaseTool;
import com.sellenia.ui.tool.VisualizationControl;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.image.ImageView;

public class AreaTool<A> extends BaseTool {

    private final AreaToolBehavior<A> behavior;
    private final String name;
    private final String htmlDescription;
    private final String iconFileName;
    private final List<Button> sideButtons = new ArrayList<>();
    private final Optional<Node> optionsNode;
    private final String cursorIconName;

    public AreaTool( AreaToolBehavior<A> behavior,
                     LayerController layerController,
                     String name,
                     String htmlDescription,
                     String iconFileName,
                     AnalyticsHandler analyticsHandler ) {
        // A null cursor name leaves the default cursor in place.
        this(behavior, layerController, name, htmlDescription, iconFileName, null, analyticsHandler);
    }

    public AreaTool( AreaToolBehavior<A> behavior,
                     LayerController layerController,
                     String name,
                     String htmlDescription,
                     String iconFileName,
                     String cursorIconName,
                     AnalyticsHandler analyticsHandler ) {
        // Passes no side buttons and an empty options node.
        this(behavior, layerController, name, htmlDescription, iconFileName, cursorIconName, null, Optional.empty(), analyticsHandler);
    }

    public AreaTool( AreaToolBehavior<A> behavior,
                     LayerController layerController,
                     String name,
                     String htmlDescription,
                     String iconFileName,
                     String cursorIconName,
                     List<Button> sideButtons,
                     Optional<Node> optionsNode,
                     AnalyticsHandler analyticsHandler) {
        super(layerController, analyticsHandler, name);
        this.behavior = behavior;
        this.name = name;
        this.htmlDescription = htmlDescription;
        this.iconFileName = iconFileName;
        this.optionsNode = optionsNode;

        // The given buttons are copied into this tool's own list, and a null list leaves it empty.
        if (sideButtons != null) {
            this.sideButtons.addAll( sideButtons );
        }
        this.cursorIconName = cursorIconName;
        // The custom cursor is set only when a name is given; refreshCursor follows the same rule.
        if (cursorIconName != null) {
            setCursor(IconManager.getIconAsJfxCursor( cursorIconName ));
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
    public void activate() {
        super.activate();
        // The behavior uses this control to block visualization updates while an area is being
        // drawn and to unblock them when it ends.
        behavior.setVisualizationControl(getVisualizationControl());
    }

    @Override
    public void deactivate() {
        // Reports only when the task is supported and at least one count was gathered, passing the
        // stopwatch time with the counts.
        if(analyticsService.isSupported(taskId) && (totalByType != null && !totalByType.isEmpty())) {
            analyticsService.onProjectSaved(getName(), null, null,
                    null, null ,
                    stopWatch.getTime(), totalByType);
        }
        super.deactivate();
        // An area still being drawn is ended, not dropped. endArea undoes an invalid area and
        // removes its steps from history, or completes a valid one.
        if (behavior.isAreaStarted()) {
            behavior.endArea();
        }
        // Clears the snap indicator even when no area was in progress.
        behavior.deactivate();
    }

    /**
     * Gives back the event point unchanged when snapping is off or no snap target is found.
     */
    protected Point<Double> findClosestPointTo(MouseEvent event) {
        Point<Double> position = event.getPoint();
        boolean isSnapEnabled = isSnapEnabled( event );
        return behavior.findClosestPointTo(position, isSnapEnabled);
    }

    @Override
    public void mousePressed( MouseEvent event ) {
        super.mousePressed(event);
        // The right button is checked first, so a right press never adds a point.
        if (event.isRightMouseButton() && behavior.isAreaStarted()) {
            behavior.endArea();
            trackUsage();
        }
        else if (event.isLeftMouseButton()) {
            Point<Double> currentPoint = event.getPoint();
            boolean isSnapEnabled = isSnapEnabled( event );
            // The first left press starts an area at the snapped point. Later presses add a point
            // only on a single click, so the second press of a double click adds nothing and
            // mouseClicked ends the area.
            if (!behavior.isAreaStarted()) {
                behavior.addNewPoint(currentPoint, isSnapEnabled);
            }
            else if (event.isSingleClick()) {
                behavior.continueArea(currentPoint, isSnapEnabled);
            }
        }
    }

    @Override
    public void mouseClicked( MouseEvent event ) {
        // Either a right click or a double click finishes an area in progress; with no area
        // started, this does nothing.
        if ((event.isRightMouseButton() || event.isDoubleClick()) && behavior.isAreaStarted()) {
            behavior.endArea();
            trackUsage();
        }
    }

    /**
     * The behavior's flag is true only after endArea completed a valid area. The freeform
     * attenuation tool counts under the support's selected type, and every other tool counts under
     * its own name.
     */
    private void trackUsage() {
        if (behavior.trackUsage()) {
            if(!AttenuationAreaPlugin.ATTENUATION_AREA_TOOL_NAME_FREEFORM.equalsIgnoreCase(getName())) {
                incrementComponentCount(getName());
            } else {
                incrementComponentCount(behavior.getAreaBehaviorSupport().getSelectedType());
            }
        }
    }

    @Override
    public void mouseDragged( MouseEvent event ) {
        if (event.isLeftMouseButton()) {
            Point<Double> currentPoint = event.getPoint();
            boolean isSnapEnabled = isSnapEnabled( event );
            // A left drag moves the trailing point in the same way as a plain move.
            behavior.updateLastPoint(currentPoint, isSnapEnabled);
        }
    }

    @Override
    public void mouseMoved( MouseEvent event ) {
        Point<Double> currentPoint = event.getPoint();
        boolean isSnapEnabled = isSnapEnabled( event );
        behavior.updateLastPoint(currentPoint, isSnapEnabled);
    }

    @Override
    public void mouseExited( MouseEvent event ) {
        // Only the snap indicator is cleared; an area in progress stays started.
        behavior.deactivate();
    }

    @Override
    public void setVisualizationControl( VisualizationControl visualizationControl ) {
        super.setVisualizationControl(visualizationControl);
        // Keeps the tool and its behavior on the same control.
        behavior.setVisualizationControl(visualizationControl);
    }

    @Override
    public List<Button> getSideButtons() {
        // Returns the internal list, so callers see and share its contents.
        return sideButtons;
    }

    @Override
    public Optional<Node> getOptionsNode() {
        return optionsNode;
    }

    @Override
    public void refreshCursor() {
        if (cursorIconName != null) {
            setCursor(IconManager.getIconAsJfxCursor( cursorIconName ));
        }
    }
}
