/*
 * Builds table cells for PlannerArea columns that show the item's toString() text and carry the
 * style classes passed to the constructor. One factory instance can serve a column, and every cell
 * it creates gets the same classes.
 */
package com.sellenia.sitesurvey.ui.planning.autoplanner;

import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.util.Callback;

class StyledCellFactory<E> implements Callback<TableColumn<PlannerArea, E>, TableCell<PlannerArea, E>> {

    private final String[] styles;

    StyledCellFactory(String... styles) {
        this.styles = styles;
    }

    @Override
    public TableCell<PlannerArea, E> call(TableColumn<PlannerArea, E> tableColumn) {
        TableCell<PlannerArea,E> cell = new TableCell<PlannerArea,E>() {

            @Override
            protected void updateItem(E item, boolean empty) {
                super.updateItem(item, empty);

                // Cells are reused while scrolling, so empty or null rows must clear their text or
                // they keep showing an earlier row's value.
                if (empty || item == null) {
                    setText(null);
                } else {
                    setText(item.toString());
                }
            }

        };

        // The classes are added once when the cell is created, not on each update, so they stay on
        // the cell for every item it later shows.
        cell.getStyleClass().addAll(styles);

        return cell;
    }

}
