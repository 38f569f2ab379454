/*
 * One-method callback that is handed an AccuracyAnalysisController argument.
 */
package com.sellenia.engine;

public interface MapCallback {
	
	void onMapReady(AccuracyAnalysisController grouper);

}
