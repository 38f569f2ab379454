/*
 * Hands out row indices from 0 upward. Post-increment means each increasing call returns the index
 * before it advances.
 */
package com.sellenia.sitesurvey.ui.capacityrelatedarea.dialogs.coveragerequirementprofile;

/**
 * Helper class to count row indices.
 */
public class RowCounter {

  private int index = 0;


  public int getCurrentIndex() {
    return this.index;
  }


  public int getCurrentIndexAndIncrease() {
    return this.index++;
  }


  /**
   * Returns 0 and leaves the counter at 1, so the next getCurrentIndexAndIncrease returns 1.
   */
  public int getResetAndIncrease() {
    this.index = 0;
    return getCurrentIndexAndIncrease();
  }


  public int getReset() {
    this.index = 0;
    return getCurrentIndex();
  }

}
