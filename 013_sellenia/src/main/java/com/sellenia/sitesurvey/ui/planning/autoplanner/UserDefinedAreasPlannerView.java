/*
 * Lists in a JavaFX scroll pane the user-defined capacity areas that lie on the selected map, or
 * on any map of its building, one row per area with map name, area name, requirement, device count
 * and a configure link. updateCapacityAreas gathers the areas on the AWT thread and then builds
 * the grid on the JavaFX thread. The devices and configuration columns are built first so that
 * their measured widths can size the three text columns in fillAreasGrid. A configure click
 * registers repository listeners that rebuild the list on every change, then opens the area
 * options dialog. The length unit, image handler and project service set through the setters are
 * passed to that dialog as they stand.
 */
package com.sellenia.sitesurvey.ui.planning.autoplanner;

import com.sellenia.accesspoint.LengthUnitSetting;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.model.building.Floor;
import com.sellenia.sitesurvey.model.capacityrelatedareas.CapacityRelatedArea;
import com.sellenia.sitesurvey.model.capacityrelatedareas.UserDefinedArea;
import com.sellenia.sitesurvey.model.capacityrelatedareas.UserDefinedAreaItem;
import com.sellenia.sitesurvey.model.map.selection.ActiveMapSelection;
import com.sellenia.sitesurvey.model.requirements.Requirement;
import com.sellenia.sitesurvey.project.ProjectService;
import com.sellenia.sitesurvey.ui.capacityrelatedarea.dialogs.areaoptions.AreaOptionsModel;
import com.sellenia.sitesurvey.ui.capacityrelatedarea.dialogs.areaoptions.AreaOptionsView;
import com.sellenia.sitesurvey.ui.note.NoteImageHandler;
import com.sellenia.sitesurvey.ui.planning.AutoPlannerModel;
import com.sellenia.survey.model.entity.Entity;
import com.sellenia.survey.model.entity.ID;
import com.sellenia.survey.model.map.Map;
import com.sellenia.survey.repository.BaseRepositoryListener;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.ui.javafx.JavaFXUtil;
import com.sellenia.ui.swing.SwingUtilitiesSellenia;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.geometry.HPos;
import javafx.geometry.Insets;
import javafx.geometry.Orientation;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.Separator;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.RowConstraints;

import javax.swing.SwingUtilities;

public class UserDefinedAreasPlannerView {

  private static final int ROW_HEIGHT = 25;
  private static final int SEPARATOR_ROW_HEIGHT = 4;
  /**
   * One area takes a content row plus a separator row, so each area adds 25 + 4 = 29 pixels to the
   * list height.
   */
  private static final int AREA_HEIGHT = ROW_HEIGHT + SEPARATOR_ROW_HEIGHT;
  private static final int SCROLLING_WIDTH = 13;
  private static final int VISIBLE_AREAS_AMOUNT = 4;
  private static final int TEXT_GAP = 15;
  private static final int GRID_EDGE_PADDING = 5;
  private static final String WHITE_BACKGROUND_STYLE = "dialog-background-white";
  private final Label areasLabel;
  private final ScrollPane areasScrollPane;
  private NoteImageHandler imageHandler;
  private LengthUnitSetting lengthUnitSelection;
  private ProjectService projectService;


  public UserDefinedAreasPlannerView(Label areasLabel, ScrollPane areasScrollPane) {
    this.areasLabel = areasLabel;
    this.areasScrollPane = areasScrollPane;
  }


  /**
   * Each element update on the watched repository rebuilds the whole area list instead of patching
   * one row, so the view always matches the repository after an edit in the dialog.
   */
  private <T> BaseRepositoryListener<T> createRepositoryListener(
      AutoPlannerModel model, WindowContext context) {
    return new BaseRepositoryListener<T>() {

      @Override
      public void elementUpdated(Object sender, String propertyName) {
        UserDefinedAreasPlannerView.this.updateCapacityAreas(model, context);
      }
    };
  }

  /**
   * Below four areas the pane shrinks to fit its rows plus top and bottom padding; for example,
   * two areas give 2 * 29 + 2 * 5 = 68. From four areas up the height stays fixed at 125, and
   * further rows scroll.
   */
  private void adjustAreaScrollPaneHeight(int size) {
    if (size < VISIBLE_AREAS_AMOUNT) {
      areasScrollPane.setPrefHeight(size * AREA_HEIGHT + GRID_EDGE_PADDING * 2);
    } else {
      areasScrollPane.setPrefHeight(125);
    }
  }

