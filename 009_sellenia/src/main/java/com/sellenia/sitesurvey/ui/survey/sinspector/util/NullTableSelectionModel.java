/*
 * Table selection model whose overridden cell methods report nothing as selected and ignore
 * selection and arrow-key move requests.
 */
package com.sellenia.sitesurvey.ui.survey.sinspector.util;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TablePosition;
import javafx.scene.control.TableView;
import javafx.scene.control.TableView.TableViewSelectionModel;

public class NullTableSelectionModel<E> extends TableViewSelectionModel<E> {

    public NullTableSelectionModel(TableView<E> tableView) {
        super(tableView);
    }

    @Override
    public ObservableList<TablePosition> getSelectedCells() {
        // Returns an empty list that cannot be changed, consistent with isSelected always
        // returning false.
        return FXCollections.emptyObservableList();
    }

    @Override
    public boolean isSelected(int row, TableColumn<E, ?> column) {
        return false;
    }

    @Override
    public void select(int row, TableColumn<E, ?> column) {
        // nothing
    }

    @Override
    public void clearAndSelect(int row, TableColumn<E, ?> column) {
        // nothing
    }

    @Override
    public void clearSelection(int row, TableColumn<E, ?> column) {
        // nothing
    }

    @Override
    public void selectLeftCell() {
        // nothing
    }

    @Override
    public void selectRightCell() {
        // nothing
    }

    @Override
    public void selectAboveCell() {
        // nothing
    }

    @Override
    public void selectBelowCell() {
        // nothing
    }

}
