/*
 * Assembles a JavaFX options panel for the heatmap visualizations from option controls that the
 * constructor creates once and keeps for the life of the view. Callers decide what is shown by
 * calling the add methods. Each add method places one of those controls into the basic, advanced
 * or legend sub-box, and a sub-box is attached to the outer padded box the first time it gets
 * content. clearOptions empties every box, so the usual cycle is to clear, call addBasicOptions,
 * and then call the mode-specific add methods. The getters hand out the same control instances, so
 * a selection made in a control survives a clear-and-rebuild. A slot-size change warning is built
 * inside a task run through a ProtectedDelayAction created with a 2000 ms delay.
 */
package com.sellenia.survey.application.ui.analysis;

import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.heatmap.ProtectedDelayAction;
import com.sellenia.sitesurvey.heatmap.mode.VisualizationMode;
import com.sellenia.sitesurvey.heatmap.options.OpacitySlider;
import com.sellenia.sitesurvey.heatmap.options.servicearea.AssociationModeOption;
import com.sellenia.sitesurvey.ui.survey.sinspector.InspectorStyle;
import com.sellenia.sitesurvey.util.essNotifications.NotificationsUtil;
import com.sellenia.survey.application.ui.analysis.options.AdapterSelectionOption;
import com.sellenia.survey.application.ui.analysis.options.AssociationLimitOption;
import com.sellenia.survey.application.ui.analysis.options.BluetoothSignalStrengthLimitOption;
import com.sellenia.survey.application.ui.analysis.options.BssColorAutoOption;
import com.sellenia.survey.application.ui.analysis.options.CalculationModeOption;
import com.sellenia.survey.application.ui.analysis.options.ChannelInterferenceChannelOption;
import com.sellenia.survey.application.ui.analysis.options.ChannelInterferenceModeOption;
import com.sellenia.survey.application.ui.analysis.options.ChannelViewModeOption;
import com.sellenia.survey.application.ui.analysis.options.DataRateModeOption;
import com.sellenia.survey.application.ui.analysis.options.LQForRadiosOption;
import com.sellenia.survey.application.ui.analysis.options.MeasuredNoiseOption;
import com.sellenia.survey.application.ui.analysis.options.MutualAPSignalModeOption;
import com.sellenia.survey.application.ui.analysis.options.NetworkHealthPassConditionOption;
import com.sellenia.survey.application.ui.analysis.options.NoiseFloorOption;
import com.sellenia.survey.application.ui.analysis.options.NoiseTypeOption;
import com.sellenia.survey.application.ui.analysis.options.NoiseTypeSelectionOption;
import com.sellenia.survey.application.ui.analysis.options.PredictionModeOption;
import com.sellenia.survey.application.ui.analysis.options.ReceiverHeightOption;
import com.sellenia.survey.application.ui.analysis.options.RefreshVisualizationSwitchOption;
import com.sellenia.survey.application.ui.analysis.options.SignalStrengthChannelOption;
import com.sellenia.survey.application.ui.analysis.options.SignalStrengthLimitOption;
import com.sellenia.survey.application.ui.analysis.options.SpectrumChannelPowerOption;
import com.sellenia.survey.application.ui.analysis.options.SpectrumUtilizationOption;
import com.sellenia.survey.application.ui.analysis.options.SpeedVsAccuracyOption;
import com.sellenia.survey.application.ui.analysis.options.SpeedVsAccuracySlider;
import com.sellenia.survey.application.ui.analysis.options.ThroughputModeOption;
import com.sellenia.survey.application.ui.analysis.options.ViewAsMobileDeviceSwitchOption;
import com.sellenia.survey.application.ui.analysis.options.VisualizationModeOption;
import com.sellenia.survey.application.ui.analysis.options.VisualizationOpacityOption;
import com.sellenia.survey.application.ui.analysis.options.VisualizationOption;
import com.sellenia.survey.model.adapter.WlanAdapter;
import com.sellenia.wifi.physics.LengthUnit;

