/*
 * Wraps one MeasuredWifiRadio for the inspector, adding a display color, a boolean flag and JavaFX
 * properties for its measurements, SSIDs, data-rate limits, technologies and power value. The
 * constructor and radioModified compute the derived properties from the radio's access point
 * measurements, and nothing else here refreshes them, so radioModified must be called again after
 * the radio changes. getRadioName falls back from the broadcast name to a Meru element's Ethernet
 * MAC, then to a vendor name plus a masked MAC suffix, then to the masked MAC alone. Identity
 * rests on a per-instance counter, so two wrappers of the same radio are never equal.
 */
package com.sellenia.sitesurvey.ui.survey.sinspector;

import com.sellenia.core.wifi.ie.generic.SupportedRatesInformationElement;
import com.sellenia.core.wifi.ie.vendorSpecific.MeruInformationElement;
import com.sellenia.core.wifi.vendor.Vendor;
import com.sellenia.core.wifi.vendor.VendorResolver;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointMeasurement;
import com.sellenia.sitesurvey.model.accesspoint.MeasuredWifiRadio;
import com.sellenia.sitesurvey.model.accesspoint.grouping.CiscoMerakiBssidBasedGroupingLogic;
import com.sellenia.wifi.DataRate;
import com.sellenia.wifi.FrequencyBand;
import com.sellenia.wifi.UnknownDataRate;
import com.sellenia.wifi.WlanBand;
import com.sellenia.wifi.channel.Channel;
import com.sellenia.wifi.ie.InformationElementLookup;
import com.sellenia.wifi.ie.helper.SupportedRatesInformationElementHelper;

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

public class InspectorRadio {

    /**
     * Shared by every instance. incrementAndGet gives the first radio id 1 and each later one the
     * next integer, atomically even when several threads construct radios at once.
     */
    private static final AtomicInteger instanceCtr = new AtomicInteger(0);
    /**
     * The only value equals and hashCode look at.
     */
    private final int instanceId;

    private final MeasuredWifiRadio radio;

    private final ObjectProperty<Color> color = new SimpleObjectProperty<>();
    private final ObjectProperty<Set<AccessPointMeasurement>> measurements = new SimpleObjectProperty<>(
            Collections.emptySet());
    private final ObjectProperty<List<String>> ssids = new SimpleObjectProperty<>(Collections.emptyList());
    private final ObjectProperty<InspectorDataRateLimits> dataRateLimits = new SimpleObjectProperty<>();
    /**
     * Declared without a value, but radioModified fills it (and dataRateLimits) before the
     * constructor returns.
     */
    private final ObjectProperty<Set<WlanBand>> technologies = new SimpleObjectProperty<>();
    private final Channel channel;
    /**
     * Starts as UNKNOWN; nothing in this class sets it again, so only callers holding the property
     * change it.
     */
    private final ObjectProperty<RadioPowerValue> powerValue = new SimpleObjectProperty<>(RadioPowerValue.UNKNOWN);

    /**
     * A plain field rather than a property, so changes made through setMy notify no listeners.
     */
    private boolean isMy;

    public InspectorRadio(MeasuredWifiRadio radio, Color color) {
        this.radio = radio;
        this.color.set(color);
        this.instanceId = instanceCtr.incrementAndGet();
        // Fills measurements, SSIDs, data-rate limits and technologies. It does not read channel,
        // so running it before channel is assigned has no effect on its results.
        radioModified();
        this.channel = radio.getChannel();
    }

    /**
     * Keeps the smallest rounded basic rate from the measurement's Supported Rates element, using
     * Double.MAX_VALUE as the "none seen" marker. The result is empty when the element is absent
     * or lists no basic rates. For example, basic rates 6, 12 and 24 give Optional.of(6.0).
     */
    static Optional<Double> getMinimumBasicRate(AccessPointMeasurement measurement) {
        double minimumRate = Double.MAX_VALUE;
        SupportedRatesInformationElement informationElement = measurement
                .getInformationElement(SupportedRatesInformationElement.class);
        if (informationElement != null) {
            for (double rate : informationElement.roundedBSSBasicRateSet()) {
                if (rate < minimumRate) {
                    minimumRate = rate;
                }
            }
        }
        return minimumRate == Double.MAX_VALUE ? Optional.empty() : Optional.of(minimumRate);
    }

