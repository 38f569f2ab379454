/*
 * Places one ToolBarController per enabled tool group into tabs shown at the bottom, and keeps the
 * shared ToolContext consistent with the selected tab. Switching tabs replaces the active tool
 * with one from the new tab's group. Any change of the active tool refreshes the options area of
 * the selected tab.
 */
package com.sellenia.sitesurvey.ui;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.sitesurvey.license.features.FeatureManager;
import com.sellenia.sitesurvey.ui.map.ToolSystem;
import com.sellenia.ui.tool.Tool;
import com.sellenia.ui.tool.ToolContext;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JTabbedPane;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class ToolCompositeController {
	
	public static final String TOOL_COMPOSITE_COMPONENT_NAME = "ToolCompositeComponent";

	private final JTabbedPane tabbedPane = new JTabbedPane(SwingConstants.BOTTOM);
	/**
	 * Kept in the same order as the tabs, so a tab index selects its controller directly.
	 */
	private List<ToolBarController> controllers;  

	public ToolCompositeController(ToolSystem toolSystem, JComponent trackButton) {
		tabbedPane.setName(TOOL_COMPOSITE_COMPONENT_NAME);
		
		final ToolContext toolContext = toolSystem.getToolContext();
		int selectedTabIndex = 0;
		this.controllers = new ArrayList<>();
		
		if (FeatureManager.getInstance().isEnabled("Planning Tools")) {
			controllers.add(new ToolBarController(Messages.getString("ToolCompositeController.planningTitle"), toolContext, toolSystem.getPlanningToolSelectionsActions()));
		}
		controllers.add(new ToolBarController(Messages.getString("ToolCompositeController.surveyTitle"), toolContext, toolSystem.getSurveyToolSelectionsActions()));
		if (FeatureManager.getInstance().isEnabled("RTLS Tools")) {
			// Records the index the RTLS tab is about to take, which is 2 when planning tools are
			// enabled and 1 otherwise, since the survey tab is always added.
			if (FeatureManager.getInstance().getRtlsFeatureSelection().isRTLSEnabled())
				selectedTabIndex = controllers.size();
			controllers.add(new ToolBarController(Messages.getString("ToolCompositeController.rtlsTitle"), toolContext, toolSystem.getPositioningToolSelectionsActions(), trackButton));
		}
		
		for (ToolBarController toolBarController : controllers) {
			tabbedPane.addTab(toolBarController.getName(), toolBarController.getComponent());
		}
		
		// Set before the change listener is added, so this selection triggers no tool switch; the
		// explicit update at the end handles the initial state.
		tabbedPane.setSelectedIndex(selectedTabIndex);
		tabbedPane.addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent e) {
				ToolBarController activeController = getActiveController();
				Tool activeTool = toolContext.getTool();
				// The tool is set before update so that the options area shows the tool chosen for
				// the new tab.
				toolContext.setTool(activeController.getNextActiveTool(activeTool));
				activeController.update();
			}});
		toolContext.addActiveToolUpdateListener(new UpdateListener() {
			@Override
			public void stateUpdated() {
				getActiveController().update();
			}});
		
		getActiveController().update();
	}

	private ToolBarController getActiveController() {
		return controllers.get(tabbedPane.getSelectedIndex());
	}

	public JComponent getComponent() {
		return tabbedPane;
	}

}
