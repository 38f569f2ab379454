/*
 * Applies a serialized picture note to the matching domain PictureNote, creating it if the domain
 * reference holds none for the id. Base fields are copied first, then the position is set and the
 * attached notes are reconciled through ConverterUtils. The object is then stored back under its
 * id and status.
 */
package com.sellenia.sitesurvey.project.json.converter;

import com.sellenia.ess.model.PictureNote;
import com.sellenia.sitesurvey.project.json.DomainReference;
import com.sellenia.sitesurvey.project.json.InvalidProjectFormatException;
import com.sellenia.survey.model.entity.ID;
import com.sellenia.survey.model.map.NullPosition;

public class PictureNoteModelToDomainConverter implements ModelToDomainConverter<PictureNote> {

    @Override
    public void modelToDomain(PictureNote model, DomainReference domainReference) 
            throws InvalidProjectFormatException {
        
        com.sellenia.sitesurvey.model.picturenote.PictureNote domain = domainReference.getDomainObject(new ID(model.getId()), com.sellenia.sitesurvey.model.picturenote.PictureNote.class);
        if (domain == null) {
            domain = new com.sellenia.sitesurvey.model.picturenote.PictureNote(new ID(model.getId()));
        }

        ConverterUtils.copyBaseFieldsModelToDomain(model, domain);
        // A model with no location resets the position to NullPosition.INSTANCE, so an existing
        // position is cleared rather than kept. The domain reference is passed along for the
        // coordinate conversion.
        if(model.getLocation() != null) {
            domain.setPosition(ConverterUtils.floorPlanCoordModelToDomain(model.getLocation(), domainReference));
        } else {
            domain.setPosition(NullPosition.INSTANCE);
        }
        // Note membership is reconciled against the model's note id list by the shared helper
        // instead of being handled here.
        ConverterUtils.ensureNotesAreSame(domainReference, model, domain, model.getNoteIds());

        domainReference.putDomainObject(domain.getId(), domain.getStatus(), domain, com.sellenia.sitesurvey.model.picturenote.PictureNote.class);
    }
}
