/*
 * Holds the start of the program until this device is activated, and then shows the main window.
 * validateActivation refreshes the activation and, if it is missing, blocks on a future that the
 * activation dialog completes. It then moves a small phase machine toward APPLICATION. Listeners
 * on the window's scene, on the program-closed flag and on the activation state drive that machine
 * on the JavaFX thread. The main window is shown only after activation is confirmed and the window
 * has a scene, and it is hidden again when the program closes. When the activation is lost while
 * the application runs, a single locked warning is shown.
 */
package com.sellenia.accesspoint;

import com.sellenia.commons.productInformation.ProductInformationUtil;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.UIUtil;
import com.sellenia.sitesurvey.exit.ApplicationClosedState;
import com.sellenia.sitesurvey.preferences.SystemFlags;
import com.sellenia.sitesurvey.preferences.SystemSettings;
import com.sellenia.sitesurvey.preferences.UserSettings;
import com.sellenia.sitesurvey.project.CloudService;
import com.sellenia.sitesurvey.ui.StartInterruptedException;
import com.sellenia.sitesurvey.util.essNotifications.EssNotificationService;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.ui.javafx.JavaFXUtil;

import java.text.MessageFormat;
import java.time.OffsetDateTime;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.function.Supplier;

import javafx.beans.property.SimpleObjectProperty;
import javafx.scene.control.Alert.AlertType;
import javafx.scene.control.ButtonType;

import org.apache.log4j.Logger;

/**
 * Takes the start through the activation: the program goes on only with an activation the
 * licence server confirms, otherwise the activation screen is shown until the user activates or
 * closes it. Once the main window has its contents it is shown; while the activation is lost the
 * user is told that the program is locked.
 */
public class StartupSession {
    private static final Logger log = Logger.getLogger("User Interface");

    /**
     * INACTIVE at start; LOGIN while the activation dialog is open; TRANSITION_TO_APPLICATION once
     * an activation is confirmed but the window may not have its scene yet; APPLICATION once the
     * window is shown; back to INACTIVE when the program closes.
     */
    private enum Phase {
        INACTIVE, LOGIN, TRANSITION_TO_APPLICATION, APPLICATION
    }

    private final WindowContext window;
    private final ActivationManager activationManager;
    private final CloudService cloudService;
    private final AnalyticsHandler analyticsHandler;
    private final SystemFlags systemFlags;
    private final SystemSettings systemSettings;
    private final UserSettings userSettings;
    private final Supplier<OffsetDateTime> clock;
    private final ApplicationClosedState applicationClosedState;
    private final EssNotificationService notificationService;
    private final VersionChecker versionChecker;
    private final SupportExpirationNotifier supportExpirationNotifier;

    private Phase phase = Phase.INACTIVE;
    /**
     * Keeps the locked warning to one per loss: set when the warning is shown, cleared as soon as
     * the state is anything other than NOT_ACTIVATED.
     */
    private boolean lockedWarningShown = false;

    public StartupSession(WindowContext window, ActivationManager activationManager, CloudService cloudService,
            AnalyticsHandler analyticsHandler, SystemFlags systemFlags, SystemSettings systemSettings,
            UserSettings userSettings, Supplier<OffsetDateTime> clock, ApplicationClosedState applicationClosedState,
            EssNotificationService notificationService, VersionChecker versionChecker) {
        this.window = window;
        this.activationManager = activationManager;
        this.cloudService = cloudService;
        this.analyticsHandler = analyticsHandler;
        this.systemFlags = systemFlags;
        this.systemSettings = systemSettings;
        this.userSettings = userSettings;
        this.clock = clock;
        this.applicationClosedState = applicationClosedState;
        this.notificationService = notificationService;
        this.versionChecker = versionChecker;
        this.supportExpirationNotifier = new SupportExpirationNotifier(window, systemFlags);

        // A scene arriving after the activation, or the program closing, re-runs the phase check;
        // activation changes are posted to the JavaFX thread because they may be fired from
        // another thread.
        window.sceneProperty().addListener((observable, oldValue, newValue) -> updateState());
        applicationClosedState.applicationClosedProperty().addListener((observable, oldValue, newValue) -> updateState());
        activationManager.activationStateProperty().addListener((observable, oldValue, newValue) ->
                JavaFXUtil.runLaterInJfxThread(() -> onActivationChanged(oldValue, newValue)));
    }

