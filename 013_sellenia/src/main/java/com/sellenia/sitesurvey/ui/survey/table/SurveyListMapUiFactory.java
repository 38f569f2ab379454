/*
 * Keeps a scrollable, name-sorted list of map panels, each holding the survey tracks recorded on
 * that map, in step with the map and survey repositories. Repository events are turned into
 * changes on two parallel structures: a sorted model list and a lookup by map ID. Each change to
 * those structures is followed by a matching insert, remove or move of the panel node in the VBox,
 * deferred to the FX thread. Surveys are filed under a map by the first route point whose position
 * has a real map. Track selection and map selection are mirrored into each panel's selection and
 * expanded state.
 */
package com.sellenia.sitesurvey.ui.survey.table;

import com.sellenia.accesspoint.CommandHistory;
import com.sellenia.commons.event.UpdateListener;
import com.sellenia.sitesurvey.model.map.selection.ActiveMapSelection;
import com.sellenia.sitesurvey.model.survey.NullTrack;
import com.sellenia.sitesurvey.model.survey.Survey;
import com.sellenia.sitesurvey.model.survey.SurveyRepository;
import com.sellenia.sitesurvey.model.survey.recording.Track;
import com.sellenia.sitesurvey.model.survey.route.RoutePoint;
import com.sellenia.sitesurvey.ui.survey.ActiveTrackSelection;
import com.sellenia.survey.model.entity.ID;
import com.sellenia.survey.model.entity.NullID;
import com.sellenia.survey.model.map.Map;
import com.sellenia.survey.model.map.MapRepository;
import com.sellenia.survey.model.map.NullPosition;
import com.sellenia.survey.model.map.Position;
import com.sellenia.survey.repository.BaseRepositoryListener;
import com.sellenia.survey.repository.RepositoryListener;
import com.sellenia.ui.javafx.JavaFXUtil;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.geometry.Bounds;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.ScrollPane.ScrollBarPolicy;
import javafx.scene.layout.VBox;

import org.apache.log4j.Logger;

public class SurveyListMapUiFactory {
    
    private static final Logger LOGGER = Logger.getLogger(SurveyListMapUiFactory.class);
    private static final String BACKGROUND_COLOR = "#EEEEEE";

    /**
     * Passed into every SurveyListUiTrack this factory builds.
     */
    private CommandHistory commandExecutor;

    /**
     * Collator for the default locale, shared by the initial sort and every later insert, so names
     * sort the same way each time.
     */
    final Collator mapNameCollator = Collator.getInstance();
    
    private final RepositoryListener<Map> mapListener;
    
    private final RepositoryListener<Survey> surveyListener;

    /**
     * Models in collator order of map name; index i here is meant to match child i of content.
     */
    final List<SurveyListMapUiModel> currentMapsSorted = Collections.synchronizedList(new ArrayList<>());
    
    /**
     * Same models keyed by map ID, used to route survey events to a panel without scanning the
     * sorted list.
     */
    final java.util.Map<ID, SurveyListMapUiModel> currentMapsMap = new HashMap<>();
    
    /**
     * One child node per map, kept in the same order as currentMapsSorted.
     */
    final VBox content;

    private final ScrollPane scrollPane;

    private final ActiveTrackSelection selectedTracks;

    private final SurveyListUiActions actions;

