/*
 * Base map tool for placing and moving access points. A left press blocks visualization updates
 * until the matching release and looks up the radios under the pointer. If there are any, it
 * selects them and starts dragging the access point handle that owns one of them; if there are
 * none, it records a command that adds a simulated access point there. Left drags move that
 * handle, and a left release completes or resets the drag and unblocks visualizations. The
 * handleDragging and visualizationsBlocked fields carry state from press to release, so these
 * callbacks must come in that order.
 */
package com.sellenia.sitesurvey.ui.accesspoint;

import com.sellenia.accesspoint.AccessPointService;
import com.sellenia.accesspoint.AnalyticsHandler;
import com.sellenia.accesspoint.CommandHistory;
import com.sellenia.commons.os.OS;
import com.sellenia.entity.commands.AtomicOperationCommand;
import com.sellenia.sitesurvey.brand.IconManager;
import com.sellenia.sitesurvey.model.accesspoint.Radio;
import com.sellenia.sitesurvey.ui.capacityrelatedarea.SnapperController;
import com.sellenia.sitesurvey.ui.handle.Handle;
import com.sellenia.sitesurvey.ui.handle.HandleDragging;
import com.sellenia.sitesurvey.ui.map.presentationmodel.MapPresentationModel;
import com.sellenia.sitesurvey.ui.shortcutKeys.ShortcutKeyUtility;
import com.sellenia.survey.command.CommandException;
import com.sellenia.survey.model.map.Position;
import com.sellenia.ui.event.MouseEvent;
import com.sellenia.ui.graphics.layers.DefaultLayerController;
import com.sellenia.ui.graphics.layers.LayerController;
import com.sellenia.ui.menu.PopupMenu;
import com.sellenia.ui.tool.BaseTool;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;

import javafx.scene.Node;

public abstract class BaseAccessPointTool extends BaseTool {
    private static final String ACCESS_POINT_TOOL_CURSOR = "cursor_ap";
    private final AccessPointService service;
    private final MapPresentationModel mapPresentationModel;
    private final CommandHistory executor;
    private final PopupMenu apPopUpMenu;
    private final IAccessPointRadioConfigurationController accessPointConfigurationController;
    private final LayerController bluetoothLayerController;
    private final AccessPointToolBehaviour accessPointToolBehaviour;
    private final AccessPointHandleSource handleSource;
    private final SnapperController snapperController;
    private final RadioFinder radioFinder;

    /**
     * Set only by a left press over radios whose access point has a handle, and cleared on every
     * left release.
     */
    private HandleDragging handleDragging;
    /**
     * Makes sure visualization updates are blocked once per press and unblocked once per release.
     */
    private boolean visualizationsBlocked = false;

    public BaseAccessPointTool(AccessPointService service,
                               MapPresentationModel mapPresentationModel,
                               CommandHistory executor,
                               PopupMenu apPopUpMenu,
                               IAccessPointRadioConfigurationController accessPointConfigurationController,
                               DefaultLayerController layerController,
                               LayerController bluetoothLayerController,
                               AccessPointToolBehaviour accessPointToolBehaviour,
                               AccessPointHandleSource handleSource,
                               SnapperController snapperController,
                               RadioFinder radioFinder, AnalyticsHandler analyticsHandler) {
        super(layerController, analyticsHandler);
        this.service = service;
        this.mapPresentationModel = mapPresentationModel;
        this.executor = executor;
        this.apPopUpMenu = apPopUpMenu;
        this.accessPointConfigurationController = accessPointConfigurationController;
        this.handleSource = handleSource;
        this.snapperController = snapperController;
        this.bluetoothLayerController = bluetoothLayerController;
        this.accessPointToolBehaviour = accessPointToolBehaviour;
        this.radioFinder = radioFinder;
        setCursor(IconManager.getIconAsJfxCursor(ACCESS_POINT_TOOL_CURSOR));
    }

    @Override
    public Optional<Node> getOptionsNode() {
        return Optional.of(this.accessPointConfigurationController.getNode());
    }

    protected void setIsBluetoothToolOn(boolean isBluetoothToolOn) {
        accessPointConfigurationController.setIsBluetoothToolOn(isBluetoothToolOn);
    }

    protected LayerController getBluetoothLayerController() {
        return bluetoothLayerController;
    }

    /**
     * Scans every handle from the source and returns the first AccessPointHandle whose access
     * point owns any of the given radios. Returns null if none does.
     */
    private AccessPointHandle getAPHandle(List<Radio> radios) {
        Iterator<Handle> handles = handleSource.findAll();
        while (handles.hasNext()) {
            Handle foundHandle = handles.next();
            if (!(foundHandle instanceof AccessPointHandle)) {
                continue;
            }
            for (Radio radio : ((AccessPointHandle) foundHandle).getAccessPoint().getRadios()) {
                if (radios.contains(radio)) {
                    return (AccessPointHandle) foundHandle;
                }
            }
        }
        return null;
    }

