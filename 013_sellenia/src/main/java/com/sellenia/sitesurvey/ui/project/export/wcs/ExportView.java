/*
 * Builds the content of the export dialog: a tree of sites, buildings and floors in a scroll pane,
 * under an HTML warning strip. setFloors is the entry point. updateTopPanel schedules the top
 * strip on the JavaFX thread. updateTree, on the calling thread, groups the floors under site and
 * building nodes and expands the whole tree. The root, the tree and searchResult are shared
 * mutable state, so each call adds to what is already there, and findNode is not reentrant.
 */
package com.sellenia.sitesurvey.ui.project.export.wcs;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.commons.event.UpdateSupport;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.brand.IconManager;
import com.sellenia.sitesurvey.project.export.wcs.airmagnet.WcsFloor;
import com.sellenia.ui.javafx.JavaFXUtil;

import java.net.URL;
import java.util.Map;

import javafx.collections.ObservableList;
import javafx.geometry.Insets;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeView;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.web.WebView;

public class ExportView {
    
    /**
     * Preferred sizes in pixels for the warning WebView and the tree.
     */
    private static final int WEBVIEW_PREF_WIDTH = 380;
    private static final int TREEVIEW_PREF_WIDTH = 380;
    private static final int WEBVIEW_PREF_HEIGHT = 75;
    private static final int TREEVIEW_PREF_HEIGHT = 300;
    /**
     * The first %s is the CSS font size and the second is the HTML body. The 360px body width is
     * 20 px narrower than the WebView's preferred width.
     */
    private static final String HTML_BODY = "<html><body " +
                                            "style='width: 360px; " +
                                            "background-color: #f4f4f4; " +
                                            "font-family: sans-serif; " +
                                            "font-size: %s;" +
                                            "'>%s</body></html>";
    /**
     * Notified when the floor map is empty, which means nothing can be exported.
     */
    private final UpdateSupport disableExportButtonSupport = new UpdateSupport();
    private final String WARNING_ICON = "warning_16x16.png";
    
    private final BorderPane borderPane;
    private final ScrollPane scrollPane;
    private final TreeView<NodeObject> treeView;
    private final HBox hBox;
    /**
     * Created in the field initializer so that the constructor can build treeView on it. It is a
     * placeholder whose getIt returns itself, and setShowRoot(false) hides it.
     */
    private TreeItem<NodeObject> root = createRoot();
    /**
     * Holds the result of the latest findNode call. lookForNode writes it during the recursion.
     */
    private TreeItem<NodeObject> searchResult;
    
    public ExportView() {
        treeView = new TreeView<>(root);
        treeView.setShowRoot(false);
        treeView.setPrefSize(TREEVIEW_PREF_WIDTH, TREEVIEW_PREF_HEIGHT);
        treeView.setCellFactory(new ExportTreeViewCell(this));
        scrollPane = new ScrollPane(treeView);
        scrollPane.setPadding(new Insets(20));
        hBox = new HBox();
        hBox.setPadding(new Insets(20, 20, 10, 15));
        borderPane = new BorderPane();
    }

    /**
     * Is true when any floor's status differs from OK. An empty map gives false.
     */
    private boolean containsNotOkStatus(Map<WcsFloor, FloorStatus> floors) {
        return floors.values().stream().anyMatch(status -> FloorStatus.OK != status);
    }
    
    /**
     * For each floor, the site is looked up by reference anywhere under the root. If the site is
     * absent, a site, building and floor chain is created. Otherwise the building is searched
     * under that site and is created or reused. Example: in the tester data, the two Technopolis
     * floors and the one Varma floor end up under one Salmisaari node, with two building nodes.
     */
    private TreeItem<NodeObject> createTree(Map<WcsFloor, FloorStatus> floors) {
        root.setExpanded(true);
        for (Map.Entry<WcsFloor, FloorStatus> entry : floors.entrySet()) {
            WcsFloor floor = entry.getKey();
            FloorStatus status = entry.getValue();
            TreeItem<NodeObject> foundSite = findNode(floor.getBuilding().getSite(), root);
            if (foundSite == null) {
                TreeItem<NodeObject> siteItem = new TreeItem<>(new SiteNodeObject(floor.getBuilding().getSite()));
                TreeItem<NodeObject> buildingItem = new TreeItem<>(new BuildingNodeObject(floor.getBuilding()));
                buildingItem.getChildren().add(new TreeItem<>(new FloorNodeObject(floor, status)));
                siteItem.getChildren().add(buildingItem);
                root.getChildren().add(siteItem);
            } else {
                TreeItem<NodeObject> foundBuilding = findNode(floor.getBuilding(), foundSite);
                if (foundBuilding == null) {
                    TreeItem<NodeObject> buildingItem = new TreeItem<>(new BuildingNodeObject(floor.getBuilding()));
                    buildingItem.getChildren().add(new TreeItem<>(new FloorNodeObject(floor, status)));
                    foundSite.getChildren().add(buildingItem);
                } else {
                    foundBuilding.getChildren().add(new TreeItem<>(new FloorNodeObject(floor, status)));
                }
            }
        }
        return root;
    }
    
