/*
 * Shortens a label's text with a trailing ellipsis so it fits a column width, measuring text in
 * the regular brand font at size 12, and moves the full text into a tooltip when it had to be cut.
 */
package com.sellenia.sitesurvey.ui.planning.autoplanner;

import com.sellenia.sitesurvey.brand.ESSFont;

import javafx.geometry.Bounds;
import javafx.scene.text.Text;

public class LabeledComponentFitter {

    public static final String THREE_DOTS = "...";

    public static void fitLabelToColumn(LabeledComponent targetLabel, int tableColumnWidth) {
        // Cleared first, so a label that now fits loses a tooltip left by an earlier fit.
        targetLabel.removeTooltip();

        // Only the left padding is subtracted from the column width.
        int freeWidth = tableColumnWidth - new Double(targetLabel.getPadding().getLeft()).intValue();
        String text = targetLabel.getText().trim();

        final String eclipsedText = eclipsizeText(text, freeWidth);
        if (!eclipsedText.equals(text)) {
            targetLabel.setTooltipText(text);
            targetLabel.setText(eclipsedText);
        }
    }

    public static String eclipsizeText(String text, int freeWidth) {
        int currentWidth = calculateTextWidth(text);
        // The text must be strictly narrower; text exactly as wide as the space is still cut.
        if (currentWidth < freeWidth) {
            return text;
        }

        // Trailing dots are stripped so that the result never ends in more than three dots.
        text = removeDotsAtTheEnd(text);

        // Drop characters before the trailing dots until the text fits
        StringBuffer cutTextBuilder = new StringBuffer(text + THREE_DOTS);
        // Each pass deletes the character just before the dots: "Hello" becomes "Hello...", then
        // "Hell...", "Hel..." and so on until it fits. If nothing fits, only "..." remains.
        for (int j = text.length() - 1; currentWidth >= freeWidth && j >= 0; j--) {
            cutTextBuilder.deleteCharAt(j);
            currentWidth = calculateTextWidth(cutTextBuilder.toString());
        }

        return cutTextBuilder.toString();
    }

    private static String removeDotsAtTheEnd(String text) {
        while (text.length() > 0 && text.charAt(text.length()-1) == '.') {
            text = text.substring(0, text.length()-1);
        }
        return text;
    }

    public static int calculateTextWidth(String str) {
        Text text = new Text(str);
        text.setFont(ESSFont.REGULAR.getJFXFont(12));
        Bounds localBounds = text.getBoundsInLocal();
        double width = localBounds.getWidth();
        // The width is truncated toward zero, so 40.9 becomes 40.
        return new Double(width).intValue();
    }
}
