/*
 * Pairs a WCS floor with the FloorStatus computed for it, and exposes the floor's name and the
 * floor itself through NodeObject so it can sit beside site nodes.
 */
package com.sellenia.sitesurvey.ui.project.export.wcs;

import com.sellenia.sitesurvey.project.export.wcs.airmagnet.WcsFloor;

public class FloorNodeObject implements NodeObject {

    private final WcsFloor floor;

    private final FloorStatus status;

    public FloorNodeObject(WcsFloor floor, FloorStatus status) {
        super();
        this.floor = floor;
        this.status = status;
    }

    @Override
    public String getName() {
        return floor.getName();
    }

    @Override
    public Object getIt() {
        return floor;
    }

    public FloorStatus getStatus() {
        return status;
    }

}
