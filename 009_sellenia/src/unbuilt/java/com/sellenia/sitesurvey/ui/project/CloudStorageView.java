/*
 * Opens and drives the cloud storage dialog. showDialog builds a ContextDialog from FXML with a
 * CloudStorageController made by the factory from this view's collaborators, then enables or
 * disables the import and export buttons according to the activation's expiry. Import and export
 * each check the cloud feature flag, close the dialog and then delegate to the controller. Export
 * also asks the user to confirm a migration when the current project's schema was upgraded. The
 * dialog and controller fields are set only inside showDialog's callback, so the button handlers
 * and getController depend on it having run.
 */
package com.sellenia.sitesurvey.ui.project;

import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.license.features.FeatureManager;
import com.sellenia.sitesurvey.model.SiteSurveyDomain;
import com.sellenia.sitesurvey.project.Check;
import com.sellenia.sitesurvey.project.CloudExporter;
import com.sellenia.sitesurvey.project.CloudImporter;
import com.sellenia.sitesurvey.project.CloudService;
import com.sellenia.sitesurvey.project.ProjectService;
import com.sellenia.sitesurvey.project.RemoteSaveInformationHandler;
import com.sellenia.sitesurvey.ui.ContextDialog;
import com.sellenia.sitesurvey.ui.ContextDialog.ContextDialogBuilder;
import com.sellenia.sitesurvey.ui.SettingsPanelController;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.ui.javafx.JavaFXUtil;
import com.sellenia.ui.util.ToolTipUtil;
import com.sellenia.support.ActivationService;
import com.sellenia.support.ReportingHooks;

import java.time.OffsetDateTime;
import java.util.Optional;
import java.util.concurrent.ExecutorService;

import javafx.scene.control.Button;

public class CloudStorageView {
    private static final String EKACONNECT_FXML = "CloudStorageUI.fxml";
    private final WindowContext parent;
    private final CloudService cloudService;
    private final EsxSaveUI saveUI;
    private final Check unsavedDataCheck;
    private final ProjectService projectService;
    private final ExecutorService heavyWorkExecutor;
    private final RemoteSaveInformationHandler remoteSaveInformationHandler;
    private final CloudImporter cloudImporter;
    private final CloudExporter cloudExporter;
    private final ActivationService activationService;
    private final ReportingHooks analyticsService;
    /**
     * Null until showDialog's callback runs; hide checks for this.
     */
    private ContextDialog<CloudStorageController> contextDialog;
    private CloudStorageController controller;
    private SiteSurveyDomain siteSurveyDomain;
    /**
     * Passed unchanged to each controller the factory creates.
     */
    private boolean showShareDialogOnClose;

    public CloudStorageView(WindowContext parent, CloudService cloudService, EsxSaveUI saveUI,
                            Check unsavedDataCheck,
                            ProjectService projectService, SiteSurveyDomain siteSurveyDomain,
                            ExecutorService heavyWorkExecutor,
                            RemoteSaveInformationHandler remoteSaveInformationHandler, CloudImporter cloudImporter,
                            CloudExporter cloudExporter, ActivationService activationService, boolean showShareDialogOnClose,
                            ReportingHooks analyticsService) {
        this.parent = parent;
        this.cloudService = cloudService;
        this.saveUI = saveUI;
        this.unsavedDataCheck = unsavedDataCheck;
        this.projectService = projectService;
        this.siteSurveyDomain = siteSurveyDomain;
        this.heavyWorkExecutor = heavyWorkExecutor;
        this.remoteSaveInformationHandler = remoteSaveInformationHandler;
        this.cloudImporter = cloudImporter;
        this.cloudExporter = cloudExporter;
        this.activationService = activationService;
        this.showShareDialogOnClose = showShareDialogOnClose;
        this.analyticsService = analyticsService;
    }

