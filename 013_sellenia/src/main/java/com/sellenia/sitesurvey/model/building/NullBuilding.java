package com.sellenia.sitesurvey.model.building;

import com.sellenia.survey.model.entity.NullID;

/**
 * The building of a map that is on no building's floor.
 */
public final class NullBuilding extends Building {

    public static final NullBuilding INSTANCE = new NullBuilding();

    private NullBuilding() {
        super(NullID.INSTANCE, "");
    }

    @Override
    public boolean isNull() {
        return true;
    }
}
