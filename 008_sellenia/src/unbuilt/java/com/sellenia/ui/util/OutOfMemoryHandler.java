/*
 * Handles OutOfMemoryError: handle stops the scanning system, arms a task listener and shows a
 * non-modal dialog with a warning, a save button and a stack trace that can be toggled. The save
 * button requests garbage collection and starts a save-as through the project service. The
 * listener is built in the constructor and registered with the task service there. Once armed, it
 * ends the process with status 0 when a task completes and the save UI reports a successful save.
 * A further out-of-memory error while the dialog is showing is only logged.
 */
package com.sellenia.ui.util;

import com.sellenia.commons.progress.Task;
import com.sellenia.commons.progress.TaskListener;
import com.sellenia.sitesurvey.SiteSurveyApplication;
import com.sellenia.sitesurvey.project.Check;
import com.sellenia.sitesurvey.project.ProjectService;
import com.sellenia.sitesurvey.scanning.ScanningSystem;
import com.sellenia.sitesurvey.ui.project.EsxSaveUI;
import com.sellenia.sitesurvey.util.LoggingUncaughtExceptionhandler.ApplicationDescription;
import com.jgoodies.forms.factories.ButtonBarFactory;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.concurrent.Executors;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JToggleButton;

import net.miginfocom.swing.MigLayout;

import org.apache.log4j.Logger;

@edu.umd.cs.findbugs.annotations.SuppressWarnings(value = {"DM_EXIT", "DM_GC"}, justification = "Things are so bad that GC and System.exit() area justified at this point.")
public class OutOfMemoryHandler {
    private static final Logger LOGGER = Logger.getLogger(OutOfMemoryHandler.class);

    // Built once in the constructor, before any out-of-memory error occurs, and reused for every
    // later one.
    private final JDialog dialog;
    private final EsxSaveUI esxSaveUI;
    private final Frame frame;
    private final ProjectService projectService;
    // Shared by handle and the dialog: handle replaces its text each time, and the details toggle
    // shows it inside a scroll pane.
    private final JTextArea exceptionTextArea;
    private final ScanningSystem scanningSystem;
    private final SystemExitingTaskListener oomKiller;

    private static class SystemExitingTaskListener implements TaskListener {
        private final EsxSaveUI esxSaveUI;
        /**
         * Volatile because handle sets it while taskCompleted reads it on whatever thread the task
         * service uses.
         */
        private volatile boolean shouldExitWhenTaskCompletes = false;

        public SystemExitingTaskListener(EsxSaveUI esxSaveUI) {
            this.esxSaveUI = esxSaveUI;
        }

        @Override
        public void totalUpdated(int min, int max, int current, String message) {
            //  no-op
        }

        @Override
        public void taskUpdated(Task task, int min, int max, int current, String message) {
            //  no-op
        }

        @Override
        public void taskStarted(Task task) {
            //  no-op
        }

        @Override
        public void taskCompleted(Task task) {
            // Completions are ignored until allowKill has run; after that every completed task,
            // not only a save, triggers the wasSaved check, and an unsuccessful save leaves the
            // application running.
            if (shouldExitWhenTaskCompletes) {
                if (esxSaveUI.wasSaved()) {
                    LOGGER.warn("Save succeeded, exiting application");
                    System.exit(0);
                }
                else {
                    LOGGER.warn("Save did not succeed");
                }
            }
        }

        public void allowKill() {
            shouldExitWhenTaskCompletes = true;
        }
    }

    private static class AllowCheck implements Check {
        /**
         * Passed to the save UI as its check, so saving is always allowed to proceed.
         */
        public static final AllowCheck INSTANCE = new AllowCheck();

        @Override
        public boolean allowsToProceed() {
            return true;
        }
    }

    public OutOfMemoryHandler(Frame frame, SiteSurveyApplication app, ScanningSystem scanningSystem) {
        this.frame = frame;
        this.scanningSystem = scanningSystem;
        projectService = app.getProjectService();
        // The save UI gets its own single-thread executor and shares the application's task
        // service, the same service the exit listener is added to below.
        esxSaveUI = new EsxSaveUI(frame, projectService, Executors.newSingleThreadExecutor(), AllowCheck.INSTANCE,
                app.getTaskService(), app.getRecentlyUsedFilesManager().getEsxFiles());
        oomKiller = new SystemExitingTaskListener(esxSaveUI);
        app.getTaskService().addListener(oomKiller);
        exceptionTextArea = new JTextArea();
        dialog = createDialog();
    }

