/*
 * Assembles the handle system used on the map view. Handle sources that the plugin manager holds
 * for a fixed list of plugin ids are merged into one composite source. That source is passed to a
 * DefaultHandleSystem together with the map presentation model, the command executor, a
 * delete-preparing visitor factory and a single rail-segment pre-delete policy. The visitor
 * factory is built once in the constructor and shared by every handle system this factory creates.
 * The composite source and the policy list are built fresh on each createHandleSystem call.
 */
package com.sellenia.sitesurvey.ui.map;

import com.sellenia.sitesurvey.command.CommandExecutor;
import com.sellenia.sitesurvey.model.SiteSurveyDomain;
import com.sellenia.sitesurvey.ui.accesspoint.AccessPointPlugin;
import com.sellenia.sitesurvey.ui.handle.CompositeHandleSource;
import com.sellenia.sitesurvey.ui.handle.DefaultHandleSystem;
import com.sellenia.sitesurvey.ui.handle.DeleteCommandPreparingHandleVisitorFactory;
import com.sellenia.sitesurvey.ui.handle.HandleSelectionPreDeletePolicy;
import com.sellenia.sitesurvey.ui.handle.HandleSource;
import com.sellenia.sitesurvey.ui.handle.HandleSystem;
import com.sellenia.sitesurvey.ui.infrared.InfraredPlugin;
import com.sellenia.sitesurvey.ui.map.coordinatemodel.MapCoordinateModel;
import com.sellenia.sitesurvey.ui.map.handles.DefaultDeleteCommandPreparingHandleVisitorFactory;
import com.sellenia.sitesurvey.ui.planning.PlanningPlugin;
import com.sellenia.sitesurvey.ui.plugin.PluginManager;
import com.sellenia.sitesurvey.ui.rails.RailSegmentHandleSelectionPreDeletePolicy;
import com.sellenia.sitesurvey.ui.rails.RailsPlugin;
import com.sellenia.sitesurvey.ui.referencepoint.AlignmentAxisPlugin;
import com.sellenia.sitesurvey.ui.survey.ReferencePointTool;
import com.sellenia.sitesurvey.ui.survey.SurveyRoutePlugin;
import com.sellenia.sitesurvey.ui.wall.WallPlugin;
import com.sellenia.sitesurvey.ui.zone.ZonePlugin;

import java.util.ArrayList;
import java.util.List;

public class HandleSystemFactory {
    
    private final CommandExecutor commandExecutor;
    private final DeleteCommandPreparingHandleVisitorFactory visitorFactory;
    private final MapCoordinateModel mapCoordinateModel;
    private final PluginManager pluginManager;
    
    public HandleSystemFactory(CommandExecutor commandExecutor,
            MapCoordinateModel mapCoordinateModel,
            PluginManager pluginManager,
            SiteSurveyDomain domain) {
        this.commandExecutor = commandExecutor;
        this.mapCoordinateModel = mapCoordinateModel;
        this.pluginManager = pluginManager;
        // Only the domain's rail model, zone repository and coverage area repository are kept,
        // inside the visitor factory; the domain object itself is not stored.
        this.visitorFactory = new DefaultDeleteCommandPreparingHandleVisitorFactory(domain.getRailModel(),
                domain.getZoneRepository(),
                domain.getCoverageAreaRepository());
    }
    
    private HandleSource createHandleSource() {
        // Ten ids, two of them from the access point plugin, the second for antenna direction.
        // Their sources are passed to the composite in this list order.
        List<Object> idList = new ArrayList<Object>();
        idList.add(ZonePlugin.ID);
        idList.add(RailsPlugin.ID);
        idList.add(SurveyRoutePlugin.ID);
        idList.add(ReferencePointTool.ID);
        idList.add(AccessPointPlugin.ID);
        idList.add(AccessPointPlugin.ANTENNA_DIRECTION_ID);
        idList.add(AlignmentAxisPlugin.ID);
        idList.add(WallPlugin.ID);
        idList.add(InfraredPlugin.ID);
        idList.add(PlanningPlugin.ID);
        return createHandleSource(pluginManager, idList);
    }
    
    /**
     * An id for which the manager returns null is skipped rather than failing, so the composite
     * only holds the sources that exist. If no id has a source, the composite is built from an
     * empty array.
     */
    private HandleSource createHandleSource(PluginManager pluginManager, List<Object> idList) {
        List<HandleSource> handleSourceList = new ArrayList<HandleSource>(idList.size());
        for (Object id : idList) {
            HandleSource handleSource = pluginManager.getHandleSource(id);
            if (handleSource != null) {
                handleSourceList.add(handleSource);
            }
        }
        return new CompositeHandleSource(handleSourceList.toArray(new HandleSource[handleSourceList.size()]));
    }
    
    public HandleSystem createHandleSystem() {
        // The list holds just the rail-segment policy; DefaultHandleSystem receives it together
        // with the visitor factory.
        List<HandleSelectionPreDeletePolicy> policies = new ArrayList<HandleSelectionPreDeletePolicy>();
        policies.add(new RailSegmentHandleSelectionPreDeletePolicy());
        
        // Every call returns a new system with its own composite source, while the presentation
        // model, executor and visitor factory are shared.
        return new DefaultHandleSystem(mapCoordinateModel.getMapPresentationModel(),
                createHandleSource(),
                commandExecutor,
                visitorFactory,
                policies);
    }
}
