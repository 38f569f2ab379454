/*
 * Keeps a registry, filled in by plugins, of tools, JavaFX layers, layer controllers, handle
 * sources and popup-menu contributors, each keyed by an arbitrary id object. add calls the
 * plugin's start with this manager before recording the plugin, so a plugin registers its pieces
 * through the add methods while it starts. Callers may ask for a tool before it exists through
 * getToolWhenAvailable, and addTool later delivers it to them. toolSelected passes the user's tool
 * choice to the layer controllers that listen, along with the id found by a reverse search of the
 * tool map.
 */
package com.sellenia.sitesurvey.ui.plugin;

import com.sellenia.sitesurvey.ui.handle.HandlePopupMenuContributor;
import com.sellenia.sitesurvey.ui.handle.HandleSource;
import com.sellenia.sitesurvey.ui.handle.PointBasedPopupMenuContributor;
import com.sellenia.sitesurvey.ui.map.jfx.Layer;
import com.sellenia.ui.graphics.GraphicsElement;
import com.sellenia.ui.graphics.NullGraphicsElement;
import com.sellenia.ui.graphics.layers.LayerController;
import com.sellenia.ui.tool.BaseTool;
import com.sellenia.ui.tool.NullTool;
import com.sellenia.ui.tool.SelectToolController;
import com.sellenia.ui.tool.Tool;
import com.sellenia.ui.tool.ToolContext;
import com.sellenia.ui.tool.ToolSelectionListener;
import com.sellenia.ui.tool.VisualizationControl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;
import java.util.stream.Stream;

public class PluginManager {
    /**
     * Handed to every BaseTool when it is registered through addTool.
     */
    private final VisualizationControl visualizationControl;

    private Set<Plugin> plugins = new HashSet<>();
    /**
     * Tool ids map to tools; a later registration under an equal id replaces the earlier tool.
     */
    private Map<Object, Tool> tools = new HashMap<>();

    private Map<Object, Layer> layers = new HashMap<>();
    private Map<Object, LayerController> layerControllers = new HashMap<>();
    private Map<Object, HandleSource> handleSources = new HashMap<>();
    /**
     * Contributors for one id are kept in registration order; the list is created on the first add
     * for that id.
     */
    private Map<Object, List<HandlePopupMenuContributor>> handlePopupMenuContributors = new HashMap<>();
    private Map<Object, List<PointBasedPopupMenuContributor>> pointBasedPopupMenuContributors = new HashMap<>();
    /**
     * Consumers waiting for a tool id that is not registered yet; addTool removes the entry once
     * it has delivered the tool.
     */
    private Map<Object, List<Consumer<Tool>>> toolListeners = new HashMap<>();

    /**
     * Create a plugin manager, always provides you with a default null tool
     */
    public PluginManager(VisualizationControl visualizationControl) {
        this.visualizationControl = visualizationControl;
        // The key is the string "null", not a null reference, so getTool("null") returns the
        // NullTool instance; addTool("null", ...) would replace it.
        tools.put("null", NullTool.getInstance());
    }

    public void add(Plugin plugin) {
        // start runs before the plugin is recorded; if start throws, the plugin does not appear in
        // plugins().
        plugin.start(this);
        plugins.add(plugin);
    }

    public Tool getTool(Object id) {
        // Returns null for an id that was never registered.
        return tools.get(id);
    }

    /**
     * Passes the tool to the consumer right away if it is registered, otherwise as soon as it is added.
     */
    public void getToolWhenAvailable(Object id, Consumer<Tool> toolConsumer) {
        if (tools.containsKey(id)) {
            // The consumer runs at once, on the caller's thread, before this method returns.
            toolConsumer.accept(tools.get(id));
        } else {
            // Several consumers may wait on the same id, and all of them are kept.
            toolListeners.computeIfAbsent(id, k -> new ArrayList<>()).add(toolConsumer);
        }
    }

