/*
 * Shows an error button in a pane whenever the visualization problem reporter reports a problem
 * key, and empties the pane when it reports none. It listens to the reporter. On each change it
 * rebuilds the button with a popover holding the localized text for the key, and clicking the
 * button toggles the popover. UI changes are queued to the JavaFX thread, while this controller's
 * own listeners are notified at once on the calling thread, possibly before the pane has changed.
 */
package com.sellenia.sitesurvey.ui.problem;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.commons.event.UpdateSupport;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.brand.IconManager;
import com.sellenia.sitesurvey.heatmap.VisualizationProblemReporter;
import com.sellenia.ui.javafx.JavaFXUtil;

import javafx.event.ActionEvent;
import javafx.geometry.Insets;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.Pane;

import org.controlsfx.control.PopOver;
import org.controlsfx.control.PopOver.ArrowLocation;

public class VisualizationAdviceController implements UpdateListener {

  private final Image errorIcon = IconManager.getIconAsJfxImage("error_16x16.png");
  private final VisualizationProblemReporter visualizationProblemReporter;
  /**
   * Notifies this controller's own listeners after each clear or error indication.
   */
  private final UpdateSupport updateSupport = new UpdateSupport();
  private final BorderPane buttonPane;

  public VisualizationAdviceController(
      VisualizationProblemReporter visualizationProblemReporter) {

    this.visualizationProblemReporter = visualizationProblemReporter;
    this.buttonPane = new BorderPane();
    // Starting cleared leaves the pane empty until the reporter first sends an update.
    clearError();
    visualizationProblemReporter.addUpdateListener(this);
  }

  public Pane getAdviceButtonPane() {
    return buttonPane;
  }

  public void indicateError(String textKey) {
    // Each call builds a fresh button and popover and puts them in the pane centre, replacing any
    // earlier button.
    JavaFXUtil.runLaterInJfxThread(() -> createNewErrorPopupController(textKey));
    update();
  }

  private void createNewErrorPopupController(String textKey) {
    PopOver popOver = createErrorTextPopover(textKey);
    Button button = new Button();
    button.setOnAction((ActionEvent arg0) -> {
      // A click hides the popover if it is shown; otherwise it opens anchored to the button.
      if (popOver.isShowing()) {
        popOver.hide();
      } else {
        popOver.show(button);
      }
    });
    button.setGraphic(new ImageView(errorIcon));
    buttonPane.setCenter(button);
  }

  private PopOver createErrorTextPopover(String textKey) {
    String message = messageForKey(textKey);
    Label textLabel = new Label(message);
    textLabel.setPadding(new Insets(3));
    PopOver popOver = new PopOver(textLabel);
    popOver.setArrowLocation(ArrowLocation.TOP_CENTER);
    popOver.setArrowSize(6);
    popOver.setCornerRadius(0);
    popOver.setArrowIndent(0);
    return popOver;
  }

  private String messageForKey(String errorKey) {
    // Keys are matched exactly; an unknown key falls through to an empty string, and the popover
    // then shows an empty label.
    if ("missingTestSurveys".equals(errorKey)) {
      return Messages.getString("VisualizationAdviceController.missingTestSurveys");
    }
    if ("missingTopology".equals(errorKey)) {
      return Messages.getString("VisualizationAdviceController.missingTopology");
    }
    if ("differenceMissingTestSurveys".equals(errorKey)) {
      return Messages.getString("VisualizationAdviceController.ess.differenceMissingTestSurveys");
    }
    if ("noSpectrumDataAvailable".equals(errorKey)) {
      return Messages.getString("VisualizationAdviceController.ess.noSpectrumDataAvailable");
    }
    if ("noInterfererDataAvailable".equals(errorKey)) {
      return Messages.getString("VisualizationAdviceController.ess.noInterfererDataAvailable");
    }
    if ("noCapacityRequirementsAvailable".equals(errorKey)) {
      return Messages.getString("VisualizationAdviceController.ess.noCapacityRequirementsAvailable");
    }
    if ("capacityVisualizationDoesNotSupportPointMode".equals(errorKey)) {
      return Messages.getString("VisualizationAdviceController.ess.capacityVisualizationDoesNotSupportPointMode");
    }
    return "";
  }

  private void update() {
    updateSupport.stateUpdated();
  }

  public void clearError() {
    JavaFXUtil.runLaterInJfxThread(() -> buttonPane.setCenter(null));
    update();
  }

  @Override
  public void stateUpdated() {
    String currentProblemKey = visualizationProblemReporter.getCurrentProblemKey();
    // A null or empty key means no problem. Any other key is shown, even one that messageForKey
    // does not know.
    if (currentProblemKey == null || currentProblemKey.equals("")) {
        clearError();
    } else {
      indicateError(currentProblemKey);
    }
  }

  public void addUpdateListener(UpdateListener updateListener) {
    updateSupport.addUpdateListener(updateListener);
  }
}
