/*
 * Combines several optimization criteria calculators into one score and one status. setModel
 * builds the calculators through the factory service, so setFactoryService must come first. Every
 * other method reads the map that setModel builds, so calling any of them earlier fails on the
 * null map. Map selection, removal and planning context are forwarded to every calculator. The
 * ready, updating and complete checks each return true as soon as any one calculator reports it.
 */
package com.sellenia.engine;

import com.sellenia.factory.ObjectFactoryService;

import java.util.Hashtable;
import java.util.Iterator;

import org.apache.log4j.Logger;

public class OcEstimator implements AnalysisSession {
    private static Logger logger = Logger.getLogger("com.sellenia.planning.criteria");

    private ObjectFactoryService factoryService;
    /**
     * Keyed by calculator instance, with the configured NamedValue as the value. If the factory
     * returns an instance already present, the later element replaces the earlier one.
     */
    private Hashtable criteriaMap;

    /**
     * The argument is not used.
     */
    public OcEstimator(UnusedHolder unused) {
    }

    public void setFactoryService(ObjectFactoryService factoryService) {
        this.factoryService = factoryService;
    }

    /**
     * returns the summed score of all criteria whose configured value is positive
     */
    public double computeScore(ObservationList samples) {
        double energy = 0;
        Iterator iter = criteriaMap.keySet().iterator();
        OptimizationCriteriaCalculator criteria;
        NamedValue element;
        while (iter.hasNext()) {
            criteria = (OptimizationCriteriaCalculator)iter.next();
            element = (NamedValue) criteriaMap.get(criteria);
            // The configured value acts only as an on/off switch, not a weight. With values 0.5, 0
            // and 2, the first and third scores are added unscaled and the second is skipped. An
            // empty map gives 0.
            if (element.getValue() > 0.0) {
            	energy += criteria.computeScore(samples);
            }
        }
        return energy;
    }

    /**
     * sets optimization criteria required
     */
    public void setModel(OptimizationCriteriaConfig config) {
        if (logger.isDebugEnabled()) {
            logger.debug("OCEstimator: using configuration:" + config.getName());
        }
        // A new map replaces the old one, so calculators from an earlier configuration no longer
        // receive calls.
        criteriaMap = new Hashtable();
        Iterator iter = config.getCriteria().iterator();
        NamedValue element;
        while (iter.hasNext()) {
            element = (NamedValue) iter.next();
            // Each criterion's name is the role passed to the factory service; the result is cast,
            // so an object of another type causes a ClassCastException.
            OptimizationCriteriaCalculator criteria = (OptimizationCriteriaCalculator) factoryService.createObject(element.getName());
            criteriaMap.put(criteria, element);
            if (logger.isDebugEnabled()) {
                logger.debug("OCEstimator: using criteria:" + element.getName());
            }
        }
    }

    /**
     * passes the planning context to every criteria calculator
     */
    public void setMapState(PlanningContext planningContext) {
        Iterator iter = criteriaMap.keySet().iterator();
        OptimizationCriteriaCalculator criteria;
        while (iter.hasNext()) {
            criteria = (OptimizationCriteriaCalculator)iter.next();
            criteria.setMapState(planningContext);
        }
    }

    /**
     * passes the selected map to every criteria calculator
     */
    public void selectMap(long floorIndex) {
        Iterator iter = criteriaMap.keySet().iterator();
        OptimizationCriteriaCalculator criteria;
        while (iter.hasNext()) {
            criteria = (OptimizationCriteriaCalculator)iter.next();
            criteria.selectMap(floorIndex);
        }
    }

 
    public void removeMap(long floorIndex) {
        Iterator iter = criteriaMap.keySet().iterator();
        OptimizationCriteriaCalculator criteria;
        while (iter.hasNext()) {
            criteria = (OptimizationCriteriaCalculator)iter.next();
            criteria.removeMap(floorIndex);
        }
    }
    

    /**
     * returns true if at least one criteria calculator is ready
     */
    public boolean isReady() {
        // Any one ready calculator is enough; an empty map gives false.
        Iterator iter = criteriaMap.keySet().iterator();
        OptimizationCriteriaCalculator criteria;
        while (iter.hasNext()) {
            criteria = (OptimizationCriteriaCalculator)iter.next();
            if (criteria.isReady()) {
            	return true;
            }
        }
        return false;
    }

    /**
     * returns true if at least one criteria is being updated
     */
    public boolean isUpdating() {
        // True as soon as one calculator is updating; an empty map gives false.
        Iterator iter = criteriaMap.keySet().iterator();
        OptimizationCriteriaCalculator criteria;
        while (iter.hasNext()) {
            criteria = (OptimizationCriteriaCalculator)iter.next();
            if (criteria.isUpdating()) {
            	return true;
            }
        }
        return false;
    }
    
    /**
     * returns true if at least one criteria is complete
     */
    public boolean isComplete() {
        // True as soon as one calculator is complete, not when all are; an empty map gives false.
        Iterator iter = criteriaMap.keySet().iterator();
        OptimizationCriteriaCalculator criteria;
        while (iter.hasNext()) {
            criteria = (OptimizationCriteriaCalculator)iter.next();
            if (criteria.isComplete()) {
            	return true;
            }
        }
        return false;
    }

}
