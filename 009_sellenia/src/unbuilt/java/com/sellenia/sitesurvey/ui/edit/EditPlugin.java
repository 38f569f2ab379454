/*
 * Registers an edit tool and its map layer with the plugin manager when started. The tool and the
 * layer share one selected-handle property that starts as an empty Optional. The layer also reads
 * a set of handle classes to filter. That set starts as the wall segment, access point and
 * interferer handles. Once the inspector tool is available, a listener swaps in the larger set
 * while the inspector is active and restores the default set when it is not. Both tool and layer
 * go in under the same ID.
 */
package com.sellenia.sitesurvey.ui.edit;

import com.sellenia.sitesurvey.ui.accesspoint.AccessPointHandle;
import com.sellenia.sitesurvey.ui.handle.EditTool;
import com.sellenia.sitesurvey.ui.handle.EditToolPopupMenu;
import com.sellenia.sitesurvey.ui.handle.EditToolServices;
import com.sellenia.sitesurvey.ui.handle.HandlePopupMenuContributor;
import com.sellenia.sitesurvey.ui.handle.HandleSystem;
import com.sellenia.sitesurvey.ui.handle.PointBasedPopupMenuContributor;
import com.sellenia.sitesurvey.ui.inspection.InspectorPlugin;
import com.sellenia.sitesurvey.ui.interferer.InterfererHandle;
import com.sellenia.sitesurvey.ui.map.jfx.layers.handle.EditLayer;
import com.sellenia.sitesurvey.ui.plugin.Plugin;
import com.sellenia.sitesurvey.ui.plugin.PluginManager;
import com.sellenia.sitesurvey.ui.survey.SurveyRoutePointHandle;
import com.sellenia.sitesurvey.ui.wall.WallSegmentHandle;
import com.sellenia.support.LengthUnitSetting;
import com.sellenia.support.ReportingHooks;

import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javafx.beans.property.ReadOnlyObjectWrapper;

public class EditPlugin implements Plugin {
    /**
     * The class name is the key under which the tool and the layer are registered and looked up.
     */
    public static final Object ID = EditPlugin.class.getName();
    /**
     * Default filter for the edit layer, built once and shared by every plugin instance.
     */
    public static final Set<Class<?>> FILTERED_HANDLES =
            Stream.of(WallSegmentHandle.class,
                      AccessPointHandle.class,
                      InterfererHandle.class).collect(Collectors.toSet());
    /**
     * The default three classes plus survey route point handles; chosen by the inspector listener
     * while that tool is active.
     */
    public static final Set<Class<?>> FILTERED_HANDLES_INSPECTOR_TOOL =
            Stream.of(WallSegmentHandle.class,
                      AccessPointHandle.class,
                      InterfererHandle.class,
                      SurveyRoutePointHandle.class).collect(Collectors.toSet());
    private final HandleSystem handleSystem;
    private final HandlePopupMenuContributor handlePopupContributor;
    private final PointBasedPopupMenuContributor pointBasedPopupMenuContributor;
    private final EditToolServices editToolServices;
    private final ReportingHooks analyticsService;
    private final LengthUnitSetting lengthUnitSelection;

    public EditPlugin(
            HandlePopupMenuContributor handlePopupContributor,
            PointBasedPopupMenuContributor pointBasedPopupMenuContributor,
            EditToolServices editToolServices,
            ReportingHooks analyticsService,
            LengthUnitSetting lengthUnitSelection) {
        // Taken from the services instead of passed in separately, so the plugin and the tool
        // services use the same handle system.
        this.handleSystem = editToolServices.getHandleSystem();
        this.handlePopupContributor = handlePopupContributor;
        this.pointBasedPopupMenuContributor = pointBasedPopupMenuContributor;
        this.editToolServices = editToolServices;
        this.analyticsService = analyticsService;
        this.lengthUnitSelection = lengthUnitSelection;
    }

    @Override
    public void start(PluginManager pluginManager) {
        // Raw type holding an Optional; both the layer and the tool receive this same property.
        final ReadOnlyObjectWrapper selectedHandle = new ReadOnlyObjectWrapper(Optional.empty());
        // A wrapper so the set can be replaced later while the layer only gets the read-only view
        // and sees each swap.
        final ReadOnlyObjectWrapper<Set<Class<?>>> filteredClasses = new ReadOnlyObjectWrapper<>(FILTERED_HANDLES);
        final EditLayer editLayer = new EditLayer(editToolServices.getMapModel(), handleSystem, selectedHandle, filteredClasses.getReadOnlyProperty());
        // Combines the handle-specific and point-based contributors into the tool's context menu.
        final EditToolPopupMenu toolPopupMenu = new EditToolPopupMenu(handleSystem, handlePopupContributor, pointBasedPopupMenuContributor);
        final EditTool editTool = new EditTool(selectedHandle,
                                               toolPopupMenu,
                                               editToolServices,
                                               analyticsService,
                                               lengthUnitSelection);
        // While the inspector tool is active, survey route points are filtered as well.
        pluginManager.getToolWhenAvailable(InspectorPlugin.ID, (inspectionTool) ->
                inspectionTool.addActivityStateListener(() -> filteredClasses.set(inspectionTool.isActive() ? FILTERED_HANDLES_INSPECTOR_TOOL : FILTERED_HANDLES))
        );
        // Tool and layer are registered under the same ID, after the inspector listener has been
        // requested.
        pluginManager.addTool(ID, editTool);
        pluginManager.addLayer(ID, editLayer);
    }
}
