/*
 * Cloud menu action whose label shows the logged-in user and which, when triggered, releases the
 * product activation and then logs out of the cloud. A trigger first passes through
 * unsavedDataCheck. If that allows it, a runnable is handed to taskService under the name
 * "LOGOUT". That runnable requests deactivation, blocks on a latch until the result is known,
 * including a possible warning dialog on the JavaFX thread, and then logs out. A listener on
 * loggedInUserProperty keeps the label current by posting each text change to the JavaFX thread.
 */
package com.sellenia.sitesurvey.ui.project;

import com.sellenia.client.CloudStorageException;
import com.sellenia.commons.progress.TaskService;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.UIUtil;
import com.sellenia.sitesurvey.project.Check;
import com.sellenia.sitesurvey.project.CloudService;
import com.sellenia.support.ActivationService;
import com.sellenia.support.CloudEndpoints;
import com.sellenia.support.DeactivationResult;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.ui.javafx.AlertUtil;
import com.sellenia.ui.javafx.JavaFXUtil;
import com.sellenia.ui.util.BaseAction;

import java.io.IOException;
import java.util.Optional;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;

import javafx.event.ActionEvent;
import javafx.scene.control.Alert.AlertType;
import javafx.scene.control.ButtonType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CloudLogOutAction extends BaseAction {

  private static final Logger LOGGER = LoggerFactory.getLogger(CloudLogOutAction.class);

  private final WindowContext parent;
  private final CloudService cloudService;
  private final TaskService taskService;
  private final ActivationService activationService;
  private final Check unsavedDataCheck;

  public CloudLogOutAction(WindowContext parent,
                           CloudService cloudService,
                           TaskService taskService,
                           ActivationService activationService,
                           Check unsavedDataCheck) {
    super(Messages.getString("CloudLogOutAction.Name"));
    this.parent = parent;
    this.cloudService = cloudService;
    this.taskService = taskService;
    this.activationService = activationService;
    this.unsavedDataCheck = unsavedDataCheck;
    // The listener ignores the new value and re-reads the property inside updateText.
    cloudService.loggedInUserProperty().addListener((observable, oldValue, newValue) -> updateText());
    setText(computeText(cloudService.loggedInUserProperty().get()));
    // Starts disabled whatever the login state is; nothing in this class enables it.
    setDisabled(true);
  }

  private void updateText() {
    // The value is read on the thread that fired the change and captured before posting, so the
    // posted setText uses the value current at change time.
    String text = cloudService.loggedInUserProperty().get();
    JavaFXUtil.runLaterInJfxThread(() -> setText(computeText(text)));
  }

  /**
   * With a null user this returns the login text. With user "u1" it returns the logout name, a
   * space, an en dash (U+2013), a space, then "u1".
   */
  private String computeText(String user) {
    StringBuilder text = new StringBuilder();
    if (user == null) {
      text.append(Messages.getString("Activation.LoginToPro"));
    }
    else {
      text.append(Messages.getString("CloudLogOutAction.Name"));
      text.append(" " + "\u2013" + " ");
      text.append(user);
    }
    return text.toString();
  }

  @Override
  public Consumer<ActionEvent> eventHandler() {
    return (event) -> doAction();
  }

  private void doAction() {
    // Nothing happens when the check answers false.
    unsavedDataCheck.allowsToProceed((allowed) -> {
      if (allowed) {
        logout();
      }
    });
  }

  private void logout() {
    taskService.executeTask("LOGOUT", getRunnableForLogOut());
  }

  /**
   * Protected, so a subclass can supply a different runnable to the task service.
   */
  protected Runnable getRunnableForLogOut() {
    return () -> releaseActivationAndLogout();
  }

  private void releaseActivationAndLogout() {
    // Both flags and the latch are written from the deactivation callback and read on this thread,
    // which is why atomics and a latch are used.
    AtomicBoolean canDeactivate = new AtomicBoolean(false);
    AtomicBoolean warningApproved = new AtomicBoolean(false);
    CountDownLatch waiter = new CountDownLatch(1);

    // Any result other than SUCCESS leads to a YES/NO warning on the JavaFX thread. SUCCESS counts
    // the latch down at once.
    activationService.deactivate((deactivationResult) -> {
      if (deactivationResult != DeactivationResult.SUCCESS) {
        if (deactivationResult == DeactivationResult.IO_ERROR) {
          LOGGER.info(
              "Could not deactivate. Cannot reach cloud. Asking for verification whether to log out anyway.");
        }
        else {
          LOGGER.info(
              "Could not deactivate. Cloud rejected the deactivation. Asking for verification whether to log out anyway.");
        }

        JavaFXUtil.runLaterInJfxThread(() -> {
          WindowContext topWindow = UIUtil.getTopWindow();
          // With no top window no dialog appears, both flags stay false and logout is skipped, but
          // the latch is still released below.
          if (topWindow != null) {
            topWindow.setAlwaysOnTop(false);
            Optional<ButtonType> selection = parent.showAlert(
                AlertUtil.createAlert(AlertType.WARNING,
                    Optional.of(Messages.getString("CloudLogOutAction.DeactivationFailedTitle")),
                    Messages.getString("CloudLogOutAction.CantDeactivate"),
                    ButtonType.YES,
                    ButtonType.NO));
            // Only an explicit YES overrides the deactivation and allows logout. NO or a dismissed
            // dialog leaves both flags false.
            if (selection.isPresent() && selection.get().equals(ButtonType.YES)) {
              LOGGER.info("User overrode deactivation warning. Logging out.");
              activationService.overrideDeactivation(CloudEndpoints.DEACTIVATION_OVERRIDE);
              warningApproved.set(true);
              canDeactivate.set(true);
            }
          }
          waiter.countDown();
        });
      }
      else {
        LOGGER.info("Successfully deactivated the product. Logging out");
        canDeactivate.set(true);
        waiter.countDown();
      }
    }, false);

    // Block until the deactivation result (and a possible user decision) is known
    try {
      // This wait must not run on the JavaFX thread, because on the failure path the latch is
      // counted down only from a runnable queued to that thread.
      waiter.await();
    } catch (InterruptedException e) {
      // After an interruption the flags are read as they stand, so logout goes ahead only if one
      // was already set.
      LOGGER.error("Interrupted while waiting for deactivation");
    }
    // Error display is switched off after a user-approved override. For example, SUCCESS gives
    // canDeactivate true and warningApproved false, so the call is doLogout(true).
    if (canDeactivate.get()) {
      this.doLogout(!warningApproved.get());
    }
  }

  /**
   * The IOException alert is posted to the JavaFX thread, while the CloudStorageException case is
   * passed to ErrorDisplayUtil with no posting here.
   */
  private void doLogout(boolean showErrors) {
    try {
      cloudService.logOut();
    } catch (CloudStorageException error) {
      if (showErrors) {
        ErrorDisplayUtil.showAlert(error, parent, Optional.empty(), cloudService);
      }
    }
    catch (IOException e) {
      if (showErrors) {
        JavaFXUtil.runLaterInJfxThread(
            () -> parent.showAlert(AlertUtil.createAlert(AlertType.ERROR, Optional.empty(),
                            Messages.getString("CloudStorage.IOException.Alert"))));
      }
    }
  }

}
