package com.sellenia.sitesurvey.ui.project.wcsimport;

import com.sellenia.commons.specification.Specification;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.brand.ThemeIcon;
import com.sellenia.sitesurvey.project.wcsimport.ScrapedBuilding;
import com.sellenia.sitesurvey.project.wcsimport.ScrapedFloor;
import com.sellenia.sitesurvey.project.wcsimport.ScrapedSite;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javafx.collections.ObservableList;
import javafx.geometry.Insets;
import javafx.scene.control.CheckBoxTreeItem;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.Tooltip;
import javafx.scene.control.TreeCell;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeView;
import javafx.scene.control.cell.CheckBoxTreeCell;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.util.Callback;

/**
 * Class for creating the Import tree.
 */
public class TreeImportView {

    private static final int TREEVIEW_PREF_HEIGHT = 300;

    private static final int TREEVIEW_PREF_WIDTH = 380;

    private static final int DIALOG_MIN_SIZE = 200;

    private final ScrollPane scrollPane;
    private final TreeView<Named<?>> treeView;
    private final DefaultListingView view;

    /**
     * Tree items that are ticked and hold a selectable value; the import button is disabled while
     * this is empty.
     */
    private final List<TreeItem<Named<?>>> selected = new ArrayList<>();

    /**
     * Read by getStatus; a floor with no entry counts as not imported.
     */
    protected final Map<ScrapedFloor, ImportStatus> statuses;

    private CheckBoxTreeItem<Named<?>> root;
    /**
     * Holds the outcome of findNode; it is reset on each call and filled by lookForNode.
     */
    private TreeItem<Named<?>> result;

    /**
     * Construct a tree view
     *
     * @param parent View
     */
    public TreeImportView(DefaultListingView parent) {
        this.view = parent;
        statuses = new HashMap<>();
        // Placeholder root, hidden by setShowRoot(false); its children are the sites.
        root = new CheckBoxTreeItem<>(new Named<Object>() {
            @Override
            public String getName() {
                return "root";
            }

            @Override
            public Object getIt() {
                return this;
            }

            @Override
            public String toString() {
                return getName();
            }
        });
        treeView = new TreeView<>(root);
        scrollPane = new ScrollPane(treeView);
        scrollPane.setMinSize(DIALOG_MIN_SIZE, DIALOG_MIN_SIZE);
        initTreeView();
    }

    /**
     * Initialize the tree. Set the dimensions, padding and cell factory for representing the tree.
     */
    private void initTreeView() {
        treeView.setShowRoot(false);
        treeView.setPrefSize(TREEVIEW_PREF_WIDTH, TREEVIEW_PREF_HEIGHT);
        treeView.setPadding(new Insets(20));
        treeView.setCellFactory(new TreeImportViewCell(this));
    }

    private boolean shouldDisableImportButton() {
        return selected.isEmpty();
    }

    /**
     * Returns the ScrollPane, which contains the tree.
     *
     * @return ScrollPane
     */
    public ScrollPane getComponent() {
        return scrollPane;
    }

    /**
     * Sets the floors and their statuses in the tree.
     *
     * @param statuses Tree floors and their importing statuses
     */
    public void setFloors(Map<ScrapedFloor, ImportStatus> statuses) {
        // The old children are cleared first, so a repeated call rebuilds the tree instead of
        // appending to it.
        root.getChildren().clear();
        selected.clear();
        view.disableImportButton(shouldDisableImportButton());
        this.statuses.clear();
        this.statuses.putAll(statuses);

        treeView.getSelectionModel().clearSelection();

        // With no floors, the tree is swapped for a warning label; the tree is put back on the
        // next non-empty call.
        if (statuses.isEmpty()) {
            Label emptyText = new Label(Messages.getString("AbstractImportView.EmptyFloorListWarningText"));
            emptyText.setPadding(new Insets(20));
            scrollPane.setContent(emptyText);
        }
        else {
            scrollPane.setContent(treeView);

            createTree(statuses);
            // Expanding after the tree is built makes every site and building start open.
            expandTree(root);
        }
    }

