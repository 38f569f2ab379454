/*
 * Save-as action that forwards to EsxSaveUI.saveAs. The menu event passes no callback, while other
 * code can call saveAs with one to learn the result. No licence check is made here.
 */
package com.sellenia.sitesurvey.ui.project;

import com.sellenia.locale.Messages;
import com.sellenia.ui.util.DisableableAction;
import com.sellenia.ui.util.DisableableActionHelper;

import java.util.Optional;
import java.util.function.Consumer;

import javafx.event.ActionEvent;

public class FileSaveAsAction extends DisableableAction {

    private final EsxSaveUI esxSaveUi;

    public FileSaveAsAction(DisableableActionHelper disableableActionHelper, EsxSaveUI saveUI) {
        super(Messages.getString("FileSaveAsAction.Name"), disableableActionHelper.surveyRecorderActiveOrCropToolSelected());
        this.setLongText(Messages.getString("FileSaveAsAction.LongDescription"));
        this.esxSaveUi = saveUI;
    }

    @Override
    public Consumer<ActionEvent> eventHandler() {
	    return e -> saveAs(Optional.empty());
    }

    public void saveAs(Optional<Consumer<Boolean>> callback) {
        esxSaveUi.saveAs(callback);
    }
}