import java.text.MessageFormat;
import java.util.concurrent.TimeUnit;

import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.layout.Pane;
import javafx.scene.layout.VBox;

/**
 * Owns every option control and the four VBoxes that lay them out. The outer box shows the basic,
 * advanced and legend sections in the order in which each one first received content after
 * construction or the last clearOptions call.
 */
public class VisualizationOptionsView {

    /**
     * Localized header that addToBasicOptions places as the first child of the basic box. It is
     * public so other views can use the same wording.
     */
    public static final String SHARED_OPTIONS_TITLE = Messages.getString("VisualizationOptionsView.SharedOptionsTitle");
    /**
     * Localized header that addToAdvancedOptions places as the first child of the advanced box.
     */
    private static final String SPECIFIC_OPTIONS_TITLE
            = Messages.getString("VisualizationOptionsView.VisualizationSpecificOptionsTitle");

    /**
     * Starting value of the contention-domain CCA threshold slider, handed to
     * SignalStrengthLimitOption in createSignalStrengthLimitSliderOption.
     */
    private final static int DEFAULT_CCA_THRESHOLD = -85;
    /**
     * Starting value of the contention-domain roaming threshold slider, also passed to
     * SignalStrengthLimitOption.
     */
    private final static int DEFAULT_ROAMING_THRESHOLD = -75;

    /**
     * Becomes a uniform inset on all four sides of the outer options box through POPUP_INSETS.
     */
    private static final double POPUP_PADDING = 40.0;

    /**
     * Starting limit of the channel interference minimum signal strength slider. It is public so
     * other code can compare against or reset to the same value.
     */
    public static final int DEFAULT_CHANNEL_OVERLAP_SIGNAL_STRENGTH_LIMIT = -85;
    /**
     * Starting limit of the number-of-APs minimum signal strength slider.
     */
    public static final int DEFAULT_NUMAPS_SIGNAL_STRENGTH_LIMIT = -75;
    /**
     * Vertical spacing between the children of each of the four VBoxes.
     */
    public static final int OPTIONS_VGAP = 15;
    public static final double POPUP_TOTAL_WIDTH = 600;
    /**
     * Applied as padding to optionsBox in the constructor. This gives 40 on each side.
     */
    public static final Insets POPUP_INSETS = new Insets(POPUP_PADDING);

    /**
     * Outer container returned by getOptionsPanel. It holds only the three section boxes below,
     * each at most once.
     */
    private final VBox optionsBox = new VBox(OPTIONS_VGAP);
    /**
     * Holds the shared header at index 0, followed by the basic options in insertion order.
     */
    private final VBox basicOptionsBox = new VBox(OPTIONS_VGAP);
    /**
     * Holds the specific-options header at index 0, followed by the advanced options.
     */
    private final VBox advancedOptionsBox = new VBox(OPTIONS_VGAP);
    /**
     * Holds legend nodes with no header.
     */
    private final VBox legendOptionsBox = new VBox(OPTIONS_VGAP);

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
     * Header panes are built once and reused. After clearOptions they are re-added as the first
     * child when their section is filled again.
     */
    private Pane sharedOptionsTitleNode;
    private Pane specificOptionsTitleNode;
    
    /**
     * These slider options are not final because createSignalStrengthLimitSliderOption assigns
     * them, and a final field may only be assigned directly in the constructor.
     */
    private SignalStrengthLimitOption channelInterferenceMinSigStrOption;
    private AssociationLimitOption channelInterferenceAssociationLimitOption;
    private SignalStrengthLimitOption numApsMinSigStrOption;
    private SignalStrengthLimitOption channelBandwidthMinSigStrOption;
    private SignalStrengthLimitOption apsInContentionDomainCCAThresholdOption;
    private SignalStrengthLimitOption apsInContentionDomainRoamingThresholdOption;
    private BluetoothSignalStrengthLimitOption bluetoothSignalStrengthLimitOption;
    private final BssColorAutoOption channelInterferenceBssColorAutoOption;
    private final LQForRadiosOption lqForRadiosOption;
    
