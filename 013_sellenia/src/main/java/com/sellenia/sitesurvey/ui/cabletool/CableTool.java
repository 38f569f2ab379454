/*
 * Draws cables on the map with the mouse. The first left click places a zero-length segment whose
 * far end follows the pointer, each further left click fixes that end and starts a new segment
 * from it, and a right-button release ends the cable. The fields lineStarted, cableContinued,
 * currentSegment and undoables carry this drawing state between events. Each segment is created
 * inside an AtomicOperation and kept as an undoable; it enters the command history only when the
 * next click fixes it, and complete or cancel undo the last, unfixed segment. Static helpers
 * compute and format cable lengths.
 */
package com.sellenia.sitesurvey.ui.cabletool;

import com.sellenia.accesspoint.AnalyticsHandler;
import com.sellenia.accesspoint.CableService;
import com.sellenia.accesspoint.CommandHistory;
import com.sellenia.commons.graphics.ColorUtils;
import com.sellenia.commons.os.OS;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.brand.IconManager;
import com.sellenia.sitesurvey.model.cables.Cable;
import com.sellenia.sitesurvey.model.cables.CableSegment;
import com.sellenia.sitesurvey.model.segments.SegmentPoint;
import com.sellenia.sitesurvey.ui.handle.HandleSystem;
import com.sellenia.sitesurvey.ui.map.presentationmodel.MapPresentationModel;
import com.sellenia.survey.command.Command;
import com.sellenia.survey.command.CommandException;
import com.sellenia.survey.model.entity.atomicOperation.AtomicOperation;
import com.sellenia.survey.model.entity.undo.CompositeUndoable;
import com.sellenia.survey.model.entity.undo.Undoable;
import com.sellenia.survey.model.map.Position;
import com.sellenia.ui.event.MouseEvent;
import com.sellenia.ui.graphics.layers.LayerController;
import com.sellenia.ui.menu.PopupMenu;
import com.sellenia.ui.tool.BaseTool;
import com.sellenia.ui.tool.FifteenDegreesPointFilter;
import com.sellenia.wifi.physics.Length;
import com.sellenia.wifi.physics.LengthUnit;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import javafx.beans.property.ObjectProperty;
import javafx.scene.Node;
import javafx.scene.image.ImageView;
import javafx.scene.layout.Pane;
import javafx.scene.paint.Color;

public class CableTool extends BaseTool {

    private static final String SPACE = " ";

    private static final String EMPTY_STRING = "";

    private static final String LINE_TOOL_CURSOR = "cursor_cable_note";

    public static final String TOOL_NAME = Messages.getString("LineTool.Name");

    private final HandleSystem handleSystem;

    private final CableService cableService;
    private final MapPresentationModel presentationModel;
    private final CommandHistory commandExecutor;

    private final Node optionsComponent;

    private final ObjectProperty<Color> selectedColor;

    private PopupMenu popupMenu;

    /**
     * True from the first left click until complete or cancel; it decides whether a left click
     * starts a cable or continues one.
     */
    boolean lineStarted = false;

    /**
     * Set once a second left click has fixed a segment; only then is the service told that the
     * cable is complete.
     */
    private boolean cableContinued = false;

    /**
     * Holds only the undoable for the segment still following the pointer; it is replaced each
     * time a segment is created.
     */
    private List<Undoable> undoables;

    private CableSegment currentSegment;

    public CableTool(
            CableService cableService,
            MapPresentationModel presentationModel,
            CommandHistory commandExecutor,
            LayerController layerController,
            HandleSystem handleSystem,
            PopupMenu popupMenu,
            Pane optionsComponent,
            ObjectProperty<Color> selectedColor,
            AnalyticsHandler analyticsHandler) {
        super(layerController, analyticsHandler);
        this.cableService = cableService;
        this.presentationModel = presentationModel;
        this.commandExecutor = commandExecutor;
        this.handleSystem = handleSystem;
        this.popupMenu = popupMenu;
        this.optionsComponent = optionsComponent;
        this.selectedColor = selectedColor;
        // Any change to the active map selection abandons a cable in progress.
        presentationModel.getActiveMapSelection().addSelectionUpdateListener(() -> cancel());
        setCursor(IconManager.getIconAsJfxCursor(LINE_TOOL_CURSOR));
    }

