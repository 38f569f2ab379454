/*
 * A WorkerQueue that runs each accepted runnable at once on the caller's thread inside add, with
 * nothing held. The size, speed and stop methods do nothing or return constants, so it never
 * reports load, size or overload. Only the filter set through setOperationFilter decides what
 * runs.
 */
package com.sellenia.activity;

import com.sellenia.util.filter.Filter;

public class InstantWorkerQueue implements WorkerQueue {

	  private Filter filter;
	
    public boolean add(Runnable runnable) {
    	// Without a filter every runnable runs and add returns true.
    	if (filter == null || filter.accept(runnable)) {
        runnable.run();
        return true;
    	}
    	else return false;
    }
    public void stop() {}
    public boolean isStopped() {return false;}
    public double getLoad() {return 0;}
    public void setSizeLimit(int limit, boolean block) {}
    public int getSizeLimit() {return 0;}
    public boolean isOverloaded() {return false;}
    public void setSpeedLimit(int operationCount, int timeWindow) {}
    public boolean addingMayBlock() { return false; }
    public int getSize() {return 0;}
    public void setOperationFilter(Filter filter) {
    	this.filter = filter;
    }
}
