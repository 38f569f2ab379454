/*
 * Wall-drawing tool whose template receives both the drawing's origin and its end position and
 * reports the rectangle flag, so the base template draws a rectangle, with degree snapping turned
 * off. The rest of the class gives the tool its identity: a localized name, a description, icons
 * and an origin type label.
 */
package com.sellenia.sitesurvey.ui.wall;

import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.brand.ThemeIcon;
import com.sellenia.sitesurvey.model.walls.WallSegment;
import com.sellenia.sitesurvey.model.walls.WallType;
import com.sellenia.sitesurvey.ui.attenuationsettings.AttenuativeElementTypeSettingsView;
import com.sellenia.sitesurvey.ui.map.presentationmodel.MapPresentationModel;
import com.sellenia.support.CommandHistory;
import com.sellenia.support.ReportingHooks;
import com.sellenia.support.WallService;
import com.sellenia.survey.model.map.Position;
import com.sellenia.ui.graphics.layers.LayerController;

import javafx.scene.image.ImageView;

public class RectangularWallTool extends WallTool {

    private static final String WALL_TOOL_NAME_LOCALE_KEY = "RectangularWallTool.Name";
    /**
     * The name is looked up once when the class loads, so a later locale change does not alter the
     * name this tool returns.
     */
    private static final String TOOL_NAME = Messages.getString(WALL_TOOL_NAME_LOCALE_KEY);

    public RectangularWallTool(WallService wallService, MapPresentationModel mapPresentationModel, CommandHistory commandHistory,
            AttenuativeElementTypeSettingsView<WallType, WallSegment> settingsView, LayerController layerController,
            ReportingHooks reportingHooks) {
        super(ThemeIcon.CURSOR_WALL_RECTANGULAR, wallService, mapPresentationModel, commandHistory,
                settingsView, layerController, reportingHooks);
    }

    @Override
    protected void startNewDrawing(Position drawingOriginPosition, Position drawingEndPosition) {
        // Both the origin and the end position are handed to the template, which the base class
        // combines with the rectangle flag below.
        this.wallDrawingTemplate = new RectangularDrawingTemplate(this, drawingOriginPosition, drawingEndPosition);
    }

    @Override
    public String getName() {
        return TOOL_NAME;
    }

    @Override
    public String getLocaleKeyForToolName() {
        return WALL_TOOL_NAME_LOCALE_KEY;
    }

    @Override
    public String getHTMLDescription() {
        return Messages.getString("RectangularWallTool.HtmlDescription");
    }

    @Override
    public ImageView getJavaFXIcon() {
        return ThemeIcon.TOOL_RECTANGULAR_WALL.getToolSizedImageView();
    }

    @Override
    public ImageView getJavaFXIconSelected() {
        return ThemeIcon.TOOL_RECTANGULAR_WALL_WHITE.getToolSizedImageView();
    }

    @Override
    protected String getToolOriginType() {
        // This label identifies drawings made with this tool and differs from the labels of the
        // other wall tools.
        return "WALL_TOOL_RECTANGULAR";
    }

    /**
     * Static nested class that only overrides two flags of the base template; it holds no tool
     * reference beyond what the base constructor receives.
     */
    static class RectangularDrawingTemplate extends WallDrawingTemplate {

        RectangularDrawingTemplate(RectangularWallTool owner, Position drawingOriginPosition, Position drawingEndPosition) {
            super(owner, drawingOriginPosition, drawingEndPosition);
        }

        @Override
        protected boolean isDrawAsRectangle() {
            return true;
        }

        @Override
        public boolean isDontSnapToDegrees() {
            return true;
        }

    }

}
