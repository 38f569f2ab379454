/*
 * Turns data invalidations into a delayed notification: dataInvalidated starts a one-shot,
 * one-second Swing timer, and when it fires each registered listener is posted to the JavaFX
 * application thread.
 */
package com.sellenia.sitesurvey.survey.requirement;

import com.sellenia.commons.event.UpdateListener;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Timer;

import javafx.application.Platform;

public class DefaultThrottlingTimer implements ThrottlingTimer {

	/**
	 * One-second delay; no listener is attached here, since listeners are added later through
	 * addTimeOutListener.
	 */
	private final Timer swingTimer = new Timer(1 * 1000, null);  

    public DefaultThrottlingTimer() {
        // Without this the timer would keep firing every second after one invalidation.
        swingTimer.setRepeats(false);
    }

    public void dataInvalidated() {
        swingTimer.start();        
    }

    public void addTimeOutListener(final UpdateListener listener) {
        swingTimer.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                // The Swing timer fires on the Swing event thread, so the listener is handed over
                // to the JavaFX thread.
                Platform.runLater(listener::stateUpdated);
            }
        });
    }
}
