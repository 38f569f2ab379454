/*
 * Decides whether an access point passes a template filter given as a key/value map of criteria
 * such as radios, name, owner, type, SSID, channel, band, map placement, notes, vendor, model,
 * tags, radio technology and color. The constructor turns each present key into a typed sub-filter
 * and leaves absent ones null. matches then applies the configured sub-filters in a fixed order
 * and returns false at the first that fails. If no criterion counted as configured, the result is
 * matchByDefault, which AccessPointReportLoop sets to true for the include side and false for the
 * exclude side.
 */
package com.sellenia.sitesurvey.report.template.reporting;

import com.sellenia.commons.specification.Specification;
import com.sellenia.sitesurvey.model.accesspoint.AccessPoint;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointMeasurement;
import com.sellenia.sitesurvey.model.accesspoint.Radio;
import com.sellenia.sitesurvey.model.accesspoint.WifiRadio;
import com.sellenia.sitesurvey.model.antenna.AccessPointVendorModel;
import com.sellenia.sitesurvey.model.note.Note;
import com.sellenia.sitesurvey.model.tag.EntityTag;
import com.sellenia.survey.model.map.Position;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class AccessPointFilter implements Specification<AccessPoint> {

    public static final String FILTER_RADIOS = "radios";
    public static final String FILTER_NAME = "name";
    public static final String FILTER_OWNER = "owner";
    public static final String FILTER_TYPE = "type";
    public static final String FILTER_SSID = "ssid";
    public static final String FILTER_CHANNEL = "channel";
    public static final String FILTER_BAND = "band";
    public static final String FILTER_ON_MAP = "on-map";
    public static final String FILTER_RADIO_TECHNOLOGY = "radio-technology";
    public static final String FILTER_OWNER_MY = "my";
    public static final String FILTER_OWNER_OTHER = "other";
    public static final String FILTER_TYPE_SIMULATED = "simulated";
    public static final String FILTER_TYPE_MEASURED = "measured";
    public static final String FILTER_RADIO_TECHNOLOGY_BLUETOOTH = "bluetooth";
    public static final String FILTER_RADIO_TECHNOLOGY_WIFI = "wifi";
    public static final String FILTER_DESCRIPTION = "description";
    public static final String FILTER_HAS_DESCRIPTION = "has-description";
    public static final String FILTER_HAS_IMAGE = "has-image";
    public static final String FILTER_HAS_NOTE = "has-note";
    public static final String FILTER_VENDOR = "ap-vendor";
    public static final String FILTER_MODEL = "ap-model";
    public static final String FILTER_TAG_KEY = "tag-key";
    public static final String FILTER_TAG_VALUE = "tag-value";
    public static final String FILTER_COLOR = "ap-color";

    private final DataContext dataContext;
    private final RadioSetFilter radiosFilter;
    private final IntegerSetFilter channelFilter;
    private final FrequencyBandFilter bandFilter;
    private final StringFilter descriptionFilter;
    private final StringFilter nameFilter;
    private final StringFilter ssidFilter;
    private final StringFilter vendorFilter;
    private final StringFilter modelFilter;
    private final StringFilter tagKeyFilter;
    private final StringFilter tagValueFilter;
    private final BooleanFilter mineFilter;
    private final BooleanFilter simulatedFilter;
    private final BooleanFilter onMapFilter;
    private final BooleanFilter hasDescriptionFilter;
    private final BooleanFilter hasImageFilter;
    private final BooleanFilter hasNoteFilter;
    /**
     * Returned only when no criterion was applied; the include filter built by
     * AccessPointReportLoop passes true and the exclude filter passes false.
     */
    private final boolean matchByDefault;
    /**
     * Holds the raw text only when it equals bluetooth or wifi ignoring case. Any other value, or
     * a missing key, leaves it null rather than an empty Optional, so matches tests for both.
     */
    private final Optional<String> radioTechnologyFilter;
    private final AccessPointColorFilter colorFilter;

    public AccessPointFilter(DataContext dataContext, Map<String, String> filterDefinition, boolean matchByDefault) {
        this.dataContext = dataContext;
        this.matchByDefault = matchByDefault;

        // Each key is read on its own. A null map behaves like an empty one, and an absent key
        // leaves the matching sub-filter null, meaning unconstrained.
        String value;

        value = filterDefinition == null ? null : filterDefinition.get(FILTER_RADIOS);
        radiosFilter = value != null ? new RadioSetFilter(value) : null;

        value = filterDefinition == null ? null : filterDefinition.get(FILTER_NAME);
        nameFilter = value != null ? new StringFilter(value) : null;

        value = filterDefinition == null ? null : filterDefinition.get(FILTER_OWNER);
        // Owner maps my to true and other to false. Any other text yields a BooleanFilter that
        // matches anything, which matches then treats as unconfigured.
        mineFilter = value != null ? new BooleanFilter(value, FILTER_OWNER_MY, FILTER_OWNER_OTHER) : null;

        value = filterDefinition == null ? null : filterDefinition.get(FILTER_TYPE);
        // Type maps simulated to true and measured to false, compared against whether the access
        // point has any simulated radio.
        simulatedFilter = value != null ? new BooleanFilter(value, FILTER_TYPE_SIMULATED, FILTER_TYPE_MEASURED) : null;

        value = filterDefinition == null ? null : filterDefinition.get(FILTER_SSID);
        ssidFilter = value != null ? new StringFilter(value) : null;

        value = filterDefinition == null ? null : filterDefinition.get(FILTER_VENDOR);
        vendorFilter = value != null ? new StringFilter(value) : null;

        value = filterDefinition == null ? null : filterDefinition.get(FILTER_MODEL);
        modelFilter = value != null ? new StringFilter(value) : null;

        value = filterDefinition == null ? null : filterDefinition.get(FILTER_TAG_KEY);
        tagKeyFilter = value != null ? new StringFilter(value) : null;

        value = filterDefinition == null ? null : filterDefinition.get(FILTER_TAG_VALUE);
        tagValueFilter = value != null ? new StringFilter(value) : null;

        value = filterDefinition == null ? null : filterDefinition.get(FILTER_CHANNEL);
        channelFilter = value != null ? new IntegerSetFilter(value) : null;

        value = filterDefinition == null ? null : filterDefinition.get(FILTER_BAND);
        bandFilter = value != null ? new FrequencyBandFilter(value) : null;

        value = filterDefinition == null ? null : filterDefinition.get(FILTER_ON_MAP);
        // The on-map, has-description, has-image and has-note criteria use the literal keywords
        // true and false.
        onMapFilter = value != null ? new BooleanFilter(value) : null;

        value = filterDefinition == null ? null : filterDefinition.get(FILTER_HAS_DESCRIPTION);
        hasDescriptionFilter = value != null ? new BooleanFilter(value) : null;

        value = filterDefinition == null ? null : filterDefinition.get(FILTER_DESCRIPTION);
        descriptionFilter = value != null ? new StringFilter(value) : null;

        value = filterDefinition == null ? null : filterDefinition.get(FILTER_HAS_IMAGE);
        hasImageFilter = value != null ? new BooleanFilter(value) : null;

        value = filterDefinition == null ? null : filterDefinition.get(FILTER_HAS_NOTE);
        hasNoteFilter = value != null ? new BooleanFilter(value) : null;

        value = filterDefinition == null ? null : filterDefinition.get(FILTER_RADIO_TECHNOLOGY);
        // Example: "WiFi" is kept as Optional.of("WiFi"), while "lte" leaves the criterion null
        // and ignored.
        radioTechnologyFilter =
            (value != null && (FILTER_RADIO_TECHNOLOGY_BLUETOOTH.equalsIgnoreCase(value)
                || FILTER_RADIO_TECHNOLOGY_WIFI.equalsIgnoreCase(value))) ? Optional.of(value) : null;

        value = filterDefinition == null ? null : filterDefinition.get(FILTER_COLOR);
        // Unlike the BooleanFilter fields, a color filter is kept and applied even when it matches
        // any color.
        colorFilter = value != null ? new AccessPointColorFilter(value) : null;
    }

    @Override
    public boolean matches(AccessPoint accessPoint) {
        // Set by each criterion that is actually applied. BooleanFilter criteria whose text
        // matched neither keyword are skipped and do not set it, so an exclude filter that holds
        // only such values still falls back to false.
        boolean hasFilter = false;

        // Multi-valued criteria (radios, SSIDs, channels, bands, tags and note texts) pass when at
        // least one element matches, and an access point with no elements fails them.
        if (radiosFilter != null) {
            hasFilter = true;
            boolean matchedAtLeastOnce = false;
            for (Radio radio : accessPoint.getRadios()) {
                if (radiosFilter.matches(radio)) {
                    matchedAtLeastOnce = true;
                    break;
                }
            }
            if (!matchedAtLeastOnce) {
                return false;
            }
        }

        if (nameFilter != null) {
            hasFilter = true;
            if (!nameFilter.matches(accessPoint.getAccessPointNote()
                .getName())) {
                return false;
            }
        }

        if (mineFilter != null && !mineFilter.matchesAny()) {
            hasFilter = true;
            // Ownership is decided by the DataContext, not read from the access point itself.
            if (!mineFilter.matches(Boolean.valueOf(dataContext.isMyNetworkAccessPoint(accessPoint)))) {
                return false;
            }
        }


        if (simulatedFilter != null && !simulatedFilter.matchesAny()) {
            hasFilter = true;
            // An access point counts as simulated when it has at least one simulated radio; for
            // example, type=measured passes only access points with none.
            if (!simulatedFilter.matches(Boolean.valueOf(!accessPoint.getSimulatedRadios()
                .isEmpty()))) {
                return false;
            }
        }

        if (ssidFilter != null) {
            hasFilter = true;
            Stream<AccessPointMeasurement> measurements = accessPoint.accessPointMeasurements();
            List<AccessPointMeasurement> list = measurements.collect(Collectors.toList());
            boolean matchedAtLeastOnce = false;
            for (AccessPointMeasurement measurement : list) {
                // Only measurements whose network is known contribute an SSID, and unknown
                // networks are skipped.
                if (measurement.getNetwork()
                    .isKnown()) {
                    if (ssidFilter.matches(measurement.getNetwork()
                        .getSsid())) {
                        matchedAtLeastOnce = true;
                        break;
                    }
                }
            }
            if (!matchedAtLeastOnce) {
                return false;
            }
        }

        if (channelFilter != null) {
            hasFilter = true;
            boolean matchedAtLeastOnce = false;
            // Only Wi-Fi radios are checked, and only their primary channel number, so other radio
            // kinds are not considered.
            for (WifiRadio radio : accessPoint.getWifiRadios()) {
                if (channelFilter.matches(Integer.valueOf(radio.getChannel()
                    .getPrimaryNumber()))) {
                    matchedAtLeastOnce = true;
                    break;
                }
            }
            if (!matchedAtLeastOnce) {
                return false;
            }
        }

        if (bandFilter != null) {
            boolean matchedAtLeastOnce = false;
            hasFilter = true;
            // Unlike the channel check, the band check looks at every radio.
            for (Radio radio : accessPoint.getRadios()) {
                if (bandFilter.matches(radio.getFrequencyBand())) {
                    matchedAtLeastOnce = true;
                    break;
                }
            }
            if (!matchedAtLeastOnce) {
                return false;
            }
        }

        if (onMapFilter != null && !onMapFilter.matchesAny()) {
            hasFilter = true;
            // An access point is on a map when it has a position whose map is non-null and not
            // flagged by isNull.
            Position position = accessPoint.getPosition();
            com.sellenia.survey.model.map.Map map = position == null ? null : position.getMap();
            if (!onMapFilter.matches(Boolean.valueOf(map != null && !map.isNull()))) {
                return false;
            }
        }

        // Computed once and shared by the has-description and has-note criteria. It is false when
        // the note holder or its notes list is null.
        boolean hasNoteCheck = accessPoint.getAccessPointNote() != null
            && accessPoint.getAccessPointNote()
                .getNotes() != null
            && (accessPoint.getAccessPointNote()
                .containsNotes());

        if (hasDescriptionFilter != null && !hasDescriptionFilter.matchesAny()) {
            hasFilter = true;
            if (!hasDescriptionFilter.matches(Boolean.valueOf(hasNoteCheck))) {
                return false;
            }
        }

        if (vendorFilter != null) {
            hasFilter = true;
            // An access point without a vendor model fails whichever of the vendor and model
            // criteria is set.
            Optional<AccessPointVendorModel> vendorModel = accessPoint.getApVendorModel();
            if (vendorModel.isEmpty()) {
                return false;
            } else {
                // The vendor criterion matches the vendor's name string, while the model criterion
                // below matches the model's describe() text.
                if (!vendorFilter.matches(vendorModel.get()
                    .getVendor()
                    .getVendor())) {
                    return false;
                }
            }
        }

        if (modelFilter != null) {
            hasFilter = true;
            Optional<AccessPointVendorModel> vendorModel = accessPoint.getApVendorModel();
            if (vendorModel.isEmpty()) {
                return false;
            } else {
                if (!modelFilter.matches(vendorModel.get()
                    .describe())) {
                    return false;
                }
            }
        }

        if (tagKeyFilter != null) {
            hasFilter = true;
            boolean matchedAtLeastOnce = false;
            for (EntityTag entityTag : accessPoint.getTags()) {
                if (tagKeyFilter.matches(entityTag.getKeyString())) {
                    matchedAtLeastOnce = true;
                    break;
                }
            }
            if (!matchedAtLeastOnce) {
                return false;
            }
        }

        if (tagValueFilter != null) {
            hasFilter = true;
            boolean matchedAtLeastOnce = false;
            for (EntityTag entityTag : accessPoint.getTags()) {
                // When a tag-key criterion is set, the key and the value must match on the same
                // tag, so a key match on one tag and a value match on another do not suffice.
                // Without a key criterion, any tag's value may match.
                if (tagKeyFilter == null) {
                    if (tagValueFilter.matches(entityTag.getValue())) {
                        matchedAtLeastOnce = true;
                        break;
                    }
                } else {
                    if (tagKeyFilter.matches(entityTag.getKeyString()) && tagValueFilter.matches(entityTag.getValue())) {
                        matchedAtLeastOnce = true;
                        break;
                    }
                }
            }
            if (!matchedAtLeastOnce) {
                return false;
            }
        }

        // A description filter passes if at least one note text matches; the remaining filters are
        // still evaluated.
        if (descriptionFilter != null) {
            hasFilter = true;
            boolean matchedAtLeastOnce = false;
            // An access point whose notes hold no matching text is rejected here, before the
            // image, note, radio technology and color checks run.
            for (Note note : accessPoint.getAccessPointNote()
                .getNotes()) {
                if (descriptionFilter.matches(note.getText())) {
                    matchedAtLeastOnce = true;
                    break;
                }
            }
            if (!matchedAtLeastOnce) {
                return false;
            }
        }

        // These checks run whether or not a description filter is set.
        if (hasImageFilter != null && !hasImageFilter.matchesAny()) {
            hasFilter = true;
            // The has-image criterion compares true or false against whether the note holder
            // contains images.
            if (!hasImageFilter.matches(Boolean.valueOf(accessPoint.getAccessPointNote()
                .containsImages()))) {
                return false;
            }
        }

        if (hasNoteFilter != null && !hasNoteFilter.matchesAny()) {
            hasFilter = true;
            boolean note = accessPoint.getAccessPointNote()
                .containsNotes()
                || hasNoteCheck;

            if (!hasNoteFilter.matches(Boolean.valueOf(note))) {
                return false;
            }
        }

        if (radioTechnologyFilter != null && radioTechnologyFilter.isPresent()) {
            hasFilter = true;
            // Bluetooth rejects access points that are not Bluetooth-only, and wifi rejects
            // Bluetooth-only ones. Example: radio-technology=WiFi rejects a Bluetooth-only access
            // point.
            if ((FILTER_RADIO_TECHNOLOGY_BLUETOOTH.equalsIgnoreCase(radioTechnologyFilter.get())
                && !accessPoint.isOnlyBluetooth())
                || (FILTER_RADIO_TECHNOLOGY_WIFI.equalsIgnoreCase(radioTechnologyFilter.get())
                    && accessPoint.isOnlyBluetooth())) {
                return false;
            }
        }

        if (colorFilter != null) {
            // Even a color value of any sets hasFilter, so an exclude-side filter with
            // ap-color=any matches every access point that reaches this point.
            hasFilter = true;
            if (!colorFilter.matches(accessPoint.getColor())) {
                return false;
            }
        }

        // Reached only when every configured criterion passed.
        return hasFilter ? true : matchByDefault;
    }

}
