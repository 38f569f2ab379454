/*
 * Declares per-survey access to stored signal statistics: checking or reading the algorithm
 * version they were built with, and opening streams to write or read them.
 */
package com.sellenia.sitesurvey.model.survey;

import com.sellenia.survey.esx.store.RecordNotFoundException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public interface ProjectDataGateway {

    boolean hasValidSignalStatistics(long surveyId, String version);

    String getSignalStatisticsAlgorithmVersion(long surveyId);

    OutputStream openSignalStatisticsOutputStream(long surveyId) throws IOException;

    /**
     * Declares RecordNotFoundException besides IOException, so callers must handle both.
     */
    InputStream openSignalStatisticsInputStream(long surveyId) throws IOException, RecordNotFoundException;
}
