/*
 * Builds and shows the cloud import/export dialog from an FXML view and its
 * CloudStorageController. All building happens on the JavaFX thread. showDialog decides from the
 * activation info whether import and export can be used. If so, it binds the buttons' enabled
 * state to the controller's properties; if not, it disables buttons and controller. Import and
 * export first close the dialog, then delegate to the controller. The controller is handed this
 * view so it can call hide.
 */
package com.sellenia.sitesurvey.ui.project;

import com.sellenia.accesspoint.ActivationManager;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.model.SiteSurveyDomain;
import com.sellenia.sitesurvey.project.Check;
import com.sellenia.sitesurvey.project.CloudExporter;
import com.sellenia.sitesurvey.project.CloudImporter;
import com.sellenia.sitesurvey.project.CloudService;
import com.sellenia.sitesurvey.project.ProjectService;
import com.sellenia.sitesurvey.project.RemoteSaveInformationHandler;
import com.sellenia.sitesurvey.ui.ContextDialog;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.ui.javafx.JavaFXUtil;
import com.sellenia.ui.util.ToolTipUtil;

import java.time.OffsetDateTime;
import java.util.Optional;
import java.util.concurrent.ExecutorService;

import javafx.scene.control.Button;

public class CloudStorageView {

    /**
     * Resolved relative to this class's package through getResource.
     */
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
    private final ActivationManager activationService;
    
    /**
     * Both of these stay null until showDialog's posted runnable has run.
     */
    private ContextDialog<CloudStorageController> contextDialog;
    private CloudStorageController controller;
    private SiteSurveyDomain siteSurveyDomain;

    public CloudStorageView(WindowContext parent, CloudService cloudService, EsxSaveUI saveUI, 
                            Check unsavedDataCheck, ProjectService projectService, SiteSurveyDomain siteSurveyDomain,
                            ExecutorService heavyWorkExecutor, RemoteSaveInformationHandler remoteSaveInformationHandler,
                            CloudImporter cloudImporter, CloudExporter cloudExporter, ActivationManager activationService) {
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
    }

    public void showDialog() {
        JavaFXUtil.runLaterInJfxThread(() -> {
            // Valid when activation info exists and its expiration is either unset or later than
            // now. Missing info yields false. Example: an expiration one day in the past gives
            // false, and the dialog opens with both action buttons disabled.
            boolean valid = activationService.getActivationInfo().map((info) -> {
                OffsetDateTime expirationTime = info.getExpirationDate();
                return expirationTime == null || expirationTime.isAfter(OffsetDateTime.now());
            }).orElse(Boolean.FALSE);
            
            // A null user adds nothing to the title; user U adds " (U)".
            String userInfo = cloudService.getLoggedInUser() == null ? "" 
                    : " (" + cloudService.getLoggedInUser() + ")";
            // Closing the window and the left button both just dispose the dialog. The middle
            // button imports and the right button exports.
            contextDialog = new ContextDialog.ContextDialogBuilder(parent).setFxmlName(getClass().getResource(EKACONNECT_FXML))
                    .setDialogTitle(Messages.getString("CloudStorage.DialogTitle") + userInfo).setCloseDialogAction(() -> hide())
                    .setLeftButtonAction(() -> hide())
                    .setLeftButtonText(Messages.getString("CloseButton.Name"))
                    .setMiddleButtonAction(() -> handleImport())
                    .setMiddleButtonText(Messages.getString("Cloud.ImportButton"))
                    .setRightButtonAction(() -> handleExport())
                    .setRightButtonText(Messages.getString("Cloud.ExportButton"))
                    .setControllerFactory((controllerClass) -> new CloudStorageController(parent, saveUI, unsavedDataCheck,
                            projectService, siteSurveyDomain, cloudService, this, heavyWorkExecutor, remoteSaveInformationHandler,
                            cloudImporter, cloudExporter))
                    .build();
            // The content controller only exists after build, so it is fetched here, not in the
            // constructor.
            controller = contextDialog.getContentController();
            Button middleButton = contextDialog.getParentController().getMiddleButton();
            Button rightButton = contextDialog.getParentController().getRightButton();
            // The table and labels are filled before the dialog is shown.
            controller.populateTableAndLabels();
            // The optional action given to show sets suppressAlert(true) on the controller. When
            // it fires is decided by ContextDialog.
            contextDialog.show(Optional.of(() -> controller.suppressAlert(true)));
            if (valid) {
                // Import is enabled only while an importable project is selected. Export is
                // enabled only when the project name is non-empty and the project list has been
                // fetched.
                middleButton.disableProperty().bind(controller.importableProjectSelectedPropery().not());
                middleButton.setTooltip(ToolTipUtil.createHtmlTooltipJfx(Messages.getString("CloudImport.ToolTip"), ToolTipUtil.TOOLTIP_WIDTH_350));
                rightButton.disableProperty().bind(controller.hasEmptyProjectNameBinding().or(controller.projectListFetchedProperty().not()));
                rightButton.setTooltip(ToolTipUtil.createHtmlTooltipJfx(Messages.getString("CloudExport.ToolTip"), ToolTipUtil.TOOLTIP_WIDTH_350));
            } else {
                // Fixed values rather than bindings, so the buttons stay disabled for this
                // dialog's lifetime.
                middleButton.setDisable(true);
                rightButton.setDisable(true);
                controller.disable();
            }
        });
    }
    
    /**
     * The dialog is disposed before delegating; the controller stays reachable through the field.
     */
    private void handleImport() {
        hide();
        controller.handleImport();
    }
    
    private void handleExport() {
        hide();
        controller.handleExport();
    }

    /**
     * Does nothing when showDialog's runnable has not yet created the dialog.
     */
    public void hide() {
        if (contextDialog != null) {
            contextDialog.dispose();
        }
   }

    /**
     * Returns null until showDialog's posted runnable has run.
     */
    public CloudStorageController getController() {
        return controller;
    }

}
