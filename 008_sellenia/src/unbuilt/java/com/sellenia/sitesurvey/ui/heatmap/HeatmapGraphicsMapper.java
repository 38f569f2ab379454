/*
 * Keeps a graphics layer in step with the published heatmap by clearing the composite root and
 * redrawing it through a renderer bound to that root and the view transform. A redraw happens when
 * the transform, the published heatmap, contour visibility or the active map changes. The
 * constructor only wires the objects; nothing is drawn until start is called, and the heatmap is
 * drawn only while the active map is the heatmap's own map.
 */
package com.sellenia.sitesurvey.ui.heatmap;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.commons.geometry.transform.Transform;
import com.sellenia.sitesurvey.heatmap.ContourVisibilityModel;
import com.sellenia.sitesurvey.heatmap.HeatmapPublisher;
import com.sellenia.sitesurvey.heatmap.area.DefaultHeatmapAreaRenderer;
import com.sellenia.sitesurvey.model.map.selection.ActiveMapSelection;
import com.sellenia.ui.graphics.CompositeGraphicsElement;
import com.sellenia.ui.graphics.GraphicsUpdater;

public class HeatmapGraphicsMapper {
    
    private final CompositeGraphicsElement heatmapRoot;
    private final DefaultHeatmapAreaRenderer heatmapAreaRenderer;

    private final GraphicsUpdater graphicsUpdater;

    private final Transform transform;

    private final HeatmapPublisher publisher;
    
    private final ContourVisibilityModel contourVisibilityModel;
	private final ActiveMapSelection mapSelection;
    
    public HeatmapGraphicsMapper(CompositeGraphicsElement heatmapRoot, GraphicsUpdater graphicsUpdater, Transform transform, HeatmapPublisher publisher, ContourVisibilityModel contourVisibilityModel, ActiveMapSelection mapSelection) {
        this.heatmapRoot = heatmapRoot;
        this.contourVisibilityModel = contourVisibilityModel;
		this.mapSelection = mapSelection;
        this.heatmapAreaRenderer = new DefaultHeatmapAreaRenderer(heatmapRoot, transform);
        this.graphicsUpdater = graphicsUpdater;
        this.transform = transform;
        this.publisher = publisher;
    }
    
    /**
     * Registers four listeners that each trigger a full redraw, then draws once so the layer is
     * current without waiting for an event. Calling start again would add a second set of
     * listeners.
     */
    public void start() {
        transform.addListener(new UpdateListener() {
            @Override
            public void stateUpdated() {
                update();
            }
        });
        publisher.addUpdateListener(new UpdateListener() {
            @Override
            public void stateUpdated() {
                update();
            }
        });
        contourVisibilityModel.addUpdateListener(new UpdateListener() {
            @Override
            public void stateUpdated() {
                update();
            }
        });
        mapSelection.addSelectionUpdateListener(new UpdateListener() {
			@Override
			public void stateUpdated() {
				update();
			}
		});
        update();
    }

    private void update() {
        // Clearing first makes each update replace the previous drawing, so when the map check
        // below fails the layer stays empty.
        heatmapRoot.removeAll();
        heatmapAreaRenderer.setBorderEnabled(contourVisibilityModel.isContoursVisible());
        if (mapSelection.getSelectedObject().equals(publisher.getHeatmap().getMap())) {
        	  publisher.getHeatmap().render(heatmapAreaRenderer);	
        }
        // Notifies even when nothing was drawn, so that a cleared layer is also repainted.
        this.graphicsUpdater.notifyGraphicsUpdated();
    }
    
}
