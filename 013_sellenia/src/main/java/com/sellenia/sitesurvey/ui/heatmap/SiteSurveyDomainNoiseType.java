/*
 * Works out which noise model the heatmap should use for the active map and exposes it as an
 * observable property. Simulated WLAN radios on the active map's building, or on the map itself
 * when no building contains it, give co-channel interference. Otherwise, surveys with noise data
 * confined to those maps give measured noise, and with neither the result falls back to co-channel
 * interference. The property is recomputed when the access point or survey repository changes or
 * another map is selected, and combo box cells bound to it show the detected type beside the
 * automatic option.
 */
package com.sellenia.sitesurvey.ui.heatmap;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.sitesurvey.model.SiteSurveyDomain;
import com.sellenia.sitesurvey.model.accesspoint.Radio;
import com.sellenia.sitesurvey.model.accesspoint.SimulatedWifiRadio;
import com.sellenia.sitesurvey.model.building.Building;
import com.sellenia.sitesurvey.model.map.selection.ActiveMapSelection;
import com.sellenia.sitesurvey.model.requirements.NoiseType;
import com.sellenia.sitesurvey.model.survey.Survey;
import com.sellenia.survey.model.map.Map;
import com.sellenia.survey.repository.RepositoryListener;

import java.util.Iterator;
import java.util.function.Predicate;

import javafx.beans.property.SimpleObjectProperty;
import javafx.scene.control.ComboBox;
import com.sellenia.survey.model.entity.atomicOperation.AtomicAwareUpdateListener;
import java.util.List;
import com.sellenia.commons.specification.Specification;
import javafx.scene.control.ListCell;
import com.sellenia.sitesurvey.model.survey.route.Route;
import com.sellenia.sitesurvey.model.survey.route.RoutePoint;
import com.sellenia.survey.model.map.NullMap;
import java.util.HashSet;
import java.util.Set;

public class SiteSurveyDomainNoiseType {

    private final SiteSurveyDomain domain;
    private final ActiveMapSelection activeMapSelection;

    /**
     * Matches radios placed on any map of the given building; radios without a position never
     * match.
     */
    private static Predicate<Radio> simulatedRadiosInBuilding(Building building) {
        return r -> r.hasPosition()
                && building.getAllMaps().contains(r.getPosition().getMap());
    }

    private static Predicate<Radio> radioOnActiveMap(Map map) {
        return r -> r.hasPosition()
                && r.getPosition().getMap().equals(map);
    }

    /**
     * Last computed noise type, package-visible so list cells can listen to it. It is never null,
     * since getNoiseType returns a constant on every path.
     */
    final SimpleObjectProperty<NoiseType> currentFetchedNoiseType = new SimpleObjectProperty<>();

    public SiteSurveyDomainNoiseType(SiteSurveyDomain domain, ActiveMapSelection activeMapSelection) {
        this.domain = domain;
        this.activeMapSelection = activeMapSelection;
        this.currentFetchedNoiseType.set(getNoiseType());
        addUpdateListener(() -> {
            NoiseType fetchedNoiseType = getNoiseType();
            // Written only when the result differs, so listeners fire only on a real change.
            if (!currentFetchedNoiseType.get().equals(fetchedNoiseType)) {
                currentFetchedNoiseType.set(fetchedNoiseType);
            }
        });

    }

    public SimpleObjectProperty<NoiseType> getCurrentNoiseTypeProperty() {
        return currentFetchedNoiseType;
    }

    public NoiseType getNoiseType() {
        return getNoiseType(domain, activeMapSelection.getSelectedObject());
    }

    /**
     * Example: the active map lies in a building with maps A and B, no simulated WLAN radio is on
     * A or B, and one survey with noise data has a route touching only A, which gives MEASURED.
     * Adding a simulated WLAN radio on B gives CO_CHANNEL_INTERFERENCE.
     */
    public static NoiseType getNoiseType(SiteSurveyDomain domain, Map activeMap) {
        Iterator<Building> buildings = domain.getBuildingRepository().findAll(
                new BuildingForActiveMapSpecification(activeMap));
        if (buildings.hasNext()) {
            // Only the first building whose maps include the active map is considered.
            Building buildingForActiveMap = buildings.next();
            // Existence check only: iterator().hasNext() stops at the first matching radio.
            boolean simulatedNoiseRadioInBuilding = domain.getAccessPointRepository().simulatedRadios()
                    .filter(e -> e.isWlanRadio())
                    .map(SimulatedWifiRadio.class::cast)
                    .filter(simulatedRadiosInBuilding(buildingForActiveMap))
                    .iterator().hasNext();
            if (simulatedNoiseRadioInBuilding) {
                return NoiseType.CO_CHANNEL_INTERFERENCE;
            } else {
                Iterator<Survey> surveys = domain.getSurveyRepository().findAll(
                        new SurveysWithNoiseOnMaps(buildingForActiveMap.getAllMaps()));
                if (surveys.hasNext()) {
                    return NoiseType.MEASURED;
                } else {
                    return NoiseType.CO_CHANNEL_INTERFERENCE;
                }
            }
        } else {
            // No building holds the active map, so the same two checks run against that map alone.
            boolean simulatedNoiseRadioOnMap = domain.getAccessPointRepository().simulatedRadios()
                    .filter(e -> e.isWlanRadio())
                    .map(SimulatedWifiRadio.class::cast)
                    .filter(radioOnActiveMap(activeMap))
                    .iterator().hasNext();

            if (simulatedNoiseRadioOnMap) {
                return NoiseType.CO_CHANNEL_INTERFERENCE;
            } else {
                Iterator<Survey> surveysWithNoise = domain.getSurveyRepository().findAll(
                        new SurveysWithNoiseOnMaps(activeMap));
                if (surveysWithNoise.hasNext()) {
                    return NoiseType.MEASURED;
                } else {
                    return NoiseType.CO_CHANNEL_INTERFERENCE;
                }
            }
        }
    }

