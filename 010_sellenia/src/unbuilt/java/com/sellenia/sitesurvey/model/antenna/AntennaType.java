/*
 * Describes a kind of access point antenna: its name, whether it is directional, its horizontal
 * and elevation gain lists, frequency band, vendor model and WCS mapping, all fixed at
 * construction. omnidirectional() builds a default type whose band, vendor model and mapping are
 * unknown. isSimilar compares two types by content rather than identity, as the Similarable
 * interface requires.
 */
package com.sellenia.sitesurvey.model.antenna;

import com.sellenia.survey.model.entity.Similarable;
import com.sellenia.survey.model.entity.context.ContextAwareBaseEntity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Represents a type of antenna of an access point
 *
 */
public class AntennaType extends ContextAwareBaseEntity<AntennaType> implements Similarable<AntennaType> {

    private final String name;
    private final boolean isDirectional;

    /**
     * Stored exactly as passed in; the getters hand out copies, so callers cannot change this list
     * through them.
     */
    private final List<Gain> horizontalGains;

    private final List<Gain> elevationGains;

    private final FrequencyBand frequencyBand;
    private final AccessPointVendorModel accessPointVendorModel;
    private final WcsMapping wcsMapping;

    /**
     * One horizontal gain entry of 0.0, 0.0 stands for the whole horizontal pattern. The name is
     * read from Messages under the key AntennaType.name.
     */
    public static AntennaType omnidirectional() {
        return new AntennaType(
                Messages.getString("AntennaType.name"),
                false,
                Arrays.asList(new Gain(0.0, 0.0)),
                elevationGainsForOmniAntennaType(),
                FrequencyBand.UNKNOWN,
                UnknownAccessPointVendorModel.INSTANCE,
                UnknownWcsMapping.UNKNOWN_WCS_MAPPING
        );
    }

    /**
     * Twelve entries whose first values step by 30 from 0 to 330. The second values are symmetric
     * around 90 and 270, where they reach 0, and fall to -30 at 0 and 180.
     */
    private static List<Gain> elevationGainsForOmniAntennaType() {
        return Arrays.asList(
                new Gain(0.0, -30.0),
                new Gain(30.0, -12.0),
                new Gain(60.0, -3.0),
                new Gain(90.0, 0.0),
                new Gain(120.0, -3.0),
                new Gain(150.0, -12.0),
                new Gain(180.0, -30.0),
                new Gain(210.0, -12.0),
                new Gain(240.0, -3.0),
                new Gain(270.0, 0.0),
                new Gain(300.0, -3.0),
                new Gain(330.0, -12.0)
        );
    }

    /**
     * The lists are kept without copying, and lists from Arrays.asList or Collections.emptyList
     * cannot be resized.
     */
    public AntennaType(String name,
                       boolean directional,
                       List<Gain> horizontalGains,
                       List<Gain> elevationGains,
                       FrequencyBand frequencyBand,
                       AccessPointVendorModel accessPointVendorModel,
                       WcsMapping wcsMapping) {
        this.name = name;
        this.isDirectional = directional;
        this.horizontalGains = horizontalGains;
        this.elevationGains = elevationGains;
        this.frequencyBand = frequencyBand;
        this.accessPointVendorModel = accessPointVendorModel;
        this.wcsMapping = wcsMapping;
    }

    public String getName() {
        return this.name;
    }

    public boolean isDirectional() {
        return this.isDirectional;
    }

    public List<Gain> getElevationGains() {
        return new ArrayList<>(this.elevationGains);
    }

    public List<Gain> getHorizontalGains() {
        return new ArrayList<>(this.horizontalGains);
    }

    public FrequencyBand getFrequencyBand() {
        return this.frequencyBand;
    }

    public AccessPointVendorModel getAccessPointVendorModel() {
        return this.accessPointVendorModel;
    }

    /**
     * A null argument throws a NullPointerException. Names match ignoring case, so "Patch" and
     * "patch" agree. Gains are compared only when both types are directional, so two
     * omnidirectional types with different patterns can still be similar. The WCS mapping and the
     * ID are never compared.
     */
    @Override
    public boolean isSimilar(AntennaType other) {
        if (!this.name.equalsIgnoreCase(other.getName())) {
            return false;
        }

        if (this.isDirectional != other.isDirectional) {
            return false;
        }

        // Reaching this line means both types have the same directionality, so checking this side
        // alone covers both.
        if (this.isDirectional) {
            if (!similarGains(this.elevationGains, other.getElevationGains())) {
                return false;
            }
            if (!similarGains(this.horizontalGains, other.getHorizontalGains())) {
                return false;
            }
        }


        if (!this.frequencyBand.equals(other.frequencyBand)) {
            return false;
        }

        if (!this.accessPointVendorModel.equals(other.accessPointVendorModel)) {
            return false;
        }

        return true;
    }

    private boolean similarGains(List<Gain> myGains, List<Gain> otherGains) {
        // same physical object can have different gain objects but we are happy to say
        // they are same if gain values are same
        return myGains.equals(otherGains);
    }

    @Override
    public String toString() {
        return this.name;
    }

    public WcsMapping getWcsMapping() {
        return this.wcsMapping;
    }

    /**
     * UnknownAntennaType overrides this to return false.
     */
    public boolean isKnown() {
        return true;
    }
}
