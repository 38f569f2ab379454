/*
 * Login dialog for the WCS server, with its progress and message popups. The dialog's content
 * comes from LoginView.fxml, and the controller reads host, user name and password from the
 * content controller. The controller registers callbacks through onLogin, onCancel and
 * onInterrupt. The Login button has an empty action, so a login happens only through listeners
 * added by onLogin, which also fire on Enter. The constructor builds one progress popup that is
 * reused, while setStatusText builds a separate popup for each message. Methods that touch the
 * dialog need a non-null window context at construction.
 */
package com.sellenia.sitesurvey.ui.project.wcsimport;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.ui.ContextDialog;
import com.sellenia.ui.dialog.LightweightPopup;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.ui.javafx.JavaFXStyle;
import com.sellenia.ui.javafx.JavaFXUtil;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.geometry.Rectangle2D;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressBar;
import javafx.scene.layout.BorderPane;

public class DefaultLoginView implements LoginView {

  private static final int PROGRESSBAR_PREF_WIDTH = 200;
  private static final int POPUP_HEIGHT = 100;
  private static final int POPUP_WIDTH = 250;

  private ContextDialog<LoginViewController> contextDialog;
  private LightweightPopup popup;
  private Button cancelButton = new Button();
  private BorderPane borderPane;

  public DefaultLoginView(WindowContext windowContext) {
    cancelButton.setText(Messages.getString("CancelAction.Name"));
    JavaFXStyle.styleButton(cancelButton, false);
    if(windowContext != null) {
      createDialog(windowContext);
    }
    initProgressPopup();
  }

  private void createDialog(WindowContext windowContext) {
    this.contextDialog =
        new ContextDialog.ContextDialogBuilder(windowContext)
            .setFxmlName(getClass().getResource("LoginView.fxml"))
            .setLeftButtonText(Messages.getString("CancelAction.Name"))
            .setLeftButtonAction(() -> contextDialog.dispose())
            .setRightButtonText(Messages.getString("DefaultLoginView.LoginButtonText"))
            .setRightButtonAction(() -> {})
            .setDialogTitle(Messages.getString("DefaultLoginView.LoginDialogTitle"))
            .build();
    // Evaluated once right after the build, so Login starts disabled when the host is empty, and
    // again on every change the content controller reports.
    checkLoginEnabledStatus();
    contextDialog.getContentController().addLoginEnabledListener(() -> checkLoginEnabledStatus());
  }


  private void checkLoginEnabledStatus() {
    // Only the host is checked, so Login is enabled even when the user name or password is empty.
    contextDialog.getParentController().disableRightButton(getHost().isEmpty());
  }

  @Override
  public void show() {
    contextDialog.show();
  }

  @Override
  public void onCancel(UpdateListener updateListener) {
    contextDialog.getParentController().addLeftButtonListener(updateListener);
  }

  @Override
  public void onLogin(UpdateListener updateListener) {
    contextDialog.getParentController().addRightButtonListener(updateListener);
    // The same listener goes on both the Login button and the Enter key, so either one starts a
    // login.
    contextDialog.getContentController().addEnterListener(updateListener);
  }

  @Override
  public void onInterrupt(UpdateListener updateListener) {
    // This cancel button sits in the progress popup, not the dialog; each call replaces the
    // earlier handler.
    cancelButton.setOnAction(actionEvent -> updateListener.stateUpdated());
  }

  @Override
  public void showProgress(String message) {
    JavaFXUtil.runLaterInJfxThread(
        () -> {
          Label statusLabel = new Label(message);
          // Only the top label changes on each call; the bar and cancel button built in
          // initProgressPopup stay in place.
          borderPane.setTop(statusLabel);
          BorderPane.setMargin(statusLabel, new Insets(5));
          BorderPane.setAlignment(statusLabel, Pos.CENTER);
          WindowContext contextDialog = this.contextDialog.getDialog();
          // Uses the same centring as the status popups. For example, a scene at y 50 with height
          // 600 gives y = 50 + 300 - 50 = 300.
          popup.setBounds(
              new Rectangle2D(
                  contextDialog.getScene().getX() + contextDialog.getScene().getWidth() / 2 - POPUP_WIDTH / 2,
                  contextDialog.getScene().getY() + contextDialog.getScene().getHeight() / 2 - POPUP_HEIGHT / 2,
                  POPUP_WIDTH,
                  POPUP_HEIGHT));
          // The popup is only shown if it is not already up, so a second showProgress just
          // replaces the text.
          if (!popup.visibleProperty().get()) {
            contextDialog.showPopup(popup, true);
          }
        });
  }

  private void initProgressPopup() {
    borderPane = new BorderPane();
    borderPane.getStyleClass().add("dialog-pane");
    ProgressBar bar = new ProgressBar();
    bar.setPrefWidth(PROGRESSBAR_PREF_WIDTH);
    borderPane.setCenter(bar);
    borderPane.setBottom(cancelButton);
    BorderPane.setMargin(bar, new Insets(5));
    BorderPane.setMargin(cancelButton, new Insets(5));
    BorderPane.setAlignment(cancelButton, Pos.CENTER_RIGHT);
    borderPane.setPrefSize(POPUP_WIDTH, POPUP_HEIGHT);
    popup = new LightweightPopup(borderPane);
  }

  @Override
  public void hideProgress() {
    JavaFXUtil.runLaterInJfxThread(() -> popup.hide());
  }

  @Override
  public String getHost() {
    return contextDialog.getContentController().getHost();
  }

  @Override
  public String getUserName() {
    return contextDialog.getContentController().getUserName();
  }

  @Override
  public String getPassword() {
    return contextDialog.getContentController().getPassword();
  }

  @Override
  public void setStatusText(String text) {
    // Empty text shows nothing. Any other text gets its own popup with a Dismiss button that hides
    // only that popup, so several messages can be open at once.
    if (!text.isEmpty()) {
      final BorderPane borderPane = new BorderPane();
      final LightweightPopup popup = new LightweightPopup(borderPane);
      final Label label = new Label(text);
      label.setAlignment(Pos.CENTER);
      BorderPane.setAlignment(label, Pos.CENTER);
      label.setWrapText(true);
      borderPane.setCenter(label);

      final Button button = new Button(Messages.getString("DefaultLoginView.DismissButtonText"));
      borderPane.setBottom(button);

      button.setOnAction(actionEvent -> popup.hide());
      BorderPane.setMargin(button, new Insets(5));
      BorderPane.setAlignment(button, Pos.CENTER_RIGHT);
      WindowContext windowContext = this.contextDialog.getDialog();
      popup.setBounds(
          new Rectangle2D(
              windowContext.getScene().getX() + windowContext.getScene().getWidth() / 2 - POPUP_WIDTH / 2,
              windowContext.getScene().getY() + windowContext.getScene().getHeight() / 2 - POPUP_HEIGHT / 2,
              POPUP_WIDTH,
              POPUP_HEIGHT));
      // The nodes and bounds are prepared on the calling thread; only the showing goes through
      // runLaterInJfxThread.
      JavaFXUtil.runLaterInJfxThread(() -> contextDialog.getDialog().showPopup(popup, true));
    }
  }

  @Override
  public void disposeDialog() {
    if (isVisible()) {
      contextDialog.dispose();
    }
  }

  boolean isVisible() {
    return contextDialog.isVisible();
  }
}
