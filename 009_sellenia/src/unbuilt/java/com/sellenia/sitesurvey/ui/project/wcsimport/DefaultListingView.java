/*
 * Dialog that lists scraped floors in a tree, lets the user pick floors to import, and reports
 * progress and per-floor results. The controller registers callbacks through onImport and
 * onInterrupt, fills the tree with setFloors, and reads the choice back with getSelectedFloors. It
 * then feeds results to setDownloadStatuses, which merges them into the statuses map and opens a
 * popup listing failures. The progress and result popups share one popup field, so hideProgress
 * and the dismiss button act on whichever popup was shown last. Methods that touch the dialog need
 * a non-null window context at construction.
 */
package com.sellenia.sitesurvey.ui.project.wcsimport;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.commons.event.UpdateSupport;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.project.wcsimport.ScrapedFloor;
import com.sellenia.sitesurvey.ui.ContextDialog;
import com.sellenia.sitesurvey.ui.ContextDialogController;
import com.sellenia.ui.dialog.LightweightPopup;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.ui.javafx.JavaFXUtil;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.geometry.Rectangle2D;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressBar;
import javafx.scene.layout.VBox;

public class DefaultListingView implements ListingView {

  private static final int PROGRESSBAR_PREF_WIDTH = 200;
  private static final int POPUP_HEIGHT = 100;
  private static final int POPUP_WIDTH = 250;

  /**
   * Holds results across download rounds: a later entry for the same floor replaces the earlier
   * one, and clear empties the map.
   */
  protected final Map<ScrapedFloor, ImportStatus> statuses;
  private final UpdateSupport updateSupport = new UpdateSupport();
  private Button interruptButton;
  private Button dismissButton;
  private ContextDialog<ContextDialogController> contextDialog;
  private LightweightPopup popup;
  private TreeImportView treeView = new TreeImportView(this);

  public DefaultListingView(WindowContext windowContext) {
    if (windowContext != null) {
      // Runs after the field initializers but before the assignments below, so treeView already
      // exists to supply the content node.
      createDialog(windowContext);
    }
    statuses = new HashMap<>();
    interruptButton = new Button(Messages.getString("CancelAction.Name"));
    dismissButton = new Button(Messages.getString("AbstractImportView.DismissWarningButtonText"));
  }

  @Override
  public void createDialog(WindowContext windowContext) {
    contextDialog =
        new ContextDialog.ContextDialogBuilder(windowContext)
            .setContentNode(treeView.getComponent())
            .setDialogTitle(Messages.getString("AbstractImportView.FloorImportDialogTitle"))
            .setLeftButtonText(Messages.getString("CancelAction.Name"))
            .setLeftButtonAction(() -> disposeDialog())
            .setRightButtonText(Messages.getString("AbstractImportView.ImportButtonText"))
            .setRightButtonAction(() -> updateSupport.stateUpdated())
            .build();
  }

  @Override
  public void show() {
    // Import starts disabled on every show and stays that way until disableImportButton(false) is
    // called.
    contextDialog.getParentController().disableRightButton(true);
    contextDialog.show();
  }

  @Override
  public void onInterrupt(UpdateListener listener) {
    // Each call replaces the previous handler, so the interrupt button notifies only the last
    // listener.
    interruptButton.setOnAction(actionEvent -> listener.stateUpdated());
  }

  @Override
  public void onImport(UpdateListener listener) {
    updateSupport.addUpdateListener(listener);
  }

  @Override
  public void showProgress(String message) {
    // The node building is passed to runLaterInJfxThread, and each call builds a new box and a new
    // popup, which replaces the one in the popup field.
    JavaFXUtil.runLaterInJfxThread(
        () -> {
          VBox vBox = new VBox();
          vBox.getStyleClass().add("dialog-pane");
          ProgressBar bar = new ProgressBar();
          bar.setPrefWidth(PROGRESSBAR_PREF_WIDTH);
          Label statusLabel = new Label(message);
          vBox.getChildren().addAll(statusLabel, bar, interruptButton);
          VBox.setMargin(statusLabel, new Insets(5));
          showPopup(vBox);
        });
  }

  private void showPopup(VBox vBox) {
    vBox.setAlignment(Pos.CENTER);
    popup = new LightweightPopup(vBox);
    WindowContext contextDialog = this.contextDialog.getDialog();
    vBox.setMinSize(POPUP_WIDTH, POPUP_HEIGHT);
    // Centres the popup on the dialog scene. With a scene at x 100 and width 800, x = 100 + 400 -
    // 125 = 375; the integer halves of the popup size are 125 and 50.
    popup.setBounds(
        new Rectangle2D(
            contextDialog.getScene().getX() + contextDialog.getScene().getWidth() / 2 - POPUP_WIDTH / 2,
            contextDialog.getScene().getY() + contextDialog.getScene().getHeight() / 2 - POPUP_HEIGHT / 2,
            POPUP_WIDTH,
            POPUP_HEIGHT));
    if (!popup.visibleProperty().get()) {
      contextDialog.showPopup(popup, true);
    }
  }

  @Override
  public void hideProgress() {
    JavaFXUtil.runLaterInJfxThread(() -> popup.hide());
  }

  @Override
  public void disposeDialog() {
    if (contextDialog.isVisible()) {
      contextDialog.dispose();
    }
  }

  void showStatuses(List<ImportStatus> statuses) {
    // An empty list opens no popup, so clear's call and rounds without failures show nothing.
    if (statuses.isEmpty()) {
      return;
    }
    VBox vBox = new VBox();
    for (ImportStatus status : statuses) {
      vBox.getChildren().add(new Label(status.getMessage()));
    }
    // The dismiss handler hides whatever popup the field holds when it is clicked.
    dismissButton.setOnAction(
        actionEvent -> {
          if (popup.visibleProperty().get()) {
            popup.hide();
          }
        });
    vBox.getChildren().add(dismissButton);
    JavaFXUtil.runLaterInJfxThread(() -> showPopup(vBox));
  }

  boolean isVisible() {
    return contextDialog.isVisible();
  }

  @Override
  public void setFloors(Map<ScrapedFloor, ImportStatus> floors) {
    treeView.setFloors(floors);
  }

  @Override
  public List<ScrapedFloor> getSelectedFloors() {
    return treeView.getSelectedFloors();
  }

  @Override
  public void setDownloadStatuses(Map<ScrapedFloor, ImportStatus> downloadStatuses) {
    // The tree receives only this round's statuses, while the failure popup lists failures from
    // every round kept in statuses. For example, if A failed earlier and B fails now, both are
    // listed.
    statuses.putAll(downloadStatuses);
    final Map<ScrapedFloor, ImportStatus> statusMap = new HashMap<>();
    statusMap.putAll(statuses);
    treeView.setDownloadStatuses(downloadStatuses);
    showStatuses(
        ImportController.listImportsWithState(statusMap.values(), ImportStatus.State.ImportFailed));
  }

  @Override
  public void disableImportButton(boolean status) {
    contextDialog.getParentController().disableRightButton(status);
  }

  public ImportStatus getStatus(ScrapedFloor floor) {
    ImportStatus status = statuses.get(floor);
    // A floor with no recorded outcome reports notImported instead of null.
    return status == null ? DefaultImportStatus.notImported() : status;
  }

  @Override
  public void clear() {
    statuses.clear();
    showStatuses(Collections.emptyList());
    treeView.clear();
    disposeDialog();
  }

  public ContextDialog<ContextDialogController> getDialog() {
    return contextDialog;
  }
}