  /**
   * When the selected map belongs to a floor, the ids of all maps in that floor's building are
   * returned, so areas on sibling floors are listed too. Otherwise only the selected map's id is
   * used.
   */
  private List<ID> getProcessingMapIds(AutoPlannerModel model) {
    ActiveMapSelection mapSelection = model.getMapSelection();
    Floor floor = model.getBuildingService().getFloorOfMap(mapSelection.getSelectedObject());
    if (floor == null) {
      return Arrays.asList(mapSelection.getSelectedObject().getId());
    }
    return floor.getBuilding().getAllMaps().stream().map(Entity::getId).collect(Collectors.toList());
  }

  private List<UserDefinedArea> getAreas(AutoPlannerModel model) {
    // With no map selected there is nothing to filter by, so the list comes back empty and the
    // view shows zero areas.
    if (model.getMapSelection().getSelectedObject().isNull()) {
      return Collections.emptyList();
    }
    final var processingMapIds = getProcessingMapIds(model);
    final var repository = model.getCapacityRelatedAreaService().getCapacityRelatedAreaRepository();
    return repository.getAllUserDefinedAreas().stream()
        .filter(userDefinedArea -> processingMapIds.contains(userDefinedArea.getMap().getId()))
        .collect(Collectors.toList());
  }

  public void updateCapacityAreas(AutoPlannerModel model, WindowContext context) {
    // Reading the repositories happens on the AWT thread, and all scene graph changes are handed
    // to the JavaFX thread with the result list.
    SwingUtilitiesSellenia.runInAwtThread(() -> {
      final var areas = getAreas(model);
      JavaFXUtil.runLaterInJfxThread(() -> {
        final var size = areas.size();
        // The title shows the area count in brackets, such as "(3)" for three areas.
        areasLabel.setText(Messages.getString("AutoPlannerView.CapacityAreasTitle") + MessageFormat.format(" ({0})", size));
        if (size == 0) {
          // A plain white pane sized to the scroll pane keeps the empty list area white instead of
          // showing the scroll pane background.
          final var pane = new Pane();
          pane.setPrefSize(areasScrollPane.getWidth(), areasScrollPane.getHeight());
          pane.getStyleClass().add(WHITE_BACKGROUND_STYLE);
          areasScrollPane.setContent(pane);
        } else {
          GridPane pane = new GridPane();
          pane.setHgap(TEXT_GAP);
          pane.getStyleClass().add(WHITE_BACKGROUND_STYLE);
          pane.setPadding(new Insets(GRID_EDGE_PADDING, 10, GRID_EDGE_PADDING, GRID_EDGE_PADDING));
          areasScrollPane.setContent(pane);
          // The two column builders run before fillAreasGrid because their returned widths are
          // subtracted from the scroll pane width there. buildConfigurationColumn also adds every
          // row constraint of the grid.
          fillAreasGrid(areas, pane,
              buildDevicesColumn(areas, pane),
              buildConfigurationColumn(areas, model, context, pane));
        }
        adjustAreaScrollPaneHeight(size);
      });
    });
  }