    /**
     * Builds the tree: Creates the various levels of the tree.
     *
     * @param statuses Map of floors and corresponding importing statuses
     * @return Root of the populated tree
     */
    private CheckBoxTreeItem<Named<?>> createTree(Map<ScrapedFloor, ImportStatus> statuses) {
        // Each floor goes under its site, then its building, and missing levels are created as
        // needed. Example: floors F1 and F2 of site S and building B give S > B > {F1, F2}. Node
        // order follows the map's iteration order.
        for (Map.Entry<ScrapedFloor, ImportStatus> entry : statuses.entrySet()) {
            // findNode compares by reference, so floors of one site must share the same
            // ScrapedSite instance, or a second site node appears.
            TreeItem<Named<?>> siteFromRoot = findNode(entry.getKey().site, root);
            if (siteFromRoot == null) {
                // the site can be added to the root folder...
                CheckBoxTreeItem<Named<?>> site = new CheckBoxTreeItem<>(createSite(entry.getKey().site, statuses));
                CheckBoxTreeItem<Named<?>> building = new CheckBoxTreeItem<>(
                    createBuilding(entry.getKey().building, statuses));
                building.getChildren()
                    .add(new CheckBoxTreeItem<>(createFloor(entry.getKey(), entry.getValue())));
                site.getChildren().add(building);
                root.getChildren().add(site);
            } else {
                // ...or somewhere deeper
                CheckBoxTreeItem<Named<?>> buildingFromSite =
                    (CheckBoxTreeItem<Named<?>>) findNode(entry.getKey().building, siteFromRoot);
                // The building is searched only under this site, so the same building object under
                // another site is not found here.
                if (buildingFromSite == null) {
                    // the building is added to the existing site
                    CheckBoxTreeItem<Named<?>> building = new CheckBoxTreeItem<>(
                        createBuilding(entry.getKey().building, statuses));
                    building.getChildren()
                        .add(new CheckBoxTreeItem<>(createFloor(entry.getKey(), entry.getValue())));
                    siteFromRoot.getChildren().add(building);
                } else {
                    buildingFromSite.getChildren()
                        .add(new CheckBoxTreeItem<>(createFloor(entry.getKey(), entry.getValue())));
                }
            }
        }

        // Added after every node exists, so each node gets a listener.
        addSelectionListeners(root);
        return root;
    }

    /**
     * Adds the selection listeners to the tree item.
     *
     * @param item Item where listener is added
     */
    private void addSelectionListeners(CheckBoxTreeItem<Named<?>> item) {
        // CheckBoxTreeItem ticks child items along with their parent, so ticking a site adds every
        // selectable building and floor below it. Values that are not selectable are never added.
        item.selectedProperty().addListener((observable, oldValue, newValue) -> {
            if (newValue && item.getValue() instanceof SelectableNamed) {
                selected.add(item);
            } else if (!newValue && selected.contains(item)) {
                selected.remove(item);
            }
            // Re-evaluated on every change, so the button follows the list.
            view.disableImportButton(shouldDisableImportButton());
        });

        if (!item.isLeaf()) {
            for (TreeItem<Named<?>> child : item.getChildren()) {
                addSelectionListeners((CheckBoxTreeItem<Named<?>>) child);
            }
        }
    }

    /**
     * Set the tree view expanded - default option
     *
     * @param item Item which is expanded
     */
    public void expandTree(TreeItem<Named<?>> item) {
        // Leaves are expanded too; every level under the given item ends up open.
        item.setExpanded(true);
        for (TreeItem<Named<?>> child : item.getChildren()) {
            if (child.isLeaf()) {
                child.setExpanded(true);
            } else {
                expandTree(child);
            }
        }
    }

    /**
     * Find a named object from tree.
     *
     * @param o    Object to find
     * @param root Root
     * @return Object as CheckBoxTreeItem or null
     */
    public TreeItem<Named<?>> findNode(Object o, final TreeItem<Named<?>> root) {
        ObservableList<TreeItem<Named<?>>> children = root.getChildren();
        // Reset before each search so a miss returns null.
        result = null;
        lookForNode(o, children);
        return result;
    }

