/*
 * A localized "none" action that, when fired, turns off the access point distances view action and
 * sets the distances layer to show no distance type.
 */
package com.sellenia.sitesurvey.ui.map.jfx.layers.accesspoint;

import com.sellenia.locale.Messages;
import com.sellenia.ui.util.BaseAction;

import java.util.function.Consumer;

import javafx.event.ActionEvent;

public class DisableApDistancesAction extends BaseAction {
  /**
   * Looked up once, when the class is initialised.
   */
  private static final String DISTANCES_NONE_TEXT = Messages.getString("ChannelOverlapType.None");

  private final ApDistancesLayer distanceLayer;
  private final ApDistancesViewAction apDistancesViewAction;

  public DisableApDistancesAction(ApDistancesLayer distanceLayer, ApDistancesViewAction apDistancesViewAction) {
    super(DISTANCES_NONE_TEXT);
    this.distanceLayer = distanceLayer;
    this.apDistancesViewAction = apDistancesViewAction;
  }

  @Override
  public Consumer<ActionEvent> eventHandler() {
    return actionEvent -> {
      // Disables the view action first, then clears the layer's distance type.
      apDistancesViewAction.enable(false);
      distanceLayer.setShownDistanceType(ApDistancesLayer.DistanceType.NONE);
    };
  }
}
