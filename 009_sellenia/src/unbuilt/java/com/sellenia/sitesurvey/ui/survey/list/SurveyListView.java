/*
 * Shows surveys in a tree, grouped under map nodes, and keeps the tree in step with the survey
 * repository through a listener whose callbacks all run on the JavaFX thread. surveyNodeIndex maps
 * each shown survey to its tree node, and the add, remove, update and selection code all use it to
 * find nodes. Selection flows both ways: row clicks write the active survey selection, and every
 * change to that selection is written back to the tree. The sort order chosen in the header is
 * stored, and getComparator turns it into the comparator for the current order.
 */
package com.sellenia.sitesurvey.ui.survey.list;

import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.SiteSurveyApplication;
import com.sellenia.sitesurvey.model.survey.Survey;
import com.sellenia.sitesurvey.model.survey.SurveyRepository;
import com.sellenia.sitesurvey.project.ProjectService;
import com.sellenia.sitesurvey.ui.lists.ItemDetailsController;
import com.sellenia.sitesurvey.ui.lists.ListTreeCell;
import com.sellenia.sitesurvey.ui.lists.MapBasedListView;
import com.sellenia.sitesurvey.ui.note.NoteImageHandler;
import com.sellenia.sitesurvey.ui.survey.ActiveSurveySelection;
import com.sellenia.sitesurvey.ui.survey.sinspector.InspectorHeader;
import com.sellenia.survey.repository.RepositoryListener;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.ui.javafx.JavaFXUtil;
import com.sellenia.support.LengthUnitSetting;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javafx.collections.ListChangeListener;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;

public class SurveyListView extends MapBasedListView<SurveyTreeItem> {

    public static final String SURVEYS_TEXT = Messages.getString("SiteSurveyUI.surveysViewTitle");
    public static final String SURVEYS_AMOUNT_FORMAT_TEXT = SURVEYS_TEXT + " (%d)";

    /**
     * Only surveys whose map already had a node when they were added are entered here.
     */
    final Map<Survey, TreeItem<SurveyTreeItem>> surveyNodeIndex = new HashMap<>();

    private final SurveyRepository surveyRepository;

    private final ActiveSurveySelection surveySelection;
    private final SelectedSurveysContextMenu contextMenu;
    private final VBox viewPane;

    private final InspectorHeader surveysHeader;
    private final TreeView<SurveyTreeItem> treeView;
    private final RepositoryListener<Survey> surveyRepositoryListener;
    private SurveyItemSorting.SortOrder sortOrder = SurveyListHeader.DEFAULT_SORT_ORDER;

    public SurveyListView(WindowContext windowContext, SiteSurveyApplication application) {
        super(application.getMapRepository(), application.getActiveMapSelection());

        surveyRepository = application.getSurveyRepository();
        surveySelection = application.getSurveySelection();
        contextMenu = new SelectedSurveysContextMenu(windowContext, application);
        this.viewPane = new VBox();

        // The header starts with a count of zero and calls sort whenever a new order is chosen.
        this.surveysHeader = new SurveyListHeader(String.format(SURVEYS_AMOUNT_FORMAT_TEXT, 0), application.getApplicationLockedState(), this::sort);
        viewPane.getChildren().add(surveysHeader);

        this.treeView = createSurveyTreeView(application.getLengthUnitSelection(),
                application.getNoteImageHandler(),
                application.getProjectService());
        VBox.setVgrow(treeView, Priority.ALWAYS);
        viewPane.getChildren().add(treeView);

        surveyRepositoryListener = createSurveyRepositoryListener();
        surveyRepository.addListener(surveyRepositoryListener);
        // Any change to the active surveys, whether from this view or elsewhere, re-selects the
        // matching rows.
        surveySelection.getActiveSurveys().addListener((ListChangeListener<Survey>) change -> updateSelectionsFromSurveySelection());

        // Length unit and details changes re-send every survey through elementsUpdated, so all
        // rows are rebuilt and re-sorted.
        application.getLengthUnitSelection().addUpdateListener(this::refreshAll);
        ItemDetailsController.SURVEYS.addDetailsUpdatedListener(this::refreshAll);
    }

