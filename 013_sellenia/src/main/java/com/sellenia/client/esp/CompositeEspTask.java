/*
 * Fans each connection message out to a list of sub-tasks, reporting completion when any of them
 * finishes, and passes discard notices on to every sub-task in list order.
 */
package com.sellenia.client.esp;

import com.sellenia.accesspoint.EspProtocolException;
import com.sellenia.accesspoint.EspConnection;

import java.io.IOException;
import java.util.List;

/**
 * Single composite task which combines multiple sub-tasks.
 */
public class CompositeEspTask extends AbstractEspTask {

	private final List<EspTask> subTasks;

	public CompositeEspTask(final List<EspTask> subTasks) {
		this.subTasks = subTasks;
	}

	@Override
	public boolean handleFinal(final EspConnection espMessage) throws IOException, EspProtocolException {
		/* send message to all sub-tasks */
		boolean taskFinished = false;
		// There is no early exit, so every sub-task gets the message even after an earlier one
		// returns true; the result is true if at least one did.
		for (EspTask task : subTasks) {
			if (task.handle(espMessage)) {
				taskFinished = true;
			}
		}
		return taskFinished;
	}

	@Override
	public void discarded() {
		subTasks.forEach(EspTask::discarded);
	}
}