    private final RefreshVisualizationSwitchOption refreshVisualizationOption;
    private final ViewAsMobileDeviceSwitchOption viewAsMobileDeviceOption;
    private final AdapterSelectionOption adapterSelectionOption;
    
    /**
     * Runs the slot-size warning task after the 2000 ms delay it was created with.
     */
    private final ProtectedDelayAction slotSizeWarningAction;

    /**
     * Controls are created before any add call, so every add method and getter sees a non-null
     * instance. noiseTypeSelectionOption must be built after noiseFloorOption and
     * measuredNoiseOption because it receives both of them. The final addBasicOptions(false,
     * METERS) call fills the panel with the basic section, so a freshly built view is never empty.
     */
    public VisualizationOptionsView() {
        this.optionsBox.setPadding(POPUP_INSETS);
        // The shared header gets no top padding because it opens the panel. The specific header
        // gets 15 to add extra space between the two sections.
        this.sharedOptionsTitleNode = VisualizationOptionsView.createOptionsTitle(SHARED_OPTIONS_TITLE, 0.0);
        this.specificOptionsTitleNode = VisualizationOptionsView.createOptionsTitle(SPECIFIC_OPTIONS_TITLE, 15.0);
        this.visualizationModeOption = new VisualizationModeOption();
        this.speedVsAccuracyOption = new SpeedVsAccuracyOption();
        this.visualizationOpacityOption = new VisualizationOpacityOption();
        this.predictionModeOption = new PredictionModeOption();
        this.signalStrengthChannelOption = new SignalStrengthChannelOption();
        this.noiseFloorOption = new NoiseFloorOption();
        this.measuredNoiseOption = new MeasuredNoiseOption();
        this.noiseTypeOption = new NoiseTypeOption();
        this.throughputModeOption = new ThroughputModeOption();
        this.dataRateModeOption = new DataRateModeOption();
        this.channelInterferenceChannelOption = new ChannelInterferenceChannelOption();
        this.channelInterferenceModeOption = new ChannelInterferenceModeOption();
        this.networkHealthPassConditionOption = new NetworkHealthPassConditionOption();
        this.channelViewModeOption = new ChannelViewModeOption();
        this.spectrumUtilizationOption = new SpectrumUtilizationOption();
        this.spectrumChannelPowerOption = new SpectrumChannelPowerOption();
        this.associationModeOption = new AssociationModeOption();
        this.receiverHeightOption = new ReceiverHeightOption();
        this.createSignalStrengthLimitSliderOption();
        this.noiseTypeSelectionOption = new NoiseTypeSelectionOption(this.noiseFloorOption,
                this.measuredNoiseOption);
        this.refreshVisualizationOption = new RefreshVisualizationSwitchOption();
        this.viewAsMobileDeviceOption = new ViewAsMobileDeviceSwitchOption();
        this.adapterSelectionOption = new AdapterSelectionOption();
        this.calculationModeOption = new CalculationModeOption();
        this.mutualAPSignalModeOption = new MutualAPSignalModeOption();
        this.channelInterferenceBssColorAutoOption = new BssColorAutoOption();
        this.lqForRadiosOption = new LQForRadiosOption();
        this.addBasicOptions(false, LengthUnit.METERS);
        this.slotSizeWarningAction = new ProtectedDelayAction(2000L, TimeUnit.MILLISECONDS);
    }
    
    
    /**
     * Builds a section header: the text is upper-cased, padded only at the top, given the
     * "dialog-label-header" style class and the medium inspector font, then wrapped by
     * VisualizationOption.getOptionWithoutLabel into a pane. The wrapping lets the header sit in a
     * box alongside option panes.
     */
    public static Pane createOptionsTitle(final String title, final double topPadding) {
        Label optionTitle = new Label(title.toUpperCase());
        optionTitle.setPadding(new Insets(topPadding, 0.0, 0.0, 0.0));
        optionTitle.getStyleClass().addAll("dialog-label-header");
        optionTitle.setFont(InspectorStyle.MEDIUM_FONT);
        return VisualizationOption.getOptionWithoutLabel(optionTitle);
    }

