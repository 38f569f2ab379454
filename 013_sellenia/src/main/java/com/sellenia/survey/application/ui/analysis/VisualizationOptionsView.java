/*
 * Builds and maintains one vertical panel of heatmap visualization settings whose rows change at
 * run time. The constructor creates every option control once and fills the panel with the shared
 * basic rows. The public clearOptions, addBasicOptions and add methods rebuild the panel for
 * another analysis, and the getters return those same option objects so callers can read or wire
 * their values. Every row goes through addToOptions, which ignores rows already present and uses
 * the basicOptionsAdded flag to insert the second section title in front of the first extra row. A
 * delayed action shows a warning notification after a slot size change.
 */
package com.sellenia.survey.application.ui.analysis;

import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.brand.ESSFont;
import com.sellenia.sitesurvey.heatmap.ProtectedDelayAction;
import com.sellenia.sitesurvey.heatmap.mode.VisualizationMode;
import com.sellenia.sitesurvey.heatmap.options.OpacitySlider;
import com.sellenia.sitesurvey.heatmap.options.servicearea.AssociationModeOption;
import com.sellenia.sitesurvey.util.essNotifications.NotificationsUtil;
import com.sellenia.survey.application.ui.analysis.options.AdapterSelectionOption;
import com.sellenia.survey.application.ui.analysis.options.AssociationLimitOption;
import com.sellenia.survey.application.ui.analysis.options.BluetoothSignalStrengthLimitOption;
import com.sellenia.survey.application.ui.analysis.options.CalculationModeOption;
import com.sellenia.survey.application.ui.analysis.options.ChannelInterferenceChannelOption;
import com.sellenia.survey.application.ui.analysis.options.ChannelInterferenceModeOption;
import com.sellenia.survey.application.ui.analysis.options.ChannelViewModeOption;
import com.sellenia.survey.application.ui.analysis.options.DataRateModeOption;
import com.sellenia.survey.application.ui.analysis.options.MeasuredNoiseOption;
import com.sellenia.survey.application.ui.analysis.options.MutualAPSignalModeOption;
import com.sellenia.survey.application.ui.analysis.options.NetworkHealthPassConditionOption;
import com.sellenia.survey.application.ui.analysis.options.NoiseFloorOption;
import com.sellenia.survey.application.ui.analysis.options.NoiseTypeOption;
import com.sellenia.survey.application.ui.analysis.options.NoiseTypeSelectionOption;
import com.sellenia.survey.application.ui.analysis.options.PredictionModeOption;
import com.sellenia.survey.application.ui.analysis.options.ReceiverHeightOption;
import com.sellenia.survey.application.ui.analysis.options.SignalStrengthChannelOption;
import com.sellenia.survey.application.ui.analysis.options.SignalStrengthLimitOption;
import com.sellenia.survey.application.ui.analysis.options.SpectrumChannelPowerOption;
import com.sellenia.survey.application.ui.analysis.options.SpectrumUtilizationOption;
import com.sellenia.survey.application.ui.analysis.options.SpeedVsAccuracyOption;
import com.sellenia.survey.application.ui.analysis.options.SpeedVsAccuracySlider;
import com.sellenia.survey.application.ui.analysis.options.ThroughputModeOption;
import com.sellenia.survey.application.ui.analysis.options.VisualizationModeOption;
import com.sellenia.survey.application.ui.analysis.options.VisualizationOpacityOption;
import com.sellenia.survey.application.ui.analysis.options.VisualizationOption;
import com.sellenia.survey.model.adapter.WlanAdapter;
import com.sellenia.wifi.physics.LengthUnit;

import java.text.MessageFormat;
import java.util.concurrent.TimeUnit;

import javafx.beans.property.SimpleBooleanProperty;
import javafx.geometry.Insets;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.layout.Pane;
import javafx.scene.layout.VBox;

/**
 * Holds one instance of each option for its whole life. Rebuilding the panel only changes which of
 * these instances are children of optionRows; they are re-added, never recreated.
 */
public class VisualizationOptionsView {

