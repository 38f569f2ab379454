/*
 * Handles mouse input for placing, selecting and dragging access points on the map. A left press
 * takes a snapshot of the selected radio group and finds the radios under the pointer. If any
 * radio is hit, a DraggingEvent over the matching access point handles starts; otherwise a new
 * simulated access point is created through the command history. On left release the drag ends, or
 * a drag that is not valid becomes a selection change, and then both radio sets are cleared and
 * visualization updates are allowed again. Mouse moves and exits are passed to the behaviour
 * object.
 */
package com.sellenia.sitesurvey.ui.accesspoint;

import com.sellenia.commons.os.OS;
import com.sellenia.entity.commands.AtomicOperationCommand;
import com.sellenia.sitesurvey.brand.ThemeIcon;
import com.sellenia.sitesurvey.cloud.event.param.TaskParams;
import com.sellenia.sitesurvey.model.accesspoint.Radio;
import com.sellenia.sitesurvey.ui.SettingsPanelController;
import com.sellenia.sitesurvey.ui.capacityrelatedarea.SnapperController;
import com.sellenia.sitesurvey.ui.handle.Handle;
import com.sellenia.sitesurvey.ui.handle.dragndrop.DraggingEvent;
import com.sellenia.sitesurvey.ui.map.presentationmodel.MapPresentationModel;
import com.sellenia.sitesurvey.ui.shortcutKeys.ShortcutKeyUtility;
import com.sellenia.survey.command.CommandException;
import com.sellenia.survey.model.map.Position;
import com.sellenia.ui.event.MouseEvent;
import com.sellenia.ui.graphics.layers.DefaultLayerController;
import com.sellenia.ui.graphics.layers.LayerController;
import com.sellenia.ui.menu.PopupMenu;
import com.sellenia.ui.tool.BaseTool;
import com.sellenia.support.AccessPointEditor;
import com.sellenia.support.CommandHistory;
import com.sellenia.support.ReportingHooks;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import javafx.scene.Node;

public abstract class BaseAccessPointTool extends BaseTool {

    private static final String ACCESS_POINT_TOOL_CURSOR = "cursor-icon-access-point";

    private final AccessPointEditor accessPointService;
    private final MapPresentationModel mapPresentationModel;
    private final CommandHistory commandExecutor;
    private final PopupMenu apPopUpMenu;
    private final IAccessPointRadioConfigurationController accessPointConfigurationController;

    private final LayerController bluetoothLayerController;
    private final AccessPointToolBehaviour accessPointToolBehaviour;
    private final AccessPointHandleSource handleSource;
    private final RadioFinder radioFinder;

    /**
     * Set on every non-middle press and read again at release, where selectionClick receives it as
     * its position.
     */
    private Position mousePressedPosition;
    private SnapperController snapperController;

    /**
     * Non-null only from a left press that hit radios until the matching left release.
     */
    private DraggingEvent activeDragging;
    /**
     * The radios under the pointer at the latest press.
     */
    private Set<Radio> clickedRadios = new HashSet<>();
    /**
     * A snapshot of the selected group taken at the latest press.
     */
    private Set<Radio> currentRadios = new HashSet<>();
    /**
     * Makes sure blocking is switched on once per press and switched off only if this tool
     * switched it on.
     */
    private boolean visualizationsBlocked = false;

    public BaseAccessPointTool(AccessPointEditor accessPointService,
                               MapPresentationModel mapPresentationModel,
                               CommandHistory commandExecutor,
                               PopupMenu apPopUpMenu,
                               IAccessPointRadioConfigurationController accessPointConfigurationController,
                               DefaultLayerController underlyingLayerController,
                               LayerController bluetoothLayerController,
                               AccessPointToolBehaviour accessPointToolBehaviour,
                               AccessPointHandleSource accessPointHandleSource,
                               SnapperController snapperController,
                               RadioFinder radioFinder,
                               ReportingHooks reportingHooks) {

        super(underlyingLayerController, reportingHooks);
        this.accessPointService = accessPointService;
        this.mapPresentationModel = mapPresentationModel;
        this.commandExecutor = commandExecutor;
        this.apPopUpMenu = apPopUpMenu;
        this.accessPointConfigurationController = accessPointConfigurationController;
        this.handleSource = accessPointHandleSource;
        this.bluetoothLayerController = bluetoothLayerController;
        this.accessPointToolBehaviour = accessPointToolBehaviour;
        this.radioFinder = radioFinder;
        this.snapperController = snapperController;
        setCursor(ThemeIcon.CURSOR_ACCESS_POINT.getCursor());
    }