    /**
     * Recurses depth-first and sets every item expanded, leaves included.
     */
    public void expandTree(TreeItem<NodeObject> item) {
        item.setExpanded(true);
        if (!item.isLeaf()) {
            for (TreeItem<NodeObject> child : item.getChildren()) {
                expandTree(child);
            }
        }
    }
    
    /**
     * Searches only below the given node, never the node itself. It returns null when nothing
     * matches. When several nodes match, the last one in depth-first order wins, because the loop
     * keeps going after a hit.
     */
    public TreeItem<NodeObject> findNode(Object item, TreeItem<NodeObject> root) {
        ObservableList<TreeItem<NodeObject>> children = root.getChildren();
        searchResult = null;
        lookForNode(item, children);
        return searchResult;
    }

    public BorderPane getComponent() {
        return borderPane;
    }
    
    private void lookForNode(Object item, ObservableList<TreeItem<NodeObject>> children) {
        for (TreeItem<NodeObject> child : children) {
            // Compared by reference (==), so an equal but distinct object produces a new node. A
            // matching node's own children are not searched.
            if (item == child.getValue().getIt()) {
                searchResult = child;
            } else {
                if (!child.isLeaf()) {
                    lookForNode(item, child.getChildren());
                }
            }
        }
    }

    public void setFloors(Map<WcsFloor, FloorStatus> floors) {
        updateTopPanel(floors);
        updateTree(floors);
    }
    
    public void updateTopPanel(Map<WcsFloor, FloorStatus> floors) {
        // Runs later on the JavaFX thread and reads floors then, so the caller should not change
        // the map after the call.
        JavaFXUtil.runLaterInJfxThread(() -> {
            if (floors.isEmpty()) {
                WebView warningComponent = createWarningComponent();
                String htmlText = String.format(HTML_BODY,
                                                "13px",
                                                Messages.getString("ExportView.ExportRequirementNotMetText"));
                warningComponent.getEngine().loadContent(htmlText);
                hBox.getChildren().add(warningComponent);
                // In FileExportWcsCalibrationAction, the listener registered here disables the
                // dialog's Export button.
                disableExportButtonSupport.stateUpdated();
            } else {
                if (containsNotOkStatus(floors)) {
                    WebView warningComponent = createWarningComponent();
                    setContentWithIcon(warningComponent);
                    hBox.getChildren().add(warningComponent);
                }
                // The tree is placed only when there are floors, so an empty map shows just the
                // warning.
                borderPane.setCenter(scrollPane);
            }
            borderPane.setTop(hBox);
        });
    }

    private void updateTree(Map<WcsFloor, FloorStatus> floors) {
        TreeItem<NodeObject> root = createTree(floors);
        expandTree(root);
    }

    private WebView createWarningComponent() {
        WebView warningComponent = new WebView();
        warningComponent.setPrefSize(WEBVIEW_PREF_WIDTH, WEBVIEW_PREF_HEIGHT);
        return warningComponent;
    }
    
    /**
     * The localized text is used as a format string, with an img tag that points to the warning
     * icon's URL as its argument. The result is wrapped in HTML_BODY at 1em.
     */
    private void setContentWithIcon(WebView warningComponent) {
        URL iconURL = IconManager.getIconURL(WARNING_ICON);
        String warning = String.format(Messages.getString("ExportView.FloorsMarkedWithWarningIconText"),
                                       String.format("<img src='%s'/>", iconURL));
        String htmlText = String.format(HTML_BODY, "1em", warning);
        warningComponent.getEngine().loadContent(htmlText);
    }
    
    public void addDisableExportButtonListener(UpdateListener listener) {
        disableExportButtonSupport.addUpdateListener(listener);
    }

    private TreeItem<NodeObject> createRoot() {
        return new TreeItem<>(new NodeObject() {

            @Override
            public Object getIt() {
                return this;
            }

            @Override
            public String getName() {
                return "";
            }
        });
    }
    
}
