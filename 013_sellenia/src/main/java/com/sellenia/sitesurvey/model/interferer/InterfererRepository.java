/*
 * Keeps a repository of interferers in step with the surveys in a survey repository: the
 * interference detection events of each survey's recording are grouped by instance id and merged
 * into, taken out of or turned into interferer clusters as surveys are added or removed.
 * instanceToInterfererMapper is the shared index from instance id to interferer; every survey path
 * reads it, and the add and remove overrides maintain it. The do-methods mirror each interferer's
 * note into the custom note repository, except during undo and redo. Callers can queue work with
 * runWhenInitialized until a batch of surveys has been added and initialized has run.
 */
package com.sellenia.sitesurvey.model.interferer;

import com.sellenia.commons.log.Log;
import com.sellenia.commons.specification.Specification;
import com.sellenia.sitesurvey.model.customnote.CustomNote;
import com.sellenia.sitesurvey.model.customnote.CustomNoteRepository;
import com.sellenia.sitesurvey.model.survey.DefaultSurveyRepository;
import com.sellenia.sitesurvey.model.survey.Survey;
import com.sellenia.sitesurvey.model.survey.SurveyRepository;
import com.sellenia.survey.model.entity.ID;
import com.sellenia.survey.repository.RepositoryListener;
import com.sellenia.survey.repository.UndoableBaseEntityRepository;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class InterfererRepository extends UndoableBaseEntityRepository<Interferer> {

    private static final Log LOG = Log.get(InterfererRepository.class);

    /**
     * Receives each interferer's note when it is added and loses it when it is removed, except
     * during undo and redo.
     */
    private final CustomNoteRepository customNoteRepository;

    /**
     * Used only to register the listener in the constructor; this repository reacts to its add and
     * remove events.
     */
    private final SurveyRepository surveyRepository;

    // Maps each detection instance id to the interferer its events belong to
    private final HashMap<ID, Interferer> instanceToInterfererMapper = new HashMap<>();

    /**
     * Work queued by runWhenInitialized while needsInitialization is true; emptied by initialized.
     */
    private List<Runnable> initializationRunnables = new ArrayList<>();

    private boolean needsInitialization = false;

    public InterfererRepository() {
        this(new DefaultSurveyRepository(), new CustomNoteRepository());
        // This undoes the true set by the delegated constructor, so runWhenInitialized runs
        // callers at once for this instance.
        needsInitialization = false;
    }

    public InterfererRepository(SurveyRepository surveyRepository, CustomNoteRepository customNoteRepository) {
        this.surveyRepository = surveyRepository;
        // From here on, each survey added to or removed from surveyRepository changes this
        // repository's interferers.
        this.surveyRepository.addListener(handleSurveyUpdates());
        this.customNoteRepository = customNoteRepository;
        this.needsInitialization = true;
    }

    /**
     * Only additions and removals are handled; update events leave interferers untouched.
     */
    private RepositoryListener<Survey> handleSurveyUpdates() {
        return new RepositoryListener<Survey>() {

            @Override
            public void elementAdded(Survey addedElement) {
                addToInterfererRepository(addedElement);
            }

            @Override
            public void elementsAdded(List<Survey> addedElements) {
                addAllToInterfererRepository(addedElements);
                // initialized is called only here, after a batch add, so work queued by
                // runWhenInitialized waits for a bulk survey load and not for a single add.
                initialized();
            }

            @Override
            public void elementRemoved(Survey element) {
                removeFromInterfererRepository(element);
            }

            @Override
            public void elementsRemoved(List<Survey> elements) {
                // Each survey is handled separately, so each one can trigger its own removeAll.
                elements.forEach((element) -> removeFromInterfererRepository(element));
            }

            @Override
            public void elementUpdated(Survey element, String propertyName) {
            }

            @Override
            public void elementsUpdated(List<Survey> elements, String propertyName) {
            }
        };
    }

    @Override
    protected void doAdd(Interferer e, boolean isUndoRedo) {
        super.doAdd(e, isUndoRedo);
        // The note is added only outside undo and redo, and only if it is not already stored, so
        // re-adding an interferer does not duplicate it.
        if (!isUndoRedo && !customNoteRepository.contains(e.getInterfererNote())) {
            customNoteRepository.add(e.getInterfererNote());
        }
    }

    @Override
    public void doAddAll(List<Interferer> elements, boolean isUndoRedo) {
        super.doAddAll(elements, isUndoRedo);
        // Unlike doAdd, there is no contains check here; every note in the list is passed on.
        if (!isUndoRedo) {
            customNoteRepository
                .addAll(elements.stream().map((t) -> t.getInterfererNote()).collect(Collectors.toList()));
        }
    }

    @Override
    protected void doRemove(Interferer e, boolean isUndoRedo) {
        // The note is removed before the base class removes the interferer; undo and redo leave
        // notes alone.
        if (!isUndoRedo && customNoteRepository.contains(e.getInterfererNote())) {
            customNoteRepository.remove(e.getInterfererNote());
        }

        super.doRemove(e, isUndoRedo);
    }

    @Override
    public void doRemoveAll(List<Interferer> elements, boolean isUndoRedo) {

        if (!isUndoRedo) {
            // Notes are gathered into one list so the note repository gets a single removeAll
            // call.
            List<CustomNote> notes = new ArrayList<>();
            for (Interferer intf : elements) {
                notes.add(intf.getInterfererNote());
            }

            customNoteRepository.removeAll(notes);
        }

        super.doRemoveAll(elements, isUndoRedo);
    }

    @Override
    public void clear() {
        super.clear();
        instanceToInterfererMapper.clear();

        // Besides the interferers and the instance index, every InterfererNote in the note
        // repository is removed, whichever interferer it belonged to.
        List<CustomNote> list = customNoteRepository.listAll(new Specification<CustomNote>() {
            @Override
            public boolean matches(CustomNote t) {
                return t instanceof InterfererNote;
            }
        });
        customNoteRepository.removeAll(list);
    }

    @Override
    public void add(Interferer interferer) {
        super.add(interferer);

        // Each instance id is pointed at this interferer, replacing any earlier mapping.
        for (ID id : interferer.getInstanceIds()) {
            instanceToInterfererMapper.put(id, interferer);
        }

    }

    @Override
    public void addAll(List<Interferer> interferers) {
        super.addAll(interferers);

        for (Interferer intf : interferers) {
            for (ID id : intf.getInstanceIds()) {
                // In contrast to add, an id already in the index keeps its interferer. Ids of
                // interferers created by addToInterfererRepository are already mapped to them, so
                // this check leaves those mappings as they are.
                if (!instanceToInterfererMapper.containsKey(id)) {
                    instanceToInterfererMapper.put(id, intf);
                }
            }
        }
    }

    @Override
    public void remove(Interferer interferer) {
        super.remove(interferer);

        // Keys are collected first and removed after the scan, because removing from the map while
        // iterating its keySet would fail. The scan covers the whole index, since it is keyed by
        // instance id and not by interferer.
        List<ID> removableInstances = new ArrayList<>();
        for (ID u : instanceToInterfererMapper.keySet()) {
            if (instanceToInterfererMapper.get(u).equals(interferer)) {
                removableInstances.add(u);
            }
        }

        removableInstances.stream().forEach((instance) -> instanceToInterfererMapper.remove(instance));
    }

    @Override
    public void removeAll(List<Interferer> interferers) {
        super.removeAll(interferers);

        // Uses the same two-pass scan as remove, repeated over the whole index for each
        // interferer.
        for (Interferer intf : interferers) {
            List<ID> removableInstances = new ArrayList<>();
            for (ID u : instanceToInterfererMapper.keySet()) {
                if (instanceToInterfererMapper.get(u).equals(intf)) {
                    removableInstances.add(u);
                }
            }

            removableInstances.stream().forEach((instance) -> instanceToInterfererMapper.remove(instance));
        }
    }

    /**
     * Takes a removed survey's events out of their interferers' clusters and deletes any
     * interferer whose cluster becomes empty. Events are first grouped per interferer through the
     * instance index, so each cluster gets one removeAll call.
     */
    private void removeFromInterfererRepository(Survey element) {
        if (element.getRecording().hasInterferenceDetectionEvents()) {
            Map<Interferer, List<InterferenceDetectionEvent>> eventBatch = new HashMap<>();
            List<Interferer> removableInterferers = new ArrayList<>();

            Iterator<InterferenceDetectionEvent> detIt = element.getRecording().interferenceDetectionEventIterator();
            while (detIt.hasNext()) {
                InterferenceDetectionEvent detInf = detIt.next();
                if (instanceToInterfererMapper.containsKey(detInf.getInstanceId())) {
                    Interferer interferer = instanceToInterfererMapper.get(detInf.getInstanceId());

                    if (eventBatch.containsKey(interferer)) {
                        eventBatch.get(interferer).add(detInf);
                    } else {
                        eventBatch.put(interferer, new ArrayList<InterferenceDetectionEvent>(Arrays.asList(detInf)));
                    }
                } else {
                    // An event whose instance id was never indexed is logged and skipped.
                    LOG.error("Tried to remove an event (instance id: %s) that has never been added to an Interferer!",
                        detInf.getInstanceId());
                }
            }

            // Interferers left without any events are removed from the repository
            eventBatch.forEach((interferer, list) -> {
                // Here eventBatch.get(interferer) is the same list as list.
                interferer.getCluster().removeAll(eventBatch.get(interferer));
                // Example: an interferer with events e1 and e2 loses both when their survey is
                // removed, so its cluster is empty and removeAll drops it, its note and its index
                // entries. An interferer that also has an event from another survey stays.
                // Instance ids of surviving interferers stay in the index.
                if (interferer.getCluster().isEmpty()) {
                    interferer.prepareForDeletion();
                    removableInterferers.add(interferer);
                }
            });

            removeAll(removableInterferers);
        }
    }

    /**
     * Assigns each event of an added survey to an interferer: by instance id if the id is already
     * indexed, otherwise to the first interferer whose cluster has a matching member, otherwise to
     * a new interferer holding just that event.
     */
    private void addToInterfererRepository(Survey element) {
        if (element.getRecording().hasInterferenceDetectionEvents()) {
            Map<Interferer, List<InterferenceDetectionEvent>> eventBatch = new HashMap<>();
            List<Interferer> newInterferers = new ArrayList<>();

            Iterator<InterferenceDetectionEvent> detIt = element.getRecording().interferenceDetectionEventIterator();
            while (detIt.hasNext()) {
                InterferenceDetectionEvent detInf = detIt.next();
                if (!detInf.hasPosition()) {
                    // Events without a position take the route's position at the event time.
                    detInf.setPosition(element.getRecording().getRoute().positionAt(detInf.getTime()));
                }
                if (instanceToInterfererMapper.containsKey(detInf.getInstanceId())) {
                    Interferer interferer = instanceToInterfererMapper.get(detInf.getInstanceId());

                    if (eventBatch.containsKey(interferer)) {
                        eventBatch.get(interferer).add(detInf);
                    } else {
                        eventBatch.put(interferer, new ArrayList<InterferenceDetectionEvent>(Arrays.asList(detInf)));
                    }
                } else {
                    // Interferers created earlier in this call are searched before listAll,
                    // because they are not added to the repository until after the loop.
                    Optional<Interferer> interfererCandidate = findMatchingInterferer(detInf, newInterferers);
                    if (!interfererCandidate.isPresent()) {
                        interfererCandidate = findMatchingInterferer(detInf, listAll());
                    }
                    if (interfererCandidate.isPresent()) {
                        instanceToInterfererMapper.put(detInf.getInstanceId(), interfererCandidate.get());
                        if (eventBatch.containsKey(interfererCandidate.get())) {
                            eventBatch.get(interfererCandidate.get()).add(detInf);
                        } else {
                            eventBatch.put(interfererCandidate.get(),
                                new ArrayList<InterferenceDetectionEvent>(Arrays.asList(detInf)));
                        }
                    } else {
                        InterferenceDetectionEventCluster cluster = new InterferenceDetectionEventCluster();
                        cluster.add(detInf);
                        Interferer newInterferer = new Interferer(cluster);
                        instanceToInterfererMapper.put(detInf.getInstanceId(), newInterferer);
                        newInterferers.add(newInterferer);
                    }
                }
            }

            if (!newInterferers.isEmpty()) {
                // New interferers are registered before the batches are applied to clusters.
                addAll(newInterferers);
            }

            eventBatch.forEach((interferer, list) -> {
                interferer.getCluster().addAll(list);
            });
        }
    }

    /**
     * Bulk form of addToInterfererRepository: one batch spans all surveys, so each interferer's
     * cluster gets a single addAll.
     */
    private void addAllToInterfererRepository(List<Survey> elements) {
        Map<Interferer, List<InterferenceDetectionEvent>> eventBatch = new HashMap<>();
        for (Survey element : elements) {
            if (element.getRecording().hasInterferenceDetectionEvents()) {

                Iterator<InterferenceDetectionEvent> detIt =
                    element.getRecording().interferenceDetectionEventIterator();
                while (detIt.hasNext()) {
                    InterferenceDetectionEvent detInf = detIt.next();
                    if (!detInf.hasPosition()) {
                        detInf.setPosition(element.getRecording().getRoute().positionAt(detInf.getTime()));
                    }
                    if (instanceToInterfererMapper.containsKey(detInf.getInstanceId())) {
                        Interferer interferer = instanceToInterfererMapper.get(detInf.getInstanceId());

                        if (eventBatch.containsKey(interferer)) {
                            eventBatch.get(interferer).add(detInf);
                        } else {
                            eventBatch.put(interferer,
                                new ArrayList<InterferenceDetectionEvent>(Arrays.asList(detInf)));
                        }
                    } else {
                        // Only interferers already in the repository are candidates here. An event
                        // of an unindexed instance that matches none of them is put in no batch,
                        // and no interferer is created for it.
                        Optional<Interferer> interfererCandidate = findMatchingInterferer(detInf, listAll());
                        if (interfererCandidate.isPresent()) {
                            instanceToInterfererMapper.put(detInf.getInstanceId(), interfererCandidate.get());
                            if (eventBatch.containsKey(interfererCandidate.get())) {
                                eventBatch.get(interfererCandidate.get()).add(detInf);
                            } else {
                                eventBatch.put(interfererCandidate.get(),
                                    new ArrayList<InterferenceDetectionEvent>(Arrays.asList(detInf)));
                            }
                        }
                    }
                }
            }
        }

        eventBatch.forEach((interferer, list) -> {
            interferer.getCluster().addAll(list);
        });
        // After the batch, clusterUpdated is reset to false on every interferer, including those
        // that gained no events.
        interferers().forEach((interferer) -> {
            interferer.setClusterUpdated(false);
        });
    }

    /**
     * Keeps the interferers whose position the given map includes, in repository order.
     */
    public List<Interferer> findOnMap(com.sellenia.survey.model.map.Map map) {
        return stream().filter((interferer) -> map.includes(interferer.getPosition())).collect(Collectors.toList());
    }

    private Optional<Interferer> findMatchingInterferer(InterferenceDetectionEvent event, List<Interferer> interferers) {
        // The first match in list order wins, so when several interferers match, the earlier one
        // gets the event.
        return interferers.stream().filter((interferer) -> interferer.getCluster().hasMatchingMember(event)).findFirst();
    }

    public Stream<Interferer> interferers() {
        return listAll().stream();
    }

    /**
     * Runs r at once when no initialization is pending; otherwise it is queued for initialized.
     */
    public void runWhenInitialized(Runnable r) {
        if (!needsInitialization) {
            r.run();
        } else {
            initializationRunnables.add(r);
        }
    }

    public void initialized() {
        needsInitialization = false;
        // The queue is copied and cleared before running, so a later initialized call, such as
        // after the next batch of surveys, does not run these again.
        List<Runnable> pending = new ArrayList<>(initializationRunnables);
        initializationRunnables.clear();
        for (Runnable r : pending) {
            r.run();
        }
    }
}
