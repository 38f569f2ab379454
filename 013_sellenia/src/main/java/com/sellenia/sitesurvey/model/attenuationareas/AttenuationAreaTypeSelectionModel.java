package com.sellenia.sitesurvey.model.attenuationareas;

import com.sellenia.sitesurvey.selection.BaseObjectSelection;
import com.sellenia.sitesurvey.selection.RepositorySelectionOptionsUpdater;

import java.util.Comparator;

/**
 * The attenuation area type chosen among a project's types, the way WallParametersModel chooses
 * wall types: the options follow the repository, UnknownAttenuationAreaType is the extra option,
 * and they sort by display name ignoring case.
 */
public class AttenuationAreaTypeSelectionModel extends BaseObjectSelection<AttenuationAreaType> {

    public static AttenuationAreaTypeSelectionModel createAttenuationAreaTypeSelectionModel(
            AttenuationAreaTypeRepository attenuationAreaTypeRepository) {
        AttenuationAreaTypeSelectionModel model = new AttenuationAreaTypeSelectionModel();
        RepositorySelectionOptionsUpdater<AttenuationAreaType> updater = new RepositorySelectionOptionsUpdater<>(
                attenuationAreaTypeRepository, model, UnknownAttenuationAreaType.getInstance(),
                createAttenuationAreaTypeComparator());
        updater.start();
        updater.selectAddedInPlaceOfNullObject();
        return model;
    }

    public static Comparator<AttenuationAreaType> createAttenuationAreaTypeComparator() {
        return (o1, o2) -> o1.getDisplayName().compareToIgnoreCase(o2.getDisplayName());
    }
}
