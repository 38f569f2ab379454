/*
 * Shows capacity-related areas in a tree, placed under the per-map nodes kept by the map-based
 * list view, with a header that shows the area count. A repository listener keeps the tree in step
 * with added, removed and updated areas. It applies changes through runLaterInJfxThread and
 * records each area's tree item in areaNodeIndex by id. Tree selection is fed to an
 * AreasSelection, which mirrors it into the handle system, and handle-driven changes come back to
 * rebuild the tree selection. Sorting follows the order chosen in the header, and a details update
 * or a length-unit change refreshes every area row.
 */
package com.sellenia.sitesurvey.ui.area;

import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.SiteSurveyApplication;
import com.sellenia.sitesurvey.model.capacityrelatedareas.CapacityRelatedArea;
import com.sellenia.sitesurvey.model.capacityrelatedareas.CapacityRelatedAreaRepository;
import com.sellenia.sitesurvey.model.capacityrelatedareas.UserDefinedArea;
import com.sellenia.sitesurvey.ui.handle.HandleSystemProxy;
import com.sellenia.sitesurvey.ui.lists.ItemDetailsController;
import com.sellenia.sitesurvey.ui.lists.MapBasedListView;
import com.sellenia.sitesurvey.ui.map.jfx.MapModel;
import com.sellenia.sitesurvey.ui.survey.sinspector.InspectorHeader;
import com.sellenia.support.CapacityRelatedAreaService;
import com.sellenia.support.LengthUnitSetting;
import com.sellenia.survey.model.entity.ID;
import com.sellenia.survey.repository.RepositoryListener;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.ui.javafx.JavaFXUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javafx.application.Platform;
import javafx.collections.ObservableList;
import javafx.geometry.Insets;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeView;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;

public class AreasListView extends MapBasedListView<AreasTreeItem> {

    public static final String AREAS_TEXT = Messages.getString("AutoPlannerView.CapacityAreasTitle");
    private static final String AREAS_AMOUNT_FORMAT_TEXT = AREAS_TEXT + " (%d)";
    private final InspectorHeader areasHeader;
    private final VBox viewPane;
    private final CapacityRelatedAreaRepository areasRepository;
    /**
     * Maps an area id to its tree item. It holds only areas whose map has a node, and it is used
     * to find rows for clicks and for selection sync.
     */
    final Map<ID, TreeItem<AreasTreeItem>> areaNodeIndex = new HashMap<>();
    private final TreeView<AreasTreeItem> treeView;
    private final RepositoryListener<CapacityRelatedArea> areasRepositoryListener;
    private final AreasSelection areasSelection;
    private final CapacityRelatedAreaService areasService;
    private final MapModel mapModel;
    private final LengthUnitSetting lengthUnitSelection;
    private final SelectedAreasContextMenu contextMenu;
    /**
     * getComparator reads this order whenever children are sorted. It starts equal to the header's
     * default so the dropdown and the tree agree.
     */
    private AreasItemSorting.SortOrder sortOrder = AreasListHeader.DEFAULT_SORT_ORDER;

    public AreasListView(SiteSurveyApplication siteSurveyApplication, WindowContext context) {
        super(siteSurveyApplication.getMapRepository(), siteSurveyApplication.getActiveMapSelection());

        this.areasService = siteSurveyApplication.getCapacityRelatedAreaService();
        this.areasRepository = areasService.getCapacityRelatedAreaRepository();
        this.mapModel = siteSurveyApplication.getMapModel();
        this.lengthUnitSelection = siteSurveyApplication.getLengthUnitSelection();

        viewPane = new VBox();
        viewPane.setPadding(new Insets(6, 0, 0, 0));

        // Called before the header and the repository listener are created, so it runs ahead of
        // any sorting.
        AreasItemSorting.setupAreasSorting(areasRepository, lengthUnitSelection);

        // The header starts with a count of 0. setHeaderAreaAmount replaces the count whenever
        // areas are added or removed.
        areasHeader = new AreasListHeader(
                String.format(AREAS_AMOUNT_FORMAT_TEXT, 0),
                siteSurveyApplication.getApplicationLockedState(),
                this::sort);
        viewPane.getChildren().add(areasHeader);

        this.treeView = createAreaTreeView(siteSurveyApplication);
        VBox.setVgrow(treeView, Priority.ALWAYS);
        viewPane.getChildren().add(treeView);

        this.areasRepositoryListener = createAreasRepositoryListener();
        areasRepository.addListener(areasRepositoryListener);

        ItemDetailsController.AREAS.addDetailsUpdatedListener(this::refreshAll);

        // The selection object must exist before it is registered on the tree's selected items.
        // From then on, each tree selection change reaches its onChanged.
        areasSelection = new AreasSelection(siteSurveyApplication.getHandleSystemProxy());
        areasSelection.addListener(change -> updateSelectionsFromAreasSelection());
        treeView.getSelectionModel().getSelectedItems().addListener(areasSelection);

        lengthUnitSelection.addUpdateListener(this::refreshAll);

        this.contextMenu = new SelectedAreasContextMenu(context, siteSurveyApplication);
    }

