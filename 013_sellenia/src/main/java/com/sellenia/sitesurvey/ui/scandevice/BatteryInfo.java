/*
 * Turns a scan device's battery readings into a display string and an icon. The constructor takes
 * one snapshot of the model's optional battery status and percentage, and getBatteryString and
 * getBatteryIcon then work only from that snapshot. Icons are picked from shared static ImageViews
 * and handed out as fresh scaled copies. The charging icon takes precedence over the charge-level
 * icons whenever a status is present and reports charging.
 */
package com.sellenia.sitesurvey.ui.scandevice;

import com.sellenia.fraction.Percentage;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.brand.IconManager;
import com.sellenia.sitesurvey.scandevice.BatteryStatus;

import java.util.Optional;

import javafx.scene.image.ImageView;

public class BatteryInfo {
    /**
     * Applied both when the shared icons are loaded and when each copy is made, so copies match
     * the originals in size.
     */
    private static final double SCALE = 0.5d;

    /**
     * Each icon is loaded once and every caller is handed its own copy of the ImageView, since a
     * JavaFX node can sit in only one parent at a time.
     */
    static final ImageView BATTERY_IMAGE = getImageView("battery_48x22.png");
    static final ImageView BATTERY_75_IMAGE = getImageView("battery_48x22_75.png");
    static final ImageView BATTERY_50_IMAGE = getImageView("battery_48x22_50.png");
    static final ImageView BATTERY_20_IMAGE = getImageView("battery_48x22_20.png");
    static final ImageView BATTERY_10_IMAGE = getImageView("battery_48x22_15.png");
    static final ImageView BATTERY_CHARGING_IMAGE = getImageView("battery_charging_48x22.png");

    private final Optional<BatteryStatus> batteryStatus;
    private final Optional<Percentage> batteryPercentage;

    /**
     * Maps the charge fraction to the highest band it reaches, with 0.9, 0.65, 0.35 and 0.1 as
     * lower bounds: 0.5 gives BATTERY_50_IMAGE and 0.05 gives BATTERY_10_IMAGE. An absent
     * percentage shows the full battery icon.
     */
    static ImageView getPercentageIcon(Optional<Percentage> batteryPercentage) {
        final ImageView icon;

        if (batteryPercentage.isPresent()) {
            final double value = batteryPercentage.get().getValue();

            if (value >= 0.9) {
                icon = BATTERY_IMAGE;
            } else if (value >= 0.65) {
                icon = BATTERY_75_IMAGE;
            } else if (value >= 0.35) {
                icon = BATTERY_50_IMAGE;
            } else if (value >= 0.1) {
                icon = BATTERY_20_IMAGE;
            } else {
                icon = BATTERY_10_IMAGE;
            }
        } else {
            icon = BATTERY_IMAGE;
        }
        return copyOf(icon);
    }

    private static ImageView getImageView(String resourceName) {
        return IconManager.getScaledImageView(resourceName, SCALE);
    }

    private static ImageView copyOf(ImageView source) {
        return IconManager.scaledImageView(new ImageView(source.getImage()), SCALE);
    }

    /**
     * Reads both values once, so later changes in the model are not seen by this instance and a
     * new one is needed to refresh.
     */
    public BatteryInfo(MiniScanDeviceModel model) {
        this.batteryStatus = model.getBatteryStatus().get();
        this.batteryPercentage = model.getBatteryPercentage().get();
    }

    public String getBatteryString() {
        return getBatteryString(batteryPercentage);
    }

    public ImageView getBatteryIcon() {
        return getBatteryIcon(batteryStatus, batteryPercentage);
    }

    /**
     * Shows the whole-number percentage, or the localized not-available text when no percentage is
     * known.
     */
    private String getBatteryString(Optional<Percentage> value) {
        if (value.isPresent()) {
            return value.get().toPercentageInteger() + "";
        }
        return Messages.getString("Generic.NotAvailable");
    }

    /**
     * Without a status there is no charging information, so only the charge level decides the
     * icon.
     */
    private ImageView getBatteryIcon(Optional<BatteryStatus> status, Optional<Percentage> percentage) {
        if (status.isPresent()) {
            return getChargingOrPercentageIcon(status.get(), percentage);
        }

        return getPercentageIcon(percentage);
    }

    private ImageView getChargingOrPercentageIcon(BatteryStatus status, Optional<Percentage> percentage) {
        if (MiniScanDeviceView.BatteryStatusChangeListener.isCharging(status)) {
            return copyOf(BATTERY_CHARGING_IMAGE);
        }

        return getPercentageIcon(percentage);
    }
}
