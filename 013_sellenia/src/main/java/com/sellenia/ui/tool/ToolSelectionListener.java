package com.sellenia.ui.tool;

/**
 * Told which tool the user selected and the id of the plugin the tool belongs to.
 */
public interface ToolSelectionListener {

    void toolSelected(Tool tool, Object pluginId);
}
