/*
 * Keeps the analysis options view and the HeatmapSystem in step. start wires the smooth, detailed
 * and zone buttons to select a visualization mode and mirrors mode changes made elsewhere back
 * onto the buttons. It also feeds smooth-edge length changes from a shared EdgeSizeModel into the
 * smooth mode. A slider controller and a text controller both work on that one model. The edge
 * slider and text field are enabled only while the smooth mode is active.
 */
package com.sellenia.sitesurvey.ui.heatmap;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.sitesurvey.heatmap.HeatmapSystem;
import com.sellenia.sitesurvey.heatmap.mode.VisualizationMode;
import com.sellenia.sitesurvey.heatmap.mode.VisualizationModes;
import com.sellenia.sitesurvey.heatmap.options.NthStrongestSignalStrengthModel;
import com.sellenia.sitesurvey.heatmap.options.SignalsAtChannelModel;
import com.sellenia.sitesurvey.heatmap.typeselection.HeatmapTypeSelection;
import com.sellenia.sitesurvey.units.LengthUnitSelection;
import com.sellenia.survey.application.ui.analysis.AnalysisOptionsView;
import com.sellenia.survey.physics.Length;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class AnalysisOptionsController {

    private final AnalysisOptionsView analysisOptionsView;
    protected final HeatmapSystem heatmapSystem;
    private final EdgeSizeModel edgeSizeModel;

    public AnalysisOptionsController(HeatmapSystem heatmapSystem, AnalysisOptionsView analysisOptionsView, LengthUnitSelection lengthUnitSelection) {
        this.heatmapSystem = heatmapSystem;
        this.analysisOptionsView = analysisOptionsView;
        // The edge model is built once here and shared by both edge controllers and the listeners
        // created in start.
        this.edgeSizeModel = new EdgeSizeModel(heatmapSystem.getVisualizationModes().getSmoothVisualizationMode(), lengthUnitSelection, Length.metres(1), Length.metres(10), Length.metres(100));
    }

    /**
     * Call once after construction; each call registers another set of listeners on the buttons
     * and models.
     */
    public void start() {
        final VisualizationModes modes = this.heatmapSystem.getVisualizationModes();
        this.analysisOptionsView.getSmoothButton().addActionListener(new ActionListener() {
            
            @Override
            public void actionPerformed(ActionEvent e) {
                selectVisualizationMode(modes.getSmoothVisualizationMode());
            }
        });
        this.analysisOptionsView.getDetailedButton().addActionListener(new ActionListener() {
            
            @Override
            public void actionPerformed(ActionEvent e) {
                selectVisualizationMode(modes.getDetailedVisualizationMode());
            }
        });
        this.analysisOptionsView.getZoneButton().addActionListener(new ActionListener() {
            
            @Override
            public void actionPerformed(ActionEvent e) {
                selectVisualizationMode(modes.getZoneVisualizationMode());
            }
        });
        this.heatmapSystem.getTypeSelection().addSelectionUpdateListener(new UpdateListener() {
            
            @Override
            public void stateUpdated() {
                // Reflects the active mode of the selected heatmap type onto the matching button;
                // a mode matching none of the three leaves the buttons as they are.
                VisualizationMode mode = AnalysisOptionsController.this.heatmapSystem.getTypeSelection().getSelectedObject().getActiveMode();
                if (mode.equals(modes.getSmoothVisualizationMode())) {
                    AnalysisOptionsController.this.analysisOptionsView.getSmoothButton().setSelected(true);
                }
                else if (mode.equals(modes.getDetailedVisualizationMode())) {
                    AnalysisOptionsController.this.analysisOptionsView.getDetailedButton().setSelected(true);
                }
                else if (mode.equals(modes.getZoneVisualizationMode())) {
                    AnalysisOptionsController.this.analysisOptionsView.getZoneButton().setSelected(true);
                }
                updateComponents();
            }
        });
        
        this.edgeSizeModel.addValueUpdateListener(new UpdateListener() {
            
            @Override
            public void stateUpdated() {
                HeatmapTypeSelection typeSelection = AnalysisOptionsController.this.heatmapSystem.getTypeSelection();
                VisualizationMode mode = typeSelection.getSelectedObject().getActiveMode();
                // The new edge is written, in metres, into the smooth mode only while the active
                // mode is smooth; otherwise nothing is written or signalled.
                if (mode.isSmooth()) {
                    AnalysisOptionsController.this.heatmapSystem.getVisualizationModes().getSmoothVisualizationMode().setEdge(AnalysisOptionsController.this.edgeSizeModel.getValue().toMetres());
                    AnalysisOptionsController.this.heatmapSystem.getVisualizationState().smoothVisualizationModeEdgeUpdated();
                }
                updateComponents();
            }
        });
        final SmoothEdgeController smoothEdgeController = new SmoothEdgeController(this.analysisOptionsView.getSmoothEdgeSliderView(), this.edgeSizeModel);
        smoothEdgeController.start();
        final SmoothEdgeTextController smoothEdgeTextController = new SmoothEdgeTextController(this.analysisOptionsView.getSmoothEdgeTextView(), this.edgeSizeModel);
        smoothEdgeTextController.start();
        this.edgeSizeModel.addLengthUnitUpdateListener(new UpdateListener() {
            
            @Override
            public void stateUpdated() {
                // The value is read before the label, slider range and text format change, and
                // written back afterwards, so the same length is shown again under the new unit.
                Length value = AnalysisOptionsController.this.edgeSizeModel.getValue();
                updateLengthUnitLabel();
                smoothEdgeController.updateRange();
                smoothEdgeTextController.updateTextFieldFormat();
                AnalysisOptionsController.this.edgeSizeModel.setValue(value);
                updateComponents();
            }
        });
        
        NthStrongestSignalStrengthModel nthStrongestSignalStrengthModel = this.heatmapSystem.getVisualizationOptionsModel().getNthStrongestSignalStrengthModel();
        // The combo boxes are bound directly to the option models' combo box models, so no
        // listener is added here for them.
        this.analysisOptionsView.getNthStrongestComboBox().setModel(nthStrongestSignalStrengthModel.getComboBoxModel());
        SignalsAtChannelModel signalsAtChannelModel = this.heatmapSystem.getVisualizationOptionsModel().getSignalsAtChannelModel();
        this.analysisOptionsView.getSignalAtChannelComboBox().setModel(signalsAtChannelModel.getComboBoxModel());
        
        updateLengthUnitLabel();
        
        // Sets the initial unit label and enabled state before any event arrives.
        updateComponents();
    }

    private void selectVisualizationMode(VisualizationMode mode) {
        // Selects the mode, then flags changed options to the visualization state and refreshes
        // which edge controls are enabled.
        this.heatmapSystem.getTypeSelection().selectVisualizationMode(mode);
        this.heatmapSystem.getVisualizationState().visualizationOptionsHaveChanged();
        updateComponents();
    }

    private void updateLengthUnitLabel() {
        this.analysisOptionsView.getLengthUnitLabel().setText(this.edgeSizeModel.getLenthUnitAbbrev());
    }
    
    protected void updateComponents() {
        // Enabled only when the active mode of the selected type equals the smooth mode; for
        // example, choosing the detailed mode disables both the slider and the text field.
        boolean enabled = this.heatmapSystem.getTypeSelection().getSelectedObject().getActiveMode().equals(this.heatmapSystem.getVisualizationModes().getSmoothVisualizationMode());
        analysisOptionsView.getSmoothEdgeSliderView().setEnabled(enabled);
        analysisOptionsView.getSmoothEdgeTextView().setEnabled(enabled);
    }

}
