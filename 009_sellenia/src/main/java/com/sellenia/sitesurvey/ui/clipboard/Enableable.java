/*
 * Callback through which a helper switches an action's enabled flag on or off.
 */
package com.sellenia.sitesurvey.ui.clipboard;

@FunctionalInterface
public interface Enableable {

    void setEnabledStateTo(boolean enabled);
}
