/*
 * Menu action that runs the normal save-as flow with the writer's static compatible-write flag
 * switched on. The flag is switched off again when save-as reports its result.
 */
package com.sellenia.sitesurvey.ui.project.export;

import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.project.writer.ProjectWriter;
import com.sellenia.sitesurvey.ui.project.FileSaveAsAction;
import com.sellenia.ui.util.DisableableAction;
import com.sellenia.ui.util.DisableableActionHelper;

import java.util.Optional;
import java.util.function.Consumer;

import javafx.event.ActionEvent;

public class FileExportCiscoCompatibleAction extends DisableableAction {

    private static final String TITLE = Messages.getString("FileExport.ExportToCiscoDnacFormat");
    private final FileSaveAsAction saveAsAction;

    public FileExportCiscoCompatibleAction(DisableableActionHelper uiStateHelper, FileSaveAsAction saveAsAction) {
        // The label adds an ellipsis because the action opens a dialog, and it is disabled under a
        // broader helper condition that also covers the landing screen.
        super(TITLE + "...", uiStateHelper.surveyRecorderActiveOrCropToolSelectedOrApplicationLockedOrLandingScreenActive());
        this.saveAsAction = saveAsAction;
    }

    @Override
    public Consumer<ActionEvent> eventHandler() {
        return this::doAction;
    }

    private void doAction(ActionEvent event) {
        // The flag is global state set before save-as starts. It is cleared only from the result
        // callback, whatever Boolean that callback receives, so it stays set until save-as invokes
        // it.
        ProjectWriter.CISCO_COMPATIBLE_WRITE_PROPERTY.set(true);
        saveAsAction.saveAs(Optional.of((Consumer<Boolean>) result -> ProjectWriter.CISCO_COMPATIBLE_WRITE_PROPERTY.set(false)));
    }
}
