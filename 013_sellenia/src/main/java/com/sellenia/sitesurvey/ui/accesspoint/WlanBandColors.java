/*
 * Holds fixed AWT colors for drawing access point radios by band: a strong background per WLAN
 * band, a pale channel background per band, white text for every band, one Bluetooth color and a
 * dark-gray/white pair for disabled radios. Lookups choose by radio technology first, then by
 * band.
 */
package com.sellenia.sitesurvey.ui.accesspoint;

import com.sellenia.commons.graphics.ColorUtils;
import com.sellenia.visualization.RadioTechnology;
import com.sellenia.wifi.WlanBand;
import com.sellenia.accesspoint.ColorPalette;

import java.awt.Color;
import java.util.HashMap;
import java.util.Map;

public class WlanBandColors {

    /**
     * Filled in the static block below; a band with no entry gives null from the lookups.
     */
    private static final Map<WlanBand, Color> BAND_BACKGROUND_COLORS;
    private static final Map<WlanBand, Color> CHANNEL_BACKGROUND_COLORS;
    /**
     * Used for every Bluetooth radio regardless of band.
     */
    public static final Color BLUETOOTH_COLOR = new Color(14, 62, 142);

    static {
        BAND_BACKGROUND_COLORS = new HashMap<>();
        BAND_BACKGROUND_COLORS.put(WlanBand.A, Color.decode("#f39c12"));
        BAND_BACKGROUND_COLORS.put(WlanBand.B, Color.decode("#0f4b70"));
        BAND_BACKGROUND_COLORS.put(WlanBand.G, Color.decode("#27ae60"));
        BAND_BACKGROUND_COLORS.put(WlanBand.N, Color.decode("#8e44ad"));
        BAND_BACKGROUND_COLORS.put(WlanBand.AC, Color.decode("#e74c3c"));
        BAND_BACKGROUND_COLORS.put(WlanBand.AX, Color.decode("#369499"));
        BAND_BACKGROUND_COLORS.put(WlanBand.UNKNOWN, ColorPalette.GRAY);

        CHANNEL_BACKGROUND_COLORS = new HashMap<>();
        CHANNEL_BACKGROUND_COLORS.put(WlanBand.A, Color.decode("#fcebcf"));
        CHANNEL_BACKGROUND_COLORS.put(WlanBand.B, Color.decode("#cfdbe2"));
        CHANNEL_BACKGROUND_COLORS.put(WlanBand.G, Color.decode("#d3eedf"));
        CHANNEL_BACKGROUND_COLORS.put(WlanBand.N, Color.decode("#e8d9ee"));
        CHANNEL_BACKGROUND_COLORS.put(WlanBand.AC, Color.decode("#fadbd8"));
        CHANNEL_BACKGROUND_COLORS.put(WlanBand.AX, Color.decode("#d6e9ea"));
        CHANNEL_BACKGROUND_COLORS.put(WlanBand.UNKNOWN, ColorPalette.GRAY);
    }

    /**
     * Its initializer runs in textual order before the second static block fills it, so this
     * declaration must stay above that block.
     */
    private static final Map<WlanBand, Color> BAND_TEXT_COLORS = new HashMap<>();

    private static final Color DISABLED_RADIO_BACKGROUND_COLOR = Color.DARK_GRAY;
    private static final Color DISABLED_RADIO_TEXT_COLOR = Color.WHITE;

    static {
        BAND_TEXT_COLORS.put(WlanBand.A, Color.WHITE);
        BAND_TEXT_COLORS.put(WlanBand.B, Color.WHITE);
        BAND_TEXT_COLORS.put(WlanBand.G, Color.WHITE);
        BAND_TEXT_COLORS.put(WlanBand.N, Color.WHITE);
        BAND_TEXT_COLORS.put(WlanBand.AC, Color.WHITE);
        BAND_TEXT_COLORS.put(WlanBand.AX, Color.WHITE);
        BAND_TEXT_COLORS.put(WlanBand.UNKNOWN, Color.WHITE);
    }

    /**
     * WLAN radios take their band's color, Bluetooth ignores the band, and any other technology
     * falls back to white.
     */
    public static Color backgroundColorFor(RadioTechnology radioTecnology, WlanBand band) {

        if (radioTecnology.isWlan()) {
            return BAND_BACKGROUND_COLORS.get(band);
        } else if (radioTecnology.isBluetooth()) {
            return BLUETOOTH_COLOR;
        }
        return Color.WHITE;
    }

    public static Color channelBackgroundColorFor(RadioTechnology radioTechnology, WlanBand band) {
        if (radioTechnology.isWlan()) {
            return CHANNEL_BACKGROUND_COLORS.get(band);
        } else if (radioTechnology.isBluetooth()) {
            // Bluetooth gets a fully transparent channel background, converted from the JavaFX
            // constant so callers still receive an AWT color.
            return ColorUtils.convertJavaFXColorToAwtColor(javafx.scene.paint.Color.TRANSPARENT);
        }
        return Color.WHITE;
    }

    public static Color textColorFor(WlanBand band) {
        // All seven entries are white; a band missing from the map gives null.
        return BAND_TEXT_COLORS.get(band);
    }

    /**
     * Disabled radios ignore both technology and band.
     */
    public static Color backgroundColorForDisabledRadio() {
        return DISABLED_RADIO_BACKGROUND_COLOR;
    }

    public static Color textColorForDisabledRadio() {
        return DISABLED_RADIO_TEXT_COLOR;
    }
}
