/*
 * Holds two colors and the positions in a gradient where each one applies. Colors are stored as
 * JavaFX colors: the AWT constructor converts them on the way in, and the AWT getters convert them
 * back on each call. Equality compares colors by red, green and blue only, and positions by their
 * exact bit pattern. createColorPairRange turns a list of colors into consecutive, evenly spaced
 * pairs that together cover 0 to 1.
 */
package com.sellenia.sitesurvey.heatmap.colors;

import com.sellenia.commons.graphics.ColorUtils;

import javafx.scene.paint.Color;

/**
 * Represents a pair of colors with starting and end colors and positions.
 */
public class ColorPair{
    private final Color startColor;
    private final Color endColor;
    private final double startPos;
    private final double endPos;

    /**
     * Converts both AWT colors before delegating, so both constructors end in the same stored
     * state.
     */
    public ColorPair(final java.awt.Color startColor, final double startPos, final java.awt.Color endColor,
            final double endPos) {
        this(ColorUtils.convertAwtColorToJavaFXColor(startColor), startPos, ColorUtils.convertAwtColorToJavaFXColor(endColor), endPos);
    }
    
	public ColorPair(final Color startColor, final double startPos, final Color endColor,
            final double endPos) {
        this.startColor = startColor;
        this.startPos = startPos;
        this.endColor = endColor;
        this.endPos = endPos;
    }
    
    public Color getStartColor() {
        return startColor;
    }

    public Color getEndColor() {
        return endColor;
    }
    
    public java.awt.Color getStartColorAwt() {
        return ColorUtils.convertJavaFXColorToAwtColor(startColor);
    }

    public java.awt.Color getEndColorAwt() {
        return ColorUtils.convertJavaFXColorToAwtColor(endColor);
    }

    public double getStartPos() {
        return startPos;
    }

    public double getEndPos() {
        return endPos;
    }

    @Override
    public int hashCode(){
        // Combines the four fields with the usual multiply-by-31 scheme; each double is reduced to
        // an int by XORing the high and low halves of its raw bits.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((endColor == null) ? 0 : endColor.hashCode());
        long temp;
        temp = Double.doubleToLongBits(endPos);
        result = prime * result + (int) (temp ^ (temp >>> 32));
        result = prime * result + ((startColor == null) ? 0 : startColor.hashCode());
        temp = Double.doubleToLongBits(startPos);
        result = prime * result + (int) (temp ^ (temp >>> 32));
        return result;
    }

    @Override
    public boolean equals(final Object obj){
        if (this == obj)
        {
            return true;
        }
        if (obj == null)
        {
            return false;
        }
        // The exact class check means an instance of a subclass is never equal to a ColorPair.
        if (getClass() != obj.getClass())
        {
            return false;
        }
        final ColorPair other = (ColorPair) obj;
        // Colors match when red, green and blue agree; opacity is not compared.
        if (endColor == null)
        {
            if (other.endColor != null)
            {
                return false;
            }
        }
        else if(!isSameRgb(endColor, other.endColor))
        {
            return false;
        }
        // Comparing raw bits makes NaN equal to NaN, but 0.0 differs from -0.0.
        if (Double.doubleToLongBits(endPos) != Double.doubleToLongBits(other.endPos))
        {
            return false;
        }
        if (startColor == null)
        {
            if (other.startColor != null)
            {
                return false;
            }
        }
        else if (!isSameRgb(startColor, other.startColor))
        {
            return false;
        }
        if (Double.doubleToLongBits(startPos) != Double.doubleToLongBits(other.startPos))
        {
            return false;
        }
        return true;
    }
    
    private boolean isSameRgb(final Color c1, final Color c2){
        if(c1 == null && c2 == null){
            return true;
        }
        if(c1 == null && c2 != null){
            return false;
        }
        if(c1 != null && c2 == null){
            return false;
        }
        // Both colors are non-null here because of the checks above; the channels are compared as
        // exact doubles.
        return c1.getRed() == c2.getRed() && c1.getBlue() == c2.getBlue() && c1.getGreen() == c2.getGreen();
    }

    /**
     * Two or more colors give one pair fewer than there are colors; for example, A, B, C gives (A
     * 0.0 to B 0.5) and (B 0.5 to C 1.0). A single color gives one pair of that color from 0 to 1,
     * and no colors give an empty array.
     */
    public static ColorPair[] createColorPairRange(java.awt.Color... colors){
        final ColorPair[] colorPairRange;
        if(colors.length == 0){
            colorPairRange = new ColorPair[0];
        } else if (colors.length == 1){
            colorPairRange = new ColorPair[1];
            colorPairRange[0] = new ColorPair(colors[0], 0, colors[0], 1.0D);
        } else {
            colorPairRange = new ColorPair[colors.length-1];
            java.awt.Color lastColor = null;
            int num = 0;
            for(java.awt.Color nextColor : colors){
                if(lastColor != null){
                    // Pair num-1 runs from (num-1)/(n-1) to num/(n-1), so neighbouring pairs share
                    // an endpoint and the last one ends at exactly 1.0.
                    colorPairRange[num-1] = new ColorPair(lastColor, (num-1.0)/(colors.length-1.0), nextColor, ((double)num)/(colors.length-1.0));
                }
                num++;
                lastColor = nextColor;
            }
        }
        return colorPairRange;
    }
    
    @Override
    public String toString() {
        return "ColorPair [startColor=" + startColor + ", startPos=" + startPos + ", endColor=" + endColor + ", endPos="
                + endPos + "]";
    }
}
