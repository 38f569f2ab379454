/*
 * Text exporter built around a TrackingSetup, which getFactorySetup returns as its object-factory
 * setup.
 */
package com.sellenia.tracking;

import com.sellenia.factory.setup.ObjectFactorySetup;
import com.sellenia.factory.setup.ParametrizableObject;

import java.awt.BasicStroke;
import java.awt.Font;
import java.util.HashMap;
import java.util.HashSet;

import org.apache.log4j.Logger;

public class MovementReport extends AbstractTextExporter implements ParametrizableObject {

    private static Logger log = Logger.getLogger("com.sellenia.derivative.report.movement");

    /**
     * Stroke of width 1 with round caps and mitred joins, shared by all instances.
     */
    static BasicStroke lineStroke = new BasicStroke(1, BasicStroke.CAP_ROUND,
            BasicStroke.JOIN_MITER);
    /**
     * Plain 8-point SansSerif font, public and shared by all instances.
     */
    public final static Font labelFont = new Font("SansSerif", 0, 8);

    private HashMap entries = new HashMap();
    private HashSet names = new HashSet();

    private TrackingSetup setup;

    public MovementReport(TrackingSetup setup) {
        this.setup = setup;
    }

    public ObjectFactorySetup getFactorySetup() {
        return setup;
    }

}
