/*
 * Builds the controls for editing several simulated radios at once: each control starts from the
 * value all radios share, or shows a placeholder when they differ. The constructor takes the radio
 * list from the model. It uses the first radio to decide between the Bluetooth and Wi-Fi layouts
 * and as the template for the band/channel picker and a copied tilt-preview radio. It then creates
 * the fields, combo boxes and labels and applies their first changed/unchanged colors. Each
 * control's listener pushes the edit into MultipleSimulatedRadiosEditModel, asks the model whether
 * that setting now differs from its initial state, recolors the matching label and refreshes the
 * parent access-point view's notification text. A band change rebuilds the antenna combo, and an
 * antenna pick resets mounting and tilt. Height and tilt edits are also forwarded to the parent
 * view.
 */
package com.sellenia.sitesurvey.ui.radio;

import com.sellenia.antennas.swing.AntennaShapeFactory;
import com.sellenia.commons.graphics.ColorUtils;
import com.sellenia.commons.math.Numbers;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.UIUtil;
import com.sellenia.sitesurvey.brand.IconManager;
import com.sellenia.sitesurvey.model.accesspoint.SimulatedRadio;
import com.sellenia.sitesurvey.model.accesspoint.SimulatedWifiRadio;
import com.sellenia.sitesurvey.model.antenna.AntennaType;
import com.sellenia.sitesurvey.model.antenna.AntennaTypeRepository;
import com.sellenia.sitesurvey.preferences.SystemSettings;
import com.sellenia.sitesurvey.selection.BaseObjectSelection;
import com.sellenia.sitesurvey.ui.accesspoint.MultipleAccessPointsEditView;
import com.sellenia.sitesurvey.ui.accesspoint.antenna.AntennaTiltView;
import com.sellenia.sitesurvey.ui.accesspoint.list.RadioBandChannelState;
import com.sellenia.sitesurvey.ui.accesspoint.list.SimulatedRadioHelper;
import com.sellenia.sitesurvey.ui.combobox.ObjectSelectionSearchableComboBoxData;
import com.sellenia.sitesurvey.ui.combobox.SearchableComboBox;
import com.sellenia.sitesurvey.ui.combobox.SearchableComboBoxModel;
import com.sellenia.survey.application.regulatoryDomain.RegulatoryDomainSelection;
import com.sellenia.survey.model.entity.ID;
import com.sellenia.ui.util.DoubleTextField;
import com.sellenia.wifi.BandChannel;
import com.sellenia.wifi.FrequencyBand;
import com.sellenia.wifi.channel.ChannelSet;
import com.sellenia.accesspoint.LengthUnitSetting;
import com.sellenia.accesspoint.PowerUnitSetting;

import java.util.Collections;
import java.util.List;
import java.util.Optional;

import javafx.beans.value.ChangeListener;
import javafx.geometry.Dimension2D;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.Tooltip;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.StackPane;
import javafx.util.Pair;

public class MultipleSimulatedRadiosEditView {

    /**
     * Placeholder used as prompt text or button label when the selected radios hold different
     * values for a setting; the tilt view also uses it as its unknown-tilt prompt.
     */
    public static final String MULTIPLE_SELECTIONS = "[ ? ]"; //$NON-NLS-1$
    public static final String MULTIPLE_SELECTIONS_EXPLANATION =
            Messages.getString("MultipleSimulatedRadiosEditView.MultipleSelections"); //$NON-NLS-1$
    /**
     * When an antenna combo label override equals exactly this string,
     * createAntennaSelectionComboBox also disables the combo node.
     */
    public static final String SELECTION_NOT_AVAILABLE =
            Messages.getString("MultipleSimulatedRadiosEditView.SelectionNotAvailable"); //$NON-NLS-1$
    
    /**
     * These style class names mark a control whose value differs from the initial one; the two
     * combo classes are swapped so that only one of them is applied at a time.
     */
    private static final String CHECKBOX_VALUE_CHANGED_STYLE_CLASS = "multi-radio-edit-check-box-value-changed"; //$NON-NLS-1$
    private static final String COMBOBOX_NARROWED_STYLE_CLASS = "narrowed-combo-box"; //$NON-NLS-1$
    private static final String COMBOBOX_NARROWED_VALUE_CHANGED_STYLE_CLASS = "narrowed-combo-box-value-changed"; //$NON-NLS-1$
    
