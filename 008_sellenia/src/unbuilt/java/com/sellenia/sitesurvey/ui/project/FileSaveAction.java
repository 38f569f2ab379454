/*
 * Saves the current project from a Swing action, and refuses with a dialog while the licence
 * feature "Save" is disabled. The normal trigger clears keyboard focus and defers the work to a
 * later event-queue turn, while saveImmediately runs it at once. Both paths reach doSave, which
 * commits pending text-field edits on the calling thread and then moves the actual write onto the
 * IO executor. On that executor, a project that already has a name is saved in place; otherwise
 * the shared save UI gets a default filename and runs save-as.
 */
package com.sellenia.sitesurvey.ui.project;

import com.sellenia.sitesurvey.brand.IconManager;
import com.sellenia.sitesurvey.license.features.FeatureManager;
import com.sellenia.sitesurvey.project.ProjectService;
import com.sellenia.sitesurvey.ui.EvaluationMode;
import com.sellenia.ui.swing.EditorCommitUtil;
import com.sellenia.ui.util.BaseAction;

import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.util.concurrent.Executor;

import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

public class FileSaveAction extends BaseAction {

    private static final long serialVersionUID = 1L;
    private final ProjectService projectService;
    private final EsxSaveUI saveUI;
    private final Executor ioOperationExecutor;

    public FileSaveAction(ProjectService projectService, EsxSaveUI saveUI, Executor ioOperationExecutor) {
        super(Messages.getString("FileSaveAction.Name"));
        this.projectService = projectService;
        this.saveUI = saveUI;
        this.ioOperationExecutor = ioOperationExecutor;

        putValue(SHORT_DESCRIPTION, Messages.getString("FileSaveAction.ShortDescription"));
        putValue(LONG_DESCRIPTION, Messages.getString("FileSaveAction.LongDescription"));
        putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(Messages.getString("FileSaveAction.AcceleratorKey")));
        putValue(SMALL_ICON, IconManager.getIcon("save_16x16.png"));
        putMnemonic(Messages.getString("FileSaveAction.MnemonicKey"));

    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // The licence gate is checked on every trigger, so a menu item or accelerator keeps firing
        // but shows the evaluation dialog instead of saving.
        if (isEvaluationLimitingSaving()) {
            reportEvaluationTimeout();
            return;
        }
        save();
    }

    private boolean isEvaluationLimitingSaving() {
        return FeatureManager.getInstance().isDisabled("Save");
    }

    private void save() {
        // Clearing the focus owner queues focus-lost events for the focused component, and
        // invokeLater runs doSave after them, so editors that commit on focus loss update the
        // model before the save reads it.
        KeyboardFocusManager.getCurrentKeyboardFocusManager().clearGlobalFocusOwner();
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                doSave();
            }
        });
    }

    /**
     * Same licence gate as actionPerformed, but it calls doSave on the caller's thread right away,
     * without clearing focus or waiting for queued events.
     */
    public void saveImmediately() {
        if (isEvaluationLimitingSaving()) {
            reportEvaluationTimeout();
            return;
        }
        doSave();
    }

    private void reportEvaluationTimeout() {
        EvaluationMode.openDisabledFeatureDialog(Messages.getString("FileSaveAction.EvaluationTimeoutMessage"));
    }

    private void doSave() {
        // Edits are committed before the task is handed to the executor, so the background write
        // sees values still held in text fields.
        EditorCommitUtil.commitTextFieldEdits();
        ioOperationExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Without a current project name there is no file to overwrite, so the save UI is
                // given a default filename and goes through the save-as path.
                if (projectService.hasCurrentProjectName())  {
                    saveUI.save(projectService);
                } else {
                    saveUI.setDefaultSelectedFilename();
                    saveUI.saveAs(projectService);
                }
            }
        });
    }

}
