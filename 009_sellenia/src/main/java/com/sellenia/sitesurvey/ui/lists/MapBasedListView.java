/*
 * Base for tree views that group entries under one header row per map. A repository listener keeps
 * mapNodeIndex in step with the maps: a new map gets an item under the root and the headers are
 * re-sorted, and a removed map loses its item. Two special headers, one for entries without a map
 * and one for hidden entries, sit under the root only while they have children. Repository events
 * use rootItem, so setupMapTreeView must have run first. Subclasses supply row values through
 * createListTreeItem and handle clicks in clickRow and clickElsewhere.
 */
package com.sellenia.sitesurvey.ui.lists;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.model.map.selection.ActiveMapSelection;
import com.sellenia.survey.model.map.DefaultMap;
import com.sellenia.survey.model.map.Map;
import com.sellenia.survey.model.map.MapRepository;
import com.sellenia.survey.model.map.NullMap;
import com.sellenia.survey.repository.RepositoryListener;

import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import javafx.application.Platform;
import javafx.scene.Node;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeView;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;

public class MapBasedListView<E> {

	/**
	 * The character is part of the special maps' names, so it also takes part in name sorting.
	 */
	private static final char ZERO_WIDTH_NO_BREAK_SPACE = '\ufeff';
	private static final Map NO_LOCATION_MAP = new DefaultMap(ZERO_WIDTH_NO_BREAK_SPACE + Messages.getString("AccessPointsOfMap.NotOnMap"));

	public static final Map HIDDEN_MAP = new DefaultMap(ZERO_WIDTH_NO_BREAK_SPACE + Messages.getString("HiddenAccessPointsMap.LocalizedName"));

	/**
	 * The no-location header is indexed under NullMap.INSTANCE, not under NO_LOCATION_MAP, the map
	 * it displays.
	 */
	public final java.util.Map<Map, TreeItem<E>> mapNodeIndex = new HashMap<>();
	/**
	 * Expansion remembered per map; a map with no entry counts as collapsed.
	 */
	protected final java.util.Map<Map, Boolean> mapsToExpandedState = new HashMap<>();

	private final MapRepository mapRepository;
	final ActiveMapSelection activeMapSelection;

	private TreeView<E> treeView;

	// ListTreeItem root item in tree view
	TreeItem<E> rootItem;

	public MapBasedListView(MapRepository mapRepository, ActiveMapSelection activeMapSelection) {
		this.mapRepository = mapRepository;
		this.activeMapSelection = activeMapSelection;
		setupMapListeners();
	}

	private void setupMapListeners() {
		mapRepository.addListener(createMapListener());
		activeMapSelection.addSelectionUpdateListener(createActiveMapListener());
	}

	protected void setupMapTreeView(TreeView<E> treeView, SelectionMode selectionMode) {
		this.treeView = treeView;
		rootItem = treeView.getRoot();
		treeView.getSelectionModel().setSelectionMode(selectionMode);
		rootItem.setExpanded(true);
		treeView.setShowRoot(false);
		treeView.setOnMousePressed((event) -> {
			// The handler walks up from the pressed node to its cell. A press on a filled row goes
			// to clickRow for any button; otherwise only a primary press calls clickElsewhere.
			ListTreeCell<E> treeCell = (event.getTarget() instanceof Node) ?
					getTreeCell((Node) event.getTarget()) : null;

					if ((treeCell != null) && !treeCell.isEmpty()) {
						clickRow(event, treeCell);
					} else if (event.getButton().equals(MouseButton.PRIMARY)) {
						clickElsewhere();
					}
		});
	}

	private ListTreeCell<E> getTreeCell(Node node) {
		if (node == null) {
			return null;
		} else if (node instanceof ListTreeCell) {
			@SuppressWarnings("unchecked")
			ListTreeCell<E> listTreeCell = (ListTreeCell<E>)node;
			return listTreeCell;
		} else {
			return getTreeCell(node.getParent());
		}
	}

	protected void clickRow(MouseEvent event, ListTreeCell<E> treeCell) {
		// no action for default
	}

	protected void clickElsewhere() {
		// no action for default
	}

	protected void createNullMapItem() {
		TreeItem<E> noLocationMapItem = createTreeItem(NO_LOCATION_MAP);
		mapNodeIndex.put(NullMap.INSTANCE, noLocationMapItem);
		mapsToExpandedState.put(NO_LOCATION_MAP, false);
	}

	protected void createHiddenMapItem() {
		TreeItem<E> hiddenMapItem = createTreeItem(HIDDEN_MAP);
		mapNodeIndex.put(HIDDEN_MAP, hiddenMapItem);
		mapsToExpandedState.put(HIDDEN_MAP, false);
	}

	// create a wrapper for ListTree items to point to Map
	protected TreeItem<E> createTreeItem(Map map) {
		// With the default null value from createListTreeItem, the cell renders as empty.
		return new TreeItem<>(createListTreeItem(map));
	}

