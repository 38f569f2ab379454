/*
 * Assembles and runs a JavaFX dialog that announces an update. One grid stacks a bold header, an
 * HTML description, a separator and a release-notes web view, with skip, close and download
 * buttons and a startup-check checkbox below. The header, description and content setters build
 * their nodes in tasks passed to JavaFXUtil.runLaterInJfxThread. createDialog's own task reads
 * those nodes and the two action Runnables, so all of them must be set before createDialog.
 * Showing, hiding and the button methods reach contextDialog directly, so they need createDialog's
 * task to have run.
 */
package com.sellenia.ui.updatecheck;

import com.sellenia.commons.event.PushUpdateListener;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.ui.ContextDialog;
import com.sellenia.sitesurvey.ui.ContextDialog.ContextDialogBuilder;
import com.sellenia.sitesurvey.ui.ContextDialogController;
import com.sellenia.sitesurvey.version.Version;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.ui.javafx.JavaFXUtil;
import com.sellenia.ui.util.JfxWebViewHelper;
import com.google.common.io.CharStreams;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.MessageFormat;
import java.util.List;

import javafx.geometry.Insets;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.Separator;
import javafx.scene.effect.BlendMode;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.GridPane;
import javafx.scene.web.WebView;

import nu.xom.Attribute;
import nu.xom.Element;
import nu.xom.Node;

import org.apache.log4j.Logger;

public class DefaultUpdateNotificationView implements UpdateNotificationView {
  private static final Logger LOGGER =
      Logger.getLogger(DefaultUpdateNotificationView.class);

  private static final double CONTENT_PREF_HEIGHT = 470;
  private static final double HEADER_PREF_HEIGHT = 35;
  private static final double HEADER_DESCRIPTION_PREF_HEIGHT = 110;
  private static final Insets HEADER_INSETS = new Insets(10, 0, 5, 20);
  private static final Insets DESCRIPTION_INSETS = new Insets(0, 0, 0, 12);
  private static final Insets SEPARATOR_INSETS = new Insets(10, 0, 0, 0);

  private final String dialogTitle;
  private final String updateButtonText;
  private final WindowContext parent;

  /**
   * Created with the view rather than in createDialog, so setCheckForUpdateAtStartUp and
   * onPressCheckForUpdatesAtStartup work before the dialog exists; createDialog later places it in
   * the footer.
   */
  private final CheckBox checkForUpdatesAtStartUpCheckbox = new CheckBox(
      Messages.getString("DefaultUpdateNotificationView.CheckForUpdatesAtStartupButtonText"));
  /**
   * Null until createDialog's task runs; show, hide, the fire and enable methods and isVisible all
   * dereference it.
   */
  private ContextDialog<ContextDialogController> contextDialog;

  private Label headerLabel;
  private String headerDescriptionHtml;
  private GridPane descriptionPane;
  private WebView headerDescriptionView;

  private String releaseNotesHtml;
  private WebView releaseNotesView;

  private Runnable skipThisVersionRunnable;
  private Runnable downloadRunnable;

  public DefaultUpdateNotificationView(WindowContext parent,
      String dialogTitle,
      String updateButtonText) {
    this.parent = parent;
    this.dialogTitle = dialogTitle;
    this.updateButtonText = updateButtonText;
    // Gives createContent a release-notes view even if setContent is never called; setContent
    // replaces it with a populated one.
    JavaFXUtil.runLaterInJfxThread(() -> {
      releaseNotesView = new WebView();
    });
  }

  @Override
  public void setSkipThisVersionAction(Runnable skipThisVersionRunnable) {
    this.skipThisVersionRunnable = skipThisVersionRunnable;
  }

  @Override
  public void setDownloadAction(Runnable downloadRunnable) {
    this.downloadRunnable = downloadRunnable;
  }

