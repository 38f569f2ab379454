/*
 * Builds a wall type selection model by handing it, the given WallTypeRepository, UnknownWallType
 * as the null object and a display-name comparator to a RepositorySelectionOptionsUpdater. The
 * updater is started first and then told to select added types in place of the null object, and
 * only then is the model returned.
 */
package com.sellenia.sitesurvey.model.walls;

import com.sellenia.sitesurvey.selection.BaseObjectSelection;
import com.sellenia.sitesurvey.selection.RepositorySelectionOptionsUpdater;

import java.util.Comparator;

public class WallParametersModel extends BaseObjectSelection<WallType> {

    public static WallParametersModel createWallTypeSelectionModel(WallTypeRepository wallTypeRepository) {
        WallParametersModel model = new WallParametersModel();
        RepositorySelectionOptionsUpdater<WallType> updater =
                new RepositorySelectionOptionsUpdater<>(wallTypeRepository,
                        model, UnknownWallType.getInstance(), createWallTypeComparator());
        updater.start();
        // new walls after an open get one of the project's types, not the unknown one
        updater.selectAddedInPlaceOfNullObject();
        return model;
    }

    private static Comparator<WallType> createWallTypeComparator() {
        return new Comparator<WallType>() {

            @Override
            public int compare(WallType o1, WallType o2) {
                // Case-insensitive, so "Brick" and "brick" compare as equal and "concrete" sorts
                // before "Drywall".
                return o1.getDisplayName().compareToIgnoreCase(o2.getDisplayName());
            }
        };
    }

}