    /**
     * Holds the radios being edited and answers, per setting, what the shared initial value is and
     * whether the current value counts as changed.
     */
    private final MultipleSimulatedRadiosEditModel radioEditModel;
    private final LengthUnitSetting lengthUnitSelection;
    private final PowerUnitSetting txPowerUnitSelection;
    private final SystemSettings settings;
    private final RegulatoryDomainSelection regulatoryDomainSelection;
    private final MultipleAccessPointsEditView apEditView;
    private final Label radioIndexLabel;
    private final Label antennaLabel;
    private final Label bandAndChannelLabel;
    private final Label powerLabel;
    private final Label powerUnitLabel;
    private final Label heightLabel;
    private final Label heightUnitLabel;
    private final Label spatialStreamsLabel;
    private final Label shortGuardIntervalLabel;
    private final Label tiltLabel;
    private final Label antennaSelectionWarning;
    private final Label tiltViewWarning;
    private final StackPane antennaSelectionNode;
    private final StackPane tiltViewNode;
    private final AntennaTiltView tiltView;
    private final BandChannelSelection bandChannelSelection;
    private final DoubleTextField txPowerTextField;
    private final DoubleTextField heightTextField;
    /**
     * Empty for Bluetooth radios or when not every WLAN radio is at least 802.11n, so callers must
     * check presence before placing it in a layout.
     */
    private final Optional<ComboBox<Integer>> spatialStreamsComboBox;
    private final Optional<CheckBox> shortGuardIntervalCheckBox;
    /**
     * Taken from the model; index 0 is read as the template for technology, band channel, labels
     * and the tilt preview, so the list must hold at least one radio or the constructor throws on
     * get(0).
     */
    private final List<SimulatedRadio<?,?>> radios;
    /**
     * Decided from the first radio only; it hides the spatial-stream and guard-interval controls
     * and changes how an unshared band is shown.
     */
    private final boolean isBLEView;
    /**
     * Copy of the first radio under a fresh ID that only drives the tilt preview, so mounting,
     * antenna and tilt set on it do not touch the edited radios; real changes go through
     * radioEditModel.
     */
    private final SimulatedRadio<?,?> tiltViewMockRadio;
    /**
     * Not final because every band change in the band/channel listener replaces it with a newly
     * built combo.
     */
    private SearchableComboBox<AntennaType> antennaSelectionComboBox;

    public MultipleSimulatedRadiosEditView(MultipleSimulatedRadiosEditModel radioEditModel,
                                           List<AntennaType> antennaTypes,
                                           LengthUnitSetting lengthUnitSelection,
                                           PowerUnitSetting txPowerUnitSelection,
                                           SystemSettings settings,
                                           RegulatoryDomainSelection regulatoryDomainSelection,
                                           MultipleAccessPointsEditView apEditView) {
        this.radioEditModel = radioEditModel;
        this.lengthUnitSelection = lengthUnitSelection;
        this.txPowerUnitSelection = txPowerUnitSelection;
        this.settings = settings;
        this.regulatoryDomainSelection = regulatoryDomainSelection;
        this.radios = radioEditModel.getRadios();
        // Throws IndexOutOfBoundsException if the model hands over an empty list.
        this.isBLEView = radios.get(0).getRadioTechnology().isBluetooth();
        this.apEditView = apEditView;
        this.antennaSelectionWarning = new Label();
        this.tiltViewWarning = new Label();

        // Creation order matters: the band selection must exist before the antenna combo reads its
        // band, powerUnitLabel and heightUnitLabel before the text fields that style them, and
        // tiltViewMockRadio before createTiltView.
        bandChannelSelection = createBandChannelSelection(antennaTypes);
        powerUnitLabel = SimulatedRadioHelper.createTxPowerUnitLabel(txPowerUnitSelection);
        txPowerTextField = createPowerTextField();
        heightUnitLabel = SimulatedRadioHelper.createHeightUnitLabel(lengthUnitSelection);
        heightTextField = createHeightTextField();
        spatialStreamsComboBox = createSpatialStreamsComboBox();
        shortGuardIntervalCheckBox = createShortGuardIntervalCheckBox();
        // Copied before createTiltView, which builds the preview on this radio.
        tiltViewMockRadio = (SimulatedRadio<?, ?>) radios.get(0).copyWithId(new ID());
        tiltView = createTiltView();

        radioIndexLabel = SimulatedRadioHelper.createRadioIndexLabel(radioEditModel.getAccessPointIndex(), radios.get(0).isBluetooth());
        antennaLabel = SimulatedRadioHelper.createAntennaLabel();
        tiltLabel = SimulatedRadioHelper.createTiltLabel();
        bandAndChannelLabel = SimulatedRadioHelper.createBandChannelLabel();
        powerLabel = SimulatedRadioHelper.createTxPowerLabel(false);
        heightLabel = SimulatedRadioHelper.createAntennaHeightLabel(false);
        spatialStreamsLabel = SimulatedRadioHelper.createSpatialStreamsLabel();
        shortGuardIntervalLabel = SimulatedRadioHelper.createShortGuardIntervalLabel();
        // Built after the band selection because its applicable antennas and its combo type name
        // depend on the currently selected frequency band.
        this.antennaSelectionComboBox = createAntennaSelectionComboBox(antennaTypes);
        antennaSelectionNode = createNodeAndWarningLabelContainer();
        tiltViewNode = createNodeAndWarningLabelContainer();
        // The warning label is stacked over the tilt view and anchored to its top-right corner, so
        // it needs no separate grid cell.
        tiltViewNode.getChildren().setAll(tiltView.getNode(), tiltViewWarning);
        tiltViewWarning.setPadding(new Insets(5.0));
        StackPane.setAlignment(tiltViewWarning, Pos.TOP_RIGHT);

        // Brings disabled states, the antenna node and every label color in line with the model
        // before the view is first shown; each label update also refreshes the parent's
        // notification text.
        updateTiltViewDisabledState();
        updateAntennaSelectionNode();
        updateLinkAntennasState();
        updatePowerTextFieldEnabledState();
        updateValueChangedIndicationAndNotificationText(tiltLabel, radioEditModel.isTiltChanged());
        updateValueChangedIndicationAndNotificationText(bandAndChannelLabel, radioEditModel.isBandChannelChanged());
        updateValueChangedIndicationAndNotificationText(powerLabel, radioEditModel.isTxPowerChanged());
        updateValueChangedIndicationAndNotificationText(powerUnitLabel, radioEditModel.isTxPowerChanged());
        updateValueChangedIndicationAndNotificationText(heightLabel, radioEditModel.isHeightChanged());
        updateValueChangedIndicationAndNotificationText(heightUnitLabel, radioEditModel.isHeightChanged());
        updateValueChangedIndicationAndNotificationText(spatialStreamsLabel, radioEditModel.isSpatialStreamsChanged());
        updateValueChangedIndicationAndNotificationText(shortGuardIntervalLabel, radioEditModel.isShortGuardIntervalChanged());
        updateValueChangedIndicationAndNotificationText(antennaLabel, radioEditModel.isAntennaChanged());
    }

