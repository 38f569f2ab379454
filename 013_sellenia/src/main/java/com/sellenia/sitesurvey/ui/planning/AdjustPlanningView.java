/*
 * Contract for a view that offers "more", "less" and "back" actions through listeners and receives
 * six observable values when it is initialized. A controller can switch its visibility and enable
 * or disable the more and less access point buttons separately.
 */
package com.sellenia.sitesurvey.ui.planning;

import com.sellenia.accesspoint.ObservableValue2;
import com.sellenia.commons.event.UpdateListener;

public interface AdjustPlanningView {

  void addPlanMoreListener(UpdateListener updateListener);

  void addPlanLessListener(UpdateListener updateListener);

  void addBackListener(UpdateListener updateListener);

  void setVisible(boolean state);

  void initialize(
		  ObservableValue2<Integer> observableValue,
		  ObservableValue2<Double> observableValue2,
		  ObservableValue2<Boolean> observableValue3,
		  ObservableValue2<Boolean> observableValue4,
		  ObservableValue2<Double> observableValue5,
		  ObservableValue2<Double> observableValue6);

  boolean isVisible();

  void setMoreApsButtonState(boolean b);

  void setLessApsButtonState(boolean b);

}
