/*
 * Report exporter that inherits the shared styles of ReportStyles and carries a HeatmapSetup2
 * given at construction, returning it as its factory setup.
 */
package com.sellenia.tracking;

import com.sellenia.factory.setup.ObjectFactorySetup;
import com.sellenia.factory.setup.ParametrizableObject;

import org.apache.log4j.Logger;

public class AreaVisitTimeReport extends ReportStyles implements ParametrizableObject {

    private static Logger logger = Logger.getLogger("com.sellenia.derivative.report.areavisittime");

    /**
     * Creates a new AreaVisitTimeReport at given settings.
     * @param factorySetup
     */
    public AreaVisitTimeReport(HeatmapSetup2 factorySetup) {
        this.factorySetup = factorySetup;
    }
    
    /**
     * @see com.sellenia.factory.setup.ParametrizableObject#getFactorySetup()
     */
    public ObjectFactorySetup getFactorySetup() {
        // Returns the very instance passed to the constructor, so changes made through it affect
        // this report.
        return factorySetup;
    }

    private HeatmapSetup2 factorySetup;

}
