/*
 * Moves the app between login and the main window in response to ActivationService state, window
 * scene and visibility changes, and the application-closed flag. Each event ends in updateState,
 * which steps the ActivationState2 field through INACTIVE, LOGIN, TRANSITION_TO_APPLICATION and
 * APPLICATION. Along the way it opens or closes the login dialog and main window and sets the
 * licensed feature set. Activation updates also drive a product-change alert, support expiry
 * checks and staged offline warnings. UI work is posted to the JavaFX thread, and alerts attach to
 * whichever of the login dialog or main window is visible.
 */
package com.sellenia.support;

import com.sellenia.commons.os.OS;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.UIUtil;
import com.sellenia.sitesurvey.exit.ApplicationClosedState;
import com.sellenia.sitesurvey.license.features.FeatureManager;
import com.sellenia.sitesurvey.preferences.SystemFlags;
import com.sellenia.sitesurvey.preferences.SystemSettings;
import com.sellenia.sitesurvey.preferences.UserSettings;
import com.sellenia.sitesurvey.project.CloudService;
import com.sellenia.sitesurvey.ui.ContextDialog;
import com.sellenia.sitesurvey.ui.ContextDialog.ContextDialogBuilder;
import com.sellenia.sitesurvey.util.DefaultUiScheduler;
import com.sellenia.sitesurvey.util.essNotifications.EssNotificationBuilder;
import com.sellenia.sitesurvey.util.essNotifications.EssNotificationService;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.ui.javafx.AlertUtil;
import com.sellenia.ui.javafx.JavaFXUtil;
import com.sellenia.ui.splashscreen.SplashScreenView;
import com.google.common.base.Objects;

import de.jangassen.platform.NativeAdapterProvider;

import java.text.MessageFormat;
import java.time.Duration;
import java.time.OffsetDateTime;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Supplier;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.Alert.AlertType;
import javafx.scene.control.ButtonType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Controls the login, the displaying of licenses, and entering+exiting the
 * application.
 *
 */
public class ActivationController {

    private static final Logger log = LoggerFactory.getLogger("User Interface");

    /**
     * Parent for alerts. updateActiveWindow sets it to the visible login dialog, else the visible
     * main window, else null.
     */
    private final ObjectProperty<WindowContext> activeWindow = new SimpleObjectProperty<>(null);

    /**
     * Refresh and update listeners are added before the activation is loaded or invalidated. The
     * state, scene and closed listeners are added after that, and refreshActivation at the end
     * runs once all of them are in place.
     */
    public ActivationController(
            WindowContext window, ActivationService activation, CloudService cloudService, ReportingHooks session,
            SystemFlags systemFlags, SystemSettings systemSettings, UserSettings userSettings, Supplier<OffsetDateTime> clock,
            ApplicationClosedState applicationClosedState, EssNotificationService essNotificationService,
            SplashScreenView splashScreen, VersionCheckController versionCheckController, BooleanProperty activationInfoShown) {
        this.window = window;
        this.activation = activation;
        this.session = session;
        this.systemFlags = systemFlags;
        this.systemSettings = systemSettings;
        this.userSettings = userSettings;
        this.clock = clock;
        this.applicationClosedState = applicationClosedState;
        this.essNotificationService = essNotificationService;
        this.splashScreen = splashScreen;
        this.activationInfoShown = activationInfoShown;
        this.cloudActivationController = new CloudActivationController(
                cloudService, activation, systemSettings, versionCheckController, this.systemFlags, this.window, splashScreen);

        window.visible().addListener((ChangeListener<Boolean>)(observable, oldValue, newValue) -> updateActiveWindow());

        this.activation.addRefreshListener((ActivationRefreshListener)this::refresh);

        windowLocker = new SupportExpirationNotifier(this.window, this.systemFlags);
        this.activation.addUpdateListener(this::onActivationUpdated);

        // Handle ENFORCELOGIN here
        if (ApplicationLauncher.enforceLogin) {
            // With the enforceLogin launcher flag set, the stored activation is not loaded but
            // invalidated, so the user must log in again.
            log.warn("Invalidated activation because of enforceLogin property. Login required.");
            this.activation.invalidateActivation(CloudEndpoints.ENFORCED_LOGIN);
        } else {
            this.activation.loadActivation();
        }

        if (this.activation.getCurrentActivation().isEmpty()) {
            cloudService.resetTokens(false);
        }

        cloudService.initialize();

        this.window.sceneProperty().addListener(
                (ChangeListener<Scene>)(observable, oldValue, newValue) -> updateState());
        applicationClosedState.applicationClosedProperty().addListener(
                (ChangeListener<Boolean>)(observable, oldValue, newValue) -> updateState());
        this.activation.stateProperty().addListener((observable, oldValue, newValue) -> {
                // The endpoint type is read when the change fires, before posting to the JavaFX
                // thread, so onActivationChanged later gets the value tied to this change.
                CloudEndpoints endpointType = this.activation.getEndpointType();
                updateOfflineWarning(this.activation.getCurrentActivation().orElse(null));
                JavaFXUtil.runLaterInJfxThread(() -> {
                    updateState();
                    onActivationChanged(oldValue, newValue, endpointType);
                });
            }
        );

        cloudService.getLoggedOutEvent().addUpdateListener(this::onLoggedOut);

        // Seeds activeWindow from the current visibility, since the visibility listener only
        // reacts to later changes.
        updateActiveWindow();
        this.activation.refreshActivation(Optional.empty());
    }