    /**
     * Creates the seven signal-strength-style limit controls. The channel bandwidth slider uses
     * the no-argument constructor, so its starting value comes from SignalStrengthLimitOption
     * itself. The two contention-domain sliders also receive a fixed label text.
     */
    private void createSignalStrengthLimitSliderOption() {
        this.channelInterferenceMinSigStrOption = new SignalStrengthLimitOption(DEFAULT_CHANNEL_OVERLAP_SIGNAL_STRENGTH_LIMIT);
        this.channelInterferenceAssociationLimitOption = new AssociationLimitOption();
        this.numApsMinSigStrOption = new SignalStrengthLimitOption(DEFAULT_NUMAPS_SIGNAL_STRENGTH_LIMIT);
        this.channelBandwidthMinSigStrOption = new SignalStrengthLimitOption();
        this.bluetoothSignalStrengthLimitOption = new BluetoothSignalStrengthLimitOption();
        this.apsInContentionDomainCCAThresholdOption =
                new SignalStrengthLimitOption(DEFAULT_CCA_THRESHOLD, "CCA threshold");
        this.apsInContentionDomainRoamingThresholdOption =
                new SignalStrengthLimitOption(DEFAULT_ROAMING_THRESHOLD, "Roaming threshold");
    }

    /**
     * Always returns the same VBox instance, so a caller that embedded it once sees every later
     * clear and add.
     */
    public Pane getOptionsPanel() {
        return this.optionsBox;
    }

    /**
     * The contains check keeps each section box in optionsBox at most once, even though several
     * add calls may reach this method.
     */
    private void addToOptions(Pane optionCell) {
        if (!this.optionsBox.getChildren().contains(optionCell)) {
            this.optionsBox.getChildren().add(optionCell);
        }
    }

    /**
     * An index of -1 tells the two-argument overload to append at the end.
     */
    public void addToBasicOptions(Pane leftPane) {
        this.addToBasicOptions(leftPane, -1);
    }
    
    /**
     * An empty basic box means the box was just constructed or cleared. In that case it is
     * attached to the outer box and the shared header is placed first, so every index given here
     * counts the header as position 0. A pane that is already present is left where it is, even if
     * a different index is asked for. A non-negative index larger than the child count fails under
     * the List.add contract.
     */
    public void addToBasicOptions(Pane leftPane, int index) {
        if (this.basicOptionsBox.getChildren().isEmpty()) {
            addToOptions(this.basicOptionsBox);
            this.basicOptionsBox.getChildren().add(this.sharedOptionsTitleNode);
        }

        // Example: with children [header, mode, speed, opacity, prediction, refresh], an index of
        // 5 puts the new pane just before refresh, and an index of -1 puts it after refresh.
        if (!this.basicOptionsBox.getChildren().contains(leftPane)) {
            if (index >= 0) {
                this.basicOptionsBox.getChildren().add(index, leftPane);
            } else {
                this.basicOptionsBox.getChildren().add(leftPane);
            }
        }
    }

    /**
     * Works like addToBasicOptions without an index. The specific-options header is inserted when
     * the box is first filled, and panes are only ever appended, each at most once.
     */
    public void addToAdvancedOptions(Pane rowPane) {
        if (this.advancedOptionsBox.getChildren().isEmpty()) {
            addToOptions(this.advancedOptionsBox);
            this.advancedOptionsBox.getChildren().add(this.specificOptionsTitleNode);
        }

        if (!this.advancedOptionsBox.getChildren().contains(rowPane)) {
            this.advancedOptionsBox.getChildren().add(rowPane);
        }
    }
    
