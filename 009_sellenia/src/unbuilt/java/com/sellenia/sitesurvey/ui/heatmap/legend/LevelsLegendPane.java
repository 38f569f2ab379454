/*
 * Draws the legend for level-based heatmaps: on each refresh it repaints a canvas with the
 * heatmap's level colors and labels for one user-defined area. It also adds the legend popup menu
 * to the visualization options view. The model, contour model, painter, canvas and update support
 * come from AbstractLegendPane.
 */
package com.sellenia.sitesurvey.ui.heatmap.legend;

import com.sellenia.commons.event.UpdateSupport;
import com.sellenia.sitesurvey.SiteSurveyApplication;
import com.sellenia.sitesurvey.heatmap.UserDefinedAreaSelectionService;
import com.sellenia.sitesurvey.heatmap.levels.Levels;
import com.sellenia.sitesurvey.heatmap.type.Heatmap;
import com.sellenia.sitesurvey.model.capacityrelatedareas.UserDefinedArea;
import com.sellenia.sitesurvey.ui.heatmap.HeatmapOptionsPopupController;
import com.sellenia.survey.application.ui.analysis.VisualizationOptionsView;
import com.sellenia.ui.javafx.JavaFXUtil;

import java.util.Optional;
import java.util.UUID;

import javafx.scene.layout.BorderPane;

public class LevelsLegendPane extends AbstractLegendPane {

    private final UserDefinedAreaSelectionService areaSelectionService;

    public LevelsLegendPane(SiteSurveyApplication app,
                            UpdateSupport legendUpdateSupport,
                            BorderPane legendBar,
                            UserDefinedAreaSelectionService areaSelectionService,
                            HeatmapOptionsPopupController heatmapOptionsPopupController) {
        super(app, legendUpdateSupport, legendBar, heatmapOptionsPopupController);
        this.areaSelectionService = areaSelectionService;
    }

    @Override
    protected void addPopupOptionsToView(VisualizationOptionsView visualizationOptionsView) {
        // A new menu is built each time from the inherited legend and contour models.
        LegendPopupMenu legendPopupMenu = new LegendPopupMenu(model, contourModel);
        legendPopupMenu.addToOptionsView(visualizationOptionsView);
    }

    @Override
    public void refresh() {
        // The heatmap is read once on the calling thread, so the queued drawing uses this instance
        // even if the model changes before it runs.
        Heatmap heatmap = model.heatmap().get();
        // With no levels, the previous drawing is left as it is.
        if (heatmap.getLevels().isEmpty()) {
            return;
        }
        Optional<UserDefinedArea> selectedArea = areaSelectionService.getFirstSelectedAreaOrLargest();
        // Uses the first selected area, or the largest one, and falls back to
        // Levels.DEFAULT_AREA_ID when no area is present.
        UUID areaId = selectedArea.isPresent() ? selectedArea.get().getUuid() : Levels.DEFAULT_AREA_ID;


        // Clears the pane and adds the canvas again, paints the level colors and then the labels,
        // and only after drawing notifies listeners of the shared legend update support.
        JavaFXUtil.runLaterInJfxThread(() -> {
            getChildren().clear();
            addCanvas();
            painter.paintLevelsLegend(legendCanvas, heatmap, areaId);
            painter.drawLevelsLabelsFX(legendCanvas, heatmap, new LegendReportPreferences(Levels.DEFAULT_AREA_ID, "", true, true, true, false, 0.7f, 0), areaId);
            legendUpdateSupport.stateUpdated();
        });
    }
}