    /**
     * Reports every area as updated, which replaces each indexed row's value and re-sorts, so the
     * cells redraw with new details or units.
     */
    private void refreshAll() {
        areasRepositoryListener.elementsUpdated(areasRepository.listAll(), null);
    }

    protected void areaBoxClickHandler(MouseEvent e, CapacityRelatedAreasBox capacityRelatedAreasBox) {
        CapacityRelatedArea clickedArea = capacityRelatedAreasBox.getArea();
        TreeItem<AreasTreeItem> clickedItem = areaNodeIndex.get(clickedArea.getId());

        // Both flags capture the state before this click changes anything, and the deferred lambda
        // below uses that pre-click state.
        boolean isInSelection = treeView.getSelectionModel().getSelectedItems().contains(clickedItem);
        boolean singleSelected = treeView.getSelectionModel().getSelectedItems().size() == 1;

        if (e.getButton().equals(MouseButton.SECONDARY)) {
            e.consume();

            // Right-clicking outside the current selection replaces the selection with the clicked
            // row. Right-clicking inside it keeps a multi-selection intact.
            if(!isInSelection) {
                treeView.getSelectionModel().clearSelection();
                treeView.getSelectionModel().select(clickedItem);
            }

            Platform.runLater(() -> {
                // If the clicked row was the only selected one, the menu acts on that area alone.
                // Otherwise it acts on every selected area; for example, right-clicking an
                // unselected row gives a list holding just that row's area.
                List<CapacityRelatedArea> affectedAreas = (isInSelection && singleSelected) ?
                        List.of(clickedArea) :
                        toAreasList(treeView.getSelectionModel().getSelectedItems());

                contextMenu.populateActions(affectedAreas);
                contextMenu.show(capacityRelatedAreasBox, e.getScreenX(), e.getScreenY());
            });

        } else if (e.getButton().equals(MouseButton.PRIMARY)){
            // Alt with a primary click on a user-defined area opens its settings directly and
            // skips selection handling.
            if (e.isAltDown() && clickedArea instanceof UserDefinedArea) {
                e.consume();
                contextMenu.showSettings((UserDefinedArea) clickedArea, false);
            } else if (!e.isShortcutDown() && !e.isShiftDown() && isInSelection && singleSelected) {
                treeView.getSelectionModel().clearSelection();
                e.consume();
            }
        }
    }

    /**
     * Skips null values and rows that hold no area, such as the root or map rows.
     */
    private List<CapacityRelatedArea> toAreasList(ObservableList<TreeItem<AreasTreeItem>> selectedItems) {
        return selectedItems.stream()
                .filter(areasTreeItemTreeItem -> areasTreeItemTreeItem.getValue() != null && areasTreeItemTreeItem.getValue().isArea())
                .map(areasTreeItemTreeItem -> areasTreeItemTreeItem.getValue().getArea())
                .toList();
    }

    /**
     * Clears the tree selection and rebuilds it from the selected areas, skipping areas without an
     * indexed row. When reached through the AreasSelection listener, it runs while that object's
     * isUpdating flag is set, so these tree changes are not pushed back to the handles.
     */
    public void updateSelectionsFromAreasSelection() {
        treeView.getSelectionModel().clearSelection();

        areasSelection.getAreas().forEach(area -> {
                    var areaNode = areaNodeIndex.get(area.getId());

                    if(areaNode != null) {
                        treeView.getSelectionModel().select(areaNode);
                    }
                }
        );
    }


    @Override
    public void clickElsewhere() {
        treeView.getSelectionModel().clearSelection();
    }

