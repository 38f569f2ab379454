/*
 * Lists the bundled typefaces for both AWT and JavaFX. Creating each constant registers its font
 * file with JavaFX. The AWT font is loaded lazily through FontManager on first use and cached, and
 * each size or style is derived from it. When the locale rule or loading leaves no font, the
 * sans-serif fallback is used. The JavaFX getters look fonts up by family name instead.
 */
package com.sellenia.sitesurvey.brand;

import com.sellenia.commons.log.Log;

import java.awt.Font;
import java.util.Locale;

import javafx.scene.text.FontPosture;
import javafx.scene.text.FontWeight;

public enum ESSFont {
	
	REGULAR( "Roboto-Regular.ttf", "Roboto", false),
	ITALIC( "Roboto-Italic.ttf", "Roboto", false),
	CONDENSED( "RobotoCondensed-Regular.ttf", "Roboto Condensed", false);

	private static final Log LOGGER = Log.get(ESSFont.class);
	
    private static final int DEFAULT_FONT_STYLE = Font.PLAIN;
    public static final int DEFAULT_FONT_SIZE = 12;
    
    private static final String FALLBACK_FONT_NAME = Font.SANS_SERIF;
    private static final Font FALLBACK_FONT = new Font(FALLBACK_FONT_NAME, DEFAULT_FONT_STYLE, DEFAULT_FONT_SIZE); // $NON-NLS
    
    private String fontFileName;
    private String fontName;
    /**
     * Null until the first getFont() call; it is kept for every later call.
     */
    private Font font;
    private boolean isUnicode;
    
    ESSFont(String fontFileName, String fontName, boolean isUnicode){
    	this.fontFileName = fontFileName;
    	this.fontName = fontName;
    	this.isUnicode = isUnicode;
    	// Runs once per constant while the enum initializes, so the family name in fontName can be
    	// resolved by the JavaFX getters.
    	FontManager.loadJfxFont(fontFileName);
    }
    
    protected Font getFont() {
    	if(this.font == null) {
    		// The bundled file is only read when the font is marked Unicode or the default
    		// language is not Japanese. Every constant here is marked false, so a Japanese default
    		// locale always ends in the fallback below.
    		if(this.isUnicode || !Locale.getDefault().getLanguage().equals(Locale.JAPANESE.getLanguage())){
    			this.font = FontManager.getFont(this.fontFileName);
    			LOGGER.info("Font is set to: "+ this.font.getFontName());
    		}
    		if (this.font == null) {
    			this.font = FALLBACK_FONT;
    			// fontName is switched as well, so from then on the JavaFX getters request the
    			// fallback family.
    			this.fontName = FALLBACK_FONT_NAME;
                LOGGER.info("Font is set to: "+ FALLBACK_FONT_NAME);
    		}
    	}
    	return this.font;
    }
    
    protected static Font getFallbackFont() {
    	return FALLBACK_FONT;
    }
    
    public Font getFont(int size) {
        return getFont().deriveFont(DEFAULT_FONT_STYLE, size);
    }

    public Font getScaledFont(double scale) {
        // Scales the 12-point default and rounds. For example, 1.5 gives 18, and 1.2 gives 14.4,
        // which becomes 14.
        return getFont((int) Math.round(getDefaultFont().getSize2D() * scale));
    }

    public Font getFont(int style, int size) {
        return getFont().deriveFont(style, size);
    }

    public Font getDefaultFont() {
        return getFont(DEFAULT_FONT_STYLE, DEFAULT_FONT_SIZE);
    }
    
    /**
     * Built from fontName at call time, not from the AWT font. The result therefore depends on
     * whether getFont() has already switched to the fallback.
     */
    public javafx.scene.text.Font getJFXFont(int size) {
        return javafx.scene.text.Font.font(this.fontName, FontWeight.NORMAL, size);
    }
    
    public javafx.scene.text.Font getJFXFont(FontWeight weight, int size) {
        return javafx.scene.text.Font.font(this.fontName, weight, size);
    }
    
    public javafx.scene.text.Font getJFXFont() {
        return javafx.scene.text.Font.font(this.fontName);
    }
    
    public javafx.scene.text.Font getJFXFont(FontWeight weight, FontPosture posture, int size) {
        return javafx.scene.text.Font.font(this.fontName, weight, posture, size);
    }
}
