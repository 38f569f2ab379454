/*
 * Builds a JavaFX tree of access points grouped under map nodes, with a sort header above it, and
 * keeps the tree in step with the access point repository and the editor's selection. Repository
 * events reach the listener from createAccessPointListener and are applied on the JavaFX thread,
 * adding, removing, moving or refreshing rows. Meanwhile apNodeIndex tracks which tree node shows
 * each access point. Selection runs both ways through an AccessPointSelectionListener that shares
 * apNodeIndex: tree selections replace the editor's radio group, and radio group updates or
 * re-sorts reselect rows. Changes to units or item details rebuild every row through refreshAll.
 */
package com.sellenia.sitesurvey.ui.accesspoint.aptree;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.sitesurvey.SiteSurveyApplication;
import com.sellenia.sitesurvey.model.accesspoint.AccessPoint;
import com.sellenia.sitesurvey.ui.accesspoint.AccessPointBoxFactory;
import com.sellenia.sitesurvey.ui.accesspoint.AccessPointListHeader;
import com.sellenia.sitesurvey.ui.lists.ItemDetailsController;
import com.sellenia.sitesurvey.ui.lists.MapBasedListView;
import com.sellenia.support.AccessPointEditor;
import com.sellenia.support.LengthUnitSetting;
import com.sellenia.support.PowerUnitSetting;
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

import javafx.geometry.Insets;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeView;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;

public class AccessPointListView extends MapBasedListView<AccessPointTreeItem> {

    final AccessPointEditor accessPointService;
    private final VBox viewPane;
    final TreeView<AccessPointTreeItem> treeView;

    /**
     * Maps each access point shown to its tree node. The same map instance is handed to the
     * selection listener, so the entries added or removed here decide what it can select.
     */
    final Map<AccessPoint, TreeItem<AccessPointTreeItem>> apNodeIndex = new HashMap<>();

    private AccessPointSelectionListener accessPointSelectionListener;
    private RepositoryListener<AccessPoint> accessPointRepoListener;

    /**
     * Starts at the header's default choice and is replaced whenever the header calls sort with a
     * new order.
     */
    private AccessPointItemSorting.SortOrder sortOrder = AccessPointListHeader.DEFAULT_SORT_ORDER;

    public AccessPointListView(SiteSurveyApplication application, WindowContext windowContext) {
        super(application.getMapRepository(), application.getActiveMapSelection());
        this.accessPointService = application.getAccessPointService();

        viewPane = new VBox();
        viewPane.setPadding(new Insets(6.0, 0.0, 0.0, 0.0));
        // The header receives this::sort as its callback, so choosing an order there re-sorts the
        // tree.
        viewPane.getChildren().add(new AccessPointListHeader(windowContext, application, this::sort));

        treeView = createTreeView(windowContext, application);
        VBox.setVgrow(treeView, Priority.ALWAYS);
        viewPane.getChildren().add(treeView);

        // Runs after treeView is assigned, because the selection listener reads its selection
        // model and rows.
        setupListeners(
            application.getLengthUnitSelection(),
            application.getTxPowerUnitSelection());
    }

    public VBox getView() {
        return viewPane;
    }

    private TreeView<AccessPointTreeItem> createTreeView(WindowContext context, SiteSurveyApplication app) {
        TreeItem<AccessPointTreeItem> rootItem = new TreeItem<>(new AccessPointTreeItem());
        TreeView<AccessPointTreeItem> treeView = new TreeView<>(rootItem);
        setupMapTreeView(treeView, SelectionMode.MULTIPLE);

        AccessPointBoxFactory apBoxFactory = new AccessPointBoxFactory(context, app);
        treeView.setCellFactory(x -> new AccessPointTreeCell(apBoxFactory));

        createNullMapItem();
        createHiddenMapItem();

        return treeView;
    }

    private void setupListeners(LengthUnitSetting lengthUnitSetting, PowerUnitSetting powerUnitSetting) {
        // The listener is registered on both sides: tree selection changes push into the radio
        // group, and radio group updates pull back into the tree.
        accessPointSelectionListener = new AccessPointSelectionListener(treeView, accessPointService, apNodeIndex);
        treeView.getSelectionModel().getSelectedItems().addListener(accessPointSelectionListener);
        accessPointService.getRadioGroup().addUpdateListener(accessPointSelectionListener);

        accessPointRepoListener = createAccessPointListener();
        accessPointService.addVisibleListener(accessPointRepoListener);

        // Unit and detail changes alter how rows display, so each of them rebuilds every row's
        // value.
        lengthUnitSetting.addUpdateListener((UpdateListener) this::refreshAll);
        powerUnitSetting.addUpdateListener((UpdateListener) this::refreshAll);
        ItemDetailsController.ACCESS_POINTS.addDetailsUpdatedListener(this::refreshAll);
    }

    @Override
    public void clickElsewhere() {
        treeView.getSelectionModel().clearSelection();
    }

