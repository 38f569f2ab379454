/*
 * Legend pane with no drawing and no popup options; its refresh only tells the legend update
 * listeners that state changed. The click handling inherited from AbstractLegendPane still
 * applies.
 */
package com.sellenia.sitesurvey.ui.heatmap.legend;

import com.sellenia.commons.event.UpdateSupport;
import com.sellenia.sitesurvey.SiteSurveyApplication;
import com.sellenia.sitesurvey.ui.heatmap.HeatmapOptionsPopupController;
import com.sellenia.survey.application.ui.analysis.VisualizationOptionsView;
import com.sellenia.ui.javafx.JavaFXUtil;

import javafx.scene.layout.BorderPane;

public class EmptyLegendPane extends AbstractLegendPane
{

    public EmptyLegendPane(SiteSurveyApplication application, UpdateSupport legendUpdateSupport,
            BorderPane invoker, HeatmapOptionsPopupController heatmapOptionsPopupController)
    {
        super(application, legendUpdateSupport, invoker, heatmapOptionsPopupController);
    }

    /**
     * Adds nothing, so the options view gets no legend-specific entries from this pane.
     */
    @Override
    protected void addPopupOptionsToView(VisualizationOptionsView visualizationOptions)
    {

    }

    @Override
    public void refresh()
    {
        // Notification is deferred to the JavaFX thread, so listeners run there whatever thread
        // calls refresh.
        JavaFXUtil.runLaterInJfxThread( () -> legendUpdateSupport.stateUpdated() );
    }
}
