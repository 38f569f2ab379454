package com.sellenia.sitesurvey.license.features;

/**
 * Told each time someone attempts to use a feature (FeatureManager.useFeature).
 */
public interface FeatureManagerListener {

    void featureInvoked(String featureName);
}
