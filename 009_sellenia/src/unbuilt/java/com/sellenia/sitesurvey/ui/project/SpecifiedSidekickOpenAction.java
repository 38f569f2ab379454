/*
 * Menu entry that reimports a recently used project from the Sidekick's remote storage. A click
 * checks the Sidekick licence feature and then starts the progress-dialog importer. The importer's
 * callback first confirms the project is still listed on the device and only then imports the
 * matching descriptor. If the project is missing or the listing fails, an error alert is queued on
 * the JavaFX thread and the importer is reinitialized instead. Like the other recent-project
 * entries, it is disabled while recording, while the crop tool is selected or while the
 * application is locked.
 */
package com.sellenia.sitesurvey.ui.project;

import com.sellenia.locale.Messages;
import com.sellenia.progress.DoubleProgressReporter;
import com.sellenia.sitesurvey.license.features.FeatureManager;
import com.sellenia.sitesurvey.model.SiteSurveyDomain;
import com.sellenia.sitesurvey.project.CancellationHandle;
import com.sellenia.sitesurvey.project.Check;
import com.sellenia.sitesurvey.project.SidekickImporter;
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

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SpecifiedSidekickOpenAction extends DisableableAction {
    private static final Logger LOGGER = LoggerFactory.getLogger(SpecifiedSidekickOpenAction.class);

    private final UUID projectId;
    private final String projectName;
    private final WindowContext parent;

    private ExecutorService heavyWorkExecutor;

    private SidekickImporter sidekickImporter;

    private SiteSurveyDomain siteSurveyDomain;
    private Check unSavedDataCheck;

    public SpecifiedSidekickOpenAction(UUID projectId, String projectName, Integer index, SidekickImporter sidekickImporter,
                                       DisableableActionHelper disableActionHelper,
                                       WindowContext parent,
                                       ExecutorService heavyWorkExecutor, SiteSurveyDomain siteSurveyDomain,
                                       Check unSavedDataCheck) {
        super(createName(projectName, index), disableActionHelper.surveyRecorderActiveOrCropToolSelectedOrApplicationLocked());
        this.projectId = projectId;
        this.projectName = projectName;
        this.sidekickImporter = sidekickImporter;
        this.parent = parent;
        this.heavyWorkExecutor = heavyWorkExecutor;
        this.siteSurveyDomain = siteSurveyDomain;
        this.unSavedDataCheck = unSavedDataCheck;
        setLongText(MessageFormat.format(Messages.getString("SpecifiedSidekickOpenAction.OpenSpecifiedProjectFormat"), projectName));
    }

    private static String createName(String projectName, Integer index) {
        // Uses the same labelling rule as the other recent-project entries, with a [Sidekick]
        // suffix. For example, index 1 and name Lab give "1 Lab [Sidekick]", and a null index
        // gives "Lab [Sidekick]".
        return MessageFormat.format("{0} {1} [Sidekick]", null == index ? "" : String.valueOf(index), projectName).trim();
    }

    @Override
    public Consumer<ActionEvent> eventHandler() {
        return actionEvent -> {
            if (FeatureManager.getInstance().isDisabledWithWarning(FeatureManager.Feature.SIDEKICK_EXPORT_IMPORT)) {
                return;
            }

            String importProgressTitle = MessageFormat.format(Messages.getString("Sidekick.Import.Progress.Title"), projectName);
            // The visualization control comes from the Sidekick importer itself.
            ImporterUI importerUI = new ImporterUI(parent, importProgressTitle, heavyWorkExecutor,
                    sidekickImporter.getVisualizationControl());
            importerUI.startImportWithProgressDialog(unSavedDataCheck,
                    (handle, reporter) -> importProject(handle, reporter));
        };
    }

    private void importProject(CancellationHandle handle, DoubleProgressReporter reporter) {
        // Validation runs first, so an import is attempted only for a descriptor the device
        // currently lists.
        Optional<RemoteProjectDescriptor> remoteProjectOptional = validateProjectAccessible(parent);
        if (!remoteProjectOptional.isPresent()) {
            // On failure the importer is reinitialized and the method returns without importing.
            // The validation step has already queued the alert.
            sidekickImporter.reInitialize();
            return;
        }
        sidekickImporter.doImport(parent, siteSurveyDomain, reporter, remoteProjectOptional.get());
    }

    private Optional<RemoteProjectDescriptor> validateProjectAccessible(WindowContext parent) {
        Optional<RemoteProjectDescriptor> project = Optional.empty();
        try {
            // The match is by project name, not by the stored id. If several entries share the
            // name, any one of them is taken.
            project = sidekickImporter.getRemoteStorageManager().listAvailableProjects().stream()
                    .filter(remoteProjectDescriptor -> projectName.equals(remoteProjectDescriptor.getProjectName()))
                    .findAny();
            if (!project.isPresent()) {
                // The project id appears only in this log text. The lookup above does not use it.
                LOGGER.warn("Could not open recently used sidekick project by id " + projectId.toString() + ". The project does not exist on this sidekick");
                JavaFXUtil.runLaterInJfxThread(() -> parent.showAlert(AlertUtil.createAlert(AlertType.ERROR, Optional.empty(),
                        Messages.getString("Sidekick.UI.Alert.ProjectNotFound"))));
            }
        } catch (Exception ex) {
            // Any exception from the listing ends here. The caller then receives the still-empty
            // Optional and never sees the exception.
            LOGGER.warn("Could not validate sidekick project is accessible. Most likely sidekick is not connected", ex);
            JavaFXUtil.runLaterInJfxThread(() -> parent.showAlert(AlertUtil.createAlert(AlertType.ERROR, Optional.empty(),
                    SidekickImportExportManager.sidekickMessage("Sidekick.UI.Alert.CantConnectToSidekick", ex))));
        }
        // Present only on a name match. It is empty both when the project was not found and when
        // the listing failed.
        return project;
    }
}
