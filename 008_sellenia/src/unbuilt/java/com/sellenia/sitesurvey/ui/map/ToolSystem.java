/*
 * Sets up map tool selection: it builds the tool context that receives map input events, starts it
 * on the Edit tool, and builds the buttons that switch the active tool. One select action is
 * created per plugin id into a map, and the planning, survey, positioning and full lists are then
 * put together from that map, so a map entry used in several lists is one shared object. Each
 * change of the active tool is passed on to the plugin manager, and components given to bind also
 * get their cursor updated. Licensed features decide which tools are offered.
 */
package com.sellenia.sitesurvey.ui.map;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.sitesurvey.license.features.FeatureManager;
import com.sellenia.sitesurvey.ui.accesspoint.AccessPointPlugin;
import com.sellenia.sitesurvey.ui.edit.EditPlugin;
import com.sellenia.sitesurvey.ui.infrared.InfraredPlugin;
import com.sellenia.sitesurvey.ui.inspection.InspectorPlugin;
import com.sellenia.sitesurvey.ui.inspection.SpectrumInspectorPlugin;
import com.sellenia.sitesurvey.ui.map.coordinatemodel.MapCoordinateModel;
import com.sellenia.sitesurvey.ui.planning.PlanningPlugin;
import com.sellenia.sitesurvey.ui.plugin.PluginManager;
import com.sellenia.sitesurvey.ui.rails.RailsPlugin;
import com.sellenia.sitesurvey.ui.referencepoint.AlignmentAxisPlugin;
import com.sellenia.sitesurvey.ui.survey.ReferencePointTool;
import com.sellenia.sitesurvey.ui.survey.SurveyRoutePlugin;
import com.sellenia.sitesurvey.ui.wall.WallPlugin;
import com.sellenia.sitesurvey.ui.zone.selection.ZoneSelectionPlugin;
import com.sellenia.ui.graphics.JGraphics;
import com.sellenia.ui.menu.PopupMenuBuilder;
import com.sellenia.ui.tool.CompositeEventFilter;
import com.sellenia.ui.tool.EventFilter;
import com.sellenia.ui.tool.SelectToolAction;
import com.sellenia.ui.tool.Tool;
import com.sellenia.ui.tool.ToolContext;