    private TreeView<SurveyTreeItem> createSurveyTreeView(LengthUnitSetting lengthUnitSetting,
                                                          NoteImageHandler noteImageHandler,
                                                          ProjectService projectService) {
        // The root holds an empty SurveyTreeItem.
        TreeItem<SurveyTreeItem> root = new TreeItem<>(new SurveyTreeItem());
        TreeView<SurveyTreeItem> treeView = new TreeView<>(root);
        setupMapTreeView(treeView, SelectionMode.MULTIPLE);
        createNullMapItem();

        // Each cell gets the shared selection so it can mark active surveys and make a clicked
        // survey active.
        treeView.setCellFactory(v -> new SurveyTreeCell(lengthUnitSetting, noteImageHandler, projectService, surveySelection));

        return treeView;
    }

    public VBox getView() {
        return viewPane;
    }

    void setHeaderNoteAmount() {
        // Counts every survey in the repository, including any that got no node because their map
        // had none.
        int size = surveyRepository.size();
        this.surveysHeader.setHeaderText(String.format(SURVEYS_AMOUNT_FORMAT_TEXT, size));
    }

    private RepositoryListener<Survey> createSurveyRepositoryListener() {
        return new RepositoryListener<>() {
            public void elementsAdded(List<Survey> surveyList) {
                JavaFXUtil.runLaterInJfxThread(() -> {
                    // Nodes are grouped by map node, so each map's children change with one addAll
                    // and are sorted once.
                    Map<TreeItem<SurveyTreeItem>, List<TreeItem<SurveyTreeItem>>> surveyNodesToAdd = new HashMap<>();
                    for (Survey survey : surveyList) {
                        com.sellenia.survey.model.map.Map map = survey.getMap();
                        TreeItem<SurveyTreeItem> mapNode = mapNodeIndex.get(map);
                        // A survey whose map has no node is skipped and not indexed, so later
                        // updates and selection ignore it.
                        if (mapNode != null) {
                            TreeItem<SurveyTreeItem> surveyNode = new TreeItem<>(new SurveyTreeItem(survey));
                            surveyNodesToAdd.computeIfAbsent(mapNode, map1 -> new ArrayList<>()).add(surveyNode);
                            surveyNodeIndex.put(survey, surveyNode);
                        }
                    }
                    surveyNodesToAdd.forEach((mapNode, surveyNodes) -> {
                        mapNode.getChildren().addAll(surveyNodes);
                        sort(mapNode.getChildren());
                    });
                    refreshShowingSpecialMaps();
                    setHeaderNoteAmount();
                });
            }

            @Override
            public void elementAdded(Survey survey) {
                elementsAdded(List.of(survey));
            }

            public void elementsRemoved(List<Survey> surveyList) {
                JavaFXUtil.runLaterInJfxThread(() -> {
                    Map<TreeItem<SurveyTreeItem>, Collection<TreeItem<SurveyTreeItem>>> surveyNodesToRemove = new HashMap<>();
                    for (Survey survey : surveyList) {
                        // The index entry is dropped whether or not the node still has a parent.
                        // Only nodes that have a parent are taken out of the tree.
                        TreeItem<SurveyTreeItem> surveyNode = surveyNodeIndex.remove(survey);
                        if (surveyNode != null && surveyNode.getParent() != null) {
                            TreeItem<SurveyTreeItem> mapNode = surveyNode.getParent();
                            surveyNodesToRemove.computeIfAbsent(mapNode, map1 -> new ArrayList<>()).add(surveyNode);
                        }
                    }

                    surveyNodesToRemove.forEach((mapNode, surveyNodes) -> {
                        // Removing leaves the remaining order intact, so no sort follows here.
                        mapNode.getChildren().removeAll(surveyNodes);
                    });
                    refreshShowingSpecialMaps();
                    setHeaderNoteAmount();
                });
            }

            @Override
            public void elementRemoved(Survey survey) {
                elementsRemoved(List.of(survey));
            }

            @Override
            public void elementsUpdated(List<Survey> surveyList, String reason) {
                JavaFXUtil.runLaterInJfxThread(() -> {
                    // A set, so each parent map node is sorted only once per batch, however many
                    // of its surveys changed.
                    Set<TreeItem<SurveyTreeItem>> mapNodesToSort = new HashSet<>();
                    for (Survey survey : surveyList) {
                        if (surveyNodeIndex.containsKey(survey)) {
                            TreeItem<SurveyTreeItem> surveyNode = surveyNodeIndex.get(survey);
                            // A new SurveyTreeItem replaces the value, so the cell is redrawn with
                            // the updated survey. Surveys without a node are ignored.
                            surveyNode.setValue(new SurveyTreeItem(survey));
                            mapNodesToSort.add(surveyNode.getParent());
                        }
                    }
                    for (TreeItem<SurveyTreeItem> mapNodeToSort : mapNodesToSort) {
                        sort(mapNodeToSort.getChildren());
                    }
                    // Re-sorting moves rows, so the selection is rebuilt from the active surveys
                    // afterwards.
                    afterSorting();
                });
            }

            @Override
            public void elementUpdated(Survey survey, String reason) {
                elementsUpdated(List.of(survey), reason);
            }
        };
    }

