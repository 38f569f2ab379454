/*
 * Builds the visualization options views and collects the option models owned by their controls
 * into one object. It then routes their change events into two separate channels: visualization
 * updates and positioning-system invalidation. Each option model is registered with one of two
 * shared listeners. Those listeners forward to the matching UpdateSupport only while the enable
 * flag is set. Callers subscribe through addUpdateListener or addPosSysInvalidationListener and
 * reach the individual models through the getters. Domain services given to the constructor are
 * attached to the noise type, data rate, throughput, receiver height and adapter options while the
 * object is being built.
 */
package com.sellenia.sitesurvey.heatmap.options;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.commons.event.UpdateSupport;
import com.sellenia.sitesurvey.heatmap.options.channeloverlap.ChannelInterferenceChannelModel;
import com.sellenia.sitesurvey.heatmap.options.channeloverlap.ChannelInterferenceModeModel;
import com.sellenia.sitesurvey.heatmap.options.datarate.DataRateModeModel;
import com.sellenia.sitesurvey.heatmap.options.noise.NoiseOptionsModel;
import com.sellenia.sitesurvey.heatmap.options.noise.NoiseTypeModel;
import com.sellenia.sitesurvey.heatmap.options.servicearea.AssociationModeModel;
import com.sellenia.sitesurvey.heatmap.options.signalstrength.SignalStrengthChannelModel;
import com.sellenia.sitesurvey.heatmap.options.spectrum.ValueChannelOptionsModel;
import com.sellenia.sitesurvey.heatmap.options.throughput.ThroughputModeModel;
import com.sellenia.sitesurvey.selection.ObjectSelection;
import com.sellenia.sitesurvey.ui.heatmap.ActiveWlanAdapterFromWlanAdapterSelection;
import com.sellenia.sitesurvey.ui.heatmap.EffectiveNoiseType;
import com.sellenia.sitesurvey.ui.heatmap.SiteSurveyDomainAutomaticDataRateModeController;
import com.sellenia.sitesurvey.ui.heatmap.SiteSurveyDomainAutomaticThroughputModeController;
import com.sellenia.sitesurvey.ui.heatmap.SiteSurveyDomainNoiseType;
import com.sellenia.survey.application.ui.analysis.SpectrumVisualizationOptionsView;
import com.sellenia.survey.application.ui.analysis.VisualizationOptionsView;
import com.sellenia.survey.application.ui.analysis.options.AssociationLimitOption;
import com.sellenia.survey.application.ui.analysis.options.NoiseFloorOption;
import com.sellenia.survey.application.ui.analysis.options.NoiseTypeSelectionOption;
import com.sellenia.survey.application.ui.analysis.options.ReceiverHeightOption;
import com.sellenia.survey.application.wlanAdapter.WlanAdapterService;
import com.sellenia.support.LengthUnitSetting;
import com.sellenia.support.WlanAdapterSelection;
import com.sellenia.visualization.options.ExtrapolationModeEnumType.ExtrapolationModeEnumTypeValue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * No method here removes the listeners it registers, so the view's models and the caller's
 * extrapolation selection keep references to this object.
 */
public class VisualizationOptionsModel {
    static final Logger LOGGER = LoggerFactory.getLogger(VisualizationOptionsModel.class);

    /**
     * Created by the constructor rather than injected; nearly every model field below is taken
     * from a control of this view, so the models change together with the UI.
     */
    private final VisualizationOptionsView view;
    /**
     * No model is read from spectrumView in this class; it is only created and handed out through
     * its getter.
     */
    private final SpectrumVisualizationOptionsView spectrumView;
    /**
     * Fan-out for option changes that affect the drawn visualization, fed by
     * visualizationChangeListener.
     */
    final UpdateSupport visualizationUpdateSupport = new UpdateSupport();
    /**
     * Separate channel fed only by the adapter selection, noise floor, receiver height and
     * noiseTypeModel; its subscribers hear nothing about ordinary visualization changes, and the
     * reverse also holds.
     */
    final UpdateSupport posSysInvalidationUpdateSupport = new UpdateSupport();

