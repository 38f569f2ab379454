/*
 * Wraps one measured Wi-Fi radio with JavaFX properties a view can bind to: color, measurements,
 * sorted SSIDs, data-rate limits, technologies and a power value. radioModified rebuilds the
 * derived properties from the radio's measurements. The constructor runs it once, and it has to
 * run again after the wrapped radio changes, or the properties keep old values. The naming helpers
 * build a label from a broadcast name, an information element, or a masked MAC with the vendor.
 * Identity comes from a counter per instance, not from the wrapped radio.
 */
package com.sellenia.sitesurvey.ui.survey.sinspector;

import com.sellenia.sitesurvey.model.accesspoint.AccessPointMeasurement;
import com.sellenia.sitesurvey.model.accesspoint.MeasuredWifiRadio;
import com.sellenia.sitesurvey.model.accesspoint.grouping.CiscoMerakiBssidBasedGroupingLogic;
import com.sellenia.wifi.DataRate;
import com.sellenia.wifi.FrequencyBand;
import com.sellenia.wifi.UnknownDataRate;
import com.sellenia.wifi.Vendor;
import com.sellenia.wifi.WlanBand;
import com.sellenia.wifi.channel.Channel;
import com.sellenia.wifi.ie.InformationElementLookup;
import com.sellenia.wifi.ie.MeruInformationElement;
import com.sellenia.wifi.ie.helper.SupportedRatesInformationElementHelper;
import com.sellenia.wifi.oui.OUIdentifier;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.scene.paint.Color;

public class SInspectorRadio {

    /**
     * Shared by all instances; the atomic increment gives each wrapper a distinct id starting at
     * 1, even when wrappers are created on several threads.
     */
    private static final AtomicInteger instanceCtr = new AtomicInteger(0);

    private final int instanceId;

    private final MeasuredWifiRadio radio;

    private final ObjectProperty<Color> color = new SimpleObjectProperty<>();

    private final ObjectProperty<Set<AccessPointMeasurement>> measurements = new SimpleObjectProperty<>(Collections.emptySet());

    private final ObjectProperty<List<String>> ssids = new SimpleObjectProperty<>(Collections.emptyList());

    private final ObjectProperty<SInspectorDataRateLimits> dataRateLimits = new SimpleObjectProperty<>();

    private final ObjectProperty<Set<WlanBand>> technologies = new SimpleObjectProperty<>();

    private final Channel channel;

    private final ObjectProperty<RadioPowerValue> powerValue = new SimpleObjectProperty<>(RadioPowerValue.UNKNOWN);

    /**
     * A plain boolean, not a property, so changing it fires no listener;
     * SInspectorRadioColorHelper reads it to decide its color bookkeeping.
     */
    private boolean isMy;

    public SInspectorRadio(MeasuredWifiRadio radio, Color color) {
        this.radio = radio;
        this.color.set(color);
        this.instanceId = instanceCtr.incrementAndGet();
        radioModified();

        Channel channel = radio.getChannel();
        this.channel = channel;
    }

    public MeasuredWifiRadio getRadio() {
        return radio;
    }

    public Color getColor() {
        return color.get();
    }

    public ObjectProperty<Color> colorProperty() {
        return color;
    }

    public void setColor(Color color) {
        this.color.set(color);
    }

    public boolean isMy() {
        return isMy;
    }

    public void setMy(boolean isMy) {
        this.isMy = isMy;
    }

    public Channel getChannel() {
        return channel;
    }
    
    public String getChannelDescription() {
        return channel.describe();
    }

    public ObjectProperty<Set<AccessPointMeasurement>> measurementsProperty() {
        return measurements;
    }

    /**
     * Computed on each call from getMeasurements rather than read from the technologies property,
     * and it keeps measurements whose WLAN band is unknown; the union is sorted with WlanBand's
     * comparator.
     */
    public List<WlanBand> getTechnologies() {
        Set<WlanBand> set = new HashSet<>();
        for (AccessPointMeasurement ms : radio.getMeasurements()) {
            for (WlanBand band : ms.getAllWlanBands()) {
                set.add(band);
            }
        }
        List<WlanBand> list = new ArrayList<>(set);
        Collections.sort(list, WlanBand.getComparator());
        return list;
    }

    public Optional<String> getVendorName() {
        // A globally administered MAC carries a manufacturer OUI, so the vendor is looked up from
        // any such measurement; locally administered addresses are skipped because their OUI bits
        // name no manufacturer.
        Optional<AccessPointMeasurement> globallyAdministered = radio.measurements()
                .filter(ms -> !ms.getMac().isLocallyAdministered())
                .findAny();
        if (globallyAdministered.isPresent()) {
            return OUIdentifier.vendorNameByMacOui(globallyAdministered.get().getMac());
        }
        // Used only when every BSSID passes the grouping logic's check; allMatch is also true for
        // an empty stream.
        if (radio.bssIdValues().allMatch(CiscoMerakiBssidBasedGroupingLogic.isCiscoMeraki())) {
            return Optional.of(Vendor.CISCO_MERAKI.getName());
        }
        return Optional.empty();
    }

