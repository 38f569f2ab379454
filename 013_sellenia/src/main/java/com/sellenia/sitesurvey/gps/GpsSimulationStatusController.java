/*
 * Tracks whether incoming NMEA sentences are flagged as simulated and notifies listeners when that
 * flag flips. The setters are synchronized on this controller, but notification is handed to an
 * executor, so listeners are run by it rather than inside the lock. The default constructor uses a
 * BackgroundExecutor; the protected one accepts any executor.
 */
package com.sellenia.sitesurvey.gps;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.commons.event.UpdateSupport;
import com.sellenia.accesspoint.BackgroundExecutor;

import java.util.concurrent.Executor;

public class GpsSimulationStatusController implements SimulatedGpsDetector {

    final UpdateSupport updateSupport = new UpdateSupport();
    private boolean isGettingSimulatedData;

    private final Executor listenerExecutor;

    public GpsSimulationStatusController(){
        this(new BackgroundExecutor());
    }

    protected GpsSimulationStatusController(Executor listenerExecutor){
        this.listenerExecutor = listenerExecutor;
    }

    @Override
    public synchronized void gotRealNmeaSentence() {
        setGettingSimulatedData(false);
    }

    @Override
    public synchronized void gotSimulatedNmeaSentence() {
        setGettingSimulatedData(true);
    }

    public synchronized boolean isGettingSimulatedData() {
        return isGettingSimulatedData;
    }

    /**
     * Listeners are notified only on an actual change, so a run of consecutive simulated sentences
     * posts a single notification.
     */
    private void setGettingSimulatedData(boolean isGettingSimulatedData) {
        boolean previousSetting = this.isGettingSimulatedData;
        this.isGettingSimulatedData = isGettingSimulatedData;
        if (this.isGettingSimulatedData != previousSetting){
            stateUpdated();
        }
    }

    private void stateUpdated() {
        listenerExecutor.execute(new Runnable(){
                @Override
                public void run() {
                    updateSupport.stateUpdated();
                }
            });
    }

    public void addStatusListener(UpdateListener updateListener){
        updateSupport.addUpdateListener(updateListener);
    }
}
