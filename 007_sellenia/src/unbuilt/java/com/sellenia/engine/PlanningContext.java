/*
 * Planning state shared by the engine: extends the planning facade and multi-task progress
 * provider and exposes the analysis session, result, channel data, frequency policy, per-floor
 * access point lists and coverage, model, maps by floor and quantity service.
 */
package com.sellenia.engine;

import com.sellenia.planning.facade.FrequencyPolicy;
import com.sellenia.planning.facade.PlanningManagerFacade;
import com.sellenia.positioning.quantity.service.QuantityService;
import com.sellenia.progress.MultiTaskProgressProvider;

import java.util.HashMap;
import java.util.List;

/**
 * Planning context.
 *
 */
public interface PlanningContext extends PlanningManagerFacade, MultiTaskProgressProvider {


    Object getAttribute(String name);

    AnalysisSession getAnalysisSession();

    PlanningResult getPlanningResult();

    ChannelInfoProvider getChannelInfoProvider();

    FrequencyPolicy getFrequencyPolicy();

    /**
     * Called with a floor id to get the access point ids handed to the channel allocation.
     */
    List getFloorList(long l);

    double getCoverage(long l);

    public SourceIndex getSourceIndex();

    PlanningModel getPlanningModel();

    HashMap getMapsByFloorId();

    QuantityService getQuantityService();

    /**
     * @return the planning level
     */
    int getLevel();

    ChannelInfo getChannelInfo(int channel);

}
