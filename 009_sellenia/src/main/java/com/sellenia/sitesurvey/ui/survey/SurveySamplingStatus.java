/*
 * Holds the observable state of a stop-and-go sample for the UI: whether one is running, where it
 * is, how far it has progressed, and which finished positions are still being drawn. Each value
 * sits in a read-only wrapper. Other code can bind to or listen on the read-only views, and only
 * callers of the setters change the values. The lingering positions are never changed in place;
 * each add or remove swaps in a new set.
 */
package com.sellenia.sitesurvey.ui.survey;

import com.sellenia.survey.model.map.NullPosition;
import com.sellenia.survey.model.map.Position;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.beans.property.ReadOnlyBooleanWrapper;
import javafx.beans.property.ReadOnlyDoubleProperty;
import javafx.beans.property.ReadOnlyDoubleWrapper;
import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.property.ReadOnlyObjectWrapper;

public class SurveySamplingStatus {

    private final ReadOnlyBooleanWrapper isSampling = new ReadOnlyBooleanWrapper(false);
    /**
     * Starts at NullPosition.INSTANCE rather than null, and the sampling tool resets it to that
     * value when a sample ends.
     */
    private final ReadOnlyObjectWrapper<Position> samplePosition = new ReadOnlyObjectWrapper<>(NullPosition.INSTANCE);
    /**
     * Fraction of the sample time that has passed. It is written as 0 at the start and end of a
     * sample, and this class does not cap it at 1.
     */
    private final ReadOnlyDoubleWrapper samplingStatus = new ReadOnlyDoubleWrapper(0d);
    private final ReadOnlyObjectWrapper<Set<Position>> lingeringSamplingPositions = new ReadOnlyObjectWrapper<>(Collections.emptySet());

    public ReadOnlyBooleanProperty isSamplingProperty() {
        return isSampling.getReadOnlyProperty();
    }

    public boolean isSampling() {
        return isSampling.get();
    }

    public void setSampling(boolean value) {
        isSampling.set(value);
    }

    public ReadOnlyObjectProperty<Position> samplePositionProperty() {
        return samplePosition.getReadOnlyProperty();
    }

    public Position getSamplePosition() {
        return samplePosition.get();
    }

    public void setSamplePosition(Position position) {
        samplePosition.set(position);
    }

    public ReadOnlyDoubleProperty samplingStatusProperty() {
        return samplingStatus.getReadOnlyProperty();
    }

    public double getSamplingStatus() {
        return samplingStatus.get();
    }

    public void setSamplingStatus(double status) {
        samplingStatus.set(status);
    }

    public ReadOnlyObjectProperty<Set<Position>> lingeringSamplingPositionsProperty() {
        return lingeringSamplingPositions.getReadOnlyProperty();
    }

    public Set<Position> getLingeringSamplePositions() {
        return lingeringSamplingPositions.get();
    }

    public void addLingeringSamplePosition(Position position) {
        // Copies instead of adding in place, because the initial Collections.emptySet() rejects
        // add. Setting a new set is also what lets the property report a change.
        Set<Position> set = new HashSet<>(this.lingeringSamplingPositions.get());
        set.add(position);
        this.lingeringSamplingPositions.set(set);
    }

    public void removeLingeringSamplePosition(Position position) {
        Set<Position> set = new HashSet<>(this.lingeringSamplingPositions.get());
        set.remove(position);
        lingeringSamplingPositions.set(set);
    }

}
