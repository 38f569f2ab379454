package com.sellenia.sitesurvey.project.json.converter;

import com.sellenia.sitesurvey.project.json.InvalidProjectFormatException;
import com.sellenia.sitesurvey.project.json.ModelReference;
import com.sellenia.survey.model.entity.EntityStatus;
import com.sellenia.survey.model.entity.ID;

/**
 * Writes one domain object into the project file model (the objects the project writer turns into JSON).
 */
public interface DomainToModelConverter<D> {

    void domainToModel(ID id, EntityStatus status, D domain, ModelReference modelReference) throws InvalidProjectFormatException;
}
