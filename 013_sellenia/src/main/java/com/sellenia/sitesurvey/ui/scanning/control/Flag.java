/*
 * A mutable boolean switch that starts off and is changed with on() and off().
 */
package com.sellenia.sitesurvey.ui.scanning.control;

public class Flag {

    private boolean value = false;

    public void on() {
        value = true;
    }

    public void off() {
        value = false;
    }

    public boolean isSet() {
        return value;
    }
}
