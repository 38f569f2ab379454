/*
 * Derives a battery label and icon for a scan device from a model's battery status and percentage,
 * both read once in the constructor. The icon shows charging when the status says so. Otherwise it
 * picks one of five charge-level images from the percentage, and every call returns a fresh
 * ImageView copy.
 */
package com.sellenia.sitesurvey.ui.scandevice;

import com.sellenia.fraction.Percentage;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.brand.ThemeIcon;
import com.sellenia.sitesurvey.scandevice.BatteryStatus;

import java.util.Optional;

import javafx.scene.image.ImageView;

public class BatteryInfo {

		private static final double ICON_HEIGHT = 11.0;

		/**
		 * Each icon is loaded once and every caller is handed its own copy of the ImageView, since a
		 * JavaFX node can have only one parent.
		 */
		final static ImageView BATTERY_IMAGE = ThemeIcon.BATTERY.getImageView(ICON_HEIGHT);
		final static ImageView BATTERY_75_IMAGE = ThemeIcon.BATTERY_75.getImageView(ICON_HEIGHT);
		final static ImageView BATTERY_50_IMAGE = ThemeIcon.BATTERY_50.getImageView(ICON_HEIGHT);
		final static ImageView BATTERY_20_IMAGE = ThemeIcon.BATTERY_20.getImageView(ICON_HEIGHT);
		final static ImageView BATTERY_10_IMAGE = ThemeIcon.BATTERY_15.getImageView(ICON_HEIGHT);
		final static ImageView BATTERY_CHARGING_IMAGE = ThemeIcon.BATTERY_CHARGING.getImageView(ICON_HEIGHT);

		/**
		 * These are snapshots taken at construction, so later model changes need a new
		 * BatteryInfo.
		 */
		private final Optional<BatteryStatus> batteryStatus;
		private final Optional<Percentage> batteryPercentage;

		static ImageView getPercentageIcon(Optional<Percentage> batteryPercentage) {
			final ImageView result;

			if (batteryPercentage.isPresent()) {
				double percentage = batteryPercentage.get().getValue();

				// The value is compared as a fraction: 0.95 gives BATTERY_IMAGE, 0.5 gives
				// BATTERY_50_IMAGE, 0.15 gives BATTERY_20_IMAGE and 0.05 gives BATTERY_10_IMAGE.
				// An absent percentage falls back to BATTERY_IMAGE.
				if (percentage >= 0.9) {
					result = BATTERY_IMAGE;
				} else if (percentage >= 0.65) {
					result = BATTERY_75_IMAGE;
				} else if (percentage >= 0.35) {
					result = BATTERY_50_IMAGE;
				} else if (percentage >= 0.1) {
					result = BATTERY_20_IMAGE;
				} else {
					result = BATTERY_10_IMAGE;
				}
			} else {
				result = BATTERY_IMAGE;
			}

			return copyOf(result);
		}

		private static ImageView copyOf(ImageView source) {
			// Copies the image and its display settings (fit size, ratio, smoothing, viewport and
			// scale) into a new node that has no parent yet.
			final ImageView copy = new ImageView(source.getImage());
			copy.setFitWidth(source.getFitWidth());
			copy.setFitHeight(source.getFitHeight());
			copy.setPreserveRatio(source.isPreserveRatio());
			copy.setSmooth(source.isSmooth());
			copy.setViewport(source.getViewport());
			copy.setScaleX(source.getScaleX());
			copy.setScaleY(source.getScaleY());
			return copy;
		}

		public BatteryInfo(MiniSidekickDeviceModel dataModel) {
			batteryStatus = dataModel.getBatteryStatus().get();
			batteryPercentage = dataModel.getBatteryPercentage().get();
		}

		public String getBatteryString() {
			return getBatteryString(batteryPercentage);
		}

		public ImageView getBatteryIcon() {
			return getBatteryIcon(batteryStatus, batteryPercentage);
		}


		private String getBatteryString(Optional<Percentage> batteryPercentage) {
			String result;

			if (batteryPercentage.isPresent()) {
				int percentageInt = batteryPercentage.get().toPercentageInteger();
				// Above 5, rounds to the nearest ten
				if (percentageInt > 5) {
					// For example, 47 becomes 50, 95 becomes 100 and 6 becomes 10, while values
					// from 1 to 5 are kept as they are instead of dropping to 0.
					percentageInt = (int) Math.round(percentageInt / 10.0) * 10;
				}
				result = percentageInt + "";
			} else {
				// When no percentage is present, a localized "not available" text is shown instead
				// of a number.
				result = Messages.getString("Generic.NotAvailable");
			}

			return result;
		}

		private ImageView getBatteryIcon(Optional<BatteryStatus> batteryStatus, Optional<Percentage> batteryPercentage) {
			ImageView result;

			// Without a status, only the percentage decides the icon; a status that is not
			// charging falls through to the same percentage icon.
			if (batteryStatus.isPresent()) {
				result = getChargingOrPercentageIcon(batteryStatus.get(), batteryPercentage);		
			} else {
				result = getPercentageIcon(batteryPercentage);
			}

			return result;
		}

		private ImageView getChargingOrPercentageIcon(BatteryStatus batteryStatus, Optional<Percentage> batteryPercentage) {
			ImageView result;

			if (MiniSidekickDeviceView.BatteryStatusChangeListener.isCharging(batteryStatus)) {
				// The charging icon is copied as well, so each returned view is a separate node.
				result = copyOf(BATTERY_CHARGING_IMAGE);
			} else {
				result = getPercentageIcon(batteryPercentage);				
			}
			return result;
		}
}
