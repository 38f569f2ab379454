/*
 * Imports every antenna type from the signal-source service into the domain antenna type
 * repository. Each service type becomes a domain type with its name, its azimuth gains as
 * horizontal gains and its elevation gains. Frequency band, vendor model and WCS mapping are set
 * to their unknown constants, and the service id is kept.
 */
package com.sellenia.sitesurvey.modelservicetodomain;

import com.sellenia.modelservice.AntennaType;
import com.sellenia.modelservice.SignalSourceService;
import com.sellenia.sitesurvey.model.antenna.AntennaTypeRepository;
import com.sellenia.sitesurvey.model.antenna.FrequencyBand;
import com.sellenia.sitesurvey.model.antenna.Gain;
import com.sellenia.sitesurvey.model.antenna.UnknownAccessPointVendorModel;
import com.sellenia.sitesurvey.model.antenna.UnknownWcsMapping;
import com.sellenia.survey.model.entity.ID;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AntennaTypeMapper {

    private final AntennaTypeRepository antennaTypeRepository;

    public AntennaTypeMapper(AntennaTypeRepository antennaTypeRepository) {
        this.antennaTypeRepository = antennaTypeRepository;
    }

    public void map(SignalSourceService signalSourceService) {
        Iterator<AntennaType> iterator = signalSourceService.allAntennaTypes();
        while (iterator.hasNext()) {
            AntennaType antennaType = iterator.next();
            List<Gain> horizontalGains = domainGainsFrom(antennaType.getAzimuthGains());
            List<Gain> elevationGains = domainGainsFrom(antennaType.getElevationGains());
            // The service gives no band, vendor model or mapping, so the unknown constants fill
            // those slots.
            com.sellenia.sitesurvey.model.antenna.AntennaType domainAntennaType = new com.sellenia.sitesurvey.model.antenna.AntennaType(
                antennaType.getName(), false, horizontalGains, elevationGains,
                    FrequencyBand.UNKNOWN, UnknownAccessPointVendorModel.INSTANCE, UnknownWcsMapping.UNKNOWN_WCS_MAPPING);
            // The service's id is reused, so later lookups by the service's antenna type id find
            // this type; simulated radios rely on this when their antenna is chosen.
            domainAntennaType.setId(new ID(antennaType.getId()));
            antennaTypeRepository.add(domainAntennaType);
        }
    }

    /**
     * Converts each angle and dBi pair in array order; an empty array gives an empty list.
     */
    private List<Gain> domainGainsFrom(com.sellenia.modelservice.Gain[] gains) {
        List<Gain> domainGains = new ArrayList<Gain>();
        for (com.sellenia.modelservice.Gain gain : gains) {
            domainGains.add(new Gain(gain.getAngle(), gain.getDbiValue()));
        }
        return domainGains;
    }

}