    private static final String SHARED_OPTIONS_TITLE = Messages.getString("VisualizationOptionsView.SharedOptionsTitle");
    private static final String SPECIFIC_OPTIONS_TITLE = Messages.getString("VisualizationOptionsView.VisualizationSpecificOptionsTitle");
    /**
     * Starting limits for the two contention-domain threshold options built in
     * createSignalStrengthLimitSliderOption.
     */
    private static final int DEFAULT_CCA_THRESHOLD = -85;
    private static final int DEFAULT_ROAMING_THRESHOLD = -75;
    private static final double POPUP_PADDING = 20.0;
    /**
     * Starting limits for the channel interference and number-of-APs limit options. Unlike the two
     * private defaults above, these are public.
     */
    public static final int DEFAULT_CHANNEL_OVERLAP_SIGNAL_STRENGTH_LIMIT = -85;
    public static final int DEFAULT_NUMAPS_SIGNAL_STRENGTH_LIMIT = -75;

    /**
     * Spacing between rows. The specific-options title also uses it as its top padding, so that
     * section sits about twice as far from the row above it.
     */
    public static final int OPTIONS_VGAP = 15;

    /**
     * Popup sizing constants. Only the insets are applied in this class, as the padding of
     * optionRows.
     */
    public static final double POPUP_TOTAL_WIDTH = 450.0;
    public static final Insets POPUP_INSETS = new Insets(POPUP_PADDING);

    /**
     * The only panel this class hands out. Its children are the rows now on screen, in the order
     * they were first added.
     */
    private final VBox optionRows;

    // options that can respond to project selections are created when object is created.
    private final VisualizationModeOption visualizationModeOption;
    private final SpeedVsAccuracyOption speedVsAccuracyOption;
    private final VisualizationOpacityOption visualizationOpacityOption;
    private final PredictionModeOption predictionModeOption;
    private final SignalStrengthChannelOption signalStrengthChannelOption;
    private final NoiseFloorOption noiseFloorOption;
    private final MeasuredNoiseOption measuredNoiseOption;
    private final NoiseTypeOption noiseTypeOption;
    private final ThroughputModeOption throughputModeOption;
    private final DataRateModeOption dataRateModeOption;
    private final ChannelInterferenceChannelOption channelInterferenceChannelOption;
    private final ChannelInterferenceModeOption channelInterferenceModeOption;
    private final NetworkHealthPassConditionOption networkHealthPassConditionOption;
    private final CalculationModeOption calculationModeOption;
    private final ChannelViewModeOption channelViewModeOption;
    private final SpectrumChannelPowerOption spectrumChannelPowerOption;
    private final SpectrumUtilizationOption spectrumUtilizationOption;
    private final AssociationModeOption associationModeOption;
    private final ReceiverHeightOption receiverHeightOption;
    private final MutualAPSignalModeOption mutualAPSignalModeOption;
    private final NoiseTypeSelectionOption noiseTypeSelectionOption;

    /**
     * True from the end of addBasicOptions until the next new row is added or the panel is
     * cleared. While it is true, the next new row gets the specific-options title placed before
     * it.
     */
    private final SimpleBooleanProperty basicOptionsAdded = new SimpleBooleanProperty(false);

    /**
     * Both title nodes are built once, so the contains check in addToOptions recognises them on
     * later calls and never adds a title twice.
     */
    private Pane sharedOptionsTitleNode;
    private Pane specificOptionsTitleNode;

    // additional options get enabled by specific analyses,
    // so we need to just keep them around and put on screen when requested:
    private SignalStrengthLimitOption channelInterferenceMinSigStrOption;
    private AssociationLimitOption channelInterferenceAssociationLimitOption;
    private SignalStrengthLimitOption numApsMinSigStrOption;
    private SignalStrengthLimitOption channelBandwidthMinSigStrOption;
    private SignalStrengthLimitOption apsInContentionDomainCCAThresholdOption;
    private SignalStrengthLimitOption apsInContentionDomainRoamingThresholdOption;
    private BluetoothSignalStrengthLimitOption bluetoothSignalStrengthLimitOption;
    private final AdapterSelectionOption adapterSelectionOption;
    /**
     * Runs the slot size warning 2000 ms after it is requested; see showSlotSizeChangedWarning.
     */
    private final ProtectedDelayAction slotSizeWarningAction;

