/*
 * Names every thread it makes NeighborAccessPointCoverageController, for the coverage controller's
 * scheduler thread.
 */
package com.sellenia.support;

import java.util.concurrent.ThreadFactory;

class CoverageThreadFactory implements ThreadFactory {
	@Override
	public Thread newThread(Runnable r) {
		return new Thread(r, "NeighborAccessPointCoverageController");
	}
}
