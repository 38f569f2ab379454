package com.sellenia.sitesurvey.project.json.converter;

import com.sellenia.ess.model.Base;
import com.sellenia.sitesurvey.project.json.DomainReference;
import com.sellenia.sitesurvey.project.json.InvalidProjectFormatException;

/**
 * Turns one object of the project file model into domain objects. postConversionOperations runs once after all
 * objects of a component are converted, for links to objects converted later.
 */
public interface ModelToDomainConverter<M extends Base> {

    void modelToDomain(M model, DomainReference domainReference) throws InvalidProjectFormatException;

    default void postConversionOperations(DomainReference domainReference) throws InvalidProjectFormatException {
    }
}
