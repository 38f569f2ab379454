/*
 * Supplies the GroupingLogic that measurement grouping should currently apply.
 */
package com.sellenia.sitesurvey.model.accesspoint.grouping;

public interface IGroupingLogicFactory {
    public GroupingLogic getGroupingLogic();
}
