package com.sellenia.sitesurvey.scanning;

import com.sellenia.sitesurvey.model.survey.scanning.ScanningConfiguration;
import com.sellenia.wifi.ScanningUnit;

import java.util.Map;

/**
 * Interface to get current {@link ScanningConfiguration} from somewhere else
 */
public interface ScanningConfigurationSource {

	/**
	 * ScanningService polls this every 5 s from its own thread, not the JavaFX thread.
	 */
	public abstract Map<ScanningUnit, ScanningConfiguration> getScanningConfigurations();

}