    private RepositoryListener<CapacityRelatedArea> createAreasRepositoryListener() {
        return new RepositoryListener<>() {
            @Override
            public void elementAdded(CapacityRelatedArea element) {
                // Single events go through the batch methods so both paths share one
                // implementation.
                elementsAdded(List.of(element));
            }

            public void elementsAdded(List<CapacityRelatedArea> elements) {
                JavaFXUtil.runLaterInJfxThread(() -> {
                    // Groups new rows by their map node, so each map's children are added and
                    // sorted only once per batch.
                    final Map<TreeItem<AreasTreeItem>, List<TreeItem<AreasTreeItem>>> areasToAddByParent = new HashMap<>();

                    for (CapacityRelatedArea element : elements) {
                        com.sellenia.survey.model.map.Map area = element.getMap();
                        // An area whose map has no node in mapNodeIndex is skipped and is not
                        // indexed.
                        TreeItem<AreasTreeItem> parent = mapNodeIndex.get(area);
                        if (parent != null) {
                            var item = new TreeItem<>(new AreasTreeItem(element));
                            areasToAddByParent.computeIfAbsent(parent, p -> new ArrayList<>()).add(item);
                            areaNodeIndex.put(element.getId(), item);
                        }
                    }

                    areasToAddByParent.forEach((capacityRelatedArea, areasTreeItems) -> {
                        capacityRelatedArea.getChildren().addAll(areasTreeItems);
                        sort(capacityRelatedArea.getChildren());
                    });

                    // The count comes from the repository rather than the tree.
                    setHeaderAreaAmount();
                });
            }

            @Override
            public void elementRemoved(CapacityRelatedArea element) {
                elementsRemoved(List.of(element));
            }

            public void elementsRemoved(List<CapacityRelatedArea> elements) {
                JavaFXUtil.runLaterInJfxThread(() -> {

                    final Map<TreeItem<AreasTreeItem>, Collection<TreeItem<AreasTreeItem>>> areasToDelete = new HashMap<>();

                    for (CapacityRelatedArea element : elements) {
                        // The area is removed from the index first. A row without a parent is
                        // dropped from the index only.
                        var item = areaNodeIndex.remove(element.getId());
                        if (item != null && item.getParent() != null) {
                            areasToDelete.computeIfAbsent(item.getParent(), p -> new ArrayList<>()).add(item);
                        }
                    }

                    // All rows under the same parent are removed in one call.
                    areasToDelete.forEach((parent, areas) -> parent.getChildren().removeAll(areas));

                    setHeaderAreaAmount();
                });
            }

            @Override
            public void elementUpdated(CapacityRelatedArea element, String updateReason) {
                elementsUpdated(List.of(element), updateReason);
            }

            @Override
            public void elementsUpdated(List<CapacityRelatedArea> elements, String updateReason) {
                JavaFXUtil.runLaterInJfxThread(() -> {
                    Set<TreeItem<AreasTreeItem>> parentsToSort = new HashSet<>();
                    for (CapacityRelatedArea element : elements) {
                        // Only areas already in the tree are refreshed. An unknown area is not
                        // added here.
                        if (areaNodeIndex.containsKey(element.getId())) {
                            var item = areaNodeIndex.get(element.getId());
                            // A new value object makes the TreeItem report a value change, so the
                            // cell redraws even when the area instance is the same.
                            item.setValue(new AreasTreeItem(element));
                            // A set is used so each parent is sorted once, however many of its
                            // areas changed.
                            parentsToSort.add(item.getParent());
                        }
                    }
                    for (TreeItem<AreasTreeItem> treeItem : parentsToSort) {
                        sort(treeItem.getChildren());
                    }
                });
            }
        };
    }

    private int getAreasAmount() {
        // Sums the repository's exclusion and user-defined areas, so the count can include areas
        // that have no row in the tree.
        return areasRepository.getAllExclusionAreas().size() + areasRepository.getAllUserDefinedAreas().size();
    }

    void setHeaderAreaAmount() {
        areasHeader.setHeaderText(String.format(AREAS_AMOUNT_FORMAT_TEXT, getAreasAmount()));
    }

    private TreeView<AreasTreeItem> createAreaTreeView(SiteSurveyApplication siteSurveyApplication) {
        // The root's value has neither a map nor an area.
        TreeItem<AreasTreeItem> treeItem = new TreeItem<>(new AreasTreeItem());
        TreeView<AreasTreeItem> treeView = new TreeView<>(treeItem);
        setupMapTreeView(treeView, SelectionMode.MULTIPLE);

        HandleSystemProxy handleSystem = siteSurveyApplication.getHandleSystemProxy();
        // Each cell receives areaBoxClickHandler, so clicks on area boxes come back to this view.
        treeView.setCellFactory(areasTreeItemTreeView -> new AreasTreeCell(
                handleSystem, areasService, mapModel, lengthUnitSelection, this::areaBoxClickHandler));
        return treeView;
    }

    public VBox getView() {
        return viewPane;
    }

    /**
     * The order is stored first so getComparator returns it, then the children of every map node
     * are re-sorted.
     */
    public void sort(AreasItemSorting.SortOrder sortOrder) {
        this.sortOrder = sortOrder;
        for (Map.Entry<com.sellenia.survey.model.map.Map, TreeItem<AreasTreeItem>> mapTreeItemEntry : mapNodeIndex.entrySet()) {
            sort(mapTreeItemEntry.getValue().getChildren());
        }
    }

    @Override
    protected AreasTreeItem createListTreeItem(com.sellenia.survey.model.map.Map map) {
        return new AreasTreeItem(map);
    }

    @Override
    public Comparator<? super TreeItem<AreasTreeItem>> getComparator() {
        return AreasItemSorting.getComparator(sortOrder);
    }
}
