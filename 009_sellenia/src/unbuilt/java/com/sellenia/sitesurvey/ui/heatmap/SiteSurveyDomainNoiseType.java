/*
 * Works out which noise type the automatic option resolves to for the active map and keeps the
 * result in an observable property. Simulation takes precedence: any positioned simulated WLAN
 * radio in the active map's building yields CO_CHANNEL_INTERFERENCE. When no building is found,
 * the check uses the active map alone. MEASURED is returned only when there is no such radio and
 * some survey matches SurveysWithNoiseOnMaps. The constructor computes the first value and then,
 * through addUpdateListener, recomputes it on any access point or survey repository change and on
 * any active map selection change. The instance is also handed to the combo box's list cells.
 */
package com.sellenia.sitesurvey.ui.heatmap;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.sitesurvey.model.SiteSurveyDomain;
import com.sellenia.sitesurvey.model.accesspoint.Radio;
import com.sellenia.sitesurvey.model.accesspoint.SimulatedWifiRadio;
import com.sellenia.sitesurvey.model.building.Building;
import com.sellenia.sitesurvey.model.map.selection.ActiveMapSelection;
import com.sellenia.sitesurvey.model.requirements.NoiseType;
import com.sellenia.survey.model.map.Map;
import com.sellenia.survey.repository.RepositoryListener;

import java.util.Iterator;
import java.util.function.Predicate;

import javafx.beans.property.SimpleObjectProperty;
import javafx.scene.control.ComboBox;
import com.sellenia.survey.model.entity.atomicOperation.AtomicAwareUpdateListener;
import java.util.List;

public class SiteSurveyDomainNoiseType {
    private final SiteSurveyDomain domain;
    private final ActiveMapSelection activeMapSelection;

    /**
     * Matches radios placed on any map of the given building, not just the active one. Radios
     * without a position are rejected before getPosition is read.
     */
    private static Predicate<Radio> simulatedRadiosInBuilding(Building building) {
        return radio -> radio.hasPosition() && building.getAllMaps().contains(radio.getPosition().getMap());
    }

    /**
     * Matches only radios whose position map equals the given map, and checks hasPosition first.
     */
    private static Predicate<Radio> radioOnActiveMap(Map activeMap) {
        return radio -> radio.hasPosition() && radio.getPosition().getMap().equals(activeMap);
    }

    /**
     * Holds the last resolved noise type. It is non-null from construction on, because every path
     * of getNoiseType returns a constant.
     */
    final SimpleObjectProperty<NoiseType> currentFetchedNoiseType = new SimpleObjectProperty<>();

    public SiteSurveyDomainNoiseType(SiteSurveyDomain domain, ActiveMapSelection activeMapSelection) {
        this.domain = domain;
        this.activeMapSelection = activeMapSelection;

        // The initial value must be set before the listener runs, because the listener calls
        // equals on the current value.
        currentFetchedNoiseType.set(getNoiseType());
        this.addUpdateListener(() -> {
            NoiseType newType = getNoiseType();
            // Sets the property only when the resolved type actually differs from the current one.
            if (!currentFetchedNoiseType.get().equals(newType)) {
                currentFetchedNoiseType.set(newType);
            }
        });
    }

    public SimpleObjectProperty<NoiseType> getCurrentNoiseTypeProperty() {
        return currentFetchedNoiseType;
    }

    public NoiseType getNoiseType() {
        return SiteSurveyDomainNoiseType.getNoiseType(domain, this.activeMapSelection.getSelectedObject());
    }

