/*
 * Wraps a mutable Position as a two-dimensional ordered value, where dimension 0 is x and
 * dimension 1 is y. String access parses and formats through the double accessors. Equality,
 * hashing, ordering and text all delegate to the Position.
 */
package com.sellenia.knowledgebase.value;

import com.sellenia.knowledgebase.Value;

public class PositionValue extends AbstractValue implements OrderedValue {
    private Position position;

    public PositionValue() {
    }

    public PositionValue(Position position) {
        this.position = position;
    }

    /**
     * A new Position is built, so later setters on the copy change a different Position object.
     */
    public Value createCopy() {
        return new PositionValue(new Position(position));
    }

    public int hashCode() {
        return position.hashCode();
    }

    /**
     * The argument must be a PositionValue, and equality is the Positions' equality; compareTo
     * relies on the same cast.
     */
    public boolean equals(Object val) {
        return position.equals(((PositionValue) val).getPosition());
    }

    public int compareTo(Object val) {
        return position.compareTo(((PositionValue) val).getPosition());
    }

    public Position getPosition() {
        return position;
    }

    public String toString() {
        return position.toString();
    }

    public int getDimensions() {
        return 2;
    }

    public double getDoubleValue(int dimension) {
        switch (dimension) {
            case 0:
                return position.getX();
            case 1:
                return position.getY();
            default:
                throw new IllegalArgumentException();
        }
    }

    /**
     * Writes straight into the held Position, which getPosition also hands to callers.
     */
    public void setDoubleValue(int dimension, double val) {
        switch (dimension) {
            case 0:
                position.setX(val);
                break;
            case 1:
                position.setY(val);
                break;
            default:
                throw new IllegalArgumentException();
        }
    }

    /**
     * Uses double formatting, so an x of 2 reads back as "2.0".
     */
    public String getStringValue(int dimension) {
        return Double.toString(getDoubleValue(dimension));
    }

    /**
     * Throws NumberFormatException on non-numeric text before touching the position.
     */
    public void setStringValue(int dimension, String val) {
        setDoubleValue(dimension, Double.parseDouble(val));
    }
}
