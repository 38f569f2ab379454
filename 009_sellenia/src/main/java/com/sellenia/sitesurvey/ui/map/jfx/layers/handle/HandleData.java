/*
 * Copies a handle's map id and point coordinates when it is built, so later reads give the values
 * from that moment even if the handle moves afterwards.
 */
package com.sellenia.sitesurvey.ui.map.jfx.layers.handle;

import com.sellenia.sitesurvey.ui.handle.Handle;
import com.sellenia.survey.model.entity.ID;

class HandleData {

    private final ID mapId;
    private final double x;
    private final double y;

    HandleData(EditLayer editLayer, Handle handle) {
        this.mapId = handle.getPosition().getMap().getId();
        this.x = handle.getPosition().getPoint().getX();
        this.y = handle.getPosition().getPoint().getY();
    }

    public ID getMapId() {
        return mapId;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }
}
