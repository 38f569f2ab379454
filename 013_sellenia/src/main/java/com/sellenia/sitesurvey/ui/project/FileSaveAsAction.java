/*
 * Action that runs the save-as flow of an EsxSaveUI on the IO executor, passing empty values for
 * both optional arguments.
 */
package com.sellenia.sitesurvey.ui.project;

import com.sellenia.locale.Messages;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.ui.util.DisableableAction;
import com.sellenia.ui.util.DisableableActionHelper;

import java.util.Optional;
import java.util.concurrent.Executor;
import java.util.function.Consumer;

import javafx.event.ActionEvent;

public class FileSaveAsAction extends DisableableAction {

    private final WindowContext parent;
    final EsxSaveUI saveUI;
    private final Executor ioOperationExecutor;

    public FileSaveAsAction(WindowContext parent, DisableableActionHelper disableableActionHelper,
                            EsxSaveUI saveUI, Executor ioOperationExecutor) {
        super(Messages.getString("FileSaveAsAction.Name"),
                disableableActionHelper.surveyRecorderActiveOrCropToolSelected());
        this.parent = parent;
        this.ioOperationExecutor = ioOperationExecutor;
        setLongText(Messages.getString("FileSaveAsAction.LongDescription"));
        this.saveUI = saveUI;
    }

    /**
     * Runs the save as flow of <code>saveUI</code> on the IO executor.
     */
    private void saveAs() {
        // Handed to the IO executor, so the event handler returns at once and the save-as flow
        // runs on another thread.
        ioOperationExecutor.execute(new Runnable() {
            @Override
            public void run() {
                saveUI.saveAs(Optional.empty(), Optional.empty());
            }
        });
    }

    @Override
    public Consumer<ActionEvent> eventHandler() {
        return event -> {
            saveAs();
        };
    }
}
