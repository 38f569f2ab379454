/*
 * Defines a text report that keeps the ReportFactorySetup it was built with and returns it as its
 * ObjectFactorySetup. It also defines a plain 14-point SansSerif font and a logger.
 */
package com.sellenia.tracking;

import com.sellenia.factory.setup.ObjectFactorySetup;
import com.sellenia.factory.setup.ParametrizableObject;
import com.sellenia.visualization.Range;

import java.awt.Font;

import org.apache.log4j.Logger;

public class ZonesToTimeReport extends AbstractTextExporter implements
		ParametrizableObject {
	public static final Font font = new Font("SansSerif", 0, 14);
	private static Logger logger = Logger.getLogger("com.sellenia.derivative.report.zonestoptime");
	private ReportFactorySetup factorySetup;
	/**
	 * Five consecutive ranges from 0 to 3600 whose bounds meet; for example, 30 ends the first
	 * range and starts the second.
	 */
	private static final Range[] timeRanges = { new TimeRange(0.0D, 30.0D),
			new TimeRange(30.0D, 60.0D), new TimeRange(60.0D, 120.0D),
			new TimeRange(120.0D, 300.0D), new TimeRange(300.0D, 3600.0D) };

	public ZonesToTimeReport(ReportFactorySetup setup) {
		this.factorySetup = setup;
	}

	public ObjectFactorySetup getFactorySetup() {
		return this.factorySetup;
	}
}
