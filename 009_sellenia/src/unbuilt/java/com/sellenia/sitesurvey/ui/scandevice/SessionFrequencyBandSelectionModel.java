/*
 * Combo box model that lists ALL_KNOWN_BANDS first and LEGACY_BANDS second, and starts with all
 * bands selected; helper methods select either choice or test which one is current.
 */
package com.sellenia.sitesurvey.ui.scandevice;

import com.sellenia.sitesurvey.ui.combobox.SelectableComboBoxBase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SessionFrequencyBandSelectionModel extends SelectableComboBoxBase<SessionFrequencyBandSelection> {

	/**
	 * Static, so every model instance is given this same list.
	 */
	private static final List<SessionFrequencyBandSelection> options = new ArrayList<>(
			Arrays.asList(SessionFrequencyBandSelection.ALL_KNOWN_BANDS,
					SessionFrequencyBandSelection.LEGACY_BANDS));

	public SessionFrequencyBandSelectionModel() {
		super(options);
		// Runs after the base class has received the options, so the chosen item is already in the
		// list.
		selectAllBands();
	}

	public SessionFrequencyBandSelection getSelectedBandSelection() {
		return getSelectedItem();
	}

	public void selectAllBands() {
		select(SessionFrequencyBandSelection.ALL_KNOWN_BANDS);
	}

	public void selectLegacyBands() {
		select(SessionFrequencyBandSelection.LEGACY_BANDS);
	}

	public boolean isSelected(final SessionFrequencyBandSelection bandSelection) {
		// Called on the argument, so a null argument throws NullPointerException, while a null
		// current selection just gives false.
		return bandSelection.equals(getSelectedBandSelection());
	}
}
