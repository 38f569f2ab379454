/*
 * Converts a measured radio model into a domain measured Wi-Fi radio. The radio's channel override
 * and access point measurement set are brought into line with the model. The radio is also
 * recorded under its access point in a radio map shared through the superclass. Every referenced
 * measurement and the access point must already be in the domain reference, or conversion fails.
 */
package com.sellenia.sitesurvey.project.json.converter;

import com.sellenia.ess.model.MeasuredRadio;
import com.sellenia.sitesurvey.model.accesspoint.AbstractRadio;
import com.sellenia.sitesurvey.model.accesspoint.AccessPoint;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointMeasurement;
import com.sellenia.sitesurvey.model.accesspoint.MeasuredWifiRadio;
import com.sellenia.sitesurvey.model.accesspoint.OverridingChannelConfiguration;
import com.sellenia.sitesurvey.model.accesspoint.Radio;
import com.sellenia.sitesurvey.project.json.DomainReference;
import com.sellenia.sitesurvey.project.json.InvalidProjectFormatException;
import com.sellenia.survey.model.entity.ID;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

public class MeasuredWifiRadioModelToDomainConverter extends AbstractRadioModelToDomainConverter
        implements ModelToDomainConverter<MeasuredRadio> {

    /**
     * The map is handed to the superclass and filled as radios are converted, grouping them by
     * access point id.
     */
    public MeasuredWifiRadioModelToDomainConverter(Map<ID, List<Radio>> radiosByAccessPoint) {
        super(radiosByAccessPoint);
    }

    @Override
    public void modelToDomain(MeasuredRadio model, DomainReference domainReference)
            throws InvalidProjectFormatException {

        MeasuredWifiRadio domain = domainReference.getDomainObject(new ID(model.getId()), MeasuredWifiRadio.class);
        if (domain == null) {
            domain = new MeasuredWifiRadio(new ID(model.getId()));
        }

        // A null override leaves the radio's current channel configuration untouched rather than
        // clearing it.
        if (model.getOverridingChannel() != null) {
            domain.setChannelConfiguration(new OverridingChannelConfiguration(
                    ConverterUtils.channelModelToDomain(model.getOverridingChannel(), false)));
        }

        // This diffs the measurements. Each referenced one is removed from the copy of the current
        // ones, or queued to add if it was not there, and whatever remains is detached. For
        // example, current {A,B} and model {B,C} remove A, add C and leave B alone.
        Set<AccessPointMeasurement> measurementsToAdd = new HashSet<>();
        Set<AccessPointMeasurement> existingMeasurements = domain.measurements().collect(Collectors.toSet());
        for (UUID apmId : model.getAccessPointMeasurementIds()) {
            AccessPointMeasurement accessPointMeasurement =
                    domainReference.getDomainObject(new ID(apmId), AccessPointMeasurement.class);
            // The throw happens inside the loop, before any removal or addition, so the radio's
            // measurement set is unchanged when an id is missing.
            if (accessPointMeasurement == null) {
                throw new InvalidProjectFormatException(
                        "Measured radio " + model.getId().toString() + " refers to nonexistent AccessPointMeasurement: "
                                + apmId.toString());
            }

            if (!existingMeasurements.remove(accessPointMeasurement)) {
                measurementsToAdd.add(accessPointMeasurement);
            }
        }

        if (!existingMeasurements.isEmpty()) {
            for (AccessPointMeasurement apm : existingMeasurements) {
                domain.removeMeasurement(apm);
            }
        }
        for(AccessPointMeasurement apm : measurementsToAdd) {
            domain.addMeasurement(apm);
        }

        // The access point is checked only after the measurements have been updated.
        AccessPoint accessPoint = domainReference.getDomainObject(new ID(model.getAccessPointId()), AccessPoint.class);
        if (accessPoint == null) {
            throw new InvalidProjectFormatException("Measured radio " + model.getId().toString()
                    + " refers to nonexistent access point: " + model.getAccessPointId().toString());
        }

        // The list is created the first time an access point id is seen, and the radio is then
        // appended.
        getAllRadiosByAccessPoint().computeIfAbsent(new ID(model.getAccessPointId()), id -> new ArrayList<>()).add(domain);

        ConverterUtils.copyBaseFieldsModelToDomain(model, domain);
        // Registered under AbstractRadio.class, while the lookup above uses
        // MeasuredWifiRadio.class.
        domainReference.putDomainObject(domain.getId(), domain.getStatus(), domain, AbstractRadio.class);
    }

    /**
     * Measured radios need no work after all objects have been converted.
     */
    @Override
    public void postConversionOperations(DomainReference domainReference) throws InvalidProjectFormatException {
    }
}