    /**
     * Scan through the children to find the object.
     *
     * @param o        Object
     * @param children Children of the tree
     */
    private void lookForNode(Object o, ObservableList<TreeItem<Named<?>>> children) {
        for (TreeItem<Named<?>> child : children) {
            // Reference comparison against the wrapped object. The search runs depth first over
            // all descendants, and if several nodes match, the last one visited wins.
            if (o == child.getValue().getIt()) {
                result = child;
            } else if (!child.isLeaf()) {
                lookForNode(o, child.getChildren());
            }
        }
    }

    /**
     * Builds the Floors to show in the tree. If it is already imported, only
     * its name is shown, otherwise the element is marked as
     * <b>SelectableFloor</b> so that it can be ticked.
     *
     * @param floor        Floor
     * @param importStatus Importing status
     * @return floor in {@link NamedFloor} or {@link SelectableFloor}.
     */
    private Named<ScrapedFloor> createFloor(ScrapedFloor floor, ImportStatus importStatus) {
        // Only Imported gives a plain NamedFloor; every other state stays tickable.
        if (importStatus.getState() == ImportStatus.State.Imported) {
            return new NamedFloor(floor);
        } else {
            return new SelectableFloor(floor, false, importStatus);
        }
    }

    /**
     * Builds the Site to show in the tree. If all its floors are imported,
     * only its name is shown, otherwise the element is marked as
     * <b>SelectableSite</b> so that it can be ticked.
     *
     * @param site     Site
     * @param statuses Importing statuses
     * @return site in {@link NamedSite} or {@link SelectableSite}.
     */
    private Named<ScrapedSite> createSite(ScrapedSite site, Map<ScrapedFloor, ImportStatus> statuses) {
        if (allFloorsOfSiteImported(site, statuses)) {
            return new NamedSite(site);
        } else {
            return new SelectableSite(site, false);
        }
    }

    /**
     * Builds the Building to show in the tree. If all its floors are imported,
     * only its name is shown, otherwise the element is marked as
     * <b>SelectableBuilding</b> so that it can be ticked.
     *
     * @param building Building
     * @param statuses Importing statuses
     * @return building in {@link NamedBuilding} or {@link SelectableBuilding}.
     */
    private Named<ScrapedBuilding> createBuilding(ScrapedBuilding building, Map<ScrapedFloor, ImportStatus> statuses) {
        if (allFloorsOfBuildingImported(building, statuses)) {
            return new NamedBuilding(building);
        } else {
            return new SelectableBuilding(building, false);
        }
    }

    /**
     * Checks the statuses of floors under the site and returns true if all the
     * floors are imported.
     *
     * @param site     Site
     * @param statuses Importing statuses of floors
     * @return True if all floors of the site are imported
     */
    public static boolean allFloorsOfSiteImported(ScrapedSite site, Map<ScrapedFloor, ImportStatus> statuses) {
        // Uses equals, unlike findNode's reference check.
        return allFloorsImported(floor -> floor.site.equals(site), statuses);
    }

    /**
     * Checks the statuses of floors under the building node and returns true
     * if all the floors are imported.
     *
     * @param building Building
     * @param statuses Importing statuses of floors
     * @return True if all floors of the building are imported
     */
    public static boolean allFloorsOfBuildingImported(ScrapedBuilding building,
                                                      Map<ScrapedFloor, ImportStatus> statuses) {
        return allFloorsImported(floor -> floor.building.equals(building), statuses);
    }

    /**
     * Checks the statuses of floors and returns true if all the floors are imported.
     *
     * @param spec     Specifies the floor which should be checked
     * @param statuses Importing statuses of floors
     * @return True if all corresponding floors are imported
     */
    public static boolean allFloorsImported(Specification<ScrapedFloor> spec,
                                            Map<ScrapedFloor, ImportStatus> statuses) {
        // The loop returns true when no floor matches, so a site or building with no floors in the
        // map counts as fully imported.
        for (Map.Entry<ScrapedFloor, ImportStatus> entry : statuses.entrySet()) {
            if (spec.matches(entry.getKey()) &&
                entry.getValue().getState() != ImportStatus.State.Imported) {
                return false;
            }
        }
        return true;
    }

