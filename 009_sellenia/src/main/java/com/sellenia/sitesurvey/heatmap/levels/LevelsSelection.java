/*
 * Selection holder for Levels, built on an empty ArrayList with DefaultLevels.EMPTY passed as the
 * other base argument.
 */
package com.sellenia.sitesurvey.heatmap.levels;

import com.sellenia.sitesurvey.selection.BaseObjectSelection;

import java.util.ArrayList;

public class LevelsSelection extends BaseObjectSelection<Levels> {

    public LevelsSelection() {
        super(new ArrayList<>(), DefaultLevels.EMPTY);
    }
}
