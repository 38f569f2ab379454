/*
 * Wires up a scale-info label by building the model and controller, starting the binding that
 * keeps them refreshed, and returning the label node for placement in a scene.
 */
package com.sellenia.sitesurvey.ui.map.scaleinfo;

import com.sellenia.sitesurvey.model.map.selection.ActiveMapSelection;
import com.sellenia.survey.model.map.MapRepository;

import javafx.scene.Node;

public class ScaleInfoComponentFactory {

  public static Node createComponent(ActiveMapSelection activeMapSelection,
      MapRepository mapRepository) {

    final ScaleInfo scaleInfo = new ScaleInfo(activeMapSelection);
    ScaleInfoController scaleInfoController = new ScaleInfoController(scaleInfo);
    new MapSelectionScaleInfoBinding(
        activeMapSelection,
        mapRepository,
        scaleInfoController)
        .start();
    return scaleInfoController.getNode();
  }

}
