/*
 * Extends the shared analysis options controller for positioning analysis. start wires two
 * checkboxes: signal prediction, kept in sync both ways with the positioning mode's
 * propagation-enabled selection, and signal history, which chooses INCLUDE or EXCLUDE. It also
 * refreshes the propagation selection when the extrapolation model changes, but only while
 * positioning mode is the selected analysis mode. updateComponents shows the signals-at-channel
 * components only for signal strength heatmaps.
 */
package com.sellenia.sitesurvey.ui.heatmap;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.sitesurvey.heatmap.HeatmapSystem;
import com.sellenia.sitesurvey.heatmap.mode.SignalHistory;
import com.sellenia.sitesurvey.heatmap.type.HeatmapType;
import com.sellenia.sitesurvey.heatmap.type.SignalStrengthHeatmapType;
import com.sellenia.sitesurvey.selection.ObjectSelection;
import com.sellenia.sitesurvey.units.LengthUnitSelection;
import com.sellenia.survey.application.analysis.PositioningAnalysisMode;
import com.sellenia.survey.application.ui.analysis.PositioningAnalysisOptionsView;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;

public class PositioningAnalysisOptionsController extends AnalysisOptionsController {

    private final PositioningAnalysisOptionsView positioningAnalysisOptionsView;

    public PositioningAnalysisOptionsController(
            HeatmapSystem heatmapSystem,
            PositioningAnalysisOptionsView analysisOptionsView,
            LengthUnitSelection lengthUnitSelection) {
        super(heatmapSystem, analysisOptionsView, lengthUnitSelection);
        this.positioningAnalysisOptionsView = analysisOptionsView;
    }

    @Override
    public void start() {
        // The base controller's wiring runs before the positioning-specific listeners are added.
        super.start();
        final PositioningAnalysisMode positioningAnalysisMode = 
            this.heatmapSystem.getAnalysisModeSelection().getPositioningAnalysisMode();
        final JCheckBox signalPredictionCheckBox = 
            positioningAnalysisOptionsView.getSignalPredictionComboBox();
        // User clicks write the checkbox state into the propagation-enabled selection.
        signalPredictionCheckBox.addActionListener(new ActionListener() {
            public void actionPerformed(@SuppressWarnings("unused") ActionEvent e) {
                boolean selected = signalPredictionCheckBox.isSelected();
                positioningAnalysisMode.getPropagationEnabledSelection().select(selected);
            }
        });
        
        final ObjectSelection<Boolean> propagationEnabledSelection = 
            positioningAnalysisMode.getPropagationEnabledSelection();
        // Starts from the current selection and follows later changes, such as those made by
        // updatePropagationSelection. setSelected fires no ActionEvent, so this does not loop back
        // into the listener above.
        signalPredictionCheckBox.setSelected(propagationEnabledSelection.getSelectedObject());
        propagationEnabledSelection.addSelectionUpdateListener(new UpdateListener() {
			@Override
			public void stateUpdated() {
				signalPredictionCheckBox.setSelected(propagationEnabledSelection.getSelectedObject());
			}
        });

        // The listener stays registered in every mode but acts only while positioning analysis is
        // the selected mode.
        this.heatmapSystem.getAnalysisModeSelection().getPositioningAnalysisMode().
            getExtrapolationModelSelection().addSelectionUpdateListener(new UpdateListener() {
                public void stateUpdated() {
                	if (heatmapSystem.getAnalysisModeSelection().getSelectedObject() 
                	        instanceof PositioningAnalysisMode) {
                		
                		heatmapSystem.getAnalysisModeSelection().
                		    getPositioningAnalysisMode().updatePropagationSelection();
                	}
                }
        	});           
        
        final JCheckBox signalHistoryComboBox =
            positioningAnalysisOptionsView.getSignalHistoryComboBox();
        // Checked only when the signal history selection is INCLUDE at start.
        signalHistoryComboBox.setSelected(
            heatmapSystem.getSignalHistorySelection().getSelection().equals(
                    SignalHistory.INCLUDE));
        signalHistoryComboBox.addActionListener(new ActionListener() {
            public void actionPerformed(
                @SuppressWarnings("unused")
                ActionEvent e) {
                // A checked box maps to INCLUDE and an unchecked box to EXCLUDE.
                if (signalHistoryComboBox.isSelected()) {
                    heatmapSystem.getSignalHistorySelection().select(
                        SignalHistory.INCLUDE);
                } else {
                    heatmapSystem.getSignalHistorySelection().select(
                        SignalHistory.EXCLUDE);
                }
            }
        });
    }

    @Override
    protected void updateComponents() {
        super.updateComponents();
        // Hiding every optional component first means each call starts from the same state, so a
        // switch away from signal strength hides the channel components again.
        positioningAnalysisOptionsView.hideOptionalComponents();
        HeatmapType heatmapType = 
            this.heatmapSystem.getTypeSelection().getSelectedObject().getType();
        if (heatmapType instanceof SignalStrengthHeatmapType) {
        	positioningAnalysisOptionsView.showSignalsAtChannelComponents();
        } 
        
        // Re-validates after the shown and hidden components may have changed.
        positioningAnalysisOptionsView.validateOptionalComponents();
    }
}
