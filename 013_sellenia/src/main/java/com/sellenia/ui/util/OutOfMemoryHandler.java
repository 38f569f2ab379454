/*
 * Reacts to OutOfMemoryError by stopping scanning, showing a dialog with the error details, and
 * offering to save the project. The constructor builds its own EsxSaveUI, backed by AllowCheck so
 * its check always answers yes, and registers a SystemExitingTaskListener with the application's
 * task service. handle arms that listener, so after a successful save the next completed task
 * exits the application. dialogShowing and oomCounter limit how many dialogs later errors can
 * open, and one text area holding the error text is shared by every dialog the handler builds.
 */
package com.sellenia.ui.util;

import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.SiteSurveyApplication;
import com.sellenia.sitesurvey.project.ProjectService;
import com.sellenia.sitesurvey.scanning.ScanningSystem;
import com.sellenia.sitesurvey.ui.ContextDialog;
import com.sellenia.sitesurvey.ui.ContextDialog.ContextDialogBuilder;
import com.sellenia.sitesurvey.ui.ContextDialogController;
import com.sellenia.sitesurvey.ui.project.EsxSaveUI;
import com.sellenia.sitesurvey.util.LoggingUncaughtExceptionhandler.ApplicationDescription;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.ui.javafx.JavaFXUtil;

import edu.umd.cs.findbugs.annotations.SuppressWarnings;

import java.util.Optional;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import javafx.geometry.Insets;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.TextArea;
import javafx.scene.control.ToggleButton;
import javafx.scene.layout.VBox;

import org.apache.log4j.Logger;

@SuppressWarnings(value = { "DM_EXIT", "DM_GC" },
        justification= "Things are so bad that GC and System.exit() area justified at this point.")
public class OutOfMemoryHandler {

    // Package-visible so SystemExitingTaskListener logs to the same logger.
    static final Logger LOGGER = Logger.getLogger(OutOfMemoryHandler.class);

    private static final Insets VBOX_INSETS = new Insets(20);
    private static final double VBOX_SPACING = 10;
    private static final double CONTENT_WIDTH = 430;

    // Armed by handle; after that it exits the process when a task completes and the save has
    // succeeded.
    private final SystemExitingTaskListener oomKiller;

    private final WindowContext parent;
    private final ScanningSystem scanningSystem;
    private final ProjectService projectService;
    private final EsxSaveUI esxSaveUI;
    private final TextArea exceptionTextArea;

    private final AtomicBoolean dialogShowing = new AtomicBoolean(false);
    private ContextDialog<ContextDialogController> oomDialog;
    // Counts every error passed to handle, including the ones that are only logged.
    private int oomCounter = 0;

    public OutOfMemoryHandler(WindowContext parent, SiteSurveyApplication application, ScanningSystem scanningSystem) {
        this.parent = parent;
        this.scanningSystem = scanningSystem;
        this.projectService = application.getProjectService();
        // Gets a single-thread executor of its own and AllowCheck, whose check always passes true
        // to its consumer.
        this.esxSaveUI = new EsxSaveUI(parent,
                projectService,
                Executors.newSingleThreadExecutor(),
                AllowCheck.INSTANCE,
                application.getTaskService(),
                application.getRecentlyUsedProjectsManager().getList());

        this.oomKiller = new SystemExitingTaskListener(esxSaveUI);
        application.getTaskService().addListener(oomKiller);

        exceptionTextArea = new TextArea();
    }

    // True only for OutOfMemoryError and its subclasses.
    public boolean shouldHandle(Throwable throwable) {
        return throwable instanceof OutOfMemoryError;
    }

    public void handle(Throwable throwable, ApplicationDescription applicationDescription) {
        oomCounter++;
        // Until the first dialog is actually shown, each error queues another dialog. While one is
        // shown, later errors are only logged.
        if (oomCounter > 1 && dialogShowing.get()) {
            // We have had more than 1 OOMs while the OOM dialog was shown,
            // so only log it and do nothing else
            LOGGER.warn(String.format("OOM %d caught while handling OOM, letting it pass", oomCounter), throwable);
            return;
        }

        // Scanning is stopped and the exit armed before any UI work, so both happen even if the
        // dialog never appears.
        scanningSystem.stopScanning();
        oomKiller.allowKill();

        // Overwrites the shared text area, so a dialog that is already built shows the newest
        // error.
        exceptionTextArea.setText(ErrorUtils.getMessageAndStackTrace(throwable, applicationDescription));

        showDialog();
    }

    private void showDialog() {
        // The dialog is built and shown on the JavaFX thread, and dialogShowing is set only there,
        // so errors that arrive before this runs still count as no dialog showing.
        JavaFXUtil.runLaterInJfxThread(() ->  {
            Runnable closeAction = () -> {
                // Closing disposes the dialog. The exit stays armed, so a later successful save
                // still ends the application.
                dialogShowing.set(false);
                oomDialog.dispose();
            };
            oomDialog = new ContextDialogBuilder(parent)
                    .setContentNode(createContentNode())
                    .setDialogTitle(Messages.getString("OutOfMemoryHandler.DialogTitle"))
                    .setCloseDialogAction(closeAction)
                    .setLeftButtonAction(closeAction)
                    .setLeftButtonText(Messages.getString("OutOfMemoryHandler.CloseButtonTitle"))
                    .setRightButtonAction(() -> {
                        // Requests garbage collection to free memory before the save is started.
                        System.gc();
                        esxSaveUI.saveAs(Optional.empty(), Optional.empty());
                    })
                    .setRightButtonText(Messages.getString("OutOfMemoryHandler.SaveButtonTitle"))
                    .build();
            // Marked as showing before show() is called.
            dialogShowing.set(true);
            oomDialog.show();
        });
    }

    private VBox createContentNode() {
        // create a VBox to use as content node
        VBox vbox = new VBox();
        vbox.setPrefWidth(CONTENT_WIDTH);
        vbox.setPadding(VBOX_INSETS);
        vbox.setSpacing(VBOX_SPACING);

        Label warningTitleLabel = new Label(Messages.getString("OutOfMemoryHandler.WarningTitle"));

        Label warningContentLabel = new Label(Messages.getString("OutOfMemoryHandler.WarningContent"));
        warningContentLabel.setWrapText(true);

        // create scroll pane with exception details (hidden by default)
        ScrollPane detailsPane = new ScrollPane(exceptionTextArea);
        detailsPane.autosize();

        // create toggle button to show/hide exception details
        ToggleButton detailsButton = new ToggleButton(Messages.getString("OutOfMemoryHandler.DetailsButtonTitle"));
        // The details pane is added or removed on each toggle, and pack resizes the dialog to fit.
        // oomDialog is already assigned by the time the button can be clicked.
        detailsButton.setOnAction(event -> {
            if (detailsButton.isSelected()) {
                vbox.getChildren().add(detailsPane);
            } else {
                vbox.getChildren().remove(detailsPane);
            }
            // invoke pack on dialog to trigger resizing
            oomDialog.getDialog().pack();

        });

        // The details pane starts out absent and appears only when the toggle is selected.
        vbox.getChildren().addAll(warningTitleLabel, warningContentLabel, detailsButton);

        return vbox;
    }
}