    private RepositoryListener<AccessPoint> createAccessPointListener() {
        return new RepositoryListener<>() {
            public void elementsAdded(List<AccessPoint> accessPoints) {
                JavaFXUtil.runLaterInJfxThread(() -> {
                    // Groups new rows by their map node so that each parent gets one addAll and
                    // one sort. Hidden access points go under the hidden-map node; an access point
                    // whose map has no node is skipped and left out of apNodeIndex.
                    Map<TreeItem<AccessPointTreeItem>, List<TreeItem<AccessPointTreeItem>>> itemMap = new HashMap<>();
                    for (AccessPoint ap : accessPoints) {
                        TreeItem<AccessPointTreeItem> node = ap.isHiddenAccessPoint() ? mapNodeIndex.get(HIDDEN_MAP) : mapNodeIndex.get(ap.getMap());
                        if (node != null) {
                            TreeItem<AccessPointTreeItem> newNode = new TreeItem<>(new AccessPointTreeItem(ap));
                            itemMap.computeIfAbsent(node, t -> new ArrayList<>()).add(newNode);
                            apNodeIndex.put(ap, newNode);
                        }
                    }
                    itemMap.forEach((node, subNodes) -> {
                        node.getChildren().addAll(subNodes);
                        sort(node.getChildren());

                        // Parents are expanded before rows are looked up, since a fully selected
                        // access point inside a collapsed map would have no visible row to select.
                        if (!node.isExpanded() && subNodes.stream()
                            .anyMatch(n -> accessPointService.isFullySelected(n.getValue().getAccessPoint()))) {
                            node.setExpanded(true);
                        }
                        int[] indices = subNodes.stream()
                            .filter(n -> accessPointService.isFullySelected(n.getValue().getAccessPoint()))
                            .mapToInt(treeView::getRow)
                            .toArray();

                        if (indices.length > 0) {
                            if (!node.isExpanded()) {
                                node.setExpanded(true);
                            }
                            // Selects every fully selected new row, passing the first one as the
                            // lead index.
                            treeView.getSelectionModel().selectIndices(indices[0], indices);
                        }
                    });
                    refreshShowingSpecialMaps();
                });
            }

            @Override
            public void elementAdded(AccessPoint accessPoint) {
                elementsAdded(List.of(accessPoint));
            }

            public void elementsRemoved(List<AccessPoint> accessPoints) {
                JavaFXUtil.runLaterInJfxThread(() -> {
                    // Nodes are taken out of apNodeIndex first and grouped by parent, so each
                    // parent drops its rows in one removeAll; access points with no node are
                    // ignored.
                    Map<TreeItem<AccessPointTreeItem>, Collection<TreeItem<AccessPointTreeItem>>> apMap = new HashMap<>();
                    for (AccessPoint ap : accessPoints) {
                        TreeItem<AccessPointTreeItem> n = apNodeIndex.remove(ap);
                        if (n != null) {
                            apMap.computeIfAbsent(n.getParent(), t -> new ArrayList<>()).add(n);
                        }
                    }
                    apMap.forEach((parent, items) -> parent.getChildren().removeAll(items));
                    refreshShowingSpecialMaps();
                });
            }

            @Override
            public void elementRemoved(AccessPoint accessPoint) {
                elementsRemoved(List.of(accessPoint));
            }

            @Override
            public void elementsUpdated(List<AccessPoint> accessPoints, String propertyName) {
                JavaFXUtil.runLaterInJfxThread(() -> {
                    // A change of hiddenAccessPoint or position can move an access point to
                    // another parent, so its row is removed and added again. The property name is
                    // matched ignoring case.
                    if (propertyName != null && (propertyName.equalsIgnoreCase("hiddenAccessPoint") ||
                        propertyName.equalsIgnoreCase("position"))) {
                        elementsRemoved(accessPoints);
                        elementsAdded(accessPoints);
                    } else {
                        // Any other property, including the null used by refreshAll, keeps rows in
                        // place. Each row gets a new AccessPointTreeItem so the TreeItem value
                        // changes and its cell redraws; then each affected parent is sorted once
                        // and the selection is rebuilt.
                        Set<TreeItem<AccessPointTreeItem>> parentSet = new HashSet<>();
                        for (AccessPoint accessPoint : accessPoints) {
                            if (apNodeIndex.containsKey(accessPoint)) {
                                TreeItem<AccessPointTreeItem> item = apNodeIndex.get(accessPoint);
                                item.setValue(new AccessPointTreeItem(accessPoint));
                                parentSet.add(item.getParent());
                            }
                        }
                        for (TreeItem<AccessPointTreeItem> apParent : parentSet) {
                            sort(apParent.getChildren());
                        }
                        afterSorting();
                    }
                });
            }

            @Override
            public void elementUpdated(AccessPoint accessPoint, String propertyName) {
                elementsUpdated(List.of(accessPoint), propertyName);
            }
        };
    }

    /**
     * A null property name takes the in-place branch, so rows are redrawn and re-sorted without
     * being moved between parents.
     */
    public void refreshAll() {
        List<AccessPoint> aps = accessPointService.listAccessPoints();
        accessPointRepoListener.elementsUpdated(aps, null);
    }

    @Override
    protected AccessPointTreeItem createListTreeItem(com.sellenia.survey.model.map.Map map) {
        return new AccessPointTreeItem(map);
    }

    /**
     * Stores the order, then re-sorts only the children of each map node; the map nodes themselves
     * keep their order.
     */
    public void sort(AccessPointItemSorting.SortOrder order) {
        this.sortOrder = order;
        for (Map.Entry<com.sellenia.survey.model.map.Map, TreeItem<AccessPointTreeItem>> entry : mapNodeIndex.entrySet()) {
            sort(entry.getValue().getChildren());
        }
        afterSorting();
    }

    /**
     * Sorting moves rows, so the tree selection is rebuilt from the editor's radio group.
     */
    @Override
    public void afterSorting() {
        accessPointSelectionListener.stateUpdated();
    }

    /**
     * Reads sortOrder on each call, so the comparator always follows the latest header choice.
     */
    @Override
    public Comparator<? super TreeItem<AccessPointTreeItem>> getComparator() {
        return AccessPointItemSorting.getComparator(sortOrder);
    }
}
