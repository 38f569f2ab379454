/*
 * Hands out consecutive row indexes starting at zero, with a way to restart the count.
 */
package com.sellenia.sitesurvey.ui.capacityrelatedarea.dialogs.coveragerequirementprofile;

public class RowCounter {

    private int index = 0;

    public int getCurrentIndex() {
        return index;
    }

    /**
     * With index 0 this returns 0 and leaves index at 1.
     */
    public int getCurrentIndexAndIncrease() {
        return index++;
    }

    public int getResetAndIncrease() {
        this.index = 0;
        return getCurrentIndexAndIncrease();
    }
}
