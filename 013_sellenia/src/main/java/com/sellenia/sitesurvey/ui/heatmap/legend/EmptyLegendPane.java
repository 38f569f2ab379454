/*
 * Placeholder legend pane that draws nothing. It has no popup menu, and its refresh only notifies
 * the shared legend update listeners on the JavaFX thread. When it becomes the bar's center,
 * LegendView hides the background and the bar.
 */
package com.sellenia.sitesurvey.ui.heatmap.legend;

import com.sellenia.commons.event.UpdateSupport;
import com.sellenia.sitesurvey.SiteSurveyApplication;
import com.sellenia.ui.javafx.JavaFXUtil;

import javafx.scene.layout.BorderPane;

class EmptyLegendPane extends AbstractLegendPane
{
    final LegendView legendView;

    public EmptyLegendPane( LegendView legendView,
                            SiteSurveyApplication application,
                            UpdateSupport legendUpdateSupport,
                            BorderPane legendBar )
    {
        super( application, legendUpdateSupport, legendBar );
        this.legendView = legendView;
    }

    @Override
    protected LegendPopupMenu createPopup( boolean m )
    {
        return null;
    }

    @Override
    public void refresh()
    {
        // Nothing is drawn here, but listeners still get notified so they react the same way as
        // after a real pane's refresh.
        JavaFXUtil.runLaterInJfxThread( () ->
            legendUpdateSupport.stateUpdated() );
    }
}
