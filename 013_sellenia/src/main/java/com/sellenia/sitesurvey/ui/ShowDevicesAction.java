/*
 * A shortcut-enabled action that starts device configuration. It is enabled only when the base
 * disable rule allows it and the scanning state is true. The enabled state is re-evaluated on the
 * JavaFX thread whenever the scanning state changes. The handler checks the state again before
 * starting.
 */
package com.sellenia.sitesurvey.ui;

import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.scanning.ApplicationScanningState;
import com.sellenia.sitesurvey.ui.device.DeviceConfiguration;
import com.sellenia.sitesurvey.ui.shortcutKeys.ShortcutKeyUtility;
import com.sellenia.ui.javafx.JavaFXUtil;
import com.sellenia.ui.util.DisableableAction;
import com.sellenia.ui.util.DisableableActionHelper;

import java.util.function.Consumer;

import javafx.event.ActionEvent;

public class ShowDevicesAction extends DisableableAction {

    private final DeviceConfiguration deviceConfiguration;
    private final ApplicationScanningState applicationScanningState;

    public ShowDevicesAction(DeviceConfiguration deviceConfiguration, DisableableActionHelper disableableActionHelper, ApplicationScanningState applicationScanningState) {
        super(Messages.getString("ShowDevicesAction.title"), disableableActionHelper.surveyRecorderActiveOrCropToolSelectedOrApplicationLocked());
        this.deviceConfiguration = deviceConfiguration;
        this.applicationScanningState = applicationScanningState;
        applicationScanningState.addStateListener(() -> JavaFXUtil.runLaterInJfxThread(this::updateEnabledState));
        setAccelerator(ShortcutKeyUtility.getKeyCodeCombination(ShortcutKeyUtility.ActionName.SHOW_DEVICE_CONFIGURATION));
        // First evaluation, made once both fields are assigned.
        updateEnabledState();
    }

    @Override
    public void updateEnabledState() {
        // applicationScanningState is null until the constructor assigns it, so any earlier call
        // uses only the base rule.
        if (applicationScanningState == null) {
            super.updateEnabledState();
        } else {
            // Example: base not disabled and scanning true gives enabled. Either base disabled or
            // scanning false disables the action.
            setDisabled(actionDisabledProperty().get() || !applicationScanningState.getState());
        }
    }

    @Override
    public Consumer<ActionEvent> eventHandler() {
        return this::showDevicesIfScanningStateIsEnabled;
    }

    private void showDevicesIfScanningStateIsEnabled(@SuppressWarnings("unused") ActionEvent event) {
        // The state is checked again when the action fires, so a trigger that arrives after
        // scanning turns off does nothing.
        if (applicationScanningState.getState()) {
            deviceConfiguration.start();
        }
    }

}