    public void addUpdateListener(UpdateListener listener) {
        // The caller's listener runs from stateUpdatedAtomically of an AtomicAwareUpdateListener
        // wrapper, and one wrapper instance is shared by all three sources.
        UpdateListener atomicAwareUpdateListener = new AtomicAwareUpdateListener() {
            public void stateUpdatedAtomically() {
                listener.stateUpdated();
            }
        };
        domain.getAccessPointRepository().addListener(repositoryListenerFrom(atomicAwareUpdateListener));
        domain.getSurveyRepository().addListener(repositoryListenerFrom(atomicAwareUpdateListener));
        activeMapSelection.addSelectionUpdateListener(atomicAwareUpdateListener);

    }

    /**
     * Every add, update or removal, single or batched, triggers stateUpdated; the elements and ids
     * are ignored.
     */
    private static <T> RepositoryListener<T> repositoryListenerFrom(UpdateListener listener) {
        return new RepositoryListener<T>() {
            @Override
            public void elementUpdated(T element, String id) {
                listener.stateUpdated();
            }

            @Override
            public void elementRemoved(T element) {
                listener.stateUpdated();
            }

            @Override
            public void elementsRemoved(List<T> elements) {
                listener.stateUpdated();
            }

            @Override
            public void elementAdded(T element) {
                listener.stateUpdated();
            }

            @Override
            public void elementsAdded(List<T> elements) {
                listener.stateUpdated();
            }

            @Override
            public void elementsUpdated(List<T> elements, String id) {
                listener.stateUpdated();
            }
        };
    }

    /**
     * The automatic option's display name, followed by the detected type's display name in
     * parentheses.
     */
    public String automaticNoiseTypeOptionStatusString() {
        return String.format("%s (%s)", NoiseType.AUTOMATIC.getDisplayName(), currentFetchedNoiseType.get().getDisplayName());
    }

    /**
     * The closed combo box button and every popup row all use NoiseTypeListCell, so the automatic
     * entry shows the detected type in both places.
     */
    public void setupNoiseTypeListCellToComboBox(final ComboBox<NoiseType> comboBox) {
        comboBox.setButtonCell(new NoiseTypeListCell(this));
        comboBox.setCellFactory(listView -> new NoiseTypeListCell(this));
    }

    /**
     * Selects buildings whose map list contains the active map, compared by equals through
     * contains.
     */
    static class BuildingForActiveMapSpecification implements Specification<Building> {

        private final Map activeMap;

        public BuildingForActiveMapSpecification(Map activeMap) {
            this.activeMap = activeMap;
        }

        @Override
        public boolean matches(Building item) {
            return item.getAllMaps().contains(activeMap);
        }
    }

    class NoiseTypeListCell extends ListCell<NoiseType> {

        final SiteSurveyDomainNoiseType noiseType;

        NoiseTypeListCell(SiteSurveyDomainNoiseType type) {
            noiseType = type;
            // Each cell re-renders its current item when the detected type changes, so an
            // AUTOMATIC row updates without the combo box items changing.
            noiseType.currentFetchedNoiseType.addListener(((observable, oldValue, newValue) -> {
                updateItem(getItem(), false);
            }));
        }

        @Override
        public void updateItem(NoiseType item, boolean empty) {
            super.updateItem(item, empty);

            if (item != null) {
                // AUTOMATIC shows the detected type; other types show only their own name.
                if (NoiseType.AUTOMATIC.equals(item)) {
                    setText(noiseType.automaticNoiseTypeOptionStatusString());
                } else {
                    setText(item.getDisplayName());
                }
            }
        }
    }

    /**
     * Matches surveys that have noise data and whose route stays entirely within the given maps.
     */
    static class SurveysWithNoiseOnMaps implements Specification<Survey> {

        private final Set<Map> mapsInBuilding;

        SurveysWithNoiseOnMaps(Map activeMap) {
            mapsInBuilding = new HashSet<>();
            mapsInBuilding.add(activeMap);
        }

        SurveysWithNoiseOnMaps(List<Map> maps) {
            mapsInBuilding = new HashSet<>(maps);
        }

        @Override
        public boolean matches(Survey survey) {
            if (surveyGoesThroughMaps(survey, mapsInBuilding)) {
                return survey.hasNoiseData();
            }
            return false;
        }

        /**
         * Subtracts the allowed maps from the route's maps; anything left over lies outside. For
         * example, {A, C} minus {A, B} leaves {C} and the survey fails, while {A} minus {A, B} is
         * empty and it passes. A route with no map-bound points also yields an empty set and
         * passes.
         */
        private boolean surveyGoesThroughMaps(Survey survey, Set<Map> allMapsInBuilding) {
            // mapsFrom builds a new set on each call, so removeAll does not alter the
            // specification's own set.
            Set<Map> mapsInSurvey = mapsFrom(survey.getRecording().getRoute());
            mapsInSurvey.removeAll(allMapsInBuilding);
            return mapsInSurvey.isEmpty();
        }

        private Set<Map> mapsFrom(Route route) {
            Set<Map> maps = new HashSet<>();
            Iterator<RoutePoint> routePointIterator = route.routePointIterator();
            while (routePointIterator.hasNext()) {
                RoutePoint routePoint = routePointIterator.next();
                Map map = routePoint.getPosition().getMap();
                maps.add(map);
            }
            // Route points without a real map are dropped, so they don't count as leaving the
            // allowed maps.
            maps.remove(NullMap.INSTANCE);
            return maps;
        }
    }
}