  /**
   * The builder receives the Runnables held at this moment, so actions set afterwards never reach
   * the buttons. Left is skip, middle is close and right is download; the dialog's close action
   * and the middle button both dispose the dialog through hide.
   */
  public void createDialog() {
    JavaFXUtil.runLaterInJfxThread(() -> {
      contextDialog =
          new ContextDialogBuilder(parent)
              .setCloseDialogAction(this::hide)
              .setDialogTitle(dialogTitle)
              .setContentNode(createContent())
              .setLeftButtonText(
                  Messages.getString("DefaultUpdateNotificationView.SkipThisVersionButtonText"))
              .setLeftButtonAction(skipThisVersionRunnable)
              .setMiddleButtonText(Messages.getString("DefaultUpdateNotificationView.CloseButtonText"))
              .setMiddleButtonAction(this::hide)
              .setRightButtonText(updateButtonText)
              .setRightButtonAction(downloadRunnable).build();

      // The checkbox is added to the footer only after build, then anchored 20 px from the left
      // and 10 px from the top of that pane.
      contextDialog
          .getParentController().getFooterButtonsPane().getChildren().add(checkForUpdatesAtStartUpCheckbox);

      AnchorPane.setLeftAnchor(checkForUpdatesAtStartUpCheckbox, 20d);
      AnchorPane.setTopAnchor(checkForUpdatesAtStartUpCheckbox, 10d);
    });
  }

  public void show() {
    // Kept above other windows while shown; contextDialog is null, and this throws
    // NullPointerException, if createDialog's task has not run yet.
    contextDialog.getDialog().setAlwaysOnTop(true);
    contextDialog.show();
  }

  public void hide() {contextDialog.dispose();}

  private GridPane createContent() {
    GridPane pane = new GridPane();

    // Rows 0 to 3 hold header, description, separator and release notes; the first two come from
    // setHeader and setDescription, whose tasks must have run first.
    pane.add(headerLabel, 0, 0);
    pane.add(descriptionPane, 0, 1);

    Separator separator = new Separator();
    separator.setPadding(SEPARATOR_INSETS);
    pane.add(separator, 0, 2);

    pane.add(getWebView(), 0, 3);
    return pane;
  }

  @Override
  public void onPressCheckForUpdatesAtStartup(PushUpdateListener<Boolean> listener) {
    // setOnAction keeps a single handler, so a second call replaces the first listener; the
    // listener receives the checkbox state as it is after the click.
    checkForUpdatesAtStartUpCheckbox
        .setOnAction(event -> listener.updated(checkForUpdatesAtStartUpCheckbox.isSelected()));
  }

  @Override
  public void setHeader(String header) {
    JavaFXUtil.runLaterInJfxThread(() -> {
      headerLabel = new Label(header);
      headerLabel.setStyle("-fx-font-weight: bold; -fx-font-size: 120%;");
      headerLabel.setPadding(HEADER_INSETS);
      headerLabel.setPrefHeight(HEADER_PREF_HEIGHT);
    });
  }

  @Override
  public void setDescription(String description) {
    JavaFXUtil.runLaterInJfxThread(() -> {
      // The description is placed into the markup as is, so tags in it, such as the <br/> breaks
      // the controller sends, render as HTML; for description Hi the page becomes
      // <html><body><span ...>Hi</span></body></html>.
      headerDescriptionHtml = htmlBody("<span style='font-size: 90%; font-family: sans-serif;'>" + description
          + "</span>");

      headerDescriptionView = JfxWebViewHelper.createWebView(headerDescriptionHtml);
      headerDescriptionView.setPrefHeight(HEADER_DESCRIPTION_PREF_HEIGHT);
      // DARKEN keeps the darker of each colour channel, so the page's light background takes on
      // the darker dialog colour behind it.
      headerDescriptionView.setBlendMode(BlendMode.DARKEN);

      descriptionPane = new GridPane();
      descriptionPane.setPadding(DESCRIPTION_INSETS);
      descriptionPane.add(headerDescriptionView, 0, 0);
    });
  }

  @Override
  public void setContent(List<Node> changes, Element headStyle) {
    // Checked on the calling thread, so a wrong element fails at once instead of inside the JavaFX
    // task; only the local name is compared, so a style element in any namespace passes.
    if (!headStyle.getLocalName().equals("style"))
      throw new IllegalArgumentException("Expected 'style' as element name");

    JavaFXUtil.runLaterInJfxThread(() -> {
      releaseNotesHtml = createHtml(changes, headStyle);
      releaseNotesView = JfxWebViewHelper.createWebView(releaseNotesHtml);
      releaseNotesView.setPrefHeight(CONTENT_PREF_HEIGHT);
    });
  }