    /**
     * Runs at construction and after each band change; setAll drops whatever combo node was there
     * before and keeps the warning label on top, right-aligned with 5 px padding on its right.
     */
    private void updateAntennaSelectionNode() {
        antennaSelectionWarning.setPadding(new Insets(0.0, 5.0, 0.0, 0.0));
        StackPane.setAlignment(antennaSelectionWarning, Pos.CENTER_RIGHT);
        antennaSelectionNode.getChildren().setAll(antennaSelectionComboBox.getNode(), antennaSelectionWarning);
    }

    /**
     * Stops the GridPane from stretching the stack pane to fill its cell, so a right-aligned
     * warning icon sits on the control itself rather than at the far edge of the cell.
     */
    public static StackPane createNodeAndWarningLabelContainer() {
        StackPane nodeAndWarningLabelContainer = new StackPane();

        GridPane.setFillHeight(nodeAndWarningLabelContainer, false);
        GridPane.setFillWidth(nodeAndWarningLabelContainer, false);
        return nodeAndWarningLabelContainer;
    }

    /**
     * Public so the parent can call it when antenna linking changes; linked antennas disable the
     * height field and may disable the tilt view.
     */
    public void updateLinkAntennasState() {
        boolean isDisabled = radioEditModel.isSettingsDisabledByLinkedAntennas();
        heightTextField.setDisable(isDisabled);
        updateTiltViewDisabledState();
    }

    /**
     * The key of the pair says whether to disable and the value is the reason text; a warning icon
     * and tooltip appear only when disabled for a reason other than the linked-antennas text,
     * which the tilt view already shows.
     */
    private void updateTiltViewDisabledState() {
        Pair<Boolean,String> result = radioEditModel.getTiltViewDisabledStateAndReason();

        tiltView.setDisable(result.getKey(), result.getValue());
        // The reason string must be non-null whenever the key is true, because equals is called on
        // it.
        if (result.getKey() && !result.getValue().equals(SimulatedRadioHelper.getLinkAntennasTooltipText())) {
            tiltViewWarning.setGraphic(IconManager.getWarningIconAsImageView());
            tiltViewWarning.setTooltip(new Tooltip(result.getValue()));
        }
    }

    /**
     * When the radios differ in tilt, the view is built with its second argument set and the tilt
     * marked undefined, so it shows MULTIPLE_SELECTIONS instead of an angle until the user sets
     * one.
     */
    private AntennaTiltView createTiltView() {
        boolean allRadiosWithSameTilt = radioEditModel.allRadiosShareSameTilt();
        AntennaTiltView view = new AntennaTiltView(tiltViewMockRadio, !allRadiosWithSameTilt);

        view.setTiltAngleDefined(allRadiosWithSameTilt);
        // A user edit goes first to the parent access-point view and then to this view's
        // updateTilt, which records it in the preview radio and the model.
        view.addUpdateListener(() -> {
            double tiltAngle = view.getTiltAngle();
            apEditView.updateAPTilt(tiltAngle);
            updateTilt(tiltAngle);
        });
        view.setUnknownTiltPromptText(MULTIPLE_SELECTIONS);
        return view;
    }

