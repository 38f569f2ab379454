/*
 * Immutable pairing of an Axis with a CropHandlePositioner.CropHandleName, both set once in the
 * constructor and read back through the two getters.
 */
package com.sellenia.sitesurvey.ui.map.jfx.layers.crop;

class AxisFollower {
    private final Axis axis;
    private final CropHandlePositioner.CropHandleName name;

    public AxisFollower(Axis axis, CropHandlePositioner.CropHandleName name) {
        this.axis = axis;
        this.name = name;
    }

    public Axis getAxis() {
        return axis;
    }

    public CropHandlePositioner.CropHandleName getName() {
        return name;
    }
}
