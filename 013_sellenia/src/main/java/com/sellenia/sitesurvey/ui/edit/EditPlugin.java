/*
 * Creates the edit tool and its map layer on start and registers both with the plugin manager
 * under this class's name. The tool and the layer share one Optional-valued property. The layer
 * also reads, as read-only, a set of handle classes. Once the inspector tool is available, a
 * listener swaps that set between FILTERED_HANDLES and FILTERED_HANDLES_INSPECTOR_TOOL as the
 * inspector turns active or inactive. The constructor only stores collaborators, and nothing is
 * built until start runs.
 */
package com.sellenia.sitesurvey.ui.edit;

import com.sellenia.accesspoint.AnalyticsHandler;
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

import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javafx.beans.property.ReadOnlyObjectWrapper;

public class EditPlugin implements Plugin {
    /**
     * The fully qualified class name, used as the key for both the tool and the layer.
     */
    public static final Object ID = EditPlugin.class.getName();
    /**
     * Handle classes used while the inspector tool is inactive.
     */
    public static final Set<Class<?>> FILTERED_HANDLES = Stream.of(new Class<?>[]{WallSegmentHandle.class, AccessPointHandle.class, InterfererHandle.class}).collect(Collectors.toSet());
    /**
     * The same three classes plus SurveyRoutePointHandle, used while the inspector tool is active.
     */
    public static final Set<Class<?>> FILTERED_HANDLES_INSPECTOR_TOOL = Stream.of(new Class<?>[]{WallSegmentHandle.class, AccessPointHandle.class, InterfererHandle.class, SurveyRoutePointHandle.class}).collect(Collectors.toSet());
    private final HandleSystem handleSystem;
    private final HandlePopupMenuContributor popupContributor;
    private final PointBasedPopupMenuContributor pointBasedPopupMenuContributor;
    private final EditToolServices editToolServices;
    private final AnalyticsHandler analyticsService;
    /**
     * Not final because it is created in start, so it stays null until then.
     */
    private EditTool editTool;

    public EditPlugin(HandlePopupMenuContributor popupContributor, PointBasedPopupMenuContributor pointBasedPopupMenuContributor, EditToolServices editToolServices, AnalyticsHandler analyticsService) {
        // The handle system is taken from the edit tool services rather than passed in separately.
        this.handleSystem = editToolServices.getHandleSystem();
        this.popupContributor = popupContributor;
        this.pointBasedPopupMenuContributor = pointBasedPopupMenuContributor;
        this.editToolServices = editToolServices;
        this.analyticsService = analyticsService;
    }

    @Override // com.sellenia.sitesurvey.ui.plugin.Plugin
    public void start(PluginManager pluginManager) {
        // Raw wrapper that starts as Optional.empty(). The same instance goes to EditLayer and
        // EditTool, so both see each change the other makes.
        ReadOnlyObjectWrapper readOnlyObjectWrapper = new ReadOnlyObjectWrapper(Optional.empty());
        // Starts with the three-class set. The layer only gets the read-only view, so only the
        // activity listener below changes it.
        ReadOnlyObjectWrapper<Set<Class<?>>> readOnlyObjectWrapper2 = new ReadOnlyObjectWrapper<>(FILTERED_HANDLES);
        EditLayer editLayer = new EditLayer(this.editToolServices.getMapModel(), this.handleSystem, readOnlyObjectWrapper, readOnlyObjectWrapper2.getReadOnlyProperty());
        EditToolPopupMenu editToolPopupMenu = new EditToolPopupMenu(this.handleSystem, this.popupContributor, this.pointBasedPopupMenuContributor);
        this.editTool = new EditTool(readOnlyObjectWrapper, editToolPopupMenu, this.editToolServices, this.analyticsService);
        // The filter swap is wired only through this callback, and until it runs the layer keeps
        // FILTERED_HANDLES. For example, when the inspector turns active the set gains
        // SurveyRoutePointHandle, and when it turns inactive it drops back to three classes.
        pluginManager.getToolWhenAvailable(InspectorPlugin.ID, tool -> {
            tool.addActivityStateListener(() -> {
                readOnlyObjectWrapper2.set(tool.isActive() ? FILTERED_HANDLES_INSPECTOR_TOOL : FILTERED_HANDLES);
            });
        });
        // The tool and the layer are registered under the same ID.
        pluginManager.addTool(ID, this.editTool);
        pluginManager.addLayer(ID, editLayer);
    }
}