    /**
     * Used when linked antennas impose a tilt from elsewhere: it refreshes the preview and the
     * changed flag but, unlike updateTilt, does not call radioEditModel.updateAPTilt.
     */
    public void updateTiltByLinkedAntennas(double tiltAngle) {
        tiltViewMockRadio.setAntennaTilt(tiltAngle);
        tiltView.updateViewFromModel();
        radioEditModel.updateTiltChangedState(radioEditModel.getMountingSuggestedValue(), tiltAngle);
        updateValueChangedIndicationAndNotificationText(tiltLabel, radioEditModel.isTiltChanged());
    }

    /**
     * The changed state is worked out against the model's mounting-suggested value before the tilt
     * is applied to the radios, and then the tilt label is recolored.
     */
    public void updateTilt(double tiltAngle) {
        tiltViewMockRadio.setAntennaTilt(tiltAngle);
        radioEditModel.updateTiltChangedState(radioEditModel.getMountingSuggestedValue(), tiltAngle);
        radioEditModel.updateAPTilt(tiltAngle);
        updateValueChangedIndicationAndNotificationText(tiltLabel, radioEditModel.isTiltChanged());
    }

    /**
     * Sets the preview tilt to 0, lets the view recompute from the new mounting, then commits
     * whatever angle the view settles on through updateTilt, so the radios get the tilt the view
     * shows for that mounting.
     */
    public void setMounting(AntennaType.Mounting mounting) {
        radioEditModel.updateAPMounting(mounting);
        tiltViewMockRadio.setMounting(mounting);
        tiltViewMockRadio.setAntennaTilt(0.0);
        tiltView.updateViewFromModel();
        updateTiltViewDisabledState();
        updateTilt(tiltView.getTiltAngle());
        // Runs after updateTiltViewDisabledState, so any warning icon it has just set for the new
        // mounting is removed again, while its tooltip stays.
        tiltViewWarning.setGraphic(null);
    }

    /**
     * Built on the first radio's technology and channels; the shared band channel, if any, comes
     * from the model.
     */
    private BandChannelSelection createBandChannelSelection(List<AntennaType> antennaTypes) {
        final SimulatedRadio<?, ?> radio = radios.get(0);
        BandChannelSelection bandChannelSelection =
                new BandChannelSelection(radio, regulatoryDomainSelection, true, false);

        // When the radios share no band channel, the picker shows the placeholder, and the model
        // may supply the channel options offered in that no-band state.
        bandChannelSelection.overrideNoSelectionText(MULTIPLE_SELECTIONS);
        Optional<RadioBandChannelState> initialBandChannel = radioEditModel.getInitialBandChannel();
        Optional<ChannelSet> overriddenChannelSet = radioEditModel.getNoBandSelectionChannelSet();

        overriddenChannelSet.ifPresent(channelSet -> bandChannelSelection.overrideNoBandSelectionChannelOptions(channelSet));

        // Without a shared value the picker starts at BandChannel.UNKNOWN for the first radio's
        // technology.
        RadioBandChannelState defaultBandChannel = initialBandChannel.orElse(RadioBandChannelState.create(radio.getRadioTechnology(), BandChannel.UNKNOWN));
        bandChannelSelection.setBandChannel(defaultBandChannel);
        // For Bluetooth radios with no shared band channel, the selection is marked as not yet
        // made; the update listener sets it back to true on the first pick.
        if (isBLEView && initialBandChannel.isEmpty()) {
            bandChannelSelection.setBandSelectionMade(false);
        }
        updateBandChannelSelectionValueChangedStyle(bandChannelSelection, radioEditModel.isBandChannelChanged());
        // Each pick commits the band channel to all radios through the model, then recolors the
        // picker and its label, adjusts the antenna if the band moved, rebuilds the antenna combo
        // and refreshes the power field's enabled state.
        bandChannelSelection.addUpdateListener(() -> {
            bandChannelSelection.setBandSelectionMade(true);
            FrequencyBand frequencyBand = bandChannelSelection.getSelectedBandChannel().getBandChannel().getChannel().getFrequencyBand();

            radioEditModel.updateBandChannelSelection(Optional.of(bandChannelSelection.getSelectedBandChannel()));
            updateBandChannelSelectionValueChangedStyle(bandChannelSelection, radioEditModel.isBandChannelChanged());
            updateValueChangedIndicationAndNotificationText(bandAndChannelLabel, radioEditModel.isBandChannelChanged());
            
            // The antenna is replaced only when a suggested antenna exists, belongs to a different
            // band than the new channel, and the new band is known; moving to an unknown channel
            // keeps the current antenna.
            if (radioEditModel.getSuggestedAntenna().isPresent()
                    && !radioEditModel.getSuggestedAntenna().get().getFrequencyBand().equals(frequencyBand)
                    && frequencyBand.isKnown()) {
                // Example: if the radios share an antenna for band A and the user picks a channel
                // on band B, all radios get the first radio's default antenna for band B; if their
                // antennas differ, the suggestion is reset and the preview falls back to the first
                // radio's own antenna.
                AntennaType frequencyBandDefaultAntenna = radio.getDefaultAntennaType(frequencyBand);
                
                if (radioEditModel.allRadiosWithSameAntenna()) {
                    radioEditModel.updateAntenna(frequencyBandDefaultAntenna);
                    tiltViewMockRadio.setAntenna(frequencyBandDefaultAntenna);
                } else {
                    radioEditModel.resetAntennaSuggestion();
                    tiltViewMockRadio.setAntenna(radio.getAntennaType());
                }
                tiltView.updateViewFromModel();
            }
            // Rebuilt on every pick, even without a band change, because the applicable antenna
            // list, the warning and the label override all depend on the selected band.
            this.antennaSelectionComboBox = createAntennaSelectionComboBox(antennaTypes);
            updateAntennaSelectionNode();
            // Antenna label and combo label colors must be recomputed against the new combo, since
            // the previous combo's label was replaced.
            updateAntennaChangedIndicationComponents();
            updatePowerTextFieldEnabledState();
        });
        return bandChannelSelection;
    }