    public void lineColorUpdateFromPopUpMenu(Color color) {
        selectedColor.setValue(color);
    }

    private java.awt.Color getColorButtonAwtColor() {
        // A missing colour is replaced by black and written back to the property, so the shared
        // colour value is filled in after this call.
        if (selectedColor.isNull().get()) {
            selectedColor.set(Color.BLACK);
        }
        return ColorUtils.convertJavaFXColorToAwtColor(selectedColor.get());
    }

    @Override
    public String getName() {
        return TOOL_NAME;
    }

    @Override
    public String getHTMLDescription() {
        return MessageFormat.format(Messages.getString("LineTool.HtmlDescription"), OS.getModifierKey());
    }

    @Override
    public ImageView getJavaFXIcon() {
        return IconManager.getIconImageViewForToolBar("icon-cable-note.png");
    }

    @Override
    public Optional<Node> getOptionsNode() {
        return Optional.of(optionsComponent);
    }

    @Override
    public void mousePressed(MouseEvent event) {
        super.mousePressed(event);
        // Every press clears the handle selection, so drawing and right-click selection both start
        // from an empty selection.
        handleSystem.getHandleSelection().clear();
        if (event.isLeftMouseButton()) {
            if (!lineStarted) {
                lineStarted = true;
                setShouldBlockVisualizationUpdates(true);
                // The raw position is used here because angle snapping needs the first point of a
                // current segment, which does not exist yet.
                startCable(positionFromEvent(event));
            } else {
                cableContinued = true;
                // Later points are snapped to 15-degree steps around the previous point unless the
                // modifier key is held.
                continueCable(positionFrom(event));
            }
        } else if (event.isRightMouseButton()) {
            Position position = positionFromEvent(event);
            // A right-click outside a cable does nothing. On a cable it selects that cable, opens
            // the menu if this press is the popup trigger, and counts the use under the tool's
            // name.
            if (cableService.findSegmentAt(position, presentationModel) != null) {
                handleSystem.selectByPosition(position);
                event.showPopupMenuIfIsPopupTrigger(popupMenu, position.getPoint());
                incrementComponentCount(getName());
            }
        }
    }

    @Override
    public void mouseReleased(MouseEvent event) {
        super.mouseReleased(event);
        if (event.isRightMouseButton()) {
            if (lineStarted) {
                if (cableContinued) {
                    // If only the first left click happened, no segment was ever fixed, so the
                    // service is not notified.
                    cableService.notifyCableCompletion(currentSegment);
                }
                complete();
            } else {
                // Outside drawing, a right release behaves like the press: it selects the segment
                // under the pointer and opens the menu if the release is the popup trigger.
                Position position = positionFromEvent(event);
                if (cableService.findSegmentAt(position, presentationModel) != null) {
                    handleSystem.selectByPosition(position);
                    event.showPopupMenuIfIsPopupTrigger(popupMenu, position.getPoint());
                }
            }
        }
    }

    @Override
    public void mouseMoved(MouseEvent event) {
        super.mouseMoved(event);
        if (lineStarted) {
            Position position = positionFrom(event);
            // Moves the free end of the current segment with the pointer, applying the same
            // snapping as a click.
            currentSegment.getP2().setPosition(position);
        }
    }

    @Override
    public void activate() {
        super.activate();
    }

    @Override
    public void deactivate() {
        // Reports tool usage only when analytics is supported for this task and at least one count
        // was recorded.
        if (analyticsService.isSupported(taskId)
                && totalByType != null
                && !totalByType.isEmpty()) {
            analyticsService.onProjectSaved(getName(), null, null, null, null, stopWatch.getTime(), totalByType);
        }
        super.deactivate();
        cancel();
    }

