/*
 * Shows note containers in a tree grouped under one item per map, and keeps that tree in step with
 * the note repository, the access point repository and its filter, the current project's notes,
 * and the notes detail settings. Each repository event becomes a batched tree change run on the
 * JavaFX thread. Note items are indexed by container in noteNodeIndex so later removals and
 * updates can find them, while map items come from the base class's mapNodeIndex. Updates that
 * move or hide an item are handled as a removal followed by an addition. Each map item that gains
 * notes is re-sorted with the comparator for the current sort order, and the header count is
 * refreshed after every addition or removal.
 */
package com.sellenia.sitesurvey.ui.note;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.SiteSurveyApplication;
import com.sellenia.sitesurvey.model.ProjectInformationController;
import com.sellenia.sitesurvey.model.ProjectNotes;
import com.sellenia.sitesurvey.model.accesspoint.AccessPoint;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointNoteContainer;
import com.sellenia.sitesurvey.model.notecontainer.NoteContainer;
import com.sellenia.sitesurvey.model.notecontainer.NoteContainerRepository;
import com.sellenia.sitesurvey.ui.lists.ItemDetailsController;
import com.sellenia.sitesurvey.ui.lists.ListTreeCell;
import com.sellenia.sitesurvey.ui.lists.MapBasedListView;
import com.sellenia.sitesurvey.ui.survey.sinspector.InspectorHeader;
import com.sellenia.survey.model.map.HiddenAccessPointsMap;
import com.sellenia.survey.repository.FilteredRepositoryProxy;
import com.sellenia.survey.repository.RepositoryListener;
import com.sellenia.ui.javafx.JavaFXUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javafx.scene.control.SelectionMode;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.VBox;

public class NotesListView extends MapBasedListView<NotesTreeItem> {

    /**
     * Public so that NotesTreeCell can label the root node with the same text.
     */
    public static final String NOTES_TEXT = Messages.getString("EditNotesAction.Title");
    /**
     * For example, a count of 3 gives NOTES_TEXT followed by " (3)".
     */
    private static final String NOTES_AMOUNT_FORMAT_TEXT = NOTES_TEXT + " (%d)";

    /**
     * A container has an entry only while its item is in the tree. Containers that are filtered
     * out, hold no notes, or belong to a map without a map item are never indexed.
     */
    final Map<NoteContainer, TreeItem<NotesTreeItem>> noteNodeIndex = new HashMap<>();
    final NoteContainerRepository notesRepository;
    private final VBox viewPane;
    private final InspectorHeader notesHeader;
    private final TreeView<NotesTreeItem> treeView;
    /**
     * Kept in a field because the access point listener, refreshAll and the project notes listener
     * all route their changes through it.
     */
    final RepositoryListener<NoteContainer> notesRepositoryListener;
    final FilteredRepositoryProxy<AccessPoint> filteredApRepository;
    /**
     * Changed through sort(SortOrder) from the header callback; getComparator reads it whenever
     * map children are sorted.
     */
    private NotesItemSorting.SortOrder sortOrder = NotesListHeader.DEFAULT_SORT_ORDER;
    /**
     * Replaced whenever the project information changes. It is not among the repository's
     * containers, so refreshAll adds it explicitly.
     */
    private ProjectNotes projectNotes;

