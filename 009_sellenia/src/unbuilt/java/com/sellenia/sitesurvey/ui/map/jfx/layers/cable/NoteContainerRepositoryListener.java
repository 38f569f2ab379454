/*
 * Links repository events to CableTextBoxLayer: a container update marked "completed" opens the
 * box at the last point of that cable, and any added container closes an open box. Both reactions
 * run on the JavaFX thread; list and removal events are ignored.
 */
package com.sellenia.sitesurvey.ui.map.jfx.layers.cable;

import com.sellenia.sitesurvey.model.cables.Cable;
import com.sellenia.sitesurvey.model.notecontainer.NoteContainer;
import com.sellenia.survey.model.map.Position;
import com.sellenia.survey.repository.RepositoryListener;
import com.sellenia.ui.javafx.JavaFXUtil;

import java.util.List;

class NoteContainerRepositoryListener implements RepositoryListener<NoteContainer> {
    final CableTextBoxLayer layer;

    NoteContainerRepositoryListener(CableTextBoxLayer layer) {
        this.layer = layer;
    }

    @Override
    public void elementAdded(NoteContainer element) {
        JavaFXUtil.runLaterInJfxThread(() -> {
            if (layer.textArea.isVisible()) {
                // Close the open text box when an element is added
                layer.closeTextBox();
            }
        });
    }

    public void elementsAdded(List<NoteContainer> elements) {
    }

    @Override
    public void elementRemoved(NoteContainer element) {
    }

    public void elementsRemoved(List<NoteContainer> elements) {
    }

    @Override
    public void elementUpdated(NoteContainer element, String changeReason) {
        // The element is treated as a Cable here. Its last point is read on the calling thread, so
        // only plain coordinates are passed to the JavaFX thread.
        if (changeReason != null && changeReason.equals("completed")) {
            Cable cable = (Cable) element;
            Position position = cable.getLastPointPosition();
            final double mapX = position.getPoint().getX();
            final double mapY = position.getPoint().getY();
            JavaFXUtil.runLaterInJfxThread(() -> layer.showTextBox(cable, mapX, mapY));
        }
    }

    @Override
    public void elementsUpdated(List<NoteContainer> elements, String changeReason) {
    }
}
