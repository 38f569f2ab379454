/*
 * Collects the option models that drive heatmap visualization and routes their change
 * notifications into two listener groups. The constructor creates each sub-model with its default
 * value, then connects them once through informListenersOnAnyChangeInOptions. Changes to network
 * load, signal strength limit, nth strongest signal, channel and extrapolation mode reach the
 * visualization update listeners. Changes to adapter selection, noise options, noise type and ping
 * packet-loss display reach the position-system invalidation listeners instead. Callers register
 * with addUpdateListener or addPosSysInvalidationListener and obtain the individual sub-models
 * through the getters.
 */
package com.sellenia.sitesurvey.heatmap.options;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.commons.event.UpdateSupport;
import com.sellenia.fraction.Percentage;
import com.sellenia.sitesurvey.adapters.WlanAdapterSelection;
import com.sellenia.sitesurvey.heatmap.options.noise.NoiseOptionsModel;
import com.sellenia.sitesurvey.heatmap.options.noise.NoiseTypeModel;
import com.sellenia.sitesurvey.heatmap.options.ping.PingPacketLossDisplayTypeModel;
import com.sellenia.sitesurvey.selection.ObjectSelection;
import com.sellenia.sitesurvey.ui.heatmap.ActiveWlanAdapterFromWlanAdapterSelection;
import com.sellenia.sitesurvey.ui.heatmap.EffectiveNoiseType;
import com.sellenia.sitesurvey.ui.heatmap.SiteSurveyDomainNoiseType;
import com.sellenia.survey.application.wlanAdapter.WlanAdapterService;
import com.sellenia.visualization.VisualizationVariables;

import javax.swing.ComboBoxModel;

public class VisualizationOptionsModel {

    /**
     * The default index passed to NthStrongestSignalStrengthModel at construction.
     */
    private static final int DEFAULT_NTH_STRONGEST_AP = 0;

    /**
     * The default limit passed to SignalStrengthLimitModel at construction.
     */
    private static final int DEFAULT_SIGNAL_STRENGTH_LIMIT = -80;
    public static final Percentage DEFAULT_NETWORK_LOAD = Percentage.fromPercents(10);

    private final NetworkLoadModel networkLoadModel;
    private final SignalStrengthLimitModel signalStrengthLimitModel;
    private final NthStrongestSignalStrengthModel nthStrongestSignalStrengthModel;
    private final SignalsAtChannelModel signalsAtChannelModel;
    private final ObjectSelection<VisualizationVariables.ExtrapolationMode> extrapolationModeSelection;
    private final NoiseOptionsModel noiseOptionsModel;

    /**
     * Each sub-model notifies one of these two supports through a forwarding listener, so outside
     * listeners register here rather than on every sub-model.
     */
    private final UpdateSupport visualizationUpdateSupport= new UpdateSupport();
    private final UpdateSupport posSysInvalidationUpdateSupport = new UpdateSupport();
    private final WlanAdapterSelection visualizationAdapterSelection;
    private final NoiseTypeModel noiseTypeModel;
    private final PingPacketLossDisplayTypeModel pingPacketLossDisplayTypeModel;
    private final ProxyActiveWlanAdapter activeWlanAdapter;
    private final EffectiveNoiseType effectiveNoiseType;

    public VisualizationOptionsModel(
            ObjectSelection<VisualizationVariables.ExtrapolationMode> extrapolationModelSelection,
            WlanAdapterService wlanAdapterService, SiteSurveyDomainNoiseType siteSurveyDomainNoiseType) {

        this.extrapolationModeSelection = extrapolationModelSelection;
        this.noiseTypeModel = new NoiseTypeModel();
        // This line depends on noiseTypeModel having been assigned on the previous line. If the
        // two lines were swapped, EffectiveNoiseType would receive null.
        this.effectiveNoiseType = new EffectiveNoiseType(noiseTypeModel, siteSurveyDomainNoiseType);
        this.visualizationAdapterSelection = wlanAdapterService.getWlanAdapterSelection();
        networkLoadModel = new NetworkLoadModel(DEFAULT_NETWORK_LOAD);
        signalStrengthLimitModel = new SignalStrengthLimitModel(DEFAULT_SIGNAL_STRENGTH_LIMIT);
        nthStrongestSignalStrengthModel = new NthStrongestSignalStrengthModel(DEFAULT_NTH_STRONGEST_AP);
        signalsAtChannelModel = new SignalsAtChannelModel();
        noiseOptionsModel = new NoiseOptionsModel();
        pingPacketLossDisplayTypeModel = new PingPacketLossDisplayTypeModel();

        // The selection is fetched from the service a second time here to build the active-adapter
        // proxy, separately from the visualizationAdapterSelection field.
        activeWlanAdapter = new ProxyActiveWlanAdapter(new ActiveWlanAdapterFromWlanAdapterSelection(
                wlanAdapterService.getWlanAdapterSelection()));

        // This call must come after every sub-model field is assigned, because it calls
        // addUpdateListener on each of them.
        informListenersOnAnyChangeInOptions();
    }

