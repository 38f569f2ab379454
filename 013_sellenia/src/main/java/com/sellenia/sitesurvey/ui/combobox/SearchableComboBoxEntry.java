/*
 * Bundles one proposed menu item with the row node and label built for it, plus the isCandidate
 * flag that SearchableComboBox sets and clears as the highlight moves.
 */
package com.sellenia.sitesurvey.ui.combobox;

import java.util.Optional;

import javafx.scene.control.Label;

class SearchableComboBoxEntry {

	final SearchableComboBoxEntryNode node;
	final SearchableComboBoxMenuItem item;
	final Label label;
	boolean isCandidate;
	final SearchableComboBox owner;

	@SuppressWarnings("unchecked")
	public SearchableComboBoxEntry(SearchableComboBox owner, SearchableComboBoxMenuItem item, boolean mostRecentlyUsed,
			Optional menuItemLabelGraphicPainter) {
		this.owner = owner;
		isCandidate = false;
		this.item = item;
		// The label shows the wrapped item's toString, and the same label is passed to the row
		// node.
		label = new Label(item.getItem().toString());
		node = new SearchableComboBoxEntryNode(owner, item.getItem(), label, mostRecentlyUsed, menuItemLabelGraphicPainter);
	}

}