    private void refreshAll() {
        // The reason is null, and elementsUpdated does not read it.
        surveyRepositoryListener.elementsUpdated(surveyRepository.listAll(), null);
    }

    @Override
    public void clickRow(MouseEvent mouseEvent, ListTreeCell<SurveyTreeItem> cell) {
        SurveyTreeCell surveyTreeCell = (SurveyTreeCell) cell;
        TreeItem<SurveyTreeItem> treeItem = surveyTreeCell.getTreeItem();
        // Clicks on empty cells or on rows without a survey do nothing.
        Survey survey = treeItem != null && treeItem.getValue() != null ? treeItem.getValue().getSurvey() : null;

        if (survey == null) {
            return;
        }

        boolean isRight = com.sellenia.ui.event.MouseEvent.isRightClick(mouseEvent);
        boolean selected = surveySelection.getActiveSurveys().contains(survey);
        if (isRight) {
            // Right-clicking a survey that is not active makes it the only active one.
            // Right-clicking inside an existing selection keeps the whole selection for the menu.
            if (!selected) {
                surveySelection.setActiveSurveys(Collections.singletonList(survey));
            }
            contextMenu.populateActions();
            contextMenu.show(surveyTreeCell, mouseEvent.getScreenX(), mouseEvent.getScreenY());
        }
        else {
            // A left click copies the tree's selected surveys into the active selection, minus the
            // clicked survey if it was already active. So clicking an active survey deactivates
            // it: with A active, clicking A yields an empty list.
            List<Survey> selectedSurveyList = new ArrayList<>(toSurveyList(treeView.getSelectionModel().getSelectedItems()));
            if (selected) {
                selectedSurveyList.remove(survey);
            }
            surveySelection.setActiveSurveys(selectedSurveyList);
        }
    }

    private List<Survey> toSurveyList(Collection<TreeItem<SurveyTreeItem>> surveyTreeItems) {
        // Items without a survey value are filtered out.
        return surveyTreeItems.stream()
                .filter(treeItem -> treeItem != null && treeItem.getValue() != null && treeItem.getValue().isSurvey())
                .map(surveyTreeItem -> surveyTreeItem.getValue().getSurvey())
                .toList();
    }

    public void updateSelectionsFromSurveySelection() {
        // Clearing first makes the tree selection match the active surveys exactly. Surveys
        // without a node are skipped.
        treeView.getSelectionModel().clearSelection();
        surveySelection.getActiveSurveys().forEach(survey -> {
            TreeItem<SurveyTreeItem> treeitem = surveyNodeIndex.get(survey);
            if (treeitem != null) {
                treeView.getSelectionModel().select(treeitem);
            }
        });
    }

    @Override
    public void clickElsewhere() {
        surveySelection.clearActiveSurveys();
    }

    @Override
    protected SurveyTreeItem createListTreeItem(com.sellenia.survey.model.map.Map map) {
        return new SurveyTreeItem(map);
    }

    public void sort(SurveyItemSorting.SortOrder surveySortOrder) {
        // The order is stored before sorting because getComparator reads it for each map node's
        // children.
        this.sortOrder = surveySortOrder;
        for (Map.Entry<com.sellenia.survey.model.map.Map, TreeItem<SurveyTreeItem>> mapTreeItemEntry : mapNodeIndex.entrySet()) {
            TreeItem<SurveyTreeItem> mapTreeItem = mapTreeItemEntry.getValue();
            sort(mapTreeItem.getChildren());
        }
        afterSorting();
    }

    @Override
    public void afterSorting() {
        // Restores the tree selection after any re-sort.
        updateSelectionsFromSurveySelection();
    }

    @Override
    public Comparator<? super TreeItem<SurveyTreeItem>> getComparator() {
        return SurveyItemSorting.getComparator(sortOrder);
    }

}