    /**
     * Takes the first building returned for the active map, if any. With a building, radios and
     * noisy surveys are checked across all of that building's maps. For example, on a building
     * with two maps and a simulated radio placed on the second map, the result is
     * CO_CHANNEL_INTERFERENCE even while the first map is active and surveys there hold noise.
     */
    public static NoiseType getNoiseType(SiteSurveyDomain domain, Map activeMap) {
        Iterator<Building> i = domain.getBuildingRepository()
                .findAll(new SiteSurveyDomainNoiseType.BuildingForActiveMapSpecification(activeMap));
        if (i.hasNext()) {
            Building activeBuilding = i.next();
            // Only the existence of one matching radio matters; hasNext ends the stream as soon as
            // one is found.
            if (domain.getAccessPointRepository()
                    .simulatedRadios()
                    .filter(radio -> radio.isWlanRadio())
                    .map(SimulatedWifiRadio.class::cast)
                    .filter(SiteSurveyDomainNoiseType.simulatedRadiosInBuilding(activeBuilding))
                    .iterator()
                    .hasNext()) {
                return NoiseType.CO_CHANNEL_INTERFERENCE;
            }
            // With no simulated radio and no survey matching SurveysWithNoiseOnMaps for the
            // building's maps, the result still falls back to CO_CHANNEL_INTERFERENCE.
            if (!domain.getSurveyRepository()
                    .findAll(new SiteSurveyDomainNoiseType.SurveysWithNoiseOnMaps(activeBuilding.getAllMaps())).hasNext()) {
                return NoiseType.CO_CHANNEL_INTERFERENCE;
            }
            return NoiseType.MEASURED;
        } else {
            // No building was found, so the same two checks run against the active map alone.
            if (domain.getAccessPointRepository()
                    .simulatedRadios()
                    .filter(radio -> radio.isWlanRadio())
                    .map(SimulatedWifiRadio.class::cast)
                    .filter(SiteSurveyDomainNoiseType.radioOnActiveMap(activeMap))
                    .iterator()
                    .hasNext()) {
                return NoiseType.CO_CHANNEL_INTERFERENCE;
            }
            if (!domain.getSurveyRepository().findAll(new SiteSurveyDomainNoiseType.SurveysWithNoiseOnMaps(activeMap)).hasNext()) {
                return NoiseType.CO_CHANNEL_INTERFERENCE;
            }
            return NoiseType.MEASURED;
        }
    }

    /**
     * Wraps the listener once and registers that one wrapper in three places. Each call adds new
     * registrations; the constructor makes one such call.
     */
    public void addUpdateListener(UpdateListener updateListener) {
        AtomicAwareUpdateListener atomicListener = new AtomicAwareUpdateListener() {
            public void stateUpdatedAtomically() {
                updateListener.stateUpdated();
            }
        };
        // Access point changes matter because they can add, move or remove simulated radios.
        domain.getAccessPointRepository().addListener(SiteSurveyDomainNoiseType.repositoryListenerFrom(atomicListener));
        domain.getSurveyRepository().addListener(SiteSurveyDomainNoiseType.repositoryListenerFrom(atomicListener));
        activeMapSelection.addSelectionUpdateListener(atomicListener);
    }

    /**
     * Every add, remove or update callback, single or bulk, triggers the same stateUpdated call
     * whatever the element or property name, so any repository change leads to a full
     * re-resolution.
     */
    private static <T> RepositoryListener<T> repositoryListenerFrom(UpdateListener listener) {
        return new RepositoryListener() {
            @Override
            public void elementUpdated(Object element, String propertyName) {
                listener.stateUpdated();
            }

            @Override
            public void elementRemoved(Object element) {
                listener.stateUpdated();
            }

            public void elementsRemoved(List list) {
                listener.stateUpdated();
            }

            public void elementAdded(Object element) {
                listener.stateUpdated();
            }

            public void elementsAdded(List list) {
                listener.stateUpdated();
            }

            @Override
            public void elementsUpdated(List elements, String propertyName) {
                listener.stateUpdated();
            }
        };
    }

    /**
     * Formats as the AUTOMATIC display name followed by the current resolved type's display name
     * in parentheses.
     */
    public String automaticNoiseTypeOptionStatusString() {
        return String.format("%s (%s)", NoiseType.AUTOMATIC.getDisplayName(), currentFetchedNoiseType.get().getDisplayName());
    }

    /**
     * The button cell and every drop-down cell are separate NoiseTypeListCell instances sharing
     * this object, because the cell factory must return a new cell on each call.
     */
    public void setupNoiseTypeListCellToComboBox(ComboBox<NoiseType> comboBox) {
        comboBox.setButtonCell(new SiteSurveyDomainNoiseType.NoiseTypeListCell(this));
        comboBox.setCellFactory(param -> new SiteSurveyDomainNoiseType.NoiseTypeListCell(this));
    }
}
