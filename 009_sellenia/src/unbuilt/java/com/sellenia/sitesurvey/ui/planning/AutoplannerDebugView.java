/*
 * Keeps one assisted-planning debug window for the whole application in static fields. The first
 * call creates the shared data and the view and shows them on the JavaFX thread, and later calls
 * reset both and show the same window again.
 */
package com.sellenia.sitesurvey.ui.planning;

import com.sellenia.planning.api.util.AssistedPlanningDebugViewData;
import com.sellenia.sitesurvey.model.SiteSurveyDomain;
import com.sellenia.sitesurvey.ui.planning.assisted.debug.AssistedPlanningDebugView;
import com.sellenia.ui.javafx.JavaFXUtil;

public class AutoplannerDebugView {

    public static AssistedPlanningDebugViewData debugViewControls;
    private static AssistedPlanningDebugView tweaks;

    public static void showDebugWindow(SiteSurveyDomain domain) {
        // A null data field means no window exists yet; the domain is used only on this first
        // call.
        if (debugViewControls == null) {
            debugViewControls = new AssistedPlanningDebugViewData();
            tweaks = new AssistedPlanningDebugView(debugViewControls, domain);
            JavaFXUtil.runLaterInJfxThread(() -> tweaks.createAndShow());
        }
        else {
            debugViewControls.reset();
            tweaks.reset();
            JavaFXUtil.runLaterInJfxThread(() -> tweaks.show());
        }
    }

}
