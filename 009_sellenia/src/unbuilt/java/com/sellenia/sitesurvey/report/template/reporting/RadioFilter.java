/*
 * Decides whether a radio passes the criteria from one include or exclude filter map. The
 * constructor builds one sub-filter per recognised key and leaves it null when the key is absent.
 * matches then checks each present criterion in turn and rejects the radio at the first one it
 * fails; when no criterion applied, it returns matchByDefault. Channel and band criteria are
 * dropped for the Bluetooth coverage heatmap type. Criteria read the radio and its owning access
 * point, and the owner criterion also reads the access points held by the data context.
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

public class RadioFilter implements Specification<Radio> {
    
    /**
     * Key whose value RadioSetFilter parses into access point and radio-order entries.
     */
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
    /**
     * Only these two technology values, compared case-insensitively, switch the technology
     * criterion on; any other value leaves it off.
     */
    public static final String FILTER_RADIO_TECHNOLOGY_BLUETOOTH = "bluetooth";
    public static final String FILTER_RADIO_TECHNOLOGY_WIFI = "wifi";
    public static final String FILTER_COLOR = "ap-color";

    private final DataContext dataContext;
    private final RadioSetFilter radiosFilter;
    private final ChannelSetFilter channelFilter;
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
     * Result when the map sets no applicable criterion; callers pass true for an include filter
     * and false for an exclude filter.
     */
    private final boolean matchByDefault;
    private final boolean isBluetoothHeatmap;
    private final Optional<String> technologyFilter;
    private final AccessPointColorFilter colorFilter;
    
    public RadioFilter(DataContext dataContext, Map<String, String> filterTagValues, boolean matchByDefault) {
        // Delegates with an empty heatmap type; RadioReportLoop builds its filters through this
        // form.
        this(dataContext, filterTagValues, matchByDefault, "");
    }

    public RadioFilter(DataContext dataContext, Map<String, String> filterTagValues, boolean matchByDefault,
            String heatmapType) {
        this.dataContext = dataContext;
        this.matchByDefault = matchByDefault;
        // Compared with equals on the constant, so a null heatmapType gives false.
        this.isBluetoothHeatmap = BluetoothCoverageHeatmapType.NAME.equals(heatmapType);
        // A null map is handled at each key, which leaves every sub-filter null and makes matches
        // return matchByDefault.
        String str = filterTagValues == null ? null : filterTagValues.get(FILTER_RADIOS);
        if (str != null) {
            this.radiosFilter = new RadioSetFilter(str);
        }
        else {
            this.radiosFilter = null;
        }
        str = filterTagValues == null ? null : filterTagValues.get(FILTER_NAME);
        if (str != null) {
            this.nameFilter = new StringFilter(str);
        }
        else {
            this.nameFilter = null;
        }
        str = filterTagValues == null ? null : filterTagValues.get(FILTER_VENDOR);
        if (str != null) {
            this.vendorFilter = new StringFilter(str);
        }
        else {
            this.vendorFilter = null;
        }
        str = filterTagValues == null ? null : filterTagValues.get(FILTER_MODEL);
        if (str != null) {
            this.modelFilter = new StringFilter(str);
        }
        else {
            this.modelFilter = null;
        }
        // Tag criteria work as follows: "tag-key" alone needs some owner tag whose key matches,
        // "tag-value" alone needs some tag whose value matches, and both together need one tag
        // that matches both.
        str = filterTagValues == null ? null : filterTagValues.get("tag-key");
        if (str != null) {
            this.tagKeyFilter = new StringFilter(str);
        }
        else {
            this.tagKeyFilter = null;
        }
        str = filterTagValues == null ? null : filterTagValues.get("tag-value");
        if (str != null) {
            this.tagValueFilter = new StringFilter(str);
        }
        else {
            this.tagValueFilter = null;
        }
        str = filterTagValues == null ? null : filterTagValues.get(FILTER_OWNER);
        if (str != null) {
            // "my" and "other" are the two choices of the owner criterion, tested against whether
            // the owner is among the context's own access points.
            this.mineFilter = new BooleanFilter(str, "my", "other");
        }
        else {
            this.mineFilter = null;
        }
        str = filterTagValues == null ? null : filterTagValues.get(FILTER_TYPE);
        if (str != null) {
            // The type criterion tests radio.isSimulated() against the "simulated" or "measured"
            // choice.
            this.simulatedFilter = new BooleanFilter(str, TYPE_SIMULATED, TYPE_MEASURED);
        }
        else {
            this.simulatedFilter = null;
        }
        str = filterTagValues == null ? null : filterTagValues.get(FILTER_SSID);
        if (str != null) {
            this.ssidFilter = new StringFilter(str);
        }
        else {
            this.ssidFilter = null;
        }
        str = filterTagValues == null ? null : filterTagValues.get(FILTER_CHANNEL);
        // Channel and band are skipped for the Bluetooth coverage heatmap, so there those keys
        // have no effect and getBandFilter returns null.
        if (str != null && !isBluetoothHeatmap) {
            this.channelFilter = new ChannelSetFilter(str);
        }
        else {
            this.channelFilter = null;
        }
        str = filterTagValues == null ? null : filterTagValues.get(FILTER_BAND);
        if (str != null && !isBluetoothHeatmap) {
            this.bandFilter = new FrequencyBandFilter(str);
        }
        else {
            this.bandFilter = null;
        }
        str = filterTagValues == null ? null : filterTagValues.get(FILTER_ON_MAP);
        if (str != null) {
            this.onMapFilter = new BooleanFilter(str);
        }
        else {
            this.onMapFilter = null;
        }
        str = filterTagValues == null ? null : filterTagValues.get(FILTER_ENABLED);
        if (str != null) {
            this.enabledFilter = new BooleanFilter(str);
        }
        else {
            this.enabledFilter = null;
        }
        str = filterTagValues == null ? null : filterTagValues.get(FILTER_RADIO_TECHNOLOGY);
        // Any other technology value leaves the field null rather than an empty Optional; matches
        // checks for both.
        if (str != null && (FILTER_RADIO_TECHNOLOGY_BLUETOOTH.equalsIgnoreCase(str) || 
                FILTER_RADIO_TECHNOLOGY_WIFI.equalsIgnoreCase(str))) {
            this.technologyFilter = Optional.of(str);
        }
        else {
            this.technologyFilter = null;
        }
        str = filterTagValues == null ? null : filterTagValues.get(FILTER_COLOR);
        if (str != null) {
            this.colorFilter = new AccessPointColorFilter(str);
        }
        else {
            this.colorFilter = null;
        }
    }
    
    @Override
    public boolean matches(Radio radio) {
        boolean matching = false;
        // Each present criterion sets matching before testing, so a radio that passes every
        // applied criterion returns true regardless of matchByDefault.
        if (this.radiosFilter != null) {
            matching = true;
            if (!this.radiosFilter.matches(radio)) {
                return false;
            }
        }
        if (this.nameFilter != null) {
            matching = true;
            if (!this.nameFilter.matches(radio.getOwner().getAccessPointNote().getName())) {
                return false;
            }
        }
        if (this.vendorFilter != null) {
            matching = true;
            // Access points without vendor/model data fail both the vendor and the model criteria.
            if (!radio.getOwner().getApVendorModel().isPresent() || 
                    !this.vendorFilter.matches(radio.getOwner().getApVendorModel().get().getVendor().getVendor())) {
                return false;
            }
        }
        if (this.modelFilter != null) {
            matching = true;
            // The model is matched against describe(), whereas the vendor criterion uses the
            // vendor name alone.
            if (!radio.getOwner().getApVendorModel().isPresent() || 
                    !this.modelFilter.matches(radio.getOwner().getApVendorModel().get().describe())) {
                return false;
            }
        }
        if (this.tagKeyFilter != null) {
            matching = true;
            boolean keyTagFound = false;
            for (EntityTag t : radio.getOwner().getTags()) {
                if (this.tagKeyFilter.matches(t.getKeyString())) {
                    keyTagFound = true;
                    break;
                }
            }
            if (!keyTagFound) {
                return false;
            }
        }
        if (this.tagValueFilter != null) {
            matching = true;
            boolean valueTagFound = false;
            for (EntityTag t : radio.getOwner().getTags()) {
                // With a key filter present, key and value must match on the same tag. Example:
                // with tags floor=2 and zone=A, tag-key "zone" and tag-value "2" fail, because no
                // single tag holds both.
                if (this.tagKeyFilter == null) {
                    if (this.tagValueFilter.matches(t.getValue())) {
                        valueTagFound = true;
                        break;
                    }
                }
                else {
                    if (this.tagKeyFilter.matches(t.getKeyString()) && this.tagValueFilter.matches(t.getValue())) {
                        valueTagFound = true;
                        break;
                    }
                }
            }
            if (!valueTagFound) {
                return false;
            }
        }
        if (this.mineFilter != null) {
            // When matchesAny reports true, the criterion neither filters nor counts as applied,
            // so it cannot override matchByDefault.
            if (!this.mineFilter.matchesAny()) {
                matching = true;
                // Membership is recomputed for every radio from the context's not-generated,
                // not-hidden access points, comparing each with the owner through equals.
                List<AccessPoint> aps = this.dataContext.getNotGeneratedAndNotHiddenAccessPoints().stream()
                        .filter(AccessPoint::isMyAccessPoint)
                        .collect(Collectors.toList());
                boolean selectedAccessPointBelongsToMyDevice = aps.stream()
                        .anyMatch(ap -> ap.equals(radio.getOwner()));
                if (!this.mineFilter.matches(selectedAccessPointBelongsToMyDevice)) {
                    return false;
                }
            }
        }
        if (this.simulatedFilter != null) {
            if (!this.simulatedFilter.matchesAny()) {
                matching = true;
                
                if (!this.simulatedFilter.matches(radio.isSimulated())) {
                    return false;
                }
            }
        }
        if (this.ssidFilter != null) {
            matching = true;
            // Non-WLAN radios have no measurements and fail the SSID criterion; so do radios whose
            // measured networks are all unknown.
            List<AccessPointMeasurement> measurements = radio.isWlanRadio() ? 
                    ((WifiRadio)radio).accessPointMeasurements().collect(Collectors.toList()) : 
                        Collections.emptyList();
            boolean ssidFound = false;
            for (AccessPointMeasurement m : measurements) {
                if (m.getNetwork().isKnown()) {
                    if (this.ssidFilter.matches(m.getNetwork().getSsid())) {
                        ssidFound = true;
                        break;
                    }
                }
            }
            if (!ssidFound) {
                return false;
            }
        }
        if (this.channelFilter != null) {
            matching = true;
            // Non-WLAN radios fail the channel criterion before any cast to WifiRadio.
            if (!radio.isWlanRadio() || !this.channelFilter.matches(((WifiRadio)radio).getChannel())) {
                return false;
            }
        }
        if (this.bandFilter != null) {
            matching = true;
            if (!this.bandFilter.matches(radio.getFrequencyBand())) {
                return false;
            }
        }
        if (this.onMapFilter != null) {
            if (!this.onMapFilter.matchesAny()) {
                matching = true;
                Position position = radio.getPosition();
                // A radio counts as on a map only when its position exists and has a map that
                // isNull() does not flag.
                com.sellenia.survey.model.map.Map map = position == null ? null : position.getMap();
                if (!this.onMapFilter.matches(map != null && !map.isNull())) {
                    return false;
                }
            }
        }
        if (this.enabledFilter != null) {
            if (!this.enabledFilter.matchesAny()) {
                matching = true;
                if (!this.enabledFilter.matches(radio.isRadioEnabled())) {
                    return false;
                }
            }
        }
        if (this.technologyFilter != null && this.technologyFilter.isPresent()) {
            matching = true;
            // "bluetooth" keeps only Bluetooth radios, while "wifi" keeps every non-Bluetooth
            // radio.
            if ((FILTER_RADIO_TECHNOLOGY_BLUETOOTH.equalsIgnoreCase(this.technologyFilter.get()) 
                    && !radio.isBluetooth())
                    ||
                (FILTER_RADIO_TECHNOLOGY_WIFI.equalsIgnoreCase(this.technologyFilter.get())
                    && radio.isBluetooth())) {
                return false;
            }
        }
        if (this.colorFilter != null) {
            matching = true;
            if (!this.colorFilter.matches(radio.getOwner().getColor())) {
                return false;
            }
        }
        // Example: an exclude map with no recognised keys yields false and removes nothing, while
        // an include map with name "AP*" yields true only for radios whose access point name
        // starts with "ap" in any case.
        return matching ? true : this.matchByDefault;
    }
    
    /**
     * Null when no band key was given or when the filter was built for the Bluetooth coverage
     * heatmap.
     */
    public FrequencyBandFilter getBandFilter() {
        return this.bandFilter;
    }

}
