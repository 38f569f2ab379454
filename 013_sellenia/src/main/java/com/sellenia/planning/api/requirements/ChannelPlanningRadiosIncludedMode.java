/*
 * Two-valued choice, MY_APS or SELECTED_APS, with no behaviour attached.
 */
package com.sellenia.planning.api.requirements;

public enum ChannelPlanningRadiosIncludedMode {
	MY_APS,
	SELECTED_APS
}