  /**
   * Grid rows alternate: row 0 is a separator, area i sits on row 2i + 1 and its separator on row
   * 2i + 2. Separators span all five columns.
   */
  private void fillAreasGrid(List<UserDefinedArea> areas, GridPane pane, double devicesRowMaxWidth, double configurationColumnWidth) {
    int rowIndex = 0;
    pane.add(createSeparator(), 0, rowIndex, 5, 1);
    rowIndex++;

    double mapWidthMax = 0;
    double areaNameWidthMax = 0;
    double areaRequirementWidthMax = 0;
    double requirementColumnWithScrollWidth = 0;
    // The width left for the three text columns is the scroll pane width minus the devices and
    // configure columns, a fixed 60 pixel margin and one gap. For example, 600 - 80 - 60 - 60 - 15
    // = 385, so each label gets 385 / 3 ≈ 128 pixels.
    final var removeMarginsBeforeComputingColumnWidth = areasScrollPane.getWidth() - devicesRowMaxWidth - configurationColumnWidth - 60.0 - TEXT_GAP;
    final var areaGridWidth = removeMarginsBeforeComputingColumnWidth / 3;

    for (UserDefinedArea area : areas) {
      final var mapRow = new AreaGridPaneWithLabel(area.getMap().getName(), areaGridWidth);
      GridPane.setHalignment(mapRow, HPos.LEFT);
      pane.add(mapRow, 0, rowIndex);
      mapWidthMax = Math.max(LabeledComponentFitter.calculateTextWidth(mapRow.getLabeledComponent().getText()), mapWidthMax);

      final var areaNameRow = new AreaGridPaneWithLabel(area.getName(), areaGridWidth);
      GridPane.setHalignment(areaNameRow, HPos.LEFT);
      pane.add(areaNameRow, 1, rowIndex);
      areaNameWidthMax = Math.max(LabeledComponentFitter.calculateTextWidth(areaNameRow.getLabeledComponent().getText()), areaNameWidthMax);

      final var requirementRow = new AreaGridPaneWithLabel(area.getRequirement().getDisplayName(), areaGridWidth);
      GridPane.setHalignment(requirementRow, HPos.LEFT);
      pane.add(requirementRow, 2, rowIndex);
      areaRequirementWidthMax = Math.max(LabeledComponentFitter.calculateTextWidth(requirementRow.getLabeledComponent().getText()), areaRequirementWidthMax);
      rowIndex++;
      pane.add(createSeparator(), 0, rowIndex, 5, 1);
      rowIndex++;
    }

    // Space not used by the widest texts goes to the requirement column. With more than four areas
    // a vertical scrollbar shows, so its 13 pixels are taken off that spare width.
    requirementColumnWithScrollWidth = removeMarginsBeforeComputingColumnWidth - mapWidthMax - areaNameWidthMax - areaRequirementWidthMax;
    if (areas.size() > VISIBLE_AREAS_AMOUNT) {
      requirementColumnWithScrollWidth = requirementColumnWithScrollWidth - SCROLLING_WIDTH;
    }

    // Constraints are appended in column order, so these five calls must stay in this order to
    // match columns 0 to 4.
    addColumnConstraints(pane, mapWidthMax);
    addColumnConstraints(pane, areaNameWidthMax);
    addColumnConstraints(pane, areaRequirementWidthMax + requirementColumnWithScrollWidth);
    addColumnConstraints(pane, devicesRowMaxWidth);
    addColumnConstraints(pane, configurationColumnWidth);
  }

  /**
   * Minimum width 10, the given preferred width, and -1 as maximum, which JavaFX treats as the
   * computed size; the column may grow and fills its cell.
   */
  private void addColumnConstraints(GridPane pane, double prefWidth) {
    pane.getColumnConstraints().add(new ColumnConstraints(
        10, prefWidth, -1, Priority.SOMETIMES, HPos.LEFT, true
    ));
  }

  private Separator createSeparator() {
    Separator separator = new Separator(Orientation.HORIZONTAL);
    separator.setPadding(new Insets(GRID_EDGE_PADDING, 0, 0, 0));
    return separator;
  }

  private double buildDevicesColumn(List<UserDefinedArea> areas, GridPane pane) {
    // Starts at row 1 and steps by two so each device count lands on the same row as its area's
    // names in fillAreasGrid.
    int rowIndex = 1; //Skip separator
    double devicesRowMaxWidth = 0;
    for (UserDefinedArea area : areas) {

      final var devicesName = Messages.getString("AutoPlannerView.CapacityAreaDevices");
      final var value = area.getNumberOfDevices();
      final var areaGridPaneWithLabel = new AreaGridPaneWithLabel(Optional.of(devicesName), value + "");

      pane.add(areaGridPaneWithLabel, 3, rowIndex);
      GridPane.setHalignment(areaGridPaneWithLabel, HPos.LEFT);
      // Only the text of the labeled component is measured, and the widest one across all areas
      // becomes the column width.
      final var width = LabeledComponentFitter.calculateTextWidth(areaGridPaneWithLabel.getLabeledComponent().getText());
      if (width > devicesRowMaxWidth) {
        devicesRowMaxWidth = width;
      }
      rowIndex++; //Skip separator or next
      rowIndex++; //Skip next
    }
    return devicesRowMaxWidth;
  }

  private double buildConfigurationColumn(List<UserDefinedArea> areas, AutoPlannerModel model, WindowContext context, GridPane pane) {
    // This is the only place row constraints are added: one separator row first, then a content
    // row and a separator row per area, matching the row layout in fillAreasGrid.
    int rowIndex = 0;
    double configurationColumnWidth = 0;
    pane.getRowConstraints().add(createSeparatorRowConstraints());
    rowIndex++; //Skip separator
    for (UserDefinedArea area : areas) {

      final var pair = new AreaGridPaneWithHyperLink(Messages.getString("AutoPlannerView.CapacityAreaConfigure"));
      pane.add(pair, 4, rowIndex);
      configureArea(area, pair, model, context);

      pane.getRowConstraints().add(createAreasRowConstraints());

      // Every link carries the same message text, so measuring the first one gives the width of
      // the whole column.
      if (rowIndex == 1) {
        configurationColumnWidth = LabeledComponentFitter.calculateTextWidth(pair.getLabeledComponent().getText());
      }
      rowIndex++;
      pane.getRowConstraints().add(createSeparatorRowConstraints());
      rowIndex++;
    }
    return configurationColumnWidth;
  }

