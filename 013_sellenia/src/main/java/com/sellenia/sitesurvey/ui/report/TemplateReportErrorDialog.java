/*
 * Shows a fixed-size error dialog for a DocxException raised while filling a report template. An
 * alert icon sits on the left. On the right, when the exception carries a tag segment, a WebView
 * shows the text before the failing tag as paragraphs and the tag itself in red. Below it, a
 * scrollable label shows the exception's localized description. All building and showing happens
 * in a task posted to the JavaFX thread, so the constructor returns before the dialog exists.
 */
package com.sellenia.sitesurvey.ui.report;

import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.brand.ESSFont;
import com.sellenia.sitesurvey.brand.IconManager;
import com.sellenia.sitesurvey.report.template.DocxException;
import com.sellenia.sitesurvey.report.template.DocxTagSegment;
import com.sellenia.sitesurvey.ui.ContextDialog;
import com.sellenia.sitesurvey.ui.ContextDialogController;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.ui.javafx.JavaFXUtil;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollPane;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.VBox;
import javafx.scene.text.FontWeight;
import javafx.scene.web.WebView;

public class TemplateReportErrorDialog {
    private static final int ERRORPANE_PREF_HEIGHT = 95;
    private static final int BORDERPANE_LEFT_WIDTH = 100;
    private static final int DIALOG_HEIGHT = 460;
    private static final int DIALOG_WIDTH = 800;
    private static final int WEBVIEW_MAX_HEIGHT = 285;

    /**
     * Filled by String.format with already escaped markup; percent signs inside that argument are
     * not read as format codes.
     */
    private static final String HTML_CONTENT = "<html><body style='font-size: 13px'> %s </body></html>";
    private static final String RED_PARAGRAPH_START = "<pre style='color:red'>";
    private static final String RED_PARAGRAPH_END = "</pre>";
    private static final String PARAGRAPH_END = "</p>";
    private static final String PARAGRAPH_START = "<p>";

    private final static Image alertImage = IconManager.getIconAsJfxImage("alert_64x64.png");

    /**
     * Both fields are assigned only inside the task posted by the constructor.
     */
    private ContextDialog<ContextDialogController> dialog;
    private BorderPane borderPane;

    public TemplateReportErrorDialog(WindowContext windowContext, DocxException exception) {
        // createLeftSide and createAndShowDialog read borderPane, so it is created first. The
        // upper content is added to the box before the error pane so that it sits above it.
        JavaFXUtil.runLaterInJfxThread(() -> {
            borderPane = new BorderPane();
            createLeftSide();
            VBox box = new VBox();
            borderPane.setCenter(box);
            createUpperContent(exception, box);
            createErrorPane(exception, box);
            createAndShowDialog(windowContext);
        });
    }

    private void createErrorPane(DocxException exception, VBox box) {
        Label textLabel = new Label(exception.getLocalizedDescription());
        textLabel.setFont(ESSFont.REGULAR.getJFXFont(FontWeight.BOLD, 13));
        ScrollPane scrollPane = new ScrollPane(textLabel);
        box.getChildren().add(scrollPane);
        scrollPane.setPrefHeight(ERRORPANE_PREF_HEIGHT);
    }

    private void createUpperContent(DocxException exception, VBox box) {
        DocxTagSegment segment = exception.getTagSegment();
        // Without a tag segment, only the description pane is shown.
        if(segment != null) {
            WebView view = new WebView();
            StringBuilder tagHTML = new StringBuilder();
            for (String line : segment.getPrecedingText()) {
                tagHTML.append(PARAGRAPH_START).append(escapeHtml(line)).append(PARAGRAPH_END);
            }
            // The failing tag follows its preceding lines in a red pre block, which keeps its
            // whitespace as written.
            tagHTML.append(RED_PARAGRAPH_START).append(escapeHtml(segment.getAsString())).append(RED_PARAGRAPH_END);
            view.getEngine().loadContent(String.format(HTML_CONTENT, tagHTML.toString()));
            view.setMaxHeight(WEBVIEW_MAX_HEIGHT);
            box.getChildren().add(view);
            // The minimum height equals WEBVIEW_MAX_HEIGHT (285), so the box keeps room for the
            // full web view inside the 460 pixel dialog.
            box.setMinHeight(view.getMaxHeight());
        }
    }

    // Document text is shown as plain text, not interpreted as markup
    private static String escapeHtml(String text) {
        // String.valueOf turns null into "null". The & is replaced first so that entities made by
        // the later replacements are not escaped again. For example, "<a&b>" becomes
        // "&lt;a&amp;b&gt;".
        return String.valueOf(text)
                .replace("&", "&amp;")
                .replace("<", "&lt;")
                .replace(">", "&gt;")
                .replace("\"", "&quot;")
                .replace("'", "&#39;");
    }

    private void createAndShowDialog(WindowContext windowContext) {
        dialog = new ContextDialog.ContextDialogBuilder(windowContext)
                .setDialogTitle(Messages.getString("TemplateReport.TemplateReportErrorDialog.Title"))
                .setContentNode(borderPane)
                .setConstantSize(DIALOG_WIDTH, DIALOG_HEIGHT)
                .build();
        dialog.show();
    }

    private void createLeftSide() {
        VBox box = new VBox(new ImageView(alertImage));
        // Caps the icon box at the image's own size; the 10 pixel padding and 100 pixel preferred
        // width then set its room in the left slot.
        box.setMaxSize(alertImage.getWidth(), alertImage.getHeight());
        box.setPadding(new Insets(10));
        borderPane.setLeft(box);
        BorderPane.setAlignment(box,Pos.CENTER);
        box.setPrefWidth(BORDERPANE_LEFT_WIDTH);
    }
}
