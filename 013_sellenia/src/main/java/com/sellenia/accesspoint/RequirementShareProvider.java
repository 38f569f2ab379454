/*
 * Gives the requirement share of one map or a set of maps, and lets callers subscribe to changes
 * that make those shares stale.
 */
package com.sellenia.accesspoint;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.survey.model.map.Map;

import java.util.Set;

public interface RequirementShareProvider
{
    double getShareForMaps( Set<Map> maps );


    double getShareForMap( Map map );


    void addUpdateListener( UpdateListener updateListener );

}
