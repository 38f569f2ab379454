/*
 * Drives interactive drawing of cables on the map and formats cable lengths for labels. A first
 * left click creates a segment whose two points coincide; mouse moves drag its end point, and each
 * further left click pins that end, records the finished segment as an undoable command and opens
 * a new segment from the pinned point. Releasing the right button, deactivating the tool or
 * changing the map selection ends drawing and reverts the segment still open. lineStarted,
 * currentSegment and undoables are shared by these handlers, with undoables holding just the
 * operation that created the open segment. The static helpers sum segment lengths and round them
 * for display.
 */
package com.sellenia.sitesurvey.ui.cabletool;

import com.sellenia.commons.graphics.ColorUtils;
import com.sellenia.commons.os.OS;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.brand.ThemeIcon;
import com.sellenia.sitesurvey.cloud.event.param.TaskParams;
import com.sellenia.sitesurvey.model.cables.Cable;
import com.sellenia.sitesurvey.model.cables.CableSegment;
import com.sellenia.sitesurvey.model.segments.SegmentPoint;
import com.sellenia.sitesurvey.ui.SettingsPanelController;
import com.sellenia.sitesurvey.ui.handle.HandleSystem;
import com.sellenia.sitesurvey.ui.map.presentationmodel.MapPresentationModel;
import com.sellenia.survey.command.AbstractCommand;
import com.sellenia.survey.command.Command;
import com.sellenia.survey.command.CommandException;
import com.sellenia.survey.model.entity.atomicOperation.AtomicOperation;
import com.sellenia.survey.model.entity.undo.CompositeUndoable;
import com.sellenia.survey.model.entity.undo.Undoable;
import com.sellenia.survey.model.map.Position;
import com.sellenia.support.CableNetworkEditor;
import com.sellenia.support.CommandHistory;
import com.sellenia.support.ReportingHooks;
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

    private static final String CABLE_TOOL_NAME_LOCALE_KEY = "LineTool.Name";
    private static final String SPACE = " ";
    private static final String EMPTY_STRING = "";
    
    public static final String TOOL_NAME = Messages.getString(CABLE_TOOL_NAME_LOCALE_KEY);
    private final HandleSystem handleSystem;
    private final CableNetworkEditor cableService;
    private final MapPresentationModel presentationModel;
    private final CommandHistory commandExecutor;
    private final Node optionsComponent;
    /**
     * Colour for new cables; it is also set from the popup menu and defaults to black when empty.
     */
    private final ObjectProperty<Color> selectedColor;

    private PopupMenu popupMenu;

    /**
     * Package-private; true from the first left click until the cable is completed or cancelled.
     */
    boolean lineStarted = false;
    /**
     * Set once a second point has been placed, so completion is reported only for cables with at
     * least one pinned segment.
     */
    private boolean cableContinued = false;
    private List<Undoable> undoables;
    private CableSegment currentSegment;

    public CableTool(CableNetworkEditor cableService, MapPresentationModel presentationModel,
                     CommandHistory commandExecutor, LayerController cableNoteLayerController,
                     HandleSystem handleSystem, PopupMenu popupMenu, Pane optionsComponent, ObjectProperty<Color> selectedColor, ReportingHooks analyticsService) {
        super(cableNoteLayerController, analyticsService);
        this.cableService = cableService;
        this.presentationModel = presentationModel;
        this.commandExecutor = commandExecutor;
        this.handleSystem = handleSystem;
        this.popupMenu = popupMenu;
        this.optionsComponent = optionsComponent;
        this.selectedColor = selectedColor;
        // Any change to the map selection aborts a cable in progress.
        presentationModel.getActiveMapSelection().addSelectionUpdateListener(() -> cancel());
        setCursor(ThemeIcon.CURSOR_CABLE_NOTE.getCursor());
    }

    public void lineColorUpdateFromPopUpMenu(Color newColor){
        selectedColor.setValue(newColor);
    }

    private java.awt.Color getColorButtonAwtColor() {
        // Reading the colour has a side effect: an empty property is set to black first, so the
        // conversion always receives a colour.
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
        return ThemeIcon.TOOL_CABLE.getToolSizedImageView();
    }

    @Override
    public ImageView getJavaFXIconSelected() {
        return ThemeIcon.TOOL_CABLE_WHITE.getToolSizedImageView();
    }

    @Override
    public Optional<Node> getCompactOptionsNode(SettingsPanelController ctlr) {
        return Optional.of(optionsComponent);
    }

    @Override
    public void mousePressed(MouseEvent e) {
        super.mousePressed(e);
        handleSystem.getHandleSelection().clear();

        if (e.isLeftMouseButton()) {
            // The first point is taken unfiltered; positionFrom anchors its filter on the start
            // point of currentSegment, which is the open segment.
            if (!lineStarted) {
                lineStarted = true;
                // Visualization updates stay blocked while drawing and are released again by
                // complete or cancelPressed.
                setShouldBlockVisualizationUpdates(true);
                startCable(positionFromEvent(e));
            } else {
                cableContinued = true;
                continueCable(positionFrom(e));
            }
        } else  if (e.isRightMouseButton()) {
            Position position = positionFromEvent(e);
            // Pressing the right button over an existing segment selects the handle at that
            // position, shows the popup menu if the event is a popup trigger, and counts the use
            // for analytics.
            CableSegment segment = cableService.findCableSegment2(position, presentationModel);
            if (segment != null ) {
                this.handleSystem.selectByPosition(position);
                e.showPopupMenuIfIsPopupTrigger(popupMenu, position.getPoint());
                incrementComponentCount(getName());
            }
        }
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        super.mouseReleased(e);
        if (e.isRightMouseButton()) {
            // Releasing the right button ends the cable being drawn; complete discards the open
            // segment, and completion is announced only when at least one segment was pinned.
            if (lineStarted) {
                if (cableContinued) {
                    this.cableService.notifyCompletion2(currentSegment);
                }
                complete();
            } else {
                Position position = positionFromEvent(e);
                CableSegment segment = cableService.findCableSegment2(position, presentationModel);
                if (segment != null) {
                    this.handleSystem.selectByPosition(position);
                    e.showPopupMenuIfIsPopupTrigger(popupMenu, position.getPoint());
                }
            }
        }

    }

    @Override
    public void mouseMoved(MouseEvent e) {
        super.mouseMoved(e);
        if (lineStarted) {
            Position position = positionFrom(e);
            // Only the open segment's end point follows the pointer; its start stays where it was
            // placed.
            currentSegment.getP2().setPosition(position);
        }
    }

    @Override
    public void activate() {
        super.activate();
    }

    @Override
    public void deactivate() {
        // Reports session duration and per-type counts only when analytics is enabled for this
        // tool and something was counted, then drops any unfinished cable.
        if (analyticsService.isEnabled(getUntranslatedName()) && totalByType != null && !totalByType.isEmpty()) {
            final TaskParams params = new TaskParams.Builder().duration(stopWatch.getTime()).totalByType(totalByType).build();
            analyticsService.onTask(getUntranslatedName(), null, params);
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
        // The revert runs only while the open segment is still in the repository.
        if (cableService.getCableSegmentRepository().contains(currentSegment)) {
            new CompositeUndoable(undoables).undo();
        }
        setShouldBlockVisualizationUpdates(false);
        lineStarted = false;
        cableContinued = false;
    }

    private Position positionFromEvent(MouseEvent e) {
        return presentationModel.createPosition(e.getPoint());
    }

    private Position positionFrom(MouseEvent e) {
        Position position = positionFromEvent(e);
        // Holding Control, or Command on macOS, keeps the exact pointer position; otherwise the
        // point goes through FifteenDegreesPointFilter anchored at the open segment's start point.
        if ((!OS.isMacOS() && e.isControlDown()) || (OS.isMacOS() && e.isCommandDown())) {
            return position;
        } else {
            FifteenDegreesPointFilter filter = new FifteenDegreesPointFilter(currentSegment.getP1().getPosition().getPoint());
            return position.getMap().createPosition(filter.apply(position.getPoint()));
        }
    }

    private void startCable(Position startPosition) {
        // Both points and the segment are created inside one atomic operation so that asUndoable
        // reverts them as one step; the finally block closes the operation even if a call throws.
        AtomicOperation atomicOperation = AtomicOperation.start();
        CableSegment segment = null;
        try {
            SegmentPoint p1 =  cableService.addCablePoint(startPosition);
            // Both points start at the click position; mouseMoved then moves P2.
            SegmentPoint p2 = cableService.addCablePoint(startPosition);
            segment = cableService.addCableSegment(p1, p2, getColorButtonAwtColor());
        } finally {
            atomicOperation.complete();
        }

        addToUndoStack(segment, atomicOperation.asUndoable());
    }

    private void continueCable(Position endPosition) {
        // Order matters: the end point is pinned first, then the finished segment's operation is
        // recorded in the command history, and only then is the next segment opened, which
        // replaces undoables.
        SegmentPoint endPoint = buildCableTo(endPosition);
        activateUndo();
        continueCableFrom(endPoint);
    }

    private SegmentPoint buildCableTo(Position endPosition) {
        currentSegment.getP2().setPosition(endPosition);
        return currentSegment.getP2();
    }

    private void continueCableFrom(SegmentPoint startPoint) {
        AtomicOperation atomicOperating = AtomicOperation.start();
        CableSegment segment = null;
        SegmentPoint endPoint = null;
        try {
            endPoint = cableService.addCablePoint(startPoint.getPosition());
            // The new point shares the start point's position. It is joined to the cable of the
            // first segment found at the start point; when none is found, a new cable in the
            // selected colour is created.
            List<CableSegment> segmentList = cableService.getCableSegmentsAt(startPoint).stream().map(CableSegment.class::cast).collect(Collectors.toList());
            if (segmentList != null && !segmentList.isEmpty()) {
                segment = cableService.addCableSegment(segmentList.get(0).getCable(), startPoint, endPoint);
            } else {
                segment = cableService.addCableSegment(startPoint, endPoint, getColorButtonAwtColor());
            }
        } finally {
            atomicOperating.complete();
        }
        addToUndoStack(segment, atomicOperating.asUndoable());
    }

    private void addToUndoStack(CableSegment segment, Undoable undoable) {
        // Replaces the previous list instead of appending, so each recorded command covers exactly
        // one segment's operation.
        currentSegment = segment;
        undoables = new ArrayList<>();
        undoables.add(undoable);
    }

    private void activateUndo() {
        try {
            // The operation has already run, so the command's execute does nothing; a
            // CommandException is rethrown unchecked.
            commandExecutor.executeAndRecord(createAdapter(undoables));
        } catch (CommandException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Collects the cable segments connected to the end point of the cable's last segment
     * and removes entries after the first one from that collected list.
     */
    private void checkLastSegmentsEndPoint() {
        if (currentSegment != null) {
            Cable cable = currentSegment.getCable();
            long noOfCableSegments = cable.segments().count();

            if (cable != null && noOfCableSegments > 0L) {
                // The last segment is reached by skipping all but one element of the segment
                // stream.
                Optional<CableSegment> lastCableSegment = cable.segments().skip(noOfCableSegments - 1L).findFirst();

                SegmentPoint lastSegmentEndPoint = lastCableSegment.get().getP2();
                List<CableSegment> cablesConnectedAtThisSPoint = cableService.getCableSegmentRepository().cableSegmentsConnectedTo(lastSegmentEndPoint).collect(Collectors.toList());

                if (cablesConnectedAtThisSPoint.size() > 1) {
                    for (int i = 1; i < cablesConnectedAtThisSPoint.size(); i++) {
                        cablesConnectedAtThisSPoint.remove(i);
                    }
                }
            }
        }
    }

    void complete() {
        // The open segment is never pinned, so completion reverts the operation that created it
        // while it still exists; pinned segments stay because each was recorded separately.
        if (cableService.getCableSegmentRepository().contains(currentSegment)) {
            new CompositeUndoable(undoables).undo();
        }

        checkLastSegmentsEndPoint();

        setShouldBlockVisualizationUpdates(false);
        lineStarted = false;
        cableContinued = false;
        java.awt.Color color = getColorButtonAwtColor();
        // When drawing ends, the whole cable is given the currently selected colour.
        if (color != null && currentSegment != null) {
            currentSegment.getCable().setColor(color);
        }
    }

    private Command createAdapter(List<Undoable> undoables) {
        // The composite holds its own copy of the list.
        CompositeUndoable composite = new CompositeUndoable(new ArrayList<>(undoables));
        return new AbstractCommand() {

            @Override
            public void execute() throws CommandException { }

            @Override
            public void redo() {
                composite.redo();
            }

            @Override
            public void undo() {
                // Undoing while a cable is still being drawn first ends the drawing, which reverts
                // the open segment, and then reverts the recorded one.
                if (lineStarted) {
                    complete();
                }
                composite.undo();
            }
        };
    }

    public static Length calculateSegmentLength(CableSegment segment) {
        return segment.getP1().getPosition().distanceTo(segment.getP2().getPosition());
    }

    /**
     * Sums the segment lengths in metres; a cable without segments gives a total of 0.0.
     */
    public static Length calculateCableLength(Cable cable) {
        double totalMeter = 0.0;
        for (CableSegment segment : cable.getCableSegments()) {
            Length lengthPerSegment = calculateSegmentLength(segment);
            totalMeter += lengthPerSegment.toMetres();
        }
        return new Length(totalMeter);
    }

    public static String createCableLengthString(Cable cable, LengthUnit lengthUnit) {
        final Length cableLength = calculateCableLength(cable);
        return createCableLengthString(cableLength, lengthUnit);
    }

    public static String createCableLengthString(Length cableLength, LengthUnit lengthUnit) {
        // Any unit other than metres is shown in feet.
        if (LengthUnit.METERS.equals(lengthUnit)) {
            return formatString(cableLength.toMetres(), Messages.getString("MetersUnitFormat.Abbreviation"));
        }
        return formatString(cableLength.toFeet(), Messages.getString("LengthUnit.FeetAbbrev"));
    }

    private static String formatString(double length, String unit) {
        String roundedLength = formatValue(length);
        // NaN or zero lengths produce an empty label with no unit, rather than a zero followed by
        // the unit.
        if (roundedLength.isEmpty()) {
            return EMPTY_STRING;
        }
        return String.valueOf(roundedLength + SPACE + unit);
    }

    private static String formatValue(Double length) {
        if (Double.isNaN(length) || length == 0.0) {
            return EMPTY_STRING;
        }
        // Rounds half-up to two decimals from the double's exact binary value, then
        // Double.toString drops trailing zeros: 3.14159 gives "3.14", 2.5 gives "2.5" and 10 gives
        // "10.0", while values from 10^7 up come out in exponent notation.
        BigDecimal value = new BigDecimal(length);
        value = value.setScale(2, RoundingMode.HALF_UP);
        return Double.toString(value.doubleValue());
    }   

    @Override
    public void refreshCursor() {
       setCursor(ThemeIcon.CURSOR_CABLE_NOTE.getCursor());
    }

    @Override
    public String getLocaleKeyForToolName() {
        return CABLE_TOOL_NAME_LOCALE_KEY;
    }
}
