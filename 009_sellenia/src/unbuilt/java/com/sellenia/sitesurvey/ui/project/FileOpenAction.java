/*
 * Open-project action with a keyboard shortcut and a toolbar icon; triggering it hands all the
 * work to ProjectUIService.openSelectedFile. Its disable condition comes from a different helper
 * check than the new and merge actions use, one that leaves out the landing screen.
 */
package com.sellenia.sitesurvey.ui.project;

import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.brand.ThemeIcon;
import com.sellenia.sitesurvey.ui.shortcutKeys.ShortcutKeyUtility;
import com.sellenia.sitesurvey.ui.shortcutKeys.ShortcutKeyUtility.ActionName;
import com.sellenia.ui.util.DisableableAction;
import com.sellenia.ui.util.DisableableActionHelper;

import java.util.function.Consumer;

import javafx.event.ActionEvent;

public class FileOpenAction extends DisableableAction {

    private final ProjectUIService service;

    public FileOpenAction(ProjectUIService service,
                          DisableableActionHelper disableableActionHelper) {
        super(Messages.getString("FileOpenAction.Name"),
            disableableActionHelper.surveyRecorderActiveOrCropToolSelectedOrApplicationLocked());
        this.service = service;
        this.setLongText(Messages.getString("FileOpenAction.LongDescription"));
        this.setAccelerator(ShortcutKeyUtility.getKeyCodeCombination(ActionName.FILE_OPEN));
        this.setGraphic(ThemeIcon.TOPBAR_OPEN.getImageView());
    }

    @Override
    public Consumer<ActionEvent> eventHandler() {
        return e -> service.openSelectedFile();
    }
}
