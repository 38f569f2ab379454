/*
 * Map tool that turns mouse clicks into connected walls through a WallDrawingTemplate. A left
 * click starts a template at the clicked position; each later left click completes it, records its
 * changes as one command in the history and starts the next template from the returned end point,
 * so walls chain until a right click, a map change or an undo cancels. Mouse moves drag the
 * template end, filtered by a degree filter and snapped to existing wall points. The origin and
 * last mouse position are static, so drawing resumes when the tool is activated again.
 */
package com.sellenia.sitesurvey.ui.wall;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.commons.os.OS;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.brand.ThemeIcon;
import com.sellenia.sitesurvey.cloud.event.param.TaskParams;
import com.sellenia.sitesurvey.model.segments.SegmentPoint;
import com.sellenia.sitesurvey.model.walls.WallSegment;
import com.sellenia.sitesurvey.model.walls.WallType;
import com.sellenia.sitesurvey.ui.SettingsPanelController;
import com.sellenia.sitesurvey.ui.attenuationsettings.AttenuativeElementTypeSettingsView;
import com.sellenia.sitesurvey.ui.map.presentationmodel.MapPresentationModel;
import com.sellenia.sitesurvey.ui.shortcutKeys.ShortcutKeyUtility;
import com.sellenia.survey.command.AbstractCommand;
import com.sellenia.survey.command.Command;
import com.sellenia.survey.command.CommandException;
import com.sellenia.survey.model.entity.undo.CompositeUndoable;
import com.sellenia.survey.model.entity.undo.Undoable;
import com.sellenia.survey.model.map.NullPosition;
import com.sellenia.survey.model.map.Position;
import com.sellenia.ui.event.MouseEvent;
import com.sellenia.ui.graphics.layers.LayerController;
import com.sellenia.ui.tool.BaseTool;
import com.sellenia.ui.tool.FifteenDegreesPointFilter;
import com.sellenia.support.CommandHistory;
import com.sellenia.support.ReportingHooks;
import com.sellenia.support.WallService;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import javafx.scene.Node;
import javafx.scene.image.ImageView;

public class WallTool extends BaseTool {

    private static final String WALL_TOOL_NAME_LOCALE_KEY = "WallTool.Name";
    private static final String TOOL_NAME = Messages.getString(WALL_TOOL_NAME_LOCALE_KEY);

    private static final double SNAP_THRESHOLD = 10.0;

    // Last templated mouse position, used as the end position when drawing resumes on activation.
    protected static Position mouseMovedPosition = NullPosition.INSTANCE;
    // Origin of the current drawing; drawing resumes from it on tool activation.
    protected static Position templateOriginPosition = NullPosition.INSTANCE;

    protected final WallService wallService;

    /**
     * Package-visible so the template can check snap distances and convert points.
     */
    final MapPresentationModel presentationModel;
    private final CommandHistory commandExecutor;
    private final AttenuativeElementTypeSettingsView<WallType, WallSegment> wallTypeSettingsView;
    private final ThemeIcon icon;

    /**
     * Non-null exactly while drawing; isDrawing tests this.
     */
    protected WallDrawingTemplate wallDrawingTemplate = null;

    // Set once a template has been completed, so that blocked visualization updates are released on cancel.
    protected boolean needsVisualizationRefresh = false;

    public WallTool(WallService wallService,
            MapPresentationModel presentationModel,
            CommandHistory commandExecutor,
            AttenuativeElementTypeSettingsView<WallType, WallSegment> wallTypeSettingsView,
            LayerController layerController,
            ReportingHooks reportingHooks) {
        this(ThemeIcon.CURSOR_WALL, wallService, presentationModel, commandExecutor,
                wallTypeSettingsView, layerController, reportingHooks);
    }

