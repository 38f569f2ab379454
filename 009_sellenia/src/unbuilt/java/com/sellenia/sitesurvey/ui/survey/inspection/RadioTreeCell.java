/*
 * Tree cell that draws radio items with one lazily created RadioTreeBox per cell, reused across
 * updates, and leaves root and map items to the base cell. The inspection flag is read from the
 * shared boolean property at every update, and the map expansion callback is handed to the base
 * class.
 */
package com.sellenia.sitesurvey.ui.survey.inspection;

import com.sellenia.sitesurvey.model.accesspoint.Radio;
import com.sellenia.sitesurvey.ui.lists.ListTreeCell;
import com.sellenia.survey.model.map.Map;

import java.util.function.BiConsumer;

import javafx.beans.property.BooleanProperty;
import javafx.scene.Node;
import javafx.scene.control.Label;

public class RadioTreeCell extends ListTreeCell<RadioTreeItem> {

    private final InspectorRadioListController controller;
    private final BooleanProperty inspectingSurveyProperty;

    private RadioTreeBox radioTreeBox;

    public RadioTreeCell(InspectorRadioListController controller,
            BooleanProperty inspectionRadioProperty,
            BiConsumer<Map, Boolean> consumer) {
        this.controller = controller;
        this.inspectingSurveyProperty = inspectionRadioProperty;
        setMapExpandedConsumer(consumer);
    }

    @Override
    protected void updateItem(RadioTreeItem item, boolean empty) {
        super.updateItem(item, empty);
        // Only radio items get the box as their graphic; empty, null and map items keep whatever
        // the base update set.
        if (empty == false && item != null && item.isRadio()) {
            setGraphic(createRadioNode(item.getRadio()));
        }
    }

    private Node createRadioNode(Radio radio) {
        if (radioTreeBox == null) {
            radioTreeBox = new RadioTreeBox(controller);
        }
        // Selection is read from the cell when the update runs, so the box styling matches the
        // cell's state at that moment.
        radioTreeBox.updateItem(radio, isSelected(), inspectingSurveyProperty.get());
        return radioTreeBox;
    }

    @Override
    public Node getRootNode() {
        // Label shown for the root of the tree.
        return new Label("Radios");
    }
}