    private void cancel() {
        if (lineStarted) {
            cancelPressed();
        }
    }

    private void cancelPressed() {
        // Removes the segment that was following the pointer by undoing its creation; earlier
        // segments stay, since they were already recorded in the command history.
        if (cableService.getCableSegmentRepository().contains(currentSegment)) {
            new CompositeUndoable(undoables).undo();
        }
        setShouldBlockVisualizationUpdates(false);
        lineStarted = false;
        cableContinued = false;
    }

    private Position positionFromEvent(MouseEvent event) {
        return presentationModel.createPosition(event.getPoint());
    }

    private Position positionFrom(MouseEvent event) {
        Position position = positionFromEvent(event);
        // Holding Control, or Command on macOS, turns snapping off.
        if (((!OS.isMacOS() && event.isControlDown())
        || (OS.isMacOS() && event.isCommandDown()))) {
            return position;
        }

        // Snapping centres on the current segment's first point, so currentSegment must already be
        // set.
        FifteenDegreesPointFilter filter = new FifteenDegreesPointFilter(currentSegment.getP1().getPosition().getPoint());
        return position.getMap().createPosition(filter.apply(position.getPoint()));
    }

    private void startCable(Position position) {
        AtomicOperation atomicOperation = AtomicOperation.start();
        CableSegment cableSegment;
        try {
            SegmentPoint p1 = this.cableService.createPoint(position);
            // Both points start at the click position, giving a zero-length segment whose second
            // point mouseMoved then drags.
            SegmentPoint p2 = this.cableService.createPoint(position);
            cableSegment = this.cableService.addSegment(p1, p2, getColorButtonAwtColor());
        } finally {
            // Closing the operation in finally keeps it from staying open if creating the points
            // or the segment throws; the exception then skips the undo bookkeeping.
            atomicOperation.complete();
        }
        addToUndoStack(cableSegment, atomicOperation.asUndoable());
    }

    private void continueCable(Position position) {
        SegmentPoint p2 = buildCableTo(position);
        // Must run before continueCableFrom, which replaces undoables: at this point the list
        // still holds the creation of the segment just fixed, and that creation is what gets
        // recorded.
        activateUndo();
        continueCableFrom(p2);
    }

    private SegmentPoint buildCableTo(Position position) {
        currentSegment.getP2().setPosition(position);
        return currentSegment.getP2();
    }

    private void continueCableFrom(SegmentPoint p1) {
        AtomicOperation atomicOperation = AtomicOperation.start();
        CableSegment cableSegment;
        try {
            SegmentPoint p2 = this.cableService.createPoint(p1.getPosition());
            // p1 is the end of the segment just fixed, so that segment is normally found here and
            // the new segment joins its cable; when several segments meet, the first one decides
            // which cable is used.
            List<CableSegment> connectedSegments = this.cableService.getSegmentsAt(p1).stream()
                    .map(CableSegment.class::cast)
                    .collect(Collectors.toList());
            // Continue the cable of a connected segment if one exists
            if (connectedSegments != null && !connectedSegments.isEmpty()) {
                Cable cable = connectedSegments.get(0).getCable();
                cableSegment = this.cableService.addSegment(cable, p1, p2);
            } else {
                // With nothing connected, a new cable is started in the chosen colour.
                cableSegment = this.cableService.addSegment(p1, p2, getColorButtonAwtColor());
            }
        } finally {
            atomicOperation.complete();
        }
        addToUndoStack(cableSegment, atomicOperation.asUndoable());
    }

    private void addToUndoStack(CableSegment cableSegment, Undoable undoable) {
        currentSegment = cableSegment;
        // A fresh list, so undoables only ever holds the latest segment's creation.
        undoables = new ArrayList<>();
        undoables.add(undoable);
    }

    private void activateUndo() {
        try {
            // The segment is already added: executing the adapter only records its creation in the
            // history.
            commandExecutor.executeAndRecord(createAdapter(undoables));
        } catch (CommandException e) {
            // A failed recording is rethrown unchecked, ending the mouse handler with an
            // exception.
            throw new RuntimeException(e);
        }
    }