    public WallTool(ThemeIcon icon,
            WallService wallService,
            MapPresentationModel presentationModel,
            CommandHistory commandExecutor,
            AttenuativeElementTypeSettingsView<WallType, WallSegment> wallTypeSettingsView,
            LayerController layerController,
            ReportingHooks reportingHooks) {
        super(layerController, reportingHooks);
        this.wallTypeSettingsView = wallTypeSettingsView;
        this.wallService = wallService;
        this.presentationModel = presentationModel;
        this.commandExecutor = commandExecutor;
        // Changing the active map cancels drawing and clears the origin, so nothing resumes on the
        // new map.
        this.presentationModel.getActiveMapSelection().addSelectionUpdateListener(() -> cancelDrawing(true));
        // A change of wall type rebuilds the live template's segments at the current position,
        // without snapping.
        this.wallService.getWallTypeSelection().addSelectionUpdateListener(() -> {
            if (isDrawing()) {
                wallDrawingTemplate.reDraw();
            }
        });

        this.icon = icon;
        setCursor(icon.getCursor());
    }

    @Override
    public Optional<Node> getCompactOptionsNode(SettingsPanelController settingsPanelController) {
        return Optional.of(wallTypeSettingsView.createToolbarViewWithoutSelection(commandExecutor, Optional.of(settingsPanelController)));
    }

    @Override
    public Node getComprehensiveOptionsNode(UpdateListener notifyListener) {
        return wallTypeSettingsView.createSettingsViewWithoutSelection(commandExecutor, notifyListener, false);
    }

    /**
     * Rolls back the live template and releases the visualization block set when drawing started;
     * passing false keeps the origin so activate can resume, as deactivate does.
     */
    void cancelDrawing(boolean clearTemplatePosition) {
        if (isDrawing()) {
            wallDrawingTemplate.undoTemplateAndEndDrawing();
            if (needsVisualizationRefresh) {
                setShouldBlockVisualizationUpdates(false);
                needsVisualizationRefresh = false;
            } else {
                getVisualizationControl().setShouldBlockVisualizationUpdatesForNoChanges(false); // Don't refresh again if no changes were actually made so far
            }
        }
        wallDrawingTemplate = null;
        if (clearTemplatePosition) {
            clearTemplateOriginPosition();
        }
    }

    public void clearTemplateOriginPosition() {
        templateOriginPosition = NullPosition.INSTANCE;
    }

    protected boolean isDrawing() {
        return wallDrawingTemplate != null;
    }

    @Override
    public void mousePressed(MouseEvent ev) {
        super.mousePressed(ev);
        handleMousePressed(ev);
    }

    protected void handleMousePressed(MouseEvent ev) {
        // A right click ends the whole chain of walls and forgets its origin.
        if (ev.isRightMouseButton()) {
            cancelDrawing(true);
        } else if (ev.isLeftMouseButton()) {
            Position originPos;
            if (isDrawing()) {
                // Complete the current drawing.
                incrementComponentCount(wallService.getSelectedWallType().getName().getKey());
                // && binds tighter than ||, so this reads as Ctrl on non-macOS or Command on
                // macOS; when held, completion neither snaps to, splits nor removes existing
                // walls.
                boolean ignoreExistingWalls =
                        !OS.isMacOS() && ev.isControlDown() || OS.isMacOS() && ev.isCommandDown();
                // The possibly snapped end becomes the origin of the next template, so consecutive
                // walls share a point.
                originPos = wallDrawingTemplate.completeTemplate(templatingMapPositionFrom(ev), ignoreExistingWalls);
                // The template's recorded changes become one history command and its list is
                // emptied before the next template replaces it.
                addUndoToStack(wallDrawingTemplate.undoables);
                needsVisualizationRefresh = true;
            } else {
                // Start a new drawing.
                setShouldBlockVisualizationUpdates(true);
                // The first click uses the raw position, since the degree filter needs an existing
                // template origin.
                originPos = mapPositionFrom(ev);
            }
            templateOriginPosition = originPos;
            // Origin and end are the same, so the new template starts as a zero-length segment
            // until the mouse moves.
            startNewDrawing(originPos, originPos);
        }
    }

    protected void startNewDrawing(Position originPos, Position endPos) {
        wallDrawingTemplate = new WallDrawingTemplate(this, originPos, endPos);
    }

    /**
     * Positions are filtered only while drawing with a known origin and without Ctrl or Command
     * held; the filter is built around the template's current originPoint, which may already be
     * snapped to an existing wall point.
     */
    private Position templatingMapPositionFrom(MouseEvent ev) {
        Position position = presentationModel.createPosition(ev.getPoint());
        if (isDrawing() && !wallDrawingTemplate.isDontSnapToDegrees() && !ShortcutKeyUtility.isCtrlOrCmdKeyDown(ev)) {
            FifteenDegreesPointFilter filter = new FifteenDegreesPointFilter(wallDrawingTemplate.originPoint);
            return position.getMap().createPosition(filter.apply(position.getPoint()));
        } else {
            return position;
        }
    }

