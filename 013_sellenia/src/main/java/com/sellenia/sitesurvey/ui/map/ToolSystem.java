/*
 * Builds and wires the map's tool selection: one shared ToolContext receives map events through a
 * composite filter headed by a map-position filter, and plugin-supplied select controllers are
 * grouped into planning and survey toolbars plus a combined list. Every change of active tool is
 * forwarded to the plugin manager, and a listener follows the current tool so that, if it becomes
 * disabled, the edit tool or the null tool takes over. Locking the application disables every
 * select button and switches to the null tool; unlocking rebinds the buttons and returns to the
 * edit tool. Callers bind a view so its events and cursor go through the context.
 */
package com.sellenia.sitesurvey.ui.map;

import com.sellenia.sitesurvey.license.features.FeatureManager;
import com.sellenia.sitesurvey.ui.accesspoint.AccessPointPlugin;
import com.sellenia.sitesurvey.ui.cabletool.CablePlugin;
import com.sellenia.sitesurvey.ui.edit.EditPlugin;
import com.sellenia.sitesurvey.ui.holeinfloor.HoleInFloorPlugin;
import com.sellenia.sitesurvey.ui.inspection.InspectorPlugin;
import com.sellenia.sitesurvey.ui.map.coordinatemodel.MapCoordinateModel;
import com.sellenia.sitesurvey.ui.map.jfx.JfxLayeredView;
import com.sellenia.sitesurvey.ui.map.jfx.layers.crop.CropPlugin;
import com.sellenia.sitesurvey.ui.picturenote.PictureNotePlugin;
import com.sellenia.sitesurvey.ui.plugin.PluginManager;
import com.sellenia.sitesurvey.ui.referencepoint.AlignmentAxisPlugin;
import com.sellenia.sitesurvey.ui.survey.ReferencePointTool;
import com.sellenia.sitesurvey.ui.survey.SurveyRoutePlugin;
import com.sellenia.sitesurvey.ui.survey.inspection.SurveyInspector;
import com.sellenia.sitesurvey.ui.surveybookmark.SurveyBookmarkPlugin;
import com.sellenia.sitesurvey.ui.wall.WallPlugin;
import com.sellenia.ui.javafx.JavaFXUtil;
import com.sellenia.ui.menu.jfx.JfxPopupMenuBuilder;
import com.sellenia.ui.tool.CompositeEventFilter;
import com.sellenia.ui.tool.EventFilter;
import com.sellenia.ui.tool.NullTool;
import com.sellenia.ui.tool.SelectToolController;
import com.sellenia.ui.tool.Tool;
import com.sellenia.ui.tool.ToolContext;
import com.sellenia.ui.tool.ToolSelect;
import com.sellenia.ui.util.ApplicationLockedState;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javafx.beans.value.ChangeListener;
import javafx.scene.Node;

public class ToolSystem {
    private final PluginManager pluginManager;
    private final ToolContext toolContext;
    /**
     * Union of the planning and survey selects plus the crop select; its order follows the set's
     * iteration, not either toolbar's order.
     */
    private final List<ToolSelect> allToolSelects;
    private final List<ToolSelect> planningToolSelects;
    private final List<ToolSelect> surveyToolSelects;
    private final CompositeEventFilter compositeEventFilter;
    private final ApplicationLockedState applicationLockedState;
    /**
     * Tool whose disabled property currently carries the disable listener, kept so the listener
     * can be detached when the active tool changes.
     */
    private Tool previousTool = null;

