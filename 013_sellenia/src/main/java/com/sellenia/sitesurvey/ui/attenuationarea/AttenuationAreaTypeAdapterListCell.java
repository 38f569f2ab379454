/*
 * Draws adapters as list cells, each with a black-outlined colour swatch to the left of the type's
 * text. A factory makes these cells for combo box popups and button cells. A separate text-only
 * button cell shows the fixed multiple-types label whatever item it holds.
 */
package com.sellenia.sitesurvey.ui.attenuationarea;

import com.sellenia.sitesurvey.model.attenuationareas.MultipleTypesAttenuationAreaType;

import javafx.scene.control.ContentDisplay;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.paint.Color;
import javafx.scene.shape.Rectangle;
import javafx.util.Callback;

public class AttenuationAreaTypeAdapterListCell extends ListCell<AttenuationAreaTypeAdapter> {

    /**
     * Each cell owns one swatch and reuses it on every updateItem call; only its fill changes.
     */
    private final Rectangle rectangle;

    public AttenuationAreaTypeAdapterListCell() {
        setContentDisplay(ContentDisplay.LEFT);
        rectangle = new Rectangle(30, 10);
        rectangle.setStroke(Color.BLACK);
    }

    @Override
    protected void updateItem(AttenuationAreaTypeAdapter item, boolean empty) {
        super.updateItem(item, empty);

        // Cells are recycled, so an empty or null item has to clear both text and graphic;
        // otherwise a reused cell would keep the last item's swatch and label.
        if (item != null && !empty) {
            rectangle.setFill(item.getAttenuationAreaTypeColor());
            setText(item.toString());
            setGraphic(rectangle);
        } else {
            setText(null);
            setGraphic(null);
        }
    }

    public static final Callback<ListView<AttenuationAreaTypeAdapter>, ListCell<AttenuationAreaTypeAdapter>> getCellFactory() {
        return new Callback<ListView<AttenuationAreaTypeAdapter>, ListCell<AttenuationAreaTypeAdapter>>() {
            @Override
            public ListCell<AttenuationAreaTypeAdapter> call(ListView<AttenuationAreaTypeAdapter> listView) {
                return new AttenuationAreaTypeAdapterListCell();
            }
        };
    }

    /**
     * This cell ignores its item: it shows the multiple-types name even when a real type is set.
     */
    public static final ListCell<AttenuationAreaTypeAdapter> getMultipleAttenuationAreaTypesButtonListCell() {
        return new ListCell<AttenuationAreaTypeAdapter>() {
            {
                setContentDisplay(ContentDisplay.TEXT_ONLY);
            }

            @Override
            protected void updateItem(AttenuationAreaTypeAdapter item, boolean empty) {
                super.updateItem(item, empty);
                setText(MultipleTypesAttenuationAreaType.MULTIPLE_ATTENUATIONAREA_TYPES_NAME);
            }
        };
    }
}
