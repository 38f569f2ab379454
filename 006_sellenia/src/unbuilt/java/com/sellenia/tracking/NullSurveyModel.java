/*
 * SurveyModel with no data behind it: identification, name and route come back null, both ids are
 * 0 and both data flags are false, so callers must cope with the nulls.
 */
package com.sellenia.tracking;

import com.sellenia.positioning.model.survey.SurveyModel;
import com.sellenia.positioning.model.survey.SurveyRoute;
import com.sellenia.rssinormalization.DeviceIdentification;

public final class NullSurveyModel implements SurveyModel {

    public DeviceIdentification getDeviceIdentification() {
        return null;
    }

    public long getGlobalId() {
        return 0;
    }

    public short getLocalId() {
        return 0;
    }

    public String getName() {
        return null;
    }

    public SurveyRoute getRoute() {
        return null;
    }

    public boolean isTestData() {
        return false;
    }

    public boolean isTrainingData() {
        return false;
    }

    /**
     * The route is discarded, so getRoute keeps returning null.
     */
    public void setRoute(SurveyRoute route) {

    }

}
