/*
 * Implements the map edit tool, which turns mouse and key input into handle proposals, selection
 * changes, handle drags, rubber-band selection and alt-click edit dialogs. A left press proposes
 * the handles under the cursor. It then either starts a selection rectangle or builds a
 * DraggingEvent. Drag events advance whichever of the two was started. Release ends the drag,
 * applies the rectangle, or falls back to a click selection, and always clears the proposals and
 * the rectangle. State carried from press to release lives in mousePressedPosition,
 * activeDragging, selectionRectangleStart, isAltDown and shouldShowPopUp, and access point radios
 * are selected through AccessPointEditor alongside the handle selection.
 */
package com.sellenia.sitesurvey.ui.handle;

import com.sellenia.commons.geometry.Point;
import com.sellenia.commons.geometry.transform.ScaleTransform;
import com.sellenia.commons.os.OS;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.brand.ThemeIcon;
import com.sellenia.sitesurvey.cloud.event.AnalyticsToolUsage;
import com.sellenia.sitesurvey.cloud.event.param.TaskParams;
import com.sellenia.sitesurvey.model.accesspoint.AccessPoint;
import com.sellenia.sitesurvey.model.cables.CableSegment;
import com.sellenia.sitesurvey.model.capacityrelatedareas.UserDefinedArea;
import com.sellenia.sitesurvey.model.mapnote.MapNoteContainer;
import com.sellenia.sitesurvey.ui.SettingsPanelController;
import com.sellenia.sitesurvey.ui.accesspoint.AccessPointHandle;
import com.sellenia.sitesurvey.ui.accesspoint.AntennaHandle;
import com.sellenia.sitesurvey.ui.attenuationarea.AttenuationAreaPointHandle;
import com.sellenia.sitesurvey.ui.cabletool.CablePointHandle;
import com.sellenia.sitesurvey.ui.capacityrelatedarea.SnapperController;
import com.sellenia.sitesurvey.ui.capacityrelatedarea.handles.CapacityRelatedAreaPointHandle;
import com.sellenia.sitesurvey.ui.handle.dragndrop.DraggingEvent;
import com.sellenia.sitesurvey.ui.map.jfx.layers.floor.NearestFloorAPLayer;
import com.sellenia.sitesurvey.ui.map.presentationmodel.MapPresentationModel;
import com.sellenia.sitesurvey.ui.mapnote.MapNoteHandle;
import com.sellenia.sitesurvey.ui.note.EditCableView;
import com.sellenia.sitesurvey.ui.note.EditMapNotesView;
import com.sellenia.sitesurvey.ui.selection.PositionSelector;
import com.sellenia.sitesurvey.ui.shortcutKeys.ShortcutKeyUtility;
import com.sellenia.sitesurvey.ui.wall.WallSegmentHandle;
import com.sellenia.survey.model.map.Position;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.ui.event.MouseEvent;
import com.sellenia.ui.graphics.layers.NullLayerController;
import com.sellenia.ui.menu.PopupMenu;
import com.sellenia.ui.tool.BaseTool;
import com.sellenia.support.CommandHistory;
import com.sellenia.support.AccessPointEditor;
import com.sellenia.support.ReportingHooks;
import com.sellenia.support.LengthUnitSetting;
import com.google.common.collect.ImmutableSet;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.geometry.Point2D;
import javafx.geometry.Rectangle2D;
import javafx.scene.Node;
import javafx.scene.image.ImageView;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EditTool extends BaseTool
{
    private static final Logger LOGGER = LoggerFactory.getLogger(BaseTool.class);
    private static final String EDIT_TOOL_TOOL_NAME_LOCALE_KEY = "EditTool.ToolName";
    /**
     * Checked with getClass() and contains, so only these exact classes qualify in inspect mode;
     * subclasses of them do not.
     */
    private static final Set<Class<? extends AbstractHandle>> INSPECT_MODE_SELECTABLE_HANDLE_TYPES =
        ImmutableSet.of(CapacityRelatedAreaPointHandle.class, AccessPointHandle.class);

    /**
     * Resolved once, when the class is initialised, from the same locale key that
     * getLocaleKeyForToolName returns.
     */
    public static final String TOOL_NAME = Messages.getString(EDIT_TOOL_TOOL_NAME_LOCALE_KEY);

    /**
     * Shared with the caller; holds a rectangle in model coordinates only while a rubber band is
     * being dragged, and is reset to empty on every mouse release.
     */
    private final ObjectProperty<Optional<Rectangle2D>> selectionRectangle;

    private final MapPresentationModel mapPresentationModel;
    private final EditToolServices services;
    private final HandleSystem handleSystem;
    private final PositionSelector positionSelector;
    private final AccessPointEditor accessPointService;
    private final LengthUnitSetting lengthUnitSelection;
    private final PopupMenu popupMenu;
    private final SnapperController snapperController;
    private final EditToolOptions options;
    private final EditToolOptionsView view;
    /**
     * True between activate and deactivate; the options view receives this same property instance.
     */
    private final BooleanProperty isActive;
    private final CommandHistory executor;

    /**
     * Start of the rubber band in model coordinates; null until a selecting press, and reset to
     * null on release.
     */
    private Point2D selectionRectangleStart;
    /**
     * Null after a non-left press, which makes the next mouseReleased return without changing the
     * selection.
     */
    private Position mousePressedPosition;
    /**
     * Non-null only from a press on movable handles until the matching release.
     */
    private DraggingEvent activeDragging;
    /**
     * Set by a press that is a popup trigger, so that the release is still handled as a popup even
     * when the release event itself does not report one.
     */
    private boolean shouldShowPopUp;
    /**
     * Null until linkToNearestFloorLayer is called; in that case tryNearestApLayerClick never
     * claims a click.
     */
    private NearestFloorAPLayer nearestFloorApLayer;
    /**
     * Captured on each left press and consumed by the next selectionClick, which resets it before
     * opening an editor.
     */
    private boolean isAltDown;
    /**
     * Window passed to the edit dialogs opened on alt-click; null until linkToParent is called.
     */
    private WindowContext parent;


    public EditTool(ObjectProperty<Optional<Rectangle2D>> selectionRectangle,
                    PopupMenu popupMenu,
                    EditToolServices services,
                    ReportingHooks reportingHooks,
                    LengthUnitSetting lengthUnitSelection)
    {
        super(NullLayerController.INSTANCE, reportingHooks);
        this.isActive = new SimpleBooleanProperty(false);
        this.selectionRectangle = selectionRectangle;
        this.popupMenu = popupMenu;
        this.services = services;
        this.lengthUnitSelection = lengthUnitSelection;
        this.mapPresentationModel = services.getMapCoordinateModel().getMapPresentationModel();
        this.handleSystem = services.getHandleSystem();
        this.executor = services.getCommandExecutor();
        this.positionSelector = services.getPositionSelector();
        this.accessPointService = services.getAccessPointService();
        this.snapperController = services.getSnapperController();
        this.shouldShowPopUp = false;
        // The options must exist before the view, because the view is built around them and also
        // gets the isActive property created above.
        this.options = new EditToolOptions(services, reportingHooks);
        this.view = new EditToolOptionsView(options,
                                            services.getAccessPointRadioConfigurationController(),
                                            services.getCapacityRelatedAreaPlugin(),
                                            this.isActive);
    }


    @Override
    public String getName()
    {
        return TOOL_NAME;
    }


    @Override
    public String getHTMLDescription()
    {
        return Messages.getString("EditTool.Description");
    }


    @Override
    public ImageView getJavaFXIcon()
    {
        return ThemeIcon.TOOL_EDIT.getToolSizedImageView();
    }


    @Override
    public ImageView getJavaFXIconSelected()
    {
        return ThemeIcon.TOOL_EDIT_WHITE.getToolSizedImageView();
    }


    public EditToolOptions getEditToolOptions()
    {
        return options;
    }


    public EditToolServices getEditToolServices()
    {
        return services;
    }


    @Override
    public void activate()
    {
        // isActive is set before super.activate, and options.selectionUpdated then runs so the
        // options reflect the selection that is current when the tool is picked.
        this.isActive.set(true);
        super.activate();
        this.options.selectionUpdated();
    }


    @Override
    public void mousePressed(MouseEvent event)
    {
        super.mousePressed(event);

        // A popup press only sets the flag and returns before any handles are proposed;
        // mouseReleased then shows the menu.
        if (isPopupTrigger(event))
        {
            setShouldShowPopUpOnMouseReleased(true);
            return;
        }
        if (!event.isLeftMouseButton())
        {
            mousePressedPosition = null;
            return;
        }

        // Stored for the release: selectionClick opens an editor instead of selecting when alt was
        // held at press time.
        isAltDown = event.isAltDown();

        // Visualization updates stay blocked while handles are proposed and a drag is set up; the
        // finally block turns them back on even if something throws.
        setShouldBlockVisualizationUpdates(true);
        try
        {
            mousePressedPosition = positionFrom(event);
            // Fills the proposed handle set that every later step of the press reads, and that
            // mouseReleased reads before it clears the set.
            handleSystem.proposeByPosition(mousePressedPosition);
            if (event.isDoubleClick() && event.isLeftMouseButton())
            {
                // A double-click fires itemClicked on every proposed handle before the selection
                // or drag logic runs.
                doItemClickActions(handleSystem.proposedHandles());
            }
            // A press on empty space, or one with the selection modifier or shift held, starts a
            // rubber band instead of a drag.
            if (isSelecting(event))
            {
                startSelectionRectangle(event.getPoint());
            }
            else if (!isPopupTrigger(event) && anyHandlesMovable(handleSystem.getProposedHandles()))
            {
                setShouldBlockVisualizationUpdates(true);
                ScaleTransform transform = mapPresentationModel.getTransform();
                double snapThresholdInModelCoordinates = snapperController.getSnapThresholdInModelCoordinates();
                // Anchors the drag on the nearest dragged handle when it lies within the snap
                // threshold. For example, with a threshold of 5 a handle 3 model units away
                // becomes the anchor, while at 8 units the raw press position is used.
                Position closestSelectedHandlePositionWithinRadius = getClosestSelectedHandlePositionWithinRadius(
                    mousePressedPosition,
                    snapThresholdInModelCoordinates);

                // The stream is built again here because getClosestSelectedHandlePosition above
                // used up its own stream from handlesToDrag.
                Stream<Handle> stream = handlesToDrag();
                activeDragging = new DraggingEvent(executor,
                                                   snapperController,
                                                   closestSelectedHandlePositionWithinRadius,
                                                   stream,
                                                   transform);
            }
        }
        finally
        {
            setShouldBlockVisualizationUpdates(false);
        }
    }


    private boolean anyHandlesMovable(Set<Handle> handles)
    {
        // Delegates the check to DefaultHandleSelection.canMoveHandles.
        return DefaultHandleSelection.canMoveHandles(handles);
    }


    private void selectionClick(boolean add, Position mousePosition, boolean isInspectMode)
    {
        // Checks run in a fixed order: alt-click editing, then the nearest-floor access point
        // layer, then handle selection followed by radio selection. Each of the first two ends the
        // click when it applies.
        if (isAltDown)
        {
            isAltDown = false;
            handleAltClick();
            return;
        }
        if (tryNearestApLayerClick(add))
        {
            return;
        }
        handleSelectionClick(add, mousePosition, isInspectMode);
        radioSelectionClick(add, mousePosition);
    }


    /**
     * Tries handle types in a fixed priority order: access point, capacity area, map note, wall
     * segment, cable point, then attenuation area. Only the first type found among the proposed
     * handles opens its editor, and within a type the first handle in the set's iteration order is
     * used.
     */
    private void handleAltClick()
    {
        Set<Handle> proposedHandles = handleSystem.getProposedHandles();
        // The lambdas cannot assign a local variable, so an AtomicBoolean records whether an
        // earlier type already handled the click.
        AtomicBoolean handled = new AtomicBoolean();
        proposedHandles.stream()
            .filter(handle -> handle instanceof AccessPointHandle)
            .findFirst().ifPresent(accessPointHandle -> {
            accessPointService.getActionsManager().editAccessPoint(((AccessPointHandle)accessPointHandle).getAccessPoint(),
                                                                   parent);
            handled.set(true);
        });
        if (!handled.get())
        {
            proposedHandles.stream()
                .filter(handle -> handle instanceof CapacityRelatedAreaPointHandle)
                .findFirst()
                .ifPresent(handle -> {
                    CapacityRelatedAreaPointHandle areaHandle = (CapacityRelatedAreaPointHandle)handle;
                    // The capacity area is passed to the options dialog as a UserDefinedArea.
                    getEditToolServices().getCapacityRelatedAreaPlugin()
                        .getEditToolBarController()
                        .openCapacityAreaOptionsDialog(parent, (UserDefinedArea)areaHandle.getCapacityRelatedArea());
                    handled.set(true);
                });
        }
        if (!handled.get())
        {
            proposedHandles.stream()
                .filter(handle -> handle instanceof MapNoteHandle)
                .findFirst()
                .ifPresent(handle -> {
                    MapNoteContainer pictureNote = ((MapNoteHandle)handle).getPictureNote();
                    EditMapNotesView view = new EditMapNotesView(getEditToolServices().getImageHandler(),
                                                                 getEditToolServices().getProjectService());
                    // When the notes view closes with no notes left, the container is removed, so
                    // empty map notes do not stay on the map.
                    view.addNotesClosedListener(() -> {
                        if (!pictureNote.containsNotes())
                        {
                            getEditToolServices().getMapNoteService().removeMapNote(pictureNote);
                        }
                    });
                    view.show(pictureNote);
                    handled.set(true);
                });
        }
        if (!handled.get())
        {
            proposedHandles.stream()
                .filter(handle -> handle instanceof WallSegmentHandle)
                .findFirst()
                .ifPresent(handle -> {
                    WallSegmentHandle wallHandle = (WallSegmentHandle)handle;
                    this.view.showWallTypeOptions(List.of(wallHandle.getSegment()));
                    handled.set(true);
                });
        }
        if (!handled.get())
        {
            proposedHandles.stream()
                .filter(handle -> handle instanceof CablePointHandle)
                .findFirst()
                .ifPresent(handle -> {
                    CablePointHandle cableHandle = (CablePointHandle)handle;
                    // Finds the segments at the handle's point and edits the cable of the first
                    // one found.
                    Collection<?> segments = getEditToolServices().getCableService()
                        .findSegmentsAt(cableHandle.getSegmentPoint());
                    CableSegment segment = segments.stream().map(CableSegment.class::cast).findFirst().get();
                    new EditCableView(segment.getCable(),
                                      lengthUnitSelection,
                                      getEditToolServices().getImageHandler(),
                                      getEditToolServices().getProjectService()).show();
                    handled.set(true);
                });
        }
        if (!handled.get())
        {
            proposedHandles.stream()
                .filter(handle -> handle instanceof AttenuationAreaPointHandle)
                .findFirst()
                .ifPresent(handle -> {
                    AttenuationAreaPointHandle attenuationHandle = (AttenuationAreaPointHandle)handle;
                    view.showAttenuationAreaTypeOptions(Set.of(attenuationHandle.getAttenuationArea()));
                    handled.set(true);
                });
        }
    }


    /**
     * Uses mousePressedPosition rather than a parameter, and only when the layer is linked and
     * visible. Whenever an access point is found it returns true, so the normal handle and radio
     * selection is skipped.
     */
    private boolean tryNearestApLayerClick(boolean add)
    {
        if (nearestFloorApLayer != null && nearestFloorApLayer.isLayerVisible())
        {
            AccessPoint nearestFloorApByPosition = nearestFloorApLayer.getNearestFloorApByPosition(mousePressedPosition);
            if (nearestFloorApByPosition != null)
            {
                boolean isSelected = accessPointService.getRadioGroup().getAccessPoints().contains(nearestFloorApByPosition);
                // With add, the access point's radios are toggled: removed if it is already in the
                // radio group, added otherwise.
                if (add)
                {
                    if (isSelected)
                    {
                        accessPointService.removeRadios(nearestFloorApByPosition.getRadios());
                    }
                    else
                    {
                        accessPointService.addRadios(nearestFloorApByPosition.getRadios());
                    }
                }
                else if (!isSelected)
                {
                    handleSystem.getHandleSelection().clear();
                    accessPointService.clearRadioGroup();
                    accessPointService.addRadios(nearestFloorApByPosition.getRadios());
                }
                return true;
            }
        }
        return false;
    }


    /**
     * Runs a full click cycle for a caller that has no press and release of its own. It proposes
     * handles at the position, selects in add and inspect mode, then clears the proposals that
     * mouseReleased would otherwise clear.
     */
    public void markerToolSelectionClick(Position mousePosition)
    {
        handleSystem.proposeByPosition(mousePosition);
        selectionClick(true, mousePosition, true);
        handleSystem.clearProposedHandles();
    }


    private boolean shouldShowPopUpOnMouseReleased()
    {
        return this.shouldShowPopUp;
    }


    private void handleSelectionClick(boolean add, Position mousePosition, boolean isInspectMode)
    {
        if (isInspectMode)
        {
            // In inspect mode, a click on nothing, or on any handle whose class is not allowed,
            // clears both the handle and the position selection. Otherwise the selection is
            // toggled at the position.
            if (handleSystem.getProposedHandles().isEmpty() || handleSystem.proposedHandles()
                .anyMatch(handle -> !INSPECT_MODE_SELECTABLE_HANDLE_TYPES.contains(handle.getClass())))
            {
                handleSystem.getHandleSelection().clear();
                positionSelector.clearSelection();
                return;
            }
            handleSystem.toggleSelectionByPosition(mousePosition);
            return;
        }
        Set<Handle> selectedHandles = handleSystem.selectedHandles().collect(Collectors.toSet());
        // A plain click replaces the selection unless every proposed handle is already selected.
        // In that case, as with add, it toggles at the position instead.
        if (!add && (handleSystem.getProposedHandles().isEmpty() || !selectedHandles.containsAll(handleSystem.getProposedHandles())))
        {
            handleSystem.selectByPosition(mousePosition);
        }
        else
        {
            handleSystem.toggleSelectionByPosition(mousePosition);
        }
    }


    private void radioSelectionClick(boolean add, Position mousePosition)
    {
        // Takes a snapshot of the radio group before the click so the result of the click can be
        // compared with it.
        Set<?> selectedRadios = accessPointService.getRadioGroup().members().collect(Collectors.toSet());
        if (!add)
        {
            positionSelector.clearSelection();
        }
        positionSelector.toggleSelectionAt(mousePosition);
        Set<?> selectedRadiosWithClick = accessPointService.getRadioGroup().members()
            .collect(Collectors.toSet());
        // On a plain click, if every radio selected after the toggle was already selected before
        // it, the toggle is repeated at the same position. For example, before {A, B} and after
        // {A} means no new radio was picked, so the second toggle runs.
        if (!add && selectedRadios.containsAll(selectedRadiosWithClick))
        {
            positionSelector.toggleSelectionAt(mousePosition);
        }
    }


    private void setShouldShowPopUpOnMouseReleased(boolean shouldShowPopUp)
    {
        this.shouldShowPopUp = shouldShowPopUp;
    }


    private boolean selectionTrigger(MouseEvent event)
    {
        // NOTE: on macOS ctrl+left-click is not treated as a selection trigger
        return event.isLeftMouseButton() && !(OS.isMacOS() && event.isControlDown());
    }


    /**
     * Returns the handles to drag: the proposed antennas if any, otherwise the selection
     * when it contains all proposed handles, otherwise the proposed handles.
     */
    private Stream<Handle> handlesToDrag()
    {
        if (handleSystem.proposedHandles().anyMatch(handle -> handle instanceof AntennaHandle))
        {
            // drag only the proposed antennas
            return handleSystem.proposedHandles()
                .filter(handle -> handle instanceof AntennaHandle);
        }
        Set<Handle> selectedHandles = handleSystem.selectedHandles().collect(Collectors.toSet());
        Set<Handle> proposedHandles = handleSystem.getProposedHandles();
        // containsAll is true for an empty proposal, so a press with no proposed handles drags the
        // whole current selection.
        if (selectedHandles.containsAll(proposedHandles))
        {
            return selectedHandles.stream();
        }
        return proposedHandles.stream();
    }


    /**
     * Returns the position of the closest handle to drag if it lies within the given radius of the mouse
     * position, otherwise the mouse position itself.
     */
    private Position getClosestSelectedHandlePositionWithinRadius(Position mousePosition, double radius)
    {
        Position closestSelectedHandlePosition = getClosestSelectedHandlePosition(mousePosition);
        // When nothing is dragged, the helper returns the mouse position itself, which is at
        // distance 0 and is therefore returned for any positive radius.
        if (closestSelectedHandlePosition.getPoint().distance(mousePosition.getPoint()) < radius)
        {
            return closestSelectedHandlePosition;
        }
        return mousePosition;
    }


    private Position getClosestSelectedHandlePosition(Position mousePosition)
    {
        // Picks the dragged handle with the smallest point distance to the mouse; on a tie, min
        // keeps the first one met.
        Optional<Handle> min = handlesToDrag()
            .min((h0, h1) -> Double.compare(h0.getPosition().pointDistance(mousePosition), h1.getPosition().pointDistance(mousePosition)));

        return min.isPresent() ? min.get().getPosition() : mousePosition;
    }


    /**
     * Click are initiated on mouse-pressed.
     */
    private void doItemClickActions(Stream<Handle> handles)
    {
        handles.forEach(Handle::itemClicked);
    }


    private boolean isSelecting(MouseEvent event)
    {
        // Selecting when nothing is proposed, or with cmd (macOS) / ctrl (others) or shift held
        return selectionTrigger(event) && (
            handleSystem.getProposedHandles().isEmpty() ||
            ((OS.isMacOS() && event.isCommandDown()) || (!OS.isMacOS() && event.isControlDown())) ||
            event.isShiftDown());
    }


    @Override
    public void mouseDragged(MouseEvent event)
    {
        // Right-button drags and macOS ctrl-drags are ignored, the same cases that
        // selectionTrigger excludes from selection.
        if (shouldNotDrag(event))
        {
            return;
        }
        dragEvent(event);
    }


    /**
     * Public so other code can feed drag events directly. If no drag was started at press time, it
     * only updates the rectangle while isSelecting holds.
     */
    public void dragEvent(MouseEvent event)
    {
        if (activeDragging != null)
        {
            // Snapping applies only when it is enabled for the event and DefaultHandleSelection
            // reports every proposed handle as snappable.
            boolean shouldSnap = isSnapEnabled(event) && allHandlesSnappable(handleSystem.getProposedHandles());
            // Set our active drag to a point that may be snapped.
            activeDragging.dragTo(positionFrom(event), shouldSnap);
        }
        else if (isSelecting(event))
        {
            updateSelectionRectangle(event.getPoint());
        }
    }


    private boolean allHandlesSnappable(Set<Handle> handles)
    {
        return DefaultHandleSelection.canSnapHandles(handles);
    }


    private boolean shouldNotDrag(MouseEvent event)
    {
        return !event.isLeftMouseButton() || (event.isLeftMouseButton() && OS.isMacOS() && event.isControlDown());
    }


    @Override
    public void mouseReleased(MouseEvent event)
    {
        try
        {
            if (isPopupTrigger(event))
            {
                // Tool usage is started, the press flag is reset and the menu is shown at the
                // release point; the finally block still clears proposals and the rectangle.
                startToolUsage();
                setShouldShowPopUpOnMouseReleased(false);
                showPopupMenu(event);
                return;
            }

            if (mousePressedPosition == null)
            {
                return;
            }

            // Ctrl or cmd (through ShortcutKeyUtility) or shift turns the release into an additive
            // or toggling selection.
            boolean add = ShortcutKeyUtility.isCtrlOrCmdKeyDown(event) || event.isShiftDown();

            if (activeDragging != null)
            {
                // A drag that DraggingEvent reports as not valid is handled as a click at the
                // press position.
                if (!activeDragging.isValid())
                {
                    selectionClick(add, mousePressedPosition, false);
                }
                // The drag is ended and cleared so the next press starts fresh, and antenna
                // handles picked up by the drag are then dropped from the selection.
                activeDragging.end2();
                activeDragging = null;
                removeAntennaHandleOnMouseReleased();
                setShouldBlockVisualizationUpdates(false);
            }
            else if (selectionRectangle.get().isPresent())
            {
                // The click rule runs first, so a plain rectangle starts from the plain click
                // result at the press point, and then adds everything between the press and
                // release points.
                handleSelectionClick(add, mousePressedPosition, false);
                Position mousePosition = positionFrom(event);
                handleSystem.selectByRectangle(mousePressedPosition.getPoint(), mousePosition.getPoint());
                List<AccessPointHandle> accessPointHandles = handleSystem.selectedHandles()
                    .filter(h -> h instanceof AccessPointHandle)
                    .map(h -> (AccessPointHandle)h)
                    .toList();
                List radios = new ArrayList<>();
                for (AccessPointHandle handle : accessPointHandles)
                {
                    radios.addAll(handle.getAccessPoint().getRadios());
                }
                // Radios of the access points selected by the rectangle are added only when the
                // press and release points differ.
                if (!radios.isEmpty() && !mousePressedPosition.getPoint().equals(mousePosition.getPoint()))
                {
                    accessPointService.addRadios(radios);
                }
            }
            else
            {
                selectionClick(add, mousePressedPosition, false);
            }
        }
        finally
        {
            // Runs on every path, including the early returns, so no proposal or rubber band
            // survives a release.
            handleSystem.clearProposedHandles();
            // The property is only written when it is not already empty, which avoids firing a
            // change for an unchanged value.
            if (!this.selectionRectangle.get().equals(Optional.empty()))
            {
                this.selectionRectangleStart = null;
                this.selectionRectangle.set(Optional.empty());
            }
        }
    }


    private boolean isPopupTrigger(MouseEvent event)
    {
        // The popup trigger can arrive on the press or on the release depending on the platform,
        // so the flag from the press is combined with the event's own trigger.
        return this.shouldShowPopUpOnMouseReleased()
               || event.isPopupTrigger();
    }


    /**
     * Remove all AntennaHandles from HandleSelection.
     */
    private void removeAntennaHandleOnMouseReleased()
    {
        Set<Handle> handles = handleSystem.selectedHandles()
            .filter(h -> h instanceof AntennaHandle)
            .collect(Collectors.toSet());
        if (!handles.isEmpty())
        {
            // The selected antenna handles are toggled, which removes them from the selection.
            handleSystem.getHandleSelection().toggleHandles(handles.iterator());
        }
    }


    @Override
    public void keyReleased(KeyEvent event)
    {
        // Delete, or Backspace on macOS, deletes through the handle system and is not passed on to
        // the base tool; any other key goes to super.keyReleased.
        final boolean isDeleteActionEvent =
                event.getCode() == KeyCode.DELETE || (OS.isMacOS() && event.getCode() == KeyCode.BACK_SPACE);
        if (isDeleteActionEvent) {
            handleSystem.delete();
            return;
        }
        super.keyReleased(event);
    }


    private Position positionFrom(MouseEvent event)
    {
        // Converts the event's screen point into a model Position through the presentation model.
        return mapPresentationModel.createPosition(event.getPoint());
    }


    private void startSelectionRectangle(Point<Double> startPoint)
    {
        // The start is kept in model coordinates, and the rectangle stays empty until the first
        // drag event sizes it.
        Point<Double> modelPoint = mapPresentationModel.convertToModel(startPoint);
        this.selectionRectangleStart =
                new Point2D(modelPoint.getX(), modelPoint.getY());
        selectionRectangle.set(Optional.empty());
    }


    private void updateSelectionRectangle(Point<Double> endPoint)
    {
        if (selectionRectangleStart != null)
        {
            Point<Double> modelPoint = mapPresentationModel.convertToModel(endPoint);
            // Normalises the rectangle to a top-left origin with positive size. For example, start
            // (10, 20) and current (4, 25) give x 4, y 20, width 6, height 5.
            final double x = Math.min(modelPoint.getX(), selectionRectangleStart.getX());
            final double y = Math.min(modelPoint.getY(), selectionRectangleStart.getY());
            final double width = Math.abs(modelPoint.getX() - selectionRectangleStart.getX());
            final double height = Math.abs(modelPoint.getY() - selectionRectangleStart.getY());

            selectionRectangle.set(Optional.of(new Rectangle2D(x, y, width, height)));
        }
    }


    @Override
    public void deactivate()
    {
        // The usage duration from stopWatch is reported only when analytics is enabled for this
        // tool's untranslated name, and this happens before the active flag and the base tool are
        // shut down.
        if (analyticsService.isEnabled(getUntranslatedName()))
        {
            TaskParams params = new TaskParams.Builder()
                    .duration(stopWatch.getTime())
                    .build();
            analyticsService.onTask(AnalyticsToolUsage.EDIT.getTypeAsString(), null, params);
        }
        this.isActive.set(false);
        super.deactivate();
        // Clears the handle selection last so that nothing stays selected after switching to
        // another tool.
        handleSystem.getHandleSelection().clear();
    }


    private void showPopupMenu(MouseEvent event)
    {
        // The menu is placed at the model point of the event.
        Position mousePosition = mapPresentationModel.createPosition(event.getPoint());
        event.showPopupMenu(popupMenu, mousePosition.getPoint());
    }


    @Override
    public void refreshCursor()
    {
        // NOP
    }


    @Override
    public String getLocaleKeyForToolName()
    {
        return EDIT_TOOL_TOOL_NAME_LOCALE_KEY;
    }


    @Override
    public Optional<Node> getCompactOptionsNode(SettingsPanelController settingsPanelController)
    {
        // The view is connected to the given settings controller on every call before its node is
        // returned.
        view.connectToSettingsNode(settingsPanelController);
        return Optional.of(view.getOptionsNode());
    }


    public void linkToNearestFloorLayer(NearestFloorAPLayer nearestFloorApLayer)
    {
        this.nearestFloorApLayer = nearestFloorApLayer;
    }


    public void linkToParent(WindowContext parent)
    {
        this.parent = parent;
    }


    public WindowContext getParent()
    {
        return parent;
    }
}