    /**
     * The same selection object is given to the adapter selection option and wrapped by
     * activeWlanAdapter, so both follow one selection.
     */
    private final WlanAdapterSelection visualizationAdapterSelection;
    private final AdapterSelectionModel adapterSelectionModel;
    private final NthStrongestSignalStrengthModel nthStrongestSignalStrengthModel;
    private final SignalStrengthChannelModel signalStrengthChannelModel;
    private final NoiseFloorOption noiseFloorOption;
    private final NoiseTypeModel noiseTypeModel;
    private final NoiseOptionsModel noiseOptionsModel;
    private final DataRateModeModel dataRateModeModel;
    private final ThroughputModeModel throughputModeModel;

    private final ChannelInterferenceModeModel channelInterferenceModeModel;
    private final ChannelInterferenceChannelModel channelInterferenceChannelModel;
    private final NetworkHealthPassConditionModel networkHealthPassConditionModel;
    /**
     * Checked each time a change arrives, not when listeners are registered; while false, changes
     * are logged but dropped, and nothing is replayed when it is set back to true.
     */
    boolean isUpdateListenersEnabled = true;
    private final ChannelViewModeModel channelViewModeModel;
    private final CalculationModeModel calculationModeModel;
    private final ValueChannelOptionsModel spectrumUtilizationChannelOptionsModel;
    private final ValueChannelOptionsModel spectrumChannelPowerOptionsModel;
    private final AssociationModeModel associationModeModel;
    private final MutualAPSignalModeModel mutualAPSignalModeModel;
    /**
     * A different instance from noiseTypeModel; it comes from the noise type selection option,
     * which is bound to the domain's current noise type property, and neither update channel
     * registers it.
     */
    private final NoiseTypeModel noiseTypeSelectionModel;
    private final OpacitySlider visualizationOpacitySlider;
    private final SignalStrengthLimitSlider numberOfAPsSignalStrengthLimitSlider;
    private final SignalStrengthLimitSlider channelInterferenceSignalStrengthLimitSlider;
    private final AssociationLimitOption channelInterferenceAssociationLimitOption;
    private final SignalStrengthLimitSlider channelBandwidthSignalStrengthLimitSlider;
    private final SignalStrengthLimitSlider apsInContentionDomainCCAThresholdSlider;
    private final SignalStrengthLimitSlider apsInContentionDomainRoamingThresholdSlider;
    private final SignalStrengthLimitSlider bluetoothSignalStrengthLimitSlider;
    private final ObjectSelection<ExtrapolationModeEnumTypeValue> extrapolationModeSelection;
    /**
     * Wraps an adapter derived from visualizationAdapterSelection, so it follows whatever that
     * selection holds.
     */
    private final ProxyActiveWlanAdapter activeWlanAdapter;

    /**
     * Combines noiseTypeModel, not noiseTypeSelectionModel, with the domain noise type.
     */
    private final EffectiveNoiseType effectiveNoiseType;

    /**
     * Created here rather than taken from the view; handed out through getFrequencyBandSelection.
     */
    private final QuickFrequencyBandFilterModel quickFrequencyBandFilterModel;
    private final ReceiverHeightOption receiverHeightOption;
    private final OptionCheckBoxModel bssColorAutoModel;
    private final OptionCheckBoxModel lqForRadiosModel;

