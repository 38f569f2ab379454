/*
 * Exposes SuggestedPosition.createFrom through a shared instance; each create call turns a real
 * map position into a suggested one.
 */
package com.sellenia.sitesurvey.ui.accesspoint;

import com.sellenia.sitesurvey.model.accesspoint.SuggestedPosition;
import com.sellenia.survey.model.map.Position;

public class SuggestedPositionFactory {

    public static final SuggestedPositionFactory SUGGESTED_POSITION_FACTORY = new SuggestedPositionFactory();

    public Position create(Position realPosition) {
        return SuggestedPosition.createFrom(realPosition);
    }

}
