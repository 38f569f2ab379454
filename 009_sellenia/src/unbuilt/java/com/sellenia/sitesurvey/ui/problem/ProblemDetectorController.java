/*
 * Controller for a dialog that lists detected problems in a single-column table and shows each
 * problem's description. JavaFX calls initialize after injecting the FXML fields to set up the
 * labels and column binding. The owner then calls initRestOfData to fill the rows and connect
 * selection to the active map, and calls setEscapeAction to let Escape close the dialog.
 */
package com.sellenia.sitesurvey.ui.problem;

import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.model.map.problems.MapRelatedWarning;
import com.sellenia.sitesurvey.model.map.selection.ActiveMapSelection;
import com.sellenia.sitesurvey.ui.ContextDialog;
import com.sellenia.accesspoint.Problem;

import java.util.List;

import javafx.beans.InvalidationListener;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.input.KeyCode;
import javafx.scene.layout.BorderPane;

public class ProblemDetectorController {

    @FXML
    private BorderPane borderPane;

    @FXML
    private Label titleForList;

    @FXML
    private TableView<Problem> tableView;

    @FXML
    private TableColumn<Problem, String> tableColumn;

    public String warningText;

    @FXML
    public void initialize(){
        tableView.setStyle("-fx-focus-color: transparent;"); // To remove blue border
        titleForList.setText(Messages.getString("ProblemDetectorUI.TitleForListOfProblems"));
        tableColumn.setText(Messages.getString("DescriptionPropertyColumn.Title"));
        // PropertyValueFactory reads the value reflectively from a "description" property or
        // getter on each row object.
        tableColumn.setCellValueFactory(new PropertyValueFactory<>("description"));
    }

    /**
     * Expected to be called once per dialog: each call appends rows and registers another
     * selection listener.
     */
    public void initRestOfData(List<Problem> problems, ActiveMapSelection activeMapSelection) {
        setProblems(problems);
        updateActiveMapWhenProblemIsSelected(activeMapSelection);
    }

    public void setEscapeAction(ContextDialog<ProblemDetectorController> contextDialog) {
        // The key handler sits on the table, so Escape closes the dialog only while the table has
        // focus.
        tableView.setOnKeyPressed(keyEvent -> {
            if (keyEvent.getCode() == KeyCode.ESCAPE) {
                contextDialog.dispose();
            }
        });
    }

    private void setProblems(List<Problem> problems) {
        ObservableList<Problem> data = FXCollections.observableArrayList(problems);
        // Adds to any rows already present instead of replacing them.
        tableView.getItems().addAll(data);
    }

    private void updateActiveMapWhenProblemIsSelected(ActiveMapSelection activeMapSelection) {
        tableView.getSelectionModel().setSelectionMode(SelectionMode.SINGLE);
        tableView.getSelectionModel().selectedItemProperty().addListener((InvalidationListener) observable -> {
            // Index -1 means the selection was cleared, for example when rows are removed, so
            // there is no problem to act on.
            if (tableView.getSelectionModel().getSelectedIndex() == -1) {
                return;
            }
            Object selectedModel = tableView.getSelectionModel().getSelectedItem();
            // Only problems tied to a map move the active map; other problem types are selected in
            // the table with no side effect.
            if (selectedModel instanceof MapRelatedWarning) {
                MapRelatedWarning warning = (MapRelatedWarning) selectedModel;
                activeMapSelection.select(warning.getMap());
            }
        });
    }

}
