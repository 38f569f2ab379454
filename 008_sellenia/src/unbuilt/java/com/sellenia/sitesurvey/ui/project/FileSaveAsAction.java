/*
 * Swing action that asks the shared save UI for a save-as of the current project on the IO
 * executor. It is blocked by the same "Save" licence feature as the plain save action. Unlike that
 * action, it neither clears focus nor commits text-field edits before handing off the work.
 */
package com.sellenia.sitesurvey.ui.project;

import com.sellenia.sitesurvey.license.features.FeatureManager;
import com.sellenia.sitesurvey.project.ProjectService;
import com.sellenia.sitesurvey.ui.EvaluationMode;
import com.sellenia.ui.util.BaseAction;

import java.awt.event.ActionEvent;
import java.util.concurrent.Executor;

public class FileSaveAsAction extends BaseAction {

    private static final long serialVersionUID = 1L;
    private final ProjectService projectService;
    /**
     * Not final, unlike the other fields, and assigned last in the constructor; nothing here
     * reassigns it afterwards.
     */
    private EsxSaveUI saveUI;
    private final Executor ioOperationExecutor;

    public FileSaveAsAction(ProjectService projectService, EsxSaveUI saveUI, Executor ioOperationExecutor) {
        super(Messages.getString("FileSaveAsAction.Name"));
        this.projectService = projectService;
        this.ioOperationExecutor = ioOperationExecutor;

        putValue(SHORT_DESCRIPTION, Messages.getString("FileSaveAsAction.ShortDescription"));
        putValue(LONG_DESCRIPTION, Messages.getString("FileSaveAsAction.LongDescription"));
        putMnemonic(Messages.getString("FileSaveAsAction.MnemonicKey"));
        // The icon is set to null so this action shows no small icon, unlike the plain save
        // action.
        putValue(SMALL_ICON, null);

    this.saveUI = saveUI;
    }

     @Override
    public void actionPerformed(ActionEvent e) {

        if (isEvaluationLimitingSaving()) {
            EvaluationMode.openDisabledFeatureDialog(Messages
                    .getString("FileSaveAsAction.EvaluationTimeoutMessage"));
            return;
        }

        saveAs();
    }

    private boolean isEvaluationLimitingSaving() {
        return FeatureManager.getInstance().isDisabled("Save");
    }

    /**
     * Every trigger queues a new save-as task; the executor decides whether these tasks run one
     * after another.
     */
    private void saveAs() {
         ioOperationExecutor.execute(new Runnable() {
               @Override
            public void run() {
                   saveUI.saveAs(projectService);
               }
           });
    }

}