    /**
     * The band picker is colored through its button font instead of an inline text-fill style,
     * using the same two colors as the labels.
     */
    private static void updateBandChannelSelectionValueChangedStyle(BandChannelSelection bandChannelSelection, boolean isChanged) {
        if (isChanged) {
            bandChannelSelection.setButtonFontColor(MultipleAccessPointsEditView.VALUE_CHANGED);
        } else {
            bandChannelSelection.setButtonFontColor(MultipleAccessPointsEditView.VALUE_UNCHANGED);
        }
    }

    /**
     * Prefilled only when every radio has the same transmit power; otherwise it stays empty and
     * shows the placeholder prompt.
     */
    private DoubleTextField createPowerTextField() {
        Optional<Double> initialTxPower = radioEditModel.getInitialTxPowerValue();
        DoubleTextField textField;

        if (initialTxPower.isPresent()) {
            textField = SimulatedRadioHelper.createTxPowerTextField(initialTxPower.get(), txPowerUnitSelection.getPowerUnit(), false);
        } else {
            textField = SimulatedRadioHelper.createTxPowerTextFieldWithoutInitialValue(txPowerUnitSelection.getPowerUnit());
        }
        textField.setPromptText(MULTIPLE_SELECTIONS);
        // powerLabel is still null at this point, because the constructor creates it later, so
        // only the unit label is styled here; the constructor colors powerLabel itself.
        updateValueChangedTextIndication(textField, radioEditModel.isTxPowerChanged());
        updateValueChangedIndicationAndNotificationText(powerUnitLabel, radioEditModel.isTxPowerChanged());
        // The value reaches the model only when the field loses focus, not on each keystroke, and
        // it is passed on in whatever unit the field holds.
        textField.focusedProperty().addListener((ChangeListener<? super Boolean>) (observable, oldValue, newValue) -> {
            if (!newValue) {
                double dBPower = textField.getValue();

                radioEditModel.updateTxPower(dBPower);
                updateValueChangedTextIndication(textField, radioEditModel.isTxPowerChanged());
                updateValueChangedIndicationAndNotificationText(powerLabel, radioEditModel.isTxPowerChanged());
                updateValueChangedIndicationAndNotificationText(powerUnitLabel, radioEditModel.isTxPowerChanged());
            }
        });
        textField.setAlignment(Pos.CENTER_RIGHT);
        textField.setPrefWidth(50.0);
        // Disabled when the model reports no enabled radio; updatePowerTextFieldEnabledState
        // re-checks this after each band change.
        textField.setDisable(!radioEditModel.someRadiosEnabled());
        return textField;
    }

    private void updatePowerTextFieldEnabledState() {
        txPowerTextField.setDisable(!radioEditModel.someRadiosEnabled());
    }

    /**
     * Prefilled only when all radios share a height, converted through the length unit setting;
     * otherwise it is empty with the placeholder prompt.
     */
    private DoubleTextField createHeightTextField() {
        DoubleTextField textField;

        if (radioEditModel.getInitialHeight().isPresent()) {
            textField = SimulatedRadioHelper.createHeightTextField(radioEditModel.getInitialHeight().get(), lengthUnitSelection);
        } else {
            textField = SimulatedRadioHelper.createHeightTextFieldWithNoInitialValue();
        }
        textField.setPromptText(MULTIPLE_SELECTIONS);
        updateValueChangedTextIndication(textField, radioEditModel.isHeightChanged());
        // As with power, heightLabel does not exist yet here; the constructor colors it after
        // creating it.
        updateValueChangedIndicationAndNotificationText(heightUnitLabel, radioEditModel.isHeightChanged());
        // On focus loss the height goes to the parent access-point view first and then to the
        // model, whose changed flag then drives the colors of the field and both labels.
        textField.focusedProperty().addListener((ChangeListener<? super Boolean>) (observable, oldValue, newValue) -> {
            if (!newValue) {
                double height = textField.getValue();

                apEditView.updateAPHeight(height);
                radioEditModel.updateHeight(height);
                updateHeightRelatedComponentsValueChangedStyle();
            }
        });
        textField.setAlignment(Pos.CENTER_RIGHT);
        textField.setPrefWidth(50.0);
        return textField;
    }

