package com.sellenia.sitesurvey.ui.plugin;

/**
 * A part of the map view that registers its tools, layers, layer controllers and handle sources
 * with the plugin manager when it is added.
 */
public interface Plugin {

    void start(PluginManager pluginManager);
}
