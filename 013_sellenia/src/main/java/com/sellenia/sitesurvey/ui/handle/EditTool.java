/*
 * Turns mouse and key events on the map into handle selection, rectangle selection, handle
 * dragging, a popup menu and deletion. A left press stores the model position, updates the handle
 * selection and the position selection, then either anchors a selection rectangle or creates a
 * HandleDragging over the selected handles. Drags move that HandleDragging or stretch the
 * rectangle, and the release either finishes the drag or applies the rectangle selection. The
 * press, drag and release calls share mousePressedPosition, handleDragging,
 * selectionRectangleStart and the popup flag, so they must arrive in that order. The options model
 * and its view are built once in the constructor.
 */
package com.sellenia.sitesurvey.ui.handle;

import com.sellenia.commons.geometry.Point;
import com.sellenia.commons.geometry.transform.ScaleTransform;
import com.sellenia.commons.os.OS;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.brand.IconManager;
import com.sellenia.sitesurvey.cloud.event.AnalyticsToolUsage;
import com.sellenia.sitesurvey.ui.accesspoint.AccessPointHandle;
import com.sellenia.sitesurvey.ui.accesspoint.AntennaHandle;
import com.sellenia.sitesurvey.ui.capacityrelatedarea.SnapperController;
import com.sellenia.sitesurvey.ui.map.presentationmodel.MapPresentationModel;
import com.sellenia.sitesurvey.ui.selection.PositionSelector;
import com.sellenia.sitesurvey.ui.shortcutKeys.ShortcutKeyUtility;
import com.sellenia.survey.model.map.Position;
import com.sellenia.ui.event.MouseEvent;
import com.sellenia.ui.graphics.layers.NullLayerController;
import com.sellenia.ui.menu.PopupMenu;
import com.sellenia.ui.swing.SwingUtilitiesSellenia;
import com.sellenia.ui.tool.BaseTool;
import com.sellenia.accesspoint.AnalyticsHandler;
import com.sellenia.accesspoint.CommandHistory;
import com.sellenia.accesspoint.JavaFXExecutor;
import com.sellenia.accesspoint.BackgroundExecutor;
import com.sellenia.accesspoint.AccessPointService;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javafx.beans.property.ObjectProperty;
import javafx.geometry.Point2D;
import javafx.geometry.Rectangle2D;
import javafx.scene.Node;
import javafx.scene.image.ImageView;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;

public class EditTool extends BaseTool {

    public static final String TOOL_NAME = Messages.getString("EditTool.ToolName");
    /**
     * Shared with the caller; holds the visible selection rectangle in model coordinates and is
     * set back to empty whenever no rectangle should be drawn.
     */
    private final ObjectProperty<Optional<Rectangle2D>> selectionRectangle;
    private final MapPresentationModel mapPresentationModel;
    private final EditToolServices services;
    private final HandleSystem handleSystem;
    private final CommandHistory commandExecutor;
    private final PositionSelector positionSelector;
    private final AccessPointService accessPointService;
    /**
     * Anchor corner of the rectangle in model coordinates, set on a press that starts rectangle
     * selection; updateSelectionRectangle draws nothing while it is empty.
     */
    private Optional<javafx.geometry.Point2D> selectionRectangleStart = Optional.empty();
    private final PopupMenu popupMenu;
    private Position mousePressedPosition;
    /**
     * Non-null from a press that starts moving handles until the next release that gets past the
     * early returns; a non-null value also stops a second press from starting another drag.
     */
    private HandleDragging handleDragging;
    /**
     * Records that the press was a popup trigger, so the release still opens the menu even when
     * the release event itself is not flagged as one.
     */
    private boolean shouldShowPopUp;
    private final SnapperController snapperController;
    private final EditToolOptions options;
    private final EditToolOptionsView view;

    public EditTool(ObjectProperty<Optional<Rectangle2D>> selectionRectangle, PopupMenu popupMenu,
            EditToolServices services, AnalyticsHandler analyticsService) {
        super(NullLayerController.INSTANCE, analyticsService);
        this.selectionRectangle = selectionRectangle;
        this.popupMenu = popupMenu;
        this.services = services;
        mapPresentationModel = services.getMapCoordinateModel().getMapPresentationModel();
        handleSystem = services.getHandleSystem();
        commandExecutor = services.getCommandExecutor();
        positionSelector = services.getPositionSelector();
        accessPointService = services.getAccessPointService();
        snapperController = services.getSnapperController();
        shouldShowPopUp = false;
        // The options get a background executor and a JavaFX executor; the view wraps these same
        // options, together with the radio configuration controller and the capacity area plugin.
        options = new EditToolOptions(services, new BackgroundExecutor(), new JavaFXExecutor(), true);
        view = new EditToolOptionsView(options,
                services.getAccessPointRadioConfigurationController(), 
                services.getCapacityRelatedAreaPlugin());
    }

