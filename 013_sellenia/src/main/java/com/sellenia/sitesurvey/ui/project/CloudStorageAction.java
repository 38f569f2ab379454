/*
 * Toolbar action that opens the cloud storage dialog. A click passes two gates in order: the
 * "Export/Import Cloud" feature must be enabled, and the security disclaimer must have been
 * approved. Only then is a fresh CloudStorageView built and shown. The label switches between
 * logged-in and logged-out texts as the cloud service's user changes. Disabling follows the
 * condition supplied by the helper.
 */
package com.sellenia.sitesurvey.ui.project;

import com.sellenia.accesspoint.ActivationManager;
import com.sellenia.accesspoint.ActivationViews;
import com.sellenia.accesspoint.CloudAccountController;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.UIUtil;
import com.sellenia.sitesurvey.brand.IconManager;
import com.sellenia.sitesurvey.license.features.FeatureManager;
import com.sellenia.sitesurvey.model.SiteSurveyDomain;
import com.sellenia.sitesurvey.preferences.SystemFlags;
import com.sellenia.sitesurvey.project.Check;
import com.sellenia.sitesurvey.project.CloudExporter;
import com.sellenia.sitesurvey.project.CloudImporter;
import com.sellenia.sitesurvey.project.CloudService;
import com.sellenia.sitesurvey.project.ProjectService;
import com.sellenia.sitesurvey.project.RemoteSaveInformationHandler;
import com.sellenia.sitesurvey.ui.ContextDialog;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.ui.javafx.JavaFXUtil;
import com.sellenia.ui.util.DisableableAction;
import com.sellenia.ui.util.DisableableActionHelper;

import java.util.Optional;
import java.util.concurrent.ExecutorService;
import java.util.function.Consumer;

import javafx.event.ActionEvent;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Alert;
import javafx.scene.control.Alert.AlertType;
import javafx.scene.control.ButtonBar.ButtonData;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Label;
import javafx.scene.image.ImageView;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;

public class CloudStorageAction extends DisableableAction {

    private final WindowContext parent;
    private final EsxSaveUI saveUI;
    private final Check unsavedDataCheck;
    private final ProjectService projectService;
    private final SiteSurveyDomain siteSurveyDomain;
    private final CloudService cloudService;
    private final ExecutorService heavyWorkExecutor;
    private final SystemFlags systemFlags;
    private final RemoteSaveInformationHandler remoteSaveInformationHandler;
    private final CloudImporter cloudImporter;
    private final CloudExporter cloudExporter;
    private final ActivationManager activationService;
    
    public CloudStorageAction(WindowContext parent, EsxSaveUI saveUI, Check unsavedDataCheck,
            ProjectService projectService, SiteSurveyDomain siteSurveyDomain, CloudService cloudService,
            ExecutorService heavyWorkExecutor, DisableableActionHelper disableableActionHelper, SystemFlags systemFlags,
            RemoteSaveInformationHandler remoteSaveInformationHandler, CloudImporter cloudImporter, CloudExporter cloudExporter,
            ActivationManager activationService) {

        // The empty text is only a placeholder; it is replaced at once by updateTexts below.
        super("", disableableActionHelper.surveyRecorderActiveOrCropToolSelectedOrApplicationLocked());
        this.parent = parent;
        this.saveUI = saveUI;
        this.unsavedDataCheck = unsavedDataCheck;
        this.projectService = projectService;
        this.siteSurveyDomain = siteSurveyDomain;
        this.cloudService = cloudService;
        this.heavyWorkExecutor = heavyWorkExecutor;
        this.systemFlags = systemFlags;
        this.remoteSaveInformationHandler = remoteSaveInformationHandler;
        this.cloudImporter = cloudImporter;
        this.cloudExporter = cloudExporter;
        this.activationService = activationService;
        // The text is chosen on the notifying thread. Applying it is posted to the JavaFX thread,
        // because the listener may fire elsewhere.
        cloudService.loggedInUserProperty().addListener((obs, old, newVal) -> {
            String text = getText(cloudService.getLoggedInUser());
            JavaFXUtil.runLaterInJfxThread(() -> {
                updateTexts(text);    
            });
        });
        String text = getText(cloudService.getLoggedInUser());
        updateTexts(text);
        graphicProperty().set(new ImageView(IconManager.getToolbarIconAsJfxImage("topbar-icon-cloud.png")));
    }

