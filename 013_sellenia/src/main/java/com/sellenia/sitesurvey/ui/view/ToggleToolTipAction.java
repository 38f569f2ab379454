/*
 * Toggles tooltip visibility, storing the flag in CurrentDisplaySettings and copying it onto
 * Swing's shared ToolTipManager.
 */
package com.sellenia.sitesurvey.ui.view;

import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.ui.CurrentDisplaySettings;
import com.sellenia.sitesurvey.ui.shortcutKeys.ShortcutKeyUtility;
import com.sellenia.ui.util.BaseAction;

import java.util.function.Consumer;

import javafx.event.ActionEvent;

import javax.swing.ToolTipManager;

public class ToggleToolTipAction extends BaseAction {

    private final CurrentDisplaySettings currentDisplaySettings;

    public ToggleToolTipAction(CurrentDisplaySettings currentDisplaySettings) {
        super(Messages.getString("ToggleToolTipAction.ToolTips"));
        this.currentDisplaySettings = currentDisplaySettings;
        // The stored flag is applied once here. The listener below applies it again whenever the
        // settings report an update, so changes made elsewhere also reach Swing.
        ToolTipManager.sharedInstance().setEnabled(currentDisplaySettings.isTooltipsVisible());

        setAccelerator(ShortcutKeyUtility.getKeyCodeCombination(ShortcutKeyUtility.ActionName.TOOL_TIPS));
        currentDisplaySettings.addUpdateListener(() -> ToolTipManager.sharedInstance()
                .setEnabled(currentDisplaySettings.isTooltipsVisible()));
    }

    @Override
    public Consumer<ActionEvent> eventHandler() {
        return (evt) -> {
            // Flips the stored flag and switches Swing tooltips at once instead of waiting for the
            // update listener; for example, visible true becomes false and tooltips turn off.
            boolean nextVisibility = !currentDisplaySettings.isTooltipsVisible();
            currentDisplaySettings.setTooltipsVisible(nextVisibility);
            ToolTipManager.sharedInstance().setEnabled(nextVisibility);
        };
    }

}
