/*
 * Builds the map's toolbar strip and keeps it in step with the active workspace and tool. One
 * ToolBarController per workspace is created up front and the one in currentController supplies
 * the visible buttons. Workspace changes, and tools activated that belong to another workspace's
 * controller, switch currentController. Each switch hides the bar, rebuilds its children and shows
 * it again. The bar stays hidden while the crop tool is active, and for workspaces that show an
 * info text instead of tools, the text is shown until the user dismisses it with the cross.
 */
package com.sellenia.sitesurvey.ui;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.UIUtil;
import com.sellenia.sitesurvey.brand.ThemeIcon;
import com.sellenia.sitesurvey.ui.heatmap.PopupPanelController;
import com.sellenia.sitesurvey.ui.heatmap.statistics.VisualizationStatisticsView;
import com.sellenia.sitesurvey.ui.map.ToolSystem;
import com.sellenia.sitesurvey.ui.map.jfx.layers.crop.CropTool;
import com.sellenia.sitesurvey.ui.survey.SurveyRouteToolAuto;
import com.sellenia.support.WorkSpace;
import com.sellenia.support.WorkspaceModel;
import com.sellenia.ui.dialog.PopupAlignment;
import com.sellenia.ui.javafx.AnimationUtil;
import com.sellenia.ui.javafx.JavaFXStyle;
import com.sellenia.ui.javafx.JavaFXUtil;
import com.sellenia.ui.tool.Tool;
import com.sellenia.ui.tool.ToolContext;
import com.sellenia.ui.tool.ToolSelect;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javafx.beans.property.SimpleObjectProperty;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.Label;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.Tooltip;
import javafx.scene.image.ImageView;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;

public class MapToolbarController {

  /**
   * Used for the insets on all four sides of the toolbar.
   */
  public static final double TOOLBAR_PADDING = 5.0;
  private static final Insets TOOLBAR_INSETS = new Insets(TOOLBAR_PADDING);

  /**
   * Text shown instead of tools for workspaces whose controller asks for info; a workspace without
   * an entry falls back to an empty string when the bar is rebuilt.
   */
  private static final HashMap<WorkSpace, String> TOOL_INFO_BY_WORKSPACE = new HashMap<>();
  /**
   * Records per workspace whether the info box was dismissed with the cross; being static, the
   * flag is shared by every instance. It starts false for every WorkSpace value.
   */
  private static final HashMap<WorkSpace, Boolean> ALREADY_SEEN_INFO_BY_WORKSPACE = new HashMap<>();

  static {
    TOOL_INFO_BY_WORKSPACE.put(WorkSpace.INSPECT, Messages.getString("MapToolbarController.WorkSpaceInfoTextInspect"));
    TOOL_INFO_BY_WORKSPACE.put(WorkSpace.SURVEY, Messages.getString("MapToolbarController.WorkSpaceInfoTextSurvey"));
    TOOL_INFO_BY_WORKSPACE.put(WorkSpace.LIVE, Messages.getString(""));
    for (WorkSpace workSpace : WorkSpace.values()) {
      ALREADY_SEEN_INFO_BY_WORKSPACE.put(workSpace, false);
    }
  }

  private final ToolContext toolContext;
  private final HBox toolBar;

  /**
   * Setting this property fires the listener added at the end of the constructor, which runs the
   * hide, rebuild and show cycle.
   */
  final SimpleObjectProperty<ToolBarController> currentController = new SimpleObjectProperty<>();
  /**
   * Order matters: setCurrentController and the active tool listener both take the first
   * controller that matches.
   */
  final List<ToolBarController> controllers = new ArrayList<>();

  private final Label workSpaceInfoLabel;
  private final HBox workSpaceInfoBox;
  private final ImageView infoLabelGraphic = ThemeIcon.BULB.getImageView(25.0);

