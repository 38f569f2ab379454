/*
 * Passes every domain call to the wrapped domain except getRailModel, which returns the rail model
 * given at construction. The mapper uses this to present a domain without rails.
 */
package com.sellenia.sitesurvey.project.export.wcs.calibration;

import com.sellenia.sitesurvey.model.ProxyDomain;
import com.sellenia.sitesurvey.model.SiteSurveyDomain;
import com.sellenia.sitesurvey.model.rails.RailModel;

class RailModelOverrideDomain extends ProxyDomain {
    

    final RailModel proxyRailModel ;
    final PositioningAlgorithmMeasurementMapper mapper;

    RailModelOverrideDomain(PositioningAlgorithmMeasurementMapper mapper, SiteSurveyDomain domain, RailModel proxyRailModel) {
        super(domain);
        this.mapper = mapper;
        this.proxyRailModel = proxyRailModel;
    }
    @Override
    public RailModel getRailModel() {
       return proxyRailModel;
    }
    
    
    
}