    public VisualizationOptionsView() {
        // this contains selected set of options
        optionRows = new VBox(OPTIONS_VGAP);
        optionRows.setPadding(POPUP_INSETS);

        sharedOptionsTitleNode = createOptionTitleLabelNode(SHARED_OPTIONS_TITLE, 0);
        // The shared title gets no top padding because it is the first row, while the specific
        // title gets OPTIONS_VGAP to set its section apart.
        specificOptionsTitleNode = createOptionTitleLabelNode(SPECIFIC_OPTIONS_TITLE, OPTIONS_VGAP);

        visualizationModeOption = new VisualizationModeOption();
        speedVsAccuracyOption = new SpeedVsAccuracyOption();
        visualizationOpacityOption = new VisualizationOpacityOption();
        predictionModeOption = new PredictionModeOption();
        signalStrengthChannelOption = new SignalStrengthChannelOption();
        noiseFloorOption = new NoiseFloorOption();
        measuredNoiseOption = new MeasuredNoiseOption();
        noiseTypeOption = new NoiseTypeOption();
        throughputModeOption = new ThroughputModeOption();
        dataRateModeOption = new DataRateModeOption();
        channelInterferenceChannelOption = new ChannelInterferenceChannelOption();
        channelInterferenceModeOption = new ChannelInterferenceModeOption();
        networkHealthPassConditionOption = new NetworkHealthPassConditionOption();
        channelViewModeOption = new ChannelViewModeOption();
        spectrumUtilizationOption = new SpectrumUtilizationOption();
        spectrumChannelPowerOption = new SpectrumChannelPowerOption();
        associationModeOption = new AssociationModeOption();
        receiverHeightOption = new ReceiverHeightOption();
        // Assigns the seven non-final limit options, which the add and get methods below rely on
        // being non-null.
        createSignalStrengthLimitSliderOption();
        // Must come after noiseFloorOption and measuredNoiseOption are assigned, because Java
        // rejects reading a blank final field before it is set. The selection option receives the
        // same two instances that the getters return.
        noiseTypeSelectionOption = new NoiseTypeSelectionOption(noiseFloorOption, measuredNoiseOption);
        adapterSelectionOption = new AdapterSelectionOption();
        calculationModeOption = new CalculationModeOption();
        mutualAPSignalModeOption = new MutualAPSignalModeOption();
        // Leaves the panel showing the basic rows from the start, with a zoom option that cannot
        // be hidden and meters as the unit. Callers can pass other values through a later
        // addBasicOptions.
        addBasicOptions(false, LengthUnit.METERS);

        slotSizeWarningAction = new ProtectedDelayAction(2000, TimeUnit.MILLISECONDS);
    }

    /**
     * Creates a bold section heading. topPaddingInPX adds space above the text only.
     */
    private Pane createOptionTitleLabelNode(String title , int topPaddingInPX) {
        Label label = new Label(title);
        label.setPadding(new Insets(topPaddingInPX,0,0,0));
        label.setFont(ESSFont.REGULAR.getJFXFont(12));
        // Bold weight comes from an inline style set on top of the regular font.
        label.setStyle("-fx-font-weight: bold");
        // Wraps the label in the same label-less row layout the options use, which also yields the
        // Pane that addToOptions expects.
        return VisualizationOption.getOptionWithoutLabel(label);
    }

    /**
     * Builds the seven limit options. Only the two contention-domain thresholds get explicit
     * caption text; the others rely on their own class defaults.
     */
    private void createSignalStrengthLimitSliderOption() {
        channelInterferenceMinSigStrOption = new SignalStrengthLimitOption(DEFAULT_CHANNEL_OVERLAP_SIGNAL_STRENGTH_LIMIT);
        channelInterferenceAssociationLimitOption = new AssociationLimitOption();
        numApsMinSigStrOption = new SignalStrengthLimitOption(DEFAULT_NUMAPS_SIGNAL_STRENGTH_LIMIT);
        // Uses the no-argument constructor, so its starting limit comes from
        // SignalStrengthLimitOption itself rather than from a constant here.
        channelBandwidthMinSigStrOption = new SignalStrengthLimitOption();
        bluetoothSignalStrengthLimitOption = new BluetoothSignalStrengthLimitOption();
        apsInContentionDomainCCAThresholdOption = new SignalStrengthLimitOption(
                DEFAULT_CCA_THRESHOLD,
                "CCA threshold"
        );
        apsInContentionDomainRoamingThresholdOption = new SignalStrengthLimitOption(
                DEFAULT_ROAMING_THRESHOLD,
                "Roaming threshold"
        );
    }

    /**
     * Returns the live panel, so later add and clear calls change what is already on screen
     * without handing out a new node.
     */
    public Pane getOptionsPanel() {
        return optionRows;
    }

