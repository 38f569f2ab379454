/*
 * Builds the floor-selection panel for the export: a tree of sites, buildings and floors inside a
 * scroll pane, topped by a strip for messages. setFloors queues the strip update on the JavaFX
 * thread and builds the tree under a hidden, reused root. Each floor is grouped under its building
 * and site, found by a reference search. Floors whose status is not OK are drawn with a warning
 * icon and a tooltip describing the status. With an empty floor map, the strip shows the
 * requirements label, the tree is never placed in the pane, and registered listeners are notified.
 */
package com.sellenia.sitesurvey.ui.project.export.wcs;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.commons.event.UpdateSupport;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.brand.ThemeIcon;
import com.sellenia.sitesurvey.project.export.wcs.airmagnet.WcsFloor;
import com.sellenia.ui.javafx.JavaFXUtil;

import java.util.Map;

import javafx.collections.ObservableList;
import javafx.geometry.Insets;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.TreeCell;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeView;
import javafx.scene.control.Tooltip;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.util.Callback;

/**
 * Component that displays all floors in a tree view
 * to be exported to WCS.
 */
public class ExportView {

    private static final int TREEVIEW_PREF_HEIGHT = 300;
    private static final int TREEVIEW_PREF_WIDTH = 380;

    /**
     * Notified only from updateTopPanel when the floor map is empty; listeners are added through
     * addDisableExportButtonListener.
     */
    private final UpdateSupport disableExportButtonSupport = new UpdateSupport();
    /**
     * Hidden root whose value returns itself from getIt and has an empty name. Site items are
     * added directly beneath it.
     */
    private TreeItem<NodeObject> root = new TreeItem<>(new NodeObject() {
        @Override
        public Object getIt() {
            return this;
        }

        @Override
        public String getName() {
            return "";
        }
    });

    private final BorderPane borderPane;
    private final ScrollPane scrollPane;
    private final TreeView<NodeObject> treeView;
    private final HBox hBox;

    /**
     * Create new component.
     */
    public ExportView() {
        // create a tree with an artificial root node
        treeView = new TreeView<>(root);
        // Hiding the root makes the sites appear as the top level of the tree.
        treeView.setShowRoot(false);
        treeView.setPrefSize(TREEVIEW_PREF_WIDTH, TREEVIEW_PREF_HEIGHT);
        treeView.setCellFactory(new Callback<TreeView<NodeObject>, TreeCell<NodeObject>>() {
            @Override
            public TreeCell<NodeObject> call(TreeView<NodeObject> treeView) {
                return new TreeCell<NodeObject>() {
                    @Override
                    public void updateItem(NodeObject item, boolean empty) {
                        super.updateItem(item, empty);
                        // Cells are recycled, so an empty cell must clear the text and graphic
                        // left over from a previous item.
                        if (empty) {
                            setGraphic(null);
                            setText(null);
                        } else {
                            setText(item.getName());
                            // Only floor items carry a status. Site and building items always take
                            // the else branch, which also clears an icon and tooltip left over
                            // from a recycled floor cell.
                            if (getTreeItem().getValue() instanceof FloorNodeObject
                                    && (((FloorNodeObject)item).getStatus() != FloorStatus.OK)) {
                                setText(item.getName());
                                setGraphic(ThemeIcon.WARNING_ICON.getImageView());
                                setTooltip(new Tooltip(((FloorNodeObject)item).getStatus().describe()));
                            } else {
                                setGraphic(null);
                                setTooltip(null);
                            }
                        }
                    }
                };
            }
        });

        scrollPane = new ScrollPane(treeView);
        scrollPane.setPadding(new Insets(20));

        hBox = new HBox();
        hBox.setPadding(new Insets(20, 20, 10, 15));
        // The border pane stays empty until updateTopPanel sets the strip and, for a non-empty
        // map, the scroll pane.
        borderPane = new BorderPane();
    }

    /**
     * Returns true as soon as one status differs from OK; an empty map returns false.
     */
    private boolean containsNotOkStatus(Map<WcsFloor, FloorStatus> floors) {
        for (FloorStatus status : floors.values()) {
            if (FloorStatus.OK != status) {
                return true;
            }
        }
        return false;
    }

