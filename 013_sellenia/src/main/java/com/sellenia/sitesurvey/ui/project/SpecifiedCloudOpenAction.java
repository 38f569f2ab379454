/*
 * Menu action that reopens one cloud project, identified by its UUID and display name, through the
 * CloudImporter. Its label joins a mnemonic number, the project name and a "[Cloud]" marker. When
 * triggered, it first requires a logged-in cloud user and otherwise posts a warning alert to the
 * JavaFX thread. With a user present, it hands the unsaved-data check and importProject to an
 * ImporterUI built with the heavy-work executor, whose startImportWithProgressDialog drives the
 * import and calls back with a cancellation handle and progress reporter.
 */
package com.sellenia.sitesurvey.ui.project;

import com.sellenia.locale.Messages;
import com.sellenia.progress.DoubleProgressReporter;
import com.sellenia.sitesurvey.UIUtil;
import com.sellenia.sitesurvey.model.SiteSurveyDomain;
import com.sellenia.sitesurvey.project.CancellationHandle;
import com.sellenia.sitesurvey.project.Check;
import com.sellenia.sitesurvey.project.CloudExporter;
import com.sellenia.sitesurvey.project.CloudImporter;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.ui.javafx.JavaFXUtil;
import com.sellenia.ui.util.DisableableAction;
import com.sellenia.ui.util.DisableableActionHelper;

import java.text.MessageFormat;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.function.Consumer;

import javafx.event.ActionEvent;
import javafx.scene.control.Alert.AlertType;

public class SpecifiedCloudOpenAction extends DisableableAction {

    private final UUID projectId;
    private final String projectName;
    private final WindowContext parent;
    private CloudImporter cloudImporter;
    private ExecutorService heavyWorkExecutor;
    private SiteSurveyDomain siteSurveyDomain;
    private CloudExporter cloudExporter;
    private Check unSavedDataCheck;

    public SpecifiedCloudOpenAction(
            final UUID projectId, final String projectName,
            final int index,
            final CloudImporter cloudImporter,
            final CloudExporter cloudExporter,
            final DisableableActionHelper disableCollection,
            final WindowContext parent, final ExecutorService heavyWorkExecutor,
            SiteSurveyDomain siteSurveyDomain, Check unSavedDataCheck) {
        // The enable state is not computed here; it comes from the condition supplied by the
        // shared DisableableActionHelper.
        super(createName(projectName, index), disableCollection.surveyRecorderActiveOrCropToolSelectedOrApplicationLocked());
        this.projectId = projectId;
        this.projectName = projectName;
        this.cloudImporter = cloudImporter;
        this.cloudExporter = cloudExporter;
        this.parent = parent;
        this.heavyWorkExecutor = heavyWorkExecutor;
        this.siteSurveyDomain = siteSurveyDomain;
        this.unSavedDataCheck = unSavedDataCheck;
        setLongText(MessageFormat.format(Messages.getString("SpecifiedCloudOpenAction.OpenSpecifiedProjectFormat"), projectName)); //$NON-NLS-1$
    }

    private static String createName(final String name, final int mnemonicIndex) {
        // Index 3 and name Office give "3 Office [Cloud]". The index goes through String.valueOf
        // so MessageFormat does not group its digits; 1000 stays 1000 rather than becoming 1,000.
        return MessageFormat.format("{0} {1} [Cloud]", String.valueOf(mnemonicIndex), name); //$NON-NLS-1$
    }

    @Override
    public Consumer<ActionEvent> eventHandler() {
        return event -> {
            // Checked before any dialog is built, so no import starts without a cloud user; the
            // alert is posted to the JavaFX thread and the handler returns at once.
            if (cloudImporter.getCloudService().getLoggedInUser() == null) {
                JavaFXUtil.runLaterInJfxThread(() ->
                                               parent.showAlert(UIUtil.createAlert(AlertType.WARNING, Optional.empty(), Messages.getString("Cloud.UI.Alert.NotLoggedIn"))));
                return;
            }
            final String dialogTitle = MessageFormat.format(Messages.getString("Cloud.Import.Progress.Title"), projectName);
            // The progress dialog shows the visualization control taken from the cloud exporter,
            // and its title carries the project name.
            new ImporterUI(parent, dialogTitle, heavyWorkExecutor, cloudExporter.getVisualizationControl()).startImportWithProgressDialog(unSavedDataCheck, this::importProject);
        };
    }
    /**
     * Callback given to ImporterUI. It forwards the handle and reporter together with the stored
     * project id and name, and always passes null as the final doImport argument.
     */
    private void importProject(final CancellationHandle cancellationHandle, final DoubleProgressReporter progressReporter) {
        cloudImporter.doImport(parent, siteSurveyDomain, cancellationHandle, progressReporter, projectId, projectName, null);
    }

}
