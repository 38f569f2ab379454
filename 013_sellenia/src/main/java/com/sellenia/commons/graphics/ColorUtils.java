package com.sellenia.commons.graphics;

import java.awt.Color;

/**
 * Utility methods related to Colors.
 *
 */
public class ColorUtils {

	public static final Color GRAY_TRANSPARENT_COLOR = new Color(96, 96, 96, 180);
	
    private static final int ALPHA_VALUE = 110;

    public static String COMPONENT_SELECTED_COLOR = "#3498db";
    public static String COMPONENT_SELECTED_HOVER_COLOR = "#48a2df";
    public static String TOOLBAR_SELECTED_COLOR = "#c0dcf3";

    public static String USER_DEFINED_AREA_DEFAULT_COLOR = "#2c3e50";
    public static String USER_DEFINED_AREA_BLUE_COLOR = "#2980b9";
    public static String USER_DEFINED_AREA_GREEN_COLOR = "#199350";
    public static String USER_DEFINED_AREA_RED_COLOR = "#c0392b";
    public static String USER_DEFINED_AREA_PURPLE_COLOR = "#7c4390";
    public static String USER_DEFINED_AREA_GRAY_COLOR = "#717d7d";
    public static String USER_DEFINED_AREA_YELLOW_COLOR = "#f1c40f";
    public static String USER_DEFINED_AREA_PINK_COLOR = "#ed1486";
    
    /**
     * HEX array
     */
    private static final char[] HEX = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };

    /**
     * @param color Color to be converted
     * @return Hex String representation. Alpha value will be ignored. Eg "#FFFFFF"
     */
    public static String toRGBHexString(java.awt.Color color) {

    	// getRGB packs alpha into bits 24-31. Only the six lowest nibbles are read below, so alpha
    	// is dropped.
    	int rgb = color.getRGB();
        char[] buf = new char[6];

        for (int i = 0; i < buf.length; i++) {
        	// Fills the buffer from the most significant nibble down (index 5 to 0), e.g.
        	// 0xFF3498DB gives "#3498db". The HEX table makes the output lowercase.
        	buf[i] = HEX[hexOf(rgb, buf.length - 1 - i)];
        }
        return '#' + new String(buf, 0, buf.length);
    }
    
    public static String toRGBHexString(javafx.scene.paint.Color color) {
    	// This produces uppercase digits, unlike the AWT overload. Channels are truncated, so 0.5
    	// gives 127 (7F).
    	String hex = String.format("#%02X%02X%02X", 
    		    (int)( color.getRed() * 255 ), 
    		    (int)( color.getGreen() * 255 ), 
    		    (int)( color.getBlue() * 255 ) );
    	return hex;
    }

    /**
     * See constant array hex
     */
    public static int hexOf(int value, int hex) {
        // Returns the nibble at position hex, counted from the least significant end, e.g.
        // hexOf(0x3498DB, 4) is 4.
        return (value >> (hex * 4)) & 0x0F;
    }
    
    public static javafx.scene.paint.Color convertAwtColorToJavaFXColor(java.awt.Color awtColor){
    	int r = awtColor.getRed();
    	int g = awtColor.getGreen();
    	int b = awtColor.getBlue();
    	int a = awtColor.getAlpha();
    	
    	// Maps alpha 0..255 onto opacity 0..1, e.g. 180 gives about 0.706.
    	double opacity = (double)a / 255;
    	javafx.scene.paint.Color fxColor = javafx.scene.paint.Color.rgb(r, g, b, opacity);
    	return fxColor;
    }
    
    public static java.awt.Color convertJavaFXColorToAwtColor(javafx.scene.paint.Color color){
    	float r = (float) color.getRed();
    	float g = (float) color.getGreen();
    	float b = (float) color.getBlue();
    	float alpha = (float) color.getOpacity();
    	
    	// The float constructor expects every component in the range 0..1, which matches the
    	// JavaFX values.
    	java.awt.Color awtColor = new java.awt.Color(r, g, b, alpha);
    	return awtColor;
    }


    public static Color getColor(Color[] colors, double colorLocation) {
    	// Interpolated colors get a fixed alpha of 110 unless one is passed in.
    	return getColor(colors, colorLocation, ALPHA_VALUE);
    }
    
    public static Color getColor(Color[] colors, double colorLocation, int alpha) {

        // "This returns an interpolated color between a set of specified
        // colors. Each tick location corresponds to another color. We find
        // the colors that corresponds to the range between this tick location
        // and return a color corresponding to this location's fractional
        // location between the two. For example if we want the location 0.75
        // and the set of discrete colors are red, green, and blue then we
        // should return a color that is 25% red and 75% green."

        if (colorLocation < 0) {
            // The location is clamped to 0..length-1. With an empty array the upper bound is -1,
            // and the lookup below fails.
            colorLocation = 0;
        }
        else if (colorLocation > colors.length - 1) {
            colorLocation = colors.length - 1;
        }

        int firstColIndex = (int) Math.floor(colorLocation);
        Color firstCol = colors[firstColIndex];
        Color secondCol;
        // At the last color, or with a single color, both ends are the same, so the weights have
        // no effect.
        if (firstColIndex == colors.length - 1 || colors.length < 2) {
            secondCol = firstCol;
        }
        else {
            secondCol = colors[firstColIndex + 1];
        }
        // sp is the weight of the second color and fp the weight of the first. For example, red,
        // green and blue at 1.5 give index 1 and sp 0.5, which yields (0, 127, 127).
        float sp = (float) colorLocation - firstColIndex;
        float fp = 1 - sp;

        float r1 = firstCol.getRed();
        float g1 = firstCol.getGreen();
        float b1 = firstCol.getBlue();

        float r2 = secondCol.getRed();
        float g2 = secondCol.getGreen();
        float b2 = secondCol.getBlue();
        // Components are truncated rather than rounded. The alpha comes from the argument, never
        // from the input colors.
        return new Color((int) (r1 * fp + r2 * sp),
                         (int) (g1 * fp + g2 * sp),
                         (int) (b1 * fp + b2 * sp),
                         alpha);
    }

    
    /**
     * Sets specified opacity level. Note that this is not same as withOpacity(), as withOpacity()
     * allows <em>increasing</em> the transparency, while this always sets the opacity.
     */
    public static javafx.scene.paint.Color setOpacity(javafx.scene.paint.Color color, double opacity) {
		// The opacity must lie within 0..1, or the JavaFX Color constructor throws.
		return new javafx.scene.paint.Color(color.getRed(), color.getGreen(), color.getBlue(), opacity);
    }
    
    /**
     * Decreases opacity by given factor. Does not increase opacity. E.g. case of using
     * opaque color and calling withOpacity(0.5) and then again withOpacity(0.5) would result
     * in opacity of 0.25.
     */
    public static javafx.scene.paint.Color withOpacity(javafx.scene.paint.Color color, double opacity) {
		// A factor above 1 can push the product past 1, which the Color constructor rejects.
		return new javafx.scene.paint.Color(color.getRed(), color.getGreen(), color.getBlue(), color.getOpacity() * opacity);
    }
}
