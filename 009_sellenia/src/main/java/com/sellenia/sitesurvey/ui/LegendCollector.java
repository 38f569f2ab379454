/*
 * Wraps a stream of texts into lines no wider than a pixel width measured with the font metrics of
 * the given Graphics. The first text is followed by ": " and later texts are joined with ", ". A
 * text that would overflow starts a new line, and the pending delimiter is left at the end of the
 * previous line.
 */
package com.sellenia.sitesurvey.ui;

import java.awt.Graphics;
import java.util.ArrayList;
import java.util.List;

/**
 * Collects texts to the list according to the width they take.
 */
class LegendCollector {

    private final Graphics graphics;
    private final int width;
    private String delimiter;
    private int currentWidth;
    private int index;
    private final List<String> texts;

    public LegendCollector(Graphics graphics, int width) {
        this.graphics = graphics;
        this.width = width;

        currentWidth = 0;
        // Index -1 with a placeholder "" entry means "nothing added yet", so the first updateText
        // can overwrite slot 0 with set.
        index = -1;
        texts = new ArrayList<>();
        texts.add("");
        delimiter = "";
    }

    public void updateText(String text) {
        int textWidth = getTextWidth(text);
        boolean warpText = index >= 0 && currentWidth + textWidth > width;

        if (warpText) {
            texts.set(index, texts.get(index) + delimiter);
            texts.add(text);
            index++;
            currentWidth = textWidth;
        } else {
            if (index < 0) {
                index = 0;
                texts.set(index, text);
            } else {
                texts.set(index, texts.get(index) + delimiter + text);
            }
            delimiter = getRelevantDelimiter(delimiter);
            currentWidth = getTextWidth(texts.get(index));
        }
    }

    public List<String> getTexts() {
        return texts;
    }

    void addTextsOf(LegendCollector otherCollectorFragment) {
        List<String> textsToAdd = otherCollectorFragment.getTexts();
        textsToAdd.forEach(this::updateText);
    }

    private int getTextWidth(String text) {
        return graphics.getFontMetrics().stringWidth(text);
    }
    
    private String getRelevantDelimiter(String delimiter) {
        if ("".equals(delimiter)) {
            return ": ";
        } else {
            return ", ";
        }
    }
}