    /**
     * Every final field is assigned from the new view or from the arguments before the listener
     * wiring runs; wlanAdapterService is read only once, for its adapter selection.
     */
    public VisualizationOptionsModel(ObjectSelection<ExtrapolationModeEnumTypeValue> extrapolationModeSelection, WlanAdapterService wlanAdapterService, SiteSurveyDomainNoiseType siteSurveyDomainNoiseType, SiteSurveyDomainAutomaticThroughputModeController siteSurveyDomainAutomaticThroughputModeController, SiteSurveyDomainAutomaticDataRateModeController siteSurveyDomainAutomaticDataRateModeController, LengthUnitSetting lengthUnitSetting) {
        this.extrapolationModeSelection = extrapolationModeSelection;
        this.visualizationAdapterSelection = wlanAdapterService.getWlanAdapterSelection();
        this.view = new VisualizationOptionsView();
        this.spectrumView = new SpectrumVisualizationOptionsView();
        this.visualizationOpacitySlider = view.getVisualizationOpacitySlider();
        this.nthStrongestSignalStrengthModel = view.getSignalStrengthChannelOption().getNthStrongestSignalStrengthModel();
        this.signalStrengthChannelModel = view.getSignalStrengthChannelOption().getSignalStrengthChannelModel();
        this.noiseFloorOption = view.getNoiseFloorOption();
        this.noiseOptionsModel = view.getMeasuredNoiseOption().getNoiseOptionsModel();
        this.channelInterferenceChannelModel = view.getChannelInterferenceChannelOption().getChannelInterferenceChannelModel();
        this.channelInterferenceModeModel = view.getChannelInterferenceModeOption().getChannelInterferenceModeModel();
        this.networkHealthPassConditionModel = view.getNetworkHealthPassConditionOption().getNetworkHealthPassConditionModel();
        this.channelViewModeModel = view.getChannelViewModeOption().getChannelViewModeModel();
        this.calculationModeModel = view.getCalculationModeOption().getCalculationModeModel();
        this.spectrumUtilizationChannelOptionsModel = view.getSpectrumUtilizationOption().getUtilizationChannelOptionsModel();
        this.spectrumChannelPowerOptionsModel = view.getSpectrumChannelPowerOption().getChannelPowerAtChannelOptionsModel();
        this.associationModeModel = view.getAssociationModeOption().getAssociationModeModel();
        this.mutualAPSignalModeModel = view.getMutualAPSignalModeOption().getSignalUsageModeModel();

        // The selection option is bound to the domain's current noise type property, and both
        // noise type combo boxes then receive the same list cell setup from the domain object.
        NoiseTypeSelectionOption noiseTypeSelectionOption = view.getNoiseTypeSelectionOption();
        noiseTypeSelectionOption.setupCurrentNoiseOptionBinding(siteSurveyDomainNoiseType.getCurrentNoiseTypeProperty());
        this.noiseTypeSelectionModel = noiseTypeSelectionOption.getNoiseTypeModel();
        siteSurveyDomainNoiseType.setupNoiseTypeListCellToComboBox(this.noiseTypeSelectionModel.getComboBox());

        this.noiseTypeModel = view.getNoiseTypeOption().getNoiseTypeModel();
        siteSurveyDomainNoiseType.setupNoiseTypeListCellToComboBox(this.noiseTypeModel.getComboBox());

        this.dataRateModeModel = view.getDataRateModeOption().getDatarateTypeModel();
        // The data rate and throughput models each get the domain's automatic mode controller
        // immediately after being taken from the view.
        this.dataRateModeModel.setDomainAutomaticDataRateModeController(siteSurveyDomainAutomaticDataRateModeController);

        this.throughputModeModel = view.getThroughputModeOption().getThroughputTypeModel();
        this.throughputModeModel.setDomainAutomaticThroughputModeController(siteSurveyDomainAutomaticThroughputModeController);

        this.receiverHeightOption = view.getReceiverHeightOption();
        // The receiver height option receives the length unit setting so its value follows the
        // chosen unit.
        this.receiverHeightOption.setLengthUnitSelection(lengthUnitSetting);

        // The adapter option is set up with the shared selection first, and its model is read
        // afterwards.
        view.getAdapterSelectionOption().setupAdapterSelection(visualizationAdapterSelection);
        this.adapterSelectionModel = view.getAdapterSelectionOption().getAdapterSelectionModel();
        this.channelInterferenceSignalStrengthLimitSlider = view.getChannelInterferenceMinimumSignalStrengthOption().getSlider();
        this.channelInterferenceAssociationLimitOption = view.getChannelInterferenceAssociationLimitOption();
        this.numberOfAPsSignalStrengthLimitSlider = view.getNumApsMinimumSignalStrengthOption().getSlider();
        this.apsInContentionDomainCCAThresholdSlider = view.getApsInContentionDomainCCAThresholdOption().getSlider();
        this.apsInContentionDomainRoamingThresholdSlider = view.getApsInContentionDomainRoamingThresholdOption().getSlider();
        this.channelBandwidthSignalStrengthLimitSlider = view.getChannelBandwidthMinSigStrOption().getSlider();
        this.bluetoothSignalStrengthLimitSlider = view.getBluetoothSignalStrengthLimitOption().getSlider();
        // Built on the same selection the adapter option was set up with above.
        this.activeWlanAdapter = new ProxyActiveWlanAdapter(new ActiveWlanAdapterFromWlanAdapterSelection(visualizationAdapterSelection));

        this.quickFrequencyBandFilterModel = new QuickFrequencyBandFilterModel();
        this.effectiveNoiseType = new EffectiveNoiseType(noiseTypeModel, siteSurveyDomainNoiseType);

        this.bssColorAutoModel = view.getChannelInterferenceBssColorAutoOption().getBssColorAutoModel();
        this.lqForRadiosModel = view.getLQForRadiosOption().getModel();

        // Must stay last, because the wiring dereferences nearly every field, and any field not
        // yet assigned would still be null and cause a NullPointerException.
        informListenersOnAnyChangeInOptions();
    }