    /**
     * Add the statuses of the bundled floors files in the Treeview UI.
     * Note: Nodes are not added to the tree, only updated.
     *
     * @param downloads Floors which should have a new status according to the corresponding ImportStatus.
     */
    public void setDownloadStatuses(Map<ScrapedFloor, ImportStatus> downloads) {
        // Floors are updated first, because the building and site checks below read the new floor
        // classes.
        setStatus(root, downloads);

        for (int i = 0; i < root.getChildren().size(); i++) {
            updateSite(root.getChildren().get(i));
        }
    }

    /**
     * Updates the floor items below the given item with their new import
     * statuses.
     * Note: Nodes are not added to the tree, only updated.
     *
     * @param root      Site
     * @param downloads Floors and their importing statuses
     */
    private void setStatus(TreeItem<Named<?>> root, Map<ScrapedFloor, ImportStatus> downloads) {
        for (TreeItem<Named<?>> iter : root.getChildren()) {
            // Only SelectableFloor values are updated; a NamedFloor is already imported and stays
            // as it is.
            if (iter.getValue() instanceof SelectableFloor) {
                SelectableFloor sf = (SelectableFloor) iter.getValue();
                // Floors missing from downloads keep their current value.
                if (downloads.get(sf.getIt()) != null) {
                    // The value is replaced but the item is kept, so its listener survives. An
                    // item still in selected whose value became a NamedFloor is skipped by
                    // getSelectedFloors.
                    iter.setValue(createUserObject(sf, downloads.get(sf.getIt())));
                }
            }
            if (!root.isLeaf()) {
                for (TreeItem<Named<?>> child : root.getChildren()) {
                    setStatus(child, downloads);
                }
            }
        }
    }

    /**
     * Update site with status.
     * Start loop for creating the statuses of the buildings included in
     * the Site.
     *
     * @param root Site
     */
    private void updateSite(TreeItem<Named<?>> root) {
        // Buildings are updated before the site, because the site check reads the building
        // classes.
        for (int i = 0; i < root.getChildren().size(); i++) {
            updateBuildingNode(root.getChildren().get(i));
        }
        updateSiteNode(root);
    }

    /**
     * Update building node with status.
     * Replaces the building with a {@link NamedBuilding} when all of its
     * floors are imported.
     *
     * @param root Building
     */
    private void updateBuildingNode(TreeItem<Named<?>> root) {
        // Exact class comparison, so subclasses do not count.
        if (NamedBuilding.class == root.getValue().getClass()) {
            return;
        } else if (allChildsHaveUserObjectClass(root, NamedFloor.class)) {
            // Any value that is not a NamedBuilding is taken to be a SelectableBuilding here.
            SelectableBuilding sb = (SelectableBuilding) root.getValue();
            root.setValue(new NamedBuilding(sb.getIt()));
        }
    }

    /**
     * Update site node with status.
     * Replaces the site with a {@link NamedSite} when all of its buildings
     * are fully imported.
     *
     * @param root Site
     */
    private void updateSiteNode(TreeItem<Named<?>> root) {
        if (NamedSite.class == root.getValue().getClass()) {
            return;
        } else if (allChildsHaveUserObjectClass(root, NamedBuilding.class)) {
            // Any value that is not a NamedSite is taken to be a SelectableSite here.
            SelectableSite ss = (SelectableSite) root.getValue();
            root.setValue(new NamedSite(ss.getIt()));
        }
    }

