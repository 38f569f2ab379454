/*
 * Runs each task on the Swing event dispatch thread and waits for it to finish. When already on
 * that thread the task runs directly; otherwise it goes through invokeAndWait. An interruption, or
 * an exception thrown by the task, is logged and rethrown wrapped in a RuntimeException.
 */
package com.sellenia.accesspoint;

import java.lang.reflect.InvocationTargetException;
import java.util.concurrent.Executor;

import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

public class SwingExecutor implements Executor {

    @Override
    public void execute(Runnable command) {
        try {
            // invokeAndWait throws an Error when called from the event dispatch thread, so that
            // case runs the task directly instead.
            if (!SwingUtilities.isEventDispatchThread()) {
                SwingUtilities.invokeAndWait(command);
            } else {
                command.run();
            }
        }
        catch (InterruptedException ex) {
            logger().error("Interrupted", ex);
            throw new RuntimeException(ex);
        }
        catch (InvocationTargetException ex) {
            logger().error("Exception thrown while running command.", ex);
            throw new RuntimeException(ex);
        }

    }

    private Logger logger() {
        return Logger.getLogger(getClass());
    }
}