    /**
     * The legend section gets no header. It is attached to the outer box the first time a node
     * arrives, and duplicate nodes are ignored.
     */
    public void addToLegendOptions(Node legendNode) {
        if (this.legendOptionsBox.getChildren().isEmpty()) {
            addToOptions(this.legendOptionsBox);
        }
        
        if (!this.legendOptionsBox.getChildren().contains(legendNode)) {
            this.legendOptionsBox.getChildren().add(legendNode);
        }
    }

    /**
     * All four boxes are emptied, not just the outer one, so the emptiness checks in the add
     * methods fire again. Those checks re-attach each section and its header on the next add.
     */
    public void clearOptions() {
        this.optionsBox.getChildren().clear();
        this.basicOptionsBox.getChildren().clear();
        this.advancedOptionsBox.getChildren().clear();
        this.legendOptionsBox.getChildren().clear();
    }

    /**
     * The call order here sets the display order: mode, speed-versus-accuracy, opacity, prediction
     * mode, then refresh.
     */
    public void addBasicOptions(boolean showIndoorSlotsAndMultiplier, LengthUnit lengthUnit) {
        this.addVisualizationModeOption();
        this.addSpeedVsAccuracyOption(showIndoorSlotsAndMultiplier, lengthUnit);
        this.addVisualizationOpacityOption();
        this.addSignalPredictionModeOption();
        this.addRefreshVisualizationOption();
    }

    private void addVisualizationModeOption() {
        addToBasicOptions(this.visualizationModeOption);
    }

    /**
     * The slider is refreshed before it is shown, so its steps match the indoor-slot flag and
     * length unit passed in.
     */
    private void addSpeedVsAccuracyOption(boolean showIndoorSlotsAndMultiplier, LengthUnit lengthUnit) {
        this.speedVsAccuracyOption.refreshSliderToShow(showIndoorSlotsAndMultiplier, lengthUnit);
        addToBasicOptions(this.speedVsAccuracyOption);
    }

    public void addVisualizationOpacityOption() {
        addToBasicOptions(this.visualizationOpacityOption);
    }

    private void addSignalPredictionModeOption() {
        addToBasicOptions(this.predictionModeOption);
    }
    
    /**
     * Shows the adapter picker when only 2.4 GHz adapters are available, and the mobile-device
     * switch otherwise, inserted just before the refresh switch. If refresh is not in the box,
     * indexOf returns -1 and the chosen option is appended.
     */
    public void addAdapterOption(boolean only24GhzAdaptersAvailable) {
        addToBasicOptions(only24GhzAdaptersAvailable ? adapterSelectionOption : viewAsMobileDeviceOption, 
                basicOptionsBox.getChildren().indexOf(refreshVisualizationOption));
    }

    public void addRefreshVisualizationOption() {
        addToBasicOptions(this.refreshVisualizationOption);
    }

    public void addNoiseFloorOption() {
        addToAdvancedOptions(this.noiseFloorOption);
    }
    
    private void addMeasuredNoiseOption() {
        addToAdvancedOptions(this.measuredNoiseOption);
    }
    
    /**
     * The selection control is refreshed first so that the noise sub-option it displays is current
     * when it becomes visible.
     */
    private void addSimulatedAndMeasuredNoiseOptions() {
        this.noiseTypeSelectionOption.refreshDisplayedNoiseOption();
        addToAdvancedOptions(this.noiseTypeSelectionOption);
    }
    
    /**
     * True shows only the measured-noise control. False shows the selection control that wraps
     * both the noise floor and the measured-noise controls.
     */
    public void addNoiseOptions(boolean showMeasuredNoiseOnly) {
        if (showMeasuredNoiseOnly) {
            addMeasuredNoiseOption();
        } else {
            addSimulatedAndMeasuredNoiseOptions();
        }
    }
    