  private final VisualizationStatisticsView statisticsView;
  private final ToggleButton statisticsPopupButton;
  private PopupPanelController statisticsPopupController;

  private ToolBarController planningToolbarController;

  /**
   * Stays null when no survey tool select has the name SurveyRouteToolAuto.NAME;
   * selectContinuousSurveyTool then does nothing.
   */
  private Tool continuousSurveyTool;

  public MapToolbarController(ToolSystem toolSystem, WorkspaceModel workspaceModel, VisualizationStatisticsView statisticsView) {

    this.toolContext = toolSystem.getToolContext();

    toolBar = new HBox();
    toolBar.setPickOnBounds(false);
    toolBar.setAlignment(Pos.CENTER_LEFT);
    toolBar.getStyleClass().addAll("toolbar", "toolbar-color"); //$NON-NLS-1$ //$NON-NLS-2$
    toolBar.setPrefHeight(38);
    toolBar.setMaxHeight(38);
    toolBar.setPadding(TOOLBAR_INSETS);

    ToolContext toolContext = toolSystem.getToolContext();

    // The controllers must exist before setCurrentController runs below, and the info label binds
    // to toolBar, so toolBar is built first.
    createToolBarControllers(toolSystem);

    workSpaceInfoLabel = createWorkSpaceInfoLabel();

    workSpaceInfoBox = createWorkSpaceInfoBox();

    toolContext.addActiveToolUpdateListener(new UpdateListener() {
      // Kept across callbacks so leaving the crop tool is detected: going from crop to another
      // tool gives isCropTool false and wasCropTool true, so the bar is shown again.
      private Tool previousTool = null;

      @Override
      public void stateUpdated() {
        Tool option = toolContext.getTool();
        boolean isCropTool = toolContext.isCropTool();
        boolean wasCropTool = previousTool != null && previousTool instanceof CropTool;
        if (isCropTool || wasCropTool) {
          // tell toolbar to hide/show
          JavaFXUtil.runLaterInJfxThread(() -> showAnimateToolbar(!isCropTool));
        }
        previousTool = option;
        // check if option belongs to another controller than currently active
        if (!isCropTool) {
          // When another controller owns the tool, its workspace is set and the method returns,
          // because the workspace listener switches currentController, whose listener rebuilds the
          // bar. When no controller owns it, the current toolbar is refreshed, which may replace
          // the tool.
          if (!currentController.get().isMyTool(option)) {
            for (ToolBarController controller : controllers) {
              if (controller.isMyTool(option)) {
                // option in other controller, change workspace
                workspaceModel.setWorkspace(controller.getWorkSpace());
                return;
              }
            }
          }
          refreshCurrentToolbar();
        }
      }
    });
    // A workspace with no controller maps to the planning controller through the fallback in
    // setCurrentController.
    workspaceModel.addListener(workSpace -> {
      setCurrentController(workSpace);
    });
    this.statisticsView = statisticsView;
    this.statisticsPopupButton = createStatisticsPopupButton(workspaceModel);
    // This first selection happens before the listener on currentController is attached, so the
    // first toolbar is added directly here and not through the animated rebuild.
    setCurrentController(WorkSpace.defaultWorkspace());
    refreshCurrentToolbar();
    toolBar.getChildren().add(currentController.get().getToolbar());
    addStatisticsPopupButton();
    currentController.addListener((pr, oldValue, newValue) -> {
      // Settings close on every set, but the rebuild only runs when the controller actually
      // differs.
      SettingsPanelController.INSTANCE.closeSettings();
      if (!newValue.equals(oldValue)) {
        // workspace changed
        JavaFXUtil.runLaterInJfxThread(this::refreshToolbarVisibilityAndNodes);
      }
    });
  }

