/*
 * Lets EntityMerger add antenna types that have no same or similar match in the target repository,
 * by building each copy field by field.
 */
package com.sellenia.sitesurvey.project.merge;

import com.sellenia.sitesurvey.model.antenna.AntennaType;
import com.sellenia.sitesurvey.model.antenna.AntennaTypeRepository;

public class AntennaTypeMerger extends EntityMerger<AntennaType>{

    public AntennaTypeMerger(AntennaTypeRepository antennaTypeRepository) {
        super(antennaTypeRepository);
    }

    @Override
    protected AntennaType copy(AntennaType antennaType) {

        // No ID is passed, so the copy's ID is whatever the AntennaType constructor assigns.
        // EntityMerger.merge reads that ID after this returns and maps the old ID to it. Add any
        // new AntennaType field here, or merged copies will lose it.
        return new AntennaType(antennaType.getName(),
                antennaType.isDirectional(),
                antennaType.getFrequencyBand(),
                antennaType.getAccessPointVendorModel(),
                antennaType.getWcsMapping(),
                antennaType.getDefaultTiltAngle(),
                antennaType.getHorizontalPlane(),
                antennaType.getElevationPlane(),
                antennaType.getManufacturerMaximumGain(),
                antennaType.getAntennaTechnology(),
                antennaType.getDefaultMounting(),
                antennaType.getApCoupling());
    }
}
