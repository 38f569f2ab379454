/*
 * Reports what a scan card supports, as flags, a maximum scan result count and a channel set, all
 * given at construction. Most accessors return a stored value unchanged, a few return constants
 * whatever was passed in, and the supported scan types are derived from the probe-mode flag.
 */
package com.sellenia.client.esp;

import com.sellenia.client.CardCapabilities;
import com.sellenia.client.constants.WlanScannerProbeMode;
import com.sellenia.wifi.channel.ChannelSet;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class EspCardCapabilities implements CardCapabilities {
	private final boolean canChangeChannels;
	private final boolean canChangeScanTime;
	private final boolean canChangeProbeMode;
	private final boolean canChangeRegulatoryDomain;
	private final boolean hasDuplicateMeasurements;
	private final int maxScanCount;
	private final ChannelSet supportedChannels;

	public EspCardCapabilities(final boolean canChangeChannels,
							   final boolean canChangeScanTime,
							   final boolean canChangeProbeMode,
							   final boolean canChangeRegulatoryDomain,
							   final boolean hasDuplicateMeasurements,
							   final int maxScanCount,
							   final ChannelSet supportedChannels) {
		this.canChangeChannels = canChangeChannels;
		this.canChangeScanTime = canChangeScanTime;
		this.canChangeProbeMode = canChangeProbeMode;
		this.canChangeRegulatoryDomain = canChangeRegulatoryDomain;
		this.hasDuplicateMeasurements = hasDuplicateMeasurements;
		this.maxScanCount = maxScanCount;
		this.supportedChannels = supportedChannels;
	}

	@Override
	public boolean canChangeScanType() {
		// The interface's scan-type query is answered by the probe-mode flag.
		return canChangeProbeMode;
	}

	@Override
	public boolean canSelectChannels() {
		return canChangeChannels;
	}

	@Override
	public boolean canChangeScanTime() {
		return canChangeScanTime;
	}

	public Set<WlanScannerProbeMode> getSupportedScanTypes() {
		// Probe mode is all or nothing: when it can change, ACTIVE and PASSIVE are both returned
		// in a new mutable set; otherwise Collections.emptySet() is returned, which rejects
		// modification, so callers must not add to the result.
		if (canChangeProbeMode) {
			Set<WlanScannerProbeMode> supportedScanTypes = new HashSet<>();
			supportedScanTypes.add(WlanScannerProbeMode.ACTIVE);
			supportedScanTypes.add(WlanScannerProbeMode.PASSIVE);
			return supportedScanTypes;
		} else {
			return Collections.emptySet();
		}
	}

	@Override
	public boolean canChangeRegulatoryDomain() {
		return canChangeRegulatoryDomain;
	}

	@Override
	public boolean canChangeSurveyMode() {
		// Constant: survey mode is reported as not changeable regardless of the constructor
		// arguments.
		return false;
	}

	public boolean hasDuplicateMeasurements() {
		return hasDuplicateMeasurements;
	}

	public void setCalibrationValue2Gig(int calibrationValue) {
	}

	public int getCalibrationValue2Gig() {
		return 0;
	}

	public void setCalibrationValue5Gig(int calibrationValue) {
	}

	public int getCalibrationValue5Gig() {
		return 0;
	}

	/**
	 * Returns the bound exactly as given at construction; no range check is made, so zero or
	 * negative values pass through.
	 */
	public int getMaxScanResultCount() {
		return maxScanCount;
	}

	@Override
	public ChannelSet getSupportedChannels() {
		return supportedChannels;
	}
}
