/*
 * Picks the icon image shown for a radio's technology. Disabled radios get a fixed off icon,
 * enabled radios that are not WLAN get a Bluetooth icon, and WLAN radios get an image keyed by
 * WlanBand, with AX on the six-gigahertz frequency band getting its own 6E image. Every image has
 * a normal and a white variant, chosen by a boolean flag passed down each call. getTechnologyImage
 * makes the choice, and getSizedIconImageView wraps its result in an ImageView scaled to a given
 * height; getSizedWlanBandIconImageView skips the radio checks and always uses the normal map.
 * Images are loaded once, into static fields and into maps filled by the static block.
 */
package com.sellenia.sitesurvey.ui.accesspoint;

import com.sellenia.sitesurvey.brand.ThemeIcon;
import com.sellenia.sitesurvey.model.accesspoint.Radio;
import com.sellenia.sitesurvey.model.accesspoint.WifiRadio;
import com.sellenia.wifi.BandChannel;
import com.sellenia.wifi.FrequencyBand;
import com.sellenia.wifi.WlanBand;

import java.util.HashMap;
import java.util.Map;

import javafx.scene.image.Image;
import javafx.scene.image.ImageView;

public class RadioTechnologyIcons {

    private static final Image RADIO_OFF_ICON = ThemeIcon.WIFI_TECH_OFF.getImage();
    private static final Image RADIO_OFF_ICON_WHITE = ThemeIcon.WIFI_TECH_OFF_WHITE.getImage();
    public static final double TECHNOLOGY_ICON_IMAGEVIEW_OPACITY_HIDDEN_AP = 0.5;
    public static final double TECHNOLOGY_ICON_IMAGEVIEW_OPACITY_NONHIDDEN_AP = 1.0;

    private static final Image BLUETOOTH_ICON = ThemeIcon.MIST_BLUETOOTH.getImage();
    private static final Image BLUETOOTH_ICON_WHITE = ThemeIcon.MISC_BLUETOOTH_WHITE.getImage();

    private static final Image AX_6E_ICON = ThemeIcon.WIFI_TECH_6E.getImage();
    private static final Image AX_6E_ICON_WHITE = ThemeIcon.WIFI_TECH_6E_WHITE.getImage();

    /**
     * Maps each band to its image, with A and B sharing one image and UNKNOWN given an image of
     * its own. A band with no entry makes get return null, which callers then pass on unchecked.
     */
    private static final Map<WlanBand, Image> TECHNOLOGY_ICON_BY_BAND = new HashMap<>();
    private static final Map<WlanBand, Image> TECHNOLOGY_ICON_BY_BAND_WHITE = new HashMap<>();

    static {
        TECHNOLOGY_ICON_BY_BAND.put(WlanBand.A, ThemeIcon.WIFI_TECH_2.getImage());
        TECHNOLOGY_ICON_BY_BAND.put(WlanBand.B, ThemeIcon.WIFI_TECH_2.getImage());
        TECHNOLOGY_ICON_BY_BAND.put(WlanBand.G, ThemeIcon.WIFI_TECH_3.getImage());
        TECHNOLOGY_ICON_BY_BAND.put(WlanBand.N, ThemeIcon.WIFI_TECH_4.getImage());
        TECHNOLOGY_ICON_BY_BAND.put(WlanBand.AC, ThemeIcon.WIFI_TECH_5.getImage());
        TECHNOLOGY_ICON_BY_BAND.put(WlanBand.AX, ThemeIcon.WIFI_TECH_6.getImage());
        TECHNOLOGY_ICON_BY_BAND.put(WlanBand.BE, ThemeIcon.WIFI_TECH_7.getImage());
        TECHNOLOGY_ICON_BY_BAND.put(WlanBand.UNKNOWN, ThemeIcon.WIFI_TECH_1.getImage());

        TECHNOLOGY_ICON_BY_BAND_WHITE.put(WlanBand.A, ThemeIcon.WIFI_TECH_2_WHITE.getImage());
        TECHNOLOGY_ICON_BY_BAND_WHITE.put(WlanBand.B, ThemeIcon.WIFI_TECH_2_WHITE.getImage());
        TECHNOLOGY_ICON_BY_BAND_WHITE.put(WlanBand.G, ThemeIcon.WIFI_TECH_3_WHITE.getImage());
        TECHNOLOGY_ICON_BY_BAND_WHITE.put(WlanBand.N, ThemeIcon.WIFI_TECH_4_WHITE.getImage());
        TECHNOLOGY_ICON_BY_BAND_WHITE.put(WlanBand.AC, ThemeIcon.WIFI_TECH_5_WHITE.getImage());
        TECHNOLOGY_ICON_BY_BAND_WHITE.put(WlanBand.AX, ThemeIcon.WIFI_TECH_6_WHITE.getImage());
        TECHNOLOGY_ICON_BY_BAND_WHITE.put(WlanBand.BE, ThemeIcon.WIFI_TECH_7_WHITE.getImage());
        TECHNOLOGY_ICON_BY_BAND_WHITE.put(WlanBand.UNKNOWN, ThemeIcon.WIFI_TECH_1_WHITE.getImage());
    }

    /**
     * Returns the 6E image only when the band is AX and the channel's frequency band is SIX; for
     * example, AX on a five-gigahertz channel falls through to the AX entry of the map. Any other
     * band is looked up in the map matching the white flag.
     */
    private static Image getWlanBandIcon(BandChannel bandChannel, boolean white) {
        WlanBand band = bandChannel.getBand();
        if(band.equals(WlanBand.AX) && bandChannel.getChannel().getFrequencyBand().equals(FrequencyBand.SIX)){
            if(white) {
                return AX_6E_ICON_WHITE;
            }else {
                return AX_6E_ICON;
            }
        }else if(white){
            return TECHNOLOGY_ICON_BY_BAND_WHITE.get(band);
        }else {
            return TECHNOLOGY_ICON_BY_BAND.get(band);
        }
    }

    /**
     * The enabled check must come first so that a disabled WLAN radio shows the off icon rather
     * than its band. The cast to WifiRadio expects every radio reporting isWlanRadio to be a
     * WifiRadio.
     */
    public static Image getTechnologyImage(Radio radio, boolean whiteIcon) {
        if (!radio.isRadioEnabled()) {
            return whiteIcon ? RADIO_OFF_ICON_WHITE : RADIO_OFF_ICON;
        } else if (radio.isWlanRadio()) {
            return getWlanBandIcon(((WifiRadio) radio).getBandChannel(), whiteIcon);
        } else {
            return whiteIcon? BLUETOOTH_ICON_WHITE : BLUETOOTH_ICON;
        }
    }

    public static ImageView getSizedWlanBandIconImageView(WlanBand band, double size) {
        ImageView imageView = new ImageView(TECHNOLOGY_ICON_BY_BAND.get(band));
        // Fixing only the height while preserving the ratio lets the width follow the image's own
        // aspect ratio.
        imageView.setPreserveRatio(true);
        imageView.setFitHeight(size);
        return imageView;
    }

    public static ImageView getSizedIconImageView(Radio radio, double size, boolean whiteIcon) {
        ImageView imageView = new ImageView(getTechnologyImage(radio, whiteIcon));
        imageView.setPreserveRatio(true);
        imageView.setFitHeight(size);
        return imageView;
    }
}
