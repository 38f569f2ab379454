/*
 * Plugin that, once started, registers the map scale tool and two map layers with the plugin
 * manager, all sharing one ScaleMeter and the map presentation model. The tool and the drawing
 * layer are registered under the plugin's own ID, and the text box layer under an ID taken from
 * its class name. The constructor only stores its collaborators, and nothing is created until
 * start.
 */
package com.sellenia.sitesurvey.ui.map;

import com.sellenia.sitesurvey.ui.map.jfx.MapModel;
import com.sellenia.sitesurvey.ui.map.jfx.layers.scale.ScaleLayer;
import com.sellenia.sitesurvey.ui.map.jfx.layers.scale.ScaleTextBoxLayer;
import com.sellenia.sitesurvey.ui.map.presentationmodel.MapPresentationModel;
import com.sellenia.sitesurvey.ui.plugin.Plugin;
import com.sellenia.sitesurvey.ui.plugin.PluginManager;
import com.sellenia.support.CommandHistory;
import com.sellenia.support.LengthUnitSetting;
import com.sellenia.support.ReportingHooks;

public class ScalePlugin implements Plugin {

    /**
     * Distinct ID so the text box layer is registered apart from the drawing layer, which uses the
     * plugin ID.
     */
    public static final String SCALE_TEXT_BOX_LAYER_ID = ScaleTextBoxLayer.class.getName();
    public static final String ID = ScalePlugin.class.getName();

    private final MapPresentationModel mapPresentationModel;
    private final ScaleMeter scaleMeter;
    private final MapModel mapModel;
    private final CommandHistory commandExecutor;
    private final LengthUnitSetting lengthUnitSelection;
    private final ReportingHooks analyticsService;

    public ScalePlugin(MapPresentationModel mapPresentationModel, ScaleMeter scaleMeter, MapModel mapModel,
                       CommandHistory commandExecutor, LengthUnitSetting lengthUnitSelection,
                       ReportingHooks analyticsService) {
        this.mapPresentationModel = mapPresentationModel;
        this.scaleMeter = scaleMeter;
        this.mapModel = mapModel;
        this.commandExecutor = commandExecutor;
        this.lengthUnitSelection = lengthUnitSelection;
        this.analyticsService = analyticsService;
    }

    @Override
    public void start(PluginManager pluginManager) {
        // Each call to start builds a new tool and new layers, and all three use the meter passed
        // to the constructor.
        MapScaleTool mapScaleTool = new MapScaleTool(scaleMeter, mapPresentationModel, analyticsService);
        pluginManager.addTool(ID, mapScaleTool);
        pluginManager.addLayer(ID, new ScaleLayer(mapModel, scaleMeter, mapPresentationModel));
        pluginManager.addLayer(SCALE_TEXT_BOX_LAYER_ID,
                new ScaleTextBoxLayer(mapModel, scaleMeter, mapPresentationModel, commandExecutor, lengthUnitSelection));
    }
}
