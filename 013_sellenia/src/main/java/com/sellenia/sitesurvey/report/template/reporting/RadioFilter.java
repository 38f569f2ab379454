/*
 * Tests radios against report filter settings read from a string map, with optional criteria on
 * the radio itself and on its owning access point. The constructor turns each present key into a
 * sub-filter. matches then checks the active ones in a fixed order and returns false at the first
 * failure. A radio meeting every active criterion passes. When none is active the result is
 * matchByDefault, so one instance serves as the include side (true) and another as the exclude
 * side (false) of a loop's specification.
 */
package com.sellenia.sitesurvey.report.template.reporting;

import com.sellenia.commons.specification.Specification;
import com.sellenia.sitesurvey.heatmap.type.BluetoothCoverageHeatmapType;
import com.sellenia.sitesurvey.model.accesspoint.AccessPoint;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointMeasurement;
import com.sellenia.sitesurvey.model.accesspoint.Radio;
import com.sellenia.sitesurvey.model.accesspoint.WifiRadio;
import com.sellenia.sitesurvey.model.tag.EntityTag;
import com.sellenia.survey.model.map.Position;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

public class RadioFilter
implements Specification<Radio> {
    public static final String FILTER_RADIOS = "radios";
    public static final String FILTER_NAME = "name";
    public static final String FILTER_VENDOR = "ap-vendor";
    public static final String FILTER_MODEL = "ap-model";
    public static final String FILTER_OWNER = "owner";
    public static final String FILTER_TYPE = "type";
    public static final String FILTER_SSID = "ssid";
    public static final String FILTER_CHANNEL = "channel";
    public static final String FILTER_BAND = "band";
    public static final String FILTER_ON_MAP = "on-map";
    public static final String FILTER_ENABLED = "enabled";
    public static final String FILTER_RADIO_TECHNOLOGY = "radio-technology";
    public static final String TYPE_MEASURED = "measured";
    public static final String TYPE_SIMULATED = "simulated";
    public static final String FILTER_RADIO_TECHNOLOGY_BLUETOOTH = "bluetooth";
    public static final String FILTER_RADIO_TECHNOLOGY_WIFI = "wifi";
    private final DataContext dataContext;
    private final RadioSetFilter radiosFilter;
    private final IntegerSetFilter channelFilter;
    private final FrequencyBandFilter bandFilter;
    private final StringFilter nameFilter;
    private final StringFilter vendorFilter;
    private final StringFilter modelFilter;
    private final StringFilter tagKeyFilter;
    private final StringFilter tagValueFilter;
    private final StringFilter ssidFilter;
    private final BooleanFilter mineFilter;
    private final BooleanFilter simulatedFilter;
    private final BooleanFilter onMapFilter;
    private final BooleanFilter enabledFilter;
    /**
     * Result of matches when no criterion counted as set, for example an empty or null map.
     */
    private final boolean matchByDefault;
    /**
     * True only when built for the Bluetooth coverage heatmap; in that case the constructor drops
     * the channel and band settings.
     */
    private final boolean isBluetoothHeatmap;
    private final Optional<String> technologyFilter;

    public RadioFilter(DataContext dataContext, Map<String, String> filterMap, boolean matchByDefault) {
        // Delegates with an empty heatmap name.
        this(dataContext, filterMap, matchByDefault, "");
    }

    public RadioFilter(DataContext dataContext, Map<String, String> filterMap, boolean matchByDefault, String heatmapName) {
        this.dataContext = dataContext;
        this.matchByDefault = matchByDefault;
        this.isBluetoothHeatmap = BluetoothCoverageHeatmapType.NAME.equals(heatmapName);
        String radios = filterMap == null ? null : filterMap.get(FILTER_RADIOS);
        this.radiosFilter = radios != null ? new RadioSetFilter(radios) : null;
        String name = filterMap == null ? null : filterMap.get(FILTER_NAME);
        this.nameFilter = name != null ? new StringFilter(name) : null;
        String vendor = filterMap == null ? null : filterMap.get(FILTER_VENDOR);
        this.vendorFilter = vendor != null ? new StringFilter(vendor) : null;
        String model = filterMap == null ? null : filterMap.get(FILTER_MODEL);
        this.modelFilter = model != null ? new StringFilter(model) : null;
        // The tag-key and tag-value settings are read separately here and combined in matches.
        String tagKey = filterMap == null ? null : filterMap.get("tag-key");
        this.tagKeyFilter = tagKey != null ? new StringFilter(tagKey) : null;
        String tagValue = filterMap == null ? null : filterMap.get("tag-value");
        this.tagValueFilter = tagValue != null ? new StringFilter(tagValue) : null;
        String owner = filterMap == null ? null : filterMap.get(FILTER_OWNER);
        // The extra arguments name the two words BooleanFilter reads for this setting: "my" and
        // "other" for owner, simulated and measured for type.
        this.mineFilter = owner != null ? new BooleanFilter(owner, "my", "other") : null;
        String type = filterMap == null ? null : filterMap.get(FILTER_TYPE);
        this.simulatedFilter = type != null ? new BooleanFilter(type, TYPE_SIMULATED, TYPE_MEASURED) : null;
        String ssid = filterMap == null ? null : filterMap.get(FILTER_SSID);
        this.ssidFilter = ssid != null ? new StringFilter(ssid) : null;
        String channel = filterMap == null ? null : filterMap.get(FILTER_CHANNEL);
        // Channel and band are skipped for the Bluetooth heatmap, so such a report never narrows
        // radios by those keys.
        this.channelFilter = channel != null && !this.isBluetoothHeatmap ? new IntegerSetFilter(channel) : null;
        String band = filterMap == null ? null : filterMap.get(FILTER_BAND);
        this.bandFilter = band != null && !this.isBluetoothHeatmap ? new FrequencyBandFilter(band) : null;
        String onMapFilter = filterMap == null ? null : filterMap.get(FILTER_ON_MAP);
        this.onMapFilter = onMapFilter != null ? new BooleanFilter(onMapFilter) : null;
        String enabledFilter = filterMap == null ? null : filterMap.get(FILTER_ENABLED);
        this.enabledFilter = enabledFilter != null ? new BooleanFilter(enabledFilter) : null;
        String technologyFilter = filterMap == null ? null : filterMap.get(FILTER_RADIO_TECHNOLOGY);
        // Only "bluetooth" or "wifi", in any letter case, are kept. Any other value leaves the
        // field null, and the technology check is then skipped entirely.
        this.technologyFilter = technologyFilter != null && (FILTER_RADIO_TECHNOLOGY_BLUETOOTH.equalsIgnoreCase(technologyFilter) || FILTER_RADIO_TECHNOLOGY_WIFI.equalsIgnoreCase(technologyFilter)) ? Optional.of(technologyFilter) : null;
    }

    @Override
    public boolean matches(Radio radio) {
        boolean foundFilter = false;
        if (this.radiosFilter != null) {
            foundFilter = true;
            if (!this.radiosFilter.matches(radio)) {
                return false;
            }
        }
        if (this.nameFilter != null) {
            foundFilter = true;
            // Compared against the name in the owning access point's note.
            if (!this.nameFilter.matches(radio.getOwner().getAccessPointNote().getName())) {
                return false;
            }
        }
        if (this.vendorFilter != null) {
            foundFilter = true;
            // A radio whose owner has no vendor/model entry fails the vendor and model criteria
            // whatever the pattern.
            if (!radio.getOwner().getApVendorModel().isPresent() || !this.vendorFilter.matches(radio.getOwner().getApVendorModel().get().getVendor().getVendor())) {
                return false;
            }
        }
        if (this.modelFilter != null) {
            foundFilter = true;
            if (!radio.getOwner().getApVendorModel().isPresent() || !this.modelFilter.matches(radio.getOwner().getApVendorModel().get().describe())) {
                return false;
            }
        }
        if (this.tagKeyFilter != null) {
            foundFilter = true;
            boolean foundMatch = false;
            // Passes if any tag of the owning access point has a matching key.
            for (EntityTag tag : (List<EntityTag>)(List)radio.getOwner().getTags()) {
                if (!this.tagKeyFilter.matches(tag.getKeyString())) continue;
                foundMatch = true;
                break;
            }
            if (!foundMatch) {
                return false;
            }
        }
        if (this.tagValueFilter != null) {
            foundFilter = true;
            boolean foundMatch = false;
            // Without a key setting, any tag whose value matches passes. With one, a single tag
            // must match both key and value: key "floor" with value "2" needs a tag floor=2, not
            // one tag keyed floor and another valued 2.
            for (EntityTag tag : (List<EntityTag>)(List)radio.getOwner().getTags()) {
                if (this.tagKeyFilter == null) {
                    if (!this.tagValueFilter.matches(tag.getValue())) continue;
                    foundMatch = true;
                    break;
                }
                if (!this.tagKeyFilter.matches(tag.getKeyString()) || !this.tagValueFilter.matches(tag.getValue())) continue;
                foundMatch = true;
                break;
            }
            if (!foundMatch) {
                return false;
            }
        }
        // An owner setting that accepts any value is skipped and does not count as a filter.
        // Ownership is found by scanning the repository's access points flagged as mine for one
        // equal to the radio's owner, so each call walks the whole repository.
        if (this.mineFilter != null && !this.mineFilter.matchesAny()) {
            foundFilter = true;
            if (!this.mineFilter.matches(this.dataContext.getDomain().getAccessPointRepository().accessPoints().filter(AccessPoint::isMyAccessPoint).anyMatch(o -> o.equals(radio.getOwner())))) {
                return false;
            }
        }
        if (this.simulatedFilter != null && !this.simulatedFilter.matchesAny()) {
            foundFilter = true;
            if (!this.simulatedFilter.matches(radio.isSimulated())) {
                return false;
            }
        }
        if (this.ssidFilter != null) {
            foundFilter = true;
            // Only WiFi radios supply measurements. Other radios get an empty list and so fail any
            // SSID criterion. Measurements whose network is not known are skipped.
            List<AccessPointMeasurement> accessPointMeasurements = radio.isWlanRadio() ? ((WifiRadio)radio).accessPointMeasurements().collect(Collectors.toList()) : Collections.emptyList();
            boolean foundMatch = false;
            for (AccessPointMeasurement measurement : accessPointMeasurements) {
                if (!measurement.getNetwork().isKnown() || !this.ssidFilter.matches(measurement.getNetwork().getSsid())) continue;
                foundMatch = true;
                break;
            }
            if (!foundMatch) {
                return false;
            }
        }
        if (this.channelFilter != null) {
            foundFilter = true;
            // Non-WiFi radios fail a channel criterion; WiFi radios are compared by their primary
            // channel number.
            if (!radio.isWlanRadio() || !this.channelFilter.matches(((WifiRadio)radio).getChannel().getPrimaryNumber())) {
                return false;
            }
        }
        if (this.bandFilter != null) {
            foundFilter = true;
            // An unrecognized band value yields a FrequencyBandFilter that accepts every band, yet
            // it still counts as a set criterion here.
            if (!this.bandFilter.matches(radio.getFrequencyBand())) {
                return false;
            }
        }
        if (this.onMapFilter != null && !this.onMapFilter.matchesAny()) {
            foundFilter = true;
            Position pos = radio.getPosition();
            com.sellenia.survey.model.map.Map map = pos == null ? null : pos.getMap();
            // A radio counts as on a map only when it has a position whose map is non-null and is
            // not the null map object.
            if (!this.onMapFilter.matches(map != null && !map.isNull())) {
                return false;
            }
        }
        if (this.enabledFilter != null && !this.enabledFilter.matchesAny()) {
            foundFilter = true;
            if (!this.enabledFilter.matches(radio.isRadioEnabled())) {
                return false;
            }
        }
        if (this.technologyFilter != null && this.technologyFilter.isPresent()) {
            foundFilter = true;
            // "bluetooth" rejects every radio that is not Bluetooth; "wifi" rejects every
            // Bluetooth radio.
            if (FILTER_RADIO_TECHNOLOGY_BLUETOOTH.equalsIgnoreCase(this.technologyFilter.get()) && !radio.isBluetooth() || FILTER_RADIO_TECHNOLOGY_WIFI.equalsIgnoreCase(this.technologyFilter.get()) && radio.isBluetooth()) {
                return false;
            }
        }
        return foundFilter ? true : this.matchByDefault;
    }

    /**
     * Null when no band key was given or when built for the Bluetooth heatmap.
     */
    public FrequencyBandFilter getBandFilter() {
        return this.bandFilter;
    }
}
