/*
 * Shows task progress in a JavaFX window with a message, a progress bar and a cancel button that
 * appears only when a cancellation handle is given. show, hide and update may be called from any
 * thread, and each queues its UI work on the JavaFX thread. An atomic flag records whether the
 * dialog should be open. Close and relayout requests reach the current window through two update
 * events whose listeners are registered for each window and removed when it becomes invisible.
 */
package com.sellenia.sitesurvey.ui.progress;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.commons.event.UpdateSupport;
import com.sellenia.concurrency.ProgressCancellationHandle;
import com.sellenia.locale.Messages;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.ui.javafx.JavaFXUtil;

import java.util.Optional;
import java.util.concurrent.atomic.AtomicBoolean;

import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressBar;
import javafx.scene.layout.VBox;

import javax.swing.SwingUtilities;

/**
 * JavaFX progress dialog with a message, a progress bar and an optional cancel button.
 */
public class DefaultProgressDialogView implements ProgressDialogView {

  private final Label messageLabel;
  private final ProgressBar progressBar;
  private final Button cancelButton;
  private final WindowContext parent;
  private volatile ProgressCancellationHandle lastCancellationHandle = null;
  private final VBox mainPanel;
  private final UpdateSupport closeEvent = new UpdateSupport();
  private final UpdateSupport revalidateEvent = new UpdateSupport();
  private final AtomicBoolean shouldBeOpenAwt = new AtomicBoolean(false);

  public DefaultProgressDialogView(WindowContext parent) {
    this.parent = parent;
    this.messageLabel = new Label("                                              ");
    this.progressBar = new ProgressBar();
    this.cancelButton = new Button("");
    this.cancelButton.setVisible(false);
    this.cancelButton.setOnAction(
            event -> {
              // Disabling the button after one click stops repeated clicks from calling cancel
              // again until the next show re-enables it.
              cancelButton.setText(Messages.getString("DefaultProgressDialogView.Cancelling"));
              cancelButton.setDisable(true);
              if (lastCancellationHandle != null) {
                lastCancellationHandle.cancel();
              }
            });
    this.mainPanel = new VBox();
    this.mainPanel.setAlignment(Pos.CENTER);
    this.mainPanel.getStyleClass().add("progressbar-background");
    this.mainPanel.getChildren().add(messageLabel);
    this.mainPanel.getChildren().add(progressBar);
    this.mainPanel.getChildren().add(cancelButton);
  }

  @Override
  public void show(String title, final String message, final ProgressCancellationHandle handle) {
    // While the dialog is meant to be open, a second show is ignored, along with its new title,
    // message and handle.
    if (shouldBeOpenAwt.get()) {
      return;
    }
    shouldBeOpenAwt.set(true);
    JavaFXUtil.runLaterInJfxThread(
        () -> {
          messageLabel.setText(message);
          cancelButton.setText(
              handle != null ? Messages.getString("DefaultProgressDialogView.Cancel") : "");
          cancelButton.setVisible(handle != null);
          cancelButton.setDisable(handle == null);
          lastCancellationHandle = handle;
          WindowContext windowContext =
              parent.createWindow(Optional.of(title), true, false);
          UpdateListener closeListener =
              new UpdateListener() {
                @Override
                public void stateUpdated() {
                  windowContext.dispose();
                }
              };
          closeEvent.addUpdateListener(closeListener);
          UpdateListener revalidateListener = () -> {
            windowContext.pack();
            windowContext.setLocationRelativeToParent();
          };
          revalidateEvent.addUpdateListener(revalidateListener);
          // When the window becomes invisible its listeners are removed, so a later hide or update
          // does not dispose or repack this closed window.
          windowContext.visible().addListener((observable, oldValue, newValue) -> {
            if (!newValue) {
              closeEvent.removeUpdateListener(closeListener);
              revalidateEvent.removeUpdateListener(revalidateListener);
            }
          });
          windowContext.setRootNode(mainPanel, true);
          windowContext.setResizable(false);
          windowContext.setLocationRelativeToParent();
          windowContext.show(Optional.empty());
          // If hide() cleared the flag after show() set it but before this runnable ran, the
          // window that was just opened is disposed right away.
          if (!shouldBeOpenAwt.get()) {
            windowContext.dispose();
          }
        });

  }

  @Override
  public void hide() {
    shouldBeOpenAwt.set(false);
    JavaFXUtil.runLaterInJfxThread(
        () -> closeEvent.stateUpdated());
  }

  @Override
  public void update(final int min, final int max, final int value, final String message) {
    JavaFXUtil.runLaterInJfxThread(
        () -> {
          // Example: min 0, max 100 and value 25 give 0.25. When min equals max, or the value is
          // outside the range, the result is -1, which JavaFX draws as an indeterminate bar.
          if (min != max && value >= min && value <= max) {
            progressBar.setProgress((double) (value-min) / (double)(max-min));
          } else {
            progressBar.setProgress(-1);
          }
          messageLabel.setText(message);
          // The new message can change the needed size, so the current window is repacked and
          // recentred on its parent.
          revalidateEvent.stateUpdated();
        }
    );
  }

  /**
   * Demo run: it shows the dialog, posts 100 updates about 100 ms apart, then hides it. Each call
   * is posted to the Swing event thread, and the view forwards its UI work to JavaFX.
   */
  public static void main(String[] args)
  {
    final DefaultProgressDialogView view = new DefaultProgressDialogView(null);
    SwingUtilities.invokeLater(new Runnable() {
      @Override
      public void run() {
        view.show("Title", "Message", null);
      }
    });
    for (int i=0; i<100; i++) {
      final int progress = i;
      SwingUtilities.invokeLater(new Runnable() {
        @Override
        public void run() {
          view.update(0, 100, progress, "" + progress);
        }
      });
      try {
        Thread.sleep(100);
      } catch (InterruptedException e) {
        // ignore
      }
    }
    SwingUtilities.invokeLater(new Runnable() {
      @Override
      public void run() {
        view.hide();
      }
    });
  }
}