  private ToggleButton createStatisticsPopupButton(WorkspaceModel workspaceModel) {
    statisticsPopupController = new PopupPanelController(
        statisticsView.getPane(),
        PopupAlignment.BELOW_LEFT,
        null,
        true);
    statisticsPopupController.setPopupWidthPadding(20);
    statisticsPopupController.setPopupHeightPadding(15);
    // Any workspace change closes the statistics popup.
    workspaceModel.addListener(workSpace -> statisticsPopupController.hidePopup());
    ToggleButton button = statisticsPopupController.getButton();
    JavaFXStyle.replaceWithStyleClass(button.getStyleClass(), "button-toolbar-padding", "button");
    // Swaps between the white and the normal metrics icon to match the toggle state.
    button.selectedProperty().addListener((observable, wasSelected, selected) -> button.setGraphic(selected ? getButtonImageView(ThemeIcon.METRICS_WHITE) : getButtonImageView(
        ThemeIcon.METRICS)));
    button.setGraphic(getButtonImageView(ThemeIcon.METRICS));
    HBox.setHgrow(button, Priority.NEVER);
    return button;
  }

  private ImageView getButtonImageView(ThemeIcon icon) {
    return icon.getToolSizedImageView();
  }

  private void addStatisticsPopupButton() {
    toolBar.getChildren().add(statisticsPopupButton);
  }

  public void closeStatisticsView() {
    statisticsPopupController.hidePopup();
  }

  private void createToolBarControllers(ToolSystem toolSystem) {
    // Four controllers are added in the order DESIGN, INSPECT, SURVEY, LIVE; the last argument is
    // true for INSPECT and LIVE only.
    planningToolbarController = new ToolBarController(WorkSpace.DESIGN, toolContext, toolSystem, toolSystem.getPlanningToolSelects(), false);
    controllers.add(planningToolbarController);
    ToolBarController inspectController = new ToolBarController(WorkSpace.INSPECT, toolContext, toolSystem, toolSystem.getInspectToolSelects(), true);
    controllers.add(inspectController);
    List<ToolSelect> surveyTools = toolSystem.getSurveyToolSelects();
    ToolBarController surveyController = new ToolBarController(WorkSpace.SURVEY, toolContext, toolSystem, surveyTools, false);
    controllers.add(surveyController);
    // The first survey tool with the matching name is kept.
    for (ToolSelect surveyTool : surveyTools) {
      if (SurveyRouteToolAuto.NAME.equals(surveyTool.getTool().getName())) {
        continuousSurveyTool = surveyTool.getTool();
        break;
      }
    }
    ToolBarController liveController = new ToolBarController(WorkSpace.LIVE, toolContext, toolSystem, toolSystem.getLiveToolSelects(), true);
    controllers.add(liveController);
  }

  private Label createWorkSpaceInfoLabel() {
    Label infoLabel = new Label();
    infoLabel.getStyleClass().addAll("font-color-primary-accent", "font-size-14");
    infoLabel.setAlignment(Pos.CENTER_LEFT);
    infoLabel.setPadding(new Insets(0, 0, 0, 10));
    // The label height follows the toolbar height minus 10, so a 38 high toolbar gives a 28 high
    // label.
    infoLabel.prefHeightProperty().bind(toolBar.heightProperty().subtract(10));
    infoLabel.setContentDisplay(ContentDisplay.LEFT);
    infoLabel.setGraphic(infoLabelGraphic);
    infoLabel.setGraphicTextGap(5);
    return infoLabel;
  }

