/*
 * Offers a separate-radios action in a handle popup menu. contribute collects the access points
 * behind the selected AccessPointHandle objects and ignores every other kind of handle. It adds
 * the action only if areRadiosSeparable accepts the whole list, and the action gets the same
 * handle selection, service and command history.
 */
package com.sellenia.sitesurvey.ui.accesspoint;

import com.sellenia.accesspoint.AccessPointService;
import com.sellenia.accesspoint.CommandHistory;
import com.sellenia.commons.collections.CollectionUtils;
import com.sellenia.commons.specification.Specification;
import com.sellenia.sitesurvey.model.accesspoint.AccessPoint;
import com.sellenia.sitesurvey.ui.handle.HandlePopupMenuContributor;
import com.sellenia.sitesurvey.ui.handle.HandleSystem;
import com.sellenia.ui.menu.jfx.JfxPopupMenuBuilder;

import java.util.List;
import java.util.stream.Collectors;

public class MultiRadioAccessPointHandlePopupMenuContributor implements HandlePopupMenuContributor {

  private final AccessPointService accessPointService;
  private final CommandHistory commandExecutor;

  public MultiRadioAccessPointHandlePopupMenuContributor (AccessPointService accessPointService,
      CommandHistory commandExecutor) {
    this.accessPointService = accessPointService;
    this.commandExecutor = commandExecutor;
  }

  @Override
  public void contribute (JfxPopupMenuBuilder menubuilder, HandleSystem handleSystem) {
    // The instance filter drops handles of other types, so a mixed selection still yields only
    // access points.
    List<AccessPoint> selectedAPs = handleSystem.getHandleSelection()
      .handles()
      .filter(AccessPointHandle.class::isInstance)
      .map(AccessPointHandle.class::cast)
      .map(AccessPointHandle::getAccessPoint)
      .collect(Collectors.toList());

    if (areRadiosSeparable(selectedAPs)) {
      SeparateMultiRadioAccessPointActionOnMap separateRadios = new SeparateMultiRadioAccessPointActionOnMap(selectedAPs,
          handleSystem.getHandleSelection(), accessPointService, commandExecutor);
      menubuilder.add(separateRadios);
    }
  }

  /**
   * True only when the list is not empty and every access point has more than one radio and only
   * measured radios. For example, three access points where one has a single radio give 2 != 3, so
   * the result is false.
   */
  public boolean areRadiosSeparable (List<AccessPoint> accessPoints) {
    // Without this check an empty list would pass as 0 == 0 and offer the action with nothing to
    // separate.
    if (accessPoints.isEmpty()) {
      return false;
    }
    List<AccessPoint> multiRadioAccessPoints = CollectionUtils.listAll(accessPoints,
        new Specification<AccessPoint>() {

          @Override
          public boolean matches (AccessPoint accessPoint) {
            return accessPoint.getNumberOfRadios() > 1 && accessPoint.hasOnlyMeasuredRadios();
          }
        });
    return multiRadioAccessPoints.size() == accessPoints.size();
  }

}
