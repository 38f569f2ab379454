/*
 * Abstract text exporter that holds state shared by correlation reports. This includes a
 * two-decimal number format, hash and tree maps for lookups, counts, statistics and histograms, an
 * enabled flag, and a scheduler. It also holds a start time and maps of inputs and outputs.
 */
package com.sellenia.tracking;

import java.awt.Font;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.HashSet;
import java.util.TreeMap;
import java.util.TreeSet;

import org.apache.log4j.Logger;

/**
 * Shared state for correlation reports.
 */

abstract public class CorrelationReportBase
    extends AbstractTextExporter
{

    /**
     * Logging channel
     */
    private static Logger LOG=Logger.getLogger(
            "com.sellenia.derivative.report.correlation" );

    /**
     * Default font
     */
    public static final Font DEFAULT_FONT=new Font("SansSerif", Font.PLAIN, 8);

    /**
     * The pattern "0.00" always prints two decimals, so 3.14159 becomes 3.14.
     */
    private DecimalFormat numberFormat=new DecimalFormat("0.00");

    private HashMap cacheMap=new HashMap();
    private HashSet seenKeys=new HashSet();

    ReportHelper helper=new ReportHelper();

    HashMap lookupTable=new HashMap();
    TreeMap sortedValues=new TreeMap();
    TreeMap sortedCounts=new TreeMap();
    HashMap countMap=new HashMap();
    protected TreeSet sortedKeys=new TreeSet();
    HashMap stats=new HashMap();
    HashMap histogram=new HashMap();

    protected boolean enabled=true;

    /**
     * Starts as a NullSink, so the field is not null before anything else is assigned.
     */
    protected TaskScheduler scheduler=new NullSink();

    /**
     * Starts at -1.
     */
    protected long startTime=-1;

    protected HashMap outputs=new HashMap();
    protected HashMap inputs=new HashMap();

}
