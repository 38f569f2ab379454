/*
 * Provides one shared placeholder antenna type with an empty name, no gains, and unknown band,
 * vendor model and mapping, which reports itself as not known.
 */
package com.sellenia.sitesurvey.model.antenna;

import com.sellenia.survey.model.entity.ID;
import com.sellenia.survey.model.entity.context.EntityContext;

import java.util.Collections;
import java.util.List;

public class UnknownAntennaType extends AntennaType {

    public static final UnknownAntennaType INSTANCE = new UnknownAntennaType();

    private UnknownAntennaType() {
        super(
                "",
                false,
                emptyGains(),
                emptyGains(),
                FrequencyBand.UNKNOWN,
                UnknownAccessPointVendorModel.INSTANCE,
                UnknownWcsMapping.UNKNOWN_WCS_MAPPING
        );
    }

    private static List<Gain> emptyGains() {
        // Gives an immutable empty list; the inherited getters return copies, so callers still
        // receive lists they can modify.
        return Collections.emptyList();
    }

    @Override
    public void setId(ID id) {

    }

    @Override
    public void setContext(EntityContext<AntennaType> context) {

    }

    @Override
    public boolean isKnown() {
        return false;
    }
}
