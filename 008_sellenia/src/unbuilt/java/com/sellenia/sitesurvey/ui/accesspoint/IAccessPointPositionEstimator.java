/*
 * Strategy that computes a map position for a given access point.
 */
package com.sellenia.sitesurvey.ui.accesspoint;

import com.sellenia.sitesurvey.model.accesspoint.DefaultRadio;
import com.sellenia.survey.model.map.Position;

public interface IAccessPointPositionEstimator {
	Position estimatePosition(DefaultRadio accessPoint);
}
