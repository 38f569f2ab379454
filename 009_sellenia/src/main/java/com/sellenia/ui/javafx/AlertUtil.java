/*
 * Factory methods that build styled ContextAlert dialogs whose content is a WebView of HTML, a
 * wrapping label, or any node. Each method creates the alert and sets its title through setTitle.
 * Where buttons are passed, it replaces the default buttons and restyles them. All except the
 * WebView variant clear the header. Each returns the alert without showing it.
 * createAlertWithCustomButtonOrder also swaps in a dialog pane that keeps buttons in the order
 * given.
 */
package com.sellenia.ui.javafx;

import com.sellenia.ui.util.JfxWebViewHelper;

import java.util.Optional;

import javafx.scene.Node;
import javafx.scene.control.Alert;
import javafx.scene.control.Alert.AlertType;
import javafx.scene.control.ButtonBar;
import javafx.scene.control.ButtonType;
import javafx.scene.control.DialogPane;
import javafx.scene.control.Label;
import javafx.scene.web.WebView;

import org.apache.commons.lang.StringEscapeUtils;

public class AlertUtil {

  public static ContextAlert createAlertWithWebView(
      AlertType alertType,
      Optional<String> title,
      String htmlContent,
      double width,
      double height) {

    ContextAlert alert = new ContextAlert(alertType);
    setTitle(alert, title);

    WebView webView = JfxWebViewHelper.createWebView(htmlContent);
    // The stylesheet is looked up next to the JavaFXStyle class and set as the web engine's user
    // stylesheet, layered over the page's own styles.
    final String customCssUrl = JavaFXStyle.class.getResource("stylesheets/webview-style.css").toExternalForm();
    webView.getEngine().setUserStyleSheetLocation(customCssUrl);
    webView.setPrefSize(width, height);
    alert.getDialogPane().setContent(webView);

    return alert;
  }

  public static ContextAlert createAlert(
      AlertType alertType,
      Optional<String> title,
      String content,
      ButtonType... buttons) {

    ContextAlert alert = new ContextAlert(alertType);
    // With no buttons given, the alert type's default buttons stay. Replacing them rebuilds the
    // button bar, so styleAlertButtons runs again to style the new button nodes.
    if (buttons.length > 0) {
      alert.getButtonTypes().setAll(buttons);
      alert.styleAlertButtons();
    }
    setTitle(alert, title);
    // A null header text removes the header region above the content.
    alert.setHeaderText(null);
    // Turns Java escape sequences in the text into real characters; for example, the two
    // characters \n become a line break.
    content = StringEscapeUtils.unescapeJava(content);
    Label label = new Label(content);
    // A fixed preferred width with wrapping breaks long messages into lines instead of widening
    // the dialog.
    label.setPrefWidth(350.0);
    label.setWrapText(true);
    alert.getDialogPane().setContent(label);

    return alert;
  }

  public static ContextAlert createAlertWithNode(
      AlertType alertType,
      Optional<String> title,
      Node node,
      double width,
      double height,
      ButtonType... buttons) {

    // The size is applied after the shared overload has built the alert's content and buttons.
    ContextAlert alert = createAlertWithNode(alertType, title, node, buttons);
    alert.setWidth(width);
    alert.setHeight(height);
    return alert;
  }

  public static ContextAlert createAlertWithNode(
      AlertType alertType,
      Optional<String> title,
      Node node,
      ButtonType... buttons) {

    ContextAlert alert = new ContextAlert(alertType);
    if (buttons.length > 0) {
      alert.getButtonTypes().setAll(buttons);
      alert.styleAlertButtons();
    }
    setTitle(alert, title);
    alert.setHeaderText(null);
    alert.getDialogPane().setContent(node);
    return alert;
  }

  public static ContextAlert createAlertWithCustomButtonOrder(
      AlertType alertType,
      Optional<String> title,
      Node node,
      ButtonType... buttons) {
    ContextAlert alert = new ContextAlert(alertType);

    // The custom dialog pane keeps the buttons in the order they are given
    alert.setDialogPane(new CustomButtonOrderDialog());
    // Gives the replacement pane the alert and warning style classes; warning is added whatever
    // alertType is passed.
    alert.getDialogPane().getStyleClass().addAll("alert", "warning");
    alert.getDialogPane().setContent(node);
    if (buttons.length > 0) {
      alert.getButtonTypes().setAll(buttons);
      alert.styleAlertButtons();
    }
    // The type is set again after the pane is replaced, so it applies to the new pane.
    alert.setAlertType(alertType);
    setTitle(alert, title);
    alert.setHeaderText(null);
    return alert;
  }

  private static void setTitle(Alert alert, Optional<String> title) {
    if (title.isPresent()) {
      alert.setTitle(title.get());
    } else {
      // Falls back to whatever header text the alert has at this point. Every caller here sets the
      // title before it clears the header.
      alert.setTitle(alert.getHeaderText());
    }
  }

  static class CustomButtonOrderDialog extends DialogPane {

    @Override
    protected Node createButtonBar() {
      final ButtonBar buttonBar = (ButtonBar) super.createButtonBar();
      // An empty order string stops ButtonBar from sorting buttons by their ButtonData, so they
      // appear in list order.
      buttonBar.setButtonOrder("");
      return buttonBar;
    }
  }
}