    /**
     * The short and long texts are kept identical.
     */
    private void updateTexts(final String text) {
        setText(text);
        setLongText(text);
    }

    /**
     * A null user selects the logged-out description; any other value selects the logged-in one.
     */
    private String getText(String loggedInUser) {
        return (loggedInUser == null) ?
                Messages.getString("CloudStorageAction.LongDescription.LoggedOut")
                : Messages.getString("CloudStorageAction.LongDescription.LoggedIn");
    }

    @Override
    public Consumer<ActionEvent> eventHandler() {
        return event -> {
            doAction();
        };
    }

    private void doAction() {
        // Nesting fixes the order: feature check, then disclaimer, then a new view on each click,
        // so no dialog state carries over between clicks.
        checkConnectUser(() -> {
            showSecurityDisclaimerAlert(() -> {
                CloudStorageView cloudStorageView = new CloudStorageView(parent, cloudService, saveUI, unsavedDataCheck,
                        projectService, siteSurveyDomain, heavyWorkExecutor, remoteSaveInformationHandler, cloudImporter,
                        cloudExporter, activationService);
                cloudStorageView.showDialog();
            });
        });
    }
    
    private void checkConnectUser(Runnable runnable) {
        // Without the feature, only the no-connect dialog is shown and the runnable never runs.
        if (FeatureManager.getInstance().isEnabled("Export/Import Cloud")) {
            runnable.run();
        } else {
            new ContextDialog.ContextDialogBuilder(parent)
            .setFxmlName(ActivationViews.class.getResource("NonConnectView.fxml"))
            .setDialogTitle(Messages.getString("CloudStorage.NoConnect"))
            .setControllerFactory(controllerClass -> new CloudAccountController())
            .build().show();
        }
    }

    private void showSecurityDisclaimerAlert(Runnable runnable) {
        // Once approved, the flag is set in systemFlags, and later clicks skip the dialog and run
        // at once on the caller's thread.
        if (systemFlags.isCloudDisclamerApproved()) {
            runnable.run();
        } else {
            // Dialog nodes are built and shown on the JavaFX thread, and the approved continuation
            // runs there too.
            JavaFXUtil.runLaterInJfxThread(() -> {
                
                VBox vbox = new VBox();
                Label line1 = new Label(Messages.getString("CloudLogin.Disclaimer.Text.Line1"));
                // Each line is sized 500 by 50 and wraps. The box is 500 by 125 with 10 padding,
                // inside an alert of 500 by 150.
                line1.setPrefSize(500, 50);
                line1.setWrapText(true);
                Label line2 = new Label(Messages.getString("CloudLogin.Disclaimer.Text.Line2"));
                line2.setPrefSize(500, 50);
                line2.setWrapText(true);
                vbox.setPadding(new Insets(10));
                vbox.setPrefSize(500, 125);
                vbox.getChildren().addAll(line1, line2);
                vbox.setAlignment(Pos.CENTER_LEFT);
                
                ButtonType approveType = 
                        new ButtonType(Messages.getString("ProblemDetectorUI.ContinueButtonText"), ButtonData.OK_DONE);
                ButtonType cancelType =
                        new ButtonType(Messages.getString("CancelAction.Name"), ButtonData.CANCEL_CLOSE);
                

                Alert alert = UIUtil.createAlertWithNode(AlertType.NONE, Optional.of(Messages.getString("CloudLogin.Notice.Title")),
                        vbox, 500.0, 150.0, cancelType, approveType);
                // After the alert is shown, its stage is set always-on-top.
                alert.setOnShown(handler -> {
                    Stage dialogWindow = (Stage) alert.getDialogPane().getScene().getWindow();
                    dialogWindow.setAlwaysOnTop(true);
                });
                
                Optional<ButtonType> result = parent.showAlert(alert);
                // Any button other than one with CANCEL_CLOSE counts as approval; closing the
                // alert with no result does not. With this alert, only the continue button
                // qualifies.
                boolean approved = (result.isPresent() && result.get().getButtonData() != ButtonData.CANCEL_CLOSE);
                if (approved) {
                    // approved is always true here, so this stores true and skips the disclaimer
                    // next time.
                    systemFlags.setCloudDisclamerApproved(approved);
                    runnable.run();
                }
            });
        }
    }
}
