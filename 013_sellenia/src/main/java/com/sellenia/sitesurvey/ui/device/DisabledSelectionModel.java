/*
 * Table selection model that reports no selected cells and ignores every cell-level select, clear
 * and arrow-key navigation request, so table rows are never highlighted.
 */
package com.sellenia.sitesurvey.ui.device;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TablePosition;
import javafx.scene.control.TableView;

public class DisabledSelectionModel<E> extends TableView.TableViewSelectionModel<E> {

    public DisabledSelectionModel(TableView<E> tableView) {
        super(tableView);
    }

    @Override
    public ObservableList<TablePosition> getSelectedCells() {
        // An empty list, so any code reading the selected cells finds none.
        return FXCollections.emptyObservableList();
    }

    @Override
    public boolean isSelected(int row, TableColumn<E, ?> column) {
        return false;
    }

    @Override
    public void select(int row, TableColumn<E, ?> column) {}

    @Override
    public void clearAndSelect(int row, TableColumn<E, ?> column) {}

    @Override
    public void clearSelection(int row, TableColumn<E, ?> column) {}

    @Override
    public void selectLeftCell() {}

    @Override
    public void selectRightCell() {}

    @Override
    public void selectAboveCell() {}

    @Override
    public void selectBelowCell() {}
}
