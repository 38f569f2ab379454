/*
 * Wraps the domain and binary store in a measurement mapper and runs it against a counting sink.
 * It then prints how many measurements were pushed and returns null. The count lives in a
 * one-element array shared with the sink.
 */
package com.sellenia.sitesurvey.project.export.wcs.calibration;

import com.sellenia.sitesurvey.model.SiteSurveyDomain;
import com.sellenia.sitesurvey.project.DomainOperation;
import com.sellenia.survey.esx.store.BinaryStore;

import java.io.IOException;

/**
 * Checks whether some measurements get through to the consumer.
 */
class MeasurementMapperOperation implements DomainOperation {

    public Object doWithDomain(SiteSurveyDomain domain, BinaryStore binaryStore) throws IOException {
        PositioningAlgorithmMeasurementMapper mapper = new PositioningAlgorithmMeasurementMapper(domain, new StoreBackedActiveProject(this, binaryStore));
        long[] holder = new long[1];
        mapper.map(new CountingRadioMeasurementSink(this, holder));
        System.out.println("points " + holder[0]);
        return null;
    }

}
