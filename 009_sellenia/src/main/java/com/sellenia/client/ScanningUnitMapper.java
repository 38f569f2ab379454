/*
 * Converts the card information and capabilities read through JNI into a ScanningUnit. The driver
 * record, device name, MAC address and device identity come from the information object.
 * Channel-selection support and the 2.4 GHz and 5 GHz calibration values come from the
 * capabilities object.
 */
package com.sellenia.client;

import com.sellenia.client.constants.ChipSet;
import com.sellenia.client.jni.stucture.JniCardCapabilitiesV2;
import com.sellenia.client.jni.stucture.JniCardInformationV2;
import com.sellenia.rssinormalization.DeviceIdentification;
import com.sellenia.wifi.DefaultScanningUnit;
import com.sellenia.wifi.Driver;
import com.sellenia.wifi.ScanningUnit;
import com.sellenia.wifi.ScanningUnitClass;
import com.sellenia.wifi.WlanBand;

import java.util.HashSet;
import java.util.Optional;
import java.util.Set;

public class ScanningUnitMapper {

	private final JniCardInformationV2 information;
	private final JniCardCapabilitiesV2 capabilities;
	private final ChipSet chipset;

	public ScanningUnitMapper(JniCardInformationV2 information, JniCardCapabilitiesV2 capabilities, ChipSet chipset) {
		this.information = information;
		this.capabilities = capabilities;
		this.chipset = chipset;
	}

	/**
	 * The bands are always A, B, G and N, whatever the card reports. A card whose capabilities
	 * allow channel selection is classed INTERNAL_SUPPORTED, and any other card
	 * INTERNAL_UNSUPPORTED. The Optional argument is always empty.
	 */
	public ScanningUnit map() {
		Driver driver = createDriver();
		DeviceIdentification deviceIdentification = createDeviceIdentification();
		String deviceName = information.getDeviceName();


		Set<WlanBand> bands = new HashSet<>();
		bands.add(WlanBand.A);
		bands.add(WlanBand.B);
		bands.add(WlanBand.G);
		bands.add(WlanBand.N);
		return new DefaultScanningUnit(driver, deviceName, information.getMacAddress(), bands, deviceIdentification,
				this.capabilities.canSelectChannels() ? ScanningUnitClass.INTERNAL_SUPPORTED : ScanningUnitClass.INTERNAL_UNSUPPORTED,
				Optional.empty(), capabilities.getCalibrationValue2Gig(), capabilities.getCalibrationValue5Gig());
	}

	/**
	 * Driver takes its arguments in the order date, files, provider, version, matching the getters
	 * read here.
	 */
	private Driver createDriver() {
		String driverDate = information.getDriverDate();
		String files = information.getDriverFiles();
		String provider = information.getDriverProvider();
		String version = information.getDriverVersion();
		return new Driver(driverDate, files, provider, version);
	}

	/**
	 * DeviceIdentification takes its arguments in the order vendor, chipset information, hardware.
	 * The hardware value is the card's HardWare string, read through getRevision.
	 */
	private DeviceIdentification createDeviceIdentification() {
		String hardWare = getRevision();
		String chipsetInformation = getChipset();
		String vendor = information.getVendor();

		return new DeviceIdentification(vendor, chipsetInformation, hardWare);
	}
	private String getRevision() {
		return information.getHardWare();
	}

	private String getChipset() {
		return this.information.getChipSetInformation();
	}
}
