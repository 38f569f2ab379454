package com.sellenia.sitesurvey.ui.accesspoint;

import com.sellenia.survey.model.map.Position;

/**
 * Makes the position an access point is placed at from an estimated one, e.g. marked as suggested.
 */
public interface PositionFactory {

    Position create(Position position);
}
