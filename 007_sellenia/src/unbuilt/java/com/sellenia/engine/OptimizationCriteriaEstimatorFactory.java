/*
 * Avalon factory registered under "OptimizationCriteriaEstimator"/"default" that builds a new
 * OcEstimator per request, each given the shared criteriaFactory holder and the factory service.
 * Under a container, service() supplies the factory service before initialize() registers it; the
 * one-argument constructor registers at once.
 */
package com.sellenia.engine;

import com.sellenia.factory.ObjectFactory;
import com.sellenia.factory.ObjectFactoryService;

import org.apache.avalon.framework.activity.Initializable;
import org.apache.avalon.framework.configuration.Configurable;
import org.apache.avalon.framework.configuration.Configuration;
import org.apache.avalon.framework.configuration.ConfigurationException;
import org.apache.avalon.framework.service.ServiceException;
import org.apache.avalon.framework.service.ServiceManager;
import org.apache.avalon.framework.service.Serviceable;

/**
 * Creates {@link OcEstimator} instances.
 */
public class OptimizationCriteriaEstimatorFactory implements ObjectFactory,
        Initializable, Configurable, Serviceable {

    protected ObjectFactoryService objectFactoryService;
    /**
     * One holder instance, created with the factory, is passed to every estimator.
     */
    protected UnusedHolder criteriaFactory = new UnusedHolder();

    public OptimizationCriteriaEstimatorFactory() {
    }

    public OptimizationCriteriaEstimatorFactory(
            ObjectFactoryService objectFactoryService) {
        this.objectFactoryService = objectFactoryService;
        initialize();
    }

    public void service(ServiceManager manager) throws ServiceException {
        this.objectFactoryService = (ObjectFactoryService) manager
                .lookup(ObjectFactoryService.ROLE);
    }

    public void initialize() {
        objectFactoryService.register("OptimizationCriteriaEstimator", "default", this);
    }

    /**
     * The name argument is not read; each call returns a new estimator.
     */
    public Object createObject(String s) {
        OcEstimator estimator = new OcEstimator(criteriaFactory);
        estimator.setFactoryService(objectFactoryService);
        return estimator;
    }

    /**
     * Nothing is read from the configuration, so estimators depend only on the holder and the
     * service.
     */
    public void configure(Configuration configuration) throws ConfigurationException {

    }

}