  private void configureArea(UserDefinedArea area, Pane pair, AutoPlannerModel model, WindowContext context) {
    // The hyperlink is taken as the first child of the pair pane; the cast fails if that child is
    // anything else.
    Hyperlink hyperLink = (Hyperlink) pair.getChildren().stream().findFirst().get();
    // Each click creates and registers three fresh listeners on the Swing event thread, then
    // builds and shows the dialog on the JavaFX thread.
    hyperLink.setOnAction((ActionEvent e) -> SwingUtilities.invokeLater(() -> {

      final BaseRepositoryListener<CapacityRelatedArea> capacityAreaListener = createRepositoryListener(model, context);
      final BaseRepositoryListener<UserDefinedAreaItem> userDefinedAreaItemListener = createRepositoryListener(model, context);
      final BaseRepositoryListener<Requirement> requirementListener = createRepositoryListener(model, context);

      model.
          getCapacityRelatedAreaService().getCapacityRelatedAreaRepository().addListener(capacityAreaListener);
      model.
          getCapacityRelatedAreaService().getUserDefinedAreaItemRepository().addListener(userDefinedAreaItemListener);
      model.getRequirementsService().getRequirementRepository().addListener(requirementListener);
      Platform.runLater(() -> {
        AreaOptionsModel areaOptionsModel = new AreaOptionsModel(model.getCapacityRelatedAreaService(),
            model.getRequirementsService(),
            area);
        // The close listener receives the three listeners created for this click so that it can
        // detach exactly those.
        AreaOptionsView dialog = new AreaOptionsView(context,
            areaOptionsModel,
            createAreaOptionsDialogCloseListener(model, capacityAreaListener, userDefinedAreaItemListener,
                requirementListener),
            lengthUnitSelection,
            model.getVisualizationControl(),
            imageHandler,
            projectService);
        dialog.setVisible(true);
      });
    }));
  }

  private Optional<Consumer<Boolean>> createAreaOptionsDialogCloseListener(
      AutoPlannerModel model,
      BaseRepositoryListener<CapacityRelatedArea> capacityAreaListener,
      BaseRepositoryListener<UserDefinedAreaItem> userDefinedAreaItemListener,
      BaseRepositoryListener<Requirement> requirementListener) {
    // The Boolean tells whether the dialog was canceled. When not canceled, the model's
    // data-changed flag is cleared. When canceled, the three repository listeners are removed on
    // the Swing event thread, which is the thread where configureArea registered them.
    return Optional.of((Boolean canceled) -> {
          if (!canceled) {
            model.setIsDataChanged(false);
          } else {
            SwingUtilities.invokeLater(() -> {
              model.
                  getCapacityRelatedAreaService()
                  .getCapacityRelatedAreaRepository()
                  .removeListener(capacityAreaListener);
              model.
                  getCapacityRelatedAreaService()
                  .getUserDefinedAreaItemRepository()
                  .removeListener(userDefinedAreaItemListener);
              model.getRequirementsService()
                  .getRequirementRepository()
                  .removeListener(requirementListener);
            });
          }
        }
    );

  }

  /**
   * Content rows are held at 25 pixels, both preferred and maximum.
   */
  private RowConstraints createAreasRowConstraints() {
    RowConstraints constraints = new RowConstraints();
    constraints.setPercentHeight(0);
    constraints.setMaxHeight(ROW_HEIGHT);
    constraints.setPrefHeight(ROW_HEIGHT);
    return constraints;
  }

  /**
   * Separator rows prefer zero height but may grow up to 4 pixels, so the separator's top padding
   * decides its spacing.
   */
  private RowConstraints createSeparatorRowConstraints() {
    RowConstraints constraints = new RowConstraints();
    constraints.setPercentHeight(0);
    constraints.setMaxHeight(SEPARATOR_ROW_HEIGHT);
    constraints.setPrefHeight(0);
    return constraints;
  }

  public void setLengthUnitSelection(LengthUnitSetting lengthUnitSelection) {
    this.lengthUnitSelection = lengthUnitSelection;
  }

  /**
   * Both values are only stored here and are passed on to every area options dialog opened later,
   * so they should be set before a configure link is clicked.
   */
  public void catchImageHandlerAndProjectService(NoteImageHandler imageHandler, ProjectService projectService) {
    this.imageHandler = imageHandler;
    this.projectService = projectService;
  }
}