    public NotesListView(SiteSurveyApplication application) {
        super(application.getMapRepository(), application.getActiveMapSelection());
        notesRepository = application.getNoteContainerRepository();
        viewPane = new VBox();

        // The header starts with a count of zero. Its callback is sort(SortOrder), so choosing a
        // new order re-sorts every map item.
        notesHeader = new NotesListHeader(String.format(NOTES_AMOUNT_FORMAT_TEXT, 0), application.getApplicationLockedState(), this::sort);
        viewPane.getChildren().add(notesHeader);

        treeView = createNotesTreeView(application);
        VBox.setVgrow(treeView, javafx.scene.layout.Priority.ALWAYS);
        viewPane.getChildren().add(treeView);

        filteredApRepository = application.getAccessPointService().getFilteredAccessPointRepository();
        notesRepositoryListener = createNoteRepositoryListener();
        // Any change to the access point filter re-checks every container through refreshAll,
        // because notes may appear or vanish under the new filter.
        filteredApRepository.addSpecificationListener((specification, o, t1) -> JavaFXUtil.runLaterInJfxThread(this::refreshAll));
        notesRepository.addListener(notesRepositoryListener);
        application.getAccessPointService().getAccessPointRepository().addListener(createAccessPointRepositoryListener());

        // Project notes changes arrive as an update with a null property, which takes the general
        // update branch: the item is refreshed, added or removed depending on containsNotes and
        // the filter.
        UpdateListener listener = () -> JavaFXUtil.runLaterInJfxThread(() -> notesRepositoryListener.elementUpdated(projectNotes, null));
        ProjectInformationController infoController = application.getDomain().getProjectInformationController();
        // On a project change, the old project notes lose their listener and their item before the
        // field is switched, so they do not stay in the tree. The new notes are then reported once
        // so they show up at once if they hold notes.
        infoController.addUpdateListener(() -> {
            projectNotes.removeUpdateListener(listener);
            notesRepositoryListener.elementRemoved(projectNotes);
            projectNotes = infoController.getCurrentProjectInformation().getProjectNotes();
            projectNotes.addUpdateListener(listener);
            listener.stateUpdated();
        });
        // The update listener above reads this field, so it relies on this assignment having been
        // made first.
        projectNotes = infoController.getCurrentProjectInformation().getProjectNotes();
        projectNotes.addUpdateListener(listener);
        // Reports the initial project notes so they appear without waiting for a change.
        listener.stateUpdated();

        // Toggling a notes detail setting re-renders every shown note, because refreshAll gives
        // each item a new value.
        ItemDetailsController.NOTES.addDetailsUpdatedListener(this::refreshAll);
    }

    private TreeView<NotesTreeItem> createNotesTreeView(SiteSurveyApplication application) {
        NotesTreeItem rootNode = new NotesTreeItem();
        // The root item wraps an empty NotesTreeItem; map items are attached below it.
        TreeItem<NotesTreeItem> root = new TreeItem<>(rootNode);
        TreeView<NotesTreeItem> notesTreeView = new TreeView<>(root);
        setupMapTreeView(notesTreeView, SelectionMode.MULTIPLE);
        // Every cell shares the same image handler, project service and map model.
        notesTreeView.setCellFactory(x -> new NotesTreeCell(
                        application.getNoteImageHandler(),
                        application.getProjectService(),
                        application.getMapModel(),
                        mapsToExpandedState));
        createNullMapItem();
        createHiddenMapItem();

        return notesTreeView;
    }

    public VBox getView() {
        return viewPane;
    }

    /**
     * For example, an amount of 4 gives NOTES_TEXT followed by " (4)".
     */
    void setHeaderNoteAmount(int amount) {
        notesHeader.setHeaderText(String.format(NOTES_AMOUNT_FORMAT_TEXT, amount));
    }

