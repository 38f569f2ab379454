/*
 * Loads TrueType fonts from the fonts folder at the classpath root, either as AWT fonts or by
 * registering them with JavaFX, and measures text in JavaFX layout units. Both loaders open a
 * fresh stream per call and close it after use. On failure they fall back quietly: the AWT loader
 * returns the fallback font from ESSFont, and the JavaFX loader only logs.
 */
package com.sellenia.sitesurvey.brand;

import java.awt.Font;
import java.awt.FontFormatException;
import java.io.IOException;
import java.io.InputStream;

import javafx.scene.text.Text;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Font file manager to load fonts from classpath resources.
 */
public class FontManager {

	private final static Logger LOGGER = LoggerFactory.getLogger(FontManager.class);
	
	private FontManager() {
		throw new AssertionError("Instantiating utility class.");
	}

	/**
	 * Starts from the fallback font, so a missing resource or a read or format error still returns
	 * a usable font rather than null.
	 */
	protected static final Font getFont(String fileName) {
		Font font = ESSFont.getFallbackFont();
		try {
			try (InputStream is = getFontAsInputStream(fileName)) {
				if (is != null) {
					font = Font.createFont(Font.TRUETYPE_FONT, is);
				}
			} 
		} catch (IOException | FontFormatException e) {
			LOGGER.error("font can't be created: " + e.getMessage());
			e.printStackTrace();
		}
		return font;
	}

	/**
	 * Registers the font with JavaFX so later lookups by family name find it; the returned Font
	 * instance is not kept.
	 */
	protected static void loadJfxFont(String fileName) {

		try {
			try (InputStream is = getFontAsInputStream(fileName)) {
				if (is != null) {
					javafx.scene.text.Font.loadFont(is, ESSFont.DEFAULT_FONT_SIZE);
				}
			}
		} catch (IOException e) {
			LOGGER.error("JFX font " + fileName + " can't be loaded: " + e.getMessage());
			e.printStackTrace();
		}
	}

	private static InputStream getFontAsInputStream(String fileName) {
		return getResource("fonts", fileName);
	}

	private static InputStream getResource(String folder, String fileName) {
		String path = "/" + folder + "/" + fileName;
		return FontManager.class.getResourceAsStream(path);
	}

	public static double getTextWidth(String text) {
		return getTextWidth(text, null);
	}

	/**
	 * Measures the layout bounds of a Text node not placed in any scene. Null text gives 0, and a
	 * null font leaves the node's default font in place. getTextHeight works the same way.
	 */
	public static double getTextWidth(String text, javafx.scene.text.Font font) {
		double width = 0;
		if (text != null) {
			Text textNode = new Text(text);
			if (font != null) {
				textNode.setFont(font);
			}
			width = textNode.getLayoutBounds().getWidth();
		}
		return width;
	}

	public static double getTextHeight(String text) {
		return getTextHeight(text, null);
	}

	public static double getTextHeight(String text, javafx.scene.text.Font font) {
		double height = 0;
		if (text != null) {
			Text textNode = new Text(text);
			if (font != null) {
				textNode.setFont(font);
			}
			height = textNode.getLayoutBounds().getHeight();
		}
		return height;
	}
}