    private JDialog createDialog() {
        // This constructor makes a non-modal dialog, so showDialog returns at once and handle does
        // not block its caller's thread.
        JDialog dialog = new JDialog(frame, Messages.getString("OutOfMemoryHandler.DialogTitle"));
        dialog.getContentPane().add(createOutOfMemoryComponent(dialog), BorderLayout.CENTER);

        JButton closeButton = new JButton(Messages.getString("OutOfMemoryHandler.CloseButtonTitle"));
        closeButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                dialog.dispose();
            }
        });

        JPanel buttonBar = ButtonBarFactory.buildCloseBar(closeButton);
        dialog.getContentPane().add(buttonBar, BorderLayout.SOUTH);

        return dialog;
    }

    public boolean shouldHandle(Throwable t) {
        return (t instanceof OutOfMemoryError);
    }

    // Counts every call to handle, including those that are then ignored.
    private int oomCounter = 0;

    public void handle(final Throwable throwable, final ApplicationDescription applicationDescription) {

        oomCounter++;
        //  in multi-threaded scenario, there may have been more than one OOM
        if (oomCounter > 1 && dialog.isVisible()) {
            LOGGER.warn(String.format("OOM %d caught while handling OOM, letting it pass", oomCounter), throwable);
            return;
        }

        scanningSystem.shutdown();
        // From here on, any completed task that follows a successful save ends the process.
        oomKiller.allowKill();
        exceptionTextArea.setText(ErrorUtils.getMessageAndStackTrace(throwable, applicationDescription));
        showDialog();
    }

    private void showDialog() {
        dialog.pack();
        dialog.setLocationRelativeTo(null);
        dialog.setVisible(true);
    }

    private Component createOutOfMemoryComponent(final JDialog dialog) {
        String title = Messages.getString("OutOfMemoryHandler.WarningTitle");
        String content = Messages.getString("OutOfMemoryHandler.WarningContent");

        JLabel label = new JLabel(html(String.format("<p style='font-size: 14px; font-weight: bold;'>%s</p><br/>%s",
                title, content)));

        JButton saveButton = new JButton(Messages.getString("OutOfMemoryHandler.SaveButtonTitle"));
        saveButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // A garbage collection is requested before saveAs starts, which it does with the
                // project service.
                System.gc();
                esxSaveUI.saveAs(projectService);
            }
        });

        final JScrollPane details = new JScrollPane(exceptionTextArea);

        final JPanel panel = new JPanel(new MigLayout());

        final JToggleButton detailsButton = new JToggleButton(Messages.getString("OutOfMemoryHandler.DetailsButtonTitle"));
        detailsButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                if (detailsButton.isSelected()) {
                    // The details pane goes on its own row across both columns and the dialog
                    // grows by 200 pixels; e.g. 450 by 180 becomes 450 by 380. Unselecting removes
                    // the pane and repacks to the label-and-buttons size.
                    panel.add(details, "span 2");
                    panel.validate();
                    dialog.setSize(new Dimension(dialog.getWidth(), dialog.getHeight() + 200));
                }
                else {
                    panel.remove(details);
                    panel.validate();
                    dialog.pack();
                }
            }
        });

        // The label spans both columns and ends its row with a 10 px gap below; the two buttons
        // share the next row, and the save button ends it, so the details pane lands on a third
        // row.
        panel.add(label, "span 2, wrap, gapbottom 10px");
        panel.add(detailsButton);
        panel.add(saveButton, "wrap");

        return panel;
    }

    private static String html(String input) {
        // The 400 px body width makes Swing wrap the label's HTML text instead of laying it out on
        // one long line.
        return String.format("<html><body style='font-family: sans-serif; width: 400px;'>%s</body></html>", input);
    }
}