    private void updateHeightRelatedComponentsValueChangedStyle() {
        updateValueChangedTextIndication(heightTextField, radioEditModel.isHeightChanged());
        updateValueChangedIndicationAndNotificationText(heightLabel, radioEditModel.isHeightChanged());
        updateValueChangedIndicationAndNotificationText(heightUnitLabel, radioEditModel.isHeightChanged());
    }

    /**
     * Only writes the field and recolors from the model's current height flag; this method itself
     * does not call radioEditModel.updateHeight, so the caller must already have updated the
     * model.
     */
    public void updateHeightByLinkedAntennas(double height) {
        heightTextField.setValue(height);
        updateHeightRelatedComponentsValueChangedStyle();
    }

    private Optional<ComboBox<Integer>> createSpatialStreamsComboBox() {
        // Bluetooth radios have no spatial-stream setting, and the control is also left out unless
        // every WLAN radio is at least 802.11n.
        if (isBLEView) {
            return Optional.empty();
        }
        
        if (!radioEditModel.allWLANRadiosOfAtLeast80211NTechnology()) {
            return Optional.empty();
        }

        ComboBox<Integer> spatialStreamsComboBox = new ComboBox<>();

        spatialStreamsComboBox.setPrefWidth(50.0);
        // Items start at 1 and run to the largest value the model allows across the selected
        // radios.
        spatialStreamsComboBox.getItems().addAll(Numbers.inclusiveRange(1, radioEditModel.findMaximumSpatialStreamsValueToSet()));

        // With differing counts nothing is selected and the prompt shows the placeholder, so the
        // first pick of any value counts as an edit.
        if (radioEditModel.allRadiosHaveSameSpatialStreamCount()) {
            // Select by value, not by index
            spatialStreamsComboBox.getSelectionModel().select(Integer.valueOf(((SimulatedWifiRadio) radios.get(0)).getSpatialStreamCount()));
        } else {
            spatialStreamsComboBox.setPromptText(MULTIPLE_SELECTIONS);
        }
        updateComboBoxValueChangedStyle(spatialStreamsComboBox, radioEditModel.isSpatialStreamsChanged());
        // Unlike the text fields, every selection change is committed to the model at once.
        spatialStreamsComboBox.getSelectionModel()
                .selectedItemProperty()
                .addListener((ChangeListener<? super Integer>) (observable, oldValue, newValue) -> {
                    radioEditModel.setSpatialStreams(newValue);
                    updateComboBoxValueChangedStyle(spatialStreamsComboBox, radioEditModel.isSpatialStreamsChanged());
                    updateValueChangedIndicationAndNotificationText(spatialStreamsLabel, radioEditModel.isSpatialStreamsChanged());
                });
        return Optional.of(spatialStreamsComboBox);
    }

    /**
     * Replaces one class with the other, so a combo carries either the normal narrowed class or
     * the changed one.
     */
    private void updateComboBoxValueChangedStyle(ComboBox<?> comboBox, boolean isChanged) {
        if (isChanged) {
            UIUtil.replaceStyleClass(comboBox, COMBOBOX_NARROWED_STYLE_CLASS, COMBOBOX_NARROWED_VALUE_CHANGED_STYLE_CLASS);
        } else {
            UIUtil.replaceStyleClass(comboBox, COMBOBOX_NARROWED_VALUE_CHANGED_STYLE_CLASS, COMBOBOX_NARROWED_STYLE_CLASS);
        }
    }

    private Optional<CheckBox> createShortGuardIntervalCheckBox() {
        // Same gate as the spatial-stream combo: absent for Bluetooth or when any WLAN radio is
        // below 802.11n.
        if (radioEditModel.allWLANRadiosOfAtLeast80211NTechnology() == false || isBLEView) {
            return Optional.empty();
        }

        CheckBox checkBox = new CheckBox();
        Optional<Boolean> initialState = radioEditModel.getShortGuardIntervalInitialState();

        if (initialState.isPresent()) {
            checkBox.setSelected(initialState.get());
        } else {
            // Differing guard-interval settings show as indeterminate; disallowing indeterminate
            // makes user clicks cycle only between checked and unchecked, so the mixed state
            // cannot be picked again once left.
            checkBox.indeterminateProperty().set(true);
            checkBox.setAllowIndeterminate(false);
        }
        updateCheckBoxValueChangedStyle(checkBox, radioEditModel.isShortGuardIntervalChanged());
        // Only changes to the selected property are committed to the model.
        checkBox.selectedProperty()
                .addListener((ChangeListener<? super Boolean>) (observable, oldValue, newValue) -> {
                    radioEditModel.setShortGuardInterval(newValue);
                    updateCheckBoxValueChangedStyle(checkBox, radioEditModel.isShortGuardIntervalChanged());
                    updateValueChangedIndicationAndNotificationText(shortGuardIntervalLabel, radioEditModel.isShortGuardIntervalChanged());
                });
        return Optional.of(checkBox);
    }

