package com.sellenia.client.jni.stucture;

import com.sellenia.client.CardCapabilities;
import com.sellenia.client.constants.WlanScannerProbeMode;
import com.sellenia.wifi.channel.ChannelSet;

import java.util.EnumSet;
import java.util.Set;

/**
 * Public field holder the native library fills with an adapter's capabilities. JNI looks fields up
 * by name and type. The supported channels and the calibration values are set by the gateway and
 * the scanner, not by this call of the library.
 */
public class JniCardCapabilitiesV2 implements CardCapabilities {

    public boolean AbilityToSelectChannels;
    public boolean AbilityToChangeScanTime;
    public boolean AbilityToChangeScanType;
    public boolean AbilityToChangeRegulatoryDomain;
    public boolean AbilityToChangeSurveyMode;
    /** Bit n set: WlanScannerProbeMode with mode number n is supported. */
    public int SupportedScanTypes;
    public int CalibrationValue2Gig;
    public int CalibrationValue5Gig;

    private ChannelSet supportedChannels = ChannelSet.EMPTY;

    @Override
    public boolean canSelectChannels() {
        return AbilityToSelectChannels;
    }

    @Override
    public boolean canChangeScanTime() {
        return AbilityToChangeScanTime;
    }

    @Override
    public boolean canChangeScanType() {
        return AbilityToChangeScanType;
    }

    @Override
    public boolean canChangeRegulatoryDomain() {
        return AbilityToChangeRegulatoryDomain;
    }

    @Override
    public boolean canChangeSurveyMode() {
        return AbilityToChangeSurveyMode;
    }

    public Set<WlanScannerProbeMode> getSupportedScanTypes() {
        Set<WlanScannerProbeMode> result = EnumSet.noneOf(WlanScannerProbeMode.class);
        for (WlanScannerProbeMode mode : WlanScannerProbeMode.values()) {
            if ((SupportedScanTypes & (1 << mode.getModeNumber())) != 0) {
                result.add(mode);
            }
        }
        return result;
    }

    public int getCalibrationValue2Gig() {
        return CalibrationValue2Gig;
    }

    public int getCalibrationValue5Gig() {
        return CalibrationValue5Gig;
    }

    public void setCalibrationValue2Gig(int calibrationValue) {
        CalibrationValue2Gig = calibrationValue;
    }

    public void setCalibrationValue5Gig(int calibrationValue) {
        CalibrationValue5Gig = calibrationValue;
    }

    public void setSupportedChannels(ChannelSet supportedChannels) {
        this.supportedChannels = supportedChannels;
    }

    @Override
    public ChannelSet getSupportedChannels() {
        return supportedChannels;
    }
}
