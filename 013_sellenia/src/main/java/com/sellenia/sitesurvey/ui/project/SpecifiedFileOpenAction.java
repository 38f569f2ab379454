/*
 * Menu action that reopens one local file, labelled with the mnemonic number and the file's name;
 * index 2 and /data/site.esx give "2 site.esx". Triggering it hands the file to
 * ProjectUIService.openFileWithUnsavedDataCheck.
 */
package com.sellenia.sitesurvey.ui.project;

import com.sellenia.locale.Messages;
import com.sellenia.ui.util.DisableableAction;
import com.sellenia.ui.util.DisableableActionHelper;

import java.io.File;
import java.text.MessageFormat;
import java.util.function.Consumer;

import javafx.event.ActionEvent;

public class SpecifiedFileOpenAction extends DisableableAction {

    private final File file;
    private final ProjectUIService service;

    public SpecifiedFileOpenAction(
            final File file,
            final int index,
            final ProjectUIService service,
            final DisableableActionHelper disableCollection) {
        super(createName(file, index), disableCollection.surveyRecorderActiveOrCropToolSelectedOrApplicationLocked());
        this.file = file;
        this.service = service;
        setLongText(MessageFormat.format(Messages.getString("SpecifiedFileOpenAction.OpenSpecifiedFileFormat"), file.getName())); //$NON-NLS-1$
    }

    private static String createName(final File file, final int mnemonicIndex) {
        return MessageFormat.format("{0} {1}", String.valueOf(mnemonicIndex), file.getName()); //$NON-NLS-1$
    }

    @Override
    public Consumer<ActionEvent> eventHandler() {
        // Opening the file, including any prompt about unsaved data, is left entirely to the
        // service; the action only keeps the file and the service.
        return event -> service.openFileWithUnsavedDataCheck(file);
    }

}
