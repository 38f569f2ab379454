/*
 * Declares one operation that takes an access point and returns a map position for it.
 */
package com.sellenia.sitesurvey.ui.accesspoint;

import com.sellenia.sitesurvey.model.accesspoint.AccessPoint;
import com.sellenia.survey.model.map.Position;

public interface IAccessPointPositionEstimator {

    Position estimatePosition(AccessPoint ap);
}
