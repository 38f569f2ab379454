/*
 * Works out which noise type the automatic option stands for, using domain data around the active
 * map. If the active map belongs to a building, the scope is all of that building's maps;
 * otherwise it is the active map alone. A positioned simulated radio in that scope gives
 * co-channel interference. So does the absence of any survey that has noise data and whose route
 * stays inside the scope. Otherwise the result is measured noise. Listeners on the access point
 * and survey repositories and on the active map selection tell callers when this answer may have
 * changed, and a renderer decorator shows the resolved type next to the automatic entry.
 */
package com.sellenia.sitesurvey.ui.heatmap;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.commons.specification.Specification;
import com.sellenia.sitesurvey.model.SiteSurveyDomain;
import com.sellenia.sitesurvey.model.accesspoint.Radio;
import com.sellenia.sitesurvey.model.accesspoint.SimulatedRadio;
import com.sellenia.sitesurvey.model.building.Building;
import com.sellenia.sitesurvey.model.map.selection.ActiveMapSelection;
import com.sellenia.sitesurvey.model.requirements.NoiseType;
import com.sellenia.sitesurvey.model.survey.Survey;
import com.sellenia.sitesurvey.model.survey.route.Route;
import com.sellenia.sitesurvey.model.survey.route.RoutePoint;
import com.sellenia.survey.model.map.Map;
import com.sellenia.survey.model.map.NullMap;
import com.sellenia.survey.repository.RepositoryListener;
import com.sellenia.ui.swing.renderer.ValueConvertingListCellRendererDecorator;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.swing.ListCellRenderer;

public class SiteSurveyDomainNoiseType {
    
    private final SiteSurveyDomain domain;
    private final ActiveMapSelection activeMapSelection;

    /**
     * Matches surveys that have noise data and whose route visits no map outside the given set. A
     * route whose points carry only NullMap positions leaves an empty set and so passes the map
     * test.
     */
    private static class SurveysWithNoiseOnMaps implements Specification<Survey> {
        
        private final Set<Map> mapsInBuilding;
        
        /**
         * The single-map form serves the case where the active map belongs to no building.
         */
        private SurveysWithNoiseOnMaps(Map map) {
            this.mapsInBuilding = new HashSet<>();
            this.mapsInBuilding.add(map);
        }
        
        private SurveysWithNoiseOnMaps(List<Map> maps) {
            this.mapsInBuilding = new HashSet<>(maps);
        }

        @Override
        public boolean matches(Survey survey) {
            if (surveyGoesThroughMaps(survey, mapsInBuilding)) {
                return survey.hasNoiseData();
            }
            return false;
        }

        private boolean surveyGoesThroughMaps(Survey survey, Set<Map> maps) {
            // mapsFrom builds a new set, so removeAll only changes this local copy. Example: a
            // route on maps A and B checked against {A} leaves {B}, which is not empty, so the
            // check fails.
            final Set<Map> surveyMaps = mapsFrom(survey.getRecording().getRoute());
            surveyMaps.removeAll(maps);
            return surveyMaps.isEmpty();
        }

        private Set<Map> mapsFrom(Route route) {
            Set<Map> result = new HashSet<Map>(); 
            for (Iterator<RoutePoint> routePointIterator = route.routePointIterator(); routePointIterator.hasNext();) {
                RoutePoint next = routePointIterator.next();
                result.add(next.getPosition().getMap());
            }
            // Route points with no real map are dropped so they cannot stop a survey from
            // matching.
            result.remove(NullMap.INSTANCE);
            return result;
        }
    }
    
    private static class BuildingForActiveMapSpecification implements Specification<Building> {
        
        private final ActiveMapSelection activeMapSelection;
        
        public BuildingForActiveMapSpecification(ActiveMapSelection activeMapSelection) {
            this.activeMapSelection = activeMapSelection;
        }
        
        @Override
        public boolean matches(Building building) {
            // Matches the building whose maps include the currently selected map.
            return building.getAllMaps().contains(activeMapSelection.getSelectedObject());
        }
    }
    
    private static class SimulatedRadiosInBuilding implements Specification<Radio> {
        
        private final List<Map> allMaps;

        private SimulatedRadiosInBuilding(Building building) {
            allMaps = building.getAllMaps();
        }

        @Override
        public boolean matches(Radio radio) {
            // Radios without a position never match, because they cannot be placed on any map.
            if (radio.hasPosition()) {
                return allMaps.contains(radio.getPosition().getMap());
            }
            
            return false;
        }
    }
    
    private static class RadioOnActiveMapSpecification implements Specification<Radio> {
        
