/*
 * Parametrizable text exporter that stores a ReportFactorySetup and returns it as its
 * ObjectFactorySetup. It defines shared plain SansSerif fonts at sizes 20 and 12 for titles and
 * labels. It also holds a log4j logger under a report summary category.
 */
package com.sellenia.tracking;

import com.sellenia.factory.setup.ObjectFactorySetup;
import com.sellenia.factory.setup.ParametrizableObject;

import java.awt.Font;

import org.apache.log4j.Logger;

public class SummaryReportFactory extends AbstractTextExporter implements
        ParametrizableObject {
    
    public final static Font titleFont = new Font("SansSerif", 0, 20);
    public final static Font labelFont = new Font("SansSerif", 0, 12);

    private static Logger logger = Logger
            .getLogger("com.sellenia.derivative.report.post.summary");
    private ReportFactorySetup factorySetupRef;

    SummaryReportFactory(ReportFactorySetup factorySetupRef) {
            this.factorySetupRef = factorySetupRef;
    }

    public ObjectFactorySetup getFactorySetup() {
            return factorySetupRef;
    }
}
