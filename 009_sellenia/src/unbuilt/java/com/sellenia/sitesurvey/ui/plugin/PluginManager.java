/*
 * Central registry through which plugins contribute tools, JavaFX layers, layer controllers,
 * handle sources and popup-menu contributors, each keyed by an arbitrary id object. Plugins are
 * started with this manager and register into its maps, and other code looks entries up by the
 * same ids. Code that needs a tool not yet registered can queue a callback that addTool fires
 * once. toolSelected passes a tool change to every layer controller that is also a
 * ToolSelectionListener, together with the tool's registered id.
 */
package com.sellenia.sitesurvey.ui.plugin;

import com.sellenia.sitesurvey.ui.handle.HandlePopupMenuContributor;
import com.sellenia.sitesurvey.ui.handle.HandleSource;
import com.sellenia.sitesurvey.ui.handle.PointBasedPopupMenuContributor;
import com.sellenia.sitesurvey.ui.map.jfx.Layer;
import com.sellenia.ui.graphics.layers.LayerController;
import com.sellenia.ui.tool.BaseTool;
import com.sellenia.ui.tool.NullTool;
import com.sellenia.ui.tool.SelectToolController;
import com.sellenia.ui.tool.Tool;
import com.sellenia.ui.tool.ToolContext;
import com.sellenia.ui.tool.ToolKeyboardShortcut;
import com.sellenia.ui.tool.ToolSelectionListener;
import com.sellenia.ui.tool.VisualizationControl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

public class PluginManager {

    private final VisualizationControl visualizationControl;
    private final Set<Plugin> plugins = new HashSet<>();
    /**
     * Starts with NullTool under the id "null"; a later addTool with the same id replaces the
     * entry.
     */
    private final Map<Object, Tool> tools = new HashMap<>();
    private final Map<Object, Layer> layers = new HashMap<>();
    private final Map<Object, LayerController> layerControllers = new HashMap<>();
    private final Map<Object, HandleSource> handleSources = new HashMap<>();
    private final Map<Object, List<HandlePopupMenuContributor>> handlePopupMenuContributors = new HashMap<>();
    private final Map<Object, PointBasedPopupMenuContributor> pointBasedPopupMenuContributors = new HashMap<>();
    /**
     * Callbacks waiting for a tool id; the list for an id is removed as soon as that tool is
     * added.
     */
    private final Map<Object, List<Consumer<Tool>>> toolListeners = new HashMap<>();

    public PluginManager(VisualizationControl visualizationControl) {
        this.visualizationControl = visualizationControl;
        tools.put("null", NullTool.getInstance());
    }

    public void add(Plugin plugin) {
        // start runs before the plugin joins the set, so anything it registers during start goes
        // straight into the maps.
        plugin.start(this);
        plugins.add(plugin);
    }

    public Tool getTool(Object toolId) {
        return tools.get(toolId);
    }

    /**
     * Runs the consumer at once if the id is registered; otherwise it is queued for addTool, and
     * queued consumers run in the order they were added.
     */
    public void getToolWhenAvailable(Object toolId, Consumer<Tool> toolConsumer) {
        if (tools.containsKey(toolId)) {
            toolConsumer.accept(tools.get(toolId));
        } else {
            toolListeners.computeIfAbsent(toolId, v -> new ArrayList<>()).add(toolConsumer);
        }
    }

    public SelectToolController createSelectToolController(Object toolId, ToolContext toolContext, ToolKeyboardShortcut toolKeyboardShortcut, String toolIdentifier) {
        Tool tool = getTool(toolId);
        // An unknown id gives null rather than an exception.
        if (tool == null) {
            return null;
        }
        return tool.createSelectToolController(toolContext, toolKeyboardShortcut, toolIdentifier);
    }

    public Layer getJfxLayer(Object layerId) {
        return layers.get(layerId);
    }

    public void addTool(Object toolId, Tool tool) {
        // A BaseTool gets the visualization control before it is stored or handed to waiting
        // consumers.
        if (tool instanceof BaseTool) {
            BaseTool baseTool = (BaseTool)tool;
            baseTool.setVisualizationControl(visualizationControl);
        }
        tools.put(toolId, tool);
        List<Consumer<Tool>> consumers = toolListeners.remove(toolId);
        if (consumers != null) {
            consumers.forEach(consumer -> consumer.accept(tool));
        }
    }

    public void addLayer(Object layerId, Layer layer) {
        layers.put(layerId, layer);
    }

    public void addLayerController(Object layerId, LayerController layerController) {
        layerControllers.put(layerId, layerController);
    }

    public void addHandleSource(Object toolId, HandleSource handleSource) {
        handleSources.put(toolId, handleSource);
    }

    public LayerController getLayerController(Object layerId) {
        return layerControllers.get(layerId);
    }

    public HandleSource getHandleSource(Object toolId) {
        return handleSources.get(toolId);
    }

    public void addHandlePopupMenuContributor(Object toolId, HandlePopupMenuContributor handlePopupMenuContributor) {
        // Handle contributors build up per tool in insertion order, whereas point-based
        // contributors hold one per tool, and a new one replaces the old.
        handlePopupMenuContributors.computeIfAbsent(toolId, idk -> new LinkedList<>()).add(handlePopupMenuContributor);
    }

    public List<HandlePopupMenuContributor> getHandlePopupMenuContributors(Object toolId) {
        // Null when nothing was added for the id.
        return handlePopupMenuContributors.get(toolId);
    }

    public void addPointBasedPopupMenuContributor(Object toolId, PointBasedPopupMenuContributor pointBasedPopupMenuContributor) {
        pointBasedPopupMenuContributors.put(toolId, pointBasedPopupMenuContributor);
    }

    public PointBasedPopupMenuContributor getPointBasedPopupMenuContributor(Object toolId) {
        return pointBasedPopupMenuContributors.get(toolId);
    }

    public void toolSelected(Tool tool) {
        // The id lookup runs once per matching controller, so an unregistered tool throws only
        // when at least one controller is a ToolSelectionListener.
        for (LayerController layerController : layerControllers.values()) {
            if (layerController instanceof ToolSelectionListener) {
                ToolSelectionListener toolSelectionListener = (ToolSelectionListener) layerController;
                toolSelectionListener.toolSelected(tool, getToolId(tool));
            }
        }
    }

    /**
     * Linear search by equals; if one tool is registered under several ids, which id comes back
     * depends on HashMap iteration order.
     */
    private Object getToolId(Tool tool) {
        for (Object toolId : tools.keySet()) {
            if (tools.get(toolId).equals(tool)) {
                return toolId;
            }
        }
        throw new IllegalArgumentException(String.format("tool %s not registered", tool.getName()));
    }

}