    /**
     * Adds node once, at the end. For example, after addBasicOptions the flag is true, so a call
     * with throughputModeOption first adds the specific-options title and then the throughput row.
     * A second call with another row sees the flag false and adds only that row. A node that is
     * already present changes nothing, and the flag keeps its value.
     */
    private void addToOptions(Pane node) {
        if (!optionRows.getChildren().contains(node)) {
            if (basicOptionsAdded.get()) {
                // Clearing the flag before the nested call keeps that call from trying to add the
                // title again.
                basicOptionsAdded.set(false);
                addVisualizationSpecificOptionsTitle();
            }
            optionRows.getChildren().add(node);
        }
    }

    /**
     * Removes every row and resets the flag. The shared title, and everything else, returns only
     * when addBasicOptions or the single add methods are called again.
     */
    public void clearOptions() {
        optionRows.getChildren().clear();
        basicOptionsAdded.set(false);
    }

    /**
     * Adds the shared title, mode, speed/accuracy, opacity and prediction rows in that order. The
     * flag is set last so these rows never trigger the specific title. Calling this again with the
     * rows still present adds nothing new, but it still refreshes the slider and re-arms the
     * title.
     */
    public void addBasicOptions(boolean canHideZoomOption, LengthUnit lengthUnit) {
        addSharedOptionsTitle();
        addVisualizationModeOption();
        addSpeedVsAccuracyOption(canHideZoomOption, lengthUnit);
        addVisualizationOpacityOption();
        addSignalPredictionModeOption();
        basicOptionsAdded.set(true);
    }

    /**
     * Public so callers can restore the heading on its own. It is a no-op when the heading is
     * already present.
     */
    public void addSharedOptionsTitle() {
        addToOptions(sharedOptionsTitleNode);
    }

    private void addVisualizationSpecificOptionsTitle() {
        addToOptions(specificOptionsTitleNode);
    }

    private void addVisualizationModeOption() {
        addToOptions(visualizationModeOption);
    }

    private void addSpeedVsAccuracyOption(boolean canHideZoomOption, LengthUnit lengthUnit) {
        // The refresh runs before the contains check, so a new zoom setting or length unit reaches
        // the slider even when the row is already on screen.
        speedVsAccuracyOption.refreshSliderToShow(canHideZoomOption, lengthUnit);
        addToOptions(speedVsAccuracyOption);
    }

    public void addVisualizationOpacityOption() {
        addToOptions(visualizationOpacityOption);
    }

    private void addSignalPredictionModeOption() {
        addToOptions(predictionModeOption);
    }

    public void addNoiseFloorOption() {
        addToOptions(noiseFloorOption);
    }

    private void addMeasuredNoiseOption() {
        addToOptions(measuredNoiseOption);
    }

    private void addSimulatedAndMeasuredNoiseOptions() {
        // measured noise option is shown through the noise type selection option
        noiseTypeSelectionOption.refreshDisplayedNoiseOption();
        // As with the speed slider, the refresh happens even if the row is already present and
        // addToOptions then skips it.
        addToOptions(noiseTypeSelectionOption);
    }

    /**
     * Adds appropriate noise options to the visualization options view.
     * @param addMeasuredOnly if true, shows the measured noise option instead of the
     *                        regular noise floor option.
     */
    public void addNoiseOptions(boolean addMeasuredOnly) {
        // The measured-only case shows just the measured noise row. Otherwise the combined
        // selection row is shown, and it wraps both the noise floor option and the measured noise
        // option.
        if (addMeasuredOnly) {
            addMeasuredNoiseOption();
        } else {
            addSimulatedAndMeasuredNoiseOptions();
        }
    }

    public void addNoiseTypeOption() {
        addToOptions(noiseTypeOption);
    }

    public void addThroughputModeOption() {
        addToOptions(throughputModeOption);
    }

    public void addDataRateModeOption() {
        addToOptions(dataRateModeOption);
    }

    /**
     * Adds the four channel interference rows in display order: mode, channel, minimum signal
     * strength, then association limit. A row that is already present keeps its earlier position.
     */
    public void addChannelInterferenceOptions() {
        addChannelInterferenceModeOption();
        addChannelInterferenceChannelOption();
        addChannelInterferenceMinSigStrOption();
        addChannelInterferenceAssociationLimitOption();
    }

    public void addChannelInterferenceChannelOption() {
        addToOptions(channelInterferenceChannelOption);
    }

