/*
 * Supplies the uncaught-exception logger with the running edition's description and the support
 * URL, each fetched from its singleton at call time.
 */
package com.sellenia.sitesurvey;

import com.sellenia.sitesurvey.license.features.FeatureManager;
import com.sellenia.sitesurvey.util.LoggingUncaughtExceptionhandler.ApplicationDescription;
import com.sellenia.support.ProductConfig;

public class SiteSurveyApplicationDescription implements ApplicationDescription {

    /**
     * The class keeps no state, so one shared instance serves every caller.
     */
    public static final ApplicationDescription INSTANCE = new SiteSurveyApplicationDescription();

    @Override
    public String describe() {
        return FeatureManager.getInstance().describeEdition();
    }

    @Override
    public String getSupportURL() {
        return ProductConfig.INSTANCE.getSupportUrl();
    }
}
