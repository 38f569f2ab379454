/*
 * Renders HTML tooltip content in a WebView wrapped in a Group and reports its measured size. Once
 * the engine finishes loading, the tooltip div's offset width and height are read through
 * JavaScript, applied as the view's preferred size and passed to the caller's consumer. Content
 * built from the public HTML fragments carries the div with id tooltip that the scripts look up,
 * and clearTooltipHtmlBodyTags strips the outer html/body wrapper from such content.
 */
package com.sellenia.ui.graphics;

import java.util.function.Consumer;

import javafx.beans.value.ChangeListener;
import javafx.concurrent.Worker;
import javafx.geometry.Dimension2D;
import javafx.scene.Group;
import javafx.scene.Scene;
import javafx.scene.web.WebEngine;
import javafx.scene.web.WebView;

import netscape.javascript.JSException;

@SuppressWarnings("WeakerAccess")
public class TooltipWebView {

    public static final String TOOLTIP_ID = "tooltip";
    public static final String TOOLTIP_HTML_BODY_START = "<html><body>";
    public static final String TOOLTIP_HTML_BODY_END = "</body></html>";
    /**
     * The DOM scripts below hard-code 'tooltip', so TOOLTIP_ID must stay equal to it.
     */
    public static final String TOOLTIP_DIV_PREFIX = "<div id=" + TOOLTIP_ID + " class=\"tooltip-div\" ";
    public static final String HTML_TAG_END = ">";
    public static final String HTML_BREAK = "<br/>";
    private static final String DOM_OFFSET_WIDTH = "document.getElementById('tooltip').offsetWidth";
    private static final String DOM_OFFSET_HEIGHT = "document.getElementById('tooltip').offsetHeight";

    private final WebView webView;
    private final Group root;
    private final Group layoutGroup = new Group();
    private final Scene layoutScene = new Scene(layoutGroup);

    static public String clearTooltipHtmlBodyTags(String html) {
        // Example: "<html><body>x</body></html>" becomes "x"; each wrapper is removed only when it
        // sits exactly at the start or the end.
        if (html.startsWith(TOOLTIP_HTML_BODY_START)) {
            html = html.substring(TOOLTIP_HTML_BODY_START.length(), html.length());
        }
        if (html.endsWith(TOOLTIP_HTML_BODY_END)) {
            // Cuts at the first occurrence of the closing tags, which is the trailing one unless
            // the body repeats them.
            html = html.substring(0, html.indexOf(TOOLTIP_HTML_BODY_END));
        }
        return html;
    }

    private static int getTooltipOffset(WebEngine webEngine, String script) {
        int tooltip = 0;
        try {
            Object offset = webEngine.executeScript(script);
            // A null or non-Integer result leaves the size at 0.
            if (offset != null && offset instanceof Integer) {
                tooltip = (int) offset;
            }
        } catch (JSException e) {
            // A missing tooltip div makes the script throw, surfaced here as an unchecked
            // exception from the load listener.
            throw new RuntimeException("tooltip div id might be missing: " + e.getMessage());
        }
        return tooltip;
    }

    public TooltipWebView(String contents, Consumer<Dimension2D> tooltipSizeConsumer) {
        webView = new WebView();
        WebEngine webEngine = webView.getEngine();
        webEngine.loadContent(contents);


        root = new Group();
        root.getChildren().add(webView);

        webEngine.getLoadWorker().stateProperty().addListener((ChangeListener<Worker.State>) (observable, oldState, newState) -> {
            // Measuring only on SUCCEEDED means the DOM and its div exist; all earlier states are
            // ignored.
            if (newState == Worker.State.SUCCEEDED) {
                // Lays out the group first so the measurement follows a layout pass.
                root.layout();

                int tooltipWidth = getTooltipOffset(webEngine, DOM_OFFSET_WIDTH);
                int tooltipHeight = getTooltipOffset(webEngine, DOM_OFFSET_HEIGHT);

                webView.setPrefSize(tooltipWidth, tooltipHeight);

                tooltipSizeConsumer.accept(new Dimension2D(tooltipWidth, tooltipHeight));
            }
        });
    }

    public Group getRootNode() {
        return root;
    }

    public WebView getWebView() {
        return webView;
    }
}
