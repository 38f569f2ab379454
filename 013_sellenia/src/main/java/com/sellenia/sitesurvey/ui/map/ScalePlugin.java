/*
 * Plugin that adds map scale support: on start it creates a scale tool and registers it together
 * with two layers, a scale layer and a scale text box layer. All three receive the same scale
 * meter and presentation model instances. Only the text box layer is given the command history and
 * the length unit setting.
 */
package com.sellenia.sitesurvey.ui.map;

import com.sellenia.accesspoint.AnalyticsHandler;
import com.sellenia.accesspoint.CommandHistory;
import com.sellenia.accesspoint.LengthUnitSetting;
import com.sellenia.sitesurvey.ui.map.jfx.MapModel;
import com.sellenia.sitesurvey.ui.map.jfx.layers.scale.ScaleLayer;
import com.sellenia.sitesurvey.ui.map.jfx.layers.scale.ScaleTextBoxLayer;
import com.sellenia.sitesurvey.ui.map.presentationmodel.MapPresentationModel;
import com.sellenia.sitesurvey.ui.plugin.Plugin;
import com.sellenia.sitesurvey.ui.plugin.PluginManager;

public class ScalePlugin implements Plugin {

    /**
     * Key for the text box layer; it must differ from `ID`, which the tool and the scale layer
     * already use.
     */
    public static final String SCALE_TEXT_BOX_LAYER_ID = ScaleTextBoxLayer.class.getName();
    public static final String ID = ScalePlugin.class.getName();
    private final MapPresentationModel mapPresentationModel;
    /**
     * Created in `start`, so it stays null until the plugin manager starts the plugin.
     */
    private MapScaleTool scaleTool;
    private final ScaleMeter scaleMeter;
    private final MapModel mapModel;
    private final CommandHistory commandExecutor;
    private final LengthUnitSetting lengthUnitSelection;
    private final AnalyticsHandler analyticsService;

    public ScalePlugin(MapPresentationModel mapPresentationModel, ScaleMeter scaleMeter,
                       MapModel mapModel, CommandHistory commandExecutor, LengthUnitSetting lengthUnitSelection,
                       AnalyticsHandler analyticsService) {
        this.mapPresentationModel = mapPresentationModel;
        this.scaleMeter = scaleMeter;
        this.mapModel = mapModel;
        this.commandExecutor = commandExecutor;
        this.lengthUnitSelection = lengthUnitSelection;
        this.analyticsService = analyticsService;
    }

    @Override
    public void start(PluginManager pluginManager) {
        scaleTool = new MapScaleTool(scaleMeter, mapPresentationModel, analyticsService);
        // The tool and the scale layer are registered under the same `ID` key, through separate
        // `addTool` and `addLayer` calls.
        pluginManager.addTool(ID, scaleTool);
        pluginManager.addLayer(ID, new ScaleLayer(mapModel, scaleMeter, mapPresentationModel));
        pluginManager.addLayer(SCALE_TEXT_BOX_LAYER_ID,
                new ScaleTextBoxLayer(mapModel, scaleMeter, mapPresentationModel, commandExecutor, lengthUnitSelection));
    }
}
