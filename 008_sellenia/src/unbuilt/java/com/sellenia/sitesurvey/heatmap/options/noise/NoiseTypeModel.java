/*
 * Combo box model over three noise types that starts on AUTOMATIC and notifies update listeners
 * when the selection changes.
 */
package com.sellenia.sitesurvey.heatmap.options.noise;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.commons.event.UpdateSupport;
import com.sellenia.sitesurvey.model.requirements.NoiseType;

import javax.swing.DefaultComboBoxModel;

public class NoiseTypeModel extends DefaultComboBoxModel {

	private static final long serialVersionUID = 1L;

	private final UpdateSupport updateSupport = new UpdateSupport();

	public NoiseTypeModel() {
		addElement(NoiseType.CO_CHANNEL_INTERFERENCE);
		addElement(NoiseType.MEASURED);
        addElement(NoiseType.AUTOMATIC);
        // The first addElement auto-selected CO_CHANNEL_INTERFERENCE; this call overrides that
        // before the listener exists, so construction sends no update.
        setSelectedItem(NoiseType.AUTOMATIC);
		addListDataListener(new SelectionListDataListener() {

			@Override
			public void selectionChanged() {
				updateSupport.stateUpdated();
			}

		});
	}

	public void addUpdateListener(UpdateListener listener) {
		updateSupport.addUpdateListener(listener);
	}

	public NoiseType getSelectedNoiseType() {
		return (NoiseType) getSelectedItem();
	}
	
	/**
	 * A null argument throws NullPointerException; a null selection returns false.
	 */
	public boolean isSelected(NoiseType noiseType) {
		return noiseType.equals(getSelectedNoiseType());
	}

}
