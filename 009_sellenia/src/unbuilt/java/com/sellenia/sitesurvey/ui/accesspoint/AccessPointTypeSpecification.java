/*
 * Filters radios by whether they are simulated or measured.
 */
package com.sellenia.sitesurvey.ui.accesspoint;

import com.sellenia.commons.specification.Specification;
import com.sellenia.sitesurvey.model.accesspoint.Radio;
import com.sellenia.sitesurvey.model.accesspoint.SimulatedRadio;
import com.sellenia.support.AccessPointType2;

import java.util.List;

public class AccessPointTypeSpecification implements Specification<Radio> {

  private final List<AccessPointType2> selectedTypes;

  public AccessPointTypeSpecification(final List<AccessPointType2> itemsToUse) {
    this.selectedTypes = itemsToUse;
  }

  @Override
  public boolean matches(final Radio radio) {
    // An empty selection matches every radio. A SimulatedRadio matches only if SIMULATED is
    // selected, and any other radio counts as measured; with only MEASURED selected, for example,
    // a SimulatedRadio is rejected.
    if (selectedTypes.size() == 0) {
      return true;
    }
    if (radio instanceof SimulatedRadio) {
      return selectedTypes.contains(AccessPointType2.SIMULATED);
    }
    return selectedTypes.contains(AccessPointType2.MEASURED);
  }
}
