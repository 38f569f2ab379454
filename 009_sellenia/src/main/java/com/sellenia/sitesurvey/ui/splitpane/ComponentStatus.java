/*
 * Reports whether a component is currently hidden.
 */
package com.sellenia.sitesurvey.ui.splitpane;

public interface ComponentStatus {
    boolean isHidden();
}
