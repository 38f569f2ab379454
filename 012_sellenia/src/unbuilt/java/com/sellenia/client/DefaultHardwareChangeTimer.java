/*
 * Wraps a non-repeating Swing timer that, once started, fires a single action after the given
 * delay and runs the attached command. Calling stop cancels a firing that has not happened yet.
 */
package com.sellenia.client;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Timer;

import org.apache.log4j.Logger;

public class DefaultHardwareChangeTimer implements HardwareChangeTimer {

    private static final Logger LOGGER = Logger.getLogger(DefaultHardwareChangeTimer.class);
    private static final long serialVersionUID = 1L;

    private final Timer timer;

    public DefaultHardwareChangeTimer(int delay) {
        this.timer = new Timer(delay,null);
        // Without this line the timer would keep firing every delay period instead of firing once.
        this.timer.setRepeats(false);
    }

    @Override
    public void stop() {
        timer.stop();
    }

    @Override
    public void start() {
        timer.start();
    }

    @Override
    public void setHardwareChangeCommand(final Runnable command) {
        // Each call adds another listener and never replaces one, so attaching two commands makes
        // both run on each firing.
        timer.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                LOGGER.info("Hardware change timer fires.");
                command.run();
            }
        });
    }

}
