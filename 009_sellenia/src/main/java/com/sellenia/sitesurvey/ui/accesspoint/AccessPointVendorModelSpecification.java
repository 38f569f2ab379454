/*
 * Filters radios by the vendor model of the access point that owns them, checked against a list
 * the caller chose.
 */
package com.sellenia.sitesurvey.ui.accesspoint;

import com.sellenia.commons.specification.Specification;
import com.sellenia.sitesurvey.model.accesspoint.Radio;
import com.sellenia.sitesurvey.model.antenna.AccessPointVendorModel;

import java.util.List;

public class AccessPointVendorModelSpecification implements Specification<Radio> {

  private final List<AccessPointVendorModel> selectedModels;

  public AccessPointVendorModelSpecification(final List<AccessPointVendorModel> selection) {
    this.selectedModels = selection;
  }

  @Override
  public boolean matches(final Radio radio) {
    // An empty selection matches every radio; otherwise a radio with no owner, or whose owner has
    // no vendor model, never matches.
    if (selectedModels.size() == 0) {
      return true;
    }
    if (radio.getOwner() != null && radio.getOwner().getApVendorModel().isPresent()) {
      return selectedModels.contains(radio.getOwner().getApVendorModel().get());
    }
    return false;
  }
}
