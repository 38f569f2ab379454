/*
 * Holds one current visualization problem as a string key and tells registered listeners whenever
 * it is set or cleared. Reporting replaces any earlier key, so only the latest problem is kept,
 * and clearing sets it back to NO_PROBLEMS.
 */
package com.sellenia.sitesurvey.heatmap;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.commons.event.UpdateSupport;

public class VisualizationProblemReporter {

    public static final String NO_PROBLEMS = "";

    /**
     * The keys below are plain strings; reportProblem stores whatever string it is given, not only
     * these constants.
     */
    public static final String MISSING_TEST_SURVEYS = "missingTestSurveys";

    public static final String MISSING_TOPOLOGY = "missingTopology";

    public static final String DIFFERENCE_MISSING_TEST_SURVEYS = "differenceMissingTestSurveys";

    public static final String NO_SPECTRUM_DATA_AVAILABLE = "noSpectrumDataAvailable";

    public static final String NO_INTERFERER_DATA_AVAILABLE = "noInterfererDataAvailable";

    public static final String NO_CAPACITY_REQUIREMENTS_AVAILABLE = "noCapacityRequirementsAvailable";

    public static final String CAPACITY_VISUALIZATION_DOES_NOT_SUPPORT_POINT_MODE = "capacityVisualizationDoesNotSupportPointMode";

    private final UpdateSupport updateSupport = new UpdateSupport();

    /**
     * Starts as NO_PROBLEMS, so getCurrentProblemKey returns that until a problem is reported.
     */
    private String problemKey = NO_PROBLEMS;

    public VisualizationProblemReporter() {}

    public String getCurrentProblemKey() {
        return problemKey;
    }

    public void reportProblem(String problemKey) {
        this.problemKey = problemKey;
        // Listeners are notified on every call, even when the same key is reported again.
        fireUpdated();
    }

    public void clearProblems() {
        this.problemKey = NO_PROBLEMS;
        fireUpdated();
    }

    public void addUpdateListener(UpdateListener listener) {
        updateSupport.addUpdateListener(listener);
    }

    private void fireUpdated() {
        updateSupport.stateUpdated();
    }

}
