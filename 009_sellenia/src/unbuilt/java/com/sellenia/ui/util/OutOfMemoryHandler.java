/*
 * Reacts to an OutOfMemoryError in four steps: it stops scanning, arms a task listener that can
 * exit the process, reports the error to analytics, and shows a dialog that offers to save the
 * project. The constructor registers a SystemExitingTaskListener with the task service. Once
 * handle has called allowKill, the next completed task exits the application if the shared
 * EsxSaveUI reports a successful save. The dialog's Save button runs that EsxSaveUI's save-as, and
 * a details toggle shows the stack trace held in one TextArea that is reused across calls. A
 * shared flag records whether the dialog is open.
 */
package com.sellenia.ui.util;

import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.SiteSurveyApplication;
import com.sellenia.sitesurvey.license.features.FeatureManager;
import com.sellenia.sitesurvey.license.features.FeatureManager.Feature;
import com.sellenia.sitesurvey.project.ProjectService;
import com.sellenia.sitesurvey.scanning.ScanningSystem;
import com.sellenia.sitesurvey.ui.ContextDialog;
import com.sellenia.sitesurvey.ui.ContextDialog.ContextDialogBuilder;
import com.sellenia.sitesurvey.ui.ContextDialogController;
import com.sellenia.sitesurvey.ui.project.EsxSaveUI;
import com.sellenia.sitesurvey.util.LoggingUncaughtExceptionhandler.ApplicationDescription;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.ui.javafx.JavaFXUtil;
import com.sellenia.support.ProjectAnalytics;

import java.util.Optional;
import java.util.concurrent.atomic.AtomicBoolean;

import javafx.geometry.Insets;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.TextArea;
import javafx.scene.control.ToggleButton;
import javafx.scene.layout.VBox;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OutOfMemoryHandler {
    
    /**
     * Package-visible so SystemExitingTaskListener logs its exit decisions through this logger.
     */
    static final Logger LOGGER = LoggerFactory.getLogger(OutOfMemoryHandler.class);
    
    private static final Insets VBOX_INSETS = new Insets(20);
    private static final double VBOX_SPACING = 10;
    private static final double CONTENT_WIDTH = 430;

    private final EsxSaveUI esxSaveUI;

    private final WindowContext parent;
    private final ProjectService projectService;
    private final ScanningSystem scanningSystem;
    private final TextArea exceptionTextArea;
    private final SystemExitingTaskListener oomKiller;
    /**
     * Set true on the JavaFX thread just before the dialog shows, and false by the close action;
     * read from whichever thread calls handle.
     */
    private final AtomicBoolean dialogShowing = new AtomicBoolean(false);

    private ContextDialog<ContextDialogController> oomDialog;

    /**
     * Counts every call to handle and is never reset, so after the first error only the dialog
     * flag decides whether a later error is handled.
     */
    private int oomCounter = 0;

    private SiteSurveyApplication app;
    
    public OutOfMemoryHandler(WindowContext parent, SiteSurveyApplication app, ScanningSystem scanningSystem) {
        this.app = app;
        this.parent = parent;
        this.scanningSystem = scanningSystem;
        this.projectService = app.getProjectService();

        // The save-permission callback reports whether the SAVE_PROJECTS feature is enabled at the
        // moment the save UI asks.
        this.esxSaveUI = new EsxSaveUI(parent, projectService,
            (consumer) -> {
                consumer.accept(
                    FeatureManager.getInstance().isEnabled(Feature.SAVE_PROJECTS));
             },
            app.getTaskService(),
            app.getRecentlyUsedProjectsManager().getList());
          
        // Registered once here; it does nothing until allowKill is called in handle.
        this.oomKiller = new SystemExitingTaskListener(esxSaveUI);
        this.app.getTaskService().addListener(oomKiller);

        this.exceptionTextArea = new TextArea();
    }
    
    public boolean shouldHandle(Throwable e) {
        return e instanceof OutOfMemoryError;
    }
    
    public void handle(Throwable e, ApplicationDescription description) {
        oomCounter++;
        // The first error is always handled. A later one is only logged while the dialog is open:
        // a second error with the dialog up is skipped, but after the dialog closes the next error
        // shows it again.
        if (oomCounter > 1 && dialogShowing.get()) {
            LOGGER.warn(String.format("OOM %d caught while handling OOM, letting it pass", oomCounter), e);
            return;
        }

        // Scanning stops and exit is armed before any UI work, so a save started from the dialog
        // can end the process once its task completes.
        scanningSystem.stopScanning();
        oomKiller.allowKill();

        exceptionTextArea.setText(ErrorUtils.getMessageAndStackTrace(e, description));

        logErrorInAnalytics(e);

        showDialog();
    }

    private void logErrorInAnalytics(Throwable e) {
        app.getAnalyticsService().trackEvent(ProjectAnalytics.createErrorAction(e), null);
    }

    private void showDialog() {
        // The dialog is built and shown on the JavaFX thread, since handle may be called from any
        // thread.
        JavaFXUtil.runLaterInJfxThread(() -> {
            Runnable closeAction = () -> {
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
                        // Requests a garbage collection before the save, to try to free memory for
                        // writing the project.
                        System.gc();
                        esxSaveUI.saveAs(Optional.empty());
                    })
                    .setRightButtonText(Messages.getString("OutOfMemoryHandler.SaveButtonTitle"))
                    .build();

            dialogShowing.set(true);
            oomDialog.show();
        });
    }

    private VBox createContentNode() {
        VBox box = new VBox();
        box.setPrefWidth(CONTENT_WIDTH);
        box.setPadding(VBOX_INSETS);
        box.setSpacing(VBOX_SPACING);
        
        Label label = new Label(Messages.getString("OutOfMemoryHandler.WarningTitle"));
        Label label2 = new Label(Messages.getString("OutOfMemoryHandler.WarningContent"));
        label2.setWrapText(true);

        ScrollPane pane = new ScrollPane(exceptionTextArea);
        pane.autosize();

        ToggleButton button = new ToggleButton(Messages.getString("OutOfMemoryHandler.DetailsButtonTitle"));
        // This handler runs only on click, after the builder has assigned oomDialog, so the
        // reference is set by then.
        button.setOnAction(event -> {
            // Adding or removing the stack-trace pane changes the content size, so the dialog is
            // packed afterwards to fit it.
            if (button.isSelected())
                box.getChildren().add(pane);
            else
                box.getChildren().remove(pane);

            // resize parent dialog
            oomDialog.getDialog().pack();

        });

        box.getChildren().addAll(label, label2, button);

        return box;
    }

}
