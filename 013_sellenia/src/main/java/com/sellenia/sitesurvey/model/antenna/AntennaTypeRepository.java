package com.sellenia.sitesurvey.model.antenna;

import com.sellenia.sitesurvey.model.accesspoint.AccessPoint;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointRepository;
import com.sellenia.sitesurvey.model.accesspoint.RadioAntennaTypes;
import com.sellenia.sitesurvey.model.accesspoint.SimulatedRadio;
import com.sellenia.survey.repository.UndoableBaseEntityRepository;
import com.sellenia.visualization.RadioTechnology;
import com.sellenia.wifi.FrequencyBand;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/**
 * The antenna types of a project, and the one new simulated radios get by default.
 */
public class AntennaTypeRepository extends UndoableBaseEntityRepository<AntennaType> {

    private AntennaType defaultAntennaType = AntennaType.omnidirectional();

    public AntennaType getDefaultAntennaType() {
        return defaultAntennaType;
    }

    public void setDefaultAntennaType(AntennaType defaultAntennaType) {
        this.defaultAntennaType = defaultAntennaType;
    }

    /**
     * Adds the type unless a similar one is in the repository already.
     *
     * @return the similar type found, or the given type when it was added
     */
    public AntennaType addWithSimilarityCheck(AntennaType antennaType) {
        for (AntennaType type : listAll()) {
            if (type.isSimilar(antennaType)) {
                return type;
            }
        }
        super.add(antennaType);
        return antennaType;
    }

    public void addAllWithSimilarityCheck(List<AntennaType> antennaTypes) {
        antennaTypes.forEach(this::addWithSimilarityCheck);
    }

    public AntennaType getByLegacyId(long legacyId) {
        return stream().filter(type -> type.getLegacyId().isPresent() && type.getLegacyId().getAsLong() == legacyId)
                .findFirst().orElse(null);
    }

    public List<AntennaType> getApplicableExternalWifiAntennasForBand(FrequencyBand band) {
        return filterApplicableExternalWifiAntennasForBand(listAll(), band);
    }

    /**
     * The known Wi-Fi antenna types that are not built into an access point and fit the band
     * (types without a band fit every band).
     */
    public static List<AntennaType> filterApplicableExternalWifiAntennasForBand(List<AntennaType> antennaTypes,
                                                                                FrequencyBand band) {
        return antennaTypes.stream()
                .filter(AntennaType::isKnown)
                .filter(type -> !type.getAntennaTechnology().isBluetooth())
                .filter(type -> type.getApCoupling() != AntennaType.ApCouplingType.INTERNAL_ANTENNA)
                .filter(type -> type.getFrequencyBand() == band || type.getFrequencyBand() == FrequencyBand.UNKNOWN)
                .collect(Collectors.toList());
    }

    /**
     * Keeps one type of each group of similar types: the radios of the access points, and their
     * default antenna types, are pointed at the kept type before the others are removed.
     */
    public void filterOutDuplicates(AccessPointRepository accessPointRepository) {
        List<AntennaType> kept = new ArrayList<>();
        for (AntennaType type : listAll()) {
            AntennaType similar = kept.stream().filter(k -> k.isSimilar(type)).findFirst().orElse(null);
            if (similar == null) {
                kept.add(type);
                continue;
            }
            for (AccessPoint accessPoint : accessPointRepository.listAll()) {
                for (SimulatedRadio<?, ?> radio : accessPoint.getSimulatedRadios()) {
                    if (radio.getAntennaType().getId().equals(type.getId())) {
                        radio.setAntenna(similar);
                    }
                    RadioAntennaTypes defaults = radio.getAllDefaultAntennaTypes();
                    for (RadioTechnology technology : RadioTechnology.values()) {
                        for (FrequencyBand band : FrequencyBand.values()) {
                            AntennaType forTechBand = defaults.get(technology, band);
                            if (forTechBand != null && forTechBand.getId().equals(type.getId())) {
                                defaults.set(technology, band, similar);
                            }
                        }
                    }
                }
            }
            remove(type);
        }
    }
}
