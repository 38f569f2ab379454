/*
 * Wires the scale hint together: ScaleInfo supplies the state, ScaleInfoController renders it, and
 * a map-selection binding started here refreshes the controller.
 */
package com.sellenia.sitesurvey.ui.map.scaleinfo;

import com.sellenia.sitesurvey.model.map.selection.ActiveMapSelection;
import com.sellenia.survey.model.map.MapRepository;

import java.awt.event.ActionListener;

import javafx.scene.Node;

/**
 * Build the scale info component and tie the pieces together
 */
public class ScaleInfoComponentFactory {

    public static Node createComponent(ActionListener addMapActionListener, ActiveMapSelection activeMapSelection, MapRepository mapRepository) {
        ScaleInfo scaleInfo = new ScaleInfo(activeMapSelection, addMapActionListener);
        ScaleInfoController controller = new ScaleInfoController(scaleInfo);
        // start registers the listeners and queues a first refresh, so the returned node follows
        // the current selection from the outset.
        new MapSelectionScaleInfoBinding(activeMapSelection, mapRepository, controller).start();
        return controller.getNode();
    }

}
