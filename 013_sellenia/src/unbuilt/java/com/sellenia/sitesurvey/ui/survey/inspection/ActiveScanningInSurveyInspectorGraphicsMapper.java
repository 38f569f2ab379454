/*
 * Draws the inspector's selected route scanning on the map. Inspector updates, map model updates
 * and changes to the inspector's active flag each request a repaint. updateGraphics then rebuilds
 * the single root element and adds a graphic only when the inspector is active, has a selected
 * scanning and that scanning's position is visible.
 */
package com.sellenia.sitesurvey.ui.survey.inspection;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.sitesurvey.ui.map.presentationmodel.MapPresentationModel;
import com.sellenia.ui.graphics.AbstractGraphicsMapper;
import com.sellenia.ui.graphics.CompositeGraphicsElement;
import com.sellenia.ui.graphics.GraphicsElement;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;

public class ActiveScanningInSurveyInspectorGraphicsMapper extends AbstractGraphicsMapper
{
    private final SurveyInspector inspector;
    private final ActiveScanningGraphicsFactory factory;
    /**
     * A single container that is emptied and refilled on each update; getGraphics always returns
     * this same instance.
     */
    private CompositeGraphicsElement root;
    private final MapPresentationModel mapPresentationModel;

    public ActiveScanningInSurveyInspectorGraphicsMapper(SurveyInspector inspector, ActiveScanningGraphicsFactory factory,
                                                         MapPresentationModel mapPresentationModel)
    {
        this.inspector = inspector;
        this.mapPresentationModel = mapPresentationModel;
        // Each of the three sources only requests a repaint; the drawing itself is rebuilt in
        // updateGraphics.
        this.inspector.addUpdateListener(new UpdateListener()
        {
            public void stateUpdated()
            {
                requestRepaint();
            }
        });
        this.factory = factory;
        this.root = new CompositeGraphicsElement();

        this.mapPresentationModel.addUpdateListener(new UpdateListener()
        {
            public void stateUpdated()
            {
                requestRepaint();
            }
        });

        inspector.activeProperty().addListener(new ChangeListener<Boolean>()
        {
            @Override
            public void changed(final ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue)
            {
                requestRepaint();
            }
        });
    }

    @Override
    public GraphicsElement getGraphics()
    {
        return root;
    }

    @Override
    public void updateGraphics()
    {
        // Cleared first, so a deactivated inspector or a lost selection leaves nothing drawn.
        this.root.removeAll();
        if (inspector.hasSelectedScanning() && inspector.activeProperty().get())
        {
            RouteScanning scanning = selectedRecordingScanning();
            // A scanning whose position the map model reports as not visible is skipped, which
            // leaves root empty.
            if (mapPresentationModel.isVisible(scanning.position()))
                this.root.add(factory.createGraphics(scanning));
        }
    }

    private RouteScanning selectedRecordingScanning()
    {
        return inspector.selectedRecordingScanning();
    }

}
