/*
 * Stores an RGBA color as four ints, exposed as dimensions 0 to 3 in the order red, green, blue,
 * alpha. It converts to and from java.awt.Color. No constructor or setter checks ranges, but
 * getColor hands the components to Color, which accepts only 0 to 255.
 */
package com.sellenia.knowledgebase.value;

import com.sellenia.knowledgebase.Value;

import java.awt.Color;

/**
 * A color value described with RGB colors.
 */
public class ColorValue extends AbstractValue implements DiscreteValue {

    protected int red;

    protected int green;

    protected int blue;
    
    /**
     * Opacity. It is 255 after the three-component constructor and 0 after the no-arg one, because
     * int fields start at zero.
     */
    protected int alpha;
    public ColorValue() {
    }

    public ColorValue(int red, int green, int blue) {
        this.red = red;
        this.green = green;
        this.blue = blue;
	// Without an explicit alpha, the color is fully opaque.
	this.alpha = 255;
    }

    /**
     * Copies all four channels from the AWT color, including alpha.
     */
    public ColorValue(Color color) {
        this.red=color.getRed();
        this.green=color.getGreen();
        this.blue=color.getBlue();
        this.alpha=color.getAlpha();
    }

    public ColorValue(int red, int green, int blue, int alpha ) {
        this.red = red;
        this.green = green;
        this.blue = blue;
	this.alpha = alpha;
    }

    /**
     * Returns value of Red color. 
     */
    public int getRedValue() {
        return red;
    }

    /**
     * Returns value of Green color. 
     */
    public int getGreenValue() {
        return green;
    }

    /**
     * Returns value of Blue color. 
     */
    public int getBlueValue() {
        return blue;
    }

    /**
     * Returns value of Alpha. 
     */
    public int getAlphaValue() {
        return alpha;
    }
    
    /**
     * Returns RGB color value. 
     */
    public Color getColor() {
        // Builds a new Color on each call; Color throws IllegalArgumentException if any component
        // lies outside 0 to 255, so components must stay in that range.
        return new Color(red, green, blue, alpha);
    }
    
    /* (non-Javadoc)
     * @see com.sellenia.knowledgebase.Value#createCopy()
     */
    public Value createCopy() {
        return new ColorValue(red, green, blue, alpha);
    }

    /* (non-Javadoc)
     * @see java.lang.Object#hashCode()
     */
    public int hashCode() {
        // Equal components always give equal hashes, as equals requires; for example red 1, green
        // 2, blue 3, alpha 255 gives 1 + 512 + 196608 + 16777216 + 255 = 16974592.
        return red + 256 * green + 65536 * blue + 16777216 + alpha;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    public boolean equals(Object val) {
        // Accepts any ColorValue, subclasses included, and compares all four channels through
        // their getters.
        if(!(val instanceof ColorValue)) {
            return false;
        }
        ColorValue v=(ColorValue)val;
        return red == v.getRedValue() && green == v.getGreenValue() &&
               blue == v.getBlueValue() && alpha == v.getAlphaValue();
    }

    public int getDimensions() {
        return 4;
    }

    /**
     * Index 0 maps to red, 1 to green, 2 to blue and 3 to alpha; any other index returns 0 instead
     * of throwing.
     */
    public int getIntValue(int dimension) {
        switch (dimension) {
            case 0:
                return red;
            case 1:
                return green;
            case 2:
                return blue;
            case 3:
                return alpha;     
        }
        return 0;
    }

    /**
     * Uses the same index mapping; each case breaks so only one channel changes, and an index
     * outside 0 to 3 leaves the color untouched.
     */
    public void setIntValue(int dimension, int val) {
        switch (dimension) {
            case 0:
                red = val;
		break;
            case 1:
                green = val;
		break;
            case 2:
                blue = val;
		break;
	    case 3:
                alpha = val;
		break;
        }        
    }

    /* (non-Javadoc)
     * @see com.sellenia.knowledgebase.Value#toString()
     */
    public String toString() {
        return "ColorValue " + red + " " + green + " " + blue + " " + alpha ;
    }
    
}