    private RepositoryListener<NoteContainer> createNoteRepositoryListener() {
        return new RepositoryListener<>() {
            // Groups new items by map item so that each map gets a single addAll and a single
            // sort, however many notes arrive. Containers without notes, filtered out, or whose
            // map has no tree item are skipped and left out of the index.
            public void elementsAdded(List<NoteContainer> elements) {
                JavaFXUtil.runLaterInJfxThread(() -> {
                    Map<TreeItem<NotesTreeItem>, List<TreeItem<NotesTreeItem>>> newNoteItemsForMapItems = new HashMap<>();
                    for (NoteContainer note : elements) {
                        if (note.containsNotes() && canShowNote(note)) {
                            // getMap sends notes of hidden access points to the hidden map item.
                            com.sellenia.survey.model.map.Map map = getMap(note);
                            TreeItem<NotesTreeItem> mapItem = mapNodeIndex.get(map);
                            if (mapItem != null) {
                                TreeItem<NotesTreeItem> noteItem = new TreeItem<>(new NotesTreeItem(note));
                                newNoteItemsForMapItems.computeIfAbsent(mapItem, treeItem -> new ArrayList<>()).add(noteItem);
                                noteNodeIndex.put(note, noteItem);
                            }
                        }
                    }
                    newNoteItemsForMapItems.forEach((mapItem, noteItems) -> {
                        mapItem.getChildren().addAll(noteItems);
                        sort(mapItem.getChildren());
                    });
                    refreshShowingSpecialMaps();
                    // The count is the repository total, read after the change.
                    setHeaderNoteAmount(notesRepository.getAllNoteContainers().size());
                });
            }

            // Access point notes are shown only when their access point passes the active filter
            private boolean canShowNote(NoteContainer note) {
                return note.isApNotes() ? filteredApRepository.getSpecification().matches(((AccessPointNoteContainer) note).getAccessPoint()) : true;
            }

            @Override
            public void elementAdded(NoteContainer element) {
                // A single addition goes through the batch path.
                elementsAdded(List.of(element));
            }

            // Each index entry is removed first, so removing a container that was never shown, or
            // removing the same one twice, changes nothing. Items are grouped by their current
            // parent so each map item gets one removeAll. An item with no parent is only dropped
            // from the index.
            public void elementsRemoved(List<NoteContainer> elements) {
                JavaFXUtil.runLaterInJfxThread(() -> {
                    Map<TreeItem<NotesTreeItem>, Collection<TreeItem<NotesTreeItem>>> oldNoteItemsForMapItems = new HashMap<>();
                    for (NoteContainer note : elements) {
                        TreeItem<NotesTreeItem> oldNoteNode = noteNodeIndex.remove(note);
                        if (oldNoteNode != null && oldNoteNode.getParent() != null) {
                            oldNoteItemsForMapItems.computeIfAbsent(oldNoteNode.getParent(), treeItem -> new ArrayList<>()).add(oldNoteNode);
                        }
                    }
                    oldNoteItemsForMapItems.forEach((mapItem, noteItems) -> mapItem.getChildren().removeAll(noteItems));
                    refreshShowingSpecialMaps();
                    setHeaderNoteAmount(notesRepository.getAllNoteContainers().size());
                });
            }

            @Override
            public void elementRemoved(NoteContainer element) {
                elementsRemoved(List.of(element));
            }

            @Override
            public void elementsUpdated(List<NoteContainer> elements, String updatedPropertyName) {
                JavaFXUtil.runLaterInJfxThread(() -> {
                    List<NoteContainer> updatedNotes = new ArrayList<>();
                    List<NoteContainer> newNotes = new ArrayList<>();
                    // A moved or hidden access point may change the map item, so its notes are re-added
                    if ("hiddenAccessPoint".equals(updatedPropertyName) || "position".equals(updatedPropertyName)) {
                        // Both lists get every element, so each item is removed and then re-added
                        // under the map that getMap now returns.
                        updatedNotes.addAll(elements);
                        newNotes.addAll(elements);
                    } else {
                        Set<TreeItem<NotesTreeItem>> mapItemsNeedingSorting = new HashSet<>();
                        for (NoteContainer element : elements) {
                            if (!canShowNote(element)) {
                                updatedNotes.add(element);
                            } else if (noteNodeIndex.containsKey(element)) {
                                if (element.containsNotes()) {
                                    TreeItem<NotesTreeItem> noteNode = noteNodeIndex.get(element);
                                    // Uses a new value rather than changing the old one, so the
                                    // TreeView sees a change and calls the cell's updateItem
                                    // again.
                                    noteNode.setValue(new NotesTreeItem(element));
                                    mapItemsNeedingSorting.add(noteNode.getParent());
                                } else {
                                    updatedNotes.add(element);
                                }
                            } else if (element.containsNotes()) {
                                newNotes.add(element);
                            }
                        }
                        for (TreeItem<NotesTreeItem> mapItem : mapItemsNeedingSorting) {
                            sort(mapItem.getChildren());
                        }
                    }
                    // Each call posts its own JavaFX task, and removals are posted first. A
                    // container in both lists therefore ends up with exactly one new item.
                    elementsRemoved(updatedNotes);
                    elementsAdded(newNotes);
                });
            }

            @Override
            public void elementUpdated(NoteContainer element, String updatedPropertyName) {
                elementsUpdated(List.of(element), updatedPropertyName);
            }
        };
    }

