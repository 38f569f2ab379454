/*
 * Holds a fixed set of capability flags, a maximum scan count and a channel set, all given once at
 * construction, and reports them through the CardCapabilities queries. The probe-mode flag drives
 * both canChangeScanType and the set of supported scan types. Survey mode and calibration are
 * constant whatever the constructor received.
 */
package com.sellenia.client.esp;

import com.sellenia.client.CardCapabilities;
import com.sellenia.client.constants.WlanScannerProbeMode;
import com.sellenia.wifi.channel.ChannelSet;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

class EspCardCapabilities implements CardCapabilities {

    private final boolean canChangeChannels;
    private final boolean canChangeScanTime;
    private final boolean canChangeProbeMode;
    private final boolean canChangeRegulatoryDomain;
    private final boolean hasDuplicateMeasurements;
    private final int maxScanCount;
    private final ChannelSet supportedChannels;

    EspCardCapabilities(boolean canChangeChannels, boolean canChangeScanTime, boolean canChangeProbeMode, boolean canChangeRegulatoryDomain, boolean hasDuplicateMeasurements, int maxScanCount,
            ChannelSet supportedChannels) {
        this.canChangeChannels = canChangeChannels;
        this.canChangeScanTime = canChangeScanTime;
        this.canChangeProbeMode = canChangeProbeMode;
        this.canChangeRegulatoryDomain = canChangeRegulatoryDomain;
        this.hasDuplicateMeasurements = hasDuplicateMeasurements;
        this.maxScanCount = maxScanCount;
        this.supportedChannels = supportedChannels;
    }

    /**
     * Scan type here means probe mode, so this mirrors canChangeProbeMode.
     */
    @Override
    public boolean canChangeScanType() {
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

    /**
     * When the probe mode can change, returns a new mutable set holding ACTIVE and PASSIVE.
     * Otherwise returns the immutable empty set, so callers must not add to that result.
     */
    public Set<WlanScannerProbeMode> getSupportedScanTypes() {
        if (canChangeProbeMode) {
            Set<WlanScannerProbeMode> supportedScanModes = new HashSet<>();
            supportedScanModes.add(WlanScannerProbeMode.ACTIVE);
            supportedScanModes.add(WlanScannerProbeMode.PASSIVE);
            return supportedScanModes;
        }
        return Collections.emptySet();
    }

    @Override
    public boolean canChangeRegulatoryDomain() {
        return canChangeRegulatoryDomain;
    }

    /**
     * Survey mode is never changeable, whatever flags were passed in.
     */
    @Override
    public boolean canChangeSurveyMode() {
        return false;
    }

    public boolean hasDuplicateMeasurements() {
        return hasDuplicateMeasurements;
    }

    public int getMaxScanResultCount() {
        return maxScanCount;
    }

    /**
     * Calibration is constant for both bands: the getters return 0 and the setters drop their
     * argument, so setting 5 and reading back still gives 0.
     */
    public int getCalibrationValue2Gig() {
        return 0;
    }

    public void setCalibrationValue2Gig(int calibrationValue) {
        // do nothing
    }

    public int getCalibrationValue5Gig() {
        return 0;
    }

    public void setCalibrationValue5Gig(int calibrationValue) {
        // do nothing
    }

    @Override
    public ChannelSet getSupportedChannels() {
        return supportedChannels;
    }
}
