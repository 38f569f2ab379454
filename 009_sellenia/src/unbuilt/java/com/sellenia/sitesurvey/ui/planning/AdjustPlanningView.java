/*
 * View contract for plan adjustment: listeners for plan-more, plan-less and back actions,
 * visibility control, binding to shared holders for access point count, capacity percentage,
 * more/less flags and default min/max distances, and a disabled flag per more/less button.
 */
package com.sellenia.sitesurvey.ui.planning;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.support.ValueHolder;

public interface AdjustPlanningView {
	
	void addPlanMoreListener( UpdateListener updateListener );
	void addPlanLessListener( UpdateListener updateListener );
	void addBackListener( UpdateListener updateListener );
	void setVisible( boolean visible );
	boolean isVisible();
	void initialize( ValueHolder<Integer> accessPointCount,
					 ValueHolder<Double> capacityPercentage,
					 ValueHolder<Boolean> planMoreAps,
					 ValueHolder<Boolean> planLessAps,
					 ValueHolder<Double> defaultMinDistance,
					 ValueHolder<Double> defaultMaxDistance );
	void setMoreApsButtonState(boolean disabled);
	void setLessApsButtonState(boolean disabled);
}
