/*
 * Builds one tool-bar strip for a group of tool-selection actions that share a ToolContext. The
 * strip holds a row with the tool buttons followed by an options area, plus an optional extra
 * component on the right. update() refills the options area with the active tool's options
 * component, but only when that tool belongs to this group. getNextActiveTool decides which tool
 * should be active when this strip becomes the shown one.
 */
package com.sellenia.sitesurvey.ui;

import com.sellenia.sitesurvey.ui.map.MapViewToolBarUI;
import com.sellenia.ui.tool.SelectToolAction;
import com.sellenia.ui.tool.Tool;
import com.sellenia.ui.tool.ToolContext;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;

public class ToolBarController {

	private final ToolContext toolContext;
	private final List<SelectToolAction> toolSelectionActions;
	private final JPanel panel;
	private final String name;
	/**
	 * Created before createPanel because createToolRow places this same panel into the row;
	 * update() later empties and fills it.
	 */
	private final JPanel toolOptionsPanel;
	/**
	 * May be null; in that case nothing is added on the east side of the strip.
	 */
	private final JComponent extras;
	
	public ToolBarController(
			String name,
			ToolContext toolContext,
			List<SelectToolAction> toolSelectionActions) {
		this(name, toolContext, toolSelectionActions, null);
	}
	
	public ToolBarController(
			String name,
			ToolContext toolContext,
			List<SelectToolAction> toolSelectionActions,
			JComponent extras) {
		this.name = name;
		this.toolContext = toolContext;
		this.toolSelectionActions = toolSelectionActions;
		this.extras = extras;
		this.toolOptionsPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
		
		this.panel = createPanel();
		// Called once so that the options area matches the tool already active when the strip is
		// built.
		update();
	}

	public String getName() {
		return name;
	}
	
	public JComponent getComponent() {
		return panel;
	}

	private JPanel createPanel() {
		JPanel panel = new JPanel(new BorderLayout());
		panel.add(createToolRow(), BorderLayout.CENTER);
		
		if (extras != null) {
			// A GridBagLayout with default constraints keeps the extra component at its preferred
			// size, centred in the space it is given.
			JPanel extrasPanel = new JPanel(new GridBagLayout());
			extrasPanel.setBorder(BorderFactory.createEmptyBorder(0, 4, 0, 4));
			GridBagConstraints cc = new GridBagConstraints();
			extrasPanel.add(extras, cc);
			
			panel.add(extrasPanel, BorderLayout.EAST);
		}
		
		return panel;
	}

	private JPanel createToolRow() {
		final JPanel panel = new JPanel(new FlowLayout(
				FlowLayout.LEFT, 0, 0));
		panel.add(this.createToolBar());
		panel.add(this.toolOptionsPanel);
		return panel;
	}

	private Component createGap() {
		return Box.createRigidArea(new Dimension(4, 0));
	}

	private JSeparator createSeparator() {
		JSeparator separator = new JSeparator(SwingConstants.VERTICAL);
		separator.setPreferredSize(new Dimension(2, 22));
		return separator;
	}

	private JComponent createToolBar() {
		MapViewToolBarUI toolBarUI = new MapViewToolBarUI(toolContext);
		for (SelectToolAction action : toolSelectionActions) {
			toolBarUI.addTool(action);
		}
		return toolBarUI.getToolBar();
	}

	public  void update() {
		// Cleared on every call, so the options of a previously active tool never stay behind.
		this.toolOptionsPanel.removeAll();
		// A gap, a 2-by-22 vertical separator and another gap go before the options component, so
		// it sits apart from the tool buttons.
		if (isMyTool(this.toolContext.getTool()) && this.toolContext.getTool().hasOptionsComponent()) {
			this.toolOptionsPanel.add(this.createGap());
			this.toolOptionsPanel.add(this.createSeparator());
			this.toolOptionsPanel.add(this.createGap());
			
			this.toolOptionsPanel.add(this.toolContext.getTool().getOptionsComponent());
		}
		// Revalidate makes the layout account for the children just added or removed.
		this.toolOptionsPanel.revalidate();
	}

	private boolean isMyTool(Tool tool) {
		for (SelectToolAction action : toolSelectionActions) {
			if (action.hasTool(tool))
				return true;
		}
		
		return false;
	}

	/**
	 * Keeps the active tool when one of this group's actions owns it; otherwise picks the first
	 * action's tool, which requires the action list to be non-empty.
	 */
	public Tool getNextActiveTool(Tool activeTool) {
		if (isMyTool(activeTool)) {
			return activeTool;
		}
		
		return toolSelectionActions.get(0).getTool();
	}

	
}
