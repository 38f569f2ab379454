/*
 * Menu and toolbar action that opens a project file by delegating to
 * ProjectUIService.openSelectedFile, with a localized name and description, the FILE_OPEN shortcut
 * and an open icon.
 */
package com.sellenia.sitesurvey.ui.project;

import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.brand.IconManager;
import com.sellenia.sitesurvey.ui.shortcutKeys.ShortcutKeyUtility;
import com.sellenia.ui.util.DisableableAction;
import com.sellenia.ui.util.DisableableActionHelper;

import java.util.function.Consumer;

import javafx.event.ActionEvent;

public class FileOpenAction extends DisableableAction {

    private final ProjectUIService service;

    public FileOpenAction(ProjectUIService service, DisableableActionHelper disableableActionHelper) {
        super(Messages.getString("FileOpenAction.Name"),
                disableableActionHelper.surveyRecorderActiveOrCropToolSelectedOrApplicationLocked());
        this.service = service;
        setLongText(Messages.getString("FileOpenAction.LongDescription"));
        setAccelerator(ShortcutKeyUtility.getKeyCodeCombination(ShortcutKeyUtility.ActionName.FILE_OPEN));
        setGraphic(IconManager.getIconAsImageView("topbar-icon-open.png"));
    }

    @Override
    public Consumer<ActionEvent> eventHandler() {
        // All choosing and loading is left to the service, and the event itself is not used.
        return event -> service.openSelectedFile();
    }
}