  /**
   * Builds html with head and body; the supplied style comes first in head and the bundled
   * changelog.css after it, so bundled rules win when selectors are equally specific.
   */
  private synchronized String createHtml(List<Node> changes, Element headStyle) {
    Element head = XHtmlFactory.element("head");
    head.appendChild(headStyle);

    Element style = new Element("style");
    style.addAttribute(new Attribute("type", "text/css"));
    style.appendChild(readStyles());
    head.appendChild(style);

    Element container = XHtmlFactory.element("div");
    container.addAttribute(new Attribute("id", "container"));

    for (Node node : changes) {
      // Each change must be an Element; any other node kind fails this cast with
      // ClassCastException.
      Element candidate = (Element)node;
      Attribute styleAttribute = candidate.getAttribute("style");
      // Only the exact style value display:none; is dropped; display: none with a space, or extra
      // declarations, keeps the element.
      if (styleAttribute == null || !styleAttribute.getValue().equals("display:none;")) {
        container.appendChild(node);
      }
    }

    Element body = XHtmlFactory.element("body");
    body.appendChild(container);

    Element html = XHtmlFactory.element("html");

    html.appendChild(head);
    html.appendChild(body);
    return html.toXML();
  }

  private String readStyles() {
    // changelog.css is resolved relative to this class's package on the classpath; a read failure
    // surfaces as a RuntimeException from createHtml.
    try (InputStream resourceAsStream = getClass().getResourceAsStream("changelog.css")) {
      return CharStreams.toString(new InputStreamReader(resourceAsStream));
    } catch (IOException e) {
      throw new RuntimeException("Could not find styles.css", e);
    }
  }

  private static String htmlBody(String s) {
    return MessageFormat.format("<html><body>{0}</body></html>", s);
  }

  public WindowContext getParent() {
    return parent;
  }

  public ContextDialog<ContextDialogController> getDialog() {
    return contextDialog;
  }

  public String getHeader() {
    // headerLabel is null until setHeader's task has run.
    return headerLabel.getText();
  }

  public String getHeaderDescription() {
    return headerDescriptionHtml;
  }

  protected WebView getWebView() {
    return releaseNotesView;
  }

  public String getContent() {
    return releaseNotesHtml;
  }

  /**
   * Runs the same controller handler as clicking the left button, so the skip action runs as if
   * the user pressed it; the next two do the same for download and close.
   */
  public void fireSkipButtonClick() {
    contextDialog.getParentController().handleLeftButtonClick();
  }

  public void fireDownloadButtonClick() {
    contextDialog.getParentController().handleRightButtonClick();
  }

  public void fireCloseButtonClick() {
    contextDialog.getParentController().handleMiddleButtonClick();
  }

  public boolean getCheckBoxForUpdatesAtStatus() {
    return checkForUpdatesAtStartUpCheckbox.isSelected();
  }

  @Override
  public void setCheckForUpdateAtStartUp(boolean checked) {
    checkForUpdatesAtStartUpCheckbox.setSelected(checked);
  }

  @Override
  public void enableSkipThisVersionButton(boolean enabled) {
    // The controller takes a disabled flag, so the enabled argument is negated.
    contextDialog.getParentController().disableLeftButton(!enabled);
  }

  @Override
  public boolean isSkipThisVersionEnabled() {
    return !contextDialog.getParentController().isLeftButtonDisabled();
  }

  @Override
  public void enableDownloadButton(boolean enabled, Version version) {
    // The text is rebuilt from updateButtonText on each call, so suffixes never pile up; with text
    // Download and version 5.2 it reads Download (5.2). A null version leaves the text unchanged.
    if (version != null)
      contextDialog.getParentController().setRightButtonText(updateButtonText + " (" + version.getVersionNumber() + ")");
    contextDialog.getParentController().disableRightButton(!enabled);
  }

  @Override
  public boolean isDownloadButtonEnabled() {
    return !contextDialog.getParentController().isRightButtonDisabled();
  }

  public boolean isVisible() {
    return contextDialog.isVisible();
  }

}
