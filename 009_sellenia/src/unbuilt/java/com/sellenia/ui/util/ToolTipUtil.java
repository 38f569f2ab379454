/*
 * Builds tooltips in two forms. One is an HTML string wrapped in a body of fixed pixel width. The
 * other is a JavaFX Tooltip whose graphic is a TextFlow converted from HTML in the current theme's
 * text color. Widths come as plain ints or as the Optional constants, with 200 pixels used when
 * none is given.
 */
package com.sellenia.ui.util;

import com.sellenia.ui.javafx.JavaFXStyle;

import java.util.Optional;

import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.control.Tooltip;
import javafx.scene.text.TextFlow;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ToolTipUtil {

    public static final Logger LOGGER = LoggerFactory.getLogger(ToolTipUtil.class);

    public final static int DEFAULT_WIDTH = 200;
    /*
     * Predefined tooltip widths.
     */
    public final static Optional<Integer> TOOLTIP_WIDTH_300 = Optional.of(300);
    public final static Optional<Integer> TOOLTIP_WIDTH_350 = Optional.of(350);
    public final static Optional<Integer> TOOLTIP_WIDTH_500 = Optional.of(500);
    public final static Optional<Integer> TOOLTIP_WIDTH_650 = Optional.of(650);
    public final static int TOOLTIP_PADDING = 12;

    public static String createHtmlTooltip(String string) {
        return createHtmlTooltip(string, DEFAULT_WIDTH);
    }

    public static String createHtmlTooltip(String string, int width) {
        // For example createHtmlTooltip("Hi") yields <html><body style="width:
        // 200px">Hi</body></html>; the text is inserted unescaped.
        return String.format("<html><body style=\"width: %dpx\">%s</body></html>", width, string);
    }

    /*
     * Converts html text to a formatted text flow shown in a JavaFX tooltip.
     */
    public static Tooltip createHtmlTooltipJfx(String htmlText, Optional<Integer> width) {
        Tooltip jfxToolTip = new Tooltip();
        // Get formatted html text.
        final TextFlow textFlow =
            HtmlToTextFlowConverter.convert(htmlText, JavaFXStyle.getCurrentTheme().getTextColor());
        // Padding is applied on the top and left only.
        textFlow.setPadding(new Insets(TOOLTIP_PADDING, 0, 0, TOOLTIP_PADDING));
        // The padding is added to the width, so TOOLTIP_WIDTH_300 gives a max width of 312 and
        // Optional.empty() gives 212.
        textFlow.setMaxWidth(width.orElse(DEFAULT_WIDTH) + TOOLTIP_PADDING);
        // Set preferred height for the max width
        textFlow.setPrefHeight(textFlow.prefHeight(textFlow.getMaxWidth()));
        jfxToolTip.setGraphic(textFlow);
        // Height should follow the text flow height.
        jfxToolTip.prefHeightProperty().bind(textFlow.heightProperty());
        return jfxToolTip;
    }

    public static void setInstall(Node node, Tooltip tooltip) {
        Tooltip.install(node, tooltip);
    }
}
