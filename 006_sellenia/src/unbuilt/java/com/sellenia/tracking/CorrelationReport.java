/*
 * Holds the AssociationRulesSetup it was built with and returns it as its ObjectFactorySetup. It
 * also keeps a small fixed font, a two-decimal number format, a key-to-value map and a set of
 * selected keys.
 */
package com.sellenia.tracking;

import com.sellenia.factory.setup.ObjectFactorySetup;
import com.sellenia.factory.setup.ParametrizableObject;

import java.awt.Font;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.HashSet;

import org.apache.log4j.Logger;

public class CorrelationReport extends CorrelationReportBase implements ParametrizableObject {

    private static Logger logger = Logger.getLogger("com.sellenia.derivative.report.correlation");
    public static final Font DEFAULT_FONT2 = new Font("SansSerif", Font.PLAIN, 8);
    /**
     * Always prints two decimals; for example, 3.14159 prints as 3.14.
     */
    private DecimalFormat decimalFormat = new DecimalFormat("0.00");
    private HashMap valuesByKey  = new HashMap();
    private HashSet selectedKeys = new HashSet();
    private AssociationRulesSetup factorySetup;

    public CorrelationReport(AssociationRulesSetup setup) {
        factorySetup = setup;
    }

    public ObjectFactorySetup getFactorySetup() {
        return factorySetup;
    }
}
