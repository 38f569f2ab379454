/*
 * Declares a helper that registers an Enableable, reports an enabling condition and performs the
 * action.
 */
package com.sellenia.sitesurvey.ui.clipboard;

public interface EditActionHelper {

    void addUpdateListeners(Enableable enableable);

    boolean enablingCondition();

    void actionPerformed();
}
