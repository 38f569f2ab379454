package com.sellenia.sitesurvey.project.json.converter;

import com.sellenia.sitesurvey.model.accesspoint.AccessPoint;
import com.sellenia.sitesurvey.model.accesspoint.Radio;
import com.sellenia.sitesurvey.project.json.DomainReference;
import com.sellenia.survey.model.entity.ID;

import java.util.List;
import java.util.Map;

/**
 * Radio converters record each radio they read under its access point; once all radios are read,
 * synchApRadios gives the access points their radios.
 */
public abstract class AbstractRadioModelToDomainConverter {

    private final Map<ID, List<Radio>> radiosByAccessPoint;

    protected AbstractRadioModelToDomainConverter(Map<ID, List<Radio>> radiosByAccessPoint) {
        this.radiosByAccessPoint = radiosByAccessPoint;
    }

    protected Map<ID, List<Radio>> getAllRadiosByAccessPoint() {
        return radiosByAccessPoint;
    }

    /**
     * Adds to each access point the radios read for it that it does not hold yet. (The radio
     * converters have refused radios of access points that do not exist.)
     */
    public static void synchApRadios(DomainReference domainReference, Map<ID, List<Radio>> radiosByAccessPoint) {
        for (Map.Entry<ID, List<Radio>> entry : radiosByAccessPoint.entrySet()) {
            AccessPoint accessPoint = domainReference.getDomainObject(entry.getKey(), AccessPoint.class);
            for (Radio radio : entry.getValue()) {
                if (accessPoint.radios().noneMatch(radio::equals)) {
                    accessPoint.addRadio(radio);
                }
            }
        }
    }
}
