/*
 * Provides a map tool for placing alignment points on a floor. A left click turns the screen point
 * into a map position and hands it to the position callback that the alignment axis manager
 * currently exposes. The callback runs inside an atomic command on the command history. The tool
 * also supplies its name, icons, cursor and an optional options node for the settings panel.
 */
package com.sellenia.sitesurvey.ui.referencepoint;

import com.sellenia.entity.commands.AtomicOperationCommand;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.brand.ThemeIcon;
import com.sellenia.sitesurvey.ui.SettingsPanelController;
import com.sellenia.sitesurvey.ui.map.presentationmodel.MapPresentationModel;
import com.sellenia.survey.model.map.Position;
import com.sellenia.ui.event.MouseEvent;
import com.sellenia.ui.graphics.layers.LayerController;
import com.sellenia.ui.tool.BaseTool;
import com.sellenia.support.AlignmentAxisManager;
import com.sellenia.support.AxisPositionCallback;
import com.sellenia.support.CommandHistory;
import com.sellenia.support.ReportingHooks;

import java.util.Optional;

import javafx.scene.Node;
import javafx.scene.image.ImageView;

public class FloorAlignmentTool extends BaseTool {

    private static final String FLOOR_ALIGNMENT_TOOL_NAME_LOCALE_KEY = "FloorAlignmentTool.Name"; // NOSONAR
    /**
     * The name is resolved once, when the class loads, so a locale change made later does not
     * update it.
     */
    public static final String NAME = Messages.getString(FLOOR_ALIGNMENT_TOOL_NAME_LOCALE_KEY);

    private final MapPresentationModel mapPresentationModel;
    private final Optional<Node> optionsNode;
    private final AlignmentAxisManager alignmentAxisModel;
    private final CommandHistory commandExecutor;

    public FloorAlignmentTool(MapPresentationModel mapPresentationModel, Optional<Node> optionsNode, AlignmentAxisManager alignmentAxisModel, CommandHistory commandExecutor, LayerController layerController, ReportingHooks reportingHooks) {
        super(layerController, reportingHooks);
        this.mapPresentationModel = mapPresentationModel;
        this.optionsNode = optionsNode;
        this.alignmentAxisModel = alignmentAxisModel;
        this.commandExecutor = commandExecutor;
        // The cursor is set here and set again in refreshCursor, so the tool shows the alignment
        // cursor from the start.
        this.setCursor(ThemeIcon.CURSOR_ALIGNMENT_POINTS.getCursor());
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
        return ThemeIcon.TOOL_ALIGNMENT_POINT.getToolSizedImageView();
    }

    @Override
    public ImageView getJavaFXIconSelected() {
        return ThemeIcon.TOOL_ALIGNMENT_POINT_WHITE.getToolSizedImageView();
    }

    @Override
    public void mousePressed(MouseEvent event) {
        // The base tool sees every press before the button filter, whichever button was used.
        super.mousePressed(event);

        // Only the left button places a point, so right and middle clicks change nothing after the
        // base handling.
        if (!event.isLeftMouseButton()) {
            return;
        }

        Position position = this.mapPresentationModel.createPosition(event.getPoint());
        // The callback is fetched at click time rather than stored, so whichever callback the
        // manager holds at that moment receives the position.
        AxisPositionCallback callback = this.alignmentAxisModel.getPositionCallback();
        // Wrapping the call in an atomic command routes the position change through the command
        // history instead of calling the callback directly.
        AtomicOperationCommand command = new AtomicOperationCommand(() -> callback.onPositionChosen(position));
        this.commandExecutor.executeQuietly(command);
    }

    /**
     * Releasing the button has no effect, and the base tool's release handling is not called.
     */
    @Override
    public void mouseReleased(com.sellenia.ui.event.MouseEvent event) {
    }

    @Override
    public Optional<Node> getCompactOptionsNode(SettingsPanelController settingsPanelController) {
        // The options node is given at construction and returned as is; the settings panel
        // controller is not used, and an empty Optional means the tool shows no options.
        return this.optionsNode;
    }

    @Override
    public void refreshCursor() {
        this.setCursor(ThemeIcon.CURSOR_ALIGNMENT_POINTS.getCursor());
    }

    /**
     * Returns the raw key, not the translated NAME, so callers can do their own lookup.
     */
    @Override
    public String getLocaleKeyForToolName() {
        return FLOOR_ALIGNMENT_TOOL_NAME_LOCALE_KEY;
    }
}