    /**
     * Blocks until this device is activated and returns the activation. Closing the activation
     * screen without activating ends the start.
     */
    public ActivationInfo validateActivation() throws StartInterruptedException {
        // Refreshed first, so that the NOT_ACTIVATED check below and getActiveActivation work on
        // the refreshed state.
        activationManager.refreshActivation();
        if (activationManager.getActivationState() == ActivationState.NOT_ACTIVATED) {
            // Completed with true by the dialog's activated callback and with false by its closed
            // callback; get() below blocks the calling thread until one of them runs.
            CompletableFuture<Boolean> activated = new CompletableFuture<>();
            JavaFXUtil.runLaterInJfxThread(() -> phase = Phase.LOGIN);
            ActivationViews.showActivationDialog(window, activationManager, systemSettings, userSettings,
                    () -> activated.complete(true), () -> activated.complete(false));
            try {
                if (!activated.get()) {
                    throw new StartInterruptedException("Not activated");
                }
            } catch (InterruptedException | ExecutionException e) {
                throw new StartInterruptedException("Interrupted while waiting for activation");
            }
        }
        // Even if the state was not NOT_ACTIVATED, there may be no active activation; the start
        // then ends here.
        ActivationInfo info = activationManager.getActiveActivation()
                .orElseThrow(() -> new StartInterruptedException("Not activated"));
        // The support expiry check runs before the main window is shown.
        supportExpirationNotifier.checkExpiration(info);
        JavaFXUtil.runLaterInJfxThread(() -> {
            phase = Phase.TRANSITION_TO_APPLICATION;
            // updateState is called directly because the scene may already be set, in which case
            // the scene listener would not fire again.
            updateState();
        });
        return info;
    }

    /**
     * The main window is shown once it has its contents; it is hidden when the program closes.
     */
    private void updateState() {
        // Both conditions must hold: a window without a scene waits in TRANSITION_TO_APPLICATION
        // until the scene listener calls this again, and a closed program never enters the
        // application.
        if (phase == Phase.TRANSITION_TO_APPLICATION && window.getScene() != null
                && !applicationClosedState.isApplicationClosed()) {
            enterApplication();
        } else if (phase == Phase.APPLICATION && applicationClosedState.isApplicationClosed()) {
            // Only an application that was entered is hidden; the phase returns to INACTIVE, so
            // later events do nothing.
            window.hide();
            phase = Phase.INACTIVE;
        }
    }

    private void enterApplication() {
        // Show is skipped for a window that is already visible.
        if (!window.visible().get()) {
            window.show(Optional.empty());
        }
        phase = Phase.APPLICATION;
    }

    /**
     * Warns once each time the activation is lost while the program runs.
     */
    private void onActivationChanged(ActivationState oldState, ActivationState state) {
        // Example: ACTIVATED to NOT_ACTIVATED in APPLICATION shows the warning; a following
        // NOT_ACTIVATED to NOT_ACTIVATED does not; a later change to ACTIVATED clears the flag, so
        // the next loss warns again. Losses during login or transition never warn.
        if (oldState != ActivationState.NOT_ACTIVATED && state == ActivationState.NOT_ACTIVATED
                && phase == Phase.APPLICATION && !lockedWarningShown) {
            lockedWarningShown = true;
            // The literal backslash-n sequences in the message text become blank lines, and the
            // application name is passed to MessageFormat as argument 0.
            UIUtil.showAlertOnChangingParent(new SimpleObjectProperty<>(window), () -> UIUtil.createAlert(
                    AlertType.WARNING,
                    Optional.of(Messages.getString("Activation.ValidationError")),
                    MessageFormat.format(Messages.getString("Activation.ApplicationLocked").replace("\\n", "\n\n"),
                            ProductInformationUtil.INSTANCE.getApplicationName()),
                    ButtonType.OK));
        } else if (state != ActivationState.NOT_ACTIVATED) {
            lockedWarningShown = false;
        }
        // Every change is logged, including those that show no warning.
        log.info("Activation state " + oldState + " -> " + state);
    }
}
