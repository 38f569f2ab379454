package com.sellenia.sitesurvey.model.capacity.network;

import com.sellenia.survey.repository.UndoableBaseEntityRepository;
import com.sellenia.wifi.FrequencyBand;

/**
 * The network capacity settings of the project, one per frequency band.
 */
public class NetworkCapacitySettingRepository extends UndoableBaseEntityRepository<NetworkCapacitySettings> {

    /** The settings of the band, or null when the project has none for it. */
    public NetworkCapacitySettings getSettingsByFrequencyBand(FrequencyBand frequencyBand) {
        return stream().filter(settings -> settings.getFrequencyBand() == frequencyBand).findFirst().orElse(null);
    }
}
