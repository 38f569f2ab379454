/*
 * Declares how a plan is written into a site survey domain. deployTo returns a PlanDeploymentInfo
 * with radio types, and separate calls deploy disabled radios and channels. forEachRadio applies
 * one operation to each radio, and two setters tune evaluation and the guard interval.
 */
package com.sellenia.planning.ess.system;

import com.sellenia.commons.specification.Specification;
import com.sellenia.planning.api.model.DeploymentPlan.RadioChannelOperation;
import com.sellenia.sitesurvey.model.SiteSurveyDomain;
import com.sellenia.sitesurvey.model.accesspoint.AccessPoint;

public interface PlanDeploymentService {
    
    public PlanDeploymentInfo deployTo(
        SiteSurveyDomain pDomainModel);
    
    public void deployDisableRadiosTo(
        SiteSurveyDomain pDomainModel);
    
    public void deployChannelsTo(
        SiteSurveyDomain pDomainModel);


    public void forEachRadio(
        final RadioChannelOperation pOperation);
    

    public void setEvaluationSpecification(
        final Specification<AccessPoint> pEvaluationSpecification);


    public void setShortGuardIntervalEnabled(
        final boolean pEnabled);
    
}
