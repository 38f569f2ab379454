/*
 * Converts an interferer model into a domain interferer, either updating the one already in the
 * domain reference or creating it. The instance ids, base fields and position are applied in turn.
 * Notes are then reconciled through ConverterUtils before the interferer is registered.
 */
package com.sellenia.sitesurvey.project.json.converter;

import com.sellenia.ess.model.Interferer;
import com.sellenia.sitesurvey.project.json.DomainReference;
import com.sellenia.sitesurvey.project.json.InvalidProjectFormatException;
import com.sellenia.survey.model.entity.ID;
import com.sellenia.survey.model.map.NullPosition;

import java.util.Set;
import java.util.stream.Collectors;

public class InterfererModelToDomainConverter implements ModelToDomainConverter<Interferer> {

    @Override
    public void modelToDomain(Interferer model, DomainReference domainReference) throws InvalidProjectFormatException {
        // Collecting into a set collapses duplicate instance UUIDs.
        Set<ID> instanceIds = model.getInstanceIds().stream()
                .map(instanceId -> new ID(instanceId))
                .collect(Collectors.toSet());

        com.sellenia.sitesurvey.model.interferer.Interferer domain = domainReference.getDomainObject(
                new ID(model.getId()), com.sellenia.sitesurvey.model.interferer.Interferer.class);
        // An existing interferer keeps its identity and has its instance ids replaced.
        if (domain == null) {
            domain = new com.sellenia.sitesurvey.model.interferer.Interferer(new ID(model.getId()), instanceIds);
        } else {
            domain.setInstanceIds(instanceIds);
        }

        ConverterUtils.copyBaseFieldsModelToDomain(model, domain);

        // A missing location resets the position to the null position, so an earlier position does
        // not survive.
        if (model.getLocation() != null) {
            domain.setPosition(ConverterUtils.floorPlanCoordModelToDomain(model.getLocation(), domainReference));
        } else {
            domain.setPosition(NullPosition.INSTANCE);
        }

        // Runs after the base fields and position are set and before registration, using the
        // model's note ids.
        ConverterUtils.ensureNotesAreSame(domainReference, model, domain.getInterfererNote(), model.getNoteIds());
        domainReference.putDomainObject(domain.getId(), domain.getStatus(), domain,
                com.sellenia.sitesurvey.model.interferer.Interferer.class);
    }
}
