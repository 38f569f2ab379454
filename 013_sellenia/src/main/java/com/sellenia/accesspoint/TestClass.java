package com.sellenia.accesspoint;

import com.sellenia.sitesurvey.SiteSurveyApplication;

/**
 * A test class that is loaded by name and executed against the running application.
 */
public interface TestClass {
    /**
     * Any exception thrown here is wrapped by TestClassRunner in an ActiveSurveyException.
     */
    public void execute(SiteSurveyApplication application) throws Exception;
}
