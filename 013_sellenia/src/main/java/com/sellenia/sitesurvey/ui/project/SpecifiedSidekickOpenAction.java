/*
 * Menu action that reopens a project stored on a Sidekick device and labels it with the mnemonic
 * number, the name and "[Sidekick]". When triggered, it opens an ImporterUI progress dialog that
 * shows the Sidekick importer's visualization control and calls importProject on the heavy-work
 * executor. importProject first checks through validateProjectAccessible that the device lists a
 * project with the same name. If the check fails, an error alert has already been posted and the
 * importer is reinitialized. Otherwise the found remote descriptor is passed to doImport.
 */
package com.sellenia.sitesurvey.ui.project;

import com.sellenia.locale.Messages;
import com.sellenia.progress.DoubleProgressReporter;
import com.sellenia.sitesurvey.UIUtil;
import com.sellenia.sitesurvey.model.SiteSurveyDomain;
import com.sellenia.sitesurvey.project.CancellationHandle;
import com.sellenia.sitesurvey.project.Check;
import com.sellenia.sitesurvey.project.SidekickImporter;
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

import org.apache.log4j.Logger;

public class SpecifiedSidekickOpenAction extends DisableableAction {

    private static final Logger LOGGER = Logger.getLogger(SpecifiedSidekickOpenAction.class);

    private final UUID projectId;
    private final String projectName;
    private final WindowContext parent;
    private SidekickImporter sidekickImporter;
    private ExecutorService heavyWorkExecutor;
    private SiteSurveyDomain siteSurveyDomain;
    private Check unSavedDataCheck;

    public SpecifiedSidekickOpenAction(
            final UUID projectId, final String projectName,
            final int index,
            final SidekickImporter sidekickImporter,
            final DisableableActionHelper disableCollection,
            final WindowContext parent, final ExecutorService heavyWorkExecutor,
            SiteSurveyDomain siteSurveyDomain, Check unSavedDataCheck) {
        super(createName(projectName, index), disableCollection.surveyRecorderActiveOrCropToolSelectedOrApplicationLocked());
        this.projectId = projectId;
        this.projectName = projectName;
        this.sidekickImporter = sidekickImporter;
        this.parent = parent;
        this.heavyWorkExecutor = heavyWorkExecutor;
        this.siteSurveyDomain = siteSurveyDomain;
        this.unSavedDataCheck = unSavedDataCheck;
        setLongText(MessageFormat.format(Messages.getString("SpecifiedSidekickOpenAction.OpenSpecifiedProjectFormat"), projectName)); //$NON-NLS-1$
    }

    private static String createName(final String name, final int mnemonicIndex) {
        // Index 1 and name Warehouse give "1 Warehouse [Sidekick]"; String.valueOf keeps
        // MessageFormat from adding digit grouping to the index.
        return MessageFormat.format("{0} {1} [Sidekick]", String.valueOf(mnemonicIndex), name); //$NON-NLS-1$
    }

    @Override
    public Consumer<ActionEvent> eventHandler() {
        return event -> {
            final String dialogTitle = MessageFormat.format(Messages.getString("Sidekick.Import.Progress.Title"), projectName);
            // No connection test happens here; whether the device can be reached is only found out
            // inside importProject once the dialog is running.
            new ImporterUI(parent, dialogTitle, heavyWorkExecutor, sidekickImporter.getVisualizationControl()).startImportWithProgressDialog(unSavedDataCheck, this::importProject);
        };
    }

    /**
     * The import starts only when a matching remote descriptor is found, so doImport always gets a
     * descriptor that was listed moments earlier.
     */
    private void importProject(final CancellationHandle cancellationHandle, final DoubleProgressReporter progressReporter) {
        final Optional<RemoteProjectDescriptor> descriptor = validateProjectAccessible(parent);
        if (!descriptor.isPresent()) {
            // Both failure cases of validateProjectAccessible end here: not found, and the listing
            // threw. The user has already been alerted, so the only step left is to reset the
            // importer.
            sidekickImporter.reInitialize();
            return;
        }
        sidekickImporter.doImport(parent, siteSurveyDomain, progressReporter, descriptor.get());
    }

    /**
     * Matches by name only; projectId appears just in the log message. Returns empty both when no
     * project matches and when listing fails, and each case posts its own error alert to the
     * JavaFX thread.
     */
    private Optional<RemoteProjectDescriptor> validateProjectAccessible(WindowContext parent) {
        Optional<RemoteProjectDescriptor> projectDescriptor = Optional.empty();
        try {
            projectDescriptor = sidekickImporter.getRemoteStorageManager().listAvailableProjects().stream()
                    .filter(p -> projectName.equals(p.getProjectName())).findAny();
            if (!projectDescriptor.isPresent()) {
                LOGGER.warn("Could not open recently used sidekick project by id " + projectId.toString() + ". The project does not exist on this sidekick");
                JavaFXUtil.runLaterInJfxThread(() ->
                        parent.showAlert(UIUtil.createAlert(AlertType.ERROR, Optional.empty(), Messages.getString("Sidekick.UI.Alert.ProjectNotFound"))));
            }
        } catch (Exception exception) {
            // Any exception from listing lands here, not only connection errors, and the result
            // stays empty.
            LOGGER.warn("Could not validate sidekick project is accessible. Most likely sidekick is not connected", exception);
            JavaFXUtil.runLaterInJfxThread(() ->
                    parent.showAlert(UIUtil.createAlert(AlertType.ERROR, Optional.empty(), Messages.getString("Sidekick.UI.Alert.CantConnectToSidekick"))));
        }
        return projectDescriptor;
    }
}
