package com.sellenia.wifi.ie;

/**
 * Base of the parsed information elements. Elements of the same class are equal unless a subclass
 * compares its own fields too; the short description is the element's text form.
 */
public abstract class AbstractInformationElement implements InformationElement {

    @Override
    public String describeShort() {
        return toString();
    }

    @Override
    public int hashCode() {
        return getClass().hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        return obj != null && obj.getClass() == getClass();
    }
}