    @Override
    public String getName() {
        return TOOL_NAME;
    }

    @Override
    public String getHTMLDescription() {
        return Messages.getString("EditTool.Description");
    }

    @Override
    public ImageView getJavaFXIcon() {
        return IconManager.getIconImageViewForToolBar("icon-pointer.png");
    }

    public EditToolOptions getEditToolOptions() {
        return options;
    }

    public EditToolServices getEditToolServices() {
        return services;
    }

    @Override
    public void activate() {
        super.activate();
        // Refreshes the options from the current selection on the AWT thread once the tool is
        // active.
        SwingUtilitiesSellenia.runInAwtThread(() -> {
            options.selectionUpdated();
        });
    }

    @Override
    public void mousePressed(MouseEvent event) {
        super.mousePressed(event);
        if (isPopupTrigger(event)) {
            setShouldShowPopUpOnMouseReleased(true);
        }
        if (event.isLeftMouseButton()) {

            // Visualization updates stay blocked while the selection changes; the finally block
            // lifts the block even if selecting or building the drag throws.
            setShouldBlockVisualizationUpdates(true);

            try {
                mousePressedPosition = positionFrom(event);

                // With the toggle key down, the handle and position under the cursor are toggled
                // and nothing is cleared; otherwise the selection is replaced.
                if (ShortcutKeyUtility.isToggleSelectionKeyDown(event)) {
                    handleSystem.toggleSelectionByPosition(mousePressedPosition);
                    positionSelector.toggleSelectionAt(mousePressedPosition);
                } else {
                    handleSystem.selectByPosition(mousePressedPosition);
                    // if there is no antenna handle in selection, Ap handle should clear position selection and replace with AP handle position
                    if(handleSystem.getHandleSelection()
                            .handles().noneMatch(AntennaHandle.class::isInstance)) {
                        positionSelector.clearSelection();
                        handleSystem.selectedHandles()
                        .filter(AccessPointHandle.class::isInstance)
                        .forEach(handle -> positionSelector.selectAt(handle.getPosition()));
                    }
                    // Whatever the branch above did, the pressed position itself is always added
                    // to the position selection.
                    positionSelector.selectAt(mousePressedPosition);
                    
                    if (event.isDoubleClick() && event.isLeftMouseButton()) {
                        doItemClickActions();
                    }
                }

                // Rectangle selection takes precedence over dragging, so a Shift press on a
                // selected handle starts a rectangle rather than moving the handle.
                if (isSelecting(event)) {
                    startSelectionRectangle(event.getPoint());
                }

                else if (!isPopupTrigger(event) && handleSystem.canMoveCurrentSelection() && handleDragging == null) {
                    // Dragging starts only when the press is not a popup trigger, the selection
                    // can move and no drag is already running.
                    setShouldBlockVisualizationUpdates(true);
                    ScaleTransform transform = mapPresentationModel.getTransform();
                    double snapThresholdInModelCoordinates = snapperController.getSnapThresholdInModelCoordinates();
                    // Snaps the drag anchor to the nearest draggable handle when it is close
                    // enough. With a threshold of 0.5 and a handle at (10,10), a press at
                    // (10.3,10) is 0.3 away, so the drag starts from (10,10); a press at (11,10)
                    // is 1.0 away and keeps the press position.
                    Position eventDownPosition = getClosestSelectedHandlePositionWithinRadius(mousePressedPosition, snapThresholdInModelCoordinates);
                    Stream<Handle> selectedHandles = handlesToDrag();
                    handleDragging = new HandleDragging(eventDownPosition, selectedHandles, commandExecutor, transform, snapperController);
                }
            } finally {
                setShouldBlockVisualizationUpdates(false);
            }
        }
    }

    private boolean shouldShowPopUpOnMouseReleased() {
        return shouldShowPopUp;
    }

    private void setShouldShowPopUpOnMouseReleased(boolean shouldShowPopUp) {
        this.shouldShowPopUp = shouldShowPopUp;
    }

    /**
     * Only a left press counts, and a Control-left press on macOS is excluded.
     */
    private boolean selectionTrigger(MouseEvent event) {
        return event.isLeftMouseButton() && (!OS.isMacOS() || !event.isControlDown());
    }

