package com.sellenia.sitesurvey.project;

import com.sellenia.sitesurvey.model.SiteSurveyDomain;
import com.sellenia.survey.esx.store.BinaryStore;

import java.io.IOException;

/**
 * Work done on a project read by {@link DomainReader}: gets the read-only domain and the project's binary store,
 * which is closed once the operation returns.
 */
public interface DomainOperation {

    Object doWithDomain(SiteSurveyDomain domain, BinaryStore binaryStore) throws IOException;
}
