/*
 * Holds the editable positioning requirements: average positioning error, area and map accuracy,
 * and a quality value. The defaults are 2 metres, 90 %, 95 % and quality 0. Each setter stores its
 * value and then notifies every registered listener in the order they were added;
 * resetQualityValue changes the quality without notifying.
 */
package com.sellenia.sitesurvey.model.requirements;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.fraction.Percentage;
import com.sellenia.wifi.physics.Length;

import java.util.ArrayList;
import java.util.List;

public class PositioningRequirementsModel {

    private Length averagePositioningError;
    private Percentage areaAccuracy;
    private Percentage mapAccuracy;
    private QualityValue quality;

    /**
     * Listeners are only ever added; adding the same listener twice gets it notified twice.
     */
    private List<UpdateListener> updateListenerList = new ArrayList<UpdateListener>();

    public PositioningRequirementsModel() {
        this.averagePositioningError = Length.metres(2);
        this.areaAccuracy = Percentage.fromPercents(90);
        this.mapAccuracy = Percentage.fromPercents(95);
        this.quality = new QualityValue(0);
    }

    public void setAveragePositioningError(Length length) {
        averagePositioningError = length;
        fireStateUpdated();
    }

    public Length getAveragePositioningError() {
        return averagePositioningError;
    }

    public void setAreaAccuracy(Percentage percentage) {
        this.areaAccuracy = percentage;
        fireStateUpdated();
    }

    public Percentage getAreaAccuracy() {
        return areaAccuracy;
    }

    public void setMapAccuracy(Percentage percentage) {
        this.mapAccuracy = percentage;
        fireStateUpdated();
    }

    public Percentage getMapAccuracy() {
        return mapAccuracy;
    }

    /**
     * Listeners are called synchronously on the caller's thread, after the new value is already
     * stored.
     */
    private void fireStateUpdated() {
        for (UpdateListener updateListener : updateListenerList) {
            updateListener.stateUpdated();
        }
    }

    public void addUpdateListener(UpdateListener updateListener) {
        updateListenerList.add(updateListener);
    }

    public QualityValue getQuality() {
        return quality;
    }

    public void setQuality(QualityValue quality) {
        this.quality = quality;
        fireStateUpdated();
    }


    /**
     * Unlike setQuality, this restores quality 0 without notifying any listener.
     */
    public void resetQualityValue() {
        this.quality = new QualityValue(0);
    }
}
