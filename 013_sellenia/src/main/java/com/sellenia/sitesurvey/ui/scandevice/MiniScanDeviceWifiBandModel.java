/*
 * Records, for each scanning unit, the latest scan results on one frequency band: the strongest
 * signal, the channel it came from, when the scan was processed, and the channel set being
 * scanned. push can be called from any thread; it moves the work onto the AWT thread and, once all
 * maps are updated, fires the new-data event. The getters return the live maps, not copies, so
 * readers always see the latest push.
 */
package com.sellenia.sitesurvey.ui.scandevice;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.commons.event.UpdateSupport;
import com.sellenia.sitesurvey.model.survey.scanning.Measurement;
import com.sellenia.sitesurvey.model.survey.scanning.Scanning;
import com.sellenia.sitesurvey.model.survey.scanning.ScanningConfiguration;
import com.sellenia.sitesurvey.scanning.ScanningSink;
import com.sellenia.survey.application.regulatoryDomain.RegulatoryDomainSelection;
import com.sellenia.ui.swing.SwingUtilitiesSellenia;
import com.sellenia.wifi.FrequencyBand;
import com.sellenia.wifi.ScanningUnit;
import com.sellenia.wifi.channel.Channel;
import com.sellenia.wifi.channel.ChannelSet;
import com.sellenia.wifi.channel.UnknownChannelSet;
import com.sellenia.wifi.physics.Power;

import java.util.HashMap;
import java.util.Map;

public class MiniScanDeviceWifiBandModel implements ScanningSink {

    private final MiniScanDeviceModel scanDeviceModel;
    private final RegulatoryDomainSelection regulatoryDomainSelection;
    private final FrequencyBand band;
    /**
     * Holds System.nanoTime at the moment the scan is processed. Readers compare it on the same
     * clock against their 10 s expiry.
     */
    private final Map<ScanningUnit, Long> lastScanningTimeByUnit = new HashMap<>();
    private final Map<ScanningUnit, Power> lastScanningStrongestSignalByUnit = new HashMap<>();
    private final Map<ScanningUnit, Channel> lastScanningStrongestSignalChannelByUnit = new HashMap<>();
    private final Map<ScanningUnit, ChannelSet> lastScanConfigurationByUnit = new HashMap<>();
    private final UpdateSupport newDataEvent = new UpdateSupport();

    public MiniScanDeviceWifiBandModel(MiniScanDeviceModel scanDeviceModel, RegulatoryDomainSelection regulatoryDomainSelection, FrequencyBand band) {
        this.scanDeviceModel = scanDeviceModel;
        this.regulatoryDomainSelection = regulatoryDomainSelection;
        this.band = band;
    }

    public MiniScanDeviceModel getScanDeviceModel() {
        return scanDeviceModel;
    }

    public FrequencyBand getBand() {
        return band;
    }

    /**
     * Scans the measurements taken on an access point's own channel whose band matches this
     * model's band. It keeps the strongest station signal and its channel; because the comparison
     * is strict lessThan, a tie keeps the first one found.
     */
    @Override
    public void push(Scanning scanning) {
        SwingUtilitiesSellenia.runInAwtThread(() -> {
            Power maxPowerOnBand = null;
            Channel bestChannel = null;
            for (Measurement measurement : scanning.getMeasurements()) {
                if (measurement.isMeasuredOnAccessPointChannel()) {
                    FrequencyBand band1 = measurement.getAccessPointMeasurement().getChannel().getFrequencyBand();
                    if (band.equals(band1)) {
                        if (maxPowerOnBand == null || maxPowerOnBand.lessThan(measurement.getStationMeasurement().getSignalStrength())) {
                            maxPowerOnBand = measurement.getStationMeasurement().getSignalStrength();
                            bestChannel = measurement.getAccessPointMeasurement().getChannel();
                        }
                    }
                }
            }
            // Null is stored when no measurement was on the band, replacing the older value. A
            // scan without on-band signals therefore clears the unit's strongest signal while
            // still renewing its timestamp.
            lastScanningStrongestSignalByUnit.put(scanning.getScanningUnit(), maxPowerOnBand);
            lastScanningStrongestSignalChannelByUnit.put(scanning.getScanningUnit(), bestChannel);
            lastScanningTimeByUnit.put(scanning.getScanningUnit(), System.nanoTime());
            ScanningConfiguration currentScanConfiguration = scanDeviceModel.getScanningService()
                    .getRecentScanningConfigurations()
                    .get(scanning.getScanningUnit());
            // Falls back to UnknownChannelSet when the service has no configuration for the unit,
            // so every unit that has pushed a scan has a non-null entry.
            ChannelSet lastScanChannels = currentScanConfiguration == null ?
                    UnknownChannelSet.getInstance() : currentScanConfiguration.getChannels();
            lastScanConfigurationByUnit.put(scanning.getScanningUnit(), lastScanChannels);
            // Listeners are notified on the AWT thread, after all four maps have been updated for
            // this scan.
            newDataEvent.stateUpdated();
        });
    }

    public void addNewDataListener(UpdateListener listener) {
        newDataEvent.addUpdateListener(listener);
    }

    public void removeNewDataListener(UpdateListener listener) {
        newDataEvent.removeUpdateListener(listener);
    }

    public Map<ScanningUnit, Long> getLastScanningTimeByUnit() {
        return lastScanningTimeByUnit;
    }

    public Power getLastScanningStrongestSignalByUnit(ScanningUnit scanningUnit) {
        return lastScanningStrongestSignalByUnit.get(scanningUnit);
    }

    public Channel getLastScanningStrongestSignalChannelByUnit(ScanningUnit scanningUnit) {
        return lastScanningStrongestSignalChannelByUnit.get(scanningUnit);
    }

    public Map<ScanningUnit, ChannelSet> getLastScanConfigurationeByUnit() {
        return lastScanConfigurationByUnit;
    }

    public RegulatoryDomainSelection getRegulatoryDomainSelection() {
        return regulatoryDomainSelection;
    }

}
