/*
 * Runs each submitted task at once, on the caller's thread.
 */
package com.sellenia.commons.concurrency;

import java.util.concurrent.Executor;

public class InvokingThreadExecutor implements Executor {

	@Override
	public void execute(final Runnable command) {
		command.run();
	}

}
