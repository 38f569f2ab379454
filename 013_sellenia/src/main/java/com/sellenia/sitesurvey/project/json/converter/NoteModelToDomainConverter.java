/*
 * Applies a serialized note to the matching domain Note, creating it if none exists for the id.
 * History and text are copied first. The note's attached images are then reconciled with the
 * model's image id list: missing images are added and images the list no longer names are removed.
 * Base fields are copied last, and the note is stored back.
 */
package com.sellenia.sitesurvey.project.json.converter;

import com.sellenia.ess.model.Note;
import com.sellenia.sitesurvey.model.image.Image;
import com.sellenia.sitesurvey.project.json.DomainReference;
import com.sellenia.sitesurvey.project.json.InvalidProjectFormatException;
import com.sellenia.survey.model.entity.ID;

import java.util.Map;
import java.util.UUID;
import java.util.function.Function;
import java.util.stream.Collectors;

public class NoteModelToDomainConverter implements ModelToDomainConverter<Note> {

    @Override
    public void modelToDomain(Note model, DomainReference domainReference) 
            throws InvalidProjectFormatException {
        
        // Reusing an existing domain object keeps its identity and current images, which is why
        // images are reconciled rather than reassigned.
        com.sellenia.sitesurvey.model.note.Note domain = domainReference.getDomainObject(new ID(model.getId()), com.sellenia.sitesurvey.model.note.Note.class);
        if (domain == null) {
            domain = new com.sellenia.sitesurvey.model.note.Note(new ID(model.getId()));
        }

        ConverterUtils.copyObjectHistoryModelToDomain(model.getHistory(), domain.getHistory());
        
        domain.setText(model.getText());
        // Images still left in this map after the loop are no longer referenced by the model and get removed
        Map<ID, Image> currentImages = domain.getImages().stream().collect(Collectors.toMap(i -> i.getId(), Function.identity()));
        // A null or empty id list skips the loop, so every currently attached image stays in the
        // map and is removed below.
        if (model.getImageIds() != null && !model.getImageIds().isEmpty()) {
            for (UUID imageId : model.getImageIds()) {
                // Images must already be in the domain reference when the note is converted;
                // otherwise the conversion fails with the exception below.
                Image image = domainReference.getDomainObject(new ID(imageId), Image.class);
                if (image == null) {
                    throw new InvalidProjectFormatException("Note "+model.getId().toString()+" refers to nonexisting image "+imageId.toString());
                }
                // Domain holds A and B, model lists B and C: B is found and kept, C returns null
                // and is added, and A stays in the map for removal. A duplicate id in the list
                // finds nothing the second time and reaches addImage again.
                if (currentImages.remove(image.getId()) == null) {
                    domain.addImage(image);
                }
            }
        }
        for (Image toRemove : currentImages.values()) {
            domain.removeImage(toRemove);
        }

        ConverterUtils.copyBaseFieldsModelToDomain(model, domain);
        domainReference.putDomainObject(domain.getId(), domain.getStatus(), domain, com.sellenia.sitesurvey.model.note.Note.class);
    }

}
