/*
 * Wires a scale warning label together: a ScaleInfo built from the selection and the add-map
 * listener, a controller that owns the label, and a binding between the selection, the map
 * repository and the controller.
 */
package com.sellenia.sitesurvey.ui.map.scaleinfo;

import com.sellenia.sitesurvey.model.map.selection.ActiveMapSelection;
import com.sellenia.survey.model.map.MapRepository;

import java.awt.event.ActionListener;

import javax.swing.JComponent;

public class ScaleInfoComponentFactory {

    public static JComponent createComponent(ActionListener mapAddActionListener, ActiveMapSelection activeMapSelection,
            MapRepository mapRepository) {
        ScaleInfo scaleInfo = new ScaleInfo(activeMapSelection, mapAddActionListener);
        ScaleInfoController scaleInfoController = new ScaleInfoController(scaleInfo);
        MapSelectionScaleInfoBinding binding = new MapSelectionScaleInfoBinding(activeMapSelection, mapRepository, scaleInfoController);
        // Started before the label is returned, so the label is already connected when the caller
        // adds it.
        binding.start();
        return scaleInfoController.getComponent();
    }

}
