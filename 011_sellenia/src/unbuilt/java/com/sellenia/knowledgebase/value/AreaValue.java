/*
 * Wraps an Area as a discrete value; hashing, equality and text all come from the wrapped area.
 */
package com.sellenia.knowledgebase.value;

import com.sellenia.geometry.Area;
import com.sellenia.knowledgebase.Value;

public class AreaValue extends AbstractValue implements DiscreteValue {

    private Area area;

    /**
     * Leaves area null, so hashCode and toString on such an instance throw NullPointerException.
     */
    public AreaValue() {
    }

    public AreaValue(Area newArea) {
        area=newArea;
    }

    public Value createCopy() {
        return new AreaValue(new Area(area));
    }

    public int hashCode() {
        return area.hashCode();
    }

    public boolean equals(Object val) {
        return val instanceof AreaValue && area.equals(((AreaValue) val).area);
    }


    public Area getArea() {
        return area;
    }


    public String toString() {
        return area.toString();
    }

    /**
     * Zero dimensions, so none of the numeric accessors apply.
     */
    public int getDimensions() {
        return 0;
    }


}
