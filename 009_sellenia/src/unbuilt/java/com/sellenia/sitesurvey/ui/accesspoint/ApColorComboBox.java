/*
 * A colour picker for access points. Its items are a clear entry followed by the main colour of
 * each ApColor, in the order colorsInOrder gives. The static map links each shown colour back to
 * its ApColor, and both the list cells and getSelectedColorHex read from it.
 */
package com.sellenia.sitesurvey.ui.accesspoint;

import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.model.accesspoint.ApColor;
import com.sellenia.sitesurvey.ui.accesspoint.list.AccessPointBox;
import com.sellenia.ui.javafx.JavaFXStyle;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import javafx.beans.value.ChangeListener;
import javafx.scene.control.ComboBox;
import javafx.scene.control.ListCell;
import javafx.scene.paint.Color;

public class ApColorComboBox extends ComboBox<Color> {

    /**
     * The clear entry is not a key in the map, so lookups for it return null.
     */
    static final Color CLEAR_COLOR = AccessPointBox.NO_SELECTED_COLOR;
    static final String CLEAR_COLOR_NAME = Messages.getString("Color.Clear");
    /**
     * A LinkedHashMap keeps insertion order, so the items appear in the order colorsInOrder gives.
     * Two ApColors with the same main colour would leave only the later one in the map.
     */
    static final Map<Color, ApColor> AP_COLOR_BY_COLOR = new LinkedHashMap<>();

    static {
        for (ApColor apColor : ApColor.colorsInOrder()) {
            AP_COLOR_BY_COLOR.put(apColor.getMainColor(), apColor);
        }
    }

    public ApColorComboBox() {
        JavaFXStyle.styleComboBox(this);
        // The clear entry is added first, so it always heads the list.
        getItems().add(CLEAR_COLOR);
        getItems().addAll(AP_COLOR_BY_COLOR.keySet());
        // Both the dropdown rows and the button use the same cell type, so the selected value
        // looks the same as its row.
        setCellFactory(view -> createColorComboBoxListCell());
        setButtonCell(createColorComboBoxListCell());
    }

    public void initialSelected(Optional<Color> optional) {
        // An empty Optional selects the clear entry, never leaving the selection empty.
        getSelectionModel().select(optional.orElse(CLEAR_COLOR));
    }

    public void setSelectedItemChangeListener(ChangeListener<? super Color> listener) {
        getSelectionModel().selectedItemProperty().addListener(listener);
    }

    private ListCell<Color> createColorComboBoxListCell() {
        return new ApColorComboBoxCell();
    }

    /**
     * @return Hex color String or empty String if clear color is selected.
     */
    public String getSelectedColorHex() {
        // For the clear entry, or any colour not in the map, the lookup is null and an empty
        // string is returned.
        ApColor apColor = AP_COLOR_BY_COLOR.get(getValue());
        return apColor != null ? apColor.getColorHex() : "";
    }
}