    public SurveyListMapUiFactory(CommandHistory commandExecutor,
            SurveyRepository repository, MapRepository mapRepository, SurveyListUiActions actions,
            ActiveTrackSelection selectedTracks, ActiveMapSelection selection) {
        this.commandExecutor  = commandExecutor;
        this.actions = actions;
        this.selectedTracks = selectedTracks;

        content = new VBox();
        content.getStyleClass().add("map-list");
        
        scrollPane = new ScrollPane();
        scrollPane.setContent(content);
        scrollPane.setHbarPolicy(ScrollBarPolicy.NEVER);
        scrollPane.setStyle("-fx-background: " + BACKGROUND_COLOR);

        // The content width follows the viewport width, so panels fill the visible width; this
        // works with the horizontal bar policy of NEVER.
        scrollPane.viewportBoundsProperty().addListener(new ChangeListener<Bounds>() {
            
            @Override
            public void changed(ObservableValue<? extends Bounds> observable, Bounds oldBounds, Bounds bounds) {
                content.prefWidthProperty().set(bounds.getWidth());
            }
        });
        
        // Every map callback applies its change on the FX thread, either directly or through
        // Platform.runLater.
        mapListener = new BaseRepositoryListener<Map>() {
            
            @Override
            public void elementUpdated(final Map map, final String property) {
                if (Platform.isFxApplicationThread()) {
                    mapUpdated(map, property);
                } else {
                    Platform.runLater(new Runnable() {
                        
                        @Override
                        public void run() {
                            mapUpdated(map, property);
                        }
                    });
                }
            }
            
            @Override
            public void elementRemoved(final Map map) {
                if (Platform.isFxApplicationThread()) {
                    mapRemoved(map);
                } else {
                    Platform.runLater(new Runnable() {
                        
                        @Override
                        public void run() {
                            mapRemoved(map);
                        }
                    });
                }
            }
            
            @Override
            public void elementAdded(final Map map) {
                if (Platform.isFxApplicationThread()) {
                    mapAdded(map);
                } else {
                    Platform.runLater(new Runnable() {
                        
                        @Override
                        public void run() {
                            mapAdded(map);
                        }
                    });
                }
            }
        };
        mapRepository.addListener(mapListener);
        
        // The initial maps are sorted once here and appended at consecutive indexes 0, 1, 2…,
        // which matches what getMapSortedIndex would give for each.
        List<Map> maps = mapRepository.listAll();
        Collections.sort(maps, new Comparator<Map>() {
            
            @Override
            public int compare(Map o1, Map o2) {
                return mapNameCollator.compare(o1.getName(), o2.getName()); 
            }
        });

        int index = 0;
        for (Map map : maps) {
            SurveyListMapUiModel mapModel = new SurveyListMapUiModel(map, actions, selectedTracks);
            addMapToIndex(mapModel, index++);
        }
        // When the active tracks change, only the map holding the first active track refreshes its
        // selection. Every other map is cleared. With no active track the ID is null,
        // HashMap.get(null) finds nothing, and all maps are cleared under the equals contract.
        selectedTracks.getActiveTracks().addListener(new ListChangeListener<SurveyTrack>() {

            @Override
            public void onChanged(ListChangeListener.Change<? extends SurveyTrack> change) {
                SurveyTrack track = selectedTracks.getFirst();
                ID id = track == SurveyTrack.NULL_INSTANCE ? null : getMapIdForSurvey(track.getSurvey());
                SurveyListMapUiModel sel = currentMapsMap.get(id);

                if(sel != null) {
                    sel.refreshSelection();
                }

                for (SurveyListMapUiModel model : currentMapsSorted) {
                    if(!model.getMap().getId().equals(id)) {
                        model.clearSelection();
                    }
                }
            }
        });

        // Each survey callback groups its tracks or IDs by map on the calling thread. The apply
        // step is then handed to JavaFXUtil.runLaterInJfxThread.
        surveyListener = new BaseRepositoryListener<Survey>() {

            @Override
            public void elementsAdded(List<Survey> list) {
                java.util.Map<ID, List<SurveyListUiTrack>> addedTracks = collectTracksByMap(list);
                JavaFXUtil.runLaterInJfxThread(() -> tracksAdded(addedTracks));
            }

            @Override
            public void elementAdded(Survey survey) {
                java.util.Map<ID, List<SurveyListUiTrack>> addedTracks = collectTracksByMap(Collections.singleton(survey));
                JavaFXUtil.runLaterInJfxThread(() -> tracksAdded(addedTracks));
            }

            @Override
            public void elementsRemoved(List<Survey> list) {
                java.util.Map<ID, Set<ID>> removedTracks = collectSurveyIdsByMap(list);
                JavaFXUtil.runLaterInJfxThread(() -> surveysRemoved(removedTracks));
            }

            @Override
            public void elementRemoved(Survey survey) {
                java.util.Map<ID, Set<ID>> removedTracks = collectSurveyIdsByMap(Collections.singleton(survey));
                JavaFXUtil.runLaterInJfxThread(() -> surveysRemoved(removedTracks));
            }

            @Override
            public void elementUpdated(Survey survey, String property) {
                java.util.Map<ID, List<SurveyListUiTrack>> updatedTracks = collectTracksByMap(Collections.singleton(survey));
                JavaFXUtil.runLaterInJfxThread(() -> tracksUpdated(survey, updatedTracks));
            }
        };

        repository.addListener(surveyListener);

        // The map selected elsewhere becomes the only expanded panel; every other panel is
        // collapsed.
        selection.addSelectionUpdateListener(new UpdateListener() {
            @Override
            public void stateUpdated() {
                Map selected = selection.getSelectedObject();
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        for (SurveyListMapUiModel uiModel : currentMapsSorted) {
                            uiModel.expandedProperty().set(uiModel.getMap().getId().equals(selected.getId()));
                        }
                    }
                };

                if (Platform.isFxApplicationThread()) {
                    runnable.run();
                } else {
                    Platform.runLater(runnable);
                }
            }
        });
    }

    /**
     * Linear scan returning the first position whose name sorts after the given one, so equal
     * names go after existing ones. Example: for A, C, E, inserting D gives 2, and inserting C
     * also gives 2.
     */
    private int getMapSortedIndex(Map map) {
        int index = 0;
        for (SurveyListMapUiModel existingModel : currentMapsSorted) {
            if (mapNameCollator.compare(existingModel.getMap().getName(), map.getName()) > 0) {
                break;
            }
            index++;
        }
        return index;
    }
    
    /**
     * Builds a new panel model and places it at its collator position.
     */
    void mapAdded(Map map) {
        SurveyListMapUiModel mapModel = new SurveyListMapUiModel(map, actions, selectedTracks);
        int index = getMapSortedIndex(map);
        addMapToIndex(mapModel, index);
    }

    /**
     * Both model structures change at once, but the node insert waits for Platform.runLater.
     * Queued runnables run in the order they were posted, so node indexes stay in step with the
     * model list.
     */
    private void addMapToIndex(SurveyListMapUiModel mapModel, int index) {
        currentMapsSorted.add(index, mapModel);
        currentMapsMap.put(mapModel.getMap().getId(), mapModel);
        
        SurveyListMapUiView view = mapModel.createView();
        Platform.runLater(new Runnable() {
            
            @Override
            public void run() {
                content.getChildren().add(index, view.getNode());
            }
        });
    }
    
    /**
     * The ID entry is dropped first. The sorted list is then scanned for the same ID, and the node
     * at that index is removed later on the FX thread.
     */
    void mapRemoved(Map map) {
        currentMapsMap.remove(map.getId());
        int index = 0;
        for (SurveyListMapUiModel model : currentMapsSorted) {
            if (model.getMap().getId().equals(map.getId())) {
                final int removedIndex = index;
                currentMapsSorted.remove(index);
                Platform.runLater(new Runnable() {
                    
                    @Override
                    public void run() {
                        content.getChildren().remove(removedIndex);
                    }
                });
                // Leaving right after the removal keeps the for-each from stepping a list it has
                // just changed, which would throw ConcurrentModificationException.
                break;
            }
            index++;
        }
    }
    
    /**
     * Re-sorts one panel after a change, since its name may have moved it. It assumes the map is
     * already known, because editedModel is used without a null check.
     */
    void mapUpdated(Map map, String property) {
        SurveyListMapUiModel editedModel = currentMapsMap.get(map.getId());
        int index = 0;
        for(SurveyListMapUiModel model : currentMapsSorted) {
            if (model.getMap().getId().equals(map.getId())) {
                break;
            }
            index++;
        }

        final int removedIndex = index;
        currentMapsSorted.remove(removedIndex); // remove, because map name may have changed to change order

        editedModel.mapUpdated();
        // The index is computed after the old entry is gone, matching the children list once the
        // runnable has removed the node. Example: for A, B, D with B renamed to E, removedIndex is
        // 1, the list becomes A, D, and addIndex is 2.
        final int addIndex = getMapSortedIndex(map);
        currentMapsSorted.add(addIndex, editedModel);
        
        Platform.runLater(new Runnable() {

            @Override
            public void run() {
                // The same node is moved, not rebuilt, so its view state is kept.
                Node node = content.getChildren().remove(removedIndex);
                content.getChildren().add(addIndex, node);
            }
        });
    }

    /**
     * Returns the ID of the map of the first route point that has a real position and a non-null
     * map. It returns NullID.INSTANCE when no such point exists, including a survey with no route
     * points.
     */
    static ID getMapIdForSurvey(Survey survey) {
        Iterator<RoutePoint> pointIterator = survey.getRecording().routePointIterator();
        while (pointIterator.hasNext()) {
            RoutePoint stop = pointIterator.next();
            Position position = stop.getPosition();
            if (!NullPosition.INSTANCE.equals(position)) {
                Map map = position.getMap();
                if (map != null && !map.isNull()) {
                    return map.getId();
                }
            }
        }
        return NullID.INSTANCE;
    }

    /**
     * Builds one SurveyListUiTrack per recorded track, grouped by map ID. A survey with no tracks
     * still gets one entry backed by NullTrack, so it keeps a row in its panel.
     */
    java.util.Map<ID, List<SurveyListUiTrack>> collectTracksByMap(Collection<Survey> surveys) {
        java.util.Map<ID, List<SurveyListUiTrack>> tracksByMap = new HashMap<>();

        for (Survey survey : surveys) {
            ID id = getMapIdForSurvey(survey);
            List<SurveyListUiTrack> targets = tracksByMap.get(id);

            if (targets == null) {
                targets = new ArrayList<>();
                tracksByMap.put(id, targets);
            }

            Iterator<Track> trackIterator = survey.getRecording().trackIterator();

            if (!trackIterator.hasNext()) {
                targets.add(new SurveyListUiTrack(commandExecutor, survey, NullTrack.getInstance()));
            } else {
                while (trackIterator.hasNext()) {
                    targets.add(new SurveyListUiTrack(commandExecutor, survey, trackIterator.next()));
                }
            }
        }

        return tracksByMap;
    }

    /**
     * Groups survey IDs by map ID; the HashSet drops duplicates when the same survey appears
     * twice.
     */
    java.util.Map<ID, Set<ID>> collectSurveyIdsByMap(Collection<Survey> surveys) {
        java.util.Map<ID, Set<ID>> surveyIdsByMap = new HashMap<>();

        for (Survey survey : surveys) {
            ID id = getMapIdForSurvey(survey);
            Set<ID> ids = surveyIdsByMap.get(id);

            if (ids == null) {
                ids = new HashSet<>();
                surveyIdsByMap.put(id, ids);
            }

            ids.add(survey.getId());
        }

        return surveyIdsByMap;
    }

    /**
     * Groups whose map ID has no panel, such as NullID for surveys without a mapped point, are
     * logged and dropped.
     */
    void tracksAdded(java.util.Map<ID, List<SurveyListUiTrack>> addedTracksByMap) {
        for (ID mapId : addedTracksByMap.keySet()) {
            SurveyListMapUiModel map = currentMapsMap.get(mapId);

            if (map != null) {
                map.getTracks().addAll(addedTracksByMap.get(mapId));
            } else {
                LOGGER.warn("Attempted to add a survey with no map associated to it.");
            }
        }
    }

    /**
     * If the map ID has no panel, for example because the survey's points no longer resolve to a
     * known map, every panel is searched for tracks of those surveys.
     */
    void surveysRemoved(java.util.Map<ID, Set<ID>> removedIdsByMap) {
        for (ID mapId : removedIdsByMap.keySet()) {
            List<SurveyListMapUiModel> maps = new LinkedList<>();
            SurveyListMapUiModel target = currentMapsMap.get(mapId);

            if (target != null) {
                maps.add(target);
            } else {
                maps.addAll(currentMapsMap.values());
            }

            Set<ID> ids = removedIdsByMap.get(mapId);

            for (SurveyListMapUiModel map : maps) {
                // Iterator.remove is used so tracks can be deleted during the walk without a
                // ConcurrentModificationException.
                Iterator<SurveyListUiTrack> trackIterator = map.getTracks().iterator();

                while (trackIterator.hasNext()) {
                    SurveyListUiTrack track = trackIterator.next();

                    if (ids.contains(track.getSurvey().getId())) {
                        trackIterator.remove();
                    }
                }
            }
        }
    }

    /**
     * Reconciles the tracks one survey now has with those already shown. Matches are replaced or
     * refreshed, missing tracks are appended, and tracks that vanished are pruned.
     */
    void tracksUpdated(Survey survey, java.util.Map<ID, List<SurveyListUiTrack>> updatedTracksByMap) {
        for (ID mapId : updatedTracksByMap.keySet()) {
            SurveyListMapUiModel mapModel = currentMapsMap.get(mapId);

            if (mapModel == null) {
                // Returns instead of continuing, so any later map groups in this call are skipped
                // as well.
                return;
            }

            List<SurveyListUiTrack> updatedTracks = updatedTracksByMap.get(mapId);
            ObservableList<SurveyListUiTrack> existingTracks = mapModel.getTracks();

            // Keyed by the scanning unit's MAC address; if two tracks share a MAC, the later one
            // replaces the earlier in this map.
            java.util.Map<Object, SurveyListUiTrack> updatedTracksByMac = new HashMap<>();
            for (SurveyListUiTrack track : updatedTracks) {
                updatedTracksByMac.put(track.getTrack().getScanningUnit().getMacAddress(), track);
            }

            for (java.util.Map.Entry<Object, SurveyListUiTrack> entry : updatedTracksByMac.entrySet()) {
                SurveyListUiTrack match = null;

                // A shown track matches only if it has the same survey ID, scanning-unit MAC,
                // recording begin and recording end.
                for (SurveyListUiTrack track : existingTracks) {
                    if (track.getSurvey().getId().equals(survey.getId()) &&
                        track.getTrack().getScanningUnit().getMacAddress().equals(entry.getValue().getTrack().getScanningUnit().getMacAddress()) &&
                        track.getSurvey().getRecording().getBegin().equals(survey.getRecording().getBegin()) &&
                        track.getSurvey().getRecording().getEnd().equals(survey.getRecording().getEnd())) {
                        match = track;
                        break;
                    }
                }

                if (match != null) {
                    // A different Track object replaces the row at the same index, and mapUpdated
                    // re-sorts the panel. The same object only gets updated() called on it.
                    if (match.getTrack() != entry.getValue().getTrack()) {
                        int index = mapModel.getTracks().indexOf(match);
                        mapModel.getTracks().set(index, entry.getValue());
                        mapUpdated(mapModel.getMap(), null);
                    } else {
                        match.updated();
                    }
                } else {
                    mapModel.getTracks().add(entry.getValue());
                    mapUpdated(mapModel.getMap(), null);
                }
            }

            // Pruning runs only when more tracks are shown than were received. The count includes
            // tracks of other surveys on this map, so it is only a quick gate.
            if (existingTracks.size() > updatedTracksByMac.size()) {
                Iterator<SurveyListUiTrack> trackIterator = existingTracks.iterator();

                while (trackIterator.hasNext()) {
                    SurveyListUiTrack track = trackIterator.next();

                    // Removes rows with the same survey note name, begin and end whose MAC is no
                    // longer present. Example: shown MACs a, b, c and updated a, b make 3 greater
                    // than 2, so c is removed.
                    if (track.getSurvey().getSurveyNote().getName().equals(survey.getSurveyNote().getName()) &&
                        track.getSurvey().getRecording().getBegin().equals(survey.getRecording().getBegin()) &&
                        track.getSurvey().getRecording().getEnd().equals(survey.getRecording().getEnd())) {
                        if (!updatedTracksByMac.containsKey(track.getTrack().getScanningUnit().getMacAddress())) {
                            trackIterator.remove();
                        }
                    }
                }
            }
        }
    }

    /**
     * Read-only view of the live sorted list, not a copy, so it reflects later adds and removes.
     */
    public List<SurveyListMapUiModel> getCurrentMapsSorted() {
        return Collections.unmodifiableList(currentMapsSorted);
    }

    /**
     * The scroll pane wrapping the map panels is the node to place in a scene.
     */
    public Parent getNode() {
        return scrollPane;
    }
}
