/*
 * Builds a Switch from a configuration object whose form is left to each implementation.
 */
package com.sellenia.util.switches;

public interface SwitchFactory {

    public Switch createSwitch(Object config);

}