    public void addNoiseTypeOption() {
        addToAdvancedOptions(this.noiseTypeOption);
    }

    public void addThroughputModeOption() {
        addToAdvancedOptions(this.throughputModeOption);
    }

    public void addDataRateModeOption() {
        addToAdvancedOptions(this.dataRateModeOption);
    }

    /**
     * On a freshly cleared advanced box this gives the order mode, channel, BSS color auto,
     * minimum signal strength, association limit. Any of these already present keeps its earlier
     * position.
     */
    public void addChannelInterferenceOptions() {
        addChannelInterferenceModeOption();
        addChannelInterferenceChannelOption();
        addChannelInterferenceBssColorAutoOption();
        addChannelInterferenceMinSigStrOption();
        addChannelInterferenceAssociationLimitOption();
    }
    
    public void addChannelInterferenceChannelOption() {
        addToAdvancedOptions(this.channelInterferenceChannelOption);
    }
    
    public void addChannelInterferenceModeOption() {
        addToAdvancedOptions(this.channelInterferenceModeOption);
    }
    
    public void addChannelInterferenceMinSigStrOption() {
        addToAdvancedOptions(this.channelInterferenceMinSigStrOption);
    }
    
    public void addChannelInterferenceBssColorAutoOption() {
        addToAdvancedOptions(this.channelInterferenceBssColorAutoOption);
    }
    
    public void addLQUseMeasuredOption() {
        addToAdvancedOptions(this.lqForRadiosOption);
    }
    
    public void addChannelInterferenceAssociationLimitOption() {
        addToAdvancedOptions(this.channelInterferenceAssociationLimitOption);
    }

    /**
     * Adds only the number-of-APs slider, through addNumberOfApsMinSigStrOption.
     */
    public void addMinSigStrOption() {
        addNumberOfApsMinSigStrOption();
    }
    
    public void addNumberOfApsMinSigStrOption() {
        addToAdvancedOptions(this.numApsMinSigStrOption);
    }
    
    public void addChannelBandwidthMinSigStrOption() {
        addToAdvancedOptions(this.channelBandwidthMinSigStrOption);
    }
    
    public void addApsInContentionDomainCCAThresholdOption() {
        addToAdvancedOptions(this.apsInContentionDomainCCAThresholdOption);
    }
    
    public void addApsInContentionDomainRoamingThresholdOption() {
        addToAdvancedOptions(this.apsInContentionDomainRoamingThresholdOption);
    }

    public void addBluetoothCoverageSignalStrengthLimitOption() {
        addToAdvancedOptions(this.bluetoothSignalStrengthLimitOption);
    }

    public void addNetworkHealthPassConditionOption() {
        addToAdvancedOptions(networkHealthPassConditionOption);
    }
    
    public void addChannelViewModeOption() {
        addToAdvancedOptions(channelViewModeOption);
    }
    
    public void addSpectrumUtilizationOption() {
        addToAdvancedOptions(this.spectrumUtilizationOption);
    }
    
    public void addSpectrumChannelPowerOption() {
        addToAdvancedOptions(this.spectrumChannelPowerOption);
    }
    
    public void addAssociationModeOption() {
        addToAdvancedOptions(this.associationModeOption);
    }
    
    public void addReceiverHeightOption() {
        addToAdvancedOptions(this.receiverHeightOption);
    }
    
    public void addCalculationModeOption() {
        // Intentionally does nothing: the calculation mode option is not shown.
    }

    public void addMutualAPSignalModeOption() {
        addToAdvancedOptions(this.mutualAPSignalModeOption);
    }

