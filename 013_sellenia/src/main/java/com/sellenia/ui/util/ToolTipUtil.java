/*
 * Builds tooltips for both toolkits. For Swing it produces HTML strings whose body has a fixed CSS
 * width, so long text wraps. For JavaFX it produces a Tooltip whose graphic is a white TextFlow
 * converted from HTML, with its width capped.
 */
package com.sellenia.ui.util;

import java.awt.Component;
import java.awt.FontMetrics;
import java.util.Optional;

import javafx.scene.control.Tooltip;
import javafx.scene.paint.Color;
import javafx.scene.text.TextFlow;

import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

public class ToolTipUtil {

	public static final Logger LOGGER = Logger.getLogger(ToolTipUtil.class);
	public static final int DEFAULT_WIDTH = 200;
	
	public static final Optional<Integer> TOOLTIP_WIDTH_300 = Optional.of(300);
	public static final Optional<Integer> TOOLTIP_WIDTH_350 = Optional.of(350);
	public static final Optional<Integer> TOOLTIP_WIDTH_500 = Optional.of(500);
	public static final Optional<Integer> TOOLTIP_WIDTH_650 = Optional.of(650);
	
	public static String createHtmlTooltip(String tooltip) {
		return createHtmlTooltip(tooltip, DEFAULT_WIDTH);
	}

	public static String createHtmlTooltip(String tooltip, int width) {
		// The text is inserted without escaping, so any markup in it is rendered. For example,
		// "abc" with width 200 becomes <html><body style="width: 200px">abc</body></html>.
		return String.format("<html><body style=\"width: %dpx\">%s</body></html>", width, tooltip);
	}

	public static String createToolTip(Component component, String toolTipText) {
		FontMetrics fontMetrics = component.getFontMetrics(component.getFont());
		int width = SwingUtilities.computeStringWidth(fontMetrics, toolTipText);
		String tooltip = toolTipText;
		// The text is measured in the component's own font. Only text wider than 200 px is wrapped
		// in HTML; shorter text stays plain so it shows on one line.
		if (width > DEFAULT_WIDTH) {
			tooltip = ToolTipUtil.createHtmlTooltip(toolTipText);
		}
		return tooltip;
	}

	public static Tooltip createHtmlTooltipJfx(String html, Optional<Integer> maxWidth) {
		Tooltip tooltip = new Tooltip();
		
		TextFlow textFlow = HtmlToTextFlowConverter.convert(html, Color.WHITE);
		textFlow.setMaxWidth(maxWidth.orElse(DEFAULT_WIDTH));
		// The preferred height is computed at the capped width, so the tooltip reserves room for
		// all the wrapped lines. Without it, the height could be sized for a single unwrapped
		// line.
		double prefHeight = textFlow.prefHeight(textFlow.getMaxWidth());
		textFlow.setPrefHeight(prefHeight);
		
		tooltip.setGraphic(textFlow);
		return tooltip;
	}

}
