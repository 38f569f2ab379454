/*
 * Adds a map layer that shows the GPS position. The layer is built once in the constructor from
 * the map model, the active map selection and the GPS service. start then registers it with the
 * plugin manager under this class's name.
 */
package com.sellenia.sitesurvey.ui.gps;

import com.sellenia.sitesurvey.model.map.selection.ActiveMapSelection;
import com.sellenia.sitesurvey.ui.map.jfx.MapModel;
import com.sellenia.sitesurvey.ui.map.jfx.layers.gps.GpsPositionLayer;
import com.sellenia.sitesurvey.ui.plugin.Plugin;
import com.sellenia.sitesurvey.ui.plugin.PluginManager;
import com.sellenia.survey.application.gps.GpsService;

public class GPSPlugin implements Plugin {
    /**
     * Key used for the layer in the plugin manager; the fully qualified name of this class.
     */
    public static final Object ID = GPSPlugin.class.getName();
    private GpsPositionLayer gpsPositionLayer;

    public GPSPlugin(
        GpsService gpsService,
        ActiveMapSelection activeMapSelection,
        MapModel mapModel) {
        
        gpsPositionLayer = new GpsPositionLayer(mapModel, activeMapSelection, gpsService);
    }

    @Override
    public void start(PluginManager pluginManager) {
        pluginManager.addLayer(ID, gpsPositionLayer);
    }

}