    public void addChannelInterferenceModeOption() {
        addToOptions(channelInterferenceModeOption);
    }

    public void addChannelInterferenceMinSigStrOption() {
        addToOptions(channelInterferenceMinSigStrOption);
    }

    public void addChannelInterferenceAssociationLimitOption() {
        addToOptions(channelInterferenceAssociationLimitOption);
    }

    /**
     * Adds minimum required signal strength options to the options view.
     * Currently calls {@link #addNumberOfApsMinSigStrOption()}.
     */
    public void addMinSigStrOption() {
        // Delegates to the number-of-APs option, so it shares that option's state and starting
        // limit of -75.
        addNumberOfApsMinSigStrOption();
    }

    public void addNumberOfApsMinSigStrOption() {
        addToOptions(numApsMinSigStrOption);
    }

    /**
     * Getter kept next to its add method. Unlike the other rows, this option is reached through a
     * public getter without being wrapped.
     */
    public SignalStrengthLimitOption getChannelBandwidthMinSigStrOption() {
        return channelBandwidthMinSigStrOption;
    }

    public void addChannelBandwidthMinSigStrOption() {
        addToOptions(channelBandwidthMinSigStrOption);
    }

    public void addApsInContentionDomainCCAThresholdOption(){
        addToOptions(apsInContentionDomainCCAThresholdOption);
    }

    public void addApsInContentionDomainRoamingThresholdOption() {
        addToOptions(apsInContentionDomainRoamingThresholdOption);
    }

    public void addBluetoothCoverageSignalStrengthLimitOption() {
        addToOptions(bluetoothSignalStrengthLimitOption);
    }

    public void addNetworkHealthPassConditionOption() {
        addToOptions(networkHealthPassConditionOption);
    }

    public void addChannelViewModeOption() {
        addToOptions(channelViewModeOption);
    }

    public void addSpectrumUtilizationOption() {
        addToOptions(spectrumUtilizationOption);
    }

    public void addSpectrumChannelPowerOption() {
        addToOptions(spectrumChannelPowerOption);
    }

    public void addAssociationModeOption() {
        addToOptions(associationModeOption);
    }

    public void addReceiverHeightOption() {
        addToOptions(receiverHeightOption);
    }

    public void addCalculationModeOption() {
        // intentionally does not add the calculation mode option
    }


    public void addMutualAPSignalModeOption() {
        addToOptions(mutualAPSignalModeOption);
    }

    /**
     * Show slot size change warning after some delay.
     * @param previousOption to show in the text
     * @param newOption to show in the text
     * @param useSimpleSlotTitles for more readable notification
     * @param meters unit used in the slot titles
     */
    public void showSlotSizeChangedWarning(final SpeedVsAccuracy previousOption,
                                           final SpeedVsAccuracy newOption,
                                           final boolean useSimpleSlotTitles,
                                           final LengthUnit meters) {
        // The lambda reads both options and builds the text only when the delayed action runs, not
        // when the warning is requested.
        slotSizeWarningAction.runDelayed(() -> {
            StringBuilder msg = new StringBuilder();
            final String warningText = Messages.getString("SiteSurveyAnalysisOptionsView.slotSizeWarningText");
            msg.append(Messages.getString("SiteSurveyAnalysisOptionsView.slotSizeWarningFirstline"));
            msg.append("\n");
            // The titles of previousOption and newOption fill arguments 0 and 1 of the localized
            // pattern. Both are built with the same title style and length unit.
            msg.append(MessageFormat.format(warningText,
                    previousOption.getTitle(useSimpleSlotTitles, meters),
                    newOption.getTitle(useSimpleSlotTitles, meters)));
            // Shows the warning with a localized title; the body is the first line, a line break,
            // then the formatted change text.
            NotificationsUtil.createWarningNotification(Messages.getString("SiteSurveyAnalysisOptionsView.slotSizeWarningTitle"), msg.toString());
        });
    }

    public AdapterSelectionOption getAdapterSelectionOption() { return adapterSelectionOption; }
    /**
     * Delegates to the adapter option and returns its combo box. This option is not placed on the
     * panel by this class.
     */
    public ComboBox<WlanAdapter> getAdapterSelectionComboBox() { return adapterSelectionOption.getAdapterSelectionComboBox(); }

    public VisualizationModeOption getVisualizationModeOption() {
        return visualizationModeOption;
    }

