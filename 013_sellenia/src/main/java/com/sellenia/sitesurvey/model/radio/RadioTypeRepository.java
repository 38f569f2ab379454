package com.sellenia.sitesurvey.model.radio;

import com.sellenia.sitesurvey.model.accesspoint.AbstractRadio;
import com.sellenia.sitesurvey.model.accesspoint.Radio;
import com.sellenia.survey.repository.UndoableBaseEntityRepository;

import java.util.stream.Stream;

/**
 * The radios of one technology (Wi-Fi or Bluetooth), measured or simulated, of all access points.
 * It follows the access points' radios (RadioRepository.radioAdded/radioRemoved), so it keeps no
 * undo steps of its own (a slave repository). It is its radios' context, so their changes reach
 * its listeners.
 */
public class RadioTypeRepository<T extends Radio> extends UndoableBaseEntityRepository<AbstractRadio> {

    public RadioTypeRepository() {
        super(true);
    }

    public Stream<AbstractRadio> radios() {
        return stream();
    }
}
