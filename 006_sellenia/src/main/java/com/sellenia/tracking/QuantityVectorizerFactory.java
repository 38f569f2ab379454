/*
 * Registers itself with the factory service under QuantityVectorizer and timeSeries. It answers
 * each createObject call with a new SignalVectorizer over the profile map that configure built. In
 * the container flow, service must supply factoryService before initialize registers; the second
 * constructor takes the service and registers at once.
 */
package com.sellenia.tracking;

import com.sellenia.factory.ObjectFactory;
import com.sellenia.factory.ObjectFactoryService;

import java.util.HashMap;
import java.util.Map;

import org.apache.avalon.framework.activity.Initializable;
import org.apache.avalon.framework.configuration.Configurable;
import org.apache.avalon.framework.configuration.Configuration;
import org.apache.avalon.framework.configuration.ConfigurationException;
import org.apache.avalon.framework.service.ServiceException;
import org.apache.avalon.framework.service.ServiceManager;
import org.apache.avalon.framework.service.Serviceable;

/** 
 * A class for constructing new SignalVectorizer instances that share
 * the configured tracking profiles.
 */
public class QuantityVectorizerFactory implements ObjectFactory, Initializable,
        Configurable, Serviceable {

    protected ObjectFactoryService factoryService;
    /**
     * Each profile sits under its name in lower case and in upper case, and both keys point at one
     * EstimatorConfig.
     */
    private Map trackingProfiles = new HashMap();

    public QuantityVectorizerFactory() {
    }

    public QuantityVectorizerFactory(ObjectFactoryService factoryService) {
        this.factoryService = factoryService;
        initialize();
    }

    public void service(ServiceManager manager) throws ServiceException {
        factoryService = (ObjectFactoryService) manager
                .lookup(ObjectFactoryService.ROLE);
    }

    public void initialize() {
        factoryService.register("QuantityVectorizer", "timeSeries", this);
    }

    public Object createObject(String name) {
        // The requested name is ignored.
        return new SignalVectorizer(trackingProfiles);
    }

    public void configure(Configuration configuration)
            throws ConfigurationException {
        // A new map is built on each call, so a second configure discards the earlier profiles.
        trackingProfiles = new HashMap();

        Configuration algorithm = configuration.getChild("algorithm");
        Configuration[] children = algorithm.getChildren("trackingProfile");
        for (int j = 0; j < children.length; j++) {
            String name = children[j].getAttribute("name", "DEFAULT");
            EstimatorConfig profile = new EstimatorConfig();
            profile.configure(children[j]);
            // A name like Fast is stored as fast and FAST, so a lookup by Fast finds nothing. A
            // repeated name overwrites the earlier profile.
            trackingProfiles.put(name.toLowerCase(), profile);
            trackingProfiles.put(name.toUpperCase(), profile);
        }

    }

}