    /**
     * The contains check keeps the class from being added twice, and removeIf removes every copy
     * when the value is back to its initial state.
     */
    private void updateCheckBoxValueChangedStyle(CheckBox checkBox, boolean isChanged) {
        if (isChanged) {
            if (!checkBox.getStyleClass().contains(CHECKBOX_VALUE_CHANGED_STYLE_CLASS)) {
                checkBox.getStyleClass().add(CHECKBOX_VALUE_CHANGED_STYLE_CLASS);
            }
        } else {
            checkBox.getStyleClass().removeIf(styleClass -> styleClass.equals(CHECKBOX_VALUE_CHANGED_STYLE_CLASS));
        }
    }

    /**
     * Exactly one branch applies: mixed bands disable the combo, otherwise internal-antenna
     * presence and antenna agreement pick the options. Example: same band, no internal antennas,
     * differing antennas gives the band's external antennas with no preselection, an enabled popup
     * and a label of the placeholder plus its explanation.
     */
    private SearchableComboBox<AntennaType> createAntennaSelectionComboBox(List<AntennaType> antennaTypes) {
        FrequencyBand frequencyBand = bandChannelSelection.getSelectedBandChannel().getBandChannel().getChannel().getFrequencyBand();
        boolean containsInternalAntennas = radioEditModel.containsInternalAntennas();
        boolean allRadiosWithSameAntenna = radioEditModel.allRadiosWithSameAntenna();
        boolean allRadiosOnSameFrequencyBand = radioEditModel.allRadiosOnSameFrequencyBand();
        Optional<String> labelOverride = Optional.empty();
        boolean setPopupEnabled = true;
        BaseObjectSelection<AntennaType> antennaTypeSelection = new BaseObjectSelection<AntennaType>();
        List<AntennaType> frequencyBandAntennas = AntennaTypeRepository.filterApplicableExternalWifiAntennasForBand(antennaTypes, frequencyBand);

        if (!allRadiosOnSameFrequencyBand) {
            labelOverride = Optional.of(SELECTION_NOT_AVAILABLE);
            updateAntennaSelectionWarningLabel(true, Messages.getString("MultipleSimulatedRadiosEditView.AntennaSelectionWarningMultipleBands")); //$NON-NLS-1$
            setPopupEnabled = false;
        } else if (containsInternalAntennas && allRadiosWithSameAntenna) {
            // Relies on the model supplying a suggested antenna whenever all radios share one;
            // get() throws otherwise.
            AntennaType suggestedAntenna = radioEditModel.getSuggestedAntenna().get();

            antennaTypeSelection.setOptions(Collections.singletonList(suggestedAntenna), suggestedAntenna);
        } else if (containsInternalAntennas && !allRadiosWithSameAntenna) {
            labelOverride = Optional.of(SELECTION_NOT_AVAILABLE);
            updateAntennaSelectionWarningLabel(true, Messages.getString("MultipleSimulatedRadiosEditView.AntennaSelectionWarningInternalAntennas")); //$NON-NLS-1$
            setPopupEnabled = false;
        } else if (!containsInternalAntennas && allRadiosWithSameAntenna) {
            antennaTypeSelection.setOptions(frequencyBandAntennas, radioEditModel.getSuggestedAntenna().get());
        } else if (!containsInternalAntennas && !allRadiosWithSameAntenna) {
            antennaTypeSelection.setOptions(frequencyBandAntennas);
            labelOverride = Optional.of(MULTIPLE_SELECTIONS + " " + MULTIPLE_SELECTIONS_EXPLANATION); //$NON-NLS-1$
        }
        // The disabled branches have already set their warning; the enabled ones clear it, so a
        // warning from an earlier band choice does not survive a rebuild.
        if (setPopupEnabled) {
            updateAntennaSelectionWarningLabel(false, ""); //$NON-NLS-1$
        }
        
        ObjectSelectionSearchableComboBoxData<AntennaType> objectSelectionSearchableComboBoxData =
                new ObjectSelectionSearchableComboBoxData<AntennaType>(antennaTypeSelection, settings, RadioEditView.createAntennaSelectionComboboxTypeNameForFrequencyBand(frequencyBand), false);
        SearchableComboBox<AntennaType> comboBox = SearchableComboBox.create(new SearchableComboBoxModel<>(objectSelectionSearchableComboBoxData), 240, 22);

        // Each menu item is drawn with a 50 by 50 gain pattern for both planes of that antenna
        // type.
        comboBox.setMenuItemLabelGraphicPainter(antennaType -> {
            return AntennaShapeFactory.paintedGainsBothPlanes(new Dimension2D(50, 50), 0.0, antennaType, true, true);
        });
        // A pick restores the normal button label and applies the antenna to the model and the
        // preview. setMounting then resets mounting and tilt to the antenna's default mounting
        // before the parent view is told about the mounting and refreshes its notifications.
        comboBox.addItemClickedListener(() -> {
            AntennaType selectedAntennaType = objectSelectionSearchableComboBoxData.selectedItemProperty().get();
            
            comboBox.revertOverrideDefaultButtonLabel();
            radioEditModel.updateAntenna(selectedAntennaType);
            tiltViewMockRadio.setAntenna(selectedAntennaType);
            setMounting(selectedAntennaType.getDefaultMounting());
            apEditView.updateAPMounting(selectedAntennaType.getDefaultMounting());
            updateAntennaChangedIndicationComponents();
            apEditView.updateNotificationsLabelText();
        });
        // A SELECTION_NOT_AVAILABLE override disables the combo for good, while the placeholder
        // override leaves it usable until an item click reverts the label.
        labelOverride.ifPresent((override) -> {
            comboBox.overrideDefaultButtonLabel(MultipleAccessPointsEditView.createSearchableComboBoxOverRideTextLabel(override));
            if (override.equals(SELECTION_NOT_AVAILABLE)) {
                comboBox.getNode().setDisable(true);
            }
        });
        comboBox.setPopupEnabled(setPopupEnabled);
        return comboBox;
    }

