/*
 * Action on the tooltip shortcut that flips the tooltip visibility stored in the shared display
 * settings.
 */
package com.sellenia.sitesurvey.ui.view;

import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.ui.CurrentDisplaySettings;
import com.sellenia.sitesurvey.ui.shortcutKeys.ShortcutKeyUtility;
import com.sellenia.sitesurvey.ui.shortcutKeys.ShortcutKeyUtility.ActionName;
import com.sellenia.ui.util.BaseAction;

import java.util.function.Consumer;

import javafx.event.ActionEvent;

public class ToggleToolTipAction extends BaseAction {

    private final CurrentDisplaySettings currentDisplaySettings;

    public ToggleToolTipAction(CurrentDisplaySettings currentDisplaySettings) {
        // The label and accelerator come from the message bundle and the shortcut table, not from
        // the settings.
        super(Messages.getString("ToggleToolTipAction.ToolTips"));
        this.currentDisplaySettings = currentDisplaySettings;
        setAccelerator(ShortcutKeyUtility.getKeyCodeCombination(ActionName.TOOL_TIPS));
    }

    @Override
    public Consumer<ActionEvent> eventHandler() {
        return event -> {
            // Reads the current flag and writes its negation, so true becomes false and false
            // becomes true, and each activation toggles once.
            boolean tooltipsVisible = !currentDisplaySettings.isTooltipsVisible();
            currentDisplaySettings.setTooltipsVisible(tooltipsVisible);
        };
    }

}