    @Override
    public Optional<Node> getCompactOptionsNode(SettingsPanelController settingsPanelController) {
        return Optional.of(accessPointConfigurationController.getNode());
    }

    protected void setIsBluetoothToolOn(boolean isBluetoothToolOn) {
        accessPointConfigurationController.setIsBluetoothToolOn(isBluetoothToolOn);
    }

    protected LayerController getBluetoothLayerController() {
        return bluetoothLayerController;
    }

    /**
     * Scans every handle from the source and keeps each AccessPointHandle whose access point owns
     * any of the given radios. The result is a set, so an access point matching several radios
     * adds one handle. An empty input gives an empty set.
     */
    private Set<Handle> getAPHandles(Set<Radio> radiosToFind) {
        Set<Handle> handlesFound = new HashSet<>();
        Iterator<Handle> handles = handleSource.findAll();
        while (handles.hasNext()) {
            Handle currentHandle = handles.next();

            if (currentHandle instanceof AccessPointHandle) {
                AccessPointHandle accessPointHandle = (AccessPointHandle) currentHandle;

                for (final Radio radio : accessPointHandle.getAccessPoint().getRadios()) {

                    if (radiosToFind.contains(radio)) {
                        handlesFound.add(accessPointHandle);
                    }
                }
            }
        }

        return handlesFound;
    }

    @Override
    public void mousePressed(MouseEvent e) {
        super.mousePressed(e);

        // A middle press returns before any state is touched, so the snapshot, hit radios and drag
        // from an earlier press stay as they were.
        if (e.isMiddleMouseButton()) {
            return;
        }

        // Taken before any selection change, so the release logic can compare against the
        // selection as it stood at press time.
        currentRadios = accessPointService.getRadioGroup()
                .members()
                .collect(Collectors.toSet());
        this.mousePressedPosition = mapPresentationModel.createPosition(e.getPoint());

        // The set holds only the radios under this press, so radios from an earlier press do not
        // carry over.
        clickedRadios.clear();
        clickedRadios.addAll(findRadiosUnder(mousePressedPosition));
        // A right press still records the position and radio sets, but starts neither a drag nor a
        // new access point.
        if (e.isLeftMouseButton()) {
            if (!visualizationsBlocked) {
                visualizationsBlocked = true;
                this.setShouldBlockVisualizationUpdates(true);
            }

            if (clickedRadios.size() >= 1) {
                Set<Handle> currentRadioHandles = getAPHandles(this.currentRadios);
                Set<Handle> clickedRadioHandles = getAPHandles(clickedRadios);

                //If clicked radios are included in currentRadios, current radio handles already selected, so use them
                Set<Handle> toDrag = currentRadioHandles.containsAll(clickedRadioHandles) ? currentRadioHandles : clickedRadioHandles;
                activeDragging = new DraggingEvent(
                        commandExecutor,
                        snapperController,
                        mousePressedPosition,
                        toDrag.stream(),
                        mapPresentationModel.getTransform());
            } else {
                // A press on empty map adds an access point there and counts it under the type
                // chosen in the configuration panel.
                createNewAccessPointAt(mousePressedPosition);
                incrementComponentCount(this.accessPointConfigurationController.getSelectedAPType());
            }
        }
    }

    private void createNewAccessPointAt(Position mousePressedPosition) {
        final AtomicOperationCommand command = new AtomicOperationCommand(
            () -> accessPointService.addSimulatedAccessPoint(mousePressedPosition));
        try {
            // Running through the command history records the action, so it can be undone as one
            // step.
            commandExecutor.executeAndRecord(command);
        } catch (CommandException e) {
            // A failure here is turned into an unchecked exception instead of being passed on to
            // the mouse handler.
            throw new RuntimeException("Programming error", e);
        }
    }

