/*
 * Builds the top-level report menu entry, with a localized name and long text and a shared rule
 * for when it is disabled.
 */
package com.sellenia.sitesurvey.ui.report;

import com.sellenia.locale.Messages;
import com.sellenia.ui.util.DisableableAction;
import com.sellenia.ui.util.DisableableActionHelper;

import java.util.function.Consumer;

import javafx.event.ActionEvent;

public class ReportMenuAction extends DisableableAction {

    public ReportMenuAction(DisableableActionHelper disableableActionHelper) {
        // The helper supplies the disable condition: the entry is off while the survey recorder is
        // active, the crop tool is selected or the application is locked.
        super(Messages.getString("ReportMenuAction.Name"), disableableActionHelper.surveyRecorderActiveOrCropToolSelectedOrApplicationLocked());
        setLongText(Messages.getString("ReportMenuAction.LongDescription"));
    }

    @Override
    public Consumer<ActionEvent> eventHandler() {
        // Triggering the entry does nothing; only its menu items run actions.
        return event -> {};
    }
}
