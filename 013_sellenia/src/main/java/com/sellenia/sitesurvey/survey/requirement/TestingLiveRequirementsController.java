/*
 * Builds the live requirements controller without a ViewOffsetManager and reports the sidekick as
 * always connected. As a result, getActiveRequirementWlanAdapter returns the adapter selected in
 * WlanAdapterService instead of RAW_ADAPTER.
 */
package com.sellenia.sitesurvey.survey.requirement;

import com.sellenia.accesspoint.ActiveSurveyController;
import com.sellenia.accesspoint.AssociationSource;
import com.sellenia.accesspoint.CommandHistory;
import com.sellenia.sitesurvey.model.accesspoint.grouping.IGroupingLogicFactory;
import com.sellenia.sitesurvey.model.requirements.RequirementsService;
import com.sellenia.survey.application.wlanAdapter.WlanAdapterService;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;

public class TestingLiveRequirementsController extends LiveRequirementsController {
    public TestingLiveRequirementsController(
            IGroupingLogicFactory groupingLogicFactory,
            RequirementsService requirementsService,
            CommandHistory commandExecutor,
            WlanAdapterService wlanAdapterService,
            ThrottlingTimer throttler,
            ExecutorService calculatingExecutorService,
            Executor executor,
            AssociationSource associationSource,
            ActiveSurveyController activeSurveyManager) {
        super(groupingLogicFactory, requirementsService, commandExecutor, wlanAdapterService, throttler, calculatingExecutorService, executor, associationSource, activeSurveyManager, null);
    }

    /**
     * Overrides the base check, which would return false because the ViewOffsetManager passed up
     * is null.
     */
    @Override
    protected boolean isSidekickConnected() {
        return true;
    }
}
