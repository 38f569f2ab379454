/*
 * Binds the site-survey analysis options panel to the heatmap system's shared models and keeps the
 * two in step. start() attaches the sliders and combo boxes to those models and links the signal
 * prediction radio buttons to the selected prediction mode in both directions. It also turns the
 * speed/accuracy slider position into a granularity factor on the policy. configureNoiseOptions
 * installs one listener that reacts to the noise type model, the domain-derived noise type and the
 * heatmap type selection, and it enables or disables the network load, noise option and adapter
 * controls. updateComponents hides every optional component and then shows the set that fits the
 * selected heatmap type.
 */
package com.sellenia.sitesurvey.ui.heatmap;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.sitesurvey.heatmap.HeatmapSystem;
import com.sellenia.sitesurvey.heatmap.SignalPredictionModeSelection;
import com.sellenia.sitesurvey.heatmap.mode.SignalPredictionMode;
import com.sellenia.sitesurvey.heatmap.options.NetworkLoadModel;
import com.sellenia.sitesurvey.heatmap.options.SignalStrengthLimitModel;
import com.sellenia.sitesurvey.heatmap.options.VisualizationOptionsModel;
import com.sellenia.sitesurvey.heatmap.options.noise.NoiseOptionsModel;
import com.sellenia.sitesurvey.heatmap.options.noise.NoiseTypeModel;
import com.sellenia.sitesurvey.heatmap.options.ping.PingPacketLossDisplayTypeModel;
import com.sellenia.sitesurvey.heatmap.type.ChannelBondingSupportHeatmapType;
import com.sellenia.sitesurvey.heatmap.type.DataRateHeatmapType;
import com.sellenia.sitesurvey.heatmap.type.GreenFieldSupportHeatmapType;
import com.sellenia.sitesurvey.heatmap.type.HeatmapType;
import com.sellenia.sitesurvey.heatmap.type.InterferenceHeatmapType;
import com.sellenia.sitesurvey.heatmap.type.NumberOfAccessPointsHeatmapType;
import com.sellenia.sitesurvey.heatmap.type.PingPacketLossHeatmapType;
import com.sellenia.sitesurvey.heatmap.type.SignalStrengthHeatmapType;
import com.sellenia.sitesurvey.heatmap.type.SignalToNoiseHeatmapType;
import com.sellenia.sitesurvey.heatmap.type.StrongestAccessPointHeatmapType;
import com.sellenia.sitesurvey.heatmap.type.capacity.ApplicationHealthHeatmapType;
import com.sellenia.sitesurvey.heatmap.type.capacity.MaxThroughputHeatmapType;
import com.sellenia.sitesurvey.heatmap.type.capacity.UniformApplMediumUsageHeatmapType;
import com.sellenia.sitesurvey.model.granularity.AdjustableGranularityPolicy;
import com.sellenia.sitesurvey.model.requirements.NoiseType;
import com.sellenia.sitesurvey.selection.ObjectSelection;
import com.sellenia.sitesurvey.units.LengthUnitSelection;
import com.sellenia.survey.application.analysis.SiteSurveyAnalysisMode;
import com.sellenia.survey.application.ui.analysis.SiteSurveyAnalysisOptionsView;
import com.sellenia.visualization.VisualizationVariables;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;
import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class SiteSurveyAnalysisOptionsController extends AnalysisOptionsController {
    
    /**
     * The same view object is also passed to the base class, but it is kept here with its
     * site-survey type so that its specific getters can be used.
     */
    private final SiteSurveyAnalysisOptionsView view;
    private final AdjustableGranularityPolicy granularityPolicy;
    private final SiteSurveyDomainNoiseType sitesurveyDomainNoiseType;
    /**
     * Read once from the visualization options model at construction and shared with
     * NoiseAtChannelController, OptionsBasedActiveWlanAdapter and the noise type listener, so all
     * of them see the same effective noise type.
     */
    private final EffectiveNoiseType effectiveNoiseType;
    
    public SiteSurveyAnalysisOptionsController(HeatmapSystem heatmapSystem, SiteSurveyAnalysisOptionsView analysisOptionsView, LengthUnitSelection lengthUnitSelection, AdjustableGranularityPolicy granularityPolicy, SiteSurveyDomainNoiseType sitesurveyDomainNoiseType) {
        super(heatmapSystem, analysisOptionsView, lengthUnitSelection);
        this.view = analysisOptionsView;
        this.granularityPolicy = granularityPolicy;
        this.sitesurveyDomainNoiseType = sitesurveyDomainNoiseType;
        this.effectiveNoiseType = heatmapSystem.getVisualizationOptionsModel().getEffectiveNoiseType();
    }
    
    @Override
    public void start() {
        // The base controller's setup runs first, and the site-survey bindings below are added on
        // top of it.
        super.start();
        
        // Adds a response to a event raised by the Speed vs. Accuracy slider so that we can
        // update the reference to our GranularityPolicy.
        final JSlider speedVsAccuracySlider = view.getSpeedVsAccuracySlider();
        // Slider positions are treated as SpeedVsAccuracy ordinals, so the slider range must line
        // up with SpeedVsAccuracy.values(). updateGranularityPolicy is called directly because
        // setValue runs before the change listener is attached, so no event reaches the policy for
        // this initial value.
        final int initialSelection = SiteSurveyAnalysisOptionsView.SpeedVsAccuracy.ACCURATE.ordinal();
        speedVsAccuracySlider.setValue(initialSelection);
        updateGranularityPolicy(initialSelection);
        
        speedVsAccuracySlider.getModel().addChangeListener(new ChangeListener() {
            
            @Override
            public void stateChanged(ChangeEvent e) {
                // While the user drags the knob, intermediate values are ignored, so the
                // granularity factor is set once, on release, rather than on every tick.
                if (speedVsAccuracySlider.getModel().getValueIsAdjusting()) return;
                updateGranularityPolicy(speedVsAccuracySlider.getValue());
            }
        });
        
        final SignalPredictionModeSelection signalPredictionModeSelection = this.heatmapSystem.getAnalysisModeSelection().getSiteSurveyAnalysisMode().getSignalPredictionModeSelection();
        // Sets the radio button from the mode selected at startup, and the listener keeps it in
        // step afterwards. A button click calls select(), the selection fires this listener, and
        // setSelected is then applied to the same button.
        updateSignalPredictionViewFrom((SignalPredictionMode) signalPredictionModeSelection.getSelectedObject());
        signalPredictionModeSelection.addSelectionUpdateListener(new UpdateListener() {
            
            @Override
            public void stateUpdated() {
                updateSignalPredictionViewFrom((SignalPredictionMode) signalPredictionModeSelection.getSelectedObject());
            }
        });
        
        // Each of the four buttons writes its own mode into the shared selection. The buttons'
        // visual state is driven back through the selection listener above, not set here.
        view.getOff().addActionListener(new ActionListener() {
            
            @Override
            public void actionPerformed(ActionEvent e) {
                select(SignalPredictionMode.OFF);
            }
        });
        
        view.getCurrentMap().addActionListener(new ActionListener() {
            
            @Override
            public void actionPerformed(ActionEvent e) {
                select(SignalPredictionMode.CURRENT_FLOOR);
            }
        });
        
        view.getOneFloor().addActionListener(new ActionListener() {
            
            @Override
            public void actionPerformed(ActionEvent e) {
                select(SignalPredictionMode.ONE_FLOOR);
            }
        });
        
        view.getTwoFloors().addActionListener(new ActionListener() {
            
            @Override
            public void actionPerformed(ActionEvent e) {
                select(SignalPredictionMode.TWO_FLOORS);
            }
        });
        
        final VisualizationOptionsModel visualizationOptionsModel = this.heatmapSystem.getVisualizationOptionsModel();
        // The adapter combo box gets a new model created by the visualization options model, not a
        // shared instance.
        view.getAdapterComboBox().setModel(visualizationOptionsModel.createAdapterSelectionComboBoxModel());
        
        final NetworkLoadModel networkLoadModel = visualizationOptionsModel.getNetworkLoadModel();
        // The slider shares the model's BoundedRangeModel, so moving the knob updates the network
        // load model directly and no extra listener is needed.
        view.getNetworkLoadSlider().setModel(networkLoadModel.getBoundedRangeModel());
        
        final SignalStrengthLimitModel signalStrengthLimitModel = visualizationOptionsModel.getSignalStrengthLimitModel();
        view.getMinimumSignalStrengthSlider().setModel(signalStrengthLimitModel.getBoundedRangeModel());
        // Swing's createStandardLabels places a label every 20 units, starting at the minimum of
        // the shared model's range.
        view.getMinimumSignalStrengthSlider().setLabelTable(view.getMinimumSignalStrengthSlider().createStandardLabels(20));
        
        configureNoiseOptions();
        
        PingPacketLossDisplayTypeModel pingPacketLossDisplayTypeModel = visualizationOptionsModel.getPingPacketLossDisplayTypeModel();
        view.getPingPacketLossDisplayTypeView().setModel(pingPacketLossDisplayTypeModel);
        // The updater is handed the heatmap system so it can act whenever the ping packet loss
        // display type changes.
        pingPacketLossDisplayTypeModel.addUpdateListener(new PingPacketLossLevelsUpdater(pingPacketLossDisplayTypeModel, heatmapSystem));
        
        final ObjectSelection<VisualizationVariables.ExtrapolationMode> extrapolationModelSelection = this.heatmapSystem.getAnalysisModeSelection().getSiteSurveyAnalysisMode().getExtrapolationModelSelection();
        // Extrapolation mode changes can switch the signal prediction mode; the rules are in
        // createExtrapolationModeSelectionListener.
        extrapolationModelSelection.addSelectionUpdateListener(createExtrapolationModeSelectionListener(signalPredictionModeSelection, extrapolationModelSelection));
    }
    
    /**
     * Binds the noise combo boxes to the visualization options models and installs the listener
     * that enables or disables the noise, network load and adapter controls.
     */
    private void configureNoiseOptions() {
        final NoiseOptionsModel noiseOptionModel = this.heatmapSystem.getVisualizationOptionsModel().getNoiseOptionModel();
        view.getNoiseOptionsCombobox().setModel(noiseOptionModel);
        final JComboBox noiseAtChannelCombobox = view.getNoiseAtChannelCombobox();
        // The channel combo box takes the model of the channel noise option selected at this
        // moment.
        noiseAtChannelCombobox.setModel(noiseOptionModel.getSelectedChannelNoiseOption().getComboBoxModel());
        
        final NoiseTypeModel noiseTypeModel = this.heatmapSystem.getVisualizationOptionsModel().getNoiseTypeModel();
        view.getNoiseTypeCombobox().setModel(noiseTypeModel);
        view.getNoiseTypeCombobox().setRenderer(sitesurveyDomainNoiseType.createNoiseTypeOptionListCellRenderer(view.getNoiseTypeCombobox().getRenderer()));
        
        NoiseAtChannelController noiseAtChannelController = new NoiseAtChannelController(noiseAtChannelCombobox, noiseOptionModel, effectiveNoiseType, view);
        noiseOptionModel.addListDataListener(noiseAtChannelController);
        noiseTypeModel.addListDataListener(noiseAtChannelController);
        // The controller listens to both list models, and this direct call applies the current
        // state at once instead of waiting for the first list event.
        noiseAtChannelController.selectionChanged();
        
        // Outside the interference heatmap the adapter selection combo box is always enabled;
        // for the interference heatmap it is enabled only when the effective noise type is co-channel interference.
        final UpdateListener noiseTypeListener = new UpdateListener() {
            
            @Override
            public void stateUpdated() {
                // The network load slider is enabled only for co-channel interference, and the
                // noise options combo box only for measured noise. An effective type that is
                // neither disables both.
                setNetworkLoadViewEnabled(NoiseType.CO_CHANNEL_INTERFERENCE.equals(effectiveNoiseType.getNoiseType()));
                view.getNoiseOptionsCombobox().setEnabled(NoiseType.MEASURED.equals(effectiveNoiseType.getNoiseType()));
                
                if (isInterferenceHeatmapTypeSelected()) {
                    // For the interference heatmap the button text reads "<automatic name>
                    // (<resolved name>)", as built by the domain noise type.
                    view.getAutomaticModeButton().setText(sitesurveyDomainNoiseType.automaticNoiseTypeOptionStatusString());
                    view.getAdapterComboBox().setEnabled(NoiseType.CO_CHANNEL_INTERFERENCE.equals(effectiveNoiseType.getNoiseType()));
                } else {
                    view.getAdapterComboBox().setEnabled(true);
                    // Repainting makes the custom renderer rebuild the automatic entry's text,
                    // which depends on the current domain state.
                    view.getNoiseTypeCombobox().repaint();
                }
            }
            
        };
        // One listener covers three sources: noise type choices, domain changes (access points,
        // surveys, active map) and heatmap type changes. Nothing here calls it directly, so it
        // first runs on the first update from any of them.
        noiseTypeModel.addUpdateListener(noiseTypeListener);
        sitesurveyDomainNoiseType.addUpdateListener(noiseTypeListener);
        this.heatmapSystem.getTypeSelection().addSelectionUpdateListener(noiseTypeListener);
        
        // Each button only sets the noise type model's selected item, and the listeners registered
        // on that model do the rest.
        view.getAutomaticModeButton().addActionListener(createNoiseTypeActionListener(noiseTypeModel, NoiseType.AUTOMATIC));
        view.getSimulatedModeButton().addActionListener(createNoiseTypeActionListener(noiseTypeModel, NoiseType.CO_CHANNEL_INTERFERENCE));
        view.getMeasuredModeButton().addActionListener(createNoiseTypeActionListener(noiseTypeModel, NoiseType.MEASURED));
        
        // The active WLAN adapter's work is delegated to an adapter built from the noise options,
        // the WLAN adapter selection, the heatmap type selection and the effective noise type.
        heatmapSystem.getVisualizationOptionsModel().getActiveWlanAdapter().setDelegate(
                new OptionsBasedActiveWlanAdapter(noiseOptionModel, heatmapSystem.getWlanAdapterService().getWlanAdapterSelection(), heatmapSystem.getTypeSelection(), effectiveNoiseType));
    }
    
    private boolean isInterferenceHeatmapTypeSelected() {
        // The check is on the type object inside the selected entry, so any subclass of
        // InterferenceHeatmapType also counts as the interference heatmap.
        return this.heatmapSystem.getTypeSelection().getSelectedObject().getType() instanceof InterferenceHeatmapType;
    }

    /**
     * A separate factory gives each button its own captured noise type to set.
     */
    private ActionListener createNoiseTypeActionListener(final NoiseTypeModel noiseTypeModel, final NoiseType noiseType) {
        return new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                noiseTypeModel.setSelectedItem(noiseType);
            }
            
        };
    }

    private void setNetworkLoadViewEnabled(boolean enabled) {
        view.getNetworkLoadSlider().setEnabled(enabled);
    }
    
    /**
     * The listener acts only while the site-survey analysis mode is the selected analysis mode.
     * Under any other mode, extrapolation changes leave the signal prediction mode as it is.
     */
    private UpdateListener createExtrapolationModeSelectionListener(final SignalPredictionModeSelection signalPredictionModeSelection, final ObjectSelection<VisualizationVariables.ExtrapolationMode> extrapolationModelSelection) {
        return new UpdateListener() {
            
            @Override
            public void stateUpdated() {
                if (heatmapSystem.getAnalysisModeSelection().getSelectedObject() instanceof SiteSurveyAnalysisMode) {
                    changeSignalPredictionModeBasedOnExtrapolationMode(signalPredictionModeSelection, extrapolationModelSelection.getSelectedObject());
                }
            }
        };
    }
    
    /**
     * If the current mode already uses the given extrapolation mode, nothing changes. Otherwise
     * the first SignalPredictionMode, in declaration order, whose extrapolation mode matches is
     * selected, and this also updates the radio buttons through the selection listener. If none
     * matches, the selection is left as it is.
     */
    private void changeSignalPredictionModeBasedOnExtrapolationMode(SignalPredictionModeSelection signalPredictionModeSelection, VisualizationVariables.ExtrapolationMode extrapolationMode) {
        SignalPredictionMode signalPredictionMode = (SignalPredictionMode) signalPredictionModeSelection.getSelectedObject();
        if (!signalPredictionMode.getExtrapolationMode().equals(extrapolationMode)) {
            for (SignalPredictionMode each : SignalPredictionMode.values()) {
                if (each.getExtrapolationMode().equals(extrapolationMode)) {
                    signalPredictionModeSelection.select(each);
                    return;
                }
            }
        }
    }
    
    /**
     * Exactly one radio button is selected for each of the four known modes, and any other value
     * leaves the buttons untouched.
     */
    private void updateSignalPredictionViewFrom(final SignalPredictionMode initialMode) {
        switch (initialMode) {
            case OFF:
                view.getOff().setSelected(true);
                break;
                
            case CURRENT_FLOOR:
                view.getCurrentMap().setSelected(true);
                break;
                
            case ONE_FLOOR:
                view.getOneFloor().setSelected(true);
                break;
                
            case TWO_FLOORS:
                view.getTwoFloors().setSelected(true);
                break;
                
            default:
                break;
        }
    }
    
    /**
     * Writes to the same selection object that start() listens to, so the radio buttons follow any
     * call to this method.
     */
    protected void select(SignalPredictionMode mode) {
        this.heatmapSystem.getAnalysisModeSelection().getSiteSurveyAnalysisMode().getSignalPredictionModeSelection().select(mode);
    }
    
    @Override
    protected void updateComponents() {
        // The base class's updates run before the optional components are rearranged.
        super.updateComponents();
        
        final HeatmapType heatmapType = this.heatmapSystem.getTypeSelection().getSelectedObject().getType();
        // Every optional component is hidden first, so a heatmap type that matches no branch below
        // ends up with none of them visible.
        view.hideOptionalComponents();
        
        // The instanceof checks run in order and only the first match applies. The four
        // capacity-style types share one set: noise type, adapter selection and network load.
        if (heatmapType instanceof SignalStrengthHeatmapType) {
            view.showAdapterSelectionComponent();
            view.showSignalsAtChannelComponents();
        }
        else if (heatmapType instanceof InterferenceHeatmapType) {
            view.showInterferenceComponents();
        }
        else if (heatmapType instanceof NumberOfAccessPointsHeatmapType) {
            view.showAdapterSelectionComponent();
            view.showMinimumSignalStrengthComponents();
        }
        else if (heatmapType instanceof SignalToNoiseHeatmapType) {
            view.showNoiseTypeComponent();
            view.showAdapterSelectionComponent();
            view.showSignalToNoiseRatioComponents();
        }
        else if (heatmapType instanceof StrongestAccessPointHeatmapType) {
            view.showAdapterSelectionComponent();
        }
        else if (heatmapType instanceof DataRateHeatmapType) {
            view.showNoiseTypeComponent();
            view.showAdapterSelectionComponent();
            view.showNetworkLoadComponents();
        }
        else if (heatmapType instanceof MaxThroughputHeatmapType) {
            view.showNoiseTypeComponent();
            view.showAdapterSelectionComponent();
            view.showNetworkLoadComponents();
        }
        else if (heatmapType instanceof UniformApplMediumUsageHeatmapType) {
            view.showNoiseTypeComponent();
            view.showAdapterSelectionComponent();
            view.showNetworkLoadComponents();
        }
        else if (heatmapType instanceof ApplicationHealthHeatmapType) {
            view.showNoiseTypeComponent();
            view.showAdapterSelectionComponent();
            view.showNetworkLoadComponents();
        } else if (heatmapType instanceof PingPacketLossHeatmapType) {
            view.showPingPacketLossDisplayTypeComponent();
        } else if (heatmapType instanceof GreenFieldSupportHeatmapType || heatmapType instanceof ChannelBondingSupportHeatmapType) {
            view.showMinimumSignalStrengthComponents();
        }
        
        // Called once, after all show calls, so the view lays out its optional components a single
        // time.
        view.validateOptionalComponents();
    }
    
    /**
     * The value is a SpeedVsAccuracy ordinal. A negative value, or one equal to or above
     * values().length, returns early and leaves the granularity factor unchanged.
     */
    private void updateGranularityPolicy(final int value) {
        final SiteSurveyAnalysisOptionsView.SpeedVsAccuracy[] values = SiteSurveyAnalysisOptionsView.SpeedVsAccuracy.values();
        if (value < 0 || values.length <= value) return;
        
        final SiteSurveyAnalysisOptionsView.SpeedVsAccuracy selection = values[value];
        granularityPolicy.setGranularityFactor(selection.getGranularityFactor());
    }
}
