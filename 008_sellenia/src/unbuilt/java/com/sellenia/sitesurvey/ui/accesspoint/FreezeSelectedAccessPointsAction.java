/*
 * Swing action that freezes every access point in the service's selected group, all with one
 * shared timestamp, as a single atomic command. The constructor subscribes to the selected group,
 * so the enabled flag follows what the service reports about freezing the current selection. The
 * same check runs again after a freeze. A CommandException from the executor goes to the error
 * reporter and does not propagate.
 */
package com.sellenia.sitesurvey.ui.accesspoint;

import com.domainlanguage.time.TimePoint;
import com.domainlanguage.time.TimeSource;
import com.sellenia.commons.event.UpdateListener;
import com.sellenia.entity.commands.AtomicOperationCommand;
import com.sellenia.sitesurvey.command.CommandExecutor;
import com.sellenia.sitesurvey.model.accesspoint.DefaultRadio;
import com.sellenia.sitesurvey.model.accesspoint.Radio;
import com.sellenia.sitesurvey.model.accesspoint.RadioGroup;
import com.sellenia.sitesurvey.service.accesspoint.AccessPointService;
import com.sellenia.survey.command.CommandException;
import com.sellenia.ui.util.ErrorReporter;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;

public class FreezeSelectedAccessPointsAction extends AbstractAction implements Action {

	private static final long serialVersionUID = 1L;
	private final AccessPointService accessPointService;
	private final CommandExecutor commandExecutor;
	private RadioGroup selectedAccessPointsGroup;
	private final TimeSource clock;

	public FreezeSelectedAccessPointsAction(CommandExecutor commandExecutor, AccessPointService accessPointService, TimeSource clock) {
		super(Messages.getString("FreezeSelectedAccessPointsAction.Name"));
		this.commandExecutor = commandExecutor;
		this.accessPointService = accessPointService;
		this.clock = clock;

		// The group is fetched once here and kept in a field; later selection changes reach this
		// action through the listener.
		selectedAccessPointsGroup = accessPointService.getSelectedAccessPointsGroup();
		selectedAccessPointsGroup.addUpdateListener(createSelectionUpdateListener());

		// Sets the enabled state for the selection as it stands now, before any update event
		// arrives.
		updateEnabledStatus();
	}

	private UpdateListener createSelectionUpdateListener() {
		return new UpdateListener() {
			public void stateUpdated() {
				updateEnabledStatus();
			}
		};
	}

	protected void updateEnabledStatus() {
		setEnabled(accessPointService.isFreezePossibleOnSelection());
	}

	public void actionPerformed(ActionEvent e) {
		Runnable runnable = new Runnable() {

			@Override
			public void run() {
				// One timestamp is taken for the whole loop, so every frozen access point gets the
				// same freeze time.
				TimePoint freezeTime = clock.now();
				for (Radio ap : selectedAccessPointsGroup.listMembers()) {
					// Only DefaultRadio members can be frozen. Any other Radio throws, which stops
					// the loop partway inside the atomic command.
					if (ap instanceof DefaultRadio) {
						DefaultRadio accessPoint = (DefaultRadio) ap;
						accessPointService.freezeAccessPoint(accessPoint, freezeTime);
					}
					else {
						throw new IllegalArgumentException("internal error: trying to freeze simulated APs");
					}
				}
				// Checks the enabled state again, because the frozen members can change what the
				// service reports.
				updateEnabledStatus();
			}};
		try {
		commandExecutor.execute(new AtomicOperationCommand(runnable));
		} catch (CommandException ex) {
			ErrorReporter.INSTANCE.report(ex);
		}
	}
}
