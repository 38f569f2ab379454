/*
 * Starts a new project after checking for unsaved data, and keeps visualization updates blocked
 * for the whole exchange. Blocking is turned on before the check. If the check lets the user
 * proceed, the flag is cleared by the callback handed to newProject. Otherwise it is cleared at
 * once.
 */
package com.sellenia.sitesurvey.ui.project;

import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.project.Check;
import com.sellenia.sitesurvey.ui.shortcutKeys.ShortcutKeyUtility;
import com.sellenia.ui.tool.VisualizationControl;
import com.sellenia.ui.util.DisableableAction;
import com.sellenia.ui.util.DisableableActionHelper;

import java.util.Optional;
import java.util.function.Consumer;

import javafx.event.ActionEvent;

public class FileNewAction extends DisableableAction {

    private final ProjectUIService projectUiService;
    private final Check unsavedDataCheck;
    private final VisualizationControl visualizationControl;

    public FileNewAction(ProjectUIService projectUiService, Check unsavedDataCheck, DisableableActionHelper disableableActionHelper,
                         VisualizationControl visualizationControl) {
        super(Messages.getString("FileNewAction.Name"), disableableActionHelper.surveyRecorderActiveOrCropToolSelectedOrApplicationLocked());
        this.projectUiService = projectUiService;
        this.unsavedDataCheck = unsavedDataCheck;
        this.visualizationControl = visualizationControl;

        setLongText(Messages.getString("FileNewAction.LongDescription"));
        setAccelerator(ShortcutKeyUtility.getKeyCodeCombination(ShortcutKeyUtility.ActionName.FILE_NEW));
    }

    @Override
    public Consumer<ActionEvent> eventHandler() {
        return event -> {
            // Blocked before the check, so the display stays frozen while the unsaved-data check
            // runs.
            visualizationControl.setShouldBlockVisualizationUpdates(true);
            unsavedDataCheck.allowsToProceed(createNew -> {
                if (createNew) {
                    // Unblocking is passed to newProject as its callback, so when updates resume
                    // is decided by newProject rather than here.
                    projectUiService.newProject(Optional.of((Runnable) () -> visualizationControl.setShouldBlockVisualizationUpdates(false)));
                } else {
                    visualizationControl.setShouldBlockVisualizationUpdates(false);
                }
            });
        };
    }
}
