/*
 * Groups radios into four sub-repositories by two tests: simulated or measured, and WLAN or
 * Bluetooth. It exposes them both as one composite repository and one by one. Add and remove
 * events are routed to the matching sub-repository. Clearing, status changes and listener
 * registration are fanned out to all four. The same four instances go to the composite parent and
 * into a local list, so lookups through the parent and the bulk work here act on the same storage.
 */
package com.sellenia.sitesurvey.model.radio;

import com.sellenia.sitesurvey.model.accesspoint.AbstractRadio;
import com.sellenia.sitesurvey.model.accesspoint.Radio;
import com.sellenia.survey.model.entity.EntityStatus;
import com.sellenia.survey.model.entity.ID;
import com.sellenia.survey.repository.CompositeEntityRepository;
import com.sellenia.survey.repository.RepositoryListener;
import com.sellenia.visualization.RadioTechnology;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;

public class RadioRepository extends CompositeEntityRepository<AbstractRadio> {
    private final MeasuredWifiRadioRepository measuredWifiRadioRepository;
    private final SimulatedWifiRadioRepository simulatedWifiRadioRepository;
    private final MeasuredBleRadioRepository measuredBleRadioRepository;
    private final SimulatedBleRadioRepository simulatedBleRadioRepository;
    /**
     * The same four repositories, in the same order, as those given to the parent; used by the
     * fan-out methods below.
     */
    private final List<RadioTypeRepository<?>> repositories;

    /**
     * Creates each sub-repository empty; the constructor is private, so this is the only way to
     * get an instance.
     */
    public static RadioRepository create() {
        return new RadioRepository(
                new MeasuredWifiRadioRepository(),
                new SimulatedWifiRadioRepository(),
                new MeasuredBleRadioRepository(),
                new SimulatedBleRadioRepository());
    }

    private RadioRepository(MeasuredWifiRadioRepository measuredWifiRadioRepository,
                            SimulatedWifiRadioRepository simulatedWifiRadioRepository,
                            MeasuredBleRadioRepository measuredBleRadioRepository,
                            SimulatedBleRadioRepository simulatedBleRadioRepository) {
        super(Arrays.asList(
                measuredWifiRadioRepository,
                simulatedWifiRadioRepository,
                measuredBleRadioRepository,
                simulatedBleRadioRepository
        ));
        this.measuredWifiRadioRepository = measuredWifiRadioRepository;
        this.simulatedWifiRadioRepository = simulatedWifiRadioRepository;
        this.measuredBleRadioRepository = measuredBleRadioRepository;
        this.simulatedBleRadioRepository = simulatedBleRadioRepository;
        this.repositories = Arrays.asList(
                measuredWifiRadioRepository,
                simulatedWifiRadioRepository,
                measuredBleRadioRepository,
                simulatedBleRadioRepository
        );
    }

    /**
     * Chooses first by the simulated flag, then tests WLAN before Bluetooth, so a radio reporting
     * both goes to a WLAN repository. Example: a measured Bluetooth radio reaches the else branch,
     * fails the WLAN test and gets the measured BLE repository. Any other technology falls through
     * to an IllegalArgumentException.
     */
    public RadioTypeRepository<?> getRepositoryForType(Radio radio) {
        if (radio.isSimulated()) {
            if (radio.isWlanRadio()) {
                return simulatedWifiRadioRepository;
            }
            if (radio.isBluetooth()) {
                return simulatedBleRadioRepository;
            }
        } else {
            if (radio.isWlanRadio()) {
                return measuredWifiRadioRepository;
            }
            if (radio.isBluetooth()) {
                return measuredBleRadioRepository;
            }
        }
        throw new IllegalArgumentException("Unsupported radio type: " + radio.getRadioTechnology());
    }

    /**
     * Uses the same routing as the Radio overload but takes a technology and a flag, so callers
     * without a radio object can still find the target repository; unsupported technologies throw
     * IllegalArgumentException.
     */
    public RadioTypeRepository<?> getRepositoryForType(RadioTechnology radio, boolean isSimulated) {
        if (isSimulated) {
            if (radio.isWlan()) {
                return simulatedWifiRadioRepository;
            }
            if (radio.isBluetooth()) {
                return simulatedBleRadioRepository;
            }
        } else {
            if (radio.isWlan()) {
                return measuredWifiRadioRepository;
            }
            if (radio.isBluetooth()) {
                return measuredBleRadioRepository;
            }
        }
        throw new IllegalArgumentException("Unsupported radio type: " + radio);
    }

    /**
     * The contains check makes repeated add events harmless: a radio already stored is not added a
     * second time. An unsupported technology throws from the routing call before anything is
     * stored.
     */
    public void radioAdded(AbstractRadio ar) {
        RadioTypeRepository<?> radioRepository = getRepositoryForType(ar);
        if (!radioRepository.contains(ar)) {
            radioRepository.add(ar);
        }
    }

    /**
     * Removes only when present, so a remove event for an unknown radio does nothing.
     */
    public void radioRemoved(AbstractRadio ar) {
        RadioTypeRepository<?> radioRepository = getRepositoryForType(ar);
        if (radioRepository.contains(ar)) {
            radioRepository.remove(ar);
        }
    }

    public MeasuredWifiRadioRepository getMeasuredWifiRadioRepository() {
        return measuredWifiRadioRepository;
    }

    public SimulatedWifiRadioRepository getSimulatedWifiRadioRepository() {
        return simulatedWifiRadioRepository;
    }

    public MeasuredBleRadioRepository getMeasuredBleRadioRepository() {
        return measuredBleRadioRepository;
    }

    public SimulatedBleRadioRepository getSimulatedBleRadioRepository() {
        return simulatedBleRadioRepository;
    }

    /**
     * Each sub-repository clears its own deleted elements; nothing is done at the composite level.
     */
    public void clearDeletedElements() {
        repositories.forEach(repo -> repo.clearDeletedElements());
    }

    /**
     * Sets the given status on every stored radio in all four repositories, whatever its type.
     */
    public void setStatus(EntityStatus status) {
        repositories.forEach(repo -> repo.forEach(e -> e.setStatus(status)));
    }

    public void clear() {
        repositories.forEach(repo -> repo.clear());
    }

    /**
     * Registers the one listener with each sub-repository, so it receives events from all four.
     */
    public void addListener(RepositoryListener<AbstractRadio> compositeRadioRepositoryListener) {
        repositories.forEach(repo -> repo.addListener(compositeRadioRepositoryListener));
    }

    /**
     * Wraps the UUID in an ID and looks it up through the composite parent, which holds the same
     * four repositories.
     */
    public Radio get(UUID pssid) {
        ID id = new ID(pssid);
        return super.get(id);
    }
}
