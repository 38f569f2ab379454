/*
 * Shows a fixed-size error dialog for a DocxException from a template report. An alert icon sits
 * on the left. When the exception carries a tag segment, an HTML view shows the preceding text
 * with the failing tag in red, and a scrollable bold label with the localized description follows
 * below. All building runs inside runLaterInJfxThread. The borderPane field must exist before the
 * helpers that add to it, and the dialog is built and shown last.
 */
package com.sellenia.sitesurvey.ui.report;

import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.brand.ESSFont;
import com.sellenia.sitesurvey.brand.ThemeIcon;
import com.sellenia.sitesurvey.report.template.DocxException;
import com.sellenia.sitesurvey.report.template.DocxTagSegment;
import com.sellenia.sitesurvey.ui.ContextDialog;
import com.sellenia.sitesurvey.ui.ContextDialog.ContextDialogBuilder;
import com.sellenia.sitesurvey.ui.ContextDialogController;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.ui.javafx.JavaFXUtil;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollPane;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.VBox;
import javafx.scene.text.FontWeight;
import javafx.scene.web.WebView;

public class TemplateReportErrorDialog {

    private static final int ERRORPANE_PREF_HEIGHT = 95;
    private static final int BORDERPANE_LEFT_WIDTH = 100;
    private static final int DIALOG_HEIGHT = 460;
    private static final int DIALOG_WIDTH = 800;
    /**
     * The web view's height cap; the center box's minimum height is also set to this.
     */
    private static final int WEBVIEW_MAX_HEIGHT = 285;
    private static final double ALERT_IMAGE_SIZE = 64;
    /**
     * The %s is filled by String.format with the already built paragraphs.
     */
    private static final String HTML_CONTENT = "<html><body style='font-size: 13px'> %s </body></html>";
    private static final String RED_PARAGRAPH_START = "<pre style='color:red'>";
    private static final String RED_PARAGRAPH_END = "</pre>";
    private static final String PARAGRAPH_END = "</p>";
    private static final String PARAGRAPH_START = "<p>";
    private ContextDialog<ContextDialogController> dialog;
    private BorderPane borderPane;

    public TemplateReportErrorDialog(WindowContext context, DocxException docxException) {
        // JavaFX nodes must be created and shown on the JavaFX application thread, so all the work
        // is handed to that thread.
        JavaFXUtil.runLaterInJfxThread(() -> {
            // Created first because createLeftSide and setCenter both place content on it.
            borderPane = new BorderPane();
            createLeftSide();
            VBox vbox = new VBox();
            borderPane.setCenter(vbox);
            createUpperContent(docxException, vbox);
            createErrorPane(docxException, vbox);
            createAndShowDialog(context);
        });
    }

    private void createErrorPane(DocxException docxException, VBox vBox) {
        Label errorTextLabel = new Label(docxException.getLocalizedDescription());
        errorTextLabel.setFont(ESSFont.REGULAR.getJFXFont(FontWeight.BOLD, 13));

        // Wrapping the label in a scroll pane lets a long description scroll within the 95-pixel
        // preferred height.
        ScrollPane scrollPane = new ScrollPane(errorTextLabel);
        vBox.getChildren().add(scrollPane);
        scrollPane.setPrefHeight(ERRORPANE_PREF_HEIGHT);
    }

    private void createUpperContent(DocxException docxException, VBox vBox) {
        DocxTagSegment tagSegment = docxException.getTagSegment();
        // Without a tag segment no web view is added, and the center holds only the error pane.
        if (tagSegment != null) {
            WebView webView = new WebView();
            final StringBuilder stringBuilder = new StringBuilder();
            for (String preceding : tagSegment.getPrecedingText()) {
                // Each preceding text becomes its own paragraph and is escaped, so template text
                // containing < or & shows as written instead of being read as markup.
                stringBuilder.append(PARAGRAPH_START + escapeHtml(preceding) + PARAGRAPH_END);
            }
            // The pre element keeps the tag text's spacing and line breaks and colors it red.
            stringBuilder.append(RED_PARAGRAPH_START + escapeHtml(tagSegment.getAsString()) + RED_PARAGRAPH_END);
            String content = String.format(HTML_CONTENT, stringBuilder.toString());
            webView.getEngine().loadContent(content);
            webView.setMaxHeight(WEBVIEW_MAX_HEIGHT);
            vBox.getChildren().add(webView);
            // Keeps the center box from shrinking below the web view's 285-pixel cap inside the
            // fixed-size dialog.
            vBox.setMinHeight(webView.getMaxHeight());
        }
    }

    private static String escapeHtml(String text) {
        // A null input renders as the text "null". For example, a<"b" becomes a&lt;&quot;b&quot;.
        String value = String.valueOf(text);
        StringBuilder escaped = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            // Only these five characters are replaced; every other char is copied unchanged.
            switch (c) {
                case '&': escaped.append("&amp;"); break;
                case '<': escaped.append("&lt;"); break;
                case '>': escaped.append("&gt;"); break;
                case '"': escaped.append("&quot;"); break;
                case '\'': escaped.append("&#39;"); break;
                default: escaped.append(c);
            }
        }
        return escaped.toString();
    }

    private void createAndShowDialog(WindowContext context) {
        // The dialog is kept in a field and given the constant size of 800 by 460.
        dialog = new ContextDialogBuilder(context)
                .setDialogTitle(Messages.getString("TemplateReport.TemplateReportErrorDialog.Title"))
                .setContentNode(borderPane)
                .setConstantSize(DIALOG_WIDTH, DIALOG_HEIGHT)
                .build();
        dialog.show();
    }

    private void createLeftSide() {
        VBox vBox = new VBox(ThemeIcon.ALERT.getImageView(ALERT_IMAGE_SIZE));
        vBox.setMaxSize(ALERT_IMAGE_SIZE, ALERT_IMAGE_SIZE);
        vBox.setPadding(new Insets(10));
        borderPane.setLeft(vBox);
        // Centers the 64-pixel alert icon within the left region, with 10 pixels of padding around
        // it.
        BorderPane.setAlignment(vBox, Pos.CENTER);
        vBox.setPrefWidth(BORDERPANE_LEFT_WIDTH);
    }
}
