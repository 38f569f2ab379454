/*
 * A selection of Levels objects that starts from an empty list and passes Levels.EMPTY to its base
 * class.
 */
package com.sellenia.sitesurvey.heatmap.levels;

import com.sellenia.sitesurvey.selection.BaseObjectSelection;

import java.util.ArrayList;

public class LevelsSelection extends BaseObjectSelection<Levels>
{

    @SuppressWarnings({ "rawtypes", "unchecked" })
    public LevelsSelection()
    {
        super(new ArrayList(), Levels.EMPTY);
    }

}
