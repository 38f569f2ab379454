/*
 * Action that opens the cloud storage dialog, guarded first by a license feature check and then by
 * a security disclaimer. Once the disclaimer is accepted, that is stored in systemFlags, and later
 * opens skip it. The action's text and long text follow the login state through a listener on
 * loggedInUserProperty. A share-dialog flag set from outside is passed to the next
 * CloudStorageView that opens and is then cleared. The disabled state comes from the condition
 * that disableableActionHelper supplies to the superclass.
 */
package com.sellenia.sitesurvey.ui.project;

import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.brand.ThemeIcon;
import com.sellenia.sitesurvey.license.features.FeatureManager;
import com.sellenia.sitesurvey.model.SiteSurveyDomain;
import com.sellenia.sitesurvey.preferences.SystemFlags;
import com.sellenia.sitesurvey.project.Check;
import com.sellenia.sitesurvey.project.CloudExporter;
import com.sellenia.sitesurvey.project.CloudImporter;
import com.sellenia.sitesurvey.project.CloudService;
import com.sellenia.sitesurvey.project.ProjectService;
import com.sellenia.sitesurvey.project.RemoteSaveInformationHandler;
import com.sellenia.sitesurvey.ui.ContextDialog.ContextDialogBuilder;
import com.sellenia.support.ActivationService;
import com.sellenia.support.CreateAccountView;
import com.sellenia.support.NonConnectView;
import com.sellenia.support.ReportingHooks;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.ui.javafx.AlertUtil;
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
    private final ActivationService activationService;
    private final ReportingHooks analyticsService;
    /**
     * One-shot flag. It is consumed and cleared only when a view is actually opened, so it stays
     * set if the feature check or the disclaimer stops the opening.
     */
    private boolean showShareDialogOnClose;

    public CloudStorageAction(WindowContext parent,
                              EsxSaveUI saveUI,
                              Check unsavedDataCheck,
                              ProjectService projectService,
                              SiteSurveyDomain siteSurveyDomain,
                              CloudService cloudService,
                              ExecutorService heavyWorkExecutor,
                              DisableableActionHelper disableableActionHelper,
                              SystemFlags systemFlags,
                              RemoteSaveInformationHandler remoteSaveInformationHandler,
                              CloudImporter cloudImporter,
                              CloudExporter cloudExporter,
                              ActivationService activationService,
                              ReportingHooks analyticsService) {
        // The text starts empty and is filled at the end of the constructor.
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
        this.analyticsService = analyticsService;

        // The text is computed on the thread that fired the change, and only the control update is
        // posted to the JavaFX thread. The listener re-reads getLoggedInUser rather than using
        // newValue.
        cloudService.loggedInUserProperty().addListener((observable, oldValue, newValue) -> {
            String longDescription = getText(cloudService.getLoggedInUser());
            JavaFXUtil.runLaterInJfxThread(() -> updateTexts(longDescription));
        });

        // This first update runs directly, not through runLaterInJfxThread, so the texts are set
        // before the constructor returns.
        updateTexts(getText(cloudService.getLoggedInUser()));
        graphicProperty().set(ThemeIcon.MISC_CLOUD.getImageView());
    }

    private void updateTexts(String longDescription) {
        setText(longDescription);
        setLongText(longDescription);
    }

    /**
     * There are only two texts, chosen by whether the user is null; the user name itself is never
     * shown.
     */
    private String getText(String user) {
        return user == null ? Messages.getString("CloudStorageAction.LongDescription.LoggedOut") : Messages.getString("CloudStorageAction.LongDescription.LoggedIn");
    }

    @Override
    public Consumer<ActionEvent> eventHandler() {
        return (event) -> doAction();
    }

    private void doAction() {
        // The order is fixed: feature gate first, then the disclaimer, then the dialog. A failed
        // or declined step stops the chain.
        runIfAllowed(() -> {
            showSecurityDisclaimerAlert(() -> {
                new CloudStorageView(parent,
                        cloudService,
                        saveUI,
                        unsavedDataCheck,
                        projectService,
                        siteSurveyDomain,
                        heavyWorkExecutor,
                        remoteSaveInformationHandler,
                        cloudImporter,
                        cloudExporter,
                        activationService,
                        showShareDialogOnClose,
                        analyticsService).showDialog();
                // Cleared once showDialog returns, so a later opening passes false unless the
                // setter is called again.
                showShareDialogOnClose = false;
            });
        });
    }

    /**
     * When the cloud feature is disabled, the runnable never runs. A demo edition gets the
     * feature-disabled warning, and any other edition gets a dialog built from NonConnectView.fxml
     * with a CreateAccountView controller.
     */
    private void runIfAllowed(Runnable runnable) {
        FeatureManager featureManager = FeatureManager.getInstance();
        if (featureManager.isDisabled(FeatureManager.Feature.CLOUD_EXPORT_IMPORT)) {
            if (featureManager.isDemoEdition()) {
                featureManager.warnFeatureDisabled(FeatureManager.Feature.CLOUD_EXPORT_IMPORT);
            }
            else {
                new ContextDialogBuilder(parent).
                        setFxmlName(NonConnectView.class.getResource("NonConnectView.fxml"))
                        .setDialogTitle(Messages.getString("CloudStorage.NoConnect"))
                        .setControllerFactory(aClass -> new CreateAccountView())
                        .build()
                        .show();
            }
        }
        else {
            runnable.run();
        }
    }

    private void showSecurityDisclaimerAlert(Runnable runnable) {

        // Once approved, the runnable runs straight away on the calling thread. Otherwise it runs
        // on the JavaFX thread after the dialog, so callers cannot rely on one thread.
        if (systemFlags.isCloudDisclamerApproved()) {
            runnable.run();
        }

        else {

            JavaFXUtil.runLaterInJfxThread(() -> {

                VBox policyContent = new VBox();
                Label line1 = new Label(Messages.getString("CloudLogin.Disclaimer.Text.Line1"));
                line1.setPrefSize(500, 50);
                line1.setWrapText(true);
                Label line2 = new Label(Messages.getString("CloudLogin.Disclaimer.Text.Line2"));
                line2.setPrefSize(500, 50);
                line2.setWrapText(true);
                policyContent.setPadding(new Insets(10));
                policyContent.setPrefSize(500, 125);
                policyContent.getChildren().addAll(line1, line2);
                policyContent.setAlignment(Pos.CENTER_LEFT);

                ButtonType acceptDisclamerButton = new ButtonType(Messages.getString("ProblemDetectorUI.ContinueButtonText"),
                        ButtonData.OK_DONE);
                ButtonType cancelDisclamerButton = new ButtonType(Messages.getString("CancelAction.Name"),
                        ButtonData.CANCEL_CLOSE);

                Alert alert = AlertUtil.createAlertWithNode(AlertType.NONE, Optional.of(Messages.getString("CloudLogin.Notice.Title")),
                        policyContent, 500, 150, cancelDisclamerButton, acceptDisclamerButton);
                // The alert's own window is made always-on-top once it is shown.
                alert.setOnShown(event -> ((Stage) alert.getDialogPane().getScene().getWindow()).setAlwaysOnTop(true));

                Optional<ButtonType> buttonType = parent.showAlert(alert);

                // Approval needs a returned button whose data is not CANCEL_CLOSE. Continue
                // carries OK_DONE and so approves, while closing the alert without a button gives
                // an empty result and counts as a refusal.
                boolean isCloudDisclamerApproved = buttonType.isPresent()
                        && buttonType.get().getButtonData() != ButtonData.CANCEL_CLOSE;

                if (isCloudDisclamerApproved) {
                    // Only approval is stored, so after a refusal the disclaimer appears again on
                    // the next attempt.
                    systemFlags.setCloudDisclamerApproved(isCloudDisclamerApproved);
                    runnable.run();
                }

            });
        }
    }

    /**
     * Affects only the next successful opening, because doAction resets the flag after showing the
     * view.
     */
    public void setShowShareDialogOnClose(boolean show) {
        showShareDialogOnClose = show;
    }

}
