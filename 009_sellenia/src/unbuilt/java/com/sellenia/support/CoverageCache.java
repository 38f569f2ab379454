/*
 * Stores an estimated RF area per access point plus one merged Shape built from those areas,
 * shared by ApCoverageController and NeighborCoverageController. Per-AP areas are filled once per
 * AP through computeCoverage and kept in a concurrent map, while the merged shape is a plain
 * field. Removing an AP or resetting also drops the merged shape, since that shape was built from
 * the per-AP areas.
 */
package com.sellenia.support;

import com.sellenia.sitesurvey.model.accesspoint.AccessPoint;
import com.sellenia.visualization.rf.LocationRFArea;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

import javafx.scene.shape.Shape;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class CoverageCache {
	
    private static final Logger log = LoggerFactory.getLogger(CoverageCache.class);
    
    private Shape mergedCoverage = null;    
    /**
     * ConcurrentHashMap rejects null keys; when a provider returns null, computeIfAbsent stores
     * nothing, so that AP is computed again on the next call.
     */
    private Map<AccessPoint, LocationRFArea<Integer>> coverageByAp = new ConcurrentHashMap<>();
    
    void reset() {
    	if (log.isTraceEnabled()) {
    		log.trace("resetAll");
		}
        mergedCoverage = null;
        coverageByAp.clear();
    }    
    
    void resetMergedCoverage() {
    	if(log.isTraceEnabled()) {
    		log.trace("resetMergedCoverage");
    	}
        mergedCoverage = null;
    }
    
    void resetAp(AccessPoint accessPoint) {
    	if(log.isTraceEnabled()) {
    		log.trace("resetAP ap:" + accessPoint);
    	}
        coverageByAp.remove(accessPoint);
        resetMergedCoverage();
    }
    
    boolean hasMergedCoverage() {
    	return mergedCoverage != null;
    }
    
    void setMergedCoverage(Shape coverage) {
    	if(log.isTraceEnabled()) {
    		log.trace("setMergedCoverage");
    	}
    	mergedCoverage = coverage;
    }
    
    Shape getMergedCoverage() {
    	return mergedCoverage;
    }
    
    /**
     * The provider runs only when the AP has no stored area.
     */
    void computeCoverage(AccessPoint accessPoint, Function<AccessPoint, LocationRFArea<Integer>> provider) {
        coverageByAp.computeIfAbsent(accessPoint,provider);
    }
    
    LocationRFArea<Integer> getCoverage(AccessPoint accessPoint) {
        return coverageByAp.get(accessPoint);
    }
    
    /**
     * Returns the live key view, so later removals show through to the caller.
     */
    public Set<AccessPoint> getAccessPoints() {
        return coverageByAp.keySet(); 
    }    
}
