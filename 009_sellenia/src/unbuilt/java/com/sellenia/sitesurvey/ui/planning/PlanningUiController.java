/*
 * Declares the operations a planning UI controller offers: preparing the design workspace,
 * starting, deploying and ending live planning with an iteration number, locking the UI, choosing
 * the results band, showing summaries that compare current and proposed plan evaluations, and
 * wiring in layout controllers, iteration listeners and map layers.
 */
package com.sellenia.sitesurvey.ui.planning;

import com.sellenia.sitesurvey.ui.jfx.SiteSurveyLayoutController;
import com.sellenia.sitesurvey.ui.map.jfx.Layer;
import com.sellenia.wifi.FrequencyBand;
import com.sellenia.support.IterationListener;

import java.util.LinkedHashMap;
import java.util.Set;

public interface PlanningUiController {

	void ensureDesignWorkSpace();
	
	void startLivePlanning(int planningIteration);
	
	void deployingPlan();
	
	void endLivePlanning();
	
	void lockUiAndProperties(boolean locked);

	void setPlanningResultsBand(FrequencyBand band);
	
	void overlayToSummary(boolean onOff, PlanEvaluationValues current);
	
	void addApplicationLayoutController(SiteSurveyLayoutController controller);
	
	void addIterationListeners(IterationListener listener);
	
	public void linkToJfxLayers(LinkedHashMap<Object, Layer> mapToLayers);

	void showChannelPlanningSummary(PlanEvaluationValues current, PlanEvaluationValues proposed);

	void showNetworkSimulatorSummary(PlanEvaluationValues current, PlanEvaluationValues proposed,
			Set<String> deprecatedScenarios);
}
