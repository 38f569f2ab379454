/*
 * A unit of work: isPossible lets a queue skip it, and perform runs it.
 */
package com.sellenia.activity;

public interface Operation {
    public boolean isPossible();
    public void perform();
}
