/*
 * Pairs a tool with its keyboard shortcut and UI node and selects it.
 */
package com.sellenia.ui.tool;

import javafx.scene.Node;

public interface ToolSelect {

    void select();
    Tool getTool();
    ToolKeyboardShortcut getKeyboardShortcut();
    Node getNode();
    boolean hasTool(Tool tool);
    boolean selectTool(Tool tool);

}
