/*
 * Starts a new project once the unsaved-data check allows it. Visualization updates are blocked
 * before the check runs. They are unblocked either by the completion callback handed to newProject
 * or, when the user declines, straight away.
 */
package com.sellenia.sitesurvey.ui.project;

import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.project.Check;
import com.sellenia.sitesurvey.ui.shortcutKeys.ShortcutKeyUtility;
import com.sellenia.sitesurvey.ui.shortcutKeys.ShortcutKeyUtility.ActionName;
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

    public FileNewAction(ProjectUIService projectUiService,
                         Check unsavedDataCheck,
                         DisableableActionHelper disableableActionHelper,
                         VisualizationControl visualizationControl) {
        super(Messages.getString("FileNewAction.Name"),
            disableableActionHelper.surveyRecorderActiveOrCropToolSelectedOrApplicationLockedOrLandingScreenActive());
        this.projectUiService = projectUiService;
        this.unsavedDataCheck = unsavedDataCheck;
        this.visualizationControl = visualizationControl;
        this.setLongText(Messages.getString("FileNewAction.LongDescription"));
        this.setAccelerator(ShortcutKeyUtility.getKeyCodeCombination(ActionName.FILE_NEW));
    }

    @Override
    public Consumer<ActionEvent> eventHandler() {
        return e -> {
            // Both branches below must clear this flag: the proceed branch passes the unblock as
            // newProject's completion callback, and the decline branch clears it directly. If
            // either branch is missed, the view stays frozen.
            visualizationControl.setShouldBlockVisualizationUpdates(true);
            unsavedDataCheck.allowsToProceed(proceed -> {
                if (proceed) {
                    projectUiService.newProject(Optional.of(() -> visualizationControl.setShouldBlockVisualizationUpdates(false)));
                } else {
                    visualizationControl.setShouldBlockVisualizationUpdates(false);
                }});
            };
	}
}
