/*
 * Controller for a dialog table that lists problems by their description. FXML injects the fields
 * and calls initialize. After that the owner must call initRestOfData to fill the rows and wire
 * row selection, and setEscapeAction to close the dialog on Escape. Picking a row that is a
 * MapRelatedWarning makes that warning's map the active map selection; other problems are only
 * shown.
 */
package com.sellenia.sitesurvey.ui.problem;

import com.sellenia.locale.Messages;
import com.sellenia.accesspoint.Problem;
import com.sellenia.sitesurvey.model.map.problems.MapRelatedWarning;
import com.sellenia.sitesurvey.model.map.selection.ActiveMapSelection;
import com.sellenia.sitesurvey.ui.ContextDialog;

import java.util.List;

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
  public void initialize() {
    // A transparent focus colour hides the focus ring that JavaFX would otherwise draw around the
    // table.
    tableView.setStyle("-fx-focus-color: transparent;");
    titleForList.setText(Messages.getString("ProblemDetectorUI.TitleForListOfProblems"));
    tableColumn.setText(Messages.getString("DescriptionPropertyColumn.Title"));
    // Each cell reads the row's description property through PropertyValueFactory, so Problem must
    // expose a matching getter or property accessor.
    tableColumn.setCellValueFactory(new PropertyValueFactory<Problem, String>("description"));
  }

  public void initRestOfData(List<Problem> problems, ActiveMapSelection activeMapSelection) {
    setProblems(problems);
    updateActiveMapWhenProblemIsSelected(activeMapSelection);
  }

  public void setEscapeAction(ContextDialog<ProblemDetectorController> dialog) {
    tableView.setOnKeyPressed(e -> {
      if (e.getCode() == KeyCode.ESCAPE) {
        // The handler is on the table, so Escape closes the dialog only while the table has
        // keyboard focus.
        dialog.dispose();
      }
    });
  }

  private void setProblems(List<Problem> problems) {
    ObservableList<Problem> data = FXCollections.observableArrayList(problems);
    // Rows are appended, not replaced, so calling this twice shows each problem twice.
    tableView.getItems().addAll(data);
  }

  private void updateActiveMapWhenProblemIsSelected(ActiveMapSelection activeMapSelection) {

    tableView.getSelectionModel()
        .setSelectionMode(SelectionMode.SINGLE);

    tableView.getSelectionModel()
        .selectedItemProperty()
        .addListener(observable -> {

          // Index -1 means the selection was cleared, for example when the items change; the map
          // selection is left as it is then.
          if (tableView.getSelectionModel().getSelectedIndex() == -1) {
            return;
          }

          Object object = tableView.getSelectionModel().getSelectedItem();
          // Only map-related warnings carry a map; any other Problem is ignored here.
          if (object instanceof MapRelatedWarning) {
            MapRelatedWarning mapRelatedWarning = (MapRelatedWarning) object;
            activeMapSelection.select(mapRelatedWarning.getMap());
          }
        });
  }


}