    /**
     * When any antenna handle is selected, only antenna handles are moved. The selection stream is
     * requested twice because a stream can be used only once.
     */
    private Stream<Handle> handlesToDrag() {
        if (handleSystem.selectedHandles().anyMatch(handle -> handle instanceof AntennaHandle)) {
            return handleSystem.selectedHandles().filter(handle -> handle instanceof AntennaHandle);
        }
        return handleSystem.selectedHandles();
    }

    private Position getClosestSelectedHandlePositionWithinRadius(Position eventDownPosition,
            double threshold) {
        // If no handle is draggable, the event position comes back, its distance is 0 and the
        // event position is returned.
        Position selectedHandlePosition = getClosestSelectedHandlePosition(eventDownPosition);
        Point<Double> handlePoint = selectedHandlePosition.getPoint();
        Point<Double> eventPoint = eventDownPosition.getPoint();
        double distance = handlePoint.distance(eventPoint);
        if (distance < threshold) {
            return selectedHandlePosition;
        }
        return eventDownPosition;
    }

    private Position getClosestSelectedHandlePosition(Position eventDownPosition) {
        // Picks the draggable handle with the smallest pointDistance to the press; when two are
        // equally close, either may be returned.
        Optional<Handle> closestHandle = handlesToDrag()
                .collect(
                        Collectors.minBy(
                                (handle1, handle2) -> Double.compare(
                                        handle1.getPosition().pointDistance(eventDownPosition),
                                        handle2.getPosition().pointDistance(eventDownPosition)
                                )));
        return closestHandle.isPresent()
                ? closestHandle.get().getPosition()
                : eventDownPosition;
    }

    /**
     * Forwards a double click to every selected handle.
     */
    private void doItemClickActions() {
        handleSystem
                .selectedHandles()
                .forEach(Handle::itemClicked);
    }

    /**
     * True for a selection-trigger press when nothing is selected, or when Command (macOS),
     * Control (other systems) or Shift is held. It is checked again on press, drag and release, so
     * a modifier change during a gesture changes the result.
     */
    private boolean isSelecting(MouseEvent event) {
        return selectionTrigger(event)
        && (
                handleSystem.isSelectionEmpty()
                || 
                (
                        (OS.isMacOS() && event.isCommandDown()) 
                        ||
                        (!OS.isMacOS() && event.isControlDown())
                        || 
                        event.isShiftDown()
                )
            );
    }

    @Override
    public void mouseDragged(MouseEvent event) {
        if (shouldNotDrag(event)) {
            return;
        }
        if (handleDragging != null) {
            // Snapping needs both the event's snap setting and a selection that allows snapping.
            boolean shouldSnap = isSnapEnabled(event) && handleSystem.canSnapCurrentSelection();
            Position newPosition = positionFrom(event);
            handleDragging.dragTo(newPosition, shouldSnap);
        } else if (isSelecting(event)) {
            updateSelectionRectangle(event.getPoint());
        }
    }

    /**
     * Blocks non-left drags and Control-left drags on macOS, the same case selectionTrigger
     * excludes.
     */
    private boolean shouldNotDrag(MouseEvent event) {
        return !event.isLeftMouseButton()
                || (event.isLeftMouseButton() && OS.isMacOS() && event.isControlDown());
    }

    @Override
    public void mouseReleased(MouseEvent event) {
        try {
            // A release with no earlier press is ignored, but the finally block still clears any
            // rectangle.
            if (mousePressedPosition == null) {
                return;
            }
            if (event.isMiddleMouseButton()) {
                return;
            }

            if (handleDragging != null) {
                // An invalid drag is reset rather than completed, and the drag is dropped either
                // way.
                if (!handleDragging.isValid()) {
                    handleDragging.reset();
                } else {
                    handleDragging.complete();
                }
                handleDragging = null;
                // After a drag, antenna handles leave the selection by being toggled off; other
                // selected handles stay selected.
                removeAntennaHandleOnMouseReleased();

                setShouldBlockVisualizationUpdates(false);

            } else if (isSelecting(event)) {
                Position position = positionFrom(event);
                // The rectangle runs from the press point to the release point, both in model
                // coordinates.
                handleSystem.selectByRectangle(mousePressedPosition.getPoint(), position.getPoint());

                List<AccessPointHandle> selectedAps = handleSystem.selectedHandles()
                        .filter(AccessPointHandle.class::isInstance)
                        .map(handle -> (AccessPointHandle) handle)
                        .collect(Collectors.toList());
                // Gathers the radios of every selected access point.
                List wifiRadios = new ArrayList<>();
                for (AccessPointHandle accessPointHandle : selectedAps) {
                    wifiRadios.addAll(accessPointHandle.getAccessPoint().getRadios());
                }
                // Radios are selected only when the rectangle has size, so a press and release at
                // the same point never changes the radio selection.
                if (!wifiRadios.isEmpty() && !mousePressedPosition.getPoint().equals(position.getPoint())) {
                    accessPointService.selectRadios(wifiRadios);
                }
            }

            // The popup opens when either the press or the release was a trigger; the flag is
            // cleared first so it does not carry over to the next release.
            if (isPopupTrigger(event)) {
                startToolUsage();
                setShouldShowPopUpOnMouseReleased(false);
                showPopupMenu(event);
            }
        } finally {
            // Runs after every release, including the early returns, and clears the drawn
            // rectangle and its anchor when a rectangle was shown.
            if (!selectionRectangle.get().equals(Optional.empty())) {
                selectionRectangleStart = Optional.empty();
                selectionRectangle.set(Optional.empty());
            }
        }
    }