    public void setPointModeEnabledState(boolean enabled) {
        // Inverts the flag, because the option exposes a disable call rather than an enable call.
        visualizationModeOption.disablePointMode(!enabled);
    }

    public void selectVisualizationMode(VisualizationMode visualizationMode) {
        // Delegates to the visualization mode option and changes only the selection. It does not
        // add the row to the panel.
        visualizationModeOption.selectVisualizationMode(visualizationMode);
    }

    public SpeedVsAccuracySlider getSpeedVsAccuracySlider() {
        return speedVsAccuracyOption.getSlider();
    }

    public void setSpeedVsAccuracyDisabled(boolean disable) {
        // Disabling affects the whole speed/accuracy row, whether or not it is currently on the
        // panel.
        speedVsAccuracyOption.setDisable(disable);
    }

    public OpacitySlider getVisualizationOpacitySlider() {
        return visualizationOpacityOption.getSlider();
    }

    public PredictionModeOption getPredictionModeOption() {
        return predictionModeOption;
    }

    /**
     * No add method here places this option on the panel; it is only reachable through this
     * getter.
     */
    public SignalStrengthChannelOption getSignalStrengthChannelOption() {
        return signalStrengthChannelOption;
    }

    public NoiseFloorOption getNoiseFloorOption() {
        return noiseFloorOption;
    }

    public NoiseTypeOption getNoiseTypeOption() {
        return noiseTypeOption;
    }

    public MeasuredNoiseOption getMeasuredNoiseOption() {
        return measuredNoiseOption;
    }

    /**
     * This is the composite row used by addNoiseOptions(false). It shares its inner noise options
     * with the getters above.
     */
    public NoiseTypeSelectionOption getNoiseTypeSelectionOption() {
        return noiseTypeSelectionOption;
    }

    public DataRateModeOption getDataRateModeOption() {
        return dataRateModeOption;
    }

    public ThroughputModeOption getThroughputModeOption() {
        return throughputModeOption;
    }

    public ChannelInterferenceModeOption getChannelInterferenceModeOption() {
        return channelInterferenceModeOption;
    }

    public ChannelInterferenceChannelOption getChannelInterferenceChannelOption() {
        return channelInterferenceChannelOption;
    }

    /**
     * Same instance that addChannelInterferenceOptions places on the panel, with a starting limit
     * of -85.
     */
    public SignalStrengthLimitOption getChannelInterferenceMinimumSignalStrengthOption() {
        return channelInterferenceMinSigStrOption;
    }

    public AssociationLimitOption getChannelInterferenceAssociationLimitOption() {
        return channelInterferenceAssociationLimitOption;
    }

    public SignalStrengthLimitOption getNumApsMinimumSignalStrengthOption() {
        return numApsMinSigStrOption;
    }

    /**
     * The return type is widened to SignalStrengthLimitOption, which the Bluetooth option can be
     * returned as.
     */
    public SignalStrengthLimitOption getBluetoothSignalStrengthLimitOption(){
        return bluetoothSignalStrengthLimitOption;
    }

    public SignalStrengthLimitOption getApsInContentionDomainCCAThresholdOption() {
        return apsInContentionDomainCCAThresholdOption;
    }

    public SignalStrengthLimitOption getApsInContentionDomainRoamingThresholdOption() {
        return apsInContentionDomainRoamingThresholdOption;
    }

    public NetworkHealthPassConditionOption getNetworkHealthPassConditionOption() {
        return networkHealthPassConditionOption;
    }

    /**
     * Returns an option that addCalculationModeOption deliberately leaves off the panel, so its
     * value is only what callers set through this reference.
     */
    public CalculationModeOption getCalculationModeOption() {
        return calculationModeOption;
    }

    public ChannelViewModeOption getChannelViewModeOption() {
        return channelViewModeOption;
    }

    public SpectrumUtilizationOption getSpectrumUtilizationOption() { return spectrumUtilizationOption; }

    public SpectrumChannelPowerOption getSpectrumChannelPowerOption() { return spectrumChannelPowerOption; }

    public AssociationModeOption getAssociationModeOption() { return associationModeOption; }

    public ReceiverHeightOption getReceiverHeightOption() { return receiverHeightOption; }

    /**
     * Returns the instance that addMutualAPSignalModeOption places on the panel.
     */
    public MutualAPSignalModeOption getMutualAPSignalModeOption() { return mutualAPSignalModeOption; }
}
