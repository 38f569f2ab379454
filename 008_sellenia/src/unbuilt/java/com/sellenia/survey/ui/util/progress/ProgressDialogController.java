/*
 * Shows a modal, undecorated progress dialog while tasks run on a TaskService. Nothing is shown
 * until start() registers a listener. When a task starts, the dialog opens with the task's
 * description as title and an indeterminate bar. Total progress updates then switch the bar to
 * determinate with the given range and message, and the dialog hides once a task completes and the
 * service reports no current task. Per-task updates are ignored.
 */
package com.sellenia.survey.ui.util.progress;

import com.sellenia.commons.progress.Task;
import com.sellenia.commons.progress.TaskListener;
import com.sellenia.commons.progress.TaskService;
import com.sellenia.ui.util.WindowUtilities;

import java.awt.BorderLayout;
import java.awt.Dialog;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import net.miginfocom.swing.MigLayout;

public class ProgressDialogController {
	
    private final JDialog dialog;
    private final JLabel messageLabel;
    private final JLabel titleLabel;
    private final JProgressBar progressBar;
    private final TaskService taskService;

    public ProgressDialogController(JFrame owner, final TaskService taskService) {
        this.taskService = taskService;
        // APPLICATION_MODAL means setVisible(true) does not return until the dialog is hidden.
        // Events queued with invokeLater, including the one that hides it, are still dispatched
        // meanwhile.
        dialog = new JDialog(owner,
                Messages.getString("ProgressDialogController.DialogTitle"),
                Dialog.ModalityType.APPLICATION_MODAL);
        dialog.setResizable(false);

        // The window close action is ignored, so only task completion hides the dialog.
        dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        dialog.setUndecorated(true);
        
        // A single space rather than empty text, so pack() reserves a line of height for each
        // label.
        this.messageLabel = new JLabel(" ");
        this.titleLabel = new JLabel(" ");
        progressBar = new JProgressBar();

        JPanel panel = new JPanel(new MigLayout("fill"));
        panel.setBorder(BorderFactory.createEmptyBorder(12, 12, 11, 11));
        panel.add(this.titleLabel, "align left, wrap");
        panel.add(this.messageLabel, "align left, wrap");
        panel.add(this.progressBar, "align center, width 100%");
        
        JPanel decoration = new JPanel(new BorderLayout());
        decoration.add(panel);
        decoration.setBorder(BorderFactory.createLineBorder(
                UIManager.getColor("InternalFrame.activeBorderColor")));

        dialog.getContentPane().add(decoration);
        dialog.pack();
        // Width is fixed at 350 pixels and the packed height is kept.
        dialog.setSize(350, dialog.getSize().height);
    }

    private void stopShowingProgress() {
        dialog.setVisible(false);
    }

    private void startShowingProgress(String title) {
        // If a task starts while the dialog is already up, the first title, message and bar state
        // stay unchanged.
        if (dialog.isVisible()) {
            return;
        }
        
        messageLabel.setText("");
        // Stays indeterminate until the first totalUpdated arrives.
        progressBar.setIndeterminate(true);
        this.titleLabel.setText(title);
        WindowUtilities.centerWindow(dialog);
        dialog.setVisible(true);
    }

    private void updateProgress(int min, int max, int current, String message) {
        progressBar.setIndeterminate(false);
        messageLabel.setText(message);
        progressBar.setMinimum(min);
        progressBar.setMaximum(max);
        progressBar.setValue(current);
    }

    public void start() {
        this.taskService.addListener(new TaskListener() {

            @Override
            public void taskCompleted(Task task) {
                // While the service still has a current task the dialog stays open, and it is
                // hidden only when none remains.
                if (taskService.current() != null) {
                    return;
                }

                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        stopShowingProgress();
                    }

                });
            }

            @Override
            public void taskStarted(final Task task) {
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        startShowingProgress(task.getDescription());
                    }
                };
                // On the event thread the dialog opens directly, and because it is modal this
                // listener call blocks until the dialog is hidden. From other threads the opening
                // is queued.
                if (SwingUtilities.isEventDispatchThread()) {
                    runnable.run();
                } else {
                    SwingUtilities.invokeLater(runnable);
                }
            }

            @Override
            public void taskUpdated(Task task, int min, int max, int current,
                    String message) {
                // Per-task progress is not shown; only the total is.
            }

            @Override
            public void totalUpdated(
                    final int min,
                    final int max,
                    final int current,
                    final String message) {
                // Always queued onto the event thread before touching Swing components. For
                // example, min 0, max 10 and current 3 show the bar at 30 percent.
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        updateProgress(min, max, current, message);
                    }
                });
            }
        });
    }

}