    private boolean isPopupTrigger(MouseEvent event) {
        return shouldShowPopUpOnMouseReleased() || event.isPopupTrigger();
    }

    /**
     * Collects into a set before toggling, so the selection is not changed while its own stream is
     * still being read.
     */
    private void removeAntennaHandleOnMouseReleased() {
        Set<Handle> antennaHandles = handleSystem.selectedHandles()
                .filter(handle -> handle instanceof AntennaHandle)
                .collect(Collectors.toSet());
        if (!antennaHandles.isEmpty()) {
            handleSystem.getHandleSelection().toggleHandles(antennaHandles.iterator());
        }
    }

    @Override
    public void mouseClicked(MouseEvent event) {
        if (event.isMiddleMouseButton()) {
            return;
        }
    }

    @Override
    public void keyReleased(KeyEvent event) {
        super.keyReleased(event);
        // Delete removes the selected handles on every system, and Backspace does the same on
        // macOS.
        if (event.getCode() == KeyCode.DELETE || (OS.isMacOS() && event.getCode() == KeyCode.BACK_SPACE)) {
            handleSystem.delete();
        }
    }

    private Position positionFrom(MouseEvent event) {
        return mapPresentationModel.createPosition(event.getPoint());
    }

    private void startSelectionRectangle(com.sellenia.commons.geometry.Point<Double> point) {
        // Converts the screen point to model coordinates; the rectangle stays empty until the
        // first drag event updates it.
        com.sellenia.commons.geometry.Point<Double> modelCoordinates = mapPresentationModel.convertToModel(point);
        selectionRectangleStart =
                Optional.of(new javafx.geometry.Point2D(modelCoordinates.getX(), modelCoordinates.getY()));
        selectionRectangle.set(Optional.empty());
    }

    private void updateSelectionRectangle(com.sellenia.commons.geometry.Point<Double> point) {
        if (selectionRectangleStart.isPresent()) {
            com.sellenia.commons.geometry.Point<Double> modelCoordinates = mapPresentationModel.convertToModel(point);

            // Normalizes the two corners into a top-left corner with a positive size. With an
            // anchor at (5,8) and the cursor at (2,10), the result is x=2, y=8, width=3, height=2.
            double x = Math.min(modelCoordinates.getX(), selectionRectangleStart.get().getX());
            double y = Math.min(modelCoordinates.getY(), selectionRectangleStart.get().getY());
            double width = Math.abs(modelCoordinates.getX() - selectionRectangleStart.get().getX());
            double height = Math.abs(modelCoordinates.getY() - selectionRectangleStart.get().getY());

            selectionRectangle.set(Optional.of(new Rectangle2D(x, y, width, height)));
        }
    }

    @Override
    public void deactivate() {
        // When supported for this task, reports edit tool usage with the stopwatch time in the
        // duration slot and nulls everywhere else, before the base class deactivates.
        if (analyticsService.isSupported(taskId)) {
            analyticsService.onProjectSaved(
                    AnalyticsToolUsage.EDIT.getTypeAsString(),
                    null,
                    null,
                    null,
                    null,
                    Long.valueOf(stopWatch.getTime()),
                    null
            );
        }
        super.deactivate();
        // Clears the handle selection so that no handles stay selected after the tool is switched
        // off.
        handleSystem.getHandleSelection().clear();
    }

    @Override
    public void refreshCursor() {}

    private void showPopupMenu(MouseEvent event) {
        Position position = mapPresentationModel.createPosition(event.getPoint());
        // The menu is placed using the model point of the click, not its screen point.
        event.showPopupMenu(popupMenu, position.getPoint());
    }

    @Override
    public Optional<Node> getOptionsNode() {
        // The options panel comes from the view built in the constructor.
        return view.getOptionsNode();
    }
}