    public void refresh() {
        updateState();
    }

    private void showActivationSplash() {
        // Runs only while the shared flag exists and is false, then sets it, so the splash appears
        // at most once. With no current activation it is shown without holder, name and validity.
        if (activationInfoShown != null && !activationInfoShown.get()) {
            activation.getCurrentActivation().ifPresentOrElse(
                details -> splashScreen.addActivationInfo(
                    details.getLicenseHolder(),
                    details.getLicenseName(),
                    details.getLicenseValidity()
            ),
            () -> log.info("No current activation available.")
        );
            splashScreen.show(7000);
            activationInfoShown.set(true);
        }
    }

    /**
     * Called when the cloud service reports a logout. Initiates a new
     * login.
     */
    private void onLoggedOut() {
        // Skipped while already in LOGIN so a repeated logout does not open another login dialog.
        // showLogin builds UI, so it is posted to the JavaFX thread.
        if (state != ActivationState2.LOGIN) {
            JavaFXUtil.runLaterInJfxThread(this::showLogin);
        }
    }

    private void updateActiveWindow() {
        if (activationDialog != null && activationDialog.isVisible()) {
            activeWindow.set(activationDialog.getDialog());
        } else {
            if (window.visible().get()) {
                activeWindow.set(window);
            } else {
                activeWindow.set(null);
            }
        }
    }

    public void onActivationChanged(ActivationState oldState, ActivationState state, CloudEndpoints endpointType) {
        // Warns only on a change into NOT_ACTIVATED that is not a sign-out and has not already
        // been warned about. Example: ACTIVATED to NOT_ACTIVATED with ENFORCED_LOGIN warns, but
        // NOT_ACTIVATED to NOT_ACTIVATED does not. Any other new state re-arms the warning.
        if (oldState != ActivationState.NOT_ACTIVATED && state == ActivationState.NOT_ACTIVATED
                && endpointType != CloudEndpoints.SIGN_OUT && !lockedWarningShown) {
            showLockedAlert();
            lockedWarningShown = true;
        }
        else if (state != ActivationState.NOT_ACTIVATED) {
            lockedWarningShown = false;
        }
    }

    private void showLockedAlert() {
        // The splash is hidden first so it cannot cover the alert. Literal backslash-n sequences
        // in the localized text become blank lines, and the application name fills the
        // placeholder.
        splashScreen.hide(0);
        UIUtil.showAlertOnChangingParent(
                activeWindow,
                () -> {
                    Alert alert = AlertUtil.createAlert(
                            AlertType.WARNING,
                            Optional.of(Messages.getString("Activation.ValidationError")),
                            MessageFormat.format(
                                    Messages.getString("Activation.ApplicationLocked").replace("\\n", "\n\n"),
                                            ProductConfig.INSTANCE.getApplicationName()), ButtonType.OK
                    );
                    return alert;
                }
        );
    }

    private final WindowContext window;

    private final ActivationService activation;
    private final ReportingHooks session;
    private final ApplicationClosedState applicationClosedState;
    private final SupportExpirationNotifier windowLocker;
    private final SystemFlags systemFlags;
    private final SystemSettings systemSettings;
    private final UserSettings userSettings;
    private final Supplier<OffsetDateTime> clock;
    private final EssNotificationService essNotificationService;
    private final SplashScreenView splashScreen;

    private final CloudActivationController cloudActivationController;

    /**
     * Null until the first showLogin that uses the dialog. Each such call builds a new dialog into
     * this field.
     */
    private ContextDialog<Object> activationDialog = null;

    /**
     * Product name of the first activation seen. A later, different name raises the
     * restart-required alert.
     */
    private String productName = null;

    private ActivationState2 state = ActivationState2.INACTIVE;

    /**
     * Set when the locked alert is shown by onActivationChanged or setEdition, and cleared once
     * the state leaves NOT_ACTIVATED.
     */
    private boolean lockedWarningShown = false;

