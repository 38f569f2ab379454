/*
 * One-method callback that is handed an EstimationSink argument.
 */
package com.sellenia.engine;

public interface ResultCallback {
	
	void onResult(EstimationSink estimationSink);

}
