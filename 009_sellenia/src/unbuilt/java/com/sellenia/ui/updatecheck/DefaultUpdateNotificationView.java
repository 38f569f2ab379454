/*
 * Implements the update notification view as a JavaFX dialog whose parts are built in stages.
 * setHeader, setDescription and setContent each queue work through JavaFXUtil.runLaterInJfxThread,
 * and that work builds a node into a field. createDialog then queues assembly of those fields into
 * a ContextDialog with skip, close and download buttons, plus a startup-check checkbox in the
 * footer. The button actions come from setSkipThisVersionAction and setDownloadAction, so those
 * must be set before createDialog runs. show, hide, the enable methods and the fire methods all
 * use contextDialog directly, so the dialog must be built first.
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

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DefaultUpdateNotificationView implements UpdateNotificationView {
    private static final Logger LOGGER = LoggerFactory.getLogger(DefaultUpdateNotificationView.class);

    private static final double CONTENT_PREF_HEIGHT = 470;

    /** Height of the main header. */
    private static final double HEADER_PREF_HEIGHT = 35;

    /** Height of the main description in the header section. */
    private static final double HEADER_DESCRIPTION_PREF_HEIGHT = 110;

    /**
     * Insets order is top, right, bottom, left: 10 above, 5 below and 20 from the left of the
     * header label.
     */
    private static final Insets HEADER_INSETS = new Insets(
        10, 0, 5, 20);

    private static final Insets DESCRIPTION_INSETS = new Insets(
        0, 0, 0, 12);

    private static final Insets SEPARATOR_INSETS = new Insets(0);

    private final String dialogTitle;

    private final String updateButtonText;

    private final WindowContext parent;

    private final CheckBox checkForUpdatesAtStartUpCheckbox = new CheckBox(
        Messages.getString("DefaultUpdateNotificationView.CheckForUpdatesAtStartupButtonText"));

    /**
     * Null until the task queued by createDialog has run.
     */
    private ContextDialog<ContextDialogController> contextDialog;

    private Label headerLabel;

    /**
     * Kept alongside the views so getHeaderDescription and getContent can return the exact HTML
     * that was rendered.
     */
    private String headerDescriptionHtml;

    private GridPane descriptionPane;

    private WebView headerDescriptionView;

    private String releaseNotesHtml;

    private WebView releaseNotesView;

    private Runnable skipThisVersionRunnable;

    private Runnable downloadRunnable;

    public DefaultUpdateNotificationView(WindowContext parent, String dialogTitle, String updateButtonText) {
        this.parent = parent;
        this.dialogTitle = dialogTitle;
        this.updateButtonText = updateButtonText;

        // Placeholder so createContent has a node for row 3 even when setContent is never called;
        // setContent replaces it.
        JavaFXUtil.runLaterInJfxThread(() -> releaseNotesView = new WebView());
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
     * The builder receives the Runnable references held when the task runs, so actions set
     * afterwards are not picked up. createContent also reads headerLabel and descriptionPane,
     * which stay null unless setHeader and setDescription have run first.
     */
    public void createDialog() {
        JavaFXUtil.runLaterInJfxThread(() -> {
            contextDialog = new ContextDialogBuilder(parent).setCloseDialogAction(this::hide).setDialogTitle(dialogTitle)
                .setContentNode(createContent())
                .setLeftButtonText(Messages.getString("DefaultUpdateNotificationView.SkipThisVersionButtonText"))
                .setLeftButtonAction(skipThisVersionRunnable)
                .setMiddleButtonText(Messages.getString("DefaultUpdateNotificationView.CloseButtonText"))
                .setMiddleButtonAction(this::hide)
                .setRightButtonText(updateButtonText).setRightButtonAction(downloadRunnable).build();

            // The checkbox sits in the footer pane beside the buttons, anchored 20 from the left
            // and 10 from the top.
            contextDialog.getParentController().getFooterButtonsPane().getChildren()
                .add(checkForUpdatesAtStartUpCheckbox);
            AnchorPane.setLeftAnchor(checkForUpdatesAtStartUpCheckbox, 20.0);
            AnchorPane.setTopAnchor(checkForUpdatesAtStartUpCheckbox, 10.0);
        });
    }

    public void show() {
        // Set before show so the dialog opens above other windows.
        contextDialog.getDialog().setAlwaysOnTop(true);
        contextDialog.show();
    }

    public void hide() {
        contextDialog.dispose();
    }

    /**
     * Stacks the parts in one column: header in row 0, description in row 1, a separator in row 2
     * and the release notes in row 3.
     */
    private GridPane createContent() {
        GridPane pane = new GridPane();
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
        // Reports the checkbox state after each user toggle. setSelected in
        // setCheckForUpdateAtStartUp does not fire this handler, so restoring the saved setting is
        // not echoed back to the listener.
        checkForUpdatesAtStartUpCheckbox.setOnAction(event ->
            listener.updated(checkForUpdatesAtStartUpCheckbox.isSelected()));
    }

    @Override
    public void setHeader(String header) {
        JavaFXUtil.runLaterInJfxThread(() -> {
            headerLabel = new Label(header);
            headerLabel.getStyleClass().addAll("font-weight-bold", "font-size-14");
            headerLabel.setPadding(HEADER_INSETS);
            headerLabel.setPrefHeight(HEADER_PREF_HEIGHT);
        });
    }

    @Override
    public void setDescription(String description) {
        JavaFXUtil.runLaterInJfxThread(() -> {
            String htmlBody = "<span style='font-size: 90%; font-family: sans-serif;'>" + description + "</span>";
            headerDescriptionHtml = htmlBody(htmlBody);

            headerDescriptionView = JfxWebViewHelper.createWebView(headerDescriptionHtml);
            headerDescriptionView.setPrefHeight(HEADER_DESCRIPTION_PREF_HEIGHT);
            // DARKEN keeps the darker value of each colour channel, so the page's white background
            // lets the pane's light style show through while the text stays dark.
            headerDescriptionView.setBlendMode(BlendMode.DARKEN);

            descriptionPane = new GridPane();
            descriptionPane.getStyleClass().add("dialog-content-light");
            descriptionPane.setPadding(DESCRIPTION_INSETS);
            descriptionPane.add(headerDescriptionView, 0, 0);
        });

    }

    @Override
    public void setContent(List<Node> list, Element headStyle) {
        // Checked on the caller's thread so a wrong element fails at once, before any JavaFX work
        // is queued.
        if (!headStyle.getLocalName().equals("style")) {
            throw new IllegalArgumentException("Expected 'style' as element name");
        }

        JavaFXUtil.runLaterInJfxThread(() -> {
            releaseNotesHtml = createHtml(list, headStyle);
            releaseNotesView = JfxWebViewHelper.createWebView(releaseNotesHtml);
            releaseNotesView.setPrefHeight(CONTENT_PREF_HEIGHT);
        });
    }

    /**
     * Builds an XHTML document. The head holds the caller's style element followed by the
     * stylesheet read from changelog.css, and the body holds one div with id container.
     */
    private synchronized String createHtml(List<Node> list, Element headStyle) {

        Element head = XHtmlFactory.element("head");
        head.appendChild(headStyle);

        Element styleElement = new Element("style");
        Attribute styleType = new Attribute("type", "text/css");
        styleElement.addAttribute(styleType);
        // The resource text becomes the element's text child, so the CSS is embedded inline rather
        // than linked.
        styleElement.appendChild(readStyles());

        head.appendChild(styleElement);

        Element container = XHtmlFactory.element("div");
        container.addAttribute(new Attribute("id", "container"));

        // Every node in list must be an Element because each one is cast. A node is dropped only
        // when its style attribute is exactly "display:none;", so "display: none;" with a space
        // would still be shown.
        for (Node n : list) {
            Attribute styleAttr = ((Element) n).getAttribute("style");
            if (styleAttr == null || !styleAttr.getValue().equals("display:none;")) {
                container.appendChild(n);
            }
        }

        Element body = XHtmlFactory.element("body");
        body.appendChild(container);

        Element html = XHtmlFactory.element("html");
        html.appendChild(head);
        html.appendChild(body);

        return html.toXML();
    }

    /**
     * Loads changelog.css from the same package as this class; an IOException while reading is
     * rethrown unchecked.
     */
    private String readStyles() {
        try (InputStream in = getClass().getResourceAsStream("changelog.css")) {
            return CharStreams.toString(new InputStreamReader(in));
        } catch (IOException ex) {
            throw new RuntimeException("Could not find styles.css", ex);
        }
    }

    /**
     * MessageFormat parses only the pattern, so the single quotes in the description's span pass
     * through the argument unchanged.
     */
    private static String htmlBody(String html) {
        return MessageFormat.format("<html><body>{0}</body></html>", html);
    }

    public WindowContext getParent() {
        return parent;
    }

    public ContextDialog<ContextDialogController> getDialog() {
        return contextDialog;
    }

    public String getHeader() {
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
     * These drive the dialog as a user click would: left is skip, right is download and middle is
     * close, matching the builder in createDialog.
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
    public void enableSkipThisVersionButton(boolean enable) {
        // The controller takes a disable flag, hence the negation; enabling means passing false.
        contextDialog.getParentController().disableLeftButton(!enable);
    }

    @Override
    public boolean isSkipThisVersionEnabled() {
        return !contextDialog.getParentController().isLeftButtonDisabled();
    }

    @Override
    public void enableDownloadButton(boolean enable, Version latestVersion) {
        if (latestVersion != null) {
            // The label is rebuilt from updateButtonText on each call, so repeated calls do not
            // stack suffixes. For the text "Update" and version 2.1, the button reads "Update
            // (2.1)". A null version leaves the current label.
            contextDialog.getParentController().setRightButtonText(updateButtonText + " (" + latestVersion.getVersionNumber() + ")");
        }
        contextDialog.getParentController().disableRightButton(!enable);
    }

    @Override
    public boolean isDownloadButtonEnabled() {
        return !contextDialog.getParentController().isRightButtonDisabled();
    }

    public boolean isVisible() {
        return contextDialog.isVisible();
    }

}