    private Set<Radio> findRadiosUnder(Position positionMeters) {
        Collection<Radio> radios = this.radioFinder.find(
                positionMeters,
                this.accessPointService.getFilteredAccessPoints());
        // Copied into a set so that duplicate radios returned by the finder count once.
        return new HashSet<>(radios);
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        final Position releasePositionMeters = mapPresentationModel.createPosition(e.getPoint());
        // The popup is shown at the release point, not at the press point.
        if (e.isRightMouseButton()) {
            e.showPopupMenu(apPopUpMenu, releasePositionMeters.getPoint());
        }

        if (e.isLeftMouseButton()) {
            // Ctrl or Cmd, or Shift, makes the click change the existing selection instead of
            // replacing it.
            boolean inc = ShortcutKeyUtility.isCtrlOrCmdKeyDown(e) || e.isShiftDown();
            if (activeDragging != null) {
                // A drag that isValid rejects is handled as a selection click. end is still called
                // on it, and it is cleared either way.
                if (!activeDragging.isValid()) {
                    selectionClick(inc, mousePressedPosition);
                }
                activeDragging.end();
                activeDragging = null;
            } else {
                selectionClick(inc, mousePressedPosition);
            }
            // Both sets are emptied so that nothing from this press affects the next one.
            currentRadios.clear();
            clickedRadios.clear();
            if (visualizationsBlocked) {
                this.setShouldBlockVisualizationUpdates(false);
                visualizationsBlocked = false;
            }
        }
    }

    /**
     * Without a modifier, the group is cleared first. If radios were hit and all of them were in
     * the snapshot, they are removed; otherwise they are added. For example, Ctrl-clicking A while
     * A and B are selected leaves only B, and Ctrl-clicking C adds C. A modifier click on empty
     * map puts the snapshot back and adds radios found at the given position, while a plain click
     * there leaves the group empty.
     */
    private void selectionClick(boolean inc, Position releasePosition) {
        if (!inc) {
            accessPointService.clearRadioGroup();
        }
        boolean stayedInPlace = clickedRadios.isEmpty();
        if (stayedInPlace && inc) {
            accessPointService.addRadios(currentRadios);
            accessPointService.addRadios(findRadiosUnder(releasePosition));
        } else if (!stayedInPlace) {
            if (currentRadios.containsAll(clickedRadios)) {
                accessPointService.removeRadios(clickedRadios);
            } else {
                accessPointService.addRadios(clickedRadios);
            }
        }
    }


    @Override
    public void deactivate() {
        // Analytics are sent only when they are enabled for this tool and at least one access
        // point type was counted. The fields used here are inherited from BaseTool.
        if (analyticsService.isEnabled(getUntranslatedName()) && !totalByType.isEmpty()) {
            TaskParams params = new TaskParams.Builder()
                    .duration(stopWatch.getTime())
                    .totalByType(totalByType)
                    .build();
            analyticsService.onTask(getUntranslatedName(), null, params);
        }
        super.deactivate();
    }

    @Override
    public void mouseMoved(MouseEvent e) {
        final Position currentPositionMeters = mapPresentationModel.createPosition(e.getPoint());
        accessPointToolBehaviour.mouseMoved(currentPositionMeters);
    }

    @Override
    public void mouseExited(MouseEvent e) {
        final Position currentPositionMeters = mapPresentationModel.createPosition(e.getPoint());
        accessPointToolBehaviour.mouseExited(currentPositionMeters);
    }

    @Override
    public void mouseDragged(MouseEvent e) {
        // Drags with any button other than left are ignored, and so are left drags with Control
        // held on macOS.
        if (shouldNotDrag(e)) {
            return;
        }
        // A drag that began on empty map or with another button has no active drag, so moving the
        // pointer does nothing.
        if (activeDragging != null) {
            activeDragging.dragTo(mapPresentationModel.createPosition(e.getPoint()), false);
        }
    }

    private boolean shouldNotDrag(MouseEvent e) {
        return !e.isLeftMouseButton() ||
                e.isLeftMouseButton() && OS.isMacOS() && e.isControlDown();
    }

    @Override
    public void refreshCursor() {
        // Resets the cursor to the same icon the constructor sets.
        setCursor(ThemeIcon.CURSOR_ACCESS_POINT.getCursor());
    }

}
