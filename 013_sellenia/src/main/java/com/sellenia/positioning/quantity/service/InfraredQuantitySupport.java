package com.sellenia.positioning.quantity.service;

// Written from its callers (QuantityService.getInfraredQuantitySupport() in SlotEntry, SignalVectorizer,
// SurveyTrainingModel, DefaultQuantityService) and its implementer DefaultQuantityService.

/**
 * Which quantities stand for infrared transmitters.
 */
public interface InfraredQuantitySupport {

    /**
     * @return false for every id while infrared is disabled
     */
    boolean isInfraredQuantity(int quantityId);

    boolean isInfraredEnabled();
}
