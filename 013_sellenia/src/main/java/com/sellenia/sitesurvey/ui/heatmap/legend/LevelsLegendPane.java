/*
 * Draws the levels-style legend for the current heatmap. On refresh it picks the area whose levels
 * are shown. Then, on the JavaFX thread, it rebuilds the pane's children, paints the level colors
 * and labels onto the inherited canvas, and notifies the shared legend update listeners.
 */
package com.sellenia.sitesurvey.ui.heatmap.legend;

import com.sellenia.commons.event.UpdateSupport;
import com.sellenia.sitesurvey.SiteSurveyApplication;
import com.sellenia.sitesurvey.heatmap.UserDefinedAreaSelectionProvider;
import com.sellenia.sitesurvey.heatmap.levels.Levels;
import com.sellenia.sitesurvey.heatmap.type.Heatmap;
import com.sellenia.sitesurvey.model.capacityrelatedareas.UserDefinedArea;
import com.sellenia.ui.javafx.JavaFXUtil;

import java.util.Optional;
import java.util.UUID;

import javafx.scene.layout.BorderPane;

public class LevelsLegendPane extends AbstractLegendPane
{
    private final UserDefinedAreaSelectionProvider userDefinedAreaSelectionProvider;

    public LevelsLegendPane( SiteSurveyApplication application, UpdateSupport legendUpdateSupport, BorderPane legendBar, UserDefinedAreaSelectionProvider userDefinedAreaSelectionProvider )
    {
        super( application, legendUpdateSupport, legendBar );
        this.userDefinedAreaSelectionProvider = userDefinedAreaSelectionProvider;
    }

    @Override
    protected LegendPopupMenu createPopup( boolean m )
    {
        return new LegendPopupMenu( invoker, model, contourModel );
    }

    public void refresh()
    {
        final Heatmap currentHeatmap = model.heatmap().get();

        // A heatmap without levels leaves the previous drawing in place and sends no update
        // notification.
        if( currentHeatmap.getLevels().isEmpty() )
            return;

        // The first selected user-defined area, or else the largest, decides whose levels are
        // drawn. Without any area, the default area id is used.
        final Optional<UserDefinedArea> selectedAreaOrLargest = userDefinedAreaSelectionProvider.getFirstSelectedAreaOrLargest();
        final UUID currentArea = selectedAreaOrLargest.isPresent() ? selectedAreaOrLargest.get().getUuid() : Levels.DEFAULT_AREA_ID;

        // The heatmap and area are read before this point and captured, so the deferred drawing
        // uses those values.
        JavaFXUtil.runLaterInJfxThread( () ->
        {
            // remove all children
            getChildren().clear();

            // Clearing removed the old canvas, so background and canvas are added again before
            // painting onto legendCanvas.
            addBackgroundAndCanvas();

            painter.paintLevelsLegend( legendCanvas, currentHeatmap, currentArea );

            painter.drawLevelsLabelsFX( legendCanvas, currentHeatmap, new LegendReportPreferences( Levels.DEFAULT_AREA_ID, "", true, true,
                    true, false, 7.0f / 10.0f, 0 ), currentArea );

            // Sent only after painting, so listeners see the finished legend.
            legendUpdateSupport.stateUpdated();
        } );
    }
}
