/*
 * Menu action that logs the user out of the cloud, with a label that follows the logged-in user. A
 * click first passes the unsaved-data check. If that check allows it, a task on the heavy-work
 * executor releases the product activation and then logs out. If deactivation fails, the worker
 * thread blocks while a YES/NO warning is shown on the JavaFX thread. Logout goes ahead only on
 * success or on an explicit YES. Error alerts are suppressed when the user forced the logout.
 */
package com.sellenia.sitesurvey.ui.project;

import com.sellenia.accesspoint.ActivationManager;
import com.sellenia.accesspoint.ActivationProperty;
import com.sellenia.accesspoint.ActivationStatus;
import com.sellenia.client.CloudStorageException;
import com.sellenia.commons.progress.TaskService;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.UIUtil;
import com.sellenia.sitesurvey.project.Check;
import com.sellenia.sitesurvey.project.CloudService;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.ui.javafx.JavaFXUtil;
import com.sellenia.ui.util.BaseAction;

import java.io.IOException;
import java.util.Collections;
import java.util.Optional;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;

import javafx.event.ActionEvent;
import javafx.scene.control.Alert.AlertType;
import javafx.scene.control.ButtonType;

import org.apache.log4j.Logger;

public class CloudLogOutAction extends BaseAction {

    private static final Logger LOGGER = Logger.getLogger(CloudLogOutAction.class);

    private final WindowContext parent;
    private final CloudService cloudService;
    private final TaskService taskService;
    private final ExecutorService heavyWorkExecutor;
    private final ActivationManager activationService;
    private final Check unsavedDataCheck;
    

    public CloudLogOutAction(WindowContext parent, CloudService cloudService, TaskService taskService, 
                             ActivationManager activationService, ExecutorService heavyWorkExecutor, Check unsavedDataCheck) {
        super(Messages.getString("CloudLogOutAction.Name"));
        this.parent = parent;
        this.cloudService = cloudService;
        this.taskService = taskService;
        this.activationService = activationService;
        this.heavyWorkExecutor = heavyWorkExecutor;
        this.unsavedDataCheck = unsavedDataCheck;
        // Recomputes the label whenever the logged-in user changes, whatever thread fires the
        // change.
        cloudService.loggedInUserProperty().addListener((observable, oldValue, newValue) -> updateText());
        setText(computeText(cloudService.loggedInUserProperty().get()));
    }

    private void updateText() {
        // The user is read on the notifying thread; only setText is posted to the JavaFX thread.
        String currentlyLoggedInUser = cloudService.loggedInUserProperty().get();
        JavaFXUtil.runLaterInJfxThread(() -> {
            setText(computeText(currentlyLoggedInUser));
        });
    }

    /**
     * With no user, the label is the login text. For user U it becomes the action name, a spaced
     * en dash, then U, e.g. "<name> – U".
     */
    private String computeText(String currentlyLoggedInUser) {
        StringBuilder sb = new StringBuilder();
        if (currentlyLoggedInUser == null) {
            sb.append(Messages.getString("Activation.LoginToPro"));
        } else {
            sb.append(Messages.getString("CloudLogOutAction.Name"));
            sb.append(" \u2013 ");
            sb.append(currentlyLoggedInUser);
        }
        
        return sb.toString();
    }


    @Override
    public Consumer<ActionEvent> eventHandler() {
        return event -> doAction();
    }

    private void doAction() {
        // Logout starts only when the check reports true; false does nothing.
        unsavedDataCheck.allowsToProceed((proceed) -> {
            if (proceed) {
                logout();
            }
        });
    }

    private void logout() {
        taskService.executeTask("LOGOUT",
                                "",
                                heavyWorkExecutor,      // Heavy work executor
                                getRunnableForLogOut(), // Task for logout
                                Collections.emptyMap());
    }

    /**
     * Protected, so a subclass can supply a different logout task.
     */
    protected Runnable getRunnableForLogOut() {
        return () -> {
            releaseActivationAndLogout();
        };
    }

    /**
     * Runs on the heavy-work executor thread. The latch makes it wait until the deactivation
     * callback, or the dialog it opens, has decided. The atomic flags carry that decision back
     * across threads.
     */
    private void releaseActivationAndLogout() {
        AtomicBoolean logoutAllowed = new AtomicBoolean(false);
        AtomicBoolean userOverrode = new AtomicBoolean(false);
        CountDownLatch latch = new CountDownLatch(1);
        activationService.deactivate((activationStatus) -> {
            if (activationStatus != ActivationStatus.SUCCESS) {
                if (activationStatus == ActivationStatus.IO_ERROR) {
                    LOGGER.info("Could not deactivate. Cannot reach cloud. Asking for verification whether to log out anyway.");
                } else {
                    LOGGER.info("Could not deactivate. Cloud rejected the deactivation. Asking for verification whether to log out anyway.");
                }
                JavaFXUtil.runLaterInJfxThread(() -> {
                    WindowContext topWindow = UIUtil.getTopWindow();
                    // With no top window, no alert is shown and both flags stay false. The latch
                    // is still released, but logout is skipped.
                    if (topWindow != null) {
                        // Clears always-on-top on the top window so the warning alert is not held
                        // beneath it.
                        topWindow.setAlwaysOnTop(false);
                        
                        Optional<ButtonType> result = parent.showAlert(UIUtil.createAlert(AlertType.WARNING, 
                                Optional.of(Messages.getString("CloudLogOutAction.DeactivationFailedTitle")), 
                                Messages.getString("CloudLogOutAction.CantDeactivate"),
                                ButtonType.YES,
                                ButtonType.NO));
                        // Only YES allows logout; NO or closing the alert leaves both flags false.
                        if (result.isPresent() && result.get().equals(ButtonType.YES)) {
                            LOGGER.info("User overrode deactivation warning. Logging out.");
                            activationService.setProperty(ActivationProperty.FORCE_LOGOUT);
                            // Marks a forced logout, which later turns off error alerts from the
                            // logout itself.
                            userOverrode.set(true);
                            logoutAllowed.set(true);
                        }
                    }
                    // Counted down whatever the user chose, so the waiting worker thread is always
                    // released.
                    latch.countDown();
                });
            } else {
                LOGGER.info("Successfully deactivated the product. Logging out");
                logoutAllowed.set(true);
                latch.countDown();
            }
        }, false);
        
        try {
            // If interrupted, the error is logged and the flags are read as they stand, which may
            // still be false.
            latch.await();
        } catch (InterruptedException e) {
            LOGGER.error("Interrupted while waiting for deactivation");
        }
        if (logoutAllowed.get()) {
            // Example: deactivation succeeded gives showErrors true; a user override on failure
            // gives showErrors false.
            doLogout(!userOverrode.get());
        }
    }

    /**
     * Called from the worker thread. The IOException alert is therefore posted to the JavaFX
     * thread, while CloudStorageException is handed to ErrorDisplayUtil.
     */
    private void doLogout(boolean showErrors) {
        try {
            cloudService.logOut();
        } catch (CloudStorageException e) {
            if (showErrors) {
                ErrorDisplayUtil.showAlert(e, parent, Optional.empty(), cloudService);
            }
        } catch (IOException e) {
            if (showErrors) {
                JavaFXUtil.runLaterInJfxThread(() -> {
                    parent.showAlert(UIUtil.createAlert(AlertType.ERROR, Optional.empty(), Messages.getString("CloudStorage.IOException.Alert")));
                });
            }
        }
    }

}
