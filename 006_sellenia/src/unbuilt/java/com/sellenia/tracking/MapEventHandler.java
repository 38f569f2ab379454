/*
 * Callback interface whose single method receives a ValuedState event.
 */
package com.sellenia.tracking;

public interface MapEventHandler {

	void onEvent(ValuedState event);

}