    public NetworkLoadModel getNetworkLoadModel() {
        return networkLoadModel;
    }

    public SignalStrengthLimitModel getSignalStrengthLimitModel() {
        return signalStrengthLimitModel;
    }

    public NthStrongestSignalStrengthModel getNthStrongestSignalStrengthModel() {
        return nthStrongestSignalStrengthModel;
    }

    public SignalsAtChannelModel getSignalsAtChannelModel() {
        return signalsAtChannelModel;
    }

    public ObjectSelection<VisualizationVariables.ExtrapolationMode> getExtrapolationModeSelection() {
        return extrapolationModeSelection;
    }

    public void addPosSysInvalidationListener(UpdateListener listener) {
        posSysInvalidationUpdateSupport.addUpdateListener(listener);
    }

    public void addUpdateListener(UpdateListener listener) {
        visualizationUpdateSupport.addUpdateListener(listener);
    }

    private void informListenersOnAnyChangeInOptions() {
        // The two forwarding listeners are registered once on the sub-models. Listeners added to
        // the supports later still hear every change, because forwarding calls the support only
        // when a sub-model fires.
        final UpdateListener visualizationListener = new UpdateListener() {
            @Override
            public void stateUpdated() {
                visualizationUpdateSupport.stateUpdated();
            }
        };
        final UpdateListener posSysInvalidationListener = new UpdateListener() {
            @Override
            public void stateUpdated() {
                posSysInvalidationUpdateSupport.stateUpdated();
            }
        };

        networkLoadModel.addUpdateListener(visualizationListener);
        signalStrengthLimitModel.addUpdateListener(visualizationListener);
        nthStrongestSignalStrengthModel.addUpdateListener(visualizationListener);
        signalsAtChannelModel.addUpdateListener(visualizationListener);
        extrapolationModeSelection.addSelectionUpdateListener(visualizationListener);
        // Adapter selection changes go only to the invalidation group, so a visualization update
        // listener alone is not told when the adapter changes.
        visualizationAdapterSelection.addSelectionUpdateListener(posSysInvalidationListener);
        noiseOptionsModel.addUpdateListener(posSysInvalidationListener);
        noiseTypeModel.addUpdateListener(posSysInvalidationListener);
        pingPacketLossDisplayTypeModel.addUpdateListener(posSysInvalidationListener);
    }

    public WlanAdapterSelection getVisualizationAdapterSelection() {
        return visualizationAdapterSelection;
    }

    public ProxyActiveWlanAdapter getActiveWlanAdapter() {
        return activeWlanAdapter;
    }

    /**
     * Each call wraps the same adapter selection in a new combo box model, so all returned models
     * show and change one shared selection.
     */
    public ComboBoxModel createAdapterSelectionComboBoxModel() {
        return new SelectionComboBoxModel<>(
                visualizationAdapterSelection);
    }

    public NoiseOptionsModel getNoiseOptionModel() {
        return noiseOptionsModel;
    }

    public NoiseTypeModel getNoiseTypeModel() {
        return noiseTypeModel;
    }

    public EffectiveNoiseType getEffectiveNoiseType() {
        return effectiveNoiseType;
    }

    public PingPacketLossDisplayTypeModel getPingPacketLossDisplayTypeModel() {
        return pingPacketLossDisplayTypeModel;
    }
}
