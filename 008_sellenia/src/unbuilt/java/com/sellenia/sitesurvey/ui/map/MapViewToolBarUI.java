/*
 * Builds a non-floating toolbar of toggle buttons, one per tool action, all in a single button
 * group so at most one shows as selected. On every active-tool change in the tool context, the
 * group is re-synced to select the button whose action owns the current tool, or none. Actions
 * with a side action get a bordered sub-toolbar pairing the toggle with a plain side button that
 * is not in the group.
 */
package com.sellenia.sitesurvey.ui.map;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.ui.tool.SelectToolAction;
import com.sellenia.ui.tool.Tool;
import com.sellenia.ui.tool.ToolContext;

import java.awt.Color;
import java.awt.Insets;
import java.util.Enumeration;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;

import net.miginfocom.swing.MigLayout;

public class MapViewToolBarUI {
	private final ToolContext toolContext;
	private ButtonGroup buttonGroup;
    private JComponent toolBar;

	public MapViewToolBarUI(ToolContext toolContext) {
		this.toolContext = toolContext;
        JToolBar toolBar = new JToolBar();
        toolBar.setFloatable(false);
        this.toolBar = toolBar;
		this.buttonGroup = new ButtonGroup();
		initActiveToolUpdateListener();
	}

	/**
	 * Public, but already called by the constructor.
	 */
	public void initActiveToolUpdateListener() {
		toolContext.addActiveToolUpdateListener(new UpdateListener() {

			@Override
			public void stateUpdated() {
				updateButtonGroup();
			}
		});
	}
	
	/**
	 * Selection is checked at add time because the listener only reacts to later tool changes; a
	 * tool active before its button existed would otherwise show unselected.
	 */
	public void addTool(SelectToolAction action) {
		JToggleButton button = new JToggleButton(action);
		configureButtonFromAction(button, action);
		action.addDropDownSupportFor(button);
		Action sideButtonAction = action.getSideButtonAction();
		if (sideButtonAction != null) {
			JButton sideButton = new JButton(sideButtonAction);
			configureButtonFromAction(sideButton, sideButtonAction);
			toolBar.add(sideToolBarForBorderless(button, sideButton));
		} else {
			toolBar.add(button);
		}
        buttonGroup.add(button);
        
    	if (action.hasTool(toolContext.getTool())) {
    		buttonGroup.setSelected(button.getModel(), true);
    	}
	}

	/**
	 * Two centred MigLayout columns with 2-pixel insets, and a light grey line border marking the
	 * toggle and its side button as one unit.
	 */
	private JToolBar sideToolBarForBorderless(JToggleButton button, JButton sideButton) {
		JToolBar sideToolBar = new JToolBar();
		sideToolBar.setFloatable(false);
		MigLayout mgr = new MigLayout("insets 2", "[align center][align center]","align center");
		sideToolBar.setLayout(mgr);
		sideToolBar.setAlignmentY(0.5f);
		sideToolBar.setBorder(BorderFactory.createLineBorder(Color.LIGHT_GRAY));
		sideToolBar.add(button);
		sideToolBar.add(sideButton);
		return sideToolBar;
	}

	/**
	 * Both SHORT_DESCRIPTION and NAME must be set on the action, or toString throws
	 * NullPointerException. Action text is hidden, so the label is left off the button.
	 */
	private void configureButtonFromAction(AbstractButton sideButton, Action sideButtonAction) {
		sideButton.setMargin(new Insets(2, 2, 2, 2));
		sideButton.setHideActionText(true);
		sideButton.setToolTipText(sideButtonAction.getValue(Action.SHORT_DESCRIPTION).toString());
		sideButton.setName(sideButtonAction.getValue(Action.NAME).toString());
	}

	public JComponent getToolBar() {
        return toolBar;
    }
	
	/**
	 * Every grouped button must carry a SelectToolAction, which addTool ensures; otherwise the
	 * cast fails. If several actions own the tool, the last one checked stays selected, since the
	 * group keeps only one.
	 */
	private void updateButtonGroup() {
		boolean toolSelected = false;
		Tool tool = toolContext.getTool();
		Enumeration<AbstractButton> elements = buttonGroup.getElements();
		while (elements.hasMoreElements()) {
			AbstractButton button = elements.nextElement();
			SelectToolAction action = (SelectToolAction)button.getAction();
			if (action.hasTool(tool)) {
				toolSelected = true;
				buttonGroup.setSelected(button.getModel(), true);
			}
		}
		if (!toolSelected) {
			buttonGroup.clearSelection();
		}
	}
}
