package com.sellenia.survey.model.map.scale;

/**
 * The scale of a map whose scale was never set.
 */
public final class NullScale extends Scale {

    public static final NullScale INSTANCE = new NullScale();

    public static NullScale getInstance() {
        return INSTANCE;
    }

    private NullScale() {
        super(0);
    }

    @Override
    public boolean isDefined() {
        return false;
    }

    @Override
    public String toString() {
        return "NullScale";
    }
}