    /**
     * Hands the warning to slotSizeWarningAction instead of showing it at once. The message is
     * assembled inside the task, from the arguments captured here.
     */
    public void showSlotSizeChangedWarning(SpeedVsAccuracy currentlySelectedSlotSize, SpeedVsAccuracy previousSlotSize,
            boolean showIndoorSlotsAndMultiplier, LengthUnit lengthUnit) {
        slotSizeWarningAction.runDelayed(() -> {
            StringBuilder warningTextBuilder = new StringBuilder();
            // The warning body is the first-line message, a newline, then the formatted text. In
            // that text the current slot-size title fills placeholder {0} and the previous one
            // fills {1}.
            warningTextBuilder.append(Messages.getString("SiteSurveyAnalysisOptionsView.slotSizeWarningFirstline"));
            warningTextBuilder.append("\n");
            // Both titles are rendered with the same indoor-slot flag and length unit, so the two
            // sizes in the message use matching units.
            warningTextBuilder.append(MessageFormat.format(
                    Messages.getString("SiteSurveyAnalysisOptionsView.slotSizeWarningText"),
                    currentlySelectedSlotSize.getTitle(showIndoorSlotsAndMultiplier, lengthUnit),
                    previousSlotSize.getTitle(showIndoorSlotsAndMultiplier, lengthUnit)));
            String title = Messages.getString("SiteSurveyAnalysisOptionsView.slotSizeWarningTitle");
            // The title and the assembled body go to NotificationsUtil as a warning notification.
            NotificationsUtil.createWarningNotification(title, warningTextBuilder.toString());
        });
    }
    
    public RefreshVisualizationSwitchOption getRefreshVisualizationOption() {
        return refreshVisualizationOption;
    }
    
    public ViewAsMobileDeviceSwitchOption getViewAsMobileDeviceOption() {
        return viewAsMobileDeviceOption;
    }

    public AdapterSelectionOption getAdapterSelectionOption() {
        return adapterSelectionOption;
    }
    
    /**
     * Goes through adapterSelectionOption, so it returns that option's combo box whether or not
     * the option is currently in the panel.
     */
    public ComboBox<WlanAdapter> getAdapterSelectionComboBox() {
        return adapterSelectionOption.getAdapterSelectionComboBox();
    }

    public VisualizationModeOption getVisualizationModeOption() {
        return this.visualizationModeOption;
    }

    /**
     * The flag is inverted because the mode option's method takes a "disable" value: enabled =
     * true becomes disablePointMode(false).
     */
    public void setPointModeEnabledState(boolean enabled) {
        this.visualizationModeOption.disablePointMode(!enabled);
    }
    
    public void selectVisualizationMode(VisualizationMode mode) {
        this.visualizationModeOption.selectVisualizationMode(mode);
    }
    
    /**
     * Returns the slider held inside the speed-versus-accuracy option rather than the option pane.
     */
    public SpeedVsAccuracySlider getSpeedVsAccuracySlider() {
        return this.speedVsAccuracyOption.getSlider();
    }

    /**
     * Passes the chosen slot size to the speed-versus-accuracy option, which updates its
     * information text.
     */
    public void setViewOptionInformationAreaText(SpeedVsAccuracy speedVsAccuracy) {
        speedVsAccuracyOption.setViewOptionInformationAreaText(speedVsAccuracy);
    }

    /**
     * Disables or enables the whole speed-versus-accuracy option pane, not just its slider.
     */
    public void setSpeedVsAccuracyDisabled(boolean disabled) {
        speedVsAccuracyOption.setDisable(disabled);
    }

    /**
     * Returns the opacity slider from inside the opacity option.
     */
    public OpacitySlider getVisualizationOpacitySlider() {
        return this.visualizationOpacityOption.getSlider();
    }

    public PredictionModeOption getPredictionModeOption() {
        return this.predictionModeOption;
    }

    public SignalStrengthChannelOption getSignalStrengthChannelOption() {
        return this.signalStrengthChannelOption;
    }

    public NoiseFloorOption getNoiseFloorOption() {
        return this.noiseFloorOption;
    }

    public NoiseTypeOption getNoiseTypeOption() {
        return this.noiseTypeOption;
    }
    
