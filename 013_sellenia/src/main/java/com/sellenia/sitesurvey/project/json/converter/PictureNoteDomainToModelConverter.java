/*
 * Converts a domain PictureNote into its serialized model form. It copies the base fields and
 * turns the position into a floor-plan coordinate. The attached notes become a list of note UUIDs,
 * and the model object is registered with the model reference.
 */
package com.sellenia.sitesurvey.project.json.converter;

import com.sellenia.sitesurvey.model.note.Note;
import com.sellenia.sitesurvey.model.picturenote.PictureNote;
import com.sellenia.sitesurvey.project.json.InvalidProjectFormatException;
import com.sellenia.sitesurvey.project.json.ModelReference;
import com.sellenia.survey.model.entity.EntityStatus;
import com.sellenia.survey.model.entity.ID;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class PictureNoteDomainToModelConverter implements DomainToModelConverter<PictureNote> {

    @Override
    public void domainToModel(ID id, EntityStatus status, PictureNote domain, ModelReference modelReference) throws InvalidProjectFormatException {
        com.sellenia.ess.model.PictureNote model = new com.sellenia.ess.model.PictureNote();

        ConverterUtils.copyBaseFieldsDomainToModel(domain, model);
        model.setLocation(ConverterUtils.floorPlanCoordDomainToModel(domain.getPosition()));
        List<UUID> noteIds = new ArrayList<>();
        // When getNotes is null or containsNotes reports false, the model still gets an empty
        // list, never null.
        if(domain.getNotes() != null && domain.containsNotes()) {
            for (Note domainNote : domain.getNotes()) {
                noteIds.add(domainNote.getId().toUuid());                
            }
        }
        // Only note ids are stored; the note objects are written by the note converter.
        model.setNoteIds(noteIds);
        
        modelReference.putModelObject(model, com.sellenia.ess.model.PictureNote.class);
    }
}
