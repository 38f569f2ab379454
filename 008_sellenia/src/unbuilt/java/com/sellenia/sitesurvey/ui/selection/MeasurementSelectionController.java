/*
 * Builds a combo box over the selection model's choices and forwards each choice made in it back
 * to the model.
 */
package com.sellenia.sitesurvey.ui.selection;

import com.sellenia.sitesurvey.selection.MeasurementSelection;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;
import javax.swing.JComponent;

public class MeasurementSelectionController {

	private final MeasurementSelectionModel measurementSelectionModel;
	
	public MeasurementSelectionController(MeasurementSelectionModel measurementSelectionModel) {
		this.measurementSelectionModel = measurementSelectionModel;
	}

	public JComponent getComponent() {
		// The choices are copied into an array once, so later changes to the model's list do not
		// appear in this box; each call makes a new box.
		final JComboBox combobox = new JComboBox(this.measurementSelectionModel.getSelections().toArray());
		combobox.setRenderer(new MeasurementSelectionRenderer(combobox.getRenderer()));
		combobox.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				MeasurementSelection selectedItem = (MeasurementSelection) combobox.getSelectedItem();
				if (selectedItem == null) {
					return;
				}
				measurementSelectionModel.select(selectedItem);
			}
		});
		// The listener is attached first, so this initial selection also reaches the model through
		// it.
		combobox.setSelectedItem(this.measurementSelectionModel.getMyAccessPointSelection());
		return combobox;
	}

	
}
