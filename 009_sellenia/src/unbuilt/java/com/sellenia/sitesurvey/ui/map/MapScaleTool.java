/*
 * Map tool for measuring distances. Pressing the left button anchors a scale meter at that map
 * point, and dragging or releasing pulls the meter's other end to the pointer. Each left release
 * counts as one use. Mouse points are converted to map points through the presentation model
 * before they reach the meter. On deactivation the tool clears the meter and, if analytics is
 * enabled for this tool and uses were counted, reports the elapsed time and the counts before the
 * base class deactivates.
 */
package com.sellenia.sitesurvey.ui.map;

import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.brand.ThemeIcon;
import com.sellenia.sitesurvey.cloud.event.param.TaskParams;
import com.sellenia.sitesurvey.ui.map.presentationmodel.MapPresentationModel;
import com.sellenia.support.ReportingHooks;
import com.sellenia.ui.event.MouseEvent;
import com.sellenia.ui.graphics.layers.NullLayerController;
import com.sellenia.ui.tool.BaseTool;

import javafx.scene.image.ImageView;

public class MapScaleTool extends BaseTool {


    //region -- Constants --

    private static final String MAP_SCALE_TOOL_NAME_LOCALE_KEY = "MapScaleTool.Name";

    //endregion


    //region -- Private fields --

    private final ScaleMeter meter;
    private MapPresentationModel mapPresentationModel;

    //endregion


    //region -- Constructor --

    public MapScaleTool(
            ScaleMeter meter,
            MapPresentationModel mapPresentationModel,
            ReportingHooks analyticsService) {
        super(NullLayerController.INSTANCE, analyticsService);
        this.meter = meter;
        this.mapPresentationModel = mapPresentationModel;
        setCursor(ThemeIcon.CURSOR_SCALE.getCursor());
    }

    //endregion

    //region -- Method implementations --

    @Override
    public String getName() {
        return Messages.getString("MapScaleTool.Name");
    }

    @Override
    public String getHTMLDescription() {
        return Messages.getString("MapScaleTool.Description");
    }

    @Override
    public ImageView getJavaFXIcon() {
        return ThemeIcon.TOOL_SCALE.getToolSizedImageView();
    }

    @Override
    public ImageView getJavaFXIconSelected() {
        return ThemeIcon.TOOL_SCALE_WHITE.getToolSizedImageView();
    }

    @Override
    public void deactivate() {
        meter.clear();
        // totalByType and stopWatch come from the base class. The report is skipped when nothing
        // was counted, which includes a null map.
        if (analyticsService.isEnabled(getUntranslatedName()) && totalByType != null && !totalByType.isEmpty()) {
            TaskParams params = new TaskParams.Builder()
                    .duration(stopWatch.getTime())
                    .totalByType(totalByType)
                    .build();
            analyticsService.onTask(getUntranslatedName(), null, params);
        }
        super.deactivate();
    }

    @Override
    public void mousePressed(com.sellenia.ui.event.MouseEvent event) {
        // The base class handles the press first, and only the left button starts a new
        // measurement.
        super.mousePressed(event);
        if (event.isLeftMouseButton()) {
            meter.startFrom(mapPresentationModel.createPosition(event.getPoint()).getPoint());
        }
    }

    @Override
    public void mouseDragged(com.sellenia.ui.event.MouseEvent event) {
        leftMousePullTo(event);
    }

    @Override
    public void mouseReleased(com.sellenia.ui.event.MouseEvent event) {
        // The release also moves the end point, so the final position is applied even if no drag
        // event came before it.
        leftMousePullTo(event);
        if (event.isLeftMouseButton()) {
            // The use is counted under the localized name returned by getName.
            incrementComponentCount(getName());
        }
    }

    private void leftMousePullTo(com.sellenia.ui.event.MouseEvent event) {
        if (event.isLeftMouseButton()) {
            meter.pullTo(mapPresentationModel.createPosition(event.getPoint()).getPoint());
        }
    }
    

    //endregion

    //region -- Public protected methods --
    
    @Override
    public void refreshCursor() {
        setCursor(ThemeIcon.CURSOR_SCALE.getCursor());
    }

    //endregion

    @Override
    public String getLocaleKeyForToolName() {
        // Returns the same key that getName translates.
        return MAP_SCALE_TOOL_NAME_LOCALE_KEY;
    }


}