    /**
     * Only hiddenAccessPoint and position changes on access points are acted on; other events are
     * ignored.
     */
    private RepositoryListener<AccessPoint> createAccessPointRepositoryListener() {
        return new RepositoryListener<>() {
            @Override
            public void elementAdded(AccessPoint element) {
            }

            public void elementsAdded(List<AccessPoint> elements) {
            }

            @Override
            public void elementRemoved(AccessPoint element) {
            }

            public void elementsRemoved(List<AccessPoint> elements) {
            }

            @Override
            public void elementUpdated(AccessPoint element, String updatedPropertyName) {
                elementsUpdated(List.of(element), updatedPropertyName);
            }

            @Override
            public void elementsUpdated(List<AccessPoint> elements, String updatedPropertyName) {
                if ("hiddenAccessPoint".equals(updatedPropertyName) || "position".equals(updatedPropertyName)) {
                    List<NoteContainer> apNotesWithNotes = new ArrayList<>();
                    for (AccessPoint accessPoint : elements) {
                        // An access point whose note container holds no notes has no listed item
                        // to move, so it is skipped.
                        if (accessPoint.getAccessPointNote().containsNotes()) {
                            apNotesWithNotes.add(accessPoint.getAccessPointNote());
                        }
                    }
                    // Passes the property name through, so the note listener takes its
                    // remove-then-add branch.
                    notesRepositoryListener.elementsUpdated(apNotesWithNotes, updatedPropertyName);
                }
            }
        };
    }

    // Notes of hidden access points are listed under the hidden map item
    public com.sellenia.survey.model.map.Map getMap(NoteContainer note) {
        com.sellenia.survey.model.map.Map map = note.getMap();
        // Any other map, including null, is returned unchanged.
        return ((Object) HiddenAccessPointsMap.INSTANCE).equals(map) ? HIDDEN_MAP : map;
    }

    /**
     * Re-runs the general update path for every repository container plus the project notes, so
     * each is filtered and redrawn again. Adding the project notes changes only this local copy of
     * the list.
     */
    private void refreshAll() {
        List<NoteContainer> allWithProjectNotes = new ArrayList<>(notesRepository.getAllNoteContainers());
        allWithProjectNotes.add(projectNotes);
        notesRepositoryListener.elementsUpdated(allWithProjectNotes, null);
    }

    @Override
    public void clickRow(MouseEvent mouseEvent, ListTreeCell<NotesTreeItem> cellImpl) {
        // Both a row click and a click elsewhere leave nothing selected.
        treeView.getSelectionModel().clearSelection();
    }

    @Override
    public void clickElsewhere() {
        treeView.getSelectionModel().clearSelection();
    }

    @Override
    protected NotesTreeItem createListTreeItem(com.sellenia.survey.model.map.Map map) {
        return new NotesTreeItem(map);
    }

    /**
     * The order is stored before sorting because sort(children) gets its comparator from
     * getComparator, which reads this field. Every map item's children are then re-sorted.
     */
    public void sort(NotesItemSorting.SortOrder sortOrder) {
        this.sortOrder = sortOrder;
        for (Map.Entry<com.sellenia.survey.model.map.Map, TreeItem<NotesTreeItem>> entry : mapNodeIndex.entrySet()) {
            sort(entry.getValue().getChildren());
        }
    }

    @Override
    public Comparator<? super TreeItem<NotesTreeItem>> getComparator() {
        // A comparator is built from the current sort order on each call.
        return NotesItemSorting.getComparator(sortOrder);
    }
}
