/*
 * Shows a task's progress in a ProgressDialog. The completed flag lets taskCompleted end the
 * dialog exactly once and turns taskStarted into a no-op after completion, so a late start cannot
 * reopen a finished dialog. Updates are passed straight through.
 */
package com.sellenia.ui.util;

import com.sellenia.concurrency.ProgressCancellationHandle;
import com.sellenia.concurrency.TaskProgressMonitor;
import com.sellenia.ui.dialog.WindowContext;

import java.util.Optional;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A {@link TaskProgressMonitor} that displays progress in a {@link ProgressDialog}.
 */
public class ModalDialogTaskProgressMonitor implements TaskProgressMonitor {

    private ProgressDialog dialog;
    private AtomicBoolean completed;

    public ModalDialogTaskProgressMonitor(WindowContext parent, String title, String text, ProgressCancellationHandle cancellationHandle) {
        completed = new AtomicBoolean(false);
        dialog = new ProgressDialog(parent, title, text, cancellationHandle);
    }

    @Override
    public void taskStarted() {
        if (completed.get()) {
            return;
        }
        dialog.start(Optional.empty(), Optional.empty());
    }

    @Override
    public void taskCompleted() {
        // compareAndSet lets only the first of repeated or concurrent completion calls close the
        // dialog.
        if (completed.compareAndSet(false, true)) {
            dialog.end();
        }
    }

    @Override
    public void taskUpdated(int progressHits, int progressMaxHits, int counter, String message) {
        dialog.update(progressHits, progressMaxHits, counter, message);
    }
}
