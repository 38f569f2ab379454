/*
 * Sets up and fills a five-column JavaFX table of the user-defined capacity areas that belong to
 * the selected map, or to every map of its building when that map is a floor. The constructor only
 * builds the columns; rows appear once updateCapacityAreas is called, and each call replaces all
 * rows with new PlannerArea wrappers taken from getAreas. The configure label in each row opens an
 * area-options dialog for that row's area. The dialog's close listener calls updateCapacityAreas
 * again, so any edits show up in the table.
 */
package com.sellenia.sitesurvey.ui.planning.autoplanner;

import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.model.building.Floor;
import com.sellenia.sitesurvey.model.capacityrelatedareas.UserDefinedArea;
import com.sellenia.sitesurvey.model.map.selection.ActiveMapSelection;
import com.sellenia.sitesurvey.project.ProjectService;
import com.sellenia.sitesurvey.ui.capacityrelatedarea.dialogs.areaoptions.AreaOptionsModel;
import com.sellenia.sitesurvey.ui.capacityrelatedarea.dialogs.areaoptions.AreaOptionsView;
import com.sellenia.sitesurvey.ui.note.NoteImageHandler;
import com.sellenia.sitesurvey.ui.planning.AutoPlannerModel;
import com.sellenia.sitesurvey.util.NullTableViewSelectionModel;
import com.sellenia.survey.model.entity.Entity;
import com.sellenia.survey.model.entity.ID;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.support.CommandHistory;

import java.text.Collator;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.Cursor;
import javafx.scene.control.Label;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.PropertyValueFactory;

public class PlannerUserDefinedAreasTableController {

    private final AutoPlannerModel autoPlannerModel;
    private final TableView<PlannerArea> areasTable;
    private final ObservableList<PlannerArea> areasList = FXCollections.observableArrayList();
    private final NoteImageHandler imageHandler;
    private final ProjectService projectService;
    private final CommandHistory commandExecutor;

    public PlannerUserDefinedAreasTableController(AutoPlannerModel autoPlannerModel, NoteImageHandler imageHandler, ProjectService projectService, TableView<PlannerArea> areasTable, CommandHistory commandExecutor) {

        this.autoPlannerModel = autoPlannerModel;
        this.imageHandler = imageHandler;
        this.projectService = projectService;
        this.areasTable = areasTable;
        this.commandExecutor = commandExecutor;
        initTable();
    }

    /**
     * Columns read PlannerArea properties by name through PropertyValueFactory, so the strings
     * "areaName", "mapName", "requirementName", "devices" and "area" must match the wrapper's
     * accessor names.
     */
    private void initTable() {
        areasTable.getStyleClass().add("table-view-background-colored");
        areasTable.setSelectionModel(new NullTableViewSelectionModel<>(areasTable));
        areasTable.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY);

        final TableColumn<PlannerArea, String> areaColumn = new TableColumn<>(Messages.getString("AutoPlannerView.AreasTableHeader.Area").toUpperCase());
        areaColumn.getStyleClass().addAll("column-centered");
        // Every one of the five columns prefers a fifth of the table width, which adds up to the
        // whole table. For example, a 600 px wide table gives each column 120 px, and no column
        // goes below 60 px.
        areaColumn.prefWidthProperty().bind(areasTable.widthProperty().multiply(0.2));
        areaColumn.minWidthProperty().bind(areasTable.widthProperty().multiply(0.1));
        // Collator.getInstance() uses the default locale, so names sort by the user's language
        // rules rather than by raw character codes.
        areaColumn.setComparator((o1, o2) -> Collator.getInstance().compare(o1, o2));
        areaColumn.setCellValueFactory(new PropertyValueFactory<>("areaName"));
        areaColumn.setCellFactory(new StyledCellFactory<>("table-row-cell-background-colored", "font-weight-bold"));

        final TableColumn<PlannerArea, String> floorColumn = new TableColumn<>(Messages.getString("AutoPlannerView.AreasTableHeader.Floor").toUpperCase());
        floorColumn.getStyleClass().addAll("column-centered");
        floorColumn.prefWidthProperty().bind(areasTable.widthProperty().multiply(0.2));
        floorColumn.minWidthProperty().bind(areasTable.widthProperty().multiply(0.1));
        floorColumn.setComparator((o1, o2) -> Collator.getInstance().compare(o1, o2));
        floorColumn.setSortType(TableColumn.SortType.ASCENDING);
        floorColumn.setCellValueFactory(new PropertyValueFactory<>("mapName"));
        floorColumn.setCellFactory(new StyledCellFactory<>("table-row-cell-background-colored"));

        final TableColumn<PlannerArea, String> requirementColumn = new TableColumn<>(Messages.getString("AutoPlannerView.AreasTableHeader.Requirement").toUpperCase());
        requirementColumn.getStyleClass().addAll("column-centered");
        requirementColumn.prefWidthProperty().bind(areasTable.widthProperty().multiply(0.2));
        requirementColumn.minWidthProperty().bind(areasTable.widthProperty().multiply(0.1));
        requirementColumn.setComparator((o1, o2) -> Collator.getInstance().compare(o1, o2));
        requirementColumn.setCellValueFactory(new PropertyValueFactory<>("requirementName"));
        requirementColumn.setCellFactory(new StyledCellFactory<>("table-row-cell-background-colored"));