    public MeasuredNoiseOption getMeasuredNoiseOption() {
        return this.measuredNoiseOption;
    }
    
    public NoiseTypeSelectionOption getNoiseTypeSelectionOption() {
        return this.noiseTypeSelectionOption;
    }

    public DataRateModeOption getDataRateModeOption() {
        return this.dataRateModeOption;
    }

    public ThroughputModeOption getThroughputModeOption() {
        return this.throughputModeOption;
    }

    public ChannelInterferenceModeOption getChannelInterferenceModeOption() {
        return this.channelInterferenceModeOption;
    }

    public ChannelInterferenceChannelOption getChannelInterferenceChannelOption() {
        return this.channelInterferenceChannelOption;
    }

    /**
     * Returns the slider created with DEFAULT_CHANNEL_OVERLAP_SIGNAL_STRENGTH_LIMIT as its
     * starting value.
     */
    public SignalStrengthLimitOption getChannelInterferenceMinimumSignalStrengthOption() {
        return this.channelInterferenceMinSigStrOption;
    }
    
    public AssociationLimitOption getChannelInterferenceAssociationLimitOption() {
        return this.channelInterferenceAssociationLimitOption;
    }

    /**
     * Returns the slider created with DEFAULT_NUMAPS_SIGNAL_STRENGTH_LIMIT as its starting value.
     */
    public SignalStrengthLimitOption getNumApsMinimumSignalStrengthOption() {
        return this.numApsMinSigStrOption;
    }
    
    public SignalStrengthLimitOption getChannelBandwidthMinSigStrOption() {
        return this.channelBandwidthMinSigStrOption;
    }
    
    /**
     * The declared return type is SignalStrengthLimitOption, so callers see only the base-type API
     * of the Bluetooth control.
     */
    public SignalStrengthLimitOption getBluetoothSignalStrengthLimitOption() {
        return this.bluetoothSignalStrengthLimitOption;
    }
    
    /**
     * Returns the slider labelled "CCA threshold", which starts at DEFAULT_CCA_THRESHOLD.
     */
    public SignalStrengthLimitOption getApsInContentionDomainCCAThresholdOption() {
        return apsInContentionDomainCCAThresholdOption;
    }

    /**
     * Returns the slider labelled "Roaming threshold", which starts at DEFAULT_ROAMING_THRESHOLD.
     */
    public SignalStrengthLimitOption getApsInContentionDomainRoamingThresholdOption() {
        return apsInContentionDomainRoamingThresholdOption;
    }
    
    public NetworkHealthPassConditionOption getNetworkHealthPassConditionOption() {
        return this.networkHealthPassConditionOption;
    }

    public CalculationModeOption getCalculationModeOption() {
        return calculationModeOption;
    }

    public ChannelViewModeOption getChannelViewModeOption() {
        return channelViewModeOption;
    }

    public SpectrumUtilizationOption getSpectrumUtilizationOption() {
        return spectrumUtilizationOption;
    }
    
    public SpectrumChannelPowerOption getSpectrumChannelPowerOption() {
        return spectrumChannelPowerOption;
    }

    public AssociationModeOption getAssociationModeOption() {
        return associationModeOption;
    }

    public ReceiverHeightOption getReceiverHeightOption() {
        return receiverHeightOption;
    }
    
    public MutualAPSignalModeOption getMutualAPSignalModeOption() {
        return mutualAPSignalModeOption;
    }


    /**
     * Returns the instance that addChannelInterferenceBssColorAutoOption and
     * addChannelInterferenceOptions place in the advanced section.
     */
    public BssColorAutoOption getChannelInterferenceBssColorAutoOption() {
        return this.channelInterferenceBssColorAutoOption;
    }


    /**
     * Returns the instance that addLQUseMeasuredOption places in the advanced section.
     */
    public LQForRadiosOption getLQForRadiosOption() {
        return this.lqForRadiosOption;
    }
    
    
}
