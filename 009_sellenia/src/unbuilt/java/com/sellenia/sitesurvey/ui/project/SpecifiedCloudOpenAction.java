/*
 * Menu entry that imports one known cloud project, identified by its id and name, into the current
 * survey. A click passes three gates in order: the cloud licence feature, a logged-in cloud user,
 * and then the progress-dialog importer. The importer receives the unsaved-data check and calls
 * back into importProject with a cancellation handle and a progress reporter. The entry is
 * disabled under the shared helper's condition: an active survey recorder, a selected crop tool or
 * a locked application.
 */
package com.sellenia.sitesurvey.ui.project;

import com.sellenia.locale.Messages;
import com.sellenia.progress.DoubleProgressReporter;
import com.sellenia.sitesurvey.license.features.FeatureManager;
import com.sellenia.sitesurvey.model.SiteSurveyDomain;
import com.sellenia.sitesurvey.project.CancellationHandle;
import com.sellenia.sitesurvey.project.Check;
import com.sellenia.sitesurvey.project.CloudExporter;
import com.sellenia.sitesurvey.project.CloudImporter;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.ui.javafx.AlertUtil;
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

    private ExecutorService heavyWorkExecutor;

    private CloudImporter cloudImporter;
    private CloudExporter cloudExporter;

    private SiteSurveyDomain siteSurveyDomain;
    private Check unSavedDataCheck;

    public SpecifiedCloudOpenAction(UUID projectId, String projectName, Integer index, CloudImporter cloudImporter,
                                    CloudExporter cloudExporter, DisableableActionHelper disableActionHelper,
                                    WindowContext parent,
                                    ExecutorService heavyWorkExecutor, SiteSurveyDomain siteSurveyDomain,
                                    Check unSavedDataCheck) {
        super(createName(projectName, index), disableActionHelper.surveyRecorderActiveOrCropToolSelectedOrApplicationLocked());
        this.projectId = projectId;
        this.projectName = projectName;
        this.cloudImporter = cloudImporter;
        this.cloudExporter = cloudExporter;
        this.parent = parent;
        this.heavyWorkExecutor = heavyWorkExecutor;
        this.siteSurveyDomain = siteSurveyDomain;
        this.unSavedDataCheck = unSavedDataCheck;
        setLongText(MessageFormat.format(Messages.getString("SpecifiedCloudOpenAction.OpenSpecifiedProjectFormat"), projectName));
    }

    private static String createName(String projectName, Integer index) {
        // The index is converted to a String before formatting, so MessageFormat inserts it
        // verbatim rather than applying locale number formatting. For example, index 3 and name
        // Office give "3 Office [Cloud]". A null index leaves a leading space that trim removes,
        // giving "Office [Cloud]".
        return MessageFormat.format("{0} {1} [Cloud]", null == index ? "" : String.valueOf(index), projectName).trim();
    }

    @Override
    public Consumer<ActionEvent> eventHandler() {
        return actionEvent -> {
            // A disabled licence feature stops the handler before any login check or dialog.
            if (FeatureManager.getInstance().isDisabledWithWarning(FeatureManager.Feature.CLOUD_EXPORT_IMPORT)) {
                return;
            }
            // Without a logged-in user the import never starts. The warning is queued on the
            // JavaFX thread and the handler returns at once.
            if (cloudImporter.getCloudService().getLoggedInUser() == null) {
                JavaFXUtil.runLaterInJfxThread(() -> parent.showAlert(AlertUtil.createAlert(AlertType.WARNING, Optional.empty(),
                        Messages.getString("Cloud.UI.Alert.NotLoggedIn"))));
                return;
            }
            String importProgressTitle = MessageFormat.format(Messages.getString("Cloud.Import.Progress.Title"), projectName);
            // The progress title embeds the project name, and the importer UI takes its
            // visualization control from the cloud exporter.
            ImporterUI importerUI = new ImporterUI(parent, importProgressTitle, heavyWorkExecutor,
                    cloudExporter.getVisualizationControl());
            importerUI.startImportWithProgressDialog(unSavedDataCheck,
                    (handle, reporter) -> importProject(handle, reporter));
        };
    }

    /**
     * Runs as the importer UI's callback. The handle and reporter it supplies are passed on
     * unchanged, together with the project id and name stored at construction.
     */
    private void importProject(CancellationHandle handle,
                               DoubleProgressReporter reporter) {
        cloudImporter.doImport(parent, siteSurveyDomain, handle, reporter, projectId, projectName);
    }

}
