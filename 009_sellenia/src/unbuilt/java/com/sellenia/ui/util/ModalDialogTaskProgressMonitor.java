/*
 * Shows a task's progress in a ProgressDialog and ensures the dialog is ended only once. A shared
 * atomic completed flag stops a start that arrives after completion from opening the dialog, and
 * lets only the first completion call end it.
 */
package com.sellenia.ui.util;

import com.sellenia.concurrency.ProgressCancellationHandle;
import com.sellenia.concurrency.TaskProgressMonitor;
import com.sellenia.sitesurvey.ui.progress.ProgressDialog;
import com.sellenia.ui.dialog.WindowContext;

import java.util.concurrent.atomic.AtomicBoolean;

public class ModalDialogTaskProgressMonitor implements TaskProgressMonitor {

    private ProgressDialog dialog;
    private AtomicBoolean completed = new AtomicBoolean(false);

    public ModalDialogTaskProgressMonitor(WindowContext windowContext, String labelString, String title, ProgressCancellationHandle progressCancellationHandle) {
        dialog = new ProgressDialog(windowContext, labelString, title, progressCancellationHandle);
    }

    @Override
    public void taskStarted() {
        if (completed.get()) {
            return;
        }
        dialog.start();
    }

    @Override
    public void taskCompleted() {
        // compareAndSet lets exactly one caller end the dialog, even across threads; repeated
        // calls do nothing.
        if (completed.compareAndSet(false, true)) {
            dialog.end();
        }
    }

    @Override
    public void taskUpdated(int percent, int numDone, int numRemaining, String message) {
        // Updates are forwarded even after completion, since the completed flag is not checked
        // here.
        dialog.update(percent, numDone, numRemaining, message);
    }
}
