/*
 * Swing action bound to a fixed list of access points given at construction. It freezes them all
 * with one timestamp inside an atomic command, run through the executor's ignoring-exception
 * variant. Its label uses singular or plural wording by list size. Its tooltip is an HTML list of
 * each access point's owner name.
 */
package com.sellenia.sitesurvey.ui.accesspoint;

import com.domainlanguage.time.TimePoint;
import com.domainlanguage.time.TimeSource;
import com.sellenia.entity.commands.AtomicOperationCommand;
import com.sellenia.sitesurvey.command.CommandExecutor;
import com.sellenia.sitesurvey.model.accesspoint.DefaultRadio;
import com.sellenia.sitesurvey.service.accesspoint.AccessPointService;

import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.AbstractAction;

public class FreezeSelectedAccessPointsOnMapAction extends AbstractAction {

	private final CommandExecutor commandExecutor;
	private final AccessPointService accessPointService;
	/**
	 * The reference is stored as given. The label and tooltip read the list once, in the
	 * constructor, but the freeze reads it each time the action runs, so later changes to the list
	 * affect only the freeze.
	 */
	private final List<DefaultRadio> freezableAccessPoints;
	private final TimeSource clock;
	
	public FreezeSelectedAccessPointsOnMapAction(
		CommandExecutor commandExecutor,
		AccessPointService accessPointService,
		List<DefaultRadio> freezableAccessPoints,
		TimeSource clock) {
			this.freezableAccessPoints = freezableAccessPoints;
			this.commandExecutor = commandExecutor;
			this.accessPointService = accessPointService;
			this.clock = clock;
			putValue(NAME, createActionName());
			putValue(SHORT_DESCRIPTION, createAccessPointNameTooltip());
	}

	public void actionPerformed(ActionEvent e) {
		commandExecutor.executeIgnoringException(
			new AtomicOperationCommand(createRunnableFor(freezableAccessPoints)));
	}

	private Runnable createRunnableFor(final List<DefaultRadio> freezableAccessPoints) {
		return new Runnable() {
			@Override
			public void run() {
				// Every access point in the list gets this same timestamp.
				TimePoint freezeTime = clock.now();
				for (DefaultRadio ap : freezableAccessPoints) {
					accessPointService.freezeAccessPoint(ap, freezeTime);
				}
			}
		};
	}

	private String createActionName() {
		// Exactly one access point gives the singular text; zero, or two or more, give the plural
		// text.
		if (freezableAccessPoints.size() == 1) {
			return Messages.getString("FreezeSelectedAccessPointsOnMapAction.NameSingular");
		}
		return Messages.getString("FreezeSelectedAccessPointsOnMapAction.NamePlural");
	}

	private String createAccessPointNameTooltip() {
		StringBuffer toolTipText = new StringBuffer();
		toolTipText.append("<html>");
		for (DefaultRadio ap : freezableAccessPoints) {
			// Each owner name is followed by a break tag. For example, owners A and B give
			// "<html>A<br>B<br></html>".
			toolTipText.append(ap.getOwner().getName() + "<br>");
		}
		toolTipText.append("</html>");
		return toolTipText.toString();
	}

}