    /**
     * The changes were applied while drawing, so recording the command only makes them undoable
     * and redoable; the list is cleared afterwards, which is why the command keeps its own copy.
     */
    public void addUndoToStack(List<Undoable> undoables) {
        try {
            commandExecutor.executeAndRecord(createUndoablesAsCommand(undoables));
        } catch (CommandException e) {
            // On failure the exception is rethrown unchecked and the list is left uncleared.
            throw new RuntimeException(e);
        }
        undoables.clear();
    }

    private Command createUndoablesAsCommand(List<Undoable> undoables) {
        CompositeUndoable undoable = new CompositeUndoable(new ArrayList<>(undoables));
        return new AbstractCommand() {
            @Override
            public void execute() throws CommandException {
                // Nothing to execute.
            }

            @Override
            public void redo() {
                undoable.redo();
            }

            @Override
            public void undo() {
                // Cancelling first removes any live template before the recorded walls are
                // reverted and clears the origin, so drawing does not resume from a reverted
                // point.
                cancelDrawing(true);
                undoable.undo();
            }
        };
    }

    private Position mapPositionFrom(MouseEvent ev) {
        return presentationModel.createPosition(ev.getPoint());
    }

    @Override
    public void mouseReleased(MouseEvent ev) {
        super.mouseReleased(ev);
    }

    @Override
    public void mouseMoved(MouseEvent ev) {
        // Stored even when not drawing, so activate can resume drawing towards the last known
        // mouse position.
        mouseMovedPosition = templatingMapPositionFrom(ev);

        if (isDrawing()) {
            Position position = mouseMovedPosition;
            // Snapping here only moves the preview end; walls are split only on completion.
            SegmentPoint snapToPoint = wallDrawingTemplate.findExistingNonTemplateWallPoint(position);
            if (snapToPoint != null) {
                position = snapToPoint.getPosition();
            }
            // Moves the existing segment points unless a rebuild is pending.
            wallDrawingTemplate.refresh(position);
        }
    }

    @Override
    public void activate() {
        super.activate();
        // Resumes the chain after a deactivate that kept the origin.
        if (!templateOriginPosition.isUnknown()) {
            setShouldBlockVisualizationUpdates(true);
            startNewDrawing(templateOriginPosition, mouseMovedPosition);
        }
    }

    @Override
    public void deactivate() {
        // The origin is kept so activate can resume drawing.
        cancelDrawing(false);
        // Timing and per-type counts are reported only when analytics is enabled for this tool and
        // counts were recorded.
        if (this.analyticsService.isEnabled(getUntranslatedName()) && !totalByType.isEmpty()) {
            TaskParams params = new TaskParams.Builder()
                    .duration(this.stopWatch.getTime())
                    .totalByType(this.totalByType)
                    .build();
            this.analyticsService.onTask(getUntranslatedName(), null, params);
        }
        super.deactivate();
    }

    @Override
    public void toolDigitSubOption(int digit) {
        wallService.selectWallTypeByDigit(digit);
    }

    @Override
    public String getName() {
        return TOOL_NAME;
    }

    @Override
    public String getHTMLDescription() {
        return MessageFormat.format(Messages.getString("WallTool.HtmlDescription"), OS.getModifierKey());
    }

    @Override
    public ImageView getJavaFXIcon() {
        return ThemeIcon.TOOL_WALL.getToolSizedImageView();
    }

    @Override
    public ImageView getJavaFXIconSelected() {
        return ThemeIcon.TOOL_WALL_WHITE.getToolSizedImageView();
    }

    @Override
    public void refreshCursor() {
        setCursor(icon.getCursor());
    }

    @Override
    public String getLocaleKeyForToolName() {
        return WALL_TOOL_NAME_LOCALE_KEY;
    }

    protected String getToolOriginType() {
        // Passed to the wall service with every segment this tool's templates create.
        return "WALL_TOOL";
    }
}
