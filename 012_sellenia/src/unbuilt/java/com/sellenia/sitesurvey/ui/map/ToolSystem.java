/*
 * Sets up map editing tools and the actions that select them. The constructor builds one
 * ToolContext and registers a listener that reports every active-tool change to the plugin
 * manager. It selects the Edit tool and creates one select action per known tool ID in a map. From
 * that map it assembles four ordered, read-only lists: planning, survey, positioning and the full
 * set. License feature flags decide some entries, and IDs missing from the map are skipped.
 * selectToolByName fires actions by display name, and bind connects a JGraphics component's events
 * and cursor to the context.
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
import com.sellenia.sitesurvey.ui.plugin.PluginManager;
import com.sellenia.sitesurvey.ui.rails.RailsPlugin;
import com.sellenia.sitesurvey.ui.referencepoint.AlignmentAxisPlugin;
import com.sellenia.sitesurvey.ui.survey.ReferencePointTool;
import com.sellenia.sitesurvey.ui.survey.SurveyRoutePlugin;
import com.sellenia.sitesurvey.ui.wall.WallPlugin;
import com.sellenia.sitesurvey.ui.zone.selection.ZoneSelectionPlugin;
import com.sellenia.ui.graphics.JGraphics;
import com.sellenia.ui.menu.PopupMenuBuilder;
import com.sellenia.ui.tool.SelectToolAction;
import com.sellenia.ui.tool.Tool;
import com.sellenia.ui.tool.ToolContext;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ToolSystem
{
    private final PluginManager pluginManager;

    /**
     * Holds the active tool. Tool changes here drive both the plugin manager and, after bind, the
     * component cursor.
     */
    private final ToolContext toolContext;
    
    /**
     * The full set of tool actions. The other three lists are per-mode subsets in menu order.
     */
    private final List<SelectToolAction> toolSelectionActions;

    private final List<SelectToolAction> planningToolSelectionsActions;

    private final List<SelectToolAction> surveyToolSelectionsActions;

    private final List<SelectToolAction> positioningToolSelectionsActions;

    public ToolSystem(MapCoordinateModel coordinateModel, PluginManager pluginManager, PopupMenuBuilder popupMenuBuilder)
    {
        this.pluginManager = pluginManager;
        this.toolContext = new ToolContext(
            coordinateModel.getPointConverter(),
            new MapPositionEventFilter(coordinateModel.getMapPresentationModel()),
            popupMenuBuilder
        );
        
        // Registered before the first setTool, so any update fired by that call already reaches
        // the plugin manager.
        deliverToolSelectionFromToolContextToPluginManager();
        this.toolContext.setTool(pluginManager.getTool(EditPlugin.ID));
        
        // The map must exist before the lists, since the lists mostly draw their actions from it.
        // Entries shared between lists are the same action instances.
        Map<Object, SelectToolAction> selectToolActions = createSelectToolActions();
        planningToolSelectionsActions = createPlanningActions(selectToolActions);
        surveyToolSelectionsActions = createSurveyActions(selectToolActions);
        positioningToolSelectionsActions = createPositioningToolSelectionActions(selectToolActions);
        toolSelectionActions = createToolSelectionActions(selectToolActions);
    }
        
    /**
     * Planning order: Edit, Scale, access point composite tool, alignment axis, wall.
     */
    private List<SelectToolAction> createPlanningActions(Map<Object, SelectToolAction> selectToolActions)
    {
        List<SelectToolAction> actions = new ArrayList<SelectToolAction>();
        addSelectionAction(actions, EditPlugin.ID, selectToolActions);
        addSelectionAction(actions, ScalePlugin.ID, selectToolActions);
        // Built directly by the plugin manager instead of looked up in the map, so it is added
        // even though the map is keyed by AccessPointPlugin.ID.
        actions.add(pluginManager.createSelectToolAction(AccessPointPlugin.COMPOSITE_TOOL_ID, toolContext));
        addSelectionAction(actions, AlignmentAxisPlugin.ID, selectToolActions);
        addSelectionAction(actions, WallPlugin.ID, selectToolActions);
        return Collections.unmodifiableList(actions);
    }

    private List<SelectToolAction> createSurveyActions(Map<Object, SelectToolAction> selectToolActions)
    {
        List<SelectToolAction> actions = new ArrayList<SelectToolAction>();
        addSelectionAction(actions, EditPlugin.ID, selectToolActions);
        addSelectionAction(actions, ScalePlugin.ID, selectToolActions);
        addSelectionAction(actions, SurveyRoutePlugin.ID, selectToolActions);
        addSelectionAction(actions, InspectorPlugin.ID, selectToolActions);
        // GPS and spectrum entries appear only when their license features are enabled. The
        // spectrum action is also absent from the map when its feature is off, so that lookup
        // would yield nothing anyway.
        if (FeatureManager.getInstance().isEnabled("GPS"))
            addSelectionAction(actions, ReferencePointTool.ID, selectToolActions);
        if (FeatureManager.getInstance().isEnabled("Cognio Spectrum"))
            addSelectionAction(actions, SpectrumInspectorPlugin.ID, selectToolActions);
        return Collections.unmodifiableList(actions);
    }

    private List<SelectToolAction> createPositioningToolSelectionActions(Map<Object, SelectToolAction> selectToolActions)
    {
        List<SelectToolAction> actions = new ArrayList<SelectToolAction>();
        addSelectionAction(actions, EditPlugin.ID, selectToolActions);
        addSelectionAction(actions, ScalePlugin.ID, selectToolActions);
        // With the rails feature on, the list gains the rail tool and one combined action for the
        // rectangle and free-form open-space tools.
        if (FeatureManager.getInstance().isEnabled("Rails and OpenSpaces"))
        {
            addSelectionAction(actions, RailsPlugin.RAIL_TOOL, selectToolActions);
            actions.add(new CompoundSelectToolAction(toolContext, 
                    pluginManager.createSelectToolAction(RailsPlugin.RECTANGLE_OPEN_SPACE_TOOL, toolContext), 
                    pluginManager.createSelectToolAction(RailsPlugin.OPEN_SPACE_TOOL, toolContext)));
        }
        
        // The zone pair is always offered, as one compound action over the rectangle and free-form
        // zone tools created here.
        actions.add(new CompoundSelectToolAction(toolContext, 
                    pluginManager.createSelectToolAction("Rectangle Zone Tool", toolContext), 
                    pluginManager.createSelectToolAction("Zone Tool", toolContext)));
        
        addSelectionAction(actions, ZoneSelectionPlugin.ID, selectToolActions);
        if (FeatureManager.getInstance().isEnabled("Location Beacons"))
            addSelectionAction(actions, InfraredPlugin.ID, selectToolActions);
        return Collections.unmodifiableList(actions);
    }
    
    /**
     * Not feature-gated itself. Entries drop out only when their ID is not a key of the map. For
     * example, the spectrum inspector is missing when its feature is off, while the reference
     * point tool is present regardless of GPS.
     */
    private List<SelectToolAction> createToolSelectionActions(Map<Object, SelectToolAction> selectToolActions)
    {
        List<SelectToolAction> actions = new ArrayList<SelectToolAction>();
        addSelectionAction(actions, EditPlugin.ID, selectToolActions);
        addSelectionAction(actions, SurveyRoutePlugin.ID, selectToolActions);
        addSelectionAction(actions, RailsPlugin.RAIL_TOOL, selectToolActions);
        
        actions.add(new CompoundSelectToolAction(toolContext, 
                pluginManager.createSelectToolAction(RailsPlugin.RECTANGLE_OPEN_SPACE_TOOL, toolContext), 
                pluginManager.createSelectToolAction(RailsPlugin.OPEN_SPACE_TOOL, toolContext)));
        
        actions.add(new CompoundSelectToolAction(toolContext, 
                pluginManager.createSelectToolAction("Rectangle Zone Tool", toolContext), 
                pluginManager.createSelectToolAction("Zone Tool", toolContext)));

        addSelectionAction(actions, ScalePlugin.ID, selectToolActions);
        addSelectionAction(actions, ZoneSelectionPlugin.ID, selectToolActions);
        addSelectionAction(actions, InspectorPlugin.ID, selectToolActions);
        addSelectionAction(actions, SpectrumInspectorPlugin.ID, selectToolActions);
        
        // A compound over the two access point tools, each created fresh here rather than taken
        // from the map.
        actions.add(new CompoundSelectToolAction(toolContext, 
                pluginManager.createSelectToolAction(AccessPointPlugin.TOOL_ID, toolContext), 
                pluginManager.createSelectToolAction(AccessPointPlugin.COMPOSITE_TOOL_ID, toolContext)));
        
        // Like every addSelectionAction lookup, this adds an action only if the ID is a key of the
        // map built by createSelectToolActions.
        addSelectionAction(actions, AccessPointPlugin.TOOL_ID, selectToolActions);
        addSelectionAction(actions, AccessPointPlugin.COMPOSITE_TOOL_ID, selectToolActions);
        addSelectionAction(actions, AlignmentAxisPlugin.ID, selectToolActions);
        addSelectionAction(actions, WallPlugin.ID, selectToolActions);
        addSelectionAction(actions, ReferencePointTool.ID, selectToolActions);
        addSelectionAction(actions, InfraredPlugin.ID, selectToolActions);
        return Collections.unmodifiableList(actions);
    }

    /**
     * Keys are plugin IDs plus two plain string tool names. Each entry is a new action bound to
     * this tool context. Because it is a HashMap, a repeated key would keep only the last action
     * created.
     */
    private Map<Object, SelectToolAction> createSelectToolActions()
    {
        Map<Object, SelectToolAction> selectToolActions = new HashMap<Object, SelectToolAction>();
        addSelectionAction(selectToolActions, EditPlugin.ID);
        addSelectionAction(selectToolActions, SurveyRoutePlugin.ID);
        addSelectionAction(selectToolActions, ReferencePointTool.ID);
        addSelectionAction(selectToolActions, RailsPlugin.RAIL_TOOL);
        addSelectionAction(selectToolActions, RailsPlugin.RECTANGLE_OPEN_SPACE_TOOL);
        addSelectionAction(selectToolActions, RailsPlugin.OPEN_SPACE_TOOL);
        addSelectionAction(selectToolActions, "Rectangle Zone Tool");
        addSelectionAction(selectToolActions, "Zone Tool");
        addSelectionAction(selectToolActions, ScalePlugin.ID);
        addSelectionAction(selectToolActions, ZoneSelectionPlugin.ID);
        addSelectionAction(selectToolActions, InspectorPlugin.ID);
        if (FeatureManager.getInstance().isEnabled("Cognio Spectrum"))
            addSelectionAction(selectToolActions, SpectrumInspectorPlugin.ID);
        addSelectionAction(selectToolActions, AccessPointPlugin.ID);
        addSelectionAction(selectToolActions, AlignmentAxisPlugin.ID);
        addSelectionAction(selectToolActions, WallPlugin.ID);
        addSelectionAction(selectToolActions, InfraredPlugin.ID);
        return selectToolActions;
    }

    private void addSelectionAction(Map<Object, SelectToolAction> selectToolActions, Object name)
    {
        // put overwrites any action already stored under the same name.
        selectToolActions.put(name, this.pluginManager.createSelectToolAction(name, this.toolContext));
    }

    private void deliverToolSelectionFromToolContextToPluginManager()
    {
        toolContext.addActiveToolUpdateListener(new UpdateListener()
        {
            public void stateUpdated()
            {
                Tool activeTool = toolContext.getTool();
                pluginManager.toolSelected(activeTool);
            }
        });
    }
    
    public ToolContext getToolContext()
    {
        return toolContext;
    }

    /**
     * Wraps the already read-only list again; callers still cannot modify it.
     */
    public List<SelectToolAction> getToolSelectionActions()
    {
        return Collections.unmodifiableList(toolSelectionActions);
    }
    
    private void addSelectionAction(List<SelectToolAction> actions, Object pluginId,
            Map<Object, SelectToolAction> selectToolActions)
    {
        // A null lookup means the ID has no entry in the map; it is skipped silently instead of
        // failing.
        SelectToolAction selectToolAction = selectToolActions.get(pluginId);
        if (selectToolAction != null)
            actions.add(selectToolAction);
    }

    public Cursor getCursor()
    {
        // Reads the cursor of whatever tool is active. It throws NullPointerException if the
        // context holds no tool.
        return toolContext.getTool().getCursor();
    }
    
	/**
	 * Checks every top-level action and every delegate inside compound actions, and fires each one
	 * whose NAME matches. Nothing happens if no name matches, and a name found in several places
	 * fires once per match. For example, "Zone Tool" is not a top-level entry here, so it can only
	 * match as a delegate of the zone compound.
	 */
	public void selectToolByName(String toolName)
	{
		List<SelectToolAction> toolSelectionActions = getToolSelectionActions();
		for (SelectToolAction action : toolSelectionActions) {
			if (matches(toolName, action)) {
				// The synthetic event uses id -1 and a null command, since the select action is
				// triggered directly rather than by a user gesture.
				action.actionPerformed(new ActionEvent(this, -1, null));
			}
			if (action instanceof CompoundSelectToolAction) {
				CompoundSelectToolAction compound = (CompoundSelectToolAction) action;
				for (SelectToolAction delegate :compound.getDelegates()) {
					if (matches(toolName, delegate)) {
						delegate.actionPerformed(new ActionEvent(this, -1, null));
					}
				}
			}
		}
	}
	
	private boolean matches(String toolName, SelectToolAction action)
	{
		// Compared as toolName.equals(...), so a null toolName throws, while an action with no
		// NAME value simply does not match.
		return toolName.equals(action.getValue(SelectToolAction.NAME));
	}
	
	/**
	 * Routes the component's input events to the tool context and keeps its cursor in step with
	 * the active tool. The cursor is updated only when the tool changes, so right after bind the
	 * component keeps its current cursor. Each call adds one more listener.
	 */
	public void bind(final JGraphics component)
	{
		this.toolContext.subscribeEventsFrom(component);
		this.toolContext.addActiveToolUpdateListener(new UpdateListener() {
			@Override
			public void stateUpdated() {
				component.setCursor(getCursor());
			}
		});
	}
    
    /**
     * Already unmodifiable when built, so it is returned as is.
     */
    public List<SelectToolAction> getPlanningToolSelectionsActions()
    {
        return this.planningToolSelectionsActions;
    }

    public List<SelectToolAction> getSurveyToolSelectionsActions()
    {
        return this.surveyToolSelectionsActions;
    }

    public List<SelectToolAction> getPositioningToolSelectionsActions()
    {
        return this.positioningToolSelectionsActions;
    }
}