    /**
     * Example: INACTIVE and activated, with no scene yet, gives TRANSITION_TO_APPLICATION. When
     * the scene arrives, its listener calls back here and enterApplication switches to
     * APPLICATION. Closing the application from APPLICATION deactivates.
     */
    private void updateState() {
        if (state == ActivationState2.TRANSITION_TO_APPLICATION) {
            if (window.getScene() != null) {
                enterApplication();
            }
        } else if (state == ActivationState2.APPLICATION) {
            if (applicationClosedState.isApplicationClosed()) {
                deactivate();
            }
        } else {
            if (applicationClosedState.isApplicationClosed()
                    || activation.getState() == ActivationState.NOT_ACTIVATED) {
                // In LOGIN nothing happens, so an open login is not rebuilt. A closed application
                // that is still activated also stays as it is.
                if (state == ActivationState2.INACTIVE && activation.getState() == ActivationState.NOT_ACTIVATED) {
                    showLogin();
                }
            } else {
                if (window.getScene() != null) {
                    enterApplication();
                } else {
                    transitionToApplication();
                }
            }
        }
    }

    /**
     * The cloud controller is notified even when no dialog exists, which covers the path without a
     * dialog.
     */
    private void closeLoginDialog() {
        if (activationDialog != null) {
            activationDialog.hide();
        }
        cloudActivationController.onDialogClosed();
    }

    private void closeWindow(boolean disposeScene) {
        // Disposing resets the size to 1300 by 800 and, on macOS, also hides the app through the
        // native adapter. showLogin passes false and keeps the size.
        if (disposeScene) {
            window.setWidth(1300);
            window.setHeight(800);
        }
        window.hide();

        if (disposeScene && OS.isMacOS()) {
            NativeAdapterProvider.getNativeAdapter().hide();
        }
    }

    private void enterApplication() {
        if (state == ActivationState2.LOGIN) {
            closeLoginDialog();
        }
        showActivationSplash();
        // setEdition(true) may raise the locked alert when no activation exists. The state becomes
        // APPLICATION only after the session has started and the window is shown.
        setEdition(true);
        session.getAnalyticsLogger().getUserSessionMonitor().startSession();
        session.onStart();
        if (!window.visible().get()) {
            window.show(Optional.empty());
        }
        state = ActivationState2.APPLICATION;
    }

    private void transitionToApplication() {
        if (state == ActivationState2.LOGIN) {
            closeLoginDialog();
        }
        // The state is set before the splash. The scene listener then calls updateState, which
        // enters the application once the window has a scene.
        state = ActivationState2.TRANSITION_TO_APPLICATION;
        showActivationSplash();
    }

    private void deactivate() {
        if (state == ActivationState2.APPLICATION) {
            closeWindow(true);
        }
        else if (state == ActivationState2.LOGIN) {
            closeLoginDialog();
        }
        state = ActivationState2.INACTIVE;
    }

    private void showLogin() {
        if (state == ActivationState2.APPLICATION) {
            closeWindow(false);
        }
        // Features are cleared and the state set to LOGIN before any dialog is built, so
        // onLoggedOut and updateState calls during login do not open another.
        setEdition(false);
        state = ActivationState2.LOGIN;
        if (systemFlags.isDontShowActivationInformation()) {
            // just login, no UI
            cloudActivationController.loginWithoutDialog();
        } else {
            // The FXML controller factory returns the shared cloudActivationController. Both the
            // close action and the showAndWait argument run exitIfNotActivated, so dismissing the
            // login without an activation ends the process.
            activationDialog = new ContextDialogBuilder<>(window)
                    .setFxmlName(CloudActivationController.class.getResource("CloudActivationView.fxml"))
                    .setDialogTitle(Messages.getString("Activation.LoginToPro"))
                    .setCloseDialogAction(this::exitIfNotActivated)
                    .dontAssignDefaultCloseAction()
                    .setNoFooter()
                    .setControllerFactory(c -> cloudActivationController)
                    .build();

            // On show, the dialog comes to the front and the splash is hidden so it cannot cover
            // the login.
            activationDialog.addShowUpdateListener(() -> {
                activationDialog.getDialog().toFront();
                splashScreen.hide(0);
            });

            // Keeps activeWindow on this dialog while it is visible, so alerts attach to it.
            activationDialog.getDialog().visible().addListener((ChangeListener<Boolean>)(observable, oldValue, newValue) -> updateActiveWindow());
            activationDialog.showAndWait(Optional.of((Runnable) this::exitIfNotActivated));
        }
    }

