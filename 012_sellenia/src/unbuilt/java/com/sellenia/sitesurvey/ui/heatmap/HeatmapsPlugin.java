/*
 * Adds heatmap graphics to the map as one layer. The constructor hands a private composite element
 * to a HeatmapGraphicsMapper, together with the transform, publisher, updater and contour
 * visibility model. start then starts that mapper and registers the same element with the plugin
 * manager.
 */
package com.sellenia.sitesurvey.ui.heatmap;

import com.sellenia.commons.geometry.transform.Transform;
import com.sellenia.sitesurvey.heatmap.ContourVisibilityModel;
import com.sellenia.sitesurvey.heatmap.HeatmapPublisher;
import com.sellenia.sitesurvey.ui.plugin.Plugin;
import com.sellenia.sitesurvey.ui.plugin.PluginManager;
import com.sellenia.ui.graphics.CompositeGraphicsElement;
import com.sellenia.ui.graphics.GraphicsUpdater;

public class HeatmapsPlugin implements Plugin
{
    /**
     * The fully qualified class name, used as the key under which start registers the layer.
     */
    public static final Object ID = HeatmapsPlugin.class.getName();
    
    private final CompositeGraphicsElement layer = new CompositeGraphicsElement();
    private final HeatmapGraphicsMapper heatmapGraphicsMapper;
    
    public HeatmapsPlugin(Transform transform, HeatmapPublisher heatmapPublisher, GraphicsUpdater graphicsUpdater, ContourVisibilityModel contourVisibilityModel)
    {
        this.heatmapGraphicsMapper = new HeatmapGraphicsMapper(layer, 
                graphicsUpdater, transform, heatmapPublisher, contourVisibilityModel);
    }
    
    @Override
    public void start(PluginManager pluginManager)
    {
        // The mapper is started before the layer is registered, so it is already running when the
        // manager receives the layer.
        heatmapGraphicsMapper.start();
        pluginManager.addLayer(ID, layer);
    }
}