    /**
     * Switches delivery for both channels at once. For example, if you disable delivery, change
     * three options and then re-enable it, no subscriber hears about those three changes.
     */
    public void enableUpdateListeners(boolean isUpdateListenersEnabled) {
        this.isUpdateListenersEnabled = isUpdateListenersEnabled;
    }

    /**
     * Builds two listeners and attaches each option source to exactly one of them. A source
     * attached to the pos-sys listener, such as receiver height, never reaches visualization
     * subscribers through this class.
     */
    private void informListenersOnAnyChangeInOptions() {
        UpdateListener visualizationChangeListener = new UpdateListener() {
            @Override
            public void stateUpdated() {
                // Logged before the flag is checked, so changes that are suppressed still appear
                // in the debug log.
                LOGGER.debug("visualization options changed, informing visualizationUpdateSupport");
                if (isUpdateListenersEnabled) {
                    visualizationUpdateSupport.stateUpdated();
                }
            }
        };

        UpdateListener posSysInvalidationListener = new UpdateListener() {
            @Override
            public void stateUpdated() {
                // The same gate applies here, so disabling delivery also silences invalidation
                // notices.
                LOGGER.debug("visualization options changed, informing posSysInvalidationUpdateSupport");
                if (isUpdateListenersEnabled) {
                    posSysInvalidationUpdateSupport.stateUpdated();
                }
            }
        };

        // Only this source, noise floor, receiver height and noiseTypeModel feed
        // posSysInvalidationUpdateSupport; every other registration below feeds
        // visualizationUpdateSupport.
        adapterSelectionModel.addUpdateListener(posSysInvalidationListener);
        // Noise floor and receiver height use the scheduled registration method instead of
        // addUpdateListener.
        noiseFloorOption.addScheduledUpdateListener(posSysInvalidationListener);
        receiverHeightOption.addScheduledUpdateListener(posSysInvalidationListener);
        nthStrongestSignalStrengthModel.addUpdateListener(visualizationChangeListener);
        signalStrengthChannelModel.addUpdateListener(visualizationChangeListener);
        // The noise options model takes listeners through its own addNoiseOptionsUpdateListener
        // method.
        noiseOptionsModel.addNoiseOptionsUpdateListener(visualizationChangeListener);
        noiseTypeModel.addUpdateListener(posSysInvalidationListener);
        throughputModeModel.addUpdateListener(visualizationChangeListener);
        dataRateModeModel.addUpdateListener(visualizationChangeListener);
        channelInterferenceChannelModel.addUpdateListener(visualizationChangeListener);
        channelInterferenceModeModel.addUpdateListener(visualizationChangeListener);
        networkHealthPassConditionModel.addUpdateListener(visualizationChangeListener);
        channelViewModeModel.addUpdateListener(visualizationChangeListener);
        calculationModeModel.addUpdateListener(visualizationChangeListener);
        spectrumUtilizationChannelOptionsModel.addUpdateListener(visualizationChangeListener);
        spectrumChannelPowerOptionsModel.addUpdateListener(visualizationChangeListener);
        associationModeModel.addUpdateListener(visualizationChangeListener);
        mutualAPSignalModeModel.addUpdateListener(visualizationChangeListener);
        numberOfAPsSignalStrengthLimitSlider.addUpdateListener(visualizationChangeListener);
        channelInterferenceSignalStrengthLimitSlider.addUpdateListener(visualizationChangeListener);
        channelInterferenceAssociationLimitOption.addUpdateListener(visualizationChangeListener);
        apsInContentionDomainCCAThresholdSlider.addUpdateListener(visualizationChangeListener);
        apsInContentionDomainRoamingThresholdSlider.addUpdateListener(visualizationChangeListener);
        channelBandwidthSignalStrengthLimitSlider.addUpdateListener(visualizationChangeListener);
        bluetoothSignalStrengthLimitSlider.addUpdateListener(visualizationChangeListener);
        // Both checkbox models feed the visualization channel, like the sliders above them.
        bssColorAutoModel.addUpdateListener(visualizationChangeListener);
        lqForRadiosModel.addUpdateListener(visualizationChangeListener);
        // The extrapolation selection comes from the caller, so a change made by any holder of
        // that selection also triggers visualization updates here.
        extrapolationModeSelection.addSelectionUpdateListener(visualizationChangeListener);
    }

