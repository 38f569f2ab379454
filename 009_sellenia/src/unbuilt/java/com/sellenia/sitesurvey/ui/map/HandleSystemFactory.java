/*
 * Assembles a DefaultHandleSystem for the map from the map presentation model, a handle source
 * that combines the handle sources of a fixed set of plugins, the command history, a
 * delete-command visitor factory and the snapper controller. The visitor factory is built once in
 * the constructor from domain repositories and the cable network editor, and every system created
 * shares it. The handle source and the command list are built anew on each createHandleSystem
 * call, so systems do not share them.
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
import com.sellenia.sitesurvey.ui.mapnote.MapNotePlugin;
import com.sellenia.sitesurvey.ui.plugin.PluginManager;
import com.sellenia.sitesurvey.ui.referencepoint.AlignmentAxisPlugin;
import com.sellenia.sitesurvey.ui.survey.SurveyRoutePlugin;
import com.sellenia.sitesurvey.ui.surveybookmark.SurveyBookmarkPlugin;
import com.sellenia.sitesurvey.ui.wall.WallPlugin;
import com.sellenia.support.CableNetworkEditor;
import com.sellenia.support.CommandHistory;

import java.util.ArrayList;
import java.util.List;

public class HandleSystemFactory {

    private final DeleteCommandPreparingHandleVisitorFactory visitorFactory;
    private final CommandHistory commandExecutor;
    private final MapCoordinateModel mapCoordinateModel;
    private final PluginManager pluginManager;
    private final SnapperController snapperController;

    public HandleSystemFactory(CommandHistory commandExecutor, MapCoordinateModel mapCoordinateModel, PluginManager pluginManager, SiteSurveyDomain domain, CableNetworkEditor cableNetworkEditor, SnapperController snapperController) {
        this.commandExecutor = commandExecutor;
        this.mapCoordinateModel = mapCoordinateModel;
        this.pluginManager = pluginManager;
        this.snapperController = snapperController;
        // Only the attenuation area, hole in floor, note container and capacity related area
        // repositories plus the cable network editor go to the delete visitor factory; the domain
        // itself is not kept.
        visitorFactory = new DefaultDeleteCommandPreparingHandleVisitorFactory(
                domain.getAttenuationAreaRepository(),
                domain.getHoleInFloorRepository(),
                domain.getNoteContainerRepository(),
                cableNetworkEditor,
                domain.getCapacityRelatedAreaRepository());
    }

    private HandleSource createHandleSource() {
        // The ids are added in a fixed order, and the composite keeps that order because skipped
        // plugins are dropped without reordering the rest. AccessPointPlugin and
        // CapacityRelatedAreaPlugin each contribute two ids.
        List<Object> pluginIds = new ArrayList<>();
        pluginIds.add(SurveyRoutePlugin.ID);
        pluginIds.add(AccessPointPlugin.ID);
        pluginIds.add(AccessPointPlugin.ANTENNA_DIRECTION_ID);
        pluginIds.add(InterfererPlugin.ID);
        pluginIds.add(MapNotePlugin.ID);
        pluginIds.add(AlignmentAxisPlugin.ID);
        pluginIds.add(WallPlugin.ID);
        pluginIds.add(AttenuationAreaPlugin.ID);
        pluginIds.add(HoleInFloorPlugin.ID);
        pluginIds.add(CablePlugin.ID);
        pluginIds.add(CapacityRelatedAreaPlugin.CAPACITY_AREA_PLUGIN_ID);
        pluginIds.add(CapacityRelatedAreaPlugin.EXCLUSION_AREA_PLUGIN_ID);
        pluginIds.add(SurveyBookmarkPlugin.ID);
        pluginIds.add(InspectorPlugin.ID);
        return createHandleSource(pluginManager, pluginIds);
    }

    /**
     * Looks up each id with the plugin manager and skips any that yields null, so a plugin without
     * a handle source contributes nothing. With 14 ids and 2 missing, the composite gets 12
     * sources.
     */
    private HandleSource createHandleSource(PluginManager pluginManager, List<Object> handlePluginIds) {
        // Presized to the id count, the largest the list can become.
        final List<HandleSource> handleSourceList = new ArrayList<>(handlePluginIds.size());
        for (Object handleSourcePluginId : handlePluginIds) {
            final HandleSource handleSource = pluginManager.getHandleSource(handleSourcePluginId);
            if (handleSource != null) {
                handleSourceList.add(handleSource);
            }
        }
        return new CompositeHandleSource(handleSourceList.toArray(new HandleSource[handleSourceList.size()]));
    }

    public HandleSystem createHandleSystem() {
        // The command list starts empty for each new handle system.
        List commands = new ArrayList<>();
        return new DefaultHandleSystem(
                mapCoordinateModel.getMapPresentationModel(),
                createHandleSource(),
                commandExecutor,
                visitorFactory,
                commands,
                snapperController
        );
    }
}
