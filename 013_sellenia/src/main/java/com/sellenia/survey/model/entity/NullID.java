package com.sellenia.survey.model.entity;

/**
 * The id of no entity (the null UUID).
 */
public final class NullID extends ID {

    private static final long serialVersionUID = 1L;

    public static final NullID INSTANCE = new NullID();

    public NullID() {
        super(NullUuid.getInstance());
    }
}