    /**
     * Colors the combo's own label as well as the row label, so both must be refreshed together
     * after any antenna change.
     */
    private void updateAntennaChangedIndicationComponents() {
        updateValueChangedIndicationAndNotificationText(antennaLabel, radioEditModel.isAntennaChanged());
        updateValueChangedTextIndication(antennaSelectionComboBox.getLabel(), radioEditModel.isAntennaChanged());
    }

    /**
     * Showing sets an icon plus a tooltip with the message, and hiding clears both, so an empty
     * message is never shown.
     */
    private void updateAntennaSelectionWarningLabel(boolean showWarning, String warningMessage) {
        if (showWarning) {
            antennaSelectionWarning.setGraphic(IconManager.getWarningIconAsImageView());
            antennaSelectionWarning.setTooltip(new Tooltip(warningMessage));
        } else {
            antennaSelectionWarning.setGraphic(null);
            antennaSelectionWarning.setTooltip(null);
        }
    }

    public BandChannelSelection getBandChannelSelection() {
        return bandChannelSelection;
    }

    public DoubleTextField getPowerTextField() {
        return txPowerTextField;
    }

    public DoubleTextField getHeightTextField() {
        return heightTextField;
    }

    public Optional<ComboBox<Integer>> getSpatialStreamsComboBox() {
        return spatialStreamsComboBox;
    }

    public Optional<CheckBox> getShortGuardIntervalCheckBox() {
        return shortGuardIntervalCheckBox;
    }

    public Node getAntennaSelectionNode() {
        return antennaSelectionNode;
    }

    public AntennaTiltView getAntennaTiltView() {
        return tiltView;
    }

    public Label getRadioIndexLabel() {
        return radioIndexLabel;
    }

    public Label getAntennaLabel() {
        return antennaLabel;
    }

    public Label getBandAndChannelLabel() {
        return bandAndChannelLabel;
    }

    public Label getPowerLabel() {
        return powerLabel;
    }

    public Label getPowerUnitLabel() {
        return powerUnitLabel;
    }

    public Label getHeightLabel() {
        return heightLabel;
    }

    public Label getHeightUnitLabel() {
        return heightUnitLabel;
    }

    public Label getSpatialStreamsLabel() {
        return spatialStreamsLabel;
    }

    public Label getShortGuardIntervalLabel() {
        return shortGuardIntervalLabel;
    }

    public Label getTiltLabel() {
        return tiltLabel;
    }

    public Node getTiltViewNode() {
        return tiltViewNode;
    }

    public boolean isBLERadioView() {
        return isBLEView;
    }

    /**
     * Detaches the tilt view's update listeners so it stops forwarding tilt to the model and the
     * parent view after this editor is discarded.
     */
    public void dispose() {
        tiltView.removeAllUpdateListeners();
    }

    /**
     * Every recoloring also makes the parent access-point view recompute its notification text, so
     * that text follows each edit.
     */
    public void updateValueChangedIndicationAndNotificationText(Label label, boolean valueChanged) {
        updateValueChangedTextIndication(label, valueChanged);
        apEditView.updateNotificationsLabelText();
    }

    /**
     * setStyle replaces the node's whole inline style string, so any other inline style set on the
     * node is lost; the two colors come from MultipleAccessPointsEditView as hex RGB.
     */
    public static void updateValueChangedTextIndication(Node node, boolean valueChanged) {
        if (valueChanged) {
            node.setStyle("-fx-text-fill: " + ColorUtils.toRGBHexString(MultipleAccessPointsEditView.VALUE_CHANGED)); //$NON-NLS-1$
        } else {
            node.setStyle("-fx-text-fill: " + ColorUtils.toRGBHexString(MultipleAccessPointsEditView.VALUE_UNCHANGED)); //$NON-NLS-1$
        }
    }
}
