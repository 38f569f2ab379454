/*
 * Map drawing tool for one kind of capacity-related area that extends the generic AreaTool with
 * handle-aware input. A right-button press selects whatever handle lies at the clicked model
 * position and then lets the base tool process the press. Any other press is first checked by the
 * map position filter against the closest point. If the filter rejects it, the press is dropped;
 * if it accepts it, the handle selection and the completed area are cleared before the base tool
 * starts drawing. Releasing Delete or Backspace deletes the selected handles when every one of
 * them is an area point handle.
 */
package com.sellenia.sitesurvey.ui.capacityrelatedarea;

import com.sellenia.accesspoint.AnalyticsHandler;
import com.sellenia.commons.geometry.Point;
import com.sellenia.sitesurvey.model.capacityrelatedareas.CapacityRelatedArea;
import com.sellenia.sitesurvey.ui.area.AreaTool;
import com.sellenia.sitesurvey.ui.area.AreaToolBehavior;
import com.sellenia.sitesurvey.ui.capacityrelatedarea.handles.CapacityRelatedAreaPointHandle;
import com.sellenia.sitesurvey.ui.handle.HandleSystem;
import com.sellenia.sitesurvey.ui.map.presentationmodel.MapPresentationModel;
import com.sellenia.survey.model.map.Position;
import com.sellenia.ui.event.MouseEvent;
import com.sellenia.ui.graphics.layers.LayerController;

import java.util.List;
import java.util.Optional;

import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;

public class CapacityRelatedAreaTool<A extends CapacityRelatedArea> extends AreaTool<A> {

    private final MapPresentationModel presentationModel;
    private final HandleSystem handleSystem;
    private final CapacityRelatedAreaMapPositionEventFilter mouseEventFilter;
    private final AreaSelection areaSelection;

    public CapacityRelatedAreaTool(AreaToolBehavior<A> areaToolBehavior,
                                   LayerController layerController,
                                   String name,
                                   String tooltip,
                                   String selectedIconName,
                                   String cursorName,
                                   List<Button> optional,
                                   Optional<Node> optionsToolBar,
                                   HandleSystem handleSystem,
                                   MapPresentationModel presentationModel,
                                   CapacityRelatedAreaMapPositionEventFilter mouseEventFilter,
                                   AreaSelection areaSelection,
                                   AnalyticsHandler analyticsHandler) {


        super(areaToolBehavior,
                layerController,
                name,
                tooltip,
                selectedIconName,
                cursorName,
                optional,
                optionsToolBar,
                analyticsHandler);

        this.handleSystem = handleSystem;
        this.presentationModel = presentationModel;
        this.mouseEventFilter = mouseEventFilter;
        this.areaSelection = areaSelection;
    }

    @Override
    public void mousePressed(MouseEvent mouseEvent) {
        // Right presses skip the position filter entirely and always reach the base tool after
        // selecting.
        if (mouseEvent.isRightMouseButton()){
            Position position = positionFromEvent(mouseEvent);
            handleSystem.selectByPosition(position);
        }
        else{
            Point point = findClosestPointTo(mouseEvent);

            // A rejected press returns before super.mousePressed, so the base tool never sees it
            // and no drawing starts.
            if (!mouseEventFilter.accepts(mouseEvent, point)){
                return;
            }
            // Clearing both selections first means a new area starts with no handle or previously
            // completed area still selected.
            handleSystem.getHandleSelection().clear();
            areaSelection.setCompletedArea(null);
        }
        super.mousePressed(mouseEvent);
    }

    @Override
    public void mouseReleased(MouseEvent mouseEvent) {
        super.mouseReleased(mouseEvent);
    }

    @Override
    public void keyReleased(KeyEvent keyEvent) {
        // The base tool handles the key first; the deletion check runs afterwards on the selection
        // as it then stands.
        super.keyReleased(keyEvent);

        if (keyEvent.getCode() == KeyCode.DELETE || keyEvent.getCode() == KeyCode.BACK_SPACE){
            // Stream.allMatch is true for an empty stream, so handleSystem.delete is also called
            // when no handle is selected. A single selected handle of another type blocks the
            // whole deletion.
            if (handleSystem.selectedHandles().allMatch(handle -> handle instanceof CapacityRelatedAreaPointHandle)) {
                handleSystem.delete();
            }
        }
    }

    /**
     * Converts the event's screen point into a model Position through the presentation model,
     * which is what selectByPosition expects.
     */
    private Position positionFromEvent(MouseEvent mouseEvent) {
        Position position = createPosition(mouseEvent.getPoint());
        return position;
    }

    private Position createPosition(Point<Double> point) {
        return presentationModel.createPosition(point);
    }
}
