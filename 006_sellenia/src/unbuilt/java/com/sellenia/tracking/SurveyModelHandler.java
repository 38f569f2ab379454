/*
 * Contract for handling survey samples: it maps a band and channel to a QuantityID and is wired
 * through initialize with a particle store, a data store, the survey model and quantity services,
 * and an id source. It adds or removes samples by global id through a MapEventHandler, and takes
 * boolean test and training flags.
 */
package com.sellenia.tracking;

import com.sellenia.modelservice.SurveyMeasurementService;
import com.sellenia.positioning.model.survey.SurveyModelService;
import com.sellenia.positioning.quantity.QuantityID;
import com.sellenia.positioning.quantity.service.QuantityService;

public interface SurveyModelHandler {
    public QuantityID quantityFor(int band, int channel);

    /**
     * All collaborators arrive in this one call, so it has to run before the sample methods.
     */
    public void initialize(ParticleStore pf,
                           PositioningDataStore controller,
                           SurveyModelService surveyModelService,
                           QuantityService quantityService,
                           QuantityIdSource quantityIdSource);

    public void setTestData(boolean b);

    public void setTrainingData(boolean b);

    public void addSample(long globalId, MapEventHandler groupingStrategy);

    public void removeSample(long globalId, MapEventHandler groupingStrategy);

    public void addSampleItem(MapEventHandler groupingStrategy);

    public void setMeasurementService(SurveyMeasurementService measurementService);

}
