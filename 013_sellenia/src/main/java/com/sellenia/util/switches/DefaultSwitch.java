/*
 * Holds an on/off flag and calls the overridable switchChanged hook only when switchOn or
 * switchOff actually flips the state, while still holding the switch's monitor.
 */
package com.sellenia.util.switches;

public class DefaultSwitch implements Switch {

    protected boolean status = false;


    public DefaultSwitch() {
    }

    public DefaultSwitch(boolean status) {
        this.status = status;
    }


    public synchronized void switchOn() {
        if (!status) {
            status = true;
            switchChanged(status);
        }
    }

    public synchronized void switchOff() {
        if (status) {
            status = false;
            switchChanged(status);
        }
    }
    
    public boolean isOn() {
        return status;
    }

    /**
     * Subclasses override this to react to transitions; it does not run when a call leaves the
     * state unchanged.
     */
    protected void switchChanged(boolean newStatus) {}

}