    /**
     * Subscribers here are told when adapter, noise floor, receiver height or noise type options
     * change, and at no other time.
     */
    public void addPosSysInvalidationListener(UpdateListener updateListener) {
        posSysInvalidationUpdateSupport.addUpdateListener(updateListener);
    }

    /**
     * Subscribers here receive every gated visualization option change but no positioning-system
     * invalidation events.
     */
    public void addUpdateListener(UpdateListener updateListener) {
        visualizationUpdateSupport.addUpdateListener(updateListener);
    }

    public VisualizationOptionsView getVisualizationOptionsView() {
        return this.view;
    }

    public SpectrumVisualizationOptionsView getSpectrumVisualizationOptionsView() {
        return spectrumView;
    }

    public NoiseFloorOption getNoiseFloorOption() {
        return noiseFloorOption;
    }

    public ChannelInterferenceChannelModel getChannelInterferenceChannelModel() {
        return channelInterferenceChannelModel;
    }

    public ChannelInterferenceModeModel getChannelInterferenceModeModel() {
        return channelInterferenceModeModel;
    }

    public SignalStrengthLimitSlider getChannelInterferenceSignalStrengthLimitSlider() {
        return channelInterferenceSignalStrengthLimitSlider;
    }

    public AssociationLimitOption getChannelInterferenceAssociationLimitOption() {
        return channelInterferenceAssociationLimitOption;
    }

    public SignalStrengthLimitSlider getNumberOfApsSignalStrengthLimitSlider() {
        return numberOfAPsSignalStrengthLimitSlider;
    }

    public SignalStrengthLimitSlider getChannelBandwidthSignalStrengthLimitSlider() {
        return channelBandwidthSignalStrengthLimitSlider;
    }

    public SignalStrengthLimitSlider getApsInContentionDomainCCAThresholdSlider() {
        return apsInContentionDomainCCAThresholdSlider;
    }

    public SignalStrengthLimitSlider getApsInContentionDomainRoamingThresholdSlider() {
        return apsInContentionDomainRoamingThresholdSlider;
    }

