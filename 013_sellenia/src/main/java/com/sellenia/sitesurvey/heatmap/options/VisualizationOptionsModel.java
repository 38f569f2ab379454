/*
 * Gathers the option models exposed by a single VisualizationOptionsView and re-publishes their
 * changes on two UpdateSupport channels. The constructor creates the view, pulls each option model
 * out of it, and wires in the domain controllers, noise-type handling, length unit and adapter
 * selection. Only then does it register forwarding listeners. Changes to the adapter selection,
 * noise floor, receiver height and noise type go to posSysInvalidationUpdateSupport, and the other
 * listened-to options go to visualizationUpdateSupport. Clients subscribe through the two add
 * methods and read individual models through the getters.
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
import com.sellenia.survey.application.ui.analysis.VisualizationOptionsView;
import com.sellenia.survey.application.ui.analysis.options.AssociationLimitOption;
import com.sellenia.survey.application.ui.analysis.options.NoiseFloorOption;
import com.sellenia.survey.application.ui.analysis.options.NoiseTypeSelectionOption;
import com.sellenia.survey.application.ui.analysis.options.ReceiverHeightOption;
import com.sellenia.survey.application.wlanAdapter.WlanAdapterService;
import com.sellenia.visualization.options.ExtrapolationModeEnumType.ExtrapolationModeEnumTypeValue;
import com.sellenia.accesspoint.LengthUnitSetting;
import com.sellenia.accesspoint.WlanAdapterSelection;

import org.apache.log4j.Logger;

public class VisualizationOptionsModel {

    /**
     * Used only for the debug traces written when a forwarded change is re-published on one of the
     * two channels.
     */
    static final Logger LOGGER = Logger.getLogger(VisualizationOptionsModel.class);

    // 'visualizationUpdateSupport' informs listeners on changes
    // that do not invalidate the pos system calculation.
    final UpdateSupport visualizationUpdateSupport = new UpdateSupport();

    // In contrast to 'visualizationUpdateSupport', the 'posSysInvalidationUpdateSupport'
    // is only informed on those visualization changes that require
    // an invalidation of the pos system calculation result.
    final UpdateSupport posSysInvalidationUpdateSupport = new UpdateSupport();

    /**
     * Single view instance; every option, slider and model field below except activeWlanAdapter,
     * quickFrequencyBandFilterModel and effectiveNoiseType is obtained from it in the constructor.
     */
    private final VisualizationOptionsView         view;
    private final OpacitySlider                    visualizationOpacitySlider;
    /**
     * Taken once from the WlanAdapterService. The same object is bound into the view's adapter
     * option and wrapped for activeWlanAdapter, so all three work on one selection.
     */
    private final WlanAdapterSelection             visualizationAdapterSelection;
    private final AdapterSelectionModel            adapterSelectionModel;

    private final NthStrongestSignalStrengthModel  nthStrongestSignalStrengthModel;
    private final SignalStrengthChannelModel       signalStrengthChannelModel;

    private final NoiseFloorOption                noiseFloorOption;
    
    private final NoiseTypeModel                   noiseTypeModel;
    private final NoiseOptionsModel                noiseOptionsModel;

    private final DataRateModeModel                dataRateModeModel;
    private final ThroughputModeModel              throughputModeModel;
    
    private final ChannelInterferenceModeModel     channelInterferenceModeModel;
    private final ChannelInterferenceChannelModel  channelInterferenceChannelModel;

    private final NetworkHealthPassConditionModel  networkHealthPassConditionModel;

    private final ChannelViewModeModel             channelViewModeModel;
    private final CalculationModeModel             calculationModeModel;

    private final ValueChannelOptionsModel         spectrumUtilizationChannelOptionsModel;
    private final ValueChannelOptionsModel         spectrumChannelPowerOptionsModel;

    private final AssociationModeModel             associationModeModel;
    private final MutualAPSignalModeModel          mutualAPSignalModeModel;
    
    /**
     * A second NoiseTypeModel, from the noise-type selection option rather than the noise-type
     * option. It is bound to the domain's current-noise-type property, while noiseTypeModel drives
     * effectiveNoiseType and pos-system invalidation.
     */
    private final NoiseTypeModel                   noiseTypeSelectionModel;

    private final SignalStrengthLimitSlider        numberOfAPsSignalStrengthLimitSlider;
    private final SignalStrengthLimitSlider        channelInterferenceSignalStrengthLimitSlider;
    private final AssociationLimitOption           channelInterferenceAssociationLimitOption;
    private final SignalStrengthLimitSlider        channelBandwidthSignalStrengthLimitSlider;
    private final SignalStrengthLimitSlider        apsInContentionDomainCCAThresholdSlider;
    private final SignalStrengthLimitSlider        apsInContentionDomainRoamingThresholdSlider;
    private final SignalStrengthLimitSlider        bluetoothSignalStrengthLimitSlider;
    
    private final ObjectSelection<ExtrapolationModeEnumTypeValue> extrapolationModeSelection;
    /**
     * Wraps an active-adapter view derived from visualizationAdapterSelection, so it follows that
     * same selection.
     */
    private final ProxyActiveWlanAdapter           activeWlanAdapter;

    private final EffectiveNoiseType               effectiveNoiseType;
    private final QuickFrequencyBandFilterModel    quickFrequencyBandFilterModel;
    private final ReceiverHeightOption             receiverHeightOption;

    /**
     * Every argument is dereferenced during construction, including extrapolationModeSelection
     * when listeners are registered, so none may be null.
     */
    public VisualizationOptionsModel(ObjectSelection<ExtrapolationModeEnumTypeValue> extrapolationModeSelection,
                                     WlanAdapterService wlanAdapterService,
                                     SiteSurveyDomainNoiseType siteSurveyDomainNoiseType,
                                     SiteSurveyDomainAutomaticThroughputModeController throughputModeController,
                                     SiteSurveyDomainAutomaticDataRateModeController dataRateModeController,
                                     LengthUnitSetting lengthUnitSetting) {

        this.extrapolationModeSelection = extrapolationModeSelection;
        visualizationAdapterSelection = wlanAdapterService.getWlanAdapterSelection();
        view = new VisualizationOptionsView();
        visualizationOpacitySlider = view.getVisualizationOpacitySlider();
        nthStrongestSignalStrengthModel = view.getSignalStrengthChannelOption().getNthStrongestSignalStrengthModel();
        signalStrengthChannelModel = view.getSignalStrengthChannelOption().getSignalStrengthChannelModel();
        noiseFloorOption = view.getNoiseFloorOption();
        noiseOptionsModel = view.getMeasuredNoiseOption().getNoiseOptionsModel();
        channelInterferenceChannelModel = view.getChannelInterferenceChannelOption().getChannelInterferenceChannelModel();
        channelInterferenceModeModel = view.getChannelInterferenceModeOption().getChannelInterferenceModeModel();
        networkHealthPassConditionModel = view.getNetworkHealthPassConditionOption().getNetworkHealthPassConditionModel();
        channelViewModeModel = view.getChannelViewModeOption().getChannelViewModeModel();
        calculationModeModel = view.getCalculationModeOption().getCalculationModeModel();
        spectrumUtilizationChannelOptionsModel = view.getSpectrumUtilizationOption().getUtilizationChannelOptionsModel();
        spectrumChannelPowerOptionsModel = view.getSpectrumChannelPowerOption().getChannelPowerAtChannelOptionsModel();
        associationModeModel = view.getAssociationModeOption().getAssociationModeModel();
        
        mutualAPSignalModeModel = view.getMutualAPSignalModeOption().getSignalUsageModeModel();
        
        NoiseTypeSelectionOption noiseTypeSelectionOption = view.getNoiseTypeSelectionOption();
        // Binds this option to the domain's current-noise-type property before its model is read
        // out in the next step.
        noiseTypeSelectionOption.setupCurrentNoiseOptionBinding(siteSurveyDomainNoiseType.getCurrentNoiseTypeProperty());
        noiseTypeSelectionModel = noiseTypeSelectionOption.getNoiseTypeModel();
        // Both noise-type combo boxes receive their list-cell setup from the same domain object,
        // here and again for noiseTypeModel below.
        siteSurveyDomainNoiseType.setupNoiseTypeListCellToComboBox(noiseTypeSelectionModel.getComboBox());

        noiseTypeModel = view.getNoiseTypeOption().getNoiseTypeModel();
        siteSurveyDomainNoiseType.setupNoiseTypeListCellToComboBox(noiseTypeModel.getComboBox());
        dataRateModeModel = view.getDataRateModeOption().getDatarateTypeModel();
        // The data-rate and throughput models each get their domain's automatic-mode controller
        // injected here; the models store no other reference to those controllers in this class.
        dataRateModeModel.setDomainAutomaticDataRateModeController(dataRateModeController);

        throughputModeModel = view.getThroughputModeOption().getThroughputTypeModel();
        throughputModeModel.setDomainAutomaticThroughputModeController(throughputModeController);

        receiverHeightOption = view.getReceiverHeightOption();
        // Hands the length-unit setting to the receiver-height option.
        receiverHeightOption.setLengthUnitSelection(lengthUnitSetting);
        
        // Binds the adapter option to the service's selection before its model is fetched on the
        // next line.
        view.getAdapterSelectionOption().setupAdapterSelection(visualizationAdapterSelection);
        adapterSelectionModel = view.getAdapterSelectionOption().getAdapterSelectionModel();
        channelInterferenceSignalStrengthLimitSlider = view.getChannelInterferenceMinimumSignalStrengthOption().getSlider();
        channelInterferenceAssociationLimitOption = view.getChannelInterferenceAssociationLimitOption();

        numberOfAPsSignalStrengthLimitSlider = view.getNumApsMinimumSignalStrengthOption().getSlider();
        apsInContentionDomainCCAThresholdSlider = view.getApsInContentionDomainCCAThresholdOption().getSlider();
        apsInContentionDomainRoamingThresholdSlider = view.getApsInContentionDomainRoamingThresholdOption().getSlider();
        channelBandwidthSignalStrengthLimitSlider = view.getChannelBandwidthMinSigStrOption().getSlider();
        bluetoothSignalStrengthLimitSlider = view.getBluetoothSignalStrengthLimitOption().getSlider();
        // Built from the same selection object that the view's adapter option was bound to above.
        activeWlanAdapter = new ProxyActiveWlanAdapter(
                new ActiveWlanAdapterFromWlanAdapterSelection(visualizationAdapterSelection));
        quickFrequencyBandFilterModel = new QuickFrequencyBandFilterModel();
        // Combines noiseTypeModel, not noiseTypeSelectionModel, with the domain noise type.
        effectiveNoiseType = new EffectiveNoiseType(noiseTypeModel, siteSurveyDomainNoiseType);
        // Must stay last: the listener registration dereferences nearly every field, and calling
        // it earlier would hit unassigned fields and throw NullPointerException.
        informListenersOnAnyChangeInOptions();
    }

    /**
     * Creates two forwarding listeners and attaches each source to exactly one of them. A given
     * change therefore fires only one channel, and a subscriber that needs both kinds must
     * register on both. Noise floor and receiver height are attached through
     * addScheduledUpdateListener, while the other sources use their plain add methods.
     */
    private void informListenersOnAnyChangeInOptions() {
        UpdateListener visualizationListener = new UpdateListener() {
            @Override
            public void stateUpdated() {
                LOGGER.debug("visualization options changed, informing visualizationUpdateSupport");
                visualizationUpdateSupport.stateUpdated();
            }
        };

        UpdateListener posSysInvalidationListener = new UpdateListener() {
            @Override
            public void stateUpdated() {
                LOGGER.debug("visualization options changed, informing posSysInvalidationUpdateSupport");
                posSysInvalidationUpdateSupport.stateUpdated();
            }
        };

        // Pos-system group: the adapter selection, noise floor, receiver height and, further down,
        // noiseTypeModel.
        adapterSelectionModel.addUpdateListener(posSysInvalidationListener);
        noiseFloorOption.addScheduledUpdateListener(posSysInvalidationListener);
        receiverHeightOption.addScheduledUpdateListener(posSysInvalidationListener);
        nthStrongestSignalStrengthModel.addUpdateListener(visualizationListener);
        signalStrengthChannelModel.addUpdateListener(visualizationListener);
        noiseOptionsModel.addNoiseOptionsUpdateListener(visualizationListener);
        // Although it is listed among the visualization sources, a noise-type change invalidates
        // the pos-system result and goes to that channel instead.
        noiseTypeModel.addUpdateListener(posSysInvalidationListener);

        throughputModeModel.addUpdateListener(visualizationListener);
        dataRateModeModel.addUpdateListener(visualizationListener);

        channelInterferenceChannelModel.addUpdateListener(visualizationListener);
        channelInterferenceModeModel.addUpdateListener(visualizationListener);

        networkHealthPassConditionModel.addUpdateListener(visualizationListener);

        channelViewModeModel.addUpdateListener(visualizationListener);
        calculationModeModel.addUpdateListener(visualizationListener);

        spectrumUtilizationChannelOptionsModel.addUpdateListener(visualizationListener);
        spectrumChannelPowerOptionsModel.addUpdateListener(visualizationListener);

        associationModeModel.addUpdateListener(visualizationListener);

        mutualAPSignalModeModel.addUpdateListener(visualizationListener);
        
        // Each signal-strength limit slider and the association limit option only trigger a
        // redraw-type update; none of them invalidates the pos-system result.
        numberOfAPsSignalStrengthLimitSlider.addUpdateListener(visualizationListener);
        channelInterferenceSignalStrengthLimitSlider.addUpdateListener(visualizationListener);
        channelInterferenceAssociationLimitOption.addUpdateListener(visualizationListener);
        apsInContentionDomainCCAThresholdSlider.addUpdateListener(visualizationListener);
        apsInContentionDomainRoamingThresholdSlider.addUpdateListener(visualizationListener);
        channelBandwidthSignalStrengthLimitSlider.addUpdateListener(visualizationListener);
        bluetoothSignalStrengthLimitSlider.addUpdateListener(visualizationListener);

        // The extrapolation selection uses its own selection-listener method. Its changes reach
        // only the visualization channel.
        extrapolationModeSelection.addSelectionUpdateListener(visualizationListener);
    }

    /**
     * Adds a listener that is triggered when some properties that invalidate
     * the pos system calculation result have changed.
     */
    public void addPosSysInvalidationListener(UpdateListener listener) {
        // Not called for visualization-only changes such as sliders or mode switches; register
        // with addUpdateListener as well if those matter.
        posSysInvalidationUpdateSupport.addUpdateListener(listener);
    }

    /**
     * Adds a listener that is triggered if the options for visualization need
     * to be updated.
     */
    public void addUpdateListener(UpdateListener listener) {
        // Not called for adapter, noise-floor, receiver-height or noise-type changes, because
        // those are forwarded only to the pos-system channel.
        visualizationUpdateSupport.addUpdateListener(listener);
    }

    /**
     * Same view instance from which all the option models returned below were taken.
     */
    public VisualizationOptionsView getVisualizationOptionsView() {
        return view;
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
     * Follows visualizationAdapterSelection through the wrapper built in the constructor.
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
     * Returns the model that feeds effectiveNoiseType and pos-system invalidation, as opposed to
     * getNoiseTypeSelectionModel.
     */
    public NoiseTypeModel getNoiseTypeModel() {
        return noiseTypeModel;
    }

    /**
     * Returns the model bound to the domain's current-noise-type property; this class registers no
     * change listener on it.
     */
    public NoiseTypeModel getNoiseTypeSelectionModel() {
        return noiseTypeSelectionModel;
    }

    /**
     * Built from noiseTypeModel and the domain noise type passed to the constructor.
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
     * Exposes the support object itself, so callers can fire it as well as subscribe to it.
     */
    public UpdateSupport getVisualizationUpdateSupport() {
        return visualizationUpdateSupport;
    }

    /**
     * Created directly in the constructor rather than taken from the view, and not wired to either
     * update channel here.
     */
    public QuickFrequencyBandFilterModel getFrequencyBandSelection() {
        return quickFrequencyBandFilterModel;
    }

    /**
     * This class attaches no listener to the opacity slider, so its changes reach neither channel
     * through this model.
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

}
