/*
 * Builds the row for one item: an optional graphic from the painter, a style class chosen by the
 * recently used flag, and mouse handlers that drive the owning combo box.
 */
package com.sellenia.sitesurvey.ui.combobox;

import java.util.Optional;
import java.util.function.Function;

import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.layout.StackPane;

class SearchableComboBoxEntryNode extends StackPane {

	final SearchableComboBox owner;

	@SuppressWarnings("unchecked")
	public SearchableComboBoxEntryNode(SearchableComboBox owner, Object value, Label label,
			boolean mostRecentlyUsed, Optional menuItemLabelGraphicPainter) {
		this.owner = owner;
		menuItemLabelGraphicPainter.ifPresent((painter) -> {
			Node graphic = (Node) ((Function) painter).apply(value);
			label.setGraphic(graphic);
		});
		getStyleClass().add("searchable-combo-box-root");
		getStyleClass().add(mostRecentlyUsed ? "searchable-combo-box-item-ru" : "searchable-combo-box-item");
		label.getStyleClass().add("text");
		setAlignment(Pos.CENTER_LEFT);
		// Hovering makes this exact copy the candidate, passing its flag so the recently used and
		// ordinary copies stay distinct. The counter is restored in finally even if the update
		// throws, and while it is raised the list does not auto-scroll.
		setOnMouseMoved((event) -> {
			owner.supressAutoScrollCtr.incrementAndGet();
			try {
				owner.model.updateSelectionCandidate(value, Optional.of(mostRecentlyUsed));
			}
			finally {
				owner.supressAutoScrollCtr.decrementAndGet();
			}
		});
		// A press commits the current candidate, normally this row after the last mouse move,
		// hides the popup and then notifies item-clicked listeners.
		setOnMousePressed((event) -> {
			owner.applyCandidate();
			owner.itemClickedSupport.stateUpdated();
		});
		getChildren().add(label);
	}

}
