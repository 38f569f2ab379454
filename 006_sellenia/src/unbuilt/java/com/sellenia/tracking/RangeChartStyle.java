/*
 * Exporter style that keeps the CustomerZoneSetup given at construction and returns it as its
 * factory setup. It also offers a shared label font, a line stroke and a table of distance ranges.
 */
package com.sellenia.tracking;

import com.sellenia.factory.setup.ObjectFactorySetup;
import com.sellenia.factory.setup.ParametrizableObject;
import com.sellenia.visualization.Range;

import java.awt.BasicStroke;
import java.awt.Font;

public class RangeChartStyle extends AbstractTextExporter  implements ParametrizableObject {

	public static final Font labelFont = new Font("SansSerif", 0,14);
    static BasicStroke lineStroke = new BasicStroke(2, BasicStroke.CAP_ROUND,0);

	private CustomerZoneSetup factorySetup;

	/**
	 * Consecutive bands 0–30, 30–60, 60–120 and 120–300, followed by one starting at 300 with -1
	 * as its upper bound.
	 */
	public static final Range[] distanceRanges = { new BoundedRange(0.0, 30.0),
            new BoundedRange(30.0, 60.0), new BoundedRange(60.0, 120.0), new BoundedRange(120.0, 300.0),
            new BoundedRange(300.0, -1.0), };

    public RangeChartStyle(CustomerZoneSetup customerZoneSetup) {
        factorySetup = customerZoneSetup;
    }

    public ObjectFactorySetup getFactorySetup() {
        return factorySetup;
    }
	
	
}
