/*
 * Renders tree rows for the list views. A cell holding a map ListTreeItem shows a styled header
 * with the map's name and live child count. Other filled cells show the node from getRootNode, and
 * empty cells show nothing. For map rows the cell watches its tree item's expanded state and
 * reports it, with the map, to the consumer from setMapExpandedConsumer. Because cells are reused,
 * updateItem detaches that watcher before showing the next item.
 */
package com.sellenia.sitesurvey.ui.lists;

import com.sellenia.locale.Messages;
import com.sellenia.survey.model.map.Map;
import com.sellenia.ui.javafx.JavaFXStyle;

import java.util.function.BiConsumer;

import javafx.beans.binding.Bindings;
import javafx.beans.binding.StringBinding;
import javafx.beans.value.ChangeListener;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.TreeCell;
import javafx.scene.control.TreeItem;

public class ListTreeCell<E> extends TreeCell<E> {

	private static final String HIDDEN_MAP_NAME = Messages.getString("HiddenAccessPointsMap.LocalizedName");
	private static final String NULL_MAP_NAME = Messages.getString("AccessPointsOfMap.NotOnMap");

	private static final String SUBHEADER_STYLECLASS = "inspector-subheader";

	/**
	 * While this is null, expansion changes are not reported.
	 */
	private BiConsumer<Map, Boolean> mapExpandedConsumer = null;

	private ChangeListener<Boolean> expandedListener = null;
	private TreeItem<E> expandedListenerItem = null;

	public ListTreeCell() {
		super();
		this.getStyleClass().add("ap-cell");
	}

	protected void setMapExpandedConsumer(BiConsumer<Map, Boolean> mapExpandedConsumer) {
		this.mapExpandedConsumer = mapExpandedConsumer;
	}

	@Override
	public void updateItem(E item, boolean empty) {
		super.updateItem(item, empty);

		// Cells are recycled, so the previous item's listener is removed first; otherwise a reused
		// cell would keep reporting the old item's expansion.
		if (expandedListenerItem != null) {
			expandedListenerItem.expandedProperty().removeListener(expandedListener);
			expandedListenerItem = null;
		}

		if (empty || item == null) {
			setGraphic(null);
		} else {
			Node root;
			if ((item instanceof ListTreeItem) && ((ListTreeItem)item).isMap()) {
				root = createMapLabel(((ListTreeItem)item).getMap());
			} else {
				root = getRootNode();
			}

			setGraphic(root);
		}
	}

	private Node createMapLabel (Map map) {
		String name;

		// The hidden-map sentinel is checked first, then the null map, and each gets a localized
		// name instead of its own.
		if (MapBasedListView.HIDDEN_MAP.equals(map)) {
			name = HIDDEN_MAP_NAME;
		} else if (map.isNull()) {
			name = NULL_MAP_NAME;
		} else {
			name = map.getName();
		}

		Label mapNode = new Label();
		JavaFXStyle.styleLabel(mapNode, "font-color-secondary-accent", SUBHEADER_STYLECLASS);

		// label shows the map name followed by its child count
		StringBinding childCount = Bindings.size(this.getTreeItem().getChildren()).asString();
		// The label is bound, so the count follows children being added or removed, e.g. "Floor 1
		// (3)".
		mapNode.textProperty().bind(Bindings.format("%s (%s)", name, childCount));
		expandedListener = (observable, wasExpanded, isExpanded) -> {
			if (this.mapExpandedConsumer != null) {
				mapExpandedConsumer.accept(map, isExpanded);
			}
		};
		expandedListenerItem = this.getTreeItem();
		expandedListenerItem.expandedProperty().addListener(expandedListener);
		if (this.mapExpandedConsumer != null) {
			// The current state is reported at once, so the consumer has it even if the item is
			// never toggled.
			mapExpandedConsumer.accept(map, this.getTreeItem().isExpanded());
		}
		return mapNode;
	}

	protected Node getRootNode() {
		// return a blank label by default
		return new Label("");
	}



}
