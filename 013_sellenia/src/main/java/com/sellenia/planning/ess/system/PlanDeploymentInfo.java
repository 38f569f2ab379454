/*
 * Gives the radio type of a deployed radio by UUID, either one at a time or as a whole map.
 */
package com.sellenia.planning.ess.system;

import com.sellenia.sitesurvey.model.accesspoint.RadioType;

import java.util.Map;
import java.util.UUID;

public interface PlanDeploymentInfo {

    RadioType getTypeForRadio(UUID radioId);
    
    Map<UUID, RadioType> toMap();

}
