/*
 * Adapts EntityMerger to antenna types: the constructor hands it an AntennaTypeRepository, and
 * copy builds a new AntennaType from the original's name, directionality, gains, band, vendor
 * model and WCS mapping.
 */
package com.sellenia.sitesurvey.project.merge;

import com.sellenia.sitesurvey.model.antenna.AntennaType;
import com.sellenia.sitesurvey.model.antenna.AntennaTypeRepository;

public class AntennaTypeMerger extends EntityMerger<AntennaType> {

    public AntennaTypeMerger(AntennaTypeRepository repository) {
        super(repository);
    }

    /**
     * DomainMerger later finds the result of this copy by passing the source ID through
     * idForEntity.
     */
    @Override
    protected AntennaType copy(AntennaType original) {
        return new AntennaType(original.getName(),
                original.isDirectional(),
                original.getHorizontalGains(),
                original.getElevationGains(),
                original.getFrequencyBand(),
                original.getAccessPointVendorModel(),
                original.getWcsMapping());
    }

}
