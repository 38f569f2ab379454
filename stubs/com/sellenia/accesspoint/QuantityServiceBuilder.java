/*
 * Stand-in for the visualization engine's propagation/obstacle model
 * (com.sellenia.accesspoint.QuantityServiceBuilder, in no part; the engine's obfuscated classes are its
 * internals). Builds the engine's quantity service for a model service. Not rebuilt: there is no quantity service
 * without the engine.
 */
package com.sellenia.accesspoint;

import com.sellenia.math.radio.newtools.DefaultNextGenerationRadioChannelInfoProvider;
import com.sellenia.modelservice.ModelService;
import com.sellenia.positioning.quantity.service.QuantityService;

public class QuantityServiceBuilder {

    public void initialize(ModelService modelService, DefaultNextGenerationRadioChannelInfoProvider radioChannelInfoProvider) {
    }

    public QuantityService build() {
        throw new IllegalStateException("The visualization engine's quantity service is not available");
    }
}
