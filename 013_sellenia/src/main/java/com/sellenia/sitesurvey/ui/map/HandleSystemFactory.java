/*
 * Builds handle systems for the map from fixed collaborators. The constructor stores them and
 * builds one delete-command visitor factory from the domain's repositories and the cable service.
 * Each createHandleSystem call looks up a handle source for each plugin ID in a fixed list, joins
 * the ones found into a composite source, adds a rail-segment pre-delete policy, and constructs a
 * DefaultHandleSystem from them.
 */
package com.sellenia.sitesurvey.ui.map;

import com.sellenia.sitesurvey.model.SiteSurveyDomain;
import com.sellenia.sitesurvey.ui.accesspoint.AccessPointPlugin;
import com.sellenia.sitesurvey.ui.attenuationarea.AttenuationAreaPlugin;
import com.sellenia.sitesurvey.ui.cabletool.CablePlugin;
import com.sellenia.sitesurvey.ui.capacityrelatedarea.CapacityRelatedAreaPlugin;
import com.sellenia.sitesurvey.ui.capacityrelatedarea.SnapperController;
import com.sellenia.sitesurvey.ui.handle.CompositeHandleSource;
import com.sellenia.sitesurvey.ui.handle.DefaultHandleSystem;
import com.sellenia.sitesurvey.ui.handle.DeleteCommandPreparingHandleVisitorFactory;
import com.sellenia.sitesurvey.ui.handle.HandleSource;
import com.sellenia.sitesurvey.ui.handle.HandleSystem;
import com.sellenia.sitesurvey.ui.holeinfloor.HoleInFloorPlugin;
import com.sellenia.sitesurvey.ui.inspection.InspectorPlugin;
import com.sellenia.sitesurvey.ui.interferer.InterfererPlugin;
import com.sellenia.sitesurvey.ui.map.coordinatemodel.MapCoordinateModel;
import com.sellenia.sitesurvey.ui.map.handles.DefaultDeleteCommandPreparingHandleVisitorFactory;
import com.sellenia.sitesurvey.ui.picturenote.PictureNotePlugin;
import com.sellenia.sitesurvey.ui.plugin.PluginManager;
import com.sellenia.sitesurvey.ui.rails.RailSegmentHandleSelectionPreDeletePolicy;
import com.sellenia.sitesurvey.ui.referencepoint.AlignmentAxisPlugin;
import com.sellenia.sitesurvey.ui.survey.ReferencePointTool;
import com.sellenia.sitesurvey.ui.survey.SurveyRoutePlugin;
import com.sellenia.sitesurvey.ui.surveybookmark.SurveyBookmarkPlugin;
import com.sellenia.sitesurvey.ui.wall.WallPlugin;
import com.sellenia.accesspoint.CableService;
import com.sellenia.accesspoint.CommandHistory;

import java.util.ArrayList;
import java.util.List;

public class HandleSystemFactory  {
    private final CommandHistory commandExecutor;
    private final MapCoordinateModel mapCoordinateModel;
    private final PluginManager pluginManager;
    private final DeleteCommandPreparingHandleVisitorFactory visitorFactory;
    private final SnapperController snapperController;

    public HandleSystemFactory(CommandHistory executor,
                               MapCoordinateModel mapCoordinateModel,
                               PluginManager pluginManager,
                               SiteSurveyDomain siteSurveyDomain,
                               CableService cableService,
                               SnapperController snapperController) {
        this.commandExecutor = executor;
        this.mapCoordinateModel = mapCoordinateModel;
        this.pluginManager = pluginManager;
        this.snapperController = snapperController;

        // The visitor factory is built once here and shared by every handle system this factory
        // creates.
        visitorFactory =
                new DefaultDeleteCommandPreparingHandleVisitorFactory(siteSurveyDomain.getRailModel(),
                        siteSurveyDomain.getAttenuationAreaRepository(),
                        siteSurveyDomain.getHoleInFloorRepository(),
                        siteSurveyDomain.getCustomNoteRepository(),
                        cableService,
                        siteSurveyDomain.getCapacityRelatedAreaRepository());
    }

    /**
     * Plugin IDs are listed in a fixed order, and the handle sources found for them keep that
     * order inside the composite.
     */
    private HandleSource createHandleSource() {
        List<Object> plugins = new ArrayList<>();
        plugins.add(SurveyRoutePlugin.ID);
        plugins.add(ReferencePointTool.ID);
        plugins.add(AccessPointPlugin.ID);
        plugins.add(AccessPointPlugin.ANTENNA_DIRECTION_ID);
        plugins.add(InterfererPlugin.ID);
        plugins.add(PictureNotePlugin.ID);
        plugins.add(AlignmentAxisPlugin.ID);
        plugins.add(WallPlugin.ID);
        plugins.add(AttenuationAreaPlugin.ID);
        plugins.add(HoleInFloorPlugin.ID);
        plugins.add(CablePlugin.ID);
        plugins.add(CapacityRelatedAreaPlugin.CAPACITY_AREA_PLUGIN_ID);
        plugins.add(CapacityRelatedAreaPlugin.EXCLUSION_AREA_PLUGIN_ID);
        plugins.add(SurveyBookmarkPlugin.ID);
        plugins.add(InspectorPlugin.ID);
        return createHandleSource(pluginManager, plugins);
    }

    /**
     * IDs for which the plugin manager returns no handle source are skipped, so the composite may
     * hold fewer sources than IDs, or none at all.
     */
    private HandleSource createHandleSource(PluginManager pluginManager, List<Object> pluginIds) {
        List<HandleSource> handleSources = new ArrayList<>(pluginIds.size());
        for (Object key : pluginIds) {
            HandleSource handleSource = pluginManager.getHandleSource(key);
            if (handleSource != null) {
                handleSources.add(handleSource);
            }
        }
        // The array is sized to the sources actually found, so the composite never receives null
        // entries.
        return new CompositeHandleSource(handleSources.toArray(new HandleSource[handleSources.size()]));
    }

    public HandleSystem createHandleSystem() {
        // A fresh policy list is built per call, holding only the rail-segment selection policy.
        List handleSystemPreDeletePolicies = new ArrayList<>();
        handleSystemPreDeletePolicies.add(new RailSegmentHandleSelectionPreDeletePolicy());

        // Each call creates a new handle source and policy list, so separate handle systems share
        // only the constructor's collaborators.
        return new DefaultHandleSystem(mapCoordinateModel.getMapPresentationModel(),
                createHandleSource(), commandExecutor, visitorFactory,
                handleSystemPreDeletePolicies, snapperController);
    }
}