    public MeasuredWifiRadio getRadio() {
        return this.radio;
    }

    public Color getColor() {
        return this.color.get();
    }

    public ObjectProperty<Color> colorProperty() {
        return this.color;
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
        return this.channel;
    }

    public String getChannelDescription() {
        return this.channel.describe();
    }

    public ObjectProperty<Set<AccessPointMeasurement>> measurementsProperty() {
        return this.measurements;
    }

    /**
     * Recomputed on every call from radio.getMeasurements(), sorted by WlanBand's comparator.
     * Unlike technologiesProperty, which radioModified fills, it also counts measurements whose
     * primary band is unknown.
     */
    public List<WlanBand> getTechnologies() {
        Set<WlanBand> bands = new HashSet<>();
        for (AccessPointMeasurement measurement : this.radio.getMeasurements()) {
            bands.addAll(measurement.getAllWlanBands());
        }

        List<WlanBand> sortedBands = new ArrayList<>(bands);
        sortedBands.sort(WlanBand.getComparator());
        return sortedBands;
    }

    /**
     * Prefers a measurement whose MAC is globally administered, because only such a MAC carries a
     * vendor prefix the resolver can look up. With several such measurements, findAny leaves
     * unfixed which one is used. Failing that, every BSSID must pass the isCiscoMeraki test to
     * return that vendor's display name; an empty BSSID stream passes allMatch.
     */
    public Optional<String> getVendorName() {
        Optional<AccessPointMeasurement> globalMeasurement = this.radio.measurements()
                .filter(measurement -> !measurement.getMac().isLocallyAdministered()).findAny();
        if (globalMeasurement.isPresent()) {
            return Optional.ofNullable(VendorResolver.INSTANCE.getVendorDisplayName(globalMeasurement.get().getMac().toLong()));
        }
        if (this.radio.bssIdValues().allMatch(CiscoMerakiBssidBasedGroupingLogic.isCiscoMeraki())) {
            return Optional.of(Vendor.CISCO_MERAKI.getDisplayName());
        }
        return Optional.empty();
    }

    /**
     * Builds a name from MACs only when getAccessPointName returns null.
     */
    public String getRadioName() {
        String accessPointName = getAccessPointName();
        if (accessPointName != null) {
            return accessPointName;
        }
        // Combine the MAC addresses of all measurements, masking differing characters with '*'.
        byte[] commonMac = null;
        for (AccessPointMeasurement measurement : radio.getMeasurements()) {
            // The first measurement's bytes become the working array, and each later MAC string is
            // compared with it character by character. getBytes returns a fresh array, so masking
            // it in place changes no MAC.
            byte[] macBytes = measurement.getMac().toString().getBytes();
            if (commonMac == null) {
                commonMac = macBytes;
            } else {
                for (int i = 0; i < commonMac.length; i++) {
                    if (commonMac[i] != macBytes[i]) {
                        commonMac[i] = '*';
                    }
                }
            }
        }

        // Example: MAC strings ending ":44:50" and ":44:51" combine to one ending ":44:5*". With a
        // vendor name V, this branch returns "V (44:5*)", using the last five characters of the
        // combined string.
        Optional<String> vendorName = getVendorName();
        if (vendorName.isPresent()) {
            return vendorName.get() + " (" + new String(commonMac, commonMac.length - 5, 5) + ")";
        }
        return new String(commonMac);
    }

    /**
     * The broadcast name wins. Otherwise the first measurement, in getMeasurements order, whose
     * Meru element has an Ethernet MAC supplies that MAC as text. Returns null when neither
     * exists, which getRadioName relies on.
     */
    public String getAccessPointName() {
        Optional<String> name = this.radio.getBroadcastedName();
        if (name.isPresent()) {
            return name.get();
        }
        for (AccessPointMeasurement measurement : this.radio.getMeasurements()) {
            MeruInformationElement meruIE = measurement.getInformationElement(MeruInformationElement.class);
            if (meruIE != null && meruIE.accessPointEthernetMacAddress() != null) {
                return meruIE.accessPointEthernetMacAddress().toString();
            }
        }
        return null;
    }

