/*
 * An access point tool for Bluetooth beacons. It reuses all press, drag and release behavior from
 * BaseAccessPointTool. It tells the configuration controller that Bluetooth mode is on while
 * active and off on deactivation. It also forces the Bluetooth layer visible on activation and
 * after every mouse release, and it supplies its own name, description, icon and cursor. Keeping
 * that layer visible matters because AntennaHandlePolicy hides handles for non-WLAN radios
 * whenever it is hidden.
 */
package com.sellenia.sitesurvey.ui.accesspoint;

import com.sellenia.accesspoint.AccessPointService;
import com.sellenia.accesspoint.AnalyticsHandler;
import com.sellenia.accesspoint.CommandHistory;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.brand.IconManager;
import com.sellenia.sitesurvey.ui.capacityrelatedarea.SnapperController;
import com.sellenia.sitesurvey.ui.map.presentationmodel.MapPresentationModel;
import com.sellenia.ui.event.MouseEvent;
import com.sellenia.ui.graphics.layers.DefaultLayerController;
import com.sellenia.ui.graphics.layers.LayerController;
import com.sellenia.ui.menu.PopupMenu;

import javafx.scene.image.ImageView;

public class BluetoothBeaconTool extends BaseAccessPointTool {

    private static final String CURSOR_BLUETOOTH_BEACON = "cursor_ble";
    /**
     * Looked up once, when the class is initialized, so a later locale change doesn't affect it.
     */
    public static final String TOOL_NAME = Messages.getString("BluetoothBeaconTool.Name");

    public BluetoothBeaconTool(AccessPointService service,
                               MapPresentationModel mapPresentationModel,
                               CommandHistory executor,
                               PopupMenu apPopUpMenu,
                               IAccessPointRadioConfigurationController accessPointConfigurationController,
                               DefaultLayerController layerController,
                               LayerController bluetoothLayerController,
                               AccessPointToolBehaviour accessPointToolBehaviour,
                               AccessPointHandleSource handleSource,
                               SnapperController snapperController,
                               RadioFinder radioFinder,
                               AnalyticsHandler analyticsHandler) {
        super(service, mapPresentationModel, executor, apPopUpMenu, accessPointConfigurationController, layerController, bluetoothLayerController, accessPointToolBehaviour, handleSource, snapperController, radioFinder, analyticsHandler);
        // Runs after the base constructor, replacing the access point cursor set there.
        setCursor(IconManager.getIconAsJfxCursor(CURSOR_BLUETOOTH_BEACON));
    }

    @Override
    public String getName() {
        return TOOL_NAME;
    }

    @Override
    public String getHTMLDescription() {
        return Messages.getString("BluetoothBeaconTool.HtmlDescription");
    }

    @Override
    public ImageView getJavaFXIcon() {
        return IconManager.getIconImageViewForToolBar("icon-ble-device.png");
    }

    @Override
    public void activate() {
        super.activate();
        setIsBluetoothToolOn(true);
        getBluetoothLayerController().setLayerVisible(true);
    }

    @Override
    public void deactivate() {
        // The flag is cleared before the base deactivation, so it is already off when the
        // analytics report is sent.
        setIsBluetoothToolOn(false);
        super.deactivate();
    }

    @Override
    public void mouseReleased(MouseEvent event) {
        // The base release runs first so the drag is finished before the layer is made visible
        // again.
        super.mouseReleased(event);
        // Keep the Bluetooth layer visible after a mouse release
        getBluetoothLayerController().setLayerVisible(true);

    }

    @Override
    public void refreshCursor() {
        setCursor(IconManager.getIconAsJfxCursor(CURSOR_BLUETOOTH_BEACON));
    }
}
