/*
 * Holds the current 3D display level and reports whether 3D can be shown, using floor status from
 * a floor manager. Manager updates reach this controller's listeners through a relay listener.
 * Changing the level fires the same notification, so listeners hear about both kinds of change.
 * Any level other than NONE counts as enabled.
 */
package com.sellenia.accesspoint;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.commons.event.UpdateSupport;
import com.sellenia.sitesurvey.model.building.Building;

public class ThreeDeeController {
    private ThreeDeeLevel level;
    private final UpdateSupport updates = new UpdateSupport();
    private final FloorManager provider;

    public static ThreeDeeController create(FloorManager floorManager) {
        // Controllers made by the factory start at NONE.
        return new ThreeDeeController(false, floorManager);
    }

    public ThreeDeeController(boolean enabled, FloorManager floorManager) {
        this.level = enabled ? ThreeDeeLevel.ONE_FLOOR : ThreeDeeLevel.NONE;
        this.provider = floorManager;
        // Registering here gives the manager a reference to this controller for as long as the
        // listener stays registered.
        floorManager.addUpdateListener(new ThreeDeeLevelListener(this));
    }

    public ThreeDeeLevel getLevel() {
        return this.level;
    }

    public void setLevel(ThreeDeeLevel value) {
        this.level = value;
        this.notifyUpdated();
    }

    public ThreeDeeStatus getStatus() {
        // While disabled, the manager is not asked and DISABLED is returned. Otherwise the
        // selected floor's status decides.
        return !this.isEnabled() ? ThreeDeeStatus.DISABLED : this.provider.getSelectedFloorModel();
    }

    public ThreeDeeStatus getStatusFor(Building building) {
        return !this.isEnabled() ? ThreeDeeStatus.DISABLED : this.provider.getBuildingFloorModel(building);
    }

    public void addUpdateListener(UpdateListener listener) {
        this.updates.addUpdateListener(listener);
    }

    public boolean isActive() {
        return this.isEnabled() && this.getStatus().isOk();
    }

    public boolean isFullyActive() {
        // Only FULL qualifies. FULL is never NONE, so no separate enabled check is needed.
        return this.level == ThreeDeeLevel.FULL && this.getStatus().isOk();
    }

    protected void notifyUpdated() {
        this.updates.stateUpdated();
    }

    @Override
    public String toString() {
        return "3D mode: " + this.isActive();
    }

    private boolean isEnabled() {
        return this.level != ThreeDeeLevel.NONE;
    }
}
