/*
 * Converts a domain Note into its serialized model form and registers it. The model receives the
 * base fields, then the note's id as a UUID, its text, its history, and a list of image ids in the
 * order the domain returns them. Only references to images are written, not the images themselves.
 */
package com.sellenia.sitesurvey.project.json.converter;

import com.sellenia.sitesurvey.model.image.Image;
import com.sellenia.sitesurvey.model.note.Note;
import com.sellenia.sitesurvey.project.json.InvalidProjectFormatException;
import com.sellenia.sitesurvey.project.json.ModelReference;
import com.sellenia.survey.model.entity.EntityStatus;
import com.sellenia.survey.model.entity.ID;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class NoteDomainToModelConverter implements DomainToModelConverter<Note> {

    @Override
    public void domainToModel(ID id, EntityStatus status, Note domain, ModelReference modelReference) throws InvalidProjectFormatException {
        com.sellenia.ess.model.Note model = new com.sellenia.ess.model.Note();
        
        ConverterUtils.copyBaseFieldsDomainToModel(domain, model);
        model.setId(domain.getId().toUuid());
        model.setText(domain.getText());
        List<UUID> imageIds = new ArrayList<>();
        // Each image becomes just its UUID; the reverse converter resolves these ids against
        // images already in the domain reference.
        for (Image noteImage : domain.getImages()) {
            imageIds.add(noteImage.getId().toUuid());
        }
        model.setImageIds(imageIds);
        model.setHistory(ConverterUtils.copyObjectHistoryDomainToModel(domain.getHistory()));
        
        modelReference.putModelObject(model, com.sellenia.ess.model.Note.class);
    }

}
