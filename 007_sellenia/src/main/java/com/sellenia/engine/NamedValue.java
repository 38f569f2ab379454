/*
 * Holds a name, a numeric value and an enabled flag, all set at construction; only name and value
 * have getters.
 */
package com.sellenia.engine;

/** Represents value by name and value. */
public class NamedValue {

    String name;

    double value;

	boolean enabled;

    public NamedValue(String name, double value, boolean enabled) {
        this.name = name;
        this.value = value;
		this.enabled = enabled;
    }

    public String getName() {
        return name;
    }

    public double getValue() {
        return value;
    }

}
