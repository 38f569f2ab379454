package com.sellenia.tracking;

import com.sellenia.math.radio.threed.Antenna3D;
import com.sellenia.modelservice.ModelService;

/**
 * Answers Antenna3D.NULL for every id and loads nothing.
 */
final class EmptyModelHandler implements ModelLoader {

    public Antenna3D getMap(long id) {
        return Antenna3D.NULL;
    }

    public void load(ModelService ctx) {
    }

}
