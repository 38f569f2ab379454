/*
 * Renders wall-type entries in a JavaFX list as a small coloured rectangle beside the entry's
 * text, and provides a factory that creates one such cell for each list slot. A separate cell
 * shows only a fixed label for the multiple-types case, whatever item it holds.
 */
package com.sellenia.sitesurvey.ui.wall;

import com.sellenia.sitesurvey.model.walls.MultipleTypesWallType;

import javafx.scene.control.ContentDisplay;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.paint.Color;
import javafx.scene.shape.Rectangle;
import javafx.util.Callback;

public class WallTypeAdapterListCell extends ListCell<WallTypeAdapter> {

    private final Rectangle rectangle;

    public WallTypeAdapterListCell() {
        super();
        this.setContentDisplay(ContentDisplay.LEFT);

        // One 30 by 10 swatch is made per cell and refilled on every update, because the list
        // reuses cells for different items.
        rectangle = new Rectangle(30, 10);
        rectangle.setStroke(Color.BLACK);
    }

    @Override
    protected void updateItem(WallTypeAdapter item, boolean empty) {
        super.updateItem(item, empty);

        // A reused cell may still hold an earlier item's text and swatch, so empty slots clear
        // both.
        if (item == null || empty) {
            setText(null);
            setGraphic(null);
            return;
        }

        rectangle.setFill(item.getWallTypeColor());
        setText(item.toString());
        setGraphic(rectangle);
    }

    /*
     * Returns a cell factory that creates WallTypeAdapterListCell instances.
     */
    public static final Callback<ListView<WallTypeAdapter>, ListCell<WallTypeAdapter>> getCellFactory() {
        return new Callback<ListView<WallTypeAdapter>, ListCell<WallTypeAdapter>>() {
            @Override
            public ListCell<WallTypeAdapter> call(ListView<WallTypeAdapter> listView) {
                return new WallTypeAdapterListCell();
            }
        };
    }

    /**
     * The item is passed to super but never shown. The text is always the multiple-types name,
     * even when the cell is empty.
     */
    public static final ListCell<WallTypeAdapter> getMultipleWallTypesButtonListCell() {
        return new ListCell<WallTypeAdapter>() {
            {
                setContentDisplay(ContentDisplay.TEXT_ONLY);
            }

            @Override
            protected void updateItem(WallTypeAdapter item, boolean empty) {
                super.updateItem(item, empty);
                setText(MultipleTypesWallType.MULTIPLE_WALL_TYPES_NAME);
            }
        };
    }

}
