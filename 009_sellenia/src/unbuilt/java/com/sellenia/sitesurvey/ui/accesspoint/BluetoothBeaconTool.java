/*
 * Map tool for placing Bluetooth beacons. It takes all access-point editing behaviour from
 * BaseAccessPointTool and supplies its own name, HTML description, icons and cursor. Activating it
 * sets the Bluetooth-tool flag and shows the Bluetooth layer. Deactivating clears the flag before
 * the base class deactivates. After every mouse release the layer is made visible again, once the
 * base handling has run.
 */
package com.sellenia.sitesurvey.ui.accesspoint;

import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.brand.ThemeIcon;
import com.sellenia.sitesurvey.ui.capacityrelatedarea.SnapperController;
import com.sellenia.sitesurvey.ui.map.presentationmodel.MapPresentationModel;
import com.sellenia.support.AccessPointEditor;
import com.sellenia.support.CommandHistory;
import com.sellenia.support.ReportingHooks;
import com.sellenia.ui.event.MouseEvent;
import com.sellenia.ui.graphics.layers.DefaultLayerController;
import com.sellenia.ui.graphics.layers.LayerController;
import com.sellenia.ui.menu.PopupMenu;

import javafx.scene.image.ImageView;

public class BluetoothBeaconTool extends BaseAccessPointTool {
    /**
     * Kept as a constant so that TOOL_NAME and getLocaleKeyForToolName resolve through the same
     * key.
     */
    private static final String BLUETOOTH_BEACON_TOOL_NAME_LOCALE_KEY = "BluetoothBeaconTool.Name";
    /**
     * Resolved once, when the class initialises, so this value keeps whatever language was active
     * at that moment.
     */
    public static final String TOOL_NAME = Messages.getString(BLUETOOTH_BEACON_TOOL_NAME_LOCALE_KEY);

    public BluetoothBeaconTool(AccessPointEditor accessPointEditor,
        MapPresentationModel mapPresentationModel,
        CommandHistory commandExecutor,
        PopupMenu popupMenu,
        IAccessPointRadioConfigurationController accessPointRadioConfigurationController,
        DefaultLayerController measuredAccessPointsLayerController,
        LayerController accessPointsLayerController,
        AccessPointToolBehaviour toolBehaviour,
        AccessPointHandleSource accessPointHandleSource,
        SnapperController calibrationQualityController,
        RadioFinder radioFinder,
        ReportingHooks reportingHooks) {
        super(accessPointEditor,
            mapPresentationModel,
            commandExecutor,
            popupMenu,
            accessPointRadioConfigurationController,
            measuredAccessPointsLayerController,
            accessPointsLayerController,
            toolBehaviour,
            accessPointHandleSource,
            calibrationQualityController,
            radioFinder,
            reportingHooks);


        // Set after the base constructor runs; refreshCursor later reapplies the same beacon
        // cursor.
        setCursor(ThemeIcon.CURSOR_BLUETOOTH_BEACON.getCursor());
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
        return ThemeIcon.TOOL_BLE_DEVICE.getToolSizedImageView();
    }

    @Override
    public ImageView getJavaFXIconSelected() {
        return ThemeIcon.TOOL_BLE_DEVICE_WHITE.getToolSizedImageView();
    }

    @Override
    public void activate() {
        // Base activation runs first, and the Bluetooth flag and layer visibility are then applied
        // on top of it.
        super.activate();
        setIsBluetoothToolOn(true);
        getBluetoothLayerController().setLayerVisible(true);
    }

    @Override
    public void deactivate() {
        // The flag is cleared before base deactivation, which is the reverse of the order used in
        // activate.
        setIsBluetoothToolOn(false);
        super.deactivate();
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        super.mouseReleased(e);
        // Re-showing the layer after the base release handling leaves it visible after every
        // release, whatever state that handling left it in.
        getBluetoothLayerController().setLayerVisible(true);
    }

    @Override
    public void refreshCursor() {
        setCursor(ThemeIcon.CURSOR_BLUETOOTH_BEACON.getCursor());
    }

    @Override
    public String getLocaleKeyForToolName() {
        return BLUETOOTH_BEACON_TOOL_NAME_LOCALE_KEY;
    }

}
