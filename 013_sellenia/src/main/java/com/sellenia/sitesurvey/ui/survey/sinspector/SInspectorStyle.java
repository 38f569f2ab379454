/*
 * Holds the colors, fonts and stroke widths that the inspector views draw with, all fixed at
 * construction and exposed through getters. The constructor builds a 75-entry intensity palette,
 * with white first and then colors interpolated along a six-color range from a light starting
 * color through green, yellow, orange and red to black. It also builds a fixed list of twelve
 * distinct radio colors. The array getters return the arrays themselves, so any change a caller
 * makes to them is seen by every user of this style.
 */
package com.sellenia.sitesurvey.ui.survey.sinspector;

import com.sellenia.sitesurvey.brand.ESSFont;
import com.sellenia.sitesurvey.heatmap.colors.ColorPair;
import com.sellenia.sitesurvey.heatmap.colors.ColorRange;

import javafx.scene.paint.Color;
import javafx.scene.paint.Paint;
import javafx.scene.text.Font;
import javafx.scene.text.FontWeight;

public class SInspectorStyle {
    private final Paint signalPaint;
    private final Paint disabledSignalPaint;
    private final Paint noisePaint;
    private final Paint disabledNoisePaint;
    private final Color[] intensityColors;
    private final Color[] distinctRadioColors;
    private final Color disabledRadioColor = Color.GRAY;

    private final Font tinyFont = ESSFont.REGULAR.getJFXFont(8);
    private final Font smallFont = ESSFont.REGULAR.getJFXFont(10);

    private final Font mediumFont = ESSFont.REGULAR.getJFXFont(12);

    private final Font largeFont = ESSFont.REGULAR.getJFXFont(16);

    /**
     * The bold variants take their sizes from the regular fonts, so they stay at 12 and 16 if
     * those change.
     */
    private final Font mediumBoldFont = ESSFont.REGULAR.getJFXFont(FontWeight.BOLD,(int)mediumFont.getSize());

    private final Font largeBoldFont = ESSFont.REGULAR.getJFXFont(FontWeight.BOLD,(int)largeFont.getSize());


    private final Paint overlayPaint = Color.BLACK;

    private final Paint discreteOverlayPaint = Color.GRAY;

    private final Paint graphBackgroundPaint = Color.WHITE;

    private final double otherSignalWidth = 1;
    private final double mySignalWidth = 2;
    private final double selectedSignalWidth = 4;
    private final double interfererPathWidth = 1.5;

    private final Color selectionHighlightColor = Color.rgb(41, 128, 185);

    private final Color hoverHighlightColor = Color.rgb(127, 179, 213);

    private final Color markerColor = Color.rgb(1, 154, 234);

    /**
     * Alpha 0.3 keeps the waterfall visible under the zoom highlight.
     */
    private final Color zoomHighlightColor = Color.rgb(96, 130, 189, 0.3);

    private final Color hoverColor = Color.GRAY;

    /**
     * Alpha 0.4 lets the spectrum show through interferer shapes.
     */
    private final Color interfererFillPaint =  Color.rgb(255, 0, 0, 0.4);

    private final Color interfererStrokePaint =  Color.WHITE;

    public SInspectorStyle() {
        this.signalPaint = Color.rgb(39, 174, 96);
        this.disabledSignalPaint =
                Color.rgb(147, 214, 175);
        this.noisePaint = Color.rgb(217, 109, 90);
        this.disabledNoisePaint =
                Color.rgb(244, 185, 178);

        int idx = 0;

        ColorRange colorRange = ColorRange.create(ColorPair.createColorPairRange(new java.awt.Color(0xa9f1ff),
                java.awt.Color.GREEN,
                java.awt.Color.YELLOW,
                java.awt.Color.ORANGE,
                java.awt.Color.RED,
                java.awt.Color.BLACK));

        // Index 0 is white. The loop runs a from 0 to 73, which is 74 steps, sampling the range at
        // a/73 from 0.0 to 1.0. So index 1 gets the first color of the range, index 74 gets black,
        // and idx ends at exactly 75.
        intensityColors = new Color[75];
        intensityColors[idx++] = Color.rgb(255,255,255);
        for (double a=0; a<=intensityColors.length-2; a+=1) {
            java.awt.Color c = colorRange.interpolateColor(a/(intensityColors.length -2));
            intensityColors[idx++] = Color.rgb(c.getRed(),c.getGreen(),c.getBlue());
        }
        // Twelve fixed colors used to tell radios apart.
        distinctRadioColors = new Color[]{
                Color.rgb(253, 73, 221),
                Color.rgb(31, 120, 180),
                Color.rgb(30, 80, 29),
                Color.rgb(51, 160, 44),
                Color.rgb(251, 154, 153),
                Color.rgb(227, 26, 28),
                Color.rgb(253, 191, 111),
                Color.rgb(255, 127, 0),
                Color.rgb(202, 178, 214),
                Color.rgb(106, 61, 154),
                Color.rgb(0, 0, 0),
                Color.rgb(177, 89, 40)};
    }



    public Font getSmallFont() {
        return smallFont;
    }

    public Font getMediumFont() {
        return mediumFont;
    }

    public Font getMediumBoldFont() { return mediumBoldFont; }

    public Font getLargeFont() {
        return largeFont;
    }

    public Font getLargeBoldFont() {
        return largeBoldFont;
    }

    public Paint getOverlayPaint() {
        return overlayPaint;
    }

    /**
     * Returns the internal array, not a copy.
     */
    public Color[] getIntensityColors() {
        return intensityColors;
    }

    public Font getTinyFont() {
        return tinyFont;
    }

    public Paint getDiscreteOverlayPaint() {
        return discreteOverlayPaint;
    }

    public Paint getGraphBackgroundPaint() {
        return graphBackgroundPaint;
    }

    public Color[] getDistinctRadioColors() {
        return distinctRadioColors;
    }

    public Color getDisabledRadioColor() {
        return disabledRadioColor;
    }

    public double getOtherSignalWidth() {
        return otherSignalWidth;
    }

    public double getMySignalWidth() {
        return mySignalWidth;
    }

    public double getSelectedSignalWidth() {
        return selectedSignalWidth;
    }

    public double getInterfererPathWidth() {
        return interfererPathWidth;
    }

    public Paint getSignalPaint() {
        return signalPaint;
    }

    public Paint getDisabledSignalPaint() {
        return disabledSignalPaint;
    }

    public Paint getNoisePaint() {
        return noisePaint;
    }

    public Paint getDisabledNoisePaint() {
        return disabledNoisePaint;
    }

    public Color getInterfererStrokePaint() {
        return interfererStrokePaint;
    }

    public Color getInterfererFillPaint() {
        return interfererFillPaint;
    }

    public Color getSelectionHighlightColor() {
        return selectionHighlightColor;
    }

    public Color getHoverHighlightColor() {
        return hoverHighlightColor;
    }

    public Color getHoverColor() {
        return hoverColor;
    }

    public Color getMarkerColor() {
        return markerColor;
    }

    public Color getZoomHighlightColor() {
        return zoomHighlightColor;
    }
}
