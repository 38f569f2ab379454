/*
 * Contract for a two-state switch that can be turned on, turned off and queried.
 */
package com.sellenia.util.switches;

public interface Switch {

    public void switchOn();

    public void switchOff();
    
    public boolean isOn();

}
