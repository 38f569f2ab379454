package com.sellenia.sitesurvey.brand;

import com.sellenia.locale.SupportedLocale;

import java.awt.Font;

import javafx.scene.text.FontPosture;
import javafx.scene.text.FontWeight;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Library of fonts used in the UIs.
 */
public enum ESSFont {

    // JavaFX fonts are looked up by family name, so fontName can differ from fontFileName.

    REGULAR("Roboto-Regular.ttf", "Roboto", false),
    ITALIC("Roboto-Italic.ttf", "Roboto", false),
    CONDENSED("RobotoCondensed-Regular.ttf", "Roboto Condensed", false)
    ;

    private final static Logger LOGGER = LoggerFactory.getLogger(ESSFont.class);

    private static final Font FALLBACK_FONT;
    private static final String FALLBACK_FONT_NAME = "SansSerif";
    private static final int DEFAULT_FONT_STYLE = Font.PLAIN;
    public static final int DEFAULT_FONT_SIZE = 12;

    private String fontFileName;
    private String fontName;
    private Font font;
    private boolean isUnicode;

    static {
        FALLBACK_FONT = new Font(FALLBACK_FONT_NAME, Font.PLAIN, DEFAULT_FONT_SIZE);
    }

    ESSFont(String fontFileName, String fontFamilyName, boolean isUnicode) {
        this.fontFileName = fontFileName;
        this.fontName = fontFamilyName;
        this.isUnicode = isUnicode;
        // Constants are built before the static block runs, so FALLBACK_FONT is still null here
        // and must not be used. Registering the JavaFX fonts now lets getJFXFont find them by
        // family name once ESSFont is first used.
        FontManager.loadJfxFont(fontFileName);
    }

    /**
     * Returns the AWT Font instance in plain style and default size.<br>
     * The font is read only when it is needed.
     * @return font instance in plain style and default size
     */
    private Font getFont() {
        // The first call fixes the font for the life of the enum constant. A later change of
        // locale does not reload it.
        if (font == null) {
            // If locale does not require font that supports Unicode, no need to use expensive Unicode-font.
            if (isUnicode || !SupportedLocale.getCurrent().isRequiresUnicode()) {
                font = FontManager.getFont(fontFileName);
                LOGGER.info("Font is set to: {}", font.getFontName());
            }
            if (font == null) {
                font = FALLBACK_FONT;
                // The JavaFX methods then also look up SansSerif instead of the Roboto family.
                fontName = FALLBACK_FONT_NAME;
                LOGGER.info("Font is set to: {}", fontName);
            }
        }
        return font;
    }

    static Font getFallbackFont() {
        return FALLBACK_FONT;
    }

    /**
     * Returns a new in plain style AWT Font instance, derived from this instance, with the specified size.
     * @param size the size of the new AWT Font instance
     * @return font instance in plain style and desired size
     */
    public Font getFont(int size) {
        // The int size widens to float, which selects deriveFont(int, float). A new Font is
        // returned and the cached base font is unchanged.
        return getFont().deriveFont(DEFAULT_FONT_STYLE, size);
    }

    /**
     * Returns a new in plain style AWT Font instance, derived from this instance, with scaled size.
     * @param scale font size scaling factor
     * @return font instance in plain style and desired size
     */
    public Font getScaledFont(double scale) {
        // Scales the default size 12 and rounds. For example, 1.5 gives 18 and 1.3 gives
        // round(15.6) = 16.
        return getFont((int)Math.round(getDefaultFont().getSize2D() * scale));
    }

    /**
     * Returns a new AWT Font instance, derived from this instance, with the specified style and size.
     * @param style the style of the new AWT Font instance
     * @param size the size of the new AWT Font instance
     * @return font instance in desired style and size
     */
    public Font getFont(int style, int size) {
        return getFont().deriveFont(style, size);
    }

    /**
     * Returns the plain default size of the underlying AWT Font instance.
     *
     * @return The plain default size of the underlying AWT Font instance.
     */
    public Font getDefaultFont() {
        return getFont(DEFAULT_FONT_STYLE, DEFAULT_FONT_SIZE);
    }

    /**
     * Returns a JavaFX font of this font family in normal weight with the given size.
     *
     * @return a JFX font
     */
    public javafx.scene.text.Font getJFXFont(int size) {
        // Looked up by family name. If that family is not registered, JavaFX returns a default
        // font instead.
        return javafx.scene.text.Font.font(fontName, FontWeight.NORMAL, size);
    }

    public javafx.scene.text.Font getJFXFont(FontWeight weight, int size) {
        return javafx.scene.text.Font.font(fontName, weight, size);
    }

    public javafx.scene.text.Font getJFXFont() {
        return javafx.scene.text.Font.font(fontName);
    }

    public javafx.scene.text.Font getJFXFont(FontWeight weight, FontPosture posture, int size) {
        return javafx.scene.text.Font.font(fontName, weight, posture, size);
    }
}
