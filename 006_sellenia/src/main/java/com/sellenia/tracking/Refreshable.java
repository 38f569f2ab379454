package com.sellenia.tracking;

/**
 * For objects that can rebuild their state on request through refresh().
 */
public interface Refreshable {
  public void refresh();
}
