/*
 * Keeps a list of update listeners and lets subclasses notify each one in turn through
 * fireStateUpdated.
 */
package com.sellenia.commons.event;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Observable {

	private List<UpdateListener> listenerList = new CopyOnWriteArrayList<UpdateListener>();

	protected void fireStateUpdated() {
		// The loop walks a snapshot of the copy-on-write list, so listeners added or removed
		// during a notification take effect only from the next call.
		for (UpdateListener listener : listenerList) {
			listener.stateUpdated();
		}
	}
	
	public void removeAllListeners(){
		listenerList.clear();
	}
	
	public void addUpdateListener(UpdateListener listener){
		listenerList.add(listener);
	}
	
	public void removeUpdateListener(UpdateListener listener){
		listenerList.remove(listener);
	}
	
	public boolean hasAnyListeners(){
		return !listenerList.isEmpty();
	}
}