  private HBox createWorkSpaceInfoBox() {
    HBox box = new HBox();
    // The box spans the whole toolbar width so the spacer pushes the cross label to the right
    // edge.
    box.prefWidthProperty().bind(toolBar.widthProperty());
    box.setAlignment(Pos.CENTER_LEFT);
    box.getChildren().add(workSpaceInfoLabel);
    HBox.setHgrow(workSpaceInfoLabel, Priority.SOMETIMES);
    Region spacer = new Region();
    box.getChildren().add(spacer);
    HBox.setHgrow(spacer, Priority.ALWAYS);
    Label crossLabel = new Label();
    crossLabel.setGraphic(UIUtil.createCrossLabelShape(null));
    // Marks the current workspace's info as seen and rebuilds; since it is now seen, the rebuild
    // returns before showing anything and the bar stays hidden.
    crossLabel.setOnMouseClicked((e) -> {
      ALREADY_SEEN_INFO_BY_WORKSPACE.put(currentController.get().getWorkSpace(), true);
      refreshToolbarVisibilityAndNodes();
    });
    box.getChildren().add(crossLabel);
    HBox.setHgrow(crossLabel, Priority.SOMETIMES);
    return box;
  }

  private void setCurrentController(WorkSpace workSpace) {
    for (ToolBarController controller : controllers) {
      if (controller.getWorkSpace().equals(workSpace)) {
        this.currentController.set(controller);
        return;
      }
    }
    // Reached only when no controller's workspace equals the given one.
    currentController.set(planningToolbarController);
  }

  /**
   * Does nothing before a controller is set or while the crop tool is active.
   */
  void refreshCurrentToolbar() {
    ToolBarController controller = currentController.get();
    if (controller != null && !toolContext.isCropTool()) {
      Tool active = toolContext.getTool();
      // The controller picks which tool should be active given the current one; a different result
      // is set on the context first so update receives the tool actually active.
      Tool newActive = controller.getNextActiveTool(active);
      if (!newActive.equals(active)) {
        active = newActive;
        toolContext.setTool(active);
      }
      controller.update(active);
    }

  }

  private void refreshToolbarVisibilityAndNodes() {
    // The bar is hidden first and the rebuild runs as the task after the hide animation, so the
    // content swap happens out of view.
    showAnimateToolbar(false, () -> {
      toolBar.getChildren().clear();
      refreshCurrentToolbar();
      if (currentController.get() != null) {
        if (WorkSpace.SURVEY.equals(currentController.get().getWorkSpace())) {
          // Entering the survey workspace switches to the continuous survey tool when one was
          // found.
          selectContinuousSurveyTool();
        }
        boolean isInfoAlreadySeen = ALREADY_SEEN_INFO_BY_WORKSPACE.getOrDefault(currentController.get().getWorkSpace(), false);
        if (currentController.get().shouldShowInfoInsteadOfTools()) {
          // show tool info of workspace
          if (isInfoAlreadySeen) {
            // hide toolbar
            return;
          }
          String infoText = TOOL_INFO_BY_WORKSPACE.getOrDefault(currentController.get().getWorkSpace(), "");
          workSpaceInfoLabel.setText(infoText);
          Tooltip infoTooltip = new Tooltip(infoText);
          // A new tooltip with the same text is installed on each rebuild so text cut off by the
          // label width can still be read.
          Tooltip.install(workSpaceInfoLabel, infoTooltip);
          toolBar.getChildren().add(workSpaceInfoBox);
        } else {
          toolBar.getChildren().add(currentController.get().getToolbar());
          // Clearing the children removed the statistics button, so it is added again after the
          // tool buttons.
          addStatisticsPopupButton();
        }
        // While the crop tool is active the bar stays hidden; the active tool listener shows it
        // once the crop tool is left.
        if (!toolContext.isCropTool()) {
          showAnimateToolbar(true);
        }
      }
    });
  }

  void showAnimateToolbar(boolean show) {
    showAnimateToolbar(show, null);
  }

  private void showAnimateToolbar(boolean show, Runnable finishedTask) {
    // finishedTask may be null, as the one-argument overload passes.
    AnimationUtil.hideShowAnimate(toolBar, show, finishedTask);
  }

  public HBox getToolBar() {
    return toolBar;
  }

  private void selectContinuousSurveyTool() {
    // Null when no survey tool carried the continuous survey name.
    if (continuousSurveyTool != null) {
      toolContext.setTool(continuousSurveyTool);
    }
  }

}
