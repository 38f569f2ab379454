/*
 * Turns repeated data-invalidated signals into one delayed notification by means of a one-shot
 * Swing timer whose delay comes from the live_requirements_interval system property.
 */
package com.sellenia.sitesurvey.survey.requirement;

import com.sellenia.commons.event.UpdateListener;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Timer;

public class DefaultThrottlingTimer implements ThrottlingTimer
{
    /**
     * The delay is read once, at construction, as milliseconds; if the property is unset it is
     * 1000. Timeout listeners run on the Swing event dispatch thread.
     */
    private final Timer swingTimer = new Timer(Integer.getInteger("live_requirements_interval", 1000), null);

    @SuppressWarnings("unused")
    public DefaultThrottlingTimer()
    {
        swingTimer.setRepeats(false);
    }

    @Override
    public void dataInvalidated()
    {
        // Starting a one-shot timer that is already running does not push its timeout back, so
        // invalidations within one interval lead to a single notification.
        this.swingTimer.start();
    }

    @Override
    public void addTimeOutListener( UpdateListener listener )
    {
        this.swingTimer.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed( ActionEvent e )
            {
                listener.stateUpdated();
            }
        });
    }
}
