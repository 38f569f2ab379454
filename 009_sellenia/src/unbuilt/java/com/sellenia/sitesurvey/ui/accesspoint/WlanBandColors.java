/*
 * Supplies JavaFX colors for band labels and channel cells, looked up per WlanBand from two fixed
 * maps filled in static blocks. Each lookup method first branches on the radio technology: WLAN
 * radios get the band's map entry, Bluetooth radios get a fixed color, and any other technology
 * gets white. The three-argument overload checks the frequency band for one extra case before
 * falling back to the two-argument one.
 */
package com.sellenia.sitesurvey.ui.accesspoint;

import com.sellenia.commons.graphics.ColorUtils;
import com.sellenia.visualization.RadioTechnology;
import com.sellenia.wifi.FrequencyBand;
import com.sellenia.wifi.WlanBand;

import java.util.HashMap;
import java.util.Map;

import javafx.scene.paint.Color;

public class WlanBandColors {

    /**
     * Holds entries for A, B, G, N, AC, AX, BE and UNKNOWN; A and B share one value.
     */
    private static final Map<WlanBand, Color> BAND_BACKGROUND_COLORS = new HashMap<>();

    static {
        BAND_BACKGROUND_COLORS.put(WlanBand.A, Color.valueOf("#FAA633"));
        BAND_BACKGROUND_COLORS.put(WlanBand.B, Color.valueOf("#FAA633"));
        BAND_BACKGROUND_COLORS.put(WlanBand.G, Color.valueOf("#C3D020"));
        BAND_BACKGROUND_COLORS.put(WlanBand.N, Color.valueOf("#A0218C"));
        BAND_BACKGROUND_COLORS.put(WlanBand.AC, Color.valueOf("#F368E0"));
        BAND_BACKGROUND_COLORS.put(WlanBand.AX, Color.valueOf("#38ADA9"));
        BAND_BACKGROUND_COLORS.put(WlanBand.BE, Color.valueOf("#FFBD59"));
        BAND_BACKGROUND_COLORS.put(WlanBand.UNKNOWN, Color.valueOf("#AD610E"));

    }

    /**
     * Uses the same eight keys as the band map; only UNKNOWN reuses the band map's value.
     */
    private static final Map<WlanBand, Color> CHANNEL_BACKGROUND_COLORS = new HashMap<>();

    static {
        // For each WlanBand a different background color:
        CHANNEL_BACKGROUND_COLORS.put(WlanBand.A, Color.valueOf("#fcebcf"));
        CHANNEL_BACKGROUND_COLORS.put(WlanBand.B, Color.valueOf("#cfdbe2"));
        CHANNEL_BACKGROUND_COLORS.put(WlanBand.G, Color.valueOf("#d3eedf"));
        CHANNEL_BACKGROUND_COLORS.put(WlanBand.N, Color.valueOf("#e8d9ee"));
        CHANNEL_BACKGROUND_COLORS.put(WlanBand.AC, Color.valueOf("#fadbd8"));
        CHANNEL_BACKGROUND_COLORS.put(WlanBand.AX, Color.valueOf("#d6e9ea"));
        CHANNEL_BACKGROUND_COLORS.put(WlanBand.BE, Color.valueOf("#fff2e1"));
        CHANNEL_BACKGROUND_COLORS.put(WlanBand.UNKNOWN, Color.valueOf("#AD610E"));
    }

    public static final Color BLUETOOTH_COLOR = Color.valueOf("#0A70E3");
    public static final Color RADIO_TEXT_COLOR = Color.WHITE;
    private static final Color DISABLED_RADIO_BACKGROUND_COLOR = ColorUtils
            .convertAwtColorToJavaFXColor(java.awt.Color.DARK_GRAY);
    private static final Color WIFI_6E_COLOR = Color.web("#18DCFF");

    public static Color backgroundColorFor(RadioTechnology radioTechnology, WlanBand wlanBand) {
        if (radioTechnology.isWlan()) {
            // HashMap.get yields null for a band that has no entry in the map.
            return BAND_BACKGROUND_COLORS.get(wlanBand);
        } else if (radioTechnology.isBluetooth()) {
            return BLUETOOTH_COLOR;
        } else {
            return Color.WHITE;
        }
    }

    public static Color backgroundColorFor(RadioTechnology radioTechnology, WlanBand wlanBand,
            FrequencyBand frequencyBand) {
        // Only WLAN with AX on FrequencyBand.SIX gets WIFI_6E_COLOR; AX on any other frequency
        // band, or any other band on SIX, falls through to the band map.
        if (radioTechnology.isWlan() && wlanBand.equals(WlanBand.AX) && frequencyBand.equals(FrequencyBand.SIX)) {
            return WIFI_6E_COLOR;
        } else {
            return backgroundColorFor(radioTechnology, wlanBand);
        }
    }

    public static Color channelBackgroundColorFor(RadioTechnology radioTechnology, WlanBand wlanBand) {
        if (radioTechnology.isWlan()) {
            return CHANNEL_BACKGROUND_COLORS.get(wlanBand);
        } else if (radioTechnology.isBluetooth()) {
            // Bluetooth channel cells get no fill, unlike backgroundColorFor, which returns
            // BLUETOOTH_COLOR for Bluetooth.
            return Color.TRANSPARENT;
        } else {
            return Color.WHITE;
        }
    }

    public static Color backgroundColorForDisabledRadio() { return DISABLED_RADIO_BACKGROUND_COLOR; }
}
