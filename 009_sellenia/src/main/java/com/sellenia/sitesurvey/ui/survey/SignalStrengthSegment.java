/*
 * Holds a path of two or more positions together with the signal power measured along it. Start
 * and end are the first and last positions, and a three-point path exposes its corner as the
 * middle.
 */
package com.sellenia.sitesurvey.ui.survey;

import com.sellenia.survey.model.map.NullPosition;
import com.sellenia.survey.model.map.Position;
import com.sellenia.wifi.physics.Power;

import java.util.ArrayList;
import java.util.List;

public class SignalStrengthSegment {

    private final List<Position> positions;
    private final Power signalPower;

    public SignalStrengthSegment(Position start, Position end, Power signalPower) {
        this.positions = new ArrayList<Position>();
        this.positions.add(start);
        this.positions.add(end);
        this.signalPower = signalPower;
    }
    
    /**
     * Keeps the given list itself rather than a copy, so later changes to that list alter this
     * segment.
     */
    public SignalStrengthSegment(List<Position> positions, Power signalPower) {
        if (positions.size() < 2) {
            throw new IllegalArgumentException("Need atleast two positions");
        }
        this.positions = positions;
        this.signalPower = signalPower;
    }

    public Position getStart() {
        return positions.get(0);
    }

    public Position getEnd() {
        return positions.get(positions.size()-1);
    }

    public Power getSignalPower() {
        return signalPower;
    }
    
    /**
     * A two-position segment has no corner and returns the null position; otherwise the second
     * entry is returned, e.g. positions [a, b, c] give b.
     */
    public Position getMiddle() {
        if (positions.size() == 2) {
            return NullPosition.INSTANCE;
        }
        return positions.get(1);
    }

    @Override
    public int hashCode() {
        return positions.hashCode() ^ signalPower.hashCode();
    }

    /**
     * Equal only to an object of exactly the same class whose position list is equal in the same
     * order and whose power is equal.
     */
    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        } else if (o.getClass() != getClass()) {
            return false;
        }
        SignalStrengthSegment s = (SignalStrengthSegment) o;

        return s.positions.equals(positions)
                && s.signalPower.equals(signalPower);
    }
    
    @Override
    public String toString() {
        return String.format("Segment<positions<%s>, signalPower: %s>",
                this.positions, this.signalPower.toDbmString());
    }
}