    public ToolSystem(MapCoordinateModel mapCoordinateModel,
                      PluginManager pluginManager,
                      JfxPopupMenuBuilder popupMenuBuilder,
                      SurveyInspector surveyInspector,
                      Executor toolWorkerThreads,
                      ApplicationLockedState applicationLockedState) {
        this.pluginManager = pluginManager;
        this.applicationLockedState = applicationLockedState;

        MapPositionEventFilter mapPositionEventFilter = new MapPositionEventFilter(mapCoordinateModel.getMapPresentationModel());
        compositeEventFilter = new CompositeEventFilter(mapPositionEventFilter);

        toolContext = new ToolContext(compositeEventFilter, popupMenuBuilder, toolWorkerThreads);
        // Registered before the first setTool call so that the initial edit tool reaches the
        // plugin manager through the same listener as every later change.
        deliverToolSelectionFromToolContextToPluginManager();

        toolContext.setTool(pluginManager.getTool(EditPlugin.ID));
        // One controller per tool id; both toolbar builders draw from this map, so the same
        // controller instance, such as edit or scale, can sit in both lists.
        Map<Object, SelectToolController> selectTools = createSelectToolControllers();

        planningToolSelects = createPlanningToolSelects(selectTools);
        surveyToolSelects = createSurveyToolSelects(selectTools);

        // Collecting into a set lets an entry taken from the shared map into both lists appear
        // only once in the combined list.
        Set<ToolSelect> uniqueToolSelects = Stream.concat(planningToolSelects.stream(), surveyToolSelects.stream())
                .collect(Collectors.toSet());
        allToolSelects = new ArrayList<>(uniqueToolSelects);
        // Crop is in neither toolbar, but adding it here lets lock handling and selectToolByName
        // reach it.
        allToolSelects.add(pluginManager.createSelectToolController(CropPlugin.ID, toolContext));

        // When the survey inspector turns active, the inspector tool is selected unless it is
        // already the context's current tool action; turning inactive changes nothing.
        surveyInspector.activeProperty().addListener((observable, oldValue, newValue) -> {
            if (newValue && !toolContext.isToolAction(pluginManager.getTool(InspectorPlugin.ID)))
                toolContext.setTool(pluginManager.getTool(InspectorPlugin.ID));
        });

        handleDisableToolsOnLockdown();
        // Automatically select edit tool when current tool becomes unavailable (disabled)
        ChangeListener<Boolean> toolDisablePropertyListener = (observable, oldValue, newValue) -> {
            if (newValue) {
                Tool editTool = pluginManager.getTool(EditPlugin.ID);
                // If the edit tool is itself disabled, falling back to it would leave a disabled
                // tool active, so NullTool is used instead.
                toolContext.setTool(editTool.disabledProperty().get() ? NullTool.getInstance() : editTool);
            }
        };
        // Re-attaches the disable listener on each active-tool change; the direct call below
        // covers the edit tool set earlier, before this listener existed.
        toolContext.addActiveToolUpdateListener(() -> handleToolDisabling(toolDisablePropertyListener));
        handleToolDisabling(toolDisablePropertyListener);
    }

    private void handleDisableToolsOnLockdown() {
        applicationLockedState.lockedProperty().addListener((observable, oldValue, newValue) -> {
            if (newValue) {
                // Disabling tools/acivating NullTool when application is locked.
                allToolSelects.forEach(toolSelect -> {
                    Node selectButton = toolSelect.getNode();
                    // JavaFX rejects setting a bound property, so the binding to the tool's
                    // disabled state is dropped first; unlock restores it.
                    if (selectButton.disableProperty().isBound()) selectButton.disableProperty().unbind();
                    selectButton.setDisable(true);
                });
                toolContext.setTool(NullTool.getInstance());
            } else {
                // Reinstating buttons/tools and propertyBindings as they were before lockdown
                allToolSelects.forEach(toolSelect -> {
                    Node intermediateSelectButton = toolSelect.getNode();
                    // Rebinds every button, including the ones unbound during the lock, so each
                    // button again follows its tool's disabled state.
                    intermediateSelectButton.disableProperty().bind(toolSelect.getTool().disabledProperty());
                });
                Tool editTool = pluginManager.getTool(EditPlugin.ID);
                // Unlock always returns to the edit tool, not to the tool that was active before
                // the lock.
                toolContext.setTool(editTool);
            }
        });
    }

    /**
     * Moves the listener from the previously tracked tool to the context's current one, so only
     * one tool is watched at a time; a null current tool leaves nothing watched.
     */
    private void handleToolDisabling(ChangeListener<Boolean> needToolChangePropertyListener) {
        if (previousTool != null) {
            previousTool.disabledProperty().removeListener(needToolChangePropertyListener);
        }
        previousTool = toolContext.getTool();
        if (previousTool != null) {
            previousTool.disabledProperty().addListener(needToolChangePropertyListener);
        }
    }