	// overridden to return an object to be contained by a tree item
	protected E createListTreeItem(Map map) {
		return null;
	}

	protected void clearMapExpandedState() {
		mapsToExpandedState.clear();
	}

	protected boolean isMapExpanded(Map map) {
		return mapsToExpandedState.getOrDefault(map, false);
	}

	public void setMapExpanded(Map map, boolean isExpanded) {
		mapsToExpandedState.put(map, isExpanded);
	}

	// create a listener to track changes to maps in the repository
	private RepositoryListener<Map> createMapListener() {
		return new RepositoryListener<Map>() {
			{
				createNullMapItem();
				createHiddenMapItem();
				if (rootItem != null) {
					refreshShowingSpecialMaps();
				}
			}

			@Override
			public void elementAdded(Map map) {
				entityChanged(map);
			}

			@Override
			public void elementsAdded(List<Map> maps) {
				maps.forEach(this::entityChanged);
			}

			@Override
			public void elementRemoved(Map map) {
				entityChanged(map);
			}

			@Override
			public void elementsRemoved(List<Map> maps) {
				maps.forEach(this::entityChanged);
			}

			@Override
			public void elementUpdated(Map map, String propertyName) {
				entityChanged(map);
			}

			@Override
			public void elementsUpdated(List<Map> maps, String propertyName) {
				maps.forEach(this::entityChanged);
			}

			private void entityChanged(Map map) {
				// Runs first so the special headers appear or disappear as their child counts
				// change.
				refreshShowingSpecialMaps();

				TreeItem<E> item = mapNodeIndex.get(map);
				if (item != null) { // already exists a node referencing the project element
					// An indexed map that is missing from the repository is treated as deleted; an
					// indexed map that is still present needs no change.
					if (!mapRepository.contains(map)) {	// element deleted, remove the node
						if (item.getParent() != null) {
							item.getParent().getChildren().remove(item);
						}
						mapNodeIndex.remove(map);
					}
				} else {
					// Create a node for the floorplan element.
					createMapItem(map);
					sortMaps();
				}
			}

			private void createMapItem(Map map) {
				TreeItem<E> item = createTreeItem(map);
				mapNodeIndex.put(map, item);
				// Maps reporting isNull are indexed but not attached to the root.
				if (!map.isNull()) {
					// the real map is used as the register key but the map representing "no location" is added to the root
					rootItem.getChildren().add(item);
				}
			}
		};
	}

	public void refreshShowingSpecialMaps() {
		if (mapNodeIndex.containsKey(NullMap.INSTANCE)) {
			refreshShowingMap(mapNodeIndex.get(NullMap.INSTANCE));
		}
		if (mapNodeIndex.containsKey(HIDDEN_MAP)) {
			refreshShowingMap(mapNodeIndex.get(HIDDEN_MAP));
		}
	}

	private void refreshShowingMap(TreeItem<E> specialMapItem) {
		// The special header is appended unsorted when it gains children, and its remembered
		// expanded state is restored.
		if (!specialMapItem.getChildren().isEmpty()) {
			if (!rootItem.getChildren().contains(specialMapItem)) {
				rootItem.getChildren().add(specialMapItem);
			}
			if (specialMapItem.getValue() instanceof ListTreeItem) {
				ListTreeItem mapItem = (ListTreeItem)specialMapItem.getValue();
				if (isMapExpanded(mapItem.getMap())) {
					specialMapItem.setExpanded(true);
				}
			}
		} else {
			rootItem.getChildren().remove(specialMapItem);
		}
	}

	private UpdateListener createActiveMapListener() {
		return () -> {
			Map selectedMap = activeMapSelection.getSelectedObject();
			// Clearing the active map leaves the tree as it is.
			if (!selectedMap.isNull()) {
				expandAndScrollTo(selectedMap);
			}
		};
	}

	void expandAndScrollTo(Map floor) {
		// Recorded before the lookup, so the state is kept even if the map has no item yet.
		mapsToExpandedState.put(floor, true);
		TreeItem<E> item = mapNodeIndex.get(floor);
		if (item != null) {
			item.setExpanded(true);
			if (treeView != null) {
				// Scrolling runs later on the FX thread, after this listener has returned.
				Platform.runLater(() -> {
					treeView.scrollTo(treeView.getRow(item));
				});
			}
		}
	}

	protected void sortMaps() {
		sort(rootItem.getChildren());
	}

	public void sort(List<TreeItem<E>> treeItems) {
		treeItems.sort(getComparator());
	}

	protected void afterSorting() {};

	protected Comparator<? super TreeItem<E>> getComparator() {
		return (o1, o2) -> {
			// Pairs that are not both ListTreeItems compare as equal.
			if ( (o1.getValue() instanceof ListTreeItem) && (o2.getValue() instanceof ListTreeItem) ) {
				return ListItemSorting.naturalOrder(((ListTreeItem)o1.getValue()), (ListTreeItem)o2.getValue());
			} else {
				return 0;
			}
		};
	}

}
