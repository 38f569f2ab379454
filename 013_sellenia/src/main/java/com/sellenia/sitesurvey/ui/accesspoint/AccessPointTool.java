/*
 * Access point placement tool. It passes every collaborator unchanged to BaseAccessPointTool and
 * supplies its own localized name, HTML description and toolbar icon. On activation it runs the
 * base activation, then switches the Bluetooth tool flag off.
 */
package com.sellenia.sitesurvey.ui.accesspoint;

import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.brand.IconManager;
import com.sellenia.sitesurvey.ui.capacityrelatedarea.SnapperController;
import com.sellenia.sitesurvey.ui.map.presentationmodel.MapPresentationModel;
import com.sellenia.ui.graphics.layers.DefaultLayerController;
import com.sellenia.ui.graphics.layers.LayerController;
import com.sellenia.ui.menu.PopupMenu;
import com.sellenia.accesspoint.AnalyticsHandler;
import com.sellenia.accesspoint.CommandHistory;
import com.sellenia.accesspoint.AccessPointService;

import javafx.scene.image.ImageView;

public class AccessPointTool extends BaseAccessPointTool {

    /**
     * Loaded once when the class is initialized and returned by getName. The HTML description, by
     * contrast, is looked up on each call.
     */
    public static final String TOOL_NAME = Messages.getString("AccessPointTool.Name");

    public AccessPointTool(AccessPointService accessPointService, MapPresentationModel mapPresentationModel, CommandHistory commandExecutor, PopupMenu contextMenu, IAccessPointRadioConfigurationController radioConfigurationController,
                           DefaultLayerController defaultLayerController, LayerController layerController, AccessPointToolBehaviour behaviour, AccessPointHandleSource handleSource, SnapperController snapperController, RadioFinder radioFinder, AnalyticsHandler analyticsHandler) {
        super(accessPointService, mapPresentationModel, commandExecutor, contextMenu, radioConfigurationController, defaultLayerController, layerController, behaviour, handleSource, snapperController, radioFinder, analyticsHandler);
    }

    @Override
    public String getName() {
        return TOOL_NAME;
    }

    @Override
    public String getHTMLDescription() {
        return Messages.getString("AccessPointTool.HtmlDescription");
    }

    @Override
    public ImageView getJavaFXIcon() {
        return IconManager.getIconImageViewForToolBar("icon-access-point.png");
    }

    @Override
    public void activate() {
        super.activate();
        setIsBluetoothToolOn(false);
    }

}
