/*
 * Gives the coverage scheduler's worker thread a fixed name so it can be recognised.
 */
package com.sellenia.accesspoint;

import java.util.concurrent.ThreadFactory;

class CoverageThreadFactory implements ThreadFactory {
  @Override
  public Thread newThread(Runnable r) {
    return new Thread(r, "NeighborAccessPointCoverageController");
  }
}
