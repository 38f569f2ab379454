package com.sellenia.sitesurvey.model.survey.recording.ping;

import com.domainlanguage.time.TimeInterval;

/**
 * Pairs an association with the time interval it covers.
 */
public interface AssociationInterval {

    TimeInterval getTimeInterval();

    Association getAssociation();
}
