/*
 * Triggers the owning alignment-axis model's refreshSelectedOption whenever a floor is updated,
 * for any property. Other repository events are left to the base listener.
 */
package com.sellenia.accesspoint;

import com.sellenia.sitesurvey.model.building.Floor;
import com.sellenia.survey.repository.BaseRepositoryListener;

class FloorRepositoryListener extends BaseRepositoryListener<Floor> {

  final AlignmentAxisModel owner;

  FloorRepositoryListener(AlignmentAxisModel owner) {
    this.owner = owner;
  }

  @Override
  public void elementUpdated(Floor floor, String propertyName) {
    owner.refreshSelectedOption();
  }
  
}