        final TableColumn<PlannerArea, Integer> devicesColumn = new TableColumn<>(Messages.getString("AutoPlannerView.AreasTableHeader.Devices").toUpperCase());
        devicesColumn.getStyleClass().addAll("column-centered");
        devicesColumn.prefWidthProperty().bind(areasTable.widthProperty().multiply(0.2));
        devicesColumn.minWidthProperty().bind(areasTable.widthProperty().multiply(0.1));
        // Sorts device counts numerically, so 9 comes before 10, unlike a text comparison.
        devicesColumn.setComparator(Comparator.comparingInt(integer -> integer));
        devicesColumn.setCellValueFactory(new PropertyValueFactory<>("devices"));
        devicesColumn.setCellFactory(new StyledCellFactory<>("table-row-cell-background-colored"));

        final TableColumn<PlannerArea, UserDefinedArea> actionColumn = new TableColumn<>("");
        actionColumn.getStyleClass().addAll("column-centered");
        actionColumn.prefWidthProperty().bind(areasTable.widthProperty().multiply(0.2));
        actionColumn.minWidthProperty().bind(areasTable.widthProperty().multiply(0.1));
        actionColumn.setSortable(false);
        // No areaProperty() exists on PlannerArea, so PropertyValueFactory falls back to getArea()
        // and hands each cell the UserDefinedArea itself.
        actionColumn.setCellValueFactory(new PropertyValueFactory<>("area"));
        actionColumn.setCellFactory(tableColumn -> new TableCell<PlannerArea, UserDefinedArea>(){
            // Each cell owns one label and reuses it for whatever row the cell currently shows.
            final Label label = new Label(Messages.getString("AutoPlannerView.CapacityAreaConfigure"));

            {
                // Clearing removes the label's default style classes so that only
                // font-color-header styles it.
                label.getStyleClass().clear();
                label.getStyleClass().add("font-color-header");
                this.getStyleClass().add("table-row-cell-background-colored");
            }

            @Override
            protected void updateItem(UserDefinedArea area, boolean empty) {
                super.updateItem(area, empty);
                if (empty) {
                    setGraphic(null);
                } else {
                    label.setCursor(Cursor.HAND);
                    // The handler is set again on every update because cells are recycled; this
                    // way a click opens the area the cell shows now, not the first one it held.
                    label.setOnMouseClicked(event -> configureArea(area));
                    setGraphic(label);
                }
            }
        });

        areasTable.getColumns().add(areaColumn);
        areasTable.getColumns().add(floorColumn);
        areasTable.getColumns().add(requirementColumn);
        areasTable.getColumns().add(devicesColumn);
        areasTable.getColumns().add(actionColumn);
        areasTable.setItems(areasList);

        // Putting the floor column in the sort order makes the table sort rows by floor name,
        // ascending, as soon as the columns are in place.
        areasTable.getSortOrder().add(floorColumn);
    }

    // All maps of the building when the selected map is a floor of one, else only the selected map.
    private static List<ID> getProcessingMapIds(AutoPlannerModel autoPlannerModel) {

        final ActiveMapSelection selection = autoPlannerModel.getMapSelection();

        // getFloorOfMap returns null here when the selected map is not a floor of a building, and
        // only that map's ID is then used.
        final Floor floor = autoPlannerModel.getBuildingService().getFloorOfMap(selection.getSelectedObject());
        if (floor == null) {
            return Collections.singletonList(selection.getSelectedObject().getId());
        }
        return floor.getBuilding().getAllMaps().stream().map(Entity::getId).collect(Collectors.toList());
    }

    public static List<UserDefinedArea> getAreas(AutoPlannerModel autoPlannerModel) {
        // With no map selected there is nothing to filter by, so the table gets no rows instead of
        // failing in getProcessingMapIds.
        if (autoPlannerModel.getMapSelection().getSelectedObject().isNull()) {
            return Collections.emptyList();
        }

        final List<ID> processingMapIds = getProcessingMapIds(autoPlannerModel);

        // Keeps only the areas whose map ID is among the processing IDs. For example, selecting
        // one floor of a three-floor building keeps the areas on all three floors.
        return autoPlannerModel.getCapacityRelatedAreaService().getCapacityRelatedAreas().getAllUserDefinedAreas()
                .stream()
                .filter(a -> processingMapIds.contains(a.getMap().getId()))
                .collect(Collectors.toList());
    }

    public void updateCapacityAreas() {

        List<UserDefinedArea> areas = getAreas(autoPlannerModel);

        // Rows are rebuilt rather than refreshed through updateFromArea, so areas that were added
        // or removed since the last call are picked up too.
        areasList.clear();

        areas.forEach(area -> areasList.add(new PlannerArea(area)));

    }

    void configureArea(UserDefinedArea area) {
        // The dialog's parent window is taken from the table, so it opens over the window that
        // shows the table.
        final WindowContext windowParent = WindowContext.getWindowParentForNode(areasTable);

        AreaOptionsModel optionsModel = new AreaOptionsModel(autoPlannerModel.getCapacityRelatedAreaService(), autoPlannerModel.getRequirementsService(), area);
        AreaOptionsView areaOptionsDialog = new AreaOptionsView(windowParent,
                optionsModel,
                createAreaOptionsDialogCloseListener(),
                autoPlannerModel.getLengthUnitSelection(),
                imageHandler,
                projectService,
                commandExecutor);
        areaOptionsDialog.showInDialog();
    }

    private Consumer<Boolean> createAreaOptionsDialogCloseListener() {
        // The Boolean passed on close is ignored: the table reloads whether or not the dialog
        // reports changes.
        return newChanges -> updateCapacityAreas();
    }

}