    /**
     * Make one TreeItem per site, building, floor in hierarchy
     */
    private TreeItem<NodeObject> createTree(Map<WcsFloor, FloorStatus> floors) {
        // Entries are placed in map order. The site is looked up under root, then the building
        // under that site. A missing building, or a missing site, is created together with the
        // floor item, so a site or building object passed again reuses its node.
        root.setExpanded(true);
        for (Map.Entry<WcsFloor, FloorStatus> entry : floors.entrySet()) {
            WcsFloor floor = entry.getKey();
            FloorStatus status = entry.getValue();

            TreeItem<NodeObject> sn = findNode(floor.getBuilding().getSite(), root);
            if (sn != null) {
                TreeItem<NodeObject> bn = findNode(floor.getBuilding(), sn);
                if (bn != null) {
                    bn.getChildren().add(new TreeItem<>(new FloorNodeObject(floor, status)));
                } else {
                    // building not found but site exists, create
                    TreeItem<NodeObject> newBuildingNode = new TreeItem<>(new BuildingNodeObject(floor.getBuilding()));
                    newBuildingNode.getChildren().add(new TreeItem<>(new FloorNodeObject(floor, status)));
                    sn.getChildren().add(newBuildingNode);
                }
            } else {
                // site not found, create
                TreeItem<NodeObject> siteNode = new TreeItem<>(new SiteNodeObject(floor.getBuilding().getSite()));
                TreeItem<NodeObject> buildingNode = new TreeItem<>(new BuildingNodeObject(floor.getBuilding()));
                buildingNode.getChildren().add(new TreeItem<>(new FloorNodeObject(floor, status)));
                siteNode.getChildren().add(buildingNode);
                this.root.getChildren().add(siteNode);
            }
        }
        // Returns the shared root; calling this again adds to the existing items rather than
        // replacing them.
        return this.root;
    }

    /**
     * Expand tree to show all nodes.
     */
    public void expandTree(TreeItem<NodeObject> item) {
        // Recurses depth-first through root, sites, buildings and floors, so every level ends up
        // expanded.
        item.setExpanded(true);
        if (!item.isLeaf()) {
            for (TreeItem<NodeObject> child : item.getChildren()) {
                expandTree(child);
            }
        }
    }

    // tree recursive search below. Returns the tree item representing the query value in the given children list
    private TreeItem<NodeObject> searchResult;
    /**
     * Clears the shared searchResult and scans all descendants of curNode. The scan does not stop
     * at a match, so the last match in depth-first order is returned, or null when nothing
     * matches.
     */
    public TreeItem<NodeObject> findNode(Object query, TreeItem<NodeObject> curNode) {
        ObservableList<TreeItem<NodeObject>> children = curNode.getChildren();
        searchResult = null;
        lookForNode(query, children);
        return searchResult;
    }

    /**
     * Get the component.
     */
    public BorderPane getComponent() {
        return borderPane;
    }

    // traverse the tree
    private void lookForNode(Object query, ObservableList<TreeItem<NodeObject>> children) {
        for (TreeItem<NodeObject> child : children) {
            // Matching uses reference identity, not equals, so a separate but equal site or
            // building object is not found and gets its own new node.
            if (query == child.getValue().getIt()) {
                searchResult = child;
            } else if (!child.isLeaf()) {
                lookForNode(query, child.getChildren());
            }
        }
    }

    /**
     * Set floors available for WCS export.
     */
    public void setFloors(Map<WcsFloor, FloorStatus> floors) {
        // The strip update is queued through runLaterInJfxThread, so it may finish after the tree
        // has been built on the calling thread.
        updateTopPanel(floors);
        updateTree(floors);
    }

    /**
     * Update top panel whether top panel shows warning that export requirements are not met
     * or if some floors are disabled
     */
    public void updateTopPanel(Map<WcsFloor, FloorStatus> floors) {
        JavaFXUtil.runLaterInJfxThread(() -> {
            // An empty map means nothing can be exported: the label is shown, the listeners are
            // notified, and the scroll pane holding the tree is never set as the center.
            if (floors.isEmpty()) {
                Label label = new Label(Messages.getString("ExportView.ExportRequirementNotMetText"));
                // Labels are appended to the same hBox, so each call to this method adds another
                // message next to earlier ones.
                hBox.getChildren().add(label);
                disableExportButtonSupport.stateUpdated();
            } else {
                if (containsNotOkStatus(floors)) {
                    // A single character is passed as the format argument, and the warning icon is
                    // shown to the left of the text.
                    String labelText = String.format(Messages.getString("ExportView.FloorsMarkedWithWarningIconText"), '\u26a0');
                    Label label = new Label(labelText, ThemeIcon.WARNING_ICON.getImageView());
                    label.setContentDisplay(ContentDisplay.LEFT);
                    hBox.getChildren().add(label);
                }
                borderPane.setCenter(scrollPane);
            }
            // The strip is set as the top in both branches, even when it holds no label.
            borderPane.setTop(hBox);
        });
    }

    private void updateTree(Map<WcsFloor, FloorStatus> floors) {
        createTree(floors);
        expandTree(root);
    }

    /**
     * Listeners should be registered before setFloors; they are notified once for each
     * updateTopPanel call that receives an empty map.
     */
    public void addDisableExportButtonListener(UpdateListener listener) {
        disableExportButtonSupport.addUpdateListener(listener);
    }

}
