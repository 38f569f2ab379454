/*
 * Adds a MapModel, fixed at construction, to the visibility handling; subclasses read it through
 * getMapModel.
 */
package com.sellenia.sitesurvey.ui.map.jfx;

public abstract class AbstractMapDependentLayer extends AbstractLayer {

    private final MapModel mapModel;

    public AbstractMapDependentLayer(MapModel mapModel) {
        this.mapModel = mapModel;
    }

    public MapModel getMapModel() {
        return mapModel;
    }

}
