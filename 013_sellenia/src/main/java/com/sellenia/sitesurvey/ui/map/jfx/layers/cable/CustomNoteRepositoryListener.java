/*
 * Reacts to custom-note repository events for CableTextBoxLayer. A cable update with the key
 * "completed" opens the text box at the cable's last point, and any added element closes an open
 * box. Both UI actions run on the JavaFX thread, and all other events are ignored.
 */
package com.sellenia.sitesurvey.ui.map.jfx.layers.cable;

import com.sellenia.sitesurvey.model.cables.Cable;
import com.sellenia.sitesurvey.model.customnote.CustomNote;
import com.sellenia.survey.model.map.Position;
import com.sellenia.survey.repository.RepositoryListener;
import com.sellenia.ui.javafx.JavaFXUtil;

import java.util.List;

class CustomNoteRepositoryListener implements RepositoryListener<CustomNote> {

    final CableTextBoxLayer layer;

    CustomNoteRepositoryListener(CableTextBoxLayer cableTextBoxLayer) {
        this.layer = cableTextBoxLayer;
    }

    @Override
    public void elementAdded(CustomNote element) {
        // Visibility is checked on the JavaFX thread, where the box is shown and hidden.
        JavaFXUtil.runLaterInJfxThread(() -> {
            if (layer.textArea.isVisible()) {
                layer.closeTextBox();
            }
        });
    }

    @Override
    public void elementsAdded(List<CustomNote> elements) {
        // NOP
    }

    @Override
    public void elementRemoved(CustomNote element) {
        // NOP
    }

    @Override
    public void elementsRemoved(List<CustomNote> elements) {
        // NOP
    }

    @Override
    public void elementUpdated(CustomNote element, String updatedCompositeKey) {
        if (updatedCompositeKey != null && updatedCompositeKey.equals("completed")) {
            Cable cable = (Cable) element;
            // The last point's coordinates are read here, on the thread that reports the update,
            // and only the numbers are passed to the JavaFX task.
            Position lastPointPosition = cable.getLastPointPosition();
            double cableLastPointX = lastPointPosition.getPoint().getX();
            double cableLastPointY = lastPointPosition.getPoint().getY();
            JavaFXUtil.runLaterInJfxThread(() -> {
                layer.showTextBox(cable, cableLastPointX, cableLastPointY);
            });
        }
    }

    @Override
    public void elementsUpdated(List<CustomNote> elements, String updatedCompositeKey) {
        // NOP
    }

}