    private void onActivationUpdated() {
        this.activation.getCurrentActivation().ifPresent(details -> {
            // The first activation only records its name. A different later name queues an alert
            // showing the old and new names. productName is updated inside that JavaFX task, after
            // the alert has read the old name.
            if (productName == null) {
                productName = details.getProductName();
            } else if (!Objects.equal(productName, details.getProductName())) {
                JavaFXUtil.runLaterInJfxThread(() -> {
                    UIUtil.showAlertOnChangingParent(
                            activeWindow,
                            () -> {
                                Alert alert = AlertUtil.createAlert(
                                        AlertType.WARNING,
                                        Optional.of(Messages.getString("EssNotifications.RestartRequiredTitle")),
                                        MessageFormat.format(Messages.getString("ActivationUi.ProductChanged"), productName, details.getProductName()),
                                        ButtonType.OK);
                                return alert;
                            });
                    productName = details.getProductName();
                });
            }
            windowLocker.checkExpiration(details);
            updateOfflineWarning(details);
        });
    }

    private void updateOfflineWarning(ActivationDetails details) {
        // details may be null when called from the state listener, and only the OFFLINE branch
        // reads it.
        ActivationState status = this.activation.getState();

        OfflineWarningStage warningToShow = null;
        if (status == ActivationState.OFFLINE) {
            // Minutes left until validUntil. The loop keeps the last stage, in reminderStages
            // order, before the first stage whose offset is below that. Example: with 100 left and
            // offsets 1440 then 60, it picks 1440, because 60 < 100 stops the loop.
            long offline = Duration.between(clock.get(), details.getValidUntil()).toMinutes();

            for (OfflineWarningStage warning : OfflineWarningStage.reminderStages()) {
                if (warning.getOffsetMinutes() < offline) {
                    break;
                }
                warningToShow = warning;
            }
        } else if (status == ActivationState.OFFLINE_POST_RENEWAL) {
            // Minutes spent offline. The loop keeps the last stage whose absolute offset is at
            // most that. Example: with 90 and offsets 30, 60, 120, it picks 60, because 90 < 120
            // stops the loop.
            long offline = this.activation.getOfflineMinutes();

            for (OfflineWarningStage warning : OfflineWarningStage.warningStages()) {
                if (offline < Math.abs(warning.getOffsetMinutes())) {
                    break;
                }
                warningToShow = warning;
            }
        }
        else if (status == ActivationState.ACTIVATED) {
            // Back online, the shown markers are cleared so a later offline period warns again at
            // each stage.
            this.systemFlags.resetOfflineWarningsShown();
        }

        // Kept in a field because the delayed task shows whichever stage is current when it runs.
        offlineWarning = warningToShow;
        if (warningToShow != null) {
            DefaultUiScheduler.getJfxInstance().schedule(
                "ShowOfflineWarningTask",
                () -> {
                    final OfflineWarningStage warning = offlineWarning; // this value may have changed
                    // Each stage is keyed by its offset as a string, so it becomes a sticky
                    // notification only once until the ACTIVATED reset.
                    if (warning != null && !this.systemFlags.isOfflineWarningShown(Long.toString(warning.getOffsetMinutes()))) {
                        this.systemFlags.addOfflineWarningShown(Long.toString(warning.getOffsetMinutes()));
                        this.essNotificationService.addNotification(
                            new EssNotificationBuilder(
                                    Messages.getString("Activation.OfflineWarning.Title"),
                                    Messages.getString(warning.getMessageKey()).replace("\\n", "\n"))
                                .setNotificationType(warning.getNotificationType())
                                .setSticky(true)
                                .createEssNotification()
                        );
                    }
                },
                30_000);
        }
        else {
            // With no stage due, a pending task under the same name is cancelled.
            DefaultUiScheduler.getJfxInstance().cancel("ShowOfflineWarningTask");
        }
    }

    private void consumeActivation(Consumer<Boolean> responseHandler) {
        // The handler receives true only when the user confirmed the consume dialog.
        ConsumeActivationController.showConsumeDialog(window, activation, userSettings, systemSettings, responseHandler);
    }

    private void exitIfNotActivated() {
        // Serves as the login dialog's close action: closing it with no current activation exits
        // the JVM with status 0.
        if (activation.getCurrentActivation().isEmpty()) {
            System.exit(0);
        }
    }

    private void setEdition(boolean enable) {
        FeatureManager manager = FeatureManager.getInstance();
        if (enable) {
            // With an activation, the edition and features come from it. Without one, the edition
            // is blank and the locked alert is shown once, sharing lockedWarningShown with
            // onActivationChanged.
            Optional<ActivationDetails> details = this.activation.getCurrentActivation();
            if (details.isPresent()) {
                manager.setEdition(
                    details.get().getProductName(),
                    details.get().getFeatures()
               );
            } else {
                manager.setEdition("");

                if (!lockedWarningShown) {
                    lockedWarningShown = true;
                    showLockedAlert();
                }
            }
        } else {
            manager.setEdition("");
        }
    }

    /**
     * Shared flag from the constructor. When it is null, the activation splash is never shown.
     */
    private BooleanProperty activationInfoShown;

    /**
     * Latest offline stage chosen by updateOfflineWarning, or null when none is due.
     */
    private OfflineWarningStage offlineWarning = null;
}
