/*
 * Map tool that places alignment positions by clicking. On a left-button press it converts the
 * clicked point into a map position. It then runs the model's currently selected position callback
 * on that position, wrapped in an atomic command that the command history executes and records.
 * Other buttons add nothing beyond the base class handling, and mouse release does nothing at all.
 * The options node given at construction is returned as the tool's options. The cursor is set at
 * construction and again on refresh.
 */
package com.sellenia.sitesurvey.ui.referencepoint;

import com.sellenia.accesspoint.AlignmentAxisModel;
import com.sellenia.accesspoint.AnalyticsHandler;
import com.sellenia.accesspoint.CommandHistory;
import com.sellenia.accesspoint.PositionCallback;
import com.sellenia.entity.commands.AtomicOperationCommand;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.brand.IconManager;
import com.sellenia.sitesurvey.ui.map.presentationmodel.MapPresentationModel;
import com.sellenia.survey.model.map.Position;
import com.sellenia.ui.event.MouseEvent;
import com.sellenia.ui.graphics.layers.LayerController;
import com.sellenia.ui.tool.BaseTool;

import java.util.Optional;

import javafx.scene.Node;
import javafx.scene.image.ImageView;

public class FloorAlignmentTool extends BaseTool {

    private static final String FLOOR_ALIGNMENT_TOOL_CURSOR = "cursor_floor_alignment";

    public static final String ICON_NAME = "icon-alignment-points.png";
    /**
     * Resolved once, when the class is initialised.
     */
    public static final String NAME = Messages.getString("FloorAlignmentTool.Name");

    private final MapPresentationModel mapPresentationModel;
    private final Optional<Node> optionsNode;
    private final AlignmentAxisModel aligmentAxisModel;
    private final CommandHistory commandExecutor;

    public FloorAlignmentTool(MapPresentationModel mapPresentationModel, Optional<Node> optionsNode, AlignmentAxisModel aligmentAxisModel,
            CommandHistory commandExecutor, LayerController layerController, AnalyticsHandler analyticsService) {
        super(layerController, analyticsService);
        this.mapPresentationModel = mapPresentationModel;
        this.optionsNode = optionsNode;
        this.aligmentAxisModel = aligmentAxisModel;
        this.commandExecutor = commandExecutor;
        setCursor(IconManager.getIconAsJfxCursor(FLOOR_ALIGNMENT_TOOL_CURSOR));
    }

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public String getHTMLDescription() {
        return Messages.getString("FloorAlignmentTool.Description");
    }

    @Override
    public ImageView getJavaFXIcon() {
        return IconManager.getIconImageViewForToolBar(ICON_NAME);
    }

    @Override
    public void mousePressed(MouseEvent event) {
        // The base class handles every button before the left-button check.
        super.mousePressed(event);
        if (!event.isLeftMouseButton()) {
            return;
        }
        final Position position = this.mapPresentationModel.createPosition(event.getPoint());
        // The callback is read at press time, so a selection changed afterwards does not affect
        // this command.
        PositionCallback callback = this.aligmentAxisModel.getSelectedOption();
        AtomicOperationCommand command = new AtomicOperationCommand(new Runnable() {

            @Override
            public void run() {
                // Uses the position captured at press time together with the callback captured
                // then.
                callback.accept(position);
            }
        });
        this.commandExecutor.executeAndRecordQuietly(command);
    }

    @Override
    public void mouseReleased(MouseEvent event) {
        // Do nothing
    }

    @Override
    public Optional<Node> getOptionsNode() {
        return this.optionsNode;
    }

    @Override
    public void refreshCursor() {
        setCursor(IconManager.getIconAsJfxCursor(FLOOR_ALIGNMENT_TOOL_CURSOR));
    }
}
