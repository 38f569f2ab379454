/*
 * Forwards each decibel range update straight to the wrapped component's setRanges, adding no
 * state of its own.
 */
package com.sellenia.engine;

import com.sellenia.visualization.Range;

class DecibelRangeListener extends PlanningDataBase {

  final AbstractRangeComponent component;

  DecibelRangeListener(AbstractRangeComponent component) {
    this.component = component;
  }

  public void decibelRangeUpdated(Range[] decibelRanges) {
    component.setRanges(decibelRanges);
  }

}