    private List<ToolSelect> createPlanningToolSelects(Map<Object, SelectToolController> selectTools) {
        List<ToolSelect> planningTools = new ArrayList<>();
        // Edit and scale go through addToolSelect, which skips ids whose map entry is null; the
        // entries added directly below are not checked that way.
        addToolSelect(planningTools, EditPlugin.ID, selectTools);
        addToolSelect(planningTools, ScalePlugin.ID, selectTools);
        // A CompoundSelectToolController groups several controllers under one select, here picture
        // note and cable.
        planningTools.add(new CompoundSelectToolController(toolContext, selectTools.get(PictureNotePlugin.ID), selectTools.get(CablePlugin.ID)));
        planningTools.add(new CompoundSelectToolController(toolContext, selectTools.get(WallPlugin.ID),
                selectTools.get("RectangleAttenuationAreaTool"),
                selectTools.get("FreeFormAttenuationAreaTool"),
                selectTools.get(HoleInFloorPlugin.ID)));
        planningTools.add(new CompoundSelectToolController(toolContext, selectTools.get(AccessPointPlugin.ID), selectTools.get(AccessPointPlugin.BLUETOOTH_TOOL_ID)));
        planningTools.add(selectTools.get(AlignmentAxisPlugin.ID));
        // The area tools are keyed by literal strings rather than plugin constants; these must
        // match the keys used in createSelectToolControllers.
        planningTools.add(new CompoundSelectToolController(toolContext, selectTools.get("FreeFormCapacityAreaTool"), selectTools.get("ExclusionAreaTool")));
        return Collections.unmodifiableList(planningTools);
    }

    private List<ToolSelect> createSurveyToolSelects(Map<Object, SelectToolController> selectTools) {
        List<ToolSelect> surveyTools = new ArrayList<>();
        addToolSelect(surveyTools, EditPlugin.ID, selectTools);
        addToolSelect(surveyTools, ScalePlugin.ID, selectTools);
        surveyTools.add(new CompoundSelectToolController(toolContext, selectTools.get(PictureNotePlugin.ID), selectTools.get(CablePlugin.ID)));
        final CompoundSelectToolController compoundSelectToolController;
        // With the GPS feature, the route group gains a third controller for the GPS tool, created
        // here because it is absent from the shared map.
        if (FeatureManager.getInstance().isEnabled("GPS")) {
            compoundSelectToolController = new CompoundSelectToolController(toolContext, selectTools.get(SurveyRoutePlugin.TOOL_AUTO_ID),
                    selectTools.get(SurveyRoutePlugin.TOOL_SAMPLING_ID),
                    pluginManager.createSelectToolController(SurveyRoutePlugin.TOOL_GPS_ID, toolContext));
        } else {
            compoundSelectToolController = new CompoundSelectToolController(toolContext, selectTools.get(SurveyRoutePlugin.TOOL_AUTO_ID),
                    selectTools.get(SurveyRoutePlugin.TOOL_SAMPLING_ID));

        }
        surveyTools.add(compoundSelectToolController);
        addToolSelect(surveyTools, InspectorPlugin.ID, selectTools);
        // The reference point select is only offered with GPS enabled, even though its controller
        // is always created in the shared map.
        if (FeatureManager.getInstance().isEnabled("GPS"))
            addToolSelect(surveyTools, ReferencePointTool.ID, selectTools);

        return Collections.unmodifiableList(surveyTools);
    }

