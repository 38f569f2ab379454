/*
 * Holds the current floor mode and reports whether 3D display is usable; any mode except NONE
 * counts as enabled, and then the status comes from the FloorManager. Changes from the
 * FloorManager and from setMode both reach listeners through one UpdateSupport.
 */
package com.sellenia.support;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.commons.event.UpdateSupport;
import com.sellenia.sitesurvey.model.building.Building;

public class ThreeDeeModeController {

    private FloorMode mode;
    private final UpdateSupport updateSupport = new UpdateSupport();
    private final FloorManager source;

    public static ThreeDeeModeController createEnabled(FloorManager source) {
        return new ThreeDeeModeController(true, source);
    }

    public static ThreeDeeModeController createDisabled(FloorManager source) {
        return new ThreeDeeModeController(false, source);
    }

    public ThreeDeeModeController(boolean enabled, FloorManager source) {
        // Enabled starts at ONE_FLOOR, disabled at NONE; the other modes are reachable only
        // through setMode.
        mode = enabled ? FloorMode.ONE_FLOOR : FloorMode.NONE;
        this.source = source;
        // Registering here makes every FloorManager update refire to this controller's listeners.
        source.addUpdateListener(new ModeUpdateListener(this));
    }

    public FloorMode getMode() {
        return mode;
    }

    public void setMode(FloorMode mode) {
        // Fires even when the new mode equals the old one.
        this.mode = mode;
        fireStateUpdated();
    }

    public ThreeDeeStatus getStatus() {
        if (!isEnabled()) {
            return ThreeDeeStatus.disabledStatus;
        }
        return source.getCurrentFloorModel();
    }

    public ThreeDeeStatus getStatus(Building building) {
        if (!isEnabled()) {
            return ThreeDeeStatus.disabledStatus;
        }
        return source.getBuildingFloorModel(building);
    }

    public void addUpdateListener(UpdateListener listener) {
        updateSupport.addUpdateListener(listener);
    }

    public boolean isThreeDeeActive() {
        return isEnabled() && getStatus().isOk();
    }

    public boolean isFullyActive() {
        // Needs FULL and an ok status; any other mode, including BUILDING, gives false.
        return (mode == FloorMode.FULL) && getStatus().isOk();
    }

    protected void fireStateUpdated() {
        updateSupport.stateUpdated();
    }

    @Override
    public String toString() {
        // Calls into the FloorManager through getStatus whenever the mode is enabled.
        return "3D mode: " + isThreeDeeActive();
    }

    private boolean isEnabled() {
        return mode != FloorMode.NONE;
    }
}
