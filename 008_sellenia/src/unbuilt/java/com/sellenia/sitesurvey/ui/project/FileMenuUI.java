/*
 * Builds the File menu from three sources: the project system's actions, actions looked up by
 * class in a shared action map, and entries that depend on licensed features. The menu object is
 * created once, and resetMenu empties and refills it. The constructor fills it first and then
 * registers a listener, so every change to the recently used esx files rebuilds the menu. Because
 * the feature checks run inside resetMenu, the WCS export, reporting and controller open/save
 * entries reflect the feature state at the latest rebuild.
 */
package com.sellenia.sitesurvey.ui.project;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.sitesurvey.exit.ApplicationExitRequest;
import com.sellenia.sitesurvey.license.features.FeatureManager;
import com.sellenia.sitesurvey.units.LengthUnitSelection;
import com.sellenia.survey.application.regulatoryDomain.RegulatoryDomainSelection;
import com.sellenia.ui.menu.MenuUI;

import java.awt.Frame;
import java.util.List;

import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.JMenu;
import javax.swing.JMenuItem;

public class FileMenuUI implements MenuUI {

	private final Frame frame;
	private final LengthUnitSelection lengthUnitSelection;
	private final ApplicationExitRequest exitCommand;
	private final ProjectSystemUI projectSystemUI;
	private final ActionMap actionMap;
	private final RegulatoryDomainSelection regulatoryDomainSelection;
	private final JMenu menu;
	private final SurveyMapScrollingSelection scrollingSelection;

	public FileMenuUI(Frame frame, RegulatoryDomainSelection regulatoryDomainSelection,
			LengthUnitSelection lengthUnitSelection,
			ApplicationExitRequest exitCommand, ProjectSystemUI projectSystemUI,
                      ActionMap actionMap, final SurveyMapScrollingSelection scrollingSelection) {
		this.frame = frame;
		this.regulatoryDomainSelection = regulatoryDomainSelection;
		this.lengthUnitSelection = lengthUnitSelection;
		this.exitCommand = exitCommand;
		this.projectSystemUI = projectSystemUI;
		this.actionMap = actionMap;
        this.scrollingSelection = scrollingSelection;
		// The menu must exist before resetMenu runs, since each rebuild starts by clearing it.
		menu = new JMenu(new FileMenuAction());
		resetMenu();

        this.projectSystemUI.addRecentlyUsedEsxFilesListener(new UpdateListener() {
			@Override
			public void stateUpdated() {
				FileMenuUI.this.resetMenu();
			}
		});
	}

	public JMenu getMenu() {
		return menu;
	}

	private void resetMenu() {
		// Clearing first keeps rebuilds from duplicating items. The preference and exit actions
		// below are created anew on each rebuild.
		menu.removeAll();
		
		menu.add(new JMenuItem(projectSystemUI.getFileNewAction()));
		menu.addSeparator();
		
		menu.add(new JMenuItem(projectSystemUI.getOpenAction()));
		
		menu.add(new JMenuItem(projectSystemUI.getSaveAction()));
		menu.add(new JMenuItem(projectSystemUI.getSaveAsAction()));
		
		menu.addSeparator();

        // The export actions are looked up in the action map with their own class as the key.
        menu.add(new JMenuItem(actionMap.get(FileExportXmlAction.class)));
        if (FeatureManager.getInstance().isEnabled("WCS export")) {
            menu.add(new JMenuItem(actionMap.get(FileExportWcsXmlAction.class)));
        }
		menu.addSeparator();

		menu.add(new JMenuItem(actionMap.get(FileExportImageAction.class)));
		menu.add(new JMenuItem(actionMap.get(FilePrintImageAction.class)));
        menu.addSeparator();

        // The separator after reporting is added only when the entry was, so a disabled feature
        // does not leave two separators in a row.
        boolean reportFeatureWasAdded = addFeature(menu, projectSystemUI.getReportAction(), "Reporting");
        if (reportFeatureWasAdded) {
            menu.addSeparator();
        }

        menu.add(new JMenuItem(projectSystemUI.getMergeAction()));
        menu.addSeparator();

        if (FeatureManager.getInstance().isEnabled("Open and Save to Sellenia RTLS Controller")) {
            menu.add(new JMenuItem(projectSystemUI.getOpenFromEngineAction()));
            menu.add(new JMenuItem(projectSystemUI.getSaveToEngineAction()));
            menu.addSeparator();
        }

        menu.add(new JMenuItem(new UserPreferenceAction(frame, lengthUnitSelection,
                regulatoryDomainSelection, FeatureManager.getInstance().getRtlsFeatureSelection(), scrollingSelection)));
        menu.addSeparator();

        // The recent-files block and its separator appear only when there is at least one entry.
        // With no recent files, Exit comes directly after the preferences separator.
        List<Action> actions = projectSystemUI.createOpenRecentlyUsedEsxActions();
        if (!actions.isEmpty()) {
            for (Action each : actions) {
                menu.add(new JMenuItem(each));
            }
            menu.addSeparator();
        }

        menu.add(new JMenuItem(new ExitAction(exitCommand)));
	}

    /**
     * Adds the action only when the named feature is enabled, and returns whether it did so that
     * the caller can decide about a separator.
     */
    private boolean addFeature(JMenu menu, Action action, String featureName) {
        if (FeatureManager.getInstance().isEnabled(featureName)) {
            menu.add(new JMenuItem(action));
            return true;
        }
        return false;
    }

}
