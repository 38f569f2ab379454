package com.sellenia.sitesurvey.gps;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.commons.event.UpdateSupport;

/**
 * Stands for the GPS receiver system before it exists. Listeners added here hear the delegate's
 * updates and the change of delegate; with no delegate it is neither running nor installed.
 */
public class DelegatingGpsRunStatusController implements GpsRunStatusController {

    private final UpdateSupport updateSupport = new UpdateSupport();
    private GpsRunStatusController delegate;

    public void setDelegate(GpsRunStatusController delegate) {
        this.delegate = delegate;
        delegate.addStatusListener(new UpdateListener() {
            @Override
            public void stateUpdated() {
                updateSupport.stateUpdated();
            }
        });
        updateSupport.stateUpdated();
    }

    @Override
    public void start() {
        if (delegate != null) {
            delegate.start();
        }
    }

    @Override
    public void stop() {
        if (delegate != null) {
            delegate.stop();
        }
    }

    @Override
    public boolean isRunning() {
        return delegate != null && delegate.isRunning();
    }

    @Override
    public boolean isInstalled() {
        return delegate != null && delegate.isInstalled();
    }

    @Override
    public void addStatusListener(UpdateListener statusListener) {
        updateSupport.addUpdateListener(statusListener);
    }
}
