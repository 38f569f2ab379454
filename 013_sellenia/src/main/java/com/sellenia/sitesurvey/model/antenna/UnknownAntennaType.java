/*
 * Stands for an antenna type that is not known, as a single shared instance created when the class
 * loads. It passes the super constructor an empty name, `FrequencyBand.UNKNOWN`, the unknown
 * vendor model, an unknown angle and two empty unknown-angle planes (azimuth, then elevation). Its
 * `setContext` and `isKnown` overrides keep it out of any entity context and let callers tell it
 * apart from real types.
 */
package com.sellenia.sitesurvey.model.antenna;

import com.sellenia.sitesurvey.model.accesspoint.Angle;
import com.sellenia.wifi.FrequencyBand;
import com.sellenia.sitesurvey.project.reader.AntennaTechnology;
import com.sellenia.survey.model.entity.context.EntityContext;

import java.util.Collections;

/**
 * Stands for "no antenna type": no name, no gains, unknown band, vendor model and mounting.
 */
public class UnknownAntennaType extends AntennaType {

    private static final UnknownAntennaType INSTANCE = new UnknownAntennaType();

    private UnknownAntennaType() {
        super("", false, FrequencyBand.UNKNOWN, UnknownAccessPointVendorModel.getInstance(),
                UnknownWcsMapping.UNKNOWN_WCS_MAPPING, Angle.unknown(),
                new Plane(Angle.unknown(), Collections.emptyList(), Plane.Type.Azimuth),
                new Plane(Angle.unknown(), Collections.emptyList(), Plane.Type.Elevation), Double.NaN,
                AntennaTechnology.WIFI, Mounting.UNKNOWN, ApCouplingType.UNKNOWN);
    }

    public static UnknownAntennaType getInstance() {
        return INSTANCE;
    }

    /**
     * Does nothing, so the shared instance is never bound to an entity context.
     */
    @Override
    public void setContext(EntityContext<AntennaType> context) {
    }

    /**
     * Always false; this is how callers recognise the placeholder without comparing instances.
     */
    @Override
    public boolean isKnown() {
        return false;
    }
}