import javax.swing.Action;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ToolSystem {

    private final PluginManager pluginManager;
    private final ToolContext toolContext;
    private final List<SelectToolAction> allToolSelectionActions;
    private final List<SelectToolAction> planningToolSelectionsActions;
    private final List<SelectToolAction> surveyToolSelectionsActions;
    private final List<SelectToolAction> positioningToolSelectionsActions;
    /**
     * Shared with the tool context, so filters added later through addEventFilter also act on
     * events the context already receives.
     */
    private final CompositeEventFilter compositeEventFilter;

    public ToolSystem(MapCoordinateModel mapCoordinateModel, PluginManager pluginManager, PopupMenuBuilder popupMenuBuilder) {
        this.pluginManager = pluginManager;
        MapPositionEventFilter filter = new MapPositionEventFilter(mapCoordinateModel.getMapPresentationModel());
        this.compositeEventFilter = new CompositeEventFilter(filter);
        this.toolContext = new ToolContext(mapCoordinateModel.getPointConverter(), compositeEventFilter, popupMenuBuilder);
        // The listener is registered before the Edit tool is set, so any update that setTool
        // raises is already passed on to the plugin manager.
        deliverToolSelectionFromToolContextToPluginManager();
        this.toolContext.setTool(pluginManager.getTool(EditPlugin.ID));

        // Every grouped list is drawn from this one map, so it must be built before the four lists
        // below.
        Map<Object, SelectToolAction> actionMap = createSelectToolActions();
        planningToolSelectionsActions = createPlanningActions(actionMap);
        surveyToolSelectionsActions = createSurveyActions(actionMap);
        positioningToolSelectionsActions = createPositioningToolSelectionActions(actionMap);
        allToolSelectionActions = createToolSelectionActions(actionMap);
    }

    private List<SelectToolAction> createPlanningActions(Map<Object, SelectToolAction> actionMap) {
        List<SelectToolAction> actions = new ArrayList<>();
        addSelectionAction(actions, EditPlugin.ID, actionMap);
        addSelectionAction(actions, ScalePlugin.ID, actionMap);
        addSelectionAction(actions, WallPlugin.ID, actionMap);
        addSelectionAction(actions, AlignmentAxisPlugin.ID, actionMap);
        // This action is created fresh instead of taken from the map, because the map holds no
        // entry for the composite access point tool id.
        actions.add(pluginManager.createSelectToolAction(AccessPointPlugin.COMPOSITE_TOOL_ID, toolContext));
        addSelectionAction(actions, PlanningPlugin.ID, actionMap);
        return Collections.unmodifiableList(actions);
    }

    private List<SelectToolAction> createSurveyActions(Map<Object, SelectToolAction> actionMap) {
        List<SelectToolAction> actions = new ArrayList<>();
        addSelectionAction(actions, EditPlugin.ID, actionMap);
        addSelectionAction(actions, ScalePlugin.ID, actionMap);
        addSelectionAction(actions, SurveyRoutePlugin.ID, actionMap);
        addSelectionAction(actions, InspectorPlugin.ID, actionMap);
        // Reference point and spectrum tools are offered only when their licensed features are
        // enabled. The spectrum id is also absent from the map when its feature is off, so the
        // lookup would skip it anyway.
        if (FeatureManager.getInstance().isEnabled("GPS")) {
            addSelectionAction(actions, ReferencePointTool.ID, actionMap);
        }
        if (FeatureManager.getInstance().isEnabled("Cognio Spectrum")) {
            addSelectionAction(actions, SpectrumInspectorPlugin.ID, actionMap);
        }
        return Collections.unmodifiableList(actions);
    }

    private List<SelectToolAction> createPositioningToolSelectionActions(Map<Object, SelectToolAction> actionMap) {
        List<SelectToolAction> actions = new ArrayList<>();
        addSelectionAction(actions, EditPlugin.ID, actionMap);
        addSelectionAction(actions, ScalePlugin.ID, actionMap);
        if (FeatureManager.getInstance().isEnabled("Rails and OpenSpaces")) {
            addSelectionAction(actions, RailsPlugin.RAIL_TOOL, actionMap);
            // The compound is built from new actions from the plugin manager, not from the map
            // entries for the same ids, so these objects differ from the map's.
            actions.add(new CompoundSelectToolAction(toolContext,
                    pluginManager.createSelectToolAction(RailsPlugin.RECTANGLE_OPEN_SPACE_TOOL, toolContext),
                    pluginManager.createSelectToolAction(RailsPlugin.OPEN_SPACE_TOOL, toolContext)));
        }
        actions.add(new CompoundSelectToolAction(toolContext,
                pluginManager.createSelectToolAction("Rectangle Zone Tool", toolContext),
                pluginManager.createSelectToolAction("Zone Tool", toolContext)
        ));
        addSelectionAction(actions, ZoneSelectionPlugin.ID, actionMap);
        if (FeatureManager.getInstance().isEnabled("Location Beacons")) {
            addSelectionAction(actions, InfraredPlugin.ID, actionMap);
        }
        return Collections.unmodifiableList(actions);
    }

    /**
     * Lists every tool the map can supply, for lookup by name. Ids missing from the map are
     * dropped silently. For example, with "Cognio Spectrum" disabled the spectrum inspector never
     * enters the map, so this list leaves it out even though it asks for it.
     */
    private List<SelectToolAction> createToolSelectionActions(Map<Object, SelectToolAction> actionMap) {
        List<SelectToolAction> actions = new ArrayList<>();
        addSelectionAction(actions, EditPlugin.ID, actionMap);
        addSelectionAction(actions, SurveyRoutePlugin.ID, actionMap);
        addSelectionAction(actions, RailsPlugin.RAIL_TOOL, actionMap);
        actions.add(new CompoundSelectToolAction(toolContext,
                pluginManager.createSelectToolAction(RailsPlugin.RECTANGLE_OPEN_SPACE_TOOL, toolContext),
                pluginManager.createSelectToolAction(RailsPlugin.OPEN_SPACE_TOOL, toolContext)));
        actions.add(new CompoundSelectToolAction(toolContext,
                pluginManager.createSelectToolAction("Rectangle Zone Tool", toolContext),
                pluginManager.createSelectToolAction("Zone Tool", toolContext)));
        addSelectionAction(actions, ScalePlugin.ID, actionMap);
        addSelectionAction(actions, ZoneSelectionPlugin.ID, actionMap);
        addSelectionAction(actions, InspectorPlugin.ID, actionMap);
        addSelectionAction(actions, SpectrumInspectorPlugin.ID, actionMap);
        actions.add(new CompoundSelectToolAction(toolContext,
                pluginManager.createSelectToolAction(AccessPointPlugin.TOOL_ID, toolContext),
                pluginManager.createSelectToolAction(AccessPointPlugin.COMPOSITE_TOOL_ID, toolContext)));
        addSelectionAction(actions, AccessPointPlugin.TOOL_ID, actionMap);
        addSelectionAction(actions, AccessPointPlugin.COMPOSITE_TOOL_ID, actionMap);
        addSelectionAction(actions, AlignmentAxisPlugin.ID, actionMap);
        addSelectionAction(actions, WallPlugin.ID, actionMap);
        addSelectionAction(actions, PlanningPlugin.ID, actionMap);
        addSelectionAction(actions, ReferencePointTool.ID, actionMap);
        addSelectionAction(actions, InfraredPlugin.ID, actionMap);
        return Collections.unmodifiableList(actions);
    }

    /**
     * Builds one action per tool id. A later put with the same id would replace the earlier
     * action, so each id is added only once.
     */
    private Map<Object, SelectToolAction> createSelectToolActions() {
        Map<Object, SelectToolAction> actions = new HashMap<>();
        addSelectionAction(actions, EditPlugin.ID);
        addSelectionAction(actions, SurveyRoutePlugin.ID);
        addSelectionAction(actions, ReferencePointTool.ID);
        addSelectionAction(actions, RailsPlugin.RAIL_TOOL);
        addSelectionAction(actions, RailsPlugin.RECTANGLE_OPEN_SPACE_TOOL);
        addSelectionAction(actions, RailsPlugin.OPEN_SPACE_TOOL);
        addSelectionAction(actions, "Rectangle Zone Tool");
        addSelectionAction(actions, "Zone Tool");
        addSelectionAction(actions, ScalePlugin.ID);
        addSelectionAction(actions, ZoneSelectionPlugin.ID);
        addSelectionAction(actions, InspectorPlugin.ID);
        if(FeatureManager.getInstance().isEnabled("Cognio Spectrum")) {
            addSelectionAction(actions, SpectrumInspectorPlugin.ID);
        }
        addSelectionAction(actions, AccessPointPlugin.ID);
        addSelectionAction(actions, AlignmentAxisPlugin.ID);
        addSelectionAction(actions, WallPlugin.ID);
        addSelectionAction(actions, InfraredPlugin.ID);
        addSelectionAction(actions, PlanningPlugin.ID);
        return actions;
    }

    /**
     * Keys the map by the raw id object, so lookups must use the same constant or an equal string.
     */
    private void addSelectionAction(Map<Object, SelectToolAction> actions, Object id) {
        actions.put(id, pluginManager.createSelectToolAction(id, toolContext));
    }

    /**
     * Keeps the plugin manager told about the active tool, whether the change comes from an
     * action, selectToolByName or the initial Edit tool.
     */
    private void deliverToolSelectionFromToolContextToPluginManager() {
        toolContext.addActiveToolUpdateListener(new UpdateListener() {

            @Override
            public void stateUpdated() {
                Tool activeTool = toolContext.getTool();
                pluginManager.toolSelected(activeTool);
            }
        });
    }

    public ToolContext getToolContext() {
        return toolContext;
    }

    /**
     * The stored list is already unmodifiable; wrapping it again still gives callers a read-only
     * view.
     */
    public List<SelectToolAction> getToolSelectionActions() {
        return Collections.unmodifiableList(allToolSelectionActions);
    }

    /**
     * A null result means the id was never added to the map, for example because its feature is
     * disabled. The id is then skipped without an error, so a list can be shorter than the ids it
     * names.
     */
    private void addSelectionAction(List<SelectToolAction> actions, Object pluginId, Map<Object, SelectToolAction> actionMap) {
        SelectToolAction selectToolAction = actionMap.get(pluginId);
        if (selectToolAction != null) {
            actions.add(selectToolAction);
        }
    }

    /**
     * Relies on the context always having a tool; the constructor sets Edit before any caller can
     * get here.
     */
    public Cursor getCursor() {
        return this.toolContext.getTool().getCursor();
    }

    /**
     * Fires every action whose name equals toolName, both top-level actions and the delegates of
     * each compound, in list order and without stopping at the first match. So if a name matches
     * both a compound's delegate and another top-level action, both are fired. A null toolName
     * throws a NullPointerException once the loop reaches its first action.
     */
    public void selectToolByName(String toolName) {
        List<SelectToolAction> toolSelectionActions = getToolSelectionActions();
        for (SelectToolAction action : toolSelectionActions) {
            if (matches(toolName, action)) {
                // A synthetic event with this object as source, id -1 and no command string, since
                // the action runs without a real button press.
                action.actionPerformed(new ActionEvent(this, -1, null));
            }
            if (action instanceof CompoundSelectToolAction) {
                CompoundSelectToolAction compound = (CompoundSelectToolAction) action;
                List<SelectToolAction> delegates = compound.getDelegates();
                for (SelectToolAction delegate : delegates) {
                    if (matches(toolName, delegate)) {
                        delegate.actionPerformed(new ActionEvent(this, -1, null));
                    }
                }
            }
        }
    }

    /**
     * Compares against the action's display name, so the match is exact and case-sensitive. An
     * action with no name yields null, and equals then returns false.
     */
    private boolean matches(String toolName, SelectToolAction action) {
        return toolName.equals(action.getValue(Action.NAME));
    }

    /**
     * Sends the component's input events into the tool context, and resets its cursor to the
     * active tool's cursor on each later change of tool.
     */
    public void bind(final JGraphics component) {
        toolContext.subscribeEventsFrom(component);
        toolContext.addActiveToolUpdateListener(new UpdateListener() {
            @Override
            public void stateUpdated() {
                component.setCursor(getCursor());
            }
        });
    }

    public List<SelectToolAction> getPlanningToolSelectionsActions() {
        return planningToolSelectionsActions;
    }

    public List<SelectToolAction> getSurveyToolSelectionsActions() {
        return surveyToolSelectionsActions;
    }

    public List<SelectToolAction> getPositioningToolSelectionsActions() {
        return positioningToolSelectionsActions;
    }

    /**
     * The new filter joins the map position filter inside the composite, so it applies to events
     * from every bound component.
     */
    public void addEventFilter(EventFilter filter) {
        this.compositeEventFilter.addEventFilter(filter);
    }

}
