package com.sellenia.sitesurvey.license.features;

/**
 * Told by {@link FeatureManager#useFeature(String)} each time someone attempts to use a feature.
 */
public interface FeatureManagerListener {

    void featureInvoked(String featureName);
}
