/*
 * Stand-in for the visualization engine's quantity service factory implementation (com.sellenia.x.r, in no part).
 * The engine's calculators are not rebuilt: the services it hands out answer "no value" (see U, ID).
 */
package com.sellenia.x;

import com.sellenia.factory.ObjectFactoryService;
import com.sellenia.math.radio.newtools.DefaultNextGenerationRadioChannelInfoProvider;

public class r implements H {

    private T supports;

    public r(ObjectFactoryService objectFactoryService, DefaultNextGenerationRadioChannelInfoProvider radioChannelInfoProvider,
            Dr capacityConfiguration) {
    }

    @Override
    public void a(T supports) {
        this.supports = supports;
    }

    @Override
    public U a_11() {
        return new U();
    }

    @Override
    public ID a_2() {
        return new ID();
    }
}
