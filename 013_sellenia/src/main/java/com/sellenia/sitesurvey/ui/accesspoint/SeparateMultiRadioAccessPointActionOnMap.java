/*
 * Splits a fixed list of multi-radio access points, given at construction, from a map context. The
 * action's long text is a tooltip built from those access points' names. Each event queues,
 * through the project's AWT-thread helper, one atomic command recorded in the command history.
 * That command splits the access points and then clears the handle selection. A CommandException
 * from recording is reported instead of thrown.
 */
package com.sellenia.sitesurvey.ui.accesspoint;

import com.sellenia.accesspoint.AccessPointService;
import com.sellenia.accesspoint.CommandHistory;
import com.sellenia.entity.commands.AtomicOperationCommand;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.model.accesspoint.AccessPoint;
import com.sellenia.sitesurvey.ui.handle.HandleSelection;
import com.sellenia.survey.command.CommandException;
import com.sellenia.ui.swing.SwingUtilitiesSellenia;
import com.sellenia.ui.util.BaseAction;
import com.sellenia.ui.util.ErrorReporter;

import java.util.List;
import java.util.function.Consumer;

import javafx.event.ActionEvent;

public class SeparateMultiRadioAccessPointActionOnMap extends BaseAction {

	/**
	 * Fixed at construction; every firing of this action splits the same list.
	 */
	final List<AccessPoint> multiRadioAccessPoints;
	final HandleSelection handleSelection;
	final AccessPointService accessPointService;

	private final CommandHistory commandExecutor;
	
	public SeparateMultiRadioAccessPointActionOnMap(final List<AccessPoint> multiRadioAccessPoints,
													final HandleSelection handleSelection,
													final AccessPointService accessPointService,
													final CommandHistory commandExecutor) {
		super(Messages.getString("SeparateDualRadioAccessPointActionOnMap.name")); //$NON-NLS-1$
		this.multiRadioAccessPoints = multiRadioAccessPoints;
		this.handleSelection = handleSelection;
		this.accessPointService = accessPointService;
		this.commandExecutor = commandExecutor;

		setLongText(MultiRadioAccessPointTooltipUtil.createAccessPointNameTooltip(this.multiRadioAccessPoints));
	}

	@Override
	public Consumer<ActionEvent> eventHandler() {
		// A new task is queued for each event, so two quick firings record two separate commands.
		return event -> {
			SwingUtilitiesSellenia.runInAwtThread(() -> {
				try {
					commandExecutor.executeAndRecord(createAtomicCombineCommand());
				} catch (final CommandException e) {
					ErrorReporter.INSTANCE.report(e);
				}
			});
		};
	}

	public AtomicOperationCommand createAtomicCombineCommand() {
		return new AtomicOperationCommand(new Runnable() {
			@Override
			public void run() {
				accessPointService.splitAccessPoints(multiRadioAccessPoints);
				// Cleared inside the same atomic command, right after the split.
				handleSelection.clear();
			}
		});
	}

}
