/*
 * Report based on ReportStyles that keeps the HeatmapSetup passed to its constructor and returns
 * it as its ObjectFactorySetup, meeting the ParametrizableObject contract.
 */
package com.sellenia.tracking;

import com.sellenia.factory.setup.ObjectFactorySetup;
import com.sellenia.factory.setup.ParametrizableObject;

import org.apache.log4j.Logger;

public class LocationVisitReport extends ReportStyles implements ParametrizableObject {

	private static Logger logger = Logger.getLogger("com.sellenia.derivative.report.locationvisit");
	private HeatmapSetup factorySetup;
	
	public LocationVisitReport(HeatmapSetup factorySetup) {
		this.factorySetup = factorySetup;
	}
	
	public ObjectFactorySetup getFactorySetup() {
		return this.factorySetup;
	}

}
