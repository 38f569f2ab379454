/*
 * Builds a JavaFX Group holding a WebView that loads the given HTML and reports the rendered size
 * of the tooltip element once loading finishes. The constructor starts the load and registers a
 * listener on the load worker's state. On success, the listener runs two JavaScript queries
 * against the element with id TOOLTIP_ID, sets the WebView's preferred size to the result and
 * passes that size to the consumer. The HTML must contain an element with that id, or the
 * measurement fails with a RuntimeException.
 */
package com.sellenia.ui.graphics;

import java.util.function.Consumer;

import javafx.concurrent.Worker;
import javafx.geometry.Dimension2D;
import javafx.scene.Group;
import javafx.scene.web.WebEngine;
import javafx.scene.web.WebView;

import netscape.javascript.JSException;

/**
 * Creates JavaFx WebView Tooltip Panel Graphics.
 *
 */
public class JFXWebViewTooltipPanel {
    /**
     * The id the tooltip HTML must give to the element whose rendered size is measured.
     */
    public static final String TOOLTIP_ID = "tooltip";
    public static final String TOOLTIP_HTML_BODY_START = "<html><body>";
    public static final String TOOLTIP_HTML_BODY_END = "</body></html>";

    /**
     * JavaScript expression evaluated in the loaded page; it yields the element's rendered width
     * in pixels.
     */
    private static final String DOM_OFFSET_WIDTH = "document.getElementById('" + TOOLTIP_ID
            + "').offsetWidth";
    private static final String DOM_OFFSET_HEIGHT = "document.getElementById('" + TOOLTIP_ID
            + "').offsetHeight";

    private final Group root;

    /*
     * Note that Consumer will be registered for later use which means that this
     * code will be run and invoked later.
     */
    public JFXWebViewTooltipPanel(String tooltipHtml, Consumer<Dimension2D> tooltipPanelSizeConsumer) {
        root = createRoot(tooltipHtml, tooltipPanelSizeConsumer);
    }

    private Group createRoot(String tooltipHtml, Consumer<Dimension2D> tooltipPanelSizeConsumer) {
        Group root = new Group();
        WebView webView = new WebView();
        WebEngine webEngine = webView.getEngine();
        // Loading does not finish inside this call, so the size can only be reported later through
        // the listener registered below.
        webEngine.loadContent(tooltipHtml);
        root.getChildren().add(webView);
        registerResizeListener(webEngine, webView, tooltipPanelSizeConsumer);
        return root;
    }

    private static void registerResizeListener(
            final WebEngine webEngine, final WebView webView, final Consumer<Dimension2D> tooltipPanelSizeConsumer) {

        webEngine.getLoadWorker().stateProperty().addListener((observable, oldValue, newState) -> {
            // Only a successful load triggers measurement, so a failed or cancelled load never
            // calls the consumer.
            if (newState == Worker.State.SUCCEEDED) {
                int width = getTooltipOffset(webEngine, DOM_OFFSET_WIDTH);
                int height = getTooltipOffset(webEngine, DOM_OFFSET_HEIGHT);
                webView.setPrefWidth(width);
                webView.setPrefHeight(height);
                /*
                 * Tells the consumer the size of the loaded tooltip content
                 * so that it can size its tooltip panel accordingly.
                 */
                tooltipPanelSizeConsumer.accept(new Dimension2D(width, height));
            }
        });
    }

    /**
     * Get tooltip offset dimension.
     *
     * @param offsetQuery
     *            offset query
     * @return offset.
     */
    private static int getTooltipOffset(WebEngine webEngine, String offsetQuery) {
        // Stays 0 when the script returns null or a non-Integer value, so the consumer can receive
        // a zero dimension.
        int offset = 0;
        try {
            Object result = webEngine.executeScript(offsetQuery);
            if (result != null && result instanceof Integer) {
                offset = (int) result;
            }
            return offset;
        } catch (JSException e) {
            // A script error, such as reading the offset of a missing element, is rethrown
            // unchecked from inside the state listener.
            throw new RuntimeException(
                    "tooltip div id might be missing: " + e.getMessage());
        }
    }

    public Group getRootNode() {
        return root;
    }

}
