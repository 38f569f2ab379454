/*
 * Describes an access point make and model as a vendor and model pair, an ordered list of radio
 * types, and a flag marking the type as a default for automatic planning. Equality covers all
 * three parts. twoBandOmnidirectional provides a ready-made dual-band type whose names come from
 * the Messages lookup.
 */
package com.sellenia.sitesurvey.model.accesspoint;

import com.sellenia.sitesurvey.model.antenna.AccessPointVendorModel;
import com.sellenia.sitesurvey.model.antenna.AntennaType;
import com.sellenia.sitesurvey.model.antenna.FrequencyBand;
import com.sellenia.wifi.WlanBand;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Represents an access point make/model.
 */
public class AccessPointType {

    private final List<RadioType> radioTypes;
    private final AccessPointVendorModel accessPointVendorModel;
    private final boolean defaultInAutoPlanning;

    /**
     * Builds a G radio on FrequencyBand.TWO and an A radio on FrequencyBand.FIVE, both
     * omnidirectional and without spatial streams. The three-argument constructor leaves the
     * planning flag false.
     */
    public static AccessPointType twoBandOmnidirectional() {
        RadioType[] radioTypes = new RadioType[] {
                RadioType.createWithoutSpatialStreams(WlanBand.G,
                        AntennaType.omnidirectional(), FrequencyBand.TWO),
                RadioType.createWithoutSpatialStreams(WlanBand.A,
                        AntennaType.omnidirectional(), FrequencyBand.FIVE) };
        return new AccessPointType(
                Messages.getString("AccessPointType.DefaultDualBandOmniVendor"),
                Messages.getString("AccessPointType.DefaultDualBandOmniModel"),
                radioTypes);
    }

    public AccessPointType(String vendorName, String model,
            boolean defaultInAutoPlanning, RadioType... radioTypes) {
        accessPointVendorModel = new AccessPointVendorModel(vendorName, model);
        // Arrays.asList gives a fixed-size list backed by the radio type array, not a separate
        // copy.
        this.radioTypes = Arrays.asList(radioTypes);
        this.defaultInAutoPlanning = defaultInAutoPlanning;
    }

    public AccessPointType(String vendorName, String model,
            RadioType... radioTypes) {
        this(vendorName, model, false, radioTypes);
    }

    /**
     * Callers cannot modify the returned view.
     */
    public List<RadioType> getRadioTypes() {
        return Collections.unmodifiableList(radioTypes);
    }

    public String getVendorName() {
        return accessPointVendorModel.getVendor().getVendor();
    }

    public String getModel() {
        return accessPointVendorModel.getModel().getModel();
    }

    public boolean isDefaultInAutoPlanning() {
        return defaultInAutoPlanning;
    }

    @Override
    public String toString() {
        return accessPointVendorModel.describe();
    }

    @Override
    public int hashCode() {
        // Leaves out the planning flag; equal objects still get equal hashes because equals also
        // checks the vendor model and the radio types.
        return accessPointVendorModel.hashCode() ^ radioTypes.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj.getClass() != this.getClass()) {
            return false;
        }
        // Radio type order matters: a type listing G then A does not equal one listing A then G.
        AccessPointType that = (AccessPointType) obj;
        return that.accessPointVendorModel.equals(
                this.accessPointVendorModel)
                && that.radioTypes.equals(this.radioTypes)
                && that.defaultInAutoPlanning == this.defaultInAutoPlanning;
    }
}