    /**
     * Examines whether all children of a parent node which is a building or a
     * site have the given class.
     *
     * @param root  Site or building
     * @param clazz Class every child value must have
     * @return True if all children values are of the given class
     */
    private boolean allChildsHaveUserObjectClass(TreeItem<Named<?>> root, Class<? extends Named<?>> clazz) {
        // A parent with no children passes this check. Exact class comparison is used, so
        // subclasses fail it.
        for (int i = 0; i < root.getChildren().size(); i++) {
            if (clazz != root.getChildren().get(i).getValue().getClass()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Creates the tree value of a floor with a new status.
     *
     * @param name          Floor
     * @param newOrOutdated New importing status of the floor
     * @return {@link NamedFloor} if imported, otherwise a {@link SelectableFloor} with the new status
     */
    private Named<?> createUserObject(SelectableFloor name, ImportStatus newOrOutdated) {
        // An Imported status turns the floor into a plain NamedFloor, which removes its check box.
        if (newOrOutdated.getState() == ImportStatus.State.Imported) {
            return new NamedFloor(name.getIt());
        } else {
            return name.copyWith(newOrOutdated);
        }
    }

    /**
     * Returns the corresponding status of a specific scrapedFloor
     *
     * @param floor Floor
     * @return Status of a floor, or a not imported status if none is known
     */
    public ImportStatus getStatus(ScrapedFloor floor) {
        ImportStatus status = statuses.get(floor);
        // Never returns null.
        return status == null ? DefaultImportStatus.notImported() : status;
    }

    /**
     * Clears the selection of the tree
     */
    public void clear() {
        // Clears only the row selection; the check boxes and the selected list stay as they are.
        treeView.getSelectionModel().clearSelection();
    }

    /**
     * Returns the list of selected floors.
     */
    List<ScrapedFloor> getSelectedFloors() {
        List<ScrapedFloor> floors = new ArrayList<>();
        if (!selected.isEmpty()) {
            for (TreeItem<Named<?>> item: selected) {
                // Sites and buildings in the list are skipped, so only floors are returned.
                if(item.getValue() instanceof SelectableFloor) {
                    floors.add(((SelectableFloor) item.getValue()).getIt());
                }
            }
        }
        return floors;
    }

    TreeView<Named<?>> getTreeView() {
        return treeView;
    }

    /**
     * Cell factory for a tree.
     */
    static final class TreeImportViewCell implements Callback<TreeView<Named<?>>, TreeCell<Named<?>>> {

        /**
         * Icons are loaded once per factory and shared by every cell it creates.
         */
        private final Image warningIcon = ThemeIcon.ERROR.getImage();
        private final Image importedIcon = ThemeIcon.COMPLETE.getImage();

        /**
         * Constructor.
         *
         * @param importView importView
         */
        TreeImportViewCell(TreeImportView importView) {
        }

        @Override
        public CheckBoxTreeCell<Named<?>> call(TreeView<Named<?>> tv) {
            return new CheckBoxTreeCell<>() {
                @Override
                public void updateItem(Named<?> named, boolean empty) {
                    // super.updateItem installs the check box as the graphic, and setGraphic below
                    // replaces it, so an item given an icon shows no check box.
                    super.updateItem(named, empty);
                    if (empty) {
                        setGraphic(null);
                        setText(null);
                    } else {
                        if (named instanceof SelectableNamed) {
                            setText(named.getName());
                            if (named instanceof SelectableFloor) {
                                SelectableFloor floor = (SelectableFloor) named;
                                // A floor that is not imported keeps its check box; any other
                                // state shows an icon in its place.
                                if (floor.getImportStatus().getState() != ImportStatus.State.NotImported) {
                                    setGraphic(new ImageView(getIcon(floor.getImportStatus().getState())));
                                }
                                // getMessage must not return null, since isEmpty is called on it
                                // directly.
                                if (!floor.getImportStatus().getMessage().isEmpty()) {
                                    setTooltip(new Tooltip(floor.getImportStatus().getMessage()));
                                }
                            }
                        } else if (named instanceof Named) {
                            // Items that cannot be selected get the imported icon.
                            setText(named.getName());
                            setGraphic(new ImageView(getIcon(ImportStatus.State.Imported)));
                        } else {
                            // Reached only for a null value on a non-empty cell, which then shows
                            // the text "null".
                            setText(named.toString());
                        }
                    }
                }
            };
        }

        Image getIcon(ImportStatus.State state) {
            Image image;
            // NotImported and any unlisted state give null, and an ImageView with no image draws
            // nothing.
            switch (state) {
                case ImportFailed:
                    image = warningIcon;
                    break;
                case Imported:
                    image = importedIcon;
                    break;
                case NotImported:
                default:
                    image = null;
            }
            return image;
        }

    }
}