    private void checkLastSegmentsEndPoint() {
        if (currentSegment != null) {
            Cable cable = currentSegment.getCable();
            long count = cable.segments().count();
            if (cable != null && count > 0) {
                CableSegment segment = cable.segments().skip(count - 1).findFirst().get();
                SegmentPoint p2 = segment.getP2();
                List<CableSegment> connectedSegments = this.cableService.getCableSegmentRepository().cableSegmentsConnectedTo(p2).collect(Collectors.toList());
                if (connectedSegments.size() > 1) {
                    for (int i = 1; i < connectedSegments.size(); i++) {
                        connectedSegments.remove(i);
                    }
                }
            }
        }
    }

    void complete() {
        // Undoes the unfixed trailing segment, as cancel does, before resetting the drawing state.
        if (cableService.getCableSegmentRepository().contains(currentSegment)) {
            new CompositeUndoable(undoables).undo();
        }
        checkLastSegmentsEndPoint();
        setShouldBlockVisualizationUpdates(false);
        lineStarted = false;
        cableContinued = false;
        java.awt.Color b = getColorButtonAwtColor();
        // Line color is applied to the whole cable
        if (b != null) {
            if (currentSegment != null) {
                currentSegment.getCable().setColor(b);
            }
        }
    }

    private Command createAdapter(List<Undoable> undoables) {
        // Copies the list so that later replacing undoables does not change what this command
        // undoes or redoes.
        CompositeUndoable compositeUndoable = new CompositeUndoable(new ArrayList<>(undoables));
        return new Command() {
            @Override
            public void execute() {
            }

            @Override
            public void redo() {
                compositeUndoable.redo();
            }

            @Override
            public void undo() {
                compositeUndoable.undo();
            }
        };
    }

    public static Length calculateSegmentLength(CableSegment segment) {
        return segment.getP1().getPosition().distanceTo(segment.getP2().getPosition());
    }

    public static Length calculateCableLength(Cable cable) {
        double segmentLengths = 0;
        // Sums the straight-line endpoint distances in metres; for example, segments of 3 m and
        // 4.5 m give 7.5 m.
        for (CableSegment segment : cable.getCableSegments()) {
            segmentLengths += calculateSegmentLength(segment).toMetres();
        }
        return new Length(segmentLengths);
    }

    public static String createCableLengthString(Cable cable, LengthUnit unit) {
        Length cableLength = calculateCableLength(cable);
        return createCableLengthString(cableLength, unit);
    }

    public static String createCableLengthString(Length cableLength, LengthUnit unit) {
        // Metres are used only for METERS; every other unit is shown in feet.
        if (LengthUnit.METERS.equals(unit)) {
            return formatString(cableLength.toMetres(), Messages.getString("MetersUnitFormat.Abbreviation"));
        } else {
            return formatString(cableLength.toFeet(), Messages.getString("LengthUnit.FeetAbbrev"));
        }
    }

    private static String formatString(double length, String rem) {
        // Only show max 2 decimal digits e.g. 1.77m
        String value = formatValue(length);
        // A zero or NaN length yields an empty string rather than a number with a unit.
        if (value.isEmpty()) {
            return EMPTY_STRING;
        }
        return String.valueOf(value + SPACE + rem);
    }

    private static String formatValue(Double value) {
        if (Double.isNaN(value) || value.doubleValue() == 0.00d) {
            return EMPTY_STRING;
        } else {
            // The BigDecimal holds the exact binary value of the double and is rounded half-up to
            // two places: 12.3456 becomes 12.35, and 2.5 prints as 2.5 because Double.toString
            // drops trailing zeros.
            BigDecimal bigGD = new BigDecimal(value);
            bigGD = bigGD.setScale(2, RoundingMode.HALF_UP);
            return Double.toString(bigGD.doubleValue());
        }
    }

    @Override
    public void refreshCursor() {
        setCursor(IconManager.getIconAsJfxCursor(LINE_TOOL_CURSOR));
    }

}
