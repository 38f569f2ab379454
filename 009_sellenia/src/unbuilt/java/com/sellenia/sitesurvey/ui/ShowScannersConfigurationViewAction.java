/*
 * Action, bound to a shortcut key, that opens the scanners configuration mini view. Its enabled
 * state is computed once at construction and again on every change of the application scanning
 * state. That state comes from the helper's condition for an active survey recorder, a selected
 * crop tool or a locked application.
 */
package com.sellenia.sitesurvey.ui;

import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.scanning.ApplicationScanningState;
import com.sellenia.sitesurvey.ui.shortcutKeys.ShortcutKeyUtility;
import com.sellenia.ui.util.DisableableAction;
import com.sellenia.ui.util.DisableableActionHelper;

import java.util.function.Consumer;

import javafx.event.ActionEvent;

public class ShowScannersConfigurationViewAction extends DisableableAction {

    private final MiniViewsManager miniViewsManager;
    private final ApplicationScanningState applicationScanningState;

    public ShowScannersConfigurationViewAction(MiniViewsManager miniViewsManager,
                                               DisableableActionHelper disableableActionHelper,
                                               ApplicationScanningState applicationScanningState) {
        super(Messages.getString("ShowDevicesAction.title"),
                disableableActionHelper.surveyRecorderActiveOrCropToolSelectedOrApplicationLocked());
        this.miniViewsManager = miniViewsManager;
        this.applicationScanningState = applicationScanningState;
        // Scanning state changes re-evaluate the enabled state; the call after the accelerator
        // sets the initial one.
        applicationScanningState.addStateListener(this::updateEnabledState);
        setAccelerator(ShortcutKeyUtility.getKeyCodeCombination(ShortcutKeyUtility.ActionName.SHOW_DEVICE_CONFIGURATION));
        updateEnabledState();
    }

    @Override
    public Consumer<ActionEvent> eventHandler() {
        // Passes null to the manager on every trigger; the event itself is ignored.
        return event -> miniViewsManager.showScannersConfigurationView(null);
    }
}
