package com.sellenia.sitesurvey.model.attenuationareas;

import com.sellenia.sitesurvey.selection.BaseObjectSelection;
import com.sellenia.survey.repository.RepositoryListenerToUpdateListenerAdapter;

import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

/**
 * The attenuation area type that new areas get, chosen among the project's types. The options follow the type
 * repository, sorted by display name; while nothing is selected, the first option is.
 */
public class AttenuationAreaTypeSelectionModel extends BaseObjectSelection<AttenuationAreaType> {

    private final AttenuationAreaTypeRepository typeRepository;

    private AttenuationAreaTypeSelectionModel(AttenuationAreaTypeRepository typeRepository) {
        this.typeRepository = typeRepository;
    }

    public static AttenuationAreaTypeSelectionModel createAttenuationAreaTypeSelectionModel(AttenuationAreaTypeRepository typeRepository) {
        AttenuationAreaTypeSelectionModel model = new AttenuationAreaTypeSelectionModel(typeRepository);
        model.updateOptions();
        typeRepository.addListener(new RepositoryListenerToUpdateListenerAdapter<>(model::updateOptions));
        return model;
    }

    public static Comparator<AttenuationAreaType> createAttenuationAreaTypeComparator() {
        return Comparator.comparing(AttenuationAreaType::getDisplayName, String.CASE_INSENSITIVE_ORDER);
    }

    private void updateOptions() {
        List<AttenuationAreaType> types = typeRepository.listAll().stream()
                .sorted(createAttenuationAreaTypeComparator())
                .collect(Collectors.toList());
        setOptions(types);
        if (getSelectedObject() == null && !types.isEmpty()) {
            select(types.get(0));
        }
    }
}