        private final ActiveMapSelection activeMapSelection;
        
        public RadioOnActiveMapSpecification(ActiveMapSelection activeMapSelection) {
            this.activeMapSelection = activeMapSelection;
        }
        
        @Override
        public boolean matches(Radio radio) {
            if (radio.hasPosition()) {
                return radio.getPosition().getMap().equals(activeMapSelection.getSelectedObject());
            }
            
            return false;
        }
    }

    public SiteSurveyDomainNoiseType(SiteSurveyDomain domain, ActiveMapSelection activeMapSelection) {
        this.domain = domain;
        this.activeMapSelection = activeMapSelection;
    }
    
    public NoiseType getNoiseType() {
        // When several buildings match, only the first one returned by the iterator is used.
        Iterator<Building> buildings = domain.getBuildingRepository().findAll(new BuildingForActiveMapSpecification(activeMapSelection));
        if (buildings.hasNext()) {
            Building currentBuilding = buildings.next();
            // A single simulated radio anywhere in the building is enough to choose co-channel
            // interference, whatever measured data exists.
            Iterator<SimulatedRadio> simulatedRadiosInBuilding = domain.getCompositeAccessPointRepository().findAllSimulatedRadios(new SimulatedRadiosInBuilding(currentBuilding));
            if (simulatedRadiosInBuilding.hasNext()) {
                return NoiseType.CO_CHANNEL_INTERFERENCE;
            }
            
            // With no simulated radios, measured noise is chosen only when at least one survey
            // inside the building's maps carries noise data.
            Iterator<Survey> surveysWithNoiseData = domain.getSurveyRepository().findAll(new SurveysWithNoiseOnMaps(currentBuilding.getAllMaps()));
            if (!surveysWithNoiseData.hasNext()) {
                return NoiseType.CO_CHANNEL_INTERFERENCE;
            }
            
            return NoiseType.MEASURED;
        } else {
            // Without a building, the same two checks are applied to the active map alone.
            Iterator<SimulatedRadio> simulatedRadiosOnActiveMap = domain.getCompositeAccessPointRepository().findAllSimulatedRadios(new RadioOnActiveMapSpecification(activeMapSelection));
            if (simulatedRadiosOnActiveMap.hasNext()) {
                return NoiseType.CO_CHANNEL_INTERFERENCE;
            }
            
            // The selected object is cast to Map and wrapped as a one-element set.
            Iterator<Survey> surveysWithNoiseData = domain.getSurveyRepository().findAll(new SurveysWithNoiseOnMaps((Map)activeMapSelection.getSelectedObject()));
            if (!surveysWithNoiseData.hasNext()) {
                return NoiseType.CO_CHANNEL_INTERFERENCE;
            }
            
            return NoiseType.MEASURED;
        }
    }

    /**
     * Every call registers new repository adapters and a selection listener, and this class has no
     * matching removal.
     */
    public void addUpdateListener(final UpdateListener updateListener) {
        domain.getCompositeAccessPointRepository().addListener(repositoryListenerFrom(updateListener));
        domain.getSurveyRepository().addListener(repositoryListenerFrom(updateListener));
        activeMapSelection.addSelectionUpdateListener(updateListener);
    }

    /**
     * Add, update and remove events all reduce to one stateUpdated call; the element and property
     * name are ignored.
     */
    private static <T> RepositoryListener<T> repositoryListenerFrom(final UpdateListener listener) {
        return new RepositoryListener<T>() {
            
            public void elementUpdated(T updatedElement, String propertyName) {
                listener.stateUpdated();
            }
            
            public void elementRemoved(T removedElement) {
                listener.stateUpdated();
            }
            
            public void elementAdded(T addedElement) {
                listener.stateUpdated();
            }
        };
    }

    /**
     * The noise type is recomputed, with repository queries, on every call, so the text always
     * reflects the current domain.
     */
    public String automaticNoiseTypeOptionStatusString() {
        return String.format("%s (%s)", NoiseType.AUTOMATIC.getDisplayName(), getNoiseType().getDisplayName());
    }

    public ListCellRenderer createNoiseTypeOptionListCellRenderer(ListCellRenderer renderer) {
        return 
        new ValueConvertingListCellRendererDecorator(renderer) {
            protected Object convert(Object value) {
                // Only the AUTOMATIC entry is replaced by the status text, and every other value
                // goes through the decorator's normal conversion.
                if (NoiseType.AUTOMATIC.equals(value)) {
                    return automaticNoiseTypeOptionStatusString(); 
                }
                
                return super.convert(value);
            }
        };
    }
}
