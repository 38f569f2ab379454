/*
 * Converts a domain interferer into an interferer model. It writes the location only when the
 * position is known and the note ids only when notes exist. It always writes a list of instance
 * ids, which may be empty. The finished model is then stored in the model reference.
 */
package com.sellenia.sitesurvey.project.json.converter;

import com.sellenia.sitesurvey.model.interferer.Interferer;
import com.sellenia.sitesurvey.model.interferer.InterfererNote;
import com.sellenia.sitesurvey.model.note.Note;
import com.sellenia.sitesurvey.project.json.InvalidProjectFormatException;
import com.sellenia.sitesurvey.project.json.ModelReference;
import com.sellenia.survey.model.entity.EntityStatus;
import com.sellenia.survey.model.entity.ID;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public class InterfererDomainToModelConverter implements DomainToModelConverter<Interferer> {

    @Override
    public void domainToModel(ID id, EntityStatus status, Interferer domain, ModelReference modelReference)
            throws InvalidProjectFormatException {
        com.sellenia.ess.model.Interferer model = new com.sellenia.ess.model.Interferer();
        ConverterUtils.copyBaseFieldsDomainToModel(domain, model);

        // An unknown position leaves the model location unset, and the reverse converter reads
        // that as a null position.
        if (!domain.getPosition().isUnknown()) {
            model.setLocation(ConverterUtils.floorPlanCoordDomainToModel(domain.getPosition()));
        }

        InterfererNote interfererNote = domain.getInterfererNote();
        // A null holder, a null note collection or an empty one all leave the note ids unset
        // rather than empty.
        if (interfererNote != null && interfererNote.getNotes() != null && !interfererNote.getNotes().isEmpty()) {
            List<UUID> noteIds = new ArrayList<>();
            for (Note domainNote : interfererNote.getNotes()) {
                noteIds.add(domainNote.getId().toUuid());
            }
            model.setNoteIds(noteIds);
        }

        // Unlike the note ids, the instance ids are always set, as an empty list when there are
        // none. The list order follows the set's iteration order.
        Set<ID> instances = domain.getInstanceIds();
        if (!instances.isEmpty()) {
            List<UUID> instanceIds = new ArrayList<>();
            for (ID instanceId : instances) {
                instanceIds.add(instanceId.toUuid());
            }
            model.setInstanceIds(instanceIds);
        } else {
            model.setInstanceIds(new ArrayList<>());
        }

        modelReference.putModelObject(model, com.sellenia.ess.model.Interferer.class);
    }
}