    public void showDialog() {
        // All dialog construction happens inside this callback, so the contextDialog and
        // controller fields are assigned only when it runs.
        JavaFXUtil.runLaterInJfxThread(() -> {
            SettingsPanelController.INSTANCE.closeSettings();
            // Valid when there is no expiration date or it has not passed yet
            boolean cloudLicensePresent = activationService.getActivationDetails()
                    .map(activationDetails -> activationDetails.getExpirationDate() == null || activationDetails.getExpirationDate().isAfter(OffsetDateTime.now()))
                    .orElse(Boolean.FALSE);
            // Yields a title suffix such as " (name)", or nothing when no user is logged in.
            String loggedInUser = cloudService.getLoggedInUser() == null ? "" : " (" + cloudService.getLoggedInUser() + ")";
            final ContextDialogBuilder<CloudStorageController> contextDialogBuilder = new ContextDialogBuilder<>(parent)
                    .setFxmlName(getClass().getResource(EKACONNECT_FXML))
                    .setDialogTitle(Messages.getString("CloudStorage.DialogTitle") + loggedInUser)
                    .setCloseDialogAction(this::hide)
                    .setLeftButtonAction(this::hide)
                    .setLeftButtonText(Messages.getString("CloseButton.Name"))
                    .setMiddleButtonAction(this::handleImport)
                    .setMiddleButtonText(Messages.getString("Cloud.ImportButton"))
                    .setRightButtonAction(this::handleExport)
                    .setRightButtonText(Messages.getString("Cloud.ExportButton"))
                    .setControllerFactory(controllerClass -> new CloudStorageController(parent, saveUI, unsavedDataCheck,
                            projectService, siteSurveyDomain, cloudService, CloudStorageView.this,
                            heavyWorkExecutor, remoteSaveInformationHandler, cloudImporter, cloudExporter,
                            showShareDialogOnClose, analyticsService));
            contextDialog = contextDialogBuilder.build();
            controller = contextDialog.getContentController();
            final Button middleButton = contextDialog.getParentController().getMiddleButton();
            final Button rightButton = contextDialog.getParentController().getRightButton();
            // The table and labels are filled before the dialog is shown.
            controller.populateTableAndLabels();
            // The callback handed to show calls suppressAlert(true) on the controller.
            contextDialog.show(Optional.of((Runnable) () -> controller.suppressAlert(true)));
            if (cloudLicensePresent) {
                // Import stays enabled only while an importable project is selected in the
                // controller.
                middleButton.disableProperty().bind(controller.importableProjectSelectedPropery().not());
                middleButton.setTooltip(ToolTipUtil.createHtmlTooltipJfx(Messages.getString("CloudImport.ToolTip"),
                        ToolTipUtil.TOOLTIP_WIDTH_350));
                // Export is disabled while the project name is empty or before the project list
                // has been fetched.
                rightButton.disableProperty().bind(controller.hasEmptyProjectNameBinding().or(controller.projectListFetchedProperty().not()));
                rightButton.setTooltip(ToolTipUtil.createHtmlTooltipJfx(Messages.getString("CloudExport.ToolTip"),
                        ToolTipUtil.TOOLTIP_WIDTH_350));
            } else {
                // These properties are not bound in this branch, so setDisable can be used
                // directly; the controller's own content is disabled as well.
                middleButton.setDisable(true);
                rightButton.setDisable(true);
                controller.disable();
            }
        });
    }

    private void handleImport() {
        // The feature state is read at click time. When it is disabled, the dialog stays open and
        // nothing is delegated.
        if (isCloudDisabledWithWarning()) {
            return;
        }
        // The dialog is disposed before the controller starts the import.
        hide();
        controller.handleImport();
    }

    private void handleExport() {
        if (isCloudDisabledWithWarning()) {
            return;
        }
        hide();
        // The dialog is already closed here, so declining the migration ends the export without
        // reopening it.
        if (isSchemaUpgraded() && !EsxSaveUI.confirmMigrationDialog(parent)) {
            return;
        }
        controller.handleExport();
    }

    private boolean isCloudDisabledWithWarning() {
        return FeatureManager.getInstance().isDisabledWithWarning(FeatureManager.Feature.CLOUD_EXPORT_IMPORT);
    }

    private boolean isSchemaUpgraded() {
        // Reads the project information current at call time, not at dialog creation.
        return siteSurveyDomain.getProjectInformationController().getCurrentProjectInformation().isSchemaUpgraded();
    }


    /**
     * Does nothing before the first showDialog callback has set contextDialog.
     */
    public void hide() {
        if (contextDialog != null) {
            contextDialog.dispose();
        }
    }

    /**
     * Null until showDialog's callback has run.
     */
    public CloudStorageController getController() {
        return controller;
    }

}
