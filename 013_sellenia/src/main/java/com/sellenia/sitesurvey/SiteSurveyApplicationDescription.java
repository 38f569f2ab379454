/*
 * Supplies the application description used by the logging uncaught-exception handler: the edition
 * text from the feature manager and the support URL from the product-information singleton.
 */
package com.sellenia.sitesurvey;

import com.sellenia.commons.productInformation.ProductInformationUtil;
import com.sellenia.sitesurvey.license.features.FeatureManager;
import com.sellenia.sitesurvey.util.LoggingUncaughtExceptionhandler;

public class SiteSurveyApplicationDescription implements LoggingUncaughtExceptionhandler.ApplicationDescription {
    /**
     * A shared stateless instance; each call reads the current values from those singletons.
     */
    public final static LoggingUncaughtExceptionhandler.ApplicationDescription INSTANCE = new SiteSurveyApplicationDescription();

    @Override
    public String describe() {
        return FeatureManager.getInstance().describeEdition();
    }

    @Override
    public String getSupportURL() {
        return ProductInformationUtil.INSTANCE.getSupportURL();
    }
}