    public SignalStrengthLimitSlider getBluetoothSignalStrengthLimitSlider() {
        return bluetoothSignalStrengthLimitSlider;
    }

    public NthStrongestSignalStrengthModel getNthStrongestSignalStrengthModel() {
        return nthStrongestSignalStrengthModel;
    }

    public SignalStrengthChannelModel getSignalStrengthChannelModel() {
        return signalStrengthChannelModel;
    }

    public ObjectSelection<ExtrapolationModeEnumTypeValue> getExtrapolationModeSelection() {
        return extrapolationModeSelection;
    }

    public WlanAdapterSelection getVisualizationAdapterSelection() {
        return visualizationAdapterSelection;
    }

    public AdapterSelectionModel getAdapterSelectionModel() {
        return adapterSelectionModel;
    }

    /**
     * Returns the proxy built around the shared adapter selection, not the selection itself.
     */
    public ProxyActiveWlanAdapter getActiveWlanAdapter() {
        return activeWlanAdapter;
    }

    public NoiseOptionsModel getNoiseOptionsModel() {
        return noiseOptionsModel;
    }

    public ValueChannelOptionsModel getUtilizationShowChannelOptionModel() {
        return spectrumUtilizationChannelOptionsModel;
    }

    public ValueChannelOptionsModel getChannelPowerChannelOptionModel() {
        return spectrumChannelPowerOptionsModel;
    }

    public ThroughputModeModel getThroughputModeModel() {
        return throughputModeModel;
    }

    public DataRateModeModel getDataRateModeModel() {
        return dataRateModeModel;
    }

    /**
     * Returns the model from the noise type option; this one drives the pos-sys channel and
     * effectiveNoiseType.
     */
    public NoiseTypeModel getNoiseTypeModel() {
        return noiseTypeModel;
    }

    /**
     * Returns the model from the noise type selection option, which is bound to the domain's
     * current noise type property.
     */
    public NoiseTypeModel getNoiseTypeSelectionModel() {
        return noiseTypeSelectionModel;
    }

    /**
     * Its value depends on noiseTypeModel and the domain noise type passed to the constructor.
     */
    public EffectiveNoiseType getEffectiveNoiseType() {
        return effectiveNoiseType;
    }

    public AssociationModeModel getAssociationModeModel() {
        return associationModeModel;
    }

    public MutualAPSignalModeModel getMutualAPSignalModeModel() {
        return mutualAPSignalModeModel;
    }

    public ChannelViewModeModel getChannelViewModeModel() {
        return channelViewModeModel;
    }

    /**
     * A caller holding this support can call stateUpdated on it directly, which goes around the
     * isUpdateListenersEnabled gate.
     */
    public UpdateSupport getVisualizationUpdateSupport() {
        return visualizationUpdateSupport;
    }

    /**
     * Returns the filter model created in the constructor, which neither update channel listens
     * to.
     */
    public QuickFrequencyBandFilterModel getFrequencyBandSelection() {
        return quickFrequencyBandFilterModel;
    }

    /**
     * Taken from the view; this class does not route its changes into either update channel.
     */
    public OpacitySlider getVisualizationOpacitySlider() {
        return visualizationOpacitySlider;
    }

    public NetworkHealthPassConditionModel getNetworkHealthPassConditionModel() {
        return networkHealthPassConditionModel;
    }

    public CalculationModeModel getCalculationModeModel() {
        return calculationModeModel;
    }

    public ReceiverHeightOption getReceiverHeightOption() {
        return receiverHeightOption;
    }

    /**
     * Taken from the channel interference BSS color option; its changes feed the visualization
     * channel.
     */
    public OptionCheckBoxModel getChannelInterferenceBssColorAutoModel() {
        return this.bssColorAutoModel;
    }

    /**
     * Taken from the LQ for radios option; its changes also feed the visualization channel.
     */
    public OptionCheckBoxModel getLQForRadiosModel() {
        return this.lqForRadiosModel;
    }
}
