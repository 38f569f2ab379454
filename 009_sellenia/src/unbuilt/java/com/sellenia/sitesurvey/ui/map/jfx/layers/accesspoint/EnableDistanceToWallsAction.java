/*
 * A localized action that, when fired, enables the access point distances view action and sets the
 * distances layer to show distances to walls.
 */
package com.sellenia.sitesurvey.ui.map.jfx.layers.accesspoint;

import com.sellenia.locale.Messages;
import com.sellenia.ui.util.BaseAction;

import java.util.function.Consumer;

import javafx.event.ActionEvent;

public class EnableDistanceToWallsAction extends BaseAction {
  /**
   * Resolved once, when the class is initialised.
   */
  private static final String TO_WALLS_TEXT = Messages.getString("ApDistances.ToWalls");

  private final ApDistancesLayer distanceLayer;
  private final ApDistancesViewAction apDistancesViewAction;

  public EnableDistanceToWallsAction(ApDistancesLayer distanceLayer, ApDistancesViewAction apDistancesViewAction) {
    super(TO_WALLS_TEXT);
    this.distanceLayer = distanceLayer;
    this.apDistancesViewAction = apDistancesViewAction;
  }

  @Override
  public Consumer<ActionEvent> eventHandler() {
    return actionEvent -> {
      // Enables the view action first, then switches the layer to the TO_WALLS type.
      apDistancesViewAction.enable(true);
      distanceLayer.setShownDistanceType(ApDistancesLayer.DistanceType.TO_WALLS);
    };
  }
}
