/*
 * Summarises, per scanning unit, the latest scan on one frequency band. It keeps four facts: the
 * strongest station signal heard on an access point channel in this band, that channel, the
 * System.nanoTime reading when the scan arrived, and the channel set the unit was configured with.
 * Each push overwrites all four entries for the scan's unit, so the maps only ever hold the newest
 * scan's values. Readers get the live maps or per-unit lookups, not copies.
 */
package com.sellenia.sitesurvey.ui.scandevice;

import com.sellenia.sitesurvey.model.survey.scanning.Measurement;
import com.sellenia.sitesurvey.model.survey.scanning.Scanning;
import com.sellenia.sitesurvey.model.survey.scanning.ScanningConfiguration;
import com.sellenia.sitesurvey.scanning.ScanningSink;
import com.sellenia.survey.application.regulatoryDomain.RegulatoryDomainSelection;
import com.sellenia.wifi.FrequencyBand;
import com.sellenia.wifi.ScanningUnit;
import com.sellenia.wifi.channel.Channel;
import com.sellenia.wifi.channel.ChannelSet;
import com.sellenia.wifi.channel.UnknownChannelSet;
import com.sellenia.wifi.physics.Power;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps track of the most recent scan results on one WiFi band, per scanning unit.
 * @see MiniSidekickDeviceModel
 */
public class MiniSidekickDeviceWifiBandModel implements ScanningSink {

    private final MiniSidekickDeviceModel sidekickDeviceModel;
    private final RegulatoryDomainSelection regulatoryDomainSelection;
    private final FrequencyBand band;
    /**
     * Values come from System.nanoTime, so they are only meaningful when compared with other
     * nanoTime readings, not with wall-clock time.
     */
    private final Map<ScanningUnit, Long> lastScanningTimeByUnit  = new HashMap<>();
    /**
     * Null values are stored on purpose when the unit's last scan had no matching measurement.
     * Because of that, get returns null both for such a unit and for a unit never seen.
     */
    private final Map<ScanningUnit, Power> lastScanningStrongestSignalByUnit = new HashMap<>();
    private final Map<ScanningUnit, Channel> lastScanningStrongestSignalChannelByUnit = new HashMap<>();
    private final Map<ScanningUnit, ChannelSet> lastScanConfigurationByUnit = new HashMap<>();

    public MiniSidekickDeviceWifiBandModel(MiniSidekickDeviceModel sidekickDeviceModel, RegulatoryDomainSelection regulatoryDomainSelection, FrequencyBand band) {
        super();
        this.sidekickDeviceModel = sidekickDeviceModel;
        this.regulatoryDomainSelection = regulatoryDomainSelection;
        this.band = band;
    }

    public MiniSidekickDeviceModel getSidekickDeviceModel() {
        return sidekickDeviceModel;
    }

    public FrequencyBand getBand() {
        return band;
    }

    @Override
    public void push(Scanning scanning) {
        Power detectedPowerLevel = null;
        Channel detectedChannel = null;
        for (Measurement measurement : scanning.getMeasurements()) {

            // A measurement counts only if it was taken on the access point's own channel and that
            // channel lies on this model's band.
            if (measurement.isMeasuredOnAccessPointChannel() && band.equals(measurement.getAccessPointMeasurement().getChannel().getFrequencyBand())) {
                // Replaces the current best only when lessThan reports it as weaker than this
                // measurement, so power and channel always come from the same measurement.
                if (detectedPowerLevel == null || detectedPowerLevel.lessThan(measurement.getStationMeasurement().getSignalStrength())) {
                    detectedPowerLevel = measurement.getStationMeasurement().getSignalStrength();
                    detectedChannel = measurement.getAccessPointMeasurement().getChannel();
                }
            }
        }
        // Written even when null, so a scan that heard nothing on this band clears the unit's
        // earlier strongest signal and channel.
        lastScanningStrongestSignalByUnit.put(scanning.getScanningUnit(), detectedPowerLevel);
        lastScanningStrongestSignalChannelByUnit.put(scanning.getScanningUnit(), detectedChannel);
        // The timestamp is taken when push runs, not from any time carried in the scan.
        lastScanningTimeByUnit.put(scanning.getScanningUnit(), System.nanoTime());

        ScanningConfiguration currentScanningConfiguration = sidekickDeviceModel.getScanningService().getRecentScanningConfigurations().get(scanning.getScanningUnit());
        // A unit with no recent configuration is recorded with UnknownChannelSet rather than null.
        ChannelSet configuredChannels = currentScanningConfiguration == null?UnknownChannelSet.getInstance():currentScanningConfiguration.getChannels();
        lastScanConfigurationByUnit.put(scanning.getScanningUnit(), configuredChannels);
    }

    public Map<ScanningUnit, Long> getLastScanningTimeByUnit() {
        return lastScanningTimeByUnit;
    }

    public Power getLastScanningStrongestSignalByUnit(ScanningUnit unit) {
        return lastScanningStrongestSignalByUnit.get(unit);
    }

    public Channel getLastScanningStrongestSignalChannelByUnit(ScanningUnit unit) {
        return lastScanningStrongestSignalChannelByUnit.get(unit);
    }

    public Map<ScanningUnit, ChannelSet> getLastScanConfigurationeByUnit(){
        return lastScanConfigurationByUnit;
    }

    public RegulatoryDomainSelection getRegulatoryDomainSelection(){
        return regulatoryDomainSelection;
    }
}