    public String getRadioName() {
        String accessPointName = getAccessPointName();
        if (accessPointName != null) {
            return accessPointName;
        }
        // Builds a mask over the MAC strings of all measurements. The first string is copied as
        // bytes, and each later string turns every position where it differs into '*'. For
        // example, strings ending in ...50 and ...51 give a mask ending in ...5*. This needs at
        // least one measurement, and every string must be at least as long as the first.
        byte[] macAddr = null;
        for (AccessPointMeasurement ms : radio.getMeasurements()) {
            byte[] bytes = ms.getMac().toString().getBytes();
            if (macAddr == null) {
                macAddr = bytes;
            } else {
                for (int i = 0; i < macAddr.length; i++) {
                    if (macAddr[i] != bytes[i]) {
                        macAddr[i] = '*';
                    }
                }
            }
        }

        Optional<String> vendorName = getVendorName();
        if (vendorName.isPresent()) {
            // With a vendor, only the last five characters of the mask appear, in parentheses
            // after the vendor name; without one, the whole mask is returned.
            return vendorName.get() + " (" + new String(macAddr, macAddr.length - 5, 5) + ")";
        }
        return new String(macAddr);
    }

    public String getAccessPointName() {
        // Returns null, not an empty string, when there is neither a broadcast name nor an
        // information element carrying an Ethernet MAC; getRadioName relies on that null to fall
        // back to the MAC mask. The first measurement with such an element wins.
        Optional<String> broadcastedName = radio.getBroadcastedName();
        if (broadcastedName.isPresent()) {
            return broadcastedName.get();
        }
        for (AccessPointMeasurement ms : radio.getMeasurements()) {
            MeruInformationElement meruIE = ms.getInformationElement(MeruInformationElement.class);
            if (meruIE != null && meruIE.getAccessPointEthernetMacAddress() != null) {
                return meruIE.getAccessPointEthernetMacAddress().toString();
            }
        }
        return null;
    }

    public ObjectProperty<List<String>> ssidsProperty() {
        return ssids;
    }

    public ObjectProperty<Set<WlanBand>> technologiesProperty() {
        return technologies;
    }

    public ObjectProperty<SInspectorDataRateLimits> dataRateLimitsProperty() {
        return dataRateLimits;
    }

    public void radioModified() {
        measurements.set(radio.accessPointMeasurements().collect(Collectors.toSet()));

        Set<WlanBand> wlanBandSet = new HashSet<>();
        Set<String> ssidSet = new HashSet<>();
        WlanBand maxWlanBand = null;
        DataRate minRate = UnknownDataRate.INSTANCE;
        DataRate maxDataRate = UnknownDataRate.INSTANCE;
        for (AccessPointMeasurement ms : radio.accessPointMeasurements().collect(Collectors.toList())) {
            // SSIDs are gathered before the band check, so a measurement with an unknown WLAN band
            // still adds its SSID but nothing else.
            if (ms.getNetwork().isKnown()) {
                ssidSet.add(ms.getNetwork().getSsid());
            }
            if (!ms.getWlanBand().isKnown()) {
                continue;
            }
            wlanBandSet.addAll(ms.getAllWlanBands());
            if (ms.getWlanBand().isKnown()) {
                if (maxWlanBand == null || maxWlanBand.ordinal() < ms.getWlanBand().ordinal()) {
                    maxWlanBand = ms.getWlanBand();
                }
            }
            Set<Double> allSupportedRates = new HashSet<>();
            collectSupportedDataRates(ms, allSupportedRates, new HashSet<>());
            // minRate ends as the lowest supported rate across all measurements; it starts as
            // unknown, so the first value always replaces it. For example, rates {6, 9, 12} and
            // {1, 2, 5.5} give 1 Mbps.
            for (double y : allSupportedRates) {
                if (!minRate.isKnown() || minRate.toMegabitsPerSecond() > y) {
                    minRate = DataRate.megaBitsPerSecond(y);
                }
            }
            
            DataRate dataRate = ms.getMaxDataRate();
            // Keeps the greatest advertised maximum; while the running value is still unknown, any
            // rate replaces it, even another unknown one.
            if (!maxDataRate.isKnown() || dataRate.greaterThan(maxDataRate)) {
                maxDataRate = dataRate;
            }
        }
        dataRateLimits.set(new SInspectorDataRateLimits(minRate, maxDataRate));
        technologies.set(wlanBandSet);
        ssids.set(ssidSet.stream().sorted().collect(Collectors.toList()));
    }

    /** Take supported data rates from Information Elements */
    private void collectSupportedDataRates(AccessPointMeasurement ms, Set<Double> supportedRateSet, Set<Double> extraRateSet) {
        // Only supportedRateSet is read afterwards; the extra-rate set created by the caller is
        // discarded.
        InformationElementLookup lookup = ms.getIELookup();
        SupportedRatesInformationElementHelper.listAllSupportedRates(ms.getWlanBand(),
                FrequencyBand.forChannel(ms.getChannel()), lookup, supportedRateSet, extraRateSet);
    }

    public ObjectProperty<RadioPowerValue> powerValueProperty() {
        return powerValue;
    }

    /**
     * Hash and equality use only instanceId, so two wrappers around the same measured radio stay
     * distinct in sets and maps, and a wrapper stays equal to itself after its properties change.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + instanceId;
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        SInspectorRadio other = (SInspectorRadio) obj;
        if (instanceId != other.instanceId)
            return false;
        return true;
    }

    @Override
    public String toString() {
        return "SInspectorRadio [" + instanceId + "]";
    }
}
