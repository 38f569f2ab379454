package com.sellenia.survey.model.entity;

/**
 * Context of a part that belongs to nothing yet: changes go nowhere.
 */
public final class NullEventContext implements EventContext {

    public static final NullEventContext INSTANCE = new NullEventContext();

    private NullEventContext() {
    }

    @Override
    public void partUpdated() {
        // nothing
    }
}