    @Override
    public void mousePressed(MouseEvent event) {
        super.mousePressed(event);
        // A middle press does nothing beyond what the base tool does.
        if (event.isMiddleMouseButton()) {
            return;
        }
        Position position = mapPresentationModel.createPosition(event.getPoint());
        List<Radio> radios = findRadiosUnder(position);
        if (event.isLeftMouseButton()) {
            if (!visualizationsBlocked) {
                visualizationsBlocked = true;
                setShouldBlockVisualizationUpdates(true);
            }
            // If radios are found but none has a matching access point handle, nothing is selected
            // or created.
            if (radios.size() >= 1) {
                AccessPointHandle accessPointHandle = getAPHandle(radios);
                if (accessPointHandle != null) {
                    // The existing selection is kept only while the toggle-selection key is held;
                    // otherwise it is cleared.
                    if (!ShortcutKeyUtility.isToggleSelectionKeyDown(event)) {
                        this.service.clearSelectedRadios();
                    }
                    this.service.selectRadios(radios);
                    // The drag is anchored at the press position and moves only this one access
                    // point handle, through the command history, with snapping.
                    handleDragging = new HandleDragging(
                            this.mapPresentationModel.createPosition(event.getPoint()),
                            Collections.<Handle>singletonList(accessPointHandle).stream(),
                            executor,
                            mapPresentationModel.getTransform(), snapperController);
                }
            } else {
                createNewAccessPointAt(position);
            }
        }
    }

    private void createNewAccessPointAt(final Position location) {
        // Running the add through executeAndRecord stores it in the command history as one atomic
        // operation.
        final AtomicOperationCommand command = new AtomicOperationCommand(() -> service.addSimulatedAccessPoint(location));
        try {
            executor.executeAndRecord(command);
        } catch (CommandException e) {
            // A CommandException is rethrown unchecked, so it propagates to the caller instead of
            // being handled here.
            throw new RuntimeException("Programming error", e);
        }
    }

    private List<Radio> findRadiosUnder(Position position) {
        return this.radioFinder.find(position, this.service.getAccessPointRepository());
    }


    @Override
    public void mouseReleased(MouseEvent event) {
        Position position = mapPresentationModel.createPosition(event.getPoint());
        if (event.isRightMouseButton()) {
            // The right-button branch does not return, but the left-button check that follows is
            // separate and independent.
            event.showPopupMenu(apPopUpMenu, position.getPoint());
        }
        if (event.isLeftMouseButton()) {
            if (handleDragging != null) {
                // A drag the HandleDragging reports as invalid is reset; a valid one is completed.
                if (!handleDragging.isValid()) {
                    handleDragging.reset();
                } else {
                    handleDragging.complete();
                }
            }
            handleDragging = null;
            if (visualizationsBlocked) {
                setShouldBlockVisualizationUpdates(false);
                visualizationsBlocked = false;
            }

            // Runs on every left release, whether the press added an access point, dragged one or
            // hit radios without a handle.
            incrementComponentCount(accessPointConfigurationController.getSelectedAPType());
        }
    }

    @Override
    public void deactivate() {
        // Reports the session only when analytics supports this task and at least one component
        // was counted. It sends the tool name, the stopwatch time and the per-type totals, with
        // the middle arguments null, before the base deactivation runs.
        if (analyticsService.isSupported(taskId)) {
            if (totalByType != null && !totalByType.isEmpty()) {
                analyticsService.onProjectSaved(
                        getName(),
                        null,
                        null,
                        null,
                        null,
                        stopWatch.getTime(),
                        totalByType);
            }
        }
        super.deactivate();
    }



    @Override
    public void mouseClicked(MouseEvent event) {
        // do nothing
    }

    @Override
    public void mouseMoved(MouseEvent event) {
        Position position = mapPresentationModel.createPosition(event.getPoint());
        accessPointToolBehaviour.mouseMoved(position);
    }

    @Override
    public void mouseExited(MouseEvent event) {
        Position position = mapPresentationModel.createPosition(event.getPoint());
        accessPointToolBehaviour.mouseExited(position);
    }

    @Override
    public void mouseDragged(MouseEvent event) {
        // && binds tighter than ||, so this skips any non-left drag and, on macOS, a left drag
        // with Control held, which that platform treats as a secondary click.
        if (shouldNotDrag(event))
            return;

        // A drag with no active handle, such as after a press that created an access point, is
        // ignored.
        if (handleDragging != null) {
            handleDragging.dragTo(mapPresentationModel.createPosition(event.getPoint()), false);
        }
    }

    private boolean shouldNotDrag(MouseEvent e) {
        return !e.isLeftMouseButton() ||
                e.isLeftMouseButton() && OS.isMacOS() && e.isControlDown();
    }



    @Override
    public void refreshCursor() {
        setCursor(IconManager.getIconAsJfxCursor(ACCESS_POINT_TOOL_CURSOR));
    }

}
