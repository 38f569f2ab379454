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

/**
 * Resolves which noise type automatic mode means for the active map, and keeps
 * currentFetchedNoiseType current as access points, surveys or the map selection change.
 */
public class SiteSurveyDomainNoiseType {

    private final SiteSurveyDomain domain;
    private final ActiveMapSelection activeMapSelection;

    /**
     * Matches positioned radios on any map of the building.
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
     * Holds the last resolved type and is never null, because getNoiseType returns a value on
     * every path.
     */
    final SimpleObjectProperty<NoiseType> currentFetchedNoiseType = new SimpleObjectProperty<>();

    public SiteSurveyDomainNoiseType(SiteSurveyDomain domain, ActiveMapSelection activeMapSelection) {
        this.domain = domain;
        this.activeMapSelection = activeMapSelection;
        this.currentFetchedNoiseType.set(getNoiseType());
        addUpdateListener(() -> {
            NoiseType fetchedNoiseType = getNoiseType();
            // The equals check skips setting an equal value, so property listeners fire only on a
            // real change.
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
     * Scope is the whole building if a building holds the active map, otherwise the active map
     * alone. Only the first matching building is used. Any simulated WLAN radio in scope gives
     * CO_CHANNEL_INTERFERENCE. Failing that, any survey matched by SurveysWithNoiseOnMaps in scope
     * gives MEASURED, and otherwise CO_CHANNEL_INTERFERENCE.
     */
    public static NoiseType getNoiseType(SiteSurveyDomain domain, Map activeMap) {
        Iterator<Building> buildings = domain.getBuildingRepository().findAll(
                new SiteSurveyDomainNoiseType$BuildingForActiveMapSpecification(activeMap));
        if (buildings.hasNext()) {
            Building buildingForActiveMap = buildings.next();
            // Non-WLAN radios are filtered out before the cast. hasNext stops at the first match.
            boolean simulatedNoiseRadioInBuilding = domain.getAccessPointRepository().simulatedRadios()
                    .filter(e -> e.isWlanRadio())
                    .map(SimulatedWifiRadio.class::cast)
                    .filter(simulatedRadiosInBuilding(buildingForActiveMap))
                    .iterator().hasNext();
            if (simulatedNoiseRadioInBuilding) {
                return NoiseType.CO_CHANNEL_INTERFERENCE;
            } else {
                Iterator<Survey> surveys = domain.getSurveyRepository().findAll(
                        new SiteSurveyDomainNoiseType$SurveysWithNoiseOnMaps(buildingForActiveMap.getAllMaps()));
                if (surveys.hasNext()) {
                    return NoiseType.MEASURED;
                } else {
                    return NoiseType.CO_CHANNEL_INTERFERENCE;
                }
            }
        } else {
            boolean simulatedNoiseRadioOnMap = domain.getAccessPointRepository().simulatedRadios()
                    .filter(e -> e.isWlanRadio())
                    .map(SimulatedWifiRadio.class::cast)
                    .filter(radioOnActiveMap(activeMap))
                    .iterator().hasNext();

            if (simulatedNoiseRadioOnMap) {
                return NoiseType.CO_CHANNEL_INTERFERENCE;
            } else {
                Iterator<Survey> surveysWithNoise = domain.getSurveyRepository().findAll(
                        new SiteSurveyDomainNoiseType$SurveysWithNoiseOnMaps(activeMap));
                if (surveysWithNoise.hasNext()) {
                    return NoiseType.MEASURED;
                } else {
                    return NoiseType.CO_CHANNEL_INTERFERENCE;
                }
            }
        }
    }

    public void addUpdateListener(UpdateListener listener) {
        // One wrapper is shared by all three sources, and every registration stays for the life of
        // the domain objects.
        UpdateListener atomicAwareUpdateListener = new SiteSurveyDomainNoiseType$1(this, listener);
        domain.getAccessPointRepository().addListener(repositoryListenerFrom(atomicAwareUpdateListener));
        domain.getSurveyRepository().addListener(repositoryListenerFrom(atomicAwareUpdateListener));
        activeMapSelection.addSelectionUpdateListener(atomicAwareUpdateListener);

    }

    private static <T> RepositoryListener<T> repositoryListenerFrom(UpdateListener listener) {
        return new SiteSurveyDomainNoiseType$2<>(listener);
    }

    public String automaticNoiseTypeOptionStatusString() {
        // For example AUTOMATIC's display name followed by the resolved type's display name in
        // parentheses.
        return String.format("%s (%s)", NoiseType.AUTOMATIC.getDisplayName(), currentFetchedNoiseType.get().getDisplayName());
    }

    /**
     * The same cell class serves the closed button and the list, so both render a type the same
     * way.
     */
    public void setupNoiseTypeListCellToComboBox(final ComboBox<NoiseType> comboBox) {
        comboBox.setButtonCell(new SiteSurveyDomainNoiseType$NoiseTypeListCell(this));
        comboBox.setCellFactory(listView -> new SiteSurveyDomainNoiseType$NoiseTypeListCell(this));
    }

}