    public ObjectProperty<List<String>> ssidsProperty() {
        return this.ssids;
    }

    public ObjectProperty<Set<WlanBand>> technologiesProperty() {
        return this.technologies;
    }

    public ObjectProperty<InspectorDataRateLimits> dataRateLimitsProperty() {
        return this.dataRateLimits;
    }

    /**
     * Rebuilds every derived property in one pass over allAccessPointMeasurements. SSIDs come from
     * each measurement with a known network, even one whose band is unknown. Measurements with an
     * unknown band are skipped for technologies and data rates.
     */
    public void radioModified() {
        // Set.copyOf takes a snapshot, so later changes to the radio do not show through this
        // property until radioModified runs again. Set.copyOf rejects null elements and keeps one
        // of any duplicates.
        this.measurements.set(Set.copyOf(radio.allAccessPointMeasurements()));
        Set<WlanBand> bands = new HashSet<>();
        Set<String> ssidSet = new HashSet<>();
        WlanBand band = null;

        // Both rates start as UnknownDataRate and are replaced by the first known value, then by
        // any smaller basic rate or greater maximum rate. For example, per-measurement basic
        // minimums of 6 and 1 give 1 Mb/s, while a measurement with no basic rates leaves the
        // minimum as it was.
        DataRate minBasicRate = UnknownDataRate.INSTANCE;
        DataRate highestDataRate = UnknownDataRate.INSTANCE;
        for (AccessPointMeasurement measurement : radio.allAccessPointMeasurements()) {
            if (measurement.getNetwork().isKnown()) {
                ssidSet.add(measurement.getNetwork().getSsid());
            }
            if (!measurement.getWlanBand().isKnown()) {
                continue;
            }
            bands.addAll(measurement.getAllWlanBands());
            if (measurement.getWlanBand().isKnown()) {
                if (band == null || band.ordinal() < measurement.getWlanBand().ordinal()) {
                    band = measurement.getWlanBand();
                }
            }

            Optional<Double> minimumBasicRate = getMinimumBasicRate(measurement);
            if (minimumBasicRate.isPresent() && (!minBasicRate.isKnown()
                    || minimumBasicRate.get() < minBasicRate.toMegabitsPerSecond())) {
                minBasicRate = DataRate.megaBitsPerSecond(minimumBasicRate.get());
            }

            DataRate maxDataRate = measurement.getMaxDataRate();
            if (!highestDataRate.isKnown() || maxDataRate.greaterThan(highestDataRate)) {
                highestDataRate = maxDataRate;
            }
        }

        this.dataRateLimits.set(new InspectorDataRateLimits(minBasicRate, highestDataRate));
        // The property receives the working HashSet itself, not a copy.
        this.technologies.set(bands);
        // The set removes duplicate SSIDs, and sorting uses natural String order, so {"b", "a"}
        // becomes [a, b].
        this.ssids.set(ssidSet.stream().sorted().collect(Collectors.toList()));
    }

    @SuppressWarnings("unused")
    private void collectSupportedDataRates(AccessPointMeasurement measurement, Set<Double> supportedRates,
                                           Set<Double> basicRates) {
        InformationElementLookup ieLookup = measurement.getIELookup();

        SupportedRatesInformationElementHelper.listAllSupportedRates(measurement.getWlanBand(),
                FrequencyBand.forChannel(measurement.getChannel()), ieLookup, supportedRates, basicRates);
    }

    public ObjectProperty<RadioPowerValue> powerValueProperty() {
        return this.powerValue;
    }

    /**
     * Equals 31 + instanceId, consistent with equals. Radios with the same channel and
     * measurements still hash and compare as different objects.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + this.instanceId;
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
        InspectorRadio other = (InspectorRadio) obj;
        if (this.instanceId != other.instanceId)
            return false;
        return true;
    }

    @Override
    public String toString() {
        return "SInspectorRadio [" + instanceId + "]";
    }
}