    public SelectToolController createSelectToolController(Object id, ToolContext toolContext) {
        Tool tool = getTool(id);
        // An unknown id gives null rather than an exception, so callers must check the result.
        if (tool == null) {
            return null;
        }
        return tool.createSelectToolController(toolContext);
    }

    public GraphicsElement getLayer(Object id) {
        return NullGraphicsElement.getInstance();
    }

    public Layer getJfxLayer(Object id) {
        return layers.get(id);
    }

    public void addTool(Object id, Tool tool) {
        // Only BaseTool instances get the visualization control; other Tool types are stored as
        // they are.
        if (tool instanceof BaseTool) {
            BaseTool bool = (BaseTool) tool;
            bool.setVisualizationControl(visualizationControl);
        }

        tools.put(id, tool);

        // remove, not get, so each waiting consumer is called exactly once; a consumer that asks
        // afterwards takes the containsKey branch and gets the tool at once.
        List<Consumer<Tool>> toolAdditionListeners = toolListeners.remove(id);
        if (toolAdditionListeners != null) {
            toolAdditionListeners.forEach(toolConsumer -> toolConsumer.accept(tool));
        }
    }

    public void addLayer(Object id, GraphicsElement layer) {
    }

    public void addLayer(Object id, Layer layer) {
        layers.put(id, layer);
    }

    public void addLayerController(Object id, LayerController ctrl) {
        layerControllers.put(id, ctrl);
    }

    public void addHandleSource(Object id, HandleSource handleSource) {
        handleSources.put(id, handleSource);
    }

    public LayerController getLayerController(Object id) {
        return layerControllers.get(id);
    }

    public Collection<Object> getLayerControllerIds() {
        // A read-only live view of the keys: later additions show up in it, and nothing can be
        // removed through it.
        return Collections.unmodifiableCollection(layerControllers.keySet());
    }

    public HandleSource getHandleSource(Object id) {
        return handleSources.get(id);
    }


    public void addHandlePopupMenuContributor(Object id, HandlePopupMenuContributor contributor) {
        List<HandlePopupMenuContributor> list = handlePopupMenuContributors.get(id);
        if (list == null) {
            list = new LinkedList<>();
            handlePopupMenuContributors.put(id, list);
        }
        list.add(contributor);
    }

    public List<HandlePopupMenuContributor> getHandlePopupMenuContributors(Object id) {
        // Returns the live list, or null when nothing was added for the id, never an empty list.
        return handlePopupMenuContributors.get(id);
    }

    public void addPointBasedPopupMenuContributor(Object id, PointBasedPopupMenuContributor contributor) {
        List<PointBasedPopupMenuContributor> list = pointBasedPopupMenuContributors.get(id);
        if (list == null) {
            list = new LinkedList<>();
            pointBasedPopupMenuContributors.put(id, list);
        }
        list.add(contributor);
    }

    public List<PointBasedPopupMenuContributor> getPointBasedPopupMenuContributors(Object id) {
        // Like the handle contributors, this gives null for an id with no contributors.
        return pointBasedPopupMenuContributors.get(id);
    }

    /**
     * Callback to indicate that user selected a tool.
     */
    public void toolSelected(Tool tool) {
        // Controllers that do not implement ToolSelectionListener are skipped.
        for (LayerController ctrl : layerControllers.values()) {
            if (ctrl instanceof ToolSelectionListener) {
                ToolSelectionListener listener = (ToolSelectionListener) ctrl;
                // The id lookup runs once per listener; an unregistered tool throws only if at
                // least one listener exists.
                listener.toolSelected(tool, getToolId(tool));
            }
        }
    }

    /**
     * A linear search by equals over a HashMap; if one tool sits under two ids, which id comes
     * back depends on hash iteration order.
     */
    private Object getToolId(Tool tool) {
        for (Object id : tools.keySet()) {
            if (tools.get(id).equals(tool)) {
                return id;
            }
        }

        throw new IllegalArgumentException(String.format("tool %s not registered", tool.getName()));
    }

    public Stream<Plugin> plugins() {
        // Each call gives a new stream over the set, in HashSet order.
        return plugins.stream();
    }
}
