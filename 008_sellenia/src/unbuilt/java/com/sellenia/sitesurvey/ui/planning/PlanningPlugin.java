/*
 * Adds coverage-area editing and automatic planning to the map UI. The constructor only stores its
 * collaborators and creates the layer controller. The start method registers everything under one
 * ID: a layer drawing the repository's coverage areas, its layer controller, an area tool, and a
 * handle source. The tool can draw areas and carries an action that opens the planning view. The
 * layer controller is shared by the layer, the tool and the handle source, so all three work on
 * the same layer.
 */
package com.sellenia.sitesurvey.ui.planning;

import com.sellenia.sitesurvey.brand.IconManager;
import com.sellenia.sitesurvey.command.CommandExecutor;
import com.sellenia.sitesurvey.model.coverage.CoverageArea;
import com.sellenia.sitesurvey.model.coverage.CoverageAreaRepository;
import com.sellenia.sitesurvey.ui.area.AreaTool;
import com.sellenia.sitesurvey.ui.area.AreaToolBehavior;
import com.sellenia.sitesurvey.ui.area.Segment;
import com.sellenia.sitesurvey.ui.handle.HandleSource;
import com.sellenia.sitesurvey.ui.map.ObservableGraphicsUpdater;
import com.sellenia.sitesurvey.ui.map.presentationmodel.MapPresentationModel;
import com.sellenia.sitesurvey.ui.plugin.Plugin;
import com.sellenia.sitesurvey.ui.plugin.PluginManager;
import com.sellenia.ui.graphics.GraphicsElement;
import com.sellenia.ui.graphics.LazyMapperGraphicsElement;
import com.sellenia.ui.graphics.layers.DefaultLayerController;
import com.sellenia.ui.graphics.layers.handle.LayerHandleController;
import com.sellenia.ui.util.ToolTipUtil;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Icon;

public class PlanningPlugin implements Plugin {

  /**
   * Icons and localized strings are loaded once, when the class is initialized.
   */
  public static final Icon COVERAGE_AREA_TOOL_ICON = IconManager.getIcon("coverage_area.png");
  public static final Icon AUTO_PLANNER_ICON = IconManager.getIcon("automatic_planning.png");
  public static final String COVERAGE_AREA_TOOL_NAME = Messages.getString("PlanningPlugin.CoverageAreaToolName");
  /**
   * The simple class name, "PlanningPlugin", is the key for the layer, its controller, the tool
   * and the handle source.
   */
  public static final String ID = PlanningPlugin.class.getSimpleName();

  private final CoverageAreaRepository coverageAreaRepository;
  private final ObservableGraphicsUpdater graphicsUpdater;
  private final CommandExecutor commandExecutor;
  private final DefaultLayerController layerController;
  private final MapPresentationModel mapPresentationModel;
  private final PlanningController planningController;

  public PlanningPlugin(final CoverageAreaRepository coverageAreaRepository, final MapPresentationModel mapPresentationModel,
      final ObservableGraphicsUpdater graphicsUpdater, final CommandExecutor commandExecutor, PlanningController planningController) {
    this.coverageAreaRepository = coverageAreaRepository;
    this.mapPresentationModel = mapPresentationModel;
    this.graphicsUpdater = graphicsUpdater;
    this.commandExecutor = commandExecutor;
    this.planningController = planningController;
    // Created here rather than passed in, so the plugin owns the only layer controller that start
    // hands out.
    layerController = new DefaultLayerController();
  }

  @Override
  public void start(PluginManager pluginManager) {
    // The coverage-area graphics are wrapped by the layer controller together with the updater,
    // and the controller is registered under the same ID right after.
    pluginManager.addLayer(ID, layerController.createElement(graphicsLayer(), graphicsUpdater));
    pluginManager.addLayerController(ID, layerController);
    // The behaviour combines the map presentation model and the command executor with
    // coverage-area support over the repository.
    final AreaToolBehavior<CoverageArea, Segment<CoverageArea>> behavior = new AreaToolBehavior<>(
      mapPresentationModel,
      commandExecutor,
      new CoverageAreaBehaviorSupport(coverageAreaRepository));
    // The tool shares the layer controller, and the planning action is attached as the tool's
    // extra action.
    pluginManager.addTool(ID, new AreaTool<>(
      behavior,
      layerController,
      COVERAGE_AREA_TOOL_NAME,
      Messages.getString("PlanningPlugin.CoverageAreaToolDescription"),
      COVERAGE_AREA_TOOL_ICON, createStartPlanningAction()));
    pluginManager.addHandleSource(ID, createHandleSource());
  }

  private AbstractAction createStartPlanningAction() {
    // The field initializer for tooltip runs before the instance initializer block because it
    // appears first, so the block never sees a null tooltip.
    return new AbstractAction () {
      private static final long serialVersionUID = 1L;
      String tooltip = ToolTipUtil.createHtmlTooltip(Messages.getString("PlanningPlugin.AutomaticPlanningDescription"));
      {
        putValue(NAME, Messages.getString("PlanningPlugin.AutomaticPlanningActionName"));
        // The short and long descriptions use the same HTML tooltip.
        putValue(SHORT_DESCRIPTION, tooltip);
        putValue(LONG_DESCRIPTION, tooltip);
        putValue(SMALL_ICON, AUTO_PLANNER_ICON);
      }

      @Override
      public void actionPerformed(ActionEvent e) {
        // Only opens the planning view; the planning run itself is started from that view.
        planningController.showView();
      }
    };
  }

  private HandleSource createHandleSource() {
    // The coverage-area handle source is wrapped by a controller built on the shared layer
    // controller, linking its handles to this plugin's layer.
    final LayerHandleController controller = new LayerHandleController(layerController);
    final HandleSource handleSource = new CoverageAreaHandleSource(coverageAreaRepository);
    return controller.create(handleSource);
  }

  private GraphicsElement graphicsLayer() {
    // Graphics come from a mapper over the coverage-area repository and the map presentation
    // model, combined with the updater.
    return LazyMapperGraphicsElement.create(
      CoverageAreaGraphicsMapper.create(
        coverageAreaRepository,
        mapPresentationModel),
      graphicsUpdater);
  }
}
