/*
 * Interface whose default updateState does nothing; implementers override it to refresh.
 */
package com.sellenia.sitesurvey.ui.accesspoint;

public interface UpdateStateOnDemandAction {

    default void updateState() {}
}