    private Map<Object, SelectToolController> createSelectToolControllers() {
        // Keys mix plugin id constants and plain strings, hence the Object key type; a repeated id
        // would replace the earlier controller.
        HashMap<Object, SelectToolController> selectTools = new HashMap<>();
        addSelection(selectTools, EditPlugin.ID);
        addSelection(selectTools, SurveyRoutePlugin.TOOL_AUTO_ID);
        addSelection(selectTools, SurveyRoutePlugin.TOOL_SAMPLING_ID);
        addSelection(selectTools, ReferencePointTool.ID);
        addSelection(selectTools, ScalePlugin.ID);
        addSelection(selectTools, InspectorPlugin.ID);
        addSelection(selectTools, AccessPointPlugin.ID);
        addSelection(selectTools, AccessPointPlugin.BLUETOOTH_TOOL_ID);
        addSelection(selectTools, PictureNotePlugin.ID);
        addSelection(selectTools, AlignmentAxisPlugin.ID);
        addSelection(selectTools, WallPlugin.ID);
        addSelection(selectTools, CablePlugin.ID);
        addSelection(selectTools, "RectangleAttenuationAreaTool");
        addSelection(selectTools, "FreeFormAttenuationAreaTool");
        addSelection(selectTools, HoleInFloorPlugin.ID);
        addSelection(selectTools, SurveyBookmarkPlugin.ID);
        addSelection(selectTools, "FreeFormCapacityAreaTool");
        addSelection(selectTools, "ExclusionAreaTool");
        return selectTools;
    }

    private void addSelection(Map<Object, SelectToolController> selectTools, Object toolId) {
        // The stored value is not checked here; addToolSelect later skips null entries.
        selectTools.put(toolId, pluginManager.createSelectToolController(toolId, toolContext));
    }

    private void deliverToolSelectionFromToolContextToPluginManager() {
        toolContext.addActiveToolUpdateListener(() -> {
            Tool tool = toolContext.getTool();
            pluginManager.toolSelected(tool);
        });
    }

    public ToolContext getToolContext() {
        return toolContext;
    }

    public List<ToolSelect> getToolSelectiontoolSelects() {
        // Wrapped so callers cannot add or remove selects.
        return Collections.unmodifiableList(allToolSelects);
    }

    private void addToolSelect(List<ToolSelect> toolSelects, Object toolId,
                               Map<Object, SelectToolController> selectTools) {
        SelectToolController selectedTool = selectTools.get(toolId);
        if (selectedTool != null) toolSelects.add(selectedTool);
    }

    public void selectToolByName(String toolName) {
        // Searches the top-level selects and also the delegates inside each compound select, since
        // grouped tools such as wall are reachable only through their compound; every match is
        // selected, not just the first.
        for (ToolSelect selectedTool : getToolSelectiontoolSelects()) {
            if (matches(toolName, selectedTool)) {
                selectedTool.select();
            }
            if (selectedTool instanceof CompoundSelectToolController) {
                for (ToolSelect compoundToolSelect : ((CompoundSelectToolController) selectedTool).getDelegates()) {
                    if (matches(toolName, compoundToolSelect)) {
                        compoundToolSelect.select();
                    }
                }
            }
        }
    }

    private boolean matches(String toolName, ToolSelect selectedTool) {
        // Exact, case-sensitive comparison; a null toolName throws NullPointerException.
        return toolName.equals(selectedTool.getTool().getName());
    }

    public void bind(JfxLayeredView jfxLayeredView, Node node) {
        toolContext.subscribeEventsFrom(jfxLayeredView, node);
        // Both the initial cursor and each later cursor change are applied through
        // runLaterInJfxThread, so the view's cursor is only changed on the JavaFX thread.
        JavaFXUtil.runLaterInJfxThread(() -> jfxLayeredView.setDefaultCursor(toolContext.getCursor()));
        toolContext.getCursorObservable().addListener((observable, oldValue, newValue) -> {
            JavaFXUtil.runLaterInJfxThread(() -> {
                jfxLayeredView.setDefaultCursor(newValue);
            });

        });
    }

    public List<ToolSelect> getPlanningToolSelects() {
        // Already unmodifiable from its builder, so returned as is.
        return planningToolSelects;
    }

    public List<ToolSelect> getSurveyToolSelects() {
        return surveyToolSelects;
    }

    public void addEventFilter(EventFilter eventFilter) {
        // Added filters join the map-position filter that the constructor placed in the composite.
        compositeEventFilter.addEventFilter(eventFilter);
    }
}
