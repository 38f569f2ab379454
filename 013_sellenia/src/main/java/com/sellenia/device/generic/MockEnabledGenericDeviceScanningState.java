/*
 * Settable scanning-enabled state, starting disabled, that runs every registered listener on each
 * setState call.
 */
package com.sellenia.device.generic;

import java.util.ArrayList;
import java.util.List;

public class MockEnabledGenericDeviceScanningState implements GenericDeviceScanningEnabledState {

    private boolean state = false;
    private final List<Runnable> listeners = new ArrayList<>();

    @Override
    public boolean getState() {
        return state;
    }

    public void setState(boolean state) {
        this.state = state;
        // Listeners run even when the value is unchanged and in the caller's thread, so a main
        // manager's store or restore happens inside setState.
        listeners.forEach(l -> l.run());
    }

    @Override
    public void addStateListener(Runnable l) {
        listeners.add(l);
    }

    @Override
    public void removeStateListener(Runnable l) {
        listeners.remove(l);
    }
}
