/*
 * Swing action that makes one tool the current tool of a ToolContext and keeps a custom SELECTED
 * property matching whether that tool is current. Name, icon and both tooltips are taken from the
 * tool at construction. SELECTED is refreshed at construction, after each invocation, and whenever
 * the context reports an active-tool change through the listener registered here.
 */
package com.sellenia.ui.tool;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.ui.util.ToolTipUtil;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JToggleButton;

public class SelectToolAction extends AbstractAction {
    private static final long serialVersionUID = -365828221995466266L;
    /**
     * Property key holding a Boolean that is true when the context's current tool equals this
     * action's tool.
     */
    public static final String SELECTED = "SelectToolAction.Selected";
    protected final ToolContext toolContext;
    protected final Tool tool;

    public SelectToolAction(ToolContext toolContext, Tool tool) {
        super(tool.getName());
        putValue(SMALL_ICON, tool.getIcon());
        putValue(LONG_DESCRIPTION, createTooltipHTML(tool));
        putValue(SHORT_DESCRIPTION, createTooltipHTML(tool));
        this.toolContext = toolContext;
        this.tool = tool;
        // Both fields must be assigned before this call, because updateSelected reads toolContext
        // and tool.
        updateSelected();
        initActiveToolUpdateListener();
    }

    private void initActiveToolUpdateListener() {
        // This class never removes the listener, so the context keeps a reference to this action
        // for as long as the context lives.
        toolContext.addActiveToolUpdateListener(new UpdateListener() {
            public void stateUpdated() {
                updateSelected();
            }
        });
    }

    protected void updateSelected() {
        // The context's current tool must be non-null here, since equals is called on it.
        putValue(SELECTED, toolContext.getTool().equals(tool));
    }

    public void actionPerformed(ActionEvent e) {
        toolContext.setTool(tool);
        updateSelected();
    }

    public boolean hasTool(Tool tool) {
        return this.tool.equals(tool);
    }

    public Tool getTool() {
        return tool;
    }

    public void addDropDownSupportFor(JToggleButton button) {
    }

    private String createTooltipHTML(Tool tool) {
        return ToolTipUtil.createHtmlTooltip(tool.getHTMLDescription());
    }

    public Action getSideButtonAction() {
        return tool.getSideButtonAction();
    }

}
