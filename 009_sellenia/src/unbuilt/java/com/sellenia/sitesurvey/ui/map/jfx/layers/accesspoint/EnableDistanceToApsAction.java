/*
 * A localized action that, when fired, enables the access point distances view action and sets the
 * distances layer to show distances to access points.
 */
package com.sellenia.sitesurvey.ui.map.jfx.layers.accesspoint;

import com.sellenia.locale.Messages;
import com.sellenia.ui.util.BaseAction;

import java.util.function.Consumer;

import javafx.event.ActionEvent;

public class EnableDistanceToApsAction extends BaseAction {
  /**
   * Resolved once, when the class is initialised.
   */
  private static final String TO_ACCESS_POINTS_TEXT = Messages.getString("ApDistances.ToAccessPoints");

  private final ApDistancesLayer distanceLayer;
  private final ApDistancesViewAction apDistancesViewAction;

  public EnableDistanceToApsAction(ApDistancesLayer distanceLayer, ApDistancesViewAction apDistancesViewAction) {
    super(TO_ACCESS_POINTS_TEXT);
    this.distanceLayer = distanceLayer;
    this.apDistancesViewAction = apDistancesViewAction;
  }

  @Override
  public Consumer<ActionEvent> eventHandler() {
    return actionEvent -> {
      // Enables the view action first, then switches the layer to the TO_APS type.
      apDistancesViewAction.enable(true);
      distanceLayer.setShownDistanceType(ApDistancesLayer.DistanceType.TO_APS);
    };
  }
}
